// Stand-in for the Curios API's ICuriosItemHandler: the stacks an entity wears in its curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** The entity's slot types by identifier. */
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** Adds a modifier, kept when the entity is saved, to the number of slots of the slot type. */
    void addPermanentSlotModifier(String identifier, UUID uuid, String name, double amount, AttributeModifier.Operation operation);

    void removeSlotModifier(String identifier, UUID uuid);

    /** Puts a stack into slot index of the slot type (identifier, e.g. "charm"). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    /** The first worn stack, not empty, that the filter accepts. */
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    /** Whether a stack of the item is worn in any slot. */
    default boolean isEquipped(net.minecraft.world.item.Item item) {
        return findFirstCurio(stack -> stack.is(item)).isPresent();
    }
}
