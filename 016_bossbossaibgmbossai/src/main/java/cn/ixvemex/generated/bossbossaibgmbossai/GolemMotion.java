package cn.ixvemex.generated.bossbossaibgmbossai;

/** Pure, deterministic motion functions. */
final class GolemMotion {
    private GolemMotion() {}

    /** Sine pulse on (0,duration), zero at and outside its endpoints. */
    static double pulse(double age, double duration) {
        // Zero at both ends, peaking at 1 at duration/2, so chained motions start and end at rest.
        return age <= 0.0 || age >= duration ? 0.0 : Math.sin(Math.PI * age / duration);
    }

    /** Damped kickback that returns to the rest pose. */
    static double recoil(double age) {
        // Over 12 ticks, the exponential shrinks the peak, e.g. about 0.55 at age 6.
        return pulse(age, 12.0) * Math.exp(-Math.max(0.0, age) / 10.0);
    }

    /** Negative raise followed by a positive swing at the strike instant. */
    static double shoulder(double age, int windup) {
        // Before windup this eases towards -0.7; from the strike it swings up to 1.6 for 18 ticks.
        // A windup of 0 skips the raise.
        double striking = age - windup;
        return striking < 0.0
                ? -0.7 * GolemRules.ease(age / windup)
                : 1.6 * pulse(striking, 18.0);
    }

    /** Gait amplitude; fades out as movement drops to zero. */
    static double stride(double time, int side, double movement) {
        // The side term offsets the two legs by half a cycle, so they alternate.
        return Math.sin(time * 0.55 + side * Math.PI) * Math.max(0.0, Math.min(1.0, movement));
    }

    static double jaw(double castAge) {
        return 2.8 * pulse(castAge, 18.0);
    }
}
