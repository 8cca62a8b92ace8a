// Stand-in for Minecraft's MobEffectUtil: how an effect's time left is written.
package net.minecraft.world.effect;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    /** The time left at that rate, as vanilla's StringUtil.formatTickDuration writes it ("00:45", "1:00:00"); infinite as its key. */
    public static Component formatDuration(MobEffectInstance effect, float durationFactor, float ticksPerSecond) {
        if (effect.isInfiniteDuration()) {
            return Component.translatable("effect.duration.infinite");
        }
        int seconds = (int) Math.floor(Math.floor(effect.getDuration() * durationFactor) / ticksPerSecond);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return Component.literal(hours > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes % 60, seconds % 60)
            : String.format(Locale.ROOT, "%02d:%02d", minutes, seconds % 60));
    }
}
