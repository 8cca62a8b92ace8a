/*
 * Uploads whole snapshots of three data kinds (shops, containers, waypoints) to the configured
 * site's /api/upload, and keeps one Task record per kind that the chip, tooltip and status-suffix
 * text read. Manual calls and the periodic tick all go through start(). start() refuses while
 * busy, sets busy, and gives SiteHttp.post a supplier that builds the JSON body plus a result
 * callback that clears busy, records the outcome and queues icon ids the reply lists. The tick
 * triggers only shops and containers, and only when their source revision differs from the last
 * one sent successfully. Waypoints are snapshotted up front and keyed by a content hash.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_746;

/**
 * 把本地数据「整份快照」上传到官网（/api/upload）：商店、容器、路径点三类各自独立上传，
 * 快照在发送回调里拼，发送异步进行。
 *
 * <p>自动上传：进服先等 8 秒，之后每 900 tick 检查一次商店 / 容器的 revision，
 * 没变就不发请求；路径点只手动上传。
 */
public final class SiteUpload {

    private SiteUpload() {}

    /** 一类数据的上传状态。 */
    public static final class Task {
        /**
         * The fields are volatile so readers on other threads see the updates. busy is set in
         * start() and cleared only in its result callback.
         */
        public volatile boolean busy;
        public volatile String lastMsg = "还没传过";
        public volatile boolean lastOk;
        /**
         * lastAt is written only on success. A kind whose uploads have all failed therefore still
         * counts as never uploaded in chip(), tip() and append().
         */
        public volatile long lastAt;
        /** 上一回实际传出去的 revision；自动上传只在 revision 变了才再发。 */
        volatile int sentRev = -1;
        /** 只手动传（路径点用）。 */
        boolean manualOnly;

        /** 标题旁的小标记：文字化的状态。 */
        String chip() {
            // busy wins over everything. lastAt of 0 means no success yet.
            if (busy) return "上传中…";
            if (lastAt == 0L) {
                // 从未上传：自动模式开着就显示「自动上传中」
                return manualOnly || !ModConfig.siteAuto() ? "上传官网" : "自动上传中";
            }
            // Once any upload has succeeded this stays, even if a later upload failed; lastOk is
            // not consulted here.
            return "已传官网";
        }

        /**
         * Builds a first line about the auto mode (fixed manual-only text for waypoints), then
         * appends busy text, setup help if never uploaded, or the last result with the server's
         * replace rule.
         */
        String tip() {
            String u = ModConfig.siteUrl();
            String auto = manualOnly
                ? "路径点不自动上传（r88 起按玩家要求只手动传）：地图页顶栏「上传路径点」，或自建路径点右键「上传到官网」，或 /eabal site upload waypoints。\n"
                : (ModConfig.siteAuto() ? "自动上传已开：有新数据就自己传（/eabal site auto off 可关）。\n" : "自动上传已关：/eabal site auto on 可开，或 /eabal site upload 手动传。\n");
            if (busy) return "正在传给官网 " + u + " …（快照在后台线程拼，不卡画面）";
            if (lastAt == 0L) {
                return auto + "把本机这份数据整批传给官网汇总（" + u + "）。\n"
                    + "地址不对先 /eabal site url <地址> 改；官网有令牌再 /eabal site token <令牌>。\n"
                    + "服务器名默认取当前服务器地址，可用 /eabal site server <名字> 指定。";
            }
            return auto + (lastOk ? "上次上传成功" : "上次上传失败") + "：" + lastMsg
                + (manualOnly ? "\n再点一次会整批重传（官网按 服务器+玩家+维度 整组替换）"
                              : "\n再点一次会整批重传（官网按坐标去重）");
        }
    }

    /**
     * Shared singletons: start() writes them, tick() reads busy and sentRev, and statusSuffix()
     * reads them for display.
     */
    public static final Task SHOPS = new Task();
    public static final Task CHESTS = new Task();
    /** 路径点只手动上传（manualOnly）。 */
    public static final Task WAYPOINTS = new Task();

    static { WAYPOINTS.manualOnly = true; }

