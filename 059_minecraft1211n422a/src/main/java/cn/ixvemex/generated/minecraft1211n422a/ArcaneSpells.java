/*
 * Runs three player spells on the server: a forward cone that silences enemies and may strip their
 * beneficial effects, a sense that lists certain ore blocks in the caster's chunk and makes
 * high-mana creatures glow, and a tide that pulses damage around a fixed point. The two timed
 * spells keep one record per caster UUID in static maps, and a new cast replaces any earlier
 * record. tickLevel must be called with a level and its game time for those records to act and
 * expire. Each record is bound to the level it was cast in, and only ticks for that level. clear
 * and clearAll drop the records.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Holds only static state and methods; the private constructor keeps it from being instantiated.
 */
public final class ArcaneSpells {
	private static final int ARCANE_COLOR = 0xAE69FF;
	private static final double CHAOS_RANGE = 48.0D;
	/**
	 * The cone test compares cosines, so this becomes a limit of cos(15°) ≈ 0.966.
	 */
	private static final double CHAOS_HALF_ANGLE = Math.toRadians(15.0D);
	private static final int CHAOS_SILENCE_TICKS = 1_200;
	private static final int CHAOS_MAX_TARGETS = 32;
	private static final int SENSE_TICKS = 600;
	/**
	 * A creature needs at least this much mana in ManaData to be revealed by the sense spell.
	 */
	private static final double SENSE_MANA_THRESHOLD = 1_000.0D;
	private static final int SENSE_MAX_ORES = 96;
	private static final int SENSE_PARTICLE_INTERVAL = 10;
	private static final int SENSE_PARTICLE_BUDGET = 24;
	private static final double SENSE_PARTICLE_RANGE = 48.0D;
	private static final int SENSE_RESYNC_INTERVAL = 20;
	private static final double TIDE_RADIUS = 16.0D;
	private static final int TIDE_TICKS = 320;
	private static final int TIDE_MIN_PULSE = 1;
	/**
	 * The gap between tide pulses is 1 + nextInt(40 - 1 + 1), so any value from 1 to 40 ticks.
	 */
	private static final int TIDE_MAX_PULSE = 40;
	private static final float TIDE_DAMAGE = 10.0F;
	/**
	 * Lifts the tide's centre this far above the ground point found under the caster.
	 */
	private static final double TIDE_ANCHOR_HEIGHT = 0.6D;

	/**
	 * Keyed by caster UUID, so each player has at most one sense and one tide at a time.
	 */
	private static final Map<UUID, Sense> SENSES = new HashMap<>();
	private static final Map<UUID, Tide> TIDES = new HashMap<>();

	private ArcaneSpells() {
	}

	/**
	 * Searches a cube around the eye for enemies and sorts them nearest first, so the 32-target
	 * cap keeps the closest. Each candidate must pass the true distance check, the horizontal cone
	 * check and the line-of-sight check.
	 */
	public static void castChaosMagic(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 flatLook = new Vec3(look.x, 0, look.z);
		// When the player looks almost straight up or down, the horizontal look is near zero, so
		// +Z is used to keep normalize from failing.
		if (flatLook.lengthSqr() < 1.0E-4D) {
			flatLook = new Vec3(0, 0, 1);
		}
		flatLook = flatLook.normalize();
		double limit = Math.cos(CHAOS_HALF_ANGLE);

		List<LivingEntity> hits = new ArrayList<>();
		List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, new AABB(eye, eye).inflate(CHAOS_RANGE),
				entity -> NewSpellSystem.enemy(player, entity));
		nearby.sort((first, second) -> Double.compare(first.distanceToSqr(eye), second.distanceToSqr(eye)));
		for (LivingEntity candidate : nearby) {
			if (hits.size() >= CHAOS_MAX_TARGETS) {
				break;
			}
			Vec3 center = candidate.getBoundingBox().getCenter();
			Vec3 delta = center.subtract(eye);
			// The inflated box is a cube 96 blocks wide, so its corners reach past 48 blocks; this
			// drops those candidates.
			if (delta.length() > CHAOS_RANGE) {
				continue;
			}
			Vec3 flat = new Vec3(delta.x, 0, delta.z);
			// Only the horizontal angle counts, so height is ignored. A target almost directly
			// above or below passes. Example: 10 ahead and 3 aside gives 10/√109 ≈ 0.958, below
			// 0.966, so it is skipped; 2 aside gives ≈ 0.981 and is hit.
			if (flat.lengthSqr() > 1.0E-4D && flat.normalize().dot(flatLook) < limit) {
				continue;
			}
			if (!NewSpellSystem.clear(player, eye, center)) {
				continue;
			}
			hits.add(candidate);
		}

