package com.brisarel;

import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Base for the mod's enchantments; keeps them out of the creative-tab enchanted-book listing.
 */
public abstract class ModEnchantment extends Enchantment {

    /**
     * Rarity, category and slots are passed straight to the vanilla constructor.
     */
    protected ModEnchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        super(rarity, category, slots);
    }

    /**
     * Always false. This stops the vanilla creative listing from generating books for these
     * enchantments, so the tab's own explicit books are the only ones shown.
     */
    @Override
    public boolean allowedInCreativeTab(Item book, Set<EnchantmentCategory> allowedCategories) {
        return false;
    }
}
