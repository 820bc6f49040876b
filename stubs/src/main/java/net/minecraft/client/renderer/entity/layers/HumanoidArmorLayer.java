// Stand-in for Minecraft's HumanoidArmorLayer: draws each worn armour piece on a model posed like its wearer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private final A innerModel, outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> parent, A innerModel, A outerModel, ModelManager models) {
        super(parent);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            ItemStack stack = entity.m_6844_(slot);
            // Any non-empty stack is drawn, while Minecraft draws only an armour item made for
            // that slot and hides the model parts the slot does not use.
            if (stack.m_41619_()) continue;
            A model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
            model.copyPose(m_117386_());
            buffers.drawn.add("armor " + slot.name().toLowerCase() + ": " + stack.m_41720_()
                    + (model == innerModel ? " (inner)" : " (outer)"));
        }
    }
}
