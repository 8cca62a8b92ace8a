/*
 * Shows a ring of twelve spell slots while the wheel binding is held and turns clicks into
 * SpellActionPayload requests to the server. render recomputes hoveredSlot every frame, and
 * mouseClicked acts on that stored value: left-click on a filled slot selects it, right-click on a
 * slot clears it, and a double left-click on an empty slot or blank space opens a paged picker of
 * learned spells whose cards send an assign request. assigningSlot and wheelBindingReleased
 * together decide when the screen closes: releasing the binding closes it at once unless the
 * picker is open, in which case it closes after a choice or a cancel.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 环形法术轮盘。
 *
 * <p>该界面不暂停游戏，12 个槽位按 30° 间隔排成一圈；松开轮盘键且未在分配法术时关闭界面，
 * 槽位动作由客户端直接发送给服务端。</p>
 */
public final class SpellWheelScreen extends Screen {
    private static final int SLOT_COUNT = 12;
    /**
     * Two blank clicks on the same target count as a double click when at most this many
     * milliseconds apart, inclusive.
     */
    private static final long DOUBLE_CLICK_MILLIS = 350L;
    private static final int CARD_STEP_X = 72;
    private static final int CARD_STEP_Y = 60;
    private static final int CARD_WIDTH = 60;
    private static final int CARD_HEIGHT = 51;
    /**
     * Slot under the cursor as of the last render, or -1; mouseClicked reads this instead of
     * testing the click position itself.
     */
    private int hoveredSlot = -1;
    /**
     * Integer.MIN_VALUE means no picker is open, -1 means the picker was opened from blank space,
     * and 0 to 11 names the slot being filled.
     */
    private int assigningSlot = Integer.MIN_VALUE;
    /**
     * Target of the previous unpaired blank click, in the same -1-or-slot form; Integer.MIN_VALUE
     * means no first click is pending.
     */
    private int lastBlankTarget = Integer.MIN_VALUE;
    private long lastBlankClickTime;
    private int pickerPage;
    /**
     * Starts false because the screen opens while the binding is still down; set once
     * mouseReleased or keyReleased sees its release.
     */
    private boolean wheelBindingReleased;

    public SpellWheelScreen() {
        super(Component.translatable("gui.dimensional_mana.spell_wheel.title"));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x780B0714);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        int cy = this.height / 2;
        hoveredSlot = slotAt(mouseX, mouseY, cx, cy);

