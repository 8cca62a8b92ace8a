/*
 * Scales incoming damage by the target's remaining health ratio, in steps that cut damage harder
 * as health falls. For example, health 50 of 100 gives ratio 0.5, multiplier 0.34, so 10 damage
 * becomes 3.4.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadDynamicDefense {
    public static final float FULL_DAMAGE = 1F;
    public static final float EIGHTY_TO_SIXTY_MULTIPLIER = 0.56F;
    public static final float SIXTY_TO_FORTY_MULTIPLIER = 0.34F;
    public static final float FORTY_TO_TEN_MULTIPLIER = 0.12F;
    public static final float BELOW_TEN_MULTIPLIER = 0.01F;

    public static float multiplier(float health, float maxHealth) {
        // Values that are not finite, and zero or negative health, give no reduction.
        if (!Float.isFinite(health) || !Float.isFinite(maxHealth) || maxHealth <= 0F || health <= 0F) return FULL_DAMAGE;
        float ratio = health / maxHealth;
        if (ratio > 0.8F) return FULL_DAMAGE;
        if (ratio > 0.6F) return EIGHTY_TO_SIXTY_MULTIPLIER;
        if (ratio > 0.4F) return SIXTY_TO_FORTY_MULTIPLIER;
        // Boundaries: a ratio of exactly 0.8 gets 0.56, and exactly 0.1 still gets 0.12.
        if (ratio >= 0.1F) return FORTY_TO_TEN_MULTIPLIER;
        return BELOW_TEN_MULTIPLIER;
    }

    public static float reduce(float health, float maxHealth, float damage) {
        // Damage that is not finite or is at most zero passes through unchanged.
        if (!Float.isFinite(damage) || damage <= 0F) return damage;
        double reduced = damage * (double)multiplier(health, maxHealth);
        // The product is worked in double and clamped to between 0 and Float.MAX_VALUE before
        // narrowing.
        return (float)Math.min(Float.MAX_VALUE, Math.max(0D, reduced));
    }

    private MyriadDynamicDefense() {}
}
