// Stand-in for the Curios API's ICuriosItemHandler: the stacks an entity wears in its curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    /** Puts a stack into slot index of the slot type (identifier, e.g. "charm"). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    /** The first worn stack, not empty, that the filter accepts. */
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);
}
