/*
 * Turns the map server's markers.json, or a bundled snapshot when no fresh download is available
 * yet, into territories, countries and point markers. It also answers which territory covers a
 * given block coordinate. parseMarkers or applySnapshot fills a private Data holder. assemble then
 * groups its territories into countries, builds a chunk-to-territory grid and attaches each marker
 * to an owning territory. publish copies the result into the static volatile lists under the class
 * lock. ensure() applies the snapshot once and then decides whether a new download is due; fetch
 * completes asynchronously through SiteHttp and clears the loading flag in its callback.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 地图：把 markers.json 解析成领地/国家/网关/标记点对象。 */
public final class MapApi {
    /** 一片领地：一个或多个多边形外环。 */
    public static final class Territory {
        /**
         * country is volatile and non-final because applySnapshot fills an empty country from a
         * countries row after the territory has been constructed.
         */
        public final String name; public volatile String country;
        /**
         * The bbox covers every ring. cx,cz is its integer midpoint, which nearest() uses as the
         * centroid when a marker falls outside the chunk grid.
         */
        public volatile int minX, minZ, maxX, maxZ, cx, cz, color; // 全局 bbox
        /**
         * Snapshot territories carry only a bbox, so contains() falls back to a box test and
         * buildChunkGrid skips them.
         */
        public volatile int[][] rings; // 各外环 flat [x,z,...]（null=快照仅 bbox）
        /**
         * These four lists start empty and are filled only by assemble, from the markers whose
         * owner is this territory.
         */
        public final List<PointMark> gateways = new ArrayList<>();
        public final List<PointMark> warps = new ArrayList<>();
        public final List<PointMark> religions = new ArrayList<>();
        public final List<PointMark> wonders = new ArrayList<>();
        /**
         * Both parsers set this flag, and assemble reads it to pick each country's
         * Country.capital.
         */
        public volatile boolean capital; // 国家主城（capitalareas 或快照 countries 来源）
        Territory(String name, String country, int minX, int minZ, int maxX, int maxZ, int color) {
            this.name = name; this.country = country;
            this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ;
            // Integer division truncates toward zero, so minX=-5 and maxX=0 give cx=-2.
            this.cx = (minX + maxX) / 2; this.cz = (minZ + maxZ) / 2; this.color = color;
        }
        /**
         * Clamped to at least 1 so that a single-column or single-row bbox still yields one chunk
         * in areaChunks().
         */
        public int w() { return Math.max(1, maxX - minX); }
        public int h() { return Math.max(1, maxZ - minZ); }
        /** 点 (x,z) 是否在本领地：无外环按 bbox 判，否则任一外环内即算。 */
        public boolean contains(int x, int z) {
            // Snapshot territories have no rings, so the test is an inclusive bbox check.
            if (rings == null) return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
            for (int[] r : rings) if (inRing(r, x, z)) return true;
            return false;
        }
        /** 按外环包围盒累计的 chunk 数（16×16 块），至少 1。 */
        public long areaChunks() {
            // This counts bbox chunks, not polygon area. A 100×40 bbox gives max(1,6)*max(1,2)=12
            // chunks.
            if (rings == null) return (long) Math.max(1, w() / 16) * Math.max(1, h() / 16);
            long n = 0;
            // Each ring adds its own bbox chunk count. For ring spans of x 100 and z 40 that is
            // 6*2=12, and overlapping rings are counted twice.
            for (int[] r : rings) n += (long) Math.max(1, span(r, true) / 16) * Math.max(1, span(r, false) / 16);
            return Math.max(1, n);
        }
        /**
         * Returns max-min over the x coordinates (even indexes) when xs is true, or the z
         * coordinates (odd indexes) when it is false.
         */
        private static int span(int[] ring, boolean xs) {
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            for (int i = xs ? 0 : 1; i < ring.length; i += 2) { lo = Math.min(lo, ring[i]); hi = Math.max(hi, ring[i]); }
            return hi - lo;
        }
    }
    /** 地图上的一个标记点。 */
    public static final class PointMark {
        public final String name;
        /** 网关 id；传送点用名字，其余为空。 */
        public final String id, sub;
        public final int x, z, color;
        /**
         * kind is empty until a parser tags the marker, so any value outside gw/warp/rel/won means
         * an untagged marker.
         */
        public volatile String kind = ""; // gw/warp/rel/won
        /**
         * Set by assemble: the territory whose chunk holds the point, or otherwise the one with
         * the nearest centroid. It is null only when there are no territories.
         */
        public volatile Territory owner;
        /**
         * Gateways take this from the popup's maintained flag, which defaults to false when
         * absent, or from the snapshot's fifth column, which defaults to true. Other kinds keep
         * true.
         */
        public volatile boolean ok = true; // 网关维护状态
        /**
         * Only wonder markers set these. The other kinds leave them at 0.
         */
        public volatile int minX, minZ, maxX, maxZ; // 奇观：点集包围盒（0=点标记）
        PointMark(String name, String id, String sub, int x, int z, int color) {
            this.name = name; this.id = id; this.sub = sub; this.x = x; this.z = z; this.color = color;
        }
    }
    /** 国家（一个国家可有多个不相连领地；首都所在领地优先）。 */
    public static final class Country {
        /**
         * name is mutable while unowned is fixed at construction. Only the final no-country group
         * passes true.
         */
        public String name; public final boolean unowned;
        public final List<Territory> territories = new ArrayList<>();
        public volatile Territory capital;
        Country(String name) { this(name, false); }
        Country(String name, boolean unowned) { this.name = name; this.unowned = unowned; }
        /** 飞行视角的边界（minX,minZ,maxX,maxZ）：有首都用首都，否则包整国 bbox；无领地返回 null。 */
        public int[] flyBox() {
            // A capital's own bbox wins even when the country has other, distant territories.
            if (capital != null) return new int[]{capital.minX, capital.minZ, capital.maxX, capital.maxZ};
            if (territories.isEmpty()) return null;
            // Starts from the extreme values so the first territory replaces all four.
            int a = Integer.MAX_VALUE, b = Integer.MAX_VALUE, c = Integer.MIN_VALUE, d = Integer.MIN_VALUE;
            for (Territory t : territories) { a = Math.min(a, t.minX); b = Math.min(b, t.minZ);
                c = Math.max(c, t.maxX); d = Math.max(d, t.maxZ); }
            return new int[]{a, b, c, d};
        }
    }
    public static final String MARKERS_URL = "https://map.mcserver.example/tiles/minecraft_overworld/markers.json";
    /**
     * The last argument equals the 24-hour freshness window (86,400,000 ms) that ensure() also
     * checks.
     */
    private static final SiteApi.Endpoint MAP_EP =
            new SiteApi.Endpoint(MARKERS_URL, MARKERS_URL, 24 * 60 * 60 * 1000L);
    /**
     * Cache key handed to SiteHttp.get for this endpoint.
     */
    private static final Object K_MAP = "map";

