// Stand-in for Minecraft's MobSpawnSettings: the spawners of a biome, by category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public List<SpawnerData> getMobs(MobCategory category) {
        return spawners.computeIfAbsent(category, c -> new ArrayList<>());
    }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int weight;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }

    /** Builds onto a biome's settings. */
    public static class Builder {
        private final MobSpawnSettings settings;

        public Builder(MobSpawnSettings settings) { this.settings = settings; }

        /** addSpawn */
        public Builder m_48376_(MobCategory category, SpawnerData data) {
            // Adds straight into the wrapped settings' list, so the change shows at once;
            // Minecraft's builder collects spawners and makes new settings only when built.
            settings.getMobs(category).add(data);
            return this;
        }
    }
}
