// Stand-in for Minecraft's ServerChunkCache: sends entity packets to the players that track the entity.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** broadcastAndSend: to every player of the level (and the entity itself if it is a player) */
    public void m_8445_(Entity entity, Packet<?> packet) {
        // Every player of the level gets the packet, not only those tracking the entity as in
        // Minecraft.
        for (ServerPlayer p : level.players()) p.f_8906_.m_9829_(packet);
    }
}
