/*
 * Builds and animates the rat model. createBodyLayer defines a body part with three boxes and two
 * flat ear children on a 16x16 texture, and the constructor looks those parts up by the same
 * names. On each call m_6973_ sets only the ear rotations, from age and the rat's searching or
 * eating state, and m_7695_ draws the body together with its ears.
 */
package cn.ixvemex.generated.mod99696844.client;

import cn.ixvemex.generated.mod99696844.entity.Rat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class RatModel extends EntityModel<Rat> {
    /**
     * Layer key registered by PlagueClient and baked by RatRenderer; both must use this same
     * location.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("mod_99696844", "rat"), "main");

    private final ModelPart body;
    private final ModelPart earLeft;
    private final ModelPart earRight;

    /**
     * Names must match createBodyLayer; the ears are looked up under body, not root, because they
     * are defined as its children.
     */
    public RatModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.earLeft = body.m_171324_("ear_left");
        this.earRight = body.m_171324_("ear_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.m_171576_();

        CubeListBuilder bodyBox = CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171488_(-2f, -2f, -1f, 3f, 2f, 4f, new CubeDeformation(0f))
            .m_171514_(8, 6).m_171488_(-1f, -1f, -2f, 1f, 1f, 1f, new CubeDeformation(0f))
            .m_171514_(0, 6).m_171488_(-1f, -1f, 3f, 1f, 1f, 3f, new CubeDeformation(0f));
        // Boxes use negative y offsets from the pivot at y 24, so they extend upward from it.
        PartDefinition body = root.m_171599_("body", bodyBox, PartPose.m_171419_(0f, 24f, 0f));

        CubeListBuilder earRightBox = CubeListBuilder.m_171558_()
            .m_171514_(8, 8).m_171488_(-1f, -2f, 0f, 2f, 2f, 0f, new CubeDeformation(0f));
        // Ears are zero-depth 2x2 planes whose box spans y -2..0 from a pivot on top of the body,
        // so rotations swing them about their bottom edge.
        body.m_171599_("ear_right", earRightBox, PartPose.m_171419_(1f, -2f, 0f));

        CubeListBuilder earLeftBox = CubeListBuilder.m_171558_()
            .m_171514_(0, 10).m_171488_(-1f, -2f, 0f, 2f, 2f, 0f, new CubeDeformation(0f));
        body.m_171599_("ear_left", earLeftBox, PartPose.m_171419_(-2f, -2f, 0f));

        // The texture size of 16x16 must match the UV offsets used above.
        return LayerDefinition.m_171565_(meshdefinition, 16, 16);
    }

    @Override
    public void m_6973_(Rat entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset ear rotations, then wiggle the ears; faster and wider while searching or eating.
        this.earLeft.f_104203_ = 0.0F;
        // f_104204_ is never set below, so this reset keeps it at zero on every call.
        this.earLeft.f_104204_ = 0F;
        this.earLeft.f_104205_ = 0F;
        this.earRight.f_104203_ = 0.0F;
        this.earRight.f_104204_ = 0F;
        this.earRight.f_104205_ = 0F;

        boolean active = entity.isSearching() || entity.isEating();
        // Idle speed is 0.14 and amplitude 0.26, so m_14031_ values are scaled by 0.26 for
        // f_104203_ and by 0.26*0.28 = 0.0728 for f_104205_. When active, both speed and amplitude
        // become 0.42, giving scales of 0.42 and 0.1176.
        float speed = active ? 0.42F : 0.14F;
        float amp = active ? 0.42F : 0.26F;
        float t = ageInTicks;
        this.earRight.f_104203_ = Mth.m_14031_(t * speed) * amp;
        // The left ear is offset by 0.9π in phase, so the ears move nearly opposite each other.
        this.earLeft.f_104203_ = Mth.m_14031_(t * speed + (float) Math.PI * 0.9F) * amp;
        // f_104205_ runs at half speed, with the left ear offset by a full π.
        this.earRight.f_104205_ = Mth.m_14031_(t * speed * 0.5F) * amp * 0.28F;
        this.earLeft.f_104205_ = Mth.m_14031_(t * speed * 0.5F + (float) Math.PI) * amp * 0.28F;
    }

    public void m_7695_(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha) {
        // Only body is rendered; its ear children come with it, and the colour arguments are not
        // used.
        body.m_104301_(poseStack, vertexConsumer, packedLight, packedOverlay);
    }
}
