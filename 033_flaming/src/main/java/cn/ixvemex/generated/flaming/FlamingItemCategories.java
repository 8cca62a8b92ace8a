/*
 * Sorts items into eight filter categories indexed by NAMES. Item class checks run first in a
 * fixed order, then edibility, then potion and block types, and finally substring hints in the
 * registry path. The first match wins, and anything left over is MISC.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1738;
import net.minecraft.class_1744;
import net.minecraft.class_1747;
import net.minecraft.class_1770;
import net.minecraft.class_1779;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1812;
import net.minecraft.class_1819;
import net.minecraft.class_1820;
import net.minecraft.class_1826;
import net.minecraft.class_1829;
import net.minecraft.class_1831;
import net.minecraft.class_1835;
import net.minecraft.class_2960;
import net.minecraft.class_5538;
import net.minecraft.class_8162;

/**
 * 筛选标签的启发式分类——先按物品类型 {@code instanceof} 判断，
 * 其余靠物品 registry 路径子串；都对不上才“其它”。
 */
final class FlamingItemCategories {

    /**
     * NAMES follows the order of the rank constants below, so a rank indexes its name.
     */
    static final String[] NAMES = {"armor", "tool", "weapon", "ingredient", "food", "potion", "block", "misc"};
    static final int ARMOR = 0, TOOL = 1, WEAPON = 2, INGREDIENT = 3, FOOD = 4, POTION = 5, BLOCK = 6, MISC = 7;

    /** 材料类物品路径关键字。 */
    private static final String[] INGREDIENT_HINTS = {
            "ingot", "nugget", "gem", "crystal", "shard", "cluster", "dust", "powder", "essence",
            "raw_", "_raw", "scrap", "coal", "slime", "leather", "feather", "bone", "string", "flint", "clay",
            "brick", "pearl", "rod", "wheat", "seed", "sugar", "cocoa", "honeycomb", "ink", "sac", "membrane",
            "eye", "amethyst", "prismarine",
    };

    private FlamingItemCategories() {}

    /** 物品的分类号（instanceof + 路径匹配）。 */
    static int rankOf(class_1792 item, class_1799 stack, class_2960 id) {
        // The first check sends class_1826 items to MISC before any other rule can claim them.
        if (item instanceof class_1826) return MISC;
        if (item instanceof class_1738
                || item instanceof class_1819 || item instanceof class_1770) return ARMOR;
        if (item instanceof class_1829) return WEAPON;
        if (item instanceof class_1831 || item instanceof class_1820
                || item instanceof class_1787 || item instanceof class_1786
                || item instanceof class_8162 || item instanceof class_5538) return TOOL;
        // 投射类武器也归“武器”
        if (item instanceof class_1811 || item instanceof class_1835
                || item instanceof class_1744) return WEAPON;
        // Edibility is read from the stack, after all the tool and weapon class checks.
        if (stack.method_19267()) return FOOD; // 可食用
        if (item instanceof class_1812 || item instanceof class_1779) return POTION;
        if (item instanceof class_1747) return BLOCK;
        String path = id.method_12832();
        // This is a plain substring test: "gold_ingot" contains "ingot", and "pink_dye" contains
        // "ink", so both rank INGREDIENT.
        for (String hint : INGREDIENT_HINTS) {
            if (path.contains(hint)) return INGREDIENT;
        }
        return MISC;
    }
}
