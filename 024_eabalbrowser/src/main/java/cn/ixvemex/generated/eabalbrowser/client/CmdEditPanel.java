/*
 * Drives a form for creating or editing one command button: it holds a copy of the button's
 * fields, draws inputs and clickable zones through the host screen, and turns the action codes it
 * registered back into edits. Text widgets are rebuilt from the working copy whenever the layout
 * geometry changes or a structural edit sets a flag, so losing a widget never loses typed text.
 * Keybind capture takes over keyboard and mouse input until one key or button is chosen. The
 * working copy is written back to the target only on save, except the keybind, which applyCombo
 * writes as soon as it changes.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_6880;

/**
 * 按钮编辑面板——新增/编辑共用（target + isNew）。
 *
 * <p>表单：中文名、分类、图标选择、命令一行一条、执行方式、行间延迟、
 * 独立快捷键捕获（键盘组合/鼠标），和别的按钮撞键时给出提示。
 *
 * <p>保存时把会话写回 target；新增则加入 CmdMenuConfig.buttons 并注册快捷键，立刻生效。
 */
public final class CmdEditPanel {

    private static final int ACCENT = 0xFF3B82F6, TXT = 0xFFE8EDF4, TXT_DIM = 0xFF9AA7B8,
            GREEN = 0xFF4ADE80, RED = 0xFFF87171, GOLD = 0xFFF6C445;

    /** 动作码 */
    static final int A_ICON = 84;
    /**
     * Distinct codes registered with each clickable zone; onAction switches on them, and the
     * per-row codes carry the command row index as a string argument.
     */
    static final int A_UP = 85, A_DOWN = 86, A_DEL_LINE = 87, A_ADD_LINE = 88,
            A_DELAY = 89, A_MODE_DIRECT = 90, A_MODE_CHAT = 91,
            A_BIND = 92, A_UNBIND = 93, A_SAVE = 94, A_CANCEL = 95, A_DELETE = 96;

    /**
     * Caps both the add-line action and the number of rows geom will lay out.
     */
    private static final int MAX_COMMANDS = 8;   // 命令行数上限
    private static final int FIELD_H = 16;
    private static final int CMD_ROW_H = 22;

    private final EabalBrowserScreen host;
    /**
     * Mutated in place on save and on keybind changes; for a new button it only joins
     * CmdMenuConfig.buttons when save runs.
     */
    private final CmdButton target;     // 编辑目标（新增时是临时草稿）
    private final boolean isNew;

    // ===== 编辑会话（保存前一律不落 target，除了快捷键改动）=====
    private String wName;
    private String wIcon;
    private String wCat;
    private boolean wDelay, wChat;
    private final List<String> wCmds = new ArrayList<>();
    /**
     * Working keybind; compared against other buttons by refreshConflict and copied onto the
     * target by applyCombo.
     */
    private CmdKeyCombo wCombo;
    /**
     * Result of CmdConflict.find for the current combo, rendered as a red warning line under the
     * keybind row.
     */
    private class_2561 conflict;     // 冲突提示（null=无）
    /**
     * While true, onKey and onMouse consume input to record a combo and onCancelKey declines Esc
     * so that onKey can end the capture instead.
     */
    private boolean capturing;       // 快捷键捕获激活（吞键盘）

    // ===== 控件（结构性变更才重建；切页/最小化后靠 {@link #rehook} 从会话重新 hook）=====
    private class_342 nameField, iconField, catField;
    private final List<class_342> cmdFields = new ArrayList<>();
    /**
     * Never exceeds wCmds.size(), so rebuild's wCmds.get(idx) stays in range; lines beyond it stay
     * in wCmds but get no widget.
     */
    private int rowsShown;               // 本页实际显示的命令行数
    private boolean firstBuild = true;   // 面板首次打开 → 名称框为空时自动聚焦
    // 上次构建时的几何：变化则重建
    private int lx = -1, ly, lw, lh;
    private boolean structural = true;   // 增删行/改图标后置位，逼下一帧重建

    /**
     * Recomputed by geom on every render so drawing and hit zones use the same columns as the
     * widgets.
     */
    private int colW, leftX, rightX;     // 几何缓存

