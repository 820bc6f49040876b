// Stand-in for Minecraft's LevelAccessor: what spawn rules may ask of a level.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor {
    /** getDifficulty */
    Difficulty m_46791_();

    /** getEntitiesOfClass */
    <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box);
}
