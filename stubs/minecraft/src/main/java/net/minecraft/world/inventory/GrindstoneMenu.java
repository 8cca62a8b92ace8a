// Stand-in for Minecraft's GrindstoneMenu (1.21): two input slots, the result slot, then the player's
// inventory. A change of the inputs asks the loader's listeners (Forge's GrindstoneEvent), then computes the
// result; taking it uses up the inputs. One enchanted item alone loses its non-curse enchantments; no experience drops.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GrindstoneMenu extends AbstractContainerMenu {
    private final Container repairSlots = new SimpleContainer(2) {
        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            setChanged();
        }

        @Override
        public void setChanged() {
            createResult();
        }
    };
    private final Container resultSlots = new SimpleContainer(1);

    public GrindstoneMenu(int containerId, Inventory inventory) {
        super(MenuType.GRINDSTONE, containerId);
        addSlot(new Slot(repairSlots, 0, 49, 19));
        addSlot(new Slot(repairSlots, 1, 49, 40));
        addSlot(new Slot(resultSlots, 0, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                repairSlots.setItem(0, ItemStack.EMPTY);
                repairSlots.setItem(1, ItemStack.EMPTY);
            }
        });
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(inventory, (slot + 9) % 36, 8 + slot % 9 * 18, slot < 27 ? 84 + slot / 9 * 18 : 142));
        }
    }

    private void createResult() {
        ItemStack[] decided = {ItemStack.EMPTY};
        boolean answered = standin.GameEvents.any(l -> l.grindstoneChange(repairSlots.getItem(0), repairSlots.getItem(1), decided));
        resultSlots.setItem(0, answered ? decided[0] : computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
        broadcastChanges();
    }

    /** What the inputs grind into: one enchanted item its curses only, two of the same item merge (durability summed, plus 5%), anything else nothing. */
    private ItemStack computeResult(ItemStack first, ItemStack second) {
        if (first.isEmpty() != second.isEmpty() && (first.isEmpty() ? second : first).isEnchanted()) {
            ItemStack ground = (first.isEmpty() ? second : first).copyWithCount(1);
            java.util.Map<net.minecraft.world.item.enchantment.Enchantment, Integer> curses = new java.util.LinkedHashMap<>();
            net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantments(ground).forEach((e, level) -> {
                if (e.isCurse()) {
                    curses.put(e, level);
                }
            });
            net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(curses, ground);
            return ground;
        }
        if (first.isEmpty() || second.isEmpty() || first.getCount() > 1 || second.getCount() > 1 || !first.is(second.getItem())) {
            return ItemStack.EMPTY;
        }
        if (!first.isDamageableItem()) {
            return first.isStackable() && ItemStack.isSameItemSameTags(first, second) ? first.copyWithCount(2) : ItemStack.EMPTY;
        }
        int max = first.getMaxDamage();
        // The copy keeps every enchantment of the first item and none of the second's; Minecraft's
        // merge keeps only the curses of both.
        ItemStack result = first.copyWithCount(1);
        result.setDamageValue(max - (max - first.getDamageValue() + max - second.getDamageValue() + max * 5 / 100));
        return result;
    }

    /** A shift-click: the result or an input goes into the player's inventory (the result to the hotbar first). */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Inventory slots move nothing here; Minecraft's moves them into the inputs.
        if (index > 2 || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (!moveItemStackTo(stack, 3, 39, index == 2)) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, stack);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
