/*
 * Animates the Convergence on the client. Each frame it first resets every part. In a few states
 * it then hands off to the stock humanoid animation; otherwise it adds a pose sampled from
 * ConvergenceMotion onto ten parts. Rows of the sampled pose line up by index with motionParts, so
 * the constructor's array order must match the sampler's output order. m_102872_ passes the four
 * extra body children on to another ConvergenceModel.
 */
package com.brisarel;

import cn.ixvemex.generated.eternity.ConvergenceGeometry;
import cn.ixvemex.generated.eternity.ConvergenceMotion;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

public class ConvergenceModel extends HumanoidModel<ConvergenceEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("eternity", "convergence"), "main");

    private final ModelPart root;
    private final ModelPart[] motionParts;

    private static float swingProgress(ConvergenceEntity entity, float partialTick) {
        return entity.m_21324_(partialTick);
    }

    private static final int[] DIAG = {0};

    public ConvergenceModel(ModelPart root) {
        super(root);
        this.root = root;
        // Order matters: indices 0 to 5 are inherited humanoid parts, and 6 to 9 are the mantle,
        // tassets and halo, looked up as named children of the body part. The geometry from
        // createBodyLayer must define those children.
        this.motionParts = new ModelPart[] {
                this.f_102810_, this.f_102808_, this.f_102811_, this.f_102812_, this.f_102813_, this.f_102814_,
                this.f_102810_.m_171324_("mantle"), this.f_102810_.m_171324_("right_tasset"),
                this.f_102810_.m_171324_("left_tasset"), this.f_102810_.m_171324_("halo"),
        };
    }

    public static LayerDefinition createBodyLayer() {
        return ConvergenceGeometry.create();
    }

    @Override
    public void m_6973_(ConvergenceEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting every descendant to its initial pose first makes the += below offsets from
        // that pose rather than amounts that build up from frame to frame.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // In these three states the stock humanoid animation runs and the sampled pose is skipped
        // entirely.
        if (this.f_102609_ || entity.m_6067_() || entity.m_21256_() > 4) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            return;
        }

        // Walk weight: a limbSwingAmount of 0.3 gives 0.72, and anything from about 0.42 up
        // saturates at 1.
        float amount = Mth.m_14036_(limbSwingAmount * 2.4f, 0.0f, 1.0f);
        // The run blend starts above 0.06 and is full at 0.26; for example, 0.16 gives 0.5. It is
        // zero whenever m_5912_ is false.
        float run = entity.m_5912_() ? Mth.m_14036_((limbSwingAmount - 0.06f) / 0.2f, 0.0f, 1.0f) : 0.0f;
        boolean left = entity.m_5737_() == HumanoidArm.LEFT;
        if (entity.f_20912_ == InteractionHand.OFF_HAND) {
            left = !left;
        }
        // A null swinging hand is treated as the main hand.
        boolean weapon = !entity.m_21120_(entity.f_20912_ == null ? InteractionHand.MAIN_HAND : entity.f_20912_).m_41619_();
        // Recovers the fraction of the current tick from the age, clamped to [0,1].
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0f, 1.0f);
        float attack = swingProgress(entity, partialTick);
        float[][] pose = ConvergenceMotion.sample(limbSwing * 0.6662f, amount, run, ageInTicks, attack, weapon, left);

        for (int i = 0; i < this.motionParts.length; i++) {
            ModelPart part = this.motionParts[i];
            // The six sampled values for each part are added on top of the reset pose.
            part.f_104203_ += pose[i][0];
            part.f_104204_ += pose[i][1];
            part.f_104205_ += pose[i][2];
            part.f_104200_ += pose[i][3];
            part.f_104201_ += pose[i][4];
            part.f_104202_ += pose[i][5];
        }

        // Look angles are clamped in degrees, then converted to radians; f_102809_ then copies the
        // head so it follows.
        this.f_102808_.f_104204_ += Mth.m_14036_(netHeadYaw, -65.0f, 65.0f) * 0.017453292f;
        this.f_102808_.f_104203_ += Mth.m_14036_(headPitch, -40.0f, 40.0f) * 0.017453292f;
        this.f_102809_.m_104315_(this.f_102808_);
    }

    @Override
    public void m_102872_(HumanoidModel<ConvergenceEntity> target) {
        super.m_102872_(target);
        // Super copies the base parts; only the children from index 6 on are copied here, and only
        // when the target is also a ConvergenceModel.
        if (target instanceof ConvergenceModel other) {
            for (int i = 6; i < this.motionParts.length; i++) {
                other.motionParts[i].m_104315_(this.motionParts[i]);
            }
        }
    }
}
