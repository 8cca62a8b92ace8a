/*
 * An item storing charge as a tick count in its custom data, clamped to 0..48000 on both read and
 * write. The enchantment glint shows charge: on the server, inventoryTick keeps the glint on while
 * the stack holds ticks or EnergyNetworkState reports a charged battery. The tooltip treats the
 * glint as charged too, and lists the minutes left only for stored ticks.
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

public final class MicrocosmicBatteryItem extends Item {
    /**
     * Custom data key for the stored tick count; the name is used as it stands.
     */
    public static final String REMAINING_TICKS = "DroneBatteryTicks";

    public MicrocosmicBatteryItem(Properties properties) {
        super(properties);
    }

    /**
     * 0 when there is no custom data or no key; out-of-range values are clamped, e.g. 60000 reads
     * as 48000 and -5 as 0.
     */
    public static int remainingTicks(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || !customData.contains(REMAINING_TICKS)) {
            return 0;
        }
        return Math.max(0, Math.min(48000, customData.copyTag().getInt(REMAINING_TICKS)));
    }

    public static boolean hasStoredCharge(ItemStack stack) {
        return remainingTicks(stack) > 0;
    }

    /**
     * Replaces the whole custom data tag with one holding only this key, and sets the glint to
     * match whether any charge remains.
     */
    public static void setRemainingTicks(ItemStack stack, int ticks) {
        int clamped = Math.max(0, Math.min(48000, ticks));
        CompoundTag tag = new CompoundTag();
        tag.putInt(REMAINING_TICKS, clamped);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, clamped > 0);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server, which the network battery check needs.
        if (level.isClientSide || level.getServer() == null) {
            return;
        }
        boolean shouldGlow = hasStoredCharge(stack)
                || EnergyNetworkState.isBatteryCharged(level.getServer());
        boolean currentlyGlow = stack.getOrDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        // Writes the component only when it changes, so an unchanged stack is left as is.
        if (currentlyGlow != shouldGlow) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, shouldGlow);
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        boolean charged = hasStoredCharge(stack)
                || stack.getOrDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        tooltipComponents.add(Component.translatable(charged
                ? "tooltip.generated_mod.battery_charged"
                : "tooltip.generated_mod.battery_empty")
                .withStyle(charged ? ChatFormatting.GREEN : ChatFormatting.RED));
        // The remaining time appears only for ticks stored on the stack, not when the glint alone
        // marks it charged.
        if (hasStoredCharge(stack)) {
            // Remaining ticks rounded up to whole minutes
            long minutes = Math.max(1L, (remainingTicks(stack) + 1_199L) / 1_200L);
            tooltipComponents.add(Component.translatable("tooltip.generated_mod.battery_remaining", minutes)
                    .withStyle(ChatFormatting.AQUA));
        }
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.battery_requirement")
                .withStyle(ChatFormatting.GRAY));
    }
}
