package com.lorvodex.entity;

import com.lorvodex.MilitaryBaseConfig;
import com.lorvodex.SbwGuns;
import com.lorvodex.WorldEventHandler;
import com.lorvodex.menu.BodyguardMenu;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class BodyguardEntity extends PathfinderMob {

    private static final EntityDataAccessor<Boolean> DATA_IS_AIMING =
            SynchedEntityData.m_135353_(BodyguardEntity.class, EntityDataSerializers.f_135035_);

    public boolean isAiming() {
        return f_19804_.m_135370_(DATA_IS_AIMING);
    }

    // ── Inventory slot constants ─────────────────────────────────────────────
    /** Weapon slot: any gun or bow. */
    public static final int SLOT_WEAPON    = 0;
    /** Ammo slot 1 (primary magazine). */
    public static final int SLOT_AMMO      = 1;
    public static final int SLOT_HELMET    = 2;
    public static final int SLOT_CHEST     = 3;
    public static final int SLOT_LEGS      = 4;
    public static final int SLOT_BOOTS     = 5;
    /** Ammo slot 2 (reserve magazine). */
    public static final int SLOT_AMMO_2    = 6;
    /** Ammo slot 3 (reserve magazine). */
    public static final int SLOT_AMMO_3    = 7;

    @Nullable private UUID ownerUUID = null;

    /** true = follow owner; false = stand at anchor position */
    protected boolean isFollowing = true;
    private int followFormation = 1; // 1=Wedge(V), 2=Column, 3=Line
    private double anchorX, anchorY, anchorZ;
    private boolean hasAnchor = false;

    /** 8-slot internal container. */
    private final SimpleContainer inventory = new SimpleContainer(8);

    // ── Auto-regeneration ────────────────────────────────────────────────────
    private int regenTick = 0;
    private static final int REGEN_INTERVAL = 200; // 1 HP every 10 seconds

    // ── Gun state (set when SLOT_WEAPON holds an SBW gun) ───────────────────
    private ResourceLocation currentGunId = null;
    private ResourceLocation currentAmmoId = null;
    private float cachedBulletDamage = 6.0F;
    private float cachedBulletSpeed = 20.0F;
    private float cachedBulletGravity = 0.03F;
    private float cachedBulletFriction = 0.01F;
    private int   cachedBulletLife = 200;
    /** Magazine size for the currently equipped gun, filled from SbwGuns stats. */
    private int   cachedMaxAmmo = 30;
    /** Minimum milliseconds between individual shots. */
    private long  shotIntervalMs = 100L;
    private long  lastShotMs = 0;

    /** True while a reload is in progress. */
    private boolean isReloading = false;
    /** Ticks remaining until reload finishes and ammo is refilled. */
    private int     reloadCountdown = 0;
    /** Total reload duration in ticks for the current gun. */
    private int     reloadDurationTicks = 60;
    /** The inventory slot whose ammo is consumed during reload. */
    private int     reloadAmmoSlot = SLOT_AMMO;

    @Nullable private ResourceLocation reloadSoundGunId = null;
    private String reloadSoundName = "reload_empty";
    /** Rounds in the current magazine (internal count, separate from reserve slots); -1 = not yet initialised. */
    private int magazineAmmo = -1;

    private int noAmmoMeleeCooldown = 0;

    // Burst state: shots left in the current burst + pause before the next one
    private int  burstShotsRemaining = 0;
    private long burstPauseUntilMs   = 0L;

    private LinkedList cachedDamageAdjust = null;

    /** Cached weapon stack snapshot for change detection in tick(). */
    private ItemStack lastWeaponStack = ItemStack.f_41583_;

    // ── Constructor ──────────────────────────────────────────────────────────

    public BodyguardEntity(EntityType<? extends BodyguardEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_21553_(false);
        Arrays.fill(this.f_21348_, 0.0F); // dropChance
        Arrays.fill(this.f_21347_, 0.0F); // armorDropChance
    }

    // ── Attributes ───────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_AIMING, false);
    }

    // ── Goals ────────────────────────────────────────────────────────────────

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new BodyguardCombatGoal());
        this.f_21345_.m_25352_(5, new BodyguardFollowOwnerGoal(0.9, 2.0, 3.0));
        this.f_21345_.m_25352_(6, new BodyguardStayGoal());
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new BodyguardHurtByTargetGoal());
        this.f_21346_.m_25352_(2, new DefendOwnerTargetGoal());
    }

    // ── Owner / mode ─────────────────────────────────────────────────────────

    public void setOwnerUUID(UUID uuid) { this.ownerUUID = uuid; }
    @Nullable public UUID getOwnerUUID() { return this.ownerUUID; }

    /** Whether this guard is in follow mode. */
    public boolean isInFollowMode() { return isFollowing; }

    public void setStaticMode() {
        isFollowing = false;
        anchorX = this.m_20185_(); anchorY = this.m_20186_(); anchorZ = this.m_20189_();
        hasAnchor = true;
    }

    public void setFollowMode() {
        isFollowing = true;
    }

    public void setFollowFormation(int formation) {
        this.followFormation = Math.max(1, Math.min(3, formation));
    }

    /**
     * Try to switch to follow mode. Returns false (and sends a message to {@code requestingPlayer})
     * if the owner already has {@code MAX_FOLLOWING_BODYGUARDS} guards in follow mode.
     */
    public boolean trySetFollowMode(Player requestingPlayer) {
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel sl) {
            int max = MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.get();
            long following = sl.m_6443_(BodyguardEntity.class,
                    new AABB(this.m_20185_()-1000, this.m_20186_()-500, this.m_20189_()-1000,
                             this.m_20185_()+1000, this.m_20186_()+500, this.m_20189_()+1000),
                    bg -> ownerUUID.equals(bg.getOwnerUUID()) && bg.isInFollowMode() && bg != this).size();
            if (following >= max) {
                if (requestingPlayer != null)
                    requestingPlayer.m_5661_(Component.m_237113_(ChatFormatting.RED +
                            "Maximum following bodyguards: " + max + ". Switch another one to static first!"), true);
                return false;
            }
        }
        setFollowMode();
        return true;
    }

    /**
     * Prevent this guard from targeting itself, its owner or any sibling bodyguard
     * belonging to the same owner.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        if (target != null && ownerUUID != null) {
            if (target == this) return;                                               // never target self
            if (target.m_20148_().equals(ownerUUID)) return;                         // never target owner
            if (target instanceof BodyguardEntity sibling
                    && ownerUUID.equals(sibling.getOwnerUUID())) return;             // never target own side
        }
        super.m_6710_(target);
    }

    @Nullable
    public Player getOwner() {
        if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel sl) {
            return sl.m_46003_(this.ownerUUID);
        }
        return null;
    }

    // ── Inventory access ─────────────────────────────────────────────────────

    public SimpleContainer getInventory() { return inventory; }

    // ── Interaction ──────────────────────────────────────────────────────────

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (ownerUUID != null && ownerUUID.equals(player.m_20148_())) {
            if (player.m_6144_()) {
                if (isFollowing) {
                    setStaticMode();
                    player.m_5661_(Component.m_237113_("Bodyguard: Staying."), true);
                } else {
                    this.m_6710_(null);
                    if (trySetFollowMode(player))
                        player.m_5661_(Component.m_237113_("Bodyguard: Following you."), true);
                }
            } else {
                NetworkHooks.openScreen((ServerPlayer) player,
                        createGuiProvider(),
                        buf -> buf.writeInt(this.m_19879_()));
            }
            return InteractionResult.SUCCESS; // Only owner interacts
        }
        return InteractionResult.PASS;
    }

    // ── AI tick ──────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Clear stale target every tick: dead or cross-dimension targets
        LivingEntity target = this.m_5448_();
        if (target != null && (!target.m_6084_() || target.m_9236_() != this.m_9236_())) {
            this.m_6710_(null);
        }

        // Sync equipment from inventory every tick so AI + renderer both see correct state
        syncEquipmentFromInventory();

        // Vehicle escort mode
        handleVehicleEscort();

        // Decrement no-ammo melee cooldown
        if (noAmmoMeleeCooldown > 0) noAmmoMeleeCooldown--;

        // ── Reload completion ─────────────────────────────────────────────────
        if (isReloading) {
            // Reload finishes when the countdown reaches zero; with reloadDurationTicks of 60 the
            // magazine refills 60 ticks (3 seconds) after startReload. The ammo slot is read again
            // here, not at reload start, so ammo taken out of the slot during the reload is not
            // counted.
            if (--reloadCountdown <= 0) {
                isReloading = false;
                // Static-mode infinite ammo: skip slot check and fill directly
                boolean infiniteAmmoReload = !isFollowing
                        && MilitaryBaseConfig.STATIC_MODE_INFINITE_AMMO.get();
                if (infiniteAmmoReload) {
                    magazineAmmo = cachedMaxAmmo;
                } else {
                    ItemStack ammoAfterReload = inventory.m_8020_(reloadAmmoSlot);
                    if (isCorrectAmmo(ammoAfterReload)) {
                        // A magazine takes at most cachedMaxAmmo rounds from the slot. With a
                        // 30-round magazine and 12 rounds in the slot, 12 are consumed and the
                        // magazine holds 12; with 64 in the slot, 30 are consumed and 34 remain.
                        int toConsume = Math.min(cachedMaxAmmo, ammoAfterReload.m_41613_());
                        ammoAfterReload.m_41774_(toConsume);
                        // The shrunk stack is written back into the container so that its change
                        // tracking sees the new count.
                        inventory.m_6836_(reloadAmmoSlot, ammoAfterReload);
                        magazineAmmo = toConsume;
                    } else {
                        magazineAmmo = 0; // reserve ran dry during reload
                    }
                }
            }
        }

        // ── Inventory change detection — re-read gun stats when weapon changes ──
        ItemStack weapon = inventory.m_8020_(SLOT_WEAPON);
        // Stacks are compared by item and tag only, so a change in count alone does not reload the
        // gun stats or reset the magazine.
        if (!ItemStack.m_41656_(weapon, lastWeaponStack)) {
            boolean slotWasEmpty = lastWeaponStack.m_41619_();
            // A copy is kept so that later changes to the stack in the slot show up as a
            // difference on the next tick.
            lastWeaponStack = weapon.m_41619_() ? ItemStack.f_41583_ : weapon.m_41777_();
            if (isGun(weapon)) {
                readGunStats(weapon);
                // A gun placed into an empty slot starts with an empty magazine. Swapping one gun
                // straight for another keeps the -1 that readGunStats sets, so performRangedAttack
                // fills that magazine on the first shot.
                if (slotWasEmpty) magazineAmmo = 0; // brand-new gun starts with no ammo
            } else {
                currentGunId = null;
                currentAmmoId = null;
            }
        }

        // Auto-regeneration
        regenTick++;
        if (regenTick >= REGEN_INTERVAL) {
            regenTick = 0;
            if (this.m_21223_() < this.m_21233_()) {
                this.m_5634_(1.0F);
            }
        }

        // Sync aiming state to client for rendering
        boolean shouldAim = this.m_5448_() != null;
        // The synced value is written only when it changes, so clients get no update on ticks
        // where nothing changed.
        if (this.f_19804_.m_135370_(DATA_IS_AIMING) != shouldAim) {
            this.f_19804_.m_135381_(DATA_IS_AIMING, shouldAim);
        }
    }

    /** Sync equipment slots from inventory every tick so AI combat rules follow the same source of truth. */
    private void syncEquipmentFromInventory() {
        // Nothing is synced once the guard is dead, so the equipment that m_5907_ cleared is not
        // refilled from the inventory before the drops.
        if (this.m_21224_())
            return;

        syncSlot(SLOT_HELMET, EquipmentSlot.HEAD);
        syncSlot(SLOT_CHEST,  EquipmentSlot.CHEST);
        syncSlot(SLOT_LEGS,   EquipmentSlot.LEGS);
        syncSlot(SLOT_BOOTS,  EquipmentSlot.FEET);

        // Weapon lives in SLOT_WEAPON → MAINHAND
        ItemStack weapon = inventory.m_8020_(SLOT_WEAPON);
        // The main hand is compared including count, while armour ignores count, so a change in
        // stack size alone still updates the held weapon.
        if (!ItemStack.m_150942_(weapon, this.m_6844_(EquipmentSlot.MAINHAND)))
            this.m_8061_(EquipmentSlot.MAINHAND, weapon.m_41619_() ? ItemStack.f_41583_ : weapon.m_41777_());
    }

    private void syncSlot(int invSlot, EquipmentSlot eq) {
        ItemStack inv = inventory.m_8020_(invSlot);
        ItemStack cur = this.m_6844_(eq);
        if (!ItemStack.m_41656_(inv, cur))
            this.m_8061_(eq, inv.m_41619_() ? ItemStack.f_41583_ : inv.m_41777_());
    }

    /** Seat logic and soldier mount-on-proximity logic. */
    private void handleVehicleEscort() {
        Entity myVehicle = this.m_20202_();
        Player owner = getOwner();

        // A guard sitting in a vehicle stays aboard only while it follows its owner and the owner
        // rides the same vehicle. In every other case it gets off, and the mount check below is
        // skipped for this tick.
        if (myVehicle != null && SbwGuns.isSbwVehicle(myVehicle)) {
            boolean stayAboard = isFollowing && owner != null && owner.m_20202_() == myVehicle;
            if (!stayAboard) this.m_8127_();
            return;
        }

        // Soldiers (follow mode only, idle) mount owner's vehicle when nearby
        if (isFollowing && owner != null && this.m_5448_() == null) {
            Entity ov = owner.m_20202_();
            if (SbwGuns.isSbwVehicle(ov)
                    && this.m_20270_(ov) <= 6.0
                    && SbwGuns.freeSeats(ov) > 0) {
                this.m_7998_(ov, true);
            }
        }
    }

    // ── Damage / death ───────────────────────────────────────────────────────

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // The retaliation logic runs only on the server and only when damage was actually applied.
        if (!hurt || this.m_9236_().f_46443_) return hurt;

        if (source.m_7639_() instanceof LivingEntity attacker) {
            // Hard filter: never retaliate/alert same-family (own-side) attackers.
            if (ownerUUID != null && attacker.m_20148_().equals(ownerUUID)) {
                this.m_6703_(null);
                this.m_6710_(null);
                return hurt;
            }
            if (attacker instanceof BodyguardEntity sibling && ownerUUID != null && ownerUUID.equals(sibling.getOwnerUUID())) {
                this.m_6703_(null);
                this.m_6710_(null);
                return hurt;
            }

            // Group retaliation — alert radius 48 units in follow mode, 16 units in static mode
            if (ownerUUID != null) {
                final UUID ownerId = ownerUUID; // effectively final copy for lambda
                // In follow mode the whole follow-mode group within 48 blocks switches to the
                // attacker, including this guard and guards that already have a target.
                if (isInFollowMode()) {
                    // Broadcast to all follow-mode siblings up to 48 units
                    this.m_9236_().m_6443_(BodyguardEntity.class,
                            this.m_20191_().m_82400_(48),
                            (entity) -> ownerId.equals(entity.ownerUUID) && entity.isInFollowMode())
                        .forEach(e -> e.m_6710_(attacker));
                } else {
                    // Static mode: only nearby siblings (16 units) that have no target yet
                    this.m_9236_().m_6443_(BodyguardEntity.class,
                            this.m_20191_().m_82400_(16),
                            entity -> ownerId.equals(entity.ownerUUID) && entity != this)
                        .forEach(e -> { if (e.m_5448_() == null) e.m_6710_(attacker); });
                }
            }
        }

        return hurt;
    }

    /** Overridden by subclasses to return their display name in death messages. */
    protected String getGuardName() { return "Bodyguard"; }

    /** Tier index for damage config lookup. */
    protected int bodyguardTier() { return 0; }

    /** Send a chat message to the owner when this guard dies. */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_ && ownerUUID != null
                && this.m_9236_() instanceof ServerLevel sl) {
            // Assumes the level's player lookup returns a ServerPlayer on a server level.
            ServerPlayer owner = (ServerPlayer) sl.m_46003_(ownerUUID);
            if (owner != null) {
                Entity killer = source.m_7639_();
                MutableComponent killerDesc;
                if (killer instanceof Player p) {
                    killerDesc = Component.m_237113_("").m_7220_(p.m_5446_());
                } else if (killer != null) {
                    killerDesc = Component.m_237113_("").m_7220_(killer.m_5446_());
                } else {
                    String msgId = source.m_19385_();
                    killerDesc = Component.m_237113_(msgId);
                }
                Component msg = Component.m_237113_(ChatFormatting.RED + "Your " + getGuardName() + " has died! "
                        + ChatFormatting.YELLOW + "Killed by: " + ChatFormatting.WHITE)
                        .m_7220_(killerDesc);
                owner.m_213846_(msg);
            }
        }
    }

    /**
     * Clear all equipment slots instead of dropping them; the items are dropped
     * from the inventory container instead.
     */
    @Override
    protected void m_5907_() {
        // All equipment is cleared so nothing drops from the equipment slots. m_7472_ drops the
        // same items once from the inventory, which avoids duplicates.
        this.m_8061_(EquipmentSlot.HEAD,     ItemStack.f_41583_);
        this.m_8061_(EquipmentSlot.CHEST,    ItemStack.f_41583_);
        this.m_8061_(EquipmentSlot.LEGS,     ItemStack.f_41583_);
        this.m_8061_(EquipmentSlot.FEET,     ItemStack.f_41583_);
        this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        this.m_8061_(EquipmentSlot.OFFHAND,  ItemStack.f_41583_);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean player) {
        super.m_7472_(source, looting, player);
        // Drop all inventory items
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (!s.m_41619_()) {
                // Each stack is dropped and then its slot is emptied, so a second call cannot drop
                // the same items again.
                this.m_19983_(s);
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // ── NBT ──────────────────────────────────────────────────────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
        tag.m_128379_("IsFollowing", isFollowing);
        tag.m_128405_("FollowFormation", followFormation);
        if (hasAnchor) {
            tag.m_128347_("AnchorX", anchorX);
            tag.m_128347_("AnchorY", anchorY);
            tag.m_128347_("AnchorZ", anchorZ);
        }
        CompoundTag inv = new CompoundTag();
        // Only slots that are not empty are written, each under the key "Slot<index>"; empty slots
        // are simply left out.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (!s.m_41619_()) {
                CompoundTag st = new CompoundTag();
                s.m_41739_(st);
                inv.m_128365_("Slot" + i, st);
            }
        }
        tag.m_128365_("BodyguardInventory", inv);
        tag.m_128405_("MagazineAmmo", magazineAmmo);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("OwnerUUID")) ownerUUID = tag.m_128342_("OwnerUUID");
        // A missing IsFollowing key reads as follow mode, so older saves load with the guard
        // following.
        isFollowing = !tag.m_128441_("IsFollowing") || tag.m_128471_("IsFollowing");
        // The loaded formation is not clamped the way setFollowFormation clamps it; any value
        // other than 1 or 2 uses the Line layout.
        if (tag.m_128441_("FollowFormation")) followFormation = tag.m_128451_("FollowFormation");
        // Only AnchorX is checked for; AnchorY and AnchorZ are written together with it in
        // m_7380_.
        if (tag.m_128441_("AnchorX")) {
            anchorX = tag.m_128459_("AnchorX");
            anchorY = tag.m_128459_("AnchorY");
            anchorZ = tag.m_128459_("AnchorZ");
            hasAnchor = true;
        }
        if (tag.m_128441_("BodyguardInventory")) {
            CompoundTag inv = tag.m_128469_("BodyguardInventory");
            for (int i = 0; i < inventory.m_6643_(); i++) {
                // Slots with no saved key keep whatever the container already holds.
                if (inv.m_128441_("Slot" + i))
                    inventory.m_6836_(i, ItemStack.m_41712_(inv.m_128469_("Slot" + i)));
            }
        }
        // The loaded gun is taken as already in hand, so the rounds its magazine held are kept
        // instead of the empty magazine of a newly placed gun.
        if (tag.m_128441_("MagazineAmmo")) {
            lastWeaponStack = inventory.m_8020_(SLOT_WEAPON).m_41777_();
            readGunStats(lastWeaponStack);
            magazineAmmo = tag.m_128451_("MagazineAmmo");
        }
    }

    // ── Spawn ────────────────────────────────────────────────────────────────

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag nbt) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, nbt);
        // Only spawn-egg spawns take the pending owner. The value is read once and cleared right
        // away, so it cannot be applied to a later spawn.
        if (reason == MobSpawnType.SPAWN_EGG) {
            // Auto-assign owner from the pending owner recorded by the world event handler
            UUID pending = WorldEventHandler.pendingBodyguardOwner;
            if (pending != null) {
                this.ownerUUID = pending;
                WorldEventHandler.pendingBodyguardOwner = null;
            }
            // Bodyguards always start stationary — owner can shift-right-click to switch to follow-mode.
            isFollowing = false;
            anchorX = m_20185_(); anchorY = m_20186_(); anchorZ = m_20189_();
            hasAnchor = true;
        }
        return result;
    }

    // ── Despawn ──────────────────────────────────────────────────────────────

    @Override
    protected boolean m_8028_() { return false; } // Never despawn in peaceful

    // ── GUI provider ─────────────────────────────────────────────────────────

    /** Override in tiered subclasses to open the tier-appropriate GUI. */
    protected net.minecraft.world.MenuProvider createGuiProvider() {
        return new BodyguardMenu.Provider(this);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Return the index of the first ammo slot that has correct ammo, or -1 if none. */
    protected int findFilledAmmoSlot() {
        // Only SLOT_AMMO is checked; SLOT_AMMO_2 and SLOT_AMMO_3 are never used here.
        if (isCorrectAmmo(inventory.m_8020_(SLOT_AMMO))) return SLOT_AMMO;
        return -1;
    }

    /** Return true if the ammo slot holds no items at all. */
    protected boolean isAllAmmoSlotsEmpty() {
        return inventory.m_8020_(SLOT_AMMO).m_41619_();
    }

    /**
     * Returns the required ammo item ID for the given gun stack (via SbwGuns), or null if unknown.
     */
    public static ResourceLocation getRequiredAmmoForGun(ItemStack gunStack) {
        if (gunStack == null || gunStack.m_41619_()) return null;
        ResourceLocation gunId = getGunIdFromStack(gunStack);
        if (gunId == null) return null;
        // The stats lookup uses only the path of the gun id, and the ammo id is always placed in
        // the "superbwarfare" namespace.
        SbwGuns.GunStats st = SbwGuns.stats(gunId.m_135815_());
        if (st == null) return null;
        return new ResourceLocation("superbwarfare", st.ammoId);
    }

    protected boolean isGun(ItemStack s) {
        if (s.m_41619_()) return false;
        if (!SbwGuns.isSbwGun(s)) return false;
        // A gun from SbwGuns counts only if the tier allows it. A gun that is not allowed makes
        // the guard fight in melee.
        return isAllowedGun(getGunIdFromStack(s));
    }

    /** Override in tier subclasses to enforce per-tier gun restrictions. Default: allow all. */
    protected boolean isAllowedGun(@Nullable ResourceLocation gunId) { return true; }

    private boolean isBow(ItemStack s) {
        return !s.m_41619_() && s.m_41720_() == Items.f_42411_;
    }

    private boolean isRangedWeapon(ItemStack s) {
        return isGun(s) || isBow(s);
    }

    /**
     * Checks if the given ammo item is correct for the currently equipped gun.
     * Uses cached gun stats from when the weapon was equipped.
     */
    protected boolean isCorrectAmmo(ItemStack ammoStack) {
        // Returns false while no gun stats are loaded, so reloads cannot start without a resolved
        // ammo id.
        if (ammoStack.m_41619_() || currentAmmoId == null) return false;
        return currentAmmoId.equals(getAmmoIdFromStack(ammoStack));
    }

    // ── Combat ───────────────────────────────────────────────────────────────

    private void performRangedAttack(LivingEntity target) {
        ItemStack weapon = inventory.m_8020_(SLOT_WEAPON);
        ItemStack ammo   = inventory.m_8020_(SLOT_AMMO);

        if (isGun(weapon)) {
            // ── Magazine / reload management ─────────────────────────────────
            if (isReloading) return; // busy reloading — skip shot
            // Lazy-init magazine so it starts full
            if (magazineAmmo < 0) magazineAmmo = cachedMaxAmmo;
            // In static mode with the config flag enabled, reloads need no ammo items.
            boolean infiniteAmmo = !isFollowing
                    && MilitaryBaseConfig.STATIC_MODE_INFINITE_AMMO.get();
            // An empty magazine starts a reload when ammo is available, or infinite, and no shot
            // is fired this tick. With no ammo left, the guard swings at targets within 3 blocks
            // instead.
            if (magazineAmmo == 0) {
                if (infiniteAmmo) {
                    startReload();
                } else if (findFilledAmmoSlot() >= 0) {
                    startReload();
                } else if (isAllAmmoSlotsEmpty()) {
                    // No ammo at all → swing if enemy is close
                    if (noAmmoMeleeCooldown <= 0 && this.m_20270_(target) <= 3.0) {
                        target.m_6469_(this.m_269291_().m_269333_(this), getMeleeDamage(weapon));
                        noAmmoMeleeCooldown = getMeleeCooldownTicks(weapon);
                    }
                }
                return;
            }

            // Burst scheduler:
            // burst size comes from getRandomBurstSize().
            // During an active burst, only shotIntervalMs gates shots.
            // After the burst, burstPauseUntilMs adds a pause of getBurstPauseMs()
            // before the next burst starts.
            long now = System.currentTimeMillis();
            // A new burst is picked only after the pause is over. With a burst size of 3 and a 100
            // ms interval, shots go off at 0, 100 and 200 ms, followed by getBurstPauseMs.
            if (burstShotsRemaining <= 0) {
                if (now < burstPauseUntilMs) return;
                burstShotsRemaining = getRandomBurstSize();
            }
            // Timing uses wall-clock time, so fire rate does not follow server tick speed.
            if (now - lastShotMs < shotIntervalMs) return;
            lastShotMs = now;

            // Distance-based hit chance decides between a tight and a wide spread
            double shotDist = this.m_20270_(target);
            float hitChance = getHitChanceForDistance(shotDist);
            // A shot at or under the hit chance gets a tight spread of 0.02; otherwise it gets a
            // wide spread of 0.5.
            float shotSpread = (f_19796_.m_188501_() < hitChance) ? 0.02F : 0.5F;

            if (tryFireSbwGun(target, weapon, ammo, shotSpread)) {
                // Ammo is taken only when firing succeeds. The burst counter below goes down on
                // failed shots too.
                magazineAmmo--;
            }
            burstShotsRemaining--;
            if (burstShotsRemaining <= 0)
                burstPauseUntilMs = now + getBurstPauseMs();

        } else if (isBow(weapon)) {
            if (ammo.m_41619_()) return;
            long now = System.currentTimeMillis();
            // A bow fires at most once every 2 seconds and uses one item from SLOT_AMMO per shot,
            // whatever that item is.
            if (now - lastShotMs < 2000) return;
            lastShotMs = now;
            shootArrow(target);
            ammo.m_41774_(1);
            inventory.m_6836_(SLOT_AMMO, ammo);
        }
    }

    private void shootArrow(LivingEntity target) {
        Arrow arrow = new Arrow(this.m_9236_(), this);
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(0.5) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double hd = Math.sqrt(dx * dx + dz * dz);
        // Aims higher by 20% of the horizontal distance to make up for arrow drop; at 10 blocks it
        // aims 2 blocks above.
        arrow.m_6686_(dx, dy + hd * 0.2, dz, 1.6F, 1.0F);
        this.m_9236_().m_7967_(arrow);
    }

    // ── Gun firing ───────────────────────────────────────────────────────────

    /**
     * Fires one SBW bullet using cached gun stats.
     * Falls back to instant damage if no bullet could be spawned.
     */
    private boolean tryFireSbwGun(LivingEntity target, ItemStack gunStack, ItemStack ammoStack, float spread) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return false;
        try {
            // Lazy read gun stats if not yet cached
            if (currentGunId == null) {
                currentGunId = getGunIdFromStack(gunStack);
                if (currentGunId == null) return false;
            }
            if (currentAmmoId == null) {
                ResourceLocation ammoId = getAmmoIdFromStack(ammoStack);
                // empty ammo slot → fall back to a placeholder ammo id
                currentAmmoId = (ammoId != null) ? ammoId : new ResourceLocation("superbwarfare", "empty");
            }

            // Spawn at weapon hand position (right hand, offset from body center)
            float yawRad = (float) Math.toRadians(this.m_146908_());
            // Puts the muzzle 0.28 blocks to the right and 0.35 blocks ahead of the body center,
            // at 1.2 blocks high.
            double rightX = -Math.cos(yawRad) * 0.28;
            double rightZ = -Math.sin(yawRad) * 0.28;
            double fwdX   = -Math.sin(yawRad) * 0.35;
            double fwdZ   =  Math.cos(yawRad) * 0.35;
            Vec3 gunPos = new Vec3(
                this.m_20185_() + rightX + fwdX,
                this.m_20186_() + 1.2,
                this.m_20189_() + rightZ + fwdZ
            );

            // Aims at 60% of the target's height.
            double tgtY = target.m_20186_() + target.m_20206_() * 0.6;
            Vec3 toTarget = new Vec3(target.m_20185_(), tgtY, target.m_20189_())
                                .m_82546_(gunPos).m_82541_();
            Vec3 dir = applySpread(toTarget, spread);

            boolean fired = spawnSbwBullet(dir, gunPos, sl);

            // Fallback instant damage when no bullet was spawned
            if (!fired) {
                // If no bullet entity could be spawned, the cached damage is applied directly, so
                // the shot still counts and returns true.
                target.m_6469_(this.m_269291_().m_269333_(this), cachedBulletDamage);
            }

            sendGunSound("shoot_3p");
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static ResourceLocation getGunIdFromStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Only items in the "superbwarfare" namespace that also have SbwGuns stats count as guns.
        if (id == null || !"superbwarfare".equals(id.m_135827_())) return null;
        return SbwGuns.stats(id.m_135815_()) != null ? id : null;
    }

    public static ResourceLocation getAmmoIdFromStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }

    /**
     * Spawns an SBW bullet via SbwGuns.
     * Returns true if the bullet was spawned.
     */
    private boolean spawnSbwBullet(Vec3 dir, Vec3 spawnPos, ServerLevel sl) {
        if (currentGunId == null) return false;
        SbwGuns.GunStats st = SbwGuns.stats(currentGunId.m_135815_());
        if (st == null) return false;
        return SbwGuns.spawnBullet(this, sl, spawnPos, dir, st, cachedBulletDamage);
    }

    /** Plays the fire sound of the current gun; soundName is not used. */
    private void sendGunSound(String soundName) {
        if (currentGunId == null || !(this.m_9236_() instanceof ServerLevel sl)) return;
        SbwGuns.GunStats st = SbwGuns.stats(currentGunId.m_135815_());
        if (st != null) SbwGuns.playFire(sl, this, st);
    }

    /** No-op. */
    private void sendMuzzleFlash(ItemStack gunStack) { }

    // ── Gun stats ────────────────────────────────────────────────────────────

    /** Reads gun stats for the given stack from the SbwGuns resolver. */
    private void readGunStats(ItemStack gunStack) {
        // reset all fields to defaults
        cachedBulletDamage = 6.0F; cachedBulletSpeed = 20.0F;
        cachedBulletGravity = 0.03F; cachedBulletFriction = 0.01F; cachedBulletLife = 200;
        cachedMaxAmmo = 30; shotIntervalMs = 100L; reloadDurationTicks = 60;
        currentGunId = null; currentAmmoId = null; reloadSoundGunId = null;
        reloadSoundName = "reload_empty"; magazineAmmo = -1;
        cachedDamageAdjust = null;
        if (gunStack.m_41619_()) return;
        ResourceLocation gunId = getGunIdFromStack(gunStack);
        if (gunId == null) return;
        SbwGuns.GunStats st = SbwGuns.stats(gunId.m_135815_());
        if (st == null) return;
        currentGunId = gunId;
        // Apply tier-based damage config
        float nativeDamage = Math.max(1.0F, st.damage);
        cachedBulletDamage = (float) Math.max(0D,
                MilitaryBaseConfig.gunDamage(bodyguardTier(), gunId.m_135815_(), nativeDamage));
        cachedBulletSpeed = st.velocity;
        // Lower limits: at least 1 round per magazine, the tier's minimum shot interval, and at
        // least 20 ticks (1 second) of reload.
        cachedMaxAmmo = Math.max(1, st.magazine);
        shotIntervalMs = Math.max(getMinShotIntervalMs(), st.shotIntervalMs);
        reloadDurationTicks = Math.max(20, st.emptyReload);
        currentAmmoId = new ResourceLocation("superbwarfare", st.ammoId);
    }

    /**
     * Starts the reload: sets isReloading = true and schedules the refill
     * after reloadDurationTicks. Does nothing if already reloading.
     */
    private void startReload() {
        if (isReloading) return;
        isReloading = true;
        reloadCountdown = reloadDurationTicks;
        int slot = findFilledAmmoSlot();
        // With infinite ammo and no matching slot, the reload still points at SLOT_AMMO, but that
        // slot is ignored when the reload completes.
        reloadAmmoSlot = (slot >= 0) ? slot : SLOT_AMMO; // fallback to primary slot
        if (this.m_9236_() instanceof ServerLevel sl) {
            sendReloadSound(sl);
        }
    }

    /** Plays the reload sound for the current gun. */
    private void sendReloadSound(ServerLevel sl) {
        if (currentGunId == null) return;
        SbwGuns.GunStats st = SbwGuns.stats(currentGunId.m_135815_());
        if (st != null) SbwGuns.playReload(sl, this, st);
    }
    private Vec3 applySpread(Vec3 dir, float max) {
        // Each axis is moved by an amount in [-max, max]. Z uses half of the X amount, and the
        // result is normalized again.
        float ax = (f_19796_.m_188501_() - 0.5F) * 2.0F * max;
        float ay = (f_19796_.m_188501_() - 0.5F) * 2.0F * max;
        return new Vec3(dir.f_82479_ + ax, dir.f_82480_ + ay, dir.f_82481_ + ax * 0.5).m_82541_();
    }

    /** Reflection helper: sets a declared field on an object; throws if the field is absent. */
    private static void setField(Class<?> cls, Object obj, String field, Object val) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(obj, val);
    }

    // ── Overridable combat stats (per-tier) ──────────────────────────────────

    /** Melee damage dealt when out of ammo and enemy is within 3 blocks. */
    protected float getMeleeDamage(ItemStack weapon) {
        return (float) this.m_21133_(Attributes.f_22281_); // current ATTACK_DAMAGE attribute
    }

    /** Ticks between melee swings (no-ammo mode). 20 ticks = 1 second. */
    protected int getMeleeCooldownTicks(ItemStack weapon) { return 20; }

    /** Maximum engagement range in blocks; targets beyond it are dropped. */
    protected double getMaxEngagementRange() { return Double.MAX_VALUE; }

    /** Hit probability for a shot at the given distance. */
    protected float getHitChanceForDistance(double dist) { return 1.0F; }

    /** Minimum milliseconds allowed between shots in this tier's fire mode. */
    protected long getMinShotIntervalMs() { return 50L; }

    protected int getRandomBurstSize() { return 1; }

    protected long getBurstPauseMs() { return 0L; }

    // ── Inner: Combat Goal ───────────────────────────────────────────────────

    private class BodyguardCombatGoal extends Goal {
        private int meleeCooldown = 0;

        BodyguardCombatGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = BodyguardEntity.this.m_5448_();
            return t != null && t.m_6084_()
                    // Never attack the owner — last-resort safety net
                    && (BodyguardEntity.this.ownerUUID == null
                        || !t.m_20148_().equals(BodyguardEntity.this.ownerUUID));
        }

        @Override
        public boolean m_8045_() { return m_8036_(); }

        @Override
        public void m_8037_() {
            LivingEntity target = BodyguardEntity.this.m_5448_();
            if (target == null) return;

            // Never attack own side — clear immediately if owner leaked in
            if (BodyguardEntity.this.ownerUUID != null
                    && target.m_20148_().equals(BodyguardEntity.this.ownerUUID)) {
                BodyguardEntity.this.m_6710_(null);
                return;
            }

            double dist = BodyguardEntity.this.m_20270_(target);
            double maxRange = BodyguardEntity.this.getMaxEngagementRange();
            if (dist > maxRange) {
                BodyguardEntity.this.m_6710_(null);
                return;
            }

            ItemStack wpn = BodyguardEntity.this.inventory.m_8020_(SLOT_WEAPON);
            boolean hasRanged = BodyguardEntity.this.isRangedWeapon(wpn);

            BodyguardEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);

            if (hasRanged) {
                // Ranged: maintain distance
                if (BodyguardEntity.this.isFollowing) {
                    if (dist > 15.0) {
                        BodyguardEntity.this.m_21573_().m_5624_(target, 1.0);
                    } else if (dist < 6.0) {
                        BodyguardEntity.this.m_21573_().m_26573_();
                    }
                } else {
                    BodyguardEntity.this.m_21573_().m_26573_();
                    if (!BodyguardEntity.this.m_142582_(target)) {
                        BodyguardEntity.this.m_6710_(null);
                        return;
                    }
                }
                if (dist <= maxRange && BodyguardEntity.this.m_142582_(target)) {
                    BodyguardEntity.this.performRangedAttack(target);
                }
            } else {
                // Melee: rush/hold close range
                if (BodyguardEntity.this.isFollowing) {
                    if (dist > 2.5) BodyguardEntity.this.m_21573_().m_5624_(target, 1.2);
                } else {
                    BodyguardEntity.this.m_21573_().m_26573_();
                    if (!BodyguardEntity.this.m_142582_(target)) {
                        BodyguardEntity.this.m_6710_(null);
                        return;
                    }
                }
                if (meleeCooldown <= 0 && dist <= 3.0) {
                    target.m_6469_(BodyguardEntity.this.m_269291_().m_269333_(BodyguardEntity.this),
                            BodyguardEntity.this.getMeleeDamage(wpn));
                    meleeCooldown = BodyguardEntity.this.getMeleeCooldownTicks(wpn);
                }
            }

            if (meleeCooldown > 0) meleeCooldown--;
        }
    }

    // ── Inner: Hurt-by-target guard ──────────────────────────────────────────

    private class BodyguardHurtByTargetGoal extends HurtByTargetGoal {
        BodyguardHurtByTargetGoal() { super(BodyguardEntity.this); }

        @Override
        public boolean m_8036_() {
            // In follow mode this goal is suppressed; the broadcast in m_6469_ handles retaliation instead.
            if (BodyguardEntity.this.isFollowing) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (BodyguardEntity.this.isFollowing) return false;
            return super.m_8045_();
        }

        // targeting rules are centralized in BodyguardEntity.m_6710_(...)
    }

    // ── Inner: Stay-at-position goal ─────────────────────────────────────────

    private class BodyguardStayGoal extends Goal {
        BodyguardStayGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean m_8036_() { return !BodyguardEntity.this.isFollowing; }
        @Override
        public boolean m_8045_() { return !BodyguardEntity.this.isFollowing; }

        @Override
        public void m_8056_() {
            if (!BodyguardEntity.this.hasAnchor) {
                BodyguardEntity.this.anchorX = BodyguardEntity.this.m_20185_();
                BodyguardEntity.this.anchorY = BodyguardEntity.this.m_20186_();
                BodyguardEntity.this.anchorZ = BodyguardEntity.this.m_20189_();
                BodyguardEntity.this.hasAnchor = true;
            }
            BodyguardEntity.this.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (!BodyguardEntity.this.hasAnchor) return;
            double distSq = BodyguardEntity.this.m_20275_(
                    BodyguardEntity.this.anchorX, BodyguardEntity.this.anchorY, BodyguardEntity.this.anchorZ);
            // Walks back when more than 0.35 blocks away. Distances are compared squared (0.1225)
            // to avoid a square root.
            if (distSq > 0.35 * 0.35) {
                BodyguardEntity.this.m_21573_().m_26519_(
                        BodyguardEntity.this.anchorX, BodyguardEntity.this.anchorY,
                        BodyguardEntity.this.anchorZ, 1.1);
            } else if (BodyguardEntity.this.m_21573_().m_26572_()) {
                BodyguardEntity.this.m_21573_().m_26573_();
            }
        }
    }

    // ── Inner: Follow-owner goal ─────────────────────────────────────────────

    /** Computes formation offset from owner's facing; slot index is refreshed every 20 ticks. */
    private class BodyguardFollowOwnerGoal extends Goal {
        private final double speed;
        private int slotIndex = 0;
        private int slotRefreshCooldown = 0;

        BodyguardFollowOwnerGoal(double speed, double stopDist, double startDist) {
            this.speed = speed;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!BodyguardEntity.this.isFollowing || BodyguardEntity.this.m_5448_() != null) return false;
            Player owner = BodyguardEntity.this.getOwner();
            return owner != null && BodyguardEntity.this.m_20270_(owner) > 0.5;
        }

        @Override
        public boolean m_8045_() {
            if (!BodyguardEntity.this.isFollowing || BodyguardEntity.this.m_5448_() != null) return false;
            return BodyguardEntity.this.getOwner() != null;
        }

        @Override
        public void m_8037_() {
            Player owner = BodyguardEntity.this.getOwner();
            if (owner == null) return;

            // The slot index is worked out again every 20 ticks, starting on the first tick, to
            // keep sibling searches down.
            if (--slotRefreshCooldown <= 0) {
                slotRefreshCooldown = 20;
                refreshSlotIndex(owner);
            }

            BodyguardEntity.this.m_21563_().m_24960_(owner, 10.0F, 10.0F);

            Entity ov = owner.m_20202_();

            // Owner in vehicle: escort around vehicle
            if (BodyguardEntity.this.m_20202_() == null && SbwGuns.isSbwVehicle(ov)) {
                BodyguardEntity.this.m_21563_().m_24960_(ov, 10.0F, 10.0F);
                Vec3 vp = vehicleEscortPos(ov);
                // Beyond 60 blocks the guard teleports to its escort spot instead of pathing
                // there.
                if (BodyguardEntity.this.m_20270_(ov) > 60.0) {
                    BodyguardEntity.this.m_6021_(vp.f_82479_, vp.f_82480_, vp.f_82481_);
                    return;
                }
                BodyguardEntity.this.m_21573_().m_26519_(vp.f_82479_, vp.f_82480_, vp.f_82481_, speed);
                return;
            }

            if (BodyguardEntity.this.m_20270_(owner) > 60.0) {
                Vec3 slot = formationSlotPos(owner);
                BodyguardEntity.this.m_6021_(slot.f_82479_, slot.f_82480_, slot.f_82481_);
                return;
            }

            // On-foot formation: move to the slot relative to the owner
            Vec3 slot = formationSlotPos(owner);
            double dx = BodyguardEntity.this.m_20185_() - slot.f_82479_;
            double dz = BodyguardEntity.this.m_20189_() - slot.f_82481_;
            // Re-paths only when more than 1.5 blocks horizontally from its slot, which stops it
            // twitching around the target spot.
            if (dx * dx + dz * dz > 1.5 * 1.5) {
                BodyguardEntity.this.m_21573_().m_26519_(slot.f_82479_, slot.f_82480_, slot.f_82481_, speed);
            }
        }

        private Vec3 vehicleEscortPos(Entity v) {
            float yawRad = (float) Math.toRadians(v.m_146908_());
            double fwdX   = -Math.sin(yawRad), fwdZ   = Math.cos(yawRad);
            double rightX =  Math.cos(yawRad), rightZ =  Math.sin(yawRad);
            // Even indices go to the right and odd ones to the left. Index 3 is rank 1 on the
            // left: 4.5 blocks to the side and 3.5 blocks behind.
            int rank = slotIndex / 2;
            int side = (slotIndex % 2 == 0) ? 1 : -1;
            double sideOff = side * (3.0 + rank * 1.5);
            double backOff = 2.5 + rank * 1.0;
            return new Vec3(
                v.m_20185_() + rightX * sideOff - fwdX * backOff,
                v.m_20186_(),
                v.m_20189_() + rightZ * sideOff - fwdZ * backOff);
        }

        private void refreshSlotIndex(Player owner) {
            if (!(BodyguardEntity.this.m_9236_() instanceof ServerLevel sl)) return;
            List<BodyguardEntity> siblings = sl.m_6443_(BodyguardEntity.class,
                    new AABB(owner.m_20185_()-500, owner.m_20186_()-250, owner.m_20189_()-500,
                             owner.m_20185_()+500, owner.m_20186_()+250, owner.m_20189_()+500),
                    e -> BodyguardEntity.this.ownerUUID != null
                            && BodyguardEntity.this.ownerUUID.equals(e.getOwnerUUID())
                            && e.isInFollowMode());
            // Sorting by UUID string gives every guard of the same owner the same order, so their
            // slots do not overlap.
            siblings.sort(java.util.Comparator.<BodyguardEntity,String>comparing(e -> e.m_20148_().toString()));
            int idx = siblings.indexOf(BodyguardEntity.this);
            // A guard not in the list, such as one out of range, falls back to slot 0.
            slotIndex = Math.max(0, idx);
        }

        private Vec3 formationSlotPos(Player owner) {
            float yawRad = (float) Math.toRadians(owner.m_146908_());
            // MC yaw: 0 = south (+Z), 90 = west (-X). Forward = (-sin, cos), Right = (cos, sin)
            double fwdX   = -Math.sin(yawRad), fwdZ   = Math.cos(yawRad);
            double rightX =  Math.cos(yawRad), rightZ =  Math.sin(yawRad);
            double offsetRight = 0, offsetForward = 0;
            switch (BodyguardEntity.this.followFormation) {
                case 1 -> { // Wedge
                    int rank = (slotIndex / 2);
                    int side = (slotIndex % 2 == 0) ? 1 : -1;
                    // Wedge: index 2 is rank 1 on the right, 3 blocks to the right and 4 blocks
                    // behind.
                    offsetRight   = side * (rank + 1) * 1.5;
                    offsetForward = -(rank + 1) * 2.0;
                }
                case 2 -> { // Column
                    int rank = (slotIndex / 2);
                    int side = (slotIndex % 2 == 0) ? 1 : -1;
                    offsetRight   = side * (rank + 1) * 2.5;
                    offsetForward = -(rank) * 0.5;
                }
                default -> { // Line
                    int side = (slotIndex % 2 == 0) ? 1 : -1;
                    int rank = (slotIndex / 2);
                    // Line: slot 0 sits straight behind, and each later slot one block further
                    // out, alternating sides, so no two share a spot.
                    offsetRight   = side * ((slotIndex + 1) / 2) * 1.0;
                    offsetForward = -(rank * 0.5 + 1.5);
                }
            }
            return new Vec3(
                owner.m_20185_() + offsetRight * rightX + offsetForward * fwdX,
                owner.m_20186_(),
                owner.m_20189_() + offsetRight * rightZ + offsetForward * fwdZ);
        }
    }

    // ── Inner: Owner-defense goal ────────────────────────────────────────────

    private class DefendOwnerTargetGoal extends TargetGoal {
        private LivingEntity ownerAttacker;

        DefendOwnerTargetGoal() {
            super(BodyguardEntity.this, false);
        }

        @Override
        public boolean m_8036_() {
            // Suppressed in follow mode in the same way as BodyguardHurtByTargetGoal.
            if (BodyguardEntity.this.isFollowing) return false; // follow-mode guards retaliate via the broadcast in m_6469_
            Player owner = BodyguardEntity.this.getOwner();
            if (owner == null) return false;
            ownerAttacker = owner.m_21188_(); // LivingEntity that last hurt the owner
            if (ownerAttacker == null || !ownerAttacker.m_6084_()) return false;
            // Never target self, the owner or any sibling bodyguard
            if (ownerAttacker == BodyguardEntity.this) return false;
            if (BodyguardEntity.this.ownerUUID != null
                    && ownerAttacker.m_20148_().equals(BodyguardEntity.this.ownerUUID)) return false;
            if (ownerAttacker instanceof BodyguardEntity sibling
                    && BodyguardEntity.this.ownerUUID != null
                    && BodyguardEntity.this.ownerUUID.equals(sibling.getOwnerUUID())) return false;
            return true;
        }

        @Override
        public void m_8056_() {
            BodyguardEntity.this.m_6710_(ownerAttacker);
        }
    }

}
