/*
 * Holds the shop summary from /api/qingmei, cached on disk as qingmei.json, plus per-item shop
 * lists from /api/shops kept in a bounded in-memory cache. ensure() starts a one-time background
 * disk read. It then fetches when nothing has loaded yet or the data is a day old, with a
 * five-minute backoff between retries. swap() replaces items and byName together and bumps
 * revision. ensureDetail() fills the shared DETAIL feed straight from the cache, refreshes entries
 * older than ten minutes, and drops any response for an item that is no longer selected.
 * mergedShops and mergeCount combine the summary with LocalShops.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * 清梅商店资料，全从官网拉：商品汇总（/api/qingmei，原文存本机 qingmei.json）
 * 和单个商品的商店明细（/api/shops，内存里缓存）。
 */
public final class QingMei {
    /** 商品汇总的一条。 */
    public record Item(String name, String iid, int shops, double min, double max,
                       long last, int x, int y, int z, int amount, String world, boolean out, String owner) {
        /** 有世界名才算有坐标。 */
        public boolean hasPos() { return world != null && !world.isEmpty(); }
    }

    /** 商品明细里的一家商店。 */
    public record Shop(String key, String server, String world, int x, int y, int z,
                       String owner, String type, int amount, double price,
                       boolean out, String item, long last) {
        /** 除 "BUY" 以外都算卖。 */
        public boolean sell() { return !"BUY".equals(type); }
        /**
         * Short label: "售" for sell shops, "收" for buy shops.
         */
        public String typeText() { return sell() ? "售" : "收"; }
        public String priceText() { return ShopItem.money(price); }
        public String stockText() {
            // An out-of-stock sell shop shows "缺货"; a full buy shop shows "满仓".
            if (out) return sell() ? "缺货" : "满仓";
            // Adds grouping separators, so 12345 becomes "12,345"; zero or negative amounts show
            // "0".
            return amount > 0 ? String.format(Locale.ROOT, "%,d", amount) : "0";
        }

        public String coords()     { return x + " " + y + " " + z; }
        public String coordsText() { return x + ", " + y + ", " + z; }
        /** 上次更新距今多久。 */
        public String timeText() {
            // A missing or non-positive timestamp shows a dash instead of a time.
            if (last <= 0) return "—";
            // Example: last 150 minutes ago gives hour = 2, so the text is "2小时前"; 3,000 minutes
            // gives "2天前".
            long min = (System.currentTimeMillis() - last) / 60_000L;
            if (min < 1) return "刚刚";
            if (min < 60) return min + "分前";
            long hour = min / 60;
            if (hour < 24) return hour + "小时前";
            return (hour / 24) + "天前";
        }
    }

    public static volatile List<Item> items = List.of();                // 商品汇总（官网原序）
    /**
     * If two summary entries share a name, the later one wins here while both stay in items.
     */
    public static volatile Map<String, Item> byName = Map.of();         // 按品名索引

    public static volatile boolean loading;
    /**
     * Set by the first swap and not cleared anywhere in this class; it gates the TTL and backoff
     * checks in ensure.
     */
    public static volatile boolean everLoaded;
    /** true = 当前数据来自本机缓存或过期缓存。 */
    public static volatile boolean fromCache;
    public static volatile long savedAt;
    public static volatile String error;
    /** 数据每换一次 +1。 */
    public static volatile int revision;

    /** 上一次发起请求的时间戳，给 ensure 的退避用。 */
    private static long lastTry;
    private static final long TTL = 86_400_000L;
    private static final long BACKOFF = 300_000L;

    /**
     * SiteHttp key for the summary request; detail requests use "eabal-shops:" plus the item name.
     */
    private static final String LIST_KEY = "eabal-qingmei";
    /** 这回会话里试过读磁盘缓存没。 */
    private static volatile boolean diskTried;

    private QingMei() {}

