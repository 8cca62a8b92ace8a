package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;

/**
 * Passive support item for the mechanical arm.
 *
 * <p>While the arm is held in the off hand or worn in a Curios slot,
 * machine energy costs of 25 or more are halved (rounded up).</p>
 */
public final class MechanicalArmItem extends Item {
    public MechanicalArmItem(final Properties properties) {
        // Forcing a stack size of 1 overrides whatever size the caller set on the properties.
        super(properties.stacksTo(1));
    }

    /**
     * The off hand is checked first, and Curios is only consulted when that mod is loaded, so
     * CuriosCompat is never reached without it.
     */
    public static boolean isEquipped(final Player player) {
        if (player.getOffhandItem().is(GeneratedMod.MECHANICAL_ARM.get())) {
            return true;
        }
        return ModList.get().isLoaded("curios") && CuriosCompat.isEquipped(player);
    }

    /**
     * Costs below 25 pass through unchanged. At 25 or more the cost is halved and rounded up, for
     * example 25 becomes 13 and 150 becomes 75.
     */
    public static int reducedEnergyCost(final Player player, final int energyCost) {
        if (energyCost < 25 || !isEquipped(player)) {
            return energyCost;
        }
        return (energyCost + 1) / 2;
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltip,
            final TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.machinery_legend.mechanical_arm"));
    }
}
