// Stand-in for Minecraft's Monster: a hostile mob; vanilla ones walk to their target and hit it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    /** createMonsterAttributes */
    public static AttributeSupplier.Builder m_33035_() {
        return m_21552_().m_22268_(Attributes.f_22281_, 2.0);
    }

    @Override
    protected boolean m_8028_() { return true; }

    /** The plain melee of vanilla monsters: close in on the target and hit it once a second. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity t = m_5448_();
        if (m_9236_().f_46443_) return;
        if (t == null || !t.m_6084_()) return;
        // This melee is built into the tick; in vanilla it comes from goals.
        if (m_20270_(t) > 2.0) {
            m_21573_().m_5624_(t, 1.0);
        } else if (f_19797_ % 20 == 0) {
            t.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
        }
    }
}
