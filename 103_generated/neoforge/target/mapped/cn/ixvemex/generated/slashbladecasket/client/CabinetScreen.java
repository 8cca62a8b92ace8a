package cn.ixvemex.generated.slashbladecasket.client;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import cn.ixvemex.generated.slashbladecasket.menu.CabinetActions;
import cn.ixvemex.generated.slashbladecasket.menu.CabinetMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Two-panel screen over a CabinetMenu: stored blades on the left, matching inventory blades on the
 * right. Layout works in unscaled panel units; viewScale shrinks everything when the window is too
 * small, and every mouse handler divides by it before hit-testing.
 */
public final class CabinetScreen extends Screen implements MenuAccess<CabinetMenu> {
    private static final int PANEL_W = 430, PANEL_H = 254;
    private static final int GOLD = 0xFFFFD47B, JADE = 0xFF74C99A;
    private static final int CAB_ROW_H = 34, PICK_ROW_H = 29;
    private static final int SCROLL_W = 10, SCROLL_ARROW_H = 10, SCROLL_MIN_THUMB_H = 14;
    private final CabinetMenu menu;
    private float viewScale = 1.0F;
    /**
     * selectedEmpty is the cabinet slot a candidate will be stored into; -1 means there is no
     * empty slot to target.
     */
    private int left, top, cabX, cabY, cabW, cabH, pickX, pickY, pickW, pickH, selectedEmpty = -1;
    private double cabScroll, pickScroll;
    private ScrollTarget draggingScroll = ScrollTarget.NONE;
    private double dragOffset;
    private int sortMode;
    private EditBox search;
    private Button sortButton, upgradeButton, summonButton;
    private List<Integer> cabinetRows = new ArrayList<>();
    private List<Candidate> candidates = new ArrayList<>();
    private List<ItemStack> cachedBlades = List.of();
    private List<List<BladeCompat.Effect>> cachedEffects = List.of();
    /**
     * Compared by reference so the copies and effect lists are rebuilt only when CabinetData.get
     * returns a different contents object.
     */
    private CabinetContents cachedContents;
    private String rowsQuery = "";
    /**
     * -1 never equals a sort mode (0..3), so setting it forces refreshRows to rebuild on its next
     * call.
     */
    private int rowsSort = -1;
    /**
     * Rows and candidates are rebuilt on every call; only the blade copies and effects are cached.
     */
    private void refreshContents(ItemStack cabinet) {
        CabinetContents contents = CabinetData.get(cabinet);
        if (contents != cachedContents) {
            cachedContents = contents;
            cachedBlades = contents.blades().stream().map(ItemStack::copy).toList();
            cachedEffects = cachedBlades.stream().map(BladeCompat::effects).toList();
            // New contents invalidate the row order even when the query and sort are unchanged.
            rowsSort = -1;
        }
        refreshRows();
        buildCandidates();
    }

    private void refreshRows() {
        // Rebuilds only when the sort mode or the trimmed, lowercased query has changed since the
        // last build.
        if (rowsSort != sortMode || !rowsQuery.equals(query())) {
            buildCabinetRows(cachedBlades, cachedEffects);
            rowsQuery = query();
            rowsSort = sortMode;
        }
    }
    private enum ScrollTarget { NONE, CABINET, CANDIDATES }

    private record Candidate(int inventorySlot, ItemStack stack) {
    }

