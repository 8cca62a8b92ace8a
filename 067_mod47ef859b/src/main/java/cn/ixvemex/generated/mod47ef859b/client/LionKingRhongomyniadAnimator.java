/*
 * Poses the player model for the Lion King Rhongomyniad cast from the cast's elapsed seconds. It
 * samples a keyframe track, then adds breathing, gale sway and a hovering leg trail, each scaled
 * by a time envelope. The result is written into the model through HumanoidRigHelper. A new
 * PoseBuffer is built on every call, so no pose state carries over between frames, and nothing
 * happens when the player has no active cast.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Kinematic pose for humanoid player renders during the Lion King Rhongomyniad cast.
 */
public class LionKingRhongomyniadAnimator {

    /**
     * Each key is a time in seconds followed by 16 part values, in the order
     * HumanoidRigHelper.FullKey defines. Times ascend from 0 to 36.88, and the first and last keys
     * are all zeros, so the pose starts and ends neutral. Between 22.15 and 22.92 most values
     * change sharply in under a second.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = {
            new HumanoidRigHelper.FullKey(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
            new HumanoidRigHelper.FullKey(1.55,0.04f,0f,0f,0f,0.04f,0f,-0.52f,-0.08f,0.08f,-1.22f,0.52f,0.14f,0.04f,0.03f,-0.04f,-0.03f),
            new HumanoidRigHelper.FullKey(3.35,0.02f,0f,0f,-0.03f,0f,0f,-1.12f,-0.30f,0.06f,-1.28f,0.46f,0.10f,0.06f,0.05f,-0.06f,-0.05f),
            new HumanoidRigHelper.FullKey(4.48,-0.04f,0f,0f,-0.05f,0.02f,0f,-1.36f,-0.22f,0.08f,-0.96f,0.30f,-0.08f,0.08f,0.06f,-0.08f,-0.06f),
            new HumanoidRigHelper.FullKey(4.92,-0.06f,0f,0f,-0.10f,0f,0f,-1.56f,-0.16f,0.06f,-0.36f,0.08f,-0.56f,0.12f,0.08f,-0.14f,-0.08f),
            new HumanoidRigHelper.FullKey(6.55,-0.08f,0f,0f,-0.06f,0.04f,0f,-1.72f,-0.12f,0.08f,-0.30f,0.10f,-0.34f,0.10f,0.07f,-0.10f,-0.07f),
            new HumanoidRigHelper.FullKey(10.65,-0.16f,-0.06f,0f,-0.07f,0.10f,0f,-2.26f,-0.08f,0.12f,-0.42f,0.08f,-0.28f,0.11f,0.07f,-0.11f,-0.07f),
            new HumanoidRigHelper.FullKey(14.80,-0.20f,-0.06f,0f,-0.08f,0.08f,0f,-2.44f,-0.05f,0.12f,-1.28f,-0.10f,-0.44f,0.12f,0.08f,-0.12f,-0.08f),
            new HumanoidRigHelper.FullKey(17.90,-0.14f,-0.10f,0f,-0.09f,0.14f,0f,-2.52f,-0.04f,0.16f,-1.42f,0.04f,-0.24f,0.13f,0.08f,-0.13f,-0.08f),
            new HumanoidRigHelper.FullKey(20.90,0.02f,-0.20f,0f,-0.10f,0.22f,0f,-2.62f,-0.04f,0.22f,-1.48f,0.14f,-0.08f,0.14f,0.08f,-0.15f,-0.08f),
            new HumanoidRigHelper.FullKey(22.15,0.02f,-0.24f,0f,-0.12f,0.26f,0f,-2.72f,-0.02f,0.26f,-1.36f,0.20f,-0.14f,0.15f,0.09f,-0.16f,-0.09f),
            new HumanoidRigHelper.FullKey(22.92,0.06f,0.18f,0f,0.15f,-0.22f,0f,-0.92f,-0.10f,-0.06f,0.40f,0.06f,-0.38f,0.24f,0.09f,-0.26f,-0.09f),
            new HumanoidRigHelper.FullKey(31.20,0.02f,0.04f,0f,0.04f,-0.06f,0f,-1.04f,-0.04f,0.07f,-0.15f,0.04f,-0.14f,0.12f,0.06f,-0.12f,-0.06f),
            new HumanoidRigHelper.FullKey(34.45,0,0,0,0,0,0,-0.44f,0,0.08f,-0.10f,0,-0.08f,0.04f,0.03f,-0.04f,-0.03f),
            new HumanoidRigHelper.FullKey(36.88,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)
    };

    public static void applyPose(HumanoidModel<?> model, Player player) {
        ClientLionKingRhongomyniadState.CastInstance cast = ClientLionKingRhongomyniadState.getCast(player.getUUID());
        if (cast == null) {
            return;
        }

        // Clamping to the last key time holds the final neutral key once the cast runs long.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 36.88);
        HumanoidRigHelper.PoseBuffer pose = new HumanoidRigHelper.PoseBuffer();
        HumanoidRigHelper.sampleFullTrack(TRACK, t, pose);

        // Product of a rise over 0 to 0.8 s and one minus a rise over 35.2 to 36.88 s. The
        // procedural motion therefore fades in at the start and back out before the track ends.
        float motionEnv = HumanoidRigHelper.smoother(t, 0.0, 0.8) * (1.0f - HumanoidRigHelper.smoother(t, 35.2, 36.88));
        float levEnv = HumanoidRigHelper.smoother(t, 0.45, 4.8)
                * (1.0f - HumanoidRigHelper.smoother(t, 32.6, 35.6));
        // At 1.9 rad/s one breath lasts about 3.3 s, with a peak of 0.012 under a full envelope.
        float breath = (float) Math.sin(t * 1.9) * 0.012f * motionEnv;

        float stormEnv = HumanoidRigHelper.smoother(t, 4.8, 7.0)
                * (1.0f - HumanoidRigHelper.smoother(t, 30.8, 33.4));
        // Two waves at 4.6 and 8.0 rad/s, bounded by 0.013 + 0.006 = 0.019 at full storm strength.
        float galeSway = ((float) Math.sin(t * 4.6) * 0.013f
                + (float) Math.cos(t * 8.0) * 0.006f) * stormEnv;

        // Under a full envelope this is a steady 0.16 plus or minus 0.032, so it ranges from 0.128
        // to 0.192.
        float hoverLegTrail = 0.16f * levEnv
                + (float) Math.sin(t * 2.15) * 0.032f * levEnv;

        // The offsets add on top of the sampled keys. The left arm sways opposite the right and by
        // a larger factor (0.28 against 0.20), so the arms do not move as a mirror pair.
        pose.headX -= breath * 0.35f;
        pose.headZ += galeSway * 0.25f;
        pose.bodyX += breath * 0.30f;
        pose.bodyZ += galeSway * 0.18f;
        pose.rArmX += breath * 0.50f;
        pose.rArmZ += galeSway * 0.20f;
        pose.lArmX += breath * 0.50f;
        pose.lArmZ -= galeSway * 0.28f;
        // The left leg gets 55 percent of the trail, and the Z offsets have opposite signs, so the
        // legs splay apart by 0.04 each.
        pose.rLegX += hoverLegTrail;
        pose.rLegZ += 0.04f * levEnv;
        pose.lLegX += hoverLegTrail * 0.55f;
        pose.lLegZ -= 0.04f * levEnv;

        HumanoidRigHelper.applyKinematicPose(model, pose, false);
    }
}
