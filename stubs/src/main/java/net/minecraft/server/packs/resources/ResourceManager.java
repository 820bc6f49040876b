// Stand-in for Minecraft's ResourceManager: lists the JSON files of a data or assets folder in every classpath root.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's ResourceManager is an interface over an ordered stack of packs, but this stub scans
 * classpath roots directly, and when two roots hold the same id the later root in class-loader
 * order wins because put overwrites.
 */
public final class ResourceManager {
    private ResourceManager() {}

    /**
     * Every file {@code <type>/<namespace>/<folder>/<path>.json} on the classpath (type is "data"
     * or "assets"), parsed, by id namespace:path.
     */
    public static Map<ResourceLocation, JsonObject> listJson(String type, String folder) {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(type);
            while (roots.hasMoreElements()) {
                Path root = toPath(roots.nextElement().toURI());
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : (Iterable<Path>) files::iterator) {
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                if (!rel.endsWith(".json")) continue;
                                String nsName = ns.getFileName().toString().replace("/", "");
                                out.put(new ResourceLocation(nsName, rel.substring(0, rel.length() - 5)),
                                        JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** A folder on disk or inside a jar. */
    private static Path toPath(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) return Path.of(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.provider().getPath(uri);
    }
}
