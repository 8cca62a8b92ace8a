/*
 * Provides the Overlord's entity model and two layer keys that share one mesh, the main body and
 * an armor layer. createBodyLayer hangs two cubes off the root with no pose offset: a 20x3x3
 * shoulder bar and an 8x8x8 head centred on the origin, on a 64x64 texture. Rendering draws the
 * whole root tree in one call, and setupAnim moves no parts.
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

/** The Overlord's model, also baked as its energy-swirl armor; plain cubes (the shape is art that is not here). */
public final class OverlordWitherModel extends EntityModel<OverlordWitherBoss> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "overlord_wither"), "main");
    /**
     * Differs from LAYER only in its layer name "armor", so each key needs its own layer
     * registration even when both are baked from createBodyLayer.
     */
    public static final ModelLayerLocation ARMOR_LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "overlord_wither"), "armor");
    private final ModelPart root;
    private final boolean armor;

    public OverlordWitherModel(ModelPart root, boolean armor) {
        this.root = root;
        this.armor = armor;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The shoulder bar spans x -10 to 10, y 3.9 to 6.9 and z -0.5 to 2.5. Its texture starts
        // at v 16 because the 8x8x8 head box uses u 0 to 31 and v 0 to 15 (2*(8+8) by 8+8), so the
        // two regions do not overlap.
        mesh.getRoot().addOrReplaceChild("shoulders", CubeListBuilder.create().texOffs(0, 16).addBox(-10.0F, 3.9F, -0.5F, 20.0F, 3.0F, 3.0F), PartPose.ZERO);
        // The head runs from -4 to 4 on each axis, so the root pivot sits at its centre.
        mesh.getRoot().addOrReplaceChild("center_head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Left empty, so the Overlord keeps its baked pose whatever the limb, age and head values are.
     */
    @Override
    public void setupAnim(OverlordWitherBoss entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // The packed ARGB color is passed through, so any tint or transparency chosen by the
        // renderer applies to every cube.
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
