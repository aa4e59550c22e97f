// Stand-in for Forge's EventBus: delivers an event to handlers of its class and supertypes, highest priority first.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Object, Boolean> registered = new IdentityHashMap<>();

    @Override
    public synchronized void register(Object target) {
        if (registered.put(target, Boolean.TRUE) != null) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event argument");
            }
            Object receiver = isClass ? null : target;
            add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCanceled, event -> ((Consumer<Event>) consumer).accept(event)));
    }

    // Keeps the listeners in priority order (registration order within a priority), so post need not sort.
    private synchronized void add(Listener listener) {
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority().compareTo(listener.priority()) <= 0) index++;
        listeners.add(index, listener);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event) || (event.isCanceled() && !listener.receiveCanceled())) continue;
            listener.action().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * Forge works out the event type of a lambda or method reference too. Here the consumer's
     * class must declare a non-bridge accept whose one parameter is an Event type. A lambda's
     * generated accept takes Object, so such consumers reach the throw below and must name the
     * type through the four-argument addListener.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(Consumer<T> consumer) {
        for (Method method : consumer.getClass().getDeclaredMethods()) {
            if (method.getName().equals("accept") && !method.isBridge() && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return (Class<T>) method.getParameterTypes()[0];
            }
        }
        throw new IllegalArgumentException("Cannot read the event type of " + consumer
                + "; use addListener(EventPriority, boolean, Class, Consumer)");
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call event handler " + method, e);
        }
    }
}
