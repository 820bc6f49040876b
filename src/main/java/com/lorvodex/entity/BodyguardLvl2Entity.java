/*
 * Defines the tier-2 guard with the same structure as tier 1, differing in its two-gun whitelist,
 * a 26.0 engagement range, its hit-chance bands and burst firing through getRandomBurstSize and
 * getBurstPauseMs. The owner's mode toggle in m_6071_, the eighteen per-class goals gated by
 * isStandingDown and follow mode, the follow-mode assist goal fed by m_21214_() or the
 * WorldEventHandler gun-hit maps, and the saved IsStandingDown flag behave as in tier 1.
 * createAttributes adds one attribute value on top of the base builder.
 */
package com.lorvodex.entity;

import com.lorvodex.WorldEventHandler;
import com.lorvodex.menu.BodyguardLvl2Menu;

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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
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

/**
 * Bodyguard lvl2 — Gun: MP5 + Vector.
 *
 * Distanz → Trefferwahrscheinlichkeit:
 *   bis 12 Blöcke : 90 %  |  12–18 : 80 %  |  18–22 : 75 %  |  darüber : 65 %
 *
 * Salven: 3–6 Schüsse, dann 900 ms Pause.
 * Nahkampf: Basisschaden 1.0 (0.5 Herzen) plus Waffenbonus.
 *           Zielerfassung wie bei lvl1.
 */
public class BodyguardLvl2Entity extends BodyguardEntity {

    /**
     * Holds exactly two ids, matched as exact strings against the id's m_135815_().
     */
    private static final Set<String> ALLOWED_GUNS = Set.of("mp_5", "vector");
    /**
     * Only loaded and saved in this class; while true, every mobTarget goal refuses to start or
     * continue.
     */
    private boolean isStandingDown = false;

    public BodyguardLvl2Entity(EntityType<? extends BodyguardLvl2Entity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from BodyguardEntity.createAttributes() and passes Attributes.f_22276_ with 25.0
        // through m_22268_; every other value comes from the base builder.
        return BodyguardEntity.createAttributes().m_22268_(Attributes.f_22276_, 25.0);
    }

    /**
     * Returns false for a null id before m_135815_() is reached, so no exception is thrown.
     */
    @Override protected boolean isAllowedGun(@Nullable ResourceLocation id) {
        return id != null && ALLOWED_GUNS.contains(id.m_135815_());
    }

    /**
     * Delegates to isGun on the main-hand stack; the ALLOWED_GUNS whitelist is not consulted here.
     */
    public boolean isHoldingAllowedGun() {
        return isGun(this.m_6844_(EquipmentSlot.MAINHAND));
    }

    @Override protected String getGuardName()    { return "Bodyguard lvl2";    }
    @Override protected int    bodyguardTier()   { return 2;                   }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Returns SUCCESS immediately when m_9236_().f_46443_ is true, so the toggle and its
        // messages run only on the other side.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player.m_6144_() && getOwnerUUID() != null && getOwnerUUID().equals(player.m_20148_())) {
            // Guarding is chosen only from follow mode with no m_5448_() target; following with a
            // target, or any static state, goes to trySetFollowMode instead.
            if (this.m_5448_() == null && isInFollowMode()) {
                setStaticMode();
                player.m_5661_(Component.m_237113_("Bodyguard: Guarding."), true);
            } else if (trySetFollowMode(player)) {
                this.m_6710_(null);
                player.m_5661_(Component.m_237113_("Bodyguard: Following you."), true);
            }
            // The owner's click is consumed here whether or not the mode changed, so it never
            // reaches super.m_6071_.
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Added after super.m_8099_(); the 0 given to the assist goal is lower than the 2 given to
        // each of the 18 class goals.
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

    /** Standard-Zielerfassung — unterbrochen wenn stand still oder Follow-Modus aktiv. */
    private <T extends LivingEntity> NearestAttackableTargetGoal<T> mobTarget(Class<T> cls) {
        // Each call returns a new anonymous goal, so every mob class gets its own instance; true
        // is the constructor's must-see flag.
        return new NearestAttackableTargetGoal<T>(this, cls, true) {
            @Override public boolean m_8036_() {
                // Either flag makes both checks false without running the inherited test, so
                // switching to follow mode ends any running class goal at its next continue check.
                return !isStandingDown && !isInFollowMode() && super.m_8036_();
            }
            @Override public boolean m_8045_() {
                return !isStandingDown && !isInFollowMode() && super.m_8045_();
            }
        };
    }

    @Override protected MenuProvider createGuiProvider() {
        return new BodyguardLvl2Menu.Provider(this);
    }

    // ── Waffen-Hooks ──────────────────────────────────────────

    @Override protected int findFilledAmmoSlot() {
        // Slots are tried in the order SLOT_AMMO, SLOT_AMMO_2, SLOT_AMMO_3; the first passing
        // isCorrectAmmo wins, and -1 means none passed.
        for (int s : new int[]{SLOT_AMMO, SLOT_AMMO_2, SLOT_AMMO_3})
            if (isCorrectAmmo(getInventory().m_8020_(s))) return s;
        return -1;
    }

    /**
     * True only when all three slots are empty; wrong ammo makes this false even though
     * findFilledAmmoSlot returns -1.
     */
    @Override protected boolean isAllAmmoSlotsEmpty() {
        return getInventory().m_8020_(SLOT_AMMO).m_41619_()
                && getInventory().m_8020_(SLOT_AMMO_2).m_41619_()
                && getInventory().m_8020_(SLOT_AMMO_3).m_41619_();
    }

