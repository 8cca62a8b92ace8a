/*
 * Draws and drives a three-tab social panel inside the host screen: a grid of players from
 * SocialHub.online, a grid of the server's broadcast player list, and a private-chat view with a
 * conversation rail, message bubbles and a self-drawn input box. Each render registers click zones
 * with the host through uiZone, and the host later calls onAction with the action code and
 * argument of the zone that was hit. Keyboard and mouse reach the chat box through clickInput,
 * onChatChar and onChatKey, and reach the quick-command popup through cardClick and onCardKey. UI
 * state such as tab, selected peer, scroll offsets, draft, menu and popup lives in instance
 * fields, while all fetched data is read from SocialHub's static state. Sending a line issues a
 * msg command and schedules a refetch 1.2 seconds later, which the first render after that moment
 * performs.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;

/*
 * SocialBoard —— 首页社交区
 *
 * 三个子页（顶部 chip 切换）：
 *   · 模组在线玩家 —— 卡片网格，点一张卡 = 直接开私聊，右键 = 快捷指令菜单。
 *   · 服务器在线玩家 —— 服务器广播的人数与名单。
 *   · 私聊 —— 左列会话，右列消息气泡，下方输入区，回车 = 以你的身份发 /msg。
 *
 * 数据全部在 SocialHub。
 */
public final class SocialBoard {

    /**
     * Tab indices; they match the chip order in drawSubChips, which passes the loop index as the
     * A_SUB argument, so onAction can parse the string straight back into sub.
     */
    static final int SUB_ONLINE = 0, SUB_SRV = 1, SUB_CHAT = 2;

    // 动作号段 200-219
    static final int A_SUB = 200, A_REFRESH = 201, A_PICK_ONLINE = 202,
            A_THREAD = 203, A_REPLY = 204, A_NEWCHAT = 205, A_MSG_SCROLL = 206,
            A_CHAT_SEND = 213, A_FAV = 207,
            A_CMD = 208, A_CMD_RUN = 209, A_CMD_FAV = 210, A_CMD_ADD = 211,
            A_CMD_DEL_OPEN = 212, A_CMD_DEL = 214, A_CMD_CLOSE = 215,
            A_CMD_BACK = 216, A_CMD_ALERT = 217, A_CMD_SAVE = 218, A_CMD_CANCEL = 219;
    /**
     * Bounds of the action block above; the codes are not declared in numeric order (A_CHAT_SEND
     * is 213), but together they fill every value from 200 to 219.
     */
    static final int A_MIN = 200, A_MAX = 219;

    // ---- 配色
    private static final int ROW_BG = 0x0DFFFFFF, BORDER = 0x33FFFFFF;
    private static final int TXT = 0xFFE8EDF4, TXT_SUB = 0xFFD3DCE8, TXT_DIM = 0xFF9AA7B8;
    private static final int GOLD = 0xFFF6C445, GREEN = 0xFF4ADE80, RED = 0xFFF87171, BLUE = 0xFF7FB3FF;
    private static final int CHAT_BG = 0x14000000;
    // 私聊区亮色配色，仅本区用
    private static final int QQ_PAPER = 0xE9F5F6F8;     // 聊天主体浅灰白
    private static final int QQ_RAIL  = 0xE9F7F8FA;     // 会话列
    private static final int QQ_CARD  = 0xEFFFFFFF;     // 气泡/卡片白
    private static final int QQ_MINE  = 0xFF95EC69;     // 绿泡
    private static final int QQ_SEL   = 0x3D07C160;     // 选中会话高亮
    private static final int QQ_BAR   = 0xFF07C160;     // 绿色（主按钮/选中条）
    private static final int QQ_INK   = 0xFF1F2329;    // 深墨字
    private static final int QQ_INK2  = 0xFF6B7280, QQ_INK3 = 0xFFA8AFB8;
    private static final int QQ_LINE  = 0x3320252B;

    /**
     * The host supplies the font, click zones, hint and note text, sounds, text fields, screen
     * size and the search text; the board keeps no screen of its own.
     */
    private final EabalBrowserScreen host;
    private final class_327 font;

    private int sub = SUB_ONLINE;
    /**
     * An empty selPeer means no conversation is chosen: drawChat then stops before the input bar,
     * and clickInput, sendDraft and A_CMD all refuse to act.
     */
    private String selPeer = "";              // 私聊选中的对象
    // ---- 快捷指令菜单（在线卡右键 / 私聊「指令」按钮）
    private String cmdMenuPeer = "";           // 非空 = 菜单开着
    private int cmdMenuX, cmdMenuY, cmdSub;    // cmdSub 0 列表 / 1 删除子页
    // ---- 快捷指令「新增」弹窗
    private boolean cmdCard;
    private String cmdCardPeer = "";
    /**
     * The popup fields write their text back here through change callbacks, so the typed text
     * survives when rebuildCmdCard throws the fields away and creates new ones.
     */
    private String wCardName = "", wCardCmd = "";
    private class_342 cardNameField, cardCmdField;
    private int cardX, cardY;
    private static final int CARD_W = 244, CARD_H = 132;
    /**
     * When true, the next registerCmdCardZones rebuilds the fields; drawCmdCard draws nothing
     * while it is set.
     */
    private boolean cardStructural = true;
    /**
     * Holds the cardX the fields were last built at; the start value can never equal a clamped
     * cardX, which is at least 6.
     */
    private int cardLX = -99999;
    /**
     * drawChat replaces -1 with the offset that shows the last message, so setting -1 is how
     * callers jump a conversation to its bottom.
     */
    private int msgScroll = -1;               // -1 = 跟底
    /**
     * Pixel offsets for the conversation rail and the card grid; onScroll keeps both at zero or
     * above.
     */
    private int threadScroll, listScroll;
    /**
     * Epoch milliseconds at which render should refetch the threads and the open conversation; 0
     * means nothing is pending.
     */
    private long refreshAt;
    /**
     * Overwritten on every render with a tab-specific error or hint.
     */
    public String footer = "";                // 底栏提示文字
    // 聊天输入区：自绘输入框
    private String draft = "";
    private int caret;                        // 光标（字符索引）
    /**
     * Pixels the draft is shifted left so the caret stays inside the field; ensureCaretVisible
     * maintains it.
     */
    private int caretShift;                   // 文本横向滚动（框内容比框宽时）
    private boolean chatFocus;                // 聊天框独占键盘
    /**
     * Written only by drawChat and read by clickInput and ensureCaretVisible, so they describe the
     * input field as drawn in the most recent chat frame.
     */
    private int inX, inY, inW, inH;           // 输入框结构（每帧重算，命中用）
    /**
     * Geometry of the send button for this frame's hover test; the click itself arrives as
     * A_CHAT_SEND through the zone drawChat registers.
     */
    private int snX, snY, snW, snH;           // 发送按钮结构（同上）

    public SocialBoard(EabalBrowserScreen host) {
        this.host = host;
        // The font is taken once here and used for every width measurement and text draw on the
        // board.
        this.font = host.font();
    }

    int sub() {
        return sub;
    }

    /** 直接开这个人的私聊 */
    public void openChatWith(String peer) {
        // Does the same as a left click on an online card, without the note: switches to the chat
        // tab, sticks the message view to the bottom, drops any draft, forces a thread refetch and
        // loads this peer's messages.
        sub = SUB_CHAT;
        selPeer = peer;
        msgScroll = -1;
        draft = "";
        caret = 0;
        SocialHub.ensureThreads(true);
        SocialHub.loadThreadMsgs(peer);
    }

    // ---- query（首页搜索条）：按名字即时筛
    private String query() {
        // Trimmed and lower-cased so the comparison with lastQuery and the name matching ignore
        // case and surrounding spaces; a null search text counts as empty.
        return host.applied == null ? "" : host.applied.trim().toLowerCase(Locale.ROOT);
    }

    /** 空查询全命中，否则按拼音/首字母匹配 */
    private boolean nameHit(String name, String q) {
        // An empty query keeps every name; otherwise the result of Pinyin.matches decides.
        return q.isEmpty() || Pinyin.matches(name, q);
    }

    /**
     * The query seen by the previous render; a difference tells render to reset the list scrolls.
     */
    private String lastQuery = "";

