package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Registered by name only. Plainest reading of the name: a glowing entity (the holy bomb's mark) takes
 * more damage; the factor is not in the code, +25 % (README).
 */
public final class GlowingDamageHandler {
    private GlowingDamageHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Any source of Glowing counts, not only the holy bomb's mark.
        if (event.getEntity().hasEffect(MobEffects.GLOWING)) {
            // For example, 8 damage on a glowing target becomes 10.
            event.setAmount(event.getAmount() * 1.25F);
        }
    }
}
