// Stand-in for Mojang's blaze3d: the render state the mod sets. No GPU: it only keeps the state.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static boolean blend;
    private static boolean cull = true;
    private static ShaderInstance shader;
    private static ResourceLocation shaderTexture;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    /**
     * Empty in this stub, while blaze3d's defaultBlendFunc sets the usual alpha blending (source
     * alpha, one minus source alpha).
     */
    public static void defaultBlendFunc() {}

    public static void enableCull() { cull = true; }

    public static void disableCull() { cull = false; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    /**
     * The unit is ignored and only one texture is kept, unlike blaze3d, which keeps a separate
     * shader texture for each unit.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        TextureManager.bind(texture);
        shaderTexture = texture;
    }

    public static ShaderInstance getShader() { return shader; }

    public static ResourceLocation getShaderTexture() { return shaderTexture; }

    public static boolean blend() { return blend; }

    public static boolean cull() { return cull; }
}
