/*
 * Turns an XiGundamEntity's per-tick animation blends into bone rotations for one render frame.
 * update interpolates each blend between its previous and current tick value and damps the dash
 * and drag blends during dodge recovery. It also derives the walk amplitude and head angles from
 * the driver's view, then passes everything to evaluate. evaluate rebuilds the single shared POSE.
 * For each rig bone it mixes the stand, jump, flight and boost keyframe angles, adds walk, hover
 * and maneuver-lag offsets chosen by bone name, and finally sets grounding, lean, bank and head
 * angles. Callers must read POSE before the next call overwrites it.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class GundamAnimator {
    public static final GundamPose POSE = new GundamPose();
    /**
     * Limits are in degrees: pitch is clamped to 32 up and 28 down.
     */
    static final float HEAD_YAW_LIMIT = 60.0F;
    static final float HEAD_PITCH_DOWN_LIMIT = 28.0F;
    static final float HEAD_PITCH_UP_LIMIT = 32.0F;

    /**
     * Smoothstep 3t² − 2t³ after clamping to [0, 1], giving zero slope at both ends; e.g. 0.25
     * gives 0.15625 and 0.5 stays 0.5.
     */
    private static float smooth(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Staggers the flight transition by bone group: wings finish by flight 0.7, arms run from 0.15
     * to 0.9, legs from 0.3 to 1.0, and any other phase follows flight directly. At flight 0.5
     * this gives about 0.80, 0.45 and 0.20. A null phase makes the string switch throw
     * NullPointerException.
     */
    private static float progress(float flight, String phase) {
        return switch (phase) {
            case "wings" -> smooth(flight / 0.7F);
            case "arms" -> smooth((flight - 0.15F) / 0.75F);
            case "legs" -> smooth((flight - 0.3F) / 0.7F);
            default -> smooth(flight);
        };
    }

    public static void update(XiGundamEntity entity, float partialTick, GundamRig rig) {
        // Each blend is interpolated between its previous-tick (O) and current value so the pose
        // moves between ticks; flight is left unsmoothed here because evaluate smooths it per bone
        // phase.
        float flight = Mth.lerp(partialTick, entity.flyBlendO, entity.flyBlend);
        float jump = smooth(Mth.lerp(partialTick, entity.jumpBlendO, entity.jumpBlend));
        float forward = smooth(Mth.lerp(partialTick, entity.dashForwardBlendO, entity.dashForwardBlend));
        float backward = smooth(Mth.lerp(partialTick, entity.dashBackwardBlendO, entity.dashBackwardBlend));
        // Side blends skip smoothing, and maneuver takes Math.abs(side), so a negative side value
        // weighs the same as a positive one there.
        float side = Mth.lerp(partialTick, entity.dashSideBlendO, entity.dashSideBlend);
        float dragJump = smooth(Mth.lerp(partialTick, entity.dragJumpBlendO, entity.dragJumpBlend));
        float dragForward = smooth(Mth.lerp(partialTick, entity.dragForwardBlendO, entity.dragForwardBlend));
        float dragBackward = smooth(Mth.lerp(partialTick, entity.dragBackwardBlendO, entity.dragBackwardBlend));
        float dragSide = Mth.lerp(partialTick, entity.dragSideBlendO, entity.dragSideBlend);
        // During dodge recovery all eight dash and drag blends drop to 28%, e.g. a full forward
        // dash of 1.0 counts as 0.28; this also lowers maneuver, letting walking and grounding
        // come back.
        if (entity.isRecoveringFromDodge()) {
            jump *= 0.28F;
            forward *= 0.28F;
            backward *= 0.28F;
            side *= 0.28F;
            dragJump *= 0.28F;
            dragForward *= 0.28F;
            dragBackward *= 0.28F;
            dragSide *= 0.28F;
        }
        float boost = smooth(Mth.lerp(partialTick, entity.boostBlendO, entity.boostBlend));
        float phase = Mth.lerp(partialTick, entity.walkPhaseO, entity.walkPhase);
        // maneuver is capped at 1 so stacked maneuvers cannot push walk negative; walk is the walk
        // amplitude faded by flight and maneuver, e.g. flight 0 and maneuver 0.5 halve it.
        float maneuver = Mth.clamp(jump + forward + backward + Math.abs(side), 0.0F, 1.0F);
        float walk = Mth.lerp(partialTick, entity.walkAmpO, entity.walkAmp)
                * (1.0F - smooth(flight)) * (1.0F - maneuver);
        // Waist angles stay zero on this path; only direct callers of evaluate can turn the waist.
        float waistYaw = 0.0F;
        float waistPitch = 0.0F;
        float headYaw = 0.0F;
        float headPitch = 0.0F;
        Player driver = entity.getDriver();
        if (driver != null) {
            // rotLerp interpolates yaw across the ±180 seam, and wrapDegrees puts the view-to-body
            // difference into [-180, 180) so the limit test sees the shorter angle.
            float bodyYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
            float viewYaw = Mth.wrapDegrees(driver.getViewYRot(partialTick) - bodyYaw);
            // The head only follows the driver's view while it stays within the yaw limit
            if (Math.abs(viewYaw) <= HEAD_YAW_LIMIT) {
                headYaw = viewYaw;
                float bodyPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
                float remainingPitch = driver.getViewXRot(partialTick) - bodyPitch;
                // Pitch is measured relative to the body; outside the yaw limit both head angles
                // stay 0, so the head returns to centre.
                headPitch = Mth.clamp(remainingPitch, -HEAD_PITCH_UP_LIMIT, HEAD_PITCH_DOWN_LIMIT);
            }
        }
        // tickCount plus partialTick keeps the hover and engine oscillations advancing smoothly
        // between ticks.
        evaluate(rig, walk, phase, flight, boost, jump, forward, backward, side, dragJump, dragForward, dragBackward, dragSide, waistYaw, waistPitch, headYaw, headPitch, entity.tickCount + partialTick);
    }

    /**
     * Angles are degrees and are written into the shared POSE after a reset. rig.bones must list
     * each parent before its children, because GundamPose.set builds on the parent matrix already
     * stored.
     */
    public static void evaluate(GundamRig rig, float walk, float phase, float flight, float boost, float jump, float forward, float backward, float side, float dragJump, float dragForward, float dragBackward, float dragSide, float waistYaw, float waistPitch, float headYaw, float headPitch, float animationTime) {
        GundamPose pose = POSE;
        pose.reset();
        float jumpWeight = smooth(jump);
        float flightWeight = smooth(flight);
        // hover and engineBeat are sine oscillations that vanish on the ground; the engine beat's
        // amplitude rises from 0.25 at no boost to 1.0 at full boost.
        float hover = Mth.sin(animationTime * 0.16F) * flightWeight;
        float engineBeat = Mth.sin(animationTime * 0.39F) * flightWeight * (0.25F + boost * 0.75F);
        for (GundamRig.Bone bone : rig.bones) {
            float f = progress(flight, bone.phase);
            float[] r = new float[3];
            for (int axis = 0; axis < 3; axis++) {
                // Per axis, ground blends stand toward jump, the air angle blends flight toward
                // boost, and the phase progress f moves from ground to air; e.g. stand 0, jump 10,
                // jumpWeight 0.5 gives 5, and with f 0 the result stays 5.
                float ground = Mth.lerp(jumpWeight, bone.stand[axis], bone.jump[axis]);
                r[axis] = Mth.lerp(f, ground, Mth.lerp(boost, bone.flight[axis], bone.boost[axis]));
            }
            // Bones ending in _r run half a cycle behind, so left and right limbs alternate; the
            // knee bends only on the positive half of the cosine.
            float localPhase = phase + (bone.name.endsWith("_r") ? Mth.PI : 0.0F);
            float stride = Mth.sin(localPhase) * walk;
            float knee = Math.max(0.0F, Mth.cos(localPhase)) * walk;
            float offsetY = 0.0F;
            // The foot's term is exactly the negation of the thigh and shin terms combined.
            if (bone.name.startsWith("thigh_")) r[0] -= 15.0F * stride;
            if (bone.name.startsWith("shin_")) r[0] += 26.0F * knee;
            if (bone.name.startsWith("foot_")) r[0] += 15.0F * stride - 26.0F * knee;
            if (bone.name.startsWith("arm_")) r[1] += (bone.name.endsWith("_l") ? 1 : -1) * 4 * stride;
            if (bone.name.equals("torso")) {
                r[1] += 1.1F * Mth.sin(phase) * walk;
                r[0] += hover * 0.75F + engineBeat * 0.28F;
                r[2] += Mth.sin(animationTime * 0.11F) * flightWeight * 0.45F;
                r[0] -= waistPitch;
                r[1] -= waistYaw;
            }
            if (bone.name.equals("pelvis")) {
                // The pelvis dips by up to 2.5 through |sin(phase)|, twice per walk cycle, and
                // rises with hover.
                offsetY = -2.5F * Math.abs(Mth.sin(phase)) * walk + hover * 1.8F;
                r[0] -= hover * 0.36F;
            }
            if (bone.name.startsWith("arm_")) r[0] -= hover * 0.42F;
            if (bone.name.startsWith("forearm_")) r[1] += engineBeat * (bone.name.endsWith("_l") ? 1.0F : -1.0F) * 0.35F;
            if (bone.name.startsWith("shin_")) r[0] += engineBeat * 0.55F;
            if (bone.name.startsWith("foot_")) r[0] -= engineBeat * 0.38F;
            if (bone.name.startsWith("rearwing_")) r[0] += hover * 0.58F;
            if (bone.name.startsWith("wing_")) r[0] -= hover * 0.72F;
            // boneSide is +1 for _l bones and -1 for every other bone, mirroring the sideways
            // terms. Each lag is a blend minus its drag blend; e.g. forward 1.0 with dragForward
            // 0.4 gives forwardLag 0.6.
            float boneSide = bone.name.endsWith("_l") ? 1.0F : -1.0F;
            float forwardLag = forward - dragForward;
            float backwardLag = backward - dragBackward;
            float sideLag = side - dragSide;
            float jumpLag = jump - dragJump;
            if (bone.name.equals("torso")) {
                r[0] += -10.0F * forward + 14.0F * backward - 2.0F * jump;
                r[2] += 5.0F * side - 8.0F * sideLag;
            }
            if (bone.name.equals("pelvis")) r[2] -= 4.0F * side;
            if (bone.name.startsWith("arm_")) {
                r[0] += -20.0F * dragForward + 17.0F * dragBackward + 16.0F * dragJump + 11.0F * forwardLag - 9.0F * backwardLag - 10.0F * jumpLag;
                r[2] += boneSide * (15.0F * dragSide - 14.0F * sideLag);
            }
            if (bone.name.startsWith("forearm_")) r[0] += -15.0F * dragForward + 17.0F * dragBackward + 13.0F * dragJump + 8.0F * forwardLag - 8.0F * backwardLag - 7.0F * jumpLag;
            if (bone.name.startsWith("thigh_")) {
                r[0] += 30.0F * dragJump + 10.0F * dragForward - 25.0F * dragBackward - 16.0F * forwardLag + 13.0F * backwardLag - 18.0F * jumpLag
                        + boneSide * (30.0F * dragSide - 20.0F * sideLag);
                r[2] += boneSide * (18.0F * dragSide - 13.0F * sideLag);
            }
            if (bone.name.startsWith("shin_")) r[0] += -58.0F * dragJump + 19.0F * dragForward + 30.0F * dragBackward - 15.0F * forwardLag - 14.0F * backwardLag + 30.0F * jumpLag
                    - boneSide * (25.0F * dragSide - 17.0F * sideLag);
            if (bone.name.startsWith("foot_")) r[0] += 14.0F * dragJump - 12.0F * dragForward - 15.0F * dragBackward + 7.0F * forwardLag + 8.0F * backwardLag - 8.0F * jumpLag;
            if (bone.name.startsWith("calfwing_")) r[0] += -62.0F * dragJump + 14.0F * dragForward + 32.0F * jumpLag - 8.0F * forwardLag;
            if (bone.name.startsWith("shoulder_")) {
                r[0] += -12.0F * dragJump - 11.0F * dragForward + 13.0F * dragBackward + 8.0F * jumpLag + 8.0F * forwardLag - 7.0F * backwardLag;
                r[2] += boneSide * (11.0F * dragSide - 10.0F * sideLag);
            }
            if (bone.name.startsWith("rearwing_")) {
                r[0] += 15.0F * dragJump - 16.0F * dragForward + 18.0F * dragBackward - 9.0F * jumpLag + 10.0F * forwardLag - 10.0F * backwardLag;
                r[2] -= boneSide * (10.0F * dragSide - 8.0F * sideLag);
            }
            if (bone.name.startsWith("wing_")) {
                r[0] += 19.0F * dragJump - 15.0F * dragForward + 20.0F * dragBackward - 11.0F * jumpLag + 9.0F * forwardLag - 10.0F * backwardLag;
                r[1] += boneSide * (9.0F * dragSide - 7.0F * sideLag);
            }
            // View angles are subtracted, so the bone turns opposite to their sign; forward and
            // backward dashes tilt it by up to ±8 degrees.
            if (bone.name.equals("head")) {
                r[0] += -headPitch + 8.0F * forward - 8.0F * backward;
                r[1] -= headYaw;
            }
            pose.set(bone, r[0], r[1], r[2], offsetY);
        }
        // evaluate does not receive maneuver, so it rebuilds it from the same blends. The
        // grounding weight falls to 0 in full flight or a full maneuver. ground must run here,
        // after every bone matrix is set.
        float maneuver = Mth.clamp(jump + forward + backward + Math.abs(side), 0.0F, 1.0F);
        pose.ground(rig, (1.0F - smooth(flight)) * (1.0F - maneuver));
        pose.lean = Mth.lerp(smooth(flight), rig.lean.stand, Mth.lerp(boost, rig.lean.flight, rig.lean.boost))
                + 18.0F * jump - 24.0F * forward + 22.0F * backward;
        // Bank combines the side dash with its lag; e.g. side 0.5 and dragSide 0.2 give -26 − 6.6
        // = -32.6.
        pose.bank = -52.0F * side - 22.0F * (side - dragSide);
        pose.headYaw = headYaw;
        pose.headPitch = headPitch;
    }

    private GundamAnimator() {}
}
