/*
 * Holds every setting of the effect as mutable static fields, persists them to a JSON file in the
 * Forge config directory and turns the two wildcard target lists into compiled regex patterns.
 * load reads the file through apply, or writes defaults on first run, and then recompiles the
 * patterns; save writes the current fields back without recompiling. Matching reads only the
 * volatile pattern lists, which are replaced as whole lists, so a target list edited in memory
 * affects matching only after the next load. Read and write errors are swallowed, leaving whatever
 * values were already set.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 配置：作用目标表 + 刀光外观 + 行为参数。持久化到 config/ignis_bladetrail.json，
 * 改完用重载指令即时生效，无需重启。
 */
public final class BladeTrailConfig {

    private BladeTrailConfig() {}

    /**
     * Master switch; toggle flips it, and the renderer sets it to false when drawing throws.
     */
    public static boolean enabled = true;

    /** 各特效名称与独立开关（键同 bossEffects 的 JSON 键）。 */
    public static final Map<String, String> EFFECT_NAMES = new LinkedHashMap<>();
    /**
     * Filled in the static block with one true entry per EFFECT_NAMES key; apply reads only those
     * keys, so unknown effect keys in the JSON are ignored.
     */
    public static final Map<String, Boolean> bossEffects = new LinkedHashMap<>();
    static {
        EFFECT_NAMES.put("ignisTrail", "焰魔·流体刀光");
        EFFECT_NAMES.put("maledictusFlames", "咒翼灵骸·诅咒焰粒子");
        for (String id : EFFECT_NAMES.keySet()) bossEffects.put(id, true);
    }

    /** 作用目标表：实体注册名，支持 * / ? 通配。 */
    public static List<String> targets = new ArrayList<>(List.of("cataclysm:ign*"));

    // ===== 燃火阶段刀光颜色 =====
    public static int trailR = 0xCD, trailG = 0x7E, trailB = 0x00;
    // ===== 魂火阶段刀光颜色 =====
    public static int soulR = 0x53, soulG = 0xEF, soulB = 0xF4;

    /** 刀光基准宽度（格）。 */
    public static double trailWidth = 0.6;
    /** 低于该速度则不写轨迹。 */
    public static double speedThreshold = 2.5;
    /** 速度超过该值后亮度不再增长。 */
    public static double maxSpeed = 40.0;
    /** 轨迹拖尾生命周期（秒）。 */
    public static double trailLifeSeconds = 0.45;
    /** 拖尾流动系数。 */
    public static double trailFlow = 0.8;
    /** 是否生成火焰粒子。 */
    public static boolean spawnFlames = true;

    /** 渲染距离（格），超出不画。 */
    public static double renderDistance = 120.0;

    /**
     * true（默认）= 刀光沿武器模型分组的运动轨迹绘制；
     * false = 不跟随武器模型。
     */
    public static boolean followWeapon = true;

    /** 是否使用原版攻击时序。 */
    public static boolean useOriginalTiming = true;

    /** 是否启用魂火阶段（刀光改用魂火颜色）。 */
    public static boolean soulPhase = true;

    /** 用来定位挥砍武器的模型分组名（按顺序优先）。 */
    public static List<String> weaponParts = new ArrayList<>(List.of("blade2", "blade", "sword", "right_fist"));

    /** 蓝刀光提亮、待机余焰及其密度。 */
    public static boolean soulBright = true;
    public static boolean idleFlames = true;
    public static double idleFlameDensity = 3.0;
    /** 诅咒焰：目标表（通配）与密度。 */
    public static List<String> flameTargets = new ArrayList<>(List.of("cataclysm:maledictus*"));
    public static double cursedFlameDensity = 1.6;

