// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Any tag may be added here; Minecraft's ListTag refuses one of another type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public byte getId() { return 9; }

    /** The type of the elements, 0 when empty. */
    public byte elementType() { return isEmpty() ? 0 : get(0).getId(); }

    public String m_7916_() { return toString(); }
}
