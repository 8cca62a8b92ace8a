/*
 * Alternates between a cooldown and an active mode. tick counts down the cooldown, then picks
 * RAPID or ART with a 160-tick lifetime and a number of uses; used spends a use, and finish resets
 * to a randomized cooldown.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.function.IntUnaryOperator;

public final class MyriadOmegaRhythm {
    public static final int NONE = 0;
    public static final int RAPID = 1;
    public static final int ART = 2;

    /**
     * The first mode can begin only after 60 ticks.
     */
    private int cooldown = 60;
    private int mode;
    private int remaining;
    private int lifetime;

    public void tick(IntUnaryOperator random, boolean rapidAvailable) {
        if (mode != NONE) {
            // An expired lifetime ends the mode even if uses remain.
            if (--lifetime <= 0) finish(random);
            return;
        }
        if (--cooldown > 0) return;
        // RAPID needs rapidAvailable and a random result of 0 for bound 2; otherwise ART.
        mode = rapidAvailable && random.applyAsInt(2) == 0 ? RAPID : ART;
        // Uses are 3 plus the operator's result for 3.
        remaining = 3 + random.applyAsInt(3);
        lifetime = 160;
    }

    public int mode() { return mode; }
    public int remaining() { return remaining; }

    public void used(IntUnaryOperator random) {
        if (mode == NONE) return;
        if (--remaining <= 0) finish(random);
    }

    public void clear() {
        mode = NONE;
        remaining = 0;
        lifetime = 0;
        // clear resets to a fixed 60-tick cooldown, unlike the randomized one from finish.
        cooldown = 60;
    }

    private void finish(IntUnaryOperator random) {
        mode = NONE;
        remaining = 0;
        lifetime = 0;
        // The cooldown is 60 plus the operator's result for 61.
        cooldown = 60 + random.applyAsInt(61);
    }
}
