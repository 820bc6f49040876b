/*
 * Drives a simulated server through the zone marker and the /zone commands, and checks the exact
 * chat replies, block states and health values that result. Each test boots a server in the JUnit
 * temporary directory, passing config lines to boot, then joins players and acts through the
 * helpers. use right-clicks a ground block at y 63 and cmd sends a chat line; both return the text
 * that last captures for the action. owner builds the shared starting state: a 10×10 zone from
 * (0,0) to (9,9) that costs 100 of the 250 starting blocks. The last test stops the server and
 * reboots it on the same directory to check what was saved.
 */
package com.lorvodex;

import static com.lorvodex.Game.boot;
import static com.lorvodex.Game.last;
import static com.lorvodex.Game.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** J4 to J8: the zone system as players and operators use it. Names are fresh per test (static maps). */
class ZoneTest {
    /**
     * JUnit gives each test its own directory, so a server restarted inside one test sees only
     * what that test's earlier server wrote.
     */
    @TempDir
    Path dir;

    private static String use(ServerPlayer p, int x, int z) { return last(p, () -> p.useItemOn(new BlockPos(x, 63, z))); }

    private static String cmd(ServerPlayer p, String line) { return last(p, () -> p.chat(line)); }

    private static ServerPlayer withMarker(MinecraftServer s, String name) {
        ServerPlayer p = s.join(name);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lorvodex:zone_marker"))));
        return p;
    }

    private static ServerPlayer owner(MinecraftServer s, String name) {
        ServerPlayer p = withMarker(s, name);
        use(p, 0, 0);
        // Corners are inclusive, so (0,0) to (9,9) is 10×10 = 100 blocks. The first click grants
        // 250 starting blocks, which leaves 250 − 100 = 150.
        assertTrue(use(p, 9, 9).endsWith("created! 100 blocks. Bank: 150/1000"));
        return p;
    }

    /**
     * Places entities at y 64, standing on the y 63 layer that the other helpers click and break.
     */
    private static void tp(Entity e, double x, double z) { e.m_6021_(x, 64, z); }

    private static boolean env(ServerPlayer p, String type) {
        // Applies one point of environment damage of the named vanilla damage type and reports
        // whether the hit was accepted.
        return p.m_6469_(p.m_269291_().environment(ResourceKey.create(DamageTypes.REGISTRY, new ResourceLocation(type))), 1);
    }

    /**
     * The tests treat ticks(s, 20) as one second of server time.
     */
    private static void ticks(MinecraftServer s, int n) { for (int i = 0; i < n; i++) s.tick(); }

