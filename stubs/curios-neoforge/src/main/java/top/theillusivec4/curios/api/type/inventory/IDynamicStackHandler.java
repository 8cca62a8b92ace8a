// Stand-in for the Curios API's IDynamicStackHandler (NeoForge form): the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
}
