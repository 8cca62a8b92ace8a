/*
 * Poses a player model for an active cast found in ClientIshtarVenusState: the elapsed time is
 * looked up by player UUID, the fixed keyframe track is sampled at that time, small sine-driven
 * breathing, leg-float and draw-tension offsets are added, and the result goes through
 * HumanoidRigHelper.applyKinematicPose without pelvis drop.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class IshtarVenusAnimator {
    /**
     * Times in seconds, angles in radians; every key uses the form with leg Y fixed at 0, and the
     * first and last keys are all zero so the pose starts and ends at the model's rest angles.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = {
        new HumanoidRigHelper.FullKey(0.0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F),
        new HumanoidRigHelper.FullKey(1.65, -0.30F, 0.00F, 0.0F, -0.06F, 0.08F, 0.0F, -2.48F, -0.06F, 0.30F, -0.58F, 0.10F, -0.42F, 0.18F, 0.05F, -0.12F, -0.05F),
        new HumanoidRigHelper.FullKey(4.60, -0.44F, 0.00F, 0.0F, -0.08F, 0.06F, 0.0F, -2.36F, -0.06F, 0.42F, -0.44F, 0.08F, -0.48F, 0.20F, 0.06F, -0.10F, -0.06F),
        new HumanoidRigHelper.FullKey(7.80, -0.38F, 0.00F, 0.0F, -0.07F, 0.04F, 0.0F, -2.20F, -0.04F, 0.44F, -0.42F, 0.06F, -0.50F, 0.18F, 0.06F, -0.09F, -0.06F),
        new HumanoidRigHelper.FullKey(9.45, -0.06F, 0.00F, 0.0F, -0.06F, 0.00F, 0.0F, -0.28F, -0.06F, 0.58F, -0.28F, 0.06F, -0.58F, 0.14F, 0.06F, -0.06F, -0.06F),
        new HumanoidRigHelper.FullKey(11.65, -0.10F, 0.00F, 0.0F, -0.06F, 0.02F, 0.0F, -0.34F, -0.08F, 0.52F, -0.30F, 0.06F, -0.52F, 0.16F, 0.06F, -0.08F, -0.06F),
        new HumanoidRigHelper.FullKey(13.35, -0.58F, -0.06F, 0.0F, -0.10F, 0.10F, 0.0F, -2.92F, -0.14F, 0.14F, -0.52F, 0.10F, -0.34F, 0.20F, 0.06F, -0.12F, -0.06F),
        new HumanoidRigHelper.FullKey(14.85, -0.60F, -0.06F, 0.0F, -0.09F, 0.12F, 0.0F, -2.76F, -0.16F, 0.12F, -0.56F, 0.12F, -0.32F, 0.21F, 0.06F, -0.12F, -0.06F),
        new HumanoidRigHelper.FullKey(17.65, 0.06F, 0.00F, 0.0F, 0.04F, 0.00F, 0.0F, -1.26F, -0.36F, 0.24F, -1.26F, 0.36F, -0.24F, 0.24F, 0.06F, -0.16F, -0.06F),
        new HumanoidRigHelper.FullKey(19.65, 0.18F, 0.26F, 0.0F, 0.12F, -0.28F, 0.0F, -1.42F, -0.32F, 0.36F, -1.36F, 0.22F, -0.12F, 0.34F, 0.07F, -0.22F, -0.07F),
        new HumanoidRigHelper.FullKey(23.05, 0.22F, 0.32F, 0.0F, 0.15F, -0.34F, 0.0F, -1.66F, -0.44F, 0.56F, -1.32F, 0.26F, -0.10F, 0.38F, 0.08F, -0.26F, -0.08F),
        new HumanoidRigHelper.FullKey(23.58, 0.20F, 0.14F, 0.0F, -0.08F, -0.16F, 0.0F, -1.92F, -0.18F, 0.86F, -1.48F, 0.10F, -0.26F, 0.32F, 0.07F, -0.20F, -0.07F),
        new HumanoidRigHelper.FullKey(26.60, 0.26F, 0.04F, 0.0F, 0.02F, -0.06F, 0.0F, -1.28F, -0.10F, 0.58F, -1.04F, 0.06F, -0.30F, 0.24F, 0.06F, -0.15F, -0.06F),
        new HumanoidRigHelper.FullKey(29.40, 0.24F, 0.00F, 0.0F, 0.03F, 0.00F, 0.0F, -0.42F, -0.04F, 0.34F, -0.42F, 0.04F, -0.30F, 0.16F, 0.06F, -0.10F, -0.06F),
        new HumanoidRigHelper.FullKey(31.80, 0.18F, 0.00F, 0.0F, 0.02F, 0.00F, 0.0F, -0.36F, -0.02F, 0.26F, -0.36F, 0.02F, -0.24F, 0.14F, 0.05F, -0.09F, -0.05F),
        new HumanoidRigHelper.FullKey(34.16, 0.00F, 0.00F, 0.0F, 0.00F, 0.00F, 0.0F, 0.00F, 0.00F, 0.00F, 0.00F, 0.00F, 0.0F, 0.00F, 0.0F, 0.00F, 0.0F)
    };

    public static void applyPose(PlayerModel<?> model, Player player) {
        ClientIshtarVenusState.CastInstance cast = ClientIshtarVenusState.getCast(player.getUUID());
        // No cast for this player means the model is left exactly as it was.
        if (cast == null) return;

        // Clamped to the last key's time, so after the track ends the neutral final key is held.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 34.16);
        HumanoidRigHelper.PoseBuffer pose = new HumanoidRigHelper.PoseBuffer();
        HumanoidRigHelper.sampleFullTrack(TRACK, t, pose);

        // Envelope rising from 0 to 1 between 0.25 s and 1.80 s and falling back to 0 between 32.0
        // s and 34.10 s; breath peaks at 0.018 rad and legFloat at 0.035 rad while it is 1.
        float hoverEnv = HumanoidRigHelper.smoother(t, 0.25, 1.80)
            * (1.0F - HumanoidRigHelper.smoother(t, 32.0, 34.10));
        float breath = (float) Math.sin(t * 2.15) * 0.018F * hoverEnv;
        float legFloat = (float) Math.sin(t * 1.95) * 0.035F * hoverEnv;
        // Active only between 20.4 s and 23.3 s, fully on from 21.8 s to 23.0 s, adding a fast
        // 0.010 rad tremor to the right arm.
        float drawEnv = HumanoidRigHelper.smoother(t, 20.4, 21.8)
            * (1.0F - HumanoidRigHelper.smoother(t, 23.0, 23.3));
        float drawTension = (float) Math.sin(t * 9.0) * 0.010F * drawEnv;

        // Head and body take opposite shares of the breath so the head stays roughly level.
        // Example: at the 0.018 peak the head tilts by -0.0063 rad, the body by +0.0063 and the
        // right arm X by +0.0108.
        pose.headX -= breath * 0.35F;
        pose.bodyX += breath * 0.35F;
        pose.rArmX += breath * 0.60F + drawTension;
        pose.rArmZ += breath * 0.25F;
        pose.lArmX -= breath * 0.45F;
        pose.rLegX += legFloat;
        pose.lLegX -= legFloat * 0.85F;

        // false keeps the pelvis at its normal height whatever the leg angles.
        HumanoidRigHelper.applyKinematicPose(model, pose, false);
    }
}
