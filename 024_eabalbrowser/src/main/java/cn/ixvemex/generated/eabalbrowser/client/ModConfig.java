/*
 * Keeps the client's settings in one JSON object that is loaded lazily from eabal_settings.json in
 * the game directory, and keeps login codes the same way in eabal_site_codes.json. Every setter
 * changes the in-memory object and then rewrites the whole file, so after each change the file
 * matches the object. Getters return a default when a key is missing. On/off settings are stored
 * either as JSON booleans or as "on"/"off" strings, depending on the key. Most methods are
 * synchronized on the class, so the lazy load and the writes never interleave.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** 极简配置存储：`eabal_settings.json`。 */
public final class ModConfig {
    /**
     * Pretty printing keeps the saved files readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Stays null until the first store() call and is never reset after that, so edits made to the
     * file while the game runs are not picked up.
     */
    private static JsonObject root;
    private ModConfig() {}

    private static Path file() { return FabricLoader.getInstance().getGameDir().resolve("eabal_settings.json"); }

    /**
     * The empty object is assigned before the read. A missing file, unreadable JSON or a
     * non-object root therefore leaves an empty store instead of null, and the next save replaces
     * the file's old content.
     */
    private static synchronized JsonObject store() {
        if (root == null) {
            root = new JsonObject();
            try {
                Path p = file();
                if (Files.exists(p)) root = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Throwable ignored) {}
        }
        return root;
    }

    /**
     * Writes the whole object. A failed write is dropped silently, so the change lives only in
     * memory. Callers run store() first, so root is non-null here.
     */
    private static synchronized void save() {
        try { Files.writeString(file(), GSON.toJson(root), StandardCharsets.UTF_8); } catch (Throwable ignored) {}
    }

    public static synchronized String get(String key, String def) {
        // A JSON null counts as absent and gives def. Unlike getLong, a value that cannot be read
        // as a string (such as a nested object) throws from here.
        return store().has(key) && !store().get(key).isJsonNull() ? store().get(key).getAsString() : def;
    }
    public static synchronized void put(String key, String value) { store().addProperty(key, value); save(); }

    public static synchronized long getLong(String key, long def) {
        // Any conversion failure, such as a stored "abc", returns def instead of throwing.
        try { return store().has(key) && !store().get(key).isJsonNull() ? store().get(key).getAsLong() : def; }
        catch (Throwable t) { return def; }
    }
    public static synchronized void putLong(String key, long value) { store().addProperty(key, value); save(); }

    /** 自动扫描开关（默认开）。 */
    public static synchronized boolean scanEnabled() { return !store().has("scan_enabled") || store().get("scan_enabled").getAsBoolean(); }
    /**
     * Stored as a JSON boolean. The matching getter treats a missing key as true.
     */
    public static synchronized void setScanEnabled(boolean on) { store().addProperty("scan_enabled", on); save(); }

    /** 记录箱子/容器内容（默认开）。 */
    public static synchronized boolean chestCacheEnabled() { return !store().has("chest_cache_enabled") || store().get("chest_cache_enabled").getAsBoolean(); }
    public static synchronized void setChestCacheEnabled(boolean on) { store().addProperty("chest_cache_enabled", on); save(); }

    /** 引导开关（默认开）。 */
    public static synchronized boolean guideEnabled() { return !store().has("guide_enabled") || store().get("guide_enabled").getAsBoolean(); }
    public static synchronized void setGuideEnabled(boolean on) { store().addProperty("guide_enabled", on); save(); }

    /**
     * 坐标标记的使用方式：both = 写 Xaero 路径点并点亮引导带；guide = 只点亮引导带；
     * waypoint = 只写 Xaero 路径点。未知值按 both 处理。
     */
    public static final String COORD_BOTH = "both";
    public static final String COORD_GUIDE = "guide";          // 只点亮引导带，不写 Xaero 路径点
    public static final String COORD_WAYPOINT = "waypoint";    // 只写 Xaero 路径点，不亮引导带

    /**
     * Separate lazily loaded cache for the codes file, filled the same way as root.
     */
    private static JsonObject codeStore;

    /**
     * Anything other than the exact strings "guide" or "waypoint" reads as "both". For example, a
     * stored "Guide" gives "both".
     */
    public static synchronized String coordMode() {
        String m = get("coord_mode", COORD_BOTH);
        return (COORD_GUIDE.equals(m) || COORD_WAYPOINT.equals(m)) ? m : COORD_BOTH;
    }
    /**
     * Stores the mode without checking it; coordMode() normalizes the value on every read.
     */
    public static synchronized void setCoordMode(String mode) { store().addProperty("coord_mode", mode); save(); }

    /** 按 guideOnly 把 coord_mode 设为 guide 或 both。 */
    public static synchronized void setCoordGuideOnly(boolean guideOnly) { setCoordMode(guideOnly ? COORD_GUIDE : COORD_BOTH); }

    /** 当前是否只点亮引导带（不写 Xaero 路径点）。 */
    public static synchronized boolean coordGuideOnly() { return COORD_GUIDE.equals(coordMode()); }
    /** 当前是否只写 Xaero 路径点（不亮引导带）。 */
    public static synchronized boolean coordWaypointOnly() { return COORD_WAYPOINT.equals(coordMode()); }

    /** 坐标模式的短标签（显示用）。 */
    public static synchronized String coordModeChip() {
        // Switches on the normalized mode, so default covers "both" and every unknown value.
        switch (coordMode()) {
            case COORD_GUIDE: return "坐标=只引导";
            case COORD_WAYPOINT: return "坐标=只路径点";
            default: return "坐标=点+引导";
        }
    }

