/*
 * Draws the ledger panel. It has two views: a day's transaction list that can be filtered to
 * income or expense and paged by date, and a report with three summary cards and a per-type
 * breakdown for the week. render draws the chip row first, then the chosen view, and sets footer.
 * Every clickable chip is registered with the host through uiZone, using an action code and a
 * string argument. The host passes these back to onAction, which changes sub, filter or day and
 * resets scroll. sub, filter, day and scroll persist across frames, and drawFlow clamps the scroll
 * that onScroll only bounds at zero.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

/**
 * Ledger (EABal) 的看板 —— 流水与报表。
 *
 *  · 流水（sub 0）：当天的所有记账，最新在上；顶部筛选 全部/收入/支出，以及日期
 *    翻页「◀ ▶ 今天」，可以回看某天。每条一行：时间 · 类型标签 · 金额 · 摘要。
 *  · 报表（sub 1）：「今天 / 本周 / 本月」三张汇总卡（总收入、总支出、净利润、笔数），
 *    下面是「本周分类细目」小表。统计数据来自 {@link Ledger}。
 */
public final class LedgerBoard {

    private final EabalBrowserScreen host;
    private final class_327 font;

    /**
     * Each of these is only changed by onAction or shiftDay, and each change except a scroll
     * resets scroll to 0.
     */
    private int sub = 0;       // 0 流水 1 报表
    private int filter = 0;    // 0全部 1收入 2支出
    /**
     * Stays empty until the first render fills it with Ledger.today(). It is later compared to
     * that value as a string and parsed as an ISO date by shiftDay.
     */
    private String day = "";
    /**
     * Pixel offset into the transaction list. It is raised in steps of 30 by onScroll and capped
     * to the content height in drawFlow.
     */
    private int scroll = 0;

    /** 本看板的底栏说明文字。 */
    public String footer = "";

    // ── 控件 action（300~305 段）──
    static final int A_SUB = 300;       // arg "0"/"1"：流水 / 报表
    static final int A_FILTER = 301;    // arg "0"/"1"/"2"：全部 / 收入 / 支出
    static final int A_DAY_PREV = 302;
    static final int A_DAY_NEXT = 303;
    static final int A_DAY_TODAY = 304;
    static final int A_FOLD = 305;

    public LedgerBoard(EabalBrowserScreen host) {
        this.host = host;
        this.font = host.font();
    }

    // ── 配色 ──
    private static final int ROW_BG = 0x0DFFFFFF;
    private static final int BORDER = 0x33FFFFFF;
    private static final int TXT = 0xFFE8EDF4;
    private static final int TXT_DIM = 0xFF9AA7B8;
    private static final int GOLD = 0xFFF6C445;
    private static final int GREEN = 0xFF4ADE80;
    private static final int RED = 0xFFF87171;
    private static final int BLUE = 0xFF7FB3FF;

    /**
     * Ledger is loaded before anything is read. The chip row returns the y where the chosen view
     * starts.
     */
    public void render(class_332 ctx, int mx, int my, float delta, int x0, int y0, int x1, int y1) {
        Ledger.ensureLoaded();
        if (day.isEmpty()) day = Ledger.today();
        int y = y0 + 2;
        y = drawChips(ctx, mx, my, x0, y, x1);
        if (sub == 0) {
            drawFlow(ctx, mx, my, x0, y, x1, y1);
        } else {
            drawReport(ctx, mx, my, x0, y, x1, y1);
        }
        footer = sub == 0
                ? "账单自动抓游戏里的买卖/转账播报 · ◀▶ 翻日期 · 金额单位＝游戏币"
                : "收入 = 卖出 + 商店售出 + 收到转账 · 支出 = 买入 + 商店收购 + 转出 · 净利润 = 收 − 支";
    }

    // ═══════════════════════ 顶部 Chip 行 ═══════════════════════

