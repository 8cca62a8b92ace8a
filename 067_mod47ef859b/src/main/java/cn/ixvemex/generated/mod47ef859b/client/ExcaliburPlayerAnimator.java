/*
 * Overrides a humanoid model's pose for a player in a running cinematic cast. It samples
 * BODY_TRACK at the clamped elapsed time into a fresh PoseBuffer and sets the arms from
 * ExcaliburPose's blend of the cast's sword weights. It then layers on small sinusoidal breath,
 * wind-sway and recoil terms, each gated by its own smoothed time envelope, and hands the buffer
 * to HumanoidRigHelper.applyKinematicPose.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * 终战圣剑演出的第三人称姿态驱动：按演出时间采样身体关键帧，
 * 叠加呼吸、风摆与后坐抖动，双臂角度取自 {@link ExcaliburPose}。
 */
public class ExcaliburPlayerAnimator {

    /**
     * 身体关键帧表（时间单位秒，角度单位 rad），由 {@link HumanoidRigHelper#sampleBodyTrack} 插值。
     */
    private static final HumanoidRigHelper.BodyKey[] BODY_TRACK = new HumanoidRigHelper.BodyKey[] {
        new HumanoidRigHelper.BodyKey(0.00,  0f, 0f, 0f,  0f, 0f, 0f,  0f, 0f, 0f, 0f),
        new HumanoidRigHelper.BodyKey(1.20, -0.05f, -0.04f, 0f,  0.04f, 0.04f, 0f,  0.16f, 0.09f, -0.18f, -0.09f),
        new HumanoidRigHelper.BodyKey(4.50, -0.12f, 0f, 0f,  -0.05f, 0.02f, 0f,  0.22f, 0.13f, -0.24f, -0.13f),
        new HumanoidRigHelper.BodyKey(9.40, -0.24f, 0f, 0f,  -0.10f, 0.00f, 0f,  0.24f, 0.14f, -0.26f, -0.14f),
        new HumanoidRigHelper.BodyKey(16.40, -0.16f, 0f, 0f, -0.13f, 0.03f, 0f,  0.26f, 0.15f, -0.28f, -0.15f),
        new HumanoidRigHelper.BodyKey(18.15, 0.04f, 0f, 0f,  0.19f, -0.03f, 0f,  0.34f, 0.17f, -0.38f, -0.17f),
        new HumanoidRigHelper.BodyKey(19.80, -0.02f, 0f, 0f, 0.14f, -0.02f, 0f,  0.30f, 0.15f, -0.34f, -0.15f),
        new HumanoidRigHelper.BodyKey(29.80, -0.08f, 0f, 0f, 0.08f, 0f, 0f,  0.24f, 0.13f, -0.26f, -0.13f),
        new HumanoidRigHelper.BodyKey(35.80, -0.20f, 0f, 0f, -0.03f, 0f, 0f, 0.16f, 0.09f, -0.16f, -0.09f),
        new HumanoidRigHelper.BodyKey(44.14, 0f, 0f, 0f, 0f, 0f, 0f,  0f, 0f, 0f, 0f),
    };

    /**
     * 按该玩家的演出时间覆盖模型姿态；玩家没有进行中的演出时不做处理。
     */
    public static void applyPose(HumanoidModel<?> model, Player player) {
        ClientExcaliburCinematicState.CastInstance cast = ClientExcaliburCinematicState.getCast(player.getUUID());
        if (cast == null) return;

        // The clamp stops at 44.14, the time of the last key, so sampling never runs past the
        // final all-zero key, and negative times sample the first key.
        double t = net.minecraft.util.Mth.clamp(cast.getElapsedSeconds(), 0.0, 44.14);

        HumanoidRigHelper.PoseBuffer pose = new HumanoidRigHelper.PoseBuffer();
        HumanoidRigHelper.sampleBodyTrack(BODY_TRACK, t, pose);
        float[] w = cast.getSwordWeights();
        ExcaliburPose.Pose armPose = ExcaliburPose.poseFromWeights(w[0], w[1], w[2]);

        // motionEnv fades breathing in over 0–0.7 s and out over 42.2–44.14 s, so the pose ends
        // exactly on the neutral final key.
        float motionEnv = HumanoidRigHelper.smoother(t, 0.0, 0.7) * (1f -
                HumanoidRigHelper.smoother(t, 42.2, 44.14));
        float breath = (float) Math.sin(t * 2.2) * 0.015f * motionEnv;
        // Wind sway is active roughly 4–39 s and recoil roughly 18–31 s, each with smoothed edges,
        // so outside those windows they add nothing.
        float stormEnv = HumanoidRigHelper.smoother(t, 4.0, 6.0) * (1f - HumanoidRigHelper.smoother(t, 36.0, 39.0));
        float windSway = ((float) Math.sin(t * 5.2) * 0.011f + (float) Math.cos(t * 8.6) * 0.005f) * stormEnv;
        float fireEnv = HumanoidRigHelper.smoother(t, 18.0, 18.5) * (1f - HumanoidRigHelper.smoother(t, 29.5, 31.2));
        float recoil = ((float) Math.sin(t * 9.8) * 0.014f + (float) Math.sin(t * 15.2) * 0.006f) * fireEnv;

        // Arm angles from ExcaliburPose are in degrees and are assigned outright, replacing
        // whatever the track sampled. Head and body get offsets added on top of the sampled track
        // instead.
        pose.rArmX = (float) Math.toRadians(armPose.rightX()) + breath + recoil;
        pose.rArmY = (float) Math.toRadians(armPose.rightY());
        pose.rArmZ = (float) Math.toRadians(armPose.rightZ()) + windSway * 0.22f;
        pose.lArmX = (float) Math.toRadians(armPose.leftX()) + breath + recoil;
        pose.lArmY = (float) Math.toRadians(armPose.leftY());
        pose.lArmZ = (float) Math.toRadians(armPose.leftZ()) + windSway * 0.22f;
        pose.headX -= breath * 0.4f;
        pose.headZ += windSway * 0.35f;
        // Breath tilts the body forward as it tilts the head back, and recoil is subtracted here
        // but added on the arms, so the body counters the arm kick.
        pose.bodyX += breath * 0.4f - recoil * 0.4f;
        pose.bodyZ += windSway * 0.25f;

        HumanoidRigHelper.applyKinematicPose(model, pose, true);
    }
}
