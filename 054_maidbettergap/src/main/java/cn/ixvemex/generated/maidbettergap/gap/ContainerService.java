/*
 * Links gap items (a dedicated terminal item, or config-listed items) to block containers and runs
 * the traffic between them and the player. A Binding goes through resolve, which applies the
 * dimension, range, loaded and mod allow-list checks and returns live item or fluid handlers, or a
 * status code. build turns every binding of the current gap target into a terminal snapshot; send
 * shrinks it to a byte limit before sending it. handleAction takes the terminal's action codes,
 * edits the gap stack, syncs it and resends a snapshot. autoRefill reuses resolve and pullInto to
 * restock the main inventory from bound item containers.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import cn.ixvemex.generated.maidbettergap.MaidGapConfig;
import cn.ixvemex.generated.maidbettergap.ModItems;
import cn.ixvemex.generated.maidbettergap.compat.tlm.MaidLinkService;
import cn.ixvemex.generated.maidbettergap.network.ModNetwork;
import cn.ixvemex.generated.maidbettergap.network.TerminalSnapshotPacket;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gap ↔ container traffic. Resolves a {@link Binding} to live capabilities with the config guards applied
 * (dimension/range/loaded/allow-list), builds the terminal snapshot, and executes the terminal's actions.
 * Items move via {@link ItemHandlerHelper}; player-facing text goes to the actionbar.
 */
public final class ContainerService {

    /**
     * Per-container cap: build only looks at the first 180 slots of each item handler, so stacks
     * in later slots never reach the terminal.
     */
    private static final int MAX_LISTED_SLOTS = 180;
    /**
     * One bucket in millibuckets. Bucket extraction needs a tank holding at least this much and
     * drains exactly this amount.
     */
    private static final int BUCKET_VOLUME  = 1000;
    // Minimum ticks between actions of each kind.
    private static final int ACTION_MIN_TICKS = 1;
    /**
     * Refreshes use GapStore rate bucket 1, separate from bucket 0 used by ordinary actions, so a
     * refresh can still run right after an action.
     */
    private static final int REFRESH_MIN_TICKS = 10;
    /**
     * Checked by openTerminal through GapStore rate bucket 2.
     */
    private static final int OPEN_MIN_TICKS = 4;
    /** Caps the number of item stacks listed in one snapshot. */
    private static final int MAX_TOTAL_STACKS = 1024;
    /** Upper bound for the encoded snapshot payload. */
    private static final int MAX_SNAPSHOT_BYTES = 1_000_000;
    /** How far back recently used items are considered for refilling. */
    private static final int RECENT_USE_WINDOW_TICKS = 600;

    /**
     * Action codes received by handleAction. They must stay contiguous from 0 to ACT_REFRESH,
     * because handleAction drops any type outside that range. Codes with no case of their own in
     * handleAction (0 to 2) go to handleBindingAction and act on one bound entry.
     */
    public static final int ACT_EXTRACT_ITEM   = 0;
    public static final int ACT_EXTRACT_BUCKET = 1;
    public static final int ACT_UNBIND         = 2;
    public static final int ACT_TOGGLE_REFILL  = 3;
    public static final int ACT_CYCLE_PICKUP   = 4;
    public static final int ACT_TOGGLE_IO_MODE = 5;
    public static final int ACT_TOGGLE_FILTER_MODE = 6;
    public static final int ACT_ADD_FILTER     = 7;
    public static final int ACT_REMOVE_FILTER  = 8;
    public static final int ACT_CLEAR_FILTERS  = 9;
    public static final int ACT_TOGGLE_TAG_MATCH = 10;
    // slot = player inventory slot to enroll from; entryIndex ignored
    public static final int ACT_ADD_FILTER_INV = 11;
    /**
     * Highest action code; it also serves as the upper bound in handleAction's range check.
     */
    public static final int ACT_REFRESH = 12;

    private ContainerService() {}

    // ---------------------------------------------------------------- gap detection

