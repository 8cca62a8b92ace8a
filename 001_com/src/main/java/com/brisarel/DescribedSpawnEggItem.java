/*
 * Spawn egg that keeps the tooltip lines of ForgeSpawnEggItem and then appends one dark gray
 * translated line for each description key.
 */
package com.brisarel;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * A spawn egg with translated description lines appended to the vanilla tooltip.
 */
public class DescribedSpawnEggItem extends ForgeSpawnEggItem {

    private final String[] descriptionKeys;

    public DescribedSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor,
                                 int highlightColor, Item.Properties properties, String... descriptionKeys) {
        // The entity type is a supplier, so it is resolved by ForgeSpawnEggItem and not at
        // construction.
        super(type, backgroundColor, highlightColor, properties);
        this.descriptionKeys = descriptionKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The super call runs first, so the inherited lines come before the descriptions.
        super.m_7373_(stack, level, tooltip, flag);
        for (String key : descriptionKeys) {
            // All description lines are dark gray with no highlighted first line, unlike the
            // armor, block and sword variants.
            tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
