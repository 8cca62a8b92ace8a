/*
 * Builds a two-tab editor for fuel burn times and smelting recipes, and applies each edit to
 * FlamingMod.RULES or FlamingMod.SMELT. When the game is connected to a remote server, each edit
 * is also sent as a "flaming ..." chat command. Each tab has a paginated table view and an
 * add/edit form. Which one is built depends on currentTab plus the adding or smeltAdding flag, and
 * every action changes these fields and then calls method_41843. Typed text is kept in draft
 * fields, and each form refills its text boxes from those drafts when it is built. Fuel tick edits
 * stay in the visible text boxes until saveVisibleRows writes them back. That save must run before
 * anything changes the page, the filter or the view, because the boxes map by position onto the
 * current page of entries.
 */
package cn.ixvemex.generated.flaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * Flaming's native Minecraft UI:
 * a searchable, paginated fuel table with tab-based fuel/smelting views.
 */
public final class FlamingConfigScreen extends class_437 {
	private static final int MAX_ROWS_PER_PAGE = 8;
	/**
	 * Vertical pitch of one table row; the row widgets themselves are ROW_HEIGHT - 5 = 22 tall,
	 * leaving a 5-pixel gap between rows.
	 */
	private static final int ROW_HEIGHT = 27;
	private static final int TITLE_Y = 8;
	private static final int TAB_BAR_Y = 24;
	private static final int TAB_HEIGHT = 18;

	private enum Tab {
		FUEL,
		SMELT
	}

	private final class_437 parent;
	private Tab currentTab = Tab.FUEL;
	/**
	 * Filtered snapshot of the editable fuel items, rebuilt by initTableView on every build;
	 * selected and the tick boxes index into this list, not into the rules.
	 */
	private final List<FuelRules.FuelEntry> entries = new ArrayList<>();
	/**
	 * One tick box per visible row, in row order: box i belongs to entries[page * rowsPerPage() +
	 * i], which is how saveVisibleRows finds the entry to update.
	 */
	private final List<class_342> tickFields = new ArrayList<>();
	private final List<FuelRowWidget> rowWidgets = new ArrayList<>();

	private int page;
	/**
	 * Absolute index into entries, not relative to the page; -1 means nothing is selected.
	 */
	private int selected = -1;
	private boolean adding;
	private class_342 searchField;
	private class_4185 deleteButton;
	private class_342 addItemField;
	private class_342 addTicksField;
	private String searchQuery = "";

	private final List<SmeltRules.SmeltEntry> smeltEntries = new ArrayList<>();
	private final List<SmeltRowWidget> smeltRowWidgets = new ArrayList<>();
	private int smeltPage;
	private int smeltSelected = -1;
	private boolean smeltAdding;

	/**
	 * True when the smelt form edits an existing recipe rather than adding one; smeltEditingInput
	 * keeps the original input id so a renamed input can have its old recipe removed.
	 */
	private boolean smeltEditing;
	private String smeltEditingInput = "";
	private SmeltRules.SmeltEntry smeltEditingEntry;

	private class_342 addInputField;
	private class_342 addOutputField;
	private class_342 addFurnaceTimeField;
	private class_342 addBlastTimeField;
	private class_342 addExperienceField;
	private class_4286 addBlastCheck;
	private class_4286 addSmokerCheck;
	private class_4185 smeltDeleteButton;

	/**
	 * Draft copies of the form inputs; they outlive each rebuild, and the pick buttons write
	 * straight into them, so a picked item appears once the form is built again.
	 */
	private String fuelIdDraft = "";
	private String fuelTicksDraft = "";
	private String smeltInputDraft = "";
	private String smeltOutputDraft = "";
	private String smeltFurnaceDraft = "";
	private String smeltBlastDraft = "";
	private String smeltExpDraft = "";
	private boolean smeltBlastSelected = true;
	private boolean smeltSmokerSelected = true;
	private String status = "";
	/**
	 * Recomputed in method_25426 on each build; gates every editing action and the active state of
	 * every editing widget.
	 */
	private boolean canEdit;

	public FlamingConfigScreen(class_437 parent) {
		super(class_2561.method_43471("screen.fl_flaming_remastered.config"));
		// Kept so method_25419 can return to the screen this one was opened from.
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		method_37067();
		// Permission is re-read on every build; if it is lost, the add and edit modes are cleared
		// below so only the read-only tables can be built.
		canEdit = FuelPermissions.canEdit(field_22787);
		if (!canEdit) {
			adding = false;
			smeltAdding = false;
			smeltEditing = false;
		}
		// Tab buttons are added first, then exactly one of the four views is built from currentTab
		// and the adding/smeltAdding flags.
		addTabButtons();
		if (currentTab == Tab.SMELT) {
			if (smeltAdding) {
				initSmeltAddView();
			} else {
				initSmeltTableView();
			}
		} else if (adding) {
			initAddView();
		} else {
			initTableView();
		}
	}

	private void addTabButtons() {
		int center = field_22789 / 2;
		int gap = 8;
		// Each tab is half the width minus margins, clamped to 120..180; at width 400, (400 - 24 -
		// 8) / 2 = 184 becomes 180, giving left = 200 - 180 - 4 = 16 and right = 204.
		int tabWidth = Math.max(120, Math.min(180, (field_22789 - 24 - gap) / 2));
		int left = center - tabWidth - gap / 2;
		int right = center + gap / 2;

		class_4185 fuelTab = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.tab_fuel"),
				button -> switchToTab(Tab.FUEL)
		).method_46434(left, TAB_BAR_Y, tabWidth, TAB_HEIGHT).method_46431();
		// The tab of the current view is inactive, so only the other tab can be pressed;
		// drawTabHighlight marks the current one.
		fuelTab.field_22763 = currentTab != Tab.FUEL;
		method_37063(fuelTab);

