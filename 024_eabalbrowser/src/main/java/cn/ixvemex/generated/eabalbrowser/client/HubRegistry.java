/*
 * Holds the teleport hubs and a name-and-id index, seeded from a bundled snapshot and then
 * replaced by hubs parsed from a remote markers file fetched through SiteHttp. ensure throttles
 * fetches, fetch passes parseMarkers and a result callback to SiteHttp.get, and swap publishes
 * each new list with its index, source flag and a bumped revision. Callers read the volatile
 * fields directly and use resolveTarget, nearestOrigin and planTravel to turn a region name and
 * two positions into a port travel command.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 传送枢纽登记簿：地图数据文件里 transport_gateways 组的全部枢纽，含元数据。
 *
 * 每个枢纽一个标注，标题 = 枢纽名，气泡里藏机读标签 SIMMC_GATEWAY_V1:{"id":...}。
 * 拉取走 SiteHttp（24h 有效期），内置快照兜底。用途：按地区名找枢纽、
 * 选离玩家最近的原点，拼出 "port travel <原点id> <目的id>" 命令。
 */
public final class HubRegistry {
    /** 地图数据文件。 */
    private static final String MARKERS_URL = "https://map.blockserver.example/tiles/minecraft_overworld/markers.json";
    /**
     * The third argument is 24 × 60 × 60 × 1000 = 86,400,000 ms, the same span ensure treats as
     * fresh.
     */
    private static final SiteApi.Endpoint MAP_EP = new SiteApi.Endpoint(MARKERS_URL, MARKERS_URL, 24L * 60L * 60L * 1000L);
    private static final Object K_HUBS = "hubs";

    /**
     * 一座枢纽。
     * @param name 枢纽显示名（标注标题，缺省时用 id）
     * @param id   传送 id（指令里拼的就是它，不是名字）
     * @param group 分组
     * @param maintained 元数据里的 maintained 标记（选原点时优先）
     */
    public record Hub(String name, String id, int x, int z, String group,
            boolean maintained, int useDistance, int teleportDistance) {}

    /** 一次传送规划的结果：成功 → 可直接执行的 command；失败 → reason。 */
    public record Travel(boolean ok, String command, String originName, String destName, String reason) {}

    /** 当前登记簿；从不为 null，未加载时为空列表。 */
    public static volatile List<Hub> hubs = List.of();
    public static volatile boolean online;   // true ＝ 网站数据，false ＝ 内置快照
    /**
     * Set by fetch and cleared in its callback; ensure and refresh start nothing while it is true.
     */
    public static volatile boolean loading;
    public static volatile long savedAt;     // 网站数据的缓存时间（快照为 0）
    public static volatile String error;
    /** 每次换新数据自增：补全按它缓存、换代才重算。 */
    public static volatile int revision;

    /** 按名字或 id 找全部枢纽（同名可能有多座）；key 经 norm 处理。 */
    private static volatile Map<String, List<Hub>> byName = Map.of();

    private static boolean snapshotApplied;
    /**
     * Starts at 0, so the first ensure is never in backoff.
     */
    private static long lastFetchAttempt;

    private HubRegistry() {}

    /** 确保有数据：首次先上内置快照；网站数据 24h 内不重拉，失败后 5 分钟内不重试（列表为空时除外）。 */
    public static synchronized void ensure() {
        if (!snapshotApplied) {
            snapshotApplied = true;
            if (hubs.isEmpty()) applySnapshot();
        }
        if (loading) return;
        // Example: site data saved 3 hours ago is fresh and nothing is fetched; at 25 hours a
        // fetch starts.
        boolean fresh = online && System.currentTimeMillis() - savedAt < 24L * 60L * 60L * 1000L;
        boolean backoff = System.currentTimeMillis() - lastFetchAttempt < 5L * 60L * 1000L;
        // Backoff only holds while some hubs exist; with an empty list every call that finds
        // loading false fetches again.
        if (fresh || (backoff && !hubs.isEmpty())) return;
        fetch(false);
    }

    /** 手动刷新：强制重拉（忽略缓存）。 */
    public static void refresh() {
        // Skips the freshness and backoff checks and passes force = true to SiteHttp.get.
        if (!loading) fetch(true);
    }

