package com.wellevo.armageddon_boss_dimensions;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * The arena's resting form: one block state per cell of its bounding box,
 * keyed by template-local offset, plus the block-entity tags recorded for it.
 * Cells with no recorded block are air.
 */
public final class ArenaShape {

    private final Vec3i size;
    private final BlockState[] states;
    private final Int2ObjectMap<CompoundTag> blockEntities = new Int2ObjectOpenHashMap<>();

    /** Built by {@link ArenaRegistry} from a placed structure or the blueprint. */
    ArenaShape(Vec3i size, List<StructureTemplate.StructureBlockInfo> blocks) {
        this.size = size;
        // One cell per position in the bounding box, so the array length is x * y * z.
        this.states = new BlockState[size.m_123341_() * size.m_123342_() * size.m_123343_()];
        // Every cell starts as air. Cells the block list does not mention stay air.
        Arrays.fill(states, Blocks.f_50016_.m_49966_());
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            BlockPos pos = info.f_74675_();
            // Positions outside the box are skipped silently, not rejected.
            if (pos.m_123341_() < 0 || pos.m_123342_() < 0 || pos.m_123343_() < 0
                    || pos.m_123341_() >= size.m_123341_()
                    || pos.m_123342_() >= size.m_123342_()
                    || pos.m_123343_() >= size.m_123343_()) continue;
            int idx = index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            states[idx] = info.f_74676_();
            // If a position appears twice, the later state wins. An earlier tag stays when the
            // later entry has none.
            if (info.f_74677_() != null) blockEntities.put(idx, info.f_74677_());
        }
    }

    public Vec3i size() { return size; }

    public int volume() { return states.length; }

    public BlockState stateAt(int idx) { return states[idx]; }

    /** Null where no block-entity tag was recorded. */
    public CompoundTag blockEntityAt(int idx) { return blockEntities.get(idx); }

    public void locate(int idx, BlockPos origin, BlockPos.MutableBlockPos pos) {
        // Inverse of index. With size (3, 4, 5), index(2, 1, 3) = (2*5+3)*4+1 = 53. Then 53 % 4 =
        // 1 (y), 53 / 4 = 13, 13 % 5 = 3 (z), 13 / 5 = 2 (x).
        int y = idx % size.m_123342_();
        int zx = idx / size.m_123342_();
        int z = zx % size.m_123343_();
        int x = zx / size.m_123343_();
        pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
    }

    private int index(int x, int y, int z) {
        // y varies fastest, then z, then x, so consecutive indices walk a column bottom to top.
        return (x * size.m_123343_() + z) * size.m_123342_() + y;
    }
}
