/*
 * Defines the static 3D mesh of a tandem cart (bed, backrest, rails, cushions, shafts with yokes,
 * four wheels with hubs and two axles) as a hierarchical model for MaidCartEntity. createBodyLayer
 * builds the layer definition, the baked root part is handed to the constructor, and root()
 * exposes it for rendering. setupAnim does nothing, so every part keeps its built pose.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.MaidCartEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public class MaidTandemCartModel extends HierarchicalModel<MaidCartEntity> {
    /**
     * Key for the cart's layer in namespace "touhou_maid_bell", path "maid_tandem_cart", layer
     * "main"; the baked root passed to the constructor comes from the definition registered under
     * this key.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "maid_tandem_cart"), "main");
    private final ModelPart root;

    /**
     * The root is stored as given and returned by root(), which HierarchicalModel uses to render
     * all its children.
     */
    public MaidTandemCartModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Every part is a direct child of the root with PartPose.ZERO, so each addBox origin is in
     * absolute model units with Y growing downward. For example, the bed spans x -11..11, y
     * 16..18, z -10..12.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();
        // Each addOrReplaceChild name must be unique, since a repeated name replaces the earlier
        // part.
        partdefinition.addOrReplaceChild("bed", CubeListBuilder.create().texOffs(0, 0).addBox(-11.0F, 16.0F, -10.0F, 22.0F, 2.0F, 22.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("backrest", CubeListBuilder.create().texOffs(0, 50).addBox(-11.0F, 7.0F, 10.0F, 22.0F, 9.0F, 2.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("rail_l", CubeListBuilder.create().texOffs(0, 25).addBox(-11.0F, 11.0F, -9.0F, 1.5F, 5.0F, 19.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("rail_r", CubeListBuilder.create().texOffs(0, 25).addBox(9.5F, 11.0F, -9.0F, 1.5F, 5.0F, 19.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("front_rail", CubeListBuilder.create().texOffs(84, 50).addBox(-9.5F, 13.0F, -10.0F, 19.0F, 3.0F, 1.5F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("cushion_l", CubeListBuilder.create().texOffs(49, 50).addBox(-9.0F, 14.5F, -1.0F, 8.0F, 1.5F, 9.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("cushion_r", CubeListBuilder.create().texOffs(49, 50).addBox(1.0F, 14.5F, -1.0F, 8.0F, 1.5F, 9.0F), PartPose.ZERO);
        // The shafts run from z -22 to -10 and end at the bed's front edge (z -10). The yoke joins
        // their tips at z -22 and yoke_mid braces them at z -16.
        partdefinition.addOrReplaceChild("shaft_l", CubeListBuilder.create().texOffs(64, 25).addBox(-10.0F, 16.5F, -22.0F, 2.0F, 2.0F, 12.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("shaft_r", CubeListBuilder.create().texOffs(64, 25).addBox(8.0F, 16.5F, -22.0F, 2.0F, 2.0F, 12.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("yoke", CubeListBuilder.create().texOffs(0, 62).addBox(-10.0F, 16.5F, -22.0F, 20.0F, 2.0F, 1.5F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("yoke_mid", CubeListBuilder.create().texOffs(0, 62).addBox(-10.0F, 16.5F, -16.0F, 20.0F, 2.0F, 1.5F), PartPose.ZERO);
        // Wheels sit just outside the bed's side (x -13..-11 versus the bed edge at -11) and span
        // y 16..24 and z -7..1, so their centre is at y 20, z -3. Hub (y 19..21, z -4..-2) and
        // front axle (y 19.5..20.5, z -3.5..-2.5) are centred on that same point.
        partdefinition.addOrReplaceChild("wheel_fl", CubeListBuilder.create().texOffs(43, 25).addBox(-13.0F, 16.0F, -7.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("hub_fl", CubeListBuilder.create().texOffs(45, 62).addBox(-13.4F, 19.0F, -4.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("wheel_fr", CubeListBuilder.create().texOffs(43, 25).addBox(11.0F, 16.0F, -7.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("hub_fr", CubeListBuilder.create().texOffs(45, 62).addBox(10.8F, 19.0F, -4.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("wheel_bl", CubeListBuilder.create().texOffs(43, 25).addBox(-13.0F, 16.0F, 5.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("hub_bl", CubeListBuilder.create().texOffs(45, 62).addBox(-13.4F, 19.0F, 8.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("wheel_br", CubeListBuilder.create().texOffs(43, 25).addBox(11.0F, 16.0F, 5.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("hub_br", CubeListBuilder.create().texOffs(45, 62).addBox(10.8F, 19.0F, 8.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("axle_f", CubeListBuilder.create().texOffs(56, 62).addBox(-11.0F, 19.5F, -3.5F, 22.0F, 1.0F, 1.0F), PartPose.ZERO);
        partdefinition.addOrReplaceChild("axle_b", CubeListBuilder.create().texOffs(56, 62).addBox(-11.0F, 19.5F, 8.5F, 22.0F, 1.0F, 1.0F), PartPose.ZERO);
        // All texOffs regions must fit inside this 128x128 texture.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    public ModelPart root() {
        return root;
    }

    /**
     * Left empty, so wheels never turn and the pose ignores entity state and all animation inputs.
     */
    @Override
    public void setupAnim(MaidCartEntity entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {

    }
}
