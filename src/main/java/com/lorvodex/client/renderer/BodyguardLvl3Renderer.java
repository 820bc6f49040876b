/*
 * Draws BodyguardLvl3Entity with its own BodyguardLvl3Model, plus a held-item layer and an armor
 * layer whose models come from two further layers. The texture is the shared soldier texture, and
 * m_7546_ applies a fixed uniform factor to the pose stack.
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.BodyguardLvl3Entity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class BodyguardLvl3Renderer extends HumanoidMobRenderer<BodyguardLvl3Entity, BodyguardLvl3Model> {

    private static final ResourceLocation TEXTURE =
        new ResourceLocation("lorvodex", "textures/entity/soldier.png");

    public BodyguardLvl3Renderer(EntityRendererProvider.Context context) {
        // One model instance is created per renderer, so its aim-progress map holds an entry for
        // each entity of this type that it poses.
        super(context, new BodyguardLvl3Model(context.m_174023_(ModelLayers.f_171162_)), 0.5f);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // The armor layer gets its own pair of HumanoidModel instances from separate layers,
        // independent of the bodyguard model.
        this.m_115326_(new HumanoidArmorLayer<>(this,
            new HumanoidModel<>(context.m_174023_(ModelLayers.f_171226_)),
            new HumanoidModel<>(context.m_174023_(ModelLayers.f_171227_)),
            context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(BodyguardLvl3Entity entity) {
        // Constant for every entity, and identical to the path the other bodyguard renderers
        // return.
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BodyguardLvl3Entity entity, PoseStack poseStack, float partialTick) {
        // The 0.9375 factor is the same on all three axes and applies to every level 3 bodyguard
        // alike.
        poseStack.m_85841_(0.9375f, 0.9375f, 0.9375f);
    }
}
