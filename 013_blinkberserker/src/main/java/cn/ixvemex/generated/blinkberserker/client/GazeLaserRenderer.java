/*
 * Draws a gaze laser entity as a glowing beam from its recorded origin to its current position,
 * plus a flickering orb at the head, all through the see-through additive type. Coordinates are
 * local to the interpolated head position, and the camera is converted into the same frame so the
 * quads face it.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.GazeLaser;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 激光束渲染：色池中提亮的颜色画外晕 + 主束 + 提亮芯 + 头部光球，SEE_THROUGH 透墙。
 *   · 头在实体位置，尾端指向 beamOrigin（以头为原点的局部坐标）。
 */
public class GazeLaserRenderer extends EntityRenderer<GazeLaser> {

    public GazeLaserRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(GazeLaser entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Vec3 headLocal = new Vec3(0.0, 0.1, 0.0);

        Vec3 origin = entity.beamOrigin();
        Vec3 head = entity.m_20318_(partialTick);  // 世界空间头部位置
        Vec3 tailLocal = origin.m_82546_(head);    // 以头部为原点的尾端
        // An origin at world zero while the entity is more than 4 blocks from zero is treated as
        // unset. The tail is then drawn 2.6 blocks behind the motion, or behind the look direction
        // when motion is near zero.
        if (origin.m_82556_() < 1.0e-4 && head.m_82556_() > 16.0) {
            // 来源点未设置（仍在世界原点）→ 尾端改为沿飞行反方向延伸一段。
            Vec3 vel = entity.m_20184_();
            Vec3 dir = vel.m_82556_() < 1.0e-6 ? entity.m_20154_() : vel.m_82541_();
            tailLocal = dir.m_82490_(-2.6);
        }
        float[] rgb = GazeFx.deepen(GazeFx.tint(entity.colorPose()), 1.35F);
        VertexConsumer fx = bufferSource.m_6299_(GazeFx.SEE_THROUGH);
        // Subtracting the head position puts the camera in the same head-relative frame as
        // tailLocal and headLocal.
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(head);

        poseStack.m_85836_();
        Matrix4f m = poseStack.m_85850_().m_252922_();
        double len = tailLocal.m_82553_();
        // The flicker oscillates between 0.7 and 1.0 and scales both the beam alpha and the orb
        // radii.
        float flick = 0.85F + 0.15F * Mth.m_14031_((entity.f_19797_ + partialTick) * 1.7F);
        if (len > 0.4) {
            // Beams up to 0.4 long get no body, beams over 1.2 are drawn thicker, and a middle orb
            // is added beyond 2.0.
            float width = len > 1.2 ? 0.17F : 0.13F;
            GazeFx.fxBeam(fx, m, cam, tailLocal, headLocal, rgb, width, 0.95F * flick);
            if (len > 2.0) {
                // 光束中段光球
                GazeFx.fxOrb(fx, m, cam, tailLocal.m_82490_(0.5), rgb, 0.22F * flick, 0.55F);
            }
        }
        GazeFx.fxOrb(fx, m, cam, headLocal.m_82520_(0.0, 0.05, 0.0), rgb, 0.34F * flick, 1.0F);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(GazeLaser entity) {
        return GazeFx.BOSS_TEXTURE;
    }
}
