/*
 * Draws and drives the command-menu panel: a row of category chips with right-aligned action
 * chips, then a scrollable list of button cards. The list is filtered by the chosen category and
 * the browser's search text. render must run before the mouse handlers, because it stores the
 * panel rectangle and the filtered list shown that rowAt, dragTo and scrolling rely on. A left
 * press is held in pressBtn. Moving more than 6 px turns it into a drag that reorders
 * CmdMenuConfig.buttons live and saves on release; otherwise, release runs the button. While
 * capturingMain is set, clicks are ignored and onCaptureKey takes the next non-modifier key as the
 * new menu key.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import org.lwjgl.glfw.GLFW;

/**
 * 画布命令菜单板块：分类 chips + 可拖拽排序的按钮卡片列表。
 *
 * <p>按压状态机：按下记录，移动超过 6px 判拖拽（实时改内存顺序），
 * 未拖拽就抬起 = 执行。执行走 {@link CmdExecutor}。</p>
 */
public final class CmdMenuBoard {
    /**
     * Blue used for the underline of selected chips and for hovered or pressed card borders.
     */
    private static final int ACCENT = 0xFF3B82F6;

    private final EabalBrowserScreen browser;
    private final class_327 ft;

    /** null 全部 / "" 未分类 / 否则唯一分类名 */
    private String selCat = null;
    /**
     * Vertical pixel offset of the list. render, seekToRows and onMouseScroll each clamp it to the
     * range 0 to maxScroll.
     */
    private int scrollPx;

    // 拖拽排序
    private CmdButton pressBtn;
    /**
     * Press origin, used for the 6 px drag threshold.
     */
    private double pressX, pressY;
    private boolean dragging;

    /** 快捷键采集中：下一个非修饰键按下 → 改写菜单键（修饰键+该键），Esc 取消 */
    private boolean capturingMain;

    public CmdMenuBoard(EabalBrowserScreen browser) {
        this.browser = browser;
        this.ft = browser.font();
    }

    public int buttonCount() {
        return CmdMenuConfig.buttons.size();
    }

    /** 取消当前的按压/拖拽 */
    public void cancelPress() {
        pressBtn = null;
        dragging = false;
    }

    public boolean isCapturingMain() {
        return capturingMain;
    }

    /** 进入菜单键采集态 */
    public void startCaptureMain() {
        capturingMain = true;
        // Drops any pending press so that a half-started drag cannot continue during key capture.
        cancelPress();
    }

