/*
 * Poses the f_102811_ and f_102812_ parts for a BodyguardLvl3Entity, blending per entity between
 * an idle and an aiming pose with the same constants as the lower levels. The difference is the
 * gate: this model checks the main-hand stack through m_41619_ instead of calling
 * isHoldingAllowedGun, so any main-hand stack that passes this check gets the pose.
 */
package com.lorvodex.client.renderer;

import java.util.Map;
import java.util.WeakHashMap;

import com.lorvodex.entity.BodyguardLvl3Entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BodyguardLvl3Model extends HumanoidModel<BodyguardLvl3Entity> {

    /**
     * Kept per entity, so each one's smoothing persists across frames on its own, although
     * renderers hold one model for all entities of this type.
     */
    private final Map<BodyguardLvl3Entity, Float> aimProgressByEntity = new WeakHashMap<>();

    public BodyguardLvl3Model(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(BodyguardLvl3Entity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // When this check returns, the base pose stands and the stored progress is left as is, so
        // the next call that passes resumes from it.
        if (entity.m_6844_(EquipmentSlot.MAINHAND).m_41619_()) return;

        float naturalR = this.f_102811_.f_104203_;
        float naturalL = this.f_102812_.f_104203_;

        // The stored value starts at 0 for an entity not yet in the map. With isAiming true it
        // reads 0.15 after one call and about 0.9 after 14 calls.
        float aimProgress = Mth.m_14179_(0.15f, aimProgressByEntity.getOrDefault(entity, 0.0f),
                entity.isAiming() ? 1.0f : 0.0f);
        aimProgressByEntity.put(entity, aimProgress);

        // Worked example: with naturalR -0.2, idleRX is -0.873 - 0.09 = -0.963. At progress 0.15
        // with f_102808_.f_104203_ at 0, the blended X rotation is -0.963 + 0.15 × (-0.621) ≈
        // -1.056.
        float idleRX = -0.873f + naturalR * 0.45f;
        float idleRY = -0.819f;
        float idleRZ =  0.269f;
        float idleLX = -0.538f + naturalL * 0.45f;
        float idleLY =  0.326f;
        float idleLZ = -0.056f;

        float aimRX =  -1.584f + this.f_102808_.f_104203_;
        float aimRY =  -0.101f;
        float aimRZ =   0.258f;
        float aimLX =  -1.396f + this.f_102808_.f_104203_;
        float aimLY =   0.643f;
        float aimLZ =   0.132f;

        // Every one of the six rotations uses the same progress, so both parts move from idle to
        // aim in step.
        this.f_102811_.f_104203_ = Mth.m_14179_(aimProgress, idleRX, aimRX);
        this.f_102811_.f_104204_ = Mth.m_14179_(aimProgress, idleRY, aimRY);
        this.f_102811_.f_104205_ = Mth.m_14179_(aimProgress, idleRZ, aimRZ);
        this.f_102812_.f_104203_ = Mth.m_14179_(aimProgress, idleLX, aimLX);
        this.f_102812_.f_104204_ = Mth.m_14179_(aimProgress, idleLY, aimLY);
        this.f_102812_.f_104205_ = Mth.m_14179_(aimProgress, idleLZ, aimLZ);
    }
}
