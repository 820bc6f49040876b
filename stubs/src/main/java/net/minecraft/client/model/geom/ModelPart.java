// Stand-in for Minecraft's ModelPart: a pivot, a rotation and named children.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelPart {
    /** pivot, in sixteenths of a block */
    public float x, y, z;
    /** xRot, yRot, zRot (radians) */
    public float f_104203_, f_104204_, f_104205_;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public ModelPart(float x, float y, float z) {
        this(Map.of());
        this.x = x; this.y = y; this.z = z;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** translateAndRotate: moves to the pivot and turns by the part's rotation */
    public void m_104299_(PoseStack pose) {
        pose.m_85837_(x / 16.0, y / 16.0, z / 16.0);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0)
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
    }
}