    /** 采集态接管键盘事件；返回是否已消费 */
    public boolean onCaptureKey(class_11908 input) {
        // Esc leaves capture mode without changing the key.
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            capturingMain = false;
            return true;
        }
        if (CmdKeyCombo.isModifierKey(input.comp_4795())) return true; // 等真正的主键按下
        // Builds the combo from the key and the shift, ctrl and alt flags read from the GLFW mods.
        // setMainKey then stores and saves it.
        CmdKeyCombo combo = CmdKeyCombo.ofInput(input,
                CmdKeyCombo.modsFromGlfw(input.comp_4797()),
                CmdKeyCombo.ctrlFromGlfw(input.comp_4797()),
                CmdKeyCombo.altFromGlfw(input.comp_4797()));
        CmdKeybinds.setMainKey(combo, browser.mc());
        capturingMain = false;
        browser.note("菜单快捷键已设为 " + combo.text() + "（重启后仍然有效）", 0xFFF6C445);
        return true;
    }

    /** 点 chip 选分类："n"=全部 "u"=未分类 "c|名"=该分类 */
    public void pickCategory(String arg) {
        // Any other argument falls back to showing all categories. The scroll position and any
        // press are reset because the rows underneath change.
        selCat = switch (arg) {
            case "n" -> null;
            case "u" -> "";
            default -> arg.startsWith("c|") ? arg.substring(2) : null;
        };
        scrollPx = 0;
        cancelPress();
    }

    /** 新建按钮 → 弹编辑窗编辑 */
    public void addButton() {
        // The draft goes only to openCmdEdit with true; nothing here adds it to
        // CmdMenuConfig.buttons.
        CmdButton nb = new CmdButton(CmdMenuConfig.newId(), "新按钮",
                "minecraft:command_block", List.of("say 你好"), false);
        browser.openCmdEdit(nb, true);
    }

    /** 当前过滤后的可见按钮（分类 + 搜索；搜索走 Pinyin，命令文本也搜） */
    private List<CmdButton> filtered() {
        // The query is trimmed and lowercased, and an empty query keeps every button in the
        // category. A selCat of "" keeps only buttons whose cat() is empty.
        String q = browser.applied.trim().toLowerCase(Locale.ROOT);
        List<CmdButton> out = new ArrayList<>();
        for (CmdButton b : CmdMenuConfig.buttons) {
            String c = b.cat();
            if (selCat != null && !selCat.equals(c)) continue;
            if (!q.isEmpty() && !matches(b, q)) continue;
            out.add(b);
        }
        return out;
    }

    private boolean matches(CmdButton b, String q) {
        if (Pinyin.matches(b.name, q)) return true;
        if (Pinyin.matches(b.cat(), q)) return true;
        for (String raw : b.commands) {
            String cmd = CmdButton.cleanCommand(raw);
            // Each command is cleaned first, and a null result is skipped. It matches on a
            // lowercase substring or through Pinyin.matches.
            if (cmd != null && (cmd.toLowerCase(Locale.ROOT).contains(q) || Pinyin.matches(cmd, q))) return true;
        }
        return false;
    }

    private List<String> cats = List.of();
    private boolean anyUncat;

    /** 收集唯一分类名并记录是否有未分类按钮；选中的分类已不存在时回到全部 */
    private void scanCats() {
        // The set keeps categories in first-seen order and drops duplicates.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        anyUncat = false;
        for (CmdButton b : CmdMenuConfig.buttons) {
            String c = b.cat();
            if (c.isEmpty()) anyUncat = true;
            else set.add(c);
        }
        cats = new ArrayList<>(set);
        // If the selected category no longer exists, or no uncategorised button is left, the view
        // falls back to all.
        if (selCat != null && !selCat.isEmpty() && !cats.contains(selCat)) selCat = null;
        if ("".equals(selCat) && !anyUncat) selCat = null;
    }

    /** 画分类 chips 行及右端的功能 chips */
    public void drawChips(class_332 ctx, int mx, int my, int x0, int chipY, int limitRight) {
        scanCats();
        int x = x0;
        // chip returns the next x, which is the chip width plus a 3 px gap. Action 80 marks the
        // category chips, and 81 to 83 mark the right-hand chips.
        x = chip(ctx, x, chipY, mx, my, "全部 " + CmdMenuConfig.buttons.size(), selCat == null, 80, "n");
        if (anyUncat) x = chip(ctx, x, chipY, mx, my, "未分类", "".equals(selCat), 80, "u");
        for (String c : cats) {
            x = chip(ctx, x, chipY, mx, my, c, c.equals(selCat), 80, "c|" + c);
        }

        // 右端：[菜单键: ...] [配置文件夹] [＋ 添加按钮]——从右往左排，防与左侧分类挤
        CmdKeyCombo mainCombo = CmdKeyCombo.ofMain();
        String keyLabel = "菜单键: " + (mainCombo.bound() ? mainCombo.text() : "无");
        String cfgLabel = "配置文件夹";
        String addLabel = "＋ 添加按钮";
        int aw = ft.method_1727(addLabel) + 14, cfw = ft.method_1727(cfgLabel) + 14, kw = ft.method_1727(keyLabel) + 14;
        // Chips are placed right to left. For example, with limitRight 400 and widths kw 60, cfw
        // 70, aw 80, the key chip starts at 340, the folder chip at 266 and the add chip at 182.
        // Each is drawn only if its left edge stays more than 20 px right of the last category
        // chip.
        int rx = limitRight - kw;
        if (rx > x + 20) {
            chipAt(ctx, rx, chipY, kw, mx, my, keyLabel, capturingMain, 83, null,
                    capturingMain ? 0x66F6C445 : 0);
            browser.hover("点一下再按任意键 = 换菜单快捷键（游戏里按一下直达这个页签），Esc 取消");
        }
        rx = limitRight - kw - cfw - 4;
        if (rx > x + 20) {
            chipAt(ctx, rx, chipY, cfw, mx, my, cfgLabel, false, 82, null, 0);
            browser.hover("用系统文件夹打开 config/eabal_browser/cmd_buttons.json");
        }
        rx = limitRight - kw - cfw - aw - 8;
        if (rx > x + 20) {
            chipAt(ctx, rx, chipY, aw, mx, my, addLabel, false, 81, null, 0x4D3B82F6);
            browser.hover("新建一个指令按钮：名字、图标、分类、多条命令、独立快捷键");
        }
    }

    private int chip(class_332 ctx, int x, int y, int mx, int my, String label, boolean sel, int action, String arg) {
        // Width is the text width plus 14, matching the text drawn at x + 7.
        int w = ft.method_1727(label) + 14;
        chipAt(ctx, x, y, w, mx, my, label, sel, action, arg, 0);
        return x + w + 3;
    }

    private void chipAt(class_332 ctx, int x, int y, int w, int mx, int my, String label, boolean sel, int action, String arg, int selBg) {
        // Hover test over the 13 px-tall chip box.
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 13;
        if (sel) {
            // A selBg of 0 means the default dark fill.
            ctx.method_25294(x, y, x + w, y + 13, selBg != 0 ? selBg : 0xFF1E3A5F);
            ctx.method_25294(x, y + 12, x + w, y + 13, ACCENT);
        } else if (hov) {
            ctx.method_25294(x, y, x + w, y + 13, 0x1FFFFFFF);
        }
        ctx.method_27535(ft, class_2561.method_43470(label).method_54663(sel ? 0xFFE8EDF4 : 0xFF9AA7B8),
                x + 7, y + 3, sel ? 0xFFE8EDF4 : 0xFF9AA7B8);
        // Registers the click zone with its action code and argument in the browser.
        browser.zone(x, y, w, 13, action, arg);
    }

    // ---- 列表（自家滚动条）----

    private static final int ROW_H = 34, CARD_H = 30;
    /**
     * Panel rectangle from the last render, read by drawCard, rowAt, dragTo, seekToRows and
     * onMouseScroll. Rows sit 34 px apart and cards are 30 px tall.
     */
    private int x, y, w, h;
    private List<CmdButton> shown = List.of();

    public void render(class_332 ctx, int mx, int my, int rx, int ry, int rw, int rh) {
        x = rx; y = ry; w = rw; h = rh;
        shown = filtered();
        // For example, 5 rows in rh 100 gives 5 × 34 − 100 + 4 = 74 as the largest scroll.
        int maxScroll = Math.max(0, shown.size() * ROW_H - rh + 4);
        scrollPx = Math.max(0, Math.min(scrollPx, maxScroll));

        ctx.method_44379(rx, ry, rx + rw, ry + rh);
        if (shown.isEmpty()) {
            String msg = CmdMenuConfig.buttons.isEmpty() ? "还没有按钮：点上方「＋ 添加按钮」新建一个（名字、图标、命令、快捷键都能改）" : "这个筛选条件下没有按钮";
            ctx.method_27535(ft, class_2561.method_43470(msg).method_54663(0xFF9AA7B8), rx + 10, ry + 8, 0xFF9AA7B8);
        }
        for (int i = 0; i < shown.size(); i++) {
            CmdButton b = shown.get(i);
            int top = ry + 2 + i * ROW_H - scrollPx;
            // Skips cards lying wholly outside the visible band.
            if (top + CARD_H < ry || top > ry + rh) continue;
            drawCard(ctx, b, top, mx, my);
        }
        ctx.method_44380();

        // The scrollbar works in rows: visible rows are (h − 4) / 34, at least 1, and the position
        // is scrollPx / 34.
        double view = Math.max(1.0, (h - 4) / (double) ROW_H);
        browser.menuScrollbar(ctx, mx, my, shown.size(), view, scrollPx / (double) ROW_H, ry, rh);
        String tail = shown.size() == CmdMenuConfig.buttons.size()
                ? "共 " + shown.size() + " 个按钮"
                : "筛出 " + shown.size() + " / " + CmdMenuConfig.buttons.size() + " 个按钮";
        ctx.method_27535(ft, class_2561.method_43470(tail).method_54663(0xFF9AA7B8),
                rx + rw - ft.method_1727(tail) - 14, ry + rh - 9, 0xFF9AA7B8);
    }

    private void drawCard(class_332 ctx, CmdButton b, int top, int mx, int my) {
        // The card leaves 34 px free on the panel's right, past its 6 px left inset.
        int cx = x + 6, cw = w - 40;
        boolean hov = mx >= cx && mx < cx + cw && my >= top && my < top + CARD_H;
        boolean pressed = pressBtn == b && !dragging;
        // Background priority is dragging, then pressed, then hovered, then idle. The four 1 px
        // fills below draw the border.
        int bg = dragging && pressBtn == b ? 0x40F6C445 : pressed ? 0x337FB3FF : hov ? 0x1FFFFFFF : 0x12FFFFFF;
        ctx.method_25294(cx, top, cx + cw, top + CARD_H, bg);
        int bd = hov || pressBtn == b ? ACCENT : 0x33FFFFFF;
        ctx.method_25294(cx, top, cx + cw, top + 1, bd);
        ctx.method_25294(cx, top + CARD_H - 1, cx + cw, top + CARD_H, bd);
        ctx.method_25294(cx, top + 1, cx + 1, top + CARD_H - 1, bd);
        ctx.method_25294(cx + cw - 1, top + 1, cx + cw, top + CARD_H - 1, bd);

        class_1799 icon = CmdIcons.of(b.icon);
        if (!icon.method_7960()) ctx.method_51445(icon, cx + 10, top + 7);

        String name = b.name.isEmpty() ? "未命名按钮" : b.name;
        String nameCut = browser.cut(name, 160);
        ctx.method_27535(ft, class_2561.method_43470(nameCut).method_54663(0xFFE8EDF4),
                cx + 32, top + 5, 0xFFE8EDF4);
        int nameEnd = cx + 32 + 6 + ft.method_1727(nameCut);
        if (selCat == null && !b.cat().isEmpty()) {
            // 全部视图下标出分类
            String tag = "· " + b.cat();
            // The tag, counting its "· " prefix, is cut to 10 characters plus an ellipsis.
            if (tag.length() > 10) tag = tag.substring(0, 10) + "…";
            ctx.method_27535(ft, class_2561.method_43470(tag).method_54663(0xFFF6C445),
                    nameEnd, top + 6, 0xFFF6C445);
        }

        // 次行：首条命令预览（输入框模式加标记）
        String cmd = b.firstCommand();
        String preview;
        if (cmd == null) preview = "（没有命令 · 右键编辑）";
        else {
            preview = (b.chatInputOnly ? "(→输入框) /" : "/") + cmd;
        }
        // 命令预览给右侧徽章让出宽度，免越界
        int keyW = 0;
        // The badge joins the combo text, ⏱ when delayBetween is set, and ×N for multiple
        // commands. A bound button with a delay and 3 commands shows its combo text followed by "
        // ⏱ ×3".
        CmdKeyCombo combo = CmdKeyCombo.ofButton(b);
        String k = combo.bound() ? combo.text() : "";
        if (b.delayBetween) k = k.isEmpty() ? "⏱" : k + " ⏱";
        if (b.commands.size() > 1) k = k.isEmpty() ? "×" + b.commands.size() : k + " ×" + b.commands.size();
        if (!k.isEmpty()) keyW = ft.method_1727(k) + 12;
        // Preview width subtracts the 32 px icon column, padding and the badge width from the card
        // width.
        ctx.method_27535(ft, class_2561.method_43470(browser.cut(preview, cw - 32 - 12 - keyW - 8)).method_54663(0xFF9AA7B8),
                cx + 32, top + 18, 0xFF9AA7B8);

        if (!k.isEmpty()) {
            // 右侧徽章：键位、延时标记、命令条数
            ctx.method_27535(ft, class_2561.method_43470(k).method_54663(0xFF4ADE80),
                    cx + cw - ft.method_1727(k) - 8, top + (CARD_H - ft.field_2000) / 2 + 1, 0xFF4ADE80);
        }

        // The tooltip appears only while nothing is pressed and no key is being captured.
        if (hov && pressBtn == null && !capturingMain) {
            String effect = b.chatInputOnly
                    ? "左键：把 /" + (cmd == null ? "?" : cmd) + " 填进聊天输入框（不直接执行）"
                    : "左键：执行 /" + (cmd == null ? "?" : cmd)
                    + (b.commands.size() > 1 ? "（共 " + b.commands.size() + " 条）" : "");
            browser.hover(effect + " · 右键：编辑 · 按住拖动排序");
        }
    }

    private int rowAt(double mx, double my) {
        // Only the 30 px card band counts vertically, so the 4 px gap between rows returns -1.
        if (mx < x + 6 || mx > x + w - 6) return -1;
        for (int i = 0; i < shown.size(); i++) {
            int top = y + 2 + i * ROW_H - scrollPx;
            if (my >= top && my < top + CARD_H) return i;
        }
        return -1;
    }

    // ---- 交互：左执行/拖拽，右编辑 ----

    public boolean onMouseClick(double mx, double my, int button) {
        if (capturingMain) return false; // 采集态键盘接管，鼠标不关心
        int i = rowAt(mx, my);
        if (i < 0) return false;
        CmdButton b = shown.get(i);
        // A right click opens the editor. A left click only records the press; running waits for
        // release so that a drag can cancel it.
        if (button == 1) {
            browser.playH(class_3417.field_15015, 0.8f);
            browser.openCmdEdit(b, false);
            return true;
        }
        if (button == 0) {
            pressBtn = b;
            pressX = mx;
            pressY = my;
            dragging = false;
            return true;
        }
        return false;
    }

    public boolean onMouseDrag(double mx, double my) {
        if (pressBtn == null) return false;
        // Compares the Manhattan distance from the press point against 6 px.
        if (!dragging && Math.abs(my - pressY) + Math.abs(mx - pressX) > 6) dragging = true;
        if (dragging) {
            dragTo(my);
            return true;
        }
        return false;
    }

    public boolean onMouseRelease(double mx, double my) {
        if (pressBtn == null) return false;
        // The order was already changed during the drag; this step only saves it.
        if (dragging) {
            dragging = false;
            pressBtn = null;
            CmdMenuConfig.save();
            browser.note("按钮顺序已调整并保存", 0xFF4ADE80);
        } else {
            CmdButton b = pressBtn;
            pressBtn = null;
            CmdExecutor.runButton(b);
            browser.sparks.burst((float) mx, (float) my, 0xFFF6C445, 8);
        }
        return true;
    }

    /** 拖拽中：按当前鼠标落在哪一行，把 pressBtn 移动过去（只改内存顺序） */
    private void dragTo(double my) {
        // 以行中点为界就近取目标行
        int target = (int) Math.floor((my - (y + 2) + scrollPx + ROW_H / 2.0) / ROW_H);
        // For example, with y 100, scrollPx 0 and my 160: (160 − 102 + 17) / 34 = 2.2, giving row
        // 2. The result is clamped to the list bounds.
        target = Math.max(0, Math.min(shown.size() - 1, target));
        int cur = shown.indexOf(pressBtn);
        if (target == cur || cur < 0) return;
        // 映射回 CmdMenuConfig.buttons 的索引（shown 是 filter 结果，拖拽需要全局顺序）
        CmdButton anchor = shown.get(target);
        // For example, with buttons A, B, C, D and shown A, C, D, dragging A onto C removes A; C
        // is then at index 1, and moving down inserts at 2, giving B, C, A, D. Moving up inserts
        // before the anchor.
        CmdMenuConfig.buttons.remove(pressBtn);
        int gi = CmdMenuConfig.buttons.indexOf(anchor);
        CmdMenuConfig.buttons.add(target > cur ? gi + 1 : gi, pressBtn);
        // Refilters so the next drag step sees the new positions.
        shown = filtered();
    }

    /** 滚动到指定行（整数=行首，小数=行内按比例露头） */
    public void seekToRows(double rows) {
        // For example, rows 2.5 gives 85 px. It is then clamped using h and shown from the last
        // render.
        scrollPx = (int) Math.round(rows * ROW_H);
        int maxScroll = Math.max(0, shown.size() * ROW_H - h + 4);
        scrollPx = Math.max(0, Math.min(scrollPx, maxScroll));
    }

    /** @return 是否在板块内吃掉了 */
    public boolean onMouseScroll(double mx, double my, double amount) {
        if (mx < x || mx > x + w || my < y || my > y + h) return false;
        // One wheel unit scrolls round(34 × 0.75) = 26 px, and a positive amount scrolls up.
        scrollPx -= (int) Math.round(amount * (double) ROW_H * 0.75);
        int maxScroll = Math.max(0, shown.size() * ROW_H - h + 4);
        scrollPx = Math.max(0, Math.min(scrollPx, maxScroll));
        return true;
    }
}
