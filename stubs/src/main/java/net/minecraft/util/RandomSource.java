// Stand-in for Minecraft's RandomSource: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextFloat */
    float m_188501_();

    /** nextInt(bound) */
    int m_188503_(int bound);

    static RandomSource create() {
        Random r = new Random();
        return new RandomSource() {
            public float m_188501_() { return r.nextFloat(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
        };
    }
}
