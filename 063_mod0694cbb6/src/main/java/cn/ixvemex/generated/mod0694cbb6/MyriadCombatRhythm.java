package cn.ixvemex.generated.mod0694cbb6;

import java.util.function.IntUnaryOperator;

/** Tracks a burst of rapid sword strikes and how long a pending strike has been retried. */
final class MyriadCombatRhythm {
    static final int MIN_RAPID = 3;
    static final int MAX_RAPID = 9;

    private int remaining;
    private int retryTicks;

    /** Half the cooldown, rounded up, and at least one tick. */
    static int recovery(int cooldown) {
        // For example, cooldown 5 gives 3, and cooldown 0 or below is treated as 1, giving 1.
        return Math.max(1, (Math.max(1, cooldown) + 1) / 2);
    }

    boolean active() { return remaining > 0; }

    int remaining() { return remaining; }

    void start(IntUnaryOperator bounded) {
        // Burst length is 3 to 9 when the operator returns a value in 0 to its bound minus one;
        // here that bound is 7.
        remaining = MIN_RAPID + bounded.applyAsInt(MAX_RAPID - MIN_RAPID + 1);
        retryTicks = 0;
    }

    void accepted() {
        // Never drops below zero, so extra acceptances after a burst are harmless.
        if (remaining > 0) remaining--;
        retryTicks = 0;
    }

    /** Keeps the remaining count while a strike waits; clears the burst after 40 retry ticks. */
    void retry() {
        if (++retryTicks >= 40) clear();
    }

    void clear() {
        remaining = 0;
        retryTicks = 0;
    }
}
