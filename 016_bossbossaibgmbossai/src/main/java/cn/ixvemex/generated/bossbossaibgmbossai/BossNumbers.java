/*
 * Keeps scaled boss values and damage within [0, LIMIT]. It also rebuilds the max-health and armor
 * totals from an entity's attribute base value and modifiers.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Bounded boss scaling and attribute totals.
 */
final class BossNumbers {
    static final double LIMIT = 3.3230697913918834E35;

    static double scaled(double base, double multiplier) {
        return Math.min(LIMIT, base * multiplier);
    }

    /**
     * NaN becomes 0, negative values become 0, and infinity clamps to LIMIT.
     */
    static float damage(double amount) {
        return Double.isNaN(amount) ? 0.0F : (float) Math.max(0.0, Math.min(LIMIT, amount));
    }

    /**
     * Only max health and armor are recomputed, and any other key or a missing instance returns
     * the vanilla value. Adds are applied first, then base multipliers, then total multipliers.
     * Base 20 with +10, +0.5 base and +0.1 total gives 30, then 45, then 49.5.
     */
    static double attribute(LivingEntity entity, Holder<Attribute> key, double vanilla) {
        if (!key.equals(Attributes.MAX_HEALTH) && !key.equals(Attributes.ARMOR)) return vanilla;
        AttributeInstance instance = entity.getAttribute(key);
        if (instance == null) return vanilla;
        double base = instance.getBaseValue();
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) base += modifier.amount();
        }
        double total = base;
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += base * modifier.amount();
        }
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1.0 + modifier.amount();
        }
        // A NaN total falls back to the summed base, and health is floored at 1 while armor is
        // floored at 0.
        return Math.max(key.equals(Attributes.MAX_HEALTH) ? 1.0 : 0.0, Math.min(LIMIT, Double.isNaN(total) ? base : total));
    }
}
