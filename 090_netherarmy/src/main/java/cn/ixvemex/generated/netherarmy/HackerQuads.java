/*
 * Draws model cubes into a vertex buffer from a flat float array of precomputed faces in pixel
 * units. emit applies the part's transform on a pushed pose, walks the array one cube at a time
 * and hands each face to emitFace. emitFace picks a vertex order from the face normal and sends
 * the four corners through vertex with their UVs, light, overlay and color.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Emits the Hacker's cube faces as textured four-vertex quads.
 */
final class HackerQuads {
    /**
     * Four vertex positions (12 floats), two UV corners (4 floats) and a normal (3 floats).
     */
    static final int FACE_STRIDE = 19;

    /**
     * Six faces per cube.
     */
    static final int CUBE_STRIDE = FACE_STRIDE * 6;

    /**
     * Positions in the array are in model pixels; 16 pixels make one block.
     */
    private static final float PIXEL_TO_BLOCK = 1.0F / 16.0F;

    private HackerQuads() {
    }

    static void emit(
            final PoseStack poseStack,
            final VertexConsumer buffer,
            final ModelPart part,
            final float[] faces,
            final int textureWidth,
            final int textureHeight,
            final int packedLight,
            final int packedOverlay,
            final int color) {
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        final PoseStack.Pose pose = poseStack.last();
        // UVs are stored in texels and scaled by these reciprocals, so a u of 32 on a 64-wide
        // texture becomes 0.5.
        final float su = 1.0F / textureWidth;
        final float sv = 1.0F / textureHeight;
        // faces.length must be a multiple of CUBE_STRIDE (114); a trailing partial cube would
        // index past the end of the array.
        for (int i = 0; i < faces.length; i += CUBE_STRIDE) {
            for (int face = 0; face < 6; ++face) {
                emitFace(pose, buffer, faces, i + face * FACE_STRIDE, su, sv, packedLight, packedOverlay, color);
            }
        }
        // Popping restores the caller's pose, so this part's transform does not carry over to
        // later draws.
        poseStack.popPose();
    }

    private static void emitFace(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final float[] data,
            final int offset,
            final float su,
            final float sv,
            final int packedLight,
            final int packedOverlay,
            final int color) {
        final float u1 = data[offset + 12] * su;
        final float v1 = data[offset + 13] * sv;
        final float u2 = data[offset + 14] * su;
        final float v2 = data[offset + 15] * sv;
        final float nx = data[offset + 16];
        final float ny = data[offset + 17];
        final float nz = data[offset + 18];
        // a and b are the edges from the first corner to the second and third corners; their cross
        // product shows which way the stored corner order faces.
        final float ax = data[offset + 3] - data[offset];
        final float ay = data[offset + 4] - data[offset + 1];
        final float az = data[offset + 5] - data[offset + 2];
        final float bx = data[offset + 6] - data[offset];
        final float by = data[offset + 7] - data[offset + 1];
        final float bz = data[offset + 8] - data[offset + 2];
        // Keep the winding consistent with the stored face normal.
        final boolean forward = (ay * bz - az * by) * nx + (az * bx - ax * bz) * ny + (ax * by - ay * bx) * nz > 0.0F;
        // Example: corners (0,0,0), (1,0,0) and (1,1,0) with normal (0,0,1) give cross product
        // (0,0,1) and dot 1, so the forward order is used. A zero result, as from a degenerate
        // face, takes the reversed order. Both orders give each corner the same UV, so only the
        // winding changes, not the texture mapping.
        if (forward) {
            vertex(pose, buffer, data, offset, 0, u1, v1, nx, ny, nz, packedLight, packedOverlay, color);
            vertex(pose, buffer, data, offset, 3, u2, v1, nx, ny, nz, packedLight, packedOverlay, color);
            vertex(pose, buffer, data, offset, 6, u2, v2, nx, ny, nz, packedLight, packedOverlay, color);
            vertex(pose, buffer, data, offset, 9, u1, v2, nx, ny, nz, packedLight, packedOverlay, color);
        } else {
            vertex(pose, buffer, data, offset, 0, u1, v1, nx, ny, nz, packedLight, packedOverlay, color);
            vertex(pose, buffer, data, offset, 9, u1, v2, nx, ny, nz, packedLight, packedOverlay, color);
            vertex(pose, buffer, data, offset, 6, u2, v2, nx, ny, nz, packedLight, packedOverlay, color);
            vertex(pose, buffer, data, offset, 3, u2, v1, nx, ny, nz, packedLight, packedOverlay, color);
        }
    }

    private static void vertex(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final float[] data,
            final int offset,
            final int pointOffset,
            final float u,
            final float v,
            final float nx,
            final float ny,
            final float nz,
            final int packedLight,
            final int packedOverlay,
            final int color) {
        // Only the position is scaled to blocks; the normal is passed to setNormal unscaled and
        // transformed there by the pose.
        buffer.addVertex(
                        pose,
                        data[offset + pointOffset] * PIXEL_TO_BLOCK,
                        data[offset + pointOffset + 1] * PIXEL_TO_BLOCK,
                        data[offset + pointOffset + 2] * PIXEL_TO_BLOCK)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setColor(color)
                .setNormal(pose, nx, ny, nz);
    }
}
