/*
 * Pure math for wing angles: flap() is a sine wave with a period of 36 age units, delayed by 0.38
 * radians per wing index. stroke() maps gust time onto a push cycle: 0→1 over 0–9, down to −1 by
 * 14 (1−5·0.4), back toward 0 by 26, and 0 outside that range. yaw() and roll() blend a folded
 * pose (unfold 0) into the animated one (unfold 1), and side mirrors the sign.
 */
package cn.ixvemex.generated.bboss9;

public final class SeraphWings {
    public static final int GUST_WINDUP = 12;
    public static final int GUST_DURATION = 26;
    public static final int GUST_COOLDOWN = 100;
    public static final double GUST_RADIUS = 7.0;

    private SeraphWings() {
    }

    public static float flap(float age, int wing) {
        return (float) Math.sin((age * Math.PI * 2.0 / 36.0) - wing * 0.38);
    }

    public static float stroke(float gust) {
        if (gust < 0.0F || gust >= GUST_DURATION) {
            return 0.0F;
        }
        if (gust <= 9.0F) {
            return gust / 9.0F;
        }
        if (gust <= 14.0F) {
            return 1.0F - (gust - 9.0F) * 0.4F;
        }
        return -1.0F + (gust - 14.0F) / 12.0F;
    }

    public static float yaw(int side, int wing, float age, float unfold, float gust) {
        return side * (72.0F * (1.0F - unfold) + (flap(age, wing) * 24.0F + stroke(gust) * 18.0F) * unfold);
    }

    public static float roll(int side, int wing, float age, float unfold, float gust) {
        // Each wing's resting roll is 55, 5 or −48, scaled from 20% when folded up to its full
        // value when unfolded.
        float base = wing == 0 ? 55.0F : wing == 1 ? 5.0F : -48.0F;
        return side * (base * (0.2F + 0.8F * unfold) + (flap(age, wing) * 14.0F + stroke(gust) * 18.0F) * unfold);
    }
}
