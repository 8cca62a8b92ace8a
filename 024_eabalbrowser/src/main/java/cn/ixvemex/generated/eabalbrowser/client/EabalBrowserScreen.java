/*
 * Full-screen browser with a tab row, a search field, a balance label and one panel area. Each
 * render clears the list of clickable zones and rebuilds it while drawing the tabs, then the open
 * overlay or the current tab's board. Clicks, keys and scrolls run through the command editor
 * first, then the widgets, then the zones from newest to oldest. act sends each zone's action id
 * to the screen itself or, by numeric range, to the editor, the report form, the team board or the
 * ledger board. Boards and the search field are rebuilt whenever the screen initialises, while the
 * search text and open overlays carry over.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_6880;

/**
 * 浏览器界面：顶上一排页签和搜索框，下面是当前页签的面板（快捷菜单、记账本、组队、菜酒……），
 * 编辑按钮 / 报菜酒的弹层盖在面板上。
 *
 * <p>面板画的时候用 {@link #zone} / {@link #uiZone} 登记可点区域（动作号 + 参数），点击时按后登记者在上的顺序
 * 找到区域，把动作交给它所属的面板；{@link #hover} / {@link #uiHint} 给最近登记的那块区域配一句悬停提示。
 */
public final class EabalBrowserScreen extends class_437 {
    /** 页签号。 */
    public static final int TAB_HOME = 0, TAB_MENU = 5, TAB_LEDGER = 13, TAB_TEAM = 14, TAB_CAIJIU = 15;
    /**
     * TABS and TAB_NAMES are parallel arrays: the same index gives a tab's id and its label, so
     * both must keep the same length and order.
     */
    private static final int[] TABS = {TAB_HOME, TAB_MENU, TAB_LEDGER, TAB_TEAM, TAB_CAIJIU};
    private static final String[] TAB_NAMES = {"首页", "快捷菜单", "记账本", "组队", "菜酒"};

    /** 界面自己的动作号（面板的动作号见各面板）。 */
    private static final int A_TAB = 1000, A_MENU_CAT = 80, A_MENU_ADD = 81, A_MENU_CFG = 82, A_MENU_KEY = 83,
            A_MENU_SEEK = 97, A_CJ_FOOD = 130, A_CJ_DRINK = 131;

    private static final int TXT = 0xFFE8EDF4, TXT_DIM = 0xFF9AA7B8, PANEL = 0xE0151A22;
    /**
     * A note stays visible for 4000 ms after note() is called.
     */
    private static final long NOTE_MS = 4000;

    /**
     * Any value not matched in render's switch draws the home page.
     */
    private int tab;
    /** 搜索框里回车确认过的词（快捷菜单按它过滤）。 */
    public String applied = "";
    public final SparkField sparks = new SparkField();

    private class_342 searchField;
    /**
     * Kept in the screen, not the widget, so the typed search survives the re-init that rebuilds
     * searchField.
     */
    private String searchText = "";
    /**
     * Fields created through newField; cleared at each init because the widgets are recreated
     * there.
     */
    private final List<class_342> fields = new ArrayList<>();

    private CmdMenuBoard menuBoard;
    private LedgerBoard ledgerBoard;
    private TeamBoard teamBoard;
    private CmdEditPanel cmdEdit;
    private CaiJiuForm caiJiuForm;

    private record Zone(int x, int y, int w, int h, int action, String arg) {
        /**
         * Half-open bounds: a zone at x 8 with w 40 takes clicks from 8 up to but not including
         * 48.
         */
        boolean hit(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * Rebuilt on every render, so clicks always test what was drawn last frame.
     */
    private final List<Zone> zones = new ArrayList<>();
    /**
     * Mouse position from the last render; hover tests the newest zone against it.
     */
    private int mouseX = -1, mouseY = -1;
    /**
     * Cleared each frame and set by hover while the panels draw; drawn last so it sits above
     * everything.
     */
    private String tip;

    private String noteText;
    private int noteColor;
    private long noteAt;

    public EabalBrowserScreen() { this(TAB_HOME); }

    public EabalBrowserScreen(int tab) {
        super(class_2561.method_43470("Eabal 浏览器"));
        this.tab = tab;
    }

    public int tab() { return tab; }

    // ===== 给面板用的 =====

    public class_310 mc() { return class_310.method_1551(); }

    public class_327 font() { return class_310.method_1551().field_1772; }

    public float widthMid() { return this.field_22789 / 2f; }

    /** 顶上一条提示，显示几秒。 */
    public void note(String msg, int color) {
        noteText = msg;
        noteColor = color;
        noteAt = System.currentTimeMillis();
    }

    /** 超出像素宽就截断加「…」。 */
    public String cut(String s, int maxW) {
        if (s == null) return "";
        class_327 f = font();
        if (f.method_1727(s) <= maxW) return s;
        int w = f.method_1727("…");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (f.method_1727(sb.toString() + c) + w > maxW) break;
            sb.append(c);
        }
        return sb + "…";
    }