    @Test
    void j4ClaimRefusalsAndResize() throws IOException {
        MinecraftServer off = MinecraftServer.start(dir);
        // With no config lines the zone system is off, and the marker reports that before any
        // dimension or corner check.
        assertEquals("The zone protection system is currently disabled on this server.", use(withMarker(off, "Claimer4"), 0, 0));
        off.stop();
        MinecraftServer s = boot(dir, "zonesEnabled = true", "maxZoneSize = 400");
        ServerPlayer p = withMarker(s, "Claimer4");
        // Operator level 2 is needed for the /zone give 300 further down; the claim limits below
        // still apply to this player.
        p.setOpLevel(2);
        p.changeDimension(s.getLevel(Level.NETHER));
        assertEquals("Zone Marker only works in the Overworld.", use(p, 0, 0));
        p.changeDimension(s.m_129783_());
        // The first click ever both unlocks the bank and sets a corner, which produces two
        // replies, so said is used instead of last.
        List<String> first = said(p, () -> p.useItemOn(new BlockPos(0, 63, 0)));
        assertEquals(List.of("Zone protection unlocked! You received 250 starting blocks in your bank.",
                "First corner set at (0, 0). Right-click the second corner to claim the zone."), first);
        // A refused second corner keeps the first corner pending, so each of these clicks pairs
        // with (0,0).
        assertEquals("Both corners have the same X,Z — pick a different second corner.", use(p, 0, 0));
        // (0,0) to (1,1) is 2×2 = 4 blocks, under the 100 minimum.
        assertEquals("Zone too small! Minimum area is 100 blocks (yours: 4).", use(p, 1, 1));
        // 50×3 = 150 passes the area minimum, but the zone is only 3 wide on Z.
        assertEquals("Zone too narrow! Minimum width is 5 blocks in each direction (yours: 50×3).", use(p, 49, 2));
        // 15×10 = 150 blocks, leaving 250 − 150 = 100 in the bank.
        assertEquals("Zone #1 created! 150 blocks. Bank: 100/1000", use(p, 14, 9));
        assertEquals("You can't start a zone inside an existing protected area.", use(p, 5, 5));
        use(p, 100, 100);
        // (100,100) to (119,109) is 20×10 = 200, more than the 100 in the bank.
        assertEquals("Not enough blocks in your bank! Need 200 but you only have 100.", use(p, 119, 109));
        // Holding no marker for 20 ticks cancels the pending (100,100) corner, so the next click
        // starts fresh at (15,0).
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        ticks(s, 20);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lorvodex:zone_marker"))));
        use(p, 15, 0);
        // X from 6 to 15 overlaps zone #1, which covers X 0 to 14.
        assertEquals("Zone would overlap an existing protected area!", use(p, 6, 9));
        // (15,0) to (24,9) is 100 blocks, which empties the bank.
        assertEquals("Zone #2 created! 100 blocks. Bank: 0/1000", use(p, 24, 9));
        use(p, 100, 100);
        // The two-zone limit is reported on the second corner, after the first corner was
        // accepted.
        assertEquals("You already own the maximum number of zones (2). Delete one to create a new zone.", use(p, 109, 109));
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        assertTrue(said(p, () -> ticks(s, 20)).contains("Zone selection cancelled."));
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lorvodex:zone_marker"))));
        // Refills the bank from 0 to 300, so the resize below is limited by maxZoneSize and not by
        // the bank.
        cmd(p, "/zone give 300");
        // Clicking (24,0), a corner of zone #2, starts a resize that keeps the opposite corner
        // (15,9) fixed.
        assertTrue(use(p, 24, 0).startsWith("Zone #2 ready to resize."));
        // (15,9) to (40,0) would be 26×10 = 260 blocks, but the 400 limit minus zone #1's 150
        // leaves only 250.
        assertEquals("Zone too large! You can still claim 250 blocks (limit: 400).", use(p, 40, 0));
        // (15,9) to (34,0) is 20×10 = 200 blocks. Only the 100 extra come from the bank: 300 − 100
        // = 200.
        assertEquals("Zone #2 resized to 200 blocks. Bank: 200/1000", use(p, 34, 0));
    }

