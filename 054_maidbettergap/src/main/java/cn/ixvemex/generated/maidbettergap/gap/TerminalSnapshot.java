/*
 * Carries one terminal view over the network: for each bound container, its status, block id, item
 * stacks and fluid tanks, plus the maid's inventory, slot locks, filter list and transfer
 * settings. encode writes the fields in a fixed order and decode reads them back in exactly that
 * order. Any field added, removed or moved in one must be changed the same way in the other. Each
 * variable-length list is preceded by its size, written with m_130130_ and read with m_130242_.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

/**
 * Snapshot of the terminal: stacks + tanks of every bound container,
 * the item filters, settings and maid state.
 */
public final class TerminalSnapshot {

    /** Per-entry reachability status. */
    public static final int STATUS_OK = 0;
    /**
     * The codes after STATUS_OK run 1 to 5 and travel as a plain int in Entry.status.
     */
    public static final int STATUS_NOT_LOADED = 1;
    public static final int STATUS_OUT_OF_RANGE = 2;
    public static final int STATUS_NO_TARGET = 3;
    public static final int STATUS_NOT_ALLOWED = 4;
    public static final int STATUS_NO_CAPABILITY = 5;

    /**
     * One bound container. slots and stacks are parallel lists, as are tankSlots, fluids and
     * capacities. encode walks stacks and fluids by index and reads the same index from the
     * partner lists, so every add must touch each list of its group.
     */
    public static final class Entry {
        public final Binding binding;
        public int status;
        /** Registry id of the bound block; "" when unknown. */
        public String blockId = "";
        /** Item slots: index inside {@link #stacks} <-> real inventory slot. */
        public final List<Integer> slots = new ArrayList<>();
        public final List<ItemStack> stacks = new ArrayList<>();
        /** Fluid tanks: index inside {@link #fluids} <-> real tank number. */
        public final List<Integer> tankSlots = new ArrayList<>();
        public final List<FluidStack> fluids = new ArrayList<>();
        public final List<Integer> capacities = new ArrayList<>();

        public Entry(Binding binding, int status) {
            this.binding = binding;
            this.status = status;
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    public int pickupAmount;
    /** Raw slot lock bytes. */
    public byte[] slotLocks = new byte[38];
    /** Maid inventory stacks for the side panel. */
    public List<ItemStack> maidSlots = new ArrayList<>();
    public boolean autoRefill;
    public int maxContainers = 4;
    public boolean holdingGap;
    public boolean maidToChest;
    public boolean blacklist;
    public boolean tagMatch;
    public List<ItemStack> filters = new ArrayList<>();
    public boolean viaTerminal;
    public String maidName = "";
    public boolean linkMissing;
    public boolean maidHasNoGap;
    public boolean notOwner;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(pickupAmount);
        buf.m_130087_(slotLocks);
        // Counts go before each list so decode knows how many stacks to read before moving to the
        // next field.
        buf.m_130130_(maidSlots.size());
        for (ItemStack ms : maidSlots) buf.writeItemStack(ms, false);
        buf.writeBoolean(autoRefill);
        buf.m_130130_(maxContainers);
        buf.writeBoolean(holdingGap);
        buf.writeBoolean(maidToChest);
        buf.writeBoolean(blacklist);
        buf.writeBoolean(tagMatch);
        buf.m_130130_(filters.size());
        for (ItemStack f : filters) buf.writeItemStack(f, false);
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            // A binding goes out as its dimension string, then x, y and z as full ints, then its
            // kind as a single byte.
            buf.m_130070_(e.binding.dimension());
            buf.writeInt(e.binding.pos().m_123341_());
            buf.writeInt(e.binding.pos().m_123342_());
            buf.writeInt(e.binding.pos().m_123343_());
            // writeByte keeps only the low eight bits, and decode reads them back as a signed
            // byte, so kind must stay within byte range to round-trip.
            buf.writeByte(e.binding.kind());
            buf.m_130130_(e.status);
            buf.m_130070_(e.blockId);
            buf.m_130130_(e.stacks.size());
            for (int i = 0; i < e.stacks.size(); i++) {
                // Each stack is preceded by its real slot number, so a sparse set such as slots 0
                // and 5 is sent as two slot/stack pairs.
                buf.m_130130_(e.slots.get(i));
                buf.writeItemStack(e.stacks.get(i), false);
            }
            buf.m_130130_(e.fluids.size());
            for (int i = 0; i < e.fluids.size(); i++) {
                buf.m_130130_(e.tankSlots.get(i));
                // Each tank is sent as number, fluid, then capacity, and decode must read the same
                // triple in that order.
                e.fluids.get(i).writeToPacket(buf);
                buf.m_130130_(e.capacities.get(i));
            }
        }
        // These trailing fields follow all entries, so decode can reach them only after consuming
        // every entry.
        buf.writeBoolean(viaTerminal);
        buf.m_130070_(maidName);
        buf.writeBoolean(linkMissing);
        buf.writeBoolean(maidHasNoGap);
        buf.writeBoolean(notOwner);
    }

    public static TerminalSnapshot decode(FriendlyByteBuf buf) {
        TerminalSnapshot s = new TerminalSnapshot();
        s.pickupAmount = buf.m_130242_();
        // Replaces the 38-byte default with whatever array was sent.
        s.slotLocks = buf.m_130052_();
        int maidSlotCount = buf.m_130242_();
        for (int i = 0; i < maidSlotCount; i++) s.maidSlots.add(buf.m_130267_());
        s.autoRefill = buf.readBoolean();
        s.maxContainers = buf.m_130242_();
        s.holdingGap = buf.readBoolean();
        s.maidToChest = buf.readBoolean();
        s.blacklist = buf.readBoolean();
        s.tagMatch = buf.readBoolean();
        int filterCount = buf.m_130242_();
        for (int i = 0; i < filterCount; i++) s.filters.add(buf.m_130267_());
        int entryCount = buf.m_130242_();
        for (int i = 0; i < entryCount; i++) {
            String dim = buf.m_130277_();
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            byte kind = buf.readByte();
            int status = buf.m_130242_();
            // BlockPos is rebuilt from the three ints, so the receiving side gets a new Binding
            // object.
            Entry e = new Entry(new Binding(dim, new BlockPos(x, y, z), kind), status);
            e.blockId = buf.m_130277_();
            int stackCount = buf.m_130242_();
            for (int j = 0; j < stackCount; j++) {
                e.slots.add(buf.m_130242_());
                e.stacks.add(buf.m_130267_());
            }
            int tankCount = buf.m_130242_();
            for (int j = 0; j < tankCount; j++) {
                e.tankSlots.add(buf.m_130242_());
                e.fluids.add(FluidStack.readFromPacket(buf));
                e.capacities.add(buf.m_130242_());
            }
            s.entries.add(e);
        }
        s.viaTerminal = buf.readBoolean();
        s.maidName = buf.m_130277_();
        s.linkMissing = buf.readBoolean();
        s.maidHasNoGap = buf.readBoolean();
        s.notOwner = buf.readBoolean();
        return s;
    }
}
