/*
 * Appends coin sale lines to item tooltips on the client. These show the unit price including the
 * player's cached bonus, a wheel multiplier line when it is above 1, the extra the bonus adds, and
 * a stack total when there is more than one item. The handler runs on the game event bus. It
 * returns early for empty stacks, for items priced at 0 or less, and while the mouse is over one
 * of the first 27 slots of the coin vault screen.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.ChunkSpecials;
import cn.ixvemex.generated.unlockchunk.CoinCategories;
import cn.ixvemex.generated.unlockchunk.WheelBoost;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * 给任何"可售卖"的物品在 tooltip 末尾追加售价行；悬停在金库格上时不追加。
 * <p>
 * 价格按客户端缓存的 {@link ClientUnlocks#bonus()} 计算。
 */
@EventBusSubscriber(modid = "unlockchunk", value = Dist.CLIENT)
public final class SellPriceTooltip {
	private SellPriceTooltip() {}

	private static String k(String path) {
		return "tooltip.unlockchunk." + path;
	}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (stack.isEmpty())
			return;
		ChunkSpecials.Bonus b = ClientUnlocks.bonus();
		int unit = CoinCategories.unitPrice(stack, b);
		// The price check runs before the screen lookup, so unsellable items skip the slot check.
		if (unit <= 0)
			return;
		// 悬停在金库格上时不追加售价。
		if (isVaultSlotHovered())
			return;

		List<Component> lines = event.getToolTip();
		lines.add(Component.translatable(k("sell_price"), coins(unit)).withStyle(ChatFormatting.GOLD));
		int boost = WheelBoost.multiplierOf(stack);
		if (boost > 1)
			lines.add(Component.translatable(k("wheel_boost"), boost).withStyle(ChatFormatting.AQUA));
		// Price with the bonus minus the price without it; e.g. 12 vs 10 adds a "+2" bonus line.
		int personal = unit - CoinCategories.unitPrice(stack);
		if (personal > 0)
			lines.add(Component.translatable(k("sell_price_bonus"), personal).withStyle(ChatFormatting.GREEN));
		if (stack.getCount() > 1) {
			// Widened to long so a large unit price times the stack count cannot overflow int.
			long total = (long) unit * stack.getCount();
			lines.add(Component.translatable(k("sell_price_stack"), stack.getCount(), coins(total))
					.withStyle(ChatFormatting.GRAY));
		}
	}

	private static boolean isVaultSlotHovered() {
		Minecraft mc = Minecraft.getInstance();
		// Only the coin vault screen suppresses the lines; other screens always show them.
		if (!(mc.screen instanceof CoinVaultScreen vault))
			return false;
		Slot slot = vault.getSlotUnderMouse();
		// 前 27 格是金库格。
		return slot != null && slot.index < 27;
	}

	/** 数字按三位逗号分组，不依赖本地化。 */
	static String coins(long value) {
		String raw = Long.toString(Math.abs(value));
		// Capacity covers the digits plus one comma per three digits.
		StringBuilder sb = new StringBuilder(raw.length() + raw.length() / 3);
		if (value < 0)
			sb.append('-');
		for (int i = 0; i < raw.length(); i++) {
			// A comma goes before a digit when the number of digits left is a multiple of three.
			// Example: 1234567 gets commas before i=1 (6 left) and i=4 (3 left), giving
			// "1,234,567".
			if (i > 0 && (raw.length() - i) % 3 == 0)
				sb.append(',');
			sb.append(raw.charAt(i));
		}
		return sb.toString();
	}
}
