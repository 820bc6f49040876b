// Stand-in for Forge's ModLoadingContext: the mod being constructed, its configs and extension points.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One shared instance; Forge keeps the active mod per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** Every config registered by any mod, in order. */
    public static final List<ModConfig> CONFIGS = new ArrayList<>();
    /** Extension points by mod id, then by type. */
    public static final Map<String, Map<Class<?>, Supplier<?>>> EXTENSIONS = new HashMap<>();

    private String activeModId;
    private EventBus activeBus;

    public static ModLoadingContext get() { return INSTANCE; }

    /** Set by the loader while a mod is constructed. */
    public void setActive(String modId, EventBus bus) { activeModId = modId; activeBus = bus; }

    public EventBus getActiveBus() { return activeBus; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        CONFIGS.add(new ModConfig(type, spec, activeModId, fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        EXTENSIONS.computeIfAbsent(activeModId, k -> new HashMap<>()).put(point, extension);
    }
}
