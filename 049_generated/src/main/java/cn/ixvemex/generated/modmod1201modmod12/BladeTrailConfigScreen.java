/*
 * Settings screen for the blade-trail effects: a column of toggle buttons and sliders, each bound
 * to a static field of BladeTrailConfig. Each click or slider move writes the field, saves the
 * config and relabels the widget, so changes take effect right away. The master toggle also calls
 * BladeTrailRenderer.resetFuse and relabels the effect and idle buttons, because their labels also
 * read the master flag. Sliders map their 0..1 position onto a fixed min..max range before writing
 * back.
 */
package cn.ixvemex.generated.modmod1201modmod12;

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

/** 刀光专属设置：总开关 + 各特效独立开关 + 拖尾时间/宽度 + 余焰设置，改动实时生效并保存。 */
public final class BladeTrailConfigScreen extends Screen {
    private final Screen parent;
    private final List<Map.Entry<String, Button>> effectButtons = new ArrayList<>();
    private Button idleButton;
    private Button soulBrightButton;
    private int titleY = 8;
    private int bottomY = 0;

    public BladeTrailConfigScreen(Screen parent) { super(Component.m_237113_("刀光 · Boss 特效 设置")); this.parent = parent; }

    public static void open() { Minecraft mc = Minecraft.m_91087_(); mc.m_91152_(new BladeTrailConfigScreen(mc.f_91080_)); }

    @Override
    protected void m_7856_() {
        // Centres a block taken as 232 px tall, kept at least 12 px from the top; with a height of
        // 300 this gives (300-232)/2 = 34.
        int y = Math.max(12, (this.f_96544_ - 232) / 2);
        // The title sits 13 px above the first button, but never above y = 2.
        titleY = Math.max(2, y - 13);
        int x = this.f_96543_ / 2 - 130;
        int w = 260;

        this.m_142416_(Button.m_253074_(totalLabel(), b -> {
            // refreshEffects must follow the toggle, since the effect and idle labels show off
            // whenever the master flag is off.
            BladeTrailConfig.enabled = !BladeTrailConfig.enabled; BladeTrailRenderer.resetFuse(); BladeTrailConfig.save(); b.m_93666_(totalLabel()); refreshEffects();
        }).m_252987_(x, y, w, 20).m_253136_());
        y += 24;

        // One button per EFFECT_NAMES key, in that map's iteration order. Each id is kept with its
        // button so refreshEffects can relabel them all later.
        for (String id : BladeTrailConfig.EFFECT_NAMES.keySet()) {
            Button btn = Button.m_253074_(effectLabel(id), b -> {
                // Flips the stored choice rather than the shown state, so the choice still changes
                // while the master switch is off.
                boolean nowOn = !BladeTrailConfig.effectStored(id);
                BladeTrailConfig.setEffect(id, nowOn); b.m_93666_(effectLabel(id));
            }).m_252987_(x, y, w, 20).m_253136_();
            this.m_142416_(btn);
            effectButtons.add(new AbstractMap.SimpleEntry<>(id, btn));
            y += 24;
        }

        // Sliders are 18 px tall, so rows step by 22 here instead of the 24 used for 20 px
        // buttons.
        this.m_142416_(new ValueSlider(x, y, w, "刀光残留时间", 0.05, 1.60, () -> BladeTrailConfig.trailLifeSeconds, v -> BladeTrailConfig.trailLifeSeconds = v)); y += 22;
        this.m_142416_(new ValueSlider(x, y, w, "刀光宽度", 0.10, 1.60, () -> BladeTrailConfig.trailWidth, v -> BladeTrailConfig.trailWidth = v)); y += 22;

        this.soulBrightButton = Button.m_253074_(soulBrightLabel(), b -> {
            BladeTrailConfig.soulBright = !BladeTrailConfig.soulBright; BladeTrailConfig.save(); b.m_93666_(soulBrightLabel());
        }).m_252987_(x, y, w, 20).m_253136_();
        this.m_142416_(soulBrightButton);
        y += 24;

        this.idleButton = Button.m_253074_(idleLabel(), b -> {
            BladeTrailConfig.idleFlames = !BladeTrailConfig.idleFlames; BladeTrailConfig.save(); b.m_93666_(idleLabel());
        }).m_252987_(x, y, w, 20).m_253136_();
        this.m_142416_(idleButton);
        y += 24;

        this.m_142416_(new ValueSlider(x, y, w, "余焰密度", 0.0, 8.0, () -> BladeTrailConfig.idleFlameDensity, v -> BladeTrailConfig.idleFlameDensity = v)); y += 22;
        // The 26 px step leaves a wider gap before the Done button.
        this.m_142416_(new ValueSlider(x, y, w, "诅咒焰密度", 0.0, 6.0, () -> BladeTrailConfig.cursedFlameDensity, v -> BladeTrailConfig.cursedFlameDensity = v)); y += 26;
        this.m_142416_(Button.m_253074_(Component.m_237113_("完成"), b -> this.m_7379_()).m_252987_(x, y, w, 20).m_253136_());
        // Lower edge of the Done button, used by the render method to keep the note below the
        // widgets.
        this.bottomY = y + 20;
    }

