/*
 * Keeps the client's view of one shared team room in static volatile fields and drives it from a
 * per-frame tick. Once c.field_1687 and c.field_1724 have been present for 6 s, tick either polls
 * /api/team/mine once a minute while outside a room, or posts a heartbeat every 5 s while inside
 * one. Every successful reply goes through applyView, which replaces room, roomName, ownerName and
 * members together; clear empties them. create, join, leave and kick check their input locally and
 * then call send, whose postBusy flag allows one action in flight and also makes beat skip.
 * Teammate names go to EabalGlow each tick, and drawHighlights adds boxes only when Glow cannot
 * outline.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_12179;
import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_640;

/**
 * Team rooms. Players share a 6-digit room code; while inside, the client beats
 * `/api/team/beat` every 5 s and highlights teammates in the world.
 */
public final class TeamHub {

    /**
     * Built by applyView, where absent JSON keys become "", 0 or false, so player can be empty;
     * refreshGlow skips such entries.
     */
    public record Member(String player, boolean owner, int x, int y, int z,
                         String world, String server, long at, boolean online) {}
    public record RoomRow(String room, String name, String owner, int n, long at) {}

    /**
     * Always swapped for a new immutable list, never mutated, so a loop over the old list is
     * unaffected when applyView or clear runs.
     */
    public static volatile List<Member> members = List.of();
    /**
     * An empty string means not in a room; inRoom and every action test this field, not members.
     */
    public static volatile String room = "";
    public static volatile String roomName = "";
    public static volatile String ownerName = "";
    public static volatile List<RoomRow> roomList = List.of();
    public static volatile int roomTotal = 0;
    public static volatile String lastErr = "";
    /**
     * Compared against 180_000 by beat and ensureMine. While it is still 0, the first failed beat
     * already exceeds that and clears the room.
     */
    public static volatile long lastBeatOk = 0;
    /**
     * Any stored value other than "0" turns highlighting on; a missing key reads as "1".
     */
    public static volatile boolean highlight = !"0".equals(ModConfig.get("team_hl", "1"));

    private static final long BEAT_MS = 5_000L;
    private static final long VIEW_LIFE_MS = 60_000L;

    /**
     * Reset to 0 by tick whenever field_1687 or field_1724 is null, so each arrival restarts the 6
     * s wait and then beats at once.
     */
    private static long nextBeat = 0;
    private static long joinAt = 0;
    private static long mineAskedAt = 0;
    private static long roomsAskedAt = 0;
    private static boolean postBusy = false;

    private TeamHub() {}

    public static boolean inRoom() { return !room.isEmpty(); }

    public static int onlineCount() {
        int n = 0;
        for (Member m : members) if (m.online()) n++;
        return n;
    }

    // ─────────────────────────────────────────────────────────────
    // tick — heartbeat + Glow team feed
    // ─────────────────────────────────────────────────────────────

    public static void tick(class_310 c) {
        // Resetting here and clearing EabalGlow leaves no stale outlines, and the next arrival
        // starts a fresh delay.
        if (c.field_1687 == null || c.field_1724 == null) { joinAt = 0; nextBeat = 0; EabalGlow.clear(); return; }
        long now = System.currentTimeMillis();
        if (joinAt == 0) joinAt = now;
        // Runs before the delay and code checks, so a highlight toggle or a new member list
        // reaches Glow on the very next tick.
        refreshGlow(c);
        // Example: joinAt = 1000 ms, so no network work happens until now reaches 7000.
        if (now - joinAt < 6_000) return;
        String code = SiteAuth.currentCode(c);
        if (code.isEmpty()) return;

        if (room.isEmpty()) {
            // Not in a room — once a minute reconcile "my team".
            if (now - mineAskedAt > 60_000) { mineAskedAt = now; ensureMine(true); }
            return;
        }
        if (now >= nextBeat) {
            // Advanced before posting, so a skipped or failed beat still waits the full 5 s before
            // the next try.
            nextBeat = now + BEAT_MS;
            beat(c, code);
        }
        drawHighlights(c, now);
    }

    /** Feed teammates' names to Glow so they get the team outline. */
    public static void refreshGlow(class_310 c) {
        // Insertion order is kept and duplicate names collapse. The set stays empty when
        // highlighting is off or there is no room, so feed then clears outlines.
        Set<String> team = new LinkedHashSet<>();
        if (highlight && inRoom() && c.field_1724 != null) {
            String me = c.field_1724.method_5477().getString();
            String myWorld = c.field_1687 == null ? "" : c.field_1687.method_27983().method_29177().toString();
            for (Member m : members) {
                if (m.player().isEmpty() || m.player().equalsIgnoreCase(me)) continue;
                // An empty world on either side counts as a match; only two different non-empty
                // worlds exclude a member.
                if (!m.world().isEmpty() && !myWorld.isEmpty() && !m.world().equals(myWorld)) continue;
                team.add(m.player());
            }
        }
        EabalGlow.feed(team);
    }