    /** 当前服务器名：设置里手填优先，否则取服务器地址。 */
    public static String serverName() {
        // A non-empty configured name wins. Otherwise the current server entry's address is
        // lowercased. A missing entry, a null or empty address, or any Throwable yields the local
        // label.
        String s = ModConfig.siteServer();
        if (!s.isEmpty()) return s;
        try {
            class_642 si = class_310.method_1551().method_1558();
            if (si == null || si.field_3761 == null || si.field_3761.isEmpty()) return "单人/本地";
            return si.field_3761.toLowerCase();
        } catch (Throwable igno) { return "单人/本地"; }
    }

    public static void uploadShops(Consumer<String> onDone) {
        // The revision is read here, before the snapshot is built, and becomes sentRev only on
        // success. A change after this read leaves the revision different, so the next auto check
        // sends again.
        start(SHOPS, LocalShops::uploadSnapshot, LocalShops.revision, "商店", "家", false, onDone);
    }

    public static void uploadChests(Consumer<String> onDone) {
        start(CHESTS, ChestCache::uploadSnapshot, ChestCache.revision, "容器", "个", false, onDone);
    }

    public static void uploadWaypoints(Consumer<String> onDone) {
        // Built on the calling thread so an empty result can be reported before start(). The
        // supplier then returns this same array, and hash(snap) takes the place of a revision.
        JsonArray snap = waypointSnapshot();
        if (snap == null) {
            if (onDone != null) onDone.accept("没有可传的路径点（没在世界里 / 既没 Xaero 路径点也没自建路径点）");
            return;
        }
        start(WAYPOINTS, () -> snap, hash(snap), "路径点", "个", true, onDone);
    }