    /**
     * Each of these lists is replaced wholesale by publish with an immutable copy, so readers
     * never see a list that is still being changed.
     */
    public static volatile List<Country> countries = List.of();
    public static volatile List<Territory> territories = List.of();
    public static volatile List<PointMark> gateways = List.of(), warps = List.of(), religions = List.of(), wonders = List.of();
    public static volatile List<Territory> capitals = List.of(); // 各国首都领地
    /** chunk → 领地归属格（由多边形扫描得到）；null=格数过多已放弃。 */
    private static volatile Map<Long, Territory> chunkGrid;
    /**
     * loading is true from fetch() until the SiteHttp callback runs. online is true only after a
     * successful site download has been published.
     */
    public static volatile boolean loading, online;
    /**
     * Timestamp of the published site data; publish stores 0 for the snapshot.
     */
    public static volatile long savedAt;
    public static volatile String error;
    /**
     * Readers can compare revision values to detect that new lists were published.
     */
    public static volatile int revision; // 每次 publish 递增

    private MapApi() {}

    /** 首次调用先套内置快照；数据不新鲜且不在失败退避期（或还没有数据）时抓取。 */
    public static synchronized void ensure() {
        // The snapshot is applied at most once, and only if nothing has been published yet.
        if (!snapshotApplied) { snapshotApplied = true; if (countries.isEmpty()) applySnapshot(); }
        if (loading) return;
        // Snapshot data has online=false and savedAt=0, so it never counts as fresh and a download
        // is still attempted.
        boolean fresh = online && System.currentTimeMillis() - savedAt < 24 * 60 * 60 * 1000L;
        // lastFetchAttempt starts at 0, so the first call is never inside the five-minute backoff.
        boolean backoff = System.currentTimeMillis() - lastFetchAttempt < 5 * 60 * 1000L;
        // Backoff suppresses retries only when some data exists. With no data at all, every call
        // outside a running load starts another fetch.
        if (fresh || (backoff && !countries.isEmpty())) return;
        // Example: the snapshot has loaded, online is false and no earlier attempt was made, so
        // fetch(false) runs. After a failure, calls within the next 5 minutes return here.
        fetch(false);
    }

    /** 内置快照只在首次 ensure() 时套一次。 */
    private static boolean snapshotApplied;
    private static long lastFetchAttempt;
    /**
     * Skips the freshness and backoff checks, and passes force=true to SiteHttp.
     */
    public static void refresh() { if (!loading) fetch(true); }

