/*
 * Shows an ATM container screen where the player types or picks an amount of coins and sends a
 * withdraw request to the server for the ATM block the menu was opened on. The amount lives only
 * in the edit box: the shortcut buttons write into it through setAmount, and withdraw,
 * containerTick and keyPressed read it back through parseAmount. Each tick, the typed amount is
 * checked against the balance from CoinHud.current(), which enables or disables the Withdraw
 * button and turns the text red. The panel background is drawn in screen coordinates, and the
 * labels are drawn relative to the panel.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.AtmMenu;
import cn.ixvemex.generated.unlockchunk.AtmWithdrawPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * ATM screen. Shows the coin balance and a compact amount field with
 * withdraw shortcuts. All chrome is procedurally drawn (no bundled textures).
 */
@OnlyIn(Dist.CLIENT)
public class AtmScreen extends AbstractContainerScreen<AtmMenu> {

    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 200;

    private EditBox amountField;
    private Button withdrawButton;

    public AtmScreen(AtmMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = PANEL_WIDTH;
        this.imageHeight = PANEL_HEIGHT;
        this.titleLabelY = 6;
        // 200 - 94 puts the inventory label at y 106, just under the divider line drawn at top +
        // 100 in renderBg.
        this.inventoryLabelY = PANEL_HEIGHT - 94;
    }