    /**
     * 当前世界的路径点快照（Xaero 路径点 + 自建路径点）；无数据返回 null。
     */
    private static JsonArray waypointSnapshot() {
        class_310 client = class_310.method_1551();
        // Not in a world: there is no dimension to tag points with, so nothing is uploaded.
        if (client.field_1687 == null) return null;
        List<XaeroBridge.Info> ws = new ArrayList<>();
        // Xaero points are used only when the bridge reports ADDED. Any other result drops them,
        // but self-made points are still collected.
        boolean xaeroOk = XaeroBridge.listWaypoints(ws) == XaeroBridge.Result.ADDED;
        String world = client.field_1687.method_27983().method_29177().toString();
        JsonArray a = new JsonArray();
        if (xaeroOk) for (XaeroBridge.Info w : ws) {
            // 空名或坐标缺失的点不发
            if (w.name == null || w.name.isEmpty()
                    || w.x == Integer.MIN_VALUE || w.z == Integer.MIN_VALUE) continue;
            JsonObject o = new JsonObject();
            o.addProperty("world", world);
            o.addProperty("x", w.x);
            // Points with a missing x or z were skipped above, but a missing y falls back to 64.
            o.addProperty("y", w.y == Integer.MIN_VALUE ? 64 : w.y);
            o.addProperty("z", w.z);
            o.addProperty("name", w.name);
            o.addProperty("on", w.enabled);
            a.add(o);
        }
        // 自建路径点
        for (MapShortcuts.Waypoint w : MapShortcuts.waypoints()) {
            if (w.name() == null || w.name().isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("world", world);
            o.addProperty("x", w.x());
            o.addProperty("y", w.y());
            o.addProperty("z", w.z());
            o.addProperty("name", w.name());
            // Self-made points carry no enabled flag and are always sent as on.
            o.addProperty("on", true);
            a.add(o);
        }
        // An empty array becomes null, so uploadWaypoints reports "nothing to upload" instead of
        // posting an empty list.
        return a.isEmpty() ? null : a;
    }

    /**
     * Order-sensitive fold over each element's JSON text, with int overflow wrapping. For hashes
     * h1 and h2 it gives (31 + h1) * 31 + h2. It is stored only as sentRev, since waypoints are
     * never auto-checked.
     */
    private static int hash(JsonArray a) {
        int h = 1;
        for (var e : a) h = h * 31 + e.toString().hashCode();
        return h;
    }

    /**
     * sync adds the body flag that asks the site to replace the whole server+player+dimension
     * group.
     */
    private static void start(Task t, Supplier<JsonArray> snap, int rev, String what, String unit, boolean sync, Consumer<String> onDone) {
        if (t.busy) {
            // 正在传：给个提示，不重复发
            if (onDone != null) onDone.accept(what + "已经在传了，等这趟结束再点");
            return;
        }
        // 本地没有记录就不发
        int local = "商店".equals(what) ? LocalShops.count() : "容器".equals(what) ? ChestCache.count() : -1;
        if (local == 0) {
            t.lastMsg = "本机还没有" + what + "记录";
            t.lastOk = false;
            if (onDone != null) onDone.accept(t.lastMsg);
            return;
        }
        // Set before the request so a second click or the tick sees busy and backs off.
        t.busy = true;
        String url = ModConfig.siteUrl() + "/api/upload";
        String token = ModConfig.siteToken();
        // The uploader is read now on the calling thread, while serverName() is evaluated inside
        // the supplier when the body is built.
        String uploader = uploaderName();
        // Any label other than the shop or container one maps to waypoints.
        String kind = "商店".equals(what) ? "shops" : "容器".equals(what) ? "containers" : "waypoints";
        SiteHttp.post(url, token, () -> {
            JsonObject body = new JsonObject();
            body.addProperty("kind", kind);
            body.addProperty("server", serverName());
            body.addProperty("uploader", uploader);
            // The timestamp is taken when the body is built, not when start() was called.
            body.addProperty("at", System.currentTimeMillis());
            if (sync) body.addProperty("sync", true);   // 整组替换旧快照（路径点用）
            body.add("items", snap.get());
            return body.toString();
        }, res -> {
            t.busy = false;
            String msg;
            // Success needs both ok and a parsed body. Missing counters read as 0, giving e.g. "新增
            // 3 · 更新 0 · 官网现有 120 个".
            if (res.ok() && res.value() != null) {
                JsonObject o = res.value();
                int added = o.has("added") ? o.get("added").getAsInt() : 0;
                int updated = o.has("updated") ? o.get("updated").getAsInt() : 0;
                int total = o.has("total") ? o.get("total").getAsInt() : 0;
                msg = what + "已传官网：新增 " + added + " · 更新 " + updated + " · 官网现有 " + total + " " + unit;
                t.lastOk = true;
                t.lastAt = System.currentTimeMillis();
                // Recorded only on success, so a failed auto upload is retried at the next
                // 900-tick check.
                t.sentRev = rev;
                // 回执里官网缺图标的 id 进补传队列
                feedMissingIcons(o);
            } else {
                // Failure leaves lastAt and sentRev untouched and falls back to a generic text
                // when the error is null.
                msg = what + "上传失败：" + (res.error() == null ? "未知错误" : res.error())
                    + "（地址 " + ModConfig.siteUrl() + "，/eabal site url 可改）";
                t.lastOk = false;
            }
            t.lastMsg = msg;
            if (onDone != null) onDone.accept(msg);
        });
    }

    /** 把回执里官网「还没图标」的 id 并入补传队列。 */
    private static void feedMissingIcons(JsonObject resp) {
        // Each field is optional and handled on its own; a missing one enqueues nothing.
        String[] miss = idArray(resp, "missingIcons");
        if (miss != null) SiteIcons.enqueue(miss);
        String[] missRp = idArray(resp, "missingRpIcons");
        if (missRp != null) SiteIcons.enqueueRp(missRp);
    }

    /** 回执里的 id 数组；缺这个字段时返回 null。 */
    private static String[] idArray(JsonObject resp, String field) {
        if (!resp.has(field)) return null;
        // Expects a JSON array of strings; each element is read with getAsString.
        com.google.gson.JsonArray arr = resp.getAsJsonArray(field);
        String[] ids = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) ids[i] = arr.get(i).getAsString();
        return ids;
    }

    /** 最近一条图标提示，在状态尾巴里显示 90 秒。 */
    private static String iconNote = "";
    private static long iconNoteAt;
    /**
     * statusSuffix shows this text for 90 seconds after the call.
     */
    static void noteIcons(String s) { iconNote = s; iconNoteAt = System.currentTimeMillis(); }

