/*
 * Defines a gun-armed mob that fires through the SbwGuns helper, wears armor looked up by
 * reflection, and can lead or follow a squad. Spawn setup in m_6518_ picks a gun, equips armor
 * and, for natural spawns with no leader, places two SoldierEntity followers beside it. The update
 * override m_8119_ keeps retrying gun and armor, counts down reloads and manages targets. The
 * ranged attack m_6504_ enforces a millisecond fire interval, bursts, magazine ammo and
 * distance-based misses, sharing reload state with startReload and m_8119_. Damage handling
 * ignores hits from soldiers and commanders and alerts allies, and leader data persists through
 * the tag read and write overrides.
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

public class DesertCommanderEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Synced boolean that m_8119_ sets true whenever m_5448_ is non-null; it gets its default of
     * false in m_8097_, which must run before isAiming reads it.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING =
            SynchedEntityData.m_135353_(DesertCommanderEntity.class, EntityDataSerializers.f_135035_);

    public boolean isAiming() {
        return this.f_19804_.m_135370_(DATA_IS_AIMING);
    }

    /**
     * Answers false for every player, whatever the argument.
     */
    public boolean m_6573_(Player player) {
        return false;
    }

    /**
     * Gun state filled in together by giveRandomGun; currentStats stays null until a gun is fully
     * set up, and m_6504_ refuses to fire while it is null.
     */
    private String currentGunId = null;
    private SbwGuns.GunStats currentStats = null;
    private ItemStack currentGunStack = ItemStack.f_41583_;

    // Ammo tracking
    private int maxAmmo = 30;
    /**
     * Reset to maxAmmo when a gun is assigned and again when a reload countdown reaches zero;
     * m_6504_ spends one per shot.
     */
    private int currentAmmo = 30;

    // Rate of fire
    private long shotIntervalMs = 100L;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, so the fire interval does not depend
     * on how often m_6504_ is called.
     */
    private long lastShotMs = 0L;

    // Burst control
    private int burstShotsRemaining = 0;
    /**
     * A burst starts only once this time has passed; it is set 900 ms after the last shot of each
     * burst.
     */
    private long burstPauseUntilMs = 0L;

    // Damage
    private float bulletDamage = 6.0f;

    // Reload handling
    private boolean isReloading = false;
    /**
     * Counts down once per m_8119_ call on the non-client side and refills the magazine at zero;
     * reloadDurationTicks supplies its start value and is held at 20 or more.
     */
    private int reloadCountdown = 0;
    private int reloadDurationTicks = 60;

    /**
     * Both flags stay false until setup succeeds, and m_8119_ keeps retrying while they are false.
     */
    private boolean gunAssigned = false;
    private boolean armorAssigned = false;
    /**
     * Last living attacker; m_8119_ reapplies it as target while it is alive and within 30 blocks,
     * and clears it otherwise.
     */
    private LivingEntity grudgeTarget = null;

    // Group system
    private boolean isGroupLeader = false;
    private java.util.UUID leaderUUID = null;
    private boolean isFollowerRight = false;
    /**
     * -1 means no numbered slot; the tag read override then builds FollowLeaderGoal with the side
     * flag instead of a slot.
     */
    private int followerSlot = -1;

    /**
     * Only stores the leader and side; the follow goal is added later by m_6518_, so this must be
     * called before that spawn setup to take effect.
     */
    public void initAsFollower(java.util.UUID leader, boolean right) {
        this.leaderUUID = leader;
        this.isFollowerRight = right;
    }

    /** Returns the UUID of the entity this commander follows, not its own uuid. */
    public java.util.UUID getLeaderUUID() {
        return leaderUUID;
    }

    /**
     * Makes this commander follow the given leader at the given formation slot.
     * Does nothing if it already follows someone.
     * Returns true if assignment succeeded.
     */
    public boolean assignLeader(java.util.UUID leaderId, int slot) {
        // Refuses a second leader so one commander never gets two follow goals at priority 3.
        if (this.leaderUUID != null) return false;
        this.leaderUUID = leaderId;
        this.followerSlot = slot;
        this.f_21345_.m_25352_(3, new com.lorvodex.entity.FollowLeaderGoal(this, leaderId, slot));
        return true;
    }

    public DesertCommanderEntity(EntityType<? extends DesertCommanderEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_AIMING, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the Monster attribute set and overrides four attributes with the values
        // below.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 35.0D)
                .m_22268_(Attributes.f_22279_, 0.192D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22284_, 6.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // Ranged attack goal at priority 2; the fire rate it requests is further limited inside
        // m_6504_ by shotIntervalMs, bursts and reloads.
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 1, 20.0f));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Players become targets on sight only when the config option is on; otherwise they are
        // targeted only after hurting the commander, through HurtByTargetGoal.
        if (MilitaryBaseConfig.ATTACK_PLAYERS_UNPROVOKED.get()) {
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
        }
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Zombie.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, ZombifiedPiglin.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Spider.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Slime.class, false));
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

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // Super runs first so base spawn setup is done before gun, armor and followers are added.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, tag);
        boolean natural = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
        // Only natural or chunk-generation spawns with no leader set become leaders, which keeps
        // followers from spawning their own squads.
        if (natural && this.leaderUUID == null) {
            this.isGroupLeader = true;
        }
        if (reason == MobSpawnType.SPAWN_EGG) {
            this.m_21530_();
        }
        // Up to five tries because giveRandomGun can fail on a null stats entry, an empty stack or
        // an exception; m_8119_ keeps retrying if all five fail.
        for (int i = 0; i < 5 && !this.gunAssigned; i++) {
            giveRandomGun();
        }
        equipArmor();
        // Followers are created only when a ServerLevel is available, since spawnFollowers needs
        // one to create and add entities.
        if (this.isGroupLeader && level instanceof ServerLevel server) {
            spawnFollowers(server);
        }
        if (this.leaderUUID != null) {
            // Uses the side-flag constructor, matching leaders set through initAsFollower rather
            // than assignLeader.
            this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
        }
        return data;
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float damageAmount) {
        // Damage caused by a soldier or another commander is dropped before super runs, so squad
        // members never hurt each other with direct or projectile fire.
        Entity indirect = damageSource.m_7639_();
        if (indirect instanceof SoldierEntity || indirect instanceof DesertCommanderEntity) return false;
        Entity direct = damageSource.m_7640_();
        // Checks the projectile's owner as well, covering projectiles whose m_7639_ did not point
        // back to the shooter.
        if (direct != indirect && direct instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            if (owner instanceof SoldierEntity || owner instanceof DesertCommanderEntity) return false;
        }
        boolean result = super.m_6469_(damageSource, damageAmount);
        // Retaliation runs only when super accepted the damage and the level's f_46443_ flag is
        // false.
        if (result && !this.m_9236_().f_46443_) {
            Entity source = damageSource.m_7639_();
            if (source instanceof LivingEntity attacker && attacker != this) {
                // An existing target is kept, but the attacker is always saved as grudgeTarget so
                // m_8119_ can switch to it once the current target is dropped.
                if (this.m_5448_() == null) {
                    this.m_6710_(attacker);
                }
                this.grudgeTarget = attacker;
                alertNearby(attacker);
            }
        }
        return result;
    }

    @Override
    protected void m_7472_(DamageSource damageSource, int lootingLevel, boolean killedByPlayer) {
        super.m_7472_(damageSource, lootingLevel, killedByPlayer);
        // One roll picks the drop: at or above 0.20 nothing, below 0.05 a copy of the gun plus
        // ammo, otherwise a random armor piece plus ammo. For example, 0.03 gives gun and ammo,
        // 0.12 gives armor and ammo.
        float roll = this.f_19796_.m_188501_();
        if (roll >= 0.20f) return;
        // Ammo count is 10 plus m_188503_(16).
        int ammoCount = 10 + this.f_19796_.m_188503_(16);
        ItemStack ammo = buildAmmoStack(ammoCount);
        if (roll < 0.05f) {
            // Drops a copy, so the stack held in currentGunStack and the main hand is not handed
            // out itself.
            if (!this.currentGunStack.m_41619_()) this.m_19983_(this.currentGunStack.m_41777_());
            if (!ammo.m_41619_()) this.m_19983_(ammo);
        } else {
            ItemStack armor = randomArmorDrop();
            if (!armor.m_41619_()) this.m_19983_(armor);
            if (!ammo.m_41619_()) this.m_19983_(ammo);
        }
    }

    private ItemStack buildAmmoStack(int count) {
        // Falls back to the rifle_ammo id when no gun was ever assigned.
        String ammoId = currentStats != null ? currentStats.ammoId : "rifle_ammo";
        return SbwGuns.createAmmoStack(ammoId, count);
    }

    private ItemStack randomArmorDrop() {
        EquipmentSlot[] slots = new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        EquipmentSlot slot = slots[this.f_19796_.m_188503_(slots.length)];
        ItemStack original = this.m_6844_(slot);
        // An empty slot yields an empty stack, which the caller skips, so this branch can drop
        // nothing.
        if (original.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = original.m_41777_();
        // The copy gets a random damage value of 1 plus m_188503_(maxDmg - 1); requiring more than
        // 1 keeps that bound at least 1.
        if (copy.m_41763_() && copy.m_41776_() > 1) {
            int maxDmg = copy.m_41776_();
            copy.m_41721_(1 + this.f_19796_.m_188503_(maxDmg - 1));
        }
        return copy;
    }

    private void alertNearby(LivingEntity target) {
        double r = 16.0;
        // Both searches use this entity's box grown by 16 in every direction, and only allies with
        // no current target are redirected, so ongoing fights are not interrupted.
        List<SoldierEntity> soldiers = this.m_9236_().m_45976_(SoldierEntity.class, this.m_20191_().m_82400_(r));
        for (SoldierEntity s : soldiers) {
            if (s.m_5448_() == null) s.m_6710_(target);
        }
        List<DesertCommanderEntity> commanders = this.m_9236_().m_45976_(DesertCommanderEntity.class, this.m_20191_().m_82400_(r));
        for (DesertCommanderEntity c : commanders) {
            // Skips itself, because its own target was already handled in m_6469_.
            if (c != this && c.m_5448_() == null) c.m_6710_(target);
        }
    }

    public void m_6043_() {
        // When m_21532_ returns true, nothing further is checked and the entity is kept.
        if (this.m_21532_()) return;
        Player player = this.m_9236_().m_45930_(this, -1.0);
        // Removes the entity when no player is found or the nearest one is more than 100 blocks
        // away.
        if (player == null || player.m_20270_(this) > 100.0) {
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.isReloading) {
            this.reloadCountdown--;
            if (this.reloadCountdown <= 0) {
                this.currentAmmo = this.maxAmmo;
                this.isReloading = false;
            }
        }
        // Heals 1.0 on every 200th value of f_19797_, while m_6084_ is true.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 200 == 0 && this.m_6084_()) {
            this.m_5634_(1.0f);
        }
        // Retries the gun on every call for the first 100 counts of f_19797_, then only every
        // tenth; a sync packet goes out once it succeeds so clients see the gun.
        if (!this.m_9236_().f_46443_ && !this.gunAssigned && (this.f_19797_ <= 100 || this.f_19797_ % 10 == 0)) {
            giveRandomGun();
            if (this.gunAssigned) forceEquipmentSync();
        }
        // Retries armor on every call until a chest piece is found, since armorAssigned depends
        // only on the chest item.
        if (!this.m_9236_().f_46443_ && !this.armorAssigned) {
            equipArmor();
            if (this.armorAssigned) forceEquipmentSync();
        }
        if (!this.m_9236_().f_46443_) {
            LivingEntity target = this.m_5448_();
            // Targets farther than 30 blocks are dropped, and the grudge check below may then
            // restore a closer attacker.
            if (target != null && this.m_20270_(target) > 30.0) {
                this.m_6710_(null);
            }
            if (this.m_5448_() == null && this.grudgeTarget != null) {
                if (this.grudgeTarget.m_6084_() && this.m_20270_(this.grudgeTarget) <= 30.0) {
                    this.m_6710_(this.grudgeTarget);
                } else {
                    this.grudgeTarget = null;
                }
            }
            boolean aiming = this.m_5448_() != null;
            // Writes the synced flag only when it changes, avoiding needless data updates.
            if (this.f_19804_.m_135370_(DATA_IS_AIMING) != aiming) this.f_19804_.m_135381_(DATA_IS_AIMING, aiming);
        }
    }

    private void giveRandomGun() {
        try {
            // Any failure before the assignments leaves the previous state untouched and
            // gunAssigned false, so callers can simply call again.
            String id = SbwGuns.randomGunId(this.f_19796_, SbwGuns.SOLDIER_POOL);
            SbwGuns.GunStats stats = SbwGuns.stats(id);
            if (stats == null) return;
            ItemStack stack = SbwGuns.createGunStack(id);
            if (stack.m_41619_()) return;
            this.currentGunId = id;
            this.currentStats = stats;
            // Clamps guard against bad stats: at least 1 round, at least 1.0 damage, at least 20
            // ticks of reload.
            this.maxAmmo = Math.max(1, stats.magazine);
            this.currentAmmo = this.maxAmmo;
            this.shotIntervalMs = stats.shotIntervalMs;
            this.bulletDamage = Math.max(1.0f, stats.damage);
            this.reloadDurationTicks = Math.max(20, stats.emptyReload);
            this.currentGunStack = stack;
            this.m_8061_(EquipmentSlot.MAINHAND, stack);
            // A drop chance of 0 keeps the gun out of the normal equipment drops; m_7472_ handles
            // gun drops itself.
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
            this.gunAssigned = true;
        } catch (Exception ignored) {
        }
    }

    public void m_6504_(LivingEntity target, float power) {
        // Checks run in order: no gun, fire interval not reached, reloading, then empty magazine,
        // which starts a reload instead of firing.
        if (this.currentStats == null) return;
        long now = System.currentTimeMillis();
        if (now - this.lastShotMs < this.shotIntervalMs) return;
        if (this.isReloading) return;
        if (this.currentAmmo <= 0) {
            startReload();
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel slevel)) return;
        // A new burst of 4 plus m_188503_(4) shots begins only after the pause following the
        // previous burst has ended.
        if (this.burstShotsRemaining <= 0) {
            if (now < this.burstPauseUntilMs) return;
            this.burstShotsRemaining = 4 + this.f_19796_.m_188503_(4);
        }
        this.lastShotMs = now;
        --this.currentAmmo;
        float yawRad = (float) Math.toRadians(this.m_146908_());
        double rightOffset = 0.28;
        double forwardOffset = 0.35;
        // Places the muzzle 0.28 to the side and 0.35 forward of the body, rotated by yaw. At yaw
        // 0, ox = -0.28 and oz = 0.35.
        double ox = -Math.cos(yawRad) * rightOffset + (-Math.sin(yawRad) * forwardOffset);
        double oz = -Math.sin(yawRad) * rightOffset + (Math.cos(yawRad) * forwardOffset);
        Vec3 muzzle = new Vec3(this.m_20185_() + ox, this.m_20186_() + 1.2, this.m_20189_() + oz);
        // Aims at 60% of the target's height rather than its feet.
        double ty = target.m_20186_() + target.m_20206_() * 0.6;
        Vec3 aimPoint = new Vec3(target.m_20185_(), ty, target.m_20189_());
        Vec3 dir = aimPoint.m_82546_(muzzle);
        double dist = dir.m_82553_();
        float missChance = missChanceForDist(dist);
        // The miss roll widens spread from 0.02 to 0.15; at 16 blocks the miss chance is 0.20.
        boolean intentionalMiss = this.f_19796_.m_188501_() < missChance;
        float spread = intentionalMiss ? 0.15f : 0.02f;
        dir = applySpread(dir.m_82541_(), spread);
        SbwGuns.playFire(slevel, this, this.currentStats);
        boolean spawned = SbwGuns.spawnBullet(this, slevel, muzzle, dir, this.currentStats);
        // When no bullet entity could be spawned, damage is applied directly, except on an
        // intended miss, so the shot still counts.
        if (!spawned && !intentionalMiss) {
            target.m_6469_(this.m_269291_().m_269333_(this), this.bulletDamage);
        }
        // Reloads right after the last round instead of waiting for the next attempt to find the
        // magazine empty.
        if (this.currentAmmo <= 0) startReload();
        --this.burstShotsRemaining;
        if (this.burstShotsRemaining <= 0) {
            // After the final shot of a burst, no new burst may start for 900 ms.
            this.burstPauseUntilMs = now + 900L;
        }
    }

    private void startReload() {
        // Ignores repeat calls so a running countdown is not restarted.
        if (this.isReloading) return;
        this.isReloading = true;
        this.reloadCountdown = this.reloadDurationTicks;
        if (this.m_9236_() instanceof ServerLevel slevel && this.currentStats != null) {
            SbwGuns.playReload(slevel, this, this.currentStats);
        }
    }

    private static float missChanceForDist(double d) {
        // Distance bands: up to 14 gives 0.10, up to 18 gives 0.20, up to 22 gives 0.25, farther
        // gives 0.35.
        if (d <= 14.0) return 0.10f;
        if (d <= 18.0) return 0.20f;
        if (d <= 22.0) return 0.25f;
        return 0.35f;
    }

    private Vec3 applySpread(Vec3 dir, float spread) {
        if (spread <= 0.0f) return dir;
        // Each axis gets an offset in the range from -spread to +spread, then the direction is
        // normalized again so only its angle changes.
        float dx = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        float dy = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        float dz = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        return dir.m_82520_(dx, dy, dz).m_82541_();
    }

    private void forceEquipmentSync() {
        if (!(this.m_9236_() instanceof ServerLevel slevel)) return;
        List<Pair<EquipmentSlot, ItemStack>> list = new ArrayList<>();
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack st = this.m_6844_(s);
            // Collects only non-empty slots and sends a ClientboundSetEquipmentPacket with this
            // entity's id to slevel.m_7726_().m_8445_; nothing is sent when every slot is empty.
            if (!st.m_41619_()) list.add(Pair.of(s, st));
        }
        if (!list.isEmpty()) {
            slevel.m_7726_().m_8445_(this, new ClientboundSetEquipmentPacket(this.m_19879_(), list));
        }
    }

    private void equipArmor() {
        // Uses Marbled's Arsenal desert armor if present:
        // looks up ModItems fields by name via reflection and reads their RegistryObject.get().
        net.minecraft.world.item.Item arsHead = getArsenalItem("RED_MILITARY_BERET");
        net.minecraft.world.item.Item arsChest = getArsenalItem("DESERT_MILITARY_ARMOR_CHESTPLATE");
        net.minecraft.world.item.Item arsLegs = getArsenalItem("DESERT_MILITARY_ARMOR_LEGGINGS");
        net.minecraft.world.item.Item arsFeet = getArsenalItem("DESERT_MILITARY_ARMOR_BOOTS");

        // Each piece is set only when its lookup succeeds, so missing items leave the slot as it
        // was.
        if (arsHead != null) this.m_8061_(EquipmentSlot.HEAD, new ItemStack(arsHead));

        if (arsChest != null) this.m_8061_(EquipmentSlot.CHEST, new ItemStack(arsChest));
        if (arsLegs != null) this.m_8061_(EquipmentSlot.LEGS, new ItemStack(arsLegs));
        if (arsFeet != null) this.m_8061_(EquipmentSlot.FEET, new ItemStack(arsFeet));

        // Sets drop chance 0 on all four armor slots and the main hand, so m_7472_'s own roll
        // governs these drops.
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
        this.m_21409_(EquipmentSlot.CHEST, 0.0F);
        this.m_21409_(EquipmentSlot.LEGS, 0.0F);
        this.m_21409_(EquipmentSlot.FEET, 0.0F);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);

        // Success hinges only on the chest piece; m_8119_ keeps calling this method until it is
        // found.
        if (arsChest != null) this.armorAssigned = true;
    }

    /**
     * Any failure, such as an absent class, a missing field or a value that is not an Item,
     * returns null instead of throwing.
     */
    private static net.minecraft.world.item.Item getArsenalItem(String fieldName) {
        try {
            Class<?> modItemsClass = Class.forName("net.marblednull.marbledsarsenal.init.ModItems");
            Field f = modItemsClass.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object regObj = f.get(null);
            // RegistryObject<T>.get() returns the item
            return (net.minecraft.world.item.Item) regObj.getClass().getMethod("get").invoke(regObj);
        } catch (Exception ignored) {
            return null;
        }
    }

    private void setArmorSlot(EquipmentSlot slot, ResourceLocation key) {
        Item item = ForgeRegistries.ITEMS.getValue(key);
        if (item != null) this.m_8061_(slot, new ItemStack(item));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Leader fields are written only when a leader exists, so the read override uses the
        // LeaderUUID key to tell whether to restore them.
        if (this.leaderUUID != null) {
            tag.m_128362_("LeaderUUID", this.leaderUUID);
            tag.m_128379_("IsFollowerRight", this.isFollowerRight);
            tag.m_128405_("FollowerSlot", this.followerSlot);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("LeaderUUID")) {
            this.leaderUUID = tag.m_128342_("LeaderUUID");
            this.isFollowerRight = tag.m_128471_("IsFollowerRight");
            this.followerSlot = tag.m_128451_("FollowerSlot");
            // A slot below zero marks a leader set by side flag, so the matching FollowLeaderGoal
            // constructor is rebuilt on load.
            if (this.followerSlot < 0) {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
            } else {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.followerSlot));
            }
        }
    }

    private void spawnFollowers(ServerLevel level) {
        for (int i = 0; i < 2; i++) {
            // Exactly two followers: the first on the right, the second on the left.
            boolean rightSide = (i == 0);
            SoldierEntity follower = ModEntities.SOLDIER.get().m_20615_(level);
            if (follower == null) continue;
            follower.initAsFollower(this.m_20148_(), rightSide);
            double yaw = Math.toRadians(this.m_146908_());
            double side = rightSide ? -1.0 : 1.0;
            // Offsets 2.5 blocks sideways using the leader's yaw; at yaw 0 the right follower
            // stands at x - 2.5 and the left at x + 2.5.
            double fx = this.m_20185_() + side * Math.cos(yaw) * 2.5;
            double fz = this.m_20189_() + side * Math.sin(yaw) * 2.5;
            follower.m_7678_(fx, this.m_20186_(), fz, this.m_146908_(), 0.0F);
            // initAsFollower runs before the follower's m_6518_ so its setup already knows its
            // leader, and the triggered spawn reason keeps it from acting as a natural spawn.
            follower.m_6518_(level, level.m_6436_(follower.m_20183_()), MobSpawnType.TRIGGERED, null, null);
            level.m_7967_(follower);
        }
    }

    public static boolean checkSpawnRules(EntityType<? extends DesertCommanderEntity> type, LevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The weight acts as a percentage for natural and chunk-generation spawns only: with
        // weight 30, m_188503_(100) must be below 30. Other spawn reasons skip this roll.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
            int w = MilitaryBaseConfig.spawnWeight();
            if (w <= 0) return false;
            if (random.m_188503_(100) >= w) return false;
        }
        // For every spawn reason, spawning is blocked if another commander is within minDist
        // horizontally and 64 blocks vertically, which spaces squads apart.
        int minDist = MilitaryBaseConfig.squadMinDistance();
        AABB area = new AABB((double) pos.m_123341_() - (double) minDist, (double) pos.m_123342_() - 64.0,
                (double) pos.m_123343_() - (double) minDist, (double) pos.m_123341_() + (double) minDist,
                (double) pos.m_123342_() + 64.0, (double) pos.m_123343_() + (double) minDist);
        return level.m_45976_(DesertCommanderEntity.class, area).isEmpty();
    }
}
