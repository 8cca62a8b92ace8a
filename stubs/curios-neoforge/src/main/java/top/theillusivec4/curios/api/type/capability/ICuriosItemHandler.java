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

    /** Every worn (not cosmetic) stack of that item, with its slot. */
    default java.util.List<top.theillusivec4.curios.api.SlotResult> findCurios(net.minecraft.world.item.Item item) {
        // These results, here and in the other findCurios, carry a null entity and visible true,
        // unlike Curios, which gives the wearer and the slot's render state.
        java.util.List<top.theillusivec4.curios.api.SlotResult> found = new java.util.ArrayList<>();
        getCurios().forEach((identifier, handler) -> {
            for (int i = 0; i < handler.getStacks().getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (stack.is(item)) {
                    found.add(new top.theillusivec4.curios.api.SlotResult(new top.theillusivec4.curios.api.SlotContext(identifier, null, i, false, true), stack));
                }
            }
        });
        return found;
    }

    /** Every worn (not cosmetic) stack of the slot types named, with its slot. */
    default java.util.List<top.theillusivec4.curios.api.SlotResult> findCurios(String... identifiers) {
        java.util.List<String> wanted = java.util.List.of(identifiers);
        java.util.List<top.theillusivec4.curios.api.SlotResult> found = new java.util.ArrayList<>();
        getCurios().forEach((identifier, handler) -> {
            if (!wanted.contains(identifier)) {
                return;
            }
            for (int i = 0; i < handler.getStacks().getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.isEmpty()) {
                    found.add(new top.theillusivec4.curios.api.SlotResult(new top.theillusivec4.curios.api.SlotContext(identifier, null, i, false, true), stack));
                }
            }
        });
        return found;
    }

    /** Whether that slot of the slot type is there to wear things in (Curios may switch slots off; the stand-in's are all on). */
    default boolean isSlotActive(String identifier, int index) {
        ICurioStacksHandler handler = getCurios().get(identifier);
        return handler != null && index >= 0 && index < handler.getStacks().getSlots();
    }

    /** The slot type's stacks, if the entity has that type. */
    java.util.Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** The slot modifiers held, by slot type: they set how many slots each type has. */
    com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> getModifiers();

    /** Adds slot modifiers that stay (saved with the entity); one of the same id on the type is replaced. */
    void addPermanentSlotModifiers(com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers);

    void removeSlotModifier(String identifier, net.minecraft.resources.ResourceLocation id);

    void removeSlotModifiers(com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers);

    // part 059
    /** Every worn (not cosmetic) stack that passes the filter, with its slot. */
    default java.util.List<top.theillusivec4.curios.api.SlotResult> findCurios(java.util.function.Predicate<ItemStack> filter) {
        java.util.List<top.theillusivec4.curios.api.SlotResult> found = new java.util.ArrayList<>();
        getCurios().forEach((identifier, handler) -> {
            for (int i = 0; i < handler.getStacks().getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                // Empty stacks reach the filter too; Curios passes it only non-empty ones.
                if (filter.test(stack)) {
                    found.add(new top.theillusivec4.curios.api.SlotResult(new top.theillusivec4.curios.api.SlotContext(identifier, null, i, false, true), stack));
                }
            }
        });
        return found;
    }

    /** Whether a stack of the item is worn. */
    default boolean isEquipped(net.minecraft.world.item.Item item) {
        return !findCurios(item).isEmpty();
    }

    /** Whether a worn stack passes the filter. */
    default boolean isEquipped(java.util.function.Predicate<ItemStack> filter) {
        return findFirstCurio(filter).isPresent();
    }
}
