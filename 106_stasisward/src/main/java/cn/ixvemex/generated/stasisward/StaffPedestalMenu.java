/*
 * Connects one pedestal block entity's one-item container and its six settings to a player's
 * screen. On the server the constructor looks up the block entity at pos and puts it behind slot
 * 0. Where pedestal() finds nothing, a fresh one-slot SimpleContainer takes its place. refresh()
 * copies width, depth, height, shape, fuel and rate into syncData at construction, before super in
 * the m_38946_ override on the server, and after every accepted button. The getters read back from
 * syncData. Button ids reaching m_6366_ change the block entity only on a ServerLevel.
 */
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
    /**
     * Size buttons carry their value inside the id, so 1012 means width 12. Values must stay below
     * 1000 so that each id falls inside its own band.
     */
    public static final int BTN_WIDTH_BASE = 1000;
    public static final int BTN_DEPTH_BASE = 2000;
    public static final int BTN_HEIGHT_BASE = 3000;

    private static final int PEDESTAL_SLOTS = 1;
    /**
     * Equals 37, the exclusive end of the player slots. Slot 0 is the pedestal, 1 to 27 are the
     * three inventory rows and 28 to 36 are the hotbar.
     */
    private static final int PLAYER_END = PEDESTAL_SLOTS + 36;

    private final BlockPos pos;
    private final Level level;
    /**
     * Holds six ints, indexed as the class Javadoc lists them. Each starts at 0 until refresh()
     * writes a value.
     */
    private final SimpleContainerData syncData = new SimpleContainerData(6);

    public StaffPedestalMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(GeneratedMod.STAFF_PEDESTAL_MENU.get(), windowId);
        this.pos = pos.m_7949_();
        this.level = playerInv.f_35978_.m_9236_();
        StaffPedestalBlockEntity be = pedestal();
        // On the client the slot points at a throwaway container, as the console's vault does.
        Container container = be != null ? be : new SimpleContainer(PEDESTAL_SLOTS);
        // Slot 0 must be added first, because m_7648_ treats every index below PEDESTAL_SLOTS as
        // the pedestal.
        m_38897_(new Slot(container, 0, 174, 4));
        // Inventory indices 9 to 35 become menu slots 1 to 27. For example, row 1, column 0 is
        // inventory index 18, drawn at (20, 166).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInv, col + row * 9 + 9, 20 + col * 18, 148 + row * 18));
        // Inventory indices 0 to 8 become menu slots 28 to 36, all drawn on row y=206.
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(playerInv, col, 20 + col * 18, 206));
        // refresh() runs after syncData is handed over, so a server menu starts from the block
        // entity's values rather than zeros.
        m_38884_(syncData);
        refresh();
    }

    /** The pedestal's block entity; null on the client or when it is gone. */
    private StaffPedestalBlockEntity pedestal() {
        // Returns null whenever level.f_46443_ is set. The callers treat that the same as having
        // no pedestal.
        if (level.f_46443_) return null;
        return level.m_7702_(pos) instanceof StaffPedestalBlockEntity be ? be : null;
    }

    public int width() { return syncData.m_6413_(0); }

    public int depth() { return syncData.m_6413_(1); }

    public int height() { return syncData.m_6413_(2); }

    public int shape() { return syncData.m_6413_(3); }

    public int fuelShards() { return syncData.m_6413_(4); }

    public int blocksPerDay() { return syncData.m_6413_(5); }

    @Override
    public void m_38946_() {
        // Fresh values are written before super runs, so it works with this tick's settings.
        if (!level.f_46443_) refresh();
        super.m_38946_();
    }

    private void refresh() {
        StaffPedestalBlockEntity be = pedestal();
        // With no block entity, syncData keeps whatever values it last held.
        if (be == null) return;
        syncData.m_8050_(0, be.width);
        syncData.m_8050_(1, be.depth);
        syncData.m_8050_(2, be.height);
        syncData.m_8050_(3, be.shape);
        syncData.m_8050_(4, be.fuelShards());
        syncData.m_8050_(5, be.blocksPerDay());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!(level instanceof ServerLevel)) return false;
        StaffPedestalBlockEntity be = pedestal();
        if (be == null) return false;
        // The branches test the highest base first. So 3005 sets height 5, 2005 sets depth 5 and
        // 1005 sets width 5. Ids 3 to 999 and negative ids reach the final else and return false.
        if (id == BTN_SUMMON) {
            if (!be.summon()) {
                player.m_5661_(Component.m_237115_("message.stasis_ward.pedestal_empty"), true);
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
        // Copies the change into syncData within the same call, without waiting for the next
        // refresh.
        refresh();
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        // An empty slot returns the empty stack, which ends the transfer.
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        // The copy records what the slot held before merging, since merging shrinks stack in
        // place.
        ItemStack result = stack.m_41777_();
        if (index < PEDESTAL_SLOTS) {
            // A pedestal item may go only into player slots 1 to 36. If nothing fits, the empty
            // stack is returned and the slot is left as it was.
            if (!m_38903_(stack, PEDESTAL_SLOTS, PLAYER_END, true)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, PEDESTAL_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // A fully moved stack empties the slot; a partial move leaves the rest behind.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes once the block at pos is no longer a StaffPedestalBlock.
        if (!(level.m_8055_(pos).m_60734_() instanceof StaffPedestalBlock)) return false;
        // The value is compared against 64 × 64, which is 4096.
        return player.m_20238_(Vec3.m_82512_(pos)) <= 64.0 * 64.0;
    }
}
