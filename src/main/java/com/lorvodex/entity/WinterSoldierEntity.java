/*
 * Runs a gun-carrying mob that picks a random gun and armor when it spawns, fires bursts at its
 * target, reloads on a tick countdown and keeps a grudge against whoever hurt it. Spawn setup in
 * m_6518_ makes natural and chunk-generation spawns into leaders, and each leader spawns two
 * followers that get a FollowLeaderGoal; follower links survive saving through the NBT methods.
 * The per-tick method retries gun and armor assignment until each succeeds, counts down reloads,
 * drops far targets, restores the grudge target and mirrors "has target" into a synced aiming
 * flag. Damage from this mob or WinterCommanderEntity is refused, and real hits alert nearby
 * allies. A static spawn rule blocks spawns on peaceful and near any existing soldier.
 */
package com.lorvodex.entity;

import com.lorvodex.MilitaryBaseConfig;
import com.lorvodex.SbwGuns;
import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.RangedAttackMob;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class WinterSoldierEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Synced boolean that clients can read through isAiming; it is registered with a default of
     * false in m_8097_ and written only by the server tick, where it is true exactly while a
     * target is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING =
            SynchedEntityData.m_135353_(WinterSoldierEntity.class, EntityDataSerializers.f_135035_);

    public boolean isAiming() {
        return this.f_19804_.m_135370_(DATA_IS_AIMING);
    }

    // Gun
    private String currentGunId = null;
    /**
     * Stays null until giveRandomGun succeeds, and m_6504_ returns at once while it is null, so a
     * soldier without a gun never fires.
     */
    private SbwGuns.GunStats currentStats = null;
    /**
     * A copy of this stack is what the custom loot drop gives; the vanilla drop chance for the
     * main hand is set to zero.
     */
    private ItemStack currentGunStack = ItemStack.f_41583_;
    /**
     * Both ammo values are replaced by the gun's magazine size, clamped to at least 1, when a gun
     * is assigned.
     */
    private int maxAmmo = 30;
    private int currentAmmo = 30;
    /**
     * Minimum wall-clock gap between shots, compared against System.currentTimeMillis, so fire
     * rate does not depend on tick rate.
     */
    private long shotIntervalMs = 100;
    private long lastShotMs = 0;
    /**
     * Shots left in the current burst; when it reaches zero, burstPauseUntilMs is set 900 ms ahead
     * and no new burst starts before then.
     */
    private int burstShotsRemaining = 0;
    private long burstPauseUntilMs = 0;
    /**
     * Only used for direct damage when no bullet entity could be spawned.
     */
    private float bulletDamage = 6.0f;

    // Reload
    private boolean isReloading = false;
    /**
     * Decremented once per server tick while isReloading; reaching zero refills currentAmmo to
     * maxAmmo.
     */
    private int reloadCountdown = 0;
    /**
     * Taken from the gun's empty-reload value but never below 20 ticks.
     */
    private int reloadDurationTicks = 60;

    /**
     * These flags stop the tick from retrying assignment once it has worked; neither is saved to
     * NBT.
     */
    private boolean gunAssigned = false;
    private boolean armorAssigned = false;

    // Grudge/alert system
    private LivingEntity grudgeTarget = null;

    // Follower AI fields
    private boolean isGroupLeader = false;
    /**
     * Non-null marks this soldier as a follower, and assignLeader refuses to replace it.
     */
    private UUID leaderUUID = null;
    private boolean isFollowerRight = false;
    private int followerSlot = -1; // below 0: follow by side only

    /**
     * Sets only the fields and adds no goal; the side-based FollowLeaderGoal is added later by
     * m_6518_, so this must run before spawn setup for the follower to move with its leader.
     */
    public void initAsFollower(UUID leader, boolean right) {
        this.leaderUUID = leader;
        this.isFollowerRight = right;
    }

    public UUID getLeaderUUID() { return leaderUUID; }
    public int getFollowerSlot() { return followerSlot; }

    /**
     * Returns false and changes nothing when a leader is already set; otherwise it stores the slot
     * and adds a slot-based FollowLeaderGoal at priority 3 right away.
     */
    public boolean assignLeader(UUID newLeader, int slot) {
        if (this.leaderUUID != null) return false;
        this.leaderUUID = newLeader;
        this.followerSlot = slot;
        this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, newLeader, slot));
        return true;
    }

    public WinterSoldierEntity(EntityType<? extends WinterSoldierEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_AIMING, false);
    }

    @Override public boolean m_6573_(Player player) { return false; }

    /**
     * Starts from the Monster base attribute set and overrides four values, including max health
     * of 30.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)       // Max health
                .m_22268_(Attributes.f_22279_, 0.192)
                .m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 6.0);
    }

    /**
     * Goals with lower numbers take precedence; in the target selector, retaliation (priority 1)
     * comes before every "nearest" target goal at priority 2.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // An attack interval of 1 and a radius of 20 let the goal call m_6504_ about once per tick
        // within 20 blocks; actual fire rate comes from shotIntervalMs, bursts and reloads there.
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 1, 20.0f));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // The config is read once when goals are registered, so changing it affects only soldiers
        // created afterwards.
        if (MilitaryBaseConfig.ATTACK_PLAYERS_UNPROVOKED.get()) {
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
        }
        // Hostile mobs are always targeted
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Zombie.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, ZombifiedPiglin.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Spider.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Slime.class, false)); // Covers MagmaCube via inheritance
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Skeleton.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, WitherSkeleton.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Stray.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Ravager.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Pillager.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Ghast.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Creeper.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Witch.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Vindicator.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Vex.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Zoglin.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Phantom.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, PiglinBrute.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Piglin.class, false));
    }

    // =========================================================================
    // Spawn setup: gun, armor and followers
    // =========================================================================

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType spawnType, @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        // Base setup runs first, so gun and armor are applied on top of whatever it sets.
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // NATURAL + CHUNK_GENERATION spawns without a leader become group leaders
        boolean isGroupSpawn = spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION;
        // Followers already carry a leaderUUID and are spawned as TRIGGERED, so they can never
        // become leaders and spawn followers of their own.
        if (isGroupSpawn && this.leaderUUID == null) { this.isGroupLeader = true; }

        if (spawnType == MobSpawnType.SPAWN_EGG) m_21530_();

        // Each attempt can fail without setting gunAssigned (null stats, empty stack, exception);
        // after five failures the tick keeps retrying.
        for (int i = 0; i < 5 && !gunAssigned; i++) giveRandomGun();
        equipArmor();

        // Followers are spawned only when the accessor is a real ServerLevel.
        if (this.isGroupLeader && level instanceof ServerLevel serverLevel) {
            spawnFollowers(serverLevel);
        }
        // Covers followers from spawnFollowers and initAsFollower, which set leaderUUID before
        // this call; they follow by side, since followerSlot is still -1.
        if (this.leaderUUID != null) {
            this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
        }
        return result;
    }

    // Grudge System
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose cause is this mob type or a WinterCommanderEntity is refused outright, so
        // squads cannot hurt each other.
        Entity cause = source.m_7639_();
        if (cause instanceof WinterSoldierEntity || cause instanceof WinterCommanderEntity) return false;

        // A projectile can have a cause that differs from its direct entity, so its owner is
        // checked separately to catch friendly shots the cause check misses.
        Entity direct = source.m_7640_();
        if (direct != cause && direct instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof WinterSoldierEntity || owner instanceof WinterCommanderEntity) return false;
        }

        boolean result = super.m_6469_(source, amount);
        // Only successful hits on the server start a grudge; an existing target is kept, but the
        // attacker is still stored as grudgeTarget and returns as the target once the current one
        // is lost.
        if (result && !this.m_9236_().f_46443_) {
            Entity attacker = source.m_7639_();
            // The check against this mob itself stops self-inflicted damage from making the mob
            // its own target.
            if (attacker instanceof LivingEntity le && le != this) {
                if (this.m_5448_() == null) this.m_6710_(le);
                this.grudgeTarget = le;
                alertNearby(le);
            }
        }
        return result;
    }

    @Override
    protected void m_7472_(DamageSource src, int looting, boolean allowed) {
        // After the base drops, one roll decides an extra drop: below 0.05 gives the gun copy plus
        // ammo, 0.05 up to 0.20 gives one armor piece plus ammo, and anything higher gives
        // nothing; for example, 0.12 takes the armor branch.
        super.m_7472_(src, looting, allowed);
        float roll = this.f_19796_.m_188501_();
        if (roll >= 0.20f) return;

        // Ammo count is 10 plus m_188503_(16), and the stack is built before the branch so both
        // branches share it.
        ItemStack ammo = buildAmmoStack(10 + this.f_19796_.m_188503_(16));
        if (roll < 0.05f) {
            if (!this.currentGunStack.m_41619_()) m_19983_(this.currentGunStack.m_41777_());
            if (!ammo.m_41619_()) m_19983_(ammo);
        } else {
            ItemStack armor = randomArmorDrop();
            if (!armor.m_41619_()) m_19983_(armor);
            if (!ammo.m_41619_()) m_19983_(ammo);
        }
    }

    /**
     * Falls back to the "rifle_ammo" id when no gun was ever assigned; the result may be empty,
     * which callers check before dropping.
     */
    private ItemStack buildAmmoStack(int count) {
        String ammoId = currentStats != null ? currentStats.ammoId : "rifle_ammo";
        return SbwGuns.createAmmoStack(ammoId, count);
    }

    /**
     * Picks one of the four armor slots; an empty slot yields an empty stack, so nothing drops.
     */
    private ItemStack randomArmorDrop() {
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        EquipmentSlot slot = slots[this.f_19796_.m_188503_(slots.length)];
        ItemStack equipped = this.m_6844_(slot);
        if (equipped.m_41619_()) return ItemStack.f_41583_;
        // The copy is changed so the worn piece stays untouched; the totalUses > 1 guard keeps the
        // bound totalUses - 1 above zero, and currentDamage is always at least 1.
        ItemStack dropped = equipped.m_41777_();
        if (dropped.m_41763_() && dropped.m_41776_() > 1) {
            int totalUses = dropped.m_41776_();
            int currentDamage = 1 + this.f_19796_.m_188503_(totalUses - 1);
            dropped.m_41721_(currentDamage);
        }
        return dropped;
    }

    /**
     * Searches 16 blocks around this mob's box and only gives a target to allies that have none,
     * so their current fights are not interrupted; their grudgeTarget is left unchanged.
     */
    private void alertNearby(LivingEntity attacker) {
        AABB box = this.m_20191_().m_82400_(16.0);
        for (WinterSoldierEntity wse : this.m_9236_().m_45976_(WinterSoldierEntity.class, box))
            if (wse != this && wse.m_5448_() == null) wse.m_6710_(attacker);
        for (WinterCommanderEntity wce : this.m_9236_().m_45976_(WinterCommanderEntity.class, box))
            if (wce.m_5448_() == null) wce.m_6710_(attacker);
    }

    @Override
    public void m_6043_() {
        // Skips removal entirely when m_21532_ is true, as set for spawn-egg spawns in m_6518_;
        // otherwise the mob is removed when no player is found or the found one is more than 100
        // blocks away.
        if (this.m_21532_()) return;
        Player player = this.m_9236_().m_45930_(this, -1.0);
        if (player == null || player.m_20270_(this) > 100.0) this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Reload completion is tracked in ticks even though shot timing uses milliseconds.
        if (!this.m_9236_().f_46443_ && this.isReloading) {
            if (--this.reloadCountdown <= 0) { this.currentAmmo = this.maxAmmo; this.isReloading = false; }
        }
        // Every 200 ticks while m_6084_ holds, the server calls m_5634_ with 1.0.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 200 == 0 && this.m_6084_()) this.m_5634_(1.0f);
        if (!this.m_9236_().f_46443_) {
            // Gun retries run every tick for the first 100 ticks, then every 10 ticks; a success
            // sends an equipment packet so clients see gear that arrived late.
            if (!gunAssigned && (this.f_19797_ <= 100 || this.f_19797_ % 10 == 0)) { giveRandomGun(); if (gunAssigned) forceEquipmentSync(); }
            // Armor retries every tick until a chestplate item is found, since armorAssigned
            // depends only on the chest piece.
            if (!armorAssigned) { equipArmor(); if (armorAssigned) forceEquipmentSync(); }
        }
        if (this.m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        // Targets beyond 30 blocks are dropped; the grudge target returns only if it is alive and
        // within 30 blocks, and otherwise it is cleared for good.
        if (target != null && this.m_20270_(target) > 30.0) this.m_6710_(null);
        if (this.m_5448_() == null && this.grudgeTarget != null) {
            if (this.grudgeTarget.m_6084_() && this.m_20270_(this.grudgeTarget) <= 30.0) this.m_6710_(this.grudgeTarget);
            else this.grudgeTarget = null;
        }

        // -- Aiming State Sync --
        boolean isAiming = this.m_5448_() != null;
        // Written only on change, so the synced value is not set again every tick.
        if (this.f_19804_.m_135370_(DATA_IS_AIMING) != isAiming) {
            this.f_19804_.m_135381_(DATA_IS_AIMING, isAiming);
        }

    }

    /**
     * Stats and stack are both checked before any field changes, so a failed attempt leaves the
     * old gun state intact; exceptions are swallowed and leave gunAssigned false for a later
     * retry.
     */
    private void giveRandomGun() {
        try {
            String id = SbwGuns.randomGunId(this.f_19796_, SbwGuns.SOLDIER_POOL);
            SbwGuns.GunStats st = SbwGuns.stats(id);
            if (st == null) return;
            ItemStack stack = SbwGuns.createGunStack(id);
            if (stack.m_41619_()) return;
            this.currentGunId = id; this.currentStats = st;
            // Clamping means a gun reporting a magazine of 0 still gets maxAmmo 1, and damage
            // below 1 becomes 1.
            this.maxAmmo = Math.max(1, st.magazine); this.currentAmmo = this.maxAmmo;
            this.shotIntervalMs = st.shotIntervalMs;
            this.bulletDamage = Math.max(1.0f, st.damage);
            this.reloadDurationTicks = Math.max(20, st.emptyReload);
            this.currentGunStack = stack;
            this.m_8061_(EquipmentSlot.MAINHAND, stack);
            // A main-hand drop chance of zero means the gun leaves only through the custom loot
            // roll.
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
            this.gunAssigned = true;
        } catch (Exception ignored) {}
    }

    /**
     * Checks run in order: a gun must exist, the shot interval must have passed, no reload may be
     * running, the magazine must not be empty (if it is, a reload starts) and the level must be a
     * server.
     */
    public void m_6504_(LivingEntity target, float distanceFactor) {
        if (this.currentStats == null) return;
        long now = System.currentTimeMillis();
        if (now - this.lastShotMs < this.shotIntervalMs) return;
        if (this.isReloading) return;
        if (this.currentAmmo <= 0) { startReload(); return; }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        // A new burst of 4 plus m_188503_(4) shots starts only after the previous burst's 900 ms
        // pause; with a 100 ms interval, the shots come 100 ms apart with a 900 ms gap between
        // bursts.
        if (this.burstShotsRemaining <= 0) {
            if (now < this.burstPauseUntilMs) return;
            this.burstShotsRemaining = 4 + this.f_19796_.m_188503_(4);
        }
        this.lastShotMs = now;
        this.currentAmmo--;

        // The muzzle point sits 0.28 to the side along (-cos, -sin), 0.35 forward along (-sin,
        // cos) and 1.2 up; at yaw 0 the offset is (-0.28, 1.2, 0.35).
        float bodyYaw = (float) Math.toRadians(this.m_146908_());
        double sideX = -Math.cos(bodyYaw) * 0.28;
        double sideZ = -Math.sin(bodyYaw) * 0.28;
        double fwdX = -Math.sin(bodyYaw) * 0.35;
        double fwdZ = Math.cos(bodyYaw) * 0.35;
        Vec3 spawnPos = new Vec3(this.m_20185_() + sideX + fwdX, this.m_20186_() + 1.2, this.m_20189_() + sideZ + fwdZ);

        // Aims at 60% of the target's height rather than its feet.
        double targetY = target.m_20186_() + target.m_20206_() * 0.6;
        Vec3 toTarget = new Vec3(target.m_20185_(), targetY, target.m_20189_()).m_82546_(spawnPos);
        double dist = toTarget.m_82553_();
        // A miss widens spread from 0.02 to 0.15; for example, at 16 blocks the miss chance is
        // 0.20.
        float missChance = missChanceForDist(dist);
        boolean miss = this.f_19796_.m_188501_() < missChance;
        float spread = miss ? 0.15f : 0.02f;
        Vec3 fireDir = applySpread(toTarget.m_82541_(), spread);

        SbwGuns.playFire(serverLevel, this, this.currentStats);
        boolean spawned = SbwGuns.spawnBullet(this, serverLevel, spawnPos, fireDir, this.currentStats);
        // Direct damage applies only when no bullet entity spawned and the shot was not a miss, so
        // a hit is never counted twice.
        if (!spawned && !miss) target.m_6469_(this.m_269291_().m_269333_(this), this.bulletDamage);
        // Starting the reload as soon as the last round is fired means the next call does not
        // spend a turn on the empty check.
        if (this.currentAmmo <= 0) startReload();
        this.burstShotsRemaining--;
        // The pause begins only after the last shot of the burst.
        if (this.burstShotsRemaining <= 0) this.burstPauseUntilMs = now + 900;
    }

    /**
     * Calling it during a reload does nothing, so the countdown is never reset; the sound plays
     * only on a server level, but the countdown starts either way.
     */
    private void startReload() {
        if (this.isReloading) return;
        this.isReloading = true;
        this.reloadCountdown = this.reloadDurationTicks;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (this.currentStats != null) SbwGuns.playReload(serverLevel, this, this.currentStats);
    }

    /**
     * Bands are inclusive at the top: 14 or less gives 0.10, up to 18 gives 0.20, up to 22 gives
     * 0.25 and anything further gives 0.35.
     */
    private static float missChanceForDist(double dist) {
        if (dist <= 14.0) return 0.10f;
        if (dist <= 18.0) return 0.20f;
        if (dist <= 22.0) return 0.25f;
        return 0.35f;
    }

    /**
     * Adds an offset on each axis of up to plus or minus spread, then normalises again, so bullet
     * speed is left to spawnBullet.
     */
    private Vec3 applySpread(Vec3 dir, float spread) {
        if (spread <= 0.0f) return dir;
        float dx = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        float dy = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        float dz = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        return dir.m_82520_(dx, dy, dz).m_82541_();
    }

    /**
     * Collects only non-empty slots and sends nothing if all are empty; the packet goes to the
     * chunk source's m_8445_ for this entity.
     */
    private void forceEquipmentSync() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            if (!stack.m_41619_()) slots.add(Pair.of(slot, stack));
        }
        if (!slots.isEmpty()) serverLevel.m_7726_().m_8445_(this, new ClientboundSetEquipmentPacket(this.m_19879_(), slots));
    }

    /**
     * Each lookup may return null when the item cannot be resolved, and that piece is simply
     * skipped.
     */
    private void equipArmor() {
        Item helmet = getArsenalItem("SWAT_ARMOR_HELMET");
        Item chest = getArsenalItem("WINTER_MILITARY_ARMOR_CHESTPLATE");
        Item legs = getArsenalItem("WINTER_MILITARY_ARMOR_LEGGINGS");
        Item boots = getArsenalItem("WINTER_MILITARY_ARMOR_BOOTS");

        if (helmet != null) {
            this.m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
        }
        if (chest != null) {
            this.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
        }
        if (legs != null) {
            this.m_8061_(EquipmentSlot.LEGS, new ItemStack(legs));
        }
        if (boots != null) {
            this.m_8061_(EquipmentSlot.FEET, new ItemStack(boots));
        }

        // Equipment never drops through the vanilla chance
        this.m_21409_(EquipmentSlot.HEAD, 0.0f);
        this.m_21409_(EquipmentSlot.CHEST, 0.0f);
        this.m_21409_(EquipmentSlot.LEGS, 0.0f);
        this.m_21409_(EquipmentSlot.FEET, 0.0f);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);

        // Only the chestplate decides success, so a missing helmet, leggings or boots never causes
        // a retry.
        if (chest != null) this.armorAssigned = true;
    }

    /**
     * Loads the item class by name, reads the static field and calls its no-argument get(); any
     * failure, including a value that is not an Item, returns null.
     */
    private static Item getArsenalItem(String fieldName) {
        try {
            Class<?> clazz = Class.forName("net.marblednull.marbledsarsenal.init.ModItems");
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For RegistryObjects, use .get() method via reflection, or cast directly if compiled against RegistryObject
            Object registryObject = field.get(null);
            return (Item) registryObject.getClass().getMethod("get").invoke(registryObject);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Leaves the slot untouched when the registry lookup gives null.
     */
    private void setArmorSlot(EquipmentSlot slot, ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item != null) this.m_8061_(slot, new ItemStack(item));
    }

    // =========================================================================
    // Follower NBT persistence
    // =========================================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        // Follower fields are written only when a leader is set, so leaders and lone soldiers
        // store nothing extra.
        super.m_7380_(tag);
        if (this.leaderUUID != null) {
            tag.m_128362_("LeaderUUID", this.leaderUUID);
            tag.m_128379_("IsFollowerRight", this.isFollowerRight);
            tag.m_128405_("FollowerSlot", this.followerSlot);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restores the follow goal on load, since goals are not saved: a negative slot uses the
        // side-based constructor and any other slot uses the slot-based one.
        if (tag.m_128403_("LeaderUUID")) {
            this.leaderUUID = tag.m_128342_("LeaderUUID");
            this.isFollowerRight = tag.m_128471_("IsFollowerRight");
            this.followerSlot = tag.m_128451_("FollowerSlot");
            if (this.followerSlot < 0) {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
            } else {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.followerSlot));
            }
        }
    }

    /**
     * Creates two followers from this mob's own entity type and skips any creation that returns
     * null.
     */
    private void spawnFollowers(ServerLevel serverLevel) {
        for (int i = 0; i < 2; i++) {
            boolean right = (i == 0);
            WinterSoldierEntity follower = (WinterSoldierEntity) this.m_6095_().m_20615_(serverLevel);
            if (follower == null) continue;
            // The leader link is set before m_6518_ runs on the follower, so that call adds its
            // FollowLeaderGoal; TRIGGERED keeps it from becoming a leader.
            follower.leaderUUID = this.m_20148_();
            follower.isFollowerRight = right;
            double yawRad = Math.toRadians(this.m_146908_());
            double side = right ? -1.0 : 1.0;
            // Followers stand 2.5 blocks on either side along the leader's yaw: i=0 is right (-1)
            // and i=1 is left (+1), as (cos, sin) points to the leader's left.
            follower.m_7678_(this.m_20185_() + side * Math.cos(yawRad) * 2.5, this.m_20186_(), this.m_20189_() + side * Math.sin(yawRad) * 2.5, this.m_146908_(), 0);
            follower.m_6518_(serverLevel, serverLevel.m_6436_(follower.m_20183_()), MobSpawnType.TRIGGERED, null, null);
            // The follower is added to the level only after setup, so it appears already armed.
            serverLevel.m_7967_(follower);
        }
    }

    // =========================================================================
    // Spawn rules — no other Winter Soldier nearby
    // =========================================================================

    public static boolean checkSpawnRules(EntityType<? extends WinterSoldierEntity> type,
                                          LevelAccessor level, MobSpawnType reason,
                                          BlockPos pos, RandomSource random) {
        // Spawning is always refused on peaceful difficulty.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        // Check for nearby duplicate
        AABB box = new AABB(pos.m_123341_()-128, pos.m_123342_()-64, pos.m_123343_()-128, pos.m_123341_()+128, pos.m_123342_()+64, pos.m_123343_()+128);
        // The box reaches 128 blocks out horizontally and 64 vertically, and any soldier in it
        // blocks the spawn, followers included; commanders are not counted, and followers spawned
        // by a leader do not pass through this check.
        if (!level.m_45976_(WinterSoldierEntity.class, box).isEmpty()) return false;
        return true;
    }
}
