// Stand-in for the Curios API's ICurioItem: an item that is a curio by itself.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Whether using the item (right click) puts it into a free curio slot. */
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    /** Each tick while worn. */
    default void curioTick(SlotContext slotContext, ItemStack stack) {
    }

    /** The attribute modifiers it gives while worn in the slot: none unless it says. */
    default com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, java.util.UUID uuid, ItemStack stack) {
        return com.google.common.collect.ImmutableMultimap.of();
    }
}
