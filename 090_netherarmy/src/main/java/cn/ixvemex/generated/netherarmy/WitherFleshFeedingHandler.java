/*
 * Intercepts a player's right-click on an entity while the player holds the mod's wither flesh
 * item. A tamed wolf is killed outright. An entity that WitherZombie.isInfectable accepts is set
 * to target the player and given a strong wither effect. For both of these cases the interaction
 * is cancelled on both sides with a CONSUME result. Only the server uses up the item, swings the
 * arm, plays the eating sound and applies the outcome.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class WitherFleshFeedingHandler {
	/**
	 * 600 ticks is 30 seconds at the standard 20 ticks per second; the amplifier of 9 below is
	 * effect level X.
	 */
	public static final int FORCED_WITHER_DURATION = 600;
	public static final int FORCED_WITHER_AMPLIFIER = 9;

	private WitherFleshFeedingHandler() {
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (!event.getItemStack().is(GeneratedMod.WITHER_FLESH.get())) {
			return;
		}

		Entity target = event.getTarget();
		boolean tamedWolf = target instanceof Wolf wolf && wolf.isTame();
		// A tamed wolf is never also tested for infection, so at most one flag is true and the
		// wolf branch below takes precedence.
		boolean infectable = !tamedWolf && target instanceof LivingEntity living && WitherZombie.isInfectable(living);
		if (!tamedWolf && !infectable) {
			return;
		}

		// This is cancelled before the side check, so the client also skips the default
		// interaction; only the server goes on to change the world.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.CONSUME);
		Player player = event.getEntity();
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		event.getItemStack().consume(1, player);
		player.swing(event.getHand());
		level.playSound(null, target, SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 1.0F, 1.0F);

		if (tamedWolf) {
			// Float.MAX_VALUE is larger than any health value, so the wolf dies if the hurt call
			// accepts the wither source.
			target.hurt(level.damageSources().wither(), Float.MAX_VALUE);
			return;
		}

		// A living entity that is not a Mob only costs the item and plays the sound; it gets no
		// target and no effect.
		if (target instanceof Mob mob) {
			mob.setTarget(player);
			mob.addEffect(new MobEffectInstance(MobEffects.WITHER, FORCED_WITHER_DURATION, FORCED_WITHER_AMPLIFIER));
		}
	}
}
