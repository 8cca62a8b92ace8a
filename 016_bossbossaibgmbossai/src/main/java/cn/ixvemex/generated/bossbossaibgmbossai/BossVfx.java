/*
 * Draws boss effects from LightRender ribbons, rings and arcs in the caller's current pose space.
 * The detail level is the lower of the client effects setting and the configured boss detail.
 * Level 2 uses 12 segments and any other level uses 6. casts and impacts additionally require a
 * detail above zero and their own config flag, so callers check them before drawing.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/** Procedural boss visuals bounded by the effect detail setting. */
final class BossVfx {
    private BossVfx() {}

    static int detail() { return Math.min(ClientSetup.effects, PresentationConfig.current.bossEffectDetail()); }
    static boolean casts() { return detail() > 0 && PresentationConfig.current.bossCastEffects(); }
    static boolean impacts() { return detail() > 0 && PresentationConfig.current.bossImpactEffects(); }

    /**
     * Draws count dashes, each spanning π/count, so each dash fills half its angular slot and
     * leaves gaps between dashes. Each dash start also gets a diamond running from 0.88r out to a
     * tangent offset of 0.055r, then to 1.12r, then back through the opposite side.
     */
    static void seal(PoseStack poses, MultiBufferSource buffers, double radius, double time, int color, int alpha, boolean rainbow) {
        int count = detail() == 2 ? 12 : 6;
        for (int i = 0; i < count; i++) {
            // Turning at 0.009 radians per time unit makes the whole seal rotate slowly.
            double angle = i * Math.PI * 2.0 / count + time * 0.009;
            double nextAngle = angle + Math.PI / count;
            int tint = rainbow ? LightRender.color(i) : color;
            Vec3 from = new Vec3(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            Vec3 to = new Vec3(Math.cos(nextAngle) * radius, 0, Math.sin(nextAngle) * radius);
            LightRender.ribbon(poses, buffers, from, to, 0.018, tint, alpha);
            Vec3 inner = from.scale(0.88);
            Vec3 outer = from.scale(1.12);
            Vec3 side = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).scale(radius * 0.055);
            LightRender.ribbon(poses, buffers, inner, from.add(side), 0.022, tint, alpha);
            LightRender.ribbon(poses, buffers, from.add(side), outer, 0.022, tint, alpha);
            LightRender.ribbon(poses, buffers, outer, from.subtract(side), 0.022, tint, alpha);
            LightRender.ribbon(poses, buffers, from.subtract(side), inner, 0.022, tint, alpha);
        }
    }

    /**
     * Fade is (1 − t)², which drops below 0.01 once t exceeds 0.9, so nothing is drawn for the
     * last tenth of the progress.
     */
    static void burst(PoseStack poses, MultiBufferSource buffers, double progress, double radius, int color, boolean rainbow) {
        double t = Math.max(0.0, Math.min(1.0, progress));
        double fade = (1.0 - t) * (1.0 - t);
        if (fade < 0.01) return;
        int count = detail() == 2 ? 12 : 6;
        for (int i = 0; i < count; i++) {
            double a = i * 2.399963;
            double up = Math.sin(i * 1.7) * 0.65;
            // The sine-based height varies from spoke to spoke, and normalizing keeps every
            // direction at unit length before scaling.
            Vec3 direction = new Vec3(Math.cos(a), up, Math.sin(a)).normalize();
            // Spokes grow from 0.25r to r, and each inner end sits at 0.72–0.94 of its outer end.
            Vec3 outer = direction.scale(radius * (0.25 + 0.75 * t));
            Vec3 inner = outer.scale(0.72 + 0.22 * t);
            LightRender.ribbon(poses, buffers, inner, outer, 0.025 + 0.035 * fade, rainbow ? LightRender.color(i) : color, (int)(200 * fade));
        }
        // The ring expands from zero to the full radius while fading at a lower peak alpha than
        // the spokes.
        LightRender.ring(poses, buffers, radius * t, 0.03, 0.04, color, (int)(115 * fade));
    }

    static void petals(PoseStack poses, MultiBufferSource buffers, double radius, double time, int count, int alpha) {
        for (int i = 0; i < count; i++) {
            // The push/pop pair keeps the petal rotations from accumulating from one petal to the
            // next, and a count of 0 draws nothing.
            poses.pushPose();
            poses.mulPose(Axis.YP.rotationDegrees((float)(i * 360.0 / count + time * 0.4)));
            poses.mulPose(Axis.ZP.rotationDegrees(48));
            LightRender.arc(poses, buffers, radius, 0.1, 2.5, 0.035, LightRender.color(i), alpha);
            poses.popPose();
        }
    }
}
