package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.logic.CabinetLogic;
import cn.ixvemex.generated.seobj28seseseses.logic.CuriosCompat;
import cn.ixvemex.generated.seobj28seseseses.logic.SlashBladeBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 手持拔刀剑时长按当前快捷栏按键，打开剑匣快速切换轮盘。 */
@Mod.EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class ClientWheelEvents {
	private static final int OPEN_DELAY_TICKS = 15;
	private static int heldTicks;
	private static int heldHotbarSlot = -1;

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft minecraft = Minecraft.getInstance();
		// Any open screen, the wheel included, resets the hold, so the wheel cannot reopen while a
		// screen is showing.
		if (minecraft.player == null || minecraft.level == null || minecraft.screen != null) {
			resetHold();
			return;
		}

		Inventory inventory = minecraft.player.getInventory();
		int selected = inventory.selected;
		// Reads the hotbar key for the selected slot, so holding a different number key does not
		// count.
		boolean down = minecraft.options.keyHotbarSlots[selected].isDown();
		if (!down || !SlashBladeBridge.isBlade(minecraft.player.getMainHandItem())) {
			resetHold();
			return;
		}

		CabinetRef cabinet = findCabinet(minecraft.player, inventory, minecraft.player.getOffhandItem());
		if (cabinet == null) {
			resetHold();
			return;
		}

		// Moving to another slot restarts the count, so the hold must stay on one slot.
		if (heldHotbarSlot != selected) {
			heldHotbarSlot = selected;
			heldTicks = 0;
		}
		heldTicks++;
		// After 15 consecutive ticks of holding (about 0.75 seconds at 20 ticks per second) the
		// wheel opens once; resetting first means holding on does not reopen it immediately.
		if (heldTicks >= OPEN_DELAY_TICKS) {
			resetHold();
			minecraft.setScreen(new QuickSwapWheelScreen(cabinet.slot(), selected, cabinet.stack()));
		}
	}

	private static void resetHold() {
		heldTicks = 0;
		heldHotbarSlot = -1;
	}

	/** 依次查找背包、副手和饰品栏；副手返回 -1，饰品栏返回 -2。 */
	private static CabinetRef findCabinet(Player player, Inventory inventory, ItemStack offhand) {
		// Main inventory slots are checked first, so a cabinet in the inventory wins over the
		// offhand and curios.
		for (int i = 0; i < inventory.items.size(); i++) {
			ItemStack stack = inventory.items.get(i);
			if (CabinetLogic.isCabinetStack(stack)) return new CabinetRef(i, stack);
		}
		if (CabinetLogic.isCabinetStack(offhand)) return new CabinetRef(-1, offhand);
		ItemStack curio = CuriosCompat.findCabinet(player);
		return curio.isEmpty() ? null : new CabinetRef(-2, curio);
	}

	private record CabinetRef(int slot, ItemStack stack) {}

	private ClientWheelEvents() {}
}
