/*
 * Confirms the mod's condition-gated recipes on a live server. With the default config, the three
 * bodyguard egg recipes and the zone marker recipe are all loaded, and one egg crafts straight
 * from a player's inventory. Setting spawnEggCraftingEnabled to false in the file and running
 * /reload removes only the egg recipes.
 */
package com.lorvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** J19: the egg recipes load only while spawnEggCraftingEnabled is true, checked again on /reload. */
class CraftingTest {
    @TempDir
    Path gameDir;

    @Test
    void eggRecipesFollowTheConfigAndCraftFromTheInventory() throws IOException {
        MinecraftServer server = MinecraftServer.start(gameDir);
        Set<String> eggs = Set.of("lorvodex:bodyguard_lvl1_spawn_egg", "lorvodex:bodyguard_lvl2_spawn_egg",
                "lorvodex:bodyguard_lvl3_spawn_egg");
        // With the defaults, all three egg recipes and the zone marker recipe are present.
        assertTrue(loaded(server).containsAll(eggs));
        assertTrue(loaded(server).contains("lorvodex:zone_marker"));

        ServerPlayer dev = server.join("Dev");
        dev.setOpLevel(4);
        // The ingredients are one egg in slot 0 and two iron ingots in slot 1; after crafting,
        // slot 0 must hold the lvl1 spawn egg and slot 1 must be empty, so both ingots are used
        // up.
        dev.getInventory().m_6836_(0, new ItemStack(Items.EGG));
        dev.getInventory().m_6836_(1, new ItemStack(Items.IRON_INGOT, 2));
        assertTrue(server.getRecipeManager().craft(dev, new ResourceLocation("lorvodex:bodyguard_lvl1_spawn_egg")));
        assertEquals(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lorvodex:bodyguard_lvl1_spawn_egg")),
                dev.getInventory().m_8020_(0).m_41720_());
        assertTrue(dev.getInventory().m_8020_(1).m_41619_());

        Path file = gameDir.resolve("config/lorvodex-common.toml");
        // Editing the file alone changes nothing until /reload runs, which is why the player is
        // made a level-4 operator above.
        Files.writeString(file, Files.readString(file).replace("spawnEggCraftingEnabled = true", "spawnEggCraftingEnabled = false"));
        dev.chat("/reload");
        assertTrue(loaded(server).stream().noneMatch(eggs::contains));
        // The zone marker recipe survives the reload, so the condition gates only the egg recipes.
        assertTrue(loaded(server).contains("lorvodex:zone_marker"));
    }

    /**
     * Reads the recipe manager's current keys as "namespace:path" strings on each call, so a call
     * after /reload sees the reloaded set.
     */
    private static Set<String> loaded(MinecraftServer server) {
        return server.getRecipeManager().getRecipes().keySet().stream().map(ResourceLocation::toString)
                .collect(Collectors.toSet());
    }
}
