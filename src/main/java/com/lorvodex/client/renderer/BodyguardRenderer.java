/*
 * Draws BodyguardEntity with a BodyguardModel built from the ModelLayers.f_171162_ layer and adds
 * a held-item layer and an armor layer. The armor layer's two HumanoidModel instances come from
 * two further layers. m_5478_ returns one fixed texture, and m_7546_ applies a fixed uniform
 * factor to the pose stack.
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.BodyguardEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class BodyguardRenderer extends HumanoidMobRenderer<BodyguardEntity, BodyguardModel> {

    // Använder soldat-texturen
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("lorvodex", "textures/entity/soldier.png");

    public BodyguardRenderer(EntityRendererProvider.Context context) {
        // 0.5f = skuggradie
        super(context, new BodyguardModel(context.m_174023_(ModelLayers.f_171162_)), 0.5f);

        // Synliga föremål i handen
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // Rustningslager
        this.m_115326_(new HumanoidArmorLayer<>(this,
            new HumanoidModel<>(context.m_174023_(ModelLayers.f_171226_)),
            new HumanoidModel<>(context.m_174023_(ModelLayers.f_171227_)),
            context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(BodyguardEntity entity) {
        // The same texture is returned whatever the entity's state, and it matches the path used
        // by the level 1 to 3 renderers.
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BodyguardEntity entity, PoseStack poseStack, float partialTick) {
        // 0.9375 = 15/16
        poseStack.m_85841_(0.9375f, 0.9375f, 0.9375f);
    }
}
