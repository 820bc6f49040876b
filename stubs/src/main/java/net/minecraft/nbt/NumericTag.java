// Stand-in for Minecraft's numeric tags (byte, int, long, float, double): one number and its type id.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    final byte id;
    final Number value;

    public NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public byte getId() { return id; }

    public String m_7916_() { return String.valueOf(value); }
}
