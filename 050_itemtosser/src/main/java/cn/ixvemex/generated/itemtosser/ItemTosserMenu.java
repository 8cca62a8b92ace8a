/*
 * Defines the tosser's 27-slot container menu. It lays out the tosser grid above the player's
 * inventory and hotbar, exposes five integer settings as data slots, and turns numbered button
 * clicks into one-step changes on the block entity. Two constructors share addSlots: one wraps a
 * live ItemTosserBlockEntity and reads its settings directly, and the other decodes a BlockPos
 * from a FriendlyByteBuf and keeps the settings in a SimpleContainerData whose values arrive
 * through the data slots. The getters all read through data, so both kinds of instance answer from
 * the same five indices.
 */
package cn.ixvemex.generated.itemtosser;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ItemTosserMenu extends AbstractContainerMenu {
    /**
     * SLOT_COUNT must equal CONTAINER_ROWS * 9, because addSlots builds 3 × 9 = 27 tosser slots
     * and m_7648_ treats every index below SLOT_COUNT as a tosser slot; changing one without the
     * other misroutes transfers.
     */
    public static final int SLOT_COUNT = 27;
    public static final int CONTAINER_ROWS = 3;
    /**
     * These are y offsets for the slot rows: tosser rows sit at 18, 36 and 54, player rows at 178,
     * 196 and 214, and the hotbar at 236.
     */
    public static final int CONTAINER_SLOT_TOP = 18;
    public static final int PLAYER_SLOT_TOP = 178;
    public static final int HOTBAR_SLOT_TOP = 236;

    /**
     * ItemTosserScreen sends these button ids and m_6366_ switches on them, so both sides must
     * agree on the numbers.
     */
    public static final int BUTTON_TOGGLE_AUTO = 0;
    public static final int BUTTON_RATE_DOWN = 1;
    public static final int BUTTON_RATE_UP = 2;
    public static final int BUTTON_POWER_DOWN = 3;
    public static final int BUTTON_POWER_UP = 4;
    public static final int BUTTON_TIMER_DOWN = 5;
    public static final int BUTTON_TIMER_UP = 6;

    /**
     * Power is stored as 1 to 5 and shown as power × POWER_STEP percent, so a power of 3 displays
     * as 60 and the full range is 20 to 100.
     */
    public static final int POWER_STEP = 20;
    public static final int MIN_RATE = 1;
    public static final int MAX_RATE = 64;
    public static final int MIN_POWER = 1;
    public static final int MAX_POWER = 5;
    public static final int MIN_SHUTDOWN_SECONDS = 0;
    public static final int MAX_SHUTDOWN_SECONDS = 60;

    /**
     * These are indices into data. DATA_COUNT must stay one above the largest index, because
     * addSlots registers one DataSlot for each index from 0 to 4.
     */
    public static final int DATA_AUTO_ENABLED = 0;
    public static final int DATA_RATE = 1;
    public static final int DATA_POWER = 2;
    public static final int DATA_SHUTDOWN_SECONDS = 3;
    public static final int DATA_REMAINING_SECONDS = 4;
    private static final int DATA_COUNT = 5;

    private final Container container;
    private final ContainerData data;
    /**
     * This is null only in a buffer-built instance whose position did not hold a tosser; every
     * method that uses it checks for null first.
     */
    private final ItemTosserBlockEntity blockEntity;

    public ItemTosserMenu(int id, Inventory playerInventory, ItemTosserBlockEntity blockEntity) {
        super(GeneratedMod.ITEM_TOSSER_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.container = blockEntity;
        // This is a live view: each read returns the block entity's current value and each write
        // goes to its setter. DATA_REMAINING_SECONDS has no write case, so writes to that index
        // are ignored.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                if (blockEntity == null) {
                    return 0;
                }
                return switch (index) {
                    case DATA_AUTO_ENABLED -> blockEntity.isAutoEnabled() ? 1 : 0;
                    case DATA_RATE -> blockEntity.getRate();
                    case DATA_POWER -> blockEntity.getPower();
                    case DATA_SHUTDOWN_SECONDS -> blockEntity.getShutdownSeconds();
                    case DATA_REMAINING_SECONDS -> blockEntity.getRemainingSeconds();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) {
                if (blockEntity == null) {
                    return;
                }
                switch (index) {
                    case DATA_AUTO_ENABLED -> blockEntity.setAutoEnabled(value != 0);
                    case DATA_RATE -> blockEntity.setRate(value);
                    case DATA_POWER -> blockEntity.setPower(value);
                    case DATA_SHUTDOWN_SECONDS -> blockEntity.setShutdownSeconds(value);
                    default -> {
                    }
                }
            }

            @Override
            public int m_6499_() {
                return DATA_COUNT;
            }
        };
        this.addSlots(playerInventory);
    }

    /**
     * The buffer must begin with the tosser's BlockPos, and the block entity is looked up at that
     * position in the player's own level.
     */
    public ItemTosserMenu(int id, Inventory playerInventory, FriendlyByteBuf buffer) {
        super(GeneratedMod.ITEM_TOSSER_MENU.get(), id);
        BlockPos pos = buffer.m_130135_();
        BlockEntity entity = playerInventory.f_35978_.m_9236_().m_7702_(pos);
        this.blockEntity = entity instanceof ItemTosserBlockEntity tosser ? tosser : null;
        // Without a tosser at pos, a blank 27-slot SimpleContainer keeps the slot indices
        // identical, so addSlots and m_7648_ still line up.
        this.container = this.blockEntity == null
                ? new SimpleContainer(SLOT_COUNT)
                : this.blockEntity;
        // Values start at zero and are filled in through the data slots that addSlots registers.
        this.data = new SimpleContainerData(DATA_COUNT);
        this.addSlots(playerInventory);
    }

    private void addSlots(Inventory playerInventory) {
        m_38869_(this.container, SLOT_COUNT);

        for (int row = 0; row < CONTAINER_ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // The slot index column + row * 9 runs from 0 to 26, left to right and top to
                // bottom, and x = 8 + column * 18 puts column 8 at 152. Both overrides return 256
                // whatever the stack.
                m_38897_(new Slot(this.container, column + row * 9, 8 + column * 18, CONTAINER_SLOT_TOP + row * 18) {
                    @Override
                    public int m_6641_() {
                        return 256;
                    }

                    @Override
                    public int m_5866_(ItemStack stack) {
                        return 256;
                    }
                });
            }
        }

        // The player's main inventory uses inventory indices 9 to 35 (hence the + 9) and becomes
        // menu slots 27 to 53; the hotbar, inventory indices 0 to 8, follows as menu slots 54 to
        // 62.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, PLAYER_SLOT_TOP + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, HOTBAR_SLOT_TOP));
        }

        // Registering one DataSlot per index lets the buffer-built instance's SimpleContainerData
        // track the live view's five values.
        for (int index = 0; index < DATA_COUNT; index++) {
            m_38895_(DataSlot.m_39403_(this.data, index));
        }
    }

    public Component getContainerTitle() {
        // With no tosser, the title falls back to a fixed translation key.
        return this.blockEntity == null
                ? Component.m_237115_("block.auto_tosser.auto_tosser")
                : this.blockEntity.m_5446_();
    }

    public boolean isAutoEnabled() {
        return this.data.m_6413_(DATA_AUTO_ENABLED) != 0;
    }

    public int getRate() {
        return this.data.m_6413_(DATA_RATE);
    }

    public int getPower() {
        return this.data.m_6413_(DATA_POWER);
    }

    public int getPowerPercent() {
        return getPower() * POWER_STEP;
    }

    public int getShutdownSeconds() {
        return this.data.m_6413_(DATA_SHUTDOWN_SECONDS);
    }

    public int getRemainingSeconds() {
        return this.data.m_6413_(DATA_REMAINING_SECONDS);
    }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Clicks are refused when there is no tosser or its m_6542_ check fails for this player;
        // returning false leaves the settings unchanged.
        if (this.blockEntity == null || !this.blockEntity.m_6542_(player)) {
            return false;
        }

        switch (buttonId) {
            case BUTTON_TOGGLE_AUTO -> this.blockEntity.setAutoEnabled(!this.blockEntity.isAutoEnabled());
            // Each step applies ±1 to the current value and passes the raw result to the setter
            // without clamping it, so rate 1 minus one hands 0 to setRate.
            case BUTTON_RATE_DOWN -> this.blockEntity.setRate(this.blockEntity.getRate() - 1);
            case BUTTON_RATE_UP -> this.blockEntity.setRate(this.blockEntity.getRate() + 1);
            case BUTTON_POWER_DOWN -> this.blockEntity.setPower(this.blockEntity.getPower() - 1);
            case BUTTON_POWER_UP -> this.blockEntity.setPower(this.blockEntity.getPower() + 1);
            case BUTTON_TIMER_DOWN -> this.blockEntity.setShutdownSeconds(this.blockEntity.getShutdownSeconds() - 1);
            case BUTTON_TIMER_UP -> this.blockEntity.setShutdownSeconds(this.blockEntity.getShutdownSeconds() + 1);
            // Unknown ids return here, before m_38946_ runs, so only recognised buttons reach that
            // call.
            default -> {
                return false;
            }
        }

        this.m_38946_();
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // index follows the order used in addSlots: 0 to 26 are tosser slots and 27 to 62 are
        // player slots.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stackInSlot = slot.m_7993_();
        // original keeps the stack as it was before the move, while stackInSlot itself changes as
        // items move.
        ItemStack original = stackInSlot.m_41777_();
        // Items from the tosser go to the player slots (SLOT_COUNT up to the end), and items from
        // the player go to tosser slots 0 to 26. A false result from m_38903_ returns the empty
        // stack.
        if (index < SLOT_COUNT) {
            if (!m_38903_(stackInSlot, SLOT_COUNT, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stackInSlot, 0, SLOT_COUNT, false)) {
            return ItemStack.f_41583_;
        }

        if (stackInSlot.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // An unchanged count returns the empty stack. For example, a 64-item stack of which only
        // 20 fit leaves 44, which differs from 64, so original (64 items) is returned.
        if (stackInSlot.m_41613_() == original.m_41613_()) {
            return ItemStack.f_41583_;
        }

        slot.m_142406_(player, stackInSlot);
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // This delegates to whichever container is held, either the tosser or the fallback
        // SimpleContainer.
        return this.container.m_6542_(player);
    }
}
