// Stand-in for Minecraft: a processor's type.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public interface StructureProcessorType<P extends StructureProcessor> {
    /** BLOCK_IGNORE */
    StructureProcessorType<StructureProcessor> f_74461_ = new StructureProcessorType<>() {};
}
