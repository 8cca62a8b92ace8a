/*
 * Runs a flying boss mob whose server tick plays a spawn cinematic, picks a target, circles it and
 * drives a timed attack state machine, while synced entity data carries action, timing, aim, pitch
 * and shield values to clients for animation. chooseAttack picks an action and locks an aim point,
 * startAction stamps it with the world time, and tickAttack measures elapsed ticks from that stamp
 * each tick to fire hits at fixed ticks and return to IDLE after releaseDuration. Every damaging
 * skill ends in applyNbtDamage, which writes victim health directly. absorbShield lets a
 * regenerating shield take incoming damage before health. The save and load methods keep the
 * encounter state and rebuild spawn and death cinematics from a saved age.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class QuetzalEntity extends FlyingMob {
	/**
	 * Action ids held in ACTION. chooseAttack computes SIPHON + index for skill-deck bits 0 to 3,
	 * so SIPHON, STAR_RAIN, VORTEX and NOVA must keep consecutive values.
	 */
	public static final int IDLE = 0, FEATHER = 1, SWEEP = 2, RIFT = 3, DIVE = 4;
	public static final int SPAWN = 5, DEATH = 6, SIPHON = 7, STAR_RAIN = 8, VORTEX = 9, NOVA = 10, ULTIMATE = 11;
	/**
	 * Cinematic lengths in ticks. They also serve as the windup value and as the clamp range for a
	 * saved cinematic age on load.
	 */
	public static final int SPAWN_TICKS = 100, DEATH_TICKS = 120;
	/**
	 * Server-side look pitch. Each tick, clients and server ease visualLookPitch toward this
	 * value.
	 */
	private static final EntityDataAccessor<Float> LOOK_PITCH = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> SHIELD = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> MAX_SHIELD = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * World time of the last shield absorb, which getShieldFlash reads. The default lies far in
	 * the past, so there is no flash at spawn.
	 */
	private static final EntityDataAccessor<Long> SHIELD_HIT = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_244073_);
	/**
	 * Network id of the entity being siphoned, or -1 when none is set.
	 */
	private static final EntityDataAccessor<Integer> SIPHON_TARGET = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * World time when the current action began. Action timing is derived from this stamp rather
	 * than a counter, so clients can compute the same ticks with a partial tick added.
	 */
	private static final EntityDataAccessor<Long> ACTION_START = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_244073_);
	private static final EntityDataAccessor<Integer> WINDUP = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Aim point stored as X, Y, Z doubles in a tag. An empty tag makes getAimPosition fall back to
	 * the boss's own position.
	 */
	private static final EntityDataAccessor<CompoundTag> AIM = SynchedEntityData.m_135353_(QuetzalEntity.class, EntityDataSerializers.f_135042_);
	private final ServerBossEvent bossBar = new ServerBossEvent(
			Component.m_237115_("entity.mod_4a201094.law_eater"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
	/**
	 * The shield bar's title is built from the health bar's name, so both bars refer to the same
	 * boss.
	 */
	private final ServerBossEvent shieldBar = new ServerBossEvent(
			Component.m_237110_("hud.mod_4a201094.shield_event", bossBar.m_18860_()),
			BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
	/**
	 * skillDeck is a 4-bit mask of the skills used in the current round. When all four bits are
	 * set (15), the mask clears before the next pick.
	 */
	private int shieldRegenDelay, skillDeck;
	private boolean preferNewSkill = true;
	/**
	 * Per-skill cooldowns indexed 0 to 3 like skillDeck. Each is decremented once per live server
	 * tick.
	 */
	private final int[] skillCooldowns = new int[4];
	/**
	 * Ticks until the ultimate is forced. It counts down only while a valid target exists and no
	 * cinematic runs, so 240 is 12 seconds of fighting.
	 */
	private int ultimateCooldown = 240;
	private boolean ultimateUsed;
	private float previousLookPitch, visualLookPitch;
	private UUID summoner;
	private BlockPos anchor;
	/**
	 * Idle ticks before the next attack choice. It is decremented only while idle with a target.
	 */
	private int cooldown = 35;
	/**
	 * recovery blocks a new attack for a few ticks after a hit. noTargetTicks counts targetless
	 * idle ticks toward a reset.
	 */
	private int recovery, noTargetTicks;
	/**
	 * Cast id passed to LawEaterDissonance.onSkillHit. It is regenerated by each server-side
	 * startAction, so all hits within one action share it.
	 */
	private UUID dissonanceCast = UUID.randomUUID();
	private boolean initialized;
	/**
	 * Start point for the dive interpolation, recorded when a dive is chosen.
	 */
	private Vec3 diveStart = Vec3.f_82478_;

	public QuetzalEntity(EntityType<? extends FlyingMob> type, Level level) {
		super(type, level);
		this.f_19794_  = true;
		this.f_19811_ = true;
		this.m_20242_(true);
		f_21364_ = 120;
	}

	/**
	 * Registers defaults for every synced entry. WINDUP starts at 1 and the shield entries start
	 * at zero until initializeEncounter or load sets them.
	 */
	@Override protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(ACTION, 0);
		this.f_19804_.m_135372_(ACTION_START, 0L);
		this.f_19804_.m_135372_(WINDUP, 1);
		this.f_19804_.m_135372_(AIM, new CompoundTag());
		this.f_19804_.m_135372_(LOOK_PITCH, 0.0f);
		this.f_19804_.m_135372_(SHIELD, 0.0f);
		this.f_19804_.m_135372_(MAX_SHIELD, 0.0f);
		this.f_19804_.m_135372_(SHIELD_HIT, -1_000_000L);
		this.f_19804_.m_135372_(SIPHON_TARGET, -1);
	}

	public int getAction() { return this.f_19804_.m_135370_(ACTION); }

	public int getWindupTicks() { return this.f_19804_.m_135370_(WINDUP); }

	/**
	 * Elapsed ticks since ACTION_START plus the partial tick, floored at 0 so a start stamp ahead
	 * of the local clock gives no negative time. For example, start 1000, world time 1005 and
	 * partial 0.5 give 5.5.
	 */
	public float getActionTicks(float partialTick) {
		return Math.max(0.0f, this.m_9236_().m_46467_() - this.f_19804_.m_135370_(ACTION_START) + partialTick);
	}

	/**
	 * Every action started by chooseAttack uses windup 0, so for attacks this equals
	 * getActionTicks. Spawn and death set windup to their full duration.
	 */
	public float getReleaseTicks(float partialTick) {
		return getActionTicks(partialTick) - getWindupTicks();
	}

	/**
	 * Tick at which tickAttack ends the action and returns to IDLE. The default 16 covers FEATHER,
	 * SWEEP, RIFT and any unlisted action.
	 */
	public static int releaseDuration(int action) {
		return switch (action) {
			case DIVE -> 22;
			case STAR_RAIN -> 22;
			case SIPHON -> 24;
			case VORTEX -> 24;
			case NOVA -> 18;
			case ULTIMATE -> 36;
			default -> 16;
		};
	}

	/**
	 * Tick at which single-hit attacks land and aiming stops. It is 10 for DIVE and 4 for every
	 * other action.
	 */
	public static int hitTick(int action) {
		return action == DIVE ? 10 : action == ULTIMATE ? 4 : 4;
	}

	/**
	 * Interpolates between last tick's and this tick's eased pitch by the partial tick.
	 */
	public float getLookPitch(float partial) {
		return Mth.m_14179_(partial, this.previousLookPitch, this.visualLookPitch);
	}

	public float getShield() { return this.f_19804_.m_135370_(SHIELD); }

	public float getMaxShield() { return this.f_19804_.m_135370_(MAX_SHIELD); }

	/**
	 * Returns 0 instead of dividing by zero when the maximum shield is 0.
	 */
	public float getShieldFraction() { return getMaxShield() > 0.0f ? getShield() / getMaxShield() : 0.0f; }

	public float getShieldFlash(float partial) {
		// Fades linearly from 1 to 0 over 8 ticks after the last shield hit. For example, 2 ticks
		// after a hit gives 1 - 2/8 = 0.75.
		return Mth.m_14036_(1.0f - (this.m_9236_().m_46467_() - this.f_19804_.m_135370_(SHIELD_HIT) + partial) / 8.0f, 0.0f, 1.0f);
	}

	public int getSiphonTargetId() { return this.f_19804_.m_135370_(SIPHON_TARGET); }

	private void setShield(float value) {
		// Clamps to [0, max shield] and stores 0 for NaN or infinity. MAX_SHIELD must therefore be
		// written before the shield value, which initializeEncounter and load both do.
		this.f_19804_.m_135381_(SHIELD, Float.isFinite(value) ? Mth.m_14036_(value, 0.0f, getMaxShield()) : 0.0f);
	}

	public net.minecraft.world.phys.Vec3 getAimPosition() {
		CompoundTag tag = this.f_19804_.m_135370_(AIM);
		return tag.m_128441_("X")
				? new net.minecraft.world.phys.Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"))
				: this.m_20182_();
	}

	private void setAim(net.minecraft.world.phys.Vec3 point) {
		CompoundTag tag = new CompoundTag();
		tag.m_128347_("X", point.f_82479_);
		tag.m_128347_("Y", point.f_82480_);
		tag.m_128347_("Z", point.f_82481_);
		this.f_19804_.m_135381_(AIM, tag);
	}

	/**
	 * Regenerates the cast id on the server only. Any call, including a return to IDLE, restarts
	 * the action clock at the current world time.
	 */
	private void startAction(int action, int windup) {
		if (!this.m_9236_().f_46443_) dissonanceCast = UUID.randomUUID();
		this.f_19804_.m_135381_(WINDUP, windup);
		this.f_19804_.m_135381_(ACTION_START, this.m_9236_().m_46467_());
		this.f_19804_.m_135381_(ACTION, action);
	}

	/**
	 * Spawn and death report the fraction of their duration. Attacks map 0 to hitTick onto 0 to
	 * 0.7 and the rest onto 0.7 to 1. For FEATHER (hit 4, duration 16), t = 2 gives 0.35 and t =
	 * 10 gives 0.7 + 0.3 × 6/12 = 0.85.
	 */
	public float animationProgress(float partialTick) {
		int action = getAction();
		float t = getActionTicks(partialTick);
		if (action == SPAWN) return Mth.m_14036_(t / SPAWN_TICKS, 0.0f, 1.0f);
		if (action == DEATH) return Mth.m_14036_(t / DEATH_TICKS, 0.0f, 1.0f);
		if (action == IDLE) return 0.0f;
		int hit = hitTick(action);
		if (t <= hit) return 0.7f * t / hit;
		return Mth.m_14036_(0.7f + 0.3f * (t - hit) / (releaseDuration(action) - hit), 0.0f, 1.0f);
	}

	/**
	 * Base attribute values. initializeEncounter later overwrites max health and armor from
	 * ModConfig.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return FlyingMob.m_21552_()
				.m_22268_(Attributes.f_22276_, 900.0)
				.m_22268_(Attributes.f_22284_, 8.0)
				.m_22268_(Attributes.f_22285_, 4.0)
				.m_22268_(Attributes.f_22278_, 1.0)
				.m_22268_(Attributes.f_22279_, 0.30)
				.m_22268_(Attributes.f_22280_, 0.45)
				.m_22268_(Attributes.f_22277_, 48.0)
				.m_22268_(Attributes.f_22281_, 9.0);
	}

	/**
	 * Adds one goal that looks at players within 48 blocks and one target goal for the nearest
	 * player.
	 */
	@Override protected void m_8099_() {
		this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 48.0f, 0.03f));
		this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	public void setSummoner(UUID uuid) { this.summoner = uuid; }

	@Nullable public UUID getSummoner() { return this.summoner; }

	/**
	 * Pitch easing runs on both sides before the base tick. With visual 4.5 and synced 10, the
	 * next value is 4.5 + 5.5 × 0.45 = 6.975.
	 */
	@Override public void m_8119_() {
		this.previousLookPitch = this.visualLookPitch;
		this.visualLookPitch += (this.f_19804_.m_135370_(LOOK_PITCH) - this.visualLookPitch) * 0.45f;
		super.m_8119_();
		// Clients and dead or removed bosses stop here, so all the logic below is server-only.
		if (this.m_9236_().f_46443_ || this.m_21224_() || this.m_213877_()) return;
		// Setup runs on the first live server tick. Loaded bosses skip it because load restores
		// the initialized flag.
		if (!initialized) initializeEncounter();
		tickShield();
		for (int i = 0; i < skillCooldowns.length; i++) if (skillCooldowns[i] > 0) skillCooldowns[i]--;
		updateBossBar();
		// During the spawn cinematic the boss holds still, plays sounds at ticks 36 and 70, and
		// returns before any targeting. At 100 ticks it goes IDLE with a short cooldown of 10.
		if (getAction() == SPAWN) {
			m_20256_(Vec3.f_82478_);
			int t = (int) getActionTicks(0.0f);
			if (t == 36 || t == 70) this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 1.8f, t == 36 ? 0.65f : 0.85f);
			if (t >= SPAWN_TICKS) { startAction(IDLE, 0); cooldown = 10; }
			return;
		}
		LivingEntity target = m_5448_();
		// An invalid target is replaced by the nearest valid player, which may be null.
		if (!validTarget(target)) target = findTarget();
		tickUltimateCooldown(target);
		if (recovery > 0) recovery--;
		// While an action runs, tickAttack owns movement and facing, so the orbit and attack
		// choice below are skipped.
		if (getAction() != IDLE) { tickAttack(target); return; }
		// Without a target, pitch decays 8% per tick, motion is damped 20% per tick, and after 600
		// ticks (30 seconds) the boss resets.
		if (target == null) {
			this.f_19804_.m_135381_(LOOK_PITCH, this.f_19804_.m_135370_(LOOK_PITCH) * 0.92f);
			m_20256_(m_20184_().m_82490_(0.8));
			if (++noTargetTicks > 600) resetToAnchor();
			return;
		}
		noTargetTicks = 0;
		orbitTarget(target);
		// Cooldown keeps dropping below zero while recovery is pending, so an attack is chosen on
		// the first tick recovery reaches zero.
		if (--cooldown <= 0 && recovery == 0) chooseAttack(target);
	}

	/**
	 * Fixes the anchor at the boss's current block and scales health by nearby non-spectator,
	 * non-creative players. With a scaled-player cap of 4 and 3 players, scaled = min(3, 2) = 2
	 * and health = base × (1 + 2 × extra). A lone player gives 0.
	 */
	private void initializeEncounter() {
		initialized = true;
		anchor = this.m_20183_();
		int nearby = this.m_9236_().m_6443_(Player.class, this.m_20191_().m_82400_(48.0),
				p -> !p.m_5833_() && !p.m_7500_()).size();
		int scaled = Math.max(0, Math.min(ModConfig.MAX_SCALED_PLAYERS.get() - 1, nearby - 1));
		this.m_21051_(Attributes.f_22276_)
				.m_22100_(ModConfig.BOSS_HEALTH.get() * (1.0 + scaled * ModConfig.EXTRA_PLAYER_HEALTH.get()));
		this.m_21051_(Attributes.f_22284_).m_22100_(ModConfig.BOSS_ARMOR.get());
		this.m_21153_(this.m_21233_());
		// The shield maximum is computed after health is set, so it scales with the
		// player-adjusted health.
		this.f_19804_.m_135381_(MAX_SHIELD, (float) (this.m_21233_() * ModConfig.SHIELD_FRACTION.get()));
		setShield(getMaxShield());
		this.m_21530_();
		this.bossBar.m_8321_(true);
		this.m_6593_(Component.m_237115_("entity.mod_4a201094.law_eater"));
		this.m_20340_(false);
		// Windup equals SPAWN_TICKS here, so getReleaseTicks stays negative throughout the
		// cinematic.
		startAction(SPAWN, SPAWN_TICKS);
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11860_,
				SoundSource.HOSTILE, 1.5f, 0.6f);
	}

	/**
	 * Accepts any living, alive entity except creative or spectator players, inside the leash
	 * radius. Squared distances are compared to avoid a square root.
	 */
	private boolean validTarget(@Nullable LivingEntity target) {
		return target != null && target.m_6084_()
				&& (!(target instanceof Player p) || !p.m_7500_() && !p.m_5833_())
				&& this.m_20280_(target) <= ModConfig.LEASH_RADIUS.get() * (double) ModConfig.LEASH_RADIUS.get();
	}

	/**
	 * Picks the valid player closest to the boss within the leash box and stores it as the target.
	 * Storing null clears the old target.
	 */
	@Nullable private LivingEntity findTarget() {
		Player best = this.m_9236_().m_6443_(Player.class,
				this.m_20191_().m_82400_(ModConfig.LEASH_RADIUS.get()), this::validTarget)
				.stream().min((a, b) -> Double.compare(this.m_20280_(a), this.m_20280_(b))).orElse(null);
		this.m_6710_(best);
		return best;
	}

	/**
	 * The orbit angle advances 0.018 rad per tick and is offset by entity id, so two bosses do not
	 * overlap. The radius swings 9±2 and the height bobs ±2 around a point 2.2 above the target.
	 */
	private void orbitTarget(LivingEntity target) {
		Vec3 center = target.m_20182_().m_82520_(0, 2.2, 0);
		double angle = this.f_19797_ * 0.018 + this.m_19879_() * 0.37;
		double radius = 9.0 + Math.sin(this.f_19797_ * 0.025) * 2.0;
		Vec3 wanted = center.m_82520_(Math.cos(angle) * radius, Math.sin(this.f_19797_ * 0.02) * 2.0,
				Math.sin(angle) * radius);
		// Keeps 82% of current velocity and steers 3.5% of the remaining offset, capped at 0.55
		// blocks per tick. For example, a boss at rest 10 blocks from its spot gets 0.35.
		Vec3 velocity = m_20184_().m_82490_(0.82).m_82549_(wanted.m_82546_(this.m_20182_()).m_82490_(0.035));
		if (velocity.m_82553_() > 0.55) velocity = velocity.m_82541_().m_82490_(0.55);
		m_20256_(velocity);
		face(target.m_146892_());
	}

	/**
	 * Turns the body at most 7° per tick toward the point and lets the head lead by up to 32°
	 * more.
	 */
	private void face(Vec3 point) {
		Vec3 d = point.m_82546_(this.m_20182_());
		float yaw = (float) (Math.atan2(d.f_82481_, d.f_82479_) * 180.0 / Math.PI) - 90.0f;
		float turn = Mth.m_14036_(Mth.m_14177_(yaw - this.m_146908_()), -7.0f, 7.0f);
		this.m_146922_(this.m_146908_() + turn);
		this.f_20883_ = this.m_146908_();
		this.f_20885_ = this.m_146908_() + Mth.m_14036_(Mth.m_14177_(yaw - this.m_146908_()), -32.0f, 32.0f);
		// Pitch is measured from 3.4 blocks above the boss. Horizontal distance is floored at 0.1
		// so a point straight above or below stays finite. The result is clamped to ±42° and may
		// change by at most 3.5° per tick.
		Vec3 look = point.m_82546_(this.m_20182_().m_82520_(0, 3.4, 0));
		float pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_, Math.max(0.1, look.m_165924_())));
		float current = this.f_19804_.m_135370_(LOOK_PITCH);
		this.f_19804_.m_135381_(LOOK_PITCH, current + Mth.m_14036_(Mth.m_14036_(pitch, -42.0f, 42.0f) - current, -3.5f, 3.5f));
	}

	private void tickUltimateCooldown(@Nullable LivingEntity target) {
		if (getAction() != SPAWN && getAction() != DEATH && validTarget(target) && ultimateCooldown > 0) ultimateCooldown--;
	}

	private void saveUltimate(CompoundTag tag) {
		tag.m_128405_("UltimateCooldown", ultimateCooldown);
		tag.m_128379_("UltimateUsed", ultimateUsed);
	}

	/**
	 * The saved cooldown is clamped to 0 to 3600 and defaults to 240. A save taken mid-ultimate
	 * counts the ultimate as used and restores at least the full configured cooldown, so a reload
	 * does not grant an immediate second cast.
	 */
	private void loadUltimate(CompoundTag tag) {
		ultimateCooldown = tag.m_128441_("UltimateCooldown")
				? Mth.m_14045_(tag.m_128451_("UltimateCooldown"), 0, 3600)
				: 240;
		ultimateUsed = tag.m_128471_("UltimateUsed");
		if (tag.m_128451_("CinematicAction") == ULTIMATE) {
			ultimateUsed = true;
			ultimateCooldown = Math.max(
					ultimateCooldown, ModConfig.ULTIMATE_COOLDOWN_SECONDS.get() * 20);
		}
	}

	/**
	 * The ultimate wins when its cooldown has run out, or once when health first drops to half or
	 * lower. Otherwise SWEEP is used within 7 blocks. Farther out, a 0–99 roll picks FEATHER for
	 * 0–35, RIFT for 36–66 and DIVE for 67–99.
	 */
	private void chooseAttack(LivingEntity target) {
		if (ultimateCooldown <= 0 || !ultimateUsed && this.m_21223_() <= this.m_21233_() * 0.5f) {
			startAction(ULTIMATE, 0);
			lockAim(target);
			this.f_19804_.m_135381_(SIPHON_TARGET, -1);
			ultimateUsed = true;
			ultimateCooldown = ModConfig.ULTIMATE_COOLDOWN_SECONDS.get() * 20;
			return;
		}
		int r = this.f_19796_.m_188503_(100);
		int action = this.m_20270_(target) < 7.0f ? SWEEP
				: r < 36 ? FEATHER : r < 67 ? RIFT : DIVE;
		// every other attack prefers a skill not yet used in the current deck
		if (preferNewSkill) {
			// Scans from a random index for a skill that is unused in the deck and off cooldown.
			// SIPHON gets 180 ticks, the others 100. With deck 0101 and start 2, index 2 is used,
			// so NOVA (index 3) is picked and the deck becomes 1101. If no skill qualifies, the
			// rolled attack stands.
			if (skillDeck == 15) skillDeck = 0;
			int start = this.f_19796_.m_188503_(4);
			for (int offset = 0; offset < 4; offset++) {
				int index = (start + offset) % 4;
				if ((skillDeck & (1 << index)) == 0 && skillCooldowns[index] == 0) {
					action = SIPHON + index;
					skillDeck |= 1 << index;
					skillCooldowns[index] = index == 0 ? 180 : 100;
					break;
				}
			}
		}
		// The flag flips on every non-ultimate choice, whether or not a skill was found.
		preferNewSkill = !preferNewSkill;
		startAction(action, 0);
		lockAim(target);
		this.f_19804_.m_135381_(SIPHON_TARGET, action == SIPHON ? target.m_19879_() : -1);
		// A dive freezes the boss and records where the glide begins.
		if (action == DIVE) { diveStart = this.m_20182_(); m_20256_(Vec3.f_82478_); }
	}

	/**
	 * Aims 0.8 above the target's feet, capped at 18 blocks away. If a block collider is in the
	 * way, the aim moves to the hit point pulled 0.6 back along the ray so it sits outside the
	 * block. Only siphon updates the aim afterwards.
	 */
	private void lockAim(LivingEntity target) {
		Vec3 desired = target.m_20182_().m_82520_(0.0, 0.8, 0.0);
		Vec3 delta = desired.m_82546_(this.m_20182_());
		if (delta.m_82553_() > 18.0) desired = this.m_20182_().m_82549_(delta.m_82541_().m_82490_(18.0));
		HitResult hit = this.m_9236_().m_45547_(new ClipContext(this.m_20182_(), desired,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		setAim(hit.m_6662_() == HitResult.Type.MISS ? desired : hit.m_82450_().m_82546_(delta.m_82541_().m_82490_(0.6)));
		face(getAimPosition());
	}

	/**
	 * Runs the current action from its elapsed tick r. Movement is handled first, then effects
	 * keyed to specific ticks, then the end of the action.
	 */
	private void tickAttack(@Nullable LivingEntity target) {
		int action = getAction();
		int r = (int) getActionTicks(0.0f);
		if (action != DIVE) {
			// Until the hit tick, or without a valid target, the boss drifts with 4% damping and
			// keeps facing the locked aim. After that it resumes orbiting.
			if (r <= hitTick(action) || !validTarget(target)) { m_20256_(m_20184_().m_82490_(0.96));
				face(getAimPosition()); } else orbitTarget(target);
			// Siphon re-aims each tick at the victim's eyes while the victim stays siphonable.
			if (action == SIPHON && this.m_9236_().m_6815_(getSiphonTargetId()) instanceof LivingEntity victim && canSiphon(victim)) {
				setAim(victim.m_146892_());
				face(getAimPosition());
			}
		}
		// Smoothstep glide from diveStart to the aim over ticks 0 to 10, with position set
		// directly and velocity zeroed. At r = 5, p = 0.5 stays 0.5. At r = 2, p = 0.2 becomes
		// 0.04 × 2.6 = 0.104.
		if (action == DIVE) {
			m_20256_(Vec3.f_82478_);
			if (r <= hitTick(DIVE)) {
				double p = Mth.m_14008_(r / (double) hitTick(DIVE), 0.0, 1.0);
				p = p * p * (3.0 - 2.0 * p);
				Vec3 next = diveStart.m_165921_(getAimPosition(), p);
				this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
			}
		}
		// Multi-hit skills fire at fixed ticks: siphon at 4, 10 and 16, and star rain at 4 and 12.
		// The ultimate pulses whenever LawEaterUltimate.damageFraction is positive.
		if (action == SIPHON && (r == 4 || r == 10 || r == 16)) siphon();
		if (action == STAR_RAIN && (r == 4 || r == 12)) starRain();
		if (action == ULTIMATE && LawEaterUltimate.damageFraction(r) > 0.0) ultimatePulse(r);
		// Vortex pulls every tick from 4 to 16 and deals damage at 4, 10 and 16.
		if (action == VORTEX && r >= 4 && r <= 16) {
			pullVortex();
			if (r == 4 || r == 10 || r == 16) vortexPulse();
		}
		// Single-hit attacks land on hitTick. Every action reaching that tick sets recovery,
		// capped at 12 even if the config is higher.
		if (r == hitTick(action)) {
			switch (action) {
				case FEATHER -> featherBurst();
				case SWEEP -> sweep();
				case RIFT -> riftLine();
				case DIVE -> diveImpact();
				case NOVA -> nova();
				default -> {}
			}
			recovery = Math.min(12, ModConfig.RECOVERY_TICKS.get());
		}
		// The action ends at releaseDuration: the siphon link is cleared and the next choice waits
		// 6 to 10 ticks.
		if (r >= releaseDuration(action)) {
			startAction(IDLE, 0);
			this.f_19804_.m_135381_(SIPHON_TARGET, -1);
			cooldown = 6 + this.f_19796_.m_188503_(5);
		}
	}

	/**
	 * Scales a configured base damage by the global damage multiplier.
	 */
	private float attackDamage(double base) { return (float) (base * ModConfig.DAMAGE_MULTIPLIER.get()); }

	/**
	 * Excludes the boss itself, dead entities, and creative or spectator players.
	 */
	private boolean canHit(LivingEntity e) {
		return e != this && e.m_6084_() && (!(e instanceof Player p) || !p.m_7500_() && !p.m_5833_());
	}

	/**
	 * Fires five 12-block lines rotated about the vertical by -0.26 to 0.26 rad. They share one id
	 * set, so an entity crossed by several lines is damaged once.
	 */
	private void featherBurst() {
		Vec3 origin = this.m_20182_().m_82520_(0, 1.0, 0);
		Vec3 dir = getAimPosition().m_82546_(origin).m_82541_();
		Set<Integer> hit = new HashSet<>();
		for (int i = -2; i <= 2; i++) {
			hitLine(origin, dir.m_82524_(i * 0.13f), 12.0, attackDamage(ModConfig.FEATHER_DAMAGE.get()), hit);
		}
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11896_, SoundSource.HOSTILE, 1.3f, 1.25f);
	}

	/**
	 * The candidate box is 6.5 blocks. Victims are then kept when their horizontal squared
	 * distance is under 42 (about 6.5 blocks), vertical offset is under 4 and the boss can see
	 * them. Knockback pushes them away from the boss.
	 */
	private void sweep() {
		for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
				this.m_20191_().m_82400_(6.5), this::canHit)) {
			Vec3 diff = victim.m_20182_().m_82546_(this.m_20182_());
			if (diff.m_165925_() < 42.0 && Math.abs(diff.f_82480_) < 4.0 && this.m_142582_(victim)) {
				applyNbtDamage(victim, attackDamage(ModConfig.SWEEP_DAMAGE.get()));
				victim.m_147240_(0.8, this.m_20185_() - victim.m_20185_(), this.m_20189_() - victim.m_20189_());
			}
		}
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11893_, SoundSource.HOSTILE, 1.7f, 0.7f);
	}

	/**
	 * One 14-block line toward the aim, using its own fresh hit set.
	 */
	private void riftLine() {
		Vec3 start = this.m_20182_().m_82520_(0, 1.0, 0);
		hitLine(start, getAimPosition().m_82546_(start).m_82541_(), 14.0,
				attackDamage(ModConfig.RIFT_DAMAGE.get()), new HashSet<>());
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 1.2f, 1.4f);
	}

	/**
	 * Damages visible entities inside the boss box grown by 3.5 blocks, then spawns 4 particles at
	 * the boss on the server.
	 */
	private void diveImpact() {
		for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
				this.m_20191_().m_82400_(3.5), this::canHit)) {
			if (this.m_142582_(victim)) applyNbtDamage(victim, attackDamage(ModConfig.DIVE_DAMAGE.get()));
		}
		if (this.m_9236_() instanceof ServerLevel server) {
			server.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					4, 0.5, 0.5, 0.5, 0.1);
		}
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.3f, 0.75f);
	}

	/**
	 * Requires a hittable, visible victim within 18 blocks (324 = 18²).
	 */
	private boolean canSiphon(LivingEntity victim) {
		return canHit(victim) && this.m_20280_(victim) <= 324.0 && this.m_142582_(victim);
	}

	/**
	 * Stops if the stored id no longer resolves to a living entity. Heals by the damage actually
	 * applied times the configured ratio, so 10 applied at a 0.5 ratio heals 5.
	 */
	private void siphon() {
		if (!(this.m_9236_().m_6815_(getSiphonTargetId()) instanceof LivingEntity victim) || !canSiphon(victim)) return;
		float drained = applyNbtDamage(victim, attackDamage(ModConfig.SIPHON_DAMAGE.get()));
		if (drained > 0.0f) this.m_5634_(
				(float) (drained * ModConfig.SIPHON_HEAL_RATIO.get()));
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.7f, 0.55f);
	}

	/**
	 * Selects hittable entities inside a vertical cylinder of the given radius and half-height.
	 * They must be visible to the boss and have a clear block ray from the center to their eyes,
	 * so a wall between the blast and a victim protects it.
	 */
	private List<LivingEntity> victimsAt(Vec3 center, double radius, double height) {
		return this.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, height, radius),
				victim -> canHit(victim) && victim.m_20182_().m_82546_(center).m_165925_() <= radius * radius
						&& Math.abs(victim.m_20186_() - center.f_82480_) <= height && this.m_142582_(victim)
						&& this.m_9236_().m_45547_(new ClipContext(center, victim.m_146892_(), ClipContext.Block.COLLIDER,
								ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS);
	}

	private void starRain() {
		for (LivingEntity victim : victimsAt(getAimPosition(), 4.0, 5.0)) {
			applyNbtDamage(victim, attackDamage(ModConfig.RAIN_DAMAGE.get()));
		}
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11896_, SoundSource.HOSTILE, 1.1f, 1.6f);
	}

	/**
	 * Adds 0.09 per tick of horizontal velocity toward the aim. Victims within about 0.9 blocks
	 * (squared 0.8) are skipped so they do not jitter at the center. The velocity flag is set so
	 * clients receive the push.
	 */
	private void pullVortex() {
		for (LivingEntity victim : victimsAt(getAimPosition(), 5.0, 4.0)) {
			Vec3 toward = getAimPosition().m_82546_(victim.m_20182_());
			if (toward.m_165925_() > 0.8) {
				Vec3 pull = new Vec3(toward.f_82479_, 0.0, toward.f_82481_).m_82541_().m_82490_(0.09);
				victim.m_20256_(victim.m_20184_().m_82549_(pull));
				victim.f_19864_ = true;
			}
		}
	}

	private void vortexPulse() {
		for (LivingEntity victim : victimsAt(getAimPosition(), 5.0, 4.0)) {
			applyNbtDamage(victim, attackDamage(ModConfig.VORTEX_DAMAGE.get()));
		}
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 0.65f, 0.55f);
	}

	/**
	 * Nova is centered on the boss, one block up, with radius 9, and knocks each victim away.
	 */
	private void nova() {
		for (LivingEntity victim : victimsAt(this.m_20182_().m_82520_(0, 1.0, 0), 9.0, 5.0)) {
			applyNbtDamage(victim, attackDamage(ModConfig.NOVA_DAMAGE.get()));
			victim.m_147240_(1.1, this.m_20185_() - victim.m_20185_(), this.m_20189_() - victim.m_20189_());
			victim.f_19864_ = true;
		}
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 1.25f);
	}

	/**
	 * Damage per pulse is the configured ultimate damage times LawEaterUltimate's fraction for
	 * this tick. The sound plays at the aim point, louder and lower on tick 20.
	 */
	private void ultimatePulse(int tick) {
		double fraction = LawEaterUltimate.damageFraction(tick);
		if (fraction <= 0.0 || this.m_9236_().f_46443_) return;
		Vec3 center = getAimPosition();
		float damage = attackDamage(ModConfig.ULTIMATE_DAMAGE.get() * fraction);
		for (LivingEntity victim : victimsAt(center, 12.0, 8.0)) {
			applyNbtDamage(victim, damage);
		}
		boolean finalHit = tick == 20;
		this.m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				finalHit ? SoundEvents.f_11913_ : SoundEvents.f_11860_,
				SoundSource.HOSTILE, finalHit ? 2.2f : 1.5f, finalHit ? 0.5f : 0.65f);
	}

	/**
	 * Clips the ray at the first block collider and gathers candidates from a box around the
	 * segment. A victim counts if its box, grown by 0.7, contains the start or meets the segment.
	 * The shared id set prevents repeat damage across calls.
	 */
	private void hitLine(Vec3 start, Vec3 direction, double range, float damage, Set<Integer> hit) {
		Vec3 end = start.m_82549_(direction.m_82490_(range));
		HitResult block = this.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, this));
		if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
		AABB area = new AABB(start, end).m_82400_(1.0);
		for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, area, this::canHit)) {
			AABB box = victim.m_20191_().m_82400_(0.7);
			if (!hit.contains(victim.m_19879_()) && (box.m_82390_(start) || box.m_82371_(start, end).isPresent())) {
				hit.add(victim.m_19879_());
				applyNbtDamage(victim, damage);
			}
		}
	}

	// sets the victim's health directly instead of going through the hurt pipeline
	private float applyNbtDamage(LivingEntity victim, float damage) {
		// Returns 0 and does nothing on the client, for an unhittable victim, or for damage that
		// is non-finite or not positive. Damage is then scaled by LawEaterDissonance.multiplier.
		if (this.m_9236_().f_46443_ || !canHit(victim) || !Float.isFinite(damage) || damage <= 0.0f) return 0.0f;
		damage *= LawEaterDissonance.multiplier(victim, this.m_20148_());
		// The new health, floored at 0, is written through a tag and applied directly. The return
		// value is the measured drop after the write, not the requested amount.
		float before = victim.m_21223_();
		CompoundTag healthTag = new CompoundTag();
		healthTag.m_128350_("Health", Math.max(0.0f, before - damage));
		DamageSource source = this.m_269291_().m_269333_(this);
		victim.m_6703_(this);
		this.m_21335_(victim);
		victim.m_21153_(healthTag.m_128457_("Health"));
		float applied = Math.max(0.0f, before - victim.m_21223_());
		if (applied <= 0.0f) return 0.0f;
		// Dissonance only builds from hits made during a skill, not idle, spawn or death.
		if (getAction() != IDLE && getAction() != SPAWN && getAction() != DEATH) {
			LawEaterDissonance.onSkillHit(victim, this, dissonanceCast);
		}
		victim.m_21231_().m_289194_(source, applied);
		// Records the loss in the victim's combat tracker, sets both hurt timers to 10 ticks, and
		// calls the death handler itself once health reaches zero.
		victim.f_20916_ = victim.f_20917_ = 10;
		this.m_9236_().m_269196_(victim, source);
		if (victim.m_21223_() <= 0.0f) victim.m_6667_(source);
		return applied;
	}

	/**
	 * The regen delay counts down first and blocks regeneration, and there is no regen during
	 * spawn. Each tick restores max × rate / 20, so the rate is a fraction per second. For
	 * example, max 200 at 0.05 gives 0.5 per tick.
	 */
	private void tickShield() {
		if (shieldRegenDelay > 0) { shieldRegenDelay--; return; }
		if (getAction() == SPAWN || !this.m_6084_()) return;
		if (getShield() < getMaxShield())
			setShield(getShield() + (float) (getMaxShield() * ModConfig.SHIELD_REGEN_RATE.get() / 20.0));
	}

	/**
	 * Returns the damage left over for health. It passes the amount through unchanged on the
	 * client, when dead, for non-finite or non-positive amounts, and for sources with the bypass
	 * tag.
	 */
	public float absorbShield(DamageSource source, float amount) {
		if (this.m_9236_().f_46443_ || !this.m_6084_() || !Float.isFinite(amount) || amount <= 0.0f
				|| source.m_269533_(DamageTypeTags.f_268738_)) return amount;
		// Any eligible hit pushes regen back by at least the configured delay, even when the
		// shield is already empty.
		shieldRegenDelay = Math.max(shieldRegenDelay, ModConfig.SHIELD_REGEN_DELAY.get() * 20);
		float absorbed = Math.min(getShield(), amount);
		if (absorbed <= 0.0f) return amount;
		setShield(getShield() - absorbed);
		this.f_19804_.m_135381_(SHIELD_HIT, this.m_9236_().m_46467_());
		// Breaking the shield applies the usually longer break delay and plays a sound. For
		// example, shield 30 against 50 damage absorbs 30, breaks, and returns 20.
		if (getShield() <= 0.0f) {
			shieldRegenDelay = Math.max(shieldRegenDelay, ModConfig.SHIELD_BREAK_DELAY.get() * 20);
			this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11983_,
					SoundSource.HOSTILE, 1.6f, 0.55f);
		}
		return Math.max(0.0f, amount - absorbed);
	}

	/**
	 * Updates both bars each tick. Players inside the leash box are added, then players farther
	 * than the leash radius are removed. The member list is copied so removal does not change the
	 * collection being iterated.
	 */
	private void updateBossBar() {
		bossBar.m_142711_(Math.max(0.0f, this.m_21223_() / this.m_21233_()));
		shieldBar.m_142711_(getShieldFraction());
		if (this.m_9236_() instanceof ServerLevel server) {
			for (ServerPlayer player : server.m_45976_(ServerPlayer.class,
					this.m_20191_().m_82400_(ModConfig.LEASH_RADIUS.get()))) {
				shieldBar.m_6543_(player);
				bossBar.m_6543_(player);
			}
			for (ServerPlayer player : List.copyOf(bossBar.m_8324_())) {
				if (player.m_20280_(this) > ModConfig.LEASH_RADIUS.get() * (double) ModConfig.LEASH_RADIUS.get()) {
					bossBar.m_6539_(player);
					shieldBar.m_6539_(player);
				}
			}
		}
	}

	/**
	 * Teleports 2 blocks above the anchor block's center and restores full health and shield. It
	 * also clears skills, deck and ultimate state, then waits 60 ticks before the next attack.
	 */
	private void resetToAnchor() {
		if (anchor != null) this.m_6027_(anchor.m_123341_() + 0.5, anchor.m_123342_() + 2, anchor.m_123343_() + 0.5);
		this.m_21153_(this.m_21233_());
		this.m_20256_(Vec3.f_82478_);
		setShield(getMaxShield());
		shieldRegenDelay = 0;
		this.f_19804_.m_135381_(SIPHON_TARGET, -1);
		skillDeck = 0;
		preferNewSkill = true;
		ultimateCooldown = 240;
		ultimateUsed = false;
		Arrays.fill(skillCooldowns, 0);
		startAction(IDLE, 0);
		cooldown = 60;
		noTargetTicks = 0;
		recovery = 0;
	}

	/**
	 * The boss ignores all damage during the spawn cinematic except sources with the bypass tag.
	 */
	@Override public boolean m_6469_(DamageSource source, float amount) {
		if (getAction() == SPAWN && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
		return super.m_6469_(source, amount);
	}

	/**
	 * Enters the DEATH cinematic only once, on the server. It drops the target, empties both bars
	 * and the shield, and clears the siphon link.
	 */
	@Override public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		if (!this.m_9236_().f_46443_ && this.m_21224_() && getAction() != DEATH) {
			startAction(DEATH, DEATH_TICKS);
			m_20256_(Vec3.f_82478_);
			m_6710_(null);
			this.bossBar.m_142711_(0.0f);
			setShield(0.0f);
			this.shieldBar.m_142711_(0.0f);
			this.f_19804_.m_135381_(SIPHON_TARGET, -1);
			this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11891_,
					SoundSource.HOSTILE, 2.0f, 0.7f);
		}
	}

	@Override protected void m_6153_() {
		this.m_20256_(Vec3.f_82478_);
		// The boss keeps its own death counter up to 119 with no motion, and the server plays
		// sounds at ticks 70 and 106. Once the counter is reached, it is set to 19 so the base
		// death tick can run. On the client it is then pushed to DEATH_TICKS.
		if (this.f_20919_ < DEATH_TICKS - 1) {
			this.f_20919_++;
			if (!this.m_9236_().f_46443_ && (f_20919_ == 70 || f_20919_ == 106))
				this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_,
						SoundSource.HOSTILE, 1.4f, f_20919_ == 70 ? 0.5f : 1.2f);
			return;
		}
		// the vanilla death tick removes the entity once its counter reaches 20
		this.f_20919_ = 19;
		super.m_6153_();
		if (this.m_9236_().f_46443_) this.f_20919_ = DEATH_TICKS;
	}

	/**
	 * Drops feathers between the configured bounds, inclusive and tolerant of swapped bounds, plus
	 * looting capped at 3. Min 2, max 4 and looting 5 give 2 + (0 to 2) + 3, so 5 to 7 feathers.
	 */
	@Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
		super.m_7472_(source, looting, recentlyHit);
		int min = Math.min(ModConfig.FEATHER_MIN.get(), ModConfig.FEATHER_MAX.get());
		int max = Math.max(ModConfig.FEATHER_MIN.get(), ModConfig.FEATHER_MAX.get());
		this.m_19983_(new ItemStack(GeneratedMod.OUTER_FEATHER.get(),
				min + this.f_19796_.m_188503_(max - min + 1) + Math.min(looting, 3)));
	}

	@Override public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (summoner != null) tag.m_128362_("Summoner", summoner);
		if (anchor != null) {
			tag.m_128405_("AnchorX", anchor.m_123341_());
			tag.m_128405_("AnchorY", anchor.m_123342_());
			tag.m_128405_("AnchorZ", anchor.m_123343_());
		}
		tag.m_128379_("EncounterInitialized", initialized);
		tag.m_128405_("CinematicAction", getAction());
		// Saves elapsed age rather than the start stamp, so load can re-base the cinematic against
		// the current world time.
		tag.m_128405_("CinematicAge", (int) getActionTicks(0.0f));
		tag.m_128350_("AstralShieldMax", getMaxShield());
		tag.m_128350_("AstralShield", getShield());
		tag.m_128405_("ShieldRegenDelay", shieldRegenDelay);
		tag.m_128405_("SkillDeck", skillDeck);
		tag.m_128379_("PreferNewSkill", preferNewSkill);
		saveUltimate(tag);
		for (int i = 0; i < 4; i++) tag.m_128405_("SkillCooldown" + i, skillCooldowns[i]);
	}

	/**
	 * Reading order matters: MAX_SHIELD is restored before the shield value because setShield
	 * clamps to it.
	 */
	@Override public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// replace older literal names with the translatable one
		Component savedName = this.m_7770_();
		if (savedName != null && (savedName.getString().equals("寰外律噬者")
				|| savedName.getString().equals("寰外灾厄：蚀律羽蛇"))) {
			this.m_6593_(Component.m_237115_("entity.mod_4a201094.law_eater"));
		}
		if (tag.m_128403_("Summoner")) summoner = tag.m_128342_("Summoner");
		if (tag.m_128441_("AnchorX")) anchor = new BlockPos(tag.m_128451_("AnchorX"), tag.m_128451_("AnchorY"), tag.m_128451_("AnchorZ"));
		// A save with an anchor but no flag still counts as initialized, so the encounter is not
		// set up a second time.
		initialized = tag.m_128471_("EncounterInitialized") || anchor != null;
		float maximum = tag.m_128441_("AstralShieldMax")
				? tag.m_128457_("AstralShieldMax")
				: (float) (this.m_21233_() * ModConfig.SHIELD_FRACTION.get());
		// The saved maximum is clamped to 0 to twice max health, and non-finite values become 0.
		// When missing, it is recomputed from health and the configured fraction.
		this.f_19804_.m_135381_(MAX_SHIELD,
				Float.isFinite(maximum) ? Mth.m_14036_(maximum, 0.0f, this.m_21233_() * 2.0f) : 0.0f);
		// A dead boss loads with an empty shield. A missing shield value means full.
		setShield(this.m_21224_()
				? 0.0f
				: tag.m_128441_("AstralShield") ? tag.m_128457_("AstralShield") : getMaxShield());
		shieldRegenDelay = Mth.m_14045_(tag.m_128451_("ShieldRegenDelay"), 0, 2_400);
		skillDeck = tag.m_128451_("SkillDeck") & 15;
		// A missing flag defaults to true, matching the field's initial value.
		preferNewSkill = !tag.m_128441_("PreferNewSkill") || tag.m_128471_("PreferNewSkill");
		// Cooldowns are clamped to 0 to 180, the largest value chooseAttack assigns.
		for (int i = 0; i < 4; i++) skillCooldowns[i] = Mth.m_14045_(tag.m_128451_("SkillCooldown" + i), 0, 180);
		loadUltimate(tag);
		// The siphon link is cleared because a saved entity id cannot be relied on after reload.
		this.f_19804_.m_135381_(SIPHON_TARGET, -1);
		int saved = tag.m_128451_("CinematicAction");
		// Only spawn and death cinematics are resumed, and a dead boss always resumes death. The
		// age is clamped below the duration and the start is back-dated. For example, age 40 at
		// world time 5000 gives start 4960. Death also restores the death counter.
		if (saved == SPAWN || saved == DEATH || this.m_21224_()) {
			int action = this.m_21224_() ? DEATH : saved;
			int duration = action == DEATH ? DEATH_TICKS : SPAWN_TICKS;
			int age = Mth.m_14045_(tag.m_128451_("CinematicAge"), 0, duration - 1);
			startAction(action, duration);
			this.f_19804_.m_135381_(ACTION_START, this.m_9236_().m_46467_() - age);
			if (action == DEATH) this.f_20919_ = age;
		}
		cooldown = 35;
	}

	/**
	 * Clears every viewer from both boss bars before removal.
	 */
	@Override public void m_142687_(Entity.RemovalReason reason) {
		this.bossBar.m_7706_();
		this.shieldBar.m_7706_();
		super.m_142687_(reason);
	}

	/**
	 * Fall handling is a no-op and fall damage returns false, so this flying boss never takes fall
	 * damage.
	 */
	@Override protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {}
	@Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
}
