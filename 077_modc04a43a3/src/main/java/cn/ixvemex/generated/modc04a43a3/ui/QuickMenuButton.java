/*
 * Draws and handles one fixed-size cell of the quick menu for a single action: a background, the
 * icon or a red placeholder, the truncated name, the key name of an optional bound key, an edit
 * marker in the top-right corner, and a tooltip listing the cell's actions. Render works out
 * whether the mouse is over the edit marker and stores it in editHovered, and the click handler
 * then reads that stored value. A left click runs the action; in edit mode a right click, or a
 * click on the marker, opens the editor for this entry's list index instead.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.data.ActionButtonData;
import cn.ixvemex.generated.modc04a43a3.data.IconManager;
import cn.ixvemex.generated.modc04a43a3.data.LocaleStore;
import cn.ixvemex.generated.modc04a43a3.handler.KeybindSimulator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

public final class QuickMenuButton extends class_339 {
    public static final int CELL_W = 44;
    /**
     * MainMenuScreen uses both sizes, together with its 5 px gap, to lay out the grid and its
     * rows.
     */
    public static final int CELL_H = 56;

    private final ActionButtonData data;
    /**
     * Position in ActionStore.BUTTONS, passed to the editor so it edits that entry.
     */
    private final int index;
    private final class_310 client;
    private final class_327 textRenderer;

    /** 当前帧是否悬浮在右上角编辑图标矩形上 */
    private boolean editHovered;

    public QuickMenuButton(int x, int y, ActionButtonData data, int index, class_310 client) {
        super(x, y, CELL_W, CELL_H,
                class_2561.method_43470(data.name));
        this.data = data;
        this.index = index;
        this.client = client;
        this.textRenderer = client.field_1772;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = this.method_46426();
        int y = this.method_46427();
        boolean editMode = Settings.get().editModeEnabled;

        // The hit area is the top-right 11x12 px: with a width of 44 that is x+33..x+43 by
        // y..y+11, slightly larger than the 8 px marker drawn at x+35. It is false whenever the
        // marker is hidden.
        editHovered = editMode && !Settings.get().hideEditIcon && mouseX >= x + this.method_25368() - 11 && mouseX <= x + this.method_25368() - 1
                && mouseY >= y && mouseY <= y + 11;

        // 背景
        int bg = this.method_49606() ? 0x50FFFFFF : 0x28FFFFFF;
        context.method_25294(x, y, x + this.method_25368(), y + this.method_25364(), bg);

        // 边框（编辑图标 hover 时改色提示）
        context.method_49601(x, y, this.method_25368(), this.method_25364(),
                editHovered ? 0xFFFFE066 : 0x60FFFFFF);

        // 图标（底边留出文字空间）
        IconManager.IconInfo icon = IconManager.get(client, data.icon);
        // An icon that cannot be drawn is replaced by a translucent red block in the icon area.
        if (IconRenderer.canDraw(icon)) {
            int iconSize = 30;
            int cx = x + this.method_25368() / 2;
            int iy = y + 17;
            IconRenderer.draw(context, icon, cx, iy, this.method_25368() - 10, iconSize);
        } else {
            context.method_25294(x + 8, y + 6, x + this.method_25368() - 8, y + 30, 0x40FF0000);
        }

        // 名称：超出宽度时截断
        class_2561 nameComp = LocaleStore.resolveName(client, data.name);
        String name = nameComp.getString();
        // Leaves 1 px on each side: 42 px for a 44 px cell.
        int maxW = this.method_25368() - 2;
        if (textRenderer.method_1727(name) > maxW) {
            name = textRenderer.method_27523(name, maxW);
        }
        int nw = textRenderer.method_1727(name);
        // Centred, but never closer than 2 px to the left edge.
        int tx = x + Math.max(2, (this.method_25368() - nw) / 2);
        int nameY = y + this.method_25364() - 22;
        context.method_51433(textRenderer, name, tx, nameY, 0xFFE6E6E6, true);

        // 第二行：快捷键的显示名称，没有则跳过
        if (data.keybind != null && !data.keybind.isBlank()) {
            // The key line is skipped when no mapping matches data.keybind or its display text is
            // empty.
            class_304 km = class_304.method_65807(data.keybind);
            if (km != null) {
                class_2561 kc = km.method_16007();
                if (kc != null && !kc.getString().isEmpty()) {
                    int kw = textRenderer.method_27525(kc);
                    int kx = x + Math.max(2, (this.method_25368() - kw) / 2);
                    context.method_51439(textRenderer, kc, kx, y + this.method_25364() - 11, 0xFFFFD766, true);
                }
            }
        }

        // 编辑图标：右上角独立小矩形
        if (Settings.get().editModeEnabled && !Settings.get().hideEditIcon) {
            int ei_x = x + this.method_25368() - 9;
            int ei_y = y + 1;
            context.method_25294(ei_x, ei_y, ei_x + 8, ei_y + 8,
                    editHovered ? 0xFFFFF0A0 : 0x60FFE066);
            context.method_49601(ei_x, ei_y, 8, 8, 0x90202020);
        }

        // 悬浮提示动作列表
        if (this.method_49606() && !editHovered && Settings.get().showActionsInTooltip && !data.actions.isEmpty()) {
            List<class_2561> lines = new ArrayList<>();
            for (ActionButtonData.ActionEntry a : data.actions) {
                // Only type "cmd" is shown as a command; every other type is shown as a key, by
                // its display name.
                if ("cmd".equals(a.type)) {
                    lines.add(class_2561.method_43469(
                            "tooltip.quickmenu_plus.command", a.value));
                } else {
                    lines.add(class_2561.method_43469(
                            "tooltip.quickmenu_plus.keybind",
                            KeybindSimulator.displayName(a.value)));
                }
            }
            context.method_51434(textRenderer, lines, mouseX, mouseY);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
        this.method_37021(builder);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only an active cell under the cursor reacts; every other click falls through with false.
        if (this.field_22763 && this.method_49606()) {
            if (!Settings.get().editModeEnabled) {
                if (button == 0) {
                    data.run(client, false);
                    this.method_25354(client.method_1483());
                    return true;
                }
                return false;
            }
            // 编辑模式：右键 或 点击编辑图标矩形 → 打开编辑界面；否则执行动作
            if (button == 1 || editHovered) {
                openEditor();
                this.method_25354(client.method_1483());
                return true;
            }
            if (button == 0) {
                data.run(client, false);
                this.method_25354(client.method_1483());
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // handled in mouseClicked
    }

    private void openEditor() {
        // Passes the real list index, unlike the -1 that the add-action button passes with a fresh
        // entry.
        client.method_1507(new ActionEditorScreen(data, index));
    }
}
