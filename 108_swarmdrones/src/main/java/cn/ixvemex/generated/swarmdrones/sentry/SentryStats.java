package cn.ixvemex.generated.swarmdrones.sentry;

/**
 * The resolved stats a sentry runs with, clamped to sane minimums.
 */
public record SentryStats(
        int lifetimeTicks,
        float damage,
        double rangeBlocks,
        int fireIntervalTicks,
        SentryAmmo ammo) {
    public SentryStats {
        // Floors keep stats usable even if a ladder value is zero or negative; fire interval is at
        // least one tick.
        lifetimeTicks = Math.max(20, lifetimeTicks);
        damage = Math.max(0.5F, damage);
        rangeBlocks = Math.max(2.0, rangeBlocks);
        fireIntervalTicks = Math.max(1, fireIntervalTicks);
        if (ammo == null) {
            ammo = SentryAmmo.BULLET;
        }
    }

    /** Base stats (all tiers at 0, bullets). */
    public static SentryStats defaults() {
        // Matches tier 0 of each ladder.
        return new SentryStats(600, 3.0F, 10.0D, 12, SentryAmmo.BULLET);
    }
}
