/*
 * Renders the carrier from a shared CarrierMesh, turned by yaw, pitch and roll read from two of
 * the entity's latency samples. When the level value from m_7445_ is above 0.5, it also draws two
 * blinking coloured quads on either side. If no mesh is available, only the base renderer's output
 * is drawn. The nav lights are drawn after the mesh pose is popped, so the carrier's rotation does
 * not turn their offsets.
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

public class CarrierRenderer extends EntityRenderer<DroneCarrierEntity> {

    private static final ResourceLocation CARRIER_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "swarm_drones", "textures/entity/carrier_palette.png");

    private static final ResourceLocation MARKER_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "swarm_drones", "textures/entity/marker.png");
    private static final RenderType MARKER = RenderType.m_110458_(MARKER_LOCATION);
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final int NAV_RED = 0xFF4040;
    private static final int NAV_GREEN = 0x40FF80;

    public CarrierRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 12f;
    }

    @Override
    public void m_7392_(DroneCarrierEntity carrier, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        CarrierMesh mesh = CarrierMesh.get();
        if (mesh == null) {
            super.m_7392_(carrier, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        poseStack.m_85836_();
        try {
            // Index 0 of sample 2 gives the yaw. Pitch is the difference in index 1 between
            // samples 2 and 9, multiplied by 4 and passed to m_14036_ with bounds -12 and 12. Roll
            // is m_14031_ of (f_19797_ plus partialTick) times 0.03, multiplied by 1.5.
            double[] fwd = carrier.getLatencyPos(2, partialTick);
            double[] aft = carrier.getLatencyPos(9, partialTick);
            float yaw = (float) fwd[0];
            float dpitch = (float) (fwd[1] - aft[1]);
            float pitch = Mth.m_14036_(dpitch * 4f, -12f, 12f);
            float roll = Mth.m_14031_((carrier.f_19797_ + partialTick) * 0.03f) * 1.5f;
            // Yaw is applied first, so pitch and roll then act in the yawed frame; changing the
            // order changes the result.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(mesh.texture()));
            mesh.renderDefault(poseStack.m_85850_(), vc, packedLight);
        } finally {
            // Popping in finally keeps the pose stack balanced even if mesh rendering throws.
            poseStack.m_85849_();
        }

        if (carrier.m_9236_().m_7445_() > 0.5f) {
            // Integer division makes the phase flip every 25 counts of f_19797_: values 0 to 24
            // give true, and 25 to 49 give false.
            boolean phase = (carrier.f_19797_ / 25) % 2 == 0;
            Vec3 fwd = carrier.m_20156_();
            // Using fwd's f_82481_ negated and f_82479_, with a zero middle component, gives a
            // horizontal vector at right angles to fwd. Normalising it keeps the ±9 offsets at
            // exactly that distance.
            Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_).m_82541_();
            // The two sides get opposite colours, and the colours swap at each phase flip.
            drawNavLight(poseStack, buffer, right.m_82490_(9.0).m_82520_(0, 1.5, 0), phase ? NAV_RED : NAV_GREEN, 1.6f);
            drawNavLight(poseStack, buffer, right.m_82490_(-9.0).m_82520_(0, 1.5, 0), phase ? NAV_GREEN : NAV_RED, 1.6f);
        }
        super.m_7392_(carrier, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void drawNavLight(PoseStack poseStack, MultiBufferSource buffer, Vec3 offset, int rgb, float size) {
        // For NAV_RED 0xFF4040 this gives r = 1.0 and g = b = 64/255, about 0.25.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        poseStack.m_85836_();
        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        // The rotation from f_114476_ comes after the translation, so the quad turns in place at
        // the offset point.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = buffer.m_6299_(MARKER);
        // The four corners at ±size, with texture coordinates in the same order, form one quad in
        // the MARKER render type.
        putVertex(vc, pose, normal, -size, -size, r, g, b, 0f, 0f);
        putVertex(vc, pose, normal, size, -size, r, g, b, 1f, 0f);
        putVertex(vc, pose, normal, size, size, r, g, b, 1f, 1f);
        putVertex(vc, pose, normal, -size, size, r, g, b, 0f, 1f);
        poseStack.m_85849_();
    }

    private static void putVertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                                  float x, float y, float r, float g, float b, float u, float v) {
        // Alpha is fixed at 1 and light at FULL_BRIGHT, so the lights ignore the packedLight
        // passed to the renderer.
        vc.m_252986_(pose, x, y, 0f).m_85950_(r, g, b, 1f).m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
          .m_252939_(normal, 0f, 0f, 1f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DroneCarrierEntity carrier) {
        return CARRIER_LOCATION;
    }
}
