/*
 * Client screen for the price tuner menu, which holds one target slot (menu slot 0) above the
 * player inventory. When the target item changes, refreshFromConfig loads the item's custom price
 * from AdminConfig, or else its base price, into a numeric field and decides whether the save
 * button is usable. containerTick compares the slot's item id every tick to trigger that refresh.
 * The two buttons send a PriceTuneActionPayload to the server with an action code and the parsed
 * price; the screen itself only reads prices. Every frame the labels redraw the item name, base
 * price, custom price and saleability.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.AdminConfig;
import cn.ixvemex.generated.unlockchunk.CoinCategories;
import cn.ixvemex.generated.unlockchunk.CoinPrices;
import cn.ixvemex.generated.unlockchunk.PriceTuneActionPayload;
import cn.ixvemex.generated.unlockchunk.PriceTunerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 物品估价台：单物品槽 + 价格输入框。
 * <p>
 * 槽里放一个物品后，屏幕会读出：物品名、基础售价、当前自定义价。输入一个价
 * （1..1000000）点"定价"就为该物品设定价格；点"删除"清掉这条自定义价。
 */
@OnlyIn(Dist.CLIENT)
public class PriceTunerScreen extends AbstractContainerScreen<PriceTunerMenu> {
	private static final int PANEL_WIDTH = 176;
	private static final int PANEL_HEIGHT = 210;

	/**
	 * Y offset from topPos shared by the price field, both buttons and the input-row background in
	 * renderBg, so changing it moves them together.
	 */
	private static final int FIELD_Y = 78;
	private static final int HINT_Y = 100;
	private static final int HINT2_Y = 110;

	private EditBox priceField;
	private Button saveButton;
	/** 上一次显示的物品 id。目标槽一变就重新拉取价格，填进输入框。 */
	private String lastItemId = "";

	public PriceTunerScreen(PriceTunerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = PANEL_WIDTH;
		this.imageHeight = PANEL_HEIGHT;
		this.titleLabelY = 6;
		this.inventoryLabelY = 120;
	}

	/**
	 * Builds a translation key under this screen's namespace, e.g. k("save") gives
	 * "screen.unlockchunk.price_tuner.save".
	 */
	private static String k(String path) {
		return "screen.unlockchunk.price_tuner." + path;
	}

	/** 目标槽（menu 槽 0）当前物品。 */
	private ItemStack target() {
		// Slot 0 is the target slot; renderTooltip relies on the same index.
		return this.menu.slots.get(0).getItem();
	}

	@Override
	protected void init() {
		super.init();

		this.priceField = new EditBox(this.font, this.leftPos + 8, this.topPos + FIELD_Y, 78, 18,
				Component.translatable(k("price")));
		// Seven digits allow values up to 9999999, so parsePrice still clamps to 1000000.
		this.priceField.setMaxLength(7);  // 1000000 = 7 位。
		// Any edit that would leave non-digits is refused, so letters, signs and spaces cannot be
		// typed. The empty string is allowed so the field can be cleared.
		this.priceField.setFilter(s -> s.isEmpty() || s.matches("\\d{1,7}"));
		this.priceField.setSuggestion(Component.translatable(k("price_hint")).getString());
		this.priceField.setTooltip(Tooltip.create(Component.translatable(k("price_tooltip"), 1000000)));
		this.addRenderableWidget(this.priceField);

		// 动作 0 = 定价，1 = 删除。
		this.saveButton = Button.builder(Component.translatable(k("save")), b -> send(0))
				.bounds(this.leftPos + 90, this.topPos + FIELD_Y, 40, 18)
				.tooltip(Tooltip.create(Component.translatable(k("save_tooltip"))))
				.build();
		this.addRenderableWidget(this.saveButton);
		// Delete sends action 1; send passes price 0 for it and ignores the field.
		this.addRenderableWidget(Button.builder(Component.translatable(k("clear")), b -> send(1))
				.bounds(this.leftPos + 132, this.topPos + FIELD_Y, 36, 18)
				.tooltip(Tooltip.create(Component.translatable(k("clear_tooltip"))))
				.build());

		this.lastItemId = "";
		// init runs again when the window is resized and rebuilds the field empty. Refreshing here
		// refills it from the config, so an unsaved typed price is replaced.
		refreshFromConfig();
		this.setInitialFocus(this.priceField);
	}

