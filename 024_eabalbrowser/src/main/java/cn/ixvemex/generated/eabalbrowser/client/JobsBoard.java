/*
 * Renders and runs a job board inside the host browser screen, in one of three modes each frame: a
 * filtered, scrollable grid of job cards, a detail panel for one job with its applicants, comments
 * and location, or a full-panel posting form. render picks the mode from posting and openId, draws
 * it, and registers click areas with host.uiZone; the host feeds clicks back into onAction with
 * the op code and string argument stored for that area. Job data lives in SocialHub's shared
 * static lists, and network results come back as message callbacks that show a note and update
 * local state. Input fields are created through the host when a mode needs them, mirror their text
 * into draft strings, and are dropped when that mode is left.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_10799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_7532;

/**
 * 职业拉人 = 官网人才市场同款：一排分类 chip（cat 过滤）+「只看我贴的」+ 刷新 +「＋ 发布招聘」+ 卡片网格。
 * 点卡片进「详情面板」：职位信息 / 工作地点 / 联系方式 / 描述 + 报名记录（店主右键一个名字 → 按工种执行指令 / 私聊 TA）+ 留言；
 * 「发布招聘」占整个面板。
 */
public final class JobsBoard {

    /*
     * UI 操作码（host.uiZone 的 action）。
     */
    static final int A_CAT = 240;            // arg=分类名；按分类过滤
    static final int A_TOGGLE = 241;         // arg=岗位id；开关详情面板
    static final int A_APPLY = 242;          // arg=岗位id；点「报名」
    static final int A_CMT = 243;
    static final int A_POST = 244;           // 工具条「＋ 发布招聘」
    static final int A_DEL = 245;            // arg=岗位id；删除请求
    static final int A_REFRESH = 246;        // 工具条「刷新」
    static final int A_COORD = 247;          // 详情坐标点击：arg=x|y|z|name；左键导航、右键复制
    static final int A_PORT = 248;           // 详情最近港口点击：arg=港口名；左键传送、右键复制
    static final int A_CONTACT = 249;        // arg=联系方式；点击复制
    static final int A_MINE = 250;           // 工具条「只看我贴的」切换
    static final int A_UNAPPLY = 251;        // arg=岗位id；点「取消报名」
    static final int A_BACK = 252;           // 「← 返回」
    static final int A_SUBMIT_CMT = 253;     // 详情面板「发送留言」
    static final int A_FORM_OK = 254;        // 发布面板「贴出去」
    static final int A_FORM_CANCEL = 255;    // 发布面板「算了」
    static final int A_FORM_CAT = 256;       // arg=分类索引；发布面板切分类
    static final int A_FORM_MYPOS = 257;     // 发布面板「用我现在站的坐标」
    static final int A_APPL = 258;           // arg=玩家名；报名记录里右键一条 = 开菜单
    static final int A_APPL_CMD = 259;       // arg=玩家名|预设idx；菜单里按预设执行指令
    static final int A_APPL_PM = 260;        // arg=玩家名；菜单里：切到聊天页私聊 TA
    static final int A_APPL_CLOSE = 261;     // 点空白关菜单
    /**
     * A_MIN and A_MAX equal the first and last op codes above (A_CAT and A_APPL_CLOSE), bounding
     * the range of actions that belong to this board.
     */
    static final int A_MIN = 240, A_MAX = 261;

    private static final int ROW_BG = 0x0DFFFFFF;        // 悬停高亮底
    private static final int BORDER = 0x33FFFFFF;        // 微亮描边
    private static final int TXT = 0xFFE8EDF4;           // 标题主字
    private static final int TXT_SUB = 0xFFD3DCE8;       // 正文/副标 字（比主字再淡一档、便于区分值）
    private static final int TXT_DIM = 0xFF9AA7B8;       // 注释/标签 字（最淡、作灰度层级）
    private static final int GOLD = 0xFFF6C445;          // 强调
    private static final int GREEN = 0xFF4ADE80;         // 成功
    private static final int RED = 0xFFF87171;           // 错误
    private static final int BLUE = 0xFF7FB3FF;          // 可点的坐标/港口链接
    // 卡片
    private static final int CARD_BG = 0x14000000;       // 卡底：黑 8%
    /**
     * Fixed card height shared by the card background, the hover test, the card's click zone and
     * the grid's row step: a 50 px cover strip, then four 12 px text rows starting at y + 56.
     */
    private static final int CARD_H = 114;

    private final EabalBrowserScreen host;
    private final class_327 font;

    /**
     * The literal 全部 means "no category filter" in renderGrid; any other value must equal a job's
     * cat() exactly.
     */
    private String cat = "全部";
    private boolean mineOnly;
    // 当前展开详情的岗位 id；空 = 画网格。
    private String openId = "";
    // 「发布招聘」是否展开（占满内容区）。
    private boolean posting;

    /**
     * Grid scroll offset in pixels; renderGrid clamps it against contentH, which is the height
     * measured on the previous frame.
     */
    private int scroll;
    /**
     * Detail panel scroll offset; it is set to a huge value after a comment posts, and the clamp
     * in renderDetail then pins it to the bottom.
     */
    private int panelScroll;
    /** 详情底部「留言」输入框 —— 宿主托管的输入框（跟详情同步挂/摘）。 */
    private class_342 cmtField;
    /** 发布表单的文本控件 —— 宿主托管的输入框，同生共死。 */
    private class_342 fTitle, fPay, fWant, fEta, fContact, fX, fZ, fText;
    private int formCatIdx;            // 分类 chip 当前选中下标
    /**
     * Starts at -1 so the first reposition check in ensureCmtField never matches a real position
     * by accident.
     */
    private int fx = -1, fy = -1;      // 留言框上次摆放的坐标 —— 位置没变就不重设
    /** 报名记录菜单状态：对谁、显示位置。 */
    private String menuWho = "";
    private int menuX, menuY;
    private int contentH;              // 网格最近一次算出的内容高度（判滚动）
    /**
     * Frame counter used only to throttle the periodic job refresh in render.
     */
    private int tick;

    /** 底栏反馈。 */
    public String footer = "";

    public JobsBoard(EabalBrowserScreen host) {
        this.host = host;
        this.font = host.font();
    }

    /**
     * Called every frame with the content rectangle (x0, y0)-(x1, y1) and the mouse position; at
     * most one mode draws.
     */
    public void render(class_332 g, int mx, int my, float pt, int x0, int y0, int x1, int y1) {
        // Every 20th frame asks SocialHub for a non-forced job refresh; only the refresh chip
        // forces one. MapTiles and CoverArt are pumped with small fixed counts before any mode
        // returns, so covers keep loading in every mode.
        if (++tick % 20 == 0) SocialHub.ensureJobs(false);
        MapTiles.pump(4);
        CoverArt.pump(3);
        // The posting form takes priority over an open detail panel, and the panel over the grid.
        if (posting) { renderForm(g, mx, my, x0, y0, x1, y1); return; }
        // If the open job has disappeared from SocialHub.jobs, for example after a delete or
        // refresh, find returns null and the grid is shown instead.
        SocialHub.Job open = find(openId);
        if (open != null) { renderDetail(g, mx, my, open, x0, y0, x1, y1); return; }
        // 回到广场了 → 输入框都摘掉，不能抢键入。
        dropCmt();
        detachAllForm();
        renderGrid(g, mx, my, x0, y0, x1, y1);
    }

