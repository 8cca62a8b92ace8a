/*
 * Gives a looping ticker scroll offset at a fixed 8 pixels per second that wraps after lines times
 * step pixels.
 */
package cn.ixvemex.generated.betteremcshop.client;

final class MarketTicker {
    private static final double PIXELS_PER_SECOND = 8.0;

    private MarketTicker() {
    }

    static double offset(long elapsedNanos, int lines, int step) {
        if (lines <= 0 || step <= 0) {
            return 0.0;
        }
        double seconds = Math.max(0L, elapsedNanos) / 1_000_000_000.0;
        // Example: 10 s with 3 lines of step 10 gives 80 % 30 = 20; negative elapsed time counts
        // as 0.
        return seconds * PIXELS_PER_SECOND % ((double) lines * step);
    }
}
