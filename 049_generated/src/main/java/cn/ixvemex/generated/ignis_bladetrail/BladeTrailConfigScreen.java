/*
 * Builds a Minecraft options screen that edits the static fields of BladeTrailConfig live, in a
 * single 260-pixel column centered horizontally. The column holds a master toggle, one toggle per
 * entry in EFFECT_NAMES, four sliders, two more toggles and a done button. Each control writes its
 * config value and then rewrites its own label. The master toggle also resets the renderer's fuse
 * and relabels the dependent buttons, because effect and idle labels report off whenever the
 * master switch is off. Closing returns to whatever screen was showing when this one was opened.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 刀光 · Boss 特效 总开关 + 分类小开关。
 */
public final class BladeTrailConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Pairs each effect id with its button so refreshEffects can relabel every one after the
     * master switch flips.
     */
    private final List<Map.Entry<String, Button>> effectButtons = new ArrayList<>();
    private Button idleButton;
    private Button soulBrightButton;
    /**
     * Computed in init and read by render, so the title follows the centered column.
     */
    private int titleY = 8;
    private int bottomY = 0;

    public BladeTrailConfigScreen(Screen parent) {
        super(Component.literal("刀光 · Boss 特效 设置"));
        this.parent = parent;
    }

    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new BladeTrailConfigScreen(mc.screen));
    }

    @Override
    protected void init() {
        // Centers a block taken as 232 pixels tall, e.g. height 300 gives y = 34 and title at 21;
        // on short windows y stays at 12 and the column can run past the bottom.
        int y = Math.max(12, (this.height - 232) / 2);
        this.titleY = Math.max(2, y - 13);
        int x = this.width / 2 - 130;
        int w = 260;

        addRenderableWidget(Button.builder(totalLabel(), b -> {
            BladeTrailConfig.enabled = !BladeTrailConfig.enabled;
            BladeTrailRenderer.resetFuse();
            BladeTrailConfig.save();
            b.setMessage(totalLabel());
            refreshEffects();
        }).bounds(x, y, w, 20).build());
        y += 24;

        // One 20-pixel button per id, spaced 24 pixels apart, in the map's iteration order.
        for (String id : BladeTrailConfig.EFFECT_NAMES.keySet()) {
            Button btn = Button.builder(effectLabel(id), b -> {
                // Flips the stored flag rather than the effective one, so the choice is kept while
                // the master switch is off.
                boolean nowOn = !BladeTrailConfig.effectStored(id);
                BladeTrailConfig.setEffect(id, nowOn);
                b.setMessage(effectLabel(id));
            }).bounds(x, y, w, 20).build();
            addRenderableWidget(btn);
            effectButtons.add(new AbstractMap.SimpleEntry<>(id, btn));
            y += 24;
        }

        addRenderableWidget(new ValueSlider(x, y, w, "刀光残留时间", 0.05, 1.6,
            () -> BladeTrailConfig.trailLifeSeconds, v -> BladeTrailConfig.trailLifeSeconds = v));
        y += 22;
        addRenderableWidget(new ValueSlider(x, y, w, "刀光宽度", 0.1, 1.6,
            () -> BladeTrailConfig.trailWidth, v -> BladeTrailConfig.trailWidth = v));
        y += 22;
        soulBrightButton = Button.builder(soulBrightLabel(), b -> {
            BladeTrailConfig.soulBright = !BladeTrailConfig.soulBright;
            BladeTrailConfig.save();
            b.setMessage(soulBrightLabel());
        }).bounds(x, y, w, 20).build();
        addRenderableWidget(soulBrightButton);
        y += 24;

        idleButton = Button.builder(idleLabel(), b -> {
            BladeTrailConfig.idleFlames = !BladeTrailConfig.idleFlames;
            BladeTrailConfig.save();
            b.setMessage(idleLabel());
        }).bounds(x, y, w, 20).build();
        addRenderableWidget(idleButton);
        y += 24;
        addRenderableWidget(new ValueSlider(x, y, w, "余焰密度", 0.0, 8.0,
            () -> BladeTrailConfig.idleFlameDensity, v -> BladeTrailConfig.idleFlameDensity = v));
        y += 22;
        addRenderableWidget(new ValueSlider(x, y, w, "诅咒焰密度", 0.0, 6.0,
            () -> BladeTrailConfig.cursedFlameDensity, v -> BladeTrailConfig.cursedFlameDensity = v));
        y += 26;

        addRenderableWidget(Button.builder(Component.literal("完成"), b -> onClose())
            .bounds(x, y, w, 20).build());
        // Bottom edge of the done button, used by render to keep the note below the controls.
        bottomY = y + 20;
    }

    private void refreshEffects() {
        for (Map.Entry<String, Button> en : effectButtons) en.getValue().setMessage(effectLabel(en.getKey()));
        if (idleButton != null) idleButton.setMessage(idleLabel());
        if (soulBrightButton != null) soulBrightButton.setMessage(soulBrightLabel());
    }

    private static Component totalLabel() {
        boolean on = BladeTrailConfig.enabled;
        return Component.literal("总开关：" + (on ? "已开启" : "已关闭"))
            .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static Component effectLabel(String id) {
        boolean stored = BladeTrailConfig.effectStored(id);
        // Green only when the effect is stored on and the master switch is on; the text also tells
        // apart being off because of the master switch.
        boolean real = stored && BladeTrailConfig.enabled;
        String state = !BladeTrailConfig.enabled ? "已关闭(总开关)" : (stored ? "已开启" : "已关闭");
        return Component.literal(BladeTrailConfig.EFFECT_NAMES.get(id) + "：" + state)
            .withStyle(real ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static Component idleLabel() {
        // Combined with the master switch like the effect labels, while the soul-bright label
        // ignores it.
        boolean on = BladeTrailConfig.idleFlames && BladeTrailConfig.enabled;
        return Component.literal("焰魔·待机余焰(不攻击时)：" + (on ? "已开启" : "已关闭"))
            .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static Component soulBrightLabel() {
        boolean on = BladeTrailConfig.soulBright;
        return Component.literal("蓝刀光·光影兼容提亮：" + (on ? "已开启" : "已关闭"))
            .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.titleY, 0xFFFFFF);
        // Note sits 36 pixels above the bottom but not over the controls, then is capped at 12
        // from the bottom, e.g. height 300 with bottomY 280 gives max(264, 286) = 286, then
        // min(286, 288) = 286.
        int noteY = Math.max(this.height - 36, bottomY + 6);
        graphics.drawCenteredString(this.font,
            Component.literal("改动即时生效，并保存到 config/ignis_bladetrail.json"),
            this.width / 2, Math.min(noteY, this.height - 12), 0xA0A0A0);
    }

    @Override
    public void onClose() { this.minecraft.setScreen(parent); }

    /**
     * Maps the widget's 0..1 position linearly onto [min, max]; the getter is read once, at
     * construction, to place the handle.
     */
    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final double min, max;
        private final Supplier<Double> getter;
        private final Consumer<Double> setter;

        ValueSlider(int x, int y, int w, String label, double min, double max,
                    Supplier<Double> getter, Consumer<Double> setter) {
            super(x, y, w, 18, Component.literal(label), norm(getter.get(), min, max));
            this.label = label;
            this.min = min; this.max = max;
            this.getter = getter; this.setter = setter;
            updateMessage();
        }

        /**
         * Clamps so a stored value outside the range puts the handle at an end, e.g. width 0.85 in
         * [0.1, 1.6] gives 0.75 / 1.5 = 0.5.
         */
        private static double norm(double v, double min, double max) {
            return BladeTrailConfig.clamp((v - min) / (max - min), 0.0, 1.0);
        }

        @Override
        protected void updateMessage() {
            // label is assigned only after the superclass constructor returns, so this check
            // yields an empty message for any call made before then.
            if (label == null) { this.setMessage(Component.empty()); return; }
            double real = min + this.value * (max - min);
            // Format follows the label text: labels containing 时间 show two decimals with 秒, ones
            // containing 密度 one decimal, all others two decimals with 格.
            String unit = label.contains("时间") ? String.format("%.2f 秒", real)
                : label.contains("密度") ? String.format("%.1f", real)
                : String.format("%.2f 格", real);
            this.setMessage(Component.literal(label + "：" + unit));
        }

        @Override
        protected void applyValue() {
            // Writes and saves on each value change, so dragging saves repeatedly; the null check
            // covers calls before the setter is assigned.
            if (setter == null) return;
            double real = min + this.value * (max - min);
            setter.accept(real);
            BladeTrailConfig.save();
            updateMessage();
        }
    }
}
