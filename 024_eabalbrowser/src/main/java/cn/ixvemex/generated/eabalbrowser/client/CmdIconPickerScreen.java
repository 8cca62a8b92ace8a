/*
 * Modal screen that lets the player pick an item as an icon and hands the chosen registry ID, or
 * an empty string for no icon, to onPick before switching back to the parent screen. method_25426
 * builds the name-sorted item list once, lays out the panel and grid from the window size, and
 * filters; the search field's listener refilters into shown and resets scrolling. Drawing,
 * clicking and scrolling all read the shared layout fields, scrollRow and shown. Drawing
 * recomputes hover each frame for the tooltip.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * 物品图标选择器：列出注册表里所有物品，支持按名称/ID 过滤、鼠标悬停看详情、点选即定。
 * 选定后通过 {@code onPick} 回传物品 ID。
 *
 * <p>网格自己画，光标命中手算；滚轮翻页，只画可见的那几行。
 */
public final class CmdIconPickerScreen extends class_437 {

    private static final int CELL = 20;

    private final class_437 parent;
    private final Consumer<String> onPick;

    /**
     * all holds every registry item sorted by name and is filled once. shown is the filtered view
     * that the grid, hit testing and scroll limits index into.
     */
    private final List<Entry> all = new ArrayList<>();
    private final List<Entry> shown = new ArrayList<>();
    private class_342 searchField;

    private int panelX, panelY, panelW, panelH; // 整个弹窗（带边框）
    private int gridX, gridY, gridW, gridH;     // 网格区
    private int cols, visRows;                  // 网格尺寸：由面板宽/高决定
    private int scrollRow = 0;
    private Entry hover;

    public CmdIconPickerScreen(class_437 parent, Consumer<String> onPick) {
        super(class_2561.method_43470("选择图标"));
        this.parent = parent;
        this.onPick = onPick;
    }

    private record Entry(class_1792 item, String id, String name, String idLower, String nameLower) {}

