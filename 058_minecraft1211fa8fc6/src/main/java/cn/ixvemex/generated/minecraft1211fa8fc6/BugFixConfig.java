/*
 * Builds one lazily created, process-wide on/off decision per fix. get() constructs the instance
 * with every fix on, load() overlays the JSON file, then applyConflictAvoidance() turns off fixes
 * that were not set explicitly but have a conflicting mod loaded. That order matters because
 * avoidance reads the manual map that load() fills. Mixins call isEnabled() on every hook, which
 * goes through the synchronized get() each time. The file is read once per process, so edits apply
 * only after a restart.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置加载器与线程安全单例。
 *
 * <p>配置文件路径：{@code config/wjys-fix-patch.json}。
 * <p>首次启动不存在时按「全部开启 + 自动避让开启」生成完整默认配置。
 * <p>任何读取/解析失败一律按「全部开启项生效」处理，绝不影响游戏启动。
 */
public final class BugFixConfig {

    /** 模组唯一标识 */
    public static final String MOD_ID = "wjys_fix_patch";

    /** 统一日志通道 */
    public static final Logger LOGGER = LoggerFactory.getLogger("WJYsFixPatch");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 是否开启「自动避让经典冲突模组」 */
    private boolean autoAvoidConflicts = true;

    /** 各修复项是否生效（综合：配置开关 AND 冲突避让后的最终决策） */
    private final Map<BugFix, Boolean> effective = new EnumMap<>(BugFix.class);

    /** 用户在配置文件中显式设置过的修复项 -> 显式取值（优先级最高） */
    private final Map<BugFix, Boolean> manual = new EnumMap<>(BugFix.class);

    private static BugFixConfig instance;

    private BugFixConfig() {
        // 默认全部生效
        for (BugFix fix : BugFix.values()) {
            // Starting from all true is what a missing file, or a file without a fixes object,
            // leaves in place.
            effective.put(fix, true);
        }
    }

    /** 获取（必要时初始化）全局唯一配置实例，供所有 Mixin 注入调用 */
    public static synchronized BugFixConfig get() {
        if (instance == null) {
            instance = new BugFixConfig();
            instance.load();
            instance.applyConflictAvoidance();
        }
        return instance;
    }

    /**
     * 查询修复项是否生效。任何异常一律按「关闭」处理。
     */
    public static boolean isEnabled(BugFix fix) {
        try {
            // getOrDefault only falls back to false for a fix absent from the map, which the
            // constructor rules out; the catch also covers failures while the instance is first
            // built.
            return get().effective.getOrDefault(fix, false);
        } catch (Throwable t) {
            LOGGER.warn("查询修复项 {} 状态失败，按关闭处理", fix.mojiraId(), t);
            return false;
        }
    }

    private void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("wjys-fix-patch.json");
        try {
            // A missing file leaves effective all true and manual empty, so every fix still goes
            // through conflict avoidance.
            if (!Files.exists(path)) {
                writeDefault(path);
                LOGGER.info("已生成默认配置文件：{}", path);
                return;
            }
            String raw = Files.readString(path, StandardCharsets.UTF_8);
            // Gson returns null for empty input, which is turned into an exception so the catch
            // block applies the defaults.
            JsonObject root = GSON.fromJson(raw, JsonObject.class);
            if (root == null) {
                throw new IllegalStateException("配置文件为空或无法解析");
            }
            if (root.has("autoAvoidConflicts")) {
                // A JSON object in place of a boolean makes getAsBoolean throw, so the catch
                // resets every fix, including keys already read.
                this.autoAvoidConflicts = root.get("autoAvoidConflicts").getAsBoolean();
            }
            JsonObject fixes = root.has("fixes") ? root.getAsJsonObject("fixes") : null;
            if (fixes != null) {
                for (BugFix fix : BugFix.values()) {
                    if (fixes.has(fix.configKey())) {
                        boolean value = fixes.get(fix.configKey()).getAsBoolean();
                        this.effective.put(fix, value);
                        // Recording the key in manual is what exempts the fix from conflict
                        // avoidance, whether the value is true or false.
                        this.manual.put(fix, value);
                    }
                }
            }
        } catch (Throwable t) {
            // 配置读取失败 -> 「任何配置读取失败按全部开启项生效」的保守策略
            this.autoAvoidConflicts = true;
            // Resetting effective and clearing manual undoes any partial overlay from keys read
            // before the failure, so avoidance then runs on every fix.
            for (BugFix fix : BugFix.values()) {
                this.effective.put(fix, true);
            }
            this.manual.clear();
            LOGGER.warn("读取配置文件失败，回退默认配置（全部修复开启、自动避让开启）：{}", path, t);
        }
    }

    /**
     * 冲突自动避让：检测到经典冲突模组时，关闭语义重叠的修复项；
     * 但若该项已在配置文件中被「显式」设置，则尊重用户意图，跳过自动避让。
     */
    private void applyConflictAvoidance() {
        if (!this.autoAvoidConflicts) {
            LOGGER.info("冲突自动避让已被配置关闭，所有修复项强制生效");
            return;
        }
        for (BugFix fix : BugFix.values()) {
            // An explicit value wins: a fix set to true in the file stays on even when a listed
            // conflicting mod is loaded.
            if (this.manual.containsKey(fix)) {
                LOGGER.info("修复项 {}（{}）被手动显式设置为 {}，跳过自动避让",
                        fix.name(), fix.mojiraId(), this.manual.get(fix));
                continue;
            }
            for (String modId : fix.conflictMods()) {
                if (isModLoaded(modId)) {
                    this.effective.put(fix, false);
                    LOGGER.info("检测到冲突模组 [{}]，自动关闭修复项 {}（{}）：{}",
                            modId, fix.name(), fix.mojiraId(), fix.description());
                    break;
                }
            }
        }
    }

    private static boolean isModLoaded(String modId) {
        try {
            String needle = modId.toLowerCase(Locale.ROOT);
            // Besides the exact id, any loaded mod whose lowercase id contains the needle matches;
            // for example, an id bettercombat_extras matches the entry bettercombat.
            return FabricLoader.getInstance().isModLoaded(modId)
                    || FabricLoader.getInstance().getAllMods().stream()
                    .anyMatch(m -> m.getMetadata().getId().toLowerCase(Locale.ROOT).contains(needle));
        } catch (Throwable t) {
            LOGGER.warn("检测模组 {} 是否加载时出错，按未加载处理", modId, t);
            return false;
        }
    }

    /** 写出默认配置文件：全部开启 + 自动避让开启 */
    private void writeDefault(Path path) {
        JsonObject root = new JsonObject();
        root.addProperty("autoAvoidConflicts", true);
        JsonObject fixes = new JsonObject();
        for (BugFix fix : BugFix.values()) {
            fixes.addProperty(fix.configKey(), true);
        }
        root.add("fixes", fixes);
        try {
            // A failure here is only logged, and the in-memory defaults stay in use.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            LOGGER.warn("写入默认配置文件失败（不影响运行）：{}", path, t);
        }
    }

    /** 启动期辅助：逐项输出补丁生效摘要日志，便于排查兼容性 */
    public static void logSummary() {
        // Calling get() here forces load and avoidance to run during startup if no mixin has
        // triggered them yet.
        BugFixConfig config = get();
        for (BugFix fix : BugFix.values()) {
            LOGGER.info("修复项 {}（{}）{} —— {}",
                    fix.name(), fix.mojiraId(),
                    Boolean.TRUE.equals(config.effective.get(fix)) ? "已启用" : "已停用",
                    fix.description());
        }
    }
}