    /** 卡片网格 + 顶部筛选条（分类 chip / 只看我贴的 / 刷新 / 发布）。 */
    private void renderGrid(class_332 g, int mx, int my, int x0, int y0, int x1, int y1) {
        int y = y0 + 1;
        int x = x0 + 6;
        // 分类 chip
        List<String> cats = new ArrayList<>();
        // The pseudo-category 全部 always comes first; the rest follow the order of
        // SocialHub.jobCats.
        cats.add("全部");
        cats.addAll(SocialHub.jobCats);
        for (String c : cats) {
            int w = font.method_1727(c) + 12;
            chip(g, x, y, w, c, mx, my, A_CAT, c);
            if (cat.equals(c)) g.method_25294(x, y + 12, x + w, y + 13, GOLD);
            x += w + 3;
        }
        // 右侧：只看我贴的（接在分类后面，带当前状态）/ 刷新 / 发布。
        String me = myName();
        String toggle = mineOnly ? "只看我贴的 ✓" : "只看我贴的";
        int tw = font.method_1727(toggle) + 12;
        chip(g, x, y, tw, toggle, mx, my, A_MINE, "");
        if (mineOnly) g.method_25294(x, y + 12, x + tw, y + 13, GOLD);
        int rw = font.method_1727("刷新") + 12;
        chip(g, x1 - rw - 8, y, rw, "刷新", mx, my, A_REFRESH, "");
        int pw = font.method_1727("＋ 发布招聘") + 12;
        chip(g, x1 - rw - 16 - pw, y, pw, "＋ 发布招聘", mx, my, A_POST, "");

        // 卡片网格（小窗口单列、宽了双列）。
        int viewH = Math.max(20, y1 - y0 - 17);
        // Example: contentH 500 and viewH 300 give a maximum scroll of 200. A list that has shrunk
        // since the last frame pulls the offset back, and an empty list pulls it to 0.
        scroll = Math.min(scroll, Math.max(0, contentH - viewH));
        int top = y0 + 17 - scroll;
        int bodyW = Math.max(40, x1 - x0 - 8);
        // Two columns from a body width of 440 px. Example: a width of 450 gives cw = (450 - 6) /
        // 2 = 222.
        int cols = bodyW >= 440 ? 2 : 1;
        int gap = 6;
        int cw = (bodyW - gap * (cols - 1)) / cols;
        // Paired with method_44380 after the list, so cards scrolled above the toolbar are cut off
        // at y0 + 15.
        g.method_44379(x0 + 2, y0 + 15, x1 - 2, y1 - 2);
        int ry = top, shown = 0;
        String q = host.search();
        List<SocialHub.Job> list = new ArrayList<>();
        // A job must pass all three filters: category, owner (when mineOnly is on) and the host
        // search text, which matches is case-insensitive about.
        for (SocialHub.Job j : SocialHub.jobs) {
            if (!"全部".equals(cat) && !j.cat().equals(cat)) continue;
            if (mineOnly && !j.owner().equals(me)) continue;
            if (!q.isEmpty() && !matches(j, q)) continue;
            list.add(j);
        }
        // Rows hold cols cards each; the last row may be partly filled. ry advances CARD_H plus a
        // 6 px gap per row, so row tops are 120 px apart.
        for (int i = 0; i < list.size(); i += cols) {
            int rowTop = ry;
            for (int c = 0; c < cols && i + c < list.size(); c++) {
                drawCard(g, list.get(i + c), me, x0 + 4 + c * (cw + gap), rowTop, cw, mx, my);
                shown++;
            }
            ry = rowTop + CARD_H + 6;
        }
        // Message priority when nothing is shown: a load error first, then a board with no jobs at
        // all, then jobs that exist but are filtered out.
        if (shown == 0) {
            g.method_25303(font,
                    SocialHub.errJob != null ? SocialHub.errJob
                            : (SocialHub.jobs.isEmpty() ? "还没有人贴招聘 —— 点右上「＋ 发布招聘」" : "没有符合筛选的招聘"),
                    x0 + 10, ry + 4, TXT_DIM);
        }
        g.method_44380();
        // ry and top share the same scroll offset, so their difference is the full unscrolled height of the grid.
        contentH = ry - top;
        // The scrollbar is drawn only when the grid is taller than the visible area.
        if (contentH > viewH) bar(g, scroll, contentH, y0 + 17, y1, x1 - 6);

        // The footer is rewritten every frame by whichever mode draws, and shows the load error
        // while one is present.
        footer = SocialHub.errJob != null ? SocialHub.errJob
                : "官网人才市场同款 · 点卡片看大图和详情 · 报名/留言都在面板里直接办";
    }

    /** 岗位卡片：封面 + 店主行 + 标题 + 报酬·名额 + 截止·角标。 */
    private void drawCard(class_332 g, SocialHub.Job j, String me, int x, int y, int w, int mx, int my) {
        // Hover covers the whole card; it brightens the fill and turns the border gold.
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + CARD_H;
        g.method_25294(x, y, x + w, y + CARD_H, hov ? 0x14FFFFFF : CARD_BG);
        border(g, x, y, w, CARD_H, hov ? GOLD : BORDER);
        // 封面图（上半）；没封面画色块 + 标题 + 店主首字。
        MapTiles.Tex t = coverTex(j);
        if (t != null) {
            // The cover is fitted to the card width and capped at 50 px high, keeping its aspect
            // ratio; a zero-height texture counts as square. Example: a 200x100 texture on a card
            // 224 wide gives bw = 220 and bh = 110, which is capped to bh = 50 and bw = 100,
            // centred at x + 62.
            float ar = t.h() <= 0 ? 1f : (float) t.w() / t.h();
            int bw = w - 4;
            int bh = Math.max(1, Math.round((w - 4) / ar));
            if (bh > 50) { bh = 50; bw = Math.max(1, Math.round(50 * ar)); }
            int ox = x + (w - bw) / 2, oy = y + 2 + (50 - bh) / 2;
            // Any failure while drawing the texture is swallowed, and a placeholder text is drawn
            // instead.
            try {
                g.method_25290(class_10799.field_56883, t.id(), ox, oy, 0f, 0f, bw, bh, t.w(), t.h());
            } catch (Throwable ignored) {
                g.method_25303(font, "封面打不开", x + 8, y + 20, TXT_DIM);
            }
        } else {
            g.method_25294(x + 2, y + 2, x + w - 2, y + 52, 0x0F3B82F6);
            // The initial is the first character of the owner name, or "?" when there is no owner.
            String ini = j.owner().isEmpty() ? "?" : j.owner().substring(0, 1);
            g.method_25300(font, host.cut(j.title().isEmpty() ? j.cat() : j.title(), w - 24), x + w / 2, y + 20, TXT_SUB);
            g.method_25300(font, ini, x + w / 2, y + 8, GOLD);
        }
        // 店主行：头像小块 + 店名 · 分类 + 右上角招募标签。
        int ty = y + 54 + 2;
        drawFace(g, j.owner(), x + 6, ty - 1, 10);
        String brand = j.owner() + " · " + j.cat();
        g.method_25303(font, host.cut(brand, w - 60), x + 18, ty, TXT_SUB);
        // Ended jobs show closed or expired; live ones show 在招 while slots remain (left() > 0) and
        // 满员 otherwise. The colour follows the same cases.
        String st = j.ended() ? (j.closed() ? "已关闭" : "已截止") : (j.left() > 0 ? "在招" : "满员");
        int stc = j.ended() ? TXT_DIM : (j.left() > 0 ? GREEN : GOLD);
        g.method_25303(font, st, x + w - 6 - font.method_1727(st), ty, stc);
        ty += 12;
        // 标题
        g.method_25303(font, host.cut(j.title().isEmpty() ? j.cat() : j.title(), w - 12), x + 6, ty, TXT);
        ty += 12;
        // 报酬 | 名额
        g.method_25303(font, "💰 " + host.cut(j.pay(), w / 2), x + 6, ty, GOLD);
        // Shows the applicant count followed by remaining/wanted slots.
        String slots = "已报 " + j.appl().size() + " · 剩 " + j.left() + "/" + j.want();
        g.method_25303(font, slots, x + w - 6 - font.method_1727(slots), ty, TXT_DIM);
        ty += 12;
        // 截止时间
        String dl = j.deadline() > 0 ? ("截止 " + dateOf(j.deadline())) : "不限时间";
        // The deadline is blue only while the job is live and has a real deadline. A deadline of 0
        // or less means no time limit.
        g.method_25303(font, dl, x + 6, ty, j.live() && j.deadline() > 0 ? BLUE : TXT_DIM);
        // 有坐标/封面/留言的角标
        String hasIcon = (j.hasPos() ? "📍" : "") + (j.img().isEmpty() ? "" : "🖼")
                + (j.cmts().isEmpty() ? "" : " 💬" + j.cmts().size());
        // Corner badges: a pin if the job has a position, a picture if it has a cover, and the
        // comment count if it has comments.
        if (!hasIcon.isEmpty())
            g.method_25303(font, hasIcon, x + w - 6 - font.method_1727(hasIcon), ty, TXT_DIM);
        // The zone is registered after the card is drawn and covers the whole card. Clicking the
        // open card's id again closes it in onAction.
        host.uiZone(x, y, w, CARD_H, A_TOGGLE, j.id());
    }

