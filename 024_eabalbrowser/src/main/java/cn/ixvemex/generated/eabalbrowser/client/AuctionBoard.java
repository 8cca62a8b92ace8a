/*
 * Draws an auction page inside a host screen. It shows a filterable grid of auction cards, or,
 * once one is opened, a scrollable detail panel with image, description, price, location, contact,
 * bid history, comments and a bid bar. Each frame, render picks the grid or the detail view by
 * looking up openId in SocialHub.aucs, and it asks SocialHub to refresh now and then. Every
 * clickable element registers a zone with the host through uiZone, carrying an action code and a
 * string argument. The host sends clicks back to onAction, which changes local view state or calls
 * SocialHub to bid or comment. Text entry runs through host.beginInput callbacks, not through key
 * handling here.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_640;
import net.minecraft.class_7532;

/**
 * 拍卖行页：拍品卡片列表 + 单件拍品详情（大图、说明、价格、拍卖地点、联系方式、加价记录、留言、出价）。
 * 出价和留言当场写回网站（SocialHub）。
 */
public final class AuctionBoard {

    /**
     * Action codes passed to host.uiZone and dispatched in onAction; A_MIN and A_MAX give the
     * inclusive range 220–234 these codes lie in.
     */
    static final int A_FILTER = 220;
    static final int A_TOGGLE = 221;
    static final int A_BID = 222;
    static final int A_CONTACT = 224;
    static final int A_REFRESH = 225;
    static final int A_COORD = 226;
    static final int A_PORT = 227;
    static final int A_COPY = 228;
    static final int A_MINBID = 229;
    static final int A_BACK = 230;
    static final int A_QMIN = 231;
    static final int A_QOPEN = 232;
    static final int A_BIDOPEN = 233;
    static final int A_CMT = 234;
    static final int A_MIN = 220, A_MAX = 234;

    /**
     * ARGB colours with alpha in the top byte; ROW_BG, for example, is white at alpha 0x0D, a
     * faint hover wash drawn behind chips and clickable text.
     */
    private static final int ROW_BG = 0x0DFFFFFF, BORDER = 0x33FFFFFF;
    private static final int TXT = 0xFFE8EDF4, TXT_SUB = 0xFFD3DCE8, TXT_DIM = 0xFF9AA7B8;
    private static final int GOLD = 0xFFF6C445, GREEN = 0xFF4ADE80, RED = 0xFFF87171, BLUE = 0xFF7FB3FF;
    private static final int CARD_BG = 0x14000000;
    private final EabalBrowserScreen host;
    private final class_327 font;
    /**
     * Chip arguments set this to "open" or "all"; only "open" filters the grid, so any other value
     * shows every auction.
     */
    private String filter = "open";           // open 正在竞拍 / all 全部
    /**
     * An id that has vanished from SocialHub.aucs makes find return null, so render falls back to
     * the grid while this field keeps the stale id.
     */
    private String openId = "";               // 非空=正在看这件拍品的详情
    /**
     * Pixel offsets for the grid and the detail panel; onScroll only keeps them at or above 0, and
     * render clamps the upper end against the content height.
     */
    private int scroll, panelScroll;
    /**
     * Held between frames so the bid bar can show it; A_BID falls back to nextMin when it is blank
     * after trimming.
     */
    private String pendingBid = "";           // 详情页出价输入框内容（点它打字、确认出价提交）
    /**
     * Prefills the comment input; it is cleared only when a comment succeeds or a different
     * auction is opened.
     */
    private String draftCmt = "";
    /**
     * Counts render calls so the periodic non-forced auction refresh runs every 20th frame.
     */
    private int tick;

    public AuctionBoard(EabalBrowserScreen host) {
        this.host = host;
        this.font = host.font();
    }

    /** 页脚提示文字。 */
    public String footer = "";

    /** 输入框按整屏水平居中的 x。 */
    private int inputX(int w) { return Math.max(10, host.screenW() / 2 - w / 2); }

    /**
     * Also pumps map-tile and cover-image loading a few items per frame, so images arrive over
     * several frames instead of in one.
     */
    public void render(class_332 ctx, int mx, int my, float delta, int x0, int y0, int x1, int y1) {
        // The pre-increment means the first refresh request comes on the 20th call, then on the
        // 40th, and so on.
        if (++tick % 20 == 0) SocialHub.ensureAuctions(false);
        MapTiles.pump(4);          // 推进拍卖地点小地图的瓦片加载
        CoverArt.pump(3);          // 推进拍品图的加载
        SocialHub.Auc open = find(openId);
        if (open != null) { renderDetail(ctx, mx, my, open, x0, y0, x1, y1); return; }
        renderGrid(ctx, mx, my, x0, y0, x1, y1);
    }

