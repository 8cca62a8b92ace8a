/*
 * Shows a config screen with one slider per overlay setting and a Done button. Each slider
 * converts between its 0..1 track position and the setting's real range, writes into OverlayConfig
 * as it moves, and relabels itself with two decimals. The config is written to disk only in
 * onClose, which then returns to the screen that opened this one. register connects the screen to
 * the mods list, and init rebuilds every widget each time it runs.
 */
package cn.ixvemex.generated.shovelsomething;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class OverlayConfigScreen extends Screen {
    /**
     * Screen restored by onClose; it is whatever the mods list passed to the factory.
     */
    private final Screen parent;
    private PositionSlider xSlider;
    private PositionSlider ySlider;
    private PositionSlider zSlider;
    private PositionSlider scaleSlider;

    public OverlayConfigScreen(Screen parent) {
        super(Component.translatable("config.shovel_something.title"));
        this.parent = parent;
    }

    /** Gives the mod's entry in the mods list its config button, which opens this screen. */
    static void register(ModContainer modContainer) {
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                (IConfigScreenFactory) (container, parent) -> new OverlayConfigScreen(parent)
        );
    }

    @Override
    protected void init() {
        // Sliders are 300 wide, so starting 150 left of centre centres them, and the rows are 36
        // apart: on a 240-tall screen they sit at y 48, 84, 120 and 156, and Done sits at 202.
        int left = this.width / 2 - 150;
        // These bounds repeat the ones in OverlayConfig's defineInRange, so if one side changes
        // the other must change too, or slider positions and stored values drift apart.
        this.xSlider = addRenderableWidget(new PositionSlider(
                left,
                this.height / 2 - 72,
                "config.shovel_something.overlay_x",
                OverlayConfig.OVERLAY_X.get(),
                -2.0D,
                2.0D,
                value -> OverlayConfig.OVERLAY_X.set(value)
        ));
        this.ySlider = addRenderableWidget(new PositionSlider(
                left,
                this.height / 2 - 36,
                "config.shovel_something.overlay_y",
                OverlayConfig.OVERLAY_Y.get(),
                -2.0D,
                2.0D,
                value -> OverlayConfig.OVERLAY_Y.set(value)
        ));
        this.zSlider = addRenderableWidget(new PositionSlider(
                left,
                this.height / 2,
                "config.shovel_something.overlay_z",
                OverlayConfig.OVERLAY_Z.get(),
                -2.0D,
                2.0D,
                value -> OverlayConfig.OVERLAY_Z.set(value)
        ));
        // Scale uses 0.1..2.0, matching its config range rather than the position range.
        this.scaleSlider = addRenderableWidget(new PositionSlider(
                left,
                this.height / 2 + 36,
                "config.shovel_something.overlay_scale",
                OverlayConfig.OVERLAY_SCALE.get(),
                0.1D,
                2.0D,
                value -> OverlayConfig.OVERLAY_SCALE.set(value)
        ));

        // Done goes through onClose, so it saves in the same way as leaving with Escape.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(this.width / 2 - 100, this.height / 2 + 82, 200, 20)
                .build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the widgets last (by the base render after this), so
        // the text and sliders appear on top.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Title and description use fixed y offsets near the top, while the sliders follow the
        // vertical centre.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
        graphics.drawCenteredString(
                this.font,
                Component.translatable("config.shovel_something.description"),
                this.width / 2,
                42,
                0xB0B0B0
        );
    }

    @Override
    public void onClose() {
        // Slider edits only change the in-memory config values, so saving here is what makes them
        // persist.
        OverlayConfig.save();
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Slider over an arbitrary minimum..maximum range; the base class keeps value in 0..1 and this
     * class maps it in both directions.
     */
    private static final class PositionSlider extends AbstractSliderButton {
        private final String translationKey;
        private final double minimum;
        private final double maximum;
        private final DoubleConsumer valueConsumer;

        private PositionSlider(
                int x,
                int y,
                String translationKey,
                double value,
                double minimum,
                double maximum,
                DoubleConsumer valueConsumer
        ) {
            // The stored config value becomes a track position: for example, 0.92 in -2..2 gives
            // (0.92 + 2) / 4 = 0.73.
            super(x, y, 300, 20, Component.empty(), toSliderValue(value, minimum, maximum));
            this.translationKey = translationKey;
            this.minimum = minimum;
            this.maximum = maximum;
            this.valueConsumer = valueConsumer;
            // The base constructor was given an empty message, so the label must be set here
            // before the first draw.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(this.translationKey, format(toActualValue(this.value))));
        }

        @Override
        protected void applyValue() {
            // Called by the base slider whenever its value changes, so the config updates live
            // while dragging and the renderer uses the new value on the next frame.
            this.valueConsumer.accept(toActualValue(this.value));
        }

        // Maps the slider's 0..1 position onto the configured range.
        private double toActualValue(double sliderValue) {
            return this.minimum + sliderValue * (this.maximum - this.minimum);
        }

        /**
         * Inverse of toActualValue: for example, 0.02 in -2..2 maps to (0.02 + 2) / 4 = 0.505.
         */
        private static double toSliderValue(double actualValue, double minimum, double maximum) {
            return (actualValue - minimum) / (maximum - minimum);
        }

        private static String format(double value) {
            // Locale.ROOT keeps a dot as the decimal separator in every user locale; the result
            // fills the translation's argument slot.
            return String.format(Locale.ROOT, "%.2f", value);
        }
    }
}
