/*
 * Adds two textured quads as wings to the warden body, drawn only when the entity is visible, its
 * phase is below 2 and its transition ticks are positive. The layer walks the parent model's root,
 * bone and body parts to inherit their pose. It then scales from pixel units to blocks and by a
 * growth factor derived from the remaining ticks. Finally renderWing draws each side into one
 * shared buffer with a mirrored anchor, flap and atlas region.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Renders the wing texture UV-mapped onto two quads attached to the warden
 * model's body while the phase transition is running. The wings grow with the
 * transition and flap slightly via sin(ageInTicks).
 */
public class MoonRainbowWingsLayer<T extends MoonRainbowWarden, M extends WardenModel<T>>
       extends RenderLayer<T, M> {

    private static final ResourceLocation WINGS_TEX = new ResourceLocation(
            "boss_boss_1_png_boss_bos",
            "textures/entity/moon_rainbow_warden_wings.png");

    // ── Atlas UV rects (normalised to a 1024² texture) ───────────────────────
    private static final float INNER_U_L =  452f / 1024f;
    private static final float OUTER_U_L =    0f / 1024f;
    private static final float TOP_V_L   =   84f / 1024f;
    private static final float BOT_V_L   =  848f / 1024f;

    private static final float INNER_U_R =  560f / 1024f;
    private static final float OUTER_U_R = 1020f / 1024f;
    private static final float TOP_V_R   =   56f / 1024f;
    private static final float BOT_V_R   =  964f / 1024f;

    // ── Wing anchor on the body (model-space) ────────────────────────────────
    private static final float ANCHOR_X = 3f, ANCHOR_Y = -6f, ANCHOR_Z = 7f;

    public MoonRainbowWingsLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                      T entity, float limbSwing, float limbSwingAmount,
                      float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_20145_()) return;
        if (entity.getPhase() >= 2) return;
        boolean phaseTwo = entity.getPhase() >= 2;
        boolean growing = !phaseTwo && entity.getTransitionTicks() > 0;
        if (!phaseTwo && !growing) return;

        // Ticks are measured against 180: 180 left gives progress 0 and grow 0.2, 90 gives
        // progress 0.5 and grow 0.6, and 1 gives grow of about 1.0, so the wings start at a fifth
        // of full size.
        float progress = entity.getTransitionTicks() > 0 ? 1.0F - entity.getTransitionTicks() / 180.0F : 1.0F;
        float grow = 0.2F + 0.8F * progress;
        ModelPart root = this.m_117386_().m_142109_();
        // A model lacking the bone/body hierarchy draws no wings instead of reaching the child
        // lookup.
        if (!root.m_233562_("bone")) return;
        ModelPart bone = root.m_171324_("bone");
        if (!bone.m_233562_("body")) return;
        ModelPart body = bone.m_171324_("body");

        poseStack.m_85836_();
        // Parent-to-child order matters: each call composes onto the last, so the quads move with
        // the animated body.
        root.m_104299_(poseStack);
        bone.m_104299_(poseStack);
        body.m_104299_(poseStack);
        // The vertices below are in model pixels; 0.0625 is 1/16, turning them into block units
        // before the growth scale is applied.
        poseStack.m_85841_(0.0625F, 0.0625F, 0.0625F);
        poseStack.m_85841_(grow, grow, grow);
        // The angle is in radians for rotationZ: a swing of ±0.08 (about 4.6°) with a period of 2π
        // / 0.08 ≈ 79 ticks.
        float flap = Mth.m_14031_(ageInTicks * 0.08F) * 0.08F;

        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(WINGS_TEX));
        // Uses the entity's own overlay with no white flash, so the wings take the same hurt tint
        // as the body.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);

        renderWing(poseStack, vc, packedLight, overlay, flap,  1f);
        renderWing(poseStack, vc, packedLight, overlay, flap, -1f);

        poseStack.m_85849_();
    }

    /**
     * Renders one wing as a quad.
     * {@code side} = +1 for right (+X), −1 for left (−X).
     */
    private void renderWing(PoseStack poseStack, VertexConsumer vc,
                             int packedLight, int overlay,
                             float flap, float side) {
        poseStack.m_85836_();
        poseStack.m_252880_(ANCHOR_X * side, ANCHOR_Y, ANCHOR_Z);
        // Multiplying by side mirrors both the anchor and the flap, so the two wings open and
        // close together.
        poseStack.m_252781_(new Quaternionf().rotationZ(flap * side));

        // Corners a and b form the inner edge at the anchor, spanning Y 7 to −16. Corners c and d
        // form the outer edge 32 units out and 7 back, spanning Y −46 to −11.
        float aX=0f,   aY=7f,  aZ=0f;
        float bX=0f,   bY=-16f,bZ=0f;
        float cX=32f*side,cY=-46f,cZ=7f;
        float dX=32f*side,dY=-11f,dZ=7f;

        float ui, uo, vTop, vBot;
        // The atlas holds both wings side by side. The right wing's U runs from 560/1024 ≈ 0.547
        // on the inner edge to ≈ 0.996 on the outer edge, and the left wing's from 452/1024 ≈
        // 0.441 inner to 0 outer, mirroring the image.
        if (side > 0f) {
            ui = INNER_U_R; uo = OUTER_U_R; vTop = TOP_V_R; vBot = BOT_V_R;
        } else {
            ui = INNER_U_L; uo = OUTER_U_L; vTop = TOP_V_L; vBot = BOT_V_L;
        }

        // Read after the anchor translate and flap rotation, so the vertices carry the whole
        // transform chain.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        // Vertices go inner-bottom, inner-top, outer-top, outer-bottom, so a and d take vBot and b
        // and c take vTop; both wings share the +Z normal.
        vc.m_252986_(matrix, aX, aY, aZ).m_85950_(1f,1f,1f,1f).m_7421_(ui, vBot)
          .m_86008_(overlay).m_85969_(packedLight).m_252939_(normal, 0f,0f,1f).m_5752_();
        vc.m_252986_(matrix, bX, bY, bZ).m_85950_(1f,1f,1f,1f).m_7421_(ui, vTop)
          .m_86008_(overlay).m_85969_(packedLight).m_252939_(normal, 0f,0f,1f).m_5752_();
        vc.m_252986_(matrix, cX, cY, cZ).m_85950_(1f,1f,1f,1f).m_7421_(uo, vTop)
          .m_86008_(overlay).m_85969_(packedLight).m_252939_(normal, 0f,0f,1f).m_5752_();
        vc.m_252986_(matrix, dX, dY, dZ).m_85950_(1f,1f,1f,1f).m_7421_(uo, vBot)
          .m_86008_(overlay).m_85969_(packedLight).m_252939_(normal, 0f,0f,1f).m_5752_();

        poseStack.m_85849_();
    }
}