    /** 列表：拍品卡片，够宽时两列。 */
    private void renderGrid(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        int y = y0 + 1;
        // Chip widths are label width plus 12, which matches the 6-pixel label inset chip() uses
        // on the left.
        int w1 = font.method_1727("正在竞拍") + 12, w2 = font.method_1727("全部") + 12;
        chip(ctx, x0 + 6, y, w1, "正在竞拍", mx, my, A_FILTER, "open");
        // A 1-pixel gold underline at y+12 marks whichever filter chip is active.
        if ("open".equals(filter)) ctx.method_25294(x0 + 6, y + 12, x0 + 6 + w1, y + 13, GOLD);
        chip(ctx, x0 + 12 + w1, y, w2, "全部", mx, my, A_FILTER, "all");
        if ("all".equals(filter)) ctx.method_25294(x0 + 12 + w1, y + 12, x0 + 12 + w1 + w2, y + 13, GOLD);
        List<SocialHub.Auc> shown = new ArrayList<>();
        int nOpen = 0;
        // nOpen counts open auctions across the whole list, whatever the filter, while shown keeps
        // only those that pass it.
        for (SocialHub.Auc a : SocialHub.aucs) {
            if (a.open()) nOpen++;
            if ("open".equals(filter) && !a.open()) continue;
            shown.add(a);
        }
        ctx.method_25303(font, "在拍 " + nOpen + " 件", x0 + 22 + w1 + w2, y + 3, TXT_DIM);
        int rw = font.method_1727("刷新") + 12;
        chip(ctx, x1 - rw - 8, y, rw, "刷新", mx, my, A_REFRESH, "");

        int top = y0 + 17 - scroll;
        int bodyW = Math.max(40, x1 - x0 - 8);
        // Example: x0=0, x1=460 gives bodyW=452, which is at least 440, so two columns each
        // (452-6)/2=223 pixels wide.
        int cols = bodyW >= 440 ? 2 : 1;               // 够宽就两列
        int gap = 6;
        int cw = (bodyW - gap * (cols - 1)) / cols;
        ctx.method_44379(x0 + 2, y0 + 15, x1 - 2, y1 - 2);
        int ry = top;
        String me = myName();
        // Each pass lays out one row of up to cols cards, then moves down CARD_H+6 = 126 pixels.
        for (int i = 0; i < shown.size(); i += cols) {
            int rowTop = ry;
            for (int c = 0; c < cols && i + c < shown.size(); c++) {
                SocialHub.Auc a = shown.get(i + c);
                drawCard(ctx, a, me, x0 + 4 + c * (cw + gap), rowTop, cw, mx, my);
            }
            ry = rowTop + CARD_H + 6;
        }
        // With nothing to show, the message order is: loading first, then the last error, then the
        // empty-list hint.
        if (shown.isEmpty()) {
            ctx.method_25303(font, SocialHub.loadingAuc ? "正在加载拍卖行…"
                    : SocialHub.errAuc != null ? SocialHub.errAuc : "还没有拍品 —— 官网「拍卖会」点「上架拍品」开第一槌",
                    x0 + 10, ry + 4, TXT_DIM);
            ry += 14;
        }
        ctx.method_44380();
        // Example: three single-column rows give contentH=378; with viewH=200 scroll is capped at
        // 178. The clamp runs after drawing, so an overshoot from onScroll appears for one frame.
        int viewH = Math.max(20, y1 - y0 - 17);
        int contentH = ry - top;
        scroll = Math.min(scroll, Math.max(0, contentH - viewH));
        if (contentH > viewH) bar(ctx, scroll, contentH, y0 + 17, y1, x1 - 6);
        footer = SocialHub.errAuc != null ? SocialHub.errAuc
                : "官网拍卖行同款 · 点卡片进详情（大图完整看、出价、加价记录、留言）· 「最低价」一键出最低步进价 · 收拍请到官网（模组不提供提前收拍）";
    }

    /** 卡片高度：顶部图 + 卖家/状态 + 标题 + 价格 + 倒计时/成交者 + 按钮行。 */
    private static final int CARD_H = 120;

