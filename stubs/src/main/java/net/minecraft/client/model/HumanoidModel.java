// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs; the head follows the look, limbs swing with walking.
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** head, rightArm, leftArm */
    public final ModelPart f_102808_, f_102811_, f_102812_;
    public final ModelPart body, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.getChild("head");
        body = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** setupAnim: head to the look angles (degrees), arms and legs swing in opposite pairs */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
        f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        // Arms and legs swing alike, whereas Minecraft swings legs 1.4 times as far and bobs the
        // arms.
        float swing = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        for (ModelPart p : new ModelPart[] {f_102811_, f_102812_, rightLeg, leftLeg}) {
            p.f_104204_ = 0;
            p.f_104205_ = 0;
        }
        f_102811_.f_104203_ = -swing;
        f_102812_.f_104203_ = swing;
        rightLeg.f_104203_ = swing;
        leftLeg.f_104203_ = -swing;
    }

    @Override
    public Map<String, ModelPart> parts() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", f_102808_);
        parts.put("right_arm", f_102811_);
        parts.put("left_arm", f_102812_);
        return parts;
    }

    /** Takes the pose of another humanoid model, as armour does from its wearer's model. */
    public void copyPose(HumanoidModel<?> from) {
        ModelPart[] mine = {f_102808_, body, f_102811_, f_102812_, rightLeg, leftLeg};
        ModelPart[] theirs = {from.f_102808_, from.body, from.f_102811_, from.f_102812_, from.rightLeg, from.leftLeg};
        for (int i = 0; i < mine.length; i++) {
            // Only rotations are copied, whereas Minecraft also copies the pivots.
            mine[i].f_104203_ = theirs[i].f_104203_;
            mine[i].f_104204_ = theirs[i].f_104204_;
            mine[i].f_104205_ = theirs[i].f_104205_;
        }
    }
}
