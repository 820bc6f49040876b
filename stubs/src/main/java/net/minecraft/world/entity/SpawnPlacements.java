// Stand-in for Minecraft's SpawnPlacements: the spawn rule registered for each entity type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    private record Data(Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {}

    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    private SpawnPlacements() {}

    /** register: a type gets one rule only. */
    public static <T extends Mob> void m_21754_(EntityType<T> type, Type placement, Heightmap.Types heightmap,
                                                SpawnPredicate<T> predicate) {
        if (DATA.putIfAbsent(type, new Data(placement, heightmap, predicate)) != null)
            throw new IllegalStateException("Duplicate spawn placement for " + EntityType.getKey(type));
    }

    public static boolean hasPlacement(EntityType<?> type) { return DATA.containsKey(type); }

    /** checkSpawnRules: true when the type's rule lets it spawn (a type without a rule may always spawn). */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level,
                                                             MobSpawnType reason, BlockPos pos, RandomSource random) {
        Data d = DATA.get(type);
        return d == null || ((SpawnPredicate<T>) d.predicate).test(type, level, reason, pos, random);
    }
}
