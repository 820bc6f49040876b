// Stand-in for Minecraft's TagKey: a named set of registry keys.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;

public class TagKey<T> {
    private final Set<ResourceKey<T>> members;

    public TagKey(Set<ResourceKey<T>> members) { this.members = members; }

    public boolean contains(ResourceKey<T> key) { return members.contains(key); }
}
