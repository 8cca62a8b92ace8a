/*
 * Age helpers: returnScale stays 1 until age reaches after, then follows a cosine down to -1 over
 * 18 ticks; turn grows linearly with age.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

public final class ShotMotion {
    private ShotMotion() {}

    public static double returnScale(int age, int after) {
        if (after <= 0 || age < after) return 1.0;
        double t = Math.min(1.0, (age - after) / 18.0);
        return Math.cos(Math.PI * t);
    }

    public static double turn(int age, double radians) {
        return age * radians;
    }
}
