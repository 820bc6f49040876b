// Stand-in for Minecraft's ModelLayers: the humanoid layers the mod's renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = layer("player", "main");
    /** PLAYER_INNER_ARMOR, PLAYER_OUTER_ARMOR */
    public static final ModelLayerLocation f_171164_ = layer("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = layer("player", "outer_armor");
    /** inner and outer armor of a humanoid mob */
    public static final ModelLayerLocation f_171226_ = layer("zombie", "inner_armor");
    public static final ModelLayerLocation f_171227_ = layer("zombie", "outer_armor");

    private static ModelLayerLocation layer(String model, String name) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), name);
    }
}