    /** 详情面板：上=返回+标题+状态，中=可滚正文，侧栏/下方=报名记录与留言，底=留言框+动作 chip。 */
    private void renderDetail(class_332 g, int mx, int my, SocialHub.Job j, int x0, int y0, int x1, int y1) {
        // The owner check compares the local player name with the job owner; it decides whether
        // applicants can be right-clicked and whether the apply chips appear.
        String me = myName();
        boolean owner = me.equals(j.owner());
        int pad = 10;
        // 顶部条：← 返回 + 招募标题 + 报名状态
        int hy = y0 + 6;
        int bw = font.method_1727("← 返回") + 12;
        // Called every frame so that the per-category command presets read by cmdFor are requested
        // while a panel is open.
        SocialHub.ensureJobCmds();
        chip(g, x0 + pad, hy, bw, "← 返回", mx, my, A_BACK, "");
        String head = j.title().isEmpty() ? j.cat() : j.title();
        String st = j.ended() ? "已结束" : (j.left() > 0 ? ("在招 · 剩 " + j.left() + " 名") : "名额已满");
        int stc = j.ended() ? TXT_DIM : (j.left() > 0 ? GREEN : GOLD);
        int stw = font.method_1727(st);
        // 标题/状态尽量同排；窄面板自动叠两行，避免「已截止」把标题挤没了。
        int titleW = x1 - x0 - pad * 2 - bw - 12 - stw - 8;
        int headerH = 18;
        // Example of the titleW computed above: panel width 400, back chip 40 and status 50 give
        // 400 - 20 - 40 - 12 - 50 - 8 = 270, so title and status share one row. Below 40 px the
        // status drops to a second row and the header grows to 30 px.
        if (titleW >= 40) {
            g.method_25303(font, host.cut(head, titleW), x0 + pad + bw + 10, hy + 3, TXT);
            g.method_25303(font, st, x1 - pad - stw, hy + 3, stc);
        } else {
            int headW = Math.max(8, x1 - x0 - pad * 2 - bw - 12);
            g.method_25303(font, host.cut(head, headW), x0 + pad + bw + 10, hy + 3, TXT);
            g.method_25303(font, host.cut(st, headW), x0 + pad + bw + 10, hy + 15, stc);
            headerH = 30;
        }
        // —— 报名记录弹出菜单的点击区（先登记）——
        List<String[]> cmdList = cmdFor(j);
        // Menu zones are registered before the rest of the panel. There is one row per preset,
        // then a private-message row, using the same 14 px rows as drawApplMenu. The close zone
        // reaches 2000 px beyond the panel on every side.
        if (!menuWho.isEmpty()) {
            int iy0 = menuY + 4;
            for (int i = 0; i < cmdList.size(); i++)
                host.uiZone(menuX + 2, iy0 + i * itemH(), menuW() - 4, itemH(), A_APPL_CMD, menuWho + "|" + i);
            host.uiZone(menuX + 2, iy0 + cmdList.size() * itemH(), menuW() - 4, itemH(), A_APPL_PM, menuWho);
            host.uiZone(x0 - 2000, y0 - 2000, 6000, 6000, A_APPL_CLOSE, "");
        }

        // 底部动作条（宽了一排、窄了换行）：报名 + 留言 + 删除。
        List<UiLayout.Chip> chips = new ArrayList<>();
        // Non-owners of a live job get cancel when they have applied, or quick-apply while slots
        // remain; the comment chip is hidden once the job has ended.
        if (!owner && j.live()) {
            if (j.applied()) chips.add(new UiLayout.Chip("取消报名", A_UNAPPLY, j.id()));
            else if (j.left() > 0) chips.add(new UiLayout.Chip("⚡快捷报名", A_APPLY, j.id()));
        }
        if (!j.ended())
            chips.add(new UiLayout.Chip("发送留言", A_SUBMIT_CMT, j.id()));
        // 删除按钮人人可见，由服务端按权限校验。
        chips.add(new UiLayout.Chip("删掉", A_DEL, j.id()));
        int W = x1 - x0 - pad * 2;
        int chipRowW = UiLayout.rowWidth(font, chips, 10, 6);
        int fieldMin = 130;
        // The chip row and the comment field share one row when they fit next to each other with a
        // field of at least 130 px. Example: W 500 and chips 150 wide give 288 <= 500, so one row
        // and a field width of max(130, 342) = 342.
        boolean barOneRow = chipRowW + 8 + fieldMin <= W;
        int barH = barOneRow ? 20 : 34;
        int bodyTop = hy + headerH;
        // The body runs from below the header to 8 px above the action bar; the comment field sits
        // 6 px below bodyBot.
        int bodyBot = y1 - barH - 8;
        // 留言框放在底栏左侧（一排放不下时独占一行）。
        ensureCmtField(x0 + pad + 2, bodyBot + 6, barOneRow ? Math.max(fieldMin, W - chipRowW - 8) : W);

        // —— 可滚正文：封面、职位信息、地点、联系方式、描述 ——
        // 宽窗口（628 像素以上）才两栏；小侧栏一律单滚动列。
        boolean wide = W >= 628;
        int colGap = 8;
        // Two columns only from a width of 628. Example: W 700 gives sideW = clamp(322, 308, 420)
        // = 322, mainW = 700 - 322 - 8 = 370, and a side column width colW of (322 - 8) / 2 = 157.
        int sideW = wide ? Math.max(308, Math.min(W * 46 / 100, 420)) : 0;
        int mainW = wide ? W - sideW - colGap : W;
        int colW = wide ? (sideW - colGap) / 2 : W;
        MapTiles.Tex t = coverTex(j);
        // —— 按「这一栏的宽」算每块高度 ——
        int viewGuess = Math.max(120, bodyBot - bodyTop - 4);
        int imgW = Math.min(300, mainW - 8);
        int imgH = 0;
        if (t != null) {
            float ar = t.h() <= 0 ? 1f : (float) t.w() / t.h();
            // The cover is at most 300 px wide, and as tall as its aspect ratio asks within
            // 48..min(300, 45% of the view). Example: imgW 300 and a 400x200 texture give 150; a
            // viewGuess of 400 caps at 180, so imgH = 150.
            imgH = Math.max(48, Math.min(Math.min(300, viewGuess * 45 / 100), Math.round(imgW / ar)));
        }
        int imgCardH = t != null ? 8 + imgH + 6 : 0;
        // The text is wrapped to the main column width with a cap of 999 lines, so the description
        // card grows by 11 px per line.
        List<String> textLines = wrap(j.text().isEmpty() ? "（没写内容）" : j.text(), mainW - 18, 999);
        int descCardH = 18 + Math.max(1, textLines.size()) * 11 + 5;
        int infoCardH = 70;
        int miniH = j.hasPos() ? LocMini.heightFor(mainW - 16) : 0;
        int locCardH = 18 + (j.hasPos() ? 24 + miniH + 11 : 12); // 坐标行+最近港口行+小地图+图例
        int ctCardH = j.contact().isEmpty() ? 0 : 30;
        // Main column height: optional cards (cover, contact) add their height plus a 6 px gap
        // only when present; info, location and description are always included.
        int mainH = (imgCardH > 0 ? imgCardH + 6 : 0) + infoCardH + 6 + locCardH
                + (ctCardH > 0 ? ctCardH + 6 : 0) + 6 + descCardH;
        int sideH = Math.max(108, Math.min(190, viewGuess * 40 / 100));
        // In narrow layouts the applicant and comment cards stack below the description, so their
        // heights and gaps join the scrollable height.
        int totalH = mainH + (wide ? 0 : (6 + sideH + 6 + sideH));
        int viewH = Math.max(30, bodyBot - bodyTop - 4);
        // Clamps panelScroll into 0..totalH - viewH; this is how the huge value set after
        // commenting becomes the bottom position.
        panelScroll = Math.max(0, Math.min(panelScroll, Math.max(0, totalH - viewH)));

        // The clip covers only the main column when wide, so the side columns, drawn after the
        // clip closes, do not scroll with it.
        g.method_44379(x0 + 4, bodyTop, wide ? x0 + pad + mainW : x1 - 4, bodyBot);
        int ry = bodyTop - panelScroll;
        if (imgCardH > 0) {
            ry = card(g, x0 + pad, ry, mainW, imgCardH, null);
            if (t != null) try {
                g.method_25290(class_10799.field_56883, t.id(), x0 + pad + 4, ry + 4, 0f, 0f, imgW, imgH, t.w(), t.h());
            } catch (Throwable ignored) {
                g.method_25303(font, "封面打不开", x0 + pad + 6, ry + 10, TXT_DIM);
            }
            ry += imgCardH - 10 + 6;
        }
        // 职位信息卡：发布者/分类 + 发布时间 + 报酬 + 名额 + 截止。
        ry = card(g, x0 + pad, ry, mainW, infoCardH, "职位");
        drawFace(g, j.owner(), x0 + pad + 7, ry, 11);
        g.method_25303(font, host.cut(j.owner() + " · " + j.cat(), mainW - 100), x0 + pad + 21, ry + 1, TXT);
        g.method_25303(font, "贴于 " + ago(j.at()), x1 - pad - 78, ry + 1, TXT_DIM);
        ry += 12;
        g.method_25303(font, "报酬 " + (j.pay().isEmpty() ? "面议" : j.pay()), x0 + pad + 8, ry, GOLD);
        ry += 12;
        g.method_25303(font, "已报 " + j.appl().size() + " · 剩 " + j.left() + "/" + j.want()
                + (j.eta().isEmpty() ? "" : " · 到岗 " + j.eta()), x0 + pad + 8, ry, TXT_SUB);
        ry += 12;
        g.method_25303(font, j.deadline() > 0 ? ("截止 " + dateOf(j.deadline()) + (j.ended() ? "（到了）" : ""))
                : "不限时间", x0 + pad + 8, ry, j.live() && j.deadline() > 0 ? BLUE : TXT_DIM);
        ry += infoCardH - 18 - 48 + 6;                         // 补齐 infoCardH，再留 6
        ry = card(g, x0 + pad, ry, mainW, locCardH, "工作地点");
        if (j.hasPos()) {
            String placeName = j.title().isEmpty() ? j.cat() : j.title();
            // Packed as x|y|z|name for A_COORD, which splits with a limit of 4, so a name
            // containing | stays whole.
            String coordArg = j.x() + "|" + j.y() + "|" + j.z() + "|" + placeName;
            String co = "坐标 " + j.x() + "," + j.y() + "," + j.z();
            clickable(g, x0 + pad + 8, ry, host.cut(co, mainW - 16), BLUE, mx, my, A_COORD, coordArg, "点一下按「坐标点击」设置导航到工作地点（右键复制坐标）");
            ry += 12;
            String pn = j.port();
            int pd = j.portDist();
            // When the job carries no port name, the nearest entry from the local PortIndex is
            // used, with its distance.
            if ((pn == null || pn.isEmpty())) {
                PortIndex.Port pp = PortIndex.nearest(j.x(), j.z());
                if (pp != null) { pn = pp.name(); pd = PortIndex.nearestDist(j.x(), j.z()); }
            }
            if (pn != null && !pn.isEmpty()) {
                clickable(g, x0 + pad + 8, ry, host.cut("最近港口 " + pn + (pd >= 0 ? "（" + EabalBrowserScreen.fmtDist(pd) + "）" : ""), mainW - 16), BLUE, mx, my, A_PORT, pn, "点一下执行传送指令到这个港口（右键复制港口名）");
                ry += 12;
            }
            // LocMini.draw returns the pixel height it used, and ry advances by it.
            int drawn = LocMini.draw(host, g, mx, my, x0 + pad + 8, ry, mainW - 16,
                    j.x(), j.y(), j.z(), placeName, pn, A_COORD, coordArg, A_PORT);
            ry += drawn + 3;
            g.method_25303(font, "金点=工作地点（点它导航）· 蓝点=最近港口（点它发传送指令）", x0 + pad + 8, ry + 2, TXT_DIM);
        } else g.method_25303(font, "店主没填工作地点", x0 + pad + 8, ry, TXT_DIM);
        ry += locCardH - 18 - 14 + 6;
        if (ctCardH > 0) {
            ry = card(g, x0 + pad, ry, mainW, ctCardH, "联系方式");
            clickable(g, x0 + pad + 8, ry, j.contact(), GOLD, mx, my, A_CONTACT, j.contact(), "点一下复制店主的联系方式");
            ry += ctCardH + 6;
        }
        // 描述卡：正文。
        ry = card(g, x0 + pad, ry, mainW, descCardH, "职位描述");
        if (textLines.isEmpty()) g.method_25303(font, "（没写内容）", x0 + pad + 8, ry, TXT_DIM);
        for (String ln : textLines) { g.method_25303(font, ln, x0 + pad + 8, ry, TXT_SUB); ry += 11; }

        // 宽窗口：右侧两张独立卡；窄侧栏：跟在描述下面。
        if (!wide) {
            // Narrow layout: applicants directly below the description, comments one side-card
            // height plus 6 px further down, both inside the scrolled clip.
            drawApplCol(g, mx, my, x0 + pad, ry, W, sideH, j, owner);
            drawCmtCol(g, mx, my, x0 + pad, ry + sideH + 6, W, sideH, j);
        }
        g.method_44380();
        // 滚动条。
        if (totalH > viewH) bar(g, panelScroll, totalH, bodyTop, bodyBot, x1 - 6);
        // Wide layout: two fixed columns on the right spanning the full body height, applicants
        // first, then comments in the remaining width.
        if (wide) {
            int sx = x1 - pad - sideW;
            drawApplCol(g, mx, my, sx, bodyTop, colW, bodyBot - bodyTop, j, owner);
            drawCmtCol(g, mx, my, sx + colW + colGap, bodyTop, sideW - colW - colGap, bodyBot - bodyTop, j);
        }

        // —— 底部动作条（chips 在输入框右边、或换行，绝不盖住输入框）——
        UiLayout.Result plan = UiLayout.place(font, chips, x0 + pad, x1 - pad,
                barOneRow ? bodyBot + 6 : bodyBot + 6 + 20, 14, 10, 6, 2);
        // Each placed chip is drawn and registered with its own action and argument, which is the
        // job id for every chip here.
        for (UiLayout.Placed pl : plan.placed)
            chip(g, pl.x(), pl.y(), pl.w(), pl.chip().label(), mx, my, pl.chip().action(), pl.chip().arg());
        footer = owner ? "详情 · 右键报名记录里的人可执行工种指令 / 私聊 TA · 快捷留言在纵栏下方"
                : "详情 · 报名/留言直接写回官网 · 只有店主本人或管理员能删（服务端把关）";

        // —— 报名记录的弹出菜单（最后画、压在所有内容上；坐标已由点击处写定）——
        if (!menuWho.isEmpty()) drawApplMenu(g, mx, my, j, cmdList);
    }

