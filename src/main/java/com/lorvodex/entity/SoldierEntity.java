/*
 * Defines a gun-carrying mob that hunts hostile mobs, and players when the config flag is set,
 * takes a random gun through SbwGuns and wears armor items looked up by reflection from an
 * external item class. Spawn finalization hands out the gun and armor, makes natural spawns with
 * no leader into group leaders that create two follower soldiers, and gives followers a
 * FollowLeaderGoal. The per-tick method retries gun and armor assignment, finishes reloads, heals
 * and manages targets and the synced aiming flag. The ranged-attack method fires rate-limited
 * bursts and shares ammo and reload state with the tick method.
 */
package com.lorvodex.entity;

import com.lorvodex.MilitaryBaseConfig;
import com.lorvodex.SbwGuns;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class SoldierEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Synced boolean read by isAiming; the tick method keeps it equal to whether a target is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING =
            SynchedEntityData.m_135353_(SoldierEntity.class, EntityDataSerializers.f_135035_);

    // ── Arsenal gun state ──────────────────────────────────────────────────
    private String currentGunId = null;
    /**
     * Stays null until giveRandomGun succeeds; the attack method does nothing while it is null,
     * and buildAmmoStack reads its ammo id.
     */
    private SbwGuns.GunStats currentStats = null;
    /**
     * Empty until a gun is given, so the weapon branch of the death loot drops only ammo in that
     * case.
     */
    private ItemStack currentGunStack = ItemStack.f_41583_;
    private int maxAmmo = 30;
    private int currentAmmo = 30;
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis, not server ticks.
     */
    private long shotIntervalMs = 100;
    private long lastShotMs = 0;
    /**
     * Shots left in the current burst; when it reaches zero the next burst may start only after
     * burstPauseUntilMs.
     */
    private int burstShotsRemaining = 0;
    private long burstPauseUntilMs = 0;
    /**
     * Applied only as direct damage when no bullet entity could be spawned.
     */
    private float bulletDamage = 6f;
    private boolean isReloading = false;
    /**
     * Counted down once per server tick from reloadDurationTicks; the magazine refills when it
     * reaches zero.
     */
    private int reloadCountdown = 0;
    private int reloadDurationTicks = 60;
    /**
     * The tick method keeps retrying the gun or armor until these become true.
     */
    private boolean gunAssigned = false;
    private boolean armorAssigned = false;

    // ── Grudge: who hurt us, we remember them ────────────────────────────
    private LivingEntity grudgeTarget = null;

    /**
     * Sets the side-based link only and adds no goal; spawn finalization adds the FollowLeaderGoal
     * if leaderUUID is set when it runs.
     */
    public void initAsFollower(java.util.UUID leaderUUID, boolean right) {
        this.leaderUUID = leaderUUID; this.isFollowerRight = right;
    }
    public java.util.UUID getLeaderUUID() { return leaderUUID; }
    public int getFollowerSlot() { return followerSlot; }
    /**
     * Accepted only when no leader is set, otherwise returns false and changes nothing; the
     * slot-based FollowLeaderGoal is added at once at priority 3.
     */
    public boolean assignLeader(java.util.UUID newLeaderUUID, int slot) {
        if (leaderUUID != null) return false;
        this.leaderUUID = newLeaderUUID;
        this.followerSlot = slot;
        this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, newLeaderUUID, slot));
        return true;
    }

    public SoldierEntity(EntityType<? extends SoldierEntity> type, Level level) { super(type, level); }

    @Override
    protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_IS_AIMING, false); }
    public boolean isAiming() { return this.f_19804_.m_135370_(DATA_IS_AIMING); }
    public boolean m_6573_(Player player) { return false; }

    /**
     * Starts from the Monster base set and overrides four attribute values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.192)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22284_, 6.0);
    }

    private boolean isGroupLeader = false;
    private UUID leaderUUID = null;
    private boolean isFollowerRight = false;
    /**
     * -1 means no slot; loading then chooses the side-based FollowLeaderGoal instead of the
     * slot-based one.
     */
    private int followerSlot = -1;

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // Attack interval 1 lets the goal ask for a shot very often; the real pace comes from the
        // millisecond rate limit and bursts in the attack method. Priority 3 is left to
        // FollowLeaderGoal.
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0D, 1, 20.0F));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Take revenge
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Attack players only if "attack unprovoked" is enabled
        if (MilitaryBaseConfig.ATTACK_PLAYERS_UNPROVOKED.get())
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
        // Every hostile type shares priority 2 and is targeted without needing line of sight.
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
    public SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
                                   net.minecraft.world.entity.MobSpawnType spawnType,
                                   @javax.annotation.Nullable SpawnGroupData groupData, @javax.annotation.Nullable net.minecraft.nbt.CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        boolean isNaturalSpawn = spawnType == net.minecraft.world.entity.MobSpawnType.NATURAL
                || spawnType == net.minecraft.world.entity.MobSpawnType.CHUNK_GENERATION;
        // Followers get leaderUUID before they are finalized, so this check and their TRIGGERED
        // spawn type both keep them from becoming leaders and spawning followers of their own.
        if (isNaturalSpawn && leaderUUID == null) {
            isGroupLeader = true;
        }
        // Spawn-egg soldiers never despawn
        if (spawnType == net.minecraft.world.entity.MobSpawnType.SPAWN_EGG) m_21530_();
        // Give weapon immediately
        for (int i = 0; i < 5 && !this.gunAssigned; i++) giveRandomGun();
        equipArmor();
        // Spawn followers if leader
        if (isGroupLeader && level instanceof net.minecraft.server.level.ServerLevel srv) spawnFollowers(srv);
        // Following if follower
        if (leaderUUID != null) this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, leaderUUID, isFollowerRight));
        return result;
    }

    // ── Hurt: remember who hurt us, friendly fire protection, alert allies
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Don't take damage from soldiers/commanders or projectiles they shot
        Entity attacker = source.m_7639_();
        // Damage caused by a soldier or commander is refused outright and reported as not hit.
        if (attacker instanceof SoldierEntity || attacker instanceof DesertCommanderEntity) return false;
        // Projectile shot by soldier - check owner
        Entity direct = source.m_7640_();
        // When the direct entity is a projectile rather than the causing entity, its owner is
        // checked too, so bullets from allies are also ignored.
        if (direct != attacker && direct instanceof net.minecraft.world.entity.projectile.Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof SoldierEntity || owner instanceof DesertCommanderEntity) return false;
        }

        boolean hit = super.m_6469_(source, amount);
        // Grudge and alerts run only on the server and only when the damage actually landed.
        if (hit && !this.m_9236_().f_46443_) {
            if (attacker instanceof LivingEntity la && la != this) {
                // Remember who hurt us
                this.grudgeTarget = la;
                // Immediately retaliate if not in combat
                if (this.m_5448_() == null) this.m_6710_(la);
                // Alert nearby soldiers
                alertNearby(la);
            }
        }
        return hit;
    }

    @Override
    protected void m_7472_(net.minecraft.world.damagesource.DamageSource source, int looting, boolean hit) {
        super.m_7472_(source, looting, hit);
        float roll = this.f_19796_.m_188501_();
        if (roll >= 0.20f) return; // no death loot most of the time

        // Always drop some ammo alongside anything else
        int rounds = 10 + this.f_19796_.m_188503_(16); // 10..25 rounds
        // Built before the branch so both drop paths share it; it may be empty, hence the checks
        // below.
        ItemStack ammo = buildAmmoStack(rounds);

        if (roll < 0.05f) {
            // 5% - Weapon drop: give back the gun they had + ammo
            if (!currentGunStack.m_41619_()) this.m_19983_(currentGunStack.m_41777_());
            if (!ammo.m_41619_()) this.m_19983_(ammo);
        } else {
            // 15% - Armor drop: random damaged piece + ammo
            ItemStack gear = randomArmorDrop();
            if (!gear.m_41619_()) this.m_19983_(gear);
            if (!ammo.m_41619_()) this.m_19983_(ammo);
        }
    }

    private ItemStack buildAmmoStack(int amount) {
        // Falls back to "rifle_ammo" when no gun was ever given.
        String ammoId = currentStats != null ? currentStats.ammoId : "rifle_ammo";
        return SbwGuns.createAmmoStack(ammoId, amount);
    }

    private ItemStack randomArmorDrop() {
        EquipmentSlot[] slots = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET
        };
        // Each of the four armor slots is equally likely; an empty slot means no gear drops, but
        // ammo still does.
        EquipmentSlot slot = slots[this.f_19796_.m_188503_(slots.length)];
        ItemStack equipped = this.m_6844_(slot);
        if (equipped.m_41619_()) return ItemStack.f_41583_;
        ItemStack drop = equipped.m_41777_();
        // Damage it so it looks battle-worn (random damage, never fully broken)
        if (drop.m_41763_() && drop.m_41776_() > 1) {
            // Damage is 1 to max-1: with 100 durability the roll is 0..98, so damage is 1..99 and
            // the piece never breaks.
            int dmg = 1 + this.f_19796_.m_188503_(drop.m_41776_() - 1);
            drop.m_41721_(dmg);
        }
        return drop;
    }

    private void alertNearby(LivingEntity attacker) {
        // The box is this soldier's own box grown by 16 blocks; the list includes this soldier,
        // which is skipped below.
        List<SoldierEntity> nearby = this.m_9236_().m_45976_(
            SoldierEntity.class, this.m_20191_().m_82400_(16.0));
        for (SoldierEntity s : nearby) {
            // Only idle allies are redirected, so an ally already fighting keeps its own target.
            if (s != this && s.m_5448_() == null) {
                s.m_6710_(attacker);
            }
        }
        // Also alert nearby commanders
        List<DesertCommanderEntity> nearbyCmd = this.m_9236_().m_45976_(
            DesertCommanderEntity.class, this.m_20191_().m_82400_(16.0));
        for (DesertCommanderEntity c : nearbyCmd) {
            if (c.m_5448_() == null) c.m_6710_(attacker);
        }
    }

    @Override
    public void m_6043_() {
        // Soldiers flagged as persistent, such as spawn-egg ones, are never removed here.
        if (this.m_21532_()) return;
        Player player = this.m_9236_().m_45930_(this, -1.0D);
        // Otherwise the soldier is removed at once when no player exists or the nearest is more
        // than 100 blocks away.
        if (player == null || player.m_20270_(this) > 100.0D) this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Pre-decrement: with a 60-tick reload the magazine refills on the 60th tick after
        // startReload.
        if (!this.m_9236_().f_46443_ && this.isReloading && --this.reloadCountdown <= 0) {
            this.currentAmmo = this.maxAmmo;
            this.isReloading = false;
        }
        // Regeneration: 1 HP every 200 ticks on server
        if (!this.m_9236_().f_46443_ && (this.f_19797_ % 200 == 0) && this.m_6084_()) this.m_5634_(1.0f);
        // Retries every tick for the first 100 ticks, then only on every tenth tick (110, 120, …).
        if (!this.m_9236_().f_46443_ && !this.gunAssigned && (this.f_19797_ <= 100 || this.f_19797_ % 10 == 0)) {
            giveRandomGun();
            // A gun given after spawn is pushed to clients explicitly so they see it in hand.
            if (this.gunAssigned) forceEquipmentSync();
        }
        // Keep retrying armor until the chest piece could be equipped
        if (!this.m_9236_().f_46443_ && !this.armorAssigned) {
            // While getArsenalItem returns null for the chest piece, this reruns the four
            // reflective lookups every server tick.
            equipArmor();
            if (this.armorAssigned) forceEquipmentSync();
        }
        if (!this.m_9236_().f_46443_) {
            // Deaggro if target too far
            LivingEntity target = this.m_5448_();
            // Targets more than 30 blocks away are dropped.
            if (target != null && this.m_20270_(target) > 30.0D) this.m_6710_(null);
            // Re-engage grudge target if idle
            if (this.m_5448_() == null && this.grudgeTarget != null) {
                // The grudge uses the same 30-block limit; a dead or distant grudge target is
                // forgotten for good.
                if (this.grudgeTarget.m_6084_() && this.m_20270_(this.grudgeTarget) <= 30.0D) {
                    this.m_6710_(this.grudgeTarget);
                } else {
                    this.grudgeTarget = null; // gave up if too far or dead
                }
            }
            boolean current = this.isAiming();
            boolean shouldAim = (this.m_5448_() != null);
            // The synced value is written only when it changes.
            if (current != shouldAim) this.f_19804_.m_135381_(DATA_IS_AIMING, shouldAim);
        }
    }

    private void giveRandomGun() {
        try {
            // Pick from the soldier gun pool
            String gunId = SbwGuns.randomGunId(this.f_19796_, SbwGuns.SOLDIER_POOL);
            // Any early return or exception leaves gunAssigned false, so callers simply try again
            // later.
            SbwGuns.GunStats st = SbwGuns.stats(gunId);
            if (st == null) return;
            ItemStack stack = SbwGuns.createGunStack(gunId);
            if (stack.m_41619_()) return;

            // Store state
            this.currentGunId = gunId;
            this.currentStats = st;
            // Stats are clamped: magazine at least 1, damage at least 1, reload at least 20 ticks.
            this.maxAmmo = Math.max(1, st.magazine);
            this.currentAmmo = this.maxAmmo;
            this.shotIntervalMs = st.shotIntervalMs;
            this.bulletDamage = Math.max(1f, st.damage);
            this.reloadDurationTicks = Math.max(20, st.emptyReload);
            this.currentGunStack = stack;

            // Equip gun in main hand
            this.m_8061_(EquipmentSlot.MAINHAND, stack);
            // Zero drop chance for the hand slot, so the gun only comes back through the weapon
            // branch of the death loot.
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
            // Do NOT touch EquipmentSlot.HEAD here - armor is managed by equipArmor() / forceEquipmentSync()
            this.gunAssigned = true;
        } catch (Exception ignored) {}
    }

    @Override
    public void m_6504_(LivingEntity target, float pull) {
        // Gates in order: no gun, too soon since the last shot, reloading, empty magazine (starts
        // a reload), not on a server level.
        if (this.currentStats == null) return;
        long now = System.currentTimeMillis();
        if (now - this.lastShotMs < this.shotIntervalMs) return; // rate limit
        if (this.isReloading) return;
        if (this.currentAmmo <= 0) { startReload(); return; }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Burst logic: 4-7 bullets per burst for guns
        if (this.burstShotsRemaining <= 0) {
            if (now < this.burstPauseUntilMs) return; // pause between bursts
            // A new burst of 4 to 7 shots starts only after the pause: with a 100 ms interval and
            // 5 shots, five shots go out at least 100 ms apart, then 900 ms of silence.
            this.burstShotsRemaining = 4 + this.f_19796_.m_188503_(4); // 4-7 shots per burst
        }
        this.lastShotMs = now;
        this.currentAmmo--;

        // Gun world position: to the side of and slightly in front of the shoulder
        float yawRad = (float) Math.toRadians(this.m_146908_());
        // With yaw converted to radians, (-cos, -sin) points sideways and (-sin, cos) points
        // forward, giving a muzzle 0.28 to the side, 0.35 ahead and 1.2 above the feet.
        double sideX = -Math.cos(yawRad) * 0.28;  // perpendicular to look direction
        double sideZ = -Math.sin(yawRad) * 0.28;
        double fwdX = -Math.sin(yawRad) * 0.35;  // slightly forward along look direction
        double fwdZ = Math.cos(yawRad) * 0.35;
        Vec3 gunPos = new Vec3(this.m_20185_() + sideX + fwdX, this.m_20186_() + 1.2, this.m_20189_() + sideZ + fwdZ);

        // Aim at target chest
        double aimY = target.m_20186_() + target.m_20206_() * 0.6;
        Vec3 toTarget = new Vec3(target.m_20185_(), aimY, target.m_20189_()).m_82546_(gunPos);
        double dist = toTarget.m_82553_();

        // Miss check
        float missChance = missChanceForDist(dist);
        // At 16 blocks the miss chance is 0.20; a miss widens the per-component spread from 0.02
        // to 0.15.
        boolean miss = this.f_19796_.m_188501_() < missChance;
        Vec3 dir = applySpread(toTarget.m_82541_(), miss ? 0.15f : 0.02f);

        // Play fire sound and spawn bullet
        SbwGuns.playFire(serverLevel, this, this.currentStats);
        boolean spawned = SbwGuns.spawnBullet(this, serverLevel, gunPos, dir, this.currentStats);
        // Direct damage is only a fallback when no bullet entity spawned; a missed shot then does
        // nothing.
        if (!spawned && !miss) {
            target.m_6469_(this.m_269291_().m_269333_(this), this.bulletDamage);
        }

        // Reloading starts right after the last round rather than on the next call.
        if (this.currentAmmo <= 0) startReload();

        // Burst management
        this.burstShotsRemaining--;
        if (this.burstShotsRemaining <= 0) {
            this.burstPauseUntilMs = now + 900L; // 900ms pause between bursts
        }
    }

    private void startReload() {
        // Repeated calls while reloading do not restart the countdown or replay the sound.
        if (this.isReloading) return;
        this.isReloading = true;
        this.reloadCountdown = this.reloadDurationTicks;
        if (this.m_9236_() instanceof ServerLevel sl && this.currentStats != null)
            SbwGuns.playReload(sl, this, this.currentStats);
    }

    private static float missChanceForDist(double d) {
        // Bounds are inclusive: 14.0 gives 0.10, 14.5 gives 0.20, 22.0 gives 0.25, anything
        // farther 0.35.
        if (d <= 14.0) return 0.10f;
        if (d <= 18.0) return 0.20f;
        if (d <= 22.0) return 0.25f;
        return 0.35f;
    }

    /**
     * The spread value is added as a raw offset to each component of a unit vector and the result
     * is renormalized, so it is not an angle. Zero or negative input returns the direction
     * unchanged.
     */
    private Vec3 applySpread(Vec3 dir, float spread) {
        if (spread <= 0.0f) return dir;
        // Each offset is uniform in [-spread, spread), so with 0.02 every component moves by at
        // most 0.02 before renormalizing.
        float dx = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        float dy = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        float dz = (this.f_19796_.m_188501_() - 0.5f) * 2.0f * spread;
        return dir.m_82520_(dx, dy, dz).m_82541_();
    }

    private void forceEquipmentSync() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        // Collects every non-empty slot into one equipment packet; cleared slots are left out, and
        // nothing is sent if all are empty.
        List<Pair<EquipmentSlot, ItemStack>> changes = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            if (!stack.m_41619_()) changes.add(Pair.of(slot, stack));
        }
        if (!changes.isEmpty())
            serverLevel.m_7726_().m_8445_(this, new ClientboundSetEquipmentPacket(this.m_19879_(), changes));
    }

    private void equipArmor() {
        // Each call does four reflective lookups; any missing piece is skipped.
        var helmet = getArsenalItem("DESERT_MILITARY_ARMOR_HELMET");
        var chest = getArsenalItem("DESERT_MILITARY_ARMOR_CHESTPLATE");
        var legs = getArsenalItem("DESERT_MILITARY_ARMOR_LEGGINGS");
        var boots = getArsenalItem("DESERT_MILITARY_ARMOR_BOOTS");
        if (helmet != null) this.m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
        if (chest != null) this.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
        if (legs != null) this.m_8061_(EquipmentSlot.LEGS, new ItemStack(legs));
        if (boots != null) this.m_8061_(EquipmentSlot.FEET, new ItemStack(boots));
        // Zero drop chance on all armor slots and the hand, so gear leaves only through the
        // death-loot code.
        this.m_21409_(EquipmentSlot.HEAD, 0.0f);
        this.m_21409_(EquipmentSlot.CHEST, 0.0f);
        this.m_21409_(EquipmentSlot.LEGS, 0.0f);
        this.m_21409_(EquipmentSlot.FEET, 0.0f);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        // Only the chest piece decides success, so a missing helmet, leggings or boots never
        // triggers a retry.
        if (chest != null) this.armorAssigned = true; // chest is the key piece
    }

    private static net.minecraft.world.item.Item getArsenalItem(String fieldName) {
        try {
            // Loads the item holder class by name, reads the named static field and calls its
            // no-argument get(); any failure returns null, and nothing is cached.
            Class<?> items = Class.forName("net.marblednull.marbledsarsenal.init.ModItems");
            java.lang.reflect.Field f = items.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object registryObject = f.get(null);
            return (net.minecraft.world.item.Item) registryObject.getClass().getMethod("get").invoke(registryObject);
        } catch (Exception e) { return null; }
    }

    private void setArmorSlot(EquipmentSlot slot, ResourceLocation id) {
        net.minecraft.world.item.Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item != null) this.m_8061_(slot, new ItemStack(item));
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        // Only the leader link is written, and only when a leader is set.
        if (this.leaderUUID != null) {
            tag.m_128362_("LeaderUUID", this.leaderUUID);
            tag.m_128379_("IsFollowerRight", this.isFollowerRight);
            tag.m_128405_("FollowerSlot", this.followerSlot);
        }
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // A saved slot of 0 or more restores the slot-based goal; otherwise the side-based goal is
        // used.
        if (tag.m_128403_("LeaderUUID")) {
            this.leaderUUID = tag.m_128342_("LeaderUUID");
            this.isFollowerRight = tag.m_128471_("IsFollowerRight");
            this.followerSlot = tag.m_128451_("FollowerSlot");
            if (this.followerSlot >= 0) {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.followerSlot));
            } else {
                this.f_21345_.m_25352_(3, new FollowLeaderGoal(this, this.leaderUUID, this.isFollowerRight));
            }
        }
    }

    private void spawnFollowers(net.minecraft.server.level.ServerLevel level) {
        for (int i = 0; i < 2; i++) {
            // The first follower (i = 0) goes on the right side, the second on the left.
            final boolean isRight = (i == 0);
            SoldierEntity follower = (SoldierEntity) this.m_6095_().m_20615_(level);
            if (follower == null) continue;
            // The link is set before finalization so the follower gets its FollowLeaderGoal there
            // and never becomes a leader.
            follower.leaderUUID = this.m_20148_();
            follower.isFollowerRight = isRight;
            double yawRad = Math.toRadians(this.m_146908_());
            double side = isRight ? -1.0 : 1.0;
            // Followers stand 2.5 blocks to either side along the leader's sideways axis: at yaw 0
            // the right one is at x-2.5 and the left one at x+2.5.
            follower.m_7678_(this.m_20185_() + side*Math.cos(yawRad)*2.5,
                    this.m_20186_(),
                    this.m_20189_() + side*Math.sin(yawRad)*2.5,
                    this.m_146908_(), 0.0f);
            follower.m_6518_(level, level.m_6436_(follower.m_20183_()),
                    net.minecraft.world.entity.MobSpawnType.TRIGGERED, null, null);
            level.m_7967_(follower);
        }
    }

    // ── Dynamic spawning ──────────────────────────────────────────────────
    public static boolean checkSpawnRules(EntityType<? extends SoldierEntity> type,
                                           LevelAccessor level, MobSpawnType reason,
                                           BlockPos pos, RandomSource rand) {
        // Never spawns on Peaceful.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        // Only allow spawning if no other SoldierEntity is within 128 blocks (base spacing)
        net.minecraft.world.phys.AABB searchBox = new net.minecraft.world.phys.AABB(
                pos.m_123341_() - 128, pos.m_123342_() - 64, pos.m_123343_() - 128,
                pos.m_123341_() + 128, pos.m_123342_() + 64, pos.m_123343_() + 128);
        List<SoldierEntity> nearby = level.m_45976_(SoldierEntity.class, searchBox);
        return nearby.isEmpty(); // only spawn if no soldier exists nearby
    }
}
