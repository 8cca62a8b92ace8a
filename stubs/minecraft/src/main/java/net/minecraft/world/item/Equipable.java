// Stand-in for Minecraft's Equipable: an item worn in one equipment slot; use swaps it into that slot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    /** Puts the held stack into the item's slot and the worn one into the hand. */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        // Unlike Minecraft, a worn item cursed with binding is still swapped off.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        player.setItemSlot(getEquipmentSlot(), held.copy());
        player.setItemInHand(hand, worn.isEmpty() ? ItemStack.EMPTY : worn.copy());
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    /** The sound of putting it on. */
    default net.minecraft.sounds.SoundEvent getEquipSound() {
        return net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GENERIC;
    }
}
