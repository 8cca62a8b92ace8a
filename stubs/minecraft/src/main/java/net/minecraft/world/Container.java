// Stand-in for Minecraft's Container: numbered item slots (chests, block inventories, the player's).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    /** The most of this stack one slot takes. */
    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    default int getMaxStackSize() {
        return 64;
    }

    /** Whether the slot takes the stack (hoppers and item handlers ask); any, by default. */
    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default void setChanged() {
    }

    boolean stillValid(Player player);

    void clearContent();

    /** Whether the block entity is still in its level and the player within that distance of its centre. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        return stillValidBlockEntity(blockEntity, player, 8);
    }

    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, float distance) {
        return stillValidBlockEntity(blockEntity, player, (int) distance);
    }

    /** Whether a hopper or the like may take the stack from that slot into the other container. */
    default boolean canTakeItem(Container target, int slot, net.minecraft.world.item.ItemStack stack) {
        return true;
    }

    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, int distance) {
        var pos = blockEntity.getBlockPos();
        return blockEntity.getLevel() != null && blockEntity.getLevel().getBlockEntity(pos) == blockEntity
            && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= (double) distance * distance;
    }
}
