/*
 * Config screen that lays out one cycle button per setting in a single vertical list, scrolls it
 * with the mouse wheel, and saves the config file on every change. init() builds the rows from the
 * current config, records each row's unscrolled y in a parallel list, and computes maxScroll from
 * the content height. updateLayout() moves each row up by the rounded scroll offset and hides rows
 * that fall wholly outside the viewport. render() draws the rows itself inside a scissor box, then
 * draws the pinned Done button, the footer and a proportional scrollbar.
 */
package cn.ixvemex.generated.mod7786a34c.client;

import cn.ixvemex.generated.mod7786a34c.GhostrunnerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable toggle screen. Each change is written to the JSON file immediately. */
public final class GhostrunnerConfigScreen extends Screen {
    private static final int W = 200;
    private static final int H = 20;
    /**
     * Rows and the Done button share this left edge at x = 210, and the scrollbar sits 6 pixels
     * right of the row width.
     */
    private static final int X = W + 10;
    /**
     * A step of 24 is the 20-pixel row height plus a 4-pixel gap.
     */
    private static final int STEP = 24;
    private static final int BOTTOM_PAD = 56; // strip below the panel for the Done button and footer
    private static final int SCROLL_STEP = 20; // px per wheel notch, ~one widget row
    /**
     * These two lists stay index-aligned. Entry i of rowBaseY is the unscrolled y of rows[i].
     */
    private final List<AbstractWidget> rows = new ArrayList<>();
    private final List<Integer> rowBaseY = new ArrayList<>();
    /**
     * The scroll offset is in pixels and is kept between 0 and maxScroll.
     */
    private double scrollY;
    private int viewTop;
    private int viewBottom;
    private int maxScroll;
    private Button doneButton;

    public GhostrunnerConfigScreen() {
        super(Component.translatable("lunalaces_movement_overhaul.config.title"));
    }

    @Override
    protected void init() {
        GhostrunnerConfig c = GhostrunnerConfig.instance;
        // init() runs again when the window is resized. Without these clears, rows would pile up
        // with stale base positions.
        rows.clear(); // re-init (resize/update) rebuilds the widget lists
        rowBaseY.clear();
        // all rows live in one scrollable panel; Done is pinned outside it
        viewTop = 16;
        // For example, a window 240 pixels high gives a viewport from 16 to 184.
        viewBottom = this.height - BOTTOM_PAD;
        int y = viewTop;

        // ----- WALL RUN -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.wallrun", c.wallRunEnabled, v -> c.wallRunEnabled = v);
        y = cycleRow(y, "lunalaces_movement_overhaul.config.wallrun.infinite", List.of(true, false), c.wallRunInfinite,
                v -> Component.translatable(v ? "lunalaces_movement_overhaul.config.wallrun.infinite.infinite"
                        : "lunalaces_movement_overhaul.config.wallrun.infinite.timed"),
                v -> c.wallRunInfinite = v);

        // ----- SLIDE -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.slide", c.slideEnabled, v -> c.slideEnabled = v);
        // The label pairs the chosen duration with the fixed slide distance. For example, 12 ticks
        // shows "0.6s · 5 格".
        y = cycleRow(y, "lunalaces_movement_overhaul.config.slide.duration",
                List.of(8, 12, 20, 30), c.slideDurationTicks,
                v -> Component.literal(GhostrunnerConfig.durationLabel(v) + " · " + String.format("%.0f", c.slideDistance) + " 格"),
                v -> c.slideDurationTicks = v);
        y = boolRow(y, "lunalaces_movement_overhaul.config.slide.cancelJump", c.slideCancelOnJump,
                v -> c.slideCancelOnJump = v);
        // A cooldown of 0 shows a "none" label instead of "0.0s".
        y = cycleRow(y, "lunalaces_movement_overhaul.config.slide.cooldown", List.of(0, 10, 20),
                c.slideCooldownTicks,
                v -> v == 0 ? Component.literal("无") : Component.literal(GhostrunnerConfig.durationLabel(v)),
                v -> c.slideCooldownTicks = v);

        // ----- PRONE -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.prone", c.proneEnabled, v -> c.proneEnabled = v);
        y = boolRow(y, "lunalaces_movement_overhaul.config.prone.lock", c.proneLockBody,
                v -> c.proneLockBody = v);
        y = boolRow(y, "lunalaces_movement_overhaul.config.blockdown", c.blockActionsWhenDown,
                v -> c.blockActionsWhenDown = v);

        // ----- SPRINT -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.sprint", c.sprintEnabled,
                v -> c.sprintEnabled = v);
        y = boolRow(y, "lunalaces_movement_overhaul.config.dive", c.diveEnabled,
                v -> c.diveEnabled = v);

