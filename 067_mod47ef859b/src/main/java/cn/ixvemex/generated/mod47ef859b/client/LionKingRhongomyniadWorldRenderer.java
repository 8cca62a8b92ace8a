/*
 * Draws a timed, layered world-space spell effect for every active cast, with the seconds elapsed
 * since each cast began as the one clock for all elements. renderForwardGlsl refreshes the cast
 * state, skips casts that are too far away, and shifts the pose by the camera so that all geometry
 * is built in world coordinates. It then runs a fixed chain of passes, each written to its own
 * RenderType and flushed before the next. The passes share the cone shape from computeUnifiedCone
 * and use smooth() windows as fade envelopes. All vertices go out through putQuadUV, which reads a
 * frame normal kept in static fields.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Every member is static and there is no instance state. The only mutable fields are frameNx,
 * frameNy and frameNz. They are written at the start of renderForwardGlsl and read by every quad
 * emitted afterwards, so the drawing helpers depend on being called from inside that method.
 */
public class LionKingRhongomyniadWorldRenderer {

    // -------- 纹理 ----------------------------------------
    private static final ResourceLocation TEX_SPIRAL_TOWER =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
                    "textures/misc/lion_king_spiral_tower.png");
    /**
     * Used only by the first pass for the sky funnel discs. The spiral tower texture above feeds
     * both the solid cone pass and the additive cone pass.
     */
    private static final ResourceLocation TEX_STORM_VORTEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
                    "textures/misc/lion_king_storm_vortex.png");
    private static final ResourceLocation TEX_GODRAY_CLOUD =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
                    "textures/misc/lion_king_godray_cloud.png");
    /**
     * Shared by pass 2, which uses a translucent blend, and pass 6, which uses an additive blend,
     * so the same image appears under two blend modes.
     */
    private static final ResourceLocation TEX_CHANT_AURORA =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
                    "textures/misc/lion_king_chant_aurora.png");
    /**
     * Bound for the pass that draws the roots, tower ribs and petals. Those shapes are drawn only
     * through putQuadGradient, which samples every vertex at UV (0.5, 0.5).
     */
    private static final ResourceLocation TEX_WHITE =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
                    "textures/misc/ea_white_pixel.png");

    // -------- 几何与可见距离 ------------------------------------
    private static final double SKY_FUNNEL_Y_OFF     = 224.0;  // 天空漏斗相对目标中心的高度
    /**
     * Compared against squared distances in isVisible, so 577600 stands for a 760-block radius
     * without taking a square root.
     */
    private static final double MAX_RENDER_DIST_SQR  = 760.0 * 760.0;

    /**
     * Scratch vector that ShaderCompatRenderTypes.extractUpNormal fills from the current normal
     * matrix each frame. Its components are then copied into the three fields below.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0f, 1f, 0f);
    /**
     * Normal written into every vertex by putQuadUV and passed to the lightning and ring helpers.
     * It starts as +Y and keeps the last frame's value until renderForwardGlsl overwrites it, so a
     * helper called outside that method emits the previous frame's normal.
     */
    private static float  frameNx = 0f;
    private static float  frameNy = 1f;
    private static float  frameNz = 0f;

    // 某一时刻统一圆锥（圣枪主体）的几何参数
    private record ConeGeom(
            boolean active,
            double yTop,
            double yBot,
            double tipY,
            double rTop,
            double rBot,
            double rAtGround,
            double rInnerTop,
            double rInnerBot,
            double tipCapHeight,
            double scrollV,
            double spinRad,
            float intensity,
            float impactFrac) {}

    /**
     * Builds the cone for time t in seconds, anchored at the target's Y. Outside 15.8 to 32.1 s it
     * returns an inactive record of zeros, and callers check active before reading any field. The
     * tip comes down through three chained lerps. emerge brings it from yTop − 18 to targetY + 56
     * by 22.3 s. strike drops it to targetY − 12 between 23.45 and 24.28 s. grind pushes it to
     * targetY − 148 by 29.6 s. Radii, texture scroll, spin and brightness all come from the same
     * t.
     */
    private static ConeGeom computeUnifiedCone(double t, double targetY) {
        if (t < 15.8 || t > 32.1) {
            return new ConeGeom(false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0f);
        }

        // Fixed top of the cone, 240 above the target, which is 16 above the funnel's base height
        // used by pass 1.
        double yTop = targetY + SKY_FUNNEL_Y_OFF + 16.0;
        double emerge = smooth(t, 15.80, 22.30);
        double strike = smooth(t, 23.45, 24.28);
        double grind  = smooth(t, 24.28, 29.60);
        float impactPulse = computeImpactPulse(t);

        // Worked example: at t = 22.3, emerge is 1 and strike and grind are 0, so tipY = targetY +
        // 56. At t = 15.8, emerge is 0 and the tip sits at targetY + 222, just 18 under yTop.
        double tipPoised = Mth.lerp(emerge, yTop - 18.0, targetY + 56.0);
        // Raising strike to the power 1.3 makes the plunge start more slowly and finish faster
        // than the plain smoothstep would.
        double tipAfterStrike = Mth.lerp(Math.pow(strike, 1.3), tipPoised, targetY - 12.0);
        double tipY = Mth.lerp(grind, tipAfterStrike, targetY - 148.0);

        double tipCapHeight = Mth.lerp(emerge, 6.0, 38.0);
        // yBot is the upper end of the tip cap. The main cone surfaces span yBot to yTop, and the
        // cap spans tipY to yBot.
        double yBot = tipY + tipCapHeight;
        // The floor of 8 keeps the ratios below from dividing by zero or by a very small length
        // when the tip is near the top.
        double totalLen = Math.max(8.0, yTop - tipY);

        double rTopPoised = Mth.lerp(emerge, 24.0, 124.0);
        // The widening to 154 runs over 23.45 to 25.00 s, which covers the strike. impactPulse is
        // above 1 only after 24.18 s, and it briefly inflates the radius after each impact.
        double rTop = Mth.lerp(smooth(t, 23.45, 25.00), rTopPoised, 154.0) * impactPulse;
        // rBot follows the same pow(f, 0.92) profile the drawing helpers use, where f is the
        // fraction of the length taken by the cap. At t = 23.0: totalLen = 240 − 56 = 184, cap =
        // 38 and rTop = 124, so rBot = 124 × (38/184)^0.92 ≈ 29. The floor of 1.2 keeps the cone
        // from collapsing to a point.
        double rBot = Math.max(1.2, rTop * Math.pow(Mth.clamp(tipCapHeight / totalLen, 0.01, 1.0), 0.92));

        // rAtGround stays 0 until the tip passes below targetY. After that it is the cone's radius
        // at ground height, and the contact rings, shockwaves and ground clouds start from it. At
        // t = 29.6, tipY = targetY − 148 and totalLen = 388, so fGround ≈ 0.381 and rAtGround ≈
        // rTop × 0.41. That is about 63 once the pulse has decayed to nearly 1.
        double rAtGround = 0.0;
        if (tipY < targetY) {
            double fGround = Mth.clamp((targetY - tipY) / totalLen, 0.0, 1.0);
            rAtGround = rTop * Math.pow(fGround, 0.92);
        }

        // The inner surfaces reuse the outer profile scaled by 0.72, so both layers keep the same
        // shape.
        double rInnerTop = rTop * 0.72;
        double rInnerBot = rBot * 0.72;
        double dt = t - 15.80;
        // From 23.45 s the scroll gains an extra 0.62 per second. Example at t = 25: scrollV = 9.2
        // × 0.52 + 1.55 × 0.62 ≈ 5.75.
        double plungeExtra = Math.max(0.0, t - 23.45) * 0.62;
        double scrollV = dt * 0.52 + plungeExtra;
        // The spin drifts steadily and picks up fixed offsets as strike and grind complete. At t =
        // 30 it is −14.2 × 0.28 − 0.55 − 3.10 ≈ −7.63 rad.
        double spinRad = -dt * 0.28 - strike * 0.55 - grind * 3.10;

        float fadeIn  = (float) smooth(t, 15.80, 17.80);
        float fadeOut = 1f - (float) smooth(t, 29.60, 32.05);
        float chargeBoost = 0.74f + 0.26f * (float) smooth(t, 18.0, 24.30);
        // Intensity is 0 at 15.8 s and again from 32.05 s on. chargeBoost lifts it from 0.74 to
        // 1.0 across 18.0 to 24.3 s, so the cone brightens while it charges.
        float intensity = Mth.clamp(fadeIn * fadeOut * chargeBoost, 0f, 1f);
        float impactFrac = (float) smooth(t, 24.14, 24.35);

        // active needs intensity above 0.004. Because of that, the very first and last instants
        // inside the time window already report the cone as inactive.
        return new ConeGeom(intensity > 0.004f, yTop, yBot, tipY, rTop, rBot,
                rAtGround, rInnerTop, rInnerBot, tipCapHeight, scrollV, spinRad,
                intensity, impactFrac);
    }

    // -------- 对外接口 -----------------------------------------
    public static boolean isForwardActive() {
        // Refreshes the clocks before reading the active list, the same order renderForwardGlsl
        // uses.
        ClientLionKingRhongomyniadState.updateClocks();
        return !ClientLionKingRhongomyniadState.getAllActive().isEmpty();
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {}

    public static void renderForwardGlsl(RenderLevelStageEvent event,
                                         PoseStack poseStack,
                                         Vec3 camPos) {
        // Returns before touching the pose or the buffers when nothing is active. The scan below
        // also returns when every cast is out of range, so in those frames there is no push, no
        // pop and no batch flush.
        ClientLionKingRhongomyniadState.updateClocks();
        if (ClientLionKingRhongomyniadState.getAllActive().isEmpty()) return;

        boolean anyVisible = false;
        for (ClientLionKingRhongomyniadState.CastInstance cast
                : ClientLionKingRhongomyniadState.getAllActive()) {
            if (isVisible(cast, camPos)) { anyVisible = true; break; }
        }
        if (!anyVisible) return;

        // Geometry is written into an immediate buffer source from ShaderCompatRenderTypes, and
        // each RenderType is flushed explicitly once its pass is done.
        MultiBufferSource.BufferSource bufferSource =
                ShaderCompatRenderTypes.worldImmediateBufferSource();

        poseStack.pushPose();
        // Translating by the negative camera position lets every pass emit absolute world
        // coordinates. mat is read after this translate and reused for all casts in the frame.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
        Matrix4f mat = poseStack.last().pose();
        Matrix3f normMat = poseStack.last().normal();
        // The up vector is taken from the normal matrix of this same pose and copied into the
        // static frame fields before any quad is written. putQuadUV and the lightning and ring
        // helpers read those fields.
        ShaderCompatRenderTypes.extractUpNormal(normMat, FRAME_UP);
        frameNx = FRAME_UP.x;
        frameNy = FRAME_UP.y;
        frameNz = FRAME_UP.z;

        try {
            for (ClientLionKingRhongomyniadState.CastInstance cast
                    : ClientLionKingRhongomyniadState.getAllActive()) {
                if (!isVisible(cast, camPos)) continue;

                // Every timing window in the passes is keyed off this one elapsed time for the
                // cast.
                double t = cast.getElapsedSeconds();
                // dissolve stays at 0 until 29.6 s and reaches 1 at 32.15 s. For example, at t =
                // 30.875, the midpoint, it is 0.5.
                float dissolve = t >= 29.60 ? (float) smooth(t, 29.60, 32.15) : 0f;
                // The context is opened for each cast and closed in the inner finally. That way
                // the material state is ended even if a pass throws, and it is ended before the
                // next cast begins its own context.
                AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.LION_KING,
                        (float) t, camPos, new Vec3(0.0, -1.0, 0.0), 0.12f, dissolve);
                try {
                    // Each pass gets its own RenderType and is flushed with endBatch right after
                    // it. So the draw order is exactly the pass order: storm funnel, the two dark
                    // layers, the white tower and petals, the solid cone, and then the additive
                    // bloom, aurora, rays, glows and details on top.
                    RenderType stormType = ShaderCompatRenderTypes.translucentTexture(TEX_STORM_VORTEX);
                    renderPass1StormCloudFunnel(bufferSource.getBuffer(stormType), mat, cast);
                    bufferSource.endBatch(stormType);

                    RenderType darkAuroraType = ShaderCompatRenderTypes.translucentTexture(TEX_CHANT_AURORA);
                    renderPass2TexturedDarkFury(bufferSource.getBuffer(darkAuroraType), mat, cast);
                    bufferSource.endBatch(darkAuroraType);

                    RenderType darkSolidType = ShaderCompatRenderTypes.translucentSolid();
                    renderPass3DarkContrast(bufferSource.getBuffer(darkSolidType), mat, cast, camPos);
                    bufferSource.endBatch(darkSolidType);

                    RenderType holyWhiteType = ShaderCompatRenderTypes.translucentEmissiveTexture(TEX_WHITE);
                    renderPass35WhiteTowerAndOrbitalPetals(bufferSource.getBuffer(holyWhiteType), mat, cast);
                    bufferSource.endBatch(holyWhiteType);

                    RenderType solidTowerType =
                            ShaderCompatRenderTypes.translucentEmissiveTexture(TEX_SPIRAL_TOWER);
                    renderPass4UnifiedSolidCone(bufferSource.getBuffer(solidTowerType), mat, cast);
                    bufferSource.endBatch(solidTowerType);

                    RenderType addTowerType =
                            ShaderCompatRenderTypes.additiveTexture(TEX_SPIRAL_TOWER);
                    renderPass5UnifiedAdditiveConeBloom(bufferSource.getBuffer(addTowerType), mat, cast);
                    bufferSource.endBatch(addTowerType);

                    RenderType addAuroraType =
                            ShaderCompatRenderTypes.additiveTexture(TEX_CHANT_AURORA);
                    renderPass6RefinedChantAuroraAndBridge(bufferSource.getBuffer(addAuroraType), mat, cast);
                    bufferSource.endBatch(addAuroraType);

                    RenderType rayCloudType =
                            ShaderCompatRenderTypes.additiveTexture(TEX_GODRAY_CLOUD);
                    renderPass8GodRaysAndClouds(bufferSource.getBuffer(rayCloudType), mat, cast, camPos);
                    bufferSource.endBatch(rayCloudType);

                    RenderType glowOrbType =
                            ShaderCompatRenderTypes.additiveGlow();
                    renderPass9RadialBlooms(bufferSource.getBuffer(glowOrbType), mat, cast, camPos);
                    bufferSource.endBatch(glowOrbType);

                    RenderType addSolidType =
                            ShaderCompatRenderTypes.additiveSolid();
                    renderPass10CrispAdditiveDetails(bufferSource.getBuffer(addSolidType), mat, cast, camPos);
                    bufferSource.endBatch(addSolidType);
                } finally {
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
        } finally {
            // The final flush and pop run even after an exception, which keeps the PoseStack
            // balanced for the rest of the frame.
            bufferSource.endBatch();
            poseStack.popPose();
        }
    }

    /**
     * A cast counts as visible while the camera is within 760 blocks of either its origin or its
     * target. So a long-range cast still renders when only one of its two ends is near the camera.
     */
    private static boolean isVisible(ClientLionKingRhongomyniadState.CastInstance cast, Vec3 camPos) {
        return cast.origin.distanceToSqr(camPos) <= MAX_RENDER_DIST_SQR
            || cast.targetCenter.distanceToSqr(camPos) <= MAX_RENDER_DIST_SQR;
    }

    // =========================================================
    //  第一遍：天空风暴漏斗云
    // =========================================================
    private static void renderPass1StormCloudFunnel(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast) {
        // Two parts. A small lead funnel sits above the caster's origin from 1.2 to 16.5 s. Then
        // the four-layer storm funnel sits over the target from 8.5 to 36.2 s.
        double t = cast.getElapsedSeconds();
        Vec3 o  = cast.origin;
        Vec3 tc = cast.targetCenter;

        if (t >= 1.20 && t <= 16.50) {
            // Rises over 1.2 to 5.2 s and falls over 12 to 16.5 s. Alpha peaks at 155 and is
            // capped at 175.
            float leadEnv = (float)(smooth(t, 1.20, 5.20) * (1.0 - smooth(t, 12.0, 16.5)));
            if (leadEnv > 0.01f) {
                drawTexturedFunnelDisc(vc, mat, o.x, o.y + 84.0, o.y + 108.0, o.z,
                        8.0, 115.0, t * 0.16, 36,
                        170, 118, 225, Mth.clamp((int)(155 * leadEnv), 0, 175));
            }
        }

        if (t >= 8.50 && t <= 36.20) {
            float openEnv  = (float) smooth(t, 8.50, 17.60);
            float closeFrac = 1f - (float) smooth(t, 30.80, 36.00);
            float env       = openEnv * closeFrac;
            // This return comes after the lead funnel has been drawn, so it only skips the storm
            // layers.
            if (env <= 0.01f) return;

            double baseSkyY = tc.y + SKY_FUNNEL_Y_OFF;
            // scale grows from 0.30 to 1.0 while the funnel opens and shrinks toward 0.10 while it
            // closes. At t = 33.4, closeFrac is 0.5, so scale = 1 × 0.55 and layer 0 has an outer
            // radius of 167.75.
            double scale    = (0.30 + 0.70 * openEnv) * (0.10 + 0.90 * closeFrac);

            // Parallel arrays indexed by layer: outer radius, height offset from baseSkyY, how far
            // the inner edge dips below the outer edge, spin rate, and alpha weight. All five must
            // keep four entries to match the loop bound.
            double[] radii     = { 305.0, 255.0, 205.0, 158.0 };
            double[] yOffsets  = {  30.0,   8.0, -16.0, -40.0 };
            double[] funnelDip = {  32.0,  42.0,  48.0,  42.0 };
            double[] speeds    = {  0.14,  -0.20,  0.28, -0.36 };
            float[]  alphas    = {  0.88f, 0.94f,  0.90f, 0.78f };

            // goldBoost moves green from 222 to 248 and blue from 212 to 220 over 18 to 24 s, then
            // back over 29.5 to 32 s.
            float goldBoost = (float)(smooth(t, 18.0, 24.0) * (1.0 - smooth(t, 29.50, 32.0)));
            int cr = 255;
            int cg = (int) Mth.lerp(goldBoost, 222f, 248f);
            int cb = (int) Mth.lerp(goldBoost, 212f, 220f);

            for (int layer = 0; layer < 4; layer++) {
                double rOuter = radii[layer] * scale;
                // The inner radius is 13% of the outer one, which leaves an open hole at the
                // centre. Both radii shrink together with scale.
                double rInner = rOuter * 0.13;
                double yOuter = baseSkyY + yOffsets[layer];
                // The dip deepens as the funnel opens. At openEnv 0 only 45% of funnelDip is
                // applied, and at 1 the full amount is.
                double yInner = yOuter - funnelDip[layer] * (0.45 + 0.55 * openEnv);
                double spin   = t * speeds[layer] + layer * 1.10;
                // Alpha is clamped to 248. Layer 1 at full envelope gives 255 × 0.94 ≈ 239.
                int a = Mth.clamp((int)(255 * alphas[layer] * env), 0, 248);
                drawTexturedFunnelDisc(vc, mat, tc.x, yInner, yOuter, tc.z,
                        rInner, rOuter, spin, 44, cr, cg, cb, a);
            }
        }
    }

    // =========================================================
    //  第二、三遍：暗色对比层
    // =========================================================
    private static void renderPass2TexturedDarkFury(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast) {
        // Dark translucent layers that sit under the bright ones. A brief dark ground ring appears
        // at the origin from 4.70 to 6.75 s. Paired dark columns surround the caster from 10.20 to
        // 22.95 s. A dark shell lies just outside the cone from 17.80 to 31.20 s.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;

        // 施法点地面的暗色扩散环
        if (t >= 4.70 && t <= 6.75) {
            // u is linear from 0 to 1 over the 2.05 s window and sets the ring size. peelEnv only
            // controls the fade.
            double u = Mth.clamp((t - 4.70) / 2.05, 0.0, 1.0);
            float peelEnv = (float)(smooth(t, 4.70, 4.86) * (1.0 - smooth(t, 5.45, 6.75)));
            if (peelEnv > 0.01f) {
                // pow(u, 0.58) makes the ring spread fast at first. At u = 0.5 the mid radius is 8
                // + 0.669 × 28 ≈ 26.7.
                double rMid = 8.0 + Math.pow(u, 0.58) * 28.0;
                double bandW = 9.0 + u * 10.0;
                drawTexturedHorizontalBandRing(vc, mat, o.x, o.y + 0.18, o.z, rMid, bandW,
                        48, t * 0.45, 148, 12, 26, Mth.clamp((int)(185 * peelEnv), 0, 198));
                // The second ring is smaller, narrower, dimmer, and spins the other way.
                drawTexturedHorizontalBandRing(vc, mat, o.x, o.y + 0.28, o.z, rMid * 0.72,
                        bandW * 0.65, 44, -t * 0.55, 42, 6, 36, Mth.clamp((int)(135 * peelEnv), 0, 150));
            }
        }

        // 施法者周身的暗色竖直光柱
        if (t >= 10.20 && t <= 22.95) {
            float furyEnv = (float)(smooth(t, 10.20, 12.00) * (1.0 - smooth(t, 22.00, 22.95)));
            // This damping factor dips to 0.45 from about 15.3 to 17.6 s, dimming the columns for
            // that stretch. Passes 5, 6 and 10 have the same dip shape but go down only to 0.55.
            float birdDamp = 1.0f - 0.55f * (float)(smooth(t, 14.60, 15.30) * (1.0 - smooth(t, 17.60, 18.40)));
            float env = furyEnv * birdDamp;
            if (env > 0.01f) {
                // Both columns are 192 tall and widen from a narrow base to a wider top. That is
                // because the cylinder helper is the cone helper, so an rBot different from rTop
                // gives a taper.
                double h = 192.0;
                // 暗红内层
                drawTexturedVerticalCylinder(vc, mat, cp.x, cp.y + 3.4, cp.z, h,
                        0.38, 2.35, 28, 14, 2.0, 5.2, -t * 1.85, t * 0.92,
                        138, 10, 24, Mth.clamp((int)(192 * env), 0, 204),
                        92, 5, 20, Mth.clamp((int)(108 * env), 0, 124));
                // 深紫外层
                drawTexturedVerticalCylinder(vc, mat, cp.x, cp.y + 3.4, cp.z, h,
                        0.58, 3.45, 28, 14, 3.0, 4.4, -t * 2.25, -t * 1.18,
                        28, 6, 52, Mth.clamp((int)(176 * env), 0, 188),
                        18, 4, 38, Mth.clamp((int)(82 * env), 0, 98));
            }
        }

        // 统一圆锥外侧的暗色外壳
        ConeGeom cone = computeUnifiedCone(t, tc.y);
        // The shell uses the cone's own yBot, yTop and radii enlarged by 3%, with the scroll and
        // spin scaled and the spin reversed. Because of that it follows the cone as the cone
        // moves.
        if (cone.active && t >= 17.80 && t <= 31.20) {
            float dread = (float)(smooth(t, 17.80, 20.50) * (1.0 - smooth(t, 28.50, 31.20)));
            // Scaled down to 42% so the shell stays a faint darkening. The peak base alpha becomes
            // about 145 × 0.42 ≈ 61.
            dread *= 0.42f;
            if (dread > 0.01f) {
                drawTexturedVerticalCylinder(vc, mat, tc.x, cone.yBot, tc.z,
                        cone.yTop - cone.yBot, cone.rBot * 1.03, cone.rTop * 1.03,
                        40, 12, 4.0, 3.0, cone.scrollV * 0.9, -cone.spinRad * 1.2,
                        68, 6, 30, Mth.clamp((int)(145 * dread), 0, 160),
                        24, 4, 44, Mth.clamp((int)(95 * dread), 0, 115));
            }
        }
    }

    private static void renderPass3DarkContrast(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast,
            Vec3 camPos) {
        // Dark contrast details: ground bolts at the origin, rising dark bolts around the caster,
        // an eclipse disc in the cone tip, repeating dark rings after impact, and a dark haze in
        // the crater.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;
        // Computed once here. Only the eclipse disc reads it; the other groups in this pass depend
        // only on t.
        ConeGeom cone = computeUnifiedCone(t, tc.y);

        // 施法点地面的暗色闪电
        if (t >= 4.70 && t <= 6.85) {
            // u is linear over 2.15 s and sets how far each bolt reaches, from 8 at the start to
            // 32 at the end.
            double u = Mth.clamp((t - 4.70) / 2.15, 0.0, 1.0);
            float env = (float)(smooth(t, 4.70, 4.88) * (1.0 - smooth(t, 5.55, 6.85)));
            double reach = 8.0 + Math.pow(u, 0.56) * 24.0;
            for (int b = 0; b < 8; b++) {
                // Eight bolts at 45° steps. The (b % 2) and (b % 3) terms change the start and end
                // heights between neighbouring bolts.
                double ba = b * PI_D / 4.0 + 0.18;
                Vec3 p0 = o.add(Math.cos(ba) * 2.6, 0.9 + (b % 2) * 0.8, Math.sin(ba) * 2.6);
                Vec3 p1 = o.add(Math.cos(ba + 0.12) * reach, 0.8 + (b % 3) * 2.6, Math.sin(ba + 0.12) * reach);
                ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                        p0, p1,
                        0.95, 8, t * 18.0 + b * 6.3, 0.26, false,
                        b % 2 == 0 ? 0.52f : 0.18f, 0.02f, b % 2 == 0 ? 0.09f : 0.26f, 0.86f * env);
            }
        }

        // 施法者周身向上的暗色闪电
        if (t >= 10.50 && t <= 22.85) {
            float env = (float)(smooth(t, 10.50, 12.20) * (1.0 - smooth(t, 22.00, 22.85)));
            for (int b = 0; b < 4; b++) {
                // Four bolts 90° apart, all turning at 2.6 rad/s. Each one ends 1.85 rad further
                // round and rises higher with b, from 38 up to 74 above the caster.
                double ba = b * PI_D / 2.0 + t * 2.6;
                Vec3 p0 = cp.add(Math.cos(ba) * 0.48, 4.2 + b * 4.0, Math.sin(ba) * 0.48);
                Vec3 p1 = cp.add(Math.cos(ba + 1.85) * 2.15, 38.0 + b * 12.0, Math.sin(ba + 1.85) * 2.15);
                ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                        p0, p1,
                        0.85, 9, t * 15.0 + b * 7.3, 0.25, false,
                        b % 2 == 0 ? 0.50f : 0.16f, 0.02f, b % 2 == 0 ? 0.09f : 0.28f, 0.82f * env);
            }
        }

        // 圆锥尖前的日蚀暗盘
        if (cone.active && t >= 20.40 && t <= 23.25) {
            float sing = (float)(smooth(t, 20.40, 21.50) * (1.0 - smooth(t, 22.82, 23.25)));
            // Sits 65% of the cap height below yBot, which puts it inside the tip cap.
            Vec3 eclipsePos = new Vec3(tc.x, cone.yBot - cone.tipCapHeight * 0.65, tc.z);
            // The inner colour is fully dark at the centre and the outer alpha is 0, so the disc
            // fades out toward its rim. Its radius follows sing up to 54.
            drawBillboardDiscSolid(vc, mat, camPos, eclipsePos, 54.0 * sing, 44,
                    5, 3, 14, Mth.clamp((int)(242 * sing), 0, 246),
                    24, 6, 38, 0);
        }

        // 冲击后目标处循环外扩的暗色环
        if (t >= 24.16 && t <= 31.80) {
            float env = (float)(smooth(t, 24.16, 24.48) * (1.0 - smooth(t, 29.60, 31.80)));
            for (int w = 0; w < 6; w++) {
                // Each of the six rings loops its own cycle, with a period of 1/0.52 ≈ 1.92 s,
                // staggered by 1/6. At t = 25.16, ring 0 has cyc = 0.52 and ring 3 has cyc ≈ 0.02.
                double cyc = ((t - 24.16) * 0.52 + w * 0.167) % 1.0;
                // The radius sweeps from 32 to 280 with pow 0.62 easing. The sin(cyc π) fade is 0
                // at both ends, so the jump from cyc 1 back to 0 happens at zero alpha.
                double rMid = 32.0 + Math.pow(cyc, 0.62) * 248.0;
                double bandW = 14.0 + cyc * 18.0;
                // The rings alternate over three heights: 4, 36 and 68 above the target.
                double yPos = tc.y + 4.0 + (w % 3) * 32.0;
                float fade = (float) Math.sin(cyc * PI_D) * env;
                int a = Mth.clamp((int)(142 * fade), 0, 158);
                if (a > 4)
                    drawHorizontalFeatheredRing(vc, mat, tc.x, yPos, tc.z, rMid, bandW,
                            56, 14, 8, 28, a);
            }
        }

        // 坑底暗雾
        if (t >= 29.80 && t <= 36.88) {
            float haze = (float)(smooth(t, 29.80, 32.0) * (1.0 - smooth(t, 35.60, 36.88)));
            if (haze > 0.01f) {
                // A dark disc 34 below the target whose rim is fully transparent.
                drawHorizontalDiscSolid(vc, mat, tc.x, tc.y - 34.0, tc.z, 96.0,
                        48, 8, 6, 10, Mth.clamp((int)(172 * haze), 0, 182),
                        8, 6, 10, 0);
            }
        }
    }


    // =========================================================
    //  白色根塔 + 环绕施法者的轨道花瓣板
    // =========================================================
    private static void renderPass35WhiteTowerAndOrbitalPetals(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast) {
        // White roots and tower ribs at the origin (0.60 to 18.80 s), then three tiers of petal
        // plates orbiting the caster, whose opening comes from the cast.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();

        if (t >= 0.60 && t <= 18.80) {
            float fadeIn  = (float) smooth(t, 0.60, 2.20);
            float fadeOut = 1.0f - (float) smooth(t, 16.40, 18.80);
            float env = fadeIn * fadeOut;
            if (env > 0.01f) {
                // growth reaches 0.42 by 3.6 s, holds until 4.65 s, then reaches 1.0 by 6.5 s. The
                // heights of both the roots and the tower scale with it.
                double growth = 0.42 * smooth(t, 0.60, 3.60) + 0.58 * smooth(t, 4.65, 6.50);

                // 12 条带刺的白色螺旋根
                for (int rIdx = 0; rIdx < 12; rIdx++) {
                    // Twelve roots at 30° steps, with odd ones shifted by 0.14 rad. The mod 3 and
                    // mod 4 terms vary each root's base radius, flare, height, twist direction and
                    // thickness without any random source.
                    double baseAng = rIdx * (PI_D / 6.0) + (rIdx % 2) * 0.14;
                    double rBase = 10.5 + (rIdx % 3) * 4.2;
                    double rTop  = rBase + 5.5 + (rIdx % 4) * 2.4;
                    // Example: root 3 has maxH = (32 + 3 × 11.5) × growth = 66.5 × growth.
                    double maxH  = (32.0 + (rIdx % 4) * 11.5) * growth;
                    double twist = ((rIdx % 2 == 0) ? 1.0 : -1.0) * (0.95 + (rIdx % 3) * 0.28);
                    double thickBase = 0.85 + (rIdx % 3) * 0.26;
                    int aRoot = Mth.clamp((int)(228 * env), 0, 238);
                    drawWhiteSpiralTreeRootWithThorns(vc, mat, o.x, o.y - 0.5, o.z,
                            rBase, rTop, maxH, baseAng, twist, thickBase, rIdx, aRoot);
                }

                // 白塔的 8 条竖肋
                int aTower = Mth.clamp((int)(136 * env * growth), 0, 152);
                // The ribs fade with growth as well as env. So while growth holds at 0.42, their
                // alpha is at most about 57.
                if (aTower > 5) {
                    double towerH = 116.0 * growth;
                    for (int rib = 0; rib < 8; rib++) {
                        // Eight ribs at 45° steps, turning slowly. (ca, sa) is the outward
                        // direction and (tx, tz) is the tangent along the ring.
                        double ang = rib * (PI_D / 4.0) + 0.20 + t * 0.015;
                        double ca = Math.cos(ang), sa = Math.sin(ang);
                        double tx = -sa, tz = ca;
                        double radB = 34.0 + (rib % 2) * 6.0;
                        double radT = 26.0 + (rib % 2) * 5.0;
                        // Half-widths of each rib: 3.2 at the base, narrowing to 1.4 at the top.
                        double wB = 3.2, wT = 1.4;
                        double cxB = o.x + ca * radB;
                        double czB = o.z + sa * radB;
                        double cxT = o.x + ca * radT;
                        double czT = o.z + sa * radT;
                        // The crest points are pulled toward the axis, by 0.95 at the base and
                        // 0.45 at the top. That makes each rib a shallow ridge rather than a flat
                        // strip.
                        double crestBX = cxB - ca * 0.95;
                        double crestBZ = czB - sa * 0.95;
                        double crestTX = cxT - ca * 0.45;
                        double crestTZ = czT - sa * 0.45;
                        // putQuadGradient gives the first two vertices colour A and the last two
                        // colour B. Here the outer edge is transparent and the crest carries
                        // aTower, and the second quad mirrors this, so each rib is bright along
                        // its spine.
                        putQuadGradient(vc, mat,
                                cxB - tx * wB, o.y - 1.0, czB - tz * wB,
                                cxT - tx * wT, o.y + towerH, czT - tz * wT,
                                crestTX, o.y + towerH, crestTZ,
                                crestBX, o.y - 1.0, crestBZ,
                                228, 240, 255, 0, 255, 255, 248, aTower);
                        putQuadGradient(vc, mat,
                                crestBX, o.y - 1.0, crestBZ,
                                crestTX, o.y + towerH, crestTZ,
                                cxT + tx * wT, o.y + towerH, czT + tz * wT,
                                cxB + tx * wB, o.y - 1.0,      czB + tz * wB,
                                255, 255, 248, aTower, 224, 238, 255, 0);
                    }
                }
            }
        }

        // 三层环绕施法者的轨道花瓣板，张开程度取自施法状态
        if ((t >= 6.40 && t <= 23.15) || (t >= 31.20 && t <= 34.45)) {
            // Two windows. Before 23.15 s the plates fade out over 22.35 to 23.15 s. In the second
            // window they fade back in over 31.2 to 32.1 s and out over 34.25 to 34.45 s.
            float castFade = (t <= 23.15) ?
                    (1.0f - (float) smooth(t, 22.35, 23.15)) :
                    (float)(smooth(t, 31.20, 32.10) * (1.0 - smooth(t, 34.25, 34.45)));
            if (castFade > 0.01f) {
                // Arrays indexed by tier. Every one holds three entries to match the tier loop,
                // and the middle tier has the widest, longest and most numerous plates.
                double[] yOffs = { 11.6, 7.5, 3.9 };
                double[] rOpen = {  5.8, 8.4, 5.2 };
                double[] pLen  = {  2.6, 3.5, 2.4 };
                double[] pWid  = {  0.72, 0.92, 0.68 };
                double[] speeds = { 1.85, -1.45, 2.05 };
                int[] counts = { 14, 16, 12 };

                for (int tier = 0; tier < 3; tier++) {
                    // The opening factor comes from the cast, and the geometry is linear in it.
                    // For example, the radius is 1.35 at f = 0 and rOpen[tier] at f = 1.
                    float f = cast.getTierOpenFactor(tier);
                    if (f <= 0.015f) continue;
                    double cy = cp.y + yOffs[tier];
                    double rad = Mth.lerp(f, 1.35, rOpen[tier]);
                    double len = pLen[tier] * (0.45 + 0.55 * f);
                    double wid = pWid[tier] * (0.50 + 0.50 * f);
                    double flare = 0.42 * f;
                    // f × 1.45 is capped at 1, so the plate alpha reaches full strength once f is
                    // about 0.69.
                    int aPlate = Mth.clamp((int)(244 * Math.min(1.0f, f * 1.45f) * castFade), 0, 250);
                    if (aPlate <= 4) continue;
                    int n = counts[tier];
                    for (int i = 0; i < n; i++) {
                        // Plates are spaced 2π/n apart and orbit at the tier's speed. The middle
                        // tier turns the opposite way from the other two.
                        double ang = i * (6.283185307179586 / n) + t * speeds[tier];
                        double ca = Math.cos(ang), sa = Math.sin(ang);
                        double tx = -sa, tz = ca;
                        double cx = cp.x + ca * rad;
                        double cz = cp.z + sa * rad;
                        // flare tilts each plate. Its top leans out by len × flare and its bottom
                        // leans in by 45% of that, but never closer than 0.8 to the axis.
                        double topR = rad + len * flare;
                        double botR = Math.max(0.8, rad - len * flare * 0.45);
                        double topX = cp.x + ca * topR;
                        // The plate's top is 58% of len above its centre line and its bottom is
                        // 42% below.
                        double topY = cy + len * 0.58;
                        double topZ = cp.z + sa * topR;
                        double botX = cp.x + ca * botR;
                        double botY = cy - len * 0.42;
                        double botZ = cp.z + sa * botR;
                        double lx = cx - tx * wid;
                        double lz = cz - tz * wid;
                        double rx = cx + tx * wid;
                        double rz = cz + tz * wid;
                        // 花瓣正面的两片斜面：左侧亮白，右侧冷白
                        double bevelDepth = wid * 0.24;
                        double midOutX = cx + ca * bevelDepth;
                        double midOutY = cy - bevelDepth * flare * 0.45;
                        double midOutZ = cz + sa * bevelDepth;
                        putQuadGradient(vc, mat,
                                botX, botY, botZ,
                                midOutX, midOutY, midOutZ,
                                topX, topY, topZ,
                                lx, cy, lz,
                                244, 250, 255, aPlate,
                                255, 255, 255, aPlate);
                        putQuadGradient(vc, mat,
                                botX, botY, botZ,
                                rx, cy, rz,
                                topX, topY, topZ,
                                midOutX, midOutY, midOutZ,
                                204, 220, 242, aPlate,
                                232, 242, 254, aPlate);

                        // 略向外推出的金色棱芯
                        double gPush = bevelDepth + 0.055;
                        // The gold core sits 0.055 further out than the bevel and is 22% as wide.
                        // Small outward offsets of 0.02 to 0.05 place it over the white faces
                        // rather than inside them.
                        double gWid = wid * 0.22;
                        double gMidX = cx + ca * gPush;
                        double gMidY = midOutY;
                        double gMidZ = cz + sa * gPush;
                        double gLX = midOutX - tx * gWid + ca * 0.020;
                        double gLZ = midOutZ - tz * gWid + sa * 0.020;
                        double gRX = midOutX + tx * gWid + ca * 0.020;
                        double gRZ = midOutZ + tz * gWid + sa * 0.020;
                        double gBotX = botX + ca * 0.050;
                        double gBotY = botY + len * 0.10;
                        double gBotZ = botZ + sa * 0.050;
                        double gTopX = topX + ca * 0.050;
                        double gTopY = topY - len * 0.06;
                        double gTopZ = topZ + sa * 0.050;
                        putQuadGradient(vc, mat,
                                gBotX, gBotY, gBotZ,
                                gMidX, gMidY, gMidZ,
                                gTopX, gTopY, gTopZ,
                                gLX, cy, gLZ,
                                255, 234, 134, aPlate,
                                255, 250, 206, aPlate);
                        putQuadGradient(vc, mat,
                                gBotX, gBotY, gBotZ,
                                gRX, cy, gRZ,
                                gTopX, gTopY, gTopZ,
                                gMidX, gMidY, gMidZ,
                                228, 178, 66, aPlate,
                                252, 224, 114, aPlate);

                        // The inner strip is pushed 0.05 toward the axis and is 14% of the plate
                        // width. It uses 72% of the plate alpha, capped at 200.
                        double inPush = -0.05;
                        double inW = wid * 0.14;
                        int aIn = Mth.clamp((int)(aPlate * 0.72f), 0, 200);
                        // 内侧一条极窄的淡青绿断面
                        putQuadGradient(vc, mat,
                                botX + ca * inPush, botY + len * 0.18, botZ + sa * inPush,
                                cx + ca * inPush + tx * inW, cy, cz + sa * inPush + tz * inW,
                                topX + ca * inPush, topY - len * 0.14, topZ + sa * inPush,
                                cx + ca * inPush - tx * inW, cy, cz + sa * inPush - tz * inW,
                                134, 255, 204, aIn, 238, 255, 246, aIn);
                    }
                }
            }
        }
    }

    // =========================================================
    //  统一实心圆锥
    // =========================================================
    private static void renderPass4UnifiedSolidCone(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast) {
        // Draws the solid body of the cone as an inner layer, an outer layer and a tip cap, all
        // sized from computeUnifiedCone.
        double t = cast.getElapsedSeconds();
        Vec3 tc = cast.targetCenter;
        ConeGeom c = computeUnifiedCone(t, tc.y);
        // Nothing is drawn while the cone is inactive, and the check below also skips it when
        // shorter than 4.
        if (!c.active) return;

        double activeH = c.yTop - c.yBot;
        if (activeH < 4.0) return;

        // 内层锥：反向旋转
        double vTiles = Math.max(1.4, activeH / 76.0);
        // vTiles is activeH/76 with a floor of 1.4. At t = 23.0 the active height is 240 − 94 =
        // 146, which gives about 1.92. The inner layer spins the opposite way at 1.3× and scrolls
        // 1.25× faster.
        drawTexturedSpiralCone(vc, mat, tc.x, c.yBot, tc.z,
                activeH,
                c.rInnerBot, c.rInnerTop,
                56, 20,
                3.0, vTiles * 0.90, c.scrollV * 1.25, -c.spinRad * 1.30,
                255, 250, 224, Mth.clamp((int)(240 * c.intensity), 0, 244),
                248, 224, 146, Mth.clamp((int)(232 * c.intensity), 0, 240));

        // 外层锥
        drawTexturedSpiralCone(vc, mat, tc.x, c.yBot, tc.z,
                activeH,
                c.rBot, c.rTop,
                64, 28,
                4.0, vTiles * 1.25, c.scrollV, c.spinRad,
                255, 250, 214, Mth.clamp((int)(248 * c.intensity), 0, 252),
                236, 184,  72, Mth.clamp((int)(244 * c.intensity), 0, 248));

        // 锥尖
        if (c.tipCapHeight > 1.5) {
            // The cap spans tipY to yBot + 2, narrowing from just over rBot down to 0.45. So it
            // overlaps the bottom ring of the main cone.
            drawTexturedSpiralCone(vc, mat, tc.x, c.yBot - c.tipCapHeight, tc.z,
                    c.tipCapHeight + 2.0, 0.45, c.rBot * 1.02,
                    48, 8,
                    3.0, 0.85, c.scrollV, c.spinRad,
                    255, 255, 248, Mth.clamp((int)(242 * c.intensity), 0, 248),
                    255, 248, 208, Mth.clamp((int)(248 * c.intensity), 0, 252));
        }

    }

    // =========================================================
    //  加法辉光圆锥
    // =========================================================
    private static void renderPass5UnifiedAdditiveConeBloom(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast) {
        // Additive bloom: a thin light column above the caster, then a glow shell, raised spiral
        // ridges and a tip glow around the cone.
        double t = cast.getElapsedSeconds();
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;

        // 施法者头顶升起的细光柱
        if (t >= 4.75 && t <= 22.90) {
            // The column grows to 192 tall over 4.75 to 6.80 s, starting 3 above the caster.
            float env = (float)(smooth(t, 4.75, 5.45) * (1.0 - smooth(t, 21.95, 22.90)));
            float birdDamp = 1.0f - 0.45f * (float)(smooth(t, 14.60, 15.20) * (1.0 - smooth(t, 17.60, 18.40)));
            double h = 192.0 * smooth(t, 4.75, 6.80);
            drawTexturedSpiralCone(vc, mat, cp.x, cp.y + 3.0, cp.z,
                    h, 0.46, 2.85,
                    32, 14,
                    2.0, 4.5, -t * 1.72, t * 0.78,
                    255, 254, 236, Mth.clamp((int)(152 * env * birdDamp), 0, 168),
                    255, 224, 142, Mth.clamp((int)(78 * env * birdDamp), 0, 96));
        }

        // The cone parts are skipped when the cone is inactive, but the column above has already
        // been drawn by this point.
        ConeGeom c = computeUnifiedCone(t, tc.y);
        if (!c.active) return;

        double activeH = c.yTop - c.yBot;
        if (activeH < 4.0) return;

        // 略大于实心圆锥的辉光外壳
        double vTiles = Math.max(1.4, activeH / 70.0);
        // The glow shell sits 3% outside the solid cone's bottom radius and 2.5% outside its top,
        // and uses a divisor of 70 for vTiles.
        drawTexturedSpiralCone(vc, mat, tc.x, c.yBot, tc.z,
                activeH,
                c.rBot * 1.030, c.rTop * 1.025,
                64, 26,
                4.0, vTiles * 1.25, c.scrollV, c.spinRad,
                255, 252, 224, Mth.clamp((int)(176 * c.intensity), 0, 194),
                255, 212,  92, Mth.clamp((int)(132 * c.intensity), 0, 148));

        // 4 条凸起的螺旋棱脊
        drawRaisedConicalSpiralRidges(vc, mat, tc.x, c.yBot, tc.z,
                activeH, c.rBot * 1.04, c.rTop * 1.035,
                c.spinRad, c.intensity);

        // 锥尖辉光
        if (c.tipCapHeight > 1.5) {
            // The tip glow starts 8% of the cap height lower and is 12% taller than the solid cap,
            // so it covers the end of the cap.
            drawTexturedSpiralCone(vc, mat, tc.x, c.yBot - c.tipCapHeight * 1.08, tc.z,
                    c.tipCapHeight * 1.12, 0.35, c.rBot * 1.06,
                    48, 8,
                    3.0, 0.85, c.scrollV, c.spinRad,
                    255, 255, 248, Mth.clamp((int)(210 * c.intensity), 0, 226),
                    255, 248, 206, Mth.clamp((int)(172 * c.intensity), 0, 188));
        }
    }

    // =========================================================
    //  施法者光柱 + 通往目标上空的极光桥
    // =========================================================
    private static void renderPass6RefinedChantAuroraAndBridge(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast) {
        // Light columns above the caster, and from 11.5 s a curved aurora bridge from above the
        // caster to the sky over the target.
        double t = cast.getElapsedSeconds();
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;

        if (t >= 4.75 && t <= 22.95) {
            float env = (float)(smooth(t, 4.75, 5.35) * (1.0 - smooth(t, 21.95, 22.95)));
            float birdDamp = 1.0f - 0.45f * (float)(smooth(t, 14.60, 15.20) * (1.0 - smooth(t, 17.60, 18.40)));
            // The height reaches 204 by 6.9 s. A narrow white inner layer (0.46 to 2.65) and a
            // wide warm outer layer (0.88 to 4.45) spin at different rates.
            double h = 204.0 * smooth(t, 4.75, 6.90);

            drawTexturedVerticalCylinder(vc, mat, cp.x, cp.y + 2.9, cp.z, h,
                    0.46, 2.65, 28, 14, 2.0, 4.8, -t * 2.10, t * 0.48,
                    255, 254, 246, Mth.clamp((int)(168 * env * birdDamp), 0, 186),
                    255, 242, 204, Mth.clamp((int)(96 * env * birdDamp), 0, 114));
            drawTexturedVerticalCylinder(vc, mat, cp.x, cp.y + 2.9, cp.z, h,
                    0.88, 4.45, 28, 12, 3.0, 3.6, -t * 1.45, -t * 0.58,
                    255, 198, 152, Mth.clamp((int)(88 * env * birdDamp), 0, 106),
                    255, 148, 122, Mth.clamp((int)(26 * env * birdDamp), 0, 40));
        }

        if (t >= 11.50 && t <= 23.10) {
            // The bridge fades in over 11.5 to 14.8 s and out over 22.2 to 23.1 s.
            float bridgeEnv = (float)(smooth(t, 11.50, 14.80) * (1.0 - smooth(t, 22.20, 23.10)));
            if (bridgeEnv > 0.01f) {
                Vec3 pStart = cp.add(0.0, 92.0, 0.0);
                // The control point is 48% of the way from caster to target and 242 up, above both
                // ends at 92 and 212 up, so the curve arcs upward between them.
                Vec3 pCtrl  = cp.lerp(tc, 0.48).add(0.0, 242.0, 0.0);
                Vec3 pEnd   = tc.add(0.0, 212.0, 0.0);
                drawCurvedAuroraBridge(vc, mat, pStart, pCtrl, pEnd,
                        13.0, 34.0, 24, t * 1.40,
                        255, 232, 162, Mth.clamp((int)(136 * bridgeEnv), 0, 156));
            }
        }
    }

    // =========================================================
    //  神光与云雾
    // =========================================================
    private static void renderPass8GodRaysAndClouds(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast,
            Vec3 camPos) {
        // Additive rays and cloud shapes: mist behind the caster, a ground shock at the origin,
        // rays above the caster, a golden curtain over the target, and cloud rings with shockwave
        // puffs after impact.
        double t = cast.getElapsedSeconds();
        Vec3 o  = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;
        Vec3 fwd   = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();

        // 施法者身后扇形分布、缓缓上升的紫色雾团
        if (t >= 0.15 && t <= 5.35) {
            float mEnv = (float)(smooth(t, 0.15, 1.35) * (1.0 - smooth(t, 4.65, 5.35)));
            if (mEnv > 0.01f) {
                for (int i = 0; i < 18; i++) {
                    // Each puff loops upward through cyc at its own rate, and i × 0.191 staggers
                    // where each one starts.
                    double cyc = (t * (0.20 + (i % 4) * 0.045) + i * 0.191) % 1.0;
                    // fan runs from −2.4 rad for i = 0 to +2.4 for i = 17, plus a small wobble.
                    // fan = 0 puts a puff straight behind the caster (−fwd), and larger |fan|
                    // swings it round the sides.
                    double fan = (i / 17.0 - 0.5) * 4.8 + Math.sin(t * 0.65 + i) * 0.22;
                    double rad = 5.5 + (i % 4) * 2.4 + cyc * 2.2;
                    Vec3 pos = cp.add(fwd.scale(-Math.cos(fan) * rad))
                            .add(right.scale(Math.sin(fan) * rad))
                            .add(0.0, -0.4 + cyc * 9.6, 0.0);
                    double puffR = 3.2 + (i % 3) * 1.4 + cyc * 2.6;
                    // sin(cyc π) fades each puff in and out over its rise, so the wrap from the
                    // top back to the bottom happens at zero alpha.
                    float fade = (float) Math.sin(cyc * PI_D) * mEnv;
                    int a = Mth.clamp((int)(102 * fade), 0, 118);
                    if (a > 4) {
                        boolean lavender = (i % 3 == 0);
                        drawBillboardGlow(vc, mat, camPos, pos, puffR,
                                lavender ? 178 : 124, lavender ? 114 : 58, lavender ? 244 : 212, a);
                    }
                }
            }
        }

        // 施法点地面冲击环与一圈烟团
        if (t >= 4.70 && t <= 8.60) {
            // u covers 3.6 s of growth while sf starts fading at 6.15 s, so the ring is still
            // widening as it fades.
            double u = Mth.clamp((t - 4.70) / 3.60, 0.0, 1.0);
            float sf = (float)(smooth(t, 4.70, 4.90) * (1.0 - smooth(t, 6.15, 8.50)));
            double ease = Math.pow(u, 0.58);
            // The wave radius grows from 3.2 to 47.2 with pow 0.58 easing. The second ring is 80%
            // of this size and sits higher.
            double rWave = 3.2 + ease * 44.0;
            drawTexturedHorizontalBandRing(vc, mat, o.x, o.y + 0.52, o.z,
                    rWave, 7.2 + u * 11.5, 48, t * 0.42,
                    255, 250, 240, Mth.clamp((int)(208 * sf), 0, 222));
            drawTexturedHorizontalBandRing(vc, mat, o.x, o.y + 1.35, o.z,
                    rWave * 0.80, 5.2 + u * 7.8, 44, -t * 0.32,
                    255, 148, 108, Mth.clamp((int)(158 * sf), 0, 178));

            int puffAlpha = Mth.clamp((int)(168 * sf), 0, 186);
            if (puffAlpha > 5) {
                for (int k = 0; k < 28; k++) {
                    // 28 puffs at 2π/28 steps, turning slowly. (k × 5 % 4)/3 and (k × 7 % 4)/3
                    // take the values 0, 1/3, 2/3 or 1 and vary each puff's radius and size.
                    double ang = k * 0.2243994752564138 + t * 0.14;
                    double rPuff = (3.5 + ease * 39.0) * (0.90 + 0.18 * (k * 5 % 4) / 3.0);
                    double puffR = Mth.lerp(ease, 1.7, 5.8) * (0.78 + 0.36 * (k * 7 % 4) / 3.0);
                    // The centre height rises with puff size, by 42% of puffR, plus a step of 0.55
                    // for each k % 3.
                    double py = o.y + 0.75 + puffR * 0.42 + (k % 3) * 0.55;
                    Vec3 pPos = new Vec3(o.x + Math.cos(ang) * rPuff, py, o.z + Math.sin(ang) * rPuff);
                    boolean warm = (k % 4 == 0);
                    drawBillboardGlow(vc, mat, camPos, pPos, puffR,
                            255, warm ? 236 : 252, warm ? 206 : 246, puffAlpha);
                }
            }
        }

        // 施法者上方向外张开的放射光
        if (t >= 11.20 && t <= 15.40) {
            float rayEnv = (float)(smooth(t, 11.20, 12.00) * (1.0 - smooth(t, 14.30, 15.40)));
            for (int i = 0; i < 16; i++) {
                // 16 rays at π/8 steps. Each quad widens from 1.25 at the caster to 6.8 at its
                // top, and its alpha falls to 0 there because the top vertices take colour B.
                double ang = i * 0.39269908169872414 + t * 0.18;
                double ca = Math.cos(ang), sa = Math.sin(ang);
                double tx = -sa, tz = ca;
                double rBot = 1.4 + (i % 2) * 0.6;
                double rTop = 44.0 + (i % 3) * 14.0;
                double topY = cp.y + 94.0 + (i % 3) * 16.0;
                double wBot = 1.25, wTop = 6.8;
                int a = Mth.clamp((int)(172 * rayEnv), 0, 190);
                boolean rose = (i % 3 == 0);
                putQuadUV(vc, mat,
                        cp.x + ca * rBot - tx * wBot, cp.y + 3.2, cp.z + sa * rBot - tz * wBot, 0f, 0f,
                        cp.x + ca * rBot + tx * wBot, cp.y + 3.2, cp.z + sa * rBot + tz * wBot, 1f, 0f,
                        cp.x + ca * rTop + tx * wTop, topY,      cp.z + sa * rTop + tz * wTop, 1f, 1f,
                        cp.x + ca * rTop - tx * wTop, topY,      cp.z + sa * rTop - tz * wTop, 0f, 1f,
                        255, rose ? 216 : 248, rose ? 174 : 212, a,
                        255, rose ? 148 : 204, rose ? 124 : 118, 0);
            }
        }

        // 目标上空垂下的金色光幕
        if (t >= 16.00 && t <= 34.40) {
            float openEnv = (float) smooth(t, 16.00, 20.40);
            // impactBoost brightens the curtain from 58% to full between 23.38 and 23.80 s.
            float impactBoost = 0.58f + 0.42f * (float) smooth(t, 23.38, 23.80);
            float fadeOut = 1f - (float) smooth(t, 29.80, 34.40);
            float env = openEnv * impactBoost * fadeOut;
            if (env > 0.01f) {
                // The curtains hang from 6 below the funnel base height.
                double topY = tc.y + SKY_FUNNEL_Y_OFF - 6.0;
                for (int i = 0; i < 28; i++) {
                    double ang = i * 0.2243994752564138 + t * 0.045 + (i % 3) * 0.07;
                    double rTop = 68.0 + (i % 4) * 18.0;
                    // Each sheet slants outward as it falls, so its bottom radius is 125 to 193
                    // beyond its top radius.
                    double rBot = rTop + 125.0 + (i % 3) * 34.0;
                    double dropH = 185.0 + (i % 4) * 32.0;
                    double wTop = 22.0 + (i % 3) * 7.0;
                    double wBot = 46.0 + (i % 3) * 12.0;
                    // A per-sheet shimmer varies alpha between 44% and 100% of its level.
                    float shimmer = 0.72f + 0.28f * (float) Math.sin(t * 1.80 + i * 1.37);
                    int a = Mth.clamp((int)(112 * env * shimmer), 0, 150);
                    double ca = Math.cos(ang), sa = Math.sin(ang);
                    double tx = -sa, tz = ca;
                    double x0 = tc.x + ca * rTop, z0 = tc.z + sa * rTop;
                    double x1 = tc.x + ca * rBot, z1 = tc.z + sa * rBot;
                    double y1 = topY - dropH;
                    putQuadUV(vc, mat,
                            x0 - tx * wTop, topY, z0 - tz * wTop, 0f, 0f,
                            x0 + tx * wTop, topY, z0 + tz * wTop, 1f, 0f,
                            x1 + tx * wBot, y1,   z1 + tz * wBot, 1f, 1f,
                            x1 - tx * wBot, y1,   z1 - tz * wBot, 0f, 1f,
                            255, 226, 120, a,
                            255, 200,  82, 0);
                }
            }
        }

        // 冲击后三层高度的云环，以及前两次冲击波的烟团
        if (t >= 24.16 && t <= 31.80) {
            ConeGeom cone = computeUnifiedCone(t, tc.y);
            float env = (float)(smooth(t, 24.16, 24.48) * (1.0 - smooth(t, 29.60, 31.80)));
            double[] alts = { 18.0, 82.0, 152.0 };
            // Ground-level clouds start 18 outside the cone's contact radius and never under 32.
            // The two higher levels start at fixed radii.
            double[] baseRadii = { Math.max(32.0, cone.rAtGround + 18.0), 74.0, 118.0 };
            for (int aIdx = 0; aIdx < alts.length; aIdx++) {
                double r0 = baseRadii[aIdx];
                for (int wave = 0; wave < 2; wave++) {
                    // Two waves per altitude, half a cycle apart. Higher altitudes cycle more
                    // slowly, at 0.58, 0.53 and 0.48 per second, and each is offset by another
                    // 0.17.
                    double cyc = ((t - 24.16) * (0.58 - aIdx * 0.05) + wave * 0.5 + aIdx * 0.17) % 1.0;
                    double rMid = r0 + cyc * (145.0 - aIdx * 12.0);
                    double width = (18.0 + cyc * 24.0) * (aIdx == 0 ? 1.45 : 0.95);
                    float cloudFade = (float) Math.sin(cyc * PI_D) * env;
                    // The ground level is brighter (168 against 114) and 1.45× wider. ca here is
                    // an alpha value, not a cosine.
                    int ca = Mth.clamp((int)((aIdx == 0 ? 168 : 114) * cloudFade), 0, 185);
                    if (ca > 5) {
                        double yBase = tc.y + alts[aIdx];
                        drawTexturedHorizontalBandRing(vc, mat, tc.x, yBase, tc.z, rMid, width, 52,
                                t * 0.36 + aIdx, 255, 246, 214, ca);
                        drawTexturedHorizontalBandRing(vc, mat, tc.x, yBase + 4.5, tc.z, rMid * 0.95, width * 0.68, 44,
                                -t * 0.28 + aIdx, 255, 224, 134, (int)(ca * 0.60f));
                    }
                }
            }

            // Puffs follow only the first two entries of SHOCKWAVE_TIMES, and each set lasts 2.65
            // s after its time.
            for (int wi = 0; wi < 2; wi++) {
                double dtW = t - SHOCKWAVE_TIMES[wi];
                if (dtW < 0.0 || dtW > 2.65) continue;
                double u = Mth.clamp(dtW / 2.65, 0.0, 1.0);
                double ease = Math.pow(u, 0.60);
                // The ring starts at the cone contact radius + 8, never under 18, and eases out to
                // 272.
                double ringR = Mth.lerp(ease, Math.max(18.0, cone.rAtGround + 8.0), 272.0);
                // Weighted by SHOCKWAVE_STRENGTH, so the second wave peaks at 84% of the first.
                float w = (float)(smooth(dtW, 0.0, 0.14) * (1.0 - smooth(dtW, 1.35, 2.65)))
                        * SHOCKWAVE_STRENGTH[wi];
                int ba = Mth.clamp((int)(188 * w), 0, 205);
                if (ba > 6) {
                    for (int k = 0; k < 36; k++) {
                        // 36 puffs at 10° steps. The two waves are offset from each other by 0.31
                        // rad.
                        double ang = k * 0.17453292519943295 + wi * 0.31 + t * 0.08;
                        double rJitter = ringR * (0.94 + 0.12 * (k * 7 % 5) / 4.0);
                        double puffR = Mth.lerp(ease, 16.0, 42.0) * (0.82 + 0.34 * (k * 11 % 4) / 3.0);
                        double py = tc.y + puffR * 0.42 + (k % 3) * 4.5;
                        Vec3 pPos = new Vec3(tc.x + Math.cos(ang) * rJitter, py, tc.z + Math.sin(ang) * rJitter);
                        drawBillboardGlow(vc, mat, camPos, pPos, puffR,
                                255, k % 2 == 0 ? 242 : 216, k % 2 == 0 ? 196 : 122, ba);
                    }
                }
            }
        }
    }

    // =========================================================
    //  径向光晕
    // =========================================================
    private static void renderPass9RadialBlooms(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast,
            Vec3 camPos) {
        // Soft radial glows: the eyes, a chest star, a ground core, the lance tip, and the cone
        // tip before impact.
        double t = cast.getElapsedSeconds();
        Vec3 o  = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        // The lance tip is a fixed offset in the caster's facing frame: 0.30 right, 0.26 forward,
        // 4.45 up. Pass 10 computes the same point.
        Vec3 lanceTipWorld = cp.add(right.scale(0.30)).add(fwd.scale(0.26)).add(0.0, 4.45, 0.0);

        // 双眼光晕
        if (t >= 0.25 && t <= 14.80) {
            float eyeEnv = (float)(smooth(t, 0.25, 0.95) * (1.0 - smooth(t, 13.60, 14.80)));
            if (eyeEnv > 0.01f) {
                // The eyes sit 1.56 up and 0.26 forward, 0.125 to either side. The glow radius
                // pulses between 0.17 and 0.27.
                Vec3 eyeCenter = cp.add(0.0, 1.56, 0.0).add(fwd.scale(0.26));
                Vec3 leftEye = eyeCenter.add(right.scale(-0.125));
                Vec3 rightEye = eyeCenter.add(right.scale(0.125));
                double glowR = 0.22 + 0.05 * Math.sin(t * 6.5);
                int ea = Mth.clamp((int)(205 * eyeEnv), 0, 222);
                drawBillboardGlow(vc, mat, camPos, leftEye, glowR, 58, 255, 174, ea);
                drawBillboardGlow(vc, mat, camPos, rightEye, glowR, 58, 255, 174, ea);
            }
        }

        // 施法者胸前的星光
        if (t >= 0.35 && t <= 4.85) {
            float env = (float)(smooth(t, 0.35, 1.30) * (1.0 - smooth(t, 4.50, 4.85)));
            // The star's radius grows from 1.05 to 1.575 as the charge over 1.0 to 4.4 s
            // completes.
            Vec3 starPos = cp.add(fwd.scale(0.58)).add(0.0, 1.38, 0.0);
            drawBillboardGlow(vc, mat, camPos, starPos, 1.50 * (0.70 + 0.35 * smooth(t, 1.00, 4.40)),
                    255, 226, 132, Mth.clamp((int)(192 * env), 0, 212));
        }

        // 施法点地面核心光
        if (t >= 14.55 && t <= 18.60) {
            float vEnv = (float)(smooth(t, 14.55, 15.10) * (1.0 - smooth(t, 17.75, 18.60)));
            double grow = smooth(t, 14.55, 17.80);
            Vec3 corePos = o.add(0.0, 0.45, 0.0);
            // Two concentric glows: a warm halo that grows from 6 to 19 and a white core that
            // grows from 3.2 to 9.
            drawBillboardGlow(vc, mat, camPos, corePos, 6.0 + 13.0 * grow,
                    255, 178, 134, Mth.clamp((int)(145 * vEnv), 0, 165));
            drawBillboardGlow(vc, mat, camPos, corePos, 3.2 + 5.8 * grow,
                    255, 252, 226, Mth.clamp((int)(212 * vEnv), 0, 228));
        }

        // 枪尖光
        if (t >= 15.00 && t <= 23.20) {
            float env = (float)(smooth(t, 15.00, 17.00) * (1.0 - smooth(t, 22.50, 23.20)));
            // The radius also scales with env, so the glow shrinks to nothing as it fades.
            drawBillboardGlow(vc, mat, camPos, lanceTipWorld, 5.20 * env,
                    72, 255, 178, Mth.clamp((int)(164 * env), 0, 186));
            drawBillboardGlow(vc, mat, camPos, lanceTipWorld, 3.40 * env,
                    255, 252, 224, Mth.clamp((int)(222 * env), 0, 238));
        }

        // 圆锥尖端光晕
        ConeGeom c = computeUnifiedCone(t, tc.y);
        if (c.active && t >= 16.50 && t <= 24.45) {
            float env = (float)(smooth(t, 16.50, 19.50) * (1.0 - smooth(t, 24.10, 24.45)));
            // The glow stays at least 4 above the target even after the tip goes below ground.
            // Otherwise it sits 10 above the tip.
            Vec3 tipPos = new Vec3(tc.x, Math.max(tc.y + 4.0, c.tipY + 10.0), tc.z);
            // The radius swells from 54 to 90 as the strike approaches.
            double rad = 54.0 + 36.0 * smooth(t, 20.50, 24.15);
            drawBillboardGlow(vc, mat, camPos, tipPos, rad,
                    255, 234, 142, Mth.clamp((int)(205 * env), 0, 225));
            drawBillboardGlow(vc, mat, camPos, tipPos, rad * 0.55,
                    255, 255, 242, Mth.clamp((int)(238 * env), 0, 250));
        }
    }



    // =========================================================
    //  精细加法细节：星芒、闪电、光带、光链、冲击波与尘粒
    // =========================================================
    private static void renderPass10CrispAdditiveDetails(VertexConsumer vc, Matrix4f mat,
            ClientLionKingRhongomyniadState.CastInstance cast,
            Vec3 camPos) {
        // Sharp additive details for the whole timeline, drawn last so that they sit over every
        // other layer.
        double t = cast.getElapsedSeconds();
        Vec3 o  = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 lanceTipWorld = cp.add(right.scale(0.30)).add(fwd.scale(0.26)).add(0.0, 4.45, 0.0);
        ConeGeom c = computeUnifiedCone(t, tc.y);
        // When the cone is inactive, the tip point falls back to 20 below the funnel base height.
        // That way the singularity group always has a position.
        Vec3 coneTipPos = c.active ? new Vec3(tc.x, c.yBot - c.tipCapHeight * 0.75, tc.z)
                : new Vec3(tc.x, tc.y + SKY_FUNNEL_Y_OFF - 20.0, tc.z);
        // 双眼星芒与眼缝光
        if (t >= 0.25 && t <= 14.80) {
            float eyeEnv = (float)(smooth(t, 0.25, 0.90) * (1.0 - smooth(t, 13.60, 14.80)));
            if (eyeEnv > 0.01f) {
                // Same eye placement as pass 9, except 0.27 forward instead of 0.26.
                Vec3 eyeCenter = cp.add(0.0, 1.56, 0.0).add(fwd.scale(0.27));
                Vec3[] eyes = {
                    eyeCenter.add(right.scale(-0.125)),
                    eyeCenter.add(right.scale(0.125))
                };
                // gleam oscillates between 0.76 and 1.0 and scales both star sizes.
                double gleam = 0.88 + 0.12 * Math.sin(t * 7.20);
                for (Vec3 ep : eyes) {
                    drawBillboardCrossStar(vc, mat, camPos, ep,
                            0.19 * gleam, 0.026 * gleam,
                            68, 255, 178, Mth.clamp((int)(240 * eyeEnv), 0, 250));
                    drawBillboardCrossStar(vc, mat, camPos, ep,
                            0.095 * gleam, 0.016 * gleam,
                            236, 255, 248, Mth.clamp((int)(252 * eyeEnv), 0, 255));
                    // The eye slits appear only until 5.2 s and shrink to zero over 4.6 to 5.2 s.
                    // Each slit is two beams meeting at the eye, thickest in the middle and
                    // transparent at the ends.
                    if (t <= 5.20) {
                        double slitLen = 0.24 * gleam * (float)(1.0 - smooth(t, 4.60, 5.20));
                        drawTaperedBeamLine(vc, mat,
                                ep.add(right.scale(-slitLen)), ep,
                                0.004, 0.015,
                                68, 255, 178, 0,
                                198, 255, 232, (int)(220 * eyeEnv));
                        drawTaperedBeamLine(vc, mat,
                                ep, ep.add(right.scale(slitLen)),
                                0.015, 0.004,
                                198, 255, 232, (int)(220 * eyeEnv),
                                68, 255, 178, 0);
                    }
                }
            }
        }

        // 胸前星芒与横向光条
        if (t >= 0.35 && t <= 4.85) {
            float starEnv = (float)(smooth(t, 0.35, 1.20) * (1.0 - smooth(t, 4.55, 4.85)));
            if (starEnv > 0.01f) {
                Vec3 starPos = cp.add(fwd.scale(0.58)).add(0.0, 1.38, 0.0);
                double charge = smooth(t, 1.00, 4.55);
                // The size grows from 0.42 to 0.86 with charge and flickers by ±7%.
                double sz = (0.42 + 0.44 * charge) * (0.93 + 0.07 * Math.sin(t * 8.20));
                drawBillboardCrossStar(vc, mat, camPos, starPos,
                        sz * 1.72, sz * 0.21,
                        255, 226, 128, (int)(226 * starEnv));
                drawBillboardCrossStar(vc, mat, camPos, starPos,
                        sz * 1.00, sz * 0.12,
                        255, 255, 244, (int)(252 * starEnv));

                // 垂直于视线的水平光条
                if (t >= 2.60) {
                    float flareEnv = (float) smooth(t, 2.60, 4.52) * starEnv;
                    // side is perpendicular to the view direction in the horizontal plane. It
                    // degenerates when the camera is straight above or below the star, which is
                    // why its length is checked.
                    Vec3 toCam = camPos.subtract(starPos).normalize();
                    Vec3 side = new Vec3(-toCam.z, 0.0, toCam.x);
                    if (side.lengthSqr() > 1.0E-4) {
                        side = side.normalize();
                        // The flare length grows from 1.15 to 4.0 as flareEnv rises.
                        double fLen = 1.15 + 2.85 * flareEnv;
                        drawTaperedBeamLine(vc, mat,
                                starPos.add(side.scale(-fLen)), starPos,
                                0.015, 0.075 * flareEnv,
                                255, 224, 138, 0,
                                255, 254, 236, (int)(230 * flareEnv));
                        drawTaperedBeamLine(vc, mat,
                                starPos, starPos.add(side.scale(fLen)),
                                0.075 * flareEnv, 0.015,
                                255, 254, 236, (int)(230 * flareEnv),
                                255, 224, 138, 0);
                    }
                }
            }
        }

        // 施法点上升的小光尘
        if (t >= 0.25 && t <= 18.60) {
            float ethEnv = (float)(smooth(t, 0.25, 1.40) * (1.0 - smooth(t, 16.80, 18.60)));
            double spreadScale = 1.0 + 1.80 * smooth(t, 4.65, 8.50);
            // 84 motes, each looping its own upward cycle. spreadScale widens and raises the cloud
            // from 1× to 2.8× over 4.65 to 8.5 s.
            for (int i = 0; i < 84; i++) {
                double cyc = (t * (0.20 + (i % 5) * 0.045) + i * 0.173) % 1.0;
                // Each mote is placed 2.39996 rad further round than the previous one. Even and
                // odd motes rotate in opposite directions.
                double ang = i * 2.39996 + t * (i % 2 == 0 ? 0.85 : -0.70) + cyc * 2.10;
                double rad = (1.10 + (i % 9) * 0.78) * spreadScale;
                Vec3 ep = new Vec3(o.x + Math.cos(ang) * rad,
                        o.y + 0.25 + cyc * (8.5 + 8.0 * spreadScale),
                        o.z + Math.sin(ang) * rad);
                float f = (float) Math.sin(cyc * PI_D) * ethEnv;
                // Motes near either end of their cycle are skipped instead of being drawn almost
                // invisible.
                if (f <= 0.04f) continue;
                double sz = 0.080 + (i % 4) * 0.038;
                // tone 0 is gold, tone 1 is green and tone 2 is near-white.
                int tone = i % 3;
                int er = tone == 1 ? 76 : 255;
                int eg = tone == 0 ? 228 : 255;
                int eb = tone == 0 ? 118 : (tone == 1 ? 182 : 234);
                drawBillboardCrossStar(vc, mat, camPos, ep, sz * 2.30, sz * 0.48,
                        er, eg, eb, (int)(232 * f));
            }
        }

        // 施法点向外贴地放射的闪电
        if (t >= 4.70 && t <= 6.75) {
            double u = Mth.clamp((t - 4.70) / 2.05, 0.0, 1.0);
            float sf = (float)(smooth(t, 4.70, 4.86) * (1.0 - smooth(t, 5.45, 6.75)));
            double rS = 3.5 + Math.pow(u, 0.56) * 35.0;
            // 20 bolts at 18° steps. Every fourth bolt ends higher, 3.5 to 9.1 up instead of near
            // the ground, and is drawn hotter.
            for (int b = 0; b < 20; b++) {
                double ba = b * PI_D / 10.0 + (b % 3) * 0.08;
                double rStart = 2.4 + (b % 3) * 0.45;
                // (b × 7 % 4)/3 gives 0, 1/3, 2/3 or 1, so the bolt ends spread between 76% and
                // 104% of rS.
                double rEnd = rS * (0.76 + 0.28 * (b * 7 % 4) / 3.0);
                double yEnd = b % 4 == 0 ? 3.5 + (b % 3) * 2.8 : 0.55 + (b % 3) * 0.85;
                Vec3 p0 = o.add(Math.cos(ba) * rStart, 0.65 + (b % 2) * 0.55, Math.sin(ba) * rStart);
                Vec3 p1 = o.add(Math.cos(ba + 0.09) * rEnd, yEnd, Math.sin(ba + 0.09) * rEnd);
                boolean hot = b % 4 == 0;
                ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                        p0, p1,
                        1.25, 8, t * 20.0 + b * 4.7, 0.22, false,
                        1.0f, hot ? 0.52f : 0.16f, hot ? 0.34f : 0.12f, 0.90f * sf);
            }
        }

        // 施法者光柱外的 8 条螺旋光带
        if (t >= 4.75 && t <= 22.85) {
            float env = (float)(smooth(t, 4.75, 5.35) * (1.0 - smooth(t, 21.85, 22.85)));
            float birdDamp = 1.0f - 0.45f * (float)(smooth(t, 14.60, 15.20) * (1.0 - smooth(t, 17.60, 18.40)));
            double h = 204.0 * smooth(t, 4.75, 6.80);
            // Eight ribbons around the caster's column. Odd ones are rose-tinted with −3.1 turns
            // and even ones are white with +3.6 turns, and the two sets spin in opposite
            // directions over time.
            for (int r = 0; r < 8; r++) {
                boolean rose = (r % 2 == 1);
                double baseAng = r * (PI_D / 4.0) + t * (rose ? -2.4 : 2.9);
                drawVerticalSpiralRibbonSolid(vc, mat, cp.x, cp.y + 3.0, cp.z, h,
                        0.60, 5.20 + (r % 3) * 1.0,
                        baseAng, rose ? -3.1 : 3.6,
                        -t * 2.9, 0.26, 1.12,
                        38,
                        255, rose ? 176 : 254, rose ? 142 : 238,
                        Mth.clamp((int)((rose ? 172 : 228) * env * birdDamp), 0, 240));
            }
        }

        // 施法者周身向上的闪电
        if (t >= 6.45 && t <= 22.85) {
            float boltEnv = (float)(smooth(t, 6.45, 7.60) * (1.0 - smooth(t, 22.05, 22.85)));
            if (boltEnv > 0.01f) {
                for (int b = 0; b < 6; b++) {
                    // Six bolts at 60° steps, with even and odd ones turning opposite ways. Each
                    // end is 1.55 rad further round and 14.8 to 37.6 higher than its start.
                    double ba = b * (PI_D / 3.0) + t * (b % 2 == 0 ? 3.2 : -2.8);
                    double r0 = 0.85 + (b % 2) * 0.45;
                    double r1 = 2.6 + (b % 3) * 1.1;
                    double y0 = cp.y + 3.2 + (b % 3) * 2.6;
                    double y1 = cp.y + 18.0 + (b % 3) * 14.0;
                    Vec3 p0 = new Vec3(cp.x + Math.cos(ba) * r0, y0, cp.z + Math.sin(ba) * r0);
                    Vec3 p1 = new Vec3(cp.x + Math.cos(ba + 1.55) * r1, y1, cp.z + Math.sin(ba + 1.55) * r1);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                            p0, p1,
                            0.95, 9, t * 22.0 + b * 5.9, 0.20, false,
                            0.72f, 0.96f, 1.0f, 0.92f * boltEnv);
                }
            }
        }

        // 施法点地面爆发：十字星、外扩光环与水平螺旋光带
        if (t >= 14.55 && t <= 18.65) {
            float vEnv = (float)(smooth(t, 14.55, 15.05) * (1.0 - smooth(t, 17.85, 18.65)));
            double grow = smooth(t, 14.55, 18.10);
            if (vEnv > 0.01f) {
                // 爆发瞬间的十字星与地面环
                if (t <= 15.50) {
                    // The burst flash lasts only from 14.55 to 15.50 s. It is a cross star up to
                    // 11.5 long and a ring growing from a radius of 2.2 to 11.7.
                    float fBurst = (float)(smooth(t, 14.55, 14.78) * (1.0 - smooth(t, 14.95, 15.50)));
                    drawBillboardCrossStar(vc, mat, camPos, o.add(0.0, 1.2, 0.0),
                            11.5 * fBurst, 1.45 * fBurst,
                            255, 254, 236, Mth.clamp((int)(250 * fBurst), 0, 255));
                    drawHorizontalFeatheredRing(vc, mat, o.x, o.y + 0.30, o.z,
                            2.2 + smooth(t, 14.55, 15.45) * 9.5, 2.4, 48,
                            255, 252, 224, Mth.clamp((int)(235 * fBurst), 0, 248));
                }

                // 5 道循环外扩的光环
                for (int ring = 0; ring < 5; ring++) {
                    // Five rings staggered by 0.2 of a cycle, with each cycle taking 1/0.42 ≈ 2.38
                    // s. Their largest radius grows from 14.4 to 25.9 with grow.
                    double cyc = ((t - 14.55) * 0.42 + ring * 0.20) % 1.0;
                    double rMid = 1.40 + Math.pow(cyc, 0.72) * (13.0 + 11.5 * grow);
                    double width = 1.65 + cyc * 3.10;
                    float rFade = (float) Math.sin(cyc * PI_D) * vEnv;
                    int ra = Mth.clamp((int)((ring % 2 == 0 ? 226 : 185) * rFade), 0, 238);
                    if (ra > 5) {
                        int cr = 255;
                        int cg = ring % 3 == 0 ? 252 : (ring % 3 == 1 ? 222 : 168);
                        int cb = ring % 3 == 0 ? 230 : (ring % 3 == 1 ? 142 : 134);
                        // Each ring is lifted 0.025 above the previous one, so no two rings share
                        // the same height.
                        drawHorizontalFeatheredRing(vc, mat, o.x, o.y + 0.16 + ring * 0.025, o.z,
                                rMid, width, 56, cr, cg, cb, ra);
                    }
                }

                // 6 条贴地的螺旋光带
                double outerR = 6.5 + 17.5 * grow;
                // Six flat spirals. Peach ones reach 1.04× outerR and white ones 0.90×, and outerR
                // grows from 6.5 to 24.
                for (int s = 0; s < 6; s++) {
                    boolean peach = (s % 2 == 1);
                    double baseAng = s * (PI_D / 3.0) + t * (peach ? 1.55 : 2.15);
                    drawHorizontalLightSpiralRibbon(vc, mat, o.x, o.y + 0.22 + (s % 2) * 0.05, o.z,
                            0.75, outerR * (peach ? 1.04 : 0.90),
                            baseAng, peach ? 1.75 : 2.05,
                            peach ? 0.55 : 0.42, peach ? 2.45 : 1.75,
                            44,
                            255, peach ? 176 : 250, peach ? 136 : 216,
                            Mth.clamp((int)((peach ? 196 : 234) * vEnv), 0, 245));
                }
            }
        }

        // 从天空（前半从圆锥）连到枪尖的光链
        if (t >= 15.00 && t <= 23.08) {
            float chainEnv = (float)(smooth(t, 15.00, 17.20) * (1.0 - smooth(t, 22.40, 23.08)));
            if (chainEnv > 0.01f) {
                // 28 chains. The first 14 hang from a ring just outside the cone's bottom, and the
                // other 14 hang from the sky at radii 62 to 174. All of them converge on the lance
                // tip.
                for (int i = 0; i < 28; i++) {
                    boolean emerald = (i % 2 == 1);
                    double ang = i * 0.2243994752564138 + t * (emerald ? -0.32 : 0.26);
                    boolean fromCone = i < 14;
                    // If the cone is inactive, the cone-anchored chains fall back to radius 36 at
                    // 40 below the funnel base.
                    double skyR = fromCone ?
                            (c.active ? c.rBot * 1.15 : 36.0) :
                            62.0 + (i % 5) * 28.0;
                    double skyY = fromCone ?
                            (c.active ? c.yBot + 24.0 : tc.y + SKY_FUNNEL_Y_OFF - 40.0) :
                            tc.y + SKY_FUNNEL_Y_OFF - 22.0 - (i % 3) * 8.0;
                    Vec3 skyAnchor = new Vec3(tc.x + Math.cos(ang) * skyR, skyY,
                            tc.z + Math.sin(ang) * skyR);
                    int cr = emerald ? 68 : 255;
                    int cg = emerald ? 255 : 224;
                    int cb = emerald ? 174 : 96;
                    drawSleekChainOfLight(vc, mat, camPos, skyAnchor, lanceTipWorld, i, t,
                            cr, cg, cb, Mth.clamp((int)((emerald ? 218 : 234) * chainEnv), 0, 244));
                }
                // 枪尖汇聚点的星芒
                drawBillboardCrossStar(vc, mat, camPos, lanceTipWorld,
                        4.80 * chainEnv, 0.52 * chainEnv,
                        76, 255, 184, (int)(218 * chainEnv));
                drawBillboardCrossStar(vc, mat, camPos, lanceTipWorld,
                        3.60 * chainEnv, 0.36 * chainEnv,
                        255, 254, 228, (int)(250 * chainEnv));
            }
        }

        // 圆锥尖的奇点：光环、星芒、环绕光点，随后爆开
        if (t >= 20.40 && t <= 23.45) {
            // Before 23.15 s the singularity is held. The burst below starts at 22.68 s, so the
            // two overlap for about half a second.
            if (t <= 23.15) {
                float starEnv = (float)(smooth(t, 20.40, 21.30) * (1.0 - smooth(t, 22.85, 23.15)));
                float sing = (float)(smooth(t, 20.40, 21.50) * (1.0 - smooth(t, 22.82, 23.15)));
                // collapse goes from 1 to 0 over 21.0 to 22.75 s and shrinks the central stars and
                // the orbit radius.
                double collapse = 1.0 - smooth(t, 21.00, 22.75);
                if (sing > 0.01f) {
                    drawBillboardFeatheredRing(vc, mat, camPos, coneTipPos,
                            54.0 * sing, 9.5 * sing, 48,
                            255, 174, 134, Mth.clamp((int)(228 * sing), 0, 242));
                    drawBillboardFeatheredRing(vc, mat, camPos, coneTipPos,
                            54.0 * sing, 3.6 * sing, 48,
                            255, 248, 226, Mth.clamp((int)(245 * sing), 0, 252));
                }
                // 随坍缩收小的中心星芒
                drawBillboardCrossStar(vc, mat, camPos, coneTipPos,
                        92.0 * (0.45 + 0.55 * collapse), 9.0,
                        216, 238, 255, (int)(242 * starEnv));
                drawBillboardCrossStar(vc, mat, camPos, coneTipPos,
                        64.0 * (0.55 + 0.45 * collapse), 5.2,
                        255, 254, 238, (int)(252 * starEnv));

                Vec3 toCam = camPos.subtract(coneTipPos).normalize();
                Vec3 side = new Vec3(-toCam.z, 0.0, toCam.x);
                // Fallback axis for when the camera is directly above or below the tip.
                if (side.lengthSqr() < 1.0E-4) side = new Vec3(1.0, 0.0, 0.0);
                else side = side.normalize();
                // side and upCam span the plane facing the camera, so the orbiting points circle
                // across the view.
                Vec3 upCam = toCam.cross(side).normalize();

                // 4 个带尾迹、向中心收拢的环绕光点
                for (int s = 0; s < 4; s++) {
                    double a = t * 2.80 + s * (PI_D / 2.0) + PI_D / 4.0;
                    // The orbit radius shrinks from 61.5 to 7.5 as collapse reaches 0. Each trail
                    // starts 0.72 rad behind its point at a larger radius, so the trails sweep
                    // inward.
                    double sr = 54.0 * collapse + 7.5;
                    Vec3 sp = coneTipPos.add(side.scale(Math.cos(a) * sr)).add(upCam.scale(Math.sin(a) * sr));
                    double trailAng = a - 0.72;
                    double trailR = sr + 34.0 * (0.4 + 0.6 * collapse);
                    Vec3 tp = coneTipPos.add(side.scale(Math.cos(trailAng) * trailR)).add(upCam.scale(Math.sin(trailAng) * trailR));
                    drawTaperedBeamLine(vc, mat, tp, sp,
                            1.20, 4.20,
                            255, 86, 86, 0,
                            255, 234, 230, (int)(215 * starEnv));
                    drawBillboardCrossStar(vc, mat, camPos, sp, 26.0, 3.0,
                            214, 238, 255, (int)(224 * starEnv));
                }

                // 横贯奇点的水平光条
                drawTaperedBeamLine(vc, mat,
                        coneTipPos.add(side.scale(-150.0)), coneTipPos.add(side.scale(150.0)),
                        3.40, 3.40,
                        255, 152, 102, (int)(215 * starEnv),
                        255, 152, 102, (int)(215 * starEnv));
            }

            // 奇点爆开：外扩光环与大十字星
            if (t >= 22.68) {
                float burst = (float)(smooth(t, 22.68, 22.96) * (1.0 - smooth(t, 23.18, 23.45)));
                // The burst ring expands from 28 to 153 over 22.68 to 23.22 s. It is drawn twice,
                // once facing the camera and once flat.
                double ringR = 28.0 + smooth(t, 22.68, 23.22) * 125.0;
                drawBillboardFeatheredRing(vc, mat, camPos, coneTipPos,
                        ringR, 18.0, 56,
                        255, 244, 184, Mth.clamp((int)(244 * burst), 0, 252));
                drawHorizontalFeatheredRing(vc, mat, tc.x, coneTipPos.y, tc.z,
                        ringR, 16.0, 60,
                        255, 252, 228, Mth.clamp((int)(248 * burst), 0, 255));
                drawBillboardCrossStar(vc, mat, camPos, coneTipPos, 138.0 * burst, 18.0 * burst,
                        255, 248, 214, (int)(255 * burst));
            }
        }

        // 圆锥表面的螺旋光带与着地后的冲击效果
        if (c.active) {
            double activeH = c.yTop - c.yBot;
            if (activeH > 6.0) {
                for (int s = 0; s < 8; s++) {
                    boolean outer = s >= 4;
                    // Inner ribbons turn with spinRad × −11 and outer ones with × 8. So both sets
                    // spin faster than the cone itself, and in opposite directions.
                    double phase = s % 4 * (PI_D / 2.0) + c.spinRad * (outer ? 8.0 : -11.0);
                    double rBot = c.rBot * (outer ? 1.08 : 1.03);
                    double rTop = c.rTop * (outer ? 1.07 : 1.03);
                    drawVerticalSpiralRibbonSolid(vc, mat, tc.x, c.yBot, tc.z, activeH,
                            rBot, rTop, phase, outer ? -2.4 : 3.0,
                            c.scrollV * (outer ? 4.40 : 6.20),
                            outer ? 1.60 : 1.10, outer ? 6.80 : 4.80,
                            42,
                            255, outer ? 222 : 254, outer ? 104 : 230,
                            Mth.clamp((int)((outer ? 132 : 172) * c.intensity), 0, 190));
                }
            }

            if (t >= 24.16 && t <= 31.80) {
                float vapEnv = (float)(smooth(t, 24.16, 24.42) * (1.0 - smooth(t, 29.60, 31.80)));
                float pulse = computeImpactPulse(t);
                // The contact radius is the cone's ground radius, never under 10, so the contact
                // effects have a size even before the tip reaches the ground.
                double rContact = Math.max(10.0, c.rAtGround);

                // Each of the four entries in SHOCKWAVE_TIMES is active for 2.35 s after its time.
                // Later waves are weaker through SHOCKWAVE_STRENGTH.
                for (int wi = 0; wi < SHOCKWAVE_TIMES.length; wi++) {
                    double dtW = t - SHOCKWAVE_TIMES[wi];
                    if (dtW < 0.0 || dtW > 2.35) continue;
                    double u = Mth.clamp(dtW / 2.35, 0.0, 1.0);
                    double ease = Math.pow(u, 0.56);
                    float wFade = (float)(smooth(dtW, 0.0, 0.08) * (1.0 - smooth(dtW, 1.15, 2.35)))
                            * SHOCKWAVE_STRENGTH[wi];
                    if (wFade <= 0.01f) continue;
                    // The dome radius eases from 85% of the contact radius (never under 14) out to
                    // 285, and its height is 54% of the radius.
                    double shellR = Mth.lerp(ease, Math.max(14.0, rContact * 0.85), 285.0);
                    double shellH = shellR * 0.54;

                    // 冲击压力穹顶
                    drawShockwavePressureDome(vc, mat, tc.x, tc.y - 4.0, tc.z,
                            shellR, shellH, 48, 12,
                            255, 248, 212, Mth.clamp((int)(132 * wFade), 0, 152));

                    // 环面冲击波壁：外层金色、内层亮白
                    double wallR = Mth.lerp(ease, Math.max(14.0, rContact + 4.0), 295.0);
                    // The tube thickness grows from 11.5 to 24 and is scaled by 0.75 + 0.25 ×
                    // strength. For example, the last wave, at 0.64, uses 0.91×.
                    double tubeOut = Mth.lerp(ease, 11.5, 24.0) * (0.75 + 0.25 * SHOCKWAVE_STRENGTH[wi]);
                    double tubeIn = tubeOut * 0.52;
                    // Raising the centre by 62% of the tube radius keeps most of the torus above
                    // the target height.
                    double wallY = tc.y + tubeOut * 0.62;
                    draw3DToroidalShockRing(vc, mat, tc.x, wallY, tc.z, wallR, tubeOut, 64, 10,
                            255, 198, 72, Mth.clamp((int)(152 * wFade), 0, 175));
                    draw3DToroidalShockRing(vc, mat, tc.x, wallY, tc.z, wallR, tubeIn, 64, 8,
                            255, 254, 236, Mth.clamp((int)(238 * wFade), 0, 250));

                    // 每道冲击波前段的放射光线
                    if (dtW < 1.35) {
                        float rayFade = (float)(smooth(dtW, 0.0, 0.06) * (1.0 - smooth(dtW, 0.55, 1.35)))
                                * SHOCKWAVE_STRENGTH[wi];
                        int rayA = Mth.clamp((int)(225 * rayFade), 0, 242);
                        if (rayA > 8) {
                            // The rays run from 35% to 116% of the wall radius, limited to the
                            // range 10 to 290.
                            double r0 = Math.max(10.0, wallR * 0.35);
                            double r1 = Math.min(290.0, wallR * 1.16);
                            for (int k = 0; k < 36; k++) {
                                double ang = k * 0.17453292519943295 + wi * 0.43;
                                double ca = Math.cos(ang), sa = Math.sin(ang);
                                double yOff = 2.5 + (k % 4) * 3.2;
                                Vec3 p0 = new Vec3(tc.x + ca * r0, tc.y + yOff, tc.z + sa * r0);
                                Vec3 p1 = new Vec3(tc.x + ca * r1, tc.y + yOff + 5.0, tc.z + sa * r1);
                                drawTaperedBeamLine(vc, mat, p0, p1,
                                        0.45, 2.20,
                                        255, 254, 232, rayA,
                                        255, 210, 96, 0);
                            }
                        }
                    }
                }

                // One envelope, from 24.16 to 31.80 s, drives the rings, spikes, bolts, ground
                // disc and sparks below. The shockwaves above use their own per-wave windows
                // instead.
                if (vapEnv > 0.01f) {
                    // 接地处的压缩环
                    draw3DToroidalShockRing(vc, mat, tc.x, tc.y + 4.5, tc.z,
                            rContact * 1.04, 7.8 * pulse, 56, 8,
                            255, 212, 92, Mth.clamp((int)(188 * vapEnv), 0, 208));
                    draw3DToroidalShockRing(vc, mat, tc.x, tc.y + 4.5, tc.z,
                            rContact * 1.02, 3.8 * pulse, 56, 8,
                            255, 255, 244, Mth.clamp((int)(246 * vapEnv), 0, 255));

                    // 接地处向外斜伸的光刺
                    for (int k = 0; k < 24; k++) {
                        // 24 spikes at 15° steps, turning with 35% of the cone's spin.
                        double ang = k * (PI_D / 12.0) + c.spinRad * 0.35;
                        double ca = Math.cos(ang), sa = Math.sin(ang);
                        // (k × 13 % 7)/6 ranges from 0 to 1, which gives a length factor of 0.72
                        // to 1.17. surge adds a flicker between 0.5 and 1.0.
                        double jitter = 0.72 + 0.45 * (k * 13 % 7) / 6.0;
                        double surge = 0.75 + 0.25 * Math.sin(t * 9.0 + k * 1.9);
                        double spikeH = (32.0 + 36.0 * smooth(t, 24.20, 26.80)) * jitter * surge * pulse;
                        double tiltOut = 0.45 + 0.32 * (k * 5 % 4) / 3.0;
                        Vec3 base = new Vec3(tc.x + ca * (rContact * 0.96), tc.y - 2.0, tc.z + sa * (rContact * 0.96));
                        Vec3 tip = new Vec3(tc.x + ca * (rContact * 0.96 + spikeH * tiltOut),
                                tc.y + spikeH,
                                tc.z + sa * (rContact * 0.96 + spikeH * tiltOut));
                        drawTaperedBeamLine(vc, mat, base, tip,
                                4.40, 0.35,
                                255, 216, 98, Mth.clamp((int)(186 * vapEnv), 0, 205),
                                255, 198, 72, 0);
                        drawTaperedBeamLine(vc, mat, base, tip,
                                1.90, 0.14,
                                255, 254, 238, Mth.clamp((int)(242 * vapEnv), 0, 252),
                                255, 248, 212, 0);
                    }

                    // 接地处向外贴地的闪电，角度每 0.1 秒跳变一次
                    for (int b = 0; b < 12; b++) {
                        // The bolts start on the contact ring, 5 to 17 up, and end 72 to 128
                        // beyond it, close to ground level.
                        double ba = b * (PI_D / 6.0) + Math.floor(t * 10.0) * 0.62;
                        Vec3 p0 = new Vec3(tc.x + Math.cos(ba) * rContact, tc.y + 5.0 + (b % 3) * 6.0,
                                tc.z + Math.sin(ba) * rContact);
                        double endR = rContact + 72.0 + (b % 3) * 28.0;
                        Vec3 p1 = new Vec3(tc.x + Math.cos(ba + 0.18) * endR, tc.y + 2.0,
                                tc.z + Math.sin(ba + 0.18) * endR);
                        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                                p0, p1,
                                4.20, 8, t * 18.0 + b * 6.7, 0.65, false,
                                1.0f, b % 2 == 0 ? 0.96f : 0.82f, b % 2 == 0 ? 0.84f : 0.36f,
                                0.90f * vapEnv);
                    }

                    // 地面辉光盘
                    drawHorizontalDiscSolid(vc, mat, tc.x, tc.y + 2.0, tc.z,
                            265.0 * pulse, 64,
                            255, 254, 236, Mth.clamp((int)(185 * vapEnv), 0, 205),
                            255, 204, 86, 0);

                    // 上升的火花粒子
                    for (int m = 0; m < 200; m++) {
                        // The seeds are multiples of 1.618…, so seed % 1.0 scatters each spark's
                        // starting phase.
                        double seed = m * 1.61803398875;
                        double cyc = ((t - 24.16) * (0.38 + (m % 7) * 0.08) + (seed % 1.0)) % 1.0;
                        double ang = seed * 23.7 + t * (0.26 + (m % 5) * 0.09);
                        // m × 53 % 156 gives each spark a fixed extra radius of 0 to 155 beyond
                        // the contact-based start.
                        double rad = Math.max(24.0, rContact * 0.85) + (m * 53 % 156) + cyc * 68.0;
                        double my = tc.y - 10.0 + cyc * (185.0 + (m % 5) * 28.0);
                        Vec3 mp = new Vec3(tc.x + Math.cos(ang) * rad, my, tc.z + Math.sin(ang) * rad);
                        float mFade = (float) Math.sin(cyc * PI_D) * vapEnv;
                        int ma = Mth.clamp((int)(232 * mFade), 0, 245);
                        // Sparks with an alpha of 10 or less are skipped.
                        if (ma <= 10) continue;
                        double sz = 1.85 + (m % 4) * 0.72;
                        boolean white = (m % 3 == 0);
                        drawBillboardCrossStar(vc, mat, camPos, mp, sz * 2.10, sz * 0.52,
                                255, white ? 252 : 222, white ? 230 : 94, ma);
                    }
                }
            }
        }

        // 收尾：天空闪烁、坑底辉光、落尘与枪身锁定闪光
        if (t >= 29.80 && t <= 36.88) {
            // A short sky blink 18 below the funnel base height, from 34.2 to 36.1 s.
            if (t >= 34.20 && t <= 36.10) {
                float blink = (float)(smooth(t, 34.20, 35.00) * (1.0 - smooth(t, 35.20, 36.10)));
                drawBillboardCrossStar(vc, mat, camPos, new Vec3(tc.x, tc.y + SKY_FUNNEL_Y_OFF - 18.0, tc.z),
                        44.0 * blink, 4.0 * blink,
                        255, 250, 218, (int)(238 * blink));
            }

            float craterGlow = (float)(smooth(t, 29.80, 31.50) * (1.0 - smooth(t, 35.20, 36.88)));
            if (craterGlow > 0.01f) {
                drawHorizontalDiscSolid(vc, mat, tc.x, tc.y - 44.0, tc.z, 92.0, 48,
                        255, 202, 86, Mth.clamp((int)(148 * craterGlow), 0, 165),
                        255, 126, 36, 0);
                // A faint cone 98 tall starting 46 below the target. It widens from 48 at the
                // bottom to 92 at the top and fades out toward the top.
                drawVerticalConeSolid(vc, mat, tc.x, tc.y - 46.0, tc.z, 98.0, 48.0, 92.0, 40, 8,
                        255, 214, 114, Mth.clamp((int)(54 * craterGlow), 0, 70),
                        255, 228, 156, 0);
            }

            // 落尘：前 58 颗落在施法者附近，其余落在目标附近
            float dustEnv = (float)(smooth(t, 30.00, 31.60) * (1.0 - smooth(t, 35.80, 36.88)));
            if (dustEnv > 0.01f) {
                for (int i = 0; i < 180; i++) {
                    // Indices 0 to 57 fall near the origin in a tight, short column. Indices 58 to
                    // 179 fall wider and further around the target.
                    boolean nearCaster = i < 58;
                    Vec3 anchor = nearCaster ? o : tc;
                    double maxRad = nearCaster ? 14.0 : 118.0;
                    double fallSpan = nearCaster ? 11.5 : 96.0;
                    double seed = i * 2.399963229728653;
                    // The cycles are slow, 0.088 to 0.148 per second, so each mote falls about
                    // once or less during the roughly 7 s window.
                    double cyc = ((t - 29.80) * (0.088 + (i % 5) * 0.015) + (i * 0.137 % 1.0)) % 1.0;
                    // i × 29.3 % maxRad gives each mote a fixed radius below maxRad.
                    double rad = (nearCaster ? 1.0 : 8.0) + (i * 29.3 % maxRad);
                    double ang = seed + Math.sin(t * 0.55 + i) * 0.35;
                    double px = anchor.x + Math.cos(ang) * rad;
                    double py = anchor.y + (nearCaster ? 8.2 : 64.0) - cyc * fallSpan;
                    double pz = anchor.z + Math.sin(ang) * rad;
                    float twinkle = 0.55f + 0.45f * (float) Math.sin(t * 4.2 + i * 1.7);
                    float fade = (float) Math.sin(cyc * PI_D) * dustEnv * twinkle;
                    int a = Mth.clamp((int)(222 * fade), 0, 240);
                    if (a <= 10) continue;
                    double sz = nearCaster ? 0.150 + (i % 3) * 0.060 : 0.920 + (i % 4) * 0.400;
                    drawBillboardCrossStar(vc, mat, camPos, new Vec3(px, py, pz),
                            sz * 1.90, sz * 0.54, 255, 240, 156, a);
                }
            }


            // 枪身上依次亮起的 3 道锁定光环
            double[] lockTimes = { 33.86, 34.12, 34.36 };
            // The anchor uses offsets different from the lance tip: 0.38 right, 0.45 forward and
            // 2.05 up.
            Vec3 lanceAnchor = cp.add(right.scale(0.38)).add(fwd.scale(0.45)).add(0.0, 2.05, 0.0);
            for (int k = 0; k < lockTimes.length; k++) {
                double dt = t - lockTimes[k];
                // Each lock ring lives for 0.5 s. By the end of it aF = exp(−3.4) ≈ 0.033, which
                // is about alpha 7.
                if (dt < 0.0 || dt >= 0.50) continue;
                double prog = dt / 0.50;
                float aF = (float) Math.exp(-dt * 6.8);
                // Ring 2 grows to 3.65 and adds a star, while rings 0 and 1 grow to 2.35. Their
                // heights are −0.48, 0 and +0.48 around the anchor.
                double r = 0.45 + prog * (k == 2 ? 3.2 : 1.9);
                drawHorizontalFeatheredRing(vc, mat, lanceAnchor.x, lanceAnchor.y + (k - 1) * 0.48,
                        lanceAnchor.z, r, 0.42 * (1.0 - prog * 0.45), 36,
                        255, 250, 212, Mth.clamp((int)(235 * aF), 0, 245));
                if (k == 2) {
                    drawBillboardCrossStar(vc, mat, camPos, lanceAnchor,
                            2.80 * aF, 0.36 * aF, 255, 255, 240, Mth.clamp((int)(248 * aF), 0, 255));
                }
            }
        }
    }

    // =========================================================
    //  冲击脉动：每次冲击波后半径短暂放大并指数衰减
    // =========================================================
    private static float computeImpactPulse(double t) {
        // Returns 1 before 24.18 s. After that it adds one decaying bump per impact: +0.16 at
        // 24.18 decaying at 2.8 per second, then +0.10, +0.08 and +0.06 at 25.45, 26.85 and 28.35,
        // each decaying at 3.2 per second. At 25.45 it is about 1 + 0.0046 + 0.10 ≈ 1.105.
        if (t < 24.18) return 1.0f;
        return 1.00f
                + 0.16f * (float) Math.exp(-(t - 24.18) * 2.80)
                + 0.10f * (t >= 25.45 ? (float) Math.exp(-(t - 25.45) * 3.20) : 0f)
                + 0.08f * (t >= 26.85 ? (float) Math.exp(-(t - 26.85) * 3.20) : 0f)
                + 0.06f * (t >= 28.35 ? (float) Math.exp(-(t - 28.35) * 3.20) : 0f);
    }

    // =========================================================
    //  几何绘制工具
    // =========================================================
    private static void drawTexturedSpiralCone(VertexConsumer vc, Matrix4f mat,
            double cx, double yBot, double cz,
            double height,
            double rBot, double rTop,
            int radSegs, int ySegs,
            double uTiles, double vTiles,
            double vScroll, double spinRad,
            int rB, int gB, int bB, int aB,
            int rT, int gT, int bT, int aT) {
        // Draws ySegs bands from yBot upward, each split into segs quads, with radSegs capped at
        // 64. The radius is lerp(pow(f, 0.92)) from rBot to rTop. Colour and alpha are lerped per
        // band from the B set at the bottom to the T set at the top. spinRad rotates the mesh and
        // vScroll moves the texture.
        int segs = Math.min(radSegs, 64);
        for (int iy = 0; iy < ySegs; iy++) {
            double f0 = (double) iy / ySegs;
            double f1 = (double)(iy + 1) / ySegs;
            double y0 = yBot + f0 * height;
            double y1 = yBot + f1 * height;
            double rad0 = Mth.lerp(Math.pow(f0, 0.92), rBot, rTop);
            double rad1 = Mth.lerp(Math.pow(f1, 0.92), rBot, rTop);
            float v0 = (float)(f0 * vTiles + vScroll);
            float v1 = (float)(f1 * vTiles + vScroll);

            int cr0 = (int) Mth.lerp(f0, rB, rT), cg0 = (int) Mth.lerp(f0, gB, gT), cb0 = (int) Mth.lerp(f0, bB, bT), ca0 = (int) Mth.lerp(f0, aB, aT);
            int cr1 = (int) Mth.lerp(f1, rB, rT), cg1 = (int) Mth.lerp(f1, gB, gT), cb1 = (int) Mth.lerp(f1, bB, bT), ca1 = (int) Mth.lerp(f1, aB, aT);
            // The very top edge keeps only 42% of its alpha, which softens the open end.
            if (iy == ySegs - 1) ca1 = (int)(ca1 * 0.42f);

            for (int i = 0; i < segs; i++) {
                double a0 = (double) i / segs * PI_D * 2.0 + spinRad;
                double a1 = (double)(i + 1) / segs * PI_D * 2.0 + spinRad;
                // u runs from 0 to uTiles around the circumference, so the texture repeats uTiles
                // times around the ring.
                float u0 = (float)((double) i / segs * uTiles);
                float u1 = (float)((double)(i + 1) / segs * uTiles);
                double c0 = Math.cos(a0), s0 = Math.sin(a0);
                double c1 = Math.cos(a1), s1 = Math.sin(a1);
                putQuadUV(vc, mat,
                        cx + c0 * rad0, y0, cz + s0 * rad0, u0, v0,
                        cx + c1 * rad0, y0, cz + s1 * rad0, u1, v0,
                        cx + c1 * rad1, y1, cz + s1 * rad1, u1, v1,
                        cx + c0 * rad1, y1, cz + s0 * rad1, u0, v1,
                        cr0, cg0, cb0, ca0, cr1, cg1, cb1, ca1);
            }
        }
    }


    // 沿圆锥表面盘绕 4 圈的凸起棱脊，每条由两片斜面组成
    private static void drawRaisedConicalSpiralRidges(VertexConsumer vc, Matrix4f mat,
            double cx, double yBot, double cz,
            double height, double rBot, double rTop,
            double spinRad, float intensity) {
        // The angle advances 8π over the height, which is four turns. The width grows from 1.55 to
        // 7.2 going up, and the ridge's crest sits 0.42 × width beyond the cone surface.
        int steps = 64;
        int alpha = Mth.clamp((int)(198 * intensity), 0, 216);
        // Skips all strands when the intensity gives an alpha below 6.
        if (alpha < 6) return;
        for (int strand = 0; strand < 4; strand++) {
            double baseAng = strand * (PI_D / 2.0) + spinRad * 1.45;
            for (int i = 0; i < steps; i++) {
                double f0 = (double) i / steps;
                double f1 = (double) (i + 1) / steps;
                double y0 = yBot + f0 * height;
                double y1 = yBot + f1 * height;
                double rad0 = Mth.lerp(Math.pow(f0, 0.92), rBot, rTop);
                double rad1 = Mth.lerp(Math.pow(f1, 0.92), rBot, rTop);
                double a0 = baseAng + f0 * PI_D * 8.0;
                double a1 = baseAng + f1 * PI_D * 8.0;
                double w0 = Mth.lerp(f0, 1.55, 7.20);
                double w1 = Mth.lerp(f1, 1.55, 7.20);
                double c0 = Math.cos(a0), s0 = Math.sin(a0);
                double c1 = Math.cos(a1), s1 = Math.sin(a1);
                double rOut0 = rad0 + w0 * 0.42;
                double rOut1 = rad1 + w1 * 0.42;
                // The crest alpha peaks at mid-height and drops to about 62% at both ends, through
                // the sine of the band's midpoint.
                int aMid = Mth.clamp((int)(alpha * (0.62 + 0.38 * Math.sin((f0 + f1) * 0.5 * PI_D))), 0, 255);
                // The lower bevel runs from the surface below the crest (alpha 0) up to the crest.
                // The next quad runs from the crest back down to the surface above it, which gives
                // a triangular cross-section.
                putQuadUV(vc, mat,
                        cx + c0 * rad0, y0 - w0, cz + s0 * rad0, 0.00f, (float)(f0 * 4.0),
                        cx + c1 * rad1, y1 - w1, cz + s1 * rad1, 0.00f, (float)(f1 * 4.0),
                        cx + c1 * rOut1, y1, cz + s1 * rOut1, 0.50f, (float)(f1 * 4.0),
                        cx + c0 * rOut0, y0, cz + s0 * rOut0, 0.50f, (float)(f0 * 4.0),
                        255, 224, 118, 0, 255, 253, 232, aMid);
                putQuadUV(vc, mat,
                        cx + c0 * rOut0, y0, cz + s0 * rOut0, 0.50f, (float)(f0 * 4.0),
                        cx + c1 * rOut1, y1, cz + s1 * rOut1, 0.50f, (float)(f1 * 4.0),
                        cx + c1 * rad1, y1 + w1, cz + s1 * rad1, 1.00f, (float)(f1 * 4.0),
                        cx + c0 * rad0, y0 + w0, cz + s0 * rad0, 1.00f, (float)(f0 * 4.0),
                        255, 253, 232, aMid, 255, 224, 118, 0);
            }
        }
    }


    private static void drawTexturedVerticalCylinder(VertexConsumer vc, Matrix4f mat,
            double cx, double yBot, double cz,
            double height,
            double rBot, double rTop,
            int radSegs, int ySegs,
            double uTiles, double vTiles,
            double vScroll, double spinRad,
            int rB, int gB, int bB, int aB,
            int rT, int gT, int bT, int aT) {
        // A thin wrapper. A cylinder is the cone helper given whatever rBot and rTop the caller
        // passes, so it keeps the pow 0.92 radius profile and the alpha cut at the top edge.
        drawTexturedSpiralCone(vc, mat, cx, yBot, cz, height,
                rBot, rTop, radSegs, ySegs, uTiles, vTiles, vScroll, spinRad,
                rB, gB, bB, aB, rT, gT, bT, aT);
    }


    private static void drawCurvedAuroraBridge(VertexConsumer vc, Matrix4f mat,
            Vec3 p0, Vec3 pCtrl, Vec3 p1,
            double wStart, double wEnd,
            int steps, double vScroll,
            int r, int g, int b, int alpha) {
        // Walks steps + 1 points along a quadratic Bézier. Every step after the first adds two
        // crossed ribbon quads, one spread along side and one along up, so the bridge has visible
        // width from any angle. Alpha follows sin(u π), which is 0 at both ends, and the first
        // quad starts from prevA = 0.
        Vec3 prevPos = null;
        double prevW = wStart;
        int prevA = 0;
        for (int i = 0; i <= steps; i++) {
            double u = (double) i / steps;
            double inv = 1.0 - u;
            Vec3 pos = p0.scale(inv * inv)
                    .add(pCtrl.scale(2.0 * inv * u))
                    .add(p1.scale(u * u));
            double w = Mth.lerp(u, wStart, wEnd);
            int a = Mth.clamp((int)(alpha * Math.sin(u * PI_D)), 0, 255);
            if (prevPos != null) {
                Vec3 dir = pos.subtract(prevPos).normalize();
                // side is horizontal and perpendicular to the path. If the path runs straight up
                // or down, it falls back to +X.
                Vec3 side = dir.cross(new Vec3(0, 1, 0));
                if (side.lengthSqr() < 1.0E-4) side = new Vec3(1, 0, 0);
                else side = side.normalize();
                Vec3 up = side.cross(dir).normalize();
                // v advances 0.25 per step and is shifted by vScroll, which animates the texture
                // along the bridge.
                float v0 = (float)((i - 1) * 0.25 - vScroll);
                float v1 = (float)(i * 0.25 - vScroll);
                putQuadUV(vc, mat,
                        prevPos.x - side.x * prevW, prevPos.y - side.y * prevW, prevPos.z - side.z * prevW, 0f, v0,
                        prevPos.x + side.x * prevW, prevPos.y + side.y * prevW, prevPos.z + side.z * prevW, 1f, v0,
                        pos.x + side.x * w, pos.y + side.y * w, pos.z + side.z * w, 1f, v1,
                        pos.x - side.x * w, pos.y - side.y * w, pos.z - side.z * w, 0f, v1,
                        r, g, b, prevA, r, g, b, a);
                putQuadUV(vc, mat,
                        prevPos.x - up.x * prevW, prevPos.y - up.y * prevW, prevPos.z - up.z * prevW, 0f, v0,
                        prevPos.x + up.x * prevW, prevPos.y + up.y * prevW, prevPos.z + up.z * prevW, 1f, v0,
                        pos.x + up.x * w, pos.y + up.y * w, pos.z + up.z * w, 1f, v1,
                        pos.x - up.x * w, pos.y - up.y * w, pos.z - up.z * w, 0f, v1,
                        r, g, b, prevA, r, g, b, a);
            }
            prevPos = pos;
            prevW = w;
            prevA = a;
        }
    }


    // 由内向外逐环升高的漏斗盘，纹理坐标随 spinRad 旋转
    private static void drawTexturedFunnelDisc(VertexConsumer vc, Matrix4f mat,
            double cx, double yInner, double yOuter, double cz,
            double rInner, double rOuter,
            double spinRad,
            int segs,
            int r, int g, int b, int alpha) {
        // Six concentric rings from rInner to rOuter, whose height follows pow(f, 0.55) and so
        // rises quickly near the inner edge. UVs are sampled on circles of radius 0.08 to 0.50
        // around the texture centre and rotated by spinRad. So the texture swirls while the vertex
        // positions stay fixed.
        int rings = 6;
        for (int ir = 0; ir < rings; ir++) {
            double f0 = (double) ir / rings;
            double f1 = (double)(ir + 1) / rings;
            double rad0 = Mth.lerp(f0, rInner, rOuter);
            double rad1 = Mth.lerp(f1, rInner, rOuter);
            double y0 = Mth.lerp(Math.pow(f0, 0.55), yInner, yOuter);
            double y1 = Mth.lerp(Math.pow(f1, 0.55), yInner, yOuter);
            double uvR0 = 0.08 + f0 * 0.42;
            double uvR1 = 0.08 + f1 * 0.42;
            for (int i = 0; i < segs; i++) {
                double a0 = (double) i / segs * PI_D * 2.0;
                double a1 = (double)(i + 1) / segs * PI_D * 2.0;
                double ca0 = Math.cos(a0), sa0 = Math.sin(a0);
                double ca1 = Math.cos(a1), sa1 = Math.sin(a1);
                double ua0 = a0 + spinRad;
                double ua1 = a1 + spinRad;
                float u00 = (float)(0.5 + Math.cos(ua0) * uvR0);
                float v00 = (float)(0.5 + Math.sin(ua0) * uvR0);
                float u10 = (float)(0.5 + Math.cos(ua1) * uvR0);
                float v10 = (float)(0.5 + Math.sin(ua1) * uvR0);
                float u11 = (float)(0.5 + Math.cos(ua1) * uvR1);
                float v11 = (float)(0.5 + Math.sin(ua1) * uvR1);
                float u01 = (float)(0.5 + Math.cos(ua0) * uvR1);
                float v01 = (float)(0.5 + Math.sin(ua0) * uvR1);
                putQuadUV(vc, mat,
                        cx + ca0 * rad0, y0, cz + sa0 * rad0, u00, v00,
                        cx + ca1 * rad0, y0, cz + sa1 * rad0, u10, v10,
                        cx + ca1 * rad1, y1, cz + sa1 * rad1, u11, v11,
                        cx + ca0 * rad1, y1, cz + sa0 * rad1, u01, v01,
                        r, g, b, alpha, r, g, b, alpha);
            }
        }
    }

    // 四棱截面的白色螺旋根，每隔 3 段交替向两侧长出一根棘刺
    private static void drawWhiteSpiralTreeRootWithThorns(VertexConsumer vc, Matrix4f mat,
            double cx, double yBase, double cz,
            double rBase, double rTop, double height,
            double baseAng, double twistTurns,
            double thickBase, int seedIdx, int alpha) {
        // Returns when the root is too faint or under 2 tall. Otherwise it builds 25
        // cross-sections, each of four points around the centreline (outward, side, inward, other
        // side), and joins each one to the previous with four quads.
        if (alpha <= 4 || height < 2.0) return;
        int steps = 24;
        Vec3[] prevRing = null;
        int prevAlpha = alpha;
        for (int i = 0; i <= steps; i++) {
            double u = (double) i / steps;
            // The radius goes from rBase to rTop with a sine wobble of ±1.1 whose phase depends on
            // seedIdx.
            double rad = Mth.lerp(Math.pow(u, 0.78), rBase, rTop) + Math.sin(u * PI_D * 2.5 + seedIdx) * 1.1;
            double ang = baseAng + u * twistTurns * PI_D * 1.65;
            double y = yBase + u * height;
            Vec3 pos = new Vec3(cx + Math.cos(ang) * rad, y, cz + Math.sin(ang) * rad);
            // buttress thickens the base by up to 62% and decays quickly with height. Combined
            // with the pow(1 − u, 0.78) taper, which is floored at 0.03, the root narrows to about
            // 6.5% of thickBase at its top.
            double buttress = 1.0 + 0.62 * Math.exp(-u * 13.0);
            double w = thickBase * buttress * Math.pow(Math.max(0.03, 1.0 - u), 0.78);
            double ca = Math.cos(ang), sa = Math.sin(ang);
            Vec3 radial = new Vec3(ca, 0, sa);
            Vec3 side = new Vec3(-sa, 0, ca);
            Vec3[] ring = new Vec3[] {
                    pos.add(radial.scale(w * 1.08)),
                    pos.add(side.scale(w * 0.92)),
                    pos.subtract(radial.scale(w * 0.88)),
                    pos.subtract(side.scale(w * 0.92))
            };
            // Alpha stays full up to one third of the height, then falls linearly to 0 at the tip.
            int curAlpha = Mth.clamp((int)(alpha * Math.min(1.0, (1.0 - u) * 1.50)), 0, 250);
            // A segment is skipped only when both of its ends are nearly transparent.
            if (prevRing != null && (prevAlpha > 3 || curAlpha > 3)) {
                putQuadGradient(vc, mat,
                        prevRing[0].x, prevRing[0].y, prevRing[0].z, prevRing[1].x, prevRing[1].y, prevRing[1].z,
                        ring[1].x, ring[1].y, ring[1].z, ring[0].x, ring[0].y, ring[0].z,
                        252, 254, 255, prevAlpha, 255, 255, 255, curAlpha);
                putQuadGradient(vc, mat,
                        prevRing[1].x, prevRing[1].y, prevRing[1].z, prevRing[2].x, prevRing[2].y, prevRing[2].z,
                        ring[2].x, ring[2].y, ring[2].z, ring[1].x, ring[1].y, ring[1].z,
                        204, 220, 242, prevAlpha, 224, 236, 250, curAlpha);
                putQuadGradient(vc, mat,
                        prevRing[2].x, prevRing[2].y, prevRing[2].z, prevRing[3].x, prevRing[3].y, prevRing[3].z,
                        ring[3].x, ring[3].y, ring[3].z, ring[2].x, ring[2].y, ring[2].z,
                        192, 210, 236, prevAlpha, 216, 230, 248, curAlpha);
                putQuadGradient(vc, mat,
                        prevRing[3].x, prevRing[3].y, prevRing[3].z, prevRing[0].x, prevRing[0].y, prevRing[0].z,
                        ring[0].x, ring[0].y, ring[0].z, ring[3].x, ring[3].y, ring[3].z,
                        236, 245, 255, prevAlpha, 252, 255, 255, curAlpha);

                // Thorns appear at i = 3, 6, … 21, seven per root, alternating sides. Each thorn
                // is two beams that bend upward, and thorns get shorter higher up the root.
                if (i >= 3 && i < steps - 2 && i % 3 == 0) {
                    double dirSign = ((i / 3 + seedIdx) % 2 == 0) ? 1.0 : -1.0;
                    Vec3 thornBase = pos.add(side.scale(dirSign * w * 0.55));
                    Vec3 outDir = radial.scale(0.52).add(side.scale(0.76 * dirSign)).add(0, 0.34, 0).normalize();
                    Vec3 tipDir = radial.scale(0.32).add(side.scale(0.54 * dirSign)).add(0, 0.78, 0).normalize();
                    double thornLen = (2.60 + (seedIdx % 3) * 0.85) * (1.0 - 0.55 * u);
                    Vec3 thornMid = thornBase.add(outDir.scale(thornLen * 0.54));
                    Vec3 thornTip = thornMid.add(tipDir.scale(thornLen * 0.52));
                    drawTaperedBeamLine(vc, mat,
                            thornBase, thornMid,
                            w * 0.62, w * 0.30,
                            226, 238, 252, curAlpha,
                            248, 252, 255, curAlpha);
                    drawTaperedBeamLine(vc, mat,
                            thornMid, thornTip,
                            w * 0.30, 0.030,
                            248, 252, 255, curAlpha,
                            255, 255, 255, (int)(curAlpha * 0.82f));
                }
            }
            prevRing = ring;
            prevAlpha = curAlpha;
        }
    }


    // 水平面内由内向外盘旋的光带，两端渐隐
    private static void drawHorizontalLightSpiralRibbon(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double rIn, double rOut,
            double baseAng, double turns,
            double wIn, double wOut,
            int steps,
            int r, int g, int b, int peakAlpha) {
        // Returns when too faint or when rOut ≤ rIn. The radius grows by pow(u, 1.18) while the
        // angle spans turns × 2π, and alpha follows sin(u π), so both ends vanish.
        if (peakAlpha <= 3 || rOut <= rIn) return;
        double spanRad = turns * PI_D * 2.0;
        for (int i = 0; i < steps; i++) {
            double u0 = (double) i / steps;
            double u1 = (double)(i + 1) / steps;
            double rad0 = Mth.lerp(Math.pow(u0, 1.18), rIn, rOut);
            double rad1 = Mth.lerp(Math.pow(u1, 1.18), rIn, rOut);
            double a0 = baseAng + u0 * spanRad;
            double a1 = baseAng + u1 * spanRad;
            double hw0 = Mth.lerp(u0, wIn, wOut) * 0.5;
            double hw1 = Mth.lerp(u1, wIn, wOut) * 0.5;
            double c0 = Math.cos(a0), s0 = Math.sin(a0);
            double c1 = Math.cos(a1), s1 = Math.sin(a1);
            int al0 = Mth.clamp((int)(peakAlpha * Math.sin(u0 * PI_D)), 0, 255);
            int al1 = Mth.clamp((int)(peakAlpha * Math.sin(u1 * PI_D)), 0, 255);
            // The inner edge is kept at least 0.15 from the centre.
            double r0In = Math.max(0.15, rad0 - hw0), r0Out = rad0 + hw0;
            double r1In = Math.max(0.15, rad1 - hw1), r1Out = rad1 + hw1;
            // 中线最亮，向内外两侧渐隐
            putQuadGradient(vc, mat,
                    cx + c0 * r0In, cy, cz + s0 * r0In,
                    cx + c1 * r1In, cy, cz + s1 * r1In,
                    cx + c1 * rad1, cy, cz + s1 * rad1,
                    cx + c0 * rad0, cy, cz + s0 * rad0,
                    r, g, b, 0, r, g, b, (al0 + al1) / 2);
            putQuadGradient(vc, mat,
                    cx + c0 * rad0, cy, cz + s0 * rad0,
                    cx + c1 * rad1, cy, cz + s1 * rad1,
                    cx + c1 * r1Out, cy, cz + s1 * r1Out,
                    cx + c0 * r0Out, cy, cz + s0 * r0Out,
                    r, g, b, (al0 + al1) / 2, r, g, b, 0);
        }
    }

    private static void drawBillboardDiscSolid(VertexConsumer vc, Matrix4f mat, Vec3 camPos,
            Vec3 center, double radius, int segs,
            int rIn, int gIn, int bIn, int aIn,
            int rOut, int gOut, int bOut, int aOut) {
        // Skips the disc when both alphas are tiny, when the radius is 0.1 or less, or when the
        // camera sits on the centre.
        if ((aIn <= 2 && aOut <= 2) || radius <= 0.10) return;
        Vec3 toCam = camPos.subtract(center);
        if (toCam.lengthSqr() < 1e-5) return;
        toCam = toCam.normalize();
        // Uses world +Y as the reference unless the view is within about 20° of vertical. In that
        // case it uses +X, so the cross product does not vanish.
        Vec3 worldUp = Math.abs(toCam.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = worldUp.cross(toCam).normalize();
        Vec3 up = toCam.cross(right).normalize();
        int n = Math.min(segs, 64);
        for (int i = 0; i < n; i++) {
            // Maps n segments onto the 64-entry table. With n = 44, i × 64 / 44 rounds down, so
            // segments span either one or two table steps.
            int i0 = i * 64 / n, i1 = (i + 1) * 64 / n;
            Vec3 p0 = center.add(right.scale(COS_TAB[i0] * radius)).add(up.scale(SIN_TAB[i0] * radius));
            Vec3 p1 = center.add(right.scale(COS_TAB[i1] * radius)).add(up.scale(SIN_TAB[i1] * radius));
            // Two vertices at the centre make each quad one triangle of a fan.
            putQuadGradient(vc, mat,
                    center.x, center.y, center.z,
                    center.x, center.y, center.z,
                    p1.x, p1.y, p1.z,
                    p0.x, p0.y, p0.z,
                    rIn, gIn, bIn, aIn, rOut, gOut, bOut, aOut);
        }
    }

    private static void drawBillboardFeatheredRing(VertexConsumer vc, Matrix4f mat, Vec3 camPos,
            Vec3 center, double rMid, double width, int segs,
            int r, int g, int b, int peakAlpha) {
        // Skips faint rings, rings with a mid radius of 0.1 or less, and the case where the camera
        // sits on the centre.
        if (peakAlpha <= 2 || rMid <= 0.10) return;
        Vec3 toCam = camPos.subtract(center);
        if (toCam.lengthSqr() < 1e-5) return;
        toCam = toCam.normalize();
        Vec3 worldUp = Math.abs(toCam.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = worldUp.cross(toCam).normalize();
        Vec3 up = toCam.cross(right).normalize();
        // The edges of the band are transparent and its middle carries peakAlpha, in a colour
        // moved 26% toward white.
        double rIn = Math.max(0.20, rMid - width * 0.5);
        double rOut = rMid + width * 0.5;
        int rCore = Mth.clamp((int) Mth.lerp(0.26f, r, 255f), 0, 255);
        int gCore = Mth.clamp((int) Mth.lerp(0.26f, g, 255f), 0, 255);
        int bCore = Mth.clamp((int) Mth.lerp(0.26f, b, 255f), 0, 255);
        int n = Math.min(segs, 64);
        for (int i = 0; i < n; i++) {
            int i0 = i * 64 / n, i1 = (i + 1) * 64 / n;
            double c0 = COS_TAB[i0], s0 = SIN_TAB[i0];
            double c1 = COS_TAB[i1], s1 = SIN_TAB[i1];
            Vec3 in0 = center.add(right.scale(c0 * rIn)).add(up.scale(s0 * rIn));
            Vec3 in1 = center.add(right.scale(c1 * rIn)).add(up.scale(s1 * rIn));
            Vec3 m0 = center.add(right.scale(c0 * rMid)).add(up.scale(s0 * rMid));
            Vec3 m1 = center.add(right.scale(c1 * rMid)).add(up.scale(s1 * rMid));
            Vec3 o0 = center.add(right.scale(c0 * rOut)).add(up.scale(s0 * rOut));
            Vec3 o1 = center.add(right.scale(c1 * rOut)).add(up.scale(s1 * rOut));
            putQuadGradient(vc, mat,
                    in0.x, in0.y, in0.z, in1.x, in1.y, in1.z, m1.x, m1.y, m1.z, m0.x, m0.y, m0.z,
                    r, g, b, 0, rCore, gCore, bCore, peakAlpha);
            putQuadGradient(vc, mat,
                    m0.x, m0.y, m0.z, m1.x, m1.y, m1.z, o1.x, o1.y, o1.z, o0.x, o0.y, o0.z,
                    rCore, gCore, bCore, peakAlpha, r, g, b, 0);
        }
    }

    private static void drawTexturedHorizontalBandRing(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double rMid, double width, int segs,
            double spin,
            int r, int g, int b, int alpha) {
        // The inner radius is floored at 1. u repeats the texture six times around the ring, and
        // spin rotates the vertex angles.
        double rIn = Math.max(1.0, rMid - width * 0.5);
        double rOut = rMid + width * 0.5;
        for (int i = 0; i < segs; i++) {
            double a0 = (double) i / segs * PI_D * 2.0 + spin;
            double a1 = (double)(i + 1) / segs * PI_D * 2.0 + spin;
            float u0 = (float)((double) i / segs * 6.0);
            float u1 = (float)((double)(i + 1) / segs * 6.0);
            double c0 = Math.cos(a0), s0 = Math.sin(a0);
            double c1 = Math.cos(a1), s1 = Math.sin(a1);
            putQuadUV(vc, mat,
                    cx + c0 * rIn, cy, cz + s0 * rIn, u0, 0f,
                    cx + c1 * rIn, cy, cz + s1 * rIn, u1, 0f,
                    cx + c1 * rOut, cy, cz + s1 * rOut, u1, 1f,
                    cx + c0 * rOut, cy, cz + s0 * rOut, u0, 1f,
                    r, g, b, alpha, r, g, b, alpha);
        }
    }

    private static void drawBillboardGlow(VertexConsumer vc, Matrix4f mat, Vec3 camPos,
            Vec3 center, double radius, int r, int g, int b, int alpha) {
        // A single camera-facing quad with half-size radius and full 0 to 1 UVs, so the bound
        // texture is drawn once across it.
        if (alpha <= 2 || radius <= 0.02) return;
        Vec3 toCam = camPos.subtract(center);
        if (toCam.lengthSqr() < 1e-5) return;
        toCam = toCam.normalize();
        Vec3 worldUp = Math.abs(toCam.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = worldUp.cross(toCam).normalize().scale(radius);
        Vec3 up = toCam.cross(right.normalize()).normalize().scale(radius);
        putQuadUV(vc, mat,
                center.x - right.x - up.x, center.y - right.y - up.y, center.z - right.z - up.z, 0f, 0f,
                center.x + right.x - up.x, center.y + right.y - up.y, center.z + right.z - up.z, 1f, 0f,
                center.x + right.x + up.x, center.y + right.y + up.y, center.z + right.z + up.z, 1f, 1f,
                center.x - right.x + up.x, center.y - right.y + up.y, center.z - right.z + up.z, 0f, 1f,
                r, g, b, alpha, r, g, b, alpha);
    }

    private static void drawSleekChainOfLight(VertexConsumer vc, Matrix4f mat, Vec3 camPos,
            Vec3 skyAnchor, Vec3 lanceTip, int chainIdx, double t,
            int r, int g, int b, int alpha) {
        // 22 segments along the straight line from skyAnchor to lanceTip. The line is bent by a
        // downward sag of 18 at the middle and a sideways swirl whose size depends on chainIdx %
        // 3. Both are 0 at the ends.
        int segs = 22;
        double swirlPhase = chainIdx * 0.91 + t * 1.25;
        Vec3 prev = null;
        for (int i = 0; i <= segs; i++) {
            double u = (double) i / segs;
            Vec3 p = skyAnchor.lerp(lanceTip, u);
            double sag = Math.sin(u * PI_D);
            double sway = sag * (7.5 + (chainIdx % 3) * 3.0);
            p = p.add(Math.cos(swirlPhase + u * 4.2) * sway, -sag * 18.0,
                    Math.sin(swirlPhase + u * 4.2) * sway);
            if (prev != null) {
                // The outer beam narrows from 0.42 to 0.11 toward the lance tip, and the white
                // core is 36% of that width.
                double wOuter = Mth.lerp(u, 0.42, 0.11);
                double wCore = wOuter * 0.36;
                int a0 = Mth.clamp((int)(alpha * (0.35 + 0.65 * Math.sin(u * PI_D))), 0, 255);
                drawTaperedBeamLine(vc, mat, prev, p,
                        wOuter, wOuter * 0.92,
                        r, g, b, (int)(a0 * 0.72f), r, g, b, (int)(a0 * 0.72f));
                drawTaperedBeamLine(vc, mat, prev, p,
                        wCore, wCore * 0.92,
                        255, 255, 245, a0, 255, 255, 245, a0);
                // Rings sit on every fourth joint, chosen by (i + floor(t × 16) + chainIdx) % 4,
                // so they step along the chain 16 times a second. The first two joints and the
                // last one are never used.
                if (i > 1 && i < segs - 1 && ((i + (int)(t * 16.0) + chainIdx) % 4 == 0)) {
                    Vec3 tang = p.subtract(prev).normalize();
                    double ringR = Mth.lerp(u, 1.35, 0.28);
                    ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, p, tang,
                            ringR, ringR * 0.28, 12,
                            r / 255f, g / 255f, b / 255f, (a0 / 255f) * 0.92f);
                }
            }
            prev = p;
        }
    }

    private static void drawVerticalConeSolid(VertexConsumer vc, Matrix4f mat,
            double cx, double yBot, double cz,
            double height,
            double rBot, double rTop,
            int radSegs, int ySegs,
            int rB, int gB, int bB, int aB,
            int rT, int gT, int bT, int aT) {
        // Works like drawTexturedSpiralCone but uses table angles, no texture or spin, a pow 1.12
        // profile and a 35% alpha cut at the top edge.
        int segs = Math.min(radSegs, 64);
        for (int iy = 0; iy < ySegs; iy++) {
            double u0 = (double) iy / ySegs;
            double u1 = (double)(iy + 1) / ySegs;
            double y0 = yBot + u0 * height;
            double y1 = yBot + u1 * height;
            double rad0 = Mth.lerp(Math.pow(u0, 1.12), rBot, rTop);
            double rad1 = Mth.lerp(Math.pow(u1, 1.12), rBot, rTop);
            int cr0 = (int) Mth.lerp(u0, rB, rT), cg0 = (int) Mth.lerp(u0, gB, gT), cb0 = (int) Mth.lerp(u0, bB, bT), ca0 = (int) Mth.lerp(u0, aB, aT);
            int cr1 = (int) Mth.lerp(u1, rB, rT), cg1 = (int) Mth.lerp(u1, gB, gT), cb1 = (int) Mth.lerp(u1, bB, bT), ca1 = (int) Mth.lerp(u1, aB, aT);
            if (iy == ySegs - 1) ca1 = (int)(ca1 * 0.35f);
            for (int i = 0; i < segs; i++) {
                int i0 = i * 64 / segs, i1 = (i + 1) * 64 / segs;
                putQuadGradient(vc, mat,
                        cx + COS_TAB[i0] * rad0, y0, cz + SIN_TAB[i0] * rad0,
                        cx + COS_TAB[i1] * rad0, y0, cz + SIN_TAB[i1] * rad0,
                        cx + COS_TAB[i1] * rad1, y1, cz + SIN_TAB[i1] * rad1,
                        cx + COS_TAB[i0] * rad1, y1, cz + SIN_TAB[i0] * rad1,
                        cr0, cg0, cb0, ca0, cr1, cg1, cb1, ca1);
            }
        }
    }

    private static void drawVerticalSpiralRibbonSolid(VertexConsumer vc, Matrix4f mat,
            double cx, double yBot, double cz,
            double height,
            double rBot, double rTop,
            double baseAngle, double turns,
            double scrollPhase,
            double wBot, double wTop,
            int steps,
            int r, int g, int b, int alpha) {
        // The ribbon follows a helix of turns × 2π from yBot to yBot + height. It is spread
        // vertically from y − w to y + w, with transparent top and bottom edges and a core colour
        // 32% toward white.
        double twistRad = turns * PI_D * 2.0;
        int rCore = Mth.clamp((int) Mth.lerp(0.32f, r, 255f), 0, 255);
        int gCore = Mth.clamp((int) Mth.lerp(0.32f, g, 255f), 0, 255);
        int bCore = Mth.clamp((int) Mth.lerp(0.32f, b, 255f), 0, 255);
        for (int i = 0; i < steps; i++) {
            double u0 = (double) i / steps;
            double u1 = (double)(i + 1) / steps;
            double y0 = yBot + u0 * height;
            double y1 = yBot + u1 * height;
            double rad0 = Mth.lerp(Math.pow(u0, 0.92), rBot, rTop);
            double rad1 = Mth.lerp(Math.pow(u1, 0.92), rBot, rTop);
            double a0 = baseAngle + u0 * twistRad + scrollPhase;
            double a1 = baseAngle + u1 * twistRad + scrollPhase;
            // The width is 1.24× the lerped value.
            double w0 = Mth.lerp(u0, wBot, wTop) * 1.24;
            double w1 = Mth.lerp(u1, wBot, wTop) * 1.24;
            // pulse waves along the ribbon and shifts with scrollPhase. The sin(u π) term leaves
            // 28% brightness at both ends.
            float pulse0 = 0.68f + 0.32f * (float) Math.sin(u0 * 14.0 + scrollPhase * 1.4);
            float pulse1 = 0.68f + 0.32f * (float) Math.sin(u1 * 14.0 + scrollPhase * 1.4);
            int al0 = Mth.clamp((int)(alpha * pulse0 * (0.28f + 0.72f * (float)Math.sin(u0 * PI_D))), 0, 255);
            int al1 = Mth.clamp((int)(alpha * pulse1 * (0.28f + 0.72f * (float)Math.sin(u1 * PI_D))), 0, 255);
            int alMid = (al0 + al1) / 2;
            double x0 = cx + Math.cos(a0) * rad0;
            double z0 = cz + Math.sin(a0) * rad0;
            double x1 = cx + Math.cos(a1) * rad1;
            double z1 = cz + Math.sin(a1) * rad1;
            putQuadGradient(vc, mat,
                    x0, y0 - w0, z0,
                    x1, y1 - w1, z1,
                    x1, y1, z1,
                    x0, y0, z0,
                    r, g, b, 0, rCore, gCore, bCore, alMid);
            putQuadGradient(vc, mat,
                    x0, y0, z0,
                    x1, y1, z1,
                    x1, y1 + w1, z1,
                    x0, y0 + w0, z0,
                    rCore, gCore, bCore, alMid, r, g, b, 0);
        }
    }

    private static void drawShockwavePressureDome(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double radius, double height,
            int lonSegs, int latSegs,
            int r, int g, int b, int peakAlpha) {
        // A quarter-ellipse shell. The latitude angle p runs from 0 to π/2 and sets the ring
        // radius to cos(p) × radius and its height to sin(p) × height.
        if (peakAlpha <= 3 || radius < 1.0) return;
        int segs = Math.min(lonSegs, 64);
        for (int il = 0; il < latSegs; il++) {
            double f0 = (double) il / latSegs;
            double f1 = (double)(il + 1) / latSegs;
            double p0 = f0 * (PI_D / 2.0);
            double p1 = f1 * (PI_D / 2.0);
            double r0 = Math.cos(p0) * radius;
            double y0 = cy + Math.sin(p0) * height;
            double r1 = Math.cos(p1) * radius;
            double y1 = cy + Math.sin(p1) * height;
            // The alpha weight is 0.35 at the rim, about 0.66 at f = 0.2, and falls to 0 at the
            // top.
            double w0 = Math.pow(1.0 - f0, 1.85) * (0.35 + 0.65 * Math.min(1.0, f0 * 5.0));
            double w1 = Math.pow(1.0 - f1, 1.85) * (0.35 + 0.65 * Math.min(1.0, f1 * 5.0));
            int a0 = Mth.clamp((int)(peakAlpha * w0), 0, 255);
            int a1 = Mth.clamp((int)(peakAlpha * w1), 0, 255);
            if (a0 <= 2 && a1 <= 2) continue;
            for (int i = 0; i < segs; i++) {
                int i0 = i * 64 / segs, i1 = (i + 1) * 64 / segs;
                putQuadGradient(vc, mat,
                        cx + COS_TAB[i0] * r0, y0, cz + SIN_TAB[i0] * r0,
                        cx + COS_TAB[i1] * r0, y0, cz + SIN_TAB[i1] * r0,
                        cx + COS_TAB[i1] * r1, y1, cz + SIN_TAB[i1] * r1,
                        cx + COS_TAB[i0] * r1, y1, cz + SIN_TAB[i0] * r1,
                        r, g, b, a0, r, g, b, a1);
            }
        }
    }

    private static void draw3DToroidalShockRing(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double majorR, double minorR,
            int majorSegs, int minorSegs,
            int r, int g, int b, int alpha) {
        // Skips faint or tiny rings. Each of the minorSegs bands is a ring at angle phi around the
        // tube, with radius majorR + cos(phi) × minorR (never under 0.5) and height cy + sin(phi)
        // × minorR.
        if (alpha <= 3 || majorR < 1.0 || minorR < 0.20) return;
        int mSegs = Math.min(majorSegs, 64);
        for (int im = 0; im < minorSegs; im++) {
            double phi0 = (double) im / minorSegs * PI_D * 2.0;
            double phi1 = (double)(im + 1) / minorSegs * PI_D * 2.0;
            double cp0 = Math.cos(phi0), sp0 = Math.sin(phi0);
            double cp1 = Math.cos(phi1), sp1 = Math.sin(phi1);
            double rad0 = Math.max(0.50, majorR + cp0 * minorR);
            double rad1 = Math.max(0.50, majorR + cp1 * minorR);
            double y0 = cy + sp0 * minorR;
            double y1 = cy + sp1 * minorR;
            for (int i = 0; i < mSegs; i++) {
                int i0 = i * 64 / mSegs, i1 = (i + 1) * 64 / mSegs;
                putQuadGradient(vc, mat,
                        cx + COS_TAB[i0] * rad0, y0, cz + SIN_TAB[i0] * rad0,
                        cx + COS_TAB[i1] * rad0, y0, cz + SIN_TAB[i1] * rad0,
                        cx + COS_TAB[i1] * rad1, y1, cz + SIN_TAB[i1] * rad1,
                        cx + COS_TAB[i0] * rad1, y1, cz + SIN_TAB[i0] * rad1,
                        r, g, b, alpha, r, g, b, alpha);
            }
        }
    }

    private static void drawUpperHemisphereDome(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double radius,
            int lonSegs, int latSegs,
            int r, int g, int b, int alpha) {
        int segs = Math.min(lonSegs, 64);
        for (int il = 0; il < latSegs; il++) {
            double f0 = (double) il / latSegs;
            double f1 = (double)(il + 1) / latSegs;
            double p0 = f0 * (PI_D / 2.0), p1 = f1 * (PI_D / 2.0);
            double r0 = Math.cos(p0) * radius, y0 = cy + Math.sin(p0) * radius;
            double r1 = Math.cos(p1) * radius, y1 = cy + Math.sin(p1) * radius;
            double s0F = (f0 < 0.14 ? 0.12 + 0.88 * (f0 / 0.14) : 1.0) * (1.0 - f0 * 0.65);
            double s1F = (f1 < 0.14 ? 0.12 + 0.88 * (f1 / 0.14) : 1.0) * (1.0 - f1 * 0.65);
            int a0 = (int)(alpha * s0F), a1 = (int)(alpha * s1F);
            for (int i = 0; i < segs; i++) {
                int i0 = i * 64 / segs, i1 = (i + 1) * 64 / segs;
                putQuadGradient(vc, mat,
                        cx + COS_TAB[i0] * r0, y0, cz + SIN_TAB[i0] * r0,
                        cx + COS_TAB[i1] * r0, y0, cz + SIN_TAB[i1] * r0,
                        cx + COS_TAB[i1] * r1, y1, cz + SIN_TAB[i1] * r1,
                        cx + COS_TAB[i0] * r1, y1, cz + SIN_TAB[i0] * r1,
                        r, g, b, a0, r, g, b, a1);
            }
        }
    }

    private static void drawHorizontalFeatheredRing(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double rMid, double width, int segs,
            int r, int g, int b, int peakAlpha) {
        // The same band as the billboard ring, transparent at the edges and bright in the middle,
        // but laid flat at height cy, with its core colour 24% toward white.
        double rIn = Math.max(0.20, rMid - width * (0.5));
        double rOut = rMid + width * (0.5);
        int rCore = Mth.clamp((int) Mth.lerp(0.24f, r, 255f), 0, 255);
        int gCore = Mth.clamp((int) Mth.lerp(0.24f, g, 255f), 0, 255);
        int bCore = Mth.clamp((int) Mth.lerp(0.24f, b, 255f), 0, 255);
        int n = Math.min(segs, 64);
        for (int i = 0; i < n; i++) {
            int i0 = i * 64 / n, i1 = (i + 1) * 64 / n;
            double c0 = COS_TAB[i0], s0 = SIN_TAB[i0];
            double c1 = COS_TAB[i1], s1 = SIN_TAB[i1];
            putQuadGradient(vc, mat,
                    cx + c0 * rIn, cy, cz + s0 * rIn, cx + c1 * rIn, cy, cz + s1 * rIn,
                    cx + c1 * rMid, cy, cz + s1 * rMid, cx + c0 * rMid, cy, cz + s0 * rMid,
                    r, g, b, 0, rCore, gCore, bCore, peakAlpha);
            putQuadGradient(vc, mat,
                    cx + c0 * rMid, cy, cz + s0 * rMid, cx + c1 * rMid, cy, cz + s1 * rMid,
                    cx + c1 * rOut, cy, cz + s1 * rOut, cx + c0 * rOut, cy, cz + s0 * rOut,
                    rCore, gCore, bCore, peakAlpha, r, g, b, 0);
        }
    }

    private static void drawHorizontalDiscSolid(VertexConsumer vc, Matrix4f mat,
            double cx, double cy, double cz,
            double radius, int segs,
            int rIn, int gIn, int bIn, int aIn,
            int rOut, int gOut, int bOut, int aOut) {
        // A flat fan. Each quad repeats the centre vertex, coloured with the In set at the centre
        // and the Out set at the rim.
        int n = Math.min(segs, 64);
        for (int i = 0; i < n; i++) {
            int i0 = i * 64 / n, i1 = (i + 1) * 64 / n;
            putQuadGradient(vc, mat,
                    cx, cy, cz, cx, cy, cz,
                    cx + COS_TAB[i1] * radius, cy, cz + SIN_TAB[i1] * radius,
                    cx + COS_TAB[i0] * radius, cy, cz + SIN_TAB[i0] * radius,
                    rIn, gIn, bIn, aIn, rOut, gOut, bOut, aOut);
        }
    }

    private static void drawTaperedBeamLine(VertexConsumer vc, Matrix4f mat,
            Vec3 p0, Vec3 p1,
            double w0, double w1,
            int r0, int g0, int b0, int a0,
            int r1, int g1, int b1, int a1) {
        // Skips segments shorter than 0.001. Otherwise it builds two perpendicular quads around
        // the segment so it reads as a line from any side. w0 and w1 are the half-widths at the
        // two ends.
        Vec3 dir = p1.subtract(p0);
        if (dir.lengthSqr() < 1.0e-6) return;
        dir = dir.normalize();
        // +X replaces +Y as the reference when the segment is within about 23° of vertical.
        Vec3 upRef = Math.abs(dir.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 s1 = dir.cross(upRef).normalize();
        Vec3 s2 = dir.cross(s1).normalize();
        putQuadGradient(vc, mat,
                p0.x - s1.x * w0, p0.y - s1.y * w0, p0.z - s1.z * w0,
                p0.x + s1.x * w0, p0.y + s1.y * w0, p0.z + s1.z * w0,
                p1.x + s1.x * w1, p1.y + s1.y * w1, p1.z + s1.z * w1,
                p1.x - s1.x * w1, p1.y - s1.y * w1, p1.z - s1.z * w1,
                r0, g0, b0, a0, r1, g1, b1, a1);
        putQuadGradient(vc, mat,
                p0.x - s2.x * w0, p0.y - s2.y * w0, p0.z - s2.z * w0,
                p0.x + s2.x * w0, p0.y + s2.y * w0, p0.z + s2.z * w0,
                p1.x + s2.x * w1, p1.y + s2.y * w1, p1.z + s2.z * w1,
                p1.x - s2.x * w1, p1.y - s2.y * w1, p1.z - s2.z * w1,
                r0, g0, b0, a0, r1, g1, b1, a1);
    }

    private static void drawBillboardCrossStar(VertexConsumer vc, Matrix4f mat, Vec3 camPos,
            Vec3 center, double armLen, double halfThick,
            int r, int g, int b, int alpha) {
        // Four diamond spikes in the camera-facing plane. The vertical pair is at full length, and
        // the horizontal pair is at 92% of the length and 88% of the thickness.
        if (alpha <= 3 || armLen <= 0.01) return;
        Vec3 toCam = camPos.subtract(center);
        if (toCam.lengthSqr() < 1.0e-5) return;
        toCam = toCam.normalize();
        Vec3 worldUp = Math.abs(toCam.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = worldUp.cross(toCam).normalize();
        Vec3 up = toCam.cross(right).normalize();
        drawDiamondSpike(vc, mat, center, up, right, armLen, halfThick, r, g, b, alpha);
        drawDiamondSpike(vc, mat, center, up.scale(-1.0), right, armLen, halfThick, r, g, b, alpha);
        drawDiamondSpike(vc, mat, center, right, up, armLen * 0.92, halfThick * 0.88, r, g, b, alpha);
        drawDiamondSpike(vc, mat, center, right.scale(-1.0), up, armLen * 0.92, halfThick * 0.88, r, g, b, alpha);
    }

    private static void drawDiamondSpike(VertexConsumer vc, Matrix4f mat,
            Vec3 c, Vec3 axis, Vec3 perp, double len, double thick,
            int r, int g, int b, int a) {
        // The spike is widest 14% of the way along. The quad runs centre, one side, tip, other
        // side.
        Vec3 tip = c.add(axis.scale(len));
        Vec3 midA = c.add(axis.scale(len * 0.14)).add(perp.scale(thick));
        Vec3 midB = c.add(axis.scale(len * 0.14)).subtract(perp.scale(thick));
        putQuadGradient(vc, mat,
                c.x, c.y, c.z, midA.x, midA.y, midA.z, tip.x, tip.y, tip.z, midB.x, midB.y, midB.z,
                r, g, b, a, r, g, b, 0);
    }

    private static void putQuadUV(VertexConsumer vc, Matrix4f mat,
            double x0, double y0, double z0, float u0, float v0,
            double x1, double y1, double z1, float u1, float v1,
            double x2, double y2, double z2, float u2, float v2,
            double x3, double y3, double z3, float u3, float v3,
            int rA, int gA, int bA, int aA,
            int rB, int gB, int bB, int aB) {
        // Emits the four vertices in order. Vertices 0 and 1 take colour A and vertices 2 and 3
        // take colour B, which is how every gradient in this class is set. The light is the packed
        // full-bright value, and the normal is the shared frame normal.
        vc.addVertex(mat, (float) x0, (float) y0, (float) z0)
                .setColor(rA, gA, bA, aA)
                .setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(frameNx, frameNy, frameNz);
        vc.addVertex(mat, (float) x1, (float) y1, (float) z1)
                .setColor(rA, gA, bA, aA)
                .setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(frameNx, frameNy, frameNz);
        vc.addVertex(mat, (float) x2, (float) y2, (float) z2)
                .setColor(rB, gB, bB, aB)
                .setUv(u2, v2)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(frameNx, frameNy, frameNz);
        vc.addVertex(mat, (float) x3, (float) y3, (float) z3)
                .setColor(rB, gB, bB, aB)
                .setUv(u3, v3)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(frameNx, frameNy, frameNz);
    }

    private static void putQuadGradient(VertexConsumer vc, Matrix4f mat,
            double x0, double y0, double z0,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            double x3, double y3, double z3,
            int rA, int gA, int bA, int aA,
            int rB, int gB, int bB, int aB) {
        // Every vertex samples UV (0.5, 0.5), so the colour comes from that one texel of the bound
        // texture together with the vertex colour.
        putQuadUV(vc, mat,
                x0, y0, z0, 0.5f, 0.5f,
                x1, y1, z1, 0.5f, 0.5f,
                x2, y2, z2, 0.5f, 0.5f,
                x3, y3, z3, 0.5f, 0.5f,
                rA, gA, bA, aA, rB, gB, bB, aB);
    }

    // =========================================================
    //  三角函数表
    // =========================================================
    private static final double   PI_D               = Math.PI;
    /**
     * Must stay 64, because the helpers hard-code 64 in i × 64 / n and cap their segment counts at
     * 64.
     */
    private static final int  TRIG_N   = 64;
    /**
     * Has one extra entry so that index 64 holds the angle 2π, letting end indices reach it
     * without wrapping.
     */
    private static final float[] COS_TAB = new float[TRIG_N + 1];
    private static final float[] SIN_TAB = new float[TRIG_N + 1];
    static {
        for (int i = 0; i <= TRIG_N; i++) {
            double a = i * PI_D * 2.0 / TRIG_N;
            COS_TAB[i] = (float) Math.cos(a);
            SIN_TAB[i] = (float) Math.sin(a);
        }
    }

    // =========================================================
    //  冲击波时刻与强度
    // =========================================================
    private static final double[] SHOCKWAVE_TIMES    = { 24.20, 25.45, 26.85, 28.35 };
    /**
     * Parallel to SHOCKWAVE_TIMES, and both need the same length, since pass 10 loops over
     * SHOCKWAVE_TIMES.length and indexes the strengths with it. Pass 8 reads only the first two.
     */
    private static final float[]  SHOCKWAVE_STRENGTH = { 1.00f, 0.84f, 0.74f, 0.64f };

    // =========================================================
    //  数学工具
    // =========================================================
    private static double smooth(double t, double start, double end) {
        // Smoothstep of t over [start, end]: 0 before start, 1 after end, and 3x² − 2x³ in
        // between. For example, x = 0.25 gives about 0.156. An empty or reversed window returns 1.
        if (end <= start) return 1.0;
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }
}
