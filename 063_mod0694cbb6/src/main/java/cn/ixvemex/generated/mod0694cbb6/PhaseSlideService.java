/*
 * Reports whether the phase slide applies to a player. The config and addon switches must be on,
 * one of the two checked stacks must carry PHASE_SLIDE, and the player must pass the remaining
 * state checks.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Grounded phase slide availability. */
public final class PhaseSlideService {
    public static boolean isActive(Player player) {
        var config = AddonConfig.get();
        return config.enabled() && config.seEnabled() && AddonData.phaseSlideEnabled()
                && (hasEffect(player.m_21205_()) || hasEffect(player.m_21206_()))
                && player.m_20096_() && !player.m_20072_() && !player.m_20159_()
                && !player.m_5833_() && !player.m_150110_().f_35935_ && !player.m_6047_();
    }

    private static boolean hasEffect(ItemStack stack) {
        // A stack without blade state counts as lacking the effect.
        return BladeCompat.state(stack).map(state -> BladeCompat.hasEffect(state, GeneratedMod.PHASE_SLIDE)).orElse(false);
    }

    private PhaseSlideService() {}
}