    private static Path listFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").resolve("qingmei.json");
    }

    /**
     * 汇总一天内拉过就不动；否则去官网要一回（已有数据时失败五分钟内不重试）。
     * 第一次调用时顺带在后台读本机缓存。
     */
    public static synchronized void ensure() {
        if (!diskTried) {
            diskTried = true;
            if (items.isEmpty()) readDiskInBackground();
        }
        String base = ModConfig.siteUrl();
        // The missing-URL error is shown only until some data has loaded.
        if (base.isEmpty()) { if (!everLoaded) error = "没配官网地址"; return; }
        if (loading) return;
        long t = System.currentTimeMillis();
        // Keys off everLoaded rather than items being non-empty, unlike the detail path.
        if (everLoaded && t - savedAt < TTL) return;        // 汇总够新
        // Until the first successful load there is no backoff: every call while not loading
        // fetches again.
        if (everLoaded && t - lastTry < BACKOFF) return;    // 不反复试
        lastTry = t;
        fetch(false);
    }

    /** 手动刷新，强制重新拉取。 */
    public static synchronized void refresh() {
        // Ignores the TTL and backoff but still waits for any request already in flight.
        if (loading) return;
        lastTry = System.currentTimeMillis();
        fetch(true);
    }

    private static void fetch(boolean force) {
        String base = ModConfig.siteUrl();
        if (base.isEmpty()) return;
        String url = base + "/api/qingmei";
        loading = true;
        SiteHttp.get(LIST_KEY,
                new SiteApi.Endpoint(url, url, TTL),
                force, body -> {
                    List<Item> list = parseItems(body);
                    // Only bodies that parse to at least one item overwrite qingmei.json.
                    if (!list.isEmpty()) writeListDisk(body);
                    return list;
                },
                r -> {
                    loading = false;
                    if (r.ok() && r.value() != null && !r.value().isEmpty()) {
                        swap(r.value(), r.savedAt(), r.stale());
                        error = null;
                    } else {
                        // Any failure sets error but keeps the previous items and byName, so
                        // existing data keeps showing.
                        error = r.error() == null ? "官网汇总暂不可达" : r.error();
                    }
                });
    }

    /** 解析 "items" 数组，没有品名的跳过；解析失败返回空表。 */
    private static List<Item> parseItems(String body) {
        List<Item> out = new ArrayList<>();
        try {
            JsonArray arr = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("items");
            for (JsonElement e : arr) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String name = str(o, "item");
                // Entries without an "item" name are dropped entirely.
                if (name.isEmpty()) continue;
                out.add(new Item(name, str(o, "iid"),
                        o.has("n") ? o.get("n").getAsInt() : 0,
                        num(o, "min"), num(o, "max"),
                        o.has("last") ? o.get("last").getAsLong() : 0,
                        o.has("x") ? o.get("x").getAsInt() : 0,
                        o.has("y") ? o.get("y").getAsInt() : 0,
                        o.has("z") ? o.get("z").getAsInt() : 0,
                        o.has("amount") ? o.get("amount").getAsInt() : 0,
                        str(o, "world"),
                        o.has("out") && o.get("out").getAsBoolean(),
                        str(o, "owner")));
            }
            return out;
        } catch (Throwable ignored) { return List.of(); }
    }

    /** 整体换掉列表和品名索引；at 为 0 时按现在算。 */
    private static void swap(List<Item> list, long at, boolean cached) {
        // Insertion order follows the summary, so iterating byName matches the order of items.
        Map<String, Item> m = new LinkedHashMap<>();
        for (Item it : list) m.put(it.name(), it);
        items = List.copyOf(list);
        byName = m;
        savedAt = at > 0 ? at : System.currentTimeMillis();
        fromCache = cached;
        everLoaded = true;
        revision++;
    }

    /** 启动时在后台读 qingmei.json 顶上；网络结果先到就不覆盖。 */
    private static void readDiskInBackground() {
        Thread t = new Thread(() -> {
            try {
                Path p = listFile();
                if (!Files.isRegularFile(p)) return;
                String body = Files.readString(p, StandardCharsets.UTF_8);
                List<Item> list = parseItems(body);
                if (list.isEmpty()) return;
                /* 以文件修改时间当这份数据的时间 */
                long mt = p.toFile().lastModified();
                class_310.method_1551().execute(() -> {
                    // Holds the class lock so this check-and-swap can't interleave with ensure or
                    // refresh.
                    synchronized (QingMei.class) {
                        // The summary has already loaded from elsewhere, so the older disk copy is
                        // discarded.
                        if (!items.isEmpty()) return;       // 网络已经先到了
                        swap(list, mt, true);
                    }
                });
            } catch (Throwable ignored) {}
        }, "eabal-qingmei-disk");
        t.setDaemon(true);
        try { t.start(); } catch (Throwable ignored) {}
    }

    /**
     * Saves the raw body on a daemon thread and drops any I/O error.
     */
    private static void writeListDisk(String body) {
        Thread t = new Thread(() -> {
            try {
                Path p = listFile();
                Files.createDirectories(p.getParent());
                Files.writeString(p, body, StandardCharsets.UTF_8);
            } catch (Throwable ignored) {}
        }, "eabal-qingmei-save");
        t.setDaemon(true);
        try { t.start(); } catch (Throwable ignored) {}
    }

    /** 汇总里的商品种类数。 */
    public static int count() { return items.size(); }

    /** 本机商店数 + 本机没有的商品在汇总里的商店数。 */
    public static int mergedShops() {
        // Example: local shops for A, A and B, plus summary entries A(5 shops) and C(4 shops),
        // give 3 + 4 = 7.
        Set<String> localItems = new HashSet<>();
        int local = 0;
        for (LocalShops.Shop s : LocalShops.all()) {
            local++;
            localItems.add(s.item);
        }
        int extra = 0;
        for (Item it : items) {
            if (localItems.contains(it.name())) continue;
            extra += it.shops();
        }
        return local + extra;
    }

    /** 本机与汇总合并后的商品种类数。 */
    public static int mergeCount() {
        Set<String> names = new HashSet<>();
        for (LocalShops.Shop s : LocalShops.all()) names.add(s.item);
        int n = names.size();
        for (Item it : items) {
            // Set.add returns true only for names not yet counted, so items present locally or
            // repeated are counted once.
            if (names.add(it.name())) n++;
        }
        return n;
    }

    public static Item find(String name) {
        // Null-safe lookup in the byName index.
        return name == null ? null : byName.get(name);
    }

    public static boolean has(String name) {
        return find(name) != null;
    }

    /** 状态栏提示；没配官网地址或数据是官网刚拉到的时返回 null。 */
    public static String notice() {
        // With no site URL configured there is no notice at all.
        if (ModConfig.siteUrl().isEmpty()) return null;
        // Shown only during the very first load; later background refreshes show no loading text.
        if (loading && !everLoaded) return "正在从官网拉清梅商店汇总…";
        if (everLoaded) {
            return fromCache
                    ? "官网汇总暂不可达，现在是本机缓存那份（离线用本机记录）"
                    : null;
        }
        // Reached when nothing has loaded and no request is running, for example after a failed
        // first fetch.
        return "官网汇总暂不可达（离线用本机记录）";
    }

    /** 当前在看的那件商品的商店明细。 */
    public static final class DetailFeed {
        /**
         * Bumped whenever shops, ready or the item change, so a screen can tell when to redraw.
         */
        public int revision;
        public String item = "";
        public List<Shop> shops = List.of();
        public boolean loading;
        public boolean ready;
        public String error;
    }

    /**
     * A single shared feed: ensureDetail writes it under the class lock and the SiteHttp callback
     * writes it again.
     */
    public static final DetailFeed DETAIL = new DetailFeed();
    private static final int DETAIL_CACHE = 32;
    /**
     * Ten minutes; it is used both for the cache freshness check and as the endpoint TTL passed to
     * SiteHttp.
     */
    private static final long DETAIL_TTL = 600_000L;
    /** 按访问顺序淘汰，最多留 DETAIL_CACHE 件商品的明细。 */
    private static final LinkedHashMap<String, List<Shop>> CACHE = new LinkedHashMap<String, List<Shop>>(16, 0.75F,
            true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<Shop>> e) {
            // The map is access-ordered, so putting a 33rd item evicts the one read least
            // recently.
            return size() > DETAIL_CACHE;
        }
    };
    /**
     * Time each list was stored, used for the ten-minute freshness check.
     */
    private static final Map<String, Long> CACHE_AT = new LinkedHashMap<>();
    /**
     * The item whose detail request is in flight, or "" when none; only one name is tracked at a
     * time.
     */
    private static String requesting = "";

    /** 切到某件商品的明细：有缓存先顶上，缓存过期且没在请求中就去官网拉。 */
    public static synchronized void ensureDetail(String name) {
        if (name == null || name.isEmpty()) return;
        List<Shop> cached = CACHE.get(name);
        Long at = CACHE_AT.get(name);
        if (cached != null) {
            // Only touches DETAIL when switching items or when it isn't ready, so revision isn't
            // bumped on repeat calls.
            if (!name.equals(DETAIL.item) || !DETAIL.ready) {
                DETAIL.item = name;
                DETAIL.shops = cached;
                DETAIL.ready = true;
                DETAIL.loading = false;
                DETAIL.error = null;
                DETAIL.revision++;
            }
            // Example: an entry stored 5 minutes ago is fresh and the call returns; at 12 minutes
            // the cached list stays visible while a new request starts.
            boolean fresh = at != null && System.currentTimeMillis() - at < DETAIL_TTL;
            if (fresh || name.equals(requesting)) return;
        } else if (!name.equals(DETAIL.item)) {
            DETAIL.item = name;
            DETAIL.shops = List.of();
            DETAIL.ready = false;
            DETAIL.error = null;
            DETAIL.revision++;
        }
        String base = ModConfig.siteUrl();
        if (base.isEmpty()) {
            DETAIL.loading = false;
            DETAIL.error = "没配官网地址";
            return;
        }
        DETAIL.loading = true;
        // Starting a request for a new item overwrites this name, so an older request no longer
        // counts as in flight.
        requesting = name;
        // Asks for up to 200 shops for the encoded name, sorted by price from low to high.
        String url = base + "/api/shops?q=" + enc(name) + "&per=200&sort=price&dir=asc";
        String key = "eabal-shops:" + name;
        // force is false, so SiteHttp is free to answer from its own cache within DETAIL_TTL.
        SiteHttp.get(key, new SiteApi.Endpoint(url, key, DETAIL_TTL), false, QingMei::parseShops, r -> {
            if (name.equals(requesting)) requesting = "";
            DETAIL.loading = false;
            // loading was already cleared above, even though a request for the current item may
            // still be pending.
            if (!name.equals(DETAIL.item)) return;   // 已经切到别的商品了
            // Unlike the summary, an empty list is accepted and cached as a valid answer.
            if (r.ok() && r.value() != null) {
                CACHE.put(name, r.value());
                CACHE_AT.put(name, System.currentTimeMillis());
                DETAIL.shops = r.value();
                DETAIL.ready = true;
                DETAIL.error = null;
                DETAIL.revision++;
            } else {
                // The cached list, if any, stays shown; only the error is set.
                DETAIL.error = r.error() == null
                        ? "官网这家商品的明细读取失败"
                        : r.error();
            }
        });
    }

    /**
     * No try/catch here: malformed JSON throws to the caller, SiteHttp. A body without "items"
     * yields an empty list.
     */
    private static List<Shop> parseShops(String body) {
        List<Shop> out = new ArrayList<>();
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        JsonArray arr = root.has("items") ? root.getAsJsonArray("items") : null;
        if (arr == null) return out;
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            String item = str(o, "item");
            if (item.isEmpty()) continue;
            out.add(new Shop(str(o, "key"), str(o, "server"), str(o, "world"),
                    o.has("x") ? o.get("x").getAsInt() : 0,
                    o.has("y") ? o.get("y").getAsInt() : 0,
                    o.has("z") ? o.get("z").getAsInt() : 0,
                    str(o, "owner"), str(o, "type"),
                    o.has("amount") ? o.get("amount").getAsInt() : 0,
                    num(o, "price"),
                    o.has("out") && o.get("out").getAsBoolean(),
                    item,
                    o.has("last") ? o.get("last").getAsLong() : 0));
        }
        return out;
    }

    /**
     * Clears both maps together so no timestamp is left without a list.
     */
    public static synchronized void dropDetailCache() {
        CACHE.clear();
        CACHE_AT.clear();
    }

    private static String str(JsonObject o, String k) {
        // Missing or JSON-null keys give "" so callers can test with isEmpty.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        try {
            // Non-numeric values throw inside the try and become 0.0.
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0.0;
        } catch (Throwable t) { return 0.0; }
    }

    private static String enc(String s) {
        try {
            // Form-encodes the name, so a space becomes "+", and falls back to the raw string on
            // any error.
            return URLEncoder.encode(s, StandardCharsets.UTF_8);
        } catch (Throwable t) { return s; }
    }
}
