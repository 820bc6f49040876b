// Stand-in for Minecraft's DamageSources: makes the damage sources of the game's hits.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity attacker) { return new DamageSource(DamageTypes.MOB_ATTACK, attacker, attacker); }

    public DamageSource playerAttack(Player attacker) { return new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, attacker); }

    /** A projectile's hit: the projectile hits, its shooter caused it. */
    public DamageSource projectile(ResourceKey<DamageType> type, Entity projectile, Entity shooter) {
        return new DamageSource(type, projectile, shooter);
    }

    public DamageSource explosion() { return new DamageSource(DamageTypes.EXPLOSION, null, null); }

    /** Environmental damage of a named type (lava, in_fire, on_fire, drown, in_wall). */
    public DamageSource environment(ResourceKey<DamageType> type) { return new DamageSource(type, null, null); }
}
