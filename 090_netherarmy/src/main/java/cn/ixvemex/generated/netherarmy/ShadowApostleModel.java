/*
 * Provides the shadow apostle's model: a single 8x8x8 body cube baked into one root part, drawn
 * whole and never animated.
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
import net.minecraft.resources.ResourceLocation;

/** The shadow_apostle model: one plain cube (its own shape is art that is not here). */
public final class ShadowApostleModel extends EntityModel<ShadowApostle> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "shadow_apostle"), "main");
    /**
     * The baked root, holding the single body child.
     */
    private final ModelPart root;

    public ShadowApostleModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // In model space y grows downward and 24 is ground level; the box spans y -8 to 0 from the
        // pivot, so it fills y 16 to 24 and rests on the ground, half a block tall.
        mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Left empty, so limb swing and head angles have no effect on the cube.
     */
    @Override
    public void setupAnim(ShadowApostle entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Rendering the root also draws its body child, so the whole model is drawn in one call.
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
