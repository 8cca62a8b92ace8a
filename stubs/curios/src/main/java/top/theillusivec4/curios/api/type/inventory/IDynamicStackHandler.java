// Stand-in for the Curios API's IDynamicStackHandler: the stacks of one slot type, as many as it has slots.
package top.theillusivec4.curios.api.type.inventory;

public interface IDynamicStackHandler {
    int getSlots();

    net.minecraft.world.item.ItemStack getStackInSlot(int slot);

    /** Puts the stack in the slot. */
    default void setStackInSlot(int slot, net.minecraft.world.item.ItemStack stack) {
        // Throws unless overridden; Curios stores the stack.
        throw new UnsupportedOperationException("read-only stacks");
    }
}