    // —— 菜单行高 / 宽 ——
    private static int itemH() { return 14; }
    private static int menuW() { return 118; }

    /** 画一张卡片壳（媒体图 / 信息 / 地点 / 描述都用同一壳子），返回内容起始 y。 */
    private int card(class_332 g, int x, int y, int w, int h, String title) {
        // Returns the y where content starts: 17 px below the top when the card has a title, after
        // a heading and a rule at y + 14, or 4 px below the top otherwise.
        g.method_25294(x, y, x + w, y + h, CARD_BG);
        border(g, x, y, w, h, BORDER);
        if (title != null && !title.isEmpty()) {
            g.method_25303(font, title, x + 7, y + 4, GOLD);
            g.method_51738(x + 4, x + w - 5, y + 14, 0x22FFFFFF);
            return y + 17;
        }
        return y + 4;
    }

    /**
     * Returns zero or one preset, looked up by the job's category. Each preset is a String[] whose
     * [0] is the menu label and [1] is the command with a {player} placeholder, as used by
     * A_APPL_CMD.
     */
    private List<String[]> cmdFor(SocialHub.Job j) {
        List<String[]> out = new ArrayList<>();
        String[] c = SocialHub.jobCmds.get(j.cat());
        if (c != null) out.add(c);
        return out;
    }

