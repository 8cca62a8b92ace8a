/*
 * Draws the nuke bomb entity from the shared NukeMesh model, flipped upside down and spun about
 * the vertical axis. The spin advances with world game time and gains an extra turn as the
 * entity's progress rises. Solid faces take the world light and glow faces are drawn through a
 * second buffer lookup with no light argument. If the mesh cannot be loaded, nothing is drawn from
 * it.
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
 * 核弹本体（{@link NukeBombEntity}）渲染器：用 {@link NukeMesh} 渲染实面
 * （{@link NukeMesh#renderSolid}）和发光面（{@link NukeMesh#renderGlow}）。
 * 网格加载失败时不渲染。
 */
public class NukeBombRenderer extends EntityRenderer<NukeBombEntity> {

    public NukeBombRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // f_114477_ is the shadow radius, as set in IceShardRenderer.
        this.f_114477_ = 0.6F;
        this.f_114478_ = 0.7F;
    }

    @Override
    public void m_7392_(NukeBombEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        NukeMesh mesh = NukeMesh.get();
        if (mesh == null) {
            return;
        }
        poseStack.m_85836_();
        // The finally restores the pose even if mesh drawing throws, so later renderers do not
        // inherit a stray transform.
        try {
            // 绕 X 轴翻转 180°。
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            // 绕 Y 轴自转：随游戏时间匀速转动，并按进度额外加转。
            float p = entity.getProgress();
            long gt = entity.m_9236_().m_46467_();
            // spin = (gameTime * 90 + 720 * clamp(p, 0, 1)^1.35) mod 360, so the base spin turns
            // 90 degrees per game tick. At p = 0.5 the extra is about 720 * 0.392, or 282 degrees.
            // At p = 1 the extra 720 reduces to 0.
            float spin = (gt * 90.0F + 720.0F * (float) Math.pow(Mth.m_14036_(p, 0.0F, 1.0F), 1.35)) % 360.0F;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));

            VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(mesh.texture));
            mesh.renderSolid(poseStack.m_85850_(), vc, packedLight);
            // Both consumers use the same texture and render type; only solid faces receive
            // packedLight.
            VertexConsumer gc = buffer.m_6299_(RenderType.m_110458_(mesh.texture));
            mesh.renderGlow(poseStack.m_85850_(), gc);
        } finally {
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(NukeBombEntity entity) {
        // Falls back to a fixed empty texture path when the mesh failed to load.
        NukeMesh mesh = NukeMesh.get();
        return mesh != null
                ? mesh.texture
                : ResourceLocation.parse("textures/entity/empty.png");
    }
}
