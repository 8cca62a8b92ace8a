/*
 * Moves the sword boss on the server by teleport and pathing. tryTeleport blinks it to a spot
 * beside a distant target, and tryDetour paths it sideways around an obstacle. recoverFromVoid and
 * recoverFromSky pull it back from below the world or from above a height cap. Every candidate
 * spot is checked by safe, and teleports also pass through a Forge EntityTeleportEvent, with the
 * possibly changed target rechecked afterwards. The recovery paths share the boss's remembered
 * safe position and fall back to spots around its owner, while the Omega height cap from
 * omegaCeiling also limits blade motion and velocity.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

/** Validated teleport, recovery and detour movement for the boss. */
public final class MyriadBossMovement {
    private MyriadBossMovement() {
    }

    /**
     * Teleporting is only tried when the target is farther away than this, so the boss does not
     * blink while it is already within striking reach.
     */
    public static double teleportThreshold() {
        return Math.max(MyriadBossConfig.REACH.get(), MyriadBossConfig.MOVE_MIN_RANGE.get());
    }

    /**
     * Runs on the server, since the level is cast to ServerLevel; a failed precondition, a
     * cancelled event or an invalid event target ends the attempt without a move.
     */
    public static void tryTeleport(MyriadBossPlayer player) {
        MyriadSwordBoss boss = player.boss();
        LivingEntity target = boss.m_5448_();
        if (!MyriadBossConfig.SPECIAL_MOVE.get() || !boss.canFight(target) || boss.charging() || !boss.m_142582_(target)) return;
        if (boss.m_20280_(target) <= Math.pow(teleportThreshold(), 2)) return;
        if (boss.m_20280_(target) > Math.pow(MyriadBossConfig.MOVE_RANGE.get(), 2)) return;

        // This is the boss's angle as seen from the target, so an offset of 0 puts the landing
        // spot on the boss's own side of the target.
        double currentAngle = Math.atan2(boss.m_20189_() - target.m_20189_(), boss.m_20185_() - target.m_20185_());
        double sideways = boss.m_217043_().m_188499_() ? 1.0D : -1.0D;
        // Candidate angles in the order tried: the boss's own side when it is farther than 5
        // blocks (squared distance 25), otherwise a random flank first, then both flanks, and last
        // the far side behind the target.
        double[] offsets = {
                boss.m_20280_(target) > 25.0D ? 0.0D : sideways * Math.PI / 2.0D,
                sideways * Math.PI / 2.0D,
                -sideways * Math.PI / 2.0D,
                Math.PI
        };
        // The landing radius is the combat spacing capped at 65% of reach and never below one
        // block; for example, spacing 4 and reach 5 give min(4, 3.25) = 3.25.
        double radius = Math.max(1.0D, Math.min(MyriadBossConfig.COMBAT_SPACING.get(), MyriadBossConfig.REACH.get() * 0.65D));
        for (double offset : offsets) {
            Vec3 around = target.m_20182_().m_82520_(
                    Math.cos(currentAngle + offset) * radius, 0.0D, Math.sin(currentAngle + offset) * radius);
            // Vertical nudges let a spot on uneven ground still find a floor, and the first spot
            // that passes every check is used.
            for (double dy : new double[]{0.0D, 0.5D, 1.0D, -0.5D, -1.0D, 2.0D}) {
                Vec3 destination = around.m_82520_(0.0D, dy, 0.0D);
                // Spots within one block of the boss are skipped because they would barely move
                // it.
                if (destination.m_82557_(boss.m_20182_()) < 1.0D || !validMove(boss, destination)) continue;

                var event = new EntityTeleportEvent.TeleportCommand(boss, destination.f_82479_, destination.f_82480_, destination.f_82481_);
                // A cancelled event ends the whole attempt rather than moving on to the next spot,
                // and the same happens when a listener's changed target fails validation.
                if (MinecraftForge.EVENT_BUS.post(event)) return;
                destination = event.getTarget();
                if (!validMove(boss, destination)) return;

                ServerLevel level = (ServerLevel) boss.m_9236_();
                // These particles mark the departure point, so they are sent before the move.
                level.m_8767_(ParticleTypes.f_123760_, boss.m_20185_(), boss.m_20186_() + 1.0D, boss.m_20189_(), 16, 0.3D, 0.6D, 0.3D, 0.05D);
                boss.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
                // Stopping navigation and clearing motion and fall distance keeps the old path and
                // momentum from carrying over after the jump.
                boss.m_21573_().m_26573_();
                boss.m_20256_(Vec3.f_82478_);
                boss.m_183634_();
                boss.m_6853_(true);
                // The MyriadBossPlayer is moved to the boss's new position and its motion cleared,
                // so the two stay in step.
                player.m_146884_(boss.m_20182_());
                player.m_20256_(Vec3.f_82478_);
                player.m_6853_(true);
                // Turns the boss toward the target's eyes: yaw is atan2(dz, dx) in degrees minus
                // 90, and pitch is the negated elevation angle; for example, a target straight
                // along +Z gives 90 - 90 = 0 yaw.
                Vec3 toTarget = target.m_146892_().m_82546_(boss.m_146892_());
                float yaw = (float) (Math.toDegrees(Math.atan2(toTarget.f_82481_, toTarget.f_82479_)) - 90.0D);
                float pitch = (float) -Math.toDegrees(Math.atan2(toTarget.f_82480_,
                        Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_)));
                boss.m_146922_(yaw);
                boss.m_146926_(pitch);
                // Head and body yaw are set as well, so the model does not visibly turn after it
                // arrives.
                boss.m_5616_(yaw);
                boss.f_20883_ = yaw;
                player.syncPose();
                level.m_8767_(ParticleTypes.f_123789_, boss.m_20185_(), boss.m_20186_() + 1.0D, boss.m_20189_(), 16, 0.3D, 0.6D, 0.3D, 0.05D);
                level.m_5594_(null, boss.m_20183_(), SoundEvents.f_11757_, SoundSource.HOSTILE, 0.7F, 1.15F);
                return;
            }
        }
    }

    /**
     * Acts only on the server, and only for a boss that is alive and not removed.
     */
    public static void recoverFromVoid(MyriadSwordBoss boss) {
        if (boss.m_9236_().f_46443_ || !boss.m_6084_() || boss.m_213877_()) return;
        // Every 10 ticks, while the boss is grounded on a floored spot, its current position is
        // stored as the recovery anchor.
        if (boss.m_20096_() && boss.f_19797_ % 10 == 0 && safe(boss, boss.m_20182_(), true)) {
            boss.rememberSafePosition();
        }
        // Recovery starts only once the boss is more than 8 blocks below the minimum build height;
        // for example, a minimum of -64 means a Y below -72.
        if (boss.m_20186_() >= boss.m_9236_().m_141937_() - 8) return;
        // While the boss is that low, motion and fall distance are cleared on every call, but a
        // teleport is attempted only every 20 ticks.
        boss.m_20256_(Vec3.f_82478_);
        boss.m_183634_();
        if (boss.f_19797_ % 20 != 0) return;
        Vec3 destination = boss.lastSafePosition();
        // If the stored anchor is missing or no longer safe, a spot near the owner is tried
        // instead; if neither works, the boss stays put until a later attempt.
        if (!safe(boss, destination, true)) destination = recoveryNearOwner(boss);
        if (destination == null) return;
        var event = new EntityTeleportEvent.TeleportCommand(boss, destination.f_82479_, destination.f_82480_, destination.f_82481_);
        if (MinecraftForge.EVENT_BUS.post(event) || !safe(boss, event.getTarget(), true)) return;
        destination = event.getTarget();
        boss.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        boss.m_6853_(true);
        // The new position becomes the anchor straight away.
        boss.rememberSafePosition();
        boss.resetAfterVoidRecovery();
    }

    /**
     * Returns null when the owner is not found on the server, is dead or is in another level.
     */
    private static Vec3 recoveryNearOwner(MyriadSwordBoss boss) {
        ServerLevel level = (ServerLevel) boss.m_9236_();
        var player = boss.ownerId().map(id -> level.m_7654_().m_6846_().m_11259_(id)).orElse(null);
        if (player == null || !player.m_6084_() || player.m_9236_() != level) return null;

        // Searches rings of 2, 4 and 6 blocks in eight directions 45 degrees apart, each with
        // vertical offsets, and returns the first floored safe spot, so nearer rings win.
        for (int radius : new int[]{2, 4, 6}) {
            for (int i = 0; i < 8; i++) {
                Vec3 around = player.m_20182_().m_82520_(
                        Math.cos(i * Math.PI / 4.0D) * radius, 0.0D, Math.sin(i * Math.PI / 4.0D) * radius);
                for (double dy : new double[]{0.0D, 1.0D, -1.0D, 2.0D, -2.0D}) {
                    Vec3 position = around.m_82520_(0.0D, dy, 0.0D);
                    if (safe(boss, position, true)) return position;
                }
            }
        }
        return null;
    }

    /** Highest Y the Omega form may reach: eight blocks above the ground below it or below its target. */
    private static double omegaCeiling(MyriadSwordBoss boss) {
        Vec3 anchor = boss.lastSafePosition();
        // The floor defaults to the anchor's Y, or to the minimum build height when there is no
        // anchor.
        double floor = anchor == null ? boss.m_9236_().m_141937_() : anchor.f_82480_;
        // If the boss's chunk is loaded, a downward ray of up to 16 blocks finds the block under
        // it and replaces the default floor.
        if (boss.m_9236_().m_46805_(BlockPos.m_274446_(boss.m_20182_()))) {
            var hit = boss.m_9236_().m_45547_(new ClipContext(boss.m_20182_().m_82520_(0, 0.05, 0),
                    boss.m_20182_().m_82520_(0, -16, 0), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, boss));
            if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) floor = hit.m_82450_().f_82480_;
        }
        LivingEntity target = boss.m_5448_();
        // A grounded, fightable target in a loaded chunk can raise the floor to the ground under
        // the target, so the boss may rise 8 blocks above a target standing higher than itself.
        if (target != null && target.m_20096_() && boss.canFight(target)
                && boss.m_9236_().m_46805_(BlockPos.m_274446_(target.m_20182_()))) {
            var hit = boss.m_9236_().m_45547_(new ClipContext(target.m_20182_().m_82520_(0, 0.05, 0),
                    target.m_20182_().m_82520_(0, -2, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
            if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
                floor = Math.max(floor, hit.m_82450_().f_82480_);
            }
        }
        // The ceiling is also capped so the boss's box stays at least a block below the build
        // limit; for example, a floor of 64 gives a ceiling of 72.
        return Math.min(boss.m_9236_().m_151558_() - boss.m_20206_() - 1.0F, floor + 8.0D);
    }

    /** Checks whether blade-driven motion may place the boss at the position. */
    public static boolean acceptsBladePosition(MyriadSwordBoss boss, Vec3 position) {
        // Blade motion needs no floor below, only a box that fits, plus the height cap when the
        // boss is in Omega form.
        return (!boss.isOmega() || position.f_82480_ <= omegaCeiling(boss)) && safe(boss, position, false);
    }

    /** Limits only the vertical component for Omega; non-finite motion becomes zero. */
    public static Vec3 limitOmegaMotion(MyriadSwordBoss boss, Vec3 motion) {
        if (!boss.isOmega()) return motion;
        if (!Double.isFinite(motion.f_82479_) || !Double.isFinite(motion.f_82480_)
                || !Double.isFinite(motion.f_82481_)) return Vec3.f_82478_;
        return new Vec3(motion.f_82479_,
                MyriadFlightRules.verticalSpeed(boss.m_20186_(), omegaCeiling(boss), motion.f_82480_),
                motion.f_82481_);
    }

    public static void recoverFromSky(MyriadSwordBoss boss) {
        // Clamps vertical motion on every call and turns gravity back on; a teleport back is tried
        // only every 20 ticks, and only when the flight rules report that a return is needed.
        if (!boss.isOmega() || boss.m_9236_().f_46443_ || !boss.m_6084_() || boss.m_213877_()) return;

        boss.m_20256_(limitOmegaMotion(boss, boss.m_20184_()));
        boss.m_20242_(false);
        if (!MyriadFlightRules.needsReturn(boss.m_20186_(), omegaCeiling(boss)) || boss.f_19797_ % 20 != 0) return;

        Vec3 destination = boss.lastSafePosition();
        if (!safe(boss, destination, true)) destination = recoveryNearOwner(boss);
        if (destination == null) return;
        var event = new EntityTeleportEvent.TeleportCommand(boss, destination.f_82479_, destination.f_82480_, destination.f_82481_);
        // Besides the usual checks, a listener's target above the ceiling also aborts the return.
        if (MinecraftForge.EVENT_BUS.post(event) || !safe(boss, event.getTarget(), true)
                || event.getTarget().f_82480_ > omegaCeiling(boss)) return;
        destination = event.getTarget();
        boss.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        boss.m_20256_(Vec3.f_82478_);
        boss.m_183634_();
        boss.m_6853_(true);
        boss.rememberSafePosition();
        boss.resetAfterVoidRecovery();
    }

    public static boolean tryDetour(MyriadSwordBoss boss, LivingEntity target) {
        // Here the angle points from the boss to the target, so offsets of ±90 degrees step 3
        // blocks to either side and an offset of PI steps back away from the target.
        double angle = Math.atan2(target.m_20189_() - boss.m_20189_(), target.m_20185_() - boss.m_20185_());
        double side = boss.m_217043_().m_188499_() ? 1.0D : -1.0D;
        double[] offsets = {side * Math.PI / 2.0D, -side * Math.PI / 2.0D, Math.PI};
        for (double offset : offsets) {
            Vec3 near = boss.m_20182_().m_82520_(Math.cos(angle + offset) * 3.0D, 0.0D, Math.sin(angle + offset) * 3.0D);
            for (double dy : new double[]{0.0D, 1.0D, -1.0D}) {
                Vec3 point = near.m_82520_(0.0D, dy, 0.0D);
                if (!safe(boss, point, true)) continue;
                var path = boss.m_21573_().m_7864_(BlockPos.m_274446_(point), 0);
                // The first floored spot with a path that reaches it and that navigation accepts
                // wins; true means the boss is now walking the detour.
                if (path != null && path.m_77403_() && boss.m_21573_().m_26536_(path, 1.0D)) return true;
            }
        }
        return false;
    }

    /**
     * A destination must be safe with a floor, lie within the move range of the boss, and be
     * visible from the boss's eyes to eye height at the spot, so a wall between them rejects it.
     */
    private static boolean validMove(MyriadSwordBoss boss, Vec3 destination) {
        if (!safe(boss, destination, true)) return false;
        if (destination.m_82557_(boss.m_20182_()) > Math.pow(MyriadBossConfig.MOVE_RANGE.get(), 2)) return false;
        HitResult hit = boss.m_9236_().m_45547_(new ClipContext(boss.m_146892_(),
                destination.m_82520_(0.0D, boss.m_20192_(), 0.0D), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, boss));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /** The boss's box must fit at the destination in loaded space inside the border; optionally a floor must lie just below. */
    public static boolean safe(MyriadSwordBoss boss, Vec3 destination, boolean requireFloor) {
        // Null or non-finite coordinates are rejected before any box is built.
        if (destination == null || !Double.isFinite(destination.f_82479_)
                || !Double.isFinite(destination.f_82480_) || !Double.isFinite(destination.f_82481_)) return false;
        Level level = boss.m_9236_();
        // The box is the boss's current bounding box shifted to the destination.
        AABB box = boss.m_20191_().m_82383_(destination.m_82546_(boss.m_20182_()));
        // The lower corner is taken one block below the box, so the floor row must also be loaded
        // and inside the border.
        BlockPos minPos = BlockPos.m_274561_(box.f_82288_, box.f_82289_ - 1.0D, box.f_82290_);
        BlockPos maxPos = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        if (box.f_82289_ < level.m_141937_() || box.f_82292_ >= level.m_151558_()
                || !level.m_46832_(minPos, maxPos) || !level.m_6857_().m_61937_(minPos)
                || !level.m_6857_().m_61937_(maxPos)) return false;
        if (!level.m_45756_(boss, box) || level.m_46855_(box)) return false;
        // A floor is present when the box, dropped by 0.15, would collide.
        return !requireFloor || !level.m_45756_(boss, box.m_82386_(0.0D, -0.15D, 0.0D));
    }
}