	private void send(int action) {
		// Only action 0 reads the field; any other action sends price 0.
		int price = action == 0 ? parsePrice() : 0;
		// An empty field, or one like "0000" that parses to 0, sends nothing for a save.
		if (action == 0 && price <= 0)
			return;  // 未填价不发送。
		// The payload carries no item, only the action code and the price.
		PacketDistributor.sendToServer(new PriceTuneActionPayload(action, price));
	}

	/** 解析输入框；空或非法为 0，上限 1000000。 */
	private int parsePrice() {
		// Returns 0 if called before init has created the field.
		String s = this.priceField == null ? "" : this.priceField.getValue().trim();
		if (s.isEmpty())
			return 0;
		try {
			// Example: "9999999" is clamped to 1000000. The filter limits input to seven digits,
			// so parseInt cannot overflow; the catch returns 0 for anything that still fails to
			// parse.
			return Math.min(1000000, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 拉目标物品的自定义/基础价填进输入框。 */
	public void refreshFromConfig() {
		// Does nothing before init has built the widgets.
		if (this.priceField == null)
			return;
		ItemStack stack = target();
		Integer existing = stack.isEmpty() ? null : AdminConfig.priceOf(stack.getItem());
		// A custom price wins over the base price. With neither, shown is 0 and the field is
		// cleared.
		int shown = existing != null ? existing : defaultPrice(stack);
		// An empty slot maps to "", the same value init sets, so an empty slot at open does not
		// keep triggering refreshes.
		String id = stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		// Recording the id stops containerTick from refreshing again until the slot's item
		// changes.
		this.lastItemId = id;
		// 价格为 0 时清空输入框。
		if (shown > 0) {
			this.priceField.setValue(Integer.toString(shown));
		} else {
			this.priceField.setValue("");
		}
		if (this.saveButton != null) {
			// This ignores the field value; the next containerTick also requires parsePrice() > 0.
			this.saveButton.active = !stack.isEmpty() && !CoinCategories.isNeverSold(stack);
		}
	}

	/** 当前基础售价（不考虑自定义）。 */
	private static int defaultPrice(ItemStack stack) {
		if (stack.isEmpty())
			return 0;
		// The base price from CoinPrices is used only if it is positive. Otherwise the item's
		// category unit price is used, or 0 if no category resolves.
		Integer base = CoinPrices.basePriceOf(stack.getItem());
		if (base != null && base > 0)
			return base;
		return CoinCategories.resolve(stack).map(CoinCategories::unitPrice).orElse(0);
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		ItemStack stack = target();
		// Items are compared by registry id, so swapping in another stack of the same item keeps
		// the typed value.
		String id = stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		if (!id.equals(this.lastItemId)) {
			// 目标槽换了：拉新目标的价格填框。
			refreshFromConfig();
		}
		// 定价按钮仅在物品可卖且已填价时可点。
		if (this.saveButton != null) {
			// Recomputed every tick so the button follows typing, e.g. clearing the field disables
			// it.
			this.saveButton.active = !stack.isEmpty() && !CoinCategories.isNeverSold(stack) && parsePrice() > 0;
		}
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
		int x = this.leftPos, y = this.topPos, w = this.imageWidth;
		g.fillGradient(x, y, x + w, y + this.imageHeight, 0xFF2B2F3A, 0xFF15181D);
		g.renderOutline(x, y, w, this.imageHeight, 0xFF9A7B33);
		g.renderOutline(x + 1, y + 1, w - 2, this.imageHeight - 2, 0xFF3A4250);
		g.fillGradient(x + 2, y + 2, x + w - 2, y + 16, 0xFF3F4855, 0xFF262C36);
		g.hLine(x + 2, x + w - 3, y + 16, 0xFF9A7B33);

		// target slot 24x22.
		int sx = x + 5, sy = y + 18;
		// Frame for the target slot, 24x22 at panel offset (5, 18); the label text starts to its
		// right at x 32.
		g.fill(sx, sy, sx + 24, sy + 22, 0xFF141820);
		g.renderOutline(sx, sy, 24, 22, 0xFF9A7B33);

		// 输入行的背景。
		g.fill(x + 6, y + FIELD_Y - 3, x + w - 6, y + FIELD_Y + 21, 0xFF1B2029);
		g.renderOutline(x + 6, y + FIELD_Y - 3, w - 12, 24, 0xFF2C333F);

		// 玩家背包格背景。
		int invY = y + 130;
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++)
				g.fill(x + 7 + col * 18, invY + row * 18, x + 25 + col * 18, invY + 18 + row * 18, 0xFF10141A);
		// The hotbar row starts at invY+58, 4px below the main grid.
		for (int col = 0; col < 9; col++)
			g.fill(x + 7 + col * 18, invY + 58, x + 25 + col * 18, invY + 76, 0xFF10141A);
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		int w = this.imageWidth;
		g.drawCenteredString(this.font, this.title, w / 2, 5, 0xFFF0D48A);

		ItemStack stack = target();
		// Label coordinates are relative to the panel, so x 32 sits just right of the slot frame,
		// which ends at 29.
		int tx = 32;
		// 176 - 32 - 8 = 136px of text width before clip cuts a line.
		int maxWidth = w - tx - 8;
		if (stack.isEmpty()) {
			g.drawString(this.font, Component.translatable(k("empty")), tx, 20, 0xFF8E9AA8, false);
			g.drawString(this.font, Component.translatable(k("empty_hint")), tx, 32, 0xFF6F7B89, false);
		} else {
			String name = stack.getHoverName().getString();
			g.drawString(this.font, clip(name, maxWidth), tx, 20, 0xFFE8EDF2, false);

			// The base and custom prices are read separately so both can be shown even when a
			// custom price overrides the base.
			int base = defaultPrice(stack);
			Integer custom = AdminConfig.priceOf(stack.getItem());
			String baseTxt = base > 0
					? Component.translatable(k("base"), base).getString()
					: Component.translatable(k("base_none")).getString();
			g.drawString(this.font, clip(baseTxt, maxWidth), tx, 31, 0xFFB9C4D0, false);
			String customTxt = custom != null
					? Component.translatable(k("custom"), custom).getString()
					: Component.translatable(k("custom_none")).getString();
			g.drawString(this.font, clip(customTxt, maxWidth), tx, 42, custom != null ? 0xFF7CF7AE : 0xFF8E9AA8, false);

			boolean locked = CoinCategories.isNeverSold(stack);
			// An item counts as shippable when it is not never-sold and either resolves to a
			// category or has a custom price. A never-sold item gets its own text in the red
			// colour.
			boolean saleable = !locked && (CoinCategories.resolve(stack).isPresent() || custom != null);
			String saleText = Component.translatable(locked
					? k("never_sold")
					: saleable ? k("shippable") : k("not_shippable")).getString();
			int saleColor = saleable ? 0xFF7CF7AE : 0xFFB06A6A;
			g.drawString(this.font, clip(saleText, maxWidth), tx, 53, saleColor, false);
		}

		// 自定义条目计数。
		g.drawString(this.font,
				Component.translatable(k("count"), AdminConfig.customCount()),
				8, 64, 0xFF6F7B89, false);

		// 两行提示。
		g.drawString(this.font, Component.translatable(k("hint")), 8, HINT_Y, 0xFF9AA6B4, false);
		g.drawString(this.font, Component.translatable(k("hint2")), 8, HINT2_Y, 0xFF8E9AA8, false);
	}

	private String clip(String text, int maxWidth) {
		// Text that already fits is returned unchanged.
		if (this.font.width(text) <= maxWidth)
			return text;
		String ellipsis = "\u2026";
		// Leaves about 6px for the ellipsis, with at least 8px of text. Example: maxWidth 136
		// keeps up to 130px of text and then adds "…".
		String shown = this.font.plainSubstrByWidth(text, Math.max(8, maxWidth - 6));
		return shown + ellipsis;
	}

	@Override
	protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
		// Over a filled target slot, the tooltip is built from only the item name and its registry
		// id, not the stack's usual tooltip lines.
		if (this.hoveredSlot != null && this.hoveredSlot.index == 0 && this.hoveredSlot.hasItem()) {
			ItemStack stack = this.hoveredSlot.getItem();
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
			List<Component> lines = new ArrayList<>();
			lines.add(stack.getHoverName());
			lines.add(Component.literal(id.toString()).withStyle(ChatFormatting.DARK_GRAY));
			g.renderComponentTooltip(this.font, lines, mouseX, mouseY);
		} else {
			// All other slots keep the default tooltip.
			super.renderTooltip(g, mouseX, mouseY);
		}
	}
}
