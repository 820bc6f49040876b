// Stand-in for Minecraft's EntityModel: a model posed for an entity before each frame.
package net.minecraft.client.model;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** setupAnim (hook) */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** The named parts whose pose a frame reports. */
    public Map<String, ModelPart> parts() { return Map.of(); }
}