    public static boolean isGapItem(ItemStack stack) {
        // An empty stack is never a gap. The dedicated terminal item always is. Anything else
        // needs a match in the EXTRA_GAP_ITEMS config list.
        if (stack.m_41619_()) return false;
        if (stack.m_41720_() == ModItems.MAID_GAP_TERMINAL.get()) return true;
        List<? extends String> extra = MaidGapConfig.EXTRA_GAP_ITEMS.get();
        if (extra == null || extra.isEmpty()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return false;
        String id = key.toString();
        String ns = key.m_135827_();
        for (String s : extra) {
            if (s == null) continue;
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (t.isEmpty()) continue;
            // An entry with a colon after its first character must equal the full registry id, for
            // example "minecraft:stick". Any other entry is compared with the namespace only, so
            // "minecraft" would accept every item of that namespace. Entries are trimmed and
            // lower-cased first.
            if (t.indexOf(':') > 0 ? t.equals(id) : t.equals(ns)) return true;
        }
        return false;
    }

    /**
     * The main hand wins over the offhand. When neither hand holds a gap, the same empty stack
     * constant is returned, and callers test it for emptiness.
     */
    public static ItemStack heldGap(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        if (isGapItem(main)) return main;
        ItemStack off = player.m_21206_();
        if (isGapItem(off)) return off;
        return ItemStack.f_41583_;
    }

    /** Whether Touhou Little Maid is installed. */
    public static boolean tlmLoaded() {
        return ModList.get().isLoaded("touhou_little_maid");
    }

    /** The current gap target: TLM-backed sync terminal at priority, else the plain gap item in hand. */
    public static GapTarget gapTarget(ServerPlayer sp) {
        ItemStack main = sp.m_21205_();
        ItemStack off = sp.m_21206_();
        // A GAP_TERMINAL in either hand takes priority over a plain gap item in the other hand.
        // The main hand is checked first.
        ItemStack terminal = main.m_41720_() == ModItems.GAP_TERMINAL.get() ? main
                : off.m_41720_() == ModItems.GAP_TERMINAL.get() ? off : null;
        if (terminal != null) {
            if (tlmLoaded()) {
                try {
                    // Resolution goes through the Touhou Little Maid link. If those classes fail
                    // to link at runtime, the LinkageError is caught and the result is an empty
                    // terminal target carrying the saved name.
                    return MaidLinkService.resolve(sp, terminal);
                } catch (LinkageError err) {
                    return GapTarget.emptyTerminal(GapLinkData.savedName(terminal));
                }
            }
            return GapTarget.emptyTerminal(GapLinkData.savedName(terminal));
        }
        return GapTarget.held(heldGap(sp));
    }

    /** Syncs the edited gap to the open menu and, for a maid-held gap, back to the maid's bauble. */
    private static void syncGap(ServerPlayer sp, GapTarget t) {
        // Runs for every edit, so the open menu always sees the change. Only maid-backed targets
        // also push the stack back to the maid.
        syncHeld(sp);
        if (t.maid != null) MaidLinkService.syncBauble(t);
    }

    /** Actionbar key for an empty gap target, most-specific cause first. */
    private static String noTargetKey(GapTarget t) {
        // The held-item message is used only when no terminal is involved. For terminals, the
        // owner failure is checked before the link failures.
        if (!t.terminal) return "msg.maidgap.needheld";
        if (t.notOwner) return "msg.maidgap.not_owner";
        return t.linkMissing ? "msg.maidgap.link_none" : "msg.maidgap.maid_nogap";
    }

    // ---------------------------------------------------------------- binding

    /**
     * Adds or removes the container at {@code pos}. Returns false when there is no usable container, no gap target
     * or the block's mod is not allowed; true once the click was handled.
     */
    public static boolean tryBindAt(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);

        // Item handlers, or fluid handlers when fluid tanks are allowed.
        if (be == null) return false;
        // The item capability is always searched. The fluid capability is only searched when fluid
        // tanks are allowed by config, so tanks cannot be bound while that option is off.
        IItemHandler items = findItems(be);
        IFluidHandler fluids = MaidGapConfig.ALLOW_FLUID_TANKS.get() ? findFluids(be) : null;
        boolean accept = items != null || fluids != null;
        if (!accept) { message(player, "msg.maidgap.nocap", ChatFormatting.RED, null); return false; }

        GapTarget target = gapTarget(player);
        ItemStack gap = target.stack;
        // The container check comes before the gap check, so clicking a non-container gives the
        // capability message even when no gap is held.
        if (gap.m_41619_()) { message(player, noTargetKey(target), ChatFormatting.RED, null); return false; }

        // Blocks with no registry key get an empty namespace, which modAllowed decides on, and the
        // message shows "?".
        String namespace = namespaceOf(state);
        if (!MaidGapConfig.modAllowed(namespace)) {
            message(player, "msg.maidgap.blocked", ChatFormatting.RED, namespace.isEmpty() ? "?" : namespace);
            return false;
        }

        if (!MaidGapConfig.INFINITE_RANGE.get()) {
            int max = MaidGapConfig.MAX_BIND_DISTANCE.get();
            // Squared distances are compared to avoid a square root. With a max of 16, positions
            // more than 256 squared blocks away are refused. The return is still true, because the
            // click was handled with a message.
            if (player.m_20183_().m_123331_(pos) > (double) max * max) {
                message(player, "msg.maidgap.range", ChatFormatting.RED, String.valueOf(max));
                return true;
            }
        }

        // 0 = item container, 1 = fluid tank
        byte kind = items != null ? (byte) 0 : (byte) 1;
        // A block that exposes both capabilities is bound as an item container, since items are
        // preferred.
        String dim = level.m_46472_().m_135782_().toString();
        Binding candidate = new Binding(dim, pos.m_7949_(), kind);
        // Binding an already bound position removes it instead (UNBOUND). The container cap from
        // config can yield FULL.
        GapItemData.BindResult result = GapItemData.bindOrToggle(
                gap, candidate, MaidGapConfig.MAX_BOUND_CONTAINERS.get(), dim);
        // Syncing happens before the result switch, so the stack change reaches the menu and the
        // maid whatever the result.
        syncGap(player, target);

        switch (result) {
            case BOUND:
                feedbackBind(player, level, pos);
                message(player, "msg.maidgap.bound", ChatFormatting.LIGHT_PURPLE,
                        describe(pos) + " · " + state.m_60734_().m_49954_().getString()
                                + (kind == 1 ? " (储罐)" : ""));
                break;
            case UNBOUND:
                feedbackUnbind(player);
                message(player, "msg.maidgap.unbound", ChatFormatting.GRAY, describe(pos));
                break;
            case FULL:
                message(player, "msg.maidgap.full", ChatFormatting.RED,
                        String.valueOf(MaidGapConfig.MAX_BOUND_CONTAINERS.get())); break;
            default:
                break;
        }
        return true;
    }

    // ---------------------------------------------------------------- resolution

    public static final class Resolved {
        /** 0 = ok, otherwise a small reason code resolved to text by {@link #statusMessage}. */
        public final int status;
        /**
         * On success exactly one of items and fluids is set, depending on the binding's kind. All
         * four are null on a failure.
         */
        public final ServerLevel level;
        public final BlockEntity blockEntity;
        public final IItemHandler items;
        public final IFluidHandler fluids;

        Resolved(int status, ServerLevel level, BlockEntity blockEntity, IItemHandler items, IFluidHandler fluids) {
            this.status = status; this.level = level; this.blockEntity = blockEntity; this.items = items; this.fluids = fluids;
        }
    }

    /**
     * Failure results are shared instances with null handles, so callers must test status before
     * using level, blockEntity or the handlers. The codes match the cases in statusMessage.
     */
    private static final Resolved FAIL_NOT_LOADED      = new Resolved(1, null, null, null, null);
    private static final Resolved FAIL_OUT_OF_RANGE    = new Resolved(2, null, null, null, null);
    private static final Resolved FAIL_NO_TARGET       = new Resolved(3, null, null, null, null);
    private static final Resolved FAIL_NOT_ALLOWED     = new Resolved(4, null, null, null, null);
    private static final Resolved FAIL_NO_CAPABILITY   = new Resolved(5, null, null, null, null);

