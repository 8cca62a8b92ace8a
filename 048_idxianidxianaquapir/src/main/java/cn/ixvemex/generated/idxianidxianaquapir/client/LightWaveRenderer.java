/*
 * Draws a travelling light wave as a tapered beam trailing behind the entity along its flight
 * direction. The pose is rotated so local +z follows the normalised flightMotion, and all geometry
 * sits at negative z behind the head. Beam length grows with age up to 6, and a pulse factor
 * scales the widths. Ten sections of three nested tubes are drawn into the GLOW buffer, followed
 * by two helices half a turn apart and a ring near the head.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LightWaveRenderer extends EntityRenderer<LightWaveEntity> {
    public LightWaveRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(LightWaveEntity entity, float entityYaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int packedLight) {
        Vec3 motion = entity.flightMotion().m_82541_();
        // A near-zero direction gives no orientation for the rotation below, so drawing stops here
        // before the push, which keeps the push and pop balanced.
        if (motion.m_82556_() < 1.0E-8) {
            return;
        }
        poses.m_85836_();
        poses.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, 1.0F),
                new Vector3f((float) motion.f_82479_, (float) motion.f_82480_, (float) motion.f_82481_)));
        VertexConsumer vertices = buffers.m_6299_(LightRenderTypes.GLOW);
        Matrix4f pose = poses.m_85850_().m_252922_();
        float age = entity.f_19797_ + partialTick;
        // Age × 5.5 clamped to [0.4, 6]; e.g. age 0.5 gives 2.75, and from about age 1.09 the
        // length stays at 6.
        float length = Math.min(6.0F, Math.max(0.4F, age * 5.5F));
        float pulse = 0.94F + 0.06F * Mth.m_14031_(age * 0.65F);
        int sections = 10;
        for (int i = 0; i < sections; i++) {
            float u = i / (float) sections;
            float v = (i + 1) / (float) sections;
            // u = 0 is the tail at -length and v = 1 ends at 0, the head, so the sections run from
            // tail to head.
            float from = -length * (1.0F - u);
            float to = -length * (1.0F - v);
            float r0 = profile(u) * pulse;
            float r1 = profile(v) * pulse;
            float a0 = brightness(u);
            float a1 = brightness(v);
            LightGeometry.tube(vertices, pose, from, to, 0.25F * r0, 0.25F * r1, 0.12F, 0.95F, 0.80F, 0.17F * a0, 0.17F * a1);
            LightGeometry.tube(vertices, pose, from, to, 0.13F * r0, 0.13F * r1, 0.48F, 1.0F, 0.90F, 0.48F * a0, 0.48F * a1);
            LightGeometry.tube(vertices, pose, from, to, 0.047F * r0, 0.047F * r1, 0.94F, 1.0F, 1.0F, 0.92F * a0, 0.92F * a1);
        }
        // The helices run from 90% of the length behind the head to 0.22 behind it, with phases
        // offset by pi and turning as age advances.
        LightGeometry.helix(vertices, pose, -length * 0.9F, -0.22F, 0.19F, 0.025F,
                age * -0.55F, 1.35F, 0.32F);
        LightGeometry.helix(vertices, pose, -length * 0.9F, -0.22F, 0.19F, 0.018F,
                age * -0.55F + (float) Math.PI, 1.35F, 0.20F);
        // The ring sits 0.28 behind the head and is rotated 90 degrees; the pop that follows
        // undoes this and the initial rotation.
        poses.m_252880_(0.0F, 0.0F, -0.28F);
        poses.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        LightGeometry.ring(vertices, poses.m_85850_().m_252922_(), 0.24F * pulse, 0.07F, 0.38F);
        poses.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poses, buffers, packedLight);
    }

    /**
     * Rises as a square root from 0.06 at the tail to 1 at t = 0.8, then tapers linearly to 0 at
     * the head; e.g. t = 0.2 gives 0.06 + 0.94 × 0.5 = 0.53, and t = 0.9 gives 0.5.
     */
    private static float profile(float t) {
        return t < 0.80F
                ? 0.06F + 0.94F * (float) Math.sqrt(t / 0.80F)
                : Math.max(0.0F, (1.0F - t) / 0.20F);
    }

    /**
     * Ramps in until t ≈ 0.45 and fades out over the last 10%, so the value is zero at both ends;
     * e.g. t = 0.2 gives 0.44.
     */
    private static float brightness(float t) {
        return Mth.m_14036_(t * 2.2F, 0.0F, 1.0F) * Mth.m_14036_((1.0F - t) * 10.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation m_5478_(LightWaveEntity entity) {
        return XianMod.id("light_wave");
    }
}
