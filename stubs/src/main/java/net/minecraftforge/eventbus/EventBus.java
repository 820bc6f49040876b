// Stand-in for Forge's EventBus: calls each listener whose event type the posted event is an instance of.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // A lambda's event type is erased: it is found out on each post, where the lambda's own
        // cast fails for events of other types.
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    /** Adds a listener for an explicitly given event type. */
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, e -> listener.accept(type.cast(e))));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            // Methods without exactly one parameter are skipped here; Forge throws.
            if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterCount() != 1) continue;
            if (isClass != Modifier.isStatic(m.getModifiers())) continue;
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(receiver, e);
                } catch (java.lang.reflect.InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException re) throw re;
                    if (ex.getCause() instanceof Error er) throw er;
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }));
        }
    }

    @Override
    public boolean post(Event event) {
        // Unlike Forge, listeners run in registration order without priorities, even after an
        // earlier one cancels the event.
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
                continue;
            }
            // Forge resolves a lambda's event type when added; here a cast failure in the lambda
            // means skip.
            try {
                l.call.accept(event);
            } catch (ClassCastException e) {
                String top = e.getStackTrace()[0].getClassName();
                if (!top.contains("$$Lambda") && !top.equals(EventBus.class.getName())) throw e;
            }
        }
        return event.isCanceled();
    }
}
