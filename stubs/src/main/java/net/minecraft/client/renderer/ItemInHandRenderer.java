// Stand-in for Minecraft's ItemInHandRenderer: draws an item held in a hand (recorded with the hand and item).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, String hand, PoseStack pose, MultiBufferSource buffers) {
        if (!stack.m_41619_()) buffers.drawn.add(hand + " hand: " + stack.m_41720_());
    }
}
