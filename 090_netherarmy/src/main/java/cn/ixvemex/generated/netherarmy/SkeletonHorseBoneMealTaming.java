/*
 * Takes over a player's bone meal interaction with an untamed skeleton horse, excluding Dullahan
 * horses and trap horses. On the server it consumes one bone meal, swings the arm and plays the
 * bone meal sound, then rolls: on success it tames the horse to the player and makes it
 * persistent, and on failure it shows smoke and a hurt sound.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Lets a player tame a vanilla skeleton horse with bone meal. Each application
 * has a one-in-three chance to succeed.
 */
public final class SkeletonHorseBoneMealTaming {

    /**
     * nextFloat returns a value in [0, 1), so values below 1/3 succeed.
     */
    private static final float TAME_CHANCE = 1.0F / 3.0F;

    private SkeletonHorseBoneMealTaming() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof SkeletonHorse horse)
                || !event.getItemStack().is(Items.BONE_MEAL)) {
            return;
        }
        // Tamed horses and excluded horses fall through to normal interaction, such as mounting.
        if (horse.isTamed() || horse instanceof DullahanHorse
                || DullahanTrapSpawner.isTrapHorse(horse)) return;

        // Take over the interaction so a failed taming roll still consumes
        // the bone meal and gives feedback.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        Player player = event.getEntity();
        // The event is cancelled on both sides, but only the server consumes the item and rolls.
        if (!(player.level() instanceof ServerLevel level)) return;
        event.getItemStack().consume(1, player);
        player.swing(event.getHand());
        level.playSound(null, horse, SoundEvents.BONE_MEAL_USE,
                SoundSource.NEUTRAL, 1.0F, 1.0F);

        if (horse.getRandom().nextFloat() < TAME_CHANCE) {
            horse.tameWithName(player);
            // Keeps the newly tamed horse from despawning.
            horse.setPersistenceRequired();
        } else {
            level.sendParticles(ParticleTypes.SMOKE,
                    horse.getX(), horse.getY() + horse.getBbHeight() * 0.85D,
                    horse.getZ(), 6, 0.35D, 0.25D, 0.35D, 0.01D);
            level.playSound(null, horse, SoundEvents.SKELETON_HORSE_HURT,
                    SoundSource.NEUTRAL, 0.7F, 0.8F);
        }
    }
}
