/*
 * Halves a living entity's knockback on the server side when the player who last hurt it did so
 * this very tick while holding the nether army flag in the main hand. Canceled events, self-hits
 * and non-player attackers pass through unchanged.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

// 下界军旗：玩家主手持旗命中目标时，把 LivingKnockBackEvent 的击退力度减半
public final class NetherArmyFlagKnockbackHandler {
    private NetherArmyFlagKnockbackHandler() {
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity knocked = event.getEntity();
        if (knocked.level().isClientSide()) {
            return;
        }
        if (!(knocked.getLastHurtByMob() instanceof Player attacker) || attacker == knocked) {
            return;
        }
        // 只处理本刻刚被该玩家击中的情况
        if (knocked.getLastHurtByMobTimestamp() != knocked.tickCount) {
            return;
        }
        if (attacker.getMainHandItem().is(GeneratedMod.NETHER_ARMY_FLAG.get())) {
            // Strength scales linearly, so 0.4 becomes 0.2; the offhand is never checked.
            event.setStrength(event.getStrength() * 0.5F);
        }
    }
}
