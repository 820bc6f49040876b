// Stand-in for Mojang's RenderSystem: the shader, colour and textures set for the next draw.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static ShaderInstance shader;
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final Map<Integer, ResourceLocation> shaderTextures = new HashMap<>();

    private RenderSystem() {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    /**
     * Stores any unit and binds nothing; Mojang's version ignores units outside 0 to 11.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures.put(unit, texture); }
}