    private void drawApplCol(class_332 g, int mx, int my, int x, int y, int w, int h, SocialHub.Job j, boolean owner) {
        int top = card(g, x, y, w, h, "报名记录 · " + j.appl().size());
        List<SocialHub.Appl> ap = j.appl();
        // Rows are 18 px. Example: h 190 with a titled card gives (y + 184 - (y + 17)) / 18 = 9
        // rows, and at least one. The loop walks from the end of the list, so the newest entries
        // come first.
        int room = Math.max(1, ((y + h - 6) - top) / 18);
        int shown = 0;
        for (int i = ap.size() - 1; i >= 0 && shown < room; i--, shown++) {
            SocialHub.Appl a = ap.get(i);
            int ry = top + shown * 18;
            drawFace(g, a.who(), x + 6, ry, 12);
            String nm = host.cut(a.who(), w - 60);
            g.method_25303(font, nm, x + 21, ry + 1, owner ? TXT : TXT_SUB);
            String when = ago(a.at());
            g.method_25303(font, when, x + w - 6 - font.method_1727(when), ry + 3, TXT_DIM);
            if (owner) {
                // Only the owner gets per-row zones; A_APPL then opens the menu on a right click.
                host.uiZone(x + 5, ry - 1, w - 10, 17, A_APPL, a.who());
                if (mx >= x + 5 && mx < x + w - 5 && my >= ry - 1 && my < ry + 16) host.uiHint("右键：按工种执行指令 / 私聊 TA");
            }
        }
        // When more applicants exist than rows, the number left out is shown at the bottom of the
        // card.
        if (ap.isEmpty()) g.method_25303(font, owner ? "还没有人报名" : "本条暂无报名", x + 8, top + 2, TXT_DIM);
        else if (ap.size() > room) g.method_25303(font, "…还有 " + (ap.size() - room) + " 人", x + 8, y + h - 14, TXT_DIM);
    }

    private void drawCmtCol(class_332 g, int mx, int my, int x, int y, int w, int h, SocialHub.Job j) {
        int top = card(g, x, y, w, h, "留言 · " + j.cmts().size());
        List<SocialHub.Cmt> cs = j.cmts();
        // Same newest-first layout as the applicant column, with a line of "who：text" cut to the
        // width minus 28 px.
        int room = Math.max(1, ((y + h - 8) - top) / 18);
        int shown = 0;
        for (int i = cs.size() - 1; i >= 0 && shown < room; i--, shown++) {
            SocialHub.Cmt c = cs.get(i);
            int ry = top + shown * 18;
            drawFace(g, c.who(), x + 6, ry, 12);
            String line = c.who() + "：" + c.text();
            int lw = w - 28;
            g.method_25303(font, host.cut(line, lw), x + 21, ry + 1, TXT_SUB);
            String when = ago(c.at());
            g.method_25303(font, when, x + w - 6 - font.method_1727(when), ry + 3, TXT_DIM);
        }
        if (cs.isEmpty()) g.method_25303(font, "还没有留言", x + 8, top + 2, TXT_DIM);
    }

    private void drawApplMenu(class_332 g, int mx, int my, SocialHub.Job j, List<String[]> cmds) {
        int w = menuW(), itemH = itemH();
        // Height is 8 px of padding plus one row per preset plus the private-message row, and 12
        // px more for the "no command" note when there are no presets.
        int hgt = 8 + (cmds.size() + 1) * itemH + (cmds.isEmpty() ? 12 : 0);
        g.method_25294(menuX, menuY, menuX + w, menuY + hgt, 0xF210161E);
        border(g, menuX, menuY, w, hgt, 0x66FFFFFF);
        int iy = menuY + 4;
        // The target name is drawn just above the box, outside its background.
        g.method_25303(font, host.cut("对 " + menuWho, w - 10), menuX + 5, menuY - 12, TXT_DIM);
        for (String[] c : cmds) {
            boolean hov = mx >= menuX + 2 && mx < menuX + w - 2 && my >= iy && my < iy + itemH;
            if (hov) g.method_25294(menuX + 2, iy, menuX + w - 2, iy + itemH, ROW_BG);
            g.method_25303(font, host.cut("▶ 执行：" + c[0], w - 10), menuX + 6, iy + 2, hov ? TXT : TXT_SUB);
            iy += itemH;
        }
        // With no presets, the note takes the first slot and the private-message row is drawn 12
        // px lower.
        if (cmds.isEmpty()) { g.method_25303(font, "（这个工种没配指令）", menuX + 6, iy + 2, TXT_DIM); iy += 12; }
        boolean hov = mx >= menuX + 2 && mx < menuX + w - 2 && my >= iy && my < iy + itemH;
        if (hov) g.method_25294(menuX + 2, iy, menuX + w - 2, iy + itemH, ROW_BG);
        g.method_25303(font, "✉ 私聊 TA", menuX + 6, iy + 2, hov ? TXT : TXT_SUB);
    }

    /** 「发布招聘」：铺满内容区（分类/标题/报酬/人数/时间/联系/坐标/内容）+ 发布/取消。 */
    private void renderForm(class_332 g, int mx, int my, int x0, int y0, int x1, int y1) {
        // Fields are placed again every frame, so the form re-lays itself out whenever the panel
        // size changes.
        int pad = 12;
        int ry = y0 + 8;
        g.method_25303(font, "发布招聘 —— 一项一个格子，报酬和内容必填；没填的格子留空就行", x0 + pad, ry, TXT);
        ry += 14;
        // 分类 chip 一排，放不下的就不画
        List<String> cats = SocialHub.jobCats;
        int cx = x0 + pad;
        // Stops at the first chip that no longer fits the row; later categories are neither drawn
        // nor clickable in that width.
        for (int i = 0; i < cats.size(); i++) {
            String c = cats.get(i);
            int w = font.method_1727(c) + 12;
            if (w > x1 - cx) break;
            chip(g, cx, ry, w, c, mx, my, A_FORM_CAT, String.valueOf(i));
            if (formCatIdx == i) g.method_25294(cx, ry + 12, cx + w, ry + 13, GOLD);
            cx += w + 3;
        }
        ry += 18;
        // —— 字段：每项 = 小标签（在框正上方）+ 输入框 ——
        ensureFormFields(x0 + pad, ry, x1 - x0 - pad * 2);
        // Half-width columns of at least 120 px. Example: a width of 400 gives (400 - 24 - 10) / 2
        // = 183, and the right field takes the rest, 183.
        int colW = Math.max(120, (x1 - x0 - pad * 2 - 10) / 2);
        int y = ry;
        label(g, "标题（不填就拿工种顶着）", x0 + pad, y, TXT_DIM);
        y += 11; place(fTitle, x0 + pad, y, x1 - x0 - pad * 2);
        y += 20;
        label(g, "报酬 *", x0 + pad, y, TXT_DIM); label(g, "要几个人", x0 + pad + colW + 10, y, TXT_DIM);
        y += 11; place(fPay, x0 + pad, y, colW); place(fWant, x0 + pad + colW + 10, y, Math.max(40, x1 - x0 - pad * 2 - colW - 10));
        y += 20;
        label(g, "到岗时间", x0 + pad, y, TXT_DIM); label(g, "联系方式（QQ 等）", x0 + pad + colW + 10, y, TXT_DIM);
        y += 11; place(fEta, x0 + pad, y, colW); place(fContact, x0 + pad + colW + 10, y, Math.max(40, x1 - x0 - pad * 2 - colW - 10));
        y += 20;
        label(g, "坐标 X（点「我站的坐标」自动填，可留空）", x0 + pad, y, TXT_DIM); label(g, "坐标 Z", x0 + pad + colW + 10, y, TXT_DIM);
        y += 11; place(fX, x0 + pad, y, colW); place(fZ, x0 + pad + colW + 10, y, Math.max(40, x1 - x0 - pad * 2 - colW - 10));
        y += 20;
        int mw = font.method_1727("用我现在站的坐标") + 12;
        chip(g, x0 + pad, y, mw, "用我现在站的坐标", mx, my, A_FORM_MYPOS, "");
        y += 20;
        label(g, "内容 *（这活干什么、怎么结算，讲清楚）", x0 + pad, y, TXT_DIM);
        y += 11; place(fText, x0 + pad, y, x1 - x0 - pad * 2);
        // 动作条（跟字段隔开一截）
        y += 20;
        label(g, "封面图请去官网发布后上传（模组只管看和报）", x0 + pad, y, TXT_DIM);
        y += 16;
        int okw = font.method_1727("贴出去") + 14;
        chip(g, x0 + pad, y, okw, "贴出去", mx, my, A_FORM_OK, "");
        int cw2 = font.method_1727("算了") + 12;
        chip(g, x0 + pad + okw + 8, y, cw2, "算了", mx, my, A_FORM_CANCEL, "");
        footer = "带 * 必填 · 贴出去约 10 秒后官网就能看到";
    }

