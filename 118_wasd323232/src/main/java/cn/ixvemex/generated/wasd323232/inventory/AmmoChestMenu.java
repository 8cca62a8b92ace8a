/*
 * Opens a standard 9-column chest screen over a container and swaps each of the container's slots
 * for one that accepts only head bullets and body shells, while the player's inventory slots keep
 * their normal rules.
 */
package cn.ixvemex.generated.wasd323232.inventory;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Chest-style container that only accepts head bullets and body shells. */
public final class AmmoChestMenu extends ChestMenu {
    public AmmoChestMenu(int syncId, Inventory playerInventory, Container container) {
        // The row count comes from the container size, so 27 slots give 3 rows; ChestMenu adds the
        // container's slots first, so the first getContainerSize() entries are the ones replaced.
        super(MenuType.GENERIC_9x3, syncId, playerInventory, container, container.getContainerSize() / 9);
        for (int i = 0; i < container.getContainerSize(); i++) {
            Slot slot = slots.get(i);
            AmmoSlot replacement = new AmmoSlot(container, slot.getContainerSlot(), slot.x, slot.y);
            // The menu index is copied because slots.set skips addSlot, which would normally
            // assign it, and the menu finds slots by that index.
            replacement.index = slot.index;
            slots.set(i, replacement);
        }
    }

    public static final class AmmoSlot extends Slot {
        public AmmoSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Both checks must pass, so the container's own placement rule still applies on top of
            // the ammo filter.
            return isAmmo(stack) && super.mayPlace(stack);
        }

        private static boolean isAmmo(ItemStack stack) {
            return stack.is(ModItems.HEAD_BULLET.get()) || stack.is(ModItems.BODY_SHELL.get());
        }
    }
}
