/*
 * Draws a client-side terminal panel from a server-supplied TerminalSnapshot and turns clicks into
 * GapActionPacket messages sent through ModNetwork; the screen itself never changes any inventory.
 * m_7856_ lays out a fixed logical panel scaled to the window, adds the buttons and ends with
 * rebuildVisible, which filters the selected entry's stacks by the current tab into the paged list
 * that both rendering and clicking read. Rendering and the mouse handlers divide by the same
 * scale, so hit-tests line up with what is drawn. The tick handler asks for a fresh snapshot about
 * once a second, and updateSnapshot swaps it in and rebuilds the widgets while keeping the chosen
 * target, tab and page.
 */
package cn.ixvemex.generated.maidbettergap.client;

import cn.ixvemex.generated.maidbettergap.gap.ItemCategory;
import cn.ixvemex.generated.maidbettergap.gap.TerminalSnapshot;
import cn.ixvemex.generated.maidbettergap.network.GapActionPacket;
import cn.ixvemex.generated.maidbettergap.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Inventory Management Terminal — multi-target edition.
 *
 * Layout (logical GUI px, origin = left/top; the whole panel is a fixed 360x288):
 *   Row 1  target buttons
 *   Row 2  item category tabs
 *   Row 3  paged chest content grid (9x3); click item = take, Shift+click = toggle into the filter list
 *   Row 4  paging buttons + page indicator
 *   Row 5  player inventory: 9x3 storage rows + hotbar row
 *   Right  status, unbind / IO / filter / tag-match buttons, filter slots, bucket buttons for fluid targets
 *   Row 7  action bar: [Pickup][Auto-Refill][Slot config][Refresh][Close]
 *
 * Data comes from a server-authored {@link TerminalSnapshot}; the screen re-requests a
 * snapshot every second so inventories stay live.
 */
public class GapTerminalScreen extends Screen {

    // Fixed logical panel size. The screen is scaled to fit the viewport so all buttons plus
    // the bottom action bar stay visible at any window size / GUI scale.
    private static final int GW = 360, GH = 288;
    /**
     * Tab index order follows the enum declaration order; tab buttons and rebuildVisible both
     * index this array by the tab field.
     */
    private static final ItemCategory[] TABS = ItemCategory.values();

    /**
     * A page holds 27 cells, and both rendering and clicking map cell i on page p to visible index
     * p*27+i.
     */
    private static final int COLS = 9, ROWS = 3, PER_PAGE = COLS * ROWS; // 3-row item grid

    /**
     * All labels, buttons and grid contents are read from this snapshot. Only the constructor and
     * updateSnapshot replace it.
     */
    private TerminalSnapshot snap;
    /**
     * tab indexes TABS, page is zero-based, and selected indexes snap.entries. Changing the target
     * or the tab resets page to 0.
     */
    private int tab = 0;
    private int page = 0;
    private int selected = 0;

    /** One visible cell: a chest slot that matches the current tab. */
    private final class RowInfo {
        /**
         * slot is the container slot taken from the entry's slots list, not the cell position, so
         * packets name the real slot even after filtering.
         */
        final int slot;
        final ItemStack stack;
        RowInfo(int slot, ItemStack stack) { this.slot = slot; this.stack = stack; }
    }
    /**
     * Rebuilt only by rebuildVisible; render and click handlers read it by page offset.
     */
    private final List<RowInfo> visible = new ArrayList<>();

    // geometry computed in init() (logical coords)
    private float scale = 1f;   // fit-to-window scale (logical→screen conversion)
    /**
     * rx is the x of the right-hand column, left+196, shared by buttons, status text and filter
     * slots.
     */
    private int left, top, rx;
    private int gridLeft, gridTop, filterLeft, filterTop, invLeft, invTop, hotTop;
    /**
     * Counts ticks down to the next automatic refresh request; the first request goes out 20 ticks
     * after opening.
     */
    private int refreshCooldown = 20;

    public GapTerminalScreen(TerminalSnapshot snapshot) {
        super(Component.m_237115_("maidgap.gui.title"));
        this.snap = snapshot;
        clampSelection();
    }

    /** Called by the client packet handler whenever the server pushes a fresh snapshot. */
    public void updateSnapshot(TerminalSnapshot snapshot) {
        // Clamp before rebuilding, because the rebuild marks the selected target button and reads
        // currentEntry.
        this.snap = snapshot;
        clampSelection();
        this.m_232761_(); // re-run init(): buttons adapt to entry count / holdingGap / selection
    }

