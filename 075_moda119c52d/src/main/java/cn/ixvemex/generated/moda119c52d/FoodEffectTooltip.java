/*
 * Builds coloured tooltip lines for the effects of food items, one line per effect with its name,
 * level and duration.
 */
package cn.ixvemex.generated.moda119c52d;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;

/** 料理的物品悬浮说明用的效果展示。 */
public final class FoodEffectTooltip {
    private FoodEffectTooltip() {
    }

    public static void addEffect(List<Component> tooltip, Holder<MobEffect> effect, int duration, int amplifier) {
        // The instance is built only so the vanilla duration formatter has something to read.
        MobEffectInstance instance = new MobEffectInstance(effect, duration, amplifier);
        Component name = effect.value().getDisplayName();
        if (amplifier > 0) {
            name = Component.translatable("potion.withAmplifier", name, Component.translatable("potion.potency." + amplifier));
        }
        // The 1.0F multiplier leaves the duration unscaled, and 20.0F is the tick rate used to
        // convert ticks to time.
        MutableComponent line = Component.translatable("potion.withDuration", name, MobEffectUtil.formatDuration(instance, 1.0F, 20.0F));
        tooltip.add(line.withStyle(effect.value().getCategory().getTooltipFormatting()));
    }

    /** 随机效果用固定文本与游戏内药水时间格式显示。 */
    public static void addRandomEffect(List<Component> tooltip, String nameKey, int duration) {
        // Uses the name key directly and its own time text, because a random effect has no single
        // effect to format.
        MutableComponent line = Component.translatable("potion.withDuration", Component.translatable(nameKey), Component.literal(durationText(duration)));
        tooltip.add(line.withStyle(ChatFormatting.GRAY));
    }

    private static String durationText(int ticks) {
        // Integer division drops leftover ticks: 1250 ticks gives 62 seconds, which prints as
        // "1:02".
        int seconds = ticks / 20;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
