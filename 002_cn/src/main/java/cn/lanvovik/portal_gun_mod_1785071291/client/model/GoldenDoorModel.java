/*
 * Defines a fixed, unanimated entity model for TeleportMarkEntity made of one thin slab named
 * door. createBodyLayer builds the mesh for the layer identified by LAYER_LOCATION. The
 * constructor looks up the baked part by that same child name, and renderToBuffer draws it with no
 * per-entity pose.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client.model;

import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportMarkEntity;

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

public class GoldenDoorModel extends EntityModel<TeleportMarkEntity> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "golden_door"), "main");

    private final ModelPart door;

    public GoldenDoorModel(ModelPart root) {
        this.door = root.getChild("door");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box is 1 unit thick on x (from -1 to 0), 46 tall from y 0 up, and 46 wide on z from
        // -22 to 24, so it forms a flat panel facing along x. Its child name must match the
        // getChild lookup in the constructor.
        root.addOrReplaceChild("door",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-1.0F, 0.0F, -22.0F, 1.0F, 46.0F, 46.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
        // UVs are normalised against a 128 by 128 texture, and the box's faces start at texture
        // offset 0,0.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Left empty because the slab has no pose that depends on the entity, its age or the view
     * angles.
     */
    @Override
    public void setupAnim(TeleportMarkEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        door.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
