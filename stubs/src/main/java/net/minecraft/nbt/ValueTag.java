// Stand-in for Minecraft: the number, string and int-array tags, as one immutable value with its type id.
package net.minecraft.nbt;

import java.util.Arrays;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override public byte m_7060_() { return id; }

    @Override public Tag m_6426_() { return value instanceof int[] a ? new ValueTag(id, a.clone()) : this; }

    @Override public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id
                && (value instanceof int[] a ? t.value instanceof int[] b && Arrays.equals(a, b) : value.equals(t.value));
    }

    @Override public int hashCode() { return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode(); }

    /**
     * Bare values such as 5 or [1, 2]; the game's tags print SNBT with type suffixes.
     */
    @Override public String toString() { return value instanceof int[] a ? Arrays.toString(a) : String.valueOf(value); }
}
