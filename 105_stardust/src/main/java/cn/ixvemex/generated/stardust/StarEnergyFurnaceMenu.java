/*
 * Builds the container menu for the stardust furnace and binds it to the furnace's inventory and
 * its four-value ContainerData. The furnace slots come first (input, fuel, byproduct and result at
 * menu indices 0 to 3), followed by the player's 27 inventory slots and 9 hotbar slots at indices
 * 4 to 39. Shift-click routing and the validity check both depend on that order.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class StarEnergyFurnaceMenu extends AbstractContainerMenu {
   private final Container container;
   private final ContainerData data;
   private final BlockPos pos;

   /**
    * Slot coordinates match the wells drawn by StarEnergyFurnaceScreen. Calling m_38884_ lets the
    * data values reach the client copy of the menu.
    */
   public StarEnergyFurnaceMenu(int id, Inventory inventory, StarEnergyFurnaceBlockEntity furnace, ContainerData data) {
      super((MenuType)StardustMenus.STAR_ENERGY_FURNACE.get(), id);
      this.container = furnace;
      this.data = data;
      this.pos = furnace.m_58899_();
      this.m_38897_(new Slot(this.container, 0, 66, 40));
      this.m_38897_(new Slot(this.container, 1, 19, 25) {
         public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(StardustItems.STARDUST_FLASK.get());
         }
      });
      this.m_38897_(new StarEnergyFurnaceMenu.OutputSlot(this.container, 2, 19, 65));
      this.m_38897_(new StarEnergyFurnaceMenu.OutputSlot(this.container, 3, 126, 40));
      this.m_38884_(data);
      this.addPlayerInventory(inventory);
   }

   /**
    * Reads the furnace position from the buffer and uses the client's block entity there if one
    * exists. Otherwise it builds a detached furnace and blank data so the menu can still open.
    */
   public static StarEnergyFurnaceMenu fromNetwork(int id, Inventory inventory, FriendlyByteBuf buffer) {
      BlockPos pos = buffer.m_130135_();
      if (inventory.f_35978_.m_9236_().m_7702_(pos) instanceof StarEnergyFurnaceBlockEntity furnace) {
         return new StarEnergyFurnaceMenu(id, inventory, furnace, furnace.data());
      } else {
         return new StarEnergyFurnaceMenu(id, inventory, new StarEnergyFurnaceBlockEntity(pos, StardustBlocks.STAR_ENERGY_FURNACE.get().m_49966_()), new SimpleContainerData(4));
      }
   }

   /**
    * The main inventory rows use inventory indices 9 to 35, and the hotbar uses 0 to 8 at y 161.
    * For example, row 1, col 2 maps to index 20 at (44, 121).
    */
   private void addPlayerInventory(Inventory inventory) {
      int row;
      for(row = 0; row < 3; ++row) {
         for(int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
         }
      }

      for(row = 0; row < 9; ++row) {
         this.m_38897_(new Slot(inventory, row, 8 + row * 18, 161));
      }

   }

   /**
    * Shift-click moves the whole stack and returns a copy of the original if anything moved. It
    * returns empty when nothing moved, which stops the caller from repeating the move.
    */
   public ItemStack m_7648_(Player player, int index) {
      ItemStack empty = ItemStack.f_41583_;
      Slot slot = this.m_38853_(index);
      if (slot != null && slot.m_6657_()) {
         ItemStack stack = slot.m_7993_();
         ItemStack copy = stack.m_41777_();
         // Output slots move into the player slots filling from the end. Input and fuel go back in
         // normal order. Player stacks route to the input if they are a recipe item or to fuel if
         // they are a flask, and any other item stays put.
         if (index != 3 && index != 2) {
            if (index != 0 && index != 1) {
               if (!stack.m_150930_(Items.f_42416_) && !stack.m_150930_(Items.f_41913_) && !stack.m_204117_(ItemTags.f_13182_) && !stack.m_150930_(StardustItems.NIGHTGLOW_WATER_BOTTLE.get()) && !stack.m_150930_(Items.f_42590_)) {
                  if (!stack.m_150930_(StardustItems.STARDUST_FLASK.get())) {
                     return empty;
                  }

                  if (!this.m_38903_(stack, 1, 2, false)) {
                     return empty;
                  }
               } else if (!this.m_38903_(stack, 0, 1, false)) {
                  return empty;
               }
            } else if (!this.m_38903_(stack, 4, this.f_38839_.size(), false)) {
               return empty;
            }
         } else if (!this.m_38903_(stack, 4, this.f_38839_.size(), true)) {
            return empty;
         }

         if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
         } else {
            slot.m_6654_();
         }

         // An unchanged count means nothing fit, so the take hook is skipped.
         if (stack.m_41613_() == copy.m_41613_()) {
            return empty;
         } else {
            slot.m_142406_(player, stack);
            return copy;
         }
      } else {
         return empty;
      }
   }

   public ContainerData getData() {
      return this.data;
   }

   public boolean m_6875_(Player player) {
      return this.container.m_6542_(player);
   }

   /**
    * A slot that refuses every insert, so players can only take items out of the byproduct and
    * result slots.
    */
   private static class OutputSlot extends Slot {
      private OutputSlot(Container container, int index, int x, int y) {
         super(container, index, x, y);
      }

      public boolean m_5857_(ItemStack stack) {
         return false;
      }
   }
}
