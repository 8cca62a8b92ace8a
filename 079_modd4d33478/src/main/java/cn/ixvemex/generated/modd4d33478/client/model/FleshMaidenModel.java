/*
 * Defines a six-part mesh and moves its parts each frame from the entity's walk, look and attack
 * state. createBodyLayer creates the parts under fixed names, and the constructor looks those same
 * names up on the root it receives. Renaming a part on only one side would break that lookup.
 * m_6973_ writes rotations only into the five parts kept as fields. The body is created but never
 * moved.
 */
package cn.ixvemex.generated.modd4d33478.client.model;

import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Model of the Flesh Maiden: a standing figure (head, body, two arms, two legs) sized to her
 * 0.9 x 1.9 box. m_6973_ swings the limbs with her walk, turns the head where she looks and
 * raises the right arm while her attack animation runs.
 */
public final class FleshMaidenModel extends HierarchicalModel<FleshMaidenEntity> {
    /**
     * The key under which ClientRenderers registers createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("mod_d4d33478", "flesh_maiden"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart arm_l;
    private final ModelPart arm_r;
    private final ModelPart leg_l;
    private final ModelPart leg_r;

    /**
     * Expects a root that contains the five named children created in createBodyLayer.
     */
    public FleshMaidenModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.arm_l = root.m_171324_("arm_l");
        this.arm_r = root.m_171324_("arm_r");
        this.leg_l = root.m_171324_("leg_l");
        this.leg_r = root.m_171324_("leg_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        partdefinition.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.m_171419_(0f, -6f, 0f));
        partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171481_(-4f, 0f, -2f, 8f, 14f, 4f), PartPose.m_171419_(0f, -6f, 0f));
        // arm_l and arm_r share the m_171514_ values (40, 16), and leg_l and leg_r share (0, 16).
        // Their m_171419_ positions differ only in the sign of x (5 and -5, 2 and -2), so each
        // pair is set up as mirror images.
        partdefinition.m_171599_("arm_l", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171481_(-1f, -2f, -2f, 4f, 14f, 4f), PartPose.m_171419_(5f, -4f, 0f));
        partdefinition.m_171599_("arm_r", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171481_(-3f, -2f, -2f, 4f, 14f, 4f), PartPose.m_171419_(-5f, -4f, 0f));
        partdefinition.m_171599_("leg_l", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-2f, 0f, -2f, 4f, 16f, 4f), PartPose.m_171419_(2f, 8f, 0f));
        partdefinition.m_171599_("leg_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-2f, 0f, -2f, 4f, 16f, 4f), PartPose.m_171419_(-2f, 8f, 0f));
        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        // The root returned here is the one passed to the constructor.
        return root;
    }

    @Override
    public void m_6973_(FleshMaidenEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Converts degrees to radians: a netHeadYaw of 90 becomes about 1.571.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180F);
        // Multiplying by limbSwingAmount makes swing 0 when limbSwingAmount is 0, so a figure
        // standing still has no limb swing.
        float swing = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        // The legs get opposite signs so they move against each other. The left arm gets half the
        // swing. With swing 0 and isAttacking() at 1, arm_r is set to -2.0.
        this.leg_l.f_104203_ = -swing;
        this.leg_r.f_104203_ = swing;
        this.arm_l.f_104203_ = swing * 0.5F;
        // The right arm is raised by the attack animation, which counts down from 1.
        this.arm_r.f_104203_ = -swing * 0.5F - entity.isAttacking() * 2.0F;
    }
}
