// Stand-in for Forge's IEventBus: listeners by event type, and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type named by the consumer's parameter. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Subscribes each static {@link SubscribeEvent} method of a class (or instance methods of an object). */
    void register(Object target);

    /** Hands the event to every listener of its type; true when the event ends cancelled. */
    boolean post(Event event);
}
