// Stand-in for Forge's ParallelDispatchEvent: a setup event whose enqueued work runs after all listeners.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Forge returns a CompletableFuture; not here.
     */
    public void enqueueWork(Runnable task) { work.add(task); }

    /** Runs the enqueued work, as the main thread does after setup. */
    public void runWork() { work.forEach(Runnable::run); }
}
