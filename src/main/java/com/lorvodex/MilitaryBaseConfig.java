package com.lorvodex;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * lorvodex — configuration file loaded from
 *   config/lorvodex-common.toml
 *
 * ─── biome_soldiers ───────────────────────────────────────────────────────────
 *   spawnWeight            — 0-100. Percentage chance that a natural spawn
 *                             attempt for a Biome Soldier commander squad is
 *                             allowed to proceed. 0 = no natural spawns; higher
 *                             values mean more frequent squads. Default: 3.
 *   squadMinDistance       — Minimum horizontal distance (blocks) between two
 *                             naturally-spawned commanders of the same type.
 *                             Default: 100.
 *   attackPlayersUnprovoked — false = passive; only retaliates when attacked
 *                              (default). true = aggressive; hunts players on
 *                              sight without provocation.
 *
 * ─── bodyguard ────────────────────────────────────────────────────────────────
 *   maxFollowingBodyguards
 *     Maximum number of bodyguards (all levels combined) that can follow one
 *     player at the same time. Default: 4.
 *
 *   maxOwnedBodyguards
 *     How many bodyguards a single player can own in total. Default: 1000.
 *
 *   staticModeInfiniteAmmo
 *     false (default): bodyguards in static (Stay) mode consume ammo normally
 *     while shooting their mob target list.
 *     true: static-mode bodyguards do not consume ammo.
 *
 *   spawnEggCraftingEnabled
 *     true (default): all players can craft Bodyguard spawn eggs at a
 *     crafting table.
 *     false: spawn egg acquisition is restricted to ops / creative mode only.
 *     Changes take effect after a server restart or /reload.
 *
 *   bodyguardArmorDurability
 *     false (default): bodyguard armor never loses durability, regardless of
 *     how much damage the wearer takes.
 *     true: bodyguard armor loses durability exactly like a regular player's
 *     armor would.
 *
 * ─── zone ─────────────────────────────────────────────────────────────────────
 *   zonesEnabled
 *     false (default): the entire zone-protection system is disabled. The Zone
 *     Marker item does nothing; no protection is enforced anywhere. Intended
 *     for single-player or servers that don't need land claiming.
 *     true: full zone system active (claiming, protection, block bank).
 *
 *   maxZoneSize
 *     Maximum total blocks (X * Z footprint) a player may claim across all zones.
 *     Default: 10000.
 *
 *   blockBankCapacity
 *     Maximum blocks a player can store in their bank. Default: 1000.
 *
 *   blocksPerInterval
 *     How many blocks are added to the bank after each active-playtime interval.
 *     Default: 2.
 *
 *   accrualIntervalMinutes
 *     Minutes of active (non-idle) playtime between each block accrual.
 *     A player is considered active if they moved at least 1 block in the
 *     last second. AFK players do not accumulate blocks. Default: 10.
 *
 *   startingBlocks
 *     Block bank gift awarded when a player first uses a Zone Marker.
 *     Default: 250.
 *
 *   maxZonesPerPlayer
 *     How many separate zones a player can own at the same time. Default: 2.
 *
 *   minZoneSize
 *     Minimum X*Z footprint (blocks) a zone must cover to be created.
 *     Default: 100.
 *
 *   minZoneWidth
 *     Minimum width in BOTH the X and Z directions. Prevents thin strip-shaped
 *     zones even when the total area is above minZoneSize. Default: 5.
 *
 *   allowCombatInZones
 *     false (default): inside a zone, only the owner, players they trust, and
 *     OPs may freely attack anything. Non-members may still attack the
 *     whitelisted hostile mobs.
 *     true: all players can freely attack anything inside any zone.
 *
 *   trapMode
 *     false (default): non-members are immune to environmental damage
 *     (TNT, lava, fire, drowning, block suffocation) inside a zone they do
 *     not own or trust.
 *     true: all environmental damage is allowed — zones can act as traps.
 */
public class MilitaryBaseConfig {

    /**
     * The finished spec is handed to registerConfig in the mod constructor. Reads of any value
     * before the file loads are guarded by the helper methods below.
     */
    public static final ForgeConfigSpec SPEC;

