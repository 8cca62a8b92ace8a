/*
 * Pure tick arithmetic used by the service: the activity test, the cooldown after a stop, and
 * seconds rounded up.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Timing rules for {@link CelestialAvatarService}. */
public final class CelestialAvatarTiming {
    public static final int DURATION = 600;
    public static final int COOLDOWN = 2_000;

    public static boolean active(long now, long endsAt) {
        return endsAt > now;
    }

    public static long readyAfterStop(long now, long endsAt) {
        return Math.min(now, endsAt) + AbilityTuning.AVATAR_COOLDOWN.ticks();
    }

    public static int remainingSeconds(long now, long readyAt) {
        // Rounds up: 21 ticks give 2 seconds, and times already past give 0.
        return (int) Math.max(0, (readyAt - now + 19) / 20);
    }

    private CelestialAvatarTiming() {}
}
