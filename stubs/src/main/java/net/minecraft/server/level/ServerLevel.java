// Stand-in for Minecraft's ServerLevel: a level of the server that ticks its entities and keeps world data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(server, dimension, false);
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }

    /** getEntity by UUID */
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /**
     * One tick: the time advances; each mob may despawn, then every entity ticks (players between
     * their START and END tick events); dead and discarded entities leave.
     */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved() || !entities.contains(e)) continue;
            if (e instanceof Mob mob) mob.m_6043_();
            if (e.isRemoved()) continue;
            if (e instanceof ServerPlayer p) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                p.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            } else {
                e.m_8119_();
            }
        }
        // Dead mobs leave at the end of the tick they die in, unlike Minecraft, which keeps them
        // 20 ticks for the death animation.
        entities.removeIf(e -> e.isRemoved() || (e instanceof LivingEntity l && l.isDead() && !(e instanceof ServerPlayer)));
    }
}