    // ── biome_soldiers ────────────────────────────────────────────────────────
    public static final ForgeConfigSpec.IntValue     SPAWN_WEIGHT;             // default: 3
    /** Minimum distance in blocks between two naturally-spawned commanders of same type. Default: 100. */
    public static final ForgeConfigSpec.IntValue     SQUAD_MIN_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue ATTACK_PLAYERS_UNPROVOKED;

    // ── bodyguard ─────────────────────────────────────────────────────────────
    public static final ForgeConfigSpec.IntValue     MAX_FOLLOWING_BODYGUARDS;
    public static final ForgeConfigSpec.IntValue     MAX_OWNED_BODYGUARDS;
    /** static-mode bodyguards ignore ammo consumption. Default: false. */
    public static final ForgeConfigSpec.BooleanValue STATIC_MODE_INFINITE_AMMO;
    /**
     * If true (default), Bodyguard spawn eggs are craftable by all players.
     * If false, spawn egg acquisition is restricted to ops / creative mode.
     * Changes take effect on next server start or /reload.
     */
    public static final ForgeConfigSpec.BooleanValue SPAWN_EGG_CRAFTING_ENABLED;
    /**
     * When true, bodyguard armor takes durability damage from hits, like a
     * normal player's armor. When false (default) bodyguard armor never degrades.
     */
    public static final ForgeConfigSpec.BooleanValue BODYGUARD_ARMOR_DURABILITY;

    // ── zone ──────────────────────────────────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue ZONES_ENABLED;
    public static final ForgeConfigSpec.IntValue  MAX_ZONE_SIZE;
    public static final ForgeConfigSpec.IntValue  BLOCK_BANK_CAPACITY;
    public static final ForgeConfigSpec.IntValue  BLOCKS_PER_INTERVAL;
    public static final ForgeConfigSpec.IntValue  ACCRUAL_INTERVAL_MINUTES;
    public static final ForgeConfigSpec.IntValue  STARTING_BLOCKS;
    public static final ForgeConfigSpec.IntValue  MAX_ZONES_PER_PLAYER;
    public static final ForgeConfigSpec.IntValue  MIN_ZONE_SIZE;
    public static final ForgeConfigSpec.IntValue  MIN_ZONE_WIDTH;
    public static final ForgeConfigSpec.BooleanValue ALLOW_COMBAT_IN_ZONES;
    public static final ForgeConfigSpec.BooleanValue TRAP_MODE;

    // ── bodyguard weapon damage ───────────────────────────────────────────────
    // Damage value (per shot) for every gun each bodyguard tier is allowed to
    // use, keyed by gun id. The defaults below equal each gun's native TACZ
    // damage.
    public static final Map<String, ForgeConfigSpec.DoubleValue> LVL1_GUN_DAMAGE
            = new LinkedHashMap<>();
    /**
     * These maps must stay declared above the static block. Static initializers run in textual
     * order, and defGunDmg puts into them while the block runs. If they were moved below it, the
     * block would hit null maps.
     */
    public static final Map<String, ForgeConfigSpec.DoubleValue> LVL2_GUN_DAMAGE
            = new LinkedHashMap<>();
    public static final Map<String, ForgeConfigSpec.DoubleValue> LVL3_GUN_DAMAGE
            = new LinkedHashMap<>();