    @Test
    void j5Commands() throws IOException {
        MinecraftServer s = boot(dir, "zonesEnabled = true");
        ServerPlayer o = withMarker(s, "Owner5");
        assertEquals("You have not used a Zone Marker yet. Craft one and right-click a block to get started!", cmd(o, "/zone info"));
        use(o, 0, 0);
        use(o, 9, 9);
        ServerPlayer guest = s.join("Guest5");
        // Away5 joins once and leaves, so it is known but offline: trust accepts it, while give
        // below refuses it.
        s.logout(s.join("Away5"));
        // (20,20) lies outside zone #1, which covers X and Z from 0 to 9.
        tp(o, 20, 20);
        assertEquals("You are not standing inside your own zone.", cmd(o, "/zone trust Guest5"));
        assertEquals("You are not standing inside one of your zones.", cmd(o, "/zone delete"));
        tp(o, 5, 5);
        assertEquals("'Guest5' can now build in zone #1.", cmd(o, "/zone trust Guest5"));
        assertEquals("'Away5' can now build in zone #1.", cmd(o, "/zone trust Away5"));
        assertEquals("Player 'Nobody5' not found.", cmd(o, "/zone trust Nobody5"));
        assertEquals("You already own this zone.", cmd(o, "/zone trust Owner5"));
        assertEquals("'Guest5' removed from zone #1.", cmd(o, "/zone untrust Guest5"));
        // Only Away5 is counted as trusted, because Guest5 was removed.
        assertTrue(cmd(o, "/zone").contains("#1  X(0→9)  Z(0→9)  100 blocks  [trusted: 1]"));
        assertEquals("You don't own zone #1.", cmd(guest, "/zone delete 1"));
        // The refund restores 150 + 100 = 250.
        assertEquals("Zone #1 deleted. 100 blocks refunded (bank: 250/1000).", cmd(o, "/zone delete 1"));
        use(o, 0, 0);
        use(o, 9, 9);
        // Without an id, delete targets the zone the player stands in and asks for confirmation;
        // the shorter del, sent within the time, confirms it.
        assertEquals("Are you sure you want to delete zone #2? Run the command again within 30 seconds to confirm.",
                cmd(o, "/zone delete"));
        assertEquals("Zone #2 deleted. 100 blocks refunded (bank: 250/1000).", cmd(o, "/zone del"));
        // Zone ids keep counting up after deletions, so this zone is #3.
        use(o, 0, 0);
        use(o, 9, 9);
        guest.setOpLevel(2);
        assertEquals("Zone #99 not found.", cmd(guest, "/zone delete 99"));
        assertEquals("[Admin] Zone #3 deleted.", cmd(guest, "/zone delete 3"));
        // The new zone took the bank from 250 to 150, and the admin delete returned nothing.
        assertTrue(cmd(o, "/zone info").contains("Bank: 150/1000"), "no refund on an admin delete");
        // Owner5 is not an operator, so the give is refused.
        assertFalse(cmd(o, "/zone give 10").startsWith("Gave"));
        // The bank is capped at 1000, so 5000 is cut to 1000 − 150 = 850.
        assertEquals("Gave 850 zone blocks to Owner5. Bank: 1000/1000.", cmd(guest, "/zone give 5000 Owner5"));
        // Reads Owner5's newest message and drops its first two characters before comparing.
        assertEquals("An operator gave you 850 zone blocks. Bank: 1000/1000.", o.messages.get(o.messages.size() - 1).text().getString().substring(2));
        assertEquals("Player 'Away5' is not online.", cmd(guest, "/zone give 5 Away5"));
        assertEquals("Owner5's bank set to 40/1000.", cmd(guest, "/zone bank Owner5 40"));
        // bank sets the value rather than adding to it, and clamps 4000 to the 1000 cap.
        assertEquals("Owner5's bank set to 1000/1000.", cmd(guest, "/zone bank Owner5 4000"));
    }

