package cn.ixvemex.generated.mod47ef859b.client;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Shared drawing of the Gate of Babylon: the additive render types of its rings, star flares, beam
 * streaks, ripples and vortices, the quad and ribbon emitters the other world renderers reuse, a
 * lone textured portal (Enkidu's chains), the impact flashes the client state ticks, and the forward
 * GLSL pass that draws every open gate's portals behind its caster.
 */
public final class GateOfBabylonRenderer {
    private static final String MOD_ID = "mod_47ef859b";
    private static final ResourceLocation RING_TEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/ring.png");
    private static final ResourceLocation STAR_TEX = ResourceLocation.fromNamespaceAndPath(MOD_ID, "textures/misc/gob_star_flare.png");
    private static final ResourceLocation GLOW_TEX = ResourceLocation.fromNamespaceAndPath(MOD_ID, "textures/misc/ea_glow.png");
    private static final ResourceLocation SMOKE_TEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/smoke.png");

    /** Frames left on the impact flashes, counted down each client tick. */
    private static int impactFlashTicks = 0;

    private GateOfBabylonRenderer() {
    }

    /**
     * Beam streaks and vortices use the same glow texture and differ only in how callers emit
     * them.
     */
    public static RenderType shockringType() {
        return ShaderCompatRenderTypes.additiveTexture(RING_TEX);
    }

    public static RenderType starFlareType() {
        return ShaderCompatRenderTypes.additiveTexture(STAR_TEX);
    }

    public static RenderType beamStreakType() {
        return ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
    }

    public static RenderType ripplesType() {
        return ShaderCompatRenderTypes.additiveTexture(SMOKE_TEX);
    }

    public static RenderType vortexType() {
        return ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
    }

    public static void tickImpacts() {
        if (impactFlashTicks > 0) {
            impactFlashTicks--;
        }
    }

    public static void clearImpacts() {
        impactFlashTicks = 0;
    }

    public static boolean isForwardActive() {
        return !GateOfBabylonClientState.isEmpty();
    }

    /** Each session's portals on the wall behind its caster, flaring as they fire. */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || GateOfBabylonClientState.isEmpty()) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        // The batch is ended even when drawing a session throws.
        try {
            for (GateOfBabylonClientState.Session session : GateOfBabylonClientState.sessions()) {
                Player caster = mc.level.getPlayerByUUID(session.casterId);
                if (caster == null) {
                    continue;
                }
                float yaw = caster.getYRot();
                float yawRad = yaw * Mth.DEG_TO_RAD;
                // The caster's right-hand vector: yaw 0 faces +Z and gives (-1, 0). Portals lie in
                // the plane of that vector and world up.
                float rx = -Mth.cos(yawRad), rz = -Mth.sin(yawRad);
                // Portals fade in over a session's first 12 ticks.
                float alpha = Mth.clamp((session.age + partialTick) / 12.0F, 0.0F, 1.0F);
                for (int i = 0; i < session.portals.size(); i++) {
                    GateOfBabylonData.Portal portal = session.portals.get(i);
                    // Positions are made relative to the camera before drawing.
                    Vec3 p = GateOfBabylonData.portalWorld(caster.position(), yaw, portal).subtract(camPos);
                    renderStandaloneTexturedPortal(pose.last().pose(), pose.last().normal(), buf,
                            (float) p.x, (float) p.y, (float) p.z, rx, 0.0F, rz, 0.0F, 1.0F, 0.0F,
                            portal, session.age + partialTick, alpha, session.firedAgo(i, partialTick), 1.0F);
                }
            }
        } finally {
            buf.endBatch();
        }
    }

    /**
     * A quad centred at (cx, cy, cz) in the plane of axes u and v, half sizes halfU and halfV,
     * turned by rotation radians in that plane.
     */
    public static void emitRotatedQuad(Matrix4f mat, Matrix3f normals, VertexConsumer vc,
                                       float cx, float cy, float cz,
                                       float ux, float uy, float uz,
                                       float vx, float vy, float vz,
                                       float halfU, float halfV, float rotation,
                                       int r, int g, int b, int a) {
        float cos = Mth.cos(rotation);
        float sin = Mth.sin(rotation);
        // Axes u and v are turned by rotation and scaled by the half sizes. The normal is u × v,
        // unit length only when u and v are orthonormal.
        float rux = (ux * cos + vx * sin) * halfU, ruy = (uy * cos + vy * sin) * halfU, ruz = (uz * cos + vz * sin) * halfU;
        float rvx = (vx * cos - ux * sin) * halfV, rvy = (vy * cos - uy * sin) * halfV, rvz = (vz * cos - uz * sin) * halfV;
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        vertex(vc, mat, normals, cx - rux - rvx, cy - ruy - rvy, cz - ruz - rvz, 0.0F, 1.0F, r, g, b, a, nx, ny, nz);
        vertex(vc, mat, normals, cx + rux - rvx, cy + ruy - rvy, cz + ruz - rvz, 1.0F, 1.0F, r, g, b, a, nx, ny, nz);
        vertex(vc, mat, normals, cx + rux + rvx, cy + ruy + rvy, cz + ruz + rvz, 1.0F, 0.0F, r, g, b, a, nx, ny, nz);
        vertex(vc, mat, normals, cx - rux + rvx, cy - ruy + rvy, cz - ruz + rvz, 0.0F, 0.0F, r, g, b, a, nx, ny, nz);
    }

    /** A ribbon from head to tail, halfWidth to each side along (wx, wy, wz), fading out at the tail. */
    public static void emitStreakRibbon(Matrix4f mat, Matrix3f normals, VertexConsumer vc,
                                        float hx, float hy, float hz,
                                        float tx, float ty, float tz,
                                        float wx, float wy, float wz,
                                        float halfWidth, int r, int g, int b, int a) {
        // The head is drawn at alpha a and the tail at 0. The normal is fixed to world up.
        float ox = wx * halfWidth, oy = wy * halfWidth, oz = wz * halfWidth;
        vertex(vc, mat, normals, hx - ox, hy - oy, hz - oz, 0.0F, 0.0F, r, g, b, a, 0.0F, 1.0F, 0.0F);
        vertex(vc, mat, normals, hx + ox, hy + oy, hz + oz, 1.0F, 0.0F, r, g, b, a, 0.0F, 1.0F, 0.0F);
        vertex(vc, mat, normals, tx + ox, ty + oy, tz + oz, 1.0F, 1.0F, r, g, b, 0, 0.0F, 1.0F, 0.0F);
        vertex(vc, mat, normals, tx - ox, ty - oy, tz - oz, 0.0F, 1.0F, r, g, b, 0, 0.0F, 1.0F, 0.0F);
    }

    /**
     * One gate portal on its own, at (x, y, z) in the plane of u and v: a turning golden ring with a
     * star flare in the middle that flares while firedAgo (ticks since a shot, negative for none) is
     * young.
     */
    public static void renderStandaloneTexturedPortal(Matrix4f mat, Matrix3f normals, MultiBufferSource buffer,
                                                      float x, float y, float z,
                                                      float ux, float uy, float uz,
                                                      float vx, float vy, float vz,
                                                      GateOfBabylonData.Portal portal,
                                                      float age, float alpha, float firedAgo, float scale) {
        float size = portal.scale() * scale;
        float spin = age * 0.06F + portal.phase();
        // Alpha is capped at 220 of 255.
        int a = (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 220.0F);
        VertexConsumer ring = buffer.getBuffer(shockringType());
        emitRotatedQuad(mat, normals, ring, x, y, z, ux, uy, uz, vx, vy, vz, size, size, spin, 255, 214, 112, a);
        // Inner ring at 72% size, turning the other way 1.4 times as fast.
        emitRotatedQuad(mat, normals, ring, x, y, z, ux, uy, uz, vx, vy, vz, size * 0.72F, size * 0.72F, -spin * 1.4F, 255, 238, 170, a);
        // Flare is 1 at the shot and 0 after 9.5 ticks. At 4.75 ticks it is 0.5, giving star half
        // sizes of 0.95 and 0.60 of size at 75% alpha.
        float flare = firedAgo >= 0.0F ? Math.max(0.0F, 1.0F - firedAgo / 9.5F) : 0.0F;
        VertexConsumer star = buffer.getBuffer(starFlareType());
        emitRotatedQuad(mat, normals, star, x, y, z, ux, uy, uz, vx, vy, vz,
                size * (0.45F + flare), size * (0.30F + flare * 0.6F), 0.0F, 255, 250, 226, (int) (a * (0.5F + 0.5F * flare)));
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f normals, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a, float nx, float ny, float nz) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(vc, mat, normals, x, y, z, u, v, r, g, b, a,
                OverlayTexture.NO_OVERLAY, nx, ny, nz);
    }
}
