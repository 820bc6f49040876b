package com.lorvodex.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * The example console: it does the host's part. It starts the stand-in game on a game directory
 * (default run/), which loads the mod from the classpath, puts the player Dev (op level 4) in the
 * overworld, then maps each line read to a player or server action and prints what the mod sent.
 */
public final class Console {
    private MinecraftServer server;
    private ServerPlayer player;
    private final Path gameDir;
    private final Map<Object, Integer> seen = new IdentityHashMap<>();

    private Console(Path gameDir) { this.gameDir = gameDir; }

    public static void main(String[] args) throws Exception {
        Console c = new Console(Path.of(args.length > 0 ? args[0] : "run"));
        c.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                c.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            c.printSent();
        }
        c.server.stop();
    }

    private void start() {
        server = MinecraftServer.start(gameDir);
        player = server.join("Dev");
        player.setOpLevel(4);
        printSent();
    }

    private void run(String line) {
        String[] w = line.split(" ");
        switch (w[0]) {
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick(); }
            case "op" -> player.setOpLevel(Integer.parseInt(w[1]));
            case "entities" -> entities();
            case "restart" -> {
                server.stop();
                start();
            }
            default -> {
                if (line.startsWith("/")) player.chat(line);
                else System.out.println("unknown line: " + line);
            }
        }
    }

    private void entities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                StringBuilder sb = new StringBuilder(String.format("  #%d %s %.1f %.1f %.1f", e.m_19879_(),
                        EntityType.getKey(e.m_6095_()), e.m_20185_(), e.m_20186_(), e.m_20189_()));
                if (e instanceof LivingEntity l) sb.append(String.format(" hp %.1f", l.m_21223_()));
                if (e instanceof Mob m && m.m_5448_() != null) sb.append(" target #").append(m.m_5448_().m_19879_());
                System.out.println(sb);
            }
        }
    }

    /** Prints the messages, packets and sounds the game sent since the last line. */
    private void printSent() {
        for (ServerPlayer p : server.m_6846_().getPlayers()) {
            String name = p.getGameProfile().getName();
            for (int i = seen.getOrDefault(p.messages, 0); i < p.messages.size(); i++)
                System.out.println("  " + name + " " + ChatFormatting.stripFormatting(p.messages.get(i).toString()));
            seen.put(p.messages, p.messages.size());
            for (int i = seen.getOrDefault(p.f_8906_.sent, 0); i < p.f_8906_.sent.size(); i++)
                System.out.println("  " + name + " packet " + p.f_8906_.sent.get(i));
            seen.put(p.f_8906_.sent, p.f_8906_.sent.size());
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (int i = seen.getOrDefault(level.sounds, 0); i < level.sounds.size(); i++)
                System.out.println("  sound " + level.sounds.get(i));
            seen.put(level.sounds, level.sounds.size());
        }
    }
}
