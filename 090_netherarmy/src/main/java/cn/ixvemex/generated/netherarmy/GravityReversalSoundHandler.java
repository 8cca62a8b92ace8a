/*
 * Plays the gravity reversal sound on the server whenever that effect is added to a living entity.
 * Players get the sound every time, while one static tick marker limits all other entities to one
 * sound per game tick.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public final class GravityReversalSoundHandler {
    /**
     * Shared by all levels; Long.MIN_VALUE never equals a game time, so the first sound always
     * plays. A player's sound also sets it, which silences non-player sounds later in that same
     * tick.
     */
    private static long lastCreatureWaveTick = Long.MIN_VALUE;

    private GravityReversalSoundHandler() {
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        MobEffectInstance effectInstance = event.getEffectInstance();
        if (effectInstance == null || effectInstance.getEffect().value() != GeneratedMod.GRAVITY_REVERSAL.get()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // 非玩家生物同一 tick 内只播放一次音效
        long gameTime = level.getGameTime();
        if (!(entity instanceof Player) && gameTime == lastCreatureWaveTick) {
            return;
        }
        lastCreatureWaveTick = gameTime;

        // With a null source player the sound goes to every nearby player, played at the entity's
        // mid-height.
        level.playSound(
                null,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.5D,
                entity.getZ(),
                GeneratedMod.GRAVITY_REVERSAL_SOUND.get(),
                SoundSource.PLAYERS,
                1.0F,
                1.0F);
    }
}