		class_4185 smeltTab = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.tab_smelt"),
				button -> switchToTab(Tab.SMELT)
		).method_46434(right, TAB_BAR_Y, tabWidth, TAB_HEIGHT).method_46431();
		smeltTab.field_22763 = currentTab != Tab.SMELT;
		method_37063(smeltTab);
	}

	private void switchToTab(Tab tab) {
		// Pending tick edits are saved only from the fuel table, the one view whose tickFields
		// match the visible rows.
		if (currentTab == Tab.FUEL && !adding) {
			saveVisibleRows();
		}
		// Leaving a tab drops any open form and every draft on both tabs, so coming back always
		// starts at the table with nothing selected.
		adding = false;
		smeltAdding = false;
		smeltEditing = false;
		smeltEditingInput = "";
		smeltEditingEntry = null;
		fuelIdDraft = "";
		fuelTicksDraft = "";
		resetSmeltDrafts();
		currentTab = tab;
		status = "";
		selected = -1;
		smeltSelected = -1;
		method_41843();
	}

	private int tableWidth() {
		// Full width minus a 12-pixel margin on each side, never below 180.
		return Math.max(180, field_22789 - 24);
	}

	private int tickColumnWidth(int tableWidth) {
		// A third of the table, clamped to 78..110; for a 376-wide table, 376 / 3 = 125 becomes
		// 110, and tickFieldWidth gives 110 - 28 = 82, leaving room for the unit label.
		return Math.min(110, Math.max(78, tableWidth / 3));
	}

	private int tickFieldWidth(int tickColumnWidth) {
		return Math.max(48, tickColumnWidth - 28);
	}

	private int searchTop() {
		// Without edit rights the search box moves down to 70, below the two permission lines that
		// method_25394 draws at y 50 and 62.
		if (!canEdit) {
			return 70;
		}
		return field_22789 < 360 ? 52 : 56;
	}

	private int tableTop() {
		// Leaves 48 pixels under the search box for the column headers drawn at tableTop() - 25
		// and tableTop() - 13.
		return searchTop() + 48;
	}

	private int footerY() {
		// Both bars follow the bottom edge but never rise above the first row; at height 300 the
		// footer sits at 248 and the page buttons at 222.
		return Math.max(tableTop() + ROW_HEIGHT, field_22790 - 52);
	}

	private int navigationY() {
		return Math.max(tableTop() + ROW_HEIGHT, field_22790 - 78);
	}

	private int statusY() {
		// The status line sits 12 pixels above the search box, at 44 or 40 when editing is
		// allowed.
		return searchTop() - 12;
	}

	private int rowsPerPage() {
		// Counts how many whole rows fit between the table top and the page buttons; at 400x300
		// with edit rights this is 222 - 104 - 8 = 110, so 110 / 27 = 4 rows. At height 480 the
		// result is 10, which is capped at 8, and it is never below 1.
		int available = navigationY() - tableTop() - 8;
		return Math.max(1, Math.min(MAX_ROWS_PER_PAGE, available / ROW_HEIGHT));
	}

	// ======================================================================
	// Fuel: table view
	// ======================================================================

	private void initTableView() {
		// Filters the editable items by a case-insensitive substring of either the id or the
		// display name; an empty query keeps all of them.
		entries.clear();
		String query = searchQuery.trim().toLowerCase(Locale.ROOT);
		for (FuelRules.FuelEntry entry : FlamingMod.RULES.getEditableItems()) {
			String id = entry.id().toLowerCase(Locale.ROOT);
			String name = entry.item().method_7864(class_1799.field_8037).getString().toLowerCase(Locale.ROOT);
			if (query.isEmpty() || id.contains(query) || name.contains(query)) {
				entries.add(entry);
			}
		}

		// Ceiling division with at least one page: 9 entries at 4 rows give (9 + 3) / 4 = 3 pages.
		// page is then clamped, so a page left over from a longer list becomes the last page.
		int pageCount = Math.max(1, (entries.size() + rowsPerPage() - 1) / rowsPerPage());
		page = Math.max(0, Math.min(page, pageCount - 1));

		tickFields.clear();
		rowWidgets.clear();

		int tableWidth = tableWidth();
		int left = (field_22789 - tableWidth) / 2;
		int tickWidth = tickColumnWidth(tableWidth);
		int tickFieldWidth = tickFieldWidth(tickWidth);
		int rowWidth = tableWidth - tickWidth - 8;
		int top = tableTop();
		int doneY = Math.max(0, field_22790 - 28);
		int navY = navigationY();
		int footerY = footerY();
		int halfButtonWidth = Math.max(70, (tableWidth - 8) / 2);

		searchField = new class_342(field_22793, left, searchTop(), tableWidth, 20,
				class_2561.method_43471("screen.fl_flaming_remastered.search_existing"));
		searchField.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.search_placeholder"));
		searchField.method_1880(128);
		searchField.method_1852(searchQuery);
		// Edits are saved before the query changes, because the new filter reorders entries and
		// the tick boxes would no longer line up with their rows.
		searchField.method_1863(value -> {
			if (canEdit) {
				saveVisibleRows();
			}
			searchQuery = value;
			page = 0;
			selected = -1;
			method_41843();
		});
		method_37063(searchField);

		class_4185 addButton = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.add"),
				button -> {
					if (!canEdit) {
						showNoPermission();
						return;
					}
					// Saves the table edits before switching to the form, since the form view has
					// no tick boxes to read them from later.
					saveVisibleRows();
					fuelIdDraft = "";
					fuelTicksDraft = "";
					adding = true;
					status = "";
					method_41843();
				}
		).method_46434(left, footerY, halfButtonWidth, 20).method_46431();
		addButton.field_22763 = canEdit;
		method_37063(addButton);

		deleteButton = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.delete"),
				button -> deleteSelected()
		).method_46434(left + halfButtonWidth + 8, footerY, halfButtonWidth, 20).method_46431();
		// Sets the delete button's active state from the current selection; select() calls this
		// again when a row is clicked.
		updateDeleteButton();
		method_37063(deleteButton);

		// The page buttons do no bounds check; changePage can push page past either end, and the
		// next initTableView clamps it.
		int navWidth = Math.max(64, (tableWidth - 8) / 2);
		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.previous"),
				button -> changePage(-1)
		).method_46434(left, navY, navWidth, 20).method_46431());

		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.next"),
				button -> changePage(1)
		).method_46434(left + navWidth + 8, navY, navWidth, 20).method_46431());

		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
				.method_46434(field_22789 / 2 - Math.min(75, tableWidth / 2), doneY,
						Math.min(150, tableWidth), 20).method_46431());

		method_48265(searchField);

		int rowsPerPage = rowsPerPage();
		int start = page * rowsPerPage;
		int end = Math.min(entries.size(), start + rowsPerPage);
		// Builds only the rows of the current page; each lambda captures the absolute entryIndex,
		// so selecting a row sets selected to its position in entries.
		for (int index = start; index < end; index++) {
			int entryIndex = index;
			FuelRules.FuelEntry entry = entries.get(entryIndex);
			int rowY = top + (entryIndex - start) * ROW_HEIGHT;
			FuelRowWidget row = new FuelRowWidget(left, rowY, rowWidth, ROW_HEIGHT - 5, entry,
					field_22793, () -> select(entryIndex), () -> selected == entryIndex);
			rowWidgets.add(row);
			method_37063(row);

			class_342 ticks = new class_342(field_22793, left + rowWidth + 8, rowY + 1, tickFieldWidth, 20,
					class_2561.method_43471("screen.fl_flaming_remastered.ticks"));
			ticks.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.ticks_placeholder"));
			ticks.method_1852(Integer.toString(entry.ticks()));
			ticks.field_22763 = canEdit;
			ticks.method_1880(5);
			// Accepts only up to five digits, so a box holds at most 99999; an emptied box is
			// skipped by saveVisibleRows rather than treated as zero.
			ticks.method_1890(value -> value.isEmpty() || value.matches("[0-9]{0,5}"));
			method_37063(ticks);
			tickFields.add(ticks);
		}
	}

	// ======================================================================
	// Fuel: add view (item id, ticks and preview)
	// ======================================================================

	private class_4185 pickButton(int x, int y, Consumer<String> onPicked) {
		// Opens the item picker with this screen as its parent; onPicked only writes a draft, so
		// the chosen id appears in the text box when the form is built again.
		class_4185 button = class_4185.method_46430(class_2561.method_43470("\u2026"), b -> {
			if (field_22787 != null) {
				field_22787.method_1507(new FlamingItemPickerScreen(this, onPicked));
			}
		}).method_46434(x, y, 20, 20).method_46431();
		button.method_47400(class_7919.method_47407(
				class_2561.method_43471("screen.fl_flaming_remastered.pick_item")));
		button.field_22763 = canEdit;
		return button;
	}

	private void initAddView() {
		int center = field_22789 / 2;
		// Form width is the screen width minus margins, clamped to 160..300; the id box is 24
		// narrower to make room for the 20-wide pick button and a 4-pixel gap.
		int fieldWidth = Math.min(300, Math.max(160, field_22789 - 24));
		int fieldLeft = center - fieldWidth / 2;
		int idFieldWidth = fieldWidth - 24;
		int itemY = addItemY();
		int ticksY = itemY + 38;
		int actionY = ticksY + 40;

		addItemField = new class_342(field_22793, fieldLeft, itemY, idFieldWidth, 20,
				class_2561.method_43471("screen.fl_flaming_remastered.add_item"));
		addItemField.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.add_item_placeholder"));
		addItemField.method_1880(128);
		addItemField.method_1852(fuelIdDraft);
		// Each keystroke is copied into the draft and clears any earlier error, so the status line
		// only shows the result of the latest attempt.
		addItemField.method_1863(value -> {
			fuelIdDraft = value;
			clearAddStatus();
		});
		method_37063(addItemField);
		method_37063(pickButton(fieldLeft + idFieldWidth + 4, itemY, id -> fuelIdDraft = id));

		addTicksField = new class_342(field_22793, fieldLeft, ticksY, fieldWidth, 20,
				class_2561.method_43471("screen.fl_flaming_remastered.ticks"));
		addTicksField.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.ticks_placeholder"));
		addTicksField.method_1880(5);
		addTicksField.method_1852(fuelTicksDraft);
		addTicksField.method_1863(value -> fuelTicksDraft = value);
		addTicksField.method_1890(value -> value.isEmpty() || value.matches("[0-9]{0,5}"));
		method_37063(addTicksField);

		int buttonWidth = Math.max(76, (fieldWidth - 8) / 2);
		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.confirm_add"),
				button -> addFuel()
		).method_46434(fieldLeft, actionY, buttonWidth, 20).method_46431());

		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.cancel"),
				button -> {
					// Cancel drops both drafts, so opening the form again starts empty.
					fuelIdDraft = "";
					fuelTicksDraft = "";
					adding = false;
					method_41843();
				}
		).method_46434(fieldLeft + buttonWidth + 8, actionY, buttonWidth, 20).method_46431());

		method_48265(addItemField);
	}

	private int addItemY() {
		// A quarter of the height clamped to 64..78; at height 300 it gives 75. The fuel and smelt
		// forms both start at this y, and their help text is drawn 24 pixels above it.
		return Math.max(64, Math.min(78, field_22790 / 4));
	}

	private void clearAddStatus() {
		status = "";
	}

	/**
	 * Out-of-range clicks are ignored. Unlike smeltSelect, this only refreshes the delete button,
	 * so the tick boxes keep their unsaved text.
	 */
	private void select(int index) {
		if (index < 0 || index >= entries.size()) {
			return;
		}
		selected = index;
		updateDeleteButton();
	}

	private void updateDeleteButton() {
		if (deleteButton != null) {
			deleteButton.field_22763 = canEdit && selected >= 0 && selected < entries.size();
		}
	}

	private void showNoPermission() {
		status = class_2561.method_43471("screen.fl_flaming_remastered.no_permission").getString();
	}

	private void changePage(int amount) {
		saveVisibleRows();
		selected = -1;
		page += amount;
		method_41843();
	}

	/**
	 * Writes each non-empty tick box back through applySetCommand. This is needed before any page,
	 * filter or view change, because box i is mapped to entries[start + i] by position. A value
	 * that equals the stored ticks is skipped unless the entry is custom. A value that fails to
	 * parse sets the invalid-ticks status and the loop moves on to the next row.
	 */
	private void saveVisibleRows() {
		if (!canEdit) {
			showNoPermission();
			return;
		}
		int start = page * rowsPerPage();
		for (int i = 0; i < tickFields.size(); i++) {
			String value = tickFields.get(i).method_1882().trim();
			if (value.isEmpty()) {
				continue;
			}
			try {
				int index = start + i;
				if (index >= entries.size()) {
					continue;
				}
				FuelRules.FuelEntry entry = entries.get(index);
				int ticks = Integer.parseInt(value);
				if (ticks != entry.ticks() || entry.custom()) {
					applySetCommand(entry.id(), ticks);
				}
			} catch (NumberFormatException ignored) {
				status = class_2561.method_43471("screen.fl_flaming_remastered.invalid_ticks").getString();
			}
		}
	}

	private void applySetCommand(String id, int ticks) {
		// With a remote connection the command goes to the server and the local rules are updated
		// too, so the table shows the new value right away; otherwise only the local rules change.
		if (isRemoteServer()) {
			field_22787.method_1562().method_45730("flaming fuel set " + id + " " + ticks);
			FlamingMod.RULES.setItem(id, ticks);
		} else {
			FlamingMod.RULES.setItem(id, ticks);
		}
	}

	private void applyResetCommand(String id) {
		if (isRemoteServer()) {
			field_22787.method_1562().method_45730("flaming fuel reset " + id);
			FlamingMod.RULES.removeItem(id);
		} else {
			FlamingMod.RULES.removeItem(id);
		}
	}

	private boolean isRemoteServer() {
		// True only when method_1562 returns non-null and method_1576 returns null; with a null
		// field_22787 it is false, and only the local rules are changed.
		return field_22787 != null && field_22787.method_1562() != null && field_22787.method_1576() == null;
	}

	private void deleteSelected() {
		if (!canEdit) {
			showNoPermission();
			return;
		}
		if (selected < 0 || selected >= entries.size()) {
			return;
		}
		// Other rows' edits are saved before the reset, since the rebuild that follows would
		// discard their boxes.
		saveVisibleRows();
		FuelRules.FuelEntry entry = entries.get(selected);
		applyResetCommand(entry.id());
		status = class_2561.method_43469("screen.fl_flaming_remastered.deleted", entry.id()).getString();
		selected = -1;
		method_41843();
	}

	private void addFuel() {
		if (!canEdit) {
			showNoPermission();
			return;
		}
		String id = addItemField.method_1882().trim();
		try {
			// Ticks are parsed before the id is checked, so an empty or bad ticks box reports
			// invalid ticks even when the id is also wrong.
			int ticks = Integer.parseInt(addTicksField.method_1882().trim());
			class_2960 identifier = parseIdentifier(id);
			// The id must parse and be present in class_7923.field_41178. The raw text, not the
			// parsed identifier, is what gets stored, so "stone" passes this check through the
			// minecraft namespace but is saved as "stone".
			if (identifier == null || !class_7923.field_41178.method_10250(identifier)) {
				status = class_2561.method_43469("screen.fl_flaming_remastered.unknown_item", id).getString();
				return;
			}
			applySetCommand(id, ticks);
			adding = false;
			fuelIdDraft = "";
			fuelTicksDraft = "";
			status = class_2561.method_43469("screen.fl_flaming_remastered.added", id).getString();
			method_41843();
		} catch (NumberFormatException ignored) {
			status = class_2561.method_43471("screen.fl_flaming_remastered.invalid_ticks").getString();
		}
	}

	// ======================================================================
	// Smelt: table view (input -> output columns)
	// ======================================================================

	private int smeltHeaderY() {
		// The input/output header sits 13 pixels above the first smelt row, the row where the fuel
		// table draws its time hint.
		return tableTop() - 13;
	}

	private void initSmeltTableView() {
		smeltEntries.clear();
		// The smelt table has no search filter, so it shows every editable recipe in the order
		// getEditableItems returns.
		smeltEntries.addAll(FlamingMod.SMELT.getEditableItems());

		int pageCount = Math.max(1, (smeltEntries.size() + rowsPerPage() - 1) / rowsPerPage());
		smeltPage = Math.max(0, Math.min(smeltPage, pageCount - 1));

		smeltRowWidgets.clear();

		int tableWidth = tableWidth();
		int left = (field_22789 - tableWidth) / 2;
		int top = tableTop();
		int doneY = Math.max(0, field_22790 - 28);
		int navY = navigationY();
		int footerY = footerY();
		// Three footer buttons share the width with two 8-pixel gaps; for a 376-wide table each is
		// (376 - 16) / 3 = 120.
		int buttonWidth = Math.max(60, (tableWidth - 16) / 3);

		class_4185 addSmelt = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.smelt_add"),
				button -> beginSmeltAdd(-1)
		).method_46434(left, footerY, buttonWidth, 20).method_46431();
		addSmelt.field_22763 = canEdit;
		method_37063(addSmelt);

		class_4185 editSmelt = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.smelt_edit"),
				button -> beginSmeltAdd(smeltSelected)
		).method_46434(left + buttonWidth + 8, footerY, buttonWidth, 20).method_46431();
		// Edit and delete are active only with a valid selection; because their state is fixed
		// here, smeltSelect rebuilds the view to update them.
		editSmelt.field_22763 = canEdit && smeltSelected >= 0 && smeltSelected < smeltEntries.size();
		method_37063(editSmelt);

		smeltDeleteButton = class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.smelt_delete"),
				button -> smeltDeleteSelected()
		).method_46434(left + buttonWidth * 2 + 16, footerY, buttonWidth, 20).method_46431();
		smeltDeleteButton.field_22763 = canEdit && smeltSelected >= 0 && smeltSelected < smeltEntries.size();
		method_37063(smeltDeleteButton);

		int navWidth = Math.max(64, (tableWidth - 8) / 2);
		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.previous"),
				button -> smeltChangePage(-1)
		).method_46434(left, navY, navWidth, 20).method_46431());

		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.next"),
				button -> smeltChangePage(1)
		).method_46434(left + navWidth + 8, navY, navWidth, 20).method_46431());

		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
				.method_46434(field_22789 / 2 - Math.min(75, tableWidth / 2), doneY,
						Math.min(150, tableWidth), 20).method_46431());

		int rowsPerPage = rowsPerPage();
		int start = smeltPage * rowsPerPage;
		int end = Math.min(smeltEntries.size(), start + rowsPerPage);
		for (int index = start; index < end; index++) {
			int entryIndex = index;
			SmeltRules.SmeltEntry entry = smeltEntries.get(entryIndex);
			int rowY = top + (entryIndex - start) * ROW_HEIGHT;
			SmeltRowWidget row = new SmeltRowWidget(left, rowY, tableWidth, ROW_HEIGHT - 5, entry,
					field_22793, () -> smeltSelect(entryIndex), () -> smeltSelected == entryIndex);
			smeltRowWidgets.add(row);
			method_37063(row);
		}
	}

	// ======================================================================
	// Smelt: add view (input -> output, recipe numbers and blast/smoker flags)
	// ======================================================================

	private int smeltFormStep() {
		int top = addItemY();
		// Spreads six form rows over the height below the form top, with each row 22..30 pixels.
		// At height 300 the form top is 75, so (300 - 75 - 48) / 6 = 29 and the rows start at 75,
		// 104, 133, 162, 191 and 220.
		return Math.max(22, Math.min(30, (field_22790 - top - 48) / 6));
	}

	private void initSmeltAddView() {
		int center = field_22789 / 2;
		int fieldWidth = Math.min(300, Math.max(180, field_22789 - 24));
		int fieldLeft = center - fieldWidth / 2;
		int idFieldWidth = fieldWidth - 24;
		int step = smeltFormStep();
		int inputY = addItemY();

		addInputField = new class_342(field_22793, fieldLeft, inputY, idFieldWidth, 18,
				class_2561.method_43471("screen.fl_flaming_remastered.add_input"));
		addInputField.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.add_input_placeholder"));
		addInputField.method_1880(128);
		addInputField.method_1852(smeltInputDraft);
		addInputField.method_1863(v -> {
			smeltInputDraft = v;
			clearAddStatus();
		});
		method_37063(addInputField);
		// The pick button is one pixel higher than the 18-high text box so the 20-high button is
		// centred on it.
		method_37063(pickButton(fieldLeft + idFieldWidth + 4, inputY - 1, id -> smeltInputDraft = id));

		addOutputField = new class_342(field_22793, fieldLeft, inputY + step, idFieldWidth, 18,
				class_2561.method_43471("screen.fl_flaming_remastered.add_output"));
		addOutputField.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.add_output_placeholder"));
		addOutputField.method_1880(128);
		addOutputField.method_1852(smeltOutputDraft);
		addOutputField.method_1863(v -> {
			smeltOutputDraft = v;
			clearAddStatus();
		});
		method_37063(addOutputField);
		method_37063(pickButton(fieldLeft + idFieldWidth + 4, inputY + step - 1, id -> smeltOutputDraft = id));

		addFurnaceTimeField = numericBox(fieldLeft, inputY + step * 2, fieldWidth,
				"screen.fl_flaming_remastered.smelt_furnace_time",
				"screen.fl_flaming_remastered.smelt_furnace_time_hint",
				"[0-9]{0,5}", smeltFurnaceDraft, v -> smeltFurnaceDraft = v);
		method_37063(addFurnaceTimeField);

		addBlastTimeField = numericBox(fieldLeft, inputY + step * 3, fieldWidth,
				"screen.fl_flaming_remastered.smelt_blast_time",
				"screen.fl_flaming_remastered.smelt_blast_time_hint",
				"[0-9]{0,5}", smeltBlastDraft, v -> smeltBlastDraft = v);
		method_37063(addBlastTimeField);

		addExperienceField = numericBox(fieldLeft, inputY + step * 4, fieldWidth,
				"screen.fl_flaming_remastered.smelt_experience",
				"screen.fl_flaming_remastered.smelt_experience_hint",
				"[0-9.]{0,6}", smeltExpDraft, v -> smeltExpDraft = v);
		method_37063(addExperienceField);

		int checkY = inputY + step * 5;
		int checkWidth = Math.max(90, (fieldWidth - 8) / 2);
		addBlastCheck = new SyncCheckbox(fieldLeft, checkY, checkWidth, 16,
				class_2561.method_43471("screen.fl_flaming_remastered.smelt_allow_blast"),
				smeltBlastSelected, value -> smeltBlastSelected = value);
		addSmokerCheck = new SyncCheckbox(fieldLeft + checkWidth + 8, checkY, checkWidth, 16,
				class_2561.method_43471("screen.fl_flaming_remastered.smelt_allow_smoker"),
				smeltSmokerSelected, value -> smeltSmokerSelected = value);
		method_37063(addBlastCheck);
		method_37063(addSmokerCheck);

		// The action buttons sit one step plus two pixels below the checkboxes; with a step of 29
		// that is y 251.
		int actionY = checkY + step + 2;
		int buttonWidth = Math.max(76, (fieldWidth - 8) / 2);
		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.confirm_add"),
				button -> addSmeltRecipe()
		).method_46434(fieldLeft, actionY, buttonWidth, 20).method_46431());

		method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.fl_flaming_remastered.cancel"),
				button -> {
					resetSmeltDrafts();
					smeltAdding = false;
					smeltEditing = false;
					smeltEditingInput = "";
					smeltEditingEntry = null;
					method_41843();
				}
		).method_46434(fieldLeft + buttonWidth + 8, actionY, buttonWidth, 20).method_46431());

		method_48265(addInputField);
	}

	private void resetSmeltDrafts() {
		smeltInputDraft = "";
		smeltOutputDraft = "";
		smeltFurnaceDraft = "";
		smeltBlastDraft = "";
		smeltExpDraft = "";
		// Both machine flags default to enabled for a new recipe.
		smeltBlastSelected = true;
		smeltSmokerSelected = true;
	}

	private class_342 numericBox(int x, int y, int w, String labelKey, String hintKey, String filter,
			String value, Consumer<String> onSave) {
		class_342 box = new class_342(field_22793, x, y, w, 18, class_2561.method_43471(labelKey));
		box.method_47404(class_2561.method_43471(hintKey));
		// The length limit is the pattern length plus two, which is 12 for "[0-9]{0,5}" and 13 for
		// "[0-9.]{0,6}". The filter is what actually limits input to 5 digits or 6 digit-or-dot
		// characters.
		box.method_1880(filter.length() + 2);
		box.method_1890(v -> v.isEmpty() || v.matches(filter));
		box.method_1852(value);
		box.method_1863(v -> {
			onSave.accept(v);
			clearAddStatus();
		});
		return box;
	}

	private static String formatFloat(float value) {
		// Whole values print without a decimal part, so 2.0 becomes "2". Other values use
		// Float.toString and are passed back through Double when the text ends in 0.
		if (value == Math.floor(value)) {
			return Integer.toString((int) value);
		}
		String s = Float.toString(value);
		return s.endsWith("0") ? String.valueOf(Double.parseDouble(s)) : s;
	}

	private void beginSmeltAdd(int index) {
		if (!canEdit) {
			showNoPermission();
			return;
		}
		smeltAdding = true;
		// A negative or out-of-range index opens an empty add form; a valid one opens the edit
		// form with drafts copied from that entry, and missing values become empty boxes.
		smeltEditing = index >= 0 && index < smeltEntries.size();
		smeltEditingInput = smeltEditing ? smeltEntries.get(index).inputId() : "";
		smeltEditingEntry = smeltEditing ? smeltEntries.get(index) : null;
		if (smeltEditingEntry != null) {
			SmeltRules.SmeltEntry entry = smeltEditingEntry;
			smeltInputDraft = entry.inputId();
			smeltOutputDraft = entry.outputId();
			smeltFurnaceDraft = entry.furnaceTime() == null ? "" : Integer.toString(entry.furnaceTime());
			smeltBlastDraft = entry.blastTime() == null ? "" : Integer.toString(entry.blastTime());
			smeltExpDraft = entry.experience() == null ? "" : formatFloat(entry.experience());
			smeltBlastSelected = entry.blast();
			smeltSmokerSelected = entry.smoker();
		} else {
			resetSmeltDrafts();
		}
		status = "";
		method_41843();
	}

	private void smeltSelect(int index) {
		// Rebuilds the view after a click, because the edit and delete buttons only get their
		// active state when the smelt table is built.
		if (index < 0 || index >= smeltEntries.size()) {
			return;
		}
		smeltSelected = index;
		method_41843();
	}

	private void smeltChangePage(int amount) {
		// No save is needed here since smelt rows have no editable boxes; the new page is clamped
		// by initSmeltTableView.
		smeltSelected = -1;
		smeltPage += amount;
		method_41843();
	}

	private void smeltDeleteSelected() {
		if (!canEdit) {
			showNoPermission();
			return;
		}
		if (smeltSelected < 0 || smeltSelected >= smeltEntries.size()) {
			return;
		}
		SmeltRules.SmeltEntry entry = smeltEntries.get(smeltSelected);
		// Recipes are removed by input id alone, so the output id is only used in the status
		// message.
		applySmeltResetCommand(entry.inputId());
		status = class_2561.method_43469("screen.fl_flaming_remastered.smelt_deleted",
				entry.inputId(), entry.outputId()).getString();
		smeltSelected = -1;
		method_41843();
	}

	private void addSmeltRecipe() {
		if (!canEdit) {
			showNoPermission();
			return;
		}
		// The fields are read directly rather than from the drafts; a null field counts as an
		// empty string.
		String input = addInputField == null ? "" : addInputField.method_1882().trim();
		String output = addOutputField == null ? "" : addOutputField.method_1882().trim();
		// The input is checked first, so when both ids are unknown only the input id is reported.
		String invalid = invalidItem(input) ? input : invalidItem(output) ? output : null;
		if (input.isEmpty() || output.isEmpty() || invalid != null) {
			status = class_2561.method_43469("screen.fl_flaming_remastered.unknown_item",
					invalid == null ? (input.isEmpty() ? input : output) : invalid).getString();
			return;
		}
		Integer furnaceTime;
		Integer blastTime;
		Float experience;
		try {
			// Empty boxes become null (left unset); values outside 1..20000 ticks or 0..1000
			// experience throw NumberFormatException, which shares the invalid-value message with
			// text that does not parse.
			furnaceTime = parseBounded(addFurnaceTimeField == null ? "" : addFurnaceTimeField.method_1882().trim(), 1, 20000);
			blastTime = parseBounded(addBlastTimeField == null ? "" : addBlastTimeField.method_1882().trim(), 1, 20000);
			experience = parseFloatBounded(addExperienceField == null ? "" : addExperienceField.method_1882().trim(), 0.0F, 1000.0F);
		} catch (NumberFormatException e) {
			status = class_2561.method_43471("screen.fl_flaming_remastered.smelt_invalid_value").getString();
			return;
		}
		// A checkbox that was never built counts as checked, matching the default of the draft
		// flags.
		boolean blast = addBlastCheck == null || addBlastCheck.method_20372();
		boolean smoker = addSmokerCheck == null || addSmokerCheck.method_20372();
		// When an edit changes the input id, the old recipe is removed before the new one is set;
		// without this the old input would keep its recipe alongside the new one.
		if (smeltEditing && !smeltEditingInput.isEmpty() && !smeltEditingInput.equals(input)) {
			applySmeltResetCommand(smeltEditingInput);
		}
		applySmeltSetCommand(input, output, furnaceTime, blastTime, experience, blast, smoker);
		smeltAdding = false;
		smeltEditing = false;
		smeltEditingInput = "";
		smeltEditingEntry = null;
		resetSmeltDrafts();
		status = class_2561.method_43469("screen.fl_flaming_remastered.smelt_added", input, output).getString();
		method_41843();
	}

	private static Integer parseBounded(String raw, int min, int max) {
		if (raw.isEmpty()) {
			return null;
		}
		int value = Integer.parseInt(raw);
		if (value < min || value > max) {
			throw new NumberFormatException(raw);
		}
		return value;
	}

	private static Float parseFloatBounded(String raw, float min, float max) {
		if (raw.isEmpty()) {
			return null;
		}
		float value = Float.parseFloat(raw);
		if (value < min || value > max) {
			throw new NumberFormatException(raw);
		}
		return value;
	}

	private boolean invalidItem(String id) {
		class_2960 identifier = parseIdentifier(id);
		return identifier == null || !class_7923.field_41178.method_10250(identifier);
	}

	private void applySmeltSetCommand(String input, String output, Integer furnaceTime, Integer blastTime,
			Float experience, boolean blast, boolean smoker) {
		// Unset values become 0 for both times and -1.0 for experience, so the command always
		// carries the same five arguments after the two ids; the local setRecipe call gets the
		// same numbers.
		int f = furnaceTime == null ? 0 : furnaceTime;
		int b = blastTime == null ? 0 : blastTime;
		float x = experience == null ? -1.0F : experience;
		String args = " " + f + " " + b + " " + x + " " + blast + " " + smoker;
		if (isRemoteServer()) {
			field_22787.method_1562().method_45730("flaming smelt set " + input + " " + output + args);
			FlamingMod.SMELT.setRecipe(input, output, f, b, x, blast, smoker);
		} else {
			FlamingMod.SMELT.setRecipe(input, output, f, b, x, blast, smoker);
		}
	}

	private void applySmeltResetCommand(String input) {
		if (isRemoteServer()) {
			field_22787.method_1562().method_45730("flaming smelt reset " + input);
			FlamingMod.SMELT.removeRecipe(input);
		} else {
			FlamingMod.SMELT.removeRecipe(input);
		}
	}

	// ======================================================================
	// Lifecycle and rendering
	// ======================================================================

	@Override
	public void method_25419() {
		// Closing from the fuel table saves pending tick edits first; the forms keep their own
		// drafts and are not applied.
		if (!adding && currentTab == Tab.FUEL) {
			saveVisibleRows();
		}
		// Opens parent again; nothing happens when field_22787 is null.
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		method_25420(graphics);
		drawTabHighlight(graphics);
		graphics.method_27534(field_22793, field_22785, field_22789 / 2, TITLE_Y, 0xFFFFFF);
		if (currentTab == Tab.SMELT) {
			if (smeltAdding) {
				renderSmeltAddView(graphics);
			} else {
				renderSmeltTable(graphics);
			}
		} else if (adding) {
			renderAddView(graphics);
		} else {
			renderTable(graphics);
		}
		// Without edit rights the two permission lines replace the status line; searchTop moves
		// the table down to make room for them.
		if (!canEdit) {
			int base = 50;
			graphics.method_27534(field_22793, class_2561.method_43471("screen.fl_flaming_remastered.no_permission"),
					field_22789 / 2, base, 0xFFFF5555);
			graphics.method_27534(field_22793, class_2561.method_43471("screen.fl_flaming_remastered.multiplayer_hint"),
					field_22789 / 2, base + 12, 0xAAAAAA);
		} else if (!status.isEmpty()) {
			graphics.method_25300(field_22793, status, field_22789 / 2, statusY(), 0xFFCC55);
		}
		super.method_25394(graphics, mouseX, mouseY, delta);
	}

	private void drawTabHighlight(class_332 graphics) {
		int center = field_22789 / 2;
		int gap = 8;
		// Uses the same geometry as addTabButtons, so the 2-pixel underline falls right below the
		// current tab; changing one without the other misplaces it.
		int tabWidth = Math.max(120, Math.min(180, (field_22789 - 24 - gap) / 2));
		int left = currentTab == Tab.FUEL ? center - tabWidth - gap / 2 : center + gap / 2;
		graphics.method_25294(left, TAB_BAR_Y + TAB_HEIGHT, left + tabWidth, TAB_BAR_Y + TAB_HEIGHT + 2, 0xFFFFAC2E);
	}

	private void renderTable(class_332 graphics) {
		int tableWidth = tableWidth();
		int left = (field_22789 - tableWidth) / 2;
		int tickWidth = tickColumnWidth(tableWidth);
		int rowWidth = tableWidth - tickWidth - 8;
		// Uses the same page formula as initTableView, so the "page x of y" label matches the
		// clamped page.
		int pageCount = Math.max(1, (entries.size() + rowsPerPage() - 1) / rowsPerPage());

		String fuelHeader = trimToWidth(field_22793,
				class_2561.method_43471("screen.fl_flaming_remastered.fuel_column").getString(), Math.max(40, rowWidth - 4));
		String timeHeader = trimToWidth(field_22793,
				class_2561.method_43471("screen.fl_flaming_remastered.time_column").getString(), Math.max(40, tickWidth));
		String timeHint = trimToWidth(field_22793,
				class_2561.method_43471("screen.fl_flaming_remastered.time_hint").getString(), Math.max(40, tickWidth));

		graphics.method_27535(field_22793, class_2561.method_43470(fuelHeader), left + 4, tableTop() - 25, 0xFFFFFF);
		graphics.method_27535(field_22793, class_2561.method_43470(timeHeader), left + rowWidth + 8, tableTop() - 25, 0xFFFFFF);
		graphics.method_27535(field_22793, class_2561.method_43470(timeHint), left + rowWidth + 8, tableTop() - 13, 0xAAAAAA);

		int rowsPerPage = rowsPerPage();
		int start = page * rowsPerPage;
		int end = Math.min(entries.size(), start + rowsPerPage);
		// Draws the tick unit 3 pixels to the right of each visible tick box, row by row, using
		// the same row positions as initTableView.
		for (int index = start; index < end; index++) {
			int rowY = tableTop() + (index - start) * ROW_HEIGHT;
			graphics.method_27535(field_22793, class_2561.method_43471("screen.fl_flaming_remastered.tick_unit"),
					left + rowWidth + 8 + tickFieldWidth(tickWidth) + 3, rowY + 6, 0xAAAAAA);
		}

		graphics.method_27534(field_22793,
				class_2561.method_43469("screen.fl_flaming_remastered.page", page + 1, pageCount),
				field_22789 / 2, navigationY() - 14, 0xAAAAAA);
		if (entries.isEmpty()) {
			graphics.method_27534(field_22793,
					class_2561.method_43471("screen.fl_flaming_remastered.no_results"),
					field_22789 / 2, tableTop() + 18, 0xAAAAAA);
		}
	}

	private void renderAddView(class_332 graphics) {
		int center = field_22789 / 2;
		int itemY = addItemY();
		// The preview goes 126 pixels under the id box but never lower than 52 from the bottom; at
		// height 300 that is min(248, 75 + 126) = 201.
		int previewY = Math.min(field_22790 - 52, itemY + 126);
		String help = trimToWidth(field_22793,
				class_2561.method_43471("screen.fl_flaming_remastered.add_help").getString(),
				Math.max(80, field_22789 - 24));
		graphics.method_27534(field_22793, class_2561.method_43470(help), center, itemY - 24, 0xAAAAAA);

		String id = addItemField == null ? "" : addItemField.method_1882().trim();
		class_2960 identifier = parseIdentifier(id);
		// The preview is drawn only when the typed id parses and is registered, and it updates as
		// the user types because the text box is read on each frame.
		if (identifier != null && class_7923.field_41178.method_10250(identifier)) {
			class_1792 item = class_7923.field_41178.method_10223(identifier);
			class_1799 stack = new class_1799(item);
			graphics.method_51427(stack, center - 40, previewY);
			String name = trimToWidth(field_22793, stack.method_7964().getString(),
					Math.max(40, field_22789 / 2 - 24));
			String itemId = trimToWidth(field_22793, identifier.toString(),
					Math.max(40, field_22789 / 2 - 24));
			graphics.method_27534(field_22793, class_2561.method_43470(name), center + 12, previewY - 9, 0xFFFFFF);
			graphics.method_27534(field_22793, class_2561.method_43470(itemId), center + 12, previewY + 9, 0x888888);
		} else {
			graphics.method_27534(field_22793,
					class_2561.method_43471("screen.fl_flaming_remastered.preview"),
					center, previewY + 8, 0x888888);
		}
	}

	private void renderSmeltTable(class_332 graphics) {
		int tableWidth = tableWidth();
		int left = (field_22789 - tableWidth) / 2;
		int half = tableWidth / 2;
		int pageCount = Math.max(1, (smeltEntries.size() + rowsPerPage() - 1) / rowsPerPage());

		graphics.method_27535(field_22793, class_2561.method_43471("screen.fl_flaming_remastered.input_column"),
				left + 4, smeltHeaderY(), 0xFFFFFF);
		graphics.method_27535(field_22793, class_2561.method_43471("screen.fl_flaming_remastered.output_column"),
				left + half + 8, smeltHeaderY(), 0xFFFFFF);
		graphics.method_27535(field_22793, class_2561.method_43471("screen.fl_flaming_remastered.smelt_arrow"),
				left + half - 4, smeltHeaderY(), 0xFFAC2E);
		// The value column header appears only at widths of 360 or more, the same threshold
		// SmeltRowWidget uses to show its values.
		if (tableWidth >= 360) {
			class_2561 valueHeader = class_2561.method_43471("screen.fl_flaming_remastered.smelt_value_column");
			graphics.method_27535(field_22793, valueHeader,
					left + tableWidth - 2 - field_22793.method_27525(valueHeader),
					smeltHeaderY(), 0xFFD68A);
		}

		graphics.method_27534(field_22793,
				class_2561.method_43469("screen.fl_flaming_remastered.page", smeltPage + 1, pageCount),
				field_22789 / 2, navigationY() - 14, 0xAAAAAA);
		if (smeltEntries.isEmpty()) {
			graphics.method_27534(field_22793,
					class_2561.method_43471("screen.fl_flaming_remastered.no_results"),
					field_22789 / 2, tableTop() + 18, 0xAAAAAA);
		}
	}

	private void renderSmeltAddView(class_332 graphics) {
		int center = field_22789 / 2;
		int inputY = addItemY();
		String help = trimToWidth(field_22793,
				class_2561.method_43471("screen.fl_flaming_remastered.smelt_add_help").getString(),
				Math.max(80, field_22789 - 24));
		graphics.method_27534(field_22793, class_2561.method_43470(help), center, inputY - 24, 0xAAAAAA);

		String in = addInputField == null ? "" : addInputField.method_1882().trim();
		String out = addOutputField == null ? "" : addOutputField.method_1882().trim();
		class_2960 inId = parseIdentifier(in);
		class_2960 outId = parseIdentifier(out);
		// The preview comes after the six form rows. At height 300 it would start at 75 + 29 * 6 +
		// 26 = 275, and 275 + 34 > 298, so nothing is drawn.
		int previewY = inputY + smeltFormStep() * 6 + 26;
		if (previewY + 34 > field_22790 - 2) {
			return;
		}
		// Both ids must parse and be registered before the input and output stacks are drawn;
		// otherwise a plain preview hint is shown.
		if (inId != null && class_7923.field_41178.method_10250(inId)
				&& outId != null && class_7923.field_41178.method_10250(outId)) {
			class_1799 inStack = new class_1799((class_1935) class_7923.field_41178.method_10223(inId));
			class_1799 outStack = new class_1799((class_1935) class_7923.field_41178.method_10223(outId));
			graphics.method_51427(inStack, center - 48, previewY);
			graphics.method_27534(field_22793,
					class_2561.method_43471("screen.fl_flaming_remastered.smelt_arrow"),
					center, previewY + 4, 0xFFAC2E);
			graphics.method_51427(outStack, center + 16, previewY);
			graphics.method_27534(field_22793,
					class_2561.method_43470(trimToWidth(field_22793, inStack.method_7964().getString(),
							Math.max(40, field_22789 / 2 - 36))),
					center - 48 + 16, previewY + 14, 0xFFFFFF);
			graphics.method_27534(field_22793,
					class_2561.method_43470(trimToWidth(field_22793, outStack.method_7964().getString(),
							Math.max(40, field_22789 / 2 - 36))),
					center + 16 + 16, previewY + 14, 0xFFFFFF);
		} else {
			graphics.method_27534(field_22793,
					class_2561.method_43471("screen.fl_flaming_remastered.preview"),
					center, previewY + 8, 0x888888);
		}
	}

	static String trimToWidth(class_327 font, String text, int width) {
		// Returns the text unchanged if it fits; otherwise it drops characters from the end until
		// the prefix plus "..." fits. If the width cannot even hold the ellipsis, the result is
		// empty.
		if (width <= 0) {
			return "";
		}
		if (font.method_1727(text) <= width) {
			return text;
		}
		String ellipsis = "...";
		int ellipsisWidth = font.method_1727(ellipsis);
		if (width <= ellipsisWidth) {
			return "";
		}
		int end = text.length();
		// Measures each shorter prefix in turn, so the cost grows with text length; if no prefix
		// fits, the result is just "...".
		while (end > 0 && font.method_1727(text.substring(0, end)) + ellipsisWidth > width) {
			end--;
		}
		return text.substring(0, end) + ellipsis;
	}

	private static class_2960 parseIdentifier(String raw) {
		// A null or empty string gives null, which every caller treats as an unknown item.
		if (raw == null || raw.isEmpty()) {
			return null;
		}
		try {
			// Splits at the first colon only: "diamond" becomes minecraft:diamond and "mod:item"
			// keeps its namespace. Any exception from the constructor, such as one for disallowed
			// characters, is turned into null.
			String[] parts = raw.split(":", 2);
			return parts.length == 2
					? new class_2960(parts[0], parts[1])
					: new class_2960("minecraft", raw);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Clickable, read-only fuel row showing the item icon, its name and its id; the tick box for
	 * the row is a separate widget placed to its right.
	 */
	private static final class FuelRowWidget extends class_4264 {
		private final FuelRules.FuelEntry entry;
		private final class_327 font;
		private final Runnable action;
		private final BooleanSupplier selected;

		private FuelRowWidget(int x, int y, int width, int height, FuelRules.FuelEntry entry,
				class_327 font, Runnable action, BooleanSupplier selected) {
			super(x, y, width, height, class_2561.method_43470(entry.id()));
			this.entry = entry;
			this.font = font;
			this.action = action;
			this.selected = selected;
		}

		@Override
		public void method_25306() {
			// Runs the select callback from initTableView, which stores this row's absolute index.
			action.run();
		}

		@Override
		protected void method_47399(class_6382 output) {
			method_37021(output);
		}

		@Override
		public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
			// Hover is tested against the row bounds, with the right and bottom edges excluded.
			boolean hovered = mouseX >= method_46426() && mouseX < method_46426() + method_25368()
					&& mouseY >= method_46427() && mouseY < method_46427() + method_25364();
			renderRow(graphics, hovered);
		}

		private void renderRow(class_332 graphics, boolean hovered) {
			// The selection check is a supplier, so the highlight follows selected without
			// rebuilding the row.
			if (selected.getAsBoolean()) {
				graphics.method_25294(method_46426(), method_46427(),
						method_46426() + method_25368(), method_46427() + method_25364(), 0x665577AA);
			} else if (hovered) {
				graphics.method_25294(method_46426(), method_46427(),
						method_46426() + method_25368(), method_46427() + method_25364(), 0x33555555);
			}
			graphics.method_51427(new class_1799(entry.item()), method_46426() + 2, method_46427() + 2);
			// Text starts 24 pixels in, after the 16-pixel icon, and is trimmed to the row width
			// minus 28 but never below 16.
			int textWidth = Math.max(16, method_25368() - 28);
			String name = trimToWidth(font, entry.item().method_7864(class_1799.field_8037).getString(), textWidth);
			String id = trimToWidth(font, entry.id(), textWidth);
			graphics.method_27535(font, class_2561.method_43470(name), method_46426() + 24, method_46427() + 2, 0xFFFFFF);
			graphics.method_27535(font, class_2561.method_43470(id), method_46426() + 24, method_46427() + 12, 0x888888);
		}
	}

	/**
	 * Compact read-only summary of an entry's recipe numbers for the value column:
	 * furnace/blast time (or the auto label), experience, and labels for a disabled
	 * blast furnace or smoker. Empty when no value is set and both flags are enabled.
	 */
	private static String smeltValueText(SmeltRules.SmeltEntry entry) {
		// A recipe with no custom numbers and both machines enabled gives an empty string, so its
		// row shows no value column.
		boolean flagsFull = entry.blast() && entry.smoker();
		if (entry.furnaceTime() == null && entry.blastTime() == null
				&& entry.experience() == null && flagsFull) {
			return "";
		}
		String auto = class_2561.method_43471("screen.fl_flaming_remastered.smelt_value_auto").getString();
		StringBuilder sb = new StringBuilder();
		// Produces "furnace/blast experience", with the auto label for each unset part, followed
		// by the disabled-machine labels; for example 200, unset blast time and 0.35 give
		// "200/<auto> 0.35".
		sb.append(entry.furnaceTime() == null ? auto : Integer.toString(entry.furnaceTime()));
		sb.append('/').append(entry.blastTime() == null ? auto : Integer.toString(entry.blastTime()));
		sb.append(' ').append(entry.experience() == null ? auto : trimFloat(entry.experience()));
		if (!entry.blast()) {
			sb.append(' ').append(class_2561.method_43471(
					"screen.fl_flaming_remastered.smelt_flag_no_blast").getString());
		}
		if (!entry.smoker()) {
			sb.append(' ').append(class_2561.method_43471(
					"screen.fl_flaming_remastered.smelt_flag_no_smoker").getString());
		}
		return sb.toString();
	}

	private static String trimFloat(float value) {
		// Whole finite values print as integers; other values lose trailing zeros, and a trailing
		// dot if one is left.
		if (value == Math.floor(value) && !Float.isInfinite(value)) {
			return Integer.toString((int) value);
		}
		String s = Float.toString(value);
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Read-only smelt row split into two halves: input icon, name and id on the left, then an
	 * arrow, then the output on the right, with an optional value summary at the right edge.
	 */
	private static final class SmeltRowWidget extends class_4264 {
		private final SmeltRules.SmeltEntry entry;
		private final class_327 font;
		private final Runnable action;
		private final BooleanSupplier selected;

		private SmeltRowWidget(int x, int y, int width, int height, SmeltRules.SmeltEntry entry,
				class_327 font, Runnable action, BooleanSupplier selected) {
			super(x, y, width, height, class_2561.method_43470(entry.inputId()));
			this.entry = entry;
			this.font = font;
			this.action = action;
			this.selected = selected;
		}

		@Override
		public void method_25306() {
			action.run();
		}

		@Override
		protected void method_47399(class_6382 output) {
			method_37021(output);
		}

		@Override
		public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
			boolean hovered = mouseX >= method_46426() && mouseX < method_46426() + method_25368()
					&& mouseY >= method_46427() && mouseY < method_46427() + method_25364();
			renderRow(graphics, hovered);
		}

		private void renderRow(class_332 graphics, boolean hovered) {
			if (selected.getAsBoolean()) {
				graphics.method_25294(method_46426(), method_46427(),
						method_46426() + method_25368(), method_46427() + method_25364(), 0x665577AA);
			} else if (hovered) {
				graphics.method_25294(method_46426(), method_46427(),
						method_46426() + method_25368(), method_46427() + method_25364(), 0x33555555);
			}
			int half = method_25368() / 2;
			String valueText = "";
			int valueWidth = 0;
			// The value summary is added only for rows at least 360 wide; its width plus 8 pixels
			// is then taken from the output text.
			if (method_25368() >= 360) {
				valueText = smeltValueText(entry);
				valueWidth = valueText.isEmpty() ? 0 : font.method_1727(valueText) + 8;
			}
			// For a 376-wide row, half is 188, so the input text gets 148 pixels and the output
			// text gets at most 158, less the value column.
			int inputTextWidth = Math.max(16, half - 40);
			int outputTextWidth = Math.max(16, Math.min(half - 30, method_25368() - half - 30 - valueWidth - 8));
			graphics.method_51427(new class_1799(entry.input()), method_46426() + 2, method_46427() + 2);
			String inName = trimToWidth(font, entry.input().method_7864(class_1799.field_8037).getString(), inputTextWidth);
			String inId = trimToWidth(font, entry.inputId(), inputTextWidth);
			graphics.method_27535(font, class_2561.method_43470(inName), method_46426() + 24, method_46427() + 2, 0xFFFFFF);
			graphics.method_27535(font, class_2561.method_43470(inId), method_46426() + 24, method_46427() + 12, 0x888888);
			graphics.method_27535(font, class_2561.method_43471("screen.fl_flaming_remastered.smelt_arrow"),
					method_46426() + half - 4, method_46427() + 5, 0xFFAC2E);
			graphics.method_51427(new class_1799(entry.output()), method_46426() + half + 4, method_46427() + 2);
			String outName = trimToWidth(font, entry.output().method_7864(class_1799.field_8037).getString(), outputTextWidth);
			String outId = trimToWidth(font, entry.outputId(), outputTextWidth);
			graphics.method_27535(font, class_2561.method_43470(outName), method_46426() + half + 24, method_46427() + 2, 0xFFFFFF);
			graphics.method_27535(font, class_2561.method_43470(outId), method_46426() + half + 24, method_46427() + 12, 0x888888);
			// The value text is right-aligned 2 pixels from the row edge, on the row's middle
			// line.
			if (valueWidth > 0 && !valueText.isEmpty()) {
				graphics.method_27535(font, class_2561.method_43470(valueText),
						method_46426() + method_25368() - 2 - font.method_1727(valueText),
						method_46427() + 8, 0xFFD68A);
			}
		}
	}

	/**
	 * Checkbox that reports each press to a callback, which the smelt form uses to mirror the box
	 * into its draft flag so the choice is kept when the form is rebuilt.
	 */
	private static final class SyncCheckbox extends class_4286 {
		private final Consumer<Boolean> onChange;

		private SyncCheckbox(int x, int y, int width, int height, class_2561 message, boolean selected,
				Consumer<Boolean> onChange) {
			super(x, y, width, height, message, selected);
			this.onChange = onChange;
		}

		@Override
		public void method_25306() {
			// The parent press handler runs first, and method_20372 is read afterwards, so the
			// callback gets the value as it is after the press.
			super.method_25306();
			onChange.accept(method_20372());
		}
	}
}
