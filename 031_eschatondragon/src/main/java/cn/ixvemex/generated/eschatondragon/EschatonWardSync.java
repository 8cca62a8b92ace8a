package cn.ixvemex.generated.eschatondragon;

/**
 * Client mirror of the ward window ({@link EschatonWardPayload}): the remaining ticks the server
 * sent, counted down one per client level tick (EschatonShader) until the next payload.
 */
public final class EschatonWardSync {

    private static int remaining;

    private EschatonWardSync() {
    }

    public static void apply(int remainingTicks) {
        // A negative count from a payload is clamped to 0, which reads as inactive.
        remaining = Math.max(0, remainingTicks);
    }

    public static void tick() {
        // Stops at 0, so the count never goes negative between payloads.
        if (remaining > 0) remaining--;
    }

    public static void reset() {
        remaining = 0;
    }

    public static boolean active() {
        return remaining > 0;
    }

    public static int remainingTicks() {
        return remaining;
    }
}
