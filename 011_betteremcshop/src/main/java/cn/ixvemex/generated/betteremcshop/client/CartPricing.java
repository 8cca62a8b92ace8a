/*
 * Turns a cart map of product id to count into priced rows. A product with a negative market
 * percent is split into a discounted row covering at most its remaining discount quota and a
 * full-price row for the rest. Any other product gets one row at its own percent. Row prices each
 * unit through MarketPricing.price and multiplies by the count in BigInteger, so totals cannot
 * overflow.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.MarketPricing;
import cn.ixvemex.generated.betteremcshop.ShopQuantity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

final class CartPricing {
    private CartPricing() {
    }

    /**
     * originalOverflow marks the full-price part split off a discounted product once its quota is
     * used up.
     */
    record Row(int id, int count, int percent, boolean originalOverflow) {
        BigInteger unitPrice(long original) {
            return MarketPricing.price(original, percent);
        }
        BigInteger total(long original) {
            return unitPrice(original).multiply(BigInteger.valueOf(count));
        }
        /**
         * Gives the count change as a negative number: the whole row when entireRow is set,
         * otherwise a single unit.
         */
        int removal(boolean entireRow) {
            return -(entireRow ? count : 1);
        }
    }

    /**
     * Rejects a quota outside 0..150 or a cart count outside 0..1,000,000,000, then clamps at
     * zero; for example remaining 5 and inCart 8 gives 0 rather than -3.
     */
    static int available(int remaining, int inCart) {
        if (remaining < 0 || remaining > 150
                || inCart < 0 || inCart > 1_000_000_000) {
            throw new IllegalArgumentException("Invalid cart quota");
        }
        return Math.max(0, remaining - inCart);
    }

    static List<Row> rows(Map<Integer, Integer> cart, IntUnaryOperator percent,
            IntUnaryOperator remaining) {
        var rows = new ArrayList<Row>();
        for (var entry : cart.entrySet()) {
            int id = entry.getKey();
            int count = entry.getValue();
            int change = percent.applyAsInt(id);
            if (!ShopQuantity.isValid(count)) {
                throw new IllegalArgumentException("Invalid cart quantity");
            }
            if (change < 0) {
                int left = remaining.applyAsInt(id);
                // Called only for its range check; the clamped result is not used here.
                available(left, count);
                // Only the remaining discount quota gets the discounted price; the rest is charged at full price.
                int discounted = Math.min(count, left);
                // Example: count 8 with 5 left gives a row of 5 at the discount and a flagged row
                // of 3 at 0%. With 0 left, only the full-price row is added.
                if (discounted > 0) {
                    rows.add(new Row(id, discounted, change, false));
                }
                if (count > discounted) {
                    rows.add(new Row(id, count - discounted, 0, true));
                }
                continue;
            }
            rows.add(new Row(id, count, change, false));
        }
        // The returned list is immutable.
        return List.copyOf(rows);
    }
}
