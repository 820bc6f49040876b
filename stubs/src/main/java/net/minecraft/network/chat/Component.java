// Stand-in for Minecraft's Component: chat text, literal or translatable.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translations resolved, colour codes kept. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }
}
