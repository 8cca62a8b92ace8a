package cn.ixvemex.generated.idxianidxianaquapir.entity;

import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.effects.HealingSuppressionEffect;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.network.XianNetwork;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEntities;
import cn.ixvemex.generated.idxianidxianaquapir.util.ThunderRules;
import cn.ixvemex.generated.idxianidxianaquapir.util.XianDamageSources;
import cn.ixvemex.generated.thundercloud.api.ThunderCloudCoreApi;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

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
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The sealed thunder domain (梧雷雷云领域). The cloud sits {@link #CLOUD_LIFT} blocks above a point in front of the caster;
 * it forms for 3 s, stays sealed for 60 s while it strikes everything inside, and ends with a charged finale beam.
 */
public final class ThunderCloudEntity extends Entity {
    /** Default XZ radius of the domain, also the fallback when the configured radius is unusable. */
    public static final double RADIUS = 64.0D;

    public static final double SAMPLE_RADIUS = RADIUS / 2.0D;

    private static final double MIN_RADIUS = 1.0D;
    private static final double MAX_RADIUS = 128.0D;
    private static final String STORM_TYPE = "vortex";

    /** Height the cloud sits above the placement center. */
    public static final int CLOUD_LIFT = 36;

    /** How far the region extends above the cloud. */
    public static final double REGION_CEILING = 6.0D;

    /** Ticks the domain forms before it is sealed. */
    public static final int FORMATION_TICKS = 60;

    /** Ticks the sealed domain battlefield lasts before it dissipates. */
    public static final int DURATION_TICKS = 1200;

    /** Dissipation ticks handed to the spawned storm cloud. */
    public static final int DISSIPATION_TICKS = 120;

    /** Blocks in front of the caster horizontally where the dome is placed. */
    public static final double PLACEMENT_GAP = 4.0D;

    /** Extra distance past the radius within which players are shown the domain bar. */
    public static final double DARK_FALLOFF = 48.0D;

    public static final int ROUND_INTERVAL = 10;
    private static final int SCAN_INTERVAL = 4;

    /** Ticks between strikes on the locked target. */
    public static final int LOCK_ROUND_INTERVAL = 20;
    /** Ticks the finale charges before the beam fires. */
    public static final int FINALE_CHARGE_TICKS = 30;
    public static final int FINALE_FADE_TICKS = 10;
    /** Ticks between the finale's fixed-damage shocks once the beam fires. */
    public static final int FINALE_DAMAGE_INTERVAL = 10;
    /** Shortest the finale beam phase may run before the domain ends. */
    public static final int FINALE_MIN_BEAM_TICKS = 30;
    public static final int FINALE_SHATTER_TICKS = 6;

    // Burst timing is read from {@code XianConfig.WU_LEI_*} each cycle.

    /** Ticks at the end of each rest spent charging before the next burst. */
    public static final int REST_CHARGE_TICKS = 10;

    /** Ticks of healing suppression applied by a wave strike. */
    public static final int STRIKE_SUPPRESS_TICKS = 100;

    /** Ticks of healing suppression applied by a lock strike. */
    public static final int LOCK_SUPPRESS_TICKS = 200;

    /** Ticks of healing suppression applied by the finale beam. */
    public static final int BEAM_SUPPRESS_TICKS = 300;

    public static final int MIN_STRIKES = 12;
    public static final int MAX_STRIKES = 45;

    public static final int SLOW_AMPLIFIER = 5;
    public static final int SLOW_DURATION = 100;
    public static final double CLOUD_VOLUME = 10.0D;

    private static final EntityDataAccessor<Boolean> DATA_SEALED =
            SynchedEntityData.m_135353_(ThunderCloudEntity.class, EntityDataSerializers.f_135035_);

    /** Network id of the target the domain has locked (-1 = none). */
    private static final EntityDataAccessor<Integer> DATA_LOCK_TARGET =
            SynchedEntityData.m_135353_(ThunderCloudEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Copy-on-write keeps iteration in the static queries stable while clouds are added or removed
     * during a tick.
     */
    private static final List<ThunderCloudEntity> CLOUDS = new CopyOnWriteArrayList<>();
    /**
     * This read-only view is returned directly by snapshot, so callers see later changes but
     * cannot modify the list.
     */
    private static final List<ThunderCloudEntity> CLOUD_VIEW = Collections.unmodifiableList(CLOUDS);

    /**
     * Client side: network ids of every target some domain has locked, as last synced to this client. Consulted by
     * {@link #constrainPosition(Entity, Vec3)} to pin the local player while locked.
     */
    private static final Set<Integer> CLIENT_LOCKED = new HashSet<>();

    /** Client side: replaces the locked set wholesale. */
    public static void setClientLocks(Set<Integer> lockedIds) {
        // Replaced wholesale, so a lock missing from the latest sync stops pinning on the next
        // move.
        CLIENT_LOCKED.clear();
        if (lockedIds != null) {
            CLIENT_LOCKED.addAll(lockedIds);
        }
    }

    private UUID ownerId;
    /** The storm cloud entity this domain drives: spawned with it, kept at {@link #radius}, and removed with it. Null
     *  while the spawn failed or the link was lost; the tick then retries. */
    @Nullable private UUID stormId;
    /** Horizontal radius of the domain. */
    private double radius = ThunderCloudEntity.RADIUS;
    /** Spell level captured when this cloud was cast. */
    private int spellLevel = 1;
    /** Damage multiplier applied to every strike, lock strike and finale beam this domain fires. */
    private double powerMultiplier = 1.0D;

    private int age;
    /** The strike-target count captured at seal; it sizes every wave. */
    private int frozenTargets;
    private boolean finished;
    /** Cached living entities in {@link #regionBox}; refreshed on the {@link #SCAN_INTERVAL}, pruned in between. */
    private List<LivingEntity> inside = List.of();
    /** Strikes handed out per target UUID; decayed after each wave, stale ids dropped. */
    private final Map<UUID, Integer> hits = new HashMap<>();
    /** Scratch list for {@link #targetPool()} so the per-round cadence allocates nothing. */
    private final List<LivingEntity> targetScratch = new ArrayList<>();
    /** Reused per decay pass to avoid a per-round allocation. */
    private final Set<UUID> aliveScratch = new HashSet<>();
    /** Reused by {@link #lockPool} so the eligibility scan allocates nothing. */
    private final List<LivingEntity> lockScratch = new ArrayList<>();

    // Rhythm state (server) — see tickRhythm / fireWaveBolt.
    private int rhythmPhase; // 0 wave-bolts · 1 breath · 2 rest
    private int phaseAge;
    private int wavesDone;
    /** Scheduled bolt tick-offsets for the wave in flight (server), and how many have fired. */
    private int[] waveOffsets = new int[0];
    private int waveCursor;
    /** Server: the length of the current rest (re-rolled per rest). */
    private int restLength;
    /** Server: the charge rumble fires once per rest. */
    private boolean restRumbled;
    /** Server finale: 0 none · 1 charging · 2 the beam firing. */
    private int finalePhase;
    /** The active age at which the beam fires — set once when the finale starts. */
    private int beamStartAge = -1;
    private int spellEndAge = DURATION_TICKS;
    /** Server: the active age of the next fixed-damage beam shock. */
    private int finaleDamageAt = -1;

    // Synced to clients for the charge build-up (see sendPulse).
    private float chargeProgress;
    /** Server: the target currently locked. Not saved. */
    @Nullable private LivingEntity lockTarget;

    /** Boss bar shown to players near the domain. */
    @Nullable private ServerBossEvent thunderDomainBar;

    public ThunderCloudEntity(EntityType<? extends ThunderCloudEntity> type, Level level) {
        super(type, level);
        // Set in the constructor so the behavior holds for both cast and loaded clouds.
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    /**
     * Spawns a domain at a level-scaled distance along the caster's horizontal facing, lifted by {@link #CLOUD_LIFT},
     * together with its storm cloud.
     */
    public static ThunderCloudEntity spawn(ServerLevel level, LivingEntity caster, int spellLevel,
                                           double spellPowerMultiplier) {
        ThunderCloudEntity cloud = new ThunderCloudEntity(XianEntities.THUNDER_CLOUD.get(), level);
        cloud.spellLevel = ThunderRules.level(spellLevel);
        cloud.powerMultiplier = ThunderRules.power(spellPowerMultiplier);
        Vec3 center = centerFor(caster, cloud.spellLevel);
        cloud.ownerId = caster.m_20148_();
        cloud.radius = radiusFor(cloud.spellLevel);
        cloud.m_6034_(center.f_82479_, center.f_82480_ + CLOUD_LIFT, center.f_82481_);
        level.m_7967_(cloud);
        cloud.spawnStormCloud(level);
        // Push the first frame immediately.
        cloud.sendPulse(false);
        return cloud;
    }

    /** Spawns the storm cloud this domain drives at the domain's position and radius, remembering its id so
     *  {@link #despawnStormCloud} can find it again. Uses the overload with formation/dissipation timing when the core
     *  provides it, else the plain one. Any failure leaves {@link #stormId} null; the tick retries. */
    private void spawnStormCloud(ServerLevel server) {
        try {
            ThunderCloudCoreEntity storm;
            try {
                // The six-argument overload is looked up by reflection so a core without it still
                // works through the four-argument call below.
                Method preciseSpawn = ThunderCloudCoreApi.class.getMethod(
                    "spawnCloud",
                    ServerLevel.class,
                    Vec3.class,
                    String.class,
                    double.class,
                    int.class,
                    int.class
                );
                storm = (ThunderCloudCoreEntity) preciseSpawn.invoke(
                    null,
                    server,
                    m_20182_(),
                    STORM_TYPE,
                    radius,
                    ThunderCloudEntity.FORMATION_TICKS,
                    ThunderCloudEntity.DISSIPATION_TICKS
                );
            } catch (NoSuchMethodException legacyCore) {
                storm = ThunderCloudCoreApi.spawnCloud(
                    server,
                    m_20182_(),
                    STORM_TYPE,
                    radius
                );
            }
            if (storm != null) {
                stormId = storm.m_20148_();
                storm.setStormRadius(radius);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Removes the storm cloud with the domain — called from {@link #finish} and {@link #onRemovedFromWorld}. */
    private void despawnStormCloud() {
        UUID id = stormId;
        // The id is cleared first so a second call from finish and onRemovedFromWorld does
        // nothing.
        stormId = null;
        if (id == null || !(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        Entity storm = server.m_8791_(id);
        if (storm != null) {
            storm.m_146870_();
        }
    }

    /**
     * Center of a region in front of the caster: {@link #PLACEMENT_GAP} plus {@link #radiusFor} along the horizontal
     * facing (or +X when looking straight up or down).
     */
    public static Vec3 centerFor(LivingEntity caster, int spellLevel) {
        Vec3 look = caster.m_20154_();
        double dx = look.f_82479_;
        double dz = look.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Looking nearly straight up or down leaves no usable horizontal direction, so placement
        // defaults to +X.
        if (len < 1.0E-4D) {
            dx = 1.0D;
            dz = 0.0D;
        } else {
            dx /= len;
            dz /= len;
        }
        // The gap plus the radius keeps the caster just outside the region edge along the facing.
        double distance = PLACEMENT_GAP + radiusFor(spellLevel);
        return new Vec3(caster.m_20185_() + dx * distance, caster.m_20186_(), caster.m_20189_() + dz * distance);
    }

    /** Domain radius for a spell level from the configured diameters, clamped; {@link #RADIUS} when unusable. */
    public static double radiusFor(int spellLevel) {
        try {
            double radius = ThunderRules.cloudRadius(
                XianConfig.WU_LEI_CLOUD_BASE_DIAMETER.get(),
                XianConfig.WU_LEI_CLOUD_DIAMETER_PER_LEVEL.get(),
                XianConfig.WU_LEI_CLOUD_DIAMETER_CAP.get(),
                spellLevel
            );
            // Positive radii are clamped to 1..128; zero, negative and NaN results fall back to
            // RADIUS, because NaN fails the greater-than test.
            return radius > 0.0D ? Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius)) : RADIUS;
        } catch (Throwable ignored) {
            return RADIUS;
        }
    }

    public int spellLevel() {
        return this.spellLevel;
    }

    public double powerMultiplier() {
        return this.powerMultiplier;
    }

    /** Wave strike damage for this domain cast. */
    public float strikeDamage() {
        return ThunderRules.strikeDamage(
            XianConfig.WU_LEI_STRIKE_BASE_DAMAGE.get(),
            XianConfig.WU_LEI_STRIKE_DAMAGE_PER_LEVEL.get(),
            this.spellLevel,
            this.powerMultiplier
        );
    }

    /** Lock strike damage, scaled from the wave strike damage by the configured multiplier. */
    public float divineDamage() {
        return ThunderRules.divineDamage(
            XianConfig.WU_LEI_DIVINE_DAMAGE_MULTIPLIER.get(),
            XianConfig.WU_LEI_STRIKE_BASE_DAMAGE.get(),
            XianConfig.WU_LEI_STRIKE_DAMAGE_PER_LEVEL.get(),
            this.spellLevel,
            this.powerMultiplier
        );
    }

    /** Finale beam damage per shock. */
    public float finaleDamage() {
        return ThunderRules.finaleDamage(
            XianConfig.WU_LEI_FINALE_BASE_DAMAGE.get(),
            XianConfig.WU_LEI_FINALE_DAMAGE_PER_LEVEL.get(),
            this.spellLevel,
            this.powerMultiplier
        );
    }

    /** The cloud's own height: particles and sounds anchor here. */
    public double top() {
        return m_20186_();
    }

    /** Where strike bolts start, just below the cloud. */
    public double stormBase() {
        return m_20186_() - 2.0D;
    }

    /** Current domain radius. */
    public double radius() {
        return radius;
    }

    /** Ceiling of the domain column — the region's roof. */
    public double ceiling() {
        return m_20186_() + REGION_CEILING;
    }

    /** True once the formation has settled into the sealed battlefield. */
    public boolean sealed() {
        return f_19804_.m_135370_(DATA_SEALED);
    }

    /** Whether {@code point} is inside the region's cylinder and below its roof. */
    public boolean inRegion(Vec3 point) {
        double dx = point.f_82479_ - m_20185_();
        double dz = point.f_82481_ - m_20189_();
        // The tiny epsilon keeps a point exactly at the roof inside despite float rounding; there
        // is no floor, because the query box reaches down to minimum build height.
        return (dx * dx + dz * dz) <= (radius * radius) && point.f_82480_ <= ceiling() + 1.0E-4D;
    }

    /** Horizontal distance from the cloud to {@code point}. */
    public double horizontalDistance(Vec3 point) {
        double dx = point.f_82479_ - m_20185_();
        double dz = point.f_82481_ - m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Nullable
    private Entity ownerEntity(ServerLevel server) {
        return ownerId == null ? null : server.m_8791_(ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            clientTick();
            return;
        }
        ServerLevel server = (ServerLevel) m_9236_();
        if (finished) {
            return;
        }
        age++;

        updateDarkening(server);

        // Retry the storm cloud link every second while it is missing, and keep its radius in step.
        if (stormId == null) {
            // Offset by one from the sync check below so a retry and a link check never share a
            // tick; the first retry happens on the very first tick.
            if (age % 20 == 1) {
                spawnStormCloud(server);
            }
        } else if (age % 20 == 0) {
            Entity storm = server.m_8791_(stormId);
            // A lost link clears the id so the retry branch spawns a fresh storm cloud on a later
            // tick.
            if (storm == null) {
                stormId = null;
            } else if (storm instanceof ThunderCloudCoreEntity core) {
                if (Math.abs(core.getStormRadius() - radius) > 1.0E-4D) {
                    core.setStormRadius(radius);
                }
            }
        }

        // Formation (蓄势): the domain forms for FORMATION_TICKS before it is sealed.
        if (!sealed()) {
            if (age < FORMATION_TICKS) {
                formationEffects(server);
                if (age % 4 == 0) {
                    sendPulse(false);
                }
                return;
            }
            // Sealing falls through on the same tick, so active age 0 runs its first round right
            // away.
            seal(server);
        }

        int activeAge = age - FORMATION_TICKS;
        // spellEndAge starts at DURATION_TICKS and is only moved later by startFinale.
        if (activeAge >= spellEndAge) {
            finish(server);
            return;
        }

        // Periodic full-state push.
        if (age % ROUND_INTERVAL == 0) {
            sendPulse(false);
        }

        // Refresh the cached region on the scan cadence; prune dead entries in between.
        if (age % SCAN_INTERVAL == 0) {
            inside = livingInside(server, false);
        } else {
            pruneInside();
        }
        keepInside(server);

        updateLoneLock(server);
        // Captured before the lock handling so the finale phase seen here is the one used for this
        // whole tick.
        boolean ending = finalePhase > 0;
        if (lockTarget != null) {
            restrainLock(server);
            // The locked target is struck every LOCK_ROUND_INTERVAL ticks, except during the finale.
            if (!ending && activeAge % LOCK_ROUND_INTERVAL == 0) {
                lockStrike(server);
            }
        }
        if (ending) {
            tickFinale(server, activeAge);
        } else {
            tickRhythm(server, activeAge);
        }

        // Low rumble every four seconds while the domain lives.
        if (activeAge % 80 == 0) {
            server.m_5594_(null, m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER,
                    0.60F, 0.46F + server.f_46441_.m_188501_() * 0.08F);
        }
    }

    private void seal(ServerLevel server) {
        f_19804_.m_135381_(DATA_SEALED, true);
        // The target count is frozen at seal and sizes every later wave; with nobody inside at
        // seal, waves never schedule bolts for the rest of the domain.
        frozenTargets = livingInside(server, true).size();
        rhythmPhase = 0;
        phaseAge = 0;
        wavesDone = 0;
        chargeProgress = 0F;
        startWave();
        // Entry burst just below the cloud.
        server.m_8767_(ParticleTypes.f_123765_, m_20185_(), top() - 0.3D, m_20189_(), 60,
                radius * 0.62D, 0.5D, radius * 0.62D, 0.01D);
        server.m_5594_(null, m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 2.5F, 0.72F);
        sendPulse(false);
    }

    private void finish(ServerLevel server) {
        finished = true;
        clearLock();
        clearDarkening();
        despawnStormCloud();
        // Fade-out burst then a low dispersal cue.
        server.m_8767_(ParticleTypes.f_123765_, m_20185_(), top(), m_20189_(), 40, radius * 0.6D, 0.4D, radius * 0.6D, 0.05D);
        server.m_5594_(null, m_20183_(), SoundEvents.f_12089_, SoundSource.WEATHER, 1.4F, 0.60F);
        // Clear the seal and tell observers the domain has ended before removing it.
        f_19804_.m_135381_(DATA_SEALED, false);
        sendPulse(true);
        m_146870_();
    }

    // ------------------------------------------------------------------ Region rule

    private List<LivingEntity> livingInside(ServerLevel server, boolean strikeTargetsOnly) {
        List<LivingEntity> found = server.m_45976_(LivingEntity.class, regionBox(server));
        List<LivingEntity> result = new ArrayList<>(found.size());
        for (LivingEntity living : found) {
            // Membership is tested at the bounding-box center, so a large mob can overlap the edge
            // without counting as inside.
            if (living.m_6084_() && !living.m_213877_() && inRegion(living.m_20191_().m_82399_())
                    && (!strikeTargetsOnly || strikeTarget(living))) {
                result.add(living);
            }
        }
        return result;
    }

    /** The region's bounding volume for the entity query: from the level's minimum build height up to the ceiling. */
    private AABB regionBox(ServerLevel server) {
        return new AABB(
                m_20185_() - radius, server.m_141937_(), m_20189_() - radius,
                m_20185_() + radius, ceiling(), m_20189_() + radius);
    }

    /**
     * Drops dead or removed cached entities in place, order-preserving — between the cached scans so a death or despawn
     * stops taking strikes within a tick instead of holding for up to {@link #SCAN_INTERVAL}.
     */
    private void pruneInside() {
        int write = 0;
        for (int read = 0; read < inside.size(); read++) {
            LivingEntity living = inside.get(read);
            if (living.m_6084_() && !living.m_213877_()) {
                if (write != read) {
                    // Compaction in place reuses the list built by livingInside; it assumes that
                    // list is mutable.
                    inside.set(write, living);
                }
                write++;
            }
        }
        while (inside.size() > write) {
            inside.remove(inside.size() - 1);
        }
    }

    /** Whether a domain may strike {@code living}: never spectators, never the caster. */
    private boolean strikeTarget(LivingEntity living) {
        if (living instanceof Player player && player.m_5833_()) {
            return false;
        }
        return ownerId == null || !living.m_20148_().equals(ownerId);
    }

    // ------------------------------------------------------------------ Suppression

    private void keepInside(ServerLevel server) {
        boolean slowTick = age % ROUND_INTERVAL == 0;
        for (LivingEntity living : inside) {
            if (!living.m_6084_() || living.m_213877_() || isOwner(living)) {
                continue;
            }
            if (living instanceof Player player && player.m_5833_()) {
                continue;
            }
            if (slowTick) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_DURATION,
                        SLOW_AMPLIFIER, false, false, false));
            }
            suppressFlight(living);
        }
    }

    private boolean isOwner(LivingEntity living) {
        return ownerId != null && living.m_20148_().equals(ownerId);
    }

    /**
     * Strips a living target's flight: players stop fall-flying and lose active flying; every living entity then loses
     * its levitation effect. Shared by the domain's suppression and the lock hold.
     */
    public static void suppressFlight(LivingEntity living) {
        if (living instanceof Player player) {
            if (player.m_21255_()) {
                player.m_36321_();
            }
            Abilities abilities = player.m_150110_();
            if (abilities.f_35935_) {
                abilities.f_35935_ = false;
                player.m_6885_();
            }
        }
        if (living.m_21023_(MobEffects.f_19620_)) {
            living.m_21195_(MobEffects.f_19620_);
        }
    }

    /** Shows a darkening boss bar to players within {@link #DARK_FALLOFF} past the radius; it fills during formation
     *  and drains over the sealed duration. */
    private void updateDarkening(ServerLevel server) {
        if (thunderDomainBar == null) {
            thunderDomainBar = new ServerBossEvent(
                    Component.m_237115_("entity.immortal_spells.thunder_domain"),
                    BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_20);
            thunderDomainBar.m_7003_(true);
        }
        double limit = radius + DARK_FALLOFF;
        double limitSqr = limit * limit;
        for (ServerPlayer player : server.m_6907_()) {
            double dx = player.m_20185_() - m_20185_();
            double dz = player.m_20189_() - m_20189_();
            if (dx * dx + dz * dz <= limitSqr) {
                thunderDomainBar.m_6543_(player);
            } else {
                thunderDomainBar.m_6539_(player);
            }
        }
        // The bar progress updates once per round, offset by one tick from the round pulse; it
        // fills over formation, then drains linearly to the end age.
        if (age % ROUND_INTERVAL == 1) {
            int activeAge = Math.max(0, age - FORMATION_TICKS);
            // For example, at age 30 the bar shows 30/60 = 0.5; at active age 600 of 1200 it shows
            // 0.5 again, now draining.
            float progress = age < FORMATION_TICKS
                    ? age / (float) FORMATION_TICKS
                    : 1.0F - activeAge / (float) Math.max(1, spellEndAge);
            thunderDomainBar.m_142711_(Math.max(0.0F, Math.min(1.0F, progress)));
        }
    }

    private void clearDarkening() {
        if (thunderDomainBar != null) {
            thunderDomainBar.m_7706_();
            thunderDomainBar = null;
        }
    }

    /** The locked target's network id (-1 = none). */
    public int lockTargetId() {
        return f_19804_.m_135370_(DATA_LOCK_TARGET);
    }

    /** Server side: true while a sealed domain in the entity's level has {@code entity} locked. */
    public static boolean isLockedTarget(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_) {
            return false;
        }
        for (ThunderCloudEntity cloud : CLOUDS) {
            if (cloud.m_9236_() == entity.m_9236_() && cloud.sealed() && cloud.lockTarget == entity) {
                return true;
            }
        }
        return false;
    }

    /** Living bodies inside the region whose max health reaches the configured minimum; never spectators or the caster. */
    private List<LivingEntity> lockPool() {
        double minHealth = XianConfig.DIVINE_THUNDER_MIN_HEALTH.get();
        lockScratch.clear();
        for (LivingEntity living : inside) {
            if (!living.m_6084_() || living.m_213877_()) {
                continue;
            }
            if (living instanceof Player player && player.m_5833_()) {
                continue;
            }
            if (ownerId != null && living.m_20148_().equals(ownerId)) {
                continue;
            }
            // Written as not-less-than so a NaN minimum health from config admits everyone instead
            // of no one.
            if (!(living.m_21233_() < minHealth)) {
                lockScratch.add(living);
            }
        }
        return lockScratch;
    }

    /** Keeps the current lock until its target dies or is removed; otherwise locks the strongest eligible target. */
    private void updateLoneLock(ServerLevel server) {
        if (lockTarget != null) {
            // A living lock is kept even after its target leaves the region; the lock is only
            // released on death or removal.
            if (!lockTarget.m_6084_() || lockTarget.m_213877_()) {
                clearLock();
            }
            return;
        }
        // New locks are only sought on the scan cadence, the same ticks on which the inside cache
        // was just refreshed.
        if (age % SCAN_INTERVAL != 0) {
            return;
        }
        List<LivingEntity> pool = lockPool();
        if (pool.isEmpty()) {
            return;
        }
        LivingEntity best = pickStrongest(pool);
        if (best != null) {
            engageLock(best);
        }
    }

    /** The highest max health wins; ties break uniformly at random. */
    @Nullable
    private LivingEntity pickStrongest(List<LivingEntity> candidates) {
        LivingEntity best = null;
        float bestHealth = -1.0F;
        int ties = 0;
        for (LivingEntity living : candidates) {
            float max = living.m_21233_();
            if (max > bestHealth) {
                bestHealth = max;
                best = living;
                ties = 1;
            } else if (max == bestHealth) {
                ties++;
                // Reservoir sampling: the k-th tied candidate replaces the current best with
                // probability 1/k, so every tied entity ends up equally likely.
                if (f_19796_.m_188503_(ties) == 0) {
                    best = living;
                }
            }
        }
        return best;
    }

    private void engageLock(LivingEntity target) {
        lockTarget = target;
        f_19804_.m_135381_(DATA_LOCK_TARGET, target.m_19879_());
        sendPulse(false);
    }

    private void clearLock() {
        // Resets the synced id even if lockTarget is already null, so a lock id left over from a
        // reload or desync is cleared and pushed to clients.
        if (lockTarget != null || f_19804_.m_135370_(DATA_LOCK_TARGET) != -1) {
            f_19804_.m_135381_(DATA_LOCK_TARGET, -1);
            sendPulse(false);
        }
        lockTarget = null;
    }

    /**
     * Holds the locked target in place: strips its flight, motion and fall distance, removes the effect below, and drops
     * every positive movement speed modifier.
     */
    private void restrainLock(ServerLevel server) {
        LivingEntity target = lockTarget;
        if (target == null) {
            return;
        }
        suppressFlight(target);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.m_21195_(MobEffects.f_19596_);
        AttributeInstance moveSpeed = target.m_21051_(Attributes.f_22279_);
        if (moveSpeed != null) {
            boolean hasPositive = false;
            for (AttributeModifier modifier : moveSpeed.m_22122_()) {
                if (modifier.m_22218_() > 0.0D) {
                    hasPositive = true;
                    break;
                }
            }
            if (hasPositive) {
                // Iterates over a copy because removing modifiers while walking the live
                // collection could break iteration.
                for (AttributeModifier modifier : List.copyOf(moveSpeed.m_22122_())) {
                    if (modifier.m_22218_() > 0.0D) {
                        moveSpeed.m_22130_(modifier);
                    }
                }
            }
        }
    }

    /**
     * One strike on the locked target: a share of its max health (at least the configured floor), then, if it still
     * lives, {@link #divineDamage()}; both as divine thunder. Skips creative and spectator players.
     */
    private void lockStrike(ServerLevel server) {
        LivingEntity target = lockTarget;
        if (target == null) {
            return;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return;
        }
        Vec3 at = target.m_20182_();
        DamageSource divine = XianDamageSources.thunderVoidDamage(server, this, ownerEntity(server));
        double percent = XianConfig.DIVINE_THUNDER_HEALTH_PERCENT.get() / 100.0D;
        double floor = XianConfig.DIVINE_THUNDER_HEALTH_FLOOR.get();
        // The lock strike's first hit is the larger of the floor and a percentage of max health.
        // For example, 10 % of 400 max health is 40, used if the floor is below 40.
        float baseline = (float) Math.max(floor, target.m_21233_() * percent);
        applyDivineThunder(divine, target, baseline);
        if (target.m_6084_() && !target.m_213877_()) {
            applyDivineThunder(divine, target, divineDamage());
        }
        HealingSuppressionEffect.apply(target, LOCK_SUPPRESS_TICKS, 0);
        XianNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        m_20185_(), stormBase(), m_20189_(), radius + 48.0D, server.m_46472_())),
                new XianNetwork.ThunderStrikePacket(
                        m_19879_(),
                        new Vec3(m_20185_(), stormBase(), m_20189_()),
                        List.of(at),
                        1));
    }

    /**
     * Damage that lands in full: after the normal hurt, any amount the target did not lose is taken straight off its
     * health (killing it at zero). Skipped for invulnerable targets, when a barrier absorbed the hit, or when the target
     * healed.
     */
    private static void applyDivineThunder(DamageSource source, LivingEntity target, float amount) {
        if (amount <= 0.0F || !target.m_6084_() || target.m_213877_()) {
            return;
        }
        if (target.m_6673_(source)) {
            return;
        }
        float before = target.m_21223_();
        // Zeroing the invulnerability window lets back-to-back divine hits in one tick both land.
        target.f_19802_ = 0;
        // Clears any stale absorbed stamp first, so the check after the hurt reflects only this
        // hit.
        BarrierProtection.consumeAbsorbedStamp(target);
        target.m_6469_(source, amount);
        if (BarrierProtection.consumeAbsorbedStamp(target)) {
            return;
        }
        if (!target.m_6084_() || target.m_213877_()) {
            return;
        }
        float after = target.m_21223_();
        if (after > before) {
            return;
        }
        // Whatever armor, resistance or other reduction removed is taken straight off health
        // below; differences of 0.01 or less are ignored as float noise.
        float shortfall = amount - (before - after);
        if (shortfall <= 0.01F) {
            return;
        }
        target.m_21153_(Math.max(0.0F, after - shortfall));
        if (target.m_21223_() <= 0.0F) {
            // Setting health to zero directly skips the normal death path, so the death is
            // triggered explicitly with the same source.
            target.m_6667_(source);
        }
    }

    // ------------------------------------------------------------------ Rhythm (server): waves → rest → finale

    /**
     * Drives the burst rhythm: the configured number of waves with a breath between them, then a rest that charges up
     * at its end. After each rest another burst starts if a full cycle still fits in the duration, else the finale.
     */
    private void tickRhythm(ServerLevel server, int activeAge) {
        if (activeAge < 0) {
            return;
        }
        phaseAge++;
        switch (rhythmPhase) {
            case 0 -> {
                // Wave bolts: one bolt per scheduled offset, capped at the wave window.
                int duration = XianConfig.WU_LEI_WAVE_DURATION.get();
                // Fires every bolt whose offset has been passed, so several bolts can land in one
                // tick if offsets share a value; an offset of 0 fires on the first tick of the
                // wave because phaseAge is incremented before this check.
                while (waveCursor < waveOffsets.length && phaseAge > waveOffsets[waveCursor]) {
                    fireWaveBolt(server);
                    waveCursor++;
                }
                // The wave also ends at the configured duration even if bolts remain unfired,
                // which can happen when scheduleWave widened a too-short duration to its floor of
                // 5.
                if (waveCursor >= waveOffsets.length || phaseAge >= duration) {
                    // Hit counts decay once per finished wave, against the live pool at that
                    // moment; targets that left the region lose their count entirely.
                    decayHits(targetPool());
                    wavesDone++;
                    phaseAge = 0;
                    if (wavesDone >= XianConfig.WU_LEI_WAVES_PER_BURST.get()) {
                        rhythmPhase = 2; // rest
                        restLength = rollRestLength();
                    } else {
                        rhythmPhase = 1; // breath before the next wave in the burst
                    }
                }
            }
            case 1 -> {
                // Breath: the lull between waves within the burst.
                if (phaseAge >= XianConfig.WU_LEI_WAVE_INTERVAL.get()) {
                    phaseAge = 0;
                    rhythmPhase = 0;
                    startWave();
                }
            }
            default -> {
                // Rest (养精蓄锐): silence, then REST_CHARGE_TICKS of charge with rumbles and pulses before the next burst.
                int spanLength = restLength;
                int warnAt = spanLength - REST_CHARGE_TICKS;
                if (phaseAge >= warnAt) {
                    chargeProgress = Math.min(1.0F, (phaseAge - warnAt + 1) / (float) REST_CHARGE_TICKS);
                    if (!restRumbled) {
                        restRumbled = true;
                        server.m_5594_(null, m_20183_(), SoundEvents.f_12090_,
                                SoundSource.WEATHER, 0.9F, 0.32F);
                    }
                    if (phaseAge == warnAt + REST_CHARGE_TICKS / 2) {
                        server.m_5594_(null, m_20183_(), SoundEvents.f_12090_,
                                SoundSource.WEATHER, 1.6F, 0.28F);
                    }
                    if (phaseAge % 2 == 0) {
                        sendPulse(false);
                    }
                }
                if (phaseAge >= spanLength) {
                    chargeProgress = 0F;
                    restRumbled = false;
                    wavesDone = 0;
                    // Another burst only if a full cycle still fits; otherwise the finale.
                    if (DURATION_TICKS - activeAge > cycleFullLength()) {
                        phaseAge = 0;
                        rhythmPhase = 0;
                        startWave();
                        sendPulse(false);
                    } else {
                        // When the finale starts, tickRhythm stops being called because the tick
                        // routes on finalePhase; rhythm state is left as is.
                        startFinale(server, activeAge);
                    }
                }
            }
        }
    }

    /** Ticks one burst occupies (its waves and the breaths between them). */
    private static int burstFixedLength() {
        int waves = Math.max(1, XianConfig.WU_LEI_WAVES_PER_BURST.get());
        int duration = Math.max(1, XianConfig.WU_LEI_WAVE_DURATION.get());
        int interval = Math.max(0, XianConfig.WU_LEI_WAVE_INTERVAL.get());
        // For example, 3 waves of 40 ticks with 20-tick breaths give 3*40 + 2*20 = 160 ticks.
        return waves * duration + (waves - 1) * interval;
    }

    /** One rest length, rolled evenly within base ± jitter. */
    private int rollRestLength() {
        int base = Math.max(1, XianConfig.WU_LEI_REST_DURATION.get());
        int jitter = Math.max(0, XianConfig.WU_LEI_REST_JITTER.get());
        // A roll of 2*jitter+1 outcomes gives base + [-jitter, +jitter]. For example, base 100
        // with jitter 20 gives 80..120, never below 1.
        return Math.max(1, base + (jitter > 0 ? f_19796_.m_188503_(2 * jitter + 1) - jitter : 0));
    }

    /** The most one burst-plus-rest cycle can span. */
    private static int cycleFullLength() {
        int jitter = Math.max(0, XianConfig.WU_LEI_REST_JITTER.get());
        return burstFixedLength() + Math.max(1, XianConfig.WU_LEI_REST_DURATION.get()) + jitter;
    }

    /** Starts the finale: a charge of {@link #FINALE_CHARGE_TICKS}, then the beam; the domain's end is pushed out so the
     *  beam runs at least {@link #FINALE_MIN_BEAM_TICKS} plus ten ticks. */
    private void startFinale(ServerLevel server, int activeAge) {
        finalePhase = 1;
        beamStartAge = activeAge + FINALE_CHARGE_TICKS;
        // Pushes the end out so the beam always runs at least FINALE_MIN_BEAM_TICKS + 10 ticks.
        // For example, a finale starting at active age 1180 fires the beam at 1210 and moves the
        // end to 1250 instead of 1200.
        spellEndAge = Math.max(DURATION_TICKS, beamStartAge + FINALE_MIN_BEAM_TICKS + 10);
        chargeProgress = 0F;
        server.m_5594_(null, m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 2.6F, 0.26F);
        sendPulse(false);
    }

    /** The finale: charging (phase 1) until the beam fires via {@link #beamStrikeStart}, then a damage shock every
     *  {@link #FINALE_DAMAGE_INTERVAL} ticks until the domain ends. */
    private void tickFinale(ServerLevel server, int activeAge) {
        if (finalePhase == 1) {
            // This is the number of ticks since the finale started: beamStartAge minus the charge
            // length is the age at which startFinale ran.
            int charged = activeAge - (beamStartAge - FINALE_CHARGE_TICKS);
            chargeProgress = Math.min(1.0F, Math.max(0.0F, charged / (float) FINALE_CHARGE_TICKS));
            // With FINALE_CHARGE_TICKS = 30, this mid-charge rumble plays once, at charged == 15.
            if (charged == FINALE_CHARGE_TICKS / 2) {
                server.m_5594_(null, m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 1.8F, 0.30F);
            }
            if (charged % 2 == 0) {
                sendPulse(false);
            }
            if (charged >= FINALE_CHARGE_TICKS) {
                finalePhase = 2;
                chargeProgress = 0F;
                beamStrikeStart(server, activeAge);
                // The first shock lands inside beamStrikeStart, so the next one is scheduled one
                // interval later rather than on this tick.
                finaleDamageAt = activeAge + FINALE_DAMAGE_INTERVAL;
            }
            return;
        }
        if (activeAge >= finaleDamageAt) {
            beamDamageTick(server);
            finaleDamageAt = activeAge + FINALE_DAMAGE_INTERVAL;
        }
        // Pulse more often in the last ticks before the domain closes.
        if (spellEndAge - activeAge <= 12 && activeAge % 2 == 0) {
            sendPulse(false);
        }
    }

    /**
     * Fires the finale beam: the first damage shock, a loud strike, and a beam packet aimed at the ground plane below
     * the cloud, lasting until the domain ends.
     */
    private void beamStrikeStart(ServerLevel server, int activeAge) {
        // This is the ground plane under the placement center, since the cloud was lifted by
        // CLOUD_LIFT at spawn.
        double planeY = m_20186_() - CLOUD_LIFT + 0.1D;
        Vec3 impact = new Vec3(m_20185_(), planeY, m_20189_());
        beamDamageTick(server);
        server.m_5594_(null, m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 3.0F, 0.5F);
        XianNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        m_20185_(), m_20186_(), m_20189_(), radius + 96.0D, server.m_46472_())),
                new XianNetwork.ThunderStrikePacket(
                        m_19879_(), m_20182_(), List.of(impact), 2, spellEndAge - activeAge));
    }

    /**
     * One fixed-damage beam shock over every strikeable living entity in the region (creative and spectator players
     * exempt), followed by {@link #BEAM_SUPPRESS_TICKS} of healing suppression on survivors.
     */
    private void beamDamageTick(ServerLevel server) {
        DamageSource divine = XianDamageSources.thunderAnnihilation(server, this, ownerEntity(server));
        float damage = finaleDamage();
        // Uses the inside cache as pruned this tick; the caster, spectators and creative players
        // are skipped.
        for (LivingEntity living : inside) {
            if (!strikeTarget(living)
                    || (living instanceof Player player && (player.m_7500_() || player.m_5833_()))
                    || !living.m_6084_() || living.m_213877_()) {
                continue;
            }
            applyDivineThunder(divine, living, damage);
            if (living.m_6084_() && !living.m_213877_()) {
                HealingSuppressionEffect.apply(living, BEAM_SUPPRESS_TICKS, 0);
            }
        }
    }

    /** The live hit pool: every strikeable living entity still in the region. */
    private List<LivingEntity> targetPool() {
        targetScratch.clear();
        for (LivingEntity living : inside) {
            if (living.m_6084_() && !living.m_213877_() && strikeTarget(living)) {
                targetScratch.add(living);
            }
        }
        return targetScratch;
    }

    /**
     * Builds the next wave's plan: how many bolts it throws (the round quota scaled by the curve factor) and their fire
     * offsets across the wave window. No targets at seal → no plan.
     */
    private void startWave() {
        waveCursor = 0;
        waveOffsets = new int[0];
        if (frozenTargets <= 0) {
            return;
        }
        int base = ThunderRules.strikesPerRound(frozenTargets);
        int waves = Math.max(1, XianConfig.WU_LEI_WAVES_PER_BURST.get());
        double factor = curveFactor(wavesDone, waves);
        // The round result is floored at 1, so a wave with any frozen target throws at least one
        // bolt even under a small curve factor.
        int n = Math.max(1, (int) Math.round(base * factor));
        waveOffsets = scheduleWave(n);
    }

    private double curveFactor(int waveIndex, int waves) {
        String mode = XianConfig.WU_LEI_INTENSITY_CURVE.get();
        if ("uniform".equals(mode)) {
            return 1.0D;
        }
        if ("random".equals(mode)) {
            return 0.7D + f_19796_.m_188500_() * 0.6D; // 0.7 .. 1.3
        }
        // Any mode other than uniform, random or decrescendo uses the rising table; waves past the
        // third use factor 1.0.
        double[] table = "decrescendo".equals(mode) ? new double[]{1.2D, 0.8D, 0.6D} : new double[]{0.6D, 0.8D, 1.2D};
        return waveIndex < table.length ? table[waveIndex] : 1.0D;
    }

    /**
     * Spreads {@code n} bolt offsets across the wave window with a minimum gap (shrunk if the window is too short) and
     * random jitter inside the slack. Returns a sorted ascending array; a single zero offset when {@code n <= 1}.
     */
    private int[] scheduleWave(int n) {
        int duration = Math.max(5, XianConfig.WU_LEI_WAVE_DURATION.get());
        int gap = Math.max(1, XianConfig.WU_LEI_BOLT_MIN_GAP.get());
        int[] offsets = new int[n];
        if (n <= 1) {
            return offsets;
        }
        // Shrinks the gap so n bolts still fit in duration - 1 ticks. For example, with duration
        // 20, gap 5 and n = 6: effGap = min(5, 19/5 = 3) = 3, and room = 19 - 15 = 4.
        int effGap = Math.min(gap, (duration - 1) / (n - 1));
        int room = (duration - 1) - (n - 1) * effGap;
        int[] jitter = new int[n];
        for (int i = 0; i < n; i++) {
            jitter[i] = f_19796_.m_188503_(room + 1);
        }
        // Sorting the jitter before adding i * effGap keeps offsets ascending and at least effGap
        // apart, while the last offset stays at or below duration - 1.
        Arrays.sort(jitter);
        for (int i = 0; i < n; i++) {
            offsets[i] = jitter[i] + i * effGap;
        }
        return offsets;
    }

    /** Fires one wave bolt at a weighted pick from the live pool and sends its visual to nearby players. */
    private void fireWaveBolt(ServerLevel server) {
        List<LivingEntity> pool = targetPool();
        if (pool.isEmpty()) {
            return;
        }
        LivingEntity target = weightedPick(server, pool);
        if (target == null) {
            return;
        }
        List<Vec3> visual = new ArrayList<>(1);
        strike(server, target, visual);
        XianNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        m_20185_(), stormBase(), m_20189_(), radius + 48.0D, server.m_46472_())),
                new XianNetwork.ThunderStrikePacket(
                        m_19879_(), new Vec3(m_20185_(), stormBase(), m_20189_()), visual, 0));
    }

    /** Pick weight from max health and hits taken so far; see {@link ThunderRules#weight}. */
    private double weight(LivingEntity target) {
        int hit = hits.getOrDefault(target.m_20148_(), 0);
        return ThunderRules.weight(target.m_21233_(), hit);
    }

    /** Weighted pick by accumulation; uniform when every weight is zero. */
    @Nullable
    private LivingEntity weightedPick(ServerLevel server, List<LivingEntity> pool) {
        if (pool.isEmpty()) {
            return null;
        }
        double total = 0.0D;
        for (LivingEntity target : pool) {
            total += weight(target);
        }
        if (total <= 0.0D) {
            // When every weight is zero or negative, the pick falls back to uniform so a wave bolt
            // still finds a target.
            return pool.get(server.f_46441_.m_188503_(pool.size()));
        }
        double roll = server.f_46441_.m_188500_() * total;
        for (LivingEntity target : pool) {
            roll -= weight(target);
            if (roll <= 0.0D) {
                return target;
            }
        }
        // This is reached only if floating-point rounding leaves the roll above zero after the
        // last subtraction.
        return pool.get(pool.size() - 1);
    }

    /**
     * Strikes one target: records the hit, collects the visual endpoint, zeroes its invulnerable window so close bolts
     * all land, deals {@link #strikeDamage()} and applies {@link #STRIKE_SUPPRESS_TICKS} of healing suppression.
     */
    private void strike(ServerLevel server, LivingEntity target, List<Vec3> visualTargets) {
        hits.merge(target.m_20148_(), 1, Integer::sum);
        visualTargets.add(new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_()));
        target.f_19802_ = 0;
        target.m_6469_(XianDamageSources.thunderDamage(server, this, ownerEntity(server)), strikeDamage());
        HealingSuppressionEffect.apply(target, STRIKE_SUPPRESS_TICKS, 0);
    }

    /** Drops hit counts of targets no longer in the pool and decays the rest once. */
    private void decayHits(List<LivingEntity> pool) {
        aliveScratch.clear();
        for (LivingEntity target : pool) {
            aliveScratch.add(target.m_20148_());
        }
        hits.keySet().retainAll(aliveScratch);
        for (UUID id : aliveScratch) {
            hits.computeIfPresent(id, (uuid, value) -> ThunderRules.decayHit(value));
        }
    }

    // ------------------------------------------------------------------ Client

    private void clientTick() {
    }

    /** Broadcasts the seal/lock/charge state to nearby players. */
    private void sendPulse(boolean ended) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        XianNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        m_20185_(), m_20186_() + 5.0D, m_20189_(), radius + 210.0D, server.m_46472_())),
                new XianNetwork.ThunderCloudPulsePacket(
                        m_19879_(), m_20182_(), ended ? false : f_19804_.m_135370_(DATA_SEALED),
                        age, f_19804_.m_135370_(DATA_LOCK_TARGET), radius, ended, chargeProgress));
    }

    private void formationEffects(ServerLevel server) {
        // Throttled sparks that spread with formation progress, and a rumble that grows louder and deeper.
        if (age % 6 != 0) {
            return;
        }
        double progress = Math.min(1.0D, age / (double) Math.max(1, FORMATION_TICKS));
        double spread = radius * progress;
        server.m_8767_(ParticleTypes.f_123765_, m_20185_(), top(), m_20189_(), 6, spread * 0.6D, 0.4D, spread * 0.6D, 0.01D);
        if (age % 15 == 0) {
            server.m_5594_(null, m_20183_(), SoundEvents.f_12090_,
                    SoundSource.WEATHER, 0.16F + 0.44F * (float) progress, 0.86F - 0.44F * (float) progress);
        }
    }

    // ------------------------------------------------------------------ Registry

    public static void track(ThunderCloudEntity cloud) {
        // The contains check keeps a cloud from being listed twice if it is added to the world
        // again.
        if (!CLOUDS.contains(cloud)) {
            CLOUDS.add(cloud);
        }
    }

    public static void untrack(ThunderCloudEntity cloud) {
        CLOUDS.remove(cloud);
    }

    public static List<ThunderCloudEntity> snapshot() {
        return CLOUD_VIEW;
    }

    /** Drops registered clouds belonging to {@code level}. */
    public static void forgetLevel(Level level) {
        CLOUDS.removeIf(cloud -> cloud.m_9236_() == level);
    }

    /**
     * Whether a cloud cast at {@code center} at {@code spellLevel} would reach an existing cloud in {@code level}: the
     * lifted centers (center + {@link #CLOUD_LIFT}) are no farther apart than the sum of the radii.
     */
    public static boolean overlaps(Level level, Vec3 center, int spellLevel) {
        double own = radiusFor(spellLevel);
        Vec3 newCore = center.m_82520_(0.0D, CLOUD_LIFT, 0.0D);
        for (ThunderCloudEntity cloud : CLOUDS) {
            if (cloud.m_9236_() != level) {
                continue;
            }
            // Measures the 3D distance between the lifted centers against the summed radii, so
            // clouds at very different heights can be judged apart.
            if (cloud.m_20182_().m_82554_(newCore) <= cloud.radius + own) {
                return true;
            }
        }
        return false;
    }

    /** Whether {@code caster} is inside a sealed domain (禁锢) that is not their own. */
    public static boolean castingBlocked(Entity caster) {
        if (caster == null || CLOUDS.isEmpty()) {
            return false;
        }
        Vec3 center = caster.m_20191_().m_82399_();
        for (ThunderCloudEntity cloud : CLOUDS) {
            if (cloud.m_9236_() == caster.m_9236_() && cloud.sealed()
                    && !caster.m_20148_().equals(cloud.ownerId) && cloud.inRegion(center)) {
                return true;
            }
        }
        return false;
    }

    /** How many sealed domains are currently active in {@code level}. */
    public static int activeCount(Level level) {
        int count = 0;
        for (ThunderCloudEntity cloud : CLOUDS) {
            if (cloud.m_9236_() == level && cloud.sealed()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pins a locked target: returns its current position when some sealed domain has it locked, otherwise null. On the
     * client only the local player (not riding, not spectating) is checked, against the synced lock set. Projectiles,
     * lightning and clouds are never pinned; nothing happens during the barrier's own moves.
     */
    @Nullable
    public static Vec3 constrainPosition(Entity entity, Vec3 destination) {
        if (CLOUDS.isEmpty() || BarrierProtection.internalMove()) {
            return null;
        }
        Level level = entity.m_9236_();
        if (level == null) {
            return null;
        }
        boolean clientSide = level.f_46443_;
        if (clientSide) {
            if (!BarrierProtection.LOCAL_SELF.test(entity)
                    || entity.m_20159_()
                    || entity.m_5833_()) {
                return null;
            }
        }
        // Projectiles, lightning and clouds are never pinned, even if one were somehow the lock
        // target.
        if (!(entity instanceof Projectile) && !(entity instanceof LightningBolt)
                && !(entity instanceof ThunderCloudEntity)) {
            if (clientSide) {
                // On the client, pinning depends on the last synced lock set, which can lag behind
                // the server by a pulse.
                return CLIENT_LOCKED.contains(entity.m_19879_()) ? entity.m_20182_() : null;
            }
            for (ThunderCloudEntity cloud : CLOUDS) {
                if (cloud.sealed() && cloud.m_9236_() == level && cloud.lockTarget == entity) {
                    return entity.m_20182_();
                }
            }
            return null;
        }
        return null;
    }

    /** Server side: whether a vanilla lightning bolt lands within a sealed domain's radius (plus one block). */
    public static boolean swallowsVanillaBolt(LightningBolt bolt) {
        if (bolt.m_9236_().f_46443_) return false;
        for (ThunderCloudEntity cloud : CLOUDS) {
            if (cloud.m_9236_() == bolt.m_9236_() && cloud.sealed()) {
                double dx = bolt.m_20185_() - cloud.m_20185_();
                double dz = bolt.m_20189_() - cloud.m_20189_();
                // The extra block lets bolts landing right on the edge be swallowed too.
                if (dx * dx + dz * dz <= (cloud.radius + 1.0D) * (cloud.radius + 1.0D)) return true;
            }
        }
        return false;
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        track(this);
    }

    @Override
    public void onRemovedFromWorld() {
        untrack(this);
        clearDarkening();
        despawnStormCloud();
        super.onRemovedFromWorld();
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_SEALED, false);
        f_19804_.m_135372_(DATA_LOCK_TARGET, -1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("StormId")) {
            stormId = tag.m_128342_("StormId");
        }
        if (tag.m_128403_("OwnerId")) {
            ownerId = tag.m_128342_("OwnerId");
        }
        if (tag.m_128441_("StormRadius")) {
            // Saved radii are clamped the same way as cast radii so a bad tag cannot exceed
            // MAX_RADIUS.
            radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, tag.m_128459_("StormRadius")));
        }
        spellLevel = ThunderRules.level(tag.m_128451_("SpellLevel"));
        powerMultiplier = tag.m_128441_("SpellPower") ? ThunderRules.power(tag.m_128459_("SpellPower")) : 1.0D;
        // A loaded domain starts its formation over.
        age = 0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (stormId != null) {
            tag.m_128362_("StormId", stormId);
        }
        if (ownerId != null) {
            tag.m_128362_("OwnerId", ownerId);
        }
        tag.m_128347_("StormRadius", radius);
        tag.m_128405_("SpellLevel", spellLevel);
        tag.m_128347_("SpellPower", powerMultiplier);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // 36864 is 192 squared, so the cloud renders within 192 blocks.
        return distanceSqr < 36864.0D;
    }

    @Override
    public AABB m_6921_() {
        // The render box reaches from the ground plane under the cloud to above the ceiling, so
        // the beam and strikes are not culled while the cloud's own position is off screen.
        return new AABB(m_20185_() - radius - 2.0D, m_20186_() - CLOUD_LIFT - 2.0D, m_20189_() - radius - 2.0D,
                m_20185_() + radius + 2.0D, ceiling() + 10.0D + 4.0D, m_20189_() + radius + 2.0D);
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
