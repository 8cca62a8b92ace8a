/*
 * Keeps two user lists in the mod config as JSON array strings: quick-access land names under
 * "map_quick_lands" and custom waypoints under "map_custom_waypoints". Every change reads the
 * whole list from config, edits it and writes the full array back. All public methods are
 * synchronized on the class, so these read-modify-write steps do not interleave. Damaged stored
 * JSON is tolerated: reading stops at the first bad element and keeps what came before it.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** 保存在本机配置里的地图快捷项：常用领地与自定义路径点。 */
public final class MapShortcuts {

    public record Waypoint(String name, int x, int y, int z) {}

    private MapShortcuts() {}

    /** 常用领地列表：配置中保存的名字，总是包含默认的"新梅森堡"。 */
    public static synchronized List<String> lands() {
        List<String> out = new ArrayList<>();
        String raw = ModConfig.get("map_quick_lands", "");
        if (!raw.isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                    String name = e.getAsString();
                    // Blank names and repeats are dropped, so a stored ["A","A",""] reads back as
                    // just A.
                    if (!name.isEmpty() && !out.contains(name)) out.add(name);
                }
            } catch (Throwable ignored) {}
        }
        // The default land is put first when absent, so even an empty or unreadable config yields
        // a one-element list.
        if (!out.contains("新梅森堡")) out.add(0, "新梅森堡");
        return out;
    }

    public static synchronized boolean hasLand(String name) { return lands().contains(name); }

    public static synchronized void toggleLand(String name) {
        List<String> out = lands();
        // The default land can never be toggled off, and it is still written into the saved array
        // along with the others.
        if ("新梅森堡".equals(name)) return;
        if (out.contains(name)) out.remove(name); else out.add(name);
        JsonArray a = new JsonArray();
        for (String s : out) a.add(s);
        ModConfig.put("map_quick_lands", a.toString());
    }

    public static synchronized List<Waypoint> waypoints() {
        List<Waypoint> out = new ArrayList<>();
        String raw = ModConfig.get("map_custom_waypoints", "");
        if (raw.isEmpty()) return out;
        try {
            for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                // Missing or non-integer coordinates read as 0 and a missing or null name as an
                // empty string, so one incomplete object does not cut the list short.
                out.add(new Waypoint(text(o, "name"), number(o, "x"), number(o, "y"), number(o, "z")));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    public static synchronized Waypoint addWaypoint(int x, int y, int z) {
        List<Waypoint> out = waypoints();
        // The suffix comes from the current count: with two stored waypoints the new one is
        // numbered 3.
        String name = "自定义路径点 " + (out.size() + 1);
        Waypoint w = new Waypoint(name, x, y, z);
        out.add(w);
        saveWaypoints(out);
        return w;
    }

    public static synchronized void removeWaypoint(int index) {
        List<Waypoint> out = waypoints();
        if (index < 0 || index >= out.size()) return;
        out.remove(index);
        saveWaypoints(out);
    }

    /** 重命名路径点：空名不保存，超过 30 字截断。 */
    public static synchronized boolean renameWaypoint(int index, String name) {
        List<Waypoint> out = waypoints();
        if (index < 0 || index >= out.size()) return false;
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) return false;
        // Length is counted in Java chars, so a 40-char name keeps its first 30.
        if (clean.length() > 30) clean = clean.substring(0, 30);
        Waypoint w = out.get(index);
        out.set(index, new Waypoint(clean, w.x(), w.y(), w.z()));
        saveWaypoints(out);
        return true;
    }

    /**
     * Only the name and three coordinates are written, which is exactly what waypoints() reads
     * back.
     */
    private static void saveWaypoints(List<Waypoint> list) {
        JsonArray a = new JsonArray();
        for (Waypoint w : list) {
            JsonObject o = new JsonObject();
            o.addProperty("name", w.name());
            o.addProperty("x", w.x());
            o.addProperty("y", w.y());
            o.addProperty("z", w.z());
            a.add(o);
        }
        ModConfig.put("map_custom_waypoints", a.toString());
    }

    private static String text(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""; }
    private static int number(JsonObject o, String key) {
        try { return o.has(key) ? o.get(key).getAsInt() : 0; } catch (Throwable ignored) { return 0; }
    }
}
