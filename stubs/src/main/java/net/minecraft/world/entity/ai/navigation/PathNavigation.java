// Stand-in for Minecraft's PathNavigation: walks straight over the ground toward a point or an entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private double tx, tz;
    private double speed;
    private boolean active;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo a point */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetEntity = null;
        tx = x;
        tz = z;
        this.speed = speed;
        active = true;
        // Always true; Minecraft's navigation returns false when no path is found.
        return true;
    }

    /** moveTo an entity */
    public boolean m_5624_(Entity entity, double speed) {
        targetEntity = entity;
        this.speed = speed;
        active = true;
        return true;
    }

    /** stop */
    public void m_26573_() { active = false; targetEntity = null; }

    /** isInProgress */
    public boolean m_26572_() { return active; }

    /** One step of speed times MOVEMENT_SPEED toward the goal; done on arrival. A rider goes where its vehicle goes. */
    public void tick() {
        if (!active || mob.m_20202_() != null) return;
        if (targetEntity != null) {
            tx = targetEntity.m_20185_();
            tz = targetEntity.m_20189_();
        }
        double dx = tx - mob.m_20185_(), dz = tz - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = speed * mob.m_21133_(Attributes.f_22279_);
        double stopAt = targetEntity != null ? 1.0 : 0.0;
        if (dist - step <= stopAt) {
            double f = dist <= stopAt ? 0 : (dist - stopAt) / dist;
            move(mob.m_20185_() + dx * f, mob.m_20189_() + dz * f);
            active = false;
            return;
        }
        move(mob.m_20185_() + dx / dist * step, mob.m_20189_() + dz / dist * step);
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }

    private void move(double x, double z) {
        // Sets the position straight onto the heightmap top, unlike Minecraft, which paths around
        // blocks and moves through the move control.
        int y = mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
        mob.m_6034_(x, y, z);
    }
}
