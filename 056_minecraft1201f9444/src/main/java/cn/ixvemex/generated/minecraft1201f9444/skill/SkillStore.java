/*
 * Keeps skill profiles for each entity type, both in memory and as one JSON file per type in the
 * profiles folder under the Forge config directory. On first use, ensureLoaded reads every .json
 * file there. A file that holds a map of id to profile, rather than one profile, is split into
 * per-type files and then renamed to a backup. If that yields nothing, older skills.json bundles
 * are tried. PROFILES and FILE_BY_ID share keys, so saves and deletes go back to the file a
 * profile was read from. Saves, removals and reload are synchronized with loading.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 独立存储：一个实体一个文件，放在专属子目录里。 */
public final class SkillStore {

    private static final Logger LOGGER = LogManager.getLogger("visual_entity_skill_edit");
    /**
     * Pretty printing and no HTML escaping keep the saved files readable when edited by hand, with
     * characters such as < or = written literally.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * importLegacyBundle tries the skills.json inside each of these config folders, in this order,
     * after the base directory's own skills.json.
     */
    static final String[] LEGACY_IDS = {"lm_skill_editor", "cata_skill_editor"};

    /** entityTypeId -> profile */
    private static final Map<String, EntitySkillSet> PROFILES = new ConcurrentHashMap<>();
    /** entityTypeId -> 实际读取到该配置的文件（与规范文件名可能不同）。 */
    private static final Map<String, Path> FILE_BY_ID = new ConcurrentHashMap<>();

    /**
     * Lets ensureLoaded read the disk only once; reload clears it.
     */
    private static volatile boolean loaded = false;

    private SkillStore() {}

    // ---- 路径 ----

    /** 数据目录（用户可以在这里挑、改、删每个生物的文件）。 */
    public static Path baseDir() {
        return FMLPaths.CONFIGDIR.get().resolve("visual_entity_skill_edit");
    }

    public static Path profilesDir() {
        return baseDir().resolve("profiles");
    }

    /**
     * 这个生物按命名规则「应该」对应的文件。真正读写用的文件由
     * {@link #profileFile(String)} 找——从旧文件接管的配置，文件名可能与规范名不同。
     */
    public static Path standardProfileFile(String entityTypeId) {
        // For example, "minecraft:zombie" becomes profiles/minecraft_zombie.json, because ':' is
        // not an allowed character.
        return profilesDir().resolve(safeFileName(entityTypeId) + ".json");
    }

    /** 这个生物具体哪个文件：登记表里记了就是那个，否则给规范名字。 */
    public static Path profileFile(String entityTypeId) {
        // A null id skips the lookup, since ConcurrentHashMap rejects null keys, and falls through
        // to the standard name, which safeFileName turns into unknown.json.
        Path recorded = entityTypeId == null ? null : FILE_BY_ID.get(entityTypeId);
        return recorded != null ? recorded : standardProfileFile(entityTypeId);
    }

