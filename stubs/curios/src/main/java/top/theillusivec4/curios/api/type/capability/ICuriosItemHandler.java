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

    /** The first worn stack of the item. */
    default Optional<SlotResult> findFirstCurio(net.minecraft.world.item.Item item) {
        return findFirstCurio(stack -> stack.is(item));
    }

    /** Whether a stack of the item is worn in any slot. */
    default boolean isEquipped(net.minecraft.world.item.Item item) {
        return findFirstCurio(stack -> stack.is(item)).isPresent();
    }

    /** The whole inventory as a tag: per slot type, its stacks by slot. */
    default net.minecraft.nbt.Tag writeTag() {
        // Only the stacks are written here, while Curios also saves cosmetic stacks, render
        // toggles and slot modifiers.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        getCurios().forEach((id, handler) -> {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (int i = 0; i < handler.getSlots(); i++) {
                list.add(handler.getStacks().getStackInSlot(i).save(new net.minecraft.nbt.CompoundTag()));
            }
            tag.put(id, list);
        });
        return tag;
    }

    /** Puts back what writeTag wrote. */
    default void readTag(net.minecraft.nbt.Tag tag) {
        if (!(tag instanceof net.minecraft.nbt.CompoundTag compound)) {
            return;
        }
        for (String id : compound.getAllKeys()) {
            net.minecraft.nbt.ListTag list = compound.getList(id, net.minecraft.nbt.Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                setEquippedCurio(id, i, ItemStack.of(list.getCompound(i)));
            }
        }
    }

}
