/*
 * Defines a ranged mob that carries a randomly picked gun with a simulated magazine, fires in
 * short bursts at targets picked by its goals, and wears armor looked up by reflection. Spawn
 * setup in m_6518_ picks gun and armor and, for natural or chunk-generation spawns, marks it a
 * group leader that spawns two follower soldiers. A leader link adds a FollowLeaderGoal and is
 * saved and restored through NBT. Each server tick in m_8119_ advances reloading, retries gun and
 * armor until they succeed, drops far targets, restores a grudge target and syncs the aiming flag.
 */
package com.lorvodex.entity;

import com.lorvodex.MilitaryBaseConfig;
import com.lorvodex.SbwGuns;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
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

/**
 * SWAT commander. Attacks players (when configured), hostile monsters, illagers and piglins.
 */
public class SwatCommanderEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Synced flag registered as false in m_8097_ and written only on the server in m_8119_, so
     * isAiming reads the same value on either side.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING = SynchedEntityData.m_135353_(SwatCommanderEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Gun fields are filled by giveRandomGun; while currentStats is null, m_6504_ returns before
     * firing anything.
     */
    private String currentGunId = null;
    private SbwGuns.GunStats currentStats = null;
    private ItemStack currentGunStack  = ItemStack.f_41583_;
    /**
     * These defaults are replaced from the gun's stats; currentAmmo drops by one per shot and is
     * refilled to maxAmmo when the reload countdown runs out.
     */
    private int           maxAmmo         = 30;
    private int           currentAmmo     = 30;
    /**
     * Shot spacing and burst pauses are measured with System.currentTimeMillis, so they follow
     * wall-clock time, not the tick count.
     */
    private long          shotIntervalMs  = 100L;
    private long          lastShotMs      = 0L;
    private int           burstShotsRemaining = 0;
    private long          burstPauseUntilMs   = 0L;
    private float         bulletDamage    = 6f;
    private boolean       isReloading     = false;
    /**
     * Counts server ticks, not milliseconds: set from reloadDurationTicks by startReload and
     * lowered by one in each m_8119_ call.
     */
    private int           reloadCountdown = 0;
    private int           reloadDurationTicks = 60;
    /**
     * Both flags stay false until assignment succeeds; m_8119_ keeps retrying while they are
     * false.
     */
    private boolean       gunAssigned     = false;
    private boolean       armorAssigned   = false;

    /**
     * Most recent living attacker; m_8119_ makes it the target again while it is alive and within
     * 30 blocks, and clears it otherwise. It is not written by m_7380_.
     */
    private LivingEntity  grudgeTarget = null;

    /**
     * Set only in m_6518_ for natural or chunk-generation spawns without a leader, and not written
     * to NBT.
     */
    private boolean isGroupLeader = false;

    /**
     * Leader link fields; m_7380_ writes all three only when leaderUUID is non-null.
     */
    private java.util.UUID leaderUUID = null;
    private boolean isFollowerRight = false;

    /**
     * -1 means no numbered slot; m_7378_ then builds the side-based FollowLeaderGoal instead of
     * the slot-based one.
     */
    private int followerSlot = -1;

    /**
     * Only stores the fields; the follow goal is added later by m_6518_, so this must be called
     * before m_6518_ to take effect there.
     */
    public void initAsFollower(java.util.UUID leader, boolean right) {
        this.leaderUUID = leader;
        this.isFollowerRight = right;
    }

    public java.util.UUID getLeaderUUID() { return leaderUUID; }

    /**
     * First assignment wins: returns false and changes nothing if a leader is already set;
     * otherwise adds the slot-based follow goal at priority 3 right away.
     */
    public boolean assignLeader(java.util.UUID leaderId, int slot) {
        if (this.leaderUUID != null) return false;
        this.leaderUUID = leaderId;
        this.followerSlot = slot;
        this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, leaderId, slot));
        return true;
    }

    public SwatCommanderEntity(EntityType<? extends SwatCommanderEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // Registers DATA_IS_AIMING after the inherited entries, with false as its starting value.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_AIMING, false);
    }

    public boolean isAiming() {
        return this.f_19804_.m_135370_(DATA_IS_AIMING);
    }

    /**
     * Returns false for every player.
     */
    @Override public boolean m_6573_(Player player) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Monster's attribute builder and overrides four values on it.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_,         35.0)
                .m_22268_(Attributes.f_22279_,     0.192)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22284_,         6.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // The attack interval of 1 lets the goal call m_6504_ very often; the real fire rate comes
        // from the millisecond, reload and burst checks inside m_6504_.
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 1, 20f));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Retaliation runs at priority 1, ahead of the priority-2 target goals below.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));

        // The config is read only when goals are registered, so a later config change does not
        // affect entities that already exist.
        if (MilitaryBaseConfig.ATTACK_PLAYERS_UNPROVOKED.get())
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));

        // All of these goals share priority 2 and pass false for the line-of-sight flag.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Zombie.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.ZombifiedPiglin.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Spider.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Slime.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Skeleton.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.WitherSkeleton.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Stray.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Ravager.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Pillager.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Ghast.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Creeper.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Witch.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Vindicator.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Vex.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Zoglin.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.Phantom.class, false));

        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.piglin.PiglinBrute.class, false));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.monster.piglin.Piglin.class, false));
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The inherited setup runs first; everything below builds on the entity as it leaves it.
        SpawnGroupData result = super.m_6518_(level, diff, reason, data, tag);

        // Only natural and chunk-generation spawns can make a leader; spawn eggs, commands and the
        // TRIGGERED spawns made by spawnFollowers cannot.
        boolean natural = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
        if (natural && leaderUUID == null) {
            this.isGroupLeader = true;
        }

        if (reason == MobSpawnType.SPAWN_EGG) {
            this.m_21530_();
        }

        // Up to five tries to get a gun whose stats and stack both resolve; if all fail, m_8119_
        // keeps retrying.
        for (int i = 0; i < 5 && !gunAssigned; i++) giveRandomGun();
        equipArmor();

        // Followers are placed from this entity's position and yaw at this moment, and only when
        // the level is a ServerLevel.
        if (this.isGroupLeader && level instanceof ServerLevel sLevel) {
            spawnFollowers(sLevel);
        }

        // A commander that got initAsFollower before spawning follows by side (left or right)
        // rather than by numbered slot.
        if (this.leaderUUID != null) {
            this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
        }

        return result;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // ── Friendly-fire protection — check FIRST ────────────────────────
        Entity indirect = source.m_7639_();
        // Rejecting here, before super.m_6469_, means hits from fellow SWAT entities apply no
        // damage and cause no retaliation or alert.
        if (indirect instanceof SwatSoldierEntity || indirect instanceof SwatCommanderEntity)
            return false;
        Entity direct = source.m_7640_();
        // Also covers projectiles whose owner is a SWAT entity when the source reports the
        // projectile and the shooter as different entities.
        if (direct != indirect && direct instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            if (owner instanceof SwatSoldierEntity || owner instanceof SwatCommanderEntity) return false;
        }
        boolean hurt = super.m_6469_(source, amount);
        // Retaliation happens only on the server and only when the hit actually landed; a
        // self-inflicted source is ignored.
        if (hurt && !m_9236_().f_46443_) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity living && living != this) {

                // An existing target is kept, but grudgeTarget always records the newest attacker,
                // so m_8119_ can switch to it later.
                if (m_5448_() == null) this.m_6710_(living);

                this.grudgeTarget = living;

                alertNearby(living);
            }
        }
        return hurt;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitRecently) {
        super.m_7472_(source, looting, hitRecently);

        // Chances: roll at or above 0.20 drops nothing extra; below 0.05 drops a gun copy plus
        // ammo; from 0.05 up to 0.20 drops one worn armor piece plus ammo.
        float roll = this.f_19796_.m_188501_();
        if (roll >= 0.20f) return;

        // Ammo count is 10 plus a bounded random int under 16, giving 10 to 25 rounds.
        int ammoCount = 10 + this.f_19796_.m_188503_(16);
        ItemStack ammo = buildAmmoStack(ammoCount);

        if (roll < 0.05f) {
            if (!this.currentGunStack.m_41619_())
                this.m_19983_(this.currentGunStack.m_41777_());
            if (!ammo.m_41619_())
                this.m_19983_(ammo);
        } else {

            ItemStack armorDrop = randomArmorDrop();
            if (!armorDrop.m_41619_())
                this.m_19983_(armorDrop);
            if (!ammo.m_41619_())
                this.m_19983_(ammo);
        }
    }

    private ItemStack buildAmmoStack(int count) {
        // Falls back to "rifle_ammo" when no gun was ever assigned; the result may be empty, which
        // the callers check.
        String ammoId = (this.currentStats != null) ? this.currentStats.ammoId : "rifle_ammo";
        return SbwGuns.createAmmoStack(ammoId, count);
    }

    private ItemStack randomArmorDrop() {
        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        };
        // Picks one of the four armor slots with equal chance; an empty slot yields no drop.
        EquipmentSlot slot = slots[this.f_19796_.m_188503_(slots.length)];
        ItemStack worn = this.m_6844_(slot);
        if (worn.m_41619_()) return ItemStack.f_41583_;
        ItemStack drop = worn.m_41777_();
        // Damaged copies keep at least 1 durability point. Example: with m_41776_ at 100, dmg is 1
        // plus a value from 0 to 98, so 1 to 99.
        if (drop.m_41763_() && drop.m_41776_() > 1) {
            int dmg = 1 + this.f_19796_.m_188503_(drop.m_41776_() - 1);
            drop.m_41721_(dmg);
        }
        return drop;
    }

    private void alertNearby(LivingEntity attacker) {

        // The search box is this entity's bounding box grown by 16 blocks on every side; only
        // members without a current target are redirected.
        List<SwatSoldierEntity> soldiers = m_9236_().m_45976_(SwatSoldierEntity.class,
                m_20191_().m_82400_(16.0));
        for (SwatSoldierEntity s : soldiers)
            if (s.m_5448_() == null) s.m_6710_(attacker);

        List<SwatCommanderEntity> commanders = m_9236_().m_45976_(SwatCommanderEntity.class,
                m_20191_().m_82400_(16.0));
        // Skips itself so its own target, already set in m_6469_, is not touched.
        for (SwatCommanderEntity c : commanders)
            if (c != this && c.m_5448_() == null) c.m_6710_(attacker);
    }

    @Override
    public void m_6043_() {
        // Exempt entities stay. Otherwise it is removed when no player is found (the -1 range puts
        // no limit on the search) or the nearest one is over 100 blocks away.
        if (m_21532_()) return;

        var nearest = this.m_9236_().m_45930_(this, -1.0d);
        if (nearest == null || nearest.m_20270_(this) > 100.0) {
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && isReloading) {
            // Example: with reloadDurationTicks at 60, the magazine refills 60 server ticks after
            // startReload.
            reloadCountdown--;
            if (reloadCountdown <= 0) {
                currentAmmo  = maxAmmo;
                isReloading  = false;
            }
        }

        // Restores 1.0 health every 200 ticks while alive.
        if (!m_9236_().f_46443_ && (this.f_19797_ % 200 == 0) && m_6084_()) {
            this.m_5634_(1.0F);
        }
        if (!m_9236_().f_46443_ && !gunAssigned) {
            // Retries every tick for the first 100 ticks, then every tenth tick; a late success
            // sends an equipment packet so clients see the gun.
            if (this.f_19797_ <= 100 || (this.f_19797_ % 10 == 0)) {
                giveRandomGun();
                if (gunAssigned) forceEquipmentSync();
            }
        }
        // Runs every tick until a chest piece resolves, because armorAssigned depends only on the
        // chest.
        if (!m_9236_().f_46443_ && !armorAssigned) {
            equipArmor();
            if (armorAssigned) forceEquipmentSync();
        }
        if (!m_9236_().f_46443_) {

            LivingEntity curTarget = this.m_5448_();
            if (curTarget != null) {
                double distToTarget = this.m_20270_(curTarget);
                // Targets farther than 30 blocks are dropped, even ones chosen by the grudge or
                // alert logic.
                if (distToTarget > 30.0) {
                    this.m_6710_(null);
                }
            }

            if (this.m_5448_() == null && grudgeTarget != null) {
                if (grudgeTarget.m_6084_() && this.m_20270_(grudgeTarget) <= 30.0) {
                    this.m_6710_(grudgeTarget);
                } else {
                    grudgeTarget = null;
                }
            }

            boolean shouldAim = this.m_5448_() != null;
            // Writes only on change, so the synced value is not set again on ticks where nothing
            // changed.
            if (this.f_19804_.m_135370_(DATA_IS_AIMING) != shouldAim) {
                this.f_19804_.m_135381_(DATA_IS_AIMING, shouldAim);
            }
        }
    }

    private void giveRandomGun() {
        try {
            // Nothing is changed unless the stats and a non-empty stack both resolve; any
            // exception is swallowed and gunAssigned stays false.
            String gunId = SbwGuns.randomGunId(this.f_19796_, SbwGuns.SOLDIER_POOL);
            SbwGuns.GunStats st = SbwGuns.stats(gunId);
            if (st == null) return;

            ItemStack gunStack = SbwGuns.createGunStack(gunId);
            if (gunStack.m_41619_()) return;

            this.currentGunId    = gunId;
            this.currentStats    = st;
            // Clamps keep stats usable: at least 1 round per magazine, at least 1 damage, and a
            // reload of at least 20 ticks.
            this.maxAmmo         = Math.max(1, st.magazine);
            this.currentAmmo     = this.maxAmmo;
            this.shotIntervalMs  = st.shotIntervalMs;
            this.bulletDamage    = Math.max(1f, st.damage);
            this.reloadDurationTicks = Math.max(20, st.emptyReload);
            this.currentGunStack = gunStack;

            this.m_8061_(EquipmentSlot.MAINHAND, gunStack);
            this.m_21409_(EquipmentSlot.MAINHAND, 0f);
            gunAssigned = true;
        } catch (Exception ignored) {}
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // Checks run in order: stats present, shot spacing elapsed, not reloading, ammo left (else
        // start reload), server level. Only after all pass is a shot used.
        if (this.currentStats == null) return;

        long now = System.currentTimeMillis();

        if (now - lastShotMs < shotIntervalMs) return;
        if (isReloading) return;
        if (currentAmmo <= 0) { startReload(); return; }
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // A new burst of 4 to 7 shots starts only after the 900 ms pause. Example: with
        // shotIntervalMs 100, a 5-shot burst spans about 400 ms, then waits 900 ms.
        if (burstShotsRemaining <= 0) {
            if (now < burstPauseUntilMs) return;
            burstShotsRemaining = 4 + this.f_19796_.m_188503_(4);
        }

        lastShotMs = now;
        currentAmmo--;

        // Muzzle sits 0.28 to the side, 0.35 forward and 1.2 up. Example: yaw 0 gives rightX
        // −0.28, rightZ 0, fwdX 0, fwdZ 0.35.
        float yawRad = (float) Math.toRadians(m_146908_());
        double rightX = -Math.cos(yawRad) * 0.280;
        double rightZ = -Math.sin(yawRad) * 0.280;
        double fwdX   = -Math.sin(yawRad) * 0.350;
        double fwdZ   =  Math.cos(yawRad) * 0.350;
        Vec3 gunPos = new Vec3(m_20185_() + rightX + fwdX,
                m_20186_() + 1.2,
                m_20189_() + rightZ + fwdZ);

        // Aims at 60% of the target's height above its feet position.
        double tgtY = target.m_20186_() + target.m_20206_() * 0.6;
        Vec3 toTarget = new Vec3(target.m_20185_(), tgtY, target.m_20189_()).m_82546_(gunPos);
        double dist = toTarget.m_82553_();

        // Example: at distance 16 the miss chance is 0.20; a miss widens spread from 0.02 to 0.15.
        float missChance = missChanceForDist(dist);
        boolean miss   = this.f_19796_.m_188501_() < missChance;
        Vec3    dir    = applySpread(toTarget.m_82541_(), miss ? 0.15f : 0.02f);

        SbwGuns.playFire(serverLevel, this, this.currentStats);
        boolean spawned = SbwGuns.spawnBullet(this, serverLevel, gunPos, dir, this.currentStats);

        // Direct damage is a fallback used only when no bullet entity was spawned and the roll was
        // not a miss.
        if (!spawned && !miss)
            target.m_6469_(this.m_269291_().m_269333_(this), bulletDamage);

        // Reload starts right after the last round, not on the next call.
        if (currentAmmo <= 0) startReload();

        // The burst count drops even when a reload starts, so an unfinished burst continues once
        // the reload is done.
        burstShotsRemaining--;
        if (burstShotsRemaining <= 0) {
            burstPauseUntilMs = now + 900L;
        }
    }

    private void startReload() {
        // Repeat calls during a reload do nothing, so the countdown is not reset and the sound is
        // not replayed.
        if (isReloading) return;
        isReloading = true;
        reloadCountdown = reloadDurationTicks;
        if (m_9236_() instanceof ServerLevel sl && currentStats != null)
            SbwGuns.playReload(sl, this, currentStats);
    }

    /**
     * Bands are inclusive at their upper edge: 14 gives 0.10, 14.5 gives 0.20, anything beyond 22
     * gives 0.35.
     */
    private static float missChanceForDist(double d) {
        if (d <= 14) return 0.10f;
        if (d <= 18) return 0.20f;
        if (d <= 22) return 0.25f;
        return 0.35f;
    }

    private Vec3 applySpread(Vec3 dir, float spread) {
        if (spread <= 0f) return dir;
        // Each axis gets an independent offset between −spread and +spread; renormalising keeps
        // the result a unit direction.
        float rx = (this.f_19796_.m_188501_() - 0.5f) * 2f * spread;
        float ry = (this.f_19796_.m_188501_() - 0.5f) * 2f * spread;
        float rz = (this.f_19796_.m_188501_() - 0.5f) * 2f * spread;
        return dir.m_82520_(rx, ry, rz).m_82541_();
    }

    private void forceEquipmentSync() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        List<com.mojang.datafixers.util.Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        // Sends every non-empty slot in one packet, not just the slot that changed.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) equipment.add(com.mojang.datafixers.util.Pair.of(slot, stack));
        }
        if (!equipment.isEmpty()) {
            sl.m_7726_().m_8445_(this, new ClientboundSetEquipmentPacket(m_19879_(), equipment));
        }
    }

    private void equipArmor() {
        Item helmet     = getArsenalItem("UN_MILITARY_BERET");
        Item chest      = getArsenalItem("SWAT_ARMOR_CHESTPLATE");
        Item leggings   = getArsenalItem("SWAT_ARMOR_LEGGINGS");
        Item boots      = getArsenalItem("SWAT_ARMOR_BOOTS");

        // Missing pieces are skipped, and the slots already set are set again with fresh stacks on
        // each retry from m_8119_.
        if (helmet != null) this.m_8061_(EquipmentSlot.HEAD,  new ItemStack(helmet));
        if (chest != null) this.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
        if (leggings != null) this.m_8061_(EquipmentSlot.LEGS, new ItemStack(leggings));
        if (boots != null) this.m_8061_(EquipmentSlot.FEET, new ItemStack(boots));
        this.m_21409_(EquipmentSlot.HEAD, 0f);
        this.m_21409_(EquipmentSlot.CHEST, 0f);
        this.m_21409_(EquipmentSlot.LEGS, 0f);
        this.m_21409_(EquipmentSlot.FEET, 0f);
        this.m_21409_(EquipmentSlot.MAINHAND, 0f);
        // Only the chest decides success, so a missing helmet, leggings or boots never causes a
        // retry.
        if (chest != null) armorAssigned = true;
    }

    private static Item getArsenalItem(String fieldName) {
        try {
            // Looks up a static field by name on an item class loaded by name, then calls its
            // no-argument get(); any failure, including the class being absent, returns null. The
            // lookup repeats on every call.
            Class<?> modItems = Class.forName("net.marblednull.marbledsarsenal.init.ModItems");
            java.lang.reflect.Field f = modItems.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object registryObject = f.get(null);
            return (Item) registryObject.getClass().getMethod("get").invoke(registryObject);
        } catch (Exception ignored) { return null; }
    }

    private void setArmorSlot(EquipmentSlot slot, ResourceLocation key) {
        // Sets the slot only when the registry returns an item for the key.
        Item item = ForgeRegistries.ITEMS.getValue(key);
        if (item != null) this.m_8061_(slot, new ItemStack(item));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the leader link is added here; grudge, gun, ammo and leader status are not written
        // by this method.
        super.m_7380_(tag);
        if (leaderUUID != null) {
            tag.m_128362_("LeaderUUID", leaderUUID);
            tag.m_128379_("IsFollowerRight", isFollowerRight);
            tag.m_128405_("FollowerSlot", followerSlot);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Rebuilds the follow goal on load, because goals are not read from the tag.
        if (tag.m_128403_("LeaderUUID")) {
            this.leaderUUID = tag.m_128342_("LeaderUUID");
            this.isFollowerRight = tag.m_128471_("IsFollowerRight");
            this.followerSlot = tag.m_128451_("FollowerSlot");
            if (this.followerSlot < 0)
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
            else
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.followerSlot));
        }
    }

    private void spawnFollowers(ServerLevel serverLevel) {
        for (int i = 0; i < 2; i++) {
            // Two followers: i = 0 is right, i = 1 is left.
            boolean right = (i == 0);
            var follower = ModEntities.SWAT_SOLDIER.get().m_20615_(serverLevel);
            if (follower != null) {
                // Linking happens before m_6518_ runs on the follower, so its own spawn setup
                // already sees the leader.
                follower.initAsFollower(this.m_20148_(), right);
                double yawRad = Math.toRadians(this.m_146908_());
                // Offsets are 2.5 blocks sideways of the facing direction. Example: yaw 0 puts the
                // right follower at x − 2.5 and the left at x + 2.5.
                double offsetX = (right ? -1 : 1) * Math.cos(yawRad) * 2.5;
                double offsetZ = (right ? -1 : 1) * Math.sin(yawRad) * 2.5;
                follower.m_7678_(
                        this.m_20185_() + offsetX, this.m_20186_(),
                        this.m_20189_() + offsetZ, this.m_146908_(), 0f);
                follower.m_6518_(serverLevel, serverLevel.m_6436_(follower.m_20183_()), MobSpawnType.TRIGGERED, null, null);
                serverLevel.m_7967_(follower);
            }
        }
    }

    public static boolean checkSpawnRules(EntityType<? extends SwatCommanderEntity> type,
                                          LevelAccessor level, MobSpawnType reason,
                                          BlockPos pos, RandomSource random) {
        // Peaceful difficulty blocks every spawn reason.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
            int weight = MilitaryBaseConfig.spawnWeight();
            if (weight <= 0) return false;
            // Natural spawns pass with chance weight out of 100: weight 25 passes about a quarter
            // of the time, and 100 or more always passes.
            if (random.m_188503_(100) >= weight) return false;
        }
        // Any other commander within r blocks horizontally and 64 vertically blocks the spawn.
        // Example: r 48 gives a 96 by 128 by 96 box.
        int r = MilitaryBaseConfig.squadMinDistance();
        AABB box = new AABB(pos.m_123341_() - r, pos.m_123342_() - 64, pos.m_123343_() - r,
                pos.m_123341_() + r, pos.m_123342_() + 64, pos.m_123343_() + r);
        return level.m_45976_(SwatCommanderEntity.class, box).isEmpty();
    }
}
