// Stand-in for Minecraft's PiglinBrute: a vanilla hostile mob.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.monster.Monster;

public class PiglinBrute extends Monster {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) { super(type, level); }
}
