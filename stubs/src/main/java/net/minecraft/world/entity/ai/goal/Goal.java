// Stand-in for Minecraft's Goal: one behaviour a GoalSelector starts, ticks and stops.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_() { return m_8036_(); }

    /** start */
    public void m_8056_() {}

    /** tick */
    public void m_8037_() {}

    public void stop() {}

    /** setFlags */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() { return flags; }
}