    /**
     * The idle and soul buttons are skipped while their fields are still null.
     */
    private void refreshEffects() { for (Map.Entry<String, Button> en : effectButtons) en.getValue().m_93666_(effectLabel(en.getKey())); if (idleButton != null) idleButton.m_93666_(idleLabel()); if (soulBrightButton != null) soulBrightButton.m_93666_(soulBrightLabel()); }

    private static Component totalLabel() { boolean on = BladeTrailConfig.enabled; return Component.m_237113_("总开关：" + (on ? "已开启" : "已关闭")).m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED); }

    private static Component effectLabel(String id) {
        // Green only when the effect is stored on and the master switch is on. The text names the
        // master switch when that is the reason it is off.
        boolean stored = BladeTrailConfig.effectStored(id); boolean real = stored && BladeTrailConfig.enabled;
        String state = (!BladeTrailConfig.enabled) ? "已关闭(总开关)" : (stored ? "已开启" : "已关闭");
        return Component.m_237113_(BladeTrailConfig.EFFECT_NAMES.get(id) + "：" + state).m_130940_(real ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /**
     * Idle flames also count as off when the master switch is off. The soul-bright label below
     * ignores the master switch.
     */
    private static Component idleLabel() { boolean on = BladeTrailConfig.idleFlames && BladeTrailConfig.enabled; return Component.m_237113_("焰魔·待机余焰(不攻击时)：" + (on ? "已开启" : "已关闭")).m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED); }

    private static Component soulBrightLabel() { boolean on = BladeTrailConfig.soulBright; return Component.m_237113_("蓝刀光·光影兼容提亮：" + (on ? "已开启" : "已关闭")).m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, titleY, 0xFFFFFF);
        // The note goes 36 px above the bottom unless that would overlap the widgets, but is then
        // clamped to height-12. With height 240 and bottomY 250: max(204, 256) = 256, then
        // min(256, 228) = 228.
        int noteY = Math.max(this.f_96544_ - 36, bottomY + 6);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("改动即时生效，并保存到 config/ignis_bladetrail.json"), this.f_96543_ / 2, Math.min(noteY, this.f_96544_ - 12), 0xA0A0A0);
    }

    @Override
    public void m_7379_() { this.f_96541_.m_91152_(this.parent); }

    private static final class ValueSlider extends AbstractSliderButton {
        private final String label; private final double min; private final double max;
        private final Supplier<Double> getter; private final Consumer<Double> setter;
        ValueSlider(int x, int y, int w, String label, double min, double max, Supplier<Double> getter, Consumer<Double> setter) {
            // Starts at the config value normalised to 0..1.
            super(x, y, w, 18, Component.m_237113_(label), norm(getter.get(), min, max));
            // Sets the label again now that label, min and max are assigned.
            this.label = label; this.min = min; this.max = max; this.getter = getter; this.setter = setter; this.m_5695_();
        }
        /**
         * Maps a value into 0..1 and clamps it. For the trail-life range 0.05..1.60, a value of
         * 0.825 gives 0.775 / 1.55 = 0.5.
         */
        private static double norm(double v, double min, double max) { return BladeTrailConfig.clamp((v - min) / (max - min), 0.0, 1.0); }
        @Override protected void m_5695_() {
            // Covers calls made before the constructor has assigned the fields; the text is left
            // empty then.
            if (label == null) { this.m_93666_(Component.m_237119_()); return; }
            // Back from 0..1 to the real range; the width slider at 0.5 gives 0.10 + 0.5 * 1.50 =
            // 0.85.
            double real = min + this.f_93577_ * (max - min);
            // The format is chosen by the label text: a label containing 时间 shows seconds with two
            // decimals, one containing 密度 shows one decimal, and any other shows 格 with two
            // decimals.
            String unit = label.contains("时间") ? String.format("%.2f 秒", real) : (label.contains("密度") ? String.format("%.1f", real) : String.format("%.2f 格", real));
            this.m_93666_(Component.m_237113_(label + "：" + unit));
        }
        @Override protected void m_5697_() {
            if (setter == null) return;
            // Every position change writes the value and saves the file at once, then refreshes
            // the label.
            double real = min + this.f_93577_ * (max - min); setter.accept(real); BladeTrailConfig.save(); this.m_5695_();
        }
    }
}
