/*
 * Draws the SWAT soldier mob with a player-shaped humanoid model. The constructor builds the model
 * from a baked model layer and attaches an armor layer and a held-item layer. On every frame the
 * renderer returns one fixed texture and shrinks the pose uniformly before the body and its layers
 * are drawn.
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.SwatSoldierEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for SwatSoldierEntity.
 *
 * Pins humanoid with GeoArmorSwatSoldierLayer for SWAT armor rendering.
 */
public class SwatSoldierRenderer extends HumanoidMobRenderer<SwatSoldierEntity, SwatSoldierModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lorvodex", "textures/entity/swat_soldier.png");

    /**
     * 0.9375 is 15/16. Applied on all three axes, a body 32 units tall is drawn 30 units tall.
     */
    private static final float PLAYER_SCALE = 0.9375f;

    public SwatSoldierRenderer(EntityRendererProvider.Context ctx) {
        // The trailing 0.5f is the radius of the shadow drawn under the mob.
        super(ctx,
                new SwatSoldierModel(ctx.m_174023_(ModelLayers.f_171162_)),
                0.5f);
        this.m_115326_(new GeoArmorSwatSoldierLayer(this, ctx));
        // Render held items so SWAT soldiers appear armed
        this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(SwatSoldierEntity entity) {
        // The entity argument is ignored, so every SWAT soldier uses the same skin.
        return TEXTURE;
    }

    @Override
    protected void m_7546_(SwatSoldierEntity entity, PoseStack poseStack, float partialTicks) {
        // The scale is applied to the same pose stack that the model and its layers draw into, so
        // armor and held items shrink together with the body.
        poseStack.m_85841_(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }
}