    private void label(class_332 g, String s, int x, int y, int color) { g.method_25303(font, s, x, y, color); }
    /**
     * Skips fields that were detached (null); widths below 40 are raised to 40 and the height is
     * fixed at 16.
     */
    private void place(class_342 f, int x, int y, int w) { if (f != null) f.method_55444(Math.max(40, w), 16, x, y); }

    /* ================= 滚轮 ================= */

    /** 返回 true 表示消费掉（不让宿主主体滚）。 */
    public boolean onScroll(double mx, double my, double vAmt, int x0, int y0, int x1, int y1) {
        // The form does not take wheel events, and neither does a wheel outside the band from 4 px
        // above y0 down to y1.
        if (posting) return false;
        if (my < y0 - 4 || my > y1) return false;
        // The panel moves 36 px per notch and the grid 40 px; only the lower bound is enforced
        // here, and the next render clamps the upper one.
        if (isPanelOpen())
            panelScroll = Math.max(0, panelScroll + (vAmt > 0 ? -36 : 36));
        else
            scroll = Math.max(0, scroll + (vAmt > 0 ? -40 : 40));
        return true;
    }

    /* ================= 唯一动作入口 ================= */

    public void onAction(int op, String arg, int mx, int my) {
        // Each case acts on the string argument its zone registered; cases that need a job look it
        // up again by id and return quietly when it is gone.
        switch (op) {
            // Changing the category returns the grid to the top.
            case A_CAT -> { cat = arg; scroll = 0; host.playH((class_6880) class_3417.field_15015, 1.05f); }
            case A_TOGGLE -> {
                // Clicking the open job again closes it. Opening one creates the comment field at
                // 0,0 with width 0, which only creates it; the next render places it.
                openId = openId.equals(arg) ? "" : arg; panelScroll = 0;
                if (!openId.isEmpty()) { ensureCmtField(0, 0, 0); }
                else dropCmt();
                host.playH((class_6880) class_3417.field_15015, 1.1f);
            }
            // Success is judged by the message prefix: 报名成功 or 已取消 show green, anything else red.
            case A_APPLY, A_UNAPPLY -> {
                SocialHub.Job j = find(arg); if (j == null) return;
                SocialHub.applyJob(j.id(), op == A_APPLY,
                        m -> host.note(m, m.startsWith("报名成功") || m.startsWith("已取消") ? GREEN : RED));
            }
            case A_POST -> {
                // Opening the form resets the category to index 0 and clears the draft before the
                // fields are created, so they start empty, then the title field gets focus.
                posting = true; formCatIdx = 0; clearFormDraft(); ensureFormFields(0, 0, 0);
                if (fTitle != null) host.focusField(fTitle);
                host.playH((class_6880) class_3417.field_15015, 1.1f);
            }
            case A_DEL -> {
                SocialHub.Job j = find(arg); if (j == null) return;
                String id = j.id();
                // A message starting with 已 counts as a successful delete and closes the panel
                // along with its comment field.
                SocialHub.delJob(id, (String m) -> {
                    host.note(m, m.startsWith("已") ? GREEN : RED);
                    if (m.startsWith("已")) { openId = ""; dropCmt(); }
                });
            }
            case A_REFRESH -> { SocialHub.ensureJobs(true); host.playH((class_6880) class_3417.field_15015, 1.1f); }
            case A_COORD -> {
                // Needs at least x, y and z; numbers that fail to parse become 0. Example:
                // 10|64|-20|Farm adds a waypoint at 10 64 -20 named Farm, or with a right click
                // copies "10 64 -20".
                String[] q = arg.split("\\|", 4);
                if (q.length < 3) return;
                int jx = parseInt(q[0], 0), jy = parseInt(q[1], 0), jz = parseInt(q[2], 0);
                String nm = q.length > 3 && !q[3].isEmpty() ? q[3] : "招聘地点";
                if (host.rightClick()) { host.copy(jx + " " + jy + " " + jz, "坐标", mx, my); return; }
                host.addWaypoint(jx, jy, jz, nm, "", jx + " " + jy + " " + jz, mx, my);
            }
            case A_PORT -> {
                // A right click copies the port name; a left click needs the port in the local
                // PortIndex to get its coordinates.
                if (host.rightClick()) { host.copy(arg, "港口名", mx, my); return; }
                PortIndex.Port p = PortIndex.byName(arg);
                if (p == null) { host.note("港口表里没这一条（可能还没同步到本机）", GOLD); return; }
                host.travelToPort(p.name(), p.x(), p.z(), mx, my);
            }
            case A_CONTACT -> host.copy(arg, "店主联系方式", mx, my);
            case A_MINE -> { mineOnly = !mineOnly; host.playH((class_6880) class_3417.field_15015, 1.05f); }
            case A_BACK -> { menuWho = ""; openId = ""; dropCmt(); host.playH((class_6880) class_3417.field_15015, 0.9f); }
            case A_SUBMIT_CMT -> {
                SocialHub.Job j = find(arg); if (j == null) return;
                // The comment text comes from the vCmt draft, which the field's sink keeps current
                // as the user types.
                String text = vCmt.trim(); if (text.isEmpty()) { host.note("留言先打上几个字", GOLD); return; }
                String id = j.id();
                SocialHub.commentJob(id, text,
                        (String m) -> { host.note(m, m.startsWith("留言") ? GREEN : RED); if (m.startsWith("留言")) { vCmt = ""; if (cmtField != null) cmtField.method_1852(""); panelScroll = 99999; } });
            }
            // Validation and sending happen in submitForm; the form stays open until the server
            // reply succeeds.
            case A_FORM_OK -> submitForm();
            case A_FORM_CANCEL -> { posting = false; detachAllForm(); clearFormDraft(); host.playH((class_6880) class_3417.field_15015, 0.9f); }
            // A bad index falls back to 0; submitForm also maps out-of-range indexes to a fallback
            // category.
            case A_FORM_CAT -> formCatIdx = parseInt(arg, 0);
            case A_FORM_MYPOS -> {
                // Coordinates are floored, so -3.4 becomes -4 and 12.9 becomes 12; the fields and
                // drafts are set together.
                class_310 c = class_310.method_1551();
                if (c.field_1724 == null) { host.note("不在世界里，拿不到坐标", RED); return; }
                vX = String.valueOf((int) Math.floor(c.field_1724.method_23317()));
                vZ = String.valueOf((int) Math.floor(c.field_1724.method_23321()));
                if (fX != null) fX.method_1852(vX);
                if (fZ != null) fZ.method_1852(vZ);
                host.note("已填你现在站的坐标（贴出去后自动扫最近港口）", GREEN);
            }
            // 报名记录右键弹菜单（只给店主）。
            case A_APPL -> {
                // Only right clicks open the menu, and only for the owner of the open job.
                if (!host.rightClick()) return;
                SocialHub.Job j = find(openId);
                if (j == null || !myName().equals(j.owner())) { host.note("只有招聘的店主能操作报名者", RED); return; }
                menuWho = arg;
                int mw = menuW(), mh = 8 + (cmdFor(j).size() + 1) * itemH() + 2;
                // Placed left of and below the cursor, kept inside the screen. Example: screen
                // width 800 and mx 790 give min(678, 730) = 678; menuY stays at least 30.
                menuX = Math.max(4, Math.min(host.screenW() - mw - 4, mx - 60));
                menuY = Math.max(30, Math.min(host.screenH() - mh - 6, my + 6));
                host.playH((class_6880) class_3417.field_15015, 1.2f);
            }
            case A_APPL_CMD -> {
                SocialHub.Job j = find(openId); if (j == null || !myName().equals(j.owner())) return;
                int bar = arg.indexOf('|');
                String who = bar < 0 ? arg : arg.substring(0, bar);
                // The argument is "name|index" as registered in renderDetail; without a bar, the
                // whole argument is the name and the index is 0.
                int idx = bar < 0 ? 0 : Integer.parseInt(arg.substring(bar + 1));
                List<String[]> cmds = cmdFor(j);
                if (idx < 0 || idx >= cmds.size()) return;
                // {player} is replaced with the applicant's name and one leading slash is removed
                // before sending through the local player's field_3944; a throw while sending
                // shows a failure note.
                String cmd = cmds.get(idx)[1].replace("{player}", who);
                try {
                    class_310.method_1551().field_1724.field_3944
                            .method_45730(cmd.startsWith("/") ? cmd.substring(1) : cmd);
                    host.note("已对 " + who + " 执行：" + cmds.get(idx)[0], GREEN);
                } catch (Throwable t) { host.note("指令发不出去", RED); }
                // The menu closes after any attempt that reaches this point, whether or not the
                // send worked.
                menuWho = "";
            }
            case A_APPL_PM -> { host.switchToChatWith(arg); menuWho = ""; }
            case A_APPL_CLOSE -> menuWho = "";
            default -> { }
        }
    }

