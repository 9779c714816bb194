// Stand-in for Forge's event bus: listeners hear events of their parameter's type (and subtypes), in the order they were
// registered; once an event is cancelled the later listeners do not hear it.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            listeners.add(new Listener(params[0], event -> invoke(method, statics ? null : target, event)));
        }
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A lambda listener's event type cannot be read back here. The first event of each class it is handed tells: a lambda
     * for another event type fails its cast on entry, before any of its code runs (the failure's top frame is this bus),
     * and that class is not handed to it again.
     */
    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Consumer<T> listener) {
        Map<Class<?>, Boolean> takes = new HashMap<>();
        listeners.add(new Listener(Event.class, event -> {
            Boolean known = takes.get(event.getClass());
            if (known == Boolean.FALSE) return;
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (known == null && trace.length > 0 && trace[0].getClassName().equals(EventBus.class.getName())) {
                    takes.put(event.getClass(), false);
                    return;
                }
                takes.put(event.getClass(), true);
                throw e;
            }
            takes.put(event.getClass(), true);
        }));
    }

    @Override public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (event.isCanceled()) break;
            if (listener.type().isInstance(event)) listener.call().accept(event);
        }
        return event.isCanceled();
    }
}
