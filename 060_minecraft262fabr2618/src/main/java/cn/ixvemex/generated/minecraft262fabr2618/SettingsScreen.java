/*
 * Shows a tabbed settings screen. Each tab press sets `page` and rebuilds the widgets, so `init`
 * lays out only the current page's controls. Controls use getter/setter lambdas to read and write
 * `HelperConfig.INSTANCE` directly. Toggle and cycle buttons save the file on every click. Slider
 * changes reach the file when `removed` saves on close. `extractRenderState` adds the title and
 * page-specific text below the controls, including live key names on the overview page.
 */
package cn.ixvemex.generated.minecraft262fabr2618;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Graphical in-game configuration screen. Doesn't pause the game ({@link #isPauseScreen()} is
 * {@code false}). Every control writes straight into {@link HelperConfig#INSTANCE}; the config file
 * is saved when the screen is removed.
 * <p>
 * Built on vanilla widgets ({@link Button}, {@link AbstractSliderButton}).
 */
public final class SettingsScreen extends Screen {

    private static final Component[] PAGE_LABELS = {
            Component.translatable("helper.page.overview"),
            Component.translatable("helper.page.freecam"),
            Component.translatable("helper.page.restock"),
            Component.translatable("helper.page.gamma"),
            Component.translatable("helper.page.autotool")
    };

    // Soft title/accent colors matching the mod's feedback palette.
    private static final int RED = 0xFFFF5555;
    private static final int GOLD = 0xFFFFAA00;
    private static final int GRAY = 0xFFAAAAAA;

    /**
     * Holds the index into `PAGE_LABELS`. It is kept across rebuilds, so a window resize re-runs
     * `init` on the same page.
     */
    private int page = 0;

    public SettingsScreen() {
        super(Component.translatable("screen.helper.title"));
    }

    @Override
    protected void init() {
        // `init` runs again on every rebuild. Clearing first keeps the old page's widgets from
        // piling up.
        clearWidgets();

        // Page selector tabs, centered at top.
        int navW = 64;
        int navGap = 4;
        // With 5 tabs this is 5*64 + 4*4 = 336, so the tabs start 168 px left of the screen
        // center.
        int total = PAGE_LABELS.length * navW + (PAGE_LABELS.length - 1) * navGap;
        int startX = this.width / 2 - total / 2;
        for (int i = 0; i < PAGE_LABELS.length; i++) {
            final int idx = i;
            // The yellow style goes on a copy, which leaves the shared static label unstyled for
            // the other tabs.
            Component label = (i == page)
                    ? PAGE_LABELS[i].copy().withStyle(ChatFormatting.YELLOW)
                    : PAGE_LABELS[i].copy();
            addRenderableWidget(Button.builder(label, btn -> {
                page = idx;
                // `rebuildWidgets` re-runs `init`, which moves the highlight to the new tab and
                // swaps in that page's controls.
                rebuildWidgets();
            }).bounds(startX + i * (navW + navGap), 28, navW, 20).build());
        }

        int y = 64;
        int rowH = 24;
        int w = 220;
        // Every row is a 220-wide column centered on the screen, stepped 24 px apart (20 px of
        // button plus a 4 px gap).
        int x = this.width / 2 - w / 2;

        switch (page) {
            case 0 -> { // Overview: feedback toggles only; bindings shown as info text in extractRenderState()
                addRenderableWidget(toggle(x, y, w, "helper.row.sounds",
                        () -> HelperConfig.INSTANCE.soundsEnabled, v -> HelperConfig.INSTANCE.soundsEnabled = v));
                y += rowH;
                addRenderableWidget(toggle(x, y, w, "helper.row.particles",
                        () -> HelperConfig.INSTANCE.particlesEnabled, v -> HelperConfig.INSTANCE.particlesEnabled = v));
                y += rowH;
                addRenderableWidget(toggle(x, y, w, "helper.row.hud",
                        () -> HelperConfig.INSTANCE.hudEnabled, v -> HelperConfig.INSTANCE.hudEnabled = v));
            }
            case 1 -> { // Free camera
                // The range 0.5..10 matches the clamp that `HelperConfig.load` applies. The setter
                // stores the value rounded to the nearest half.
                addRenderableWidget(slider(x, y, w, 0.5, 10.0, "helper.row.freecam_speed",
                        () -> HelperConfig.INSTANCE.freeCamSpeed,
                        v -> HelperConfig.INSTANCE.freeCamSpeed = round1(v),
                        v -> Component.literal(String.format("%.1f", v))));
                y += rowH;
                // After the cycle runs, the label is re-read from
                // `HelperConfig.INSTANCE.freeCamMode`, so it shows whatever value the cycle leaves
                // there.
                addRenderableWidget(cycleButton(x, y, w, "helper.row.freecam_mode",
                        () -> HelperConfig.INSTANCE.freeCamMode == 0
                                ? Component.translatable("helper.mode.stay")
                                : Component.translatable("helper.mode.follow"),
                        () -> FreeCamera.cycleMode(minecraft)));
            }
            case 2 -> { // Hand auto-restock
                addRenderableWidget(toggle(x, y, w, "helper.row.restock_main",
                        () -> HelperConfig.INSTANCE.restockMain, v -> HelperConfig.INSTANCE.restockMain = v));
                y += rowH;
                addRenderableWidget(toggle(x, y, w, "helper.row.restock_off",
                        () -> HelperConfig.INSTANCE.restockOffhand, v -> HelperConfig.INSTANCE.restockOffhand = v));
                y += rowH;
                // Slider progress maps to 1..64 and is rounded to an int. For example, progress
                // 0.5 gives 1 + 0.5*63 = 32.5, which is stored as 33.
                addRenderableWidget(slider(x, y, w, 1, 64, "helper.row.restock_threshold",
                        () -> (double) HelperConfig.INSTANCE.restockThreshold,
                        v -> HelperConfig.INSTANCE.restockThreshold = (int) Math.round(v),
                        v -> Component.translatable("helper.value.count", (int) Math.round(v))));
                y += rowH;
                // This uses the same rounding as the threshold, over 1..99, matching the load
                // clamp.
                addRenderableWidget(slider(x, y, w, 1, 99, "helper.row.durability",
                        () -> (double) HelperConfig.INSTANCE.toolDurabilityPercent,
                        v -> HelperConfig.INSTANCE.toolDurabilityPercent = (int) Math.round(v),
                        v -> Component.translatable("helper.value.percent", (int) Math.round(v))));
            }
            case 3 -> { // Gamma night vision
                // The toggle reads the runtime flag and writes both that flag and the config,
                // which keeps the overlay row and the saved file in agreement.
                addRenderableWidget(toggle(x, y, w, "helper.row.gamma_enable",
                        () -> GammaNightVision.enabled, v -> {
                            GammaNightVision.enabled = v;
                            HelperConfig.INSTANCE.gammaEnabled = v;
                        }));
                y += rowH;
                // The range 0..15 matches the load clamp, and values are stored to the nearest
                // 0.5.
                addRenderableWidget(slider(x, y, w, 0.0, 15.0, "helper.row.gamma_value",
                        () -> HelperConfig.INSTANCE.gammaValue,
                        v -> HelperConfig.INSTANCE.gammaValue = round1(v),
                        v -> Component.literal(String.format("%.1f", v))));
            }
            case 4 -> { // Auto tool
                addRenderableWidget(toggle(x, y, w, "helper.row.autotool",
                        () -> HelperConfig.INSTANCE.autoToolEnabled,
                        v -> HelperConfig.INSTANCE.autoToolEnabled = v));
                y += rowH;
                addRenderableWidget(toggle(x, y, w, "helper.row.autotool_restore",
                        () -> HelperConfig.INSTANCE.autoToolRestoreSlot,
                        v -> HelperConfig.INSTANCE.autoToolRestoreSlot = v));
            }
            default -> {
            }
        }

        // Done button; closing the screen saves the config via removed().
        addRenderableWidget(Button.builder(Component.translatable("helper.button.done"), btn -> onClose())
                .bounds(this.width / 2 - 50, this.height - 30, 100, 20).build());
    }

    @Override
    public void removed() {
        // Saving here catches every way of leaving the screen, not just the Done button, so slider
        // edits that were never saved individually still reach the file.
        HelperConfig.save();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTicks) {
        // The background is drawn before `super`, so the widgets render on top of it.
        extractMenuBackground(extractor);
        super.extractRenderState(extractor, mouseX, mouseY, partialTicks);

        extractor.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

        // Page body text, below the widget rows.
        int y = 150;
        switch (page) {
            case 0 -> {
                // Overview: every keybinding, live (picks up rebinds from Controls).
                y = drawCentered(extractor, y, GRAY, Component.translatable("helper.overview.line1"));
                y = drawCentered(extractor, y, GRAY, Component.translatable("helper.overview.line2"));
                y += 6;
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.freecam", KeyBinds.FREECAM_TOGGLE));
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.freecam_mode", KeyBinds.FREECAM_MODE));
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.restock_main", KeyBinds.RESTOCK_MAIN));
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.restock_off", KeyBinds.RESTOCK_OFFHAND));
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.gamma_enable", KeyBinds.GAMMA_TOGGLE));
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.autotool", KeyBinds.AUTOTOOL_TOGGLE));
                y = drawCentered(extractor, y, GRAY, bindLine("helper.row.settings", KeyBinds.SETTINGS));
                y += 6;
                drawCentered(extractor, y, GOLD, Component.translatable("helper.overview.rebind"));
            }
            case 1 -> {
                // The second line is placed at y+12, the same step that `drawCentered` uses.
                drawCentered(extractor, y, RED, Component.translatable("hud.helper.freecam_warn"));
                drawCentered(extractor, y + 12, GRAY, Component.translatable("helper.freecam.note"));
            }
            case 3 -> {
                drawCentered(extractor, y, GOLD, Component.translatable("helper.gamma.shaders_note"));
                drawCentered(extractor, y + 12, GRAY, Component.translatable("helper.gamma.slider_note"));
            }
            default -> {
                // no extra text for the remaining pages
            }
        }
    }

    /** Draws centered text and returns the y-coordinate to continue from. */
    private int drawCentered(GuiGraphicsExtractor extractor, int y, int color, Component text) {
        extractor.centeredText(this.font, text, this.width / 2, y, color);
        return y + 12;
    }

    /** "<name>: [current key]" line for the overview page. */
    private static Component bindLine(String nameKey, KeyMapping mapping) {
        // Only the key name is copied before it is restyled to aqua. The label stays in its
        // default color, with a gray separator.
        return Component.translatable(nameKey)
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(mapping.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.AQUA));
    }

    /** Toggle button showing "<label>: 开/关"; clicking flips the value into the config and saves. */
    private Button toggle(int x, int y, int w, String labelKey, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        Button btn = Button.builder(Component.empty(), press -> {
            // `Boolean.TRUE.equals` treats a null from the getter as off, so the first click on a
            // null value turns it on.
            boolean nv = !Boolean.TRUE.equals(getter.get());
            setter.accept(nv);
            // The file is saved before the label is refreshed, so a toggle persists even if the
            // screen is later left in a way that skips `removed`.
            HelperConfig.save();
            press.setMessage(toggleMessage(labelKey, nv));
        }).bounds(x, y, w, 20).build();
        // The initial text reflects the current value, because the builder was given an empty
        // message.
        btn.setMessage(toggleMessage(labelKey, Boolean.TRUE.equals(getter.get())));
        return btn;
    }

    private Component toggleMessage(String labelKey, boolean on) {
        return Component.translatable(labelKey)
                .append(Component.literal(": "))
                .append(Component.translatable(on ? "helper.on" : "helper.off")
                        .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    /** Cycle button (for the free-camera mode): label plus the current value, button text only. */
    private Button cycleButton(int x, int y, int w, String labelKey, Supplier<Component> valueGetter, Runnable cycle) {
        Button btn = Button.builder(Component.empty(), press -> {
            // The order is cycle, then save, then read the value, so both the file and the label
            // see the post-cycle state.
            cycle.run();
            HelperConfig.save();
            press.setMessage(cycleMessage(labelKey, valueGetter.get()));
        }).bounds(x, y, w, 20).build();
        btn.setMessage(cycleMessage(labelKey, valueGetter.get()));
        return btn;
    }

    private Component cycleMessage(String labelKey, Component value) {
        return Component.translatable(labelKey)
                .append(Component.literal(": "))
                .append(value.copy().withStyle(ChatFormatting.AQUA));
    }

    /** A continuous slider mapped from [min,max] onto the widget's 0..1 progress. */
    private ConfigSlider slider(int x, int y, int w, double min, double max,
                                String labelKey, Supplier<Double> getter, Consumer<Double> setter,
                                Function<Double, Component> formatter) {
        return new ConfigSlider(x, y, w, min, max, labelKey, getter, setter, formatter);
    }

    private static double round1(double v) {
        // This rounds to the nearest half, not to a tenth. For example, 2.37 → 4.74 → 5 → 2.5.
        return Math.round(v * 2.0) / 2.0;
    }

    /**
     * Slider subclass: {@link #updateMessage()}/{@link #applyValue()} can be reached before this
     * class's fields are assigned, so both are guarded with {@code ready}.
     */
    private static final class ConfigSlider extends AbstractSliderButton {

        private final double min;
        private final double max;
        private final String labelKey;
        private final Supplier<Double> getter;
        private final Consumer<Double> setter;
        private final Function<Double, Component> formatter;
        /**
         * This flag stays false during the super constructor call and becomes true only after
         * every final field below has been assigned.
         */
        private boolean ready = false;

        ConfigSlider(int x, int y, int w, double min, double max, String labelKey,
                     Supplier<Double> getter, Consumer<Double> setter, Function<Double, Component> formatter) {
            // `normalize` is static because it runs before the fields exist. For example, a gamma
            // of 5 in 0..15 starts the thumb at progress 0.333.
            super(x, y, w, 20, Component.empty(), normalize(getter.get(), min, max));
            this.min = min;
            this.max = max;
            this.labelKey = labelKey;
            this.getter = getter;
            this.setter = setter;
            this.formatter = formatter;
            this.ready = true;
            // This gives the slider its label now that the fields are set, since the call made
            // during construction returned early.
            updateMessage();
        }

        private static double normalize(double v, double min, double max) {
            return (v - min) / (max - min);
        }

        private double currentValue() {
            // This reverses `normalize` using the inherited 0..1 progress. For example,
            // free-camera progress 0.2 gives 0.5 + 0.2*9.5 = 2.4.
            return min + value * (max - min);
        }

        @Override
        protected void updateMessage() {
            if (!ready) return;
            // The label reads the stored value, not the thumb position, so it shows the setter's
            // rounding. For example, gamma 2.4 is shown as 2.5, while the thumb stays at 2.4.
            double v = getter.get();
            setMessage(Component.translatable(labelKey)
                    .append(Component.literal(": "))
                    .append(formatter.apply(v).copy().withStyle(ChatFormatting.AQUA)));
        }

        @Override
        protected void applyValue() {
            if (!ready) return;
            // The setter runs before the label refresh, so the refreshed text reads the value just
            // written.
            setter.accept(currentValue());
            updateMessage();
        }
    }
}
