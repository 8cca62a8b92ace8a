/*
 * Client-side animation clock for Ea Sword casts. It keeps one cast state for the local player,
 * one shared idle state, and a map of remote casters keyed by UUID. A cast stores millisecond
 * anchors measured from the moment it began on this client, and onFrame advances every spin angle
 * once per frame, dropping remote states that have gone inactive. Render code fetches an entity's
 * state through stateFor or stateForHolder and derives arm rotations, sword pose, third-person
 * corrections, lightning strength and charge stage from elapsed time against those anchors, eased
 * with a clamped smoothstep. beginPlayerRender and endPlayerRender bracket a player-model pass so
 * that currentRenderedEntity answers only within that render frame.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class EaSwordSpinState {

    /** Idle spin speed in degrees per second. */
    public static final float IDLE_DEGREES_PER_SECOND = 21.59568f;
    /**
     * Speed factor used only before the charge anchor; stepSpin multiplies the idle speed by it.
     */
    private static final float OPENING_SPIN_MULTIPLIER = 1.25f;
    private static final float OPENING_POSE_BLEND_SECONDS = 0.35f;
    /**
     * Cast time at which the raise completes, counted from the cast start rather than from the
     * charge anchor. With the charge at 3 s the raise spans 12 s. With the charge at or after 15
     * s, the divisor clamps to 0.001 and the raise jumps to full.
     */
    private static final float RAISE_COMPLETE_SECONDS = 15.0f;
    private static final float RAMP_UP_SECONDS = 1.25f;
    /**
     * Peak extra speed added on top of the base speed, 1120 degrees per second.
     */
    private static final float BOOST_DEGREES_PER_SECOND = 560f * 2f;
    private static final float RAMP_DOWN_SECONDS = 0.30f;

    /** Seconds for the thrust to extend once the spin ends. */
    private static final float THRUST_EXTEND_SECONDS = 0.35f;
    /** Seconds to return from the thrust once the sound ends. */
    private static final float THRUST_RETURN_SECONDS = 1.50f;
    /** Seconds before release during which the sword trembles. */
    private static final float TREMBLE_LEAD_SECONDS = 2.0f;
    /** Sword pitch once fully raised. */
    private static final float RAISED_PITCH_DEGREES = -20f;
    /**
     * Pitch at full thrust. swordPose blends from the raised -20 toward this value.
     */
    private static final float THRUST_PITCH_DEGREES = 62f;
    /** Third-person pitch correction once raised. */
    private static final float TP_RAISED_CORRECTION_DEGREES = -110f;
    /** Third-person pitch correction during the opening pose. */
    private static final float TP_OPENING_CORRECTION_DEGREES = -142f;
    /**
     * Third-person arm rotations in radians. The opening Y and Z values are mirrored for the left
     * arm by the side factor.
     */
    private static final float TP_ARM_OPENING_X = (float) Math.toRadians(-38.0);
    private static final float TP_ARM_OPENING_Y = 0f;
    private static final float TP_ARM_OPENING_Z = (float) Math.toRadians(-25.0);
    private static final float TP_ARM_RAISED_X = (float) Math.toRadians(-176.0);
    private static final float TP_ARM_RAISED_Y = 0f;
    private static final float TP_ARM_RAISED_Z = 0f;
    /** Item roll applied during the opening pose. */
    private static final float TP_OPENING_ITEM_ROLL_DEGREES = 25f;

    private EaSwordSpinState() {
    }

    /**
     * Values read by the sword renderer. swordPose returns all zeros when the state is inactive or
     * has finished its return.
     */
    public record SwordPose(float lift, float pitchDegrees, float yawDegrees, float thrust) {
    }

    /**
     * The four charge stages, derived from the cast's relative anchors so that clients holding
     * different startMillis agree on every stage.
     */
    public record ChargeStage(int stage, float progress, float intensity) {
        /**
         * Zero stage with zero intensity, so live() is false.
         */
        static final ChargeStage NONE = new ChargeStage(0, 0f, 0f);

        public boolean live() {
            // Stage 4 fades intensity toward zero, so a burst stops counting as live once
            // intensity falls to 0.01 or below.
            return stage != 0 && intensity > 0.01f;
        }
    }

    /**
     * One cast's anchors, stored as milliseconds after startMillis. Long.MAX_VALUE marks an unset
     * anchor: divided by 1000 it is far beyond any elapsed time, so comparisons against it never
     * pass. spinAngle keeps advancing even while the state is inactive.
     */
    public static final class CastState {

        boolean active;
        long startMillis;
        long chargeMillis = Long.MAX_VALUE;
        long spinEndMillis = Long.MAX_VALUE;
        long releaseMillis = Long.MAX_VALUE;
        long soundEndMillis = Long.MAX_VALUE;
        long endMillis = Long.MAX_VALUE;
        float spinAngle;

        CastState() {
        }

        /**
         * Remote states start from the idle angle because a holder without a cast renders against
         * IDLE, so the sword does not jump when a cast begins.
         */
        private CastState(float spinAngle) {
            this.spinAngle = spinAngle;
        }

        public boolean active() {
            return active;
        }

        /** Current continuous spin angle in degrees. */
        public float spinAngle() {
            return spinAngle;
        }
    }

    /**
     * LOCAL is reused across casts, and its spin angle persists between them. IDLE is never
     * activated and is shared by every holder without a cast. REMOTE entries leave through
     * onFrame, stopCast or reset.
     */
    private static final CastState LOCAL = new CastState();
    private static final CastState IDLE = new CastState();
    private static final Map<UUID, CastState> REMOTE = new ConcurrentHashMap<>();

    // Monotonic render frame and the entity currently inside its player-model render pass.
    private static long renderFrame;
    private static LivingEntity renderedEntity;
    /**
     * Starting at Long.MIN_VALUE keeps currentRenderedEntity null until beginPlayerRender has run.
     */
    private static long renderedEntityFrame = Long.MIN_VALUE;
    /**
     * Length of the stage-4 burst after release, in seconds.
     */
    private static final float BURST_SECONDS = 0.8f;

    /**
     * Restarts LOCAL in place and leaves spinAngle untouched, so the spin carries on from its
     * current angle.
     */
    public static void beginCast(long chargeMsAfterStart,
            long spinEndMsAfterStart,
            long releaseMsAfterStart,
            long soundEndMsAfterStart,
            long endMsAfterStart) {
        startInto(LOCAL, chargeMsAfterStart, spinEndMsAfterStart, releaseMsAfterStart, soundEndMsAfterStart, endMsAfterStart);
    }

    /** Start a spin for a remote caster. */
    public static void beginRemoteCast(UUID casterId,
            long chargeMsAfterStart,
            long spinEndMsAfterStart,
            long releaseMsAfterStart,
            long soundEndMsAfterStart,
            long endMsAfterStart) {
        // A repeat cast for the same caster replaces the earlier state, and the new one restarts
        // from the idle angle.
        CastState state = new CastState(IDLE.spinAngle);
        startInto(state, chargeMsAfterStart, spinEndMsAfterStart, releaseMsAfterStart, soundEndMsAfterStart, endMsAfterStart);
        REMOTE.put(casterId, state);
    }

    private static void startInto(CastState state,
            long chargeMsAfterStart,
            long spinEndMsAfterStart,
            long releaseMsAfterStart,
            long soundEndMsAfterStart,
            long endMsAfterStart) {
        // Only startMillis comes from this client's clock. Every stage is read relative to it, so
        // clients that started at different moments still agree.
        state.startMillis = Util.getMillis();
        state.chargeMillis = chargeMsAfterStart;
        state.spinEndMillis = spinEndMsAfterStart;
        state.releaseMillis = releaseMsAfterStart;
        state.soundEndMillis = soundEndMsAfterStart;
        // End is pushed to at least 1500 ms after sound end, which matches the 1.5 s return
        // window. For example, end 5000 and sound end 4000 give 5500.
        state.endMillis = Math.max(endMsAfterStart, soundEndMsAfterStart + 1500L);
        state.active = true;
    }

    /**
     * A null id ends only the local cast. A non-null id removes that remote entry, and it also
     * ends the local cast when the id is the local player's.
     */
    public static void stopCast(UUID casterId) {
        if (casterId != null) {
            REMOTE.remove(casterId); // stop that caster's spin immediately
        }
        Minecraft mc = Minecraft.getInstance();
        if (casterId == null || (mc.player != null && mc.player.getUUID().equals(casterId))) {
            endState(LOCAL);
            // The charge aura and lightning are cleared only on the local path.
            EaSwordChargeAura.clear();
            EaSwordLightning.clear();
        }
    }

    /** Clears the local spin, every remote spin and the charge effects. */
    public static void reset() {
        endState(LOCAL);
        REMOTE.clear();
        EaSwordChargeAura.clear();
        EaSwordLightning.clear();
    }

    /**
     * Anchors go back to Long.MAX_VALUE so that later phase checks cannot match stale times.
     * spinAngle is kept.
     */
    private static void endState(CastState state) {
        state.active = false;
        state.chargeMillis = Long.MAX_VALUE;
        state.spinEndMillis = Long.MAX_VALUE;
        state.releaseMillis = Long.MAX_VALUE;
        state.soundEndMillis = Long.MAX_VALUE;
        state.endMillis = Long.MAX_VALUE;
    }

    public static void onFrame(float dtSeconds) {
        renderFrame++;
        // Clamp frame-time spikes.
        float dt = Math.max(0f, Math.min(0.2f, dtSeconds));
        stepSpin(LOCAL, dt);
        // IDLE never gets a boost or the opening multiplier.
        IDLE.spinAngle = (IDLE.spinAngle + IDLE_DEGREES_PER_SECOND * dt) % 360f;
        Iterator<Map.Entry<UUID, CastState>> it = REMOTE.entrySet().iterator();
        while (it.hasNext()) {
            CastState s = it.next().getValue();
            stepSpin(s, dt);
            if (!s.active) {
                // Removal goes through the iterator. A state that ended during this frame is
                // dropped, so stateFor returns IDLE for that entity afterwards.
                it.remove();
            }
        }
    }

    private static void stepSpin(CastState state, float dt) {
        float boost = 0f;
        if (state.active) {
            float elapsed = elapsedSeconds(state);
            // Compares whole milliseconds. On the frame the cast ends, boost stays 0 and the base
            // speed falls back to idle.
            if ((long) (elapsed * 1000f) >= state.endMillis) {
                state.active = false;
            } else {
                boost = boostSpeed(state, elapsed);
            }
        }
        // Elapsed time is read again here. The boost is added on top, so at full boost the sword
        // turns at idle plus 1120 degrees per second.
        float baseSpeed = state.active && elapsedSeconds(state) < state.chargeMillis / 1000f
                ? IDLE_DEGREES_PER_SECOND * OPENING_SPIN_MULTIPLIER
                : IDLE_DEGREES_PER_SECOND;
        // Speeds and dt are never negative, so the angle only grows and the remainder stays in the
        // range 0 to 360.
        state.spinAngle = (state.spinAngle + (baseSpeed + boost) * dt) % 360f;
    }

    /** Current continuous spin angle in degrees. */
    public static float spinAngle() {
        return LOCAL.spinAngle;
    }

    /** Monotonic count of rendered frames. */
    public static long renderFrame() {
        return renderFrame;
    }

    /** Marks the start of a player-model render pass for the given entity. */
    public static void beginPlayerRender(LivingEntity entity) {
        renderedEntity = entity;
        // The frame number is recorded so that a begin left over from an earlier frame is ignored.
        renderedEntityFrame = renderFrame;
    }

    /** Paired with {@link #beginPlayerRender(LivingEntity)}. */
    public static void endPlayerRender() {
        renderedEntity = null;
    }

    /** The entity currently mid-render, or null outside a player-model render pass. */
    public static LivingEntity currentRenderedEntity() {
        // Valid only while onFrame has not run since beginPlayerRender.
        return renderedEntityFrame == renderFrame ? renderedEntity : null;
    }

    public static CastState localState() {
        return LOCAL;
    }

    /**
     * A null entity maps to LOCAL here, whereas stateForHolder maps null to IDLE.
     */
    public static CastState stateFor(LivingEntity entity) {
        if (entity == null) {
            return LOCAL;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Identity comparison with the client player instance.
        if (minecraft.player != null && minecraft.player == entity) {
            return LOCAL;
        }
        CastState remote = REMOTE.get(entity.getUUID());
        return remote != null ? remote : IDLE;
    }

    /** The state held-item layers render against; holders without a cast get IDLE. */
    public static CastState stateForHolder(LivingEntity entity) {
        if (entity == null) {
            return IDLE;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player == entity) {
            return LOCAL;
        }
        CastState remote = REMOTE.get(entity.getUUID());
        return remote != null ? remote : IDLE;
    }

    /** 0..1 strength following the same curve that drives the spin boost. */
    public static float lightningStrength() {
        return lightningStrength(LOCAL);
    }

    public static float lightningStrength(CastState state) {
        if (!state.active) {
            return 0f;
        }
        // Boost is normalised to the range 0 to 1 and eased again. Halfway through the ramp the
        // boost is 560, so the ratio is 0.5 and the strength 0.5. A quarter of the way through,
        // the ratio is 0.15625 and the strength about 0.066.
        return smoothstep(boostSpeed(state, elapsedSeconds(state)) / BOOST_DEGREES_PER_SECOND);
    }

    /**
     * Poses both arms for an active Ea Sword cast; returns whether the pose was applied.
     */
    public static boolean applyArmPose(LivingEntity entity, PlayerModel<?> model) {
        if (entity == null || model == null) {
            return false;
        }
        // Requires a Player holding the sword in either hand. Otherwise the arms are left as they
        // are and false is returned.
        if (!(entity instanceof Player player)
                || (!player.getMainHandItem().is(GeneratedMod.EA_SWORD.get())
                        && !player.getOffhandItem().is(GeneratedMod.EA_SWORD.get()))) {
            return false;
        }
        CastState state = stateFor(entity);
        if (!state.active) {
            return false;
        }
        // Pose every frame, since the pose follows the cast's clock.
        for (HumanoidArm arm : HumanoidArm.values()) {
            applyContinuousRaise(model, entity, arm);
        }
        return true;
    }

    private static void applyContinuousRaise(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        ModelPart heldArm = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        CastState state = stateFor(entity);
        float t = elapsedSeconds(state);
        // This value is the sound-end anchor, so the arms stay posed until the sound ends and then
        // ease back over the return window.
        float chargeEnd = state.soundEndMillis / 1000f;
        float openingWeight = smoothstep(t / OPENING_POSE_BLEND_SECONDS);
        float raise = raiseProgress(state);
        float thrust = thrustProgress(state, t);
        float returnProgress = t < chargeEnd ? 0f : smoothstep((t - chargeEnd) / THRUST_RETURN_SECONDS);
        // The pose fades in with the opening blend and out with the return. At weight 0 the
        // model's own rotations are kept.
        float poseWeight = openingWeight * (1f - returnProgress);
        // Mirrors the Y and Z rotations for the left arm.
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        // Blend from the opening pose to the raised pose, then toward the thrust.
        float raisedX = Mth.lerp(raise, TP_ARM_OPENING_X, TP_ARM_RAISED_X);
        float raisedY = Mth.lerp(raise, side * TP_ARM_OPENING_Y, TP_ARM_RAISED_Y);
        float raisedZ = Mth.lerp(raise, side * TP_ARM_OPENING_Z, TP_ARM_RAISED_Z);
        // Thrust targets are fixed angles that override the raised pose as thrust approaches 1.
        float targetX = Mth.lerp(thrust, raisedX, (float) Math.toRadians(-54.0));
        float targetY = Mth.lerp(thrust, raisedY, side * (float) Math.toRadians(-30.0));
        float targetZ = Mth.lerp(thrust, raisedZ, 0f);
        // Blends from the rotation the model already holds, so vanilla animation shows through at
        // partial weight.
        heldArm.xRot = Mth.rotLerp(poseWeight, heldArm.xRot, targetX);
        heldArm.yRot = Mth.rotLerp(poseWeight, heldArm.yRot, targetY);
        heldArm.zRot = Mth.rotLerp(poseWeight, heldArm.zRot, targetZ);
    }

    private static float raiseProgress(CastState state) {
        float start = state.chargeMillis / 1000f;
        // Before the charge anchor, the raw value is negative and clamps to 0.
        return smoothstep((elapsedSeconds(state) - start) / Math.max(0.001f, RAISE_COMPLETE_SECONDS - start));
    }

    private static float thrustProgress(CastState state, float elapsed) {
        float start = state.spinEndMillis / 1000f;
        // Stays 0 until spin end and reaches 1 after 0.35 s.
        return smoothstep((elapsed - start) / THRUST_EXTEND_SECONDS);
    }

    public static SwordPose swordPose() {
        return swordPose(LOCAL);
    }

    public static SwordPose swordPose(CastState state) {
        if (!state.active) {
            return new SwordPose(0f, 0f, 0f, 0f);
        }
        float t = elapsedSeconds(state);
        float chargeEnd = state.chargeMillis / 1000f;
        float thrustStart = state.spinEndMillis / 1000f;
        // The thrust holds until the sound ends.
        float thrustEnd = state.soundEndMillis / 1000f;
        // Phases run in order: opening, raise, thrust held until sound end, 1.5 s return, then
        // rest. The first anchor not yet reached selects the phase.
        if (t < chargeEnd) {
            float opening = smoothstep(t / OPENING_POSE_BLEND_SECONDS);
            // The raise phase starts from exactly this lift of 0.22 and pitch of 160, so the
            // phases join without a jump.
            return new SwordPose(0.22f * opening, 160f * opening, 0f, 0f);
        }
        if (t < thrustStart) {
            float raise = raiseProgress(state);
            return new SwordPose(
                    Mth.lerp(raise, 0.22f, 1.0f),
                    Mth.lerp(raise, 160f, RAISED_PITCH_DEGREES),
                    3f * raise, 0f);
        }
        if (t < thrustEnd) {
            float thrust = thrustProgress(state, t);
            float yaw = 3f * (1f - thrust);
            // Tremble in the lead-up to release.
            float release = state.releaseMillis / 1000f;
            // lead rises from 0 to 1 over the 2 s before release. With release at 6 s and t at
            // 5.5, lead is 0.75 and the tremble amplitude is 1.2 degrees.
            float lead = (t - (release - TREMBLE_LEAD_SECONDS)) / TREMBLE_LEAD_SECONDS;
            if (lead > 0f && t < release) {
                yaw += 1.6f * (float) Math.sin(t * 26.0) * Math.min(1f, lead);
            }
            // Lift goes from 1 to 0.35 and pitch from -20 to 62 as thrust goes from 0 to 1.
            return new SwordPose(1f - 0.65f * thrust, RAISED_PITCH_DEGREES + (THRUST_PITCH_DEGREES - RAISED_PITCH_DEGREES) * thrust, yaw, thrust);
        }
        if (t < thrustEnd + THRUST_RETURN_SECONDS) {
            float w = smoothstep((t - thrustEnd) / THRUST_RETURN_SECONDS);
            // Starts from lift 0.35, pitch 62 and thrust 1. It joins the previous phase smoothly
            // only if thrust reached 1 before the sound ended.
            return new SwordPose(0.35f * (1f - w), THRUST_PITCH_DEGREES * (1f - w), 0f, 1f - w);
        }
        // Rest pose. The state can stay active here until endMillis.
        return new SwordPose(0f, 0f, 0f, 0f);
    }

    /** Third-person pitch correction for the local cast. */
    public static float tpPitchDegrees() {
        return tpPitchDegrees(LOCAL);
    }

    public static float tpPitchDegrees(CastState state) {
        if (!state.active) {
            return 0f;
        }
        float t = elapsedSeconds(state);
        float raise = raiseProgress(state);
        float opening = smoothstep(t / OPENING_POSE_BLEND_SECONDS);
        // Scaled by the opening blend, so the correction grows in over the first 0.35 s.
        float correction = Mth.lerp(raise, TP_OPENING_CORRECTION_DEGREES, TP_RAISED_CORRECTION_DEGREES) * opening;
        float chargeEnd = state.soundEndMillis / 1000f;
        if (t < chargeEnd) {
            return correction;
        }
        // Unwind to zero over the return window rather than snapping.
        float w = smoothstep((t - chargeEnd) / THRUST_RETURN_SECONDS);
        // After sound end the correction unwinds from the raised value of -110, whatever the raise
        // progress was.
        return TP_RAISED_CORRECTION_DEGREES * (1f - w);
    }

    /** Opening item roll in degrees, fading as the arm raises and after the sound ends. */
    public static float tpRollDegrees() {
        return tpRollDegrees(LOCAL);
    }

    public static float tpRollDegrees(CastState state) {
        if (!state.active) {
            return 0f;
        }
        float t = elapsedSeconds(state);
        float chargeEnd = state.soundEndMillis / 1000f;
        // Roll fades as the raise progresses and is 0 once the raise is complete.
        float roll = TP_OPENING_ITEM_ROLL_DEGREES
                * smoothstep(t / OPENING_POSE_BLEND_SECONDS)
                * (1f - raiseProgress(state));
        if (t < chargeEnd) {
            return roll;
        }
        float returnWeight = smoothstep((t - chargeEnd) / THRUST_RETURN_SECONDS);
        return roll * (1f - returnWeight);
    }

    /**
     * Compute the charge stage from the cast's anchors (see {@link ChargeStage}): stage 1 until
     * the charge ends, stage 2 until the spin ends, stage 3 until release, stage 4 for the burst
     * after release.
     */
    public static ChargeStage chargeStage() {
        return chargeStage(LOCAL);
    }

    public static ChargeStage chargeStage(CastState state) {
        if (!state.active) {
            return ChargeStage.NONE;
        }
        float t = elapsedSeconds(state);
        float chargeEnd = state.chargeMillis / 1000f;
        float spinEnd = state.spinEndMillis / 1000f;
        float releaseEnd = state.releaseMillis / 1000f;
        // Master ramps up over the first 0.7 s of the cast.
        float master = smoothstep(Math.min(1f, t / 0.7f));
        if (t < chargeEnd) {
            // When the charge anchor is 0 or less, progress counts as complete.
            float progress = chargeEnd > 0f ? Math.min(1f, t / chargeEnd) : 1f;
            // With t at 1 and chargeEnd at 2, progress is 0.5 and master is 1, giving intensity
            // 0.42 + 0.58 × 0.5 = 0.71.
            return new ChargeStage(1, progress, master * (0.42f + 0.58f * smoothstep(progress)));
        }
        if (t < spinEnd) {
            float progress = spinEnd - chargeEnd > 0f ? Math.min(1f, (t - chargeEnd) / (spinEnd - chargeEnd)) : 1f;
            return new ChargeStage(2, progress, 1f);
        }
        if (t < releaseEnd) {
            float progress = releaseEnd - spinEnd > 0f ? Math.min(1f, (t - spinEnd) / (releaseEnd - spinEnd)) : 1f;
            return new ChargeStage(3, progress, 1f);
        }
        float sinceRelease = t - releaseEnd;
        // Stage 4 lasts 0.8 s. After that NONE is returned even if the state is still active.
        if (sinceRelease < BURST_SECONDS) {
            float progress = sinceRelease / BURST_SECONDS;
            return new ChargeStage(4, progress, 1f - smoothstep(progress));
        }
        return ChargeStage.NONE;
    }

    /** Continuous cast-elapsed seconds, -1 when inactive. */
    public static float visualElapsedSeconds() {
        return visualElapsedSeconds(LOCAL);
    }

    public static float visualElapsedSeconds(CastState state) {
        return state.active ? elapsedSeconds(state) : -1f;
    }

    /** Cast-elapsed release anchor in seconds, -1 when inactive. */
    public static float releaseSeconds() {
        return releaseSeconds(LOCAL);
    }

    public static float releaseSeconds(CastState state) {
        // Returns -1 when the state is inactive or the release anchor is unset.
        return state.active && state.releaseMillis != Long.MAX_VALUE
                ? state.releaseMillis / 1000f : -1f;
    }

    private static float boostSpeed(CastState state, float elapsed) {
        float spinStart = state.chargeMillis / 1000f;
        // No boost before the charge anchor.
        if (elapsed < spinStart) {
            return 0f;
        }
        float rel = state.releaseMillis / 1000f;
        if (elapsed >= rel) {
            // The ramp-down runs 0.3 s from release and always starts from the full boost, even if
            // the ramp-up had not finished.
            float off = (elapsed - rel) / RAMP_DOWN_SECONDS;
            return off >= 1f ? 0f : BOOST_DEGREES_PER_SECOND * (1f - smoothstep(off));
        }
        float ramp = (elapsed - spinStart) / RAMP_UP_SECONDS;
        if (ramp >= 1f) {
            return BOOST_DEGREES_PER_SECOND;
        }
        return BOOST_DEGREES_PER_SECOND * smoothstep(ramp < 0f ? 0f : ramp);
    }

    private static float elapsedSeconds(CastState state) {
        // Uses the same clock that startMillis was taken from.
        return (Util.getMillis() - state.startMillis) / 1000f;
    }

    private static float smoothstep(float x) {
        float v = Math.max(0f, Math.min(1f, x));
        // Cubic ease on the input clamped to the range 0 to 1. For example, 0.25 gives 0.15625.
        return v * v * (3f - 2f * v);
    }
}
