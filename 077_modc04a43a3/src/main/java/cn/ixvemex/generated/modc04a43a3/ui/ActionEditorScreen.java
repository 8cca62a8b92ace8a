/*
 * Edits one quick-menu button on a copy of its ActionButtonData, so the stored button changes only
 * when saveAndClose or moveButton writes the copy back. Cancel and Delete discard the copy.
 * method_25426 lays out a name field, icon and hotkey pickers, a five-row scrollable action list,
 * and move, delete, finish and cancel buttons. Changes that alter the layout call method_41843 so
 * the widgets are rebuilt from the copy. index is the button's slot in ActionStore.BUTTONS, or -1
 * for a new button that saveAndClose appends.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.data.ActionButtonData;
import cn.ixvemex.generated.modc04a43a3.data.ActionStore;
import cn.ixvemex.generated.modc04a43a3.data.IconManager;
import cn.ixvemex.generated.modc04a43a3.handler.KeybindSimulator;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ActionEditorScreen extends class_437 {

    /**
     * Panel size in pixels; panelX and panelTop() centre it, and rows are placed downward from
     * panelTop().
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 300;
    private static final int ROW_H = 22;
    /**
     * At most this many action rows are built at once, and listScroll is the index of the first
     * one.
     */
    private static final int LIST_ROWS = 5;

    private final ActionButtonData working;
    private int index;
    private int listScroll = 0;
    /**
     * Set by the first click on Delete so that the second click removes the button; it is a field,
     * so it survives rebuilds, and moveButton clears it.
     */
    private boolean deleteArmed;

    public ActionEditorScreen(ActionButtonData source, int index) {
        super(class_2561.method_43471("menu.quickmenu_plus.editor.title"));
        // Working on a copy means edits and Cancel leave the stored button untouched.
        this.working = source.copy();
        this.index = index;
    }

    public void applyIcon(String iconKey) {
        this.working.icon = iconKey;
    }

    public boolean isCurrentIcon(String iconKey) {
        return this.working.icon != null && this.working.icon.equals(iconKey);
    }

    @Override
    protected void method_25426() {
        // Loads icons before iconLabel asks IconManager about the current one.
        IconManager.ensureLoaded(this.field_22787);

        // Centres the panel horizontally, e.g. a width of 400 gives panelX 50.
        int panelX = this.field_22789 / 2 - PANEL_W / 2;
        int y = panelTop() + 26;

        this.method_37063(label(panelX + 6, y + 6, "menu.quickmenu_plus.editor.property.name"));
        class_342 nameField = new class_342(
            this.field_22793, panelX + 54, y, 240, 20,
            class_2561.method_43471("menu.quickmenu_plus.editor.property.name"));
        nameField.method_1880(128);
        nameField.method_1852(this.working.name);
        // Every edit in the field is written straight into the copy.
        nameField.method_1863(value -> this.working.name = value);
        this.method_37063(nameField);
        this.method_48265(nameField);
        y += 26;

        this.method_37063(class_4185.method_46430(
            iconLabel(),
            button -> this.field_22787.method_1507(new IconPickerScreen(this))
            ).method_46434(panelX + 6, y, PANEL_W - 12, 20).method_46431());
        y += 24;

        int hotkeyWidth = 228;
        // The picker callback stores the chosen key, or "" when it gets null.
        this.method_37063(class_4185.method_46430(
            hotkeyLabel(),
            button -> this.field_22787.method_1507(new KeybindPickerScreen(
                this, key -> this.working.keybind = key == null ? "" : key))
            ).method_46434(panelX + 6, y, hotkeyWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("menu.quickmenu_plus.editor.button.clear"),
            button -> {
                this.working.keybind = "";
                this.method_41843();
            }).method_46434(panelX + 6 + hotkeyWidth + 4, y, 50, 20).method_46431());
        y += 24;

        this.method_37063(label(panelX + 6, y, "menu.quickmenu_plus.editor.property.actions"));
        y += 12;

        // Clamped before the loop because actions may have shrunk since the last rebuild.
        this.clampListScroll();
        // Builds rows listScroll through listScroll+4 at most; with 7 actions listScroll ranges
        // over 0..2, and listScroll 2 builds rows 2..6.
        for (int i = listScroll; i < Math.min(working.actions.size(), listScroll + LIST_ROWS); i++) {
            // row and entry are captured per row; row stays a correct index because every removal
            // triggers a rebuild.
            int row = i;
            ActionButtonData.ActionEntry entry = working.actions.get(i);
            // The offset counts from the first visible row, e.g. i=3 with listScroll 2 is placed
            // one ROW_H below y.
            int rowY = y + (i - listScroll) * ROW_H;

            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("cmd".equals(entry.type) ? "CMD" : "KEY"),
                button -> {
                    // Switching the type clears the value, because a command string and a key name
                    // can't be swapped for each other.
                    entry.type = "cmd".equals(entry.type) ? "key" : "cmd";
                    entry.value = "";
                    this.method_41843();
                }).method_46434(panelX + 6, rowY, 44, 20).method_46431());

            if ("cmd".equals(entry.type)) {
                class_342 commandField = new class_342(
                    this.field_22793, panelX + 54, rowY, PANEL_W - 84, 20,
                    class_2561.method_43471("menu.quickmenu_plus.editor.property.actions"));
                commandField.method_1880(256);
                commandField.method_1856(true);
                commandField.method_47404(class_2561.method_43471("menu.quickmenu_plus.editor.placeholder.command"));
                commandField.method_1852(entry.value);
                commandField.method_1863(value -> entry.value = value);
                this.method_37063(commandField);
            } else {
                this.method_37063(class_4185.method_46430(
                    keyActionLabel(entry),
                    button -> this.field_22787.method_1507(new KeybindPickerScreen(
                        this, key -> {
                            ActionButtonData.ActionEntry target = entry;
                            target.value = key == null ? "" : key;
                        }))
                    ).method_46434(panelX + 54, rowY, PANEL_W - 84, 20).method_46431());
            }

            // Removes this row, then clamps so that deleting the last rows doesn't leave the view
            // scrolled past the end.
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("X"),
                button -> {
                    working.actions.remove(row);
                    this.clampListScroll();
                    this.method_41843();
                }).method_46434(panelX + PANEL_W - 24, rowY, 18, 20).method_46431());
        }
        // Space for all five rows is reserved even when there are fewer actions, so the buttons
        // below never move.
        y += LIST_ROWS * ROW_H + 2;

        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("menu.quickmenu_plus.editor.button.new_action"),
            button -> {
                working.actions.add(new ActionButtonData.ActionEntry("cmd", ""));
                // Scrolls so the new row is the last visible one, e.g. 8 actions gives listScroll
                // 3, which shows rows 3..7.
                this.listScroll = Math.max(0, working.actions.size() - LIST_ROWS);
                this.method_41843();
            }).method_46434(panelX + 6, y, 120, 20).method_46431());

        // Move and delete controls exist only for a button already in ActionStore.
        if (index >= 0) {
            int delW = 72;
            int movW = 24;
            // Delete sits at the right edge inside the 6px margin; the move buttons go to its left
            // at delX-28 and delX-56, with 4px gaps.
            int delX = panelX + PANEL_W - 6 - delW;
            class_4185 moveLeft = class_4185.method_46430(
                class_2561.method_43470("◀"),
                button -> this.moveButton(-1)
                ).method_46434(delX - movW - movW - 8, y, movW, 20).method_46431();
            // field_22763 follows whether the move is possible: left only from slot 1 up, right
            // only below the last slot.
            moveLeft.field_22763 = index > 0;
            this.method_37063(moveLeft);
            class_4185 moveRight = class_4185.method_46430(
                class_2561.method_43470("▶"),
                button -> this.moveButton(1)
                ).method_46434(delX - movW - 4, y, movW, 20).method_46431();
            moveRight.field_22763 = index < ActionStore.BUTTONS.size() - 1;
            this.method_37063(moveRight);
            class_2561 deleteLabel = deleteArmed
                ? class_2561.method_43471("menu.quickmenu_plus.editor.button.delete_confirm")
                    .method_27692(class_124.field_1061)
                : class_2561.method_43471("menu.quickmenu_plus.editor.button.delete");
            this.method_37063(class_4185.method_46430(deleteLabel, button -> {
                // The second click removes the stored button and leaves without writing the copy.
                if (deleteArmed) {
                    ActionStore.remove(index);
                    this.field_22787.method_1507(new MainMenuScreen());
                } else {
                    deleteArmed = true;
                    this.method_41843();
                }
            }).method_46434(delX, y, delW, 20).method_46431());
        }

        // The finish and cancel row sits 26px above the panel's bottom edge.
        int bottomY = panelTop() + PANEL_H - 26;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("menu.quickmenu_plus.editor.button.finish"),
            button -> saveAndClose()
        ).method_46434(panelX + 6, bottomY, 140, 20).method_46431());
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("menu.quickmenu_plus.editor.button.cancel"),
            button -> this.field_22787.method_1507(new MainMenuScreen())
        ).method_46434(panelX + PANEL_W / 2 + 4, bottomY, 140, 20).method_46431());
    }

    /**
     * Centres vertically but never above y=8, e.g. a height of 250 gives 125-150 = -25, which is
     * raised to 8.
     */
    private int panelTop() {
        return Math.max(8, this.field_22790 / 2 - PANEL_H / 2);
    }

    /**
     * Writes the copy into its slot first so the edits move with it, then moves it and follows the
     * new slot; a new button (index -1) and targets out of range are ignored.
     */
    private void moveButton(int delta) {
        int target = index + delta;
        if (index < 0 || target < 0 || target >= ActionStore.BUTTONS.size()) {
            return;
        }
        ActionStore.set(index, working);
        ActionStore.move(index, target);
        index = target;
        deleteArmed = false;
        this.method_41843();
    }

    /**
     * Keeps listScroll within 0..size-5, e.g. 3 actions gives a maximum of 0.
     */
    private void clampListScroll() {
        int max = Math.max(0, working.actions.size() - LIST_ROWS);
        listScroll = Math.max(0, Math.min(listScroll, max));
    }

    /**
     * A 48x12 button with field_22763 cleared and an empty handler, used as a text label.
     */
    private class_4185 label(int x, int y, String key) {
        class_4185 widget = class_4185.method_46430(
            class_2561.method_43471(key),
            button -> {
            }).method_46434(x, y, 48, 12).method_46431();
        widget.field_22763 = false;
        return widget;
    }

    private class_2561 iconLabel() {
        IconManager.IconInfo info = IconManager.get(this.field_22787, this.working.icon);
        // Falls back to the raw icon key as literal text when IconManager has no info for it.
        class_2561 display = info == null ? class_2561.method_43470(this.working.icon) : IconManager.displayText(info);
        return class_2561.method_43471("menu.quickmenu_plus.editor.property.icon")
            .method_10852(class_2561.method_43470(": "))
            .method_10852(display);
    }

    /**
     * Shows not_bound for a blank keybind; otherwise shows the binding's name followed by its key
     * in brackets from boundKeyText.
     */
    private class_2561 hotkeyLabel() {
        class_2561 prefix = class_2561.method_43471("menu.quickmenu_plus.editor.property.keybind")
            .method_10852(class_2561.method_43470(": "));
        if (this.working.keybind == null || this.working.keybind.isBlank()) {
            return prefix.method_27661().method_10852(class_2561.method_43471("menu.quickmenu_plus.not_bound"));
        }
        return prefix.method_27661()
            .method_10852(KeybindSimulator.displayName(this.working.keybind))
            .method_10852(class_2561.method_43470(" [" + boundKeyText(this.working.keybind) + "]"));
    }

    private class_2561 keyActionLabel(ActionButtonData.ActionEntry entry) {
        if (entry.value == null || entry.value.isBlank()) {
            return class_2561.method_43471("menu.quickmenu_plus.editor.pick_key");
        }
        return class_2561.method_43471("menu.quickmenu_plus.editor.property.keybind")
            .method_10852(class_2561.method_43470(": " + KeybindSimulator.displayName(entry.value).getString()
                + " [" + boundKeyText(entry.value) + "]"));
    }

    /**
     * Returns "-" when no binding has that key or method_1415 is true for it, which are the same
     * cases in which press does nothing.
     */
    private String boundKeyText(String translationKey) {
        class_304 binding = class_304.method_65807(translationKey);
        if (binding != null && !binding.method_1415()) {
            return binding.method_16007().getString();
        }
        return "-";
    }

    /**
     * Before storing, a blank icon becomes "default" and entries are dropped if they are null,
     * have a blank value or have a type other than "cmd" or "key", e.g. [cmd "", key "x"] keeps
     * only key "x". The copy is then appended when index is -1 or written to its slot otherwise,
     * and ActionStore is saved.
     */
    private void saveAndClose() {
        if (working.icon == null || working.icon.isBlank()) {
            working.icon = "default";
        }
        working.actions.removeIf(entry -> entry == null || entry.value == null || entry.value.isBlank()
            || ("cmd".equals(entry.type) == false && "key".equals(entry.type) == false));
        if (index == -1) {
            ActionStore.add(working);
        } else {
            ActionStore.set(index, working);
        }
        ActionStore.save();
        this.field_22787.method_1507(new MainMenuScreen());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        int panelX = this.field_22789 / 2 - PANEL_W / 2;
        // The hint is centred inside the panel at panelX + (300 - tw) / 2, e.g. tw 100 gives
        // panelX + 100.
        context.method_25294(panelX, panelTop(), panelX + PANEL_W, panelTop() + PANEL_H, 0xC0101216);
        context.method_49601(panelX, panelTop(), PANEL_W, PANEL_H, 0x80FFFFFF);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop() + 8, 0xFFFFFF);
        String hint = class_2561.method_43471("menu.quickmenu_plus.editor.hint.name").getString();
        int tw = this.field_22793.method_1727(hint);
        context.method_25303(this.field_22793, hint, panelX + (PANEL_W - tw) / 2, panelTop() + 20, 0xFF9A9A9A);
        // Children are drawn after the panel, so the widgets appear on top of it.
        for (class_364 element : this.method_25396()) {
            if (element instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * Moves one row per wheel event whatever the amount, with a positive vertical amount moving
     * toward the top; it rebuilds only when clamping allows a change, and it always returns true.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int before = listScroll;
        listScroll -= (int) Math.signum(verticalAmount);
        clampListScroll();
        if (listScroll != before) {
            this.method_41843();
        }
        return true;
    }
}
