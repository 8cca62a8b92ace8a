/*
 * Keeps a table of named ports and answers "nearest port" queries by flat x/z distance. On its
 * first call, ensure() starts a background read of ports.json. Unless the table is under a day
 * old, or a retry happened within five minutes, ensure() also asks SiteHttp for /api/ports. The
 * parse step writes non-empty bodies back to disk, and the result callback calls swap(), which
 * installs fresh parallel arrays and bumps revision. The disk result is applied only if count is
 * still zero when its task runs, so a network result that arrived first is kept.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * 「离哪个港口近」对照表。
 *
 * <p>港口列表从官网 /api/ports 拉，拉到的原文存到本机 ports.json；
 * 启动时先在后台读本机那份顶上，官网拉到新的再换掉。
 */
public final class PortIndex {
    /** 港口：名字 + 平面坐标。 */
    public record Port(String name, int x, int z) {}

    /**
     * 最近港口只走平面距离（x,z），y 不参与。
     * 名字和坐标拆成 NAMES/XS/ZS 三条并行数组。
     */
    private static volatile String[] NAMES = new String[0];
    private static volatile int[] XS = new int[0];
    private static volatile int[] ZS = new int[0];

    /** 已装载的港口数（0 = 表还没到，别去算什么最近）。 */
    public static volatile int count;
    /**
     * Set in fetch before the request and cleared in the result callback; ensure and refresh
     * return early while it is true, so requests never overlap.
     */
    public static volatile boolean loading;
    /** true = 显示的版本不是官网刚拉到的（读自本机或过期缓存）。 */
    public static volatile boolean fromCache;
    /**
     * Taken from the result's savedAt or the cached body's "at"; swap falls back to now when that
     * is 0. ensure compares it against TTL.
     */
    public static volatile long savedAt;
    /**
     * Set only when a fetch fails while no table is loaded; a successful swap clears it.
     */
    public static volatile String error;
    /**
     * Bumped on every swap so callers can notice the table changed.
     */
    public static volatile int revision;

    /** 这回会话里试过读磁盘缓存没（只试一回）。 */
    private static boolean diskTried;
    /** 上一次发起请求的时间戳，给 ensure 的退避用。 */
    private static long lastTry;

    /** 表一天内算新；已有表时五分钟内不重试。 */
    private static final long TTL = 86_400_000L;
    /**
     * Five minutes in milliseconds; it applies only while a table is already loaded.
     */
    private static final long BACKOFF = 300_000L;

