// Stand-in for Minecraft: one state of a block. Only air has an empty collision shape.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Any state that is not air gets a full-cube collision shape here, unlike the game, where the
 * shape depends on the block and its state, so a bottom slab fills only half.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** setValue: the block's one shared state for the new values. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException(block + " has no property " + property.name());
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { return property.type().cast(values.get(property)); }

    /** isAir */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60795_() ? VoxelShape.EMPTY : VoxelShape.BLOCK; }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
