package cn.ixvemex.generated.mod7786a34c;

import static cn.ixvemex.generated.mod7786a34c.GhostrunnerState.allStates;
import static cn.ixvemex.generated.mod7786a34c.GhostrunnerState.get;
import static cn.ixvemex.generated.mod7786a34c.GhostrunnerState.jumpPressCount;
import static cn.ixvemex.generated.mod7786a34c.GhostrunnerState.popJumpPress;

import cn.ixvemex.generated.mod7786a34c.GhostrunnerState.State;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MovementLogic {
    private MovementLogic() {}

    /** Main driver. Call once per client tick for the local player (cmd* are edge-sampled). */
    public static void serverTick(Player player, float fwd, float side, boolean jumping, boolean sneaking) {
        if (!player.level().isClientSide || player.isSpectator()) return; // client only, skip spectators
        final GhostrunnerConfig c = GhostrunnerConfig.instance;
        final State st = get(player);
        final Level level = player.level();
        final boolean onGround = player.onGround();

        // ── Jump signal fused from two sources ───
        // (a) the pending jump-press counter kept in GhostrunnerState;
        // (b) a live "jump key is currently down" edge.
        final boolean jumpedViaEvent = consumeJumpPress();
        final boolean jumpDownNow = Minecraft.getInstance().options.keyJump.isDown();
        // A press counts once, either from a queued event or from the key going down this tick.
        // The previous key state is stored after the edge is taken so that holding the key fires
        // only once.
        boolean jumpEdge = jumpedViaEvent || (jumpDownNow && !st.jumpLivePrev);
        st.jumpLivePrev = jumpDownNow;

        Vec3 vel = player.getDeltaMovement();
        st.moveMag = Math.hypot(fwd, side);
        final boolean sprinting = (st.sprintAxis != 0) || player.isSprinting();

        // ── Air-jump reset / command edge consumption ────────────────────
        if (onGround) st.airJumpUsed = false;
        boolean cmdSlide = st.cmdSlide;
        boolean cmdProne = st.cmdProneToggle;
        boolean cmdDive = st.cmdDive;
        boolean cmdGrapple = st.cmdGrapple;
        // Command flags are latched into locals and then cleared, so each command acts on exactly
        // one tick, even if an early return skips the rest of the tick.
        st.cmdGrapple = false; st.cmdDive = false; st.cmdProneToggle = false; st.cmdSlide = false;

        // ── Cooldown + sprint-axis auto-release ──────────────────────────
        if (st.wallJumpCd > 0) st.wallJumpCd--;
        // The sprint axis clears only on the tick its timer reaches zero. A timer that is already
        // zero leaves the axis alone.
        if (st.sprintTicks > 0) { st.sprintTicks--; if (st.sprintTicks == 0) st.sprintAxis = 0; }
        if (st.slideCd > 0) st.slideCd--;
        if (st.wallRunCd > 0) st.wallRunCd--;

        // ── 0) GRAPPLE: an active grapple captures all movement. Any extra jump releases. ─
        boolean grappleJumpRelease = false;
        // This runs before the tap buffer, wall-jump and double-jump checks. Clearing jumpEdge
        // here stops the same press that released the grapple from also firing one of those jumps.
        if (st.grapple && jumpEdge) {                           // releasing is never blocked by buffer/state
            releaseGrapple(st);
            jumpEdge = false; grappleJumpRelease = true;
            st.tapPending = false;
        }
        if (cmdGrapple && c.grappleEnabled && !player.isDeadOrDying()) startGrapple(player, st, c, level);
        // While grappling, the rest of the tick is skipped, so no slide, dive, wall-run or air
        // jump runs.
        if (st.grapple) {
            tickGrapple(player, st, c, level);
            return;
        }

        // ── 0b) Tap buffer: a press armed last tick becomes a real ground jump if still possible.
        if (st.tapPending) {
            st.tapPending = false;
            // vel.y < 0.05 stops a second ground jump on a tick where the player is already
            // rising.
            boolean okToJump = onGround && vel.y < 0.05 && !st.busy()
                    && !player.getAbilities().flying && !player.isInWater() && !player.isFallFlying();
            if (okToJump) player.jumpFromGround();                       // vanilla real jump
            // else midair/on-wall/busy: swallow the buffered press
        }
        // A fresh grounded jump press arms a one-tick buffer for the real ground jump above.
        if (jumpEdge && !grappleJumpRelease && onGround && !st.busy() && !player.getAbilities().flying) {
            st.tapPending = true;
        }
        // A fresh jump press while prone (not diving) stands the player up.
        if (jumpEdge && st.prone && !st.dive) {
            st.prone = false;
            player.refreshDimensions();
        }

        // ── 1) Prone toggle ──────────────────────────────────────────────
        if (cmdProne && c.proneEnabled && !st.busy()) toggleProne(player, st, c, level);

        // ── 2) Diving Sacrifice ──────────────────────────────────────────
        if (cmdDive) {
            // When the dive is not possible, a dive command still drops the player prone, as long
            // as prone is enabled and the player is not busy.
            if (c.diveEnabled && !st.busy() && !actionsBlocked(st, c, sneaking) && sprinting) {
                startDive(player, st, c, level);
            } else if (c.proneEnabled && !st.busy()) {
                // fallback: drop into prone in current facing
                enterProne(player, st, level);
            }
        }
        if (st.dive) tickDive(player, st, c, level);

        // ── 3) Slide ─────────────────────────────────────────────────────
        if (c.slideEnabled) {
            // A new slide start takes priority over ticking the current one. The tickSlide branch
            // runs only when no slide starts this tick.
            if (cmdSlide && st.slideCd <= 0 && sprinting && !st.busy() && !st.dive && !actionsBlocked(st, c, sneaking)) {
                startSlide(player, st, c, level, fwd, side, onGround);
            } else if (st.slide) {
                tickSlide(player, st, c, level, fwd, jumpEdge);
            }
        }

        // ── 4) Sprint boost — additive acceleration on the held axis ──
        if (c.sprintEnabled && st.sprintAxis != 0 && onGround && !st.busy() && !actionsBlocked(st, c, sneaking)) {
            boostSprint(player, st, c, fwd, side);
        }

        // ── 5) Wall-run ──────────────────────────────────────────────────
        // Wall-run is suppressed while sliding/diving.
        if (!st.slide && !st.dive) {
            if (c.wallRunEnabled) {
                if (st.wallRun) {
                    if (!onGround && st.wallDir != null) tickWallRun(player, st, c, level, st.wallDir);
                    else stopWallRun(player, st);
                } else if (st.wallRunCd <= 0 && !onGround) {
                    Vec3 hv = new Vec3(vel.x, 0, vel.z);
                    Direction wd = detectWall(player, level, hv);
                    if (wd != null) startWallRun(player, st, c, level, wd, vel);
                }
            }
        } else if (st.wallRun) stopWallRun(player, st);

        // ── 6) Wall-jump off an active wall-run ──────────────────────────
        boolean wallAvailable = st.wallRun && st.wallDir != null;
        boolean startedWallJump = false;
        // Wall-jump is checked after the wall-run update. If the wall-run stopped this tick,
        // wallDir is null and the jump falls through to the double-jump instead.
        if (c.wallJumpEnabled && jumpEdge && st.wallJumpCd <= 0 && wallAvailable) {
            wallJump(player, st, c, level, st.wallDir);
            startedWallJump = true;
        }

        // ── 7) Double-jump: one air jump per airborne period ──
        Vec3 vAfter = player.getDeltaMovement();
        // The vy > 0.08 test lets a grounded-flagged player who is already rising count as
        // airborne. The check uses velocity after the earlier steps, so a ground jump started this
        // tick is included.
        boolean airborne = !onGround || vAfter.y > 0.08;
        // A press that has already become a wall-jump cannot also spend the air jump.
        boolean buttonBasedAirJump = jumpEdge && !startedWallJump;
        if (c.doubleJumpEnabled && buttonBasedAirJump && airborne && !st.airJumpUsed
                && !st.busy() && !player.getAbilities().flying && !player.isInWater() && !player.isFallFlying()) {
            st.airJumpUsed = true;
            // 0.42 replaces the vertical speed outright, so falling speed is cancelled instead of
            // added to.
            player.setDeltaMovement(vAfter.x, 0.42, vAfter.z);
            if (c.effectsEnabled && c.doubleJumpFxEnabled) {
                level.playSound(player, player.blockPosition(), SoundEvents.BAT_TAKEOFF, SoundSource.PLAYERS, 0.5f, 1.4f);
                spawnWallJumpPulse(level, player);
            }
        }

        // Landing cancels any active wall-run.
        if (onGround && st.wallRun) stopWallRun(player, st);
    }

    /** Client-only tail that sets the body yaw from the current maneuver. */
    public static void serverTickTail(Player player) {
        if (!player.level().isClientSide) return; // client only
        final State st = get(player);
        final GhostrunnerConfig c = GhostrunnerConfig.instance;
        if (st.wallRun) {
            // Body leans toward the wall (wallDir is horizontal: exactly one of X/Z is ±1).
            float lean = 0;
            // For horizontal directions, exactly one step is ±1 and the other is 0. This makes the
            // lean ±12 degrees.
            if (st.wallDir != null) lean = st.wallDir.getStepX() + st.wallDir.getStepZ();
            player.yBodyRot = player.getYRot() + lean * 12.0f;
            if (c.effectsEnabled) spawnWallRunTrail(player.level(), player, st);
        } else if (st.grapple && st.grappleTarget != null) {
            player.yBodyRot = yawFromVec(st.grappleTarget.subtract(player.position()));
        } else if (st.dive) {
            player.yBodyRot = st.lockedBodyYaw;
        } else if (st.prone && c.proneLockBody) {
            if (st.moveMag > 0.05) st.lockedBodyYaw = player.getYRot();
            player.yBodyRot = st.lockedBodyYaw;
        } else if (st.slide) {
            player.yBodyRot = player.getYRot();
        } else player.yBodyRot = player.getYRot();
    }

    // ══════════════════════════════════════════════════════════════════
    //  Grapple
    // ══════════════════════════════════════════════════════════════════
    private static void startGrapple(Player player, State st, GhostrunnerConfig c, Level level) {
        if (c.effectsEnabled) level.playSound(player, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.7f, 0.6f);
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getViewVector(1.0F);
        Vec3 end = eye.add(dir.scale(c.grappleRange));
        ClipContext ctx = new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        BlockHitResult hit = level.clip(ctx);
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return;
        // The anchor is pulled 0.9 out of the hit face along its normal, so the player is drawn to
        // a point in front of the block rather than into it.
        Vec3 anchor = hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.9));
        // Hits closer than 1.5 leave no grapple state set, and the sound has already played.
        if (anchor.distanceTo(player.position()) < 1.5) return;   // anchor too close → no pull
        st.grapple = true;
        st.grappleTicks = 0;
        st.grappleTarget = anchor;
        if (st.wallRun) stopWallRun(player, st);
        if (st.slide) cancelSlide(player, st);
        // Grappling clears every other maneuver, so the tick branch only ever has to handle the
        // grapple.
        if (st.prone || st.dive) { st.prone = false; st.dive = false; player.refreshDimensions(); }
    }

    private static void tickGrapple(Player player, State st, GhostrunnerConfig c, Level level) {
        if (st.grappleTarget == null || player.isDeadOrDying()) { releaseGrapple(st); return; }
        st.grappleTicks++;
        Vec3 to = st.grappleTarget.subtract(player.position());
        double dist = to.length();
        if (dist < 0.9) {                                            // arrived → launch up
            // max(dist, 1e-3) avoids dividing by zero when the player is exactly on the anchor.
            Vec3 n = to.scale(1.0 / Math.max(dist, 1e-3));
            player.setDeltaMovement(n.x * 0.15, 0.32, n.z * 0.15);
            releaseGrapple(st);
            if (c.effectsEnabled)
                level.playSound(player, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.5f, 1.4f);
            return;
        }
        if (st.grappleTicks >= c.grappleMaxTicks) { releaseGrapple(st); return; }
        // The pull speed is capped by the remaining distance, so the last step does not overshoot.
        // The floor of 0.2 keeps the pull moving near the anchor. Note that dist is at least 0.9
        // here, so the floor does not matter at this point.
        double speed = Math.min(c.grapplePullSpeed, Math.max(dist, 0.2));
        Vec3 n = to.scale(1.0 / dist);
        player.setDeltaMovement(n.x * speed, n.y * speed, n.z * speed);
        if (c.effectsEnabled) spawnGrappleRope(level, player, st);
    }

    private static void releaseGrapple(State st) { st.grapple = false; st.grappleTicks = 0; st.grappleTarget = null; }

    // ══════════════════════════════════════════════════════════════════
    //  Slide
    // ══════════════════════════════════════════════════════════════════
    private static void startSlide(Player player, State st, GhostrunnerConfig c, Level level, float fwd, float side, boolean onGround) {
        if (!onGround) return;
        // Sliding is disabled when the player is standing still (no directional input).
        if (st.moveMag < 0.1 && st.sprintAxis == 0 && player.getDeltaMovement().horizontalDistanceSqr() < 0.01) return;
        if (st.wallRun) stopWallRun(player, st);
        st.prone = false;
        st.slide = true;
        // Both slideTicks and the speed use max(1, ...) so they agree with each other.
        st.slideTicks = Math.max(1, c.slideDurationTicks);
        st.slideDir = maneuverDir(player, st);
        st.slideGoal = player.position().add(st.slideDir.scale(c.slideDistance));   // lock the fixed distance up-front
        // The start speed is distance over duration. For example, 4.0 blocks over 8 ticks gives
        // 0.5 per tick. The max(1, ...) guards against a zero or negative duration in the config.
        double speed = c.slideDistance / Math.max(1, c.slideDurationTicks);         // = total / duration → distance is duration-independent
        player.setDeltaMovement(st.slideDir.x * speed, player.getDeltaMovement().y, st.slideDir.z * speed);
        player.refreshDimensions();
        if (c.effectsEnabled) level.playSound(player, player.blockPosition(), SoundEvents.GRAVEL_STEP, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    private static void tickSlide(Player player, State st, GhostrunnerConfig c, Level level, float fwd, boolean jumpEdge) {
        // Fixed-distance slide (速度定死 / duration-independent 距离): the slide anchors a point the
        // configured distance ahead at start and steers velocity toward it over `slideTicks`, so the
        // travelled distance is constant; `slideDurationTicks` only changes the speed needed to cover
        // it. Jump cancels and the forward-release rule still ends it.
        boolean ranOut = st.slideGoal == null || st.slideTicks <= 0;
        // A jump press cancels the slide when slideCancelOnJump is on, and so does letting go of
        // forward below 0.1 when that rule is on.
        boolean cancelled = (c.slideCancelOnJump && jumpEdge) || (c.slideCancelOnForwardRelease && fwd < 0.1f);
        if (ranOut || cancelled) { cancelSlide(player, st); return; }
        Vec3 to = st.slideGoal.subtract(player.position());
        double n = Math.max(1, st.slideTicks);
        // Dividing the remaining offset by the ticks left re-aims every tick, so drift from
        // collisions is absorbed and the slide ends at the goal. Example: 3.0 blocks left with 6
        // ticks left gives 0.5 per tick. Vertical speed is capped at -0.05 so the slide never
        // lifts off the ground.
        player.setDeltaMovement(to.x / n, Math.min(player.getDeltaMovement().y, -0.05), to.z / n);   // hug the ground
        st.slideTicks--;
        if (st.slideTicks <= 0) { cancelSlide(player, st); return; }   // reached the fixed distance
        if (c.effectsEnabled) spawnSlideSparks(level, player);
    }

    private static void cancelSlide(Player player, State st) {
        boolean wasSliding = st.slide;
        st.slide = false; st.slideTicks = 0; st.slideDir = null; st.slideGoal = null;
        // Slide cooldown begins when the slide actually ends.
        if (wasSliding) st.slideCd = Math.max(st.slideCd, GhostrunnerConfig.instance.slideCooldownTicks);
        player.refreshDimensions();
    }

    // ══════════════════════════════════════════════════════════════════
    //  Prone
    // ══════════════════════════════════════════════════════════════════
    private static void toggleProne(Player player, State st, GhostrunnerConfig c, Level level) {
        if (st.prone) { st.prone = false; player.refreshDimensions(); }
        else enterProne(player, st, level);
    }

    private static void enterProne(Player player, State st, Level level) {
        st.prone = true;
        if (st.slide) cancelSlide(player, st);
        if (st.wallRun) stopWallRun(player, st);
        st.lockedBodyYaw = player.getYRot();
        player.refreshDimensions();
    }

    // ══════════════════════════════════════════════════════════════════
    //  Diving Sacrifice (while sprinting)
    // ══════════════════════════════════════════════════════════════════
    private static void startDive(Player player, State st, GhostrunnerConfig c, Level level) {
        Vec3 dir = (st.sprintAxis != 0) ? axisWorldDir(player, st.sprintAxis) : maneuverDir(player, st);
        // A dive also sets prone, so it counts as down for actionsBlocked. The jump-to-stand check
        // skips it while dive is set.
        st.dive = true; st.prone = true;
        st.diveTicks = Math.max(1, c.diveTicks);
        st.diveDir = dir;
        st.diveGoal = player.position().add(dir.scale(c.diveDistance));
        st.lockedBodyYaw = yawFromVec(dir);
        // The diveTicks value here has already been clamped to at least 1.
        double speed = c.diveDistance / st.diveTicks;      // diveDistance travelled in diveTicks
        player.setDeltaMovement(dir.x * speed, c.wallRunGlide, dir.z * speed);
        player.refreshDimensions();
        if (c.effectsEnabled) level.playSound(player, player.blockPosition(), SoundEvents.WOOL_STEP, SoundSource.PLAYERS, 0.8f, 0.8f);
    }

    private static void tickDive(Player player, State st, GhostrunnerConfig c, Level level) {
        if (st.diveGoal == null || st.diveTicks <= 0) { finishDive(st); return; }
        Vec3 to = st.diveGoal.subtract(player.position());
        double n = Math.max(1, st.diveTicks);
        // Same re-aiming as the slide: each tick moves the rest of the offset over the ticks left,
        // so the full diveDistance is covered in diveTicks. Vertical speed is held at wallRunGlide
        // for the whole dive.
        player.setDeltaMovement(to.x / n, c.wallRunGlide, to.z / n);     // steer toward fixed launch-time goal
        st.diveTicks--;
        if (st.diveTicks <= 0) finishDive(st);
    }

    private static void finishDive(State st) { st.dive = false; st.diveTicks = 0; st.diveDir = null; st.diveGoal = null; }

    // ══════════════════════════════════════════════════════════════════
    //  Sprint boost
    // ══════════════════════════════════════════════════════════════════
    private static void boostSprint(Player player, State st, GhostrunnerConfig c, float fwd, float side) {
        // The boost persists while the direction is held; stop only when the key is released.
        if (!pressingAxis(st.sprintAxis, fwd, side)) { st.sprintAxis = 0; st.sprintTicks = 0; return; }
        Vec3 dir = axisWorldDir(player, st.sprintAxis);
        Vec3 v = player.getDeltaMovement();
        double cur = Math.hypot(v.x, v.z);
        // Once horizontal speed reaches sprintSpeed, there is no boost. Below the cap, 60% of the
        // shortfall is added along the axis. For example, at cap 0.4 and speed 0.2, the gain is
        // 0.12.
        if (cur >= c.sprintSpeed) return;                        // already at cap
        double dx = dir.x * (c.sprintSpeed - cur) * 0.6;         // additive gain folded into velocity
        double dz = dir.z * (c.sprintSpeed - cur) * 0.6;
        player.setDeltaMovement(v.x + dx, v.y, v.z + dz);
    }

    private static boolean pressingAxis(int axis, float fwd, float side) {
        switch (axis) {
            case 1: return fwd >= 0.1f;
            case 2: return fwd <= -0.1f;
            case 3: return side >= 0.1f;
            case 4: return side <= -0.1f;
            default: return false;
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  Wall-run
    // ══════════════════════════════════════════════════════════════════
    /** Find an adjacent side wall to cling to, given the player's horizontal velocity.
     *  Sides the velocity points away from are skipped, and the velocity must run mostly
     *  along the wall rather than into it. */
    private static Direction detectWall(Player player, Level level, Vec3 hv) {
        double sp = hv.length();
        if (sp < 0.1) return null;
        Vec3 u = hv.scale(1.0 / sp);
        Direction best = null;
        double bestScore = 0.0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // normalDot is the cosine between the unit heading and the side. Values below -0.1
            // mean the player is heading away from that side.
            double normalDot = dir.getStepX() * u.x + dir.getStepZ() * u.z;   // -1 = moving away from this side
            if (normalDot < -0.1) continue;                           // moving away from this side
            if (!wallContact(level, player, dir)) continue;
            Vec3 n = new Vec3(dir.getStepX(), 0, dir.getStepZ());
            double into = hv.dot(n);                                  // velocity component toward wall
            double tx = hv.x - n.x * into, tz = hv.z - n.z * into;
            double tangent = Math.hypot(tx, tz);
            // The along-wall part of the velocity must be at least 45% of the speed, or the side
            // is skipped.
            if (tangent < sp * 0.45) continue;                        // must be mostly along the wall
            double score = tangent + Math.max(0, normalDot);          // prefer most lateral + most aligned
            if (score > bestScore) { bestScore = score; best = dir; }
        }
        return best;
    }

    /** Whether a two-block-high wall of full blocks sits directly beside the player's
     *  bounding box on this side. */
    private static boolean wallContact(Level level, Player player, Direction dir) {
        BlockPos base = player.blockPosition();
        BlockPos front = base.relative(dir);
        double gap = sideGap(player.getBoundingBox(), front, dir);
        // The player's box must be no more than 0.05 inside or 0.18 away from the block face. The
        // value 99.0 from sideGap always fails this test.
        if (gap < -0.05 || gap > 0.18) return false;
        return isFullBlock(level, front) && isFullBlock(level, front.above());
    }

    private static double sideGap(AABB box, BlockPos front, Direction dir) {
        return switch (dir) {
            case EAST -> front.getX() - box.maxX;
            case WEST -> box.minX - (front.getX() + 1.0);
            case SOUTH -> front.getZ() - box.maxZ;
            case NORTH -> box.minZ - (front.getZ() + 1.0);
            default -> 99.0;
        };
    }

    /** "High wall": two stacked full blocks starting one below to one above the given position. */
    private static boolean isTallWall(Level level, BlockPos adjacent) {
        for (int dy = -1; dy <= 1; dy++) {
            // This accepts a two-high stack whose lower block is at dy -1, 0 or +1, so small
            // height changes during the run keep the wall.
            if (isFullBlock(level, adjacent.above(dy)) && isFullBlock(level, adjacent.above(dy + 1))) return true;
        }
        return false;
    }

    private static void startWallRun(Player player, State st, GhostrunnerConfig c, Level level, Direction dir, Vec3 vel) {
        st.wallRun = true;
        st.wallDir = dir;
        st.wallNormal = new Vec3(dir.getStepX(), 0, dir.getStepZ()).normalize();
        computeTangent(player, st, vel);
        st.wallRunTicks = 0;
        if (c.effectsEnabled) level.playSound(player, player.blockPosition(), SoundEvents.METAL_STEP, SoundSource.PLAYERS, 0.5f, 1.2f);
    }

    private static void tickWallRun(Player player, State st, GhostrunnerConfig c, Level level, Direction dir) {
        BlockPos adj = player.blockPosition().relative(dir);
        // The player must stay beside a tall wall on the stored side. Otherwise the run ends.
        if (!isTallWall(level, adj)) { stopWallRun(player, st); return; }
        if (player.onGround()) { stopWallRun(player, st); return; }
        // The tick counter is checked before it is incremented, so a run lasts at most
        // wallRunMaxTicks ticks unless it is infinite.
        if (!c.wallRunInfinite && st.wallRunTicks >= c.wallRunMaxTicks) { stopWallRun(player, st); return; }
        st.wallRunTicks++;
        // Run along the stored wall tangent at wallRunSpeed with a constant glide.
        Vec3 m = st.wallTangent.scale(c.wallRunSpeed);
        player.setDeltaMovement(m.x, c.wallRunGlide, m.z);
    }

    private static void stopWallRun(Player player, State st) {
        st.wallRun = false;
        st.wallDir = null;
        st.wallNormal = null;
        st.wallTangent = null;
        // This 4-tick cooldown also applies on landing and when a slide starts. Only wallJump
        // resets it to zero.
        st.wallRunCd = 4;   // brief cooldown before the next detection
    }

    /** Pick a run direction ALONG the wall. Prefer the player's actual heading (the velocity
     *  projected onto the wall plane); when barely moving, fall back to a tangent perpendicular
     *  to the wall normal, oriented with the velocity. */
    private static void computeTangent(Player player, State st, Vec3 vel) {
        Vec3 hv = new Vec3(vel.x, 0, vel.z);
        Vec3 n = st.wallNormal;
        Vec3 t = hv.subtract(n.scale(hv.dot(n)));   // remove into/away-from-wall component
        // If the velocity is nearly all into the wall (squared along-wall part under 0.02), the
        // code uses the wall's perpendicular instead, turned to agree with the velocity's sign.
        if (t.lengthSqr() < 0.02) {
            t = new Vec3(n.z, 0, -n.x);
            if (t.dot(hv) < 0) t = t.scale(-1);
        }
        st.wallTangent = t.normalize();
    }

    // ══════════════════════════════════════════════════════════════════
    //  Wall-jump off an active wall-run
    // ══════════════════════════════════════════════════════════════════
    private static void wallJump(Player player, State st, GhostrunnerConfig c, Level level, Direction wallDir) {
        Vec3 away = new Vec3(wallDir.getOpposite().getStepX(), 0, wallDir.getOpposite().getStepZ()).normalize();
        double vx = away.x * c.wallJumpHorizontalBoost;
        double vz = away.z * c.wallJumpHorizontalBoost;
        // A small push along the tangent keeps the player's forward momentum through the jump.
        if (st.wallTangent != null) { vx += st.wallTangent.x * 0.12; vz += st.wallTangent.z * 0.12; }
        player.setDeltaMovement(vx, c.wallJumpVerticalBoost, vz);
        st.wallJumpCd = c.wallJumpCooldownTicks;
        stopWallRun(player, st);
        // This comes after stopWallRun, because stopWallRun sets a 4-tick cooldown that would
        // otherwise block a new grab.
        st.wallRunCd = 0;   // wall-jumping may immediately regrab another wall
        if (c.effectsEnabled) {
            level.playSound(player, player.blockPosition(), SoundEvents.NETHERITE_BLOCK_HIT, SoundSource.PLAYERS, 0.9f, 1.5f);
            spawnWallJumpPulse(level, player);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  Jump-key edge detection.
    //  The actual counter, per-player state and cleanup live in GhostrunnerState.
    // ══════════════════════════════════════════════════════════════════
    /** Consume a pending jump press recorded in GhostrunnerState. */
    private static boolean consumeJumpPress() {
        return popJumpPress();
    }

    /** Reset the pending jump-press counter and every player's buffered tap. */
    public static void staleJumpPressCounter() {
        // The counter and all buffered taps are cleared together, so a press left over from before
        // cannot fire later.
        jumpPressCount.set(0);
        for (State other : allStates()) other.tapPending = false;
    }

    /** Whether sneaking or lying prone blocks the movement actions. */
    private static boolean actionsBlocked(State st, GhostrunnerConfig c, boolean sneaking) {
        return c.blockActionsWhenDown && (sneaking || st.prone);
    }

    private static boolean isFullBlock(Level level, BlockPos pos) {
        BlockState bs = level.getBlockState(pos);
        return !bs.isAir() && bs.isCollisionShapeFullBlock(level, pos);
    }

    private static Vec3 horizontalFacing(Player player) {
        double rad = Math.toRadians(player.getYRot());
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad)).normalize();
    }

    /** World-space horizontal unit vector for a cardinal sprint axis, relative to the player's facing. */
    private static Vec3 axisWorldDir(Player player, int axis) {
        double rad = Math.toRadians(player.getYRot());
        double s = Math.sin(rad), co = Math.cos(rad);
        // forward (yaw 0) = +Z (south); 1 = forward, 2 = backward, 3/4 = the two sides
        return switch (axis) {
            case 1 -> new Vec3(-s, 0, co);
            case 2 -> new Vec3(s, 0, -co);
            case 3 -> new Vec3(co, 0, s);
            case 4 -> new Vec3(-co, 0, -s);
            default -> new Vec3(0, 0, 0);
        };
    }

    /**
     * This is the inverse of horizontalFacing: yaw 0 gives +Z and yaw 90 gives -X, matching the
     * -sin/cos convention.
     */
    private static float yawFromVec(Vec3 d) { return (float) Math.toDegrees(Math.atan2(-d.x, d.z)); }

    /** Best horizontal direction for an active movement maneuver:
     *  held sprint axis → current horizontal velocity → facing. */
    private static Vec3 maneuverDir(Player player, State st) {
        if (st.sprintAxis != 0) {
            Vec3 axis = axisWorldDir(player, st.sprintAxis);
            // Unknown axis values map to a zero vector, so the lengthSqr check sends them on to
            // the velocity and facing fallbacks.
            if (axis.lengthSqr() > 0.5) return axis.normalize();
        }
        Vec3 v = new Vec3(player.getDeltaMovement().x, 0, player.getDeltaMovement().z);
        if (v.lengthSqr() > 0.01) return v.normalize();
        return horizontalFacing(player);
    }

    // ── client-side trail particles ─────────────────────────────
    private static void spawnWallRunTrail(Level level, Player player, State st) {
        if (st.wallTangent == null) return;                               // nothing to trail behind
        Vec3 back = st.wallTangent.scale(-0.5);                           // trail behind the direction of travel
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, player.getX() + back.x, player.getY() + 0.5, player.getZ() + back.z, 0.02, 0.02, 0.02);
    }

    private static void spawnSlideSparks(Level level, Player player) {
        Vec3 dir = horizontalFacing(player);
        level.addParticle(ParticleTypes.CRIT, player.getX() - dir.x * 0.5, player.getY() + 0.05, player.getZ() - dir.z * 0.5, 0.05, 0.03, 0.05);
    }

    private static void spawnWallJumpPulse(Level level, Player player) {
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 0.15, 0.2, 0.15);
        level.addParticle(ParticleTypes.SONIC_BOOM, player.getX(), player.getY() + 1.0, player.getZ(), 0.0, 0.0, 0.0);
    }

    private static void spawnGrappleRope(Level level, Player player, State st) {
        Vec3 from = player.position().add(0, 1.2, 0);
        Vec3 to = st.grappleTarget.subtract(from);
        // One rope particle is placed every 0.5 blocks, with between 4 and 24 in total. For
        // example, 6 blocks gives 12 particles.
        int n = (int) Math.min(24, Math.max(4, to.length() / 0.5));
        for (int i = 1; i <= n; i++) {
            double f = (double) i / n;
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, from.x + to.x * f, from.y + to.y * f, from.z + to.z * f, 0, 0, 0);
        }
    }
}