    // ================================================================== 渲染
    public void render(class_332 ctx, int mx, int my, float delta, int x0, int y0, int x1, int y1) {
        // Order each frame: pending delayed refetch, query-change reset, overlay zones, tab chips,
        // active tab, overlays, footer. The refetch fires once because refreshAt is cleared first;
        // a whisper sent at time t sets t + 1200, and the first frame at or after that moment
        // reloads the thread list and, if a peer is open, its messages.
        if (refreshAt > 0 && System.currentTimeMillis() >= refreshAt) {
            refreshAt = 0;
            SocialHub.ensureThreads(true);
            if (!selPeer.isEmpty()) {
                SocialHub.loadThreadMsgs(selPeer);
            }
        }
        String q = query();
        // A new query resets the grid and rail scroll so filtered results start at the top; the
        // message scroll is left alone.
        if (!q.equals(lastQuery)) {
            // 查询变了：列表滚回顶
            lastQuery = q;
            listScroll = 0;
            threadScroll = 0;
        }
        // ---- 快捷指令菜单 / 弹窗的命中区先注册
        if (!cmdMenuPeer.isEmpty()) {
            registerCmdMenuZones();
        }
        if (cmdCard) {
            registerCmdCardZones();
        }

        int y = drawSubChips(ctx, mx, my, x0, y0, x1);
        if (sub == SUB_ONLINE) {
            drawOnline(ctx, mx, my, x0, y, x1, y1);
        } else if (sub == SUB_SRV) {
            drawSrvOnline(ctx, mx, my, x0, y, x1, y1);
        } else {
            drawChat(ctx, mx, my, x0, y, x1, y1);
        }
        // ---- 快捷指令菜单最后画（浮在最顶）
        if (!cmdMenuPeer.isEmpty()) {
            drawCmdMenu(ctx, mx, my);
        }
        if (cmdCard) {
            drawCmdCard(ctx, mx, my);
        }

        // The footer shows the tab's error string when there is one, otherwise a query-specific or
        // default hint.
        if (sub == SUB_ONLINE) {
            footer = SocialHub.errOnl != null ? SocialHub.errOnl
                    : !q.isEmpty()
                    ? "搜索「" + host.applied.trim() + "」：按名字筛在线玩家（支持拼音首字母） · 清空搜索框看全部"
                    : "模组在线榜来自官网心跳 · 点一个玩家直接开私聊";
        } else if (sub == SUB_SRV) {
            // SocialHub.srv is read once into st so the host, port and time in the footer all come
            // from the same snapshot.
            SocialHub.SrvStat st = SocialHub.srv;
            footer = SocialHub.errSrv != null ? SocialHub.errSrv
                    : st == null ? "正在向官网查询服务器状态…"
                    : st.host() + ":" + st.port() + " · 查询于 " + ago(st.at()) + "前 · 名单多少由服务器广播决定";
        } else {
            footer = SocialHub.errChat != null ? SocialHub.errChat
                    : "游戏里收到的悄悄话自动上网 · 底下输入区打字，回车或点「发送」= 以你的身份发 /msg";
        }
    }

    private int drawSubChips(class_332 ctx, int mx, int my, int x0, int y0, int x1) {
        // Chips are 12 px tall starting 2 px below y0; the returned y0 + 17 is where each tab's
        // content begins.
        int y = y0 + 2;
        // Each row holds one label whose trailing count is live: online list size, the server's
        // online number (blank before any status), and thread count.
        String[][] tabs = {{"模组在线玩家 " + SocialHub.online.size()},
                {"服务器在线玩家 " + (SocialHub.srv == null ? "" : SocialHub.srv.online())},
                {"私聊 " + SocialHub.threads.size()}};
        int x = x0 + 6;
        for (int i = 0; i < tabs.length; i++) {
            // A chip is its label width plus 14 px, with a 3 px gap to the next; the selected tab
            // gets a tinted fill, a hovered one the row fill.
            int w = font.method_1727(tabs[i][0]) + 14;
            boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
            if (sub == i) {
                ctx.method_25294(x, y, x + w, y + 12, 0x4D3B82F6);
            } else if (hov) {
                ctx.method_25294(x, y, x + w, y + 12, ROW_BG);
            }
            ctx.method_25303(font, tabs[i][0], x + 7, y + 3, sub == i ? TXT : TXT_DIM);
            host.uiZone(x, y, w, 12, A_SUB, String.valueOf(i));
            x += w + 3;
        }
        // 同步状态
        String sw = SocialHub.on() ? "§a已同步到官网"
                : "§e同步已关（/eabal site chat on）";
        ctx.method_25303(font, sw, x1 - font.method_1727(stripColored(sw)) - 12, y + 3,
                SocialHub.on() ? GREEN : GOLD);
        int rw = font.method_1727("刷新") + 12;
        // The refresh chip sits at a fixed 96 px gap left of the right edge, leaving room for the
        // status text.
        chip(ctx, x1 - rw - 96, y, rw, "刷新", mx, my, A_REFRESH, "");
        return y + 15;
    }

    private void chip(class_332 ctx, int x, int y, int w, String label, int mx, int my, int action, String arg) {
        // Draws a 12 px hover-highlighted label and registers its whole rectangle as one zone with
        // the given action and argument.
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
        if (hov) {
            ctx.method_25294(x, y, x + w, y + 12, ROW_BG);
        }
        ctx.method_25303(font, label, x + 6, y + 3, hov ? TXT : TXT_DIM);
        host.uiZone(x, y, w, 12, action, arg);
    }

    // ---- 在线卡片网格：点卡 = 开聊，右下角 ★ = 收藏
    private void drawOnline(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        String q = query();
        // Without a query the shared SocialHub list is drawn as is; a query builds a filtered
        // copy, so the hub's list is never changed here.
        List<SocialHub.Onl> shown = SocialHub.online;
        if (!q.isEmpty()) {
            shown = new ArrayList<>();
            for (SocialHub.Onl p : SocialHub.online) {
                if (nameHit(p.name(), q)) {
                    shown.add(p);
                }
            }
        }
        // While a load is in progress an empty list falls through to onlineGrid, which then draws
        // nothing, instead of showing the empty-state text.
        if (shown.isEmpty() && !SocialHub.loadingOnl) {
            ctx.method_25303(font, !q.isEmpty()
                    ? "没有名字匹配「" + host.applied.trim() + "」的在线玩家（清空上方搜索框看全部）"
                    : SocialHub.on()
                    ? "暂时没人在线 —— 装了本模组的玩家进世界 45 秒内会打上官网在线榜"
                    : "社交同步已关：/eabal site chat on 打开后才会出现在线榜",
                    x0 + 10, y0 + 8, TXT_DIM);
            return;
        }
        onlineGrid(ctx, mx, my, x0, y0, x1, y1, shown, true);
    }

    /** 服务器在线面板：服务器广播的状态与名单，点卡 = 直接开私聊 */
    private void drawSrvOnline(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        // Server panel states in order: loading with no data, no data at all, failed query,
        // success; each earlier state draws its message and returns.
        if (SocialHub.srv == null && SocialHub.loadingSrv) {
            ctx.method_25303(font, "正在向官网查询服务器状态（官网现场 ping game.host.example）…",
                    x0 + 10, y0 + 8, TXT_DIM);
            return;
        }
        SocialHub.SrvStat st = SocialHub.srv;
        if (st == null) {
            ctx.method_25303(font, SocialHub.errSrv != null ? SocialHub.errSrv
                            : "还没查到数据：点右上「刷新」重试", x0 + 10, y0 + 8, TXT_DIM);
            return;
        }
        if (!st.ok()) {
            ctx.method_25303(font, "查询 " + st.host() + ":" + st.port() + " 失败：" + st.err(), x0 + 10, y0 + 8, RED);
            ctx.method_25303(font, "（端口不对可在官网 website/site.json 的 mcServer 里改，改完重启官网）", x0 + 10, y0 + 20, TXT_DIM);
            return;
        }
        // The limit is appended only when max is positive and not below online: 3 online with max
        // 20 gives "3 人在线 / 20 上限", while max 0 or max 2 drops that part; version and MOTD have
        // each § plus its following char removed.
        String head = "§e" + st.online() + " 人在线"
                + (st.max() >= st.online() && st.max() > 0 ? "§7 / " + st.max() + " 上限" : "")
                + (st.version().isEmpty() ? "" : "§7 · 版本 " + st.version().replaceAll("§.", ""));
        ctx.method_25303(font, head, x0 + 10, y0 + 4, TXT);
        if (!st.motd().isEmpty()) {
            ctx.method_25303(font, host.cut("服务器留言：" + st.motd().replaceAll("§.", ""), x1 - x0 - 24),
                    x0 + 10, y0 + 14, TXT_DIM);
        }
        // An empty player list ends the panel after two explanatory lines, so no grid or search
        // filtering happens.
        if (st.players().isEmpty()) {
            ctx.method_25303(font, "这台服务器只广播人数、不广播名单（原版 SLP 的 sample 是关的/截短的）。",
                    x0 + 10, y0 + 30, TXT_DIM);
            ctx.method_25303(font, "想看到全员名单：服务端装返回完整 sample 的插件，或看「模组在线玩家」榜。",
                    x0 + 10, y0 + 40, TXT_DIM);
            return;
        }
        String q = query();
        List<SocialHub.Onl> shown = st.players();
        if (!q.isEmpty()) {
            shown = new ArrayList<>();
            for (SocialHub.Onl p : st.players()) {
                if (nameHit(p.name(), q)) {
                    shown.add(p);
                }
            }
            // Only a non-empty query can empty the list here, so the message names the search
            // text.
            if (shown.isEmpty()) {
                ctx.method_25303(font, "广播名单里没有匹配「" + host.applied.trim() + "」的玩家（清空搜索框看全部）",
                        x0 + 10, y0 + 44, TXT_DIM);
                return;
            }
        }
        ctx.method_25303(font, host.cut("以下名单来自服务器广播（可能只播一部分人），点一张卡直接开私聊", x1 - x0 - 24),
                x0 + 10, y0 + 26, TXT_DIM);
        // The grid starts 36 px down to leave room for the status, MOTD and caption lines above
        // it.
        onlineGrid(ctx, mx, my, x0, y0 + 36, x1, y1, shown, false);
    }