    /** 提交发布：先校验报酬和内容必填，分类按索引取。 */
    private void submitForm() {
        // Copies field text into the drafts first, so the checks use exactly what is on screen.
        pullDraft();
        String pay = vPay.trim();
        String text = vText.trim();
        if (pay.isEmpty()) { host.note("报酬必填", RED); return; }
        if (text.isEmpty()) { host.note("内容必填", RED); return; }
        List<String> cats = SocialHub.jobCats;
        // An index outside jobCats falls back to the category name 自定义.
        String catName = formCatIdx >= 0 && formCatIdx < cats.size() ? cats.get(formCatIdx) : "自定义";
        // Blank or unparsable coordinates are sent as 0.
        int x = vX.isBlank() ? 0 : parseInt(vX, 0);
        int z = vZ.isBlank() ? 0 : parseInt(vZ, 0);
        // The wanted head count is at least 1: blank, "0" or "abc" all become 1.
        SocialHub.postJob2(catName, vTitle.trim(), pay, text, Math.max(1, parseInt(vWant.isBlank() ? "1" : vWant, 1)),
                vEta.trim(), vContact.trim(), x, z,
                msg -> {
                    host.note(msg, msg.startsWith("招聘") || msg.startsWith("已") ? GREEN : RED);
                    // Only a reply starting with 招聘 closes the form; 已 counts as green but leaves
                    // the form and draft in place.
                    if (msg.startsWith("招聘")) { posting = false; detachAllForm(); clearFormDraft(); }
                });
    }

    /** 把控件里的当前文字刷进草稿字符串（提交前调用）。 */
    private void pullDraft() {
        // Null checks cover fields that were detached or not yet created; their previous drafts
        // are kept.
        if (fTitle != null) vTitle = fTitle.method_1882();
        if (fPay != null) vPay = fPay.method_1882();
        if (fWant != null) vWant = fWant.method_1882();
        if (fEta != null) vEta = fEta.method_1882();
        if (fContact != null) vContact = fContact.method_1882();
        if (fX != null) vX = fX.method_1882();
        if (fZ != null) vZ = fZ.method_1882();
        if (fText != null) vText = fText.method_1882();
    }

    /** 没有就建；位置或宽度变了才重设（每帧都会调用）。 */
    private void ensureCmtField(int x, int y, int w) {
        // Created once with a 200-character limit and the current vCmt draft. Later calls move it
        // only when given a positive width and the position or width has changed, so the w = 0
        // call from A_TOGGLE never moves it.
        if (cmtField == null) {
            cmtField = host.newField(vCmt, "想问什么 / 想说什么（回车或点「发送留言」）", x, y, Math.max(60, w), 16, 200, s -> vCmt = s);
            fx = x; fy = y;
        } else if (w > 0 && (x != fx || y != fy || w != cmtField.method_25368())) {
            cmtField.method_55444(Math.max(60, w), 16, x, y); fx = x; fy = y;
        }
    }

    /** 懒建发布表单的控件（首次打开时），摆放由 renderForm 排版。 */
    private void ensureFormFields(int x, int y, int w) {
        // All eight fields are created together, keyed on fTitle, each starting from its draft;
        // renderForm places them later.
        if (fTitle == null) {
            fTitle = field("标题", 60, s -> vTitle = s, vTitle);
            fPay = field("报酬，如 1000/组", 48, s -> vPay = s, vPay);
            fWant = field("人数", 3, s -> vWant = s, vWant);
            fEta = field("如 半小时", 32, s -> vEta = s, vEta);
            fContact = field("QQ 等", 40, s -> vContact = s, vContact);
            fX = field("X", 8, s -> vX = s, vX); fZ = field("Z", 8, s -> vZ = s, vZ);
            fText = field("内容", 1200, s -> vText = s, vText);
        }
    }
    /** 发布草稿 + 留言草稿（控件改动时写进来）。 */
    private String vTitle = "", vPay = "", vWant = "", vEta = "", vContact = "", vX = "", vZ = "", vText = "", vCmt = "";
    /**
     * The comment draft vCmt is left alone; only blur clears it.
     */
    private void clearFormDraft() { vTitle = vPay = vWant = vEta = vContact = vX = vZ = vText = ""; }
    /**
     * Fields start at 0,0 with width 100 and are always repositioned by place before they are
     * seen.
     */
    private class_342 field(String ph, int maxLen, Consumer<String> sink, String value) {
        return host.newField(value, ph, 0, 0, 100, 16, maxLen, sink);
    }
    /** 发布面板关掉 / 回广场：所有表单框一起摘。 */
    private void detachAllForm() { host.dropFields(fTitle, fPay, fWant, fEta, fContact, fX, fZ, fText); fTitle = fPay = fWant = fEta = fContact = fX = fZ = fText = null; }
    /**
     * Also nulls the reference, so the next ensureCmtField builds a fresh field from vCmt.
     */
    private void dropCmt() { host.dropFields(cmtField); cmtField = null; }

    /** 当前是否开着详情面板。 */
    public boolean isPanelOpen() { return !openId.isEmpty(); }
    /** 「发布招聘」表单是否开着。 */
    public boolean isFormOpen() { return posting; }

    /** 有没有任何一个输入框正被按字（主体据此放行键盘）。 */
    public boolean isTyping() {
        // Covers every field owned by this board, both the form fields and the comment field.
        return host.fieldsTyping(fTitle, fPay, fWant, fEta, fContact, fX, fZ, fText, cmtField);
    }

    /** 回车：取当前有焦点的框的提交。 */
    public boolean onEnter() {
        // Enter is ignored unless one of this board's fields is being typed in.
        if (!isTyping()) return false;
        // In the form, Enter submits no matter which field has focus.
        if (posting) { submitForm(); return true; }
        // Enter in the comment field sends to the open job through the same path as the send chip.
        if (host.fieldFocused(cmtField)) { onAction(A_SUBMIT_CMT, openId, 0, 0); return true; }
        // A focused field that is not the comment field still consumes Enter.
        return true;
    }

    /**
     * Closes the form first, otherwise the panel; returns false on the grid so the host can handle
     * the key itself.
     */
    public boolean onCancelKey() {
        if (posting) { posting = false; detachAllForm(); clearFormDraft(); host.playH((class_6880) class_3417.field_15015, 0.9f); return true; }
        if (isPanelOpen()) { openId = ""; dropCmt(); host.playH((class_6880) class_3417.field_15015, 0.9f); return true; }
        return false;
    }

