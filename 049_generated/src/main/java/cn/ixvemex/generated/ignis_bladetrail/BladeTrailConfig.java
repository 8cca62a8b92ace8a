/*
 * Holds every setting as a mutable static field that other classes read directly, and moves those
 * fields to and from one pretty-printed JSON file in the game config directory. load passes the
 * file to apply, which overwrites only the keys present, clamps some ranges and migrates a few
 * older default values, then compiles the two target glob lists into regex patterns. save writes
 * every field back. matches and matchesFlame test an entity type id against the compiled patterns,
 * so they match nothing until load has run once.
 */
package cn.ixvemex.generated.ignis_bladetrail;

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
import net.neoforged.fml.loading.FMLPaths;

/**
 * User-tunable settings for the whole mod: a master switch, per-effect toggles and general settings.
 * Stored as JSON in config/ignis_bladetrail.json, edited in-game via /bladetrail or the config screen.
 *
 * Each of the two boss effects has its own list of target entity id globs ({@code targets} and
 * {@code flameTargets}).
 */
public final class BladeTrailConfig {
    // effect ids, also used as the JSON keys under "bossEffects"
    public static final String EFFECT_IGNIS_TRAIL = "ignisTrail";
    public static final String EFFECT_MALEDICTUS_FLAME = "maledictusFlames";

    /** Master switch. */
    public static boolean enabled = true;
    /** Display names of the effects, keyed by effectId. */
    public static final Map<String, String> EFFECT_NAMES = new LinkedHashMap<>();
    /** Per-effect toggles, keyed by effectId. */
    public static final Map<String, Boolean> bossEffects;

    /** Effect 1 — Ignis blade trail. */
    public static List<String> targets = new ArrayList<>(List.of("cataclysm:ign*"));

    /**
     * Colour channels are 0–255: apply clamps values read from JSON into that range, and write
     * stores each colour as a three-element array.
     */
    public static int trailR = 205;
    public static int trailG = 126;
    public static int trailB = 0;
    // 蓝光层配置色;开了 soulBright 时实际绘制色会另行调整(见 BladeTrailRenderer),关闭 soulBright 就是它的纯色。
    public static int soulR = 83;
    public static int soulG = 239;
    public static int soulB = 244;
    /**
     * trailWidth and trailLifeSeconds are clamped to 0.05–2.0 at the end of apply. speedThreshold,
     * maxSpeed and renderDistance are taken as read, with no range check.
     */
    public static double trailWidth = 0.6;
    public static double speedThreshold = 2.5;
    public static double maxSpeed = 40.0;
    public static double trailLifeSeconds = 0.45;
    public static boolean spawnFlames = true;
    public static double renderDistance = 120.0;
    public static boolean followWeapon = true;
    public static boolean useOriginalTiming = true;
    public static boolean soulPhase = true;
    public static boolean soulBright = true;
    // 待机余焰开关。
    public static boolean idleFlames = true;
    // 待机余焰的密度,不小于 0。
    public static double idleFlameDensity = 3.0;
    // Weapon bones to try (in order) for the blade tip.
    public static List<String> weaponParts = new ArrayList<>(List.of("blade2", "blade", "sword", "right_fist"));
    // true = auto-detect the blade tip and trail from it; false = the bare bone origin.
    public static boolean useBladeTip = true;

    /** Effect 2 — cursed flame particles (Maledictus). */
    public static List<String> flameTargets = new ArrayList<>(List.of("cataclysm:maledictus*"));
    // 诅咒焰粒子的密度,不小于 0。
    public static double cursedFlameDensity = 1.6;

    static {
        // Every effect starts enabled.
        EFFECT_NAMES.put(EFFECT_IGNIS_TRAIL, "焰魔·流体刀光");
        EFFECT_NAMES.put(EFFECT_MALEDICTUS_FLAME, "咒翼灵骸·诅咒焰粒子");
        // Built here rather than at its declaration so that its keys and their order copy
        // EFFECT_NAMES, which must already be filled.
        bossEffects = new LinkedHashMap<>();
        for (String id : EFFECT_NAMES.keySet()) {
            bossEffects.put(id, true);
        }
    }

    private BladeTrailConfig() {}

    /** 某特效的开关;没有记录时按开论。 */
    public static boolean effectStored(String effectId) {
        // A missing key yields null, and null is not Boolean.FALSE, so only an explicit false
        // turns an effect off.
        return !Boolean.FALSE.equals(bossEffects.get(effectId));
    }

    /** 特效生效与否:总开关一关就停。 */
    public static boolean effectEnabled(String effectId) {
        return enabled && effectStored(effectId);
    }

    public static boolean trailActive() {
        return effectEnabled(EFFECT_IGNIS_TRAIL);
    }

    public static boolean flameActive() {
        return effectEnabled(EFFECT_MALEDICTUS_FLAME);
    }

    /** 改开关并落盘。 */
    public static void setEffect(String effectId, boolean value) {
        // Any id is accepted here. write saves every key in bossEffects, but apply reads back only
        // the ids listed in EFFECT_NAMES.
        bossEffects.put(effectId, value);
        save();
    }

