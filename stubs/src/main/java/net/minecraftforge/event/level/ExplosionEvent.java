// Stand-in for Forge's ExplosionEvent: the blocks and entities an explosion is about to affect.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;

    public ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /**
     * Unlike Forge, this stub holds no Explosion; the getters return the very lists passed in.
     */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;
        private final List<Entity> entities;

        public Detonate(Level level, List<BlockPos> blocks, List<Entity> entities) {
            super(level);
            this.blocks = blocks;
            this.entities = entities;
        }

        public List<BlockPos> getAffectedBlocks() { return blocks; }

        public List<Entity> getAffectedEntities() { return entities; }
    }
}
