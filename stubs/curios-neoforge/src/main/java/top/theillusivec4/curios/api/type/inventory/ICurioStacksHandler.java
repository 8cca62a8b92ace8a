// Stand-in for the Curios API's ICurioStacksHandler (NeoForge form): one slot type's worn and cosmetic stacks.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();
}
