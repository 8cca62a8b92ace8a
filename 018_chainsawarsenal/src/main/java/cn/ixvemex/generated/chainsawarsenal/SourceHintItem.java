/*
 * Item that adds one gray line, built from the translation key given at construction, to its
 * tooltip.
 */
package cn.ixvemex.generated.chainsawarsenal;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item whose tooltip tells where it comes from, by the translation key it is given.
 */
public class SourceHintItem extends Item {
    private final String tooltipKey;

    public SourceHintItem(Item.Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Appends after any lines already in the list. stack, level and flag are not read, so
        // every stack of this item shows the same line.
        tooltip.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.GRAY));
    }
}
