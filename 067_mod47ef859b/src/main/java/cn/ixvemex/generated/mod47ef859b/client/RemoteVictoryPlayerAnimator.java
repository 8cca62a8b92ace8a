/*
 * Builds a fresh pose on every applyPose call for a player whose UUID has an active cast; players
 * without one keep their normal model pose. Elapsed time drives three things: keyframe sampling
 * for head, body and legs, arm angles from the cast's current sword weights, and smoother-based
 * fade windows that gate the additive motion layers. The finished buffer is written to the model
 * by HumanoidRigHelper.applyKinematicPose.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Remote Victory player pose, driven by ClientRemoteVictoryCinematicState.
 * The body follows a keyframe timeline; the arms follow the sword-grip weights
 * with breathing, wind sway and firing recoil layered on top.
 */
public class RemoteVictoryPlayerAnimator {

    // Body keyframes over the 46.4 s cinematic, interpolated by HumanoidRigHelper.sampleBodyTrack.
    private static final HumanoidRigHelper.BodyKey[] BODY_TRACK = {
            new HumanoidRigHelper.BodyKey(0.0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new HumanoidRigHelper.BodyKey(1.5, -0.06f, -0.04f, 0.0f, 0.05f, 0.05f, 0.0f, 0.18f, 0.10f, -0.22f, -0.10f),
            new HumanoidRigHelper.BodyKey(12.0, -0.10f, 0.0f, 0.0f, -0.05f, 0.03f, 0.0f, 0.24f, 0.14f, -0.26f, -0.14f),
            new HumanoidRigHelper.BodyKey(23.4, -0.24f, 0.0f, 0.0f, -0.12f, 0.0f, 0.0f, 0.26f, 0.16f, -0.28f, -0.16f),
            new HumanoidRigHelper.BodyKey(31.8, -0.18f, 0.0f, 0.0f, -0.15f, 0.04f, 0.0f, 0.30f, 0.17f, -0.32f, -0.17f),
            new HumanoidRigHelper.BodyKey(33.6, 0.06f, 0.0f, 0.0f, 0.22f, -0.04f, 0.0f, 0.36f, 0.18f, -0.40f, -0.18f),
            new HumanoidRigHelper.BodyKey(36.5, -0.04f, 0.0f, 0.0f, 0.14f, -0.02f, 0.0f, 0.30f, 0.15f, -0.34f, -0.15f),
            new HumanoidRigHelper.BodyKey(42.6, -0.12f, 0.0f, 0.0f, 0.02f, 0.0f, 0.0f, 0.14f, 0.08f, -0.14f, -0.08f),
            new HumanoidRigHelper.BodyKey(46.4, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
    };

    public static void applyPose(HumanoidModel<?> model, Player player) {
        ClientRemoteVictoryCinematicState.CastInstance cast = ClientRemoteVictoryCinematicState.getCast(player.getUUID());
        if (cast == null) {
            return;
        }
        // Clamped so that times before the start or after the end sample the first or last key,
        // and both of those keys are all zeros.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0d, 46.4d);
        HumanoidRigHelper.PoseBuffer pose = new HumanoidRigHelper.PoseBuffer();
        HumanoidRigHelper.sampleBodyTrack(BODY_TRACK, t, pose);

        // Needs at least three weights; they select the grip pose in ExcaliburPose.
        float[] w = cast.getSwordWeights();
        ExcaliburPose.Pose armPose = ExcaliburPose.poseFromWeights(w[0], w[1], w[2]);
        boolean holdingExcalibur = player.getMainHandItem().is(GeneratedMod.EXCALIBUR.get())
                || player.getOffhandItem().is(GeneratedMod.EXCALIBUR.get());
        // With the sword in either hand the grip is full for the whole cast. Otherwise it fades in
        // over the first 0.78 s and out between 44.5 and 46.4 s.
        float gripBlend = holdingExcalibur
                ? 1f
                : HumanoidRigHelper.smoother(t, 0.0, 0.78) * (1f - HumanoidRigHelper.smoother(t, 44.5, 46.4));
        float motionEnv = HumanoidRigHelper.smoother(t, 0.0, 0.80) * (1f - HumanoidRigHelper.smoother(t, 44.2, 46.4));
        // Amplitude is 0.015 rad with a period of 2π / 2.3, about 2.73 s.
        float breath = (float) Math.sin(t * 2.3d) * 0.015f * motionEnv;

        float stormEnv = HumanoidRigHelper.smoother(t, 3.0, 5.5) * (1f - HumanoidRigHelper.smoother(t, 42.0, 44.5));
        float windSway = ((float) Math.sin(t * 5.6d) * 0.012f + (float) Math.cos(t * 9.2d) * 0.006f) * stormEnv;

        // Fades in between 33.4 and 33.9 s and out between 40.5 and 42 s, roughly spanning the
        // beam stage's 33.5 to 41.4 s window in RemoteVictoryPhotonEffects.
        float fireEnv = HumanoidRigHelper.smoother(t, 33.4, 33.9) * (1f - HumanoidRigHelper.smoother(t, 40.5, 42.0));
        float recoil = ((float) Math.sin(t * 10.6d) * 0.016f + (float) Math.sin(t * 15.8d) * 0.007f) * fireEnv;

        // ExcaliburPose angles are in degrees. Only the X and Z arm axes get additive layers; Y is
        // pure grip.
        pose.rArmX = (float) Math.toRadians(armPose.rightX()) * gripBlend + breath + recoil;
        pose.rArmY = (float) Math.toRadians(armPose.rightY()) * gripBlend;
        pose.rArmZ = (float) Math.toRadians(armPose.rightZ()) * gripBlend + windSway * 0.22f;
        pose.lArmX = (float) Math.toRadians(armPose.leftX()) * gripBlend + breath + recoil;
        pose.lArmY = (float) Math.toRadians(armPose.leftY()) * gripBlend;
        pose.lArmZ = (float) Math.toRadians(armPose.leftZ()) * gripBlend + windSway * 0.22f;

        // The head counters the breathing lean. Recoil pushes the body back while it lifts the
        // arms.
        pose.headX -= breath * 0.4f;
        pose.headZ += windSway * 0.35f;
        pose.bodyX += breath * 0.4f - recoil * 0.4f;
        pose.bodyZ += windSway * 0.25f;

        HumanoidRigHelper.applyKinematicPose(model, pose, true);
    }
}
