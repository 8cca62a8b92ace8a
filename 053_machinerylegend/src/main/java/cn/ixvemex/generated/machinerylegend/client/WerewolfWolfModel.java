/*
 * Builds the mesh for the werewolf's wolf form and poses it each frame. createBodyLayer describes
 * named cubes on a 64 by 32 texture. The ModelPart tree baked from that layer is what the
 * constructor receives, and the constructor looks up the head and four legs by those same names,
 * so a part renamed in only one place fails at lookup. setupAnim turns the head with the look
 * angles and swings the legs in diagonal pairs, while the body, mane and tail keep their fixed
 * poses.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.WerewolfEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The werewolf's wolf form, drawn with the vanilla angry wolf texture (64×32): head, body, mane,
 * four legs walking with the limb swing, tail.
 */
public class WerewolfWolfModel extends HierarchicalModel<WerewolfEntity> {
    /**
     * The whole tree is handed back by root() so HierarchicalModel draws every part. Only the
     * parts that setupAnim moves are kept as fields of their own.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;

    public WerewolfWolfModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.rightHindLeg = root.getChild("right_hind_leg");
        this.leftHindLeg = root.getChild("left_hind_leg");
        this.rightFrontLeg = root.getChild("right_front_leg");
        this.leftFrontLeg = root.getChild("left_front_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.getRoot();
        parts.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -3.0F, -2.0F, 6.0F, 6.0F, 4.0F), PartPose.offset(-1.0F, 13.5F, -7.0F));
        // The body and upper_body are turned a quarter turn, π/2, about X. Their boxes are built
        // upright and this rotation lays them along the wolf's length.
        parts.addOrReplaceChild("body", CubeListBuilder.create().texOffs(18, 14).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 9.0F, 6.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 2.0F, ((float) Math.PI / 2F), 0.0F, 0.0F));
        parts.addOrReplaceChild("upper_body", CubeListBuilder.create().texOffs(21, 0).addBox(-3.0F, -3.0F, -3.0F, 8.0F, 6.0F, 7.0F), PartPose.offsetAndRotation(-1.0F, 14.0F, -3.0F, ((float) Math.PI / 2F), 0.0F, 0.0F));
        // One builder is shared by all four legs, so they have the same box and texture area; only
        // their offsets differ.
        CubeListBuilder leg = CubeListBuilder.create().texOffs(0, 18).addBox(0.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F);
        parts.addOrReplaceChild("right_hind_leg", leg, PartPose.offset(-2.5F, 16.0F, 7.0F));
        parts.addOrReplaceChild("left_hind_leg", leg, PartPose.offset(0.5F, 16.0F, 7.0F));
        parts.addOrReplaceChild("right_front_leg", leg, PartPose.offset(-2.5F, 16.0F, -4.0F));
        parts.addOrReplaceChild("left_front_leg", leg, PartPose.offset(0.5F, 16.0F, -4.0F));
        parts.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(9, 18).addBox(0.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F), PartPose.offset(-1.0F, 12.0F, 8.0F));
        // The 64 by 32 here must match the texture's size, otherwise the texOffs UVs land on the
        // wrong pixels.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(WerewolfEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Degrees become radians here: a head pitch of 30 degrees gives about 0.52.
        this.head.xRot = headPitch * ((float) Math.PI / 180F);
        this.head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        // Worked example: with limbSwing 0 and limbSwingAmount 1, cos is 1 and the swing is 1.4
        // radians; a standing mob with amount 0 gets 0. The factor 0.6662 sets how fast the stride
        // cycles.
        float swing = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        // The right hind and left front legs take +swing and the other two take -swing, so
        // diagonal legs move together, as in a trot.
        this.rightHindLeg.xRot = swing;
        this.leftHindLeg.xRot = -swing;
        this.rightFrontLeg.xRot = -swing;
        this.leftFrontLeg.xRot = swing;
    }

    @Override
    public ModelPart root() {
        return this.root;
    }
}
