// Stand-in for Minecraft's GuiGraphics: records the text, blits and entities drawn, in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class GuiGraphics {
    /** One thing drawn: its kind (text, blit, entity, fill), what, where. */
    public record Drawn(String kind, String what, int x, int y, int colour) {
        @Override public String toString() {
            return kind + " \"" + what + "\" at " + x + "," + y + (kind.equals("text") ? String.format(" #%06X", colour) : "");
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private int originX, originY;

    /** Moves the origin, as a container screen does for its labels. */
    public void translate(int dx, int dy) { originX += dx; originY += dy; }

    private int add(String kind, String what, int x, int y, int colour) {
        drawn.add(new Drawn(kind, what, originX + x, originY + y, colour));
        // The width is always 6 pixels a character, whatever the font, unlike Minecraft, which
        // measures with the given font.
        return x + what.length() * 6;
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        return add("text", text, x, y, colour);
    }

    /** drawString */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return add("text", text.getString(), x, y, colour);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int colour) {
        add("text", text, x - font.width(text) / 2, y, colour);
    }

    /** blit: a part of a texture; a texture missing from the classpath draws as missing. */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        String what = texture + " " + width + "x" + height + (Minecraft.hasResource(texture) ? "" : " (missing)");
        add("blit", what, x, y, 0);
    }

    public void fill(int x0, int y0, int x1, int y1, int colour) {
        add("fill", (x1 - x0) + "x" + (y1 - y0), x0, y0, colour);
    }

    public void entity(LivingEntity entity, int x, int y, int scale) {
        add("entity", EntityType.getKey(entity.m_6095_()) + " scale " + scale, x, y, 0);
    }
}
