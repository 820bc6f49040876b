// Stand-in for Minecraft's Level: entities, blocks on flat ground (surface at y 63), time, sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, new ResourceLocation("the_nether"));
    /** The top of the flat ground. */
    public static final int SURFACE_Y = 63;

    /** isClientSide */
    public final boolean f_46443_;
    public final RandomSource random = RandomSource.create();
    protected final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Sounds played, as "id x y z", for the host to print. */
    public final List<String> sounds = new ArrayList<>();
    protected long gameTime;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension, boolean clientSide) {
        this.server = server;
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() { return f_46443_; }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    public void setGameTime(long time) { gameTime = time; }

    /** getDifficulty */
    public Difficulty m_46791_() { return server.getDifficulty(); }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_()); }

    public DamageSources damageSources() { return new DamageSources(); }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    /** getEntitiesOfClass with a filter */
    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (cls.isInstance(e) && !e.isRemoved() && e.m_20191_().intersects(box) && filter.test(cls.cast(e)))
                out.add(cls.cast(e));
        }
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, e -> true); }

    /** getNearestPlayer: -1 means no distance limit */
    public Player m_45930_(Entity from, double maxDistance) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Entity e : entities) {
            if (!(e instanceof Player p) || !p.m_6084_()) continue;
            double d = p.m_20275_(from.m_20185_(), from.m_20186_(), from.m_20189_());
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getEntity by id */
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /** addFreshEntity: EntityJoinLevelEvent fires; a cancelled event keeps the entity out. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Takes an entity out of this level without killing it (moving to another level). */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** playSound */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // Only records the sound id and rounded position; the excluded player, source, volume and
        // pitch are ignored, whereas Minecraft sends the sound to nearby players other than the
        // excluded one.
        sounds.add(sound.getLocation() + " " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
    }

    /** getBlockState: placed blocks, else stone up to the surface and air above. */
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        // No chunks or generated terrain: an unplaced position from y -64 up to 63 is stone and
        // any other is air, so (0, 63, 0) is stone and (0, 64, 0) is air.
        return (pos.m_123342_() <= SURFACE_Y && pos.m_123342_() >= m_141937_() ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    /** Sets a block; a block that has a block entity gets a new one. */
    public void setBlock(BlockPos pos, BlockState state) {
        // No update flags, neighbour updates or block callbacks, unlike Minecraft's setBlock.
        blocks.put(pos, state);
        BlockEntity be = state.m_60734_().newBlockEntity(pos);
        if (be != null) blockEntities.put(pos, be); else blockEntities.remove(pos);
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** getHeight: the first free y above the highest solid block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and only placed non-air blocks above 63 count, so with
        // nothing placed the result is 64, and a block placed at y 70 gives 71.
        int top = SURFACE_Y;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() > top && e.getValue().m_60734_() != Blocks.AIR)
                top = p.m_123342_();
        }
        return top + 1;
    }

    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    /** getMaxBuildHeight */
    public int m_151558_() { return 320; }

    public MinecraftServer getServer() { return server; }
}