    /**
     * Lays out a fixed CARD_H card: a 50-pixel banner, the seller line with badge, title, price
     * with tail, countdown or winner, and a button row at the bottom.
     */
    private void drawCard(class_332 ctx, SocialHub.Auc a, String me, int x, int y, int w, int mx, int my) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + CARD_H;
        ctx.method_25294(x, y, x + w, y + CARD_H, hov ? 0x14FFFFFF : 0x14000000);
        border(ctx, x, y, w, CARD_H, hov ? GOLD : 0x33FFFFFF);
        // 顶部图：整图居中、保比例；没图时画拍品图标。
        int bannerH = 50;
        drawBanner(ctx, a, x + 2, y + 2, w - 4, bannerH);
        // 卖家头像 + 名字
        int ty = y + bannerH + 4 + 2;
        drawFace(ctx, a.seller(), x + 6, ty - 1, 10);
        ctx.method_25303(font, host.cut(a.seller(), w / 2), x + 18, ty, TXT_SUB);
        // Open auctions read as live; otherwise state "sold" and "closed" have their own labels,
        // and any other state gets the fallback label.
        String badge = a.open() ? "竞拍中" : "sold".equals(a.state()) ? "已成交"
                : "closed".equals(a.state()) ? "已收拍" : "流拍";
        int bc = a.open() ? 0xFF4ADE80 : "sold".equals(a.state()) ? GOLD : TXT_DIM;
        ctx.method_25303(font, badge, x + w - 6 - font.method_1727(badge), ty, bc);
        ty += 12;
        ctx.method_25303(font, host.cut(a.title(), w - 12), x + 6, ty, TXT);
        ty += 12;
        ctx.method_25303(font, "现价 " + a.cur(), x + 6, ty, GOLD);
        String tail = "起拍 " + a.start() + " · 步进 " + a.step() + " · " + a.bids().size() + " 手";
        // The tail starts 8 pixels after the measured price text so the two never overlap.
        ctx.method_25303(font, tail, x + 6 + font.method_1727("现价 " + a.cur()) + 8, ty, TXT_DIM);
        ty += 12;
        // Closed auctions show the winner when there is one, or a no-bids note.
        String left = a.open() ? countdown(a.left())
                : !a.winner().isEmpty() ? "成交给 " + a.winner() : "无人出价";
        ctx.method_25303(font, left, x + 6, ty, a.open() ? BLUE : TXT_DIM);
        if (!a.cmts().isEmpty()) {
            ctx.method_25303(font, "留言 " + a.cmts().size(), x + w - 6 - font.method_1727("留言 " + a.cmts().size()),
                    ty, TXT_DIM);
        }
        // 底排按钮：详情 + （竞拍中且非自己的拍品时）最低价
        int by = y + CARD_H - 16;
        int bw2 = font.method_1727("详情") + 12;
        chip(ctx, x + w - 6 - bw2, by, bw2, "详情", mx, my, A_QOPEN, a.id());
        // The quick minimum-bid chip appears only while open and when the viewer is not the
        // seller; its width is capped at w-12-bw2 so it stays left of the details chip.
        if (a.open() && !me.equals(a.seller())) {
            String lb = "最低价 " + a.nextMin();
            int bw = Math.min(font.method_1727(lb) + 12, w - 12 - bw2);
            chip(ctx, x + 6, by, bw, host.cut(lb, bw - 12), mx, my, A_QMIN, a.id());
        }
        // The card-wide zone covers y+2 to y+104 and so ends above the button row at y+104.
        host.uiZone(x, y + 2, w, CARD_H - 18, A_QOPEN, a.id());        // 卡片空白处点了=进详情
    }

    /**
     * 详情页：主面板是可滚动的几张卡片（图、拍品说明、价格、拍卖地点、联系方式）；宽屏时
     * 加价记录和留言放在右侧两栏，窄屏时接在主面板下面。最底是出价输入框和按钮。
     */
    private void renderDetail(class_332 ctx, int mx, int my, SocialHub.Auc a, int x0, int y0, int x1, int y1) {
        // Lays out the header, the bid bar chips and the column widths first, then works out every
        // card height before drawing, so panelScroll can be clamped against the true total height.
        String me = myName();
        int pad = 10;
        int hy = y0 + 6;
        int bw = font.method_1727("← 返回") + 12;
        chip(ctx, x0 + pad, hy, bw, "← 返回", mx, my, A_BACK, "");
        String badge = a.open() ? "竞拍中 · " + countdown(a.left())
                : "sold".equals(a.state()) ? "已成交 · " + a.winner()
                : "closed".equals(a.state()) ? "已收拍" : "流拍";
        int badgeW = font.method_1727(badge);
        // Example: panel width 300, back chip 40, badge 80 gives 300-20-40-12-80-8 = 140, at least
        // 40, so title and badge share one line; below 40 the badge drops to a second line and
        // headerH grows to 30.
        int titleRoom = (x1 - x0) - pad * 2 - bw - 12 - badgeW - 8;
        int headerH = 18;
        // 放得下就和状态同一行；否则状态另起一行。
        if (titleRoom >= 40) {
            ctx.method_25303(font, host.cut(a.title(), titleRoom), x0 + pad + bw + 10, hy + 3, TXT);
            ctx.method_25303(font, badge, x1 - pad - badgeW, hy + 3, a.open() ? BLUE : GOLD);
        } else {
            int onlyRoom = (x1 - x0) - pad * 2 - bw - 12;
            ctx.method_25303(font, host.cut(a.title(), Math.max(8, onlyRoom)),
                    x0 + pad + bw + 10, hy + 3, TXT);
            ctx.method_25303(font, host.cut(badge, Math.max(8, onlyRoom)),
                    x0 + pad + bw + 10, hy + 15, a.open() ? BLUE : GOLD);
            headerH = 30;
        }

        // 底部按钮：最低价 / 确认出价 / 联系卖家；自己的拍品或已截拍时只留联系卖家。
        boolean canBid = a.open() && !me.equals(a.seller());
        List<UiLayout.Chip> chips = new ArrayList<>();
        if (canBid) {
            chips.add(new UiLayout.Chip("⚡最低价 " + a.nextMin(), A_MINBID, a.id()));
            chips.add(new UiLayout.Chip("确认出价", A_BID, a.id()));
        }
        chips.add(new UiLayout.Chip("联系卖家", A_CONTACT, a.seller()));
        // 输入框和按钮放得下就同一行，否则按钮换到第二行，主内容让出一行。
        int W = x1 - x0 - pad * 2;
        // The input is a third of the width clamped to 120–230, e.g. W=600 gives 200.
        int inputW = canBid ? Math.min(230, Math.max(120, W / 3)) : 0;
        int chipRowW = UiLayout.rowWidth(font, chips, 10, 6);
        // Example: 200 + 8 + chip row 250 = 458, within 600, so everything fits on one 20-pixel
        // row; otherwise the bar takes 40 pixels and the chips go on a second row.
        boolean barOneRow = !canBid || (inputW + 8 + chipRowW) <= W;
        int barH = barOneRow ? 20 : 40;
        int bodyTop = hy + headerH;
        int bodyBot = y1 - barH - 6;
        // Wide example: W=700 gives sideW = clamp(322, 308, 420) = 322, mainW = 700-322-8 = 370,
        // and each side column is (322-8)/2 = 157.
        boolean wide = W >= 628;        // 宽屏：左侧主面板，右侧加价记录/留言两栏
        int colGap = 8;
        int sideW = wide ? Math.max(308, Math.min((W * 46) / 100, 420)) : 0;
        int mainW = wide ? W - sideW - colGap : W;
        int colW = wide ? (sideW - colGap) / 2 : Math.max(140, (W - colGap) / 2);
        MapTiles.Tex tex = coverTex(a);

        // 先算各卡片高度，得出可滚动的总高。
        int viewGuess = Math.max(120, bodyBot - bodyTop - 4);
        int imgW = Math.min(300, mainW - 8);
        int imgH = 0;
        if (tex != null) {
            // A non-positive texture height falls back to a square aspect to avoid dividing by
            // zero.
            float ar = tex.h() <= 0 ? 1f : (float) tex.w() / (float) tex.h();
            // Example: imgW=300, a 640×360 texture (ar≈1.78) gives 169; with viewGuess 400 the cap
            // is min(300, 180)=180, so imgH=169, never below 48.
            imgH = Math.max(48, Math.min(Math.min(300, (viewGuess * 45) / 100), Math.round(imgW / ar)));
        }
        int imgCardH = 8 + (tex != null ? imgH : 44) + 6;
        // The description wraps with a 999-line limit, so in practice the whole text shows and the
        // card grows to fit.
        List<String> descLines = wrap(a.desc().isEmpty() ? "（拍主没写说明）" : a.desc(), mainW - 18, 999);
        // A card reserves at least one 11-pixel line even when the description is empty, where the
        // placeholder line is drawn.
        int infoCardH = 18 + Math.max(1, descLines.size()) * 11 + 5;
        int priceCardH = 46;
        int miniH = a.hasPos() ? LocMini.heightFor(mainW - 16) : 0;
        int locCardH = 18 + (a.hasPos() ? (24 + miniH + 11) : 12);
        int ctCardH = a.contact().isEmpty() ? 0 : 30;
        int mainH = imgCardH + 6 + infoCardH + 6 + priceCardH + 6 + locCardH + (ctCardH > 0 ? 6 + ctCardH : 0);
        int sideH = Math.max(108, Math.min(190, (viewGuess * 40) / 100));
        // In narrow mode the bid and comment cards, each sideH tall, stack under the main cards
        // and scroll with them, so they count in the total.
        int totalH = mainH + (wide ? 0 : (6 + sideH + 6 + sideH));
        int viewH = Math.max(30, bodyBot - bodyTop - 4);
        // Clamped to 0..max(0, totalH-viewH), so content that fits pins panelScroll at 0.
        panelScroll = Math.max(0, Math.min(panelScroll, Math.max(0, totalH - viewH)));
        ctx.method_44379(x0 + 4, bodyTop, wide ? (x0 + pad + mainW) : (x1 - 4), bodyBot);
        int ry = bodyTop - panelScroll;

        // 1) 顶部图（没图时画拍品图标）。
        ry = card(ctx, x0 + pad, ry, mainW, imgCardH, null);
        if (tex != null) {
            // Any failure while drawing the cover is caught and replaced with an in-card message,
            // so a bad texture does not break the panel.
            try { ctx.method_25290(class_10799.field_56883, tex.id(), x0 + pad + 4, ry + 4, 0f, 0f, imgW, imgH, tex.w(), tex.h()); }
            catch (Throwable ignored) { ctx.method_25303(font, "图打不开（点右上角刷新）", x0 + pad + 6, ry + 10, TXT_DIM); }
        } else {
            drawBanner(ctx, a, x0 + pad + 4, ry + 4, mainW - 8, 44);
        }
        ry += imgCardH - 10 + 6;
        // 2) 拍品说明。
        ry = card(ctx, x0 + pad, ry, mainW, infoCardH, "拍品说明");
        for (String ln : descLines) { ctx.method_25303(font, ln, x0 + pad + 8, ry, TXT_SUB); ry += 11; }
        if (descLines.isEmpty()) ctx.method_25303(font, "（拍主没写说明）", x0 + pad + 8, ry, TXT_DIM);
        ry += infoCardH - 18 - Math.max(1, descLines.size()) * 11 - 5 + 6;
        // 3) 价格和领先者。
        ry = card(ctx, x0 + pad, ry, mainW, priceCardH, "价格");
        ctx.method_25303(font, "起拍 " + a.start() + " · 步进 " + a.step() + " · 现价 " + a.cur()
                + " · " + a.bids().size() + " 手", x0 + pad + 8, ry, GOLD);
        ry += 12;
        // The leader line uses the current price; with no bidder, the face helper gets "?" and
        // draws a letter block.
        String lead = a.bidder().isEmpty() ? "还没人出价" : "领先 " + a.bidder() + "（" + a.cur() + "）";
        drawFace(ctx, a.bidder().isEmpty() ? "?" : a.bidder(), x0 + pad + 8, ry, 11);
        ctx.method_25303(font, lead, x0 + pad + 22, ry + 1, TXT_SUB);
        ry += priceCardH - 18 - 24 + 6;
        // 4) 拍卖地点：坐标、最近港口、小地图。
        ry = card(ctx, x0 + pad, ry, mainW, locCardH, "拍卖地点");
        if (a.hasPos()) {
            String placeName = a.title().isEmpty() ? "拍卖地点" : a.title();
            // The packed form x|y|z|name is split in A_COORD with a limit of 4, so a place name
            // that contains | still arrives whole.
            String coordArg = a.x() + "|" + a.y() + "|" + a.z() + "|" + placeName;
            // 坐标：左键导航，右键复制；港口：左键传送，右键复制港口名。
            String co = "坐标 " + a.x() + "," + a.y() + "," + a.z();
            clickableText(ctx, x0 + pad + 8, ry, host.cut(co, mainW - 16), BLUE, mx, my, A_COORD, coordArg,
                    "点一下按你的「坐标点击」设置导航到拍卖地点（右键复制坐标）");
            ry += 12;
            String pn = a.port();
            int pd = a.portDist();
            // With no port on the auction, the nearest entry from PortIndex is used; the distance
            // is shown only when it is zero or more.
            if ((pn == null || pn.isEmpty())) {
                PortIndex.Port pp = PortIndex.nearest(a.x(), a.z());
                if (pp != null) { pn = pp.name(); pd = PortIndex.nearestDist(a.x(), a.z()); }
            }
            if (pn != null && !pn.isEmpty()) {
                String pt = "最近港口 " + pn + (pd >= 0 ? ("（" + EabalBrowserScreen.fmtDist(pd) + "）") : "");
                clickableText(ctx, x0 + pad + 8, ry, host.cut(pt, mainW - 16), BLUE, mx, my, A_PORT, pn,
                        "点一下执行传送指令到这个港口（右键复制港口名）");
                ry += 12;
            }
            // 小地图高度随卡片宽度变化。
            int drawn = LocMini.draw(host, ctx, mx, my, x0 + pad + 8, ry, mainW - 16,
                    a.x(), a.y(), a.z(), placeName, pn, A_COORD, coordArg, A_PORT);
            ry += drawn + 3;
            ctx.method_25303(font, "金点=拍卖位置（点它导航）· 蓝点=最近港口（点它发传送指令）",
                    x0 + pad + 8, ry + 2, TXT_DIM);
        } else {
            ctx.method_25303(font, "卖家没填拍卖地点", x0 + pad + 8, ry, TXT_DIM);
        }
        ry += locCardH - 18 - 14 + 6;
        // 5) 联系方式（有才画）。
        if (ctCardH > 0) {
            ry = card(ctx, x0 + pad, ry, mainW, ctCardH, "联系方式");
            clickableText(ctx, x0 + pad + 8, ry, a.contact(), GOLD, mx, my, A_COPY, a.contact(),
                    "点一下复制店主联系方式");
            ry += ctCardH + 6;
        }

        // Narrow layout draws both side cards at full width W inside the scrolled clip, below the
        // main cards.
        if (!wide) {
            drawBidCol(ctx, mx, my, x0 + pad, ry, W, sideH, a);
            drawCmtCol(ctx, mx, my, x0 + pad, ry + sideH + 6, W, sideH, a);
        }
        ctx.method_44380();
        if (totalH > viewH) bar(ctx, panelScroll, totalH, bodyTop, bodyBot, x1 - 6);

        // 宽屏：加价记录和留言画在右侧两栏，不随主面板滚动。
        if (wide) {
            int sx = x1 - pad - sideW;
            drawBidCol(ctx, mx, my, sx, bodyTop, colW, bodyBot - bodyTop, a);
            drawCmtCol(ctx, mx, my, sx + colW + colGap, bodyTop, sideW - colW - colGap,
                    bodyBot - bodyTop, a);
        }

        // 底部：出价输入框 + 按钮
        int by = bodyBot + 5;
        if (canBid) {
            // On one row the input fills what the chips leave, at least 96 pixels; on two rows it
            // takes the full width and the chips go to by+20.
            int inW = barOneRow ? Math.max(96, W - chipRowW - 8) : W;
            int ih = 16;
            boolean fhov = mx >= x0 + pad && mx < x0 + pad + inW && my >= by && my < by + ih;
            ctx.method_25294(x0 + pad, by, x0 + pad + inW, by + ih, 0x66000000);
            border(ctx, x0 + pad, by, inW, ih, fhov ? GOLD : 0x33FFFFFF);
            String shown = pendingBid.isEmpty() ? "点我输入出价金额" : "出价 " + pendingBid;
            ctx.method_25303(font, host.cut(shown, inW - 10), x0 + pad + 6, by + 4,
                    pendingBid.isEmpty() ? TXT_DIM : TXT);
            // Clicking the field opens the host input, prefilled as A_BIDOPEN sets up.
            host.uiZone(x0 + pad, by, inW, ih, A_BIDOPEN, a.id());
            if (fhov) host.uiHint("点一下打字（回车直接出价）");
        } else {
            // An open auction that cannot be bid on here means the viewer is the seller.
            String why = a.open() ? "你是拍主：不能给自己出价（收拍请去官网）" : "已经截拍了";
            ctx.method_25303(font, host.cut(why, W - font.method_1727("联系卖家") - 30), x0 + pad, by + 4,
                    TXT_DIM);
        }
        // The chip list is placed from the left edge to x1-pad, on the bid row or the row below
        // it, depending on barOneRow.
        UiLayout.Result plan = UiLayout.place(font, chips, x0 + pad, (x1 - pad),
                barOneRow ? by : (by + 20), 14, 10, 6, 2);
        for (UiLayout.Placed pl : plan.placed) {
            chip(ctx, pl.x(), pl.y(), pl.w(), pl.chip().label(), mx, my, pl.chip().action(), pl.chip().arg());
        }
        footer = "详情 · 出价 / 留言即时写回官网 · 拍主本人和管理员才能收拍（模组不提供提前收拍）";
    }

    /** 分区卡：底色 + 边框 + 可选标题和标题下分隔线，返回内容起始 y。 */
    private int card(class_332 ctx, int x, int y, int w, int h, String title) {
        // Draws a background and a border; with a title it draws the title at y+4 and a divider at
        // y+14 and returns y+17, otherwise y+4.
        ctx.method_25294(x, y, x + w, y + h, 0x14000000);
        border(ctx, x, y, w, h, 0x33FFFFFF);
        if (title != null && !title.isEmpty()) {
            ctx.method_25303(font, title, x + 7, y + 4, GOLD);
            ctx.method_51738(x + 4, x + w - 5, y + 14, 0x22FFFFFF);
            return y + 17;
        }
        return y + 4;
    }

    /** 加价记录栏（头像 + 名字 + 价格 + 时间，最近的在上）。 */
    private void drawBidCol(class_332 ctx, int mx, int my, int x, int y, int w, int h, SocialHub.Auc a) {
        // Rows are 18 pixels, walked from the end of the list so the newest bid is on top.
        // Example: h=150 gives room=(150-6-17)/18=7, and any extra bids collapse into one count
        // line.
        int top = card(ctx, x, y, w, h, "加价记录 · " + a.bids().size() + " 手");
        List<SocialHub.Bid> bids = a.bids();
        int room = Math.max(1, (y + h - 6 - top) / 18);
        int shown = 0;
        for (int i = bids.size() - 1; i >= 0 && shown < room; i--, shown++) {
            SocialHub.Bid b = bids.get(i);
            int ry = top + shown * 18;
            drawFace(ctx, b.who(), x + 6, ry, 12);
            ctx.method_25303(font, host.cut(b.who(), w / 2 - 12), x + 21, ry + 1, TXT_SUB);
            // The amount is placed right after the clipped name, measured on the same clipped
            // string.
            ctx.method_25303(font, "" + b.amt(), x + 21 + font.method_1727(host.cut(b.who(), w / 2 - 12)) + 6, ry + 1,
                    GOLD);
            String when = ago(b.at());
            ctx.method_25303(font, when, x + w - 6 - font.method_1727(when), ry + 3, TXT_DIM);
        }
        if (bids.isEmpty()) ctx.method_25303(font, "还没有出价", x + 8, top + 2, TXT_DIM);
        else if (bids.size() > room) ctx.method_25303(font, "…还有 " + (bids.size() - room) + " 手", x + 8, y + h - 14, TXT_DIM);
    }

    /** 留言栏 + 底部输入条（点它打字，回车发到网站）。 */
    private void drawCmtCol(class_332 ctx, int mx, int my, int x, int y, int w, int h, SocialHub.Auc a) {
        // Room for rows leaves space for the 18-pixel input strip; example h=150 gives
        // (150-8-18-17)/18=5 newest comments.
        int top = card(ctx, x, y, w, h, "留言 · " + a.cmts().size());
        List<SocialHub.Cmt> cs = a.cmts();
        int inputH = 18;
        int room = Math.max(1, (y + h - 8 - inputH - top) / 18);
        int shown = 0;
        for (int i = cs.size() - 1; i >= 0 && shown < room; i--, shown++) {
            SocialHub.Cmt c = cs.get(i);
            int ry = top + shown * 18;
            drawFace(ctx, c.who(), x + 6, ry, 12);
            String line = c.who() + "：" + c.text();
            int lw = w - 30;
            // 每条只显示一行。
            List<String> ls = wrap(line, lw, 1);
            ctx.method_25303(font, ls.isEmpty() ? "" : host.cut(ls.get(0), lw), x + 21, ry + 1, TXT_SUB);
            String when = ago(c.at());
            ctx.method_25303(font, when, x + w - 6 - font.method_1727(when), ry + 3, TXT_DIM);
        }
        if (cs.isEmpty()) ctx.method_25303(font, "还没有留言", x + 8, top + 2, TXT_DIM);
        // 底部输入条：点它打字，回车发送。
        int iy = y + h - 4 - inputH;
        boolean ihov = mx >= x + 5 && mx < x + w - 5 && my >= iy && my < iy + inputH;
        ctx.method_25294(x + 5, iy, x + w - 5, iy + inputH, 0x66000000);
        border(ctx, x + 5, iy, w - 10, inputH, ihov ? 0xFF4ADE80 : 0x33FFFFFF);
        String ph = draftCmt.isEmpty() ? "✍ 点我留言…" : "✍ " + draftCmt;
        ctx.method_25303(font, host.cut(ph, w - 20), x + 11, iy + 5, draftCmt.isEmpty() ? TXT_DIM : TXT);
        host.uiZone(x + 5, iy, w - 10, inputH, A_CMT, a.id());
        if (ihov) host.uiHint("点一下打字，回车发到官网（和网页留言同一条线）");
    }

    /**
     * Ignores wheel events above y0-4 or below y1. Up-scroll (positive amount) moves 36 pixels in
     * the detail panel or 40 in the grid; only the lower bound is applied here.
     */
    public boolean onScroll(double mx, double my, double vAmt, int x0, int y0, int x1, int y1) {
        if (my < y0 - 4 || my > y1) return false;
        if (find(openId) != null) panelScroll = Math.max(0, panelScroll + (vAmt > 0 ? -36 : 36));
        else scroll = Math.max(0, scroll + (vAmt > 0 ? -40 : 40));
        return true;
    }

    public void onAction(int action, String arg, int mx, int my) {
        switch (action) {
            // Changing filter resets the grid scroll, because the old offset refers to a different
            // list.
            case A_FILTER -> { filter = arg; scroll = 0; host.playH(class_3417.field_15015, 1.05f); }
            case A_TOGGLE, A_QOPEN -> { openPanel(arg); host.playH(class_3417.field_15015, 1.1f); }
            case A_BACK -> { closePanel(); host.playH(class_3417.field_15015, 0.9f); }
            case A_REFRESH -> { SocialHub.ensureAuctions(true); host.playH(class_3417.field_15015, 1.1f); }
            // A blank input bids nextMin. A value that is not an integer stops with a note. A
            // reply starting with the bid-success prefix clears the input and the panel scroll,
            // and any other reply is shown in red.
            case A_BID -> {
                SocialHub.Auc a = find(arg);
                if (a == null) break;
                String txt = pendingBid.trim();
                if (txt.isEmpty()) txt = String.valueOf(a.nextMin());
                long amt;
                try { amt = Long.parseLong(txt); } catch (NumberFormatException e) {
                    host.note("出价得是整数", RED);
                    break;
                }
                SocialHub.bid(amt, a, msg -> {
                    host.note(msg, msg.startsWith("出价") ? 0xFF4ADE80 : RED);
                    if (msg.startsWith("出价")) { pendingBid = ""; panelScroll = 0; }
                });
            }
            case A_CONTACT -> host.switchToChatWith(arg);
            case A_COORD -> {
                // Fewer than three fields ignores the click, a coordinate that fails to parse
                // becomes 0, and right-click copies "x y z" instead of adding a waypoint.
                String[] q = arg.split("\\|", 4);
                if (q.length < 3) break;
                int jx = parseInt(q[0], 0), jy = parseInt(q[1], 0), jz = parseInt(q[2], 0);
                String nm = q.length > 3 ? q[3] : "拍卖地点";
                if (host.rightClick()) { host.copy(jx + " " + jy + " " + jz, "坐标", mx, my); break; }
                host.addWaypoint(jx, jy, jz, nm, "", jx + " " + jy + " " + jz, mx, my);
            }
            case A_PORT -> {
                // Right-click copies the port name; left-click needs the name in PortIndex, and an
                // unknown name only gets a note.
                if (host.rightClick()) { host.copy(arg, "港口名", mx, my); break; }
                PortIndex.Port p = PortIndex.byName(arg);
                if (p == null) {
                    host.note("港口表里找不到「" + arg + "」这一条（官网那份可能还没到本机）", GOLD);
                    break;
                }
                host.travelToPort(p.name(), p.x(), p.z(), mx, my);
            }
            case A_COPY -> host.copy(arg, "店主联系方式", mx, my);
            // Both the grid chip and the detail chip bid exactly nextMin after checking the
            // auction is open and not the viewer's. The typed input is cleared at once, whatever
            // the reply.
            case A_MINBID, A_QMIN -> {
                SocialHub.Auc a = find(arg);
                if (a == null || !a.open()) break;
                if (myName().equals(a.seller())) { host.note("不能给自己的拍品出价", RED); break; }
                long amt = a.nextMin();
                SocialHub.bid(amt, a, msg -> host.note(msg, msg.startsWith("出价") ? 0xFF4ADE80 : RED));
                pendingBid = "";
            }
            case A_BIDOPEN -> {
                SocialHub.Auc a = find(arg);
                if (a == null || !a.open() || myName().equals(a.seller())) break;
                // A stored amount is reused; otherwise the field starts at nextMin. On submit the
                // callback stores the text and runs A_BID with openId, so the bid goes to
                // whichever auction is open at that moment.
                String pre = pendingBid.isEmpty() ? String.valueOf(a.nextMin()) : pendingBid;
                host.beginInput(pre, "出价金额（整数），回车即出价", inputX(200), host.screenH() - 90, 200,
                        txt -> { pendingBid = txt.trim(); onAction(A_BID, openId, 0, 0); });
            }
            case A_CMT -> {
                SocialHub.Auc a = find(arg);
                if (a == null) break;
                // The callback keeps the auction captured at click time. Blank text is refused,
                // and a success reply clears the draft and forces a fresh auction fetch so the new
                // comment appears.
                host.beginInput(draftCmt, "留言内容", inputX(220), host.screenH() - 90, 220, txt -> {
                    String t2 = txt.trim();
                    if (t2.isEmpty()) { host.note("留言是空的", GOLD); return; }
                    SocialHub.commentAuc(a.id(), t2, msg -> {
                        host.note(msg, msg.startsWith("留言成功") ? 0xFF4ADE80 : RED);
                        if (msg.startsWith("留言成功")) { draftCmt = ""; SocialHub.ensureAuctions(true); }
                    });
                });
            }
            default -> { }
        }
    }

    /**
     * Reopening the same id keeps scroll and drafts; a different id resets the panel scroll, the
     * bid input and the comment draft.
     */
    public void openPanel(String id) { if (!openId.equals(id)) { openId = id; panelScroll = 0; pendingBid = ""; draftCmt = ""; } }
    /**
     * Closing keeps pendingBid and draftCmt, so reopening the same auction restores them.
     */
    public void closePanel() { openId = ""; }
    public boolean isPanelOpen() { return !openId.isEmpty(); }
    /** 出价/留言都走 host 的输入框，这里自己不接键入。 */
    public boolean isTyping() { return false; }
    /**
     * Always false: Enter is handled by the host input callbacks.
     */
    public boolean onEnter() { return false; }
    /**
     * Consumes the cancel key only while a detail panel is open, returning to the grid.
     */
    public boolean onCancelKey() { if (!isPanelOpen()) return false; closePanel(); host.playH(class_3417.field_15015, 0.9f); return true; }
    /**
     * Leaving the page also resets the grid scroll; the detail drafts are left as they are.
     */
    public void blur() { closePanel(); scroll = 0; }
    public void resetScroll() { scroll = 0; }

    /** 以 / 开头的路径直接拼站点地址，否则当作 /img/ 下的文件名；没站点或没图时返回空串。 */
    static String assetUrl(String img) {
        String base = SiteHttp.activeBase();
        if (base.isEmpty() || img == null || img.isEmpty()) return "";
        return img.startsWith("/") ? base + img : base + "/img/" + img;
    }

    /** 拍品图纹理（null=没图、还在加载或加载失败） */
    private MapTiles.Tex coverTex(SocialHub.Auc a) {
        String url = assetUrl(a.img());
        if (url.isEmpty()) return null;
        CoverArt.Tex t = CoverArt.get(url);
        return t == null ? null : new MapTiles.Tex(t.id(), t.w(), t.h());
    }
    /**
     * 顶部图：有图就整图居中、保比例；没图时画拍品物品图标，再不行画首字块。
     */
    private void drawBanner(class_332 ctx, SocialHub.Auc a, int x, int y, int w, int h) {
        // Fits the whole image inside w×h. Example: w=200, h=50 and a square texture first gives
        // bh=200, which is over 50, so bh=50, bw=50, centred at x+75.
        MapTiles.Tex t = coverTex(a);
        if (t != null) {
            float ar = t.h() <= 0 ? 1f : (float) t.w() / (float) t.h();
            int bw = w, bh = Math.max(1, Math.round(w / ar));
            if (bh > h) { bh = h; bw = Math.max(1, Math.round(h * ar)); }
            int ox = x + (w - bw) / 2, oy = y + (h - bh) / 2;
            try { ctx.method_25290(class_10799.field_56883, t.id(), ox, oy, 0f, 0f, bw, bh, t.w(), t.h()); return; }
            catch (Throwable ignored) { /* 画不出来 → 落到物品图 */ }
        }
        // 拍品物品图标：有 itemId 先还原，否则按标题找
        int slot = Math.min(h - 4, 34);
        int ix = x + 4, iy = y + (h - slot) / 2;
        if (!a.itemId().isEmpty() || !a.title().isEmpty()) {
            // The stored item id is restored first; a null result, or one where method_7960
            // returns true, falls back to resolving from the title.
            class_1799 st = !a.itemId().isEmpty()
                    ? ItemIcons.restore(a.itemId(), a.title(), 1)
                    : null;
            if (st == null || st.method_7960()) st = ItemIcons.resolve(a.title());
            if (st != null && !st.method_7960()) {
                SlotGrid.itemCounted(ctx, font, st, ix, iy, slot);
                ctx.method_25303(font, host.cut(a.title(), w - slot - 16), ix + slot + 8, y + h / 2 - 4,
                        TXT_SUB);
                return;
            }
        }
        // 兜底：首字实心块
        String g = a.title().isEmpty() ? "?" : a.title().substring(0, 1);
        ctx.method_25294(ix, iy, ix + slot, iy + slot, 0x223B82F6);
        ctx.method_25300(font, g, ix + slot / 2, iy + (slot - 9) / 2, TXT_SUB);
        ctx.method_25303(font, host.cut(a.title(), w - slot - 16), ix + slot + 8, y + h / 2 - 4,
                TXT_DIM);
    }

    /**
     * A linear search over the shared list; a null or empty id returns null at once.
     */
    private static SocialHub.Auc find(String id) {
        if (id == null || id.isEmpty()) return null;
        for (SocialHub.Auc a : SocialHub.aucs) if (a.id().equals(id)) return a;
        return null;
    }

    /**
     * The hit box is the text width plus 4 (at least 6) and spans y-2 to y+10, a bit taller than
     * the text line.
     */
    private void clickableText(class_332 ctx, int x, int y, String text, int color, int mx, int my, int action, String arg, String hint) {
        int w = Math.max(6, font.method_1727(text) + 4);
        boolean hov = mx >= x && mx < x + w && my >= y - 2 && my < y + 10;
        if (hov) ctx.method_25294(x - 1, y - 2, x + w + 3, y + 10, ROW_BG);
        ctx.method_25303(font, text, x, y, hov ? TXT : color);
        if (hov) host.uiHint(hint);
        host.uiZone(x, y - 2, w + 2, 12, action, arg);
    }

    /**
     * Chips are 12 pixels tall with the label inset 6 right and 3 down; the zone matches the hover
     * rectangle exactly.
     */
    private void chip(class_332 ctx, int x, int y, int w, String label, int mx, int my, int action, String arg) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
        if (hov) ctx.method_25294(x, y, x + w, y + 12, ROW_BG);
        ctx.method_25303(font, label, x + 6, y + 3, hov ? TXT : TXT_DIM);
        host.uiZone(x, y, w, 12, action, arg);
    }

    /** 头像：在玩家列表里的就画皮肤头，否则画首字块。 */
    private void drawFace(class_332 ctx, String name, int x, int y, int size) {
        // Looks the name up through the client's method_1562 list. Any exception in the lookup or
        // in the head draw is swallowed and the gold letter block is drawn instead.
        class_310 client = class_310.method_1551();
        class_640 e = null;
        try { if (client.method_1562() != null) e = client.method_1562().method_2874(name); } catch (Throwable ignored) { }
        if (name != null && !name.isEmpty() && e != null) {
            try { class_7532.method_52722(ctx, e.method_52810(), x, y, size); return; } catch (Throwable ignored) { }
        }
        ctx.method_25294(x, y, x + size, y + size, 0x33F6C445);
        String g = name == null || name.isEmpty() ? "?" : name.substring(0, 1);
        ctx.method_25303(font, g, x + (size - font.method_1727(g)) / 2, y + (size - 9) / 2, GOLD);
    }

    /**
     * Thumb height is view²/max(view,total), at least 8. Example: view 200, total 400 gives 100,
     * and scroll 100 puts it 100*(200-100)/(400-200)=50 pixels down.
     */
    private void bar(class_332 ctx, int scroll, int total, int y0, int y1, int x) {
        int view = Math.max(1, y1 - y0);
        int h = Math.max(8, view * view / Math.max(view, total));
        int max = Math.max(0, scroll * (view - h) / Math.max(1, total - view));
        ctx.method_25294(x, y0 + Math.min(max, view - h), x + 2, y0 + Math.min(max, view - h) + h, 0x55F6C445);
    }

    private static void border(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + 1, color);
        ctx.method_25294(x, y + h - 1, x + w, y + h, color);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, color);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** 按像素宽折行正文（最多 maxLines 行）。 */
    private List<String> wrap(String text, int maxW, int maxLines) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty() || maxW < 12) return out;
        for (String para : text.replace("\r", "").split("\n")) {
            if (out.size() >= maxLines) break;
            if (para.isEmpty()) { out.add(""); continue; }
            String seg = para;
            while (!seg.isEmpty() && out.size() < maxLines) {
                int cut = seg.length();
                while (cut > 1 && font.method_1727(seg.substring(0, cut)) > maxW) cut--;
                out.add(seg.substring(0, cut));
                seg = seg.substring(cut);
            }
        }
        return out;
    }

    /**
     * Returns "" when there is no client or player, so seller checks then match only a seller with
     * an empty name.
     */
    private static String myName() {
        var c = class_310.method_1551();
        return c != null && c.field_1724 != null ? c.field_1724.method_5477().getString() : "";
    }

    /**
     * Any failure, null included, yields def.
     */
    private static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Throwable t) { return def; }
    }

    /** 截拍倒计时文字。 */
    static String countdown(long ms) {
        if (ms <= 0) return "已截拍";
        long s = ms / 1000;
        if (s < 60) return "剩 " + s + " 秒";
        if (s < 3600) return "剩 " + (s / 60) + " 分 " + (s % 60) + " 秒";
        return "剩 " + (s / 3600) + " 时 " + ((s % 3600) / 60) + " 分";
    }

    /**
     * Timestamps in the future clamp to 0 and read as "just now"; example: 90 minutes ago shows 1
     * hour, and 50 hours shows 2 days.
     */
    private static String ago(long at) {
        long d = System.currentTimeMillis() - at;
        if (d < 0) d = 0;
        long min = d / 60000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分前";
        long hour = min / 60;
        if (hour < 24) return hour + "小时前";
        return (hour / 24) + "天前";
    }
}
