// Stand-in for Minecraft's Inventory: the player's 36 item slots (0-8 the hotbar), as menus show them;
// the selected hotbar slot is the main hand, and the player's other equipment (off hand, armour) is
// in its equipment slots.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == selected ? player.getMainHandItem() : super.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == selected) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else {
            super.setItem(slot, stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return slot == selected ? getItem(slot).split(amount) : super.removeItem(slot, amount);
    }

    /** Whether any item the player carries matches: in the slots or the equipment. */
    public boolean contains(Predicate<ItemStack> predicate) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (predicate.test(getItem(slot))) {
                return true;
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (predicate.test(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return false;
    }
}
