/*
 * Poses a player's model during a Rhongomyniad cast. It first samples a fixed keyframe track at
 * the cast's elapsed time. It then adds three small sine-based motions: breathing, wind sway and
 * beam recoil. Each motion is gated by its own time window before the pose is written to the
 * model. A pose is applied only while ClientRhongomyniadState holds a cast for that player's UUID,
 * and a new pose buffer is built on every call.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Rhongomyniad cast pose — keyframe time-track sampled over the cast duration, with breath/wind/recoil overlays.
 */
public class RhongomyniadPlayerAnimator {

    /**
     * The first argument of each key is its time, in the same seconds as the cast's elapsed time,
     * ascending from 0.0 to 59.1. The first and last keys hold zero in every other slot.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = new HumanoidRigHelper.FullKey[]{
        new HumanoidRigHelper.FullKey(0.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new HumanoidRigHelper.FullKey(1.15, 0.12f, 0.0f, 0.0f, 0.05f, 0.0f, 0.0f, -0.32f, -0.06f, 0.08f, -0.32f, 0.06f, -0.08f, -0.22f, 0.05f, 0.22f, -0.05f),
        new HumanoidRigHelper.FullKey(3.1, 0.04f, 0.0f, 0.0f, 0.02f, 0.0f, 0.0f, -0.56f, -0.08f, 0.1f, -0.56f, 0.08f, -0.1f, 0.14f, 0.07f, -0.16f, -0.07f),
        new HumanoidRigHelper.FullKey(4.85, -0.14f, 0.0f, 0.0f, -0.06f, 0.0f, 0.0f, -2.96f, -0.06f, 0.16f, -2.96f, 0.06f, -0.16f, 0.14f, 0.08f, -0.16f, -0.08f),
        new HumanoidRigHelper.FullKey(8.2, 0.16f, 0.0f, 0.0f, -0.03f, 0.0f, 0.0f, -3.0f, -0.04f, 0.16f, -3.0f, 0.04f, -0.16f, 0.14f, 0.08f, -0.16f, -0.08f),
        new HumanoidRigHelper.FullKey(14.8, 0.14f, 0.0f, 0.0f, -0.04f, 0.0f, 0.0f, -2.98f, -0.04f, 0.14f, -2.98f, 0.04f, -0.14f, 0.15f, 0.08f, -0.16f, -0.08f),
        new HumanoidRigHelper.FullKey(16.4, -0.28f, 0.0f, 0.0f, -0.08f, 0.0f, 0.0f, -2.9f, -0.14f, -0.1f, -2.9f, 0.14f, 0.1f, 0.15f, 0.09f, -0.16f, -0.09f),
        new HumanoidRigHelper.FullKey(18.8, -0.24f, 0.0f, 0.0f, -0.06f, 0.0f, 0.0f, -2.78f, -0.1f, -0.06f, -2.78f, 0.1f, 0.06f, 0.14f, 0.08f, -0.14f, -0.08f),
        new HumanoidRigHelper.FullKey(20.4, 0.22f, 0.0f, 0.0f, 0.03f, 0.0f, 0.0f, -0.34f, -0.06f, 0.14f, -0.34f, 0.06f, -0.14f, 0.09f, 0.06f, -0.1f, -0.06f),
        new HumanoidRigHelper.FullKey(21.85, 0.16f, 0.0f, 0.0f, 0.02f, 0.0f, 0.0f, -0.46f, -0.06f, 0.15f, -0.46f, 0.06f, -0.15f, 0.11f, 0.07f, -0.12f, -0.07f),
        new HumanoidRigHelper.FullKey(24.65, -0.26f, 0.0f, 0.0f, -0.08f, 0.0f, 0.0f, -2.72f, -0.08f, 0.2f, -2.72f, 0.08f, -0.2f, 0.16f, 0.09f, -0.17f, -0.09f),
        new HumanoidRigHelper.FullKey(28.4, -0.06f, -0.06f, 0.0f, -0.06f, 0.08f, 0.0f, -2.96f, -0.04f, 0.1f, -0.48f, 0.08f, -0.46f, 0.2f, 0.11f, -0.22f, -0.11f),
        new HumanoidRigHelper.FullKey(36.8, -0.1f, -0.1f, 0.0f, -0.08f, 0.14f, 0.0f, -2.98f, -0.04f, 0.14f, -0.52f, 0.1f, -0.44f, 0.22f, 0.12f, -0.24f, -0.12f),
        new HumanoidRigHelper.FullKey(39.2, -0.06f, -0.22f, 0.0f, -0.06f, 0.26f, 0.0f, -2.54f, -0.04f, 0.3f, -0.62f, 0.12f, -0.38f, 0.25f, 0.13f, -0.27f, -0.13f),
        new HumanoidRigHelper.FullKey(47.6, -0.06f, -0.22f, 0.0f, -0.05f, 0.26f, 0.0f, -2.46f, -0.04f, 0.28f, -0.78f, 0.14f, -0.28f, 0.26f, 0.13f, -0.28f, -0.13f),
        new HumanoidRigHelper.FullKey(50.15, -0.06f, -0.24f, 0.0f, 0.08f, 0.28f, 0.0f, -2.08f, 0.04f, 0.32f, -1.36f, 0.16f, -0.14f, 0.3f, 0.14f, -0.32f, -0.14f),
        new HumanoidRigHelper.FullKey(51.35, -0.04f, 0.22f, 0.0f, 0.18f, -0.28f, 0.0f, -1.52f, -0.12f, 0.04f, 0.34f, -0.08f, -0.56f, 0.34f, 0.15f, -0.36f, -0.15f),
        new HumanoidRigHelper.FullKey(56.9, -0.06f, 0.16f, 0.0f, 0.12f, -0.2f, 0.0f, -1.56f, -0.1f, 0.06f, 0.22f, -0.06f, -0.46f, 0.28f, 0.13f, -0.3f, -0.13f),
        new HumanoidRigHelper.FullKey(59.1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f),
    };

    public static void applyPose(HumanoidModel<?> model, Player player) {
        var cast = ClientRhongomyniadState.getCast(player.getUUID());
        // With no cast recorded for this UUID, the method returns before touching the model, so
        // the model keeps whatever pose it already had.
        if (cast == null) return;

        // Elapsed time is held between 0 and 59.07, inside the track's key range of 0.0 to 59.1,
        // before it is used for sampling and for every overlay below.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 59.07);
        // A fresh buffer per call keeps one player's or one frame's pose from leaking into the
        // next.
        HumanoidRigHelper.PoseBuffer pose = new HumanoidRigHelper.PoseBuffer();
        HumanoidRigHelper.sampleFullTrack(TRACK, t, pose);

        // Each envelope multiplies a rise over one window by one minus a rise over a later window.
        // The overlay therefore runs only between those windows, for example recoil only from
        // about 51.35 to 57.8 seconds.
        float lifeEnv = HumanoidRigHelper.smoother(t, 0.0, 1.0) * (1.0f - HumanoidRigHelper.smoother(t, 57.5, 59.1));
        // At full envelope the breath peaks at 0.015. The head then moves by at most 0.35 × 0.015
        // = 0.00525, and the right arm by 0.65 × 0.015 = 0.00975.
        float breath = (float) Math.sin(t * 2.0) * 0.015f * lifeEnv;
        float stormEnv = HumanoidRigHelper.smoother(t, 26.5, 29.0) * (1.0f - HumanoidRigHelper.smoother(t, 56.5, 58.6));
        // Summing two waves gives an irregular sway whose magnitude is at most 0.014 + 0.007 =
        // 0.021.
        float windSway = ((float) Math.sin(t * 4.6) * 0.014f + (float) Math.cos(t * 7.8) * 0.007f) * stormEnv;
        float beamEnv = HumanoidRigHelper.smoother(t, 51.35, 51.85) * (1.0f - HumanoidRigHelper.smoother(t, 56.6, 57.8));
        float recoil = ((float) Math.sin(t * 9.8) * 0.016f + (float) Math.cos(t * 14.5) * 0.007f) * beamEnv;

        pose.headX -= breath * 0.35f;
        pose.headZ += windSway * 0.3f;

        // Recoil enters the right arm at full weight, while the body takes -0.35 of it and the
        // left arm -0.45 of it. The body and left arm therefore kick against the right arm.
        pose.bodyX += breath * 0.35f - recoil * 0.35f;
        pose.bodyZ += windSway * 0.22f;

        pose.rArmX += breath * 0.65f + recoil;
        pose.rArmZ += windSway * 0.35f;

        pose.lArmX += breath * 0.5f - recoil * 0.45f;
        pose.lArmZ -= windSway * 0.45f;

        HumanoidRigHelper.applyKinematicPose(model, pose, true);
    }
}