    /** 外部先置 {@code target.commands} 预填内容再建面板；新增时传一个空草稿即可。 */
    public CmdEditPanel(EabalBrowserScreen host, CmdButton target, boolean isNew) {
        this.host = host;
        this.target = target;
        this.isNew = isNew;
        wName = target.name;
        wIcon = target.icon;
        wCat = target.cat();
        wDelay = target.delayBetween;
        wChat = target.chatInputOnly;
        // An empty command list becomes one blank line, so the form always has at least one row to
        // edit.
        wCmds.addAll(target.commands.isEmpty() ? List.of("") : target.commands);
        wCombo = CmdKeyCombo.ofButton(target);
        // Computed at construction so an existing clash shows before any key is pressed.
        refreshConflict();
    }

    // ===== 生命周期（host 编排：切页/最小化→rehook，面板关→close）=====

    /** 重新 hook（切回 / 从最小化恢复时调）：断开控件，下一帧从会话重建。 */
    public void rehook() {
        // Setting structural makes the next render call rebuild, which recreates widgets from the
        // working copy.
        detach();
        structural = true;
    }

    /** 断开全部控件（dropFields，放下引用）。detach = 清引用，不删会话。 */
    private void detach() {
        // Fields are released through the host before being nulled so the host stops holding them;
        // the working values in w* are untouched.
        host.dropFields(nameField, iconField, catField);
        host.dropFields(cmdFields.toArray(new class_342[0]));
        cmdFields.clear();
        catField = null;
        iconField = null;
        nameField = null;
    }

    /** 编辑面板被整体丢弃时调：断开控件。 */
    public void close() { detach(); }

    /** 名称/分类/图标/命令输入是否吃键盘——host 据以给出 Enter=保存。 */
    public boolean isTyping() {
        // Both groups are checked because command widgets live in a separate list from the three
        // header fields.
        if (host.fieldsTyping(nameField, iconField, catField)) return true;
        return host.fieldsTyping(cmdFields.toArray(new class_342[0]));
    }

    // ===== 布局计算 =====

    /**
     * @param rx/ry/rw/rh 可用内容区
     */
    private void geom(int rx, int ry, int rw, int rh) {
        leftX = rx + 10;
        int totalW = rw - 20;
        // Column width is 56% of the inner width clamped to 240..520; for rw=600, totalW=580 and
        // colW=324, leaving the rest right of rightX for settings.
        colW = Math.max(240, Math.min((int) (totalW * 0.56), 520));
        rightX = leftX + colW + 18;
        // 本页显示的命令行数：扣掉页首、命令区尾和底部操作区的固定高度，余下塞命令行
        rowsShown = Math.max(1, Math.min(MAX_COMMANDS, (rh - 74 - 20 - 22) / CMD_ROW_H));
        // Rows fit into the height left after 74 px of header, 20 of footer and 22 for the add
        // button, e.g. rh=300 gives 184/22=8 rows, then this caps at the line count; a very short
        // rh gives 0 or less and the max(1, …) keeps one row.
        if (wCmds.size() < rowsShown) rowsShown = wCmds.size();
    }

