// Stand-in for Minecraft's StringTag: a text value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public byte getId() { return 8; }

    public String m_7916_() { return value; }
}
