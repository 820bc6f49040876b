// Stand-in for Minecraft's Projectile: flies along its motion each tick and hurts the first living entity it meets.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Projectile extends Entity {
    private Entity owner;
    protected double mx, my, mz;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** getOwner */
    public Entity m_19749_() { return owner; }

    /** setOwner */
    public void m_5602_(Entity owner) { this.owner = owner; }

    /** shoot: sets the motion along the direction at the velocity (inaccuracy ignored in the flat world) */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double l = Math.sqrt(x * x + y * y + z * z);
        // Leaves motion and rotation unchanged; vanilla still sets both.
        if (l < 1.0E-4) return;
        mx = x / l * velocity;
        my = y / l * velocity;
        mz = z / l * velocity;
        m_146922_((float) (Math.toDegrees(Math.atan2(z, x)) - 90.0));
    }

    protected abstract float damage();

    protected abstract ResourceKey<DamageType> damageType();

    /** Moves in small steps; the first living entity (not the owner) in the way takes the damage. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || isRemoved()) return;
        // No gravity or drag; vanilla arrows fall and slow down.
        double speed = Math.sqrt(mx * mx + my * my + mz * mz);
        int steps = Math.max(1, (int) Math.ceil(speed / 0.25));
        for (int i = 0; i < steps; i++) {
            m_6034_(m_20185_() + mx / steps, m_20186_() + my / steps, m_20189_() + mz / steps);
            AABB box = new AABB(m_20185_() - 0.1, m_20186_() - 0.1, m_20189_() - 0.1, m_20185_() + 0.1, m_20186_() + 0.1, m_20189_() + 0.1);
            List<LivingEntity> hit = m_9236_().m_6443_(LivingEntity.class, box, e -> e != owner && e.m_6084_());
            if (!hit.isEmpty()) {
                hit.get(0).m_6469_(m_269291_().projectile(damageType(), this, owner), damage());
                m_146870_();
                return;
            }
            if (m_20186_() <= Level.SURFACE_Y || m_9236_().m_8055_(m_20183_()).m_60734_() != net.minecraft.world.level.block.Blocks.AIR) {
                m_146870_();
                return;
            }
        }
        if (f_19797_ > 200) m_146870_();
    }
}
