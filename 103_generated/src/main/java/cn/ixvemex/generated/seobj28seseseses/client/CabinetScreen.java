/*
 * Client screen for a sword cabinet that lists the cabinet's blade slots on the left and the
 * player's storable blades on the right. It sends store, retrieve, upgrade, heart-injection and
 * summon-mode requests to the server. The cabinet stack is looked up again on every use, either
 * from a placed block entity or from a player inventory slot. A revision-keyed cache keeps each
 * slot's resolved effects until the contents change. Each tick refreshes labels, row lists and the
 * selected empty slot, render draws from those lists, and clicks map the mouse back to rows using
 * the same row heights and scroll offsets, so layout, drawing and hit tests must stay in step.
 */
package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetBladeCache;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.data.SeEntry;
import cn.ixvemex.generated.seobj28seseseses.logic.CabinetLogic;
import cn.ixvemex.generated.seobj28seseseses.logic.SeResolver;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;
import cn.ixvemex.generated.seobj28seseseses.net.SummonedBladesPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CabinetScreen extends Screen {

    /**
     * Panel size in GUI pixels; the layout pass centres the panel on screen and derives both list
     * viewports from it.
     */
    private static final int PANEL_W = 430;
    private static final int PANEL_H = 254;
    private static final int GOLD = 0xFFFFD47B;
    private static final int JADE = 0xFF74C99A;
    /**
     * Row heights for the two lists; scroll extents and mouse-to-row mapping both divide by these,
     * so changing one changes drawing and hit testing together.
     */
    private static final int CAB_ROW_H = 34;
    private static final int PICK_ROW_H = 29;
    /**
     * Scroll bar geometry: a track between two arrow buttons, with a thumb that never shrinks
     * below SCROLL_MIN_THUMB_H.
     */
    private static final int SCROLL_W = 10;
    private static final int SCROLL_ARROW_H = 10;
    private static final int SCROLL_MIN_THUMB_H = 14;

    /**
     * Only one locator is used: an inventory slot with cabinetPos null, or a block position with
     * cabinetSlot set to Integer.MIN_VALUE; cabinetStack checks cabinetPos first.
     */
    private final int cabinetSlot;
    private final BlockPos cabinetPos;
    /**
     * Panel origin and the two list viewports, recomputed on every layout pass.
     */
    private int left;
    private int top;
    private int cabX;
    private int cabY;
    private int cabW;
    private int cabH;
    private int pickX;
    private int pickY;
    private int pickW;
    private int pickH;
    /**
     * Cabinet slot that a clicked candidate is stored into, or -1 when the cabinet has no empty
     * slot.
     */
    private int selectedEmpty = -1;
    /**
     * Pixel scroll offsets, clamped between 0 and content height minus viewport height whenever
     * they are drawn or changed.
     */
    private double cabScroll;
    private double pickScroll;
    /**
     * Which thumb is being dragged, plus the distance from the thumb top to the grab point, so
     * that point stays under the cursor while dragging.
     */
    private ScrollTarget draggingScroll = ScrollTarget.NONE;
    private double dragOffset;
    /**
     * Sort mode 0 to 3, cycled by the sort button; buildCabinetRows gives the meaning of each
     * value.
     */
    private int sortMode;
    private EditBox search;
    private Button sortButton;
    private Button upgradeButton;
    private Button summonButton;
    /**
     * Cabinet slot indices in display order, and the inventory blades offered for storing; both
     * are replaced by new lists on rebuild rather than edited in place.
     */
    private List<Integer> cabinetRows = new ArrayList<>();
    private List<Candidate> candidates = new ArrayList<>();
    /**
     * When this reader's revision() differs from cachedRevision, the per-slot effects are resolved
     * again.
     */
    private final CabinetBladeCache bladeCache = new CabinetBladeCache(64, false);
    private NonNullList<ItemStack> cachedBlades = NonNullList.m_122779_();
    private List<List<SeEntry>> cachedEffects = List.of();
    /**
     * Starts at -1 so the first refresh resolves effects, unless the cache also reports -1.
     */
    private int cachedRevision = -1;
    // ---- 每帧重建相关的缓存键：查询/排序未变且 revision 未变时跳过重解析/重建 ----
    private String rowsQuery = "";
    /**
     * -1 is not a sort mode, so the first refreshRows call always rebuilds.
     */
    private int rowsSort = -1;

    /**
     * Reads the blade stacks on every call but resolves effects only when the revision moved;
     * resetting rowsSort then forces a row rebuild even with an unchanged query and sort.
     * Candidates are rebuilt on every call, because the player inventory is not covered by the
     * revision key.
     */
    private void refreshContents(ItemStack cabinet) {
        cachedBlades = bladeCache.read(cabinet);
        if (cachedRevision != bladeCache.revision()) {
            cachedRevision = bladeCache.revision();
            cachedEffects = new ArrayList<>();
            // Empty slots get an empty list so cachedEffects stays index-aligned with
            // cachedBlades, which buildCabinetRows and the row renderer rely on.
            for (ItemStack blade : cachedBlades) cachedEffects.add(blade.m_41619_() ? List.of() : SeResolver.of(blade));
            rowsSort = -1;
        }
        refreshRows();
        buildCandidates();
    }

    /**
     * Rebuilds the row order only when the trimmed, lower-cased query or the sort mode differs
     * from the last build.
     */
    private void refreshRows() {
        if (rowsSort != sortMode || !rowsQuery.equals(query())) {
            buildCabinetRows(cachedBlades, cachedEffects);
            rowsQuery = query();
            rowsSort = sortMode;
        }
    }

    /**
     * NONE means no thumb drag is active.
     */
    private enum ScrollTarget { NONE, CABINET, CANDIDATES }
    /**
     * inventorySlot is the player inventory index sent with store requests; 40 is used for the
     * offhand.
     */
    private record Candidate(int inventorySlot, ItemStack stack) {}

    /**
     * Opens the screen for a cabinet held in the given player inventory slot.
     */
    public CabinetScreen(int cabinetSlot) {
        super(Component.m_237115_("se_cabinet.gui.title"));
        this.cabinetSlot = cabinetSlot;
        this.cabinetPos = null;
    }

    /**
     * Opens the screen for a placed cabinet; Integer.MIN_VALUE as slot never equals an inventory
     * index, so buildCandidates skips nothing.
     */
    public CabinetScreen(BlockPos cabinetPos) {
        super(Component.m_237115_("se_cabinet.gui.title"));
        this.cabinetSlot = Integer.MIN_VALUE;
        this.cabinetPos = cabinetPos.m_7949_();
    }

    @Override
    protected void m_7856_() {
        // Centres the panel; e.g. on a 480-wide screen left = (480 - 430) / 2 = 25. Both lists
        // share y and height: cabH = 254 - 108 = 146, about four 34-pixel cabinet rows or five
        // 29-pixel candidate rows.
        left = (f_96543_ - PANEL_W) / 2;
        top = (f_96544_ - PANEL_H) / 2;
        cabX = left + 12;
        cabY = top + 76;
        cabW = 260;
        cabH = PANEL_H - 108;
        pickX = left + 280;
        pickY = cabY;
        pickW = 138;
        pickH = cabH;
        int controlY = top + 43;
        // Limited to 48 characters; its text, trimmed and lower-cased by query(), filters both
        // lists.
        search = new EditBox(f_96547_, left + 13, controlY, 176, 20, Component.m_237115_("se_cabinet.gui.search"));
        search.m_257771_(Component.m_237115_("se_cabinet.gui.search_hint"));
        search.m_94199_(48);
        m_142416_(search);
        // Cycles 0, 1, 2, 3, 0 and resets the cabinet scroll so the reordered list starts at its
        // top; rows rebuild on the next refresh because sortMode no longer equals rowsSort.
        sortButton = Button.m_253074_(sortText(), button -> {
            sortMode = (sortMode + 1) % 4; button.m_93666_(sortText()); cabScroll = 0;
        }).m_252987_(left + 196, controlY, 74, 20).m_253136_();
        m_142416_(sortButton);
        // Sends the upgrade request, then plays a click at pitch 1.1.
        upgradeButton = Button.m_253074_(upgradeText(), button -> {
            sendUpgrade();
            clickSound(SoundEvents.f_12216_.m_203334_(), 1.1F);
        }).m_252987_(left + 280, controlY, 138, 20).m_253136_();
        m_142416_(upgradeButton);
        // Sends both locators; the label follows the mode read back from the cabinet on the next
        // tick.
        summonButton = Button.m_253074_(summonText(),
                b -> ModNetwork.CHANNEL.sendToServer(new SummonedBladesPacket.Mode(cabinetSlot, cabinetPos)))
                .m_252987_(left + 276, PANEL_H + top - 23, 142, 20).m_253136_();
        // Tooltip text is the fixed summon explanation followed by a translated hint filled with
        // the cycle-mode key's name.
        summonButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "已唤醒剑匣专用：收回→连招→连招与SA。仅召唤前8槽中已注入自在剑心的刀。\n")
                .m_7220_(Component.m_237110_(
                        "se_cabinet.summon.key_hint",
                        new Object[]{ClientSummonKeys.CYCLE_MODE.m_90863_()}))));
        m_142416_(summonButton);
        // Fills the lists before the first frame; when the cabinet cannot be found this is skipped
        // and the next tick closes the screen.
        ItemStack cabinet = cabinetStack();
        if (cabinet != null) refreshContents(cabinet);
    }

    /**
     * Modes 1 and 2 have their own labels; 0, any other value or a missing cabinet show the
     * retracted label.
     */
    private Component summonText() {
        ItemStack cab = cabinetStack();
        int m = cab == null ? 0 : CabinetData.summonMode(cab);
        return Component.m_237113_(switch (m) {
            case 1 -> "召剑：自动连招";
            case 2 -> "召剑：连招与SA";
            default -> "召剑：已收回";
        });
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        ItemStack cabinet = cabinetStack();
        if (cabinet == null) { m_7379_(); return; }
        if (summonButton != null) {
            summonButton.m_93666_(summonText());
            summonButton.f_93623_ = CabinetData.hasSpirit(cabinet);
        }
        if (sortButton != null) sortButton.m_93666_(sortText());
        if (upgradeButton != null) {
            upgradeButton.m_93666_(upgradeText());
            upgradeButton.f_93623_ = CabinetData.tier(cabinet) < CabinetData.SLOTS_BY_TIER.length - 1;
        }
        refreshContents(cabinet);
        NonNullList<ItemStack> blades = cachedBlades;
        // Re-picks when the selection is past the end or its slot now holds a blade; -1 is left
        // alone here, because render re-picks it each frame.
        if (selectedEmpty >= blades.size() || (selectedEmpty >= 0 && !blades.get(selectedEmpty).m_41619_())) {
            selectedEmpty = firstEmpty(blades);
        }
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left - 4, top - 4, left + PANEL_W + 4, top + PANEL_H + 4, -402258164);
        graphics.m_280509_(left - 2, top - 2, left + PANEL_W + 2, top + PANEL_H + 2, -4879803);
        graphics.m_280509_(left, top, left + PANEL_W, top + PANEL_H, -233104087);
        graphics.m_280024_(left, top, left + PANEL_W, top + 31, -12570556, -14475471);
        graphics.m_280509_(left, top + 29, left + PANEL_W, top + 31, -4879803);
        drawCornerOrnament(graphics, left + 6, top + 6, false);
        drawCornerOrnament(graphics, left + PANEL_W - 7, top + 6, true);
        graphics.m_280488_(f_96547_, "◆", left + 15, top + 10, GOLD);
        graphics.m_280430_(f_96547_, f_96539_, left + 30, top + 10, -6222);

        ItemStack cabinet = cabinetStack();
        if (cabinet == null) {
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }
        NonNullList<ItemStack> blades = cachedBlades;
        List<List<SeEntry>> seBySlot = cachedEffects;
        // Refreshing rows here as well makes search edits reorder the list on the same frame
        // instead of waiting for the next tick.
        refreshRows();
        if (selectedEmpty < 0 || selectedEmpty >= blades.size() || !blades.get(selectedEmpty).m_41619_())
            selectedEmpty = firstEmpty(blades);
        // Badge text such as "3 / 12": filled count from CabinetData over the total slot count.
        String capacity = CabinetData.filledCount(cabinet) + " / " + blades.size();
        graphics.m_280430_(f_96547_, Component.m_237110_("se_cabinet.gui.capacity_badge", new Object[]{capacity}),
                left + 270, top + 11, -2634272);
        graphics.m_280430_(f_96547_, Component.m_237115_("se_cabinet.gui.rule.highest"),
                left + 358, top + 11, -7219278);

        drawSectionHeader(graphics, cabX, cabY - 14, cabW, Component.m_237115_("se_cabinet.gui.cabinet_section"));
        drawSectionHeader(graphics, pickX, pickY - 14, pickW, Component.m_237115_("se_cabinet.gui.inventory_section"));
        renderCabinetRows(graphics, blades, seBySlot, mouseX, mouseY);
        renderCandidates(graphics, mouseX, mouseY);
        graphics.m_280509_(left + 12, top + PANEL_H - 25, left + PANEL_W - 12, top + PANEL_H - 24, -11845545);
        graphics.m_280430_(f_96547_, Component.m_237113_("前8槽注入剑心后可召剑"), left + 13, top + PANEL_H - 18, -5593420);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHoveredTooltip(graphics, blades, mouseX, mouseY);
    }

    private void renderCabinetRows(GuiGraphics graphics, NonNullList<ItemStack> blades,
                                   List<List<SeEntry>> seBySlot, int mouseX, int mouseY) {
        int contentH = cabinetRows.size() * CAB_ROW_H;
        int max = Math.max(0, contentH - cabH);
        cabScroll = clamp(cabScroll, max);
        graphics.m_280509_(cabX, cabY, cabX + cabW, cabY + cabH, -15658213);
        graphics.m_280588_(cabX, cabY, cabX + cabW, cabY + cabH);
        for (int row = 0; row < cabinetRows.size(); row++) {
            int slot = cabinetRows.get(row);
            // Uses the integer part of the scroll; a row is skipped only when it lies wholly above
            // or below the viewport.
            int y = cabY + row * CAB_ROW_H - (int) cabScroll;
            if (y + CAB_ROW_H < cabY || y > cabY + cabH) continue;
            ItemStack blade = blades.get(slot);
            // The selection highlight applies only to an empty slot.
            boolean selected = blade.m_41619_() && slot == selectedEmpty;
            boolean hovered = inside(mouseX, mouseY, cabX + 2, y + 2, cabW - SCROLL_W - 4, CAB_ROW_H - 4);
            graphics.m_280509_(cabX + 2, y + 2, cabX + cabW - SCROLL_W - 2, y + CAB_ROW_H - 2,
                    hovered ? -13093304 : selected ? -13356988 : (row & 1) == 0 ? -14473677 : -14802643);
            graphics.m_280509_(cabX + 2, y + 2, cabX + 5, y + CAB_ROW_H - 2,
                    blade.m_41619_() ? (selected ? -2971554 : -11709856) : JADE);
            // Only the first eight slots get a heart button, matching the footer rule that only
            // those slots can summon.
            if (slot < 8) {
                boolean injected = CabinetData.hasSwordHeart(cabinetStack(), slot);
                drawButton(graphics, cabX + 8, y + 8, 26, 18, Component.m_237113_(injected ? "已注" : "注入"),
                        injected ? -14134200 : -11845545, injected ? JADE : -7049133);
            }
            graphics.m_280488_(f_96547_, Integer.toString(slot + 1), cabX + 39, y + 13, -8025189);
            if (blade.m_41619_()) {
                graphics.m_280430_(f_96547_, Component.m_237115_(selected ? "se_cabinet.gui.slot_selected" : "se_cabinet.gui.empty_slot"),
                        cabX + 61, y + 13, selected ? GOLD : -8946291);
            } else {
                graphics.m_280480_(blade, cabX + 57, y + 9);
                graphics.m_280370_(f_96547_, blade, cabX + 57, y + 9);
                graphics.m_280488_(f_96547_, f_96547_.m_92834_(blade.m_41786_().getString(), 104), cabX + 78, y + 5, -987660);
                // Effect labels are joined with " · "; a slot with none shows the no-effect text.
                String se = seBySlot.get(slot).isEmpty() ? Component.m_237115_("se_cabinet.gui.no_se").getString()
                        : seBySlot.get(slot).stream().map(SeEntry::label).reduce((a, b) -> a + " · " + b).orElse("");
                graphics.m_280488_(f_96547_, f_96547_.m_92834_(se, 104), cabX + 78, y + 18, -9058845);
                String kills = Integer.toString(CabinetData.readKills(blade));
                // Counts longer than four digits are shortened: 12345 becomes "123+".
                if (kills.length() > 4) kills = kills.substring(0, 3) + "+";
                graphics.m_280137_(f_96547_, kills, cabX + 197, y + 13, -2505059);
                drawButton(graphics, cabX + cabW - SCROLL_W - 39, y + 8, 35, 18, Component.m_237115_("se_cabinet.gui.retrieve"), -10006466, -7049133);
            }
        }
        graphics.m_280618_();
        drawScrollBar(graphics, cabX + cabW - SCROLL_W, cabY, cabH, contentH, cabScroll);
    }

    private void renderCandidates(GuiGraphics graphics, int mouseX, int mouseY) {
        // Same clamping and culling as the cabinet list; the empty-list message is drawn before
        // the loop.
        int contentH = candidates.size() * PICK_ROW_H;
        int max = Math.max(0, contentH - pickH);
        pickScroll = clamp(pickScroll, max);
        graphics.m_280509_(pickX, pickY, pickX + pickW, pickY + pickH, -15658213);
        graphics.m_280588_(pickX, pickY, pickX + pickW, pickY + pickH);
        if (candidates.isEmpty()) {
            graphics.m_280653_(f_96547_, Component.m_237115_("se_cabinet.gui.no_candidates"), pickX + pickW / 2, pickY + 18, -8946291);
        }
        for (int row = 0; row < candidates.size(); row++) {
            Candidate candidate = candidates.get(row);
            int y = pickY + row * PICK_ROW_H - (int) pickScroll;
            if (y + PICK_ROW_H < pickY || y > pickY + pickH) continue;
            // With no empty cabinet slot, rows are dimmed and show no hover highlight or "+"
            // marker, and clicks on them do nothing.
            boolean canStore = selectedEmpty >= 0;
            boolean hovered = inside(mouseX, mouseY, pickX + 2, y + 2, pickW - SCROLL_W - 4, PICK_ROW_H - 4);
            graphics.m_280509_(pickX + 2, y + 2, pickX + pickW - SCROLL_W - 2, y + PICK_ROW_H - 2,
                    hovered && canStore ? -13349563 : (row & 1) == 0 ? -14473677 : -14802643);
            graphics.m_280480_(candidate.stack(), pickX + 7, y + 7);
            graphics.m_280370_(f_96547_, candidate.stack(), pickX + 7, y + 7);
            if (hovered && canStore) {
                graphics.m_280488_(f_96547_, "+", pickX + pickW - SCROLL_W - 14, y + 10, JADE);
            }
            graphics.m_280488_(f_96547_, trim(candidate.stack().m_41786_().getString(), 15), pickX + 29, y + 6,
                    canStore ? -1448211 : -8946291);
            // The offhand gets its own label; other slots show index + 1, e.g. slot 0 as "1".
            graphics.m_280430_(f_96547_, Component.m_237110_(candidate.inventorySlot() == 40
                            ? "se_cabinet.gui.offhand" : "se_cabinet.gui.inventory_slot", new Object[]{candidate.inventorySlot() + 1}),
                    pickX + 29, y + 17, -7433054);
        }
        graphics.m_280618_();
        drawScrollBar(graphics, pickX + pickW - SCROLL_W, pickY, pickH, contentH, pickScroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inside(mouseX, mouseY, cabX, cabY, cabW, cabH)) {
            cabScroll = clamp(cabScroll - delta * 15, Math.max(0, cabinetRows.size() * CAB_ROW_H - cabH));
            return true;
        }
        if (inside(mouseX, mouseY, pickX, pickY, pickW, pickH)) {
            pickScroll = clamp(pickScroll - delta * 15, Math.max(0, candidates.size() * PICK_ROW_H - pickH));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (handleScrollClick(ScrollTarget.CABINET, mouseX, mouseY, cabX + cabW - SCROLL_W, cabY, cabH,
                    cabinetRows.size() * CAB_ROW_H, CAB_ROW_H)) {
                return true;
            }
            if (handleScrollClick(ScrollTarget.CANDIDATES, mouseX, mouseY, pickX + pickW - SCROLL_W, pickY, pickH,
                    candidates.size() * PICK_ROW_H, PICK_ROW_H)) {
                return true;
            }
        }
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        ItemStack cabinet = cabinetStack();
        if (cabinet == null) return false;
        refreshContents(cabinet);
        NonNullList<ItemStack> blades = cachedBlades;

        if (inside(mouseX, mouseY, cabX, cabY, cabW - SCROLL_W, cabH)) {
            // Maps the cursor to a row through the scroll offset: mouseY = cabY + 20 with scroll
            // 50 gives (20 + 50) / 34 = row 2.
            int row = (int) ((mouseY - cabY + cabScroll) / CAB_ROW_H);
            if (row >= 0 && row < cabinetRows.size()) {
                int slot = cabinetRows.get(row);
                int y = cabY + row * CAB_ROW_H - (int) cabScroll;
                ItemStack blade = blades.get(slot);
                // 依次命中注入/选择空槽/回收
                if (slot < 8 && inside(mouseX, mouseY, cabX + 7, y + 7, 28, 20)) {
                    if (!CabinetData.hasSwordHeart(cabinet, slot)) {
                        ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgInjectHeart(cabinetSlot, cabinetPos, slot));
                        clickSound(SoundEvents.f_12490_.m_203334_(), 1.0F);
                    }
                    return true;
                }
                // Any other click on an empty row makes it the store target.
                if (blade.m_41619_()) {
                    selectedEmpty = slot;
                    clickSound(SoundEvents.f_12490_.m_203334_(), 1.2F);
                    return true;
                }
                if (inside(mouseX, mouseY, cabX + cabW - SCROLL_W - 42, y + 6, 40, 23)) {
                    sendRetrieve(slot);
                    clickSound(SoundEvents.f_12019_, 1.0F);
                    return true;
                }
            }
        }

        // Storing needs a selected empty slot; the server request carries both indices, and the
        // selection is re-picked on later ticks once the slot fills.
        if (inside(mouseX, mouseY, pickX, pickY, pickW - SCROLL_W, pickH) && selectedEmpty >= 0) {
            int row = (int) ((mouseY - pickY + pickScroll) / PICK_ROW_H);
            if (row >= 0 && row < candidates.size()) {
                Candidate choice = candidates.get(row);
                sendStore(selectedEmpty, choice.inventorySlot());
                clickSound(SoundEvents.f_11671_, 1.1F);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a thumb is grabbed, every left drag moves it, even with the cursor outside the
        // bar.
        if (button == 0 && draggingScroll != ScrollTarget.NONE) {
            updateDraggedScroll(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Clears the drag on left release and reports the event handled if a drag was active, even
        // when super returns false.
        boolean handled = button == 0 && draggingScroll != ScrollTarget.NONE;
        if (button == 0) draggingScroll = ScrollTarget.NONE;
        return super.m_6348_(mouseX, mouseY, button) || handled;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Closes on the configured key mapping unless the search box has focus, so the same key
        // can still be typed into the search.
        if (f_96541_ != null && m_7222_() != search
                && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Plays the close sound before handing over to the normal close.
        clickSound(SoundEvents.f_11713_, 1.0F);
        super.m_7379_();
    }

    /**
     * Resolves the cabinet on each call: from the block entity at cabinetPos when placed,
     * otherwise through CabinetLogic.resolve on the slot. Returns null when there is no player or
     * level, the block entity is of another type, or the stack is not a cabinet; callers treat
     * null as the cabinet being gone.
     */
    private ItemStack cabinetStack() {
        Player player = f_96541_ == null ? null : f_96541_.f_91074_;
        if (player == null) return null;
        if (cabinetPos != null) {
            if (f_96541_.f_91073_ != null
                    && f_96541_.f_91073_.m_7702_(cabinetPos) instanceof SwordCabinetBlockEntity be) {
                ItemStack stack = be.cabinet();
                return CabinetLogic.isCabinetStack(stack) ? stack : null;
            }
            return null;
        }
        ItemStack stack = CabinetLogic.resolve(player, cabinetSlot);
        return CabinetLogic.isCabinetStack(stack) ? stack : null;
    }

    /**
     * Each request picks the placed or held message type by whether cabinetPos is set.
     */
    private void sendStore(int index, int sourceSlot) {
        if (cabinetPos == null)
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgStore(cabinetSlot, index, sourceSlot));
        else
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgPlacedStore(cabinetPos, index, sourceSlot));
    }

    private void sendRetrieve(int index) {
        if (cabinetPos == null)
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgRetrieve(cabinetSlot, index));
        else
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgPlacedRetrieve(cabinetPos, index));
    }

    private void sendUpgrade() {
        if (cabinetPos == null)
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgUpgrade(cabinetSlot));
        else
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgPlacedUpgrade(cabinetPos));
    }

    /**
     * Matching filled slots come first in sort order, then empty slots in index order, and empty
     * slots appear only with an empty query. Mode 0 keeps index order, 1 sorts by display name, 2
     * by effect count descending, 3 by kills descending; List.sort is stable, so ties keep slot
     * order.
     */
    private void buildCabinetRows(NonNullList<ItemStack> blades, List<List<SeEntry>> seBySlot) {
        cabinetRows = new ArrayList<>();
        String query = query();
        List<Integer> filled = new ArrayList<>();
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < blades.size(); i++) {
            ItemStack blade = blades.get(i);
            if (blade.m_41619_()) { if (query.isEmpty()) empty.add(i); continue; }
            boolean match = query.isEmpty() || matches(blade, seBySlot.get(i), query);
            if (match) filled.add(i);
        }
        if (sortMode == 1) filled.sort(Comparator.comparing(i -> blades.get(i).m_41786_().getString()));
        else if (sortMode == 2) filled.sort((a, b) -> Integer.compare(seBySlot.get(b).size(), seBySlot.get(a).size()));
        else if (sortMode == 3) filled.sort((a, b) -> Integer.compare(CabinetData.readKills(blades.get(b)),
                CabinetData.readKills(blades.get(a))));
        cabinetRows.addAll(filled);
        cabinetRows.addAll(empty);
    }

    /**
     * Scans the inventory's item list, skipping the cabinet's own slot, and keeps storable blades
     * that match the query.
     */
    private void buildCandidates() {
        candidates = new ArrayList<>();
        Player player = f_96541_ == null ? null : f_96541_.f_91074_;
        if (player == null) return;
        String query = query();
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            if (slot == cabinetSlot) continue;
            ItemStack stack = player.m_150109_().f_35974_.get(slot);
            if (CabinetLogic.isStorableBlade(stack) && candidateMatches(stack, query)) {
                candidates.add(new Candidate(slot, stack));
            }
        }
        // 副手物品以槽位 40 列出
        ItemStack offhand = player.m_21206_();
        // The offhand is added only when cabinetSlot is not -1.
        if (cabinetSlot != -1 && CabinetLogic.isStorableBlade(offhand) && candidateMatches(offhand, query)) {
            candidates.add(new Candidate(40, offhand));
        }
    }

    /**
     * Effects are resolved fresh here for every candidate, since inventory stacks are not covered
     * by the blade cache.
     */
    private boolean candidateMatches(ItemStack stack, String query) {
        return query.isEmpty() || matches(stack, SeResolver.of(stack), query);
    }

    /**
     * The query is already lower-cased; a blade matches when its name, or the "id display" text of
     * any effect, contains it.
     */
    private boolean matches(ItemStack stack, List<SeEntry> effects, String query) {
        return stack.m_41786_().getString().toLowerCase(Locale.ROOT).contains(query)
                || effects.stream().anyMatch(e -> (e.id + " " + e.display).toLowerCase(Locale.ROOT).contains(query));
    }

    private String query() { return search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT); }

    /**
     * Returns the lowest empty slot index, or -1 when every slot holds a blade.
     */
    private int firstEmpty(NonNullList<ItemStack> blades) {
        for (int i = 0; i < blades.size(); i++) if (blades.get(i).m_41619_()) return i;
        return -1;
    }

    private Component sortText() {
        // The translation key is built from the mode number, e.g. mode 2 uses the key ending
        // ".sort.2".
        return Component.m_237115_("se_cabinet.gui.sort." + sortMode);
    }

    /**
     * Shows the max label at the last tier or with no cabinet; otherwise the cost at
     * UPGRADE_COSTS[tier], or a missing-material label when that cost has no item.
     */
    private Component upgradeText() {
        ItemStack cabinet = cabinetStack();
        if (cabinet == null || CabinetData.tier(cabinet) >= CabinetData.SLOTS_BY_TIER.length - 1) {
            return Component.m_237115_("se_cabinet.gui.max");
        }
        CabinetLogic.Cost cost = CabinetLogic.UPGRADE_COSTS[CabinetData.tier(cabinet)];
        if (cost.item() == null) return Component.m_237115_("se_cabinet.gui.missing_material");
        return Component.m_237110_("se_cabinet.gui.upgrade", new Object[]{cost.count(), new ItemStack(cost.item()).m_41786_()});
    }

    /**
     * Uses the same hit boxes as the click handler; the kill-count box at cabX + 184, 26 wide, is
     * centred on the count drawn at cabX + 197.
     */
    private void renderHoveredTooltip(GuiGraphics graphics, NonNullList<ItemStack> blades, int mouseX, int mouseY) {
        if (inside(mouseX, mouseY, cabX, cabY, cabW - SCROLL_W, cabH)) {
            int row = (int) ((mouseY - cabY + cabScroll) / CAB_ROW_H);
            if (row < 0 || row >= cabinetRows.size()) return;
            int slot = cabinetRows.get(row), y = cabY + row * CAB_ROW_H - (int) cabScroll;
            if (slot < 8 && inside(mouseX, mouseY, cabX + 7, y + 7, 28, 20)) {
                graphics.m_280557_(f_96547_, Component.m_237115_(
                        CabinetData.hasSwordHeart(cabinetStack(), slot)
                                ? "se_cabinet.heart.unlocked_tip"
                                : "se_cabinet.heart.inject_tip"), mouseX, mouseY);
                return;
            }
            ItemStack blade = blades.get(slot);
            if (!blade.m_41619_()) {
                if (inside(mouseX, mouseY, cabX + 184, y + 8, 26, 18)) {
                    graphics.m_280557_(f_96547_, Component.m_237113_("杀敌数：" + CabinetData.readKills(blade)),
                            mouseX, mouseY);
                    return;
                }
                graphics.m_280153_(f_96547_, blade, mouseX, mouseY);
            }
        } else if (inside(mouseX, mouseY, pickX, pickY, pickW - SCROLL_W, pickH)) {
            int row = (int) ((mouseY - pickY + pickScroll) / PICK_ROW_H);
            if (row >= 0 && row < candidates.size()) graphics.m_280153_(f_96547_, candidates.get(row).stack(), mouseX, mouseY);
        }
    }

    /**
     * Draws an L-shaped corner with a short accent line; mirrored extends leftward from x for the
     * right-hand corner.
     */
    private void drawCornerOrnament(GuiGraphics graphics, int x, int y, boolean mirrored) {
        int x0 = mirrored ? x - 9 : x, x1 = mirrored ? x : x + 9;
        graphics.m_280509_(x0, y, x1, y + 1, -2971554);
        graphics.m_280509_(mirrored ? x - 1 : x, y, mirrored ? x : x + 1, y + 7, -2971554);
        graphics.m_280509_(mirrored ? x - 6 : x + 3, y + 3, mirrored ? x - 3 : x + 6, y + 4, -9653108);
    }

    /**
     * Gradient bar 14 pixels tall with a one-pixel underline and the title inset 7 pixels.
     */
    private void drawSectionHeader(GuiGraphics graphics, int x, int y, int width, Component text) {
        graphics.m_280024_(x, y, x + width, y + 14, -13620163, -14671314);
        graphics.m_280509_(x, y + 13, x + width, y + 14, -10728608);
        graphics.m_280430_(f_96547_, text, x + 7, y + 3, -3160105);
    }

    private void drawScrollBar(GuiGraphics graphics, int x, int y, int height, int contentHeight, double amount) {
        // Hidden when content fits. E.g. content 340, viewport 146: track 126, thumb max(14, 126 *
        // 146 / 340) = 54, travel 72, so amount 97 of max 194 puts thumbY at trackY + 36.
        if (contentHeight <= height) return;
        int trackY = y + SCROLL_ARROW_H;
        int trackHeight = height - SCROLL_ARROW_H * 2;
        int thumbHeight = scrollThumbHeight(trackHeight, height, contentHeight);
        int max = contentHeight - height;
        int thumbY = trackY + (int) ((trackHeight - thumbHeight) * (amount / max));
        graphics.m_280509_(x, y, x + SCROLL_W, y + height, -14671057);
        graphics.m_280509_(x + 1, trackY, x + SCROLL_W - 1, trackY + trackHeight, -13355193);
        graphics.m_280509_(x + 1, thumbY, x + SCROLL_W - 1, thumbY + thumbHeight, -2971554);
        graphics.m_280509_(x + 2, thumbY + 2, x + SCROLL_W - 2, thumbY + thumbHeight - 2, -7640004);
        drawScrollArrow(graphics, x, y, true);
        drawScrollArrow(graphics, x, y + height - SCROLL_ARROW_H, false);
    }

    /**
     * Fills the arrow box, then draws a three-row triangle centred on the bar, pointing up or
     * down.
     */
    private void drawScrollArrow(GuiGraphics graphics, int x, int y, boolean up) {
        graphics.m_280509_(x, y, x + SCROLL_W, y + SCROLL_ARROW_H, -11450789);
        int center = x + SCROLL_W / 2;
        if (up) {
            graphics.m_280509_(center - 1, y + 3, center + 2, y + 4, GOLD);
            graphics.m_280509_(center - 2, y + 4, center + 3, y + 5, GOLD);
            graphics.m_280509_(center - 3, y + 5, center + 4, y + 6, GOLD);
        } else {
            graphics.m_280509_(center - 3, y + 4, center + 4, y + 5, GOLD);
            graphics.m_280509_(center - 2, y + 5, center + 3, y + 6, GOLD);
            graphics.m_280509_(center - 1, y + 6, center + 2, y + 7, GOLD);
        }
    }

    private boolean handleScrollClick(ScrollTarget target, double mouseX, double mouseY, int x, int y, int height,
                                      int contentHeight, int rowHeight) {
        if (contentHeight <= height || !inside(mouseX, mouseY, x, y, SCROLL_W, height)) return false;
        int max = contentHeight - height;
        double amount = scrollAmount(target);
        if (mouseY < y + SCROLL_ARROW_H) {
            setScrollAmount(target, clamp(amount - rowHeight, max));
        } else if (mouseY >= y + height - SCROLL_ARROW_H) {
            setScrollAmount(target, clamp(amount + rowHeight, max));
        } else {
            int trackY = y + SCROLL_ARROW_H;
            int trackHeight = height - SCROLL_ARROW_H * 2;
            int thumbHeight = scrollThumbHeight(trackHeight, height, contentHeight);
            int thumbY = trackY + (int) ((trackHeight - thumbHeight) * (amount / max));
            if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
                draggingScroll = target;
                dragOffset = mouseY - thumbY;
            } else {
                setScrollAmount(target, clamp(amount + (mouseY < thumbY ? -height : height), max));
            }
        }
        clickSound(SoundEvents.f_12490_.m_203334_(), 1.0F);
        return true;
    }

    /**
     * Inverts the thumb formula: the thumb top is clamped to the track, then amount = (thumbY -
     * trackY) * max / travel; e.g. 18 pixels down a 72-pixel travel with max 194 gives 48.5.
     */
    private void updateDraggedScroll(double mouseY) {
        boolean cabinet = draggingScroll == ScrollTarget.CABINET;
        int y = cabinet ? cabY : pickY;
        int height = cabinet ? cabH : pickH;
        int contentHeight = cabinet ? cabinetRows.size() * CAB_ROW_H : candidates.size() * PICK_ROW_H;
        int max = Math.max(0, contentHeight - height);
        int trackY = y + SCROLL_ARROW_H;
        int trackHeight = height - SCROLL_ARROW_H * 2;
        int thumbHeight = scrollThumbHeight(trackHeight, height, contentHeight);
        int travel = trackHeight - thumbHeight;
        // Resets to 0 when the list no longer scrolls, e.g. because it shrank during the drag.
        if (max <= 0 || travel <= 0) {
            setScrollAmount(draggingScroll, 0);
            return;
        }
        double thumbY = clamp(mouseY - dragOffset, trackY, trackY + travel);
        setScrollAmount(draggingScroll, (thumbY - trackY) * max / travel);
    }

    /**
     * Thumb height is proportional to the visible fraction of the content, with a minimum of 14
     * pixels.
     */
    private int scrollThumbHeight(int trackHeight, int viewportHeight, int contentHeight) {
        return Math.max(SCROLL_MIN_THUMB_H, trackHeight * viewportHeight / contentHeight);
    }

    private double scrollAmount(ScrollTarget target) {
        return target == ScrollTarget.CABINET ? cabScroll : pickScroll;
    }

    private void setScrollAmount(ScrollTarget target, double amount) {
        if (target == ScrollTarget.CABINET) {
            cabScroll = amount;
        } else if (target == ScrollTarget.CANDIDATES) {
            pickScroll = amount;
        }
    }

    /**
     * Both overloads keep the value inside the range; the first uses 0 as the lower bound.
     */
    private double clamp(double value, int max) { return Math.max(0, Math.min(value, max)); }
    private double clamp(double value, double min, double max) { return Math.max(min, Math.min(value, max)); }
    /**
     * Cuts to max - 1 characters plus an ellipsis, e.g. max 15 keeps 14 characters of a longer
     * name.
     */
    private String trim(String text, int max) { return text.length() <= max ? text : text.substring(0, Math.max(0, max - 1)) + "…"; }
    /**
     * Half-open bounds, so adjacent rows never both match a single cursor position.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Draws a one-pixel border around the fill and centres the text 5 pixels below the top.
     */
    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, Component text, int color, int border) {
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, border);
        graphics.m_280509_(x, y, x + width, y + height, color);
        graphics.m_280653_(f_96547_, text, x + width / 2, y + 5, -659209);
    }

    /**
     * Plays at volume 0.7 with the given pitch, and does nothing when there is no client instance.
     */
    private void clickSound(SoundEvent event, float pitch) {
        if (f_96541_ != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(event, 0.7F, pitch));
    }
}
