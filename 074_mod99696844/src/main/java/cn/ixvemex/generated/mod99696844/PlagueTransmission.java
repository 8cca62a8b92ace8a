/*
 * Applies the plague to one living entity, with a length taken from the plague game rule of that
 * entity's level.
 */
package cn.ixvemex.generated.mod99696844;

import java.util.Collections;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class PlagueTransmission {

    private PlagueTransmission() {}

    /**
     * Example: the default 3600 seconds gives 72000 ticks, and 999999 or more gives -1. Amplifier
     * is 0, and an empty curative list is set before the effect is added.
     */
    public static void infect(LivingEntity target) {
        int duration = PlagueGameRules.durationTicks(target.m_9236_().m_46469_());
        MobEffectInstance instance = new MobEffectInstance(
                ModEffects.BUBONIC_PLAGUE.get(),
                duration,
                0,
                false,
                true);
        instance.setCurativeItems(Collections.emptyList());
        target.m_7292_(instance);
        if (target instanceof Player player) {
            // Players also lose half of their current food level, rounded down.
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() / 2);
        }
    }
}
