/*
 * Loads shop and command data for the browser screens and keeps it in three shared feed objects:
 * SHOP for the item index, DETAIL for the offers of one item, and COMMAND for server commands.
 * Each load goes through SiteHttp.get with a request key, a URL, a force flag, a parser and a
 * callback, and the callback writes the result into the matching feed and increments its revision.
 * The index load first fetches /version so that the index, bucket and tag URLs can carry
 * dataVersion. When a remote result fails or is empty, data is taken from a bundled JSON snapshot
 * and marked offline and stale. Per-item offers are kept in an LRU cache, and tag counts are
 * fetched lazily in the background and applied to the offers already loaded.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商店 / 指令的数据仓库（单例）：
 *     已版本化的 data 数据
 *   → 内置快照（仅断网与首装）。
 *
 * 所有网络走 SiteHttp，屏幕不自己发请求、不自己建缓存。
 *
 * 商品与指令均从远端数据动态解析，不硬编码。
 */
public final class SiteRepository {
    /**
     * All state is held in static fields shared by the whole process, so the class is never
     * instantiated.
     */
    private SiteRepository() {}

    /** 商店界面的分类列表。"全部"为伪类别。 */
    public static final List<String> SHOP_CATEGORIES =
            List.of("全部", "自然资源", "食物耗材", "建筑材料", "武器装备", "其他");

    // ─── 状态（靠单调版本号通知界面重绘） ──────

    /** 商店索引：全部有货物品 + 各自最低售价/最高收价。 */
    public static final class ShopFeed {
        /**
         * Replaced as a whole list, never changed in place, and each replacement increments
         * revision.
         */
        public List<ShopItem> items = List.of();
        public int revision;
        /**
         * Set once any data is filled in, from the remote source or the snapshot; ensureShop skips
         * the load after that unless refreshShop forces one.
         */
        public boolean everLoaded;
        /**
         * Guards against overlapping index loads: loadIndex returns at once while this is true,
         * and only the fetchIndex callback clears it.
         */
        public boolean loading;
        /**
         * Written only when the remote index succeeds, as "updated " followed by the timestamp
         * parseIndex stored.
         */
        public String updated = "";
        /** 真远端成功=false；内置快照=true。 */
        public boolean offline;
        /** 缓存时间戳（快照为 0）；stale=true 表示数据可能过期。 */
        public long savedAt;
        /**
         * Always true for snapshot data, and otherwise copied from the SiteHttp result.
         */
        public boolean stale;
        /** 最近一次尝试的失败原因（null=无）。 */
        public String error;
    }

    /** 当前要看的单个商品档案（按需加载 Bucket）。 */
    public static final class DetailFeed {
        public List<ShopOffer> offers = List.of();
        public int revision;
        /**
         * Set before the fetch starts, so while loading is true it names the requested item while
         * offers may still hold an earlier one.
         */
        public String item = "";
        public boolean loading;
        /**
         * True once offers belong to item, whether they came from the cache, the remote source or
         * the snapshot.
         */
        public boolean ready;
        public boolean offline;
        public long savedAt;
        public boolean stale;
        public String error;
        public boolean snapshot;     // 来自内置退路快照（而非真远端）
    }

    /** 所有指令条目。 */
    public static final class CmdFeed {
        public List<Entry> entries = List.of();
        public int revision;
        public boolean everLoaded;
        public boolean loading;
        public boolean offline;
        public long savedAt;
        public boolean stale;
        public String error;
    }

    /**
     * Mutated from the SiteHttp callbacks and read by the screens, which detect changes through
     * each feed's revision.
     */
    public static final ShopFeed SHOP = new ShopFeed();
    public static final DetailFeed DETAIL = new DetailFeed();
    public static final CmdFeed COMMAND = new CmdFeed();

    /** 当前 data 版本（取自 /version）。 */
    public static String dataVersion = "";

