/*
 * Draws hand-built cube geometry under a model part's transform by reading a flat float array, one
 * 114-float block per cube and one 19-float record per face. Each face becomes two quads, one per
 * side, with the corner order picked from the sign of the triangle normal against the stored
 * normal.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

final class ImmortalWarriorQuads {
	// Per face: four corner positions (12 floats), a UV rectangle (4) and a normal (3).
	private static final int FACE_STRIDE = 19;
	/**
	 * Six faces of 19 floats; faces.length must be a multiple of 114, since a trailing partial
	 * cube would index past the array's end.
	 */
	private static final int CUBE_STRIDE = 114;
	private static final float PIXEL_TO_BLOCK = 0.0625f;

	private ImmortalWarriorQuads() {
	}

	static void emit(
			PoseStack matrices,
			VertexConsumer buffer,
			ModelPart part,
			float[] faces,
			int textureWidth,
			int textureHeight,
			int packedLight,
			int overlay,
			int color
	) {
		// The part transform applies only to this draw, and popPose restores the caller's stack.
		matrices.pushPose();
		part.translateAndRotate(matrices);
		PoseStack.Pose pose = matrices.last();
		// UVs are stored in texels and scaled here, e.g. u 16 on a 64-wide texture becomes 0.25.
		float uScale = 1.0F / (float) textureWidth;
		float vScale = 1.0F / (float) textureHeight;
		for (int cube = 0; cube < faces.length; cube += CUBE_STRIDE) {
			for (int face = 0; face < 6; face++) {
				emitFace(pose, buffer, faces, cube + face * FACE_STRIDE, uScale, vScale, packedLight, overlay, color);
			}
		}
		matrices.popPose();
	}

	// Emits the face twice, once per side, with winding chosen to match each normal.
	private static void emitFace(PoseStack.Pose pose, VertexConsumer buffer, float[] faces, int offset, float uScale, float vScale, int packedLight, int overlay, int color) {
		float u0 = faces[offset + 12] * uScale;
		float v0 = faces[offset + 13] * vScale;
		float u1 = faces[offset + 14] * uScale;
		float v1 = faces[offset + 15] * vScale;
		float normalX = faces[offset + 16];
		float normalY = faces[offset + 17];
		float normalZ = faces[offset + 18];
		float edgeAX = faces[offset + 3] - faces[offset];
		float edgeAY = faces[offset + 4] - faces[offset + 1];
		float edgeAZ = faces[offset + 5] - faces[offset + 2];
		float edgeBX = faces[offset + 6] - faces[offset];
		float edgeBY = faces[offset + 7] - faces[offset + 1];
		float edgeBZ = faces[offset + 8] - faces[offset + 2];
		// Dot product of (corner1 - corner0) x (corner2 - corner0) with the stored normal.
		// Example: corners (0,0,0), (1,0,0), (1,1,0) with normal (0,0,1) give 1, so the stored
		// order already faces the normal.
		float cross = (edgeAY * edgeBZ - edgeAZ * edgeBY) * normalX
				+ (edgeAZ * edgeBX - edgeAX * edgeBZ) * normalY
				+ (edgeAX * edgeBY - edgeAY * edgeBX) * normalZ;
		// A zero result from degenerate corners falls to false, so the front quad is then emitted
		// reversed.
		boolean parityForward = cross > 0.0F;
		emitQuad(pose, buffer, faces, offset, u0, v0, u1, v1, normalX, normalY, normalZ, packedLight, overlay, color, !parityForward);
		emitQuad(pose, buffer, faces, offset, u0, v0, u1, v1, -normalX, -normalY, -normalZ, packedLight, overlay, color, parityForward);
	}

	private static void emitQuad(PoseStack.Pose pose, VertexConsumer buffer, float[] faces, int offset, float u0, float v0, float u1, float v1, float normalX, float normalY, float normalZ, int packedLight, int overlay, int color, boolean reverse) {
		// Offsets 0, 3, 6 and 9 select corners 0 to 3. Each corner keeps the same UV in either
		// order (corner 1 at u1,v0, corner 3 at u0,v1), so reversing the winding does not mirror
		// the texture.
		if (reverse) {
			vertex(pose, buffer, faces, offset, 0, u0, v0, normalX, normalY, normalZ, packedLight, overlay, color);
			vertex(pose, buffer, faces, offset, 9, u0, v1, normalX, normalY, normalZ, packedLight, overlay, color);
			vertex(pose, buffer, faces, offset, 6, u1, v1, normalX, normalY, normalZ, packedLight, overlay, color);
			vertex(pose, buffer, faces, offset, 3, u1, v0, normalX, normalY, normalZ, packedLight, overlay, color);
		} else {
			vertex(pose, buffer, faces, offset, 0, u0, v0, normalX, normalY, normalZ, packedLight, overlay, color);
			vertex(pose, buffer, faces, offset, 3, u1, v0, normalX, normalY, normalZ, packedLight, overlay, color);
			vertex(pose, buffer, faces, offset, 6, u1, v1, normalX, normalY, normalZ, packedLight, overlay, color);
			vertex(pose, buffer, faces, offset, 9, u0, v1, normalX, normalY, normalZ, packedLight, overlay, color);
		}
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float[] faces, int offset, int point, float u, float v, float normalX, float normalY, float normalZ, int packedLight, int overlay, int color) {
		// Positions are stored in model pixels and scaled to blocks, e.g. 8 becomes 0.5; setNormal
		// also runs the normal through the pose.
		buffer.addVertex(pose, faces[offset + point] * PIXEL_TO_BLOCK, faces[offset + point + 1] * PIXEL_TO_BLOCK, faces[offset + point + 2] * PIXEL_TO_BLOCK)
				.setUv(u, v)
				.setOverlay(overlay)
				.setLight(packedLight)
				.setColor(color)
				.setNormal(pose, normalX, normalY, normalZ);
	}
}