    /** Title shows which maid this console is bound to when opened via a Gap Terminal. */
    private Component titleComponent() {
        if (snap.viaTerminal) {
            // A null or empty name shows as "?", and a 20-character name is cut to its first 14
            // characters.
            String name = (snap.maidName == null || snap.maidName.isEmpty()) ? "?" : snap.maidName;
            if (name.length() > 14) name = name.substring(0, 14);
            return Component.m_237110_("maidgap.gui.title.terminal", name);
        }
        return Component.m_237115_("maidgap.gui.title");
    }

    /** Name of the linked maid, or an empty string if none. */
    public String linkedMaidName() {
        return snap.maidName == null ? "" : snap.maidName;
    }

    /** Keep {@link #selected} valid after the entry list shrinks. */
    private void clampSelection() {
        // Only lowers the index: with selected 4 and two entries left it becomes 1, and with no
        // entries it becomes 0.
        if (selected >= snap.entries.size()) selected = Math.max(0, snap.entries.size() - 1);
    }

    @Override
    protected void m_7856_() {
        // Fit the fixed 360x288 panel to the viewport (logical units), cap at native scale 1.
        scale = Math.min(1f, Math.min((f_96543_ - 4f) / GW, (f_96544_ - 4f) / GH));
        // A viewport of 4 or fewer units yields zero or a negative scale, which would break the
        // divisions below, so it falls back to 1.
        if (scale <= 0f) scale = 1f;
        // The window is measured in logical units so the panel can be centred in scaled space;
        // continuing the example, 300/0.822 rounds to 365 and 250/0.822 to 304.
        int logicalW = Math.round(f_96543_ / scale);
        int logicalH = Math.round(f_96544_ / scale);
        // Centre the panel but keep at least 2 units from the edge; the example gives left =
        // max(2, 5/2) = 2 and top = max(2, 16/2) = 8.
        left = Math.max(2, (logicalW - GW) / 2);
        top = Math.max(2, (logicalH - GH) / 2);
        rx = left + 196;

        gridLeft = left + 8;
        // The grid is 3 rows of 18 units (54), ending at top+106, just above the paging row.
        gridTop = top + 52;          // 3 rows (to top+106) + paging row at top+110
        // ===== Player inventory =====
        invLeft = left + 8;          // 9-col player storage (3x9) + hotbar row
        invTop = top + 136;          // storage block 3x18 = 54 (top+136..+190), hotbar 4 px gap
        hotTop = top + 194;
        // ===== Filters + control column =====
        filterLeft = rx;
        filterTop = top + 160;

        // target-switch buttons (row 1)
        for (int i = 0; i < snap.entries.size(); i++) {
            final int idx = i;
            // The marker goes on the selected target; its click handler selects, resets the page
            // and rebuilds, so the marker, right column and grid follow the new target.
            String mark = (idx == selected) ? "▶" : "  ";
            m_142416_(Button.m_253074_(
                    Component.m_237113_(mark).m_7220_(Component.m_237110_("maidgap.gui.bind_n", String.valueOf(idx + 1))),
                    btn -> { selected = idx; page = 0; this.m_232761_(); })
                    .m_252987_(left + 6 + i * 40, top + 16, 38, 16)
                    .m_253136_());
        }

        // ===== item-type category tabs (row 2: y=top+34) =====
        for (int i = 0; i < TABS.length; i++) {
            final int idx = i;
            // Switching category resets page to 0, because the page count differs for each
            // category.
            m_142416_(Button.m_253074_(
                    Component.m_237115_("maidgap.tab." + TABS[i].name().toLowerCase(Locale.ROOT)),
                    btn -> { tab = idx; page = 0; this.m_232761_(); })
                    .m_252987_(left + 6 + i * 46, top + 34, 44, 14)
                    .m_253136_());
        }

        // ===== paging buttons (row 4: y=top+110) =====
        m_142416_(Button.m_253074_(Component.m_237113_("◀"), btn -> {
            // Stops at page 0; there is no upper bound here because rebuildVisible clamps page to
            // the last page during the rebuild.
            if (page > 0) { page--; this.m_232761_(); }
        }).m_252987_(left + 8, top + 110, 30, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("▶"), btn -> {
            page++; this.m_232761_(); // clamped in rebuildVisible
        }).m_252987_(left + 42, top + 110, 30, 14).m_253136_());

        // ===== right column: unbind, IO direction, filter mode, tag match, clear filter, fluid buttons =====
        if (snap.holdingGap) {
            // detach button (only meaningful when something is bound)
            if (!snap.entries.isEmpty()) {
                // Sends action 2 with the selected target index. Shown only when at least one
                // entry exists.
                m_142416_(Button.m_253074_(Component.m_237115_("maidgap.gui.unbind"),
                        btn -> ModNetwork.sendToServer(new GapActionPacket(2, selected, 0)))
                        .m_252987_(rx, top + 84, 152, 14)
                        .m_253136_());
            }
            // IO direction toggle
            m_142416_(Button.m_253074_(
                    Component.m_237110_("maidgap.gui.io", Component.m_237115_(
                            snap.maidToChest ? "maidgap.io.maid_to_chest" : "maidgap.io.chest_to_maid")),
                    btn -> ModNetwork.sendToServer(new GapActionPacket(5, 0, 0)))
                    .m_252987_(rx, top + 100, 152, 14)
                    .m_253136_());
            // whitelist / blacklist filter; label shows state + used/total slots
            int used = 0;
            // used counts non-empty filter slots; the label shows it against 9, which matches the
            // 3x3 filter grid drawn during rendering.
            for (ItemStack f : snap.filters) if (!f.m_41619_()) used++;
            m_142416_(Button.m_253074_(
                    Component.m_237110_("maidgap.gui.filter",
                            Component.m_237115_(snap.blacklist ? "maidgap.filter.black" : "maidgap.filter.white"),
                            String.valueOf(used), String.valueOf(9)),
                    btn -> ModNetwork.sendToServer(new GapActionPacket(6, 0, 0)))
                    .m_252987_(rx, top + 116, 152, 14)
                    .m_253136_());
            // tag-match toggle: a whitelist/blacklist entry covers every same-category item
            Button tagBtn = Button.m_253074_(
                    Component.m_237110_("maidgap.gui.tag_match",
                            Component.m_237115_(snap.tagMatch ? "maidgap.gui.on" : "maidgap.gui.off")),
                    btn -> ModNetwork.sendToServer(new GapActionPacket(10, 0, 0)))
                    .m_252987_(rx, top + 132, 152, 14)
                    .m_253136_();
            tagBtn.m_257544_(Tooltip.m_257550_(Component.m_237115_("maidgap.gui.tag_tip")));
            m_142416_(tagBtn);
            // clear all filter slots in one click (only shown when there is something to clear)
            if (used > 0) {
                // The clear button appears only when at least one filter slot is filled.
                m_142416_(Button.m_253074_(Component.m_237115_("maidgap.gui.clear_filter"),
                        btn -> ModNetwork.sendToServer(new GapActionPacket(9, 0, 0)))
                        .m_252987_(rx + 58, top + 162, 94, 14)
                        .m_253136_());
            }
            TerminalSnapshot.Entry sel = currentEntry();
            // Bucket buttons appear only for a selected entry with status 0 and a fluid binding,
            // at most three, 16 units apart. fluids, tankSlots and capacities are read at the same
            // index i, and the packet carries the tank slot from tankSlots rather than i.
            if (sel != null && sel.status == 0 && sel.binding.isFluid()) {
                for (int i = 0; i < sel.fluids.size() && i < 3; i++) {
                    final int realSlot = sel.tankSlots.get(i);
                    FluidStack fs = sel.fluids.get(i);
                    Button b = Button.m_253074_(
                            Component.m_237110_("maidgap.gui.bucket_of", truncate(fs.getDisplayName().getString(), 8)),
                            btn -> ModNetwork.sendToServer(new GapActionPacket(1, selected, realSlot)))
                            .m_252987_(rx + 58, top + 180 + i * 16, 94, 14)
                            .m_253136_();
                    // The tooltip shows the fluid's full name, its amount and the matching
                    // capacity in mB, while the button label cuts the name to 8 characters.
                    b.m_257544_(Tooltip.m_257550_(Component.m_237113_(fs.getDisplayName().getString() + ": " + fs.getAmount() + "/" + sel.capacities.get(i) + " mB")));
                    m_142416_(b);
                }
            }
        }

        // ===== action bar (y=top+234) =====
        int by = top + 234;
        // The action bar sits below the hint lines at top+234. Pickup and auto-refill are always
        // shown, and their labels reflect the snapshot's amount and on/off state.
        Button pickup = Button.m_253074_(
                Component.m_237110_("maidgap.gui.pickup", String.valueOf(snap.pickupAmount)),
                btn -> ModNetwork.sendToServer(new GapActionPacket(4, 0, 0)))
                .m_252987_(left + 6, by, 86, 18)
                .m_253136_();
        pickup.m_257544_(Tooltip.m_257550_(Component.m_237115_("maidgap.gui.pickup_tip")));
        m_142416_(pickup);
        Button refill = Button.m_253074_(
                Component.m_237110_("maidgap.gui.refill",
                        snap.autoRefill ? Component.m_237115_("maidgap.gui.on").m_130940_(net.minecraft.ChatFormatting.GREEN)
                                : Component.m_237115_("maidgap.gui.off").m_130940_(net.minecraft.ChatFormatting.RED)),
                btn -> ModNetwork.sendToServer(new GapActionPacket(3, 0, 0)))
                .m_252987_(left + 96, by, 94, 18)
                .m_253136_();
        refill.m_257544_(Tooltip.m_257550_(Component.m_237115_("maidgap.gui.refill_tip")));
        m_142416_(refill);
        // Slot-lock config, only shown while holding a Gap.
        if (snap.holdingGap) {
            // Opens SlotConfigScreen with this screen as its parent and the snapshot's lock and
            // slot data; only added while holding a Gap.
            Button slotCfg = Button.m_253074_(
                    Component.m_237115_("maidgap.gui.slot_config"),
                    btn -> f_96541_.m_91152_(new SlotConfigScreen(this, snap.slotLocks, snap.maidSlots)))
                    .m_252987_(left + 194, by, 64, 18)
                    .m_253136_();
            slotCfg.m_257544_(Tooltip.m_257550_(Component.m_237115_("maidgap.gui.slot_tip")));
            m_142416_(slotCfg);
        }
        // Sends the same action 12 that the tick handler sends for the live refresh.
        m_142416_(Button.m_253074_(Component.m_237115_("maidgap.gui.refresh"),
                btn -> ModNetwork.sendToServer(new GapActionPacket(12, 0, 0)))
                .m_252987_(left + 262, by, 44, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("maidgap.gui.close"), btn -> this.m_7379_())
                .m_252987_(left + 310, by, 44, 18)
                .m_253136_());

        // Runs last on every rebuild, so the visible list matches the current snapshot, tab and
        // page before the next frame.
        rebuildVisible();
    }

