/*
 * Draws a beacon-style beam from the current pose origin up to the given length along +Y. render
 * derives rotation and texture scroll from game time, then draws an opaque outer diamond that
 * spins and a translucent axis-aligned square that does not. renderPart builds a prism's four side
 * quads from four corners, renderQuad emits one quad and addVertex writes each full-bright vertex.
 */
package cn.ixvemex.generated.wasd323232.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

public final class UfoBeamRenderer {
    private static final float OUTER_WIDTH = 2.0F;
    private static final float INNER_WIDTH = 2.5F;
    private static final float OUTER_TEXTURE_TILING = 2.5F;
    /**
     * The outer beam is fully opaque; the inner one shares its RGB with alpha 32, so it shows as a
     * faint glow.
     */
    private static final int OUTER_COLOR = FastColor.ARGB32.color(255, 154, 222, 85);
    private static final int INNER_COLOR = FastColor.ARGB32.color(32, 154, 222, 85);

    private UfoBeamRenderer() {
    }

    public static void render(
            PoseStack poseStack, MultiBufferSource bufferSource, long gameTime, float partialTick, float length) {
        // Beams of 0.02 or less draw nothing.
        if (length <= 0.02F) {
            return;
        }
        // spin runs from 0 to just under 41 and wraps every 40 ticks.
        float spin = Math.floorMod(gameTime, 40L) + partialTick;
        float reversedSpin = -spin;
        // Scroll example: spin 2.5 gives -0.5 - floor(-0.25) = 0.5, so vBottom is -0.5; vBottom
        // always stays in [-1, 0).
        float scroll = Mth.frac(reversedSpin * 0.2F - (float) Mth.floor(reversedSpin * 0.1F));
        float vBottom = -1.0F + scroll;
        poseStack.pushPose();
        // 2.25 degrees per tick turns 90 degrees per 40-tick cycle, from -45 to 45, and the
        // diamond looks the same after a quarter turn, so the wrap back to spin 0 does not jump.
        poseStack.mulPose(Axis.YP.rotationDegrees(spin * 2.25F - 45.0F));
        // Corners (0,2), (2,0), (-2,0) and (0,-2) form a diamond; v runs from length*2.5+vBottom
        // at y=0 to vBottom at the top, so a length of 4 tiles the texture 10 times.
        renderPart(
                poseStack,
                bufferSource.getBuffer(RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, false)),
                OUTER_COLOR,
                0.0F,
                length,
                0.0F,
                OUTER_WIDTH,
                OUTER_WIDTH,
                0.0F,
                -OUTER_WIDTH,
                0.0F,
                0.0F,
                -OUTER_WIDTH,
                0.0F,
                1.0F,
                length * OUTER_TEXTURE_TILING + vBottom,
                vBottom);
        // Popping here keeps the rotation off the inner layer.
        poseStack.popPose();
        // Translucent layer with corners at plus or minus 2.5 on both axes, tiled once per block
        // of length.
        renderPart(
                poseStack,
                bufferSource.getBuffer(RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, true)),
                INNER_COLOR,
                0.0F,
                length,
                -INNER_WIDTH,
                -INNER_WIDTH,
                INNER_WIDTH,
                -INNER_WIDTH,
                -INNER_WIDTH,
                INNER_WIDTH,
                INNER_WIDTH,
                INNER_WIDTH,
                0.0F,
                1.0F,
                length + vBottom,
                vBottom);
    }

    private static void renderPart(
            PoseStack poseStack,
            VertexConsumer consumer,
            int color,
            float yA,
            float yB,
            float x1,
            float z1,
            float x2,
            float z2,
            float x3,
            float z3,
            float x4,
            float z4,
            float u1,
            float u2,
            float vA,
            float vB) {
        PoseStack.Pose pose = poseStack.last();
        // Corners are joined 1-2, 4-3, 2-4, 3-1, which walks the whole perimeter so the four sides
        // close around the prism.
        renderQuad(pose, consumer, color, yA, yB, x1, z1, x2, z2, u1, u2, vA, vB);
        renderQuad(pose, consumer, color, yA, yB, x4, z4, x3, z3, u1, u2, vA, vB);
        renderQuad(pose, consumer, color, yA, yB, x2, z2, x4, z4, u1, u2, vA, vB);
        renderQuad(pose, consumer, color, yA, yB, x3, z3, x1, z1, u1, u2, vA, vB);
    }

    private static void renderQuad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int color,
            float yA,
            float yB,
            float x1,
            float z1,
            float x2,
            float z2,
            float u1,
            float u2,
            float vA,
            float vB) {
        // The first corner gets u2 and the second u1; vB goes at height yB and vA at yA.
        addVertex(pose, consumer, color, yB, x1, z1, u2, vB);
        addVertex(pose, consumer, color, yA, x1, z1, u2, vA);
        addVertex(pose, consumer, color, yA, x2, z2, u1, vA);
        addVertex(pose, consumer, color, yB, x2, z2, u1, vB);
    }

    private static void addVertex(
            PoseStack.Pose pose, VertexConsumer consumer, int color, float y, float x, float z, float u, float v) {
        // Full-bright light and no overlay keep the beam's brightness independent of world
        // lighting.
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