    private static void fetch(boolean force) {
        // Set before the request so that concurrent ensure()/refresh() calls see a load in
        // progress.
        loading = true;
        lastFetchAttempt = System.currentTimeMillis();
        // The first lambda converts the body into a fully assembled Data. The second receives the
        // outcome and clears loading whether or not it succeeded.
        SiteHttp.get(K_MAP, MAP_EP, force, body -> {
            Data d = parseMarkers(body);
            assemble(d);
            return d;
        }, r -> {
            loading = false;
            // A successful result with no territories is treated like an error, so the current
            // lists stay published.
            if (r.ok() && r.value() != null && !r.value().territories.isEmpty()) {
                publish(r.value(), true, r.savedAt());
                error = null;
            } else error = r.error();
        });
    }

    public static String statusText() {
        if (countries.isEmpty()) return loading ? "地图数据加载中" : "地图数据未加载";
        // Source label priority: a running load first, then site data, otherwise the snapshot.
        String src = loading ? "刷新中" : online ? "在线" : "内置快照";
        return src + " · 国家 " + countries.size() + " · 领地 " + territories.size()
                + " · 驿站 " + gateways.size() + " · RP点 " + warps.size();
    }

    // ── 解析 ──
    private static final class Data {
        /**
         * Working container filled by a parser and completed by assemble before publish copies it
         * out.
         */
        List<Country> countries = new ArrayList<>(); List<Territory> territories = new ArrayList<>(), capitals = new ArrayList<>();
        List<PointMark> gateways = new ArrayList<>(), warps = new ArrayList<>(), religions = new ArrayList<>(), wonders = new ArrayList<>();
    }

    // markers.json 结构（按组 id）：
    //  · lands_world(领地) / capitalareas(国家主城): points=[{x,z},..] 多边形，面板=tooltip+popup
    //  · transport_gateways(网关): point{x,z}，popup 里嵌一段网关元数据 JSON
    //  · essentials_warps(RP点)/religion(宗教): point{x,z}+tooltip，无结构化 id，唯一键=显示名
    //  · rpgregions_regions(奇观): points 点集
    /** lands_world 的 popup 行 "这块地属于国家 X：" → X */
    private static final Pattern COUNTRY_LINE = Pattern.compile("这块地属于国家\\s*(.+?)[:：]");
    // 网关元数据：非贪婪匹配到首个 }-->
    private static final Pattern GATEWAY_META = Pattern.compile("SIMMC_GATEWAY_V1:(\\{.*?\\})-->", Pattern.DOTALL);

