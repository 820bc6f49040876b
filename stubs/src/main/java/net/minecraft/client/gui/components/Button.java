// Stand-in for Minecraft's Button: a labelled box that runs its action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Button {
    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    private final Component message;
    private final OnPress onPress;
    public final int x, y, width, height;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message; this.onPress = onPress;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public Component getMessage() { return message; }

    public void onPress() { onPress.onPress(this); }

    /**
     * Draws only a plain fill and the centred label, where Minecraft's button draws a textured
     * background that changes when it is hovered or inactive.
     */
    public void render(GuiGraphics g, Font font) {
        g.fill(x, y, x + width, y + height, 0x000000);
        g.m_280137_(font, message.getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() { return new Button(message, onPress, x, y, width, height); }
    }
}
