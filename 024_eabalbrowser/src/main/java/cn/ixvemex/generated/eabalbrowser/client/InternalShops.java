/*
 * Maintains a list of shop offers inside a fixed coordinate box, merging signs scanned locally by
 * `LocalShops` with offers fetched from the configured website. `ensure` rebuilds when nothing is
 * built yet or either source has changed, then may start a site fetch. Fetches are throttled to
 * one per 60 s after a success and one per 5 min while no fetch has ever succeeded. The fetch
 * callback replaces `site` and rebuilds under the class lock. `rebuild` keeps local offers first,
 * drops site offers whose location, item and type repeat an earlier entry, then sorts and
 * publishes an immutable list with a bumped `revision`.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;

public final class InternalShops {
    private InternalShops() {
    }

    /**
     * Bounds are inclusive and are applied to both local and site offers.
     */
    public static final int MIN_X = 2578;
    public static final int MAX_X = 2613;
    public static final int MIN_Y = 99;
    public static final int MAX_Y = 105;
    public static final int MIN_Z = -4260;
    public static final int MAX_Z = -4178;

    /**
     * Replaced wholesale by an immutable list on each rebuild. Readers can watch `revision` to
     * notice a change.
     */
    public static volatile List<ShopOffer> offers = List.of();
    public static volatile boolean loading;
    public static volatile boolean ready;
    public static volatile String error;
    public static volatile int revision;
    /**
     * Set to `LocalShops.revision` at each rebuild; the initial -1 makes the first `ensure`
     * rebuild.
     */
    private static int lastSourceRev = -1;

    public static volatile List<ShopOffer> site = List.of();
    public static volatile boolean siteLoading;
    /**
     * `siteGot` stays true after the first successful fetch, and `siteSeq` counts successful
     * fetches so `ensure` can see new site data.
     */
    private static volatile boolean siteGot;
    private static volatile long siteAt;
    private static volatile long siteFailAt;
    private static volatile int lastSiteRev = -1;
    private static volatile int siteSeq;

    /**
     * Timestamps are formatted in UTC, for example 86400000 ms becomes "1970-01-02 00:00:00".
     */
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT).withZone(ZoneOffset.UTC);

    public static synchronized void ensure() {
        if (!ready || LocalShops.revision != lastSourceRev || siteSeq != lastSiteRev) {
            rebuild();
        }
        fetchSite();
    }

    public static synchronized void refresh() {
        // Zeroing `siteAt` lifts the 60 s throttle. While no fetch has ever succeeded, the 5 min
        // failure throttle still applies.
        siteAt = 0;
        rebuild();
        fetchSite();
    }

    private static void fetchSite() {
        String base = ModConfig.siteUrl();
        // `siteLoading` is set before the request and cleared in its callback, so only one fetch
        // runs at a time.
        if (base.isEmpty() || siteLoading) {
            return;
        }
        if (!Roles.innerAllowed()) {
            return;
        }
        long t = System.currentTimeMillis();
        // Example: after a success at t=1000, a call at 50000 is skipped and one at 62000 fetches.
        // Failures after a first success leave `siteGot` true, so retries follow this 60 s rule.
        if (siteGot && t - siteAt < 60_000L) {
            return;
        }
        if (!siteGot && t - siteFailAt < 300_000L) {
            return;
        }
        siteLoading = true;
        String url = base + "/api/shops?box=internal&per=200&page=1&sort=last&dir=desc";
        class_310 mc = class_310.method_1551();
        // The player name and code are appended only when in a world with a non-empty code. An
        // encoding exception skips the whole append, because it is thrown before `+=` assigns.
        if (mc.field_1724 != null) {
            String code = SiteAuth.currentCode(mc);
            if (!code.isEmpty()) {
                try {
                    url += "&player=" + URLEncoder.encode(mc.field_1724.method_5477().getString(), "UTF-8")
                            + "&code=" + URLEncoder.encode(code, "UTF-8");
                } catch (Exception ignored) {
                }
            }
        }
        SiteHttp.get("eabal-internal", new SiteApi.Endpoint(url, "eabal-internal", 60_000L), false, InternalShops::parseSite, r -> {
                    siteLoading = false;
                    if (r.ok() && r.value() != null) {
                        site = r.value();
                        siteGot = true;
                        siteAt = System.currentTimeMillis();
                        siteFailAt = 0;
                        error = null;
                        // Bumping `siteSeq` makes the next `ensure` rebuild even when the rebuild
                        // below is skipped.
                        siteSeq++;
                        synchronized (InternalShops.class) {
                            // A rebuild here happens only after one has already run; otherwise the
                            // next `ensure` builds with the new site list.
                            if (ready) rebuild();
                        }
                    } else {
                        siteFailAt = System.currentTimeMillis();
                        error = r.error() == null ? "官网内部商店同步暂不可达" : r.error();
                    }
        });
    }

    /**
     * A body without "items" gives an empty list. Entries that are not objects or lack an item are
     * skipped. A missing coordinate defaults to 0, which lies outside the box, so such entries are
     * dropped; for example, an entry without "y" is dropped because 0 < 99.
     */
    private static List<ShopOffer> parseSite(String body) {
        List<ShopOffer> out = new ArrayList<>();
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        if (!root.has("items")) {
            return out;
        }
        JsonArray arr = root.getAsJsonArray("items");
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String item = str(o, "item");
            if (item.isEmpty()) {
                continue;
            }
            int x = o.has("x") ? o.get("x").getAsInt() : 0;
            int y = o.has("y") ? o.get("y").getAsInt() : 0;
            int z = o.has("z") ? o.get("z").getAsInt() : 0;
            if (x < MIN_X || x > MAX_X || y < MIN_Y || y > MAX_Y || z < MIN_Z || z > MAX_Z) {
                continue;
            }
            long last = o.has("last") ? o.get("last").getAsLong() : 0;
            long first = o.has("first") ? o.get("first").getAsLong() : 0;
            int amount = o.has("amount") ? o.get("amount").getAsInt() : 0;
            // An "out" flag of true forces the amount to 0 whatever "amount" says.
            boolean outOfStock = o.has("out") && o.get("out").getAsBoolean();
            // `statusText` counts offers whose id starts with "site"; `rebuild` builds local
            // offers with "local" in the same first position.
            out.add(new ShopOffer("site", item, str(o, "type"),
                    o.has("price") ? o.get("price").getAsDouble() : 0,
                    outOfStock ? 0 : amount, x, y, z,
                    str(o, "world"), "", 0, str(o, "owner"),
                    last > 0 ? STAMP.format(Instant.ofEpochMilli(last)) : "",
                    first > 0 ? STAMP.format(Instant.ofEpochMilli(first)) : "", 0, 0));
        }
        return List.copyOf(out);
    }

    private static void rebuild() {
        // Both source revisions are recorded first, so `ensure` skips rebuilding until one of them
        // changes again.
        lastSourceRev = LocalShops.revision;
        lastSiteRev = siteSeq;
        List<ShopOffer> out = new ArrayList<>();
        // Keys look like "world;x,y,z;item;type". Local offers are all kept, while a site offer is
        // added only if its key is not yet in the set. That drops both site copies of local offers
        // and site duplicates of earlier site offers.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (LocalShops.Shop s : LocalShops.all()) {
            if (s.x < MIN_X || s.x > MAX_X || s.y < MIN_Y || s.y > MAX_Y
                    || s.z < MIN_Z || s.z > MAX_Z) {
                continue;
            }
            seen.add(s.world + ";" + s.x + "," + s.y + "," + s.z + ";" + s.item + ";" + s.type);
            out.add(new ShopOffer("local", s.item, s.type, s.price, s.amount,
                    s.x, s.y, s.z, s.world, "", 0, s.owner,
                    s.last > 0 ? STAMP.format(Instant.ofEpochMilli(s.last)) : "",
                    s.first > 0 ? STAMP.format(Instant.ofEpochMilli(s.first)) : "", 0, 0));
        }
        for (ShopOffer o : site) {
            if (!seen.add(o.world + ";" + o.x + "," + o.y + "," + o.z + ";" + o.item + ";" + o.type)) {
                continue;
            }
            out.add(o);
        }
        SiteRepository.sortOffers(out);
        offers = List.copyOf(out);
        loading = false;
        ready = true;
        revision++;
    }

    public static String statusText() {
        // Calling `ensure` here means reading the status can itself trigger a rebuild or a site
        // fetch.
        ensure();
        int nSite = 0;
        for (ShopOffer o : offers) {
            if (o.id.startsWith("site")) nSite++;
        }
        return "本机扫到 " + LocalShops.count() + " 家 · 官网同步并入 "
                + nSite + " 家 · 范围内共 " + offers.size() + " 家（官网那份 60 秒一轮）";
    }

    public static String emptyText() {
        // The site note appears only when a site URL is configured and the last fetch left an
        // error; a successful fetch clears `error`.
        String base = ModConfig.siteUrl().isEmpty() ? ""
                : (error != null ? "（官网那份：" + error + "）" : "");
        if (!ModConfig.scanEnabled()) {
            return "清梅商店本机扫牌已关（/eabal scan on 打开）：范围内暂无记录" + base;
        }
        return "范围内还没有任何商店记录：走进 x=" + MIN_X + ".." + MAX_X + "、z=" + MIN_Z + ".." + MAX_Z
                + " 转一转，路过商店招牌就会被清梅商店收进来；别人上传的范围内挂单也会从官网同步进来" + base;
    }

    /**
     * A missing key or a JSON null both read as the empty string.
     */
    private static String str(JsonObject o, String k) {
        return (o.has(k) && !o.get(k).isJsonNull()) ? o.get(k).getAsString() : "";
    }
}
