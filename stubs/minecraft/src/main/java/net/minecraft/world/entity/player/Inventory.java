// Stand-in for Minecraft's Inventory: the player's 36 item slots (0-8 the hotbar), as menus show them;
// the selected hotbar slot is the main hand, the off hand and armour are the player's equipment slots.
package net.minecraft.world.entity.player;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;
    public int selected;
    /** The 36 slots, as a list of the stacks they hold. */
    public final List<ItemStack> items = new AbstractList<>() {
        public ItemStack get(int slot) {
            return getItem(slot);
        }

        public int size() {
            return getContainerSize();
        }
    };
    public final List<ItemStack> offhand = new AbstractList<>() {
        public ItemStack get(int slot) {
            return player.getOffhandItem();
        }

        public int size() {
            return 1;
        }
    };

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

    public boolean contains(Predicate<ItemStack> predicate) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (predicate.test(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return items.stream().anyMatch(predicate);
    }

    /** Whether any slot holds that item. */
    public boolean contains(ItemStack stack) {
        return contains(s -> !s.isEmpty() && ItemStack.isSameItem(s, stack));
    }
}
