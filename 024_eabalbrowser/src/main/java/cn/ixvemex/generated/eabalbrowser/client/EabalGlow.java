/*
 * Keeps the set of names to outline and the player entities currently lit, replacing both on each
 * feed call. feed calls method_5834(true) on every loaded player whose name is listed, calls
 * method_5834(false) on each previously lit player no longer matched, and records whether fewer
 * players were lit than names given.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * 队友描边：TeamHub 每 tick 报来要描边的玩家名，本机把这些玩家实体设成发光（描边），不在名单里的取消。
 * 名单里有人但这边一个都描不上（不在视野/没加载）时，fallbackBox 为真，由 TeamHub 画框代替。
 */
public final class EabalGlow {
    private EabalGlow() {}

    private static final Set<String> names = new HashSet<>();
    private static final Set<class_1657> lit = new HashSet<>();
    private static boolean missing;

    public static void feed(Set<String> team) {
        names.clear();
        names.addAll(team);
        class_310 c = class_310.method_1551();
        Set<class_1657> now = new HashSet<>();
        if (c != null && c.field_1687 != null) {
            for (class_1657 p : c.field_1687.method_18456()) {
                if (names.contains(p.method_5477().getString())) { p.method_5834(true); now.add(p); }
            }
        }
        for (class_1657 p : lit) if (!now.contains(p)) p.method_5834(false);
        lit.clear();
        lit.addAll(now);
        // Example: three names but only two matching loaded players leaves missing true, which
        // fallbackBox reports.
        missing = now.size() < names.size();
    }

    /**
     * Feeding an empty set unlights every lit player and clears missing.
     */
    public static void clear() { feed(Set.of()); }

    /** 名单里有人要描边。 */
    public static boolean armed() { return !names.isEmpty(); }

    /** 有队友没描上，要画框代替。 */
    public static boolean fallbackBox() { return missing; }

    public static String status() {
        if (names.isEmpty()) return "描边高亮：没有要描的队友（进组队房间并打开 /eabal team hl on）";
        return "描边高亮：" + names.size() + " 名队友，已描上 " + lit.size() + " 名" + (missing ? "，其余画框标出" : "");
    }
}
