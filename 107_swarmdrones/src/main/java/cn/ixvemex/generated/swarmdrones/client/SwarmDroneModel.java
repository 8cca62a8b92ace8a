package cn.ixvemex.generated.swarmdrones.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/**
 * The bomb plane drawn from boxes in model units (the renderer has scaled and turned the pose):
 * fuselage and wings, the propeller at the nose, and the ammo pod under the belly whose texel row
 * follows the ammo id.
 */
public final class SwarmDroneModel {

    /**
     * Each row constant is the centre of a quarter band of the palette: 0.125 is the middle of 0
     * to 0.25, 0.375 of 0.25 to 0.5, 0.625 of 0.5 to 0.75.
     */
    private static final float V_BODY = 0.125f;
    private static final float V_WING = 0.375f;
    private static final float V_PROP = 0.625f;

    private SwarmDroneModel() {
    }

    public static void render(PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer vc, int light) {
        VoxelBox.box(pose, vc, -0.12f, -0.10f, -0.60f, 0.12f, 0.12f, 0.55f, V_BODY, light);
        VoxelBox.box(pose, vc, -0.85f, 0.00f, -0.10f, 0.85f, 0.04f, 0.15f, V_WING, light);
        VoxelBox.box(pose, vc, -0.30f, 0.02f, -0.58f, 0.30f, 0.05f, -0.45f, V_WING, light);
        VoxelBox.box(pose, vc, -0.02f, 0.05f, -0.60f, 0.02f, 0.30f, -0.45f, V_WING, light);
    }

    public static void renderProp(PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer vc, int light, float spin) {
        pose.pushPose();
        // The fuselage nose ends at z 0.55, so the blade sits just ahead of it, at 0.58, and spins
        // about the flight axis Z.
        pose.translate(0.0, 0.01, 0.58);
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        VoxelBox.box(pose, vc, -0.35f, -0.03f, 0.0f, 0.35f, 0.03f, 0.03f, V_PROP, light);
        pose.popPose();
    }

    public static void renderPayload(PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer vc, int light, int ammoId) {
        // One texel row per ammo type in the pod texture (9 types).
        float v = (Math.max(0, ammoId) + 0.5f) / 9.0f;
        VoxelBox.box(pose, vc, -0.08f, -0.26f, -0.20f, 0.08f, -0.10f, 0.25f, v, light);
    }
}
