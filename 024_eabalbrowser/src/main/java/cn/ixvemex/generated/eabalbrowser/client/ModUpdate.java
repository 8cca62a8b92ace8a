/*
 * Adds a small update button to one screen type and lets the mod check for and install newer
 * builds of its own jar. When a class_442 screen initialises, init attaches a draw hook and a
 * click hook, and the first such screen also starts a version check. check and downloadAndApply
 * each run their network work on a daemon thread, then post results back through client.execute.
 * They share the static fields latest, busy, lastError, applied, doneBytes and totalBytes, which
 * the update panel reads. busy is set on the calling thread and cleared only in the posted
 * callback, so a second check or download started before that callback has run is refused.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.EabalBrowserMod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_442;
import net.minecraft.class_6880;

/**
 * 弹夹浏览器模组的【自更新】。
 *  - 进主界面（TitleScreen）时自动连官网查一次 /api/mod/version，有比当前新的版本就给角标亮小红点；
 *  - 主界面左下的更新角标：点一下打开更新面板（UpdateScreen），能更就下载官网最新 jar，
 *    替换 mods 下的旧 jar。
 * 版本对比：取版本号末尾的 r 编译序号比大小；取不到序号就看版本串是否不同。
 * jar 替换：新 jar 先下到 mods 下的临时文件 → 当前 jar 改名成 .bak → 新文件改成原名。
 */
public final class ModUpdate {
    private ModUpdate() {}

    /** 官网返回的最新版信息（/api/mod/version）。 */
    public record Info(String version, String changelog, long size, String file, long at) {}

    /** 最近一次查询到的最新版（非 null = 至少查成功过一次）。 */
    public static volatile Info latest;
    /** 是否正在查/正在升级（防连点、给更新面板显示"处理中"）。 */
    public static volatile boolean busy;
    /** 更新下载进度（字节）——更新面板轮询着画进度条。 */
    public static volatile long doneBytes, totalBytes;
    /** 一轮操作的结论：null=无错；给玩家看的一句话。 */
    public static volatile String lastError;
    /** 最近一次升级是否已成功替换好 jar。 */
    public static volatile boolean applied;
    /** 是否自动查过一次（每次开游戏只自动查一轮，手动点查另算）。 */
    private static final AtomicBoolean autoChecked = new AtomicBoolean();

