// Stand-in for Minecraft's Screen: a titled GUI with buttons; init on open, render draws, Escape closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width, height */
    public int f_96543_, f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Opened at a size: fields set, widgets cleared, then the screen's own init. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        buttons.clear();
        m_7856_();
    }

    /** init (hook) */
    protected void m_7856_() {}

    /** addRenderableWidget */
    protected Button m_142416_(Button button) { buttons.add(button); return button; }

    /** render (hook): the widgets */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Button b : buttons) b.render(g, f_96547_);
    }

    /** renderBackground: darkens the whole screen */
    public void m_280273_(GuiGraphics g) { g.fill(0, 0, f_96543_, f_96544_, 0xC0101010); }

    /** The Escape key. */
    public void keyEscape() { m_7379_(); }

    /** onClose (hook) */
    public void m_7379_() { f_96541_.m_91152_(null); }
}
