/*
 * Draws and handles input for a team tab. In the lobby it shows text fields and buttons for
 * creating or joining a room by number, plus a searchable, scrollable room list taken from
 * TeamHub. Once TeamHub reports that the player is in a room, it shows the member roster with
 * distance, an online dot and buttons for each member. Each clickable area is registered with the
 * host through uiZone along with an action code and a string argument, and onAction later
 * dispatches on that code to TeamHub, NavGuide or host calls. Text fields are created lazily
 * during render and dropped when the layout changes, while their typed values persist in vRoom and
 * vName.
 */
package cn.ixvemex.generated.eabalbrowser.client;

/**
 * 组队页签：大厅里按六位数字房号建房 / 加入，并列出进行中的房间（可按关键字搜）；
 * 进房后显示名单（头像 · 坐标 · 距离 · 在线灯 · 导航 / 复制 / 请出）和队友高亮开关。
 */
public final class TeamBoard {

    /**
     * Action codes handed to uiZone by chip and switched on in onAction; the bounds span 270 to
     * 289, of which these nine use 270 through 278.
     */
    static final int A_CREATE = 270, A_JOIN = 271, A_LEAVE = 272, A_HL = 273, A_REFRESH = 274,
            A_NAV = 275, A_COPY = 276, A_KICK = 277, A_JOIN_ROW = 278;
    static final int A_MIN = 270, A_MAX = 289;

    private static final int TXT = -1511948, TXT_SUB = -2892568, TXT_DIM = -6641736,
            GOLD = -605115, GREEN = -11870592, RED = -495247, BLUE = -8408065,
            ROW_BG = 234881023, CARD_BG = 335544320, BORDER = 872415231;

    private final EabalBrowserScreen host;
    private final net.minecraft.class_327 font;

    /** 输入框跟着渲染走：大厅布局变了或进了房间就摘掉，下次渲染再重建。 */
    private String vRoom = "", vName = "";               // 建房框的值
    /**
     * Both stay null while detached; renderLobby recreates them on its next pass from the saved
     * vRoom and vName values.
     */
    private net.minecraft.class_342 roomField, nameField;
    /**
     * Shared by the lobby list and the roster. It is clamped at draw time against the current list
     * length, so a large value left by onScroll (capped at 9999) simply shows the last page.
     */
    private int scroll;
    private int tick;
    /**
     * Holds the lobby bounds that built the current fields, "room" while in a room, or "" after
     * rehook; any mismatch in renderLobby detaches the fields so they are rebuilt.
     */
    private String layoutKey = "";

    /** 每帧刷新的提示条。 */
    public String footer = "";

    public TeamBoard(EabalBrowserScreen host) {
        this.host = host;
        this.font = host.font();
    }

    // ======================================================================
    //  渲染入口
    // ======================================================================

    public void render(net.minecraft.class_332 ctx, int mx, int my, float delta,
                       int x0, int y0, int x1, int y1) {
        // Polling is driven by render calls rather than time: room list every 40th call, only in
        // the lobby; own-room sync every 100th call in either view.
        tick++;
        if (tick % 40 == 0 && !TeamHub.inRoom()) TeamHub.refreshRooms(false);   // 大厅里每 40 帧轻刷一次房间表
        if (tick % 100 == 0) TeamHub.ensureMine(false);                          // 每 100 帧同步一次自己的房间状态

        footer = TeamHub.inRoom()
                ? "房间 " + TeamHub.room + (TeamHub.roomName.isEmpty() ? "" : "「" + TeamHub.roomName + "」")
                + " · 心跳每 5 秒（官网同一条数据，网页「组队」页看得见这张表） · 队友高亮："
                + (TeamHub.highlight ? "开" : "关")
                : "六位数字房号自己定 · 官网「组队」页与本页签同一条数据 · /eabal team create 房号 [房间名]";

        if (TeamHub.inRoom()) renderInRoom(ctx, mx, my, x0, y0, x1, y1);
        else renderLobby(ctx, mx, my, x0, y0, x1, y1);
    }

