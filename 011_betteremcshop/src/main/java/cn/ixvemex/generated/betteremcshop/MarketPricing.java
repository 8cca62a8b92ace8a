/*
 * Pure pricing rules for a market that reprices up to 20 catalog items each round of one hour,
 * alternating discounts and markups. draw picks distinct catalog indices with their percents.
 * price and quote turn an original value and a percent into exact BigInteger totals. nextDeadline
 * keeps rounds on a fixed hourly grid, and tier buckets a percent for announcements. The
 * Adjustment constructor enforces the shape every market entry must have.
 */
package cn.ixvemex.generated.betteremcshop;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

public final class MarketPricing {
   public static final long ROUND_MILLIS = 3600000L;
   public static final int PER_DIRECTION = 10;
   public static final int MIN_DISCOUNT_LIMIT = 20;
   public static final int MAX_DISCOUNT_LIMIT = 150;
   private static final BigInteger HUNDRED = BigInteger.valueOf(100L);

   private MarketPricing() {
   }

   public static boolean validDiscountLimit(int limit) {
      // Same bounds as MIN_DISCOUNT_LIMIT and MAX_DISCOUNT_LIMIT, inclusive at both ends.
      return limit >= 20 && limit <= 150;
   }

   public static int drawDiscountLimit(RandomGenerator random) {
      // The upper bound is exclusive, so 151 makes 150 reachable.
      return random.nextInt(20, 151);
   }

   public static long nextDeadline(long previous, long now) {
      // A passed deadline keeps the grid: previous 1000, now 8,200,000 leaves remainder 999,000,
      // so the next is 10,801,000, three hours after 1000; zero or a future previous starts a
      // fresh hour from now.
      return previous > 0L && previous <= now
         ? now + 3600000L - (now - previous) % 3600000L
         : now + 3600000L;
   }

   public static BigInteger price(long original, int percent) {
      if (original > 0L && percent >= -99 && percent <= 99) {
         // Adding 50 before dividing by 100 rounds half up, and the result never drops below 1: 7
         // at -50 gives 400/100 = 4, while 1 at -99 gives 51/100 = 0, raised to 1.
         return BigInteger.valueOf(original)
            .multiply(BigInteger.valueOf(100 + percent))
            .add(BigInteger.valueOf(50L))
            .divide(HUNDRED)
            .max(BigInteger.ONE);
      } else {
         throw new IllegalArgumentException("Invalid market price");
      }
   }

   public static MarketPricing.Quote quote(long original, int percent, int count, int remaining) {
      if (ShopQuantity.isValid(count) && remaining >= 0 && remaining <= 150) {
         BigInteger adjusted = price(original, percent);
         int discounted = percent < 0 ? Math.min(count, remaining) : 0;
         // Units up to remaining take the reduced price and the rest the original; a markup
         // applies to every unit and reports both counts as 0. Original 100, -30, count 5,
         // remaining 2 gives 2*70 + 3*100 = 440.
         int normal = percent < 0 ? count - discounted : percent == 0 ? count : 0;
         BigInteger total = percent < 0
            ? adjusted.multiply(BigInteger.valueOf(discounted)).add(BigInteger.valueOf(original).multiply(BigInteger.valueOf(normal)))
            : adjusted.multiply(BigInteger.valueOf(count));
         return new MarketPricing.Quote(discounted, normal, total);
      } else {
         throw new IllegalArgumentException("Invalid market quantity");
      }
   }

   public static List<MarketPricing.Adjustment> draw(int total, RandomGenerator random) {
      if (total < 0) {
         throw new IllegalArgumentException("Negative catalog size");
      } else {
         // A total of 0 gives an empty list; a total of 5 gives five entries, three of them
         // discounts.
         int count = Math.min(20, total);
         Map<Integer, Integer> swaps = new HashMap<>();
         List<MarketPricing.Adjustment> result = new ArrayList<>(count);

         // Partial Fisher-Yates shuffle over a sparse swap map; even slots get discounts, odd slots markups.
         for (int i = 0; i < count; i++) {
            int chosen = random.nextInt(i, total);
            int id = swaps.getOrDefault(chosen, chosen);
            // Slot chosen now holds whatever slot i held, so an index is never picked twice: with
            // total 5, i=0 picking 3 yields id 3 and slot 3 then holds 0.
            swaps.put(chosen, swaps.getOrDefault(i, i));
            // nextInt(1, 100) yields 1 to 99, so the sign alone marks the direction.
            int percent = random.nextInt(1, 100) * (i % 2 == 0 ? -1 : 1);
            result.add(new MarketPricing.Adjustment(id, percent, percent < 0 ? drawDiscountLimit(random) : 0));
         }

         return List.copyOf(result);
      }
   }

   public static int tier(int percent) {
      int amount = Math.abs(percent);
      if (amount >= 1 && amount <= 99) {
         // 39 gives tier 1, 40 gives 2 and 70 gives 3.
         return amount < 40 ? 1 : (amount < 70 ? 2 : 3);
      } else {
         throw new IllegalArgumentException("Invalid announcement percent");
      }
   }

   public record Adjustment(int id, int percent, int discountLimit) {
      public Adjustment {
         if (id < 0
            || percent == 0
            || percent < -99
            || percent > 99
            || (percent < 0 ? !MarketPricing.validDiscountLimit(discountLimit) : discountLimit != 0)) {
            throw new IllegalArgumentException("Invalid market adjustment");
         }
      }
   }

   public record Quote(int discountedCount, int originalCount, BigInteger total) {
   }
}
