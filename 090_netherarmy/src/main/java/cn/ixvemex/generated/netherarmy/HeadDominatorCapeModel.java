/*
 * Client model that draws one flat cape behind the head dominator. The layer has a zero-size body
 * part at height 12 carrying a single 16 by 32 face, which the constructor scales down to 10 by 18
 * units. setupAnim hands only the body to HeadDominatorPose.apply, so the cape follows whatever
 * body pose that shared code sets. The remaining part arguments are null. The layer is registered
 * under LAYER with a 16 by 32 texture.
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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class HeadDominatorCapeModel extends EntityModel<HeadDominator> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "head_dominator_cape"), "main");

    private static final float CAPE_WIDTH = 10.0F;
    private static final float CAPE_HEIGHT = 18.0F;
    /**
     * Backward lean of the cape in radians, applied as an X rotation in its part pose.
     */
    private static final float CAPE_TILT = (float) Math.toRadians(15.0D);

    private final ModelPart body;
    private final ModelPart cape;

    public HeadDominatorCapeModel(ModelPart root) {
        this.body = root.getChild("body");
        this.cape = this.body.getChild("cape");
        // Scaling the 16 by 32 face by these factors gives the 10 by 18 size named by the
        // constants above.
        this.cape.xScale = 10.0F / 16.0F;
        this.cape.yScale = 18.0F / 32.0F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    @Override
    public void setupAnim(HeadDominator entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        HeadDominatorPose.apply(this.body, null, null, null, null, null, null, null, entity, limbSwing, limbSwingAmount,
                ageInTicks, netHeadYaw, headPitch);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        CubeListBuilder cape = CubeListBuilder.create();
        // A single south-facing face spanning x -8 to 8 and y 0 to 32, half a unit behind the cape
        // origin, built by the shared HeadDominatorPose face helper.
        face(cape, Direction.SOUTH, 0.0F, 0.0F, -8.0F, 0.0F, -0.5F, 16.0F, 32.0F, 1.0F);
        body.addOrReplaceChild("cape", cape,
                PartPose.offsetAndRotation(0.0F, -12.0F, 2.25F, CAPE_TILT, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 16, 32);
    }

    private static void face(
            CubeListBuilder builder,
            Direction dir,
            float u, float v,
            float x, float y, float z,
            float w, float h, float d
    ) {
        HeadDominatorPose.face(builder, dir, u, v, x, y, z, w, h, d);
    }
}
