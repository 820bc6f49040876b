// Stand-in for Minecraft's EntityType: how to make an entity, its size, category and name.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    /**
     * Stored but never read, since unlike the game's EntityType this one has no getCategory.
     */
    private final MobCategory category;
    private final float width, height;
    private final int trackingRange;
    private final String name;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int range, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.trackingRange = range;
        this.name = name;
    }

    public static ResourceLocation getKey(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); }

    /** create: a new entity, not yet added to the level */
    public T m_20615_(Level level) { return factory.create(this, level); }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public int clientTrackingRange() { return trackingRange; }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity." + name : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private int range = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            this.range = range;
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, width, height, range, name); }
    }
}
