package cn.ixvemex.generated.swarmdrones.util;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.entity.ClusterBombEntity;
import cn.ixvemex.generated.swarmdrones.entity.EmpDeviceEntity;
import cn.ixvemex.generated.swarmdrones.entity.FireTornadoEntity;
import cn.ixvemex.generated.swarmdrones.entity.FreezeEntity;
import cn.ixvemex.generated.swarmdrones.entity.GasCloudEntity;
import cn.ixvemex.generated.swarmdrones.entity.StuckChargeEntity;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoAddon;
import cn.ixvemex.generated.swarmdrones.upgrade.ImpactMode;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side handling of every drone detonation. {@link #impact} dispatches on the loaded ammo's
 * {@link ImpactMode} to one of the per-mode handlers below — blast / thermite / incendiary / gas / emp /
 * freeze / split, plus a cosmetic zap for beam ammo — and most handlers finish through
 * {@link #sendBlastFx} so nearby clients render the matching effect.
 *
 * <p>Damage, knockback and ignition are computed from the drone's {@link SwarmStats} on the server. The
 * blast sound is sent per player by {@link #playBlastSound}, with a volume from {@link #distanceGain} that
 * drops to silence at {@link #HEAR_RANGE}.</p>
 */
public final class DroneBlast {
    /** Default blast radius. */
    public static final float RADIUS = 4.0f;
    /** Default blast damage. */
    public static final float DAMAGE = 40.0f;
    /** Knockback magnitude before the falloff. */
    private static final double KNOCKBACK = 1.2;
    /** Knockback magnitude with the Shockwave addon. */
    private static final double SHOCKWAVE_KNOCKBACK = 4.0;
    /** Effects are only sent to players within this distance, in blocks. */
    private static final double FX_RANGE = 192.0;
    /** Fire spread radius around ground zero. */
    private static final int IGNITE_RADIUS = 1;
    /** Hearing horizon for the blast sound, in blocks; at and beyond it the explosion is inaudible —
     * see {@link #distanceGain}. */
    private static final double HEAR_RANGE = 72.0;
    /** Exponential falloff scale (blocks) of the blast sound's volume. */
    private static final double FALLOFF_TAU = 24.0;

    private DroneBlast() {}

    /** Stock-stats detonation. */
    public static void detonate(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner) {
        detonate(level, source, at, owner, SwarmStats.legacy(0));
    }

    /**
     * Detonate with the given stats and no impacted target; routes through {@link #impact}.
     */
    public static void detonate(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats) {
        impact(level, source, at, owner, stats, null);
    }

    /**
     * The impact entry point. Dispatches on {@code stats.ammo().mode()} to the per-mode handler;
     * {@code primary} is an entity to prefer as the target (else {@code null} and the nearest living
     * entity is picked by {@link #pickTarget}).
     */
    public static void impact(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats,
                              @Nullable LivingEntity primary) {
        switch (stats.ammo().mode()) {
            case BLAST -> blast(level, source, at, owner, stats);
            case THERMITE -> thermite(level, source, at, owner, stats, primary);
            case INCENDIARY -> incendiary(level, source, at, owner, stats, primary);
            case GAS -> gas(level, source, at, owner, stats);
            case EMP -> emp(level, source, at, owner, stats);
            case FREEZE -> freeze(level, source, at, owner, stats);
            case SPLIT -> split(level, source, at, owner, stats);
            // Beam ammo only gets a cosmetic zap here, no damage.
            case LASER, LIGHTNING -> strayZap(level, at, stats);
            default -> {
            }
        }
    }

    /**
     * Impact of laser/lightning ammo: a one-shot burst of beam particles plus the matching zap sound at
     * the impact point, with no damage.
     */
    private static void strayZap(ServerLevel level, Vec3 at, SwarmStats stats) {
        boolean lightning = stats.ammo().mode() == ImpactMode.LIGHTNING;
        level.m_8767_(lightning ? ModContent.LIGHTNING_BEAM.get() : ModContent.LASER_BEAM.get(),
                at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.4, 0.4, 0.4, 0.1);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                lightning ? ModContent.LIGHTNING_FIRE.get() : ModContent.LASER_FIRE.get(),
                SoundSource.PLAYERS, 0.7f, lightning ? 1.15f : 1.4f);
    }

    /** Plain AoE blast — damage + knockback, optionally scattering cluster bombs. */
    private static void blast(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats) {
        double x = at.f_82479_, y = at.f_82480_, z = at.f_82481_;
        float radius = stats.ammo().radius();
        float baseDamage = baseDamage(stats);
        double knockback = stats.hasAddon(AmmoAddon.SHOCKWAVE) ? SHOCKWAVE_KNOCKBACK : KNOCKBACK;
        // Airburst removes the distance falloff.
        boolean airburst = stats.hasAddon(AmmoAddon.AIRBURST);

        DamageSource damageSource = buildDamageSource(level, source, owner);
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                t -> t != source && t.m_6084_() && !((Object) t instanceof SwarmDroneEntity))) {
            double dist = distanceToBox(x, y, z, target);
            // The box query is a cube, so its corners reach past the radius; this check trims the
            // hits to a sphere measured to each target's nearest box edge, so large mobs whose box
            // pokes into the sphere are still hit.
            if (dist > radius) continue;
            // Force falls to ~60% at the edge (damage and knockback alike); point-blank is full.
            float falloff = airburst ? 1.0f : Math.max(0.6f, (float) (1.0 - dist / radius));
            float dealt = baseDamage * falloff;
            target.m_6469_(damageSource, dealt);

            double kx = target.m_20185_() - x;
            double ky = target.m_20186_() - y;
            double kz = target.m_20189_() - z;
            double k = knockback * falloff;
            // Push points away from the impact centre, scaled by the offset, so farther targets
            // get a longer raw vector before the falloff; vertical push is halved and always gets
            // +0.35 lift, so even a target level with the blast is thrown upward.
            target.m_20256_(target.m_20184_().m_82520_(kx * k, ky * k * 0.5 + 0.35, kz * k));
            // Marks the velocity change as needing a sync so the knockback reaches the client.
            target.f_19864_ = true;
        }

        // Sent before the cluster scatter below, so the main flash goes out even when submunitions
        // follow.
        sendBlastFx(level, x, y, z, 1.0f, stats.ammo().id());
        // Slight per-detonation pitch jitter keeps rapid loads from sounding cloned.
        playBlastSound(level, x, y, z, 0.92f + level.f_46441_.m_188501_() * 0.16f, 1.0f);

        if (stats.hasAddon(AmmoAddon.CLUSTER)) {
            ClusterBombEntity.scatter(level, at, owner, stats);
        }
    }

    /**
     * One scattered submunition detonating ({@link ClusterBombEntity}) — a small, weak blast. Never
     * routes through {@link #blast}, which is what keeps cluster from recursing into itself.
     */
    public static void clusterDetonate(ServerLevel level, Entity source, Vec3 at,
                                       @Nullable UUID owner, SwarmStats stats) {
        double x = at.f_82479_, y = at.f_82480_, z = at.f_82481_;
        float radius = 1.8f;
        // One tenth of the base damage with a floor of 1; example: base 40 gives 4 per submunition
        // before falloff.
        float baseDamage = Math.max(1.0f, baseDamage(stats) * 0.1f);

        DamageSource damageSource = buildDamageSource(level, source, owner);
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                t -> t != source && t.m_6084_() && !((Object) t instanceof SwarmDroneEntity))) {
            double dist = distanceToBox(x, y, z, target);
            if (dist > radius) continue;
            // A lower 50% floor than the full blast; example at radius 1.8 and 1.2 blocks: 1 -
            // 1.2/1.8 ≈ 0.33, raised to 0.5.
            float falloff = Math.max(0.5f, (float) (1.0 - dist / radius));
            target.m_6469_(damageSource, baseDamage * falloff);
            double k = 0.42 * falloff;
            // Fixed small upward nudge instead of a vertical term scaled by offset, so stacked
            // submunitions don't launch targets high.
            target.m_20256_(target.m_20184_().m_82520_(
                    (target.m_20185_() - x) * k, 0.18, (target.m_20189_() - z) * k));
            target.f_19864_ = true;
        }
        sendBlastFx(level, x, y, z, 0.45f, stats.ammo().id());
        // Light, pitched-up thump — softer and sharper than a full detonation.
        playBlastSound(level, x, y, z, 1.22f, 0.5f);
    }

    /**
     * A small plain blast at a quarter of the base damage, without any cluster scatter.
     */
    public static void miniDetonate(ServerLevel level, Entity source, Vec3 at,
                                     @Nullable UUID owner, SwarmStats stats) {
        double x = at.f_82479_, y = at.f_82480_, z = at.f_82481_;
        float radius = 2.0f;
        // Quarter of the base damage, floor 1; example: base 40 gives 10 before falloff.
        float baseDamage = Math.max(1.0f, baseDamage(stats) * 0.25f);

        DamageSource damageSource = buildDamageSource(level, source, owner);
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                t -> t != source && t.m_6084_() && !((Object) t instanceof SwarmDroneEntity))) {
            double dist = distanceToBox(x, y, z, target);
            if (dist > radius) continue;
            float falloff = Math.max(0.6f, (float) (1.0 - dist / radius));
            target.m_6469_(damageSource, baseDamage * falloff);
            double k = 0.6 * falloff;
            target.m_20256_(target.m_20184_().m_82520_(
                    (target.m_20185_() - x) * k, 0.22, (target.m_20189_() - z) * k));
            target.f_19864_ = true;
        }
        sendBlastFx(level, x, y, z, 0.5f, stats.ammo().id());
        playBlastSound(level, x, y, z, 1.25f, 0.55f);
    }

    // ---------------- stuckable (thermite / incendiary / gas) ----------------

    /**
     * Sticks a thermite charge ({@link StuckChargeEntity}) to the target, with no AoE splash. With no
     * target it only plays a fizzle: the stick sound plus a small particle burst.
     */
    private static void thermite(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner,
                                 SwarmStats stats, @Nullable LivingEntity primary) {
        // Primary is honoured up to 12 blocks (twice 6); otherwise the nearest living entity
        // within 6 is used.
        LivingEntity target = pickTarget(level, source, at, primary, 6.0);
        float perPulse = baseDamage(stats);
        // At least one second of burn even when the ammo reports zero or less.
        int seconds = Math.max(1, stats.ammo().burnSeconds());
        if (target == null) {
            // Fizzle: no charge to attach, just a softer, lower sound and a few particles.
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModContent.THERMITE_STICK.get(),
                    SoundSource.PLAYERS, 0.85f, 0.86f);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.22, 0.20, 0.22, 0.12);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.18, 0.14, 0.18, 0.0);
            return;
        }
        // A token hit, then the charge is attached to the target.
        target.m_6469_(buildDamageSource(level, source, owner), 1.0f);
        StuckChargeEntity.stick(level, target, at, owner, StuckChargeEntity.Mode.THERMITE, seconds, perPulse);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModContent.THERMITE_STICK.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_, SoundSource.PLAYERS, 0.7f, 1.35f);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 18, 0.18, 0.22, 0.18, 0.18);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.12, 0.16, 0.12, 0.02);
        level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.14, 0.18, 0.14, 0.02);
    }

    /**
     * The fire-area payload: hits and ignites every living entity in the radius, then — with the White
     * Phosphorus or Sticky Fire addon — sticks a burning charge to the target. Places fire on the ground
     * ({@link #igniteFootprint}) when the game rule allows it, and spawns a fire tornado with the
     * Fire-Tornado addon.
     */
    private static void incendiary(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner,
                                   SwarmStats stats, @Nullable LivingEntity primary) {
        double x = at.f_82479_, y = at.f_82480_, z = at.f_82481_;
        float radius = stats.ammo().radius();
        boolean sticky = stats.hasAddon(AmmoAddon.STICKY_FIRE);
        boolean whitePhosphorus = stats.hasAddon(AmmoAddon.WHITE_PHOSPHORUS);
        boolean fireTornado = stats.hasAddon(AmmoAddon.FIRE_TORNADO);
        // Sticky Fire makes everything caught in the burst burn longer.
        int burn = Math.max(3, Math.round(stats.ammo().burnSeconds() * (sticky ? 1.6f : 1.0f)));
        float dealt = baseDamage(stats);

        DamageSource fire = fireDamageSource(level, source, owner);
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                t -> t != source && t.m_6084_() && !((Object) t instanceof SwarmDroneEntity))) {
            if (distanceToBox(x, y, z, target) > radius) continue;
            target.m_6469_(fire, dealt);
            // Fire-immune targets still take the burst hit but aren't set alight.
            if (!target.m_5825_()) target.m_20254_(burn);
        }

        // White Phosphorus or Sticky Fire additionally sticks a burning charge to the target, if one is
        // found and it isn't fire immune.
        LivingEntity target = pickTarget(level, source, at, primary, 6.0);
        if (target != null && !target.m_5825_()) {
            // White Phosphorus takes precedence when both addons are present; only one charge is
            // ever stuck.
            if (whitePhosphorus) {
                StuckChargeEntity.stick(level, target, at, owner, StuckChargeEntity.Mode.WHITE_PHOSPHORUS, burn, baseDamage(stats));
            } else if (sticky) {
                StuckChargeEntity.stick(level, target, at, owner, StuckChargeEntity.Mode.NAPALM, burn, baseDamage(stats));
            }
        }

        // Fire on the ground where it lands, only when the game rule allows it.
        if (level.m_46469_().m_46207_(GameRules.f_46131_)) {
            igniteFootprint(level, x, y, z);
        }
        // Fire-Tornado: spawn a fire tornado on the ground at the impact.
        if (fireTornado) {
            // Ground height is looked up so the tornado starts on the surface even for an airburst
            // impact.
            FireTornadoEntity.spawn(level, new Vec3(x, groundY(level, x, y, z), z), owner);
        }
        level.m_6263_(null, x, y, z, ModContent.INCENDIARY_SHATTER.get(), SoundSource.PLAYERS,
                1.15f, 0.94f + level.f_46441_.m_188501_() * 0.12f);
        level.m_8767_(ParticleTypes.f_123744_, x, y, z, 28, 1.2, 0.5, 1.2, 0.08);
        level.m_8767_(ParticleTypes.f_123755_, x, y + 0.4, z, 12, 0.8, 0.7, 0.8, 0.03);
        level.m_8767_(ParticleTypes.f_123756_, x, y, z, 10, 1.0, 0.25, 1.0, 0.0);
        level.m_8767_(ParticleTypes.f_123797_, x, y + 0.1, z, 12, 1.0, 0.12, 1.0, 0.05);
        // Power 0 means the vanilla fallback draws nothing here; incendiary relies on its own
        // particles above.
        sendBlastFx(level, x, y, z, 0.0f, stats.ammo().id());
    }

    /**
     * Places fire on top of the ground in the columns within {@link #IGNITE_RADIUS} of the impact, where
     * the spot above the ground is air and fire can survive there.
     */
    private static void igniteFootprint(ServerLevel level, double x, double y, double z) {
        BlockState fire = Blocks.f_50083_.m_49966_();
        for (int dx = -IGNITE_RADIUS; dx <= IGNITE_RADIUS; dx++) {
            for (int dz = -IGNITE_RADIUS; dz <= IGNITE_RADIUS; dz++) {
                // Walk down the column from two blocks above the impact to the first non-air block; the
                // flame goes one up from it.
                BlockPos floor = BlockPos.m_274561_(x + dx, y, z + dz);
                // Scans from 2 above to 6 below the impact; a column that is all air in that span
                // gets no fire.
                for (int step = 2; step >= -6; step--) {
                    BlockPos pos = floor.m_7918_(0, step, 0);
                    if (level.m_46859_(pos)) continue; // keep stepping down
                    BlockPos flamePos = pos.m_7494_();
                    // Fire is placed only where the block above the ground is air and the fire
                    // state can survive there.
                    if (level.m_46859_(flamePos) && fire.m_60710_(level, flamePos)) {
                        level.m_46597_(flamePos, fire);
                    }
                    // Stop at the first solid block even when no fire was placed, so fire never
                    // lands under an overhang further down.
                    break; // ground found — this column is done
                }
            }
        }
    }

    /**
     * The gas payload: spawns a {@link GasCloudEntity} on the ground at the impact, plays the release
     * sound and sends the cloud visuals to nearby players via {@link NetworkHandler#sendGasFx}, plus a
     * few server-side particles.
     */
    private static void gas(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats) {
        double x = at.f_82479_, z = at.f_82481_;
        double ySurf = groundY(level, x, at.f_82480_, z);
        float radius = stats.ammo().radius();
        // Seconds converted to ticks (20 per second) with a 40-tick floor; example: 0 poison
        // seconds still gives a 2-second cloud.
        int duration = Math.max(40, stats.ammo().poisonSeconds() * 20);
        Entity ownerEntity = owner != null ? level.m_8791_(owner) : null;
        // The cloud is credited to the owner when it is loaded and living, otherwise to the source
        // if that is living, else to nobody.
        LivingEntity summoner = ownerEntity instanceof LivingEntity le ? le
                : (source instanceof LivingEntity se ? se : null);
        boolean corruption = stats.hasAddon(AmmoAddon.CORRUPTION);
        GasCloudEntity cloud = GasCloudEntity.spawn(level, x, ySurf + 0.55, z, radius,
                duration, baseDamage(stats), stats.ammo().tint(), summoner, corruption);
        // The cloud is added to the world here after being built by spawn.
        level.m_7967_(cloud);

        level.m_6263_(null, x, ySurf, z, ModContent.GAS_RELEASE.get(), SoundSource.PLAYERS,
                1.1f, 0.92f + level.f_46441_.m_188501_() * 0.14f);
        // Client cloud visuals: one packet per player in range.
        float seed = level.f_46441_.m_188501_() * 512f;
        for (ServerPlayer player : level.m_6907_()) {
            // Compared squared against 192² to avoid a square root per player.
            if (player.m_20275_(x, ySurf, z) > FX_RANGE * FX_RANGE) continue;
            NetworkHandler.sendGasFx(player, x, ySurf, z, radius, duration, stats.ammo().tint(), seed);
        }
        level.m_8767_(ParticleTypes.f_123763_, x, ySurf + 0.2, z,
                10, radius * 0.5f, 0.12, radius * 0.5f, 0.02);
    }

    /**
     * Top of the ground near the given point: scanning from one block above down to six below, the first
     * non-air block with air above it. Falls back to {@code y} if none is found.
     */
    private static double groundY(ServerLevel level, double x, double y, double z) {
        BlockPos base = BlockPos.m_274561_(x, y, z);
        for (int step = 1; step >= -6; step--) {
            BlockPos pos = base.m_7918_(0, step, 0);
            // Returns the top face of the solid block (its y plus one), so callers get a surface
            // height rather than a block index.
            if (!level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) return pos.m_123342_() + 1.0;
        }
        // With no surface found within the scan, the impact height is kept, so the payload may
        // spawn in mid-air.
        return y;
    }

    /** The EMP: places an {@link EmpDeviceEntity} on the ground, with a deployment sound and particles. */
    private static void emp(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats) {
        double x = at.f_82479_, y = at.f_82480_, z = at.f_82481_;
        double ySurf = groundY(level, x, y, z);
        EmpDeviceEntity.place(level, new Vec3(x, ySurf + 0.2, z), owner);
        level.m_6263_(null, x, ySurf, z,
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 0.55f);
        level.m_8767_(ParticleTypes.f_175830_, x, ySurf + 0.3, z, 30, 0.8, 0.3, 0.8, 0.12);
        level.m_8767_(ParticleTypes.f_123810_, x, ySurf + 0.4, z, 12, 0.5, 0.2, 0.5, 0.02);
    }

    /** The freeze: freezes the nearest target ({@link FreezeEntity}), with a sound and particle burst at
     * the impact. */
    private static void freeze(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats) {
        // No primary is passed, so freeze always goes to the nearest entity within 6 blocks, never
        // a directly hit one.
        LivingEntity target = pickTarget(level, source, at, null, 6.0);
        if (target != null) FreezeEntity.freeze(level, target, owner);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_,
                SoundSource.PLAYERS, 0.9f, 1.6f);
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 1.2, 0.6, 1.2, 0.02);
        level.m_8767_(ParticleTypes.f_123754_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 16, 0.8, 0.4, 0.8, 0.04);
        sendBlastFx(level, at.f_82479_, at.f_82480_, at.f_82481_, 0.0f, stats.ammo().id());
    }

    /** Split-Shot: spawns mini drones at the impact ({@link SwarmDroneEntity#spawnMiniSplits}); no sound
     * or particles of its own. */
    private static void split(ServerLevel level, Entity source, Vec3 at, @Nullable UUID owner, SwarmStats stats) {
        // Pass the source drone's session on to the minis (0 when the source isn't a swarm drone).
        long sessionId = (source instanceof SwarmDroneEntity core) ? core.getSessionId() : 0L;
        SwarmDroneEntity.spawnMiniSplits(level, at, owner, sessionId, stats);
    }

    // ---------------- shared helpers ----------------

    /** Stats damage times the ammo's damage multiplier (never below 1). */
    private static float baseDamage(SwarmStats stats) {
        // Example: damage 8 with multiplier 0.5 gives 4; a zero or negative product still yields
        // 1.
        return Math.max(1.0f, stats.damage() * stats.ammo().damageMul());
    }

    /** Horizontal distance from the given column to the entity's edge (centre distance minus half its width). */
    private static double horizontalDistance(double x, double z, LivingEntity e) {
        double dx = e.m_20185_() - x;
        double dz = e.m_20189_() - z;
        // Can be negative when the column lies inside the entity's half-width.
        return Math.sqrt(dx * dx + dz * dz) - e.m_20205_() * 0.5;
    }

    /**
     * The explicit impact target if it is alive and within twice {@code extraRange} of the impact,
     * otherwise the nearest living entity (not a swarm drone) within {@code extraRange}.
     */
    @Nullable
    private static LivingEntity pickTarget(ServerLevel level, Entity source, Vec3 at,
                                           @Nullable LivingEntity primary, double extraRange) {
        if (primary != null && primary.m_6084_() && primary != source
                && primary.m_20238_(at) <= extraRange * extraRange * 4.0) {
            return primary;
        }
        List<LivingEntity> near = level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(extraRange),
                t -> t != source && t.m_6084_() && !((Object) t instanceof SwarmDroneEntity));
        if (near.isEmpty()) return null;
        // Sorted by squared centre distance, so ties and ordering match true distance without
        // square roots.
        near.sort(Comparator.comparingDouble(t -> t.m_20238_(at)));
        return near.get(0);
    }

    /** Distance from the point to the nearest point of the entity's bounding box (0 when inside). */
    private static double distanceToBox(double x, double y, double z, LivingEntity e) {
        AABB box = e.m_20191_();
        // Clamping the point into the box gives its nearest box point; inside the box all deltas
        // are zero.
        double cx = Mth.m_14008_(x, box.f_82288_, box.f_82291_);
        double cy = Mth.m_14008_(y, box.f_82289_, box.f_82292_);
        double cz = Mth.m_14008_(z, box.f_82290_, box.f_82293_);
        double dx = x - cx, dy = y - cy, dz = z - cz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Sends the detonation effect to players within {@link #FX_RANGE}. With custom FX enabled each gets
     * a {@link NetworkHandler#sendBlastFx} packet carrying {@code power}, a random seed and the ammo id;
     * otherwise only {@code power > 0} detonations fall back to vanilla particles ({@link #burst}).
     */
    private static void sendBlastFx(ServerLevel level, double x, double y, double z, float power, int ammoId) {
        // One seed per detonation shared by every recipient so all clients draw the same effect.
        float seed = level.f_46441_.m_188501_() * 512f;
        boolean custom = SwarmConfig.customFxEnabled();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) > FX_RANGE * FX_RANGE) continue;
            if (custom) {
                NetworkHandler.sendBlastFx(player, x, y, z, power, seed, ammoId);
            } else if (power > 0f) {
                burst(level, player, x, y, z);
            }
        }
    }

    // ---------------- explosion sound ----------------

    /**
     * Sends the blast sound to each player in hearing range, with the volume scaled by
     * {@link #distanceGain} from the player's eye position. All players share one sound seed.
     */
    private static void playBlastSound(ServerLevel level, double x, double y, double z, float pitch,
            float volumeScale) {
        // Skip the sound when the registry holder isn't available.
        Holder<SoundEvent> sound = ModContent.DRONE_EXPLODE.getHolder().orElse(null);
        if (sound == null) return;
        // Capped at 1 so a high config volume can't exceed full loudness; a config of 0 mutes
        // every blast.
        float base = Math.min(1.0f, SwarmConfig.explodeVolume() * volumeScale);
        if (base <= 0f) return;
        // One seed for all players so each hears the same sound variant.
        long seed = level.f_46441_.m_188505_();
        for (ServerPlayer player : level.m_6907_()) {
            // Measured from the eye position, not the feet.
            double dist = Math.sqrt(player.m_146892_().m_82531_(x, y, z));
            float gainCurve = distanceGain(dist);
            if (gainCurve <= 0f) continue; // beyond the hearing horizon — inaudible, send nothing
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    sound, SoundSource.HOSTILE, x, y, z, base * gainCurve, pitch, seed));
        }
    }

    /**
     * Loudness at {@code distance} blocks: an exponential body {@code exp(-d/FALLOFF_TAU)} multiplied by
     * an edge term {@code 1 - t⁶} ({@code t = d/HEAR_RANGE}) that stays near 1 until close to
     * {@link #HEAR_RANGE} and reaches 0 there. Zero at and beyond {@link #HEAR_RANGE}.
     */
    private static float distanceGain(double distance) {
        if (distance >= HEAR_RANGE) return 0f;
        double d = distance, t = d / HEAR_RANGE;
        // Example at 24 blocks: body = e⁻¹ ≈ 0.37; t = 1/3, t⁶ ≈ 0.0014, so the result is ≈ 0.37.
        double body = Math.exp(-d / FALLOFF_TAU);
        // Near the horizon the edge term takes over; at 60 blocks t ≈ 0.83, t⁶ ≈ 0.33, body ≈
        // 0.082, gain ≈ 0.055.
        double cliff = 1.0 - (t * t * t * t * t * t);
        // Clamp kept for safety; with distance below HEAR_RANGE both factors are already
        // non-negative.
        return (float) Math.max(0.0, body * cliff);
    }

    /** Damage credited to the owner as a mob attack when it's a living entity, otherwise an explosion
     * source. */
    private static DamageSource buildDamageSource(ServerLevel level, Entity source, @Nullable UUID owner) {
        Entity src = owner != null ? level.m_8791_(owner) : null;
        if (src instanceof LivingEntity living) {
            // A living owner gets a mob-attack source so kills and aggro are credited to it.
            return source.m_269291_().m_269333_(living);
        }
        // An unloaded or non-living owner leaves src null or non-living, giving an explosion
        // source caused by the drone.
        return source.m_269291_().m_269104_(src, source);
    }

    /** A fire-typed source for the burst, caused by the drone and credited to the owner. */
    private static DamageSource fireDamageSource(ServerLevel level, Entity source, @Nullable UUID owner) {
        Entity src = owner != null ? level.m_8791_(owner) : null;
        // Same owner lookup as above; src is null when the owner is absent or unloaded.
        return new DamageSource(level.m_269111_().m_269549_().m_269150_(), source, src);
    }

    /**
     * Vanilla-particle fallback for the detonation effect, sent to one player when custom FX are off.
     */
    private static void burst(ServerLevel level, ServerPlayer player, double x, double y, double z) {
        level.m_8624_(player, ParticleTypes.f_123744_, true, x, y, z, 16, 0.35, 0.35, 0.35, 0.14);
        level.m_8624_(player, ParticleTypes.f_123756_, true, x, y, z,  6, 0.30, 0.30, 0.30,  0.0);
        level.m_8624_(player, ParticleTypes.f_123796_, true, x, y - 0.35, z, 26, 1.25, 0.02, 1.25, 0.16);
        level.m_8624_(player, ParticleTypes.f_123755_, true, x, y + 0.40, z, 12, 0.45, 0.90, 0.45, 0.06);
        level.m_8624_(player, ParticleTypes.f_123797_, true, x, y, z,  8, 0.50, 0.60, 0.50, 0.40);
        level.m_8624_(player, ParticleTypes.f_123810_, true, x, y, z,  8, 0.90, 0.90, 0.90, 0.05);
    }
}
