/*
 * Shows the quick-action menu as a centred box holding a scrollable grid of action buttons, plus a
 * bottom row with an edit-mode toggle and, in edit mode only, add-action and settings buttons.
 * Init builds widgets only for the grid rows inside the current scroll window, so every scroll,
 * toggle or refreshLayout call has to rebuild the widgets. Box size, column count and edit mode
 * are all read from Settings each time. Tick can close the screen once the open-menu key is
 * released, but only after that key has been seen held down.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;
import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.data.ActionButtonData;
import cn.ixvemex.generated.modc04a43a3.data.ActionStore;
import cn.ixvemex.generated.modc04a43a3.data.IconManager;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

public final class MainMenuScreen extends class_437 {
    private static final int GAP = 5;
    /**
     * Index of the first grid row shown; kept within 0..totalRows()-visibleRows() by clampScroll.
     */
    private int scrollRow = 0;
    /** 为 true 时，openMenuKey 一松开就关闭菜单（closeOnKeyReleased）。 */
    private boolean releaseArmed;

    public MainMenuScreen() {
        super(class_2561.method_43471("menu.quickmenu_plus.title"));
    }

    @Override
    protected void method_25426() {
        IconManager.ensureLoaded(field_22787);
        // closeOnKeyReleased：打开后需先在 tick 中检测到 openMenuKey 按下，才进入待松开状态
        releaseArmed = false;
        // Clamp before laying out, because the button count or the box size may have changed since
        // the last scroll.
        clampScroll();
        int cols = perRow();
        int cell = QuickMenuButton.CELL_W;
        // The grid is centred on the screen, not on the box. With 4 columns: 4*44 + 3*5 = 191 px
        // wide, so startX = width/2 - 95.
        int gridW = cols * cell + (cols - 1) * GAP;
        int startX = field_22789 / 2 - gridW / 2;

        for (int i = 0; i < ActionStore.BUTTONS.size(); i++) {
            int row = i / cols;
            int col = i % cols;
            // Rows outside the window get no widget at all. With 9 buttons, 4 per row and
            // scrollRow 1, index 3 (row 0) is skipped.
            if (row < scrollRow || row >= scrollRow + visibleRows()) continue;
            ActionButtonData data = ActionStore.BUTTONS.get(i);
            int x = startX + col * (cell + GAP);
            // Rows are placed relative to the window, so the first visible row always sits at
            // gridTop.
            int y = gridTop() + (row - scrollRow) * (QuickMenuButton.CELL_H + GAP);
            this.method_37063(new QuickMenuButton(x, y, data, i, field_22787));
        }

        // The button row sits 22 px above the bottom edge of the box.
        int bottomY = boxTop() + menuH() - 22;
        int mid = field_22789 / 2;

        // 左侧（仅编辑模式显示）：添加动作 + 独立配置按钮
        // 右侧：编辑模式开关
        int addW = 84;
        int cfgW = 68;
        int toggleW = 132;
        int gap = 5;
        // In edit mode the row is 84 + 68 + 132 + 2*5 = 294 px, centred on mid; otherwise only the
        // 132 px toggle is centred.
        int rowWidth = Settings.get().editModeEnabled ? (addW + cfgW + toggleW + gap * 2) : toggleW;
        int rowLeft = Settings.get().editModeEnabled ? mid - rowWidth / 2 : mid - toggleW / 2;

        if (Settings.get().editModeEnabled) {
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43471("menu.quickmenu_plus.button.add_action"),
                    b -> field_22787.method_1507(new ActionEditorScreen(new ActionButtonData(), -1)))
                    .method_46434(rowLeft, bottomY, addW, 20).method_46431());

            this.method_37063(class_4185.method_46430(
                    class_2561.method_43471("menu.quickmenu_plus.button.config"),
                    b -> field_22787.method_1507(new SettingsScreen(this)))
                    .method_46434(rowLeft + addW + gap, bottomY, cfgW, 20).method_46431());
        }

        // Toggle x: in edit mode it comes after the add and config buttons, at rowLeft + 84 + 68 +
        // 10 = rowLeft + 162.
        class_5676<Boolean> toggle = class_5676
                .<Boolean>method_32606(on -> class_2561.method_43471(on
                        ? "menu.quickmenu_plus.edit_mode.on"
                        : "menu.quickmenu_plus.edit_mode.off"))
                .method_32620(List.of(true, false))
                .method_32619(Settings.get().editModeEnabled)
                .method_32617(rowLeft + (Settings.get().editModeEnabled ? (addW + cfgW + gap * 2) : 0), bottomY,
                        toggleW, 20,
                        class_2561.method_43471("menu.quickmenu_plus.button.edit_mode"),
                        (btn, on) -> {
                            Settings.get().editModeEnabled = on;
                            Settings.save();
                            // Rebuild so that the add and config buttons appear or disappear with
                            // the new mode.
                            method_41843();
                        });
        this.method_37063(toggle);
    }

    /** 重新构建菜单控件 */
    public void refreshLayout() {
        this.method_41843();
    }

    private int perRow() {
        // At least one column, so the divisions in init and totalRows never divide by zero.
        return Math.max(1, Settings.get().buttonsPerRow);
    }

    private int menuW() {
        // Floor of 160 px, but capped at screen width minus 16, and the cap wins. On a 150 px
        // screen the result is min(160, 134) = 134.
        return Math.min(Math.max(160, Settings.get().menuWidth), field_22789 - 16);
    }

    private int menuH() {
        return Math.min(Math.max(120, Settings.get().menuHeight), field_22790 - 16);
    }

    private int boxLeft() {
        return field_22789 / 2 - menuW() / 2;
    }

    private int boxTop() {
        return field_22790 / 2 - menuH() / 2;
    }

    private int gridTop() {
        return boxTop() + 26; // 标题下方留出空间
    }

    private int visibleRows() {
        // Reserves 26 px for the title and 26 px for the bottom row. A 200 px box gives 148 / 61 =
        // 2 rows; the floor is 1.
        int usable = menuH() - 26 - 26;
        return Math.max(1, usable / (QuickMenuButton.CELL_H + GAP));
    }

    private int totalRows() {
        int cols = perRow();
        // Ceiling division: 9 buttons in 4 columns gives (9+3)/4 = 3 rows; an empty list gives 0.
        return (ActionStore.BUTTONS.size() + cols - 1) / cols;
    }

    private void clampScroll() {
        // With 3 rows and 2 visible, max = 1; when everything fits, max = 0 and the grid cannot
        // scroll.
        int max = Math.max(0, totalRows() - visibleRows());
        if (scrollRow < 0) scrollRow = 0;
        if (scrollRow > max) scrollRow = max;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        // 半透明背景
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x90000000);

        int x0 = boxLeft();
        int y0 = boxTop();
        context.method_25294(x0, y0, x0 + menuW(), y0 + menuH(), 0xF014161A);
        context.method_49601(x0, y0, menuW(), menuH(), 0x80FFFFFF);

        context.method_27534(this.field_22793, this.field_22785, field_22789 / 2, y0 + 8, 0xFFFFFF);

        if (ActionStore.BUTTONS.isEmpty()) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("menu.quickmenu_plus.no_actions"),
                    field_22789 / 2, y0 + menuH() / 2, 0xB0B0B0);
        }

        // 非编辑模式下，在菜单底部显示编辑模式快捷键提示
        if (!Settings.get().editModeEnabled) {
            String edKey = "-";
            // Falls back to "-" when the edit-mode key was never registered.
            if (QuickMenuPlus.editModeKey != null) {
                edKey = QuickMenuPlus.editModeKey.method_16007().getString();
            }
            context.method_27534(this.field_22793,
                    class_2561.method_43469("menu.quickmenu_plus.hint.edit_mode_off", edKey),
                    field_22789 / 2, y0 + menuH() - 38, 0xFFB8B8B8);
        }

        // Children are drawn here, after the backdrop, box and texts, so that the buttons appear
        // on top of them.
        for (class_364 child : method_25396()) {
            if (child instanceof class_4068 r) {
                r.method_25394(context, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int before = scrollRow;
        // Moves exactly one row per event whatever the wheel magnitude; a positive vertical amount
        // moves up, toward row 0.
        scrollRow -= (int) Math.signum(verticalAmount);
        clampScroll();
        // Rebuild only when the clamp left an actual change, so scrolling at either end does no
        // work.
        if (scrollRow != before) {
            method_41843();
        }
        // The event is reported as handled even when nothing moved.
        return true;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (!Settings.get().closeOnKeyReleased) return;
        boolean down = QuickMenuPlus.openMenuKey.method_1434();
        // Until the key is seen held, a not-held key does not close the menu; without this the
        // menu would close on its first tick if it was opened by a press-and-release.
        if (!releaseArmed) {
            // 检测到按键按下后，进入等待松开状态
            if (down) {
                releaseArmed = true;
            }
            return;
        }
        // 等待松开状态：检测到按键松开就关闭
        if (!down) {
            // Setting a null screen closes the menu.
            field_22787.method_1507(null);
        }
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while the menu is open.
        return false;
    }
}
