/*
 * Builds an in-game settings menu over EschatonRenderSettings: one toggle button per Effect in a
 * two-column grid, a full-width button that cycles the divine mode, all-on and all-off buttons,
 * and a Done button. Each button writes through the settings class, which saves on every change,
 * and then relabels itself from the stored value. The label therefore shows what was actually
 * stored, not what the click intended.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EschatonRenderScreen extends Screen {

    private static final int BTN_W = 150, BTN_H = 20, PAD = 6, COLS = 2;

    public EschatonRenderScreen() {
        super(Component.translatable("eschaton_dragon.render_settings.title"));
    }

    @Override
    protected void init() {
        var effects = EschatonRenderSettings.Effect.values();
        // Ceiling division gives the grid height: ten effects in two columns give (10 + 2 - 1) / 2
        // = 5 rows, and an odd count leaves one button alone in the last row.
        int rows = (effects.length + COLS - 1) / COLS;
        // Two buttons plus one gap, 150 * 2 + 6 = 306 pixels, which is halved on the next line to
        // centre the grid.
        int gridW = BTN_W * COLS + PAD;
        int left  = this.width / 2 - gridW / 2;
        int top   = 50;

        for (int i = 0; i < effects.length; i++) {
            final var effect = effects[i];
            // The grid fills row by row: index 3 lands in column 1, row 1, at x = left + 156 and y
            // = 50 + 26 = 76.
            int col = i % COLS, row = i / COLS;
            int x = left + col * (BTN_W + PAD);
            int y = top  + row * (BTN_H + PAD);
            // The effect is captured per button, and the lambda flips the stored flag before
            // rebuilding only this button's label from the new value.
            addRenderableWidget(Button.builder(label(effect), b -> {
                EschatonRenderSettings.setFancy(effect, !EschatonRenderSettings.isFancy(effect));
                b.setMessage(label(effect));
            }).bounds(x, y, BTN_W, BTN_H).build());
        }

        // With five rows this is 50 + 5 * 26 + 6 = 186, and the extra PAD separates the mode
        // button from the grid.
        int modeTop = top + rows * (BTN_H + PAD) + PAD;
        addRenderableWidget(Button.builder(divineLabel(), b -> {
            EschatonRenderSettings.setDivineMode(EschatonRenderSettings.divineMode().next());
            b.setMessage(divineLabel());
        }).bounds(left, modeTop, gridW, BTN_H).build());

        int bulkTop = modeTop + BTN_H + PAD;
        // The bulk buttons call rebuildWidgets, which re-runs init, because every grid label must
        // refresh and not just the clicked one. This pair sits PAD / 2 = 3 pixels either side of
        // the centre.
        addRenderableWidget(Button.builder(Component.translatable("eschaton_dragon.render_settings.all_on"),
                b -> { EschatonRenderSettings.setAll(true);  rebuildWidgets(); })
                .bounds(this.width / 2 - BTN_W - PAD / 2, bulkTop, BTN_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.translatable("eschaton_dragon.render_settings.all_off"),
                b -> { EschatonRenderSettings.setAll(false); rebuildWidgets(); })
                .bounds(this.width / 2 + PAD / 2, bulkTop, BTN_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(this.width / 2 - 75, bulkTop + BTN_H + PAD, 150, BTN_H).build());
    }

    private static Component divineLabel() {
        return Component.translatable("eschaton_dragon.render_settings.divine")
                .append(Component.literal(": "))
                .append(Component.translatable("eschaton_dragon.render_settings.divine."
                        + EschatonRenderSettings.divineMode().name()));
    }

    private static Component label(EschatonRenderSettings.Effect effect) {
        boolean fancy = EschatonRenderSettings.isFancy(effect);
        return Component.translatable("eschaton_dragon.render_settings.effect." + effect.name())
                .append(Component.literal(": "))
                .append(Component.translatable(fancy
                        ? "eschaton_dragon.render_settings.state.on"
                        : "eschaton_dragon.render_settings.state.off"));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The title and hint are drawn after the widgets, at y 22 and 36, above the grid that
        // starts at y 50.
        g.drawCenteredString(font, title, width / 2, 22, 0xFFFFFF);
        g.drawCenteredString(font,
                Component.translatable("eschaton_dragon.render_settings.hint"),
                width / 2, 36, 0xA0A0A0);
    }

    /**
     * Returning false keeps the game running while this menu is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
