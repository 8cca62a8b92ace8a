/*
 * Keeps one process-wide set of spawn settings in static fields: per-entity weight overrides,
 * per-entity spawn rules, a global spawn percent, an underground block mode with its Y limit, cull
 * settings and a nearby cap. load() resets everything to defaults and then parses a line-based
 * TOML subset from the config directory. Every setter except setGlobalPercent rewrites the whole
 * file through save(). All state shares the class monitor. blockedByEnvironment and the nearby-cap
 * checks copy what they need under that lock and then query the world without holding it. Until
 * load() runs, readers see only the built-in defaults.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 刷怪权重 / 流畅配置的全局存储，生成在 {@code config/} 下的 TOML 文件里。
 *
 * <h2>内容</h2>
 * <ul>
 *   <li>每个实体的刷怪权重覆盖（只有改过的才记录）</li>
 *   <li>全局刷怪数量百分比</li>
 *   <li>屏蔽刷怪设置（如「Y 低于多少格则禁止刷怪」）</li>
 *   <li>FPS 优化开关与剔除距离</li>
 * </ul>
 *
 * <p>TOML 示例：
 * <pre>
 * config_version = 2
 * global_spawn_percent = 100
 * underground_mode = "jujutsu"
 * underground_y = 60
 * fps_cull = true
 * fps_cull_distance = 48
 *
 * [weights]
 * "jjsk:ammochivi" = 50
 * "jujutsu:curse" = 5
 * </pre>
 *
 * <h2>线程安全</h2>
 * 读写配置的方法均为 synchronized。
 */
public final class SpawnWeightStore {

    /**
     * Bounds used by clamp(), which also rounds to one decimal, so stored weights land on steps of
     * 0.1.
     */
    public static final double MIN_WEIGHT = 0.0;
    public static final double MAX_WEIGHT = 1000.0;
    public static final double MIN_STEP_WEIGHT = 0.1; // 相邻有意义权重的最小间距
    /**
     * Range enforced by clampGlobal() both when loading and when setting the percent.
     */
    public static final int MIN_GLOBAL_PERCENT = 0;
    public static final int MAX_GLOBAL_PERCENT = 500;
    public static final int DEFAULT_GLOBAL_PERCENT = 100;
    /** 屏蔽刷怪与刷怪条件使用的 Y 范围。 */
    public static final int MIN_Y_LEVEL = -64;
    /**
     * Also the default maxY of a SpawnRule, and isDefault() compares against these exact bounds.
     */
    public static final int MAX_Y_LEVEL = 320;
    public static final int DEFAULT_BLOCK_Y = 60;
    /**
     * Range enforced by clampCull() for the cull distance, both when loading and when setting it.
     */
    public static final int MIN_CULL = 24;
    public static final int MAX_CULL = 128;
    public static final int DEFAULT_CULL = 48;

    /** 屏蔽地下刷怪的模式（满足其一即不刷）。 */
    public enum UndergroundMode { OFF, JUJUTSU, ALL }

    /**
     * 单个实体的自定义刷怪条件（满足全部条件才会刷）。
     * <ul>
     *   <li>{@code time}：any / day / night</li>
     *   <li>{@code dimension}：any / overworld / nether / end</li>
     *   <li>{@code light}：any / dark（方块亮度≤7）/ bright（≥8）</li>
     *   <li>{@code weather}：any / clear / rain（下雨天）/ thunder（雷雨）</li>
     *   <li>{@code place}：any / surface（露天）/ underground（洞穴/地下）</li>
     *   <li>{@code minY}/{@code maxY}：Y 范围（含边界）</li>
     * </ul>
     */
    public static final class SpawnRule {
        /**
         * Public and mutable, and only parse() normalizes them; blockedByEnvironment only tests
         * for known values, so an unknown string such as "dusk" adds no restriction.
         */
        public String time = "any";
        public int minY = MIN_Y_LEVEL;
        public int maxY = MAX_Y_LEVEL;
        public String dimension = "any";
        public String light = "any";
        public String weather = "any";
        public String place = "any";

