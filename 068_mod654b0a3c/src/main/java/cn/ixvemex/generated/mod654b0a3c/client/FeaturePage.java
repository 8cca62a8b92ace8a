/*
 * Base for the settings sub-pages: it centers a 300-pixel panel, builds toggles, numeric columns
 * with step buttons and a back button, and provides shared label and hint drawing. Widget
 * callbacks write through getter and setter lambdas supplied by subclasses, then apply pushes the
 * shared ConfigData into the config and sends it to the server. Subclasses call the builders from
 * init and the drawing helpers from render. Closing returns to the parent screen instead of
 * leaving the GUI.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.ModNetwork;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class FeaturePage extends BgScreen {

    protected static final int PANEL = 300;
    protected static final int COL = 96;
    protected static final int BOX_OFF = 30;
    protected static final int BOX_W = 26;
    protected static final int MINUS_OFF = 58;
    protected static final int PLUS_OFF = 72;
    protected static final int STEP_W = 16;

    protected static final int COL_TITLE = 0xFFFFFF;
    protected static final int COL_LABEL = 0xE0E0E0;
    protected static final int COL_HINT = 0xAAAAAA;
    protected static final int COL_INFO = 0xB0E0B0;

    private final Screen parent;
    protected final ConfigData data;

    protected FeaturePage(Screen parent, ConfigData data) {
        super(Component.empty());
        this.parent = parent;
        this.data = data;
    }

    /**
     * Left edge of the centered panel; on an 854-pixel-wide screen it is (854 - 300) / 2 = 277.
     */
    protected int left() {
        return (this.width - PANEL) / 2;
    }

    protected static Component onOff(boolean v) {
        return Component.translatable(v ? "gui.chainminer.on" : "gui.chainminer.off")
                .withStyle(v ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    protected static Tooltip tip(String key, Object... args) {
        return Tooltip.create(Component.translatable(key, args));
    }

    protected Button toggle(int x, int y, int w, String key,
                            Supplier<Boolean> getter,
                            Consumer<Boolean> setter) {
        // The click lambda is created before the button exists, so it reaches the button through
        // this one-slot array, which is filled right after build.
        final Button[] holder = new Button[1];
        Button btn = Button.builder(Component.translatable(key, onOff(getter.get())), b -> {
                    // Reads the current value through the getter at click time, flips it, stores
                    // it, relabels the button and applies.
                    boolean next = !getter.get();
                    setter.accept(next);
                    holder[0].setMessage(Component.translatable(key, onOff(next)));
                    apply();
                })
                .bounds(x, y, w, 18)
                .build();
        holder[0] = btn;
        addRenderableWidget(btn);
        return btn;
    }

    protected EditBox numberColumn(int colX, int y, int min, int max,
                                   IntSupplier getter,
                                   IntConsumer setter,
                                   Tooltip tooltip) {
        return numberColumn(colX, y, min, max, 1, getter, setter, tooltip);
    }

    /**
     * Shared by every column on a page: set while a setter runs or a box is rewritten, so
     * responders fired by those writes return without acting.
     */
    private boolean syncingNumberBoxes;

    protected EditBox numberColumn(int colX, int y, int min, int max, int step,
                                   IntSupplier getter,
                                   IntConsumer setter,
                                   Tooltip tooltip) {
        // The box sits BOX_OFF pixels right of the column start, with the minus and plus buttons
        // placed after it.
        EditBox box = new EditBox(this.font, colX + BOX_OFF, y, BOX_W, 18, Component.literal("num"));
        box.setValue(Integer.toString(getter.getAsInt()));
        // Caps input at three characters, so values above 999 cannot be typed.
        box.setMaxLength(3);
        box.setTooltip(tooltip);
        box.setResponder(s -> {
            if (syncingNumberBoxes) return;
            try {
                // Text that is not an integer, or lies outside min..max, is ignored, and the
                // stored value stays unchanged until the input becomes valid.
                int v = Integer.parseInt(s.trim());
                if (v >= min && v <= max) {
                    syncingNumberBoxes = true;
                    try {
                        setter.accept(v);
                    } finally {
                        syncingNumberBoxes = false;
                    }
                    apply();
                }
            } catch (NumberFormatException ignored) {
            }
        });
        addRenderableWidget(box);

        Button minus = Button.builder(Component.literal("-"), b -> {
                    // Steps down from the current value and snaps to the min + k * step grid; with
                    // min 10 and step 10, minus at 35 gives 25, which snaps to 30, while plus at
                    // 35 gives 45, which snaps to 50.
                    int v = Math.max(min, snap(getter.getAsInt() - step, min, step));
                    syncingNumberBoxes = true;
                    try {
                        setter.accept(v);
                        // Rewriting the box fires its responder, which the flag silences.
                        box.setValue(Integer.toString(v));
                    } finally {
                        syncingNumberBoxes = false;
                    }
                    apply();
                })
                .bounds(colX + MINUS_OFF, y, STEP_W, 18).build();
        // The tooltip argument is read once here, so it shows the value from when the column was
        // built.
        minus.setTooltip(tip("gui.chainminer.feature_minus.tooltip", getter.getAsInt()));
        addRenderableWidget(minus);

        Button plus = Button.builder(Component.literal("+"), b -> {
                    int v = Math.min(max, snap(getter.getAsInt() + step, min, step));
                    syncingNumberBoxes = true;
                    try {
                        setter.accept(v);
                        box.setValue(Integer.toString(v));
                    } finally {
                        syncingNumberBoxes = false;
                    }
                    apply();
                })
                .bounds(colX + PLUS_OFF, y, STEP_W, 18).build();
        plus.setTooltip(tip("gui.chainminer.feature_plus.tooltip", getter.getAsInt()));
        addRenderableWidget(plus);

        return box;
    }

    /**
     * Rounds v to the nearest min + k * step with k at least 0, so the result never falls below
     * min; a .5 tie rounds up, as Math.round does.
     */
    private static int snap(int v, int min, int step) {
        int k = Math.max(0, Math.round((v - min) / (float) step));
        return min + k * step;
    }

    protected void columnLabel(GuiGraphics g, int colX, int y, String key) {
        g.drawString(font, Component.translatable(key), colX, y + 6, COL_LABEL);
    }

    protected void centered(GuiGraphics g, Component text, int y, int color) {
        g.drawCenteredString(font, text, left() + PANEL / 2, y, color);
    }

    protected void hintRight(GuiGraphics g, Component text, int y) {
        // Right-aligns the text to the panel's right edge by subtracting its rendered width.
        int right = left() + PANEL;
        g.drawString(font, text, right - font.width(text), y, COL_HINT);
    }

    protected void backButton(int x, int y) {
        Button back = Button.builder(Component.translatable("gui.chainminer.feature_back"),
                        b -> onClose())
                .bounds(x, y, 108, 18)
                .build();
        back.setTooltip(tip("gui.chainminer.feature_back.tooltip"));
        addRenderableWidget(back);
    }

    /**
     * Runs after every change made through toggle or numberColumn: writes the page data into the
     * config, then sends it to the server.
     */
    private void apply() {
        data.applyToConfig();
        ModNetwork.syncToServer(data);
    }

    @Override
    public void onClose() {
        // Returns to the page that opened this one rather than closing all screens.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the page is open.
        return false;
    }
}
