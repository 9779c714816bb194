// Stand-in for Minecraft: a count of an item.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds no tag data, unlike Minecraft's stacks, so saving writes and loading reads only the id and
 * Count.
 */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.f_41852_ : item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == Items.f_41852_ || count <= 0; }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** is */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** copy */
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count); }

    /** getHoverName */
    public Component m_41786_() { return m_41720_().m_41466_(); }

    /** save into the tag and return it */
    public net.minecraft.nbt.CompoundTag m_41739_(net.minecraft.nbt.CompoundTag tag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        tag.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        tag.m_128344_("Count", (byte) m_41613_());
        return tag;
    }

    /** of: load a saved stack; an unknown item gives the empty stack. */
    public static ItemStack m_41712_(net.minecraft.nbt.CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? f_41583_ : new ItemStack(item, tag.m_128445_("Count"));
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
