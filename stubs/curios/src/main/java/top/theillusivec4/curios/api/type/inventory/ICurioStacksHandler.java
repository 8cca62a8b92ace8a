// Stand-in for the Curios API's ICurioStacksHandler: one slot type of an entity's curio inventory.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    /** The number of slots of the slot type. */
    default int getSlots() {
        return getStacks().getSlots();
    }
}
