// Stand-in for Forge's ForgeRegistries: the registries the mod registers into and looks up.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.world.BiomeModifier;

/**
 * Only three registries and four keys are defined here; Forge's class has many more.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Keys.ITEMS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.of(Keys.MENU_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES = key("menu");
        public static final ResourceKey<Registry<Codec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                key("forge:biome_modifier_serializers");

        private static <T> ResourceKey<Registry<T>> key(String id) {
            return ResourceKey.createRegistryKey(new ResourceLocation(id));
        }

        private Keys() {}
    }

    private ForgeRegistries() {}
}