    private int drawChips(class_332 ctx, int mx, int my, int x0, int y, int x1) {
        // 视图切换：流水 / 报表
        int x = x0 + 6;
        // The view index i doubles as the A_SUB argument, so onAction can parse it back into sub.
        String[][] subs = {{"流水"}, {"报表"}};
        for (int i = 0; i < subs.length; i++) {
            int w = font.method_1727(subs[i][0]) + 14;
            boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
            if (sub == i) ctx.method_25294(x, y, x + w, y + 12, 0x4D3B82F6);
            else if (hov) ctx.method_25294(x, y, x + w, y + 12, 0x0DFFFFFF);
            ctx.method_25303(font, subs[i][0], x + 7, y + 3, sub == i ? TXT : TXT_DIM);
            host.uiZone(x, y, w, 12, A_SUB, String.valueOf(i));
            x += w + 3;
        }
        if (sub == 0) {
            x += 6;
            // 筛选 全部 / 收入 / 支出
            String[][] fs = {{"全部"}, {"只看收入"}, {"只看支出"}};
            // The index i is the filter value sent with A_FILTER: 0 is all, 1 is income only, 2 is
            // expense only.
            for (int i = 0; i < fs.length; i++) {
                int w = font.method_1727(fs[i][0]) + 12;
                boolean sel = filter == i;
                boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
                if (sel) ctx.method_25294(x, y, x + w, y + 12, i == 1 ? 0x334ADE80 : i == 2 ? 0x33F87171 : 0x4D3B82F6);
                else if (hov) ctx.method_25294(x, y, x + w, y + 12, 0x0DFFFFFF);
                ctx.method_25303(font, fs[i][0], x + 6, y + 3, sel ? (i == 1 ? GREEN : i == 2 ? RED : TXT) : TXT_DIM);
                host.uiZone(x, y, w, 12, A_FILTER, String.valueOf(i));
                x += w + 3;
            }
            // 日期翻页：右对齐  日期 ◀ ▶ ，以及「今天」快捷
            String prev = "◀", next = "▶";
            String back = "今天";
            int bw = font.method_1727(back) + 12;
            // The date controls are laid out right to left from x1. For example, with a "today"
            // width of 24 and x1 = 400, the chip is 36 wide at 356, next sits at 336, prev at 320,
            // and the date text ends at 314.
            int nx = x1 - bw - 8;
            chipAt(ctx, nx, y, bw, back, mx, my, A_DAY_TODAY, "");
            nx -= 20;
            chipAt(ctx, nx, y, 14, next, mx, my, A_DAY_NEXT, "");
            nx -= 16;
            chipAt(ctx, nx, y, 14, prev, mx, my, A_DAY_PREV, "");
            nx -= 6;
            String ds = day + (day.equals(Ledger.today()) ? "（今天）" : "");
            int dw = font.method_1727(ds);
            ctx.method_25303(font, ds, nx - dw, y + 3, day.equals(Ledger.today()) ? GOLD : txtSub());
        }
        // The next section starts 16 px below this row.
        return y + 16;
    }

    private int txtSub() { return 0xFFD3DCE8; }

    private void border(class_332 ctx, int x, int y, int w, int h, int col) {
        ctx.method_25294(x, y, x + w, y + 1, col);
        ctx.method_25294(x, y + h - 1, x + w, y + h, col);
        ctx.method_25294(x, y, x + 1, y + h, col);
        ctx.method_25294(x + w - 1, y, x + w, y + h, col);
    }

