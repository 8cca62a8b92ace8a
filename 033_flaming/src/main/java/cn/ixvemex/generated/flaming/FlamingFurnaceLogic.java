/*
 * Per-tick rules for blast furnaces and smokers used as triple furnaces. campfireTick decides
 * whether a tick advances. secondaryIgnite relights from slot 1 when only a side pair can smelt.
 * advanceInputs moves input stacks forward. tickPairs smelts each input/output pair on its own and
 * puts results into storage slots. All state is read and written through FlamingFurnaceAccess, and
 * recipe lookups go through the shared smelt cache.
 */
package cn.ixvemex.generated.flaming;

import java.util.Optional;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1874;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2609;
import net.minecraft.class_3956;

/**
 * 三熔炉机制——篝火、二级引燃、入料推进、三槽结算等纯逻辑集中至此。
 * 不含 TE/UI/网络。
 */
public final class FlamingFurnaceLogic {

    /**
     * Return codes of campfireTick: negative means the normal path, 0 means skip this tick, 1
     * means advance.
     */
    public static final int NOT_CAMPFIRE = -1;
    public static final int CAMPFIRE_SKIP = 0;
    public static final int CAMPFIRE_ADVANCE = 1;

    private static final int DEFAULT_MAX_STACK_SIZE = 64;

    private FlamingFurnaceLogic() {
    }

    /**
     * 篝火模式每 tick 的轻量逻辑：篝火留在后备煤位时维持 lit，按 5 tick 一轮决定本 tick 推进或跳过。
     * 返回本 tick 该做什么：{@link #NOT_CAMPFIRE} 走普通模式，{@link #CAMPFIRE_SKIP} 跳过本轮推进，
     * {@link #CAMPFIRE_ADVANCE} 正常推进。
     */
    public static int campfireTick(FlamingFurnaceAccess furnace, class_1263 bay) {
        class_1799 left = bay.method_5438(1);
        if (FuelBays.isCampfire(left)) {
            furnace.flaming$setCampfireMode(true);
            // The counter cycles from 0 to 4; from 4 it reaches 5 and wraps to 0. Values 0 and 1
            // advance and 2, 3 and 4 skip, which gives two advancing ticks in every five.
            int tick = furnace.flaming$getCampfireTick() + 1;
            if (tick >= 5) {
                tick = 0;
            }
            furnace.flaming$setCampfireTick(tick);
            // 维持 lit
            furnace.flaming$setLitDuration(20);
            furnace.flaming$setLitTime(20);
            if (tick < 2) { // 每 5 tick 推 2 次
                return CAMPFIRE_ADVANCE;
            }
            // 跳过的 tick 把烹饪进度回退 1
            furnace.flaming$setCookingProgress(furnace.flaming$getCookingProgress() - 1);
            return CAMPFIRE_SKIP;
        }
        // The reset runs only on the first tick after the campfire leaves, because the mode flag
        // is cleared along with it.
        if (furnace.flaming$isCampfireMode()) {
            // 篝火被移走：重置为常规熔炉
            furnace.flaming$setLitTime(0);
            furnace.flaming$setLitDuration(0);
            furnace.flaming$setCampfireMode(false);
            furnace.flaming$setCampfireTick(0);
        }
        return NOT_CAMPFIRE;
    }

