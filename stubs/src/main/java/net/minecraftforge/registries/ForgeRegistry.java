// Stand-in for Forge's ForgeRegistry: one registry, kept in registration order, found by its key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) k));
    }

    public static synchronized Collection<ForgeRegistry<?>> all() { return new java.util.ArrayList<>(ALL.values()); }

    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    public V getValue(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getKey(V value) { return byValue.get(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> getKeys() { return byId.keySet(); }

    public Collection<V> getValues() { return byId.values(); }

    /**
     * Registration is never locked here, unlike Forge, which freezes registries after loading.
     */
    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, value);
        // The same object under a second id just remaps its reverse lookup here; Forge rejects
        // registering one object twice.
        byValue.put(value, id);
    }

    /** Entries by id, for lookups that need the map. */
    public Map<ResourceLocation, V> entries() { return new HashMap<>(byId); }
}
