// Stand-in for Minecraft's AbstractFurnaceMenu: a furnace's menu, its slots 0 (input), 1 (fuel) and
// 2 (result) on the furnace's container (the player's inventory slots are left out; smelting is the
// block entity's).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    protected AbstractFurnaceMenu(MenuType<?> menuType, int containerId, Container container) {
        super(menuType, containerId);
        for (int i = 0; i < 3; i++) {
            addSlot(new Slot(container, i, 0, 0));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // the slot's items go to the player's inventory
        ItemStack moved = getSlot(index).getItem().copy();
        getSlot(index).set(ItemStack.EMPTY);
        player.getInventory().add(moved.copy());
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
