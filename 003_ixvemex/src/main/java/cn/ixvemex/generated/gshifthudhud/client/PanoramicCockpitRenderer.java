/*
 * Draws a curved cockpit HUD around the seat of an XiGundamEntity in first person, as textured
 * layers on a sphere of radius BASE_RADIUS centred on the seat. render gates on stage, camera,
 * vehicle and HUD mode. It then builds a pose from the seat, the vehicle yaw and per-model
 * offsets, and calls the layer drawers in a fixed order: side panels, upper bands, the front
 * image, and a pulsing lit copy of the front. Front and band vertices share a pinhole mapping from
 * image pixels to yaw and pitch and are placed by sphereVertexRadians, while the side panels are
 * flat quads tangent to the sphere.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Renders the panoramic cockpit HUD around the gundam seat in first person
 * when the OMNI_DISPLAY HUD mode is selected.
 *
 * <p>The front layer maps a 1920&#215;1080 image onto a sphere as seen through
 * a pinhole camera with a focal length of 960 pixels.</p>
 */
public final class PanoramicCockpitRenderer {

    // Radius of the sphere the HUD layers are projected onto.
    private static final float BASE_RADIUS = 2.35F;

    /**
     * Passed to setLight on every vertex, so the HUD keeps the same brightness wherever the world
     * light changes.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final ResourceLocation FRONT = texture("front.png");
    private static final ResourceLocation FRONT_LIT = texture("front_lit.png");
    private static final ResourceLocation SIDE = texture("side.png");
    private static final ResourceLocation UPPER_BAND = texture("upper_band.png");

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui
                || !mc.options.getCameraType().isFirstPerson()
                || !(mc.player.getVehicle() instanceof XiGundamEntity gundam)
                || hudMode(gundam) != WeaponAdjuster.HudMode.OMNI_DISPLAY) return;

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        WeaponAdjuster.PanoramicHudSettings hud = settings(gundam);
        // A near-zero opacity skips all drawing; each layer's alpha is its base value times this
        // fade.
        float alpha = Mth.clamp(hud.opacity(), 0.0F, 1.0F);
        if (alpha <= 0.001F) return;
        float radius = BASE_RADIUS;
        // Applied to x and y only, so the layers stretch across and up while their depth along z
        // stays at the radius.
        float scale = Mth.clamp(hud.scale(), 0.35F, 3.0F);

        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        XiGundamEntity.CockpitRenderFrame frame = gundam.getCockpitRenderFrame(mc.player, pt);
        Vec3 seat = frame.seatPosition();
        float yaw = frame.yaw();

        // Each HUD uses its own cockpit light hue: white for Xi, pale violet
        // for Penelope, and red for the Unicorn in NTD.
        boolean penelope = gundam instanceof PenelopeEntity;
        boolean ntd = gundam instanceof UnicornGundamEntity unicorn && unicorn.isNtd();
        // NTD is tested first, so it wins over the Penelope tint: NTD gives 255,42,52, Penelope
        // 226,202,255, and any other gundam plain white.
        int r = ntd ? 255 : penelope ? 226 : 255;
        int g = ntd ? 42 : penelope ? 202 : 255;
        int b = ntd ? 52 : 255;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        poseStack.pushPose();
        // Seat minus camera puts the pose origin at the seat in camera-relative coordinates. The
        // vehicle yaw is applied before the HUD offset, so the x, y and z offsets turn with the
        // cockpit.
        poseStack.translate(seat.x - cam.x, seat.y - cam.y, seat.z - cam.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        poseStack.translate(hud.x(), hud.y(), hud.z());
        poseStack.mulPose(Axis.YP.rotationDegrees(-hud.yaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(hud.pitch()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(hud.roll()));
        poseStack.scale(scale, scale, 1F);

        // Each drawer ends its own batch, so the layers are flushed in this order and later ones
        // blend over earlier ones.
        drawSidePanels(bufferSource, poseStack, radius, r, g, b, alpha(235, alpha));
        drawUpperBands(bufferSource, poseStack, radius, r, g, b, alpha(220, alpha));
        drawPerspectiveFront(bufferSource, poseStack, FRONT, radius, r, g, b, alpha(255, alpha));

        long time = mc.level.getGameTime();
        // pulse runs from 0 to 1 with a period of about 48 ticks (2π/0.13), so the lit layer's
        // base alpha swings between 155 and 255 before the opacity fade.
        float pulse = 0.5F + 0.5F * Mth.sin((time + pt) * 0.13F);
        drawPerspectiveFront(bufferSource, poseStack, FRONT_LIT, radius, r, g, b, alpha(155 + Math.round(pulse * 100F), alpha));
        poseStack.popPose();
    }

    private static void drawPerspectiveFront(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack,
                                             ResourceLocation texture, float radius, int r, int g, int b, int a) {
        RenderType type = hudRenderType(texture);
        VertexConsumer consumer = bufferSource.getBuffer(type);
        PoseStack.Pose pose = poseStack.last();
        // A 32 by 18 grid keeps the 16:9 image ratio, and its 576 small quads follow the sphere's
        // curve where one quad would stay flat.
        int cols = 32, rows = 18;
        for (int j = 0; j < rows; j++) {
            float v0 = (float) j / rows, v1 = (float) (j + 1) / rows;
            for (int i = 0; i < cols; i++) {
                float u0 = (float) i / cols, u1 = (float) (i + 1) / cols;
                perspectiveVertex(consumer, pose, radius, u0, v0, r, g, b, a);
                perspectiveVertex(consumer, pose, radius, u0, v1, r, g, b, a);
                perspectiveVertex(consumer, pose, radius, u1, v1, r, g, b, a);
                perspectiveVertex(consumer, pose, radius, u1, v0, r, g, b, a);
            }
        }
        bufferSource.endBatch(type);
    }

    private static void perspectiveVertex(VertexConsumer consumer, PoseStack.Pose pose, float radius,
                                          float u, float v, int r, int g, int b, int a) {
        // Map the point of the 1920 by 1080 image to its pinhole ray
        // (focal length 960 pixels).
        double dx = u * 1920.0 - 960.0;
        double dy = 540.0 - v * 1080.0;
        float yaw = (float) Math.atan2(dx, 960.0);
        // Pitch uses the horizontal distance hypot(dx, 960), so image rows bend on the sphere: the
        // top corner reaches only about 21.7 degrees.
        float pitch = (float) Math.atan2(dy, Math.hypot(dx, 960.0));
        sphereVertexRadians(consumer, pose, radius, yaw, pitch, u, v, r, g, b, a);
    }

    private static void drawSidePanels(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack,
                                       float radius, int r, int g, int b, int a) {
        RenderType type = hudRenderType(SIDE);
        VertexConsumer consumer = bufferSource.getBuffer(type);
        for (int side : new int[]{-1, 1}) {
            // Panels sit at yaw -90 and +90 degrees, as squares with a side of 0.57 times the
            // radius, about 1.34 units before the pose scale.
            emitTangentPanel(consumer, poseStack.last(), radius, side * 90F, 0.57F, r, g, b, a);
        }
        bufferSource.endBatch(type);
    }

    private static void emitTangentPanel(VertexConsumer consumer, PoseStack.Pose pose, float radius,
                                         float yawDegrees, float size, int r, int g, int b, int a) {
        float yaw = yawDegrees * 0.017453292F;
        // The centre is the sphere point at that yaw with pitch zero, as in sphereVertexRadians.
        // The tangent (-cos, -sin) is horizontal and perpendicular to it, so the quad touches the
        // sphere at its centre and its corners lie outside.
        float centerX = -Mth.sin(yaw) * radius;
        float centerZ = Mth.cos(yaw) * radius;
        float tanX = -Mth.cos(yaw);
        float tanZ = -Mth.sin(yaw);
        float y = radius * size * 0.5F;
        tangentVertex(consumer, pose, centerX, centerZ, tanX, tanZ, -y,  y, 0F, 0F, r, g, b, a);
        tangentVertex(consumer, pose, centerX, centerZ, tanX, tanZ, -y, -y, 0F, 1F, r, g, b, a);
        tangentVertex(consumer, pose, centerX, centerZ, tanX, tanZ,  y, -y, 1F, 1F, r, g, b, a);
        tangentVertex(consumer, pose, centerX, centerZ, tanX, tanZ,  y,  y, 1F, 0F, r, g, b, a);
    }

    private static void tangentVertex(VertexConsumer consumer, PoseStack.Pose pose,
                                      float centerX, float centerZ, float tanX, float tanZ,
                                      float horizontal, float vertical, float u, float v,
                                      int r, int g, int b, int a) {
        float x = centerX + tanX * horizontal;
        float y = vertical;
        float z = centerZ + tanZ * horizontal;
        // The normal is the negated unit position, pointing back toward the seat origin, as in
        // sphereVertexRadians.
        float invLen = Mth.invSqrt(x * x + y * y + z * z);
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, -x * invLen, -y * invLen, -z * invLen);
    }

    private static void drawUpperBands(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack,
                                       float radius, int r, int g, int b, int a) {
        RenderType type = hudRenderType(UPPER_BAND);
        VertexConsumer consumer = bufferSource.getBuffer(type);
        PoseStack.Pose pose = poseStack.last();
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 16; i++) {
                // Even segments take the right half of the texture and odd ones the left half, so
                // neighbours alternate.
                float u0 = i % 2 == 0 ? 0.5F : 0F;
                float u1 = u0 + 0.5F;
                upperBandVertex(consumer, pose, radius, side, i, 0F, 0F, u0, 0F, r, g, b, a);
                upperBandVertex(consumer, pose, radius, side, i, 1F, 0F, u1, 0F, r, g, b, a);
                upperBandVertex(consumer, pose, radius, side, i, 1F, 1F, u1, 1F, r, g, b, a);
                upperBandVertex(consumer, pose, radius, side, i, 0F, 1F, u0, 1F, r, g, b, a);
            }
        }
        bufferSource.endBatch(type);
    }

    private static void upperBandVertex(VertexConsumer consumer, PoseStack.Pose pose, float radius,
                                        int side, int index, float cornerX, float cornerY, float u, float v,
                                        int r, int g, int b, int a) {
        // Each side has 16 segments on image rows 72 to 492 in steps of 28; a quad spans y-16 to
        // y+12, so it shares its edges with the next segment.
        double y = 72.0 + index * 28.0;
        double localY = y - 16.0 + cornerY * 28.0;
        // The inner edge curves with the row: for i=0, y=72 gives t=-0.8, an edge of
        // 548-160*0.64=445.6, and x from 425.6 down to 359.6 pixels; rows near y=520 push the edge
        // out toward 548.
        double t = (y - 520.0) / 560.0;
        double clippedEdge = 548.0 - 160.0 * t * t;
        double x = clippedEdge - 20.0 - cornerX * 66.0;
        // The right side mirrors x about the image width of 1920, then uses the same pinhole
        // mapping as the front layer.
        if (side > 0) x = 1920.0 - x;
        double dx = x - 960.0, dy = 540.0 - localY;
        double yaw = Math.atan2(dx, 960.0);
        // Cap the band at 33.5 degrees above the horizon.
        double upperLimit = Math.toRadians(33.5);
        double pitch = Math.min(upperLimit, Math.atan2(dy, Math.hypot(dx, 960.0)));
        sphereVertexRadians(consumer, pose, radius, (float) yaw, (float) pitch, u, v, r, g, b, a);
    }

    private static void sphereVertexRadians(VertexConsumer consumer, PoseStack.Pose pose, float radius,
                                            float yaw, float pitch, float u, float v,
                                            int r, int g, int b, int a) {
        // Yaw 0 and pitch 0 give the unit direction (0, 0, 1) and positive yaw turns toward
        // negative x; the normal is the inward direction, facing the centre.
        float cosPitch = Mth.cos(pitch);
        float vx = -Mth.sin(yaw) * cosPitch;
        float vy = Mth.sin(pitch);
        float vz = Mth.cos(yaw) * cosPitch;

        consumer.addVertex(pose, vx * radius, vy * radius, vz * radius)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, -vx, -vy, -vz);
    }

    private static int alpha(int base, float fade) {
        // Example: base 235 at a fade of 0.5 gives round(117.5)=118, and the clamp keeps the
        // result within 0..255.
        return Mth.clamp(Math.round(base * fade), 0, 255);
    }

    private static RenderType hudRenderType(ResourceLocation texture) {
        return RenderType.entityTranslucentEmissive(texture);
    }

    private static WeaponAdjuster.HudMode hudMode(XiGundamEntity gundam) {
        // Penelope is tested before Unicorn, and any other gundam uses WeaponAdjuster; settings
        // follows the same order, so mode and layout come from one source.
        return gundam instanceof PenelopeEntity ? PenelopeAdjuster.hudMode()
                : gundam instanceof UnicornGundamEntity ? UnicornAdjuster.hudMode()
                : WeaponAdjuster.hudMode();
    }

    private static WeaponAdjuster.PanoramicHudSettings settings(XiGundamEntity gundam) {
        return gundam instanceof PenelopeEntity ? PenelopeAdjuster.panoramicHudSettings()
                : gundam instanceof UnicornGundamEntity ? UnicornAdjuster.panoramicHudSettings()
                : WeaponAdjuster.panoramicHudSettings();
    }

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "textures/gui/panoramic/" + file);
    }

    private PanoramicCockpitRenderer() { }
}
