/*
 * Menu with a row of nine storage slots above the player's main inventory and hotbar. On the
 * server it is built from a level and position; on the client the Fabric buffer constructor reads
 * the position and looks up the block entity in its own level. A block entity that is a container
 * is wrapped in FlamingStorageInventory, and otherwise a plain nine-slot class_1277 stands in.
 * Slot indices are 0-8 storage, 9-35 main inventory and 36-44 hotbar, and quick-move transfers
 * stacks between the storage slots and the player slots.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2609;
import net.minecraft.class_3222;

public final class FlamingStorageMenu extends class_1703 {
   private final class_1263 storage;
   private final class_2338 pos;
   private final boolean remote;
   private final class_2609 furnace;

   public FlamingStorageMenu(int id, class_1661 playerInventory, class_2540 buf) {
      // The position read here must be the one FlamingStorageMenuProvider.writeScreenOpeningData
      // writes.
      this(id, playerInventory, playerInventory.field_7546.method_37908(), buf.method_10811());
   }

   public FlamingStorageMenu(int id, class_1661 playerInventory, class_1937 level, class_2338 pos) {
      super(FlamingMenus.STORAGE, id);
      this.pos = pos;
      this.remote = level.field_9236;
      class_2586 blockEntity = level.method_8321(pos);
      class_1263 found = blockEntity instanceof class_1263 ? (class_1263)blockEntity : null;
      // furnace is null when the block entity is not a class_2609, and StorageSlot then skips its
      // extra call.
      this.furnace = blockEntity instanceof class_2609 ? (class_2609)blockEntity : null;
      this.storage = found == null ? new class_1277(9) : new FlamingStorageInventory(found);

      int row;
      int col;
      for(row = 0; row < 1; ++row) {
         for(col = 0; col < 9; ++col) {
            // A single row at y = 18, with slots 18px apart.
            this.method_7621(new StorageSlot(this.storage, this.furnace, col, 8 + col * 18, 18));
         }
      }

      this.addPlayerInventory(playerInventory);
   }

   private void addPlayerInventory(class_1661 inventory) {
      int row;
      int col;
      for(row = 0; row < 3; ++row) {
         for(col = 0; col < 9; ++col) {
            // Inventory indices 9..35 are laid out in three rows from y = 85; for example, row 2,
            // col 8 gives 8 + 18 + 9 = 35. Hotbar indices 0..8 follow at y = 143.
            this.method_7621(new class_1735(inventory, col + row * 9 + 9, 8 + col * 18, 85 + row * 18));
         }
      }

      for(col = 0; col < 9; ++col) {
         this.method_7621(new class_1735(inventory, col, 8 + col * 18, 143));
      }

   }

   public class_1799 method_7601(class_1657 player, int index) {
      // An index that fails method_40442 returns empty.
      if (!this.method_40442(index)) {
         return class_1799.field_8037;
      } else {
         class_1735 source = this.method_7611(index);
         if (source != null && !source.method_7677().method_7960()) {
            // The copy is returned to the caller, while moving is the live stack that method_7616
            // reduces.
            class_1799 original = source.method_7677().method_7972();
            class_1799 moving = source.method_7677();
            // Storage stacks go to the player slots 9..end, filled from the back (true), and
            // player stacks go to storage slots 0..8, filled from the front.
            if (index < 9) {
               if (!this.method_7616(moving, 9, this.field_7761.size(), true)) {
                  return class_1799.field_8037;
               }
            } else if (!this.method_7616(moving, 0, 9, false)) {
               return class_1799.field_8037;
            }

            // An emptied source slot is set to the empty stack; otherwise the slot gets
            // method_7668.
            if (moving.method_7960()) {
               source.method_7673(class_1799.field_8037);
            } else {
               source.method_7668();
            }

            source.method_7667(player, moving);
            return original;
         } else {
            return class_1799.field_8037;
         }
      }
   }

   public boolean method_7597(class_1657 player) {
      // Usable while the storage allows it and the player's squared distance to the block centre
      // is at most 64, which is 8 blocks.
      return this.storage.method_5443(player) && player.method_5649((double)this.pos.method_10263() + 0.5D, (double)this.pos.method_10264() + 0.5D, (double)this.pos.method_10260() + 0.5D) <= 64.0D;
   }

   private static final class StorageSlot extends class_1735 {
      private final class_2609 furnace;

      StorageSlot(class_1263 container, class_2609 furnace, int index, int x, int y) {
         super(container, index, x, y);
         this.furnace = furnace;
      }

      /**
       * Each storage slot holds at most 64.
       */
      public int method_7675() {
         return 64;
      }

      public void method_7667(class_1657 player, class_1799 stack) {
         super.method_7667(player, stack);
         // Only on the server side (a class_3222 player) with a furnace present, taking from a
         // storage slot also passes the player to furnace.method_17763.
         if (this.furnace != null && player instanceof class_3222) {
            class_3222 serverPlayer = (class_3222)player;
            this.furnace.method_17763(serverPlayer);
         }

      }
   }
}
