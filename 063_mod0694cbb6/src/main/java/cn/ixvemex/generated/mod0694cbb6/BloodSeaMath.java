/*
 * Float arithmetic with sanitized input for a stored growth value and a health-based damage
 * multiplier; non-finite or non-positive input falls back to a default instead of propagating.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class BloodSeaMath {
    public static final double GROWTH_PER_DAMAGE = 0.1, DAMAGE_PER_HEALTH = 0.0005;
    /**
     * Health lost, with a negative after counted as zero; e.g. going from 20 to -5 gives 20, and a
     * gain gives 0.
     */
    public static double lost(float before, float after) {
        if(!Float.isFinite(before)||!Float.isFinite(after)) return 0;
        return Math.max(0, before - Math.max(0.0, after));
    }
    public static double add(double stored, double damage) {
        stored = !Double.isFinite(stored) || stored < 0 ? 0 : stored;
        if(!Double.isFinite(damage)||damage<=0) return stored;
        // Growth is 10% of damage, capped at Float.MAX_VALUE; stored 5 plus damage 30 gives 8.
        return Math.min(Float.MAX_VALUE,stored+damage*GROWTH_PER_DAMAGE);
    }
    public static float scale(float amount, float health) {
        if(!Float.isFinite(amount)||amount<=0||!Float.isFinite(health)||health<=0) return amount;
        // Damage grows 0.05% per health point: health 2000 doubles it, so 10 becomes 20.
        return (float)Math.min(Float.MAX_VALUE,amount*(1+health*DAMAGE_PER_HEALTH));
    }
    private BloodSeaMath() {}
}
