// Stand-in for Minecraft: a falling block. It does not fall in the stand-in.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Without a tick override it never falls or lands as a block here, unlike Minecraft's falling
 * block.
 */
public class FallingBlockEntity extends Entity {
    private final BlockState state;
    private BlockPos startPos = BlockPos.f_121853_;

    public FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        super(EntityType.FALLING_BLOCK, level);
        this.state = state;
        m_6034_(x, y, z);
        startPos = m_20183_();
    }

    /** setStartPos */
    public void m_31959_(BlockPos pos) { startPos = pos; }

    public BlockPos startPos() { return startPos; }

    public BlockState state() { return state; }
}