    /** 通用卡片网格（模组榜/服务器榜同一套点法：点开聊、右键菜单、★收藏） */
    private void onlineGrid(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1,
                            List<SocialHub.Onl> list, boolean withHeart) {
        // Columns are width / 150 clamped to 2..5, with 6 px gaps and 6 px side margins; a 620 px
        // area gives 4 columns of (620 - 12 - 18) / 4 = 147 px, and rows are the rounded-up count
        // / columns.
        int cols = Math.max(2, Math.min(5, (x1 - x0) / 150));
        int cw = (x1 - x0 - 12 - (cols - 1) * 6) / cols, ch = 42;
        int rows = (list.size() + cols - 1) / cols;
        // Cards move up by listScroll and are drawn inside the clip opened below, which is closed
        // by method_44380 after the loop.
        int top = y0 + 2 - listScroll;
        ctx.method_44379(x0 + 2, y0, x1 - 2, y1 - 2);
        for (int i = 0; i < list.size(); i++) {
            SocialHub.Onl p = list.get(i);
            int r = i / cols, c = i % cols;
            int cx = x0 + 6 + c * (cw + 6), cy = top + r * (ch + 6);
            // Cards entirely above or below the area are skipped along with their zones, so cards
            // that are scrolled away cannot be clicked.
            if (cy + ch < y0 || cy > y1) {
                continue;
            }
            boolean hov = mx >= cx && mx < cx + cw && my >= cy && my < cy + ch;
            ctx.method_25294(cx, cy, cx + cw, cy + ch, hov ? 0x1AF6C445 : CHAT_BG);
            border(ctx, cx, cy, cw, ch, hov ? GOLD : BORDER);
            drawFace(ctx, p.name(), cx + 5, cy + (ch - 24) / 2, 24);
            ctx.method_25303(font, host.cut(p.name(), cw - 40), cx + 33, cy + 6, TXT);
            // 身份标签写在卡片右上角
            Roles.Role rr = Roles.of(p.name());
            String rn = rr.name();
            ctx.method_25303(font, rn, cx + cw - font.method_1727(rn) - 4, cy + 6, Roles.color(rr));
            ctx.method_25303(font, host.cut(p.server(), cw - 40), cx + 33, cy + 16, TXT_DIM);
            // The module list shows the time since the player's last heartbeat; the server list
            // has no such time and shows a fixed online label.
            if (withHeart) {
                ctx.method_25303(font, "心跳 " + ago(p.seen()), cx + 33, cy + 26, BLUE);
            } else {
                ctx.method_25303(font, "游戏里在线", cx + 33, cy + 26, GREEN);
            }
            // 收藏星标
            boolean fav = QuickCmds.isFav(p.name());
            // The 13 px star sits in the card's bottom-right corner; its zone is registered before
            // the zone covering the whole card, and both cover the star area.
            int stx = cx + cw - 15, sty = cy + ch - 14;
            boolean shov = mx >= stx && mx < stx + 13 && my >= sty && my < sty + 13;
            ctx.method_25303(font, fav ? "★" : "☆", stx + 1, sty + 1, fav ? GOLD : (shov ? TXT : TXT_DIM));
            host.uiZone(stx, sty, 13, 13, A_FAV, p.name());
            host.uiZone(cx, cy, cw, ch, A_PICK_ONLINE, p.name());
            if (hov) {
                host.uiHint("点开私聊 · 右键出快捷指令菜单（收藏 / 执行指令可编辑）");
            }
        }
        ctx.method_44380();
        // A scrollbar appears only when the rows (48 px each, gap included) are taller than the
        // area.
        if (rows * (ch + 6) > y1 - y0) {
            bar(ctx, listScroll, rows * (ch + 6), y0, y1, x1);
        }
    }

