/*
 * Holds the per-phase tuning numbers for the black sun and the seraph and picks between them by
 * phase, where only phase 2 selects the seraph value and every other phase gets the black sun
 * value. migrateHealth rescales a health value by its fraction of an old maximum.
 */
package cn.ixvemex.generated.bboss9;

/**
 * 黑日（1 相）与炽天使（2 相）的共用数值。
 */
public final class BossBalance {

    public static final float BLACK_SUN_HEALTH = 1200.0f;
    public static final float SERAPH_HEALTH = 2400.0f;

    /** 单击上限：占血池上限的比例。 */
    public static final float BLACK_SUN_HIT_CAP = 0.05f;
    public static final float SERAPH_HIT_CAP = 0.02f;

    /** 后门伤害的减免比例。 */
    public static final float BLACK_SUN_BACKDOOR_RESIST = 0.6f;
    public static final float SERAPH_BACKDOOR_RESIST = 0.75f;

    public static final float BLACK_SUN_SCAR_RESIST = 0.4f;
    public static final float SERAPH_SCAR_RESIST = 0.6f;

    private BossBalance() {
    }

    /** 非后门伤害进池的倍率。 */
    public static float damageMultiplier(int phase) {
        // Ordinary damage keeps 25% in phase 1 and 10% in phase 2, before the per-hit cap applied
        // in BlackSunDamage.
        return phase == 2 ? 0.1f : 0.25f;
    }

    public static float hitCap(int phase) {
        return phase == 2 ? SERAPH_HIT_CAP : BLACK_SUN_HIT_CAP;
    }

    public static float backdoorResistance(int phase) {
        return phase == 2 ? SERAPH_BACKDOOR_RESIST : BLACK_SUN_BACKDOOR_RESIST;
    }

    public static float scarResistance(int phase) {
        return phase == 2 ? SERAPH_SCAR_RESIST : BLACK_SUN_SCAR_RESIST;
    }

    /** 换相缩放：按旧上限的百分比（钳在 0～1）折算到新上限；非有限输入直接给新上限。 */
    public static float migrateHealth(float current, float oldMax, float newMax) {
        if (!Float.isFinite(current) || !Float.isFinite(oldMax)) {
            return newMax;
        }
        // An oldMax under 1 is treated as 1, avoiding division by zero; 600 of 1200 moved to 2400
        // gives 1200, and a current above oldMax clamps to the full newMax.
        float fraction = current / Math.max(1f, oldMax);
        return Math.max(0f, Math.min(1f, fraction)) * newMax;
    }
}
