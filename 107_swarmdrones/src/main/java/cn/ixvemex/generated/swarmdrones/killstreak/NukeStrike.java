package cn.ixvemex.generated.swarmdrones.killstreak;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.entity.CorruptionControllerEntity;
import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.nuke.NukeStats;
import cn.ixvemex.generated.swarmdrones.util.SoundBudget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The nuclear strike itself.
 *
 * <p>Entities inside {@link NukeStats#killRadius()} take the full damage; beyond it the
 * damage rolls off to zero at {@link NukeStats#falloffRadius()}. Players are never killed
 * outright. Points for the kills are paid out a few ticks after the blast.
 */
public final class NukeStrike {

    /** Players within this range receive the blast FX. */
    private static final double FX_RANGE = 512.0;

    /**
     * Cloud lifetime in ticks sent with the FX packet; 600 ticks is 30 seconds at 20 ticks per
     * second.
     */
    private static final int CLOUD_TICKS = 600;

    /** Entity id to the {@link System#nanoTime()} it was marked as a nuke kill. */
    private static final Map<Integer, Long> NUKE_KILLS = new HashMap<>();

    /** How long a nuke-kill mark stays valid. */
    private static final long SUPPRESS_NANOS = 2000000000L;

    /**
     * Blasts waiting to have their points paid; filled by detonate, drained by tick or
     * settlePoints.
     */
    private static final List<Settlement> PENDING = new ArrayList<>();

    private NukeStrike() {}

    /**
     * Damage everything inside the falloff radius, push it away from the blast, and queue
     * the points. Runs on the impact tick.
     *
     * <p>Distances are measured to the entity's <b>bounding box</b>, not its position.
     *
     * @return the number of entities killed
     */
    public static int detonate(
            ServerLevel level, Vec3 at, @Nullable UUID owner, @Nullable Entity via) {
        NukeStats s = NukeStats.of(level.m_7654_(), owner);
        final double blastRadius = s.killRadius();
        final double fxRadius = s.falloffRadius();
        final double headlineDamage = s.maxDamage();
        // Friendly fire is read once per blast.
        final boolean corruptionSafe = !SwarmConfig.NUKE_FRIENDLY_FIRE.get();
        final double knockback = s.knockback();
        final int flames = s.igniteSeconds();
        final int flamesMobs = s.mobIgniteSeconds();
        final double playerFloor = SwarmConfig.NUKE_PLAYER_MIN_HEALTH.get();

        DamageSource cause = buildDamageSource(level, via, owner);

        int killed = 0;
        int reward = 0;
        int protectedByCorruption = 0;
        // Query box covers the falloff radius; the exact distance check below trims its corners.
        AABB box = new AABB(at, at).m_82400_(fxRadius);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            // Computed before the immunity check so immune corrupted entities can still be
            // counted.
            boolean corrupted = isCorrupted(level, e);
            if (isImmune(level, e, !corruptionSafe)) {
                // Counted so the player gets told WHY nothing died — a silent no-op reads as
                // a broken killstreak.
                if (corrupted && corruptionSafe) protectedByCorruption++;
                continue;
            }
            double dist = distanceToBox(at, e);
            // The box query is cubic, so entities in its corners are skipped here.
            if (dist > fxRadius) continue;

            boolean inKillZone = dist <= blastRadius;
            double falloff;
            if (inKillZone) {
                falloff = 1.0;
            } else {
                // Linear roll-off from the kill edge to the outer edge.
                double t = (dist - blastRadius) / Math.max(1e-4, fxRadius - blastRadius);
                falloff = Mth.m_14008_(1.0 - t, 0.0, 1.0);
            }
            float dealt = (float) (headlineDamage * falloff);

            if (e instanceof ServerPlayer sp) {
                // Players are never killed outright: health is clamped to a floor and they
                // are thrown clear.
                float hp = sp.m_21223_();
                // Health never drops below the configured floor, however large the damage.
                float after = (float) Math.max(playerFloor, hp - dealt);
                sp.m_21153_(after);
                sp.m_20254_(Math.max(0, flames));
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 80, 0));
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0));
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0));
                pushRadially(sp, at, falloff, knockback, true);
                sp.m_5661_(
                    Component.m_237115_("swarm_drones.nuke.player_saved")
                        .m_130940_(ChatFormatting.GOLD), true);
                continue;
            }

            // Anything expected to die is marked BEFORE the hit.
            boolean killOfThis = e.m_21223_() - dealt <= 0;
            // Marked before damage so whatever reacts to the death during the hit already sees it
            // as a nuke kill.
            if (killOfThis) markNukeKill(e.m_19879_());
            e.m_6469_(cause, dealt);

            // Actual survival decides the kill count and reward, not the estimate.
            if (!e.m_6084_()) {
                if (!killOfThis) markNukeKill(e.m_19879_()); // died despite the estimate
                killed++;
                reward += PointsManager.rewardFor(e);
            } else if (killOfThis) {
                NUKE_KILLS.remove(e.m_19879_()); // survived after all; drop the mark
            }

            // Skipped for fire-immune mobs.
            if (!e.m_5825_()) e.m_20254_(flamesMobs);
            pushRadially(e, at, falloff, knockback, false);
        }

        // Registered even on zero kills so settlePoints always finds an entry.
        PENDING.add(new Settlement(level, owner, level.m_46467_() + SETTLE_DELAY_TICKS, Math.max(0, reward)));

        playBlastSound(level, at);
        // One random seed per blast so every client renders the same cloud.
        float fxSeed = level.f_46441_.m_188501_() * 512f;
        for (ServerPlayer online : level.m_6907_()) {
            // Same distance as FX_RANGE, compared squared to avoid a square root.
            if (online.m_20238_(at) <= 512.0 * 512.0) {
                NetworkHandler.sendNukeFx(online, at.f_82479_, at.f_82480_, at.f_82481_, fxSeed, CLOUD_TICKS);
            }
        }

        // Only reported to an online owner; ownerless blasts say nothing.
        if (protectedByCorruption > 0 && owner != null) {
            ServerPlayer op = level.m_7654_().m_6846_().m_11259_(owner);
            if (op != null) {
                op.m_5661_(
                    Component.m_237115_("swarm_drones.nuke.corrupted_safe")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
        }

        // Vanilla particles are the fallback when custom FX is off.
        if (!SwarmConfig.customFxEnabled()) {
            level.m_8767_(ParticleTypes.f_123812_,
                at.f_82479_, at.f_82480_ + 1, at.f_82481_, 3, 2.0, 1.0, 2.0, 0.0);
            level.m_8767_(ParticleTypes.f_123755_,
                at.f_82479_, at.f_82480_ + 2, at.f_82481_, 120, 8.0, 6.0, 8.0, 0.05);
            level.m_8767_(ParticleTypes.f_123796_,
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 80, 12.0, 0.2, 12.0, 0.02);
        }

        if (s.terrainEnabled()) {
            NukeCraterJob.schedule(level, BlockPos.m_274446_(at), s.craterRadius());
        }
        return killed;
    }

    // --- Points deferral ----------------------------------------------------------------

    private static final int SETTLE_DELAY_TICKS = 5;

    /** Settles this owner's first pending entry in {@code level} right away, if there is one. */
    public static void settlePoints(ServerLevel level, @Nullable UUID owner) {
        // Removes only the first match, so with several blasts by the same owner the oldest is
        // paid first.
        Iterator<Settlement> it = PENDING.iterator();
        while (it.hasNext()) {
            Settlement s = it.next();
            // A null owner matches only entries with a null owner.
            if (s.level == level && (owner == null ? s.owner == null : owner.equals(s.owner))) {
                it.remove();
                settle(level, s);
                return;
            }
        }
    }

    private static final class Settlement {
        private final ServerLevel level;
        /** Who cashes the tally; {@code null} means nobody does. */
        @Nullable private final UUID owner;
        private final long dueAt;
        private final int reward;

        private Settlement(ServerLevel level, @Nullable UUID owner, long dueAt, int reward) {
            this.level = level;
            this.owner = owner;
            this.dueAt = dueAt;
            this.reward = reward;
        }
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;

        // Time comes from the server's overworld, so entries from other levels are compared
        // against that clock too.
        long releasable = server.m_129783_().m_46467_();

        Iterator<Settlement> it = PENDING.iterator();
        while (it.hasNext()) {
            Settlement s = it.next();
            // Example: a blast at game time 1000 is due at 1005.
            if (releasable < s.dueAt) continue;
            it.remove();
            settle(s.level, s);
        }
    }

    /** Cash the reward of {@code s}, capped by config. Always clears the kill set. */
    private static void settle(ServerLevel level, Settlement s) {
        try {
            // An empty blast pays nothing.
            if (s.reward <= 0) return;
            // Ownerless blasts have nobody to cash them.
            if (s.owner == null) return;
            // The owner must be online in this server at settle time; otherwise the reward is
            // dropped.
            ServerPlayer op = level.m_7654_().m_6846_().m_11259_(s.owner);
            if (op == null) return;

            // A negative cap is treated as 0, which pays nothing.
            int cap = Math.max(0, SwarmConfig.NUKE_POINT_CAP.get());
            int awarded = Math.min(cap, s.reward);
            if (awarded <= 0) return;

            PointsManager.add(op, awarded);

            // The message names the cap alongside the awarded amount.
            Component msg = Component.m_237110_("swarm_drones.nuke.points",
                Component.m_237113_(String.valueOf(awarded)),
                Component.m_237113_(String.valueOf(cap)))
                .m_130940_(ChatFormatting.GOLD);
            op.m_5661_(msg, false);
        } finally {
            // Runs on every exit path, including early returns, so settling a blast always empties
            // all kill marks.
            clearKillSet();
        }
    }

    public static boolean isNukeKill(int entityId) {
        Long at = NUKE_KILLS.get(entityId);
        if (at == null) return false;
        // Marks older than SUPPRESS_NANOS (2 seconds) expire and are removed on lookup.
        if (System.nanoTime() - at > SUPPRESS_NANOS) {
            NUKE_KILLS.remove(entityId);
            return false;
        }
        return true;
    }

    private static void markNukeKill(int id) {
        long now = System.nanoTime();
        // Prune stale entries so the map does not grow unbounded.
        Iterator<Map.Entry<Integer, Long>> it = NUKE_KILLS.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue() > SUPPRESS_NANOS) it.remove();
        }
        NUKE_KILLS.put(id, now);
    }

    public static void clearKillSet() {
        NUKE_KILLS.clear();
    }

    /** Drops all kill marks and pending settlements. */
    public static void clear() {
        NUKE_KILLS.clear();
        PENDING.clear();
    }

    // --- Targeting ----------------------------------------------------------------------

    /**
     * An entity the blast never hurts: drones, carriers, spectators, creative players and,
     * without friendly fire, corrupted entities.
     */
    private static boolean isImmune(ServerLevel level, LivingEntity e, boolean friendlyFire) {
        // Checked in order: drones and carriers first, then spectators, then creative players.
        if (e instanceof SwarmDroneEntity) return true;
        if (e instanceof DroneCarrierEntity) return true;
        if (e.m_5833_()) return true;
        if (e instanceof Player p && p.m_7500_()) return true;
        // Corruption is only consulted when friendly fire is off.
        return !friendlyFire && isCorrupted(level, e);
    }

    private static boolean isCorrupted(ServerLevel level, LivingEntity e) {
        return CorruptionControllerEntity.isCorrupted(level, e);
    }

    // --- Knockback ----------------------------------------------------------------------

    /**
     * Push an entity <b>radially away</b> from the blast centre with an upward lift.
     *
     * <p>{@code falloff} is 1 inside the kill radius, shrinking to 0 at the outer edge.
     */
    private static void pushRadially(
        LivingEntity e, Vec3 at, double falloff, double knockback, boolean player
    ) {
        // Players take less push.
        double scale = player ? 0.75 : 1.0;
        double dx = e.m_20185_() - at.f_82479_;
        double dz = e.m_20189_() - at.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the entity sits directly over the blast, the push defaults to the +Z direction.
        double ux = len > 1e-4 ? dx / len : 0;
        double uz = len > 1e-4 ? dz / len : 1;

        // Example: at full falloff and knockback 1, a mob gets 3.2 horizontal and 4.5 vertical; a
        // player gets 2.4 and about 3.4.
        double horizontal = 3.2 * scale * falloff * knockback;
        // The vertical lift keeps a base of 1.6 even at zero falloff, so edge entities still get
        // lifted.
        double vertical = (1.6 + 2.9 * falloff) * scale * knockback;

        e.m_5997_(ux * horizontal, vertical, uz * horizontal);
        // Marks velocity as changed so the new motion is sent to clients.
        e.f_19864_ = true;
    }

    private static double distanceToBox(Vec3 at, LivingEntity e) {
        AABB b = e.m_20191_();
        // The point on the box nearest the blast; the distance is zero when the blast is inside
        // the box.
        double x = Mth.m_14008_(at.f_82479_, b.f_82288_, b.f_82291_);
        double y = Mth.m_14008_(at.f_82480_, b.f_82289_, b.f_82292_);
        double z = Mth.m_14008_(at.f_82481_, b.f_82290_, b.f_82293_);
        double dx = at.f_82479_ - x, dy = at.f_82480_ - y, dz = at.f_82481_ - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // --- Audio --------------------------------------------------------------------------

    /** Beyond this distance the blast is silent. */
    private static final double HEAR_RANGE = 320.0;
    public static double hearRange() { return HEAR_RANGE; }

    /** Distance scale of the exponential loudness falloff. */
    private static final double FALLOFF_TAU = 90.0;

    /**
     * The blast is heard by <b>distance</b>: each player in the level gets the sound with a
     * volume scaled by {@link #distanceGain}, silent past {@link #hearRange()}.
     */
    private static void playBlastSound(ServerLevel level, Vec3 at) {
        float volume = 40f * SwarmConfig.nukeAudioVolume();
        if (volume <= 0) return;
        // Rate limited by game time so overlapping blasts do not stack booms.
        if (!SoundBudget.canPlayNukeBoom(level.m_46467_())) return;
        Holder<SoundEvent> holder = ModContent.NUKE_BLAST
            .getHolder().orElse(null);
        if (holder == null) return;

        // One seed for the whole blast, shared by every recipient's packet.
        long seed = level.f_46441_.m_188505_();
        for (ServerPlayer sp : level.m_6907_()) {
            // Measured from the player's eye position.
            double d = Math.sqrt(sp.m_146892_().m_82557_(at));
            float gain = distanceGain(d);
            if (gain <= 0) continue;
            sp.f_8906_.m_9829_((Packet<?>) new ClientboundSoundPacket(
                    holder, SoundSource.MASTER,
                    at.f_82479_, at.f_82480_, at.f_82481_, volume * gain, 1.0f, seed));
            NetworkHandler.sendSubtitle(sp, "swarm_drones.subtitle.prefix_zh",
                "swarm_drones.subtitle.nuke_blast", 60);
        }
    }

    /**
     * @return a gain that decays exponentially with distance and is tapered smoothly to
     *         zero at {@link #HEAR_RANGE}.
     */
    private static float distanceGain(double distance) {
        if (distance >= HEAR_RANGE) return 0;
        double body = Math.exp(-distance / FALLOFF_TAU);
        double t = distance / HEAR_RANGE;
        // Taper: 1 - t^6 stays near 1 for most of the range and reaches 0 at HEAR_RANGE. Example:
        // at 160 blocks body is about 0.169 and edge about 0.984.
        double edge = 1.0 - t * t * t * t * t * t;
        return (float) Math.max(0.0, body * edge);
    }

    /**
     * Credits the owner when it is a living entity in this level; otherwise an explosion
     * from the source entity; otherwise a generic source.
     */
    private static DamageSource buildDamageSource(ServerLevel level, @Nullable Entity via, @Nullable UUID owner) {
        // Resolved only in this level, so an owner elsewhere falls through to the other sources.
        Entity attacker = owner != null ? level.m_8791_(owner) : null;
        if (attacker instanceof LivingEntity le) {
            return le.m_269291_().m_269333_(le);
        }
        if (via != null) {
            return via.m_269291_().m_269104_(attacker, via);
        }
        return level.m_269111_().m_269425_();
    }
}