    static {
        // A single builder defines every section in order. Each static final value must be
        // assigned exactly once in this block, before SPEC is built.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // ── Biome Soldiers ────────────────────────────────────────────────────
        b.comment(
                "════════════════════════════════════════════════════════════",
                "  BIOME SOLDIERS — spawn behaviour & combat",
                "════════════════════════════════════════════════════════════"
        ).push("biome_soldiers");

        // The value is a percentage, so the range is capped at 100. At 0 every natural spawn
        // attempt is refused.
        SPAWN_WEIGHT = b.comment(
                "Natural spawn frequency for Biome Soldier commander squads (Desert / Winter / SWAT).",
                "This is a percentage chance (0-100) that each natural spawn attempt is allowed.",
                "0 = squads never spawn naturally; higher = more frequent squads.",
                "Takes effect immediately in-game — no world reload needed.",
                "Default: 3"
        ).defineInRange("spawnWeight", 3, 0, 100);

        // A value of 0 is allowed and removes the same-type spacing rule entirely.
        SQUAD_MIN_DISTANCE = b.comment(
                "Minimum distance, in blocks, between two naturally-spawned squads of the SAME type.",
                "A new commander will not spawn if another commander of the same type is already",
                "within this radius (horizontal). Lower = more squads, closer together;",
                "higher = fewer squads, farther apart.",
                "Default: 100"
        ).defineInRange("squadMinDistance", 100, 0, 10000);

        ATTACK_PLAYERS_UNPROVOKED = b.comment(
                "When true, Biome Soldiers actively hunt players on sight without being attacked first.",
                "When false (default), soldiers only retaliate after taking damage from a player.",
                "Default: false"
        ).define("attackPlayersUnprovoked", false);

        b.pop();

        // ── Bodyguard ─────────────────────────────────────────────────────────
        b.comment(
                "════════════════════════════════════════════════════════════",
                "  BODYGUARD — NPC limits & ammo rules",
                "════════════════════════════════════════════════════════════"
        ).push("bodyguard");

        // The minimum of 1 means following cannot be disabled through this setting.
        MAX_FOLLOWING_BODYGUARDS = b.comment(
                "Maximum number of bodyguards (across all levels combined) that can follow",
                "a single player at the same time.",
                "Default: 4"
        ).defineInRange("maxFollowingBodyguards", 4, 1, 100);

        MAX_OWNED_BODYGUARDS = b.comment(
                "Maximum number of bodyguards a single player can own in total.",
                "Default: 1000"
        ).defineInRange("maxOwnedBodyguards", 1000, 1, 100000);

        STATIC_MODE_INFINITE_AMMO = b.comment(
                "When true, bodyguards in static (Stay) mode do not consume ammo",
                "while attacking mobs from their target list.",
                "Bodyguards in Follow mode always consume ammo normally.",
                "Default: false"
        ).define("staticModeInfiniteAmmo", false);

        SPAWN_EGG_CRAFTING_ENABLED = b.comment(
                "When true, all players can craft Bodyguard spawn eggs at a crafting table.",
                "When false, spawn egg acquisition is restricted to ops / creative mode only.",
                "Changes take effect after a server restart or /reload command.",
                "Default: true"
        ).define("spawnEggCraftingEnabled", true);

        BODYGUARD_ARMOR_DURABILITY = b.comment(
                "When true, the armor worn by bodyguards loses durability as they take damage,",
                "exactly like a regular player's armor would.",
                "When false (default), bodyguard armor never degrades regardless of damage taken.",
                "Default: false"
        ).define("bodyguardArmorDurability", false);

        b.pop();

        // ── Zone Protection ───────────────────────────────────────────────────
        b.comment(
                "════════════════════════════════════════════════════════════",
                "  ZONE PROTECTION — block economy",
                "════════════════════════════════════════════════════════════"
        ).push("zone");

        ZONES_ENABLED = b.comment(
                "Master switch for the entire zone-protection system.",
                "false (default): zones are disabled — the Zone Marker does nothing and no",
                "protection is enforced. Designed for single-player or servers that don't",
                "need land claiming.",
                "true: the full zone system (claiming, protection, block bank) is active.",
                "Default: false"
        ).define("zonesEnabled", false);

        // The limit is a total across all of a player's zones, and the spec does not check it
        // against minZoneSize. At the defaults, the 2-zone cap is reached long before 10000 blocks
        // in minimum-size zones.
        MAX_ZONE_SIZE = b.comment(
                "Maximum total blocks (X*Z footprint) a player may claim across all their zones.",
                "Default: 10000"
        ).defineInRange("maxZoneSize", 10000, 1, Integer.MAX_VALUE);

        BLOCK_BANK_CAPACITY = b.comment(
                "Maximum blocks a player can store in their block bank.",
                "Default: 1000"
        ).defineInRange("blockBankCapacity", 1000, 1, Integer.MAX_VALUE);

        BLOCKS_PER_INTERVAL = b.comment(
                "Blocks added to the player's bank after each active interval.",
                "Default: 2"
        ).defineInRange("blocksPerInterval", 2, 1, Integer.MAX_VALUE);

        // With the defaults of 2 blocks every 10 active minutes, a player earns 12 blocks per
        // active hour. Going from the 250 starting blocks to the 1000 capacity takes 375
        // intervals, which is 62.5 active hours.
        ACCRUAL_INTERVAL_MINUTES = b.comment(
                "Minutes of active (non-idle) playtime between each block accrual.",
                "A player is considered active if they moved at least one block during",
                "the last second. AFK players do not accumulate blocks.",
                "Default: 10"
        ).defineInRange("accrualIntervalMinutes", 10, 1, Integer.MAX_VALUE);

        // This is the only bank setting whose minimum is 0, so the starting gift can be turned
        // off.
        STARTING_BLOCKS = b.comment(
                "Block bank gift awarded when a player first uses a Zone Marker.",
                "Default: 250"
        ).defineInRange("startingBlocks", 250, 0, Integer.MAX_VALUE);

        MAX_ZONES_PER_PLAYER = b.comment(
                "Maximum number of separate zones a player can own at the same time.",
                "Default: 2"
        ).defineInRange("maxZonesPerPlayer", 2, 1, Integer.MAX_VALUE);

        MIN_ZONE_SIZE = b.comment(
                "Minimum X*Z footprint (blocks) a zone must cover to be created.",
                "Prevents very tiny claim markers.",
                "Default: 100"
        ).defineInRange("minZoneSize", 100, 1, Integer.MAX_VALUE);

        // This works together with minZoneSize. At the defaults, a zone 5 blocks wide must be at
        // least 20 long to reach 100 blocks of footprint.
        MIN_ZONE_WIDTH = b.comment(
                "Minimum width (blocks) a zone must have in BOTH the X and Z directions.",
                "Prevents thin strip-shaped zones even when total area passes minZoneSize.",
                "Default: 5"
        ).defineInRange("minZoneWidth", 5, 1, Integer.MAX_VALUE);

        ALLOW_COMBAT_IN_ZONES = b.comment(
                "When true, all players can freely attack anything inside any protected zone.",
                "When false (default), only owners, trusted players, and OPs may freely attack;",
                "non-members may still attack the whitelisted hostile mobs.",
                "Default: false"
        ).define("allowCombatInZones", false);

        TRAP_MODE = b.comment(
                "Trap mode: controls environmental damage for non-members inside a zone.",
                "false (default): non-members are immune to TNT explosions, lava, fire,",
                "drowning, and block suffocation inside a zone they don't own or trust.",
                "true: all environmental damage is allowed — the zone can act as a trap.",
                "Default: false"
        ).define("trapMode", false);

        // Closing the zone section here lets the weapon damage table start at top level.
        b.pop();

        // ── Bodyguard weapon damage ───────────────────────────────────────────
        // Defaults mirror each gun's native TACZ damage.
        b.comment(
                "════════════════════════════════════════════════════════════",
                "  BODYGUARD WEAPON DAMAGE — damage per shot for every gun each",
                "  bodyguard tier is allowed to use. Default values match the gun's",
                "  native TACZ damage, so an untouched config behaves exactly as before.",
                "  Edit a value to make that bodyguard's bullets hit harder / softer.",
                "════════════════════════════════════════════════════════════"
        ).push("bodyguard_weapon_damage");

        // Each tier is its own sub-table, so keys resolve as bodyguard_weapon_damage.lvl1.<gunId>.
        // The same gun id could appear in two tiers without clashing.
        b.comment("Bodyguard lvl1 — pistols.").push("lvl1");
        defGunDmg(b, LVL1_GUN_DAMAGE, "deagle", 16.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "cz75", 5.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "glock_17", 6.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "p320", 10.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "deagle_golden", 12.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "m1911", 11.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "taurus943", 6.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "rhino357", 10.5);
        defGunDmg(b, LVL1_GUN_DAMAGE, "m9a4", 6.0);
        defGunDmg(b, LVL1_GUN_DAMAGE, "b93r", 7.5);
        defGunDmg(b, LVL1_GUN_DAMAGE, "hk_mk23", 12.0);
        b.pop();

        b.comment("Bodyguard lvl2 — SMGs.").push("lvl2");
        defGunDmg(b, LVL2_GUN_DAMAGE, "ump45", 9.0);
        defGunDmg(b, LVL2_GUN_DAMAGE, "vector45", 7.0);
        defGunDmg(b, LVL2_GUN_DAMAGE, "uzi", 6.5);
        defGunDmg(b, LVL2_GUN_DAMAGE, "hk_mp5a5", 6.0);
        defGunDmg(b, LVL2_GUN_DAMAGE, "p90", 5.5);
        b.pop();

        b.comment("Bodyguard lvl3 — rifles.").push("lvl3");
        defGunDmg(b, LVL3_GUN_DAMAGE, "sks_tactical", 11.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "type_81", 9.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "qbz_95", 7.5);
        defGunDmg(b, LVL3_GUN_DAMAGE, "ak47", 9.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "hk416d", 6.5);
        defGunDmg(b, LVL3_GUN_DAMAGE, "m4a1", 6.5);
        defGunDmg(b, LVL3_GUN_DAMAGE, "m16a1", 8.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "hk_g3", 12.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "m16a4", 8.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "mk14", 16.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "scar_l", 7.5);
        defGunDmg(b, LVL3_GUN_DAMAGE, "scar_h", 14.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "aug", 7.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "qbz_191", 7.5);
        defGunDmg(b, LVL3_GUN_DAMAGE, "fn_fal", 13.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "g36k", 7.0);
        defGunDmg(b, LVL3_GUN_DAMAGE, "spr15hb", 10.0);
        b.pop();

        // This pop pairs with the push of bodyguard_weapon_damage. The tier pops above pair only
        // with their own pushes.
        b.pop(); // bodyguard_weapon_damage

        // Build only after every define and after all pushes are popped. Values defined after this
        // point would not belong to SPEC. An unbalanced push would nest later sections under the
        // wrong path.
        SPEC = b.build();
    }