    /** markers.json（group+markers 结构）解析。 */
    private static Data parseMarkers(String body) {
        // The body must be a JSON array of group objects, each with an id and a markers array.
        com.google.gson.JsonArray groups = JsonParser.parseString(body).getAsJsonArray();
        Data d = new Data();
        for (com.google.gson.JsonElement el : groups) {
            com.google.gson.JsonObject g = el.getAsJsonObject();
            String id = str(g, "id");
            com.google.gson.JsonArray ms = g.getAsJsonArray("markers");
            // Groups without a markers array are skipped, and groups with any other id match no
            // case below.
            if (ms == null) continue;
            switch (id) {
                case "lands_world" -> { //领地：points 多边形（所属国家来自 popup 的"属于国家"行）
                    for (com.google.gson.JsonElement m : ms) {
                        com.google.gson.JsonObject o = m.getAsJsonObject();
                        // The first tooltip line becomes the territory name; markers without a
                        // tooltip are dropped.
                        List<String> tt = plainLines(str(o, "tooltip"));
                        if (tt.isEmpty()) continue;
                        // Stays empty when no popup line matches COUNTRY_LINE, which sends the
                        // territory to the no-country group in assemble.
                        String country = "";
                        for (String line : plainLines(str(o, "popup"))) {
                            Matcher mt = COUNTRY_LINE.matcher(line);
                            if (mt.find()) { country = mt.group(1).trim(); break; }
                        }
                        // Markers whose points yield no ring with at least 3 vertices are skipped.
                        int[][] rings = ringsOf(o); if (rings == null) continue;
                        d.territories.add(makeTerritory(tt.get(0), country, rings,
                                parseColor(str(o, "fillColor"), 0x2ECC71)));
                    }
                }
                case "capitalareas" -> { //国家主城：popup 两行=首都名 / 国家名
                    for (com.google.gson.JsonElement m : ms) {
                        com.google.gson.JsonObject o = m.getAsJsonObject();
                        List<String> ls = plainLines(str(o, "popup")); if (ls.isEmpty()) continue;
                        // With a single popup line, the capital's name also serves as its country
                        // name.
                        String terr = ls.get(0), country = ls.size() >= 2 ? ls.get(1) : terr;
                        int[][] rings = ringsOf(o); if (rings == null) continue;
                        Territory t = makeTerritory(terr, country, rings, parseColor(str(o, "color"), 0xE74C3C));
                        t.capital = true; d.territories.add(t);
                    }
                }
                case "transport_gateways" -> { //网关：元数据在 popup 内嵌的注释里
                    for (com.google.gson.JsonElement m : ms) {
                        com.google.gson.JsonObject o = m.getAsJsonObject();
                        // GATEWAY_META stops at the first "}-->", so the captured metadata is the
                        // text from "{" up to that point.
                        Matcher mt = GATEWAY_META.matcher(str(o, "popup")); if (!mt.find()) continue;
                        com.google.gson.JsonObject meta; //坏 JSON 跳过这一条
                        // Any parse failure, including metadata that is not an object, skips only
                        // this gateway.
                        try { meta = JsonParser.parseString(mt.group(1)).getAsJsonObject(); } catch (Throwable t) { continue; }
                        // The metadata id is the gateway's identity. An empty id drops the marker,
                        // and the tooltip name falls back to it.
                        String hid = str(meta, "id"); if (hid.isEmpty()) continue;
                        com.google.gson.JsonObject p = o.has("point") && o.get("point").isJsonObject()
                                ? o.getAsJsonObject("point") : null;
                        if (p == null) continue;
                        String name = str(o, "tooltip").trim();
                        String group = str(meta, "group");
                        boolean maintained = meta.has("maintained") && meta.get("maintained").getAsBoolean();
                        // Example: group "A" with maintained=true gives sub "A · " followed by the
                        // running label. A missing group leaves only the status label.
                        PointMark gw = new PointMark(name.isEmpty() ? hid : name, hid,
                                (group.isEmpty() ? "" : group + " · ") + (maintained ? "运营中" : "欠费"),
                                p.get("x").getAsInt(), p.get("z").getAsInt(), 0x3FA9F5);
                        gw.kind = "gw"; gw.ok = maintained;
                        d.gateways.add(gw);
                    }
                }
                case "essentials_warps" -> { // RP 传送点（Essentials warp）
                    for (com.google.gson.JsonElement m : ms) {
                        com.google.gson.JsonObject o = m.getAsJsonObject();
                        com.google.gson.JsonObject p = o.has("point") && o.get("point").isJsonObject()
                                ? o.getAsJsonObject("point") : null;
                        if (p == null) continue;
                        String name = str(o, "tooltip").trim();
                        // Warps have no structured id, so the trimmed tooltip serves as both the
                        // name and the id.
                        PointMark w = new PointMark(name, name, "RP 活动传送点", p.get("x").getAsInt(), p.get("z").getAsInt(), 0xB07CF0);
                        w.kind = "warp"; d.warps.add(w);
                    }
                }
                case "religion" -> { // 宗教
                    for (com.google.gson.JsonElement m : ms) {
                        com.google.gson.JsonObject o = m.getAsJsonObject();
                        com.google.gson.JsonObject p = o.has("point") && o.get("point").isJsonObject()
                                ? o.getAsJsonObject("point") : null;
                        if (p == null) continue;
                        PointMark r = new PointMark(str(o, "tooltip").trim(), "", "宗教",
                                p.get("x").getAsInt(), p.get("z").getAsInt(), 0xF1C40F);
                        r.kind = "rel"; d.religions.add(r);
                    }
                }
                case "rpgregions_regions" -> { // 奇观区域：取点集包围盒
                    for (com.google.gson.JsonElement m : ms) {
                        com.google.gson.JsonObject o = m.getAsJsonObject();
                        // Fewer than two object points cannot form a box, so the region is
                        // skipped.
                        List<int[]> pts = flatPoints(o); if (pts == null || pts.size() < 2) continue;
                        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
                        for (int[] p : pts) {
                            minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
                            minZ = Math.min(minZ, p[1]); maxZ = Math.max(maxZ, p[1]);
                        }
                        List<String> tt = plainLines(str(o, "tooltip"));
                        // The marker sits at the bbox's integer midpoint. The box coordinates are
                        // copied into sub text and into the min/max fields.
                        PointMark w = new PointMark(tt.isEmpty() ? "奇观" : tt.get(0), "",
                                "奇观 " + minX + " " + minZ + " ~ " + maxX + " " + maxZ,
                                (minX + maxX) / 2, (minZ + maxZ) / 2, parseColor(str(o, "fillColor"), 0xCC0000));
                        w.minX = minX; w.minZ = minZ; w.maxX = maxX; w.maxZ = maxZ;
                        w.kind = "won"; d.wonders.add(w);
                    }
                }
            }
        }
        return d;
    }

