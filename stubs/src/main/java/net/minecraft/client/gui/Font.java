// Stand-in for Minecraft's Font: a fixed-width font, 6 pixels per character and 9 high.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /**
     * Every character is 6 pixels wide, unlike Minecraft, which measures each glyph.
     */
    public int width(String text) { return text.length() * 6; }
}
