/*
 * Sorts items into translated weapon and armor type labels and checks those labels against
 * per-class allow lists for class indexes 0–6; other indexes fall to the unrestricted defaults.
 * enforce walks a player's equipment slots, empties those holding disallowed items, puts copies
 * into the inventory and returns a summary message. The label constants are computed once at class
 * load and compared with equals, so the classifiers, allow lists and summary must all use these
 * same constants.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import net.minecraft.class_1738;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * 装备类型判定与职业限定。
 *   - 每类职业只能穿/持对应类型的装备，否则自动卸下并放回背包。
 *   - 武器按物品 id 关键词与物品判定；护甲按护甲材质与原版物品判定；护符与杂械不受职业限制。
 */
public final class TrialEquip {
    private TrialEquip() {}

    public static final String T_SWORD = TrialLang.tr("剑"), T_AXE = TrialLang.tr("斧"), T_HAMMER = TrialLang.tr("锤"),
            T_POLE = TrialLang.tr("枪戟"), T_DAGGER = TrialLang.tr("匕首"), T_STAFF = TrialLang.tr("法杖"), T_BOW = TrialLang.tr("弓"),
            T_SHIELD = TrialLang.tr("盾"), T_CLOTH = TrialLang.tr("布甲"), T_CHAIN = TrialLang.tr("锁甲"), T_PLATE = TrialLang.tr("板甲"),
            T_TALISMAN = TrialLang.tr("护符"), T_OTHER = TrialLang.tr("杂械");

    /** 武器类型（含原版工具，按id关键词；部分走物品判定）。 */
    public static String weaponType(net.minecraft.class_1799 s) {
        if (TrialItems.isTalisman(s)) return T_TALISMAN;
        // Tests run top to bottom and the first match wins: an id containing both "axe" and
        // "sword" is an axe, and ids with "pickaxe" skip the axe branch and go on to the later
        // tests.
        String id = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
        if (id.contains("dagger") || id.contains("stylet")) return T_DAGGER;
        if (id.contains("axe") && !id.contains("pickaxe")) return T_AXE;
        if (id.contains("hammer") || id.contains("mace") || id.contains("morgenstern") || id.contains("club")) return T_HAMMER;
        if (id.contains("glaive") || id.contains("halberd") || id.contains("guisarme") || id.contains("pike")
                || id.contains("ranseur") || id.contains("lance") || id.contains("ahlspiess") || id.contains("sickle")
                || id.contains("trident")) return T_POLE;
        // From here some tests match fixed vanilla items by identity rather than by id text.
        if (id.contains("staff") || id.contains("wand") || s.method_31574(class_1802.field_8894)) return T_STAFF;
        if (id.contains("shield") || id.contains("buckler") || s.method_31574(class_1802.field_8255)) return T_SHIELD;
        if (s.method_31574(class_1802.field_8102) || s.method_31574(class_1802.field_8399)) return T_BOW;
        if (s.method_31574(class_1802.field_8547)) return T_POLE;
        // The sword test comes last, so any earlier substring or item match takes priority over a
        // sword-class item.
        if (s.method_7909() instanceof class_1829 || id.contains("sword") || id.contains("estoc") || id.contains("katzbalger")) return T_SWORD;
        return T_OTHER;
    }

    /** 护甲类型（模组护甲材质直接判；否则按列出的原版物品判布甲/锁甲，其它默认板甲）。 */
    public static String armorType(net.minecraft.class_1799 s) {
        // The mod's own armor materials are checked first; MAT_HEAVY counts as plate as well.
        if (s.method_7909() instanceof class_1738 ai) {
            net.minecraft.class_6880<net.minecraft.class_1741> m = ai.method_7686();
            if (m == TrialModItems.MAT_CLOTH) return T_CLOTH;
            if (m == TrialModItems.MAT_CHAIN) return T_CHAIN;
            if (m == TrialModItems.MAT_PLATE || m == TrialModItems.MAT_HEAVY) return T_PLATE;
        }
        // Only the listed vanilla items become cloth or chain; every other stack, including stacks
        // that are not armor, falls through to plate.
        if (s.method_31574(class_1802.field_8267) || s.method_31574(class_1802.field_8577)
                || s.method_31574(class_1802.field_8570) || s.method_31574(class_1802.field_8370)) return T_CLOTH;
        if (s.method_31574(class_1802.field_8283) || s.method_31574(class_1802.field_8873)
                || s.method_31574(class_1802.field_8218) || s.method_31574(class_1802.field_8313)) return T_CHAIN;
        return T_PLATE;
    }

    /**
     * T_OTHER and T_TALISMAN appear in no case, so classes 0–6 reject them here; enforce exempts
     * talismans and other-type mod gear before calling this.
     */
    public static boolean allowWeapon(int clsIdx, String t) {
        return switch (clsIdx) {
            case 0 -> t.equals(T_AXE) || t.equals(T_HAMMER) || t.equals(T_SWORD);
            case 1 -> t.equals(T_BOW) || t.equals(T_DAGGER) || t.equals(T_POLE);
            case 2 -> t.equals(T_STAFF) || t.equals(T_DAGGER);
            case 3 -> t.equals(T_DAGGER) || t.equals(T_SWORD) || t.equals(T_BOW);
            case 4 -> t.equals(T_SWORD) || t.equals(T_HAMMER) || t.equals(T_SHIELD);
            case 5 -> t.equals(T_SWORD) || t.equals(T_AXE);
            case 6 -> t.equals(T_STAFF) || t.equals(T_HAMMER) || t.equals(T_SHIELD) || t.equals(T_SWORD);
            default -> true;                                                           // 无职业：不限
        };
    }

