package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.entity.PhantomShell;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Arrays;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {
        // Pose targets written by the target* methods.
        private final float[] target = new float[21];

        private void targetCoffinLieBack(float t, float time, BlinkBerserker entity) {
            // Scales t by the phase's duration, so the thresholds below (1, 6, 13, 20, 26, 34) are
            // in the same units as that duration.
            float l = t * BlinkBerserker.Phase.COFFIN_LIE.duration;
            // (l - 26) / 8 goes from 0 at l = 26 to 1 at l = 34, so the settle blend runs over l =
            // 26 to 34, after both lifts.
            float settle = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 26.0F) / 8.0F, 0.0F, 1.0F));
            // (l - 1) / 5 spans l = 1 to 6, so the tuck finishes exactly as the first lift window
            // opens.
            float tuck = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 1.0F) / 5.0F, 0.0F, 1.0F));
            // two short lifts while lying
            float flex = 0.0F;
            // The two 7-unit windows are back to back, 6 to 13 and 13 to 20. Each one maps its
            // window onto 0 to pi, so flex rises and falls once per window and is 0 at both edges.
            if (l >= 6.0F && l < 13.0F) {
                flex = Mth.m_14031_((l - 6.0F) / 7.0F * 3.1415927F);
            } else if (l >= 13.0F && l < 20.0F) {
                flex = Mth.m_14031_((l - 13.0F) / 7.0F * 3.1415927F);
            }
            // The inner blend moves toward the tucked arm, and the outer blend by settle returns
            // to the starting values -1.1 and 0.25. The arm ends where it began once settle is 1.
            float armRX = Mth.m_14179_(settle, Mth.m_14179_(tuck, -1.1F, -1.62F), -1.1F);
            float armRZ = Mth.m_14179_(settle, Mth.m_14179_(tuck, 0.25F, 0.1F), 0.25F);
            // Both factors must be nonzero for any yaw, so the yaw is only present mid-tuck and
            // drops back to 0 as settle completes.
            arm(true, armRX, 0.06F * tuck * (1.0F - settle), armRZ);
            arm(false, Mth.m_14179_(settle, Mth.m_14179_(tuck, -0.9F, -1.62F), -0.9F), -0.06F * tuck * (1.0F - settle),
                    Mth.m_14179_(settle, Mth.m_14179_(tuck, -0.35F, -0.1F), -0.35F));
            legs(Mth.m_14179_(settle, -0.14F * flex - 0.02F, 0.05F), Mth.m_14179_(settle, 0.04F, 0.09F),
                    Mth.m_14179_(settle, -0.14F * flex - 0.02F, 0.05F), Mth.m_14179_(settle, -0.04F, -0.09F));
            target[19] = 0.14F * flex;
            target[20] = 0.14F * flex;
            // The wobble starts at l = 34, when settle has reached 1. Its amplitude is scaled by a
            // factor that falls to 0 over the next 5 units.
            torso(-0.06F * (1.0F - settle), 0.0F,
                    l >= 34.0F
                    ? 0.05F * Mth.m_14031_((l - 34.0F) * 1.4F)
                    * (1.0F - BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 34.0F) / 5.0F, 0.0F, 1.0F))) : 0.0F);
            float look = headYawToViewer(entity);
            // The look-at yaw is damped by (1 - flex), so the head turns away from the viewer
            // during each lift.
            head(Mth.m_14179_(settle, Mth.m_14179_(tuck, -0.1F, 0.3F), 0.12F),
                    Mth.m_14179_(settle, Mth.m_14179_(tuck, look * 0.5F * (1.0F - flex), 0.0F), 0.15F),
                    Mth.m_14179_(settle, Mth.m_14179_(tuck, 0.0F, 0.0F), 0.25F));
            // a short fading bounce once he has settled
            float breath = l >= 34.0F
                    ? Mth.m_14031_((l - 34.0F) * 1.6F) * 0.06F
                    * (1.0F - BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 34.0F) / 5.0F, 0.0F, 1.0F))) : 0.0F;
            target[18] = 0.02F + breath;
        }

        private void targetCoffinSit(float t, float time, BlinkBerserker entity) {
            // t * 1.6 reaches 1 at t = 0.625, so the sit-down ease finishes before the phase ends
            // and the rest of the phase holds the sitting pose.
            float ease = BlinkBerserkerRenderer.smooth(Mth.m_14036_(t * 1.6F, 0.0F, 1.0F));
            float swA = 0.1F * Mth.m_14031_(time * 0.9F) * ease;
            legs(-0.95F * ease + swA, 0.1F, -0.95F * ease - swA, -0.1F);
            torso(0.06F * ease, 0.0F, 0.0F);
            head(-0.25F * ease, headYawToViewer(entity) * ease, 0.1F);
            arm(true, Mth.m_14179_(ease, -1.1F, 0.55F), 0.0F, Mth.m_14179_(ease, 0.25F, 0.55F));
            arm(false, Mth.m_14179_(ease, -0.9F, 0.45F), 0.0F, Mth.m_14179_(ease, -0.35F, -0.55F));
            target[18] = 0.04F;
        }

        private void targetCoffinSorry(float t, float time, BlinkBerserker entity) {
            float doze = Mth.m_14031_(time * 0.22F);
            float rub = Mth.m_14031_(time * 0.75F);
            float rub2 = Mth.m_14089_(time * 0.75F);
            legs(-0.95F + 0.06F * doze, 0.1F, -0.95F - 0.06F * doze, -0.1F);
            torso(0.05F, 0.05F * Mth.m_14031_(time * 0.3F - 0.5F), 0.03F * doze);
            head(-0.3F, headYawToViewer(entity) + 0.1F * rub, 0.18F);
            // right hand rubs in a small circle
            arm(true, -2.15F + 0.18F * rub, 0.25F, 0.05F + 0.24F * rub2);
            arm(false, -0.35F, -0.2F, -0.95F + 0.12F * Mth.m_14031_(time * 0.5F));
            target[18] = 0.04F;
        }

        private void targetCoffinForgot(float t, float time, BlinkBerserker entity) {
            float idle = Mth.m_14031_(time * 0.55F);
            legs(-0.95F + 0.05F * idle, 0.1F, -0.95F - 0.05F * idle, -0.1F);
            torso(0.02F, 0.06F * idle, 0.05F * idle);
            head(-0.15F, headYawToViewer(entity) * (0.55F + 0.45F * idle), 0.24F + 0.06F * idle);
            // raised left hand moving in a quick circle
            arm(false, -2.35F + 0.12F * Mth.m_14031_(time * 1.9F), -0.25F,
                0.55F + 0.1F * Mth.m_14089_(time * 1.9F));
            arm(true, -0.45F, 0.1F, 1.15F + 0.1F * idle);
            target[18] = 0.04F;
        }

        private void targetCoffinExit(float t, float time, BlinkBerserker entity) {
            float l = t * BlinkBerserker.Phase.COFFIN_EXIT.duration;
            float back = BlinkBerserkerRenderer.smooth(Mth.m_14036_(l / 8.0F, 0.0F, 1.0F));
            float bend = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 12.0F) / 5.0F, 0.0F, 1.0F));
            float crouch = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 17.0F) / 5.0F, 0.0F, 1.0F));
            float settle = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 22.0F) / 7.0F, 0.0F, 1.0F));
            // stand up, hold, crouch, push up, settle
            float lx = l < 8.0F ? Mth.m_14179_(back, -0.95F, 0.02F)
                : l < 12.0F ? 0.02F
                : l < 17.0F ? Mth.m_14179_(bend, 0.02F, -0.7F)
                : l < 22.0F ? Mth.m_14179_(crouch, -0.7F, -0.35F)
                : Mth.m_14179_(settle, -0.35F, 0.03F);
            // The left leg follows the right one at 85 percent, so the two legs never match
            // exactly.
            legs(lx, 0.1F, lx * 0.85F, -0.1F);
            float armA = l < 8.0F ? Mth.m_14179_(back, 0.55F, 0.35F)
                : l < 12.0F ? 0.35F
                : l < 17.0F ? Mth.m_14179_(bend, 0.35F, -2.2F)
                : l < 22.0F ? Mth.m_14179_(crouch, -2.2F, -1.0F)
                : Mth.m_14179_(settle, -1.0F, -0.3F);
            float armZ = l < 8.0F ? Mth.m_14179_(back, 0.55F, 0.3F)
                : l < 12.0F ? 0.3F + 0.1F * Mth.m_14031_((l - 8.0F) * 1.2F)
                : l < 17.0F ? Mth.m_14179_(bend, 0.3F, 0.95F)
                : l < 22.0F ? Mth.m_14179_(crouch, 0.95F, 0.5F)
                : Mth.m_14179_(settle, 0.5F, 1.25F);
            arm(true, armA, 0.05F, armZ);
            // The Z roll is negated for the left arm to mirror the right one. Its X is offset by
            // 0.1.
            arm(false, armA - 0.1F, -0.05F, -armZ);
            float tiltX = l < 8.0F ? Mth.m_14179_(back, 0.25F, -0.02F)
                : l < 17.0F ? Mth.m_14179_(bend, -0.02F, -0.2F)
                : l < 22.0F ? Mth.m_14179_(crouch, -0.2F, 0.22F)
                : Mth.m_14179_(settle, 0.22F, 0.04F);
            torso(tiltX, 0.0F, 0.04F * Mth.m_14031_(l * 0.9F) * (1.0F - settle));
            float look = headYawToViewer(entity);
            // Between l = 8 and 22 only bend drives the head, so it stays at -0.22 through the
            // crouch.
            float headX = l < 8.0F ? Mth.m_14179_(back, -0.25F, -0.05F)
                : l < 22.0F ? Mth.m_14179_(bend, -0.05F, -0.22F)
                : Mth.m_14179_(settle, -0.22F, -0.05F);
            // The look is partly applied (0.4) while standing. It drops to 0 at l = 8 and returns
            // at 0.7 only as settle rises.
            head(headX, l < 8.0F ? look * 0.4F : Mth.m_14179_(settle, 0.0F, look * 0.7F), 0.06F);
            // vertical offset: rise while standing, dip briefly when settling
            float vert = l < 8.0F ? 0.08F * back
                : l < 22.0F ? 0.0F
                : -0.12F * (1.0F - settle)
                * BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 22.0F) / 2.0F, 0.0F, 1.0F));
            target[18] = vert;
        }

        private float headYawToViewer(BlinkBerserker entity) {
            Player viewer = Minecraft.m_91087_().f_91074_;
            // The distance is compared against 30 * 30 = 900. Beyond that, or with no viewer, the
            // head keeps its body-relative yaw of 0.
            if (viewer == null || viewer.m_20280_(entity) > 30.0 * 30.0) return 0.0F;
            double dx = viewer.m_20185_() - entity.m_20185_();
            double dz = viewer.m_20189_() - entity.m_20189_();
            // The negated dx is passed first, so the angle is measured the same way as the body
            // yaw it is subtracted from below.
            float yaw = (float) Math.toDegrees(Mth.m_14136_(-dx, dz));
            // Yaw toward the viewer relative to the body, clamped to +-70 degrees.
            // Degrees in, radians out.
            return Mth.m_14036_(Mth.m_14177_(yaw - entity.f_20883_), -70.0F, 70.0F) * (float) (Math.PI / 180.0);
        }

        /**
         * Fills {@code out} with one of seven looping emotion poses, chosen by
         * {@code pose} modulo 7 and animated by {@code t}.
         */
        static void emotionPose(int pose, float t, float[] out) {
            // Zeroing first means each case only needs to write its nonzero slots. Slots a case
            // leaves alone are 0 rather than whatever the previous call left in out.
            Arrays.fill(out, 0.0F);
            // floorMod keeps negative pose values in 0..6, so -1 gives 6 and lands in the default
            // case rather than falling outside the switch.
            switch (Math.floorMod(pose, 7)) {
                case 0 -> {
                    float w = Mth.m_14031_(t * 1.95F) * 0.06F;
                    out[0] = 0.45F + w * 0.4F;
                    out[1] = Mth.m_14031_(t * 2.4F) * 0.1F;
                    out[3] = -0.25F + w;
                    out[5] = -w * 0.6F;
                    out[6] = -2.0F; out[7] = 0.7F; out[8] = 0.55F + w;
                    out[9] = -2.0F; out[10] = -0.7F; out[11] = -0.55F - w;
                    out[12] = 0.25F; out[15] = 0.2F;
                    out[18] = -3.2F;
                }
                case 1 -> {
                    out[0] = 0.85F;
                    out[3] = 0.35F;
                    out[6] = -0.15F + Mth.m_14031_(t * 0.5F) * 0.04F;
                    out[8] = 0.28F;
                    out[9] = -0.15F + Mth.m_14031_(t * 0.5F + 0.6F) * 0.04F;
                    out[11] = -0.28F;
                    out[12] = 0.02F; out[15] = -0.02F;
                    out[18] = -1.2F + Mth.m_14031_(t * 0.5F) * 0.15F;
                }
                case 2 -> {
                    float shake = Mth.m_14031_(t * 1.6F);
                    out[0] = 0.85F + shake * 0.05F;
                    out[3] = 0.9F + shake * 0.05F;
                    out[6] = -0.85F; out[8] = 0.35F;
                    out[9] = -0.85F; out[11] = -0.35F;
                    out[12] = 0.45F; out[15] = 0.5F;
                    out[19] = 2.6F; out[20] = 2.6F;
                    out[18] = -4.2F + shake * 0.5F;
                }
                case 3 -> {
                    // Taking the magnitude of the wave gives two hops per period, never a negative
                    // value.
                    float hop = Mth.m_14154_(Mth.m_14031_(t * 1.7F));
                    out[0] = -0.3F + Mth.m_14031_(t * 2.2F) * 0.05F;
                    out[3] = -0.42F;
                    out[6] = -1.45F; out[7] = 0.45F; out[8] = 0.35F;
                    out[9] = -1.45F; out[10] = -0.45F; out[11] = -0.35F;
                    out[12] = 0.45F;
                    out[15] = -0.35F;
                    out[18] = 1.5F * hop;
                }
                case 4 -> {
                    float sob = Mth.m_14031_(t * 2.7F);
                    out[0] = -0.5F + sob * 0.1F;
                    out[3] = 0.18F;
                    out[5] = sob * 0.05F;
                    out[6] = -1.85F + sob * 0.14F; out[7] = 0.9F; out[8] = 0.75F;
                    out[9] = -1.85F + sob * 0.14F; out[10] = -0.9F; out[11] = -0.75F;
                    out[12] = 0.08F; out[15] = -0.1F;
                    out[18] = 1.2F + sob * 0.8F;
                }
                case 5 -> {
                    // Negative halves of the wave are cut to 0, so the lift in slot 18 is only
                    // ever upward, with rests in between.
                    float x = Math.max(0.0F, Mth.m_14031_(t * 1.95F));
                    out[0] = -0.4F;
                    out[3] = -0.05F;
                    out[6] = -2.65F; out[7] = 0.25F + Mth.m_14031_(t * 3.1F) * 0.08F; out[8] = 0.75F;
                    out[9] = -2.65F; out[10] = -0.25F - Mth.m_14031_(t * 3.1F) * 0.08F; out[11] = -0.75F;
                    // The second term is offset by pi, so the two slots peak alternately and are
                    // never raised together.
                    out[12] = 0.45F * Math.max(0.0F, Mth.m_14031_(t * 3.9F)); out[15] = 0.45F * Math.max(0.0F, Mth.m_14031_(t * 3.9F + 3.1415927F));
                    out[18] = 2.2F * x;
                }
                default -> {
                    out[0] = -0.1F;
                    out[1] = Mth.m_14031_(t * 3.1F) * 0.55F;
                    out[3] = 0.1F;
                    out[4] = Mth.m_14031_(t * 1.6F) * 0.25F;
                    out[5] = Mth.m_14031_(t * 2.7F) * 0.16F;
                    out[6] = -1.15F + Mth.m_14031_(t * 4.2F) * 0.55F; out[7] = 0.50F; out[8] = 0.50F;
                    out[9] = -1.15F + Mth.m_14031_(t * 4.2F + 2.2F) * 0.55F; out[10] = -0.50F; out[11] = -0.50F;
                    out[12] = 0.1F + Mth.m_14031_(t * 4.5F) * 0.12F; out[15] = -0.1F - Mth.m_14031_(t * 4.5F) * 0.12F;
                    // As in case 3, the magnitude keeps slot 18 between 0 and 0.5.
                    out[18] = Mth.m_14154_(Mth.m_14031_(t * 3.0F)) * 0.5F;
                }
            }
        }
    }

    /** Renderer for the phantom shell: draws nothing and has no texture. */
    public static final class PhantomShellRenderer extends EntityRenderer<PhantomShell> {
        public PhantomShellRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        /**
         * Left empty, so nothing is drawn for a shell.
         */
        @Override
        public void m_7392_(PhantomShell shell, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buffer, int light) {
        }

        @Override
        public ResourceLocation m_5478_(PhantomShell shell) {
            return null;
        }
    }
}
