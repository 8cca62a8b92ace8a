/*
 * Holds fixed numbers for the Ω form and two stateless tick predicates; callers pass in every
 * counter and flag, and nothing here keeps state between calls.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Ω constants and predicates. */
public final class MyriadOmegaRules {
    public static final int LEVEL = 99_999, PROUD_SOUL = 1_000_000_000, KILLS = 10_000_000, REFINE = 1_000_000;
    public static final double BASE_HEALTH = 32767.0D;
    public static final int BURST_MIN_INTERVAL = 60, BURST_INTERVAL_VARIATION = 61, BURST_MIN_COUNT = 3, BURST_COUNT_VARIATION = 3, BURST_TIMEOUT = 160;
    public static final int ART_INTERVAL = 30, RAPID_INTERVAL = 12, MOVE_INTERVAL = 5;

    /**
     * A repeat is allowed only for a different locked combo and only after at least two ticks; for
     * example, elapsed 1 gives false, and elapsed 2 with a new combo gives true.
     */
    public static boolean mayRepeat(boolean sameLockedCombo, long elapsedTicks) {
        return !sameLockedCombo && elapsedTicks >= 2L;
    }

    /** True when this tick was processed and requested input but has not yet started a frame. */
    public static boolean needsStartFrame(long currentTick, long lastProcessedTick, long lastStartAtTick, long lastInputRequestAtTick, boolean lockedFrameGuardActive) {
        return lastProcessedTick == currentTick && lastStartAtTick != currentTick
                && lastInputRequestAtTick == currentTick && !lockedFrameGuardActive;
    }

    private MyriadOmegaRules() {}
}
