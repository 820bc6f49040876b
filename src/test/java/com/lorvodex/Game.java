package com.lorvodex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** What the tests share: starting the game with settings in its config file, and reading what a player was told. */
final class Game {
    private Game() {}

    /** Starts the game on dir with the given "key = value" settings written into the config file. */
    static MinecraftServer boot(Path dir, String... settings) throws IOException {
        Path file = dir.resolve("config/lorvodex-common.toml");
        // The default file is written by a first start and stop, so there is always a file whose
        // lines can be replaced.
        if (!Files.exists(file)) MinecraftServer.start(dir).stop();
        String toml = Files.readString(file);
        // The key is what comes before " = ". Its whole line is replaced and its indent kept, e.g.
        // "spawnWeight = 100" turns "  spawnWeight = 3" into "  spawnWeight = 100". A key that is
        // not in the file leaves it unchanged.
        for (String s : settings) toml = toml.replaceAll("(?m)^(\\s*)" + s.split(" = ")[0] + " = .*$", "$1" + s);
        Files.writeString(file, toml);
        return MinecraftServer.start(dir);
    }

    /** The messages the player got during the action, colour codes removed. */
    static List<String> said(ServerPlayer p, Runnable action) {
        // Only messages that arrive after this index count, so earlier chat does not leak into the
        // result.
        int from = p.messages.size();
        action.run();
        return p.messages.subList(from, p.messages.size()).stream()
                .map(m -> ChatFormatting.stripFormatting(m.text().getString())).collect(Collectors.toList());
    }

    /** The messages the player got for a chat line. */
    static List<String> said(ServerPlayer p, String line) { return said(p, () -> p.chat(line)); }

    /** The last message the player got during the action, or "". */
    static String last(ServerPlayer p, Runnable action) {
        List<String> s = said(p, action);
        // No message gives "", so callers can compare without a null check.
        return s.isEmpty() ? "" : s.get(s.size() - 1);
    }
}
