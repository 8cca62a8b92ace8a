package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Babylon Dominion cast pose, keyed on the cast clock like CaladbolgAnimator: the caster rises with
 * the right arm lifted to open the vault (to 8.0 s), holds it raised while the shots land, throws it
 * forward at the zenith pulse (12.68 s) and settles back by the end (18 s).
 */
public final class BabylonDominionAnimator {
    /**
     * One buffer shared by every player's pose, overwritten on each call.
     */
    private static final HumanoidRigHelper.PoseBuffer BUF = new HumanoidRigHelper.PoseBuffer();

    /**
     * Keys are in seconds of cast time. The first and last keys are the neutral pose, so the cast
     * blends in from it and back to it.
     */
    private static final HumanoidRigHelper.FullKey[] TRACK = {
            new HumanoidRigHelper.FullKey(0.0,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,0f),
            new HumanoidRigHelper.FullKey(2.35,
                    -0.10f,0f,0f, 0f,0f,
                    0f,-2.60f,0.10f, 0f,0.20f,
                    0.04f,-0.10f,0.06f, 0.04f,0.10f,-0.06f),
            new HumanoidRigHelper.FullKey(8.0,
                    -0.16f,0f,0f, 0f,0f,
                    0f,-2.80f,0.14f, -0.30f,0.26f,
                    0.04f,-0.10f,0.06f, 0.04f,0.10f,-0.06f),
            new HumanoidRigHelper.FullKey(12.68,
                    -0.06f,0f,0f, 0.06f,0f,
                    0f,-1.62f,-0.08f, -0.40f,0.30f,
                    0.06f,-0.12f,0.08f, 0.06f,0.12f,-0.08f),
            new HumanoidRigHelper.FullKey(15.6,
                    0f,0f,0f, 0.02f,0f,
                    0f,-0.60f,0f, -0.10f,0.10f,
                    0.02f,-0.06f,0.04f, 0.02f,0.06f,-0.04f),
            new HumanoidRigHelper.FullKey(18.0,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,
                    0f,0f,0f, 0f,0f,0f)
    };

    private BabylonDominionAnimator() {}

    public static void applyPose(PlayerModel<?> model, Player player) {
        ClientBabylonDominionState.CastInstance cast = ClientBabylonDominionState.getCast(player.getUUID());
        if (cast == null) return;
        // Clamped to 0–18 s, so the pose holds at the ends.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 18.0);
        HumanoidRigHelper.sampleFullTrack(TRACK, t, BUF);
        // Sway envelope ramps in over 0.35–2.35 s and out over 15.6–17.75 s. The 0.012 body bob is
        // therefore zero at both neutral keys.
        float env = HumanoidRigHelper.smoother(t, 0.35, 2.35) * (1.0f - HumanoidRigHelper.smoother(t, 15.6, 17.75));
        BUF.bodyX += Mth.sin((float) (t * 2.15)) * 0.012f * env;
        HumanoidRigHelper.applyKinematicPose(model, BUF, false);
    }
}
