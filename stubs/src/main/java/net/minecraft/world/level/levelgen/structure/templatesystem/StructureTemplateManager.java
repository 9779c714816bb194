// Stand-in for Minecraft: finds structure files, data/<ns>/structures/<path>.nbt. The stand-in reads no NBT files: a present file is logged and not used.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    /** get */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        if (StructureTemplateManager.class.getClassLoader().getResource(path) == null) {
            LogUtils.getLogger().warn("Couldn't find structure {} ({})", id, path);
        } else {
            LogUtils.getLogger().warn("Structure {} is present, but the stand-in game does not read structure files", id);
        }
        return Optional.empty();
    }
}
