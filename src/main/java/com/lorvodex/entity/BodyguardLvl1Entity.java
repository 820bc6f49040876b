/*
 * Defines the tier-1 guard by overriding BodyguardEntity hooks for accepted guns, ammo slot
 * lookup, melee damage and cooldown, engagement range and hit chance, and by adding its own target
 * goals and a saved stand-down flag. Among the goals added here, targeting is split by mode. In
 * follow mode only AssistOwnerAttackGoal can start, taking the owner's m_21214_() or a recent gun
 * hit recorded in WorldEventHandler. Outside follow mode the eighteen per-class goals seek the
 * nearest matching mob instead. The owner switches modes through m_6071_, and isStandingDown,
 * saved by m_7380_ and m_7378_, blocks the per-class goals.
 */
package com.lorvodex.entity;

import com.lorvodex.WorldEventHandler;
import com.lorvodex.menu.BodyguardLvl1Menu;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BodyguardLvl1Entity extends BodyguardEntity {

    /**
     * Set.of rejects duplicate entries when the set is built, and lookups are exact,
     * case-sensitive string matches.
     */
    private static final Set<String> ALLOWED_GUNS = Set.of(
            "glock_17", "glock_18", "mp_443", "m_1911", "trachelium");

    /**
     * While true, every mobTarget goal refuses to start or continue; it is saved and loaded with
     * the entity.
     */
    private boolean isStandingDown = false;

    public BodyguardLvl1Entity(EntityType<? extends BodyguardLvl1Entity> type, Level level) {
        super(type, level);
    }

    /**
     * The null test runs first, so a missing id returns false instead of throwing on m_135815_().
     */
    @Override protected boolean isAllowedGun(@Nullable ResourceLocation id) {
        return id != null && ALLOWED_GUNS.contains(id.m_135815_());
    }

    /**
     * Checks the main-hand stack with isGun, not isAllowedGun, so the answer is whatever isGun
     * decides for that stack.
     */
    public boolean isHoldingAllowedGun() {
        return isGun(this.m_6844_(EquipmentSlot.MAINHAND));
    }

    @Override protected String getGuardName()    { return "Bodyguard lvl1";    }
    @Override protected int    bodyguardTier()   { return 1;                   }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // When m_9236_().f_46443_ is true the click returns SUCCESS at once, so mode changes and
        // messages happen only on the other side.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Only the owner, and only with m_6144_() true, toggles modes; a null owner UUID or any
        // other player falls through to super.m_6071_.
        if (player.m_6144_() && getOwnerUUID() != null && getOwnerUUID().equals(player.m_20148_())) {
            // Switches to guarding only when already following with no m_5448_() target; in every
            // other case, including following while holding a target, the else branch asks
            // trySetFollowMode, which on success also clears the target.
            if (this.m_5448_() == null && isInFollowMode()) {
                setStaticMode();
                player.m_5661_(Component.m_237113_("Bodyguard: Guarding."), true);
            } else if (trySetFollowMode(player)) {
                this.m_6710_(null);
                player.m_5661_(Component.m_237113_("Bodyguard: Following you."), true);
            }
            // SUCCESS is returned even when trySetFollowMode refuses, so an owner click with
            // m_6144_() true never reaches super.m_6071_.
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // super.m_8099_() runs first so these goals are added on top of the base set; the assist
        // goal gets 0, lower than the 2 shared by every mob goal.
        this.f_21346_.m_25352_(0, new AssistOwnerAttackGoal());
        // Each call builds a separate goal for one mob class; adding a class here makes the guard
        // seek it outside follow mode.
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

    private <T extends LivingEntity> NearestAttackableTargetGoal<T> mobTarget(Class<T> cls) {
        // The true argument is the library constructor's must-see flag for target selection.
        return new NearestAttackableTargetGoal<T>(this, cls, true) {
            @Override public boolean m_8036_() {
                // Both overrides test isStandingDown and follow mode before the inherited check,
                // so either flag stops a goal from starting, ends it at its next continue check,
                // and skips the inherited test entirely.
                return !isStandingDown && !isInFollowMode() && super.m_8036_();
            }
            @Override public boolean m_8045_() {
                return !isStandingDown && !isInFollowMode() && super.m_8045_();
            }
        };
    }

    @Override protected MenuProvider createGuiProvider() {
        return new BodyguardLvl1Menu.Provider(this);
    }

    /**
     * Scans the three ammo slots in fixed order and returns the first index whose stack passes
     * isCorrectAmmo, or -1 if none does; with ammo only in SLOT_AMMO_2 and SLOT_AMMO_3 it returns
     * SLOT_AMMO_2.
     */
    @Override protected int findFilledAmmoSlot() {
        for (int s : new int[]{SLOT_AMMO, SLOT_AMMO_2, SLOT_AMMO_3})
            if (isCorrectAmmo(getInventory().m_8020_(s))) return s;
        return -1;
    }

    /**
     * Tests emptiness, not ammo type, so a slot holding the wrong item makes this false while
     * findFilledAmmoSlot still returns -1.
     */
    @Override protected boolean isAllAmmoSlotsEmpty() {
        return getInventory().m_8020_(SLOT_AMMO).m_41619_()
                && getInventory().m_8020_(SLOT_AMMO_2).m_41619_()
                && getInventory().m_8020_(SLOT_AMMO_3).m_41619_();
    }

    /** Basisschaden 1.0 plus additiver Angriffsbonus der Nahkampfwaffe. */
    @Override protected float getMeleeDamage(ItemStack stack) {
        // An empty stack and a gun both fall through to the flat 1.0; only a non-gun item adds its
        // bonus.
        if (!stack.m_41619_() && !isGun(stack)) {
            double bonus = stack.m_41638_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .filter(m -> m.m_22217_() == AttributeModifier.Operation.ADDITION)
                    .mapToDouble(AttributeModifier::m_22218_).sum();
            // Only ADDITION modifiers on Attributes.f_22281_ count: one +5.0 modifier gives 6.0,
            // and a negative sum can push the result below 1.0.
            return 1.0f + (float) bonus;
        }
        return 1.0f; // 0.5 Herzen
    }

    @Override protected int getMeleeCooldownTicks(ItemStack stack) {
        if (!stack.m_41619_() && !isGun(stack)) {
            // Speed starts at 4.0 and adds only the stack's ADDITION modifiers on
            // Attributes.f_22283_.
            double speed = 4.0;
            for (AttributeModifier m : stack.m_41638_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22283_))
                if (m.m_22217_() == AttributeModifier.Operation.ADDITION)
                    speed += m.m_22218_();
            // Ticks are 20 divided by speed, truncated: a -2.4 modifier gives speed 1.6 and 12
            // ticks, speed at or below 0 is clamped to 0.1 for 200 ticks, and a speed above 20
            // truncates to 0, which Math.max raises to 1.
            return Math.max(1, (int)(20.0 / Math.max(0.1, speed)));
        }
        // An empty hand or a gun gets a fixed 20 ticks.
        return 20;
    }

    /**
     * Also bounds AssistOwnerAttackGoal, which rejects any assist target farther than this.
     */
    @Override protected double getMaxEngagementRange() { return 20.0; }

    @Override protected float getHitChanceForDistance(double dist) {
        // The bands use <=, so a boundary belongs to the nearer band: 8.0 gives 0.90, 8.01 gives
        // 0.75, and anything past 16.0 gives 0.65.
        if (dist <= 8.0)  return 0.90f;
        if (dist <= 12.0) return 0.75f;
        if (dist <= 16.0) return 0.70f;
        return 0.65f;
    }

    /**
     * Tier 1 sets this interval and leaves the burst size and burst pause to the base class.
     */
    @Override protected long getMinShotIntervalMs() { return 600; }

    // ── Ziel-Klassen ──────────────────────────────────────────

    private class AssistOwnerAttackGoal extends TargetGoal {
        private LivingEntity assist;
        AssistOwnerAttackGoal() { super(BodyguardLvl1Entity.this, true); }
        @Override public boolean m_8036_() {
            // Runs only in follow mode, the opposite of the per-class goals, so the two kinds
            // never both start in the same mode.
            if (!isInFollowMode()) return false;
            Player owner = getOwner();
            if (owner == null) return false;
            // The owner must be within 10.0 by m_20270_, a tighter bound than the 20.0 allowed for
            // the target itself.
            if (BodyguardLvl1Entity.this.m_20270_(owner) > 10.0) return false;
            // The owner's m_21214_() is tried first; the recorded gun hit is consulted only when
            // that is null or fails m_6084_().
            assist = owner.m_21214_();
            if (assist == null || !assist.m_6084_()) {
                Long hitTime = WorldEventHandler.SBW_GUN_LAST_HIT_TIME.get(owner.m_20148_());
                // Both maps are keyed by the owner's m_20148_(); a hit recorded 1500 ms ago
                // qualifies, while one 2000 ms or more ago does not.
                if (hitTime != null && System.currentTimeMillis() - hitTime < 2000) {
                    LivingEntity gunTarget = WorldEventHandler.SBW_GUN_LAST_HIT.get(owner.m_20148_());
                    if (gunTarget != null && gunTarget.m_6084_()) assist = gunTarget;
                }
            }
            // Checked again because both sources may have failed, leaving assist null or failing
            // m_6084_().
            if (assist == null || !assist.m_6084_()) return false;
            if (BodyguardLvl1Entity.this.m_20270_(assist) > getMaxEngagementRange()) return false;
            if (!BodyguardLvl1Entity.this.m_142582_(assist)) return false;
            // Rejects the owner by m_20148_, even when the owner shows up as the recorded target.
            if (assist.m_20148_().equals(owner.m_20148_())) return false;
            // A BodyguardEntity with the same owner UUID is skipped; if this guard's owner UUID is
            // null the test is skipped and such a guard stays a valid target.
            if (assist instanceof BodyguardEntity sibling) {
                if (getOwnerUUID() != null && getOwnerUUID().equals(sibling.getOwnerUUID()))
                    return false;
            }
            return true;
        }
        /**
         * Uses the assist value left by the m_8036_ call that just returned true, and sets it as
         * the target before the inherited start runs.
         */
        @Override public void m_8056_() {
            BodyguardLvl1Entity.this.m_6710_(assist);
            super.m_8056_();
        }
    }

    // ── NBT ────────────────────────────────────────────────────

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written after the base data under the key IsStandingDown, which m_7378_ reads back, so
        // the two key strings must match.
        tag.m_128379_("IsStandingDown", isStandingDown);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Read after super.m_7378_ so the base fields load first; changing the key would stop
        // saved values from being read.
        isStandingDown = tag.m_128471_("IsStandingDown");
    }
}