    private PortIndex() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").resolve("ports.json");
    }

    /**
     * 有表且一天内拉过就不动；否则在后台去官网要一回。
     * 第一次调用时顺带在后台读本机缓存。
     */
    public static synchronized void ensure() {
        // The disk read is attempted once per session, even if ensure runs again before it
        // finishes.
        if (!diskTried) {
            diskTried = true;
            if (count == 0) readDiskInBackground();
        }
        String base = ModConfig.siteUrl();
        // With no site URL configured nothing is fetched, but the disk read above has already been
        // started.
        if (base.isEmpty() || loading) return;
        long t = System.currentTimeMillis();
        // Example: savedAt 10 hours ago is under the 86,400,000 ms TTL, so the call returns here.
        if (count > 0 && t - savedAt < TTL) return;    // 表够新
        // With count at 0 neither check applies, so every call made while the table is empty and
        // not loading starts a fetch.
        if (count > 0 && t - lastTry < BACKOFF) return; // 不空肚子反复试
        lastTry = t;
        fetch(false);
    }

    /** 手动刷新，强制重新拉取。 */
    public static synchronized void refresh() {
        // Skips the TTL and backoff checks but still won't start a second request while one is in
        // flight.
        if (loading) return;
        lastTry = System.currentTimeMillis();
        fetch(true);
    }

    private static void fetch(boolean force) {
        String base = ModConfig.siteUrl();
        if (base.isEmpty()) return;
        String url = base + "/api/ports";
        // Set before the request so a concurrent ensure or refresh sees it and returns.
        loading = true;
        SiteHttp.get("eabal-ports", new SiteApi.Endpoint(url, url, TTL), force,
                body -> {
                    List<Port> list = parsePorts(body);
                    // Only bodies that parse to at least one port are saved, so a bad response
                    // never replaces a good ports.json.
                    if (!list.isEmpty()) writeDisk(body);
                    return list;
                }, r -> {
                    loading = false;
                    // An empty list counts as a failure; the existing table stays in place.
                    if (r.ok() && r.value() != null && !r.value().isEmpty()) {
                        swap(r.value(), r.savedAt(), r.stale());
                        error = null;
                    } else if (count == 0) {
                        /* 已有表时失败不报错，继续用旧表 */
                        error = r.error() == null ? "港口表读取失败" : r.error();
                    }
                });
    }

    /** 启动时在后台线程读本机缓存；网络结果先到就不覆盖。 */
    private static void readDiskInBackground() {
        Thread t = new Thread(() -> {
            List<Port> list;
            long at = 0;
            try {
                Path p = file();
                // With no cache file the thread just ends and the table stays empty until the
                // network answers.
                if (!Files.exists(p)) return;
                String body = Files.readString(p, StandardCharsets.UTF_8);
                list = parsePorts(body);
                // The "at" stamp saved in the body becomes savedAt; 0 makes swap use the current
                // time.
                at = bodyAt(body);
            } catch (Throwable ignored) { return; }
            if (list.isEmpty()) return;
            long stamp = at;
            // The swap is handed to class_310.method_1551().execute rather than done on this
            // thread, and count is rechecked there.
            class_310.method_1551().execute(() -> {
                if (count > 0) return;   // 盘读回来时网络已经顶上来了，行了
                swap(list, stamp, true);
            });
        }, "eabal-ports-disk");
        t.setDaemon(true);
        // If the thread can't start, the disk cache is simply skipped.
        try { t.start(); } catch (Throwable ignored) {}
    }

    /** 解析 "ports" 数组："n" 当名字，为空时用坐标代替；解析失败返回空表。 */
    private static List<Port> parsePorts(String body) {
        List<Port> out = new ArrayList<>();
        try {
            JsonArray arr = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("ports");
            for (JsonElement e : arr) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                // Example: {"x":100,"z":-50} with no "n" yields a port named "100,-50".
                String n = o.has("n") && !o.get("n").isJsonNull() ? o.get("n").getAsString() : "";
                int x = o.has("x") ? o.get("x").getAsInt() : 0;
                int z = o.has("z") ? o.get("z").getAsInt() : 0;
                if (n.isEmpty()) n = x + "," + z;
                out.add(new Port(n, x, z));
            }
            return out;
        } catch (Throwable ignored) { return List.of(); }
    }

    /** 取原文里的 "at" 时间戳；取不到返回 0。 */
    private static long bodyAt(String body) {
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            return o.has("at") ? o.get("at").getAsLong() : 0;
        } catch (Throwable t) { return 0; }
    }

    /** 整体换成新的并行数组；at 为 0 时按现在算。 */
    private static void swap(List<Port> list, long at, boolean cached) {
        int n = list.size();
        String[] ns = new String[n];
        int[] xs = new int[n];
        int[] zs = new int[n];
        for (int i = 0; i < n; i++) {
            Port p = list.get(i);
            ns[i] = p.name(); xs[i] = p.x(); zs[i] = p.z();
        }
        // New arrays are assigned rather than filled in place, so a reader holding the old
        // references still sees one consistent table.
        NAMES = ns; XS = xs; ZS = zs;
        count = n;
        savedAt = at > 0 ? at : System.currentTimeMillis();
        fromCache = cached;
        revision++;
    }

    /**
     * Writes happen on a daemon thread; any I/O error is dropped, leaving the previous file or
     * none.
     */
    private static void writeDisk(String body) {
        Thread t = new Thread(() -> {
            try {
                Path p = file();
                Files.createDirectories(p.getParent());
                Files.writeString(p, body, StandardCharsets.UTF_8);
            } catch (Throwable ignored) {}
        }, "eabal-ports-save");
        t.setDaemon(true);
        try { t.start(); } catch (Throwable ignored) {}
    }

    /** 距 (x,z) 最近的港口下标（平面距离），表空时返回 -1。 */
    public static int nearestIndex(int x, int z) {
        // Reads the three references once so one scan never mixes arrays from two different swaps.
        String[] names = NAMES; int[] xs = XS; int[] zs = ZS;
        /* 先取局部引用，免得中途被换表读到新旧混杂的数组 */
        int best = -1; long bestD = Long.MAX_VALUE;
        for (int i = 0; i < xs.length; i++) {
            // Long arithmetic keeps the squares from overflowing; for example, a difference of
            // 60,000,000 squares to 3.6e15.
            long dx = xs[i] - (long) x;
            long dz = zs[i] - (long) z;
            long d = dx * dx + dz * dz;
            // The strict less-than keeps the earliest port when several are equally near.
            if (d < bestD) { bestD = d; best = i; }
        }
        return names.length == 0 ? -1 : best;
    }

    public static String nearestName(int x, int z) {
        int i = nearestIndex(x, z);
        return i < 0 ? "" : NAMES[i];
    }

    public static int nearestDist(int x, int z) {
        int i = nearestIndex(x, z);
        return i < 0 ? -1 : (int) Math.round(Math.sqrt(dist2(XS[i], ZS[i], x, z)));
    }

    public static String nearestLabel(int x, int z) {
        int i = nearestIndex(x, z);
        if (i < 0) return "";
        // Example: port "A" at a distance of 12.6 gives "A（13m）".
        return NAMES[i] + "（" + (int) Math.round(Math.sqrt(dist2(XS[i], ZS[i], x, z))) + "m）";
    }

    /** 取最近的整个港口，没到就 null。 */
    public static Port nearest(int x, int z) {
        int i = nearestIndex(x, z);
        // Returns a new Port built from the arrays, not a stored instance.
        return i < 0 ? null : new Port(NAMES[i], XS[i], ZS[i]);
    }

    /** 按名字精确查找港口，找不到返回 null。 */
    public static Port byName(String name) {
        // A null or empty name returns null without scanning.
        if (name == null || name.isEmpty()) return null;
        String[] names = NAMES; int[] xs = XS; int[] zs = ZS;
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) return new Port(names[i], xs[i], zs[i]);
        }
        return null;
    }

    public static boolean ready() { return count > 0; }

    /**
     * Computes in double so the square root in nearestDist and nearestLabel gets an exact-enough
     * sum without int overflow.
     */
    private static double dist2(int ax, int az, int bx, int bz) {
        double dx = (double) ax - bx, dz = (double) az - bz;
        return dx * dx + dz * dz;
    }
}
