/*
 * Holds a 27-slot inventory whose slots take up to 256 items, along with throw settings (power 1
 * to 5, rate 1 to 64, shutdown 0 to 60 seconds) and an auto mode flag. While auto mode is on,
 * serverTick counts down the optional shutdown timer and uses an accumulator to pace dispense.
 * Each dispense takes one item from the lowest filled slot and launches it as an item entity out
 * of the FACING side. Setters clamp their input and mark the entity changed so values persist.
 * Saving caps stack counts at 127 in the item list and keeps the true counts in a separate int
 * array that loading reapplies.
 */
package cn.ixvemex.generated.itemtosser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;

public final class ItemTosserBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    public static final int SLOT_COUNT = 27;
    private static final int MIN_POWER = 1;
    private static final int MAX_POWER = 5;
    private static final int MIN_RATE = 1;
    private static final int MAX_RATE = 64;

    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    /**
     * Defaults to 2, giving a launch speed of 0.3. A missing Power tag on load also restores 2.
     */
    private int power = 2;
    /**
     * Items thrown per second. Each tick adds this to tickAccumulator, and every 20 units releases
     * one item.
     */
    private int rate = 1;
    /**
     * 0 means auto mode runs until it is turned off. A value from 1 to 60 stops it after that many
     * seconds.
     */
    private int shutdownSeconds;
    /**
     * Countdown in ticks at 20 per second. It is only meaningful while autoEnabled is true and
     * shutdownSeconds is above 0.
     */
    private int remainingTicks;
    private boolean autoEnabled;
    private int tickAccumulator;

    public ItemTosserBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratedMod.ITEM_TOSSER_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ItemTosserBlockEntity tosser) {
        if (!tosser.autoEnabled) {
            return;
        }

        // With a timer of 10 seconds, 200 ticks count down. The tick that reaches 0 turns auto
        // mode off without throwing, so 199 ticks can throw.
        if (tosser.shutdownSeconds > 0) {
            if (tosser.remainingTicks > 0) {
                tosser.remainingTicks--;
            }
            if (tosser.remainingTicks <= 0) {
                tosser.stopAndResetTimer();
                return;
            }
        }

        // Clearing the accumulator while empty means newly added items wait a full interval
        // instead of flying out in a burst from leftover units.
        if (tosser.firstFilledSlot() < 0) {
            tosser.tickAccumulator = 0;
            return;
        }

        // rate is items per second; one item is tossed per 20 accumulated units
        tosser.tickAccumulator += tosser.rate;
        // With rate 64, the accumulator gains 64 per tick and three items leave that tick (64, 44,
        // 24 down to 4), with 4 carried over; 20 ticks give 1280 units, or 64 items. Rechecking
        // for a filled slot stops the loop when the inventory empties mid-burst.
        while (tosser.tickAccumulator >= 20 && tosser.firstFilledSlot() >= 0) {
            tosser.tickAccumulator -= 20;
            tosser.dispense();
        }
    }

    protected IItemHandler createUnSidedHandler() {
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return SLOT_COUNT;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ItemTosserBlockEntity.this.m_8020_(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Out-of-range slots and empty stacks are refused by returning the input
                // unchanged, meaning nothing was inserted.
                if (slot < 0 || slot >= SLOT_COUNT || stack.m_41619_()) {
                    return stack;
                }

                ItemStack current = ItemTosserBlockEntity.this.m_8020_(slot);
                if (!current.m_41619_() && !ItemStack.m_150942_(current, stack)) {
                    return stack;
                }

                // The slot cap is 256, not the item's own stack size. A slot holding 200 that is
                // offered 64 takes 56 and returns a stack of 8. With simulate, the slot is
                // untouched but the same remainder is returned.
                int currentCount = current.m_41619_() ? 0 : current.m_41613_();
                int moved = Math.min(256 - currentCount, stack.m_41613_());
                if (moved <= 0) {
                    return stack;
                }

                if (!simulate) {
                    ItemStack updated = current.m_41619_() ? stack.m_255036_(moved) : current.m_255036_(currentCount + moved);
                    ItemTosserBlockEntity.this.m_6836_(slot, updated);
                }
                return stack.m_255036_(stack.m_41613_() - moved);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                if (slot < 0 || slot >= SLOT_COUNT || amount <= 0) {
                    return ItemStack.f_41583_;
                }

                ItemStack current = ItemTosserBlockEntity.this.m_8020_(slot);
                if (current.m_41619_()) {
                    return ItemStack.f_41583_;
                }

                // Simulation returns a stack of the count that would be removed. A real extraction
                // goes through m_7407_, which also marks the entity changed.
                int moved = Math.min(amount, current.m_41613_());
                return simulate ? current.m_255036_(moved) : ItemTosserBlockEntity.this.m_7407_(slot, moved);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 256;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot >= 0 && slot < SLOT_COUNT && !stack.m_41619_();
            }
        };
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public int m_6893_() {
        // 256 is the cap that m_6836_ trims to and that load clamps restored counts against.
        return 256;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // The entity is marked changed only when something was actually removed.
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        if (!result.m_41619_()) {
            m_6596_();
        }
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack result = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return result;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // A stack larger than the cap is stored at 256. For example, a 300 stack becomes 256.
        if (stack.m_41613_() > m_6893_()) {
            stack = stack.m_255036_(m_6893_());
        }
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        return Container.m_271806_(this, player, 8);
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("block.auto_tosser.auto_tosser");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new ItemTosserMenu(id, inventory, this);
    }

    public int getPower() {
        return power;
    }

    public int getPowerPercent() {
        // Maps power 1 to 5 onto 20 to 100 percent for the message in ItemTosserBlock.
        return power * 20;
    }

    public void setPower(int value) {
        power = Math.max(MIN_POWER, Math.min(MAX_POWER, value));
        m_6596_();
    }

    public void adjustPower(int delta) {
        setPower(power + delta);
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int value) {
        rate = Math.max(MIN_RATE, Math.min(MAX_RATE, value));
        m_6596_();
    }

    public int getShutdownSeconds() {
        return shutdownSeconds;
    }

    public int getRemainingSeconds() {
        if (remainingTicks <= 0) {
            return 0;
        }
        // Rounds up, so 21 ticks show as 2 seconds and 20 ticks as 1. The last partial second
        // never shows as 0.
        return (remainingTicks + 19) / 20;
    }

    public void setShutdownSeconds(int value) {
        shutdownSeconds = Math.max(0, Math.min(60, value));
        // A timer set while auto mode is on restarts the full countdown. One set while auto mode
        // is off leaves remainingTicks alone, and setAutoEnabled(true) loads the countdown later.
        if (autoEnabled && shutdownSeconds > 0) {
            remainingTicks = shutdownSeconds * 20;
        } else if (shutdownSeconds == 0) {
            remainingTicks = 0;
        }
        m_6596_();
    }

    public boolean isAutoEnabled() {
        return autoEnabled;
    }

    public void setAutoEnabled(boolean enabled) {
        autoEnabled = enabled;
        // Clearing the accumulator makes every start wait a full interval before the first throw.
        // Enabling while already on restarts the timer, which is what each redstone rising edge
        // relies on.
        tickAccumulator = 0;
        if (enabled && shutdownSeconds > 0) {
            remainingTicks = shutdownSeconds * 20;
        } else if (!enabled) {
            remainingTicks = 0;
        }
        m_6596_();
    }

    public void onRedstoneActivated() {
        setAutoEnabled(true);
    }

    /**
     * Called from serverTick when the countdown expires. It leaves shutdownSeconds as set, so the
     * next enable starts the same countdown again.
     */
    private void stopAndResetTimer() {
        autoEnabled = false;
        tickAccumulator = 0;
        remainingTicks = 0;
        m_6596_();
    }

    public void dispense() {
        // Returns without action when there is no level or when f_46443_ is set, so only the other
        // side spawns entities.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        int slot = firstFilledSlot();
        if (slot < 0) {
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11797_, SoundSource.BLOCKS, 0.5F, 1.0F);
            return;
        }

        ItemStack stack = m_7407_(slot, 1);
        Direction direction = m_58900_().m_61143_(ItemTosserBlock.FACING);
        // Starts at the block centre plus 0.65 along the facing, which is 0.15 beyond the face, so
        // the item spawns outside the block.
        double originX = f_58858_.m_123341_() + 0.5D + direction.m_122429_() * 0.65D;
        double originY = f_58858_.m_123342_() + 0.5D + direction.m_122430_() * 0.65D;
        double originZ = f_58858_.m_123343_() + 0.5D + direction.m_122431_() * 0.65D;

        // Power 1 gives speed 0.2 and power 5 gives 0.6 along the facing axis. The same random
        // offset, scaled by 0.015, is added to all three velocity components.
        double speed = 0.10D + power * 0.10D;
        double jitter = f_58857_.m_213780_().m_188583_() * 0.015D;
        ItemEntity entity = new ItemEntity(f_58857_, originX, originY, originZ, stack,
                direction.m_122429_() * speed + jitter,
                direction.m_122430_() * speed + jitter,
                direction.m_122431_() * speed + jitter);
        entity.m_32060_();
        f_58857_.m_7967_(entity);
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11796_, SoundSource.BLOCKS, 0.7F, 1.0F);
        m_6596_();
    }

    private int firstFilledSlot() {
        // Scanning from index 0 means slots empty in order, from 0 up to 26. The method returns -1
        // only when every slot is empty.
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).m_41619_()) {
                return slot;
            }
        }
        return -1;
    }

    public void dropContents() {
        if (f_58857_ == null) {
            return;
        }
        // Clearing after spilling leaves the entity empty, so the same stacks cannot be dropped or
        // read again.
        Containers.m_19010_(f_58857_, f_58858_, items);
        m_6211_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, items);
        // Tag type 11 is an int array. Counts from it are applied only to slots that the Items
        // list filled, and are clamped to between 1 and 256. For example, a slot saved as 127 in
        // Items and 200 here loads with 200.
        if (tag.m_128425_("ExtendedCounts", 11)) {
            int[] extendedCounts = tag.m_128465_("ExtendedCounts");
            for (int slot = 0; slot < items.size() && slot < extendedCounts.length; slot++) {
                if (!items.get(slot).m_41619_()) {
                    items.get(slot).m_41764_(Math.max(1, Math.min(m_6893_(), extendedCounts[slot])));
                }
            }
        }
        power = Math.max(MIN_POWER, Math.min(MAX_POWER, tag.m_128451_("Power")));
        // A missing key reads as 0, which the clamp would turn into 1. This check restores the
        // field default of 2 instead, and Rate does the same with 1.
        if (tag.m_128451_("Power") == 0) {
            power = 2;
        }
        rate = Math.max(MIN_RATE, Math.min(MAX_RATE, tag.m_128451_("Rate")));
        if (tag.m_128451_("Rate") == 0) {
            rate = 1;
        }
        shutdownSeconds = Math.max(0, Math.min(60, tag.m_128451_("ShutdownSeconds")));
        autoEnabled = tag.m_128471_("AutoEnabled");
        // The saved countdown is kept only when a timer is running, and it is limited to the full
        // timer length; otherwise the countdown is 0.
        remainingTicks = autoEnabled && shutdownSeconds > 0
                ? Math.max(0, Math.min(shutdownSeconds * 20, tag.m_128451_("RemainingTicks")))
                : 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // stack tags store counts as a byte, so full counts go into ExtendedCounts
        ListTag itemList = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.m_41619_()) {
                // A 200 stack is written here with count 127, and its real count of 200 goes into
                // ExtendedCounts.
                CompoundTag itemTag = stack.m_255036_(Math.min(stack.m_41613_(), 127)).m_41739_(new CompoundTag());
                itemTag.m_128344_("Slot", (byte) slot);
                itemList.add(itemTag);
            }
        }
        tag.m_128365_("Items", itemList);

        int[] extendedCounts = new int[items.size()];
        for (int slot = 0; slot < items.size(); slot++) {
            // The array always has 27 entries, with 0 for each empty slot.
            extendedCounts[slot] = items.get(slot).m_41619_() ? 0 : items.get(slot).m_41613_();
        }
        tag.m_128385_("ExtendedCounts", extendedCounts);
        tag.m_128405_("Power", power);
        tag.m_128405_("Rate", rate);
        tag.m_128405_("ShutdownSeconds", shutdownSeconds);
        tag.m_128405_("RemainingTicks", remainingTicks);
        tag.m_128379_("AutoEnabled", autoEnabled);
    }
}
