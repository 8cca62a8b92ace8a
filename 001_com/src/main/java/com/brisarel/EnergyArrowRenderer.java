/*
 * Draws the arrow as one flat quad using the vanilla arrow texture, turned to face the camera and
 * tinted purple. m_7392_ pushes the pose, applies the dispatcher's rotation and a 180° turn, emits
 * four vertices through vertex, pops the pose, and then calls the parent renderer.
 */
package com.brisarel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** 能量箭渲染：用原版箭材质画一个面向相机的四边形，按紫色染色。 */
public class EnergyArrowRenderer extends EntityRenderer<EnergyArrow> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/projectiles/arrow.png");

    /**
     * This is half of 0.1125, so the quad is 0.1125 blocks wide and one block tall.
     */
    private static final float HALF_WIDTH = 0.1125F / 2.0F;

    public EnergyArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(EnergyArrow entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(EnergyArrow entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // 面向相机后绕 Y 轴翻转 180°
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));

        // The quad spans x from -HALF_WIDTH to HALF_WIDTH and y from 0 to 1, before the -0.5
        // y shift in vertex.
        vertex(vc, matrix, pose, packedLight, -HALF_WIDTH, 0, 0, 1);
        // The bottom corners use v = 1 and the top corners v = 0, so the texture's top row lands
        // at the top of the quad.
        vertex(vc, matrix, pose, packedLight, HALF_WIDTH, 0, 1, 1);
        vertex(vc, matrix, pose, packedLight, HALF_WIDTH, 1, 1, 0);
        vertex(vc, matrix, pose, packedLight, -HALF_WIDTH, 1, 0, 0);

        // The pose is popped before super is called, so the parent renderer gets the pose stack as
        // it came in.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Per-vertex colour values out of 255, applied to the texture; alpha is always 255.
     */
    public static final int TINT_R = 150, TINT_G = 70, TINT_B = 210;

    private static void vertex(VertexConsumer vc, Matrix4f matrix, PoseStack.Pose pose,
                               int light, float x, int y, int u, int v) {
        // y is shifted by -0.5 so the quad runs from -0.5 to 0.5 around the entity origin; every
        // vertex gets the same normal (0, 1, 0) and the no-overlay value.
        vc.m_252986_(matrix, x, y - 0.5F, 0.0F)
                .m_6122_(TINT_R, TINT_G, TINT_B, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
