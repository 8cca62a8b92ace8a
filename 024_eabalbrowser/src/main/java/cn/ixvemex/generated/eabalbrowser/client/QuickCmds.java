/*
 * Keeps two small lists in ModConfig as JSON array strings: quick commands under "player_cmds" and
 * favourite player names under "fav_players", plus a "fav_alert" switch. No copy is held in
 * memory. Every read parses the stored string again, and every change re-reads the list, edits it
 * and writes the whole array back. list() falls back to DEFAULTS only when the stored string is
 * empty or unparseable, so the first add() or remove() that saves also stores the defaults. run()
 * fills a player name into a command and sends it through field_1724.field_3944.method_45730.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_310;

/*
 * ── 玩家窗口的【快捷指令】 + 【收藏好友】 ─────────────────
 * 「快捷指令」= 预设的带 {player} 槽位的游戏指令（打招呼/tpa/组队…）：
 *   点一下，自动把 {player} 换成当前选中玩家名，再以【你自己的
 *   账号】发出去 —— 效果跟你手打一样，模组只是帮你填名字。
 *   指令存在本机配置里。
 *
 * 「收藏好友」= 一张按游戏名记的收藏名单，存在本机配置里。
 */
public final class QuickCmds {

    /** 一条快捷指令 */
    public record Cmd(String label, String cmd) {}

    /** 首次打开给的默认示例（可改可删） */
    private static final List<Cmd> DEFAULTS = List.of(
            new Cmd("打招呼", "msg {player} 你好！"),
            new Cmd("TPA 请求", "tpa {player}"),
            new Cmd("组队邀请", "team invite {player}"));

    private QuickCmds() {}

    // ══════════════ 快捷指令 ══════════════

    public static List<Cmd> list() {
        String raw = ModConfig.get("player_cmds", "");
        List<Cmd> out = new ArrayList<>();
        // Once anything has been saved the string is at least "[]", so deleting every command
        // leaves an empty list instead of bringing DEFAULTS back.
        if (raw.isEmpty()) return new ArrayList<>(DEFAULTS);
        try {
            JsonArray a = JsonParser.parseString(raw).getAsJsonArray();
            for (JsonElement e : a) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String l = o.has("label") ? o.get("label").getAsString() : "";
                String c = o.has("cmd") ? o.get("cmd").getAsString() : "";
                // Entries missing either field, or with an empty one, are dropped silently; a
                // value getAsString cannot read throws, and the catch below then returns DEFAULTS
                // for the whole list.
                if (!l.isEmpty() && !c.isEmpty()) out.add(new Cmd(l, c));
            }
        } catch (Throwable ignored) {
            return new ArrayList<>(DEFAULTS);
        }
        return out;
    }

    private static void save(List<Cmd> list) {
        JsonArray a = new JsonArray();
        for (Cmd c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("label", c.label());
            o.addProperty("cmd", c.cmd());
            a.add(o);
        }
        ModConfig.put("player_cmds", a.toString());
    }

    /** 加一条快捷指令（同名会覆盖） */
    public static boolean add(String label, String cmd) {
        String lab = label == null ? "" : label.trim();
        String cd = cmd == null ? "" : cmd.trim();
        // Limits apply after trimming: a label of 1 to 16 characters and a command of 1 to 120.
        if (lab.isEmpty() || cd.isEmpty() || lab.length() > 16 || cd.length() > 120) return false;
        List<Cmd> l = list();
        // Removing the same label first makes add() a replace, and lets a replace succeed even
        // when 12 entries are already stored.
        l.removeIf(c -> c.label().equals(lab));
        // Example: with 12 stored, a new label removes nothing, so the size is still 12 and add()
        // returns false without saving; an existing label leaves 11, is re-added and saved as 12.
        if (l.size() >= 12) return false; // 最多 12 条
        l.add(new Cmd(lab, cd));
        save(l);
        return true;
    }

    public static boolean remove(String label) {
        String lab = label == null ? "" : label.trim();
        List<Cmd> l = list();
        boolean gone = l.removeIf(c -> c.label().equals(lab));
        // Saving only on a hit keeps the stored string unchanged when the label is absent, and
        // still empty if it was empty.
        if (gone) save(l);
        return gone;
    }

    /** 执行：占位符替换后以你自己的账号发出 */
    public static boolean run(Cmd c, String player) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Returns false before sending anything when field_1724 is null or no command is given.
        if (mc.field_1724 == null || c == null) return false;
        String who = player == null ? "" : player;
        // A null player becomes an empty string, so both placeholder forms simply vanish from the
        // text.
        String text = c.cmd().replace("{player}", who).replace("\u3010player\u3011", who);
        if (text.isBlank()) return false;
        // Only one leading slash is stripped before the text is handed to method_45730.
        String cmd = text.startsWith("/") ? text.substring(1) : text;
        try {
            mc.field_1724.field_3944.method_45730(cmd);
            return true;
        } catch (Throwable t) {
            // Any exception thrown while sending is swallowed and reported as false.
            return false;
        }
    }

    // ══════════════ 收藏好友（按游戏名） ══════════════

    public static Set<String> favs() {
        Set<String> out = new LinkedHashSet<>();
        try {
            JsonArray a = JsonParser.parseString(ModConfig.get("fav_players", "[]")).getAsJsonArray();
            // The LinkedHashSet keeps the stored order and drops duplicates; non-primitive entries
            // are skipped, and an unparseable value yields an empty set.
            for (JsonElement e : a) if (e.isJsonPrimitive()) out.add(e.getAsString());
        } catch (Throwable ignored) {}
        return out;
    }

    /** 切换收藏，返回切换后是否被收藏 */
    public static boolean toggleFav(String player) {
        if (player == null || player.isEmpty()) return false;
        Set<String> s = favs();
        boolean now;
        // Names match exactly, case included; a new favourite is appended at the end of the stored
        // order.
        if (s.remove(player)) now = false; else { s.add(player); now = true; }
        JsonArray a = new JsonArray();
        for (String n : s) a.add(n);
        ModConfig.put("fav_players", a.toString());
        return now;
    }

    public static boolean isFav(String player) {
        return player != null && favs().contains(player);
    }

    /** 好友上线提醒开关（默认开） */
    public static boolean alertOn() {
        // Only the exact string "0" turns alerts off; a missing key or any other value counts as
        // on.
        return !"0".equals(ModConfig.get("fav_alert", "1"));
    }

    public static void toggleAlert() {
        ModConfig.put("fav_alert", alertOn() ? "0" : "1");
    }
}
