// Stand-in for Minecraft's Language: en_us translations read from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            // Namespaces are the folders under assets/: find them through each mod's mods.toml root.
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                java.nio.file.Path dir = java.nio.file.Path.of(root.toURI());
                try (var ns = java.nio.file.Files.list(dir)) {
                    for (java.nio.file.Path n : (Iterable<java.nio.file.Path>) ns::iterator) {
                        java.nio.file.Path lang = n.resolve("lang/en_us.json");
                        if (!java.nio.file.Files.exists(lang)) continue;
                        try (var r = new InputStreamReader(java.nio.file.Files.newInputStream(lang), StandardCharsets.UTF_8)) {
                            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                            o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the lang files", e);
        }
    }

    public boolean has(String key) { return table.containsKey(key); }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
