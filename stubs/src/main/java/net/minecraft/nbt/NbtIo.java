// Stand-in for Minecraft's NbtIo: writes a CompoundTag to a file in binary form and reads it back.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Uses its own layout, not NBT: no root name, a count instead of an end tag after a compound, and
 * no element type in a list, so Minecraft cannot read these files nor can this read Minecraft's.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) { writeTag(tag, out); }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) readTag(in.readByte(), in);
        }
    }

    private static void writeTag(Tag tag, DataOutputStream out) throws IOException {
        out.writeByte(tag.getId());
        if (tag instanceof NumericTag n) {
            switch (n.id) {
                case 1 -> out.writeByte(n.value.byteValue());
                case 3 -> out.writeInt(n.value.intValue());
                case 4 -> out.writeLong(n.value.longValue());
                case 5 -> out.writeFloat(n.value.floatValue());
                default -> out.writeDouble(n.value.doubleValue());
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value);
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.value.length);
            for (int v : a.value) out.writeInt(v);
        } else if (tag instanceof ListTag l) {
            out.writeInt(l.size());
            for (Tag t : l) writeTag(t, out);
        } else if (tag instanceof CompoundTag c) {
            out.writeInt(c.tags.size());
            for (Map.Entry<String, Tag> e : c.tags.entrySet()) {
                out.writeUTF(e.getKey());
                writeTag(e.getValue(), out);
            }
        }
    }

    private static Tag readTag(byte id, DataInputStream in) throws IOException {
        switch (id) {
            case 1: return new NumericTag(id, in.readByte());
            case 3: return new NumericTag(id, in.readInt());
            case 4: return new NumericTag(id, in.readLong());
            case 5: return new NumericTag(id, in.readFloat());
            case 6: return new NumericTag(id, in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case 9: {
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) l.add(readTag(in.readByte(), in));
                return l;
            }
            default: {
                CompoundTag c = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) {
                    String key = in.readUTF();
                    c.tags.put(key, readTag(in.readByte(), in));
                }
                return c;
            }
        }
    }
}