    private static void defGunDmg(ForgeConfigSpec.Builder b,
                                   Map<String, ForgeConfigSpec.DoubleValue> map,
                                   String gunId, double defaultDamage) {
        // The same gunId string is both the lookup key in the map and the TOML key inside the
        // current tier section. Renaming one without the other breaks lookups. Accepted values run
        // from 0.0 to 100000.0.
        map.put(gunId, b
                .comment("Damage per shot for " + gunId + ". Default (TACZ native): " + defaultDamage)
                .defineInRange(gunId, defaultDamage, 0.0, 100000.0));
    }

    /** Config-backed damage value for a bodyguard tier (1/2/3) + gun item path. */
    public static double gunDamage(int tier, String gunPath, double fallback) {
        // Only tiers 1, 2 and 3 have tables. Any other tier number maps to null, and the caller's
        // fallback is returned.
        Map<String, ForgeConfigSpec.DoubleValue> m =
                tier == 1 ? LVL1_GUN_DAMAGE : tier == 2 ? LVL2_GUN_DAMAGE
                : tier == 3 ? LVL3_GUN_DAMAGE : null;
        // A tier outside 1–3 or a null path skips the lookup. The path must be the bare gun id
        // used as the map key, for example "ak47" with no namespace.
        if (m == null || gunPath == null) return fallback;
        ForgeConfigSpec.DoubleValue v = m.get(gunPath);
        // Before the common config file is loaded, get() throws IllegalStateException, so callers
        // get the fallback instead of a crash. A gun id with no entry in this tier also returns
        // the fallback.
        try { return v != null ? v.get() : fallback; } catch (IllegalStateException notLoaded) { return fallback; }
    }

    /** Convenience: minimum squad-to-squad distance, config-backed, safe pre-load. */
    public static int squadMinDistance() {
        // The fallback of 100 must be kept equal to the squadMinDistance default, or behaviour
        // before and after loading would differ. Any exception, not only the not-loaded case,
        // falls back.
        try { return SQUAD_MIN_DISTANCE.get(); } catch (Exception ignored) { return 100; }
    }

    /** Convenience: natural-spawn frequency, config-backed, safe pre-load. */
    public static int spawnWeight() {
        // The fallback of 3 must match the spawnWeight default for the same reason. A read that
        // fails before loading then acts like an untouched config.
        try { return SPAWN_WEIGHT.get(); } catch (Exception ignored) { return 3; }
    }

    private MilitaryBaseConfig() {}
}
