/*
 * Draws a small location map centred on a world point. The map size comes from the available
 * width, and the world span shown comes from the territory at that point. These give one scale in
 * pixels per block that every world-to-screen conversion uses. Map tiles are drawn first, then the
 * territory rectangle, an optional port marker with an arrow when it lies off the map, and the
 * gold centre marker. The port and centre are registered as host click zones with hover hints.
 * heightFor repeats draw's size formula so callers can reserve space, so both must change
 * together.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import net.minecraft.class_10799;
import net.minecraft.class_332;

/**
 * 「所在位置」迷你地图 —— 以世界坐标 (bx,bz) 为中心，底图用 MapTiles 的地图瓦片，
 * 中心画金色落点，所在领地的范围画成半透明矩形；给定港口时画蓝点，港口在图外则把点贴到边上并画箭头。
 * 落点可点，触发 {@code coordAction}（arg = {@code coordArg}）；港口点触发 {@code portAction}。
 */
public final class LocMini {

    private LocMini() {}

    /** 小地图最大宽高。 */
    static final int MAX_W = 200;
    static final int MAX_H = 110;
    /** 领地不存在时的显示窗（世界格）。 */
    private static final int FALLBACK_SPAN = 192;
    /** 显示窗上下限（世界格）。 */
    private static final int MIN_SPAN = 48;
    private static final int MAX_SPAN = 768;

    private static final int GOLD = 0xFFF6C445;
    private static final int BLUE = 0xFF7FB3FF;

    /** 在 (x,y) 起画一张小地图，可用宽 availW。返回实际用掉的高度（取决于 availW）。 */
    public static int draw(EabalBrowserScreen host, class_332 ctx, int mx, int my,
                           int x, int y, int availW, int bx, int by, int bz,
                           String placeName, String portName, int coordAction, String coordArg, int portAction) {
        MapApi.Territory terr = MapApi.territoryAt(bx, bz);
        int span = viewSpan(terr);
        // 按可用宽等比缩，不超过最大宽高
        int w = Math.max(96, Math.min(MAX_W, availW));
        int h = Math.max(64, Math.min(MAX_H, (int) Math.round(w * 0.6)));
        // Scale fits the whole span into the smaller side, usually h. For example, span 192 with h
        // 110 gives about 0.573 px per block.
        double scale = Math.min((double) w / span, (double) h / span);
        int cx = x + w / 2;
        int cy = y + h / 2;
        // World coordinates at the map's top-left corner. px, pz and tiles measure from these.
        double wx0 = bx - w / 2.0 / scale, wz0 = bz - h / 2.0 / scale;
        ctx.method_25294(x, y, x + w, y + h, 0xFF0A0E14);
        ctx.method_44379(x, y, x + w, y + h);
        // 地图瓦片底图；没拉到的区域透出暗底。
        tiles(ctx, x, y, x + w, y + h, wx0, wz0, scale);
        // 领地范围矩形
        if (terr != null) {
            int sx0 = px(terr.minX, x, wx0, scale), sz0 = pz(terr.minZ, y, wz0, scale);
            int sx1 = px(terr.maxX, x, wx0, scale), sz1 = pz(terr.maxZ, y, wz0, scale);
            // The fill is clamped to the map box. The outline is not clamped, and is kept at least
            // 3 px in each direction.
            ctx.method_25294(Math.max(x, sx0), Math.max(y, sz0), Math.min(x + w, sx1), Math.min(y + h, sz1),
                    alpha(terr.color, 0x26));
            stroke(ctx, sx0, sz0, Math.max(3, sx1 - sx0), Math.max(3, sz1 - sz0), alpha(terr.color, 0xAA));
        }
        // 港口：在图内就画点；在图外把点贴到边上并画箭头。点击区用 portAction。
        boolean portShown = false;
        PortIndex.Port p = portName == null || portName.isEmpty() ? null : PortIndex.byName(portName);
        if (p != null) {
            int portPx = (int) Math.round(cx + (p.x() - bx) * scale);
            int portPy = (int) Math.round(cy + (p.z() - bz) * scale);
            // "Inside" uses a 6 px margin, while the dot is clamped 7 px in from each edge, so a
            // port near the edge is drawn on the border as off-map and gets an arrow.
            boolean inside = portPx > x + 6 && portPx < x + w - 6 && portPy > y + 6 && portPy < y + h - 6;
            int dotX = Math.max(x + 7, Math.min(x + w - 7, portPx));
            int dotY = Math.max(y + 7, Math.min(y + h - 7, portPy));
            dot(ctx, dotX, dotY, BLUE);
            if (!inside) arrow(ctx, cx, cy, dotX, dotY, BLUE);
            host.uiZone(dotX - 8, dotY - 8, 16, 16, portAction, p.name());
            if (hov(mx, my, dotX - 8, dotY - 8, 16, 16)) {
                host.uiHint("最近港口「" + p.name() + "」" + (inside ? "" : "（在图边外，箭头方向）") + " · 点一下发传送指令过去 · 右键复制港口名");
            }
            portShown = true;
        }
        // 玩家落点：金点 + 细十字
        dot(ctx, cx, cy, GOLD);
        ctx.method_25294(cx - 1, y + 2, cx + 1, y + h - 2, 0x22F6C445);
        ctx.method_25294(x + 2, cy - 1, x + w - 2, cy + 1, 0x22F6C445);
        // 落点可点，触发 coordAction。
        host.uiZone(cx - 9, cy - 9, 18, 18, coordAction, coordArg);
        if (hov(mx, my, cx - 9, cy - 9, 18, 18)) {
            host.uiHint((placeName == null || placeName.isEmpty() ? "地点" : placeName) + " " + bx + "," + by + "," + bz + " · 点一下按「坐标点击」设置导航（右键复制坐标）");
        }
        ctx.method_44380();
        // 角标：领地名
        cornerLabel(ctx, host, x + 1, y + 1, terr == null ? "无领地" : "领地 " + terr.name);
        stroke(ctx, x, y, w, h, 0x33FFFFFF);
        // Both branches return h, so the height depends only on availW, matching heightFor.
        return portShown ? h : h;
    }