    private static void fetch(boolean force) {
        loading = true;
        // Recorded at the start, so the 5-minute backoff counts from the attempt, not its outcome.
        lastFetchAttempt = System.currentTimeMillis();
        SiteHttp.get(K_HUBS, MAP_EP, force, HubRegistry::parseMarkers, r -> {
            loading = false;
            // An empty list counts as failure, so loaded hubs are never replaced by nothing.
            if (r.ok() && r.value() != null && !r.value().isEmpty()) {
                swap(r.value(), true, r.savedAt());
                error = null;
            } else {
                error = r.error();
                // On failure the current hubs, site or snapshot, stay; online is cleared only when
                // there are none.
                if (online && hubs.isEmpty()) online = false;
            }
        });
    }

    /** 从 markers.json 的 transport_gateways 组解析枢纽；一个都没有则抛异常。 */
    private static List<Hub> parseMarkers(String body) {
        JsonArray groups = JsonParser.parseString(body).getAsJsonArray();
        List<Hub> out = new ArrayList<>();
        for (JsonElement el : groups) {
            JsonObject g = el.getAsJsonObject();
            // Only the first transport_gateways group that has a markers array is read; the break
            // ends the scan after it.
            if (!"transport_gateways".equals(str(g, "id"))) continue;
            JsonArray markers = g.getAsJsonArray("markers");
            if (markers == null) continue;
            for (JsonElement m : markers) {
                Hub hub = parseHub(m.getAsJsonObject());
                if (hub != null) out.add(hub);
            }
            break;
        }
        // An empty parse becomes an exception instead of an empty list.
        if (out.isEmpty()) throw new IllegalStateException("文件里没有 transport_gateways 枢纽");
        return out;
    }

    /**
     * Reluctant .*? with DOTALL stops at the first }-->, across line breaks too, so
     * SIMMC_GATEWAY_V1:{"id":"a1"}--> captures {"id":"a1"}.
     */
    private static final Pattern GATEWAY_META = Pattern.compile("SIMMC_GATEWAY_V1:(\\{.*?\\})-->", Pattern.DOTALL);

    private static Hub parseHub(JsonObject marker) {
        Matcher mt = GATEWAY_META.matcher(str(marker, "popup"));
        if (!mt.find()) return null; // 没有机读标签的标注跳过
        JsonObject meta;
        try {
            meta = JsonParser.parseString(mt.group(1)).getAsJsonObject();
        } catch (Throwable t) {
            // Malformed tag JSON drops only this marker.
            return null;
        }
        String id = str(meta, "id");
        if (id.isEmpty()) return null;
        // A marker without a point object is dropped; a missing x or z inside it becomes 0.
        JsonObject p = marker.has("point") && marker.get("point").isJsonObject() ? marker.getAsJsonObject("point") : null;
        if (p == null) return null;
        String name = str(marker, "tooltip").trim();
        // An empty tooltip falls back to the id; maintained is false unless present and true, and
        // the distances are num values truncated to int.
        return new Hub(name.isEmpty() ? id : name, id,
                p.has("x") ? p.get("x").getAsInt() : 0,
                p.has("z") ? p.get("z").getAsInt() : 0,
                str(meta, "group"),
                meta.has("maintained") && meta.get("maintained").getAsBoolean(),
                (int) num(meta, "useDistance"),
                (int) num(meta, "teleportDistance"));
    }

