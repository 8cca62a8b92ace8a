/*
 * Builds a menu with one draft slot for the item being priced, then the player's inventory, and
 * keeps that item only in a container owned by this menu. Nothing else stores the draft, so it is
 * handed back to the player when the server-side menu closes or when the player logs out with it
 * open. target exposes the item so price actions can read it.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Price tuner: one slot holding the item whose price is tuned, then the player's inventory. */
public class PriceTunerMenu extends AbstractContainerMenu {
    /**
     * Lives and dies with the menu, so anything left in it at close would be lost without
     * giveBack.
     */
    private final SimpleContainer draft = new SimpleContainer(1);

    public PriceTunerMenu(int windowId, Inventory inventory) {
        super(ModRegistries.PRICE_TUNER_MENU.get(), windowId);
        addSlot(new Slot(draft, 0, 80, 20));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    public static PriceTunerMenu clientCreate(int windowId, Inventory inventory) {
        return new PriceTunerMenu(windowId, inventory);
    }

    /** The item in the tuner's slot. */
    public ItemStack target() {
        return draft.getItem(0);
    }

    /** Hands the item left in an open tuner back to a player who logs out. */
    public static void returnDraftOnLogout(Player player) {
        if (player.containerMenu instanceof PriceTunerMenu menu) menu.giveBack(player);
    }

    private void giveBack(Player player) {
        // removeItemNoUpdate empties the slot. A second call, such as logout followed by close,
        // therefore finds it empty and gives nothing back a second time.
        ItemStack stack = draft.removeItemNoUpdate(0);
        if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server copy of the menu puts the draft back in the inventory; the client's copy
        // leaves its draft alone.
        if (player instanceof ServerPlayer) giveBack(player);
    }

    @Override
    public boolean stillValid(Player player) {
        // There is no range check: the tuner is not tied to a block, so the menu stays open
        // anywhere.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            // Slot 0 moves into the player slots starting from the end, and any player slot moves
            // into slot 0.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