    /**
     * Checks run in a fixed order: dimension lookup, then range (when limited), then chunk loaded,
     * then block entity, then mod allow-list, then capability. The first failure decides the
     * status the terminal shows.
     */
    public static Resolved resolve(ServerPlayer user, Binding b) {
        ResourceLocation dimId = ResourceLocation.m_135820_(b.dimension());
        // A binding whose dimension string gives no id, or names a level the server does not have,
        // is reported as no target.
        if (dimId == null) return FAIL_NO_TARGET;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimId);
        MinecraftServer server = user.f_8924_;
        ServerLevel level = server.m_129880_(key);
        if (level == null) return FAIL_NO_TARGET;

        if (!MaidGapConfig.INFINITE_RANGE.get()) {
            // With limited range, any binding in another dimension is out of range, whatever its
            // coordinates.
            if (!level.m_46472_().m_135782_().equals(user.m_9236_().m_46472_().m_135782_())) return FAIL_OUT_OF_RANGE;
            int max = MaidGapConfig.MAX_BIND_DISTANCE.get();
            if (user.m_20183_().m_123331_(b.pos()) > (double) max * max) return FAIL_OUT_OF_RANGE;
        }
        // The loaded check must come before the block entity lookup, so that resolving does not
        // reach into unloaded chunks.
        if (!level.m_46749_(b.pos())) return FAIL_NOT_LOADED;

        BlockEntity be = level.m_7702_(b.pos());
        if (be == null) return FAIL_NO_TARGET;
        String ns = namespaceOf(be.m_58900_());
        if (!MaidGapConfig.modAllowed(ns)) return FAIL_NOT_ALLOWED;

