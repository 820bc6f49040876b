// Stand-in for Minecraft's FriendlyByteBuf: the extra data sent with an opened menu.
package net.minecraft.network;

import java.util.ArrayDeque;

public class FriendlyByteBuf {
    private final ArrayDeque<Integer> ints = new ArrayDeque<>();

    public FriendlyByteBuf writeInt(int value) {
        ints.add(value);
        return this;
    }

    /**
     * Reading past the end throws NoSuchElementException here, where Minecraft's buffer throws
     * IndexOutOfBoundsException.
     */
    public int readInt() { return ints.remove(); }
}
