/*
 * Drives a form for reporting one food or drink entry and submitting it through CaiJiu.add. The
 * draft is the single store of form values: each rebuild seeds the six host-managed text fields
 * from it, the fields write back through their sinks, and pull copies their text again before any
 * action. render rebuilds the fields when the region moves or resizes or rehook flags a change,
 * then draws labels, the category toggles and footer buttons. It registers each clickable zone
 * with the host under an A_* code, and onAction handles those codes. The busy flag blocks a second
 * submit until CaiJiu.add's callback clears it.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.function.Consumer;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_6880;

/**
 * 菜酒表上报表单：菜品 / 酒品二选一，填店名（中文招牌名）→ QQ → 品名 → 效果 → 单价|批发价，
 * 提交给官网。品名和单价必填。
 */
public final class CaiJiuForm {
    /**
     * Action codes registered through host.zone and handled by onAction; for A_CAT the zone
     * argument is "drink" or "food".
     */
    static final int A_CAT = 120;
    static final int A_SUBMIT = 121;
    static final int A_CANCEL = 122;

    private static final int FIELD_H = 16;
    private static final int TXT = 0xFFE8EDF4, TXT_DIM = 0xFF9AA7B8, ACCENT = 0xFF3B82F6, GREEN = 0xFF4ADE80, RED = 0xFFF87171, GOLD = 0xFFF6C445;

    private final EabalBrowserScreen host;
    /**
     * Outlives every field rebuild, so typed values survive moving or resizing the form.
     */
    private final CaiJiu.Draft draft = new CaiJiu.Draft();

    private class_342 cnField, qqField, nameField, effectField, priceField, bulkField;

    /**
     * Lets only the first rebuild move focus to the name field when nothing was focused, so later
     * rebuilds never steal focus.
     */
    private boolean firstBuild = true;
    /** 提交进行中：重复提交别堆积。 */
    private boolean busy;

    /**
     * Region the fields were last laid out for; render compares the current region with it to
     * decide whether to rebuild.
     */
    private int lx = -1, ly, lw, lh;
    /**
     * Starts true and is set again by rehook, forcing a rebuild on the next render even when the
     * region is unchanged.
     */
    private boolean structural = true;
    private int colW, leftX;

    public CaiJiuForm(EabalBrowserScreen host, boolean drink) {
        this.host = host;
        // Every check in the form treats any category other than "drink" as food.
        draft.cat = drink ? "drink" : "food";
    }

    /** 丢掉现有文本框，下次渲染时重建。 */
    public void rehook() { detach(); structural = true; }

    public void close() { detach(); }

    public boolean isTyping() {
        return host.fieldsTyping(cnField, qqField, nameField, effectField, priceField, bulkField);
    }

    /**
     * Fields are null before the first render and after detach, so each check keeps the draft's
     * previous value in that case.
     */
    private void pull() {
        if (cnField != null) draft.cn = cnField.method_1882();
        if (qqField != null) draft.qq = qqField.method_1882();
        if (nameField != null) draft.name = nameField.method_1882();
        if (effectField != null) draft.effect = effectField.method_1882();
        if (priceField != null) draft.price = priceField.method_1882();
        if (bulkField != null) draft.bulk = bulkField.method_1882();
    }

    private void detach() {
        host.dropFields(cnField, qqField, nameField, effectField, priceField, bulkField);
        cnField = qqField = nameField = effectField = priceField = bulkField = null;
    }

    /**
     * Column width is rw - 24 clamped to 220..560: for example, rw 400 gives 376, rw 200 gives 220
     * and rw 900 gives 560.
     */
    private void geom(int rx, int ry, int rw, int rh) {
        leftX = rx + 12;
        colW = Math.max(220, Math.min(rw - 24, 560));
    }

