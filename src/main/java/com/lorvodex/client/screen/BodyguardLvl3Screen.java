/*
 * Draws the level-3 bodyguard container window. It reuses the level-2 background texture and the
 * same 176 by 202 panel, the entity preview that tracks the mouse, the caption positions and the
 * draw order, so only the menu type differs from level 2. The preview is shown only while the
 * menu's entity id resolves to a living entity in the loaded client world.
 */
package com.lorvodex.client.screen;

import com.lorvodex.menu.BodyguardLvl3Menu;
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

/**
 * Level 3 separate-window container screen.
 * Layout identical to Level 2, using the Level 2 background texture.
 */
@OnlyIn(Dist.CLIENT)
public class BodyguardLvl3Screen extends AbstractContainerScreen<BodyguardLvl3Menu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lorvodex", "textures/gui/container/bodyguard_lvl2.png");

    public BodyguardLvl3Screen(BodyguardLvl3Menu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = 176;   // background is 176 wide
        this.f_97727_ = 202;
        // Inventory caption y, inside the 202-pixel panel height.
        this.f_97731_ = 108;
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // The full panel region is copied from the texture's top-left.
        gg.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);

        // An id below zero or no client world means only the panel is drawn.
        if (f_97732_.entityId >= 0 && Minecraft.m_91087_().f_91073_ != null) {
            Entity e = Minecraft.m_91087_().f_91073_.m_6815_(f_97732_.entityId);
            if (e instanceof LivingEntity living) {
                // 88 centres the model in the 176-wide panel, and 72 sets its feet below the top
                // edge.
                int centerX = f_97735_ + 88;
                int centerY = f_97736_ + 72;
                // The offsets from the model point toward the cursor. For a cursor 20 pixels above
                // top + 30, deltaY is 20 and the model looks up.
                float deltaX = (float) centerX - mouseX;
                float deltaY = (float) (f_97736_ + 30) - mouseY;
                InventoryScreen.m_274545_(gg, centerX, centerY, 30, deltaX, deltaY, living);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        gg.m_280614_(this.f_96547_, this.f_96539_,   this.f_97728_, this.f_97729_, 0x404040, false);
        gg.m_280614_(this.f_96547_, this.f_169604_,  8,             this.f_97731_, 0x404040, false);
        gg.m_280056_(this.f_96547_, "Weapon", 116, 21, 0x808080, false);
        // The captions sit beside the weapon and ammo slots, which the menu positions on its own.
        gg.m_280056_(this.f_96547_, "Ammo",   116, 39, 0x808080, false);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // The backdrop comes first and tooltips last, so the tooltips stay on top.
        this.m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
        this.m_280072_(gg, mouseX, mouseY);
    }
}
