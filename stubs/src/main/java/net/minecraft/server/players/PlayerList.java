// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * Returns a copy; Minecraft returns its live list.
     */
    public List<ServerPlayer> getPlayers() { return new ArrayList<>(players); }

    public void add(ServerPlayer p) { players.add(p); }

    public void remove(ServerPlayer p) { players.remove(p); }

    /** getPlayerByName (any case) */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
