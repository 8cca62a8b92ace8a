/*
 * Shared drawing helpers for the staff effects: texture locations under the stasis_ward namespace,
 * a routine that emits one flat textured quad, and a routine that writes a single vertex.
 * horizontalPlane writes its four corners through vertex using the current pose's position and
 * normal matrices.
 */
package cn.ixvemex.generated.stasisward.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class StasisStaffRenderUtil {
    static final ResourceLocation CIRCLE = new ResourceLocation("stasis_ward", "textures/entity/stasis_circle.png");
    static final ResourceLocation FIELD = new ResourceLocation("stasis_ward", "textures/entity/stasis_field.png");
    static final ResourceLocation GLOW = new ResourceLocation("stasis_ward", "textures/entity/stasis_glow.png");
    static final ResourceLocation MEGA = new ResourceLocation("stasis_ward", "textures/entity/stasis_mega_rune_a.png");
    static final ResourceLocation SIMPLE = new ResourceLocation("stasis_ward", "textures/entity/stasis_simple_rune.png");
    private StasisStaffRenderUtil() {}
    // Draws a textured square in the XZ plane, rotated about Y by the given degrees
    static void horizontalPlane(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture, float radius, float red, float green, float blue, float alpha, float rotation) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        // Each quad goes into the buffer of the render type StasisRenderTypes.fx builds for the
        // given texture.
        VertexConsumer c = buffers.m_6299_(StasisRenderTypes.fx(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // The four corners span 2 × radius on each side, with UVs from (0,0) to (1,1) across the
        // texture and the normal pointing up in local space.
        vertex(c, m, n, red, green, blue, alpha, -radius, 0.0F, -radius, 0.0F, 0.0F, 0, 1, 0);
        vertex(c, m, n, red, green, blue, alpha, -radius, 0.0F, radius, 0.0F, 1.0F, 0, 1, 0);
        vertex(c, m, n, red, green, blue, alpha, radius, 0.0F, radius, 1.0F, 1.0F, 0, 1, 0);
        vertex(c, m, n, red, green, blue, alpha, radius, 0.0F, -radius, 1.0F, 0.0F, 0, 1, 0);
        poseStack.m_85849_();
    }
    /**
     * The position is transformed by m and the normal by n. Colour, UV, overlay and light are then
     * written in sequence, and the final call completes the vertex.
     */
    static void vertex(VertexConsumer c, Matrix4f m, Matrix3f n, float red, float green, float blue, float alpha, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        c.m_252986_(m, x, y, z).m_85950_(red, green, blue, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(0x00F000F0).m_252939_(n, nx, ny, nz).m_5752_();
    }
}
