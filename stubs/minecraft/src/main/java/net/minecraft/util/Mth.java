// Stand-in for Minecraft's Mth: the game's number helpers.
package net.minecraft.util;

public final class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2.0);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float HALF_PI = (float) (Math.PI / 2.0);

    private Mth() {
    }

    /** A colour from hue, saturation and value (each 0..1), as 0xRRGGBB. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }

    public static int ceil(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Exact Math.sin and Math.cos here; Minecraft's Mth reads a lookup table, so results differ
     * slightly.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** The remainder of a by b, taken into 0..b. */
    public static float positiveModulo(float a, float b) {
        return (a % b + b) % b;
    }

    /** Degrees into -180..180 (the double form). */
    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0D;
        if (wrapped >= 180.0D) {
            wrapped -= 360.0D;
        }
        if (wrapped < -180.0D) {
            wrapped += 360.0D;
        }
        return wrapped;
    }

    /** Degrees into -180..180. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** From start toward end by delta, the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static double frac(double value) {
        return value - Math.floor(value);
    }

    public static float frac(float value) {
        return value - floor(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int square(int value) {
        return value * value;
    }

    /** The angle moved from current toward target by at most maxDelta degrees, the short way round. */
    public static float approachDegrees(float current, float target, float maxDelta) {
        float delta = wrapDegrees(target - current);
        return current + Math.max(-maxDelta, Math.min(maxDelta, delta));
    }

    // part 003
    public static final float PI = (float) Math.PI;
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    public static double square(double value) {
        return value * value;
    }

    public static float invSqrt(float value) {
        return (float) (1.0 / Math.sqrt(value));
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    /** The angle turned from toward target by at most maxDelta degrees. */
    public static float rotateIfNecessary(float angle, float target, float maxDelta) {
        float delta = wrapDegrees(angle - target);
        if (delta < -maxDelta) {
            delta = -maxDelta;
        } else if (delta >= maxDelta) {
            delta = maxDelta;
        }
        return angle - delta;
    }
    // part 090 (nether army)
    /** Moves the value toward the target by at most the step. */
    public static float approach(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? clamp(value + step, value, target) : clamp(value - step, target, value);
    }

    /** A random int from min to max, both included. */
    public static int nextInt(net.minecraft.util.RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static double nextDouble(net.minecraft.util.RandomSource random, double min, double max) {
        return min >= max ? min : random.nextDouble() * (max - min) + min;
    }
}
