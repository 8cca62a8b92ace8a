/*
 * Saved world data for the current market round: priced item stacks with percents and discount
 * quotas, a round counter and a deadline. Entries are stored by stack and tied to catalog ids only
 * by bind, and bound starts empty, so bind must run before percent, remaining, purchased or
 * snapshot report anything. bind reuses the saved round while it still fits the catalog and its
 * deadline is within the coming hour; otherwise it rerolls, as advance does once the deadline
 * passes. Every change to persisted state marks the data dirty.
 */
package cn.ixvemex.generated.betteremcshop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class ShopMarketData extends SavedData {
   public static final SavedData.Factory<ShopMarketData> FACTORY = new SavedData.Factory<>(ShopMarketData::new, ShopMarketData::load);
   private final List<ShopMarketData.Entry> entries = new ArrayList<>();
   private final Random random = new Random();
   /**
    * adjustments and bound are replaced together by install and always describe the same entries.
    */
   private List<MarketPricing.Adjustment> adjustments = List.of();
   private Map<Integer, ShopMarketData.Entry> bound = Map.of();
   private long round;
   private long deadline;

   static ShopMarketData load(CompoundTag tag, HolderLookup.Provider registries) {
      ShopMarketData data = new ShopMarketData();
      // A negative stored round is clamped to 0; the deadline is checked later in bind.
      data.round = Math.max(0L, tag.getLong("Round"));
      data.deadline = tag.getLong("Deadline");
      ListTag list = tag.getList("Entries", 10);

      // Only the first 20 stored entries are read; entries with a zero or out-of-range percent or
      // an empty or unparsable stack are dropped.
      for (int i = 0; i < Math.min(20, list.size()); i++) {
         CompoundTag item = list.getCompound(i);
         int percent = item.getInt("Percent");
         if (percent != 0 && percent >= -99 && percent <= 99) {
            ItemStack stack = ItemStack.parse(registries, item.getCompound("Stack")).orElse(ItemStack.EMPTY);
            if (!stack.isEmpty()) {
               DiscountQuota quota = null;
               if (percent < 0) {
                  if (!MarketPricing.validDiscountLimit(item.getInt("DiscountLimit"))) {
                     // An invalid limit makes DiscountQuota.load draw a new one, so the data is
                     // marked dirty to save it.
                     data.setDirty();
                  }

                  quota = DiscountQuota.load(item, data.random);
               }

               data.entries.add(new ShopMarketData.Entry(stack.copyWithCount(1), percent, quota));
            }
         }
      }

      return data;
   }

   public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
      tag.putLong("Round", this.round);
      tag.putLong("Deadline", this.deadline);
      ListTag list = new ListTag();

      for (ShopMarketData.Entry entry : this.entries) {
         CompoundTag item = new CompoundTag();
         item.put("Stack", entry.stack.save(registries));
         item.putInt("Percent", entry.percent);
         if (entry.quota != null) {
            entry.quota.save(item);
         }

         list.add(item);
      }

      tag.put("Entries", list);
      return tag;
   }

   public void bind(List<ShopNetwork.Product> catalog, long now) {
      Map<ItemInfo, Integer> ids = new HashMap<>();

      for (ShopNetwork.Product product : catalog) {
         ids.put(ItemInfo.fromStack(product.stack()), product.id());
      }

      Map<Integer, ShopMarketData.Entry> rebound = new LinkedHashMap<>();

      for (ShopMarketData.Entry entry : this.entries) {
         Integer id = ids.get(ItemInfo.fromStack(entry.stack));
         if (id != null) {
            // When two entries resolve to one id, the first one is kept; insertion order follows
            // entries.
            rebound.putIfAbsent(id, entry);
         }
      }

      // The saved round is reused only if one exists and its deadline lies ahead by at most one
      // hour; a deadline further out counts as stale.
      if (this.round != 0L && now < this.deadline && this.deadline - now <= 3600000L) {
         if (rebound.size() == Math.min(20, catalog.size())
            && rebound.values().stream().filter(value -> value.percent > 0).count() == rebound.size() / 2) {
            this.install(rebound);
         } else {
            // The reroll keeps the current deadline and carries quotas over, so purchases already
            // counted for an item discounted again still count.
            this.rotate(catalog, this.deadline, true);
         }
      } else {
         // No round, a passed deadline or a stale one: roll afresh, drop quotas and realign the
         // deadline with nextDeadline.
         this.rotate(catalog, MarketPricing.nextDeadline(this.deadline, now), false);
      }
   }

   public boolean advance(List<ShopNetwork.Product> catalog, long now) {
      if (now < this.deadline) {
         // Returns true only when a new round was rolled.
         return false;
      } else {
         this.rotate(catalog, MarketPricing.nextDeadline(this.deadline, now), false);
         return true;
      }
   }

   private void rotate(List<ShopNetwork.Product> catalog, long nextDeadline, boolean preserveQuota) {
      Map<ItemInfo, DiscountQuota> previous = new HashMap<>();
      if (preserveQuota) {
         for (ShopMarketData.Entry entry : this.entries) {
            if (entry.quota != null) {
               previous.put(ItemInfo.fromStack(entry.stack), entry.quota);
            }
         }
      }

      this.entries.clear();
      Map<Integer, ShopMarketData.Entry> result = new LinkedHashMap<>();

      for (MarketPricing.Adjustment adjustment : MarketPricing.draw(catalog.size(), this.random)) {
         // draw ids are indices below catalog.size(), so this lookup stays in range.
         ItemStack stack = catalog.get(adjustment.id()).stack().copyWithCount(1);
         DiscountQuota quota = null;
         if (adjustment.percent() < 0) {
            // A carried-over quota keeps its own limit and counts rather than the newly drawn
            // limit.
            quota = previous.get(ItemInfo.fromStack(stack));
            if (quota == null) {
               quota = new DiscountQuota(adjustment.discountLimit());
            }
         }

         ShopMarketData.Entry entry = new ShopMarketData.Entry(stack, adjustment.percent(), quota);
         this.entries.add(entry);
         result.put(adjustment.id(), entry);
      }

      this.install(result);
      // Counting every roll keeps round 0 meaning none has happened, which bind relies on.
      this.round++;
      this.deadline = nextDeadline;
      this.setDirty();
   }

   private void install(Map<Integer, ShopMarketData.Entry> values) {
      this.bound = Map.copyOf(values);
      this.adjustments = values.entrySet()
         .stream()
         .map(value -> new MarketPricing.Adjustment(value.getKey(), value.getValue().percent, value.getValue().limit()))
         .toList();
   }

   public int percent(int id) {
      ShopMarketData.Entry entry = this.bound.get(id);
      return entry == null ? 0 : entry.percent;
   }

   public int remaining(UUID player, int id) {
      ShopMarketData.Entry entry = this.bound.get(id);
      return entry != null && entry.quota != null ? entry.quota.remaining(player) : 0;
   }

   public void purchased(UUID player, List<ShopNetwork.Line> lines) {
      for (ShopNetwork.Line line : lines) {
         ShopMarketData.Entry entry = this.bound.get(line.id());
         // consume throws on an invalid count; the data is dirtied only when discounted units were
         // recorded.
         if (entry != null && entry.quota != null && entry.quota.consume(player, line.count()) > 0) {
            this.setDirty();
         }
      }
   }

   public long round() {
      return this.round;
   }

   public ShopNetwork.Market snapshot(int revision, long now, UUID player) {
      Map<Integer, Integer> remaining = new HashMap<>();

      for (MarketPricing.Adjustment value : this.adjustments) {
         if (value.percent() < 0) {
            remaining.put(value.id(), this.remaining(player, value.id()));
         }
      }

      // Remaining counts are sent only for discounted items, and the time left is floored at 0.
      return new ShopNetwork.Market(revision, this.round, Math.max(0L, this.deadline - now), this.adjustments, Map.copyOf(remaining));
   }

   /**
    * quota is non-null exactly when percent is negative for entries built here and in load.
    */
   private record Entry(ItemStack stack, int percent, DiscountQuota quota) {
      int limit() {
         return this.quota == null ? 0 : this.quota.limit();
      }
   }
}
