/*
 * Pure formulas for skill duration, ring and nova radii and spear reach, keyed by the SPEAR..NOVA
 * kind codes that BossBarClient also maps to status text.
 */
package cn.ixvemex.generated.bossboss5f6f;

/** 战斗技能时长、危险环与投枪距离的纯数学定义。 */
public final class CombatMath {
    public static final int SPEAR = 1, RING = 2, SLASH = 3, SHADOW = 4, NOVA = 5;

    public static int duration(int kind) {
        return switch (kind) {
            case SPEAR -> 110; case RING -> 130; case SLASH -> 75; case SHADOW -> 95; case NOVA -> 180; default -> 0;
        };
    }

    /** 第 30 tick 起在 70 tick 内由半径 10 向内收缩到 2。 */
    public static double ringRadius(double age) {
        return 10.0 - 8.0 * Math.max(0.0, Math.min(1.0, (age - 30.0) / 70.0));
    }

    /**
     * Wraps a - b into -π..π through atan2, so 350° against 10° gives -20°.
     */
    public static double angleDifference(double a, double b) {
        return Math.atan2(Math.sin(a - b), Math.cos(a - b));
    }

    /**
     * Hits only at ages 30 to under 100, within 0.65 of the current radius, and more than 0.42 rad
     * from the gap; at age 65 the radius is 6.
     */
    public static boolean ringHit(double distance, double angle, double gap, double age) {
        return age >= 30.0 && age < 100.0 && Math.abs(distance - ringRadius(age)) <= 0.65
                && Math.abs(angleDifference(angle, gap)) > 0.42;
    }

    /**
     * An empty mask gives 0; otherwise 4 plus 3 per set bit, so 0b101 gives 10.
     */
    public static double novaRadius(int mask) { return mask == 0 ? 0.0 : 4 + Integer.bitCount(mask) * 3; }

    /**
     * Reach starts at age 24, grows 1.6 per unit and caps at 32, which it reaches at age 44.
     */
    public static double spearDistance(double age) {
        return Math.max(0.0, Math.min(32.0, (age - 24.0) * 1.6));
    }

    private CombatMath() {}
}
