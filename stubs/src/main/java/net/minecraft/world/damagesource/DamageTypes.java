// Stand-in for Minecraft's DamageTypes: the keys of the damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only some of Minecraft's damage-type keys exist here, with the same ids; types such as fall
 * damage have no key.
 */
public final class DamageTypes {
    public static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));
    /** LAVA */
    public static final ResourceKey<DamageType> f_268546_ = key("lava");
    /** ON_FIRE */
    public static final ResourceKey<DamageType> f_268468_ = key("on_fire");
    /** IN_FIRE */
    public static final ResourceKey<DamageType> f_268631_ = key("in_fire");
    /** DROWN */
    public static final ResourceKey<DamageType> f_268722_ = key("drown");
    /** IN_WALL */
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> GENERIC = key("generic");

    private static ResourceKey<DamageType> key(String id) { return ResourceKey.create(REGISTRY, new ResourceLocation(id)); }

    private DamageTypes() {}
}