    // ======================================================================
    //  大厅：建房 / 加入 / 房间表
    // ======================================================================

    private void renderLobby(net.minecraft.class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        int y = y0 + 4;
        ctx.method_25303(font, "组队大厅", x0 + 8, y, TXT);
        int rw = font.method_1727("刷新") + 12;
        chip(ctx, x1 - rw - 8, y - 1, rw, "刷新", mx, my, A_REFRESH, "");
        int hw = font.method_1727(TeamHub.highlight ? "队友高亮 开" : "队友高亮 关") + 12;
        chip(ctx, x1 - rw - 16 - hw, y - 1, hw,
                TeamHub.highlight ? "队友高亮 开" : "队友高亮 关", mx, my, A_HL, "");
        y += 14;
        ctx.method_25303(font, "输入六位数字房号建房或加入 · 和网页上的「组队」页是同一份房间表",
                x0 + 8, y, TXT_DIM);
        y += 13;

        // 建房 / 加入条
        int fx = x0 + 8;
        // The key covers x0, y0 and x1 but not y1, so only a change in those three moves the
        // fields; detaching lets the null checks below recreate them at the new position.
        String key = "lobby:" + x0 + ":" + y0 + ":" + x1;
        if (!key.equals(layoutKey)) {
            layoutKey = key;
            detachFields();
        }
        if (roomField == null) {
            // The change callback strips every non-digit, e.g. "12a3" is stored as "123".
            roomField = host.newField(vRoom, "000000", fx, y + 1, 84, 14, 6,
                    s -> vRoom = s == null ? "" : s.replaceAll("\\D", ""));
        }
        place(roomField, fx, y + 1, 84);
        // Writes the filtered value back when it differs, so the field never keeps showing the
        // non-digits that were typed.
        if (!roomField.method_1882().equals(vRoom)) roomField.method_1852(vRoom);
        int nx = fx + 92;
        // Name field takes the width left after 240 px for the buttons, floored at 80; e.g. x0=0,
        // x1=500 gives nx=100 and width 160.
        int nw = Math.max(80, x1 - nx - 240);
        if (nameField == null) {
            nameField = host.newField(vName, "房间名（可空，最多 16 字，建完可改不了就先想好）",
                    nx, y + 1, nw, 14, 16, s -> vName = s == null ? "" : s);
        }
        place(nameField, nx, y + 1, nw);
        // Join is right-aligned inside a 76 px slot, and create is placed to its left with a 6 px
        // gap.
        int bx = x1 - 8 - 76;
        int cw = font.method_1727("加入房间") + 12;
        chip(ctx, bx, y, cw, "加入房间", mx, my, A_JOIN, "");
        int ckw = font.method_1727("创建房间") + 12;
        chip(ctx, bx - 6 - ckw, y, ckw, "创建房间", mx, my, A_CREATE, "");
        y += 22;

        // 最近一条错误
        if (!TeamHub.lastErr.isEmpty()) {
            ctx.method_25303(font, host.cut("上一条：", x1) + " " + host.cut(TeamHub.lastErr, 400),
                    x0 + 8, y, RED);
            y += 12;
        }

        // 房间表
        String q = host.search().trim().toLowerCase();
        java.util.List<TeamHub.RoomRow> rows = new java.util.ArrayList<>();
        for (TeamHub.RoomRow r : TeamHub.roomList) {
            if (!q.isEmpty() && !r.room().contains(q) && !r.name().toLowerCase().contains(q)
                    && !r.owner().toLowerCase().contains(q)) continue;
            rows.add(r);
        }
        String lh = "进行中的房间（" + TeamHub.roomTotal + " 个，最多显示 60）";
        ctx.method_25303(font, lh, x0 + 8, y, TXT);
        y += 13;
        int rowH = 16;
        // At least one row is always shown; e.g. 100 px of height gives 6 rows, and with 20
        // matches top is clamped to at most 14.
        int viewRows = Math.max(1, (y1 - y) / rowH);
        int top = clampScroll(scroll, Math.max(0, rows.size() - viewRows));
        for (int i = top; i < rows.size() && i < top + viewRows; i++) {
            TeamHub.RoomRow r = rows.get(i);
            int ry = y + (i - top) * rowH;
            ctx.method_25294(x0 + 6, ry - 1, x1 - 6, ry + rowH - 2, CARD_BG);
            boolean hov = mx >= x0 + 6 && mx < x1 - 6 && my >= ry - 1 && my < ry + rowH - 2;
            if (hov) ctx.method_25294(x0 + 6, ry - 1, x1 - 6, ry + rowH - 2, ROW_BG);
            ctx.method_25303(font, "房号 " + r.room(), x0 + 12, ry + 2, BLUE);
            // Text after the room number starts at a fixed offset measured from a template string,
            // so the columns line up from row to row.
            int tx = x0 + 12 + font.method_1727("房号 000000 · ") + 4;
            if (!r.name().isEmpty()) {
                ctx.method_25303(font, host.cut("「" + r.name() + "」", 200), tx, ry + 2, TXT_SUB);
                tx += font.method_1727(host.cut("「" + r.name() + "」", 200)) + 8;
            }
            ctx.method_25303(font, "房主 " + r.owner(), tx, ry + 2, TXT_DIM);
            tx += font.method_1727("房主 " + r.owner()) + 10;
            ctx.method_25303(font, "在线 " + r.n(), tx, ry + 2, r.n() > 0 ? GREEN : TXT_DIM);
            int jw = font.method_1727("加入") + 10;
            chip(ctx, x1 - 10 - jw, ry + 1, jw, "加入", mx, my, A_JOIN_ROW, r.room());
            host.uiZone(x0 + 6, ry - 1, x1 - x0 - 12, rowH, 0, null);
        }
        if (rows.isEmpty()) {
            ctx.method_25303(font, q.isEmpty() ? "还没有进行中的房间：填个六位房号建一个，喊同伴进来" :
                    "没有匹配「" + q + "」的房间", x0 + 12, y + 3, TXT_DIM);
        }
        // The whole list area is registered as one zone with action 0 and a null argument, after
        // the per-row zones.
        host.uiZone(x0 + 6, y, x1 - x0 - 12, Math.max(0, y1 - y), 0, null);
    }