    /** 打包快照 → 模型。 */
    private static void applySnapshot() {
        try {
            // A missing resource returns silently, leaving the lists empty until a download
            // succeeds.
            InputStream in = MapApi.class.getResourceAsStream("/assets/eabal_browser/data/map_snapshot.json");
            // Any exception below, such as a short row or a wrong type, abandons the whole
            // snapshot before publish runs.
            if (in == null) return;
            com.google.gson.JsonObject root = JsonParser.parseString(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            Data d = new Data();
            // Territory rows read name, country, minX, minZ, maxX, maxZ and a color at index 8. nz
            // turns a missing section into an empty loop.
            for (com.google.gson.JsonElement el : nz(root.getAsJsonArray("territories"))) {
                com.google.gson.JsonArray a = el.getAsJsonArray();
                d.territories.add(new Territory(a.get(0).getAsString(), a.get(1).getAsString(),
                        a.get(2).getAsInt(), a.get(3).getAsInt(), a.get(4).getAsInt(), a.get(5).getAsInt(),
                        a.get(8).getAsInt()));
            }
            // 首都建模：countries 行指定的主城领地 → Country.capital（领地表里没有就合成一个）
            java.util.Map<String, Territory> byName = new java.util.HashMap<>();
            // When names repeat, the first territory with a given name is the one that gets marked
            // as capital.
            for (Territory t : d.territories) byName.putIfAbsent(t.name, t);
            java.util.Map<String, Country> cs = new java.util.LinkedHashMap<>();
            for (com.google.gson.JsonElement el : nz(root.getAsJsonArray("countries"))) {
                com.google.gson.JsonArray a = el.getAsJsonArray();
                String cname = a.get(0).getAsString();
                Country c = cs.computeIfAbsent(cname, Country::new);
                // Rows with an empty capital name still register the country, but set no capital.
                String tname = a.get(1).getAsString(); if (tname.isEmpty()) continue;
                Territory t = byName.get(tname);
                // A capital absent from the territory rows is added as a bbox-only territory built
                // from the country row's own coordinates and color.
                if (t == null) { // 领地表里没有 → 合成一个首都领地
                    t = new Territory(tname, cname, a.get(2).getAsInt(), a.get(3).getAsInt(),
                            a.get(4).getAsInt(), a.get(5).getAsInt(), a.get(8).getAsInt());
                    t.capital = true; d.territories.add(t); byName.put(tname, t);
                } else { t.capital = true; if (t.country.isEmpty()) t.country = cname; }
                c.capital = t;
            }
            // 其余领地按 country 归国
            for (Territory t : d.territories) {
                if (t.country.isEmpty()) continue;
                Country c = cs.computeIfAbsent(t.country, Country::new);
                // Skips the capital so that the insert at index 0 below does not list it twice.
                if (c.capital != null && c.capital.name.equals(t.name)) continue; // 首都下面单独插到首位
                c.territories.add(t);
            }
            // 首都排首位
            for (Country c : cs.values()) {
                if (c.capital != null) c.territories.add(0, c.capital);
                d.countries.add(c);
            }
            for (com.google.gson.JsonElement el : nz(root.getAsJsonArray("gateways"))) {
                com.google.gson.JsonArray a = el.getAsJsonArray();
                // Rows with only four columns count as maintained.
                boolean ok = a.size() < 5 || a.get(4).getAsBoolean();
                PointMark g = new PointMark(a.get(0).getAsString(), a.get(1).getAsString(),
                        ok ? "运营中" : "欠费", a.get(2).getAsInt(), a.get(3).getAsInt(), 0x3FA9F5);
                g.kind = "gw"; g.ok = ok; d.gateways.add(g);
            }
            for (com.google.gson.JsonElement el : nz(root.getAsJsonArray("warps"))) {
                com.google.gson.JsonArray a = el.getAsJsonArray();
                // Column 0 supplies both the name and the id. The coordinates come from columns 2
                // and 3.
                PointMark w = new PointMark(a.get(0).getAsString(), a.get(0).getAsString(), "RP 活动传送点",
                        a.get(2).getAsInt(), a.get(3).getAsInt(), 0xB07CF0);
                w.kind = "warp"; d.warps.add(w);
            }
            for (com.google.gson.JsonElement el : nz(root.getAsJsonArray("religions"))) {
                com.google.gson.JsonArray a = el.getAsJsonArray();
                // Religion rows hold only name, x and z.
                PointMark r = new PointMark(a.get(0).getAsString(), "", "宗教",
                        a.get(1).getAsInt(), a.get(2).getAsInt(), 0xF1C40F);
                r.kind = "rel"; d.religions.add(r);
            }
            for (com.google.gson.JsonElement el : nz(root.getAsJsonArray("wonders"))) {
                com.google.gson.JsonArray a = el.getAsJsonArray();
                // Wonder rows are name, minX, minZ, maxX, maxZ, color; the marker point is the box
                // midpoint.
                PointMark w = new PointMark(a.get(0).getAsString(), "", "奇观",
                        (a.get(1).getAsInt() + a.get(3).getAsInt()) / 2,
                        (a.get(2).getAsInt() + a.get(4).getAsInt()) / 2, a.get(5).getAsInt());
                w.minX = a.get(1).getAsInt(); w.minZ = a.get(2).getAsInt();
                w.maxX = a.get(3).getAsInt(); w.maxZ = a.get(4).getAsInt();
                w.kind = "won"; d.wonders.add(w);
            }
            // assemble runs here as well, so snapshot markers get owners. publish passes
            // online=false and savedAt=0.
            assemble(d); publish(d, false, 0);
        } catch (Throwable ignored) {} // 快照坏了就忽略
    }

    /**
     * Gson returns null for an absent member, so callers can loop without null checks.
     */
    private static com.google.gson.JsonArray nz(com.google.gson.JsonArray a) {
        return a == null ? new com.google.gson.JsonArray() : a;
    }

    /** 领地 → 国家建模，并把标记点划归所在领地（找不到则最近质心）。 */
    private static void assemble(Data d) {
        List<Country> out = new ArrayList<>();
        List<Territory> ts = d.territories;
        List<PointMark> gws = d.gateways, wps = d.warps, rels = d.religions, wnOut = d.wonders;
        // 先归类：首都领地进 Country.capital，其余领地按 country 归国（无国家归 "?"）。
        Map<String, Country> byCountry = new LinkedHashMap<>();
        List<Territory> nonCapital = new ArrayList<>();
        // Capitals are keyed by their country, or by their own name when the country is empty.
        // Everything else waits in nonCapital.
        for (Territory t : ts) {
            if (t.capital) {
                Country c = byCountry.computeIfAbsent(t.country.isEmpty() ? t.name : t.country, Country::new);
                // 同一国家出现第二个首都 → 先到先得
                if (c.capital != null && !t.name.equals(c.capital.name)) {
                    continue;
                }
                c.capital = t;
            } else nonCapital.add(t);
        }
        // Territories with an empty country collect under the "?" key.
        for (Territory t : nonCapital) {
            Country c = byCountry.computeIfAbsent(t.country.isEmpty() ? "?" : t.country, Country::new);
            c.territories.add(t);
        }
        Country unowned = null;
        for (Country c : byCountry.values()) {
            // The "?" bucket is held back so that it can be appended after sorting, as a separate
            // group.
            if (c.name.equals("?")) { unowned = c; continue; }
            // 首都去重按名字比（同名领地可能是不同对象）
            if (c.capital != null) c.territories.removeIf(t -> t.name.equals(c.capital.name));
            // The following sort orders the whole list by chunk count, the capital included.
            if (c.capital != null) c.territories.add(0, c.capital);
            else c.territories.removeIf(t -> t.name.equals(c.name)); // 无首都国：去掉与国名同名的领地
            // Sorting is by areaChunks() from largest to smallest; List.sort is stable, so ties
            // keep their current order.
            c.territories.sort(Comparator.comparingLong(Territory::areaChunks).reversed()); // 按面积从大到小
            // A country with a capital always has at least that territory, so only countries
            // without a capital can be dropped here.
            if (c.capital == null && c.territories.isEmpty()) continue; // 无首都且无领地的国家不列出
            out.add(c);
        }
        // reversed() applies only to the territory count. Ties are then broken by name in
        // ascending order.
        out.sort(Comparator.comparingInt((Country c) -> c.territories.size()).reversed().thenComparing(c -> c.name));
        if (unowned != null && !unowned.territories.isEmpty()) {
            // 无国家领地单列一组放在最后
            Country un = new Country("\u65e0\u56fd\u5bb6\u9886\u5730", true);
            un.territories.addAll(unowned.territories);
            un.territories.sort(Comparator.comparingLong(Territory::areaChunks).reversed());
            out.add(un);
        }
        // Snapshot territories add no cells, so a pure snapshot yields an empty map and every
        // marker falls back to nearest().
        Map<Long, Territory> grid = buildChunkGrid(ts);
        chunkGrid = grid;
        // 标记点按所在 chunk 的领地归属；格里没有则退最近质心
        for (List<PointMark> list : List.of(gws, wps, rels, wnOut)) {
            // Markers in unclaimed chunks still receive the territory with the nearest centroid,
            // however far away it is.
            for (PointMark p : list) { Territory t = grid == null ? null : grid.get(chunkKey(p.x, p.z)); p.owner = t != null ? t : nearest(ts, p); }
        }
        // These lists are filled only by this step, because parsers create territories with empty
        // lists.
        for (PointMark p : gws) if (p.owner != null) p.owner.gateways.add(p);
        for (PointMark p : wps) if (p.owner != null) p.owner.warps.add(p);
        for (PointMark p : rels) if (p.owner != null) p.owner.religions.add(p);
        for (PointMark p : wnOut) if (p.owner != null) p.owner.wonders.add(p);
        // capitals follows the sorted country order.
        for (Country c : out) if (c.capital != null) d.capitals.add(c.capital);
        d.countries = out;
    }

    private static void publish(Data d, boolean fromSite, long at) {
        synchronized (MapApi.class) {
            // List.copyOf produces unmodifiable lists, so changes to Data afterwards cannot reach
            // readers.
            countries = List.copyOf(d.countries);
            territories = List.copyOf(d.territories);
            gateways = List.copyOf(d.gateways); warps = List.copyOf(d.warps);
            religions = List.copyOf(d.religions); wonders = List.copyOf(d.wonders);
            capitals = List.copyOf(d.capitals);
            // online distinguishes site data from the snapshot, and together with savedAt it
            // drives the freshness test in ensure().
            online = fromSite; savedAt = at; revision++;
        }
    }

    /** 多边形扫描转换 → 每个 chunk 归属首个覆盖它的领地；格数超过 6M 放弃，返回 null。 */
    private static Map<Long, Territory> buildChunkGrid(List<Territory> ts) {
        // putIfAbsent below means that, where territories overlap, the earlier one in the list
        // owns the chunk.
        Map<Long, Territory> grid = new java.util.HashMap<>();
        int total = 0;
        for (Territory t : ts) {
            if (t.rings == null) continue;
            // The limit is checked only before each ringed territory, so a single large territory
            // can push the count well past it. Any overflow discards the whole grid and callers
            // use the slower fallbacks.
            if (total > 6_000_000) return null;
            for (int[] ring : t.rings) {
                // Every ring is scanned across the rows of the territory-wide bbox, not its own.
                int rz0 = Math.floorDiv(t.minZ, 16), rz1 = Math.floorDiv(t.maxZ, 16);
                for (int rz = rz0; rz <= rz1; rz++) {
                    // Each chunk row is sampled at its middle line, z = row*16+8.
                    int y = rz * 16 + 8;
                    List<Integer> xs = new ArrayList<>();
                    for (int i = 0; i < ring.length; i += 2) {
                        // The index wraps so the last vertex joins back to the first.
                        int j = (i + 2) % ring.length;
                        int x1 = ring[i], z1 = ring[i + 1], x2 = ring[j], z2 = ring[j + 1];
                        // The half-open test counts a vertex on the scan line once. Horizontal
                        // edges never match, so z2-z1 cannot be zero.
                        if ((z1 <= y && z2 > y) || (z2 <= y && z1 > y))
                            xs.add(x1 + (int) Math.floor((double) (y - z1) * (x2 - x1) / (z2 - z1)));
                    }
                    // After sorting, consecutive pairs of crossings bound the inside spans.
                    xs.sort(Integer::compareTo);
                    // Example: square (0,0),(40,0),(40,40),(0,40). At row 0 (y=8) the crossings
                    // are [0,40], filling chunks x 0..2; row 1 does the same. At row 2 (y=40) no
                    // edge matches the half-open test, so the square claims 6 chunks.
                    for (int k = 0; k + 1 < xs.size(); k += 2) {
                        int rx0 = Math.floorDiv(xs.get(k), 16), rx1 = Math.floorDiv(xs.get(k + 1), 16);
                        // chunkKey 取方块坐标，chunk 坐标先换回方块坐标
                        for (int rx = rx0; rx <= rx1; rx++) { grid.putIfAbsent(chunkKey(rx * 16, rz * 16), t); total++; }
                    }
                }
            }
        }
        return grid;
    }

    /**
     * Block coordinates are reduced to chunk indexes. The low word is masked so a negative z does
     * not overwrite the high word: x=-1, z=17 gives 0xFFFFFFFF00000001.
     */
    private static long chunkKey(int x, int z) { return ((long) Math.floorDiv(x, 16) << 32) ^ (Math.floorDiv(z, 16) & 0xFFFFFFFFL); }

    private static Territory nearest(List<Territory> ts, PointMark p) {
        Territory best = null; double bd = Double.MAX_VALUE;
        for (Territory t : ts) {
            // Squared Euclidean distance to cx,cz. A strict < keeps the first of equally near
            // territories.
            double dx = t.cx - p.x, dz = t.cz - p.z, d = dx * dx + dz * dz;
            if (d < bd) { bd = d; best = t; }
        }
        return best;
    }

    /** 坐标所在领地（无则 null）：先查 chunk 格，再逐领地判。 */
    public static Territory territoryAt(int x, int z) {
        Map<Long, Territory> g = chunkGrid;
        // A grid hit returns the earliest-listed territory owning that chunk, without checking the
        // exact point.
        if (g != null) { Territory t = g.get(chunkKey(x, z)); if (t != null) return t; }
        // chunk 格没命中 → 逐领地点判；多命中取面积最小的（内嵌的子领地）。
        Territory best = null; long bestArea = Long.MAX_VALUE;
        // The bbox pre-check avoids the ring test for distant territories. When several match, the
        // smallest by areaChunks wins.
        for (Territory t : territories)
            if (x >= t.minX && x <= t.maxX && z >= t.minZ && z <= t.maxZ && t.contains(x, z)) {
                long a = t.areaChunks();
                if (a < bestArea) { bestArea = a; best = t; }
            }
        return best;
    }
    public static String territoryNameAt(int x, int z) { Territory t = territoryAt(x, z); return t == null ? "" : t.name; }

    /**
     * The bbox spans all rings. rings must hold at least one ring with points, which ringsOf
     * guarantees.
     */
    private static Territory makeTerritory(String name, String country, int[][] rings, int color) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] r : rings) for (int i = 0; i < r.length; i += 2) {
            minX = Math.min(minX, r[i]); maxX = Math.max(maxX, r[i]);
            minZ = Math.min(minZ, r[i + 1]); maxZ = Math.max(maxZ, r[i + 1]);
        }
        Territory t = new Territory(name, country, minX, minZ, maxX, maxZ, color);
        t.rings = rings; return t;
    }

    /** 一个领地的全部外环，摊平为 [x,z,...]；少于 3 点的环丢弃，一个不剩则 null。 */
    private static int[][] ringsOf(com.google.gson.JsonObject o) {
        if (!o.has("points")) return null;
        com.google.gson.JsonElement el = o.get("points");
        if (!el.isJsonArray()) return null;
        com.google.gson.JsonArray pts = el.getAsJsonArray();
        if (pts.isEmpty()) return null;
        List<int[]> out = new ArrayList<>();
        // Multiple rings are detected by whether the first element is itself an array.
        if (pts.get(0).isJsonArray()) { // 多环 [[{x,z},..],..]
            for (com.google.gson.JsonElement ring : pts) out.add(flatRing(ring.getAsJsonArray()));
        } else out.add(flatRing(pts)); // 单环 [{x,z},..]
        // A flat length of 4 means two vertices; it is dropped.
        out.removeIf(r -> r.length < 6); // 丢退化环（≤2 顶点）
        return out.isEmpty() ? null : out.toArray(new int[0][]);
    }

    private static int[] flatRing(com.google.gson.JsonArray arr) {
        // Every element must be an object with numeric x and z. Any other shape throws out of the
        // parser.
        int[] r = new int[arr.size() * 2]; int i = 0;
        for (com.google.gson.JsonElement el : arr) { com.google.gson.JsonObject p = el.getAsJsonObject();
            r[i++] = p.get("x").getAsInt(); r[i++] = p.get("z").getAsInt(); }
        return r;
    }

    /** {x,z} 点集（只收对象点）。 */
    private static List<int[]> flatPoints(com.google.gson.JsonObject o) {
        if (!o.has("points")) return null;
        com.google.gson.JsonElement el = o.get("points");
        if (!el.isJsonArray()) return null;
        List<int[]> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : el.getAsJsonArray()) {
            // Unlike flatRing, non-object entries are skipped, so the result may be empty but is
            // never null.
            if (!e.isJsonObject()) continue; // 非对象点跳过
            com.google.gson.JsonObject p = e.getAsJsonObject();
            out.add(new int[]{p.get("x").getAsInt(), p.get("z").getAsInt()});
        }
        return out;
    }

    /** 射线法：(x,z) 是否在单个多边形环内。环 flat 仍带尾点=首点时多出的零长边对奇偶无影响。 */
    static boolean inRing(int[] ring, int x, int z) {
        boolean inside = false;
        // j trails i by one vertex, starting at the last, so each edge (j,i) is visited once,
        // including the closing edge.
        for (int i = 0, j = ring.length - 2; i < ring.length; j = i, i += 2) {
            int xi = ring[i], zi = ring[i + 1], xj = ring[j], zj = ring[j + 1];
            // An edge is tested only when it straddles z, which also keeps zj-zi non-zero. A point
            // exactly on the crossing x does not toggle.
            if ((zi > z) != (zj > z) && x < (double) (xj - xi) * (z - zi) / (zj - zi) + xi) inside = !inside;
        }
        return inside;
    }

    /** HTML 描述 → 纯文本行：每个标签都当行界，各行反转义后去掉空行。 */
    static List<String> plainLines(String html) {
        List<String> out = new ArrayList<>();
        if (html == null || html.isEmpty()) return out;
        // Tags become "|" delimiters, so a literal "|" in the text also splits a line. Example:
        // "<b>A</b><br>B &amp; C" gives ["A", "B & C"].
        String s = html.replaceAll("<[^>]+>", "|");
        for (String part : s.split("\\|")) {
            String p = unescape(part).trim();
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&amp;", "&")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'")
                .replace("\\&quot;", "\"");
    }

    /** "#2ECC71" → 0xFF2ECC71；解析失败用默认色。 */
    static int parseColor(String hex, int dflt) {
        // Accepts only "#" followed by six characters, so "#FFF" or a missing "#" returns the
        // default.
        if (hex == null || hex.length() != 7 || hex.charAt(0) != '#') return dflt;
        // The alpha byte is forced to FF; "#2ECC71" becomes 0xFF2ECC71, which is negative as an
        // int.
        try { return (int) (0xFF000000L | Long.parseLong(hex.substring(1), 16)); }
        catch (NumberFormatException e) { return dflt; }
    }

    private static String str(com.google.gson.JsonObject o, String k) {
        // Absent keys and JSON nulls both become "", so callers check isEmpty() instead of null.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

}
