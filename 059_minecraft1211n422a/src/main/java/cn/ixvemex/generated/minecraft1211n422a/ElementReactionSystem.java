/*
 * Runs the server-side elemental reaction rules for living entities, with each element carried on
 * a target as a timed mob effect. When a hit lands, elementalDamage scales the damage, finds a
 * reaction against the target's other attached elements, and shortens or doubles attachment
 * durations. It then applies that reaction's damage scaling and side effects. Longer follow-ups
 * are kept in static maps and lists keyed by entity UUID. tick(living) must run for each entity
 * every game tick to advance those follow-ups and expire attribute modifiers, whose end times sit
 * in the entity's persistent NBT, and clearAll empties every static store.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ElementReactionSystem {
	/**
	 * Minimum gap in game ticks between reactions on one target: a reaction at tick 100 blocks
	 * ticks 100 to 109 and allows tick 110.
	 */
	private static final long REACTION_COOLDOWN = 10;
	/**
	 * Base arcane attachment length before the caster's equipment multiplier; attachArcane scales
	 * it.
	 */
	public static final int ARCANE_ATTACHMENT_TICKS = 140;
	private static final int ECHO_TICKS = 200;
	private static final int FREEZE_TICKS = 120;
	/**
	 * Freeze damage is tied to absolute game time (now % 20 == 0), not to when the freeze began,
	 * so the first hit comes 0 to 19 ticks after freezing.
	 */
	private static final int FREEZE_DAMAGE_INTERVAL = 20;
	private static final float FREEZE_DAMAGE = 2.0F;
	/**
	 * Target UUID to the game tick of its last reaction, read by reactionCoolingDown; entries are
	 * dropped only by clearAll.
	 */
	private static final Map<UUID, Long> LAST_REACTION = new HashMap<>();
	/**
	 * These three maps hold periodic reaction effects per target: the caster to credit, the end
	 * tick and the next tick to act on.
	 */
	private static final Map<UUID, TimedCasterState> BURNING = new HashMap<>();
	private static final Map<UUID, TimedCasterState> CORRUPTED = new HashMap<>();
	private static final Map<UUID, TimedCasterState> SPREADING = new HashMap<>();
	/**
	 * Target UUID to the tick a normal freeze ends; tick removes the entry once that tick has
	 * passed.
	 */
	private static final Map<UUID, Long> FROZEN = new HashMap<>();
	/* 深度冻结 */
	private static final Map<UUID, DeepFreeze> DEEP_FROZEN = new HashMap<>();
	/**
	 * Direct hits a deep freeze absorbs before deepFreezeHit clears it.
	 */
	private static final int DEEP_FREEZE_HITS = 4;
	/**
	 * Interval in ticks at which tick re-attaches ice to a deep-frozen target.
	 */
	private static final int DEEP_FREEZE_REFRESH = 80;
	/**
	 * Target UUID to the tick blindness ends, read by attackMisses as the attacker's state.
	 */
	private static final Map<UUID, Long> BLINDED = new HashMap<>();
	/**
	 * Scheduled overload blasts and arcane echo hits, resolved by tickPending and tickPendingEcho
	 * once their tick arrives.
	 */
	private static final List<PendingAreaDamage> PENDING_DAMAGE = new ArrayList<>();
	private static final List<PendingEchoDamage> PENDING_ECHO_DAMAGE = new ArrayList<>();
	/**
	 * These ids name the transient attribute modifiers and, through modifierKey, the
	 * persistent-data keys holding their end ticks.
	 */
	private static final ResourceLocation SUPERCONDUCT_ARMOR = id("superconduct_armor");
	private static final ResourceLocation MIRE_SPEED = id("mire_speed");
	private static final ResourceLocation MIRE_JUMP = id("mire_jump");
	private static final ResourceLocation SMELT_ARMOR = id("smelt_armor");

	/**
	 * next keeps caster and end tick, moves the next action tick and clears firstDamage, so only
	 * the first periodic hit passes true to calculateSecondarySpellDamage.
	 */
	private record TimedCasterState(UUID caster, long expiresAt, long nextAt, boolean firstDamage) {
		TimedCasterState next(long time) {
			return new TimedCasterState(caster, expiresAt, time, false);
		}
	}

	/**
	 * Both records keep the ServerLevel they were made in; the tick handlers compare it by
	 * identity so each entry resolves only in its own level.
	 */
	private record PendingAreaDamage(UUID caster, UUID center, ServerLevel level, float damage, long at) {}
	private record PendingEchoDamage(UUID caster, UUID target, ServerLevel level, float damage, long at) {}
	/**
	 * refresh takes the next refresh tick itself (tick passes now + 80); hit lowers hitsLeft by
	 * one and changes nothing else.
	 */
	private record DeepFreeze(UUID caster, long expiresAt, long nextRefresh, int hitsLeft, float damageBonus, float reactionBonus) {
		DeepFreeze refresh(long time) {
			return new DeepFreeze(caster, expiresAt, time, hitsLeft, damageBonus, reactionBonus);
		}
		DeepFreeze hit() {
			return new DeepFreeze(caster, expiresAt, nextRefresh, hitsLeft - 1, damageBonus, reactionBonus);
		}
	}
	/**
	 * existing is the element already on the target that takes part; for CHARGE it is the incoming
	 * element itself.
	 */
	private record Match(Reaction reaction, ElementType existing) {}

	private ElementReactionSystem() {
		// Utility class
	}

	/**
	 * Returns the damage to deal and applies all reaction side effects, while reactionDamage is
	 * tracked separately for echoes and parasites. Equipment multipliers come first, then element
	 * bonuses, then the reaction. Example: 10 fire on a frozen target with fire vulnerability
	 * gives 10 × 1.5 × 1.35 = 20.25 before any reaction.
	 */
	public static float elementalDamage(LivingEntity caster, LivingEntity target, ElementType incoming, float damage) {
		// A null element or dead target returns the damage unchanged and attaches nothing.
		if (incoming == null || !target.isAlive()) {
			return damage;
		}
		long now = target.level().getGameTime();
		double ringDamage = MagicEquipment.spellDamageMultiplier(caster, incoming.id());
		if (ringDamage != 1.0) {
			damage *= (float) ringDamage;
		}
		double coreDamage = ResonanceCore.spellDamageMultiplier(caster, incoming.id());
		if (coreDamage != 1.0) {
			damage *= (float) coreDamage;
		}
		// Flame cages take the scaled water or ice damage before element bonuses and reactions
		// apply.
		if (incoming == ElementType.WATER || incoming == ElementType.ICE) {
			NewSpellSystem.damageFlameCage(target, damage);
		}
		if (incoming == ElementType.SOUND && target.hasEffect(NewSpellContent.TINNITUS)) {
			damage *= 1.3F;
		}
		// Only a normal freeze in FROZEN counts here; a deep freeze alone gives no fire bonus.
		if (incoming == ElementType.FIRE && FROZEN.getOrDefault(target.getUUID(), 0L) > now) {
			damage *= 1.5F;
		}
		if (incoming == ElementType.FIRE && target.hasEffect(NewSpellContent.FIRE_VULNERABILITY)) {
			damage *= 1.35F;
		}
		if (incoming == ElementType.LIGHT && target.getType().is(EntityTypeTags.UNDEAD)) {
			damage *= 1.3F;
		}
		// The poison multiplier can reduce the damage to zero, and onPoisonDamage runs only if
		// some damage is left.
		if (incoming == ElementType.POISON) {
			damage *= PoisonSpells.poisonVulnerability(target);
			if (damage > 0.0F) {
				PoisonSpells.onPoisonDamage(target);
			}
		}
		if (incoming == ElementType.LIGHT) {
			PoisonSpells.onLightDamage(caster, target, damage);
		}
		if (incoming == ElementType.NATURE && damage > 0.0F) {
			WoodSpells.stingOnWoodHit(target);
		}
		// With no reaction, or during cooldown, the incoming element just attaches; attach never
		// shortens an existing attachment.
		Match match = findMatch(target, incoming);
		if (match == null || reactionCoolingDown(target, now)) {
			attach(target, incoming, attachmentTicks(caster, incoming));
			return damage;
		}
		Reaction reaction = match.reaction();
		// A blocked freeze falls back to plain attachment and records no cooldown, so another
		// reaction can still happen in the same tick.
		if (reaction == Reaction.FREEZE && !canFreezeByReaction(target, damage)) {
			attach(target, incoming, attachmentTicks(caster, incoming));
			return damage;
		}

		// Both durations are read before consume or charge change the effects; incomingTicks is at
		// least a fresh attachment's length.
		int existingTicks = remaining(target, match.existing());
		int incomingTicks = Math.max(remaining(target, incoming), attachmentTicks(caster, incoming));
		// CHARGE doubles the incoming element's duration, while every other reaction spends
		// attachment through consume.
		if (reaction == Reaction.CHARGE) {
			charge(target, incoming, incomingTicks);
		} else {
			consume(target, match.existing(), existingTicks, incoming, incomingTicks);
		}
		// The cooldown is stored before the reaction effects run, so any nested elementalDamage
		// call on this target in the same tick attaches instead of reacting.
		LAST_REACTION.put(target.getUUID(), now);
		announceReaction(caster, target, reaction);
		// The deep freeze bonus scales the base damage before the switch, so it multiplies with
		// the reaction factor: a 0.5 bonus and vaporize turn 10 into 30.
		if (deepFrozen(target)) {
			damage *= deepFreezeReactionMultiplier(target);
		}
		// Decided before the switch, so a CHARGE never fires an echo, even when the target already
		// carries ARCANE_ECHO.
		boolean echo = reaction != Reaction.CHARGE && target.hasEffect(GeneratedMod.ARCANE_ECHO);
		// Compared after the switch to tell whether the reaction scaled the direct hit, which
		// decides whether the ring reaction multiplier also applies to it.
		float beforeReaction = damage;
		float reactionDamage = 0.0F;
		switch (reaction) {
			case VAPORIZE -> { damage *= 2.0F; reactionDamage = damage; }
			// With reaction vulnerability 0.5, 10 damage becomes 10 × 1.8 × 1.5 = 27.
			case MELT -> { damage *= (float) (1.8 * (1.0 + MobCombatSystem.reactionVulnerability(target, "melt"))); reactionDamage = damage; }
			// Overload leaves the direct hit unchanged and queues 2.5 × damage as an area blast
			// one tick later, centred on the target, which it also hits.
			case OVERLOAD -> {
				reactionDamage = damage * 2.5F;
				PENDING_DAMAGE.add(new PendingAreaDamage(caster.getUUID(), target.getUUID(), server(target), reactionDamage, now + 1));
				knockFrom(target.position(), target, 1.1);
			}
			case ELECTRO_CHARGED -> {
				// A lightning slime absorbs the reaction: both direct and reaction damage become
				// zero and break leaves the switch before any chain.
				if (target instanceof ElementalSlime slime && slime.variant() == ElementalSlimeVariant.LIGHTNING) {
					slime.absorbElectroCharged();
					damage = 0.0F;
					reactionDamage = 0.0F;
					break;
				}
				// With 10 damage the chain starts at 2.4 and falls by 0.9 per hop (2.4, 2.16,
				// 1.944 …) over up to 5 wet targets within 8 blocks.
				reactionDamage = damage * 0.24F;
				chain(caster, target, ElementType.WATER, ElementType.LIGHTNING, reactionDamage, 5, 8.0, 0.9F);
			}
			case SUPERCONDUCT -> {
				damage *= 1.5F;
				reactionDamage = damage;
				// Halves the target's total armor for 160 ticks unless the target is immune to
				// armor break.
				if (!MetalSpells.immuneToArmorBreak(target)) timedModifier(target, Attributes.ARMOR, SUPERCONDUCT_ARMOR, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 160);
			}
			case CATALYZE -> { damage *= 1.4F; reactionDamage = damage; }
			case FREEZE -> {
				// Freeze leaves the damage as it is; slowness and mining fatigue at amplifier 9
				// last as long as the FROZEN entry.
				reactionDamage = damage;
				FROZEN.put(target.getUUID(), now + FREEZE_TICKS);
				freezeSolid(target);
				target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FREEZE_TICKS, 9, false, true, true));
				target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FREEZE_TICKS, 9, false, false, true));
			}
			case CHARGE -> target.addEffect(new MobEffectInstance(GeneratedMod.ARCANE_ECHO, ECHO_TICKS, 0, false, true, true));
			// Burning deals no immediate damage. If tick runs every tick it hits at now+20, +40 …
			// +120, six times, because expiry is checked with >.
			case BURNING -> BURNING.put(target.getUUID(), new TimedCasterState(caster.getUUID(), now + 120, now + 20, true));
			case CORRUPTION -> corruptPoison(caster, target, now);
			// Swirl spreads whichever element is not wind to entities within 5 blocks; duration
			// uses the ticks read before consume.
			case SWIRL -> {
				ElementType spread = incoming == ElementType.WIND ? match.existing() : incoming;
				int duration = incoming == ElementType.WIND ? existingTicks : incomingTicks;
				spreadAttachment(target, spread, 5.0, duration);
				WindSpells.windAssaultBlast(caster, target);
			}
			// Mire cuts speed by 60% and jump strength by 50% for 100 ticks, unless the target
			// wears rain boots.
			case MIRE -> { reactionDamage = damage; if (!RainBootsItem.worn(target)) { timedModifier(target, Attributes.MOVEMENT_SPEED, MIRE_SPEED, -0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 100); timedModifier(target, Attributes.JUMP_STRENGTH, MIRE_JUMP, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 100); } }
			// Spread produces no reaction damage and makes the target pass nature to neighbours
			// every 20 ticks for 60 ticks.
			case SPREAD -> SPREADING.put(target.getUUID(), new TimedCasterState(caster.getUUID(), now + 60, now + 20, false));
			case SMELT -> { reactionDamage = damage; if (!MetalSpells.immuneToArmorBreak(target)) timedModifier(target, Attributes.ARMOR, SMELT_ARMOR, -0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 120); }
			case PURIFY -> { damage = purify(target, damage); reactionDamage = damage; }
			// Shockwave hops to any living entity nearby, with decay 1.0, so every hop starts from
			// 15% of the damage before spell resistance.
			case SHOCKWAVE -> { reactionDamage = damage * 0.15F; chain(caster, target, null, ElementType.SOUND, reactionDamage, 5, 8.0, 1.0F); }
			case BLIND -> { reactionDamage = damage; BLINDED.put(target.getUUID(), now + 60); target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, true, true)); }
		}
		// The ring multiplier always scales reactionDamage but scales direct damage only if the
		// switch changed it. Example with 1.2: vaporize 10→20 gives 24 and 24; overload keeps 10
		// direct but queues 30.
		double ringReaction = MagicEquipment.reactionMultiplier(caster, incoming.id(), match.existing().id());
		if (ringReaction != 1.0) {
			reactionDamage = (float) (reactionDamage * ringReaction);
			if (damage != beforeReaction) {
				damage *= (float) ringReaction;
			}
		}
		// An echo takes the ARCANE_ECHO effect and queues 30% of the reaction damage for the next
		// tick; a reaction with no damage leaves the echo in place.
		if (echo && reactionDamage > 0.0F) {
			target.removeEffect(GeneratedMod.ARCANE_ECHO);
			PENDING_ECHO_DAMAGE.add(new PendingEchoDamage(caster.getUUID(), target.getUUID(), server(target), reactionDamage * 0.3F, now + 1));
		}
		// Parasite handling always runs and gets zero when the reaction dealt none, as with
		// burning or charge.
		WoodSpells.parasiteReaction(caster, target, reactionDamage);
		return damage;
	}

	/**
	 * Applies arcane attachment or charge first, then scales by both arcane damage multipliers;
	 * multipliers equal to 1.0 leave the float unchanged.
	 */
	public static float arcaneDamage(LivingEntity caster, LivingEntity target, float damage) {
		applyArcane(caster, target);
		double ringDamage = MagicEquipment.spellDamageMultiplier(caster, "arcane");
		if (ringDamage != 1.0) {
			damage = (float) (damage * ringDamage);
		}
		double coreDamage = ResonanceCore.spellDamageMultiplier(caster, "arcane");
		return coreDamage == 1.0 ? damage : (float) (damage * coreDamage);
	}

	/**
	 * With an element attached and no cooldown, charges the first active element in enum order
	 * (doubling its remaining ticks) and grants ARCANE_ECHO instead of attaching arcane.
	 */
	public static void applyArcane(LivingEntity caster, LivingEntity target) {
		if (target == null || !target.isAlive()) return;
		long now = target.level().getGameTime();
		ElementType element = firstActiveElement(target);
		if (element == null || reactionCoolingDown(target, now)) {
			attachArcane(caster, target);
			return;
		}
		charge(target, element, remaining(target, element));
		LAST_REACTION.put(target.getUUID(), now);
		announceReaction(caster, target, Reaction.CHARGE);
		target.addEffect(new MobEffectInstance(GeneratedMod.ARCANE_ECHO, ECHO_TICKS, 0, false, true, true));
	}

	/**
	 * Repeats the match and cooldown tests of elementalDamage without attaching or recording
	 * anything.
	 */
	public static boolean wouldReact(LivingEntity target, ElementType incoming) {
		if (target == null || !target.isAlive() || incoming == null || findMatch(target, incoming) == null) return false;
		return !reactionCoolingDown(target, target.level().getGameTime());
	}

	public static boolean wouldReactArcane(LivingEntity target) {
		if (target == null || !target.isAlive() || firstActiveElement(target) == null) return false;
		return !reactionCoolingDown(target, target.level().getGameTime());
	}

	/**
	 * Passes zero damage, so every multiplier leaves it at zero and only attachment and reaction
	 * side effects take place.
	 */
	public static void apply(LivingEntity caster, LivingEntity target, ElementType element) {
		elementalDamage(caster, target, element, 0.0F);
	}

	/**
	 * Tops up only when 20 or fewer ticks remain, using the base attachment length without
	 * equipment multipliers.
	 */
	public static void refresh(LivingEntity target, ElementType element) {
		if (element != null && target.isAlive() && remaining(target, element) <= 20) {
			attach(target, element, element.attachmentTicks());
		}
	}

	public static void tick(LivingEntity living) {
		// Client levels are skipped, so all timed state advances only on the server.
		if (!(living.level() instanceof ServerLevel level)) return;
		long now = level.getGameTime();
		// Burning or poisoned entities get the matching element re-attached each tick, so it lasts
		// as long as the vanilla state does.
		if (living.getRemainingFireTicks() > 0) attach(living, ElementType.FIRE, ElementType.FIRE.attachmentTicks());
		if (living.hasEffect(MobEffects.POISON)) attach(living, ElementType.POISON, ElementType.POISON.attachmentTicks());

		tickBurning(level, living, now);
		tickCorruption(level, living, now);
		tickSpreading(level, living, now);

		if (FROZEN.getOrDefault(living.getUUID(), 0L) > now) {
			// Frozen entities lose horizontal motion and keep only downward vertical motion;
			// hurtMarked makes the server send the changed velocity.
			living.setDeltaMovement(0.0, Math.min(0.0, living.getDeltaMovement().y), 0.0);
			living.hurtMarked = true;
			keepFrozen(living, now);
			if (living.canFreeze() && now % FREEZE_DAMAGE_INTERVAL == 0) SpellDamage.apply(living, level.damageSources().freeze(), FREEZE_DAMAGE);
			if (now % 4L == 0L) freezeCrystals(level, living);
		} else if (FROZEN.remove(living.getUUID()) != null && living.getTicksFrozen() > 0) {
			living.setTicksFrozen(0);
		}

		if (BLINDED.getOrDefault(living.getUUID(), 0L) <= now) BLINDED.remove(living.getUUID());
		DeepFreeze deep = DEEP_FROZEN.get(living.getUUID());
		if (deep != null) {
			// A deep freeze ends when its end tick passes or the entity dies; until then the
			// effect is restored if removed, for the remaining ticks.
			if (!living.isAlive() || now > deep.expiresAt()) {
				clearDeepFreeze(living);
			} else {
				if (!living.hasEffect(NewSpellContent.DEEP_FREEZE)) living.addEffect(new MobEffectInstance(NewSpellContent.DEEP_FREEZE, (int) Math.max(1, deep.expiresAt() - now), 0, false, false, true));
				keepFrozen(living, now);
				// Ice is re-attached every 80 ticks; the first refresh is due at once because
				// deepFreeze sets nextRefresh to the start tick.
				if (now >= deep.nextRefresh()) {
					attach(living, ElementType.ICE, ElementType.ICE.attachmentTicks());
					DEEP_FROZEN.put(living.getUUID(), deep.refresh(now + DEEP_FREEZE_REFRESH));
				}
				if (now % FREEZE_DAMAGE_INTERVAL == 0) FrozenVisualPayload.send(living, (int) Math.max(1, deep.expiresAt() - now));
				if (now % 4L == 0L) freezeCrystals(level, living);
			}
		}
		// Immune entities lose armor-break modifiers every tick, even ones applied before they
		// became immune.
		if (MetalSpells.immuneToArmorBreak(living)) clearArmorBreakModifiers(living);
		cleanupModifier(living, SUPERCONDUCT_ARMOR, now);
		cleanupModifier(living, MIRE_SPEED, now);
		cleanupModifier(living, MIRE_JUMP, now);
		cleanupModifier(living, SMELT_ARMOR, now);
		// The pending queues are processed from each entity's tick, so an entry resolves on the
		// first entity tick in its level at or after its due tick.
		tickPending(level, now);
		tickPendingEcho(level, now);
	}

	/**
	 * A zero-damage water hit on a water slime cannot freeze it; any target that cannot freeze is
	 * always excluded.
	 */
	private static boolean canFreezeByReaction(LivingEntity target, float damage) {
		if (!target.canFreeze()) return false;
		boolean waterSlime = damage <= 0.0F && target instanceof ElementalSlime slime && slime.variant() == ElementalSlimeVariant.WATER;
		return !waterSlime;
	}

	/**
	 * Sets vanilla frozen ticks, tells clients the full 120-tick freeze, then shows snowflakes and
	 * a glass sound on the server.
	 */
	private static void freezeSolid(LivingEntity target) {
		keepFrozen(target, target.level().getGameTime());
		FrozenVisualPayload.send(target, FREEZE_TICKS);
		if (!(target.level() instanceof ServerLevel level)) return;
		AABB box = target.getBoundingBox();
		Vec3 at = box.getCenter();
		level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 14, box.getXsize() * 0.55, box.getYsize() * 0.45, box.getZsize() * 0.55, 0.02);
		level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.7F, 1.7F);
	}

	private static void keepFrozen(LivingEntity target, long now) {
		if (!target.canFreeze()) return;
		// Keeps frozen ticks at least 4 above the required amount, so the vanilla freezing state
		// stays full while this is called.
		target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 4));
		if (now % 20 == 0) {
			// With no FROZEN entry, as in a deep freeze alone, until falls back to now and 1 tick
			// is sent.
			long until = FROZEN.getOrDefault(target.getUUID(), now);
			FrozenVisualPayload.send(target, (int) Math.max(1L, Math.min(120L, until - now)));
		}
	}

	private static void freezeCrystals(ServerLevel level, LivingEntity living) {
		AABB box = living.getBoundingBox();
		level.sendParticles(ParticleTypes.SNOWFLAKE, box.getCenter().x, box.minY + box.getYsize() * 0.6, box.getCenter().z, 3, box.getXsize() * 0.5, box.getYsize() * 0.4, box.getZsize() * 0.5, 0.0);
	}

	/**
	 * Duration is at least 20 ticks; a new call replaces any earlier deep freeze with a full 4
	 * hits and the new bonuses.
	 */
	public static void deepFreeze(LivingEntity caster, LivingEntity target, int ticks, float damageBonus, float reactionBonus) {
		if (target == null || !target.isAlive() || !target.canFreeze()) return;
		long now = target.level().getGameTime();
		int duration = Math.max(20, ticks);
		DEEP_FROZEN.put(target.getUUID(), new DeepFreeze(caster.getUUID(), now + duration, now, DEEP_FREEZE_HITS, damageBonus, reactionBonus));
		target.addEffect(new MobEffectInstance(NewSpellContent.DEEP_FREEZE, duration, 0, false, false, true));
		attach(target, ElementType.ICE, ElementType.ICE.attachmentTicks());
		keepFrozen(target, now);
		FrozenVisualPayload.send(target, duration);
		if (target.level() instanceof ServerLevel level) {
			AABB box = target.getBoundingBox();
			Vec3 at = box.getCenter();
			level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 18, box.getXsize() * 0.55, box.getYsize() * 0.5, box.getZsize() * 0.55, 0.02);
			level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.8F, 1.4F);
		}
	}

	public static boolean deepFrozen(LivingEntity target) {
		return activeDeepFreeze(target) != null;
	}

	/**
	 * Returns 1 + damageBonus while active, so a bonus of 0.25 gives 1.25, and 1 otherwise.
	 */
	public static float deepFreezeDamageMultiplier(LivingEntity target) {
		DeepFreeze deep = activeDeepFreeze(target);
		return deep == null ? 1.0F : 1.0F + deep.damageBonus();
	}

	private static float deepFreezeReactionMultiplier(LivingEntity target) {
		DeepFreeze deep = activeDeepFreeze(target);
		return deep == null ? 1.0F : 1.0F + deep.reactionBonus();
	}

	/**
	 * The end tick is inclusive; expired entries remain in the map until tick clears them but
	 * already count as inactive here.
	 */
	private static DeepFreeze activeDeepFreeze(LivingEntity target) {
		DeepFreeze deep = target == null ? null : DEEP_FROZEN.get(target.getUUID());
		return deep != null && target.level().getGameTime() <= deep.expiresAt() ? deep : null;
	}

	/**
	 * Each direct attack uses up one hit, and the fourth ends the deep freeze through
	 * clearDeepFreeze.
	 */
	public static void deepFreezeHit(LivingEntity target, DamageSource source) {
		DeepFreeze deep = activeDeepFreeze(target);
		if (deep == null || !directAttack(source)) return;
		DeepFreeze next = deep.hit();
		if (next.hitsLeft() <= 0) clearDeepFreeze(target); else DEEP_FROZEN.put(target.getUUID(), next);
	}

	/**
	 * The direct entity must be a living attacker that is also the source entity, so projectiles
	 * are excluded; "player" and "mob" are the vanilla message ids for those attacks.
	 */
	private static boolean directAttack(DamageSource source) {
		Entity direct = source.getDirectEntity();
		if (!(direct instanceof LivingEntity) || direct != source.getEntity()) return false;
		String id = source.getMsgId();
		return "player".equals(id) || "mob".equals(id);
	}

	private static void clearDeepFreeze(LivingEntity target) {
		// Returns early when no deep freeze exists, so the shatter effects and the 20-tick visual
		// are sent once.
		if (DEEP_FROZEN.remove(target.getUUID()) == null) return;
		target.removeEffect(NewSpellContent.DEEP_FREEZE);
		if (target.getTicksFrozen() > 0) target.setTicksFrozen(0);
		FrozenVisualPayload.send(target, 20);
		if (target.level() instanceof ServerLevel level) {
			Vec3 at = target.getBoundingBox().getCenter();
			level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 22, 0.4, 0.6, 0.4, 0.06);
			level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.8F, 1.9F);
		}
	}

	public static boolean attackMisses(LivingEntity attacker) {
		// While blinded, half of the attacker's attacks miss, chosen by its random source.
		return BLINDED.getOrDefault(attacker.getUUID(), 0L) > attacker.level().getGameTime() && attacker.getRandom().nextBoolean();
	}

	public static float modifyPhysicalDamage(LivingEntity victim, DamageSource source, float damage) {
		// A missing key reads as 0, which is at or before now, so damage is unchanged outside
		// superconduct.
		if (victim.getPersistentData().getLong(modifierKey(SUPERCONDUCT_ARMOR)) <= victim.level().getGameTime()) return damage;
		// Direct non-spell attacks by a living entity do 1.5× damage only once the victim's armor
		// value has reached zero.
		if (source.getDirectEntity() instanceof LivingEntity && !SpellDamage.isSpell(source) && victim.getArmorValue() <= 0) return damage * 1.5F;
		return damage;
	}

	/**
	 * Clears the static stores only; effects, attribute modifiers and persistent-data keys already
	 * on entities stay.
	 */
	public static void clearAll() {
		LAST_REACTION.clear();
		BURNING.clear();
		CORRUPTED.clear();
		SPREADING.clear();
		FROZEN.clear();
		DEEP_FROZEN.clear();
		BLINDED.clear();
		PENDING_DAMAGE.clear();
		PENDING_ECHO_DAMAGE.clear();
	}

	private static void awardReactionAdvancements(LivingEntity caster, Reaction reaction) {
		if (!(caster instanceof ServerPlayer player)) return;
		MagicProgression.awardAdvancement(player, "reaction_root");
		MagicProgression.awardAdvancement(player, "first_reaction");
		MagicProgression.awardAdvancement(player, "reaction_" + reaction.id());
		MagicProgression.awardAdvancementCriterion(player, "reaction_master", reaction.id());
	}

	/**
	 * Reactions are tested in priority order and each scans elements in enum order, so the first
	 * qualifying pair wins. CHARGE matches when the target has arcane attachment, whatever element
	 * comes in.
	 */
	private static Match findMatch(LivingEntity target, ElementType incoming) {
		Map<ElementType, Integer> active = active(target);
		for (Reaction reaction : Reaction.priorityOrder()) {
			if (reaction == Reaction.CHARGE) {
				if (target.hasEffect(GeneratedMod.ARCANE_ATTACHMENT)) return new Match(reaction, incoming);
				continue;
			}
			for (ElementType existing : ElementType.values()) {
				if (active.containsKey(existing) && existing != incoming && reactionFor(incoming, existing) == reaction) return new Match(reaction, existing);
			}
		}
		return null;
	}

	/**
	 * Symmetric in its arguments, and no listed pair includes wind, so wind with any other element
	 * gives SWIRL.
	 */
	private static Reaction reactionFor(ElementType a, ElementType b) {
		if (pair(a,b,ElementType.FIRE,ElementType.WATER)) return Reaction.VAPORIZE;
		if (pair(a,b,ElementType.FIRE,ElementType.ICE)) return Reaction.MELT;
		if (pair(a,b,ElementType.FIRE,ElementType.LIGHTNING)) return Reaction.OVERLOAD;
		if (pair(a,b,ElementType.WATER,ElementType.LIGHTNING)) return Reaction.ELECTRO_CHARGED;
		if (pair(a,b,ElementType.ICE,ElementType.LIGHTNING)) return Reaction.SUPERCONDUCT;
		if (pair(a,b,ElementType.NATURE,ElementType.LIGHTNING)) return Reaction.CATALYZE;
		if (pair(a,b,ElementType.WATER,ElementType.ICE)) return Reaction.FREEZE;
		if (pair(a,b,ElementType.FIRE,ElementType.NATURE)) return Reaction.BURNING;
		if (pair(a,b,ElementType.NATURE,ElementType.POISON)) return Reaction.CORRUPTION;
		if (pair(a,b,ElementType.WATER,ElementType.EARTH)) return Reaction.MIRE;
		if (pair(a,b,ElementType.WATER,ElementType.NATURE)) return Reaction.SPREAD;
		if (pair(a,b,ElementType.FIRE,ElementType.METAL)) return Reaction.SMELT;
		if (pair(a,b,ElementType.LIGHT,ElementType.POISON)) return Reaction.PURIFY;
		if (pair(a,b,ElementType.LIGHTNING,ElementType.SOUND)) return Reaction.SHOCKWAVE;
		if (pair(a,b,ElementType.LIGHT,ElementType.FIRE)) return Reaction.BLIND;
		if (a == ElementType.WIND || b == ElementType.WIND) return Reaction.SWIRL;
		return null;
	}

	/**
	 * Doubles the element's ticks up to 300 for short and 500 for long attachments: 120 becomes
	 * 240 and 300 long becomes 500.
	 */
	private static void charge(LivingEntity target, ElementType element, int elementTicks) {
		target.removeEffect(GeneratedMod.ARCANE_ATTACHMENT);
		int cap = element.shortAttachment() ? 300 : 500;
		replace(target, element, Math.min(cap, Math.max(1, elementTicks) * 2));
	}

	private static void attachArcane(LivingEntity caster, LivingEntity target) {
		// Extends arcane attachment to the scaled length but never shortens a longer one already
		// present.
		int ticks = Math.max(1, Math.round(ARCANE_ATTACHMENT_TICKS * (float) MagicEquipment.attachmentMultiplier(caster, "arcane")));
		MobEffectInstance old = target.getEffect(GeneratedMod.ARCANE_ATTACHMENT);
		int duration = old == null ? ticks : Math.max(old.getDuration(), ticks);
		target.addEffect(new MobEffectInstance(GeneratedMod.ARCANE_ATTACHMENT, duration, 0, false, true, true));
	}

	private static int attachmentTicks(LivingEntity caster, ElementType element) {
		// Example: 140 base ticks with a 1.25 multiplier round to 175, and at least 1.
		return Math.max(1, Math.round(element.attachmentTicks() * (float) MagicEquipment.attachmentMultiplier(caster, element.id())));
	}

	/**
	 * Enum order decides which element a charge affects when several are attached.
	 */
	private static ElementType firstActiveElement(LivingEntity target) {
		for (ElementType element : ElementType.values()) {
			if (remaining(target, element) > 0) return element;
		}
		return null;
	}

	private static boolean reactionCoolingDown(LivingEntity target, long now) {
		// Without a record the default Long.MIN_VALUE + 10 does not overflow and is below any game
		// time, so there is no cooldown.
		return LAST_REACTION.getOrDefault(target.getUUID(), Long.MIN_VALUE) + REACTION_COOLDOWN > now;
	}

	private static void announceReaction(LivingEntity caster, LivingEntity target, Reaction reaction) {
		awardReactionAdvancements(caster, reaction);
		ReactionVisualPayload.send(target, reaction);
		reactionParticles(target, reaction.color());
	}

	/**
	 * Both short removes both elements. Short against long removes the short one and halves the
	 * long one (200 → 100). Two of the same kind remove the weaker and keep 80% of the stronger:
	 * existing 100 against incoming 160 leaves incoming at 128.
	 */
	private static void consume(LivingEntity target, ElementType existing, int existingTicks, ElementType incoming, int incomingTicks) {
		boolean existingShort = existing.shortAttachment();
		boolean incomingShort = incoming.shortAttachment();
		if (existingShort && incomingShort) {
			remove(target, existing);
			remove(target, incoming);
			return;
		}
		if (existingShort != incomingShort) {
			ElementType shortElement = existingShort ? existing : incoming;
			ElementType longElement = existingShort ? incoming : existing;
			int longTicks = existingShort ? incomingTicks : existingTicks;
			remove(target, shortElement);
			replace(target, longElement, scaledTicks(longTicks, 0.5F));
			return;
		}
		// && binds tighter than ||, so the base-duration and ordinal tiebreak applies only when
		// remaining ticks are equal.
		boolean existingIsWeaker = existingTicks < incomingTicks || existingTicks == incomingTicks && weakerThan(existing, incoming);
		ElementType weaker = existingIsWeaker ? existing : incoming;
		ElementType stronger = existingIsWeaker ? incoming : existing;
		int strongerTicks = existingIsWeaker ? incomingTicks : existingTicks;
		remove(target, weaker);
		replace(target, stronger, scaledTicks(strongerTicks, 0.8F));
	}

	private static boolean weakerThan(ElementType first, ElementType second) {
		int durationComparison = Integer.compare(first.attachmentTicks(), second.attachmentTicks());
		return durationComparison != 0 ? durationComparison < 0 : first.ordinal() < second.ordinal();
	}

	private static int scaledTicks(int ticks, float factor) {
		// Truncates toward zero and keeps at least 1 tick, so the reduced element stays attached.
		return Math.max(1, (int) (ticks * factor));
	}

	private static void attach(LivingEntity target, ElementType element, int ticks) {
		Holder<MobEffect> effect = GeneratedMod.elementEffect(element);
		int adjusted = targetAttachmentTicks(target, element, ticks);
		MobEffectInstance old = target.getEffect(effect);
		// Attachment only extends: the longer of the current and new duration is kept, after the
		// target's rain-boot multiplier.
		int duration = old == null ? adjusted : Math.max(old.getDuration(), adjusted);
		target.addEffect(new MobEffectInstance(effect, duration, 0, false, true, true));
	}

	private static void replace(LivingEntity target, ElementType element, int ticks) {
		// Removing first lets a shorter duration replace a longer one, which consume and charge
		// rely on.
		remove(target, element);
		Holder<MobEffect> effect = GeneratedMod.elementEffect(element);
		target.addEffect(new MobEffectInstance(effect, Math.max(1, targetAttachmentTicks(target, element, ticks)), 0, false, true, true));
	}

	private static int targetAttachmentTicks(LivingEntity target, ElementType element, int ticks) {
		float multiplier = RainBootsItem.attachmentMultiplier(target, element);
		// A multiplier of exactly 1.0 returns ticks unrounded; others round and keep at least 1.
		return multiplier == 1.0F ? ticks : Math.max(1, Math.round(ticks * multiplier));
	}

	private static void remove(LivingEntity target, ElementType element) {
		target.removeEffect(GeneratedMod.elementEffect(element));
	}

	private static int remaining(LivingEntity target, ElementType element) {
		MobEffectInstance effect = target.getEffect(GeneratedMod.elementEffect(element));
		// An absent effect counts as 0 remaining ticks, which the activity checks treat as not
		// attached.
		return effect == null ? 0 : effect.getDuration();
	}

	private static Map<ElementType, Integer> active(LivingEntity target) {
		// Holds only elements with ticks remaining; findMatch uses just its keys.
		Map<ElementType, Integer> result = new EnumMap<>(ElementType.class);
		for (ElementType element : ElementType.values()) {
			int ticks = remaining(target, element);
			if (ticks > 0) result.put(element, ticks);
		}
		return result;
	}

	/**
	 * Each hop picks the nearest living entity within radius of the previous one that is not the
	 * caster, not already hit and, if required, carrying the element. The first hop gets full
	 * damage and later hops multiply by decay; the first target itself is never hit again.
	 */
	private static void chain(LivingEntity caster, LivingEntity first, ElementType requiredAttachment, ElementType damageElement, float firstDamage, int maxTargets, double radius, float decay) {
		ServerLevel level = server(first);
		LivingEntity current = first;
		Set<UUID> hit = new HashSet<>();
		hit.add(first.getUUID());
		float damage = firstDamage;
		for (int i = 0; i < maxTargets; i++) {
		    LivingEntity from = current;
		    LivingEntity next = level.getEntitiesOfClass(LivingEntity.class, from.getBoundingBox().inflate(radius),
		            entity -> entity.isAlive()
		                    && entity != caster
		                    && !hit.contains(entity.getUUID())
		                    && (requiredAttachment == null || remaining(entity, requiredAttachment) > 0)
		    ).stream().min(Comparator.comparingDouble(entity -> entity.distanceToSqr(from))).orElse(null);
		    if (next == null) break;
		    damage *= i == 0 ? 1.0F : decay;
		    // Spell resistance is applied to the hop's damage before the hit, and the undecayed
		    // value carries on to the next hop.
		    float dealt = (float) SpellAttributes.applySpellResistance(next, damage);
		    if (damageElement != null) SpellDamage.hitResolvedElement(level, caster, next, damageElement.id(), dealt);
		    else SpellDamage.hitResolved(level, caster, next, dealt);
		    lightning(level, from.getBoundingBox().getCenter(), next.getBoundingBox().getCenter(), damageElement.color());
		    hit.add(next.getUUID());
		    current = next;
		}
	}

	private static void spreadAttachment(LivingEntity source, ElementType element, double radius, int duration) {
		ServerLevel level = server(source);
		// Every living entity in range except the source, the caster included, gets the attachment
		// without any existing one being shortened.
		level.getEntitiesOfClass(LivingEntity.class, source.getBoundingBox().inflate(radius), entity -> entity != source && entity.isAlive()).forEach(entity -> attach(entity, element, duration));
	}

	private static void corruptPoison(LivingEntity caster, LivingEntity target, long now) {
		MobEffectInstance poison = target.getEffect(MobEffects.POISON);
		// Extends existing poison by half at the same amplifier: 100 ticks becomes 150.
		if (poison != null) target.addEffect(new MobEffectInstance(MobEffects.POISON, Math.max(1, (int) (poison.getDuration() * 1.5F)), poison.getAmplifier(), poison.isAmbient(), true, true));
		// Corruption lasts 120 ticks and acts every 25, first at now + 25.
		CORRUPTED.put(target.getUUID(), new TimedCasterState(caster.getUUID(), now + 120, now + 25, true));
	}

	private static float purify(LivingEntity target, float damage) {
		MobEffectInstance poison = target.getEffect(MobEffects.POISON);
		// Remaining poison is counted in whole seconds, rounded up, before it is removed.
		int seconds = poison == null ? 0 : (int) Math.ceil(poison.getDuration() / 20.0);
		target.removeEffect(MobEffects.POISON);
		CORRUPTED.remove(target.getUUID());
		// Adds 10% per second of poison, capped at +230%: 10 seconds doubles the damage, 23 or
		// more gives 3.3×.
		return damage * (1.0F + Math.min(2.3F, seconds * 0.1F));
	}

	private static void tickBurning(ServerLevel level, LivingEntity target, long now) {
		TimedCasterState state = BURNING.get(target.getUUID());
		if (state == null) return;
		if (!target.isAlive() || now > state.expiresAt()) {
			BURNING.remove(target.getUUID());
			return;
		}
		if (now < state.nextAt()) return;
		// The caster is looked up again each time; if it is not loaded as a living entity, that
		// hit is skipped but the schedule still advances.
		LivingEntity caster = living(level.getEntity(state.caster()));
		if (caster != null) SpellDamage.hitElement(level, caster, target, ElementType.FIRE.id(), SpellAttributes.calculateSecondarySpellDamage(caster, target, 4.0F, state.firstDamage()));
		BURNING.put(target.getUUID(), state.next(now + 20));
		// Fire is re-attached at each hit, so the element stays attached for the whole burn.
		attach(target, ElementType.FIRE, ElementType.FIRE.attachmentTicks());
	}

	private static void tickCorruption(ServerLevel level, LivingEntity target, long now) {
		TimedCasterState state = CORRUPTED.get(target.getUUID());
		if (state == null) return;
		// Corruption ends early once poison is removed, for example by purify.
		if (!target.isAlive() || now > state.expiresAt() || !target.hasEffect(MobEffects.POISON)) {
			CORRUPTED.remove(target.getUUID());
			return;
		}
		if (now < state.nextAt()) return;
		LivingEntity caster = living(level.getEntity(state.caster()));
		if (caster != null) SpellDamage.hitElement(level, caster, target, ElementType.POISON.id(), SpellAttributes.calculateSecondarySpellDamage(caster, target, 1.0F, state.firstDamage()));
		CORRUPTED.put(target.getUUID(), state.next(now + 25));
	}

	private static void tickSpreading(ServerLevel level, LivingEntity source, long now) {
		TimedCasterState state = SPREADING.get(source.getUUID());
		if (state == null) return;
		if (!source.isAlive() || now > state.expiresAt()) {
			SPREADING.remove(source.getUUID());
			return;
		}
		if (now < state.nextAt()) return;
		// Each pulse attaches nature at base length to neighbours within 2 blocks of the source.
		spreadAttachment(source, ElementType.NATURE, 2.0, ElementType.NATURE.attachmentTicks());
		SPREADING.put(source.getUUID(), state.next(now + 20));
	}

	private static void tickPending(ServerLevel level, long now) {
		Iterator<PendingAreaDamage> iterator = PENDING_DAMAGE.iterator();
		while (iterator.hasNext()) {
			PendingAreaDamage pending = iterator.next();
			if (pending.level() != level || pending.at() > now) continue;
			// Entries are removed before their entities are looked up, so a blast with a missing
			// caster or centre is dropped.
			iterator.remove();
			LivingEntity caster = living(level.getEntity(pending.caster()));
			LivingEntity center = living(level.getEntity(pending.center()));
			if (caster == null || center == null) continue;
			Vec3 point = center.getBoundingBox().getCenter();
			// The blast covers a 3-block cube around the centre entity, centre included, caster
			// excluded.
			level.getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(3.0), entity -> entity != caster && entity.isAlive())
				.forEach(entity -> {
					SpellDamage.hitResolved(level, caster, entity, pending.damage());
					knockFrom(point, entity, 1.4);
				});
			level.sendParticles(ParticleTypes.EXPLOSION, point.x, point.y, point.z, 8, 1.0, 0.7, 1.0, 0.05);
			level.playSound(null, point.x, point.y, point.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9F, 1.15F);
		}
	}

	private static void tickPendingEcho(ServerLevel level, long now) {
		Iterator<PendingEchoDamage> iterator = PENDING_ECHO_DAMAGE.iterator();
		while (iterator.hasNext()) {
			PendingEchoDamage pending = iterator.next();
			if (pending.level() != level || pending.at() > now) continue;
			iterator.remove();
			LivingEntity caster = living(level.getEntity(pending.caster()));
			LivingEntity target = living(level.getEntity(pending.target()));
			// An echo on an unloaded or dead target is dropped rather than retried.
			if (caster == null || target == null || !target.isAlive()) continue;
			SpellDamage.hitResolved(level, caster, target, pending.damage());
			reactionParticles(target, Reaction.CHARGE.color());
		}
	}

	private static void timedModifier(LivingEntity target, Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation, int duration) {
		AttributeInstance instance = target.getAttribute(attribute);
		if (instance == null) return;
		// Adding with the same id updates the modifier, so reapplying refreshes its end tick
		// without stacking.
		instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
		target.getPersistentData().putLong(modifierKey(id), target.level().getGameTime() + duration);
	}

	private static void clearArmorBreakModifiers(LivingEntity target) {
		// Modifiers are removed from every syncable attribute, since removal goes by id only.
		for (AttributeInstance instance : target.getAttributes().getSyncableAttributes()) {
			instance.removeModifier(SUPERCONDUCT_ARMOR);
			instance.removeModifier(SMELT_ARMOR);
		}
		target.getPersistentData().remove(modifierKey(SUPERCONDUCT_ARMOR));
		target.getPersistentData().remove(modifierKey(SMELT_ARMOR));
	}

	private static void cleanupModifier(LivingEntity target, ResourceLocation id, long now) {
		String key = modifierKey(id);
		long until = target.getPersistentData().getLong(key);
		// A key of 0 or less means no active modifier; otherwise removal waits until now reaches
		// the end tick.
		if (until <= 0 || now < until) return;
		for (AttributeInstance instance : target.getAttributes().getSyncableAttributes()) {
			instance.removeModifier(id);
		}
		target.getPersistentData().remove(key);
	}

	/** 清除泥沼减速修饰符与泥浆效果 */
	public static void stripMudSlow(LivingEntity living) {
		// Runs on the server only and does nothing unless mire data or the mud effect is present.
		if (living == null || living.level().isClientSide) return;
		CompoundTag data = living.getPersistentData();
		boolean hasMire = data.contains(modifierKey(MIRE_SPEED)) || data.contains(modifierKey(MIRE_JUMP));
		boolean hasMud = living.hasEffect(NewSpellContent.MUD);
		if (!hasMire && !hasMud) return;
		if (hasMire) {
			for (AttributeInstance instance : living.getAttributes().getSyncableAttributes()) {
				if (instance.getModifier(MIRE_SPEED) != null) instance.removeModifier(MIRE_SPEED);
				if (instance.getModifier(MIRE_JUMP) != null) instance.removeModifier(MIRE_JUMP);
			}
			data.remove(modifierKey(MIRE_SPEED));
			data.remove(modifierKey(MIRE_JUMP));
		}
		if (hasMud) living.removeEffect(NewSpellContent.MUD);
	}

	private static void reactionParticles(LivingEntity target, int color) {
		ServerLevel level = server(target);
		Vec3 center = target.getBoundingBox().getCenter();
		// Unpacks 0xRRGGBB into 0 to 1 floats: 0xFF8000 gives (1.0, about 0.502, 0.0).
		Vector3f rgb = new Vector3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F);
		level.sendParticles(new DustParticleOptions(rgb, 1.2F), center.x, center.y, center.z, 18, 0.45, 0.55, 0.45, 0.04);
	}

	private static void lightning(ServerLevel level, Vec3 start, Vec3 end, int color) {
		Vector3f rgb = new Vector3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F);
		DustParticleOptions dust = new DustParticleOptions(rgb, 0.8F);
		// Draws 19 dust points from start to end, each shifted up to 0.1 block by fixed sine and
		// cosine offsets.
		for (int i = 0; i <= 18; i++) {
			double t = i / 18.0;
			Vec3 point = start.lerp(end, t).add(0.0, Math.sin(i * 7.13) * 0.1, Math.cos(i * 5.71) * 0.1);
			level.sendParticles(dust, point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	private static void knockFrom(Vec3 center, LivingEntity target, double strength) {
		Vec3 delta = target.position().subtract(center);
		// An entity standing on the centre gets a small +x offset so knockback still has a
		// direction.
		if (delta.horizontalDistanceSqr() < 0.001) delta = new Vec3(0.1, 0.0, 0.0);
		// Vanilla knockback takes the direction the hit came from, so the negated offset pushes
		// the target away from the centre.
		target.knockback(strength, -delta.x, -delta.z);
	}

	private static boolean pair(ElementType a, ElementType b, ElementType x, ElementType y) {
		return a == x && b == y || a == y && b == x;
	}

	private static LivingEntity living(Entity entity) {
		return entity instanceof LivingEntity value ? value : null;
	}

	private static ServerLevel server(LivingEntity entity) {
		// A direct cast; callers use it only on entities in server levels.
		return (ServerLevel) entity.level();
	}

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("dimensional_mana", path);
	}

	private static String modifierKey(ResourceLocation id) {
		// Example: superconduct_armor maps to the key DimensionalManaReaction_superconduct_armor.
		return "DimensionalManaReaction_" + id.getPath();
	}
}
