// Stand-in for the Curios API's ICuriosItemHandler (NeoForge form): the stacks an entity wears in its curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** The entity's slot types by identifier. */
    Map<String, ICurioStacksHandler> getCurios();

    /** Every worn (not cosmetic) slot, one after another. */
    IItemHandlerModifiable getEquippedCurios();

    /** Puts a stack into slot index of the slot type (identifier, e.g. "charm"). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    /** The first worn stack that passes the filter, with its slot. */
    java.util.Optional<top.theillusivec4.curios.api.SlotResult> findFirstCurio(java.util.function.Predicate<ItemStack> filter);

    /** What slot index of the slot type holds, when it holds a stack. */
    java.util.Optional<top.theillusivec4.curios.api.SlotResult> findCurio(String identifier, int index);
}