    /** 内置快照兜底，冷启离线也能用。 */
    private static void applySnapshot() {
        try {
            InputStream in = HubRegistry.class.getResourceAsStream("/assets/eabal_browser/data/hubs_snapshot.json");
            if (in == null) return;
            // The bundled file uses short keys, read positionally here: n name, id, x, z, g group,
            // m maintained, u useDistance, t teleportDistance.
            JsonObject root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("hubs");
            if (arr == null) return;
            List<Hub> out = new ArrayList<>(arr.size());
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                out.add(new Hub(str(o, "n"), str(o, "id"), (int) num(o, "x"), (int) num(o, "z"),
                        str(o, "g"), o.has("m") && o.get("m").getAsBoolean(),
                        (int) num(o, "u"), (int) num(o, "t")));
            }
            // fromSite false and time 0 mean ensure never sees snapshot data as fresh, so a fetch
            // still follows.
            if (!out.isEmpty()) swap(out, false, 0);
        } catch (Throwable ignored) {}
    }

    private static synchronized void swap(List<Hub> list, boolean fromSite, long at) {
        // Each hub goes under its normalised name and its normalised id, hence twice the list
        // size; if both normalise alike it sits twice in one list, which resolveTarget tolerates
        // by keeping only the nearest.
        Map<String, List<Hub>> map = new HashMap<>(list.size() * 2);
        for (Hub h : list) {
            map.computeIfAbsent(norm(h.name()), k -> new ArrayList<>()).add(h);
            map.computeIfAbsent(norm(h.id()), k -> new ArrayList<>()).add(h);
        }
        hubs = List.copyOf(list);
        byName = map;
        online = fromSite;
        savedAt = at;
        revision++;
    }

    /**
     * 地区串 → 对应名字（或 id）的枢纽；同名多座时取离 nearX/nearZ 最近的那座。
     * 找不到返回 null。
     */
    public static Hub resolveTarget(String region, int nearX, int nearZ) {
        if (region == null || region.isEmpty()) return null;
        // Index keys are normalised, so the trimmed raw text hits only input already in normal
        // form; otherwise norm applies, e.g. North_Hub → north hub.
        List<Hub> cands = byName.get(region.trim());
        if (cands == null || cands.isEmpty()) cands = byName.get(norm(region));
        if (cands == null || cands.isEmpty()) return null;
        Hub best = null;
        double bestD = Double.MAX_VALUE;
        for (Hub h : cands) {
            double d = dist2(h.x, h.z, nearX, nearZ);
            // Strict < keeps the earlier candidate on a tie; squared distance ranks like true
            // distance, so no square root is taken.
            if (d < bestD) {
                bestD = d;
                best = h;
            }
        }
        return best;
    }

    /** 给定玩家座标，挑最近的 maintained 枢纽当传送原点；一座都没有才退用全部枢纽。 */
    public static Hub nearestOrigin(double px, double pz) {
        List<Hub> list = hubs;
        if (list.isEmpty()) return null;
        Hub best = null;
        double bestD = Double.MAX_VALUE;
        for (Hub h : list) {
            // First pass: maintained hubs only; best stays null when none are maintained.
            if (!h.maintained()) continue;
            double d = dist2(h.x, h.z, px, pz);
            if (d < bestD) {
                bestD = d;
                best = h;
            }
        }
        if (best != null) return best;
        // bestD is still Double.MAX_VALUE here, so this pass finds the nearest of all hubs.
        for (Hub h : list) { // 没有 maintained 的枢纽时退用全部
            double d = dist2(h.x, h.z, px, pz);
            if (d < bestD) {
                bestD = d;
                best = h;
            }
        }
        return best;
    }

    /**
     * 地区 → 一条可执行的传送命令：离店最近的同名枢纽 = 目的地，离玩家最近的枢纽 = 原点。
     */
    public static Travel planTravel(String region, int shopX, int shopZ, double px, double pz) {
        if (hubs.isEmpty()) {
            return new Travel(false, "", "", "", "枢纽数据还没加载好，稍等再点一次");
        }
        Hub dest = resolveTarget(region, shopX, shopZ);
        if (dest == null) {
            return new Travel(false, "", "", "",
                    "地图网站上没有传送点「" + region + "」对应的枢纽（可能已改名或拆除）");
        }
        Hub origin = nearestOrigin(px, pz);
        if (origin == null) return new Travel(false, "", "", "", "还没有可用的枢纽数据");
        // 只保留可打印 ASCII（去掉引号和反斜杠）拼命令，防止命令注入。
        String cmd = "port travel " + safeId(origin.id()) + " " + safeId(dest.id());
        return new Travel(true, cmd, origin.name(), dest.name(), "");
    }

    /** 状态展示用。 */
    public static String statusText() {
        int n = hubs.size();
        if (n == 0) return loading ? "枢纽加载中" : "枢纽数据未加载";
        // Example: 12 hubs from the site with no refresh running gives 枢纽 12 · 在线.
        String src = loading ? "刷新中" : online ? "在线" : "内置快照";
        return "枢纽 " + n + " · " + src;
    }

    private static String safeId(String id) {
        StringBuilder sb = new StringBuilder(id.length());
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            // Keeps 0x21–0x7E minus double quote, single quote and backslash, so spaces and
            // non-ASCII vanish: 东区 hub-1 becomes hub-1.
            if (c > 0x20 && c < 0x7F && c != '"' && c != '\'' && c != '\\') sb.append(c);
        }
        return sb.toString();
    }

    private static double dist2(double ax, double az, double bx, double bz) {
        double dx = ax - bx, dz = az - bz;
        return dx * dx + dz * dz;
    }

    /** 名字归一：下划线当空格、去首尾空白、小写、连续空白合并。 */
    private static String norm(String s) {
        if (s == null) return "";
        // Example: "  North__Hub " → "  North  Hub " → "north  hub" → "north hub".
        String t = s.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        return t.replaceAll("\\s+", " ");
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        // A missing key, JSON null or any conversion failure, such as a non-numeric string, yields
        // 0.
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }
}