    /* 自动上传：进服先等 8 秒，之后每 900 tick 比一下商店 / 容器的 revision，
     * 没变就不发请求，变了才上传。路径点不自动传。 */
    private static int tickCount;
    private static long joinAt;

    public static void tick(class_310 client) {
        // Leaving the world resets both values, so the 8-second wait and the 900-tick count
        // restart on the next join.
        if (client.field_1687 == null) { joinAt = 0L; tickCount = 0; return; }   // 没在世界里就重置
        if (joinAt == 0L) joinAt = System.currentTimeMillis();
        // 不管自动开关，每 tick 补传一批图标
        SiteIcons.tickBatch(12, SiteUpload.serverName(), SiteUpload.uploaderName());
        if (!ModConfig.siteAuto()) return;
        if (ModConfig.siteUrl().isEmpty()) return;                          // 没地址不传
        if (System.currentTimeMillis() - joinAt < 8_000) return;            // 进服先等一下
        // The counter only advances once all earlier checks pass. At the usual 20 ticks per second
        // that is about 45 seconds between checks.
        if (++tickCount < 900) return;
        tickCount = 0;
        // 正在传的类这一轮跳过，下一轮检查会补上
        if (!SHOPS.busy && LocalShops.revision != SHOPS.sentRev) start(SHOPS, LocalShops::uploadSnapshot, LocalShops.revision, "商店", "家", false, null);
        if (!CHESTS.busy && ChestCache.revision != CHESTS.sentRev) start(CHESTS, ChestCache::uploadSnapshot, ChestCache.revision, "容器", "个", false, null);
    }

    /** 上传者名（取不到就空着）。 */
    private static String uploaderName() {
        try {
            class_746 p = class_310.method_1551().field_1724;
            // Returns an empty name with no player or on any Throwable.
            return p == null ? "" : p.method_5477().getString();
        } catch (Throwable t) { return ""; }
    }

    /**
     * 副标题用的小尾巴：各类上传状态 + 最近上传「多久前」+ 自动上传开关 + 图标队列状态。
     */
    public static String statusSuffix() {
        StringBuilder sb = new StringBuilder();
        append(sb, "商店", SHOPS);
        append(sb, "容器", CHESTS);
        append(sb, "路径点", WAYPOINTS);
        if (ModConfig.siteAuto()) sb.append(" · 自动开");
        // 图标队列的状态
        String ic = SiteIcons.suffix();
        if (!ic.isEmpty()) sb.append(ic);
        // 最近一条图标提示显示 90 秒
        if (!iconNote.isEmpty() && System.currentTimeMillis() - iconNoteAt < 90_000) {
            sb.append(" · ").append(iconNote);
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, Task t) {
        if (t.busy) sb.append(" · ").append(name).append("上传中");
        else if (t.lastAt > 0) {
            // Minutes are floored: 0 shows "刚刚", 59 shows "59分前", and 125 shows "2小时前". Kinds that
            // are neither busy nor ever successful add nothing.
            long min = (System.currentTimeMillis() - t.lastAt) / 60_000;
            sb.append(" · 官网").append(name).append(t.lastOk ? "✓" : "✗")
              .append(min < 1 ? "刚刚" : min < 60 ? min + "分前" : (min / 60) + "小时前");
        }
    }

    /** 用系统浏览器打开官网地址；返回是否成功，打不开就在聊天栏显示地址。 */
    public static boolean openSite(class_310 client) {
        String url = ModConfig.siteUrl();
        try {
            // An empty or malformed address throws while parsing the URI and lands in the catch
            // like any failure to open a browser.
            class_156.method_668().method_673(new URI(url));
            return true;
        } catch (Throwable t) {
            // Without a client or HUD the address is not shown and only false is returned.
            if (client != null && client.field_1705 != null) {
                client.field_1705.method_1743().method_1812(class_2561.method_43470(
                    "打不开浏览器，官网地址是：" + url));
            }
            return false;
        }
    }

    /** 官网地址（空时给提示）。 */
    public static String urlOrHint() {
        String u = ModConfig.siteUrl();
        // Display only; other callers use ModConfig.siteUrl() directly.
        return u.isEmpty() ? "未配置（/eabal site url <地址>）" : u;
    }
}
