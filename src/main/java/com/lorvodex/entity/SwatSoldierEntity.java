/*
 * Defines a soldier mob that carries a randomly chosen gun, hunts a fixed list of hostile mob
 * types, spawns in squads, and fires in timed bursts from a limited magazine. Spawn setup arms and
 * armors the soldier and makes a naturally spawned one a squad leader with two flanking followers.
 * Each follower gets its leader UUID before its own setup runs, so it adds a follow goal instead
 * of spawning more followers. The ranged-attack goal drives the shooting method, which gates every
 * shot through a wall-clock shot interval, reload state, ammo and burst pauses. The server tick
 * runs the reload countdown, retries failed arming, prunes far targets, revives grudges and syncs
 * the aiming flag.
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

public class SwatSoldierEntity extends PathfinderMob implements RangedAttackMob {
    /**
     * Synced aiming flag, written only by the server tick when the presence of a target changes;
     * clients read it through isAiming.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING = SynchedEntityData.m_135353_(SwatSoldierEntity.class, EntityDataSerializers.f_135035_);

    // SBW gun runtime
    private String currentGunId = null;
    /**
     * Stays null until giveRandomGun succeeds; the shooting method does nothing while it is null,
     * and buildAmmoStack falls back to a default ammo id.
     */
    private SbwGuns.GunStats currentStats = null;
    private ItemStack currentGunStack = ItemStack.f_41583_;

    // SBW cadence controls
    private int maxAmmo = 30;
    private int currentAmmo = 30;
    /**
     * Measured in wall-clock milliseconds from System.currentTimeMillis, not in game ticks, so the
     * fire rate does not scale with tick speed.
     */
    private long shotIntervalMs = 100L; // enforce SBW shot_interval
    private long lastShotMs = 0L;
    /**
     * Shots left in the current burst; when it reaches zero, burstPauseUntilMs blocks a new burst
     * until that moment passes.
     */
    private int burstShotsRemaining = 0;
    private long burstPauseUntilMs = 0L;
    private float bulletDamage = 6.0f;

    // Reload
    private boolean isReloading = false;
    private int reloadCountdown = 0;
    /**
     * Counted down once per server tick while reloading; giveRandomGun raises it to at least 20
     * ticks.
     */
    private int reloadDurationTicks = 60;

    // Gun assignment
    private boolean gunAssigned = false;
    /**
     * Set only once the chestplate item resolves, so the tick keeps calling equipArmor until then.
     */
    private boolean armorAssigned = false;

    // Last attacker — kept as grudge target after combat ends
    private LivingEntity grudgeTarget = null;

    // ═══════════════════════════════════════════════════════════════════════
    // Squad / group AI
    private boolean isGroupLeader = false;        // This soldier spawned as a squad leader
    private UUID leaderUUID = null;               // If follower, UUID of the leader
    private boolean isFollowerRight = false;      // Follower position relative to leader (true=right, false=left)
    /**
     * A value of -1 means no slot was assigned; on load it selects the side-based follow goal
     * instead of the slot-based one.
     */
    private int followerSlot = -1;

    /** Marks this soldier as a follower of the given leader */
    public void initAsFollower(UUID leader, boolean rightSide) {
        this.leaderUUID = leader;
        this.isFollowerRight = rightSide;
    }

    public UUID getLeaderUUID() { return leaderUUID; }
    public int getFollowerSlot() { return followerSlot; }

    /** Assigns a leader if none is set yet and starts following it */
    public boolean assignLeader(UUID leaderUUID, int slot) {
        // Refuses, changing nothing, when a leader is already set; otherwise it records the slot
        // and adds a slot-based follow goal at priority 3.
        if (this.leaderUUID != null) return false;
        this.leaderUUID = leaderUUID;
        this.followerSlot = slot;
        this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, leaderUUID, slot));
        return true;
    }

    public SwatSoldierEntity(EntityType<? extends SwatSoldierEntity> type, Level world) {
        super(type, world);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every soldier starts not aiming; the tick flips the flag once it has a target.
        this.f_19804_.m_135372_(DATA_IS_AIMING, false);
    }

    public boolean isAiming() {
        return this.f_19804_.m_135370_(DATA_IS_AIMING);
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }


    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.192)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22284_, 6.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete: floating comes first, then shooting, which
        // outranks strolling and looking around.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // High-priority ranged attack goal (priority 2)
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 1, 20.0f));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Retaliate when attacked
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Unprovoked combat (config-gated)
        if (MilitaryBaseConfig.ATTACK_PLAYERS_UNPROVOKED.get()) {
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
        }
        // Hostile mob targeting — soldiers hunt hostile mobs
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
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData entityData, @Nullable CompoundTag entityNbt) {
        SpawnGroupData result = super.m_6518_(world, difficulty, reason, entityData, entityNbt);
        // Only natural and chunk-generation spawns count; spawn eggs, spawners and the TRIGGERED
        // followers made by spawnFollowers do not.
        boolean naturalSpawn = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;

        // Only natural spawns can be group leaders — spawn egg / spawner soldiers stay solo
        if (naturalSpawn && this.leaderUUID == null) {
            this.isGroupLeader = true;
        }
        if (reason == MobSpawnType.SPAWN_EGG) {
            this.m_21530_(); // spawn egg soldiers persist
        }

        // Retry gun assignment up to 5 times to avoid unarmed spawns
        for (int attempt = 0; attempt < 5 && !this.gunAssigned; attempt++) {
            this.giveRandomGun();
        }
        equipArmor();
        // Only spawn followers when the soldier spawned naturally (not given an initial leader)
        if (isGroupLeader && world instanceof ServerLevel sl) {
            spawnFollowers(sl);
        }
        // Followers created by spawnFollowers already carry leaderUUID, so they get their
        // side-based follow goal here.
        if (leaderUUID != null) {
            this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, leaderUUID, isFollowerRight));
        }
        return result;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Prevent soldiers from "friendly fire" with their own bullets
        Entity attacker = source.m_7639_();
        // Damage caused by any soldier or commander is refused, so the method reports that nothing
        // happened.
        if (attacker instanceof SwatSoldierEntity || attacker instanceof SwatCommanderEntity) {
            return false;
        }
        Entity directEntity = source.m_7640_();
        // Also refuses a projectile owned by a soldier or commander, in case the damage source
        // names a different causing entity than the projectile.
        if (directEntity != attacker && directEntity instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof SwatSoldierEntity || owner instanceof SwatCommanderEntity) {
                return false;
            }
        }
        boolean damaged = super.m_6469_(source, amount);
        // Reacts only when the base damage call took effect and the level's f_46443_ flag is
        // false, the same guard the tick uses.
        if (damaged && !this.m_9236_().f_46443_) {
            Entity realAttacker = source.m_7639_();
            if (realAttacker instanceof LivingEntity le && le != this) {
                // 1. Immediate retaliation
                if (this.m_5448_() == null) {
                    this.m_6710_(le); // Set current target
                }
                // 2. Long-term grudge — re-engage later when no other target is active
                this.grudgeTarget = le;
                // 3. Call all nearby soldiers and commanders to come fight this attacker
                alertNearby(le);
            }
        }
        return damaged;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        // 20% chance to drop something
        float roll = this.f_19796_.m_188501_();
        if (roll >= 0.20f) return;

        // Always drop ammo when dropping anything
        ItemStack ammo = buildAmmoStack(10 + this.f_19796_.m_188503_(16));

        if (roll < 0.05f) {
            // 5% — gun + ammo
            if (!this.currentGunStack.m_41619_())
                this.m_19983_(this.currentGunStack.m_41777_());
            if (!ammo.m_41619_())
                this.m_19983_(ammo);
        } else {
            // 15% — worn armor piece + ammo
            ItemStack armorPiece = randomArmorDrop();
            if (!armorPiece.m_41619_())
                this.m_19983_(armorPiece);
            if (!ammo.m_41619_())
                this.m_19983_(ammo);
        }
    }

    private ItemStack buildAmmoStack(int count) {
        // Before any gun is assigned, the stats are null and the ammo id falls back to rifle_ammo.
        String ammoId = (this.currentStats != null) ? this.currentStats.ammoId : "rifle_ammo";
        return SbwGuns.createAmmoStack(ammoId, count);
    }

    private ItemStack randomArmorDrop() {
        net.minecraft.world.entity.EquipmentSlot[] slots = {
            net.minecraft.world.entity.EquipmentSlot.HEAD,
            net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS,
            net.minecraft.world.entity.EquipmentSlot.FEET
        };
        // Picks one of the four armor slots uniformly; if that slot is empty, nothing is dropped
        // even though the drop roll succeeded.
        net.minecraft.world.entity.EquipmentSlot pick = slots[this.f_19796_.m_188503_(slots.length)];
        ItemStack armor = this.m_6844_(pick);
        if (armor.m_41619_()) return ItemStack.f_41583_;
        // Copy and apply random wear — between 1 and (maxDamage-1) damage dealt
        ItemStack dropped = armor.m_41777_();
        // Wear runs from 1 to max damage minus 1, so the piece always shows wear but never breaks.
        // For a max of 200, wear lands between 1 and 199.
        if (dropped.m_41763_() && dropped.m_41776_() > 1) {
            int wear = 1 + this.f_19796_.m_188503_(dropped.m_41776_() - 1);
            dropped.m_41721_(wear);
        }
        return dropped;
    }

    /** Alert all nearby soldiers and commanders without a target to fight a shared attacker */
    private void alertNearby(LivingEntity attacker) {
        // Searches the bounding box grown by 16 blocks on every side, skipping itself, and
        // retargets only soldiers that have no target.
        List<SwatSoldierEntity> nearby = this.m_9236_().m_45976_(SwatSoldierEntity.class, this.m_20191_().m_82400_(16.0));
        for (SwatSoldierEntity s : nearby) {
            if (s != this && s.m_5448_() == null) {
                s.m_6710_(attacker);
            }
        }
        // Commanders get the same rule: only those without a target are pointed at the attacker.
        List<SwatCommanderEntity> commanders = this.m_9236_().m_45976_(SwatCommanderEntity.class, this.m_20191_().m_82400_(16.0));
        for (SwatCommanderEntity c : commanders) {
            if (c.m_5448_() == null) {
                c.m_6710_(attacker);
            }
        }
    }

    // Despawn when no player is around or the nearest one is over 100 blocks away
    @Override
    public void m_6043_() {
        // Soldiers marked by the spawn-egg branch skip the distance check entirely.
        if (m_21532_()) return;
        // A negative range places no limit on the nearest-player search, so the only limits are
        // the null result and the 100-block test.
        Player nearestPlayer = this.m_9236_().m_45930_(this, -1.0);
        if (nearestPlayer == null || nearestPlayer.m_20270_(this) > 100.0) {
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Handle reload completion
            if (isReloading) {
                // With the default 60 ticks, the magazine refills 60 server ticks after
                // startReload.
                if (--reloadCountdown <= 0) {
                    currentAmmo = maxAmmo;
                    isReloading = false;
                }
            }

            // ── Slow passive heal — 1 health every 200 ticks
            if (f_19797_ % 200 == 0 && m_6084_()) {
                this.m_5634_(1.0f);
            }

            // Persistent gun assignment — keep trying if arming failed
            if (!gunAssigned && (f_19797_ <= 100 || f_19797_ % 10 == 0)) {
                giveRandomGun();
                if (gunAssigned) forceEquipmentSync();
            }

            // Armor Assignment
            if (!armorAssigned) {
                // Retried every tick until the chestplate resolves; each try re-equips whichever
                // armor items are available.
                equipArmor();
                if (armorAssigned) forceEquipmentSync();
            }

            // Drop targets that are too far away
            LivingEntity target = m_5448_();
            if (target != null) {
                double dist = m_20270_(target);
                // Targets beyond 30 blocks are dropped, which is farther than the 20-block
                // shooting range, so a target between 20 and 30 blocks away stays held without
                // being shot.
                if (dist > 30.0) {
                    m_6710_(null);
                }
            }

            // ── Grudge targeting — re-engage last attacker if no active target
            if (m_5448_() == null && grudgeTarget != null) {
                // A grudge is revived only when that entity still passes m_6084_ and is within the
                // same 30-block limit; otherwise it is forgotten for good.
                if (grudgeTarget.m_6084_() && m_20270_(grudgeTarget) <= 30.0) {
                    m_6710_(grudgeTarget);
                } else {
                    grudgeTarget = null; // dead or far away, clear grudge
                }
            }

            // Sync aiming state
            boolean shouldAim = (m_5448_() != null);
            // Writes the flag only when it changes, so an unchanged state sends no sync update.
            if (this.f_19804_.m_135370_(DATA_IS_AIMING) != shouldAim) {
                this.f_19804_.m_135381_(DATA_IS_AIMING, shouldAim);
            }
        }
    }

    private void giveRandomGun() {
        try {
            String gunId = SbwGuns.randomGunId(this.f_19796_, SbwGuns.SOLDIER_POOL);
            SbwGuns.GunStats st = SbwGuns.stats(gunId);
            // Bails out without touching any field when the stats or the item stack are missing,
            // so a failed try leaves gunAssigned false.
            if (st == null) return;

            ItemStack gun = SbwGuns.createGunStack(gunId);
            if (gun.m_41619_()) return;

            this.currentGunId = gunId;
            this.currentStats = st;
            // Clamps the gun values: a magazine of 0 becomes 1, damage below 1 becomes 1, and a
            // reload shorter than 20 ticks becomes 20.
            this.maxAmmo = Math.max(1, st.magazine);
            this.currentAmmo = maxAmmo;
            this.shotIntervalMs = st.shotIntervalMs; // Enforce SBW shot_interval
            this.bulletDamage = Math.max(1.0f, st.damage);
            this.reloadDurationTicks = Math.max(20, st.emptyReload);
            this.currentGunStack = gun;

            this.m_8061_(EquipmentSlot.MAINHAND, gun);
            // A zero drop chance leaves the gun to the 5 percent branch of the drop method alone.
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
            this.gunAssigned = true;
        } catch (Exception ex) {
            // ignored; retried later
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // The checks run in order: gun stats, shot interval, reload in progress, empty magazine,
        // then burst pause. Only the empty magazine starts a reload.
        if (currentStats == null) return;
        long now = System.currentTimeMillis();
        if (now - lastShotMs < shotIntervalMs) return; // Enforce SBW shot_interval

        if (isReloading) return;
        if (currentAmmo <= 0) {
            startReload();
            return;
        }

        if (this.m_9236_() instanceof ServerLevel sl) {
            if (burstShotsRemaining <= 0) {
                // Between bursts the method returns here until the pause ends, then draws a burst
                // of 4 to 7 shots.
                if (now < burstPauseUntilMs) return;
                // Start a new burst of 4-7 shots
                burstShotsRemaining = 4 + this.f_19796_.m_188503_(4);
            }

            // The shot time and ammo are spent before the bullet is built, so a missed or failed
            // bullet still counts as a shot.
            lastShotMs = now;
            currentAmmo--;

            // Precise offset from gun
            float yawRad = (float) Math.toRadians(this.m_146908_());
            double offsetX = -Math.cos(yawRad) * 0.28;
            double offsetZ = -Math.sin(yawRad) * 0.28;
            // Muzzle offset forward
            double forwardX = -Math.sin(yawRad) * 0.35;
            double forwardZ =  Math.cos(yawRad) * 0.35;

            Vec3 gunPos = new Vec3(
                this.m_20185_() + offsetX + forwardX,
                this.m_20186_() + 1.2,
                this.m_20189_() + offsetZ + forwardZ
            );

            // Aims at 60 percent of the target's height, roughly its upper body.
            double targetY = target.m_20186_() + target.m_20206_() * 0.6;
            Vec3 targetPos = new Vec3(target.m_20185_(), targetY, target.m_20189_());
            Vec3 toTarget = targetPos.m_82546_(gunPos);

            double dist = toTarget.m_82553_();
            // A miss is rolled by distance, and the roll sets the spread to 0.15 for a miss or
            // 0.02 otherwise.
            float missChance = missChanceForDist(dist);
            boolean intentionalMiss = this.f_19796_.m_188501_() < missChance;

            // Wide spread on an intentional miss, small spread otherwise
            Vec3 shootDir = applySpread(toTarget.m_82541_(), intentionalMiss ? 0.15f : 0.02f);

            SbwGuns.playFire(sl, this, currentStats);
            boolean spawnedSbw = SbwGuns.spawnBullet(this, sl, gunPos, shootDir, currentStats);

            // Direct damage is a fallback used only when no bullet entity could be spawned and the
            // shot was not a deliberate miss.
            if (!spawnedSbw && !intentionalMiss) {
                target.m_6469_(this.m_269291_().m_269333_(this), this.bulletDamage);
            }

            // Reload after emptying magazine
            if (currentAmmo <= 0) {
                startReload();
            }

            burstShotsRemaining--;
            if (burstShotsRemaining <= 0) {
                // The 900 ms pause is set from the time of the last shot of the burst.
                burstPauseUntilMs = now + 900L; // Pause between bursts
            }
        }
    }

    private void startReload() {
        // The guard keeps a repeated call from resetting the countdown or replaying the reload
        // sound.
        if (isReloading) return;
        isReloading = true;
        reloadCountdown = reloadDurationTicks;
        if (this.m_9236_() instanceof ServerLevel sl && currentStats != null) {
            SbwGuns.playReload(sl, this, currentStats);
        }
    }


    private static float missChanceForDist(double dist) {
        // Distance bands: 14 blocks or less gives 0.10, up to 18 gives 0.20, up to 22 gives 0.25,
        // beyond that 0.35. At 16 blocks, one shot in five is a deliberate miss.
        if (dist <= 14) return 0.10f;
        if (dist <= 18) return 0.20f;
        if (dist <= 22) return 0.25f;
        return 0.35f;
    }

    private Vec3 applySpread(Vec3 direction, float spread) {
        if (spread <= 0.0f) return direction;
        // Each component is shifted uniformly within plus or minus spread, and the sum is
        // renormalized to a unit direction.
        float sx = (this.f_19796_.m_188501_() - 0.5f) * 2 * spread;
        float sy = (this.f_19796_.m_188501_() - 0.5f) * 2 * spread;
        float sz = (this.f_19796_.m_188501_() - 0.5f) * 2 * spread;
        return direction.m_82520_(sx, sy, sz).m_82541_();
    }

    /**
     * Sends all non-empty equipment slots to clients tracking this entity.
     */
    private void forceEquipmentSync() {
        // Builds one packet holding only the non-empty slots and sends none when every slot is
        // empty.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            if (!stack.m_41619_()) {
                slots.add(Pair.of(slot, stack));
            }
        }
        if (!slots.isEmpty()) {
            sl.m_7726_().m_8445_(this, new ClientboundSetEquipmentPacket(this.m_19879_(), slots));
        }
    }

    private void equipArmor() {
        // Each name is looked up by reflection; a missing item comes back null and its slot keeps
        // whatever it held.
        Item helmet = getArsenalItem("COMBAT_HELMET");
        Item chest = getArsenalItem("SWAT_ARMOR_CHESTPLATE");
        Item legs = getArsenalItem("SWAT_ARMOR_LEGGINGS");
        Item boots = getArsenalItem("SWAT_ARMOR_BOOTS");

        if (helmet != null) this.m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
        if (chest != null) this.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
        if (legs != null) this.m_8061_(EquipmentSlot.LEGS, new ItemStack(legs));
        if (boots != null) this.m_8061_(EquipmentSlot.FEET, new ItemStack(boots));

        // Set drop chances to 0 so armor stays
        this.m_21409_(EquipmentSlot.HEAD, 0.0f);
        this.m_21409_(EquipmentSlot.CHEST, 0.0f);
        this.m_21409_(EquipmentSlot.LEGS, 0.0f);
        this.m_21409_(EquipmentSlot.FEET, 0.0f);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);

        // Done once the chestplate is found; otherwise retried on later ticks
        if (chest != null) {
            this.armorAssigned = true;
        }
    }

    private static Item getArsenalItem(String fieldName) {
        try {
            // Loads the item class by name, reads the named static field and calls its get method;
            // any failure, such as a missing class or field, yields null.
            Class<?> items = Class.forName("net.marblednull.marbledsarsenal.init.ModItems");
            Field f = items.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object registryObject = f.get(null);
            // registryObject is a registry holder; resolve the item via get()
            return (Item) registryObject.getClass().getMethod("get").invoke(registryObject);
        } catch (Exception e) {
            return null;
        }
    }

    private void setArmorSlot(EquipmentSlot slot, ResourceLocation id) {
        // Equips the item registered under the given id, and leaves the slot unchanged when the
        // registry returns null.
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item != null) this.m_8061_(slot, new ItemStack(item));
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Squad management
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        // Squad data is saved only for followers, so a reloaded leader or lone soldier carries no
        // squad keys.
        if (leaderUUID != null) {
            nbt.m_128362_("LeaderUUID", leaderUUID);
            nbt.m_128379_("IsFollowerRight", isFollowerRight);
            nbt.m_128405_("FollowerSlot", followerSlot);
        }
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        if (nbt.m_128403_("LeaderUUID")) {
            this.leaderUUID = nbt.m_128342_("LeaderUUID");
            this.isFollowerRight = nbt.m_128471_("IsFollowerRight");
            this.followerSlot = nbt.m_128451_("FollowerSlot");
            // A saved slot of -1 means a side-based follower, so the matching follow goal
            // constructor is chosen to rebuild the goal on load.
            if (this.followerSlot < 0) {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, leaderUUID, isFollowerRight));
            } else {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, leaderUUID, followerSlot));
            }
        }
    }

    private void spawnFollowers(ServerLevel world) {
        for (int i = 0; i < 2; i++) {
            // The first follower goes right and the second left, each 2.5 blocks out along the
            // leader's sideways axis, using the same rotation basis as the muzzle side offset.
            boolean right = (i == 0);
            SwatSoldierEntity follower = (SwatSoldierEntity) m_6095_().m_20615_(world);
            if (follower == null) continue;

            // The leader UUID is set before setup runs, so the follower's setup adds its follow
            // goal and never spawns followers of its own.
            follower.leaderUUID = this.m_20148_();
            follower.isFollowerRight = right;

            // Position to side
            double yawRad = Math.toRadians(this.m_146908_());
            double offset = right ? -1.0 : 1.0;
            double ox = Math.cos(yawRad) * offset * 2.5;
            double oz = Math.sin(yawRad) * offset * 2.5;
            follower.m_7678_(this.m_20185_() + ox, this.m_20186_(), this.m_20189_() + oz,
                    this.m_146908_(), 0f);

            // Setup runs under TRIGGERED, arming and armoring the follower before it is added to
            // the level.
            follower.m_6518_(world,
                    world.m_6436_(follower.m_20183_()), MobSpawnType.TRIGGERED, null, null);
            world.m_7967_(follower);
        }
    }   // ═══════════════════════════════════════════════════════════════════════
    // Spawn rules
    // ═══════════════════════════════════════════════════════════════════════

    public static boolean checkSpawnRules(
            EntityType<? extends SwatSoldierEntity> type,
            LevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource rand) {
        // Peaceful difficulty blocks the spawn outright.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        // Don't stack soldiers — no other soldier within 128 blocks horizontally and 64 vertically
        AABB box = new AABB(pos.m_123341_() - 128, pos.m_123342_() - 64, pos.m_123343_() - 128,
                            pos.m_123341_() + 128, pos.m_123342_() + 64,  pos.m_123343_() + 128);
        // Any existing soldier in the 256 by 128 by 256 box blocks the spawn; followers are placed
        // directly by spawnFollowers, so this check does not apply to them.
        if (!level.m_45976_(SwatSoldierEntity.class, box).isEmpty()) return false;
        return true;
    }

}
