// Stand-in for Forge's ModifiableBiomeInfo: what a biome modifier may change of a biome.
package net.minecraftforge.common.world;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class ModifiableBiomeInfo {
    public static class BiomeInfo {
        public static class Builder {
            private final MobSpawnSettings.Builder spawns;

            public Builder(Biome biome) { this.spawns = new MobSpawnSettings.Builder(biome.getMobSettings()); }

            public MobSpawnSettings.Builder getMobSpawnSettings() { return spawns; }
        }
    }
}
