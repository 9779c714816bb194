// Stand-in for Minecraft: a saved structure: its size and blocks, placed through the settings' processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = blocks;
    }

    /** getSize */
    public Vec3i m_163801_() { return size; }

    /** placeInWorld: each block goes through the processors; a null from one skips the block. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        ServerLevel server = level.m_6018_();
        for (StructureBlockInfo relative : blocks) {
            BlockPos at = new BlockPos(offset.m_123341_() + relative.f_74675_().m_123341_(),
                    offset.m_123342_() + relative.f_74675_().m_123342_(), offset.m_123343_() + relative.f_74675_().m_123343_());
            StructureBlockInfo absolute = new StructureBlockInfo(at, relative.f_74676_(), relative.f_74677_());
            for (StructureProcessor processor : settings.processors()) {
                absolute = processor.m_7382_(server, offset, pivot, relative, absolute, settings);
                if (absolute == null) break;
            }
            // Only the state is set here, and the tag and pivot go unused. The game instead loads
            // the tag into a block entity and rotates about the pivot.
            if (absolute != null) server.m_7731_(absolute.f_74675_(), absolute.f_74676_(), flags);
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
