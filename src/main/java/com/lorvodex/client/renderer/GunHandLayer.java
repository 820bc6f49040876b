/*
 * For a SoldierEntity with a main-hand item, walks the pose stack to the right arm and then
 * applies a half scale, two rotations and a small Y offset. All of these transforms sit between
 * the m_85836_ and m_85849_ calls.
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.SoldierEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class GunHandLayer extends RenderLayer<SoldierEntity, HumanoidModel<SoldierEntity>> {

    public GunHandLayer(RenderLayerParent<SoldierEntity, HumanoidModel<SoldierEntity>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource,
                        int packedLight, SoldierEntity entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {

        ItemStack stack = entity.m_6844_(EquipmentSlot.MAINHAND);
        // An empty main hand returns before m_85836_, so the pair below is never left half open.
        if (stack.m_41619_()) return;

        poseStack.m_85836_();

        // Move to the right arm's pivot
        HumanoidModel<SoldierEntity> model = m_117386_();
        // The arm's own transform goes in first, so every later step is taken in the arm's frame.
        model.f_102811_.m_104299_(poseStack);

        // Scale to half size
        float scale = 0.5f;
        // Each later step works in the frame this one leaves, so the 0.1 Y offset below comes
        // after the half scale and both rotations and spans about 0.05 in the arm's frame.
        poseStack.m_85841_(scale, scale, scale);

        // Rotate -90 degrees around X
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));

        // Rotate 180 degrees around Y
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));

        // Offset slightly along Y
        poseStack.m_85837_(0.0, 0.1, 0.0);

        // Closes the pair opened above, and runs on every path that got past the empty-hand check.
        poseStack.m_85849_();

    }

}
