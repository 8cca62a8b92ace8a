/*
 * Nine-slot container view that forwards each slot operation to the backing container slot listed
 * in FuelBays.STORAGE_SLOTS. Indices outside 0..8 read as the empty stack and writes to them are
 * ignored. Change notification and the player validity check pass straight through to the
 * delegate.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class FlamingStorageInventory implements class_1263 {
   private final class_1263 delegate;

   public FlamingStorageInventory(class_1263 delegate) {
      this.delegate = delegate;
   }

   // Maps a storage view slot to the furnace container slot behind it.
   private int backingSlot(int slot) {
      // Callers limit slot to 0..8 first, so STORAGE_SLOTS needs at least nine entries.
      return FuelBays.STORAGE_SLOTS[slot];
   }

   public int method_5439() {
      return 9;
   }

   public boolean method_5442() {
      // Reports empty only when all nine mapped slots are empty; other delegate slots are not
      // checked.
      for(int i = 0; i < this.method_5439(); ++i) {
         if (!this.method_5438(i).method_7960()) {
            return false;
         }
      }

      return true;
   }

   public class_1799 method_5438(int slot) {
      return slot >= 0 && slot < this.method_5439() ? this.delegate.method_5438(this.backingSlot(slot)) : class_1799.field_8037;
   }

   public class_1799 method_5434(int slot, int amount) {
      return slot >= 0 && slot < this.method_5439() ? this.delegate.method_5434(this.backingSlot(slot), amount) : class_1799.field_8037;
   }

   public class_1799 method_5441(int slot) {
      return slot >= 0 && slot < this.method_5439() ? this.delegate.method_5441(this.backingSlot(slot)) : class_1799.field_8037;
   }

   public void method_5447(int slot, class_1799 stack) {
      if (slot >= 0 && slot < this.method_5439()) {
         this.delegate.method_5447(this.backingSlot(slot), stack);
      }

   }

   public void method_5431() {
      this.delegate.method_5431();
   }

   public boolean method_5443(class_1657 player) {
      return this.delegate.method_5443(player);
   }

   public void method_5448() {
      // Clears only the nine mapped slots, each one through method_5447.
      for(int i = 0; i < this.method_5439(); ++i) {
         this.method_5447(i, class_1799.field_8037);
      }

   }
}
