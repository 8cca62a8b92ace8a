/*
 * Configures an armour enchantment on top of ModEnchantment: most overrides return constants, the
 * two stack checks accept only ArmorItem stacks, and the display name is delegated to
 * ModEnchantmentStyle.
 */
package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Immortality: a single-level, very rare enchantment for any armour piece,
 * allowed on books.
 */
public class ImmortalityEnchantment extends ModEnchantment {

    public ImmortalityEnchantment() {
        // An empty EquipmentSlot array is passed, so the superclass is given no slots here.
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR, new EquipmentSlot[0]);
    }

    @Override public int m_6586_() { return 1; }

    @Override
    public int m_6183_(int level) { return 30; }

    @Override
    public int m_6175_(int level) { return 80; }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Tests the stack's item class, so any ArmorItem qualifies whatever its slot.
        return stack.m_41720_() instanceof ArmorItem;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem;
    }

    @Override
    public boolean m_6591_() { return false; }

    @Override
    public boolean m_6592_() { return false; }

    @Override
    public boolean isAllowedOnBooks() { return true; }

    @Override
    public Component m_44700_(int level) {
        // Level 1 yields the key "enchantment.level.1", which fullname receives with this
        // enchantment.
        return ModEnchantmentStyle.fullname(this, level,
                Component.m_237115_("enchantment.level." + level));
    }
}