        /**
         * getRule, setRule and blockedByEnvironment all go through copies, so a caller never holds
         * the instance stored in RULES.
         */
        public SpawnRule copy() {
            SpawnRule r = new SpawnRule();
            r.time = time;
            r.minY = minY;
            r.maxY = maxY;
            r.dimension = dimension;
            r.light = light;
            r.weather = weather;
            r.place = place;
            return r;
        }

        /** 是否等于「无限制」默认值（等价于没有自定义规则）。 */
        public boolean isDefault() {
            // Rules equal to this default are dropped on load and in setRule, so RULES holds only
            // rules that restrict something.
            return "any".equals(time) && minY == MIN_Y_LEVEL && maxY == MAX_Y_LEVEL
                    && "any".equals(dimension) && "any".equals(light)
                    && "any".equals(weather) && "any".equals(place);
        }

        public String serialize() {
            // The field order matches the indexes read by parse(), so a parsed rule serializes and
            // parses back to the same values.
            return time + "," + minY + "," + maxY + "," + dimension + ","
                    + light + "," + weather + "," + place;
        }

        /**
         * Missing trailing fields keep their defaults: "night,10" gives time night, minY 10, maxY
         * 320 and every other field any.
         */
        public static SpawnRule parse(String raw) {
            SpawnRule r = new SpawnRule();
            if (raw == null || raw.isEmpty()) return r;
            // The -1 limit keeps empty fields, so "day,,5" has three parts; the empty minY fails
            // parseInt and falls back to MIN_Y_LEVEL.
            String[] p = raw.split(",", -1);
            if (p.length > 0) r.time = normChoice(p[0], "any", "day", "night");
            if (p.length > 1) r.minY = clampY(parseInt(p[1], MIN_Y_LEVEL));
            if (p.length > 2) r.maxY = clampY(parseInt(p[2], MAX_Y_LEVEL));
            // The swap runs after clamping, so "any,100,20" becomes minY 20, maxY 100 instead of a
            // range that nothing can satisfy.
            if (r.minY > r.maxY) { int t = r.minY; r.minY = r.maxY; r.maxY = t; }
            if (p.length > 3) r.dimension = normChoice(p[3], "any", "overworld", "nether", "end");
            if (p.length > 4) r.light = normChoice(p[4], "any", "dark", "bright");
            if (p.length > 5) r.weather = normChoice(p[5], "any", "clear", "rain", "thunder");
            if (p.length > 6) r.place = normChoice(p[6], "any", "surface", "underground");
            return r;
        }

        private static int parseInt(String s, int d) {
            // Surrounding spaces are allowed; text that is not an integer, including values out of
            // int range, yields the default d.
            try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return d; }
        }

