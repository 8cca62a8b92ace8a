/*
 * Holds the mod's client render preferences as static state: an on/off flag per Effect, all on by
 * default, and a global DivineMode that starts at NORMAL. Every setter changes memory first and
 * then rewrites a pretty-printed JSON file in the config directory, so no separate save call is
 * needed. Stored values only take effect after load merges that file back in. A failed read or
 * write is just logged as a warning, and the in-memory values stay in use.
 */
package cn.ixvemex.generated.eschatondragon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class EschatonRenderSettings {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("eschaton_dragon-render.json");

    /** 可由玩家独立开关的渲染特效（本地化键 eschaton_dragon.render_settings.effect.<NAME>） */
    public enum Effect {
        BREATH("终焉吐息", "Eschaton Breath"),
        BLACK_HOLE("黑洞", "Black Hole"),
        SPACE_FOLD("空间折叠", "Space Fold"),
        FIRE("维度重构", "Dimensional Reconstruction"),
        PHANTOM_CLAW("裂魂龙爪", "Soul-Rending Claw"),
        RE_GENESIS("再创世", "Re-Genesis"),
        PLANE_SHIFT("位面穿梭", "Plane Shift"),
        ITEMS("物品渲染", "Item Rendering"),
        WEAPON("装备/武器特效渲染", "Equipment & Weapon Effects"),
        DEBUG("调试特效", "Debug Effects");

        private final String zh, en;
        Effect(String zh, String en) { this.zh = zh; this.en = en; }
        public String zh() { return zh; }
        public String en() { return en; }
    }

    /**
     * Every effect is seeded as true, and true is also the fallback that isFancy and anyScreenFx
     * use on lookup.
     */
    private static final Map<Effect, Boolean> FLAGS = new EnumMap<>(Effect.class);
    static { for (var e : Effect.values()) FLAGS.put(e, true); }

    /** 渲染风险分级。独立于各效果开关，是渲染管线的全局模式 */
    public enum DivineMode {
        NORMAL("正常渲染", "Normal"),
        COMPAT("兼容模式", "Compatible"),
        INVASIVE("高风险入侵性渲染", "Invasive");

        private final String zh, en;
        DivineMode(String zh, String en) { this.zh = zh; this.en = en; }
        public String zh() { return zh; }
        public String en() { return en; }
        /**
         * Cycles by ordinal and wraps around: NORMAL to COMPAT, COMPAT to INVASIVE, INVASIVE back
         * to NORMAL.
         */
        public DivineMode next() { var v = values(); return v[(ordinal() + 1) % v.length]; }
    }

    private static final String DIVINE_MODE_KEY = "DIVINE_MODE";
    private static DivineMode divineMode = DivineMode.NORMAL;

    private EschatonRenderSettings() {}

    /** 当前渲染风险模式（持久化） */
    public static DivineMode divineMode() { return divineMode; }

    public static void setDivineMode(DivineMode mode) {
        // A null mode falls back to NORMAL, so save can always write a mode name.
        divineMode = mode == null ? DivineMode.NORMAL : mode;
        save();
    }

    public static boolean isFancy(Effect effect) { return FLAGS.getOrDefault(effect, true); }

    public static void setFancy(Effect effect, boolean fancy) {
        FLAGS.put(effect, fancy);
        save();
    }

    /** 一次性开/关全部（设置界面） */
    public static void setAll(boolean fancy) {
        for (var e : Effect.values()) FLAGS.put(e, fancy);
        save();
    }

    /**
     * 是否存在开启的全屏效果。
     * WEAPON/ITEMS 单独控制，不计入
     */
    public static boolean anyScreenFx() {
        // Returns true on the first counted effect that is on. With all eight counted effects off,
        // the result is false whatever ITEMS and WEAPON are set to.
        for (var e : Effect.values()) {
            if (e == Effect.ITEMS || e == Effect.WEAPON) continue;
            if (FLAGS.getOrDefault(e, true)) return true;
        }
        return false;
    }

    /**
     * 装备与武器特效渲染的总开关：WEAPON 开启且任一全屏效果开启时才工作
     */
    public static boolean weaponFx() { return isFancy(Effect.WEAPON) && anyScreenFx(); }

    // ===== 持久化 =====
    public static void load() {
        try {
            if (!Files.exists(FILE)) return;
            JsonObject o = GSON.fromJson(Files.readString(FILE), JsonObject.class);
            if (o == null) return;
            // The mode is read before the flags, and an unknown or malformed name resets it to
            // NORMAL without stopping the load.
            if (o.has(DIVINE_MODE_KEY)) {
                try { divineMode = DivineMode.valueOf(o.get(DIVINE_MODE_KEY).getAsString()); }
                catch (Exception ignored) { divineMode = DivineMode.NORMAL; }
            }
            // Only keys present in the file are applied, so missing effects keep their current
            // value. A non-boolean value throws to the outer catch, which leaves the later
            // effects, in enum order, unread.
            for (var e : Effect.values())
                if (o.has(e.name())) FLAGS.put(e, o.get(e.name()).getAsBoolean());
        } catch (Exception ex) {
            LOGGER.warn("[eschaton_dragon] 渲染设置读取失败：{}", ex.toString());
        }
    }

    private static void save() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty(DIVINE_MODE_KEY, divineMode.name());
            // Writes one boolean per effect beside DIVINE_MODE, giving a file such as
            // {"DIVINE_MODE": "COMPAT", "BREATH": true, ...}.
            for (var en : FLAGS.entrySet()) o.addProperty(en.getKey().name(), en.getValue());
            // Creates the config directory if it is absent, so the first save does not fail on a
            // missing parent.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(o));
        } catch (Exception ex) {
            LOGGER.warn("[eschaton_dragon] 渲染设置保存失败：{}", ex.toString());
        }
    }
}