    /**
     * Fixed-width hoverable chip with a horizontally centred label, registered as a click zone.
     */
    private void chipAt(class_332 ctx, int x, int y, int w, String label, int mx, int my, int action, String arg) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
        if (hov) ctx.method_25294(x, y, x + w, y + 12, 0x0DFFFFFF);
        ctx.method_25303(font, label, x + (w - font.method_1727(label)) / 2, y + 3,
                hov ? TXT : TXT_DIM);
        host.uiZone(x, y, w, 12, action, arg);
    }

    // ═══════════════════════ 流水 ═══════════════════════

    private void drawFlow(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        // The day's totals come from Ledger. count covers the whole day, whatever the filter.
        Ledger.Stats s = Ledger.statsOf(day);
        // 当天汇总条
        String sum = "当日：收入 §a" + Ledger.signed(s.income).replace("+", "")
                + " §7· 支出 §c" + Ledger.money(s.expense)
                + " §7· 净利润 " + (s.net() >= 0 ? "§a" : "§c") + Ledger.signed(s.net())
                + " §7· " + s.count + " 笔";
        ctx.method_25303(font, sum, x0 + 10, y0 + 2, TXT);

        // 明细（按时间倒序，最新在上）
        List<Ledger.Tx> rows = new ArrayList<>(Ledger.day(day));
        // Sorting the new list orders the rows newest first without reordering what Ledger.day
        // returned.
        rows.sort((a, b) -> Long.compare(b.ts, a.ts));
        java.util.List<Ledger.Tx> shown = new java.util.ArrayList<>();
        for (Ledger.Tx t : rows) {
            if (filter == 1 && !t.t().income) continue;
            if (filter == 2 && t.t().income) continue;
            shown.add(t);
        }
        int rh = 14;
        int top = y0 + 15;
        // maxScroll is the content height minus the visible height. For example, 20 rows × 14 =
        // 280 with a visible 200 gives 80. With fewer rows it is 0.
        int maxScroll = Math.max(0, shown.size() * rh - (y1 - top - 2));
        // The clamp happens here because onScroll has no content size, so scroll can exceed the
        // maximum until the next frame.
        if (scroll > maxScroll) scroll = maxScroll;

        ctx.method_44379(x0 + 2, top, x1 - 2, y1 - 2);
        int ry = top - scroll;
        if (shown.isEmpty()) {
            // s.count separates a day with no entries at all from one whose entries are all hidden
            // by the filter.
            String msg = s.count == 0 ? "这一天没有账 —— 去商店买一次东西、卖一单、转一笔账，账单就自动记在这" : "这个过滤条件下没有记录";
            ctx.method_25303(font, msg, x0 + 12, ry + 8, TXT_DIM);
            ry += 16;
        }
        for (Ledger.Tx t : shown) {
            // Rows outside the list area are only skipped for drawing, but ry still advances so
            // later rows keep their positions.
            if (ry + rh > top - rh && ry < y1) { // 视口内才画
                boolean hov = mx >= x0 + 4 && mx < x1 - 4 && my >= ry && my < ry + rh;
                if (hov) ctx.method_25294(x0 + 4, ry, x1 - 4, ry + rh, 0x0FFFFFFF);
                // The alternating stripe depends on the row's screen y divided by the row height,
                // not on its index in the list.
                if (((ry / rh) % 2) == 1) ctx.method_25294(x0 + 4, ry, x1 - 4, ry + rh, 0x08FFFFFF);
                ctx.method_25303(font, Ledger.hms(t.ts), x0 + 10, ry + 3, TXT_DIM);
                int c = t.t().income ? GREEN : RED;
                // 标签块
                ctx.method_25303(font, t.t().label, x0 + 44, ry + 3, c);
                String amt = (t.t().income ? "+" : "-") + Ledger.money(t.amount);
                int aw = font.method_1727(amt);
                ctx.method_25303(font, amt, x1 - 14 - aw, ry + 3, c);
                // The summary gets the width left after the time and label columns, the amount
                // text and a small gap before it.
                ctx.method_25303(font, host.cut(t.desc(), x1 - x0 - 126 - aw), x0 + 106, ry + 3, TXT);
            }
            ry += rh;
        }
        ctx.method_44380();
        if (maxScroll > 0) { // 滚动条
            // The thumb height is view²/total, with a minimum of 10. It moves over view − h as
            // scroll goes from 0 to total − view. For example, view 200 and total 280 give h =
            // 142, and at scroll 80 the thumb sits 58 px down.
            int view = Math.max(1, y1 - top), total = shown.size() * rh;
            int h = Math.max(10, view * view / total);
            int p = scroll * (view - h) / Math.max(1, total - view);
            ctx.method_25294(x1 - 4, top + Math.min(p, view - h), x1 - 2, top + Math.min(p, view - h) + h, 0x55F6C445);
        }
    }

    // ═══════════════════════ 报表 ═══════════════════════

    private void drawReport(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        // 三张统计卡
        String[] names = {"今天", "本周（周一起）", "本月（1 号起）"};
        // The three cards are today, the week from Monday and the month from the 1st. The
        // breakdown below reuses the week's Stats.
        Ledger.Stats[] sts = {Ledger.statsRecentDays(1), Ledger.weekStats(), Ledger.monthStats()};
        // Each card is at least 120 px wide, otherwise a third of the width minus margins, so
        // three cards can run past x1 on narrow panels.
        int cw = Math.max(120, (x1 - x0 - 24) / 3);
        int cy = y0 + 4;
        for (int i = 0; i < 3; i++) {
            int cardX = x0 + 8 + i * (cw + 6);
            Ledger.Stats s = sts[i];
            ctx.method_25294(cardX, cy, cardX + cw, cy + 64, 0x14000000);
            border(ctx, cardX, cy, cw, 64, BORDER);
            ctx.method_25303(font, names[i], cardX + 10, cy + 6, GOLD);
            ctx.method_25303(font, "收入 +" + Ledger.money(s.income), cardX + 10, cy + 20, GREEN);
            ctx.method_25303(font, "支出 -" + Ledger.money(s.expense), cardX + 10, cy + 32, RED);
            String netText = "净利润 " + Ledger.signed(s.net());
            ctx.method_25303(font, netText, cardX + 10, cy + 46, s.net() >= 0 ? GREEN : RED);
            String countText = s.count + " 笔";
            ctx.method_25303(font, countText, cardX + cw - 10 - font.method_1727(countText), cy + 46, TXT_DIM);
        }
        int ry = cy + 72;
        // 本周分类统计
        ctx.method_25303(font, "本周分类细目", x0 + 10, ry, BLUE);
        ry += 14;
        Ledger.Stats wk = sts[1];
        for (Ledger.Type t : Ledger.Type.values()) {
            // Each value holds the total amount at [0] and the count at [1]. Types with no entry
            // this week show a dash instead.
            double[] vals = wk.byType.get(t);
            if (vals == null) {
                ctx.method_25303(font, t.label, x0 + 14, ry, TXT_DIM);
                ctx.method_25303(font, "—", x0 + 120, ry, TXT_DIM);
                ry += 13;
            } else {
                int c = t.income ? GREEN : RED;
                ctx.method_25303(font, t.label, x0 + 14, ry, c);
                ctx.method_25303(font, (t.income ? "+" : "-") + Ledger.money(vals[0]), x0 + 120, ry, c);
                ctx.method_25303(font, (int) vals[1] + " 笔", x0 + 240, ry, TXT_DIM);
                // 占比小条
                double base = t.income ? Math.max(1, wk.income) : Math.max(1, wk.expense);
                int bw = (int) Math.min(200, vals[0] / base * 200);
                ctx.method_25294(x0 + 300, ry + 2, x0 + 300 + Math.max(2, bw), ry + 9, c);
                ry += 13;
            }
        }
        if (wk.count == 0) {
            ctx.method_25303(font, "本周还没有账 —— 有流水后这里会自动出图", x0 + 14, ry, TXT_DIM);
        }
    }

    public boolean onScroll(double mx, double my, double vAmt, int x0, int y0, int x1, int y1) {
        // Wheel events outside the band from 4 px above y0 down to y1 are left for other handlers.
        if (my < y0 - 4 || my > y1) return false;
        // A positive wheel amount scrolls up by 30 px and a negative one scrolls down by 30. Only
        // the lower bound is enforced here.
        scroll = Math.max(0, scroll + (vAmt > 0 ? -30 : 30));
        return true;
    }

    public void onAction(int action, String arg, int mx, int my) {
        switch (action) {
            case A_SUB -> {
                // The argument is always a number string registered by drawChips, so parseInt gets
                // "0" to "2".
                sub = Integer.parseInt(arg);
                scroll = 0;
                host.playH(class_3417.field_15015, 1.1f);
            }
            case A_FILTER -> {
                filter = Integer.parseInt(arg);
                scroll = 0;
                host.playH(class_3417.field_15015, 1.05f);
            }
            case A_DAY_PREV -> shiftDay(-1);
            case A_DAY_NEXT -> shiftDay(1);
            case A_DAY_TODAY -> {
                day = Ledger.today();
                scroll = 0;
                host.playH(class_3417.field_15015, 1.1f);
            }
            default -> {}
        }
    }

    /**
     * Moves the viewed day by d days. An unparsable day falls back to today before moving. A step
     * that would land after the current local date is ignored, with no sound and no scroll reset.
     */
    private void shiftDay(int d) {
        java.time.LocalDate t = java.time.LocalDate.now(java.time.ZoneId.systemDefault());
        java.time.LocalDate cur;
        try { cur = java.time.LocalDate.parse(day); } catch (Throwable e) { cur = t; }
        java.time.LocalDate nt = cur.plusDays(d);
        if (nt.isAfter(t)) return; // 不翻到未来
        day = nt.format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE);
        scroll = 0;
        host.playH(class_3417.field_15015, 1.0f);
    }
}
