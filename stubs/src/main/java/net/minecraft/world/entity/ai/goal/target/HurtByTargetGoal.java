// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnore;
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnore) {
        super(mob, true);
        this.toIgnore = toIgnore;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        if (attacker == null || !attacker.m_6084_() || mob.lastHurtByMobTimestamp == timestamp) return false;
        for (Class<?> c : toIgnore) if (c.isInstance(attacker)) return false;
        // Minecraft's goal also requires canAttack on the attacker here.
        return true;
    }

    @Override
    public void m_8056_() {
        targetMob = mob.m_21188_();
        timestamp = mob.lastHurtByMobTimestamp;
        mob.m_6710_(targetMob);
    }
}
