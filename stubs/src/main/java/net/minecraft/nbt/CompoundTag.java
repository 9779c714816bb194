// Stand-in for Minecraft: a keyed NBT compound. Getters give 0, 0.0, false, "" or an empty tag when the key is absent or of another type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys iterate in insertion order here; the game's compound uses a HashMap, so its key order
     * is not kept.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0))); }

    /** putByte */
    public void m_128344_(String key, byte value) { tags.put(key, new ValueTag(TAG_BYTE, value)); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new ValueTag(TAG_INT, value)); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new ValueTag(TAG_LONG, value)); }

    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new ValueTag(TAG_FLOAT, value)); }

    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, new ValueTag(TAG_DOUBLE, value)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, new ValueTag(TAG_STRING, value)); }

    /** putUUID: stored as four ints, as the game does. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof Number n ? n : 0;
    }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    /** getByte */
    public byte m_128445_(String key) { return number(key).byteValue(); }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }

    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }

    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof String s ? s : "";
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("No UUID stored under " + key);
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: an empty list unless a list of that element type (or an empty list) is stored. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == type)) return list;
        return new ListTag();
    }

    /** contains (any type) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * Prints {key=value, ...} from the map, not the game's SNBT text such as {key:5b}.
     */
    @Override public String toString() { return tags.toString(); }
}
