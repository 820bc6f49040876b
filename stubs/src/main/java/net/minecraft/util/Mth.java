// Stand-in for Minecraft's Mth: the maths helpers the mod uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** lerp: start + t * (end - start) */
    public static float m_14179_(float t, float start, float end) { return start + t * (end - start); }
}
