// Stand-in for Minecraft: finds textures on the classpath, assets/<ns>/<path>; a missing one is logged once, as the game does.
package net.minecraft.client.renderer.texture;

import java.util.HashSet;
import java.util.Set;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;

public final class TextureManager {
    private static final Set<ResourceLocation> FOUND = new HashSet<>();
    private static final Set<ResourceLocation> MISSING = new HashSet<>();

    private TextureManager() {}

    /** Whether the texture exists. */
    public static boolean bind(ResourceLocation id) {
        if (FOUND.contains(id)) return true;
        if (MISSING.contains(id)) return false;
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        if (TextureManager.class.getClassLoader().getResource(path) != null) {
            FOUND.add(id);
            return true;
        }
        MISSING.add(id);
        LogUtils.getLogger().warn("Failed to load texture: {}", id);
        return false;
    }

    public static Set<ResourceLocation> missing() { return MISSING; }
}
