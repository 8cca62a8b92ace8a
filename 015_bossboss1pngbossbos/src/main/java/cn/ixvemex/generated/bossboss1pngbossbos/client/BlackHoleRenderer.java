/*
 * Draws the black hole entity as camera-facing textured quads: one core sprite plus three tinted
 * ring sprites that tilt together. Every size, alpha and spin rate comes from the entity's tick
 * count plus partial tick, measured against a fixed 120-tick span. The look grows in over the
 * first 8 ticks, spins faster with age, and changes over the last 25 ticks. drawSprite emits one
 * quad per call inside its own push/pop, so each layer's offset and rotation stay local to that
 * layer.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.BlackHoleEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class BlackHoleRenderer extends EntityRenderer<BlackHoleEntity> {
    private static final ResourceLocation CORE = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/legendary/black_hole_core.png");
    private static final ResourceLocation RING = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/legendary/black_hole_ring.png");
    /**
     * Length of the closing phase at the end of the 120-tick span, so the collapse branch starts
     * once t passes 95.
     */
    private static final int COLLAPSE_TICKS = 25;

    public BlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context); this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(BlackHoleEntity hole, float yRot, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        super.m_7392_(hole, yRot, partialTick, pose, buffers, light);
        float t = hole.f_19797_ + partialTick;
        float duration = 120.0F;
        // life reaches 1 at t = 120. For example, t = 60 gives life 0.5 and a spin rate of 0.06 +
        // 0.26 * 0.25 = 0.125 per tick.
        float life = Math.min(1.0F, t / duration);
        float appear = Mth.m_14036_(t / 8.0F, 0.0F, 1.0F);
        // At t = 100 the ratio handed to m_14179_ is (100 - 95) / 25 = 0.2. Until t exceeds 95,
        // collapse stays 1, which leaves every size factor below unchanged.
        float collapse = t > duration - COLLAPSE_TICKS
                ? Mth.m_14179_((t - (duration - COLLAPSE_TICKS)) / COLLAPSE_TICKS, 1.0F, 0.5F) : 1.0F;
        float pulse = 1.0F + 0.06F * Mth.m_14031_(t * 0.22F);
        // 旋转随寿命推进而加速
        float spin = t * (0.06F + 0.26F * life * life);

        // This push is matched by the final pop, so the 0.9 lift and the camera rotation apply to
        // the core and to all three rings.
        pose.m_85836_();
        pose.m_85837_(0.0, 0.9, 0.0);
        pose.m_252781_(this.f_114476_.m_253208_());

        // 虚空核心（朝向相机）
        drawSprite(pose, buffers.m_6299_(RenderType.m_110458_(CORE)),
                2.35F * appear * pulse * collapse, 0.0F, spin * 0.4F, 255, 255, 255, (int) (255.0F * appear));

        // 倾斜的吸积盘（三层：外缘随坍缩膨胀，内两层反向高速旋转）
        pose.m_85836_();
        // The ring stack tilts about X by up to 14 degrees, swinging with t, inside its own push
        // so the core keeps facing the camera.
        pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(14.0) * Mth.m_14031_(t * 0.05F)));
        int glow = (int) (255.0F * appear);
        // The rings get different z offsets (0.06, 0.04, 0.08) so the overlapping quads do not
        // share one depth. Their alternating spin signs make neighbouring rings turn opposite
        // ways.
        drawSprite(pose, buffers.m_6299_(RenderType.m_234338_(RING)),
                3.55F * appear * (2.0F - collapse) * pulse, 0.06F, -spin * 0.7F, 178, 96, 255, (int) (glow * 0.42F));
        drawSprite(pose, buffers.m_6299_(RenderType.m_234338_(RING)),
                3.05F * appear * pulse, 0.04F, spin * 2.1F, 214, 132, 255, (int) (glow * (0.62F + 0.38F * life)));
        drawSprite(pose, buffers.m_6299_(RenderType.m_234338_(RING)),
                2.62F * appear * pulse, 0.08F, -spin * 3.0F, 255, 208, 255, (int) (glow * (0.45F + 0.55F * life)));
        pose.m_85849_();

        pose.m_85849_();
    }

    /**
     * halfSize is half the quad's edge, so 2.35 gives a 4.7-unit square. Colour and alpha are
     * 0–255 ints applied to all four corners.
     */
    private static void drawSprite(PoseStack pose, VertexConsumer vc,
            float halfSize, float z, float rotRadians, int r, int g, int b, int a) {
        pose.m_85836_();
        pose.m_85837_(0.0, 0.0, z);
        pose.m_252781_(new Quaternionf().rotationZ(rotRadians));
        Matrix4f m = pose.m_85850_().m_252922_();
        float s = halfSize;
        // Corners go (-s,-s), (-s,s), (s,s), (s,-s) with UVs (0,1), (0,0), (1,0), (1,1), so the
        // texture's top row lands at +y.
        vc.m_252986_(m, -s, -s, 0.0F).m_6122_(r, g, b, a).m_7421_(0.0F, 1.0F)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        vc.m_252986_(m, -s, s, 0.0F).m_6122_(r, g, b, a).m_7421_(0.0F, 0.0F)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        vc.m_252986_(m, s, s, 0.0F).m_6122_(r, g, b, a).m_7421_(1.0F, 0.0F)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        vc.m_252986_(m, s, -s, 0.0F).m_6122_(r, g, b, a).m_7421_(1.0F, 1.0F)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(BlackHoleEntity hole) { return CORE; }
}
