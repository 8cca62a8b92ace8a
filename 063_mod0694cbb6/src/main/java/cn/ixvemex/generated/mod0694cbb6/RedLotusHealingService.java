/*
 * Blocks healing of a live target that some other player nearby could damage under
 * BURNING_RED_LOTUS. That player must come from MyriadDomainActors in the same server level, be
 * within LOTUS_HEAL_RADIUS, hold the domain, be neither spirit travelling nor silenced, and be
 * allowed to damage the target. Targets that ThreeFlowersService.has accepts are never blocked.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Incoming-healing ward. */
public final class RedLotusHealingService {
    public static boolean blocksHealing(LivingEntity target) {
        if (!(target != null && target.m_9236_() instanceof ServerLevel world)) return false;
        if (!(target.isAddedToWorld() && target.m_6084_() && !target.m_213877_()
                && !target.m_5833_())
                || ThreeFlowersService.has(target)) return false;
        for (ServerPlayer owner : MyriadDomainActors.inLevel(world)) {
            // m_20280_ is compared with the radius squared, so a radius of 8 compares with 64. An
            // owner never blocks its own healing.
            if (owner != target && !(target.m_20280_(owner)
                    > AbilityTuning.LOTUS_HEAL_RADIUS.get() * AbilityTuning.LOTUS_HEAL_RADIUS.get())
                    && DomainService.has(owner, GeneratedMod.BURNING_RED_LOTUS)
                    && !SpiritTravelService.isActive(owner) && !QiBanService.isSilenced(owner)
                    && AbsoluteDamageService.allowed(owner, target)) return true;
        }
        return false;
    }

    private RedLotusHealingService() {}
}
