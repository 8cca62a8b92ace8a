/*
 * Draws a fang projectile as a single 2x2x6 box, built once per renderer from its own layer
 * definition on a 16x16 texture. Each render lifts and shrinks the box, aims its long z axis along
 * the entity's motion when it is moving, and spins it over time. It then draws the box with the
 * fang texture and hands over to the base renderer.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireFang;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class VampireFangRenderer extends EntityRenderer<VampireFang> {
    private static final ResourceLocation FANG_TEXTURE = ModClient.texture("vampire_fang.png");
    /**
     * Built at field initialisation, independent of the context, and reused for every fang this
     * renderer draws.
     */
    private final ModelPart fang = createLayer().m_171564_().m_171324_("fang");

    public VampireFangRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    private static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("fang", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 6.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    @Override
    public void m_7392_(VampireFang fangEntity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Opens a pose scope that m_85849_ closes before the super call, so the lift, scale and
        // rotations apply only to the fang box.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.1, 0.0);
        poseStack.m_85841_(0.55F, 0.55F, 0.55F);

        // Point the fang along its motion, then spin it around its own axis over time
        Vec3 dv = fangEntity.m_20184_();
        // A squared speed below 1.0E-7 gives no usable direction, so aiming is skipped and only
        // the spin is applied.
        if (dv.m_82556_() > 1.0E-7D) {
            // Yaw is taken from the z and x velocity components, and pitch from y against the
            // horizontal length of x and z; yaw is then subtracted from 1.5707964, which is π/2.
            float yaw = (float) Mth.m_14136_(dv.f_82481_, dv.f_82479_);
            float pitch = (float) Mth.m_14136_(dv.f_82480_,
                    Mth.m_14116_((float) (dv.f_82479_ * dv.f_82479_ + dv.f_82481_ * dv.f_82481_)));
            poseStack.m_252781_(Axis.f_252436_.m_252961_(1.5707964F - yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252961_(-pitch));
        }
        // The angle is fangEntity.f_19797_ times 0.3, for example 6.0 at a value of 20, and it is
        // applied after the aiming rotations.
        poseStack.m_252781_(Axis.f_252403_.m_252961_(fangEntity.f_19797_ * 0.3F));

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110446_(FANG_TEXTURE));
        fang.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        super.m_7392_(fangEntity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(VampireFang entity) {
        return FANG_TEXTURE;
    }
}