    private TerminalSnapshot.Entry currentEntry() {
        // Returns null when there are no targets; the min() guards against a selected value that
        // has not yet been clamped.
        if (snap.entries.isEmpty()) return null;
        return snap.entries.get(Math.min(selected, snap.entries.size() - 1));
    }

    /** Recompute the visible filtered list for the current target + tab + page. */
    private void rebuildVisible() {
        visible.clear();
        TerminalSnapshot.Entry e = currentEntry();
        // Missing targets, non-zero statuses and fluid bindings leave the list empty, so the grid
        // draws only blank cells and grid clicks send nothing.
        if (e == null || e.status != 0 || e.binding.isFluid()) return;
        ItemCategory cat = TABS[tab];
        for (int i = 0; i < e.stacks.size(); i++) {
            ItemStack st = e.stacks.get(i);
            // Empty stacks never take a cell, so visible holds only real items.
            if (st.m_41619_()) continue;
            if (cat.matches(st)) visible.add(new RowInfo(e.slots.get(i), st));
        }
        // Example: 28 matches give maxPage = 27/27 = 1, so a page of 5 is pulled back to 1. With
        // no matches, -1/27 truncates to 0 and page becomes 0.
        int maxPage = Math.max(0, (visible.size() - 1) / PER_PAGE);
        if (page > maxPage) page = maxPage;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn before the pose is pushed, so it covers the whole unscaled window.
        this.m_280273_(g);
        // Fit-to-window: scale the whole panel; map mouse into logical space so hit-tests align.
        g.m_280168_().m_85836_();
        if (scale != 1f) {
            g.m_280168_().m_85841_(scale, scale, 1f);
            mouseX = Math.round(mouseX / scale);
            mouseY = Math.round(mouseY / scale);
        }
        // Panel fill first, then a 2-unit accent strip along its top edge.
        g.m_280509_(left, top, left + GW, top + GH, 0xF0101014);
        g.m_280509_(left, top, left + GW, top + 2, 0xFF8A2BE2);
        // vertical divider between chest area and right column
        g.m_280509_(rx - 6, top + 52, rx - 5, top + 226, 0xFF2A2A3A);

        // Buttons are drawn after the fills so they sit on top, using the logical mouse so their
        // hover highlight lines up.
        super.m_88315_(g, mouseX, mouseY, partialTick); // draws buttons

        // With a Gap held, the bind count sits in the top-right corner, so the title is centred
        // over the narrower span from left to left+268.
        int titleRight = snap.holdingGap ? left + GW - 92 : left + GW;
        g.m_280653_(this.f_96547_, titleComponent(), left + (titleRight - left) / 2, top + 4, 0xE0C8FF);

        if (snap.holdingGap) {
            Component count = Component.m_237110_("maidgap.gui.bind_count",
                    String.valueOf(snap.entries.size()), String.valueOf(snap.maxContainers));
            // The count is right-aligned by subtracting its measured text width from the panel's
            // right edge minus 4.
            g.m_280614_(this.f_96547_, count, left + GW - 4 - this.f_96547_.m_92852_(count), top + 4, 0xC8B4FF, false);
        }

        // ---- item grid ----
        int start = page * PER_PAGE;
        int hoverIdx = -1;
        // Every cell background is drawn. Items appear only where page data exists, and hoverIdx
        // records the visible index, not the cell index.
        for (int i = 0; i < PER_PAGE; i++) {
            int row = i / COLS, col = i % COLS;
            int x = gridLeft + col * 18, y = gridTop + row * 18;
            g.m_280509_(x, y, x + 18, y + 18, 0x30FFFFFF);
            int dataIdx = start + i;
            if (dataIdx < visible.size()) {
                RowInfo info = visible.get(dataIdx);
                g.m_280480_(info.stack, x + 1, y + 1);
                g.m_280370_(this.f_96547_, info.stack, x + 1, y + 1);
                if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) hoverIdx = dataIdx;
            }
        }
        // Rounding-up division: 28 items give (28+26)/27 = 2 pages. An empty list still shows 1
        // page.
        int totalPages = Math.max(1, (visible.size() + PER_PAGE - 1) / PER_PAGE);
        g.m_280614_(this.f_96547_, Component.m_237110_("maidgap.gui.page", String.valueOf(page + 1), String.valueOf(totalPages)),
                left + 78, top + 114, 0xC0C0C0, false);