    private void rebuild(int rx, int ry, int rw, int rh) {
        // The focused slot is read before detach destroys the fields, so the same position can
        // regain focus afterwards.
        int slot = host.focusedSlot(cnField, qqField, nameField, effectField, priceField, bulkField);
        detach();
        geom(rx, ry, rw, rh);
        // Rows start at ry + 62 and are 36 apart; render draws each label 11 pixels above these
        // same rows, so both layouts must change together.
        int y = ry + 62;
        // Paired fields share colW - 10 with a 10-pixel gap; with colW 376, half is 183 and the
        // right field starts at leftX + 193.
        int half = (colW - 10) / 2;
        cnField = field("店名", "中文招牌名（可留空）", 40, leftX, y, colW - 10, draft.cn, v -> draft.cn = v);
        y += 36;
        qqField = field("联系方式 QQ", "留空就只显示游戏 ID", 24, leftX, y, half, draft.qq, v -> draft.qq = v);
        nameField = field("品名 *", "要卖的菜 / 酒叫什么", 40, leftX + half + 10, y, half, draft.name, v -> draft.name = v);
        y += 36;
        effectField = field("效果", "吃了 / 喝了有什么用（可留空）", 60, leftX, y, colW - 10, draft.effect, v -> draft.effect = v);
        y += 36;
        priceField = field("单价 *", "例：300", 16, leftX, y, half, draft.price, v -> draft.price = v);
        bulkField = field("批发价 / 一桶", "菜品类可以留空", 16, leftX + half + 10, y, half, draft.bulk, v -> draft.bulk = v);

        structural = false;
        lx = rx; ly = ry; lw = rw; lh = rh;

        // Slot order matches the field order in slotAt, so focus returns to the same field
        // position.
        class_342 keep = slotAt(slot);
        if (keep != null) host.focusField(keep);
        else if (firstBuild && nameField != null) host.focusField(nameField);
        firstBuild = false;
    }

    private class_342 slotAt(int slot) {
        class_342[] fs = {cnField, qqField, nameField, effectField, priceField, bulkField};
        // Any slot outside 0..5 yields null, so no field is refocused.
        return slot >= 0 && slot < fs.length ? fs[slot] : null;
    }

    private class_342 field(String label, String ph, int max, int x, int y, int w, String value, Consumer<String> sink) {
        // Width is floored at 50 pixels and height is fixed at FIELD_H.
        return host.newField(value, ph, x, y, Math.max(50, w), FIELD_H, max, sink);
    }

    // ---------- 渲染 ----------

    public void render(class_332 ctx, int mx, int my, int rx, int ry, int rw, int rh) {
        // A rebuild happens only on a structural flag or a change in any region coordinate, not on
        // every frame.
        if (structural || rx != lx || ry != ly || rw != lw || rh != lh) rebuild(rx, ry, rw, rh);
        // Column geometry is recomputed on every frame, even when no rebuild ran.
        geom(rx, ry, rw, rh);
        class_327 ft = host.font();

        ctx.method_25294(rx, ry, rx + rw, ry + rh, 0xF00D1420);
        host.box(ctx, rx, ry, rw, rh, 0x66FFFFFF);

        int bx = rx + 10;
        boolean bhov = hov(mx, my, bx, ry + 8, 44, 14);
        if (bhov) ctx.method_25294(bx, ry + 8, bx + 44, ry + 22, 0x26FFFFFF);
        ctx.method_25303(ft, "← 返回", bx + 6, ry + 11, bhov ? TXT : TXT_DIM);
        host.zone(bx, ry + 8, 44, 14, A_CANCEL, null);
        ctx.method_25303(ft, "我要报一条（填了立刻上官网菜酒表，所有人都看得到）", bx + 54, ry + 11, TXT);

        toggle(ctx, ft, rx + 12, ry + 30, "菜品", !"drink".equals(draft.cat), mx, my, false);
        toggle(ctx, ft, rx + 72, ry + 30, "酒品", "drink".equals(draft.cat), mx, my, true);

        int y = ry + 62;
        int half = (colW - 10) / 2;
        ctx.method_25303(ft, "店名（中文招牌名）", leftX, y - 11, TXT_DIM);
        y += 36;
        ctx.method_25303(ft, "联系方式 QQ", leftX, y - 11, TXT_DIM);
        ctx.method_25303(ft, "品名（必填）", leftX + half + 10, y - 11, TXT_DIM);
        y += 36;
        ctx.method_25303(ft, "效果（吃 / 喝了有什么用）", leftX, y - 11, TXT_DIM);
        y += 36;
        ctx.method_25303(ft, "单价（必填，数字）", leftX, y - 11, TXT_DIM);
        ctx.method_25303(ft, "批发价 / 一桶（酒类可选）", leftX + half + 10, y - 11, TXT_DIM);

        int by = ry + rh - 24;
        // A non-empty status note from CaiJiu replaces the default hint and turns green or red
        // according to noteOk.
        String msg = CaiJiu.note != null && !CaiJiu.note.isEmpty() ? CaiJiu.note
                : "带 * 的两栏必填 · 店名 / QQ 留空就只挂你游戏 ID";
        int mc = CaiJiu.note != null && !CaiJiu.note.isEmpty() ? (CaiJiu.noteOk ? GREEN : RED) : TXT_DIM;
        // The message is cut to rw - 240 pixels so it stays clear of the footer buttons.
        ctx.method_25303(ft, host.cut(msg, rw - 240), rx + 12, by + 6, mc);

        // Buttons are placed right to left: cancel at rx + rw - 68, submit at rx + rw - 162.
        int x3 = rx + rw - 12, wCan = 56, wSave = 88;
        x3 -= wCan; footBtn(ctx, ft, x3, by, wCan, "取消", mx, my, A_CANCEL, false);
        x3 -= 6 + wSave;
        // While busy, the submit zone is still registered but drawn without accent, so a click
        // reaches onAction and shows the wait notice.
        footBtn(ctx, ft, x3, by, wSave, busy ? "提交中…" : "报上去", mx, my, A_SUBMIT, !busy);
    }

