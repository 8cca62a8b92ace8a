/*
 * Tracks, per player, how many units of one discounted item have been bought at the reduced price,
 * capped by a per-item limit. load rebuilds a quota from NBT and draws a fresh limit when the
 * stored one is out of range, then restores each player's count; save writes the same keys back.
 * consume is the purchase path: it grants min(requested, remaining) discounted units and records
 * them, leaving the caller to price the rest normally.
 */
package cn.ixvemex.generated.betteremcshop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.random.RandomGenerator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

final class DiscountQuota {
   private final int limit;
   private final Map<UUID, Integer> used = new HashMap<>();

   DiscountQuota(int limit) {
      if (!MarketPricing.validDiscountLimit(limit)) {
         throw new IllegalArgumentException("Invalid discount limit");
      } else {
         this.limit = limit;
      }
   }

   static DiscountQuota load(CompoundTag tag, RandomGenerator random) {
      int limit = tag.getInt("DiscountLimit");
      // A missing key reads as 0, which fails validation, so such tags get a random limit instead
      // of an exception.
      DiscountQuota quota = new DiscountQuota(MarketPricing.validDiscountLimit(limit) ? limit
                  : MarketPricing.drawDiscountLimit(random));
      // Type 10 selects compound elements; a missing or differently typed list reads as empty.
      ListTag purchases = tag.getList("Purchases", 10);

      for (int i = 0; i < purchases.size(); i++) {
         CompoundTag purchase = purchases.getCompound(i);
         if (purchase.hasUUID("Player")) {
            quota.restore(purchase.getUUID("Player"), purchase.getInt("Used"));
         }
      }

      return quota;
   }

   void save(CompoundTag tag) {
      tag.putInt("DiscountLimit", this.limit);
      ListTag purchases = new ListTag();
      this.used.forEach((player, count) -> {
         CompoundTag purchase = new CompoundTag();
         purchase.putUUID("Player", player);
         purchase.putInt("Used", count);
         purchases.add(purchase);
      });
      tag.put("Purchases", purchases);
   }

   int limit() {
      return this.limit;
   }

   int remaining(UUID player) {
      return this.limit - this.used.getOrDefault(player, 0);
   }

   Map<UUID, Integer> snapshot() {
      return Map.copyOf(this.used);
   }

   void restore(UUID player, int count) {
      if (count > 0) {
         // Counts are clamped to the limit and merged with max, so a duplicate player entry keeps
         // the larger value instead of adding: limit 30 with entries 12 and 40 gives 30.
         this.used.merge(player, Math.min(this.limit, count), Math::max);
      }
   }

   int consume(UUID player, int count) {
      if (!ShopQuantity.isValid(count)) {
         throw new IllegalArgumentException("Invalid purchase quantity");
      } else {
         // With limit 50 and 45 used, a request of 8 gives 5; once used reaches the limit this is
         // 0 and nothing is recorded.
         int discounted = Math.min(count, this.remaining(player));
         if (discounted > 0) {
            this.used.merge(player, discounted, Integer::sum);
         }

         return discounted;
      }
   }
}
