// Stand-in for Minecraft's GoalSelector: goals by priority; goals sharing a flag exclude each other.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Wrapped> goals = new ArrayList<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    /** The goals now running, for the host to report. */
    public List<Goal> running() {
        List<Goal> out = new ArrayList<>();
        for (Wrapped w : goals) if (w.running) out.add(w.goal);
        return out;
    }

    /**
     * Stops running goals that may not continue, starts goals that may start (a running goal with a
     * higher priority number that holds one of the flags is stopped), then ticks the running ones.
     */
    public void tick() {
        for (Wrapped w : new ArrayList<>(goals)) {
            if (w.running && !w.goal.m_8045_()) stop(w);
        }
        for (Wrapped w : new ArrayList<>(goals)) {
            if (w.running || !canTake(w) || !w.goal.m_8036_()) continue;
            for (Wrapped other : goals) {
                // Unlike the game, any running holder can be stopped; the game also asks the
                // goal's isInterruptable.
                if (other.running && !Collections.disjoint(other.goal.getFlags(), w.goal.getFlags())) stop(other);
            }
            w.running = true;
            w.goal.m_8056_();
        }
        for (Wrapped w : new ArrayList<>(goals)) if (w.running) w.goal.m_8037_();
    }

    private boolean canTake(Wrapped w) {
        for (Wrapped other : goals) {
            if (other.running && other.priority <= w.priority
                    && !Collections.disjoint(other.goal.getFlags(), w.goal.getFlags())) return false;
        }
        return true;
    }

    private static void stop(Wrapped w) {
        w.running = false;
        w.goal.stop();
    }
}
