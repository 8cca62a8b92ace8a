/*
 * Keeps a process-wide record of which skill ids have been observed for each entity type id,
 * stored on disk as JSON mapping each id to an array. Data lives in a concurrent map of
 * synchronized, insertion-ordered sets. The read and change methods shown here call ensureLoaded
 * first, which reads the file at most once. observe and both clear methods set the dirty flag.
 * Writes go through flushThrottled or flushNow, and the clear methods call flushNow directly.
 * Saves always target path(), even when the data was read from a legacy directory.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 全局「已观测生物技能」记录（配置目录下 {@code visual_entity_skill_edit/learned.json}）。
 * <p>
 * 磁盘格式：{@code {"生物id":["技能id",...], ...}}。
 */
public final class LearnedSkills {

    private static final Logger LOGGER = LogManager.getLogger("visual_entity_skill_edit.learn");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** 生物标识（实体的 `EntityType` 键，如 `"minecraft:zombie"`）-> 该生物已知技能 id 集合。 */
    private static final Map<String, Set<String>> DATA = new ConcurrentHashMap<>();
    private static volatile boolean loaded = false;
    private static volatile boolean dirty = false;

    private LearnedSkills() {}

    /** 配置目录下的 `visual_entity_skill_edit/learned.json`。 */
    public static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("visual_entity_skill_edit").resolve("learned.json");
    }

    /**
     * 实际用于读取的路径：优先新目录，没有时再到遗留目录中找一份直接读取。
     * 只读不改、不删旧文件；写入始终落到新路径。
     */
    public static Path readPath() {
        Path p = path();
        if (Files.exists(p)) return p;
        // Legacy directories from SkillStore.LEGACY_IDS are checked in order, and the first
        // existing file wins.
        for (String legacy : SkillStore.LEGACY_IDS) {
            Path old = FMLPaths.CONFIGDIR.get().resolve(legacy).resolve("learned.json");
            if (Files.exists(old)) return old;
        }
        return p; // 都没有，沿用新路径（读不到会自动兜底成空记录）
    }

    /** 首次访问时从磁盘加载（容错：读失败记日志并保持空记录）。 */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is not retried on later
        // calls and the record stays empty.
        loaded = true;
        Path p = readPath();
        if (!Files.exists(p)) return;
        try (Reader reader = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            Map<String, List<String>> raw = GSON.fromJson(reader,
                    new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
            if (raw != null) {
                for (Map.Entry<String, List<String>> e : raw.entrySet()) {
                    // Entries with a null key or a null array are skipped. Duplicate ids inside
                    // one array collapse into a single set element.
                    if (e.getKey() == null || e.getValue() == null) continue;
                    Set<String> ids = synchronizedSet(new java.util.LinkedHashSet<>());
                    ids.addAll(e.getValue());
                    DATA.put(e.getKey(), ids);
                }
            }
            LOGGER.info("已加载观测技能记录：{} 种生物（{}）", DATA.size(), p);
        } catch (Exception ex) {
            LOGGER.error("读取观测技能记录失败，使用空记录", ex);
        }
    }

    /** 记录一条观测；有新增则标记为待回写并返回 true。 */
    public static boolean observe(String entityTypeId, String skillId) {
        if (entityTypeId == null || skillId == null || skillId.isEmpty()) return false;
        ensureLoaded();
        // computeIfAbsent creates the set atomically, and the check-then-add runs under the set's
        // own lock, so two threads cannot both report the same id as new.
        Set<String> ids = DATA.computeIfAbsent(entityTypeId, k -> synchronizedSet(new java.util.LinkedHashSet<>()));
        synchronized (ids) {
            if (ids.contains(skillId)) return false;
            ids.add(skillId);
        }
        // dirty is set outside the lock; writing the change to disk is left to a later flush.
        dirty = true;
        LOGGER.debug("观测到新技能：{} -> {}", entityTypeId, skillId);
        return true;
    }

    /** 已知技能 id 快照（无记录返回空列表）。 */
    public static List<String> ids(String entityTypeId) {
        if (entityTypeId == null) return Collections.emptyList();
        ensureLoaded();
        Set<String> ids = DATA.get(entityTypeId);
        if (ids == null) return Collections.emptyList();
        synchronized (ids) {
            // The copy is taken while holding the set's lock, because iterating a synchronized set
            // requires manual synchronization.
            return new ArrayList<>(ids);
        }
    }

    public static int count(String entityTypeId) {
        return ids(entityTypeId).size();
    }

    /** 全部已记录过观测结果的生物标识。 */
    public static List<String> learnedIds() {
        ensureLoaded();
        return new ArrayList<>(DATA.keySet());
    }

    /** 清空该生物已记录的全部观测技能并落盘。 */
    public static boolean clear(String entityTypeId) {
        if (entityTypeId == null) return false;
        ensureLoaded();
        // Removing an entry writes to disk at once rather than waiting for a throttled flush.
        if (DATA.remove(entityTypeId) == null) return false;
        dirty = true;
        flushNow();
        return true;
    }

    /** 内存是否有尚未回写的变更。 */
    public static synchronized boolean isDirty() {
        return dirty;
    }

    /** 清空全部观测记录并落盘。 */
    public static void clear() {
        ensureLoaded();
        if (!DATA.isEmpty()) {
            DATA.clear();
            dirty = true;
            flushNow();
        }
    }

    // ---- 写 ----

    /** 节流落盘：脏数据且距上次写盘已超 {@code minIntervalTicks} 时写一次。 */
    public static synchronized void flushThrottled(long currentTick, long minIntervalTicks, long[] lastSave) {
        // lastSave is a one-element array used as a mutable timestamp owned by the caller. With
        // lastSave[0]=100 and minIntervalTicks=200, tick 250 skips, while tick 300 saves and
        // stores 300. The timestamp advances even if the write then fails.
        if (!dirty || currentTick - lastSave[0] < minIntervalTicks) return;
        lastSave[0] = currentTick;
        saveNow();
    }

    /** 强制落盘（若有变更）。 */
    public static synchronized void flushNow() {
        if (dirty) saveNow();
    }

    private static void saveNow() {
        ensureLoaded();
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : DATA.entrySet()) {
            // Empty sets are left out of the written JSON.
            synchronized (e.getValue()) {
                if (!e.getValue().isEmpty()) out.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        Path p = path();
        try {
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(out), StandardCharsets.UTF_8);
            // dirty is cleared only after a successful write, so an IOException leaves the changes
            // pending for the next flush.
            dirty = false;
        } catch (IOException ex) {
            LOGGER.error("写入观测技能记录失败", ex);
        }
    }

    private static Set<String> synchronizedSet(java.util.LinkedHashSet<String> base) {
        return Collections.synchronizedSet(base);
    }
}
