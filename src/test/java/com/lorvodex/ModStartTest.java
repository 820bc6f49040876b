/*
 * Starts a server on a temp dir and checks that the mod registers what the game needs. It checks
 * the exact set of nine entity types, their attributes and spawn placements, the counts of items
 * and menu types, the creative tab and the biome modifier codec. It also checks the crafting
 * condition serializer, the config file on disk and the config, bodyguard and zone commands.
 */
package com.lorvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** J1: the host loads the mod through its loader, as the game does. */
class ModStartTest {
    @TempDir
    Path gameDir;

    /**
     * Keeps only keys in the lorvodex namespace and returns their paths; the result is a set, so
     * order is lost.
     */
    private static Set<String> lorvodexIds(Set<ResourceLocation> keys) {
        return keys.stream().filter(k -> k.m_135827_().equals("lorvodex")).map(ResourceLocation::m_135815_)
                .collect(Collectors.toSet());
    }

    @Test
    void modLoadsRegistriesHandlersConfigAndCommands() {
        MinecraftServer server = MinecraftServer.start(gameDir);

        Set<String> types = lorvodexIds(ForgeRegistries.ENTITY_TYPES.getKeys());
        // The set must match exactly, so an extra or missing type fails the test.
        assertEquals(Set.of("soldier", "winter_soldier", "swat_soldier", "desert_commander", "winter_commander",
                "swat_commander", "bodyguard_lvl1", "bodyguard_lvl2", "bodyguard_lvl3"), types);
        for (String t : types) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("lorvodex", t));
            assertTrue(DefaultAttributes.hasSupplier(type), t + " has attributes");
            // Every mod type needs default attributes. Spawn placements must exist exactly for the
            // types whose id does not start with "bodyguard", so the six soldier and commander
            // types have one and the three bodyguards do not.
            assertEquals(!t.startsWith("bodyguard"), SpawnPlacements.hasPlacement(type), t + " spawn placement");
        }
        // Exactly 11 items and 4 menu types in the lorvodex namespace.
        assertEquals(11, lorvodexIds(ForgeRegistries.ITEMS.getKeys()).size());
        assertEquals(4, lorvodexIds(ForgeRegistries.MENU_TYPES.getKeys()).size());
        // Searches every registry for lorvodex keys, so the creative tab and the biome modifier
        // codec are found without naming the registry they belong to.
        List<String> others = ForgeRegistry.all().stream()
                .flatMap(r -> r.getKeys().stream()).filter(k -> k.m_135827_().equals("lorvodex"))
                .map(ResourceLocation::toString).collect(Collectors.toList());
        assertTrue(others.contains("lorvodex:biome_soldiers"), "creative tab registered");
        assertTrue(others.contains("lorvodex:squad_spawns"), "biome modifier codec registered");

        // The serializer named crafting_enabled must be registered for the egg recipes' condition
        // to load.
        assertNotNull(CraftingHelper.getConditionSerializer(new ResourceLocation("lorvodex", "crafting_enabled")));
        assertTrue(Files.exists(gameDir.resolve("config/lorvodex-common.toml")));

        // Collects the names of the dispatcher's top-level commands; the three mod commands must
        // be among them.
        Set<String> commands = server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(n -> n.getName()).collect(Collectors.toSet());
        assertTrue(commands.containsAll(Set.of("config", "bodyguard", "zone")), commands.toString());
    }
}
