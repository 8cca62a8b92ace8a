/*
 * Pure math helpers for the aegis shell visuals, with no state. forRadius turns a radius into a
 * SizeProfile whose largeBlend, from 0 to 1, moves every alpha, mask and ripple value from its
 * small-shell setting to its large-shell setting. The remaining functions combine those values
 * with per-vertex inputs or game time and clamp or wrap the results into fixed ranges.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

public final class AegisVisualMath {
    public static final int IMPACT_TICKS = 8;
    public static final double FLOW_LIFT = 0.03;
    public static final double FLOW_SPEED = 0.02;
    public static final double REFERENCE_RADIUS = 1.9;

    private AegisVisualMath() {
    }

    /**
     * The ratio is never below 1, and largeBlend rises over the first four doublings. Radius 7.6
     * gives ratio 4, log2 of 2, t of 0.5, largeBlend 0.5 and detailScale 2. A radius of 30.4 or
     * more gives largeBlend 1, and detailScale caps at 8 once the ratio reaches 64.
     */
    public static SizeProfile forRadius(double radius) {
        double ratio = Math.max(1.0, radius / REFERENCE_RADIUS);
        float largeBlend = smooth(0.0, 4.0, Math.log(ratio) / Math.log(2.0));
        double detailScale = Math.min(8.0, Math.sqrt(ratio));
        return new SizeProfile(largeBlend, detailScale);
    }

    /**
     * Clamps the value to t in 0..1 and returns 3t² - 2t³, which is 0 at or below edge0 and 1 at
     * or above edge1.
     */
    public static float smooth(double edge0, double edge1, double value) {
        double t = Math.max(0.0, Math.min(1.0, (value - edge0) / (edge1 - edge0)));
        return (float) (t * t * (3.0 - 2.0 * t));
    }

    public static float heightFade(double localY) {
        return 0.25F + 0.75F * smooth(-1.0, 1.0, localY);
    }

    /**
     * Remaps localY from -1..1 to 0..1; the tint is 1 at the bottom and 0 once localY is -0.4 or
     * above.
     */
    public static float bottomTint(double localY) {
        return 1.0F - smooth(0.0, 0.30, (localY + 1.0) * 0.5);
    }

    public static float flowMask(double rim, SizeProfile size) {
        float centerHole = size.flowCenterMask();
        return centerHole + (1.0F - centerHole) * smooth(size.flowRimStart(), size.flowRimEnd(), rim);
    }

    public static float flowAlpha(double rim, float shellHeight, float bottomIntensity, SizeProfile size) {
        // The height mask equals the floor at shellHeight 0.25 and reaches 1 at 1.0. A negative
        // bottomIntensity counts as 0, and the result is capped at flowMaxAlpha.
        float heightMask = size.flowHeightFloor() + (1.0F - size.flowHeightFloor()) * Math.max(0.0F, Math.min(1.0F, (shellHeight - 0.25F) / 0.75F));
        return Math.min(size.flowMaxAlpha(), size.flowMaxAlpha() * Math.max(0.0F, bottomIntensity) * heightMask * flowMask(rim, size));
    }

    public static float outerAlpha(double rim, SizeProfile size) {
        // The rim is clamped to 0..1 and raised to rimPower before blending centerAlpha into
        // edgeAlpha.
        float boundary = (float) Math.pow(Math.max(0.0, Math.min(1.0, rim)), size.rimPower());
        return size.centerAlpha() + (size.edgeAlpha() - size.centerAlpha()) * boundary;
    }

    /**
     * Fourth-power weights over the three axes sum to 1. For (2,1,0), axis 0 gets 16/17. Any axis
     * other than 0 or 1 selects z, and the origin returns 0.
     */
    public static float projectionWeight(double x, double y, double z, int axis) {
        double weightX = x * x * x * x;
        double weightY = y * y * y * y;
        double weightZ = z * z * z * z;
        double total = weightX + weightY + weightZ;
        if (total < 1.0E-12) {
            return 0.0F;
        }
        double selected = axis == 0 ? weightX : axis == 1 ? weightY : weightZ;
        return (float) (selected / total);
    }

    public static double flowOffset(long gameTime, float partialTick) {
        // floorMod keeps the tick count in 0..49 even for negative times, so the offset repeats
        // every 50 ticks and stays below 1.0.
        double timeOfDay = Math.floorMod(gameTime, 50L) + partialTick;
        return timeOfDay * FLOW_SPEED;
    }

    public static double flowOffsetU(long gameTime, float partialTick) {
        double f = ((double) gameTime + partialTick) * FLOW_SPEED;
        double noise = (Math.sin(1.2 * f / 4.0) + 2.0 * Math.sin(1.2 * f / 3.0)
                + 3.0 * Math.sin(1.2 * f / 2.0) + 4.0 * Math.sin(1.2 * f)) * 0.25;
        return wrap01(f * 0.35 + noise * 0.45);
    }

    public static double flowOffsetV(long gameTime, float partialTick) {
        double f = ((double) gameTime + partialTick) * FLOW_SPEED;
        double noise = (Math.sin((f + 456.0) / 4.0) + 2.0 * Math.sin((f + 456.0) / 3.0)
                + 3.0 * Math.sin((f + 456.0) / 2.0) + 4.0 * Math.sin(f + 456.0)) * 0.25;
        return wrap01(f * 0.22 + noise * 0.55);
    }

    private static double wrap01(double value) {
        // NaN or infinity gives 0; any other value gives its fractional part, so -0.3 becomes 0.7.
        if (!Double.isFinite(value)) {
            return 0.0;
        }
        return value - Math.floor(value);
    }

    public static float pulse(double ageTicks) {
        // The pulse is 1 at age 0, falls to 0 by tick 8, and is 0 outside that window.
        if (ageTicks < 0.0 || ageTicks >= IMPACT_TICKS) {
            return 0.0F;
        }
        return 1.0F - smooth(0.0, IMPACT_TICKS, ageTicks);
    }

    public static double rippleDistance(double ageTicks, SizeProfile size) {
        double clamped = Math.max(0.0, Math.min(IMPACT_TICKS, ageTicks));
        // The ripple travels 0.2 per tick for at most 8 ticks, so it reaches 1.6 on a small shell
        // and 4.8 on a fully large one.
        return clamped * 4.0 / 20.0 * size.rippleScale();
    }

    public static double rippleWidth(double shellRadius, SizeProfile size) {
        return Math.min(0.16 * size.rippleScale(), Math.max(0.0, shellRadius) * 0.15);
    }

    public static float flashMultiplier(float pulse) {
        return 1.0F + 0.6F * Math.max(0.0F, Math.min(1.0F, pulse));
    }

    /**
     * Each getter is linear in largeBlend; detailScale feeds only the tile size and the lift.
     */
    public record SizeProfile(float largeBlend, double detailScale) {
        public float flowMaxAlpha() {
            return 0.62F + 0.30F * largeBlend;
        }

        public float flowCenterMask() {
            return 0.12F + 0.26F * largeBlend;
        }

        public float flowRimStart() {
            return 0.28F - 0.18F * largeBlend;
        }

        public float flowRimEnd() {
            return 0.86F - 0.22F * largeBlend;
        }

        public float flowHeightFloor() {
            return 0.25F + 0.23F * largeBlend;
        }

        public double flowTileSize() {
            return 4.0 * detailScale;
        }

        public double flowLift() {
            return FLOW_LIFT * Math.min(4.0, detailScale);
        }

        public float centerAlpha() {
            return 0.055F + 0.020F * largeBlend;
        }

        public float middleAlpha() {
            return 0.10F + 0.035F * largeBlend;
        }

        public float edgeAlpha() {
            return 0.80F + 0.15F * largeBlend;
        }

        public float rimPower() {
            return 2.0F - 0.75F * largeBlend;
        }

        public float innerFlashAlpha() {
            return 0.55F + 0.25F * largeBlend;
        }

        public double rippleScale() {
            return 1.0 + 2.0 * largeBlend;
        }

        public float rippleMaxAlpha() {
            return 0.85F + 0.15F * largeBlend;
        }

        public double shellGap(double shellRadius) {
            // With radius 10 and largeBlend 0 the gap is 0.1; the result always stays within
            // 0.03..0.90.
            return Math.min(0.90, Math.max(0.03, shellRadius * (0.010 + 0.012 * largeBlend)));
        }

        public float farAlpha() {
            return 0.26F + 0.16F * largeBlend;
        }
    }
}
