/*
 * Listens for the Rebellion effect ending on an entity, either by expiring or by being removed,
 * and plays the rebellion_clear sound at that entity, but only for players and only on the server.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/** Plays {@code rebellion_clear} when Rebellion ends on a player, by running out or being removed. */
public final class RebellionClearSoundHandler {
    private RebellionClearSoundHandler() {
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        // The Expired event's instance can be null, so the check runs before getEffect; is()
        // compares the effect's holder with the registered Rebellion.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().is(GeneratedMod.REBELLION)) {
            play(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove event) {
        // The Remove event gives the effect holder directly, so no instance check is needed.
        if (event.getEffect().is(GeneratedMod.REBELLION)) {
            play(event.getEntity());
        }
    }

    private static void play(LivingEntity entity) {
        // Running only on the server and passing null as the player sends the sound to every
        // nearby client, including the affected player.
        if (!(entity instanceof Player) || entity.level().isClientSide()) return;
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                GeneratedMod.REBELLION_CLEAR.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
