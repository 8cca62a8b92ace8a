/*
 * Draws a side panel on the right edge for editing UnicornAdjuster settings. It has target
 * buttons, a HUD mode button, lock opacity and scale sliders, a friendly-mob lock toggle, and a
 * scrolling list with one slider and one text box for each parameter the current target allows.
 * Each slider and its text box write to UnicornAdjuster and refresh each other; the synchronizing
 * flag keeps the text box's responder from re-applying text the screen wrote itself. Scrolling
 * rows keep their unscrolled Y, and applyScrollOffset moves or hides them. Picking a target
 * rebuilds every widget, and the screen closes once the player stops riding a UnicornGundamEntity.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;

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

public final class UnicornAdjusterScreen extends Screen {
    private static final int PANEL_WIDTH = 350;
    private static final int CONTENT_TOP = 154;
    private static final int CONTENT_BOTTOM_MARGIN = 8;
    private final Map<WeaponAdjuster.Parameter, ValueSlider> sliders = new EnumMap<>(WeaponAdjuster.Parameter.class);
    private final Map<WeaponAdjuster.Parameter, EditBox> editors = new EnumMap<>(WeaponAdjuster.Parameter.class);
    /**
     * Unscrolled top Y of each parameter row, read by renderBackground to place row labels in step
     * with the widgets.
     */
    private final Map<WeaponAdjuster.Parameter, Integer> rowY = new EnumMap<>(WeaponAdjuster.Parameter.class);
    /**
     * Unscrolled Y of every scrolling widget, in the order added; applyScrollOffset subtracts
     * scrollOffset from these.
     */
    private final Map<AbstractWidget, Integer> scrollWidgetY = new LinkedHashMap<>();
    private int panelX;
    private int scrollOffset;
    private int maxScroll;
    /**
     * True only while updateEditor writes text, so applyTypedValue ignores that change.
     */
    private boolean synchronizing;

    public UnicornAdjusterScreen() {
        super(Component.translatable("debug.g_shift_hud_hud.unicorn_title"));
    }

    @Override
    protected void init() {
        // init runs again on resize and through rebuildWidgets, so each map is emptied to drop the
        // old layout's widgets; scrollOffset is kept and re-clamped below.
        clearWidgets();
        sliders.clear();
        editors.clear();
        rowY.clear();
        scrollWidgetY.clear();
        // The panel is at most 350 px wide and anchored to the right edge; a narrower window gives
        // it the full width.
        int width = Math.min(PANEL_WIDTH, this.width);
        panelX = this.width - width;
        int x = panelX + 10;
        int inner = width - 20;
        int gap = 4;
        // Four buttons share the row with three gaps: with inner 330, (330 - 12) / 4 = 79 px each.
        int topButtonWidth = (inner - gap * 3) / 4;
        addTarget(WeaponAdjuster.Target.RIFLE, x, 30, topButtonWidth);
        addTarget(WeaponAdjuster.Target.RIFLE_STOWED, x + topButtonWidth + gap, 30, topButtonWidth);
        addTarget(WeaponAdjuster.Target.SABER, x + (topButtonWidth + gap) * 2, 30, topButtonWidth);
        addTarget(WeaponAdjuster.Target.COCKPIT_VIEW, x + (topButtonWidth + gap) * 3, 30, topButtonWidth);
        int bottomButtonWidth = (inner - gap * 2) / 3;
        addTarget(WeaponAdjuster.Target.PANORAMIC_HUD, x, 54, bottomButtonWidth);
        addTarget(WeaponAdjuster.Target.THIRD_PERSON_VIEW, x + bottomButtonWidth + gap, 54, bottomButtonWidth);
        addRenderableWidget(Button.builder(hudModeLabel(), b -> {
            UnicornAdjuster.cycleHudMode();
            // The label is re-read after cycling so it shows whatever mode cycleHudMode chose.
            b.setMessage(hudModeLabel());
        }).bounds(x + (bottomButtonWidth + gap) * 2, 54, bottomButtonWidth, 20).build());
        int lockOpacityY = 82;
        // These sliders start 92 px in, leaving room for the labels renderBackground draws at y 88
        // and 112.
        addRenderableWidget(new LockOpacitySlider(x + 92, lockOpacityY, inner - 92, 20, UnicornAdjuster.lockOpacity()));
        int lockScaleY = lockOpacityY + 24;
        addRenderableWidget(new LockScaleSlider(x + 92, lockScaleY, inner - 92, 20, UnicornAdjuster.lockScale()));
        int friendlyLockY = lockScaleY + 24;
        addRenderableWidget(Button.builder(Component.translatable("debug.g_shift_hud_hud.lock_friendly_mobs",
                UnicornAdjuster.lockFriendlyMobs() ? "ON" : "OFF"), b -> {
            UnicornAdjuster.toggleLockFriendlyMobs();
            b.setMessage(Component.translatable("debug.g_shift_hud_hud.lock_friendly_mobs",
                    UnicornAdjuster.lockFriendlyMobs() ? "ON" : "OFF"));
        }).bounds(x, friendlyLockY, inner, 20).build());
        int y = CONTENT_TOP;
        int labelWidth = 92;
        int inputWidth = 72;
        int inputGap = 5;
        // The slider takes what is left of the row but never less than 40 px: inner 330 gives 330
        // - 92 - 72 - 5 = 161.
        int sliderWidth = Math.max(40, inner - labelWidth - inputWidth - inputGap);
        int sliderX = x + labelWidth;
        int inputX = sliderX + sliderWidth + inputGap;
        for (WeaponAdjuster.Parameter parameter : WeaponAdjuster.Parameter.values()) {
            // Only parameters available for the current target get a row, so each target change,
            // which rebuilds the widgets, changes the list.
            if (!parameter.availableFor(UnicornAdjuster.target())) continue;
            rowY.put(parameter, y);
            ValueSlider slider = new ValueSlider(sliderX, y, sliderWidth, 20, parameter);
            sliders.put(parameter, slider);
            addScrollable(slider, y);
            EditBox editor = new EditBox(font, inputX, y, inputWidth, 20,
                    Component.translatable(parameter.translationKey));
            editor.setMaxLength(16);
            // The text is set before setResponder, so this first value does not run
            // applyTypedValue.
            editor.setValue(WeaponAdjuster.formatValue(UnicornAdjuster.get(parameter)));
            editor.setFilter(UnicornAdjusterScreen::isNumericInput);
            editor.setResponder(value -> applyTypedValue(parameter, value));
            editors.put(parameter, editor);
            addScrollable(editor, y);
            // Rows are 20 px high plus a 3 px gap; one scroll notch moves by this same step.
            y += 23;
        }
        // The viewport always holds at least one 20 px row. After the loop y is one step past the
        // last row: 10 rows end at 154 + 230 = 384, and a height of 300 gives viewportBottom 292
        // and maxScroll 92.
        int viewportBottom = Math.max(CONTENT_TOP + 20, height - CONTENT_BOTTOM_MARGIN);
        maxScroll = Math.max(0, y - viewportBottom);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
        applyScrollOffset();
    }

    private <T extends AbstractWidget> T addScrollable(T widget, int baseY) {
        scrollWidgetY.put(widget, baseY);
        addRenderableWidget(widget);
        return widget;
    }

    private void applyScrollOffset() {
        int viewportBottom = Math.max(CONTENT_TOP + 20, height - CONTENT_BOTTOM_MARGIN);
        for (Map.Entry<AbstractWidget, Integer> entry : scrollWidgetY.entrySet()) {
            AbstractWidget widget = entry.getKey();
            int y = entry.getValue() - scrollOffset;
            widget.setY(y);
            // Only a widget wholly inside the viewport is shown; a partly clipped one is hidden
            // and made inactive so it cannot take clicks.
            widget.visible = y >= CONTENT_TOP && y + widget.getHeight() <= viewportBottom;
            widget.active = widget.visible;
        }
    }

    private void addTarget(WeaponAdjuster.Target target, int x, int y, int width) {
        Component label = Component.translatable(target.translationKey);
        // The current target's button is marked with an arrow prefix.
        if (target == UnicornAdjuster.target()) label = Component.literal("▶ ").append(label);
        addRenderableWidget(Button.builder(label, b -> {
            UnicornAdjuster.setTarget(target);
            // rebuildWidgets runs init again, so the parameter rows match the new target.
            rebuildWidgets();
        }).bounds(x, y, width, 20).build());
    }

    private Component hudModeLabel() {
        return Component.translatable("debug.g_shift_hud_hud.ui",
                Component.translatable(UnicornAdjuster.hudMode().translationKey));
    }

    private static boolean isNumericInput(String value) {
        // Accepts partial numbers while typing, such as empty, a lone sign, "3." or ".5", but not
        // exponents or letters; the EditBox refuses any edit that fails this.
        return value.matches("[-+]?(?:\\d+(?:\\.\\d*)?|\\.\\d*)?");
    }

    private void applyTypedValue(WeaponAdjuster.Parameter parameter, String text) {
        // Incomplete input that is still being typed is skipped.
        if (synchronizing || text.isBlank() || "-".equals(text) || "+".equals(text)
                || ".".equals(text) || "-.".equals(text) || "+.".equals(text))
            return;
        try {
            float value = Float.parseFloat(text);
            if (!Float.isFinite(value)) return;
            UnicornAdjuster.set(parameter, value);
            ValueSlider slider = sliders.get(parameter);
            if (slider != null) slider.readCurrentValue();
            float applied = UnicornAdjuster.get(parameter);
            // The text box is rewritten only when the stored value differs from the parsed one, so
            // typing "1.50" keeps its text and cursor.
            if (applied != value) updateEditor(parameter, applied);
        } catch (NumberFormatException ignored) {
        }
    }

    private void changedBySlider(WeaponAdjuster.Parameter parameter) {
        updateEditor(parameter, UnicornAdjuster.get(parameter));
    }

    private void updateEditor(WeaponAdjuster.Parameter parameter, float value) {
        EditBox editor = editors.get(parameter);
        if (editor == null) return;
        // EditBox.setValue calls the responder, so the flag keeps that call from running
        // applyTypedValue again.
        synchronizing = true;
        editor.setValue(WeaponAdjuster.formatValue(value));
        synchronizing = false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling only takes effect over the panel below CONTENT_TOP, and the event is consumed
        // there even when already at a limit.
        if (maxScroll > 0 && mouseX >= panelX && mouseX <= width
                && mouseY >= CONTENT_TOP && mouseY <= height) {
            // One notch moves one row of 23 px, and wheel-up lowers the offset: offset 50 with
            // scrollY 1 becomes 27.
            int next = Mth.clamp(scrollOffset - (int) Math.round(scrollY * 23.0), 0, maxScroll);
            if (next != scrollOffset) {
                scrollOffset = next;
                applyScrollOffset();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelX, 0, width, height, 0xD510161E);
        // A 2 px accent stripe along the panel's left edge.
        graphics.fill(panelX, 0, panelX + 2, height, 0xFFEC3E9D);
        graphics.drawString(font, title, panelX + 10, 10, 0xFFFFFFFF, true);
        // Labels sit 6 px below the slider tops at 82 and 106.
        graphics.drawString(font, Component.translatable("debug.g_shift_hud_hud.lock_opacity"),
                panelX + 10, 88, 0xFFD7E8F2, false);
        graphics.drawString(font, Component.translatable("debug.g_shift_hud_hud.lock_scale"),
                panelX + 10, 112, 0xFFD7E8F2, false);
        int viewportBottom = Math.max(CONTENT_TOP + 20, height - CONTENT_BOTTOM_MARGIN);
        for (Map.Entry<WeaponAdjuster.Parameter, Integer> entry : rowY.entrySet()) {
            int y = entry.getValue() - scrollOffset;
            // Labels use the same fully-inside test as applyScrollOffset, with 20 as the row
            // height.
            if (y < CONTENT_TOP || y + 20 > viewportBottom) continue;
            graphics.drawString(font, Component.translatable(entry.getKey().translationKey),
                    panelX + 10, y + 6, 0xFFD7E8F2, false);
        }
        if (maxScroll > 0) {
            int trackHeight = Math.max(20, viewportBottom - CONTENT_TOP);
            // Thumb size follows the share of content in view: track 138 with maxScroll 92 gives
            // 138 * 138 / 230 = 82, and thumbY runs from 154 to 154 + 56 = 210.
            int thumbHeight = Math.max(18, trackHeight * trackHeight / (trackHeight + maxScroll));
            int thumbY = CONTENT_TOP + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
            graphics.fill(width - 4, CONTENT_TOP, width - 2, viewportBottom, 0x88406070);
            graphics.fill(width - 5, thumbY, width - 1, thumbY + thumbHeight, 0xFFEC3E9D);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // This key code also closes the screen.
        if (keyCode == 297) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void tick() {
        super.tick();
        // Closes when there is no player or the player no longer rides a UnicornGundamEntity.
        if (minecraft == null || minecraft.player == null || !(minecraft.player.getVehicle() instanceof UnicornGundamEntity)) onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Maps the stored value into a 0 to 1 slider position over the target's range: min 0, max 2
     * and value 0.5 give 0.25; values outside the range are clamped.
     */
    private static double normalizedValue(WeaponAdjuster.Parameter p) {
        float min = p.minimumFor(UnicornAdjuster.target());
        float max = p.maximumFor(UnicornAdjuster.target());
        return Mth.clamp((UnicornAdjuster.get(p) - min) / (max - min), 0.0F, 1.0F);
    }

    private static final class LockOpacitySlider extends AbstractSliderButton {
        LockOpacitySlider(int x, int y, int width, int height, float initialValue) {
            super(x, y, width, height, Component.empty(), initialValue);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The slider position is used directly as the 0 to 1 opacity.
            setMessage(Component.literal(Math.round(value * 100.0) + "%"));
        }

        @Override
        protected void applyValue() {
            UnicornAdjuster.setLockOpacity((float) value);
            updateMessage();
        }
    }

    private static final class LockScaleSlider extends AbstractSliderButton {
        LockScaleSlider(int x, int y, int width, int height, float initialValue) {
            // Slider positions 0 to 1 stand for scales 0.5 to 2.0, so a scale of 1.0 starts at
            // (1.0 - 0.5) / 1.5 = 0.333.
            super(x, y, width, height, Component.empty(), (initialValue - 0.5F) / 1.5F);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Position 0.333 maps back to 0.5 + 0.5 = 1.0, shown as "100%".
            setMessage(Component.literal(Math.round((0.5 + value * 1.5) * 100.0) + "%"));
        }

        @Override
        protected void applyValue() {
            UnicornAdjuster.setLockScale((float) (0.5 + value * 1.5));
            updateMessage();
        }
    }

    private final class ValueSlider extends AbstractSliderButton {
        private final WeaponAdjuster.Parameter parameter;

        ValueSlider(int x, int y, int width, int height, WeaponAdjuster.Parameter parameter) {
            super(x, y, width, height, Component.empty(), UnicornAdjusterScreen.normalizedValue(parameter));
            this.parameter = parameter;
            updateMessage();
        }

        /**
         * Moves the thumb to match a typed value without calling applyValue, so nothing is written
         * back.
         */
        void readCurrentValue() {
            value = UnicornAdjusterScreen.normalizedValue(parameter);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shows the stored value to three decimals; Locale.ROOT keeps a dot separator.
            setMessage(Component.literal(String.format(Locale.ROOT, "%.3f",
                    UnicornAdjuster.get(parameter))));
        }

        @Override
        protected void applyValue() {
            float min = parameter.minimumFor(UnicornAdjuster.target());
            float max = parameter.maximumFor(UnicornAdjuster.target());
            // Inverse of normalizedValue: min -1, max 1 and position 0.75 store 0.5.
            UnicornAdjuster.set(parameter, (float) (min + value * (max - min)));
            updateMessage();
            // Copies the new value into the text box.
            changedBySlider(parameter);
        }
    }
}
