package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.entity.LivingEntity;

/**
 * Divine/Eschaton hit and scale hard caps. Inputs are normalized here so
 * NaN/Inf/non-positive values never propagate.
 */
public final class EschatonBalance {

    private EschatonBalance() {
    }

    /** Absolute ceiling for any single hit. */
    public static final float ABSOLUTE_HIT_CAP = 1.0e30F;
    /** Default health-ratio cap for a single hit. */
    public static final float SINGLE_HIT_RATIO = 0.25F;
    /** Health-ratio cap for damage-over-time hits. */
    public static final float DOT_HIT_RATIO = 0.05F;
    /** Upper bound for true-damage ratios. */
    public static final float TRUE_DAMAGE_RATIO_CAP = 0.25F;

    public static final float MULTIPLIER_CAP = 1.0e6F;

    /**
     * Any non-finite or non-positive value becomes the fallback, so a negative input also becomes
     * the fallback.
     */
    public static float finite(float value, float fallback) {
        return Float.isFinite(value) && value > 0.0F ? value : fallback;
    }

    /** Normalize a target's max health; NaN/Inf/非正均按 0 处理，交由绝对上限兜底。 */
    public static float health(float maxHealth) {
        return Float.isFinite(maxHealth) && maxHealth > 0.0F ? maxHealth : 0.0F;
    }

    /** 按 {@link #SINGLE_HIT_RATIO} 最大生命封顶；不含任何生命值保底。 */
    public static float clampHit(float damage, float targetMaxHealth) {
        return clampHit(damage, targetMaxHealth, SINGLE_HIT_RATIO);
    }

    public static float clampHit(float damage, float targetMaxHealth, float ratio) {
        return clampHit(damage, targetMaxHealth, ratio, 0.0F);
    }

    /**
     * 通用伤害封顶：{@code min(damage, max(targetMaxHealth*ratio, floorCap))}。
     * {@code floorCap} 为绝对地板（≥0），让低血目标也能吃下技能底伤。
     * 整体仍受 {@link #ABSOLUTE_HIT_CAP} 兜底；未知最大生命值一律退化为绝对上限。
     */
    public static float clampHit(float damage, float targetMaxHealth, float ratio, float floorCap) {
        float d = finite(damage, 0.0F);
        if (d <= 0.0F) {
            return 0.0F;
        }
        float hp = health(targetMaxHealth);
        // Unknown max health (0 after normalising) gives no ratio cap, only the absolute one.
        float ratioCap = hp > 0.0F
                ? Math.min(hp * finite(ratio, SINGLE_HIT_RATIO), ABSOLUTE_HIT_CAP) : ABSOLUTE_HIT_CAP;
        // The floor can raise the cap above the ratio cap. Example: hp 20, ratio 0.25 gives 5;
        // with a floor of 8 the cap is 8.
        float cap = Math.min(Math.max(ratioCap, finite(floorCap, 0.0F)), ABSOLUTE_HIT_CAP);
        return Math.min(d, cap);
    }

    public static float skillDamage(LivingEntity target, float flat, float healthRatio) {
        float hp = health(target.getMaxHealth());
        // Example: flat 10, hp 100, ratio 0.1 gives raw 20, under the 25 default cap, so the hit
        // is 20.
        float raw = finite(flat, 0.0F) + hp * finite(healthRatio, 0.0F);
        return clampHit(raw, hp);
    }

    public static float trueDamageRatio(float ratio) {
        // NaN or a negative ratio becomes 0; the result always lies in [0, 0.25].
        return Math.min(finite(ratio, 0.0F), TRUE_DAMAGE_RATIO_CAP);
    }

    public static float clampMultiplier(float multiplier) {
        // A bad or non-positive multiplier becomes 1, a neutral value.
        return Math.min(finite(multiplier, 1.0F), MULTIPLIER_CAP);
    }
}
