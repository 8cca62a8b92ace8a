/*
 * Supplies the tuning values and checks used by the immortality handlers. Each ratio getter
 * returns the config value once the config spec is loaded, and a built-in default before that.
 * hasImmortality scans the four armor slots for the enchantment, and damageMultiplier turns the
 * health fraction into a damage scale.
 */
package com.brisarel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class ImmortalityHelper {

    private static final double DEFAULT_EXPONENT = 2.0;
    private static final double DEFAULT_THRESHOLD = 0.30;
    private static final double DEFAULT_HEAL_RATIO = 0.60;
    private static final double DEFAULT_FLOOR_RATIO = 0.20;

    private ImmortalityHelper() {}

    public static double reductionExponent() {
        return EternityConfig.SPEC.isLoaded()
                ? EternityConfig.IMMORTALITY_REDUCTION_EXPONENT.get() : DEFAULT_EXPONENT;
    }

    public static double lowHealthThreshold() {
        return EternityConfig.SPEC.isLoaded()
                ? EternityConfig.IMMORTALITY_LOW_HEALTH_THRESHOLD.get() : DEFAULT_THRESHOLD;
    }

    public static double lowHealthHealRatio() {
        return EternityConfig.SPEC.isLoaded()
                ? EternityConfig.IMMORTALITY_LOW_HEALTH_HEAL_RATIO.get() : DEFAULT_HEAL_RATIO;
    }

    public static double lethalFloorRatio() {
        return EternityConfig.SPEC.isLoaded()
                ? EternityConfig.IMMORTALITY_LETHAL_FLOOR_RATIO.get() : DEFAULT_FLOOR_RATIO;
    }

    /**
     * Returns true at the first head, chest, legs or feet stack that is non-empty and has the
     * IMMORTALITY enchantment at a level above 0; hand slots are not checked.
     */
    public static boolean hasImmortality(LivingEntity entity) {
        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        };
        for (EquipmentSlot slot : slots) {
            ItemStack stack = entity.m_6844_(slot);
            if (!stack.m_41619_()
                    && EnchantmentHelper.m_44843_(
                    ModEnchantments.IMMORTALITY.get(), stack) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-positive max health yields 1, which leaves damage unscaled. The health fraction is
     * clamped to 0..1 before being raised to the exponent, so health above max still gives 1; for
     * example, 6 of 20 with exponent 2 gives 0.09.
     */
    public static float damageMultiplier(float currentHealth, float maxHealth) {
        if (maxHealth <= 0f) {
            return 1f;
        }
        double ratio = Math.max(0d, Math.min(1d, currentHealth / maxHealth));
        return (float) Math.pow(ratio, reductionExponent());
    }

    public static boolean isArmor(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem;
    }

    /**
     * True only when the creative-bypass config is on and m_7500_ holds for the player.
     */
    public static boolean bypasses(ServerPlayer player) {
        return EternityConfig.<Boolean>get(EternityConfig.IMMORTALITY_CREATIVE_BYPASS)
                && player.m_7500_();
    }
}
