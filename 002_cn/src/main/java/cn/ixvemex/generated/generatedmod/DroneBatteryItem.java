/*
 * Drone battery item whose charge is an int tick count kept in the stack's custom data. The count
 * is clamped to 0..48000, and a stack without the key counts as fully charged. The enchantment
 * glint shows while charge remains; `setRemainingTicks` and `inventoryTick` keep it in step on the
 * server.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class DroneBatteryItem extends Item {
    public static final String REMAINING_TICKS = "DroneBatteryTicks";

    public DroneBatteryItem(Properties properties) {
        super(properties);
    }

    public static int remainingTicks(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A new stack with no stored count reads as a full 48000 ticks. Stored values outside the
        // range are clamped.
        if (data == null || !data.contains(REMAINING_TICKS)) {
            return 48000;
        }
        int copiedTicks = data.copyTag().getInt(REMAINING_TICKS);
        return Math.max(0, Math.min(48000, copiedTicks));
    }

    public static void setRemainingTicks(ItemStack stack, int ticks) {
        int remaining = Math.max(0, Math.min(48000, ticks));
        CompoundTag data = new CompoundTag();
        data.putInt(REMAINING_TICKS, remaining);
        // Replaces the whole custom data component with a tag holding only this key.
        CustomData.set(DataComponents.CUSTOM_DATA, stack, data);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, remaining > 0);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.isClientSide()) {
            // Keeps the glint in step for stacks whose count never went through
            // `setRemainingTicks`, such as fresh, full batteries.
            boolean charged = remainingTicks(stack) > 0;
            if (stack.getOrDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false) != charged) {
                stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, charged);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        int remaining = remainingTicks(stack);
        // Minutes are rounded up. For 30000 ticks the percentage is 62.5, rounded to 63, and the
        // minutes are (30000 + 1199) / 1200 = 25. An empty battery still shows 1 minute, because
        // of the `max`.
        int percent = Math.round(remaining * 100.0F / 48000.0F);
        long minutes = Math.max(1L, (remaining + 1199L) / 1200L);
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.drone_battery_item").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.drone_battery_charge", percent, minutes)
                .withStyle(remaining > 0 ? ChatFormatting.AQUA : ChatFormatting.RED));
    }
}