    // ---- 私聊：左会话列 + 右消息 + 下输入
    private void drawChat(class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        // The rail takes a third of the width clamped to 150..190 px: a 600 px area gives 190 and
        // a 400 px area 150; the messages end 2 px above the 42 px input bar.
        int railW = Math.max(150, Math.min(190, (x1 - x0) / 3));
        // 输入区两行：上工具行，下输入框 + 发送
        int inputH = 42;
        int px0 = x0 + railW + 4, msgsY1 = y1 - inputH - 2;
        // ---- 左：会话列
        ctx.method_25294(x0 + 2, y0, x0 + railW, y1 - 2, QQ_RAIL);
        border(ctx, x0 + 2, y0, railW - 2, y1 - 2 - y0, QQ_LINE);
        ctx.method_25303(font, "消息", x0 + 10, y0 + 5, QQ_INK);
        ctx.method_25303(font, SocialHub.threads.size() + " 条", x0 + 10 + font.method_1727("消息") + 4, y0 + 6, QQ_INK2);
        // 「＋ 发起」= 主动发起新会话
        int nw = font.method_1727("＋ 发起") + 8;
        boolean nhov = mx >= x0 + railW - nw - 6 && mx < x0 + railW - 6 && my >= y0 + 2 && my < y0 + 16;
        // When not hovered, the button keeps QQ_BAR's colour bits and replaces its top byte with
        // 0x66.
        ctx.method_25294(x0 + railW - nw - 6, y0 + 3, x0 + railW - 6, y0 + 15, nhov ? QQ_BAR : 0x66000000 | (QQ_BAR & 0xFFFFFF));
        ctx.method_25303(font, "＋ 发起", x0 + railW - nw - 2, y0 + 5, 0xFFFFFFFF);
        host.uiZone(x0 + railW - nw - 6, y0 + 2, nw + 4, 14, A_NEWCHAT, "");
        ctx.method_51738(x0 + 4, x0 + railW - 4, y0 + 17, QQ_LINE);
        ctx.method_44379(x0 + 3, y0 + 18, x0 + railW - 1, y1 - 3);
        // Rows are 34 px tall and 36 px apart, start below the header line and move up by
        // threadScroll.
        int ty = y0 + 20 - threadScroll;
        String tq = query();
        List<SocialHub.ThreadSum> tShown = SocialHub.threads;
        // Like the grids, a query filters a copy of SocialHub.threads and leaves the hub's list as
        // it is.
        if (!tq.isEmpty()) {
            tShown = new ArrayList<>();
            for (SocialHub.ThreadSum t : SocialHub.threads) {
                if (nameHit(t.peer(), tq)) {
                    tShown.add(t);
                }
            }
        }
        for (SocialHub.ThreadSum t : tShown) {
            boolean sel = t.peer().equals(selPeer);
            boolean hov = mx >= x0 + 3 && mx < x0 + railW - 3 && my >= ty && my < ty + 34;
            if (sel) {
                ctx.method_25294(x0 + 3, ty, x0 + railW - 3, ty + 34, QQ_SEL);
            } else if (hov) {
                ctx.method_25294(x0 + 3, ty, x0 + railW - 3, ty + 34, 0x1420252B);
            }
            if (sel) {
                ctx.method_25294(x0 + 3, ty, x0 + 5, ty + 34, QQ_BAR); // 选中条
            }
            drawFace(ctx, t.peer(), x0 + 9, ty + 4, 26);
            ctx.method_25303(font, host.cut(t.peer(), railW - 76), x0 + 40, ty + 4, QQ_INK);
            // The row time uses latestAt when it is positive, otherwise last; ago turns 0 into a
            // dash.
            String tm = ago(t.latestAt() > 0 ? t.latestAt() : t.last());
            ctx.method_25303(font, tm, x0 + railW - 8 - font.method_1727(tm), ty + 5, QQ_INK3);
            // A positive pending count puts an hourglass and the count in front of the preview and
            // turns the preview orange.
            String latest = (t.pending() > 0 ? "⏳" + t.pending() + " " : "")
                    + (t.latestText().isEmpty() ? "（空会话）" : t.latestText());
            ctx.method_25303(font, host.cut(latest, railW - 46), x0 + 40, ty + 19, t.pending() > 0 ? 0xFFB26A00 : QQ_INK2);
            host.uiZone(x0 + 3, ty, railW - 6, 34, A_THREAD, t.peer());
            ty += 36;
        }
        // A query that matches nothing gets its own hint; the getting-started text appears only
        // when there are no threads at all.
        if (tShown.isEmpty() && !tq.isEmpty()) {
            ctx.method_25303(font, "没有匹配的会话", x0 + 10, y0 + 24, QQ_INK2);
            ctx.method_25303(font, "（搜索框清空就看全部）", x0 + 10, y0 + 35, QQ_INK2);
        } else if (SocialHub.threads.isEmpty()) {
            ctx.method_25303(font, "还没有会话", x0 + 10, y0 + 24, QQ_INK2);
            ctx.method_25303(font, "游戏里有人 /msg 你", x0 + 10, y0 + 35, QQ_INK2);
            ctx.method_25303(font, "就会自动记在这；", x0 + 10, y0 + 46, QQ_INK2);
            ctx.method_25303(font, "点右上「＋ 发起」", x0 + 10, y0 + 57, QQ_INK2);
            ctx.method_25303(font, "也能主动开一条。", x0 + 10, y0 + 68, QQ_INK2);
        }
        ctx.method_44380();

        // ---- 右：消息区（气泡 + 头像贴气泡）
        ctx.method_25294(px0 + 2, y0, x1 - 2, y1 - 2, QQ_PAPER);
        border(ctx, px0 + 2, y0, x1 - 4 - px0, y1 - 2 - y0, QQ_LINE);
        // Returning here skips the message area and the input bar, so neither the command zone nor
        // the send zone is registered for this frame.
        if (selPeer.isEmpty()) {
            ctx.method_25303(font, "← 左边挑一条会话（悄悄话线只有你和对方两边看得见）", px0 + 12, y0 + 8, QQ_INK2);
            return;
        }
        // 头部：头像 + 名字 + 悄悄话线标签 + 底边线
        ctx.method_25294(px0 + 2, y0, x1 - 2, y0 + 18, QQ_CARD);
        ctx.method_51738(px0 + 3, x1 - 3, y0 + 18, QQ_LINE);
        drawFace(ctx, selPeer, px0 + 7, y0 + 2, 14);
        ctx.method_25303(font, selPeer, px0 + 25, y0 + 5, QQ_INK);
        String hs = "悄悄话线 · 只有你俩看得到 · 网页与游戏同步";
        ctx.method_25303(font, hs, x1 - 8 - font.method_1727(hs), y0 + 6, QQ_INK3);

        // The map can have no entry for a peer whose messages are not loaded yet; null is treated
        // like an empty conversation below.
        List<SocialHub.Msg> msgs = SocialHub.msgs.get(selPeer);
        // 长消息折行显示，气泡高度 = 折行行数
        int bx = px0 + 10, bw = x1 - 16 - px0;   // 气泡左起（对方头像在其前）、最大宽
        List<List<class_5481>> wrapped = new ArrayList<>();
        List<Integer> hgt = new ArrayList<>();
        List<String> sep = new ArrayList<>();
        int totalH = 0;
        // 先折行 + 算总高（定底部贴住），时间分割线占 14px
        long prevDay = -1;
        if (msgs != null) {
            for (SocialHub.Msg m : msgs) {
                // A separator label is built whenever at() / 60000 differs from the previous
                // message's value; prevDay starts at -1, so the first message gets one, and each
                // label adds 14 px.
                long day = m.at() / 60000;
                String s = (day != prevDay) ? dayLabel(m.at()) : "";
                prevDay = day;
                if (!s.isEmpty()) {
                    totalH += 14;
                }
                sep.add(s);
                // Text wraps at bw - 120, leaving room beside the bubble for the avatar and the
                // timestamp.
                List<class_5481> ls = font.method_1728(
                        class_2561.method_43470(m.text()), bw - 120);  // 留出头像/时间戳位
                // A bubble is 10 px per line plus 13, but never below the 26 px avatar: one line
                // gives 26, three lines give 43; each message then adds its height plus a 6 px
                // gap.
                int h = Math.max(26, ls.size() * 10 + 13);
                wrapped.add(ls);
                hgt.add(h);
                totalH += h + 6;
            }
        }
        if (msgScroll < 0) {
            // Example: totalH 400 and a message area 250 px tall gives 400 - 242 = 158; the clamp
            // below then lowers it to the largest valid offset, 400 - 244 = 156.
            msgScroll = Math.max(0, totalH - ((msgsY1 - (y0 + 20)) - 8));
        }
        int viewH = msgsY1 - (y0 + 20) - 6;
        // Keeps the offset within 0..totalH - viewH, so scrolling past either end stops there.
        msgScroll = Math.max(0, Math.min(msgScroll, Math.max(0, totalH - viewH)));
        ctx.method_44379(px0 + 3, y0 + 19, x1 - 3, msgsY1);
        // Second pass draws with the same heights and separators; ry advances for skipped bubbles
        // too, so every bubble keeps the place the first pass gave it.
        int ry = y0 + 22 - msgScroll;
        if (msgs == null || msgs.isEmpty()) {
            ctx.method_25303(font, "这条线还没有消息 —— 在下面输入区打第一句", bx, ry, QQ_INK2);
        }
        for (int i = 0; i < (msgs == null ? 0 : msgs.size()); i++) {
            SocialHub.Msg m = msgs.get(i);
            if (!sep.get(i).isEmpty()) {
                String s = sep.get(i);
                ctx.method_25303(font, s, px0 + 2 + (x1 - 2 - px0) / 2 - font.method_1727(s) / 2, ry, QQ_INK3);
                ry += 14;
            }
            int h = hgt.get(i);
            int maxTw = 0;
            for (class_5481 l : wrapped.get(i)) {
                maxTw = Math.max(maxTw, font.method_30880(l));
            }
            // A bubble is its widest wrapped line plus 16 px of padding, capped at bw - 110.
            int bubW = Math.min(bw - 110, maxTw + 16);
            if (ry + h < y0 + 19 || ry > msgsY1) {
                ry += h + 6;
                continue;
            }
            // Own messages end 46 px from x1, the room for the 26 px avatar drawn against the
            // right edge; the peer's bubbles start 34 px after bx, right of their avatar.
            if (m.mine()) {
                // 我：头像贴右，绿气泡在其左
                int bxx = x1 - 14 - 26 - 6 - bubW;
                ctx.method_25294(bxx, ry, bxx + bubW, ry + h, QQ_MINE);
                rounded(ctx, bxx, ry, bubW, h);
                for (int li = 0; li < wrapped.get(i).size(); li++) {
                    ctx.method_35720(font, wrapped.get(i).get(li), bxx + 8, ry + 7 + li * 10, QQ_INK);
                }
                drawFace(ctx, myName(), x1 - 12 - 26, ry + 1, 26);
            } else {
                // 对方：头像在左，白气泡
                ctx.method_25294(bx + 34, ry, bx + 34 + bubW, ry + h, QQ_CARD);
                rounded(ctx, bx + 34, ry, bubW, h);
                for (int li = 0; li < wrapped.get(i).size(); li++) {
                    ctx.method_35720(font, wrapped.get(i).get(li), bx + 42, ry + 7 + li * 10, QQ_INK);
                }
                drawFace(ctx, selPeer, bx + 2, ry + 1, 26);
            }
            // 「pending」消息的时间戳带提示并用橙色
            String stamp = hms(m.at()) + (m.state().equals("pending") ? " ⏳等官网代发" : "");
            int sc = m.state().equals("pending") ? 0xFFB26A00 : QQ_INK3;
            if (m.mine()) {
                // The timestamp sits on the bubble's last text line, left of own bubbles and right
                // of the peer's.
                ctx.method_25303(font, stamp, x1 - 46 - bubW - font.method_1727(stamp) - 2, ry + h - 9, sc);
            } else {
                ctx.method_25303(font, stamp, bx + 34 + bubW + 4, ry + h - 9, sc);
            }
            ry += h + 6;
        }
        ctx.method_44380();   // 消息区到此为止
        // The lighter scrollbar appears only when the content is taller than the view height used
        // for clamping.
        if (totalH > viewH) {
            barLight(ctx, msgScroll, totalH, y0 + 20, msgsY1, x1 - 7);
        }
        // ---- 输入条：工具行（指令）+ 输入框 + 「发送」按钮
        int iy = y1 - inputH;
        ctx.method_25294(px0 + 2, iy, x1 - 2, y1 - 2, QQ_CARD);
        ctx.method_51738(px0 + 3, x1 - 3, iy, QQ_LINE);
        int tix = px0 + 8;
        if (!selPeer.isEmpty()) {
            String cl = "⌘ 指令";
            int cw = font.method_1727(cl) + 8;
            boolean chov = mx >= tix && mx < tix + cw && my >= iy + 2 && my < iy + 14;
            if (chov) {
                ctx.method_25294(tix, iy + 2, tix + cw, iy + 14, 0x1420252B);
            }
            ctx.method_25303(font, cl, tix + 4, iy + 3, chov ? QQ_INK : QQ_INK2);
            host.uiZone(tix, iy + 2, cw, 12, A_CMD, "");
            if (chov) {
                host.uiHint("给 " + selPeer + " 执行快捷指令（可增删改）");
            }
            tix += cw + 6;
        }
        // 输入框 + 发送按钮
        inX = px0 + 10;
        inY = iy + 16;
        inW = x1 - 12 - inX - (font.method_1727("发送") + 16) - 6;   // 左=输入框，右=发送
        inH = inputH - 22;
        boolean ihov = mx >= inX && mx < inX + inW && my >= inY - 1 && my < inY + inH + 1;
        if (chatFocus) {
            border(ctx, inX - 2, inY - 2, inW + 4, inH + 4, QQ_BAR);
        } else if (ihov) {
            border(ctx, inX - 2, inY - 2, inW + 4, inH + 4, 0x5520252B);
        }
        // Runs before the text is drawn so this frame's scroll already accounts for the current
        // width and caret.
        ensureCaretVisible();
        int tx = inX + 3 - caretShift, tyy = inY + (inH - 9) / 2;
        ctx.method_44379(inX, inY - 1, inX + inW, inY + inH + 1);
        if (draft.isEmpty()) {
            String ph = selPeer.isEmpty() ? "先选会话"
                    : chatFocus ? "输入消息…（回车发送）" : "点这里开始输入（回车发送）";
            ctx.method_25303(font, ph, inX + 3, tyy, QQ_INK3);
        } else {
            ctx.method_25303(font, draft, tx, tyy, QQ_INK);
        }
        // The caret blinks from host.frame, visible for 22 of every 40 frames, and is placed by
        // the width of the draft up to the caret minus caretShift.
        if (chatFocus && host.frame % 40 < 22) {
            int cxp = inX + 3 + font.method_1727(draft.substring(0, Math.min(caret, draft.length()))) - caretShift;
            ctx.method_25294(cxp, inY + 2, cxp + 1, inY + inH - 2, QQ_BAR);
        }
        ctx.method_44380();
        // 发送按钮（选了会话且有内容才亮）
        snW = font.method_1727("发送") + 14;
        snH = 16;
        snX = x1 - 12 - snW;
        snY = iy + 15;
        // Sending needs a chosen peer and non-blank text; otherwise the button is drawn grey and
        // gets no zone, so it cannot be clicked.
        boolean canSend = !selPeer.isEmpty() && !draft.trim().isEmpty();
        boolean shov = mx >= snX && mx < snX + snW && my >= snY && my < snY + snH;
        ctx.method_25294(snX, snY, snX + snW, snY + snH, canSend ? (shov ? 0xFF06AE56 : QQ_BAR) : 0xFFB9C2CB);
        ctx.method_25303(font, "发送", snX + 7, snY + 4, canSend ? 0xFFFFFFFF : 0xFFE8ECEF);
        if (canSend) {
            host.uiZone(snX, snY, snW, snH, A_CHAT_SEND, "");
        }
        // The last-sync line shares the tool row with the command button.
        if (SocialHub.lastHeard != null && !SocialHub.lastHeard.isEmpty()) {
            ctx.method_25303(font, host.cut("最近同步：" + SocialHub.lastHeard, inX - px0 - 22),
                    px0 + 8, iy + 4, QQ_INK3);
        }
    }

