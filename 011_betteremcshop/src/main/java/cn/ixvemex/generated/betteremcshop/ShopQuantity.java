/*
 * Checks, parses and adjusts per-product quantities within the range 1 to MAX_PER_PRODUCT, and
 * sums them as a long.
 */
package cn.ixvemex.generated.betteremcshop;

import java.util.Collection;

public final class ShopQuantity {
    public static final int MAX_PER_PRODUCT = 1_000_000_000;
    /**
     * This is 10, the digit count of "1000000000".
     */
    public static final int INPUT_DIGITS = Integer.toString(MAX_PER_PRODUCT).length();

    private ShopQuantity() {}

    public static boolean isValid(int count) {
        return count >= 1 && count <= MAX_PER_PRODUCT;
    }

    public static int parse(String value) {
        try {
            int count = Integer.parseInt(value);
            // parse returns -1 for text that is not a number, that overflows int, or that is zero
            // or negative; for example, "0" gives -1.
            return isValid(count) ? count : -1;
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    public static int change(int current, int amount) {
        // change widens to long so the sum cannot overflow, then clamps it to 0 through
        // MAX_PER_PRODUCT, so unlike isValid it allows 0. For example, 999,999,999 + 5 gives
        // 1,000,000,000.
        return (int) Math.max(0L, Math.min((long) MAX_PER_PRODUCT, (long) current + amount));
    }

    public static long total(Collection<Integer> counts) {
        // The sum is taken as a long so many large counts cannot overflow, and an empty collection
        // gives 0.
        return counts.stream().mapToLong(Integer::longValue).sum();
    }
}
