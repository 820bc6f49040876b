// Stand-in for Minecraft's ItemInHandLayer: draws the items in the main and off hand at the arms.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        pose.m_85836_();
        // The pose is not moved to an arm, and hands are named main and off instead of by the arm
        // that holds them.
        itemInHandRenderer.renderItem(entity, entity.m_21205_(), "main", pose, buffers);
        itemInHandRenderer.renderItem(entity, entity.m_21206_(), "off", pose, buffers);
        pose.m_85849_();
    }
}
