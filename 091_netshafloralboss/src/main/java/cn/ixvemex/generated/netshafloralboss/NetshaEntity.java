/*
 * Runs a boss monster that waits in place until an enemy comes close, then fights with timed
 * actions and switches to a larger second phase at half health. It can also become a twisted form
 * or a friendly companion that follows a summoning player. Phase, encounter stage, current action,
 * action age, cast origin and direction are all synced entity data, so clients animate from the
 * same numbers the server acts on. On the server, tick counts cooldowns down, CombatGoal starts an
 * action through begin, and tick raises the action's age and calls tickAction until the action's
 * duration ends. Swallowed victims are also listed in the static CAPTORS map, so enforceCaptures
 * can re-pin or release them from outside the entity's own tick.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Action ids as the code uses them: 0 idle, 1 phase change, 2 guard, 3 thorn wave, 4 poison field
 * or sword array (chosen by ARRAY_CAST), 5 melee sweep, 6 devour, 7 wake-up, 8 charge, 9 stone
 * throw, 10 leap slam, 11 sword throw.
 */
public class NetshaEntity extends Monster {
    /**
     * The flag stays true from trackSword until that same sword calls restoreSword, or until tick
     * finds the tracked sword gone. While it is set, CombatGoal never starts the melee sweep.
     */
    public boolean swordAway() {
        return f_19804_.m_135370_(SWORD_AWAY);
    }

    /**
     * Only the server-side reference is stored here; the flag itself is synced, so clients see
     * that the sword is away.
     */
    public void trackSword(SwordProjectile sword) {
        flyingSword = sword;
        f_19804_.m_135381_(SWORD_AWAY, true);
    }

    /** Only the currently tracked sword can clear the away flag, so stale callbacks are ignored. */
    public void restoreSword(SwordProjectile sword) {
        if (flyingSword == sword) {
            flyingSword = null;
            f_19804_.m_135381_(SWORD_AWAY, false);
        }
    }

