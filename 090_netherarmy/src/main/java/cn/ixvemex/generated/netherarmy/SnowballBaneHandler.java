package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Makes snowballs a bane of Shadow Apostles and Emberbones: a snowball hit on
 * either is replaced by a fixed amount of magic damage.
 */
public final class SnowballBaneHandler {

    /** Magic damage dealt by a snowball to a bane target. */
    private static final float BANE_DAMAGE = 4.0F;

    private SnowballBaneHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Skips damage that another handler has already cancelled.
        if (event.isCanceled() || event.getEntity().level().isClientSide()
                || !(event.getSource().getDirectEntity() instanceof Snowball)) {
            return;
        }

        LivingEntity target = event.getEntity();
        if (!(target instanceof ShadowApostle) && !(target instanceof Emberbone)) return;

        // Replace the snowball hit with magic damage attributed to the
        // thrower, if there is one.
        event.setCanceled(true);
        Entity owner = event.getSource().getEntity();
        DamageSource magic = owner == null
                ? target.level().damageSources().magic()
                : target.level().damageSources()
                .source(DamageTypes.MAGIC, owner);
        // Always 4 magic damage, whatever the snowball would have dealt.
        target.hurt(magic, BANE_DAMAGE);
    }
}
