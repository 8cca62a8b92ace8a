// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A class registers its static listener methods, an object its instance methods. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Takes away the listeners the object (or class) registered. */
    default void unregister(Object target) {
    }

    /** True when the event was cancelled. */
    boolean post(Event event);

    /** Posts the event, each listener called through the dispatcher; true when cancelled. */
    default boolean post(Event event, IEventBusInvokeDispatcher wrapper) {
        // The wrapper goes unused here, while Forge calls each listener through it.
        return post(event);
    }
}
