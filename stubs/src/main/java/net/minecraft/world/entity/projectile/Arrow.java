// Stand-in for Minecraft's Arrow: shot from a bow; hurts by its speed, as arrows do.
package net.minecraft.world.entity.projectile;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public static EntityType<Arrow> TYPE;

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    public Arrow(Level level, LivingEntity shooter) {
        this(TYPE, level);
        m_6034_(shooter.m_20185_(), shooter.m_20227_(0.9), shooter.m_20189_());
        m_5602_(shooter);
    }

    /**
     * No critical bonus; vanilla crits add random extra damage.
     */
    @Override
    protected float damage() { return (float) Math.ceil(2.0 * Math.sqrt(mx * mx + my * my + mz * mz)); }

    @Override
    protected ResourceKey<DamageType> damageType() { return DamageTypes.ARROW; }
}
