/*
 * Builds a JSON snapshot of the loaded Fabric mods, the client environment and the .jar/.zip file
 * names and sizes in the mods folder, and posts it to the configured site's /api/modlist endpoint.
 * tick() is the entry point. It waits for the player to be in a world past a start delay, a
 * non-empty site URL, a four-character login code and no request in flight. It then compares the
 * snapshot's content hash with the last one sent successfully. send() sets busy, and the
 * asynchronous callback clears it and records the outcome in the public status fields. brief() and
 * count() serve display.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_310;

/**
 * 把本地已安装的模组清单（id/名称/版本/环境，及 mods 目录下的文件名与大小）上报到站点。
 * 进入世界后延迟上报；清单变化或超过复验窗时重报。
 */
public final class ModList {
    private ModList() {}

    /**
     * Content hash of the last successful upload; empty until one succeeds.
     */
    private static String sentHash = "";
    /**
     * Time of the last attempt in ms, used to throttle retries.
     */
    private static long lastTry;
    private static final long RETRY_MS = 10 * 60 * 1000L;   // 上次成功后的重试间隔
    /** 复验窗：即便清单没变，也每 30 分钟复报一次。 */
    private static final long REFRESH_MS = 30 * 60 * 1000L;
    /** 最近一次成功上报时刻（ms），0 = 还没成功过。 */
    public static volatile long lastOkAt = 0L;
    /** 最近一次上报结果文案。 */
    public static volatile String lastMsg = "还没传过";
    /** 最近一次上报是否成功。 */
    public static volatile boolean lastOk = false;

    /** 已在飞（不堆叠 HTTP）。 */
    private static boolean busy;
    /**
     * Wait of 12 s after entering a world before the first attempt.
     */
    private static final long START_DELAY = 12_000L;
    /**
     * 0 means not in a world. It is reset on leaving, so the delay restarts on each join.
     */
    private static long worldSince;
    /**
     * Written by build() during a tick and read in the HTTP callback, hence volatile.
     */
    private static volatile int modCount;

    public static void tick(class_310 client) {
        // Both client fields must be non-null; otherwise the world timer resets.
        boolean inWorld = client != null && client.field_1687 != null && client.field_1724 != null;
        if (!inWorld) { worldSince = 0L; return; }
        if (worldSince == 0L) worldSince = System.currentTimeMillis();
        if (!ModConfig.siteModsOn()) return;
        if (ModConfig.siteUrl().isEmpty()) return;
        if (busy) return;
        // For example, after entering a world at time t, the first upload can happen no earlier
        // than t + 12000 ms.
        if (System.currentTimeMillis() - worldSince < START_DELAY) return;

        String code = SiteAuth.currentCode(client);
        if (code == null || code.length() != 4) return;

        String player = client.field_1724.method_5477().getString();
        String server = SiteUpload.serverName();
        String snapshot = build(player, server, code, client);
        // 比较清单内容的 hash：快照里带时间戳，整段 hash 每次都不同
        String hash = JsonParser.parseString(snapshot).getAsJsonObject().get("hash").getAsString();
        long t = System.currentTimeMillis();
        // Skips only when the content is unchanged and the last success is under 30 minutes old.
        // The same hash with a success 31 minutes ago is sent again.
        boolean fresh = hash.equals(sentHash) && (t - lastOkAt) < REFRESH_MS;
        if (fresh) return;             // hash 未变 + 30min 复验窗口内：静默跳过
        // While lastOk is false, including before any success, attempts are 60 s apart. After a
        // success they are 10 minutes apart, so a changed mod list right after an upload waits out
        // that window.
        if (t - lastTry < (lastOk ? RETRY_MS : 60_000L)) return;   // 失败后 1 分钟重试，成功后按 RETRY_MS
        // Recorded before sending, so a request that never returns still counts toward the
        // throttle.
        lastTry = t;
        send(snapshot, hash, player);
    }

    /** 回调只用传入的基本值（snapshot、hash、player），不持有 client。 */
    private static void send(String snapshot, String hash, String player) {
        busy = true;
        // The snapshot is passed as a supplier and sent with the configured token.
        SiteHttp.post(ModConfig.siteUrl() + "/api/modlist", ModConfig.siteToken(), () -> snapshot, res -> {
            busy = false;
            // Success needs an ok response, a non-null body, and either no "ok" field or "ok":
            // true.
            lastOk = res.ok() && res.value() != null
                    && (!res.value().has("ok") || res.value().get("ok").getAsBoolean());
            long t = System.currentTimeMillis();
            // sentHash changes only on success, so a failed upload is retried even if the mod list
            // stays the same.
            if (lastOk) { sentHash = hash; lastOkAt = t; lastMsg = "已上报 " + modCount + " 个模组（" + player + "）"; }
            else { String e = res.error() == null ? "未知错误" : res.error(); lastMsg = "上报失败：" + e; }
        });
    }

