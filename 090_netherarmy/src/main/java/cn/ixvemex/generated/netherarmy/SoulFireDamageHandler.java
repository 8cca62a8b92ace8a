/*
 * Doubles fire and in-fire damage through DamageGuard.scale for entities that SoulFireBurn reports
 * as burning with soul flame; other entities, other damage types and non-positive amounts are left
 * unchanged.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class SoulFireDamageHandler {

    private SoulFireDamageHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!SoulFireBurn.isSoulFlame(event.getEntity())
                || !(event.getSource().is(DamageTypes.ON_FIRE)
                || event.getSource().is(DamageTypes.IN_FIRE))
                || event.getAmount() <= 0) {
            return;
        }
        event.setAmount(DamageGuard.scale(event.getAmount(), 2.0F));
    }
}
