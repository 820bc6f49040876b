// Stand-in for Minecraft's IntArrayTag: an array of ints (UUIDs are kept as four of them).
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    final int[] value;

    public IntArrayTag(int[] value) { this.value = value; }

    public byte getId() { return 11; }

    public String m_7916_() { return Arrays.toString(value); }
}