    public CabinetScreen(CabinetMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    public CabinetMenu getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        // Scale is capped at 1, so the screen only ever shrinks. The 12 pixels keep a margin
        // around the panel; for example, a width of 300 gives 300/442 ≈ 0.68.
        viewScale = Math.min(1.0F, Math.min(width / (float) (PANEL_W + 12), height / (float) (PANEL_H + 12)));
        // Centers in scaled space, because rendering happens after pose().scale(viewScale).
        left = ((int) (width / viewScale) - PANEL_W) / 2;
        top = ((int) (height / viewScale) - PANEL_H) / 2;
        cabX = left + 12;
        cabY = top + 76;
        cabW = 260;
        cabH = 146;
        pickX = left + 280;
        pickY = cabY;
        pickW = 138;
        pickH = cabH;
        search = new EditBox(font, left + 13, top + 43, 176, 20, Component.translatable("se_cabinet.gui.search"));
        search.setHint(Component.translatable("se_cabinet.gui.search_hint"));
        search.setMaxLength(48);
        // Typing resets both scroll positions, since the filtered lists may be much shorter.
        search.setResponder(value -> { cabScroll = 0; pickScroll = 0; refreshRows(); buildCandidates(); });
        addRenderableWidget(search);
        // Cycles through four sort modes, 0..3. The rows are not rebuilt here; refreshRows notices
        // the sortMode change on the next tick or render.
        sortButton = Button.builder(sortText(), b -> { sortMode = (sortMode + 1) % 4; b.setMessage(sortText()); cabScroll = 0; }).bounds(left + 196, top + 43, 74, 20).build();
        addRenderableWidget(sortButton);
        upgradeButton = Button.builder(upgradeText(), b -> { sendUpgrade(); clickSound(SoundEvents.NOTE_BLOCK_PLING.value(), 1.1F); }).bounds(left + 280, top + 43, 138, 20).build();
        addRenderableWidget(upgradeButton);
        // Action id 1 is shared between awakening and switching the summon mode; summonText shows
        // which one applies.
        summonButton = Button.builder(summonText(), b -> sendAction(1)).bounds(left + 276, top + PANEL_H - 23, 142, 20).build();
        summonButton.setTooltip(Tooltip.create(Component.literal("未唤醒时消耗一个剑匣之灵；已唤醒后切换召剑模式。前8槽注入自在剑心后可召剑。")));
        addRenderableWidget(summonButton);
        ItemStack cabinet = cabinetStack();
        // The snapshot can be null, so contents are only loaded when a cabinet is present.
        if (cabinet != null) refreshContents(cabinet);
    }

    private Component summonText() {
        ItemStack cabinet = cabinetStack();
        if (cabinet != null && !CabinetData.get(cabinet).awakened()) return Component.literal("唤醒：剑匣之灵 ×1");
        // Any mode other than 1 or 2, including 0, is shown as recalled.
        int mode = cabinet == null ? 0 : CabinetData.get(cabinet).summonMode();
        return Component.literal(mode == 1 ? "召剑：自动攻击" : mode == 2 ? "召剑：强化斩击" : "召剑：已收回");
    }

    @Override
    public void tick() {
        super.tick();
        ItemStack cabinet = cabinetStack();
        // Closes the screen once the menu no longer has a cabinet snapshot.
        if (cabinet == null) {
            onClose();
            return;
        }
        if (summonButton != null) {
            summonButton.setMessage(summonText());
            summonButton.active = true;
        }
        if (sortButton != null) sortButton.setMessage(sortText());
        if (upgradeButton != null) {
            upgradeButton.setMessage(upgradeText());
            // The highest tier index is SLOTS_BY_TIER.length - 1, and upgrading is disabled there.
            upgradeButton.active = CabinetData.get(cabinet).tier() < CabinetContents.SLOTS_BY_TIER.length - 1;
        }
        refreshContents(cabinet);
        List<ItemStack> blades = cachedBlades;
        // Re-picks the target when it is out of range or has been filled since it was selected. A
        // value of -1 stays as it is here; render handles that case.
        if (selectedEmpty >= blades.size() || selectedEmpty >= 0 && !blades.get(selectedEmpty).isEmpty()) {
            selectedEmpty = firstEmpty(blades);
        }
    }

