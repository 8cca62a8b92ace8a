/*
 * Lays out and draws the Auto-Crafting upgrade's open settings tab: a row of three toggle buttons,
 * a 3x3 grid of pattern slots and a result slot beneath it. The constructor fixes the grid origin
 * in screen coordinates, and both moveSlotsToTab and renderBg place things relative to that same
 * origin, so slots and their painted backgrounds stay aligned. Slot positions are stored relative
 * to the screen's gui left and top, while backgrounds are drawn in absolute screen coordinates.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.upgrades.AutoCraftingUpgradeContainer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinition;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinitions;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ToggleButton;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Dimension;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.GuiHelper;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.TextureBlitData;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.UV;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogicContainer;

/**
 * The open settings tab of the Auto-Crafting upgrade: a 3x3 pattern grid, a crafting-result slot,
 * a recipe-confirm toggle, and Match-Durability / Match-NBT toggles.
 */
public class AutoCraftingUpgradeTab extends UpgradeSettingsTab<AutoCraftingUpgradeContainer> {
	// Top-left corner of the grid background in screen coords.
	private final int gridLeft;
	private final int gridTop;

	private static final int CELL = 18;
	private static final TextureBlitData DOWN_ARROW = new TextureBlitData(GuiHelper.GUI_CONTROLS,
			new UV(97, 216), new Dimension(15, 8));

	public AutoCraftingUpgradeTab(AutoCraftingUpgradeContainer upgradeContainer, Position position,
			StorageScreenBase<?> screen, Component tabLabel, Component closedTooltip) {
		super(upgradeContainer, position, screen, tabLabel, closedTooltip);

		// The toggles sit 24 px below the tab's top edge, spaced 18 px apart at x+3, x+21 and
		// x+39.
		int rowY = y + 24;
		// Recipe-confirm toggle (reuses ALLOW_LIST icons with 已确认 / 未确认 tooltips).
		addHideableChild(new ToggleButton(new Position(x + 3, rowY), recipeConfirmDefinition(),
				mouseButton -> {
					AutoCraftingUpgradeContainer c = getContainer();
					// Sends the inverse of the wrapper's current confirmed flag rather than
					// flipping any local state, so the button shows whatever the wrapper reports.
					c.sendBooleanToServer("autoCraftConfirm",
							!c.getUpgradeWrapper().isRecipeConfirmed());
				},
				() -> getContainer().getUpgradeWrapper().isRecipeConfirmed()));
		// Match-durability / Match-NBT filter toggles.
		ContentsFilterLogicContainer fl = upgradeContainer.getFilterLogicContainer();
		addHideableChild(new ToggleButton(new Position(x + 21, rowY), ButtonDefinitions.MATCH_DURABILITY,
				mouseButton -> fl.setMatchDurability(!fl.shouldMatchDurability()), fl::shouldMatchDurability));
		addHideableChild(new ToggleButton(new Position(x + 39, rowY), ButtonDefinitions.MATCH_NBT,
				mouseButton -> fl.setMatchNbt(!fl.shouldMatchNbt()), fl::shouldMatchNbt));

		// The minus one leaves room for the slot background border; slots are later placed one
		// pixel further in.
		gridLeft = x + 3 - 1;
		gridTop = y + 44 - 1;
		// Height example: gridTop - y is 43, so the open tab is 43 + 72 + 18 + 8 = 141 px tall,
		// reaching below the result slot.
		openTabDimension = new Dimension(63, (gridTop - y) + 72 + 18 + 8);
	}

	private static ButtonDefinition.Toggle<Boolean> recipeConfirmDefinition() {
		// Reuses the allow-list textures for the true and false states but swaps in the confirmed
		// and unconfirmed tooltips.
		Map<Boolean, ToggleButton.StateData> allowList = ButtonDefinitions.ALLOW_LIST.getStateData();
		ToggleButton.StateData on =
				new ToggleButton.StateData(allowList.get(Boolean.TRUE).getTexture(), Component.m_237113_("已确认"));
		ToggleButton.StateData off =
				new ToggleButton.StateData(allowList.get(Boolean.FALSE).getTexture(), Component.m_237113_("未确认"));
		return ButtonDefinitions.createToggleButtonDefinition(ButtonDefinitions.getBooleanStateData(on, off));
	}

	@Override
	protected void moveSlotsToTab() {
		AutoCraftingUpgradeContainer container = getContainer();
		List<Slot> slots = container.getSlots();
		int base = container.getGridSlotBaseIndex();
		int screenLeft = screen.getGuiLeft();
		int screenTop = screen.getGuiTop();

		// Park the slots before the grid offscreen.
		for (int i = 0; i < base; i++) {
			// Slots before the grid belong to other content and are moved far outside the visible
			// area so they neither render nor take clicks.
			SlotPositioner.moveTo(slots.get(i), -2000, -2000);
		}
		// 3x3 crafting grid.
		for (int i = 0; i < 9; i++) {
			Slot s = slots.get(base + i);
			int col = i % 3;
			int row = i / 3;
			// Example: i = 5 gives col 2, row 1, so the slot sits at gridLeft + 37 and gridTop +
			// 19, minus the screen origin.
			SlotPositioner.moveTo(s, gridLeft + 1 + col * CELL - screenLeft, gridTop + 1 + row * CELL - screenTop);
		}
		// Result slot below the grid, under the arrow.
		SlotPositioner.moveTo(container.getResultSlot(),
				gridLeft + 19 - screenLeft, gridTop + 72 - screenTop);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, Minecraft minecraft, int mouseX, int mouseY) {
		super.renderBg(guiGraphics, minecraft, mouseX, mouseY);
		// A closed tab draws only what the base class draws.
		if (!isOpen) {
			return;
		}
		// The arrow goes below the three 18 px rows; the result background is drawn 5 px up and
		// left of the result slot so its frame surrounds it.
		GuiHelper.renderSlotsBackground(guiGraphics, gridLeft, gridTop, 3, 3);
		// Down arrow between the grid and the result slot.
		GuiHelper.blit(guiGraphics, gridLeft + 19, gridTop + 57, DOWN_ARROW);
		// Result-slot background.
		GuiHelper.blit(guiGraphics, gridLeft + 14, gridTop + 67,
				GuiHelper.CRAFTING_RESULT_SLOT);
	}

}
