/*
 * Edits the outline settings in ConfigData: a rainbow toggle and a thickness column from 10 to 100
 * in steps of 10, plus a button that opens the color page for the solid color. Each frame it draws
 * a live preview whose ring count follows thickness / 10 and whose color is either the animated
 * rainbow or the solid color read from UiSettings.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OutlineConfigScreen extends FeaturePage {

    private static final int Y_TITLE = 4;
    private static final int Y_ON = 26;
    private static final int Y_NUM = 54;
    private static final int PREVIEW_X_OFF = 90;
    private static final int PREVIEW_Y = 92;
    private static final int PREVIEW_W = 120;
    private static final int PREVIEW_H = 44;
    private static final int Y_TIP = 148;
    private static final int Y_BOTTOM = 160;

    public OutlineConfigScreen(Screen parent, ConfigData data) {
        super(parent, data);
    }

    @Override
    protected void init() {
        super.init();
        int l = left();

        toggle(l, Y_ON, 120, "gui.chainminer.rainbow_outline",
                        () -> data.rainbowOutline, v -> data.rainbowOutline = v)
                .setTooltip(tip("gui.chainminer.rainbow_outline.tooltip"));

        // Stored thickness is ten times the pixel width, so 10..100 maps to 1..10 px in the label
        // and the preview.
        numberColumn(l, Y_NUM, 10, 100, 10,
                () -> data.outlineThickness, v -> data.outlineThickness = v,
                tip("gui.chainminer.outline_thickness.tooltip"));

        Button colorEntry = Button.builder(Component.translatable("gui.chainminer.color_entry"),
                        b -> {
                            // Passes this page as parent, so leaving the color page comes back
                            // here.
                            if (minecraft != null)
                                minecraft.setScreen(new ColorConfigScreen(this, data));
                        })
                .bounds(l, Y_BOTTOM, 120, 18).build();
        colorEntry.setTooltip(tip("gui.chainminer.color_entry.tooltip"));
        addRenderableWidget(colorEntry);

        // 192 = PANEL - 108, which puts the back button flush with the panel's right edge.
        backButton(l + 192, Y_BOTTOM);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int l = left();

        centered(g, Component.translatable("gui.chainminer.outline_title"), Y_TITLE, COL_TITLE);
        hintRight(g, Component.translatable("gui.chainminer.outline_hint"), Y_ON + 6);

        columnLabel(g, l, Y_NUM, "gui.chainminer.outline_thickness");
        hintRight(g, Component.translatable("gui.chainminer.outline_info",
                        data.outlineThickness, pxLabel()), Y_NUM + 6);

        boolean rainbow = data.rainbowOutline;
        // Loaded every frame, so a color picked on the color page shows as soon as this page
        // renders again.
        int solid = UiSettings.load().borderColor & 0xFFFFFF;
        drawPreview(g, l + PREVIEW_X_OFF, PREVIEW_Y, PREVIEW_W, PREVIEW_H,
                Math.max(1, Math.round(data.outlineThickness / 10f)), rainbow, solid);
        hintRight(g, Component.translatable(rainbow
                ? "gui.chainminer.outline_tip"
                : "gui.chainminer.outline_tip_solid"), Y_TIP);

        BgRender.rainbowBorder(g, l - 2, Y_ON - 2, 124, 22);
        BgRender.rainbowBorder(g, l + BOX_OFF - 2, Y_NUM - 2, BOX_W + 4, 22);
    }

    /**
     * Shows the pixel width without a decimal when it is whole: 40 gives 4, while 35 gives 3.5.
     */
    private String pxLabel() {
        float px = Math.max(1f, data.outlineThickness / 10f);
        return px == Math.floor(px) ? Integer.toString((int) px) : Float.toString(px);
    }

    private void drawPreview(GuiGraphics g, int x, int y, int w, int h,
                             int thickness, boolean rainbow, int solidRgb) {
        // Phase between 0 and 1 that repeats every four seconds of nanoTime and drives the rainbow
        // animation.
        float phase = (System.nanoTime() % 4_000_000_000L) / 4_000_000_000f;
        int solid = 0xFF000000 | solidRgb;
        // Ring t grows t pixels outward on every side, and the four fills draw its 1-pixel top,
        // bottom, left and right edges.
        for (int t = 0; t < thickness; t++) {
            // In rainbow mode each ring's hue is offset by t * 4 over the box's width plus height,
            // which makes a gradient across the rings.
            int col = rainbow
                    ? BgRender.rainbowColor(phase + (float) (x + y + t * 4) / Math.max(1, w + h))
                    : solid;
            g.fill(x - t, y - t, x + w + t, y - t + 1, col);
            g.fill(x - t, y + h + t - 1, x + w + t, y + h + t, col);
            g.fill(x - t, y - t, x - t + 1, y + h + t, col);
            g.fill(x + w + t - 1, y - t, x + w + t, y + h + t, col);
        }
        // Dark translucent fill inside the rings, inset by the ring count.
        g.fill(x + thickness, y + thickness,
                x + w - thickness, y + h - thickness, 0x50202020);
    }
}
