/*
 * Resolves a dimension id to a Chinese label by checking four layers in order: a received remote
 * snapshot, custom edits, a table bundled in the jar, and a built-in fallback. An id found in none
 * of them resolves to the empty string. `bootstrap` migrates legacy config files and then loads
 * the bundled and custom layers. Dimension scans fill a separate sorted id set. `setCustom` and
 * `clearCustom` persist the whole custom table and drop any remote override for that id, so a
 * local edit shows at once. Every state change (bootstrap, scan, custom edit, snapshot) bumps
 * `version`, so callers can compare it and refetch lists only when it moved.
 */
package cn.ixvemex.generated.dimlabelpanel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 维度标注库：维度 ID → 中文名。
 *
 * <p>优先级：{@link #REMOTE}（收到的快照）→ {@link #CUSTOM}（自定义）→ {@link #BUNDLED}（随 jar 分发的中文名表）
 * → {@link #BUILTIN}（内置兜底）→ 空（前端显示原 ID）。</p>
 */
public final class DimLabelStore {

    /** 标注来源。 */
    public static final int SOURCE_NONE = 0;
    /**
     * Higher numbers match higher local precedence in `sourceOf`: custom 3 beats bundled 2, which
     * beats builtin 1. The same numbers are carried in `DimEntry.source` and `REMOTE_SOURCE`.
     */
    public static final int SOURCE_BUILTIN = 1;
    public static final int SOURCE_BUNDLED = 2;
    public static final int SOURCE_CUSTOM = 3;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** 随 jar 发布的"植入"名表。 */
    private static final String BUNDLED_RESOURCE = "/assets/dim_label_panel/bundled_labels.json";
    /** 配置目录名（在 config/ 下）。 */
    private static final String CONFIG_DIR_NAME = "lanshan-dim_label_panel";
    /** 旧目录名——启动时自动迁移过来。 */
    private static final String LEGACY_CONFIG_DIR_NAME = "dim_label_panel";

    /** 内置兜底：原版三维及几个常见维度。其余名字来自随 jar 植入的 {@code bundled_labels.json}。 */
    private static final Map<String, String> BUILTIN = new LinkedHashMap<>();

    static {
        // This map is only filled in this static block and read afterwards. Both spellings of the
        // twilight forest and aether ids map to the same name, so either registration resolves.
        BUILTIN.put("minecraft:overworld", "主世界");
        BUILTIN.put("minecraft:the_nether", "下界");
        BUILTIN.put("minecraft:the_end", "末地");
        BUILTIN.put("twilightforest:twilight_forest", "暮色森林");
        BUILTIN.put("twilightforest:twilightforest", "暮色森林");
        BUILTIN.put("aether:the_aether", "天境");
        BUILTIN.put("aether:aether", "天境");
    }

    /** 随 jar 植入的名表。 */
    private static final Map<String, String> BUNDLED = new ConcurrentHashMap<>();
    /** 自定义优先表（config/&lt;CONFIG_DIR_NAME&gt;/custom_labels.json）。 */
    private static final Map<String, String> CUSTOM = new ConcurrentHashMap<>();

    /** 收到的"已解析名表"快照，逐 ID 覆盖。 */
    private static final Map<String, String> REMOTE = new ConcurrentHashMap<>();
    /** 中文名来源，与 REMOTE 同 key。 */
    private static final Map<String, Integer> REMOTE_SOURCE = new ConcurrentHashMap<>();

    /** 本地注册表扫描得到的维度 ID。 */
    private static final TreeSet<String> SCANNED = new TreeSet<>();

    /** 状态版本：数据变化时自增，用来判断要不要重取列表。 */
    private static volatile int version;

    private DimLabelStore() {}

    // ===== 初始化 / 版本 =====

    /** 迁移旧文件，读取植入名表与自定义优先表。 */
    public static void bootstrap() {
        // Clearing first makes `bootstrap` safe to call again, since it reloads from disk instead
        // of merging into stale entries. `REMOTE` and `SCANNED` are left untouched. Migration must
        // run before the custom file is read, so a legacy `custom_labels.json` is copied in first.
        BUNDLED.clear();
        CUSTOM.clear();
        migrateLegacyFiles();
        loadJsonResource(BUNDLED_RESOURCE, BUNDLED);
        loadJsonFile(customFile(), CUSTOM);
        GeneratedMod.LOGGER.info("维度中文标注已加载：内置 {} 条，植入 {} 条，自定义 {} 条",
                BUILTIN.size(), BUNDLED.size(), CUSTOM.size());
        version++;
    }

    public static int version() {
        return version;
    }

    // ===== 维度列表（标注 ∪ 扫描 ∪ 快照，去重排序）=====

    public static synchronized List<String> knownIds() {
        // A `TreeSet` yields a sorted, de-duplicated union. For example, `minecraft:overworld`
        // present in both `BUILTIN` and `SCANNED` appears once. Unlike `snapshotEntries`, this
        // also lists bundled and builtin ids that were never scanned.
        TreeSet<String> ids = new TreeSet<>();
        ids.addAll(BUILTIN.keySet());
        ids.addAll(BUNDLED.keySet());
        ids.addAll(CUSTOM.keySet());
        ids.addAll(SCANNED);
        ids.addAll(REMOTE.keySet());
        return new ArrayList<>(ids);
    }

    /** 当前带中文标注的维度个数（给 xaero 子指令查状态用）。 */
    public static int labeledCount() {
        // The count goes through `labelOf`, so it follows the same precedence. An id whose remote
        // label is empty counts as unlabeled even when a local layer names it.
        int count = 0;
        for (String id : knownIds()) {
            if (!labelOf(id).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** 用本地注册表扫描结果覆盖并持久化缓存。 */
    public static synchronized void replaceScanned(Iterable<ResourceLocation> ids) {
        // The previous scan is replaced, not merged, and null ids are skipped. Ids are stored in
        // `namespace:path` form, and the cache file is rewritten on every call.
        SCANNED.clear();
        for (ResourceLocation id : ids) {
            if (id != null) {
                SCANNED.add(id.toString());
            }
        }
        saveScannedCache();
        version++;
    }

    /** 有快照时返回快照里的 ID，否则返回本地扫描结果。 */
    public static synchronized List<String> scannedIds() {
        // Once any remote entry exists, only remote ids are returned and the local scan is ignored
        // entirely.
        if (!REMOTE.isEmpty()) {
            return new ArrayList<>(REMOTE.keySet());
        }
        return new ArrayList<>(SCANNED);
    }

    private static void saveScannedCache() {
        // Writes `{"dimensions":[...]}` in sorted order, because `SCANNED` is a `TreeSet`. A write
        // failure only logs a warning.
        JsonObject root = new JsonObject();
        JsonArray array = new JsonArray();
        for (String id : SCANNED) {
            array.add(id);
        }
        root.add("dimensions", array);
        Path file = configDir().resolve("scanned_cache.json");
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            GeneratedMod.LOGGER.warn("无法写入维度扫描缓存：{}", e.toString());
        }
    }

    // ===== 查询（优先级：快照 > 自定义 > 植入 > 内置）=====

    public static String labelOf(String id) {
        // This guard is required because `ConcurrentHashMap.get` throws on a null key. Empty ids
        // also short-circuit to no label.
        if (id == null || id.isEmpty()) {
            return "";
        }
        String remote = REMOTE.get(id);
        // A remote hit wins even when its value is the empty string. For example, a snapshot
        // giving `minecraft:overworld` the label "" hides the builtin 主世界.
        if (remote != null) {
            return remote;
        }
        if (CUSTOM.containsKey(id)) {
            return nullToEmpty(CUSTOM.get(id));
        }
        if (BUNDLED.containsKey(id)) {
            return nullToEmpty(BUNDLED.get(id));
        }
        // This is the last layer. An id known nowhere yields "", which callers treat as "show the
        // raw id".
        return nullToEmpty(BUILTIN.get(id));
    }

    public static int sourceOf(String id) {
        // The lookup mirrors the layer order of `labelOf`. A remote source is whatever number
        // arrived in the snapshot and is not validated.
        Integer remote = REMOTE_SOURCE.get(id);
        if (remote != null) {
            return remote;
        }
        if (CUSTOM.containsKey(id)) {
            return SOURCE_CUSTOM;
        }
        if (BUNDLED.containsKey(id)) {
            return SOURCE_BUNDLED;
        }
        if (BUILTIN.containsKey(id)) {
            return SOURCE_BUILTIN;
        }
        return SOURCE_NONE;
    }

    /** 有中文名就显示「中文名  id」，没有就原样。 */
    public static String displayName(String id) {
        String label = labelOf(id);
        // For example, `minecraft:the_end` with no overrides gives "末地  minecraft:the_end", while
        // an unlabeled `mymod:x` is returned unchanged.
        return label.isEmpty() ? id : label + "  " + id;
    }

    // ===== 维护（自定义优先，即改即生效）=====

    public static synchronized void setCustom(String id, String label) {
        if (id == null || id.isEmpty()) {
            return;
        }
        // A null label is treated like an empty one. An empty result after trimming deletes the
        // custom entry, so the id falls back to the bundled or builtin name.
        String trimmed = label == null ? "" : label.trim();
        // The cap counts UTF-16 units. A 40-unit label keeps its first 32.
        if (trimmed.length() > 32) {
            trimmed = trimmed.substring(0, 32);
        }
        if (trimmed.isEmpty()) {
            CUSTOM.remove(id);
        } else {
            CUSTOM.put(id, trimmed);
        }
        // Dropping the remote override is what makes the edit visible immediately even while a
        // snapshot is active. Without it, `labelOf` would keep returning the remote value.
        REMOTE.remove(id);
        REMOTE_SOURCE.remove(id);
        saveJsonFile(customFile(), CUSTOM);
        version++;
    }

    public static synchronized void clearCustom(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        // This has the same effect as `setCustom` with an empty label, minus the trimming.
        CUSTOM.remove(id);
        REMOTE.remove(id);
        REMOTE_SOURCE.remove(id);
        saveJsonFile(customFile(), CUSTOM);
        version++;
    }

    // ===== 导出：可植入的名表 =====

    /** 把当前快照里带中文名的条目导出到 to_plant/，返回文件路径。 */
    public static Path exportForPlanting() {
        // Labels are flattened from every layer as currently resolved, including remote ones, into
        // one table. Ids with no label are left out.
        Map<String, String> snapshot = new LinkedHashMap<>();
        for (DimEntry entry : snapshotEntries()) {
            if (!entry.label.isEmpty()) {
                snapshot.put(entry.id, entry.label);
            }
        }
        // The output has the same `{"labels":{...}}` shape that `readLabels` accepts, so the file
        // can be loaded as the bundled resource.
        Path out = configDir().resolve("to_plant").resolve("bundled_labels.json");
        saveJsonFile(out, snapshot);
        return out;
    }

    // ===== 维度快照 =====

    /** 打包"已解析名表"：扫描结果 ∪ 快照 ∪ 自定义 ∪ 原版三维。 */
    public static List<DimEntry> snapshotEntries() {
        // The id set is scan ∪ remote ∪ custom, plus the three vanilla ids. Bundled-only or
        // builtin-only ids appear only if some other layer mentions them.
        TreeSet<String> ids = new TreeSet<>(SCANNED);
        ids.addAll(REMOTE.keySet());
        ids.addAll(CUSTOM.keySet());
        ids.add("minecraft:overworld");
        ids.add("minecraft:the_nether");
        ids.add("minecraft:the_end");
        List<DimEntry> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new DimEntry(id, labelOf(id), sourceOf(id)));
        }
        // 原版三维（主世界/下界/末地）排最前，其余按 ID 字典序
        list.sort((a, b) -> {
            // Vanilla ids rank 0, 1 and 2, and everything else ranks 10. For example, the order is
            // overworld, the_nether, the_end, then `aether:the_aether` before `mymod:x` by string
            // order.
            int av = vanillaRank(a.id);
            int bv = vanillaRank(b.id);
            if (av != bv) {
                return Integer.compare(av, bv);
            }
            return a.id.compareTo(b.id);
        });
        return list;
    }

    /** 收到快照：整表替换远端名表。 */
    public static void applySnapshot(List<DimEntry> entries) {
        // Both maps are cleared before the null check, so passing null empties the remote layer.
        // Entries that are null or have no id are skipped, and a null label is stored as "".
        REMOTE.clear();
        REMOTE_SOURCE.clear();
        if (entries == null) {
            return;
        }
        for (DimEntry entry : entries) {
            if (entry == null || entry.id == null || entry.id.isEmpty()) {
                continue;
            }
            REMOTE.put(entry.id, entry.label == null ? "" : entry.label);
            REMOTE_SOURCE.put(entry.id, entry.source);
        }
        version++;
    }

    public static DimEntry entryOf(String id) {
        // The entry is built fresh from the current resolution and is not cached.
        return new DimEntry(id, labelOf(id), sourceOf(id));
    }

    /** 原版三维优先排序。 */
    private static int vanillaRank(String id) {
        switch (id) {
            case "minecraft:overworld":
                return 0;
            case "minecraft:the_nether":
                return 1;
            case "minecraft:the_end":
                return 2;
            default:
                return 10;
        }
    }

    // ===== 路径 / 文件 IO =====

    private static Path configDir() {
        // A failure to create the directory is ignored and the path is still returned. Later
        // writes to it fail and log instead.
        Path dir = FMLPaths.CONFIGDIR.get().resolve(CONFIG_DIR_NAME);
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        return dir;
    }

    /** 改名迁移：旧目录里的自定义/维度缓存文件搬到新目录（新目录已有则不覆盖）。 */
    private static void migrateLegacyFiles() {
        // Files are copied, not moved, and only the two named files are handled. An existing file
        // in the new directory is never overwritten.
        Path legacy = FMLPaths.CONFIGDIR.get().resolve(LEGACY_CONFIG_DIR_NAME);
        if (!Files.isDirectory(legacy)) {
            return;
        }
        Path target = configDir();
        for (String name : List.of("custom_labels.json", "scanned_cache.json")) {
            Path from = legacy.resolve(name);
            Path to = target.resolve(name);
            if (Files.isRegularFile(from) && !Files.exists(to)) {
                try {
                    Files.copy(from, to);
                    GeneratedMod.LOGGER.info("已从旧目录搬迁 {} 到 config/{}", name, CONFIG_DIR_NAME);
                } catch (IOException e) {
                    GeneratedMod.LOGGER.warn("搬迁旧标注文件 {} 失败：{}", name, e.toString());
                }
            }
        }
    }

    private static Path customFile() {
        return configDir().resolve("custom_labels.json");
    }

    private static void loadJsonResource(String classpath, Map<String, String> target) {
        // The leading slash resolves the resource from the classpath root. A missing resource
        // gives null and leaves `BUNDLED` empty without a warning.
        try (InputStream in = DimLabelStore.class.getResourceAsStream(classpath)) {
            if (in == null) {
                return;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                readLabels(GsonHelper.m_13859_(reader), target);
            }
        } catch (Exception e) {
            // Catching `Exception` also covers malformed JSON, so a bad bundled file only logs and
            // the mod keeps running.
            GeneratedMod.LOGGER.warn("读取植入标注失败 {}：{}", classpath, e.toString());
        }
    }

    private static void loadJsonFile(Path file, Map<String, String> target) {
        // A missing custom file is normal on first run and is silently skipped.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            readLabels(GsonHelper.m_13859_(reader), target);
        } catch (Exception e) {
            GeneratedMod.LOGGER.warn("读取标注文件失败 {}：{}", file, e.toString());
        }
    }

    private static void readLabels(JsonObject root, Map<String, String> target) {
        // Only an object under `"labels"` is read. Other keys, such as the `"comment"` written by
        // `saveJsonFile`, are ignored.
        if (root == null || !root.has("labels") || !root.get("labels").isJsonObject()) {
            return;
        }
        JsonObject labels = root.getAsJsonObject("labels");
        for (Map.Entry<String, JsonElement> entry : labels.entrySet()) {
            // Keys are trimmed and lowercased with `Locale.ROOT`, so " Minecraft:The_End " becomes
            // `minecraft:the_end`. A key is dropped when `ResourceLocation.m_135820_` returns null
            // for it.
            String id = entry.getKey() == null ? "" : entry.getKey().trim().toLowerCase(Locale.ROOT);
            if (id.isEmpty() || ResourceLocation.m_135820_(id) == null) {
                continue;
            }
            String label = "";
            // Arrays, objects and JSON null are not primitives, so they leave the label empty and
            // the entry is skipped. A number is read as its string.
            if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                label = entry.getValue().getAsString().trim();
            }
            // Empty labels are never stored, so a file cannot blank out a lower layer.
            if (!label.isEmpty()) {
                target.put(id, label);
            }
        }
    }

    private static void saveJsonFile(Path file, Map<String, String> labels) {
        JsonObject root = new JsonObject();
        // This note goes into every file written here, including `custom_labels.json`. It is
        // harmless there because readers only look at `"labels"`.
        root.addProperty("comment", "把这些内容放进模组 jar 的 assets/dim_label_panel/bundled_labels.json 就是植入模组本体；没写过的维度保持原样。");
        JsonObject obj = new JsonObject();
        // Sorting the keys keeps the output stable across saves. Null or empty values are dropped
        // here too.
        List<String> keys = new ArrayList<>(labels.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            String value = labels.get(key);
            if (value == null || value.isEmpty()) {
                continue;
            }
            obj.addProperty(key, value);
        }
        root.add("labels", obj);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            GeneratedMod.LOGGER.warn("无法保存标注文件 {}：{}", file, e.toString());
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** 一个维度在快照里的表示。 */
    public static final class DimEntry {
        public final String id;
        public final String label;
        public final int source;

        public DimEntry(String id, String label, int source) {
            this.id = id;
            // The label is never null after construction. The id may be null, which is why
            // `applySnapshot` checks it, and the source is stored as given.
            this.label = label == null ? "" : label;
            this.source = source;
        }
    }
}