    /**
     * 二级引燃：lit 即将归零、前排不可烧而某个斜槽可烧时，从燃料槽 (slot 1) 取燃料继续燃烧。
     * @return true 表示引燃成功。
     */
    public static boolean secondaryIgnite(class_2609 self, class_1937 level, FlamingFurnaceAccess furnace) {
        if (!isTripleFurnace(furnace)) {
            return false;
        }
        // Acts only when one tick or less of burning is left, so a running burn is never replaced.
        if (furnace.flaming$getLitTime() > 1) {
            return false;
        }
        // If the front row (input 0, output 2) can smelt, this method does not relight.
        if (rowCanBurn(self, level, furnace, 0, 2)) {
            return false; // front row can burn
        }
        // The first side pair that can smelt decides. If the slot 1 fuel is then empty or yields
        // no burn ticks, the method returns false without trying other pairs.
        for (int[] pair : FuelBays.TRIPLE_PAIRS) {
            if (!rowCanBurn(self, level, furnace, pair[0], pair[1])) {
                continue;
            }
            class_1799 fuel = self.method_5438(1);
            if (fuel.method_7960()) {
                return false;
            }
            int burn = FlamingMod.RULES.burnTicks(fuel);
            if (burn <= 0) {
                return false;
            }
            furnace.flaming$setLitTime(burn);
            furnace.flaming$setLitDuration(burn);
            // When the fuel item has a remainder item, slot 1 is replaced by a single remainder,
            // whatever the stack count was. Otherwise one item is consumed, and an emptied stack
            // becomes the empty stack.
            class_1792 remaining = fuel.method_7909().method_7858();
            if (remaining != null) {
                self.method_5447(1, new class_1799(remaining));
            } else {
                fuel.method_7934(1);
                if (fuel.method_7960()) {
                    self.method_5447(1, class_1799.field_8037);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the input has a recipe, the result is non-empty, and some storage slot can
     * take that result.
     */
    private static boolean rowCanBurn(class_2609 self, class_1937 level,
            FlamingFurnaceAccess furnace, int inputSlot, int outputSlot) {
        class_1799 input = self.method_5438(inputSlot);
        if (input.method_7960()) {
            return false;
        }
        class_1874 recipe = matchRecipe(level, furnace.flaming$getRecipeType(), input);
        if (recipe == null) {
            return false;
        }
        class_1799 result = recipe.method_8116(new class_1277(input), level.method_30349());
        if (result.method_7960()) {
            return false;
        }
        return findStorageOutputSlot(self, result) >= 0;
    }

    /** 推进入料槽：交给 {@code FuelBays.advanceInputs}，以“当前炉型可熔炼”为判定。 */
    public static boolean advanceInputs(class_2609 self, class_1937 level, FlamingFurnaceAccess furnace) {
        if (!isTripleFurnace(furnace)) {
            return false;
        }
        class_1263 container = self;
        if (container.method_5439() < 16) {
            return false;
        }
        class_3956<?> type = furnace.flaming$getRecipeType();
        return FuelBays.advanceInputs(container, FuelBays.INPUT_SLOTS,
                stack -> matchRecipe(level, type, stack) != null);
    }

    /** 逐槽 tick：每个位置各自 smelt，产物自动入仓库。 */
    public static boolean tickPairs(class_2609 self, class_1937 level, FlamingFurnaceAccess furnace,
            boolean advanceThisTick) {
        if (!isTripleFurnace(furnace)) {
            return false;
        }
        boolean changed = false;
        // Every pair is ticked even after an earlier one reports a change.
        for (int pair = 0; pair < FuelBays.TRIPLE_PAIRS.length; pair++) {
            changed |= tickPair(self, level, furnace, pair, FuelBays.TRIPLE_PAIRS[pair][0],
                    FuelBays.TRIPLE_PAIRS[pair][1], advanceThisTick);
        }
        return changed;
    }

    /**
     * Checks run in this order: empty input clears progress, unlit decays it, a non-advance tick
     * holds it, then recipe, result and storage space must all exist before progress counts up.
     */
    private static boolean tickPair(class_2609 self, class_1937 level,
            FlamingFurnaceAccess furnace, int pair, int inputSlot, int outputSlot,
            boolean advanceThisTick) {
        class_1799 input = self.method_5438(inputSlot);
        boolean lit = furnace.flaming$getLitTime() > 0;
        // 斜槽没东西：立刻清零自己的进度。
        if (input.method_7960()) {
            if (furnace.flaming$getPairProgress(pair) != 0) {
                furnace.flaming$setPairProgress(pair, 0);
                return true;
            }
            return false;
        }
        if (!lit) {
            // 未燃烧：本斜槽进度每次回退 2，clamp 到 [0,total]。
            int p = furnace.flaming$getPairProgress(pair);
            if (p > 0) {
                int total = furnace.flaming$getPairTotal(pair);
                // Example: progress 5 with total 4 becomes min(3, 4) = 3, and progress 1 becomes
                // max(0, -1) = 0.
                furnace.flaming$setPairProgress(pair, Math.max(0, Math.min(p - 2, total)));
                return true;
            }
            return false;
        }
        if (!advanceThisTick) {
            return false;
        }
        class_3956<?> type = furnace.flaming$getRecipeType();
        // A missing recipe, an empty result or full storage each restart this pair from zero.
        class_1874 recipe = matchRecipe(level, type, input);
        if (recipe == null) {
            furnace.flaming$setPairProgress(pair, 0);
            return true;
        }
        class_1799 result = recipe.method_8116(new class_1277(input), level.method_30349());
        if (result.method_7960()) {
            furnace.flaming$setPairProgress(pair, 0);
            return true;
        }

        int actualOutputSlot = findStorageOutputSlot(self, result);
        if (actualOutputSlot < 0) {
            furnace.flaming$setPairProgress(pair, 0);
            return true;
        }

        // The total is fixed when a cycle starts from zero, using the recipe's time value with a
        // floor of 1.
        if (furnace.flaming$getPairProgress(pair) == 0) {
            furnace.flaming$setPairTotal(pair, Math.max(1, recipe.method_8167()));
        }

        // Example: with total 100, progress 98 becomes 99 and is stored. On the next tick 99
        // becomes 100, which is not below the total, so the item finishes.
        int progress = furnace.flaming$getPairProgress(pair) + 1;
        if (progress < furnace.flaming$getPairTotal(pair)) {
            furnace.flaming$setPairProgress(pair, progress);
            return true;
        }

        // A copy of the result fills an empty storage slot; otherwise its count is added to the
        // existing stack.
        class_1799 output = self.method_5438(actualOutputSlot);
        if (output.method_7960()) {
            self.method_5447(actualOutputSlot, result.method_7972());
        } else {
            output.method_7933(result.method_7947());
        }

        input.method_7934(1);
        self.method_5447(inputSlot, input.method_7960() ? class_1799.field_8037 : input);
        self.method_7662(recipe);

        // Only this particular result triggers the fuel-slot swap below.
        if (result.method_31574(class_1802.field_8535)) {
            fillBucketWithWater(self);
        }

        furnace.flaming$setPairProgress(pair, 0);
        return true;
    }

    /**
     * secondaryIgnite, advanceInputs and tickPairs return false for any recipe type other than
     * these two.
     */
    private static boolean isTripleFurnace(FlamingFurnaceAccess furnace) {
        class_3956<?> type = furnace.flaming$getRecipeType();
        return class_3956.field_17547.equals(type) || class_3956.field_17548.equals(type);
    }

    /**
     * 经 {@link FlamingSmeltCache} 共享缓存查配方，未缓存时查原版配方并套用自定义规则。
     * 参数无效或查找出错时返回 null。
     */
    public static class_1874 matchRecipe(class_1937 level, class_3956<?> recipeType, class_1799 input) {
        if (level == null || recipeType == null || input == null || input.method_7960()) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            class_3956<? extends class_1874> type = (class_3956<? extends class_1874>) recipeType;
            // resolveFresh is handed to the shared cache as the lookup to use. Any throwable is
            // turned into null, so callers treat errors as having no recipe.
            return FlamingSmeltCache.resolveShared(level, type, input, view -> resolveFresh(level, type, view));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static class_1874 resolveFresh(class_1937 level, class_3956<? extends class_1874> type,
            class_1263 view) {
        // The vanilla match passes through the custom smelt rules, and an empty outcome becomes
        // null.
        Optional<? extends class_1874> vanilla = level.method_8433().method_8132(type, view, level);
        return FlamingMod.SMELT.applyCustom(vanilla, view, level, type).orElse(null);
    }

    public static boolean isSmeltable(class_1937 level, class_3956<?> recipeType, class_1799 input) {
        return matchRecipe(level, recipeType, input) != null;
    }

    // ── 仓库产物槽查找 ──

    /** 在仓库槽里找可放入 {@code result} 的槽（空槽或可合并）；返回槽索引或 -1。 */
    public static int findStorageOutputSlot(class_2609 self, class_1799 result) {
        // Slots are scanned in FuelBays.STORAGE_SLOTS order and the first fit wins. Indices past
        // the container size are skipped.
        for (int i = 0; i < FuelBays.STORAGE_SLOTS.length; i++) {
            int slot = FuelBays.STORAGE_SLOTS[i];
            if (slot >= self.method_5439()) {
                continue;
            }
            if (outputFits(self.method_5438(slot), result, DEFAULT_MAX_STACK_SIZE)) {
                return slot;
            }
        }
        return -1;
    }

    /** 列表版。 */
    public static int findStorageOutputSlot(class_2371<class_1799> slots, class_1799 result) {
        for (int i = 0; i < FuelBays.STORAGE_SLOTS.length; i++) {
            int slot = FuelBays.STORAGE_SLOTS[i];
            if (slot >= slots.size()) {
                continue;
            }
            if (outputFits(slots.get(slot), result, DEFAULT_MAX_STACK_SIZE)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * An empty slot always fits. A matching stack fits if the sum stays within both 64 and its own
     * limit, or within the result's limit. Example: 60 + 4 = 64 fits a 64-limit item, while 14 + 4
     * = 18 fails for an item limited to 16.
     */
    private static boolean outputFits(class_1799 current, class_1799 result, int containerMax) {
        if (current.method_7960()) {
            return true;
        }
        if (!class_1799.method_7984(current, result)) {
            return false;
        }
        int sum = current.method_7947() + result.method_7947();
        return (sum <= containerMax && sum <= current.method_7914()) || sum <= result.method_7914();
    }

    /** 把燃料槽里第一个空桶换成水桶。 */
    private static void fillBucketWithWater(class_2609 self) {
        // 后备槽已是水桶时不处理
        if (self.method_5438(1).method_31574(class_1802.field_8705)) {
            return;
        }
        for (int slot : FuelBays.FUEL_SLOTS) {
            if (slot < self.method_5439() && self.method_5438(slot).method_31574(class_1802.field_8550)) {
                self.method_5447(slot, new class_1799(class_1802.field_8705));
                return;
            }
        }
    }
}
