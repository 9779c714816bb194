// Stand-in for Minecraft: a block type. Its states are canonical: one shared object per set of property values.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final String name;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(String name, Map<Property<?>, Comparable<?>> defaults) {
        this.name = name;
        this.defaultState = stateFor(defaults);
    }

    public Block(String name) { this(name, Map.of()); }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }

    /** The one state with these values. */
    public final BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    @Override public String toString() { return "Block{" + name + "}"; }
}
