// Stand-in for Minecraft's Piglin: a vanilla hostile mob.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.monster.Monster;

public class Piglin extends Monster {
    public Piglin(EntityType<? extends Piglin> type, Level level) { super(type, level); }
}
