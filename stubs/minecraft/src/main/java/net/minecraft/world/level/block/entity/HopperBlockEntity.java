// Stand-in for Minecraft's HopperBlockEntity: only its helpers that find the container at a spot and
// move a stack into one (the hopper block itself is not stood in for).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class HopperBlockEntity {
    private HopperBlockEntity() {
    }

    /** The container block entity at that spot, else null. */
    public static Container getContainerAt(Level level, BlockPos pos) {
        // Finds block entities only; vanilla also finds containers of blocks like composters, and
        // container entities such as minecarts.
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    /** Puts as much of the stack as fits into the container (filling matching stacks, then empty slots); what is left over. */
    public static ItemStack addItem(Container source, Container destination, ItemStack stack, Direction direction) {
        ItemStack rest = stack.copy();
        for (int slot = 0; slot < destination.getContainerSize() && !rest.isEmpty(); slot++) {
            ItemStack present = destination.getItem(slot);
            if (!destination.canPlaceItem(slot, rest)) {
                continue;
            }
            int limit = Math.min(destination.getMaxStackSize(), rest.getMaxStackSize());
            if (present.isEmpty()) {
                int moved = Math.min(limit, rest.getCount());
                destination.setItem(slot, rest.split(moved));
                destination.setChanged();
            } else if (ItemStack.isSameItemSameComponents(present, rest) && present.getCount() < limit) {
                int moved = Math.min(limit - present.getCount(), rest.getCount());
                present.grow(moved);
                rest.shrink(moved);
                destination.setChanged();
            }
        }
        return rest;
    }
}
