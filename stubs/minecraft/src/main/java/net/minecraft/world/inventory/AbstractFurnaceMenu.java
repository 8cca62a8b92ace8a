// Stand-in for Minecraft's AbstractFurnaceMenu (1.20.1): a furnace's menu, its slots 0 (input), 1 (fuel)
// and 2 (result) on the furnace's container, then the player's inventory (3..29) and hotbar (30..38), and
// the furnace's four synced values (burn time left, burn duration, cook progress, cook time).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

/**
 * Furnace menu over a three-slot container and four synced values, with shift-click routing,
 * progress scaling and the lit test as in the game; the differences lie in the constructor's data
 * check and the result slot's shift-click.
 */
public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerData data;
    protected final Level level;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;

    protected AbstractFurnaceMenu(MenuType<?> menuType, RecipeType<? extends AbstractCookingRecipe> recipeType, RecipeBookType recipeBookType,
                                  int containerId, Inventory inventory) {
        this(menuType, recipeType, recipeBookType, containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    protected AbstractFurnaceMenu(MenuType<?> menuType, RecipeType<? extends AbstractCookingRecipe> recipeType, RecipeBookType recipeBookType,
                                  int containerId, Inventory inventory, Container container, ContainerData data) {
        super(menuType, containerId);
        this.recipeType = recipeType;
        checkContainerSize(container, 3);
        this.container = container;
        this.data = data;
        this.level = inventory.player.level();
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new FurnaceFuelSlot(this, container, 1, 56, 53));
        addSlot(new FurnaceResultSlot(inventory.player, container, 2, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        // Every value the data holds is synced; unlike the game's constructor, which first checks
        // that the data has four values, a shorter or longer data is taken here unchecked.
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();
            // Unlike the game, which then calls the slot's onQuickCraft with the stack and the
            // copy, a shift-click of the result here only moves it.
            if (index == 2) {
                if (!moveItemStackTo(stack, 3, 39, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (index != 1 && index != 0) {
                if (canSmelt(stack)) {
                    if (!moveItemStackTo(stack, 0, 1, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (isFuel(stack)) {
                    if (!moveItemStackTo(stack, 1, 2, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (index < 30 ? !moveItemStackTo(stack, 30, 39, false) : !moveItemStackTo(stack, 3, 30, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 3, 39, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            if (stack.getCount() == moved.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, moved);
        }
        return moved;
    }

    protected boolean canSmelt(ItemStack stack) {
        return level.getRecipeManager().getRecipeFor((RecipeType) recipeType, new SimpleContainer(stack), level).isPresent();
    }

    protected boolean isFuel(ItemStack stack) {
        return AbstractFurnaceBlockEntity.isFuel(stack);
    }

    public int getBurnProgress() {
        int progress = data.get(2);
        int total = data.get(3);
        return total != 0 && progress != 0 ? progress * 24 / total : 0;
    }

    public int getLitProgress() {
        int duration = data.get(1);
        return data.get(0) * 13 / (duration == 0 ? 200 : duration);
    }

    public boolean isLit() {
        return data.get(0) > 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
