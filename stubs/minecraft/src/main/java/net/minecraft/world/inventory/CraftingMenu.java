// Stand-in for Minecraft's CraftingMenu: the crafting table's menu, slot 0 the result, slots 1-9 the 3x3 grid,
// then the player's inventory; a change to the grid crafts the matching recipe's result into slot 0.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractContainerMenu {
    private final Grid craftSlots = new Grid();
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        super(MenuType.CRAFTING, containerId);
        this.player = inventory.player;
        addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(craftSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        }
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
        }
    }

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        if (container != craftSlots || player.level().isClientSide()) {
            return;
        }
        ItemStack result = player.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, (CraftingContainer) craftSlots, player.level())
                .map(recipe -> recipe.assemble(craftSlots, player.level().registryAccess()))
                .orElse(ItemStack.EMPTY);
        resultSlots.setItem(0, result);
    }

    /** A shift-click on the result moves it into the inventory (from its last slot on) and takes it; other slots move nothing. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (index != 0 || stack.isEmpty() || !moveItemStackTo(stack, 10, 46, true)) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, moved);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** The 3x3 grid. */
    private final class Grid extends SimpleContainer implements CraftingContainer {
        Grid() {
            super(9);
        }

        @Override
        public int getWidth() {
            return 3;
        }

        @Override
        public int getHeight() {
            return 3;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    }
}
