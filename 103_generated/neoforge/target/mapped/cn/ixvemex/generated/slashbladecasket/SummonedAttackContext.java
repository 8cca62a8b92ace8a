package cn.ixvemex.generated.slashbladecasket;

import java.util.function.BooleanSupplier;

/** 通用召唤剑服务端调用上下文；泛型使结构无需编译期依赖 SlashBlade。 */
public final class SummonedAttackContext<T> {
    /**
     * The depth counts nested entries of the same blade on this thread.
     */
    private record Frame<T>(T blade, int depth) {}

    // 每个线程各自记录当前正在执行攻击的召唤者及其重入深度。
    private final ThreadLocal<Frame<T>> frame = new ThreadLocal<>();

    public T current() {
        Frame<T> current = frame.get();
        return current == null ? null : current.blade();
    }

    public boolean run(T blade, BooleanSupplier action) {
        Frame<T> current = frame.get();
        // Rejects a null blade, a different blade nested inside the current one, and a third
        // nested level of the same blade.
        if (blade == null || current != null && (current.blade() != blade || current.depth() >= 2)) {
            return false;
        }
        // 同一召唤者最多允许两层嵌套进入。
        frame.set(new Frame<>(blade, current == null ? 1 : current.depth() + 1));
        try {
            return action.getAsBoolean();
        } finally {
            // Restores the outer frame so that a nested call returns to depth 1, not to no
            // context.
            if (current == null) {
                frame.remove();
            } else {
                frame.set(current);
            }
        }
    }

    /** 已处于同一召唤者上下文内的命中直接执行，否则按 run 进入新上下文。 */
    public boolean runHit(T blade, BooleanSupplier action) {
        if (blade == null) return false;
        // A hit inside the same blade's context skips the depth check, so hit callbacks never fail
        // because of the nesting limit.
        if (current() == blade) return action.getAsBoolean();
        return run(blade, action);
    }

    public void clear() {
        frame.remove();
    }
}