    /**
     * Caps the offers parsed from one remote bucket; snapshot lists are not capped.
     */
    private static final int MAX_OFFERS = 600;
    /** 商品档案内存缓存上限（最近浏览过的 N 个，LRU）。 */
    private static final int DETAIL_CACHE = 48;
    /**
     * The third constructor argument true puts the map in access order, so get() moves an item to
     * the end. removeEldestEntry then drops the least recently viewed item when a put makes the
     * size 49.
     */
    private static final LinkedHashMap<String, List<ShopOffer>> OFFER_CACHE =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<String, List<ShopOffer>> e) {
                    return size() > DETAIL_CACHE;
                }
            };

    /**
     * 标签计数（offer id → [expired, internal]）。
     * 后台异步加载，到达后由 refreshTagCounts() 标到已缓存档案。
     */
    private static volatile Map<String, int[]> TAG_COUNTS = Map.of();
    /**
     * Stops ensureTags from starting a second tag request while one is in flight.
     */
    private static boolean tagsLoading;
    private static boolean tagsEverLoaded;

    /**
     * Request keys passed to SiteHttp.get, one for each kind of request.
     */
    private static final Object K_INDEX   = "index";
    private static final Object K_DETAIL  = "detail";
    private static final Object K_TAGS    = "tags";
    private static final Object K_HOME    = "home";
    private static final Object K_VERSION = "version";

    /**
     * Incremented by loadDetail and refreshShop; a detail callback whose captured value no longer
     * matches returns without touching DETAIL.
     */
    private static int detailGen;                  // 丢弃过期的档案结果
    /**
     * Written by parseIndex and loadSnapshot and read in the fetchIndex callback, so it is
     * volatile.
     */
    private static volatile String INDEX_UPDATED = "";
    /**
     * Set before the resource is read, so the snapshot is parsed at most once even if the read
     * fails.
     */
    private static boolean snapshotLoaded;
    private static List<ShopItem> snapshotItems = List.of();
    private static Map<String, List<ShopOffer>> snapshotOffers = Map.of();
    private static List<Entry> snapshotCommands = List.of();

    // ─── 入口：按需、每项只拉一次（force 才重拉） ────────────────

    public static void ensureShop() {
        // Starts the index and the command loads independently, each only if it has never loaded
        // and is not already in flight.
        if (!SHOP.everLoaded && !SHOP.loading) loadIndex(false);
        if (!COMMAND.everLoaded && !COMMAND.loading) loadCommands(false);
    }

    /**
     * Forces both loads, then invalidates the open detail: bumping detailGen makes any bucket
     * response still in flight get dropped.
     */
    public static void refreshShop() {
        loadIndex(true);
        loadCommands(true);
        detailGen++;
        DETAIL.ready = false;
        DETAIL.loading = false;
        DETAIL.offers = List.of();
        // F5 拿的标签计数可能已变：下次进档案重拉一次（不阻塞此刻）。
        OFFER_CACHE.clear();
        // Clearing this lets the next ensureTags fetch again; TAG_COUNTS keeps its old map until
        // that fetch succeeds.
        tagsEverLoaded = false;
    }

    // ─── 1) /version → 2) 当前版本的 index ──────

    private static void loadIndex(boolean force) {
        if (SHOP.loading) return;
        SHOP.loading = true;
        // A known version is reused unless forced, so only the first load and forced refreshes hit
        // /version.
        if (!dataVersion.isEmpty() && !force) {
            fetchIndex(force);
            return;
        }
        // 取 /version（小 JSON，走 SiteHttp）→ 再拉 index。
        SiteHttp.get(K_VERSION, SiteApi.version(), force, SiteRepository::parseVersion, r -> {
            // On failure dataVersion keeps its previous value, which may be empty, and the index
            // is still fetched with it.
            if (r.ok()) dataVersion = r.value();
            fetchIndex(force);
        });
    }

    private static String parseVersion(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        // Returns an empty string when the "v" field is missing or null.
        return str(o, "v");
    }

    private static void fetchIndex(boolean force) {
        SiteHttp.get(K_INDEX, SiteApi.shopIndex(dataVersion), force, SiteRepository::parseIndex, r -> {
            SHOP.loading = false;
            // An empty item list is handled like a failure, so the screen falls back to the
            // snapshot and never shows an empty shop.
            if (r.ok() && r.value() != null && !r.value().isEmpty()) {
                SHOP.items = r.value(); SHOP.revision++; SHOP.everLoaded = true;
                SHOP.offline = false; SHOP.savedAt = r.savedAt(); SHOP.stale = r.stale();
                SHOP.error = null;
                SHOP.updated = "updated " + INDEX_UPDATED;
            } else {
                // 远端没给出可用索引（失败/空）→ 退到内置快照。
                SHOP.error = r.error() != null ? r.error() : "商品表为空";
                // If the snapshot is empty too, SHOP keeps its old items and everLoaded stays as
                // it was, so the next ensureShop tries again.
                if (loadSnapshot()) {
                    SHOP.items = snapshotItems(); SHOP.revision++; SHOP.everLoaded = true;
                    SHOP.offline = true; SHOP.savedAt = 0L; SHOP.stale = true;
                }
            }
        });
    }

    /** {updated, items:[{name,category,count,minSell,maxBuy,regions[]}], ...} */
    private static List<ShopItem> parseIndex(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        // A side effect read by the fetchIndex callback once parsing has finished.
        INDEX_UPDATED = str(root, "updated");
        JsonArray arr = root.getAsJsonArray("items");
        List<ShopItem> out = new ArrayList<>(arr == null ? 0 : arr.size());
        if (arr != null) for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            // The region count is the length of the "regions" array, or 0 when the field is
            // missing or not an array.
            int regions = o.has("regions") && o.get("regions").isJsonArray()
                    ? o.getAsJsonArray("regions").size() : 0;
            out.add(new ShopItem(str(o, "name"), str(o, "category"),
                    o.has("count") ? o.get("count").getAsInt() : 0,
                    num(o, "minSell"), num(o, "maxBuy"), regions));
        }
        // 默认：数量多的商品在前，同数按名字。
        out.sort(Comparator.comparingInt((ShopItem i) -> -i.count)
                .thenComparing(i -> i.name, String::compareTo));
        // The count is negated so that larger counts sort first: counts 3, 7, 7 for names B, C, A
        // come out as A(7), C(7), B(3).
        return out;
    }

    // ─── 商品档案（按需，单个 Bucket，LRU 缓存） ────────────────

    public static void loadDetail(String itemName, boolean force) {
        // A null or empty name returns at once and leaves DETAIL and detailGen as they were.
        if (itemName == null || itemName.isEmpty()) return;
        detailGen++;
        // Captured so the callback can tell whether a later loadDetail or refreshShop has
        // superseded this request.
        final int g = detailGen;
        DETAIL.item = itemName; DETAIL.error = null; DETAIL.snapshot = false;

        List<ShopOffer> cached = OFFER_CACHE.get(itemName);
        // A cache hit needs no request, and it takes savedAt and stale from SHOP because the cache
        // does not store a bucket's own timestamps.
        if (cached != null && !force) {
            applyTags(cached);                     // 标签出现 → 这里立刻标
            DETAIL.offers = cached;
            DETAIL.revision++; DETAIL.ready = true; DETAIL.loading = false;
            DETAIL.offline = false; DETAIL.savedAt = SHOP.savedAt; DETAIL.stale = SHOP.stale;
            // Still called on a cache hit, so tag counts get fetched even when every view is
            // served from memory.
            ensureTags();
            return;
        }
        DETAIL.loading = true; DETAIL.ready = false;
        ensureTags();                              // 顺手（后台异步）拿标签计数
        // The bucket URL includes dataVersion, so the index must have loaded the version first for
        // the bucket to match it.
        SiteHttp.get(K_DETAIL, SiteApi.shopBucket(itemName, dataVersion), force,
                body -> parseBucket(body, itemName), r -> {
                    if (g != detailGen) return;    // 已点开别的商品 → 丢弃
                    DETAIL.loading = false;
                    if (r.ok() && r.value() != null) {
                        applyTags(r.value());
                        // Empty lists are cached as well, so an item with no shops shows the
                        // no-records message again without a new request.
                        OFFER_CACHE.put(itemName, r.value());
                        DETAIL.offers = r.value(); DETAIL.revision++; DETAIL.ready = true;
                        DETAIL.offline = false; DETAIL.savedAt = r.savedAt(); DETAIL.stale = r.stale();
                        DETAIL.error = r.value().isEmpty() ? "这个商品当前没有商店记录" : null;
                        // Re-applies the tag counts to every cached list and bumps revision, so
                        // offers cached before the tags arrived get their counts too.
                        if (tagsEverLoaded) refreshTagCounts(); // 标签先于商品到 → 现在补标全缓存
                        return;
                    }
                    // 远端失败 → 内置退路快照（有就显示，离线标）；否则报错。
                    DETAIL.error = r.error();
                    // Snapshot offers are not put into OFFER_CACHE, so the next view tries the
                    // remote source again.
                    List<ShopOffer> snap = snapshotOffers(itemName);
                    if (snap != null) {
                        DETAIL.offers = snap; DETAIL.revision++; DETAIL.ready = true;
                        DETAIL.offline = true; DETAIL.snapshot = true;
                        DETAIL.savedAt = 0L; DETAIL.stale = true;
                        DETAIL.error = null;
                    }
                });
    }

    /** 把最新 TAG_COUNTS 一口气标到所有已缓存档案 + 当前档案（标签后到时的追平）。 */
    private static void refreshTagCounts() {
        // applyTags changes the ShopOffer objects in place, so DETAIL.offers is usually a list
        // already in the cache and gets the same values again.
        for (List<ShopOffer> list : OFFER_CACHE.values()) applyTags(list);
        applyTags(DETAIL.offers);
        DETAIL.revision++;     // 让档案页重绘带新标签
    }

    /** Bucket body = 当前版本该物品的全部站点。 */
    private static List<ShopOffer> parseBucket(String body, String itemName) {
        // The body must be a JSON array of groups; only the first group whose "item" equals
        // itemName is read.
        JsonArray groups = JsonParser.parseString(body).getAsJsonArray();
        List<ShopOffer> out = new ArrayList<>();
        for (JsonElement el : groups) {
            JsonObject g = el.getAsJsonObject();
            if (!itemName.equals(str(g, "item"))) continue;
            JsonArray shops = g.getAsJsonArray("shops");
            if (shops != null) for (JsonElement s : shops) {
                // Once 600 offers are collected the inner loop stops, and the break after it ends
                // the scan of groups.
                if (out.size() >= MAX_OFFERS) break;
                JsonObject o = s.getAsJsonObject();
                // The last two arguments are the tag counts, which start at 0 and are filled in
                // later by applyTags.
                out.add(new ShopOffer(str(o, "id"), str(o, "item"), str(o, "type"),
                        num(o, "price"), (int) num(o, "amount"),
                        (int) num(o, "x"), (int) num(o, "y"), (int) num(o, "z"),
                        str(o, "world"), str(o, "region"), (int) num(o, "distance"),
                        str(o, "owner"), str(o, "updated"), str(o, "created"), 0, 0));
            }
            break; // 只取目标物品那组
        }
        sortOffers(out); // 有货优先、可买优先、按价格
        return out;
    }

    /** 有货的（库存>0）排前；同库存再按"可买优先(0)/可卖其次(1)"；再按价格。 */
    public static void sortOffers(List<ShopOffer> list) {
        // The keys in order are: in stock first; then offers whose sell() is true; then price,
        // ascending for sell offers and descending for the rest through negation; then newest
        // first. For example, two in-stock sell offers at 5 and 3 come out as 3, 5, while two
        // non-sell offers at 5 and 3 come out as 5, 3.
        list.sort(Comparator.<ShopOffer>comparingInt(o -> o.amount > 0 ? 0 : 1)
                .thenComparingInt(o -> o.sell() ? 0 : 1)
                .thenComparingDouble(o -> o.sell() ? o.price : -o.price)
                .thenComparingLong(o -> {
                    // Falls back to created when updated is empty, and the result is negated so
                    // that newer times sort earlier.
                    String t = o.updated.isEmpty() ? o.created : o.updated;
                    return -ShopOffer.toMillis(t);              // 越新越前
                }));
    }

    // ─── 标签计数（按需 + 缓存） ────

    /** 后台异步拉一次标签计数（失败静默，不影响商品）。 */
    private static void ensureTags() {
        // At most one request at a time, and after a success no more until refreshShop clears
        // tagsEverLoaded.
        if (tagsEverLoaded || tagsLoading) return;
        tagsLoading = true;
        SiteHttp.get(K_TAGS, SiteApi.tags(dataVersion), false,
                SiteRepository::parseTags, r -> {
                    tagsLoading = false;
                    // A failure leaves tagsEverLoaded false, so the next loadDetail retries
                    // without the user doing anything.
                    if (r.ok() && r.value() != null) {
                        // Replaced by reference, and the volatile write makes the new map visible
                        // to applyTags on any thread.
                        TAG_COUNTS = r.value();
                        tagsEverLoaded = true;
                        refreshTagCounts();      // 标签后到 → 把已缓存的档案即时标上
                    }
                });
    }

    /** {"tags":{"<id>":{"internal":n,"expired":n}}} → id→[expired, internal] */
    private static Map<String, int[]> parseTags(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        JsonObject tags = root.getAsJsonObject("tags");
        // A missing "tags" object gives an empty map, which still counts as loaded, and applyTags
        // then does nothing.
        if (tags == null) return Map.of();
        Map<String, int[]> out = new HashMap<>(tags.size() * 2);
        for (Map.Entry<String, JsonElement> e : tags.entrySet()) {
            // Entries whose value is not an object are skipped and leave no counts.
            if (!e.getValue().isJsonObject()) continue;
            JsonObject o = e.getValue().getAsJsonObject();
            // The index order, expired first and internal second, must match how applyTags reads
            // c[0] and c[1].
            out.put(e.getKey(), new int[]{(int) num(o, "expired"), (int) num(o, "internal")});
        }
        return out;
    }

    /** 把 TAG_COUNTS 命中的标签数写到每条 offer。 */
    private static void applyTags(List<ShopOffer> offers) {
        // Read once into a local, so a concurrent replacement cannot mix two maps within one pass.
        Map<String, int[]> map = TAG_COUNTS;
        if (map.isEmpty()) return;
        for (ShopOffer o : offers) {
            int[] c = map.get(o.id);
            // Offers whose id is absent from the map keep the counts they already have, 0 for
            // freshly parsed remote offers.
            if (c != null) { o.tagExpired = c[0]; o.tagInternal = c[1]; }
        }
    }

    // ─── 指令（主页 SERVER_COMMANDS） ─

    /** 解析主页 SERVER_COMMANDS → 指令条目（走 SiteHttp，失败退到快照）。 */
    public static void loadCommands(boolean force) {
        // Same guard as loadIndex: the flag is cleared only in the callback.
        if (COMMAND.loading) return;
        COMMAND.loading = true;
        SiteHttp.get(K_HOME, SiteApi.home(), force, SiteRepository::parseCommands, r -> {
            COMMAND.loading = false;
            if (r.ok() && r.value() != null && !r.value().isEmpty()) {
                COMMAND.entries = r.value(); COMMAND.revision++; COMMAND.everLoaded = true;
                COMMAND.offline = false; COMMAND.savedAt = r.savedAt(); COMMAND.stale = r.stale();
                COMMAND.error = null;
            } else {
                // Unlike the shop path there is no default message, so error may be null here.
                COMMAND.error = r.error();
                if (loadSnapshot()) {
                    COMMAND.entries = snapshotCommands(); COMMAND.revision++; COMMAND.everLoaded = true;
                    COMMAND.offline = true; COMMAND.savedAt = 0L; COMMAND.stale = true;
                }
            }
        });
    }

    /** 主页 HTML → 指令条目（动态抽 SERVER_COMMANDS）。 */
    private static List<Entry> parseCommands(String html) {
        // Takes the array literal assigned to SERVER_COMMANDS from the page HTML; a null result
        // means it was not found, and the method throws.
        String js = MiniJs.sliceArray(html, "SERVER_COMMANDS");
        if (js == null) throw new IllegalStateException("页面里没有 SERVER_COMMANDS");
        List<Entry> out = new ArrayList<>();
        for (JsonElement el : MiniJs.parse(js).getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            String cmd = str(o, "cmd"), desc = str(o, "desc");
            Entry e = new Entry("cmd:" + cmd, "COMMAND", cmd, "指令", desc, "https://portal.example/");
            e.line("说明", desc);
            out.add(e);
        }
        return out;
    }

    // ─── 内置离线快照（仅断网/首装退路） ─────────────────────────

    private static synchronized boolean loadSnapshot() {
        // Later calls do not read the resource again and only report whether the stored item or
        // command lists hold anything.
        if (snapshotLoaded) return !snapshotItems.isEmpty() || !snapshotCommands.isEmpty();
        snapshotLoaded = true;
        try {
            InputStream in = SiteRepository.class
                    .getResourceAsStream("/assets/eabal_browser/data/site_snapshot.json");
            // A missing resource returns false and leaves every snapshot list empty.
            if (in == null) return false;
            JsonObject root = JsonParser.parseString(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Overwrites the timestamp that parseIndex normally sets.
            INDEX_UPDATED = str(root, "site_updated");

            List<ShopItem> items = new ArrayList<>();
            JsonArray ia = root.getAsJsonArray("shop_items");
            if (ia != null) for (JsonElement el : ia) {
                JsonObject o = el.getAsJsonObject();
                // Takes the region count from the numeric "regionTotal" field, not from an array
                // as parseIndex does.
                items.add(new ShopItem(str(o, "name"), str(o, "category"),
                        o.has("count") ? o.get("count").getAsInt() : 0,
                        num(o, "minSell"), num(o, "maxBuy"),
                        o.has("regionTotal") ? o.get("regionTotal").getAsInt() : 0));
            }
            snapshotItems = items;

            Map<String, List<ShopOffer>> offers = new HashMap<>();
            JsonObject oa = root.getAsJsonObject("shop_offers");
            if (oa != null) for (Map.Entry<String, JsonElement> e : oa.entrySet()) {
                List<ShopOffer> list = new ArrayList<>();
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    // The item name comes from the map key, and the tag counts come from the
                    // snapshot itself, not from TAG_COUNTS.
                    list.add(new ShopOffer(str(o, "id"), e.getKey(), str(o, "type"),
                            num(o, "price"), (int) num(o, "amount"),
                            (int) num(o, "x"), (int) num(o, "y"), (int) num(o, "z"),
                            str(o, "world"), str(o, "region"), (int) num(o, "distance"),
                            str(o, "owner"), str(o, "updated"), str(o, "created"),
                            (int) num(o, "expired"), (int) num(o, "internal")));
                }
                // Sorted once here, so snapshotOffers can return copies without sorting again.
                sortOffers(list);
                offers.put(e.getKey(), list);
            }
            snapshotOffers = offers;

            List<Entry> cmds = new ArrayList<>();
            JsonArray ca = root.getAsJsonArray("commands");
            if (ca != null) for (JsonElement el : ca) {
                JsonObject o = el.getAsJsonObject();
                String cmd = str(o, "cmd"), desc = str(o, "desc");
                Entry e = new Entry("cmd:" + cmd, "COMMAND", cmd, "指令", desc, "https://portal.example/");
                e.line("说明", desc);
                cmds.add(e);
            }
            snapshotCommands = cmds;
            // Offers alone do not count, so a snapshot holding only shop_offers reports false to
            // its callers.
            return !items.isEmpty() || !cmds.isEmpty();
        } catch (Throwable ignore) {
            return false; // 快照坏了不能连累线上路径
        }
    }

    private static List<ShopOffer> snapshotOffers(String itemName) {
        // A lazy load for when no index or command fallback has run yet; once loaded it returns
        // quickly because snapshotLoaded is set.
        if (snapshotItems.isEmpty() && snapshotOffers.isEmpty()) {
            if (!loadSnapshot()) return null;
        }
        List<ShopOffer> l = snapshotOffers.get(itemName);
        if (l == null || l.isEmpty()) return null;
        List<ShopOffer> copy = new ArrayList<>(l);   // 快照每次新拷，标签安全
        applyTags(copy);
        return copy;
    }

    /** 离线商品表。 */
    public static List<ShopItem> snapshotItems() { loadSnapshot(); return snapshotItems; }

    /** 离线指令表。 */
    public static List<Entry> snapshotCommands() { loadSnapshot(); return snapshotCommands; }

    // ─── JSON 小工具 ────────────────────────────────────────────

    private static String str(JsonObject o, String k) {
        // Missing and JSON-null fields both become an empty string, so callers never get null.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        // Missing, null or unparsable values give 0, so a field holding "abc" becomes 0, and the
        // int casts in the callers truncate values, so 12.9 becomes 12.
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }
        catch (Throwable ignore) { return 0; } // 坏字段不拖垮整批
    }

    // ─── 格式化（页面用） ───────────────────────────────────────

    public static int shopItemCount() { return SHOP.items.size(); }

    /** 价格；<=0 显示 "--"（不可买/卖）。 */
    public static String fmtMoney(double v) { return v <= 0 ? "--" : ShopItem.money(v); }

    /** 千分位 2 位小数。 */
    static String localeNum(double v) { return String.format(Locale.ROOT, "%,.2f", v); }

    /** 清空内存档案缓存。 */
    public static void dropMemoryCaches() {
        // Removes every cached item but leaves TAG_COUNTS and the snapshot lists as they are.
        OFFER_CACHE.entrySet().removeIf(e -> true);
    }
}