        // ===== Player inventory: storage 3x9 + hotbar =====
        net.minecraft.world.entity.player.Inventory inv =
                (f_96541_ != null && f_96541_.f_91074_ != null) ? f_96541_.f_91074_.m_150109_() : null;
        int hoverInv = -1;
        // Without a client player the inventory block is skipped, and hoverInv stays -1.
        if (inv != null) {
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.inv_label").m_130940_(net.minecraft.ChatFormatting.GRAY),
                    invLeft, top + 126, 0xA0A0A0, false);
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++) {
                    // Storage rows use inventory indices 9 to 35; row 1, col 2 gives 9+9+2 = 20.
                    int idx = 9 + row * 9 + col;
                    int x = invLeft + col * 18, y = invTop + row * 18;
                    if (drawInvSlot(g, inv, idx, x, y, mouseX, mouseY)) hoverInv = idx;
                }
            // The hotbar row, indices 0 to 8, is drawn at hotTop, 4 units below the storage block.
            for (int col = 0; col < 9; col++) {
                int x = invLeft + col * 18;
                if (drawInvSlot(g, inv, col, x, hotTop, mouseX, mouseY)) hoverInv = col;
            }
        }
        // hint line showing the container limit
        g.m_280614_(this.f_96547_, Component.m_237110_("maidgap.gui.hint3",
                String.valueOf(snap.maxContainers)).m_130940_(net.minecraft.ChatFormatting.DARK_GRAY),
                left + 6, top + 220, 0x909090, false);

        // bottom hint lines
        g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.hint").m_130940_(net.minecraft.ChatFormatting.GRAY),
                left + 6, top + 258, 0xA0A0A0, false);
        g.m_280614_(this.f_96547_, Component.m_237115_(
                snap.viaTerminal ? "maidgap.gui.hint2.terminal" : "maidgap.gui.hint2").m_130940_(net.minecraft.ChatFormatting.GRAY),
                left + 6, top + 268, 0xA0A0A0, false);

        // status column
        if (snap.viaTerminal && snap.notOwner) {
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.not_owner").m_130940_(net.minecraft.ChatFormatting.RED),
                    rx, top + 60, 0xFF8080, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.not_owner.2").m_130940_(net.minecraft.ChatFormatting.GRAY),
                    rx, top + 72, 0xC0C0C0, false);
        } else if (snap.viaTerminal && snap.linkMissing) {
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.link_missing").m_130940_(net.minecraft.ChatFormatting.RED),
                    rx, top + 60, 0xFF8080, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.link_missing.2").m_130940_(net.minecraft.ChatFormatting.GRAY),
                    rx, top + 72, 0xC0C0C0, false);
        } else if (snap.viaTerminal && snap.maidHasNoGap) {
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.maid_no_gap").m_130940_(net.minecraft.ChatFormatting.RED),
                    rx, top + 60, 0xFF8080, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.maid_no_gap.2").m_130940_(net.minecraft.ChatFormatting.GRAY),
                    rx, top + 72, 0xC0C0C0, false);
        } else if (!snap.holdingGap) {
            g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.nogap").m_130940_(net.minecraft.ChatFormatting.RED),
                    rx, top + 60, 0xFF8080, false);
        } else {
            TerminalSnapshot.Entry e = currentEntry();
            if (e == null) {
                g.m_280614_(this.f_96547_, Component.m_237115_("maidgap.gui.empty").m_130940_(net.minecraft.ChatFormatting.GRAY),
                        rx, top + 60, 0xC0C0C0, false);
            } else {
                // The icon is drawn only when blockIcon resolves the id; the position text reads
                // as "x, y, z @ dim" with a shortened dimension.
                ItemStack icon = blockIcon(e.blockId);
                if (!icon.m_41619_()) g.m_280480_(icon, rx, top + 52);
                String posText = e.binding.pos().m_123341_() + ", " + e.binding.pos().m_123342_() + ", "
                        + e.binding.pos().m_123343_() + " @ " + shortDim(e.binding.dimension());
                g.m_280614_(this.f_96547_, Component.m_237113_(posText), rx + 20, top + 56, 0xE0E0E0, false);
                // The status code picks a translation key; for example, status 2 gives
                // maidgap.status.out_of_range, drawn red because only status 0 is green.
                g.m_280614_(this.f_96547_,
                        Component.m_237115_("maidgap.status." + statusKey(e.status)).m_130940_(statusFormat(e.status)),
                        rx + 20, top + 68, 0xFFFFFF, false);
            }
        }

        // filter slots (3x3 block in the right column)
        int hoverFilter = -1;
        if (snap.holdingGap) {
            g.m_280614_(this.f_96547_,
                    Component.m_237115_(snap.blacklist ? "maidgap.filter.black" : "maidgap.filter.white")
                            .m_130940_(snap.blacklist ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GREEN),
                    filterLeft, filterTop - 11, 0xC8B4FF, false);
            // Nine cells are always drawn, but only filled slots that exist in snap.filters draw
            // an item, get the tag hint or register a hover.
            for (int i = 0; i < 9; i++) {
                int row = i / 3, col = i % 3;
                int x = filterLeft + col * 18, y = filterTop + row * 18;
                g.m_280509_(x, y, x + 18, y + 18, 0x40FFFFFF); // filter slot background
                if (i < snap.filters.size() && !snap.filters.get(i).m_41619_()) {
                    g.m_280480_(snap.filters.get(i), x + 1, y + 1);
                    if (snap.tagMatch) g.m_280056_(this.f_96547_, "#", x + 10, y + 9, 0xFFD700, true); // tag-covers hint
                    if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) hoverFilter = i;
                }
            }
        }

        // tooltips: item grid, filter slot, or player inventory
        if (hoverIdx >= 0 && snap.holdingGap) {
            List<Component> lines = Screen.m_280152_(this.f_96541_, visible.get(hoverIdx).stack);
            lines.add(Component.m_237110_("maidgap.gui.click_pick", String.valueOf(snap.pickupAmount))
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW));
            lines.add(Component.m_237110_("maidgap.gui.shift_filter",
                    Component.m_237115_(snap.blacklist ? "maidgap.filter.black" : "maidgap.filter.white"))
                    .m_130940_(net.minecraft.ChatFormatting.GOLD));
            g.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
        } else if (hoverIdx >= 0) {
            g.m_280677_(this.f_96547_, Screen.m_280152_(this.f_96541_, visible.get(hoverIdx).stack), Optional.empty(), mouseX, mouseY);
        } else if (hoverFilter >= 0) {
            java.util.ArrayList<Component> lines = new java.util.ArrayList<>(
                    Screen.m_280152_(this.f_96541_, snap.filters.get(hoverFilter)));
            lines.add(Component.m_237115_("maidgap.gui.click_remove").m_130940_(net.minecraft.ChatFormatting.YELLOW));
            // With tag matching on, the tooltip lists up to three tag ids but reports the full
            // count; five tags show count 5 with three listed.
            if (snap.tagMatch) {
                java.util.List<net.minecraft.resources.ResourceLocation> tags =
                        cn.ixvemex.generated.maidbettergap.gap.TagMatcher.categoryTagIds(snap.filters.get(hoverFilter));
                if (tags.isEmpty()) {
                    lines.add(Component.m_237115_("maidgap.gui.tag_none").m_130940_(net.minecraft.ChatFormatting.GRAY));
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < tags.size() && i < 3; i++) {
                        if (i > 0) sb.append("  ");
                        sb.append('#').append(tags.get(i));
                    }
                    lines.add(Component.m_237110_("maidgap.gui.tag_covers", String.valueOf(tags.size()), sb.toString())
                            .m_130940_(net.minecraft.ChatFormatting.AQUA));
                }
            }
            g.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
        } else if (hoverInv >= 0 && inv != null && !inv.m_8020_(hoverInv).m_41619_()) {
            // Inventory slot tooltip: item stack info + click hint
            java.util.ArrayList<Component> lines = new java.util.ArrayList<>(
                    Screen.m_280152_(this.f_96541_, inv.m_8020_(hoverInv)));
            if (snap.holdingGap) {
                lines.add(Component.m_237110_("maidgap.gui.inv_click",
                        Component.m_237115_(snap.blacklist ? "maidgap.filter.black" : "maidgap.filter.white"))
                        .m_130940_(net.minecraft.ChatFormatting.GOLD));
            }
            g.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
        }
        // Pops the pose pushed at the start of the frame; the push and pop must stay paired, or
        // the scale would carry into later drawing.
        g.m_280168_().m_85849_();
    }

    /** Draw one player inventory slot, return true if hovered. */
    private boolean drawInvSlot(GuiGraphics g, net.minecraft.world.entity.player.Inventory inv, int idx, int x, int y,
                                int mouseX, int mouseY) {
        // The background is always drawn, and a hover is reported even for an empty slot; callers
        // check emptiness themselves.
        g.m_280509_(x, y, x + 18, y + 18, 0x30FFFFFF);
        ItemStack st = inv.m_8020_(idx);
        if (!st.m_41619_()) {
            g.m_280480_(st, x + 1, y + 1);
            g.m_280370_(this.f_96547_, st, x + 1, y + 1);
        }
        if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) return true;
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int mouseButton) {
        // screen → logical coordinates before any hit-testing / super dispatch
        mouseX /= scale;
        mouseY /= scale;
        // Buttons get the click first. After that, only left-clicks while holding a Gap reach the
        // filter, inventory and grid checks.
        if (super.m_6375_(mouseX, mouseY, mouseButton)) return true;
        if (mouseButton != 0 || !snap.holdingGap) return false;
        // remove a filter item (left-click a filter slot)
        for (int i = 0; i < 9 && i < snap.filters.size(); i++) {
            int row = i / 3, col = i % 3;
            int x = filterLeft + col * 18, y = filterTop + row * 18;
            // Clicking a filled filter slot sends action 8 with its index. Empty slots fall
            // through to the later checks.
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                if (!snap.filters.get(i).m_41619_()) {
                    ModNetwork.sendToServer(new GapActionPacket(8, 0, i));
                    return true;
                }
            }
        }
        // click a player inventory slot; only non-empty slots are sent to the server
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            // An inventory slot hit consumes the click even when the slot is empty; only non-empty
            // slots send action 11 with the inventory index.
            int idx = playerInvSlotAt(mouseX, mouseY);
            if (idx >= 0) {
                if (!f_96541_.f_91074_.m_150109_().m_8020_(idx).m_41619_()) {
                    ModNetwork.sendToServer(new GapActionPacket(11, 0, idx));
                }
                return true;
            }
        }
        // then item grid (only meaningful while a target is selected)
        TerminalSnapshot.Entry e = currentEntry();
        // Grid clicks need a target. visible can still be empty for fluid or non-zero-status
        // targets, and then nothing is sent.
        if (e == null) return false;
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int row = i / COLS, col = i % COLS;
            int x = gridLeft + col * 18, y = gridTop + row * 18;
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                int dataIdx = start + i;
                if (dataIdx < visible.size()) {
                    int realSlot = visible.get(dataIdx).slot;
                    // With Shift held, action 7 is sent, otherwise action 0; both carry the
                    // selected target and the real container slot.
                    if (m_96638_()) {
                        // Shift+click -> toggle into the filter list
                        ModNetwork.sendToServer(new GapActionPacket(7, selected, realSlot));
                    } else {
                        ModNetwork.sendToServer(new GapActionPacket(0, selected, realSlot));
                    }
                    return true;
                }
            }
        }
        // Returning false lets the click pass on to other handlers.
        return false;
    }

    /**
     * Hit-test the player inventory: returns the slot index (0..35) or -1 if the point
     * isn't on an inventory slot.
     */
    private int playerInvSlotAt(double mouseX, double mouseY) {
        // Uses the same layout as rendering: a click inside the first storage cell
        // (invLeft..invLeft+17, invTop..invTop+17) gives 9, and the first hotbar cell gives 0.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) {
                int x = invLeft + col * 18, y = invTop + row * 18;
                if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) return 9 + row * 9 + col;
            }
        for (int col = 0; col < 9; col++) {
            int x = invLeft + col * 18;
            if (mouseX >= x && mouseX < x + 18 && mouseY >= hotTop && mouseY < hotTop + 18) return col;
        }
        return -1;
    }

    /** Convert screen coordinates into the scaled panel's logical space. */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int mouseButton) {
        // Release events are scaled as well, so buttons receive press and release in the same
        // logical space.
        return super.m_6348_(mouseX / scale, mouseY / scale, mouseButton);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int mouseButton, double dragX, double dragY) {
        // The drag position and drag deltas are divided by the same scale, keeping drags
        // consistent with the scaled panel.
        return super.m_7979_(mouseX / scale, mouseY / scale, mouseButton, dragX / scale, dragY / scale);
    }

    /** Requests a fresh snapshot about once a second. */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // Decrements each tick and returns until it reaches 0; from 20, the request goes out on
        // the 20th tick and the counter resets, which is about once per second at 20 ticks per
        // second.
        if (--refreshCooldown > 0) return;
        refreshCooldown = 20; // ~1 Hz live refresh
        ModNetwork.sendToServer(new GapActionPacket(12, 0, 0));
    }

    @Override
    public boolean m_7043_() { return false; }

    private static ItemStack blockIcon(String blockId) {
        // Returns an empty stack for a null or empty id, an id that fails to parse, or an id with
        // no registered block, so the caller draws no icon.
        if (blockId == null || blockId.isEmpty()) return ItemStack.f_41583_;
        ResourceLocation id = ResourceLocation.m_135820_(blockId);
        if (id == null) return ItemStack.f_41583_;
        net.minecraft.world.level.block.Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) return ItemStack.f_41583_;
        return new ItemStack(block.m_5456_());
    }

    private static String truncate(String s, int max) {
        // Cuts to the first max characters with no ellipsis; fluid names on bucket buttons use 8.
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static String shortDim(String dim) {
        // Drops the namespace and keeps at most 12 characters: "minecraft:the_nether" gives
        // "the_nether", and "modid:some_long_dimension" gives "some_long_di".
        int idx = dim.indexOf(':');
        String s = idx >= 0 ? dim.substring(idx + 1) : dim;
        return s.length() > 12 ? s.substring(0, 12) : s;
    }

    private static String statusKey(int status) {
        // Codes 0 to 4 have their own keys; any other code, including negatives, maps to
        // no_capability.
        return switch (status) {
            case 0 -> "ok";
            case 1 -> "not_loaded";
            case 2 -> "out_of_range";
            case 3 -> "no_target";
            case 4 -> "not_allowed";
            default -> "no_capability";
        };
    }

    private static net.minecraft.ChatFormatting statusFormat(int status) {
        // Only status 0 is shown in green; every other code is red.
        return status == 0 ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED;
    }
}
