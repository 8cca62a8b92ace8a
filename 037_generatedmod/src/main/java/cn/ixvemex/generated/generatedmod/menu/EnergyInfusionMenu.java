/*
 * Builds the screen state for an EnergyInfusionBlockEntity: two machine slots, the player's 36
 * inventory slots, a synced mode value and button handling. Both constructors end in the second
 * one. When no block entity is found, an EmptyContainer backs the machine slots and every mode
 * read gives 0. Button ids 0 and 1 pick the mode and id 2 asks the block entity to infuse.
 * Shift-clicks move stacks between the machine slots and the player slots.
 */
package cn.ixvemex.generated.generatedmod.menu;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.block.EnergyInfusionBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public class EnergyInfusionMenu extends AbstractContainerMenu {
    /**
     * Backs menu slots 0 and 1: the block entity when present, otherwise an EmptyContainer, so it
     * is never null.
     */
    private final Container container;
    @Nullable
    private final EnergyInfusionBlockEntity blockEntity;

    public EnergyInfusionMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        // Reads a block position from the buffer and looks it up in the player's level; anything
        // that is not an EnergyInfusionBlockEntity becomes null.
        this(id, inventory, inventory.f_35978_.m_9236_().m_7702_(data.m_130135_()) instanceof EnergyInfusionBlockEntity table ? table : null);
    }

    public EnergyInfusionMenu(int id, Inventory inventory, @Nullable EnergyInfusionBlockEntity blockEntity) {
        super(GeneratedMod.ENERGY_INFUSION_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.container = blockEntity != null ? blockEntity : new EmptyContainer();
        m_38869_(container, 2);

        m_38897_(new InputSlot(container, 0, 44, 35));
        m_38897_(new OutputSlot(container, 1, 116, 35));
        // Syncs the selected mode; with no block entity it reads 0 and ignores writes.
        m_38895_(new DataSlot() {
            public int m_6501_() {
                return blockEntity == null ? 0 : blockEntity.getSelectedMode();
            }

            public void m_6422_(int value) {
                if (blockEntity != null) {
                    blockEntity.setSelectedMode(value);
                }
            }
        });

        // Menu indexes 2 to 28 map to inventory slots 9 to 35, e.g. row 2, col 8 gives 8 + 18 + 9
        // = 35 at x 152, y 120.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar slots 0 to 8 become menu indexes 29 to 37 in one row at y 142.
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Ids 0 and 1 return true even without a block entity, id 2 returns the infuse result, and
        // other ids return false.
        if (buttonId == 0 || buttonId == 1) {
            if (blockEntity != null) {
                blockEntity.setSelectedMode(buttonId);
            }
            return true;
        }
        if (buttonId == 2 && blockEntity != null) {
            return blockEntity.infuse(player);
        }
        return false;
    }

    public int selectedMode() {
        return blockEntity == null ? 0 : blockEntity.getSelectedMode();
    }

    public boolean canInfuse() {
        return blockEntity != null && blockEntity.canInfuse();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            // A machine slot's stack is offered to index 2 through the end with the reverse flag
            // set, while a player slot's stack is offered only to the range 0 to 1. A move that
            // fails returns an empty stack.
            if (index < 2) {
                if (!m_38903_(stack, 2, f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (!m_38903_(stack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
            // result was copied before the move, so it still shows what the slot held.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // With EmptyContainer this is always true.
        return container.m_6542_(player);
    }

    /**
     * Only the golden melon slice and two vanilla item kinds fit here.
     */
    private static class InputSlot extends Slot {
        InputSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(GeneratedMod.GOLDEN_MELON_SLICE.get())
                || stack.m_150930_(Items.f_42677_)
                || stack.m_150930_(Items.f_42436_);
        }
    }

    /**
     * Refuses every insert, so items can only be taken out.
     */
    private static class OutputSlot extends Slot {
        OutputSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }
    }

    /**
     * Two-slot container for a missing block entity: reads and sets use a local array, while both
     * take methods return an empty stack and leave the array unchanged.
     */
    private static class EmptyContainer implements Container {
        private final ItemStack[] items = new ItemStack[] {ItemStack.f_41583_, ItemStack.f_41583_};

        @Override
        public int m_6643_() {
            return 2;
        }

        @Override
        public boolean m_7983_() {
            return true;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return items[slot];
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            return ItemStack.f_41583_;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            return ItemStack.f_41583_;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            items[slot] = stack;
        }

        @Override
        public void m_6596_() {
        }

        @Override
        public boolean m_6542_(Player player) {
            return true;
        }

        @Override
        public void m_6211_() {
        }
    }
}
