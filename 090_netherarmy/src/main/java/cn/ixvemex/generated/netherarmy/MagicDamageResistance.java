/*
 * Scales down damage whose type carries the netherarmy:is_magic tag, by a resistance fraction or
 * by the default caster value of 0.75.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public final class MagicDamageResistance {
    public static final TagKey<DamageType> IS_MAGIC = TagKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("netherarmy", "is_magic")
    );

    public static final float CASTER_RESISTANCE = 0.75F;

    private MagicDamageResistance() {}

    public static float reduce(DamageSource source, float amount) {
        return reduce(source, amount, CASTER_RESISTANCE);
    }

    public static float reduce(DamageSource source, float amount, float resistance) {
        // Zero or negative amounts, no resistance, a null source and non-magic damage all pass
        // through unchanged.
        if (amount <= 0.0F || resistance <= 0.0F || source == null || !source.is(IS_MAGIC)) {
            return amount;
        }
        // Resistance is capped at 1, so damage never goes negative. For example, 8 damage at 0.75
        // leaves 8 × 0.25 = 2.
        return amount * (1.0F - Math.min(1.0F, resistance));
    }

    public static boolean isMagic(DamageSource source) {
        return source != null && source.is(IS_MAGIC);
    }
}
