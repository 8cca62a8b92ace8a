/*
 * Fetches the site's list of uploaded waypoints and splits it into official points and other
 * players' points. Each result is published as a fresh immutable list swapped in through a
 * volatile field. ensure() skips when the URL is empty or a fetch is running, and otherwise
 * fetches at most once per 10 minutes unless forced. The first callback parses the body into two
 * arrays and the second publishes them.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/**
 * 官网「已上传路径点」缓存（/api/map/uploaded）：官方点进 list，其他玩家上传的点进 peers。
 * 官网地址为空时不拉取；请求异步进行。
 */
public final class SiteWps {
    public record Off(String name, int x, int y, int z, String server, String uploader) {}

    private SiteWps() {}

    /**
     * Replaced whole, never mutated, so readers can iterate a snapshot while a refresh swaps in a
     * new one.
     */
    public static volatile List<Off> list = List.of();
    /** 其他玩家上传的点（不含自己上传的），不混进 list。 */
    public static volatile List<Off> peers = List.of();
    public static volatile boolean loading;
    public static volatile long lastAt;

    /** 官方点快照；还没拉到就是空。 */
    public static List<Off> visible() { return list; }

    /** 其他玩家上传的点。 */
    public static List<Off> visiblePeers() { return peers; }

    public static void ensure() { ensure(false); }

    /** force 为 true 时忽略 10 分钟的缓存期强制刷新。 */
    public static void ensure(boolean force) {
        String base = ModConfig.siteUrl();
        if (base.isEmpty() || loading) return;
        // lastAt starts at 0 so the first call goes through. It is stamped on completion whether
        // or not the fetch succeeded, so a failure also waits 10 minutes.
        if (!force && System.currentTimeMillis() - lastAt < 600_000) return;   // 缓存 10 分钟
        loading = true;
        // Read before the request so the parse callback can drop the player's own uploads.
        final String me = myName();
        String url = base + "/api/map/uploaded";
        SiteHttp.get("eabal-sitewps", new SiteApi.Endpoint(url, "eabal-sitewps", 60_000), true, body -> {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            List<Off> off = new ArrayList<>();
            List<Off> peer = new ArrayList<>();
            if (root.has("wpts")) for (var e : root.getAsJsonArray("wpts")) {
                JsonObject o = e.getAsJsonObject();
                // Only an explicit false drops a point; a missing flag keeps it.
                if (o.has("on") && !o.get("on").getAsBoolean()) continue;
                // A missing x or z defaults to 0 and a missing y to 64.
                Off w = new Off(str(o, "n"),
                    o.has("x") ? o.get("x").getAsInt() : 0,
                    o.has("y") ? o.get("y").getAsInt() : 64,
                    o.has("z") ? o.get("z").getAsInt() : 0,
                    str(o, "s"), str(o, "u"));
                // Official points are kept whoever uploaded them. Otherwise a point is kept only
                // if its uploader is non-empty and differs, ignoring case, from the player's name.
                // With no player name every named upload lands in peers.
                if (o.has("off") && o.get("off").getAsBoolean()) off.add(w);   // 官方点
                else if (!w.uploader().isEmpty() && !w.uploader().equalsIgnoreCase(me)) peer.add(w);
            }
            return new Off[][]{ off.toArray(new Off[0]), peer.toArray(new Off[0]) };
        }, res -> {
            loading = false;
            lastAt = System.currentTimeMillis();
            // On failure the previous lists stay in place.
            if (res.ok() && res.value() != null) { list = List.of(res.value()[0]); peers = List.of(res.value()[1]); }
        });
    }

    private static String myName() {
        try { class_310 c = class_310.method_1551();
              return c.field_1724 == null ? "" : c.field_1724.method_5477().getString(); }
        catch (Throwable t) { return ""; }
    }

    private static String str(JsonObject o, String k) {
        // A missing key or JSON null reads as the empty string.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