		// Total effects removed across all victims, reported in the cast message.
		int stripped = 0;
		for (LivingEntity victim : hits) {
			NewSpellSystem.effect(victim, NewSpellContent.ARCANE_SILENCE, CHAOS_SILENCE_TICKS);
			stripped += stripAmplifiers(victim);
			Vec3 at = victim.getBoundingBox().getCenter();
			level.sendParticles(dust(ARCANE_COLOR), at.x, at.y, at.z, 16, 0.45D, 0.6D, 0.45D, 0.03D);
			level.sendParticles(ParticleTypes.ENCHANT, at.x, at.y, at.z, 10, 0.5D, 0.6D, 0.5D, 0.6D);
			level.sendParticles(ParticleTypes.WITCH, at.x, at.y, at.z, 8, 0.45D, 0.55D, 0.45D, 0.02D);
			level.playSound(null, victim.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.85F,
					0.75F);
		}

		// Trail points fall at 3, 11, 19, 27, 35 and 43 blocks. Spread grows as tan(15°)·step·1.35
		// + 0.35, about 1.4 at step 3 and 15.9 at step 43.
		for (double step = 3.0D; step <= CHAOS_RANGE; step += 8.0D) {
			double spread = Math.tan(CHAOS_HALF_ANGLE) * step * 1.35D + 0.35D;
			Vec3 point = eye.add(flatLook.scale(step));
			level.sendParticles(dust(ARCANE_COLOR), point.x, point.y - 0.25D, point.z, 10, spread, 0.55D, spread, 0.02D);
			level.sendParticles(ParticleTypes.WITCH, point.x, point.y - 0.25D, point.z, 4, spread * 0.8D, 0.45D,
					spread * 0.8D, 0.01D);
		}
		level.sendParticles(ParticleTypes.DRAGON_BREATH, eye.x + flatLook.x * 8.0D, eye.y - 0.2D,
				eye.z + flatLook.z * 8.0D, 40, 2.6D, 0.8D, 2.6D, 0.04D);
		level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.95F, 0.72F);
		level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9F,
				0.85F);
		// The visual runs 48 blocks along the full look vector, pitch included, although targeting
		// used only the horizontal direction.
		NewSpellSystem.visual(player, SpellDefinition.CHAOS_MAGIC, eye, eye.add(look.normalize().scale(CHAOS_RANGE)), -1, 26);
		player.displayClientMessage(
				Component.translatable("message.dimensional_mana.chaos_magic_cast", hits.size(), CHAOS_SILENCE_TICKS / 20,
						stripped), true);
		SpellSyncPayload.send(player);
	}

	/**
	 * Collects beneficial effects other than the silence into a separate list, so removal never
	 * happens while the live effect collection is being iterated. Each collected effect then has
	 * an independent 50% chance of removal, and the count removed is returned.
	 */
	private static int stripAmplifiers(LivingEntity victim) {
		List<MobEffectInstance> amplifiers = new ArrayList<>();
		for (MobEffectInstance instance : victim.getActiveEffects()) {
			if (instance.getEffect().value() == NewSpellContent.ARCANE_SILENCE.get()
					|| !instance.getEffect().value().isBeneficial()) {
				continue;
			}
			amplifiers.add(instance);
		}
		int removed = 0;
		for (MobEffectInstance instance : amplifiers) {
			// nextFloat is in [0, 1), so values of 0.5 or more keep the effect, which is half the
			// time.
			if (victim.getRandom().nextFloat() >= 0.50F) {
				continue;
			}
			victim.removeEffect(instance.getEffect());
			removed++;
		}
		return removed;
	}

	/**
	 * Scans the caster's current chunk for ores, then makes every other living, non-spectator
	 * entity in the chunk column glow if its mana is at least 1000. It stores a Sense ending 600
	 * ticks from now, sends both lists to the client and marks every ore at once.
	 */
	public static void castManaSense(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		long now = level.getGameTime();
		ChunkPos chunk = player.chunkPosition();
		List<BlockPos> ores = scanOres(level, chunk);

		// Covers the chunk's 16x16 footprint over the full build height; +1 is needed because the
		// max block coordinates are inclusive.
		AABB column = new AABB(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(),
				chunk.getMaxBlockX() + 1.0D, level.getMaxBuildHeight(), chunk.getMaxBlockZ() + 1.0D);
		List<UUID> mobIds = new ArrayList<>();
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, column)) {
			if (living == player || !living.isAlive() || living.isSpectator()
					|| ManaData.get(living).mana() < SENSE_MANA_THRESHOLD) {
				continue;
			}
			// Glowing for 600 ticks at amplifier 0, with ambient and particles off and the icon
			// shown.
			living.addEffect(new MobEffectInstance(MobEffects.GLOWING, SENSE_TICKS, 0, false, false, true));
			mobIds.add(living.getUUID());
		}

		Sense sense = new Sense(level, player.getUUID(), now + SENSE_TICKS, ores, mobIds);
		SENSES.put(player.getUUID(), sense);
		ManaSensePayload.send(player, ores, mobIds, SENSE_TICKS);
		// With all set to true the budget is SENSE_MAX_ORES and the range check is skipped, so
		// every scanned ore is marked at once.
		markOres(level, player, sense, true);

		Vec3 at = player.position().add(0.0D, 1.0D, 0.0D);
		level.sendParticles(dust(ARCANE_COLOR), at.x, at.y, at.z, 42, 3.2D, 1.4D, 3.2D, 0.05D);
		level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 12, 2.4D, 1.0D, 2.4D, 0.03D);
		level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.45F);
		level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.85F, 0.90F);
		NewSpellSystem.visual(player, SpellDefinition.MANA_SENSE, at, at.add(0.0D, 1.2D, 0.0D), -1, 30);
		player.displayClientMessage(
				Component.translatable("message.dimensional_mana.mana_sense_cast", ores.size(), mobIds.size(),
						SENSE_TICKS / 20), true);
		SpellSyncPayload.send(player);
	}

	/**
	 * Walks the chunk's sections from bottom to top and stops once 96 positions are found, so
	 * higher ores are dropped first. Empty sections are skipped, as are sections whose palette
	 * cannot hold a matching block.
	 */
	private static List<BlockPos> scanOres(ServerLevel level, ChunkPos chunk) {
		List<BlockPos> found = new ArrayList<>();
		LevelChunk column = level.getChunk(chunk.x, chunk.z);
		LevelChunkSection[] sections = column.getSections();
		for (int index = 0; index < sections.length && found.size() < SENSE_MAX_ORES; index++) {
			LevelChunkSection section = sections[index];
			if (section == null || section.hasOnlyAir() || !section.maybeHas(ArcaneSpells::highManaBlock)) {
				continue;
			}
			// Turns the section index into a world Y; if the lowest section Y were -4, index 0
			// would give a baseY of -64.
			int baseY = level.getSectionYFromSectionIndex(index) * 16;
			for (int y = 0; y < 16 && found.size() < SENSE_MAX_ORES; y++) {
				for (int x = 0; x < 16 && found.size() < SENSE_MAX_ORES; x++) {
					for (int z = 0; z < 16 && found.size() < SENSE_MAX_ORES; z++) {
						if (highManaBlock(section.getBlockState(x, y, z))) {
							found.add(new BlockPos(chunk.getMinBlockX() + x, baseY + y, chunk.getMinBlockZ() + z));
						}
					}
				}
			}
		}
		return found;
	}

	/**
	 * Matches by registry id. The namespace must be dimensional_mana, and the path must either end
	 * in _mana_crystal_ore, as in dimensional_mana:x_mana_crystal_ore, or name the one special
	 * cluster block.
	 */
	private static boolean highManaBlock(BlockState state) {
		String id = state.getBlock().builtInRegistryHolder().key().location().toString();
		if (!id.startsWith("dimensional_mana:")) {
			return false;
		}
		return id.endsWith("_mana_crystal_ore") || id.equals("dimensional_mana:special_mana_crystal_cluster");
	}

	/**
	 * Steps round-robin through the ore list from the cursor kept in the Sense, so repeated calls
	 * continue where the last one stopped. One call visits each ore at most once. Particles go
	 * only to the owner, and the true flag asks for long-distance delivery.
	 */
	private static void markOres(ServerLevel level, ServerPlayer owner, Sense sense, boolean all) {
		DustParticleOptions dust = dust(0xFFF0C0);
		int budget = all ? SENSE_MAX_ORES : SENSE_PARTICLE_BUDGET;
		int sent = 0;
		Vec3 eye = owner.position();
		for (int step = 0; step < sense.ores.size() && sent < budget; step++) {
			// The modulo keeps the growing cursor in range. Example: 30 ores, cursor 25 and a
			// budget of 24 visit indices 25–29, then 0–18, if all are in range.
			BlockPos pos = sense.ores.get(sense.cursor % sense.ores.size());
			sense.cursor++;
			Vec3 at = new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
			// Squared distances avoid a square root; the limit is 48 × 48 = 2304.
			if (!all && at.distanceToSqr(eye) > SENSE_PARTICLE_RANGE * SENSE_PARTICLE_RANGE) {
				continue;
			}
			level.sendParticles(owner, dust, true, at.x, at.y, at.z, 2, 0.06D, 0.06D, 0.06D, 0.0D);
			level.sendParticles(owner, ParticleTypes.END_ROD, true, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			sent++;
		}
	}

	/**
	 * Any earlier tide of this caster is discarded without its closing burst or end message. The
	 * new one is anchored on the ground below the caster, lasts 320 ticks and first pulses one
	 * tick later.
	 */
	public static void castManaTide(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		long now = level.getGameTime();
		TIDES.remove(player.getUUID());
		Vec3 center = NewSpellSystem.ground(level, player.position()).add(0.0D, TIDE_ANCHOR_HEIGHT, 0.0D);
		TIDES.put(player.getUUID(), new Tide(level, player.getUUID(), center, now));
		level.sendParticles(dust(ARCANE_COLOR), center.x, center.y + 0.2D, center.z, 48, 1.2D, 0.35D, 1.2D, 0.06D);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 0.9D, center.z, 30, 0.7D, 0.9D, 0.7D, 0.05D);
		level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.15F,
				0.62F);
		level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.55F, 1.40F);
		// The visual lasts 320 / 8 = 40.
		NewSpellSystem.visual(player, SpellDefinition.MANA_TIDE, center, center.add(0.0D, 1.4D, 0.0D), -1, TIDE_TICKS / 8);
		player.displayClientMessage(
				Component.translatable("message.dimensional_mana.mana_tide_cast", (int) TIDE_RADIUS,
						(int) TIDE_RADIUS), true);
		SpellSyncPayload.send(player);
	}

	/**
	 * Skips tides from other levels and removes expired ones through the iterator, then runs their
	 * closing effects. Every 4 ticks it draws a rotating ring, and when nextPulse is reached it
	 * schedules the next gap before pulsing.
	 */
	private static void tickTide(ServerLevel level, long now) {
		Iterator<Map.Entry<UUID, Tide>> iterator = TIDES.entrySet().iterator();
		while (iterator.hasNext()) {
			Tide tide = iterator.next().getValue();
			if (tide.level != level) {
				continue;
			}
			if (now >= tide.until) {
				// Removing straight from TIDES inside this loop would make the HashMap iterator
				// throw ConcurrentModificationException.
				iterator.remove();
				endTide(level, tide, true);
				continue;
			}
			ServerLevel server = tide.level;
			if (now % 4L == 0L) {
				// The angle grows 0.64 rad per draw, so one turn takes about 10 draws, roughly 39
				// ticks. The second dust sits on the opposite side at a smaller radius.
				double angle = now * 0.16D;
				level.sendParticles(dust(ARCANE_COLOR), tide.center.x + Math.cos(angle) * 1.15D, tide.center.y + 0.15D,
						tide.center.z + Math.sin(angle) * 1.15D, 3, 0.12D, 0.12D, 0.12D, 0.01D);
				level.sendParticles(dust(0x6B3FA8), tide.center.x - Math.cos(angle) * 0.80D, tide.center.y + 0.35D,
						tide.center.z - Math.sin(angle) * 0.80D, 2, 0.10D, 0.10D, 0.10D, 0.01D);
				level.sendParticles(ParticleTypes.PORTAL, tide.center.x, tide.center.y + 0.5D, tide.center.z, 2, 0.35D,
						0.35D, 0.35D, 0.02D);
			}
			if (now < tide.nextPulse) {
				continue;
			}
			tide.nextPulse = now + TIDE_MIN_PULSE + server.getRandom().nextInt(TIDE_MAX_PULSE - TIDE_MIN_PULSE + 1);
			pulse(level, tide, now);
		}
	}

	/**
	 * Chooses an element, or none for arcane, then damages every enemy of the owner within 16
	 * blocks of the centre. Visuals and sound play and the pulse is counted even when the owner is
	 * offline, but no damage is dealt then.
	 */
	private static void pulse(ServerLevel level, Tide tide, long now) {
		ElementType element;
		// an elemental pulse is always followed by a pure arcane one
		if (tide.forceArcane) {
			element = null;
			tide.forceArcane = false;
		} else {
			ElementType[] pool = ElementType.values();
			// A roll of 0 means arcane, and any other roll picks an element, so with N elements
			// each outcome has a 1/(N+1) chance.
			int roll = level.getRandom().nextInt(pool.length + 1);
			element = roll == 0 ? null : pool[roll - 1];
			tide.forceArcane = element != null;
		}
		tide.pulses++;
		// Damage needs the owner as its source, so the owner is looked up online by UUID.
		ServerPlayer owner = level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(tide.owner);
		if (owner != null) {
			for (LivingEntity victim : NewSpellSystem.enemies(owner, tide.center, TIDE_RADIUS)) {
				NewSpellSystem.damage(owner, victim, TIDE_DAMAGE, element);
				Vec3 at = victim.getBoundingBox().getCenter();
				splash(level, at, element);
			}
		}
		wave(level, tide.center, element);
		playElementSound(level, tide.center, element, 1.0F, 0.90F + level.getRandom().nextFloat() * 0.25F);
	}

	private static void wave(ServerLevel level, Vec3 center, ElementType element) {
		// The mask keeps only the low 24 RGB bits of the element colour.
		int color = element == null ? ARCANE_COLOR : element.color() & 0xFFFFFF;
		DustParticleOptions dust = dust(color);
		// Rings of radius 5, 10 and 16 use round(r × 2.2) particles: 11, 22 and 35.
		double[] radii = { 5.0D, 10.0D, 16.0D };
		for (double radius : radii) {
			level.sendParticles(dust, center.x, center.y + 0.2D, center.z, (int) Math.round(radius * 2.2D), radius, 0.22D,
					radius, 0.0D);
		}
		if (element == null) {
			level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y + 0.9D, center.z, 26, 8.0D, 0.5D, 8.0D, 0.35D);
			level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 1.2D, center.z, 14, 7.2D, 0.4D, 7.2D, 0.12D);
		}
	}

	/**
	 * Per-victim hit effect; null means arcane, and each listed element has its own particles.
	 */
	private static void splash(ServerLevel level, Vec3 at, ElementType element) {
		if (element == null) {
			level.sendParticles(ParticleTypes.ENCHANT, at.x, at.y, at.z, 12, 0.45D, 0.55D, 0.45D, 0.50D);
			level.sendParticles(ParticleTypes.PORTAL, at.x, at.y, at.z, 8, 0.40D, 0.50D, 0.40D, 0.10D);
			return;
		}
		switch (element) {
			case FIRE -> {
				level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 10, 0.40D, 0.50D, 0.40D, 0.03D);
				level.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 3, 0.25D, 0.25D, 0.25D, 0.0D);
			}
			case WATER -> level.sendParticles(ParticleTypes.SPLASH, at.x, at.y, at.z, 16, 0.45D, 0.55D, 0.45D, 0.12D);
			case ICE -> {
				level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 14, 0.45D, 0.60D, 0.45D, 0.02D);
				level.sendParticles(ParticleTypes.ITEM_SNOWBALL, at.x, at.y, at.z, 6, 0.35D, 0.45D, 0.35D, 0.05D);
			}
			case LIGHTNING -> level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 16, 0.45D, 0.60D, 0.45D,
					0.12D);
			case WIND -> {
				level.sendParticles(ParticleTypes.GUST, at.x, at.y, at.z, 3, 0.35D, 0.45D, 0.35D, 0.05D);
				level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 1, 0.30D, 0.35D, 0.30D, 0.0D);
			}
			case EARTH -> level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 12, 0.45D, 0.45D, 0.45D, 0.03D);
			case NATURE -> level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, at.y, at.z, 12, 0.50D, 0.55D, 0.50D,
					0.0D);
			case METAL -> level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 14, 0.45D, 0.55D, 0.45D, 0.18D);
			case LIGHT -> level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 12, 0.45D, 0.55D, 0.45D, 0.06D);
			case POISON -> level.sendParticles(ParticleTypes.ITEM_SLIME, at.x, at.y, at.z, 10, 0.40D, 0.50D, 0.40D, 0.06D);
			case SOUND -> level.sendParticles(ParticleTypes.NOTE, at.x, at.y, at.z, 12, 0.40D, 0.50D, 0.40D, 1.0D);
			// Any element without its own case gets dust in its own colour.
			default -> level.sendParticles(dust(element.color() & 0xFFFFFF), at.x, at.y, at.z, 14, 0.45D, 0.55D, 0.45D,
					0.03D);
		}
	}

	/**
	 * Null means arcane. Each element picks a sound and scales the given volume and pitch by its
	 * own factors.
	 */
	public static void playElementSound(ServerLevel level, Vec3 at, ElementType element, float volume, float pitch) {
		if (element == null) {
			level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, volume * 0.9F,
					pitch * 1.25F);
			return;
		}
		switch (element) {
			case FIRE -> level.playSound(null, at.x, at.y, at.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, volume * 0.8F,
					pitch);
			case WATER -> level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS,
					volume * 0.8F, pitch);
			case ICE -> level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, volume * 0.7F,
					pitch * 1.35F);
			case LIGHTNING -> level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS,
					volume * 0.45F, pitch * 1.30F);
			case WIND -> level.playSound(null, at.x, at.y, at.z, SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS,
					volume * 0.9F, pitch);
			case EARTH -> level.playSound(null, at.x, at.y, at.z, SoundEvents.STONE_HIT, SoundSource.PLAYERS, volume * 0.95F,
					pitch * 0.85F);
			case NATURE -> level.playSound(null, at.x, at.y, at.z, SoundEvents.GRASS_BREAK, SoundSource.PLAYERS,
					volume * 0.9F, pitch * 1.10F);
			case METAL -> level.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, volume * 0.5F,
					pitch * 1.55F);
			case LIGHT -> level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
					volume * 0.85F, pitch * 1.40F);
			case POISON -> level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS,
					volume * 0.9F, pitch * 0.95F);
			case SOUND -> level.playSound(null, at.x, at.y, at.z, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS,
					volume, pitch * 1.20F);
			default -> level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
					volume * 0.8F, pitch);
		}
	}

	/**
	 * The closing burst always plays. notify only controls the owner's end message, with the pulse
	 * count, and the resync.
	 */
	private static void endTide(ServerLevel level, Tide tide, boolean notify) {
		level.sendParticles(dust(ARCANE_COLOR), tide.center.x, tide.center.y + 0.4D, tide.center.z, 40, 1.0D, 0.5D, 1.0D,
				0.05D);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, tide.center.x, tide.center.y + 0.6D, tide.center.z, 20, 0.8D,
				0.6D, 0.8D, 0.04D);
		level.playSound(null, tide.center.x, tide.center.y, tide.center.z, SoundEvents.AMETHYST_BLOCK_FALL,
				SoundSource.PLAYERS, 0.85F, 1.10F);
		if (!notify || level.getServer() == null) {
			return;
		}
		ServerPlayer owner = level.getServer().getPlayerList().getPlayer(tide.owner);
		if (owner != null) {
			owner.displayClientMessage(Component.translatable("message.dimensional_mana.mana_tide_end", tide.pulses), true);
			SpellSyncPayload.send(owner);
		}
	}

	/**
	 * Senses run before tides. Both skip entries from other levels, so calling this once per level
	 * per tick advances each entry once.
	 */
	public static void tickLevel(ServerLevel level, long now) {
		tickSenses(level, now);
		tickTide(level, now);
	}

	/**
	 * Expired senses are removed. While the owner is offline, dead or in another level, the entry
	 * is kept but idle until it expires.
	 */
	private static void tickSenses(ServerLevel level, long now) {
		Iterator<Map.Entry<UUID, Sense>> iterator = SENSES.entrySet().iterator();
		while (iterator.hasNext()) {
			Sense sense = iterator.next().getValue();
			if (sense.level != level) {
				continue;
			}
			if (now >= sense.until) {
				iterator.remove();
				continue;
			}
			ServerPlayer owner = level.getServer() == null ? null : level.getServer().getPlayerList().getPlayer(sense.owner);
			if (owner == null || !owner.isAlive() || owner.level() != level) {
				continue;
			}
			// Timing follows absolute game time, not cast time, so the first resync comes 1 to 20
			// ticks after the cast. The sent remaining time is at least 1.
			if (now % SENSE_RESYNC_INTERVAL == 0L) {
				ManaSensePayload.send(owner, sense.ores, sense.mobs, (int) Math.max(1L, sense.until - now));
			}
			if (now % SENSE_PARTICLE_INTERVAL != 0L) {
				continue;
			}
			markOres(level, owner, sense, false);
		}
	}

	/**
	 * Returns the remaining ticks, or 0 if there is no sense or the player has changed level. The
	 * max clamps the short window before the entry is removed.
	 */
	public static int senseTicks(ServerPlayer player) {
		Sense sense = SENSES.get(player.getUUID());
		if (sense == null || sense.level != player.serverLevel()) {
			return 0;
		}
		return (int) Math.max(0L, sense.until - player.level().getGameTime());
	}

	public static int tideTicks(ServerPlayer player) {
		Tide tide = TIDES.get(player.getUUID());
		if (tide == null || tide.level != player.serverLevel()) {
			return 0;
		}
		return (int) Math.max(0L, tide.until - player.level().getGameTime());
	}

	/**
	 * Removes both records silently. The tide's closing burst plays only if the player is still in
	 * the tide's level.
	 */
	public static void clear(ServerPlayer player) {
		Tide tide = TIDES.remove(player.getUUID());
		if (tide != null && tide.level == player.serverLevel()) {
			endTide(tide.level, tide, false);
		}
		SENSES.remove(player.getUUID());
	}

	/**
	 * Drops every record with no closing effects or messages.
	 */
	public static void clearAll() {
		SENSES.clear();
		TIDES.clear();
	}

	/**
	 * Splits 0xRRGGBB into three 0–1 channels at scale 1. For example, 0xFF8000 gives 1.0, ≈0.502
	 * and 0.0.
	 */
	private static DustParticleOptions dust(int rgb) {
		return new DustParticleOptions(new Vector3f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F,
				(rgb & 255) / 255.0F), 1.0F);
	}

	/**
	 * One player's sense; cursor is the round-robin position that markOres advances through ores.
	 */
	private static final class Sense {
		private final ServerLevel level;
		private final UUID owner;
		private final long until;
		private final List<BlockPos> ores;
		private final List<UUID> mobs;
		private int cursor;

		private Sense(ServerLevel level, UUID owner, long until, List<BlockPos> ores, List<UUID> mobs) {
			this.level = level;
			this.owner = owner;
			this.until = until;
			this.ores = ores;
			this.mobs = mobs;
		}
	}

	/**
	 * One player's tide. It ends 320 ticks after birth and first pulses one tick after birth.
	 * forceArcane makes the pulse after an elemental one arcane, and pulses counts every pulse for
	 * the end message.
	 */
	private static final class Tide {
		private final ServerLevel level;
		private final UUID owner;
		private final Vec3 center;
		private final long born;
		private final long until;
		private long nextPulse;
		private boolean forceArcane;
		private int pulses;

		private Tide(ServerLevel level, UUID owner, Vec3 center, long born) {
			this.level = level;
			this.owner = owner;
			this.center = center;
			this.born = born;
			this.until = born + TIDE_TICKS;
			this.nextPulse = born + 1L;
		}
	}
}
