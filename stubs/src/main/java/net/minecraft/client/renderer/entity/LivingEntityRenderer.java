// Stand-in for Minecraft's LivingEntityRenderer: scale, pose the model, bind the texture, then run each layer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected final M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, shadowRadius);
        this.model = model;
    }

    @Override
    public M getModel() { return model; }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    /** scale (hook) */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}

    @Override
    public Frame render(T entity, float partialTick) {
        PoseStack pose = new PoseStack();
        MultiBufferSource buffers = new MultiBufferSource();
        pose.m_85836_();
        m_7546_(entity, pose, partialTick);
        float scale = pose.scaleX();
        float age = entity.f_19797_ + partialTick;
        float pitch = entity.getXRot();
        // Limb swing, its amount and head yaw are always 0 here, where Minecraft takes them from
        // the entity's walk animation and head rotation.
        model.m_6973_(entity, 0, 0, age, 0, pitch);
        ResourceLocation texture = m_5478_(entity);
        List<String> names = new ArrayList<>();
        for (RenderLayer<T, M> layer : layers) {
            names.add(layer.getClass().getSimpleName());
            layer.m_6494_(pose, buffers, 0xF000F0, entity, 0, 0, partialTick, age, 0, pitch);
        }
        pose.m_85849_();
        // Minecraft makes no such check, so here an unbalanced push and pop in a layer fails the
        // frame.
        if (pose.depth() != 1) throw new IllegalStateException("Pose stack not empty after rendering " + entity);
        Map<String, float[]> parts = new LinkedHashMap<>();
        for (Map.Entry<String, ModelPart> e : model.parts().entrySet()) {
            ModelPart p = e.getValue();
            parts.put(e.getKey(), new float[] {p.f_104203_, p.f_104204_, p.f_104205_});
        }
        return new Frame(texture, Minecraft.hasResource(texture), scale, names, buffers.drawn, parts);
    }
}
