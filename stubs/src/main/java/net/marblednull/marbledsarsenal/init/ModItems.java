// Stand-in for Marbled's Arsenal's ModItems: the armour pieces the soldiers wear, each a registry object giving an ArmorItem.
package net.marblednull.marbledsarsenal.init;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "marbledsarsenal");

    public static final RegistryObject<Item> COMBAT_HELMET = armor("combat_helmet", ArmorItem.Type.HELMET, 3);
    public static final RegistryObject<Item> SWAT_ARMOR_HELMET = armor("swat_armor_helmet", ArmorItem.Type.HELMET, 3);
    public static final RegistryObject<Item> DESERT_MILITARY_ARMOR_HELMET = armor("desert_military_armor_helmet", ArmorItem.Type.HELMET, 2);
    public static final RegistryObject<Item> RED_MILITARY_BERET = armor("red_military_beret", ArmorItem.Type.HELMET, 1);
    public static final RegistryObject<Item> UN_MILITARY_BERET = armor("un_military_beret", ArmorItem.Type.HELMET, 1);
    public static final RegistryObject<Item> BLACK_MILITARY_BERET = armor("black_military_beret", ArmorItem.Type.HELMET, 1);
    public static final RegistryObject<Item> SWAT_ARMOR_CHESTPLATE = armor("swat_armor_chestplate", ArmorItem.Type.CHESTPLATE, 7);
    public static final RegistryObject<Item> SWAT_ARMOR_LEGGINGS = armor("swat_armor_leggings", ArmorItem.Type.LEGGINGS, 5);
    public static final RegistryObject<Item> SWAT_ARMOR_BOOTS = armor("swat_armor_boots", ArmorItem.Type.BOOTS, 2);
    public static final RegistryObject<Item> DESERT_MILITARY_ARMOR_CHESTPLATE = armor("desert_military_armor_chestplate", ArmorItem.Type.CHESTPLATE, 6);
    public static final RegistryObject<Item> DESERT_MILITARY_ARMOR_LEGGINGS = armor("desert_military_armor_leggings", ArmorItem.Type.LEGGINGS, 5);
    public static final RegistryObject<Item> DESERT_MILITARY_ARMOR_BOOTS = armor("desert_military_armor_boots", ArmorItem.Type.BOOTS, 2);
    public static final RegistryObject<Item> WINTER_MILITARY_ARMOR_CHESTPLATE = armor("winter_military_armor_chestplate", ArmorItem.Type.CHESTPLATE, 6);
    public static final RegistryObject<Item> WINTER_MILITARY_ARMOR_LEGGINGS = armor("winter_military_armor_leggings", ArmorItem.Type.LEGGINGS, 5);
    public static final RegistryObject<Item> WINTER_MILITARY_ARMOR_BOOTS = armor("winter_military_armor_boots", ArmorItem.Type.BOOTS, 2);

    private static RegistryObject<Item> armor(String id, ArmorItem.Type type, int defense) {
        return ITEMS.register(id, () -> new ArmorItem(type, defense, new Item.Properties().durability(300)));
    }
}
