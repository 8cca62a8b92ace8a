/*
 * Draws the carrier entity. The mesh's first non-empty group is rotated by a yaw and pitch rebuilt
 * from two samples of the entity's latency position buffer, plus a slow roll sway. When a level
 * value exceeds 0.5, two camera-facing coloured squares are then drawn at the wingtips. If the
 * mesh failed to load, only the base renderer runs. Mesh drawing sits inside its own pose push and
 * pop, so the lights are placed in the entity's unrotated space.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 母机渲染器：体素网格 + 基于延迟位置缓冲的朝向。
 *
 * <ul>
 *   <li>{@link #m_7392_} 用延迟位置缓冲重建偏航与俯仰，并叠加缓慢的侧倾摆动；</li>
 *   <li>满足条件时在两侧翼尖画红 / 绿导航灯，每 25 tick 交换一次颜色。</li>
 * </ul>
 */
public class CarrierRenderer extends EntityRenderer<DroneCarrierEntity> {
    /** 母机纹理。 */
    private static final ResourceLocation CARRIER_LOCATION =
            ResourceLocation.fromNamespaceAndPath("swarm_drones",
                    "textures/entity/carrier_c17.png");
    /** 导航灯用的贴图。 */
    private static final ResourceLocation MARKER_LOCATION =
            ResourceLocation.fromNamespaceAndPath("swarm_drones",
                    "textures/entity/marker.png");
    /**
     * Built once from the marker texture and reused for every light.
     */
    private static final RenderType MARKER = RenderType.m_110458_(MARKER_LOCATION);
    private static final int FULL_BRIGHT = 0x00F000F0;
    /** 红导航灯。 */
    private static final int NAV_RED = 0xFF4040;
    /** 绿导航灯。 */
    private static final int NAV_GREEN = 0x40FF80;

    public CarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 12.0F;
    }

    @Override
    public void m_7392_(DroneCarrierEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        CarrierMesh mesh = CarrierMesh.get();
        // A null mesh means loading failed, so only the base renderer's output is drawn.
        if (mesh == null) {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
            return;
        }
        // The finally block pops this push even if mesh rendering throws, which keeps the pose
        // stack balanced for whatever renders next.
        poseStack.m_85836_();
        try {
            // 用延迟位置缓冲重建朝向：head = samples[2]、tail = samples[9]。
            double[] nose = entity.getLatencyPos(2, partialTicks);
            double[] tail = entity.getLatencyPos(9, partialTicks);
            // Entry 0 of the nose sample is used directly as yaw, and entry 1 of both samples as
            // heights. Pitch example: a nose 1.5 higher than the tail gives 6, while a difference
            // of 5 gives 20, clamped to 12.
            float yaw = (float) nose[0];
            // 俯仰由鼻-尾 y 差估算，按 ±12° 限幅。
            float pitch = Mth.m_14036_((float) (nose[1] - tail[1]) * 4.0f,
                    -12.0f, 12.0f);
            // 缓慢的侧倾摆动，幅度 1.5°。
            float bank = Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.03f) * 1.5f;

            // Rotations apply yaw, then pitch, then bank, so pitch and bank act in the
            // already-yawed frame.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(bank));

            // The render type uses the mesh's palette texture, not CARRIER_LOCATION, which only
            // m_5478_ returns.
            VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(mesh.texture()));
            mesh.renderDefault(poseStack.m_85850_(), vc, packedLight);
        } finally {
            poseStack.m_85849_();
        }

        // The lights are placed after the pop, so their offsets come from the entity's look vector
        // rather than from the mesh rotation.
        if (entity.m_9236_().m_7445_() > 0.5F) {
            // 红绿两色每 25 tick 交换一次。
            boolean redPhase = (entity.f_19797_ / 25) % 2 == 0;
            // 水平前向向量的正交方向：right = (-fwd.z, 0, fwd.x)。
            Vec3 fwd = entity.m_20156_();
            Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_).m_82541_();
            // 翼尖灯：正号在右侧，负号在左侧，高度 +1.5。
            drawNavLight(poseStack, bufferSource, right.m_82490_(9.0).m_82520_(0, 1.5, 0),
                    redPhase ? NAV_RED : NAV_GREEN, 1.6f);
            // Example: ticks 0 to 24 show red at +9 and green at −9, and ticks 25 to 49 swap them.
            drawNavLight(poseStack, bufferSource, right.m_82490_(-9.0).m_82520_(0, 1.5, 0),
                    redPhase ? NAV_GREEN : NAV_RED, 1.6f);
        }

        // The base renderer runs last in both branches.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /** 在 marker.png 上画一个朝向相机的全亮纯色方片。 */
    private void drawNavLight(PoseStack poseStack, MultiBufferSource bufferSource,
                              Vec3 offset, int rgb, float size) {
        // Example: NAV_RED 0xFF4040 unpacks to r 1.0, with g and b each 64/255 ≈ 0.25.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        poseStack.m_85836_();
        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        poseStack.m_252781_(this.f_114476_.m_253208_());  // 面对摄像机

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = bufferSource.m_6299_(MARKER);
        // Corners run from (−size, −size) counter-clockwise with UVs 0 to 1, so size 1.6 gives a
        // square 3.2 wide.
        putVertex(vc, pose, normal, -size, -size, r, g, b, 0f, 0f);
        putVertex(vc, pose, normal,  size, -size, r, g, b, 1f, 0f);
        putVertex(vc, pose, normal,  size,  size, r, g, b, 1f, 1f);
        putVertex(vc, pose, normal, -size,  size, r, g, b, 0f, 1f);
        // Undoes this light's translation and rotation, so the second light starts from the same
        // base pose.
        poseStack.m_85849_();
    }

    private static void putVertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                                  float x, float y, float r, float g, float b,
                                  float u, float v) {
        // Vertices lie in the local z = 0 plane with normal +z, FULL_BRIGHT light and alpha fixed
        // at 1.
        vc.m_252986_(pose, x, y, 0f)
                .m_85950_(r, g, b, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0f, 0f, 1f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DroneCarrierEntity entity) {
        return CARRIER_LOCATION;
    }
}