    @Override
    protected void init() {
        super.init();
        amountField = new EditBox(font, leftPos + 12, topPos + 56, 100, 18,
                Component.translatable("screen.unlockchunk.atm.amount"));
        amountField.setMaxLength(9);
        // Only digits are accepted, and at most nine of them, so parseLong in parseAmount cannot
        // overflow. The empty string is allowed so the field can be cleared.
        amountField.setFilter(text -> text.isEmpty() || text.matches("\\d{1,9}"));
        amountField.setSuggestion(Component.translatable("screen.unlockchunk.atm.amount_hint").getString());
        amountField.setTextColor(0xFFFFFFFF);
        addRenderableWidget(amountField);
        setInitialFocus(amountField);

        withdrawButton = Button.builder(Component.translatable("screen.unlockchunk.atm.withdraw"),
                        button -> withdraw())
                .bounds(leftPos + 118, topPos + 56, 46, 18)
                .tooltip(Tooltip.create(Component.translatable("screen.unlockchunk.atm.withdraw_tooltip")))
                .build();
        addRenderableWidget(withdrawButton);

        addRenderableWidget(Button.builder(Component.literal("100"),
                        button -> setAmount(100L)).bounds(leftPos + 12, topPos + 78, 32, 16).build());
        addRenderableWidget(Button.builder(Component.literal("1000"),
                        button -> setAmount(1000L)).bounds(leftPos + 48, topPos + 78, 38, 16).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.unlockchunk.atm.all"),
                        button -> setAmount(CoinHud.current())).bounds(leftPos + 90, topPos + 78, 36, 16).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.unlockchunk.atm.clear"),
                        button -> setAmount(-1L)).bounds(leftPos + 130, topPos + 78, 34, 16).build());
    }

    /**
     * Writes a shortcut value into the field, capped at 1,000,000, so a balance of 2,500,000
     * becomes "1000000". It then moves focus back to the field so Enter can confirm right away.
     */
    private void setAmount(long value) {
        // The buttons exist only after init has created the field, but a call before init returns
        // here instead of failing.
        if (amountField == null) {
            return;
        }
        if (value < 0) {
            amountField.setValue("");
        } else {
            amountField.setValue(Long.toString(Math.min(value, 1000000L)));
        }
        setFocused(amountField);
    }

    /**
     * Returns 0 for a missing or empty field. It also returns 0 if the text does not parse, so
     * callers treat 0 as "nothing to withdraw".
     */
    private long parseAmount() {
        if (amountField == null) {
            return 0L;
        }
        String text = amountField.getValue().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Sends the smallest of the requested amount, the balance and 1,000,000. For example,
     * requested 5000 with balance 3200 sends 3200. Nothing is sent when either value is zero or
     * negative.
     */
    private void withdraw() {
        long balance = CoinHud.current();
        long requested = parseAmount();
        if (requested <= 0 || balance <= 0) {
            return;
        }
        long clamped = Math.min(Math.min(requested, balance), 1000000L);
        // The clamped value is at most 1,000,000, so it fits in the int the payload carries.
        PacketDistributor.sendToServer(new AtmWithdrawPayload(menu.getAtmPos(), (int) clamped));
    }

    /**
     * Re-validates the field every tick. The button is active only for 0 < amount <= balance. For
     * example, with balance 500, typing 800 disables the button and colours the text red.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        long balance = CoinHud.current();
        long requested = parseAmount();
        if (withdrawButton != null) {
            withdrawButton.active = requested > 0 && requested <= balance;
        }
        if (amountField != null) {
            amountField.setTextColor(requested > balance || requested > 1000000L
                    ? 0xFFFF6B6B : 0xFFFFFFFF);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;

        // Panel background with gold trim.
        graphics.fillGradient(left, top, left + imageWidth, top + imageHeight, 0xFF2B313A, 0xFF15181D);
        graphics.renderOutline(left, top, imageWidth, imageHeight, 0xFF9A7B33);
        graphics.renderOutline(left + 1, top + 1, imageWidth - 2, imageHeight - 2, 0xFF3A4250);

        // Title ribbon.
        graphics.fillGradient(left + 2, top + 2, left + imageWidth - 2, top + 18, 0xFF3F4855, 0xFF262C36);
        graphics.hLine(left + 2, left + imageWidth - 3, top + 18, 0xFF9A7B33);

        // Coin balance display.
        graphics.fill(left + 10, top + 20, left + imageWidth - 10, top + 42, 0xFF082016);
        // Scanlines across the balance display.
        for (int y = top + 22; y < top + 41; y += 4) {
            graphics.hLine(left + 11, left + imageWidth - 12, y, 0xFF0F2E1E);
        }
        graphics.renderOutline(left + 10, top + 20, imageWidth - 20, 22, 0xFF3F7A57);

        // Withdraw row behind the amount field / buttons.
        graphics.fill(left + 11, top + 55, left + imageWidth - 11, top + 75, 0xFF0D1014);

        // Divider above the player inventory rows.
        graphics.hLine(left + 4, left + imageWidth - 5, top + 100, 0xFF3A4250);

        // Slot backs.
        for (Slot slot : menu.slots) {
            int sx = left + slot.x - 1;
            int sy = top + slot.y - 1;
            graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF0D1014);
            graphics.renderOutline(sx, sy, 18, 18, 0xFF343B45);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawCenteredString(font, title, imageWidth / 2, 6, 0xFFF0D48A);

        long balance = CoinHud.current();
        Component balanceText = Component.translatable("screen.unlockchunk.atm.balance", balance);
        graphics.drawString(font, balanceText, 14, 25, 0xFF7CF7AE, false);

        Component amountLabel = Component.translatable("screen.unlockchunk.atm.amount_label");
        graphics.drawString(font, amountLabel, 12, 45, 0xFFC9D4E0, false);

        Component maxText = Component.translatable("screen.unlockchunk.atm.max",
                balance);
        // Right-aligns the max text so that it ends 12 pixels from the panel's right edge,
        // whatever its translated width.
        graphics.drawString(font, maxText, imageWidth - 12 - font.width(maxText), 45, 0xFF8E9AA8, false);

        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFB9C4D0, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after the widgets so that hovered-slot item tooltips appear above
        // everything else.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the field has focus, every key except Escape is consumed here, so keys such as the
        // inventory key type into the field and do not close the screen.
        if (amountField != null && amountField.isFocused()) {
            // Enter confirms the withdraw; Esc still closes;
            // every other key stays in the field.
            if (keyCode == 257 || keyCode == 335) { // ENTER / KP_ENTER
                withdraw();
                return true;
            }
            if (keyCode != 256) {
                amountField.keyPressed(keyCode, scanCode, modifiers);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
