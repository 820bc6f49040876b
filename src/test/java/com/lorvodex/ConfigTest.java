/*
 * Checks the mod's common config through full server starts on a temp directory. The first start
 * writes lorvodex-common.toml with its sections and comments. An edited file is read on the next
 * start, and out-of-range values go back to their defaults both in memory and in the file. The
 * /config command lets a level-4 operator list, read and set values that survive a restart, and it
 * refuses bad input and non-operators.
 */
package com.lorvodex;

import static com.lorvodex.Game.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** J2 (the config file) and J3 (/config), through the loaded mod. */
class ConfigTest {
    @TempDir
    Path gameDir;

    /**
     * Every test reads and edits the same file under the game dir's config folder.
     */
    private Path file() { return gameDir.resolve("config/lorvodex-common.toml"); }

    @Test
    void fileIsWrittenThenEditedValuesReadAndBadValuesReset() throws IOException {
        // Start then stop only to get a file written with default values.
        MinecraftServer.start(gameDir).stop();
        String toml = Files.readString(file());
        for (String s : List.of("[biome_soldiers]", "[bodyguard]", "[zone]", "[bodyguard_weapon_damage.lvl3]",
                "#Maximum number of bodyguards a single player can own in total.", "zonesEnabled = false"))
            assertTrue(toml.contains(s), s);

        // zonesEnabled = true is kept, while spawnWeight = 500 must come back as 3 both from
        // spawnWeight() and in the rewritten file, so 500 is outside what the config accepts.
        Files.writeString(file(), toml.replace("zonesEnabled = false", "zonesEnabled = true")
                .replace("spawnWeight = 3", "spawnWeight = 500"));
        MinecraftServer.start(gameDir);
        assertTrue(MilitaryBaseConfig.ZONES_ENABLED.get());
        assertEquals(3, MilitaryBaseConfig.spawnWeight());
        assertTrue(Files.readString(file()).contains("spawnWeight = 3"));
    }

    @Test
    void opSetsValueThatTheModReadsAndTheFileKeeps() throws IOException {
        ServerPlayer dev = MinecraftServer.start(gameDir).join("Dev");
        dev.setOpLevel(4);
        // The listing line has two leading spaces and shows the default value 4 together with its
        // allowed range 1-100.
        assertTrue(said(dev, "/config").contains("  maxFollowing 4  (bodyguards that can follow at once, 1-100)"));
        // The short name maxFollowing is what /config accepts; the file stores the value under
        // maxFollowingBodyguards, as checked after the restart.
        assertEquals(List.of("Set maxFollowing = 6"), said(dev, "/config maxFollowing 6"));
        assertEquals(6, MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.get());
        // With no value given, /config prints the setting's current value instead of changing it.
        assertEquals(List.of("infiniteAmmo false"), said(dev, "/config infiniteAmmo"));

        // A second start on the same dir without a stop must still read 6, from memory and from
        // the file.
        MinecraftServer.start(gameDir);
        assertEquals(6, MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.get());
        assertTrue(Files.readString(file()).contains("maxFollowingBodyguards = 6"));
    }

    @Test
    void badValuesAndNonOpsAreRefused() {
        ServerPlayer dev = MinecraftServer.start(gameDir).join("Dev");
        dev.setOpLevel(4);
        // Out-of-range and unparsable values are refused with Brigadier's parser messages:
        // maxFollowing cannot go below 1, and maxOwned cannot go above 100000.
        assertEquals("Integer must not be less than 1, found 0", said(dev, "/config maxFollowing 0").get(0));
        assertEquals("Integer must not be more than 100000, found 100001", said(dev, "/config maxOwned 100001").get(0));
        assertEquals("Invalid boolean, expected 'true' or 'false' but found 'maybe'",
                said(dev, "/config infiniteAmmo maybe").get(0));
        // After the refusals the defaults are unchanged: 4 following and 1000 owned.
        assertEquals(4, MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.get());
        assertEquals(1000, MilitaryBaseConfig.MAX_OWNED_BODYGUARDS.get());

        // At op level 0 the command is not offered at all, so the parser stops before "config" and
        // marks that spot.
        dev.setOpLevel(0);
        assertEquals(List.of("Unknown or incomplete command, see below for error", "config<--[HERE]"), said(dev, "/config"));
    }
}
