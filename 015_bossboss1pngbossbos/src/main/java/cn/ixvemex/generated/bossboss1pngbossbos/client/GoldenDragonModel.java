/*
 * Defines a dragon model made of pieces that are drawn separately: a head with antlers, whiskers,
 * jaw and other attachments, a body segment, a leg and a tail fin. layer builds the mesh on a 128
 * by 128 texture. The constructor bakes that mesh and keeps handles to the parts it animates or
 * draws. m_6973_ sways the jaw, whiskers and mane using ageInTicks alone, and the standard render
 * method draws only the head. The segment, leg and tail fin have their own methods, so the caller
 * sets the pose before each one.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public final class GoldenDragonModel extends EntityModel<Entity> {

    public final ModelPart head;
    public final ModelPart snout;
    public final ModelPart jaw;
    public final ModelPart antlerL;
    public final ModelPart antlerR;
    public final ModelPart whiskerL;
    public final ModelPart whiskerR;
    public final ModelPart mane;
    public final ModelPart beard;
    public final ModelPart segment;
    public final ModelPart belly;
    public final ModelPart fin;
    public final ModelPart leg;
    public final ModelPart claw;
    public final ModelPart tailFin;

    /**
     * Bakes a fresh copy of layer for each instance; child parts are looked up through their
     * parent, so renaming or moving a part in layer means changing it here too.
     */
    public GoldenDragonModel() {
        ModelPart root = layer().m_171564_();
        head = root.m_171324_("head");
        snout = head.m_171324_("snout");
        jaw = head.m_171324_("jaw");
        antlerL = head.m_171324_("antler_l");
        antlerR = head.m_171324_("antler_r");
        whiskerL = head.m_171324_("whisker_l");
        whiskerR = head.m_171324_("whisker_r");
        mane = head.m_171324_("mane");
        beard = head.m_171324_("beard");
        segment = root.m_171324_("segment");
        belly = segment.m_171324_("belly");
        fin = segment.m_171324_("fin");
        leg = root.m_171324_("leg");
        claw = leg.m_171324_("claw");
        tailFin = root.m_171324_("tail_fin");
    }

    /**
     * One cube with texture origin (u, v), a corner at (x, y, z) and size w × h × d, with no
     * inflation.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171599_("head", box(64, 0, -6.0f, -5.0f, -6.0f, 12.0f, 10.0f, 12.0f), PartPose.f_171404_);
        head.m_171599_("snout", box(64, 48, -3.5f, -2.0f, -14.0f, 7.0f, 5.0f, 8.0f), PartPose.f_171404_);
        head.m_171599_("jaw", box(64, 12, -3.0f, -5.0f, -13.0f, 6.0f, 3.0f, 8.0f), PartPose.f_171404_);

        // Antlers and whiskers get a pivot offset, and their branch or tip children add a fixed
        // rotation on top, so each child follows its parent's animated rotation; the children are
        // not kept as fields.
        PartDefinition al = head.m_171599_("antler_l", box(0, 64, -1.0f, 0.0f, -1.0f, 2.0f, 12.0f, 2.0f), PartPose.m_171419_(-3.5f, 5.0f, -1.0f));
        al.m_171599_("branch_l", box(8, 64, -1.0f, 0.0f, -1.0f, 2.0f, 7.0f, 2.0f), PartPose.m_171423_(-0.5f, 7.0f, 0.0f, 0.4f, 0.0f, 0.7f));

        PartDefinition ar = head.m_171599_("antler_r", box(0, 64, -1.0f, 0.0f, -1.0f, 2.0f, 12.0f, 2.0f), PartPose.m_171419_(3.5f, 5.0f, -1.0f));
        ar.m_171599_("branch_r", box(8, 64, -1.0f, 0.0f, -1.0f, 2.0f, 7.0f, 2.0f), PartPose.m_171423_(0.5f, 7.0f, 0.0f, 0.4f, 0.0f, -0.7f));

        PartDefinition wl = head.m_171599_("whisker_l", box(32, 64, -10.0f, -1.0f, -1.0f, 10.0f, 2.0f, 2.0f), PartPose.m_171419_(-5.0f, 0.0f, -8.0f));
        // The tip's pivot sits at -10 on x, the far end of the 10-long whisker box it hangs from.
        wl.m_171599_("whisker_l_tip", box(32, 68, -8.0f, -0.5f, -0.5f, 8.0f, 1.0f, 1.0f), PartPose.m_171423_(-10.0f, 0.0f, 0.0f, 0.0f, 0.5f, -0.2f));

        PartDefinition wr = head.m_171599_("whisker_r", box(32, 64, 0.0f, -1.0f, -1.0f, 10.0f, 2.0f, 2.0f), PartPose.m_171419_(5.0f, 0.0f, -8.0f));
        wr.m_171599_("whisker_r_tip", box(32, 68, 0.0f, -0.5f, -0.5f, 8.0f, 1.0f, 1.0f), PartPose.m_171423_(10.0f, 0.0f, 0.0f, 0.0f, -0.5f, 0.2f));

        head.m_171599_("mane", box(32, 72, -5.0f, 3.0f, 2.0f, 10.0f, 8.0f, 6.0f), PartPose.f_171404_);
        head.m_171599_("beard", box(32, 80, -2.0f, -9.0f, -10.0f, 4.0f, 6.0f, 3.0f), PartPose.f_171404_);
        // The eyes reuse the snout's texture area at (64, 48), just as the fin and tail fin share
        // (64, 64).
        head.m_171599_("eye_l", box(64, 48, -5.2f, 0.5f, -6.2f, 2.0f, 2.0f, 1.0f), PartPose.f_171404_);
        head.m_171599_("eye_r", box(64, 48, 3.2f, 0.5f, -6.2f, 2.0f, 2.0f, 1.0f), PartPose.f_171404_);

        PartDefinition seg = root.m_171599_("segment", box(0, 0, -5.0f, -4.5f, -4.0f, 10.0f, 9.0f, 10.0f), PartPose.f_171404_);
        seg.m_171599_("belly", box(0, 96, -3.5f, -5.2f, -3.5f, 7.0f, 2.0f, 8.0f), PartPose.f_171404_);
        seg.m_171599_("fin", box(64, 64, -1.0f, 4.0f, -2.0f, 2.0f, 7.0f, 6.0f), PartPose.f_171404_);

        PartDefinition leg = root.m_171599_("leg", box(16, 16, -2.0f, -8.0f, -2.0f, 4.0f, 8.0f, 4.0f), PartPose.f_171404_);
        leg.m_171599_("claw", box(96, 64, -2.5f, -11.0f, -4.0f, 5.0f, 3.0f, 6.0f), PartPose.f_171404_);

        root.m_171599_("tail_fin", box(64, 64, -1.0f, -3.0f, 0.0f, 2.0f, 8.0f, 10.0f), PartPose.f_171404_);

        // The 128 by 128 size sets how the u and v offsets above are scaled into texture
        // coordinates.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float t = ageInTicks;
        jaw.f_104203_ = 0.18f + 0.12f * (float) Math.sin(t * 0.21f);
        whiskerL.f_104205_ = -0.15f + 0.18f * (float) Math.sin(t * 0.17f);
        whiskerR.f_104205_ = 0.15f + 0.18f * (float) Math.sin(t * 0.17f + 1.2f);
        whiskerL.f_104204_ = 0.10f * (float) Math.sin(t * 0.13f);
        whiskerR.f_104204_ = -0.10f * (float) Math.sin(t * 0.13f + 0.6f);
        mane.f_104203_ = 0.08f * (float) Math.sin(t * 0.11f);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        head.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }

    public void renderHead(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        head.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }

    /**
     * The uniform scale is confined to this push and pop, so it does not carry over to parts drawn
     * later.
     */
    public void renderSegment(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a, float scale) {
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        segment.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /**
     * The left leg is the same part mirrored by a negative x scale, kept inside this push and pop.
     */
    public void renderLeg(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a, boolean left) {
        pose.m_85836_();
        if (left) pose.m_85841_(-1.0f, 1.0f, 1.0f);
        leg.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /**
     * Drawn at the caller's current pose with no transform of its own.
     */
    public void renderTailFin(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        tailFin.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
