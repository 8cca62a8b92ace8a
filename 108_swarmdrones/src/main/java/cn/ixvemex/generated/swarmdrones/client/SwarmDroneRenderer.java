package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;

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

/**
 * {@link EntityRenderer} for the drone.
 * <ul>
 *   <li>{@link #m_7392_} translates / rotates / scales and calls {@link SwarmDroneModel#render}
 *       for the body, then the spinning prop and the ammo payload.</li>
 *   <li>Orientation:
 *     <ul>
 *       <li>Yaw on the Y axis, derived from the velocity vector, falling back to the entity's
 *           yaw while it is (nearly) standing still;</li>
 *       <li>Pitch from vertical velocity, clamped to ±25°, on the X axis;</li>
 *       <li>Roll from {@code Mth.sin((tickCount + partialTicks) * 0.09) * 4} on the Z axis;</li>
 *       <li>One blinking navigation light above the drone, alternating red and green every
 *           25 ticks, drawn by {@link #drawNavLight}.</li>
 *     </ul>
 *   </li>
 *   <li>Shadow radius 0.4.</li>
 *   <li>{@link #m_5478_} reports the plane texture; the actual textures are bound inside
 *       {@link #m_7392_} through {@link RenderType#m_110458_}.</li>
 * </ul>
 */
public class SwarmDroneRenderer extends EntityRenderer<SwarmDroneEntity> {

    /** Plane body texture. */
    private static final ResourceLocation PLANE_BODY =
            ResourceLocation.fromNamespaceAndPath("swarm_drones", "textures/entity/bomb_plane.png");
    private static final RenderType PLANE_BODY_TYPE = RenderType.m_110458_(PLANE_BODY);

    /** Billboard texture used for the nav light and the team marker. */
    private static final ResourceLocation MARKER_LOCATION =
            ResourceLocation.fromNamespaceAndPath("swarm_drones", "textures/entity/marker.png");

    private static final RenderType MARKER = RenderType.m_110458_(MARKER_LOCATION);

    private static final RenderType PAYLOAD_TYPE = RenderType.m_110458_(
            ResourceLocation.fromNamespaceAndPath("swarm_drones", "textures/entity/ammo_pod.png"));

    /** Yaw correction applied before the heading so the model's nose points along the flight direction. */
    private static final float MODEL_YAW_OFFSET_DEG = 180f;

    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NAV_RED = 0xFF4040;
    private static final int NAV_GREEN = 0x40FF80;