    /**
     * Paints the four corner pixels with QQ_PAPER, the message-area fill, so each bubble looks as
     * if its corners were cut by one pixel.
     */
    private static void rounded(class_332 ctx, int x, int y, int w, int h) {
        // 四个角点用底色涂回，形成圆角
        ctx.method_25294(x, y, x + 1, y + 1, QQ_PAPER);
        ctx.method_25294(x + w - 1, y, x + w, y + 1, QQ_PAPER);
        ctx.method_25294(x, y + h - 1, x + 1, y + h, QQ_PAPER);
        ctx.method_25294(x + w - 1, y + h - 1, x + w, y + h, QQ_PAPER);
    }

    // ---- 自绘输入框的键盘处理 ----
    /** 聊天框正占着键盘 */
    public boolean chatFocused() {
        // Focus counts only on the chat tab; switching tabs also clears chatFocus in onAction.
        return sub == SUB_CHAT && chatFocus;
    }

    /** 点击落点：点中输入框 → 聚焦 + 按点定光标；点别处不吞事件（返回 false） */
    public boolean clickInput(double mx, double my) {
        // While the popup is open, clicks belong to cardClick, so the chat field must neither take
        // focus nor consume the event.
        if (cmdCard) {
            return false;   // 弹窗开着时由 cardClick 处理，别抢底下输入条的焦点
        }
        if (sub != SUB_CHAT || selPeer.isEmpty()) {
            return false;
        }
        // The hit area is 2 px larger than the field on every side; the caret position adds back
        // caretShift and removes the 3 px padding, so a click on scrolled text maps to the
        // character drawn under it.
        if (mx >= inX - 2 && mx < inX + inW + 2 && my >= inY - 2 && my < inY + inH + 2) {
            chatFocus = true;
            caretAt((int) mx - inX - 3 + caretShift);
            return true;
        }
        return false;
    }

    /** 失焦（点别处 / 切页） */
    public void blur() {
        // Drops keyboard focus and closes both the command menu and the popup; the draft and
        // selected peer stay.
        chatFocus = false;
        cmdMenuPeer = "";   // 点别处 = 关快捷指令菜单
        cmdSub = 0;
        closeCmdCard();
    }

    // ================================================= 快捷指令「新增」弹窗
    /** 弹窗开着 */
    public boolean cardOpen() {
        return cmdCard;
    }

    /** 任一弹窗输入框正在键入 */
    public boolean cardTyping() {
        // The host decides whether either popup field is taking typed input.
        return host.fieldsTyping(cardNameField, cardCmdField);
    }

    /** 窗口重建后丢掉旧字段，弹窗开着则下一帧重建 */
    public void rehook() {
        // Clears the references without passing them to dropFields; if the popup is open, the flag
        // makes the next zone registration create fresh fields at the stored position with the
        // stored text.
        cardNameField = null;
        cardCmdField = null;
        if (cmdCard) {
            cardStructural = true;
        }
    }

    /** 开弹窗：记下被执行人，位置夹在屏幕内 */
    private void openCmdCard(String peer, int px, int py) {
        // Closes any open popup first and takes focus from the chat box, then clamps the 244x132
        // popup to stay 6 px from the right and bottom and at least 24 px from the top: on a 427
        // px wide screen a click at x 400 gives min(360, 177) = 177.
        closeCmdCard();
        chatFocus = false;
        cmdCard = true;
        cmdCardPeer = peer;
        wCardName = "";
        wCardCmd = "";
        int sx = host.screenW(), sy = host.screenH();
        cardX = Math.max(6, Math.min(px - 40, sx - CARD_W - 6));
        cardY = Math.max(24, Math.min(py - 10, sy - CARD_H - 6));
        cardStructural = true;
        host.playH(class_3417.field_15015, 1.15f);
    }

    public void closeCmdCard() {
        // Called from blur, tab switches, Esc, the cancel zone, the outside-click zone and a
        // successful save; the typed texts are only cleared on the next openCmdCard.
        host.dropFields(cardNameField, cardCmdField);
        cardNameField = null;
        cardCmdField = null;
        cmdCard = false;
        cmdCardPeer = "";
    }

    /** 保存指令（Enter / 点「保存指令」） */
    public void saveCmdCard() {
        if (!cmdCard) {
            return;
        }
        // Both texts are trimmed and must be non-empty; when QuickCmds.add returns false the popup
        // stays open with its text, so the user can shorten it and save again.
        String lab = wCardName.trim(), cd = wCardCmd.trim();
        if (lab.isEmpty() || cd.isEmpty()) {
            host.note("指令名称和指令内容都要填（内容里的【player】执行时换成「" + cmdCardPeer + "」）", RED);
            return;
        }
        if (QuickCmds.add(lab, cd)) {
            host.note("已保存快捷指令「" + lab + "」：右键玩家或私聊「指令」里点它就对 " + cmdCardPeer + " 执行", GREEN);
            closeCmdCard();
        } else {
            host.note("存不下：名字最长 16 字、内容最长 120 字、最多 12 条", RED);
        }
    }

