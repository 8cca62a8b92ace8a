// Part of the stand-in for Minecraft: calls the listeners that the loaders' stand-ins install.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class GameEvents {
    public static final List<GameListener> LISTENERS = new CopyOnWriteArrayList<>();

    private GameEvents() {
    }

    public static void fire(Consumer<GameListener> call) {
        LISTENERS.forEach(call);
    }

    /** True when any listener answers true (cancels). */
    public static boolean any(Predicate<GameListener> call) {
        boolean result = false;
        for (GameListener listener : LISTENERS) {
            result |= call.test(listener);
        }
        return result;
    }
}