    /**
     * Leaves cat, mineOnly and panelScroll as they are; all fields are detached and every draft,
     * including the comment, is emptied.
     */
    public void blur() { openId = ""; posting = false; dropCmt(); detachAllForm(); clearFormDraft(); vCmt = ""; scroll = 0; }

    /** 丢掉所有控件引用，下帧重建（草稿字符串保留）。 */
    public void rehook() { fTitle = fPay = fWant = fEta = fContact = fX = fZ = fText = null; cmtField = null; }

    /**
     * Only the grid offset is reset; the detail panel keeps its own offset.
     */
    public void resetScroll() { scroll = 0; }

    /** 封面图名 → 完整 URL：以 / 开头的直接拼站点根，否则拼到 /img/ 下。 */
    static String assetUrl(String img) {
        // Example with a base B: "a.png" becomes B + "/img/a.png" and "/u/a.png" becomes B +
        // "/u/a.png". An empty base or image name gives "".
        String b = SiteHttp.activeBase();
        if (b.isEmpty() || img == null || img.isEmpty()) return "";
        return img.startsWith("/") ? b + img : b + "/img/" + img;
    }

    /**
     * Returns null for jobs without a cover and while CoverArt has no texture yet; CoverArt's
     * result is rewrapped as MapTiles.Tex for the shared drawing code.
     */
    private MapTiles.Tex coverTex(SocialHub.Job j) {
        String url = assetUrl(j.img());
        if (url.isEmpty()) return null;
        CoverArt.Tex t = CoverArt.get(url);
        return t == null ? null : new MapTiles.Tex(t.id(), t.w(), t.h());
    }

    private boolean matches(SocialHub.Job j, String q) {
        // Searches title, text, category, owner and pay joined by spaces, so a query can also
        // match across the join.
        String s = (j.title() + " " + j.text() + " " + j.cat() + " " + j.owner() + " " + j.pay()).toLowerCase();
        return s.contains(q.toLowerCase());
    }

    /**
     * Linear scan of the shared list; a null or empty id short-circuits to null.
     */
    private static SocialHub.Job find(String id) {
        if (id == null || id.isEmpty()) return null;
        for (SocialHub.Job j : SocialHub.jobs) if (j.id().equals(id)) return j;
        return null;
    }

    /* ================= 小绘制原语 ================= */

    /** 文本当链接画（点=一个动作、悬停变亮并出提示）。 */
    private void clickable(class_332 g, int x, int y, String text, int color, int mx, int my, int action, String arg, String hint) {
        // The hit box is the measured text width plus 4, with at least 6 px, from 2 px above the
        // text to 10 px below its top.
        int w = Math.max(6, font.method_1727(text) + 4);
        boolean hov = mx >= x && mx < x + w && my >= y - 2 && my < y + 10;
        if (hov) g.method_25294(x - 1, y - 2, x + w + 3, y + 10, ROW_BG);
        g.method_25303(font, text, x, y, hov ? TXT : color);
        if (hov) host.uiHint(hint);
        host.uiZone(x, y - 2, w + 2, 12, action, arg);
    }

    /**
     * Chips are a fixed 12 px high; the label is inset 6 px and lights up on hover.
     */
    private void chip(class_332 g, int x, int y, int w, String label, int mx, int my, int action, String arg) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
        if (hov) g.method_25294(x, y, x + w, y + 12, ROW_BG);
        g.method_25303(font, label, x + 6, y + 3, hov ? TXT : TXT_DIM);
        host.uiZone(x, y, w, 12, action, arg);
    }

    /** 头像小块：查客户端玩家列表 → 真皮肤脸；查不到退成字母块。 */
    private void drawFace(class_332 g, String name, int x, int y, int size) {
        // Looks the name up through method_1562 from the client. Any throw in the lookup or the
        // skin draw falls back to a tinted block with the first letter, centred on an assumed 9 px
        // text height.
        class_310 client = class_310.method_1551();
        class_640 e = null;
        try {
            if (client.method_1562() != null)
                e = client.method_1562().method_2874(name);
        } catch (Throwable ignored) {
        }
        if (name != null && !name.isEmpty() && e != null) {
            try {
                class_7532.method_52722(g, e.method_52810(), x, y, size);
                return;
            } catch (Throwable ignored) {
            }
        }
        g.method_25294(x, y, x + size, y + size, 0x33F6C445);
        String ini = name == null || name.isEmpty() ? "?" : name.substring(0, 1);
        g.method_25303(font, ini, x + (size - font.method_1727(ini)) / 2, y + (size - 9) / 2, GOLD);
    }

    /**
     * Thumb height is view² / total, at least 8 px. Example: view 300 and total 600 give h = 150,
     * and a scroll of 150 puts the thumb at y0 + 150 * 150 / 600 = y0 + 37.
     */
    private void bar(class_332 g, int scroll, int total, int y0, int y1, int x) {
        int view = Math.max(1, y1 - y0);
        int h = Math.max(8, view * view / Math.max(view, total));
        int max = Math.max(0, scroll * (view - h) / Math.max(view, total));
        g.method_25294(x, y0 + Math.min(max, view - h), x + 2, y0 + Math.min(max, view - h) + h, 0x55F6C445);
    }

    /**
     * Four 1 px strips; the top and bottom strips own the corners, so the sides span only h - 2.
     */
    private static void border(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x + w, y + 1, color);
        g.method_25294(x, y + h - 1, x + w, y + h, color);
        g.method_25294(x, y + 1, x + 1, y + h - 1, color);
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * 把一段文本按像素宽截成多行：每段从整段往回缩到放得下为止，剩下的另起一行，maxLines 行封顶。
     * 逐字量宽，没有空格的中文也能断行。
     */
    private List<String> wrap(String text, int maxW, int maxLines) {
        // Returns an empty list for empty text or a width under 12; renderDetail then draws its
        // placeholder.
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty() || maxW < 12) return out;
        // Carriage returns are removed and the text is split on newlines; a blank inner line stays
        // as an empty line, while trailing newlines are dropped by split.
        for (String para : text.replace("\r", "").split("\n")) {
            if (out.size() >= maxLines) return out;
            if (para.isEmpty()) { out.add(""); continue; }
            String seg = para;
            while (!seg.isEmpty() && out.size() < maxLines) {
                // Shrinks one character at a time until the prefix fits; a single character too
                // wide still takes a line, so the loop always advances. Example: if only four
                // characters of "abcdef" fit, the lines are "abcd" and "ef".
                int cut = seg.length();
                while (cut > 1 && font.method_1727(seg.substring(0, cut)) > maxW) cut--;
                out.add(seg.substring(0, cut));
                seg = seg.substring(cut);
            }
        }
        return out;
    }

    /* ================= 杂项 ================= */

    private static String myName() {
        // Returns "" outside a world; the owner checks and the mine filter then compare against
        // "".
        class_310 c = class_310.method_1551();
        return c != null && c.field_1724 != null ? c.field_1724.method_5477().getString() : "";
    }
    /**
     * Trims first; any failure, including a null string, returns def.
     */
    private static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Throwable t) { return def; }
    }

    /** 「刚刚 / N分前 / N小时前 / N天前」相对时间。 */
    private static String ago(long at) {
        // Times in the future clamp to 刚刚. Example: 90 minutes ago gives 1小时前, and 3000 minutes
        // gives 50 hours, so 2天前.
        long d = System.currentTimeMillis() - at;
        if (d < 0) d = 0;
        long min = d / 60000L;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分前";
        long hour = min / 60;
        if (hour < 24) return hour + "小时前";
        return (hour / 24) + "天前";
    }

    /** 毫秒 → 「6月12日 20:30」。 */
    private static String dateOf(long ms) {
        // Uses the system default time zone with zero-padded hour and minute; any failure yields
        // "".
        try {
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
            return t.getMonthValue() + "月" + t.getDayOfMonth() + "日 "
                    + String.format(Locale.ROOT, "%02d:%02d", t.getHour(), t.getMinute());
        } catch (Throwable t) { return ""; }
    }
}
