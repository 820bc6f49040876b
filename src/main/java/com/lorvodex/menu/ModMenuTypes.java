/*
 * Registers four bodyguard menu types under the "lorvodex" namespace. Each is created by
 * IForgeMenuType.create from the menu's constructor that takes a FriendlyByteBuf, so the client
 * can rebuild a menu from its container id, the player inventory and the extra data sent when it
 * opens.
 */
package com.lorvodex.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    /**
     * The entries become available only after MENUS has been attached to the mod event bus and
     * registration has run. Only after that do the get() calls in the menu constructors return a
     * type.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "lorvodex");

    // Lvl0
    public static final RegistryObject<MenuType<BodyguardMenu>> BODYGUARD_MENU =
            MENUS.register("bodyguard_menu", () -> IForgeMenuType.create(BodyguardMenu::new));

    // Lvl1
    public static final RegistryObject<MenuType<BodyguardLvl1Menu>> BODYGUARD_LVL1_MENU =
            MENUS.register("bodyguard_lvl1_menu", () -> IForgeMenuType.create(BodyguardLvl1Menu::new));

    // Lvl2
    public static final RegistryObject<MenuType<BodyguardLvl2Menu>> BODYGUARD_LVL2_MENU =
            MENUS.register("bodyguard_lvl2_menu", () -> IForgeMenuType.create(BodyguardLvl2Menu::new));

    // Lvl3
    public static final RegistryObject<MenuType<BodyguardLvl3Menu>> BODYGUARD_LVL3_MENU =
            MENUS.register("bodyguard_lvl3_menu", () -> IForgeMenuType.create(BodyguardLvl3Menu::new));
}
