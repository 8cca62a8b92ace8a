/*
 * Defines and animates the vampire bat mesh on a 64x32 texture. createBodyLayer builds a body
 * carrying a head with two ears, a tail, and two wings that each end in a tip; the constructor
 * keeps the parts that move. m_6973_ turns the bat's tick speed into a drive value that speeds up
 * and widens the wing flap and damps the vertical bob. m_7695_ draws everything from the body
 * down.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireBatEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class VampireBatModel extends EntityModel<VampireBatEntity> {
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart wingLeft;
    private final ModelPart wingRight;
    private final ModelPart tipLeft;
    private final ModelPart tipRight;

    /**
     * The string keys must match those used in createBodyLayer, following the same hierarchy: head
     * and wings under body, each tip under its own wing.
     */
    public VampireBatModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.wingLeft = this.body.m_171324_("wing_left");
        this.wingRight = this.body.m_171324_("wing_right");
        this.tipLeft = this.wingLeft.m_171324_("tip_left");
        this.tipRight = this.wingRight.m_171324_("tip_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.0F, -2.5F, -4.0F, 6.0F, 5.0F, 8.0F),
                PartPose.m_171419_(0.0F, 9.0F, 0.0F));

        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(28, 0).m_171481_(-2.5F, -4.0F, -4.0F, 5.0F, 5.0F, 4.0F),
                PartPose.m_171419_(0.0F, -1.0F, -3.5F));

        head.m_171599_("ear_left", CubeListBuilder.m_171558_()
                .m_171514_(46, 0).m_171481_(-1.0F, -4.0F, -0.5F, 2.0F, 4.0F, 1.0F),
                PartPose.m_171419_(1.8F, -3.5F, -1.5F));
        head.m_171599_("ear_right", CubeListBuilder.m_171558_()
                .m_171514_(52, 0).m_171481_(-1.0F, -4.0F, -0.5F, 2.0F, 4.0F, 1.0F),
                PartPose.m_171419_(-1.8F, -3.5F, -1.5F));

        body.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(46, 5).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171419_(0.0F, -1.0F, 4.0F));

        // Each wing pivots at the body's side (x ±3), and its 9-long box extends outward from
        // there, so the tip pivot at x ±9 sits at the wing's outer end.
        PartDefinition wingLeft = body.m_171599_("wing_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 13).m_171481_(0.0F, -0.5F, -3.0F, 9.0F, 1.0F, 6.0F),
                PartPose.m_171423_(3.0F, -1.5F, -2.0F, 0.0F, 0.0F, -0.15F));
        wingLeft.m_171599_("tip_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 20).m_171481_(0.0F, -0.5F, -2.0F, 7.0F, 1.0F, 5.0F),
                PartPose.m_171419_(9.0F, 0.0F, 0.0F));

        // Right-side boxes use negative x to mirror the left, and reuse the left's UV origins
        // (0,13) and (0,20), so both sides sample the same texture area.
        PartDefinition wingRight = body.m_171599_("wing_right", CubeListBuilder.m_171558_()
                .m_171514_(0, 13).m_171481_(-9.0F, -0.5F, -3.0F, 9.0F, 1.0F, 6.0F),
                PartPose.m_171423_(-3.0F, -1.5F, -2.0F, 0.0F, 0.0F, 0.15F));
        wingRight.m_171599_("tip_right", CubeListBuilder.m_171558_()
                .m_171514_(0, 20).m_171481_(-7.0F, -0.5F, -2.0F, 7.0F, 1.0F, 5.0F),
                PartPose.m_171419_(-9.0F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_6973_(VampireBatEntity bat, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        float drive = Mth.m_14036_(bat.getTickSpeed() * 2.4F, 0.0F, 1.0F);
        // Both values are linear in drive: at drive 0 they are 0.42 and 0.75, at 0.5 they are 0.73
        // and 0.875, and at 1 they are 1.04 and 1.0.
        float flapSpeed = 0.42F + drive * 0.62F;
        float flapAmp = 0.75F + drive * 0.25F;
        // 0.017453292 is π/180, converting degrees to radians; with headPitch 30, tilt is about
        // 0.524, so the body gets about 0.288 and the head about 0.236.
        float tilt = Mth.m_14036_(headPitch, -45.0F, 45.0F) * 0.017453292F;
        this.body.f_104203_ = tilt * 0.55F;
        this.head.f_104203_ = tilt * 0.45F;
        this.head.f_104204_ = netHeadYaw * 0.017453292F;

        float flap = Mth.m_14089_(ageInTicks * flapSpeed) * flapAmp;
        // Same speed as the inner wing but with the argument offset by 1.0; the amplitude runs
        // from 0.30 to 0.50 as drive grows.
        float tipFlap = Mth.m_14089_(ageInTicks * flapSpeed + 1.0F) * (0.30F + drive * 0.20F);
        // In both branches the right-side angles are the negated left-side ones, keeping the pose
        // symmetric; when m_142039_() is false, flap and tipFlap are not used.
        if (bat.m_142039_()) {
            this.wingLeft.f_104205_ = -0.25F + flap;
            this.wingRight.f_104205_ = 0.25F - flap;
            this.tipLeft.f_104205_ = 0.45F + tipFlap;
            this.tipRight.f_104205_ = -0.45F - tipFlap;
        } else {
            this.wingLeft.f_104205_ = -0.55F;
            this.wingRight.f_104205_ = 0.55F;
            this.tipLeft.f_104205_ = 0.9F;
            this.tipRight.f_104205_ = -0.9F;
        }
        // The 9.0 base matches the body's pivot y in createBodyLayer, so any change must be made
        // in both places; the bob amplitude falls from 0.8 at drive 0 to 0.3 at drive 1.
        this.body.f_104201_ = 9.0F + Mth.m_14089_(ageInTicks * 0.35F) * (0.8F - drive * 0.5F);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Every other part was created as a descendant of body, so drawing body alone covers the
        // whole bat.
        this.body.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
