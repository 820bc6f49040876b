package com.lorvodex.client.renderer;

import java.util.Map;
import java.util.WeakHashMap;

import com.lorvodex.entity.WinterSoldierEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Model for WinterSoldierEntity.
 *
 * Standard humanoid model with a weapon pose blend: whenever the
 * Winter Soldier carries a weapon, both arms are pulled into a "hold this
 * weapon" position, blended smoothly toward a shooting pose while the mob
 * aims. The check always uses the CURRENT item in the main hand, and an
 * empty hand returns the mob to a completely untouched natural swing.
 */
@OnlyIn(Dist.CLIENT)
public class WinterSoldierModel extends HumanoidModel<WinterSoldierEntity> {

    /**
     * Held per entity, so every Winter Soldier drawn keeps its own blend from frame to frame.
     */
    private final Map<WinterSoldierEntity, Float> aimProgressByEntity = new WeakHashMap<>();

    public WinterSoldierModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(WinterSoldierEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // The base pose must run first, since the natural swing captured below is read from it.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Empty hand → completely normal humanoid animation, nothing touched.
        if (entity.m_6844_(EquipmentSlot.MAINHAND).m_41619_()) return;

        // Capture each arm's natural swing FIRST — it becomes the "wiggle"
        // layered on top of the ready pose below.
        float naturalR = f_102811_.f_104203_;
        // Captured before the arms are overwritten; reading later would layer the hold pose on
        // itself.
        float naturalL = f_102812_.f_104203_;

        // Aim blend — 0 = hold-ready pose, 1 = shoot pose. Smoothed at all times
        // so transitions between ready-hold and aiming are always gradual.
        float aimProgress = Mth.m_14179_(0.15f, aimProgressByEntity.getOrDefault(entity, 0f),
                entity.isAiming() ? 1f : 0f);
        aimProgressByEntity.put(entity, aimProgress);

        // ── Both-arms "hold the weapon" pose ───────────────────────────────────
        // Each arm's natural swing is scaled down and layered on top of the
        // hold pose, so the stance sways as the mob walks and settles back
        // to the static hold pose when it stops.
        final float SCALE = 0.45f;

        // Example: a swing of -0.4 rad gives -0.873 - 0.18 = -1.053 rad.
        float idleRX = -0.873f + naturalR * SCALE;
        float idleRY = -0.819f;
        float idleRZ =  0.269f;

        float idleLX = -0.538f + naturalL * SCALE;
        float idleLY =  0.326f;
        float idleLZ = -0.056f;

        // Adding the head pitch makes the raised arms tilt with the head's up-and-down look.
        float aimRX  = -1.584f + this.f_102808_.f_104203_;
        float aimRY  =  -0.101f;
        float aimRZ  =  0.258f;

        float aimLX  = -1.396f + this.f_102808_.f_104203_;
        float aimLY  =  0.643f;
        float aimLZ  =  0.132f;

        // Blend factor 0 gives the hold pose and 1 the aim pose; a 0.15 step per frame closes
        // about 80% of the gap in 10 frames.
        f_102811_.f_104203_ = Mth.m_14179_(aimProgress, idleRX, aimRX);
        f_102811_.f_104204_ = Mth.m_14179_(aimProgress, idleRY, aimRY);
        f_102811_.f_104205_ = Mth.m_14179_(aimProgress, idleRZ, aimRZ);

        f_102812_.f_104203_ = Mth.m_14179_(aimProgress, idleLX, aimLX);
        f_102812_.f_104204_ = Mth.m_14179_(aimProgress, idleLY, aimLY);
        f_102812_.f_104205_ = Mth.m_14179_(aimProgress, idleLZ, aimLZ);
    }
}
