// Stand-in for Minecraft's NBT Tag: one value of a named-binary-tag tree.
package net.minecraft.nbt;

public interface Tag {
    /** The type id: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** getAsString */
    String m_7916_();
}
