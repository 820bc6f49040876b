/*
 * Adds one commander spawn entry to each biome whose id is on one of three fixed lists. The work
 * happens only in the ADD phase. The biome's id string is looked up in the desert, winter and SWAT
 * sets in that order, and the first match picks the commander type. Biomes on no list, or with an
 * empty key result, are left unchanged. The modifier has no fields, so CODEC always decodes to the
 * shared INSTANCE.
 */
package com.lorvodex.world;

import com.lorvodex.entity.ModEntities;
import com.mojang.serialization.Codec;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;

/**
 * Adds squad commanders via Forge's biome modifier system.
 *
 * In the ADD phase, each listed biome gets a monster spawn entry for the
 * commander that matches its group (desert, winter or SWAT).
 */
public class SquadSpawnsBiomeModifier implements BiomeModifier {

    /**
     * Single shared instance, returned by CODEC and used as the modifier for every biome.
     */
    public static final SquadSpawnsBiomeModifier INSTANCE = new SquadSpawnsBiomeModifier();

    /**
     * A unit codec reads no data and always yields INSTANCE, so a serialized modifier has no
     * parameters.
     */
    public static final Codec<SquadSpawnsBiomeModifier> CODEC = Codec.unit(INSTANCE);

    /**
     * None of the three id sets shares an entry with another, so the order of the checks in modify
     * never changes which commander is chosen.
     */
    private static final Set<String> DESERT = Set.of(
            "minecraft:desert",
            "minecraft:badlands",
            "minecraft:eroded_badlands",
            "minecraft:wooded_badlands"
    );

    private static final Set<String> WINTER = Set.of(
            "minecraft:snowy_plains",
            "minecraft:ice_spikes",
            "minecraft:taiga",
            "minecraft:snowy_taiga",
            "minecraft:old_growth_pine_taiga",
            "minecraft:old_growth_spruce_taiga"
    );

    private static final Set<String> SWAT = Set.of(
            "minecraft:plains",
            "minecraft:sunflower_plains",
            "minecraft:meadow",
            "minecraft:cherry_grove",
            "minecraft:forest",
            "minecraft:flower_forest",
            "minecraft:birch_forest",
            "minecraft:old_growth_birch_forest",
            "minecraft:dark_forest",
            "minecraft:grove",
            "minecraft:windswept_forest",
            "minecraft:windswept_hills",
            "minecraft:windswept_gravelly_hills",
            "minecraft:savanna",
            "minecraft:savanna_plateau",
            "minecraft:windswept_savanna",
            "minecraft:jungle",
            "minecraft:sparse_jungle",
            "minecraft:bamboo_jungle",
            "minecraft:swamp",
            "minecraft:mangrove_swamp",
            "minecraft:beach",
            "minecraft:snowy_beach",
            "minecraft:stony_shore",
            "minecraft:mushroom_fields",
            "minecraft:snowy_slopes",
            "minecraft:frozen_peaks",
            "minecraft:jagged_peaks",
            "minecraft:stony_peaks"
    );

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Returning early in every other phase keeps the entry from being added more than once per
        // biome.
        if (phase != Phase.ADD) return;

        // Spawn weight of the commander entry.
        int weight = 100;

        // When m_203543_ gives an empty result there is no id to match, so the biome is skipped.
        var keyOpt = biome.m_203543_();
        if (keyOpt.isEmpty()) return;
        // The full namespaced string, such as "minecraft:desert", is what the sets are compared
        // against.
        String id = keyOpt.get().m_135782_().toString();

        EntityType<?> commander;
        if (DESERT.contains(id)) {
            commander = ModEntities.DESERT_COMMANDER.get();
        } else if (WINTER.contains(id)) {
            commander = ModEntities.WINTER_COMMANDER.get();
        } else if (SWAT.contains(id)) {
            commander = ModEntities.SWAT_COMMANDER.get();
        } else {
            // A biome on none of the lists gets no commander entry.
            return;
        }

        // The entry goes in the MONSTER category with weight 100 and a group size of exactly 1
        // (minimum 1, maximum 1).
        builder.getMobSpawnSettings().m_48376_(MobCategory.MONSTER,
                new MobSpawnSettings.SpawnerData(commander, weight, 1, 1));
    }

    @Override
    public Codec<? extends BiomeModifier> codec() {
        return CODEC;
    }
}
