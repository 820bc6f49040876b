// Stand-in for Minecraft's biome registry: the known biomes, made anew for each server and changed by the biome modifier files.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Biomes {
    public static final ResourceKey<Registry<Biome>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    private static final String[] IDS = {
            "desert", "badlands", "eroded_badlands", "wooded_badlands", "snowy_plains", "ice_spikes", "taiga",
            "snowy_taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "plains", "sunflower_plains", "meadow",
            "cherry_grove", "forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest", "grove",
            "windswept_forest", "windswept_hills", "windswept_gravelly_hills", "savanna", "savanna_plateau",
            "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "swamp", "mangrove_swamp", "beach",
            "snowy_beach", "stony_shore", "mushroom_fields", "snowy_slopes", "frozen_peaks", "jagged_peaks",
            "stony_peaks", "river", "ocean", "nether_wastes"};

    private Biomes() {}

    /** The biomes by id, after every data/<ns>/forge/biome_modifier file has run its ADD phase on each. */
    public static Map<ResourceLocation, Biome> load() {
        Map<ResourceLocation, Biome> biomes = new LinkedHashMap<>();
        for (String id : IDS) biomes.put(new ResourceLocation(id), new Biome());
        ForgeRegistry<Codec<? extends BiomeModifier>> codecs = ForgeRegistry.of(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS);
        for (JsonObject json : ResourceManager.listJson("data", "forge/biome_modifier").values()) {
            Codec<? extends BiomeModifier> codec = codecs.getValue(new ResourceLocation(json.get("type").getAsString()));
            if (codec == null) throw new IllegalStateException("Unknown biome modifier type: " + json.get("type"));
            BiomeModifier modifier = codec.decode(json);
            for (Map.Entry<ResourceLocation, Biome> b : biomes.entrySet()) {
                Holder<Biome> holder = new Holder<>(ResourceKey.create(REGISTRY, b.getKey()), b.getValue());
                // Only the ADD phase runs here, while Forge applies each biome modifier through
                // all its phases, such as REMOVE and MODIFY, in phase order.
                modifier.modify(holder, BiomeModifier.Phase.ADD, new ModifiableBiomeInfo.BiomeInfo.Builder(b.getValue()));
            }
        }
        return biomes;
    }
}
