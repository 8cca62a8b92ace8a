/*
 * Shared tick counts, radii and pure timing and geometry helpers with no state; the client uses
 * ringRadius and starRise.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class DaoCombatMath {
    public static final int WAVE_TICKS = 16;
    public static final int RING_TICKS = 24;
    public static final int BURN_TICKS = 10;
    public static final int PARALYSIS_TICKS = 40;
    public static final int BOLT_INTERVAL = 20;
    public static final double WAVE_SPEED = 4.0;
    public static final double WAVE_HALF_HEIGHT = 16.0;
    public static final double EMBER_RADIUS = 48.0;
    public static final double THUNDER_RADIUS = 64.0;
    public static final double CHAIN_RADIUS = 16.0;
    public static final double SHARED_RADIUS = 64;
    public static final int FLOWERS_RING_INTERVAL = 20;

    public static boolean emberBatch(long age) {
        // True seven times per 100 ticks, once at each step of mod*7/100 (ages 15, 29, 43, 58, 72,
        // 86) plus every multiple of 100.
        return age > 0 && Math.floorMod(age, 100) * 7 / 100 > Math.floorMod(age - 1, 100) * 7 / 100 || age > 0 && Math.floorMod(age, 100) == 0;
    }

    public static double waveReach(double age) {
        // Age is clamped to 0–16, so the reach tops out at 64.
        return Math.min(WAVE_TICKS, Math.max(0.0, age)) * WAVE_SPEED;
    }
    public static double starRise(double progress){return 2.0*progress+22.0*progress*progress;}
    public static double ringRadius(double age) {
        // Grows 2 per tick and caps at 48, which it reaches at age 24, matching RING_TICKS.
        return Math.max(0.0, Math.min(EMBER_RADIUS, age * 2.0));
    }

    public static double waveBow(double u) {
        // A parabola that is 4 at u=0 and 0 at u=±1.
        return 4.0 * (1.0 - u * u);
    }

    public static boolean burnTick(long now, long first) {
        // A half-open window: ticks first through first+9.
        return now >= first && now < first + BURN_TICKS;
    }

    public static boolean waveTick(long age) {
        return age >= 1 && age <= WAVE_TICKS;
    }

    public static boolean ringTick(long age) {
        return age >= 1 && age <= RING_TICKS;
    }

    private DaoCombatMath() {
    }
}
