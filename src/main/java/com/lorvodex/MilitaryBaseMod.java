/*
 * Bootstraps the mod: the constructor registers the common config spec under a fixed file name,
 * attaches the deferred registers for entities, items, menus, creative tabs and the biome-modifier
 * codec to the mod event bus, and adds a listener that registers a crafting-condition serializer
 * during common setup. The static RegistryObject fields are declared when the class loads, but
 * their suppliers only resolve after their register is attached to the bus, so the constructor's
 * register calls must run before any of them is read.
 */
package com.lorvodex;

import com.lorvodex.entity.ModEntities;
import com.lorvodex.item.ModItems;
import com.lorvodex.menu.ModMenuTypes;
import com.lorvodex.world.SquadSpawnsBiomeModifier;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("lorvodex")
public class MilitaryBaseMod {

    public static final String MOD_ID = "lorvodex";

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MOD_ID);

    /**
     * The codec is registered here under this mod's namespace as "squad_spawns", so biome modifier
     * data can name it as its type.
     */
    public static final DeferredRegister<Codec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, MOD_ID);

    public static final RegistryObject<Codec<SquadSpawnsBiomeModifier>> SQUAD_SPAWNS_MODIFIER =
            BIOME_MODIFIER_SERIALIZERS.register("squad_spawns", () -> SquadSpawnsBiomeModifier.CODEC);

    /**
     * The icon and contents lambdas call ModItems.get() only when the tab is built, after item
     * registration, so the tab depends on ModItems.ITEMS being attached in the constructor; items
     * appear in the order of the output calls below.
     */
    public static final RegistryObject<CreativeModeTab> TAB_BIOME_SOLDIERS =
            CREATIVE_TABS.register("biome_soldiers", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.lorvodex.biome_soldiers"))
                    .m_257737_(() -> new ItemStack(ModItems.MARSHALS_BATON.get()))
                    .m_257501_((params, output) -> {
                        // Squad spawn eggs
                        output.m_246326_(ModItems.DESERT_COMMANDER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SOLDIER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.WINTER_COMMANDER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.WINTER_SOLDIER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SWAT_COMMANDER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SWAT_SOLDIER_SPAWN_EGG.get());
                        // Bodyguard spawn eggs
                        output.m_246326_(ModItems.BODYGUARD_LVL1_SPAWN_EGG.get());
                        output.m_246326_(ModItems.BODYGUARD_LVL2_SPAWN_EGG.get());
                        output.m_246326_(ModItems.BODYGUARD_LVL3_SPAWN_EGG.get());
                        // Zone Marker
                        output.m_246326_(ModItems.ZONE_MARKER.get());
                        // Utility items
                        output.m_246326_(ModItems.MARSHALS_BATON.get());
                    })
                    .m_257652_());

    /**
     * The config is registered as COMMON under an explicit file name; until Forge loads it,
     * reading a value throws IllegalStateException, which is why MilitaryBaseConfig's accessors
     * catch that and return fallbacks.
     */
    public MilitaryBaseMod() {
        // Register config — creates config/lorvodex-common.toml on first launch
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                MilitaryBaseConfig.SPEC, "lorvodex-common.toml");

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ENTITIES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        // Each DeferredRegister is attached once; if any attach call is dropped, its
        // RegistryObjects never resolve and their get() throws.
        CREATIVE_TABS.register(modEventBus);
        // Registers the squad-spawns biome modifier codec
        BIOME_MODIFIER_SERIALIZERS.register(modEventBus);
        // The crafting-condition serializer is registered during common setup
        modEventBus.addListener(MilitaryBaseMod::onCommonSetup);
    }

    /**
     * Runs once on the mod bus during common setup; registering the serializer here lets recipes
     * that use BodyguardCraftingCondition be parsed.
     */
    private static void onCommonSetup(FMLCommonSetupEvent event) {
        CraftingHelper.register(
                new BodyguardCraftingCondition.Serializer());
    }
}
