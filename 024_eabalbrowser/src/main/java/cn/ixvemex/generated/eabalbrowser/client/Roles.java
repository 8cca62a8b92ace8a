/*
 * Resolves role tiers (id, display name, level 0 to 3) from the configured site's /api/role
 * endpoint and caches them on the client. The caller's own role is held in mine and refreshed by
 * tick() about every 60 s. Other names are fetched only indirectly: of() answers from CACHE, and
 * on a miss it queues the name in PENDING and returns USER; a later tick() then sends the pending
 * names in one batched request. Both kinds of request go through SiteHttp.get with a parser lambda
 * and a result callback. selfBusy and batchBusy stop tick() from starting a second request of the
 * same kind before the first one's callback has run.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/*
 * ── 身份档位 ───────────────────────────────────────────────
 * 服务端多级身份（普通/梅梅堡人/管理/主理人），决定哪些功能可用。
 * 档位由服务端 /api/role 给出。
 *
 * 两路取法：
 * - 本人：/api/role?player=（约 60s 刷新一次）；
 * - 其他玩家：收集待查名字 → /api/role?players=（每批 ≤64，去重，结果缓存）。
 */
public final class Roles {

    /** 档位：id ∈ user/member/admin/owner，name 展示名 */
    public record Role(String id, String name, int level) {}

    /**
     * Default for empty names, cache misses and names still waiting in PENDING; mine also holds it
     * until the first successful fetch.
     */
    public static final Role USER = new Role("user", "普通玩家", 0);

    /** 本人档位 */
    private static volatile Role mine = USER;
    private static volatile long mineAt;

    /** 名字 → 档位 缓存 */
    private static final Map<String, Role> CACHE = new ConcurrentHashMap<>();
    /** 缓存写入时间：逐条 TTL */
    private static final Map<String, Long> CACHE_AT = new ConcurrentHashMap<>();
    /** 缓存逐条 TTL（5 分钟） */
    private static final long ENTRY_TTL = 5 * 60_000L;
    /** 上次批量拉取时间（90s 一批） */
    private static volatile long batchAt;
    /** 待解析名字（of() 未命中缓存时入队，tick 批量查询） */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    /**
     * Each flag is set just before its request and cleared first thing in its callback; while it
     * is true, tick() skips that kind of request.
     */
    private static volatile boolean selfBusy;
    private static volatile boolean batchBusy;

    private Roles() {}

    // ── 读 ────────────────────────────────────────────────

    public static Role mine() { return mine; }

    /** 我的档位是否已首次取回（mineAt>0） */
    public static boolean known() { return mineAt > 0; }

    /** 对〈梅梅堡人(1) 及以上〉开放（level≥1） */
    public static boolean innerAllowed() { return mine.level() >= 1; }

    /** 锁提示话术 */
    public static String lockText() {
        return "这里只对「梅梅堡人」及以上身份开放。你现在的身份："
                + mine.name() + " —— 去官网「我的数据」点「申请成为梅梅堡人」，"
                + "管理员在「身份审核」里点通过就解锁。";
    }

    /** 某玩家的档位：本人返回 mine；其他走缓存（未取到当 USER） */
    public static Role of(String player) {
        net.minecraft.class_310 c = net.minecraft.class_310.method_1551();
        if (player == null || player.isEmpty()) return USER;
        // The caller's own name is compared case-insensitively, but CACHE and PENDING use the
        // exact spelling, so names that differ only in case are cached separately.
        if (c.field_1724 != null && player.equalsIgnoreCase(c.field_1724.method_5477().getString())) return mine;
        Role r = CACHE.get(player);
        // The name stays USER until a batch response contains it; names the server leaves out stay
        // in PENDING and are asked for again in later batch windows.
        if (r == null) { PENDING.add(player); return USER; } // 待 tick 批量查
        return r;
    }

