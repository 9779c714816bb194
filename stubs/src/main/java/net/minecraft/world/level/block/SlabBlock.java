// Stand-in for Minecraft: a slab block, with its TYPE property.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    /** TYPE */
    public static final Property<SlabType> f_56353_ = new Property<>("type", SlabType.class);

    public SlabBlock(String name) { super(name, Map.of(f_56353_, SlabType.BOTTOM)); }
}
