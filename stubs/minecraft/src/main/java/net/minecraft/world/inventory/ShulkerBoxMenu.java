// Stand-in for Minecraft's ShulkerBoxMenu: a shulker box's 27 slots, then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ShulkerBoxMenu extends AbstractContainerMenu {
    private final Container container;

    public ShulkerBoxMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(27));
    }

    public ShulkerBoxMenu(int containerId, Inventory inventory, Container container) {
        super(MenuType.SHULKER_BOX, containerId);
        this.container = container;
        for (int i = 0; i < 27; i++) {
            // Plain slots accept shulker boxes, unlike Minecraft's ShulkerBoxSlot.
            addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(inventory, (slot + 9) % 36, 8 + slot % 9 * 18, slot < 27 ? 84 + slot / 9 * 18 : 142));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Minecraft moves stacks between box and inventory; here nothing moves.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
