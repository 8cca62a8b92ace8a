/*
 * Softens damage on the server to any player for whom DivineDescent.isActive holds. Before damage
 * is applied, a single hit is capped at 10% of max health. After it lands, the invulnerability
 * window that follows is stretched by half.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "eschaton_dragon")
public final class DivineDescentCombat {
    private DivineDescentCombat() {
    }

    @SubscribeEvent
    public static void damagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (event.getEntity() instanceof Player player && DivineDescent.isActive(player)) {
            // For example, 40 max health caps a hit at 4.
            float cap = player.getMaxHealth() * 0.1F;

            // Written as !(cap > 0) so that a NaN cap also skips the clamp.
            if (!(cap > 0.0F)) {
                return;
            }

            float damage = EschatonBalance.finite(event.getNewDamage(), 0.0F);

            if (damage > cap) {
                event.setNewDamage(cap);
            }
        }
    }

    @SubscribeEvent
    public static void damagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (event.getEntity() instanceof Player player && DivineDescent.isActive(player)) {
            // For example, 20 ticks becomes 30; Math.max keeps rounding from ever lowering the
            // value.
            int invulnerableTime = player.invulnerableTime;

            // There is nothing to stretch when no invulnerability window is running.
            if (invulnerableTime <= 0) {
                return;
            }

            player.invulnerableTime = Math.max(invulnerableTime,
                    Math.round(invulnerableTime * 1.5F));
        }
    }
}