    @Test
    void j6Protection() throws IOException {
        MinecraftServer s = boot(dir, "zonesEnabled = true");
        ServerPlayer o = owner(s, "Owner6");
        ServerPlayer x = s.join("Outsider6"), t = s.join("Trusted6"), op = s.join("Op6");
        op.setOpLevel(2);
        // The owner has to stand inside the zone for /zone trust to pick that zone.
        tp(o, 5, 5);
        cmd(o, "/zone trust Trusted6");
        Level level = s.m_129783_();
        // A refused break both sends a reply and returns false; the second call checks the return
        // value on its own.
        assertEquals("This block is inside another player's protected zone.", last(x, () -> x.breakBlock(new BlockPos(1, 63, 1))));
        assertFalse(x.breakBlock(new BlockPos(1, 63, 1)));
        assertTrue(t.breakBlock(new BlockPos(2, 63, 2)));
        // An operator breaks inside the zone without being trusted.
        assertTrue(op.breakBlock(new BlockPos(3, 63, 3)));
        assertTrue(x.breakBlock(new BlockPos(20, 63, 20)));
        // Each block is placed at (4,64,4) in turn. The outsider is refused every one except the
        // ender chest, and the trusted player gets no reply at all.
        for (var b : List.of(Blocks.CHEST, Blocks.OAK_DOOR, Blocks.OAK_TRAPDOOR, Blocks.OAK_FENCE_GATE, Blocks.ENDER_CHEST)) {
            level.setBlock(new BlockPos(4, 64, 4), b.m_49966_());
            String said = last(x, () -> x.useItemOn(new BlockPos(4, 64, 4)));
            assertEquals(b == Blocks.ENDER_CHEST ? "" : "This is inside another player's protected zone.", said, b.toString());
            assertEquals("", last(t, () -> t.useItemOn(new BlockPos(4, 64, 4))));
        }
        tp(x, 5, 5);
        // Blast of power 2 at (5,64,5), where the outsider and the owner both stand inside the
        // zone.
        s.explode(s.m_129783_(), 5, 64, 5, 2);
        // The zone's ground survives, the outsider stays at full health 20, and the owner is still
        // hurt.
        assertEquals(Blocks.STONE, level.m_8055_(new BlockPos(5, 63, 5)).m_60734_());
        assertEquals(20, x.m_21223_(), "outsider spared");
        assertTrue(o.m_21223_() < 20, "owner hurt");
        // The same blast outside any zone removes the ground block.
        s.explode(s.m_129783_(), 30, 64, 30, 2);
        assertEquals(Blocks.AIR, level.m_8055_(new BlockPos(30, 63, 30)).m_60734_());
        // While inside the zone, the outsider is spared each of these environmental damage types.
        for (String type : List.of("lava", "in_fire", "on_fire", "drown", "in_wall")) assertFalse(env(x, type), type);
        assertTrue(env(t, "lava"));
        assertTrue(x.m_6469_(x.m_269291_().playerAttack(t), 1), "non-environmental damage passes");
        float oh = o.m_21223_();
        // Outsiders cannot hit the owner; trusted players, operators and the owner can. Because &&
        // stops at the first refusal, a failure does not say which one.
        assertFalse(x.attack(o));
        assertTrue(t.attack(o) && op.attack(o) && o.attack(x));
        // A zombie spawned at (6,64,6), inside the zone.
        Zombie z = (Zombie) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("zombie")).m_20615_(level);
        z.m_7678_(6, 64, 6, 0, 0);
        z.m_6518_(s.m_129783_(), level.m_6436_(z.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(z);
        assertTrue(x.attack(z), "listed hostile mobs may be fought");
        // Health dropped below oh from the hits by the trusted player and the operator.
        assertTrue(o.m_21223_() < oh);
        s.stop();

        // On restart, trapMode lets lava and explosion damage reach outsiders inside the zone
        // while its blocks stay protected, and allowCombatInZones permits player attacks.
        s = boot(dir, "zonesEnabled = true", "trapMode = true", "allowCombatInZones = true");
        ServerPlayer x2 = s.join("Outsider6"), o2 = s.join("Owner6");
        tp(x2, 5, 5);
        tp(o2, 5, 5);
        assertTrue(env(x2, "lava"));
        float before = x2.m_21223_();
        s.explode(s.m_129783_(), 5, 64, 5, 2);
        assertTrue(x2.m_21223_() < before, "trap mode: outsider hurt by explosion");
        assertEquals(Blocks.STONE, s.m_129783_().m_8055_(new BlockPos(5, 63, 5)).m_60734_());
        assertTrue(x2.attack(o2), "combat allowed in zones");
    }

    @Test
    void j7DisplayBankAndAccrual() throws IOException {
        // Accrual runs every 1 minute, at 7 blocks per interval.
        MinecraftServer s = boot(dir, "zonesEnabled = true", "accrualIntervalMinutes = 1", "blocksPerInterval = 7");
        ServerPlayer other = owner(s, "Other7");
        other.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        ServerPlayer p = withMarker(s, "Viewer7");
        // Claims (20,20) to (29,29), which is 100 blocks and leaves 150, then sets a pending
        // corner at (40,40).
        use(p, 20, 20);
        use(p, 29, 29);
        use(p, 40, 40);
        assertTrue(said(p, () -> ticks(s, 20)).contains("Bank: 150/1000 blocks"));
        // Block changes sent to this player alone; the tests compare them as text of the form
        // block x y z id.
        List<String> sent = p.f_8906_.sent.stream().map(Object::toString).collect(Collectors.toList());
        // At y 64, the player's own zone edges show as glowstone, the other owner's zone as
        // redstone blocks and the pending corner as an emerald block.
        assertTrue(sent.contains("block 20 64 20 minecraft:glowstone") && sent.contains("block 28 64 29 minecraft:glowstone"), sent.toString());
        assertTrue(sent.contains("block 0 64 0 minecraft:redstone_block") && sent.contains("block 9 64 8 minecraft:redstone_block"));
        assertTrue(sent.contains("block 40 64 40 minecraft:emerald_block"));
        // n is the index that the next sent entry will take.
        int n = p.f_8906_.sent.size();
        // Breaking a shown marker block is refused, and the glowstone is sent again at index n.
        assertFalse(p.breakBlock(new BlockPos(20, 64, 20)), "ghost block break cancelled");
        assertEquals("block 20 64 20 minecraft:glowstone", p.f_8906_.sent.get(n).toString());
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        assertTrue(said(p, () -> ticks(s, 20)).contains("Zone selection cancelled."));
        // Only entries after the resent glowstone are checked for the air that clears the markers.
        sent = p.f_8906_.sent.subList(n + 1, p.f_8906_.sent.size()).stream().map(Object::toString).collect(Collectors.toList());
        assertTrue(sent.containsAll(List.of("block 20 64 20 minecraft:air", "block 0 64 0 minecraft:air", "block 40 64 40 minecraft:air")), sent.toString());
        // 62 one-second steps are 1240 ticks, just over the 1200 in one minute, with the player
        // moved at each step. 150 + 7 = 157.
        List<String> earned = said(p, () -> { for (int i = 0; i < 62; i++) { tp(p, i, 100); ticks(s, 20); } });
        assertTrue(earned.contains("+7 zone blocks  (157/1000 in bank)"), earned.toString());
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lorvodex:zone_marker"))));
        use(p, 50, 50);
        // Logging out drops the pending (50,50) corner, so the rejoined player's click is a first
        // corner again.
        s.logout(p);
        ServerPlayer back = withMarker(s, "Viewer7");
        assertTrue(use(back, 60, 60).startsWith("First corner set at (60, 60)"), "logout cleared the pending corner");
    }

    @Test
    void j8ZonesTrustAndBanksSurviveRestart() throws IOException {
        MinecraftServer s = boot(dir, "zonesEnabled = true");
        ServerPlayer o = owner(s, "Owner8");
        // Friend8 has to have joined once for trust to find it by name.
        s.join("Friend8");
        tp(o, 5, 5);
        cmd(o, "/zone trust Friend8");
        // Stopping the server writes the zone data file checked below under the temporary
        // directory.
        s.stop();
        assertTrue(Files.exists(dir.resolve("world/data/lorvodex_zones.dat")));
        s = boot(dir, "zonesEnabled = true");
        ServerPlayer o2 = s.join("Owner8"), f = s.join("Friend8"), x = s.join("Stranger8");
        String info = cmd(o2, "/zone info");
        // Bank, zone bounds and trust count all return after the reboot.
        assertTrue(info.contains("Bank: 150/1000") && info.contains("#1  X(0→9)  Z(0→9)  100 blocks  [trusted: 1]"), info);
        // Trust still lets Friend8 break inside the zone, while a stranger is refused.
        assertTrue(f.breakBlock(new BlockPos(1, 63, 1)));
        assertFalse(x.breakBlock(new BlockPos(2, 63, 2)));
    }
}
