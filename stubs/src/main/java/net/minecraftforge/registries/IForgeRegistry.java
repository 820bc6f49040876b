// Stand-in for Forge's IForgeRegistry: entries by id, ids by entry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only a few of Forge's IForgeRegistry methods.
 */
public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    V getValue(ResourceLocation id);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    void register(ResourceLocation id, V value);
}