    private void toggle(class_332 ctx, class_327 ft, int x, int y, String label, boolean on,
                        int mx, int my, boolean drink) {
        int w = 54, h = 15;
        boolean hov = hov(mx, my, x, y, w, h);
        ctx.method_25294(x, y, x + w, y + h, on ? 0x661E3A5F : (hov ? 0x26FFFFFF : 0x12FFFFFF));
        host.box(ctx, x, y, w, h, on ? ACCENT : 0x33FFFFFF);
        // The label is centred using its measured width within the 54-pixel toggle.
        ctx.method_25303(ft, label, x + (w - ft.method_1727(label)) / 2, y + 4, on ? TXT : TXT_DIM);
        host.zone(x, y, w, h, A_CAT, drink ? "drink" : "food");
    }

    private void footBtn(class_332 ctx, class_327 ft, int x, int y, int w, String label,
                         int mx, int my, int action, boolean accent) {
        boolean hov = hov(mx, my, x, y, w, 16);
        ctx.method_25294(x, y, x + w, y + 16, hov ? (accent ? 0x664ADE80 : 0x33FFFFFF) : (accent ? 0x334ADE80 : 0x1FFFFFFF));
        host.box(ctx, x, y, w, 16, accent ? GREEN : 0x4DFFFFFF);
        ctx.method_25303(ft, label, x + (w - ft.method_1727(label)) / 2, y + 4, hov ? TXT : (accent ? GREEN : TXT_DIM));
        host.zone(x, y, w, 16, action, null);
    }

    private static boolean hov(int mx, int my, int x, int y, int w, int h) {
        // Bounds are half-open, so a pixel on the right or bottom edge does not count as hovering.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---------- 动作 ----------

    public void onAction(int action, String arg, int mx, int my) {
        switch (action) {
            // Any argument other than "drink" selects food.
            case A_CAT -> { pull(); draft.cat = "drink".equals(arg) ? "drink" : "food"; host.playH(class_3417.field_15015, 1.1f); }
            case A_SUBMIT -> {
                if (busy) { host.note("已经报上去了，等官网回话…", GOLD); return; }
                pull();
                if (!draft.valid()) {
                    host.note("品名和单价两栏必填", RED);
                    host.playH(class_3417.field_15015, 0.7f);
                    return;
                }
                // Set before the call so repeated submits are rejected until the callback resets
                // it.
                busy = true;
                CaiJiu.add(host.mc(), draft, msg -> {
                    busy = false;
                    // The form closes only on success; on failure it stays open with the draft
                    // intact so the user can retry.
                    if (CaiJiu.noteOk) host.closeCaiJiuForm();
                });
                host.note("正在报给官网…", GOLD);
            }
            case A_CANCEL -> { pull(); host.closeCaiJiuForm(); }
            default -> { }
        }
    }

    /** 回车 = 报上去；只在有文本框持焦时生效。 */
    public boolean onEnter() {
        // Enter submits only while a field has focus; otherwise it returns false so the caller can
        // handle the key.
        if (isTyping()) { onAction(A_SUBMIT, null, 0, 0); return true; }
        return false;
    }

    /** Esc 关闭表单。 */
    public boolean onCancelKey() { host.closeCaiJiuForm(); return true; }
}
