// Stand-in for Minecraft's EntityRenderer: draws an entity with its texture; a frame reports what was done.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** One drawn frame: the texture bound (and whether it is on the classpath), the scale, the
     *  layers run and what they drew, and the model's part rotations (x, y, z radians). */
    public record Frame(ResourceLocation texture, boolean textureFound, float scale, List<String> layers,
                        List<String> drawn, Map<String, float[]> pose) {}

    protected final float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context, float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    /** getTextureLocation (hook) */
    public abstract ResourceLocation m_5478_(T entity);

    public Frame render(T entity, float partialTick) {
        ResourceLocation texture = m_5478_(entity);
        // Draws nothing itself, whereas Minecraft's base render draws the name tag.
        return new Frame(texture, Minecraft.hasResource(texture), 1.0f, List.of(), List.of(), Map.of());
    }
}
