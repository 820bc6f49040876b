// Stand-in for Minecraft's LookControl: turns the mob to face what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt: the yaw turns at once toward the entity. */
    public void m_24960_(Entity target, float maxYawChange, float maxPitchChange) {
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        // Ignores turn caps, unlike the game.
        if (dx != 0 || dz != 0) mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }
}
