// Stand-in for Minecraft's DamageTypeTags.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * Minecraft's explosion tag has more types.
 */
public final class DamageTypeTags {
    /** IS_EXPLOSION */
    public static final TagKey<DamageType> f_268415_ = new TagKey<>(Set.of(DamageTypes.EXPLOSION));

    private DamageTypeTags() {}
}
