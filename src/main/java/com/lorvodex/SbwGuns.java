/*
 * Holds a fixed table of per-gun stats keyed by id, with helpers that turn those ids into items,
 * sounds and fired bullets for the mod's NPCs. The static block fills TABLE once at class load.
 * stats looks ids up in TABLE, while the stack builders look them up in the Forge item registry
 * under the superbwarfare namespace. When nothing is found, these return null or
 * ItemStack.f_41583_. Bullet spawning and vehicle seat counting reach the other mod's classes
 * through reflection by name and turn any failure into false or 0, so callers must check those
 * results.
 */
package com.lorvodex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Registry-id glue into SBW: per-gun stat table + projectile spawning via reflection. */
public final class SbwGuns {
    private SbwGuns() {}

    public static final String SBW = "superbwarfare";

    /**
     * Each pool lists TABLE keys for randomGunId to pick from. Every id in the four pools has a
     * TABLE entry, so stats never returns null for a pooled id. mp_5 and vector appear in both the
     * soldier pool and the level-2 pool.
     */
    public static final String[] SOLDIER_POOL = {
            "qbz_95", "m_4", "hk_416", "qbz_191", "mp_5", "vector"
    };
    public static final String[] BODYGUARD_LVL1_POOL = {
            "glock_17", "glock_18", "mp_443", "m_1911", "trachelium"
    };
    public static final String[] BODYGUARD_LVL2_POOL = {"mp_5", "vector"};
    public static final String[] BODYGUARD_LVL3_POOL = {
            "qbz_95", "m_4", "hk_416", "qbz_191", "sks", "ak_47", "ak_12", "mk_14"
    };

    /** Per-gun stats. */
    public static final class GunStats {
        public final String gunId;
        public final float damage;       // base body damage
        public final float headshot;     // headshot multiplier
        public final float velocity;
        public final float bypassArmor;
        public final int magazine;       // mag size
        public final int rpm;            // rounds per minute
        public final int normalReload;   // ticks
        public final int emptyReload;    // ticks
        public final String fire3pSound; // SoundEvent id under superbwarfare namespace
        public final String reloadSound;
        public final String ammoId;      // ammo item id paired with this gun
        /** Min milliseconds between spawned bullets, derived from rpm. Clamped to >= 40. */
        public final long shotIntervalMs;

        /**
         * Stores every argument unchanged and derives shotIntervalMs. For rpm 650 that is 60000 /
         * 650 = 92 ms, and for 1300 it is 46 ms. The 40 ms floor only takes over above 1500 rpm.
         * An rpm of 0 or below is treated as 1, giving 60000 ms.
         */
        GunStats(String gunId, float damage, float headshot, float velocity, float bypassArmor,
                 int magazine, int rpm, int normalReload, int emptyReload,
                 String fire3pSound, String reloadSound, String ammoId) {
            this.gunId = gunId;
            this.damage = damage;
            this.headshot = headshot;
            this.velocity = velocity;
            this.bypassArmor = bypassArmor;
            this.magazine = magazine;
            this.rpm = rpm;
            this.normalReload = normalReload;
            this.emptyReload = emptyReload;
            this.fire3pSound = fire3pSound;
            this.reloadSound = reloadSound;
            this.ammoId = ammoId;
            // Space bullets 60000 / rpm ms apart.
            // Clamped to a floor so a fast gun doesn't fire every tick.
            this.shotIntervalMs = Math.max(40L, 60000L / Math.max(1, rpm));
        }
    }

    /**
     * Filled only by put from the static block below; after class initialisation the shown code
     * only reads it.
     */
    private static final Map<String, GunStats> TABLE = new HashMap<>();

