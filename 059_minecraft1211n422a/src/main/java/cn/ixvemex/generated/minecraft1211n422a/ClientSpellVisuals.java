/*
 * Manages client-side spell visuals driven by network payloads. accept validates each payload and,
 * by its phase number, creates, refreshes, replaces or removes entries in the shared ACTIVE list,
 * plays sounds, and queues delayed sounds in SOUND_CUES. tick expires visuals by age or by lack of
 * refresh, and plays sound cues that have come due. render runs at the after-weather stage: it
 * sorts active visuals far to near, culls them by distance, and draws each one with the procedural
 * Mesh and the sprite and material helpers, then draws spell projectiles, blazing suns and
 * volt-affected entities. All three entry points call resetLevel first, so changing or leaving the
 * level clears the shared state.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Keeps all of its state in static fields, and the private constructor near the end means the
 * class is never instantiated.
 */
public final class ClientSpellVisuals {
	/**
	 * Unit axes used as ring planes and as fallback directions when a computed direction is too
	 * short to normalize.
	 */
	private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
	private static final Vec3 X = new Vec3(1.0, 0.0, 0.0);
	private static final Vec3 Z = new Vec3(0.0, 0.0, 1.0);
	/**
	 * Live effects in arrival order: addVisual appends at the end and evicts from index 0, so the
	 * oldest effect is the first one dropped.
	 */
	private static final List<Visual> ACTIVE = new ArrayList<>();
	/**
	 * Sounds waiting for a game time; tick plays and removes each cue once its playAt time has
	 * been reached.
	 */
	private static final List<SoundCue> SOUND_CUES = new ArrayList<>();
	/**
	 * The level the shared state belongs to, compared by identity in resetLevel.
	 */
	private static ClientLevel currentLevel;
	/**
	 * Earliest game time at which swordFallingSound may play again; resetting it to 0 lets the
	 * next sword sound play at once.
	 */
	private static long swordSoundAt;
	/**
	 * Game time of the last phase-6 ray sound, so several phase-6 payloads in one tick produce one
	 * sound; Long.MIN_VALUE never equals a real game time.
	 */
	private static long barrierShotAt = Long.MIN_VALUE;
	/**
	 * When 96 visuals are live, adding another one drops the oldest.
	 */
	private static final int MAX_EFFECTS = 96;
	/**
	 * Number of ticks a phase-9 beam takes to slide from its old endpoints to new ones; retarget
	 * and draw both use it.
	 */
	private static final int BEAM_SMOOTH_TICKS = 2;

	/**
	 * One live effect. data, born and updatedAt can be replaced in place by refresh payloads,
	 * while spell and floor stay as they were at creation. floor is the ground point found below
	 * the payload end when the visual was added.
	 */
	private static final class Visual {
		SpellVisualPayload data;
		final SpellDefinition spell;
		long born;
		final Vec3 floor;
		long updatedAt;
		/**
		 * Interpolation endpoints used only by phase-9 beams: the drawn beam moves from the from
		 * pair to the to pair over BEAM_SMOOTH_TICKS.
		 */
		Vec3 fromStart, fromEnd, toStart, toEnd;

		/**
		 * Both pairs start equal, so a new beam is drawn exactly at its payload points until the
		 * first retarget.
		 */
		Visual(SpellVisualPayload data, SpellDefinition spell, long born, Vec3 floor) {
			this.data = data;
			this.spell = spell;
			this.born = born;
			this.floor = floor;
			this.updatedAt = born;
			this.fromStart = data.start();
			this.fromEnd = data.end();
			this.toStart = data.start();
			this.toEnd = data.end();
		}

		/**
		 * Freezes the currently drawn position as the new starting point, so a retarget in the
		 * middle of a slide continues from where the beam is on screen and does not jump. Example:
		 * updatedAt 100, time 101, so progress is 0.5 and fromStart becomes the midpoint of the
		 * old from and to.
		 */
		void retarget(SpellVisualPayload next, long time) {
			// Clamped so that a retarget arriving long after the last one gives progress 1,
			// meaning the old target is taken as fully reached.
			double progress = Math.max(0.0, Math.min(1.0, (time - updatedAt) / (double) BEAM_SMOOTH_TICKS));
			fromStart = fromStart.lerp(toStart, progress);
			fromEnd = fromEnd.lerp(toEnd, progress);
			toStart = next.start();
			toEnd = next.end();
			data = next;
			// Resetting updatedAt restarts the slide and also the idle timer that tick uses to
			// expire phase-9 beams.
			updatedAt = time;
		}
	}

	/**
	 * A delayed sound. tick plays it on the first pass where the game time is at least playAt.
	 */
	private record SoundCue(long playAt, String event, Vec3 position, float volume, float pitch) {}

