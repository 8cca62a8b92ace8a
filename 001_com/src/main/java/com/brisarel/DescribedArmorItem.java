/*
 * Armor whose tooltip shows one translated line for each description key. The first line is gold
 * and the rest are gray, so a headline can sit above its details.
 */
package com.brisarel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Armor with translated description lines in its tooltip; the first line is highlighted.
 */
public class DescribedArmorItem extends ArmorItem {

    private final String[] descriptionKeys;

    /**
     * The varargs array is stored as given. With no keys, this override adds no tooltip lines at
     * all.
     */
    public DescribedArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties, String... descriptionKeys) {
        super(material, type, properties);
        this.descriptionKeys = descriptionKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        for (int i = 0; i < descriptionKeys.length; i++) {
            // For keys a, b, c, line a is gold and lines b and c are gray. The super method is not
            // called, so only these lines come from this override.
            tooltip.add(Component.m_237115_(descriptionKeys[i]).m_130940_(i == 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }
}
