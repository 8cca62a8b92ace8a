package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flesh network movement: stranded owned or bound Flesh kin standing on TFTH Flesh territory
 * are pulled back to a Flesh exit near the maiden, and a maiden carrying a mother who is stuck
 * on Flesh ground can tunnel a short way away from the threat, with a cooldown. Neither
 * happens while a non-creative, non-spectator player is close by.
 */
public final class FleshNetwork {
    private FleshNetwork() {}

    /** A unit more than 30 blocks from the maiden is considered stranded. */
    private static final double RECALL_DISTANCE_SQR = 30.0 * 30.0;
    /** Horizontal scan radius used when looking for stranded units around the maiden. */
    private static final double RECALL_SCAN = 48.0;
    /** At most this many units are pulled back per call. */
    private static final int RECALL_PER_TICK = 2;

    /** Cooldown started by a tunnel. */
    private static final int TUNNEL_COOLDOWN_TICKS = 160;

    /** Recalls stranded linked units, then tunnels with a carried mother if possible. */
    public static void schedule(FleshMaidenEntity maiden) {
        if (maiden.m_9236_().m_5776_() || !maiden.m_6084_()) return;
        recallLinkedUnits(maiden);
        tunnelWithMother(maiden);
    }

    private static void tunnelWithMother(FleshMaidenEntity maiden) {
        // Tunnelling needs all three: a carried mother, Flesh ground under the maiden, and no
        // running cooldown.
        if (!maiden.isCarryingMother() || !standsOnFlesh(maiden) || maiden.fleshTunnelCooldownActive()) return;
        LivingEntity threat = FleshMotherAlert.nearestVengeanceTarget(maiden);
        if (threat == null) threat = FleshMaidenGoals.nearestFleeThreat(maiden);
        // The threat is looked up first but the stuck check gates everything; with fewer than 20
        // stuck ticks nothing moves.
        if (maiden.getStuckTicks() < 20) return; // only a locally blocked maiden asks for the tunnel
        if (hasNearbySpectator(maiden)) return;
        Vec3 away = escapeDirection(maiden, threat);
        BlockPos landing = findFleshLanding(maiden, away);
        if (landing == null) return;
        // The cooldown starts before the teleport so the next call is already blocked even if the
        // move lands badly.
        maiden.beginFleshTunnel(TUNNEL_COOLDOWN_TICKS);
        Vec3 from = maiden.m_20182_();
        teleportPair(maiden, Vec3.m_82539_(landing));
        tunnelFx(maiden.m_9236_(), from);
        tunnelFx(maiden.m_9236_(), Vec3.m_82539_(landing));
        maiden.m_9236_().m_5594_(null, maiden.m_20183_(), SoundEvents.f_11852_,
                SoundSource.HOSTILE, 0.8f, 0.6f);
    }

    private static Vec3 escapeDirection(FleshMaidenEntity maiden, LivingEntity threat) {
        Vec3 away;
        if (threat != null) {
            away = maiden.m_20182_().m_82546_(threat.m_20182_());
            away = new Vec3(away.f_82479_, 0, away.f_82481_);
            // A threat standing directly above or below gives a near-zero horizontal vector, which
            // cannot be normalised, so the look direction is used.
            if (away.m_82556_() < 0.0001) away = new Vec3(maiden.m_20154_().f_82479_, 0, maiden.m_20154_().f_82481_);
        } else {
            away = new Vec3(maiden.m_20154_().f_82479_, 0, maiden.m_20154_().f_82481_);
            // Looking straight up or down leaves no horizontal look; +X is an arbitrary fixed
            // fallback.
            if (away.m_82556_() < 0.0001) away = new Vec3(1, 0, 0);
        }
        return away.m_82541_();
    }

