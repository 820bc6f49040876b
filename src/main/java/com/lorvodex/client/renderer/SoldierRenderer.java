/*
 * Draws SoldierEntity with SoldierModel posing the arms and a 0.5 shadow radius passed to
 * HumanoidMobRenderer. The constructor adds GeoArmorSoldierLayer and an ItemInHandLayer, m_5478_
 * always returns the soldier texture, and m_7546_ shrinks each instance by PLAYER_SCALE.
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.SoldierEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class SoldierRenderer extends HumanoidMobRenderer<SoldierEntity, SoldierModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lorvodex", "textures/entity/soldier.png");

    /**
     * 0.9375 goes to all three axes, so a 2.0-unit-tall figure is drawn 1.875 tall.
     */
    private static final float PLAYER_SCALE = 0.9375f;

    public SoldierRenderer(EntityRendererProvider.Context context) {
        super(context,
                new SoldierModel(
                        context.m_174023_(ModelLayers.f_171162_)),
                0.5f);
        // Armor is handed to m_115326_ before the held-item layer, which fixes their order.
        this.m_115326_(new GeoArmorSoldierLayer(this, context));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(SoldierEntity entity) {
        // One texture for every entity, whatever its state.
        return TEXTURE;
    }

    @Override
    protected void m_7546_(SoldierEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }
}