    public void playH(class_6880<class_3414> sound, float pitch) {
        mc().method_1483().method_4873(class_1109.method_4758(sound, pitch));
    }

    /** 登记一块可点区域（界面与弹层的动作）。 */
    public void zone(int x, int y, int w, int h, int action, String arg) { zones.add(new Zone(x, y, w, h, action, arg)); }

    /** 登记一块面板的可点区域；动作 0 只挡住点击。 */
    public void uiZone(int x, int y, int w, int h, int action, String arg) { zones.add(new Zone(x, y, w, h, action, arg)); }

    /** 最近登记的区域在鼠标下时，显示这句提示。 */
    public void hover(String text) {
        // Only the newest zone is tested, so hover must be called straight after registering the
        // zone it describes.
        if (!zones.isEmpty() && zones.get(zones.size() - 1).hit(mouseX, mouseY)) tip = text;
    }

    public void uiHint(String text) { hover(text); }

    /** 细边框。 */
    public void box(class_332 ctx, int x, int y, int w, int h, int color) { ctx.method_73198(x, y, w, h, color); }

    /** 复制到剪贴板并提示。 */
    public void copy(String text, String label, int mx, int my) {
        mc().field_1774.method_1455(text == null ? "" : text);
        note("已复制" + label + "：" + text, 0xFF4ADE80);
        sparks.burst(mx, my, 0xFF4ADE80, 6);
    }

    /** 搜索框当前的字。 */
    public String search() { return searchText; }

    /** 新建一个输入框挂到界面上；内容变了交给 sink。 */
    public class_342 newField(String value, String hint, int x, int y, int w, int h, int maxLen, Consumer<String> sink) {
        // The hint serves as both the widget's message and its empty-field placeholder; the sink
        // receives every change.
        class_342 f = new class_342(font(), x, y, w, h, class_2561.method_43470(hint));
        f.method_1880(maxLen);
        f.method_1852(value == null ? "" : value);
        f.method_47404(class_2561.method_43470(hint));
        f.method_1863(sink);
        fields.add(f);
        // Added both to fields, for focus handling, and to the screen's widgets, so it draws and
        // takes input.
        this.method_37063(f);
        return f;
    }

    /** 把这些输入框从界面上拿掉。 */
    public void dropFields(class_342... fs) {
        for (class_342 f : fs) {
            if (f == null) continue;
            fields.remove(f);
            this.method_37066(f);
        }
    }

    public boolean fieldFocused(class_342 f) { return f != null && f.method_25370(); }

    public boolean fieldsTyping(class_342... fs) {
        for (class_342 f : fs) if (fieldFocused(f)) return true;
        return false;
    }

    /** 这几个框里哪个有焦点（下标），都没有 -1。 */
    public int focusedSlot(class_342... fs) {
        // Example: with fields (a, b, c) and b focused the result is 1.
        for (int i = 0; i < fs.length; i++) if (fieldFocused(fs[i])) return i;
        return -1;
    }

    public void focusField(class_342 f) {
        if (f == null) return;
        // Unfocuses every other field and the search field first, so at most one field has focus.
        for (class_342 o : fields) if (o != f) o.method_25365(false);
        if (searchField != null && searchField != f) searchField.method_25365(false);
        f.method_25365(true);
        this.method_25395(f);
    }

    public void releaseFocus() {
        for (class_342 f : fields) f.method_25365(false);
        if (searchField != null) searchField.method_25365(false);
        // Clears the screen's focused element as well, so typing goes to no field.
        this.method_25395(null);
    }

    /** 正在往某个输入框里打字（这时 N 键不关界面）。 */
    public boolean isTyping() {
        if (searchField != null && searchField.method_25370()) return true;
        for (class_342 f : fields) if (f.method_25370()) return true;
        return false;
    }

