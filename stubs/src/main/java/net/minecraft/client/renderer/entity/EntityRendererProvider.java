// Stand-in for Minecraft's EntityRendererProvider: builds an entity type's renderer from the client's context.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
        private final ModelManager modelManager = new ModelManager();

        /** bakeLayer: every layer here is the humanoid part tree, pivots in sixteenths of a block */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            // The layer argument is ignored, so every layer gets the same humanoid tree, while
            // Minecraft bakes the model registered for that layer.
            Map<String, ModelPart> parts = new HashMap<>();
            parts.put("head", new ModelPart(0, 0, 0));
            parts.put("hat", new ModelPart(0, 0, 0));
            parts.put("body", new ModelPart(0, 0, 0));
            parts.put("right_arm", new ModelPart(-5, 2, 0));
            parts.put("left_arm", new ModelPart(5, 2, 0));
            parts.put("right_leg", new ModelPart(-1.9f, 12, 0));
            parts.put("left_leg", new ModelPart(1.9f, 12, 0));
            return new ModelPart(parts);
        }

        /** getItemInHandRenderer */
        public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }

        /** getModelManager */
        public ModelManager m_266367_() { return modelManager; }
    }
}
