// Stand-in for Minecraft's ChestMenu: a chest's menu, a slot for each of the chest's items, then the
// player's inventory and hotbar below them, at the game's places (shift-clicks move nothing).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        for (int i = 0; i < rows * 9; i++) {
            addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
        for (int i = 0; i < 27; i++) {
            addSlot(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 103 + i / 9 * 18 + (rows - 4) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 8 + i * 18, 161 + (rows - 4) * 18));
        }
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        // Null menu type here, unlike Minecraft's GENERIC_9x3.
        return new ChestMenu(null, containerId, inventory, container, 3);
    }

    /** The chest's own slots' container. */
    public Container getContainer() {
        return container;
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
