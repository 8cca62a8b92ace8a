/*
 * A 3x3 crafting menu that tries the mod's implant recipes before ordinary crafting recipes and
 * uses the vanilla crafting recipe book. The constructor adds 46 slots in a fixed order that
 * quickMoveStack relies on: the result at 0, the grid at 1 to 9, the main inventory at 10 to 36
 * and the hotbar at 37 to 45. Changes to the grid container call back into slotsChanged, which
 * recomputes the result slot. When the menu closes, grid items go back to the player on the server
 * side.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public final class ImplantWorkbenchMenu extends RecipeBookMenu {
    /**
     * Passing this menu lets the grid notify slotsChanged when its contents change, and each
     * item's grid index is col + row * 3.
     */
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;

    public ImplantWorkbenchMenu(int containerId, Inventory inventory) {
        super(GeneratedMod.IMPLANT_WORKBENCH_MENU.get(), containerId);
        this.player = inventory.player;

        // Result slot at menu index 0, and taking its output through ResultSlot consumes the grid
        // ingredients.
        this.addSlot(new ResultSlot(this.player, this.craftSlots, this.resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Grid slots take menu indices 1 to 9; for example, row 1, column 2 is grid index
                // 5, drawn at x 66, y 35.
                this.addSlot(new Slot(this.craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory rows use inventory indices 9 to 35, so row 0, column 0 is
                // inventory index 9 and menu index 10.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0 to 8 become menu indices 37 to 45.
            this.addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        // Only grid changes can alter the result, so changes in the player inventory are ignored.
        if (container != this.craftSlots) {
            return;
        }

        CraftingInput input = this.craftSlots.asCraftInput();
        // Clearing the used recipe first means an unmatched grid leaves no stale recipe next to
        // the empty result.
        this.resultSlots.setRecipeUsed(null);
        ItemStack result = ItemStack.EMPTY;

        // Implant recipes win, so a grid that matches both an implant recipe and a vanilla recipe
        // yields the implant output.
        Optional<RecipeHolder<ImplantRecipe>> implantRecipe = this.player.level().getRecipeManager()
                .getRecipeFor(ImplantRecipe.TYPE, input, this.player.level());
        if (implantRecipe.isPresent()) {
            this.resultSlots.setRecipeUsed(implantRecipe.get());
            result = implantRecipe.get().value().assemble(input, this.player.level().registryAccess());
        } else {
            Optional<RecipeHolder<CraftingRecipe>> craftingRecipe = this.player.level().getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, this.player.level());
            if (craftingRecipe.isPresent()) {
                this.resultSlots.setRecipeUsed(craftingRecipe.get());
                result = craftingRecipe.get().value().assemble(input, this.player.level().registryAccess());
            }
        }

        // The result is written even when it is EMPTY, which clears any previous output.
        this.resultSlots.setItem(0, result);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return moved;
        }

        ItemStack source = slot.getItem().copy();
        // Taking from the result moves a copy into menu slots 10 to 45, filling from the hotbar
        // end first, and onTake then consumes the ingredients.
        if (index == 0) {
            ItemStack result = slot.getItem().copy();
            if (!this.moveItemStackTo(result, 10, 46, true)) {
                return moved;
            }
            slot.onTake(player, result);
            slot.setChanged();
            return source;
        } else if (index >= 1 && index < 10) {
            if (!this.moveItemStackTo(slot.getItem(), 10, 46, false)) {
                return moved;
            }
        } else if (index >= 10 && index < 37) {
            if (!this.moveItemStackTo(slot.getItem(), 1, 10, false)) {
                return moved;
            }
        } else if (index >= 37 && index < 46 && !this.moveItemStackTo(slot.getItem(), 1, 10, false)) {
            return moved;
        }

        if (slot.getItem().isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved, and EMPTY tells the caller so.
        if (slot.getItem().getCount() == source.getCount()) {
            return moved;
        }

        slot.onTake(player, slot.getItem());
        return source;
    }

    @Override
    public boolean stillValid(Player player) {
        BlockPos origin = player.blockPosition();
        // Scans an 11 by 6 by 11 box around the player's feet for a workbench block whose centre
        // lies within 6 blocks of the player (36 is 6 squared), and any one match keeps the menu
        // open.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-5, -2, -5), origin.offset(5, 3, 5))) {
            if (player.level().getBlockState(pos).is(GeneratedMod.IMPLANT_WORKBENCH.get())
                    && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 36.0D) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void fillCraftSlotsStackedContents(StackedContents contents) {
        this.craftSlots.fillStackedContents(contents);
    }

    @Override
    public void clearCraftingContent() {
        this.craftSlots.clearContent();
        this.resultSlots.clearContent();
    }

    @Override
    public boolean recipeMatches(RecipeHolder recipe) {
        // The override receives a raw RecipeHolder, so its value is cast to Recipe and matched
        // against the current grid.
        return ((Recipe<?>) recipe.value()).matches(this.craftSlots.asCraftInput(), this.player.level());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // On the server side only, clearContainer hands the grid items back to the player,
        // dropping any that do not fit.
        if (!player.level().isClientSide) {
            this.clearContainer(player, this.craftSlots);
        }
    }

    @Override
    public int getResultSlotIndex() {
        return 0;
    }

    @Override
    public int getGridWidth() {
        return 3;
    }

    @Override
    public int getGridHeight() {
        return 3;
    }

    @Override
    public int getSize() {
        return 9;
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    public boolean shouldMoveToInventory(int slotIndex) {
        return slotIndex == 0;
    }
}
