/*
 * Poses the player model for the duration of a cutscene from a fixed keyframe track, looked up by
 * the player's UUID and sampled at the cutscene's elapsed seconds. Each call samples TRACK into
 * one shared buffer, adds a small sine breathing offset to the body and right arm scaled by a fade
 * envelope, and then pushes the buffer onto the model. The buffer is static and reused, so the
 * pose is rebuilt on every call rather than kept per player.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Whole-body player pose during the Unlimited Blade Works cutscene.
 * Samples a keyframe track onto the humanoid rig and adds a faded-in breathing motion.
 */
public final class UbwAnimator {
    /**
     * Reused on every call; sampleFullTrack writes into it before the breathing offsets are added,
     * so the += steps below depend on sampling happening first in the same call.
     */
    private static final HumanoidRigHelper.PoseBuffer BUF = new HumanoidRigHelper.PoseBuffer();
    /**
     * Keys run in increasing time from 0.0 to 39.60 seconds, and the first and last keys are all
     * zero, so the pose starts and ends neutral. The end time matches the camera path's 39.60
     * second end.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = {
        new HumanoidRigHelper.FullKey(0.0d, 0.0f, 0.0f, 0.0f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,0.00f, 0.00f, 0.00f, 0.00f, 0.00f,0.00f,0.00f, 0.00f),
        new HumanoidRigHelper.FullKey(2.20d, 0.08f, 0.0f, 0.0f, 0.02f,-0.06f, 0.00f,-0.16f,-0.06f,0.10f,0.06f,0.02f,-0.08f,-0.04f,0.05f,0.04f,-0.05f),
        new HumanoidRigHelper.FullKey(6.40d, 0.02f, 0.0f, 0.0f, 0.02f,-0.10f, 0.00f,-0.46f,-0.14f,0.12f,0.08f,0.04f,-0.10f,-0.06f,0.06f,0.06f,-0.06f),
        new HumanoidRigHelper.FullKey(9.55d, 0.12f, 0.0f, 0.0f, 0.04f,-0.14f, 0.00f,-0.78f,-0.22f,0.14f,0.10f,0.04f,-0.10f,-0.06f,0.06f,0.06f,-0.06f),
        new HumanoidRigHelper.FullKey(10.55d,-0.08f, 0.0f, 0.0f,-0.04f,-0.10f, 0.00f,-1.88f,-0.34f,0.18f,0.12f,0.06f,-0.14f,-0.08f,0.07f,0.08f,-0.07f),
        new HumanoidRigHelper.FullKey(11.45d,-0.32f, 0.0f, 0.0f,-0.10f,-0.08f, 0.00f,-2.86f,-0.08f,0.18f,0.14f,0.04f,-0.18f,-0.10f,0.09f,0.10f,-0.09f),
        new HumanoidRigHelper.FullKey(14.15d,-0.28f, 0.0f, 0.0f,-0.09f,-0.06f, 0.00f,-2.82f,-0.08f,0.18f,0.14f,0.04f,-0.18f,-0.10f,0.09f,0.10f,-0.09f),
        new HumanoidRigHelper.FullKey(14.95d, 0.06f, 0.0f, 0.0f, 0.04f,-0.04f, 0.00f,-1.42f,-0.36f,0.12f,0.10f,0.06f,-0.12f,-0.06f,0.07f,0.06f,-0.07f),
        new HumanoidRigHelper.FullKey(15.65d,-0.06f, 0.0f, 0.0f,-0.05f, 0.00f, 0.00f,-0.12f,-0.06f,0.56f,-0.12f,0.06f,-0.56f,-0.08f,0.09f,0.08f,-0.09f),
        new HumanoidRigHelper.FullKey(19.65d,-0.04f, 0.0f, 0.0f,-0.04f, 0.00f, 0.00f,-0.14f,-0.06f,0.52f,-0.14f,0.06f,-0.52f,-0.08f,0.09f,0.08f,-0.09f),
        new HumanoidRigHelper.FullKey(20.65d, 0.22f, 0.0f, 0.0f, 0.05f, 0.04f, 0.00f,-1.08f,-0.40f,-0.08f,0.08f,0.04f,-0.08f,-0.04f,0.05f,0.04f,-0.05f),
        new HumanoidRigHelper.FullKey(27.35d, 0.00f, 0.0f, 0.0f, 0.02f, 0.04f, 0.00f,-1.14f,-0.42f,-0.06f,0.10f,0.04f,-0.10f,-0.05f,0.06f,0.05f,-0.06f),
        new HumanoidRigHelper.FullKey(28.65d,-0.06f, 0.0f, 0.0f, 0.04f, 0.00f, 0.00f,-0.08f,-0.04f,0.42f,-0.08f,0.04f,-0.42f,-0.10f,0.09f,0.10f,-0.09f),
        new HumanoidRigHelper.FullKey(32.15d,-0.04f, 0.0f, 0.0f, 0.06f,-0.22f, 0.00f,-1.56f,-0.08f,0.08f,0.30f,0.08f,-0.26f,-0.14f,0.09f,0.14f,-0.09f),
        new HumanoidRigHelper.FullKey(35.65d, 0.00f, 0.0f, 0.0f, 0.00f, 0.00f, 0.00f, 0.06f, 0.00f,0.12f,0.06f,0.00f,-0.12f,-0.05f,0.06f,0.05f,-0.06f),
        new HumanoidRigHelper.FullKey(38.20d, 0.00f, 0.0f, 0.0f, 0.00f, 0.00f, 0.00f, 0.06f, 0.00f,0.12f,0.06f,0.00f,-0.12f,-0.05f,0.06f,0.05f,-0.06f),
        new HumanoidRigHelper.FullKey(38.70d, 0.10f, 0.0f, 0.0f, 0.20f, 0.00f, 0.00f,-0.78f,-0.28f,0.20f,-0.78f,0.28f,-0.20f,-0.16f,0.10f,0.16f,-0.10f),
        new HumanoidRigHelper.FullKey(39.20d,-0.04f, 0.0f, 0.0f, 0.06f, 0.00f, 0.00f,-0.38f,-0.06f,0.72f,-0.38f,0.06f,-0.72f,-0.12f,0.09f,0.12f,-0.09f),
        new HumanoidRigHelper.FullKey(39.60d, 0.00f, 0.0f, 0.0f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,0.00f, 0.00f, 0.00f, 0.00f, 0.00f,0.00f,0.00f, 0.00f)
    };
    private UbwAnimator() {}
    public static void applyPose(PlayerModel<?> model, Player player) {
        ClientUbwState.DomainInstance inst = ClientUbwState.getCutsceneInstance(player.getUUID());
        // Players with no active cutscene instance are left untouched, so the model keeps whatever
        // pose it already had.
        if (inst == null) return;
        double t = inst.getElapsedSeconds();
        HumanoidRigHelper.sampleFullTrack(TRACK, t, BUF);
        // The envelope is the product of a ramp over 0.40–1.40 s and one minus a ramp over
        // 38.80–39.55 s. Breathing is therefore held back at the start and faded out before the
        // final neutral key at 39.60 s.
        float env = HumanoidRigHelper.smoother(t, 0.40d, 1.40d)
                * (1.0f - HumanoidRigHelper.smoother(t, 38.80d, 39.55d));
        // Sine of t*2.1 has a period of about 2.99 s. With env at 1, the body gets up to ±0.014
        // and the right arm 0.45 of that, ±0.0063.
        float breath = Mth.sin((float)(t * 2.1d)) * 0.014f * env;
        BUF.bodyX += breath;
        BUF.rArmX += breath * 0.45f;
        HumanoidRigHelper.applyKinematicPose(model, BUF, true);
    }
}