    /**
     * 按当前几何重建输入框；控件 value 由会话（w*）自持，丢了能重建。
     * 并把"面板首次打开 → 聚焦名称框"一次性安顿了，否则恢复重建前的焦点槽。
     */
    private void rebuild(int rx, int ry, int rw, int rh) {
        // Must run before detach, which nulls the fields slotNow inspects.
        int slot = slotNow();     // 重建前截下当前焦点槽，重建后恢复
        detach();
        // Sets rowsShown and the column positions that the widget coordinates below depend on.
        geom(rx, ry, rw, rh);
        int y = ry + 26;
        // 名称
        int fwName = Math.min(210, (int) (colW * 0.46));
        // Each widget's callback writes straight into its working field, so typed text survives
        // the next detach and rebuild.
        nameField = host.newField(wName, "按钮名称", leftX, y, fwName, FIELD_H, 30, s -> wName = s);
        // 分类
        catField = host.newField(wCat, "分类（可选，如：传送）", leftX + fwName + 8, y,
                Math.max(60, colW - fwName - 96), FIELD_H, 16, s -> wCat = s);
        // The icon row starts 22 px lower, at ry+48; render draws the picker button against this
        // same offset.
        y += CMD_ROW_H;
        // 图标
        int fwIcon = colW - 78;
        iconField = host.newField(wIcon, "图标物品ID，可留空", leftX, y,
                Math.max(80, fwIcon), FIELD_H, 64, s -> wIcon = s);
        // Extra 4 px gap; command rows start at ry+74, the constant geom subtracts and render
        // recomputes per row.
        y += CMD_ROW_H + 4;
        // 命令行
        cmdFields.clear();
        for (int i = 0; i < rowsShown; i++) {
            // Captured copy of i so each row's callback updates its own index in wCmds.
            final int idx = i;
            class_342 f = host.newField(wCmds.get(idx), "第 " + (idx + 1) + " 行命令（可不写开头斜杠）",
                    leftX, y, colW - 56, FIELD_H, 200, s -> wCmds.set(idx, s));
            cmdFields.add(f);
            y += CMD_ROW_H;
        }
        // 底部操作区不进 widget 树（纯 drawn 点击），无需单独建钩
        structural = false;
        // Remembered geometry lets render skip rebuilding until the content area actually moves or
        // resizes.
        lx = rx;
        ly = ry;
        lw = rw;
        lh = rh;
        // 焦点安顿：面板首次打开且名称框空 → 聚焦名称框方便接着敲；否则按截下的 slot 恢复
        if (firstBuild && nameField != null && (wName == null || wName.isEmpty())) {
            // Only on the first build with an empty name; later rebuilds restore whichever slot
            // had focus before.
            host.focusField(nameField);
        } else {
            focusSlot(slot);
        }
        firstBuild = false;
    }

    /** 当前焦点槽（0 名称/1 分类/2 图标/3+ 命令行），-1 无控件焦点。rebuild 前调。 */
    private int slotNow() {
        // Header slots come from the host in name, category, icon order, which focusSlot mirrors
        // as 0, 1, 2.
        int s = host.focusedSlot(nameField, catField, iconField);
        if (s >= 0) return s;
        // Command rows follow at 3 + index, e.g. the second command line is slot 4.
        for (int i = 0; i < cmdFields.size(); i++) if (host.fieldFocused(cmdFields.get(i))) return 3 + i;
        return -1;
    }

    /** 恢复焦点槽（忽略非法槽）。 */
    private void focusSlot(int slot) {
        if (slot < 0) return;
        if (slot == 0) host.focusField(nameField);
        else if (slot == 1) host.focusField(catField);
        else if (slot == 2) host.focusField(iconField);
        else {
            // After a rebuild with fewer rows, a slot past the new row count is simply not
            // focused.
            int i = slot - 3;
            if (i >= 0 && i < cmdFields.size()) host.focusField(cmdFields.get(i));
        }
    }

    // ===== 渲染 =====

