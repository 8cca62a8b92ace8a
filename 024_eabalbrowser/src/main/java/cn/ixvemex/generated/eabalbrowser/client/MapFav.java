/*
 * Builds the string ids under which map objects are stored as favorites in the "MAP" tab, and
 * reads or flips their state through Favorites. Each id is a type prefix followed by the object's
 * identifying fields, so the same place yields the same id every time. That id can be checked
 * against the set from ids() or passed to on() and toggle().
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.HashSet;
import java.util.Set;

/**
 * 地图收藏的 id 与切换辅助：把地图对象转成稳定的收藏 id。
 */
public final class MapFav {

    public static final String TAB = "MAP";

    private MapFav() {}

    /** 现有地图收藏条目（只取 MAP）的 id 集合。 */
    public static Set<String> ids() {
        Set<String> out = new HashSet<>();
        for (Entry e : Favorites.forTab(TAB)) out.add(e.id);
        return out;
    }
    public static boolean has(Set<String> ids, String id) { return ids.contains(id); }

    /** id 是否已收藏。 */
    public static boolean on(String id) { return Favorites.contains(new Entry(id, TAB, "", "", "", "")); }

    /** 切换 id 的收藏状态，条目带上 title/badge/sub 供展示。 */
    public static boolean toggle(String id, String title, String badge, String sub) {
        Entry probe = new Entry(id, TAB, title, badge, sub, "");
        return Favorites.toggle(probe);
    }

    public static String countryId(String country) { return "MCTY|" + country; }
    /**
     * A null or empty country becomes "?", so a territory named A with no country gets the id
     * "MTRR|?§A".
     */
    public static String territoryId(MapApi.Territory t) { return "MTRR|" + (t.country != null && !t.country.isEmpty() ? t.country : "?") + "§" + t.name; }
    public static String pointId(String kind, MapApi.PointMark p) { return "MPT|" + kind + "|" + p.name + "|" + p.x + "," + p.z; }
    public static String shopId(String tag, String item, int x, int y, int z) { return "MSHP|" + tag + "|" + x + "," + y + "," + z + "|" + item; }
    public static String chestId(ChestCache.Record r) { return "MCHT|" + r.key(); }
    public static String chestId(String world, int x, int y, int z) { return "MCHT|" + world + "," + x + "," + y + "," + z; }

    public static String kindName(String kind) {
        return switch (kind) {
            // Any code other than the four listed, including an empty string, gets the generic
            // fallback label; a null kind throws, as switching on a null String does.
            case "g" -> "港口"; case "w" -> "RP点"; case "r" -> "宗教"; case "o" -> "奇观"; default -> "点位";
        };
    }
}
