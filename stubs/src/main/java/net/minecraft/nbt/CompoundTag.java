// Stand-in for Minecraft's CompoundTag: named tags, with typed getters that give a default when absent.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    public String m_7916_() { return tags.toString(); }

    private Number num(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value : 0;
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, new NumericTag((byte) 3, v)); }

    /** getInt */
    public int m_128451_(String key) { return num(key).intValue(); }

    public void putLong(String key, long v) { tags.put(key, new NumericTag((byte) 4, v)); }

    public long getLong(String key) { return num(key).longValue(); }

    public void putFloat(String key, float v) { tags.put(key, new NumericTag((byte) 5, v)); }

    public float getFloat(String key) { return num(key).floatValue(); }

    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, new NumericTag((byte) 6, v)); }

    /** getDouble */
    public double m_128459_(String key) { return num(key).doubleValue(); }

    /** putBoolean */
    public void m_128379_(String key, boolean v) { tags.put(key, new NumericTag((byte) 1, (byte) (v ? 1 : 0))); }

    /** getBoolean */
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }

    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }

    /** putUUID */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        int[] a = ((IntArrayTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** hasUUID */
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.value.length == 4; }

    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the list under key if its elements have the given type, else an empty list */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    public Tag get(String key) { return tags.get(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    /**
     * Shallow: nested compounds and lists stay shared with the original, whereas Minecraft's copy
     * copies each nested tag.
     */
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        c.tags.putAll(tags);
        return c;
    }

    /**
     * Compares text forms, so an int 1 and a long 1 under one key match, and the same keys put in
     * another order do not; Minecraft compares the tags by type and value, in any order.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.m_7916_().equals(m_7916_()); }

    @Override public int hashCode() { return m_7916_().hashCode(); }
}