    static {
        // name, dmg, hs,  vel,  byp,  mag, rpm, nrlReload, erlReload, reload_sound, ammo
        put("qbz_95",    8.5f, 2.0f, 46.0f, 0.28f, 30, 650,  60, 74, "qbz_95_reload_empty",     "rifle_ammo");
        // The column header above omits the fire sound, which put derives from the id. glock_18,
        // mp_443 and m_1911 reuse the glock_17 reload sound. trachelium is paired with rifle_ammo,
        // unlike the other ids in the level-1 pool.
        put("m_4",       8.0f, 2.0f, 44.0f, 0.25f, 30, 850,  56, 64, "m_4_reload_empty",         "rifle_ammo");
        put("hk_416",    8.0f, 2.0f, 44.0f, 0.25f, 30, 900,  56, 64, "hk_416_reload_empty",      "rifle_ammo");
        put("qbz_191",   8.5f, 2.0f, 40.0f, 0.28f, 30, 750,  52, 57, "qbz_191_reload_empty",     "rifle_ammo");
        put("mp_5",      6.5f, 1.5f, 20.0f, 0.12f, 30, 900,  45, 68, "mp_5_reload_empty",        "handgun_ammo");
        put("vector",    6.0f, 1.5f, 16.0f, 0.15f, 13, 1200, 46, 64, "vector_reload_empty",      "handgun_ammo");
        put("glock_17",  5.5f, 1.5f, 17.0f, 0.15f, 17, 400,  44, 47, "glock_17_reload_empty",    "handgun_ammo");
        put("glock_18",  5.5f, 1.5f, 17.0f, 0.15f, 17, 1300, 44, 47, "glock_17_reload_empty",    "handgun_ammo");
        put("mp_443",    5.5f, 1.5f, 17.0f, 0.15f, 17, 400,  44, 47, "glock_17_reload_empty",    "handgun_ammo");
        put("m_1911",    9.5f, 1.5f, 15.0f, 0.20f, 7,  400,  44, 47, "glock_17_reload_empty",    "handgun_ammo");
        put("trachelium",24.0f,2.5f, 24.0f, 0.50f, 6,  240,  65, 65, "trachelium_reload_empty",  "rifle_ammo");
        put("sks",       10.5f,2.0f, 36.0f, 0.23f, 20, 400,  54, 75, "sks_reload_empty",        "rifle_ammo");
        put("ak_47",     9.0f, 2.0f, 36.0f, 0.20f, 30, 600,  52, 65, "ak_47_reload_empty",      "rifle_ammo");
        put("ak_12",     8.25f,2.0f, 44.5f, 0.30f, 30, 700,  52, 58, "ak_12_reload_empty",      "rifle_ammo");
        put("mk_14",     12.0f,2.5f, 42.5f, 0.40f, 20, 700,  54, 71, "mk_14_reload_empty",      "rifle_ammo");
    }

    private static void put(String id, float dmg, float hs, float vel, float byp,
                            int mag, int rpm, int nrl, int erl, String reload, String ammo) {
        // The fire sound id is always the gun id plus _fire_3p, e.g. qbz_95_fire_3p. A later put
        // with the same id would replace the earlier entry.
        TABLE.put(id, new GunStats(id, dmg, hs, vel, byp, mag, rpm, nrl, erl, id + "_fire_3p", reload, ammo));
    }

    /**
     * Returns null for any id not in TABLE, so callers must check the result before reading its
     * fields.
     */
    public static GunStats stats(String gunId) { return TABLE.get(gunId); }

    public static String randomGunId(RandomSource rng, String[] pool) {
        // Passes the pool length as the bound to m_188503_ and returns the entry at the resulting
        // index.
        return pool[rng.m_188503_(pool.length)];
    }

    public static Item gunItem(String gunId) {
        // Looks the id up under the superbwarfare namespace only; no other namespace is tried.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(SBW, gunId));
    }

    public static ItemStack createGunStack(String gunId) {
        Item it = gunItem(gunId);
        // Falls back to ItemStack.f_41583_ instead of null when the lookup yields no item, so
        // callers always receive a stack object.
        return it == null ? ItemStack.f_41583_ : new ItemStack(it);
    }

