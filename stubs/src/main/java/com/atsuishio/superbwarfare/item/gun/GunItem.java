// Stand-in for a Superb Warfare gun: right-clicked in the air, it fires one bullet where the holder faces.
package com.atsuishio.superbwarfare.item.gun;

import com.atsuishio.superbwarfare.SuperbWarfare;
import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class GunItem extends Item {
    private final float damage;

    public GunItem(float damage) {
        super(new Properties().m_41487_(1));
        this.damage = damage;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ProjectileEntity bullet = SuperbWarfare.PROJECTILE.get().m_20615_(level);
        bullet.m_6034_(player.m_20185_(), player.m_20227_(0.85), player.m_20189_());
        double yaw = Math.toRadians(player.m_146908_());
        bullet.shooter(player).damage(damage).shoot(player, -Math.sin(yaw), 0, Math.cos(yaw), 20.0F, 0);
        level.m_7967_(bullet);
        return InteractionResult.CONSUME;
    }
}
