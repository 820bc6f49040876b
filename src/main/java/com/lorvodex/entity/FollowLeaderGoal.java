package com.lorvodex.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * FollowLeaderGoal — follower soldiers trail behind their commander in formation.
 *
 * Two formation modes:
 *
 *   LINE FORMATION (slot = -1):
 *     Left/Right soldiers stand {@value FLANK_DIST} blocks to one side of the
 *     commander and {@value BACK_DIST} blocks behind, both at the same depth.
 *
 *     Destinations use symmetric vector math:
 *       fwdX = -sin(yaw), fwdZ = cos(yaw)
 *       rightX = cos(yaw),  rightZ = sin(yaw)   (this side vector points to the leader's left)
 *       dest = leader + side*right*2.5 - fwd*2.5   (side = -1 for Right, +1 for Left)
 *
 *   PYRAMID FORMATION (slot = 0-3):
 *     Four soldiers arranged in two ranks behind the commander:
 *
 *       slot 0 = FL (Front Left)  — front rank
 *       slot 1 = FR (Front Right) — front rank
 *       slot 2 = BL (Back Left)   — back rank
 *       slot 3 = BR (Back Right)  — back rank
 *
 *     Both ranks sit FLANK_DIST to each side of the commander. The front rank
 *     is NEAR_BACK behind, the back rank FAR_BACK behind.
 */
public class FollowLeaderGoal extends Goal {

    private final PathfinderMob follower;
    private final UUID          leaderUUID;
    private final int           slot;       // >= 0 for pyramid slot; -1 for Left/Right
    private final boolean       isRight;

    private LivingEntity leader;

    // ── Tunables ──────────────────────────────────────────────────────────────
    private static final double FOLLOW_SPEED    = 1.10;

    /** How far to the side of the commander each soldier stands (blocks). */
    private static final double FLANK_DIST      = 2.5;

    /** How far behind the commander the line formation sits (blocks). */
    private static final double BACK_DIST       = 2.5;

    /** Front rank depth. */
    private static final double NEAR_BACK       = 1.5;

    /** Back rank depth. */
    private static final double FAR_BACK        = 5.0;

    private static final double STOP_DIST_SQ    = 2.25; // 1.5 blocks
    private static final double TELEPORT_DIST   = 20.0;

    // ── Constructors ──────────────────────────────────────────────────────────

    /** Line formation — Left or Right of the commander. */
    public FollowLeaderGoal(PathfinderMob follower, UUID leaderUUID, boolean isRight) {
        this.follower   = follower;
        this.leaderUUID = leaderUUID;
        this.slot       = -1;
        this.isRight    = isRight;
        // The MOVE flag keeps this goal from running at the same time as other goals that also
        // claim MOVE.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /** Pyramid slot — 0=FL, 1=FR, 2=BL, 3=BR; out-of-range values are clamped. */
    public FollowLeaderGoal(PathfinderMob follower, UUID leaderUUID, int slot) {
        this.follower   = follower;
        this.leaderUUID = leaderUUID;
        // Clamping means any int maps to a valid pyramid slot, for example 7 becomes 3 and -2
        // becomes 0. Only the line constructor ever sets slot to -1.
        this.slot       = Math.max(0, Math.min(3, slot));
        this.isRight    = false; // not used in pyramid mode
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    private LivingEntity findLeader() {
        // Lookup by UUID only happens on the server. On any other level type the leader stays null
        // and the goal never starts.
        if (follower.m_9236_() instanceof ServerLevel sl) {
            Entity e = sl.m_8791_(leaderUUID);
            if (e instanceof LivingEntity le && le.m_6084_()) return le;
        }
        return null;
    }

    @Override
    public boolean m_8036_() {
        // The leader is looked up again only when the cached reference is missing or fails
        // m_6084_(). The goal runs only while follower.m_5448_() returns null, so it yields as
        // soon as that becomes non-null.
        if (leader == null || !leader.m_6084_()) leader = findLeader();
        return leader != null && leader.m_6084_() && follower.m_5448_() == null;
    }

    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public void m_8037_() {
        // After a failed or fresh lookup the tick does no movement. Positions are first computed
        // on the next tick.
        if (leader == null || !leader.m_6084_()) { leader = findLeader(); return; }

        // At yaw 0, fwd is (0, +1) and the side vector is (+1, 0), the leader's left. The right
        // line soldier then goes to (x - 2.5, z - 2.5) and slot 0 (FL) to (x + 2.5, z - 1.5).
        double yawRad = Math.toRadians(leader.m_146908_());
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);
        double rightX =  Math.cos(yawRad);
        double rightZ =  Math.sin(yawRad);

        double tx, tz;

        if (slot < 0) {
            // ── Line formation ────────────────────────────────────────────────
            double side = isRight ? -1.0 : 1.0;
            // Subtracting fwd puts the spot behind the leader. Left and right use the same depth
            // and differ only in the sign of the side offset.
            tx = leader.m_20185_() + side * rightX * FLANK_DIST - fwdX * BACK_DIST;
            tz = leader.m_20189_() + side * rightZ * FLANK_DIST - fwdZ * BACK_DIST;
        } else {
            // ── Pyramid formation ─────────────────────────────────────────────
            tx = computeSlotX(leader, slot, fwdX, rightX);
            tz = computeSlotZ(leader, slot, fwdZ, rightZ);
        }

        // The target height is the leader's own Y, so on slopes a slot can sit above or below the
        // ground and the path target may be unreachable.
        double ty = leader.m_20186_();

        // Compared unsquared, unlike STOP_DIST_SQ. A follower more than 20 blocks from the leader
        // jumps straight to its slot instead of pathing, and that tick issues no path order.
        if (follower.m_20270_(leader) > TELEPORT_DIST) {
            follower.m_6021_(tx, ty, tz);
            return;
        }

        // STOP_DIST_SQ is 1.5 squared, so the follower only paths while more than 1.5 blocks from
        // its slot. Inside that it stops and copies the leader's yaw, so an idle formation faces
        // the same way as the commander.
        if (follower.m_20275_(tx, ty, tz) > STOP_DIST_SQ) {
            follower.m_21573_().m_26519_(tx, ty, tz, FOLLOW_SPEED);
        } else {
            follower.m_21573_().m_26573_();
            follower.m_146922_(leader.m_146908_());
        }
    }

    /** X coordinate of the given pyramid slot relative to the leader. */
    public static double computeSlotX(LivingEntity leader, int slot, double fwdX, double rightX) {
        double side = sideFor(slot);
        double back = backFor(slot);
        return leader.m_20185_() + side * rightX * FLANK_DIST - fwdX * back;
    }

    /** Z coordinate of the given pyramid slot relative to the leader. */
    public static double computeSlotZ(LivingEntity leader, int slot, double fwdZ, double rightZ) {
        double side = sideFor(slot);
        double back = backFor(slot);
        return leader.m_20189_() + side * rightZ * FLANK_DIST - fwdZ * back;
    }

    // Slots 0 and 2 (FL, BL) take +1 along the side vector, slots 1 and 3 take -1.
    private static double sideFor(int slot) {
        // Any slot outside 0 and 2 takes -1, including values that were never clamped.
        return (slot == 0 || slot == 2) ? 1.0 : -1.0;
    }

    // Slots 0 and 1 form the front rank, 2 and 3 the back rank.
    private static double backFor(int slot) {
        // With NEAR_BACK 1.5 and FAR_BACK 5.0, the two ranks stand 3.5 blocks apart.
        return (slot < 2) ? NEAR_BACK : FAR_BACK;
    }
}