    /** 快捷菜单的滚动条：total 行、可见 view 行、顶上在 pos 行；点轨道跳过去。 */
    public void menuScrollbar(class_332 ctx, int mx, int my, int total, double view, double pos, int y, int h) {
        if (total <= view) return;
        int x = this.field_22789 - 16;
        ctx.method_25294(x, y, x + 4, y + h, 0x22FFFFFF);
        // Thumb height is proportional but at least 12: h 200, view 20 and total 100 give 40; pos
        // 40 of 80 scrollable rows places it 80 px down the 160 px of free track.
        int th = Math.max(12, (int) (h * view / total));
        int ty = y + (int) ((h - th) * Math.min(1.0, pos / Math.max(1.0, total - view)));
        ctx.method_25294(x, ty, x + 4, ty + th, 0x88FFFFFF);
        // The arg packs total|view|y|h for act's seek case; the zone is 8 px wide, starting 2 px
        // left of the 4 px track.
        zone(x - 2, y, 8, h, A_MENU_SEEK, total + "|" + view + "|" + y + "|" + h);
    }

    public void openCmdEdit(CmdButton b, boolean isNew) {
        // Closes any open editor first so only one exists at a time.
        closeCmdEdit();
        cmdEdit = new CmdEditPanel(this, b, isNew);
    }

    public void closeCmdEdit() {
        if (cmdEdit != null) { cmdEdit.close(); cmdEdit = null; }
    }

    public void openCaiJiuForm(boolean drink) {
        // Same single-instance rule as the command editor.
        closeCaiJiuForm();
        caiJiuForm = new CaiJiuForm(this, drink);
    }

    public void closeCaiJiuForm() {
        if (caiJiuForm != null) { caiJiuForm.close(); caiJiuForm = null; }
    }

    /** 距离给人看：一千格以上用 k。 */
    public static String fmtDist(double d) {
        // 1234 gives "1.2k 格"; 999.6 stays below the threshold and rounds to "1000 格".
        if (d >= 1000) return String.format("%.1fk 格", d / 1000.0);
        return (int) Math.round(d) + " 格";
    }

    // ===== 界面生命周期 =====

    @Override
    protected void method_25426() {
        // Runs at each open or resize; the widgets are recreated, so old field references are
        // dropped here.
        fields.clear();
        searchField = new class_342(font(), this.field_22789 - 170, 6, 160, 14, class_2561.method_43470("搜索"));
        searchField.method_47404(class_2561.method_43470("搜索（回车确认）"));
        searchField.method_1852(searchText);
        searchField.method_1863(s -> searchText = s == null ? "" : s);
        this.method_37063(searchField);
        menuBoard = new CmdMenuBoard(this);
        ledgerBoard = new LedgerBoard(this);
        teamBoard = new TeamBoard(this);
        // Boards are new instances at each init, and open overlays are rehooked so their fields
        // join the new widget list.
        teamBoard.rehook();
        if (cmdEdit != null) cmdEdit.rehook();
        if (caiJiuForm != null) caiJiuForm.rehook();
        MapBoard.screenActive = false;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        mouseX = mx;
        mouseY = my;
        // Zones and tip are reset before anything draws, so only what is drawn this frame can be
        // clicked or hovered.
        zones.clear();
        tip = null;
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, PANEL);
        class_327 f = font();

        // 页签
        int x = 8;
        for (int i = 0; i < TABS.length; i++) {
            int w = f.method_1727(TAB_NAMES[i]) + 14;
            boolean sel = TABS[i] == tab;
            if (sel) ctx.method_25294(x, 6, x + w, 20, 0xFF1E3A5F);
            ctx.method_25303(f, TAB_NAMES[i], x + 7, 9, sel ? TXT : TXT_DIM);
            // Each tab's zone carries its id as text; act parses it back into tab.
            zone(x, 6, w, 14, A_TAB, String.valueOf(TABS[i]));
            x += w + 3;
        }
        ctx.method_25303(f, Balance.label(), x + 8, 9, 0xFFF6C445);

        // Content area inside an 8 px margin, below the 28 px tab row; the scroll handler uses the
        // same bounds.
        int x0 = 8, y0 = 28, x1 = this.field_22789 - 8, y1 = this.field_22790 - 8;
        // An open overlay replaces the tab's board; the command editor wins if both are open.
        if (cmdEdit != null) {
            cmdEdit.render(ctx, mx, my, x0, y0, x1 - x0, y1 - y0);
        } else if (caiJiuForm != null) {
            caiJiuForm.render(ctx, mx, my, x0, y0, x1 - x0, y1 - y0);
        } else {
            switch (tab) {
                case TAB_MENU -> {
                    menuBoard.drawChips(ctx, mx, my, x0, y0, x1);
                    // The chip row takes the top 18 px and the board gets the rest.
                    menuBoard.render(ctx, mx, my, x0, y0 + 18, x1 - x0, y1 - y0 - 18);
                }
                case TAB_LEDGER -> ledgerBoard.render(ctx, mx, my, delta, x0, y0, x1, y1);
                case TAB_TEAM -> teamBoard.render(ctx, mx, my, delta, x0, y0, x1, y1);
                case TAB_CAIJIU -> renderCaiJiu(ctx, mx, my, x0, y0, x1);
                default -> renderHome(ctx, x0, y0);
            }
        }

