// Stand-in for Superb Warfare's bullet: set up through its setters and shoot, it flies and hurts the first living entity it meets.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ProjectileEntity extends Projectile {
    private float damage = 1.0F;
    private float headShot = 1.0F;
    private float velocity = 1.0F;
    private float bypassArmorRate;

    public ProjectileEntity(EntityType<? extends ProjectileEntity> type, Level level) { super(type, level); }

    public ProjectileEntity shooter(Entity shooter) {
        m_5602_(shooter);
        return this;
    }

    public ProjectileEntity damage(float damage) {
        this.damage = damage;
        return this;
    }

    public ProjectileEntity headShot(float headShot) {
        this.headShot = headShot;
        return this;
    }

    public ProjectileEntity velocity(float velocity) {
        this.velocity = velocity;
        return this;
    }

    public ProjectileEntity bypassArmorRate(float rate) {
        this.bypassArmorRate = rate;
        return this;
    }

    /** Fired by the shooter along a direction. */
    public void shoot(LivingEntity shooter, double x, double y, double z, float velocity, float inaccuracy) {
        m_6686_(x, y, z, velocity, inaccuracy);
    }

    @Override
    protected float damage() { return damage; }

    @Override
    protected ResourceKey<DamageType> damageType() { return DamageTypes.MOB_PROJECTILE; }
}
