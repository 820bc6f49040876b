// Stand-in for Minecraft's MutableComponent: text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    /**
     * Only the last format is kept; Minecraft's withStyle merges each one, so bold then red stays
     * bold.
     */
    private ChatFormatting style;

    MutableComponent(String literal, String key) { this.literal = literal; this.key = key; }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) { this.style = format; return this; }

    /** append */
    public MutableComponent m_7220_(Component other) { siblings.add(other); return this; }

    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : Language.getInstance().getOrDefault(key));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }
}
