/*
 * Scales the damage a QuetzalEntity takes by the configured reduction, then sets the event's
 * amount to whatever the boss's shield absorption returns; other entities are left alone.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mod_4a201094", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LawEaterShieldEvents {

    private LawEaterShieldEvents() {
    }

    /**
     * The config range 0 to 0.99 keeps this between 0.01 and 1.0; the default 0.99 gives 0.01, so
     * 100 damage reaches the shield as 1.0.
     */
    private static float incomingMultiplier() {
        return (float) (1.0D - ModConfig.SHIELD_DAMAGE_REDUCTION.get());
    }

    /**
     * Lowest priority means this handler sees the amount after higher-priority handlers have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (event.getEntity() instanceof QuetzalEntity boss) {
            float reducedDamage = event.getAmount() * incomingMultiplier();
            event.setAmount(boss.absorbShield(event.getSource(), reducedDamage));
        }
    }
}
