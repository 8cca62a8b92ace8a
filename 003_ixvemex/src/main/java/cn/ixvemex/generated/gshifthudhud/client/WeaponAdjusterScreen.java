/*
 * Shows a right-hand debug panel that edits tuning values held in one of two static adjusters,
 * picked once by the constructor flag. Every read and write goes through currentTarget,
 * currentValue and setCurrentValue, so the rest of the screen never branches on that choice. init
 * places fixed target, lock and toggle widgets at the top. Below them it adds one
 * slider-plus-text-box row per parameter the current target allows, then two action buttons, and
 * records each scrolling widget's unscrolled Y so applyScrollOffset can move and hide it. Slider
 * and box mirror each other, and the synchronizing flag stops the box's responder from re-applying
 * text the screen wrote itself.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Client parameter adjuster.
 */
public final class WeaponAdjusterScreen extends Screen {
    /**
     * Upper bound on panel width; in a window narrower than this the panel spans the whole width
     * and sits at x 0.
     */
    private static final int PANEL_WIDTH = 310;
    private static final int MARGIN = 10;
    private static final int ROW_HEIGHT = 22;
    /**
     * Start of the scrolling region; the fixed widgets above it end at y 149 (friendly-lock button
     * at 129 plus 20), so they never overlap scrolled rows.
     */
    private static final int CONTENT_TOP = 157;
    private static final int CONTENT_BOTTOM_MARGIN = 8;

    /**
     * These three maps only hold parameters available for the current target, so lookups for any
     * other parameter return null.
     */
    private final Map<WeaponAdjuster.Parameter, ValueSlider> sliders = new EnumMap<>(WeaponAdjuster.Parameter.class);
    private final Map<WeaponAdjuster.Parameter, EditBox> editors = new EnumMap<>(WeaponAdjuster.Parameter.class);
    private final Map<WeaponAdjuster.Parameter, Integer> rowY = new EnumMap<>(WeaponAdjuster.Parameter.class);
    /**
     * Keeps insertion order and stores each scrollable widget's layout Y before any scroll is
     * subtracted, covering side buttons, parameter rows and action buttons.
     */
    private final Map<AbstractWidget, Integer> scrollWidgetY = new LinkedHashMap<>();
    private final boolean penelope;
    private int panelX;
    private int panelWidth;
    private int lockOpacityY;
    private int lockScaleY;
    private int scrollOffset;
    private int maxScroll;
    /**
     * Set while the screen itself writes into an edit box, so the box's responder ignores that
     * change instead of parsing it back into the adjuster.
     */
    private boolean synchronizing;

    public WeaponAdjusterScreen(boolean penelope) {
        super(Component.translatable(penelope
                ? "debug.g_shift_hud_hud.penelope_title"
                : "debug.g_shift_hud_hud.title"));
        this.penelope = penelope;
    }

    private WeaponAdjuster.Target currentTarget() {
        return penelope ? PenelopeAdjuster.target() : WeaponAdjuster.target();
    }

    private float currentValue(WeaponAdjuster.Parameter parameter) {
        return penelope ? PenelopeAdjuster.get(parameter) : WeaponAdjuster.get(parameter);
    }

    private void setCurrentValue(WeaponAdjuster.Parameter parameter, float value) {
        if (penelope) PenelopeAdjuster.set(parameter, value);
        else WeaponAdjuster.set(parameter, value);
    }