    /**
     * Left empty so that super.render does not draw a second backdrop. The real backdrop is drawn
     * once at the start of render, before scaling.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The unscaled mouse position is kept for tooltips, which are drawn after popPose in
        // screen space.
        int physicalMouseX = mouseX, physicalMouseY = mouseY;
        graphics.pose().pushPose();
        graphics.pose().scale(viewScale, viewScale, 1.0F);
        // From here on the mouse position is in panel units, matching the scaled pose.
        mouseX = (int) (mouseX / viewScale);
        mouseY = (int) (mouseY / viewScale);

        graphics.fill(left - 4, top - 4, left + PANEL_W + 4, top + PANEL_H + 4, 0xE806070C);
        graphics.fill(left - 2, top - 2, left + PANEL_W + 2, top + PANEL_H + 2, 0xFFB58A45);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xF21B1D29);
        graphics.fillGradient(left, top, left + PANEL_W, top + 31, 0xFF403044, 0xFF231F31);
        graphics.fill(left, top + 29, left + PANEL_W, top + 31, 0xFFB58A45);
        drawCornerOrnament(graphics, left + 6, top + 6, false);
        drawCornerOrnament(graphics, left + PANEL_W - 7, top + 6, true);
        graphics.drawString(font, "◆", left + 15, top + 10, GOLD);
        graphics.drawString(font, title, left + 30, top + 10, 0xFFFFE7B2);

        ItemStack cabinet = cabinetStack();
        if (cabinet == null) {
            // The pose must be popped on this early return, or the scale leaks into later
            // rendering.
            super.render(graphics, mouseX, mouseY, partialTick);
            graphics.pose().popPose();
            return;
        }

        List<ItemStack> blades = cachedBlades;
        List<List<BladeCompat.Effect>> seBySlot = cachedEffects;
        refreshRows();
        // Unlike tick, this also re-picks when selectedEmpty is -1, so a newly freed slot gets
        // selected.
        if (selectedEmpty < 0 || selectedEmpty >= blades.size() || !blades.get(selectedEmpty).isEmpty()) selectedEmpty = firstEmpty(blades);

        String stored = Long.toString(blades.stream().filter(blade -> !blade.isEmpty()).count()) + " / " + blades.size();
        graphics.drawString(font, Component.translatable("se_cabinet.gui.capacity_badge", stored), left + 270, top + 11, 0xFFD7CDE0);
        graphics.drawString(font, Component.literal("Lv." + (CabinetData.get(cabinet).tier() + 1)), left + 358, top + 11, 0xFF91D7B2);

        drawSectionHeader(graphics, cabX, cabY - 14, cabW, Component.translatable("se_cabinet.gui.cabinet_section"));
        drawSectionHeader(graphics, pickX, pickY - 14, pickW, Component.translatable("se_cabinet.gui.inventory_section"));
        renderCabinetRows(graphics, blades, seBySlot, mouseX, mouseY);
        renderCandidates(graphics, mouseX, mouseY);

        graphics.fill(left + 12, top + PANEL_H - 25, left + PANEL_W - 12, top + PANEL_H - 24, 0xFF4B4057);
        graphics.drawString(font, Component.literal("前8槽注入剑心后可召剑"), left + 13, top + PANEL_H - 18, 0xFFAAA6B4);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popPose();
        renderHoveredTooltip(graphics, blades, mouseX, mouseY, physicalMouseX, physicalMouseY);
    }

    private void renderCabinetRows(GuiGraphics graphics, List<ItemStack> blades, List<List<BladeCompat.Effect>> seBySlot, int mouseX, int mouseY) {
        // Re-clamped every frame because rows can shrink after filtering or a retrieve. For
        // example, 10 rows × 34 - 146 gives a maximum of 194.
        int maxScroll = Math.max(0, cabinetRows.size() * CAB_ROW_H - cabH);
        cabScroll = clamp(cabScroll, maxScroll);
        graphics.fill(cabX, cabY, cabX + cabW, cabY + cabH, 0xFF11111B);
        enableScaledScissor(graphics, cabX, cabY, cabW, cabH);

        for (int row = 0; row < cabinetRows.size(); row++) {
            int slot = cabinetRows.get(row);
            int y = cabY + row * CAB_ROW_H - (int) cabScroll;
            // Skips rows entirely outside the viewport; the scissor clips rows that are only
            // partly visible.
            if (y + CAB_ROW_H < cabY || y > cabY + cabH) continue;
            ItemStack blade = blades.get(slot);
            boolean emptySelected = blade.isEmpty() && slot == selectedEmpty;
            boolean rowHovered = inside(mouseX, mouseY, cabX + 2, y + 2, cabW - SCROLL_W - 4, CAB_ROW_H - 4);
            graphics.fill(cabX + 2, y + 2, cabX + cabW - SCROLL_W - 2, y + CAB_ROW_H - 2, rowHovered ? 0xFF383648 : emptySelected ? 0xFF343044 : (row & 1) == 0 ? 0xFF232633 : 0xFF1E212D);
            graphics.fill(cabX + 2, y + 2, cabX + 5, y + CAB_ROW_H - 2, blade.isEmpty() ? (emptySelected ? 0xFFD2A85E : 0xFF4D5260) : JADE);

            // Only slots 0..7 carry a heart toggle, matching the 8-bit check against heartMask.
            if (slot < 8) {
                boolean injected = hasHeart(cabinetStack(), slot);
                drawButton(graphics, cabX + 8, y + 8, 26, 18, Component.literal(injected ? "已注" : "注入"), injected ? 0xFF285448 : 0xFF4B4057, injected ? JADE : 0xFF947053);
            }
            graphics.drawString(font, Integer.toString(slot + 1), cabX + 39, y + 13, 0xFF858B9B);
            if (blade.isEmpty()) {
                graphics.drawString(font, Component.translatable(emptySelected ? "se_cabinet.gui.slot_selected" : "se_cabinet.gui.empty_slot"), cabX + 61, y + 13, emptySelected ? GOLD : 0xFF777D8D);
            } else {
                graphics.renderItem(blade, cabX + 57, y + 9);
                graphics.renderItemDecorations(font, blade, cabX + 57, y + 9);
                graphics.drawString(font, font.plainSubstrByWidth(blade.getHoverName().getString(), 104), cabX + 78, y + 5, 0xFFF0EDF4);
                String effectLine = seBySlot.get(slot).isEmpty() ? Component.translatable("se_cabinet.gui.no_se").getString() : seBySlot.get(slot).stream().map(BladeCompat.Effect::label).reduce((a, b) -> a + " · " + b).orElse("");
                graphics.drawString(font, font.plainSubstrByWidth(effectLine, 104), cabX + 78, y + 18, 0xFF75C5E3);
                String kills = Integer.toString(BladeCompat.kills(blade));
                // Kill counts longer than four digits are cut to three digits plus "+", for
                // example 12345 becomes "123+".
                if (kills.length() > 4) kills = kills.substring(0, 3) + "+";
                graphics.drawCenteredString(font, kills, cabX + 197, y + 13, 0xFFD9C69D);
                drawButton(graphics, cabX + cabW - SCROLL_W - 39, y + 8, 35, 18, Component.translatable("se_cabinet.gui.retrieve"), 0xFF67503E, 0xFF947053);
            }
        }

        graphics.disableScissor();
        drawScrollBar(graphics, cabX + cabW - SCROLL_W, cabY, cabH, cabinetRows.size() * CAB_ROW_H, cabScroll);
    }

    private void renderCandidates(GuiGraphics graphics, int mouseX, int mouseY) {
        int maxScroll = Math.max(0, candidates.size() * PICK_ROW_H - pickH);
        pickScroll = clamp(pickScroll, maxScroll);
        graphics.fill(pickX, pickY, pickX + pickW, pickY + pickH, 0xFF11111B);
        enableScaledScissor(graphics, pickX, pickY, pickW, pickH);
        if (candidates.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("se_cabinet.gui.no_candidates"), pickX + pickW / 2, pickY + 18, 0xFF777D8D);
        }
        for (int row = 0; row < candidates.size(); row++) {
            Candidate candidate = candidates.get(row);
            int y = pickY + row * PICK_ROW_H - (int) pickScroll;
            if (y + PICK_ROW_H < pickY || y > pickY + pickH) continue;
            boolean ready = selectedEmpty >= 0;
            boolean hovered = inside(mouseX, mouseY, pickX + 2, y + 2, pickW - SCROLL_W - 4, PICK_ROW_H - 4);
            graphics.fill(pickX + 2, y + 2, pickX + pickW - SCROLL_W - 2, y + PICK_ROW_H - 2, hovered && ready ? 0xFF344D45 : (row & 1) == 0 ? 0xFF232633 : 0xFF1E212D);
            graphics.renderItem(candidate.stack(), pickX + 7, y + 7);
            graphics.renderItemDecorations(font, candidate.stack(), pickX + 7, y + 7);
            if (hovered && ready) graphics.drawString(font, "+", pickX + pickW - SCROLL_W - 14, y + 10, JADE);
            graphics.drawString(font, font.plainSubstrByWidth(candidate.stack().getHoverName().getString(), pickW - SCROLL_W - 33), pickX + 29, y + 6, ready ? 0xFFE9E6ED : 0xFF777D8D);
            // Slot 40 is the fixed id buildCandidates gives the offhand; the label is 1-based.
            graphics.drawString(font, Component.translatable(candidate.inventorySlot() == 40 ? "se_cabinet.gui.offhand" : "se_cabinet.gui.inventory_slot", candidate.inventorySlot() + 1), pickX + 29, y + 17, 0xFF8E94A2);
        }
        graphics.disableScissor();
        drawScrollBar(graphics, pickX + pickW - SCROLL_W, pickY, pickH, candidates.size() * PICK_ROW_H, pickScroll);
    }

    /**
     * Coordinates arrive already divided by viewScale. Each notch scrolls 15 units, clamped to the
     * content overflow.
     */
    private boolean localmouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        if (inside(mouseX, mouseY, cabX, cabY, cabW, cabH)) {
            cabScroll = clamp(cabScroll - delta * 15, Math.max(0, cabinetRows.size() * CAB_ROW_H - cabH));
            return true;
        }
        if (inside(mouseX, mouseY, pickX, pickY, pickW, pickH)) {
            pickScroll = clamp(pickScroll - delta * 15, Math.max(0, candidates.size() * PICK_ROW_H - pickH));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, delta);
    }

    private boolean localmouseClicked(double mouseX, double mouseY, int button) {
        // Scrollbar clicks take priority over widgets and rows, and only for the left button.
        if (button == 0 && (handleScrollClick(ScrollTarget.CABINET, mouseX, mouseY, cabX + cabW - SCROLL_W, cabY, cabH, cabinetRows.size() * CAB_ROW_H, CAB_ROW_H) || handleScrollClick(ScrollTarget.CANDIDATES, mouseX, mouseY, pickX + pickW - SCROLL_W, pickY, pickH, candidates.size() * PICK_ROW_H, PICK_ROW_H))) return true;
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        ItemStack cabinet = cabinetStack();
        if (cabinet == null) return false;
        // Refreshes before hit-testing so the row indices match the current contents, not the last
        // frame's.
        refreshContents(cabinet);
        List<ItemStack> blades = cachedBlades;
        cabScroll = clamp(cabScroll, Math.max(0, cabinetRows.size() * CAB_ROW_H - cabH));
        pickScroll = clamp(pickScroll, Math.max(0, candidates.size() * PICK_ROW_H - pickH));
        if (selectedEmpty < 0 || selectedEmpty >= blades.size() || !blades.get(selectedEmpty).isEmpty()) selectedEmpty = firstEmpty(blades);

        if (inside(mouseX, mouseY, cabX, cabY, cabW - SCROLL_W, cabH)) {
            // Maps the click to a row index in the filtered list; cabinetRows then gives the real
            // slot.
            int row = (int) ((mouseY - cabY + cabScroll) / CAB_ROW_H);
            if (row >= 0 && row < cabinetRows.size()) {
                int slot = cabinetRows.get(row);
                int y = cabY + row * CAB_ROW_H - (int) cabScroll;
                ItemStack blade = blades.get(slot);
                // The hit box (7..35 by 7..27) is slightly larger than the drawn 26×18 button.
                // Clicking an injected heart is swallowed without sending anything.
                if (slot < 8 && inside(mouseX, mouseY, cabX + 7, y + 7, 28, 20)) {
                    if (!hasHeart(cabinet, slot)) {
                        // Action ids 80..87 are heart injection for slots 0..7.
                        sendAction(80 + slot);
                        clickSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F);
                    }
                    return true;
                }
                // A click anywhere on an empty row selects it as the store target.
                if (blade.isEmpty()) {
                    selectedEmpty = slot;
                    clickSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F);
                    return true;
                }
                if (inside(mouseX, mouseY, cabX + cabW - SCROLL_W - 42, y + 6, 40, 23)) {
                    sendRetrieve(slot);
                    clickSound(SoundEvents.ITEM_PICKUP, 1.0F);
                    return true;
                }
            }
        }

        // Storing requires a selected empty slot; otherwise clicks on candidates do nothing.
        if (inside(mouseX, mouseY, pickX, pickY, pickW - SCROLL_W, pickH) && selectedEmpty >= 0) {
            int row = (int) ((mouseY - pickY + pickScroll) / PICK_ROW_H);
            if (row >= 0 && row < candidates.size()) {
                Candidate choice = candidates.get(row);
                sendStore(selectedEmpty, choice.inventorySlot());
                clickSound(SoundEvents.ANVIL_USE, 1.1F);
                return true;
            }
        }
        return false;
    }

    private boolean localmouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingScroll != ScrollTarget.NONE) {
            updateDraggedScroll(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private boolean localmouseReleased(double mouseX, double mouseY, int button) {
        boolean handled = button == 0 && draggingScroll != ScrollTarget.NONE;
        if (button == 0) draggingScroll = ScrollTarget.NONE;
        // Reports handled if a drag was active, even when super does not consume the release.
        return super.mouseReleased(mouseX, mouseY, button) || handled;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key closes the screen unless the search box is focused, so typing that
        // letter still works.
        if (minecraft != null && getFocused() != search && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        clickSound(SoundEvents.BOOK_PAGE_TURN, 1.0F);
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private ItemStack cabinetStack() {
        return menu.snapshot();
    }

    private boolean hasHeart(ItemStack cabinet, int slot) {
        // Bit n of heartMask marks slot n as injected; this is only called with slots below 8.
        return (CabinetData.get(cabinet).heartMask() & (1 << slot)) != 0;
    }

    private void sendAction(int action) {
        if (minecraft != null && minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action);
    }
    /**
     * Packs the store into one button id as 256 + index×41 + source slot. The 41 covers sources
     * 0..40, where 40 is the offhand. For example, cabinet slot 2 from source slot 5 gives 256 +
     * 82 + 5 = 343.
     */
    private void sendStore(int index, int sourceSlot) { sendAction(256 + index * 41 + sourceSlot); }
    /**
     * Retrieve ids begin at 16, so retrieve 0..63 can't collide with the heart range 80..87 unless
     * the index reaches 64.
     */
    private void sendRetrieve(int index) { sendAction(16 + index); }
    private void sendUpgrade() { sendAction(0); }

    /**
     * Filled slots that match come first, sorted by mode, then the empty slots. Empty slots are
     * hidden while a query is active. Mode 0 re-sorts everything by slot number, so empty and
     * filled rows interleave.
     */
    private void buildCabinetRows(List<ItemStack> blades, List<List<BladeCompat.Effect>> seBySlot) {
        cabinetRows = new ArrayList<>();
        String query = query();
        List<Integer> filledRows = new ArrayList<>(), emptyRows = new ArrayList<>();
        for (int slot = 0; slot < blades.size(); slot++) {
            ItemStack stack = blades.get(slot);
            if (stack.isEmpty()) {
                if (query.isEmpty()) emptyRows.add(slot);
                continue;
            }
            boolean matches = query.isEmpty() || matches(stack, seBySlot.get(slot), query);
            if (matches) filledRows.add(slot);
        }
        if (sortMode == 1) filledRows.sort(Comparator.comparing(i -> blades.get(i).getHoverName().getString()));
        else if (sortMode == 2) filledRows.sort((a, b) -> Integer.compare(seBySlot.get(b).size(), seBySlot.get(a).size()));
        else if (sortMode == 3) filledRows.sort((a, b) -> Integer.compare(BladeCompat.kills(blades.get(b)), BladeCompat.kills(blades.get(a))));
        cabinetRows.addAll(filledRows);
        cabinetRows.addAll(emptyRows);
        if (sortMode == 0) cabinetRows.sort(Integer::compareTo);
    }

    private void buildCandidates() {
        candidates = new ArrayList<>();
        Player player = minecraft == null ? null : minecraft.player;
        if (player == null) return;
        String query = query();
        // Covers only the main inventory list; armor is skipped, and the offhand is added
        // separately below.
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (BladeCompat.isBlade(stack) && candidateMatches(stack, query)) candidates.add(new Candidate(slot, stack));
        }
        ItemStack offhand = player.getOffhandItem();
        // 40 is the id used for the offhand on both the label and the store action.
        if (BladeCompat.isBlade(offhand) && candidateMatches(offhand, query)) candidates.add(new Candidate(40, offhand));
    }

    private boolean candidateMatches(ItemStack stack, String query) {
        return query.isEmpty() || matches(stack, BladeCompat.effects(stack), query);
    }

    /**
     * The query is already lowercased. It matches the item name or any effect's "id display" text.
     */
    private boolean matches(ItemStack stack, List<BladeCompat.Effect> effects, String query) {
        return stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
                || effects.stream().anyMatch(e -> (e.id() + " " + e.display()).toLowerCase(Locale.ROOT).contains(query));
    }

    private String query() { return search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT); }

    private int firstEmpty(List<ItemStack> blades) {
        for (int i = 0; i < blades.size(); i++) if (blades.get(i).isEmpty()) return i;
        return -1;
    }

    private Component sortText() {
        return Component.translatable("se_cabinet.gui.sort." + sortMode);
    }

    private Component upgradeText() {
        ItemStack stack = cabinetStack();
        if (stack == null || CabinetData.get(stack).tier() >= CabinetContents.SLOTS_BY_TIER.length - 1) return Component.translatable("se_cabinet.gui.max");
        CabinetActions.Cost cost = CabinetActions.UPGRADE_COSTS[CabinetData.get(stack).tier()];
        if (cost.item() == null) return Component.translatable("se_cabinet.gui.missing_material");
        return Component.translatable("se_cabinet.gui.upgrade", cost.count(), new ItemStack(cost.item()).getHoverName());
    }

    private void renderHoveredTooltip(GuiGraphics graphics, List<ItemStack> blades, int mouseX, int mouseY, int physicalX, int physicalY) {
        if (inside(mouseX, mouseY, cabX, cabY, cabW - SCROLL_W, cabH)) {
            int row = (int) ((mouseY - cabY + cabScroll) / CAB_ROW_H);
            if (row < 0 || row >= cabinetRows.size()) return;
            int slot = cabinetRows.get(row), y = cabY + row * CAB_ROW_H - (int) cabScroll;
            if (slot < 8 && inside(mouseX, mouseY, cabX + 7, y + 7, 28, 20)) {
                graphics.renderTooltip(font, Component.translatable(hasHeart(cabinetStack(), slot) ? "se_cabinet.heart.unlocked_tip" : "se_cabinet.heart.inject_tip"), physicalX, physicalY);
            } else {
                ItemStack blade = blades.get(slot);
                if (!blade.isEmpty()) {
                    if (inside(mouseX, mouseY, cabX + 184, y + 8, 26, 18)) {
                        graphics.renderTooltip(font, Component.literal("杀敌数：" + BladeCompat.kills(blade)), physicalX, physicalY);
                    } else {
                        graphics.renderTooltip(font, blade.copy(), physicalX, physicalY);
                    }
                }
            }
        } else if (inside(mouseX, mouseY, pickX, pickY, pickW - SCROLL_W, pickH)) {
            int row = (int) ((mouseY - pickY + pickScroll) / PICK_ROW_H);
            if (row >= 0 && row < candidates.size()) graphics.renderTooltip(font, candidates.get(row).stack().copy(), physicalX, physicalY);
        }
    }

    private void drawCornerOrnament(GuiGraphics graphics, int x, int y, boolean mirrored) {
        int x0 = mirrored ? x - 9 : x, x1 = mirrored ? x : x + 9;
        graphics.fill(x0, y, x1, y + 1, 0xFFD2A85E);
        graphics.fill(mirrored ? x - 1 : x, y, mirrored ? x : x + 1, y + 7, 0xFFD2A85E);
        graphics.fill(mirrored ? x - 6 : x + 3, y + 3, mirrored ? x - 3 : x + 6, y + 4, 0xFF6CB48C);
    }

    private void drawSectionHeader(GuiGraphics graphics, int x, int y, int width, Component label) {
        graphics.fillGradient(x, y, x + width, y + 14, 0xFF302C3D, 0xFF20222E);
        graphics.fill(x, y + 13, x + width, y + 14, 0xFF5C4B60);
        graphics.drawString(font, label, x + 7, y + 3, 0xFFCFC7D7);
    }

    private void drawScrollBar(GuiGraphics graphics, int x, int y, int height, int contentHeight, double scroll) {
        if (contentHeight <= height) return;
        // Thumb position is proportional to scroll/maxScroll over the free track. maxScroll is
        // positive here because of the early return above.
        int trackY = y + SCROLL_ARROW_H, trackH = height - SCROLL_ARROW_H * 2, thumbH = scrollThumbHeight(trackH, height, contentHeight), maxScroll = contentHeight - height, thumbY = trackY + (int) ((trackH - thumbH) * (scroll / maxScroll));
        graphics.fill(x, y, x + SCROLL_W, y + height, 0xFF20232F);
        graphics.fill(x + 1, trackY, x + SCROLL_W - 1, trackY + trackH, 0xFF343747);
        graphics.fill(x + 1, thumbY, x + SCROLL_W - 1, thumbY + thumbH, 0xFFD2A85E);
        graphics.fill(x + 2, thumbY + 2, x + SCROLL_W - 2, thumbY + thumbH - 2, 0xFF8B6C3C);
        drawScrollArrow(graphics, x, y, true);
        drawScrollArrow(graphics, x, y + height - SCROLL_ARROW_H, false);
    }

    private void drawScrollArrow(GuiGraphics graphics, int x, int y, boolean up) {
        graphics.fill(x, y, x + SCROLL_W, y + SCROLL_ARROW_H, 0xFF51465B);
        int cx = x + SCROLL_W / 2;
        if (up) {
            graphics.fill(cx - 1, y + 3, cx + 2, y + 4, GOLD);
            graphics.fill(cx - 2, y + 4, cx + 3, y + 5, GOLD);
            graphics.fill(cx - 3, y + 5, cx + 4, y + 6, GOLD);
        } else {
            graphics.fill(cx - 3, y + 4, cx + 4, y + 5, GOLD);
            graphics.fill(cx - 2, y + 5, cx + 3, y + 6, GOLD);
            graphics.fill(cx - 1, y + 6, cx + 2, y + 7, GOLD);
        }
    }

    private boolean handleScrollClick(ScrollTarget target, double mouseX, double mouseY, int x, int y, int viewportH, int contentH, int rowH) {
        // Only handles clicks when the content overflows and the click lands in this bar's column.
        if (contentH <= viewportH || !inside(mouseX, mouseY, x, y, SCROLL_W, viewportH)) return false;
        int maxScroll = contentH - viewportH;
        double scroll = scrollAmount(target);
        // The arrows step one row; clicking the track outside the thumb pages by one viewport
        // height.
        if (mouseY < y + SCROLL_ARROW_H) setScrollAmount(target, clamp(scroll - rowH, maxScroll));
        else if (mouseY >= y + viewportH - SCROLL_ARROW_H) setScrollAmount(target, clamp(scroll + rowH, maxScroll));
        else {
            int trackY = y + SCROLL_ARROW_H, trackH = viewportH - SCROLL_ARROW_H * 2, thumbH = scrollThumbHeight(trackH, viewportH, contentH), thumbY = trackY + (int) ((trackH - thumbH) * (scroll / maxScroll));
            if (mouseY >= thumbY && mouseY < thumbY + thumbH) {
                draggingScroll = target;
                // Remembers where on the thumb it was grabbed, so dragging does not make it jump.
                dragOffset = mouseY - thumbY;
            } else setScrollAmount(target, clamp(scroll + (mouseY < thumbY ? -viewportH : viewportH), maxScroll));
        }
        clickSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F);
        return true;
    }

    private void updateDraggedScroll(double mouseY) {
        boolean cabinet = draggingScroll == ScrollTarget.CABINET;
        int y = cabinet ? cabY : pickY, height = cabinet ? cabH : pickH, contentHeight = cabinet ? cabinetRows.size() * CAB_ROW_H : candidates.size() * PICK_ROW_H, maxScroll = Math.max(0, contentHeight - height), trackY = y + SCROLL_ARROW_H, trackH = height - SCROLL_ARROW_H * 2, thumbH = scrollThumbHeight(trackH, height, contentHeight), travel = trackH - thumbH;
        // Guards against dividing by zero travel when the thumb fills the track.
        if (maxScroll <= 0 || travel <= 0) { setScrollAmount(draggingScroll, 0); return; }
        double thumbY = clamp(mouseY - dragOffset, trackY, trackY + travel);
        // The inverse of drawScrollBar's mapping: the thumb offset over the travel, scaled to
        // maxScroll.
        setScrollAmount(draggingScroll, (thumbY - trackY) * maxScroll / travel);
    }

    private int scrollThumbHeight(int trackH, int viewportH, int contentH) {
        // Thumb height is proportional to viewport/content, at least 14 and at most the track. For
        // example, a track of 126, a viewport of 146 and content of 340 give 126×146/340 = 54.
        return Math.min(trackH, Math.max(SCROLL_MIN_THUMB_H, trackH * viewportH / Math.max(1, contentH)));
    }

    private void enableScaledScissor(GuiGraphics graphics, int x, int y, int width, int height) {
        // The scissor takes screen coordinates, so the panel box is scaled. The far edge rounds up
        // so the last pixel row isn't clipped.
        graphics.enableScissor((int) (x * viewScale), (int) (y * viewScale), (int) Math.ceil((x + width) * viewScale), (int) Math.ceil((y + height) * viewScale));
    }

    private double scrollAmount(ScrollTarget target) { return target == ScrollTarget.CABINET ? cabScroll : pickScroll; }
    private void setScrollAmount(ScrollTarget target, double value) {
        if (target == ScrollTarget.CABINET) cabScroll = value;
        else if (target == ScrollTarget.CANDIDATES) pickScroll = value;
    }

    /**
     * The lower bound is 0. If max is negative the result is still 0.
     */
    private double clamp(double value, int max) { return Math.max(0, Math.min(value, max)); }
    private double clamp(double value, double min, double max) { return Math.max(min, Math.min(value, max)); }

    private String trim(String text, int max) {
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 1)) + "…";
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, Component label, int fill, int border) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, border);
        graphics.fill(x, y, x + width, y + height, fill);
        graphics.drawCenteredString(font, label, x + width / 2, y + 5, 0xFFF5F0F7);
    }

    private void clickSound(SoundEvent sound, float pitch) {
        if (minecraft != null) minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, 0.7F));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        // Every mouse event is converted to panel units before the local handler runs.
        return localmouseScrolled(mouseX / viewScale, mouseY / viewScale, deltaX, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return localmouseClicked(mouseX / viewScale, mouseY / viewScale, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return localmouseDragged(mouseX / viewScale, mouseY / viewScale, button, dragX / viewScale, dragY / viewScale);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return localmouseReleased(mouseX / viewScale, mouseY / viewScale, button);
    }
}
