package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

/** 星破 — void weapons, max level 5, flat bonus damage per level. */
public class StarShatterEnchantment extends ModEnchantment {

    /** +1.5 damage per level (fallback when the config is unavailable). */
    public static final float DAMAGE_PER_LEVEL = 1.5F;

    /** The highest level obtainable from the enchanting table. */
    public static final int MAX_OBTAINABLE_LEVEL = 5;

    /** Hard level cap. */
    public static final int HARD_LEVEL_CAP = 255;

    /** Flat bonus damage for a level, read from the config (falls back to 1.5 before the spec loads). */
    public static float damageFor(int level) {
        // A non-positive level gives no bonus, so a missing or negative level never subtracts
        // damage.
        if (level <= 0) {
            return 0.0F;
        }
        // The config value is only read once the spec is loaded; before that the 1.5 constant
        // applies, so level 3 gives 4.5 either way with default settings.
        return (float) (EternityConfig.SPEC.isLoaded()
                ? EternityConfig.STAR_SHATTER_DAMAGE_PER_LEVEL.get() * level
                : DAMAGE_PER_LEVEL * level);
    }

    public StarShatterEnchantment() {
        super(Enchantment.Rarity.RARE, ModEnchantments.VOID_WEAPONS,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public int m_6586_() {
        // Caps the table and anvil offers at 5; higher levels up to HARD_LEVEL_CAP can only come
        // from elsewhere.
        return MAX_OBTAINABLE_LEVEL;
    }

    @Override
    public Component m_44700_(int level) {
        // Reuses VoidPowerEnchantment.roman, so levels above 3999 show as arabic digits.
        return ModEnchantmentStyle.fullname(this, level,
                Component.m_237113_(VoidPowerEnchantment.roman(level)));
    }

    @Override
    public int m_44702_() {
        return 1;
    }

    @Override
    public boolean m_6592_() {
        return true;
    }

    // 非宝藏附魔。
    @Override
    public boolean m_6591_() {
        return false;
    }

    @Override
    public boolean isAllowedOnBooks() {
        return true;
    }

    // 低等级即可附魔（仅影响附魔台选择等级权重，不影响加成倍率）。
    @Override
    public int m_6183_(int level) {
        // Level 1 costs 1, level 5 costs 25; each level adds 6.
        return 1 + (level - 1) * 6;
    }

    @Override
    public int m_6175_(int level) {
        // The allowed window is always 20 wide above the minimum, e.g. level 5 accepts 25 to 45.
        return m_6183_(level) + 20;
    }
}
