/*
 * The bomb entity is drawn by rotating the pose around the entity origin and then rendering the
 * shared mesh twice with one texture. Afterwards the base renderer runs in the unrotated frame.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.NukeBombEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 核弹渲染：使用 {@link NukeMesh} 的网格，按朝向、倾斜以及 {@link NukeBombEntity#getProgress()} 旋转；
 * 先画固体部分（{@code packedLight}），再画发光部分。网格不可用时（{@link NukeMesh#get()} 为 null）不渲染。
 */
public class NukeBombRenderer extends EntityRenderer<NukeBombEntity> {

    public NukeBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // These two fields set the shadow radius to 0.6 and the shadow strength to 0.7.
        this.f_114477_ = 0.6F;
        this.f_114478_ = 0.7F;
    }

    @Override
    public void m_7392_(NukeBombEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        NukeMesh mesh = NukeMesh.get();
        if (mesh == null) return; // 网格不可用 → 跳过渲染

        // Push and pop sit in try/finally, so an exception while rendering the mesh still leaves
        // the shared pose stack balanced for later entities.
        poseStack.m_85836_();
        try {
            // Progress is clamped, so the spin stays between 0 and 180 degrees. For example, a
            // progress of 0.5 gives 90 degrees.
            float p = Mth.m_14036_(entity.getProgress(), 0f, 1f);
            // 朝向 + 倾斜 + 随进度绕竖轴旋转半圈。
            poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.getBombYaw()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getBombTilt()));
            // The rotations multiply in order: yaw, then tilt about X, then spin about Y. As a
            // result, the spin turns the bomb inside its tilted frame.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f * p));
            // 固体与发光部分共用同一张实体贴图。
            VertexConsumer solid = buffers.m_6299_(RenderType.m_110458_(mesh.texture));
            mesh.renderSolid(poseStack.m_85850_(), solid, packedLight);
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110458_(mesh.texture));
            // Unlike the solid pass, the glow pass is given no light value.
            mesh.renderGlow(poseStack.m_85850_(), glow);
        } finally {
            poseStack.m_85849_();
        }
        // The base renderer is called after the pop, so it works with the entity's original,
        // unrotated pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(NukeBombEntity entity) {
        // 贴图由 NukeMesh 持有；无网格时给个占位（渲染本就被上面跳过）。
        NukeMesh mesh = NukeMesh.get();
        // This fallback texture is only returned when there is no mesh.
        return mesh != null ? mesh.texture : ResourceLocation.parse("textures/entity/empty.png");
    }
}
