/*
 * Builds a right-hand settings panel that edits the panoramic HUD values of one of two adjusters,
 * chosen by the penelope flag. For each adjuster parameter, init lays out a row with a slider and
 * a numeric text box, followed by an opacity slider and two buttons. Slider and text box both
 * write through setCurrentValue and then refresh each other from the stored value, with a flag
 * stopping the text box's responder from feeding back. Every widget is registered with a base Y so
 * mouse scrolling can shift the whole column, and renderBackground draws the row labels and
 * scrollbar using the same offset and visibility bounds.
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

public final class PanoramicHudSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 340;
    private static final int MARGIN = 12;
    private static final int ROW_HEIGHT = 23;
    private static final int CONTENT_TOP = 36;
    private static final int CONTENT_BOTTOM_MARGIN = 8;

    /**
     * Selects which adjuster every read and write goes to; tick closes the screen once the
     * player's current vehicle no longer matches this choice.
     */
    private final boolean penelope;
    private final Map<WeaponAdjuster.Parameter, HudValueSlider> sliders = new EnumMap<>(WeaponAdjuster.Parameter.class);
    private final Map<WeaponAdjuster.Parameter, EditBox> editors = new EnumMap<>(WeaponAdjuster.Parameter.class);
    /**
     * Unscrolled row positions, kept only so renderBackground can place the labels beside their
     * widgets.
     */
    private final Map<WeaponAdjuster.Parameter, Integer> rowY = new EnumMap<>(WeaponAdjuster.Parameter.class);
    /**
     * Each scrollable widget mapped to its unscrolled Y; applyScrollOffset derives every on-screen
     * position from this, so widgets added without addScrollable would not scroll.
     */
    private final Map<AbstractWidget, Integer> scrollWidgetY = new LinkedHashMap<>();
    private int panelX;
    private int panelWidth;
    private int opacityY;
    private int scrollOffset;
    private int maxScroll;
    /**
     * True while updateEditor rewrites a text box, so the responder that setValue fires does not
     * write the formatted text back to the adjuster.
     */
    private boolean synchronizing;

    public PanoramicHudSettingsScreen(boolean penelope) {
        super(Component.translatable("debug.g_shift_hud_hud.panoramic_settings_title"));
        this.penelope = penelope;
    }

    @Override
    protected void init() {
        // init runs again on resize, so all widgets and lookup maps are rebuilt from scratch,
        // while scrollOffset is kept and re-clamped below.
        clearWidgets();
        sliders.clear();
        editors.clear();
        rowY.clear();
        scrollWidgetY.clear();
        // The panel is anchored to the right edge and takes the whole width on narrow windows,
        // e.g. width 300 gives panelWidth 300 and panelX 0.
        panelWidth = Math.min(PANEL_WIDTH, width);
        panelX = width - panelWidth;
        int innerX = panelX + MARGIN;
        int innerWidth = panelWidth - MARGIN * 2;
        int y = CONTENT_TOP;
        int labelWidth = 90;
        int inputWidth = 72;
        int gap = 5;
        int sliderX = innerX + labelWidth;
        // At full width, innerWidth is 316, so the slider gets 316 - 90 - 72 - 5 = 149 pixels,
        // with the text box starting 5 pixels after it; 40 is the floor on very narrow screens.
        int sliderWidth = Math.max(40, innerWidth - labelWidth - inputWidth - gap);
        int inputX = sliderX + sliderWidth + gap;
        for (WeaponAdjuster.Parameter parameter : WeaponAdjuster.Parameter.values()) {
            rowY.put(parameter, y);
            HudValueSlider slider = new HudValueSlider(sliderX, y, sliderWidth, 20, parameter);
            sliders.put(parameter, slider);
            addScrollable(slider, y);

            EditBox editor = new EditBox(font, inputX, y, inputWidth, 20, Component.translatable(parameter.translationKey));
            editor.setMaxLength(16);
            // The text box is filled before its filter and responder are attached, so this initial
            // value does not trigger applyTypedValue.
            editor.setValue(WeaponAdjuster.formatValue(currentValue(parameter)));
            editor.setFilter(PanoramicHudSettingsScreen::isNumericInput);
            editor.setResponder(value -> applyTypedValue(parameter, value));
            editors.put(parameter, editor);
            addScrollable(editor, y);
            y += ROW_HEIGHT;
        }

        opacityY = y;
        addScrollable(new OpacitySlider(innerX + 90, y, innerWidth - 90, 20, settings().opacity()), y);
        y += 26;
        int actionGap = 4;
        int halfWidth = (innerWidth - actionGap) / 2;
        addScrollable(Button.builder(hudModeLabel(), button -> {
            if (penelope) {
                PenelopeAdjuster.cycleHudMode();
            } else {
                WeaponAdjuster.cycleHudMode();
            }
            button.setMessage(hudModeLabel());
        }).bounds(innerX, y, halfWidth, 20).build(), y);
        addScrollable(Button.builder(Component.translatable("debug.g_shift_hud_hud.open_other_settings"), button -> openOtherSettings())
                .bounds(innerX + halfWidth + actionGap, y, halfWidth, 20)
                .build(), y);
        int viewportBottom = Math.max(56, height - CONTENT_BOTTOM_MARGIN);
        // Scroll range is how far the bottom of the last button row reaches past the viewport,
        // e.g. buttons at y 260 with height 240 give viewportBottom 232 and maxScroll 260 + 20 -
        // 232 = 48.
        maxScroll = Math.max(0, y + 20 - viewportBottom);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
        applyScrollOffset();
    }

    private <T extends AbstractWidget> T addScrollable(T widget, int baseY) {
        scrollWidgetY.put(widget, baseY);
        addRenderableWidget(widget);
        return widget;
    }

    /**
     * Applies the scroll to every registered widget and hides and deactivates any widget not
     * wholly inside CONTENT_TOP to viewportBottom, so hidden rows cannot be clicked over the
     * header.
     */
    private void applyScrollOffset() {
        int viewportBottom = Math.max(56, height - CONTENT_BOTTOM_MARGIN);
        for (Map.Entry<AbstractWidget, Integer> entry : scrollWidgetY.entrySet()) {
            AbstractWidget widget = entry.getKey();
            int y = entry.getValue() - scrollOffset;
            widget.setY(y);
            widget.visible = y >= CONTENT_TOP && y + widget.getHeight() <= viewportBottom;
            widget.active = widget.visible;
        }
    }

    private WeaponAdjuster.PanoramicHudSettings settings() {
        return penelope ? PenelopeAdjuster.panoramicHudSettings() : WeaponAdjuster.panoramicHudSettings();
    }

    /**
     * Each read first points the adjuster at the PANORAMIC_HUD target, so values come from the
     * panoramic set even if another screen left a different target selected.
     */
    private float currentValue(WeaponAdjuster.Parameter parameter) {
        if (penelope) {
            PenelopeAdjuster.setTarget(WeaponAdjuster.Target.PANORAMIC_HUD);
            return PenelopeAdjuster.get(parameter);
        }
        WeaponAdjuster.setTarget(WeaponAdjuster.Target.PANORAMIC_HUD);
        return WeaponAdjuster.get(parameter);
    }

    private void setCurrentValue(WeaponAdjuster.Parameter parameter, float value) {
        if (penelope) {
            PenelopeAdjuster.setTarget(WeaponAdjuster.Target.PANORAMIC_HUD);
            PenelopeAdjuster.set(parameter, value);
        } else {
            WeaponAdjuster.setTarget(WeaponAdjuster.Target.PANORAMIC_HUD);
            WeaponAdjuster.set(parameter, value);
        }
    }

    private void setOpacity(float value) {
        if (penelope) {
            PenelopeAdjuster.setPanoramicHudOpacity(value);
        } else {
            WeaponAdjuster.setPanoramicHudOpacity(value);
        }
    }

    /**
     * The pattern accepts partial entries such as empty, "-", "." or "3.", so typing is never
     * blocked midway; exponents and other characters are rejected.
     */
    private static boolean isNumericInput(String value) {
        return value.matches("[-+]?(?:\\d+(?:\\.\\d*)?|\\.\\d*)?");
    }

    /**
     * Incomplete entries that the filter lets through are ignored until they parse. After storing,
     * the slider is re-synced, and the stored value is read back; if it differs from what was
     * typed, the text box is rewritten to show it.
     */
    private void applyTypedValue(WeaponAdjuster.Parameter parameter, String text) {
        if (synchronizing || text.isBlank() || "-".equals(text) || "+".equals(text) || ".".equals(text) || "-.".equals(text) || "+.".equals(text)) {
            return;
        }
        try {
            float value = Float.parseFloat(text);
            if (!Float.isFinite(value)) {
                return;
            }
            setCurrentValue(parameter, value);
            HudValueSlider slider = sliders.get(parameter);
            if (slider != null) {
                slider.readCurrentValue();
            }
            float applied = currentValue(parameter);
            if (applied != value) {
                updateEditor(parameter, applied);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    private void changedBySlider(WeaponAdjuster.Parameter parameter) {
        updateEditor(parameter, currentValue(parameter));
    }

    private void updateEditor(WeaponAdjuster.Parameter parameter, float value) {
        EditBox editor = editors.get(parameter);
        if (editor == null) {
            return;
        }
        synchronizing = true;
        editor.setValue(WeaponAdjuster.formatValue(value));
        synchronizing = false;
    }

    /**
     * The label nests the mode's own translation inside the shared UI label key, and the button
     * handler rebuilds it after each cycle.
     */
    private Component hudModeLabel() {
        WeaponAdjuster.HudMode mode = penelope ? PenelopeAdjuster.hudMode() : WeaponAdjuster.hudMode();
        return Component.translatable("debug.g_shift_hud_hud.ui", Component.translatable(mode.translationKey));
    }

    /**
     * The adjuster target is switched to RIFLE before handing over to the general adjuster screen
     * for the same entity type.
     */
    private void openOtherSettings() {
        if (minecraft == null) {
            return;
        }
        if (penelope) {
            PenelopeAdjuster.setTarget(WeaponAdjuster.Target.RIFLE);
        } else {
            WeaponAdjuster.setTarget(WeaponAdjuster.Target.RIFLE);
        }
        minecraft.setScreen(new WeaponAdjusterScreen(penelope));
    }

    @Override
    public void tick() {
        super.tick();
        // Closes when there is no player, the player is not riding a XiGundamEntity, or whether
        // that vehicle is a PenelopeEntity does not match the flag this screen was opened with.
        if (minecraft == null || minecraft.player == null
                || !(minecraft.player.getVehicle() instanceof XiGundamEntity)
                || penelope != minecraft.player.getVehicle() instanceof PenelopeEntity) {
            onClose();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is captured only over the panel and below the header; elsewhere it falls
        // through to the default handling.
        if (maxScroll > 0 && mouseX >= panelX && mouseX <= width && mouseY >= CONTENT_TOP && mouseY <= height) {
            // One wheel notch moves one row, and a positive scrollY scrolls up, e.g. offset 30
            // with scrollY 1 gives 30 - 23 = 7.
            int next = Mth.clamp(scrollOffset - (int) Math.round(scrollY * ROW_HEIGHT), 0, maxScroll);
            if (next != scrollOffset) {
                scrollOffset = next;
                applyScrollOffset();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 297 is GLFW_KEY_F8
        if (keyCode == 297) {
            // Lets the same key that toggles the panel also close it while the screen has focus.
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelX, 0, width, height, 0xDC101820);
        graphics.fill(panelX, 0, panelX + 2, height, 0xFF42E8FF);
        graphics.drawCenteredString(font, title, panelX + panelWidth / 2, 12, 0xFFFFFF55);
        graphics.drawCenteredString(font, Component.translatable("debug.g_shift_hud_hud.panoramic_settings_hint"), panelX + panelWidth / 2, 24, 0xFF7EFFFF);

        int viewportBottom = Math.max(56, height - CONTENT_BOTTOM_MARGIN);
        for (Map.Entry<WeaponAdjuster.Parameter, Integer> row : rowY.entrySet()) {
            int y = row.getValue() - scrollOffset;
            // Labels use the same fit test as applyScrollOffset, with the fixed widget height of
            // 20, so a label shows exactly when its widgets do.
            if (y >= CONTENT_TOP && y + 20 <= viewportBottom) {
                // SCALE gets a panoramic-specific label, while every other row uses the
                // parameter's own translation key.
                Component label = row.getKey() == WeaponAdjuster.Parameter.SCALE ? Component.translatable("debug.g_shift_hud_hud.panoramic_scale") : Component.translatable(row.getKey().translationKey);
                graphics.drawString(font, label, panelX + MARGIN, y + 6, 0xFFE8F8FF, false);
            }
        }
        int opacityLabelY = opacityY - scrollOffset;
        if (opacityLabelY >= CONTENT_TOP && opacityLabelY + 20 <= viewportBottom) {
            graphics.drawString(font, Component.translatable("debug.g_shift_hud_hud.panoramic_opacity"), panelX + MARGIN, opacityLabelY + 6, 0xFFE8F8FF, false);
        }
        if (maxScroll > 0) {
            int trackTop = CONTENT_TOP;
            int trackHeight = Math.max(20, viewportBottom - trackTop);
            // The thumb shrinks in proportion to the hidden range, e.g. track 200 and maxScroll
            // 100 give 200 * 200 / 300 = 133, and at offset 50 it starts at 36 + 67 * 50 / 100 =
            // 69.
            int thumbHeight = Math.max(18, trackHeight * trackHeight / (trackHeight + maxScroll));
            int thumbY = trackTop + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
            graphics.fill(width - 4, trackTop, width - 2, viewportBottom, 0x88406070);
            graphics.fill(width - 5, thumbY, width - 1, thumbY + thumbHeight, 0xFF42E8FF);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Maps the slider's 0 to 1 position linearly onto the parameter's PANORAMIC_HUD minimum and
     * maximum.
     */
    private final class HudValueSlider extends AbstractSliderButton {
        private final WeaponAdjuster.Parameter parameter;

        HudValueSlider(int x, int y, int width, int height, WeaponAdjuster.Parameter parameter) {
            super(x, y, width, height, Component.empty(), normalized(parameter, currentValue(parameter)));
            this.parameter = parameter;
            updateMessage();
        }

        /**
         * Positions outside the range are clamped, so a stored value beyond the limits, e.g. one
         * typed into the text box, shows the slider pinned at an end.
         */
        private static double normalized(WeaponAdjuster.Parameter parameter, float current) {
            float minimum = parameter.minimumFor(WeaponAdjuster.Target.PANORAMIC_HUD);
            float maximum = parameter.maximumFor(WeaponAdjuster.Target.PANORAMIC_HUD);
            return Mth.clamp((current - minimum) / (maximum - minimum), 0.0F, 1.0F);
        }

        /**
         * Called after a typed value is stored, so the knob and caption follow the text box
         * without running applyValue.
         */
        void readCurrentValue() {
            value = normalized(parameter, currentValue(parameter));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The caption reads the stored value back instead of using the slider position, so it
            // shows whatever the adjuster kept.
            setMessage(Component.literal(String.format(Locale.ROOT, "%.3f", currentValue(parameter))));
        }

        @Override
        protected void applyValue() {
            float minimum = parameter.minimumFor(WeaponAdjuster.Target.PANORAMIC_HUD);
            float maximum = parameter.maximumFor(WeaponAdjuster.Target.PANORAMIC_HUD);
            // For example, a minimum of -1 and a maximum of 3 at position 0.25 store -1 + 0.25 * 4
            // = 0.
            setCurrentValue(parameter, (float) (minimum + value * (maximum - minimum)));
            updateMessage();
            // The text box is updated last, through updateEditor, so its responder does not write
            // the formatted text back.
            changedBySlider(parameter);
        }
    }

    private final class OpacitySlider extends AbstractSliderButton {
        OpacitySlider(int x, int y, int width, int height, float opacity) {
            // Opacity is used as the slider position directly, clamped to 0 to 1.
            super(x, y, width, height, Component.empty(), Mth.clamp(opacity, 0.0F, 1.0F));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shown as a rounded percentage, e.g. 0.456 displays as 46%.
            setMessage(Component.literal(Math.round(value * 100.0D) + "%"));
        }

        @Override
        protected void applyValue() {
            setOpacity((float) value);
            updateMessage();
        }
    }
}
