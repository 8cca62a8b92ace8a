/*
 * Draws a heart-shaped ruby pendant item from procedurally built meshes, adding time-animated glow
 * and star sprites. renderByItem lazily bakes four static meshes once, applies a per-context
 * display transform, and then emits the meshes through solid, luminous, translucent and additive
 * buffers in that order. Animation is driven by the wall clock rather than game ticks, so every
 * instance pulses and twinkles in step. The builders only describe geometry; all colour and
 * lighting at draw time comes from EmiyaForgedMesh.emitMetallic and the quad helper.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Heart-cut ruby pendant in a silver setting, with glow halos and twinkling star flares. */
public final class RinPendantItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Both sprite textures are drawn through additive render types, so dark texels add little and
     * bright ones brighten whatever lies behind.
     */
    private static final ResourceLocation GLOW_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");
    private static final ResourceLocation STAR_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/gob_star_flare.png");

    /**
     * The four meshes are baked once and then shared by every pendant stack, because their
     * geometry never depends on the stack or the context.
     */
    private static EmiyaForgedMesh.BakedMesh silverSettingsMesh;
    private static EmiyaForgedMesh.BakedMesh chainMesh;
    private static EmiyaForgedMesh.BakedMesh rubyShellMesh;
    private static EmiyaForgedMesh.BakedMesh amberCoreMesh;

    public RinPendantItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    /**
     * rubyShellMesh is the sentinel: once it is non-null, all four meshes are treated as built and
     * are reused on every later frame.
     */
    private static void ensureMeshes() {
        if (rubyShellMesh != null) return;
        silverSettingsMesh = buildSilverClaspAndBail();
        chainMesh = buildInterlockingChain();
        rubyShellMesh = buildFacetedRubyShieldHeart();
        amberCoreMesh = buildInnerAmberCore();
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Returning before pushPose leaves the pose stack untouched, so nothing is drawn in that
        // pass and the stack stays balanced.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        ensureMeshes();

        pose.pushPose();
        applyDisplayTransform(pose, ctx);
        // Time is taken modulo 120 s to keep the double small. glintY sweeps from -0.35 up to just
        // below 0.5 and wraps every 1/0.42 ≈ 2.38 s. pulse ranges from 0.72 to 1.0.
        double timeSec = (System.currentTimeMillis() % 120000L) / 1000.0;
        float glintY = -0.35f + (float) ((timeSec * 0.42) % 1.0) * 0.85f;
        boolean isGui = ctx == ItemDisplayContext.GUI;
        float pulse = 0.86f + 0.14f * Mth.sin((float) (timeSec * 2.6));

        // Every mesh and sprite shares this single pose, so all parts move together under the
        // display transform.
        Matrix4f mat = pose.last().pose();
        Matrix3f norm = pose.last().normal();

        // Silver and chain go to an opaque buffer first. The core follows in a luminous buffer,
        // then the translucent ruby with 0.84f as its last argument, so the core shows through the
        // shell.
        VertexConsumer solidVc = buffers.getBuffer(RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX));
        EmiyaForgedMesh.emitMetallic(silverSettingsMesh, mat, norm, solidVc, OverlayTexture.NO_OVERLAY,
                timeSec, glintY, isGui, 1f);
        EmiyaForgedMesh.emitMetallic(chainMesh, mat, norm, solidVc, OverlayTexture.NO_OVERLAY,
                timeSec, glintY, isGui, 1f);

        // The core is passed pulse instead of 1f, so its emission breathes in step with the glow
        // halos drawn later.
        VertexConsumer coreVc = buffers.getBuffer(ShaderCompatRenderTypes.luminousSolid());
        EmiyaForgedMesh.emitMetallic(amberCoreMesh, mat, norm, coreVc, OverlayTexture.NO_OVERLAY,
                timeSec, glintY, isGui, pulse);

        VertexConsumer gemVc = buffers.getBuffer(RenderType.entityTranslucent(ShaderCompatRenderTypes.WHITE_TEX));
        EmiyaForgedMesh.emitMetallic(rubyShellMesh, mat, norm, gemVc, OverlayTexture.NO_OVERLAY,
                timeSec, glintY, isGui, 0.84f);

        renderRubyOpticalGleam(pose, buffers, pulse, (float) timeSec);
        pose.popPose();
    }

    /**
     * The sprites are emitted last, after all mesh geometry, using the same pulse value as the
     * core so the halos brighten together with it.
     */
    private static void renderRubyOpticalGleam(PoseStack pose, MultiBufferSource buffers, float pulse, float timeSec) {
        VertexConsumer glowVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveTexture(GLOW_TEX));
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        // Pulsing glow halos in front of, behind and around the ruby.
        emitBillboardQuad(glowVc, m, n, 0f, -0.06f, 0.095f, 0.14f, 0.16f, 1f, 0.56f, 0.16f, 0.42f * pulse);
        // The halo at z -0.095 mirrors the front halo behind the ruby at slightly lower alpha. The
        // third halo sits at z 0 and is twice the size, framing the whole gem.
        emitBillboardQuad(glowVc, m, n, 0f, -0.06f, -0.095f, 0.14f, 0.16f, 1f, 0.42f, 0.12f, 0.34f * pulse);
        emitBillboardQuad(glowVc, m, n, 0f, -0.08f, 0f, 0.28f, 0.32f, 0.96f, 0.14f, 0.22f, 0.26f * pulse);

        // Two star flares, each with its own twinkle phase.
        VertexConsumer starVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveTexture(STAR_TEX));
        // sp runs 0..1 with a period of about 1.65 s. At sp = 0 the first star has half-size 0.065
        // and zero alpha, and at sp = 1 it is 0.11 and alpha 0.72, so it vanishes at each trough.
        float sp = 0.5f + 0.5f * Mth.sin(timeSec * 3.8f);
        float spSize = 0.065f + 0.045f * sp;
        emitBillboardQuad(starVc, m, n, -0.06f, 0.02f, 0.105f, spSize, spSize, 1f, 0.92f, 0.86f, 0.72f * sp);
        // A 2.3 rad phase offset keeps the second star out of step with the first. It sits lower
        // and to the right.
        float sp2 = 0.5f + 0.5f * Mth.sin(timeSec * 3.8f + 2.3f);
        float sp2Size = 0.055f + 0.035f * sp2;
        emitBillboardQuad(starVc, m, n, 0.055f, -0.14f, 0.098f, sp2Size, sp2Size, 1f, 0.82f, 0.58f, 0.62f * sp2);
    }

    /**
     * Writes a flat rectangle in the pose's XY plane at depth cz, not a camera-facing sprite, so
     * it turns with the pendant. Colour floats are scaled to 0..255 and clamped, e.g. 0.42 × pulse
     * 0.72 gives 77.
     */
    private static void emitBillboardQuad(VertexConsumer vc, Matrix4f m, Matrix3f n,
                                           float cx, float cy, float cz,
                                           float hw, float hh, float r, float g, float b, float a) {
        int ri = Mth.clamp((int) (r * 255f), 0, 255);
        int gi = Mth.clamp((int) (g * 255f), 0, 255);
        int bi = Mth.clamp((int) (b * 255f), 0, 255);
        int ai = Mth.clamp((int) (a * 255f), 0, 255);
        // The normal expression is the normal matrix applied to (0,0,1), i.e. its third column.
        // The first four vertices use +Z, and the last four repeat the corners in reverse order
        // with -Z, so the quad is visible from both sides.
        vc.addVertex(m, cx - hw, cy - hh, cz).setColor(ri, gi, bi, ai).setUv(0f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * 1, n.m01() * 0 + n.m11() * 0 + n.m21() * 1, n.m02() * 0 + n.m12() * 0 + n.m22() * 1);
        vc.addVertex(m, cx + hw, cy - hh, cz).setColor(ri, gi, bi, ai).setUv(1f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * 1, n.m01() * 0 + n.m11() * 0 + n.m21() * 1, n.m02() * 0 + n.m12() * 0 + n.m22() * 1);
        vc.addVertex(m, cx + hw, cy + hh, cz).setColor(ri, gi, bi, ai).setUv(1f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * 1, n.m01() * 0 + n.m11() * 0 + n.m21() * 1, n.m02() * 0 + n.m12() * 0 + n.m22() * 1);
        vc.addVertex(m, cx - hw, cy + hh, cz).setColor(ri, gi, bi, ai).setUv(0f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * 1, n.m01() * 0 + n.m11() * 0 + n.m21() * 1, n.m02() * 0 + n.m12() * 0 + n.m22() * 1);
        // The back face reverses winding: it goes top-left, top-right, bottom-right, bottom-left,
        // with UVs kept per corner so the texture lines up.
        vc.addVertex(m, cx - hw, cy + hh, cz).setColor(ri, gi, bi, ai).setUv(0f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * -1, n.m01() * 0 + n.m11() * 0 + n.m21() * -1, n.m02() * 0 + n.m12() * 0 + n.m22() * -1);
        vc.addVertex(m, cx + hw, cy + hh, cz).setColor(ri, gi, bi, ai).setUv(1f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * -1, n.m01() * 0 + n.m11() * 0 + n.m21() * -1, n.m02() * 0 + n.m12() * 0 + n.m22() * -1);
        vc.addVertex(m, cx + hw, cy - hh, cz).setColor(ri, gi, bi, ai).setUv(1f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * -1, n.m01() * 0 + n.m11() * 0 + n.m21() * -1, n.m02() * 0 + n.m12() * 0 + n.m22() * -1);
        vc.addVertex(m, cx - hw, cy - hh, cz).setColor(ri, gi, bi, ai).setUv(0f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(n.m00() * 0 + n.m10() * 0 + n.m20() * -1, n.m01() * 0 + n.m11() * 0 + n.m21() * -1, n.m02() * 0 + n.m12() * 0 + n.m22() * -1);
    }

    /** Heart-cut ruby: 14-point girdle, raised table, alternating bright bevels and a dark girdle. */
    private static EmiyaForgedMesh.BakedMesh buildFacetedRubyShieldHeart() {
        // Only the 14 girdle points are handwritten. The table, bevels and back half are all
        // derived from them, so editing the outline reshapes the whole gem.
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        // Heart outline in XY (half width ~0.22). Points ordered clockwise; notch at top.
        float[][] girdle = {
                {0.0f, 0.145f},     // top notch center
                {0.068f, 0.172f},   // right notch shoulder
                {0.145f, 0.150f},
                {0.198f, 0.088f},   // right belly start
                {0.214f, 0.005f},
                {0.194f, -0.095f},
                {0.128f, -0.205f},
                {0.0f, -0.320f},    // bottom tip
                {-0.128f, -0.205f},
                {-0.194f, -0.095f},
                {-0.214f, 0.005f},
                {-0.198f, 0.088f},  // left belly
                {-0.145f, 0.150f},
                {-0.068f, 0.172f}   // left notch shoulder
        };
        // Table = smaller inner heart scaled toward the center, set forward in Z.
        float[][] table = new float[girdle.length][2];
        // The table shrinks toward (0, cyCenter) by 0.6. For example, the bottom tip (0, -0.320)
        // maps to y = -0.032 + (-0.288 × 0.6) ≈ -0.205, and the top notch (0, 0.145) maps to about
        // 0.074.
        float cyCenter = -0.032f;
        for (int i = 0; i < girdle.length; i++) {
            table[i][0] = girdle[i][0] * 0.60f;
            table[i][1] = cyCenter + (girdle[i][1] - cyCenter) * 0.60f;
        }
        // The girdle band is 0.048 thick and both tables sit at ±0.096, so the gem bulges front
        // and back around a thin rim.
        float zGirdleFront = 0.024f, zGirdleBack = -0.024f, zTable = 0.096f;
        int[] colDeepCrimson = {152, 10, 28};
        int[] colBrightRuby = {224, 24, 52};
        int[] colFieryTable = {244, 62, 56};
        int[] colGirdleDark = {104, 6, 20};
        int[] colCenterAmber = {255, 134, 68};
        // Each edge i→j adds five faces: the girdle band, a front bevel, a front table triangle,
        // and the mirrored back bevel and triangle.
        int n = girdle.length;
        for (int i = 0; i < n; i++) {
            // The modulo joins the last point (index 13) back to the first, closing the outline.
            int j = (i + 1) % n;
            float gx0 = girdle[i][0], gy0 = girdle[i][1];
            float gx1 = girdle[j][0], gy1 = girdle[j][1];
            float tx0 = table[i][0], ty0 = table[i][1];
            float tx1 = table[j][0], ty1 = table[j][1];
            float midX = (gx0 + gx1) * 0.5f;
            // midX/midY is the edge midpoint measured from the heart centre. It is fed as the
            // trailing vector: scaled by 0.8 with z ±0.65 for bevels, and replaced by (0,0,±1) for
            // the table triangles.
            float midY = (gy0 + gy1) * 0.5f - cyCenter;
            // Girdle side band, darker than the table.
            b.addQuadGrad(gx0, gy0, zGirdleBack, colGirdleDark,
                    gx1, gy1, zGirdleBack, colGirdleDark,
                    gx1, gy1, zGirdleFront, colDeepCrimson,
                    gx0, gy0, zGirdleFront, colDeepCrimson,
                    228, midX, midY, 0f, (byte) 0);
            // Bevel facet (alternating bright/dark) from girdle to table.
            int[] bezelCol = (i & 1) == 0 ? colBrightRuby : colDeepCrimson;
            // With 14 points, bevel colours alternate cleanly around the seam: edge 13 is odd and
            // dark, edge 0 is even and bright.
            b.addQuadGrad(gx0, gy0, zGirdleFront, colDeepCrimson,
                    gx1, gy1, zGirdleFront, colDeepCrimson,
                    tx1, ty1, zTable, bezelCol,
                    tx0, ty0, zTable, bezelCol,
                    224, midX * 0.8f, midY * 0.8f, 0.65f, (byte) 0);
            // Front table shard rising to an amber center point.
            b.addTri(tx0, ty0, zTable, colFieryTable,
                    tx1, ty1, zTable, colFieryTable,
                    0f, cyCenter, zTable + 0.008f, colCenterAmber,
                    214, 0f, 0f, 1f, (byte) 0);
            // Mirrored back bevel and table shard.
            b.addQuadGrad(gx1, gy1, zGirdleBack, colGirdleDark,
                    gx0, gy0, zGirdleBack, colGirdleDark,
                    tx0, ty0, -zTable, bezelCol,
                    tx1, ty1, -zTable, bezelCol,
                    224, midX * 0.8f, midY * 0.8f, -0.65f, (byte) 0);
            // The back faces list their corners in the opposite order to the front. Mirroring in z
            // flips orientation, so this swap keeps them facing outward.
            b.addTri(tx1, ty1, -zTable, colFieryTable,
                    tx0, ty0, -zTable, colFieryTable,
                    0f, cyCenter, -(zTable + 0.008f), colCenterAmber,
                    214, 0f, 0f, -1f, (byte) 0);
        }
        return b.bake();
    }

    /** Glowing amber core inside the ruby, acting as its light source. */
    private static EmiyaForgedMesh.BakedMesh buildInnerAmberCore() {
        // The core is a double-sided elliptical cone fan, with 10 segments of 36° each.
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        int[] hotGold = {255, 224, 118};
        int[] deepAmber = {255, 112, 26};
        // The ellipse has radii 0.095 × 0.135 and apexes at z ±0.045. It fits inside the ruby's
        // 0.214 half-width and ±0.096 tables. For example, i = 0 yields (0.095, -0.045) and
        // (0.077, 0.034).
        float cy = -0.045f;
        int segs = 10;
        float rx = 0.095f, ry = 0.135f, rz = 0.045f;
        for (int i = 0; i < segs; i++) {
            float a0 = (float) (i * Math.PI * 2.0 / segs);
            float a1 = (float) ((i + 1) * Math.PI * 2.0 / segs);
            float x0 = Mth.cos(a0) * rx, y0 = cy + Mth.sin(a0) * ry;
            float x1 = Mth.cos(a1) * rx, y1 = cy + Mth.sin(a1) * ry;
            b.addTri(x0, y0, 0f, deepAmber, x1, y1, 0f, deepAmber,
                    0f, cy, rz, hotGold, 255, 0f, 0f, 1f, (byte) 0b111);
            // The back triangle swaps x0/x1 and negates rz to keep outward winding on the mirrored
            // cone.
            b.addTri(x1, y1, 0f, deepAmber, x0, y0, 0f, deepAmber,
                    0f, cy, -rz, hotGold, 255, 0f, 0f, -1f, (byte) 0b111);
        }
        return b.bake();
    }

    /** Silver prong arches, bail, stem and suspension loop. */
    private static EmiyaForgedMesh.BakedMesh buildSilverClaspAndBail() {
        // The outer loop runs side = -1 then +1, mirroring every arch part in X. Both arches start
        // at x = 0, so they meet at the top centre.
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        int[] silvHi = {224, 230, 240};
        int[] silvMid = {166, 174, 188};
        int[] silvLo = {102, 110, 124};
        for (int side = -1; side <= 1; side += 2) {
            // Prong arches along the upper edge of the heart, front and back.
            float[][] arch = {
                    {0.000f, 0.195f, 0.048f},
                    {0.052f, 0.198f, 0.052f},
                    {0.105f, 0.184f, 0.050f},
                    {0.152f, 0.158f, 0.046f},
                    {0.186f, 0.118f, 0.040f},
                    {0.204f, 0.072f, 0.032f}
            };
            // Six arch points give five tube segments per side, each duplicated front (+z) and
            // back (-z).
            for (int i = 0; i < arch.length - 1; i++) {
                // The first segment starts thicker, at 0.036, and the rest taper by 0.0038 per
                // step. For example, segment 0 runs from 0.036 to 0.0282, and segment 4 from
                // 0.0168 to 0.0130.
                float r0 = (i == 0 ? 0.036f : 0.032f - i * 0.0038f);
                float r1 = 0.032f - (i + 1) * 0.0038f;
                // The two radii per end are the base radius scaled by 0.90 and 0.72, giving a
                // non-circular cross-section.
                b.addTubeSegment(side * arch[i][0], arch[i][1], arch[i][2], r0 * 0.90f, r0 * 0.72f,
                        side * arch[i + 1][0], arch[i + 1][1], arch[i + 1][2], r1 * 0.90f, r1 * 0.72f,
                        8, silvHi, silvLo, 0xFF, (byte) 0b001);
                b.addTubeSegment(side * arch[i][0], arch[i][1], -arch[i][2], r0 * 0.90f, r0 * 0.72f,
                        side * arch[i + 1][0], arch[i + 1][1], -arch[i + 1][2], r1 * 0.90f, r1 * 0.72f,
                        8, silvHi, silvLo, 0xFF, (byte) 0b001);
                // Bridge bar spanning between the front and back arches.
                b.addTubeSegment(side * arch[i][0], arch[i][1] + 0.010f, 0f, r0 * 0.75f, arch[i][2] * 0.92f,
                        side * arch[i + 1][0], arch[i + 1][1] + 0.010f, 0f, r1 * 0.75f, arch[i + 1][2] * 0.92f,
                        8, silvMid, silvLo, 0xFF, (byte) 0b001);
            }
            // Small rings at the arch ends.
            b.addTorus(10, 6, side * 0.194f, 0.070f, 0.028f, 0.022f, 0.022f, 0.008f,
                    2, silvHi, silvLo, 0xFF, (byte) 0b001);
            // The rings sit at x ±0.194, y 0.070, near the last arch point (0.204, 0.072), capping
            // the arch ends front and back.
            b.addTorus(10, 6, side * 0.194f, 0.070f, -0.028f, 0.022f, 0.022f, 0.008f,
                    2, silvHi, silvLo, 0xFF, (byte) 0b001);
        }
        // Bail: two stacked frustums above the heart.
        b.addFrustum(12, 0f, 0.095f, 0f, 0.022f, 0.056f, 0f, 0.165f, 0f, 0.058f, 0.072f,
                silvHi, silvLo, 0xFF, (byte) 0b001);
        // The second frustum starts at y 0.165 with the same radii (0.058, 0.072) the first ends
        // with, so the two stack without a step.
        b.addFrustum(12, 0f, 0.165f, 0f, 0.058f, 0.072f, 0f, 0.228f, 0f, 0.044f, 0.056f,
                silvHi, silvMid, 0xFF, (byte) 0b001);
        for (int zSign = -1; zSign <= 1; zSign += 2) {
            float zBase = zSign * 0.068f;
            float zPeak = zSign * 0.088f;
            // min/max orders the z bounds for both signs. For the back side, zBase -0.068 and
            // zPeak -0.088 give z0 = -0.088 and z1 = -0.068, a plate 0.02 deep.
            float z0 = Math.min(zBase, zPeak), z1 = Math.max(zBase, zPeak);
            // Stem and cross bars on the front and back of the bail.
            b.addBox(-0.011f, 0.105f, z0, 0.011f, 0.212f, z1, silvHi, silvMid, 0xFF, (byte) 0b001);
            b.addBox(-0.040f, 0.162f, z0, 0.040f, 0.183f, z1, silvHi, silvMid, 0xFF, (byte) 0b001);
            b.addBox(-0.016f, 0.205f, z0, 0.016f, 0.218f, z1, silvHi, silvMid, 0xFF, (byte) 0b001);
            b.addBox(-0.015f, 0.100f, z0, 0.015f, 0.112f, z1, silvHi, silvMid, 0xFF, (byte) 0b001);
            // Side wings flanking the stem.
            b.addBox(-0.045f, 0.158f, z0, -0.035f, 0.187f, z1, silvHi, silvMid, 0xFF, (byte) 0b001);
            b.addBox( 0.035f, 0.158f, z0,  0.045f, 0.187f, z1, silvHi, silvMid, 0xFF, (byte) 0b001);
        }
        // Beveled ring between the bail and the suspension loop.
        b.addBeveledRing(12, 0.220f, 0.244f, 0.034f, 0.050f,
                silvHi, silvLo, 0xFF, (byte) 0b001);
        // Suspension loop made of three overlapping oval tori.
        b.addTorus(16, 8, -0.016f, 0.300f, 0.000f, 0.044f, 0.068f, 0.014f, 0,
                silvHi, silvLo, 0xFF, (byte) 0b001);
        // The two main tori are offset ±0.016 in X and the thinner third is centred, thickening
        // the loop at y 0.300.
        b.addTorus(16, 8, 0.016f, 0.300f, 0.000f, 0.044f, 0.068f, 0.014f, 0,
                silvHi, silvLo, 0xFF, (byte) 0b001);
        b.addTorus(14, 6, 0.000f, 0.300f, 0.000f, 0.038f, 0.062f, 0.010f, 0,
                silvMid, silvLo, 0xFF, (byte) 0b001);
        return b.bake();
    }

    /** Chain of oval links running up and out on both sides of the loop. */
    private static EmiyaForgedMesh.BakedMesh buildInterlockingChain() {
        // linksPerSide must be at least 2, because u divides by linksPerSide - 1. With 9 links, u
        // steps by 0.125 from 0 to 1.
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        int[] chHi = {216, 224, 236};
        int[] chLo = {112, 120, 134};
        int linksPerSide = 9;
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < linksPerSide; i++) {
                float u = i / (float) (linksPerSide - 1);
                // For u = 0 the link sits at (±0.018, 0.322, 0), just above the loop. For u = 1 it
                // sits at (±0.278, 0.602, ±0.020). The sine term bows the chain outward in the
                // middle.
                float lx = side * (0.018f + u * 0.260f + Mth.sin(u * (float) Math.PI) * 0.035f);
                float ly = 0.342f + u * 0.260f - (1 - u) * (1 - u) * 0.020f;
                float lz = side * Mth.sin(u * 2.2f) * 0.025f;
                // Alternate the link plane so neighbouring links interlock.
                int plane = (i % 2 == 0) ? 2 : 0;
                b.addTorus(10, 6, lx, ly, lz, 0.022f, 0.015f, 0.0062f,
                        plane, chHi, chLo, 0xFF, (byte) 0b001);
            }
        }
        return b.bake();
    }

    private static void applyDisplayTransform(PoseStack pose, ItemDisplayContext ctx) {
        // Moving to the centre of the unit item space first makes every later rotation and scale
        // pivot around the pendant's middle.
        pose.translate(0.5, 0.5, 0.5);
        switch (ctx) {
            // The GUI view applies Z, then Y, then X tilts for a three-quarter view and enlarges
            // by 1.16.
            case GUI -> {
                pose.translate(0.0, -0.05, 0.0);
                pose.mulPose(Axis.ZP.rotationDegrees(-20f));
                pose.mulPose(Axis.YP.rotationDegrees(22f));
                pose.mulPose(Axis.XP.rotationDegrees(14f));
                pose.scale(1.16f, 1.16f, 1.16f);
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                // sign mirrors the offset and yaw for the left hand. The sway oscillates ±4° with
                // a period of about 3 s (2π × 480 ms).
                float sign = ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND ? 1f : -1f;
                float sway = Mth.sin((System.currentTimeMillis() % 20000L) / 480f) * 4f;
                pose.translate(0.04 * sign, 0.05, -0.06);
                pose.mulPose(Axis.YP.rotationDegrees(-22f * sign));
                pose.mulPose(Axis.ZP.rotationDegrees(sway));
                pose.scale(0.82f, 0.82f, 0.82f);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                pose.translate(0.0, -0.10, 0.04);
                pose.mulPose(Axis.XP.rotationDegrees(16f));
                pose.scale(0.72f, 0.72f, 0.72f);
            }
            case GROUND -> {
                // On the ground, the pendant completes one full Y rotation every 12 s.
                float spin = (System.currentTimeMillis() % 12000L) / 12000f * 360f;
                pose.translate(0.0, 0.08, 0.0);
                pose.mulPose(Axis.YP.rotationDegrees(spin));
                pose.scale(0.86f, 0.86f, 0.86f);
            }
            // Every other context, such as FIXED or HEAD, turns the pendant 180° about Y and
            // scales it to 0.95.
            default -> {
                pose.mulPose(Axis.YP.rotationDegrees(180f));
                pose.scale(0.95f, 0.95f, 0.95f);
            }
        }
    }
}
