/*
 * Draws the winter commander mob as a player-shaped humanoid. It mirrors the SWAT renderer: a
 * model built from a baked layer, a matching armor layer, a held-item layer, one fixed texture and
 * a uniform 15/16 shrink applied to the pose each frame.
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.WinterCommanderEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for WinterCommanderEntity.
 *
 * Pins humanoid with GeoArmorWinterCommanderLayer for armor rendering.
 */
public class WinterCommanderRenderer extends HumanoidMobRenderer<WinterCommanderEntity, WinterCommanderModel> {

    /**
     * This is the same texture path used by WinterSoldierRenderer, so both mobs share one skin.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lorvodex", "textures/entity/winter_soldier.png");

    /**
     * 15/16 on every axis, so a 32-unit-tall body is drawn 30 units tall.
     */
    private static final float PLAYER_SCALE = 0.9375f;

    public WinterCommanderRenderer(EntityRendererProvider.Context ctx) {
        // The model instance keeps a per-entity aim blend, so one renderer can serve many mobs
        // without their arm poses mixing.
        super(ctx,
                new WinterCommanderModel(ctx.m_174023_(ModelLayers.f_171162_)),
                0.5f);
        this.m_115326_(new GeoArmorWinterCommanderLayer(this, ctx));
        // Render held items so Winter Watchmen appear armed
        this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(WinterCommanderEntity entity) {
        // Returned for every entity, whatever its state.
        return TEXTURE;
    }

    @Override
    protected void m_7546_(WinterCommanderEntity entity, PoseStack poseStack, float partialTicks) {
        // Layers draw inside this scaled pose, so armor and held weapons shrink in step with the
        // body.
        poseStack.m_85841_(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }
}
