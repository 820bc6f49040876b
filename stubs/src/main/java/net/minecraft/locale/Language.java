// Stand-in for Minecraft's Language: en_us translations read from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        for (Map.Entry<ResourceLocation, JsonObject> e : ResourceManager.listJson("assets", "lang").entrySet()) {
            // Only en_us is kept, as on a Minecraft server; a client's Language follows the chosen
            // language.
            if (e.getKey().m_135815_().equals("en_us"))
                e.getValue().entrySet().forEach(t -> table.put(t.getKey(), t.getValue().getAsString()));
        }
    }

    public boolean has(String key) { return table.containsKey(key); }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
