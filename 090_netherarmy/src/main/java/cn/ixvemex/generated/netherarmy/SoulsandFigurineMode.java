/*
 * Defines the three behaviour modes of a figurine and their cyclic order. It also gives the follow
 * and hunt flags each mode implies, lookup by ordinal or serialized name, and the translation keys
 * for its labels.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * 营养舱模式 — 三模式循环。
 *
 * <ul>
 *   <li>{@link #GUARD} — 正劳：不跟随主人，主动索敌。</li>
 *   <li>{@link #ESCORT} — 副劳（默认）：跟随主人并索敌。</li>
 *   <li>{@link #ATTENDANT} — 暂停：跟随主人，不索敌。</li>
 * </ul>
 */
public enum SoulsandFigurineMode implements StringRepresentable {
    /**
     * Declaration order fixes both the cycle used by next and the mapping used by byOrdinal, so
     * reordering changes both.
     */
    GUARD("guard"),
    ESCORT("escort"),
    ATTENDANT("attendant");

    public static final SoulsandFigurineMode DEFAULT = ESCORT;

    /**
     * Cached once so lookups don't copy the array that values() returns on each call.
     */
    private static final SoulsandFigurineMode[] VALUES = values();

    private final String name;

    SoulsandFigurineMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /** 循环到下一个模式：正劳→副劳→暂停→正劳。 */
    public SoulsandFigurineMode next() {
        // Wraps past the last constant: ATTENDANT has ordinal 2, and (2 + 1) % 3 = 0 gives GUARD.
        return VALUES[(this.ordinal() + 1) % VALUES.length];
    }

    /** 该模式是否跟随主人。"正劳"不跟随，其余两模式跟随。 */
    public boolean followsOwner() {
        return this != GUARD;
    }

    /** 该模式是否允许主动攻击索敌目标。"暂停"不追敌，"正劳/副劳"狩猎。 */
    public boolean huntsHostiles() {
        return this != ATTENDANT;
    }

    /** 按ordinal取模式，越界回退默认。 */
    public static SoulsandFigurineMode byOrdinal(int ordinal) {
        // For example, 3 and -1 both give ESCORT.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : DEFAULT;
    }

    /** 按序列化名取模式，未知名回退默认。 */
    public static SoulsandFigurineMode byName(String name) {
        for (SoulsandFigurineMode mode : VALUES) {
            // The match is exact and case-sensitive; a null name matches nothing and yields the
            // default.
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    /** 按钮上显示的短名。 */
    public Component shortName() {
        // Keys are built from the serialized name, so renaming a mode also changes its translation
        // keys.
        return Component.translatable("entity.netherarmy.soulsand_figurine.mode." + this.name + ".short");
    }

    /** 完整模式名。 */
    public Component displayName() {
        return Component.translatable("entity.netherarmy.soulsand_figurine.mode." + this.name);
    }

    /** 模式说明文本，供悬停提示显示。 */
    public Component description() {
        return Component.translatable("entity.netherarmy.soulsand_figurine.mode." + this.name + ".desc");
    }
}