    private static void beat(class_310 c, String code) {
        // Skipped while an action POST is pending; because nextBeat has already moved, the next
        // attempt comes 5 s later.
        if (postBusy) return;
        JsonObject b = SocialHub.base(c, code);
        b.addProperty("room", room);
        SiteHttp.post(ModConfig.siteUrl() + "/api/team/beat", ModConfig.siteToken(),
                b::toString, r -> {
                    if (r.ok() && r.value() != null) {
                        lastBeatOk = System.currentTimeMillis();
                        // obj returns null when "room" is missing or not an object, and
                        // applyView(null) clears, so such a reply also leaves the room.
                        applyView(obj(r.value(), "room"));
                        lastErr = "";
                    } else {
                        // The server says we're no longer in the room: reset local state
                        // so the panel shows "not in".
                        JsonObject v = r.value();
                        // A true "left" flag clears at once, posts a chat note and returns without
                        // setting lastErr.
                        if (v != null && v.has("left") && v.get("left").getAsBoolean()) {
                            clear();
                            c.field_1705.method_1743().method_1812(class_2561.method_43470(
                                    "§7[组队] 房间已解散或你已被请出（"
                                            + (r.error() == null ? "不在房里了" : r.error()) + "）"));
                            return;
                        }
                        lastErr = r.error() == null ? "心跳没打通" : r.error();
                        // Forget the room after ~3 minutes of silence so the panel doesn't
                        // keep claiming we're still in.
                        if (System.currentTimeMillis() - lastBeatOk > 180_000) clear();
                    }
                });
    }

    // ─────────────────────────────────────────────────────────────
    // actions (POST)
    // ─────────────────────────────────────────────────────────────

    public static void create(class_310 c, String room6, String name, Consumer<String> done) {
        // Java's \d matches ASCII digits only: "123456" passes, while "12345" or "12a456" is
        // rejected through done.
        if (!room6.matches("\\d{6}")) { done.accept("房号得是 6 位数字（0-9）"); return; }
        if (!room.isEmpty()) { done.accept("你已经在房间 " + room + " 里了，先退出再建房"); return; }
        String code = code(c, done); if (code == null) return;
        JsonObject b = SocialHub.base(c, code);
        b.addProperty("room", room6);
        b.addProperty("name", name == null ? "" : name.trim());
        send("/api/team/create", b, "房间 " + room6 + " 建好了", done);
    }

    public static void join(class_310 c, String room6, Consumer<String> done) {
        if (!room6.matches("\\d{6}")) { done.accept("房号得是 6 位数字（0-9）"); return; }
        // Rejoining the same room gets its own message before the general already-in-a-room
        // refusal.
        if (!room.isEmpty() && room.equals(room6)) { done.accept("你已经在房间 " + room6 + " 里了"); return; }
        if (!room.isEmpty()) { done.accept("你已经在房间 " + room + " 里了，先点「退出房间」"); return; }
        String code = code(c, done); if (code == null) return;
        JsonObject b = SocialHub.base(c, code);
        b.addProperty("room", room6);
        send("/api/team/join", b, "已加入房间 " + room6, done);
    }

    public static void leave(class_310 c, Consumer<String> done) {
        if (room.isEmpty()) { done.accept("现在没在任何队伍房间里"); return; }
        String code = code(c, done); if (code == null) return;
        JsonObject b = SocialHub.base(c, code);
        // clear runs as soon as send returns, not in its callback, so local state empties whatever
        // the POST's outcome.
        String gone = room;
        send("/api/team/leave", b, "已退出房间 " + gone, done);
        clear();
    }

    public static void kick(class_310 c, String target, Consumer<String> done) {
        if (room.isEmpty()) { done.accept("现在没在任何队伍房间里"); return; }
        String code = code(c, done); if (code == null) return;
        JsonObject b = SocialHub.base(c, code);
        b.addProperty("target", target);
        send("/api/team/kick", b, target + " 已被请出房间", done);
    }

    private static void send(String path, JsonObject body, String okMsg, Consumer<String> done) {
        // A second action is refused while one is pending; the flag is reset first thing in the
        // callback for both outcomes.
        if (postBusy) { done.accept("上一条组队在途，稍等一下"); return; }
        postBusy = true;
        SiteHttp.post(ModConfig.siteUrl() + path, ModConfig.siteToken(), body::toString, r -> {
            postBusy = false;
            JsonObject v = r.value();
            if (r.ok() && v != null) {
                applyView(obj(v, "room"));
                lastBeatOk = System.currentTimeMillis();
                lastErr = "";
                // Stamping here keeps the tick's once-a-minute poll from asking again right after
                // an action.
                mineAskedAt = System.currentTimeMillis();
                if (done != null) done.accept(okMsg);
            } else {
                // The same text becomes lastErr and the message passed to done.
                lastErr = r.error() == null ? "组队接口没通" : r.error();
                if (done != null) done.accept(lastErr);
            }
        });
    }

