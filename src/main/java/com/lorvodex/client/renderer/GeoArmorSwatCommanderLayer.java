/*
 * Provides the armor layer that SwatCommanderRenderer attaches, as a HumanoidArmorLayer typed to
 * SwatCommanderModel, using two plain HumanoidModel instances from separate ModelLayers entries
 * and a value from ctx.m_266367_().
 */
package com.lorvodex.client.renderer;

import com.lorvodex.entity.SwatCommanderEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;

public class GeoArmorSwatCommanderLayer extends HumanoidArmorLayer<SwatCommanderEntity, SwatCommanderModel, HumanoidModel<SwatCommanderEntity>> {

    public GeoArmorSwatCommanderLayer(
            RenderLayerParent<SwatCommanderEntity, SwatCommanderModel> parent,
            EntityRendererProvider.Context ctx) {
        // The first model becomes HumanoidArmorLayer's inner armor and the second its outer armor,
        // so swapping them swaps the two armor slots.
        super(parent,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_());
    }
}
