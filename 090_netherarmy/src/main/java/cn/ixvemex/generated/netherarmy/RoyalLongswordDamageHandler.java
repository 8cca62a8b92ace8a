package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Registered by name only. Plainest reading: a melee hit with the royal longsword carries the immortal
 * warrior's Wither II for {@link ImmortalWarrior#WITHER_TICKS} (README).
 */
public final class RoyalLongswordDamageHandler {
    private RoyalLongswordDamageHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The direct entity must be the attacker, so projectiles never count. The immortal warrior
        // itself is skipped.
        if (!(event.getSource().getDirectEntity() instanceof LivingEntity attacker)
                || attacker instanceof ImmortalWarrior
                || !attacker.getMainHandItem().is(GeneratedMod.ROYAL_LONGSWORD.get())) {
            return;
        }
        // Amplifier 1 is Wither II, and the attacker is recorded as the source of the effect.
        event.getEntity().addEffect(new MobEffectInstance(MobEffects.WITHER, ImmortalWarrior.WITHER_TICKS, 1), attacker);
    }
}