        // A fluid binding made while tanks were allowed becomes not-allowed once the config turns
        // tanks off. It does not fall through to the item lookup.
        if (b.isFluid()) {
            if (!MaidGapConfig.ALLOW_FLUID_TANKS.get()) return FAIL_NOT_ALLOWED;
            IFluidHandler fh = findFluids(be);
            return fh == null ? FAIL_NO_CAPABILITY : new Resolved(0, level, be, null, fh);
        }
        IItemHandler ih = findItems(be);
        return ih == null ? FAIL_NO_CAPABILITY : new Resolved(0, level, be, ih, null);
    }

    /** Prefers the null (unsided) capability; falls back to any side. */
    public static IItemHandler findItems(BlockEntity be) {
        // Tries the capability with a null side first, then each Direction in enum order, and
        // returns the first handler found. This lets blocks that only expose sided handlers still
        // bind.
        IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
        if (h != null) return h;
        for (Direction d : Direction.values()) {
            h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, d).resolve().orElse(null);
            if (h != null) return h;
        }
        return null;
    }

    /**
     * Same search order as findItems, for the fluid capability.
     */
    public static IFluidHandler findFluids(BlockEntity be) {
        IFluidHandler h = be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).resolve().orElse(null);
        if (h != null) return h;
        for (Direction d : Direction.values()) {
            h = be.getCapability(ForgeCapabilities.FLUID_HANDLER, d).resolve().orElse(null);
            if (h != null) return h;
        }
        return null;
    }

    // ---------------------------------------------------------------- snapshot

    public static TerminalSnapshot build(ServerPlayer user) { return build(user, MAX_TOTAL_STACKS); }

    /**
     * stackBudget is shared across all entries, so early containers can use the whole budget and
     * leave later entries listed with status but no stacks.
     */
    private static TerminalSnapshot build(ServerPlayer user, int stackBudget) {
        TerminalSnapshot s = new TerminalSnapshot();
        // 64 is only the default shown when no gap is held. Otherwise the gap's own pickup amount
        // overwrites it below.
        s.pickupAmount = 64;
        s.autoRefill = GapStore.autoRefillOn(user);
        s.maxContainers = MaidGapConfig.MAX_BOUND_CONTAINERS.get();

        GapTarget target = gapTarget(user);
        ItemStack gap = target.stack;
        s.viaTerminal = target.terminal;
        s.linkMissing = target.linkMissing;
        s.maidHasNoGap = target.maidHasNoGap;
        s.notOwner = target.notOwner;
        s.maidName = target.maidName;

        // Gap-stored settings are read only when a gap target exists, leaving the other snapshot
        // defaults in place.
        s.holdingGap = !gap.m_41619_();
        if (s.holdingGap) {
            s.maidToChest = GapItemData.isMaidToChest(gap);
            s.blacklist = GapItemData.isBlacklist(gap);
            s.tagMatch = GapItemData.isTagMatch(gap);
            s.filters = GapItemData.filters(gap);
            s.pickupAmount = GapItemData.pickupAmount(gap);
            s.slotLocks = GapItemData.slotLockBytes(gap);
        }
        // Maid inventory slots are only filled for maid-backed targets, and only while TLM is
        // loaded.
        if (target.maid != null && tlmLoaded()) {
            s.maidSlots = MaidLinkService.maidInvDisplay(target.maid);
        }

        String dim = user.m_9236_().m_46472_().m_135782_().toString();
        int listed = 0;
        // Without a gap the binding list is empty, so the snapshot has no entries.
        for (Binding b : s.holdingGap ? GapItemData.bindings(gap, dim) : List.<Binding>of()) {
            // Every binding gets an entry, failed ones included, so the entry index lines up with
            // GapItemData.bindings(gap, dim). handleAction and handleBindingAction rely on that
            // alignment, using the same dimension string.
            TerminalSnapshot.Entry e = new TerminalSnapshot.Entry(b, 0);
            Resolved r = resolve(user, b);
            e.status = r.status;
            if (r.blockEntity != null) {
                ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(r.blockEntity.m_58900_().m_60734_());
                e.blockId = blockKey == null ? "" : blockKey.toString();
            }
            // Stacks are only listed for resolved bindings, and only while the budget lasts. Empty
            // slots are skipped, but their slot index is kept in e.slots so actions can address
            // the real slot.
            if (r.status == 0 && listed < stackBudget) {
                if (r.items != null) {
                    int limit = Math.min(r.items.getSlots(), MAX_LISTED_SLOTS);
                    for (int slot = 0; slot < limit && listed < stackBudget; slot++) {
                        ItemStack st = r.items.getStackInSlot(slot);
                        if (!st.m_41619_()) {
                            e.slots.add(slot);
                            e.stacks.add(st.m_41777_());
                            listed++;
                        }
                    }
                } else if (r.fluids != null) {
                    // Tanks are listed in full with their capacities and do not count against the
                    // stack budget.
                    for (int t = 0; t < r.fluids.getTanks(); t++) {
                        FluidStack fs = r.fluids.getFluidInTank(t);
                        if (!fs.isEmpty()) {
                            e.tankSlots.add(t); e.fluids.add(fs.copy()); e.capacities.add(r.fluids.getTankCapacity(t));
                        }
                    }
                }
            }
            s.entries.add(e);
        }
        return s;
    }

    /** Sends an opening snapshot when the player holds a gap item or a terminal. */
    public static void openTerminal(Player p) {
        // Only server players pass, and players for whom m_5833_ is true are ignored. Requests
        // inside the open rate limit are dropped silently.
        if (!(p instanceof ServerPlayer sp) || sp.m_5833_()) return;
        if (!GapStore.allowAction(sp, 2, OPEN_MIN_TICKS)) return;
        // Either a gap item or a terminal in hand is enough to open. A terminal with no linked
        // maid still opens and shows its link status.
        if (heldGap(sp).m_41619_()
                && sp.m_21205_().m_41720_() != ModItems.GAP_TERMINAL.get()
                && sp.m_21206_().m_41720_() != ModItems.GAP_TERMINAL.get()) return;
        send(sp, true);
    }

    /**
     * Builds the snapshot once, encodes it to measure it, and if it is over MAX_SNAPSHOT_BYTES
     * rebuilds trimmed copies from that same snapshot. Container stacks are cut first, then maid
     * slots, then everything.
     */
    public static void send(ServerPlayer sp, boolean open) {
        TerminalSnapshot full = build(sp);
        TerminalSnapshot snap = full;
        // Measure the encoded payload and shrink the snapshot until it fits.
        int size = encodedSize(snap);
        boolean truncated = false;
        if (size > MAX_SNAPSHOT_BYTES) {
            truncated = true;
            // The shrink loops always trim from the full snapshot, so each pass keeps a prefix of
            // the original stacks, not a trim of a trim.
            int stackKeep = countStacks(full);
            int maidKeep = countNonEmpty(full.maidSlots);
            while (size > MAX_SNAPSHOT_BYTES && stackKeep > 0) {
                // The next keep count is the larger of half and the proportional guess, capped at
                // one less than now, so every pass shrinks. Example: 1000 stacks at 1,200,000
                // bytes gives max(500, 833) = 833 kept. The multiplication is done in long so it
                // cannot overflow an int.
                int target = (int) Math.max(0L, Math.min(stackKeep - 1L,
                        Math.max(stackKeep / 2L, (long) stackKeep * MAX_SNAPSHOT_BYTES / Math.max(1, size))));
                snap = trimmed(full, target, maidKeep);
                stackKeep = target;
                size = encodedSize(snap);
            }
            // The maid slots are halved each pass, and always by at least one, since min(k - 1, k
            // / 2) is used. Example: 10 goes to 5, then 2, then 1, then 0.
            while (size > MAX_SNAPSHOT_BYTES && maidKeep > 0) {
                maidKeep = Math.max(0, Math.min(maidKeep - 1, maidKeep / 2));
                snap = trimmed(full, stackKeep, maidKeep);
                size = encodedSize(snap);
            }
            // If even zero stacks and zero maid slots are too big, the bare snapshot is sent
            // anyway, with settings, bindings and fluids intact.
            if (size > MAX_SNAPSHOT_BYTES) snap = trimmed(full, 0, 0);
        }
        ModNetwork.sendToPlayer(sp, new TerminalSnapshotPacket(snap, open));
        // Rate-limited truncation warning.
        if (truncated && GapStore.allowAction(sp, 3, 100)) {
            message(sp, "msg.maidgap.truncated", ChatFormatting.YELLOW, null);
        }
    }

    /**
     * Counts container stacks only. Fluids and maid slots are not included.
     */
    private static int countStacks(TerminalSnapshot snap) {
        int n = 0;
        for (TerminalSnapshot.Entry e : snap.entries) n += e.stacks.size();
        return n;
    }

    /**
     * Only non-empty maid slots count toward maidKeep, matching how trimSlots spends its quota.
     */
    private static int countNonEmpty(List<ItemStack> list) {
        int n = 0;
        for (ItemStack st : list) if (!st.m_41619_()) n++;
        return n;
    }

    /**
     * Settings and filters are shared with the source by reference. Only the entry lists are
     * copied, so trimming never alters the full snapshot.
     */
    private static TerminalSnapshot trimmed(TerminalSnapshot src, int keepStacks, int keepMaid) {
        TerminalSnapshot s = new TerminalSnapshot();
        s.pickupAmount = src.pickupAmount;
        s.slotLocks = src.slotLocks;
        s.autoRefill = src.autoRefill;
        s.maxContainers = src.maxContainers;
        s.holdingGap = src.holdingGap;
        s.maidToChest = src.maidToChest;
        s.blacklist = src.blacklist;
        s.tagMatch = src.tagMatch;
        s.viaTerminal = src.viaTerminal;
        s.maidName = src.maidName;
        s.linkMissing = src.linkMissing;
        s.maidHasNoGap = src.maidHasNoGap;
        s.notOwner = src.notOwner;
        s.filters = src.filters;
        s.maidSlots = trimSlots(src.maidSlots, keepMaid);
        // Stacks are kept in entry order. Example: keepStacks 5 with entries holding 3 and 4
        // stacks keeps all 3 and then the first 2. Fluid data is always kept whole.
        int left = Math.max(0, keepStacks);
        for (TerminalSnapshot.Entry e : src.entries) {
            TerminalSnapshot.Entry c = new TerminalSnapshot.Entry(e.binding, e.status);
            c.blockId = e.blockId;
            c.tankSlots.addAll(e.tankSlots); c.fluids.addAll(e.fluids); c.capacities.addAll(e.capacities);
            int n = Math.min(e.stacks.size(), left);
            for (int i = 0; i < n; i++) { c.slots.add(e.slots.get(i)); c.stacks.add(e.stacks.get(i)); }
            left -= n;
            s.entries.add(c);
        }
        return s;
    }

    /**
     * Keeps the list length and slot positions. Non-empty stacks beyond the first keep are
     * replaced by the empty stack, so the client still sees the same slot layout.
     */
    private static List<ItemStack> trimSlots(List<ItemStack> src, int keep) {
        if (src.isEmpty()) return src;
        List<ItemStack> out = new ArrayList<>(src.size());
        int kept = 0;
        for (ItemStack st : src) {
            if (!st.m_41619_()) {
                if (kept >= keep) {
                    out.add(ItemStack.f_41583_);
                    continue;
                }
                kept++;
            }
            out.add(st);
        }
        return out;
    }

    /**
     * Encodes into a throwaway buffer and returns the written byte count. An encoding exception
     * counts as Integer.MAX_VALUE, so send treats it as oversized. The buffer is released in every
     * case.
     */
    private static int encodedSize(TerminalSnapshot snap) {
        FriendlyByteBuf probe = new FriendlyByteBuf(Unpooled.buffer());
        try {
            snap.encode(probe);
            return probe.writerIndex();
        } catch (RuntimeException ex) {
            return Integer.MAX_VALUE;
        } finally {
            probe.release();
        }
    }

    // ---------------------------------------------------------------- actions

    public static void handleAction(ServerPlayer sp, int type, int entryIndex, int slot) {
        // Players for whom m_5833_ is true cannot act, and unknown codes are ignored without a
        // reply.
        if (sp.m_5833_()) return;
        if (type < 0 || type > ACT_REFRESH) return;
        // Refresh is checked before the general action limit, so it is governed only by its own
        // 10-tick limit.
        if (type == ACT_REFRESH) {
            // Refreshes have their own, slower rate limit; too-fast requests get a rate-limited notice.
            if (!GapStore.allowAction(sp, 1, REFRESH_MIN_TICKS)) {
                if (GapStore.allowAction(sp, 3, 100)) {
                    message(sp, "msg.maidgap.too_fast", ChatFormatting.GRAY, null);
                }
                return;
            }
            send(sp, false);
            return;
        }
        // A request inside the one-tick action limit is dropped without a resend.
        if (!GapStore.allowAction(sp, 0, ACTION_MIN_TICKS)) return;
        // Cycling the pickup amount needs a gap target, but not a bound entry.
        if (type == ACT_CYCLE_PICKUP) {
            GapTarget target = gapTarget(sp);
            if (target.stack.m_41619_()) { message(sp, noTargetKey(target), ChatFormatting.RED, null); send(sp, false); return; }
            GapItemData.cyclePickupAmount(target.stack);
            syncGap(sp, target);
            send(sp, false);
            return;
        }
        // The auto-refill flag is stored per player in GapStore, not on the gap, so it works
        // without a gap target.
        if (type == ACT_TOGGLE_REFILL) {
            GapStore.setAutoRefill(sp, !GapStore.autoRefillOn(sp));
            send(sp, false);
            return;
        }

        // Every remaining action edits the gap. When there is none, the failure reason is shown
        // and a fresh snapshot is still sent so the terminal reflects it.
        GapTarget target = gapTarget(sp);
        ItemStack gap = target.stack;
        if (gap.m_41619_()) { message(sp, noTargetKey(target), ChatFormatting.RED, null); send(sp, false); return; }
        String dim = sp.m_9236_().m_46472_().m_135782_().toString();

        switch (type) {
            case ACT_TOGGLE_IO_MODE -> { GapItemData.toggleMaidToChest(gap); syncGap(sp, target); send(sp, false); }
            case ACT_TOGGLE_FILTER_MODE -> { GapItemData.toggleBlacklist(gap); syncGap(sp, target); send(sp, false); }
            case ACT_TOGGLE_TAG_MATCH  -> { GapItemData.toggleTagMatch(gap); syncGap(sp, target); send(sp, false); }
            case ACT_ADD_FILTER -> {
                List<Binding> list = GapItemData.bindings(gap, dim);
                // An out-of-range entry or slot, or an empty sample, adds nothing. The sample is
                // read from the live container, not from the snapshot. An existing filter is not
                // added twice, and the full message only appears when addFilter refuses.
                if (entryIndex >= 0 && entryIndex < list.size()) {
                    Resolved r = resolve(sp, list.get(entryIndex));
                    ItemStack sample = ItemStack.f_41583_;
                    if (r.status == 0 && r.items != null && slot >= 0 && slot < r.items.getSlots()) {
                        sample = r.items.getStackInSlot(slot);
                    }
                    if (!sample.m_41619_() && !GapItemData.containsFilter(gap, sample)
                            && !GapItemData.addFilter(gap, sample)) {
                        message(sp, "msg.maidgap.filter_full", ChatFormatting.RED, null);
                    }
                }
                syncGap(sp, target); send(sp, false);
            }
            case ACT_ADD_FILTER_INV -> {
                // Only player inventory slots 0 to 35 are accepted. Any other slot becomes an
                // empty sample and adds nothing.
                ItemStack sample = (slot >= 0 && slot < 36) ? sp.m_150109_().m_8020_(slot) : ItemStack.f_41583_;
                if (!sample.m_41619_() && !GapItemData.containsFilter(gap, sample)
                        && !GapItemData.addFilter(gap, sample)) {
                    message(sp, "msg.maidgap.filter_full", ChatFormatting.RED, null);
                }
                syncGap(sp, target); send(sp, false);
            }
            // The slot argument is passed to removeFilter as its slot argument, unchanged.
            case ACT_REMOVE_FILTER      -> { GapItemData.removeFilter(gap, slot); syncGap(sp, target); send(sp, false); }
            case ACT_CLEAR_FILTERS      -> { GapItemData.clearFilters(gap); syncGap(sp, target); send(sp, false); }
            // Any other code reaching here (0 to 2) targets a single bound entry.
            default -> handleBindingAction(sp, target, gap, dim, type, entryIndex, slot);
        }
    }

    private static void handleBindingAction(ServerPlayer sp, GapTarget target, ItemStack gap, String dim,
                                            int type, int entryIndex, int slot) {
        List<Binding> list = GapItemData.bindings(gap, dim);
        // The index refers to the same dimension-filtered list the snapshot was built from. A
        // stale index just resends the snapshot.
        if (entryIndex < 0 || entryIndex >= list.size()) { send(sp, false); return; }
        Binding b = list.get(entryIndex);

        // Resolved before the switch, even for unbind, which does not use the result.
        Resolved r = resolve(sp, b);

        switch (type) {
            case ACT_EXTRACT_ITEM -> {
                if (r.status == 0 && r.items != null) {
                    if (slot < 0 || slot >= r.items.getSlots()) { send(sp, false); return; }
                    ItemStack content = r.items.getStackInSlot(slot);
                    if (!content.m_41619_()) {
                        // Takes the gap's pickup amount or what the slot holds, whichever is
                        // smaller. Example: pickup 16 from a slot of 64 extracts 16; from a slot
                        // of 5, extracts 5. The player gets the stack through giveItemToPlayer.
                        int amount = Math.min(GapItemData.pickupAmount(gap), content.m_41613_());
                        ItemStack got = r.items.extractItem(slot, amount, false);
                        if (!got.m_41619_()) {
                            ItemHandlerHelper.giveItemToPlayer(sp, got);
                            r.blockEntity.m_6596_();
                            feedbackExtract(sp);
                        }
                    }
                } else statusMessage(sp, r.status);
                send(sp, false);
            }
            case ACT_EXTRACT_BUCKET -> {
                // A failed resolve shows its status message. A bad tank index, or an empty tank on
                // a resolved binding, only resends.
                if (r.status == 0 && r.fluids != null && slot >= 0 && slot < r.fluids.getTanks()) {
                    FluidStack tank = r.fluids.getFluidInTank(slot);
                    if (!tank.isEmpty()) {
                        // Less than one bucket of fluid is refused with the amounts, for example
                        // 600 of 1000, and nothing is drained.
                        if (tank.getAmount() < BUCKET_VOLUME) {
                            sp.m_5661_(Component.m_237110_("msg.maidgap.not_enough_fluid",
                                    tank.getDisplayName(), String.valueOf(tank.getAmount()), String.valueOf(BUCKET_VOLUME))
                                    .m_130940_(ChatFormatting.RED), true);
                        } else {
                            // Probe the fluid's filled bucket item first: if this fluid has no bucket, nothing is
                            // drained at all.
                            FluidStack oneBucket = new FluidStack(tank.getFluid(), BUCKET_VOLUME);
                            // The bucket for the fluid is looked up before draining. A fluid with
                            // no bucket item is refused and the tank is left untouched.
                            ItemStack bucket = FluidUtil.getFilledBucket(oneBucket);
                            if (bucket.m_41619_()) {
                                sp.m_5661_(Component.m_237110_("msg.maidgap.no_bucket",
                                        tank.getDisplayName()).m_130940_(ChatFormatting.RED), true);
                            } else {
                                // The drain executes for real. Only exactly 1000 counts as
                                // success; any other amount goes to the put-back path below.
                                FluidStack drained = r.fluids.drain(oneBucket, IFluidHandler.FluidAction.EXECUTE);
                                if (drained.getAmount() != BUCKET_VOLUME) {
                                    // Partial drain: try to put the drained fluid back into the tank.
                                    int returned = 0;
                                    // The drained amount is filled back. Example: 600 drained and
                                    // 600 refilled gives the drain_short message. If only 400 goes
                                    // back, the rollback_failed message is shown instead.
                                    if (!drained.isEmpty()) returned = r.fluids.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                                    if (returned < drained.getAmount()) {
                                        r.blockEntity.m_6596_();
                                        message(sp, "msg.maidgap.rollback_failed", ChatFormatting.RED, null);
                                    } else {
                                        sp.m_5661_(Component.m_237110_("msg.maidgap.drain_short",
                                                tank.getDisplayName(), String.valueOf(drained.getAmount()),
                                                String.valueOf(BUCKET_VOLUME))
                                                .m_130940_(ChatFormatting.RED), true);
                                    }
                                } else {
                                    ItemHandlerHelper.giveItemToPlayer(sp, bucket);
                                    r.blockEntity.m_6596_();
                                    feedbackExtract(sp);
                                }
                            }
                        }
                    }
                } else statusMessage(sp, r.status);
                send(sp, false);
            }
            case ACT_UNBIND -> {
                // Removes from the dimension's list and writes it back through setBindings. The
                // message uses the position read before removal.
                list.remove(entryIndex);
                GapItemData.setBindings(gap, list);
                syncGap(sp, target);
                feedbackUnbind(sp);
                message(sp, "msg.maidgap.unbound", ChatFormatting.GRAY, describe(b.pos()));
                send(sp, false);
            }
            default -> send(sp, false);
        }
    }

    public static void applySlotLocks(ServerPlayer sp, byte[] locks) {
        GapTarget target = gapTarget(sp);
        ItemStack gap = target.stack;
        if (gap.m_41619_()) { message(sp, noTargetKey(target), ChatFormatting.RED, null); return; }
        // The gap check comes first, so a missing target is reported even for a malformed lock
        // array. Arrays that are not exactly 38 bytes long are dropped silently.
        if (locks == null || locks.length != 38) return;
        GapItemData.setSlotLocks(gap, locks);
        syncGap(sp, target);
        int locked = 0;
        // Any non-zero byte counts as a locked slot in the count shown to the player.
        for (byte b : locks) if (b != 0) locked++;
        message(sp, "msg.maidgap.slots_saved", ChatFormatting.GREEN, String.valueOf(locked));
        send(sp, false);
    }

    // ---------------------------------------------------------------- auto refill

    /**
     * Restocks the player's main inventory from bound item containers: low stacks, remembered items that ran out,
     * and recently used items; at most three stacks per call.
     */
    public static void autoRefill(ServerPlayer sp) {
        // Needs the global config switch and the player's own flag. Players that are dead, or for
        // whom m_5833_ is true, are skipped.
        if (!MaidGapConfig.AUTO_REFILL_ENABLED.get() || !GapStore.autoRefillOn(sp)
                || sp.m_5833_() || sp.m_21224_()) return;

        String dim = sp.m_9236_().m_46472_().m_135782_().toString();
        // Gap items in the player's inventory, plus those held by nearby maids.
        List<ItemStack> gapStacks = new ArrayList<>();
        // Gaps are found anywhere in the inventory wrapper, not just in the first 36 slots used
        // for refilling.
        InvWrapper playerInv = new InvWrapper(sp.m_150109_());
        for (int i = 0; i < playerInv.getSlots(); i++) {
            ItemStack st = playerInv.getStackInSlot(i);
            if (isGapItem(st)) gapStacks.add(st);
        }
        if (tlmLoaded()) MaidLinkService.addNearbyMaidGaps(sp, gapStacks);

        List<Binding> bindings = new ArrayList<>();
        // Bindings from several gaps are merged by key, so a container bound on two gaps is only
        // used once.
        Set<String> seen = new HashSet<>();
        for (ItemStack gap : gapStacks) {
            for (Binding b : GapItemData.bindings(gap, dim)) {
                if (seen.add(b.key())) bindings.add(b);
            }
        }
        if (bindings.isEmpty()) return;

        // Only resolved item containers become sources. Fluid bindings and failed ones are
        // skipped.
        List<Resolved> sources = new ArrayList<>();
        for (Binding b : bindings) {
            Resolved r = resolve(sp, b);
            if (r.status == 0 && r.items != null) sources.add(r);
        }
        if (sources.isEmpty()) return;

        int threshold = MaidGapConfig.AUTO_REFILL_THRESHOLD.get();
        InvWrapper inv = new InvWrapper(sp.m_150109_());
        // Refilling is limited to the first 36 inventory slots, the same range insertMainInventory
        // fills.
        int mainSlots = Math.min(36, inv.getSlots());
        List<ItemStack> memory = GapStore.refillMemory(sp);
        List<ItemStack> next = new ArrayList<>();
        // Remember one of each stackable item that is at or below the threshold.
        for (int s = 0; s < mainSlots; s++) {
            ItemStack cur = inv.getStackInSlot(s);
            // Low stacks are remembered as a single-item copy, one per item. These copies let an
            // item be restocked after its last stack is used up.
            if (!cur.m_41619_() && cur.m_41741_() > 1 && cur.m_41613_() <= threshold && !containsSame(next, cur)) {
                ItemStack proto = cur.m_41777_();
                proto.m_41764_(1);
                next.add(proto);
            }
        }
        // Keep earlier remembered items that are now gone from the inventory, up to 24 entries.
        for (ItemStack old : memory) {
            // Old entries are only carried over while the list holds fewer than 24. The low stacks
            // found above are never dropped.
            if (next.size() >= 24) break;
            if (old.m_41741_() > 1 && !containsSame(next, old) && countOf(inv, old) == 0) next.add(old);
        }
        // The stored memory is only written when the set of items changed, ignoring order.
        if (!sameStacks(next, memory)) GapStore.setRefillMemory(sp, next);

        int refilled = 0;
        // Low stacks are topped up to their max size first. Example: with threshold 8, a slot of 5
        // items with max 64 asks for 59. Each step that moves anything counts toward the
        // three-per-call limit.
        for (int s = 0; s < mainSlots && refilled < 3; s++) {
            ItemStack cur = inv.getStackInSlot(s);
            if (!cur.m_41619_() && cur.m_41741_() > 1 && cur.m_41613_() <= threshold
                    && pullInto(sp, sources, cur, cur.m_41741_() - cur.m_41613_())) {
                refilled++;
                feedbackRefill(sp);
            }
        }
        // Remembered items that are no longer in the inventory come next, and ask for a full
        // stack.
        for (ItemStack proto : next) {
            if (refilled >= 3) break;
            if (proto.m_41741_() <= 1 || countOf(inv, proto) != 0) continue;
            if (pullInto(sp, sources, proto, proto.m_41741_())) {
                refilled++;
                feedbackRefill(sp);
            }
        }

        // Finally restock recently used items that are no longer in the inventory.
        for (ItemStack proto : GapStore.recentlyUsed(sp, RECENT_USE_WINDOW_TICKS)) {
            if (refilled >= 3) break;
            // Items already handled through memory are skipped. An item still in the inventory is
            // left alone, because only items that ran out are restocked here.
            if (countOf(inv, proto) != 0 || containsSame(next, proto)) continue;
            if (pullInto(sp, sources, proto, proto.m_41741_())) {
                refilled++;
                feedbackRefill(sp);
            }
        }
    }

    /** Pulls up to {@code need} items matching {@code match} into the main inventory; true if anything moved. */
    private static boolean pullInto(ServerPlayer sp, List<Resolved> sources, ItemStack match, int need) {
        // Returns false on zero or negative need or an empty match. Sources are visited in order
        // until need is met.
        if (need <= 0 || match.m_41619_()) return false;
        Inventory inv = sp.m_150109_();
        boolean anyMoved = false;
        for (Resolved r : sources) {
            IItemHandler h = r.items;
            boolean movedHere = false;
            for (int slot = 0; slot < h.getSlots() && need > 0; slot++) {
                ItemStack cs = h.getStackInSlot(slot);
                if (!cs.m_41619_() && ItemStack.m_150942_(cs, match)) {
                    int want = Math.min(need, cs.m_41613_());
                    if (want <= 0) continue;
                    // An extraction is simulated first, then an insertion is simulated, and only
                    // the amount that fits is really extracted. Example: 20 available but only 12
                    // room means 12 are taken and 8 stay in the container.
                    ItemStack sim = h.extractItem(slot, want, true);
                    if (sim.m_41619_()) continue;
                    int fit = sim.m_41613_() - insertMainInventory(inv, sim, true).m_41613_();
                    if (fit <= 0) continue;
                    ItemStack got = h.extractItem(slot, fit, false);
                    if (got.m_41619_()) continue;
                    ItemStack left = insertMainInventory(inv, got, false);
                    int put = got.m_41613_() - left.m_41613_();
                    if (put > 0) {
                        need -= put;
                        movedHere = true;
                    }
                    // If the real insertion takes less than simulated, the rest goes to the player
                    // through giveItemToPlayer, so nothing extracted is lost.
                    if (!left.m_41619_()) ItemHandlerHelper.giveItemToPlayer(sp, left);
                }
            }
            // m_6596_ is called on the block entity once per source that gave items, not once per
            // slot.
            if (movedHere && r.blockEntity != null) r.blockEntity.m_6596_();
            anyMoved |= movedHere;
        }
        return anyMoved;
    }

    private static ItemStack insertMainInventory(Inventory inv, ItemStack stack, boolean simulate) {
        // Works on a copy, so the argument is never modified. In simulate mode no slot is touched
        // and only the remainder is computed.
        ItemStack rest = stack.m_41777_();
        int slots = Math.min(36, inv.m_6643_());
        for (int i = 0; i < slots && !rest.m_41619_(); i++) {
            ItemStack slot = inv.m_8020_(i);
            // The first pass merges into matching partial stacks. The second pass uses empty
            // slots. Example: 40 items with one slot at 50 of 64 puts 14 there and 26 into the
            // first empty slot.
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, rest)) {
                int move = Math.min(slot.m_41741_() - slot.m_41613_(), rest.m_41613_());
                if (move > 0) {
                    rest.m_41774_(move);
                    if (!simulate) { slot.m_41769_(move); inv.m_6596_(); }
                }
            }
        }
        for (int i = 0; i < slots && !rest.m_41619_(); i++) {
            if (inv.m_8020_(i).m_41619_()) {
                // Each empty slot takes at most one max-size stack of the remainder.
                int move = Math.min(rest.m_41613_(), rest.m_41741_());
                if (!simulate) {
                    ItemStack put = rest.m_41777_(); put.m_41764_(move);
                    inv.m_6836_(i, put); inv.m_6596_();
                }
                rest.m_41774_(move);
            }
        }
        return rest;
    }

    /**
     * Sums matching counts over every wrapper slot, so items outside the main 36 slots also count
     * as present.
     */
    private static int countOf(InvWrapper inv, ItemStack proto) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack st = inv.getStackInSlot(i);
            if (!st.m_41619_() && ItemStack.m_150942_(st, proto)) n += st.m_41613_();
        }
        return n;
    }

    /**
     * Compares as sets: equal sizes, and every item of a also matches some item of b, with order
     * ignored.
     */
    private static boolean sameStacks(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (ItemStack x : a) if (!containsSame(b, x)) return false;
        return true;
    }

    private static boolean containsSame(List<ItemStack> list, ItemStack st) {
        for (ItemStack o : list) if (ItemStack.m_150942_(o, st)) return true;
        return false;
    }

    /**
     * Played once for each restock that moved items, so up to three times per autoRefill call.
     */
    private static void feedbackRefill(ServerPlayer sp) {
        if (MaidGapConfig.SOUND_FEEDBACK.get()) {
            sp.m_5496_(SoundEvents.f_12019_, 0.4f, 1.4f);
        }
    }

    // ---------------------------------------------------------------- feedback

    private static void feedbackBind(ServerPlayer player, Level target, BlockPos pos) {
        // Particles appear at the player always. They also appear above the block when it is in
        // the player's level and within the distance test on m_123314_. The cast of target relies
        // on it being the player's level.
        if (MaidGapConfig.PARTICLE_FEEDBACK.get()) {
            // Particles around the player, and above the bound block when it is nearby in the same level.
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        24, 0.4, 0.6, 0.4, 0.1);
            }
            if (player.m_9236_() == target && pos.m_123314_(player.m_20183_(), 32.0)) {
                ((ServerLevel) target).m_8767_(ParticleTypes.f_123760_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0,
                        pos.m_123343_() + 0.5, 30, 0.4, 0.4, 0.4, 0.1);
            }
        }
        if (MaidGapConfig.SOUND_FEEDBACK.get()) {
            player.m_5496_(SoundEvents.f_11852_, 0.6f, 1.3f);
        }
    }

    /**
     * Used both by the terminal's unbind action and by the toggle-off case of tryBindAt.
     */
    private static void feedbackUnbind(ServerPlayer player) {
        if (MaidGapConfig.PARTICLE_FEEDBACK.get() && player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    20, 0.4, 0.6, 0.4, 0.1);
        }
        if (MaidGapConfig.SOUND_FEEDBACK.get()) {
            player.m_5496_(SoundEvents.f_11888_, 0.6f, 1.1f);
        }
    }

    /**
     * Used for both item and bucket extraction, and only after something was actually handed out.
     */
    private static void feedbackExtract(ServerPlayer player) {
        if (MaidGapConfig.PARTICLE_FEEDBACK.get() && player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    6, 0.3, 0.3, 0.3, 0.02);
        }
        if (MaidGapConfig.SOUND_FEEDBACK.get()) {
            player.m_5496_(SoundEvents.f_12019_, 0.5f, 1.0f);
        }
    }

    // ---------------------------------------------------------------- plumbing

    /** Broadcasts pending changes of the player's open container menu. */
    public static void syncHeld(ServerPlayer sp) {
        // Null-tolerant. It only acts on the player's f_36096_ menu when one exists.
        if (sp != null && sp.f_36096_ != null) sp.f_36096_.m_38946_();
    }

    private static String describe(BlockPos p) {
        return p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_();
    }

    /**
     * Gives the namespace of the block's registry key, or an empty string when the block has no
     * key. The mod allow-list is checked on this value.
     */
    private static String namespaceOf(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key == null ? "" : key.m_135827_();
    }

    private static void statusMessage(ServerPlayer sp, int status) {
        // Maps resolve's status codes to translation keys. Status 0 and any unknown code produce
        // no message.
        String key = switch (status) {
            case 1 -> "maidgap.status.not_loaded";
            case 2 -> "maidgap.status.out_of_range";
            case 3 -> "maidgap.status.no_target";
            case 4 -> "maidgap.status.not_allowed";
            case 5 -> "maidgap.status.no_capability";
            default -> "maidgap.status.ok";
        };
        if (key.equals("maidgap.status.ok")) return;
        message(sp, key, ChatFormatting.RED, null);
    }

    /**
     * All text is translated on the client from the key. A non-null arg becomes its single
     * parameter, and the result goes to the actionbar in the given colour.
     */
    private static void message(ServerPlayer player, String key, ChatFormatting color, Object arg) {
        MutableComponent c = arg == null
                ? Component.m_237115_(key)
                : Component.m_237110_(key, arg);
        player.m_5661_(c.m_130940_(color), true);
    }
}