    /**
     * @param rx/ry/rw/rh 可用内容区
     */
    public void render(class_332 ctx, int mx, int my, int rx, int ry, int rw, int rh) {
        // Rebuild only on a structural edit or changed content area; otherwise the existing
        // widgets are kept across frames.
        if (structural || rx != lx || ry != ly || rw != lw || rh != lh) rebuild(rx, ry, rw, rh);
        // Runs again every frame because rebuild is skipped on most frames and the layout fields
        // must still be set.
        geom(rx, ry, rw, rh);
        class_327 ft = host.font();

        // 面板底（比列表稍亮，压住列表区）
        ctx.method_25294(rx, ry, rx + rw, ry + rh, 0x14FFFFFF);
        host.box(ctx, rx, ry, rw, rh, 0x33FFFFFF);

        // ===== 页首 =====
        int bx = rx + 8;
        // Hover uses the half-open test in hov, so a 40×13 box covers x from bx to bx+39.
        boolean bhov = hov(mx, my, bx, ry + 6, 40, 13);
        if (bhov) ctx.method_25294(bx, ry + 6, bx + 40, ry + 19, 0x26FFFFFF);
        ctx.method_25303(ft, "← 返回", bx + 6, ry + 9, bhov ? TXT : TXT_DIM);
        // The back link registers the same code as the footer cancel button, so both end the edit
        // through cancel.
        host.zone(bx, ry + 6, 40, 13, A_CANCEL, null);
        // Title falls back to a placeholder when the working name is null or blank.
        String title = (isNew ? "新增按钮" : "编辑按钮") + " · " + ((wName != null && !wName.isBlank()) ? wName : "未命名");
        ctx.method_25303(ft, title, bx + 50, ry + 9, TXT);

        int y = ry + 26;
        // ===== 名称 + 分类 =====
        ctx.method_25303(ft, "名称", leftX, ry + 14, TXT_DIM);
        // Repeats rebuild's name-field width formula so the category label lines up with the
        // category field.
        ctx.method_25303(ft, "分类", leftX + Math.min(210, (int) (colW * 0.46)) + 8, ry + 14, TXT_DIM);
        y += CMD_ROW_H;
        // ===== 图标 =====
        ctx.method_25303(ft, "图标", leftX, y - 10, TXT_DIM);
        int pickW = ft.method_1727("选择图标") + 14;
        int px = leftX + Math.max(80, colW - 78) + 6;
        // The picker starts right after the icon field; if that leaves it short of the column edge
        // it is moved right to end exactly there, e.g. colW=324, pickW=60 gives px=leftX+252, and
        // 312<324 moves it to leftX+264.
        if (px + pickW < leftX + colW) px = leftX + colW - pickW;
        boolean phov = hov(mx, my, px, y, pickW, FIELD_H);
        ctx.method_25294(px, y, px + pickW, y + FIELD_H, phov ? 0x407FB3FF : 0x26FFFFFF);
        host.box(ctx, px, y, pickW, FIELD_H, 0x4DFFFFFF);
        ctx.method_25303(ft, "选择图标", px + 7, y + 5, phov ? TXT : TXT_DIM);
        host.zone(px, y, pickW, FIELD_H, A_ICON, null);
        y += CMD_ROW_H + 4;
        // ===== 命令区 =====
        ctx.method_25303(ft, "命令（一行一条；↑↓ 调序，✕ 删行）", leftX, y - 10, TXT_DIM);
        // Preview is drawn only when CmdIcons resolves the working icon text to a non-empty stack.
        class_1799 prev = CmdIcons.of(wIcon);
        if (!prev.method_7960()) {
            int pvx = leftX + colW + 2;
            pvx = rx + rw - 60;   // 放到面板右上角
            ctx.method_51445(prev, pvx, ry + 8);
            host.hover("当前按钮图标（点「选择图标」换）");
        }
        for (int i = 0; i < rowsShown; i++) {
            // 与 rebuild 中第 i 行命令输入框同一行
            int fy = ry + 26 + CMD_ROW_H + CMD_ROW_H + 4 + i * CMD_ROW_H;
            int bxx = leftX + colW - 52;
            if (i > 0) bxx += miniBtn(ctx, ft, bxx, fy, "↑", mx, my, A_UP, String.valueOf(i));
            // Down is offered on every row except the last shown one, unless hidden lines exist
            // below it to swap with.
            if (i < rowsShown - 1 || wCmds.size() > rowsShown) bxx += 2;   // ↓仅"还能下移"时画
            if (i < rowsShown - 1 || wCmds.size() > rowsShown) bxx += miniBtn(ctx, ft, bxx, fy, "↓", mx, my, A_DOWN, String.valueOf(i));
            bxx += 2;
            miniBtn(ctx, ft, bxx, fy, "✕", mx, my, A_DEL_LINE, String.valueOf(i));
            // Under the last visible row, a hint counts the lines that exist in wCmds but did not
            // fit the height.
            if (i == rowsShown - 1 && wCmds.size() > rowsShown) {
                ctx.method_25303(ft, "还有 " + (wCmds.size() - rowsShown) + " 行没显示（窗口拉高些）", leftX, fy + FIELD_H + 3, TXT_DIM);
            }
        }
        // "+ 添加命令行" 在最后一行下方
        int addY = ry + 26 + CMD_ROW_H + CMD_ROW_H + 4 + rowsShown * CMD_ROW_H + 2;
        // Add button disappears once wCmds reaches MAX_COMMANDS, matching the guard in onAction.
        if (wCmds.size() < MAX_COMMANDS) {
            int aw = ft.method_1727("＋ 添加命令行") + 16;
            boolean ahov = hov(mx, my, leftX, addY, aw, 14);
            ctx.method_25294(leftX, addY, leftX + aw, addY + 14, ahov ? 0x4D3B82F6 : 0x1FFFFFFF);
            host.box(ctx, leftX, addY, aw, 14, 0x4DFFFFFF);
            ctx.method_25303(ft, "＋ 添加命令行", leftX + 8, addY + 4, ahov ? TXT : TXT_DIM);
            host.zone(leftX, addY, aw, 14, A_ADD_LINE, null);
        }

        // ===== 右栏：设置区 =====
        int ry2 = ry + 22;
        int rxw = rx + rw - rightX - 10;
        // Right column keeps at least 150 px even when the window is narrow, so it may extend past
        // the panel.
        if (rxw < 150) rxw = 150;
        ctx.method_25303(ft, "执行方式", rightX, ry2, TXT_DIM); ry2 += 13;
        // radio returns the y for the next row, chaining the two mode options 15 px apart.
        ry2 = radio(ctx, ft, rightX, ry2, rxw, "直接输入指令执行", !wChat, mx, my, A_MODE_DIRECT);
        ry2 = radio(ctx, ft, rightX, ry2, rxw, "填进聊天框（自己回车）", wChat, mx, my, A_MODE_CHAT);
        ry2 += 6;
        String dl = "行间延迟：" + (wDelay ? "开（每行隔 1 秒）" : "关（连续执行）");
        boolean dhov = hov(mx, my, rightX, ry2, rxw, 14);
        ctx.method_25294(rightX, ry2, rightX + rxw, ry2 + 14, dhov ? 0x26FFFFFF : 0x12FFFFFF);
        host.box(ctx, rightX, ry2, rxw, 14, dhov ? ACCENT : 0x33FFFFFF);
        ctx.method_25303(ft, host.cut(dl, rxw - 12), rightX + 7, ry2 + 4, wDelay ? GOLD : TXT_DIM);
        host.zone(rightX, ry2, rxw, 14, A_DELAY, null);
        ry2 += 20;
        ctx.method_25303(ft, "独立快捷键（不开界面直接按）", rightX, ry2, TXT_DIM);
        ry2 += 12;
        // Label shows a capture prompt, the bound combo's text or an unbound marker.
        String kl = capturing ? "请按按键 / 点鼠标…（Esc 取消）" : (wCombo.bound() ? wCombo.text() : "未绑定");
        // Button width follows the label but leaves 44 px of the column for the clear button.
        int bw = Math.min(rxw - 44, ft.method_1727(kl) + 18);
        boolean khov = hov(mx, my, rightX, ry2, bw, 14);
        ctx.method_25294(rightX, ry2, rightX + bw, ry2 + 14, capturing ? 0x40F6C445 : (khov ? 0x407FB3FF : 0x1FFFFFFF));
        host.box(ctx, rightX, ry2, bw, 14, 0x4DFFFFFF);
        ctx.method_25303(ft, host.cut(kl, bw - 10), rightX + 6, ry2 + 4, capturing ? GOLD : (khov ? TXT : TXT_DIM));
        host.zone(rightX, ry2, bw, 14, A_BIND, null);
        // 清除键
        int cw = ft.method_1727("清除") + 12;
        boolean chov = hov(mx, my, rightX + bw + 4, ry2, cw, 14);
        ctx.method_25294(rightX + bw + 4, ry2, rightX + bw + 4 + cw, ry2 + 14, chov ? 0x33F87171 : 0x1FFFFFFF);
        ctx.method_25303(ft, "清除", rightX + bw + 10, ry2 + 4, chov ? RED : TXT_DIM);
        host.zone(rightX + bw + 4, ry2, cw, 14, A_UNBIND, null);
        ry2 += 18;
        // 冲突提示
        if (conflict != null) {
            // conflict.getString() names the clashing button; the line is cut to the column width.
            ctx.method_25303(ft, host.cut("⚠ 与「" + conflict.getString() + "」撞键", rxw), rightX, ry2, RED);
            ry2 += 11;
        }

        // ===== 底部操作区（纯 drawn，右对齐）=====
        int by = ry + rh - 20;
        // Footer buttons are laid out right to left from 10 px inside the edge: delete at
        // rx+rw-76, cancel at rx+rw-138, save at rx+rw-228.
        int x3 = rx + rw - 10;
        int wDel = 66, wCan = 56, wSave = 84;
        x3 -= wDel;
        drawFootBtn(ctx, ft, x3, by, wDel, isNew ? "放弃新增" : "删除按钮", mx, my, A_DELETE, true);
        x3 -= 6 + wCan;
        drawFootBtn(ctx, ft, x3, by, wCan, "取消", mx, my, A_CANCEL, false);
        x3 -= 6 + wSave;
        drawFootBtn(ctx, ft, x3, by, wSave, "保存并生效", mx, my, A_SAVE, false);
    }