    public SwarmDroneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // This sets the shadow radius to 0.4.
        this.f_114477_ = 0.4f;
    }

    @Override
    public void m_7392_(SwarmDroneEntity drone, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // --- 1. Orientation. ---
        // Heading follows the velocity; with (almost) no movement atan2 is meaningless, so the
        // entity's own yaw is used instead.
        Vec3 mv = drone.m_20184_();
        // The squared length is compared, so the cutoff on speed itself is 0.01 blocks per tick.
        // atan2 takes x then z, and the result is turned from radians to degrees.
        float velYaw = mv.m_82556_() > 1.0e-4
                ? (float) (Mth.m_14136_(mv.f_82479_, mv.f_82481_) * (180.0 / Math.PI))
                : drone.m_146908_();
        // Downward motion gives positive pitch. For example, a vertical speed of -1 gives 18°,
        // which is clamped to 25°; the limit is ±25°.
        float velPitch = Mth.m_14036_((float) -mv.f_82480_ * 18f, -25f, 25f);
        float roll = Mth.m_14031_((drone.f_19797_ + partialTicks) * 0.09f) * 4f;

        // These rotations are applied in the order yaw, pitch, roll, so pitch and roll act in the
        // drone's own heading frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(MODEL_YAW_OFFSET_DEG - velYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(velPitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));

        // The scale is applied after the rotations, so the 0.15 lift that follows is in scaled
        // model units, not blocks.
        float s = drone.isMini() ? 0.20f : 0.35f;
        poseStack.m_85841_(s, s, s);

        // --- 2. Bomb plane body + prop + ammo-type payload. ---
        poseStack.m_252880_(0f, 0.15f, 0f);
        VertexConsumer bodyVc = buffer.m_6299_(PLANE_BODY_TYPE);
        SwarmDroneModel.render(poseStack, bodyVc, packedLight);

        // The prop turns 36° per tick, which is one turn every 10 ticks. The modulo keeps the
        // angle inside [0, 360).
        float spin = ((drone.f_19797_ + partialTicks) * 36.0f) % 360.0f;
        SwarmDroneModel.renderProp(poseStack, buffer.m_6299_(PLANE_BODY_TYPE), packedLight, spin);
        SwarmDroneModel.renderPayload(poseStack, buffer.m_6299_(PAYLOAD_TYPE), packedLight,
                drone.ammoId());

        // This pop matches the push at the top of the method. The nav light and the marker after
        // it are placed from the unrotated, unscaled entity origin.
        poseStack.m_85849_(); // drop body transform

        // --- 3. Blinking nav light, alternating red and green every 25 ticks. ---
        if (drone.m_9236_().m_7445_() > 0.5f) {
            // The count divided by 25 flips its low bit every 25 ticks. Ticks 0–24 are red, 25–49
            // green, and so on.
            int nav = ((drone.f_19797_ / 25) & 1) == 0 ? NAV_RED : NAV_GREEN;
            drawNavLight(drone, poseStack, buffer, 0.8f, nav);
        }

        // --- 4. Team marker for attack-role drones, when enabled in the config. ---
        if (drone.isAttackRole() && SwarmConfig.ENABLE_MARKERS.get()) {
            renderMarker(drone, poseStack, buffer);
        }

        super.m_7392_(drone, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Camera-facing quad above the drone, tinted with {@code rgb} (packed 0xRRGGBB).
     */
    private void drawNavLight(SwarmDroneEntity drone, PoseStack poseStack, MultiBufferSource buffer,
                              float size, int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        poseStack.m_85836_();
        poseStack.m_252880_(0f, drone.m_20206_() + 0.55f, 0f);
        // Rotating by the camera orientation turns the quad to face the viewer.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = buffer.m_6299_(MARKER);
        putVertex(vc, pose, normal, -size, -size, r, g, b, 0f, 0f);
        putVertex(vc, pose, normal, size, -size, r, g, b, 1f, 0f);
        putVertex(vc, pose, normal, size, size, r, g, b, 1f, 1f);
        putVertex(vc, pose, normal, -size, size, r, g, b, 0f, 1f);
        poseStack.m_85849_();
    }

    /**
     * Camera-facing team marker above the drone. Beyond 12 blocks from the camera it grows
     * with distance so it keeps its apparent size.
     */
    private void renderMarker(SwarmDroneEntity drone, PoseStack poseStack, MultiBufferSource buffer) {
        double camDist = drone.m_20270_(this.f_114476_.f_114358_.m_90592_());
        float baseSize = drone.isMini() ? SwarmConfig.miniMarkerSize() : SwarmConfig.markerSize();
        // Up to 12 blocks the factor is 1. Beyond that it grows linearly; at 36 blocks it is 3, so
        // the marker is three times base size times 2.
        float size = baseSize * 2.0f * (float) Math.max(camDist / 12.0, 1.0);
        // The lift grows with the size so that a larger marker does not overlap the drone.
        float yBias = 0.25f + size * 0.3f;

        // Marker tint from the config.
        int rgb = SwarmConfig.markerColor();
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        poseStack.m_85836_();
        poseStack.m_252880_(0f, drone.m_20206_() + yBias, 0f);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = buffer.m_6299_(MARKER);
        float s = size;
        putVertex(vc, pose, normal, -s, -s, r, g, b, 0f, 0f);
        putVertex(vc, pose, normal, s, -s, r, g, b, 1f, 0f);
        putVertex(vc, pose, normal, s, s, r, g, b, 1f, 1f);
        putVertex(vc, pose, normal, -s, s, r, g, b, 0f, 1f);
        poseStack.m_85849_();
    }

    private static void putVertex(VertexConsumer vc, org.joml.Matrix4f pose, org.joml.Matrix3f normal,
                                  float x, float y, float r, float g, float b, float u, float v) {
        // The vertex fields are written in the fixed order position, color, UV, overlay, light,
        // normal, then the vertex is ended. It is drawn at full brightness, so the light stays
        // visible in the dark.
        vc.m_252986_(pose, x, y, 0f)
                .m_85950_(r, g, b, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0f, 0f, 1f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SwarmDroneEntity entity) {
        return PLANE_BODY;
    }
}
