/*
 * Builds a client-side editor where the player picks item stacks from their inventory or the
 * creative item list, adjusts counts, names and prices the bundle, and sends it through
 * NetworkHandler.sendShopEdit; the same screen shows existing entries from ClientCustomShop, each
 * with a delete box. Every position is stored as a design-space y offset, and dy maps it to screen
 * space minus the current scroll. layoutWidgets reapplies that mapping to every placed widget each
 * frame, so a new widget must go through place to scroll with the body. Palette data flows from
 * sourceItems to filtered (by search text) to the current 40-cell page; clicking a cell adds a
 * stack to selected, and the active slot in selected drives the count box and the NBT preview. An
 * outside click, the header X and Tab all go through m_7379_, which opens ShopScreen.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Creator/editor for player-listed custom shop entries: a palette of inventory or creative items,
 * a selection list (counts 1..64), a live NBT readout, name, price and optional listing-limit
 * fields, plus a paged list of existing listings with a delete button. The panel scrolls when the
 * window is smaller than the design size.
 */
@OnlyIn(Dist.CLIENT)
public final class CustomShopEditScreen extends Screen {
    /**
     * Full panel size; the panel never grows past it, and when the window is shorter the
     * difference DESIGN_H - panelH becomes the scroll range.
     */
    private static final int DESIGN_W = 460;
    private static final int DESIGN_H = 372;
    private static final int PAD = 12;
    private static final int HEADER_H = 30;

    /**
     * The palette is 8 × 5 = 40 cells of 22 px, a 176-px-wide block; maxPage, the click hit test
     * and the draw loop all use GRID_COLS * GRID_ROWS as the page size.
     */
    private static final int GRID_COLS = 8;
    private static final int GRID_ROWS = 5;
    private static final int CELL = 22;
    private static final int SEL_COLS = 8;
    private static final int SEL_CELL = 20;
    /**
     * Listing cards shown side by side; drawContent and the click handler both derive the card
     * width from this value, so their geometry has to stay in step.
     */
    private static final int ENTRY_PER_PAGE = 4;
    /**
     * Upper bound for every selected count, applied by addSelected, applyCount and stepCount.
     */
    private static final int STACK_LIMIT = 64;

    // Design-space y offsets from the panel top.
    private static final int TOOL_OFF = 34;
    /**
     * Both column boxes start at BODY_OFF, which works out to 58.
     */
    private static final int BODY_OFF = TOOL_OFF + 24;

    /**
     * The column boxes span 58 to 308 in design space, ending just above STATUS_OFF (312), so the
     * status line sits below them.
     */
    private static final int COLS_H = 250;
    private static final int GRID_OFF = BODY_OFF + 18;
    /**
     * Works out to 76 + 5 * 22 + 6 = 192, just under the last grid row; the pager buttons follow
     * at 208 and the hint text at 232.
     */
    private static final int GRID_PAGE_OFF = GRID_OFF + GRID_ROWS * CELL + 6;
    private static final int GRID_PAGER_OFF = GRID_PAGE_OFF + 16;
    private static final int LEFT_HINT_OFF = GRID_PAGER_OFF + 24;

    private static final int SEL_TITLE_OFF = BODY_OFF + 3;
    private static final int SEL_OFF = BODY_OFF + 20;
    private static final int SEL_PAGE_OFF = SEL_OFF + SEL_CELL + 4;
    /**
     * In the right column the selection row sits at 78, its pager at 102 and the count row at 116.
     */
    private static final int COUNT_OFF = SEL_PAGE_OFF + 14;

    private static final int NAME_LABEL_OFF = COUNT_OFF + 24;
    private static final int NAME_BOX_OFF = NAME_LABEL_OFF + 12;
    private static final int PRICE_LABEL_OFF = NAME_BOX_OFF + 24;
    private static final int PRICE_BOX_OFF = PRICE_LABEL_OFF + 12;
    private static final int KIND_OFF = PRICE_BOX_OFF + 2;
    private static final int NBT_TITLE_OFF = KIND_OFF + 22;
    private static final int NBT_LINE_OFF = NBT_TITLE_OFF + 12;
    /**
     * The name box lands at 152, the price and limit boxes at 188, the kind text at 190, and the
     * NBT title, lines and hint at 212, 224 and 242.
     */
    private static final int NBT_AUTO_OFF = NBT_LINE_OFF + 18;

    private static final int SAVE_OFF = NBT_AUTO_OFF + 22;
    private static final int STATUS_OFF = SAVE_OFF + 48;
    private static final int LIST_OFF = STATUS_OFF + 8;
    private static final int LIST_TITLE_OFF = LIST_OFF + 4;
    /**
     * SAVE_OFF comes to 264, STATUS_OFF to 312, LIST_OFF to 320 and the cards to 340; 30-px cards
     * end at 370, inside DESIGN_H of 372.
     */
    private static final int LIST_CARD_OFF = LIST_OFF + 20;

    private static final int COL_PANEL = 0xFF0E1218, COL_DEEP = 0xFF0A0D12, COL_BORDER = 0x24FFFFFF;
    private static final int COL_TEXT = 0xFFEDF2F7, COL_MUTED = 0xFF8A97A6, COL_DIM = 0xFF5C6875;
    private static final int COL_ACCENT = 0xFF35D3C0, COL_BAD = 0xFFFF6B6B, COL_GOOD = 0xFF6FDC8C;
    private static final int COL_HOVER = 0x3335D3C0;

