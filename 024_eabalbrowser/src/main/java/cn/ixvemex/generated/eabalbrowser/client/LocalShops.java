/*
 * On every 100th tick call while scanning is enabled and a world and player exist, checks every
 * block within 16 of the player, reads the four lines of each class_2625 block entity, and turns
 * those parse accepts into Shop records keyed by dimension and coordinates. Records live in a
 * lazily loaded LinkedHashMap backed by a JSON file; all, count, scan and uploadSnapshot share it
 * under the class lock. When a scan adds a record or changes a compared field, revision rises and
 * the file is rewritten.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * 清梅商店本机扫牌：在世界里每 5 秒看一遍玩家周围的告示牌，认得出「出售/收购 + 价格」的就记成一家商店，
 * 存在 config/eabal_browser/local_shops.json。revision 在记录有变时加一（上传与合并看它）。
 */
public final class LocalShops {
    private LocalShops() {}

    /** 一家商店（一块牌子）：type 为 SELL 或 BUY；first/last 是首次/最近看到的时刻。 */
    public static final class Shop {
        public String world = "", item = "", type = "SELL", owner = "";
        public int x, y, z;
        public double price;
        public int amount = 1;
        public long first, last;

        /**
         * Key format is world;x,y,z, e.g. world w at 10, 64, -3 gives w;10,64,-3; the same string
         * keys the map on load and on scan.
         */
        String key() { return world + ";" + x + "," + y + "," + z; }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A cube 33 blocks on a side, so each scan checks 35,937 positions.
     */
    private static final int RADIUS = 16;
    private static final int SCAN_TICKS = 100;
    private static final Pattern SELL = Pattern.compile("出售|卖|SELL", Pattern.CASE_INSENSITIVE);
    private static final Pattern BUY = Pattern.compile("收购|收|BUY", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is a number after $ or ￥, group 2 a number before a unit word; e.g. "$ 12.5" gives
     * 12.5.
     */
    private static final Pattern PRICE = Pattern.compile("[$￥]\\s*(\\d+(?:\\.\\d+)?)|(\\d+(?:\\.\\d+)?)\\s*(?:元|块|金币)");
    /**
     * Group 1 is a count after x, × or *, group 2 a count before a unit word; e.g. "x16" gives 16.
     */
    private static final Pattern AMOUNT = Pattern.compile("(?:[x×*]\\s*(\\d+))|(?:(\\d+)\\s*(?:个|件|组))", Pattern.CASE_INSENSITIVE);

    private static Map<String, Shop> shops;
    /**
     * Only raised inside the synchronized scan; volatile lets other threads read it without the
     * lock.
     */
    public static volatile int revision;
    /**
     * The increment in tick runs only after the world, player and scan-enabled checks pass, so
     * paused time is not counted.
     */
    private static int ticks;

    public static synchronized List<Shop> all() { return new ArrayList<>(store().values()); }

    public static synchronized int count() { return store().size(); }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || !ModConfig.scanEnabled()) return;
        if (++ticks % SCAN_TICKS != 0) return;
        scan(client.field_1687, client.field_1724.method_24515());
    }

    private static synchronized void scan(class_638 world, class_2338 at) {
        // The dimension id enters every key, so equal coordinates in different dimensions stay
        // separate records.
        String dim = world.method_27983().method_29177().toString();
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) for (int dy = -RADIUS; dy <= RADIUS; dy++) for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            class_2338 p = new class_2338(at.method_10263() + dx, at.method_10264() + dy, at.method_10260() + dz);
            class_2586 be = world.method_8321(p);
            if (!(be instanceof class_2625 sign)) continue;
            String[] lines = new String[4];
            // Lines are trimmed so blank lines reach parse as empty strings.
            for (int i = 0; i < 4; i++) lines[i] = sign.method_49853().method_49859(i, false).getString().trim();
            Shop s = parse(lines);
            if (s == null) continue;
            s.world = dim; s.x = p.method_10263(); s.y = p.method_10264(); s.z = p.method_10260();
            Shop old = store().get(s.key());
            // A sign seen before keeps its original first time; last is set to this scan's time.
            s.first = old == null ? now : old.first;
            s.last = now;
            // Only a new key or a change in item, type, price, amount or owner counts; refreshing
            // last alone neither bumps revision nor saves.
            if (old == null || !old.item.equals(s.item) || !old.type.equals(s.type) || old.price != s.price
                    || old.amount != s.amount || !old.owner.equals(s.owner)) changed = true;
            // Putting under an existing key replaces the record but keeps its place in the
            // LinkedHashMap order.
            store().put(s.key(), s);
        }
        if (changed) { revision++; save(); }
    }

    /** 牌子四行 → 商店：有一行写着出售/收购，有一行带价格；其余第一条非空行是商品，再下一条是店主。认不出返回 null。 */
    static Shop parse(String[] lines) {
        int typeLine = -1, priceLine = -1;
        String type = null;
        double price = 0;
        int amount = 1;
        for (int i = 0; i < lines.length; i++) {
            String l = lines[i];
            // Only the first matching line sets the type, and SELL is tried before BUY; one line
            // can be both type and price line.
            if (type == null && SELL.matcher(l).find()) { type = "SELL"; typeLine = i; }
            else if (type == null && BUY.matcher(l).find()) { type = "BUY"; typeLine = i; }
            Matcher m = PRICE.matcher(l);
            // Only the first line with a price is used, and the amount is looked for on that same
            // line, defaulting to 1.
            if (priceLine < 0 && m.find()) {
                price = Double.parseDouble(m.group(1) != null ? m.group(1) : m.group(2));
                priceLine = i;
                Matcher a = AMOUNT.matcher(l);
                if (a.find()) amount = Integer.parseInt(a.group(1) != null ? a.group(1) : a.group(2));
            }
        }
        if (type == null || priceLine < 0) return null;
        Shop s = new Shop();
        s.type = type; s.price = price; s.amount = amount;
        for (int i = 0; i < lines.length; i++) {
            // Remaining non-empty lines fill item then owner; later ones are ignored. Example:
            // ["SELL","Diamond","$5 x3","Alpha"] gives SELL, item Diamond, price 5, amount 3,
            // owner Alpha.
            if (i == typeLine || i == priceLine || lines[i].isEmpty()) continue;
            if (s.item.isEmpty()) s.item = lines[i];
            else if (s.owner.isEmpty()) s.owner = lines[i];
        }
        // A sign with only type and price text and nothing else is rejected.
        return s.item.isEmpty() ? null : s;
    }

    /** 上传用：全部记录；没有记录返回空数组。 */
    public static synchronized JsonArray uploadSnapshot() {
        JsonArray a = new JsonArray();
        for (Shop s : store().values()) a.add(GSON.toJsonTree(s));
        return a;
    }

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").resolve("local_shops.json"); }

    /**
     * Loads the file on first use and keeps the map for the rest of the process; a missing or
     * unreadable file gives an empty map. Every caller holds the class lock.
     */
    private static Map<String, Shop> store() {
        if (shops == null) {
            shops = new LinkedHashMap<>();
            try {
                if (Files.exists(file())) {
                    List<Shop> list = GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8), new TypeToken<List<Shop>>() {}.getType());
                    // If the file lists one position twice, the later record wins.
                    if (list != null) for (Shop s : list) shops.put(s.key(), s);
                }
            } catch (Throwable ignored) {}
        }
        return shops;
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            // Writes the whole map as a JSON array in map order; on error the old file stays.
            Files.writeString(file(), GSON.toJson(new ArrayList<>(store().values())), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }
}