    /**
     * Half-open bounds: the pixel at x+w or y+h is outside.
     */
    private static boolean hov(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** 命令行右侧的小操作按钮，返回占用宽（供排版推进）。 */
    private int miniBtn(class_332 ctx, class_327 ft, int x, int y, String label, int mx, int my, int action, String arg) {
        // Fixed 16×16; the returned width lets render advance bxx across up, down and delete.
        int w = 16, h = 16;
        boolean h2 = hov(mx, my, x, y, w, h);
        ctx.method_25294(x, y, x + w, y + h, h2 ? (label.equals("✕") ? 0x33F87171 : 0x407FB3FF) : 0x1FFFFFFF);
        ctx.method_25303(ft, label, x + (w - ft.method_1727(label)) / 2, y + 5, h2 ? (label.equals("✕") ? RED : TXT) : TXT_DIM);
        host.zone(x, y, w, h, action, arg);
        // Delete rows are styled red by comparing the label text, not the action code.
        return w;
    }

    /** 单选钮。 */
    private int radio(class_332 ctx, class_327 ft, int x, int y, int w, String label, boolean on, int mx, int my, int action) {
        // Whole row, label included, is one 13-px hit zone for the action.
        boolean hov = hov(mx, my, x, y, w, 13);
        if (hov) ctx.method_25294(x, y, x + w, y + 13, 0x14FFFFFF);
        int rx = x + 4, ry = y + 3;
        int ring = on ? 0xFF6FE0A0 : 0xFF9E9E9E;
        ctx.method_25294(rx + 3, ry, rx + 7, ry + 1, ring);
        ctx.method_25294(rx + 3, ry + 9, rx + 7, ry + 10, ring);
        ctx.method_25294(rx, ry + 3, rx + 1, ry + 7, ring);
        ctx.method_25294(rx + 9, ry + 3, rx + 10, ry + 7, ring);
        ctx.method_25294(rx + 1, ry + 1, rx + 3, ry + 3, ring);
        ctx.method_25294(rx + 7, ry + 1, rx + 9, ry + 3, ring);
        ctx.method_25294(rx + 1, ry + 7, rx + 3, ry + 9, ring);
        ctx.method_25294(rx + 7, ry + 7, rx + 9, ry + 9, ring);
        if (on) ctx.method_25294(rx + 3, ry + 3, rx + 7, ry + 7, 0xFF3BD07C);
        ctx.method_25303(ft, host.cut(label, w - 20), x + 18, y + 3, on ? TXT : TXT_DIM);
        host.zone(x, y, w, 13, action, null);
        // Leaves 2 px below the 13-px row.
        return y + 15;
    }

    /** 底部操作按钮（纯 drawn）。danger=红系；保存为蓝色，其余中性。 */
    private int drawFootBtn(class_332 ctx, class_327 ft, int x, int y, int w, String label, int mx, int my, int action,
                            boolean danger) {
        if (action < 0) return 0;   // 无效动作码不画
        boolean hov = hov(mx, my, x, y, w, 16);
        // Danger buttons are red, the save code gets fixed blue shades, everything else a neutral
        // tint.
        int bg = danger ? (hov ? 0x4DF87171 : 0x26F87171)
                : (action == A_SAVE ? (hov ? 0xFF2E6FBF : 0xFF1E3A5F)
                : (hov ? 0x26FFFFFF : 0x14FFFFFF));
        ctx.method_25294(x, y, x + w, y + 16, bg);
        host.box(ctx, x, y, w, 16, danger ? 0x66F87171 : 0x4DFFFFFF);
        ctx.method_25303(ft, label, x + Math.max(4, (w - ft.method_1727(label)) / 2), y + 5,
                danger ? (hov ? RED : 0xE0F87171) : TXT);
        host.zone(x, y, w, 16, action, null);
        return w;
    }

    // ===== 动作分发 =====

    /** @param mx/my 鼠标坐标 */
    public void onAction(int action, String arg, int mx, int my) {
        switch (action) {
            // The picker callback receives the chosen id, null meaning none, and may run after
            // this panel's widgets were dropped, hence the null check on iconField.
            case A_ICON -> host.mc().method_1507(new CmdIconPickerScreen(host,
                    id -> {
                        wIcon = (id == null) ? "" : id;
                        if (iconField != null) iconField.method_1852(wIcon);
                        // Forces a rebuild so widgets match the new icon value on return.
                        structural = true;
                    }));
            // arg is the row index given to miniBtn in render.
            case A_UP -> moveLine(Integer.parseInt(arg), -1);
            case A_DOWN -> moveLine(Integer.parseInt(arg), 1);
            case A_DEL_LINE -> {
                // An out-of-range index leaves the list unchanged, but the blank-line refill and
                // rebuild still run.
                int i = Integer.parseInt(arg);
                if (i >= 0 && i < wCmds.size()) wCmds.remove(i);
                // Deleting the only line leaves one blank line, keeping rowsShown and rebuild at
                // least one row.
                if (wCmds.isEmpty()) wCmds.add("");
                structural = true;
                host.playH((class_6880) class_3417.field_15015, 0.8f);
            }
            case A_ADD_LINE -> {
                if (wCmds.size() < MAX_COMMANDS) { wCmds.add(""); structural = true; host.playH((class_6880) class_3417.field_15015, 1.25f); }
            }
            case A_DELAY -> { wDelay = !wDelay; host.playH((class_6880) class_3417.field_15015, wDelay ? 1.2f : 0.9f); }
            case A_MODE_DIRECT -> wChat = false;
            case A_MODE_CHAT -> wChat = true;
            // Focus is released so the next key goes to onKey rather than a text field.
            case A_BIND -> { capturing = true; host.releaseFocus(); host.playH((class_6880) class_3417.field_15015, 1.4f); }
            // Clearing writes the empty combo to the target immediately, the same as a newly
            // captured one.
            case A_UNBIND -> { capturing = false; wCombo = CmdKeyCombo.none(); applyCombo(); refreshConflict(); host.playH((class_6880) class_3417.field_15015, 0.8f); }
            case A_SAVE -> save();
            case A_CANCEL -> cancel();
            case A_DELETE -> deleteButton();
            default -> { }
        }
    }

    /** Enter→保存（输入框吃键盘时）。 */
    public boolean onEnter(class_11908 input) {
        // Enter saves only while a text field has focus; otherwise the host handles the key.
        if (!isTyping()) return false;
        // GLFW key codes 257 and 335 are Enter and keypad Enter.
        if (input.comp_4795() != 257 && input.comp_4795() != 335) return false;
        save();
        return true;
    }

    /** 快捷键捕获的键盘侧。返回是否消费。 */
    public boolean onKey(class_11908 input) {
        if (!capturing) return false;
        // GLFW code 256 is Escape; it only stops capturing and leaves the panel open.
        if (input.comp_4795() == 256) { capturing = false; return true; }   // Esc 取消捕获，不当取消面板
        // A lone Shift/Ctrl/Alt press is consumed while capture stays active, so a combo like
        // Ctrl+K is recorded at the K press.
        if (CmdKeyCombo.isModifierKey(input.comp_4795())) return true;   // 单修饰键跳过，吞住等主键
        // Modifier flags come from the event's modifier bits; the first argument 0 differs from
        // the mouse path, which uses ofMouse.
        wCombo = new CmdKeyCombo(0, input.comp_4795(), CmdKeyCombo.modsFromGlfw(input.comp_4797()),
                CmdKeyCombo.ctrlFromGlfw(input.comp_4797()), CmdKeyCombo.altFromGlfw(input.comp_4797()));
        // Capture ends before applyCombo so the render after this shows the new combo.
        capturing = false;
        applyCombo();
        refreshConflict();
        return true;
    }

    /** 快捷键捕获的鼠标侧：捕获中吞全部鼠标键，左右中键才绑定。 */
    public boolean onMouse(class_11909 click) {
        if (!capturing) return false;
        int btn = click.method_74245();
        // Other mouse buttons are swallowed during capture so they never reach the screen.
        if (btn != 0 && btn != 1 && btn != 2) return true;   // 其它键吞住防漏给界面；左右中键才绑
        wCombo = CmdKeyCombo.ofMouse(btn, CmdKeyCombo.modsFromGlfw(click.comp_4797()),
                CmdKeyCombo.ctrlFromGlfw(click.comp_4797()), CmdKeyCombo.altFromGlfw(click.comp_4797()));
        capturing = false;
        applyCombo();
        refreshConflict();
        return true;
    }

    /** Esc：捕获中不在此处理（交给 onKey）；否则取消编辑。 */
    public boolean onCancelKey() {
        // Returning false during capture leaves Esc to onKey, which ends capture without closing.
        if (capturing) return false;
        cancel();
        return true;
    }

    public boolean isCapturing() { return capturing; }

    // ===== 内部 =====

    /** 把快捷键会话写回 target（捕获/清除/保存都落这里）。 */
    private void applyCombo() {
        target.keyType = wCombo.type;
        // An unbound combo is stored as keyCode -1.
        target.keyCode = wCombo.bound() ? wCombo.code : -1;
        target.shift = wCombo.shift;
        target.ctrl = wCombo.ctrl;
        target.alt = wCombo.alt;
        // 已存在按钮改了键 → 重注册并存盘
        if (!isNew) { CmdKeybinds.ensure(target); CmdMenuConfig.save(); }
    }

    private void refreshConflict() { conflict = CmdConflict.find(wCombo, target); }

    private void moveLine(int from, int delta) {
        int to = from + delta;
        // Moves that would leave the list do nothing, e.g. up on row 0 or down on the final line.
        if (to < 0 || to >= wCmds.size()) return;
        String s = wCmds.remove(from);
        wCmds.add(to, s);
        structural = true;
        host.playH((class_6880) class_3417.field_15015, 1.05f);
    }

    /** 把会话写回 target 并 save；新增则加入 config 并注册快捷键。 */
    private void save() {
        // Blank names become a default name; other text fields are trimmed, with null stored as
        // empty.
        target.name = (wName == null || wName.isBlank()) ? "未命名按钮" : wName.trim();
        target.icon = (wIcon == null) ? "" : wIcon.trim();
        target.category = (wCat == null) ? "" : wCat.trim();
        target.delayBetween = wDelay;
        target.chatInputOnly = wChat;
        List<String> cmds = new ArrayList<>();
        // Blank command lines are dropped and the rest trimmed; if none remain a mutable list with
        // one blank line is stored.
        for (String s : wCmds) if (s != null && !s.isBlank()) cmds.add(s.trim());
        target.commands = cmds.isEmpty() ? new ArrayList<>(List.of("")) : cmds;
        // Keybind is written through the shared path, which for an existing button also
        // re-registers and saves.
        applyCombo();   // 写键
        // Only new buttons are appended, so saving an edited button never duplicates it in the
        // list.
        if (isNew) {
            CmdMenuConfig.buttons.add(target);
            CmdKeybinds.ensure(target);   // 新按钮若绑了键 → 立刻注册生效
        }
        CmdMenuConfig.save();
        host.note((isNew ? "已新增按钮" : "已保存按钮") + "「" + target.name + "」"
                + (wCombo.bound() ? "（快捷键 " + wCombo.text() + "）" : ""), GREEN);
        host.playH((class_6880) class_3417.field_14622, 1.3f);
        host.sparks.burst(host.widthMid(), 60f, GREEN, 10);
        host.closeCmdEdit();
    }

    private void cancel() {
        // 已存在按钮：把当前快捷键会话再写回一次并存盘
        if (!isNew) applyCombo();
        // Keybind changes already applied to an existing button stay in place; the other working
        // edits are discarded.
        host.closeCmdEdit();
    }

    private void deleteButton() {
        // A new draft was never added to the config, so deleting it only closes the panel.
        if (!isNew) {
            CmdMenuConfig.buttons.remove(target);
            CmdKeybinds.remove(target);
            CmdMenuConfig.save();
            host.note("已删除按钮「" + target.name + "」", RED);
        }
        host.playH((class_6880) class_3417.field_15015, 0.7f);
        host.closeCmdEdit();
    }
}
