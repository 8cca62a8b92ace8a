package cn.ixvemex.generated.touhoumaidbell;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Bell Singularity — a single forged bell.
 *
 * <p>Its durability is tracked through the stack's damage value; once the damage reaches
 * {@link #MAX_DAMAGE} the item is depleted.
 */
public class BellSingularityItem extends Item {
    /** Total durability of a singularity. */
    public static final int MAX_DAMAGE = 1145;

    public BellSingularityItem(Item.Properties properties) {
        super(properties);
    }

    /** A spent singularity is inert: no tick buffs, no death-save. */
    public static boolean isDepleted(ItemStack stack) {
        // An empty stack never counts as depleted, so callers must check emptiness separately.
        return !stack.isEmpty() && stack.getDamageValue() >= MAX_DAMAGE;
    }

    /**
     * Clamped at zero, so damage above MAX_DAMAGE still reports 0; for example, damage 1100 leaves
     * 45.
     */
    public static int remainingDurability(ItemStack stack) {
        return Math.max(0, MAX_DAMAGE - stack.getDamageValue());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.translatable("item.touhou_maid_bell.bell_singularity.desc")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.touhou_maid_bell.bell_singularity.bauble")
                .withStyle(ChatFormatting.GRAY));
        int remain = remainingDurability(stack);
        // The depleted line replaces the durability line, so exactly one of the two is shown.
        if (remain <= 0) {
            tooltip.add(Component.translatable("item.touhou_maid_bell.bell_singularity.depleted")
                    .withStyle(ChatFormatting.RED));
        } else {
            // Shown in gold at 100 or fewer remaining uses, for example 1045 damage; shown in aqua
            // above that.
            tooltip.add(Component.translatable("item.touhou_maid_bell.bell_singularity.durability", remain,
                    MAX_DAMAGE).withStyle(remain <= 100 ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        }
    }

    // Always shows the enchanted glint.
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
