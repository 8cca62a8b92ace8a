/*
 * Runs a callback over a copy of an effect collection under a per-thread reentrancy guard, and
 * recognises concurrent-modification errors raised from one effect-dispatch class. The outermost
 * call creates the thread's dispatch state and removes it on exit. Calls nested inside callbacks
 * share that state, so depth, in-progress effects and nested-callback count span the whole chain.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public final class LegendRelicCompat {
    private static final int MAX_DEPTH = 8;
    private static final int MAX_NESTED_CALLBACKS = 256;
    private static final ThreadLocal<Dispatch> DISPATCH = new ThreadLocal<>();

    private static final class Dispatch {
        final Set<Object> active = new HashSet<>();
        int depth;
        int nestedCallbacks;
    }

    public static <T> void forEachSnapshot(Iterable<T> effects, Consumer<? super T> action) {
        Objects.requireNonNull(effects, "effects");
        Objects.requireNonNull(action, "action");

        Dispatch dispatch = DISPATCH.get();
        boolean root = dispatch == null;
        if (root) {
            dispatch = new Dispatch();
            DISPATCH.set(dispatch);
        }
        if (dispatch.depth >= MAX_DEPTH) {
            return;
        }
        dispatch.depth++;
        try {
            ArrayList<T> snapshot = new ArrayList<>();
            // Copying first lets callbacks change the source collection without breaking this
            // loop.
            effects.forEach(snapshot::add);
            for (T effect : snapshot) {
                // An effect still running further up the chain is skipped, which stops it from
                // retriggering itself. A duplicate within one snapshot still runs twice, because
                // it leaves the set after each call.
                if (dispatch.active.contains(effect)) {
                    continue;
                }
                // The outermost call is never capped. All nested calls together get 256 callbacks
                // per root dispatch, after which a nested call stops mid-snapshot.
                if (!root && dispatch.nestedCallbacks >= MAX_NESTED_CALLBACKS) {
                    return;
                }
                if (!root) {
                    dispatch.nestedCallbacks++;
                }
                dispatch.active.add(effect);
                try {
                    action.accept(effect);
                } finally {
                    dispatch.active.remove(effect);
                }
            }
        } finally {
            dispatch.depth--;
            if (root) {
                DISPATCH.remove();
            }
        }
    }

    public static boolean isEffectListMutation(ConcurrentModificationException error) {
        // True when any frame is that class's main-hand or off-hand event method.
        for (StackTraceElement frame : error.getStackTrace()) {
            if (frame.getClassName().equals("com.dinzeer.legendreliclib.lib.util.slashblade.AbstractSpecialEffect")
                    && (frame.getMethodName().equals("processEventMainHand")
                    || frame.getMethodName().equals("processEventOffHand"))) {
                return true;
            }
        }
        return false;
    }

    private LegendRelicCompat() {
    }
}
