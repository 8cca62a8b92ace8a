/*
 * Client model for the overlord wither skull whose drawn faces come from the HEAD face table, not
 * from model cubes. createBodyLayer registers an empty head part on a 64 by 64 texture.
 * renderToBuffer hands the table, the texture size and the root part to HackerQuads.emit.
 * Orientation changes only through rotateTo, which stores yaw and pitch on root in radians.
 * setupAnim leaves root untouched, so each render uses whatever rotateTo last stored.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class OverlordWitherSkullModel extends EntityModel<OverlordWitherSkull> {
    /**
     * Layer key that pairs createBodyLayer's definition with the ModelPart given to the
     * constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "overlord_wither_skull"), "main");

    private static final int TEX_WIDTH = 64;
    private static final int TEX_HEIGHT = 64;

    private final ModelPart root;

    // 每个面：四个顶点坐标、UV 矩形、法线
    private static final float[] HEAD = {
            -4.0F, -8.0F, -4.0F, 4.0F, -8.0F, -4.0F, 4.0F, 0.0F, -4.0F, -4.0F, 0.0F, -4.0F, 16.0F, 16.0F, 32F, 32F,
            0.0F, 0.0F, -1.0F, 4.0F, -8.0F, 4.0F, -4.0F, -8.0F, 4.0F, -4.0F, 0.0F, 4.0F, 4.0F, 0.0F, 4.0F, 48.0F,
            16.0F, 64F, 32F,
            0.0F, 0.0F, 1.0F, -4.0F, -8.0F, 4.0F, -4.0F, -8.0F, -4.0F, -4.0F, 0.0F, -4.0F, -4.0F, 0.0F, 4.0F, 0.0F,
            16.0F, 16.0F, 32F,
            -1.0F, 0.0F, 0.0F, 4.0F, -8.0F, -4.0F, 4.0F, -8.0F, 4.0F, 4.0F, 0.0F, 4.0F, 4.0F, 0.0F, -4.0F, 32.0F,
            16.0F, 48F, 32F,
            1.0F, 0.0F, 0.0F, 4.0F, -8.0F, -4.0F, -4.0F, -8.0F, -4.0F, -4.0F, -8.0F, 4.0F, 4.0F, -8.0F, 4.0F, 32.0F,
            16.0F, 16.0F, 0.0F,
            0.0F, -1.0F, 0.0F, 4.0F, 0.0F, 4.0F, -4.0F, 0.0F, 4.0F, -4.0F, 0.0F, -4.0F, 4.0F, 0.0F, -4.0F, 48.0F,
            0.0F, 32F, 16F,
            0.0F, 1.0F, 0.0F};

    public OverlordWitherSkullModel(ModelPart root) {
        this.root = root;
    }

    /** 按偏航角与俯仰角（度）设定朝向。 */
    public void rotateTo(float yawDegrees, float pitchDegrees) {
        // ModelPart rotations are in radians, hence the conversion; 90 degrees becomes about
        // 1.571.
        root.yRot = yawDegrees * Mth.DEG_TO_RAD;
        root.xRot = pitchDegrees * Mth.DEG_TO_RAD;
    }

    @Override
    public void setupAnim(OverlordWitherSkull entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // 朝向通过 rotateTo 设定
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
            int packedOverlay, int color) {
        // Passes root, which carries the rotateTo angles, together with the face table and texture
        // size; color is forwarded unchanged.
        HackerQuads.emit(poseStack, buffer, root, HEAD, TEX_WIDTH, TEX_HEIGHT,
                packedLight, packedOverlay, color);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty cube list: the part exists only for its pose, and the drawn faces come from
        // HEAD.
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        return LayerDefinition.create(mesh, TEX_WIDTH, TEX_HEIGHT);
    }
}