    // ─────────────────────────────────────────────────────────────
    // queries
    // ─────────────────────────────────────────────────────────────

    /** GET /api/team/mine — look up which room, if any, this player is in. */
    public static void ensureMine(boolean force) {
        class_310 c = class_310.method_1551();
        // Returns silently without field_1724, a site URL or a code, so a caller gets no feedback.
        if (c.field_1724 == null || ModConfig.siteUrl().isEmpty()) return;
        String code = SiteAuth.currentCode(c);
        if (code.isEmpty()) return;
        // Unforced calls within 5 s of the last request are dropped; the stamp is set before the
        // request goes out.
        if (!force && System.currentTimeMillis() - mineAskedAt < 5_000) return;
        mineAskedAt = System.currentTimeMillis();
        // server and player go through enc; code is appended as is.
        String url = ModConfig.siteUrl() + "/api/team/mine?server="
                + enc(SiteUpload.serverName()) + "&player="
                + enc(c.field_1724.method_5477().getString()) + "&code=" + code;
        SiteHttp.get("eabal-team-mine", new SiteApi.Endpoint(url, "eabal-team-mine", 0L), true,
                body -> {
                    try {
                        // Yields the inner room object, or null when it is missing, not an object,
                        // or the body fails to parse; a null value with r.ok() is read as not in a
                        // room.
                        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                        return o.has("room") && o.get("room").isJsonObject()
                                ? o.getAsJsonObject("room") : null;
                    } catch (Throwable t) { return null; }
                }, r -> {
                    if (r.ok()) {
                        if (r.value() == null) {
                            // user is no longer in any room on the server
                            if (!room.isEmpty() && System.currentTimeMillis() - lastBeatOk > 180_000) clear();
                        } else applyView(r.value());
                    }
                });
    }

    /** GET /api/teams — room listing. */
    public static void refreshRooms(boolean force) {
        long now = System.currentTimeMillis();
        // 10 s throttle unless forced; a missing site URL returns before the stamp moves, so it is
        // retried next call.
        if (!force && now - roomsAskedAt < 10_000) return;
        if (ModConfig.siteUrl().isEmpty()) return;                // no site configured yet
        roomsAskedAt = now;
        String url = ModConfig.siteUrl() + "/api/teams?limit=60";
        SiteHttp.get("eabal-teams", new SiteApi.Endpoint(url, "eabal-teams", 5_000L), force,
                body -> {
                    List<RoomRow> out = new ArrayList<>();
                    int total = 0;
                    try {
                        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                        // The catch swallows errors mid-array: if the third row is malformed, the
                        // first two rows and the total already read are kept.
                        total = o.has("total") ? o.get("total").getAsInt() : 0;
                        for (JsonElement e : o.getAsJsonArray("rooms")) {
                            JsonObject r = e.getAsJsonObject();
                            out.add(new RoomRow(str(r, "room"), str(r, "name"), str(r, "owner"),
                                    r.has("n") ? r.get("n").getAsInt() : 0,
                                    r.has("at") ? r.get("at").getAsLong() : 0L));
                        }
                    } catch (Throwable ignored) {}
                    // Packed as Object[]: the list at index 0 and the boxed total at index 1,
                    // unpacked unchecked in the callback.
                    return new Object[]{out, total};
                }, r -> {
                    if (!r.ok() || r.value() == null) return;
                    roomList = (List<RoomRow>) r.value()[0];
                    roomTotal = (int) r.value()[1];
                });
    }

    private static void applyView(JsonObject v) {
        // A null view means no room, so all room state is emptied.
        if (v == null) { clear(); return; }
        room = str(v, "room");
        roomName = str(v, "name");
        ownerName = str(v, "owner");
        List<Member> out = new ArrayList<>();
        if (v.has("members")) {
            for (JsonElement e : v.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                out.add(new Member(str(m, "player"),
                        m.has("owner") && m.get("owner").getAsBoolean(),
                        m.has("x") ? m.get("x").getAsInt() : 0,
                        m.has("y") ? m.get("y").getAsInt() : 0,
                        m.has("z") ? m.get("z").getAsInt() : 0,
                        str(m, "world"), str(m, "server"),
                        m.has("at") ? m.get("at").getAsLong() : 0L,
                        m.has("online") && m.get("online").getAsBoolean()));
            }
        }
        members = List.copyOf(out);
    }

