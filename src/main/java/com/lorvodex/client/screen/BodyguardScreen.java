/*
 * Client-only screen for BodyguardMenu that draws the bodyguard.png background, a live model of
 * the guard entity whose id the menu carries, and fixed text labels. The size and label position
 * set in the constructor feed both draw methods, and m_88315_ wraps the inherited render between
 * m_280273_ and m_280072_.
 */
package com.lorvodex.client.screen;

import com.lorvodex.menu.BodyguardMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BodyguardScreen extends AbstractContainerScreen<BodyguardMenu> {

    /**
     * The location is bound by setShaderTexture and also passed to the draw call, so both uses
     * follow this one constant.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "lorvodex", "textures/gui/container/bodyguard.png");

    public BodyguardScreen(BodyguardMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // The 176 by 166 set here also size the texture draw and fix the 88 offset below; 72 is
        // the y at which the f_169604_ label is drawn.
        this.f_97726_  = 176;
        this.f_97727_ = 166;
        this.f_97731_ = 72;
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShaderTexture(0, TEXTURE);
        gfx.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // A negative entityId skips the model, and the null check on f_91073_ keeps m_6815_ from
        // being called when there is no level; instanceof then skips a null or non-living result.
        if (f_97732_.entityId >= 0 && Minecraft.m_91087_().f_91073_ != null) {
            Entity e = Minecraft.m_91087_().f_91073_.m_6815_(f_97732_.entityId);
            if (e instanceof LivingEntity living) {
                // 88 is half of the 176 width, so the model sits centred across the texture.
                int centerX = f_97735_ + 88;
                int centerY = f_97736_ + 72;
                // The offsets run from the anchor (centerX, 30 below the panel top) to the cursor.
                // Example: with the panel at (100, 50) and the cursor at (150, 60), deltaX =
                // 188-150 = 38 and deltaY = 80-60 = 20.
                float deltaX = (float) centerX - mouseX;
                float deltaY = (float)(f_97736_ + 30) - mouseY;
                InventoryScreen.m_274545_(gfx, centerX, centerY, 30, deltaX, deltaY, living);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        // Title
        gfx.m_280614_(f_96547_, this.f_96539_,   f_97728_,        f_97729_,        0x404040, false);
        gfx.m_280614_(f_96547_, this.f_169604_,  8,               f_97731_,        0x404040, false);

        // These labels use fixed coordinates that are not tied to any slot, so they must be moved
        // by hand if the texture layout changes.
        gfx.m_280056_(f_96547_, "Weapon", 116,  11, 0x808080, false);
        gfx.m_280056_(f_96547_, "Ammo",   116,  29, 0x808080, false);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The call order stays fixed: m_280273_ runs before the inherited render and m_280072_
        // after it, both with the same mouse coordinates.
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        m_280072_(gfx, mouseX, mouseY);
    }
}