    /**
     * Compiled forms of targets and flameTargets. compilePatterns replaces each as a whole list,
     * and volatile lets readers that don't hold the class lock see the new list. Both are empty
     * until the first load, so nothing matches before then.
     */
    private static volatile List<Pattern> patterns = List.of();
    private static volatile List<Pattern> flamePatterns = List.of();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("ignis_bladetrail.json");
    }

    /** Load config from disk (creating it with defaults if absent) and rebuild the match patterns. */
    public static synchronized void load() {
        Path p = file();
        try {
            if (Files.exists(p)) {
                // A parse, type or I/O error is caught below. Fields that apply already assigned
                // before the error keep their new values, and the rest keep their old ones.
                JsonElement root = JsonParser.parseString(Files.readString(p));
                apply(root.getAsJsonObject());
            } else {
                // On first run, the current in-memory values (the defaults) are written out to
                // create the file.
                write();
            }
        } catch (Exception ignored) {
            // keep current values rather than crash on a bad config
        }
        // Runs even after a caught error, so the patterns always reflect whatever targets and
        // flameTargets ended up holding.
        compilePatterns();
    }

    /** Persist current config (used by the in-game /bladetrail toggles). */
    public static synchronized void save() {
        try {
            write();
        } catch (Exception ignored) {
            // best-effort
        }
    }

    /**
     * Serialises every field from memory, so saving one change also rewrites all other settings
     * with their current values.
     */
    private static void write() throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        JsonObject be = new JsonObject();
        for (var en : bossEffects.entrySet()) {
            be.addProperty(en.getKey(), en.getValue());
        }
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
        o.addProperty("spawnFlames", spawnFlames);
        o.addProperty("renderDistance", renderDistance);
        o.addProperty("followWeapon", followWeapon);
        o.addProperty("useOriginalTiming", useOriginalTiming);
        o.addProperty("soulPhase", soulPhase);
        o.addProperty("soulBright", soulBright);
        o.addProperty("idleFlames", idleFlames);
        o.addProperty("idleFlameDensity", idleFlameDensity);
        o.addProperty("useBladeTip", useBladeTip);
        JsonArray wp = new JsonArray();
        weaponParts.forEach(wp::add);
        o.add("weaponParts", wp);
        JsonArray ft = new JsonArray();
        flameTargets.forEach(ft::add);
        o.add("flameTargets", ft);
        o.addProperty("cursedFlameDensity", cursedFlameDensity);
        Path path = file();
        // Creates the config directory if it is absent, so the first write doesn't fail on a
        // missing parent.
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(o));
    }

    private static JsonArray color(int r, int g, int b) {
        JsonArray a = new JsonArray();
        a.add(r);
        a.add(g);
        a.add(b);
        return a;
    }

    private static void apply(JsonObject o) {
        // Each key is applied only when present, so a partial file changes just the settings it
        // names. If a value can't be read as a boolean, getAsBoolean throws, which stops the rest
        // of apply and lands in load's catch.
        if (o.has("enabled")) {
            enabled = o.get("enabled").getAsBoolean();
        }
        if (o.has("bossEffects") && o.get("bossEffects").isJsonObject()) {
            JsonObject be = o.getAsJsonObject("bossEffects");
            // Only ids known in EFFECT_NAMES are read, so extra keys in the JSON are ignored.
            for (var en : EFFECT_NAMES.entrySet()) {
                if (be.has(en.getKey())) {
                    bossEffects.put(en.getKey(), be.get(en.getKey()).getAsBoolean());
                }
            }
        }
        // A non-array or empty array leaves the current list, so an empty targets array in the
        // file can't clear the targets.
        if (o.has("targets") && o.get("targets").isJsonArray() && o.getAsJsonArray("targets").size() > 0) {
            List<String> list = new ArrayList<>();
            for (JsonElement el : o.getAsJsonArray("targets")) {
                list.add(el.getAsString());
            }
            targets = list;
        }
        // Read the colors, then migrate earlier default values to the current defaults.
        int[] tc = readColor(o, "trailColor");
        if (tc != null) {
            trailR = tc[0]; trailG = tc[1]; trailB = tc[2];
        }
        int[] uc = readColor(o, "soulColor");
        if (uc != null) {
            soulR = uc[0]; soulG = uc[1]; soulB = uc[2];
        }
        // Compares the triple as read, after clamping. A file holding exactly 255,190,90 gets the
        // current default 205,126,0; any other colour is kept.
        if (tc != null && tc[0] == 255 && tc[1] == 190 && tc[2] == 90) {
            trailR = 205; trailG = 126; trailB = 0; // migrate old gold
        }
        if (uc != null && uc[0] == 110 && uc[1] == 180 && uc[2] == 255) {
            soulR = 83; soulG = 239; soulB = 244; // migrate old blue default
        }
        trailWidth = readDouble(o, "trailWidth", trailWidth);
        speedThreshold = readDouble(o, "speedThreshold", speedThreshold);
        maxSpeed = readDouble(o, "maxSpeed", maxSpeed);
        trailLifeSeconds = readDouble(o, "trailLifeSeconds", trailLifeSeconds);
        if (o.has("spawnFlames")) {
            spawnFlames = o.get("spawnFlames").getAsBoolean();
        }
        renderDistance = readDouble(o, "renderDistance", renderDistance);
        if (o.has("followWeapon")) {
            followWeapon = o.get("followWeapon").getAsBoolean();
        }
        if (o.has("useOriginalTiming")) {
            useOriginalTiming = o.get("useOriginalTiming").getAsBoolean();
        }
        if (o.has("soulPhase")) {
            soulPhase = o.get("soulPhase").getAsBoolean();
        }
        if (o.has("soulBright")) {
            soulBright = o.get("soulBright").getAsBoolean();
        }
        if (o.has("idleFlames")) {
            idleFlames = o.get("idleFlames").getAsBoolean();
        }
        idleFlameDensity = readDouble(o, "idleFlameDensity", idleFlameDensity);
        // Negative densities become 0; there is no upper limit.
        if (idleFlameDensity < 0) idleFlameDensity = 0;
        if (o.has("useBladeTip")) {
            useBladeTip = o.get("useBladeTip").getAsBoolean();
        }
        if (o.has("weaponParts") && o.get("weaponParts").isJsonArray() && o.getAsJsonArray("weaponParts").size() > 0) {
            List<String> list = new ArrayList<>();
            for (JsonElement el : o.getAsJsonArray("weaponParts")) {
                list.add(el.getAsString());
            }
            weaponParts = list;
        }
        if (o.has("flameTargets") && o.get("flameTargets").isJsonArray() && o.getAsJsonArray("flameTargets").size() > 0) {
            List<String> list = new ArrayList<>();
            for (JsonElement el : o.getAsJsonArray("flameTargets")) {
                list.add(el.getAsString());
            }
            flameTargets = list;
        }
        // A single exact entry is rewritten to its glob form so that it also matches ids starting
        // with that text. Lists with more entries are left alone.
        if (flameTargets.size() == 1 && flameTargets.get(0).equals("cataclysm:maledictus")) {
            flameTargets = new ArrayList<>(List.of("cataclysm:maledictus*")); // migrate to glob
        }
        cursedFlameDensity = readDouble(o, "cursedFlameDensity", cursedFlameDensity);
        if (cursedFlameDensity < 0) cursedFlameDensity = 0;
        // Runs last, so it covers values both read from the file and kept from before. A
        // trailLifeSeconds of 5 becomes 2.0, and 0.01 becomes 0.05.
        trailLifeSeconds = clamp(trailLifeSeconds, 0.05, 2.0);
        trailWidth = clamp(trailWidth, 0.05, 2.0);
    }

    private static int[] readColor(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            // Fewer than three entries counts as no colour, and entries past the third are
            // ignored. Each channel is clamped, so 300 becomes 255 and -4 becomes 0.
            if (a.size() < 3) {
                return null;
            }
            return new int[]{clamp255(a.get(0).getAsInt()), clamp255(a.get(1).getAsInt()), clamp255(a.get(2).getAsInt())};
        }
        return null;
    }

    public static double clamp(double v, double lo, double hi) {
        // Returns lo below the range and hi above it. NaN fails both comparisons and comes back
        // unchanged.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Unlike the boolean keys, a value that can't be read as a number falls back here instead of
     * aborting apply.
     */
    private static double readDouble(JsonObject o, String key, double fallback) {
        if (o.has(key)) {
            try {
                return o.get(key).getAsDouble();
            } catch (Exception ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private static void compilePatterns() {
        patterns = compile(targets);
        flamePatterns = compile(flameTargets);
    }

    private static List<Pattern> compile(List<String> globs) {
        List<Pattern> list = new ArrayList<>();
        for (String glob : globs) {
            // Null or blank globs are skipped rather than becoming a pattern that matches only an
            // empty id.
            if (glob == null || glob.isBlank()) {
                continue;
            }
            // Dots are escaped before * becomes .*, or the dot inserted for * would itself be
            // escaped. So cataclysm:ign* becomes ^cataclysm:ign.*$, and ? matches exactly one
            // character. Other regex characters pass through unescaped, and a glob that then fails
            // to compile is dropped.
            String rx = glob.trim().toLowerCase(Locale.ROOT)
                .replace(".", "\\.")
                .replace("*", ".*")
                .replace("?", ".");
            try {
                list.add(Pattern.compile("^" + rx + "$"));
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    public static boolean matches(ResourceLocation id) {
        return matchesIn(id, patterns);
    }

    public static boolean matchesFlame(ResourceLocation id) {
        return matchesIn(id, flamePatterns);
    }

    private static boolean matchesIn(ResourceLocation id, List<Pattern> list) {
        if (id == null) {
            return false;
        }
        // Both the id and every glob are lowercased, so matching ignores case. The first matching
        // pattern returns true, and an empty list returns false.
        String s = id.toString().toLowerCase(Locale.ROOT);
        for (Pattern p : list) {
            if (p.matcher(s).matches()) {
                return true;
            }
        }
        return false;
    }
}
