/*
 * Poses the f_102811_ and f_102812_ parts for a BodyguardEntity with a non-empty main hand,
 * blending between an idle pose and an aiming pose. The base class pose runs first, and its
 * f_104203_ values become the sway input. A per-entity progress, stored in a map, moves toward 1
 * or 0 depending on isAiming, and all six rotations are blended by it.
 */
package com.lorvodex.client.renderer;

import java.util.Map;
import java.util.WeakHashMap;

import com.lorvodex.entity.BodyguardEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BodyguardModel extends HumanoidModel<BodyguardEntity> {

    // 0.0 = vilohållning, 1.0 = fullt siktläge — jämnas ut gradvis
    private final Map<BodyguardEntity, Float> aimProgressByEntity = new WeakHashMap<>();

    public BodyguardModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(BodyguardEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // A main-hand stack for which m_41619_ is true ends the method with the base pose in
        // place, and the stored progress stays unchanged for the next held item.
        if (entity.m_6844_(EquipmentSlot.MAINHAND).m_41619_()) return;

        // Spara den naturgivna gång-rotationen innan vi skriver över armarna
        float naturalR = this.f_102811_.f_104203_;
        float naturalL = this.f_102812_.f_104203_;

        // lerp: glid mot målvärdet med faktor 0.15 per anrop
        float aimProgress = Mth.m_14179_(0.15f, aimProgressByEntity.getOrDefault(entity, 0.0f),
                entity.isAiming() ? 1.0f : 0.0f);
        aimProgressByEntity.put(entity, aimProgress);

        // --- Idle: fast grundposition + liten sväng med gången ---
        // 0.45 = hur mycket av gångrörelsen som slår igenom
        float idleRX = -0.873f + naturalR * 0.45f;
        float idleRY = -0.819f;
        float idleRZ =  0.269f;
        float idleLX = -0.538f + naturalL * 0.45f;
        float idleLY =  0.326f;
        float idleLZ = -0.056f;

        // --- Siktläge: armarna följer huvudets lutning ---
        float aimRX =  -1.584f + this.f_102808_.f_104203_;
        float aimRY =  -0.101f;
        float aimRZ =   0.258f;
        float aimLX =  -1.396f + this.f_102808_.f_104203_;
        float aimLY =   0.643f;
        float aimLZ =   0.132f;

        // These writes overwrite the same fields the natural values were read from, which is why
        // those values were copied first.
        this.f_102811_.f_104203_ = Mth.m_14179_(aimProgress, idleRX, aimRX);
        this.f_102811_.f_104204_ = Mth.m_14179_(aimProgress, idleRY, aimRY);
        this.f_102811_.f_104205_ = Mth.m_14179_(aimProgress, idleRZ, aimRZ);
        this.f_102812_.f_104203_ = Mth.m_14179_(aimProgress, idleLX, aimLX);
        this.f_102812_.f_104204_ = Mth.m_14179_(aimProgress, idleLY, aimLY);
        this.f_102812_.f_104205_ = Mth.m_14179_(aimProgress, idleLZ, aimLZ);
    }
}
