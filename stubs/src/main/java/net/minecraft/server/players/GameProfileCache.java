// Stand-in for Minecraft's GameProfileCache: every player that has joined, kept in usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

/**
 * Unlike Minecraft, whose cache keeps name, UUID and expiry entries and may look names up online,
 * this stub only maps names to UUIDs.
 */
public class GameProfileCache {
    private final Path file;
    private final Map<String, GameProfile> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                o.entrySet().forEach(e -> byName.put(e.getKey(), new GameProfile(UUID.fromString(e.getValue().getAsString()), e.getKey())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** get by name, online or not */
    public Optional<GameProfile> m_10996_(String name) { return Optional.ofNullable(byName.get(name)); }

    public void add(GameProfile profile) {
        byName.put(profile.getName(), profile);
        JsonObject o = new JsonObject();
        byName.values().forEach(p -> o.addProperty(p.getName(), p.getId().toString()));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, o.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
