package com.lorvodex.client.renderer;

import com.lorvodex.entity.WinterSoldierEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for WinterSoldierEntity.
 *
 * Pins both the base playermodel and GeoArmorWinterSoldier armor geo models
 * at 15/16 scale so they match regular player models.
 */
public class WinterSoldierRenderer extends HumanoidMobRenderer<WinterSoldierEntity, WinterSoldierModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lorvodex", "textures/entity/winter_soldier.png");

    private static final float PLAYER_SCALE = 0.9375f;

    public WinterSoldierRenderer(EntityRendererProvider.Context ctx) {
        super(ctx,
                new WinterSoldierModel(ctx.m_174023_(ModelLayers.f_171162_)),
                0.5f);
        // Armor layer first, then held items, so the item is drawn over the armor.
        this.m_115326_(new GeoArmorWinterSoldierLayer(this, ctx));
        // Render held items so Winter Soldiers appear armed
        this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(WinterSoldierEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(WinterSoldierEntity entity, PoseStack poseStack, float partialTicks) {
        // Apply 15/16 scale — same physical size as regular player models
        poseStack.m_85841_(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }
}
