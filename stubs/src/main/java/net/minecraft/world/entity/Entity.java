// Stand-in for Minecraft's Entity: id, UUID, position, level, riding, synced data, save and load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** random */
    protected final RandomSource f_19796_ = RandomSource.create();
    /** tickCount */
    public int f_19797_;
    /** entityData */
    protected final SynchedEntityData f_19804_;

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() {}

    /** tick: riders keep to their vehicle. */
    public void m_8119_() {
        // Here tick counts its own ticks and pins a rider to its vehicle's exact position; in
        // Minecraft the level counts ticks, riders move through rideTick, and a rider sits above
        // the vehicle by the riding offsets.
        f_19797_++;
        if (vehicle != null) {
            if (vehicle.isRemoved()) m_8127_();
            else m_6034_(vehicle.x, vehicle.y, vehicle.z);
        }
    }

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {}

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}

    /** Saves the entity: type, UUID, position, rotation, Forge data, then its own data. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(EntityType.getKey(type)));
        tag.m_128362_("UUID", uuid);
        // Minecraft saves position as a Pos list and rotation as a Rotation list of both angles,
        // so these X, Y, Z and YRot keys do not match the game's saves, and xRot is lost.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.putFloat("YRot", yRot);
        tag.m_128405_("TickCount", f_19797_);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    /** Reads what {@link #save} wrote. */
    public void load(CompoundTag tag) {
        uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        yRot = tag.getFloat("YRot");
        f_19797_ = tag.m_128451_("TickCount");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    public RandomSource getRandom() { return f_19796_; }

    /** level */
    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** getId */
    public int m_19879_() { return id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    /** getY(scale) */
    public double m_20227_(double scale) { return y + m_20206_() * scale; }

    /** getBbHeight */
    public float m_20206_() { return type.getHeight(); }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }

    /** getBoundingBox */
    public AABB m_20191_() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    /** distanceTo */
    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20275_(o.x, o.y, o.z)); }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive */
    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    /** discard */
    public void m_146870_() { removed = true; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** hasPermissions: false for all but players */
    public boolean m_20310_(int level) { return false; }

    /** getServer */
    public MinecraftServer m_20194_() { return level == null ? null : level.getServer(); }

    /** getVehicle */
    public Entity m_20202_() { return vehicle; }

    /** getPassengers */
    public List<Entity> m_20197_() { return new ArrayList<>(passengers); }

    /** Whether one more passenger fits. */
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    /** startRiding */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // The force flag is ignored here, so a full vehicle refuses even a forced rider; Minecraft
        // lets force skip that check.
        if (vehicle == this || this.vehicle == vehicle || !vehicle.canAddPassenger(this)) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        m_6034_(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** spawnAtLocation: drops the stack as an item entity. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack.m_41777_());
        level.m_7967_(item);
        return item;
    }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    /** getName */
    public Component m_7755_() { return Component.m_237115_(type.getDescriptionId()); }

    /** damageSources */
    public DamageSources m_269291_() { return level.damageSources(); }

    /** Forge's per-entity data, saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id; }
}
