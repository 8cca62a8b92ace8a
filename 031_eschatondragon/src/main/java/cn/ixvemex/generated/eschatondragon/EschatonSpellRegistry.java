/*
 * Builds a fixed catalogue of spell definitions once, in the static initializer, indexing each one
 * in two hash maps: one by spell id and one by wheel key. register refuses a repeated id or wheel
 * key by throwing, which aborts class initialization. get and byWheelKey return null for unknown
 * keys, and all exposes the id map's values read-only. Group picks the tooltip layout that
 * EschatonSpellTooltip builds, and bracketColor matters only for the ungrouped layout.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * 本 mod 的法术数据定义。
 *
 * 以常量目录的形式保存各法术的界面数据，供界面按 id 或轮盘键取回显示名、颜色与正文键。
 */
public final class EschatonSpellRegistry {
    /** 法术的合法释放形态。 */
    public enum Form {
        ANY,
        ATTACK,
        DEFENSE
    }

    /**
     * 法术分组，决定悬浮提示选用哪种排版：
     *
     *   ATTACK / DEFENSE  组名 + 以组色显示的法术名 + 消耗
     *   NONE              以 bracketColor 包裹的「[法术名]」+ 消耗
     */
    public enum Group {
        /**
         * Colors are 0xRRGGBB; NONE carries an empty label key because the ungrouped layout never
         * shows a group label.
         */
        ATTACK("eschaton_dragon.spell.group.attack", 0xFF5555),
        DEFENSE("eschaton_dragon.spell.group.defense", 0x55FFFF),
        /** 无组：直接按 bracketColor 包裹法术名。 */
        NONE("", 0xAAAAAA);

        private final String labelKey;

        private final int color;

        Group(String labelKey, int color) {
            this.labelKey = labelKey;
            this.color = color;
        }

        public String labelKey() {
            return labelKey;
        }

        public int color() {
            return color;
        }
    }

    /** 一个法术的全部界面数据。 */
    public record Definition(
        ResourceLocation id,
        String wheelKey,
        String tooltipNameKey,
        String detailKey,
        int detailLines,
        int cost,
        Group group,
        int bracketColor,
        ResourceLocation icon,
        int castSlot,
        Form form
    ) {}

    /**
     * The primary index; its putIfAbsent in register also serves as the duplicate check for ids.
     */
    private static final Map<ResourceLocation, Definition> BY_ID = new HashMap<>();

    /** 以轮盘名为键的索引，供轮盘项反查其对应的法术。 */
    private static final Map<String, Definition> BY_WHEEL_KEY = new HashMap<>();

    static {
        // 深渊泡泡
        register(new Definition(
            EschatonSpellIds.ABYSSAL_BUBBLE,
            "eschaton_dragon.wheel.spell.abyssal_bubble",
            "eschaton_dragon.wheel.spell.abyssal_bubble",
            "eschaton_dragon.wheel.detail.abyssal_bubble",
            4,
            80,
            Group.NONE,
            0x00AAAA,
            icon("gui/sprites/abilities/abyssal_bubble"),
            0,
            Form.ANY
        ));

        // 影袭
        register(new Definition(
            EschatonSpellIds.WARRIOR_SHADOW,
            "eschaton_dragon.wheel.spell.warrior_shadow",
            "eschaton_dragon.wheel.spell.warrior_shadow",
            "eschaton_dragon.wheel.detail.warrior_shadow",
            2,
            100,
            Group.ATTACK,
            0xFF5555,
            icon("abilities/warrior_shadow"),
            2,
            Form.ATTACK
        ));

        // 守誓
        register(new Definition(
            EschatonSpellIds.WARRIOR_LAST_STAND,
            "eschaton_dragon.wheel.spell.warrior_last_stand",
            "eschaton_dragon.wheel.spell.warrior_last_stand",
            "eschaton_dragon.wheel.detail.warrior_last_stand",
            2,
            100,
            Group.DEFENSE,
            0x55FFFF,
            icon("abilities/warrior_last_stand"),
            3,
            Form.DEFENSE
        ));

        // 决斗
        register(new Definition(
            EschatonSpellIds.WARRIOR_DUEL,
            "eschaton_dragon.wheel.spell.warrior_duel",
            "eschaton_dragon.spell.duel",
            "eschaton_dragon.wheel.detail.warrior_duel",
            2,
            5,
            Group.NONE,
            0xFFFF55,
            icon("abilities/warrior_duel"),
            4,
            Form.ANY
        ));
    }

    private EschatonSpellRegistry() {
    }

    private static void register(Definition definition) {
        // The id is checked before the wheel key, so a clashing wheel key throws after the id
        // entry is already stored; either way the exception escapes the static initializer.
        Definition prev = BY_ID.putIfAbsent(definition.id(), definition);

        if (prev != null) {
            throw new IllegalStateException("重复的法术 id: " + definition.id());
        }

        // Wheel keys must be unique too, because byWheelKey maps a wheel entry back to exactly one
        // definition; the duel entry shows that the tooltip name key can still differ from the
        // wheel key.
        prev = BY_WHEEL_KEY.putIfAbsent(definition.wheelKey(), definition);

        if (prev != null) {
            throw new IllegalStateException("重复的轮盘键: " + definition.wheelKey());
        }
    }

    /**
     * Expands a short path into a texture location, e.g. abilities/warrior_shadow becomes
     * eschaton_dragon:textures/abilities/warrior_shadow.png; the bubble's gui/sprites path gets
     * the same textures/ prefix and .png suffix.
     */
    private static ResourceLocation icon(String path) {
        return ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon",
            "textures/" + path + ".png"
        );
    }

    /** 取法术定义；未注册返回 null。 */
    public static Definition get(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** 以轮盘名为键取法术定义（供轮盘反查）；未注册返回 null。 */
    public static Definition byWheelKey(String key) {
        return BY_WHEEL_KEY.get(key);
    }

    public static Collection<Definition> all() {
        // Returns a read-only view over the live map values rather than a copy; HashMap gives no
        // defined order, so callers cannot count on registration order.
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
