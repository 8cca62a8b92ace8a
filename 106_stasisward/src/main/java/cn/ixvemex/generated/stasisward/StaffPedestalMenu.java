package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The staff pedestal's menu. Layout: the pedestal's one slot at the top right (174, 4), the player
 * inventory from y=148 and the hotbar at y=206. Buttons (containerButtonClick): 0 summon,
 * 1 dismiss, 2 shape, 1000 + w width, 2000 + d depth, 3000 + h height. Synced values: width (0),
 * depth (1), height (2), shape (3), fuel in shards (4), blocks per day (5).
 */
public class StaffPedestalMenu extends AbstractContainerMenu {
    public static final int BTN_SUMMON = 0;
    public static final int BTN_DISMISS = 1;
    public static final int BTN_SHAPE = 2;
    public static final int BTN_WIDTH_BASE = 1000;
    public static final int BTN_DEPTH_BASE = 2000;
    public static final int BTN_HEIGHT_BASE = 3000;

    private static final int PEDESTAL_SLOTS = 1;
    private static final int PLAYER_END = PEDESTAL_SLOTS + 36;

    private final BlockPos pos;
    private final Level level;
    private final SimpleContainerData syncData = new SimpleContainerData(6);

    public StaffPedestalMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(GeneratedMod.STAFF_PEDESTAL_MENU.get(), windowId);
        this.pos = pos.immutable();
        this.level = playerInv.player.level();
        StaffPedestalBlockEntity be = pedestal();
        // On the client the slot points at a throwaway container, as the console's vault does.
        Container container = be != null ? be : new SimpleContainer(PEDESTAL_SLOTS);
        addSlot(new Slot(container, 0, 174, 4));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInv, col + row * 9 + 9, 20 + col * 18, 148 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInv, col, 20 + col * 18, 206));
        addDataSlots(syncData);
        refresh();
    }

    /** The pedestal's block entity; null on the client or when it is gone. */
    private StaffPedestalBlockEntity pedestal() {
        if (level.isClientSide) return null;
        return level.getBlockEntity(pos) instanceof StaffPedestalBlockEntity be ? be : null;
    }

    public int width() { return syncData.get(0); }

    public int depth() { return syncData.get(1); }

    public int height() { return syncData.get(2); }

    public int shape() { return syncData.get(3); }

    public int fuelShards() { return syncData.get(4); }

    public int blocksPerDay() { return syncData.get(5); }

    @Override
    public void broadcastChanges() {
        if (!level.isClientSide) refresh();
        super.broadcastChanges();
    }

    private void refresh() {
        StaffPedestalBlockEntity be = pedestal();
        if (be == null) return;
        syncData.set(0, be.width);
        syncData.set(1, be.depth);
        syncData.set(2, be.height);
        syncData.set(3, be.shape);
        syncData.set(4, be.fuelShards());
        syncData.set(5, be.blocksPerDay());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(level instanceof ServerLevel)) return false;
        StaffPedestalBlockEntity be = pedestal();
        if (be == null) return false;
        if (id == BTN_SUMMON) {
            if (!be.summon()) {
                player.displayClientMessage(Component.translatable("message.stasis_ward.pedestal_empty"), true);
            }
        } else if (id == BTN_DISMISS) {
            be.shutdown();
        } else if (id == BTN_SHAPE) {
            be.toggleShape();
        } else if (id >= BTN_HEIGHT_BASE) {
            be.setHeight(id - BTN_HEIGHT_BASE);
        } else if (id >= BTN_DEPTH_BASE) {
            be.setDepth(id - BTN_DEPTH_BASE);
        } else if (id >= BTN_WIDTH_BASE) {
            be.setWidth(id - BTN_WIDTH_BASE);
        } else {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        if (index < PEDESTAL_SLOTS) {
            if (!moveItemStackTo(stack, PEDESTAL_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, PEDESTAL_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        if (!(level.getBlockState(pos).getBlock() instanceof StaffPedestalBlock)) return false;
        return player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0 * 64.0;
    }
}
