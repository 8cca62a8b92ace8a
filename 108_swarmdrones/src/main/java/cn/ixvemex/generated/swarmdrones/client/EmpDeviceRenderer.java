/*
 * Renders a device entity as a small model of textured boxes, plus a pulsing wave ring and glow
 * drawn through FxRenderTypes. The body goes into the shared buffer source through VoxelBox.box,
 * each part passing one of the V_ constants. The wave and glow are built in a Tesselator builder
 * and uploaded at once, first under RING and then under GLOW. Both animations use tick plus
 * partial ticks, so they move smoothly between ticks.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.entity.EmpDeviceEntity;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class EmpDeviceRenderer extends EntityRenderer<EmpDeviceEntity> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "swarm_drones", "textures/entity/charge.png");
    private static final RenderType TYPE = RenderType.m_110458_(TEX);

    /**
     * Values passed to VoxelBox.box to choose which part of charge.png a box uses.
     */
    private static final float V_METAL = 0.125f;
    private static final float V_CORE = 0.375f;
    private static final float V_FLAME = 0.625f;

    /**
     * Wave radius reached at the end of an expanding phase; the smallest is 0.5.
     */
    private static final float WAVE_MAX_RADIUS = 6.0f;

    public EmpDeviceRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.3f;
    }

    @Override
    public void m_7392_(EmpDeviceEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        VertexConsumer vc = buffer.m_6299_(TYPE);
        float tick = entity.f_19797_ + partialTicks;
        float pulse = 1.0f + 0.12f * Mth.m_14031_(tick * 0.6f);

        // Three legs, 120° apart about one axis.
        for (int r = 0; r < 3; r++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(120.0f * r));
            VoxelBox.box(poseStack, vc, -0.06f, -0.22f, 0.0f, 0.06f, -0.18f, 0.30f, V_METAL);
            poseStack.m_85849_();
        }
        // Three struts offset by 60° so they fall between the legs, each also tilted −32° about a
        // second axis.
        for (int r = 0; r < 3; r++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(120.0f * r + 60.0f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-32.0f));
            VoxelBox.box(poseStack, vc, -0.025f, -0.22f, 0.18f, 0.025f, 0.22f, 0.23f, V_METAL);
            poseStack.m_85849_();
        }
        // The core cube's half-size follows pulse and its base is fixed at y 0.18; the plate below
        // is 0.28 wide and 0.02 thick.
        float core = 0.11f * pulse;
        VoxelBox.box(poseStack, vc, -core, 0.18f, -core, core, 0.18f + core * 2f, core, V_CORE);
        float ring = 0.14f;
        VoxelBox.box(poseStack, vc, -ring, 0.14f, -ring, ring, 0.16f, ring, V_FLAME);
        poseStack.m_85849_();

        renderShockwave(entity, poseStack, tick);

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void renderShockwave(EmpDeviceEntity entity, PoseStack poseStack, float tick) {
        // Every 20 ticks the wave alternates between expanding and contracting
        int phase = (int) tick / 20;
        // phaseT runs from 0 toward 1 within each phase. At tick 5 (phase 0, expanding) phaseT is
        // 0.25, radius 1.875 and alpha 0.7575. At tick 30 (phase 1, contracting) phaseT is 0.5,
        // radius 3.25 and alpha 0.545.
        float phaseT = (tick - phase * 20) / 20.0f;
        boolean push = (phase % 2 == 0);
        float radiusT = push ? phaseT : (1.0f - phaseT);
        float radius = 0.5f + (WAVE_MAX_RADIUS - 0.5f) * radiusT;
        // Alpha is highest, about 0.97, at the smallest radius and falls to 0.12 at the largest,
        // in both directions.
        float alpha = (push ? (1.0f - phaseT) : phaseT) * 0.85f + 0.12f;
        poseStack.m_85836_();
        // Centres the wave 0.25 above the entity origin.
        poseStack.m_252880_(0.0f, 0.25f, 0.0f);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bb = tesselator.m_85915_();
        // The finally block clears both types, so an exception in either stage leaves neither
        // state set up.
        try {
            FxRenderTypes.RING.m_110185_();
            bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            quadRing(bb, matrix, radius, 0.34f, 0.84f, 1.0f, alpha);
            // The inner ring has 0.66 of the radius and 0.55 of the alpha, drawn in the same
            // upload.
            quadRing(bb, matrix, radius * 0.66f, 0.55f, 0.92f, 1.0f, alpha * 0.55f);
            BufferBuilder.RenderedBuffer rendered = bb.m_231168_();
            if (rendered != null) {
                BufferUploader.m_231202_(rendered);
            }
            // RING state is cleared before GLOW is set up, so the core quad is drawn under GLOW
            // only.
            FxRenderTypes.RING.m_110188_();
            FxRenderTypes.GLOW.m_110185_();
            bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            float core = 0.42f + 0.1f * Mth.m_14031_(tick * 0.9f);
            FxSprites.quad(bb, matrix, 0.0f, 0.0f, 0.0f, core, 0.0f, 0.0f, 0.0f, core, 0.0f, 0.55f, 0.9f, 1.0f, 0.55f);
            BufferBuilder.RenderedBuffer coreBuf = bb.m_231168_();
            if (coreBuf != null) {
                BufferUploader.m_231202_(coreBuf);
            }
        } finally {
            FxRenderTypes.GLOW.m_110188_();
            FxRenderTypes.RING.m_110188_();
        }
        poseStack.m_85849_();
    }

    /**
     * Quad centred at the origin with radius along both x and y.
     */
    private static void quadRing(BufferBuilder bb, Matrix4f m, float radius, float r, float g, float b, float a) {
        FxSprites.quad(bb, m, 0.0f, 0.0f, 0.0f, radius, 0.0f, 0.0f, 0.0f, radius, 0.0f, r, g, b, a);
    }

    @Override
    public ResourceLocation m_5478_(EmpDeviceEntity entity) {
        // Same texture as TYPE, which draws the body boxes.
        return TEX;
    }
}
