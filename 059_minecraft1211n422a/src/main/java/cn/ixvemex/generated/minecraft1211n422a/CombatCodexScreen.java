/*
 * Draws a tabbed client screen that reads its numbers from ClientQiState, ClientManaState, the
 * local player's attributes and CriticalSystem. init centres the panel and builds the tab buttons,
 * plus upgrade buttons when the skills page is showing. A tab click changes the page and rebuilds
 * the widgets. On the skills page, tick compares ClientQiState's fingerprint with the one saved at
 * build time and rebuilds when it changes, so button labels and enabled state follow the synced
 * state. Each frame, renderBackground draws the current page and refills the hover rectangles.
 * render then draws the widgets and the tooltip of the first rectangle under the mouse. Upgrade
 * clicks are sent to the server as QiActionPayload, and the screen never changes the local state
 * itself.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CombatCodexScreen extends Screen {
	/**
	 * The selected page lives in a field that init does not reset, so it survives every widget
	 * rebuild.
	 */
	private enum Page {
		STATUS,
		SKILLS,
		ABILITIES
	}

	private static final int PANEL_WIDTH = 424;
	private static final int PANEL_HEIGHT = 246;
	private static final int TAB_WIDTH = 126;
	private static final int TAB_GAP = 8;
	private static final int BACKGROUND_TOP = 0xF0221113;
	private static final int BACKGROUND_BOTTOM = 0xF0180A0C;
	private static final int OUTLINE = 0xFFC9A25C;
	private static final int DIVIDER = 0xFF8E5A3A;
	private static final int TITLE_COLOR = 0xFFFFE3B0;
	private static final int LABEL_COLOR = 0xFFD8C4B0;
	private static final int VALUE_COLOR = 0xFFFFFFFF;
	private static final int HINT_COLOR = 0xFFB99A80;

	/**
	 * Refilled on every frame by the page renderers. render reads it only after super.render,
	 * which calls renderBackground first.
	 */
	private final List<HoverRow> hoverRows = new ArrayList<>();
	private Page page = Page.STATUS;
	private int left;
	private int top;
	/**
	 * Holds a sentinel until init saves the real fingerprint that tick compares against.
	 */
	private int lastFingerprint = Integer.MIN_VALUE;

	public CombatCodexScreen() {
		super(Component.translatable("gui.dimensional_mana.combat_codex.title"));
	}

	@Override
	protected void init() {
		// Centres the fixed 424 by 246 panel. On a window narrower than the panel, left becomes
		// negative and the panel runs off both edges.
		left = (width - PANEL_WIDTH) / 2;
		top = (height - PANEL_HEIGHT) / 2;
		// Drops widgets from an earlier layout so that a repeated init does not stack duplicate
		// tabs or buttons.
		clearWidgets();
		addTab(Page.STATUS, "gui.dimensional_mana.combat_codex.tab.status", 0);
		addTab(Page.SKILLS, "gui.dimensional_mana.combat_codex.tab.skills", 1);
		addTab(Page.ABILITIES, "gui.dimensional_mana.combat_codex.tab.abilities", 2);
		// Upgrade buttons exist only on the skills page, so the other pages have no
		// state-dependent widgets.
		if (page == Page.SKILLS) {
			addSkillButtons();
		}
		// Saved after the buttons are built, so a later change in ClientQiState makes tick rebuild
		// them once.
		lastFingerprint = ClientQiState.fingerprint();
	}

	/**
	 * Tab x is left + 14 + index * 134. For example, index 2 starts at left + 282 and ends at left
	 * + 408, which is still inside the 424-wide panel.
	 */
	private void addTab(Page target, String translation, int index) {
		Button button = Button
			.builder(Component.translatable(translation), clicked -> {
				page = target;
				rebuildWidgets();
			})
			.bounds(left + 14 + index * (TAB_WIDTH + TAB_GAP), top + 10, TAB_WIDTH, 20)
			.build();
		// The tab for the open page is disabled, which marks it as selected and prevents a
		// pointless rebuild.
		button.active = page != target;
		addRenderableWidget(button);
	}

	/**
	 * Places the buttons on the same two-column grid that renderSkills uses for its cards. For
	 * example, skill index 3 gives column 1 and row 1, so its card sits at left + 220, top + 128.
	 * The button goes at card x + 150 with width 44, which ends exactly at the card's 194-pixel
	 * right edge.
	 */
	private void addSkillButtons() {
		QiProgression.Skill[] skills = QiProgression.Skill.values();
		for (int i = 0; i < skills.length; i++) {
			QiProgression.Skill skill = skills[i];
			int column = i % 2;
			int row = i / 2;
			int x = left + 20 + column * 200;
			int y = top + 78 + row * 50;
			int rank = ClientQiState.skill(skill);
			int cost = QiProgression.skillCostForNextRank(rank);
			// Rank 20 is treated as the cap and shows the max label, even though a cost is still
			// computed.
			Component buttonText = rank >= 20
				? Component.translatable("gui.dimensional_mana.qi_skill.max")
				: Component.translatable("gui.dimensional_mana.qi_skill.upgrade_button", cost);
			Button upgrade = Button
				.builder(buttonText,
					clicked -> PacketDistributor.sendToServer(new QiActionPayload("upgrade", skill.id(), 0)))
				.bounds(x + 150, y + 16, 44, 18)
				.build();
			// Disabled at the cap or when the available skill points are below the cost.
			upgrade.active = rank < 20 && ClientQiState.skillPoints() >= cost;
			upgrade.setTooltip(
				Tooltip.create(
					Component.translatable(
						"gui.dimensional_mana.qi_skill.upgrade_tooltip",
						Component.translatable(skill.translation()),
						cost
					)));
			addRenderableWidget(upgrade);
		}
	}

	@Override
	public void tick() {
		// The other pages draw only text that is re-read every frame, so they never need a
		// rebuild.
		if (page == Page.SKILLS && ClientQiState.fingerprint() != lastFingerprint) {
			rebuildWidgets();
		}
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Dims the whole window behind the panel before the panel gradient is drawn.
		graphics.fill(0, 0, width, height, 0xAA100508);
		graphics.fillGradient(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, BACKGROUND_TOP, BACKGROUND_BOTTOM);
		graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, OUTLINE);
		graphics.fill(left + 10, top + 36, left + PANEL_WIDTH - 10, top + 38, DIVIDER);
		graphics.drawCenteredString(font, title, width / 2, top - 13, TITLE_COLOR);
		// Cleared before the page renders so that only the current page's rectangles can produce
		// tooltips.
		hoverRows.clear();

		switch (page) {
			case STATUS -> renderStatus(graphics);
			case SKILLS -> renderSkills(graphics);
			case ABILITIES -> renderAbilities(graphics);
		}
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		for (HoverRow row : hoverRows) {
			// Bounds are half-open. When rectangles overlap, the one added first wins because of
			// the break.
			if (mouseX >= row.x && mouseX < row.x + row.width && mouseY >= row.y && mouseY < row.y + row.height) {
				graphics.renderComponentTooltip(font, row.tooltip, mouseX, mouseY);
				break;
			}
		}
	}

	private void renderStatus(GuiGraphics graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		// Without a local player the status page draws only the frame and title.
		if (minecraft.player == null) {
			return;
		}
		LocalPlayer player = minecraft.player;

		int leftX = left + 20;
		int rightX = left + 220;
		int y = top + 48;

		graphics.drawString(font, Component.translatable("gui.dimensional_mana.combat_codex.section.base"), leftX, y, 0xFFFFC46B, false);
		y += 13;
		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.health",
			format(player.getHealth()) + " / " + format(player.getMaxHealth()),
			"gui.dimensional_mana.combat_codex.health.source"
		);
		y += 15;
		drawAttributeRow(graphics, leftX, y, "gui.dimensional_mana.combat_codex.armor", Attributes.ARMOR);
		y += 15;
		drawAttributeRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.toughness",
			Attributes.ARMOR_TOUGHNESS
		);
		y += 15;
		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.battle_qi",
			ClientManaState.battleQi() + " / " + ClientManaState.maxBattleQi(),
			"gui.dimensional_mana.combat_codex.battle_qi.source"
		);
		int barY = y + 10;
		int barWidth = 168;
		// Bar fill is zero when the maximum is not positive, otherwise the ratio capped at 1 times
		// 168. For example, 30 of 120 gives 0.25 * 168 = 42 pixels.
		int filled = ClientManaState.maxBattleQi() <= 0
			? 0
			: (int) Math.round(Math.min(1.0D, (double) ClientManaState.battleQi() / Math.max(1, ClientManaState.maxBattleQi())) * barWidth);
		graphics.fill(leftX, barY, leftX + barWidth, barY + 5, 0xFF3A2318);
		graphics.fill(leftX, barY, leftX + Math.max(0, Math.min(barWidth, filled)), barY + 5, 0xFFFFC84A);
		graphics.renderOutline(leftX, barY, barWidth, 5, 0xFFB88A45);
		y += 19;

		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.qi_regen",
			String.format(Locale.ROOT, "%.1f", qiRegenPerSecond()) + " /s",
			"gui.dimensional_mana.combat_codex.qi_regen.source"
		);
		y += 15;
		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.qi_condense",
			String.format(Locale.ROOT, "+%.1f", qiCondenseBonusPerPoint()),
			"gui.dimensional_mana.combat_codex.qi_condense.source"
		);

		y = top + 48;
		graphics.drawString(font, Component.translatable("gui.dimensional_mana.combat_codex.section.melee"), rightX, y, 0xFFFFC46B, false);
		y += 13;
		drawAttributeRow(
			graphics,
			rightX,
			y,
			"gui.dimensional_mana.combat_codex.melee_damage",
			Attributes.ATTACK_DAMAGE
		);
		// Wearing the glove shows "+15%"; otherwise the row shows "+0%".
		double meleeBonus = BattleQiGloveItem.worn(player) ? 0.15F : 0.0D;
		y += 15;
		drawRow(
			graphics,
			rightX,
			y,
			"gui.dimensional_mana.combat_codex.melee_bonus",
			String.format(Locale.ROOT, "+%.0f%%", meleeBonus * 100.0D),
			"gui.dimensional_mana.combat_codex.melee_bonus.source"
		);
		AttributeInstance attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
		// A player without the attribute shows 0.00.
		double speed = attackSpeed == null ? 0.0D : attackSpeed.getValue();
		y += 15;
		drawRow(
			graphics,
			rightX,
			y,
			"gui.dimensional_mana.combat_codex.attack_speed",
			String.format(Locale.ROOT, "%.2f", speed),
			"gui.dimensional_mana.combat_codex.attack_speed.source"
		);
		// With no level loaded, the rows fall back to a 0% chance and a 100% multiplier.
		double critChance = minecraft.level == null
			? 0.0D
			: CriticalSystem.chance(minecraft.level.getDifficulty());
		double critDamage = minecraft.level == null
			? 1.0D
			: CriticalSystem.multiplier(minecraft.level.getDifficulty());
		y += 15;
		drawRow(
			graphics,
			rightX,
			y,
			"gui.dimensional_mana.combat_codex.crit_chance",
			String.format(Locale.ROOT, "%.0f%%", critChance * 100.0D),
			"gui.dimensional_mana.combat_codex.crit_chance.source"
		);
		y += 15;
		drawRow(
			graphics,
			rightX,
			y,
			"gui.dimensional_mana.combat_codex.crit_damage",
			String.format(Locale.ROOT, "%.0f%%", critDamage * 100.0D),
			"gui.dimensional_mana.combat_codex.crit_damage.source"
		);
		y += 15;
		drawRow(
			graphics,
			rightX,
			y,
			"gui.dimensional_mana.combat_codex.execute",
			String.format(Locale.ROOT, "%d%%", ClientQiState.skill(QiProgression.Skill.EXECUTE)),
			"gui.dimensional_mana.combat_codex.execute.source"
		);

		// The defense section is anchored to the panel bottom at top + 172, not placed after the
		// rows above.
		y = top + PANEL_HEIGHT - 74;
		graphics.drawString(font, Component.translatable("gui.dimensional_mana.combat_codex.section.defense"), leftX, y, 0xFFFFC46B, false);
		y += 13;
		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.perfect_window",
			"5 tick",
			"gui.dimensional_mana.combat_codex.perfect_window.source"
		);
		// The value shown grows by 2 percentage points per IRON_WALL rank.
		double parry = 10.000002384185791D + ClientQiState.skill(QiProgression.Skill.IRON_WALL)
			* 2.0D;
		y += 15;
		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.parry_reduction",
			String.format(Locale.ROOT, "%.0f%%", parry),
			"gui.dimensional_mana.combat_codex.parry_reduction.source"
		);
		// Starts at 75 and adds 5 per MIKIRI rank. For example, rank 3 shows "+90%".
		double vulnerability = 75.0D + ClientQiState.skill(QiProgression.Skill.MIKIRI)
			* 5.0D;
		y += 15;
		drawRow(
			graphics,
			leftX,
			y,
			"gui.dimensional_mana.combat_codex.vulnerability",
			String.format(Locale.ROOT, "+%.0f%%", vulnerability),
			"gui.dimensional_mana.combat_codex.vulnerability.source"
		);
		graphics.drawString(
			font,
			Component.translatable("gui.dimensional_mana.combat_codex.status_hint"),
			rightX,
			top + PANEL_HEIGHT - 26,
			HINT_COLOR,
			false
		);
	}

	/**
	 * A flat 1.0 per second while the charm is worn, otherwise 0.
	 */
	private double qiRegenPerSecond() {
		return ClientQiState.wearing(SwordsmanCharmItem.class)
			? 1.0D
			: 0.0D;
	}

	/**
	 * Adds 0.1 per RECOVERY rank. For example, rank 5 is shown as "+0.5".
	 */
	private double qiCondenseBonusPerPoint() {
		return ClientQiState.skill(QiProgression.Skill.RECOVERY)
			* 0.1D;
	}

	private void renderSkills(GuiGraphics graphics) {
		int x = left + 20;
		int y = top + 48;
		graphics.drawString(
			font,
			Component.translatable("gui.dimensional_mana.qi_level", ClientQiState.level(), 15),
			x,
			y,
			0xFFFFD86B,
			false
		);
		// Level 15 is treated as the cap, and the text replaces the experience numbers.
		String xp = ClientQiState.level() >= 15
			? Component.translatable("gui.dimensional_mana.magic_xp.max").getString()
			: ClientQiState.experience() + " / " + ClientQiState.requiredExperience();
		graphics.drawString(
			font,
			Component.translatable("gui.dimensional_mana.qi_xp", xp),
			x + 150,
			y,
			0xFFE8C08A,
			false
		);
		graphics.drawString(
			font,
			Component.translatable("gui.dimensional_mana.qi_skill_points", ClientQiState.skillPoints()),
			x + 300,
			y,
			0xFF84FFB2,
			false
		);
		int required = ClientQiState.requiredExperience();
		// Experience is multiplied as a long before dividing, and the result is capped at the
		// 384-pixel bar. For example, 50 of 200 fills 96 pixels. At the cap, or when required is
		// not positive, the bar is full.
		int progressWidth = ClientQiState.level() < 15 && required > 0
			? (int) Math.min(384L, ClientQiState.experience() * 384L / required)
			: 384;
		graphics.fill(x, y + 12, x + 384, y + 18, 0xFF38201B);
		graphics.fill(x, y + 12, x + Math.max(0, progressWidth), y + 18, 0xFFC9622F);
		graphics.renderOutline(x, y + 12, 384, 6, 0xFFD9A15C);
		graphics.drawString(font, Component.translatable("gui.dimensional_mana.qi_xp_rule"), x, y + 22, HINT_COLOR, false);

		QiProgression.Skill[] skills = QiProgression.Skill.values();
		for (int i = 0; i < skills.length; i++) {
			QiProgression.Skill skill = skills[i];
			int column = i % 2;
			int row = i / 2;
			int cardX = x + column * 200;
			// Uses the same grid as addSkillButtons so each upgrade button overlays the right end
			// of its card.
			int cardY = top + 78 + row * 50;
			int rank = ClientQiState.skill(skill);
			graphics.fill(cardX, cardY, cardX + 194, cardY + 40, 0xA0301A18);
			// A gold outline marks a skill at the rank 20 cap.
			graphics.renderOutline(cardX, cardY, 194, 40, rank >= 20 ? 0xFFFFD86B : 0xFF8E5A3A);
			graphics.drawString(font, Component.translatable(skill.translation()), cardX + 6, cardY + 4, 0xFFFFF0DC, false);
			graphics.drawString(
				font,
				Component.literal(rank + " / 20"),
				cardX + 6,
				cardY + 15,
				rank >= 20 ? 0xFFFFD86B : 0xFFC2A98F,
				false
			);
			List<Component> tooltip = List.of(
				Component.translatable(skill.translation()).withStyle(ChatFormatting.GOLD),
				Component.translatable("gui.dimensional_mana.qi_skill.effect." + skill.id(), rank)
					.withStyle(ChatFormatting.GRAY),
				Component.translatable("gui.dimensional_mana.qi_skill.cost_rule").withStyle(ChatFormatting.DARK_GRAY)
			);
			// The hover area stops short of the upgrade button on the right of the card.
			hoverRows.add(new HoverRow(cardX, cardY, 194 - 44, 40, tooltip));
		}
	}

	private void renderAbilities(GuiGraphics graphics) {
		int x = left + 20;
		int y = top + 48;
		graphics.drawString(
			font,
			Component.translatable("gui.dimensional_mana.qi_ability.title"),
			x,
			y,
			0xFFFFC46B,
			false
		);
		graphics.drawString(
			font,
			Component.translatable("gui.dimensional_mana.qi_ability.slot_hint", Component.keybind("key.dimensional_mana.qi_cast"), ClientQiState.selectedSlot() + 1),
			x,
			y + 12,
			HINT_COLOR,
			false
		);

		QiProgression.Ability[] abilities = QiProgression.Ability.values();
		for (int i = 0; i < abilities.length; i++) {
			QiProgression.Ability ability = abilities[i];
			// Ability cards are 50 pixels tall and stacked 56 apart, which leaves a 6-pixel gap.
			int cardY = y + 28 + i * 56;
			boolean learned = ClientQiState.learned(ability);
			// A value of -1 means the ability sits in none of the three slots.
			int slot = slotOf(ability);
			graphics.fill(x, cardY, x + 384, cardY + 50, learned ? 0xA03A1B16 : 0x80201616);
			graphics.renderOutline(x, cardY, 384, 50, learned ? 0xFFFFC46B : 0xFF5C453A);
			graphics.drawString(
				font,
				Component.translatable(ability.translation()),
				x + 6,
				cardY + 4,
				learned ? 0xFFFFF0DC : 0xFF8A7568,
				false
			);
			graphics.drawString(
				font,
				Component.translatable(
					learned
						? "gui.dimensional_mana.qi_ability.learned"
						: "gui.dimensional_mana.qi_ability.locked"
				),
				x + 150,
				cardY + 4,
				learned ? 0xFF84FFB2 : 0xFFB07A6A,
				false
			);
			if (learned) {
				graphics.drawString(
					font,
					Component.translatable("gui.dimensional_mana.qi_ability.equipped", slot >= 0 ? slot + 1 : 0),
					x + 260,
					cardY + 4,
					0xFFE8C08A,
					false
				);
			}
			graphics.drawString(
				font,
				Component.translatable("gui.dimensional_mana.qi_manual." + ability.id() + ".1"),
				x + 6,
				cardY + 17,
				0xFFC2A98F,
				false
			);
			graphics.drawString(
				font,
				Component.translatable("gui.dimensional_mana.qi_manual.cost", ability.cost()),
				x + 6,
				cardY + 29,
				0xFF7FDFFF,
				false
			);
			graphics.drawString(
				font,
				Component.translatable("gui.dimensional_mana.qi_manual." + ability.id() + ".2"),
				x + 6,
				cardY + 40,
				HINT_COLOR,
				false
			);
			hoverRows.add(
				new HoverRow(
					x,
					cardY,
					384,
					50,
					List.of(
						Component.translatable(ability.translation()).withStyle(ChatFormatting.GOLD),
						Component.translatable("gui.dimensional_mana.qi_manual.cost", ability.cost())
							.withStyle(ChatFormatting.AQUA),
						Component.translatable("gui.dimensional_mana.qi_manual." + ability.id() + ".1")
							.withStyle(ChatFormatting.GRAY),
						Component.translatable("gui.dimensional_mana.qi_manual." + ability.id() + ".2")
							.withStyle(ChatFormatting.GRAY),
						Component.translatable("gui.dimensional_mana.qi_ability.obtain")
							.withStyle(ChatFormatting.DARK_GRAY)
					)
				)
			);
		}
	}

	/**
	 * Compares the ability id with slots 0 to 2 in order and returns the first match.
	 */
	private static int slotOf(QiProgression.Ability ability) {
		for (int i = 0; i < 3; i++) {
			if (ability.id().equals(ClientQiState.slotId(i))) {
				return i;
			}
		}
		return -1;
	}

	private void drawAttributeRow(
		GuiGraphics graphics,
		int x,
		int y,
		String label,
		Holder<Attribute> attribute
	) {
		// Uses the screen's own minecraft reference. A missing player or attribute shows 0.
		AttributeInstance instance = minecraft.player == null ? null : minecraft.player.getAttribute(attribute);
		double value = instance == null ? 0.0D : instance.getValue();
		// The label key is passed again as the source, so these tooltips repeat the label text in
		// gray.
		drawRow(graphics, x, y, label, format(value), label);
	}

	private void drawRow(GuiGraphics graphics, int x, int y, String label, String value, String source) {
		graphics.drawString(font, Component.translatable(label), x, y, LABEL_COLOR, false);
		graphics.drawString(font, value, x + 112, y, VALUE_COLOR, false);
		// The hover box is 200 by 13 pixels and starts 2 pixels above the text, so it covers both
		// the label and the value column.
		hoverRows.add(
			new HoverRow(
				x,
				y - 2,
				200,
				13,
				List.of(
					Component.translatable(label).withStyle(ChatFormatting.GOLD),
					Component.translatable(source).withStyle(ChatFormatting.GRAY)
				)
			)
		);
	}

	private static String format(double value) {
		// Whole numbers print without decimals and others with two. For example, 20.0 gives "20"
		// and 7.5 gives "7.50".
		return value == Math.rint(value) ? String.format("%.0f", value) : String.format("%.2f", value);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the codex is open.
		return false;
	}

	/**
	 * One tooltip rectangle in screen coordinates, rebuilt on each frame.
	 */
	private record HoverRow(int x, int y, int width, int height, List<Component> tooltip) {
	}
}