    private static String build(String player, String server, String code, class_310 client) {
        JsonObject o = new JsonObject();
        o.addProperty("player", player);
        o.addProperty("server", server);
        // A null code is sent as an empty string.
        o.addProperty("code", code == null ? "" : code);
        o.addProperty("at", System.currentTimeMillis());

        // 身份与客户端环境信息
        o.addProperty("uuid", client.field_1724 != null ? client.field_1724.method_5667().toString() : "");
        o.addProperty("gameVersion", safe(() -> client.method_1515()));
        o.addProperty("loader", "fabric " + loaderVersion());
        o.addProperty("java", System.getProperty("java.version", "?"));
        o.addProperty("os", System.getProperty("os.name", "?") + " " + System.getProperty("os.arch", ""));
        o.addProperty("brand", safe(class_310::method_54578));
        o.addProperty("anarchy", false);

        JsonArray mods = new JsonArray();
        List<String> keys = new ArrayList<>();
        try {
            for (ModContainer mc : FabricLoader.getInstance().getAllMods()) {
                ModMetadata md = mc.getMetadata();
                JsonObject m = new JsonObject();
                m.addProperty("id", md.getId());
                m.addProperty("name", md.getName());
                m.addProperty("version", md.getVersion().getFriendlyString());
                // 运行环境，转小写
                String env = md.getEnvironment().toString().toLowerCase(Locale.ROOT);
                m.addProperty("env", env);
                mods.add(m);
                // Each mod contributes "id=version" to the hash input.
                keys.add(md.getId() + "=" + md.getVersion().getFriendlyString());
            }
        } catch (Throwable ignored) {}
        o.add("mods", mods);
        modCount = mods.size();

        // 文件级清单：mods 目录下 .jar/.zip 的文件名和大小，不读内容。
        JsonArray files = new JsonArray();
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("mods");
            if (Files.isDirectory(dir)) {
                // try-with-resources closes the directory stream.
                try (Stream<Path> st = Files.list(dir)) {
                    st.forEach(p -> {
                        String n = p.getFileName().toString(), low = n.toLowerCase(Locale.ROOT);
                        if (!low.endsWith(".jar") && !low.endsWith(".zip")) return;
                        JsonObject f = new JsonObject();
                        f.addProperty("file", n);
                        // A size that cannot be read is recorded as 0 instead of dropping the
                        // file.
                        try { f.addProperty("size", Files.size(p)); } catch (Throwable ig) { f.addProperty("size", 0); }
                        files.add(f); keys.add("f:" + n);
                    });
                }
            }
        } catch (Throwable ignored) {}
        o.add("files", files);

        // hash 覆盖模组 id=版本 和 mods 目录下的文件名。
        Collections.sort(keys);
        // Sorting makes the hash independent of listing order. For example, keys "a=1" and
        // "f:b.jar" are joined as "a=1|f:b.jar" before String.hashCode, and the result is written
        // in hex.
        o.addProperty("hash", Integer.toHexString(String.join("|", keys).hashCode()));
        // count covers loaded mods only, not the files in the folder.
        o.addProperty("count", mods.size());
        return o.toString();
    }

    private static String loaderVersion() {
        try {
            // Reads the version of the container with id "fabricloader"; gives "?" if it is absent
            // or the lookup throws.
            return FabricLoader.getInstance().getModContainer("fabricloader")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
        } catch (Throwable t) { return "?"; }
    }

    /** 可抛异常的取值；safe 在出错或取到 null 时给 "?"。 */
    private interface Sup { String get() throws Exception; }
    /**
     * Turns both a thrown error and a null result into "?", so every environment field gets a
     * string value.
     */
    private static String safe(Sup s) { try { String v = s.get(); return v == null ? "?" : v; } catch (Throwable t) { return "?"; } }

    /** 简短模组清单摘要（排序、逗号分）；取不到给「读不到」。 */
    public static String brief() {
        // Entries are "id version", sorted and comma-joined. Any failure returns a fixed fallback
        // text.
        try {
            java.util.List<String> out = new ArrayList<>();
            for (ModContainer mc : FabricLoader.getInstance().getAllMods()) {
                ModMetadata md = mc.getMetadata();
                out.add(md.getId() + " " + md.getVersion().getFriendlyString());
            }
            Collections.sort(out);
            return String.join(", ", out);
        } catch (Throwable t) { return "读不到"; }
    }

    /** 最近一次构建清单时的模组数；尚未构建时为 0。 */
    public static int count() { return modCount; }

}
