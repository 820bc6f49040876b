// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walks to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() { return mob.getRandom().m_188503_(120) == 0; }

    @Override
    public boolean m_8045_() { return mob.m_21573_().m_26572_(); }

    @Override
    public void m_8056_() {
        // No water check or path search; Minecraft picks a reachable land spot instead.
        double x = mob.m_20185_() + mob.getRandom().m_188503_(21) - 10;
        double z = mob.m_20189_() + mob.getRandom().m_188503_(21) - 10;
        mob.m_21573_().m_26519_(x, mob.m_20186_(), z, speed);
    }

    @Override
    public void stop() { mob.m_21573_().m_26573_(); }
}
