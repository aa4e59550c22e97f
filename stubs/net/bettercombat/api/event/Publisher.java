// Stand-in for Better Combat's Publisher: a list of registered listeners that events are handed to.
package net.bettercombat.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Publisher<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        handlers.add(listener);
    }

    public void invoke(Consumer<T> function) {
        handlers.forEach(function);
    }
}