    private static final class_2960 ICON =
            EabalBrowserMod.id("textures/gui/mod_icon.png");
    /**
     * One client serves both the version query and the jar download: 10-second connect timeout,
     * and normal redirects are followed.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * btnX stays at 4 while btnY is recomputed on every screen init; BTN is the side of the square
     * in pixels, and hit and drawButton use the same half-open bounds.
     */
    static int btnX = 4, btnY = 4; static final int BTN = 22;
    /** 鼠标是否悬停在角标上（绘制时更新）。 */
    private static volatile boolean btnHover;

    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // 角标只在主界面（TitleScreen）出现
            if (!(screen instanceof class_442)) return;
            // 贴着底边，往上留出 30 像素
            btnY = h - BTN - 30;
            ScreenEvents.afterRender(screen).register((s, ctx, mx, my, dt) ->
                    drawButton(ctx, mx, my, w, h));
            ScreenMouseEvents.allowMouseClick(screen).register((s, click) ->
                    onClick(client, click));
            // compareAndSet flips the flag exactly once, so only the first matching screen init of
            // a session triggers the automatic check.
            if (autoChecked.compareAndSet(false, true)) check(client, null);   // 进游戏自动查一次新
        });
    }

    /** 点击是否落在角标内。 */
    private static boolean hit(class_11909 click) {
        // The bounds are half-open: with btnX = 4, coordinates 4 through 25 hit and 26 misses.
        return click.comp_4798() >= btnX && click.comp_4798() < btnX + BTN
                && click.comp_4799() >= btnY && click.comp_4799() < btnY + BTN;
    }
    /** 左键点中角标：播放点击音，还没查过就先查一次，然后打开更新面板。其余点击放行。 */
    private static boolean onClick(class_310 client, class_11909 click) {
        // Returning true lets the screen handle the click as usual; returning false on a
        // left-click hit consumes it.
        if (click.method_74245() != 0 || !hit(click)) return true;     // 非左键/非命中：放行
        // Deferred to the client thread, where check is called before the panel opens, so busy is
        // already set when UpdateScreen first draws.
        client.execute(() -> {
            client.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.1f));
            // Queries only if no check has ever succeeded and none is running; check would also
            // return early on busy by itself.
            if (latest == null && !busy) check(client, null);
            client.method_1507(new UpdateScreen());
        });
        return false;
    }

    /** 画角标：半透明底 + 模组图标；有新版在右上角画个小红点；悬停时显示提示。 */
    private static void drawButton(class_332 ctx, int mx, int my, int w, int h) {
        // The result is stored in btnHover, but only the local hov drives what is drawn below.
        boolean hov = mx >= btnX && mx < btnX + BTN && my >= btnY && my < btnY + BTN;
        btnHover = hov;
        ctx.method_25294(btnX, btnY, btnX + BTN, btnY + BTN, hov ? -534105020 : -1072424412);
        ctx.method_25302(class_10799.field_56883, ICON, btnX + 3, btnY + 3, 0.0F, 0.0F, 16, 16, 128, 128, 128, 128);
        if (hasUpdateNotice()) {
            // With BTN = 22 this fills a 6×6 square from btnX+15 to btnX+21 and btnY+1 to btnY+7.
            ctx.method_25294(btnX + BTN - 7, btnY + 1, btnX + BTN - 1, btnY + 7, -42406);
        }
        if (hov) {
            // Three cases in priority order: an update that is not ignored, a successful check
            // with nothing newer, and no successful check yet.
            String tip = hasUpdateNotice()
                    ? "奶牛猫综合服务模组：发现新版本 " + latestVersion() + "（点我打开更新面板）"
                    : latest != null ? "奶牛猫综合服务模组：已是最新版本（点我查看更新内容）"
                    : "奶牛猫综合服务模组：快捷更新（点我检查新版本）";
            ctx.method_51434(class_310.method_1551().field_1772, List.of(
                    class_2561.method_43470(tip)), mx, my);
        }
    }

    // ===== 版本信息 =============================================================

    /** 当前运行中模组的版本号（fabric.mod.json 的 version）。找不到给 "?"。 */
    public static String currentVersion() {
        // Looks up the container by the id "eabal_browser"; if no container has that id, "?" is
        // returned, which newer then treats as differing from any server version.
        return FabricLoader.getInstance()
                .getModContainer("eabal_browser")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
    }
    /** 官网的最新版本号（纯字符串）。 */
    public static String latestVersion() {
        Info in = latest;
        return in == null ? "?" : in.version();
    }
    /** 取版本号末尾的 r 编译序号（越大越新）；没有序号给 -1。 */
    private static int rev(String v) {
        if (v == null) return -1;
        // The string is trimmed and a trailing "r" plus digits is captured. "1.2.0-r57" gives 57,
        // "1.2.0" gives -1, and a digit run too large for an int fails to parse and also gives -1.
        Matcher m = Pattern.compile("r(\\d+)\\s*$").matcher(v.trim());
        if (m.find()) { try { return Integer.parseInt(m.group(1)); } catch (NumberFormatException e) { return -1; } }
        return -1;
    }
    /** 官网的新版比你现在的新吗？（没查过 → 没新；两边都有序号就比序号，否则版本串不同就算新） */
    public static boolean newer(Info in) {
        if (in == null) return false;
        int a = rev(in.version()), b = rev(currentVersion());
        // Example: server "1.3-r60" against local "1.2-r57" gives 60 > 57, so true; if both are
        // r57, it is false even when the rest of the strings differ.
        if (a >= 0 && b >= 0) return a > b;
        // Used when either side lacks a build number; in that case any textual difference counts
        // as newer, including a downgrade.
        return !in.version().equals(currentVersion());   // 退化比较：版本串不一样就算有更新
    }
    /** 角标小红点：官网有【比你现在新】的版——且这版没被忽略才亮。 */
    public static boolean hasUpdateNotice() {
        Info in = latest;
        // The dot needs a known latest that is newer and is not the ignored version; ignoring one
        // version does not hide a later one, because only exact equality is tested.
        if (in == null || !newer(in)) return false;
        // 玩家忽略过的那个版本就不提醒了
        return !in.version().equals(ignoredVersion());
    }

    // ===== 忽略版本（角标不再提示） =============================================

    /** 这个版本是否就是被忽略的那个。 */
    public static boolean ignored(Info in) { return in != null && in.version().equals(ignoredVersion()); }
    /** 当前忽略的版本号（ModConfig 的 update_ignore；空=没忽略）。 */
    public static String ignoredVersion() { return ModConfig.get("update_ignore", ""); }
    /** 点"不再提示"：把当前官网版本记成忽略——这版角标不再亮。 */
    public static void ignoreLatest() {
        Info in = latest;
        // Stores only the version string, so the next published version with a different string
        // lights the dot again.
        if (in != null) ModConfig.put("update_ignore", in.version());
    }
    /** 取消忽略（清空）。 */
    public static void unignore() { ModConfig.put("update_ignore", ""); }

    // ===== 检查更新 =============================================================

    /** 去官网查最新版（异步）。结果写进 latest / lastError，done 在主线程回调；正忙时直接回调 done。 */
    public static void check(class_310 client, Runnable done) {
        // When busy, done runs right away on the caller's thread, not through client.execute.
        if (busy) { if (done != null) done.run(); return; }
        busy = true;
        lastError = null;
        // Starting a check also clears the applied flag from an earlier successful install.
        applied = false;
        // The current time is appended as a query value, so no two requests share the same URL.
        String url = SiteHttp.activeBase() + "/api/mod/version?t=" + System.currentTimeMillis();
        Thread t = new Thread(() -> {
            Info got = null; String err = null;
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(20))
                        .header("User-Agent", "EabalBrowser-Update")
                        .GET().build();
                // The response body is decoded as UTF-8 whatever the server declares.
                HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                if (res.statusCode() == 200) {
                    JsonObject o = JsonParser.parseString(res.body()).getAsJsonObject();
                    // Accepted only when "ok" is present, not null and true; missing or null
                    // fields become "" or 0 through the helpers below.
                    if (has(o, "ok")) got = new Info(str(o, "version"), str(o, "changelog"),
                            lng(o, "size"), str(o, "file"), lng(o, "at"));
                    else err = "官网上还没放模组包";
                } else if (res.statusCode() == 404) {
                    err = "官网上还没放模组包（让站主跑部署脚本的 mod 子命令装一下）";
                } else {
                    err = "HTTP " + res.statusCode();
                }
            } catch (Throwable e) {
                // Catches everything, including JSON parse failures, and keeps the message, or the
                // exception's simple class name when there is none.
                err = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            }
            Info finalGot = got; String finalErr = err;
            client.execute(() -> {
                busy = false;
                // A failed check leaves the previous latest in place while lastError reports the
                // failure.
                if (finalGot != null) latest = finalGot;
                lastError = finalErr;
                if (done != null) done.run();
            });
        }, "eabal-update");
        // As a daemon thread it does not keep the JVM running when the game exits.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Absent or JSON-null keys give ""; lng below also turns any conversion failure into 0.
     */
    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    private static boolean has(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }
    private static long lng(JsonObject o, String k) { try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0L; } catch (Throwable e) { return 0L; } }

    // ===== 升级（下载 + 替换）=============================================

    /** 当前运行的 jar 文件（不是普通文件，如开发环境 → null）。 */
    public static Path selfJar() {
        try {
            // Resolves where this class was loaded from; a directory location yields null, and so
            // does any exception on the way.
            Path p = Paths.get(ModUpdate.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isRegularFile(p) ? p : null;
        } catch (Throwable e) { return null; }
    }

    /** 下载官网最新 jar → 替换 mods 下的当前 jar。
     *  onDone 在主线程回调（成功 applied=true；失败原因写进 lastError）。 */
    public static void downloadAndApply(class_310 client, Runnable onDone) {
        Info in = latest;
        // Returns without calling onDone if nothing has been fetched yet or another operation is
        // running.
        if (in == null || busy) return;
        busy = true;
        lastError = null;
        applied = false;
        // totalBytes starts at the advertised size, which is 0 when the server sent none.
        doneBytes = 0; totalBytes = in.size();
        // The version is URL-encoded into the query, so spaces or symbols in it survive the
        // request.
        String url = SiteHttp.activeBase() + "/dl/mod?u=" + URLEncoder.encode(in.version(), StandardCharsets.UTF_8);
        Thread t = new Thread(() -> {
            String err = null; Path tmp = null;
            try {
                Path modsDir = modsDir();
                Files.createDirectories(modsDir);
                // The temporary file goes in the mods directory itself, next to the jar it will
                // later be moved onto.
                tmp = modsDir.resolve(".eabal-update-" + System.currentTimeMillis() + ".jar.part");
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofMinutes(10))
                        .header("User-Agent", "EabalBrowser-Update")
                        .GET().build();
                HttpResponse<InputStream> res = HTTP.send(req, HttpResponse.BodyHandlers.ofInputStream());
                // Any 2xx status is accepted; other codes skip the download and replacement
                // entirely.
                if (res.statusCode() / 100 != 2) {
                    err = "下载失败：HTTP " + res.statusCode();
                } else {
                    // A Content-Length header takes precedence; if there is none, the advertised
                    // size from the version info is used.
                    long total = res.headers().firstValueAsLong("Content-Length").orElse(in.size());
                    try (InputStream body = res.body(); OutputStream out = Files.newOutputStream(tmp)) {
                        // Progress is posted to the client thread at most once per 100 ms, using
                        // snapshots, because got keeps changing inside the loop.
                        byte[] buf = new byte[65536]; long got = 0, lastPing = 0; int n;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((n = body.read(buf)) > 0) {
                            out.write(buf, 0, n); got += n;
                            long nowT = System.currentTimeMillis();
                            if (nowT - lastPing > 100) { lastPing = nowT; final long doneSnapshot = got, totalSnapshot = total; client.execute(() -> { doneBytes = doneSnapshot; totalBytes = totalSnapshot; }); }
                        }
                        // Once the loop ends, the final counts are written from the worker thread
                        // so the bar can reach its end.
                        doneBytes = got; totalBytes = total;
                    }
                    // 替换：把运行中的 jar 挪到 .bak，新的收位成原名
                    String fail = applyReplaces(tmp);
                    if (fail != null) err = fail;
                    tmp = null;
                } 
            } catch (Throwable e) {
                err = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            } finally {
                String finalErr = err;
                client.execute(() -> {
                    busy = false;
                    if (finalErr == null) {
                        applied = true;
                        lastError = null;
                    } else {
                        lastError = finalErr;
                        applied = false;
                    }
                    if (onDone != null) onDone.run();
                });
            }
        }, "eabal-update-dl");
        t.setDaemon(true);
        t.start();
    }

    /** 游戏目录下的 mods 文件夹。 */
    public static Path modsDir() {
        return FabricLoader.getInstance().getGameDir().resolve("mods");
    }

    /** 把新 jar（tmp）收位成原名：旧 jar 改名 .bak。
     *  流程：旧→bak，新→原名。失败返回错误说明，成功 null。 */
    private static String applyReplaces(Path tmp) {
        Path self = selfJar();
        if (self == null) return "现在跑的不是打包好的 jar（开发环境？），没法自动替换";
        // Example: "mods/x.jar" gives "mods/x.jar.bak" in the same folder.
        Path bak = self.resolveSibling(self.getFileName() + ".bak");
        try {
            // Files.move without REPLACE_EXISTING throws if the target exists, so any leftover
            // backup is removed first.
            Files.deleteIfExists(bak);
            if (Files.exists(self)) Files.move(self, bak);
            Files.move(tmp, self);
            // On success the backup is deleted as well, and a failed delete is ignored.
            try { Files.deleteIfExists(bak); } catch (Throwable ignored) {} // 删不掉也没事
            return null;
        } catch (Throwable e) {
            // 出错回滚——尽量别把环境搞乱
            try {
                // If self exists with no backup beside it, the new file is discarded; if self is
                // gone but the backup exists, the backup is moved back under the original name.
                if (Files.exists(self) && !Files.exists(bak)) Files.deleteIfExists(tmp);
                else if (!Files.exists(self) && Files.exists(bak)) Files.move(bak, self);
            } catch (Throwable ignored) {}
            // Each failure path produces one player-facing sentence, and downloadAndApply copies
            // it into lastError.
            return "替换失败（文件可能被占用）：" + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

}
