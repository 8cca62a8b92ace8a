package cn.ixvemex.generated.mod99696844;

import cn.ixvemex.generated.mod99696844.effect.BubonicPlagueEffect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plague coughing: players/villagers carrying the plague occasionally cough, spraying blood
 * particles for a short while, taking configurable damage and possibly infecting nearby
 * players and villagers. Each entity has at most one cough in progress.
 */
@Mod.EventBusSubscriber(modid = "mod_99696844")
public final class CoughSystem {

	/** One in-progress cough: who is coughing, where, and how many server ticks are left. */
	private static final class Coughing {
		/**
		 * Kept so ticking can check liveness and spawn particles without looking the entity up
		 * again.
		 */
		final LivingEntity entity;
		final ServerLevel level;
		int ticksLeft;

		Coughing(LivingEntity entity, ServerLevel level, int ticksLeft) {
			this.entity = entity;
			this.level = level;
			this.ticksLeft = ticksLeft;
		}
	}

	/** Active coughs keyed by entity UUID. At most one entry per entity, so no stacking. */
	private static final Map<UUID, Coughing> COUGHING = new HashMap<>();

	/** Box spanning the whole world, used to find every loaded villager. */
	private static final AABB EVERYWHERE = new AABB(-3.0E7D, -2048D, -3.0E7D, 3.0E7D, 2048D, 3.0E7D);

	private CoughSystem() {
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Runs once per tick, at the end phase only; without the phase check every tick would be
		// handled twice.
		if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
			return;
		}

		// Ongoing coughs advance every tick, before the once-per-second roll, so a cough started
		// this tick is not ticked until the next one.
		tickOngoingCoughs();

		// Once per second, let every carrier in the loaded world roll the dice.
		if (event.getServer().m_129921_() % 20 != 0) {
			return;
		}

		// Every loaded dimension is scanned, not just the ones with players.
		for (ServerLevel level : event.getServer().m_129785_()) {
			for (Player player : level.m_6907_()) {
				rollCough(level, player);
			}

			// The whole-world box only returns villagers in loaded chunks.
			for (Villager villager : level.m_45976_(Villager.class, EVERYWHERE)) {
				rollCough(level, villager);
			}
		}
	}

	/** Rolls a once-per-second cough for one carrier, if they aren't already coughing. */
	private static void rollCough(ServerLevel level, LivingEntity entity) {
		if (!entity.m_6084_() || COUGHING.containsKey(entity.m_20148_())) {
			return; // dead or still mid-cough: durations never stack
		}

		// Creative and spectator players never cough, even while carrying the plague.
		if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
			return;
		}

		if (!entity.m_21023_(ModEffects.BUBONIC_PLAGUE.get())) {
			return; // only carriers cough
		}

		// Roll 0–99 against a percent; a chance of 0 never coughs and 100 always does.
		if (level.m_213780_().m_188503_(100) >= PlagueConfig.PLAGUE_COUGH_CHANCE.get()) {
			return;
		}

		startCough(level, entity);
	}

	/** Begins a cough: 1–3 seconds of blood particles plus one-off damage and infection. */
	private static void startCough(ServerLevel level, LivingEntity entity) {
		RandomSource random = level.m_213780_();
		// nextInt(41) gives 0–40, so the cough lasts 20–60 ticks.
		int durationTicks = 20 + random.m_188503_(41); // 1.0 – 3.0 s in 0.05 s (1 tick) steps

		// Recorded before damage is dealt, so a carrier that dies from the hit still has an entry;
		// the next tick removes it.
		COUGHING.put(entity.m_20148_(), new Coughing(entity, level, durationTicks));

		// One-off damage at the start of the cough.
		entity.m_6469_(level.m_269111_().m_269425_(), PlagueConfig.PLAGUE_COUGH_DAMAGE.get());

		level.m_5594_(null, entity.m_20183_(), ModSounds.RAT_COUGH.get(), SoundSource.NEUTRAL,
				1.0F, 0.88F + random.m_188501_() * 0.24F);

		bloodPuff(level, entity, 8, 0.35D);

		// Exposure: players / villagers within 3 blocks may catch it.
		List<LivingEntity> nearby = level.m_6443_(LivingEntity.class,
				entity.m_20191_().m_82400_(3.0D),
				candidate -> candidate != entity && candidate.m_6084_()
						&& (candidate instanceof Player || candidate instanceof Villager));

		int infectChance = PlagueConfig.PLAGUE_COUGH_INFECT_CHANCE.get();

		for (LivingEntity other : nearby) {
			if (random.m_188503_(100) < infectChance) {
				// Each bystander rolls separately, so at 30% two nearby villagers are both
				// infected about 9% of the time.
				PlagueTransmission.infect(other);
			}
		}
	}

	/** Advances every in-progress cough, spraying particles until it finishes. */
	private static void tickOngoingCoughs() {
		// Skips building an iterator on ticks with nobody coughing.
		if (COUGHING.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, Coughing>> iterator = COUGHING.entrySet().iterator();

		while (iterator.hasNext()) {
			Coughing cough = iterator.next().getValue();

			// Decrements first, so a 20-tick cough sprays on 19 ticks at most; dead or removed
			// entities end their cough early.
			if (--cough.ticksLeft <= 0 || !cough.entity.m_6084_() || cough.entity.m_213877_()) {
				// Removing through the iterator avoids a concurrent modification error while
				// looping over the map.
				iterator.remove();
				continue;
			}

			// With a 20-tick cough this sprays on ticks where 18, 16, … 2 remain, nine small
			// puffs.
			if (cough.ticksLeft % 2 == 0) { // small spray every other tick
				bloodPuff(cough.level, cough.entity, 2, 0.12D);
			}
		}
	}

	/** Blood particles just in front of the face, slightly below eye level. */
	private static void bloodPuff(ServerLevel level, LivingEntity entity, int count, double spread) {
		Vec3 eye = entity.m_146892_();
		Vec3 look = entity.m_20154_();

		level.m_8767_(BubonicPlagueEffect.BLOOD,
				eye.f_82479_ + look.f_82479_ * 0.4D, eye.f_82480_ - 0.08D + look.f_82480_ * 0.4D,
				eye.f_82481_ + look.f_82481_ * 0.4D,
				count, spread, spread * 0.6D, spread, 0.02D);
	}
}
