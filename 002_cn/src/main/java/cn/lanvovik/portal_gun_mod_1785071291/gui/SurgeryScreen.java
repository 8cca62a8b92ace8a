/*
 * Client-side surgery table screen that shows a snapshot of the shield implant state and energy
 * passed to its constructor, and offers one button that asks the server to implant an energy
 * shield. The button's label and enabled state come from counting implant items in the local
 * player's inventory when the screen is initialised. Clicking sends a SurgeryImplantPayload and
 * closes the screen, so the actual implant work happens on the server.
 */
package cn.lanvovik.portal_gun_mod_1785071291.gui;

import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryImplantPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 手术台界面：显示当前护盾实装状态与剩余能量，
 * 拥有实装护盾材料则可通过按钮将物品实装到玩家身上；
 * 已实装后持续显示护盾能量。
 */
public class SurgeryScreen extends Screen {
	/**
	 * The energy values and the implanted flag are fixed at construction and are not refreshed
	 * while the screen is open, so a new screen must be opened to show updated numbers.
	 */
	private final int energy;
	private final int maxEnergy;
	private final boolean implanted;

	private Button implantButton;

	public SurgeryScreen(int energy, int maxEnergy, boolean implanted) {
		super(Component.translatable("screen.portal_gun_mod_1785071291.surgery"));
		this.energy = energy;
		this.maxEnergy = maxEnergy;
		this.implanted = implanted;
	}

	@Override
	protected void init() {
		super.init();
		int centerX = this.width / 2;
		// The layout anchor sits 40 pixels above the screen centre, and render uses the same
		// offset. That keeps the button at centerY+50 inside the panel drawn from centerY-30 to
		// centerY+90.
		int centerY = this.height / 2 - 40;
		int itemCount = countImplantItems();
		this.implantButton = Button
				.builder(
						Component.translatable("screen.portal_gun_mod_1785071291.surgery.implant_energy_shield", itemCount),
						button -> {
							PacketDistributor.sendToServer(new SurgeryImplantPayload("energy_shield_implant"));
							this.onClose();
						})
				.pos(centerX - 80, centerY + 50).size(160, 20).build();
		// With no implant items, including when there is no local player, the button is disabled
		// and render shows the no-item hint below it.
		this.implantButton.active = itemCount > 0;
		addRenderableWidget(this.implantButton);
	}

	/**
	 * Sums stack counts over every slot the inventory exposes. For example, a stack of 64 plus a
	 * stack of 3 gives 67, and that number is also passed into the button label.
	 */
	private int countImplantItems() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) {
			return 0;
		}
		int total = 0;
		Inventory inventory = mc.player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(ModItems.ENERGY_SHIELD_IMPLANT.get())) {
				total += stack.getCount();
			}
		}
		return total;
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.render(guiGraphics, mouseX, mouseY, partialTick);

		int centerX = this.width / 2;
		int centerY = this.height / 2 - 40;

		guiGraphics.fill(centerX - 100, centerY - 30, centerX + 100, centerY + 90, 0x80000000);

		guiGraphics.drawCenteredString(this.font, this.title, centerX, centerY - 24, 0xFFFFFF);

		if (this.implanted) {
			guiGraphics.drawCenteredString(this.font,
					Component.translatable("screen.portal_gun_mod_1785071291.surgery.implanted"),
					centerX, centerY, 0xAAFFAA);

			// The energy line is cyan while any energy remains and red at zero.
			guiGraphics.drawCenteredString(this.font,
					Component.translatable("screen.portal_gun_mod_1785071291.surgery.energy",
							this.energy, this.maxEnergy),
					centerX, centerY + 12, this.energy > 0 ? 0x55FFFF : 0xFF5555);
		} else {
			guiGraphics.drawCenteredString(this.font,
					Component.translatable("screen.portal_gun_mod_1785071291.surgery.not_implanted"),
					centerX, centerY, 0xAAAAAA);
		}

		if (!this.implantButton.active) {
			guiGraphics.drawCenteredString(this.font,
					Component.translatable("screen.portal_gun_mod_1785071291.surgery.no_implant_item"),
					centerX, centerY + 76, 0xAAAAAA);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps a single-player game running behind the screen.
		return false;
	}
}
