/*
 * Sorts a stack into one of six groups, with ALL as a choice that matches everything. of() derives
 * a stack's group by ordered checks, and matches() compares a constant against that result.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import net.minecraft.world.item.ItemStack;

/** 物品类别推断（纯函数）。 */
public enum ItemCategory {
    /** 全部（不过滤）。 */
    ALL,
    /** 武器：剑/弓/弩/三叉戟。 */
    WEAPON,
    /** 工具：带工具标签的物品/钓竿/剪刀。 */
    TOOL,
    /** 食物：可食用物品。 */
    FOOD,
    /** 方块：物品形态的方块。 */
    BLOCK,
    /** 盔甲（含鞘翅）。 */
    ARMOR,
    /** 其他（材料/杂物）。 */
    OTHER;

    /** 推断物品类别（纯函数；空栈 → OTHER；食物优先于工具/防具）。 */
    public static ItemCategory of(ItemStack stack) {
        if (stack.m_41619_()) {
            return OTHER;
        }
        // Checks run in a fixed order and the first hit wins: m_41614_(), then the four item tags,
        // fishing rod or shears, then weapon, armor and BlockItem classes. A BlockItem that passes
        // m_41614_() is therefore FOOD, not BLOCK.
        if (stack.m_41614_()) {
            return FOOD;
        }
        // An item in any of these four tags is TOOL even if it is also a SwordItem, because the
        // weapon classes are checked later.
        if (stack.m_204117_(net.minecraft.tags.ItemTags.f_271360_)
                || stack.m_204117_(net.minecraft.tags.ItemTags.f_271207_)
                || stack.m_204117_(net.minecraft.tags.ItemTags.f_271138_)
                || stack.m_204117_(net.minecraft.tags.ItemTags.f_271298_)
                || stack.m_41720_() instanceof net.minecraft.world.item.FishingRodItem
                || stack.m_41720_() instanceof net.minecraft.world.item.ShearsItem) {
            return TOOL;
        }
        if (stack.m_41720_() instanceof net.minecraft.world.item.SwordItem
                || stack.m_41720_() instanceof net.minecraft.world.item.BowItem
                || stack.m_41720_() instanceof net.minecraft.world.item.CrossbowItem
                || stack.m_41720_() instanceof net.minecraft.world.item.TridentItem) {
            return WEAPON;
        }
        if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem
                || stack.m_41720_() instanceof net.minecraft.world.item.ElytraItem) {
            return ARMOR;
        }
        if (stack.m_41720_() instanceof net.minecraft.world.item.BlockItem) {
            return BLOCK;
        }
        return OTHER;
    }

    /** 类别匹配：ALL 恒真；否则类别相等。 */
    public boolean matches(ItemStack stack) {
        // ALL accepts every stack, including ones that of() maps to OTHER.
        return this == ALL || of(stack) == this;
    }
}
