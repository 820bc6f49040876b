// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest live entity of a class in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    @Override
    public boolean m_8036_() {
        // Searches every tick and ignores mustSee; Minecraft's goal waits a random interval and
        // checks line of sight.
        double r = getFollowDistance();
        List<T> found = mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(r, 4.0, r),
                e -> e != mob && e.m_6084_() && !(e instanceof Player p && p.m_150110_().f_35937_)
                        && mob.m_20270_(e) <= r);
        targetMob = null;
        for (T e : found) {
            if (targetMob == null || mob.m_20270_(e) < mob.m_20270_(targetMob)) targetMob = e;
        }
        return targetMob != null;
    }

    @Override
    public void m_8056_() { mob.m_6710_(targetMob); }
}
