/*
 * Runs soldier squads on full server starts, mostly through Game.boot so each test can set its own
 * config values. The helpers place mobs the three ways the game does: a natural spawn attempt, a
 * /summon-style placement finalized with COMMAND, and a spawn egg used by a player. The server is
 * then ticked, optionally with a real-time sleep so the wall-clock gaps between shots can be
 * measured. Assertions read targets, health, equipment, positions, sounds and chat replies, and
 * the relevant config value is usually changed before the mobs are placed.
 */
package com.lorvodex;

import static com.lorvodex.Game.boot;
import static com.lorvodex.Game.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.lorvodex.entity.DesertCommanderEntity;
import com.lorvodex.entity.SoldierEntity;
import com.lorvodex.entity.SwatCommanderEntity;
import com.lorvodex.entity.SwatSoldierEntity;
import com.lorvodex.entity.WinterCommanderEntity;
import com.lorvodex.entity.WinterSoldierEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** J15 to J18: soldier squads spawning, fighting, following, the Marshal's Baton and hostile mobs. */
class SquadTest {
    @TempDir
    Path dir;

    private static ServerLevel level(MinecraftServer s) { return s.m_129783_(); }

    /** One natural spawn attempt in that biome; the commander it brought, or null. */
    private static Mob natural(MinecraftServer s, String biome, int x, int z) {
        // Spawns at y 64 at the given x and z; a null from the spawn attempt passes through the
        // cast as null.
        return (Mob) NaturalSpawner.spawnOnce(level(s), s.getBiome(new ResourceLocation(biome)), new BlockPos(x, 64, z));
    }