        private static String normChoice(String s, String... allowed) {
            // Matching ignores case and spaces, and unknown input falls back to the first allowed
            // value: "NIGHT " gives night, while "dusk" gives any.
            String v = s == null ? "" : s.trim().toLowerCase(java.util.Locale.ROOT);
            for (String a : allowed) if (a.equals(v)) return a;
            return allowed[0];
        }
    }

    /**
     * A quoted id, then a number with an optional minus sign and decimal part but no exponent;
     * negative values parse and are then clamped to 0.
     */
    private static final Pattern WEIGHT_LINE =
            Pattern.compile("^\\s*\"([^\"]+)\"\\s*=\\s*(-?\\d+(?:\\.\\d+)?)\\s*$");
    /**
     * The rule text may be empty; parse() then returns the default rule, and load() does not store
     * it.
     */
    private static final Pattern RULE_LINE =
            Pattern.compile("^\\s*\"([^\"]+)\"\\s*=\\s*\"([^\"]*)\"\\s*$");
    /**
     * Keys are lowercase with underscores. load() tries this pattern first, so integer values
     * never reach STR_KV.
     */
    private static final Pattern INT_KV =
            Pattern.compile("^\\s*([a-z_]+)\\s*=\\s*(-?\\d+)\\s*$");
    /**
     * Quotes are optional, so both underground_mode = "all" and fps_cull = true are read through
     * this pattern.
     */
    private static final Pattern STR_KV =
            Pattern.compile("^\\s*([a-z_]+)\\s*=\\s*\"?([A-Za-z0-9_]+)\"?\\s*$");

    /**
     * TreeMaps keep ids sorted, so save() writes entries in a stable order.
     */
    private static final Map<String, Double> OVERRIDES = new TreeMap<>();
    private static final Map<String, SpawnRule> RULES = new TreeMap<>();
    /**
     * These defaults are repeated in load()'s reset block, and the two places must agree.
     */
    private static int globalPercent = DEFAULT_GLOBAL_PERCENT;
    private static UndergroundMode undergroundMode = UndergroundMode.JUJUTSU;
    private static int blockBelowYLevel = DEFAULT_BLOCK_Y;
    private static boolean fpsCull = true;
    private static int fpsCullDistance = DEFAULT_CULL;
    /** 周围同类数量上限的默认值（0=关闭）。 */
    public static final int DEFAULT_NEARBY_CAP = 32;
    private static int nearbyCap = DEFAULT_NEARBY_CAP;
    /**
     * Stays 0 when the file has no config_version key, which makes load() migrate and rewrite the
     * file.
     */
    private static int configVersion = 0;

    private SpawnWeightStore() {}

    // ───────────────────────── 路径 ─────────────────────────

    public static Path configFile() {
        // Resolved again on every load and save, against the config directory that FMLPaths
        // reports at that moment.
        return FMLPaths.CONFIGDIR.get().resolve(SpawnWeightStore.configFileName());
    }

    /** 配置文件名。 */
    public static String configFileName() {
        return "jujutsu_creature_adjustm-spawn_weights.toml";
    }

    // ───────────────────────── 载入 ─────────────────────────

    public static synchronized void load() {
        // The reset runs before parsing, so keys missing from the file fall back to defaults. A
        // missing file keeps those defaults and nothing is written.
        OVERRIDES.clear();
        RULES.clear();
        globalPercent = DEFAULT_GLOBAL_PERCENT;
        undergroundMode = UndergroundMode.JUJUTSU;
        blockBelowYLevel = DEFAULT_BLOCK_Y;
        fpsCull = true;
        fpsCullDistance = DEFAULT_CULL;
        nearbyCap = DEFAULT_NEARBY_CAP;
        configVersion = 0;
        Path path = configFile();
        if (!Files.isRegularFile(path)) return; // 首运行：呆着不动，等用户主动改才写盘

        // The section name picks the parser: lines before any header or under [general] are
        // top-level keys, [weights] and [rules] hold per-entity lines, and other sections are
        // skipped.
        String section = "";
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    // Headers are lowercased and trimmed, so "[ Weights ]" still selects the
                    // weights parser.
                    section = trimmed.substring(1, trimmed.length() - 1).trim().toLowerCase(java.util.Locale.ROOT);
                    continue;
                }
                if (section.isEmpty() || "general".equals(section)) {
                    Matcher iv = INT_KV.matcher(trimmed);
                    if (iv.matches()) {
                        applyIntKey(iv.group(1), iv.group(2));
                        continue;
                    }
                    Matcher sv = STR_KV.matcher(trimmed);
                    if (sv.matches()) applyStrKey(sv.group(1), sv.group(2));
                } else if ("weights".equals(section)) {
                    Matcher m = WEIGHT_LINE.matcher(trimmed);
                    if (m.matches()) {
                        String id = m.group(1);
                        // The id needs a colon after at least one character: "jjsk:x" is kept,
                        // while ":x" and "x" are skipped. A repeated id keeps the last value read.
                        if (id.indexOf(':') > 0) {
                            try { OVERRIDES.put(id, clamp(Double.parseDouble(m.group(2)))); } catch (NumberFormatException ignored) {}
                        }
                    }
                } else if ("rules".equals(section)) {
                    Matcher m = RULE_LINE.matcher(trimmed);
                    if (m.matches()) {
                        String id = m.group(1);
                        if (id.indexOf(':') > 0) {
                            SpawnRule r = SpawnRule.parse(m.group(2));
                            // A rule that parses to all defaults is not stored.
                            if (!r.isDefault()) RULES.put(id, r);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // readAllLines fails before any line is applied, so the state stays at the defaults
            // and both the migration and the save are skipped.
            JujutsuCreatureAdjustment.LOGGER.warn("读取刷怪权重配置失败：{}", path, e);
            return;
        }
        // 版本迁移：旧配置里周围上限为 10 时升到当前默认，并写回 config_version=2。
        if (configVersion < 2) {
            // Only a nearby_cap of exactly 10 is raised to DEFAULT_NEARBY_CAP; the other loaded
            // values are kept as read.
            if (nearbyCap == 10) {
                nearbyCap = DEFAULT_NEARBY_CAP;
            }
            configVersion = 2;
            // The class lock is already held here; save() is synchronized on the same monitor and
            // simply re-enters it. The rewrite stores version 2 so the migration runs once.
            save();
        }
    }

    /**
     * Unknown keys and values that fail parseInt, such as 99999999999, are ignored.
     * block_below_y_level and underground_y both set the same field.
     */
    private static void applyIntKey(String key, String raw) {
        int v;
        try { v = Integer.parseInt(raw); } catch (NumberFormatException ex) { return; }
        switch (key) {
            case "global_spawn_percent" -> globalPercent = clampGlobal(v);
            case "block_below_y_level", "underground_y" -> blockBelowYLevel = clampY(v);
            case "fps_cull_distance" -> fpsCullDistance = clampCull(v);
            // Kept in 0..64; setNearbyCap applies the same bounds.
            case "nearby_cap" -> nearbyCap = Math.max(0, Math.min(64, v));
            case "config_version" -> configVersion = Math.max(0, v);
            default -> {}
        }
    }

    private static void applyStrKey(String key, String raw) {
        String v = raw.toLowerCase(java.util.Locale.ROOT);
        switch (key) {
            case "underground_mode", "block_below_y" -> {
                // Any other value maps to JUJUTSU, so "yes" selects JUJUTSU rather than ALL.
                if ("off".equals(v) || "false".equals(v) || "0".equals(v)) undergroundMode = UndergroundMode.OFF;
                else if ("all".equals(v) || "true".equals(v) || "1".equals(v)) undergroundMode = UndergroundMode.ALL;
                else undergroundMode = UndergroundMode.JUJUTSU;
            }
            // Only false, 0 or off disable culling; any other value enables it.
            case "fps_cull" -> fpsCull = !("false".equals(v) || "0".equals(v) || "off".equals(v));
            default -> {}
        }
    }

    // ───────────────────────── 保存（原子，带注释） ─────────────────────────

    public static synchronized void save() {
        // Each call rebuilds the whole file from memory, so edits made by hand since the last load
        // are overwritten.
        Path path = configFile();
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            StringBuilder sb = new StringBuilder();
            sb.append("# Jujutsu Creature Adjustment —— 刷怪权重 / 条件 / 流畅\n");
            sb.append("# 游戏内按 I 打开面板修改后即时写入，关掉游戏再开还在。也可手改这个文件。\n");
            sb.append("#\n");
            sb.append("# global_spawn_percent：全局刷怪数量百分数。100=原版，50≈一半，200≈两倍，500≈五倍。\n");
            sb.append("# underground_mode：Y 低于 underground_y 时不刷。off / jujutsu（仅咒术生物） / all（全部）。\n");
            sb.append("# 权重：相对默认的比例。10→5 ≈ 少一半；10→20 ≈ 多一倍；0.5 ≈ 很少；0 = 完全不刷。\n");
            sb.append("# 规则：time,minY,maxY,dimension,light,weather,place\n");
            sb.append("#   设为 day 时会在白天主动刷出（原版怪物白天本来不刷）。\n");
            sb.append("\n");
            // The version written is at least 2, so the next load does not migrate again.
            sb.append("config_version = ").append(Math.max(2, configVersion)).append('\n');
            sb.append("global_spawn_percent = ").append(globalPercent).append('\n');
            // The lowercase enum name fits STR_KV, and applyStrKey maps it back to the same mode.
            sb.append("underground_mode = \"").append(undergroundMode.name().toLowerCase(java.util.Locale.ROOT)).append("\"\n");
            sb.append("underground_y = ").append(blockBelowYLevel).append('\n');
            sb.append("fps_cull = ").append(fpsCull).append('\n');
            sb.append("fps_cull_distance = ").append(fpsCullDistance).append('\n');
            sb.append("nearby_cap = ").append(nearbyCap).append('\n');
            sb.append("\n");
            sb.append("[weights]\n");
            if (OVERRIDES.isEmpty()) {
                sb.append("# （当前没有任何权重改动）\n");
            } else {
                for (Map.Entry<String, Double> e : OVERRIDES.entrySet()) {
                    // The leading tab is harmless because load() trims each line before matching
                    // WEIGHT_LINE.
                    sb.append('\t').append('"').append(e.getKey()).append('"').append(" = ")
                            .append(formatWeight(e.getValue())).append('\n');
                }
            }
            sb.append("\n");
            sb.append("[rules]\n");
            if (RULES.isEmpty()) {
                sb.append("# （当前没有任何刷怪条件改动）\n");
            } else {
                for (Map.Entry<String, SpawnRule> e : RULES.entrySet()) {
                    sb.append('\t').append('"').append(e.getKey()).append('"').append(" = \"")
                            .append(e.getValue().serialize()).append('"').append('\n');
                }
            }
            // The text goes to a sibling .tmp file first, then replaces the target with an atomic
            // move, or a plain replacing move where atomic moves are unsupported. On IOException
            // only a warning is logged and the in-memory values stay as set.
            Path tmp = path.resolveSibling(path.getFileName().toString() + ".tmp");
            Files.writeString(tmp, sb.toString(), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            JujutsuCreatureAdjustment.LOGGER.warn("写入刷怪权重配置失败：{}", path, e);
        }
    }

    // ───────────────────────── 权重 API ─────────────────────────

    public static synchronized Double get(String entityId) { return OVERRIDES.get(entityId); }

    /**
     * Checks weight overrides only; an entity with just a spawn rule returns false here and in
     * isChanged.
     */
    public static synchronized boolean isModified(String entityId) { return OVERRIDES.containsKey(entityId); }

    public static synchronized void setWeight(String entityId, double weight) {
        // Stored after clamping: 12.34 becomes 12.3, -5 becomes 0.0 and NaN becomes 0.0.
        OVERRIDES.put(entityId, clamp(weight));
        save();
    }

    public static synchronized void removeOverride(String entityId) {
        OVERRIDES.remove(entityId);
        save();
    }

    public static synchronized boolean isChanged(String entityId) { return OVERRIDES.containsKey(entityId); }

    /**
     * Removes weights and rules but leaves the global percent, underground, cull and cap settings
     * unchanged.
     */
    public static synchronized void clearAll() {
        OVERRIDES.clear();
        RULES.clear();
        save();
    }

    public static synchronized boolean isEmpty() { return OVERRIDES.isEmpty() && RULES.isEmpty(); }

    /**
     * Returns a new sorted set joining weight and rule ids, so later changes to the store do not
     * affect it.
     */
    public static synchronized Set<String> overriddenIds() {
        Set<String> ids = new TreeSet<>(OVERRIDES.keySet());
        ids.addAll(RULES.keySet());
        return ids;
    }

    /**
     * 列出有自定义刷怪条件、或权重 > 0 的生物 id（有序）。
     */
    public static synchronized List<String> specialSpawnIds() {
        // Rule ids are always included; weight ids only when above 0, so an entity set to weight 0
        // without a rule is left out.
        Set<String> ids = new TreeSet<>(RULES.keySet());
        for (Map.Entry<String, Double> e : OVERRIDES.entrySet()) {
            if (e.getValue() != null && e.getValue() > 0) ids.add(e.getKey());
        }
        return new ArrayList<>(ids);
    }

    /**
     * Counts weight overrides only; ruleCount() counts rules separately.
     */
    public static synchronized int modifiedCount() { return OVERRIDES.size(); }

    public static synchronized int ruleCount() { return RULES.size(); }

    // ───────────────────────── 刷怪条件 API ─────────────────────────

    public static synchronized boolean hasRule(String entityId) {
        // True only for a stored rule that is not the default one.
        SpawnRule r = RULES.get(entityId);
        return r != null && !r.isDefault();
    }

    /** 返回该实体的规则副本；没有则返回默认（无限制）规则。 */
    public static synchronized SpawnRule getRule(String entityId) {
        SpawnRule r = RULES.get(entityId);
        // A copy, so changes made by the caller take effect only when passed back through setRule.
        return r == null ? new SpawnRule() : r.copy();
    }

    public static synchronized void setRule(String entityId, SpawnRule rule) {
        // A null or default rule removes the entry; otherwise a copy is stored, so later edits to
        // the caller's object are not seen.
        if (rule == null || rule.isDefault()) RULES.remove(entityId);
        else RULES.put(entityId, rule.copy());
        save();
    }

    public static synchronized void clearRule(String entityId) {
        RULES.remove(entityId);
        save();
    }

    // ───────────────────────── 全局数量 API ─────────────────────────

    public static synchronized int getGlobalPercent() { return globalPercent; }

    /** 仅改内存，不写盘；写盘用 {@link #setGlobalPercentAndSave}。 */
    public static synchronized void setGlobalPercent(int percent) {
        // The new value lasts until the next load() unless some later call to save() writes it.
        globalPercent = clampGlobal(percent);
    }

    public static synchronized void setGlobalPercentAndSave(int percent) {
        globalPercent = clampGlobal(percent);
        save();
    }

    /** @return 全局数量乘数（百分比 / 100）。 */
    public static synchronized float globalMultiplier() { return globalPercent / 100f; }

    // ───────────────────────── 地下刷怪 API ─────────────────────────

    public static synchronized UndergroundMode getUndergroundMode() { return undergroundMode; }

    public static synchronized void setUndergroundMode(UndergroundMode mode) {
        // null is stored as OFF, not as the default JUJUTSU.
        undergroundMode = mode == null ? UndergroundMode.OFF : mode;
        save();
    }

    public static synchronized int getBlockBelowYLevel() { return blockBelowYLevel; }

    public static synchronized void setBlockBelowYLevel(int y) {
        blockBelowYLevel = clampY(y);
        save();
    }

    // ───────────────────────── FPS 流畅 API ─────────────────────────

    public static synchronized boolean isFpsCull() { return fpsCull; }

    public static synchronized void setFpsCull(boolean v) {
        fpsCull = v;
        save();
    }

    public static synchronized int fpsCullDistance() { return fpsCullDistance; }

    public static synchronized void setFpsCullDistance(int d) {
        fpsCullDistance = clampCull(d);
        save();
    }

    public static synchronized int nearbyCap() { return nearbyCap; }

    public static synchronized void setNearbyCap(int cap) {
        // Same 0..64 bounds as applyIntKey; 0 turns both nearby-cap checks off.
        nearbyCap = Math.max(0, Math.min(64, cap));
        save();
    }

    // ───────────────────────── 工具 ─────────────────────────

    public static double clamp(double weight) {
        // NaN and infinite weights become 0.0, the same as 'never spawn'.
        if (Double.isNaN(weight) || Double.isInfinite(weight)) return 0.0;
        double w = Math.max(MIN_WEIGHT, Math.min(MAX_WEIGHT, weight));
        // Rounds to the nearest tenth: 0.04 becomes 0.0 and 999.96 becomes 1000.0.
        return Math.round(w * 10.0) / 10.0;
    }

    public static int clampGlobal(int percent) {
        return Math.max(MIN_GLOBAL_PERCENT, Math.min(MAX_GLOBAL_PERCENT, percent));
    }

    public static int clampY(int y) { return Math.max(MIN_Y_LEVEL, Math.min(MAX_Y_LEVEL, y)); }

    public static int clampCull(int d) { return Math.max(MIN_CULL, Math.min(MAX_CULL, d)); }

    public static String formatWeight(double w) {
        double c = clamp(w);
        // After clamping, a value within 0.05 of a whole number is printed as an integer, so 5.0
        // gives "5" while 2.5 gives "2.5". Locale.ROOT keeps '.' as the separator, which
        // WEIGHT_LINE needs to read the file back.
        if (Math.abs(c - Math.round(c)) < 0.05) return String.valueOf((int) Math.round(c));
        return String.format(java.util.Locale.ROOT, "%.1f", c);
    }

    /** 命名空间是否属于咒术类生物（含 jujutsu / jjsk / sorceryfight，或同时含 cursed 与 spirit）。 */
    public static boolean isJujutsuNamespace(String ns) {
        // "minecraft" is excluded before any substring test; "cursed_spirits" matches through the
        // cursed-and-spirit rule.
        if (ns == null || ns.isEmpty() || "minecraft".equals(ns)) return false;
        String n = ns.toLowerCase(java.util.Locale.ROOT);
        return n.contains("jujutsu") || n.contains("jjsk") || n.contains("sorceryfight")
                || (n.contains("cursed") && n.contains("spirit"));
    }

    public static boolean isJujutsuId(String entityId) {
        if (entityId == null) return false;
        // With no colon, or a colon at index 0, the whole id is tested as the namespace; "jjsk:a"
        // tests "jjsk".
        int c = entityId.indexOf(':');
        return isJujutsuNamespace(c > 0 ? entityId.substring(0, c) : entityId);
    }

    /** 当前是否为游戏内白天（一天 24000 tick 中 0～12999）。 */
    public static boolean isClockDay(Level level) {
        // If m_6042_().f_223549_() is false, this returns false, and so does isClockNight, so a
        // day or night rule blocks every spawn there. For a value of 37000 from m_46468_, 37000 %
        // 24000 = 13000, which is not day.
        if (level == null || !level.m_6042_().f_223549_()) return false;
        long t = level.m_46468_() % 24000L;
        return t < 13000L;
    }

    /** 当前是否为游戏内夜晚（一天 24000 tick 中 13000～22999）。 */
    public static boolean isClockNight(Level level) {
        if (level == null || !level.m_6042_().f_223549_()) return false;
        long t = level.m_46468_() % 24000L;
        // Values 23000 to 23999 count as neither day nor night, so both day and night rules block
        // in that window.
        return t >= 13000L && t < 23000L;
    }

    /**
     * 该实体在该位置是否被「屏蔽刷怪设置」阻止刷出（任一条命中即阻止）。
     * <ul>
     *   <li>方块 Y 低于 {@code underground_y} 且（{@link UndergroundMode#ALL} 或 {@link UndergroundMode#JUJUTSU} 下的咒术实体）</li>
     *   <li>该实体有自定义刷怪条件且不满足</li>
     * </ul>
     */
    public static boolean blockedByEnvironment(String entityId, LevelAccessor accessor, BlockPos pos) {
        // Any null argument means not blocked.
        if (entityId == null || accessor == null || pos == null) return false;
        UndergroundMode mode;
        int yLimit;
        SpawnRule rule;
        // The settings and a copy of the rule are read under the lock, and the world queries below
        // run on those copies without holding it.
        synchronized (SpawnWeightStore.class) {
            mode = undergroundMode;
            yLimit = blockBelowYLevel;
            SpawnRule stored = RULES.get(entityId);
            rule = stored == null ? null : stored.copy();
        }
        // The underground check runs first. With JUJUTSU, a limit of 60 and Y 40, "jjsk:x" is
        // blocked and "minecraft:zombie" goes on to its rule checks. A Y equal to the limit is not
        // blocked.
        if (mode != UndergroundMode.OFF && pos.m_123342_() < yLimit
                && (mode == UndergroundMode.ALL || (mode == UndergroundMode.JUJUTSU && isJujutsuId(entityId)))) {
            return true;
        }
        if (rule != null && !rule.isDefault()) {
            // minY and maxY are both inclusive.
            if (pos.m_123342_() < rule.minY || pos.m_123342_() > rule.maxY) return true;
            // When no Level can be unwrapped, the time, dimension and weather tests are skipped,
            // but light and place are still checked against the accessor.
            Level level = unwrapLevel(accessor);
            if (level != null) {
                if ("day".equals(rule.time) && !isClockDay(level)) return true;
                if ("night".equals(rule.time) && !isClockNight(level)) return true;
                if ("overworld".equals(rule.dimension) && !level.m_46472_().equals(Level.f_46428_)) return true;
                if ("nether".equals(rule.dimension) && !level.m_46472_().equals(Level.f_46429_)) return true;
                if ("end".equals(rule.dimension) && !level.m_46472_().equals(Level.f_46430_)) return true;
                // "clear" requires both m_46471_ and m_46470_ to be false, while "thunder" checks
                // only m_46470_.
                if ("clear".equals(rule.weather) && (level.m_46471_() || level.m_46470_())) return true;
                if ("rain".equals(rule.weather) && !level.m_46471_()) return true;
                if ("thunder".equals(rule.weather) && !level.m_46470_()) return true;
            }
            // 亮度判定：≤7 黑暗 / ≥8 明亮
            if ("dark".equals(rule.light) && accessor.m_46803_(pos) > 7) return true;
            if ("bright".equals(rule.light) && accessor.m_46803_(pos) < 8) return true;
            if ("surface".equals(rule.place) && !accessor.m_45527_(pos)) return true;
            if ("underground".equals(rule.place) && accessor.m_45527_(pos)) return true;
        }
        return false;
    }

    /**
     * 该实体有自定义刷怪条件、且在该位置未被 {@link #blockedByEnvironment} 阻止时返回 {@code true}；
     * 没有自定义条件恒返回 {@code false}。
     */
    public static boolean customRuleAllows(String entityId, LevelAccessor accessor, BlockPos pos) {
        // The lock is taken again inside blockedByEnvironment, and the underground check applies
        // too, so an entity with a rule below underground_y under a matching mode gets false.
        return hasRule(entityId) && !blockedByEnvironment(entityId, accessor, pos);
    }

    /** 从 LevelAccessor 解包真实 Level（天气/维度判定用）；解不出则返回 null。 */
    public static Level unwrapLevel(LevelAccessor accessor) {
        // A Level is returned as it is, a ServerLevelAccessor through m_6018_, and any other
        // accessor gives null.
        if (accessor instanceof Level l) return l;
        if (accessor instanceof ServerLevelAccessor sla) return sla.m_6018_();
        return null;
    }

    /**
     * 咒术命名空间的实体在该点附近（水平 24 格、垂直 12 格）的同类存活数量是否已达上限（{@code nearby_cap}）。
     * 上限为 0 时不限制。
     */
    public static boolean overNearbyCap(ServerLevel level, EntityType<?> type,
                                        ResourceLocation id, double x, double y, double z) {
        int cap;
        // Only the cap is read under the lock; the entity search runs without it.
        synchronized (SpawnWeightStore.class) { cap = nearbyCap; }
        // Applies only to jujutsu namespaces; a cap of 0 turns the check off.
        if (cap <= 0 || level == null || type == null || id == null
                || !isJujutsuNamespace(id.m_135827_())) return false;
        // The box spans 48 by 24 by 48 blocks around the point. The check counts entities of that
        // exact type passing the m_6084_ filter, and with cap 32 a count of 32 is already over.
        AABB box = new AABB(x - 24, y - 12, z - 24, x + 24, y + 12, z + 24);
        int n = level.m_142425_(type, box, e -> e.m_6084_()).size();
        return n >= cap;
    }

    /**
     * 该点附近（水平 32 格、垂直 16 格）该类型的存活实体数量是否已达上限（{@code nearby_cap}），不限命名空间。
     * 上限为 0 时不限制。
     */
    public static boolean overNearbyCapAny(ServerLevel level, EntityType<?> type,
                                           double x, double y, double z) {
        int cap;
        synchronized (SpawnWeightStore.class) { cap = nearbyCap; }
        if (cap <= 0 || level == null || type == null) return false;
        // A larger 64 by 32 by 64 box than overNearbyCap, for any namespace, checked against the
        // same cap.
        AABB box = new AABB(x - 32, y - 16, z - 32, x + 32, y + 16, z + 32);
        int n = level.m_142425_(type, box, e -> e.m_6084_()).size();
        return n >= cap;
    }
}
