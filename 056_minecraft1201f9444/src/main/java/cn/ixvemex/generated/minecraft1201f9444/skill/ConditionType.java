/*
 * Lists three trigger conditions, each pairing a stored key, a language key and an English
 * fallback name. fromKey maps stored keys back to constants, and display builds text through
 * Lang.gui.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import cn.ixvemex.generated.minecraft1201f9444.Lang;

import net.minecraft.network.chat.MutableComponent;

/**
 * 技能触发条件类型。
 */
public enum ConditionType {
    CAST("cast", "cond.cast", "On Cast"),
    HIT ("hit",  "cond.hit",  "On Hit"),
    HURT("hurt", "cond.hurt", "On Hurt");

    private final String key;
    private final String langKey;
    private final String enName; // 硬编码的英文（用于游戏语言非中文时）

    ConditionType(String key, String langKey, String enName) {
        this.key = key;
        this.langKey = langKey;
        this.enName = enName;
    }

    public String key() { return key; }
    public String langKey() { return langKey; }
    /** 硬编码英文（locale 非中文时用作兜底）。 */
    public String enName() { return enName; }

    /** 按当前游戏语言动态显示文本。 */
    public MutableComponent display() { return Lang.gui(langKey, enName); }

    /** 按键名查找类型；未知或 null 时回退为 CAST。 */
    public static ConditionType fromKey(String key) {
        // Matching is exact and case-sensitive, so "Hit", an unknown key and null all give CAST; a
        // bad stored key never throws.
        if (key != null) {
            for (ConditionType t : values()) {
                if (t.key.equals(key)) return t;
            }
        }
        return CAST;
    }
}
