// Stand-in for Combat Roll's Event: registered listeners that an event is handed to.
package net.combatroll.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        handlers.add(listener);
    }

    public void invoke(Consumer<T> function) {
        handlers.forEach(function);
    }
}
