/*
 * JUnit tests that drive bodyguard entities through the same player actions a host would use, then
 * check messages, menu slots, targets, positions, health, drops and recorded sounds. Each test
 * boots a game in a temporary directory, sometimes with config lines, and joins freshly named
 * players. Shared helpers wrap the steps: guard spawns from an egg and returns the newest guard,
 * equip fills the guard's menu by a plain click, sneakClick toggles follow mode and returns the
 * reply, and summon mirrors /summon. ticks advances without delay, while live sleeps between ticks
 * for the guards' clock-timed shots. Some tests stop the server and start it again on the same
 * directory to check what persists.
 */
package com.lorvodex;

import static com.lorvodex.Game.boot;
import static com.lorvodex.Game.last;
import static com.lorvodex.Game.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorvodex.entity.BodyguardEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

/** J9 to J14: bodyguards as their owner uses them, then the rules they rest on. Player names are fresh per test. */
class BodyguardTest {
    /**
     * JUnit gives each test its own directory. Restart tests start a second server on it, and the
     * armour test boots it twice.
     */
    @TempDir
    Path dir;

    private static ItemStack stack(String id, int n) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), n);
    }

    private static List<BodyguardEntity> guards(MinecraftServer s) {
        // Only the m_129783_ level is searched. Sorting by m_19879_ gives the order guard relies
        // on when it takes the last entry as the guard just spawned.
        return s.m_129783_().getAllEntities().stream().filter(e -> e instanceof BodyguardEntity)
                .map(e -> (BodyguardEntity) e).sorted(Comparator.comparingInt(Entity::m_19879_)).collect(Collectors.toList());
    }

    /** The player uses a bodyguard egg of that level on the ground block at x, z; returns its message, if any. */
    private static String egg(ServerPlayer p, int level, int x, int z) {
        // The egg replaces whatever was in the main hand. It is used on the block at y 63, and j9
        // finds the guard standing at x + 0.5, z + 0.5.
        p.m_8061_(EquipmentSlot.MAINHAND, stack("lorvodex:bodyguard_lvl" + level + "_spawn_egg", 1));
        // last returns the player's last message during the action. The tests expect an empty
        // string when nothing was said.
        return last(p, () -> p.useItemOn(new BlockPos(x, 63, z)));
    }

    private static BodyguardEntity guard(MinecraftServer s, ServerPlayer p, int level, int x, int z) {
        // If the egg is refused, the newest existing guard is returned instead.
        egg(p, level, x, z);
        List<BodyguardEntity> all = guards(s);
        return all.get(all.size() - 1);
    }

    /** The owner right-clicks the guard (not sneaking) and puts each "slot id count" into the menu, then closes it. */
    private static AbstractContainerMenu equip(ServerPlayer p, BodyguardEntity g, String... puts) {
        // Shift must be off for the click to open the menu rather than toggle the mode. The hand
        // is emptied so the click is made empty-handed.
        p.setShiftKeyDown(false);
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        p.interact(g);
        AbstractContainerMenu m = p.containerMenu;
        for (String put : puts) {
            String[] w = put.split(" ");
            // Each put must be accepted; a refusal fails the test with the put text as the
            // message. The count defaults to 1.
            assertTrue(m.place(Integer.parseInt(w[0]), stack(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1)), put);
        }
        p.closeContainer();
        // The menu is returned after closing so tests can still read its slots afterwards.
        return m;
    }

    private static String sneakClick(ServerPlayer p, BodyguardEntity g) {
        p.setShiftKeyDown(true);
        String r = last(p, () -> p.interact(g));
        // Shift is turned off again so a later interact opens the menu.
        p.setShiftKeyDown(false);
        return r;
    }

    /** The server summons an entity as /summon does. */
    private static Entity summon(MinecraftServer s, String id, double x, double z) {
        ServerLevel level = s.m_129783_();
        Entity e = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level);
        // Spawns at y 64, with the last two arguments 0.
        e.m_7678_(x, 64, z, 0, 0);
        if (e instanceof Mob m) m.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(e);
        return e;
    }

    private static void ticks(MinecraftServer s, int n) { for (int i = 0; i < n; i++) s.tick(); }

    /** Ticks with real time passing (the guards time their shots by the clock) until done, at most max ticks. */
    private static boolean live(MinecraftServer s, int max, BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds, or after max ticks. With a condition that is always false,
        // as in j11, it simply runs max ticks.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            s.tick();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private static long sounds(MinecraftServer s, String id) {
        // The trailing space means an id matches only as a whole word, not as the prefix of a
        // longer id.
        return s.m_129783_().sounds.stream().filter(l -> l.startsWith("superbwarfare:" + id + " ")).count();
    }

    private static void near(Entity e, double x, double z) { near(e, x, z, 0.01); }

    private static void near(Entity e, double x, double z, double within) {
        // Compares horizontal distance only, so y is ignored. The default tolerance is 0.01
        // blocks.
        assertTrue(Math.hypot(e.m_20185_() - x, e.m_20189_() - z) <= within, e + " at " + e.m_20185_() + " " + e.m_20189_());
    }

    private static void burn(LivingEntity e, float amount) {
        // Environment damage of type f_268631_.
        e.m_6469_(e.m_269291_().environment(DamageTypes.f_268631_), amount);
    }

    @Test
    void j9EggSpawnsOwnedStayingGuardAndTooltipsNameTheWeapon() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Hatcher9");
        // A level 2 egg used at block (3, 0) should place the guard at 3.5, 0.5, owned by the user
        // and staying.
        BodyguardEntity g = guard(s, p, 2, 3, 0);
        near(g, 3.5, 0.5);
        assertEquals(p.m_20148_(), g.getOwnerUUID());
        assertFalse(g.isInFollowMode());
        assertTrue(p.m_21205_().m_41619_(), "the egg is used up");
        List<String> lines = new ArrayList<>();
        for (int level = 1; level <= 3; level++) {
            List<Component> tip = new ArrayList<>();
            ItemStack egg = stack("lorvodex:bodyguard_lvl" + level + "_spawn_egg", 1);
            egg.m_41720_().m_7373_(egg, s.m_129783_(), tip, TooltipFlag.NORMAL);
            lines.add(tip.get(0).getString());
        }
        // The first tooltip line of each level's egg names the only gun class that level accepts.
        assertEquals(List.of("Can only use a Pistol.", "Can only use an SMG.", "Can only use a Rifle."), lines);
    }

    @Test
    void j10OwnerOpensTheMenuShiftClicksAndTogglesOthersGetNothing() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Owner10");
        ServerPlayer other = s.join("Other10");
        BodyguardEntity g = guard(s, p, 1, 3, 0);
        // Inventory slots 9 and 10 appear in the menu at indices 8 and 9, right after guard slots
        // 0 to 7. Quick-moving them sends the boots to guard slot 5 and the pistol to slot 0.
        p.getInventory().m_6836_(9, stack("minecraft:iron_boots", 1));
        p.getInventory().m_6836_(10, stack("superbwarfare:glock_17", 1));
        p.interact(g);
        AbstractContainerMenu m = p.containerMenu;
        assertEquals("Bodyguard lvl1", p.openedMenuTitle.getString());
        m.m_7648_(p, 8);
        m.m_7648_(p, 9);
        assertEquals("minecraft:iron_boots", m.f_38839_.get(5).m_7993_().m_41720_().toString());
        assertEquals("superbwarfare:glock_17", m.f_38839_.get(0).m_7993_().m_41720_().toString());
        m.m_7648_(p, 5);
        assertTrue(m.f_38839_.get(5).m_7993_().m_41619_());
        // Quick-moving from guard slot 5 puts the boots back in inventory slot 8.
        assertEquals("minecraft:iron_boots", p.getInventory().m_8020_(8).m_41720_().toString(), "back at the hotbar's end");
        p.closeContainer();
        assertNull(p.containerMenu);
        assertEquals("Bodyguard: Following you.", sneakClick(p, g));
        assertTrue(g.isInFollowMode());
        assertEquals("Bodyguard: Guarding.", sneakClick(p, g));
        assertFalse(g.isInFollowMode());
        // Another player's plain click returns PASS and produces no message. Their sneak-click
        // gives no reply, opens no menu and leaves the mode unchanged.
        assertEquals(List.of(), said(other, () -> assertEquals("PASS", other.interact(g).toString())));
        assertEquals("", sneakClick(other, g));
        assertNull(other.containerMenu);
        assertFalse(g.isInFollowMode());
    }

    @Test
    void j11GuardHuntsInRangeShootsDeadAndAssistsTheOwnersBullet() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Gunner11");
        BodyguardEntity g = guard(s, p, 1, 3, 0);
        AbstractContainerMenu m = equip(p, g, "0 superbwarfare:glock_17", "1 superbwarfare:handgun_ammo 64");
        LivingEntity zombie = (LivingEntity) summon(s, "minecraft:zombie", 3.5, 25.5);
        // 80 live ticks with the zombie 25 blocks away must produce no fire sound.
        live(s, 80, () -> false);
        assertEquals(0, sounds(s, "glock_17_fire_3p"), "25 blocks is past level 1's 20-block range");
        zombie.m_6021_(3.5, 64, 18.5);
        assertTrue(live(s, 1500, () -> !zombie.m_6084_()), "shot dead");
        assertEquals(1, sounds(s, "glock_17_reload_empty"));
        assertTrue(sounds(s, "glock_17_fire_3p") >= 4);
        // 64 minus 17: loading one 17-round magazine takes 17 rounds from slot 1.
        assertEquals(64 - 17, m.f_38839_.get(1).m_7993_().m_41613_(), "one magazine taken from the ammo slot");
        // Switches the guard to follow mode, which the owner-assist check below needs.
        sneakClick(p, g);
        LivingEntity shot = (LivingEntity) summon(s, "minecraft:zombie", 0.5, 8.5);
        p.m_146922_(0);
        p.m_8061_(EquipmentSlot.MAINHAND, stack("superbwarfare:m_4", 1));
        p.useItem();
        ticks(s, 2);
        // 20 is the zombie's starting health in this check.
        assertTrue(shot.m_21223_() < 20, "the owner's bullet hit");
        assertSame(shot, g.m_5448_(), "the following guard takes the owner's target");
    }

    @Test
    void j12FollowsInFormationTeleportsStaysAtAnchorAndBoardsTheOwnersVehicle() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Leader12");
        BodyguardEntity g = guard(s, p, 3, 3, 3);
        sneakClick(p, g);
        ticks(s, 60);
        // The level 3 guard holds an offset of +1.5 x and −2.0 z from the owner. After the owner
        // teleports to 200.5, 0.5, the guard is at 202.0, −1.5 one tick later.
        near(g, 2.0, -1.5);
        p.m_6021_(200.5, 64, 0.5);
        ticks(s, 1);
        near(g, 202.0, -1.5);
        assertEquals("Bodyguard: Guarding.", sneakClick(p, g));
        // The stay anchor is where the guard stood when told to guard. Moved away, it walks back
        // to within 0.35 blocks of that spot.
        g.m_6021_(207.0, 64, 3.0);
        ticks(s, 60);
        near(g, 202.0, -1.5, 0.35);
        sneakClick(p, g);
        Entity car = summon(s, "superbwarfare:car", 220.5, 0.5);
        p.m_7998_(car, false);
        ticks(s, 200);
        assertSame(car, g.m_20202_(), "escorted the car, then boarded it");
        p.m_8127_();
        ticks(s, 1);
        assertNull(g.m_20202_(), "gets off with the owner");
    }

    @Test
    void j13HealsAndOnDeathTellsTheOwnerAndDropsItsInventory() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Medic13");
        BodyguardEntity g = guard(s, p, 1, 3, 0);
        equip(p, g, "0 superbwarfare:glock_17", "2 minecraft:iron_helmet");
        burn(g, 4);
        ticks(s, 199);
        // After 4 damage, health stays at 16 through tick 199 and reaches 17 on tick 200.
        assertEquals(16, g.m_21223_(), 0.01);
        ticks(s, 1);
        assertEquals(17, g.m_21223_(), 0.01, "1 health every 200 ticks");
        // The zombie is summoned next to a guard whose pistol has no ammo in its slots.
        LivingEntity zombie = (LivingEntity) summon(s, "minecraft:zombie", 3.5, 3.5);
        List<String> said = said(p, () -> ticks(s, 400));
        assertEquals(List.of("Your Bodyguard lvl1 has died! Killed by: Zombie"), said);
        assertTrue(zombie.m_21223_() < 20, "out of ammo, it fought back by hand");
        List<String> drops = s.m_129783_().getAllEntities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).getItem().m_41720_().toString()).sorted().collect(Collectors.toList());
        // Drops are the menu contents, sorted by item id for a stable comparison.
        assertEquals(List.of("minecraft:iron_helmet", "superbwarfare:glock_17"), drops);
    }

    @Test
    void j14StopAndFollowMoveCommands() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Chief14");
        BodyguardEntity a = guard(s, p, 1, 2, 0);
        BodyguardEntity b = guard(s, p, 2, -2, 0);
        sneakClick(p, a);
        sneakClick(p, b);
        // Both guards follow, so the owner's hit makes each take the zombie as its target.
        p.attack(summon(s, "minecraft:zombie", 0.5, 5.5));
        ticks(s, 1);
        assertTrue(a.m_5448_() != null && b.m_5448_() != null, "both assist the owner");
        assertEquals("2 bodyguard(s) stopped and are now following you.", last(p, () -> p.chat("/bodyguard stop")));
        assertNull(a.m_5448_());
        // A second stop finds no guard with a target.
        assertEquals("No bodyguards are currently attacking anything.", last(p, () -> p.chat("/bodyguard stop")));
        assertEquals("Formation 2 (Side escort) — 2 bodyguard(s) updated.", last(p, () -> p.chat("/bodyguard follow move 2")));
        // The argument is bounded at 3, so 4 is rejected with the bound's own message.
        assertEquals("Integer must not be more than 3, found 4", said(p, () -> p.chat("/bodyguard follow move 4")).get(0));
        sneakClick(p, a);
        sneakClick(p, b);
        // Once both guards are staying, follow move finds none.
        assertEquals("No following bodyguards found nearby.", last(p, () -> p.chat("/bodyguard follow move 1")));
    }

    @Test
    void eachLevelTakesOnlyItsGunsTheGunsAmmoAndArmourOfTheSlot() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Armorer");
        // One row per level: the level's own gun, another level's gun, its ammo, then the other
        // ammo kind.
        String[][] levels = {{"glock_17", "mp_5", "handgun_ammo", "rifle_ammo"}, {"vector", "ak_47", "handgun_ammo", "rifle_ammo"},
                {"m_4", "glock_17", "rifle_ammo", "handgun_ammo"}};
        for (int level = 1; level <= 3; level++) {
            String[] l = levels[level - 1];
            p.interact(guard(s, p, level, 3 * level, 0));
            AbstractContainerMenu m = p.containerMenu;
            assertFalse(m.place(1, stack("superbwarfare:" + l[2], 8)), "no ammo before a gun");
            assertFalse(m.place(0, stack("superbwarfare:" + l[1], 1)), "another level's gun");
            assertFalse(m.place(0, stack("minecraft:iron_sword", 1)));
            assertTrue(m.place(0, stack("superbwarfare:" + l[0], 1)));
            // Slots 1, 6 and 7 take only the ammo matching the gun in slot 0. An earlier check
            // shows slot 1 refuses ammo before any gun is in place.
            for (int slot : new int[]{1, 6, 7}) {
                assertFalse(m.place(slot, stack("superbwarfare:" + l[3], 8)), "wrong ammo, level " + level);
                assertTrue(m.place(slot, stack("superbwarfare:" + l[2], 8)));
            }
            assertFalse(m.place(2, stack("minecraft:iron_boots", 1)));
            // Slot 2 takes a helmet but not boots, and slot 5 takes boots.
            assertTrue(m.place(2, stack("minecraft:iron_helmet", 1)));
            assertTrue(m.place(5, stack("minecraft:iron_boots", 1)));
            p.closeContainer();
        }
    }

    @Test
    void magazineReloadsFromSlots1Then7AndStayModeAmmoIsInfinite() throws Exception {
        MinecraftServer s = boot(dir, "glock_17 = 0.5");
        ServerPlayer p = s.join("Loader");
        BodyguardEntity g = guard(s, p, 1, 3, 0);
        // Slot 1 holds 3 rounds and slot 7 holds 20.
        AbstractContainerMenu m = equip(p, g, "0 superbwarfare:glock_17", "1 superbwarfare:handgun_ammo 3",
                "7 superbwarfare:handgun_ammo 20");
        ticks(s, 1);
        summon(s, "minecraft:zombie", 3.5, 18.5);
        // The second empty-reload sound means the 3 rounds from slot 1 were fired and a refill
        // from slot 7 began.
        assertTrue(live(s, 1500, () -> sounds(s, "glock_17_reload_empty") == 2));
        assertEquals(3, sounds(s, "glock_17_fire_3p"), "the first magazine held the 3 rounds of slot 1");
        assertTrue(m.f_38839_.get(1).m_7993_().m_41619_());
        ticks(s, 47);
        // 47 ticks later slot 7 holds 20 − 17 = 3.
        assertEquals(3, m.f_38839_.get(7).m_7993_().m_41613_(), "a full magazine of 17 from slot 7");
        // A second server on the same directory with infinite ammo while staying. Its guard has
        // only a pistol.
        MinecraftServer t = boot(dir, "staticModeInfiniteAmmo = true");
        ServerPlayer q = t.join("Loader2");
        equip(q, guard(t, q, 1, 3, 0), "0 superbwarfare:glock_17");
        ticks(t, 1);
        summon(t, "minecraft:zombie", 3.5, 18.5);
        assertTrue(live(t, 300, () -> sounds(t, "glock_17_fire_3p") > 0), "fires with no ammo items while staying");
    }

    @Test
    void roundsLeftInTheMagazineSurviveARestart() throws Exception {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Saver");
        BodyguardEntity g = guard(s, p, 1, 3, 0);
        // 30 rounds: one magazine of 17 is loaded, leaving 13 in slot 1.
        equip(p, g, "0 superbwarfare:glock_17", "1 superbwarfare:handgun_ammo 30");
        ticks(s, 1);
        Entity zombie = summon(s, "minecraft:zombie", 3.5, 18.5);
        assertTrue(live(s, 1500, () -> sounds(s, "glock_17_fire_3p") > 0));
        // The zombie is removed with m_146870_ before stopping, so the guard stops firing with
        // rounds still loaded.
        zombie.m_146870_();
        s.stop();
        MinecraftServer t = MinecraftServer.start(dir);
        t.join("Saver");
        ticks(t, 5);
        summon(t, "minecraft:zombie", 3.5, 18.5);
        assertTrue(live(t, 1500, () -> sounds(t, "glock_17_fire_3p") > 0));
        // No empty-reload sound after the restart means the saved rounds in the magazine were
        // fired first.
        assertEquals(0, sounds(t, "glock_17_reload_empty"), "fires the rounds still in its magazine");
    }

    @Test
    void ownedAndFollowingLimitsCountOnlyTheOwnersGuards() throws IOException {
        MinecraftServer s = boot(dir, "maxOwnedBodyguards = 2", "maxFollowingBodyguards = 1");
        ServerPlayer p = s.join("Collector");
        ServerPlayer other = s.join("Neighbour");
        BodyguardEntity a = guard(s, p, 1, 2, 0);
        BodyguardEntity b = guard(s, p, 3, 4, 0);
        // With maxOwnedBodyguards 2, the third egg is refused and no guard spawns.
        assertEquals("You've reached the maximum number of owned bodyguards (2)!", egg(p, 2, 6, 0));
        assertEquals(2, guards(s).size());
        assertEquals(1, p.m_21205_().m_41613_(), "the refused egg is kept");
        // The neighbour's guard counts only against the neighbour, so a third guard exists in
        // total.
        BodyguardEntity c = guard(s, other, 1, 8, 0);
        assertEquals(3, guards(s).size());
        assertEquals("Bodyguard: Following you.", sneakClick(p, a));
        // With maxFollowingBodyguards 1, the second follow toggle is refused and b stays put.
        assertEquals("Maximum following bodyguards: 1. Switch another one to static first!", sneakClick(p, b));
        assertFalse(b.isInFollowMode());
        assertEquals("Bodyguard: Following you.", sneakClick(other, c));
    }

    @Test
    void neverTargetsTheOwnerOrASiblingGuard() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Boss");
        BodyguardEntity follower = guard(s, p, 1, 2, 0);
        BodyguardEntity stayer = guard(s, p, 2, -2, 0);
        sneakClick(p, follower);
        // Hits go to stayer, follower, then stayer, so the owner's last target is a sibling guard.
        p.attack(stayer);
        p.attack(follower);
        p.attack(stayer);
        ticks(s, 5);
        // Neither guard targets the owner or a sibling, even though the stayer did take damage.
        assertNull(follower.m_5448_(), "the owner last hit a sibling: no assist against it");
        assertNull(stayer.m_5448_(), "no retaliation against the owner");
        assertTrue(stayer.m_21223_() < stayer.m_21233_());
    }

    @Test
    void retaliationSpreadsToTheGroup() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Patron");
        ServerPlayer foe = s.join("Raider");
        BodyguardEntity f1 = guard(s, p, 1, 2, 0), f2 = guard(s, p, 1, -2, 0);
        BodyguardEntity s1 = guard(s, p, 2, 2, 4), s2 = guard(s, p, 2, -2, 4);
        sneakClick(p, f1);
        sneakClick(p, f2);
        // One hit on a follower turns every follower within 48 blocks against the attacker at
        // once.
        foe.attack(f1);
        assertSame(foe, f2.m_5448_(), "followers within 48 blocks all turn on the attacker");
        assertSame(foe, f1.m_5448_());
        assertNull(s1.m_5448_(), "staying guards are not in the followers' broadcast");
        foe.attack(s1);
        // A hit on a staying guard draws staying siblings within 16 blocks that have no target.
        // The guard that was hit takes the attacker as its target one tick later.
        assertSame(foe, s2.m_5448_(), "staying siblings within 16 blocks with no target join in");
        ticks(s, 1);
        assertSame(foe, s1.m_5448_());
    }

    @Test
    void armourWearsOnlyWhenBodyguardArmorDurabilityIsOn() throws IOException {
        for (boolean on : new boolean[]{false, true}) {
            MinecraftServer s = boot(dir, "bodyguardArmorDurability = " + on);
            ServerPlayer p = s.join("Smith" + on);
            BodyguardEntity g = guard(s, p, 3, 3, 0);
            AbstractContainerMenu m = equip(p, g, "2 minecraft:iron_helmet", "5 minecraft:iron_boots");
            ticks(s, 1);
            burn(g, 8);
            ticks(s, 1);
            burn(g, 3);
            ticks(s, 1);
            // With durability on, the test expects wear of 2 from the 8-point hit and 1 from the
            // 3-point hit.
            int worn = on ? 2 + 1 : 0;
            assertEquals(worn, m.f_38839_.get(2).m_7993_().getDamageValue(), "helmet, durability " + on);
            assertEquals(worn, m.f_38839_.get(5).m_7993_().getDamageValue(), "boots, durability " + on);
            // The worn helmet reported by the slot is also the one equipped on the guard.
            assertEquals(worn, g.m_6844_(EquipmentSlot.HEAD).getDamageValue(), "the worn helmet is what it wears");
        }
    }

    @Test
    void ownerModeFormationAnchorAndInventorySurviveARestart() throws IOException {
        MinecraftServer s = boot(dir);
        ServerPlayer p = s.join("Keeper");
        BodyguardEntity stayer = guard(s, p, 1, 3, 0);
        BodyguardEntity follower = guard(s, p, 3, -3, 3);
        equip(p, stayer, "0 superbwarfare:glock_17", "1 superbwarfare:handgun_ammo 30");
        sneakClick(p, follower);
        // Picks formation 3 for the follower before the restart.
        p.chat("/bodyguard follow move 3");
        s.stop();
        MinecraftServer t = MinecraftServer.start(dir);
        ServerPlayer q = t.join("Keeper");
        List<BodyguardEntity> back = guards(t);
        assertEquals(2, back.size());
        BodyguardEntity st = back.stream().filter(g -> g.m_20148_().equals(stayer.m_20148_())).findFirst().get();
        BodyguardEntity fo = back.stream().filter(g -> g.m_20148_().equals(follower.m_20148_())).findFirst().get();
        assertEquals(q.m_20148_(), st.getOwnerUUID());
        assertFalse(st.isInFollowMode());
        assertTrue(fo.isInFollowMode());
        st.m_6021_(8.5, 64, 5.5);
        ticks(t, 60);
        // The stayer walks back to its saved anchor at 3.5, 0.5 after being moved away.
        near(st, 3.5, 0.5, 0.35);
        // Formation 3 puts the follower at 0.5, −1.0 after the restart.
        near(fo, 0.5, -1.0);
        q.interact(st);
        assertEquals("1 superbwarfare:glock_17", q.containerMenu.f_38839_.get(0).m_7993_().toString());
        // The gun and all 30 rounds are back in slots 0 and 1 after the restart, since no target
        // was near enough to fire on.
        assertEquals("30 superbwarfare:handgun_ammo", q.containerMenu.f_38839_.get(1).m_7993_().toString());
    }
}