    @Override
    protected void method_25426() {
        buildAll();

        // The panel keeps at least 20 px of margin on each side and is capped at 584 by 440. On a
        // 1000 by 600 window it is 584 by 440 at (208, 80).
        panelW = Math.min(584, this.field_22789 - 40);
        panelH = Math.min(440, this.field_22790 - 40);
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        gridX = panelX + 12;
        gridY = panelY + 42;
        gridW = panelW - 24;
        // Columns fill the grid width minus 6 px: panelW 584 gives gridW 560 and (560 - 6) / 20 =
        // 27 columns. A panelH of 440 gives a 348 px grid and 17 visible rows. The minimum of one
        // column keeps maxScrollRow from dividing by zero.
        cols = Math.max(1, (gridW - CELL * 0 - 6) / CELL); // 右侧留 6
        gridH = panelH - 42 - 50;                          // 底部留 50 给状态提示和按钮
        visRows = Math.max(1, gridH / CELL);

        searchField = new class_342(this.field_22793, gridX, panelY + 10, panelW - 24 - 92, 20, class_2561.method_43470("搜索图标"));
        searchField.method_47404(class_2561.method_43470("输入物品名称或 ID 过滤，支持中文"));
        searchField.method_1863(q -> applyFilter());
        this.method_37063(searchField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), b -> method_25419())
                .method_46434(panelX + panelW - 80, panelY + 10, 68, 20).method_46431());

        // 清空：不使用图标
        this.method_37063(class_4185.method_46430(class_2561.method_43470("不使用图标"), b -> {
            // CmdIcons.of turns a blank ID into the empty stack, so an empty string clears the
            // icon.
            onPick.accept("");
            returnToParent();
        }).method_46434(gridX, panelY + panelH - 34, 110, 20).method_46431());

        applyFilter();
        this.method_48265(searchField);
    }

    private void buildAll() {
        // method_25426 runs again when the screen is reopened or resized. This guard keeps the
        // list from being filled twice.
        if (!all.isEmpty()) return;
        for (class_1792 item : class_7923.field_41178) {
            // class_1802.field_8162 is left out here, matching CmdIcons.of, which maps it to the
            // empty stack.
            if (item == class_1802.field_8162) continue;
            String id = class_7923.field_41178.method_10221(item).toString();
            String name = item.method_7864(item.method_7854()).getString();
            all.add(new Entry(item, id, name, id.toLowerCase(), name.toLowerCase()));
        }
        // 按名称排序
        all.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
    }

    private void applyFilter() {
        // Matching is a case-insensitive substring test on the ID or the display name. An empty
        // query, or a call made before the field exists, keeps every item.
        String q = searchField == null ? "" : searchField.method_1882().trim().toLowerCase();
        shown.clear();
        for (Entry e : all) {
            if (q.isEmpty() || e.idLower().contains(q) || e.nameLower().contains(q)) shown.add(e);
        }
        scrollRow = 0;
    }

    private int maxScrollRow() {
        // Rows are rounded up: 1000 items in 27 columns make 38 rows, so with 17 visible the last
        // start row is 21.
        int rows = (shown.size() + cols - 1) / cols;
        return Math.max(0, rows - visRows);
    }

    private Entry cellAt(double mx, double my) {
        if (mx < gridX || mx > gridX + cols * CELL || my < gridY || my > gridY + visRows * CELL) return null;
        int col = (int) ((mx - gridX) / CELL);
        int row = (int) ((my - gridY) / CELL);
        // Adding the scrolled rows turns grid coordinates into a list index. With scrollRow 2 and
        // 27 columns, a point 45 px right and 25 px down is column 2, row 1, giving index 3·27 + 2
        // = 83.
        int idx = (scrollRow + row) * cols + col;
        return idx >= 0 && idx < shown.size() ? shown.get(idx) : null;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xC4000000);
        super.method_25394(ctx, mouseX, mouseY, delta);

        // 面板
        ctx.method_25294(panelX - 2, panelY - 26, panelX + panelW + 2, panelY + panelH, 0x40000000);
        ctx.method_73198(panelX - 2, panelY - 26, panelW + 4, panelH + 28, 0xFF5A5A5A);
        ctx.method_27534(this.field_22793, class_2561.method_43470("选择图标（点击物品即选中，鼠标悬停可看详情）"),
                this.field_22789 / 2, panelY - 18, 0xFFEFEFEF);

        // 网格
        hover = null;
        // hover was just cleared and is set only for a drawn cell under the cursor, so the tooltip
        // below never shows an entry from an earlier frame.
        ctx.method_44379(gridX - 2, gridY - 2, gridX + gridW + 2, gridY + gridH + 2);
        for (int row = 0; row < visRows; row++) {
            int rowIdx = scrollRow + row;
            if (rowIdx * cols >= shown.size()) break;
            for (int col = 0; col < cols; col++) {
                int idx = rowIdx * cols + col;
                if (idx >= shown.size()) break;
                Entry e = shown.get(idx);
                int x = gridX + col * CELL;
                int y = gridY + row * CELL;
                boolean hov = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
                if (hov) {
                    hover = e;
                    ctx.method_25294(x, y, x + CELL, y + CELL, 0x50FFFFFF);
                }
                ctx.method_51427(e.item().method_7854(), x + 2, y + 2);
            }
        }
        ctx.method_44380();

        if (shown.isEmpty()) {
            ctx.method_27534(this.field_22793, class_2561.method_43470("没有匹配的物品，换个关键词试试").method_54663(0xFF9A9A9A),
                    this.field_22789 / 2, gridY + gridH / 2 - 5, 0xFF9A9A9A);
        }

        ctx.method_27535(this.field_22793, class_2561.method_43470("滚轮翻页 · 共 " + shown.size() + " / " + all.size() + " 个物品").method_54663(0xFF9A9A9A),
                panelX + panelW - 12 - this.field_22793.method_1727("滚轮翻页 · 共 9999 / 9999 个物品"), panelY + panelH - 32, 0xFF9A9A9A);

        if (hover != null) {
            ctx.method_51434(this.field_22793, List.of(
                    class_2561.method_43470(hover.name()),
                    class_2561.method_43470(hover.id()).method_54663(0xFF9A9A9A),
                    class_2561.method_43470("点击作为按钮图标").method_54663(0xFF8FE08F)), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (click.method_74245() == 0) {
            Entry hit = cellAt(click.comp_4798(), click.comp_4799());
            if (hit != null) {
                onPick.accept(hit.id());
                returnToParent();
                return true;
            }
        }
        return super.method_25402(click, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amountHoriz, double amountVert) {
        // Only the grid's vertical band, from 2 px left of the grid rightward, takes the wheel. A
        // positive amount moves toward row 0, and the result is clamped to 0..maxScrollRow.
        if (mouseY >= gridY - 2 && mouseY <= gridY + gridH + 2 && mouseX >= gridX - 2) {
            scrollRow = Math.max(0, Math.min(maxScrollRow(), scrollRow - (int) Math.round(amountVert)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, amountHoriz, amountVert);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        returnToParent();
    }

    private void returnToParent() {
        this.field_22787.method_1507(parent);
    }
}