	/**
	 * Checks the payload, then dispatches on its phase number. Every branch returns after acting,
	 * so the order of the tests decides which phases reach the shared owner cleanup further down.
	 * Payloads with an unknown spell id, no level, a bad duration, non-finite points, too long a
	 * span or a phase outside 0..43 are dropped.
	 */
	public static void accept(SpellVisualPayload data) {
		var mc = Minecraft.getInstance();
		// Runs before the level null check, so a payload that arrives after a level change clears
		// the old level's effects instead of mixing with them.
		resetLevel(mc.level);
		SpellDefinition spell = SpellDefinition.byId(data.spellId());
		// Duration must be between 1 and 1200 ticks.
		if (mc.level == null || spell == null || data.duration() < 1 || data.duration() > 1_200)
			return;
			// Phase 27 may span up to 512 blocks and every other phase up to 64. The limits are
			// squared so they can be compared with distanceToSqr: points 100 blocks apart give
			// 10000, which is over 4096 and rejected unless the phase is 27.
			double lengthLimit = data.phase() == 27 ? 512.0 * 512.0 : 64.0 * 64.0;
		// The finite check has to come first, because a NaN distance compares false with the limit
		// and would otherwise pass.
		if (!finite(data.start()) || !finite(data.end()) || data.start().distanceToSqr(data.end()) > lengthLimit)
			return;
		if (data.phase() < 0 || data.phase() > 43)
			return;
		// Phase 4 only clears: it removes phase-1 visuals of the same spell anchored to the same
		// entity.
		if (data.phase() == 4) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.anchor() == data.anchor() && v.data.phase() == 1);
			return;
		}
		// Phases 26, 29 and 35 each remove the same spell and owner's visual of phases 25, 28 and
		// 34 respectively, and add nothing.
		if (data.phase() == 26) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner() && v.data.phase() == 25);
			return;
		}
		if (data.phase() == 29) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner() && v.data.phase() == 28);
			return;
		}
		if (data.phase() == 35) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner() && v.data.phase() == 34);
			return;
		}
		// Refreshes the owner's existing phase-34 visual if there is one. Backdating born by 10
		// ticks puts age past the fade-in ramp, which ends at age 1.6, so the refreshed visual
		// does not flash dim. It then lives duration minus 10 ticks from the refresh.
		if (data.phase() == 34) {
			for (Visual visual : ACTIVE)
				if (visual.spell == spell && visual.data.owner() == data.owner() && visual.data.phase() == 34) {
					visual.data = data;
					visual.born = mc.level.getGameTime() - 10L;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 38) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner() && v.data.phase() == 37);
			return;
		}
		// A new phase-37 visual plays the impact sound, but a refresh only replaces data and
		// backdates born by 2 ticks, so repeated payloads stay silent.
		if (data.phase() == 37) {
			for (Visual visual : ACTIVE)
				if (visual.spell == spell && visual.data.owner() == data.owner() && visual.data.phase() == 37) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					visual.born = mc.level.getGameTime() - 2L;
					return;
				}
			play(mc.level, "spell_impact_poison", data.start(), 0.55f, 0.62f);
			addVisual(data, spell, mc.level);
			return;
		}
		// Always adds a new visual and first drops the owner's phase-0 visuals of any spell.
		if (data.phase() == 36) {
			ACTIVE.removeIf(v -> v.data.owner() == data.owner() && v.data.phase() == 0);
			play(mc.level, "spell_poison_bolt", data.start(), 0.75f, 1.1f);
			addVisual(data, spell, mc.level);
			return;
		}
		// Refresh is keyed by owner alone and leaves born alone, so the visual keeps its original
		// lifetime. tick also drops it after 100 ticks without a refresh. A new one replaces the
		// owner's phase-0 visuals.
		if (data.phase() == 31) {
			for (Visual visual : ACTIVE)
				if (visual.data.owner() == data.owner() && visual.data.phase() == 31) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			ACTIVE.removeIf(visual -> visual.data.owner() == data.owner() && visual.data.phase() == 0);
			addVisual(data, spell, mc.level);
			return;
		}
		// Phase 33 only stamps the flash time that renderRadiantFlash reads.
		if (data.phase() == 33) {
			triggerRadiantFlash(mc.level.getGameTime());
			return;
		}
		// Plays the impact now and queues a shatter 3 ticks later, then replaces the owner's
		// phase-31 visual with the burst.
		if (data.phase() == 32) {
			play(mc.level, "spell_impact_light", data.start(), 1.15f, 0.85f);
			SOUND_CUES.add(new SoundCue(mc.level.getGameTime() + 3L, "spell_shatter", data.start(), 0.95f, 0.75f));
			ACTIVE.removeIf(visual -> visual.data.owner() == data.owner() && visual.data.phase() == 31);
			addVisual(data, spell, mc.level);
			return;
		}
		// Phases 25 and 28 share one path: clear the owner's phase-0 visuals, then refresh a
		// matching visual of the same spell, owner and phase, or create one. Only creating a
		// phase-25 visual plays the rift sound, so refreshes do not replay it.
		if (data.phase() == 25 || data.phase() == 28) {
			ACTIVE.removeIf(v -> v.data.owner() == data.owner() && v.data.phase() == 0);
			for (Visual visual : ACTIVE)
				if (visual.spell == spell && visual.data.owner() == data.owner() && visual.data.phase() == data.phase()) {
					visual.data = data;
					visual.born = mc.level.getGameTime() - 10L;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			if (data.phase() == 25)
				riftOpeningSound(mc.level, data);
			addVisual(data, spell, mc.level);
			return;
		}
		// Every phase-27 payload adds its own visual; only the sound is throttled, inside
		// swordFallingSound.
		if (data.phase() == 27) {
			ACTIVE.removeIf(v -> v.data.owner() == data.owner() && v.data.phase() == 0);
			swordFallingSound(mc.level, data);
			addVisual(data, spell, mc.level);
			return;
		}
		// Removes phase-20 visuals of the same spell and owner whose start lies within 2 blocks of
		// this payload's start (a squared distance under 4).
		if (data.phase() == 21) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.phase() == 20 && v.data.owner() == data.owner()
				&& v.data.start().distanceToSqr(data.start()) < 4.0);
			return;
		}
		// Phase 24 clears both phase 22 and phase 23 for the same spell and owner.
		if (data.phase() == 24) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner()
				&& (v.data.phase() == 23 || v.data.phase() == 22));
			return;
		}
		// A phase-23 refresh resets born to now, so each refresh restarts the full duration.
		if (data.phase() == 23) {
			for (Visual visual : ACTIVE)
				if (visual.spell == spell && visual.data.owner() == data.owner() && visual.data.phase() == 23) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					visual.born = mc.level.getGameTime();
					return;
				}
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 20 || data.phase() == 22 || data.phase() == 30) {
			addVisual(data, spell, mc.level);
			return;
		}
		// Unlike most removals, this one ignores the owner: any phase-7 visual of the spell within
		// 2 blocks is removed.
		if (data.phase() == 8) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.phase() == 7 && v.data.start().distanceToSqr(data.start()) < 4.0);
			return;
		}
		if (data.phase() == 10) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner() && v.data.phase() == 9);
			return;
		}
		// Phase 9 updates through retarget so the drawn beam glides to the new endpoints instead
		// of snapping.
		if (data.phase() == 9) {
			for (Visual visual : ACTIVE)
				if (visual.spell == spell && visual.data.owner() == data.owner() && visual.data.phase() == 9) {
					visual.retarget(data, mc.level.getGameTime());
					return;
				}
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 12) {
			ACTIVE.removeIf(v -> v.spell == spell && v.data.owner() == data.owner() && v.data.phase() == 11);
			return;
		}
		// Updates data and updatedAt but keeps born, so the duration still counts from creation
		// while the idle timer in tick restarts.
		if (data.phase() == 11) {
			for (Visual visual : ACTIVE)
				if (visual.spell == spell && visual.data.owner() == data.owner() && visual.data.phase() == 11) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			addVisual(data, spell, mc.level);
			return;
		}
		// Plays an immediate ice impact, then queues a shatter 6 ticks later and a lower second
		// impact 16 ticks later.
		if (data.phase() == 13) {
				play(mc.level, "spell_impact_ice", data.start(), 1.2f, 0.55f);
				long time = mc.level.getGameTime();
				SOUND_CUES.add(new SoundCue(time + 6L, "spell_shatter", data.start(), 0.95f, 0.62f));
				SOUND_CUES.add(new SoundCue(time + 16L, "spell_impact_ice", data.start(), 0.85f, 0.44f));
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 19) {
			addVisual(data, spell, mc.level);
			return;
		}
		// Every phase that gets this far except 0 clears the owner's phase-0 and phase-31 visuals
		// of any spell; phase 0 skips this and keeps them.
		if (data.phase() != 0)
			ACTIVE.removeIf(v -> v.data.owner() == data.owner() && (v.data.phase() == 0 || v.data.phase() == 31));
		// Phase 3 exists only to trigger the cleanup above.
		if (data.phase() == 3)
			return;
		if (data.phase() == 40) {
			ACTIVE.removeIf(v -> v.data.owner() == data.owner() && v.data.phase() == 39);
			return;
		}
		// Refresh here matches on owner alone, so a phase-39 payload from another spell of the
		// same owner replaces the existing data.
		if (data.phase() == 39) {
			for (Visual visual : ACTIVE)
				if (visual.data.owner() == data.owner() && visual.data.phase() == 39) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 41 || data.phase() == 42 || data.phase() == 43) {
			addVisual(data, spell, mc.level);
			return;
		}
		// Phase 18 ends both of the owner's refreshable phases, 14 and 16.
		if (data.phase() == 18) {
			ACTIVE.removeIf(v -> v.data.owner() == data.owner() && (v.data.phase() == 14 || v.data.phase() == 16));
			return;
		}
		// The lightning impact sound plays only when a phase-14 visual is first created; refreshes
		// just swap data and restart the idle timer.
		if (data.phase() == 14) {
			for (Visual visual : ACTIVE)
				if (visual.data.owner() == data.owner() && visual.data.phase() == 14) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			play(mc.level, "spell_impact_lightning", data.start(), 0.85f, 0.72f);
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 16) {
			for (Visual visual : ACTIVE)
				if (visual.data.owner() == data.owner() && visual.data.phase() == 16) {
					visual.data = data;
					visual.updatedAt = mc.level.getGameTime();
					return;
				}
			play(mc.level, "spell_impact_lightning", data.start(), 0.7f, 0.55f);
			addVisual(data, spell, mc.level);
			return;
		}
		if (data.phase() == 15) {
			addVisual(data, spell, mc.level);
			return;
		}
		// Plays a heavy impact now and queues a shatter 4 ticks later.
		if (data.phase() == 17) {
			play(mc.level, "spell_impact_lightning", data.start(), 1.25f, 0.55f);
			SOUND_CUES.add(new SoundCue(mc.level.getGameTime() + 4L, "spell_shatter", data.start(), 0.95f, 0.6f));
			addVisual(data, spell, mc.level);
			return;
		}
			// The ray sound plays at most once per game tick, however many phase-6 payloads arrive
			// in that tick; each payload still gets its own visual.
			if (data.phase() == 6) {
					long shotTime = mc.level.getGameTime();
					if (shotTime != barrierShotAt) {
						barrierShotAt = shotTime;
						play(mc.level, "spell_arcane_ray", data.start(), 0.45f, 1.45f);
					}
				addVisual(data, spell, mc.level);
				return;
			}
			if (data.phase() == 5) {
				play(mc.level, "spell_impact_arcane", data.start(), 0.24f, 1.42f);
				addVisual(data, spell, mc.level);
				return;
			}
		if (data.phase() == 7) {
			play(mc.level, "spell_impact_fire", data.start(), 0.55f, 0.85f);
			addVisual(data, spell, mc.level);
			return;
		}
		// Only phases 0, 1 and 2 reach this point. Phase 0 plays the quiet charge sound at 0.25
		// volume, phase 2 plays a shatter, and phase 1 plays the spell's own cast sound named from
		// its visual base id, both at 0.72.
		String sound = data.phase() == 0 ? "spell_charge" : data.phase() == 2 ? "spell_shatter" : "spell_" + spell.visualBase().id();
		play(mc.level, sound, data.start(), data.phase() == 0 ? 0.25f : 0.72f, 1.0f);
		// Phase 1 also queues the impact sound at the end point after a spell-specific delay.
		// Example: ROCKFALL plays its medium's impact 7 ticks later at volume 1.15 and pitch 0.78.
		if (data.phase() == 1) {
			int delay = impactDelay(spell);
			SOUND_CUES.add(new SoundCue(mc.level.getGameTime() + delay, "spell_impact_" + spell.medium(), data.end(), impactVolume(spell), impactPitch(spell)));
		}
		addVisual(data, spell, mc.level);
	}

	/**
	 * Computes floor once here from the payload end; later refreshes of data do not move it.
	 */
	private static void addVisual(SpellVisualPayload data, SpellDefinition spell, ClientLevel level) {
		// Removing index 0 drops the oldest visual, keeping the list at MAX_EFFECTS.
		if (ACTIVE.size() >= MAX_EFFECTS)
			ACTIVE.remove(0);
		ACTIVE.add(new Visual(data, spell, level.getGameTime(), ClientSpellMaterials.ground(level, data.end())));
	}

	/**
	 * Drops expired visuals and plays due sound cues, once per client tick.
	 */
	public static void tick(ClientTickEvent.Post event) {
		var mc = Minecraft.getInstance();
		resetLevel(mc.level);
		if (mc.level == null)
			return;
		long time = mc.level.getGameTime();
		// A visual goes once its age reaches its duration. A phase-0 visual also goes as soon as
		// its owner is unloaded or dead, a phase-9 beam after more than 40 ticks without a
		// retarget, and the refreshable phases after more than 100 ticks without an update.
		// Because && binds tighter than ||, each idle test applies only to its own phases.
		ACTIVE.removeIf(visual -> time - visual.born >= visual.data.duration()
			|| visual.data.phase() == 0 && !alive(mc.level.getEntity(visual.data.owner()))
			|| visual.data.phase() == 9 && time - visual.updatedAt > BEAM_SMOOTH_TICKS + 38L
			|| visual.data.phase() == 11 && time - visual.updatedAt > 100L
			|| visual.data.phase() == 23 && time - visual.updatedAt > 100L
			|| (visual.data.phase() == 14 || visual.data.phase() == 16) && time - visual.updatedAt > 100L
			|| (visual.data.phase() == 25 || visual.data.phase() == 28) && time - visual.updatedAt > 100L
			|| (visual.data.phase() == 31 || visual.data.phase() == 34) && time - visual.updatedAt > 100L
			|| visual.data.phase() == 37 && time - visual.updatedAt > 100L
			|| visual.data.phase() == 39 && time - visual.updatedAt > 100L);
		// Uses the iterator's remove so that cues can be deleted during the loop; cues with a
		// later playAt stay queued.
		var sounds = SOUND_CUES.iterator();
		while (sounds.hasNext()) {
			SoundCue sound = sounds.next();
			if (sound.playAt() > time)
				continue;
			play(mc.level, sound.event(), sound.position(), sound.volume(), sound.pitch());
			sounds.remove();
		}
	}

	/**
	 * Looks the event up by name through SpellSounds and plays it locally in the players category
	 * with no distance delay.
	 */
	private static void play(ClientLevel level, String event, Vec3 pos, float volume, float pitch) {
		level.playLocalSound(pos.x, pos.y, pos.z, SpellSounds.get(event), SoundSource.PLAYERS, volume, pitch, false);
	}

	/**
	 * Centres the rift sounds on the owner if it is loaded, otherwise on the payload start, and
	 * follows up with two lower sounds 12 and 26 ticks later.
	 */
	private static void riftOpeningSound(ClientLevel level, SpellVisualPayload data) {
		Entity owner = level.getEntity(data.owner());
		Vec3 position = owner != null ? owner.position() : data.start();
		play(level, "spell_sky_rift", position, 2.60f, 1.0f);
		long time = level.getGameTime();
		SOUND_CUES.add(new SoundCue(time + 12L, "spell_impact_metal", position, 1.35f, 0.54f));
		SOUND_CUES.add(new SoundCue(time + 26L, "spell_impact_sound", position, 1.05f, 0.46f));
	}

	/**
	 * Limits the sword sound to once every 6 ticks. Example: a sound at tick 100 sets the limit to
	 * 106, so payloads at ticks 101 to 105 are silent. The pitch varies randomly from 0.9 up to
	 * 1.15.
	 */
	private static void swordFallingSound(ClientLevel level, SpellVisualPayload data) {
		long time = level.getGameTime();
		if (time < swordSoundAt)
			return;
		swordSoundAt = time + 6L;
		Entity owner = level.getEntity(data.owner());
		Vec3 position = owner != null ? owner.position() : data.end();
		play(level, "spell_flying_sword", position, 1.35f, 0.9f + level.random.nextFloat() * 0.25f);
	}

	/**
	 * Delay in ticks before the phase-1 impact cue: 7 for ROCKFALL, 4 for the listed bolt and
	 * blade spells, and 0 for the rest, which then play on the next tick pass.
	 */
	private static int impactDelay(SpellDefinition spell) {
		return spell == SpellDefinition.ROCKFALL ? 7 :
			spell == SpellDefinition.FIREBALL || spell == SpellDefinition.WATER_BOLT || spell == SpellDefinition.ICE_SPIKE
				|| spell == SpellDefinition.WIND_BLADE || spell == SpellDefinition.SHARP_EDGE
				|| spell == SpellDefinition.LIGHT_BOLT || spell == SpellDefinition.POISON_BOLT ? 4 : 0;
	}

	private static float impactVolume(SpellDefinition spell) {
		return spell == SpellDefinition.ROCKFALL ? 1.15f : spell == SpellDefinition.WIND_BLADE ? 0.9f : 0.68f;
	}

	private static float impactPitch(SpellDefinition spell) {
		return spell == SpellDefinition.ROCKFALL ? 0.78f : spell == SpellDefinition.ICE_SPIKE ? 1.12f : 1.0f;
	}

	/**
	 * Treats an entity id that the client cannot resolve (null) the same as a dead entity.
	 */
	private static boolean alive(Entity entity) {
		return entity != null && entity.isAlive();
	}

	private static boolean finite(Vec3 v) {
		return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
	}

	/**
	 * Any change of level object, including to or from null, clears visuals and cues and resets
	 * both sound throttles, so nothing carries over into another world.
	 */
	private static void resetLevel(ClientLevel level) {
		if (currentLevel != level) {
			ACTIVE.clear();
			SOUND_CUES.clear();
			swordSoundAt = 0L;
			barrierShotAt = Long.MIN_VALUE;
			currentLevel = level;
		}
	}

	/**
	 * Draws everything once per frame, at the after-weather stage only.
	 */
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER)
			return;
		var mc = Minecraft.getInstance();
		resetLevel(mc.level);
		if (mc.level == null)
			return;
		List<SpellProjectile> projectiles = new ArrayList<>();
		List<BlazingSun> suns = new ArrayList<>();
		List<LivingEntity> volts = new ArrayList<>();
		// A single pass over the renderable entities sorts them into the three kinds that get
		// custom geometry.
		for (Entity entity : mc.level.entitiesForRendering()) {
			if (entity instanceof SpellProjectile projectile)
				projectiles.add(projectile);
			else if (entity instanceof BlazingSun sun)
				suns.add(sun);
			else if (entity instanceof LivingEntity living
				&& living.hasEffect(NewSpellContent.VOLT_STATE))
				volts.add(living);
		}
		// Returns before any buffer is allocated when there is nothing to draw.
		if (ACTIVE.isEmpty() && projectiles.isEmpty() && suns.isEmpty() && volts.isEmpty())
			return;
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		Vec3 camera = event.getCamera().getPosition();
		// Copies the current pose so that later changes to the pose stack do not alter the matrix
		// the meshes use.
		Matrix4f matrix = new Matrix4f(event.getPoseStack().last().pose());
		// Gives each spell render type its own fixed buffer; immediateWithBuffers routes other
		// types to the shared memory buffer. The per-type buffers are closed in finally, and the
		// shared one by the try-with-resources.
		LinkedHashMap<RenderType, ByteBufferBuilder> buffers = new LinkedHashMap<>();
		try (ByteBufferBuilder memory = new ByteBufferBuilder(64 * 1024)) {
			for (SpellRenderTypes.Material material : SpellRenderTypes.Material.values())
				buffers.put(material.type, new ByteBufferBuilder(64 * 1024));
			for (SpellRenderTypes.SpriteAtlas atlas : SpellRenderTypes.SpriteAtlas.values())
				buffers.put(atlas.type, new ByteBufferBuilder(64 * 1024));
			// The glow type gets a larger buffer because every Mesh primitive is written into it.
			buffers.put(SpellRenderTypes.GLOW, new ByteBufferBuilder(256 * 1024));
			MultiBufferSource.BufferSource source = MultiBufferSource.immediateWithBuffers(buffers, memory);
			Mesh mesh = new Mesh(source.getBuffer(SpellRenderTypes.GLOW), matrix, camera);
			ClientSpellSprites sprites = new ClientSpellSprites(source, matrix, event.getCamera());
			ClientSpellMaterials materials = new ClientSpellMaterials(source, matrix, camera, sprites);
			// Sorts a copy farthest first, by the end point's distance to the camera, so nearer
			// translucent effects are blended over farther ones.
			List<Visual> ordered = new ArrayList<>(ACTIVE);
			ordered.sort((a, b) -> Double.compare(b.data.end().distanceToSqr(camera), a.data.end().distanceToSqr(camera)));
			for (Visual visual : ordered) {
				// Cull radius depends on the phase: 768 for phase 25, 512 for 27, 220 for 32, 160
				// for 37 and 72 for the rest. It is tested against the start point and squared to
				// match distanceToSqr.
				double cull = visual.data.phase() == 25 ? 768.0 : visual.data.phase() == 27 ? 512.0
					: visual.data.phase() == 32 ? 220.0 : visual.data.phase() == 37 ? 160.0 : 72.0;
				if (visual.data.start().distanceToSqr(camera) > cull * cull)
					continue;
				// Adding the partial tick makes the animation smooth between ticks. Visuals whose
				// age is outside 0 up to duration are skipped even if tick has not removed them
				// yet.
				double age = mc.level.getGameTime() - visual.born + partial;
				if (age < 0.0 || age >= visual.data.duration())
					continue;
				draw(mesh, materials, sprites, visual, age, mc.level, partial);
			}
			// Projectiles, suns and volt bodies have their own cull radii of 72, 96 and 48 blocks.
			// Lighting is sampled at each entity before it is drawn.
			for (SpellProjectile projectile : projectiles) {
				if (projectile.distanceToSqr(camera) > 72.0 * 72.0)
					continue;
				materials.lighting(mc.level, projectile.position());
				sprites.lighting(mc.level, projectile.position());
				materials.drawProjectile(projectile, partial);
			}
			for (BlazingSun sun : suns) {
				if (sun.distanceToSqr(camera) > 96.0 * 96.0)
					continue;
				materials.lighting(mc.level, sun.position());
				sprites.lighting(mc.level, sun.position());
				drawBlazingSun(mesh, materials, sprites, sun, partial, mc.level);
			}
			for (LivingEntity volt : volts) {
				if (volt.distanceToSqr(camera) > 48.0 * 48.0)
					continue;
				drawVoltBody(mesh, volt, mc.level, partial);
			}
			// Flushes all buffered geometry. It must run before the finally block closes the
			// buffers.
			source.endBatch();
		} finally {
			buffers.values().forEach(ByteBufferBuilder::close);
		}
	}

	/**
	 * Before release, draws a sigil 2.1 blocks behind the sun opposite its direction, linked to
	 * the sun by beams, plus two rings on the ground below. After release only the material sun is
	 * drawn.
	 */
	private static void drawBlazingSun(Mesh m, ClientSpellMaterials materials,
		ClientSpellSprites sprites, BlazingSun sun, float partial, ClientLevel level) {
		Vec3 center = sun.getPosition(partial);
		double age = sun.tickCount + partial;
		double radius = sun.radius();
		Vec3 dir = sun.direction();
		// A direction too short to use falls back to +Z, and a direction parallel to UP makes the
		// cross product vanish, so u then falls back to X.
		if (dir.lengthSqr() < 0.01)
			dir = Z;
		if (!sun.isReleased()) {
			Vec3 sigil = center.subtract(dir.scale(2.1));
			Vec3 u = UP.cross(dir);
			if (u.lengthSqr() < 0.0001)
				u = X;
			u = u.normalize();
			Vec3 v = dir.cross(u).normalize();
			m.ring(sigil, u, v, 1.55, 0.032, age * 0.020, 0xFF9A33, 0.78);
			m.ring(sigil, u, v, 1.22, 0.022, -age * 0.030, 0xFFDE7A, 0.82);
			m.ring(sigil, u, v, 0.78, 0.014, age * 0.045, 0xFFF2C0, 0.72);
			for (int i = 0; i < 6; i++) {
				// Six crystals 60 degrees apart on a 1.4-block circle, slowly turning with age.
				double angle = Math.PI * i / 3.0 + age * 0.02;
				Vec3 point = sigil.add(u.scale(Math.cos(angle) * 1.4))
					.add(v.scale(Math.sin(angle) * 1.4));
				// Crystal size grows with the sun's radius: radius 5 gives 0.19 wide by 0.35 long.
				m.crystal(point, dir, 0.09 + radius * 0.02, 0.20 + radius * 0.03, 0xFFC65A, 0.85);
			}
			m.beam(sigil, center, 0.07, 0xFFB347, 0.55);
			m.beam(sigil, center, 0.022, 0xFFFFE0, 0.82);
			Vec3 floor = ClientSpellMaterials.ground(level, center);
			m.ring(floor, X, Z, 2.6, 0.030, age * 0.010, 0xFF7A2E, 0.45);
			m.ring(floor, X, Z, 1.9, 0.018, -age * 0.016, 0xFFD36A, 0.40);
		}
		materials.drawSun(sun, partial);
	}

	/**
	 * Draws one visual. Special phases go to dedicated helpers and return. Everything else goes
	 * through sprites.release, then the material renderers, then a per-spell Mesh fallback. start,
	 * end, anchor and floor can all be replaced by live entity positions before drawing.
	 */
	private static void draw(Mesh m, ClientSpellMaterials materials, ClientSpellSprites sprites, Visual visual, double age,
							 ClientLevel level, float partial) {
		SpellVisualPayload d = visual.data;
		// Arcane spells get one fixed colour; the others use their element colour masked to 24-bit
		// RGB.
		int color = visual.spell.isArcane() ? 0xAE69FF : visual.spell.element().color() & 0xFFFFFF;
		// Fades in as age/2 + 0.2, which reaches 1 at age 1.6, and fades out over the last 8
		// ticks. Example: duration 40 at age 36 gives (40 - 36) / 8 = 0.5.
		double fade = Math.min(1.0, age / 2.0 + 0.2) * Math.max(0.0, Math.min(1.0, (d.duration() - age) / 8.0));
		Vec3 start = d.start();
		Vec3 end = d.end();
			// The phase-0 charge follows its owner every frame; the hand point sits 0.85 blocks
			// along the view, 0.3 to the side of the eyes and 0.23 lower.
			if (d.phase() == 0) {
				Entity owner = level.getEntity(d.owner());
				if (!alive(owner))
					return;
					Vec3 feet = owner.getPosition(partial).add(0, 0.06, 0);
					Vec3 view = owner.getViewVector(partial).normalize();
					double yaw = Math.toRadians(owner.getViewYRot(partial));
					// A horizontal vector at right angles to the yaw heading, used for the
					// sideways hand offset.
					Vec3 side = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
					Vec3 hand = owner.getEyePosition(partial).add(view.scale(0.85)).add(side.scale(0.30))
						.add(0.0, -0.23, 0.0);
					sprites.lighting(level, hand);
					// Ramps in over the first two ticks and out over the last min(3, duration)
					// ticks, so a duration of 1 or 2 still fades without dividing by more than the
					// whole life.
					double alpha = Math.min(1.0, (age + 1.0) / 3.0)
						* Math.min(1.0, (d.duration() - age) / Math.min(3.0, d.duration()));
					if (visual.spell == SpellDefinition.THUNDER_TEMPEST)
						tempestCharge(m, sprites, owner, partial, age, d.duration(), alpha);
					sprites.charge(visual.spell, hand, feet, view, age, d.duration(), alpha);
					if (visual.spell == SpellDefinition.RADIANT_RIFT)
						radiantCharge(m, sprites, owner, partial, age, chargeLayers(d), alpha);
				return;
			}
		// The phase-31 charge draws only while its owner is loaded and alive, using the layer
		// count that the payload carries in its height difference.
		if (d.phase() == 31) {
			Entity owner = level.getEntity(d.owner());
			if (!alive(owner))
				return;
			double alpha = Math.min(1.0, (age + 1.0) / 3.0) * Math.min(1.0, (d.duration() - age) / 8.0);
			sprites.lighting(level, owner.position());
			radiantCharge(m, sprites, owner, partial, age, chargeLayers(d), alpha);
			return;
		}
		if (d.phase() == 2) {
			sprites.lighting(level, start);
			sprites.shatter(visual.spell, start, age, d.duration(), fade);
			return;
		}
		// The beam slides between the stored endpoints over BEAM_SMOOTH_TICKS. When the owner is
		// loaded, the start is moved to 1.35 blocks ahead of the owner's eyes along the payload
		// direction and 0.15 lower, so the beam stays on the caster as it moves.
		if (d.phase() == 9) {
				double progress = Math.max(0.0, Math.min(1.0, (level.getGameTime() - visual.updatedAt + partial) / BEAM_SMOOTH_TICKS));
				start = visual.fromStart.lerp(visual.toStart, progress);
				end = visual.fromEnd.lerp(visual.toEnd, progress);
				Entity owner = level.getEntity(d.owner());
				if (owner != null) {
					Vec3 release = d.end().subtract(d.start());
					if (release.lengthSqr() > 1.0E-6)
						start = owner.getEyePosition(partial).add(release.normalize().scale(1.35))
							.add(0.0, -0.15, 0.0);
				}
			}
			// If the payload names a live anchor entity, the effect follows the entity's
			// mid-height and the floor moves to its feet. When that entity is the camera in first
			// person, body effects are dimmed to 16%.
			Vec3 anchor = end;
			Vec3 floor = visual.floor;
			double bodyAlpha = fade;
			if (d.anchor() >= 0) {
				Entity entity = level.getEntity(d.anchor());
				if (alive(entity)) {
					anchor = entity.getPosition(partial).add(0.0, entity.getBbHeight() * 0.5, 0.0);
					floor = entity.getPosition(partial).add(0.0, 0.025, 0.0);
					var mc = Minecraft.getInstance();
					if (entity == mc.getCameraEntity()
						&& mc.options.getCameraType().isFirstPerson())
						bodyAlpha *= 0.16;
				}
			}
		// The phases below each go to one helper. Several of them read end.y minus start.y as a
		// radius or a count rather than as a position, floored at 1.
		if (d.phase() == 20) {
			thornVine(m, start, end, age, fade);
			return;
		}
		if (d.phase() == 30) {
			vineLash(m, start, anchor, age, d.duration(), Math.min(1.0, fade + 0.35));
			return;
		}
		if (d.phase() == 22) {
			bankaiWave(m, start, Math.max(1.0, end.y - start.y), age, d.duration(), fade);
			return;
		}
		if (d.phase() == 23) {
			// Animated by game time rather than age, so the spin continues smoothly across
			// refreshes that reset born.
			bankaiField(m, start, Math.max(1.0, end.y - start.y), level.getGameTime(), fade);
			return;
		}
		if (d.phase() == 36) {
			venomNeedle(m, start, end, age, d.duration(), fade);
			return;
		}
		if (d.phase() == 37) {
			venomMist(m, start, Math.max(1.0, end.y - start.y), level.getGameTime(), fade);
			return;
		}
		if (d.phase() == 25) {
			skyRift(m, sprites, start, end, level.getGameTime());
			return;
		}
		if (d.phase() == 27) {
			flyingSword(m, start, end, age, d.duration(), Math.min(1.0, fade + 0.25));
			return;
		}
		if (d.phase() == 28) {
			// Phases 28 and 34 are drawn at the anchor with bodyAlpha, so the first-person dimming
			// applies to them.
			goldenBell(m, anchor, level.getGameTime(), bodyAlpha);
			return;
		}
		if (d.phase() == 34) {
			lightShelter(m, anchor, level.getGameTime(), bodyAlpha);
			return;
		}
		if (d.phase() == 32) {
			radiantBurst(m, start, Math.max(1.0, end.y - start.y), age, d.duration(), fade);
			return;
		}
		if (d.phase() == 39) {
			Entity caster = level.getEntity(d.owner());
			Vec3 center = caster != null
				? caster.getPosition(partial).add(0.0, caster.getBbHeight() * 0.65, 0.0)
				: start;
			// Orb count is the rounded height difference, at least 1.
			int orbs = (int) Math.round(Math.max(1.0, end.y - start.y));
			sonicOrbs(m, center, orbs, level.getGameTime(), Math.min(1.0, fade + 0.25));
			return;
		}
		if (d.phase() == 41) {
			sonicWave(m, start, Math.max(1.0, end.y - start.y), age, d.duration(), fade);
			return;
		}
		if (d.phase() == 42) {
			sonicReflect(m, start, end, age, d.duration(), fade);
			return;
		}
		if (d.phase() == 43) {
			sonicTouch(m, start, age, d.duration(), fade);
			return;
		}
		// Generic path. Lighting is sampled at the anchor. Then the sprite release layer draws,
		// and the material renderers may claim the visual by returning true, which skips the Mesh
		// fallback below.
		materials.lighting(level, anchor);
		sprites.lighting(level, anchor);
		sprites.release(visual.spell, start, end, anchor, floor, age, d.duration(),
			fade, d.anchor() >= 0, fade > 0.0 ? bodyAlpha / fade : 1.0);
		if (visual.spell.isNewSpell()
			&& materials.drawNew(visual.spell, start, end, anchor, floor, age, d.duration(),
				bodyAlpha, d.anchor() >= 0, d.phase()))
			return;
		if (materials.draw(visual.spell, start, end, anchor, floor, age, d.duration(), bodyAlpha))
			return;
		// If start and end coincide, the direction is unusable and is replaced by Z so that side
		// and up still form a frame.
		Vec3 beam = end.subtract(start).normalize();
		if (beam.lengthSqr() < 0.01)
			beam = Z;
		Vec3 side = side(beam);
		Vec3 up = beam.cross(side).normalize();
		switch (visual.spell) {
			// The glow dies out by age 12. A bolt crystal travels from start to end during the
			// first 4 ticks, and four spikes 90 degrees apart radiate from the end.
			case LIGHT_BOLT -> {
				double life = fade * Math.max(0.0, 1.0 - age / 12.0);
				m.beam(start, end, 0.035, 0xFFFFFF, life);
				m.beam(start, end, 0.13, 0xFFE707, life * 0.35);
				if (age < 4.0) {
					m.crystal(start.lerp(end, age / 4.0), beam, 0.17, 0.75, 0xFFFFD7, life);
				}
				for(int i = 0; i < 4; i++) {
					double angle = Math.PI * i / 2.0;
					m.beam(end, end.add(side.scale(Math.cos(angle) * 0.65)).add(up.scale(Math.sin(angle) * 0.65)), 0.035, 0xFFF4B0, life);
				}
			}
			case ARCANE_RAY -> {
				m.beam(start, end, 0.12 * fade, color, fade * 0.7);
				m.beam(start, end, 0.026, 0xF9E8FF, fade);
				helix(m, start, end, 0.18, age * 0.3, color, fade, 2);
				impact(m, end, side, up, age, color, fade, 1.1);
			}
			case ARCANE_WARD -> {
				shield(m, anchor, 6, 0.85, age, color, bodyAlpha);
				m.ring(anchor, X, Z, 0.95, 0.035, age * 0.07, 0xF2CBFF, bodyAlpha);
			}
			case ARCANE_SURGE -> {
				sigil(m, floor, 1.0, -age * 0.05, color, fade);
				helix(m, anchor.add(0, -0.7, 0), anchor.add(0, 1.2, 0), 0.65, age * 0.12, color, bodyAlpha, 3);
				for (int i = 0; i < 3; i++) {
					double angle = age * 0.06 + i * Math.PI * 2 / 3;
					m.crystal(anchor.add(Math.cos(angle) * 0.75, 0.2 + Math.sin(age * 0.15) * 0.2, Math.sin(angle) * 0.75), UP, 0.12, 0.35, 0xDFC0FF, bodyAlpha);
				}
			}
			case LIGHTNING_BLINK, THUNDER_STRIKE -> {
				lightning(m, start, end, age, 0xFFF19A, fade);
				if (visual.spell == SpellDefinition.THUNDER_STRIKE) {
					lightning(m, start.add(0.8, 0, 0.8), end, age + 3.0, 0xBCAFFF, fade * 0.6);
					impact(m, end.add(0, 0.05, 0), X, Z, age, color, fade, 3.0);
				}
			}
			case HOLY_BEAM -> {
				m.beam(start, end, 0.30 * fade, 0xFFECA5, fade * 0.35);
				m.beam(start, end, 0.11 * fade, 0xFFFFFF, fade);
				helix(m, start, end, 0.35, age * 0.1, 0xFFF2A0, fade, 3);
				impact(m, end, side, up, age, color, fade, 1.2);
			}
			case SHATTERING_SOUND -> {
				// Four arcs spread outward at 0.5 blocks per tick, each 1 block behind the one
				// before, and each is drawn only while its radius is between 0 and 10. Each arc
				// spans -30 to +30 degrees around the beam: it starts at -PI/6 and adds PI/72 per
				// step, so 24 steps add PI/3.
				for (int ring = 0; ring < 4; ring++) {
					double radius = age * 0.5 - ring * 1.0;
					if (radius < 0.0 || radius > 10.0)
						continue;
					Vec3 last = null;
					for (int i = 0; i <= 24; i++) {
						double angle = -Math.PI / 6.0 + Math.PI * i / 72.0;
						Vec3 point = start.add(beam.scale(Math.cos(angle) * radius))
							.add(side.scale(Math.sin(angle) * radius));
						if (last != null)
							m.beam(last, point, 0.045, 0xECC8FF, fade * 0.8);
						last = point;
					}
				}
			}
			// Three floor rings with alternating spin and fading alpha, a rising helix, and five
			// strokes whose heights cycle through 1.5 blocks using the modulo.
			case WIND_BURST_STEP -> {
				for(int i = 0; i < 3; i++) {
					m.ring(floor.add(0.0, 0.06 + i * 0.02, 0.0), X, Z, 0.75 + i * 0.38, 0.022,
						(i % 2 == 0 ? 1.0 : -1.0) * age * 0.060 + i, 0xC9FFE9, bodyAlpha * (0.44 - i * 0.09));
				}
				helix(m, floor.add(0.0, 0.12, 0.0), floor.add(0.0, 2.05, 0.0), 0.78, age * 0.17,
					0xE4FFF4, bodyAlpha * 0.50, 3);
				for(int i = 0; i < 5; i++) {
					double angle = age * 0.24 + i * 1.2566;
					Vec3 center = floor.add(Math.cos(angle) * 0.90, 0.35 + (age * 0.06 + i * 0.4) % 1.5,
						Math.sin(angle) * 0.90);
					m.beam(center, center.add(Math.cos(angle + 1.3) * 0.5, 0.34, Math.sin(angle + 1.3) * 0.5),
						0.020, 0xC9FFE9, fade * 0.5);
				}
			}
			case WIND_BURIAL_CORRIDOR -> {
				// When start and end are within about 0.14 blocks of each other, a stationary
				// vortex is drawn instead; break leaves the switch.
				if (start.distanceToSqr(end) < 0.02) {
					for (int i = 0; i < 3; i++) {
						m.ring(start.add(0.0, 0.15 + i * 0.55, 0.0), X, Z, 2.2 - i * 0.45, 0.020,
							(i % 2 == 0 ? 1.0 : -1.0) * age * 0.10, 0xE4FFF4, fade * (0.50 - i * 0.09));
					}
					helix(m, start, start.add(0.0, 3.0, 0.0), 1.6, age * 0.13, 0xC9FFE9, fade * 0.38, 2);
					break;
				}
				for (int i = 0; i <= 14; i++) {
					double t = i / 14.0;
					Vec3 center = start.lerp(end, t);
					// Cross-section width is 2.6 * sin(PI * min(1, 1.15t)). It is widest near t =
					// 0.43, and from t of about 0.87 onward it is 0, so those sections produce
					// zero-length beams that Mesh.beam skips.
					double width = 2.6 * Math.sin(Math.PI * Math.min(1.0, t * 1.15));
					m.beam(center.subtract(side.scale(width)), center.add(side.scale(width)), 0.035,
						0xE4FFF4, fade * 0.62);
					m.beam(center.subtract(up.scale(width * 0.6)), center.add(up.scale(width * 0.6)), 0.030,
						0xC9FFE9, fade * 0.52);
				}
				m.beam(start, end, 0.06, 0xFFFFFF, fade * 0.32);
			}
			// Four spells share this look. Intermediate spells get four helix strands instead of
			// two.
			case LIGHTNESS, LIFE_BLESSING, GLIMMER, MUSICAL_INSPIRATION -> {
				sigil(m, floor, 0.8, age * 0.025, color, fade);
				helix(m, floor, floor.add(0, 2.1, 0), 0.6, age * 0.1, color, bodyAlpha * 0.7, visual.spell.isIntermediate() ? 4 : 2);
				m.ring(anchor.add(0, 1.1, 0), X, Z, 0.55, 0.035, age * 0.02, color, bodyAlpha);
			}
			// Four parallel streaks offset -0.3, -0.1, 0.1 and 0.3 blocks along the side axis.
			case METAL_DASH -> {
				for (int i = 0; i < 4; i++)
					m.beam(start.add(side.scale((i - 1.5) * 0.2)), end.add(side.scale((i - 1.5) * 0.2)), 0.025, 0xDBE7F2, fade * 0.7);
			}
			case ELECTRIC_SHOCK -> {
				lightning(m, start, end, age, 0xFFE873, fade);
				impact(m, end, side, up, age, 0xFFF4B8, fade, 0.65);
			}
			// Four vertical bolts circle the anchor. The age offset of i gives each bolt a
			// different flicker seed.
			case STATIC_FIELD -> {
				for (int i = 0; i < 4; i++) {
					double angle = i * Math.PI / 2.0 + age * 0.04;
					Vec3 base = anchor.add(Math.cos(angle) * 0.7, -0.7, Math.sin(angle) * 0.7);
					lightning(m, base, base.add(0, 1.5, 0), age + i, 0xFFF4A5, fade * 0.7);
				}
			}
			case PURIFYING_LIGHT -> {
				m.beam(anchor.add(0, -0.8, 0), anchor.add(0, 2.8, 0), 0.24 * fade, 0xFFF4C2, bodyAlpha * 0.25);
				m.ring(anchor.add(0, 1.1, 0), X, Z, 0.65, 0.07, age * 0.03, 0xFFF6CF, bodyAlpha);
				impact(m, floor, X, Z, age, 0xFFE5A2, fade, 1.8);
			}
			// Rings grow 0.18 blocks per tick, 0.5 apart, and are drawn only between radius 0 and
			// 4.2; alpha falls linearly toward zero at radius 4.4.
			case SONIC_WAVE -> {
				for (int i = 0; i < 4; i++) {
					double radius = age * 0.18 - i * 0.5;
					if (radius <= 0.0 || radius >= 4.2)
						continue;
					m.ring(start, X, Z, radius, 0.04, 0.0, 0xE9DDEB, fade * (1.0 - radius / 4.4) * 0.6);
					m.ring(start, X, UP, radius * 0.65, 0.018, 0.0, 0xFFDAFF, fade * (1.0 - radius / 4.4) * 0.45);
				}
			}
			case RESONANCE -> {
				for (int i = 0; i < 3; i++) {
					double radius = 0.45 + Math.sin(age * 0.3 + i * 1.2) * 0.25 + i * 0.18;
					m.ring(anchor.add(0, (i - 1) * 0.45, 0), X, Z, radius, 0.035, age * 0.04, 0xE3C3EB, fade * 0.6);
				}
			}
			case MULTI_BARRIER_RAY -> {
				// Phase 5 draws a sigil facing from start toward end, with its radius taken from
				// the offset length clamped to 0.2..1.2. Example: an offset of 2 blocks gives 1.2.
				if (d.phase() == 5) {
					Vec3 offset = end.subtract(start);
					double radius = Math.max(0.20, Math.min(1.20, offset.length()));
					Vec3 forward = offset.lengthSqr() < 0.0001 ? Z : offset.normalize();
					Vec3 u = UP.cross(forward);
					if (u.lengthSqr() < 0.0001)
						u = X;
					u = u.normalize();
					Vec3 v = forward.cross(u).normalize();
					sprites.advancedSigil(0, start, forward, radius * 1.28, age * 0.012, bodyAlpha * 0.85);
					sprites.advancedSigil(1, start, forward, radius, -age * 0.019, bodyAlpha * 0.92);
					m.ring(start, u, v, radius * 1.32, 0.016, age * 0.014, color, fade * 0.55);
					m.ring(start, u, v, radius * 0.76, 0.011, -age * 0.022, 0xF3E2FF, fade * 0.45);
					m.ring(start, u, v, radius * (1.0 + 0.05 * Math.sin(age * 0.1)), 0.010, -age * 0.010, color, fade * 0.40);
					for(int i = 0; i < 6; i++) {
						double angle = age * 0.014 + i * Math.PI / 3.0;
						Vec3 point = start.add(u.scale(Math.cos(angle) * radius * 1.16))
							.add(v.scale(Math.sin(angle) * radius * 1.16));
						m.crystal(point, forward, radius * 0.07, radius * 0.11, 0xE7C4FF, fade * 0.85);
					}
					break;
				}
					// Phase 6 draws a beam only when the endpoints are more than 0.02 blocks
					// apart, and otherwise places the impact at the start.
					if (d.phase() == 6) {
						boolean connected = start.distanceToSqr(end) > 0.0004;
						if (connected) {
							m.beam(start, end, 0.10 * fade, color, fade * 0.50);
							m.beam(start, end, 0.032, 0xFBEEFF, fade);
							helix(m, start, end, 0.17, age * 0.45, color, fade * 0.85, 2);
						}
						impact(m, connected ? end : start, X, Z, age, color, fade, 1.50);
					} else {
						m.beam(start, end, 0.075, color, fade * 0.7);
						m.beam(start, end, 0.022, 0xFFFFFF, fade);
						impact(m, end, X, Z, age, color, fade, 1.1);
				}
			}
			// Twenty flame columns on a 3-block circle around the end point, with rings at their
			// base and at their top 2.35 blocks up.
			case FLAME_CAGE -> {
				double radius = 3.0;
				double spin = age * 0.010;
				for(int i = 0; i < 20; i++) {
					double angle = Math.PI * i * 2.0 / 20.0 + spin;
					Vec3 base = end.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
					double wave = 0.5 + 0.06 * Math.sin(age * 0.16 + i);
					sprites.flame(base, wave, age + i * 3.0, fade * 0.95);
					sprites.flame(base.add(0.0, 1.18, 0.0), wave * 0.74, age + i * 5.0, fade * 0.70);
					m.beam(base, base.add(0.0, 2.35, 0.0), 0.020, 0xFFB347, fade * 0.32);
				}
				m.ring(end, X, Z, radius, 0.045, age * 0.02, 0xFF8A34, fade * 0.55);
				m.ring(end.add(0.0, 2.35, 0.0), X, Z, radius * 0.95, 0.026, -age * 0.02, 0xFFD36A, fade * 0.45);
			}
			// Rings and a column at the floor, with six crystals whose height cycles through 2
			// blocks.
			case SPRING_RETURN -> {
				double pulse = 0.85 + 0.15 * Math.sin(age * 0.14);
				m.ring(floor, X, Z, 4.0, 0.030, age * 0.008, 0x4FA8FF, fade * 0.24);
				m.ring(floor, X, Z, 3.3, 0.020, -age * 0.012, 0xBFE9FF, fade * 0.20);
				m.ring(floor, X, Z, 1.15 * pulse, 0.035, age * 0.030, 0x7FD4FF, fade * 0.55);
				m.beam(floor, floor.add(0.0, 2.4, 0.0), 0.30 * fade, 0x4FA8FF, fade * 0.32);
				m.beam(floor, floor.add(0.0, 2.9, 0.0), 0.10 * fade, 0xE8F7FF, fade * 0.50);
				for(int i = 0; i < 6; i++) {
					double angle = age * 0.030 + i * Math.PI / 3.0;
					double radius = 0.45 + 0.25 * Math.sin(age * 0.08 + i);
					Vec3 center = floor.add(Math.cos(angle) * radius,
						0.2 + (age * 0.05 + i * 0.7) % 2.0, Math.sin(angle) * radius);
					m.crystal(center, UP, 0.07, 0.16, 0xBFE9FF, fade * 0.50);
				}
			}
			// Only the phase-9 beam is drawn here for this spell.
			case ABYSS_DRAGON_STRIKE -> {
				if (d.phase() == 9)
					dragonBeam(m, start, end, age, fade);
			}
			case SUBZERO_DOMAIN -> {
				if (d.phase() == 11) {
					Entity caster = level.getEntity(d.owner());
					Vec3 base = caster != null ? caster.position() : start;
					// The layer count comes from the rounded height difference, never below 0.
					int layers = (int) Math.round(Math.max(0.0, end.y - start.y));
					domainField(m, sprites, base, layers, age, fade);
				} else if (d.phase() == 13) {
					domainBurst(m, start, Math.max(1.0, end.y - start.y), age, d.duration(), fade);
				}
			}
			case THUNDER_TEMPEST -> {
				// The three sigil tiers sit above the owner's head. Without a loaded owner, base
				// is placed 2.15 below start, so the ball, which is 2.15 above base, lands exactly
				// on start.
				if (d.phase() == 14) {
					Entity owner = level.getEntity(d.owner());
					Vec3 base = owner != null ? owner.getPosition(partial).add(0.0, owner.getBbHeight(), 0.0)
						: start.subtract(0.0, 2.15, 0.0);
					Vec3 ball = base.add(0.0, 2.15, 0.0);
					int extra = (int) Math.round(Math.max(0.0, end.y - start.y));
					for (int i = 0; i < 3; i++) {
						double y = 1.35 + i * 0.36;
						double radius = 1.55 - i * 0.27;
						double spin = (i % 2 == 0 ? 1.0 : -1.0) * age * 0.022;
						Vec3 center = base.add(0.0, y, 0.0);
						sprites.energySigil(2, center, UP, radius, spin, fade * 0.52);
						m.ring(center, X, Z, radius * 1.05, 0.014, -spin * 1.4, 0xFFE45B, fade * 0.42);
						m.ring(center, X, Z, radius * 0.72, 0.010, spin * 1.8, 0xFFF7C0, fade * 0.34);
					}
					tempestBall(m, sprites, ball, extra, 1.15, age, fade);
				} else if (d.phase() == 15) {
					tempestStrike(m, start, end, age, d.duration(), fade);
				} else if (d.phase() == 16) {
					tempestPull(m, start, age, fade);
				} else if (d.phase() == 17) {
					tempestBlast(m, start, Math.max(1.0, end.y - start.y), age, d.duration(), fade);
				}
			}
			// Spells not listed get no Mesh fallback.
			default -> {
			}
		}
	}

	/**
	 * The vine is built from at least 14 segments, three per block: 8 blocks give 24. Sway is
	 * scaled by t, so the root stays fixed while the tail waves. Thorns grow at every second
	 * point, on a side chosen by the sign of a sine.
	 */
	private static void thornVine(Mesh m, Vec3 start, Vec3 end, double age, double fade) {
		Vec3 delta = end.subtract(start);
		double length = delta.length();
		if (length < 0.2)
			return;
		Vec3 axis = delta.scale(1.0 / length);
		Vec3 side = side(axis);
		double drift = age * 0.075;
		double stir = age * 0.110;
		int segments = Math.max(14, (int) (length * 3.0));
		Vec3 last = null;
		for (int i = 0; i <= segments; i++) {
			double t = (double) i / segments;
			double sway = Math.sin(t * 6.2 - drift) * 0.46 * t
				+ Math.sin(t * 2.1 + drift * 0.4) * 0.18 * t;
			double rise = 0.14 + Math.sin(t * Math.PI) * 0.24
				+ Math.sin(t * 4.0 - stir) * 0.09 * t;
			Vec3 point = start.add(delta.scale(t)).add(side.scale(sway)).add(0.0, rise, 0.0);
			if (last != null) {
				m.beam(last, point, 0.115, 0x244A1A, fade * 0.95);
				m.beam(last, point, 0.048, 0x74C247, fade * 0.90);
				m.beam(last, point, 0.020, 0xDFFFB0, fade * 0.55);
			}
			if (i > 0 && i % 2 == 0) {
				double flip = Math.sin(t * 13.0 + stir) >= 0.0 ? 1.0 : -1.0;
				Vec3 thornDir = side.scale(flip * 0.55).add(0.0, 1.0, 0.0).normalize();
				m.crystal(point, thornDir, 0.048, 0.40, 0xA6E070, fade * 0.92);
				m.beam(point, point.add(side.scale(flip * 0.34)).add(0.0, 0.18, 0.0),
					0.020, 0x9BE06A, fade * 0.60);
			}
			last = point;
		}
		if (last != null) {
			double curl = Math.sin(-drift) * 0.50;
			Vec3 tip = side.scale(curl * 0.8).add(axis.scale(0.25)).add(0.0, 0.55, 0.0).normalize();
			m.crystal(last, tip, 0.085, 0.55, 0xC8F39A, fade * 0.95);
		}
		for (int i = 0; i < 5; i++) {
			double angle = i * 1.2566 + age * 0.010;
			Vec3 sprout = start.add(Math.cos(angle) * 0.30, 0.10, Math.sin(angle) * 0.30);
			m.crystal(sprout, new Vec3(Math.cos(angle) * 0.4, 1.0, Math.sin(angle) * 0.4).normalize(),
				0.035, 0.26, 0xC8F39A, fade * 0.80);
		}
	}

	/**
	 * p runs from 0 to 1 over duration - 1 ticks. The lash reaches out during the first 30% and
	 * then retracts. Example: p = 0.15 and p = 0.65 both give s = 0.5. Below s = 0.02 nothing is
	 * drawn.
	 */
	private static void vineLash(Mesh m, Vec3 from, Vec3 to, double age, int duration, double alpha) {
		Vec3 delta = to.subtract(from);
		if (delta.lengthSqr() < 0.04)
			return;
		double p = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration - 1.0)));
		double reach = p < 0.30 ? p / 0.30 : 1.0 - (p - 0.30) / 0.70;
		double s = Math.max(0.0, Math.min(1.0, reach));
		if (s <= 0.02) return;
		Vec3 side = side(delta);
		int steps = 20;
		Vec3 last = from;
		for (int i = 1; i <= steps; i++) {
			double t = (double) i / steps;
			Vec3 point = from.lerp(to, t * s)
				.add(side.scale(Math.sin(t * Math.PI) * 0.70 * (1.0 - t) * s))
				.add(0.0, Math.sin(t * Math.PI) * 0.50 * s * (1.0 - t * 0.4), 0.0);
			m.beam(last, point, 0.085, 0x244A1A, alpha * 0.90);
			m.beam(last, point, 0.038, 0x8FE060, alpha * 0.85);
			last = point;
		}
		Vec3 tipDir = to.subtract(last);
		if (tipDir.lengthSqr() > 0.01) {
			m.crystal(last, tipDir.normalize(), 0.075, 0.42, 0xD8FFA8, alpha);
		}
		// A ring blooms at the target while p is between 0.25 and 0.60; its radius grows and its
		// alpha falls as bloom goes from 0 to 0.77.
		if (p > 0.25 && p < 0.60) {
			double bloom = (p - 0.25) * 2.2;
			double radius = 0.40 + bloom;
			m.ring(to, X, Z, radius, 0.045, age * 0.25, 0xC8F39A, alpha * (1.0 - bloom) * 0.7);
		}
	}

	/**
	 * Radius grows linearly to maxRadius over the duration and is skipped below 0.25. Alpha stays
	 * at full fade until progress is about 0.71, then drops.
	 */
	private static void bankaiWave(Mesh m, Vec3 center, double maxRadius, double age, int duration, double fade) {
		double progress = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration)));
		double radius = maxRadius * progress;
		if (radius < 0.25)
			return;
		double alpha = fade * Math.min(1.0, (1.0 - progress) * 2.4 + 0.3);
		m.ring(center, X, Z, radius, 0.110, 0.0, 0x63B93F, alpha * 0.78);
		m.ring(center, X, Z, radius * 0.982, 0.045, 0.0, 0xE8FFC4, alpha * 0.62);
		for (int i = 0; i < 30; i++) {
			double angle = Math.PI * i * 2.0 / 30.0;
			Vec3 point = center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
			m.beam(point, point.add(0.0, 2.8, 0.0), 0.050, 0x7FD54A, alpha * 0.32);
		}
	}

	/**
	 * Animated only by the game clock: two rim rings, 24 posts, and four arms that run from 2 to 7
	 * blocks out and then bend to 8.6 blocks.
	 */
	private static void bankaiField(Mesh m, Vec3 center, double radius, double clock, double fade) {
		m.ring(center, X, Z, radius, 0.075, 0.0, 0x59B03A, fade * 0.45);
		m.ring(center, X, Z, radius * 0.985, 0.026, -clock * 0.0012, 0xC8F39A, fade * 0.34);
		for (int i = 0; i < 24; i++) {
			double angle = Math.PI * i * 2.0 / 24.0 + clock * 0.0008;
			Vec3 point = center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
			m.beam(point, point.add(0.0, 3.4, 0.0), 0.038, 0x6FBF44, fade * 0.20);
		}
		for (int i = 0; i < 4; i++) {
			double angle = Math.PI * i / 2.0 + clock * 0.0035;
			Vec3 a = center.add(Math.cos(angle) * 2.0, 0.06, Math.sin(angle) * 2.0);
			Vec3 b = center.add(Math.cos(angle) * 7.0, 0.06, Math.sin(angle) * 7.0);
			Vec3 c = center.add(Math.cos(angle + 1.15) * 8.6, 0.06, Math.sin(angle + 1.15) * 8.6);
			m.beam(a, b, 0.100, 0x6FBF44, fade * 0.55);
			m.beam(b, c, 0.085, 0x9BE06A, fade * 0.48);
		}
	}

	/**
	 * halfLength is the horizontal distance from center to target, and rifts shorter than 1 block
	 * are skipped. halfWidth comes from the height difference. The outline uses sqrt(1 - along^2),
	 * so it narrows to a point at both ends.
	 */
	private static void skyRift(Mesh m, ClientSpellSprites sprites, Vec3 center, Vec3 target, double clock) {
		Vec3 across = new Vec3(target.x - center.x, 0.0, target.z - center.z);
		double halfLength = across.length();
		if (halfLength < 1.0) return;
		Vec3 dir = across.scale(1 / halfLength);
		Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
		double halfWidth = Math.max(1.0, target.y - center.y);
		sprites.skyRift(center, dir, side, halfLength, halfWidth, clock, 0.95);
		for (int i = 0; i < 24; i++) {
			double t = i / 24.0;
			double along = (t - 0.5) * 2.0;
			double taper = Math.sqrt(Math.max(0.0, 1.0 - along * along));
			double weave = Math.sin(t * 8.0 + clock * 0.020) * 0.80;
			Vec3 spine = center.add(dir.scale(along * halfLength)).add(side.scale(weave));
			Vec3 owner = spine.add(side.scale(halfWidth * taper));
			Vec3 foreign = spine.subtract(side.scale(halfWidth * taper));
			m.beam(owner, owner.add(0.0, 0.60, 0.0), 0.42, 0xFFFFFF, 0.30 * taper);
			m.beam(foreign, foreign.add(0.0, 0.60, 0.0), 0.42, 0xFFFFFF, 0.30 * taper);
		}
		// Eleven hanging curtains fall 26 to 48 blocks below the spine, pulsing with the clock.
		for (int i = 0; i < 11; i++) {
			double t = (i + 0.5) / 11.0;
			double along = (t - 0.5) * 2.0;
			double weave = Math.sin(t * 8.0 + clock * 0.020) * 0.80;
			double pulse = 0.5 + 0.5 * Math.sin(clock * 0.060 + i * 1.7);
			Vec3 spine = center.add(dir.scale(along * halfLength)).add(side.scale(weave));
			double drop = 26.0 + 22.0 * pulse;
			m.beam(spine, spine.subtract(0.0, drop, 0.0), 0.55 + pulse * 0.75, 0x9FD8FF, 0.055 + pulse * 0.075);
			m.beam(spine, spine.subtract(0.0, drop * 0.55, 0.0), 0.28, 0xE9FBFF, 0.10 + pulse * 0.10);
		}
		// Arcs at i = 2, 8, ..., 56 appear only while sin(arc) is at least 0.35, so they flicker
		// on and off as the clock advances.
		for (int i = 2; i < 60; i += 6) {
			double t = i / 64.0;
			double arc = clock * 0.040 + i;
			if (Math.sin(arc) < 0.35) continue;
			double along = (t - 0.5) * 2.0;
			double width = Math.sqrt(Math.max(0.0, 1.0 - along * along));
			Vec3 start = center.add(dir.scale(along * halfLength));
			Vec3 edge = start.add(side.scale(halfWidth * width));
			Vec3 jags = start.add(dir.scale(halfLength / 32.0)).add(side.scale(halfWidth * width));
			Vec3 mid = edge.lerp(jags, 0.5).add(0.0, Math.sin(arc * 1.7) * 1.6, 0.0)
				.add(side.scale(Math.cos(arc) * 1.1));
			m.beam(edge, mid, 0.100, 0xDFF6FF, 0.75);
			m.beam(mid, jags, 0.100, 0xDFF6FF, 0.75);
		}
	}

	/**
	 * The hilt moves from start to end over duration - 1 ticks, the blade reaches 2.3 blocks ahead
	 * of it, and a faint trail stretches 7.5 blocks behind the grip.
	 */
	private static void flyingSword(Mesh m, Vec3 start, Vec3 end, double age, int duration, double alpha) {
		Vec3 delta = end.subtract(start);
		if (delta.lengthSqr() < 0.01) return;
		Vec3 dir = delta.normalize();
		double t = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration - 1.0)));
		Vec3 hilt = start.lerp(end, t);
		Vec3 tip = hilt.add(dir.scale(2.3));
		Vec3 guardCenter = hilt.subtract(dir.scale(0.6));
		Vec3 grip = hilt.subtract(dir.scale(1.35));
		m.beam(grip, tip, 0.340, 0x9FD8FF, 0.14 * alpha);
		m.beam(guardCenter, tip, 0.125, 0xC6D8E6, 0.72 * alpha);
		m.beam(guardCenter.lerp(tip, 0.12), tip, 0.048, 0xFFFFFF, 0.95 * alpha);
		Vec3 guardSide = side(dir).scale(0.52);
		m.beam(guardCenter.subtract(guardSide), guardCenter.add(guardSide), 0.075, 0xFFD75E, 0.85 * alpha);
		m.beam(grip, guardCenter, 0.058, 0x8A6B2E, 0.78 * alpha);
		m.crystal(grip, dir.scale(-1.0), 0.085, 0.18, 0xFFE9A8, 0.85 * alpha);
		m.beam(grip.subtract(dir.scale(7.5)), grip, 0.360, 0x8FA9BC, 0.10 * alpha);
		m.beam(grip.subtract(dir.scale(6.0)), grip, 0.110, 0xE8F4FF, 0.22 * alpha);
	}

	/**
	 * Ten ring levels, h from 0 to 1, joined by 12 vertical spokes; last[] holds each spoke's
	 * point on the previous level. Example at the top, h = 1: taper 0.54 and shoulder sqrt(0.18),
	 * about 0.424, give r of about 0.30.
	 */
	private static void goldenBell(Mesh m, Vec3 anchor, double clock, double alpha) {
		Vec3 base = anchor.subtract(0.0, 0.85, 0.0);
		double body = Math.min(1.0, alpha) * 0.55;
		if (body <= 0.01) return;
		double height = 2.45;
		double radius = 1.32;
		int rings = 9;
		Vec3[] last = new Vec3[12];
		for (int i = 0; i <= rings; i++) {
			double h = (double) i / rings;
			double taper = 1.0 - 0.46 * Math.pow(h, 1.35);
			double shoulder = Math.sqrt(Math.max(0.08, 1.0 - Math.pow(h, 3.2) * 0.82));
			double r = radius * taper * shoulder;
			Vec3 ringCenter = base.add(0.0, h * height + 0.05, 0.0);
			m.ring(ringCenter, X, Z, r, 0.032, 0.0, 0xFFD75E, body * 0.85);
			for (int spoke = 0; spoke < 12; spoke++) {
				double angle = spoke * Math.PI / 6.0 + clock * 0.004;
				Vec3 point = ringCenter.add(Math.cos(angle) * r, 0.0, Math.sin(angle) * r);
				if (last[spoke] != null) {
					m.beam(last[spoke], point, 0.026, 0xFFE9A8, body * 0.62);
				}
				last[spoke] = point;
			}
			if (i == rings) {
				m.crystal(ringCenter, UP, 0.16, 0.34, 0xFFF3C4, Math.min(1.0, alpha) * 0.90);
			}
		}
		m.ring(base.add(0.0, 0.07, 0.0), X, Z, radius, 0.075, clock * 0.010, 0xFFD75E, Math.min(1.0, alpha) * 0.95);
		m.ring(base.add(0.0, 0.07, 0.0), X, Z, radius * 0.94, 0.030, -clock * 0.015, 0xFFF6D0, Math.min(1.0, alpha) * 0.75);
	}

	/**
	 * The charge layer count is carried as the payload's height difference, rounded and clamped to
	 * 0..6. Example: 3.6 gives 4, -2 gives 0, and 9 gives 6.
	 */
	private static int chargeLayers(SpellVisualPayload data) {
		return Math.max(0, Math.min(6, (int) Math.round(data.end().y - data.start().y)));
	}

	/**
	 * An orb 2 blocks ahead of the owner's eyes with three rings on three planes, a ground stack
	 * of sigil rings joined by slanted beams, and rising motes.
	 */
	private static void radiantCharge(Mesh m, ClientSpellSprites sprites, Entity owner, float partial,
			double age, int layers, double fade) {
		Vec3 feet = owner.getPosition(partial);
		Vec3 view = owner.getViewVector(partial);
		view = view.lengthSqr() < 0.01 ? Z : view.normalize();
		Vec3 center = owner.getEyePosition(partial).add(view.scale(2.0));
		double height = Math.max(1.0, owner.getBbHeight());
		double swell = 0.5 + 0.5 * Math.sin(age * 0.12);
		for(int i = 0; i < 3; i++) {
			Vec3 u = i == 0 ? X : i == 1 ? UP : Z;
			Vec3 v = i == 0 ? Z : i == 1 ? X : X;
			m.ring(center, u, v, 0.50 + swell * 0.05 + layers * 0.02, 0.055,
				age * (0.05 + i * 0.02) * (i == 1 ? -1.0 : 1.0), 0xFFF4B0, fade * 0.85);
		}
		for(int i = 0; i < 6; i++) {
			double angle = Math.PI * i / 3.0 + age * 0.030;
			Vec3 direction = new Vec3(Math.cos(angle), 0.35 * Math.sin(age * 0.060 + i),
				Math.sin(angle)).normalize();
			m.crystal(center, direction, 0.075, 0.42 + swell * 0.10, 0xFFFFFF, fade * 0.72);
		}
		m.beam(center.add(0.0, -0.55, 0.0), center.add(0.0, 0.55, 0.0), 0.72, 0xFFEBA8, fade * 0.16);
		m.beam(center.add(0.0, -0.42, 0.0), center.add(0.0, 0.42, 0.0), 0.20, 0xFFFFFF, fade * 0.55);

		Vec3 chest = owner.getEyePosition(partial).add(0.0, -0.35, 0.0);
		m.beam(chest, center, 0.10, 0xFFF6D2, fade * 0.45);

		// The stack has 2 + layers rings, each 0.15 higher and 0.28 wider. Example: with 4 layers
		// there are 6 rings, the top one at radius 2.45 plus the swell. The topmost ring gets no
		// connecting beams.
		int rings = 2 + layers;
		for (int i = 0; i < rings; i++) {
			double y = 0.08 + i * 0.15;
			double radius = 1.05 + i * 0.28 + (i == rings - 1 ? swell * 0.04 : 0.0);
			double turn = (i % 2 == 0 ? 1.0 : -1.0) * age * (0.010 + i * 0.0035);
			sprites.energySigil(1, feet.add(0.0, y, 0.0), UP, radius, turn,
				fade * Math.max(0.18, 0.60 - i * 0.05));
			m.ring(feet.add(0.0, y + 0.004, 0.0), X, Z, radius, 0.013, turn, 0xFFF8CF,
				fade * Math.max(0.16, 0.50 - i * 0.045));
			for(int k = 0; k < 6; k++) {
				double angle = turn + k * Math.PI / 3.0;
				Vec3 point = feet.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
				m.crystal(point, UP, 0.030, 0.16, 0xFFFDF0, fade * 0.42);
				if (i + 1 < rings) {
					double next = radius + 0.28;
					Vec3 upper = feet.add(Math.cos(angle + 0.38) * next, y + 0.15,
						Math.sin(angle + 0.38) * next);
					m.beam(point, upper, 0.008, 0xFFE9A0, fade * 0.28);
				}
			}
		}
		sprites.energySigil(1, center.subtract(view.scale(0.55)), view.scale(-1.0),
			1.05 + layers * 0.10, -age * 0.024, fade * 0.55);
		m.ring(feet.add(0.0, 0.02, 0.0), X, Z, 1.45 + 0.05 * Math.sin(age * 0.10), 0.020,
			-age * 0.020, 0xFFFFFF, fade * 0.34);
		for(int i = 0; i < 7; i++) {
			// Each mote's life runs from 0 to 1 over about 17.8 ticks (16 / 0.9). It rises to the
			// owner's height and fades as it goes.
			double life = ((age * 0.9 + i * 2.6) % 16.0) / 16.0;
			double angle = i * 2.399 + age * 0.020;
			double radius = 0.55 + 0.85 * life;
			Vec3 point = feet.add(Math.cos(angle) * radius, life * height, Math.sin(angle) * radius);
			m.crystal(point, UP, 0.028, 0.14, 0xFFFFFF, fade * (1.0 - life) * 0.50);
		}
	}

	/**
	 * A pulsing floor ring with eight vertical rays, plus a small ring and crystal above the
	 * anchor.
	 */
	private static void lightShelter(Mesh m, Vec3 anchor, double clock, double alpha) {
		double body = Math.min(1.0, alpha);
		if (body <= 0.01) return;
		Vec3 base = anchor.subtract(0.0, 0.85, 0.0);
		double pulse = 0.5 + 0.5 * Math.sin(clock * 0.10);
		m.ring(base.add(0.0, 0.06, 0.0), X, Z, 0.92 + pulse * 0.06, 0.035, clock * 0.012, 0xFFF3B0, body * 0.85);
		m.ring(base.add(0.0, 0.06, 0.0), X, Z, 0.72, 0.020, -clock * 0.018, 0xFFFFFF, body * 0.60);
		for (int i = 0; i < 8; i++) {
			double angle = Math.PI * i / 4.0 + clock * 0.006;
			Vec3 rim = base.add(Math.cos(angle) * 0.84, 0.06, Math.sin(angle) * 0.84);
			m.beam(rim, rim.add(0.0, 1.85 + pulse * 0.35, 0.0), 0.028, 0xFFF6C6, body * 0.26);
		}
		m.ring(anchor.add(0.0, 0.78, 0.0), X, Z, 0.40, 0.018, clock * 0.020, 0xFFFFFF, body * 0.45);
		m.crystal(anchor.add(0.0, 0.86, 0.0), UP, 0.075, 0.16, 0xFFFBE0, body * 0.55);
	}

	/**
	 * The main ring spreads from 25% to 100% of the radius, and the central pillar shrinks from 14
	 * to 2 blocks over the duration.
	 */
	private static void radiantBurst(Mesh m, Vec3 center, double radius, double age, int duration, double fade) {
		double t = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration)));
		double spread = radius * (0.25 + 0.75 * t);
		m.ring(center, X, Z, spread, 0.35 * (1.0 - t) + 0.08, age * 0.06, 0xFFF3A8, fade * 0.85);
		m.ring(center, X, Z, spread * 0.72, 0.18, -age * 0.05, 0xFFFFFF, fade * 0.62);
		m.ring(center, X, Z, radius * 0.98, 0.10, 0.0, 0xFFF7D0, fade * 0.28);
		for (int i = 0; i < 24; i++) {
			double angle = Math.PI * i / 12.0 + age * 0.02;
			Vec3 point = center.add(Math.cos(angle) * spread, 0.0, Math.sin(angle) * spread);
			m.crystal(point, UP, 0.18, 1.20 * (1.0 - t) + 0.30, 0xFFFCE4, fade * (1.0 - t) * 0.85);
		}
		double pillar = 2.0 + 12.0 * (1.0 - t);
		m.beam(center, center.add(0.0, pillar, 0.0), 0.90, 0xFFE9A0, fade * 0.34);
		m.beam(center, center.add(0.0, pillar, 0.0), 0.30, 0xFFFFFF, fade * 0.52);
	}

	/**
	 * Game time of the last phase-33 payload. With Long.MIN_VALUE, the subtraction in
	 * renderRadiantFlash overflows to a negative value, which its life < 0 check rejects.
	 */
	private static long radiantFlashAt = Long.MIN_VALUE;
	private static final int RADIANT_FLASH_TICKS = 16;

	private static void triggerRadiantFlash(long now) {
		radiantFlashAt = now;
	}

	/**
	 * Fills the screen with flashes that alternate between white and black every 2 ticks, fading
	 * linearly over 16 ticks. Example: life 5 is bright with alpha round((1 - 5/16) * 0.62 * 255)
	 * = 109, and life 2 is dark with alpha 123.
	 */
	public static void renderRadiantFlash(GuiGraphics graphics) {
		var mc = Minecraft.getInstance();
		if (mc.level == null || mc.options.hideGui)
			return;
		long life = mc.level.getGameTime() - radiantFlashAt;
		if (life < 0 || life >= RADIANT_FLASH_TICKS)
			return;
		boolean bright = life / 2 % 2 == 0;
		double envelope = 1.0 - life / (double) RADIANT_FLASH_TICKS;
		int alpha = (int) Math.round(envelope * (bright ? 0.62 : 0.55) * 255.0);
		// The alpha is shifted into the top byte, giving an ARGB fill colour.
		int color = (alpha << 24) | (bright ? 0xFFFFFF : 0x000000);
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), color);
	}

	/**
	 * The orbs are spaced 120 degrees apart on a 2.3-block circle around the caster. Each one is
	 * tied to the center by a faint beam and gives off two expanding rings that cycle.
	 */
	private static void sonicOrbs(Mesh m, Vec3 center, int orbs, double clock, double alpha) {
		if (alpha <= 0.01) return;
		double turn = clock * 0.021;
		for (int i = 0; i < orbs; i++) {
			double angle = turn + i * Math.PI * 2.0 / 3.0;
			double bob = Math.sin(clock * 0.035 + i * 1.4) * 0.18;
			Vec3 necklace = center.add(Math.cos(angle) * 2.3, bob, Math.sin(angle) * 2.3);
			m.crystal(necklace, UP, 0.11, 0.17, 0xE997FF, alpha * 0.80);
			m.crystal(necklace, X, 0.10, 0.15, 0xFFFFFF, alpha * 0.50);
			m.ring(necklace, X, Z, 0.24, 0.020, clock * 0.120, 0xF3C6FF, alpha * 0.85);
			m.ring(necklace, X, UP, 0.21, 0.016, -clock * 0.170, 0xFFFFFF, alpha * 0.65);
			m.ring(necklace, Z, UP, 0.19, 0.014, clock * 0.210, 0xC9A0FF, alpha * 0.55);
			for(int j = 0; j < 2; j++) {
				double pulse = ((clock * 0.020 + j * 0.5 + i * 0.21) % 1.0);
				m.ring(necklace, X, Z, 0.25 + pulse * 0.45, 0.014 * (1.0 - pulse) + 0.004,
					clock * 0.100, 0xE997FF, alpha * (1.0 - pulse) * 0.45);
			}
			m.beam(center, necklace, 0.012, 0xE997FF, alpha * 0.22);
		}
		m.ring(center, X, Z, 2.3, 0.012, -clock * 0.020, 0xC9A0FF, alpha * 0.20);
	}

	/**
	 * The horizontal shell grows from 18% to 100% of the radius, and the rim crystals fade out as
	 * it expands.
	 */
	private static void sonicWave(Mesh m, Vec3 center, double radius, double age, int duration, double fade) {
		double t = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration)));
		double shell = radius * (0.18 + 0.82 * t);
		m.ring(center, X, Z, shell, 0.10 * (1.0 - t) + 0.02, age * 0.05, 0xF3C6FF, fade * 0.80);
		m.ring(center, X, Z, shell * 0.80, 0.06 * (1.0 - t) + 0.01, -age * 0.06, 0xFFFFFF, fade * 0.55);
		m.ring(center, X, UP.scale(1.5), shell * 0.90, 0.045, age * 0.04, 0xE997FF, fade * 0.48);
		m.ring(center, Z, UP.scale(1.5), shell * 0.90, 0.035, -age * 0.05, 0xC9A0FF, fade * 0.40);
		for (int i = 0; i < 12; i++) {
			double angle = Math.PI * i / 6.0;
			Vec3 crest = center.add(Math.cos(angle) * shell, 0.0, Math.sin(angle) * shell);
			m.crystal(crest, UP, 0.045, 0.16, 0xFFFFFF, fade * (1.0 - t) * 0.55);
		}
	}

	/**
	 * Draws a beam from source to the point named direction, with six rings spaced evenly along it
	 * that cycle their size, and fades it out linearly over the duration.
	 */
	private static void sonicReflect(Mesh m, Vec3 source, Vec3 direction, double age, int duration, double fade) {
		double life = Math.max(0.0, 1.0 - age / Math.max(1.0, duration));
		Vec3 delta = direction.subtract(source);
		if (delta.lengthSqr() < 1.0e-4) return;
		Vec3 axis = delta.normalize();
		m.beam(source, direction, 0.340 * life + 0.05, 0xE997FF, fade * 0.30);
		m.beam(source, direction, 0.120 * life + 0.02, 0xFFFFFF, fade * 0.75);
		Vec3 u = side(axis);
		Vec3 v = axis.cross(u).normalize();
		for (int i = 0; i <= 5; i++) {
			Vec3 station = source.lerp(direction, i / 5.0);
			double expansion = 0.30 + 0.22 * ((age * 0.12 + i * 0.20) % 1.0);
			m.ring(station, u, v, expansion, 0.018, age * 0.10, 0xF3C6FF, fade * life * 0.55);
		}
		m.ring(direction, u, v, 0.50, 0.030, age * 0.12, 0xFFFFFF, fade * life * 0.90);
		m.ring(direction, u, v, 0.34, 0.016, -age * 0.18, 0xE997FF, fade * life * 0.70);
	}

	/**
	 * Two expanding rings and a crystal that fade out linearly over the duration.
	 */
	private static void sonicTouch(Mesh m, Vec3 center, double age, int duration, double fade) {
		double life = Math.max(0.0, 1.0 - age / Math.max(1.0, duration));
		if (life <= 0.01) return;
		m.ring(center, X, Z, 0.90 + age * 0.12, 0.030 * life + 0.005, age * 0.20, 0xF3C6FF, fade * life * 0.85);
		m.ring(center, X, UP, 0.70 + age * 0.10, 0.020 * life + 0.004, -age * 0.24, 0xFFFFFF, fade * life * 0.65);
		m.crystal(center, UP, 0.10, 0.18, 0xFFFFFF, fade * life * 0.60);
	}

	/**
	 * Takes the cross product with UP unless the axis is within about 25 degrees of vertical, in
	 * which case X is used instead, so the result never collapses to zero.
	 */
	private static Vec3 side(Vec3 axis) {
		return axis.cross(Math.abs(axis.y) > 0.9 ? X : UP).normalize();
	}

	/**
	 * Two counter-rotating rings plus six chords, each linking points 120 degrees apart on a
	 * circle of 0.65 times the radius, which together form a six-pointed star.
	 */
	private static void sigil(Mesh m, Vec3 center, double radius, double phase, int color, double alpha) {
		m.ring(center, X, Z, radius, 0.024, phase, color, alpha);
		m.ring(center.add(0, 0.012, 0), X, Z, radius * 0.76, 0.017, -phase, color, alpha * 0.7);
		for (int i = 0; i < 6; i++) {
			double a = phase + i * Math.PI / 3.0;
			double b = a + 2.0 * Math.PI / 3.0;
			Vec3 p = center.add(Math.cos(a) * radius * 0.65, 0.02, Math.sin(a) * radius * 0.65);
			Vec3 q = center.add(Math.cos(b) * radius * 0.65, 0.02, Math.sin(b) * radius * 0.65);
			m.beam(p, q, 0.013, color, alpha * 0.6);
		}
	}

	/**
	 * Two rings that grow to max by age 12.6, where age / 14 + 0.1 reaches 1.
	 */
	private static void impact(Mesh m, Vec3 center, Vec3 u, Vec3 v, double age, int color, double alpha, double max) {
		double radius = max * Math.min(1.0, age / 14.0 + 0.1);
		m.ring(center, u, v, radius, 0.045, age * 0.1, color, alpha * 0.7);
		m.ring(center, u, v, radius * 0.65, 0.020, -age * 0.1, 0xFFFFFF, alpha * 0.45);
	}

	/**
	 * Each strand makes two full turns (4 PI) between start and end in 24 segments, and the
	 * strands are spread evenly around the axis.
	 */
	private static void helix(Mesh m, Vec3 start, Vec3 end, double radius, double phase, int color, double alpha, int strands) {
		Vec3 axis = end.subtract(start).normalize();
		Vec3 u = side(axis);
		Vec3 v = axis.cross(u).normalize();
		if (axis.lengthSqr() < 0.01)
			return;
		for (int strand = 0; strand < strands; strand++) {
			Vec3 last = null;
			for (int i = 0; i <= 24; i++) {
				double t = i / 24.0;
				double a = phase + t * Math.PI * 4.0 + strand * Math.PI * 2.0 / strands;
				Vec3 point = start.lerp(end, t).add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
				if (last != null) {
					m.beam(last, point, 0.018, color, alpha * 0.7);
				}
				last = point;
			}
		}
	}

	private static void dragonBeam(Mesh m, Vec3 start, Vec3 requested, double age, double fade) {
		Vec3 delta = requested.subtract(start);
		double distance = delta.length();
		if (distance < 0.05) return;
		Vec3 axis = delta.normalize();
		// The visible beam grows from the start until it reaches the requested endpoint.
		double reach = Math.min(distance, 1.2 + age * 9.0);
		Vec3 end = start.add(axis.scale(reach));
		// The tip crystals brighten from 35% of fade up to full by age 2.6.
		double source = fade * Math.min(1.0, 0.35 + age * 0.25);
		Vec3 u = UP.cross(axis);
		if (u.lengthSqr() < 0.0001) u = X;
		u = u.normalize();
		Vec3 v = axis.cross(u).normalize();
		m.ring(start, u, v, 1.05, 0.035, age * 0.05, 0x4FA8FF, fade * 0.75);
		m.ring(start, u, v, 0.78, 0.022, -age * 0.07, 0xBFE9FF, fade * 0.85);
		m.ring(start, u, v, 0.42, 0.014, age * 0.10, 0xFFFFFF, fade * 0.70);
		for (int i = 0; i < 6; i++) {
			double angle = age * 0.06 + i * Math.PI / 3.0;
			Vec3 point = start.add(u.scale(Math.cos(angle))).add(v.scale(Math.sin(angle)));
			m.crystal(point, axis, 0.075, 0.20, 0xE8F7FF, fade * 0.80);
		}
		m.beam(start, end, 0.68, 0x2F86E8, fade * 0.26);
		m.beam(start, end, 0.46, 0x64C8FF, fade * 0.42);
		m.beam(start, end, 0.16, 0xFFFFFF, fade * 0.72);
		for (int strand = 0; strand < 3; strand++) {
			double phase = age * 0.22 + strand * Math.PI * 2.0 / 3.0;
			Vec3 last = null;
			for (int i = 0; i <= 40; i++) {
				double t = i / 40.0;
				double radius = 0.55 * (1.0 - t * 0.35);
				double angle = phase + t * Math.PI * 3.2;
				Vec3 point = start.lerp(end, t)
					.add(u.scale(Math.cos(angle) * radius))
					.add(v.scale(Math.sin(angle) * radius));
				if (last != null) m.beam(last, point, 0.075, 0xBFE9FF, fade * 0.48);
				last = point;
			}
		}
		Vec3 tip = end.add(axis.scale(0.55));
		m.crystal(end, axis, 0.55, 1.35, 0x8FE0FF, source * 0.72);
		m.crystal(end, axis, 0.28, 0.95, 0xFFFFFF, source * 0.50);
		for (int i = 0; i < 4; i++) {
			double angle = i * Math.PI / 2.0 + age * 0.05;
			Vec3 base = end.add(u.scale(Math.cos(angle) * 0.45)).add(v.scale(Math.sin(angle) * 0.45));
			m.beam(base, tip, 0.035, 0xE8F7FF, source * 0.60);
		}
		// Marker rings every 3 blocks along the part of the beam that has grown so far.
		for (double d = 3.0; d < reach; d += 3.0) {
			Vec3 center = start.add(axis.scale(d));
			m.ring(center, u, v, 0.72, 0.012, age * 0.02 + d, 0x64C8FF, fade * 0.16);
		}
	}

	/**
	 * Two ground frost sigils with rings, a column and 12 orbiting flakes. The stack of layers
	 * spins faster as more layers are added.
	 */
	private static void domainField(Mesh m, ClientSpellSprites sprites, Vec3 base, int layers, double age, double fade) {
		sprites.frostSigil(0, base.add(0.0, 0.012, 0.0), UP, 2.05, age * 0.010, fade * 0.60);
		sprites.frostSigil(1, base.add(0.0, 0.022, 0.0), UP, 1.34, -age * 0.016, fade * 0.68);
		m.ring(base, X, Z, 1.72, 0.020, age * 0.014, 0x8FE8FF, fade * 0.55);
		m.ring(base, X, Z, 2.16, 0.012, -age * 0.008, 0xEAFBFF, fade * 0.34);
		double column = 1.90 + 0.14 * Math.sin(age * 0.08);
		m.beam(base, base.add(0.0, column, 0.0), 0.46, 0x4FA8FF, fade * 0.14);
		m.beam(base, base.add(0.0, column, 0.0), 0.13, 0xF0FBFF, fade * 0.30);
		double orbit = age * (0.018 + layers * 0.0025);
		for(int i = 0; i < 12; i++) {
			double angle = orbit + i * Math.PI / 6.0;
			double radius = 1.78 + 0.07 * Math.sin(age * 0.09 + i);
			Vec3 flake = base.add(Math.cos(angle) * radius,
				0.10 + 0.10 * Math.sin(age * 0.07 + i * 1.7), Math.sin(angle) * radius);
			m.crystal(flake, UP, 0.055, 0.22, 0xF2FDFF, fade * 0.62);
		}
		// Layers sit 0.28 apart and narrow by 0.04 each; slanted beams join each layer to the one
		// above, and the last layer has none.
		for(int i = 0; i < layers; i++) {
			double y = 0.26 + i * 0.28;
			double radius = 1.46 - i * 0.04;
			double turn = (i % 2 == 0 ? 1.0 : -1.0) * age * (0.018 + i * 0.0025);
			sprites.frostSigil(i % 2 == 0 ? 0 : 1, base.add(0.0, y, 0.0), UP, radius * 0.96,
				turn, fade * 0.52);
			m.ring(base.add(0.0, y, 0.0), X, Z, radius, 0.012, turn, 0xBFF0FF, fade * 0.52);
			for(int j = 0; j < 6; j++) {
				double angle = turn + j * Math.PI / 3.0;
				Vec3 point = base.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
				m.crystal(point, UP, 0.040 + i * 0.004, 0.16, 0xEAFBFF, fade * 0.55);
				if (i + 1 < layers) {
					double next = radius - 0.040;
					double nextY = y + 0.28;
					m.beam(point, base.add(Math.cos(angle + 0.420) * next, nextY,
						Math.sin(angle + 0.420) * next), 0.010, 0x9FE8FF, fade * 0.34);
				}
			}
		}
		if (layers > 0) {
			Vec3 apex = base.add(0.0, 0.26 + layers * 0.28, 0.0);
			m.ring(apex, X, Z, 0.86, 0.010, -age * 0.030, 0xFFFFFF, fade * 0.45);
			m.crystal(apex, UP, 0.150, 0.520, 0xEAFBFF, fade * 0.68);
			m.crystal(apex.add(0.0, -0.18, 0.0), UP, 0.070, 0.300, 0xFFFFFF, fade * 0.45);
		}
	}

	/**
	 * The ring spreads from 15% to 100% of the radius, the crystals shrink and fade, and the
	 * column drops from 6.5 to 1.5 blocks.
	 */
	private static void domainBurst(Mesh m, Vec3 center, double radius, double age, int duration, double fade) {
		double t = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration)));
		double spread = radius * (0.15 + 0.85 * t);
		m.ring(center, X, Z, spread, 0.09 * (1.0 - t) + 0.020, age * 0.050, 0xBFF1FF, fade * 0.75);
		m.ring(center.add(0.0, 0.05, 0.0), X, Z, spread * 0.75, 0.050, -age * 0.040, 0xFFFFFF, fade * 0.55);
		for (int i = 0; i < 16; i++) {
			double angle = Math.PI * i / 8.0 + age * 0.010;
			Vec3 point = center.add(Math.cos(angle) * spread, 0.0, Math.sin(angle) * spread);
			m.crystal(point, UP, 0.160, 0.90 * (1.0 - t) + 0.250, 0xD8F6FF, fade * (1.0 - t) * 0.80);
		}
		double height = 1.50 + 5.00 * (1.0 - t);
		m.beam(center, center.add(0.0, height, 0.0), 0.55 * fade, 0x8FE0FF, fade * 0.30);
		m.beam(center, center.add(0.0, height, 0.0), 0.18 * fade, 0xFFFFFF, fade * 0.45);
		m.ring(center, X, Z, radius * 0.98, 0.030, 0.0, 0x9FE8FF, fade * 0.25);
	}

	/**
	 * Uses fixed alphas with no fade, because it is drawn for as long as the entity is collected
	 * by render. It scales with the entity's bounding box, with a minimum height of 0.9 and a
	 * minimum reach of 0.28.
	 */
	private static void drawVoltBody(Mesh m, LivingEntity entity, ClientLevel level, float partial) {
		double age = entity.tickCount + partial;
		Vec3 base = entity.position();
		double height = Math.max(0.90, entity.getBbHeight());
		double reach = Math.max(0.28, entity.getBbWidth() * 0.55);
		m.ring(base.add(0.0, 0.03, 0.0), X, Z, reach + 0.55, 0.020, age * 0.050,
			0xFFE45B, 0.42);
		m.ring(base.add(0.0, 0.06, 0.0), X, Z, reach + 0.85, 0.012,
			-age * 0.034, 0xFFF7C0, 0.28);
		for (int i = 0; i < 8; i++) {
			double angle = age * 0.140 + i * Math.PI / 4.0;
			double fromReach = reach + 0.30 + 0.10 * Math.sin(i * 2.3 + age * 0.100);
			// Bolts start at one of four heights set by i % 4 and are capped at the body height.
			// Example: a height of 1.8 gives starts at 0.08, 0.44, 0.80 and 1.16.
			double yFrom = 0.08 + (i % 4) * height * 0.20;
			double yTo = Math.min(height, yFrom + height * 0.36);
			Vec3 from = base.add(Math.cos(angle) * fromReach, yFrom, Math.sin(angle) * fromReach);
			Vec3 to = base.add(Math.cos(angle + 1.15) * fromReach * 0.72, yTo,
				Math.sin(angle + 1.15) * fromReach * 0.72);
			lightning(m, from, to, age + i * 1.9, 0xFFF19A, 0.52);
		}
		Vec3 halo = base.add(0.0, height + 0.22, 0.0);
		m.ring(halo, X, Z, reach + 0.42, 0.014, age * 0.060, 0xFFF7C0, 0.40);
		for (int i = 0; i < 4; i++) {
			double angle = -age * 0.090 + i * Math.PI / 2.0;
			Vec3 crown = halo.add(Math.cos(angle) * (reach + 0.42),
				0.040 * Math.sin(age * 0.200 + i), Math.sin(angle) * (reach + 0.42));
			m.crystal(crown, UP, 0.045, 0.16, 0xFFFFFF, 0.55);
		}
	}

	/**
	 * Swell grows from 0.35 to 1 over the charge, widening the sigil tiers. The ball grows from
	 * radius 0.42 to 1.15 and draws the extra count read from ClientSpellState.
	 */
	private static void tempestCharge(Mesh m, ClientSpellSprites sprites, Entity owner, float partial,
			double age, int duration, double fade) {
		Vec3 feet = owner.getPosition(partial);
		double height = owner.getBbHeight();
		double progress = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration)));
		double swell = 0.35 + 0.65 * progress;
		for(int i = 0; i < 3; i++) {
			double y = height + 0.75 + i * 0.44 * swell;
			double radius = (1.55 - i * 0.27) * swell;
			double spin = (i % 2 == 0 ? 1.0 : -1.0) * age * 0.024;
			Vec3 ring = feet.add(0.0, y, 0.0);
			sprites.energySigil(2, ring, UP, radius, spin, fade * 0.52);
			m.ring(ring, X, Z, radius * 1.05, 0.014, -spin * 1.4, 0xFFE45B, fade * 0.42);
			m.ring(ring, X, Z, radius * 0.72, 0.010, spin * 1.8, 0xFFF7C0, fade * 0.34);
		}
		Vec3 ball = feet.add(0.0, height + 2.15, 0.0);
		tempestBall(m, sprites, ball, ClientSpellState.tempestExtras(),
			0.42 + 0.73 * progress, age, fade * swell);
	}

	/**
	 * Skipped when almost invisible or tiny. The core is made of three crossed crystals, three
	 * rings and ten bolts, and each extra adds an orbiting ghost ball; the first two ghosts start
	 * on opposite sides, since each step adds PI.
	 */
	private static void tempestBall(Mesh m, ClientSpellSprites sprites, Vec3 center, int extras,
			double radius, double age, double fade) {
		if (fade <= 0.01 || radius <= 0.02)
			return;
		m.crystal(center, UP, radius * 0.62, radius * 0.92, 0xFFF4B0, fade * 0.55);
		m.crystal(center, X, radius * 0.55, radius * 0.86, 0xFFFFFF, fade * 0.45);
		m.crystal(center, Z, radius * 0.48, radius * 0.78, 0xFFE45B, fade * 0.35);
		m.ring(center, X, Z, radius, 0.055, age * 0.550, 0xFFE45B, fade * 0.78);
		m.ring(center, X, UP, radius * 0.92, 0.036, -age * 0.720, 0xFFF7C0, fade * 0.62);
		m.ring(center, Z, UP, radius * 0.84, 0.028, age * 0.900, 0xBFE9FF, fade * 0.52);
		for(int i = 0; i < 10; i++) {
			double angle = Math.PI * i / 5.0 + age * 0.220;
			double wobble = angle * 1.7 + i;
			Vec3 tip = center.add(Math.cos(angle) * radius * 1.45,
				Math.sin(wobble) * radius * 1.20, Math.sin(angle) * radius * 1.45);
			lightning(m, center, tip, age + i * 3.1, 0xFFF19A, fade * 0.55);
		}
		sprites.energySigil(2, center.add(0.0, -radius * 0.18, 0.0), UP, radius * 2.10,
			age * 0.030, fade * 0.38);
		for(int i = 0; i < extras; i++) {
			double angle = age * 0.070 + i * Math.PI + Math.PI / 2.0;
			double ring = radius * 1.85;
			Vec3 ghost = center.add(Math.cos(angle) * ring,
				Math.sin(angle * 1.3) * radius * 0.45, Math.sin(angle) * ring);
			double ghostRadius = radius * (i == 0 ? 0.66 : 0.52);
			m.crystal(ghost, UP, ghostRadius * 0.60, ghostRadius * 0.88, 0xFFFFFF, fade * 0.55);
			m.ring(ghost, X, Z, ghostRadius, 0.030, -age * 0.800, 0xFFF7C0, fade * 0.55);
			m.ring(ghost, X, UP, ghostRadius * 0.90, 0.022, age * 0.950, 0xFFE45B, fade * 0.45);
			for(int spark = 0; spark < 4; spark++) {
				double subAngle = spark * Math.PI / 2.0 + age * 0.300;
				Vec3 lightningTip = ghost.add(Math.cos(subAngle) * ghostRadius * 1.4,
					Math.sin(subAngle * 1.6) * ghostRadius, Math.sin(subAngle) * ghostRadius * 1.4);
				lightning(m, ghost, lightningTip, age + i * 5.3 + spark, 0xFFE873, fade * 0.45);
			}
		}
	}

	/**
	 * Two overlapping bolts with slightly different seeds, and a ground ring and post that fade
	 * linearly over the duration.
	 */
	private static void tempestStrike(Mesh m, Vec3 start, Vec3 end, double age, int duration, double fade) {
		double life = Math.max(0.0, 1.0 - age / Math.max(1.0, duration));
		if (life <= 0.01) return;
		lightning(m, start, end, age, 0xFFF19A, fade * life);
		lightning(m, start, end, age + 2.7, 0xFFFFFF, fade * life * 0.55);
		m.ring(end, X, Z, 0.55 + age * 0.035, 0.030 * life + 0.006, age * 0.220,
			0xFFE873, fade * life * 0.80);
		m.beam(end.add(0.0, -0.8, 0.0), end.add(0.0, 1.0, 0.0), 0.09 * life,
			0xFFF7C0, fade * life * 0.55);
	}

	/**
	 * Five rings cycle in radius from 0.6 to 3.6, and ten bolts reach inward from up to 6.2 blocks
	 * out.
	 */
	private static void tempestPull(Mesh m, Vec3 center, double age, double fade) {
		for(int ring = 0; ring < 5; ring++) {
			double radius = 0.60 + ((age * 0.060 + ring * 0.700) % 1.0) * 3.0;
			double y = (ring - 2) * 0.30;
			m.ring(center.add(0.0, y, 0.0), X, Z, radius, 0.045,
				age * 0.080 * (ring % 2 == 0 ? 1.0 : -1.0), 0xBFE9FF, fade * 0.45);
		}
		for(int i = 0; i < 10; i++) {
			double angle = Math.PI * i / 5.0 + age * 0.160;
			double far = 2.2 + ((age * 0.100 + i * 0.310) % 1.0) * 4.0;
			Vec3 tip = center.add(Math.cos(angle) * far, Math.sin(angle * 1.7) * 1.3,
				Math.sin(angle) * far);
			Vec3 near = center.add(Math.cos(angle + 0.55) * Math.max(0.5, far - 1.7),
				Math.sin(angle * 1.7) * 0.7, Math.sin(angle + 0.55) * Math.max(0.5, far - 1.7));
			lightning(m, tip, near, age + i, 0xFFF19A, fade * 0.42);
		}
		m.crystal(center, UP, 0.50, 0.85, 0xFFFFFF, fade * 0.50);
	}

	/**
	 * The ring spreads from 15% to 100% of the radius while 18 radial bolts fade, and the column
	 * drops from 8 to 1 blocks.
	 */
	private static void tempestBlast(Mesh m, Vec3 center, double radius, double age, int duration, double fade) {
		double t = Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration)));
		double spread = radius * (0.15 + 0.85 * t);
		m.ring(center, X, Z, spread, 0.10 * (1.0 - t) + 0.020, age * 0.060,
			0xFFF19A, fade * 0.75);
		m.ring(center.add(0.0, 0.08, 0.0), X, Z, spread * 0.72, 0.050,
			-age * 0.050, 0xFFFFFF, fade * 0.55);
		for(int i = 0; i < 18; i++) {
			double angle = Math.PI * i / 9.0 + age * 0.020;
			Vec3 point = center.add(Math.cos(angle) * spread, 0.0, Math.sin(angle) * spread);
			lightning(m, center, point, age + i, 0xFFE873, fade * (1.0 - t) * 0.60);
		}
		double height = 1.0 + 7.0 * (1.0 - t);
		m.beam(center, center.add(0.0, height, 0.0), 0.45 * fade, 0xFFF7C0, fade * 0.30);
		m.beam(center, center.add(0.0, height, 0.0), 0.14 * fade, 0xFFFFFF, fade * 0.50);
	}

	/**
	 * The tip travels from start to end over the duration, drawing a trail behind it and five
	 * drips that circle it.
	 */
	private static void venomNeedle(Mesh m, Vec3 start, Vec3 end, double age, int duration, double fade) {
		Vec3 tip = start.lerp(end, Math.max(0.0, Math.min(1.0, age / Math.max(1.0, duration))));
		Vec3 dir = end.subtract(start);
		if (dir.lengthSqr() < 0.0001) return;
		dir = dir.normalize();
		m.beam(start, tip, 0.055, 0x9ACD45, fade * 0.28);
		m.beam(start, tip, 0.020, 0xD7F28A, fade * 0.45);
		m.crystal(tip, dir, 0.105, 0.95, 0xD7F28A, fade * 0.88);
		m.crystal(tip, dir, 0.050, 1.35, 0xFFFFFF, fade * 0.55);
		for(int i = 0; i < 5; i++) {
			double angle = i * 1.2566 + age * 0.300;
			Vec3 drip = tip.add(Math.cos(angle) * 0.22, Math.sin(angle * 1.7) * 0.16,
				Math.sin(angle) * 0.22);
			m.crystal(drip, dir, 0.035, 0.18, 0x8FBF3A, fade * 0.50);
		}
	}

	/**
	 * Brightness scales with the radius up to 6 blocks. The dome has six layers with a ceiling of
	 * at most 16 blocks, and the layer radius follows a quarter-ellipse, reaching zero at the top
	 * layer.
	 */
	private static void venomMist(Mesh m, Vec3 center, double radius, double clock, double fade) {
		double body = Math.min(1.0, fade) * Math.min(1.0, radius / 6.0);
		if (body <= 0.01) return;
		for (int i = 0; i < 3; i++) {
			double ring = radius * (1.0 - i * 0.15);
			m.ring(center.add(0.0, 0.05 + i * 0.035, 0.0), X, Z, ring,
				0.055 - i * 0.014, clock * (0.006 + i * 0.004) * (i % 2 == 0 ? 1.0 : -1.0),
				0x9ACD45, body * (0.42 - i * 0.10));
		}
		double ceiling = Math.min(radius * 0.78, 16.0);
		Vec3[] last = new Vec3[12];
		for (int layer = 0; layer <= 5; layer++) {
			double y = ceiling * (layer / 5.0);
			Vec3 ringCenter = center.add(0.0, y, 0.0);
			double ringRadius = radius * Math.sqrt(Math.max(0.0, 1.0 - (layer / 5.0) * (layer / 5.0)));
			double alpha = body * (0.22 - layer / 5.0 * 0.13);
			m.ring(ringCenter, X, Z, ringRadius, 0.040, clock * 0.010 * (layer % 2 == 0 ? 1.0 : -1.0),
				0xB9E06A, alpha);
			for(int spoke = 0; spoke < 12; spoke++) {
				double angle = spoke * Math.PI / 6.0 + clock * 0.004;
				Vec3 point = ringCenter.add(Math.cos(angle) * ringRadius, 0.0, Math.sin(angle) * ringRadius);
				if (layer > 0 && last[spoke] != null)
					m.beam(last[spoke], point, 0.020, 0x8FBF3A, body * 0.09);
				last[spoke] = point;
			}
		}
		for(int i = 0; i < 8; i++) {
			double angle = i * 0.7854 + clock * 0.006;
			// Bubbles rise through the dome and wrap back to the bottom using the modulo; the
			// ceiling is floored at 1 so the modulo never divides by zero.
			double rise = (clock * 0.350 + i * 1.7) % Math.max(1.0, ceiling);
			double ringRadius = radius * (0.25 + 0.60 * Math.sqrt((i + 1) / 8.0));
			Vec3 bubble = center.add(Math.cos(angle) * ringRadius, 0.25 + rise,
				Math.sin(angle) * ringRadius);
			m.crystal(bubble, UP, 0.060, 0.20, 0xD7F28A, body * 0.50);
		}
	}

	/**
	 * Twelve segments bend by a sine envelope that is zero at both ends, so the bolt stays pinned
	 * to start and end. A short branch sprouts at every third point.
	 */
	private static void lightning(Mesh m, Vec3 start, Vec3 end, double age, int color, double alpha) {
		Vec3 axis = end.subtract(start).normalize();
		Vec3 u = side(axis);
		Vec3 v = axis.cross(u).normalize();
		Vec3 last = start;
		for (int i = 1; i <= 12; i++) {
			double t = i / 12.0;
			double envelope = Math.sin(Math.PI * t) * 0.28;
			// Changes every two ticks so the bolt flickers instead of sliding.
			double seed = i * 19.73 + Math.floor(age / 2.0) * 11.7;
			double noise = Math.sin(seed) * envelope;
			double ripple = Math.cos(seed * 1.7) * envelope;
			Vec3 point = start.lerp(end, t).add(u.scale(noise)).add(v.scale(ripple));
			m.beam(last, point, 0.065, color, alpha * 0.5);
			m.beam(last, point, 0.018, 0xFFFFEE, alpha);
			if (i % 3 == 0) {
				m.beam(point, point.add(u.scale(Math.sin(seed) * 0.55)).add(v.scale(0.25)), 0.015, color, alpha * 0.6);
			}
			last = point;
		}
	}

	/**
	 * Each side gets a faint filled panel and an outline; the panels rise to full height over the
	 * first 6 ticks.
	 */
	private static void shield(Mesh m, Vec3 center, int sides, double radius, double age, int color, double alpha) {
		double blooming = Math.min(1.0, age / 6.0);
		for (int i = 0; i < sides; i++) {
			double angle = i * 2.0 * Math.PI / sides + age * 0.008;
			Vec3 a0 = center.add(new Vec3(Math.cos(angle - Math.PI / sides * 0.78), 0, Math.sin(angle - Math.PI / sides * 0.78)).scale(radius));
			Vec3 a1 = center.add(new Vec3(Math.cos(angle + Math.PI / sides * 0.78), 0, Math.sin(angle + Math.PI / sides * 0.78)).scale(radius));
			a0 = a0.add(0, -0.65 * blooming, 0);
			a1 = a1.add(0, -0.65 * blooming, 0);
			Vec3 b0 = a0.add(0, 1.35 * blooming, 0);
			Vec3 b1 = a1.add(0, 1.35 * blooming, 0);
			m.quad(a0, a1, b1, b0, color, alpha * 0.10);
			m.beam(a0, a1, 0.025, color, alpha);
			m.beam(a1, b1, 0.025, color, alpha);
			m.beam(b1, b0, 0.025, color, alpha);
			m.beam(b0, a0, 0.025, color, alpha);
		}
	}

	private ClientSpellVisuals() {
	}

	/**
	 * Writes raw coloured vertices into one consumer. Every primitive is built from quad calls of
	 * four vertices each, with positions relative to the camera.
	 */
	private static final class Mesh {
		private final VertexConsumer out;
		private final Matrix4f matrix;
		private final Vec3 camera;

		Mesh(VertexConsumer out, Matrix4f matrix, Vec3 camera) {
			this.out = out;
			this.matrix = matrix;
			this.camera = camera;
		}

		/**
		 * Subtracting the camera in double precision before casting to float keeps geometry far
		 * from the world origin precise. Alpha is clamped to 0..1 and scaled to 0..255.
		 */
		void vertex(Vec3 p, int rgb, double alpha) {
			Vec3 local = p.subtract(camera);
			out.addVertex(matrix, (float) local.x, (float) local.y, (float) local.z).setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255));
		}

		void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, double alpha) {
			vertex(a, color, alpha);
			vertex(b, color, alpha);
			vertex(c, color, alpha);
			vertex(d, color, alpha);
		}

		/**
		 * Drawn as two crossed flat quads so the beam shows from any side. Beams that are too
		 * short or too thin are skipped.
		 */
		void beam(Vec3 a, Vec3 b, double width, int color, double alpha) {
			Vec3 axis = b.subtract(a);
			if (axis.lengthSqr() < 1.0E-5 || width < 1.0E-4)
				return;
			axis = axis.normalize();
			Vec3 u = ClientSpellVisuals.side(axis).scale(width);
			Vec3 v = axis.cross(u);
			quad(a.add(u), b.add(u), b.subtract(u), a.subtract(u), color, alpha);
			quad(a.add(v), b.add(v), b.subtract(v), a.subtract(v), color, alpha);
		}

		/**
		 * A flat annulus between radius - width and radius + width in the plane of u and v, made
		 * of 32 segments; phase rotates where the segments start.
		 */
		void ring(Vec3 center, Vec3 u, Vec3 v, double radius, double width, double phase, int color, double alpha) {
			for (int i = 0; i < 32; i++) {
				double a = phase + Math.PI * 2.0 * i / 32;
				double b = phase + Math.PI * 2.0 * (i + 1) / 32;
				Vec3 da = u.scale(Math.cos(a)).add(v.scale(Math.sin(a)));
				Vec3 db = u.scale(Math.cos(b)).add(v.scale(Math.sin(b)));
				quad(center.add(da.scale(radius - width)), center.add(db.scale(radius - width)),
					center.add(db.scale(radius + width)), center.add(da.scale(radius + width)), color, alpha);
			}
		}

		/**
		 * A four-sided double point, with the tip at length ahead and a cap at 0.65 of the length
		 * behind. Each triangle is sent as a quad with a repeated vertex, and each face gets a
		 * slightly different alpha to give it some shading.
		 */
		void crystal(Vec3 base, Vec3 axis, double radius, double length, int color, double alpha) {
			Vec3 u = ClientSpellVisuals.side(axis);
			Vec3 v = axis.cross(u).normalize();
			Vec3 tip = base.add(axis.scale(length));
			Vec3 cap = base.subtract(axis.scale(length * 0.65));
			for (int i = 0; i < 4; i++) {
				double a = i * Math.PI / 2.0;
				double b = (i + 1) * Math.PI / 2.0;
				Vec3 ra = base.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
				Vec3 rb = base.add(u.scale(Math.cos(b) * radius)).add(v.scale(Math.sin(b) * radius));
				quad(tip, ra, rb, rb, color, alpha * (0.55 + i * 0.1));
				quad(cap, rb, ra, ra, color, alpha * (0.35 + i * 0.1));
			}
		}
	}
}