    /** Basisschaden 1.0 plus additiver Angriffsbonus der Nahkampfwaffe. */
    @Override protected float getMeleeDamage(ItemStack stack) {
        // Guns and empty stacks take the flat value; only a non-gun item adds its bonus.
        if (!stack.m_41619_() && !isGun(stack)) {
            double bonus = stack.m_41638_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .filter(m -> m.m_22217_() == AttributeModifier.Operation.ADDITION)
                    .mapToDouble(AttributeModifier::m_22218_).sum();
            // Sums only the ADDITION modifiers on Attributes.f_22281_: modifiers of +3.0 and +2.0
            // give 6.0, and other operations are ignored.
            return 1.0f + (float) bonus;
        }
        return 1.0f; // 0.5 Herzen
    }

    @Override protected int getMeleeCooldownTicks(ItemStack stack) {
        if (!stack.m_41619_() && !isGun(stack)) {
            // The base speed of 4.0 is raised or lowered by the item's ADDITION modifiers on
            // Attributes.f_22283_.
            double speed = 4.0;
            for (AttributeModifier m : stack.m_41638_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22283_))
                if (m.m_22217_() == AttributeModifier.Operation.ADDITION)
                    speed += m.m_22218_();
            // Example: a -3.0 modifier gives speed 1.0 and 20 ticks; a -2.0 modifier gives 2.0 and
            // 10 ticks; a speed of 0 or less is clamped to 0.1 for 200 ticks, and very high speeds
            // never go below 1 tick.
            return Math.max(1, (int)(20.0 / Math.max(0.1, speed)));
        }
        return 20;
    }

    /**
     * Also the limit used by AssistOwnerAttackGoal, so assist targets may be up to 26.0 away while
     * the owner must stay within 10.0.
     */
    @Override protected double getMaxEngagementRange() { return 26.0; }

    @Override protected float getHitChanceForDistance(double dist) {
        // Upper bounds are inclusive: 12.0 gives 0.90, 18.0 gives 0.80, 22.0 gives 0.75 and 22.5
        // gives 0.65.
        if (dist <= 12.0) return 0.90f;
        if (dist <= 18.0) return 0.80f;
        if (dist <= 22.0) return 0.75f;
        return 0.65f;
    }

    /**
     * Adds a random offset from f_19796_.m_188503_(4) to a floor of 3, and each call draws a new
     * size.
     */
    @Override protected int getRandomBurstSize() {
        return 3 + f_19796_.m_188503_(4); // 3–6
    }

    /**
     * Tier 2 overrides the burst size and this pause, while tier 1 overrides getMinShotIntervalMs
     * instead.
     */
    @Override protected long getBurstPauseMs() { return 900; }

    // ── Assist-Goal ───────────────────────────────────────────

    private class AssistOwnerAttackGoal extends TargetGoal {
        /**
         * Holds the candidate from the last m_8036_ call, and m_8056_ reads it.
         */
        private LivingEntity assist;
        AssistOwnerAttackGoal() { super(BodyguardLvl2Entity.this, true); }
        @Override public boolean m_8036_() {
            // Only in follow mode, which is exactly when every class goal is blocked.
            if (!isInFollowMode()) return false;
            Player owner = getOwner();
            if (owner == null) return false;
            // Nur Owner in normaler Protect-Reichweite
            if (BodyguardLvl2Entity.this.m_20270_(owner) > 10.0) return false;
            // Ziel-Quelle: zuletzt vom Owner angegriffenes Ziel ODER SBW-Schuss innerhalb 2 s
            assist = owner.m_21214_();
            // The fallback runs only when the owner's m_21214_() is null or fails m_6084_(); a
            // live direct target always takes precedence.
            if (assist == null || !assist.m_6084_()) {
                Long hitTime = WorldEventHandler.SBW_GUN_LAST_HIT_TIME.get(owner.m_20148_());
                // Entries are keyed by the owner's m_20148_(); the stored time must be less than
                // 2000 ms old, so a hit 1999 ms ago counts and one 2000 ms ago does not.
                if (hitTime != null && System.currentTimeMillis() - hitTime < 2000) {
                    LivingEntity gunTarget = WorldEventHandler.SBW_GUN_LAST_HIT.get(owner.m_20148_());
                    if (gunTarget != null && gunTarget.m_6084_()) assist = gunTarget;
                }
            }
            // Both sources can fail, so assist may still be null or fail m_6084_() at this point.
            if (assist == null || !assist.m_6084_()) return false;
            // The distance check runs before the m_142582_ check, so targets out of range are
            // dropped without the second test.
            if (BodyguardLvl2Entity.this.m_20270_(assist) > getMaxEngagementRange()) return false;
            if (!BodyguardLvl2Entity.this.m_142582_(assist)) return false;
            // Owner niemals angreifen
            if (assist.m_20148_().equals(owner.m_20148_())) return false;
            // Bodyguards desselben Owners nicht angreifen
            if (assist instanceof BodyguardEntity sibling) {
                // With a null owner UUID on this guard the test cannot match, so another guard
                // would stay a valid target.
                if (getOwnerUUID() != null && getOwnerUUID().equals(sibling.getOwnerUUID()))
                    return false;
            }
            return true;
        }
        @Override public void m_8056_() {
            // The target is set from the assist value checked by the preceding m_8036_ call,
            // before the inherited start runs.
            BodyguardLvl2Entity.this.m_6710_(assist);
            super.m_8056_();
        }
    }

    // ── NBT ───────────────────────────────────────────────────

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Added after super.m_7380_ under IsStandingDown, the same key that m_7378_ reads.
        tag.m_128379_("IsStandingDown", isStandingDown);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loaded after the base data so inherited fields are restored first; this key must match
        // the one written in m_7380_.
        isStandingDown = tag.m_128471_("IsStandingDown");
    }
}
