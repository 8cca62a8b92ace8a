/*
 * Builds a menu over a vault Container: the vault's grid first, then the player's main inventory
 * and hotbar. Shift-click moves stacks between these two groups. Vault slots accept only items
 * that resolve to a coin category or have a custom price, and each holds up to STACK_LIMIT. On the
 * client the container is an empty VaultContainer, which the menu's slot sync fills.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Coin vault menu: vault slots 0-26, then the player's inventory and hotbar. */
public class CoinVaultMenu extends AbstractContainerMenu {
    private final Container vault;
    private final BlockPos vaultPos;

    public CoinVaultMenu(int windowId, Inventory inventory, Container vault, BlockPos vaultPos) {
        super(ModRegistries.COIN_VAULT_MENU.get(), windowId);
        this.vault = vault;
        this.vaultPos = vaultPos;
        for (int row = 0; row < CoinVaultBlockEntity.SLOT_ROWS; row++) {
            for (int col = 0; col < CoinVaultBlockEntity.SLOT_COLUMNS; col++) {
                // The vault slot index uses a row stride of 9, so row 1, col 0 is vault slot 9 at
                // x 8, y 36.
                addSlot(new Slot(vault, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return CoinCategories.resolve(stack).isPresent() || CoinPrices.hasCustomPrice(stack.getItem());
                    }

                    @Override
                    public int getMaxStackSize(ItemStack stack) {
                        return CoinVaultBlockEntity.STACK_LIMIT;
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    public static CoinVaultMenu clientCreate(int windowId, Inventory inventory, BlockPos pos) {
        // The client copy gets a fresh container of SLOTS size with a change callback that does
        // nothing; its contents come from the server's slot sync.
        return new CoinVaultMenu(windowId, inventory, new VaultContainer(CoinVaultBlockEntity.SLOTS, () -> {}), pos);
    }

    public BlockPos getVaultPos() {
        return vaultPos;
    }

    @Override
    public boolean stillValid(Player player) {
        // Delegates to the container, and a VaultContainer, as used on the client, always answers
        // true.
        return vault.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Indices below SLOTS are vault slots; the rest are player slots.
        int vaultSlots = CoinVaultBlockEntity.SLOTS;
        if (index < vaultSlots) {
            // From the vault, player slots are filled starting at the last index, the right end of
            // the hotbar. Into the vault, each slot's mayPlace decides which items can go.
            // Returning EMPTY tells the caller nothing moved.
            if (!moveItemStackTo(stack, vaultSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, vaultSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
