// Stand-in for Mojang's PoseStack: a stack of transform matrices that renderers push, change and pop.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    /**
     * Bare matrices; Minecraft's poses also carry a normal matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    /** The current transform. */
    public Matrix4f last() { return stack.peek(); }

    public int depth() { return stack.size(); }

    /** The scale the current transform applies along x. */
    public float scaleX() { return last().getScale(new Vector3f()).x; }

    /** pushPose */
    public void m_85836_() { stack.push(new Matrix4f(last())); }

    /** popPose */
    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("popPose without pushPose");
        stack.pop();
    }

    /** scale */
    public void m_85841_(float x, float y, float z) { last().scale(x, y, z); }

    /** translate */
    public void m_85837_(double x, double y, double z) { last().translate((float) x, (float) y, (float) z); }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) { last().rotate(rotation); }
}