    // ── tick：本人按时刷新 + PENDING 批量取 ─────────────
    public static void tick(net.minecraft.class_310 client) {
        // Nothing is fetched while field_1724 is null or no site URL is configured, so mine keeps
        // its last value.
        if (client.field_1724 == null || ModConfig.siteUrl().isEmpty()) return;
        long now = System.currentTimeMillis();
        if (now - mineAt > 60_000 && !selfBusy) fetchMine();
        if (now - batchAt > 90_000 && !batchBusy) {
            // 无时间戳或超 TTL 的名字才重查
            List<String> need = new ArrayList<>();
            for (String n : PENDING) {
                Long at = CACHE_AT.get(n);
                // A name whose CACHE_AT entry is younger than ENTRY_TTL stays in PENDING but is
                // not sent.
                if (at == null || now - at > ENTRY_TTL) need.add(n);
            }
            // batchAt changes only when a batch is actually sent, so when nothing needs sending
            // this check runs again on every tick.
            if (!need.isEmpty()) fetchBatch(need);
        }
    }

    private static void fetchMine() {
        // This chain relies on tick() having already checked that field_1724 is not null.
        String player = net.minecraft.class_310.method_1551().field_1724.method_5477().getString();
        String url = ModConfig.siteUrl() + "/api/role?player=" + enc(player);
        selfBusy = true;
        SiteHttp.get("roles:mine", new SiteApi.Endpoint(url, url, 30_000), true,
                body -> { JsonObject o = parse(body); if (o == null) return null;
                    return new Role(str(o, "role"), str(o, "roleName"), level(str(o, "role"))); },
                res -> { selfBusy = false;
                    if (res.ok() && res.value() != null) { mine = res.value(); mineAt = System.currentTimeMillis(); }
                    else mineAt = System.currentTimeMillis() - 55_000; }); // 失败后约 5s 重试
    }

    private static void fetchBatch(List<String> names) {
        StringBuilder sb = new StringBuilder(); int n = 0;
        // Duplicates are removed in order and at most 64 names are sent; with 100 pending, the
        // first 64 go now and the rest stay in PENDING for a batch at least 90 s later.
        for (String p : new LinkedHashSet<>(names)) { if (n >= 64) break;
            if (n > 0) sb.append(','); sb.append(enc(p)); n++; }
        if (n == 0) return;
        String url = ModConfig.siteUrl() + "/api/role?players=" + sb;
        // batchAt is stamped when the request is sent, so the 90 s gap holds whether the request
        // succeeds or fails.
        batchBusy = true; batchAt = System.currentTimeMillis();
        SiteHttp.get("roles:batch", new SiteApi.Endpoint(url, url, 30_000), true,
                body -> { JsonObject o = parse(body); if (o == null || !o.has("roles")) return null;
                    Map<String, Role> out = new HashMap<>();
                    for (JsonElement e : o.getAsJsonArray("roles")) { JsonObject r = e.getAsJsonObject();
                        String p = str(r, "player"); if (!p.isEmpty()) out.put(p, new Role(str(r, "role"), str(r, "roleName"), level(str(r, "role")))); }
                    return out; },
                res -> { batchBusy = false; if (res.ok() && res.value() != null) {
                    long at = System.currentTimeMillis();
                    // All entries from one response share a single timestamp; the keys are the
                    // player strings exactly as the server returned them.
                    for (Map.Entry<String, Role> en : res.value().entrySet()) { CACHE.put(en.getKey(), en.getValue()); CACHE_AT.put(en.getKey(), at); PENDING.remove(en.getKey()); } } });
    }

    /**
     * Any parse exception, or JSON that is not an object, yields null.
     */
    private static JsonObject parse(String body) { try { JsonElement e = JsonParser.parseString(body); return e.isJsonObject() ? e.getAsJsonObject() : null; } catch (Throwable t) { return null; } }
    /**
     * Missing keys and JSON null both read as the empty string.
     */
    private static String str(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    /**
     * Any unknown or empty id maps to level 0, the same as user.
     */
    private static int level(String id) { return switch (id) { case "owner" -> 3; case "admin" -> 2; case "member" -> 1; default -> 0; }; }

    /** 档位取色：主理人金 / 管理粉红 / 梅梅堡人绿 / 普通灰 */
    public static int color(Role r) {
        // Colours are ARGB with full alpha; any id not listed falls back to the grey.
        return switch (r.id()) {
            case "owner" -> 0xFFF6C445; case "admin" -> 0xFFE88A92; case "member" -> 0xFF7FCBA4; default -> 0xFF9AA7B8;
        };
    }

    /**
     * URLEncoder form encoding turns a space into '+'; if encoding throws, the raw name is used.
     */
    private static String enc(String s) { try { return java.net.URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; } }
}
