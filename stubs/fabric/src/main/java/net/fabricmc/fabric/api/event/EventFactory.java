// Stand-in for Fabric API's EventFactory: an event backed by an array of its listeners.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Unlike Fabric API, this stub neither rejects a null listener nor locks while appending.
 */
public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<T>() {
            @SuppressWarnings("unchecked")
            private T[] handlers = (T[]) Array.newInstance(type, 0);

            {
                invoker = invokerFactory.apply(handlers);
            }

            @Override
            public void register(T listener) {
                handlers = Arrays.copyOf(handlers, handlers.length + 1);
                handlers[handlers.length - 1] = listener;
                invoker = invokerFactory.apply(handlers);
            }
        };
    }
}