    private int left;
    private int top;
    private int panelW;
    private int panelH;
    /**
     * Design pixels by which the body is shifted up; every assignment clamps it into
     * 0..maxScroll().
     */
    private int scroll;
    /**
     * Set when a press lands on the scroll track and cleared on any release; while it is set, drag
     * events move the scroll position instead of going to super.
     */
    private boolean draggingScroll;

    private int source; // 0 = inventory, 1 = creative
    private int page;       // grid page
    private int entryPage;  // listing page
    private int selPage;    // selection page
    private int activeSlot = -1; // selection index whose count the counter box edits

    /**
     * Owned copies whose counts are edited in place by the counter box, the step buttons and
     * right-clicks; saveListing sends this list.
     */
    private final List<ItemStack> selected = new ArrayList<>();
    /**
     * The deduplicated palette for the current source; filtered is the subset matching the search
     * text, and it is the list that the grid pages, draws and hit-tests index into.
     */
    private List<ItemStack> sourceItems = new ArrayList<>();
    private List<ItemStack> filtered = new ArrayList<>();
    /**
     * Set by search box edits; the tick handler or the next frame rebuilds filtered once, instead
     * of on each key event.
     */
    private boolean filterDirty = true;
    /**
     * Copy of the active slot's stack, used only for the NBT readout; it is reset to the empty
     * stack whenever no slot is active.
     */
    private ItemStack preview = ItemStack.f_41583_;

    private EditBox nameBox;
    private EditBox priceBox;
    private EditBox limitBox;
    private EditBox countBox;
    private EditBox searchBox;

    /**
     * Status text resolved by flash; it is drawn until messageTicks, decremented once per tick,
     * reaches zero.
     */
    private String message = "";
    private int messageTicks;

    /**
     * Parallel lists: index i in both describes one placed widget and its design y offset.
     */
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final List<Integer> widgetOffsets = new ArrayList<>();

    public CustomShopEditScreen() {
        super(Component.m_237115_("gui.swarm_drones.custom.title"));
    }

    /**
     * Example: with top 4 and scroll 40, SAVE_OFF 264 lands at screen y 228.
     */
    private int dy(int off) {
        return top + off - scroll;
    }

    private int contentW() {
        return panelW - PAD * 2;
    }

    private int leftW() {
        // 52% of the content width, truncated; with panelW 392, contentW is 368, so leftW is 191
        // and rightW is 368 - 191 - 8 = 169.
        return (int) (contentW() * 0.52);
    }

    private int rightX() {
        return left + PAD + leftW() + 8;
    }

    private int rightW() {
        return contentW() - leftW() - 8;
    }

    private int gridX() {
        // Centres the 176-px grid in the left column, so with leftW 191 the inset is (191 - 176) /
        // 2 = 7; in a narrower column the max(0, …) pins the grid to the left edge.
        return left + PAD + Math.max(0, (leftW() - GRID_COLS * CELL) / 2);
    }

    private int gridY() {
        return dy(GRID_OFF);
    }

    private int selY() {
        return dy(SEL_OFF);
    }

    private int listY() {
        return dy(LIST_OFF);
    }

    private int maxScroll() {
        // Example: a 300-px-high window gives panelH 292 and 80 px of scroll; a window of 380 px
        // or more gives panelH 372 and no scroll.
        return Math.max(0, DESIGN_H - panelH);
    }

    private static int clampInt(int v, int lo, int hi) {
        // Assumes lo <= hi; callers pass 0..maxScroll(), whose upper bound is never negative.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private void place(Button w, int off) {
        // Hands the widget to m_142416_ and records its design offset, so layoutWidgets can move
        // it as the scroll changes; the two overloads differ only in parameter type.
        m_142416_(w);
        widgets.add(w);
        widgetOffsets.add(off);
    }

    private void place(EditBox w, int off) {
        m_142416_(w);
        widgets.add(w);
        widgetOffsets.add(off);
    }

