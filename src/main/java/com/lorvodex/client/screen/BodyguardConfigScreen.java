/*
 * Shows a read-only notice that settings are changed through an in-game chat command, plus a
 * single Done button. Both the button and closing the screen call back to the screen given to the
 * constructor, so the caller decides where the player ends up. Nothing here reads or writes config
 * values.
 */
package com.lorvodex.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Info screen explaining how to edit this mod's settings through the
 * config file command. "Done" or closing the screen returns to the parent.
 */
public class BodyguardConfigScreen extends Screen {

    /**
     * Kept only so the player can be returned to it. It is never drawn or modified here.
     */
    private final Screen parent;

    public BodyguardConfigScreen(Screen parent) {
        super(Component.m_237113_("[SBW] Biome Soldiers — Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Half the width: the button is 150 wide and starts at cx - 75, so on a 400-wide screen it
        // spans x 125 to 275.
        int cx = this.f_96543_ / 2;
        // The button sits 40 pixels above the bottom edge with a height of 20, leaving a 20-pixel
        // margin below it.
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Done"),
                        btn -> this.f_96541_.m_91152_(parent))
                        .m_252987_(cx - 75, this.f_96544_ - 40, 150, 20)
                        .m_253136_()
        );
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        // The text block starts 40 pixels above the middle and runs to y + 78. With a height of
        // 240, y is 80 and the last line is drawn at 158.
        int y  = this.f_96544_ / 2 - 40;

        // The title is pinned 24 pixels from the top, independent of the text block below.
        g.m_280137_(this.f_96547_, this.f_96539_.getString(), cx, 24, 0xFFFFFF);

        g.m_280137_(this.f_96547_,
                "Settings cannot be changed from this screen.",
                cx, y,       0xFFFFAA);
        g.m_280137_(this.f_96547_,
                "To view and edit this mod's settings, run this command in-game:",
                cx, y + 24,  0xCCCCCC);
        g.m_280137_(this.f_96547_,
                "/config showfile lorvodex COMMON",
                cx, y + 42,  0x55FF55);
        g.m_280137_(this.f_96547_,
                "Type it in the chat while in a world to open the config file",
                cx, y + 66,  0x888888);
        g.m_280137_(this.f_96547_,
                "and change any setting there. (Operator / cheats only.)",
                cx, y + 78,  0x888888);

        // The superclass draws the widgets after the text, so the Done button paints over anything
        // it overlaps.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Closing goes back to the parent instead of leaving the player with no screen.
     */
    @Override public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }
}
