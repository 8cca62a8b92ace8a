/*
 * Builds a menu made only of the player's 36 inventory slots, bound to the ATM block position that
 * stillValid checks and getAtmPos exposes. clientCreate builds the same layout on the client, so
 * slot indices line up on both sides.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** ATM menu: only the player's inventory, drawn below y 100; withdrawals go by AtmWithdrawPayload. */
public class AtmMenu extends AbstractContainerMenu {
    private final BlockPos atmPos;

    public AtmMenu(int windowId, Inventory inventory, BlockPos atmPos) {
        super(ModRegistries.ATM_MENU.get(), windowId);
        this.atmPos = atmPos;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9-35 sit in three rows; for example, row 1, col 2 is
                // index 20 at x 44, y 122.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 104 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 162));
        }
    }

    public static AtmMenu clientCreate(int windowId, Inventory inventory, BlockPos pos) {
        return new AtmMenu(windowId, inventory, pos);
    }

    public BlockPos getAtmPos() {
        return atmPos;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the menu closes once the player is more than 8 blocks from the
        // block's centre.
        return player.distanceToSqr(atmPos.getX() + 0.5, atmPos.getY() + 0.5, atmPos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Always returns EMPTY, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
