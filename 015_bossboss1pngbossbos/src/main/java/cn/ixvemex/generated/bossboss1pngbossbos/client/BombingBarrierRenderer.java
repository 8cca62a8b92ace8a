/*
 * Renders a bombing barrier as a red see-through box reaching ten blocks from its centre on each
 * side and twenty blocks tall, with a faint floor. Opacity fades in over the first 8 ticks,
 * pulses, and fades out over the last 20 ticks before tick 360. render computes the alpha, and
 * quad writes each face from both sides through vertex.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.BombingBarrierEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class BombingBarrierRenderer extends EntityRenderer<BombingBarrierEntity> {
    private static final ResourceLocation WHITE = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "textures/misc/dimension_slash_white.png");
    private static final RenderType BODY = RenderType.m_234338_(WHITE);

    public BombingBarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn under the barrier.
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(BombingBarrierEntity entity, Frustum camera, double x, double y, double z) {
        // Frustum culling is skipped, so the box is drawn whenever the renderer is asked, even
        // when the entity's position is out of view.
        return true;
    }

    @Override
    public void m_7392_(BombingBarrierEntity barrier, float yaw, float partialTick,
                         PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(barrier, yaw, partialTick, pose, buffers, packedLight);
        float half = 10.0F;
        float height = 20.0F;
        // appear climbs linearly to 1 by tick 8; at tick 4 it is 0.5.
        float appear = Mth.m_14036_((barrier.f_19797_ + partialTick) / 8.0F, 0.0F, 1.0F);
        float remaining = 360 - barrier.f_19797_ - partialTick;
        // Over the last 20 ticks fade falls to 0; e.g. tick 350 gives remaining 10 and fade 0.5,
        // and past tick 360 remaining is negative and clamps to 0.
        float fade = remaining < 20.0F ? Mth.m_14036_(remaining / 20.0F, 0.0F, 1.0F) : 1.0F;
        float pulse = 0.78F + 0.12F * Mth.m_14031_((barrier.f_19797_ + partialTick) * 0.12F);
        // pulse stays between 0.66 and 0.90, so at full strength alpha peaks at 40 out of 45; the
        // int cast truncates.
        int alpha = (int) (45.0F * appear * fade * pulse);
        VertexConsumer out = buffers.m_6299_(BODY);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // First come four walls, each with an outward normal, then the floor just above y 0 at 55%
        // of the wall alpha.
        quad(out, matrix, normal, -half, 0, -half, half, 0, -half, half, height, -half, -half, height, -half, 0, 0, -1, alpha);
        quad(out, matrix, normal, half, 0, half, -half, 0, half, -half, height, half, half, height, half, 0, 0, 1, alpha);
        quad(out, matrix, normal, -half, 0, half, -half, 0, -half, -half, height, -half, -half, height, half, -1, 0, 0, alpha);
        quad(out, matrix, normal, half, 0, -half, half, 0, half, half, height, half, half, height, -half, 1, 0, 0, alpha);
        quad(out, matrix, normal, -half, 0.02F, -half, -half, 0.02F, half, half, 0.02F, half, half, 0.02F, -half, 0, 1, 0, (int) (alpha * 0.55F));
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            // Flushes BODY at once when buffers is a BufferSource; other buffer sources keep it
            // batched.
            source.m_109912_(BODY);
        }
    }

    private static void quad(VertexConsumer out, Matrix4f matrix, Matrix3f normal,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float nx, float ny, float nz, int alpha) {
        vertex(out, matrix, normal, x0, y0, z0, nx, ny, nz, alpha);
        vertex(out, matrix, normal, x1, y1, z1, nx, ny, nz, alpha);
        vertex(out, matrix, normal, x2, y2, z2, nx, ny, nz, alpha);
        vertex(out, matrix, normal, x3, y3, z3, nx, ny, nz, alpha);
        // also draw the reverse winding so it stays visible from inside
        vertex(out, matrix, normal, x0, y0, z0, -nx, -ny, -nz, alpha);
        vertex(out, matrix, normal, x3, y3, z3, -nx, -ny, -nz, alpha);
        vertex(out, matrix, normal, x2, y2, z2, -nx, -ny, -nz, alpha);
        vertex(out, matrix, normal, x1, y1, z1, -nx, -ny, -nz, alpha);
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float nx, float ny, float nz, int alpha) {
        // Every vertex has the same red color (255, 28, 32) with the given alpha, the texture
        // centre as UV, no overlay and a constant packed light.
        out.m_252986_(matrix, x, y, z).m_6122_(255, 28, 32, alpha).m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(BombingBarrierEntity entity) {
        return WHITE;
    }
}