        graphics.drawCenteredString(this.font, this.title, cx, cy - 8, 0xFFEBD9FF);
        graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.spell_wheel.hint"), cx, cy + 7, 0xFFBDA7D1);

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Starting at -π/2 puts slot 0 straight above the centre, and because screen y grows
            // downward each later slot steps 30° clockwise; slot 3 has angle 0 and lands 72 pixels
            // to the right.
            double angle = -Math.PI / 2.0 + Math.PI * 2.0 * i / SLOT_COUNT;
            // Centres are rounded to whole pixels for drawing, while slotAt tests against the
            // unrounded values.
            int x = cx + (int) Math.round(Math.cos(angle) * 72.0);
            int y = cy + (int) Math.round(Math.sin(angle) * 72.0);
            boolean selected = i == ClientSpellState.selectedSlot();
            boolean hovered = i == hoveredSlot;
            int color = selected ? 0xFFBE77FF : hovered ? 0xFFE8C6FF : 0xFF62506F;
            graphics.fill(x - 12, y - 12, x + 12, y + 12, hovered ? 0xE0382450 : 0xC0181225);
            graphics.renderOutline(x - 12, y - 12, 24, 24, color);
            SpellDefinition spell = ClientSpellState.slot(i);
            if (spell != null) {
                graphics.blit(spell.icon(), x - 8, y - 8, 0.0F, 0.0F, 16, 16, 16, 16);
                if (selected) {
                    graphics.drawCenteredString(this.font, Component.literal("◆"), x, y + 14, 0xFFFFD66B);
                }
            } else {
                graphics.drawCenteredString(this.font, Component.literal(Integer.toString(i + 1)), x, y - 4, 0xFF7D708A);
            }
        }

        if (hoveredSlot >= 0) {
            SpellDefinition hovered = ClientSpellState.slot(hoveredSlot);
            Component line = hovered == null
                    ? Component.translatable("gui.dimensional_mana.spell_wheel.empty", hoveredSlot + 1)
                    : Component.translatable("gui.dimensional_mana.spell_wheel.slot", hoveredSlot + 1,
                    Component.translatable(hovered.translationKey()));
            graphics.drawCenteredString(this.font, line, cx, cy + 28, 0xFFFFFFFF);
        } else {
            graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.spell_wheel.double_click_hint"),
                    cx, cy + 28, 0xFFD2B9DF);
        }

        // The picker is drawn 200 units forward in depth so it covers the wheel's icons and text;
        // push and pop keep that offset out of later drawing.
        if (assigningSlot != Integer.MIN_VALUE) {
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 200.0F);
            renderSpellPicker(graphics, mouseX, mouseY);
            graphics.pose().popPose();
        }
    }

    private void renderSpellPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        // The learned list and layout are rebuilt each frame, so the picker reflects the current
        // learned set without reopening.
        List<SpellDefinition> spells = availableSpells();
        PickerLayout layout = pickerLayout(spells.size());
        // Pulls the page back into range if the list shrank; pageCount is at least 1 and the page
        // never goes negative, so the result stays at 0 or above.
        pickerPage = Math.min(pickerPage, layout.pageCount() - 1);

        graphics.fill(0, 0, this.width, this.height, 0xE6000000);
        graphics.fillGradient(layout.x(), layout.y(), layout.x() + layout.width(), layout.y() + layout.height(),
                0xFF2B1840, 0xFF101B31);
        graphics.renderOutline(layout.x(), layout.y(), layout.width(), layout.height(), 0xFFE4B9FF);

        Component heading = assigningSlot >= 0
                ? Component.translatable("gui.dimensional_mana.spell_wheel.assign_title", assigningSlot + 1)
                : Component.translatable("gui.dimensional_mana.spell_wheel.assign_title_auto");
        graphics.drawCenteredString(this.font, heading, this.width / 2, layout.y() + 10, 0xFFFFE8A6);
        if (spells.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.spell_wheel.no_spells"),
                    this.width / 2, layout.y() + 47, 0xFFC9B7CE);
            return;
        }

        // Slices the current page out of the full list; with pageSize 18 and 20 spells, page 1
        // covers indices 18 and 19.
        int from = pickerPage * layout.pageSize();
        int to = Math.min(spells.size(), from + layout.pageSize());
        boolean anyHovered = false;
        for (int index = from; index < to; index++) {
            int local = index - from;
            // Cards fill rows left to right, 72 pixels across and 60 down; spellIndexAt repeats
            // this geometry and the same half-open bounds, so the card lit here is the one a click
            // picks, and the two must change together.
            int cardX = layout.gridX() + (local % layout.columns()) * CARD_STEP_X;
            int cardY = layout.gridY() + (local / layout.columns()) * CARD_STEP_Y;
            SpellDefinition spell = spells.get(index);
            boolean hover = mouseX >= cardX && mouseX < cardX + CARD_WIDTH
                    && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT;
            anyHovered |= hover;
            graphics.fill(cardX, cardY, cardX + CARD_WIDTH, cardY + CARD_HEIGHT,
                    hover ? 0xD0523470 : 0xB01A1228);
            graphics.renderOutline(cardX, cardY, CARD_WIDTH, CARD_HEIGHT, hover ? 0xFFFFD678 : 0xFF9D79BF);
            graphics.blit(spell.icon(), cardX + 22, cardY + 5, 0.0F, 0.0F, 16, 16, 16, 16);
            graphics.drawCenteredString(this.font, Component.translatable(spell.translationKey()),
                    cardX + CARD_WIDTH / 2, cardY + 28, hover ? 0xFFFFFFFF : 0xFFD6C8E1);
        }

        int footerY = layout.y() + layout.height() - 14;
        // The arrows sit 14 pixels in from each side, inside the 32-pixel click zones that
        // mouseClicked checks for page turns.
        if (layout.pageCount() > 1) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.spell_wheel.page",
                    pickerPage + 1, layout.pageCount()), this.width / 2, footerY, 0xFFD2B9DF);
            graphics.drawCenteredString(this.font, Component.literal("‹"), layout.x() + 14, footerY, 0xFFFFE8A6);
            graphics.drawCenteredString(this.font, Component.literal("›"), layout.x() + layout.width() - 14, footerY, 0xFFFFE8A6);
        } else if (anyHovered) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.spell_wheel.click_to_assign"),
                    this.width / 2, footerY, 0xFFFFE8A6);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Consumes presses of the wheel's own mouse button until its release has been seen.
        if (!wheelBindingReleased && ClientModEvents.matchesSpellWheelMouse(button)) {
            // 轮盘键尚未松开前，忽略该鼠标键的按下。
            return true;
        }
        if (assigningSlot != Integer.MIN_VALUE) {
            // Right-click cancels the picker without sending anything, and also closes the screen
            // if the binding was already let go.
            if (button == 1) {
                assigningSlot = Integer.MIN_VALUE;
                pickerPage = 0;
                if (wheelBindingReleased) {
                    onClose();
                }
                return true;
            }
            if (button != 0) {
                return true;
            }
            List<SpellDefinition> spells = availableSpells();
            PickerLayout layout = pickerLayout(spells.size());
            // The bottom 24 pixels of the panel hold the page controls; the outer 32 pixels on
            // each side turn pages with wrap-around, so going back from page 0 of 3 lands on page
            // 2.
            if (layout.pageCount() > 1 && mouseY >= layout.y() + layout.height() - 24) {
                if (mouseX < layout.x() + 32) {
                    pickerPage = Math.floorMod(pickerPage - 1, layout.pageCount());
                    return true;
                }
                if (mouseX >= layout.x() + layout.width() - 32) {
                    pickerPage = (pickerPage + 1) % layout.pageCount();
                    return true;
                }
            }
            int index = spellIndexAt(mouseX, mouseY, spells.size(), layout);
            if (index >= 0) {
                // assigningSlot is sent as is, including -1 when the picker came from blank space;
                // a click on no card leaves the picker open.
                PacketDistributor.sendToServer(new SpellActionPayload("assign", spells.get(index).id(), assigningSlot));
                closeAfterSelection();
            }
            return true;
        }
        // Right-click on any slot, filled or empty, sends a clear request and keeps the screen
        // open.
        if (button == 1 && hoveredSlot >= 0) {
            PacketDistributor.sendToServer(new SpellActionPayload("clear", "", hoveredSlot));
            return true;
        }
        if (button != 0) {
            return false;
        }
        SpellDefinition hovered = hoveredSlot < 0 ? null : ClientSpellState.slot(hoveredSlot);
        if (hovered != null) {
            PacketDistributor.sendToServer(new SpellActionPayload("select", "", hoveredSlot));
            closeAfterSelection();
            return true;
        }
        // Blank clicks are keyed by the empty slot under the cursor, or -1 outside all slots;
        // clicks at 1000 ms and 1300 ms on empty slot 4 open its picker, while a second click on
        // slot 5 only starts a new pair.
        int target = hoveredSlot >= 0 ? hoveredSlot : -1;
        long now = System.currentTimeMillis();
        if (lastBlankTarget == target && now - lastBlankClickTime <= DOUBLE_CLICK_MILLIS) {
            assigningSlot = target;
            pickerPage = 0;
            // Clearing the pending target stops a third quick click from pairing with the second.
            lastBlankTarget = Integer.MIN_VALUE;
            return true;
        }
        lastBlankTarget = target;
        lastBlankClickTime = now;
        return true;
    }

    /**
     * Closes only when the binding is already released; otherwise the later release closes it,
     * because assigningSlot is back to Integer.MIN_VALUE by then.
     */
    private void closeAfterSelection() {
        assigningSlot = Integer.MIN_VALUE;
        pickerPage = 0;
        if (wheelBindingReleased) {
            onClose();
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // 轮盘键可绑定为鼠标键或键盘键，两个释放入口的处理一致。
        if (ClientModEvents.matchesSpellWheelMouse(button)) {
            wheelBindingReleased = true;
            // While the picker is open the release is only recorded, so a card can still be picked
            // with the mouse.
            if (assigningSlot == Integer.MIN_VALUE) {
                onClose();
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (ClientModEvents.matchesSpellWheelKey(keyCode, scanCode)) {
            wheelBindingReleased = true;
            if (assigningSlot == Integer.MIN_VALUE) {
                onClose();
            }
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 滚轮向下显示下一页，向上返回前一页。
        if (assigningSlot != Integer.MIN_VALUE && scrollY != 0.0) {
            PickerLayout layout = pickerLayout(availableSpells().size());
            if (layout.pageCount() <= 1) {
                return true;
            }
            // Negative scrollY advances a page and positive goes back, both wrapping through
            // floorMod.
            pickerPage = Math.floorMod(pickerPage + (scrollY < 0.0 ? 1 : -1), layout.pageCount());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private PickerLayout pickerLayout(int spellCount) {
        // Columns are the smaller of the spell count and how many 72-pixel steps fit in the width
        // less 40, never below 1; rows fit the height less 70, capped at 3. A 480×270 screen with
        // 20 spells gives 6 columns, 3 rows, pageSize 18 and 2 pages.
        int columns = Math.max(1, Math.min(Math.max(1, spellCount), Math.max(1, (this.width - 40) / CARD_STEP_X)));
        int rows = Math.max(1, Math.min(3, Math.max(1, (this.height - 70) / CARD_STEP_Y)));
        int pageSize = columns * rows;
        // Ceiling division; an empty list still yields one page, so the page modulo arithmetic
        // never divides by zero.
        int pageCount = Math.max(1, (spellCount + pageSize - 1) / pageSize);
        // Drops the trailing 12-pixel gap after the last column, so 6 columns span 420 pixels and
        // the panel becomes 452 wide, with 220 as the floor.
        int gridWidth = columns * CARD_STEP_X - (CARD_STEP_X - CARD_WIDTH);
        int panelWidth = Math.max(220, gridWidth + 32);
        int panelHeight = rows * CARD_STEP_Y + 46;
        int x = (this.width - panelWidth) / 2;
        int y = (this.height - panelHeight) / 2;
        return new PickerLayout(x, y, panelWidth, panelHeight,
                (this.width - gridWidth) / 2, y + 31, columns, pageSize, pageCount);
    }

    /**
     * Returns the absolute list index of the card under the point, or -1, looking only at cards on
     * the current page.
     */
    private int spellIndexAt(double mouseX, double mouseY, int spellCount, PickerLayout layout) {
        int from = pickerPage * layout.pageSize();
        int to = Math.min(spellCount, from + layout.pageSize());
        for (int index = from; index < to; index++) {
            int local = index - from;
            int cardX = layout.gridX() + (local % layout.columns()) * CARD_STEP_X;
            int cardY = layout.gridY() + (local / layout.columns()) * CARD_STEP_Y;
            if (mouseX >= cardX && mouseX < cardX + CARD_WIDTH
                    && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Keeps the spells ClientSpellState reports as learned, in the order SpellDefinition.values()
     * returns them.
     */
    private static List<SpellDefinition> availableSpells() {
        List<SpellDefinition> result = new ArrayList<>();
        for (SpellDefinition spell : SpellDefinition.values()) {
            if (ClientSpellState.learned(spell)) {
                result.add(spell);
            }
        }
        return result;
    }

    private record PickerLayout(int x, int y, int width, int height, int gridX, int gridY, int columns,
                                int pageSize, int pageCount) {
    }

    /**
     * Hit circles have radius 14 around the unrounded centres, a little past each box's 12-pixel
     * half-width; neighbouring centres are about 37 pixels apart, so circles never overlap and the
     * first match is the only one.
     */
    private static int slotAt(double mouseX, double mouseY, int cx, int cy) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            double angle = -Math.PI / 2.0 + Math.PI * 2.0 * i / SLOT_COUNT;
            double x = cx + Math.cos(angle) * 72.0;
            double y = cy + Math.sin(angle) * 72.0;
            if ((mouseX - x) * (mouseX - x) + (mouseY - y) * (mouseY - y) <= 14.0 * 14.0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void removed() {
        // Runs whichever way the screen goes away, so wheel input is released after a binding
        // release, a selection or a cancel alike.
        ClientModEvents.releaseSpellWheelInput();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
