/*
 * Menu for a mine field block. It has seven slots backed by the block entity's own container, the
 * player's inventory, and one data slot that syncs the block entity's production timer so a screen
 * can show progress out of 480. If no MineFieldBlockEntity is found at the position, a separate
 * seven-slot SimpleContainer is used and the server reports progress 0. Shift-clicking moves
 * stacks between the field row and the player inventory.
 */
package cn.ixvemex.generated.machinerylegend.menu;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.block.MineFieldBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class MineFieldMenu extends AbstractContainerMenu
{
    /**
     * Public so a screen can draw at the same positions; slot n sits at x = 26 + n × 18, so slot 6
     * is at 134.
     */
    public static final int FIELD_SLOT_X = 26;
    public static final int FIELD_SLOT_Y = 20;
    public static final int FIELD_SLOT_SPACING = 18;
    private static final int FIELD_SLOT_START = 0;
    private static final int FIELD_SLOT_END = 7;
    /**
     * Menu indices 0-6 are field slots and 7-42 the player inventory; end bounds are exclusive.
     */
    private static final int PLAYER_INV_START = 7;
    private static final int PLAYER_INV_END = 43;

    private final Container field;
    private final ContainerLevelAccess access;
    private final Player player;
    private final ContainerData progressData;
    /**
     * Client copy of the progress value, set from sync packets.
     */
    private int syncedProgress;

    public MineFieldMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data)
    {
        this(containerId, inventory, data.readBlockPos());
    }

    public MineFieldMenu(int containerId, Inventory inventory, BlockPos blockPos)
    {
        super(GeneratedMod.MINE_FIELD_MENU.get(), containerId);
        this.player = inventory.player;
        // When the block entity is present it is the container itself, so slot changes go straight
        // into it.
        Container container = inventory.player.level().getBlockEntity(blockPos) instanceof MineFieldBlockEntity mineField
            ? mineField
            : new SimpleContainer(7);
        this.field = container;
        this.access = ContainerLevelAccess.create(inventory.player.level(), blockPos);

        this.progressData = new ContainerData()
        {
            @Override
            public int get(int index)
            {
                // The server reads the live production timer and the client returns the synced
                // copy; any other index gives 0.
                return index == 0
                    ? MineFieldMenu.this.player.level().isClientSide
                    ? MineFieldMenu.this.syncedProgress
                    : container instanceof MineFieldBlockEntity mineField ? mineField.getProductionTimer() : 0
                    : 0;
            }

            @Override
            public void set(int index, int value)
            {
                if (index == 0)
                {
                    // Clamped to 0..480, the same range getProgressMax reports.
                    MineFieldMenu.this.syncedProgress = Math.max(0, Math.min(480, value));
                }
            }

            @Override
            public int getCount()
            {
                return 1;
            }
        };

        for (int slot = 0; slot < 7; slot++)
        {
            this.addSlot(new Slot(container, slot, fieldSlotX(slot), FIELD_SLOT_Y));
        }

        this.addPlayerInventory(inventory);
        this.addDataSlots(this.progressData);
    }

    public static int fieldSlotX(int slot)
    {
        return FIELD_SLOT_X + slot * FIELD_SLOT_SPACING;
    }

    private void addPlayerInventory(Inventory inventory)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 9; column++)
            {
                // Inventory indices 9-35 form three rows starting at y 51, and hotbar indices 0-8
                // sit at y 109.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++)
        {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 109));
        }
    }

    public int getProgress()
    {
        return this.progressData.get(0);
    }

    public int getProgressMax()
    {
        return 480;
    }

    @Override
    public boolean stillValid(Player player)
    {
        return stillValid(this.access, player, GeneratedMod.MINE_FIELD.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem())
        {
            return result;
        }

        ItemStack source = slot.getItem();
        result = source.copy();

        // From a field slot, stacks go to the player inventory, filled from the end; from the
        // player side they go into the field slots in order, starting at slot 0.
        if (index < PLAYER_INV_START)
        {
            if (!this.moveItemStackTo(source, PLAYER_INV_START, PLAYER_INV_END, true))
            {
                return ItemStack.EMPTY;
            }
        }
        else if (!this.moveItemStackTo(source, FIELD_SLOT_START, FIELD_SLOT_END, false))
        {
            return ItemStack.EMPTY;
        }

        // A partly moved stack stays in its slot and setChanged tells its container about the
        // change.
        if (source.isEmpty())
        {
            slot.set(ItemStack.EMPTY);
        }
        else
        {
            slot.setChanged();
        }
        return result;
    }
}