    // ======================================================================
    //  房间：名单
    // ======================================================================

    private void renderInRoom(net.minecraft.class_332 ctx, int mx, int my, int x0, int y0, int x1, int y1) {
        // Runs every frame while in a room; when both fields are already null it only reassigns
        // nulls.
        detachFields();                          // 房间里不显示大厅的输入框
        layoutKey = "room";
        int y = y0 + 4;
        String me = TeamHub.myName();
        // A case-insensitive comparison with the owner name decides whether kick buttons are drawn
        // for the other members.
        boolean owner = TeamHub.ownerName.equalsIgnoreCase(me);
        String head = "房间 " + TeamHub.room
                + (TeamHub.roomName.isEmpty() ? "" : " 「" + TeamHub.roomName + "」") + " · 房主 "
                + TeamHub.ownerName + " · 在线 " + TeamHub.onlineCount() + "/" + TeamHub.members.size();
        // The header is cut to the width minus 250 px, which leaves room for the highlight and
        // leave chips on the right.
        ctx.method_25303(font, host.cut(head, x1 - x0 - 250), x0 + 8, y, TXT);
        int hw = font.method_1727(TeamHub.highlight ? "队友高亮 开" : "队友高亮 关") + 12;
        chip(ctx, x1 - 8 - hw, y - 1, hw,
                TeamHub.highlight ? "队友高亮 开" : "队友高亮 关", mx, my, A_HL, "");
        int lw = font.method_1727("退出房间") + 12;
        chip(ctx, x1 - 8 - hw - 6 - lw, y - 1, lw, "退出房间", mx, my, A_LEAVE, "");
        y += 14;
        ctx.method_25303(font, "名单和网页「组队」页实时同步 · 你在游戏里走动的位置每 5 秒上报一次",
                x0 + 8, y, TXT_DIM);
        y += 13;

        int rowH = 26;
        java.util.List<TeamHub.Member> ms = TeamHub.members;
        int viewRows = Math.max(1, (y1 - y) / rowH);
        int top = clampScroll(scroll, Math.max(0, ms.size() - viewRows));
        for (int i = top; i < ms.size() && i < top + viewRows; i++) {
            TeamHub.Member m = ms.get(i);
            int ry = y + (i - top) * rowH;
            boolean self = m.player().equalsIgnoreCase(me);
            ctx.method_25294(x0 + 6, ry, x1 - 6, ry + rowH - 3, self ? 642440832 : CARD_BG);
            drawFace(ctx, m.player(), x0 + 12, ry + 2, 12);
            int tx = x0 + 12 + 12 + 4;
            String tag = m.player() + (self ? "（你）" : "");
            ctx.method_25303(font, tag, tx, ry + 2, m.owner() ? GOLD : TXT);
            tx += font.method_1727(tag) + 6;
            if (m.owner()) {
                ctx.method_25303(font, "房主", tx, ry + 2, GOLD);
                tx += font.method_1727("房主") + 6;
            }
            // 在线灯
            tx = dot(ctx, tx, ry + 6, m.online());
            // 坐标 · 距离（距离在客户端计算）
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            int dist = -1;
            // Without a local player, dist stays -1 and the distance suffix is omitted. Otherwise
            // it is the rounded Euclidean distance, e.g. offsets 3, 4 and 12 give sqrt(169) = 13.
            if (client.field_1724 != null) {
                dist = (int) Math.round(Math.sqrt(sq(m.x() - client.field_1724.method_31477())
                        + sq(m.y() - client.field_1724.method_31478())
                        + sq(m.z() - client.field_1724.method_31479())));
            }
            String coord = m.x() + " " + m.y() + " " + m.z() + (dist >= 0 ? " · " + dist + " 格外" : "");
            ctx.method_25303(font, coord, tx, ry + 15, m.online() ? TXT_SUB : TXT_DIM);
            // 右侧按钮：导航 / 复制 / 请出（房主对其他成员）
            int bx = x1 - 12;
            if (!self && owner) {
                int kw = font.method_1727("请出") + 10;
                chip(ctx, bx - kw, ry + 7, kw, "请出", mx, my, A_KICK, m.player());
                bx -= kw + 4;
            }
            if (!self) {
                int cw2 = font.method_1727("复制") + 10;
                chip(ctx, bx - cw2, ry + 7, cw2, "复制", mx, my, A_COPY,
                        m.x() + " " + m.y() + " " + m.z());
                bx -= cw2 + 4;
                int nw2 = font.method_1727("导航") + 10;
                // The argument is the member's list index as text; onAction parses it and
                // bounds-checks it against TeamHub.members at click time.
                chip(ctx, bx - nw2, ry + 7, nw2, "导航", mx, my, A_NAV, String.valueOf(i));
                bx -= nw2 + 4;
            }
            if (!m.online())
                ctx.method_25303(font, "离线", x0 + 12 + 12 + 4, ry + 15, TXT_DIM);
        }
        host.uiZone(x0 + 6, y, x1 - x0 - 12, Math.max(0, y1 - y), 0, null);
        if (ms.isEmpty())
            ctx.method_25303(font, "房间表在路上…（心跳每 5 秒一回，稍等或在官网「组队」页先看）",
                    x0 + 12, y + 4, TXT_DIM);
    }

