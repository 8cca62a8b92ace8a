// Stand-in for the Curios API's ICurioItem: an item that is a curio by itself.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Whether using the item (right click) puts it into a free curio slot. */
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    /** Whether the stack may go into the slot. */
    default boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /** Each tick while worn. */
    default void curioTick(SlotContext slotContext, ItemStack stack) {
    }

    /** The attribute modifiers it gives while worn in the slot: none unless it says. */
    default com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, java.util.UUID uuid, ItemStack stack) {
        return com.google.common.collect.ImmutableMultimap.of();
    }

    /** The stack was put into the slot (prevStack was there before). */
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    /** The stack was taken out of the slot (newStack is there now). */
    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }

    /** Whether the stack may be taken out of the slot. */
    default boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return true;
    }
}
