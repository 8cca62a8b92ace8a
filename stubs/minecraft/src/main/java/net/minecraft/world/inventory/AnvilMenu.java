// Stand-in for Minecraft's AnvilMenu: two inputs and the result, then the player's inventory. A change of
// the inputs asks the loaders (their anvil events) for the result, as the host's anvil verb does.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    private final Container inputSlots = new SimpleContainer(2) {
        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            createResult();
        }
    };
    private final Container resultSlots = new SimpleContainer(1);

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
        this.player = inventory.player;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(inventory, (slot + 9) % 36, 8 + slot % 9 * 18, slot < 27 ? 84 + slot / 9 * 18 : 142));
        }
    }

    private void createResult() {
        long[] cost = {0, 0};
        ItemStack result = ItemStack.EMPTY;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            ItemStack made = listener.anvilUpdate(player, inputSlots.getItem(0), inputSlots.getItem(1), "", cost);
            result = made.isEmpty() ? result : made;
        }
        resultSlots.setItem(0, result);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
