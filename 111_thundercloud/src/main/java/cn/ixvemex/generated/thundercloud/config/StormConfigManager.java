/*
 * Keeps the active storm configuration in a volatile static field that readers fetch without
 * locking, and reloads it from clouds.json in the config directory. After registerTickHooks, every
 * end-phase client and server tick enters the synchronized tick. The first call loads at once;
 * later calls check the file's modification time on every twentieth call and reload on any change.
 * loadFrom validates the parsed JSON, fills null sections, swaps the reference, rewrites the file
 * in normalized form when its text differs, and records the resulting modification time. A failed
 * load leaves the previous configuration active.
 */
package cn.ixvemex.generated.thundercloud.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * clouds.json 加载、校验与热重载中枢。
 *
 * 当前配置存于 volatile 引用，加载成功后整体替换；客户端与服务端 tick 都会轮询文件修改时间。
 * 加载失败时保留上一份有效配置。
 */
public final class StormConfigManager {
    private StormConfigManager() {
    }

    private static final int CONFIG_VERSION = 1;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final long CHECK_INTERVAL_TICKS = 20L; // 每秒检查一次 mtime

    private static volatile StormConfig current = StormConfig.createDefault();
    /**
     * The counter and both flags are only touched inside the synchronized tick, reloadNow and
     * loadFrom. When client and server ticks both fire in one process, they advance the same
     * counter.
     */
    private static long tickCounter = 0L;
    private static long lastModified = -1L;
    private static boolean initialized = false;

    // --- 读取 ---

    public static Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve("thundercloud").resolve("clouds.json");
    }

    public static StormConfig get() {
        return current;
    }

    /** 解析云类型 id → 类型配置；找不到回落 defaultType，defaultType 也没有则取第一个。 */
    public static CloudTypeSpec specFor(String typeId) {
        // Reads the volatile field once, so the whole lookup uses one snapshot even if a reload
        // swaps it meanwhile.
        StormConfig cfg = current;
        if (typeId != null) {
            CloudTypeSpec exact = cfg.types.get(typeId);
            if (exact != null) {
                return exact;
            }
        }
        // An unknown or null id such as "storm" falls back to defaultType. If that name is missing
        // too, the first map entry is used, and an empty map gives a fresh default spec.
        CloudTypeSpec fallback = cfg.types.get(cfg.defaultType);
        if (fallback != null) {
            return fallback;
        }
        return cfg.types.isEmpty() ? new CloudTypeSpec() : cfg.types.values().iterator().next();
    }

    // --- 热重载 ---

    public static void registerTickHooks() {
        MinecraftForge.EVENT_BUS.register(StormConfigManager.class);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            tick();
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            tick();
        }
    }

    private static synchronized void tick() {
        // The first call does a full reloadNow instead of an mtime check, which also creates a
        // missing file.
        if (!initialized) {
            initialized = true;
            reloadNow();
            return;
        }
        // Calls numbered 20, 40, 60 and so on pass this check; all other calls return at once.
        if (++tickCounter % CHECK_INTERVAL_TICKS != 0L) {
            return;
        }
        try {
            Path file = configFile();
            // A file deleted while running is not recreated here; only reloadNow writes the
            // defaults.
            if (!Files.exists(file)) {
                return;
            }
            long mtime = Files.getLastModifiedTime(file).toMillis();
            // Any mtime change, older or newer, triggers a reload. When loadFrom fails,
            // lastModified is not updated, so the same file is retried at each later check.
            if (mtime == lastModified) {
                return;
            }
            loadFrom(file); // 好配置原子替换；坏配置留有效旧配置并记 WARN。
        } catch (Exception e) {
            // 旧配置不动，雷云继续活；WARN 只为排障。
            LOGGER.warn("[ThunderCloudCore] 配置文件检查失败: {}", e.getMessage());
        }
    }

    /** 立即加载一次（首次初始化与命令 reload）。配置文件不存在则落盘一份默认。 */
    public static synchronized boolean reloadNow() {
        try {
            Path file = configFile();
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(StormConfig.createDefault()), StandardCharsets.UTF_8);
                LOGGER.info("[ThunderCloudCore] 已生成默认配置 {}", file);
            }
            // A freshly written default file also goes through loadFrom, which sets current and
            // lastModified.
            loadFrom(file);
            return true;
        } catch (Exception e) {
            // 坏 JSON 只留有效旧配置并记 WARN。
            LOGGER.warn("[ThunderCloudCore] 配置加载失败，沿用上一份有效配置: {}", e.toString());
            return false;
        }
    }

    private static void loadFrom(Path file) throws Exception {
        String json = Files.readString(file, StandardCharsets.UTF_8);
        // Gson starts from the no-argument constructor, so keys missing from the file keep their
        // field defaults. Explicit JSON nulls become null and are handled below. An empty file
        // parses to null and is rejected.
        StormConfig parsed = GSON.fromJson(json, StormConfig.class);
        if (parsed == null || parsed.types == null || parsed.types.isEmpty()) {
            throw new IllegalStateException("clouds.json 缺少 types 段");
        }
        if (parsed.render == null) {
            parsed.render = new StormConfig.RenderOptions();
        }
        // A single null type entry rejects the whole file.
        for (CloudTypeSpec spec : parsed.types.values()) {
            if (spec == null) {
                throw new IllegalStateException("types 中存在 null 条目");
            }
            if (spec.eye == null) {
                spec.eye = new CloudTypeSpec.EyeSpec();
            }
            if (spec.arcs == null) {
                spec.arcs = new CloudTypeSpec.ArcSpec();
            }
            // 把旧值 crawl=0.45 迁移为 0.35。
            if (spec.arcs.crawlSeconds == 0.45d) {
                spec.arcs.crawlSeconds = 0.35d;
            }
            if (spec.textures == null || spec.textures.isEmpty()) {
                spec.textures = new CloudTypeSpec().textures;
            }
        }
        if (parsed.version != CONFIG_VERSION) {
            parsed.version = CONFIG_VERSION;
        }
        // The reference is swapped only after every check has passed, so readers never see a
        // half-validated config.
        current = parsed; // 原子替换引用
        // 规范化：补齐缺省字段后写回文件。
        // 只有内容真正发生变化时才写回，避免每次启动都重复改文件 mtime。
        String canonical = GSON.toJson(parsed);
        // The canonical pretty-printed text is compared with the file's raw text. A file already
        // in that form is not rewritten and keeps its mtime.
        if (!canonical.equals(json)) {
            Files.writeString(file, canonical, StandardCharsets.UTF_8);
            LOGGER.info("[ThunderCloudCore] 配置文件已规范化重写：{}", file);
        }
        // Recorded after any rewrite, so the next poll does not treat this method's own write as
        // an outside change.
        lastModified = Files.getLastModifiedTime(file).toMillis();
        LOGGER.info("[ThunderCloudCore] 配置已重载：{} 种云类型", parsed.types.size());
    }
}
