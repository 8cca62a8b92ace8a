/*
 * Loads map tiles and icons into textures without blocking the caller. request() marks a key as in
 * flight and hands it to an eight-thread pool, where load() reads the disk cache or downloads,
 * decodes the PNG and queues the result or a failure kind on TO_UPLOAD. pump(), run on the render
 * thread, drains that queue. Successes become textures in the LRU map LOADED. Failures go to
 * MISSING (404 or bad image, ten-minute TTL) or RETRY_AFTER (one-minute cooldown), which known()
 * checks so callers skip keys that would only fail again.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.EabalBrowserMod;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * 地图瓦片 / 图标的非阻塞加载缓存。后台线程读磁盘缓存或下载并解码；GPU 纹理只能在渲染线程建，
 * 所以解码结果进上传队列，由渲染线程定期 {@link #pump} 建纹理并登记缓存。
 * 404 与坏图带 TTL 记忆，暂态失败冷却后重试。
 */
public final class MapTiles {

    private static final String BASE = "https://tiles.example";
    private static final String UA = "EabalBrowser/1.0 (Minecraft Fabric 1.21.11)";

    /**
     * 已上传纹理的 id 与尺寸。
     */
    public record Tex(class_2960 id, int w, int h) {}

    /**
     * key→纹理，按访问顺序做 LRU 驱逐：超过 MAX_TILES 时释放最久未用的纹理。
     */
    private static final LinkedHashMap<String, Tex> LOADED =
            new LinkedHashMap<String, Tex>(256, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Tex> e) {
                    // With MAX_TILES at 400, the insert that makes 401 entries evicts the least
                    // recently accessed one. Its texture is released first, and if the release
                    // throws, the entry is still dropped.
                    if (size() > MAX_TILES) {
                        try {
                            class_310.method_1551().method_1531().method_4615(e.getValue().id());
                        } catch (Throwable ignored) {}
                        return true;
                    }
                    return false;
                }
            };

    /**
     * 使用线性过滤 + CLAMP_TO_EDGE 采样器的纹理，地图缩小显示时不那么锯齿。
     */
    private static final class SmoothTexture extends class_1043 {
        SmoothTexture(Supplier<String> name, class_1011 img) {
            super(name, img);
            try {
                // If the sampler cannot be set, the texture keeps the sampler its superclass gave
                // it and construction still succeeds.
                field_63613 = RenderSystem.getSamplerCache()
                        .method_75293(AddressMode.CLAMP_TO_EDGE,
                                AddressMode.CLAMP_TO_EDGE,
                                FilterMode.LINEAR, FilterMode.LINEAR, false);
            } catch (Throwable ignored) {}
        }
    }

    private static final Set<String> IN_FLIGHT = ConcurrentHashMap.newKeySet();
    /**
     * 404 / 坏图的记录时间。带 TTL：过期后重新尝试。
     */
    private static final Map<String, Long> MISSING = new ConcurrentHashMap<>();
    private static final long MISSING_TTL = 10 * 60 * 1000L;
    /**
     * 暂态失败（网络错误、非 200 等）的重试时间点，到期前不再请求。
     */
    private static final Map<String, Long> RETRY_AFTER = new ConcurrentHashMap<>();
    private static final long RETRY_COOLDOWN = 60 * 1000L;
    /**
     * 磁盘上“已知不存在”哨兵（空文件）的有效期，过期后删除并重新下载。
     */
    private static final long DISK_MISS_TTL = 12 * 60 * 60 * 1000L;
    /**
     * 地图数据更新时间：取自瓦片响应的 Last-Modified 头，并保存到配置。
     */
    public static volatile long tileUpdated;

    public static long tileUpdatedAt() {
        // A nonzero in-memory value wins; otherwise the config is read only once, and a missing,
        // non-positive or unparsable stored value leaves the result at 0.
        if (tileUpdated != 0) return tileUpdated;
        if (!tileUpdatedRead) {
            tileUpdatedRead = true;
            try {
                long v = Long.parseLong(ModConfig.get("map_tile_updated", "0"));
                if (v > 0) tileUpdated = v;
            } catch (Throwable ignored) {}
        }
        return tileUpdated;
    }

    private static long tileUpdatedSaved = -1;
    private static boolean tileUpdatedRead;

    /**
     * kind is 0 for a decoded image, 1 for a permanent miss and 2 for a transient failure.
     */
    private record Done(String key, class_1011 img, int kind) {}

    /**
     * 待渲染线程处理的加载结果；img 为 null 表示失败。
     */
    private static final ConcurrentLinkedQueue<Done> TO_UPLOAD = new ConcurrentLinkedQueue<>();

    private static final int MAX_TILES = 400;
    private static final int MAX_IN_FLIGHT = 160;
    /**
     * 上传队列上限，超出时丢弃最旧的结果。
     */
    private static final int MAX_DONE_QUEUE = 200;

    /**
     * Shared client: the 6 s connect timeout bounds connection setup, while each request in load()
     * adds its own 20 s overall timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "eabal-map-tile");
        t.setDaemon(true);
        return t;
    });

    /**
     * 每次 {@code pump} 的上传数量：静止时 / 移动时。
     */
    public static final int UPLOADS_IDLE = 6;

    public static final int UPLOADS_MOVING = 2;

    private MapTiles() {}

    /**
     * 瓦片地址：tiles/minecraft_overworld/<z>/<x>_<y>.png。
     */
    public static String tileUrl(int z, int x, int y) {
        return BASE + "/tiles/minecraft_overworld/" + z + "/" + x + "_" + y + ".png";
    }

    /**
     * 瓦片缓存 key（磁盘文件名与纹理 id 都由此得出）。
     */
    public static String tileKey(int z, int x, int y) {
        // For z=3, x=-2, y=5 this gives "t3_-2_5", which becomes the file t3_-2_5.png and the
        // texture path maptex/t3_-2_5.
        return "t" + z + "_" + x + "_" + y;
    }


    public static String iconUrl(String name) {
        return BASE + "/images/icon/registered/" + name + ".png";
    }

    /**
     * 只查缓存，永远不发请求。
     */
    public static Tex peek(String key) {
        return LOADED.get(key);
    }

    /**
     * 是否正在加载，或处于失败记录的有效期内。
     */
    public static boolean known(String key) {
        if (IN_FLIGHT.contains(key)) return true;
        Long miss = MISSING.get(key);
        if (miss != null) {
            // A miss recorded 9 minutes ago still blocks; at 10 minutes it is removed here and the
            // key falls through to the retry check.
            if (System.currentTimeMillis() - miss < MISSING_TTL) return true;
            MISSING.remove(key); // TTL 过期，重新尝试
        }
        Long ok = RETRY_AFTER.get(key);
        return ok != null && System.currentTimeMillis() < ok; // 冷却期内不重试
    }

    /**
     * 非阻塞地提交异步加载；已缓存、已知或并发已满时返回 false。
     */
    public static boolean request(String key, String url) {
        // containsKey does not refresh the access order of LOADED, unlike get() in peek().
        if (LOADED.containsKey(key) || known(key)) return false;
        if (IN_FLIGHT.size() >= MAX_IN_FLIGHT) return false; // 并发已满
        IN_FLIGHT.add(key);
        // The key is marked before submitting, so a second request for it returns false even
        // before the worker starts.
        POOL.submit(() -> load(key, url));
        return true;
    }

    /**
     * 返回已缓存的纹理；没有则发请求并返回 null。
     */
    public static Tex get(String key, String url) {
        Tex t = peek(key);
        if (t != null) return t;
        request(key, url);
        return null;
    }

    /**
     * 按顺序请求 {key, url} 对，最多发出 budget 个，返回实际发出的数量。
     */
    public static int prefetch(Iterable<String[]> keys, int budget) {
        int sent = 0;
        for (String[] ku : keys) {
            if (sent >= budget) break;
            if (request(ku[0], ku[1])) sent++;
        }
        return sent;
    }

    /**
     * 渲染线程调用：最多处理 n 个加载结果，成功的建纹理并登记缓存，失败的登记到失败记录。
     */
    public static void pump(int n) {
        int done = 0;
        while (done < n) {
            Done d = TO_UPLOAD.poll();
            if (d == null) break;
            done++;
            // Needed for successes, which load() never removes from IN_FLIGHT itself.
            IN_FLIGHT.remove(d.key());
            if (d.img() == null) {
                // 404 / 坏图进 MISSING；其余失败进 RETRY_AFTER，冷却后重试。
                if (d.kind() == 1) MISSING.put(d.key(), System.currentTimeMillis());
                else RETRY_AFTER.put(d.key(), System.currentTimeMillis() + RETRY_COOLDOWN);
                continue;
            }
            MISSING.remove(d.key());
            RETRY_AFTER.remove(d.key());
            try {
                class_2960 id = EabalBrowserMod.id("maptex/" + d.key());
                class_310.method_1551().method_1531().method_4616(id,
                        new SmoothTexture(() -> "eabal_map_" + d.key(), d.img()));
                // Unlike the failure branch below, the image is not closed here; its width and
                // height are read for Tex.
                LOADED.put(d.key(), new Tex(id, d.img().method_4307(), d.img().method_4323()));
            } catch (Throwable t) {
                // Registration failed, so the image is freed and the key is blocked for the same
                // TTL as a bad image.
                d.img().close();
                MISSING.put(d.key(), System.currentTimeMillis());
            }
        }
    }

    /**
     * 把上传队列截到上限内，丢弃最旧的结果并释放其图片。
     */
    private static void trimQueue() {
        // Dropped successes and 404s are recorded nowhere, so their keys can be requested again. A
        // dropped success is then read from the disk copy, if load() managed to write one.
        while (TO_UPLOAD.size() > MAX_DONE_QUEUE) {
            Done old = TO_UPLOAD.poll();
            if (old == null) break;
            IN_FLIGHT.remove(old.key());
            if (old.img() != null) old.img().close();
            // 被丢弃的暂态失败不保留冷却记录。
            if (old.kind() == 2) RETRY_AFTER.remove(old.key());
        }
    }

    // ---- 后台加载：先读磁盘缓存，再下载，然后解码 ----

    private static void load(String key, String url) {
        try {
            // Null means no usable cache file, and an empty array means a fresh not-found marker;
            // any other result is PNG bytes, decoded without a download.
            byte[] png = readDisk(key);
            if (png != null && png.length == 0) { // 空文件哨兵：已知不存在，未过 TTL
                fail(key, 1);
                return;
            }
            if (png == null) {
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(20))
                        .header("User-Agent", UA)
                        .GET().build();
                HttpResponse<byte[]> res = CLIENT.send(req, HttpResponse.BodyHandlers.ofByteArray());
                // Headers are read before the status check, so even a 404 response can move the
                // update time forward.
                noteLastModified(res);
                if (res.statusCode() == 404) {
                    writeDisk(key, new byte[0]);
                    fail(key, 1);
                    return;
                }
                // Non-200 codes, an empty body, or a body over 8 MiB count as transient: nothing
                // is cached, so the key is retried after the cooldown.
                if (res.statusCode() != 200 || res.body() == null
                        || res.body().length == 0 || res.body().length > 8 * 1024 * 1024) {
                    fail(key, 2); // 暂态错误（5xx 等）：走冷却重试，不写哨兵
                    return;
                }
                png = res.body();
                // Written before decoding; if decoding then fails, the catch below overwrites this
                // file with the empty marker.
                writeDisk(key, png);
            }
            class_1011 img;
            try {
                // Cached bytes that fail to decode take the same path, so a corrupt disk file is
                // replaced by the marker instead of being decoded again on every request.
                img = class_1011.method_49277(png);
            } catch (Throwable t) {
                // 坏 PNG：写入哨兵，按 404 处理。
                writeDisk(key, new byte[0]);
                fail(key, 1);
                return;
            }
            TO_UPLOAD.add(new Done(key, img, 0));
            trimQueue(); // 入队后立即截断
        } catch (Throwable t) {
            fail(key, 2); // 网络错误：走冷却重试
        }
    }

    /**
     * 记录瓦片响应中最新的 Last-Modified；比当前时间晚一天以上的忽略。
     */
    private static void noteLastModified(HttpResponse<byte[]> res) {
        try {
            Optional<String> v = res.headers().firstValue("Last-Modified");
            if (v.isEmpty()) return;
            long ms = ZonedDateTime.parse(v.get(), DateTimeFormatter.RFC_1123_DATE_TIME)
                    .toInstant().toEpochMilli();
            // Only later timestamps are kept, and one more than a day ahead of the local clock is
            // ignored, so a single bad header cannot pin the value far in the future.
            if (ms > tileUpdated && ms <= System.currentTimeMillis() + 24L * 3600 * 1000L) {
                tileUpdated = ms;
                tileUpdatedRead = true;
                if (tileUpdatedSaved != ms) {
                    tileUpdatedSaved = ms;
                    ModConfig.put("map_tile_updated", String.valueOf(ms));
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * 把失败结果放入上传队列，由渲染线程登记。kind：1=404 / 坏图，2=暂态失败。
     */
    private static void fail(String key, int kind) {
        // Cleared at once rather than in pump(), so the key no longer counts against MAX_IN_FLIGHT
        // while its failure waits in the queue.
        IN_FLIGHT.remove(key);
        TO_UPLOAD.add(new Done(key, null, kind));
        trimQueue(); // 同 load：入队后立即截断
    }

    private static Path dir() {
        return FabricLoader.getInstance().getGameDir().resolve("eabal_cache").resolve("map");
    }

    /**
     * 读磁盘缓存。返回 null = 无缓存；返回空数组 = 未过期的不存在哨兵。
     */
    private static byte[] readDisk(String key) {
        try {
            Path p = dir().resolve(key + ".png");
            if (!Files.exists(p)) return null;
            byte[] b = Files.readAllBytes(p);
            if (b.length != 0) return b;
            // 空文件哨兵：未过 TTL 时有效，过期则删除以便重新下载。
            long age = System.currentTimeMillis() - Files.getLastModifiedTime(p).toMillis();
            // Age comes from the file's modification time. Once a marker is older than 12 hours it
            // is deleted and null is returned, so load() downloads again.
            if (age <= DISK_MISS_TTL) return b;
            Files.deleteIfExists(p);
            return null;
        } catch (Throwable t) { return null; }
    }

    private static void writeDisk(String key, byte[] png) {
        try {
            Files.createDirectories(dir());
            Files.write(dir().resolve(key + ".png"), png);
        } catch (Throwable ignored) {}
    }
}