        // ----- DOUBLE JUMP -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.doublejump", c.doubleJumpEnabled,
                v -> c.doubleJumpEnabled = v);
        y = boolRow(y, "lunalaces_movement_overhaul.config.doublejump.fx", c.doubleJumpFxEnabled,
                v -> c.doubleJumpFxEnabled = v);
        // ----- WALL JUMP -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.walljump", c.wallJumpEnabled,
                v -> c.wallJumpEnabled = v);
        y = cycleRow(y, "lunalaces_movement_overhaul.config.walljump.cooldown",
                List.of(0, 5, 10), c.wallJumpCooldownTicks,
                v -> v == 0 ? Component.literal("无冷却") : Component.literal(GhostrunnerConfig.durationLabel(v)),
                v -> c.wallJumpCooldownTicks = v);

        // ----- GRAPPLE -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.grapple", c.grappleEnabled, v -> c.grappleEnabled = v);
        // The values are doubles to match the field's type. The initial 32.0 equals one of the
        // listed options.
        y = cycleRow(y, "lunalaces_movement_overhaul.config.grapple.range",
                List.of(12.0, 18.0, 24.0, 32.0), c.grappleRange,
                v -> Component.literal(String.format("%.0f 格", v)),
                v -> c.grappleRange = v);

        // ----- EFFECTS -----
        y = section(y);
        y = boolRow(y, "lunalaces_movement_overhaul.config.effects", c.effectsEnabled, v -> c.effectsEnabled = v);

        // viewBottom reserves BOTTOM_PAD, so the panel ends above the Done button strip
        this.maxScroll = Math.max(0, y - viewBottom);
        // The scroll position is re-clamped after a resize, so the offset is kept where it still
        // fits.
        scrollY = Math.max(0.0, Math.min(scrollY, maxScroll));
        doneButton = Button.builder(Component.translatable("lunalaces_movement_overhaul.config.done"),
                        b -> this.onClose())
                .bounds(X, this.height - 28, W, H).build();
        addRenderableWidget(doneButton);
        updateLayout(); // shift rows by scroll offset + cull rows outside the viewport
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Returning false when nothing can scroll lets the event pass on unhandled.
        if (maxScroll <= 0) return false;
        // A positive wheel value moves the content down by 20 pixels per notch.
        scrollY = Math.max(0.0, Math.min(scrollY - vertical * SCROLL_STEP, maxScroll));
        updateLayout();
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // super.render is not called, so the widgets are drawn only by this method.
        renderBackground(graphics, mouseX, mouseY, delta);
        // rows scissor to the viewport so scrolled-out rows never paint into the title band or the button strip
        graphics.enableScissor(0, viewTop, this.width, viewBottom);
        // Rows culled by updateLayout are skipped here, and vanilla widgets also ignore clicks
        // while not visible.
        for (AbstractWidget w : rows) {
            if (w.visible) w.render(graphics, mouseX, mouseY, delta);
        }
        graphics.disableScissor();
        doneButton.render(graphics, mouseX, mouseY, delta); // pinned: unscissored, always on top
        drawFooter(graphics);
        drawScrollbar(graphics);
    }

    private void drawFooter(GuiGraphics graphics) {
        // The footer text is drawn 20 pixels above the bottom, just below the Done button.
        int y = this.height - 8;
        graphics.drawCenteredString(this.font,
                Component.translatable("lunalaces_movement_overhaul.config.footer"),
                this.width / 2, y - 12, 0xA0A0A0);
    }

    private void drawScrollbar(GuiGraphics graphics) {
        if (maxScroll <= 0) return;
        int trackX = X + W + 6;
        int trackW = 4;
        int trackTop = viewTop;
        int trackBottom = viewBottom;
        int trackHeight = trackBottom - trackTop;
        graphics.fill(trackX, trackTop, trackX + trackW, trackBottom, 0x50000000);
        // thumb proportional to viewport/content, travel driven by scroll fraction
        int contentHeight = maxScroll + trackHeight;
        // For example, with a track of 168 and maxScroll of 312, the content is 480, so the thumb
        // is 168 × 168 / 480 = 58 pixels (integer division), with a minimum of 12.
        int thumbHeight = Math.max(12, trackHeight * trackHeight / contentHeight);
        int travel = trackHeight - thumbHeight;
        // At half scroll (156 of 312) the thumb moves half of its 110-pixel travel, so thumbY = 16
        // + 55 = 71.
        int thumbY = trackTop + (int) Math.round(maxScroll == 0 ? 0 : (scrollY / maxScroll) * travel);
        graphics.fill(trackX, thumbY, trackX + trackW, thumbY + thumbHeight, 0xFFE0E0E0);
    }

    /** Apply base rows minus the scroll offset, then cull rows wholly outside the
     *  viewport (partially-clipped ones stay visible and are cut by the render scissor). */
    private void updateLayout() {
        // Rounding keeps every row on the same whole-pixel offset.
        int shift = (int) Math.round(scrollY);
        for (int i = 0; i < rows.size(); i++) {
            AbstractWidget w = rows.get(i);
            int y = rowBaseY.get(i) - shift;
            w.setY(y);
            // A row stays visible while any part of it overlaps the viewport. The scissor trims
            // the overhang.
            w.visible = y + w.getHeight() > viewTop && y < viewBottom;
        }
    }

    /** Toggle row = CycleButton over true/false with on/off labels. */
    private int boolRow(int y, String key, boolean current, Consumer<Boolean> setter) {
        // The list order makes true the first option, which CycleButton shows first when cycling.
        return cycleRow(y, key, List.of(true, false), current,
                v -> Component.translatable(v ? "lunalaces_movement_overhaul.config.on"
                        : "lunalaces_movement_overhaul.config.off"),
                setter);
    }

    private <T> int cycleRow(int y, String key, List<T> values, T initial,
            Function<T, Component> text,
            Consumer<T> setter) {
        // track rows + base y so updateLayout() can offset and cull them
        CycleButton<T> button = CycleButton.builder(text).withValues(values).withInitialValue(initial)
                .create(X, y, W, H, Component.translatable(key), (btn, val) -> {
                    setter.accept(val);
                    GhostrunnerConfig.save();
                });
        rows.add(button);
        rowBaseY.add(y);
        addRenderableWidget(button);
        // The caller gets the next row's y, so rows stack in call order.
        return y + STEP;
    }

    private int section(int y) {
        // This adds 6 pixels before each group.
        return y + 6; // small gap between groups
    }
}
