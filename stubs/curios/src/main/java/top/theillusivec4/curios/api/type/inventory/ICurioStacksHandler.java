// Stand-in for the Curios API's ICurioStacksHandler: one slot type of an entity's curio inventory.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    /** The number of slots of the slot type. */
    default int getSlots() {
        return getStacks().getSlots();
    }

    /** The cosmetic stacks of the slot type (worn for looks only): none unless the type has them. */
    default IDynamicStackHandler getCosmeticStacks() {
        return new IDynamicStackHandler() {
            @Override
            public int getSlots() {
                return 0;
            }

            @Override
            public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }
        };
    }

    /** Whether each slot is drawn on the wearer: all are. */
    default net.minecraft.core.NonNullList<Boolean> getRenders() {
        return net.minecraft.core.NonNullList.withSize(getSlots(), true);
    }
}
