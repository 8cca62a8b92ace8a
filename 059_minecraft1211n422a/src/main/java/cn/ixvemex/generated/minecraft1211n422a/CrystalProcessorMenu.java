/*
 * Builds the processor menu over a container and five synced data values, placing the processor's
 * slots first and then the player's inventory. quickMoveStack depends on that order, because menu
 * index below SLOTS means a processor slot. Shift-clicking a processor slot moves its stack to the
 * player. A player stack goes to the fuel slot when it is valid fuel, and to the input grid
 * otherwise.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The processor's menu: inputs 0-8 (a 3x3 grid), outputs 9-12, fuel 13, then the player's 36
 * slots. Data: 0 progress, 1 total, 2 fuel progress, 3 digest length, 4 mana.
 */
public final class CrystalProcessorMenu extends AbstractContainerMenu {
    private static final int SLOTS = CrystalProcessorBlockEntity.SLOT_COUNT;
    private final Container container;
    private final ContainerData data;

    public CrystalProcessorMenu(int id, Inventory inventory) {
        // The client-side form starts with an empty container and five zeroed values, which the
        // server fills through menu sync.
        this(id, inventory, new SimpleContainer(SLOTS), new SimpleContainerData(5));
    }

    /**
     * The processor slots must be added in container index order, inputs then outputs then fuel,
     * so that menu indices match container indices.
     */
    public CrystalProcessorMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(GeneratedMod.CRYSTAL_PROCESSOR_MENU.get(), id);
        this.container = container;
        this.data = data;
        for (int i = CrystalProcessorBlockEntity.INPUT_START; i < CrystalProcessorBlockEntity.INPUT_END; i++)
            addSlot(new Slot(container, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        for (int i = CrystalProcessorBlockEntity.OUTPUT_START; i < CrystalProcessorBlockEntity.OUTPUT_END; i++) {
            int n = i - CrystalProcessorBlockEntity.OUTPUT_START;
            // Outputs form a 2x2 grid: output n=3 sits at (134, 44).
            addSlot(new Slot(container, i, 116 + n % 2 * 18, 26 + n / 2 * 18) {
                // Players can only take from outputs, never place into them.
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
        addSlot(new Slot(container, CrystalProcessorBlockEntity.FUEL_SLOT, 8, 53) {
            // Leaves the fuel check to the container's own placement rule.
            @Override public boolean mayPlace(ItemStack stack) { return container.canPlaceItem(CrystalProcessorBlockEntity.FUEL_SLOT, stack); }
        });
        // Inventory indices 9 to 35 are the main rows, three rows of nine below the processor.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        // Hotbar indices 0 to 8 go last, on their own row at y 142.
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        // Registers the five values for syncing to the client, read by the accessors below.
        addDataSlots(data);
    }

    public int progress() { return data.get(0); }
    /**
     * Never returns 0, so the screen can divide by it while no job is running.
     */
    public int totalProgress() { return Math.max(1, data.get(1)); }
    public int fuelProgress() { return data.get(2); }
    /**
     * Never returns 0, for the same reason as totalProgress.
     */
    public int fuelTotal() { return Math.max(1, data.get(3)); }
    public int mana() { return data.get(4); }

    @Override
    public boolean stillValid(Player player) { return container.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Processor slots move into the player's slots; reverse order fills the hotbar first.
        if (index < SLOTS) {
            if (!moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (container.canPlaceItem(CrystalProcessorBlockEntity.FUEL_SLOT, stack)) {
            if (!moveItemStackTo(stack, CrystalProcessorBlockEntity.FUEL_SLOT, SLOTS, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, CrystalProcessorBlockEntity.INPUT_START, CrystalProcessorBlockEntity.INPUT_END, false)) {
            return ItemStack.EMPTY;
        }
        // Clears the slot when everything moved, otherwise marks it changed. The copy of the stack
        // before the move is returned.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
