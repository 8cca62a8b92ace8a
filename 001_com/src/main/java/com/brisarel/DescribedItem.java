/*
 * Plain item whose tooltip adds one dark gray translated line for each description key, with no
 * highlighted first line.
 */
package com.brisarel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An Item with translated description lines in its tooltip.
 */
public class DescribedItem extends Item {

    private final String[] descriptionKeys;

    /**
     * DescribedCurioItem passes its keys through this constructor, so it shows the same tooltip.
     */
    public DescribedItem(Item.Properties properties, String... descriptionKeys) {
        super(properties);
        this.descriptionKeys = descriptionKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        for (String key : descriptionKeys) {
            // Lines follow the order of the keys. An empty array adds nothing.
            tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
