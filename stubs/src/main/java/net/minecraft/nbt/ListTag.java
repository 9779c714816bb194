// Stand-in for Minecraft: an NBT list; all its elements have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * equals, from AbstractList, accepts any List with equal elements; the game's only matches another
 * ListTag.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public byte m_7060_() { return TAG_LIST; }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.list.add(tag.m_6426_());
        return copy;
    }

    int elementType() { return list.isEmpty() ? TAG_END : list.get(0).m_7060_(); }

    private Tag checked(Tag tag) {
        if (!list.isEmpty() && tag.m_7060_() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + elementType());
        }
        return tag;
    }

    /** getCompound at index: an empty tag when the element is not a compound. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public Tag get(int i) { return list.get(i); }

    @Override public Tag set(int i, Tag tag) { return list.set(i, checked(tag)); }

    @Override public void add(int i, Tag tag) { list.add(i, checked(tag)); }

    @Override public Tag remove(int i) { return list.remove(i); }

    @Override public int size() { return list.size(); }
}
