/*
 * Runs on every client tick. While the map screen is hidden it drains a few finished tile loads,
 * and when the player is in a world it walks RINGS to prefetch surrounding tiles in batches.
 * cursor keeps advancing across calls, so each batch continues where the last one stopped; it
 * restarts at the center when the player moves.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import net.minecraft.class_310;

/**
 * 地图瓦片预热器：进入世界后在后台按环从内向外预取玩家周围的瓦片，并预取几个图标。
 * 每次最多发出 {@link #BATCH} 个请求；地图界面显示时不发预热请求。
 */
public final class MapWarmer {

    private static final int BATCH = 20;

    /**
     * 预热顺序，每项为 {缩放级别, 环半径}。
     */
    private static final int[][] RINGS = {
            {3, 0}, {2, 0}, {3, 1}, {3, 2}, {2, 1}, {3, 3}, {1, 0}, {3, 4},
            {2, 2}, {3, 5}, {1, 1}, {3, 6}, {2, 3}, {3, 7}, {1, 2},
    };

    private static int tick;
    private static int cursor;
    private static boolean iconsWarm;
    private static String lastPos = "";

    private MapWarmer() {}

    /**
     * 客户端 tick 调用：地图未显示时处理少量加载结果；在世界中时每 10 tick 按玩家位置预取一批瓦片。
     */
    public static void tick(class_310 client) {
        boolean mapVisible = client.field_1755 instanceof EabalBrowserScreen && MapBoard.screenActive;
        if (!mapVisible) MapTiles.pump(4);
        // Leaving the world resets the cursor, so the next world starts from the center ring.
        if (client.field_1724 == null || client.field_1687 == null) {
            cursor = 0;
            return;
        }
        // Icons are requested only once per run: the flag is never cleared, even if request()
        // declined.
        if (!iconsWarm) {
            iconsWarm = true;
            MapTiles.request("i_anchor", MapTiles.iconUrl("anchor"));
            MapTiles.request("i_warp", MapTiles.iconUrl("essentials_warp_icon"));
            MapTiles.request("i_zongjiao", MapTiles.iconUrl("zongjiao"));
        }
        if (mapVisible) return; // 地图显示中：不发预热请求
        // Prefetching happens only on every tenth tick that reaches this point.
        if (++tick < 10) return;
        tick = 0;

        String pos = client.field_1724.method_31477() + ":" + client.field_1724.method_31479();
        if (!pos.equals(lastPos)) {
            lastPos = pos;
            cursor = 0; // location moved → restart from the center ring
        }
        requestMore(client.field_1724.method_31477(), client.field_1724.method_31479());
    }

    private static void requestMore(int bx, int bz) {
        int sent = 0;
        int guard = 0;
        // guard caps one call at 40 ring steps; without it, a pass where every tile is cached or
        // refused would never end.
        while (sent < BATCH && guard++ < 40) {
            int[] ring = RINGS[cursor % RINGS.length];
            cursor++;
            int z = ring[0], r = ring[1];
            // Tile span grows as the level drops: 512 at level 3, 1024 at level 2 and 2048 at
            // level 1.
            int bpt = 512 << (3 - z);
            // floorDiv keeps negative coordinates in the right tile: bx=-1 gives -1 at level 3,
            // where plain division would give 0.
            int ctx = Math.floorDiv(bx, bpt), ctz = Math.floorDiv(bz, bpt);
            for (int tz = ctz - r; tz <= ctz + r; tz++) {
                for (int tx = ctx - r; tx <= ctx + r; tx++) {
                    // Only tiles at Chebyshev distance r are visited, 8r of them for r>0, because
                    // the inner rings come earlier in RINGS.
                    if (Math.max(Math.abs(tx - ctx), Math.abs(tz - ctz)) != r) continue; // perimeter only
                    String key = MapTiles.tileKey(z, tx, tz);
                    if (MapTiles.peek(key) == null && !MapTiles.known(key)
                            && MapTiles.request(key, MapTiles.tileUrl(z, tx, tz)) && ++sent >= BATCH) break;
                }
                if (sent >= BATCH) break;
            }
        }
    }
}