    private static BlockPos findFleshLanding(FleshMaidenEntity maiden, Vec3 away) {
        Level level = maiden.m_9236_();
        if (!(level instanceof ServerLevel server)) return null;
        BlockPos firstStandable = null;
        // Tries 8, 6, 4, 2 blocks out; farther Flesh landings win, and otherwise the farthest
        // standable spot is used.
        for (int distance = 8; distance >= 2; distance -= 2) {
            BlockPos wanted = BlockPos.m_274561_(
                    maiden.m_20185_() + away.f_82479_ * distance,
                    maiden.m_20186_(),
                    maiden.m_20189_() + away.f_82481_ * distance);
            // The heightmap lookup ignores the maiden's Y, so the landing is the surface column
            // top, which may be far above or below her.
            BlockPos landing = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wanted);
            if (!server.m_46749_(landing) || !standable(server, landing)) continue;
            if (standsOnFleshAt(server, landing)) return landing;
            if (firstStandable == null) firstStandable = landing; // fallback when no Flesh landing is found
        }
        return firstStandable;
    }

    private static void teleportPair(FleshMaidenEntity maiden, Vec3 destination) {
        maiden.m_6021_(destination.f_82479_, destination.f_82480_,
                destination.f_82481_);
        maiden.m_21573_().m_26573_();
        for (Entity passenger : maiden.m_20197_()) {
            if (passenger instanceof LivingEntity living && TfthCompat.isFleshMother(living.m_6095_())) {
                // The mother is raised 0.2 blocks so she does not end up inside the maiden's feet
                // block.
                living.m_6021_(destination.f_82479_,
                        destination.f_82480_ + 0.2,
                        destination.f_82481_);
            }
        }
    }

    private static void tunnelFx(Level level, Vec3 at) {
        if (!(level instanceof ServerLevel server)) return;
        server.m_8767_(ParticleTypes.f_123760_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
                20, 0.4, 0.7, 0.4, 0.05);
        server.m_8767_(FleshMaidenGoals.BLOOD_DUST, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                14, 0.35, 0.4, 0.35, 0.02);
    }

    /** Pulls far, linked Flesh kin back to a nearby Flesh exit, farthest first. */
    private static void recallLinkedUnits(FleshMaidenEntity maiden) {
        Level level = maiden.m_9236_();
        if (!(level instanceof ServerLevel server)) return;
        // Vertical reach is a quarter of the horizontal one: 48 × 0.25 = 12 blocks.
        AABB scan = maiden.m_20191_().m_82377_(RECALL_SCAN, RECALL_SCAN * 0.25, RECALL_SCAN);
        List<LivingEntity> stranded = server.m_6443_(LivingEntity.class, scan,
                        entity -> isLinkedUnit(maiden, entity)
                                && entity.m_20280_(maiden) > RECALL_DISTANCE_SQR
                                && standsOnFlesh(entity))
                .stream().sorted(Comparator.comparingDouble((LivingEntity unit) ->
                        maiden.m_20280_(unit)).reversed()).toList();
        if (stranded.isEmpty()) return;
        BlockPos exit = fleshExitNear(maiden);
        if (exit == null) return;
        int moved = 0;
        for (LivingEntity unit : stranded) {
            if (moved >= RECALL_PER_TICK) break;
            // Skipped units do not count towards the cap; riding units stay put so they are not
            // torn off their mounts.
            if (unit.m_20159_() || hasNearbySpectator(unit)) continue;
            Vec3 from = unit.m_20182_();
            unit.m_6021_(exit.m_123341_() + 0.5, exit.m_123342_(), exit.m_123343_() + 0.5);
            // Stopping navigation keeps the unit from walking back toward its old path target.
            if (unit instanceof Mob mob) mob.m_21573_().m_26573_();
            tunnelFx(unit.m_9236_(), from);
            tunnelFx(unit.m_9236_(), Vec3.m_82539_(exit));
            moved++;
        }
        if (moved > 0) {
            maiden.m_9236_().m_5594_(null, maiden.m_20183_(), SoundEvents.f_11852_,
                    SoundSource.HOSTILE, 0.6f, 0.8f);
        }
    }

    private static boolean isLinkedUnit(FleshMaidenEntity maiden, LivingEntity entity) {
        if (!entity.m_6084_() || entity.m_213877_() || !(entity instanceof Mob)) return false;
        if (!TfthCompat.isFleshKin(entity.m_6095_())) return false;
        if (FleshSummonWaves.isOwnedBy(entity, maiden.m_20148_(), -1)) return true;
        // Servants bound to this maiden are network links too.
        return entity instanceof Mob mob && FleshServantRetinue.isBoundToMaster(mob, maiden);
    }

    /** Search a tight radius for standable Flesh territory for the grouped tunnel recall. */
    private static BlockPos fleshExitNear(FleshMaidenEntity maiden) {
        Level level = maiden.m_9236_();
        BlockPos first = null;
        for (int radius = 1; radius <= 4; radius++) {
            for (int step = 0; step < 8; step++) {
                double angle = step * (Math.PI / 4);
                // Eight compass points per ring at radii 1 to 4; rounding gives offsets such as
                // (1,0), (1,1), (0,1) on ring one.
                BlockPos wanted = maiden.m_20183_().m_7918_(
                        (int) Math.round(Math.cos(angle) * radius), 0,
                        (int) Math.round(Math.sin(angle) * radius));
                BlockPos landing = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wanted);
                if (!level.m_46749_(landing) || !standable(level, landing)) continue;
                if (standsOnFleshAt(level, landing)) return landing;
                if (first == null) first = landing;
            }
        }
        return first;
    }

    /** True when the entity is standing on (or just inside) a TFTH Flesh territory block. */
    public static boolean standsOnFlesh(LivingEntity entity) {
        return standsOnFleshAt(entity.m_9236_(), entity.m_20183_());
    }

    private static boolean standsOnFleshAt(Level level, BlockPos pos) {
        if (!level.m_46749_(pos)) return false; // never probe unloaded chunks
        BlockState at = level.m_8055_(pos);
        // Checks the block below too because entity block position is inside the feet block, which
        // for a full ground block is the air above.
        BlockState below = level.m_8055_(pos.m_7495_());
        return TfthCompat.isFleshTerritory(at) || TfthCompat.isFleshTerritory(below);
    }

    private static boolean standable(Level level, BlockPos pos) {
        BlockState ground = level.m_8055_(pos.m_7495_());
        return ground.m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_46859_(pos) && level.m_46859_(pos.m_7494_());
    }

    private static boolean hasNearbySpectator(LivingEntity entity) {
        // Despite the name, matches players who are neither spectators nor creative.
        return !entity.m_9236_().m_6443_(Player.class,
                entity.m_20191_().m_82377_(24, 16, 24),
                player -> !player.m_5833_() && !player.m_7500_()).isEmpty();
    }
}