    /** 实体类型 ID -> 文件名安全的标识（字母、数字、. - _ 以外的字符都换成下划线，空则为 unknown）。 */
    public static String safeFileName(String entityTypeId) {
        if (entityTypeId == null || entityTypeId.isEmpty()) {
            return "unknown";
        }
        StringBuilder sb = new StringBuilder();
        // Characters are checked one at a time against ASCII ranges, so non-ASCII letters are also
        // replaced: "mod:狼" becomes "mod__".
        for (char c : entityTypeId.toCharArray()) {
            sb.append((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    // ---- 加载 ----

    /** 读整个 profiles 目录。首次进来顺带把老 jar 留下的整包文件也拿过来。 */
    public static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before loading, so if loading fails partway, the next call does not
        // retry; only reload resets it.
        loaded = true;
        PROFILES.clear();
        FILE_BY_ID.clear();
        loadProfilesDir();
        // Older bundles are consulted only when the profiles directory produced no profile at all.
        if (PROFILES.isEmpty()) {
            importLegacyBundle();
        }
        LOGGER.info("已加载技能配置：{} 个实体模板（目录 {}）", PROFILES.size(), profilesDir());
    }

    private static void loadProfilesDir() {
        Path dir = profilesDir();
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // The extension match ignores case. Sorting by name fixes the load order, so when two
            // files carry the same id, the alphabetically later file wins in register.
            s.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .forEach(files::add);
        } catch (IOException ex) {
            LOGGER.error("列出技能配置目录失败", ex);
            return;
        }
        // Each file has its own try, so one malformed file is logged and skipped without stopping
        // the rest.
        for (Path file : files) {
            try {
                loadOneFile(file);
            } catch (Exception ex) {
                LOGGER.error("读取技能配置失败，已跳过：{}", file, ex);
            }
        }
    }

    /** 一个文件可能是一个实体，也可能是整包（老 jar 写的）。 */
    private static void loadOneFile(Path file) throws IOException {
        JsonElement root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = GSON.fromJson(reader, JsonElement.class);
        }
        // An empty file gives null from Gson; top-level arrays and primitives are ignored.
        if (root == null || !root.isJsonObject()) {
            return;
        }
        JsonObject obj = root.getAsJsonObject();
        // Either key marks a single-profile file. Any other object is read as a bundle keyed by
        // type id.
        if (obj.has("entityTypeId") || obj.has("skills")) {
            EntitySkillSet set = GSON.fromJson(obj, EntitySkillSet.class);
            // A single profile with no id of its own is skipped, not named after its file.
            if (set != null && set.entityTypeId != null && !set.entityTypeId.isEmpty()) {
                register(set, file);
            }
            return;
        }
        // 整包：value 是 id -> EntitySkillSet
        Map<String, EntitySkillSet> data = GSON.fromJson(obj,
                new TypeToken<LinkedHashMap<String, EntitySkillSet>>() {}.getType());
        if (data == null || data.isEmpty()) {
            return;
        }
        int ok = 0;
        for (Map.Entry<String, EntitySkillSet> e : data.entrySet()) {
            EntitySkillSet set = e.getValue();
            if (set == null) {
                continue;
            }
            // A bundle entry missing its id takes the map key instead.
            if (set.entityTypeId == null || set.entityTypeId.isEmpty()) {
                set.entityTypeId = e.getKey();
            }
            Path standard = standardProfileFile(set.entityTypeId);
            // An existing per-type file wins, and the bundle entry is not registered at all.
            if (Files.exists(standard)) {
                // 已有单生物文件：以它为准，不用整包里的旧数据覆盖
                LOGGER.warn("技能模板 {} 已有单独的配置文件，跳过整包里的旧数据：{}", set.entityTypeId, standard.getFileName());
                continue;
            }
            // The entry is written first and registered only if the write succeeded, so every
            // entry imported from a bundle has a file on disk.
            if (writeProfileFileTo(standard, set)) {
                register(set, standard);
                ok++;
            }
        }
        // The bundle is renamed only when at least one entry was split out. If every entry was
        // skipped or failed, the file stays where it is.
        if (ok > 0) {
            quarantine(file);
            LOGGER.info("已把整包技能配置拆成单生物文件：{}（{} 个模板）", file.getFileName(), ok);
        }
    }

    /** 老 jar 留下的集中文件。它是「最后手段」——正经配置已经能从自己的家里读到时，它就该退场，见 {@link #loadOneFile}。 */
    private static void importLegacyBundle() {
        List<Path> candidates = new ArrayList<>();
        // Candidate order is the base directory's skills.json first, then each LEGACY_IDS folder.
        candidates.add(baseDir().resolve("skills.json"));
        for (String legacy : LEGACY_IDS) {
            candidates.add(FMLPaths.CONFIGDIR.get().resolve(legacy).resolve("skills.json"));
        }
        for (Path file : candidates) {
            if (!Files.isRegularFile(file)) {
                continue;
            }
            try {
                loadOneFile(file);
            } catch (Exception ex) {
                LOGGER.error("迁移旧技能配置失败：{}", file, ex);
            }
            // The search stops at the first candidate that produced profiles. A candidate whose
            // entries were all skipped lets the search move on.
            if (!PROFILES.isEmpty()) {
                // 已经有配置了，不用再看别的候选文件
                return;
            }
        }
    }

    private static void register(EntitySkillSet set, Path file) {
        // A null map is replaced with an empty one, so the later loops over skills.values() see no
        // null.
        if (set.skills == null) {
            set.skills = new LinkedHashMap<>();
        }
        if (set.entityTypeId == null || set.entityTypeId.isEmpty()) {
            // Fallback id taken from the file name, e.g. "foo.json" gives "foo".
            set.entityTypeId = file.getFileName().toString().replace(".json", "");
        }
        migrate(set);
        // For a duplicate id the last registration wins, and FILE_BY_ID is overwritten too, so
        // later saves go to the winning file.
        EntitySkillSet old = PROFILES.put(set.entityTypeId, set);
        FILE_BY_ID.put(set.entityTypeId, file);
        if (old != null) {
            LOGGER.warn("技能模板 {} 出现在多个配置文件里，以 {} 为准", set.entityTypeId, file.getFileName());
        }
    }

    private static boolean writeProfileFile(String typeId, EntitySkillSet set) {
        // Writes to the file the profile was loaded from if one is recorded, otherwise to the
        // standard name.
        return writeProfileFileTo(FILE_BY_ID.getOrDefault(typeId, standardProfileFile(typeId)), set);
    }

    private static boolean writeProfileFileTo(Path target, EntitySkillSet set) {
        try {
            Files.createDirectories(target.getParent());
            Files.writeString(target, GSON.toJson(set), StandardCharsets.UTF_8);
            return true;
        } catch (IOException ex) {
            LOGGER.error("写入技能配置失败：{}", target, ex);
            return false;
        }
    }

    /** 迁移完留底改名（不删，出问题能找回）。 */
    private static void quarantine(Path file) {
        try {
            String name = file.getFileName().toString();
            // For example, skills.json becomes skills.json.imported.bak. It no longer ends in
            // .json, so the next load ignores it. REPLACE_EXISTING overwrites an older backup with
            // the same name.
            Path bak = file.resolveSibling(name + ".imported.bak");
            Files.move(file, bak, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            LOGGER.warn("旧技能配置留底改名失败：{}", file, ex);
        }
    }

    // ---- 迁移：把旧格式的单效果挪进效果列表 ----

    public static void migrate(EntitySkillSet set) {
        if (set == null || set.skills == null) {
            return;
        }
        // All three conditions of each node are migrated, then the old single-effect fields are
        // nulled. Gson omits null fields by default, so the next save drops them, and running
        // migrate again changes nothing.
        for (SkillNode n : set.skills.values()) {
            migrateOne(n.cast, ConditionType.CAST, n.castEffect);
            migrateOne(n.hit, ConditionType.HIT, n.hitEffect);
            migrateOne(n.hurt, ConditionType.HURT, n.hurtEffect);
            n.castEffect = null;
            n.hitEffect = null;
            n.hurtEffect = null;
        }
    }

    private static void migrateOne(SkillCondition c, ConditionType type, SkillEffect legacyFx) {
        if (c == null) {
            return;
        }
        // The type is forced to match the slot, whatever the file said.
        c.type = type;
        if (c.effects == null) {
            c.effects = new ArrayList<>();
        }
        // 旧版的受伤条件只有一个「窗口」，新版拆成起点 + 终点
        if (type == ConditionType.HURT && c.windowTo == 0 && c.window > 0) {
            c.windowFrom = 0;
            c.windowTo = c.window;
        }
        // The old effect moves in only when the list is empty and the effect has a non-blank
        // command. A copy is added, so the node's own field is not shared.
        if (c.effects.isEmpty() && legacyFx != null && legacyFx.command != null
                && !legacyFx.command.isBlank()) {
            SkillEffect fx = legacyFx.copy();
            // Example: an old effect with delay 0 under a condition with delay 20 gets delay 20,
            // and its cooldown of 0 becomes 60.
            if (fx.delay == 0 && c.delay > 0) {
                fx.delay = c.delay;
            }
            if (fx.cooldown == 0) {
                fx.cooldown = 60;
            }
            c.effects.add(fx);
        }
    }

    // ---- 只读查询 ----

    /** 这个生物有没有保存过配置？ */
    public static boolean hasProfile(String entityTypeId) {
        ensureLoaded();
        // The null check comes first because ConcurrentHashMap rejects null keys.
        return entityTypeId != null && PROFILES.containsKey(entityTypeId);
    }

    /** 只拿已保存的配置，没配过就返回 null。 */
    public static EntitySkillSet savedProfile(String entityTypeId) {
        ensureLoaded();
        return entityTypeId == null ? null : PROFILES.get(entityTypeId);
    }

    /** 给某个生物：已保存配置 + 目录里新增的行为。用于编辑。 */
    public static EntitySkillSet editableFor(LivingEntity entity) {
        String typeId = entityTypeId(entity);
        // A null entity, or a type with no registry key, gives no id and so no editable set.
        if (typeId == null) {
            return null;
        }
        String display = entity.m_5446_().getString();
        EntitySkillSet catalog = SkillCatalog.forEntity(entity, typeId, display);
        EntitySkillSet saved = savedProfile(typeId);
        // With nothing saved, the catalog set built for this entity is returned as is.
        if (saved == null) {
            return catalog;
        }
        // Edits go to a copy, so the stored profile changes only when saveProfile is called.
        EntitySkillSet copy = saved.copy();
        if ((copy.displayName == null || copy.displayName.isEmpty())) {
            copy.displayName = display;
        }
        // 目录里有、存档里没有的行为：补进来
        for (Map.Entry<String, SkillNode> e : catalog.skills.entrySet()) {
            if (!copy.skills.containsKey(e.getKey())) {
                copy.skills.put(e.getKey(), e.getValue().copy());
            } else {
                // 已存在的节点：名字为空或仍是裸 id 时换成目录里的名字，不覆写配置
                SkillNode existing = copy.skills.get(e.getKey());
                String catName = e.getValue().displayName;
                if (existing.displayName == null || existing.displayName.isEmpty()
                        || existing.displayName.equals(existing.id)) {
                    existing.displayName = catName;
                } else if (catName != null && catName.equals(existing.displayName + "（" + e.getKey() + "）")) {
                    // 目录名只是在旧名字后面加了（id）时也换成目录名
                    existing.displayName = catName;
                }
            }
        }
        return copy;
    }

    // ---- 写入 ----

    /** 保存一个生物的配置到它自己的文件。写入前清掉所有节点的 dirty。 */
    public static synchronized boolean saveProfile(EntitySkillSet set) {
        ensureLoaded();
        if (set == null || set.entityTypeId == null || set.entityTypeId.isEmpty()) {
            return false;
        }
        // Migrating here clears legacy fields before writing, even for sets built outside
        // register.
        migrate(set);
        for (SkillNode n : set.skills.values()) {
            n.dirty = false;
        }
        // The memory copy is updated before the write and kept even if the write fails; the method
        // then returns false.
        PROFILES.put(set.entityTypeId, set);
        boolean ok = writeProfileFile(set.entityTypeId, set);
        if (ok) {
            // putIfAbsent keeps a recorded non-standard file name, so later lookups still find the
            // real file.
            FILE_BY_ID.putIfAbsent(set.entityTypeId, standardProfileFile(set.entityTypeId));
            LOGGER.info("技能配置已保存：{} -> {}", set.entityTypeId, profileFile(set.entityTypeId).getFileName());
        }
        return ok;
    }

    public static synchronized boolean removeProfile(String entityTypeId) {
        ensureLoaded();
        // Returns true once the profile leaves memory, even when deleting its file fails and is
        // only logged.
        if (entityTypeId != null && PROFILES.remove(entityTypeId) != null) {
            Path file = FILE_BY_ID.remove(entityTypeId);
            if (file != null) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ex) {
                    LOGGER.error("删除技能配置文件失败：{}", file, ex);
                }
            }
            return true;
        }
        return false;
    }

    public static Set<String> savedIds() {
        ensureLoaded();
        // This is the map's live key view, so it reflects later saves, removals and reloads.
        return PROFILES.keySet();
    }

    // ---- 识别 ----

    public static String entityTypeId(Entity entity) {
        if (entity == null) {
            return null;
        }
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        // The key's string form is the id used as the map key everywhere else; a missing key gives
        // null.
        return key == null ? null : key.toString();
    }

    /** 丢掉缓存重读磁盘（外部改了文件之后用）。 */
    public static synchronized void reload() {
        // Clearing and resetting the flag makes ensureLoaded read the disk again. Because the
        // method is synchronized, a save cannot interleave with the reload.
        PROFILES.clear();
        FILE_BY_ID.clear();
        loaded = false;
        ensureLoaded();
    }
}
