/*
 * Draws the seraph's six wings straight into a vertex consumer as flat quads, three per side, each
 * rotated by the yaw and roll SeraphWings computes from age, unfold and gust. Each wing pushes the
 * pose stack, applies its two rotations, emits four vertices and pops again, so no wing's rotation
 * carries into the next.
 */
package cn.ixvemex.generated.bboss9.client;

import cn.ixvemex.generated.bboss9.SeraphWings;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/**
 * The seraph's six wings, three a side, each one textured quad posed by SeraphWings (yaw and
 * roll from age, unfold and the gust clock).
 */
final class SeraphGeometry {
    /**
     * Wing size in model units: each quad runs LENGTH out from the pivot along x and WIDTH above
     * and below it.
     */
    private static final float LENGTH = 4.5F, WIDTH = 1.4F;
    private static final int LIGHT = 15728880;

    static void render(PoseStack pose, VertexConsumer vc, float age, float unfold, float gust) {
        // side takes only -1 and 1 because the step of 2 skips 0, so side -1 wings reach x = -4.5
        // and side 1 wings reach 4.5.
        for (int side = -1; side <= 1; side += 2) {
            for (int wing = 0; wing < 3; wing++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252977_(SeraphWings.yaw(side, wing, age, unfold, gust)));
                pose.m_252781_(Axis.f_252403_.m_252977_(SeraphWings.roll(side, wing, age, unfold, gust)));
                PoseStack.Pose last = pose.m_85850_();
                Matrix4f m = last.m_252922_();
                float x = side * LENGTH;
                // Corners go (0,-W), (x,-W), (x,W), (0,W), and the UVs span the whole texture,
                // with u = 0 at the pivot and 1 at the tip.
                vertex(vc, m, last, 0.0F, -WIDTH, 0, 1);
                vertex(vc, m, last, x, -WIDTH, 1, 1);
                vertex(vc, m, last, x, WIDTH, 1, 0);
                vertex(vc, m, last, 0.0F, WIDTH, 0, 0);
                pose.m_85849_();
            }
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose pose, float x, float y, int u, int v) {
        // White at alpha 230 of 255, with the normal fixed at +z through the pose's normal matrix.
        vc.m_252986_(m, x, y, 0.0F).m_6122_(255, 255, 255, 230).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(LIGHT)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
    }

    private SeraphGeometry() {}
}
