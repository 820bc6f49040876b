package com.lorvodex.client.renderer;

import java.util.Map;
import java.util.WeakHashMap;

import com.lorvodex.entity.SwatCommanderEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Overrides both arm poses while holding an item in the main hand, with a smooth lerp
 * between idle and aim poses controlled by the entity's aiming flag.
 * The idle pose keeps part of the vanilla walk swing so walking
 * animation is preserved. The aim pose follows the head pitch.
 */
@OnlyIn(Dist.CLIENT)
public class SwatCommanderModel extends HumanoidModel<SwatCommanderEntity> {

    /**
     * Blend factor per entity between the idle pose (0) and the aim pose (1). It persists across
     * calls and is never reset, so each entity's easing continues from wherever it last stopped.
     */
    private final Map<SwatCommanderEntity, Float> aimProgressByEntity = new WeakHashMap<>();

    public SwatCommanderModel(ModelPart root) {
        super(root);
    }

    /**
     * Runs after the vanilla pose setup, so it can read that pose and then replace the arm
     * rotations with the held-item pose.
     */
    @Override
    public void m_6973_(SwatCommanderEntity entity,
                        float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // With an empty main hand the vanilla pose stays as is, and aimProgress is not advanced.
        if (entity.m_6844_(EquipmentSlot.MAINHAND).m_41619_()) return;

        // Capture natural walk swing before overwriting
        float naturalR = this.f_102811_.f_104203_;
        // These must be read before the arm rotations are assigned below, or the walk swing would
        // be lost.
        float naturalL = this.f_102812_.f_104203_;

        // Ease aim progress toward the current aiming state
        float aimProgress = Mth.m_14179_(0.15f, aimProgressByEntity.getOrDefault(entity, 0.0f),
                entity.isAiming() ? 1.0f : 0.0f);
        aimProgressByEntity.put(entity, aimProgress);

        // Idle: scaled walk swing plus a fixed holding angle
        float idleRX = -0.873f + naturalR * 0.45f;
        float idleRY = -0.819f;
        float idleRZ =  0.269f;
        float idleLX = -0.538f + naturalL * 0.45f;
        float idleLY =  0.326f;
        float idleLZ = -0.056f;

        // Aim: both arms follow the head pitch
        float aimRX = -1.584f + this.f_102808_.f_104203_;
        float aimRY = -0.101f;
        float aimRZ =  0.258f;
        float aimLX = -1.396f + this.f_102808_.f_104203_;
        float aimLY =  0.643f;
        float aimLZ =  0.132f;

        // At aimProgress 0 this is exactly the idle pose, and at 1 exactly the aim pose. Values in
        // between mix every axis by the same amount.
        this.f_102811_.f_104203_ = Mth.m_14179_(aimProgress, idleRX, aimRX);
        this.f_102811_.f_104204_ = Mth.m_14179_(aimProgress, idleRY, aimRY);
        this.f_102811_.f_104205_ = Mth.m_14179_(aimProgress, idleRZ, aimRZ);

        this.f_102812_.f_104203_ = Mth.m_14179_(aimProgress, idleLX, aimLX);
        this.f_102812_.f_104204_ = Mth.m_14179_(aimProgress, idleLY, aimLY);
        this.f_102812_.f_104205_ = Mth.m_14179_(aimProgress, idleLZ, aimLZ);
    }
}