    /**
     * A missing key counts as enabled: only an explicit false disables, so an unknown id returns
     * true.
     */
    public static boolean effectStored(String effectId) { return !Boolean.FALSE.equals(bossEffects.get(effectId)); }
    /**
     * The curse-flame effect needs both the master switch and its own per-effect flag.
     */
    public static boolean flameActive() { return enabled && effectStored("maledictusFlames"); }
    /**
     * Every per-effect change is written to disk at once.
     */
    public static void setEffect(String effectId, boolean value) { bossEffects.put(effectId, value); save(); }
    /**
     * Returns lo when v is below it and hi when above, e.g. clamp(5, 0, 1) gives 1 and clamp(0.5,
     * 0, 1) gives 0.5.
     */
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : (v > hi ? hi : v); }

    // ---------------- 运行时 ----------------
    private static volatile List<Pattern> patterns = List.of();
    /**
     * Both pattern lists start empty, so nothing matches until load has run compilePatterns; they
     * are swapped as whole lists rather than edited.
     */
    private static volatile List<Pattern> flamePatterns = List.of();

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("ignis_bladetrail.json");
    }

    /**
     * For an existing file, apply sets fields in order, so a bad value part way through throws and
     * leaves earlier fields updated and later ones unchanged; the exception is caught here.
     */
    public static synchronized void load() {
        Path p = file();
        try {
            if (Files.exists(p)) {
                JsonElement root = JsonParser.parseString(Files.readString(p));
                apply(root.getAsJsonObject());
            } else {
                // 首次生成默认配置文件，写出当前默认值供改
                write();
            }
        } catch (Exception ignored) {
            // 解析失败就保持内置默认值，绝不中断游戏
        }
        // Outside the try, so the patterns are rebuilt from whatever target lists ended up in
        // memory, even after a failed parse or when defaults were just written.
        compilePatterns();
    }

    /**
     * Does not touch the pattern lists, so target changes saved here reach matching only after a
     * load.
     */
    public static synchronized void save() {
        try { write(); } catch (Exception ignored) {}
    }

    /**
     * Builds the JSON under the same key names apply reads, with colors as three-element arrays,
     * creates the config directory if needed and overwrites the file with pretty-printed output.
     */
    private static void write() throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        JsonObject be = new JsonObject();
        // The LinkedHashMap keeps insertion order, so effect keys appear in the file in the order
        // EFFECT_NAMES declares them.
        bossEffects.forEach(be::addProperty);
        o.add("bossEffects", be);
        JsonArray t = new JsonArray();
        targets.forEach(t::add);
        o.add("targets", t);
        o.add("trailColor", color(trailR, trailG, trailB));
        o.add("soulColor", color(soulR, soulG, soulB));
        o.addProperty("trailWidth", trailWidth);
        o.addProperty("speedThreshold", speedThreshold);
        o.addProperty("maxSpeed", maxSpeed);
        o.addProperty("trailLifeSeconds", trailLifeSeconds);
        o.addProperty("trailFlow", trailFlow);
        o.addProperty("spawnFlames", spawnFlames);
        o.addProperty("renderDistance", renderDistance);
        o.addProperty("followWeapon", followWeapon);
        o.addProperty("useOriginalTiming", useOriginalTiming);
        o.addProperty("soulPhase", soulPhase);
        JsonArray wp = new JsonArray();
        weaponParts.forEach(wp::add);
        o.add("weaponParts", wp);
        o.addProperty("soulBright", soulBright);
        o.addProperty("idleFlames", idleFlames);
        o.addProperty("idleFlameDensity", idleFlameDensity);
        JsonArray ft = new JsonArray();
        flameTargets.forEach(ft::add);
        o.add("flameTargets", ft);
        o.addProperty("cursedFlameDensity", cursedFlameDensity);
        Path p = file();
        Files.createDirectories(p.getParent());
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Files.writeString(p, gson.toJson(o));
    }

    private static JsonArray color(int r, int g, int b) {
        JsonArray a = new JsonArray();
        a.add(r); a.add(g); a.add(b);
        return a;
    }

    /**
     * Each key is optional and a missing key leaves the current value; booleans use getAsBoolean
     * with no type check, so a wrong type throws up to load.
     */
    private static void apply(JsonObject o) {
        if (o.has("enabled")) enabled = o.get("enabled").getAsBoolean();
        if (o.has("bossEffects") && o.get("bossEffects").isJsonObject()) {
            JsonObject be = o.getAsJsonObject("bossEffects");
            for (String id : EFFECT_NAMES.keySet()) if (be.has(id)) bossEffects.put(id, be.get(id).getAsBoolean());
        }
        if (o.has("targets") && o.get("targets").isJsonArray()
                && o.getAsJsonArray("targets").size() > 0) { // 空数组不覆盖
            List<String> list = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("targets")) list.add(e.getAsString());
            // The list from the file replaces the field rather than being merged, so the built-in
            // default target is dropped once the file names any target.
            targets = list;
        }
        // 颜色数组先取出，下面的旧默认值迁移需要用到
        int[] tc = readColor(o, "trailColor");
        if (tc != null) { trailR = tc[0]; trailG = tc[1]; trailB = tc[2]; }
        int[] uc = readColor(o, "soulColor");
        if (uc != null) { soulR = uc[0]; soulG = uc[1]; soulB = uc[2]; }
        // 旧默认值迁移：旧默认色 (255,190,90) / (110,180,255) 替换为当前默认色
        if (tc != null && tc[0] == 255 && tc[1] == 190 && tc[2] == 90) { trailR = 0xCD; trailG = 0x7E; trailB = 0x00; }
        // Both checks compare the clamped values already applied from the file, so only an exact
        // match of each triple is replaced, e.g. a soulColor of [110,180,255] ends as 0x53, 0xEF,
        // 0xF4.
        if (uc != null && uc[0] == 110 && uc[1] == 180 && uc[2] == 255) { soulR = 0x53; soulG = 0xEF; soulB = 0xF4; }
        trailWidth = readDouble(o, "trailWidth", trailWidth);
        speedThreshold = readDouble(o, "speedThreshold", speedThreshold);
        maxSpeed = readDouble(o, "maxSpeed", maxSpeed);
        trailLifeSeconds = readDouble(o, "trailLifeSeconds", trailLifeSeconds);
        trailFlow = readDouble(o, "trailFlow", trailFlow);
        if (o.has("spawnFlames")) spawnFlames = o.get("spawnFlames").getAsBoolean();
        renderDistance = readDouble(o, "renderDistance", renderDistance);
        if (o.has("followWeapon")) followWeapon = o.get("followWeapon").getAsBoolean();
        if (o.has("useOriginalTiming")) useOriginalTiming = o.get("useOriginalTiming").getAsBoolean();
        if (o.has("soulPhase")) soulPhase = o.get("soulPhase").getAsBoolean();
        if (o.has("weaponParts") && o.get("weaponParts").isJsonArray()
                && o.getAsJsonArray("weaponParts").size() > 0) {
            List<String> list = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("weaponParts")) list.add(e.getAsString());
            weaponParts = list;
        }
        if (o.has("soulBright")) soulBright = o.get("soulBright").getAsBoolean();
        if (o.has("idleFlames")) idleFlames = o.get("idleFlames").getAsBoolean();
        // Negative densities are raised to 0, e.g. -2 becomes 0.
        idleFlameDensity = Math.max(0, readDouble(o, "idleFlameDensity", idleFlameDensity));
        if (o.has("flameTargets") && o.get("flameTargets").isJsonArray()
                && o.getAsJsonArray("flameTargets").size() > 0) {
            List<String> list = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("flameTargets")) list.add(e.getAsString());
            flameTargets = list;
        }
        cursedFlameDensity = Math.max(0, readDouble(o, "cursedFlameDensity", cursedFlameDensity));
    }

    /** 颜色数组若不足 3 个元素则返回 null（不覆盖默认色）。 */
    private static int[] readColor(JsonObject o, String key) {
        // Elements past the third are ignored and each channel is clamped to 0..255, e.g. [300,
        // -5, 90, 1] gives {255, 0, 90}.
        if (!o.has(key) || !o.get(key).isJsonArray()) return null;
        JsonArray a = o.getAsJsonArray(key);
        if (a.size() < 3) return null;
        return new int[]{clamp255(a.get(0).getAsInt()), clamp255(a.get(1).getAsInt()), clamp255(a.get(2).getAsInt())};
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static double readDouble(JsonObject o, String k, double fallback) {
        // Unlike the boolean reads, a bad numeric value falls back instead of throwing, e.g.
        // "wide" for trailWidth keeps the current width.
        if (o.has(k)) try { return o.get(k).getAsDouble(); } catch (Exception e) { return fallback; }
        return fallback;
    }

    // 把通配表转成正则，整体替换 volatile 列表
    private static void compilePatterns() {
        patterns = compile(targets);
        flamePatterns = compile(flameTargets);
    }

    /**
     * Each glob is trimmed and lowercased, then dots are escaped, * becomes .* and ? becomes one
     * character, and the result is anchored at both ends; e.g. cataclysm:ign* becomes
     * ^cataclysm:ign.*$, which matches cataclysm:ignis. Dots are escaped before * is rewritten, or
     * the dot inserted for * would be escaped too. Blank entries are skipped and a glob that fails
     * to compile is dropped.
     */
    private static List<Pattern> compile(List<String> globs) {
        List<Pattern> list = new ArrayList<>();
        for (String glob : globs) {
            if (glob == null || glob.isBlank()) continue;
            String rx = glob.trim().toLowerCase(Locale.ROOT)
                    .replace(".", "\\.")
                    .replace("*", ".*")
                    .replace("?", ".");
            try { list.add(Pattern.compile("^" + rx + "$")); } catch (Exception ignored) {}
        }
        return list;
    }

    /**
     * The volatile list is read once and passed in, so a concurrent reload gives either the whole
     * old list or the whole new one.
     */
    public static boolean matches(ResourceLocation id) { return matchesIn(id, patterns); }

    public static boolean matchesFlame(ResourceLocation id) { return matchesIn(id, flamePatterns); }

    /**
     * Both the patterns and the id are lowercased, so matching ignores case; a null id never
     * matches.
     */
    private static boolean matchesIn(ResourceLocation id, List<Pattern> patterns) {
        if (id == null) return false;
        String s = id.toString().toLowerCase(Locale.ROOT);
        for (Pattern p : patterns) if (p.matcher(s).matches()) return true;
        return false;
    }
}
