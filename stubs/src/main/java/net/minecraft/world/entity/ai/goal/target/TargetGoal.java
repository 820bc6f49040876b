// Stand-in for Minecraft's TargetGoal: keeps the mob's target while it lives and stays in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() { return mob.m_21133_(Attributes.f_22277_); }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) t = targetMob;
        if (t == null || !t.m_6084_() || t.m_9236_() != mob.m_9236_()) return false;
        if (mob.m_20270_(t) > getFollowDistance()) return false;
        // Drops the target the first unseen tick; Minecraft's goal keeps it for a number of unseen
        // ticks.
        if (mustSee && !mob.m_142582_(t)) return false;
        mob.m_6710_(t);
        return true;
    }

    @Override
    public void stop() {
        mob.m_6710_(null);
        targetMob = null;
    }
}
