// Stand-in for the Curios API's ICurioItem (NeoForge form): an item's hooks as a curio.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Each tick while worn. */
    default void curioTick(SlotContext slotContext, ItemStack stack) {
    }

    /** Put into a curio slot (previousStack: what the slot held). */
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    /** Taken out of a curio slot (newStack: what the slot holds now). */
    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }

    /** Whether using the item (right click) puts it into a free curio slot. */
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    /** The sound played as it is put on. */
    default ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        return new ICurio.SoundInfo(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GENERIC, 1.0F, 1.0F);
    }

    /** Whether the stack may go into the slot. */
    default boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /** The lines that tell which slots the item goes in (the item may add its own). */
    default java.util.List<net.minecraft.network.chat.Component> getSlotsTooltip(java.util.List<net.minecraft.network.chat.Component> tooltips,
            net.minecraft.world.item.Item.TooltipContext context, ItemStack stack) {
        return tooltips;
    }

    /** The attribute modifiers the stack gives its wearer while worn in the slot (id: the slot's). A
     * SlotAttribute's modifiers change the number of slots of its type. */
    default com.google.common.collect.Multimap<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, net.minecraft.resources.ResourceLocation id, ItemStack stack) {
        return com.google.common.collect.HashMultimap.create();
    }
}
