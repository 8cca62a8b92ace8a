/*
 * Reads, multiplies and applies an integer multiplier stored in an item's WHEEL_BOOST data
 * component. A missing value, or one at or below 1, counts as 1, and every read is capped at
 * MAX_MULTIPLIER.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.world.item.ItemStack;

/** 轮盘「命运加码」辅助：记录、合并与解读物品上的倍率。
 *
 * 记录位于物品的 ModRegistries.WHEEL_BOOST 数据组件。多次命中则在已有倍率上继续乘，
 * 投币计价时按此倍数放大物品的单价。 */
public final class WheelBoost {

    /** 倍率组件的安全封顶值，避免连中无界累积导致整数溢出。 */
    public static final int MAX_MULTIPLIER = 1000;

    private WheelBoost() {
    }

    /** 物品携带的倍率；未携带或非法返回 1。 */
    public static int multiplierOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 1;
        }
        Integer value = stack.get(ModRegistries.WHEEL_BOOST.get());
        return value == null || value <= 1 ? 1 : Math.min(value, MAX_MULTIPLIER);
    }

    /** 该物品是否携带生效的倍率。 */
    public static boolean boosted(ItemStack stack) {
        return multiplierOf(stack) > 1;
    }

    /** 返回一份在原倍率上再乘 factor 的物品副本。原物品不被修改；
     * 乘积以 long 运算后封顶，即便外部传入荒谬的倍率也不会整数溢出。 */
    public static ItemStack multiply(ItemStack stack, int factor) {
        ItemStack out = stack.copy();
        int factorSafe = Math.max(1, factor);
        // When the factor is at most 1 and the item has no existing boost, the copy comes back
        // without the component being written.
        if (factorSafe <= 1 && multiplierOf(out) <= 1) {
            return out;
        }
        long next = (long) multiplierOf(out) * factorSafe;
        // For example, an item already at 600 that is hit by green (6) gives 3600, which is stored
        // as 1000.
        out.set(ModRegistries.WHEEL_BOOST.get(), (int) Math.min((long) MAX_MULTIPLIER, next));
        return out;
    }

    /** 投币计数：把一次候选起算单价按倍率放大。无倍率或非正单价时原样返回；
     * 乘积以 long 运算后封顶，避免整数溢出导致负数起算价。 */
    public static int apply(ItemStack stack, int unitPrice) {
        int multiplier = multiplierOf(stack);
        if (unitPrice <= 0 || multiplier <= 1) {
            return unitPrice;
        }
        long value = (long) unitPrice * (long) multiplier;
        // The result is capped at Integer.MAX_VALUE / 8 (268435455). For example, a price of 100
        // with multiplier 6 gives 600.
        return (int) Math.min((long) Integer.MAX_VALUE / 8, value);
    }
}
