/*
 * Works out lifetime deadlines in ticks at 20 per second, and reports expiry and survival on owner
 * death.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadLifetime {
    public static final long UNSET = -1L;
    public static final int DAO_SECONDS = 300;
    public static final int OMEGA_SECONDS = 150;
    public static final int MAX_SECONDS = 604_800;

    public static boolean survivesOwnerDeath(boolean dao, boolean omega) {
        // Dao or omega forms outlive their owner; other forms do not.
        return dao || omega;
    }

    public static long deadline(long now, int seconds) {
        // Seconds are clamped to 1 through 604,800. Example: now 1000 with 300 seconds gives 1000
        // + 6000 = 7000.
        long bounded = 20L * Math.max(1, Math.min(MAX_SECONDS, seconds));
        // Saturates at Long.MAX_VALUE instead of overflowing.
        return now > Long.MAX_VALUE - bounded ? Long.MAX_VALUE : now + bounded;
    }

    public static boolean expired(long now, long deadline) {
        // UNSET never expires.
        return deadline != UNSET && now >= deadline;
    }

    private MyriadLifetime() {}
}