    public static boolean allowArmor(int clsIdx, String t) {
        return switch (clsIdx) {
            case 0 -> t.equals(T_PLATE) || t.equals(T_CHAIN);
            case 1 -> t.equals(T_CLOTH) || t.equals(T_CHAIN);
            case 2 -> t.equals(T_CLOTH);
            case 3 -> t.equals(T_CLOTH) || t.equals(T_CHAIN);
            case 4 -> t.equals(T_PLATE) || t.equals(T_CHAIN);
            case 5 -> t.equals(T_PLATE) || t.equals(T_CHAIN) || t.equals(T_CLOTH);
            case 6 -> t.equals(T_PLATE) || t.equals(T_CHAIN) || t.equals(T_CLOTH);
            default -> true;                                           // 无职业：不限
        };
    }

    /**
     * Text must match allowWeapon and allowArmor by hand; both lists are used in enforce's
     * returned message.
     */
    public static String summary(int clsIdx) {
        return switch (clsIdx) {
            case 0 -> TrialLang.tr("武器：剑/斧/锤 · 护甲：板甲/锁甲");
            case 1 -> TrialLang.tr("武器：弓/匕首/枪戟 · 护甲：布甲/锁甲");
            case 2 -> TrialLang.tr("武器：法杖/匕首 · 护甲：布甲");
            case 3 -> TrialLang.tr("武器：匕首/剑/弓 · 护甲：布甲/锁甲");
            case 4 -> TrialLang.tr("武器：剑/锤/盾 · 护甲：板甲/锁甲");
            case 5 -> TrialLang.tr("武器：剑/斧 · 护甲：板甲/锁甲/布甲");
            case 6 -> TrialLang.tr("武器：法杖/锤/盾/剑 · 护甲：板甲/锁甲/布甲");
            default -> TrialLang.tr("无职业者不限类型");
        };
    }

    /** 校验身上装备，非本类职业能用的全部收回背包；返回提示（无则null）。
     *  护符免疫职业限制（不被没收）。 */
    public static String enforce(class_3222 p, int clsIdx) {
        // Index 7 and above return null with no changes; the class name lookup further down relies
        // on this bound.
        if (clsIdx >= 7) return null;       // 无职业不限
        java.util.List<String> types = new java.util.ArrayList<>();
        java.util.List<net.minecraft.class_1799> seized = new java.util.ArrayList<>();
        // The four slots listed below are judged as armor; every other slot, such as the hands, is
        // judged by weapon rules.
        for (net.minecraft.class_1304 es : net.minecraft.class_1304.values()) {
            net.minecraft.class_1799 st = p.method_6118(es);
            if (st.method_7960()) continue;
            boolean bad;
            if (es == net.minecraft.class_1304.field_6169 || es == net.minecraft.class_1304.field_6174
                    || es == net.minecraft.class_1304.field_6172 || es == net.minecraft.class_1304.field_6166) {
                bad = !allowArmor(clsIdx, armorType(st));
            } else {
                // A non-armor item is seized only if it counts as class gear, is not a talisman,
                // is not mod gear of type other, and its type is not allowed. For class 0 a mod
                // dagger is seized, while a plain vanilla item whose type is other is kept.
                boolean classGear = TrialItems.isTalisman(st) || TrialItems.isGear(st)
                        || !weaponType(st).equals(T_OTHER);
                boolean freeType = TrialItems.isGear(st) && weaponType(st).equals(T_OTHER); // 杂械类装备不限类型
                bad = classGear && !TrialItems.isTalisman(st) && !freeType && !allowWeapon(clsIdx, weaponType(st));
            }
            if (bad) {
                types.add(es == net.minecraft.class_1304.field_6169 || es == net.minecraft.class_1304.field_6174
                        || es == net.minecraft.class_1304.field_6172 || es == net.minecraft.class_1304.field_6166
                        ? armorType(st) : weaponType(st));
                seized.add(st);
                // The slot is emptied as soon as the item is judged disallowed; the item is only
                // given back after the loop finishes.
                p.method_5673(es, net.minecraft.class_1799.field_8037);
            }
        }
        if (seized.isEmpty()) return null;
        // A copy of each seized stack is offered to the inventory, which is then flagged as
        // changed.
        for (net.minecraft.class_1799 st : seized) p.method_31548().method_7398(st.method_7972());
        p.method_31548().method_5431();
        // The LinkedHashMap keeps labels in first-seen order and counts repeats, e.g. two swords
        // and one plate piece build the T_SWORD label followed by ×2, then the T_PLATE label.
        java.util.Map<String, Integer> cnt = new java.util.LinkedHashMap<>();
        for (String t : types) cnt.merge(t, 1, Integer::sum);
        StringBuilder sb = new StringBuilder();
        for (var e : cnt.entrySet()) {
            if (sb.length() > 0) sb.append("、");
            sb.append(e.getKey()).append(e.getValue() > 1 ? "×" + e.getValue() : "");
        }
        // The message names the class, lists the removed types and appends that class's summary of
        // allowed types.
        return TrialLang.tr("§e[职业限制] §f") + cn.ixvemex.generated.roguelikearoguelikear.TrialClasses.NAMES[clsIdx]
                + TrialLang.tr(" §7收回了 §f") + sb + " §7（" + summary(clsIdx) + "）";
    }
}