    /** 给定可用宽时小地图会占的高（供调用方排版预留）。 */
    public static int heightFor(int availW) {
        int w = Math.max(96, Math.min(MAX_W, availW));
        return Math.max(64, Math.min(MAX_H, (int) Math.round(w * 0.6)));
    }

    // ── 内部 ──

    /** 显示窗尺寸（世界格）：随领地大小 1.25×、四周略留白；无领地用固定窗。 */
    private static int viewSpan(MapApi.Territory t) {
        // For example, a 200 × 120 territory gives 200, plus a quarter for 250, which lies within
        // 48..768.
        if (t == null) return FALLBACK_SPAN;
        int s = Math.max(t.maxX - t.minX, t.maxZ - t.minZ);
        s = s + s / 4;
        return Math.max(MIN_SPAN, Math.min(MAX_SPAN, s));
    }

    /**
     * 在小地图可见范围内按 {@code MapTiles} 的 tileUrl/tileKey 取瓦片画出；
     * 缺图时每次绘制只发起少量请求。
     */
    private static void tiles(class_332 ctx, int px0, int py0, int px1, int py1,
                              double wx0, double wz0, double scale) {
        // The tile level comes from 5 + ceil(log2(scale)), clamped to 0..3. Each level down
        // doubles a tile's world size. For example, scale 0.573 gives log2 ≈ −0.8 and level 5,
        // clamped to 3 with 512-block tiles. Scale 0.083 gives level 2 with 1024-block tiles.
        int lod = 5 + (int) Math.ceil(Math.log(Math.max(0.02, scale)) / Math.log(2));
        lod = Math.max(0, Math.min(3, lod));
        int bpt = 512 << (3 - lod); // 每块瓦片覆盖的世界格数
        double wx1 = wx0 + (px1 - px0) / scale, wz1 = wz0 + (py1 - py0) / scale;
        // Math.floor keeps negative world coordinates in the correct tile, such as −1 falling into
        // tile −1 rather than 0.
        int tx0 = (int) Math.floor(wx0 / bpt), tx1 = (int) Math.floor(wx1 / bpt);
        int tz0 = (int) Math.floor(wz0 / bpt), tz1 = (int) Math.floor(wz1 / bpt);
        int budget = 6; // 每次绘制最多发起的瓦片请求数
        for (int tz = tz0; tz <= tz1; tz++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                // The tile's screen rectangle is computed from its world edges, so neighbouring
                // tiles share rounded edges without gaps.
                int xa = (int) Math.round(px0 + ((double) tx * bpt - wx0) * scale);
                int xb = (int) Math.round(px0 + ((double) (tx + 1) * bpt - wx0) * scale);
                int ya = (int) Math.round(py0 + ((double) tz * bpt - wz0) * scale);
                int yb = (int) Math.round(py0 + ((double) (tz + 1) * bpt - wz0) * scale);
                if (xb <= px0 || xa >= px1 || yb <= py0 || ya >= py1) continue; // 与显示窗无交
                String key = MapTiles.tileKey(lod, tx, tz);
                MapTiles.Tex t = MapTiles.peek(key);
                if (t == null) {
                    // A tile that is missing and not yet known is requested. The budget only drops
                    // when request returns true, limiting new requests to six per draw, and
                    // unfetched areas show the dark background.
                    if (budget > 0 && !MapTiles.known(key) && MapTiles.request(key, MapTiles.tileUrl(lod, tx, tz))) budget--;
                    continue;
                }
                try {
                    ctx.method_25302(class_10799.field_56883, t.id(), xa, ya, 0, 0,
                            Math.max(1, xb - xa), Math.max(1, yb - ya), t.w(), t.h(), t.w(), t.h());
                } catch (Throwable ignored) {}
            }
        }
    }

    private static int px(int wx, int px0, double wx0, double scale) {
        return (int) Math.round(px0 + (wx - wx0) * scale);
    }

    private static int pz(int wz, int py0, double wz0, double scale) {
        return (int) Math.round(py0 + (wz - wz0) * scale);
    }

    /** 小圆点 + 白色中心像素，用于金色落点与港口蓝点。 */
    private static void dot(class_332 ctx, int cx, int cy, int color) {
        // A 5×5 block whose four corners are dropped by the distance test (2²+2² = 8 > 5), leaving
        // 21 pixels.
        for (int dy = -2; dy <= 2; dy++)
            for (int dx = -2; dx <= 2; dx++)
                if (dx * dx + dy * dy <= 5) ctx.method_25294(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        ctx.method_25294(cx, cy, cx + 1, cy + 1, 0xFFFFFFFF); // 白内心像素
    }

    /** 从边缘点沿中心→边缘方向向外延伸的短箭头 —— 表示港口在这个方向。 */
    private static void arrow(class_332 ctx, int cx, int cy, int ex, int ey, int color) {
        double dx = ex - cx, dy = ey - cy;
        // The length floor avoids dividing by zero when the edge point equals the centre.
        double len = Math.max(1e-3, Math.hypot(dx, dy));
        double ux = dx / len, uy = dy / len;
        // Four single pixels continue outward past the clamped dot along the centre-to-dot
        // direction.
        for (int i = 1; i <= 4; i++) {
            int ax = (int) Math.round(ex + ux * i), ay = (int) Math.round(ey + uy * i);
            ctx.method_25294(ax, ay, ax + 1, ay + 1, color);
        }
    }

    private static boolean hov(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static int alpha(int rgb, int a) {
        // Replaces the colour's alpha byte with a, keeping the RGB bits.
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private static void stroke(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + 1, color);
        ctx.method_25294(x, y + h - 1, x + w, y + h, color);
        ctx.method_25294(x, y, x + 1, y + h, color);
        ctx.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    private static void cornerLabel(class_332 ctx, EabalBrowserScreen host, int x, int y, String s) {
        if (s == null || s.isEmpty()) return;
        // Labels longer than 14 characters are cut to 14 and followed by an ellipsis.
        String t = s.length() > 14 ? s.substring(0, 14) + "…" : s;
        int tw = host.font().method_1727(t);
        ctx.method_25294(x, y, x + tw + 6, y + 11, 0xB30A0E14);
        ctx.method_25303(host.font(), t, x + 3, y + 2, 0xFFF6C445);
    }
}
