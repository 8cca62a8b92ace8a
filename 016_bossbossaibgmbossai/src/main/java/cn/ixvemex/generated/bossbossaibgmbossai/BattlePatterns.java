/*
 * Holds the fixed per-skill tables and the small angle, speed and easing helpers the boss skills
 * read. Every table is parallel, with skill id 0–27 as the shared index. A caller picks a skill
 * through mainSkill with a running cycle index, then reads that skill's count, interval, speed,
 * density and duration. The table accessors index arrays directly, so an id outside 0–27 throws,
 * while duration returns its default instead.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/** Tables and helpers for the Empress's 28 skills. */
public final class BattlePatterns {
    public static final int SHOT_LIMIT = 640;
    public static final int WINDUP = 24;
    public static final int SKILL_COUNT = 28;
    private BattlePatterns() {}
    /**
     * KEYS and NAMES line up with each other and with the private tables below, so one skill id
     * selects a matching entry in each.
     */
    public static final String[] KEYS = {"prismatic_rain","eternal_rainbow","lance_array","sun_dance","cross_dash","triple_blade","seeking_arrows","encircling_ring","double_helix","rainbow_curtain","lotus_bloom","comet_dive","crescent_weave","returning_stars","aurora_loom","repulsion_fan","horizon_spears","zenith_rain","rising_nova","flanking_streams","converging_stars","celestial_meteors","radiant_tide","orbital_braid","dawn_flash","neon_boomerang","constellation","falling_feathers"};
    public static final String[] NAMES = {"七彩箭雨","永恒彩虹","光之枪阵列","太阳舞","冲刺横切","三连光刃","追踪光矢","环绕光阵","双螺旋星河","虹幕交响","莲华绽放","彗星俯冲","弦月织弧","回流星环","极光织层","退潮虹扇","天际长枪","天顶虹瀑","升耀星流","侧翼双流","聚星回廊","天球流星","辉光涟漪","倾斜双星轨","破晓一闪","霓虹回旋镖","星轨编织","光羽坠落"};
    // Order in which the main skills are cycled.
    private static final int[] MAIN = {0,12,8,1,9,13,2,10,14,3,11,4,15,16,17,18,19,20,21,22,23,24,25,26,27,5,6,7};
    /**
     * Skills 4, 5, 22 and 24 have a count of zero, which scaledCount keeps at zero.
     */
    private static final int[] COUNTS = {18,18,14,20,0,0,9,28,7,23,30,5,9,24,17,18,11,15,15,9,20,28,0,18,0,5,10,9};
    private static final int[] INTERVALS = {22,14,30,20,32,26,18,28,10,32,24,40,24,60,30,26,30,26,24,28,32,34,60,30,32,32,32,32};
    private static final double[] SPEEDS = {0.90,0.82,1.30,0.76,1.00,1.06,1.15,0.80,0.88,0.92,0.72,1.00,0.94,0.85,0.90,0.68,1.65,1.05,1.20,1.12,0.70,1.12,1.05,0.86,1.00,0.65,0.80,0.70};
    private static final int[] DENSITY = {3,3,2,3,1,1,2,4,3,2,4,2,3,3,2,3,2,3,3,2,3,2,1,3,1,1,1,1};

    /**
     * floorMod wraps any index into the cycle, so 28 gives MAIN[0] = 0 and -1 gives MAIN[27] = 7.
     */
    public static int mainSkill(int index) { return MAIN[Math.floorMod(index, MAIN.length)]; }
    public static int mainCount() { return MAIN.length; }
    public static int count(int skill) { return COUNTS[skill]; }
    public static int interval(int skill) { return INTERVALS[skill]; }
    public static double speed(int skill) { return SPEEDS[skill]; }
    public static int density(int skill) { return DENSITY[skill]; }
    /**
     * Integer halving never drops a nonzero count below 1, so 18 gives 9 and 1 gives 1, while 0
     * stays 0.
     */
    public static int scaledCount(int count, boolean weakened) { return count == 0 ? 0 : Math.max(1, weakened ? count / 2 : count); }
    public static boolean dash(int skill) { return skill == 4 || skill == 5 || skill == 11; }

    /**
     * Skills 6 and 7 have no case and take the default of 56.
     */
    public static int duration(int skill) {
        return switch (skill) {
            case 0 -> 66; case 1, 3 -> 84; case 2 -> 65; case 4 -> 55; case 5 -> 70;
            case 8, 9, 12, 14, 17, 18, 19, 20 -> 96; case 10 -> 88; case 11 -> 106;
            case 13 -> 124; case 15 -> 64; case 16 -> 90; case 21 -> 132; case 22 -> 130;
            case 23 -> 112; case 24 -> 20; case 25 -> 140; case 26 -> 150; case 27 -> 170; default -> 56;
        };
    }

    /**
     * Wrapping the difference through atan2 of its sine and cosine gives the shortest arc in [0,
     * π], so 350° against 10° yields 20° rather than 340°.
     */
    public static double angleDistance(double first, double second) {
        return Math.abs(Math.atan2(Math.sin(first - second), Math.cos(first - second)));
    }

    public static boolean inGap(double angle, double center, double widthDegrees) {
        return angleDistance(angle, center) < Math.toRadians(widthDegrees) * 0.5;
    }

    /**
     * Lanes taken mod 5 give band offsets of -0.25, -0.125, 0, 0.125 and 0.25. The train term
     * falls linearly from +0.75 at echo 0 to -0.75 at the last echo and is 0 for a single copy.
     * For lane 4, echo 0, copies 3 and spread 0.2 the result is 1 + 0.2 × (0.25 + 0.75) = 1.2.
     */
    public static double speedFactor(int lane, int echo, int copies, double spread) {
        double band = ((Math.floorMod(lane, 5) / 4.0) - 0.5) * 0.50;
        double train = copies <= 1 ? 0.0 : 0.75 - 1.50 * echo / (copies - 1.0);
        return 1.0 + spread * (band + train);
    }

    /**
     * Smoothstep after clamping to [0, 1], so 0.5 maps to 0.5 and 0.25 to 0.15625.
     */
    public static float ease(float value) { float t = Math.max(0.0F, Math.min(1.0F, value)); return t * t * (3.0F - 2.0F * t); }
}