    /**
     * lastBeatOk, lastErr, roomList and the timers are left unchanged.
     */
    private static void clear() {
        room = ""; roomName = ""; ownerName = "";
        members = List.of();
    }

    // ─────────────────────────────────────────────────────────────
    // world overlay — team boxes and name/distance labels
    // ─────────────────────────────────────────────────────────────

    private static void drawHighlights(class_310 c, long now) {
        if (!highlight || room.isEmpty()) return;
        class_638 world = c.field_1687;
        if (world == null || c.field_1724 == null) return;
        // Draw a pulsing box only when Glow can't outline the teammate itself.
        boolean glow = EabalGlow.armed() && !EabalGlow.fallbackBox();
        String me = c.field_1724.method_5477().getString();
        String myWorld = world.method_27983().method_29177().toString();
        // pulse swings between 0 and 1 with a period of 2π·240 ≈ 1508 ms.
        float pulse = 0.5f + 0.5f * (float) Math.sin(now / 240.0);
        for (Member m : members) {
            // Unlike refreshGlow, offline members are skipped, and an empty myWorld is not treated
            // as a wildcard.
            if (m.player().equalsIgnoreCase(me) || !m.online()) continue;
            if (!m.world().isEmpty() && !m.world().equals(myWorld)) continue;
            // Only names found in c.field_1687.method_18456 get drawn.
            class_1297 p = findByName(c, m.player());
            if (p == null) continue;
            if (!glow) {
                class_238 b = p.method_5829().method_1014(0.14);
                // Alpha ranges are 190..250 for stroke and 26..66 for fill, shifted into the top
                // byte. Example: pulse 0.5 gives stroke 220, so 0xDC5CC8FF.
                int stroke = clampA(190 + 60 * pulse) << 24 | 0x5cc8ff;
                int fill = clampA(26 + 40 * pulse) << 24 | 0x3fa8ff;
                class_12180.method_75541(b, class_12179.method_75537(stroke, 0.05f, fill)).method_75851(80)
                        .method_75533();
            }
            // The label sits 0.45 above method_23318 plus method_17682 of the matched entity.
            double headY = p.method_23318() + p.method_17682() + 0.45;
            double dist = p.method_5739(c.field_1724);
            // The distance is rounded to the nearest whole number for the label.
            class_12180.method_75551("队友 " + m.player() + " · " + (int) Math.round(dist) + " 格",
                            new class_243(p.method_23317(), headY, p.method_23321()),
                            class_12187.class_12188.method_75568(-3609345).method_75565(0.55f))
                    .method_75851(80).method_75533();
        }
    }

    /**
     * Case-insensitive; returns the first match and never c.field_1724 itself.
     */
    static class_1297 findByName(class_310 c, String name) {
        if (c.field_1687 == null || name == null) return null;
        for (class_1657 p : c.field_1687.method_18456()) {
            if (p == c.field_1724) continue;
            if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public static void toggleHighlight() {
        highlight = !highlight;
        // Saved as "1" or "0", the same key and values read at startup.
        ModConfig.put("team_hl", highlight ? "1" : "0");
    }

    // ─────────────────────────────────────────────────────────────
    // helpers
    // ─────────────────────────────────────────────────────────────

    public static class_640 entry(String name) {
        // Any throwable, or a null method_1562, gives null.
        try {
            class_310 c = class_310.method_1551();
            return c.method_1562() == null ? null
                    : c.method_1562().method_2874(name);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Reports the problem through done and returns null; every caller returns on null, so done
     * must be non-null here.
     */
    private static String code(class_310 c, Consumer<String> done) {
        if (ModConfig.siteUrl().isEmpty()) { done.accept("还没配官网地址：/eabal site url <地址>"); return null; }
        String code = c.field_1724 == null ? "" : SiteAuth.currentCode(c);
        if (code.isEmpty()) { done.accept("还没领到官网验证码，进世界等几秒再试（/eabal site code 可查）"); return null; }
        return code;
    }

    /**
     * Returns "" when field_1724 is null or anything throws.
     */
    static String myName() {
        try {
            class_310 c = class_310.method_1551();
            return c.field_1724 == null ? "" : c.field_1724.method_5477().getString();
        } catch (Throwable t) { return ""; }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    private static String str(JsonObject o, String k) {
        // Missing keys and JSON null both map to "".
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String enc(String s) {
        // UTF-8 form encoding, so spaces become "+"; on any error the raw string is used.
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Throwable t) { return s; }
    }

    /**
     * Clamps to 0..255, then truncates toward zero: 255.9 gives 255, and -3 gives 0.
     */
    private static int clampA(double v) { return (int) Math.max(0, Math.min(255, v)); }
}
