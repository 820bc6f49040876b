/*
 * Defines a hostile ranged mob that fires guns obtained through SbwGuns and wears armor pulled by
 * reflection from another mod's item class. Spawn setup gives it a gun and armor and makes natural
 * spawns squad leaders that bring two WinterSoldierEntity followers. A follower gets a
 * FollowLeaderGoal from its leader UUID, and that link is saved and restored with the entity data.
 * Each server tick advances the reload countdown, regenerates health, retries gun and armor setup,
 * drops far targets, restores the grudge target and syncs the aiming flag. The ranged-attack
 * callback shares the ammo, burst and reload fields with the tick, and the damage handler feeds
 * the grudge target and alerts allies.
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

public class WinterCommanderEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Synced boolean that the tick writes on the server only when its value changes, so clients
     * get an update only when the commander gains or loses a target.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING =
            SynchedEntityData.m_135353_(WinterCommanderEntity.class, EntityDataSerializers.f_135035_);

    private String currentGunId   = null;
    private SbwGuns.GunStats currentStats = null;
    private ItemStack currentGunStack = ItemStack.f_41583_;
    private int maxAmmo    = 30;
    private int currentAmmo = 30;
    /**
     * Minimum wall-clock gap between shots in milliseconds, taken from gun stats and compared
     * against System.currentTimeMillis rather than ticks.
     */
    private long shotIntervalMs = 100L;
    private long lastShotMs     = 0L;
    /**
     * Shots left in the current burst; at zero, the next burst waits until burstPauseUntilMs.
     */
    private int  burstShotsRemaining = 0;
    private long burstPauseUntilMs   = 0L;
    private float bulletDamage  = 6.0F;
    private boolean isReloading      = false;
    /**
     * Counted down once per server tick while reloading; it is seeded from reloadDurationTicks,
     * which defaults to 60 ticks, about 3 seconds at 20 ticks per second.
     */
    private int  reloadCountdown     = 0;
    private int  reloadDurationTicks = 60;
    /**
     * Set only by a successful giveRandomGun; the tick keeps retrying while it is false.
     */
    private boolean gunAssigned   = false;
    private boolean armorAssigned = false;

    // Revenge memory: re-engaged while alive and within 30 blocks
    private LivingEntity grudgeTarget = null;

    // Squad leader fields — null = no leader
    private boolean isGroupLeader       = false;
    /**
     * Set by initAsFollower or assignLeader; a non-null value keeps a natural spawn from becoming
     * a leader and is the only trigger for saving the follower fields.
     */
    private UUID leaderUUID             = null;
    /**
     * Used only when followerSlot is negative, which selects the side-based FollowLeaderGoal
     * instead of the slot-based one.
     */
    private boolean isFollowerRight     = false;
    private int followerSlot            = -1;

    // Marks this commander as a follower on the given side of its leader.
    public void initAsFollower(UUID leaderUUID, boolean right) {
        // Adds no goal itself; the spawn setup adds the side-based follow goal later, so this has
        // to run before that setup to take effect.
        this.leaderUUID       = leaderUUID;
        this.isFollowerRight  = right;
    }

    public UUID getLeaderUUID() {
        return leaderUUID;
    }

    // Assigns this commander to a leader at the given slot. Returns false if it already has a leader.
    public boolean assignLeader(UUID newLeaderUUID, int slot) {
        // A commander marked by initAsFollower already has a leader UUID, so it is refused here as
        // well.
        if (this.leaderUUID != null) return false;
        this.leaderUUID  = newLeaderUUID;
        this.followerSlot = slot;
        // Priority 3 places following below the ranged attack goal (2) and above wandering (5).
        this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, newLeaderUUID, slot));
        return true;
    }

    public WinterCommanderEntity(EntityType<? extends WinterCommanderEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults to false so a fresh entity is not aiming until the server tick finds a target.
        this.f_19804_.m_135372_(DATA_IS_AIMING, false);
    }

    public boolean isAiming() {
        return this.f_19804_.m_135370_(DATA_IS_AIMING);
    }

    @Override
    public boolean m_6573_(Player player) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 35.0)        // 35 HP
                .m_22268_(Attributes.f_22279_, 0.192)
                .m_22268_(Attributes.f_22277_, 40.0)        // follow range
                .m_22268_(Attributes.f_22284_, 6.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete, so staying afloat takes precedence over attacking.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // Ranged attack goal: chase and fire
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0D, 1, 20.0F));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Retaliation has priority 1, so whoever hurt the commander outranks the nearest-target
        // goals below.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // The config is read when goals are registered, so the player goal is either present or
        // absent for the entity's whole life.
        if (MilitaryBaseConfig.ATTACK_PLAYERS_UNPROVOKED.get()) {
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
        }
        // Every hostile type shares priority 2, so none of them is preferred over the others.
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
                                   MobSpawnType spawnType, @Nullable SpawnGroupData groupData,
                                   @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, dataTag);
        // Chunk-generation spawns count as natural here, which matters for leader selection below.
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;

        // Spawn egg: never despawn
        if (spawnType == MobSpawnType.SPAWN_EGG) {
            m_21530_();
        }

        // Always assign a gun and armor regardless of spawn type
        for (int i = 0; i < 5 && !gunAssigned; i++) giveRandomGun();
        equipArmor();

        // Group system: natural spawns without a leader become squad leaders.
        if (natural && this.leaderUUID == null) {
            this.isGroupLeader = true;
        }

        // Leaders bring two followers.
        if (isGroupLeader && level instanceof ServerLevel serverLevel) {
            // If the level is only a ServerLevelAccessor and not a ServerLevel, the leader flag is
            // still set but no followers are created.
            spawnFollowers(serverLevel);
        }

        // Followers get their follow goal from the start.
        if (this.leaderUUID != null) {
            // Uses the side-based goal constructor; assignLeader uses the slot-based one instead.
            this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
        }

        return data;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage credited to any soldier or commander is rejected outright and reports no hit,
        // which blocks friendly fire.
        Entity indirect = source.m_7639_();
        if (indirect instanceof WinterSoldierEntity ||
            indirect instanceof WinterCommanderEntity) return false;

        Entity direct = source.m_7640_();
        // Also rejects projectiles whose owner is an ally even when the credited entity differs,
        // such as a bullet credited to something else.
        if (direct != indirect && direct instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof WinterSoldierEntity ||
                owner instanceof WinterCommanderEntity) return false;
        }

        boolean hit = super.m_6469_(source, amount);
        // Retaliation logic runs only on the server and only when the parent actually applied
        // damage.
        if (hit && !this.m_9236_().f_46443_) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity living && living != this) {
                // Engage immediately if not already in combat
                if (this.m_5448_() == null) this.m_6710_(living);
                // Grudge: keep this target even after healing until they leave the area
                this.grudgeTarget = living;
                // Allies are alerted on every hit, not only the first.
                alertNearby(living);
            }
        }
        return hit;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean killedByPlayer) {
        super.m_7472_(source, looting, killedByPlayer);

        // A single roll chooses the branch: below 0.05 drops gun and ammo, 0.05 to 0.20 drops
        // armor and ammo, and anything else drops nothing; a roll of 0.12, for example, drops
        // armor.
        float dropRoll = this.f_19796_.m_188501_();
        if (dropRoll >= 0.20f) return;

        // 10-25 rounds of ammo
        ItemStack ammo = buildAmmoStack(10 + this.f_19796_.m_188503_(16));

        if (dropRoll < 0.05f) {
            // 5% chance: gun + ammo
            if (!currentGunStack.m_41619_()) this.m_19983_(currentGunStack.m_41777_());
            if (!ammo.m_41619_())            this.m_19983_(ammo);
        } else {
            // 15% chance: armor + ammo
            ItemStack armorDrop = randomArmorDrop();
            if (!armorDrop.m_41619_()) this.m_19983_(armorDrop);
            if (!ammo.m_41619_())      this.m_19983_(ammo);
        }
    }

    private ItemStack buildAmmoStack(int count) {
        // Falls back to a fixed ammo id when no gun was ever assigned.
        String ammoId = currentStats != null ? currentStats.ammoId : "rifle_ammo";
        return SbwGuns.createAmmoStack(ammoId, count);
    }

    // Returns a random worn armor piece with random durability loss
    private ItemStack randomArmorDrop() {
        EquipmentSlot[] slots = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        };
        // One of four slots is chosen uniformly; if that slot is empty, nothing drops, so fewer
        // worn pieces lower the real armor drop chance.
        EquipmentSlot slot = slots[this.f_19796_.m_188503_(slots.length)];
        ItemStack original = this.m_6844_(slot);
        if (original.m_41619_()) return ItemStack.f_41583_;

        ItemStack drop = original.m_41777_();
        // Only damageable items with more than 1 max durability are worn down; anything else is
        // dropped as a plain copy.
        if (drop.m_41763_() && drop.m_41776_() > 1) {
            // Spare 1 durability so the item isn't immediately broken.
            int damage = 1 + this.f_19796_.m_188503_(drop.m_41776_() - 1);
            drop.m_41721_(damage);
        }
        return drop;
    }

    private void alertNearby(LivingEntity attacker) {
        // Searches a box grown 16 blocks on each side and only recruits soldiers that have no
        // target yet.
        for (WinterSoldierEntity soldier : this.m_9236_()
                .m_45976_(WinterSoldierEntity.class, this.m_20191_().m_82400_(16.0))) {
            if (soldier.m_5448_() == null) soldier.m_6710_(attacker);
        }
        for (WinterCommanderEntity commander : this.m_9236_()
                .m_45976_(WinterCommanderEntity.class, this.m_20191_().m_82400_(16.0))) {
            // Skips itself because its own target was already set by the damage handler.
            if (commander != this && commander.m_5448_() == null) commander.m_6710_(attacker);
        }
    }

    // Despawn when no player is within 100 blocks
    @Override
    public void m_6043_() {
        // Spawn-egg commanders are made persistent at spawn, so they return here and are never
        // removed by this check.
        if (this.m_21532_()) return;
        // A distance of -1 means no search limit, so this finds the nearest player at any
        // distance.
        Player nearest = this.m_9236_().m_45930_(this, -1.0);
        // Removal is immediate and has no random chance once the nearest player is more than 100
        // blocks away or no player exists.
        if (nearest == null || nearest.m_20270_(this) > 100.0D) this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The reload finishes after reloadDurationTicks server ticks, for example 60 ticks or
        // about 3 seconds at 20 ticks per second.
        if (!this.m_9236_().f_46443_ && isReloading) {
            if (--reloadCountdown <= 0) { currentAmmo = maxAmmo; isReloading = false; }
        }

        // Gradual regen: 1 HP every 10 s.
        if (!this.m_9236_().f_46443_ && (this.f_19797_ % 200 == 0) && this.m_6084_()) {
            this.m_5634_(1.0F);
        }

        // Deferred gun assignment: retry every tick for the first 5 seconds, then every 10 ticks
        if (!this.m_9236_().f_46443_ && !gunAssigned
                && (this.f_19797_ <= 100 || this.f_19797_ % 10 == 0)) {
            giveRandomGun();
            if (gunAssigned) forceEquipmentSync(); // sync immediately
        }

        // Deferred armor equip: retry each tick until the chestplate is found
        if (!this.m_9236_().f_46443_ && !armorAssigned) {
            // Each retry re-creates and re-equips every piece that resolved, so helmet, legs and
            // boots are reissued every tick until the chestplate resolves.
            equipArmor();
            if (armorAssigned) forceEquipmentSync();
        }

        if (!this.m_9236_().f_46443_) {
            // Drop any target more than 30 blocks away to avoid chasing indefinitely
            LivingEntity target = this.m_5448_();
            // The 30-block cutoff is shorter than the 40-block follow range.
            if (target != null && this.m_20270_(target) > 30.0) {
                this.m_6710_(null);
            }

            // Re-engage grudge target if still within range after healing
            if (this.m_5448_() == null && this.grudgeTarget != null) {
                if (grudgeTarget.m_6084_() && this.m_20270_(grudgeTarget) <= 30.0) {
                    this.m_6710_(grudgeTarget);
                } else {
                    // The grudge is forgotten only when the target is dead or out of range at a
                    // moment when no other target is set.
                    this.grudgeTarget = null;
                }
            }

            boolean shouldAim = this.m_5448_() != null;
            if (this.f_19804_.m_135370_(DATA_IS_AIMING) != shouldAim) {
                this.f_19804_.m_135381_(DATA_IS_AIMING, shouldAim);
            }
        }
    }

    private void giveRandomGun() {
        try {
            // The gun is drawn at random from the soldier pool, so it can differ on every retry.
            String gunId = SbwGuns.randomGunId(this.f_19796_, SbwGuns.SOLDIER_POOL);
            SbwGuns.GunStats st = SbwGuns.stats(gunId);
            // Returning early leaves gunAssigned false, so the caller retries later.
            if (st == null) return;

            ItemStack gunStack = SbwGuns.createGunStack(gunId);
            if (gunStack.m_41619_()) return;

            currentGunId            = gunId;
            currentStats            = st;
            // Stats are clamped to at least 1 round, 1 damage and 20 reload ticks; an emptyReload
            // of 10, for example, becomes 20.
            maxAmmo                 = Math.max(1, st.magazine);
            currentAmmo             = maxAmmo;
            shotIntervalMs          = st.shotIntervalMs;
            bulletDamage            = Math.max(1f, st.damage);
            reloadDurationTicks     = Math.max(20, st.emptyReload);
            currentGunStack         = gunStack;
            // Equip the gun in the main hand; it never drops on death
            this.m_8061_(EquipmentSlot.MAINHAND, gunStack);
            // The drop chance is zeroed because a gun drop is decided only by the 5% branch of the
            // death-drop roll.
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
            gunAssigned = true;
        } catch (Exception ignored) {}
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // No gun stats yet: nothing to fire
        if (currentStats == null) return;

        // The checks run in order: fire-rate gap, reload in progress, empty magazine (which starts
        // a reload), then server-only.
        long now = System.currentTimeMillis();
        if (now - lastShotMs < shotIntervalMs) return;
        if (isReloading) return;
        if (currentAmmo <= 0) { startReload(); return; }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Burst control: 4-7 rounds, then 900ms pause
        if (burstShotsRemaining <= 0) {
            // The burst size comes from 4 plus nextInt(4), giving 4 to 7 shots, and a new burst
            // may start only after the pause.
            if (now < burstPauseUntilMs) return;
            burstShotsRemaining = 4 + this.f_19796_.m_188503_(4);
        }

        lastShotMs = now;
        currentAmmo--;

        // Builds the muzzle position from yaw with a 0.28 sideways and 0.35 forward offset; at yaw
        // 0 the muzzle sits at x-0.28, y+1.2, z+0.35.
        float yawRad  = (float) Math.toRadians(this.m_146908_());
        double offsetX = -Math.cos(yawRad) * 0.28;
        double offsetZ = -Math.sin(yawRad) * 0.28;
        double fwdX    = -Math.sin(yawRad) * 0.35;
        double fwdZ    =  Math.cos(yawRad) * 0.35;

        Vec3 muzzle = new Vec3(
            this.m_20185_() + offsetX + fwdX,
            this.m_20186_() + 1.2,
            this.m_20189_() + offsetZ + fwdZ
        );
        // Aim at target center mass (60% height)
        double tgtY = target.m_20186_() + target.m_20206_() * 0.6;
        // For a 1.8-block-tall target, the aim point is 1.08 blocks above its feet.
        Vec3 targetCenter = new Vec3(target.m_20185_(), tgtY, target.m_20189_());

        Vec3 toTarget = targetCenter.m_82546_(muzzle);
        double dist = toTarget.m_82553_();
        // The miss decision is made first, and only the spread amount changes with it.
        float missChance = missChanceForDist(dist);
        boolean willMiss = this.f_19796_.m_188501_() < missChance;

        // A miss uses a per-axis spread of 0.15 and a hit uses 0.02, both applied to the unit
        // direction.
        float spread = willMiss ? 0.15f : 0.02f;
        Vec3 dir = applySpread(toTarget.m_82541_(), spread);

        SbwGuns.playFire(serverLevel, this, currentStats);
        boolean spawned = SbwGuns.spawnBullet(this, serverLevel, muzzle, dir, currentStats);

        // Direct damage is a fallback only when no bullet entity could be spawned and the shot was
        // rolled as a hit; otherwise the bullet carries the damage.
        if (!spawned && !willMiss) {
            target.m_6469_(this.m_269291_().m_269333_(this), bulletDamage);
        }

        // The reload starts right after the last round, so the next call is blocked by
        // isReloading.
        if (currentAmmo <= 0) startReload();
        burstShotsRemaining--;
        if (burstShotsRemaining <= 0) {
            // The 900 ms pause is measured from the last shot of the burst.
            burstPauseUntilMs = now + 900;
        }
    }

    private void startReload() {
        // The guard keeps repeated calls from restarting the countdown.
        if (isReloading) return;
        isReloading    = true;
        reloadCountdown = reloadDurationTicks;
        // The reload state is set on any side, but the sound plays only on a server level with
        // known gun stats.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (currentStats != null) {
            SbwGuns.playReload(serverLevel, this, currentStats);
        }
    }

    private static float missChanceForDist(double dist) {
        // For example, a distance of 16 blocks falls in the second band and gives a 0.20 miss
        // chance.
        if (dist <= 14.0) return 0.10f;
        if (dist <= 18.0) return 0.20f;
        if (dist <= 22.0) return 0.25f;
        return 0.35f;
    }

    private Vec3 applySpread(Vec3 dir, float spread) {
        if (spread <= 0f) return dir;
        // Each axis gets a uniform offset in [-spread, spread], and the result is renormalized, so
        // the spread is a vector offset rather than an angle.
        float rx = (this.f_19796_.m_188501_() - 0.5f) * 2f * spread;
        float ry = (this.f_19796_.m_188501_() - 0.5f) * 2f * spread;
        float rz = (this.f_19796_.m_188501_() - 0.5f) * 2f * spread;
        return dir.m_82520_(rx, ry, rz).m_82541_();
    }

    // Sends an immediate Equipment packet for all non-empty slots.
    private void forceEquipmentSync() {
        // The packet is sent through the server chunk source, so this does nothing on the client.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            if (!stack.m_41619_()) slots.add(Pair.of(slot, stack));
        }
        // Only non-empty slots are listed, and no packet is sent if every slot is empty.
        if (!slots.isEmpty()) {
            serverLevel.m_7726_().m_8445_(this,
                    new ClientboundSetEquipmentPacket(this.m_19879_(), slots));
        }
    }

    private void equipArmor() {
        // Each lookup returns null when the other mod's item class or field is unavailable, so any
        // piece can be missing.
        Item helmet   = getArsenalItem("BLACK_MILITARY_BERET");
        Item chest    = getArsenalItem("WINTER_MILITARY_ARMOR_CHESTPLATE");
        Item leggings = getArsenalItem("WINTER_MILITARY_ARMOR_LEGGINGS");
        Item boots    = getArsenalItem("WINTER_MILITARY_ARMOR_BOOTS");

        // New stacks replace whatever was in those slots on every call.
        if (helmet != null)   m_8061_(EquipmentSlot.HEAD,  new ItemStack(helmet));
        if (chest != null)    m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
        if (leggings != null) m_8061_(EquipmentSlot.LEGS,  new ItemStack(leggings));
        if (boots != null)    m_8061_(EquipmentSlot.FEET,  new ItemStack(boots));

        // 0% drop chance: never lose what was given
        this.m_21409_(EquipmentSlot.HEAD,  0.0f);
        this.m_21409_(EquipmentSlot.CHEST, 0.0f);
        this.m_21409_(EquipmentSlot.LEGS,  0.0f);
        this.m_21409_(EquipmentSlot.FEET,  0.0f);
        // The main hand is zeroed here too, which repeats what giveRandomGun does for the gun.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);

        // If the chestplate was assigned, consider armor done. Helmet/legs/boots are optional
        if (chest != null) armorAssigned = true;
    }

    private static Item getArsenalItem(String fieldName) {
        try {
            // Loads the item holder class by name, reads a static field, and calls its no-argument
            // get(); any failure, including a cast failure, returns null.
            Class<?> modItems = Class.forName("net.marblednull.marbledsarsenal.init.ModItems");
            Field f = modItems.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object registryObject = f.get(null);
            return (Item) registryObject.getClass().getMethod("get").invoke(registryObject);
        } catch (Exception ignored) { return null; }
    }

    private void setArmorSlot(EquipmentSlot slot, ResourceLocation itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item != null) this.m_8061_(slot, new ItemStack(item));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The follower fields are written only when a leader is set, and read back only when
        // LeaderUUID is present.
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
            this.leaderUUID      = tag.m_128342_("LeaderUUID");
            this.isFollowerRight = tag.m_128471_("IsFollowerRight");
            this.followerSlot    = tag.m_128451_("FollowerSlot");
            // A negative slot means the follower was created with initAsFollower, so the
            // side-based goal is restored; otherwise the slot-based goal is restored.
            if (this.followerSlot < 0) {
                // Restore fallback follow goal so entity does not stand idle after chunk reload
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
            } else {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.followerSlot));
            }
        }
    }

    private void spawnFollowers(ServerLevel serverLevel) {
        // Iteration 0 creates the right follower and iteration 1 the left one.
        for (int i = 0; i < 2; i++) {
            boolean right = (i == 0);
            WinterSoldierEntity follower = ModEntities.WINTER_SOLDIER.get().m_20615_(serverLevel);
            if (follower != null) {
                follower.initAsFollower(this.m_20148_(), right);
                double yawRad = Math.toRadians(this.m_146908_());
                // Followers stand 2.5 blocks along the same yaw-based sideways axis used for the
                // muzzle; at yaw 0 the right follower is at x-2.5 and the left at x+2.5.
                double side = right ? -1.0 : 1.0;
                follower.m_7678_(
                        this.m_20185_() + side * Math.cos(yawRad) * 2.5,
                        this.m_20186_(),
                        this.m_20189_() + side * Math.sin(yawRad) * 2.5,
                        this.m_146908_(), 0);
                // The follower is marked and positioned before its own spawn setup runs, with the
                // TRIGGERED reason and the local difficulty at its position.
                follower.m_6518_(serverLevel, serverLevel.m_6436_(follower.m_20183_()),
                        MobSpawnType.TRIGGERED, null, null);
                // The follower is added to the world only after it is linked, placed and set up.
                serverLevel.m_7967_(follower);
            }
        }
    }

    // Spawn rules: never in peaceful, weighted natural spawns, one commander per area
    public static boolean checkSpawnRules(EntityType<? extends WinterCommanderEntity> type,
                                           LevelAccessor level, MobSpawnType reason,
                                           BlockPos pos, RandomSource random) {
        // Peaceful difficulty rejects every spawn reason.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
            // The weight acts as a percentage: nextInt(100) returns 0 to 99, so a weight of 30
            // passes 30 of 100 rolls and a weight of 100 or more always passes.
            int weight = MilitaryBaseConfig.spawnWeight();
            if (weight <= 0) return false;
            // random chance so weight 1 spawns roughly 1% of attempts
            if (random.m_188503_(100) >= weight) return false;
        }
        // The spacing check applies to every reason that reaches it; with r = 48 the search box is
        // 96 by 128 by 96 blocks.
        int r = MilitaryBaseConfig.squadMinDistance();
        AABB area = new AABB(
                pos.m_123341_() - r, pos.m_123342_() - 64, pos.m_123343_() - r,
                pos.m_123341_() + r, pos.m_123342_() + 64, pos.m_123343_() + r);
        // Block spawn if any other commander is already within range
        return level.m_45976_(WinterCommanderEntity.class, area).isEmpty();
    }
}
