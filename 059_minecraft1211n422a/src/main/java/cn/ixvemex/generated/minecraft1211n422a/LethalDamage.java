package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

/** Helpers for lethal damage amounts that stay finite. */
public final class LethalDamage {
    /** Finite damage amount treated as lethal. */
    public static final float SAFE_LETHAL = 1.0e6F;

    /** True for generic-kill damage or amounts at or above SAFE_LETHAL. */
    public static boolean isLethal(DamageSource source, float amount) {
        // Either test alone is enough; a null source is judged by amount only.
        return (source != null && source.is(DamageTypes.GENERIC_KILL)) || amount >= SAFE_LETHAL;
    }

    /** Maps NaN and negative infinity to zero, positive infinity to SAFE_LETHAL; other values are unchanged. */
    public static float finite(float damage) {
        if (Float.isNaN(damage)) return 0.0F;
        // Infinite damage becomes a finite value that isLethal still treats as lethal.
        if (damage == Float.POSITIVE_INFINITY) return SAFE_LETHAL;
        if (damage == Float.NEGATIVE_INFINITY) return 0.0F;
        return damage;
    }

    private LethalDamage() {}
}