    /**
     * Action age at which the current slam touched down, or -1 before landing; begin resets it for
     * every new action.
     */
    private static final EntityDataAccessor<Integer> SLAM_LAND_AGE =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);

    public int slamLandAge() {
        return f_19804_.m_135370_(SLAM_LAND_AGE);
    }

    /**
     * Before landing, the animation runs at age / 20, capped at 1.35; for example, age 10 with
     * partial 0.5 gives 0.525. After landing at age 20, age 30 gives 1.6 + 10 / 20 = 2.1, and the
     * value never passes 3.2.
     */
    public float slamAnimationTime(float partial) {
        float age = actionAge() + partial;
        int landed = slamLandAge();
        if (landed < 0) return Math.min(age / 20f, 1.35f);
        return Math.min(3.2f, 1.6f + Math.max(0f, age - landed) / 20f);
    }

    /**
     * Server-side cooldowns, counted down once per tick in tick and refilled by CombatGoal when
     * their action starts. The starting values hold back the first charge, throw, slam and sword
     * throw for 80, 110, 140 and 180 ticks after spawn.
     */
    private int chargeCooldown = 80, throwCooldown = 110, slamCooldown = 140, swordThrowCooldown = 180;
    /**
     * Per-slam progress flags, kept only on the server and cleared by begin.
     */
    private boolean slamLaunched, slamLanded;
    /**
     * Client-side shake data filled in by m_7822_ when an impact event arrives; -100 puts the
     * starting impact well before tick 0.
     */
    public float impactStrength;
    public int impactTick = -100;
    /**
     * PHASE is 1 or 2 and ACTION is an action id, with 0 meaning idle. SEQUENCE goes up on every
     * begin, so two starts of the same action in a row can be told apart even though ACTION keeps
     * the same value.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);

    public int sequence() { return f_19804_.m_135370_(SEQUENCE); }

    /**
     * Phase 1 winds up for 18 ticks and then moves 0.8 blocks per tick; phase 2 winds up for 22
     * ticks at 1.05. chargeReach is 18 moving ticks times that speed: 14.4 blocks in phase 1 and
     * 18.9 in phase 2, which matches end = start + 18 in tickCharge.
     */
    public int chargeStart() { return phase() == 2 ? 22 : 18; }
    public double chargeSpeed() { return phase() == 2 ? 1.05 : 0.8; }
    public double chargeReach() { return chargeSpeed() * 18.0; }

    @Override
    public boolean m_7307_(Entity other) {
        // A friendly boss counts itself, every player and WarFactions companions as allies.
        // Otherwise faction alliance or the default team rule decides.
        if (friendly()) return other == this || other instanceof Player || WarFactions.friendlyCompanion(other);
        return WarFactions.allies(this, other) || super.m_7307_(other);
    }

    @Override
    public void m_7822_(byte event) {
        // Ids 60 and 61 are the light and heavy impacts sent by impact(); the client records when
        // the event arrived and its strength, 0.55 or 1. Every other id goes to the default
        // handler.
        if (event == 60 || event == 61) {
            impactTick = f_19797_;
            impactStrength = event == 61 ? 1f : .55f;
        } else super.m_7822_(event);
    }

    /**
     * Only the event byte is broadcast here; the visual response happens in m_7822_ on each
     * receiving client.
     */
    private void impact(boolean heavy) { m_9236_().m_7605_(this, heavy ? (byte)61 : (byte)60); }

    /**
     * One slot per tentacle. Health is kept per slot, so a respawned tentacle keeps its earlier
     * damage. The first waits of 20, 60, 100 and 140 ticks make the tentacles appear one at a
     * time.
     */
    private final TentacleEntity[] tentacles = new TentacleEntity[4];
    private final float[] tentacleHealth = {70f, 70f, 70f, 70f};
    private final int[] tentacleWait = {20, 60, 100, 140};
    /**
     * Health the boss has lost while holding its current victim; tickDevour releases the victim
     * once this reaches 6, or 18 when twisted.
     */
    private float swallowDamage;
    private Vec3 swallowAnchor;

    public void recordTentacleHealth(int slot, float health) {
        // Slots outside 0..3 are ignored, and negative health is stored as 0.
        if (slot >= 0 && slot < 4) tentacleHealth[slot] = Math.max(0f, health);
    }

    public void onTentacleKilled(int slot) {
        // Zero health makes the next respawn start at full 70 health, after a 400-tick wait.
        if (slot >= 0 && slot < 4) { tentacleHealth[slot] = 0f; tentacleWait[slot] = 400; }
    }

    private void clearTentacles() {
        // Tentacles exist only on the server, so a client-side call does nothing.
        if (m_9236_().f_46443_) return;
        for (int i = 0; i < 4; i++) {
            if (tentacles[i] != null) tentacles[i].m_146870_();
            tentacles[i] = null;
        }
    }

    /** Respawns each of the four tentacles once its wait has run out; only the hostile twisted form has them. */
    private void tickTentacles() {
        // Tentacles are kept only while the boss is twisted, hostile, in battle and alive; any
        // other state drops to clearTentacles below on every tick.
        if (twisted() && !friendly() && active() && m_6084_()) {
            for (int i = 0; i < 4; i++) {
                // A slot whose tentacle is still present is skipped, so a slot's wait only counts
                // down while it is empty.
                if (tentacles[i] != null && !tentacles[i].m_213877_()) continue;
                if (tentacleWait[i] > 0) { tentacleWait[i]--; continue; }
                TentacleEntity tentacle = GeneratedMod.TENTACLE.get().m_20615_(m_9236_());
                if (tentacle == null) continue;
                // A slot whose last tentacle died comes back at full 70 health; otherwise the
                // tentacle resumes at the health recorded for that slot.
                if (tentacleHealth[i] <= 0f) tentacleHealth[i] = 70f;
                tentacle.attach(this, i, tentacleHealth[i]);
                // The slot keeps the tentacle only if the level accepted the spawn; with the wait
                // already at 0, a refused spawn is retried on the next tick.
                if (m_9236_().m_7967_(tentacle)) tentacles[i] = tentacle;
            }
            return;
        }
        clearTentacles();
    }

    /**
     * Ticks since the current action began. tick raises it before calling tickAction, so the first
     * tickAction call for an action sees age 1.
     */
    private static final EntityDataAccessor<Integer> ACTION_AGE =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);
    /** Action age at which the victim was released; -1 while no release has happened. */
    private static final EntityDataAccessor<Integer> DEVOUR_RELEASE =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);

    /**
     * World position and flat unit direction stored by begin. Waves, the charge and facing all
     * read them, so an attack keeps to the line it started on even as the boss turns or moves. The
     * direction defaults to (0, 0, 1).
     */
    private static final EntityDataAccessor<Vector3f> CAST_ORIGIN =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> CAST_DIRECTION =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_268676_);

    /** Server-owned arrival state: 0 latent, 1 awakening, 2 battle. */
    private static final EntityDataAccessor<Integer> ENCOUNTER =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Yaw held while the boss is not in battle. It is captured once on the server in tick, or
     * restored from the save.
     */
    private static final EntityDataAccessor<Float> REST_YAW =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> FRIENDLY =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Chooses the sword-array branch of action 4. begin clears it, so CombatGoal sets it after
     * calling begin.
     */
    private static final EntityDataAccessor<Boolean> ARRAY_CAST =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> TWISTED =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SWORD_AWAY =
            SynchedEntityData.m_135353_(NetshaEntity.class, EntityDataSerializers.f_135035_);
    private SwordProjectile flyingSword;
    /**
     * Owner of a friendly boss; resolveSummoner looks this player up in the current level.
     */
    private UUID summoner;

    public boolean friendly() { return f_19804_.m_135370_(FRIENDLY); }
    /**
     * Encounter 1, the wake-up stage, counts as neither dormant nor active.
     */
    public boolean dormant() { return f_19804_.m_135370_(ENCOUNTER) == 0; }
    public boolean active() { return f_19804_.m_135370_(ENCOUNTER) == 2; }
    public float restYaw() { return f_19804_.m_135370_(REST_YAW); }

    /**
     * UUIDs already hit by the current action. The wave branches and the charge both use it, so
     * each entity is hit at most once per action; begin clears it.
     */
    private final Set<UUID> waveVictims = new HashSet<>();

    public int devourReleaseAge() { return f_19804_.m_135370_(DEVOUR_RELEASE); }

    public Vec3 castOrigin() {
        Vector3f v = f_19804_.m_135370_(CAST_ORIGIN);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public Vec3 castDirection() {
        Vector3f v = f_19804_.m_135370_(CAST_DIRECTION);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Body yaw that faces along the cast direction. */
    public float castYaw() {
        // Turns a flat direction back into yaw. (0, 0, 1) gives atan2(1, 0) = 90 degrees, minus
        // 90, which is 0; (1, 0, 0) gives -90. wake uses the inverse, yaw + 90.
        Vec3 d = castDirection();
        return (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0);
    }
    /**
     * The twisted form takes priority over phase in all three values.
     */
    public double meleeReach() { return twisted() ? 7.0 : phase() == 2 ? 5.8 : 3.2; }
    public double waveReach() { return twisted() ? 24.0 : phase() == 2 ? 18.0 : 10.0; }
    public int waveCount() { return twisted() ? 7 : phase() == 2 ? 5 : 3; }

    public double waveAngle(int branch) {
        // Branches are spaced 18 degrees apart and centred on the cast direction. With 5 branches,
        // branch 0 is (0 - 2) * 18 = -36 degrees and branch 4 is +36; with 3 branches the angles
        // are -18, 0 and 18.
        return Math.toRadians((branch - (waveCount() - 1) / 2.0) * 18.0);
    }

    public Vec3 waveDirection(int branch) {
        Vec3 d = castDirection();
        double a = waveAngle(branch), c = Math.cos(a), s = Math.sin(a);
        // Rotates the cast direction by the branch angle in the XZ plane; y stays 0, so the wave
        // runs flat along the ground.
        return new Vec3(d.f_82479_ * c - d.f_82481_ * s, 0, d.f_82479_ * s + d.f_82481_ * c);
    }

    public float waveYaw(int branch) {
        Vec3 d = waveDirection(branch);
        return (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0);
    }

    /**
     * The wave front starts at age 15 and reaches full range at age 24. For example, with reach 18
     * at age 18, the front is at 18 * 3 / 9 = 6 blocks.
     */
    public double waveDistance(float age) {
        return waveReach() * Math.max(0.0, Math.min(1.0, (age - 15f) / 9.0));
    }

    public Vec3 wavePosition(float age, int branch) {
        // The point on each branch is dropped onto the floor with ground, so the wave follows
        // uneven terrain.
        return ground(castOrigin().m_82549_(waveDirection(branch).m_82490_(waveDistance(age))));
    }
    /**
     * Dust particles: green marks live attacks and white marks telegraphs.
     */
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(.28f, .67f, .24f), 1.2f);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(.98f, .97f, .85f), .9f);
    /**
     * The boss bar starts hidden; tick shows it once the boss is neither friendly nor dormant.
     */
    private final ServerBossEvent boss = new ServerBossEvent(
            Component.m_237115_("boss.netsha.name"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Point the current action aims at, fixed in begin from the target's position at that moment.
     */
    private Vec3 aim = Vec3.f_82478_;
    private final List<PoisonField> fields = new ArrayList<>();
    /**
     * A poison zone; born is the tick count when it was created, and tickFields uses it to time
     * pulses and expiry.
     */
    private record PoisonField(Vec3 center, double radius, int born) {}
    /**
     * nextMagic increases each time a magic action starts, so the wave and the poison field take
     * turns.
     */
    private int meleeCooldown, magicCooldown = 70, dodgeCooldown, blockCooldown, nextMagic;
    private int teleportDodgeCooldown;
    /**
     * Tick of the last hit by an enemy. The guard starts only within 80 ticks of such a hit, and
     * -1000 keeps it from starting right after spawn.
     */
    private int lastThreatTick = -1000;
    /**
     * Shared by the attribute builder and by the load-time reset for saves older than defense
     * version 26.
     */
    private static final double ARMOR = 20, ARMOR_TOUGHNESS = 8, KNOCKBACK_RESISTANCE = .95;
    private int undamagedTicks;
    /**
     * Long.MIN_VALUE never equals a real game time, so the no-damage counter grows from the start.
     */
    private long lastDamageGameTime = Long.MIN_VALUE;
    private int unseenTicks, stepSoundCooldown, devourCooldown, escapeTicks, swordArrayCooldown;
    private LivingEntity swallowed;

    /**
     * True only while the devour action is running and the boss is alive. Other bosses use this to
     * avoid grabbing a victim that is already held.
     */
    public boolean swallowing(LivingEntity e) { return swallowed == e && action() == 6 && m_6084_(); }
    /** Game time per victim until which it cannot be swallowed again. */
    private final Map<UUID, Long> swallowImmunity = new HashMap<>();

    @Override public EntityDimensions m_6972_(Pose pose) {
        // The phase-2 body is larger: 1.8 by 2.95 against 0.65 by 1.95.
        return EntityDimensions.m_20395_(phase() == 2 ? 1.8f : .65f, phase() == 2 ? 2.95f : 1.95f);
    }

    @Override public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // When the synced phase changes, the size is recomputed on both server and client, so the
        // hitbox follows the phase.
        if (PHASE.equals(key)) m_6210_();
    }

    public NetshaEntity(EntityType<? extends Monster> type, Level level) {
        // Grants 100 experience, is never despawned for distance, and starts with its boss bar
        // hidden.
        super(type, level); f_21364_ = 100; m_21530_(); boss.m_8321_(false);
    }

    public static AttributeSupplier.Builder attributes() {
        // Maximum health 1000 matches the 500-health threshold for phase 2. The armour, toughness
        // and knockback values come from the shared constants.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1000).m_22268_(Attributes.f_22281_, 18)
                .m_22268_(Attributes.f_22279_, .30).m_22268_(Attributes.f_22277_, 48).m_22268_(Attributes.f_22284_, ARMOR)
                .m_22268_(Attributes.f_22285_, ARMOR_TOUGHNESS).m_22268_(Attributes.f_22278_, KNOCKBACK_RESISTANCE);
    }

    @Override protected void m_8097_() {
        // Every synced value must be defined here before it is read. PHASE starts at 1, the
        // encounter starts dormant, and the -1 values mean no landing or release yet.
        super.m_8097_(); f_19804_.m_135372_(PHASE, 1); f_19804_.m_135372_(SWORD_AWAY, false);
        f_19804_.m_135372_(SLAM_LAND_AGE, -1); f_19804_.m_135372_(SEQUENCE, 0); f_19804_.m_135372_(FRIENDLY, false);
        f_19804_.m_135372_(TWISTED, false);
        f_19804_.m_135372_(ARRAY_CAST, false);
        f_19804_.m_135372_(ENCOUNTER, 0); f_19804_.m_135372_(REST_YAW, 0f); f_19804_.m_135372_(ACTION, 0); f_19804_.m_135372_(ACTION_AGE, 0); f_19804_.m_135372_(DEVOUR_RELEASE, -1);
        f_19804_.m_135372_(CAST_ORIGIN, new Vector3f()); f_19804_.m_135372_(CAST_DIRECTION, new Vector3f(0, 0, 1));
    }

    public int phase() { return f_19804_.m_135370_(PHASE); }
    public boolean arrayCast() { return f_19804_.m_135370_(ARRAY_CAST); }
    public boolean twisted() { return f_19804_.m_135370_(TWISTED); }

    /** Story transformation into the twisted form; also marks the boss realm as twisted. */
    public void makeTwisted() { makeTwisted(true); }

    /** Twisted transformation that leaves the realm's story state untouched. */
    public void prepareTwistedSpawn() { makeTwisted(false); }

    private void makeTwisted(boolean story) {
        // No effect on a boss that is already twisted, friendly or dead.
        if (twisted() || friendly() || !m_6084_()) return;
        // Only the story transformation, and only in the boss dimension, marks the realm data as
        // twisted and saves it.
        if (story && m_9236_() instanceof ServerLevel server && server.m_46472_().equals(RealmTravel.BOSS)) {
            var realm = RealmTravel.data(server); realm.twisted = true; realm.m_77762_();
        }
        // Ends any hold, poison zones, target and pathing before the new form takes over.
        releaseSwallowed(); fields.clear(); m_6710_(null); m_21573_().m_26573_();
        // Encounter 0 makes the twisted boss dormant again, so an enemy has to wake it before it
        // fights.
        f_19804_.m_135381_(ENCOUNTER, 0); f_19804_.m_135381_(ARRAY_CAST, false);
        f_19804_.m_135381_(TWISTED, true); f_19804_.m_135381_(PHASE, 2);
        f_19804_.m_135381_(ACTION, 0); f_19804_.m_135381_(ACTION_AGE, 0);
        // Maximum health is raised before health is set; otherwise the new health would be capped
        // at the old maximum.
        m_21051_(Attributes.f_22276_).m_22100_(1400); m_21153_(1400);
        equipTwistedBlade();
        m_21051_(Attributes.f_22281_).m_22100_(28); magicCooldown = 25; chargeCooldown = 70;
        meleeCooldown = 0; swordArrayCooldown = 20; m_6593_(Component.m_237113_("Netsha · 扭曲灾厄之花"));
        // tick sets the bar's visibility again every server tick from friendly and dormant, so
        // this setting lasts only until the next tick.
        boss.m_6456_(Component.m_237115_("boss.netsha.twisted")); boss.m_8321_(true);
    }
    public int action() { return f_19804_.m_135370_(ACTION); }
    public int actionAge() { return f_19804_.m_135370_(ACTION_AGE); }

    @Override protected void m_8099_() {
        // RestGoal at priority -1 runs ahead of every other goal while the boss is not active.
        // CombatGoal at 1 takes over movement and looking during battle; the stroll and look goals
        // run only when neither claims those controls.
        f_21345_.m_25352_(-1, new RestGoal());
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new CombatGoal());
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, .65));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Automatic targeting checks every 10 ticks on average, needs line of sight, and accepts
        // only entities that pass combatEnemy.
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, this::combatEnemy));
    }

    @Override public boolean m_6779_(LivingEntity target) { return combatEnemy(target) && super.m_6779_(target); }

    @Override public MobType m_6336_() { return ThornSpecies.TYPE; }
    /**
     * Despawn in peaceful is refused for friendly bosses and for any boss inside the boss
     * dimension.
     */
    @Override protected boolean m_8028_() { return !friendly() && !m_9236_().m_46472_().equals(RealmTravel.BOSS); }
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_7301_(MobEffectInstance effect) {
        return !ThornSpecies.immuneTo(effect.m_19544_()) && super.m_7301_(effect);
    }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // A source counted as forced by ThornSpecies skips the dormancy, immunity, dodge, phase
        // and guard rules below.
        boolean forced = ThornSpecies.forced(source);
        // While dormant or waking, hits do no damage; a dormant boss struck by an enemy living
        // attacker wakes and targets that attacker.
        if (!forced && !active()) {
            if (!m_9236_().f_46443_ && dormant() && source.m_7639_() instanceof LivingEntity e && WarFactions.enemy(this, e)) wake(e);
            return false;
        }
        // Ignores the listed damage tag, sources ThornSpecies marks as immune, and all unforced
        // damage during the phase-change action.
        if (!forced && (source.m_269533_(DamageTypeTags.f_268745_) || ThornSpecies.immuneTo(source)
                || action() == 1)) return false;
        if (!forced && !m_9236_().f_46443_ && amount > 0 && source.m_7639_() instanceof LivingEntity e
                && combatEnemy(e)) {
            // Records the hit for the guard check; a teleport dodge cancels the hit entirely.
            lastThreatTick = f_19797_;
            if (tryTeleportDodge(source)) return false;
        }
        float scaled = amount;
        if (!forced) {
            scaled *= phase() == 2 ? .5f : 1f;
            // The guard applies only during action 2, when the source has a position and is
            // outside the listed tag. A positive dot between the flat facing and the flat
            // direction to the attacker means the front half. For example, 100 damage in phase 2
            // from the front becomes 100 * 0.5 * 0.2 = 10.
            if (action() == 2 && source.m_7270_() != null
                    && !source.m_269533_(DamageTypeTags.f_276146_)) {
                Vec3 attacker = source.m_7270_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                if (m_20154_().m_82542_(1, 0, 1).m_82541_().m_82526_(attacker) > 0) {
                    m_5496_(ModSounds.NETSHA_HURT.get(), .9f, .86f + f_19796_.m_188501_() * .12f);
                    scaled *= .20f; // Guarding against a hit from the front cuts it to a fifth.
                }
            }
        }
        boolean result = super.m_6469_(source, scaled);
        // The hurt sound plays only when the hit landed and did not kill.
        if (result && !m_9236_().f_46443_ && !m_21224_()) {
            m_5496_(ModSounds.NETSHA_HURT.get(), .8f, .9f + f_19796_.m_188501_() * .16f);
        }
        return result;
    }

    private boolean tryTeleportDodge(DamageSource source) {
        // No dodge while on cooldown, still invulnerable past 10 ticks, airborne, riding, or busy
        // with an action other than idle or guard; the two listed damage tags are excluded too.
        // The final roll succeeds 25% of the time, or 45% when twisted.
        if (teleportDodgeCooldown > 0 || f_19802_ > 10 || !m_20096_() || m_20159_()
                || action() != 0 && action() != 2
                || source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268738_)
                || f_19796_.m_188501_() >= (twisted() ? .45f : .25f)) return false;
        Vec3 start = m_20182_();
        // Flat direction from the attacker to the boss; if the two stand at the same spot, +X is
        // used instead.
        Vec3 away = start.m_82546_(source.m_7639_().m_20182_()).m_82542_(1, 0, 1).m_82541_();
        if (away.m_82556_() < .01) away = new Vec3(1, 0, 0);
        for (int attempt = 0; attempt < 8; attempt++) {
            // Each try turns the away direction by 0.65 to 1.45 radians to a random side and goes
            // 3 to 5 blocks out, so the boss lands beside rather than straight behind.
            double angle = (f_19796_.m_188499_() ? 1 : -1) * (.65 + f_19796_.m_188500_() * .8);
            double distance = 3 + f_19796_.m_188500_() * 2;
            double x = start.f_82479_ + (away.f_82479_ * Math.cos(angle) - away.f_82481_ * Math.sin(angle)) * distance;
            double z = start.f_82481_ + (away.f_82479_ * Math.sin(angle) + away.f_82481_ * Math.cos(angle)) * distance;
            // Looks for a floor from one block above down to two below the start height; the block
            // below the candidate must be loaded and have a sturdy top face.
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos floor = BlockPos.m_274561_(x, start.f_82480_ + dy - 1, z);
                if (!m_9236_().m_46805_(floor) || !m_9236_().m_8055_(floor)
                        .m_60783_(m_9236_(), floor, Direction.UP)) continue;
                double y = floor.m_123342_() + 1;
                // Moves the current hitbox to the candidate spot to test the world border,
                // collisions and liquids before the teleport call, which does the actual move.
                AABB box = m_20191_().m_82386_(x - start.f_82479_, y - start.f_82480_, z - start.f_82481_);
                if (!m_9236_().m_6857_().m_61935_(box) || !m_9236_().m_45756_(this, box)
                        || m_9236_().m_46855_(box)
                        || !m_20984_(x, y, z, false)) continue;
                // After a successful move, pathing, speed and fall distance are reset and the
                // dodge cooldowns are set.
                m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); f_19789_ = 0; f_19812_ = true;
                teleportDodgeCooldown = twisted() ? 35 : 60;
                dodgeCooldown = Math.max(dodgeCooldown, 20);
                particles(ParticleTypes.f_123810_, start.m_82520_(0, 1, 0), 20, .6);
                particles(ParticleTypes.f_123760_, m_20182_().m_82520_(0, 1, 0), 32, .7);
                m_5496_(SoundEvents.f_11852_, .9f, 1.25f);
                return true;
            }
        }
        // If all eight tries fail, a short 10-tick cooldown allows another attempt soon.
        teleportDodgeCooldown = 10;
        return false;
    }

    @Override protected void m_6475_(DamageSource source, float amount) {
        float before = m_21223_();
        super.m_6475_(source, amount);
        if (!m_9236_().f_46443_ && m_21223_() < before) {
            // Counts only health that was really lost, after armour and reductions, toward freeing
            // a held victim.
            if (swallowed != null) swallowDamage += before - m_21223_();
            // The phase change on a damaging hit sets health to at most 500. For example, a hit
            // from 520 to 480 leaves 500; begin(1) then starts the phase-change action, during
            // which unforced hits are ignored.
            if (!twisted() && !friendly() && !ThornSpecies.forced(source)
                    && phase() == 1 && m_21223_() <= 500) {
                m_21153_(Math.min(500, before)); f_19804_.m_135381_(PHASE, 2); begin(1);
            }
            // Any real loss restarts the 30-second regeneration timer.
            if (m_21223_() < before) { undamagedTicks = 0; lastDamageGameTime = m_9236_().m_46467_(); }
        }
    }
    /**
     * While not in battle the boss cannot be pushed, and horizontal movement is zeroed, so it
     * stays at its rest spot.
     */
    @Override public boolean m_6094_() { return active() && super.m_6094_(); }
    @Override public void m_5997_(double x, double y, double z) {
        if (active()) super.m_5997_(x, y, z);
    }

    @Override public void m_7023_(Vec3 movement) {
        if (!active()) {
            m_20334_(0, m_20184_().f_82480_, 0);
            super.m_7023_(Vec3.f_82478_);
        } else super.m_7023_(movement);
    }

    private boolean wakeCandidate(LivingEntity e) {
        // Players, monsters and faction-0 WarMobs can wake the boss, and only if they also count
        // as combat enemies.
        return combatEnemy(e) && (e instanceof Player || e instanceof Monster
                || e instanceof WarMob mob && mob.kind().faction == 0);
    }

    private void wake(LivingEntity target) {
        if (!dormant()) return;
        // begin(7) sets the cast direction toward the target first; the next lines replace it with
        // the rest facing, so the wake-up plays in the direction the boss was resting.
        m_6710_(target); f_19804_.m_135381_(ENCOUNTER, 1); begin(7);
        double a = Math.toRadians(restYaw() + 90); // rest yaw to facing direction
        f_19804_.m_135381_(CAST_DIRECTION, new Vector3f((float)Math.cos(a), 0, (float)Math.sin(a)));
        boss.m_8321_(true);
    }
    @Override public void m_8119_() {
        // Captured before the default tick, and only once; after that, a boss that is not in
        // battle turns back to this yaw.
        if (!m_9236_().f_46443_ && !active() && !restYawCaptured) {
            f_19804_.m_135381_(REST_YAW, m_146908_()); restYawCaptured = true;
        }
        super.m_8119_();
        if (m_6060_()) m_20095_();
        // Clients only handle the default tick and fire clearing; frozen bosses skip all AI state
        // below.
        if (m_9236_().f_46443_ || NightmareEvents.frozen(this)) return;
        boss.m_8321_(!friendly() && !dormant());
        tickTentacles();
        // Clears the sword flag when the tracked sword is gone, even if restoreSword was never
        // called.
        if (swordAway() && (flyingSword == null || flyingSword.m_213877_()))
            f_19804_.m_135381_(SWORD_AWAY, false);
        if (chargeCooldown > 0) chargeCooldown--;
        if (throwCooldown > 0) throwCooldown--;
        if (slamCooldown > 0) slamCooldown--;
        if (swordThrowCooldown > 0) swordThrowCooldown--;
        // A friendly boss drops any target that no longer passes combatEnemy, for example one that
        // strayed too far from the owner.
        if (friendly() && m_5448_() != null && !combatEnemy(m_5448_())) m_6710_(null);
        // Dormant and waking bosses hold still and face their rest yaw.
        if (!active() && !m_21224_()) {
            m_21573_().m_26573_(); m_20334_(0, m_20184_().f_82480_, 0);
            m_146922_(restYaw()); f_20883_ = restYaw(); f_20885_ = restYaw(); m_146926_(0);
            if (dormant()) {
                m_6710_(null);
                // The wake scan runs every 5 ticks within a 10 by 4 by 10 box. Candidates must be
                // within 10 blocks (squared 100) and in sight, and the nearest one wakes the boss.
                if (f_19797_ % 5 == 0) {
                    m_9236_().m_6443_(LivingEntity.class,
                            m_20191_().m_82377_(10, 4, 10),
                            e -> wakeCandidate(e) && m_20280_(e) <= 100 && m_142582_(e))
                            .stream().min(Comparator.comparingDouble(this::m_20280_))
                            .ifPresent(this::wake);
                }
                // Dormant bosses stop here; a waking boss goes on, so the wake-up action below can
                // finish.
                return;
            }
        }
        if (stepSoundCooldown > 0) stepSoundCooldown--;
        // At most one step sound every 9 ticks, and only while moving on the ground.
        if (m_20096_() && m_20184_().m_165925_() > .0025 && stepSoundCooldown == 0) {
            m_5496_(ModSounds.NETSHA_STEP.get(), .65f, .92f + f_19796_.m_188501_() * .12f);
            stepSoundCooldown = 9;
        }
        boss.m_142711_(Math.max(0, m_21223_() / m_21233_()));
        boss.m_6456_(Component.m_237115_(twisted() ? "boss.netsha.twisted" : "boss.netsha.name"));
        // A dying boss lets go of its victim and skips cooldowns, actions and fields.
        if (m_21224_()) {
            releaseSwallowed(); return;
        }
        if (devourCooldown > 0) devourCooldown--;
        // Removes immunities whose game-time end has passed.
        swallowImmunity.entrySet().removeIf(e -> e.getValue() <= m_9236_().m_46467_());
        if (lastDamageGameTime != m_9236_().m_46467_()) undamagedTicks = Math.min(620, undamagedTicks + 1);
        // Heals 5 at 600 ticks without damage, then the counter reaches 620, heals again and drops
        // back to 600, so healing repeats every 20 ticks.
        if (undamagedTicks >= 600 && (undamagedTicks - 600) % 20 == 0 && m_21223_() < m_21233_()) {
            float before = m_21223_(); m_5634_(5f); // Regenerates once per second after 30 seconds without damage.
            if (m_21223_() > before) particles(ParticleTypes.f_123748_, m_20182_().m_82520_(0,1.2,0), 6, .55);
        }
        if (undamagedTicks == 620) undamagedTicks = 600; // keep cumulative recovery without growing forever
        // This check also catches a phase-1 boss at or below 500 health whose damage skipped the
        // phase check in m_6475_, such as a forced source; unlike that check, it does not adjust
        // health.
        if (!twisted() && !friendly() && active() && phase() == 1 && m_21223_() <= 500) {
            f_19804_.m_135381_(PHASE, 2); begin(1);
        }
        if (meleeCooldown > 0) meleeCooldown--;
        if (magicCooldown > 0) magicCooldown--; if (dodgeCooldown > 0) dodgeCooldown--;
        if (blockCooldown > 0) blockCooldown--;
        if (swordArrayCooldown > 0) swordArrayCooldown--;
        if (teleportDodgeCooldown > 0) teleportDodgeCooldown--;
        // Poison zones tick whether or not an action is running.
        tickFields();
        if (action() != 0) {
            CombatAction action = CombatAction.fromId(action());
            // The age is raised and synced before tickAction, so clients and the action step read
            // the same value.
            int age = actionAge() + 1; f_19804_.m_135381_(ACTION_AGE, age);
            m_21573_().m_26573_(); tickAction(age);
            boolean actionFinished = age >= action.duration();
            // The slam also needs 32 ticks after landing, or age 100 if it never lands, on top of
            // its normal duration.
            if (action() == 10)
                actionFinished = actionFinished && (slamLanded && age - slamLandAge() >= 32 || age >= 100);
            if (actionFinished) {
                // Finishing the wake-up puts the boss into battle with short starting cooldowns.
                if (action() == 7) {
                    f_19804_.m_135381_(ENCOUNTER, 2); magicCooldown = 45; meleeCooldown = 12; dodgeCooldown = 20;
                }
                f_19804_.m_135381_(ACTION, 0); f_19804_.m_135381_(ACTION_AGE, 0);
            }
        }
    }

    private void begin(int action) {
        // Clears the array flag and drops any held victim, so no previous action's state carries
        // into the new one.
        f_19804_.m_135381_(ARRAY_CAST, false);
        releaseSwallowed();
        f_19804_.m_135381_(SEQUENCE, sequence() + 1); f_19804_.m_135381_(ACTION, action);
        f_19804_.m_135381_(ACTION_AGE, 0); f_19804_.m_135381_(DEVOUR_RELEASE, -1);
        m_21573_().m_26573_();
        LivingEntity target = m_5448_();
        // Without a target, the aim is 5 blocks ahead along the look direction.
        aim = target == null ? m_20182_().m_82549_(m_20154_().m_82490_(5)) : target.m_20182_();
        Vec3 direction = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // If the aim sits on the boss, the cast direction falls back to +Z, so later normalised
        // vectors stay valid.
        if (direction.m_82556_() < .001) direction = new Vec3(0, 0, 1);
        f_19804_.m_135381_(CAST_ORIGIN, new Vector3f((float)m_20185_(), (float)m_20186_(), (float)m_20189_()));
        f_19804_.m_135381_(CAST_DIRECTION, new Vector3f((float)direction.f_82479_, 0, (float)direction.f_82481_));
        waveVictims.clear();
        chargeBlocked = false;
        // Clears the waves' hit list, the charge block flag and the slam progress for the new
        // action.
        slamLaunched = false; slamLanded = false; f_19804_.m_135381_(SLAM_LAND_AGE, -1);
        if (action == 9 || action == 10) m_5496_(ModSounds.NETSHA_CAST.get(), 1.4f, .55f);
        if (action == 8) m_5496_(ModSounds.NETSHA_ATTACK.get(), 1.3f, .65f);
        if (action == 1) {
            // The phase change wipes the existing poison zones and shortens the magic cooldown.
            fields.clear(); magicCooldown = 25;
            m_5496_(SoundEvents.f_11736_, 1.5f, .6f);
        }
        if (action == 2) m_5496_(SoundEvents.f_12346_, 1f, .7f);
        if (action == 3) m_5496_(ModSounds.NETSHA_CAST.get(), 1.2f, .9f);
        if (action == 4) m_5496_(ModSounds.NETSHA_CAST.get(), 1.3f, .75f);
        if (action == 5) m_5496_(ModSounds.NETSHA_ATTACK.get(), 1.1f, .82f);
        if (action == 6) m_5496_(ModSounds.NETSHA_CAST.get(), 1.2f, .55f);
    }

    private void tickAction(int age) {
        switch (action()) {
            case 1 -> {
                // A rising green ring: radius 0.4 + age * 0.04 and height age * 0.045. At age 24
                // that is a radius of 1.36 at 1.08 above the feet, the moment of the heavy impact.
                if (age % 2 == 0) ring(m_20182_(), .4 + age * .04, m_20186_() + age * .045, GREEN, 24);
                if (age == 24) {
                    impact(true); particles(ParticleTypes.f_123747_, m_20182_().m_82520_(0,1.8,0), 1, 0);
                    particles(ParticleTypes.f_123810_, m_20182_().m_82520_(0, 2, 0), 35, .65);
                    m_5496_(SoundEvents.f_144243_, 2.0f, .55f);
                }
            }
            // The guard action only draws a ring every 3 ticks; its damage cut is applied in
            // m_6469_.
            case 2 -> { if (age % 3 == 0) ring(m_20182_(), .85, m_20186_() + 1, GREEN, 16); }
            case 3 -> { // Side rails telegraph each wave branch before it travels outward.
                // Rails and bursts are drawn at every whole block along each branch, out to
                // waveReach.
                double reach = waveReach();
                for (int branch = 0; branch < waveCount(); branch++) {
                    Vec3 d = waveDirection(branch);
                    for (int i = 1; i <= reach; i++) {
                        Vec3 p = ground(castOrigin().m_82549_(d.m_82490_(i)));
                        // Telegraph rails appear at ages 2, 5, 8, 11 and 14, 1.25 blocks to each
                        // side of the branch.
                        if (age >= 2 && age <= 14 && age % 3 == 2) {
                            Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82490_(1.25);
                            particles(WHITE, p.m_82549_(side).m_82520_(0, .12, 0), 1, 0);
                            particles(WHITE, p.m_82546_(side).m_82520_(0, .12, 0), 1, 0);
                        }
                        // A burst marks every whole-block point that the wave front passed this
                        // tick, between waveDistance at age - 1 and at age.
                        if (age >= 16 && age <= 24 && i > waveDistance(age - 1) && i <= waveDistance(age)) {
                            particles(GREEN, p.m_82520_(0, .8, 0), 12, .35);
                            particles(ParticleTypes.f_123797_, p.m_82520_(0, 1, 0), 4, .2);
                            particles(ParticleTypes.f_123810_, p.m_82520_(0, .5, 0), 3, .15);
                        }
                    }
                }
                if (age >= 16 && age <= 24 && age % 2 == 0)
                    ring(m_20182_(), (age - 14) * .45, m_20186_() + .12, GREEN, 28);
                // At age 16 the wave launches, with a heavy impact in phase 2.
                if (age == 16) {
                    impact(phase() == 2);
                    // The twisted form also covers a 5 by 2 by 5 area around the grounded aim,
                    // giving two effects to each visible enemy.
                    if (twisted()) {
                        Vec3 pollen = ground(aim).m_82520_(0,1.1,0);
                        particles(ParticleTypes.f_175833_, pollen, 32, 2.6);
                        for (LivingEntity victim : victims(new AABB(pollen, pollen).m_82377_(5, 2, 5))) {
                            if (m_142582_(victim)) {
                                victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                                ThornEffect.infect(victim, this, 160);
                            }
                        }
                    }
                    // One projectile aims at the spot 0.7 above the aim point, measured from the
                    // eye; phase 2 adds one along each outer branch, tilted slightly down.
                    ThornProjectile.fire(this, aim.m_82520_(0, .7, 0).m_82546_(m_146892_()), true);
                    if (phase() == 2) {
                        ThornProjectile.fire(this, waveDirection(0).m_82520_(0, -.06, 0), false);
                        ThornProjectile.fire(this, waveDirection(waveCount() - 1).m_82520_(0, -.06, 0), false);
                    }
                    m_5496_(SoundEvents.f_144206_, 2f, .6f);
                }
                if (age >= 16 && age <= 24) for (int branch = 0; branch < waveCount(); branch++) {
                    Vec3 origin = castOrigin(); Vec3 direction = waveDirection(branch);
                    double start = waveDistance(age - 1), end = waveDistance(age);
                    // Only entities near the whole branch line are checked, and the tests below
                    // narrow this to the band the front covered this tick.
                    for (LivingEntity victim : victims(new AABB(origin, origin.m_82549_(direction.m_82490_(reach))).m_82377_(2, 4, 2))) {
                        Vec3 rel = victim.m_20182_().m_82546_(origin);
                        double along = rel.m_82526_(direction);
                        // Skips entities behind the origin, outside the front's band with 0.35
                        // slack, already hit, more than 1.25 blocks to the side, more than 2.5
                        // blocks off the grounded path height, or out of sight.
                        if (along <= 0 || along < start - .35 || along > end + .35
                                || waveVictims.contains(victim.m_20148_())
                                || rel.m_82546_(direction.m_82490_(along)).m_165924_() >= 1.25
                                || Math.abs(victim.m_20186_() - ground(origin.m_82549_(direction.m_82490_(along))).f_82480_) >= 2.5
                                || !m_142582_(victim)) continue;
                        // The UUID is recorded before the hit, so even a refused hit uses up that
                        // entity's one hit for this wave.
                        waveVictims.add(victim.m_20148_());
                        if (hit(victim, phase() == 2 ? 32 : 24, true)) {
                            ThornEffect.infect(victim, this, 120);
                            ThornProjectile.bind(this, victim, twisted() ? 70 : 40);
                        }
                    }
                }
            }
            case 4 -> {
                // In the array branch, swords are cast at age 8 and, when twisted, again at age
                // 20; the break skips the poison field.
                if (arrayCast()) {
                    if (age == 8) {
                        if (twisted()) SwordArray.castVariant(this, ground(aim), 6, 24, true, true);
                        else SwordArray.cast(this, ground(aim), phase() == 2 ? 4.8 : 3.4, 18, phase() == 2);
                    }
                    if (twisted() && age == 20)
                        SwordArray.castVariant(this, ground(aim), 4.8, 22, false, false);
                    break;
                }
                // Phase 2 calls up to two thornlings, and never lets more than six live ones stand
                // within 48 blocks. For example, with five nearby only one spawns, and with six or
                // more none do.
                if (phase() == 2 && age == 20 && m_9236_() instanceof ServerLevel server) {
                    int nearby = server.m_6443_(ThornlingEntity.class,
                            m_20191_().m_82400_(48), LivingEntity::m_6084_).size();
                    for (int i = 0; i < Math.min(2, 6 - nearby); i++) {
                        ThornlingEntity minion = GeneratedMod.THORNLING.get().m_20615_(server);
                        if (minion == null) continue;
                        // The two spawn spots are 2 blocks to either side and 1 forward in Z of
                        // the aim, grounded; a spot with a collision is skipped.
                        Vec3 spawn = ground(aim.m_82520_(i == 0 ? 2 : -2, 0, 1));
                        minion.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, f_19796_.m_188501_() * 360, 0);
                        if (server.m_45756_(minion, minion.m_20191_())) {
                            if (friendly()) minion.makeFriendly();
                            minion.m_6710_(m_5448_()); server.m_7967_(minion);
                            particles(ParticleTypes.f_123749_, spawn.m_82520_(0, .4, 0), 10, .4);
                        }
                    }
                }
                double radius = twisted() ? 8 : phase() == 2 ? 5.5 : 3.5;
                // The white ring marks the zone every 4 ticks before it forms at age 20.
                if (age < 20 && age % 4 == 0) ring(ground(aim), radius, ground(aim).f_82480_ + .1, WHITE, 42);
                if (age == 20) {
                    Vec3 center = ground(aim);
                    // At most three zones exist at once; the oldest is dropped first.
                    if (fields.size() >= 3) fields.remove(0);
                    fields.add(new PoisonField(center, radius, f_19797_));
                    particles(ParticleTypes.f_123749_, center.m_82520_(0,.4,0), 30, radius * .45);
                    impact(false);
                    m_5496_(SoundEvents.f_12436_, 1.5f, .7f);
                }
            }
            case 5 -> {
                // The warning arc's half-angle is acos(-0.15), about 98.6 degrees, the same limit
                // the hit test below uses.
                if (age >= 2 && age <= 8 && age % 2 == 0) warnArc(meleeReach(), Math.acos(-.15));
                if (age >= 9 && age <= 12) {
                    Vec3 direction = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    double heading = Math.atan2(direction.f_82481_, direction.f_82479_);
                    // The sweep's particle radius grows from 60% to 99% of meleeReach over ages 9
                    // to 12.
                    double radius = meleeReach() * (.60 + (age - 9) * .13);
                    for (int i = -7; i <= 7; i++) {
                        double angle = heading + i * .14;
                        particles(WHITE, m_20182_().m_82520_(Math.cos(angle) * radius, 1.1 + (age - 10) * .08, Math.sin(angle) * radius), 1, 0);
                    }
                }
                if (age == 10) {
                    impact(phase() == 2);
                    double reach = meleeReach();
                    Vec3 forward = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    for (LivingEntity victim : victims(m_20191_().m_82377_(reach, 2, reach))) {
                        Vec3 delta = victim.m_20182_().m_82546_(m_20182_());
                        // Hits entities within reach whose direction is less than about 98.6
                        // degrees from the aim line and who are in sight; only those the hit
                        // landed on are knocked back and infected.
                        if (delta.m_82553_() < reach && forward.m_82526_(delta.m_82541_()) > -.15
                                && m_142582_(victim)
                                && hit(victim, phase() == 2 ? 40 : 30, false)) {
                            // Knockback pushes away from the boss, along the negative of the
                            // direction to it.
                            victim.m_147240_(1, -delta.f_82479_, -delta.f_82481_);
                            ThornEffect.infect(victim, this, 120);
                        }
                    }
                    for (int i = -8; i <= 8; i++) {
                        double angle = Math.atan2(forward.f_82481_, forward.f_82479_) + i * .14;
                        Vec3 p = m_20182_().m_82520_(Math.cos(angle) * reach, 1.1, Math.sin(angle) * reach);
                        particles(WHITE, p, 3, .10);
                    }
                    particles(ParticleTypes.f_123766_, m_20182_().m_82549_(forward.m_82490_(1.8)).m_82520_(0,1,0), 2, .1);
                    m_5496_(ModSounds.NETSHA_ATTACK.get(), 1.5f, phase() == 2 ? .7f : .92f);
                }
            }
            case 6 -> tickDevour(age);
            case 7 -> { // Wake-up beats.
                if (age == 16) {
                    m_5496_(SoundEvents.f_11998_, 1.1f, .65f);
                    particles(ParticleTypes.f_123797_, m_20182_().m_82549_(m_20154_().m_82490_(.32)), 12, .18);
                }
                if (age == 28) m_5496_(ModSounds.NETSHA_ATTACK.get(), .8f, 1.15f);
            }
            case 8 -> tickCharge(age);
            case 9 -> tickGrabThrow(age);
            case 10 -> tickSlam(age);
            case 11 -> tickSwordThrow(age);
        }
    }

    private void tickSwordThrow(int age) {
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        // A ring at the aim telegraphs the throw until the sword launches at age 18.
        if (age < 18 && age % 3 == 0) ring(ground(aim), 1.1, ground(aim).f_82480_ + .1, WHITE, 18);
        if (age == 18) {
            // The sword starts 0.9 blocks ahead and at hand height for the current form, and flies
            // toward 0.8 above the aim.
            Vec3 from = m_20182_().m_82549_(castDirection().m_82490_(.9)).m_82520_(0, twisted() ? 2.0 : phase() == 2 ? 2.2 : 1.35, 0);
            SwordProjectile.spawn(this, from, aim.m_82520_(0, .8, 0).m_82546_(from).m_82541_());
            m_5496_(SoundEvents.f_12520_, 1.5f, twisted() ? .55f : .75f);
        }
    }

    /** Lifts a stone, then throws it at the aim point. */
    private void tickGrabThrow(int age) {
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        if (age < 28 && age % 4 == 0) ring(ground(aim), 2.2, ground(aim).f_82480_ + .1, WHITE, 24);
        // At age 10, particles of the held stone's block show it being pulled up in front of the
        // boss.
        if (age == 10)
            particles(new BlockParticleOption(ParticleTypes.f_123794_, heldStoneState()),
                    m_20182_().m_82549_(castDirection()).m_82520_(0,.4,0), 24, .45);
        if (age == 28) {
            Vec3 from = m_20182_().m_82549_(castDirection().m_82490_(1.3)).m_82520_(0, 2.4, 0);
            Vec3 delta = aim.m_82520_(0, .8, 0).m_82546_(from);
            // Flight time in ticks is the distance divided by 1.25, at least 1. For example, a
            // 10-block throw takes 8 ticks at 1.25 per tick plus an upward term of 0.009 * 8 =
            // 0.072, which grows with flight time.
            double flight = Math.max(1, delta.m_82553_() / 1.25);
            BossStoneEntity.spawn(this, from, delta.m_82490_(1 / flight).m_82520_(0, .009 * flight, 0),
                    heldStoneState(), twisted() ? 58 : 46, false);
            m_5496_(SoundEvents.f_12057_, 1.6f, .6f);
        }
    }
    private void tickSlam(int age) {
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        // Before take-off, a ring of the slam radius marks the area around the boss every 3 ticks.
        if (age < 12 && age % 3 == 0) ring(m_20182_(), slamRadius(), m_20186_() + .1, WHITE, 40);
        if (age == 12) {
            Vec3 towards = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            double distance = towards.m_82553_();
            // Horizontal drift toward the aim is distance / 24, capped at 0.38. For example, an
            // aim 6 blocks away gives 0.25 per tick, next to an upward speed of 1.05.
            Vec3 drift = distance > .01 ? towards.m_82541_().m_82490_(Math.min(.38, distance / 24)) : Vec3.f_82478_;
            m_20334_(drift.f_82479_, 1.05, drift.f_82481_); f_19812_ = true; slamLaunched = true;
            particles(ParticleTypes.f_123796_, m_20182_(), 24, .8);
        }
        if (slamLaunched && !slamLanded) {
            // From age 28, a boss still in the air loses horizontal speed and gains an extra 0.15
            // downward each tick, so the fall ends quickly.
            if (age >= 28 && !m_20096_()) {
                m_20256_(m_20184_().m_82542_(.8,1,.8).m_82520_(0,-.15,0)); f_19812_ = true;
            }
            if (age % 3 == 0) ring(slamGround(m_20182_()), slamRadius(), slamGround(m_20182_()).f_82480_ + .1, WHITE, 40);
            // Landing counts only after age 14, so the ground contact at take-off does not trigger
            // it.
            if (age > 14 && m_20096_()) {
                slamLanded = true; f_19804_.m_135381_(SLAM_LAND_AGE, age); impact(true); m_20256_(Vec3.f_82478_);
                double radius = slamRadius();
                for (LivingEntity e : victims(m_20191_().m_82377_(radius,2.5,radius))) {
                    Vec3 delta = e.m_20182_().m_82546_(m_20182_());
                    // Damage uses a flat radius check and requires a height difference under 3
                    // blocks and line of sight.
                    if (delta.m_165924_() <= radius && Math.abs(delta.f_82480_) < 3.0
                            && m_142582_(e)
                            && hit(e, twisted() ? 44 : phase() == 2 ? 34 : 26, false)) {
                        // Knockback plus 0.65 upward; hurtMarked makes sure the new speed is sent
                        // to the victim's client.
                        e.m_147240_(1.2, -delta.f_82479_, -delta.f_82481_); e.m_20256_(e.m_20184_().m_82520_(0,.65,0));
                        e.f_19864_ = true;
                    }
                }
                for (int i = 0; i < 24; i++) {
                    double angle = i * Math.PI / 12;
                    // 24 points at 15-degree steps on four rings: r = 1 + (i % 4) * (radius - 1) /
                    // 3. With radius 4.5 the rings are at 1, 2.17, 3.33 and 4.5.
                    double r = 1 + (i % 4) * (radius - 1) / 3;
                    Vec3 point = slamGround(m_20182_().m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r));
                    BlockPos floor = BlockPos.m_274446_(point.m_82520_(0, -.15, 0));
                    if (!m_9236_().m_46805_(floor)) continue;
                    BlockState state = m_9236_().m_8055_(floor);
                    // Debris spawns only from solid floor blocks that are not air and have no
                    // block entity, and it takes on that block's look.
                    if (!state.m_60795_() && !state.m_155947_() && state.m_60804_(m_9236_(), floor))
                        BossStoneEntity.spawn(this, point.m_82520_(0, .35, 0),
                                new Vec3(Math.cos(angle) * .12, .35 + (i % 3) * .08, Math.sin(angle) * .12),
                                state, 0, true);
                }
                particles(ParticleTypes.f_123813_, m_20182_().m_82520_(0,.3,0), 8, radius * .35);
                ring(m_20182_(), radius, m_20186_() + .15, GREEN, 64);
                m_5496_(SoundEvents.f_11913_, 1.8f, .65f);
            }
        }
    }

    public double slamRadius() { return twisted() ? 7.0 : phase() == 2 ? 6.0 : 4.5; }

    /** Charges along the fixed cast direction without homing. */
    private void tickCharge(int age) {
        Vec3 direction = castDirection();
        // Movement runs for ticks start to start + 17, 18 ticks in all. The charge ends early once
        // chargeBlocked is set.
        int start = chargeStart(), end = start + 18;
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw(); m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);
        // Two white rails mark the path during the wind-up, running past chargeReach by half the
        // body width plus 0.25, and 1.3 or 0.7 blocks to each side.
        if (age < start && age % 3 == 0)
            for (int i = 0; i <= Math.ceil(chargeReach() + m_20205_() * .5 + .25); i++)
                for (int side : new int[] {-1, 1})
                    particles(WHITE, ground(castOrigin().m_82549_(direction.m_82490_(i))
                            .m_82520_(-direction.f_82481_ * side * (phase() == 2 ? 1.3 : .7), 0,
                                    direction.f_82479_ * side * (phase() == 2 ? 1.3 : .7))).m_82520_(0, .12, 0), 1, 0);
        if (age < start || age >= end || chargeBlocked) return;
        double speed = chargeSpeed();
        // Each tick is split into four quarter steps, so blocks are broken, collisions tested and
        // entities hit in small slices instead of one long jump.
        for (int step = 0; step < 4; step++) {
            Vec3 delta = direction.m_82490_(speed / 4);
            AABB path = m_20191_().m_82369_(delta).m_82406_(.001);
            // A hostile boss clears blocks in its path before the collision test, so only blocks
            // it may not break can stop it.
            if (!friendly()) breakChargeBlocks(path);
            // If the moved hitbox still touches a block, the charge stops for good with a heavy
            // impact; otherwise the boss moves and hits each enemy in the swept box once per
            // charge.
            if (!m_9236_().m_186434_(this, m_20191_().m_82383_(delta)).iterator().hasNext()) {
                m_6478_(MoverType.SELF, delta);
                for (LivingEntity e : victims(path.m_82377_(.25, .1, .25)))
                    if (waveVictims.add(e.m_20148_()) && hit(e, phase() == 2 ? 28 : 20, false)) {
                        e.m_147240_(1.2, -direction.f_82479_, -direction.f_82481_);
                        impact(phase() == 2);
                    }
            } else { chargeBlocked = true; impact(true); m_5496_(SoundEvents.f_11668_, .8f, .6f); break; }
        }
        if (age % 2 == 0) {
            particles(ParticleTypes.f_123796_, m_20182_().m_82520_(0,.15,0), 8, .65);
            particles(GREEN, m_20182_().m_82520_(0,.5,0), 6, .6);
        }
    }

    /**
     * Set when a quarter step hits a block it cannot pass; begin clears it.
     */
    private boolean chargeBlocked;

    private void breakChargeBlocks(AABB box) {
        // The lower corner is raised by 0.05, so the block under the boss's feet is not part of
        // the broken area.
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_ + .05, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState state = m_9236_().m_8055_(pos);
            // Air, the listed vanilla block, citadel stone and realm gates are left intact.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60734_() instanceof CitadelStoneBlock
                    || state.m_60734_() instanceof RealmGateBlock) continue;
            m_9236_().m_7740_(pos, false, this, 512); // no item drops, but sound/particles remain
            // If the block survived the destroy call, it is replaced by air with the usual update
            // flags.
            if (!m_9236_().m_8055_(pos).m_60795_()) m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private void warnArc(double radius, double halfAngle) {
        // Draws 25 points on an arc at the given radius around the aim direction, plus a dotted
        // line every 0.6 blocks along each edge.
        Vec3 d = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        double heading = Math.atan2(d.f_82481_, d.f_82479_);
        for (int i = 0; i <= 24; i++) {
            double a = heading - halfAngle + 2 * halfAngle * i / 24.0;
            particles(WHITE, ground(m_20182_().m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius)).m_82520_(0, .10, 0), 1, 0);
        }
        for (int side : new int[] {-1,1}) for (double r = .6; r < radius; r += .6) {
            double a = heading + side * halfAngle;
            particles(WHITE, ground(m_20182_().m_82520_(Math.cos(a)*r,0,Math.sin(a)*r)).m_82520_(0,.10,0),1,0);
        }
    }

    /**
     * Safe to call with no victim; it still resets the anchor, escape count and swallow damage.
     */
    private void releaseSwallowed() {
        if (swallowed != null) {
            // Removes the map entry only if this boss is its captor, so it cannot drop another
            // boss's hold.
            CAPTORS.remove(swallowed.m_20148_(), this);
            // Five-second grace before the same victim can be swallowed again.
            swallowImmunity.put(swallowed.m_20148_(), m_9236_().m_46467_() + 100L);
            if (!m_9236_().f_46443_ && swallowed.m_6084_() && swallowed.m_9236_() == m_9236_()) {
                particles(ParticleTypes.f_123810_, swallowed.m_20182_().m_82520_(0,.8,0), 14, .45);
                if (swallowed instanceof ServerPlayer p)
                    p.m_5661_(Component.m_237113_("藤蔓已断开，5 秒内不会再次被吞噬。"), true);
                m_5496_(SoundEvents.f_144206_, 1.1f, 1.3f);
            }
            // Records the release age while the devour action is still running, so clients can see
            // when the hold ended.
            if (action() == 6) f_19804_.m_135381_(DEVOUR_RELEASE, actionAge());
        }
        swallowed = null; swallowAnchor = null; escapeTicks = 0; swallowDamage = 0;
    }

    private void tickDevour(int age) {
        Vec3 forward = castDirection();
        // The mouth point sits 1.05 blocks ahead along the cast direction and 0.9 up; tendril
        // particles run from here.
        Vec3 mouth = m_20182_().m_82549_(forward.m_82490_(1.05)).m_82520_(0, .9, 0);
        // Every 4 ticks before age 20, the bite arc is drawn with a half-angle of acos(0.35),
        // about 69.5 degrees, matching the grab test below.
        if (age < 20 && age % 4 == 0) {
            particles(GREEN, mouth, 10, .4); warnArc(twisted() ? 3.3 : 2.6, Math.acos(.35));
        }
        if (age == 20) {
            LivingEntity target = m_5448_();
            // The grab at age 20 needs an enemy target that is not immune, within 2.6 blocks (3.3
            // twisted), in sight, and inside the front cone.
            if (target != null && combatEnemy(target)
                    && !swallowImmunity.containsKey(target.m_20148_())
                    && m_20270_(target) < (twisted() ? 3.3 : 2.6)
                    && m_142582_(target) && forward.m_82526_(target.m_20182_().m_82546_(m_20182_()).m_82541_()) > .35) {
                // Another boss within 8 blocks already holding this target blocks the grab.
                boolean held = !m_9236_().m_6443_(NetshaEntity.class, target.m_20191_().m_82400_(8),
                        n -> n != this && n.swallowing(target)).isEmpty();
                if (!held) { swallowed = target; CAPTORS.put(target.m_20148_(), this); swallowDamage = 0; escapeTicks = 0;
                    target.m_8127_(); // Dismount the victim before pinning it.
                    Vec3 desired = m_20182_().m_82549_(forward.m_82490_(1.35));
                    // Pins the victim 1.35 blocks ahead, unless its hitbox would hit blocks there;
                    // in that case it is pinned where it stands.
                    swallowAnchor = m_9236_().m_186434_(target, target.m_20191_().m_82383_(desired.m_82546_(target.m_20182_())))
                            .iterator().hasNext() ? target.m_20182_() : desired;
                    ThornProjectile.clearBindings(target);
                    lockSwallowed();
                    if (target instanceof ServerPlayer p) {
                        p.m_5661_(Component.m_237113_(twisted()
                                ? "被扭曲荆棘固定！持续潜行 1 秒，或打掉 BOSS 18 点生命挣脱。"
                                : "被花苞固定！潜行半秒，或累计打掉 BOSS 6 点生命可挣脱；吞噬会为它回血。"), true);
                    }
                }
            }
            // A miss is recorded as a release at age 20.
            if (swallowed == null) f_19804_.m_135381_(DEVOUR_RELEASE, age);
            m_5496_(SoundEvents.f_11912_, 1.4f, .6f);
        }
        if (swallowed == null) return;
        // Ends the hold if the victim died, left, changed level or stopped being an enemy, is more
        // than 3.5 blocks away or out of sight, has dealt enough swallow damage, or the hold
        // reached age 44 (50 when twisted).
        if (!swallowed.m_6084_() || swallowed.m_213877_() || swallowed.m_9236_() != m_9236_()
                || !combatEnemy(swallowed) || m_20270_(swallowed) > 3.5
                || !m_142582_(swallowed) || swallowDamage >= (twisted() ? 18 : 6)
                || age >= (twisted() ? 50 : 44)) {
            releaseSwallowed(); return;
        }
        // Holding sneak long enough breaks free.
        escapeTicks = swallowed.m_6144_() ? escapeTicks + 1 : 0;
        // Needs 10 sneaking ticks in a row, or 20 when twisted; releasing sneak for a single tick
        // sets the count back to 0.
        if (escapeTicks >= (twisted() ? 20 : 10)) { releaseSwallowed(); return; }
        lockSwallowed(); // Re-fix position after any movement or knockback attempt.
        if (age % 2 == 0) {
            if (swallowed instanceof ServerPlayer player) player.m_5661_(Component.m_237113_(
                    "持续潜行挣脱：" + escapeTicks + " / " + (twisted() ? 20 : 10)), true);
            Vec3 end = swallowed.m_20182_().m_82520_(0, .8, 0);
            for (int i = 0; i <= 8; i++) particles(GREEN, mouth.m_82549_(end.m_82546_(mouth).m_82490_(i / 8.0)), 1, 0);
        }
        // Bites land at ages 30 and 42, or 26, 37 and 48 when twisted. All fall before the hold's
        // age limit.
        if (twisted() ? age == 26 || age == 37 || age == 48 : age == 30 || age == 42) {
            m_5496_(SoundEvents.f_11912_, 1.2f, .75f);
            LivingEntity victim = swallowed; float before = victim.m_21223_();
            if (hit(victim, twisted() ? 12 : 6, false)) {
                // Only the untwisted form heals, and only by the health the victim actually lost
                // to the bite.
                float drained = Math.max(0, before - victim.m_21223_());
                if (drained > 0 && !twisted()) { m_5634_(drained); particles(ParticleTypes.f_123750_, mouth, 3, .25); }
                particles(ParticleTypes.f_123749_, mouth, 12, .3);
            }
        }
    }

    /** Pins the swallowed victim at the anchor point. */
    public void lockSwallowed() {
        // Does nothing unless a victim and an anchor are both set.
        if (swallowed == null || swallowAnchor == null) return;
        swallowed.m_8127_();
        swallowed.m_6862_(false);
        swallowed.m_20256_(Vec3.f_82478_); swallowed.m_183634_();
        if (swallowed instanceof Mob mob) mob.m_21573_().m_26573_();
        // Players are moved through their network connection, so their own client takes the new
        // position; other entities are teleported directly.
        if (swallowed instanceof ServerPlayer player)
            player.f_8906_.m_9774_(swallowAnchor.f_82479_, swallowAnchor.f_82480_, swallowAnchor.f_82481_,
                    player.m_146908_(), player.m_146909_());
        else swallowed.m_6021_(swallowAnchor.f_82479_, swallowAnchor.f_82480_, swallowAnchor.f_82481_);
        // Marks the victim as moved so the pinned position and zero speed are sent out.
        swallowed.f_19864_ = true; swallowed.f_19812_ = true;
    }

    private void tickFields() {
        // Zones expire 120 ticks after creation. A zone created during tickAction is first seen
        // here one tick later.
        fields.removeIf(f -> f_19797_ - f.born >= 120);
        for (PoisonField f : fields) {
            if (f_19797_ % 5 == 0) {
                ring(f.center, f.radius, f.center.f_82480_ + .12, GREEN,40);
                particles(GREEN, f.center.m_82520_(0,.4,0), 12, f.radius * .45);
            }
            // A pulse fires every 20 ticks of zone age: at 20, 40, 60, 80 and 100. That makes five
            // pulses before the zone is removed at 120.
            if ((f_19797_ - f.born) % 20 == 0)
                for (LivingEntity v : victims(new AABB(f.center, f.center).m_82377_(f.radius,2,f.radius))) {
                    // The zone is a flat disc of its radius, with a height allowance under 2.5
                    // blocks, and needs line of sight.
                    if (v.m_20182_().m_82546_(f.center).m_165924_() <= f.radius
                            && Math.abs(v.m_20186_() - f.center.f_82480_) < 2.5
                            && m_142582_(v)
                            && hit(v, twisted() ? 10 : phase() == 2 ? 8 : 6, true)) {
                        ThornEffect.infect(v, this, 160);
                        if (twisted()) v.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 0));
                    }
                }
        }
    }

    private Vec3 ground(Vec3 p) {
        // Starts 2 blocks above the point and checks 7 blocks down; it returns a spot 1.03 above
        // the first solid block it finds. If none is found, the point comes back unchanged.
        BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 2, p.f_82481_);
        for (int i = 0; i < 7; i++) {
            if (m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos)) return new Vec3(p.f_82479_, pos.m_123342_() + 1.03, p.f_82481_);
            pos = pos.m_7495_();
        }
        return p;
    }

    private Vec3 slamGround(Vec3 p) {
        BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 1, p.f_82481_);
        int minimum = m_9236_().m_141937_();
        // Searches up to 96 blocks down from one block above the point, stopping at the world's
        // lowest build height, so a boss high in the air still finds the floor under it.
        for (int i = 0; i < 96 && pos.m_123342_() > minimum; i++, pos = pos.m_7495_())
            if (m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos)) return new Vec3(p.f_82479_, pos.m_123342_() + 1.03, p.f_82481_);
        // No floor found in the long search; fall back to the short one.
        return ground(p);
    }

    private List<LivingEntity> victims(AABB box) {
        // Every area effect goes through this filter, so only entities passing combatEnemy are
        // ever picked.
        return m_9236_().m_6443_(LivingEntity.class,box,this::combatEnemy);
    }

    private boolean hit(LivingEntity victim, float damage, boolean magic) {
        // Checks combatEnemy again at the moment of the hit. Magic hits use the indirect magic
        // source with the boss as both parts; the others use a mob attack source.
        return combatEnemy(victim) && victim.m_6469_(magic
                ? m_269291_().m_269104_(this, this) : m_269291_().m_269333_(this), damage);
    }

    private <T extends ParticleOptions> void particles(T type, Vec3 p, int count, double spread) {
        // Does nothing on clients. Vertical spread is 0.6 of the horizontal spread, and particle
        // speed is 0.015.
        if (m_9236_() instanceof ServerLevel server) server.m_8767_(type, p.f_82479_,p.f_82480_,p.f_82481_,count,spread,spread*.6,spread,.015);
    }

    private void ring(Vec3 center, double radius, double y, DustParticleOptions type, int count) {
        for (int i = 0; i < count; i++) {
            // Spaces count single particles evenly around a full circle at height y.
            double a = Math.PI * 2 * i / count;
            particles(type, new Vec3(center.f_82479_ + Math.cos(a)*radius, y, center.f_82481_ + Math.sin(a)*radius), 1, 0);
        }
    }

    private class RestGoal extends Goal {
        /**
         * Claims movement, looking and jumping, so strolls and look goals cannot run while the
         * boss rests.
         */
        RestGoal() { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP)); }
        @Override public boolean m_8036_() { return !active(); }
        /**
         * Runs every tick, so movement inputs are zeroed each tick while dormant or waking.
         */
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8037_() {
            m_21573_().m_26573_(); m_21564_(0); m_21570_(0); m_7910_(0); m_6862_(false);
        }
    }

    /**
     * Static map from victim UUID to the boss holding it, shared by all bosses in the game.
     */
    private static final Map<UUID, NetshaEntity> CAPTORS = new HashMap<>();
    /**
     * Whether REST_YAW already holds a real value; it is set once in tick or from a save that
     * contains the key.
     */
    private boolean restYawCaptured;

    private Player resolveSummoner() {
        // Returns the owner only for a friendly boss whose summoner is in this level, alive and
        // not a spectator; otherwise null.
        return friendly() && summoner != null && m_9236_().m_46003_(summoner) instanceof Player player
                && player.m_6084_() && !player.m_5833_() ? player : null;
    }

    private class CombatGoal extends Goal {
        /**
         * following turns on beyond 6 blocks from the owner and off within 3; repath spaces out
         * path requests.
         */
        private boolean following;
        private int repath;

        CombatGoal() { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override public boolean m_8036_() {
            LivingEntity target = m_5448_();
            if (!active()) return false;
            // Keeps running during an action even without a target, so the action can finish
            // facing its aim.
            if (action() != 0) return true;
            if (target != null && combatEnemy(target) && (!(target instanceof Player p)
                    || !p.m_7500_() && !p.m_5833_())) return true;
            // With no valid enemy, a friendly boss still uses this goal to follow its owner.
            return resolveSummoner() != null;
        }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8041_() {
            // Clears the unseen count and follow state when the goal stops.
            m_21573_().m_26573_();
            unseenTicks = 0; following = false; repath = 0;
        }

        @Override public void m_8037_() {
            if (NightmareEvents.frozen(NetshaEntity.this)) return;
            LivingEntity target = m_5448_();
            if (action() != 0) {
                m_21563_().m_24950_(aim.f_82479_, aim.f_82480_ + 1, aim.f_82481_, 35, 35);
                // Sweeps, waves and bites keep turning the body toward the aim, by at most 20
                // degrees of yaw per tick, until age 9.
                if (actionAge() < 9 && (action() == 3 || action() == 5 || action() == 6)) {
                    Vec3 d = aim.m_82546_(m_20182_()); float want = (float)(Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90);
                    m_146922_(Mth.m_14094_(m_146908_(), want, 20)); f_20883_ = m_146908_();
                }
                return;
            }
            if (target != null && combatEnemy(target)) {
                following = false;
                m_21563_().m_24960_(target, 35, 35);
                double distance = m_20270_(target);
                boolean sight = m_142582_(target);
                unseenTicks = sight ? 0 : unseenTicks + 1;
                // Drops the target if it is more than 56 blocks away or unseen for over 100 ticks.
                if (distance > 56 || unseenTicks > 100) { m_6710_(null); m_21573_().m_26573_(); return; }
                // Options are tried in a fixed order and the first match starts an action. The
                // guard comes first and needs a hit within the last 80 ticks, with the target
                // close and in sight.
                if (blockCooldown == 0 && distance < 5 && sight && f_19797_ - lastThreatTick < 80) {
                    begin(2); blockCooldown = 80; return;
                }
                if (slamCooldown == 0 && distance < 12 && sight && m_20096_()) {
                    begin(10); slamCooldown = twisted() ? 150 : phase() == 2 ? 210 : 260; return;
                }
                if (swordThrowCooldown == 0 && distance >= 7 && distance <= 28 && sight && m_20096_()) {
                    begin(11); swordThrowCooldown = twisted() ? 115 : phase() == 2 ? 155 : 190; return;
                }
                if (phase() == 2 && throwCooldown == 0 && distance >= 5 && distance <= 22 && sight && m_20096_()) {
                    begin(9); throwCooldown = twisted() ? 130 : 200; return;
                }
                // The charge does not need line of sight. It also puts melee on a 65-tick
                // cooldown, because the charge already covers close range.
                if (chargeCooldown == 0 && distance >= 4 && distance <= 20 && m_20096_()) {
                    begin(8); chargeCooldown = twisted() ? 85 : phase() == 2 ? 140 : 180; meleeCooldown = 65; return;
                }
                // The dash is not an action and does not return, so a later option can still start
                // on this tick. From more than 3 blocks it dashes forward; closer in, it steps to
                // a random side. The move only happens if a box two dash-lengths away is clear.
                if ((phase() == 1 || twisted()) && dodgeCooldown == 0 && distance < 7 && m_20096_()) {
                    Vec3 forward = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    double sign = f_19796_.m_188499_() ? 1 : -1;
                    Vec3 dash = distance > 3 ? forward.m_82490_(.65)
                            : new Vec3(-forward.f_82481_, 0, forward.f_82479_).m_82490_(.55 * sign);
                    if (m_9236_().m_45756_(NetshaEntity.this, m_20191_()
                            .m_82386_(dash.f_82479_ * 2, 0, dash.f_82481_ * 2))) {
                        m_20256_(m_20184_().m_82549_(dash));
                        f_19812_ = true;
                    }
                    dodgeCooldown = twisted() ? 25 : 40;
                }
                // The devour is phase 2 only. It needs melee off cooldown, the target within bite
                // range, and no immunity for that target.
                if (phase() == 2 && devourCooldown == 0 && meleeCooldown == 0 && distance < (twisted() ? 3.3 : 2.6)
                        && sight && !swallowImmunity.containsKey(target.m_20148_())) {
                    begin(6); devourCooldown = twisted() ? 90 : 180; meleeCooldown = twisted() ? 35 : 65; return;
                }
                if (swordArrayCooldown == 0 && distance < 12 && sight) {
                    swordArrayCooldown = twisted() ? 90 : 180;
                    // ARRAY_CAST is set after begin, because begin clears it.
                    begin(4); f_19804_.m_135381_(ARRAY_CAST, true); return;
                }
                // When nextMagic is even, the wave is used within waveReach; otherwise the poison
                // field is used within 16 blocks (10 in phase 1). The post-increment makes the
                // next cast the other kind.
                if (magicCooldown == 0 && distance < (nextMagic % 2 == 0 ? waveReach() : phase() == 2 ? 16 : 10) && sight) {
                    begin(nextMagic++ % 2 == 0 ? 3 : 4);
                    magicCooldown = twisted() ? 38 : phase() == 2 ? 70 : 140; return;
                }
                // The melee sweep waits until the sword is back.
                if (!swordAway() && distance < meleeReach() && meleeCooldown == 0 && sight) {
                    begin(5);
                    meleeCooldown = twisted() ? 24 : phase() == 2 ? 44 : 32; return;
                }
                // In phase 2, when it is very close and melee is cooling down, the boss backs off
                // 4 blocks away from the target.
                if (phase() == 2 && distance < 1.6 && meleeCooldown > 0) {
                    Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    m_21573_().m_26519_(m_20185_() + away.f_82479_ * 4, m_20186_(), m_20189_() + away.f_82481_ * 4, 1);
                } else if (distance > (phase() == 2 ? 3.5 : 2.3) || !sight) {
                    // Otherwise it chases while out of close range or out of sight, and stands
                    // still once close.
                    m_21573_().m_5624_(target, twisted() ? 1.4 : phase() == 1 ? 1.35 : .85);
                } else m_21573_().m_26573_();
                return;
            }

            if (target != null) m_6710_(null);
            Player owner = resolveSummoner();
            if (owner == null) { m_21573_().m_26573_(); return; }
            m_21563_().m_24960_(owner, 25, 25);
            double gap = m_20280_(owner);
            if (gap > 36) following = true;       // start beyond 6 blocks
            if (gap < 9) { following = false; m_21573_().m_26573_(); } // stop within 3 blocks
            // Path requests to the owner go out at most once every 10 ticks while following.
            if (following && --repath <= 0) {
                m_21573_().m_5624_(owner, phase() == 2 ? 1.15 : 1.30); repath = 10;
            }
        }
    }

    /**
     * Players are added to and removed from the boss bar as they come into and out of tracking
     * range.
     */
    @Override public void m_6457_(ServerPlayer player) { super.m_6457_(player); boss.m_6543_(player); }
    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); boss.m_6539_(player); }
    @Override public void m_6667_(DamageSource source) {
        // Tentacles and any held victim are cleared before the default death handling; afterwards
        // poison zones are dropped, the action reset and the bar emptied.
        if (!m_9236_().f_46443_) m_5496_(ModSounds.NETSHA_DEATH.get(), 1.5f, 1f);
        clearTentacles();
        releaseSwallowed();
        super.m_6667_(source); fields.clear(); f_19804_.m_135381_(ACTION, 0); boss.m_142711_(0);
    }

    @Override protected void m_6153_() {
        // The body is removed after 60 death ticks on the server, at which point the bar is also
        // cleared.
        ++f_20919_; if (f_20919_ >= 60 && !m_9236_().f_46443_) {
            boss.m_7706_(); particles(ParticleTypes.f_123810_, m_20182_().m_82520_(0,1,0), 35, .65); m_142687_(RemovalReason.KILLED);
        }
    }

    @Override public void m_142687_(RemovalReason reason) {
        // Every removal path also discards tentacles and frees the victim, so no hold outlives the
        // boss.
        clearTentacles();
        releaseSwallowed();
        super.m_142687_(reason);
        if(!m_9236_().f_46443_) boss.m_7706_();
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        for (int i = 0; i < 4; i++) {
            tag.m_128350_("TentacleHealth" + i, tentacleHealth[i]);
            tag.m_128405_("TentacleWait" + i, tentacleWait[i]);
        }
        // Writes the defense version, which the loader compares against 26 to decide whether to
        // reset the defense attributes.
        tag.m_128405_("NetshaDefenseVersion", 27);
        tag.m_128379_("NetshaTwisted", twisted());
        tag.m_128405_("NetshaTeleportCooldown", teleportDodgeCooldown);
        tag.m_128379_("NetshaFriendly", friendly());
        if (summoner != null) tag.m_128362_("NetshaSummoner", summoner);
        tag.m_128405_("NetshaEncounter", f_19804_.m_135370_(ENCOUNTER));
        tag.m_128350_("NetshaRestYaw", restYaw());
        tag.m_128405_("NetshaPhase", phase()); tag.m_128405_("NetshaAction", action()); tag.m_128405_("NetshaActionAge", actionAge());
        tag.m_128405_("NetshaUndamagedTicks", undamagedTicks);
        tag.m_128356_("NetshaLastDamageTime", lastDamageGameTime);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Any saved phase other than 2 loads as phase 1.
        f_19804_.m_135381_(PHASE, tag.m_128451_("NetshaPhase") == 2 ? 2 : 1);
        f_19804_.m_135381_(TWISTED, tag.m_128471_("NetshaTwisted"));
        if (tag.m_128451_("NetshaDefenseVersion") < 26) {
            m_21051_(Attributes.f_22284_).m_22100_(ARMOR);
            m_21051_(Attributes.f_22285_).m_22100_(ARMOR_TOUGHNESS);
            m_21051_(Attributes.f_22278_).m_22100_(KNOCKBACK_RESISTANCE);
        }
        // Tentacle values are clamped to 0..70 health and 0..400 wait; slots without a saved value
        // keep their defaults.
        for (int i = 0; i < 4; i++) if (tag.m_128441_("TentacleHealth" + i)) {
            tentacleHealth[i] = Math.max(0, Math.min(70, tag.m_128457_("TentacleHealth" + i)));
            tentacleWait[i] = Math.max(0, Math.min(400, tag.m_128451_("TentacleWait" + i)));
        }
        teleportDodgeCooldown = Math.max(0, Math.min(60, tag.m_128451_("NetshaTeleportCooldown")));
        // Clamped to 619, so a loaded counter never starts at or above the 620 wrap point.
        undamagedTicks = Math.max(0, Math.min(619, tag.m_128451_("NetshaUndamagedTicks")));
        lastDamageGameTime = tag.m_128441_("NetshaLastDamageTime") ? tag.m_128454_("NetshaLastDamageTime") : Long.MIN_VALUE;
        // Two vanilla effects and the two mod effects are removed from the boss on every load.
        m_21195_(MobEffects.f_19614_);
        m_21195_(MobEffects.f_19615_);
        m_21195_(GeneratedMod.THORN_EFFECT.get()); m_21195_(GeneratedMod.CORRUPTION_EFFECT.get());
        // The encounter is clamped to 0..2. A save with a phase but no encounter value loads in
        // battle; one with neither loads dormant.
        int encounter = tag.m_128441_("NetshaEncounter") ? Math.max(0, Math.min(2, tag.m_128451_("NetshaEncounter")))
                : tag.m_128441_("NetshaPhase") ? 2 : 0;
        f_19804_.m_135381_(ENCOUNTER, encounter);
        restYawCaptured = tag.m_128441_("NetshaRestYaw");
        f_19804_.m_135381_(REST_YAW, restYawCaptured ? tag.m_128457_("NetshaRestYaw") : m_146908_());
        // A boss saved while waking resumes the wake-up action, age clamped to 51, facing its rest
        // direction. A boss in battle that was mid phase change resumes that action, age clamped
        // to 39.
        if (encounter == 1) {
            f_19804_.m_135381_(ACTION, 7); f_19804_.m_135381_(ACTION_AGE, Math.max(0, Math.min(51, tag.m_128451_("NetshaActionAge"))));
            double a = Math.toRadians(restYaw() + 90); f_19804_.m_135381_(CAST_DIRECTION, new Vector3f((float)Math.cos(a),0,(float)Math.sin(a)));
        } else if (encounter == 2 && tag.m_128451_("NetshaAction") == 1) {
            f_19804_.m_135381_(ACTION, 1); f_19804_.m_135381_(ACTION_AGE, Math.max(0, Math.min(39, tag.m_128451_("NetshaActionAge"))));
        }
        if (tag.m_128471_("NetshaFriendly")) {
            // Health is read before makeFriendly resets it. It is put back afterwards, capped at
            // the new maximum; the untwisted path also restores the saved maximum health.
            float savedHealth = m_21223_(), savedMax = m_21233_();
            UUID owner = tag.m_128403_("NetshaSummoner") ? tag.m_128342_("NetshaSummoner") : null;
            if (tag.m_128471_("NetshaTwisted")) makeFriendlyTwisted(owner);
            else { makeFriendly(owner, tag.m_128451_("NetshaPhase")); m_21051_(Attributes.f_22276_).m_22100_(savedMax); }
            m_21153_(Math.min(savedHealth, m_21233_()));
        }
        // Re-equips the blade, because the twisted form is only a synced flag and not the item it
        // holds.
        if (twisted()) equipTwistedBlade();
        boss.m_8321_(!friendly() && encounter != 0);
    }
    public boolean combatEnemy(LivingEntity other) {
        // Never targets itself, the dead, tentacles, creative players or spectator players.
        if (other == this || !other.m_6084_() || other instanceof TentacleEntity) return false;
        if (other instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        if (friendly()) {
            Player owner = resolveSummoner();
            // A friendly boss fights only monsters that are not companions, nightmare entities or
            // spectators. With an owner present, it must be within 24 blocks of the owner and the
            // monster within 28, compared as squared distances.
            return other != this && other.m_6084_() && other instanceof Monster
                    && !WarFactions.friendlyCompanion(other)
                    && !(other instanceof NightmareEntity) && !other.m_5833_()
                    && (owner == null || m_20280_(owner) < 24 * 24 && other.m_20280_(owner) < 28 * 28);
        }
        // A hostile boss follows faction rules and skips server players under story protection.
        return WarFactions.enemy(this, other)
                && (!(other instanceof ServerPlayer player) || !NightmareEvents.storyProtected(player));
    }

    public void makeFriendly(UUID owner) { makeFriendly(owner, 1); }

    public void makeFriendly(UUID owner, int phase) {
        f_19804_.m_135381_(FRIENDLY, true); f_19804_.m_135381_(TWISTED, false);
        // Sets friendly state, attack 18, in-battle encounter and idle action; health is 500 for
        // phase 2 and 1000 otherwise. It gives no experience and hides the bar.
        m_21051_(Attributes.f_22281_).m_22100_(18); summoner = owner;
        f_19804_.m_135381_(PHASE, phase == 2 ? 2 : 1); f_19804_.m_135381_(ENCOUNTER, 2);
        f_19804_.m_135381_(ACTION, 0); f_19804_.m_135381_(ACTION_AGE, 0);
        m_21051_(Attributes.f_22276_).m_22100_(1000); m_21153_(phase == 2 ? 500 : 1000);
        f_21364_ = 0; boss.m_8321_(false);
        m_6593_(Component.m_237113_("Netsha · 荆棘花骑士")); m_6710_(null);
    }

    public void makeFriendlyTwisted(UUID owner) {
        // Builds on the phase-2 friendly setup, then applies the twisted flag, blade, attack 28
        // and short cooldowns, at full 1000 health.
        makeFriendly(owner, 2); f_19804_.m_135381_(TWISTED, true);
        f_19804_.m_135381_(ARRAY_CAST, false);
        m_21051_(Attributes.f_22276_).m_22100_(1000); m_21153_(1000);
        equipTwistedBlade();
        m_21051_(Attributes.f_22281_).m_22100_(28); magicCooldown = 25; chargeCooldown = 70;
        meleeCooldown = 0; swordArrayCooldown = 20; m_6593_(Component.m_237113_("Netsha · 扭曲灾厄之花"));
    }

    @Override
    protected ResourceLocation m_7582_() {
        // The twisted form uses its own loot table; other forms use the default one.
        return twisted() ? new ResourceLocation("netsha_floral_boss", "entities/twisted_netsha")
                : super.m_7582_();
    }

    /** A friendly Netsha only accepts targets it would fight anyway. */
    @Override
    public void m_6710_(LivingEntity target) {
        super.m_6710_(friendly() && target != null && !combatEnemy(target) ? null : target);
    }

    /** Friendly Netsha drops no loot. */
    @Override
    protected void m_6668_(DamageSource source) {
        if (!friendly()) super.m_6668_(source);
    }

    private void equipTwistedBlade() {
        // The blade's drop chance is set to 0, so it is never dropped on death.
        m_8061_(EquipmentSlot.MAINHAND,
                new ItemStack(GeneratedMod.TWISTED_GREATSWORD.get()));
        m_21409_(EquipmentSlot.MAINHAND, 0f);
    }

    public BlockState heldStoneState() {
        // The thrown stone's block depends on the form: one for the twisted form, citadel slate
        // for phase 2, and another vanilla block for phase 1.
        return twisted() ? Blocks.f_50723_.m_49966_()
                : phase() == 2 ? WarContent.CITADEL_SLATE.get().m_49966_()
                : Blocks.f_50069_.m_49966_();
    }

    /** Keeps every captured victim pinned and releases those whose captor can no longer hold them. */
    public static void enforceCaptures() {
        // Works on a copy of the captors, because releaseSwallowed removes entries from CAPTORS
        // during the loop. Each captor either re-pins its victim or lets go under the same
        // distance and state limits as tickDevour.
        for (NetshaEntity captor : new HashSet<>(CAPTORS.values())) {
            LivingEntity victim = captor.swallowed;
            if (captor.m_213877_() || !captor.m_6084_() || victim == null || !victim.m_6084_()
                    || victim.m_213877_() || victim.m_9236_() != captor.m_9236_()
                    || captor.action() != 6 || captor.m_20270_(victim) > 3.5) captor.releaseSwallowed();
            else captor.lockSwallowed();
        }
    }
}
