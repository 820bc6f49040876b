/*
 * Drives a started server and the client object through the mod's client side. Every lorvodex
 * entity type is rendered and its frame checked. A bodyguard placed from its spawn egg is
 * interacted with to open its screen, and what that screen draws is read back from GuiGraphics.
 * The mod's config entry opens a text-only screen that Escape leaves for the "Mods" screen, and
 * the creative tab's items are compared in order. The other two tests render soldiers for 80
 * frames each and compare the right_arm pose with and without a target.
 */
package com.lorvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorvodex.client.screen.BodyguardConfigScreen;
import com.lorvodex.client.screen.BodyguardLvl1Screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** J20: the client side — renderers, the bodyguard screen, the config screen, the creative tab. */
class ClientTest {
    /**
     * JUnit gives each test method a fresh directory, so a config file or anything else one server
     * start writes there never reaches another test.
     */
    @TempDir
    Path gameDir;

    /**
     * Keeps only the "text" draw calls, as their what() strings and in the order they were drawn,
     * so an assertion on the result checks both the labels and their sequence; blits and entity
     * draws are dropped.
     */
    private static List<String> texts(GuiGraphics g) {
        return g.drawn.stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::what).collect(Collectors.toList());
    }

    @Test
    void renderersScreensConfigScreenAndCreativeTab() {
        MinecraftServer server = MinecraftServer.start(gameDir);
        ServerLevel level = server.m_129783_();
        Minecraft mc = Minecraft.m_91087_();
        // Walks every registered entity type id and skips ids outside the lorvodex namespace, so
        // each mod type is built in the level and rendered once.
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (!id.m_135827_().equals("lorvodex")) continue;
            Entity e = ForgeRegistries.ENTITY_TYPES.getValue(id).m_20615_(level);
            // Partial tick 0; a null frame means no renderer answered for that type.
            EntityRenderer.Frame frame = mc.renderEntity(e, 0f);
            assertNotNull(frame, id + " has a renderer");
            assertTrue(frame.textureFound(), id + " texture " + frame.texture());
            // All mod types must share the same scale of 0.9375 and exactly two layers; the 1e-6
            // tolerance only absorbs float rounding.
            assertEquals(0.9375f, frame.scale(), 1e-6, id + " scale");
            assertEquals(2, frame.layers().size(), id + " layers");
        }

        // The egg goes into inventory slot 0 and is used on the block at (2, 63, 0); the guard is
        // then found by scanning all entities for the first one whose type path is bodyguard_lvl1.
        ServerPlayer player = server.join("Dev");
        player.getInventory().m_6836_(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lorvodex", "bodyguard_lvl1_spawn_egg"))));
        player.useItemOn(new BlockPos(2, 63, 0));
        Mob guard = (Mob) level.getAllEntities().stream()
                .filter(e -> EntityType.getKey(e.m_6095_()).m_135815_().equals("bodyguard_lvl1")).findFirst().orElseThrow();
        // A main-hand interaction must leave a BodyguardLvl1Screen open on the client;
        // assertInstanceOf checks mc.screen and returns it already cast.
        guard.interact(player, InteractionHand.MAIN_HAND);
        BodyguardLvl1Screen screen = assertInstanceOf(BodyguardLvl1Screen.class, mc.screen);
        GuiGraphics g = mc.renderScreen();
        // Expected text order is the screen's own title, then the Inventory, Weapon and Ammo
        // labels; besides text, a 176x202 blit of the lvl1 container texture and an entity draw of
        // the guard must be present.
        assertEquals(List.of(screen.getTitle().getString(), "Inventory", "Weapon", "Ammo"), texts(g));
        assertTrue(g.drawn.stream().anyMatch(d -> d.kind().equals("blit") && d.what().equals("lorvodex:textures/gui/container/bodyguard_lvl1.png 176x202")));
        assertTrue(g.drawn.stream().anyMatch(d -> d.kind().equals("entity") && d.what().startsWith("lorvodex:bodyguard_lvl1")));

        // openModConfig must report success for the lorvodex id and open a BodyguardConfigScreen,
        // whose text only tells the player to use /config showfile and offers a Done button.
        assertTrue(mc.openModConfig("lorvodex"));
        assertInstanceOf(BodyguardConfigScreen.class, mc.screen);
        assertEquals(List.of("[SBW] Biome Soldiers — Settings", "Settings cannot be changed from this screen.",
                "To view and edit this mod's settings, run this command in-game:", "/config showfile lorvodex COMMON",
                "Type it in the chat while in a world to open the config file",
                "and change any setting there. (Operator / cheats only.)", "Done"), texts(mc.renderScreen()));
        // After Escape the open screen is titled "Mods", so the config screen hands back to that
        // screen instead of leaving none open.
        mc.screen.keyEscape();
        assertEquals("Mods", mc.screen.getTitle().getString());

        // Reads the tab from the registry keyed by Registries.f_279569_; the whole list of hover
        // names is compared, so any added, removed or reordered item fails the test.
        CreativeModeTab tab = ForgeRegistry.of(Registries.f_279569_).getValue(new ResourceLocation("lorvodex", "biome_soldiers"));
        assertEquals("Biome Soldiers", tab.getDisplayName().getString());
        assertEquals(List.of("Desert Commander Spawn Egg", "Soldier Spawn Egg", "Winter Commander Spawn Egg",
                "Winter Soldier Spawn Egg", "SWAT Commander Spawn Egg", "SWAT Soldier Spawn Egg",
                "Bodyguard (Level 1) Spawn Egg", "Bodyguard (Level 2) Spawn Egg", "Bodyguard (Level 3) Spawn Egg",
                "Zone Marker", "Marshal's Baton"),
                tab.getDisplayItems().stream().map(s -> s.getHoverName().getString()).collect(Collectors.toList()));
    }

    @Test
    void soldierWithGunAimsAtItsTargetAndIdlesWithout() {
        MinecraftServer server = MinecraftServer.start(gameDir);
        ServerLevel level = server.m_129783_();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("lorvodex", "soldier"));
        Mob soldier = (Mob) type.m_20615_(level);
        // Soldier and target stand at the same height, with the target 5 blocks along +x.
        soldier.m_7678_(0, 64, 0, 0, 0);
        soldier.m_21530_();
        level.m_7967_(soldier);
        Mob target = (Mob) type.m_20615_(level);
        target.m_7678_(5, 64, 0, 0, 0);
        target.m_21530_();
        level.m_7967_(target);
        soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));

        // With a target set, the helper returns the right_arm rotation triple after 80 frames;
        // -1.584, -0.101 and 0.258 are the aimed values, checked to 1e-3.
        soldier.m_6710_(target);
        float[] arm = armAfterFrames(server, soldier);
        assertEquals(-1.584f, arm[0], 1e-3);
        assertEquals(-0.101f, arm[1], 1e-3);
        assertEquals(0.258f, arm[2], 1e-3);

        // Clearing the target starts the next 80 frames from the aimed pose, so reaching the idle
        // values -0.873, -0.819 and 0.269 shows the arm has fully left the aim.
        soldier.m_6710_(null);
        arm = armAfterFrames(server, soldier);
        assertEquals(-0.873f, arm[0], 1e-3);
        assertEquals(-0.819f, arm[1], 1e-3);
        assertEquals(0.269f, arm[2], 1e-3);
    }

    @Test
    void eachMobEasesItsOwnAimWhenSeveralAreDrawnInOneFrame() {
        MinecraftServer server = MinecraftServer.start(gameDir);
        ServerLevel level = server.m_129783_();
        // Covers all six soldier and commander types; bodyguards are not part of this check.
        for (String id : List.of("soldier", "winter_soldier", "swat_soldier", "desert_commander", "winter_commander", "swat_commander")) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("lorvodex", id));
            Mob aiming = (Mob) type.m_20615_(level), idle = (Mob) type.m_20615_(level);
            // Both mobs stand at z 40, 5 blocks apart along x, and only the first one is given the
            // other as its target.
            aiming.m_7678_(0, 64, 40, 0, 0);
            idle.m_7678_(5, 64, 40, 0, 0);
            for (Mob m : List.of(aiming, idle)) {
                m.m_21530_();
                level.m_7967_(m);
            }
            aiming.m_6710_(idle);
            server.tick();
            EntityRenderer.Frame a = null, b = null;
            // Rendering the two mobs alternately within one loop means any pose state shared
            // between them would pull each toward the other's arm; the asserts need each mob to
            // reach its own value after 80 rounds.
            for (int i = 0; i < 80; i++) {
                a = Minecraft.m_91087_().renderEntity(aiming, 0f);
                b = Minecraft.m_91087_().renderEntity(idle, 0f);
            }
            // These are the same aimed and idle values as in the single-soldier test, so every
            // type ends in the same two poses.
            assertEquals(-1.584f, a.pose().get("right_arm")[0], 1e-3, id + " aiming");
            assertEquals(-0.873f, b.pose().get("right_arm")[0], 1e-3, id + " idle");
            // Both mobs are removed before the next type is placed on the same spot.
            aiming.m_146870_();
            idle.m_146870_();
        }
    }

    /**
     * Ticks once so a target change takes effect, and re-equips the item only when m_41619_ is
     * true for the main-hand stack. It then renders 80 frames at partial tick 0 and returns the
     * right_arm entry of the last frame.
     */
    private static float[] armAfterFrames(MinecraftServer server, Mob soldier) {
        server.tick();
        if (soldier.m_21205_().m_41619_()) soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        EntityRenderer.Frame frame = null;
        for (int i = 0; i < 80; i++) frame = Minecraft.m_91087_().renderEntity(soldier, 0f);
        return frame.pose().get("right_arm");
    }
}
