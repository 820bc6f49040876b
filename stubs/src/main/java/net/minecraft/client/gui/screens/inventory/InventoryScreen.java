// Stand-in for Minecraft's InventoryScreen: draws a living entity into a GUI, facing the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    private InventoryScreen() {}

    /** renderEntityInInventoryFollowsMouse: the entity's own renderer draws it at x, y. */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        // The mouse position is ignored, whereas Minecraft turns the entity toward it.
        g.entity(entity, x, y, scale);
        Minecraft.m_91087_().renderEntity(entity, 1.0f);
    }
}
