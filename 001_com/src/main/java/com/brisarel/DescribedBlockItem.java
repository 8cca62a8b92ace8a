/*
 * BlockItem whose tooltip shows one translated line for each description key, with the first line
 * gold and the rest gray.
 */
package com.brisarel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * BlockItem with translated description lines in its tooltip; the first line is highlighted.
 */
public class DescribedBlockItem extends BlockItem {

    private final String[] descriptionKeys;

    /**
     * The key array is stored as passed. An empty array adds no lines.
     */
    public DescribedBlockItem(Block block, Item.Properties properties, String... descriptionKeys) {
        super(block, properties);
        this.descriptionKeys = descriptionKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        for (int i = 0; i < descriptionKeys.length; i++) {
            // For keys a and b, line a is gold and line b is gray. The super method is not called,
            // so this override adds nothing else.
            tooltip.add(Component.m_237115_(descriptionKeys[i]).m_130940_(i == 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }
}
