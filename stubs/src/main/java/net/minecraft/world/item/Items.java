// Stand-in for Minecraft's Items: the vanilla items the mod and the host use, registered under minecraft.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    /**
     * Minecraft's AIR is an AirItem, not a plain Item, and its item list is far longer.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /** BOW */
    public static final Item f_42411_ = register("bow", new Item(new Item.Properties().durability(384)));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    /**
     * A plain Item in this stub, so using it does nothing, while Minecraft's egg is an EggItem
     * that throws an egg.
     */
    public static final Item EGG = register("egg", new Item(new Item.Properties().m_41487_(16)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(5, -2.4, new Item.Properties().durability(250)));
    public static final Item IRON_HELMET = register("iron_helmet",
            new ArmorItem(ArmorItem.Type.HELMET, 2, new Item.Properties().durability(165)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new ArmorItem(ArmorItem.Type.CHESTPLATE, 6, new Item.Properties().durability(240)));
    public static final Item IRON_LEGGINGS = register("iron_leggings",
            new ArmorItem(ArmorItem.Type.LEGGINGS, 5, new Item.Properties().durability(225)));
    public static final Item IRON_BOOTS = register("iron_boots",
            new ArmorItem(ArmorItem.Type.BOOTS, 2, new Item.Properties().durability(195)));

    private Items() {}

    static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        return item;
    }

    /** Loads the class, so that the vanilla items are registered. */
    public static void bootstrap() {}
}
