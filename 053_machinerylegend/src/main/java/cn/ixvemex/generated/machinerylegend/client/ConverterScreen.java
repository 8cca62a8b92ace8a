/*
 * Draws the converter's menu screen entirely from filled rectangles: a panel, the input slot, the
 * player inventory and hotbar frames, an energy bar and a redstone lamp, with labels and tooltips
 * read from the menu's synced values. A single button sends container button id 0 to the server
 * through the client game mode, which asks the server-side menu to convert the input. The button's
 * enabled state and caption are recomputed in init and then on every container tick, so they
 * follow the menu's mode, input value and energy. Hovering the input slot replaces the usual item
 * tooltip with one that adds count, per-item value and total energy.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.menu.ConverterMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class ConverterScreen extends AbstractContainerScreen<ConverterMenu> {
    private static final int PANEL_OUTER = 0xFF9A9A9A;
    private static final int PANEL_BORDER = 0xFFE9E9E9;
    private static final int PANEL_SURFACE = 0xFFF7F7F7;
    private static final int PANEL_INNER = 0xFFD6D6D6;
    private static final int SLOT_EDGE = 0xFF858585;
    private static final int SLOT_SURFACE = 0xFFECECEC;
    private static final int ENERGY_EMPTY = 0xFF777777;
    private static final int ENERGY_DARK = 0xFF277A55;
    private static final int ENERGY_LIGHT = 0xFF56C7A2;

    private Button convertButton;

    public ConverterScreen(ConverterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // All the hardcoded panel offsets in renderBg, renderLabels and renderTooltip assume this
        // 176 by 166 size, so changing it means moving those coordinates too.
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 74;
    }

    @Override
    protected void init() {
        super.init();
        // Bounds are computed from leftPos and topPos, which are only current inside init; init
        // runs again on resize, so the button is rebuilt at the new position.
        convertButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.machinery_legend.converter_button"),
                button -> {
                    // gameMode is null when there is no active client game mode, and then the
                    // click does nothing. Otherwise the click reaches the server menu as button id
                    // 0, which the server side must recognise.
                    if (Minecraft.getInstance().gameMode != null) {
                        Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
                    }
                }
        ).bounds(this.leftPos + 108, this.topPos + 50, 60, 20).build());
        // Setting the state here stops the button from showing as active for the first frame,
        // before any container tick has run.
        updateButtonState();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateButtonState();
    }

    private void updateButtonState() {
        // Guards a call that comes before init has created the button.
        if (convertButton == null) {
            return;
        }

        // Active only in manual mode, with an input worth more than zero, and with energy below
        // the maximum. For example, at 1000 of 1000 energy the button is greyed out even with
        // valid input.
        convertButton.active = !this.menu.isAutoMode()
                && this.menu.getInputConversionValue() > 0
                && this.menu.getEnergy() < this.menu.getMaxEnergy();
        // In auto mode the caption changes, and the button also stays inactive because of the
        // first condition above.
        convertButton.setMessage(Component.translatable(this.menu.isAutoMode()
                ? "gui.machinery_legend.converter_button_auto"
                : "gui.machinery_legend.converter_button"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so that it sits above the slots, items and
        // labels.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The layers are nested: a one-pixel outer edge, a light border, two surface areas split
        // by a gap at y 72 to 74, and then darker inset wells for the machine area, the inventory
        // and the hotbar.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL_OUTER);
        graphics.fill(x + 1, y + 1, x + this.imageWidth - 1, y + this.imageHeight - 1, PANEL_BORDER);
        graphics.fill(x + 2, y + 2, x + this.imageWidth - 2, y + 72, PANEL_SURFACE);
        graphics.fill(x + 2, y + 74, x + this.imageWidth - 2, y + this.imageHeight - 2, PANEL_SURFACE);
        graphics.fill(x + 4, y + 18, x + 172, y + 72, PANEL_INNER);
        graphics.fill(x + 4, y + 82, x + 172, y + 138, PANEL_INNER);
        graphics.fill(x + 4, y + 140, x + 172, y + 164, PANEL_INNER);
        // Thin grey separator strips along the edges of the wells.
        graphics.fill(x + 5, y + 19, x + 170, y + 20, 0xFFB8B8B8);
        graphics.fill(x + 5, y + 71, x + 170, y + 73, 0xFFB8B8B8);
        graphics.fill(x + 5, y + 138, x + 170, y + 140, 0xFFB8B8B8);

        // The input slot frame at panel (56, 17) must match the hover box in renderTooltip and the
        // slot position the menu gives to the input.
        drawSlot(graphics, x + 56, y + 17);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // There are three rows of nine with an 18-pixel pitch from y 84, so the rows end
                // at 84 + 3 * 18 = 138. The hotbar row at 142 leaves a four-pixel gap.
                drawSlot(graphics, x + 8 + column * 18, y + 84 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, x + 8 + column * 18, y + 142);
        }

        int barX = x + 112;
        int barY = y + 39;
        int barWidth = 32;
        graphics.fill(barX, barY, barX + barWidth, barY + 7, ENERGY_EMPTY);
        // Clamping the divisor to at least 1 keeps a maximum of zero from dividing by zero. The
        // bar then shows empty for zero energy.
        int maxEnergy = Math.max(1, this.menu.getMaxEnergy());
        // The fill spans the 30 interior pixels. For example, 500 of 1000 energy gives round(30 *
        // 500 / 1000) = 15 pixels. The min caps the width at 30 if energy ever exceeds the
        // maximum.
        int filled = Math.min(barWidth - 2, Math.round((float) ((barWidth - 2) * this.menu.getEnergy()) / maxEnergy));
        if (filled > 0) {
            // Inside a one-pixel border, the fill has two light rows on top and three dark rows
            // below.
            graphics.fill(barX + 1, barY + 1, barX + 1 + filled, barY + 3, ENERGY_LIGHT);
            graphics.fill(barX + 1, barY + 3, barX + 1 + filled, barY + 6, ENERGY_DARK);
        }

        // The lamp shows bright red for any positive signal and a dull tone otherwise. Its frame
        // sits just left of the button.
        int lampColor = this.menu.getRedstoneSignal() > 0 ? 0xFFE04432 : 0xFFB98B86;
        graphics.fill(x + 102, y + 48, x + 108, y + 54, ENERGY_EMPTY);
        graphics.fill(x + 103, y + 49, x + 107, y + 53, lampColor);
    }

    /**
     * x and y are the item's top-left corner. The frame starts one pixel above and to the left and
     * spans 19 pixels, with two lighter insets inside it.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x, y, x + 17, y + 17, SLOT_SURFACE);
        graphics.fill(x + 1, y + 1, x + 16, y + 16, 0xFFC8C8C8);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel, because the container screen offsets the
        // drawing by leftPos and topPos before calling renderLabels.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFF404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
        // Centred on x 65, below the input slot.
        graphics.drawCenteredString(this.font, Component.translatable("gui.machinery_legend.converter_input"), 65, 38, 0xFF404040);
        graphics.drawString(this.font, Component.translatable("gui.machinery_legend.converter_energy"), 92, 8, 0xFF404040, false);
        // The current and maximum energy are passed as arguments to the translation.
        graphics.drawString(this.font, Component.translatable("gui.machinery_legend.converter_energy_value",
                this.menu.getEnergy(), this.menu.getMaxEnergy()), 92, 19, 0xFF555555, false);

        Component mode = Component.translatable(this.menu.isAutoMode()
                ? "gui.machinery_legend.converter_mode_auto"
                : "gui.machinery_legend.converter_mode_manual");
        // The auto mode text is drawn in green, and the manual mode text in grey.
        int modeColor = this.menu.isAutoMode() ? 0xFF3F8F64 : 0xFF555555;
        graphics.drawString(this.font, mode, 8, 56, modeColor, false);
        // The redstone line appears only while a positive signal is present, and it shows the
        // signal strength.
        if (this.menu.getRedstoneSignal() > 0) {
            graphics.drawString(this.font, Component.translatable("gui.machinery_legend.converter_redstone",
                    this.menu.getRedstoneSignal()), 92, 29, 0xFF8A3B30, false);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack input = this.menu.getInputStack();
        // isHovering takes coordinates relative to the panel, so the 18 by 18 box covers the input
        // slot. An empty slot falls through to the default tooltip handling.
        if (this.isHovering(56, 17, 18, 18, mouseX, mouseY) && !input.isEmpty()) {
            // The item's normal tooltip lines are copied into a mutable list so the three
            // converter lines can be appended.
            var tooltipComponents = new java.util.ArrayList<>(getTooltipFromContainerItem(input));
            tooltipComponents.add(Component.translatable("gui.machinery_legend.converter_item_count",
                    input.getCount()));
            tooltipComponents.add(Component.translatable("gui.machinery_legend.converter_item_value",
                    this.menu.getInputConversionValue()));
            tooltipComponents.add(Component.translatable("gui.machinery_legend.converter_item_total",
                    this.menu.getInputTotalEnergy()));
            // The lines are converted to ordered text because this renderTooltip overload takes
            // FormattedCharSequence lines.
            var tooltip = tooltipComponents.stream().map(Component::getVisualOrderText).toList();
            graphics.renderTooltip(this.font, tooltip, mouseX, mouseY);
            // Returning here skips the default slot tooltip, so only the extended tooltip is
            // shown.
            return;
        }

        // Handles the default item tooltip for the other slots.
        super.renderTooltip(graphics, mouseX, mouseY);

        // The hover box matches the 32 by 7 energy bar drawn in renderBg.
        if (this.isHovering(112, 39, 32, 7, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.translatable("gui.machinery_legend.converter_energy_tooltip",
                    this.menu.getEnergy(), this.menu.getMaxEnergy()), mouseX, mouseY);
        }
    }
}