    private void layoutWidgets() {
        // Re-clamps scroll first because the panel size may have changed since it was last set,
        // then sets each widget's y from its stored offset; x is not touched, so horizontal
        // positions stay where they were built.
        scroll = clampInt(scroll, 0, maxScroll());
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).m_253211_(dy(widgetOffsets.get(i)));
        }
    }

    /**
     * Recomputes the panel geometry, clears this screen's widget lists, reloads the palette, then
     * creates and places every widget at its current scrolled y. Clearing widgets and
     * widgetOffsets first keeps the two lists matched to the widgets built in this pass.
     * rebuildSources resets the grid page to 0, while selected, source and the listing page carry
     * over.
     */
    @Override
    protected void m_7856_() {
        // Panel is capped to the design size; smaller windows scroll the content.
        this.panelW = Math.min(DESIGN_W, Math.max(320, this.f_96543_ - 8));
        // Width is at least 320 even in a narrower window, so left can go negative; height is at
        // least 120. Example: a 400-px-wide window gives panelW 392 and left 4.
        this.panelH = Math.min(DESIGN_H, Math.max(120, this.f_96544_ - 8));
        this.left = (this.f_96543_ - this.panelW) / 2;
        // top never goes above 2, even when the window is shorter than panelH.
        this.top = Math.max(2, (this.f_96544_ - this.panelH) / 2);
        this.scroll = clampInt(this.scroll, 0, maxScroll());

        widgets.clear();
        widgetOffsets.clear();
        // On the first pass searchBox is still null, so rebuildFiltered treats the query as empty
        // and copies the whole palette.
        rebuildSources();
        rebuildFiltered();

        int rx = rightX();
        int rw = rightW();

        // Source toggle (top-left of the left column).
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.custom.source.inventory"),
                        b -> switchSource(0)).m_252987_(left + PAD, dy(TOOL_OFF), 64, 18).m_253136_(),
                TOOL_OFF);
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.custom.source.creative"),
                        b -> switchSource(1)).m_252987_(left + PAD + 68, dy(TOOL_OFF), 64, 18).m_253136_(),
                TOOL_OFF);

        // Search box fills the rest of the tool row.
        int searchX = left + PAD + 140;
        // Fills the row after the two 64-px toggles (which start at +140), leaving 26 px on the
        // right, with a floor of 60 px.
        int searchW = Math.max(60, panelW - PAD - 140 - 26);
        searchBox = new EditBox(this.f_96547_, searchX, dy(TOOL_OFF), searchW, 18,
                Component.m_237115_("gui.swarm_drones.custom.search"));
        searchBox.m_94199_(32);
        searchBox.m_257771_(Component.m_237115_("gui.swarm_drones.custom.search"));
        // Only marks the filter dirty; the list is rebuilt in the tick handler or at the start of
        // the next frame.
        searchBox.m_94151_(s -> filterDirty = true);
        place(searchBox, TOOL_OFF);

        // Grid pager.
        place(Button.m_253074_(Component.m_237113_("<"), b -> flipPage(-1))
                .m_252987_(left + PAD, dy(GRID_PAGER_OFF), 20, 18).m_253136_(), GRID_PAGER_OFF);
        place(Button.m_253074_(Component.m_237113_(">"), b -> flipPage(1))
                .m_252987_(left + PAD + 24, dy(GRID_PAGER_OFF), 20, 18).m_253136_(), GRID_PAGER_OFF);

        // Selection pager (next to the selection row).
        int pagerX = rx + SEL_COLS * SEL_CELL + 4;
        place(Button.m_253074_(Component.m_237113_("<"), b -> flipSelPage(-1))
                .m_252987_(pagerX, dy(SEL_PAGE_OFF), 16, 14).m_253136_(), SEL_PAGE_OFF);
        place(Button.m_253074_(Component.m_237113_(">"), b -> flipSelPage(1))
                .m_252987_(pagerX + 18, dy(SEL_PAGE_OFF), 16, 14).m_253136_(), SEL_PAGE_OFF);

        // Selected-stack counter [1..64] + adjust buttons + undo.
        countBox = new EditBox(this.f_96547_, rx + 30, dy(COUNT_OFF), 44, 18,
                Component.m_237115_("gui.swarm_drones.custom.count"));
        countBox.m_94199_(3);
        // Accepts up to three digits or empty text; applyCount then clamps into 1..64, so "999"
        // becomes 64 and "0" becomes 1.
        countBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]{0,3}"));
        countBox.m_257771_(Component.m_237115_("gui.swarm_drones.custom.count_hint"));
        countBox.m_94151_(this::applyCount);
        place(countBox, COUNT_OFF);
        place(Button.m_253074_(Component.m_237113_("-"), b -> stepCount(-1))
                .m_252987_(rx + 78, dy(COUNT_OFF), 18, 18).m_253136_(), COUNT_OFF);
        place(Button.m_253074_(Component.m_237113_("+"), b -> stepCount(1))
                .m_252987_(rx + 98, dy(COUNT_OFF), 18, 18).m_253136_(), COUNT_OFF);
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.custom.undo"), b -> undoSelected())
                .m_252987_(rx + 120, dy(COUNT_OFF), Math.max(38, rw - 120), 18).m_253136_(), COUNT_OFF);

        // Name + price + listing-limit inputs.
        nameBox = new EditBox(this.f_96547_, rx, dy(NAME_BOX_OFF), rw, 18,
                Component.m_237115_("gui.swarm_drones.custom.name"));
        nameBox.m_94199_(48);
        nameBox.m_257771_(Component.m_237115_("gui.swarm_drones.custom.name_hint"));
        place(nameBox, NAME_BOX_OFF);

        int priceW = 58;
        priceBox = new EditBox(this.f_96547_, rx, dy(PRICE_BOX_OFF), priceW, 18,
                Component.m_237115_("gui.swarm_drones.custom.price"));
        priceBox.m_94199_(9);
        // Digits only, at most nine, so any accepted text fits in an int (up to 999,999,999) and
        // parsing fails only when the box is empty.
        priceBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]{0,9}"));
        priceBox.m_257771_(Component.m_237115_("gui.swarm_drones.custom.price_hint"));
        place(priceBox, PRICE_BOX_OFF);

        limitBox = new EditBox(this.f_96547_, rx + priceW + 8, dy(PRICE_BOX_OFF), 46, 18,
                Component.m_237115_("gui.swarm_drones.custom.limit"));
        limitBox.m_94199_(4);
        // Four digits at most, which limits typed values to the 0..9999 range that saveListing
        // rechecks.
        limitBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]{0,4}"));
        limitBox.m_257771_(Component.m_237115_("gui.swarm_drones.custom.limit_hint"));
        place(limitBox, PRICE_BOX_OFF);

        // Save button.
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.custom.save"), b -> saveListing())
                .m_252987_(rx, dy(SAVE_OFF), rw, 20).m_253136_(), SAVE_OFF);

        // Existing-listing pager.
        place(Button.m_253074_(Component.m_237113_("<"), b -> flipEntryPage(-1))
                .m_252987_(left + panelW - PAD - 44, dy(LIST_OFF), 20, 16).m_253136_(), LIST_OFF);
        place(Button.m_253074_(Component.m_237113_(">"), b -> flipEntryPage(1))
                .m_252987_(left + panelW - PAD - 22, dy(LIST_OFF), 20, 16).m_253136_(), LIST_OFF);
    }

    // ------------------------------------------------------------------ sources

    private void switchSource(int next) {
        // Does nothing for the current source; otherwise it reloads the palette, which resets the
        // page to 0, and reapplies the current search text.
        if (source == next) {
            return;
        }
        source = next;
        rebuildSources();
        rebuildFiltered();
    }

    /**
     * For the inventory source it gathers the non-empty stacks from three of the local player's
     * inventory lists. For the creative source it calls CreativeModeTabs.m_269226_ with values
     * from the client level, then gathers every tab except the one returned by m_258007_.
     */
    private void rebuildSources() {
        Minecraft mc = Minecraft.m_91087_();
        List<ItemStack> raw = new ArrayList<>();
        if (source == 0) {
            LocalPlayer player = mc.f_91074_;
            if (player != null) {
                Inventory inv = player.m_150109_();
                collect(raw, inv.f_35974_);
                collect(raw, inv.f_35975_);
                collect(raw, inv.f_35976_);
            }
        } else {
            try {
                ClientLevel level = mc.f_91073_;
                if (level != null) {
                    CreativeModeTabs.m_269226_(level.m_246046_(), false, level.m_9598_());
                    for (CreativeModeTab tab : CreativeModeTabs.m_257478_()) {
                        if (tab != CreativeModeTabs.m_258007_()) {
                            collect(raw, tab.m_260957_());
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            if (raw.isEmpty()) {
                try {
                    // Fallback: one default stack per registered item, skipping any that come out
                    // empty.
                    for (Item item : BuiltInRegistries.f_257033_) {
                        ItemStack s = new ItemStack(item);
                        if (!s.m_41619_()) {
                            raw.add(s);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // Dedupe by item id + NBT, ignoring the stack count.
        Map<String, ItemStack> uniq = new LinkedHashMap<>();
        for (ItemStack s : raw) {
            // At most 2048 distinct entries; any further raw stacks are ignored.
            if (uniq.size() >= 2048) {
                break;
            }
            ItemStack key = s.m_41777_();
            key.m_41764_(1);
            uniq.putIfAbsent(key.m_41739_(new CompoundTag()).toString(), s);
        }
        this.sourceItems = new ArrayList<>(uniq.values());
        // The old page index could exceed the new list, so it is reset.
        this.page = 0;
    }

    private static void collect(List<ItemStack> out, Collection<ItemStack> from) {
        // Appends every non-null, non-empty stack from the given collection, passed through
        // m_41777_.
        for (ItemStack s : from) {
            if (s != null && !s.m_41619_()) {
                out.add(s.m_41777_());
            }
        }
    }

    private void rebuildFiltered() {
        // The flag is cleared first. Matching is a case-insensitive substring test of the trimmed
        // query against each stack's display-name text; an empty query copies the whole list and
        // leaves the page unchanged.
        filterDirty = false;
        String q = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            filtered = new ArrayList<>(sourceItems);
            return;
        }
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : sourceItems) {
            if (s.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)) {
                out.add(s);
            }
        }
        this.filtered = out;
        // Keep the page in range of the filtered list.
        this.page = Math.min(this.page, maxPage());
    }

    private int maxPage() {
        // Returns the zero-based last page. Java integer division truncates toward zero, so an
        // empty list gives (0 - 1) / 40 = 0, and 81 items give 80 / 40 = 2.
        int per = GRID_COLS * GRID_ROWS;
        return Math.max(0, (filtered.size() - 1) / per);
    }

    private void flipPage(int delta) {
        // Clamps into 0..maxPage(); flipSelPage and flipEntryPage follow the same pattern with
        // their own bounds.
        page = Math.max(0, Math.min(maxPage(), page + delta));
    }

    private int selMaxPage() {
        return Math.max(0, (selected.size() - 1) / SEL_COLS);
    }

    private void flipSelPage(int delta) {
        selPage = Math.max(0, Math.min(selMaxPage(), selPage + delta));
    }

    private int maxEntryPage() {
        // The list is read from ClientCustomShop on each call, so the bound follows whatever that
        // list holds at that moment.
        return Math.max(0, (ClientCustomShop.entries().size() - 1) / ENTRY_PER_PAGE);
    }

    private void flipEntryPage(int delta) {
        entryPage = Math.max(0, Math.min(maxEntryPage(), entryPage + delta));
    }

    // ------------------------------------------------------------------ selection ops

    private static boolean sameStack(ItemStack a, ItemStack b) {
        // Equal means the same item and equal tags, with two missing tags counting as equal;
        // counts are not compared, which lets addSelected merge stacks.
        if (a.m_41720_() != b.m_41720_()) {
            return false;
        }
        CompoundTag ta = a.m_41783_();
        CompoundTag tb = b.m_41783_();
        return ta == null ? tb == null : ta.equals(tb);
    }

    private int totalCount() {
        int n = 0;
        for (ItemStack s : selected) {
            n += s.m_41613_();
        }
        return n;
    }

    private void addSelected(ItemStack stack) {
        // The per-slot limit is min(64, the item's max stack size), at least 1, and amount is the
        // clicked count clamped into 1..limit. The first equal slot that is below the limit is
        // topped up and any excess is discarded: with limit 16, a slot holding 10 and a clicked 16
        // leave the slot at 16. A new slot is used only when no such slot exists, and it is
        // refused with a "full" flash once the configured maximum is reached; merging never checks
        // that maximum.
        int maxSlots = SwarmConfig.customShopMaxItemsPerEntry();
        int limit = Math.min(STACK_LIMIT, Math.max(1, stack.m_41741_()));
        int amount = Math.max(1, Math.min(limit, stack.m_41613_()));
        for (int i = 0; i < selected.size(); i++) {
            ItemStack s = selected.get(i);
            if (sameStack(s, stack) && s.m_41613_() < limit) {
                s.m_41764_(Math.min(limit, s.m_41613_() + amount));
                selectSlot(i);
                return;
            }
        }
        if (selected.size() >= maxSlots) {
            flash("gui.swarm_drones.custom.full");
            return;
        }
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(amount);
        selected.add(copy);
        selectSlot(selected.size() - 1);
        // Jumps the selection pager to the last page, where the new slot sits.
        selPage = selMaxPage();
    }

    private void selectSlot(int index) {
        // An out-of-range index such as -1 clears the active state: preview becomes empty and the
        // count box is blanked; a valid index shows that slot's count in the box.
        activeSlot = index;
        if (index >= 0 && index < selected.size()) {
            preview = selected.get(index).m_41777_();
            if (countBox != null) {
                countBox.m_94144_(String.valueOf(selected.get(index).m_41613_()));
            }
        } else {
            preview = ItemStack.f_41583_;
            if (countBox != null) {
                countBox.m_94144_("");
            }
        }
    }

    private void applyCount(String raw) {
        // Empty text is ignored, so clearing the box leaves the count alone; any number is clamped
        // into 1..64 and the preview is refreshed.
        if (activeSlot < 0 || activeSlot >= selected.size() || raw == null) {
            return;
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            return;
        }
        try {
            int n = Integer.parseInt(s);
            selected.get(activeSlot).m_41764_(clampInt(n, 1, STACK_LIMIT));
            preview = selected.get(activeSlot).m_41777_();
        } catch (NumberFormatException ignored) {
        }
    }

    private void stepCount(int delta) {
        if (activeSlot < 0 || activeSlot >= selected.size()) {
            return;
        }
        ItemStack s = selected.get(activeSlot);
        // Moves by one within 1..64, then writes the clamped count back to the box so the box and
        // the stack agree.
        s.m_41764_(clampInt(s.m_41613_() + delta, 1, STACK_LIMIT));
        preview = s.m_41777_();
        if (countBox != null) {
            countBox.m_94144_(String.valueOf(s.m_41613_()));
        }
    }

    private void undoSelected() {
        // Removes the most recently added slot whatever slot is active, clears the active slot,
        // and pulls selPage back if its page no longer exists.
        if (selected.isEmpty()) {
            return;
        }
        selected.remove(selected.size() - 1);
        activeSlot = -1;
        preview = ItemStack.f_41583_;
        if (countBox != null) {
            countBox.m_94144_("");
        }
        selPage = Math.min(selPage, selMaxPage());
    }

    // ------------------------------------------------------------------ save / delete

    private void saveListing() {
        // Checks run in order: a non-empty selection, a non-blank name, a parseable price, then an
        // optional limit in 0..9999; the first failure flashes its message and returns without
        // sending. Beyond the digits-only filter the price is not range-checked, so 0 is sent
        // unchanged.
        if (selected.isEmpty()) {
            flash("gui.swarm_drones.custom.no_items");
            return;
        }
        String name = nameBox == null ? "" : nameBox.m_94155_().trim();
        if (name.isEmpty()) {
            flash("gui.swarm_drones.custom.invalid_name");
            return;
        }
        int price;
        try {
            price = Integer.parseInt(priceBox == null ? "" : priceBox.m_94155_().trim());
        } catch (NumberFormatException e) {
            flash("gui.swarm_drones.custom.invalid_price");
            return;
        }
        // A blank limit field sends 0.
        int limit = 0;
        String rawLimit = limitBox == null ? "" : limitBox.m_94155_().trim();
        if (!rawLimit.isEmpty()) {
            try {
                limit = Integer.parseInt(rawLimit);
            } catch (NumberFormatException e) {
                flash("gui.swarm_drones.custom.invalid_limit");
                return;
            }
            if (limit < 0 || limit > 9999) {
                flash("gui.swarm_drones.custom.invalid_limit");
                return;
            }
        }
        // Action 0 with an empty id; a new list is passed, so the selected.clear() below does not
        // empty what was handed over.
        NetworkHandler.sendShopEdit((byte) 0, "", name, price, limit,
                new ArrayList<>(selected));
        // Reset the form after sending.
        selected.clear();
        activeSlot = -1;
        preview = ItemStack.f_41583_;
        selPage = 0;
        if (nameBox != null) {
            nameBox.m_94144_("");
        }
        if (limitBox != null) {
            limitBox.m_94144_("");
        }
        if (countBox != null) {
            countBox.m_94144_("");
        }
        flash("gui.swarm_drones.custom.saved");
    }

    private void flash(String key) {
        // Resolves the translation immediately and shows it for 80 ticks.
        this.message = Component.m_237115_(key).getString();
        this.messageTicks = 80;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (messageTicks > 0) {
            messageTicks--;
        }
        if (filterDirty) {
            rebuildFiltered();
        }
        int maxP = maxEntryPage();
        if (entryPage > maxP) {
            entryPage = maxP;
        }
        if (selPage > selMaxPage()) {
            selPage = selMaxPage();
        }
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (my >= gridY() - 4 && my <= gridY() + GRID_ROWS * CELL + 4 && mx >= gridX()
                && mx <= gridX() + GRID_COLS * CELL) {
            flipPage(delta > 0 ? -1 : 1);
            return true;
        }
        // Outside the grid the wheel scrolls the panel body.
        int max = maxScroll();
        if (max > 0 && my >= top + HEADER_H && my <= top + panelH) {
            scroll = clampInt(scroll - (int) Math.round(delta * 24.0), 0, max);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    private int trackX() {
        // The track sits 6 px in from the panel's right edge.
        return left + panelW - 6;
    }

    private boolean onScrollTrack(double mx, double my) {
        // The hit zone runs from trackX - 5 to trackX + 6 across the body height, and only exists
        // when the panel can scroll.
        return maxScroll() > 0 && mx >= trackX() - 5 && mx <= trackX() + 6
                && my >= top + HEADER_H && my <= top + panelH;
    }

    private void scrollFromMouse(double my) {
        // Maps the cursor's depth below the header proportionally onto the whole scroll range.
        // Example: viewH 262 and max 80, with the cursor 131 px below the header, gives round(131
        // * 80 / 262) = 40.
        int max = maxScroll();
        int viewH = Math.max(1, panelH - HEADER_H);
        scroll = clampInt((int) Math.round((my - (top + HEADER_H)) * max / viewH), 0, max);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (mx < left || mx > left + panelW || my < top || my > top + panelH) {
            m_7379_();
            return true;
        }
        if (onScrollTrack(mx, my)) {
            draggingScroll = true;
            scrollFromMouse(my);
            return true;
        }
        // Close via the header X (top-right).
        int cx = left + panelW - PAD - 16;
        // Same rectangle that drawHeader paints for the X.
        if (inside(mx, my, cx, top + 10, 16, 16)) {
            m_7379_();
            return true;
        }
        // The title band is outside the clipped body, so nothing scrolled under it can be clicked.
        if (my < top + HEADER_H) {
            return true;
        }
        if (super.m_6375_(mx, my, button)) {
            return true;
        }

        // Inventory / creative grid → add to selection.
        int gx = gridX();
        int gy = gridY();
        int per = GRID_COLS * GRID_ROWS;
        int start = page * per;
        for (int i = 0; i < per; i++) {
            int idx = start + i;
            if (idx >= filtered.size()) {
                break;
            }
            int x = gx + (i % GRID_COLS) * CELL;
            int y = gy + (i / GRID_COLS) * CELL;
            if (inside(mx, my, x, y, CELL, CELL)) {
                addSelected(filtered.get(idx));
                playClick();
                return true;
            }
        }

        // Selection row → left-click selects (sets counter), right-click −1, shift-click removes.
        int from = selPage * SEL_COLS;
        for (int i = 0; i < SEL_COLS && from + i < selected.size(); i++) {
            int x = rightX() + i * SEL_CELL;
            if (inside(mx, my, x, selY(), SEL_CELL, SEL_CELL)) {
                int slot = from + i;
                // Right-click takes one off the stack, and a slot already at 1 is removed and the
                // active slot cleared.
                if (button == 1) {
                    ItemStack s = selected.get(slot);
                    if (s.m_41613_() > 1) {
                        s.m_41764_(s.m_41613_() - 1);
                        selectSlot(slot);
                    } else {
                        selected.remove(slot);
                        selectSlot(-1);
                        selPage = Math.min(selPage, selMaxPage());
                    }
                } else if (Screen.m_96638_()) {
                    selected.remove(slot);
                    selectSlot(-1);
                    selPage = Math.min(selPage, selMaxPage());
                } else {
                    selectSlot(slot);
                }
                playClick();
                return true;
            }
        }

        // Existing-entry delete buttons.
        List<CustomShopEntry> all = ClientCustomShop.entries();
        int eFrom = entryPage * ENTRY_PER_PAGE;
        int cardW = (contentW() - 18) / ENTRY_PER_PAGE;
        int cy0 = dy(LIST_CARD_OFF);
        for (int i = 0; i < ENTRY_PER_PAGE && eFrom + i < all.size(); i++) {
            int x = left + PAD + i * (cardW + 6);
            if (inside(mx, my, x + cardW - 12, cy0 + 1, 10, 10)) {
                NetworkHandler.sendShopEdit((byte) 1,
                        all.get(eFrom + i).id, "", 0, 0, List.of());
                playClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // While a track drag is active, each drag event resets scroll from the pointer's y.
        if (draggingScroll) {
            scrollFromMouse(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any release ends a track drag.
        draggingScroll = false;
        return super.m_6348_(mx, my, button);
    }

    private static boolean inside(double px, double py, int x, int y, int w, int h) {
        // Half-open bounds: a point on the right or bottom edge is outside.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    private static void playClick() {
        // Played through the local player at volume 0.6 and pitch 1.4; silent when there is no
        // player.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.6f, 1.4f);
        }
    }

    // ------------------------------------------------------------------ drawing

    @Override
    public void m_280273_(GuiGraphics g) {
        // Dims the whole screen, draws an offset translucent shadow, then the bordered panel and
        // the header band, and finally the header.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB406080B);
        drawShell(g);
        drawHeader(g);
    }

    private void drawShell(GuiGraphics g) {
        UiDraw.rounded(g, left + 2, top + 4, panelW, panelH, 10, 0x66000000);
        UiDraw.bordered(g, left, top, panelW, panelH, 10, COL_BORDER, COL_PANEL);
        g.m_280024_(left + 1, top + 1, left + panelW - 1, top + HEADER_H, 0x1A5B7186, 0);
    }

    private void drawHeader(GuiGraphics g) {
        Font font = this.f_96547_;
        UiDraw.text(g, font, Component.m_237115_("gui.swarm_drones.custom.title").getString(),
                left + PAD, top + 8, 1.3f, COL_TEXT, true);
        UiDraw.text(g, font, Component.m_237115_("gui.swarm_drones.custom.subtitle").getString(),
                left + PAD + 1, top + 22, 0.7f, COL_ACCENT, false);
        // Same position the click handler tests for the close box.
        int cx = left + panelW - PAD - 16;
        UiDraw.rounded(g, cx, top + 10, 16, 16, 5, 0x1FFFFFFF);
        g.m_280056_(font, "x", cx + 6, top + 14, COL_MUTED, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (filterDirty) {
            rebuildFiltered(); // keep the grid in sync with the search box this frame
        }
        layoutWidgets();
        m_280273_(g);
        // Clip the scrolling body below the header.
        g.m_280588_(left + 1, top + HEADER_H, left + panelW - 1, top + panelH - 1);
        ItemStack hovered = drawContent(g, mouseX, mouseY);
        // Widgets go on top of the opaque column boxes that drawContent fills.
        for (Renderable r : f_169369_) {
            r.m_88315_(g, mouseX, mouseY, partialTick);
        }
        // Ending the clip here means the scroll bar and the hovered-stack call after it are not
        // limited to the body rectangle.
        g.m_280618_();
        drawScrollBar(g);
        if (!hovered.m_41619_()) {
            g.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws both columns, the status line and the listing cards at scrolled positions, and returns
     * the stack under the mouse from the grid or the selection row, or the empty stack.
     */
    private ItemStack drawContent(GuiGraphics g, int mouseX, int mouseY) {
        Font font = this.f_96547_;
        int rx = rightX();
        int rw = rightW();
        ItemStack hovered = ItemStack.f_41583_;

        // ---- Left: palette ----
        UiDraw.bordered(g, left + PAD, dy(BODY_OFF), leftW(), COLS_H, 8, COL_BORDER, COL_DEEP);
        int gx = gridX();
        int gy = gridY();
        int per = GRID_COLS * GRID_ROWS;
        int start = page * per;
        // A nested clip keeps grid cells inside the left column box down to the grid's bottom
        // edge; it is ended right after the cell loop.
        g.m_280588_(left + PAD + 1, dy(BODY_OFF) + 1, left + PAD + leftW() - 1,
                dy(GRID_OFF + GRID_ROWS * CELL) + 1);
        for (int i = 0; i < per; i++) {
            int idx = start + i;
            int x = gx + (i % GRID_COLS) * CELL;
            int y = gy + (i / GRID_COLS) * CELL;
            boolean on = inside(mouseX, mouseY, x, y, CELL, CELL);
            // Cells past the end of the list are only tinted while hovered.
            if (on || idx < filtered.size()) {
                UiDraw.rounded(g, x, y, CELL - 1, CELL - 1, 3, on ? COL_HOVER : 0x14FFFFFF);
            }
            if (idx < filtered.size()) {
                ItemStack s = filtered.get(idx);
                g.m_280480_(s, x + 3, y + 3);
                g.m_280370_(font, s, x + 3, y + 3);
                if (on) {
                    hovered = s;
                }
            }
        }
        g.m_280618_();
        // The label is one-based: page index 0 of 3 pages reads 1 and 3, followed by the match
        // count.
        g.m_280056_(font, Component.m_237110_("gui.swarm_drones.custom.page",
                page + 1, maxPage() + 1, filtered.size()).getString(),
                left + PAD + 48, dy(GRID_PAGE_OFF), COL_MUTED, false);

        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.slot_hint").getString(),
                left + PAD, dy(LEFT_HINT_OFF), COL_DIM, false);

        // ---- Right: selection, count, name/price, kind, NBT, save ----
        UiDraw.bordered(g, rx - 4, dy(BODY_OFF), rw + 8, COLS_H, 8, COL_BORDER, COL_DEEP);

        int maxSlots = SwarmConfig.customShopMaxItemsPerEntry();
        g.m_280056_(font, Component.m_237110_("gui.swarm_drones.custom.selected",
                selected.size(), maxSlots).getString(), rx, dy(SEL_TITLE_OFF), COL_TEXT, false);
        g.m_280056_(font, Component.m_237110_("gui.swarm_drones.custom.total",
                totalCount()).getString(), rx + 108, dy(SEL_TITLE_OFF), COL_MUTED, false);

        int from = selPage * SEL_COLS;
        for (int i = 0; i < SEL_COLS; i++) {
            int slot = from + i;
            int x = rx + i * SEL_CELL;
            // Hover only counts on filled slots, and the active-slot tint takes precedence over
            // the hover tint.
            boolean on = inside(mouseX, mouseY, x, selY(), SEL_CELL, SEL_CELL) && slot < selected.size();
            UiDraw.rounded(g, x, selY(), SEL_CELL - 1, SEL_CELL - 1, 3,
                    slot == activeSlot ? 0x4435D3C0 : (on ? 0x33FF6B6B : 0x14FFFFFF));
            if (slot < selected.size()) {
                ItemStack s = selected.get(slot);
                g.m_280480_(s, x + 2, selY() + 2);
                g.m_280370_(font, s, x + 2, selY() + 2);
                if (on) {
                    hovered = s;
                }
            }
        }
        if (selected.isEmpty()) {
            g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.selected.empty").getString(),
                    rx, dy(SEL_PAGE_OFF) + 14, COL_DIM, false);
        } else {
            g.m_280056_(font, Component.m_237110_("gui.swarm_drones.custom.sel_page",
                    selPage + 1, selMaxPage() + 1).getString(),
                    rx + SEL_COLS * SEL_CELL + 38, dy(SEL_PAGE_OFF) + 2, COL_MUTED, false);
        }

        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.count").getString(),
                rx, dy(COUNT_OFF) + 5, COL_MUTED, false);

        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.name").getString(),
                rx, dy(NAME_LABEL_OFF), COL_MUTED, false);
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.price").getString(),
                rx, dy(PRICE_LABEL_OFF), COL_MUTED, false);
        int priceW = 58;
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.limit").getString(),
                rx + priceW + 8, dy(PRICE_LABEL_OFF), COL_MUTED, false);

        // "Single" applies only with at most one slot and a total count of at most 1; one slot
        // holding 3 already counts as a bundle.
        String kindKey = (selected.size() <= 1 && totalCount() <= 1)
                ? "gui.swarm_drones.custom.kind.single" : "gui.swarm_drones.custom.kind.bundle";
        UiDraw.text(g, font, Component.m_237110_(kindKey, totalCount()).getString(),
                rx + priceW + 8 + 52, dy(KIND_OFF), 0.8f, COL_ACCENT, false);

        // NBT readout: title + two wrapped lines + the auto hint.
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.nbt.title").getString(),
                rx, dy(NBT_TITLE_OFF), COL_MUTED, false);
        String nbt;
        if (preview.m_41619_()) {
            nbt = Component.m_237115_("gui.swarm_drones.custom.nbt.none").getString();
        } else {
            nbt = preview.m_41739_(new CompoundTag()).toString();
        }
        int nbtW = rw - 6;
        // The NBT string is shown as up to two 64-character chunks, each ellipsised to rw - 6;
        // anything past 128 characters is not shown.
        for (int line = 0; line < 2; line++) {
            int pos = line * 64;
            if (pos >= nbt.length()) {
                break;
            }
            String part = nbt.substring(pos, Math.min(nbt.length(), pos + 64));
            g.m_280056_(font, UiDraw.ellipsize(font, part, nbtW), rx,
                    dy(NBT_LINE_OFF) + line * 9, COL_DIM, false);
        }
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.nbt.auto").getString(),
                rx, dy(NBT_AUTO_OFF), COL_GOOD, false);

        // The status line appears only while messageTicks is positive and a message was set.
        if (messageTicks > 0 && !message.isEmpty()) {
            g.m_280056_(font, UiDraw.ellipsize(font, message, contentW()),
                    left + PAD, dy(STATUS_OFF), COL_GOOD, false);
        }

        // ---- Existing listings (with delete) ----
        List<CustomShopEntry> all = ClientCustomShop.entries();
        g.m_280056_(font, Component.m_237110_("gui.swarm_drones.custom.existing",
                all.size(), SwarmConfig.customShopMaxEntries()).getString(),
                left + PAD, listY() + 4, COL_MUTED, false);
        int cardW = (contentW() - 18) / ENTRY_PER_PAGE;
        int cy = dy(LIST_CARD_OFF);
        int eFrom = entryPage * ENTRY_PER_PAGE;
        // All four card frames are drawn even on a partly filled page; only cards with an entry
        // get an icon, name, price and delete box.
        for (int i = 0; i < ENTRY_PER_PAGE; i++) {
            int x = left + PAD + i * (cardW + 6);
            UiDraw.bordered(g, x, cy, cardW, 30, 5, COL_BORDER, COL_DEEP);
            if (eFrom + i < all.size()) {
                CustomShopEntry e = all.get(eFrom + i);
                g.m_280480_(e.icon(), x + 3, cy + 7);
                g.m_280370_(font, e.icon(), x + 3, cy + 7);
                g.m_280056_(font, UiDraw.ellipsize(font, e.name, cardW - 16), x + 22, cy + 3,
                        COL_TEXT, false);
                g.m_280056_(font, String.valueOf(e.price), x + 22, cy + 15, COL_ACCENT, false);
                // Delete (x) button.
                UiDraw.rounded(g, x + cardW - 12, cy + 1, 10, 10, 3, 0x33FF6B6B);
                g.m_280056_(font, "x", x + cardW - 9, cy + 1, COL_BAD, false);
            }
        }
        if (all.isEmpty()) {
            g.m_280056_(font, Component.m_237115_("gui.swarm_drones.custom.existing.empty").getString(),
                    left + PAD, cy + 10, COL_DIM, false);
        }
        return hovered;
    }

    private void drawScrollBar(GuiGraphics g) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        int trackX = trackX();
        int viewTop = top + HEADER_H;
        int viewH = Math.max(1, panelH - HEADER_H);
        g.m_280509_(trackX, viewTop, trackX + 3, viewTop + viewH, 0x22FFFFFF);
        // Thumb size reflects the visible share of the design height.
        int thumbH = Math.max(12, viewH * viewH / DESIGN_H);
        int thumbY = viewTop + (int) ((long) (viewH - thumbH) * scroll / max);
        g.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbH, draggingScroll ? COL_ACCENT : 0xAA35D3C0);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 258) { // tab returns to the shop
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Return to buy mode.
        Minecraft.m_91087_().m_91152_(new ShopScreen());
    }

    /** Opens the editor, re-validating that the player can list. */
    public static void open() {
        // When ClientShopAccess.canEdit() is false, the blocked message is passed to the local
        // player's m_5661_ and the editor is not opened.
        if (!ClientShopAccess.canEdit()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                player.m_5661_(
                        Component.m_237115_("msg.swarm_drones.custom.edit_blocked"), true);
            }
            return;
        }
        Minecraft.m_91087_().m_91152_(new CustomShopEditScreen());
    }
}