    // ======================================================================
    //  输入 / 滚轮
    // ======================================================================

    public boolean onScroll(double mx, double my, double vAmt, int x0, int y0, int x1, int y1) {
        // Events outside the area return false so the caller can route them elsewhere. A positive
        // vAmt scrolls up two rows.
        if (mx < x0 || mx > x1 || my < y0 || my > y1) return false;
        scroll = clampScroll(scroll + (vAmt > 0 ? -2 : 2), 9999);
        return true;
    }

    public void onAction(int action, String arg, int mx, int my) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        switch (action) {
            case A_CREATE -> {
                // Creation counts as success only when the reply starts with "房间"; both join paths
                // pass true whatever the reply says.
                TeamHub.create(client, vRoom, vName, msg -> after(msg, msg.startsWith("房间")));
                host.playH(net.minecraft.class_3417.field_15015, 1.1f);
            }
            case A_JOIN -> {
                TeamHub.join(client, vRoom, msg -> after(msg, true));
                host.playH(net.minecraft.class_3417.field_15015, 1.1f);
            }
            case A_JOIN_ROW -> {
                TeamHub.join(client, arg, msg -> after(msg, true));
                host.playH(net.minecraft.class_3417.field_15015, 1.2f);
            }
            case A_LEAVE -> {
                TeamHub.leave(client, msg -> {
                    host.note(msg, TXT_DIM);
                    // After leaving, the room list is force-refreshed so the lobby has data when
                    // it takes over.
                    TeamHub.refreshRooms(true);
                });
                host.playH(net.minecraft.class_3417.field_15015, 0.8f);
            }
            case A_HL -> {
                TeamHub.toggleHighlight();
                host.note(TeamHub.highlight ? "队友高亮已打开：同房在线队友会被青色框 + 名牌穿墙标出来"
                                : "队友高亮已关闭（官网页面上的位置显示不受影响）",
                        TeamHub.highlight ? GREEN : TXT_DIM);
                // The pitch is higher when highlighting turns on and lower when it turns off.
                host.playH(net.minecraft.class_3417.field_15015, TeamHub.highlight ? 1.3f : 0.8f);
            }
            case A_REFRESH -> {
                TeamHub.ensureMine(true);
                TeamHub.refreshRooms(true);
                host.note("已重新问过官网的房间表", TXT_DIM);
            }
            case A_NAV -> {
                // Unparseable text becomes -1, which the bounds check below rejects.
                int i = parseInt(arg, -1);
                java.util.List<TeamHub.Member> ms = TeamHub.members;
                if (i >= 0 && i < ms.size()) {
                    TeamHub.Member m = ms.get(i);
                    NavGuide.setTarget(client, "队友 " + m.player(), m.x(), m.y(), m.z());
                    host.note("开始给「队友 " + m.player() + "」带路（TA 在动，跟紧一点）", GREEN);
                }
            }
            case A_COPY -> host.copy(arg, "队友坐标", mx, my);
            // A kick reply is coloured green when it starts with the kicked player's name, red
            // otherwise.
            case A_KICK -> TeamHub.kick(client, arg, msg -> host.note(msg,
                    msg.startsWith(arg) ? GREEN : RED));
            default -> { }
        }
    }

    /**
     * On success it forces a sync of the own-room state and resets scroll, because the view
     * switches between lobby and room.
     */
    private void after(String msg, boolean ok) {
        host.note(msg, ok ? GREEN : RED);
        if (ok) {
            TeamHub.ensureMine(true);
            scroll = 0;   // 窗口被换成大厅 / 房间，旧滚动量失效
        }
    }

    /**
     * Enter only joins, only from the lobby, and only when vRoom is exactly six digits; creating a
     * room needs the button. The return value tells the caller whether the key was consumed.
     */
    public boolean onEnter() {
        if (TeamHub.inRoom()) return false;
        if (vRoom.matches("\\d{6}")) { onAction(A_JOIN, "", 0, 0); return true; }
        return false;
    }

    public boolean onCancelKey() {
        // Cancel is consumed only to release focus from a field that is being typed in; otherwise
        // it is passed on.
        if (isTyping()) { host.releaseFocus(); return true; }
        return false;
    }

    public boolean isTyping() { return host.fieldsTyping(roomField, nameField); }

    /** 本页签没有弹出面板。 */
    public boolean isPanelOpen() { return false; }

    /**
     * blur hands the fields to host.dropFields. rehook just forgets them and clears layoutKey
     * without dropping them, so the next lobby render builds new ones.
     */
    public void blur() { detachFields(); }

    public void rehook() { roomField = nameField = null; layoutKey = ""; }

    public void resetScroll() { scroll = 0; }

    // ======================================================================
    //  组件
    // ======================================================================

    private void detachFields() {
        // The host is called only when at least one field exists.
        if (roomField != null || nameField != null) host.dropFields(roomField, nameField);
        roomField = nameField = null;
    }

    private void place(net.minecraft.class_342 f, int x, int y, int w) {
        // Height is fixed at 14 and width floored at 30 px, whatever the caller computes.
        f.method_55444(Math.max(30, w), 14, x, y);
    }

    private void chip(net.minecraft.class_332 ctx, int x, int y, int w, String label, int mx, int my,
                      int action, String arg) {
        // Hover and the registered zone both use a fixed 12 px height. The zone is re-registered
        // on every frame the chip is drawn, so only visible chips can be clicked.
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 12;
        if (hov) ctx.method_25294(x, y, x + w, y + 12, 864007167);
        ctx.method_25303(font, label, x + 6, y + 2, hov ? TXT : TXT_DIM);
        host.uiZone(x, y, w, 12, action, arg);
    }

    /** 没拿到皮肤就画个首字方块顶上。 */
    private void drawFace(net.minecraft.class_332 ctx, String name, int x, int y, int size) {
        // Draws the avatar when a TeamHub entry exists. Any Throwable, or a missing entry, falls
        // back to a filled square showing the first character of the name, or "?" for a null or
        // empty name.
        net.minecraft.class_640 entry = TeamHub.entry(name);
        if (entry != null) {
            try {
                net.minecraft.class_7532.method_52722(ctx, entry.method_52810(), x, y, size);
                return;
            } catch (Throwable ignored) { }
        }
        ctx.method_25294(x, y, x + size, y + size, 871810117);
        String initial = name == null || name.isEmpty() ? "?" : name.substring(0, 1);
        // Centres the initial in the square; with size 12 the vertical offset is (12 - 9) / 2 = 1.
        ctx.method_25303(font, initial, x + (size - font.method_1727(initial)) / 2, y + (size - 9) / 2, GOLD);
    }

    private int dot(net.minecraft.class_332 ctx, int x, int ry, boolean on) {
        ctx.method_25294(x, ry, x + 5, ry + 5, on ? GREEN : -9800833);
        // The hover hint is registered on every call, and the method returns x advanced by 12 px:
        // the 5 px dot plus a 7 px gap.
        host.uiHint(on ? "在线：5 秒内有心跳（坐标是实时的）" : "离线：超过 45 秒没心跳（显示最后一次报上来的位置）");
        return x + 12;
    }

    // ======================================================================
    //  小工具
    // ======================================================================

    private static int parseInt(String s, int def) {
        // Null or non-numeric input yields def, because any Throwable is caught.
        try { return Integer.parseInt(s); } catch (Throwable t) { return def; }
    }

    /**
     * Clamps into [0, max]; e.g. -2 with max 5 gives 0, and 9 with max 5 gives 5.
     */
    private static int clampScroll(int v, int max) { return Math.max(0, Math.min(v, max)); }

    private static int sq(int v) { return v * v; }
}