        // The superclass draws the widgets after the boards, so input fields sit on top of panel
        // drawing.
        super.method_25394(ctx, mx, my, delta);
        sparks.render(ctx);
        if (noteText != null && System.currentTimeMillis() - noteAt < NOTE_MS) {
            ctx.method_25303(f, noteText, 8, this.field_22790 - 18, noteColor);
        }
        // The tip is shifted left when needed so it stays within the screen's right edge.
        if (tip != null) ctx.method_25303(f, tip, Math.min(mx + 8, this.field_22789 - f.method_1727(tip) - 4), my + 12, TXT);
    }

    /** 首页：余额、游玩时长、本机记录与官网状态。 */
    private void renderHome(class_332 ctx, int x0, int y0) {
        class_327 f = font();
        String[] lines = {
                "余额：" + Balance.label(),
                "本次游玩：" + EabalClient.sessionPlayText(),
                "清梅商店本机记录：" + LocalShops.count() + " 家 · 容器记录：" + ChestCache.count() + " 个",
                "官网：" + SiteHttp.activeBase() + (SiteHttp.usingBackup() ? "（副地址）" : ""),
                "记账本：" + Ledger.todayNetLabel(),
                "/eabal help 看全部命令"
        };
        int y = y0 + 4;
        // Each line is cut to the screen width minus 24 and spaced font height plus 4.
        for (String l : lines) { ctx.method_25303(f, cut(l, this.field_22789 - 24), x0 + 4, y, TXT); y += f.field_2000 + 4; }
    }

    /** 菜酒页：价目表概况和两个报表按钮。 */
    private void renderCaiJiu(class_332 ctx, int mx, int my, int x0, int y0, int x1) {
        class_327 f = font();
        // Ensures the price list is requested before its counts are read; while loading only a
        // loading line is shown.
        CaiJiu.ensure();
        String head = CaiJiu.loading ? "正在读取价目表…" : "菜 " + CaiJiu.foodCount() + " 道 · 酒 " + CaiJiu.drinkCount() + " 种"
                + (CaiJiu.snapshot ? "（内置快照）" : "") + (CaiJiu.note.isEmpty() ? "" : " · " + CaiJiu.note);
        ctx.method_25303(f, cut(head, x1 - x0 - 8), x0 + 4, y0 + 4, TXT);
        int y = y0 + 20;
        String[] labels = {"报一道菜", "报一种酒"};
        int[] actions = {A_CJ_FOOD, A_CJ_DRINK};
        int x = x0 + 4;
        for (int i = 0; i < 2; i++) {
            int w = f.method_1727(labels[i]) + 14;
            box(ctx, x, y, w, 14, 0x4DFFFFFF);
            ctx.method_25303(f, labels[i], x + 7, y + 3, TXT);
            zone(x, y, w, 14, actions[i], null);
            x += w + 6;
        }
    }

