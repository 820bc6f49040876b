/*
 * Registers this mod's items in a DeferredRegister under the "lorvodex" namespace: six spawn eggs
 * for commanders and soldiers, three bodyguard spawn eggs, a zone marker and the Marshal's Baton.
 * Each registration is a supplier lambda, so the item objects are built when the registry invokes
 * them, not when this class loads. The bodyguard eggs are anonymous ForgeSpawnEggItem subclasses
 * that only prepend one weapon line to the tooltip. The zone marker and the baton both pass their
 * properties through m_41487_(1).
 */
package com.lorvodex.item;

import com.lorvodex.entity.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    /**
     * The strings given to register become the item ids under "lorvodex", so renaming one changes
     * the id that saved worlds refer to.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lorvodex");

    // ── Desert Commander ─────────────────────────────────────────────────────
    public static final RegistryObject<Item> DESERT_COMMANDER_SPAWN_EGG =
            ITEMS.register("desert_commander_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.DESERT_COMMANDER,
                            0xFFF3D0, 0xC86420, new Item.Properties()));

    // ── Desert Soldiers ──────────────────────────────────────────────────────
    public static final RegistryObject<Item> SOLDIER_SPAWN_EGG =
            ITEMS.register("soldier_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.SOLDIER,
                            0xFFF3D0, 0xC86420, new Item.Properties()));

    // ── Winter Commanders & Soldiers ─────────────────────────────────────────
    public static final RegistryObject<Item> WINTER_COMMANDER_SPAWN_EGG =
            ITEMS.register("winter_commander_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.WINTER_COMMANDER,
                            0xEEF4FF, 0x5B8FCC, new Item.Properties()));

    /**
     * In each faction the commander and soldier eggs share the same two colors, so they look alike
     * and differ only by name.
     */
    public static final RegistryObject<Item> WINTER_SOLDIER_SPAWN_EGG =
            ITEMS.register("winter_soldier_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.WINTER_SOLDIER,
                            0xEEF4FF, 0x5B8FCC, new Item.Properties()));

    // ── SWAT Commanders & Soldiers ───────────────────────────────────────────
    public static final RegistryObject<Item> SWAT_COMMANDER_SPAWN_EGG =
            ITEMS.register("swat_commander_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.SWAT_COMMANDER,
                            0x3A3A3A, 0xC0C0C0, new Item.Properties()));

    /**
     * The SWAT pair reuses one color pair across commander and soldier, as the desert and winter
     * pairs do.
     */
    public static final RegistryObject<Item> SWAT_SOLDIER_SPAWN_EGG =
            ITEMS.register("swat_soldier_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.SWAT_SOLDIER,
                            0x3A3A3A, 0xC0C0C0, new Item.Properties()));

    // ── Bodyguards ───────────────────────────────────────────────────────────
    public static final RegistryObject<Item> BODYGUARD_LVL1_SPAWN_EGG =
            ITEMS.register("bodyguard_lvl1_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.BODYGUARD_LVL1,
                            0x2D5218, 0xB87333, new Item.Properties()) {
                        // The weapon line is added before super runs, so it appears above anything
                        // the base spawn egg adds.
                        @Override
                        public void m_7373_(ItemStack stack, @Nullable Level level,
                                            List<Component> tooltip, TooltipFlag flag) {
                            tooltip.add(Component.m_237113_("Can only use a Pistol.")
                                    .m_130940_(ChatFormatting.GRAY));
                            // Calling super keeps whatever tooltip lines ForgeSpawnEggItem itself
                            // supplies.
                            super.m_7373_(stack, level, tooltip, flag);
                        }
                    });

    /**
     * Level 2 differs from level 1 only in the second color and in the tooltip text.
     */
    public static final RegistryObject<Item> BODYGUARD_LVL2_SPAWN_EGG =
            ITEMS.register("bodyguard_lvl2_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.BODYGUARD_LVL2,
                            0x2D5218, 0xC0C0C0, new Item.Properties()) {
                        @Override
                        public void m_7373_(ItemStack stack, @Nullable Level level,
                                            List<Component> tooltip, TooltipFlag flag) {
                            tooltip.add(Component.m_237113_("Can only use an SMG.")
                                    .m_130940_(ChatFormatting.GRAY));
                            super.m_7373_(stack, level, tooltip, flag);
                        }
                    });

    /**
     * Level 3 follows the same pattern, with its own second color and rifle text.
     */
    public static final RegistryObject<Item> BODYGUARD_LVL3_SPAWN_EGG =
            ITEMS.register("bodyguard_lvl3_spawn_egg", () ->
                    new ForgeSpawnEggItem(ModEntities.BODYGUARD_LVL3,
                            0x2D5218, 0xFFD700, new Item.Properties()) {
                        @Override
                        public void m_7373_(ItemStack stack, @Nullable Level level,
                                            List<Component> tooltip, TooltipFlag flag) {
                            tooltip.add(Component.m_237113_("Can only use a Rifle.")
                                    .m_130940_(ChatFormatting.GRAY));
                            super.m_7373_(stack, level, tooltip, flag);
                        }
                    });

    /**
     * ZoneMarkerItem receives properties built with m_41487_(1), the same call used for the baton
     * below.
     */
    public static final RegistryObject<Item> ZONE_MARKER =
            ITEMS.register("zone_marker", () ->
                    new ZoneMarkerItem(new Item.Properties().m_41487_(1)));

    /**
     * MarshalsBatonItem keeps its selection in the player's data rather than on the stack, so the
     * stack properties do not affect the two-step link.
     */
    public static final RegistryObject<Item> MARSHALS_BATON =
            ITEMS.register("marshals_baton", () ->
                    new MarshalsBatonItem(new Item.Properties().m_41487_(1)));
}
