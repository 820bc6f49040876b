// Stand-in for Minecraft's DimensionDataStorage: SavedData by name, read from and written to a data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    /** computeIfAbsent: the cached data, else the data read from its file, else new data. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            Path file = dataDir.resolve(name + ".dat");
            try {
                d = Files.exists(file) ? load.apply(NbtIo.read(file).m_128469_("data")) : create.get();
            } catch (IOException e) {
                // A failed read throws here; Minecraft logs it and makes new data instead.
                throw new UncheckedIOException(e);
            }
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Writes every dirty data to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                NbtIo.write(root, dataDir.resolve(e.getKey() + ".dat"));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
