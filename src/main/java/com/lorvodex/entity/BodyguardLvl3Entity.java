/*
 * A third-tier bodyguard mob that fills in the BodyguardEntity base hooks: which guns it accepts,
 * three ammo slots, melee damage and cooldown taken from weapon modifiers, and a hit chance that
 * depends on distance. Its target goals read two pieces of shared state, the isStandingDown flag
 * and the base class's follow mode. Hostile-mob goals pause while it is following, and
 * AssistOwnerAttackGoal acts only in follow mode, taking over whatever the owner is fighting. The
 * owner toggles between guarding and following through the interaction override, and
 * isStandingDown is written into the tag and read back from it.
 */
package com.lorvodex.entity;

import com.lorvodex.WorldEventHandler;
import com.lorvodex.menu.BodyguardLvl3Menu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BodyguardLvl3Entity extends BodyguardEntity {

    /**
     * Each entry is matched as a substring of the lowercased id path, not as an exact id, so any
     * path that contains one of these fragments is accepted.
     */
    private static final List<String> ALLOWED_GUN_SUBSTRINGS = List.of(
            "qbz_95", "m_4", "hk_416", "qbz_191", "sks",
            "ak_47", "ak_12", "mk_14"
    );

    /**
     * While true, every mobTarget goal refuses both to start and to continue; it is written in
     * m_7380_ and restored in m_7378_.
     */
    private boolean isStandingDown = false;

    public BodyguardLvl3Entity(EntityType<? extends BodyguardLvl3Entity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return BodyguardEntity.createAttributes()
                .m_22268_(Attributes.f_22276_, 30.0);
    }

    @Override
    protected boolean isAllowedGun(@Nullable ResourceLocation gunId) {
        // A null id is never allowed.
        if (gunId == null) return false;
        String path = gunId.m_135815_().toLowerCase();
        for (String s : ALLOWED_GUN_SUBSTRINGS) {
            if (path.contains(s)) return true;
        }
        return false;
    }

    public boolean isHoldingAllowedGun() {
        return isGun(m_6844_(EquipmentSlot.MAINHAND));
    }

    @Override protected String getGuardName() { return "Bodyguard lvl3"; }
    @Override protected int bodyguardTier() { return 3; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // When m_9236_().f_46443_ is true this returns SUCCESS at once, so the owner toggle and
        // the superclass handler run only when it is false.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Only the owner, matched by UUID and with m_6144_() true, reaches the toggle; anyone
        // else, or any player when there is no owner UUID, falls through to the superclass.
        if (player.m_6144_() && getOwnerUUID() != null && getOwnerUUID().equals(player.m_20148_())) {
            // The bodyguard switches to guarding only when it is following and has no current
            // target (m_5448_ is null). Otherwise it tries follow mode; if trySetFollowMode
            // refuses, nothing changes, yet SUCCESS is still returned.
            if (m_5448_() == null && isInFollowMode()) {
                setStaticMode();
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("Bodyguard: Guarding."), true);
            } else if (trySetFollowMode(player)) {
                // Passes null to m_6710_, the same method the assist goal uses to hand over a
                // target, so an ongoing fight is dropped on switching to follow.
                m_6710_(null);
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("Bodyguard: Following you."), true);
            }
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // At priority 0 the assist goal ranks ahead of the hostile-mob goals at priority 2,
        // because a lower number wins in the goal selector.
        this.f_21346_.m_25352_(0, new AssistOwnerAttackGoal());
        this.f_21346_.m_25352_(2, mobTarget(Zombie.class));
        this.f_21346_.m_25352_(2, mobTarget(ZombifiedPiglin.class));
        this.f_21346_.m_25352_(2, mobTarget(Spider.class));
        this.f_21346_.m_25352_(2, mobTarget(Slime.class));
        this.f_21346_.m_25352_(2, mobTarget(Skeleton.class));
        this.f_21346_.m_25352_(2, mobTarget(WitherSkeleton.class));
        this.f_21346_.m_25352_(2, mobTarget(Stray.class));
        this.f_21346_.m_25352_(2, mobTarget(Ravager.class));
        this.f_21346_.m_25352_(2, mobTarget(Pillager.class));
        this.f_21346_.m_25352_(2, mobTarget(Ghast.class));
        this.f_21346_.m_25352_(2, mobTarget(Creeper.class));
        this.f_21346_.m_25352_(2, mobTarget(Witch.class));
        this.f_21346_.m_25352_(2, mobTarget(Vindicator.class));
        this.f_21346_.m_25352_(2, mobTarget(Vex.class));
        this.f_21346_.m_25352_(2, mobTarget(Zoglin.class));
        this.f_21346_.m_25352_(2, mobTarget(Phantom.class));
        this.f_21346_.m_25352_(2, mobTarget(PiglinBrute.class));
        this.f_21346_.m_25352_(2, mobTarget(Piglin.class));
    }

    // Hostile-mob targeting that is suppressed while standing down or following the owner
    private <T extends LivingEntity> net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<T> mobTarget(Class<T> cls) {
        // The true argument makes each goal require line of sight to its target.
        return new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<T>(this, cls, true) {
            @Override
            public boolean m_8036_() {
                return !isStandingDown && !isInFollowMode() && super.m_8036_();
            }
            @Override
            public boolean m_8045_() {
                // Checking the continue condition as well means a target already being chased is
                // dropped as soon as follow mode or stand-down begins.
                return !isStandingDown && !isInFollowMode() && super.m_8045_();
            }
        };
    }

    @Override
    protected MenuProvider createGuiProvider() { return new BodyguardLvl3Menu.Provider(this); }

    @Override
    protected int findFilledAmmoSlot() {
        // Ammo inventory slots
        for (int i : new int[]{SLOT_AMMO, SLOT_AMMO_2, SLOT_AMMO_3}) {
            if (isCorrectAmmo(getInventory().m_8020_(i))) return i;
        }
        return -1;
    }

    @Override
    protected boolean isAllAmmoSlotsEmpty() {
        // Only emptiness is tested here, unlike findFilledAmmoSlot, so a slot holding a non-ammo
        // item counts as not empty.
        return getInventory().m_8020_(SLOT_AMMO).m_41619_() &&
                getInventory().m_8020_(SLOT_AMMO_2).m_41619_() &&
                getInventory().m_8020_(SLOT_AMMO_3).m_41619_();
    }

    @Override
    protected float getMeleeDamage(net.minecraft.world.item.ItemStack weapon) {
        // Empty hands and guns both deal the flat base of 1.0.
        if (weapon.m_41619_() || isGun(weapon)) return 1.0f;
        // Only ADDITION modifiers on f_22281_ for the main hand are summed. For example, modifiers
        // of +5 and +1 give 1 + 6 = 7.0 damage.
        double bonus = weapon.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)
                .stream().filter(m -> m.m_22217_() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)
                .mapToDouble(net.minecraft.world.entity.ai.attributes.AttributeModifier::m_22218_).sum();
        return 1.0f + (float) bonus;
    }

    @Override
    protected int getMeleeCooldownTicks(net.minecraft.world.item.ItemStack weapon) {
        if (weapon.m_41619_() || isGun(weapon)) return 20;
        // The speed starts at 4.0 and adds the ADDITION modifiers of f_22283_. For example, a -2.4
        // modifier gives 1.6, and 20 / 1.6 = 12.5 is truncated to 12 ticks.
        double attackSpeed = 4.0;
        for (net.minecraft.world.entity.ai.attributes.AttributeModifier mod : weapon.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_)) {
            if (mod.m_22217_() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)
                attackSpeed += mod.m_22218_();
        }
        // The inner max keeps the divisor at 0.1 or above, which caps the result at 200 ticks. The
        // outer max keeps it at 1 tick or more for very high speeds.
        return Math.max(1, (int) (20.0 / Math.max(0.1, attackSpeed)));
    }

    @Override protected double getMaxEngagementRange() { return 30.0; }

    @Override
    protected float getHitChanceForDistance(double dist) {
        // Each band includes its upper bound: 14.0 gives 0.90 and 14.01 gives 0.80. Every distance
        // above 22.0 gives 0.65, because no range limit is checked here.
        if (dist <= 14.0) return 0.90f;
        if (dist <= 18.0) return 0.80f;
        if (dist <= 22.0) return 0.75f;
        return 0.65f;
    }

    @Override protected int  getRandomBurstSize()  { return 4 + f_19796_.m_188503_(4); }
    @Override protected long getBurstPauseMs()     { return 900L; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // This key must match the one read in m_7378_.
        tag.m_128379_("IsStandingDown", isStandingDown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        isStandingDown = tag.m_128471_("IsStandingDown");
    }

    /**
     * In follow mode this goal picks the entity the owner is fighting in m_8036_, then hands it to
     * m_6710_ in m_8056_.
     */
    private class AssistOwnerAttackGoal extends net.minecraft.world.entity.ai.goal.target.TargetGoal {
        /**
         * This is set during m_8036_ and read in m_8056_, so it is only meaningful right after the
         * start check has returned true.
         */
        private LivingEntity assist;

        AssistOwnerAttackGoal() { super(BodyguardLvl3Entity.this, true); }

        @Override
        public boolean m_8036_() {
            if (!isInFollowMode()) return false;
            Player owner = getOwner();
            if (owner == null) return false;
            // The goal does not start when m_20270_ to the owner exceeds 10.0.
            if (m_20270_(owner) > 10.0) return false;
            assist = owner.m_21214_();
            // Fall back to the owner's recent gun hit when there is no living melee target
            if (assist == null || !assist.m_6084_()) {
                Long hitTime = WorldEventHandler.SBW_GUN_LAST_HIT_TIME.get(owner.m_20148_());
                // The owner's last gun hit counts only if it is under 2000 ms old by wall-clock
                // time. A hit 1500 ms ago qualifies; one 2500 ms ago does not.
                if (hitTime != null && System.currentTimeMillis() - hitTime < 2000L) {
                    LivingEntity gunTarget = WorldEventHandler.SBW_GUN_LAST_HIT.get(owner.m_20148_());
                    if (gunTarget != null && gunTarget.m_6084_()) assist = gunTarget;
                }
            }
            if (assist == null || !assist.m_6084_()) return false;
            // Candidates beyond getMaxEngagementRange (30.0) are rejected, and so are those
            // failing m_142582_ and the owner itself, matched by UUID.
            if (m_20270_(assist) > getMaxEngagementRange()) return false;
            if (!BodyguardLvl3Entity.this.m_142582_(assist)) return false;
            if (assist.m_20148_().equals(owner.m_20148_())) return false;
            if (assist instanceof BodyguardEntity sibling) {
                // A bodyguard sharing this one's owner UUID is never assisted against. A bodyguard
                // with another owner, or any bodyguard when this one has no owner UUID, can still
                // be chosen.
                if (getOwnerUUID() != null && getOwnerUUID().equals(sibling.getOwnerUUID())) return false;
            }
            return true;
        }

        @Override
        public void m_8056_() {
            // The chosen entity goes to m_6710_ before the base goal's own start runs.
            BodyguardLvl3Entity.this.m_6710_(assist);
            super.m_8056_();
        }
    }
}
