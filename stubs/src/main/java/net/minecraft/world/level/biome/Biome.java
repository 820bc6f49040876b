// Stand-in for Minecraft's Biome: its mob spawn settings.
package net.minecraft.world.level.biome;

public class Biome {
    private final MobSpawnSettings spawns = new MobSpawnSettings();

    public MobSpawnSettings getMobSettings() { return spawns; }
}
