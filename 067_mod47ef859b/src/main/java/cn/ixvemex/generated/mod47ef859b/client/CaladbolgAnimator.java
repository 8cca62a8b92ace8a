/*
 * Poses a player model during a timed cast. It samples a keyframe track at the clamped elapsed
 * time into a shared buffer, then layers on aim pitch from the fire direction, a slow breathing
 * sway and a fast tremor. The result goes to `HumanoidRigHelper`. Because the first and last keys
 * are all zero, the pose starts and ends at rest.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class CaladbolgAnimator {
    /**
     * Shared buffer reused across every call and player. The `+=` offsets below build on the
     * values sampled into it in the same call.
     */
    private static final HumanoidRigHelper.PoseBuffer BUF = new HumanoidRigHelper.PoseBuffer();

    /**
     * Keys run in ascending time from 0.0 to 23.00. Equal neighbouring keys, such as 10.65 and
     * 12.58, hold a pose, and close keys such as 12.58 to 12.74 produce a sharp snap.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = {
            new HumanoidRigHelper.FullKey(0.0,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,0f),
            new HumanoidRigHelper.FullKey(1.15,
                    0.08f,0.04f,0f, 0.03f,-0.22f,
                    0f,-1.18f,-0.14f, 0.08f,-0.16f,
                    0.06f,-0.12f,-0.06f, 0.06f,0.06f,-0.06f),
            new HumanoidRigHelper.FullKey(2.15,
                    0.04f,0.02f,0f, 0.02f,-0.14f,
                    0f,-1.26f,-0.10f, 0.08f,-0.46f,
                    0.10f,-0.10f,-0.06f, 0.06f,0.06f,-0.06f),
            new HumanoidRigHelper.FullKey(3.35,
                    0.02f,0.02f,0f, 0.03f,0.74f,
                    0f,-1.48f,-0.12f, 0.04f,-1.56f,
                    0.18f,0f,0.15f, 0.08f,-0.17f,-0.08f),
            new HumanoidRigHelper.FullKey(4.20,
                    0.02f,0.02f,0f, 0.04f,0.78f,
                    0f,-1.50f,-0.22f, 0.06f,-1.56f,
                    0.18f,0f,0.18f, 0.08f,-0.20f,-0.08f),
            new HumanoidRigHelper.FullKey(4.42,
                    0.02f,0.02f,0f, 0.04f,0.78f,
                    0f,-1.50f,-0.23f, 0.06f,-1.57f,
                    0.18f,0f,0.18f, 0.08f,-0.20f,-0.08f),
            new HumanoidRigHelper.FullKey(5.20,
                    0.02f,0.02f,0f, 0.05f,0.84f,
                    0f,-1.52f,-0.43f, 0.09f,-1.57f,
                    0.18f,0f,0.22f, 0.09f,-0.24f,-0.09f),
            new HumanoidRigHelper.FullKey(7.82,
                    0.02f,0.02f,0f, 0.05f,0.84f,
                    0f,-1.52f,-0.44f, 0.09f,-1.57f,
                    0.18f,0f,0.22f, 0.09f,-0.24f,-0.09f),
            new HumanoidRigHelper.FullKey(8.22,
                    0.02f,0.02f,0f, 0.07f,0.88f,
                    0f,-1.53f,-0.52f, 0.11f,-1.57f,
                    0.18f,0f,0.26f, 0.10f,-0.28f,-0.10f),
            new HumanoidRigHelper.FullKey(9.05,
                    0.02f,0.02f,0f, 0.10f,0.88f,
                    0f,-1.53f,-0.52f, 0.11f,-1.57f,
                    0.18f,0f,0.31f, 0.11f,-0.35f,-0.11f),
            new HumanoidRigHelper.FullKey(9.74,
                    0.02f,0.02f,0f, 0.10f,0.88f,
                    0f,-1.53f,-0.52f, 0.11f,-1.57f,
                    0.18f,0f,0.31f, 0.11f,-0.35f,-0.11f),
            new HumanoidRigHelper.FullKey(10.65,
                    0.02f,0.02f,0f, 0.12f,0.90f,
                    0f,-1.54f,-0.58f, 0.13f,-1.57f,
                    0.18f,0f,0.33f, 0.12f,-0.37f,-0.12f),
            new HumanoidRigHelper.FullKey(12.58,
                    0.02f,0.02f,0f, 0.12f,0.90f,
                    0f,-1.54f,-0.58f, 0.13f,-1.57f,
                    0.18f,0f,0.33f, 0.12f,-0.37f,-0.12f),
            new HumanoidRigHelper.FullKey(12.74,
                    -0.02f,0f,0f, -0.04f,0.60f,
                    0f,-1.60f,0.42f, 0.64f,-1.72f,
                    0.08f,-0.16f,0.24f, 0.10f,-0.26f,-0.10f),
            new HumanoidRigHelper.FullKey(13.30,
                    -0.01f,0f,0f, -0.02f,0.54f,
                    0f,-1.48f,0.34f, 0.56f,-1.62f,
                    0.08f,-0.16f,0.22f, 0.10f,-0.24f,-0.10f),
            new HumanoidRigHelper.FullKey(14.50,
                    0f,0f,0f, 0.02f,0.28f,
                    0f,-0.68f,0.12f, 0.34f,-1.16f,
                    0.08f,-0.16f,0.14f, 0.08f,-0.16f,-0.08f),
            new HumanoidRigHelper.FullKey(16.50,
                    0f,0f,0f, 0.02f,0.08f,
                    0f,-0.14f,0f, 0.14f,-0.22f,
                    0.04f,-0.14f,0.08f, 0.06f,-0.08f,-0.06f),
            new HumanoidRigHelper.FullKey(21.60,
                    0f,0f,0f, 0f,0.02f,
                    0f,-0.08f,0f, 0.08f,-0.10f,
                    0.02f,-0.08f,0.04f, 0.04f,-0.04f,-0.04f),
            new HumanoidRigHelper.FullKey(23.00,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,0f)
    };

    private CaladbolgAnimator() {}

    public static void applyPose(PlayerModel<?> model, net.minecraft.world.entity.player.Player player) {
        ClientCaladbolgState.CastInstance cast = ClientCaladbolgState.getCast(player.getUUID());
        // Without an active cast the model is left as it was.
        if (cast == null) return;
        // Clamping to the track's 0 to 23 s span means a time past the end holds the final rest
        // key.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 23.0);
        HumanoidRigHelper.sampleFullTrack(TRACK, t, BUF);

        Vec3 fireDir = cast.getFireDirection();
        // Clamping y to ±0.78 keeps the angle within about ±0.89 rad. Negating it turns an upward
        // aim into a negative X rotation.
        float aimPitchRad = (float) -Math.asin(Mth.clamp(fireDir.y, -0.78, 0.78));
        // The envelope rises from 0 to 1 across 2.75 to 3.45 s and falls back across 13.40 to
        // 14.80 s. At t=8 it is 1, so the head takes 0.88 of the aim pitch.
        float aimEnv = HumanoidRigHelper.smoother(t, 2.75, 3.45)
                * (1.0f - HumanoidRigHelper.smoother(t, 13.40, 14.80));
        BUF.headX += aimPitchRad * 0.88f * aimEnv;
        BUF.lArmX += aimPitchRad * aimEnv;
        BUF.rArmX += aimPitchRad * 0.92f * aimEnv;

        // Breathing is gated in after 0.35 s and out by 22.95 s, with a 0.011 rad amplitude and a
        // period of about 2.86 s.
        float env = HumanoidRigHelper.smoother(t, 0.35, 1.20)
                * (1.0f - HumanoidRigHelper.smoother(t, 21.80, 22.95));
        float breath = Mth.sin((float) (t * 2.2)) * 0.011f * env;
        // The tremor weight steps to 0.45 by 8.22 s and to 1.0 by 10.65 s. It is cut to zero
        // across 12.54 to 12.64 s, just before the 12.74 key.
        float overchargeEnv = (0.45f * HumanoidRigHelper.smoother(t, 7.85, 8.22)
                + 0.55f * HumanoidRigHelper.smoother(t, 9.76, 10.65))
                * (1.0f - HumanoidRigHelper.smoother(t, 12.54, 12.64));
        float drawTremor = Mth.sin((float) (t * 48.0)) * 0.015f * overchargeEnv;
        BUF.bodyX += breath * 0.4f;
        BUF.rArmX += breath * 0.45f + drawTremor;
        // The left arm breathes opposite to the right arm but shares the tremor at 40% strength,
        // because subtracting the negated term adds it.
        BUF.lArmX -= breath * 0.25f - drawTremor * 0.4f;

        HumanoidRigHelper.applyKinematicPose(model, BUF, true);
    }
}
