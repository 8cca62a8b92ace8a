/*
 * Limits how much damage gets through using a refilling budget held by each instance. offer
 * refills the budget from the elapsed ticks and returns the amount allowed, and the caller then
 * passes the damage actually applied to commit. The two calls should share one opening value,
 * because commit scales the charge by it.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/**
 * Caps incoming damage per hit and per second, refilling the budget over ticks.
 */
final class BossGuard {
    private double remaining;
    private long updated = Long.MIN_VALUE;

    /**
     * The budget refills at perSecond/20 per tick and resets to full on the first call or when the
     * clock runs backwards. Beyond range, damage scales by 2 − distance/range with a floor of
     * 0.15, so 1.5× range halves it. Opening raises both caps.
     */
    double offer(double amount, long now, double single, double perSecond, double distance, double range, double opening) {
        if (!Double.isFinite(amount) || amount <= 0) return 0;
        double capacity = single > 0 ? single : perSecond > 0 ? perSecond : amount;
        if (updated == Long.MIN_VALUE || now < updated) remaining = capacity;
        else remaining = Math.min(capacity, remaining + Math.max(0, now - updated) * perSecond / 20.0);
        updated = now;
        if (range > 0 && distance > range) amount *= Math.max(0.15, Math.min(1.0, 2.0 - distance / range));
        if (single > 0) amount = Math.min(amount, single * opening);
        if (perSecond > 0) amount = Math.min(amount, Math.max(0, remaining) * opening);
        return Math.max(0, amount);
    }

    /**
     * Dividing by opening charges the budget at the base rate, and the 0.01 floor prevents
     * division by zero.
     */
    void commit(double accepted, double opening) { remaining = Math.max(0, remaining - accepted / Math.max(0.01, opening)); }

    static int losses(int phase, int broken) {
        return Integer.bitCount(broken & 3) + (phase == 2 ? 1 : 0);
    }

    /**
     * Fewer than four copies pass through unchanged. Otherwise 10 copies at scale 0.82 round to 8,
     * and the result never falls below 1.
     */
    static int denseCopies(int copies, double scale) {
        return copies < 4 ? copies : Math.max(1, (int) Math.round(copies * scale));
    }
}
