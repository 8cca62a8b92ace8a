/*
 * Lets the player pick the border color stored in UiSettings, using eight preset buttons, a
 * six-digit hex box and three 0–255 channel columns, plus a toggle for the rainbow border. Every
 * color control funnels into setColor, which masks the value to 24 bits, saves it at once and
 * rewrites the other controls from the stored color. The syncingControls flag, together with the
 * base page's syncingNumberBoxes flag, stops those rewrites from firing the boxes' responders
 * again. render redraws the labels, a swatch of the current color and a rainbow-border preview
 * each frame.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ColorConfigScreen extends FeaturePage {

    /**
     * Vertical offsets in pixels from the screen top for each row, shared by init and render so
     * that labels line up with their widgets.
     */
    private static final int Y_TITLE = 4;
    private static final int Y_SWITCH = 26;
    private static final int Y_SWATCH_LABEL = 52;
    private static final int Y_SWATCH = 62;
    private static final int Y_HEX = 88;
    private static final int Y_RGB = 112;
    private static final int Y_PREVIEW_LABEL = 138;
    private static final int Y_HINT = 168;
    private static final int Y_BOTTOM = 180;

    /**
     * Parallel to PRESET_KEYS: index i gives both the color and the translation suffix of the i-th
     * swatch, so the two arrays must keep the same length and order.
     */
    private static final int[] PRESETS = {
            0xFFFFFF, 0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xAA55FF};

    private static final String[] PRESET_KEYS = {
            "white", "red", "orange", "yellow", "green", "cyan", "blue", "purple"};

    /**
     * Each swatch is 34 px wide on a 38 px pitch, which leaves 4 px gaps; eight swatches end at 7
     * * 38 + 34 = 300, the full panel width.
     */
    private static final int SWATCH_W = 34;
    private static final int SWATCH_CELL = 38;

    private UiSettings ui;
    private Button rainbowToggle;
    private EditBox hexBox;
    private EditBox rBox;
    private EditBox gBox;
    private EditBox bBox;

    /**
     * True while setColor writes values back into the boxes, so the hex responder and setChannel
     * ignore the changes they cause themselves.
     */
    private boolean syncingControls;

    public ColorConfigScreen(Screen parent, ConfigData data) {
        super(parent, data);
    }

    @Override
    protected void init() {
        super.init();
        // Loaded fresh on each init, so reopening or resizing the screen picks up the saved color
        // and rainbow flag.
        this.ui = UiSettings.load();
        int l = left();

        // The click flips the flag, saves it immediately and relabels the button from the new
        // state.
        this.rainbowToggle = Button.builder(toggleMsg(), b -> {
                    ui.borderRainbow = !ui.borderRainbow;
                    UiSettings.saveNow(ui);
                    b.setMessage(toggleMsg());
                })
                .bounds(l, Y_SWITCH, 120, 18)
                .build();
        rainbowToggle.setTooltip(tip("gui.chainminer.color_rainbow.tooltip"));
        addRenderableWidget(rainbowToggle);

        for (int i = 0; i < PRESETS.length; i++) {
            // Copied into a final local so that each lambda captures its own preset color rather
            // than the loop index.
            final int col = PRESETS[i];
            Button sw = Button.builder(
                            Component.translatable("gui.chainminer.color.sw." + PRESET_KEYS[i]),
                            b -> setColor(col))
                    .bounds(l + i * SWATCH_CELL, Y_SWATCH, SWATCH_W, 18)
                    .build();
            sw.setTooltip(tip("gui.chainminer.color.sw.tooltip", hexOf(col)));
            addRenderableWidget(sw);
        }

        this.hexBox = new EditBox(this.font, l + 84, Y_HEX, 64, 18,
                Component.translatable("gui.chainminer.color_hex"));
        hexBox.setValue(hexOf(ui.borderColor));
        hexBox.setMaxLength(6);
        hexBox.setTooltip(tip("gui.chainminer.color_hex.tooltip"));
        // Only a complete six-digit value applies, so partial input while typing is ignored;
        // echoes caused by setColor are skipped through the flag.
        hexBox.setResponder(s -> {
            if (syncingControls) return;
            Integer v = parseHex(s);
            if (v != null) setColor(v);
        });
        addRenderableWidget(hexBox);

        // All three columns use step 1 over 0–255, and each getter pulls its channel out by
        // shifting and masking, e.g. 0xFF8055 gives R 255, G 128, B 85.
        this.rBox = numberColumn(l, Y_RGB, 0, 255, 1,
                () -> (ui.borderColor >> 16) & 0xFF,
                v -> setChannel(16, v),
                tip("gui.chainminer.color_channel.tooltip"));

        this.gBox = numberColumn(l + COL, Y_RGB, 0, 255, 1,
                () -> (ui.borderColor >> 8) & 0xFF,
                v -> setChannel(8, v),
                tip("gui.chainminer.color_channel.tooltip"));

        this.bBox = numberColumn(l + COL * 2, Y_RGB, 0, 255, 1,
                () -> ui.borderColor & 0xFF,
                v -> setChannel(0, v),
                tip("gui.chainminer.color_channel.tooltip"));

        Button reset = Button.builder(Component.translatable("gui.chainminer.color_reset"),
                        b -> setColor(0xFFFFFF))
                .bounds(l, Y_BOTTOM, 108, 18)
                .build();
        reset.setTooltip(tip("gui.chainminer.color_reset.tooltip"));
        addRenderableWidget(reset);

        backButton(l + PANEL - 108, Y_BOTTOM);
    }

    private Component toggleMsg() {
        return Component.translatable("gui.chainminer.color_rainbow", onOff(ui.borderRainbow));
    }

    /**
     * Drops any bits above 24, persists the value, then refreshes the hex and channel boxes under
     * the syncingControls guard; the finally block clears the flag even if a refresh throws.
     */
    private void setColor(int rgb) {
        ui.borderColor = rgb & 0xFFFFFF;
        UiSettings.saveNow(ui);
        syncingControls = true;
        try {
            syncHexBox();
            syncRgbBoxes();
        } finally {
            syncingControls = false;
        }
    }

    /**
     * Replaces one 8-bit channel at bit offset shift and clamps v to 0–255. Example with color
     * 0xFF5555, shift 8, v 128: mask is 0xFF00FF, color & mask is 0xFF0055, and or-ing 0x8000
     * gives 0xFF8055.
     */
    private void setChannel(int shift, int v) {
        if (syncingControls) return;
        int clamped = Math.max(0, Math.min(255, v));
        int mask = ~(0xFF << shift) & 0xFFFFFF;
        setColor((ui.borderColor & mask) | (clamped << shift));
    }

    /**
     * Skips a box that is not created yet or that has focus, so text the player is typing is not
     * overwritten.
     */
    private void syncHexBox() {
        if (hexBox != null && !hexBox.isFocused()) {
            hexBox.setValue(hexOf(ui.borderColor));
        }
    }

    private void syncRgbBoxes() {
        if (rBox != null && !rBox.isFocused()) rBox.setValue(Integer.toString(ui.borderColor >> 16 & 0xFF));
        if (gBox != null && !gBox.isFocused()) gBox.setValue(Integer.toString(ui.borderColor >> 8 & 0xFF));
        if (bBox != null && !bBox.isFocused()) bBox.setValue(Integer.toString(ui.borderColor & 0xFF));
    }

    /**
     * Six upper-case hex digits, zero-padded, so 0x55FF becomes 0055FF.
     */
    private static String hexOf(int rgb) {
        return String.format("%06X", rgb & 0xFFFFFF);
    }

    /**
     * Returns null for null input, for anything not exactly six characters after trimming and
     * dropping one leading '#', and for non-hex text; e.g. #ff8800 gives 0xFF8800 and fff gives
     * null.
     */
    private static Integer parseHex(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.startsWith("#")) t = t.substring(1);
        if (t.length() != 6) return null;
        try {
            return Integer.parseInt(t, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int l = left();

        centered(g, Component.translatable("gui.chainminer.color_title"), Y_TITLE, COL_TITLE);
        hintRight(g, Component.translatable("gui.chainminer.color_hint_top"), Y_SWITCH + 6);

        g.drawString(font, Component.translatable("gui.chainminer.color_swatches"), l, Y_SWATCH_LABEL, COL_LABEL);

        g.drawString(font, Component.translatable("gui.chainminer.color_hex"), l, Y_HEX + 6, COL_LABEL);
        // fill expects ARGB, so full alpha is or-ed onto the 24-bit color to draw an opaque swatch
        // next to the hex box.
        int c = 0xFF000000 | (ui.borderColor & 0xFFFFFF);
        g.fill(l + 154, Y_HEX + 2, l + 174, Y_HEX + 16, c);
        UiDraw.frame(g, l + 154, Y_HEX + 2, 21, 15, 0xA0FFFFFF);

        columnLabel(g, l, Y_RGB, "gui.chainminer.color_r");
        columnLabel(g, l + COL, Y_RGB, "gui.chainminer.color_g");
        columnLabel(g, l + COL * 2, Y_RGB, "gui.chainminer.color_b");

        g.drawString(font, Component.translatable("gui.chainminer.color_preview"), l, Y_PREVIEW_LABEL + 6, COL_LABEL);
        int previewX = l + 90;
        int previewY = Y_PREVIEW_LABEL;
        g.fill(previewX, previewY, previewX + 120, previewY + 22, 0x50202020);
        // The preview frames a translucent dark box with the animated rainbow border, whatever
        // solid color is chosen.
        BgRender.rainbowBorder(g, previewX, previewY, 120, 22);

        hintRight(g, Component.translatable("gui.chainminer.color_hint_bottom"), Y_HINT);
    }
}
