package cn.ixvemex.generated.mod0694cbb6;

/**
 * Rate limiter for warnings that counts the repetitions suppressed between permitted ones.
 */
final class WarningThrottle {
    private final long interval;
    private long last;
    private long suppressed;
    private boolean emitted;

    /**
     * A positive interval is required so the time check in acquire can pass once enough time has
     * elapsed.
     */
    WarningThrottle(long interval) {
        if (interval <= 0L) throw new IllegalArgumentException("interval must be positive");
        this.interval = interval;
    }

    /**
     * Returns -1 when throttled, otherwise the number of calls dropped since the last permitted
     * one. With interval 100, calls at 0, 50, 80 and 100 return 0, -1, -1 and 2. The emitted flag
     * makes the first call always pass, whatever now is.
     */
    synchronized long acquire(long now) {
        if (emitted && now - last < interval) {
            if (suppressed < Long.MAX_VALUE) suppressed++;
            return -1L;
        }
        long count = suppressed;
        suppressed = 0L;
        last = now;
        emitted = true;
        return count;
    }
}