    public static ItemStack createAmmoStack(String ammoId, int count) {
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(SBW, ammoId));
        if (it == null) return ItemStack.f_41583_;
        ItemStack s = new ItemStack(it);
        // count is passed straight to m_41764_ with no range check here.
        s.m_41764_(count);
        return s;
    }

    /** Returns true if the given stack is an SBW gun. */
    public static boolean isSbwGun(ItemStack stack) {
        // null stacks and stacks for which m_41619_ is true are rejected before any registry
        // lookup.
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !SBW.equals(id.m_135827_())) return false;
        // An item under the superbwarfare namespace counts as a gun if its path is a TABLE key, or
        // failing that if its class name contains .gun. That second test admits guns with no table
        // entry, for which stats returns null.
        return TABLE.containsKey(id.m_135815_())
                || stack.m_41720_().getClass().getName().contains(".gun.");
    }

    /**
     * Spawn one SBW ProjectileEntity with our shooter and the gun's base damage, then shoot it in
     * the given direction. Uses reflection so there is no compile-time dependency on SBW.
     * {@code dir} is the NPC aim vector.
     */
    public static boolean spawnBullet(LivingEntity shooter, ServerLevel level, Vec3 pos,
                                      Vec3 dir, GunStats s) {
        // Delegates with the table's base damage, so both overloads share one spawn path.
        return spawnBullet(shooter, level, pos, dir, s, s.damage);
    }

    /** Variant that overrides base damage. */
    public static boolean spawnBullet(LivingEntity shooter, ServerLevel level, Vec3 pos,
                                      Vec3 dir, GunStats s, float damage) {
        try {
            // Loading the class by name throws when the other mod is absent; the catch below turns
            // that into false.
            Class<?> cls = Class.forName("com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity");
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                    new ResourceLocation(SBW, "projectile"));
            if (type == null) return false;
            // EntityType#create may return null.
            Entity proj = type.m_20615_(level);
            if (proj == null) return false;
            // Position is set before the stats and aim are applied, and the entity joins the level
            // only at the end through m_7967_, so it is fully configured when added. An early
            // return or exception leaves nothing in the level.
            proj.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Each setter is found by name and parameter types on every call. A renamed or
            // re-typed method throws, and no bullet is spawned.
            cls.getMethod("shooter", Entity.class).invoke(proj, shooter);
            cls.getMethod("damage", float.class).invoke(proj, damage);
            cls.getMethod("headShot", float.class).invoke(proj, s.headshot);
            cls.getMethod("velocity", float.class).invoke(proj, s.velocity);
            cls.getMethod("bypassArmorRate", float.class).invoke(proj, s.bypassArmor);
            // shoot receives the aim components as given, with no normalising here, plus the gun's
            // velocity and a final 0f.
            cls.getMethod("shoot", LivingEntity.class, double.class, double.class, double.class, float.class, float.class)
               .invoke(proj, shooter, dir.f_82479_, dir.f_82480_, dir.f_82481_, s.velocity, 0f);
            // When the entity is a Projectile, m_5602_ is also applied with the shooter, after the
            // reflective shooter call.
            if (proj instanceof Projectile p) p.m_5602_(shooter);
            level.m_7967_(proj);
            return true;
        } catch (Throwable ignored) {
            // Catching Throwable means linkage errors as well as reflection failures all end in
            // false, with nothing logged.
            return false;
        }
    }

    /** Plays the gun's third-person fire sound. */
    public static void playFire(ServerLevel level, Entity at, GunStats s) {
        // Fire plays at volume 4.0 and reload at 2.0, both at pitch 1.0 in the HOSTILE category at
        // the entity's position.
        playSound(level, at, s.fire3pSound, 4.0F, 1.0F);
    }

    public static void playReload(ServerLevel level, Entity at, GunStats s) {
        playSound(level, at, s.reloadSound, 2.0F, 1.0F);
    }

    private static void playSound(ServerLevel level, Entity at,
                                  String soundPath, float volume, float pitch) {
        // Both sound fields are non-null for every GunStats built through put, so this guard
        // matters only for GunStats made elsewhere in the package.
        if (soundPath == null) return;
        SoundEvent ev = SoundEvent
                .m_262824_(new ResourceLocation(SBW, soundPath));
        // The sound event is built from the id on each call rather than fetched from a registry.
        // The null first argument passes no player.
        level.m_6263_(null, at.m_20185_(), at.m_20186_(), at.m_20189_(),
                ev, SoundSource.HOSTILE, volume, pitch);
    }

    /** True if the entity is from the SBW vehicle package. */
    public static boolean isSbwVehicle(Entity e) {
        // Matches by class-name prefix, so only classes declared in that package or its
        // subpackages count; a subclass declared elsewhere does not.
        return e != null && e.getClass().getName().startsWith("com.atsuishio.superbwarfare.entity.vehicle.");
    }

    /** Free passenger-slot count for an SBW vehicle. */
    public static int freeSeats(Entity vehicle) {
        if (!isSbwVehicle(vehicle)) return 0;
        try {
            // getMaxPassengers is called reflectively and unboxed from Integer. With a max of 4
            // and an m_20197_ list of size 5, the result is clamped to 0 rather than -1.
            int max = (Integer) vehicle.getClass().getMethod("getMaxPassengers").invoke(vehicle);
            int used = vehicle.m_20197_().size();
            return Math.max(0, max - used);
        } catch (Throwable t) {
            // Any failure, including a missing method, a null result or a non-Integer result,
            // reports no free seats.
            return 0;
        }
    }
}
