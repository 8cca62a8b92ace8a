/*
 * Rewrites anvil results from AnvilUpdateEvent through a fixed chain: two void-level books merge,
 * a void-level book applies to void-capable gear, an imperishable core makes a damageable item
 * unbreakable, and a book carrying eternity adds eternity. Each try method returns true once it
 * has set output, cost and material cost, and the chain stops at the first true, so the earlier
 * recipes win when the inputs fit more than one. When nothing matches, the handler leaves the
 * event untouched.
 */
package com.brisarel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 铁砧配方：
 * 1. 虚空等级书合并，或把虚空等级书用到可携带虚空等级的装备上
 * 2. 不朽者之核 + 可损坏物品 → 变成不可破坏
 * 3. 带永恒的附魔书 + 物品 → 加永恒；左侧是普通书时产出永恒书
 *
 * <p>用 AnvilUpdateEvent 监听，直接修改输出结果。
 */
public final class EternityAnvilHandler {

    private EternityAnvilHandler() {}

    /** 不朽者之核配方的经验花费。 */
    public static final int IMPERISHABLE_CORE_COST = 5;

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        // 交给 EventListenerGuard 包装执行
        EventListenerGuard.run("EternityAnvilHandler.onAnvilUpdate", () -> onAnvilUpdateInner(event));
    }

    private static void onAnvilUpdateInner(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();   // 工具/物品
        ItemStack right = event.getRight(); // 书/核

        if (left.m_41619_() || right.m_41619_()) return;

        // === 虚空等级书：先试书与书合并，再试书用到装备上 ===
        if (tryCombineVoidBooks(event, left, right)) {
            return;
        }
        if (tryApplyVoidBook(event, left, right)) {
            return;
        }

        // === 不朽者之核 → 装备变不可破坏 ===
        if (tryApplyImperishableCore(event, left, right)) {
            return;
        }

        // === 带永恒的附魔书：给左侧物品附加永恒 ===
        if (right.m_150930_(Items.f_42690_) && EternityHelper.hasEternity(right)) {
            if (EternityHelper.hasEternity(left)) {
                // 已经有永恒，不接受
                return;
            }
            ItemStack output;
            if (left.m_150930_(Items.f_42517_)) {
                if (left.m_41613_() > 1) {
                    // 左侧整叠会被铁砧一次消耗，只接受单本普通书
                    return;
                }
                // 左边是普通书：产出永恒书
                output = EternityBookRecipe.makeEternityBook();
            } else {
                // 其它物品：加永恒附魔
                output = left.m_41777_();
                // Eternity level 1 is added to a copy, so the left stack itself stays as it was.
                output.m_41663_(ModEnchantments.ETERNITY.get(), 1);
            }
            event.setOutput(output);
            // Either eternity result costs 1 level and consumes one right-hand book.
            event.setCost(1);
            event.setMaterialCost(1);
            return;
        }
    }

    /**
     * 虚空等级附魔书：左=可携带虚空等级的装备，右=虚空等级书（≥1 级）。
     * 规则：同级 → +1 级；不同级 → 取较高者。255 封顶，结果 5 级及以下不处理。
     *
     * @return true 表示已设置输出。
     */
    private static boolean tryApplyVoidBook(AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        if (!right.m_150930_(Items.f_42690_) || left.m_150930_(Items.f_42690_)) {
            return false; // 不是「装备 + 书」结构
        }
        int bookLevel = EternityHelper.voidPowerLevel(right);
        if (bookLevel <= 0) {
            return false; // 不是本模组的虚空等级书
        }
        if (!ModEnchantments.VOID_WEAPONS.m_7454_(left.m_41720_())) {
            return false; // 左侧不是可携带虚空等级的装备
        }
        int currentLevel = EternityHelper.voidPowerLevel(left);
        int resultLevel;
        if (currentLevel == bookLevel) {
            resultLevel = currentLevel + 1; // 同级 → 突破到 +1（如 5 级装备收 5 级书变 6）
        } else {
            resultLevel = Math.max(currentLevel, bookLevel); // 不同级 → 取高
        }
        // Two level-255 inputs would give 256, so the result is capped back to 255.
        resultLevel = Math.min(255, resultLevel); // 封顶 255
        // No output is set at 5 or below, and the next recipes are tried: an item at level 3 with
        // a level 5 book gives 5 and is declined, while 5 with 5 gives 6. A higher item with a
        // lower book, 7 and 4, still yields 7 and is charged.
        if (resultLevel <= 5) {
            return false;
        }
        ItemStack output = left.m_41777_();
        EternityHelper.setEnchantmentLevel(output, ModEnchantments.VOID_POWER.get(), resultLevel);
        event.setOutput(output);
        // For example, level 6 costs 13 and level 19 costs 39; every level from 19 upward costs
        // 39.
        event.setCost(Math.min(39, 1 + resultLevel * 2)); // 经验花费随等级涨，封顶 39
        event.setMaterialCost(1); // 消耗 1 本书
        return true;
    }

    /**
     * 两本虚空等级书合并。
     * 同级 → +1 级，不同级取较高者，255 封顶，结果 5 级及以下不处理。
     * 其余附魔取两侧较大等级。
     *
     * @return true 表示已设置输出。
     */
    private static boolean tryCombineVoidBooks(AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        if (!left.m_150930_(Items.f_42690_) || !right.m_150930_(Items.f_42690_)) {
            return false;
        }
        int leftLevel = EternityHelper.voidPowerLevel(left);
        int rightLevel = EternityHelper.voidPowerLevel(right);
        if (leftLevel <= 0 || rightLevel <= 0) {
            return false; // 不是本模组的虚空等级书
        }
        int result;
        if (leftLevel == rightLevel) {
            result = leftLevel + 1; // 同级 → 突破
        } else {
            result = Math.max(leftLevel, rightLevel); // 不同级 → 取高，绝不降级
        }
        result = Math.min(255, result);
        if (result <= 5) {
            return false;
        }
        // A LinkedHashMap keeps the left book's enchantments first, in order, followed by any that
        // only the right book has.
        Map<Enchantment, Integer> merged = new LinkedHashMap<>();
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(left).entrySet()) {
            merged.merge(entry.getKey(), entry.getValue(), Math::max);
        }
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(right).entrySet()) {
            merged.merge(entry.getKey(), entry.getValue(), Math::max);
        }
        merged.put(ModEnchantments.VOID_POWER.get(), result); // 虚空等级用合并结果覆盖两侧的值
        // The output book is built from the merged map alone, so no other data from either input
        // is carried over.
        ItemStack output = new ItemStack(Items.f_42690_);
        for (Map.Entry<Enchantment, Integer> entry : merged.entrySet()) {
            EnchantedBookItem.m_41153_(output, new EnchantmentInstance(entry.getKey(), entry.getValue()));
        }
        event.setOutput(output);
        event.setCost(Math.min(39, 1 + result * 2));
        event.setMaterialCost(1); // 消耗 1 本书
        return true;
    }

    /**
     * 不朽者之核 + 任意可损坏物品：输出设为不可破坏的副本，花费 IMPERISHABLE_CORE_COST 级经验。
     */
    private static boolean tryApplyImperishableCore(AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        if (!right.m_150930_(ModItems.IMPERISHABLE_CORE.get())) {
            return false;
        }
        // 左侧必须是可损坏物品
        if (!left.m_41763_()) {
            return false;
        }
        ItemStack output = left.m_41777_();
        // Sets the boolean Unbreakable tag on the copy; an item that already has it is accepted
        // again and charged the same.
        output.m_41784_().m_128379_("Unbreakable", true);
        event.setOutput(output);
        event.setCost(IMPERISHABLE_CORE_COST);
        event.setMaterialCost(1); // 消耗 1 个不朽者之核
        return true;
    }
}
