/*
 * Runs two sound spells on the server: Infrasound, a single burst that damages, stuns and
 * sometimes debuffs enemies around the caster, and Soul Chord, a timed field of one to three orbs
 * circling the caster. Extra orbs are bought with mana by addOrb while a Soul Chord cast is
 * charging, kept in EXTRAS, and used up by beginSoulChord when the field is created. tickLevel
 * drives each field once per level tick: it queues staggered waves per orb, checks orb contact,
 * refreshes visuals, fires due waves and delivers damage that onIncomingDamage queued for
 * reflection. Waves and orb touches mark victims with a short sonic blast kept in entity
 * persistent data, which tickLiving turns into repeated damage. All state sits in static maps and
 * lists keyed by UUID, removed per player by clear and entirely by clearAll.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SonicSpells {
	private static final double INFRASOUND_RADIUS = 8.0D;
	private static final float INFRASOUND_DAMAGE = 20.0F;
	/**
	 * At 20 ticks per second the stun lasts 8 seconds and the debuffs 10 seconds.
	 */
	private static final int INFRASOUND_STUN_TICKS = 160;
	private static final float INFRASOUND_DEBUFF_CHANCE = 0.60F;
	private static final int INFRASOUND_DEBUFF_TICKS = 200;
	private static final int INFRASOUND_VISUAL_TICKS = 10;
	/**
	 * Caps orbs per field; stored extras are clamped to ORB_MAX - 1, so a field has one base orb
	 * plus at most two. orbPosition also spaces orbs by 2π/ORB_MAX whatever the actual count.
	 */
	public static final int ORB_MAX = 3;
	private static final double ORB_EXTRA_COST = 680.0D;
	/**
	 * Field lifetime; the cast message divides it by 20 and shows 30 seconds.
	 */
	private static final int ORB_TICKS = 600;
	private static final int WAVE_INTERVAL = 20;
	/**
	 * Every WAVE_INTERVAL ticks, orb i fires ORB_WAVE_OFFSET * i ticks later, so three orbs fire
	 * at now, now+4 and now+8.
	 */
	private static final int ORB_WAVE_OFFSET = 4;
	/**
	 * Waves reach a vertical cylinder of radius 16 and half-height 24 around the orb.
	 */
	private static final double WAVE_HORIZONTAL = 16.0D;
	private static final double WAVE_VERTICAL = 24.0D;
	private static final int WAVE_VISUAL_TICKS = 10;
	/**
	 * A blast lasts 4 ticks and hits every 2. Ticked every tick from the tick it is applied, it
	 * deals two hits (at t and t+2) and clears at t+4.
	 */
	private static final int BLAST_TICKS = 4;
	private static final int BLAST_INTERVAL = 2;
	private static final float BLAST_DAMAGE = 16.0F;
	private static final float TOUCH_DAMAGE = 48.0F;
	private static final int TOUCH_KNOCKBACK = 5;
	/**
	 * Touch cooldown is keyed only by the target's UUID, so one target is hit by at most one orb
	 * every 10 ticks across all orbs and fields.
	 */
	private static final long TOUCH_COOLDOWN = 10L;
	private static final double ORBIT_RADIUS = 2.3D;
	/**
	 * Radians added per tick; one full orbit takes about 2π / 0.021 ≈ 299 ticks.
	 */
	private static final double ORBIT_SPEED = 0.021D;
	private static final double ORB_HIT_RADIUS = 0.95D;
	/**
	 * While a field is active the owner takes 92% of incoming damage. Half of the unreduced amount
	 * is queued for reflection.
	 */
	private static final float DAMAGE_TAKEN = 0.92F;
	private static final float REFLECT_RATIO = 0.50F;
	private static final double REFLECT_RANGE = 8.0D;
	private static final int REFLECT_VISUAL_TICKS = 8;
	private static final String BLAST_UNTIL = "DimensionalManaSonicBlastUntil";
	private static final String BLAST_NEXT = "DimensionalManaSonicBlastNext";
	private static final String BLAST_CASTER = "DimensionalManaSonicBlastCaster";
	/**
	 * Extra orbs paid for during the current charge, per player. beginCharge resets the entry,
	 * beginSoulChord consumes it.
	 */
	private static final Map<UUID, Integer> EXTRAS = new HashMap<>();
	/**
	 * At most one active field per player; a recast replaces the old one.
	 */
	private static final Map<UUID, SonicField> FIELDS = new HashMap<>();
	/**
	 * Waves waiting for their tick; the whole list is scanned every level tick.
	 */
	private static final List<ScheduledWave> WAVES = new ArrayList<>();
	private static final List<PendingReflect> REFLECTS = new ArrayList<>();
	/**
	 * Next game time each target may be hit by an orb touch.
	 */
	private static final Map<UUID, Long> TOUCH_NEXT = new HashMap<>();
	/**
	 * Last game time a Soul Chord notice was shown, used as a throttle.
	 */
	private static final Map<UUID, Long> ORB_NOTICE = new HashMap<>();

	private SonicSpells() {}

	public static void beginInfrasound(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 center = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
		// The cube query is narrowed to a sphere of radius 8 measured from each entity's
		// bounding-box center.
		List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(INFRASOUND_RADIUS),
				entity -> NewSpellSystem.enemy(player, entity) && entity.getBoundingBox().getCenter().distanceToSqr(center) <= INFRASOUND_RADIUS * INFRASOUND_RADIUS);
		int affected = 0;
		for (LivingEntity entity : entities) {
			// Taken before the hit, so an entity killed by this damage is not stunned, debuffed or
			// counted in the message.
			boolean hadLife = entity.isAlive();
			sonicDamage(player, entity, INFRASOUND_DAMAGE);
			if (hadLife && entity.isAlive()) {
				NewSpellSystem.control(player, entity, NewSpellContent.STUN, INFRASOUND_STUN_TICKS);
				affected++;
				// One roll covers both debuffs, so they are applied together or not at all.
				if (player.getRandom().nextFloat() < INFRASOUND_DEBUFF_CHANCE) {
					entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, INFRASOUND_DEBUFF_TICKS, 0, false, true, true));
					entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, INFRASOUND_DEBUFF_TICKS, 0, false, true, true));
				}
				Vec3 visual = entity.getBoundingBox().getCenter();
				level.sendParticles(ParticleTypes.SONIC_BOOM, visual.x, visual.y, visual.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				level.sendParticles(ParticleTypes.END_ROD, visual.x, visual.y, visual.z, 8, 0.30D, 0.40D, 0.30D, 0.05D);
			}
		}
		// The end point is the center raised by the radius.
		SpellVisualPayload.send(player, SpellDefinition.INFRASOUND, 41, -1, center,
				center.add(0.0D, INFRASOUND_RADIUS, 0.0D), INFRASOUND_VISUAL_TICKS);
		level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 40, INFRASOUND_RADIUS * 0.45D, 0.6D, INFRASOUND_RADIUS * 0.45D, 0.03D);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.90F, 0.85F);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.85F, 0.62F);
		player.displayClientMessage(Component.translatable("message.dimensional_mana.infrasound_cast",
				(int) INFRASOUND_RADIUS, affected, (int) INFRASOUND_RADIUS), true);
		SpellSyncPayload.send(player);
	}

	public static void beginSoulChord(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		long now = level.getGameTime();
		// A missing entry gives one orb. A stored 2 gives three, and anything above 2 is clamped
		// to three.
		int extra = Math.max(0, Math.min(ORB_MAX - 1, EXTRAS.getOrDefault(player.getUUID(), 0)));
		EXTRAS.remove(player.getUUID());
		// Recasting ends the old field with its end visual. Waves already queued under this owner
		// stay in WAVES and fire from the new field's orbs when their orb index still exists.
		SonicField old = FIELDS.remove(player.getUUID());
		if (old != null) {
			sendEndVisual(old);
		}
		SonicField field = new SonicField(level, player.getUUID(), player.getId(), now, 1 + extra);
		FIELDS.put(player.getUUID(), field);
		sendOrbVisual(field, true);
		Vec3 center = player.position().add(0.0D, player.getBbHeight() * 0.70D, 0.0D);
		level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 38, 1.10D, 0.90D, 1.10D, 0.08D);
		level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.0F, 1.15F);
		level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 0.75F);
		// Duration is shown in seconds.
		player.displayClientMessage(Component.translatable("message.dimensional_mana.soul_chord_cast",
				field.orbs, ORB_TICKS / 20), true);
		SpellSyncPayload.send(player);
	}

	/**
	 * Reports the clamped extra count only while a Soul Chord cast is in progress; otherwise 0.
	 */
	public static int extras(ServerPlayer player) {
		if (!castingSoulChord(player)) {
			return 0;
		}
		return Math.max(0, Math.min(ORB_MAX - 1, EXTRAS.getOrDefault(player.getUUID(), 0)));
	}

	/**
	 * Drops any extras paid for during an earlier charge, so each charge starts from zero.
	 */
	public static void beginCharge(ServerPlayer player) {
		if (player != null) {
			EXTRAS.remove(player.getUUID());
		}
	}

	public static void addOrb(ServerPlayer player) {
		if (!castingSoulChord(player)) {
			return;
		}
		int count = EXTRAS.getOrDefault(player.getUUID(), 0);
		// Stops at two extras and shows the full notice, throttled to once per 10 ticks.
		if (count >= ORB_MAX - 1) {
			notifyOnce(player, ORB_NOTICE, 10, "message.dimensional_mana.soul_chord_full", ORB_MAX);
			return;
		}
		// Affordability is judged on the attribute-reduced cost, rounded up for the message.
		double cost = SpellAttributes.reducedManaCost(player, ORB_EXTRA_COST);
		if (!ManaCheats.hasMana(player, cost)) {
			notifyMana(player, (int) Math.ceil(cost));
			return;
		}
		// If spending fails here, the method returns with no message and nothing is added.
		if (!ManaData.spendMana(player, ORB_EXTRA_COST)) {
			return;
		}
		SpellCasting.syncMana(player);
		EXTRAS.put(player.getUUID(), count + 1);
		player.displayClientMessage(Component.translatable("message.dimensional_mana.soul_chord_add",
				count + 1, ORB_MAX - 1), true);
		// Pitch rises with each orb: the first chime plays at 0.95, the second at 1.02.
		player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.80F, 0.95F + count * 0.07F);
		player.playNotifySound(SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 0.55F, 1.35F + count * 0.05F);
		SpellSyncPayload.send(player);
	}

	public static boolean isSonic(DamageSource source) {
		return SpellDamage.isSonic(source);
	}

	private static void notifyMana(ServerPlayer player, int cost) {
		notifyOnce(player, ORB_NOTICE, 10, "message.dimensional_mana.soul_chord_no_mana", cost);
	}

	/**
	 * Shows the message only if at least interval ticks have passed since the last one for this
	 * player. Both Soul Chord notices share ORB_NOTICE, so they also share one throttle.
	 */
	private static void notifyOnce(ServerPlayer player, Map<UUID, Long> store, int interval, String key, int value) {
		long now = player.level().getGameTime();
		Long last = store.get(player.getUUID());
		if (last == null || now - last >= interval) {
			store.put(player.getUUID(), now);
			player.displayClientMessage(Component.translatable(key, value), true);
		}
	}

	/**
	 * True only when the current cast snapshot is Soul Chord and has a positive total duration.
	 */
	private static boolean castingSoulChord(ServerPlayer player) {
		SpellCasting.CastSnapshot cast = SpellCasting.snapshot(player);
		return SpellDefinition.SOUL_CHORD.id().equals(cast.spellId()) && cast.totalTicks() > 0;
	}

	/**
	 * Scales the base damage by spell attributes, then by the sound element reaction, and skips
	 * the hit if the result is zero or less. Returns whether the sonic hit landed.
	 */
	private static boolean sonicDamage(LivingEntity caster, LivingEntity victim, float damage) {
		if (caster == null || victim == null || victim.level().isClientSide || !victim.isAlive()
				|| !(caster.level() instanceof ServerLevel level)) {
			return false;
		}
		float amount = SpellAttributes.calculateSpellDamage(caster, victim, damage);
		amount = ElementReactionSystem.elementalDamage(caster, victim, ElementType.SOUND, amount);
		if (amount <= 0.0F) {
			return false;
		}
		boolean hit = SpellDamage.hitSonic(level, caster, victim, amount);
		if (hit) {
			caster.setLastHurtMob(victim);
		}
		// Under polarity disorder the invulnerability window is cleared, so the next hit can land
		// at once.
		if (victim.hasEffect(NewSpellContent.POLARITY_DISORDER)) {
			victim.invulnerableTime = 0;
		}
		return hit;
	}

	/**
	 * Same as sonicDamage but skips spell attribute scaling; only the element reaction changes the
	 * raw reflected amount.
	 */
	private static boolean sonicReflectDamage(LivingEntity caster, LivingEntity victim, float raw) {
		if (caster == null || victim == null || victim.level().isClientSide || !victim.isAlive()
				|| !(caster.level() instanceof ServerLevel level)) {
			return false;
		}
		float amount = ElementReactionSystem.elementalDamage(caster, victim, ElementType.SOUND, raw);
		if (amount <= 0.0F) {
			return false;
		}
		boolean hit = SpellDamage.hitSonic(level, caster, victim, amount);
		if (hit) {
			caster.setLastHurtMob(victim);
		}
		if (victim.hasEffect(NewSpellContent.POLARITY_DISORDER)) {
			victim.invulnerableTime = 0;
		}
		return hit;
	}

	/**
	 * Reapplying restarts the 4-tick window and sets the next hit to now, so the following
	 * tickBlast hits at once. When caster is null or the victim itself, any caster stored earlier
	 * is left in place.
	 */
	private static void applyBlast(LivingEntity caster, LivingEntity victim) {
		if (victim == null || victim.level().isClientSide || !victim.isAlive()) {
			return;
		}
		long now = victim.level().getGameTime();
		victim.addEffect(new MobEffectInstance(NewSpellContent.SONIC_BLAST, BLAST_TICKS, 0, false, true, true));
		CompoundTag data = victim.getPersistentData();
		data.putLong(BLAST_UNTIL, now + BLAST_TICKS);
		data.putLong(BLAST_NEXT, now);
		if (caster != null && caster != victim) {
			data.putUUID(BLAST_CASTER, caster.getUUID());
		}
	}

	/**
	 * True while the stored blast window has not yet passed at the current game time.
	 */
	public static boolean blastForced(LivingEntity victim) {
		if (victim == null || !victim.isAlive()) {
			return false;
		}
		return victim.getPersistentData().getLong(BLAST_UNTIL) > victim.level().getGameTime();
	}

	private static void tickBlast(LivingEntity victim, CompoundTag data, long now) {
		long until = data.getLong(BLAST_UNTIL);
		// getLong gives 0 for a missing key, so entities that were never blasted return here.
		if (until <= 0L) {
			return;
		}
		// When the blast expires or the victim dies, all three keys are removed.
		if (!victim.isAlive() || now >= until) {
			data.remove(BLAST_UNTIL);
			data.remove(BLAST_NEXT);
			data.remove(BLAST_CASTER);
			return;
		}
		// Clamped so the int effect duration cannot overflow.
		int remaining = (int) Math.min(Integer.MAX_VALUE, until - now);
		MobEffectInstance current = victim.getEffect(NewSpellContent.SONIC_BLAST);
		// The effect is re-added only when its duration lags the window by more than 2 ticks. For
		// example, remaining 4 and duration 1 gives 3 < 4, so the effect is renewed at 4.
		if (current == null || current.getDuration() + BLAST_INTERVAL < remaining) {
			victim.addEffect(new MobEffectInstance(NewSpellContent.SONIC_BLAST,
					remaining, 0, false, true, true));
		}
		long next = data.getLong(BLAST_NEXT);
		// A missing next-hit time counts as due now.
		if (next <= 0L) {
			next = now;
		}
		if (now < next) {
			return;
		}
		data.putLong(BLAST_NEXT, now + BLAST_INTERVAL);
		UUID casterId = data.hasUUID(BLAST_CASTER) ? data.getUUID(BLAST_CASTER) : null;
		LivingEntity caster = victim;
		// The stored caster is looked up only in the victim's level. If it is not found, the
		// victim is used as the source of its own damage.
		if (casterId != null && victim.level() instanceof ServerLevel level && level.getEntity(casterId) instanceof LivingEntity living) {
			caster = living;
		}
		sonicDamage(caster, victim, BLAST_DAMAGE);
		if (victim.level() instanceof ServerLevel level) {
			Vec3 center = victim.getBoundingBox().getCenter();
			level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 5,
					0.25D, 0.35D, 0.25D, 0.04D);
			level.playSound(null, victim.blockPosition(), SoundEvents.WARDEN_ATTACK_IMPACT,
					SoundSource.PLAYERS, 0.35F, 1.55F);
		}
	}

	private static void emitWave(SonicField field, Vec3 source, LivingEntity caster) {
		ServerLevel level = field.level;
		AABB area = new AABB(source.add(-WAVE_HORIZONTAL, -WAVE_VERTICAL, -WAVE_HORIZONTAL),
				source.add(WAVE_HORIZONTAL, WAVE_VERTICAL, WAVE_HORIZONTAL));
		// The box query is narrowed to a true cylinder: horizontal distance from the orb up to 16
		// and vertical distance up to 24.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area, entity -> {
			if (!NewSpellSystem.enemy(caster, entity)) {
				return false;
			}
			Vec3 center = entity.getBoundingBox().getCenter();
			double dx = center.x - source.x;
			double dz = center.z - source.z;
			return dx * dx + dz * dz <= WAVE_HORIZONTAL * WAVE_HORIZONTAL
					&& Math.abs(center.y - source.y) <= WAVE_VERTICAL;
		});
		for (LivingEntity target : targets) {
			applyBlast(caster, target);
			Vec3 center = target.getBoundingBox().getCenter();
			level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 4, 0.25D, 0.30D, 0.25D, 0.04D);
		}
		SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.SOUL_CHORD.id(),
				41, -1, -1, source, source.add(0.0D, WAVE_HORIZONTAL, 0.0D), WAVE_VISUAL_TICKS);
		// The wave visual reaches players within 64 blocks of the orb.
		PacketDistributor.sendToPlayersNear(level, null, source.x, source.y, source.z, 64.0D, payload,
				new CustomPacketPayload[0]);
		level.playSound(null, source.x, source.y, source.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.55F, 1.35F);
	}

	/**
	 * Applies only to server players whose field is in their current level, and leaves damage that
	 * bypasses invulnerability alone. For example, 10 damage is reduced to 9.2, and an attacker
	 * within 8 blocks gets 5 queued for the next tick.
	 */
	public static float onIncomingDamage(LivingEntity entity, DamageSource source, float amount) {
		if (!(entity instanceof ServerPlayer player) || amount <= 0.0F) {
			return amount;
		}
		SonicField field = FIELDS.get(player.getUUID());
		if (field == null || field.level != player.serverLevel()) {
			return amount;
		}
		if (source == null || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return amount;
		}
		// Nearby living attackers get part of the hit sent back on the next tick.
		if (source.getEntity() instanceof LivingEntity living && living != player
				&& living.isAlive() && living.distanceToSqr(player) <= REFLECT_RANGE * REFLECT_RANGE) {
			long now = player.level().getGameTime();
			REFLECTS.add(new PendingReflect(player.serverLevel(), player.getUUID(), living.getUUID(),
					amount * REFLECT_RATIO, now + 1L));
		}
		return amount * DAMAGE_TAKEN;
	}

	/**
	 * Due entries are removed even when the caster or target is gone, so they never linger. Range
	 * is checked again at delivery time.
	 */
	private static void tickReflects(ServerLevel level, long now) {
		Iterator<PendingReflect> iterator = REFLECTS.iterator();
		while (iterator.hasNext()) {
			PendingReflect reflect = iterator.next();
			if (reflect.level() != level || reflect.at() > now) {
				continue;
			}
			iterator.remove();
			if (!(level.getEntity(reflect.caster()) instanceof ServerPlayer caster) || !caster.isAlive()) {
				continue;
			}
			if (!(level.getEntity(reflect.target()) instanceof LivingEntity target) || !target.isAlive()
					|| target.distanceToSqr(caster) > REFLECT_RANGE * REFLECT_RANGE) {
				continue;
			}
			sonicReflectDamage(caster, target, reflect.amount());
			Vec3 face = caster.getEyePosition();
			Vec3 center = target.getBoundingBox().getCenter();
			Vec3 delta = center.subtract(face);
			// The beam is capped at 8 blocks from the eyes; a target 10 blocks away gets a beam
			// ending 8 blocks along that direction.
			Vec3 end = delta.length() > REFLECT_RANGE ? face.add(delta.normalize().scale(REFLECT_RANGE)) : center;
			SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.SOUL_CHORD.id(),
					42, caster.getId(), -1, face, end, REFLECT_VISUAL_TICKS);
			PacketDistributor.sendToPlayersNear(level, null, face.x, face.y, face.z, 64.0D, payload,
					new CustomPacketPayload[0]);
			level.playSound(null, face.x, face.y, face.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.75F, 1.15F);
			level.sendParticles(ParticleTypes.SONIC_BOOM, face.x, face.y, face.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	public static void tickLevel(ServerLevel level, long now) {
		// Iterates a copy because endField removes entries from FIELDS during the loop.
		for (SonicField field : new ArrayList<>(FIELDS.values())) {
			if (field.level != level) {
				continue;
			}
			Entity owner = level.getEntity(field.owner);
			// A field ends when its owner is missing, dead, in another level, or its time is up.
			if (!(owner instanceof ServerPlayer player) || !player.isAlive() || player.serverLevel() != level || now >= field.until) {
				endField(field);
				continue;
			}
			field.angle += ORBIT_SPEED;
			if (now >= field.nextWave) {
				field.nextWave = now + WAVE_INTERVAL;
				for (int i = 0; i < field.orbs; i++) {
					WAVES.add(new ScheduledWave(level, field.owner, i, now + ORB_WAVE_OFFSET * (long) i));
				}
			}
			// Orb contact is checked every tick for each orb.
			for (int orb = 0; orb < field.orbs; orb++) {
				touchOrb(field, player, orb, now);
			}
			// Orb visuals are resent every 20 ticks, each with the full ORB_TICKS duration.
			if (now >= field.nextVisual) {
				field.nextVisual = now + 20L;
				sendOrbVisual(field, false);
			}
		}
		Iterator<ScheduledWave> waves = WAVES.iterator();
		while (waves.hasNext()) {
			ScheduledWave wave = waves.next();
			if (wave.level() != level || wave.at() > now) {
				continue;
			}
			waves.remove();
			SonicField field = FIELDS.get(wave.owner());
			// Waves whose field has ended, or whose orb index is beyond the current orb count, are
			// dropped without firing.
			if (field == null || field.level != level || wave.orb() >= field.orbs) {
				continue;
			}
			if (level.getEntity(field.owner) instanceof LivingEntity caster && caster.isAlive()) {
				emitWave(field, orbPosition(field, wave.orb()), caster);
			}
		}
		tickReflects(level, now);
		// Every 200 ticks, entries for entities not found in this level are pruned. Pending extras
		// are kept while their player is online in any level.
		if (now % 200L == 0L) {
			EXTRAS.keySet().removeIf(id -> level.getServer().getPlayerList().getPlayer(id) == null);
			TOUCH_NEXT.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
			ORB_NOTICE.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
		}
	}

	private static void touchOrb(SonicField field, ServerPlayer caster, int index, long now) {
		ServerLevel level = field.level;
		Vec3 orb = orbPosition(field, index);
		// The search box is padded one block beyond the hit radius. The exact check then uses the
		// distance from the orb to the nearest point of each bounding box.
		AABB area = new AABB(orb, orb).inflate(ORB_HIT_RADIUS + 1.0D);
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> NewSpellSystem.enemy(caster, entity) &&
						entity.getBoundingBox().distanceToSqr(orb) <= ORB_HIT_RADIUS * ORB_HIT_RADIUS);
		for (LivingEntity target : targets) {
			long next = TOUCH_NEXT.getOrDefault(target.getUUID(), 0L);
			if (now < next) {
				continue;
			}
			// The cooldown is set before damage, so a target hit and killed still gets an entry;
			// later pruning clears it.
			TOUCH_NEXT.put(target.getUUID(), now + TOUCH_COOLDOWN);
			sonicDamage(caster, target, TOUCH_DAMAGE);
			// Targets killed by the touch get no knockback, blast or effects.
			if (!target.isAlive()) {
				continue;
			}
			NewSpellSystem.knock(orb, target, TOUCH_KNOCKBACK);
			applyBlast(caster, target);
			level.sendParticles(ParticleTypes.SONIC_BOOM, orb.x, orb.y, orb.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			level.sendParticles(ParticleTypes.END_ROD, orb.x, orb.y, orb.z, 10, 0.35D, 0.35D, 0.35D, 0.08D);
			level.playSound(null, orb.x, orb.y, orb.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.45F, 1.55F);
			SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.SOUL_CHORD.id(),
					43, -1, -1, orb, orb, 6);
			PacketDistributor.sendToPlayersNear(level, null, orb.x, orb.y, orb.z, 48.0D, payload,
					new CustomPacketPayload[0]);
		}
	}

	public static Vec3 orbPosition(SonicField field, int index) {
		Entity owner = field.level.getEntity(field.owner);
		// If the owner is not loaded, the orbit is centered on the world origin.
		Vec3 center = owner == null ? Vec3.ZERO : owner.position().add(0.0D, owner.getBbHeight() * 0.65D, 0.0D);
		// Spacing is 2π/ORB_MAX, so with two orbs they sit 120 degrees apart rather than opposite.
		double angle = field.angle + (Math.PI * 2.0D / ORB_MAX) * index;
		// A vertical bob of at most ±0.18 blocks, phase-shifted per orb.
		double bob = Math.sin(field.angle * 1.7D + index * 1.4D) * 0.18D;
		return center.add(Math.cos(angle) * ORBIT_RADIUS, bob, Math.sin(angle) * ORBIT_RADIUS);
	}

	private static void sendOrbVisual(SonicField field, boolean cast) {
		Entity owner = field.level.getEntity(field.owner);
		Vec3 center = owner == null ? Vec3.ZERO : owner.position();
		// The end point is the center raised by the orb count.
		SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.SOUL_CHORD.id(),
				39,
				field.ownerEntityId, -1, center, center.add(0.0D, field.orbs, 0.0D), ORB_TICKS);
		PacketDistributor.sendToPlayersNear(field.level, null, center.x, center.y, center.z, 96.0D, payload,
				new CustomPacketPayload[0]);
	}

	private static void sendEndVisual(SonicField field) {
		Entity owner = field.level.getEntity(field.owner);
		Vec3 center = owner == null ? Vec3.ZERO : owner.position();
		SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.SOUL_CHORD.id(),
				40, field.ownerEntityId, -1, center, center, 1);
		PacketDistributor.sendToPlayersNear(field.level, null, center.x, center.y, center.z, 96.0D, payload,
				new CustomPacketPayload[0]);
	}

	/**
	 * The field is removed only if it is still the registered one, so ending a replaced field
	 * cannot remove its successor. Pending reflects are left in place.
	 */
	private static void endField(SonicField field) {
		if (FIELDS.get(field.owner) == field) {
			FIELDS.remove(field.owner);
		}
		WAVES.removeIf(wave -> wave.owner().equals(field.owner) && wave.level() == field.level);
		sendEndVisual(field);
		if (field.level.getEntity(field.owner) instanceof ServerPlayer player) {
			player.displayClientMessage(Component.translatable("message.dimensional_mana.soul_chord_end"), true);
		}
	}

	/**
	 * Client-side entities are skipped; blast damage runs only on the server.
	 */
	public static void tickLiving(LivingEntity victim) {
		if (victim.level().isClientSide) {
			return;
		}
		tickBlast(victim, victim.getPersistentData(), victim.level().getGameTime());
	}

	/**
	 * TOUCH_NEXT is not touched, since it is keyed by targets rather than by the player.
	 */
	public static void clear(ServerPlayer player) {
		EXTRAS.remove(player.getUUID());
		ORB_NOTICE.remove(player.getUUID());
		SonicField field = FIELDS.remove(player.getUUID());
		if (field != null) {
			sendEndVisual(field);
		}
		WAVES.removeIf(wave -> wave.owner().equals(player.getUUID()));
		REFLECTS.removeIf(reflect -> reflect.caster().equals(player.getUUID()));
	}

	public static void clearAll() {
		EXTRAS.clear();
		FIELDS.clear();
		WAVES.clear();
		REFLECTS.clear();
		TOUCH_NEXT.clear();
		ORB_NOTICE.clear();
	}

	/**
	 * Per-player Soul Chord state. The angle starts at game time × ORBIT_SPEED, so orb phase
	 * depends on when the field was cast. The first wave is due 20 ticks after the cast.
	 */
	private static final class SonicField {
		final ServerLevel level;
		final UUID owner;
		final int ownerEntityId;
		final long born;
		final long until;
		final int orbs;
		long nextWave;
		long nextVisual;
		double angle;

		SonicField(ServerLevel level, UUID owner, int ownerEntityId, long now, int orbs) {
			this.level = level;
			this.owner = owner;
			this.ownerEntityId = ownerEntityId;
			this.born = now;
			this.until = now + ORB_TICKS;
			this.orbs = orbs;
			this.nextWave = now + WAVE_INTERVAL;
			this.nextVisual = now;
			this.angle = now * ORBIT_SPEED;
		}
	}

	/**
	 * One delayed wave from orb index orb of owner's field, due at game time at.
	 */
	private record ScheduledWave(ServerLevel level, UUID owner, int orb, long at) {}

	/**
	 * Damage to send back from the field owner (caster) to the attacker (target) at game time at.
	 */
	private record PendingReflect(ServerLevel level, UUID caster, UUID target, float amount, long at) {}
}
