/*
 * Declares an enchantment for main-hand and off-hand items, kept at rare rarity and allowed on
 * books. Its effect is a multiplier that grows 5 % per level, up to level V. multiplierFor
 * converts a level into that factor for other code.
 */
package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class PojunEnchantment extends ModEnchantment {
    /** 每级+5%。 */
    public static final float BONUS_PER_LEVEL = 0.05F;
    /** 封顶 V。 */
    public static final int MAX_OBTAINABLE_LEVEL = 5;

    public PojunEnchantment() {
        super(Enchantment.Rarity.RARE, ModEnchantments.POJUN_APPLICABLE,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    /** 该等级对应的乘区系数。等级<=0 返回 1.0（无增幅）。 */
    public static float multiplierFor(int level) {
        // Example: level 3 gives 1.15 and level 5 gives 1.25; levels above MAX_OBTAINABLE_LEVEL
        // are not clamped here, so 10 gives 1.5.
        if (level <= 0) return 1.0F;
        return 1.0F + BONUS_PER_LEVEL * level;
    }

    @Override public int m_6586_() { return MAX_OBTAINABLE_LEVEL; }
    public int m_44702_() { return 1; }
    @Override public boolean m_6592_() { return true; }
    @Override public boolean m_6591_() { return false; }

    @Override public boolean isAllowedOnBooks() { return true; }

    /**
     * Gives 1 at level 1 and 25 at level 5; the next method adds 20, so level 5 spans 25 to 45.
     */
    @Override public int m_6183_(int level) { return 1 + (level - 1) * 6; }
    public int m_6175_(int level) { return m_6183_(level) + 20; }

    @Override
    public Component m_44700_(int level) {
        return ModEnchantmentStyle.fullname(this, level, Component.m_237115_("enchantment.level." + level));
    }
}
