/*
 * Builds the infusion table's menu and routes items between the table and the player's inventory.
 * The constructor adds slots in a fixed order: the nine grid slots, the flask slot, the take-only
 * bottle slot, the result slot, three inventory rows, then the hotbar. The shift-move method and
 * the slot placement rules depend on that order. Taking the result never moves a stored stack; it
 * calls the table's takeCraftResult, which returns the crafted stack. On the client, fromNetwork
 * rebuilds the menu from a block position and uses a detached table when none is found there.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Infusion table menu: slots 0 to 8 the grid, 9 the flask, 10 the bottles it leaves, 11 the result,
 * then 12 to 47 the player inventory with hotbar last. Taking the result crafts it through the
 * table, which consumes the inputs and the dust.
 */
public class StarInfusionTableMenu extends AbstractContainerMenu {
   /**
    * The block entity is also the container behind the first twelve slots; crafting and validity
    * checks are passed on to it.
    */
   private final StarInfusionTableBlockEntity table;
   private final ContainerData data;

   /**
    * Each grid slot maps to table index col + row * 3. For example, row 1, col 2 is index 5, drawn
    * at x 66, y 48 on the 18-pixel pitch.
    */
   public StarInfusionTableMenu(int id, Inventory inventory, StarInfusionTableBlockEntity table, ContainerData data) {
      super((MenuType)StardustMenus.STAR_INFUSION_TABLE.get(), id);
      this.table = table;
      this.data = data;
      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 3; ++col) {
            this.m_38897_(new Slot(table, col + row * 3, 30 + col * 18, 30 + row * 18) {
               public boolean m_5857_(ItemStack stack) {
                  return StarInfusionTableBlockEntity.isAllowedInput(stack);
               }
            });
         }
      }
      this.m_38897_(new Slot(table, StarInfusionTableBlockEntity.FUEL_SLOT, 8, 30) {
         public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(StardustItems.STARDUST_FLASK.get());
         }
      });
      // This slot rejects every placement, so bottles left by the flask can only be taken out.
      this.m_38897_(new TakeOnlySlot(table, StarInfusionTableBlockEntity.BYPRODUCT_SLOT, 8, 66));
      this.m_38897_(new ResultSlot(table, inventory.f_35978_, 130, 48));
      this.m_38884_(data);
      // Inventory indices start at 9 because the hotbar, indices 0 to 8, is added last at y 161.
      // Menu slot 12 therefore holds inventory index 9.
      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
         }
      }
      for(int col = 0; col < 9; ++col) {
         this.m_38897_(new Slot(inventory, col, 8 + col * 18, 161));
      }
   }

   /**
    * The block position is the only thing read from the buffer. If that position holds no infusion
    * table, a detached table in its default block state with four blank data values keeps the
    * screen usable instead of failing.
    */
   public static StarInfusionTableMenu fromNetwork(int id, Inventory inventory, FriendlyByteBuf buffer) {
      BlockPos pos = buffer.m_130135_();
      if (inventory.f_35978_.m_9236_().m_7702_(pos) instanceof StarInfusionTableBlockEntity table) {
         return new StarInfusionTableMenu(id, inventory, table, table.data());
      } else {
         return new StarInfusionTableMenu(id, inventory, new StarInfusionTableBlockEntity(pos, StardustBlocks.STAR_INFUSION_TABLE.get().m_49966_()), new SimpleContainerData(4));
      }
   }

   /**
    * The table's slot constants serve here as menu positions, which holds only while the
    * constructor adds the table's slots first and in index order.
    */
   public ItemStack m_7648_(Player player, int index) {
      Slot slot = this.m_38853_(index);
      if (slot == null || !slot.m_6657_()) {
         return ItemStack.f_41583_;
      }
      // This reads the result through the table rather than the slot. Whatever does not fit into
      // slots 12 onward is dropped at the player: with 60 ingots in one stack and 9 crafted, 4
      // fill that stack to 64 and 5 are dropped.
      if (index == StarInfusionTableBlockEntity.RESULT_SLOT) {
         ItemStack result = this.table.takeCraftResult(player);
         if (!this.m_38903_(result, 12, this.f_38839_.size(), true) || !result.m_41619_()) {
            player.m_36176_(result, false);
         }
         return ItemStack.f_41583_;
      }
      ItemStack stack = slot.m_7993_();
      ItemStack copy = stack.m_41777_();
      // Table slots, including the bottle slot, only ever move out to the player inventory.
      if (index < 12) {
         if (!this.m_38903_(stack, 12, this.f_38839_.size(), true)) {
            return ItemStack.f_41583_;
         }
      } else if (stack.m_150930_(StardustItems.STARDUST_FLASK.get())) {
         if (!this.m_38903_(stack, StarInfusionTableBlockEntity.FUEL_SLOT, StarInfusionTableBlockEntity.FUEL_SLOT + 1, false)) {
            return ItemStack.f_41583_;
         }
      } else if (!StarInfusionTableBlockEntity.isAllowedInput(stack) || !this.m_38903_(stack, 0, 9, false)) {
         return ItemStack.f_41583_;
      }
      if (stack.m_41619_()) {
         slot.m_5852_(ItemStack.f_41583_);
      } else {
         slot.m_6654_();
      }
      // An empty stack is returned when the count did not change. The copy taken before the move
      // is returned only when something moved.
      return stack.m_41613_() == copy.m_41613_() ? ItemStack.f_41583_ : copy;
   }

   public ContainerData getData() {
      return this.data;
   }

   /**
    * Whether the menu stays open is decided by the table for that player.
    */
   public boolean m_6875_(Player player) {
      return this.table.m_6542_(player);
   }

   private static class TakeOnlySlot extends Slot {
      private TakeOnlySlot(StarInfusionTableBlockEntity table, int index, int x, int y) {
         super(table, index, x, y);
      }

      public boolean m_5857_(ItemStack stack) {
         return false;
      }
   }

   /** Removing the shown result crafts it: the table consumes the inputs and dust and hands it over. */
   private static class ResultSlot extends TakeOnlySlot {
      private final StarInfusionTableBlockEntity table;
      private final Player player;

      private ResultSlot(StarInfusionTableBlockEntity table, Player player, int x, int y) {
         super(table, StarInfusionTableBlockEntity.RESULT_SLOT, x, y);
         this.table = table;
         this.player = player;
      }

      /**
       * The requested amount is ignored; every removal goes through the table's craft and returns
       * the whole crafted stack.
       */
      public ItemStack m_6201_(int amount) {
         return this.table.takeCraftResult(this.player);
      }
   }
}
