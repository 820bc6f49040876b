// Stand-in for Minecraft's Shulker: a vanilla hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Walks and hits; vanilla shulkers stay put and shoot.
 */
public class Shulker extends Monster {
    public Shulker(EntityType<? extends Shulker> type, Level level) { super(type, level); }
}