    @Override
    protected void init() {
        // init runs again on every rebuild and resize, so entries for the discarded widgets must
        // be dropped first.
        sliders.clear();
        editors.clear();
        rowY.clear();
        scrollWidgetY.clear();
        this.panelWidth = Math.min(PANEL_WIDTH, this.width);
        this.panelX = this.width - this.panelWidth;
        int innerX = panelX + MARGIN;
        int innerWidth = panelWidth - MARGIN * 2;
        int targetY = 31;
        int targetGap = 4;
        int targetColumns = penelope ? 2 : 3;
        // With the full 310 panel, innerWidth is 290: three columns give (290 - 8) / 3 = 94 each,
        // and Penelope's two give (290 - 4) / 2 = 143.
        int topTargetWidth = (innerWidth - targetGap * (targetColumns - 1)) / targetColumns;
        this.addTargetButton(WeaponAdjuster.Target.RIFLE, innerX, targetY, topTargetWidth);
        this.addTargetButton(WeaponAdjuster.Target.SABER, innerX + topTargetWidth + targetGap, targetY, topTargetWidth);
        if (!penelope) this.addTargetButton(WeaponAdjuster.Target.SABER_HILT, innerX + (topTargetWidth + targetGap) * 2, targetY, topTargetWidth);
        // The view row always has three buttons, whatever the mode.
        int viewTargetWidth = (innerWidth - targetGap * 2) / 3;
        this.addTargetButton(WeaponAdjuster.Target.COCKPIT_VIEW, innerX, targetY + 24, viewTargetWidth);
        this.addTargetButton(WeaponAdjuster.Target.PANORAMIC_HUD, innerX + viewTargetWidth + targetGap, targetY + 24, viewTargetWidth);
        this.addTargetButton(WeaponAdjuster.Target.THIRD_PERSON_VIEW, innerX + (viewTargetWidth + targetGap) * 2, targetY + 24, viewTargetWidth);
        this.lockOpacityY = 81;
        // The 76-pixel indent leaves room for the label renderBackground draws at the panel margin
        // on the same row.
        this.addRenderableWidget(new LockOpacitySlider(innerX + 76, lockOpacityY, innerWidth - 76, 20,
                penelope ? PenelopeAdjuster.lockOpacity() : WeaponAdjuster.lockOpacity()));
        this.lockScaleY = lockOpacityY + 24;
        this.addRenderableWidget(new LockScaleSlider(innerX + 76, lockScaleY, innerWidth - 76, 20,
                penelope ? PenelopeAdjuster.lockScale() : WeaponAdjuster.lockScale()));
        int friendlyLockY = lockScaleY + 24;
        this.addRenderableWidget(Button.builder(friendlyMobLockLabel(), button -> {
            if (penelope) PenelopeAdjuster.toggleLockFriendlyMobs();
            else WeaponAdjuster.toggleLockFriendlyMobs();
            button.setMessage(friendlyMobLockLabel());
        }).bounds(innerX, friendlyLockY, innerWidth, 20).build());

        int y = CONTENT_TOP;
        // Side buttons appear only in Penelope mode when a side can be chosen; they scroll with
        // the rows and push the rows down by 24.
        if (penelope && PenelopeAdjuster.hasSideSelection()) {
            int sideWidth = (innerWidth - targetGap) / 2;
            addSideButton(PenelopeAdjuster.Side.LEFT, innerX, y, sideWidth);
            addSideButton(PenelopeAdjuster.Side.RIGHT, innerX + sideWidth + targetGap, y, sideWidth);
            y += 24;
        }
        // Rows are packed with no gaps, so the layout depends on which parameters the current
        // target allows.
        for (WeaponAdjuster.Parameter parameter : WeaponAdjuster.Parameter.values()) {
            if (!parameter.availableFor(currentTarget())) continue;
            addParameterRow(parameter, y, innerX, innerWidth);
            y += ROW_HEIGHT;
        }

        // The two action buttons share one row, nine pixels below the last parameter row's slot.
        int buttonY = y + 9;
        int actionGap = 4;
        int actionWidth = (innerWidth - actionGap) / 2;
        addScrollable(Button.builder(hudModeLabel(), b -> {
            if (penelope) {
                PenelopeAdjuster.cycleHudMode();
            } else {
                WeaponAdjuster.cycleHudMode();
            }
            b.setMessage(hudModeLabel());
        }).bounds(innerX, buttonY, actionWidth, 20).build(), buttonY);
        addScrollable(Button.builder(Component.translatable(
                        "debug.g_shift_hud_hud.copy_coordinates"),
                b -> copyCoordinates())
                .bounds(innerX + actionWidth + actionGap, buttonY, actionWidth, 20)
                .build(), buttonY);

        // The floor keeps at least one 20-pixel row of viewport in a very short window. Example:
        // height 240 gives viewportBottom 232; with eight rows buttonY is 157 + 176 + 9 = 342, so
        // maxScroll = 342 + 20 - 232 = 130.
        int viewportBottom = Math.max(CONTENT_TOP + 20, this.height - CONTENT_BOTTOM_MARGIN);
        this.maxScroll = Math.max(0, buttonY + 20 - viewportBottom);
        // Keeps the scroll position across a resize but pulls it back if the content got shorter.
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, this.maxScroll);
        applyScrollOffset();
    }


    private Component hudModeLabel() {
        WeaponAdjuster.HudMode mode = penelope ? PenelopeAdjuster.hudMode() : WeaponAdjuster.hudMode();
        return Component.translatable("debug.g_shift_hud_hud.ui",
                Component.translatable(mode.translationKey));
    }


    private Component friendlyMobLockLabel() {
        boolean enabled = penelope ? PenelopeAdjuster.lockFriendlyMobs() : WeaponAdjuster.lockFriendlyMobs();
        return Component.translatable("debug.g_shift_hud_hud.lock_friendly_mobs",
                Component.translatable(enabled ? "options.on" : "options.off"));
    }

    /**
     * Brackets the active target's label. The panoramic HUD entry opens its own screen without
     * changing the target; any other choice stores the target, resets scrolling and rebuilds so
     * the rows match the new target's parameters.
     */
    private void addTargetButton(WeaponAdjuster.Target requested, int x, int y, int width) {
        Component label = Component.translatable(requested.translationKey);
        if (requested == currentTarget()) {
            label = Component.literal("[").append(label).append("]");
        }
        this.addRenderableWidget(Button.builder(label, b -> {
            if (requested == WeaponAdjuster.Target.PANORAMIC_HUD && this.minecraft != null) {
                this.minecraft.setScreen(new PanoramicHudSettingsScreen(penelope));
                return;
            }
            if (penelope) {
                PenelopeAdjuster.setTarget(requested);
            } else {
                WeaponAdjuster.setTarget(requested);
            }
            scrollOffset = 0;
            this.rebuildWidgets();
        }).bounds(x, y, width, 20).build());
    }

    /**
     * Same pattern as target buttons, but these live inside the scrolling area and only affect the
     * Penelope adjuster.
     */
    private void addSideButton(PenelopeAdjuster.Side requested, int x, int y, int width) {
        Component label = Component.translatable(requested.translationKey);
        if (requested == PenelopeAdjuster.side()) label = Component.literal("[").append(label).append("]");
        addScrollable(Button.builder(label, button -> {
            PenelopeAdjuster.setSide(requested);
            scrollOffset = 0;
            this.rebuildWidgets();
        }).bounds(x, y, width, 20).build(), y);
    }

    /**
     * Row layout is label (drawn in renderBackground), slider, 5-pixel gap, then a 67-pixel box.
     * With innerWidth 290 the slider is 290 - 76 - 67 - 5 = 142 wide; it never drops below 40.
     */
    private void addParameterRow(WeaponAdjuster.Parameter parameter, int y, int innerX, int innerWidth) {
        int labelWidth = 76;
        int inputWidth = 67;
        int gap = 5;
        int sliderWidth = Math.max(40, innerWidth - labelWidth - inputWidth - gap);
        int sliderX = innerX + labelWidth;
        int inputX = sliderX + sliderWidth + gap;

        ValueSlider slider = new ValueSlider(sliderX, y, sliderWidth, 20, parameter, currentTarget(), currentValue(parameter));
        sliders.put(parameter, slider);
        addScrollable(slider, y);

        EditBox editor = new EditBox(font, inputX, y, inputWidth, 20,
                Component.translatable(parameter.translationKey));
        editor.setMaxLength(16);
        editor.setValue(WeaponAdjuster.formatValue(currentValue(parameter)));
        // Accepts an optional sign followed by digits with an optional fraction or a leading dot,
        // and also the empty string. That lets partial input such as "-" or "." be typed;
        // applyTypedValue skips those.
        editor.setFilter(value -> value.matches("[-+]?(?:\\d+(?:\\.\\d*)?|\\.\\d*)?"));
        // The responder fires for every text change, including the setValue calls made by this
        // screen, which is why synchronizing exists.
        editor.setResponder(value -> applyTypedValue(parameter, value));
        editors.put(parameter, editor);
        rowY.put(parameter, y);
        addScrollable(editor, y);
    }

    /**
     * Records the base Y before adding so applyScrollOffset can reposition the widget later.
     */
    private <T extends AbstractWidget> T addScrollable(T widget, int baseY) {
        scrollWidgetY.put(widget, baseY);
        this.addRenderableWidget(widget);
        return widget;
    }

    /**
     * A widget is shown only when it fits entirely between CONTENT_TOP and the viewport bottom;
     * partly visible ones are hidden and made inactive so they take no clicks. Example: a row at
     * base 157 with scrollOffset 22 lands at 135 and is hidden.
     */
    private void applyScrollOffset() {
        int viewportBottom = Math.max(CONTENT_TOP + 20, this.height - CONTENT_BOTTOM_MARGIN);
        for (Map.Entry<AbstractWidget, Integer> entry : scrollWidgetY.entrySet()) {
            AbstractWidget widget = entry.getKey();
            int y = entry.getValue() - scrollOffset;
            widget.setY(y);
            boolean visible = y >= CONTENT_TOP && y + widget.getHeight() <= viewportBottom;
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Skips text the filter allows but Float.parseFloat cannot take as a value, and any change
     * made while synchronizing.
     */
    private void applyTypedValue(WeaponAdjuster.Parameter parameter, String text) {
        if (synchronizing || text.isBlank()
                || "-".equals(text) || "+".equals(text)
                || ".".equals(text) || "-.".equals(text) || "+.".equals(text)) return;
        try {
            float value = Float.parseFloat(text);
            if (!Float.isFinite(value)) return;
            setCurrentValue(parameter, value);
            ValueSlider slider = sliders.get(parameter);
            // The slider re-reads the stored value rather than the typed one, so it reflects
            // whatever the adjuster kept.
            if (slider != null) slider.readCurrentValue();
            float applied = currentValue(parameter);
            // If the adjuster stored something other than what was typed, the box is rewritten to
            // the stored value with the flag set, so the responder returns at once.
            if (applied != value) {
                EditBox editor = editors.get(parameter);
                if (editor != null) {
                    synchronizing = true;
                    editor.setValue(WeaponAdjuster.formatValue(applied));
                    synchronizing = false;
                }
            }
        } catch (NumberFormatException ignored) {
            // Text that doesn't parse is left as typed.
        }
    }

    /**
     * Writes the slider's stored result into the box as formatted text under the flag, so the
     * responder does not re-parse it.
     */
    private void changedBySlider(WeaponAdjuster.Parameter parameter) {
        EditBox editor = editors.get(parameter);
        if (editor == null) return;
        synchronizing = true;
        editor.setValue(WeaponAdjuster.formatValue(currentValue(parameter)));
        synchronizing = false;
    }


    /**
     * The clipboard is written only when the client exists, and the chat confirmation is sent only
     * when a player is present.
     */
    private void copyCoordinates() {
        String line = penelope ? PenelopeAdjuster.exportLine() : WeaponAdjuster.exportLine();
        if (minecraft == null) return;
        minecraft.keyboardHandler.setClipboard(line);
        if (minecraft.player != null) {
            minecraft.player.sendSystemMessage(Component.translatable(
                    "debug.g_shift_hud_hud.coordinates_copied"));
        }
    }

    /**
     * Closes when the player is not riding a XiGundamEntity, or when the vehicle's Penelope-ness
     * differs from this screen's mode. Example: the non-Penelope screen while riding a
     * PenelopeEntity gives false != true and closes.
     */
    @Override
    public void tick() {
        super.tick();
        if (minecraft == null || minecraft.player == null || !(minecraft.player.getVehicle() instanceof XiGundamEntity)
                || penelope != minecraft.player.getVehicle() instanceof PenelopeEntity) {
            onClose();
        }
    }

    /**
     * Consumes the wheel only over the panel's scrolling area and only when there is something to
     * scroll; otherwise the base screen handles it. One notch (scrollY 1.0) moves the content by
     * one 22-pixel row, and positive scrollY lowers the offset.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll <= 0 || mouseX < panelX || mouseX > width
                || mouseY < CONTENT_TOP || mouseY > height) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        int next = Mth.clamp(scrollOffset - (int) Math.round(scrollY * ROW_HEIGHT), 0, maxScroll);
        if (next != scrollOffset) {
            scrollOffset = next;
            applyScrollOffset();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // F8 closes the adjuster
        if (keyCode == 297) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Row labels are drawn here rather than as widgets, so they repeat the same fully-inside
     * viewport test as applyScrollOffset, using the fixed 20-pixel row height.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelX, 0, width, height, 0xD8182028);
        graphics.fill(panelX, 0, panelX + 2, height, 0xFF42E8FF);
        graphics.drawCenteredString(font, title, panelX + panelWidth / 2, 12, 0xFFFFFF55);
        graphics.drawCenteredString(font,
                Component.translatable("debug.g_shift_hud_hud.current_target",
                        Component.translatable(currentTarget().translationKey)),
                panelX + panelWidth / 2, 24, 0xFF7EFFFF);
        int viewportBottom = Math.max(CONTENT_TOP + 20, this.height - CONTENT_BOTTOM_MARGIN);
        for (Map.Entry<WeaponAdjuster.Parameter, Integer> row : rowY.entrySet()) {
            int y = row.getValue() - scrollOffset;
            if (y < CONTENT_TOP || y + 20 > viewportBottom) continue;
            graphics.drawString(font, Component.translatable(row.getKey().translationKey),
                    panelX + MARGIN, y + 6, 0xFFE8F8FF, false);
        }
        graphics.drawString(font, Component.translatable("debug.g_shift_hud_hud.lock_opacity"),
                panelX + MARGIN, lockOpacityY + 6, 0xFFE8F8FF, false);
        graphics.drawString(font, Component.translatable("debug.g_shift_hud_hud.lock_scale"),
                panelX + MARGIN, lockScaleY + 6, 0xFFE8F8FF, false);
        if (maxScroll > 0) {
            int trackTop = CONTENT_TOP;
            int trackHeight = Math.max(20, viewportBottom - trackTop);
            // The thumb is sized by the viewport's share of the total content. Example:
            // trackHeight 75 and maxScroll 130 give 75 * 75 / 205 = 27, and at full scroll thumbY
            // = 157 + 48 = 205, so the thumb ends at 232.
            int thumbHeight = Math.max(18, trackHeight * trackHeight / (trackHeight + maxScroll));
            int thumbY = trackTop + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
            graphics.fill(width - 4, trackTop, width - 2, viewportBottom, 0x88406070);
            graphics.fill(width - 5, thumbY, width - 1, thumbY + thumbHeight, 0xFF42E8FF);
        }
    }

    /**
     * The game is not paused while the panel is open, so tick keeps checking the vehicle.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Maps a parameter's range for the current target onto the slider's 0..1 position. Example:
     * range -2..2 and value 0.5 give (0.5 + 2) / 4 = 0.625; values outside the range are clamped
     * to the ends.
     */
    private final class ValueSlider extends AbstractSliderButton {
        private final WeaponAdjuster.Parameter parameter;

        ValueSlider(int x, int y, int width, int height, WeaponAdjuster.Parameter parameter,
                    WeaponAdjuster.Target target, float initialValue) {
            // The static normalized takes the target explicitly because it runs inside the super
            // call, before this instance is set up.
            super(x, y, width, height, Component.empty(), normalized(parameter, target, initialValue));
            this.parameter = parameter;
            this.updateMessage();
        }

        /**
         * Sets the position directly instead of through applyValue, so reading back does not write
         * the value again.
         */
        void readCurrentValue() {
            this.value = normalized(parameter);
            this.updateMessage();
        }

        private static double normalized(WeaponAdjuster.Parameter parameter,
                                         WeaponAdjuster.Target target,
                                         float currentValue) {
            float minimum = parameter.minimumFor(target);
            float maximum = parameter.maximumFor(target);
            return Mth.clamp((currentValue - minimum) / (maximum - minimum), 0.0F, 1.0F);
        }

        private double normalized(WeaponAdjuster.Parameter parameter) {
            return normalized(parameter, currentTarget(), currentValue(parameter));
        }

        /**
         * Shows the stored value, not the raw slider position, to three decimals; Locale.ROOT
         * keeps the decimal separator a dot.
         */
        @Override
        protected void updateMessage() {
            float value = WeaponAdjusterScreen.this.currentValue(parameter);
            this.setMessage(Component.literal(String.format(Locale.ROOT, "%.3f", value)));
        }

        /**
         * Inverse of normalized: with range -2..2, position 0.625 gives -2 + 0.625 * 4 = 0.5. The
         * edit box is then updated to match.
         */
        @Override
        protected void applyValue() {
            WeaponAdjuster.Target target = WeaponAdjusterScreen.this.currentTarget();
            float minimum = parameter.minimumFor(target);
            float maximum = parameter.maximumFor(target);
            float newValue = (float) (minimum + this.value * (maximum - minimum));
            setCurrentValue(parameter, newValue);
            this.updateMessage();
            changedBySlider(parameter);
        }
    }


    /**
     * The slider position is used directly as the lock opacity, and the label shows it as a
     * percentage (0.42 shows "42%").
     */
    private final class LockOpacitySlider extends AbstractSliderButton {
        LockOpacitySlider(int x, int y, int width, int height, float initialValue) {
            super(x, y, width, height, Component.empty(), initialValue);
            this.updateMessage();
        }

        @Override protected void updateMessage() {
            this.setMessage(Component.literal(Math.round(this.value * 100.0D) + "%"));
        }

        @Override protected void applyValue() {
            if (penelope) PenelopeAdjuster.setLockOpacity((float) this.value);
            else WeaponAdjuster.setLockOpacity((float) this.value);
            updateMessage();
        }
    }


    /**
     * Maps the slider's 0..1 onto a scale of 0.5..2.0. The constructor inverts this: an initial
     * scale of 1.0 becomes (1.0 - 0.5) / 1.5 ≈ 0.333, and the label then shows 100%.
     */
    private final class LockScaleSlider extends AbstractSliderButton {
        LockScaleSlider(int x, int y, int width, int height, float initialValue) {
            super(x, y, width, height, Component.empty(), (initialValue - 0.5F) / 1.5F);
            this.updateMessage();
        }

        @Override protected void updateMessage() {
            this.setMessage(Component.literal(Math.round((0.5D + this.value * 1.5D) * 100.0D) + "%"));
        }

        @Override protected void applyValue() {
            float scale = (float) (0.5D + this.value * 1.5D);
            if (penelope) PenelopeAdjuster.setLockScale(scale);
            else WeaponAdjuster.setLockScale(scale);
            updateMessage();
        }
    }
}
