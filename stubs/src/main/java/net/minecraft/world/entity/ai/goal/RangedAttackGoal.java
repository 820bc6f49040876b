// Stand-in for Minecraft's RangedAttackGoal: closes in on a live target, then shoots it at an interval.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob shooter;
    private final double speed;
    private final int interval;
    private final float radius;
    private int attackTime = -1;

    public RangedAttackGoal(RangedAttackMob shooter, double speed, int interval, float radius) {
        this.shooter = shooter;
        this.mob = (Mob) shooter;
        this.speed = speed;
        this.interval = interval;
        this.radius = radius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public void stop() { attackTime = -1; }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        double dist = mob.m_20270_(t);
        boolean inReach = dist <= radius && mob.m_142582_(t);
        // Minecraft's goal stops moving only after 20 ticks of sight.
        if (inReach) mob.m_21573_().m_26573_();
        else mob.m_21573_().m_5624_(t, speed);
        mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
        if (--attackTime == 0) {
            if (!inReach) return;
            shooter.m_6504_(t, (float) Math.max(0.1, Math.min(1.0, dist / radius)));
            // Fixed here; Minecraft scales each next interval between a minimum and maximum by
            // distance.
            attackTime = interval;
        } else if (attackTime < 0) {
            attackTime = interval;
        }
    }
}
