/*
 * An enchantment built on ModEnchantment with VERY_RARE rarity, the ANY_ITEM category and an empty
 * equipment slot array. Its level-taking overrides return fixed values that ignore the argument,
 * and both item checks accept any non-empty stack. It is allowed on books, and its display name
 * comes from ModEnchantmentStyle.
 */
package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class EternityEnchantment extends ModEnchantment
{
    public EternityEnchantment()
    {
        super(Enchantment.Rarity.VERY_RARE, ModEnchantments.ANY_ITEM, new EquipmentSlot[0]);
    }

    @Override
    public int m_6586_()
    {
        return 1;
    }

    @Override
    public int m_6183_(int level)
    {
        return 20;
    }

    public int m_6175_(int level)
    {
        return 60;
    }

    /** 任何非空物品都可附魔 */
    @Override
    public boolean m_6081_(ItemStack stack)
    {
        return !stack.m_41619_();
    }

    /** 附魔台同样放行任何非空物品 */
    public boolean canApplyAtEnchantingTable(ItemStack stack)
    {
        return !stack.m_41619_();
    }

    @Override
    public boolean m_6591_()
    {
        return false;
    }

    @Override
    public boolean m_6592_()
    {
        return false;
    }

    @Override
    public boolean isAllowedOnBooks()
    {
        return true;
    }

    /** 显示名交给 ModEnchantmentStyle 生成 */
    @Override
    public Component m_44700_(int level)
    {
        // The level suffix is the translation key "enchantment.level." plus the level, e.g.
        // "enchantment.level.1".
        return ModEnchantmentStyle.fullname(this, level, Component.m_237115_("enchantment.level." + level));
    }
}
