package com.brisarel;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Shared slots and level-to-effect formulas for the riftbow's enchantments.
 */
public final class RiftEnchantments {
    private RiftEnchantments() {
    }

    /** Main hand and off hand. */
    public static final EquipmentSlot[] HANDS = {
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND};

    /** Extra pierces: the level itself, never negative. */
    public static int extraPierce(int level) {
        return Math.max(0, level);
    }

    /** +15% per level. */
    public static float chargeMultiplier(int level) {
        return level <= 0 ? 1.0f : 1.0f + 0.15f * level;
    }

    /** +8% per level. */
    public static float scarMultiplier(int level) {
        return level <= 0 ? 1.0f : 1.0f + 0.08f * level;
    }
}
