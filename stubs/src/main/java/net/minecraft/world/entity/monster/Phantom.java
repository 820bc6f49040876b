// Stand-in for Minecraft's Phantom: a vanilla hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Walks here; vanilla phantoms fly and swoop.
 */
public class Phantom extends Monster {
    public Phantom(EntityType<? extends Phantom> type, Level level) { super(type, level); }
}