    // ===== 输入 =====

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        double mx = click.comp_4798(), my = click.comp_4799();
        // The command editor sees clicks before the widgets and zones.
        if (cmdEdit != null && cmdEdit.onMouse(click)) return true;
        if (super.method_25402(click, doubleClick)) return true;
        int button = click.method_74245();
        // Walks zones newest first, so the topmost drawn region wins; a hit with any button other
        // than 0 is consumed without acting.
        for (int i = zones.size() - 1; i >= 0; i--) {
            Zone z = zones.get(i);
            if (!z.hit(mx, my)) continue;
            if (button != 0) return true;
            act(z.action(), z.arg(), (int) mx, (int) my);
            return true;
        }
        // The menu board gets clicks that miss every zone, only with no overlay open and the menu
        // tab showing.
        if (cmdEdit == null && caiJiuForm == null && tab == TAB_MENU) return menuBoard.onMouseClick(mx, my, button);
        return false;
    }

    /** 把区域的动作交给它所属的面板。 */
    private void act(int action, String arg, int mx, int my) {
        if (action == 0) return;
        if (action == A_TAB) {
            // A tab switch drops focus and closes both overlays before changing tab, so no overlay
            // carries over into another tab.
            releaseFocus();
            closeCmdEdit();
            closeCaiJiuForm();
            tab = Integer.parseInt(arg);
            teamBoard.blur();
            teamBoard.rehook();
            return;
        }
        switch (action) {
            case A_MENU_CAT -> menuBoard.pickCategory(arg);
            case A_MENU_ADD -> menuBoard.addButton();
            // Opens the mod's config folder through the platform's URI handler.
            case A_MENU_CFG -> class_156.method_668().method_673(FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").toUri());
            case A_MENU_KEY -> menuBoard.startCaptureMain();
            case A_MENU_SEEK -> {
                String[] p = arg.split("\\|");
                double total = Double.parseDouble(p[0]), view = Double.parseDouble(p[1]);
                int y = Integer.parseInt(p[2]), h = Integer.parseInt(p[3]);
                // Centres the view on the click: 100 px down a 200 px track with 100 rows and 20
                // visible gives 50 - 10 = 40, clamped at 0.
                menuBoard.seekToRows(Math.max(0, (my - y) / (double) h * total - view / 2));
            }
            case A_CJ_FOOD -> openCaiJiuForm(false);
            case A_CJ_DRINK -> openCaiJiuForm(true);
            default -> {
                // Panel actions route by range and only reach an overlay that is open; ids in no
                // range do nothing.
                if (action >= 84 && action <= 96 && cmdEdit != null) cmdEdit.onAction(action, arg, mx, my);
                else if (action >= 120 && action <= 122 && caiJiuForm != null) caiJiuForm.onAction(action, arg, mx, my);
                else if (action >= TeamBoard.A_MIN && action <= TeamBoard.A_MAX) teamBoard.onAction(action, arg, mx, my);
                else if (action >= LedgerBoard.A_SUB && action <= LedgerBoard.A_FOLD) ledgerBoard.onAction(action, arg, mx, my);
            }
        }
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (cmdEdit == null && tab == TAB_MENU && menuBoard.onMouseDrag(click.comp_4798(), click.comp_4799())) return true;
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (cmdEdit == null && tab == TAB_MENU && menuBoard.onMouseRelease(click.comp_4798(), click.comp_4799())) return true;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Same content rectangle as render, passed on to the boards' scroll hit tests.
        int x0 = 8, y0 = 28, x1 = this.field_22789 - 8, y1 = this.field_22790 - 8;
        if (cmdEdit == null && caiJiuForm == null) {
            switch (tab) {
                case TAB_MENU -> { if (menuBoard.onMouseScroll(mx, my, v)) return true; }
                case TAB_LEDGER -> { if (ledgerBoard.onScroll(mx, my, v, x0, y0, x1, y1)) return true; }
                case TAB_TEAM -> { if (teamBoard.onScroll(mx, my, v, x0, y0, x1, y1)) return true; }
                default -> { }
            }
        }
        return super.method_25401(mx, my, h, v);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // While the menu board captures a key binding it takes every key, before the editor or
        // Escape handling.
        if (tab == TAB_MENU && cmdEdit == null && menuBoard.isCapturingMain()) return menuBoard.onCaptureKey(input);
        if (cmdEdit != null && (cmdEdit.onKey(input) || cmdEdit.onEnter(input))) return true;
        boolean enter = key == 257 || key == 335;
        // Enter in the search field commits the typed text to applied, the filter the menu uses.
        if (enter && searchField != null && searchField.method_25370()) { applied = searchText; return true; }
        if (enter && caiJiuForm != null && caiJiuForm.onEnter()) return true;
        if (enter && cmdEdit == null && caiJiuForm == null && tab == TAB_TEAM && teamBoard.onEnter()) return true;
        // Key 256 goes to the cancel handler of an open overlay, whose answer is returned even
        // when false; otherwise to the team board.
        if (key == 256) {
            if (cmdEdit != null) return cmdEdit.onCancelKey();
            if (caiJiuForm != null) return caiJiuForm.onCancelKey();
            if (tab == TAB_TEAM && teamBoard.onCancelKey()) return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25393() {
        // Advances the sparks by 0.05 per screen tick.
        sparks.tick(0.05f);
    }

    @Override
    public void method_25432() {
        // Closing the screen also closes both overlays.
        closeCmdEdit();
        closeCaiJiuForm();
        MapBoard.screenActive = false;
    }

    @Override
    public boolean method_25421() { return false; }
}
