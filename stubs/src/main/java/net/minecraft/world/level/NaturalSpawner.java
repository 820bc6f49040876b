// Stand-in for Minecraft's NaturalSpawner: one natural spawn attempt of a monster in a biome at a place.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    /**
     * Picks one of the biome's MONSTER spawners by weight; if the type's spawn rule allows it,
     * the entity is made, finalized with NATURAL and added. Returns it, or null.
     */
    public static Entity spawnOnce(ServerLevel level, Biome biome, BlockPos pos) {
        List<MobSpawnSettings.SpawnerData> spawners = biome.getMobSettings().getMobs(MobCategory.MONSTER);
        int total = spawners.stream().mapToInt(s -> s.weight).sum();
        if (total <= 0) return null;
        int roll = level.random.m_188503_(total);
        MobSpawnSettings.SpawnerData pick = spawners.get(0);
        for (MobSpawnSettings.SpawnerData s : spawners) {
            if ((roll -= s.weight) < 0) { pick = s; break; }
        }
        EntityType<?> type = pick.type;
        // Only the spawn rule is asked; Minecraft also checks player distance and collisions and
        // spawns whole packs.
        if (!SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.random)) return null;
        Entity e = type.m_20615_(level);
        if (e == null) return null;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.random.m_188501_() * 360.0F, 0);
        if (e instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        return level.m_7967_(e) ? e : null;
    }
}