    /** As /summon does: made, placed, finalized with COMMAND, added. */
    private static Mob summon(MinecraftServer s, String id, double x, double y, double z) {
        // Order matters: the mob is positioned first, so m_6436_ is read at its own block
        // position; m_6518_ is then called with MobSpawnType.COMMAND and null extras, and only
        // after that is the mob added to the level.
        Mob m = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level(s));
        m.m_7678_(x, y, z, 0, 0);
        m.m_6518_(level(s), level(s).m_6436_(m.m_20183_()), MobSpawnType.COMMAND, null, null);
        level(s).m_7967_(m);
        return m;
    }

    /**
     * Builds a one-item stack from a registry id string such as "lorvodex:marshals_baton".
     */
    private static ItemStack item(String id) { return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))); }

    /** The player uses a lorvodex spawn egg on the ground at x z; the mob it made. */
    private static Mob egg(ServerPlayer p, String type, int x, int z) {
        // Overwrites the player's main hand with the egg, which is why tests put the baton back
        // afterwards. The egg is used on y 63, and the mob is taken as the last entry of
        // getAllEntities.
        p.m_8061_(EquipmentSlot.MAINHAND, item("lorvodex:" + type + "_spawn_egg"));
        p.useItemOn(new BlockPos(x, 63, z));
        List<Entity> all = level(p.m_20194_()).getAllEntities();
        return (Mob) all.get(all.size() - 1);
    }

    private static <T> List<T> all(MinecraftServer s, Class<T> c) {
        // Filters all entities in the level by class and casts them, so subclasses count too.
        return level(s).getAllEntities().stream().filter(c::isInstance).map(c::cast).collect(Collectors.toList());
    }

    /**
     * A sleepMs above 0 spaces ticks in real time; only the burst test uses it, with 10 ms, so its
     * millisecond shot gaps mean something.
     */
    private static void tick(MinecraftServer s, int n, long sleepMs) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            s.tick();
            if (sleepMs > 0) Thread.sleep(sleepMs);
        }
    }

    /**
     * String.valueOf turns a missing registry key into the text "null" instead of throwing.
     */
    private static String key(ItemStack s) { return String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())); }

    /**
     * Handles the three follower classes; any other entity falls through to the SwatSoldierEntity
     * cast and throws ClassCastException.
     */
    private static UUID leader(Entity e) {
        if (e instanceof SoldierEntity s) return s.getLeaderUUID();
        if (e instanceof WinterSoldierEntity s) return s.getLeaderUUID();
        return ((SwatSoldierEntity) e).getLeaderUUID();
    }

    /** A Superb Warfare bullet shot by {@code shooter}, 1.5 blocks before {@code victim}'s chest, flying at it. */
    private static void bullet(MinecraftServer s, Entity shooter, LivingEntity victim, float damage) {
        // The bullet is placed 1.5 blocks on the -x side of the victim, 1 block above its feet,
        // and it must be added to the level only after shooter, damage and shot are set.
        ProjectileEntity b = (ProjectileEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("superbwarfare:projectile")).m_20615_(level(s));
        b.m_6034_(victim.m_20185_() - 1.5, victim.m_20186_() + 1, victim.m_20189_());
        b.shooter(shooter).damage(damage).shoot(null, 1, 0, 0, 5, 0);
        level(s).m_7967_(b);
    }

    @Test
    void j15NaturalSquadsArriveInTheirBiomesWithTwoFollowers() throws Exception {
        // spawnWeight is set to 100 for these single natural attempts.
        MinecraftServer s = boot(dir, "spawnWeight = 100");
        s.join("Dev");
        Map<String, Class<?>[]> squads = Map.of(
                "minecraft:desert", new Class<?>[]{DesertCommanderEntity.class, SoldierEntity.class},
                "minecraft:snowy_plains", new Class<?>[]{WinterCommanderEntity.class, WinterSoldierEntity.class},
                "minecraft:plains", new Class<?>[]{SwatCommanderEntity.class, SwatSoldierEntity.class});
        int x = 0;
        for (Map.Entry<String, Class<?>[]> e : squads.entrySet()) {
            // Each biome's attempt lands 20 blocks further along x (20, 40, 60) at z 10, and
            // followers are matched to the commander by their leader UUID.
            Mob cmd = natural(s, e.getKey(), x += 20, 10);
            assertInstanceOf(e.getValue()[0], cmd, e.getKey());
            List<?> followers = all(s, e.getValue()[1]).stream().filter(f -> cmd.m_20148_().equals(leader((Entity) f))).toList();
            assertEquals(2, followers.size(), e.getKey());
            for (Object f : followers) assertEquals(2.5, ((Entity) f).m_20270_(cmd), 0.01, "followers stand 2.5 to the side");
        }
        // the squad keeps together: far from its commander a follower jumps to its line slot (2.5 aside, 2.5 behind)
        DesertCommanderEntity cmd = all(s, DesertCommanderEntity.class).get(0);
        // A 40-block jump puts every follower far from its commander. After one tick each must be
        // near its line slot at hypot(2.5, 2.5) = sqrt(12.5), about 3.54 blocks, within 0.5.
        cmd.m_6021_(cmd.m_20185_() + 40, 64, cmd.m_20189_());
        tick(s, 1, 0);
        for (SoldierEntity f : all(s, SoldierEntity.class)) assertEquals(Math.sqrt(12.5), f.m_20270_(cmd), 0.5);
        // an egg commander leads nobody
        int soldiers = all(s, SoldierEntity.class).size();
        egg(s.m_6846_().m_11255_("Dev"), "desert_commander", 60, 60);
        assertEquals(soldiers, all(s, SoldierEntity.class).size());
        s.stop();
    }

    @Test
    void spawnRules() throws Exception {
        MinecraftServer s = boot(dir, "spawnWeight = 100");
        // On peaceful no squad spawns, even in a listed biome.
        s.setDifficulty(Difficulty.PEACEFUL);
        assertNull(natural(s, "minecraft:desert", 0, 0), "peaceful");
        s.setDifficulty(Difficulty.NORMAL);
        assertNull(natural(s, "minecraft:river", 0, 0), "an unlisted biome has no squads");
        // Badlands is a desert-commander biome, and it places the commander at (0, 0) that the
        // next two desert attempts are measured against.
        assertInstanceOf(DesertCommanderEntity.class, natural(s, "minecraft:badlands", 0, 0));
        // The attempt at (99, -99) is refused, and the one at (102, 0) is accepted, because of
        // that badlands commander.
        assertNull(natural(s, "minecraft:desert", 99, -99), "another desert commander within squadMinDistance");
        assertInstanceOf(WinterCommanderEntity.class, natural(s, "minecraft:taiga", 50, 50), "other types do not count");
        assertInstanceOf(DesertCommanderEntity.class, natural(s, "minecraft:desert", 102, 0));
        s.stop();
        // Game.boot rewrites the existing file on the same dir, so only spawnWeight changes for
        // the second start.
        s = boot(dir, "spawnWeight = 0");
        assertNull(natural(s, "minecraft:desert", 0, 0), "weight 0");
        s.stop();
    }

    @Test
    void j16SoldiersArmThemselvesAndShootHostilesInBursts() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        // Turns each pool name into its superbwarfare item id so it can be compared with a held
        // stack's key.
        Set<String> pool = Set.of(SbwGuns.SOLDIER_POOL).stream().map(g -> "superbwarfare:" + g).collect(Collectors.toSet());
        // Each entry holds the helmet id and an armour prefix, and the prefix gets chestplate,
        // leggings or boots appended for the other three slots.
        Map<String, String[]> armour = Map.of(
                "soldier", new String[]{"desert_military_armor_helmet", "desert_military_armor_"},
                "desert_commander", new String[]{"red_military_beret", "desert_military_armor_"},
                "winter_soldier", new String[]{"swat_armor_helmet", "winter_military_armor_"},
                "winter_commander", new String[]{"black_military_beret", "winter_military_armor_"},
                "swat_soldier", new String[]{"combat_helmet", "swat_armor_"},
                "swat_commander", new String[]{"un_military_beret", "swat_armor_"});
        for (Map.Entry<String, String[]> e : armour.entrySet()) {
            // Every egg mob is placed at (0, -50) and removed once checked, so the next type is
            // placed on a clear spot.
            Mob m = egg(p, e.getKey(), 0, -50);
            assertTrue(pool.contains(key(m.m_21205_())), key(m.m_21205_()));
            assertEquals("marbledsarsenal:" + e.getValue()[0], key(m.m_6844_(EquipmentSlot.HEAD)), e.getKey());
            assertEquals("marbledsarsenal:" + e.getValue()[1] + "chestplate", key(m.m_6844_(EquipmentSlot.CHEST)));
            assertEquals("marbledsarsenal:" + e.getValue()[1] + "leggings", key(m.m_6844_(EquipmentSlot.LEGS)));
            assertEquals("marbledsarsenal:" + e.getValue()[1] + "boots", key(m.m_6844_(EquipmentSlot.FEET)));
            m.m_146870_();
        }
        tick(s, 1, 0);

        // a soldier with a vector (13 rounds, 64-tick reload) on a pillar, out of reach of four zombies
        level(s).setBlock(new BlockPos(0, 66, 0), Blocks.STONE.m_49966_());
        Mob soldier = null;
        // The gun comes from the pool, so the soldier is re-summoned, up to 80 times, until it
        // holds the vector, and the stone block at y 66 keeps it raised above the zombies at y 64.
        for (int i = 0; i < 80 && (soldier == null || !key(soldier.m_21205_()).equals("superbwarfare:vector")); i++) {
            if (soldier != null) soldier.m_146870_();
            soldier = summon(s, "lorvodex:soldier", 0.5, 67, 0.5);
        }
        tick(s, 1, 0);
        List<Mob> zombies = new ArrayList<>();
        // Four zombies at x -2.5, -0.5, 1.5 and 3.5, all at z 12.5.
        for (int i = 0; i < 4; i++) zombies.add(summon(s, "minecraft:zombie", 2 * i - 2.5, 64, 12.5));
        List<long[]> shots = new ArrayList<>();   // {tick, ms}
        int reloadAfter = -1, reloadTick = -1;
        // At most 600 ticks, stopping early once every zombie is dead. Each tick scans only the
        // sounds added during it, and reloadAfter records how many shots came before the first
        // empty-magazine reload.
        for (int t = 0; t < 600 && zombies.stream().anyMatch(Entity::m_6084_); t++) {
            int before = level(s).sounds.size();
            tick(s, 1, 10);
            for (String snd : level(s).sounds.subList(before, level(s).sounds.size())) {
                if (snd.startsWith("superbwarfare:vector_fire_3p")) shots.add(new long[]{t, System.currentTimeMillis()});
                if (snd.startsWith("superbwarfare:vector_reload_empty") && reloadAfter < 0) { reloadAfter = shots.size(); reloadTick = t; }
            }
        }
        for (Mob z : zombies) {
            assertFalse(z.m_6084_(), "zombie shot dead");
            assertSame(soldier, z.m_21188_(), "the soldier's bullets hit it");
        }
        // 13 shots empty the magazine, and the 14th shot must come at least 64 ticks after the
        // reload sound.
        assertEquals(13, reloadAfter, "reload once the magazine is empty");
        assertTrue(shots.get(13)[0] - reloadTick >= 64, "no shot while reloading");
        // Shots are grouped into bursts, starting with a burst of 1. Index 13 always opens a new
        // burst because its gap is the reload, not a pause. Any other gap over 500 ms opens a
        // burst and must be at least 850 ms, and a shorter gap adds the shot to the current burst.
        List<Integer> bursts = new ArrayList<>(List.of(1));
        for (int i = 1; i < shots.size(); i++) {
            long gap = shots.get(i)[1] - shots.get(i - 1)[1];
            if (i == 13) bursts.add(1);
            else if (gap > 500) {
                assertTrue(gap >= 850, "pause between bursts " + gap);
                bursts.add(1);
            } else bursts.set(bursts.size() - 1, bursts.get(bursts.size() - 1) + 1);
        }
        // At least three bursts, none longer than 7 shots.
        assertTrue(bursts.size() >= 3 && bursts.stream().allMatch(b -> b <= 7), "bursts " + bursts);
        // The soldier's health stays at 30, so the zombies never hit it.
        assertEquals(30f, soldier.m_21223_(), "never reached");
        s.stop();
    }

    @Test
    void playersAreHuntedOnlyWhenAttackPlayersUnprovokedIsOn() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        Mob soldier = egg(p, "soldier", 5, 5);
        // With the default config, an egg soldier has no target after 2 ticks even with a player
        // present.
        tick(s, 2, 0);
        assertNull(soldier.m_5448_());
        s.stop();
        s = boot(dir, "attackPlayersUnprovoked = true");
        p = s.join("Dev");
        ServerPlayer builder = s.join("Builder");
        // Builder is placed at (4.5, 4.5), next to the mob at (5, 5), while Dev stands at (15,
        // 15), so the target must be the farther player.
        builder.m_150110_().f_35937_ = true;
        builder.m_6021_(4.5, 64, 4.5);
        soldier = egg(p, "swat_commander", 5, 5);
        p.m_6021_(15, 64, 15);
        tick(s, 1, 0);
        assertSame(p, soldier.m_5448_(), "the survival player, not the nearer creative one");
        s.stop();
    }

    @Test
    void friendlyFireIsRefusedWithinAFactionOnly() throws Exception {
        MinecraftServer s = boot(dir);
        s.join("Dev").m_150110_().f_35937_ = true;
        // The mobs stand 10 blocks apart along x at z 0.5, each placed by summon.
        Mob a = summon(s, "lorvodex:soldier", 10.5, 64, 0.5), b = summon(s, "lorvodex:soldier", 20.5, 64, 0.5);
        Mob c = summon(s, "lorvodex:desert_commander", 30.5, 64, 0.5), w = summon(s, "lorvodex:swat_soldier", 40.5, 64, 0.5);
        Mob ws = summon(s, "lorvodex:winter_soldier", 50.5, 64, 0.5), wc = summon(s, "lorvodex:winter_commander", 60.5, 64, 0.5);
        // All three shots stay within one faction: soldier on soldier, soldier on desert
        // commander, and winter commander on winter soldier.
        bullet(s, b, a, 5);
        bullet(s, b, c, 5);
        bullet(s, wc, ws, 5);
        tick(s, 1, 0);
        for (Mob m : List.of(a, c, ws)) {
            // A hit that went through would leave health below m_21233_, and a grudge would show
            // up as a target.
            assertEquals(m.m_21233_(), m.m_21223_(), m + " spared by its own faction");
            assertNull(m.m_5448_(), "no grudge");
        }
        // Cross-faction shots land: 5 damage takes both victims from 30 to 25, and the desert
        // soldier turns on the SWAT soldier that shot it.
        bullet(s, w, a, 5);
        bullet(s, ws, w, 5);
        tick(s, 1, 0);
        assertEquals(25f, a.m_21223_(), "SWAT hits desert");
        assertEquals(25f, w.m_21223_(), "winter hits SWAT");
        assertSame(w, a.m_5448_(), "and is fought back");
        s.stop();
    }

    @Test
    void aHitSoldierFightsBackAndAlertsItsOwnFactionWithin16Blocks() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        // a is at (3, 0), b is 11 blocks away, c is 14 blocks away and far is 30 blocks away, all
        // desert faction, while the winter soldier is 5 away. The player attacks a with
        // ItemStack.f_41583_ in hand.
        Mob a = egg(p, "soldier", 3, 0), b = egg(p, "soldier", 14, 0), c = egg(p, "desert_commander", 3, 14);
        Mob far = egg(p, "soldier", 3, 30), other = egg(p, "winter_soldier", 8, 0);
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        assertTrue(p.attack(a));
        // Only the same-faction mobs within 16 blocks take the attacker as target; the one 30
        // blocks off and the winter soldier do not.
        for (Mob m : List.of(a, b, c)) assertSame(p, m.m_5448_(), m + " targets the attacker");
        assertNull(far.m_5448_());
        assertNull(other.m_5448_());
        // the grudge is forgotten once the attacker is more than 30 blocks off
        p.m_6021_(3, 64, -45);
        tick(s, 2, 0);
        p.m_6021_(3, 64, -5);
        tick(s, 1, 0);
        assertNull(a.m_5448_());
        s.stop();
    }

    @Test
    void aTargetFartherThan30BlocksIsDropped() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        Mob soldier = egg(p, "winter_soldier", 0, 0);
        // The zombie starts 25 blocks away and is taken as target. At 36 blocks it is dropped, and
        // at 29 blocks it is taken again after one tick.
        Mob zombie = summon(s, "minecraft:zombie", 0.5, 64, 25.5);
        tick(s, 1, 0);
        assertSame(zombie, soldier.m_5448_());
        zombie.m_6021_(0.5, 64, 36);
        tick(s, 1, 0);
        assertNull(soldier.m_5448_());
        zombie.m_6021_(0.5, 64, 29);
        tick(s, 1, 0);
        assertSame(zombie, soldier.m_5448_());
        s.stop();
    }

    @Test
    void despawnAwayFromPlayersUnlessPersistentAndRegeneration() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        // Both summoned mobs can despawn. The one at x 110 goes within 200 ticks, while the egg
        // mob at that same x stays.
        Mob near = summon(s, "lorvodex:soldier", 50, 64, 0), far = summon(s, "lorvodex:swat_commander", 110, 64, 0);
        Mob kept = egg(p, "winter_soldier", 110, 0);
        // A power-2 explosion at the near soldier lowers its health below 30, so that its recovery
        // over 200 ticks can be measured at exactly +1.
        s.explode(level(s), 50, 64, 0, 2);
        float hurt = near.m_21223_();
        assertTrue(hurt < 30);
        tick(s, 200, 0);
        assertTrue(far.isRemoved());
        assertFalse(near.isRemoved() || kept.isRemoved());
        assertEquals(hurt + 1, near.m_21223_(), 1e-4, "1 health every 200 ticks");
        s.stop();
    }

    @Test
    void deathLootFollowsTheRolls() throws Exception {
        MinecraftServer s = boot(dir);
        s.join("Dev");
        // 300 soldiers stacked on one spot die in a power-20 explosion, and their drops are sorted
        // into ammo (ids ending in _ammo), marbledsarsenal armour, and anything else, which must
        // be a pool gun.
        for (int i = 0; i < 300; i++) summon(s, "lorvodex:soldier", 40.5, 64, 0.5);
        s.explode(level(s), 40.5, 64, 0.5, 20);
        int guns = 0, armour = 0, ammo = 0;
        for (ItemEntity drop : all(s, ItemEntity.class)) {
            ItemStack st = drop.getItem();
            String id = key(st);
            if (id.endsWith("_ammo")) {
                ammo++;
                // Each ammo stack holds 10 to 25 rounds.
                assertTrue(st.m_41613_() >= 10 && st.m_41613_() <= 25, "rounds " + st.m_41613_());
            } else if (id.startsWith("marbledsarsenal:")) {
                armour++;
                // Armour drops are damaged, with a damage value from 1 up to, but not including,
                // m_41776_.
                assertTrue(st.getDamageValue() >= 1 && st.getDamageValue() < st.m_41776_(), "worn, not broken");
            } else {
                assertTrue(Set.of(SbwGuns.SOLDIER_POOL).contains(id.replace("superbwarfare:", "")), id);
                guns++;
            }
        }
        // Exactly one ammo stack per gun or armour drop.
        assertEquals(guns + armour, ammo, "ammo comes with each gun or armour drop");
        // Loose bounds around the rates for 300 deaths: 5% is about 15 guns, accepted from 3 to
        // 32, and 15% is about 45 armour pieces, accepted from 25 to 70.
        assertTrue(guns >= 3 && guns <= 32, "about 5% drop the gun: " + guns);
        assertTrue(armour >= 25 && armour <= 70, "about 15% drop armour: " + armour);
        s.stop();
    }

    @Test
    void j17TheBatonLinksLoneSoldiersIntoPyramidSlotsAndFollowersTeleportWhenFar() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        // f_35937_ is set true here because the refusals test shows the baton answering only in
        // Creative mode.
        p.m_150110_().f_35937_ = true;
        Mob cmd = egg(p, "swat_commander", 20, 20);
        List<Mob> squad = new ArrayList<>();
        for (int i = 0; i < 4; i++) squad.add(egg(p, "swat_soldier", 30 + 2 * i, 0));
        // The commander is moved to (20.5, 20.5) so each slot can be checked against exact
        // coordinates.
        cmd.m_7678_(20.5, 64, 20.5, 0, 0);
        p.m_8061_(EquipmentSlot.MAINHAND, item("lorvodex:marshals_baton"));
        // Each slot is an {x, z} offset from the commander; for example, linking puts the soldier
        // in slot 2 at (23.0, 15.5).
        double[][] slots = {{2.5, -1.5}, {-2.5, -1.5}, {2.5, -5}, {-2.5, -5}};
        for (int i = 0; i < 4; i++) {
            Mob soldier = squad.get(i);
            // Selecting and linking take two clicks, first on the soldier and then on the
            // commander, and linking moves the soldier straight into the next slot.
            assertEquals("Soldier selected. Now right-click their commander.", last(p, () -> p.interact(soldier)));
            assertEquals("Soldier linked to commander!", last(p, () -> p.interact(cmd)));
            assertEquals(cmd.m_20148_(), leader(soldier));
            assertEquals(20.5 + slots[i][0], soldier.m_20185_(), 1e-6, "slot " + i);
            assertEquals(20.5 + slots[i][1], soldier.m_20189_(), 1e-6, "slot " + i);
        }
        // Removing the slot-1 follower frees that slot, and the next soldier linked must fill slot
        // 1, the first free slot, instead of being added after slot 3.
        squad.get(1).m_146870_();
        tick(s, 1, 0);
        Mob fresh = egg(p, "swat_soldier", 40, 0);
        // The egg replaced the main hand, so the baton is put back before selecting.
        p.m_8061_(EquipmentSlot.MAINHAND, item("lorvodex:marshals_baton"));
        p.interact(fresh);
        assertEquals("Soldier linked to commander!", last(p, () -> p.interact(cmd)));
        assertEquals(cmd.m_20185_() + slots[1][0], fresh.m_20185_(), 1e-6, "the slot the lost follower left, not slot 3 again");
        assertEquals(cmd.m_20189_() + slots[1][1], fresh.m_20189_(), 1e-6);
        squad.set(1, fresh);
        // After a 40-block jump every follower must be near its own slot, for example slot 0 at
        // hypot(2.5, -1.5), about 2.92, and slot 2 at about 5.59, each within 0.5.
        cmd.m_6021_(60.5, 64, 20.5);
        tick(s, 1, 0);
        for (int i = 0; i < 4; i++)
            assertEquals(Math.hypot(slots[i][0], slots[i][1]), squad.get(i).m_20270_(cmd), 0.5, "slot " + i + " after the jump");
        s.stop();
    }

    @Test
    void theBatonsRefusals() throws Exception {
        MinecraftServer s = boot(dir, "spawnWeight = 100");
        ServerPlayer p = s.join("Dev"), q = s.join("Helper");
        // The natural desert commander brings two followers, and led is the first SoldierEntity,
        // taken before the five lone soldiers are placed by egg.
        Mob desert = natural(s, "minecraft:desert", 20, 20), winter = egg(p, "winter_commander", -20, 20);
        SoldierEntity led = all(s, SoldierEntity.class).get(0);
        List<Mob> lone = new ArrayList<>();
        for (int i = 0; i < 5; i++) lone.add(egg(p, "soldier", 2 * i, -10));
        for (ServerPlayer pl : List.of(p, q)) pl.m_8061_(EquipmentSlot.MAINHAND, item("lorvodex:marshals_baton"));
        // Before the creative flag is set, the baton only replies with the Creative-mode refusal.
        assertEquals("Marshal's Baton only works in Creative mode.", last(p, () -> p.interact(lone.get(0))));
        p.m_150110_().f_35937_ = q.m_150110_().f_35937_ = true;
        assertEquals("Select a soldier first, then right-click their commander.", last(p, () -> p.interact(desert)));
        assertEquals("This soldier already follows a commander.", last(p, () -> p.interact(led)));
        p.interact(lone.get(0));
        // A faction refusal keeps the selection, so the next click on the desert commander still
        // links the same soldier.
        assertEquals("Incompatible faction -- soldiers can only follow their own commander.", last(p, () -> p.interact(winter)));
        assertEquals("Soldier linked to commander!", last(p, () -> p.interact(desert)), "the selection outlived the refusal");
        // Helper links the soldier Dev has selected to another commander
        Mob other = egg(p, "desert_commander", -60, -60);
        p.m_8061_(EquipmentSlot.MAINHAND, item("lorvodex:marshals_baton"));
        // Both players select the same soldier; once Helper links it to another commander, Dev's
        // link attempt fails because it already has a leader.
        p.interact(lone.get(1));
        q.interact(lone.get(1));
        assertEquals("Soldier linked to commander!", last(q, () -> q.interact(other)));
        assertEquals("Could not link -- soldier may already have a leader.", last(p, () -> p.interact(desert)));
        p.interact(lone.get(2));
        assertEquals("Soldier linked to commander!", last(p, () -> p.interact(desert)));
        p.interact(lone.get(3));
        // By now the desert commander has its two natural followers plus two linked soldiers, four
        // in total, so a fifth is refused.
        assertEquals("Commander already has 4 soldiers -- maximum reached.", last(p, () -> p.interact(desert)));
        p.interact(lone.get(4));
        // The selected soldier is removed before the link. The first click reports it missing and
        // the second asks for a new selection, so the failed lookup also cleared the selection.
        lone.get(4).m_146870_();
        tick(s, 1, 0);
        assertEquals("Could not find the selected soldier -- is it still loaded?", last(p, () -> p.interact(other)));
        assertEquals("Select a soldier first, then right-click their commander.", last(p, () -> p.interact(other)));
        s.stop();
    }

    @Test
    void j18HostileMobsHuntSquadsAndBodyguardsAndPlayerBulletHitsAreRecorded() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Dev");
        // Each hostile mob stands 6 blocks from its partner on x, and the pairs are 30 blocks
        // apart at z 60.5. After one tick each hostile must target its partner, a bodyguard
        // included.
        String[][] pairs = {{"minecraft:zombie", "lorvodex:desert_commander"}, {"minecraft:skeleton", "lorvodex:winter_soldier"},
                {"minecraft:spider", "lorvodex:bodyguard_lvl1"}, {"minecraft:pillager", "lorvodex:swat_commander"}};
        List<Mob[]> made = new ArrayList<>();
        for (int i = 0; i < pairs.length; i++)
            made.add(new Mob[]{summon(s, pairs[i][0], 30 * i + 0.5, 64, 60.5), summon(s, pairs[i][1], 30 * i + 6.5, 64, 60.5)});
        tick(s, 1, 0);
        for (Mob[] m : made) assertSame(m[1], m[0].m_5448_(), m[0] + " hunts " + m[1]);

        // The zombie stands 6 blocks down z from the origin. The player fires the m_4 once, and
        // one tick later the zombie must be at 12 health.
        Mob zombie = summon(s, "minecraft:zombie", 0.5, 64, 6.5);
        p.m_8061_(EquipmentSlot.MAINHAND, item("superbwarfare:m_4"));
        p.useItem();
        tick(s, 1, 0);
        assertEquals(12f, zombie.m_21223_());
        // The player's UUID must map to the zombie as the last gun hit, with a timestamp less than
        // 5000 ms old.
        assertSame(zombie, WorldEventHandler.SBW_GUN_LAST_HIT.get(p.m_20148_()));
        assertTrue(System.currentTimeMillis() - WorldEventHandler.SBW_GUN_LAST_HIT_TIME.get(p.m_20148_()) < 5000);
        s.stop();
    }
}
