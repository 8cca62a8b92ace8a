/*
 * Keeps the dragon-slaying HUD layout in static state: an {x, y} offset and a hidden flag for each
 * element, plus one global skill-icon style. Renderers add the offsets to their own default
 * positions and check the hidden flag; an editor changes both through the setters. Nothing touches
 * disk until load or save is called. load lays values from the JSON file over the defaults set by
 * the static initializer, save writes every element back, and both only log a warning on failure.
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

/**
 * 屠龙玩法 HUD 元素的布局：各元素的偏移与隐藏状态，以及技能栏图标样式。
 * <p>
 * 布局持久化到 config/eschaton_dragon-hud.json，各 HUD 通过 {@link #offsetX} / {@link #offsetY} 取偏移。
 */
public final class EschatonHudLayout {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, at class initialization, from the loader's config directory.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("eschaton_dragon-hud.json");

    /** 可被编辑器拖拽布局的 HUD 元素。 */
    public enum Element {
        /** 魔力条。 */
        MANA,
        /** 侵蚀态条。 */
        EROSION,
        /** 技能轮面板。 */
        SKILL_WHEEL,
        /** 施法条面板。 */
        CAST_BAR,
        /** 技能栏冷却图标。 */
        SKILL_ICONS,
        /** 状态条 1。 */
        STATUS_1,
        /** 状态条 2。 */
        STATUS_2,
        /** 状态条 3。 */
        STATUS_3,
        /** 状态条 4。 */
        STATUS_4,
        /** 状态条 5。 */
        STATUS_5,
        /** 神化 Boss 血条（默认隐藏）。 */
        DIVINE_BOSS_BAR
    }

    /** 技能栏图标的排布样式，可循环切换，存入布局文件。 */
    public enum SkillIconStyle {
        VERTICAL,
        HORIZONTAL,
        CLUSTER;

        /** 循环切到下一个样式。 */
        public SkillIconStyle next() {
            SkillIconStyle[] all = values();
            // Wraps past the last constant: from CLUSTER (ordinal 2), (2 + 1) % 3 = 0 gives
            // VERTICAL, so a new constant joins the cycle on its own.
            return all[(ordinal() + 1) % all.length];
        }
    }

    /**
     * Each element maps to a mutable {x, y} array that setOffset edits in place; offsetX and
     * offsetY read index 0 and index 1.
     */
    private static final Map<Element, int[]> OFFSETS = new EnumMap<>(Element.class);
    /** 各元素是否被隐藏。 */
    private static final Map<Element, Boolean> HIDDEN = new EnumMap<>(Element.class);
    /** 技能栏图标样式（全局，默认竖排）。 */
    private static SkillIconStyle STYLE = SkillIconStyle.VERTICAL;

    static {
        // Every constant gets an entry here, so the getters and toggleHidden find a value for any
        // element, including one added to the enum later.
        for (Element element : Element.values()) {
            OFFSETS.put(element, new int[]{0, 0});
            // 神化 Boss 血条默认隐藏。
            HIDDEN.put(element, element == Element.DIVINE_BOSS_BAR);
        }
    }

    private EschatonHudLayout() {
    }

    /** 技能栏图标当前样式。 */
    public static SkillIconStyle skillIconStyle() {
        return STYLE;
    }

    /** 设置技能栏图标样式。null 退回默认竖排。 */
    public static void setSkillIconStyle(SkillIconStyle style) {
        STYLE = style == null ? SkillIconStyle.VERTICAL : style;
    }

    /** 循环切换技能栏图标样式（竖排→横排→簇→竖排）。 */
    public static void cycleSkillIconStyle() {
        STYLE = STYLE.next();
    }

    /** 元素当前 X 偏移。 */
    public static int offsetX(Element element) {
        return OFFSETS.get(element)[0];
    }

    /** 元素当前 Y 偏移。 */
    public static int offsetY(Element element) {
        return OFFSETS.get(element)[1];
    }

    /** 元素当前是否被隐藏。 */
    public static boolean hidden(Element element) {
        // Auto-unboxes the stored Boolean; the static initializer put an entry for every element.
        return HIDDEN.get(element);
    }

    /** 设置元素隐藏状态。 */
    public static void setHidden(Element element, boolean value) {
        HIDDEN.put(element, value);
    }

    /** 切换元素隐藏状态。 */
    public static void toggleHidden(Element element) {
        HIDDEN.put(element, !HIDDEN.get(element));
    }

    /** 设置元素偏移（经 {@link #save} 持久化）。 */
    public static void setOffset(Element element, int dx, int dy) {
        // Writes into the array created at class initialization rather than replacing it.
        OFFSETS.get(element)[0] = dx;
        OFFSETS.get(element)[1] = dy;
    }

    /** 将所有元素的偏移与隐藏状态重置为默认值。 */
    public static void resetAll() {
        // Restores the same defaults as the static initializer, but leaves STYLE unchanged and
        // writes nothing; call save to persist the reset.
        for (Element element : Element.values()) {
            setOffset(element, 0, 0);
            setHidden(element, element == Element.DIVINE_BOSS_BAR);
        }
    }

    /** 从磁盘读取布局，文件缺失时保留默认值。 */
    public static void load() {
        try {
            // A missing file is not an error; the current values stay in place.
            if (!Files.exists(FILE)) {
                return;
            }
            JsonObject root = GSON.fromJson(Files.readString(FILE), JsonObject.class);
            // Gson returns null for empty input, such as an empty file.
            if (root == null) {
                return;
            }
            // Only elements present in the file are touched; an absent element keeps its current
            // offset and hidden flag, and unknown top-level keys are ignored.
            for (Element element : Element.values()) {
                if (root.has(element.name())) {
                    JsonObject entry = root.getAsJsonObject(element.name());
                    // Fields missing from a present entry fall back to 0 and visible, not to
                    // current values; {"x": 5} gives offset (5, 0) and shows the element, even
                    // DIVINE_BOSS_BAR.
                    int dx = entry.has("x") ? entry.get("x").getAsInt() : 0;
                    int dy = entry.has("y") ? entry.get("y").getAsInt() : 0;
                    setOffset(element, dx, dy);
                    setHidden(element, entry.has("hidden") && entry.get("hidden").getAsBoolean());
                    if (element == Element.SKILL_ICONS && entry.has("style")) {
                        try {
                            // The style is read only from the SKILL_ICONS entry, the one entry
                            // save writes it to.
                            STYLE = SkillIconStyle.valueOf(entry.get("style").getAsString());
                        } catch (IllegalArgumentException ignored) {
                            // 未知样式名：保留当前样式
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A non-object entry or a field of the wrong type throws and ends the loop; elements
            // already read keep their new values.
            LOGGER.warn("[eschaton_dragon] HUD 布局读取失败：{}", e.toString());
        }
    }

    /** 将当前布局写入磁盘（覆写布局文件）。 */
    public static void save() {
        try {
            // Builds a fresh object with an entry for every element, so each save fully rewrites
            // the file.
            JsonObject root = new JsonObject();
            for (Element element : Element.values()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("x", offsetX(element));
                entry.addProperty("y", offsetY(element));
                entry.addProperty("hidden", hidden(element));
                if (element == Element.SKILL_ICONS) {
                    entry.addProperty("style", STYLE.name());
                }
                root.add(element.name(), entry);
            }
            // Creates the config directory if it is absent; writeString then replaces any existing
            // file.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[eschaton_dragon] HUD 布局保存失败：{}", e.toString());
        }
    }
}
