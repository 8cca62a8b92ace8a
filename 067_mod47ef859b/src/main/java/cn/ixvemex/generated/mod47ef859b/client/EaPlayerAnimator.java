/*
 * Poses a player's humanoid model during a timed cinematic cast. The time runs from 0 to 41.6
 * seconds, and a player with no active cast is left untouched. applyPose samples a keyframed
 * full-body track at the cast's elapsed time. It then layers three windowed oscillations on top:
 * breathing, wind sway and recoil. The result goes to the model through HumanoidRigHelper. Two
 * further scalar splines give the third-person weapon pitch and roll offsets for the same
 * timeline, and their callers are expected to pass the same elapsed seconds.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class EaPlayerAnimator {

    /**
     * Each key starts with its time in seconds, rising from 0.00 to 41.60, which matches the clamp
     * range used everywhere below. The first and last keys are all zeros, so the sampled pose
     * begins and ends at the neutral values.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = {
            new HumanoidRigHelper.FullKey( 0.00,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f),
            new HumanoidRigHelper.FullKey( 1.10,  -0.06f,  -0.10f,   0.02f,  -0.04f,   0.14f,   0.00f,  -0.66f,   0.00f,  -0.44f,   0.12f,   0.06f,  -0.22f,   0.12f,   0.04f,   0.08f,  -0.12f,  -0.04f,  -0.08f),
            new HumanoidRigHelper.FullKey( 4.20,  -0.10f,  -0.16f,   0.03f,  -0.06f,   0.22f,  -0.02f,  -0.68f,  -0.02f,  -0.42f,  -0.62f,   0.28f,  -0.56f,   0.16f,   0.05f,   0.11f,  -0.16f,  -0.05f,  -0.11f),
            new HumanoidRigHelper.FullKey( 6.80,  -0.09f,  -0.18f,   0.00f,  -0.05f,   0.24f,   0.00f,  -0.74f,  -0.04f,  -0.38f,   0.18f,  -0.08f,  -0.34f,   0.17f,   0.05f,   0.12f,  -0.17f,  -0.05f,  -0.12f),
            new HumanoidRigHelper.FullKey(11.40,  -0.16f,  -0.14f,  -0.02f,  -0.08f,   0.18f,  -0.02f,  -1.92f,  -0.04f,  -0.16f,  -0.24f,   0.12f,  -0.52f,   0.20f,   0.06f,   0.13f,  -0.20f,  -0.06f,  -0.13f),
            new HumanoidRigHelper.FullKey(15.20,  -0.24f,  -0.08f,   0.00f,  -0.10f,   0.12f,   0.00f,  -3.02f,   0.00f,   0.03f,  -0.36f,   0.14f,  -0.62f,   0.22f,   0.06f,   0.14f,  -0.22f,  -0.06f,  -0.14f),
            new HumanoidRigHelper.FullKey(19.60,  -0.24f,  -0.04f,   0.02f,  -0.11f,   0.08f,   0.02f,  -3.06f,   0.00f,   0.05f,  -0.44f,   0.20f,  -0.42f,   0.22f,   0.06f,   0.15f,  -0.22f,  -0.06f,  -0.15f),
            new HumanoidRigHelper.FullKey(23.40,  -0.14f,  -0.26f,   0.04f,  -0.13f,   0.30f,   0.04f,  -3.10f,   0.08f,   0.20f,  -0.52f,   0.28f,  -0.30f,   0.26f,   0.08f,   0.16f,  -0.26f,  -0.08f,  -0.16f),
            new HumanoidRigHelper.FullKey(25.15,  -0.02f,   0.24f,  -0.03f,   0.17f,  -0.30f,  -0.03f,  -0.86f,  -0.48f,   0.02f,   0.38f,  -0.16f,  -0.64f,   0.32f,  -0.06f,   0.16f,  -0.34f,   0.06f,  -0.16f),
            new HumanoidRigHelper.FullKey(26.50,  -0.05f,   0.20f,  -0.02f,   0.13f,  -0.24f,  -0.02f,  -0.94f,  -0.46f,   0.00f,   0.30f,  -0.12f,  -0.56f,   0.30f,  -0.05f,   0.15f,  -0.32f,   0.05f,  -0.15f),
            new HumanoidRigHelper.FullKey(33.50,  -0.08f,   0.16f,  -0.01f,   0.09f,  -0.20f,  -0.01f,  -0.98f,  -0.42f,   0.02f,   0.22f,  -0.08f,  -0.48f,   0.26f,  -0.04f,   0.14f,  -0.28f,   0.04f,  -0.14f),
            new HumanoidRigHelper.FullKey(38.60,  -0.10f,   0.08f,   0.00f,   0.04f,  -0.10f,   0.00f,  -0.86f,  -0.24f,   0.05f,   0.14f,  -0.04f,  -0.30f,   0.18f,  -0.02f,   0.10f,  -0.18f,   0.02f,  -0.10f),
            new HumanoidRigHelper.FullKey(41.60,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f,   0.00f),
    };

    /**
     * The three arrays are read index by index as one spline. Times are shared, and the pitch and
     * roll values are in degrees. Both end at 0 at 41.6 s, so the weapon offsets return to none
     * when the cast ends.
     */
    private static final double[] WEAPON_TIMES    = { 0.0, 1.1, 6.8, 11.4, 15.2, 38.6, 41.6 };
    private static final float[]  WEAPON_PITCH_OFF = { 0.0f, -142.0f, -140.0f, -124.0f, -110.0f, -110.0f, 0.0f };
    private static final float[]  WEAPON_ROLL_DEG  = { 0.0f,   25.0f,   22.0f,    9.0f,    0.0f,    0.0f, 0.0f };

    /**
     * Clamping keeps the sample inside the key range, so any time past 41.6 s reads the final zero
     * key.
     */
    public static float cinematicThirdPersonPitchDeg(double elapsedSec) {
        return HumanoidRigHelper.sampleScalarSpline(WEAPON_TIMES, WEAPON_PITCH_OFF, Mth.clamp(elapsedSec, 0.0, 41.6));
    }

    public static float cinematicThirdPersonRollDeg(double elapsedSec) {
        return HumanoidRigHelper.sampleScalarSpline(WEAPON_TIMES, WEAPON_ROLL_DEG, Mth.clamp(elapsedSec, 0.0, 41.6));
    }

    /**
     * A fresh PoseBuffer is filled on every call, so no pose state carries over between frames or
     * players.
     */
    public static void applyPose(HumanoidModel<?> model, Player player) {
        ClientEaCinematicState.CastInstance cast = ClientEaCinematicState.getCast(player.getUUID());
        if (cast == null) return;
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 41.6);
        HumanoidRigHelper.PoseBuffer pose = new HumanoidRigHelper.PoseBuffer();
        HumanoidRigHelper.sampleFullTrack(TRACK, t, pose);
        // The breath envelope rises over the first second and falls between 40 and 41.5 s. This
        // keeps the breathing from jolting the pose at the start or end of the cast.
        float lifeEnv = HumanoidRigHelper.smoother(t, 0.0, 1.0) * (1.0f - HumanoidRigHelper.smoother(t, 40.0, 41.5));
        // At 2.1 rad/s, one breath lasts about 2π/2.1 ≈ 3.0 s. Its amplitude is at most 0.02.
        float breath = (float) Math.sin(t * 2.1) * 0.020f * lifeEnv;
        // The storm window opens between 10.5 and 13.5 s and closes between 38 and 40.2 s. Inside
        // it, windSway's magnitude stays at or below 0.016 + 0.008 = 0.024.
        float stormEnv = HumanoidRigHelper.smoother(t, 10.5, 13.5)
                       * (1.0f - HumanoidRigHelper.smoother(t, 38.0, 40.2));
        float windSway = ((float) Math.sin(t * 5.0) * 0.016f
                        + (float) Math.cos(t * 8.4) * 0.008f) * stormEnv;
        // The fire window opens quickly, between 26.4 and 27.0 s, and closes between 37.5 and 38.8
        // s. The two higher-frequency sines give a recoil magnitude of at most 0.022.
        float fireEnv = HumanoidRigHelper.smoother(t, 26.4, 27.0)
                      * (1.0f - HumanoidRigHelper.smoother(t, 37.5, 38.8));
        float recoilSway = ((float) Math.sin(t * 9.2) * 0.015f
                          + (float) Math.sin(t * 14.6) * 0.007f) * fireEnv;
        // These offsets are added after the keyframe sample, so they ride on top of the track
        // instead of replacing it. Scaling them per joint spreads the same motion unevenly across
        // the head, body and arms.
        pose.headX -= breath * 0.40f;
        pose.headZ += windSway * 0.45f;
        pose.bodyX += breath * 0.45f - recoilSway * 0.45f;
        pose.bodyZ += windSway * 0.30f;
        pose.rArmX += breath + recoilSway;
        pose.rArmZ += windSway * 0.55f;
        pose.lArmX -= breath * 0.75f + windSway * 0.85f;
        // Taking the absolute value makes the left arm's Z offset move in one direction only,
        // whichever way the wind swings.
        pose.lArmZ -= Math.abs(windSway) * 0.75f;
        HumanoidRigHelper.applyKinematicPose(model, pose, true);
    }
}
