/*
 * Poses the player model while a Rho Aias shield visual exists and is not dissipating. The pose is
 * built from the shield's age: a 0.28 s deploy ramp scales almost everything, and the thrust
 * starts later for a full chant. A half-sine recoil plays after each shatter, and a critical
 * stance applies at one layer or fewer. The result goes into one shared static buffer, which each
 * call fully overwrites for every angle it uses before applying it to the model.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class RhoAiasAnimator {
    private static final HumanoidRigHelper.PoseBuffer BUF = new HumanoidRigHelper.PoseBuffer();

    private RhoAiasAnimator() {
    }

    public static void applyPose(PlayerModel<?> model, Player player) {
        ClientRhoAiasState.ShieldVisual vis = ClientRhoAiasState.get(player.getUUID());
        if (vis == null || vis.dissipating) {
            return;
        }
        // Pitch is clamped to ±52° and converted to radians. For example, 30° gives 0.524 rad, and
        // the head takes 80% of that.
        float pitchRad = Mth.clamp(player.getXRot(), -52f, 52f) * ((float) Math.PI / 180f);
        double t = vis.ageSec;
        float deployIn = HumanoidRigHelper.smoother(t, 0.0, 0.28);
        float thrustOut = vis.fullChant
                ? HumanoidRigHelper.smoother(t, 4.1, 5.45)
                : HumanoidRigHelper.smoother(t, 0.15, 1.38);
        float sinceShatter = (float) (vis.ageSec - vis.lastShatterSec);
        // A half-sine over 0.38 s after the last shatter, peaking at sinceShatter 0.19 with value
        // 1. A negative gap gives 0.
        float recoil = sinceShatter >= 0f && sinceShatter < 0.38f
                ? Mth.sin(sinceShatter / 0.38f * (float) Math.PI)
                : 0f;
        // At one layer or fewer the pose adds a fast tremble, leans the body further, widens the
        // legs and locks the left-arm brace at 0.72.
        boolean critical = vis.layersRemaining <= 1;
        float breath = Mth.sin((float) (t * 2.5)) * 0.014f * deployIn;
        float tremble = critical ? Mth.sin((float) (t * 52.0)) * 0.032f : 0f;
        float torsoYaw = -(0.16f + 0.14f * thrustOut) * deployIn;

        BUF.headX = pitchRad * 0.80f + (1f - thrustOut) * 0.08f * deployIn;
        BUF.headY = 0f;
        BUF.headZ = 0f;
        BUF.bodyX = (critical ? 0.14f : 0.06f) * deployIn - recoil * 0.10f + breath * 0.4f;
        BUF.bodyY = torsoYaw;
        BUF.bodyZ = 0f;

        // The right arm moves from a raised guard to a thrust whose height follows pitch. At full
        // thrust with level pitch, X is -1.58.
        float rArmBaseX = Mth.lerp(thrustOut, -1.18f, -1.58f + pitchRad * 0.92f);
        float rArmBaseY = Mth.lerp(thrustOut, -0.34f, -0.06f);
        float rArmBaseZ = Mth.lerp(thrustOut, 0.12f, 0.08f);
        BUF.rArmX = rArmBaseX * deployIn + recoil * 0.28f + tremble + breath;
        BUF.rArmY = rArmBaseY * deployIn;
        BUF.rArmZ = rArmBaseZ * deployIn + recoil * 0.08f;

        float brace = critical ? 0.72f : recoil * 0.65f;
        BUF.lArmX = Mth.lerp(brace, 0.20f, -0.68f) * deployIn - breath * 0.5f;
        BUF.lArmY = Mth.lerp(brace, 0.06f, 0.34f) * deployIn;
        BUF.lArmZ = Mth.lerp(brace, -0.18f, -0.06f) * deployIn;

        // The stance opens to 75% on deploy and reaches 100% once the thrust completes.
        float stance = deployIn * (0.75f + 0.25f * thrustOut);
        BUF.rLegX = -0.14f * stance;
        BUF.rLegY = 0f;
        BUF.rLegZ = (critical ? 0.11f : 0.07f) * stance;
        BUF.lLegX = 0.16f * stance;
        BUF.lLegY = 0f;
        BUF.lLegZ = -(critical ? 0.11f : 0.07f) * stance;

        HumanoidRigHelper.applyKinematicPose(model, BUF, true);
    }
}