    /** Esc 关弹窗、Enter 保存（true = 已处理） */
    public boolean onCardKey(class_11908 input) {
        // Only Esc and the two Enter keys are consumed; any other key returns false so it can
        // reach the focused field.
        if (!cmdCard) {
            return false;
        }
        int k = input.comp_4795();
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            closeCmdCard();
            return true;
        }
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || k == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            saveCmdCard();
            return true;
        }
        return false;
    }

    /** 弹窗内点击定焦点（返回 false = 交给 uiZone 处理） */
    public boolean cardClick(class_11909 click, boolean doubled, double mx, double my) {
        // Before the fields are built, every click returns false and goes to the zones; an
        // exception inside a field's own click handling is swallowed, and the field is still
        // focused through the host.
        if (!cmdCard || cardNameField == null || cardCmdField == null) {
            return false;
        }
        if (insideField(cardNameField, mx, my)) {
            try {
                cardNameField.method_25402(click, doubled);
            } catch (Throwable ignored) {
            }
            host.focusField(cardNameField);
            return true;
        }
        if (insideField(cardCmdField, mx, my)) {
            try {
                cardCmdField.method_25402(click, doubled);
            } catch (Throwable ignored) {
            }
            host.focusField(cardCmdField);
            return true;
        }
        return false;
    }

    private static boolean insideField(class_342 f, double mx, double my) {
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mx >= f.method_46426() && mx < f.method_46426() + f.method_25368() && my >= f.method_46427()
                && my < f.method_46427() + f.method_25364();
    }

    /** 按弹窗当前位置重建两个字段——名字框在上、指令框在下，焦点跟着走 */
    private void rebuildCmdCard() {
        // Remembers which field held focus (slot 1 is the command field) and gives focus back to
        // the matching new field; any other slot focuses the name field.
        int slot = host.focusedSlot(cardNameField, cardCmdField);
        host.dropFields(cardNameField, cardCmdField);
        int fx = cardX + 10, fw = CARD_W - 20;
        // Each field starts with the stored text and its callback writes changes back, so
        // rebuilding loses nothing that was typed.
        cardNameField = host.newField(wCardName,
                "如：送传送 / 请下线（最长 16 字）", fx, cardY + 48, fw, 16, 16, s -> wCardName = s);
        cardCmdField = host.newField(wCardCmd,
                "如 tpa 【player】（【player】= " + cmdCardPeer + "）", fx, cardY + 92, fw, 16, 120, s -> wCardCmd = s);
        // Clearing the flag and recording cardLX stops a rebuild on every frame; only a flag
        // change or a move of cardX brings one back.
        cardStructural = false;
        cardLX = cardX;
        if (slot == 1) {
            host.focusField(cardCmdField);
        } else {
            host.focusField(cardNameField);
        }
    }

    /** 注册命中区：取消/保存按钮；弹窗本体占位；窗外铺满区 = 取消 */
    private void registerCmdCardZones() {
        if (cardStructural || cardX != cardLX) {
            rebuildCmdCard();
        }
        // Cancel and save sit 22 px above the popup's bottom; drawCmdCard computes this same
        // geometry and must stay in step with it.
        int by = cardY + CARD_H - 22, cwid = font.method_1727("取消") + 16, svid = font.method_1727("保存指令") + 18;
        host.uiZone(cardX + CARD_W - 10 - cwid, by, cwid, 15, A_CMD_CANCEL, "");
        host.uiZone(cardX + CARD_W - 14 - cwid - svid, by, svid, 15, A_CMD_SAVE, "");
        // The whole popup body is registered with action 0 and a null argument, and after it a
        // huge rectangle covers the screen with A_CMD_CANCEL, so a click outside the popup closes
        // it.
        host.uiZone(cardX, cardY, CARD_W, CARD_H, 0, null);
        host.uiZone(-10000, -10000, 30000, 30000, A_CMD_CANCEL, "");
    }

    /** 画弹窗本体（深色窗） */
    private void drawCmdCard(class_332 ctx, int mx, int my) {
        // Within render, registerCmdCardZones runs first and clears this flag, so the guard only
        // applies if drawing runs without that registration.
        if (cardStructural) {
            return;
        }
        ctx.method_25294(cardX, cardY, cardX + CARD_W, cardY + CARD_H, 0xF410161E);
        border(ctx, cardX, cardY, CARD_W, CARD_H, 0x66FFFFFF);
        ctx.method_25303(font, "＋ 新增快捷指令", cardX + 10, cardY + 6, GOLD);
        String hint = "被执行人：" + cmdCardPeer + "（指令里写【player】就换成这个名字）";
        ctx.method_25303(font, host.cut(hint, CARD_W - 20), cardX + 10, cardY + 18, TXT_DIM);
        ctx.method_25303(font, "指令名称", cardX + 10, cardY + 36, TXT_SUB);
        ctx.method_25303(font, "指令内容（不带开头的斜杠也行）", cardX + 10, cardY + 80, TXT_SUB);
        int by = cardY + CARD_H - 22, cwid = font.method_1727("取消") + 16, svid = font.method_1727("保存指令") + 18;
        int sx = cardX + CARD_W - 14 - cwid - svid;
        boolean shov = mx >= sx && mx < sx + svid && my >= by && my < by + 15;
        ctx.method_25294(sx, by, sx + svid, by + 15, shov ? 0x6607C160 : 0x3307C160);
        border(ctx, sx, by, svid, 15, 0x9907C160);
        ctx.method_25303(font, "保存指令", sx + (svid - font.method_1727("保存指令")) / 2, by + 3, 0xFFEFFFFF);
        int cx2 = cardX + CARD_W - 10 - cwid;
        boolean chov = mx >= cx2 && mx < cx2 + cwid && my >= by && my < by + 15;
        ctx.method_25294(cx2, by, cx2 + cwid, by + 15, chov ? 0x33FFFFFF : 0x1AFFFFFF);
        border(ctx, cx2, by, cwid, 15, 0x4DFFFFFF);
        ctx.method_25303(font, "取消", cx2 + (cwid - font.method_1727("取消")) / 2, by + 3, TXT_SUB);
        ctx.method_25303(font, "Enter 保存 · Esc 关闭", cardX + 10, by + 3, TXT_DIM);
    }

    /** 字符输入（返回 false = 不归它） */
    public boolean onChatChar(int codePoint) {
        if (!chatFocused()) {
            return false;
        }
        // Control codes below 32 and the § character (0xA7) return false so they do not enter the
        // draft; at 256 chars the input is consumed but not inserted.
        if (codePoint < 32 || codePoint == 0xA7) {
            return false;
        }
        if (draft.length() >= 256) {
            return true;
        }
        // A code point above the BMP is inserted as two chars, and the caret moves past both.
        draft = draft.substring(0, caret) + new String(Character.toChars(codePoint)) + draft.substring(caret);
        caret += Character.charCount(codePoint);
        return true;
    }

    /** 控制键（退格/Ctrl+退格/Delete/←→/回车/Esc/Ctrl+V）；返回 true = 已处理 */
    public boolean onChatKey(class_11908 input) {
        if (!chatFocused()) {
            return false;
        }
        int k = input.comp_4795();
        // Control is read from the modifier bits; the key code decides the branch.
        boolean ctrl = (input.comp_4797() & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0;
        switch (k) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE -> {
                if (ctrl) {
                    // Ctrl+Backspace removes trailing spaces and then the word before them: "ab cd
                    // " with the caret at 7 skips back to 5, then to 3, leaving "ab " with the
                    // caret at 3.
                    int i = caret;
                    while (i > 0 && draft.charAt(i - 1) == ' ') {
                        i--;
                    }
                    while (i > 0 && draft.charAt(i - 1) != ' ') {
                        i--;
                    }
                    draft = draft.substring(0, i) + draft.substring(caret);
                    caret = i;
                } else if (caret > 0) {
                    // When the char before the caret is a surrogate and there are at least two
                    // chars, both halves are removed together.
                    int back = (Character.isSurrogate(draft.charAt(caret - 1)) && caret >= 2) ? 2 : 1;
                    draft = draft.substring(0, caret - back) + draft.substring(caret);
                    caret -= back;
                }
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE -> {
                if (caret < draft.length()) {
                    // Delete likewise removes two chars when the char at the caret is a surrogate
                    // and two remain.
                    int fwd = (Character.isSurrogate(draft.charAt(caret)) && caret + 2 <= draft.length()) ? 2 : 1;
                    draft = draft.substring(0, caret) + draft.substring(caret + fwd);
                }
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> {
                if (caret > 0) {
                    caret--;
                }
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT -> {
                if (caret < draft.length()) {
                    caret++;
                }
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER -> {
                sendDraft();
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> {
                chatFocus = false;
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_V -> {
                if (ctrl && host.mc() != null) {
                    try {
                        String clip = host.mc().field_1774.method_1460();
                        if (clip != null) {
                            // Carriage returns are dropped and newlines become spaces; if the
                            // result exceeds 256 chars it is cut there and the caret is clamped to
                            // the new end.
                            clip = clip.replace("\r", "").replace("\n", " ");
                            draft = draft.substring(0, caret) + clip + draft.substring(caret);
                            caret += clip.length();
                            if (draft.length() > 256) {
                                draft = draft.substring(0, 256);
                                caret = Math.min(caret, 256);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                return true;
            }
            default -> {
                // Unhandled keys return ctrl: Ctrl combinations are swallowed, plain keys go on to
                // the host.
                return ctrl;   // 其余 Ctrl 组合键吞掉；不带 Ctrl 的键不处理
            }
        }
    }

    private void sendDraft() {
        // The peer check comes first, then blank text; focus stays on after sending so the next
        // line can be typed at once.
        String text = draft.trim();
        if (selPeer.isEmpty()) {
            host.note("先在左边选一个会话", GOLD);
            return;
        }
        if (text.isEmpty()) {
            host.note("先打点字再发送", GOLD);
            return;
        }
        draft = "";
        caret = 0;
        caretShift = 0;
        chatFocus = true;   // 发完焦点留住，方便连续发
        whisper(class_310.method_1551(), selPeer, text);
    }

    /** 让框内文本横向滚到光标处（文本比框宽时）*/
    private void ensureCaretVisible() {
        // Keeps the caret at least 12 px inside the right edge: with 300 px of text before the
        // caret and inW 200, caretShift becomes 112 and the caret is drawn at 188 px; moving left
        // of the shown text sets caretShift to that width.
        int w = font.method_1727(draft.substring(0, Math.min(caret, draft.length())));
        if (w - caretShift > inW - 12) {
            caretShift = w - inW + 12;
        }
        if (w - caretShift < 0) {
            caretShift = w;
        }
    }

    /** 按点击像素定光标（从左逐字累加取最近）*/
    private void caretAt(int px) {
        // The caret goes before the first char whose midpoint lies past px: with 6 px chars and px
        // 8, char 0's midpoint is 3 and char 1's is 9, so the caret lands at 1; clicks past the
        // end put it at the end.
        int acc = 0;
        for (int i = 0; i < draft.length(); i++) {
            String ch = draft.substring(i, i + 1);
            int w = font.method_1727(ch);
            if (acc + w / 2 > px) {
                caret = i;
                return;
            }
            acc += w;
        }
        caret = draft.length();
    }

    // ================================================================== 滚轮与点击
    public boolean onScroll(double mx, double my, double vAmt, int x0, int y0, int x1, int y1) {
        // Wheel events from 4 px above y0 down to y1 are consumed; a positive amount scrolls up by
        // 40 px, the rail moves half as far, and the rail boundary uses the same formula as
        // drawChat.
        if (my < y0 - 4 || my > y1) {
            return false;
        }
        int step = vAmt > 0 ? -40 : 40;
        if (sub == SUB_CHAT) {
            int railW = Math.max(150, Math.min(190, (x1 - x0) / 3));
            if (mx >= x0 + railW + 4) {
                msgScroll = Math.max(0, msgScroll + step);
            } else {
                threadScroll = Math.max(0, threadScroll + step / 2);
            }
        } else {
            listScroll = Math.max(0, listScroll + step);
        }
        return true;
    }

    public void onAction(int action, String arg, int mx, int my) {
        switch (action) {
            case A_SUB -> {
                // The tab index comes from the chip's argument; a switch resets the grid scroll,
                // focus, menu and popup, then asks SocialHub for the new tab's data, with false
                // for the server status here where A_REFRESH passes true.
                sub = Integer.parseInt(arg);
                listScroll = 0;
                chatFocus = false;
                cmdMenuPeer = "";
                cmdSub = 0;
                closeCmdCard();   // 切页即收弹窗
                if (sub == SUB_ONLINE) {
                    SocialHub.ensureOnline(true);
                }
                if (sub == SUB_SRV) {
                    SocialHub.ensureServerOnline(false);
                }
                if (sub == SUB_CHAT) {
                    SocialHub.ensureThreads(true);
                }
                host.playH(class_3417.field_15015, 1.1f);
            }
            case A_REFRESH -> {
                if (sub == SUB_ONLINE) {
                    SocialHub.ensureOnline(true);
                } else if (sub == SUB_SRV) {
                    SocialHub.ensureServerOnline(true);
                } else {
                    SocialHub.ensureThreads(true);
                }
                // On the chat tab a refresh also reloads the open conversation's messages.
                if (sub == SUB_CHAT && !selPeer.isEmpty()) {
                    SocialHub.loadThreadMsgs(selPeer);
                }
                host.playH(class_3417.field_15015, 1.1f);
            }
            case A_PICK_ONLINE -> {
                // The same card zone serves both buttons: host.rightClick opens the command menu,
                // anything else opens a chat with that player.
                if (host.rightClick()) {
                    // 在线卡右键 → 给这个人开快捷指令菜单
                    openCmdMenu(arg, mx, my);
                    host.playH(class_3417.field_15015, 1.3f);
                } else {
                    // 点卡 → 开这个人的私聊
                    selPeer = arg;
                    sub = SUB_CHAT;   // 直接切到私聊页
                    msgScroll = -1;
                    draft = "";
                    caret = 0;
                    SocialHub.ensureThreads(true);
                    SocialHub.loadThreadMsgs(arg);
                    host.note("已切到私聊：和 " + arg + " 发悄悄话", BLUE);
                }
            }
            case A_THREAD -> {
                // Clicking the conversation that is already open keeps the draft; choosing another
                // one discards it.
                if (!selPeer.equals(arg)) {
                    draft = "";   // 换会话清空草稿
                    caret = 0;
                }
                selPeer = arg;
                msgScroll = -1;
                SocialHub.loadThreadMsgs(arg);
                host.playH(class_3417.field_15015, 1.1f);
            }
            case A_NEWCHAT -> {
                // 主动发起新会话：填对方玩家名当 peer
                host.beginInput("", "输入对方玩家名（回车开线）", mx - 60, Math.max(10, my - 20),
                        160, text -> {
                            // The typed name, trimmed, becomes the peer; no messages are loaded
                            // for it, so the message area shows the empty-conversation line until
                            // something is sent.
                            selPeer = text.trim();
                            msgScroll = -1;
                            draft = "";
                            caret = 0;
                            SocialHub.ensureThreads(true);
                            host.note("新会话已开：发第一句才会在官网成像（空线官网不存）", BLUE);
                        });
            }
            case A_FAV -> {
                boolean now = QuickCmds.toggleFav(arg);
                host.note(now ? "已收藏 " + arg + "（TA 上线会弹窗提醒，可在指令菜单里关）" : "已取消收藏 " + arg,
                        now ? GOLD : TXT_DIM);
            }
            case A_CMD -> {   // 私聊区 ⌘ 指令按钮：给当前会话对象开菜单
                if (selPeer.isEmpty()) {
                    host.note("先选一个私聊对象", GOLD);
                    break;
                }
                // Opening 132 px above the click lets the menu grow upward from the button;
                // openCmdMenu still keeps its top at least 20 px from the screen top.
                openCmdMenu(selPeer, mx, my - 132);   // 向上展开到按钮上方
                host.playH(class_3417.field_15015, 1.3f);
            }
            case A_CMD_RUN -> {
                // The first command whose label equals the argument runs on the menu's peer; the
                // menu closes whether or not a command matched.
                for (QuickCmds.Cmd c : QuickCmds.list()) {
                    if (c.label().equals(arg)) {
                        if (QuickCmds.run(c, cmdMenuPeer)) {
                            host.note("已对 " + cmdMenuPeer + " 执行：" + c.label(), GREEN);
                        } else {
                            host.note("指令发不出去（要先进世界）", RED);
                        }
                        break;
                    }
                }
                cmdMenuPeer = "";
            }
            case A_CMD_FAV -> {
                boolean now = QuickCmds.toggleFav(cmdMenuPeer);
                host.note(now ? "已收藏 " + cmdMenuPeer : "已取消收藏 " + cmdMenuPeer, now ? GOLD : TXT_DIM);
            }
            case A_CMD_ADD -> {
                // 优先取右键指向的人，否则取当前私聊对象
                String peer = !cmdMenuPeer.isEmpty() ? cmdMenuPeer : selPeer;
                if (peer.isEmpty()) {
                    host.note("先挑一个玩家（在线卡右键 / 打开一条私聊）再加指令", GOLD);
                    break;
                }
                cmdMenuPeer = "";
                cmdSub = 0;   // 关菜单，弹窗接管输入
                openCmdCard(peer, mx, my);
            }
            case A_CMD_DEL_OPEN -> cmdSub = 1;
            case A_CHAT_SEND -> sendDraft();   // 输入区「发送」按钮
            case A_CMD_DEL -> {
                if (QuickCmds.remove(arg)) {
                    host.note("已删指令：" + arg, BLUE);
                }
                // When the last command is deleted, the menu goes back to the list page, because
                // the delete page would hold only the back item.
                if (QuickCmds.list().isEmpty()) {
                    cmdSub = 0;
                }
            }
            case A_CMD_CLOSE -> {
                cmdMenuPeer = "";
                cmdSub = 0;
            }
            case A_CMD_BACK -> cmdSub = 0;
            case A_CMD_ALERT -> {
                QuickCmds.toggleAlert();
                host.note(QuickCmds.alertOn() ? "收藏玩家上线弹窗：开" : "收藏玩家上线弹窗：关", BLUE);
            }
            case A_CMD_SAVE -> saveCmdCard();
            case A_CMD_CANCEL -> closeCmdCard();
            default -> {
            }
        }
    }

    // ---- 快捷指令菜单（在线卡右键 / 私聊「指令」按钮）----
    private void openCmdMenu(String peer, int mx, int my) {
        cmdMenuPeer = peer;
        cmdSub = 0;
        // The menu is 128 px wide and placed 60 px left of the pointer, with x clamped to a 4 px
        // margin and y to between 20 and 6 px above the bottom; three commands give 7 items and a
        // height of 18 + 98 + 4 = 120.
        int w = 128, h = menuHeight();
        int sx = host.screenW(), sy = host.screenH();
        cmdMenuX = Math.max(4, Math.min(sx - w - 4, mx - 60));
        cmdMenuY = Math.max(20, Math.min(sy - h - 6, my));
    }

    private int menuHeight() {
        return 18 + cmdMenuItems().size() * 14 + 4;
    }

    /** 菜单项：{显示, action, arg, 配色}（cmdSub 0 一级 / 1 删除子页）*/
    private List<Object[]> cmdMenuItems() {
        // Each item is {label, action, argument, colour}; the list page is the commands, then
        // favourite, add, delete (only when commands exist) and alert toggle, while the delete
        // page is one item per command plus back.
        List<Object[]> items = new ArrayList<>();
        if (cmdSub == 0) {
            for (QuickCmds.Cmd c : QuickCmds.list()) {
                items.add(new Object[]{"▶ " + c.label(), A_CMD_RUN, c.label(), TXT_SUB});
            }
            items.add(new Object[]{QuickCmds.isFav(cmdMenuPeer) ? "★ 取消收藏" : "☆ 收藏 TA", A_CMD_FAV, "", GOLD});
            items.add(new Object[]{"＋ 新增指令…", A_CMD_ADD, "", BLUE});
            if (!QuickCmds.list().isEmpty()) {
                items.add(new Object[]{"－ 删除指令…", A_CMD_DEL_OPEN, "", BLUE});
            }
            items.add(new Object[]{QuickCmds.alertOn() ? "🔔 上线弹窗：开" : "🔕 上线弹窗：关", A_CMD_ALERT, "", TXT_DIM});
        } else {
            for (QuickCmds.Cmd c : QuickCmds.list()) {
                items.add(new Object[]{"✕ " + c.label(), A_CMD_DEL, c.label(), RED});
            }
            items.add(new Object[]{"← 返回", A_CMD_BACK, "", TXT_SUB});
        }
        return items;
    }

    private void registerCmdMenuZones() {
        // Rows start 16 px below the menu top, 14 px each, the same layout as drawCmdMenu; the
        // full-screen close zone is registered after the rows.
        List<Object[]> items = cmdMenuItems();
        int itemH = 14, w = 128;
        for (int i = 0; i < items.size(); i++) {
            host.uiZone(cmdMenuX + 2, cmdMenuY + 16 + i * itemH, w - 4, itemH,
                    (Integer) items.get(i)[1], (String) items.get(i)[2]);
        }
        host.uiZone(-10000, -10000, 30000, 30000, A_CMD_CLOSE, "");
    }

    private void drawCmdMenu(class_332 ctx, int mx, int my) {
        List<Object[]> items = cmdMenuItems();
        // The height is the same formula as menuHeight, so the drawn box matches the box
        // openCmdMenu clamped.
        int itemH = 14, w = 128, h = 18 + items.size() * itemH + 4;
        ctx.method_25294(cmdMenuX, cmdMenuY, cmdMenuX + w, cmdMenuY + h, 0xF210161E);
        border(ctx, cmdMenuX, cmdMenuY, w, h, 0x66FFFFFF);
        ctx.method_25303(font, host.cut(cmdMenuPeer + " 的快捷指令", w - 10), cmdMenuX + 5, cmdMenuY + 3, GOLD);
        for (int i = 0; i < items.size(); i++) {
            int iy = cmdMenuY + 16 + i * itemH;
            boolean hov = mx >= cmdMenuX + 2 && mx < cmdMenuX + w - 2 && my >= iy && my < iy + itemH;
            if (hov) {
                ctx.method_25294(cmdMenuX + 2, iy, cmdMenuX + w - 2, iy + itemH, ROW_BG);
            }
            ctx.method_25303(font, host.cut((String) items.get(i)[0], w - 12), cmdMenuX + 7, iy + 2,
                    (Integer) items.get(i)[3]);
        }
    }

    // ================================================================== 帮助
    /** 以你的身份发送一条悄悄话（/msg），稍后刷新会话 */
    private void whisper(class_310 client, String peer, String text) {
        // Without a player no command can be sent; otherwise the text "msg <peer> <text>" goes out
        // without a leading slash, refreshAt is set 1200 ms ahead, and any exception is reported
        // by its class name.
        if (client.field_1724 == null) {
            host.note("要先进入世界才能发悄悄话", RED);
            return;
        }
        try {
            client.field_1724.field_3944.method_45730("msg " + peer + " " + text);
            refreshAt = System.currentTimeMillis() + 1200;
            host.note("已把悄悄话发给 " + peer, GREEN);
            host.playH(class_3417.field_14622, 1.5f);
        } catch (Throwable t) {
            host.note("发送失败：" + t.getClass().getSimpleName(), RED);
        }
    }

    private void drawFace(class_332 ctx, String name, int x, int y, int size) {
        // Looks the name up through method_2874 on method_1562; if an entry is found it draws the
        // head with class_7532, and if the lookup or the drawing throws, or no entry exists, it
        // fills a square with the name's first char, or "?" for an empty name.
        class_310 client = class_310.method_1551();
        class_640 e = null;
        try {
            if (client.method_1562() != null) {
                e = client.method_1562().method_2874(name);
            }
        } catch (Throwable ignored) {
        }
        if (e != null) {
            try {
                class_7532.method_52722(ctx, e.method_52810(), x, y, size);
                return;
            } catch (Throwable ignored) {
            }
        }
        ctx.method_25294(x, y, x + size, y + size, 0x33F6C445);
        String initial = name.isEmpty() ? "?" : name.substring(0, 1);
        ctx.method_25303(font, initial,
                x + (size - font.method_1727(initial)) / 2, y + (size - 9) / 2, GOLD);
    }

    private void bar(class_332 ctx, int scroll, int total, int y0, int y1, int x) {
        // The thumb height is view² / total with an 8 px minimum, and its position is scroll ×
        // (view − h) / (total − view) clamped to the track: view 200, total 800 and scroll 300
        // give h 50 and offset 75.
        int view = Math.max(1, y1 - y0), h = Math.max(8, view * view / Math.max(view, total));
        int max = Math.max(0, scroll * (view - h) / Math.max(1, total - view));
        ctx.method_25294(x, y0 + Math.min(max, view - h), x + 2, y0 + Math.min(max, view - h) + h, 0x55F6C445);
    }

    private void barLight(class_332 ctx, int scroll, int total, int y0, int y1, int x) {
        // Same thumb maths as bar, with a 10 px minimum, a 3 px width and a darker colour for the
        // light chat area.
        int view = Math.max(1, y1 - y0), h = Math.max(10, view * view / Math.max(view, total));
        int max = Math.max(0, scroll * (view - h) / Math.max(1, total - view));
        ctx.method_25294(x, y0 + Math.min(max, view - h), x + 3, y0 + Math.min(max, view - h) + h, 0x4020252B);
    }

    private static void border(class_332 ctx, int x, int y, int w, int h, int color) {
        // Draws four 1 px strips; the side strips skip the top and bottom rows, so no corner pixel
        // is painted twice.
        ctx.method_25294(x, y, x + w, y + 1, color);
        ctx.method_25294(x, y + h - 1, x + w, y + h, color);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, color);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    private static String myName() {
        class_310 c = class_310.method_1551();
        // Empty when no player exists, so drawFace then draws the "?" square for own messages.
        return c.field_1724 == null ? "" : c.field_1724.method_5477().getString();
    }

    private static String ago(long t) {
        // Whole minutes since t: 0 becomes "刚刚", 90 becomes "1小时前", 2000 becomes "1天前"; a future t
        // also gives "刚刚", and t ≤ 0 gives a dash.
        if (t <= 0) {
            return "—";
        }
        long m = (System.currentTimeMillis() - t) / 60000;
        if (m < 1) {
            return "刚刚";
        }
        if (m < 60) {
            return m + "分钟前";
        }
        if (m < 1440) {
            return (m / 60) + "小时前";
        }
        return (m / 1440) + "天前";
    }

    /** 消息时间戳：当天只显示「HH:mm」，更早显示「MM-dd HH:mm」*/
    private static String hms(long t) {
        // Both the date and the formatted time use the system time zone, so "today" follows the
        // local calendar date.
        LocalDate d = Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate();
        DateTimeFormatter f = d.equals(LocalDate.now())
                ? DateTimeFormatter.ofPattern("HH:mm")
                : DateTimeFormatter.ofPattern("MM-dd HH:mm");
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).format(f);
    }

    /** 消息区的时间分割线：今天/昨天/月日 + 时分 */
    private static String dayLabel(long t) {
        LocalDate d = Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate now = LocalDate.now();
        // Today and yesterday get words, any other date a month-day label, each followed by the
        // local hour and minute.
        String pre = d.equals(now) ? "今天" : d.equals(now.minusDays(1)) ? "昨天"
                : d.format(DateTimeFormatter.ofPattern("M月d日"));
        return pre + " " + Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static int parseInt(String s, int def) {
        try {
            // The text is trimmed before parsing; any failure, a null string included, returns
            // def.
            return Integer.parseInt(s.trim());
        } catch (Throwable t) {
            return def;
        }
    }

    /** 去 § 颜色码（算宽度用）*/
    private static String stripColored(String s) {
        // Each § and the char after it are removed, so a null input gives "".
        return s == null ? "" : s.replaceAll("§.", "");
    }

    public void resetScroll() {
        // Resets only the grid scroll and the chat focus; the rail scroll, message scroll, draft
        // and peer stay as they are.
        listScroll = 0;
        chatFocus = false;
    }
}
