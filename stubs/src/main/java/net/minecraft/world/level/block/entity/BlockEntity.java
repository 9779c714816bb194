// Stand-in for Minecraft: the data a block keeps beside its state.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    private CompoundTag data = new CompoundTag();
    private boolean changed;

    /** load */
    public void m_142466_(CompoundTag tag) { data = tag.m_6426_(); }

    /** setChanged */
    public void m_6596_() { changed = true; }

    public CompoundTag data() { return data; }

    public boolean changed() { return changed; }
}
