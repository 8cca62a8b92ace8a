/*
 * Sword whose tooltip shows one translated line for each description key. The first line is gold
 * and the rest are gray, the same scheme as the armor and block variants.
 */
package com.brisarel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Sword with translated description lines in its tooltip; the first line is highlighted.
 */
public class DescribedSwordItem extends SwordItem {

    private final String[] descriptionKeys;

    public DescribedSwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier,
                              Item.Properties properties, String... descriptionKeys) {
        // Tier, damage and speed modifiers go to SwordItem unchanged. This class only adds the
        // keys.
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
        this.descriptionKeys = descriptionKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        for (int i = 0; i < descriptionKeys.length; i++) {
            // With three keys, the first line is gold and the next two are gray. The super method
            // is not called, so these are the only lines this override adds.
            tooltip.add(Component.m_237115_(descriptionKeys[i]).m_130940_(i == 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }
}
