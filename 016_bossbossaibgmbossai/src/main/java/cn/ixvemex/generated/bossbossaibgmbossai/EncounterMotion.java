/*
 * Eases encounter timing with smoothstep over fixed tick spans.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/** Smoothstep easing for boss arrival, departure and opacity. */
final class EncounterMotion {
    static final int ARRIVAL_TICKS = 60;
    static final int DEATH_TICKS = 72;
    private EncounterMotion() { }
    /**
     * The value is clamped before smoothstep, so out-of-range ages hold at 0 or 1. At t=0.5 it
     * gives 0.5.
     */
    static double ease(double t) { t=Math.max(0,Math.min(1,t)); return t*t*(3-2*t); }
    static double arrival(double age) { return ease(age/ARRIVAL_TICKS); }
    static double departure(double age) { return ease(age/DEATH_TICKS); }
    static double opacity(double arrivalAge, double deathAge) {
        // Negative ages count as inactive. A death fade begins at tick 26 and reaches zero at tick
        // 64. Otherwise, the boss fades in over 28 ticks.
        return deathAge >= 0 ? 1 - ease((deathAge - 26) / 38) : arrivalAge >= 0 ? ease(arrivalAge / 28) : 1;
    }
}