    /** 坐标模式的长说明文案（解释三档各做什么）。 */
    public static synchronized String coordModeLabel() {
        switch (coordMode()) {
            case COORD_GUIDE: return "只点亮引导带，不写 Xaero 路径点";
            case COORD_WAYPOINT: return "只写 Xaero 路径点，不亮引导带";
            default: return "写 Xaero 路径点 + 点亮引导带";
        }
    }

    // 站点连接
    public static synchronized String siteUrl() {             // 默认官网，可改；去掉末尾斜杠
        // Trailing slashes are stripped so callers can append paths such as "/api/modlist". For
        // example, "x//" becomes "x". A stored empty string comes back empty, and ModList then
        // skips uploading.
        String u = get("site_url", "http://www.site.example");
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }
    /**
     * Null is stored as an empty string and other input is trimmed. put() saves right away.
     */
    public static synchronized void setSiteUrl(String url) { put("site_url", url == null ? "" : url.trim()); }
    public static synchronized String siteToken() { return get("site_token", ""); }
    public static synchronized void setSiteToken(String t) { put("site_token", t == null ? "" : t.trim()); }
    public static synchronized String siteServer() { return get("site_server", ""); }
    public static synchronized void setSiteServer(String n) { put("site_server", n == null ? "" : n.trim()); }
    /**
     * Any stored value except the exact string "off" counts as on, including "OFF".
     */
    public static synchronized boolean siteAuto() { return !"off".equals(get("site_auto", "on")); }      // 默认开
    public static synchronized void setSiteAuto(boolean on) { put("site_auto", on ? "on" : "off"); }
    public static synchronized boolean socialOn() { return !"off".equals(get("site_chat", "on")); } // 聊天默认开
    public static synchronized void setSocialOn(boolean on) { put("site_chat", on ? "on" : "off"); }

    /** 备用节点根（"off" = 关）。 */
    public static synchronized String siteUrlBackup() {
        // Stripped the same way as siteUrl(). "off" in any letter case turns the backup off and is
        // returned as an empty string.
        String u = get("site_url_backup", "http://203.0.113.10");
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return "off".equalsIgnoreCase(u) ? "" : u;
    }
    public static synchronized void setSiteUrlBackup(String url) { put("site_url_backup", url == null ? "" : url.trim()); }
    /** 模组上报开关（固定开）。 */
    public static synchronized boolean siteModsOn() { return true; }

    /** 记账叠图显示（默认开）。 */
    public static synchronized boolean ledgerOverlay() { return !"off".equals(get("ledger_overlay", "on")); }
    public static synchronized void setLedgerOverlay(boolean on) { put("ledger_overlay", on ? "on" : "off"); }
    /** 自动监听（默认关）。 */
    public static synchronized boolean ledgerWatch() { return "on".equals(get("ledger_watch", "off")); }
    /**
     * Unlike the other string switches, only the exact value "on" enables this one, so a missing
     * key means off.
     */
    public static synchronized void setLedgerWatch(boolean on) { put("ledger_watch", on ? "on" : "off"); }
    /** 记账总开关（默认开）。 */
    public static synchronized boolean ledgerOn() { return !"off".equals(get("ledger_on", "on")); }
    public static synchronized void setLedgerOn(boolean on) { put("ledger_on", on ? "on" : "off"); }

    /** 站点登录码存储，按「服|玩家」为键。 */
    private static synchronized JsonObject codes() {
        // Loaded lazily with the same empty-object fallback as store(), but from its own file.
        if (codeStore == null) {
            codeStore = new JsonObject();
            try {
                Path p = FabricLoader.getInstance().getGameDir().resolve("eabal_site_codes.json");
                if (Files.exists(p)) codeStore = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Throwable ignored) {}
        }
        return codeStore;
    }
    /**
     * Not synchronized itself; its only caller, setSiteCode, is synchronized.
     */
    private static void saveCodes() {
        try { Files.writeString(FabricLoader.getInstance().getGameDir().resolve("eabal_site_codes.json"), GSON.toJson(codeStore), StandardCharsets.UTF_8); } catch (Throwable ignored) {}
    }
    public static synchronized String siteCode(String server, String player) {
        // The key is server and player joined by "|". A missing entry gives an empty string.
        String k = server + "|" + player; return codes().has(k) ? codes().get(k).getAsString() : "";
    }
    public static synchronized void setSiteCode(String server, String player, String code) {
        codes().addProperty(server + "|" + player, code); saveCodes();
    }
    /** 地图图层开关（"map_layers" 里列出的层为关闭，其余用默认值）。 */
    public static synchronized boolean mapLayer(String key, boolean dflt) {
        // map_layers lists only hidden layers. For example, with "ores,mobs" stored, key "mobs"
        // gives false, and any key not listed gives dflt.
        for (String k : get("map_layers", "").split(",")) if (k.equals(key)) return false;
        return dflt;
    }
    public static synchronized void setMapLayer(String key, boolean on) {
        // Rebuilds the hidden list without empty entries and without this key. The key is added
        // back only when the layer is turned off. For example, "ores,mobs" with ("ores", true)
        // becomes "mobs".
        List<String> hidden = new ArrayList<>();
        for (String k : get("map_layers", "").split(",")) if (!k.isEmpty() && !k.equals(key)) hidden.add(k);
        if (!on && !hidden.contains(key)) hidden.add(key);
        put("map_layers", String.join(",", hidden));
    }
}
