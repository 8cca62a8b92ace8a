/*
 * Makes the codex item work on right-click. On the server side only, it plays a page-turn sound at
 * the player and sends that player an OpenCombatCodexPayload. The client side sends nothing and
 * only reports the sided result. The item also adds three coloured tooltip lines, and the static
 * hasAccess check tells callers whether a player carries any codex in their inventory.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CombatCodexItem extends Item {
	public static final String ITEM_ID = "combat_codex";

	public CombatCodexItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The client-side call and any non-server player skip the sound and the packet, so each
		// use sends one packet from the server.
		if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
			// With a null player argument the sound goes to every nearby listener, including the
			// player who used the item.
			level.playSound(
				null,
				player.blockPosition(),
				GeneratedMod.CODEX_PAGE_TURN.get(),
				SoundSource.PLAYERS,
				0.8F,
				0.82F + level.random.nextFloat() * 0.08F
			);
			PacketDistributor.sendToPlayer(serverPlayer, new OpenCombatCodexPayload(true));
		}
		// Reports success on the client so the hand swings, and consume on the server, for the
		// same stack, which is left unchanged.
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public void appendHoverText(
		ItemStack stack,
		TooltipContext context,
		List<Component> tooltip,
		TooltipFlag flag
	) {
		tooltip.add(Component.translatable("tooltip.dimensional_mana.combat_codex.1").withStyle(ChatFormatting.RED));
		tooltip.add(Component.translatable("tooltip.dimensional_mana.combat_codex.2").withStyle(ChatFormatting.GRAY));
		tooltip.add(
			Component.translatable("tooltip.dimensional_mana.combat_codex.3").withStyle(ChatFormatting.DARK_GRAY)
		);
	}

	public static boolean hasAccess(Player player) {
		// A null player counts as having no access rather than throwing.
		if (player == null) {
			return false;
		}
		// True as soon as any inventory slot holds a stack whose item is a CombatCodexItem; the
		// stack count is not checked.
		return player.getInventory().contains(stack -> stack.getItem() instanceof CombatCodexItem);
	}
}
