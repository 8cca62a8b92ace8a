// Stand-in for Sophisticated Core's CraftingItemHandler: a crafting grid over the upgrade's 3x3 slots; changes are reported.
package net.p3pp3rf1y.sophisticatedcore.upgrades.crafting;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class CraftingItemHandler implements CraftingContainer {
    private final Supplier<ItemStackHandler> supplyInventory;
    private final Consumer<Container> onCraftingMatrixChanged;

    public CraftingItemHandler(Supplier<ItemStackHandler> supplyInventory, Consumer<Container> onCraftingMatrixChanged) {
        this.supplyInventory = supplyInventory;
        this.onCraftingMatrixChanged = onCraftingMatrixChanged;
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
    public int getContainerSize() {
        return supplyInventory.get().getSlots();
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return supplyInventory.get().getStackInSlot(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = supplyInventory.get().extractItem(slot, amount, false);
        onCraftingMatrixChanged.accept(this);
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        supplyInventory.get().setStackInSlot(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        supplyInventory.get().setStackInSlot(slot, stack);
        onCraftingMatrixChanged.accept(this);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            supplyInventory.get().setStackInSlot(slot, ItemStack.EMPTY);
        }
    }
}
