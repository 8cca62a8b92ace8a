/*
 * Draws the world-space effects of a timed cast sequence for each active cast within 420 blocks of
 * the camera. Every shape's size, position and alpha is computed from that cast's elapsed seconds.
 * renderForwardGlsl shifts the pose by the camera position so shapes are placed in world
 * coordinates. For each cast it then opens an AnimeEnergyMaterial forward context and fills a
 * translucent-solid batch via renderDarkVoidStrata, followed by a luminous-solid batch via
 * renderAdditiveEnergy. Those two methods are lists of time windows faded by smooth() envelopes.
 * Helpers build quads from sampled curves or forward to ShaderCompatRenderTypes, all reading the
 * frame normal stored beforehand in static fields.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 乖离剑施放过场的世界空间前向渲染。
 *
 * 每个施放实例分两遍绘制：
 *   1. 深色层（TranslucentSolid）：虚空螺旋、风带、空间裂痕、光柱暗壳、冲击穹顶暗环
 *   2. 发光层（LuminousSolid）：魔法阵、能量球、光柱、马赫锥、星芒、闪电、冲击穹顶
 */
public class EaCinematicWorldRenderer {

    /**
     * Kept as a float, so mixed expressions such as PI2 / 5.0D widen the float-rounded value of
     * two pi.
     */
    private static final float PI2 = (float)(Math.PI * 2.0);
    /**
     * Squared cull distance (176400), so casts are tested with distanceToSqr and no square root. A
     * cast exactly 420 blocks away still renders.
     */
    private static final double MAX_RENDER_DIST_SQR = 420D * 420D;
    /**
     * Scratch vector that extractUpNormal fills once per renderForwardGlsl call. Its components
     * are then copied into the frameN fields below.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0.0f, 1.0f, 0.0f);
    /**
     * Frame normal read by every drawing helper. It starts as straight up, is overwritten at the
     * start of each renderForwardGlsl call, and otherwise holds the value from the most recent
     * call.
     */
    private static float frameNx = 0.0f, frameNy = 1.0f, frameNz = 0.0f;

    /**
     * Updates the cast clocks first, as renderForwardGlsl does, then reports whether any cast is
     * active. It applies no distance cull, so it can return true while renderForwardGlsl draws
     * nothing.
     */
    public static boolean isForwardActive() {
        ClientEaCinematicState.updateClocks();
        return !ClientEaCinematicState.getAllActive().isEmpty();
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {}

    /**
     * Because the pose is translated by -camPos before drawing, every shape below is given in
     * world coordinates while the matrix keeps the result camera-relative.
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camPos) {
        ClientEaCinematicState.updateClocks();
        if (ClientEaCinematicState.getAllActive().isEmpty()) return;
        boolean anyVisible = false;
        // Pre-pass so that no buffer source is fetched and no pose is pushed when every active
        // cast lies beyond the cull distance.
        for (ClientEaCinematicState.CastInstance cast : ClientEaCinematicState.getAllActive()) {
            if (cast.origin.distanceToSqr(camPos) <= MAX_RENDER_DIST_SQR) { anyVisible = true; break; }
        }
        if (!anyVisible) return;

        // One immediate buffer source serves all casts and both layers. Each layer ends its own
        // batch, and the outer finally ends whatever is left.
        MultiBufferSource.BufferSource bufferSource = ShaderCompatRenderTypes.worldImmediateBufferSource();
        poseStack.pushPose();
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
        // Captured after the translate, so helpers get a matrix that takes world coordinates. The
        // same instance is used for every cast.
        Matrix4f mat = poseStack.last().pose();
        // Taken once from the current normal matrix and shared by all casts, since the pose does
        // not change inside the loop.
        ShaderCompatRenderTypes.extractUpNormal(poseStack.last().normal(), FRAME_UP);
        frameNx = FRAME_UP.x; frameNy = FRAME_UP.y; frameNz = FRAME_UP.z;
        try {
            for (ClientEaCinematicState.CastInstance cast : ClientEaCinematicState.getAllActive()) {
                // Same cull as the pre-pass, applied per cast so distant casts are skipped while
                // near ones still draw.
                if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) continue;
                double t = cast.getElapsedSeconds();
                // 光柱收尾与穹顶消散时的溶解量
                float dissolve = 0.0f;
                // Dissolve ramps from 0 to 1 over 36.8–38.25 s as the beam ends. It is 0 again
                // from 38.25 to 40.35 s, then ramps over 40.35–41.55 s for the dome. At t =
                // 37.525, x = 0.725 / 1.45 = 0.5, giving 0.5.
                if (t >= 36.8D && t < 38.25D) dissolve = (float) smooth(t, 36.8D, 38.25D);
                else if (t >= 40.35D) dissolve = (float) smooth(t, 40.35D, 41.55D);
                // Opened per cast with that cast's time, beam direction and dissolve. It wraps
                // both layer passes and is closed in the inner finally even if a draw throws.
                AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.ENUMA_ELISH, (float) t, camPos, cast.getBeamDirection(), 0.22f, dissolve);
                try {
                    // The dark batch is ended before the glow buffer is fetched, so this cast's
                    // dark geometry is submitted first, under the same material context as its
                    // glow.
                    RenderType darkType = ShaderCompatRenderTypes.translucentSolid();
                    VertexConsumer darkVc = bufferSource.getBuffer(darkType);
                    renderDarkVoidStrata(darkVc, mat, cast);
                    bufferSource.endBatch(darkType);

                    RenderType glowType = ShaderCompatRenderTypes.luminousSolid();
                    VertexConsumer glowVc = bufferSource.getBuffer(glowType);
                    renderAdditiveEnergy(glowVc, mat, cast);
                    bufferSource.endBatch(glowType);
                } finally {
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
        } finally {
            // Flushes any open batch and pops the pose even on an exception, keeping the caller's
            // PoseStack balanced.
            bufferSource.endBatch();
            poseStack.popPose();
        }
    }

    /* ============================================================
     * A. 深色层 · TranslucentSolid
     * ============================================================ */
    private static void renderDarkVoidStrata(VertexConsumer vc, Matrix4f mat,
                                             ClientEaCinematicState.CastInstance cast) {
        // Each block below tests its own window of t independently. Overlapping windows, such as
        // the void spirals and the cracks between 16.2 and 20.5 s, therefore draw in the same
        // frame.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 beamDir = cast.getBeamDirection();
        double impactDist = cast.beamLength;

        // ---- t=6.8~20.5秒：虚空螺旋臂 + 环绕风带 ----
        if (t >= 6.8D && t < 20.5D) {
            // Fades in over 6.8–10 s and out over 19.5–20.5 s, and the product is the shared
            // alpha. At t = 8.4, in = 0.5 and out = 1, so a = 0.5.
            double in = smooth(t, 6.8D, 10.0D);
            double out = 1.0D - smooth(t, 19.5D, 20.5D);
            float a = (float)(in * out);
            // 5 条螺旋虚空臂
            for (int i = 0; i < 5; i++) {
                // Phase falls at 4.8 rad/s and the five arms are a fifth of a turn apart. Per arm,
                // the start radius grows from 3.2 to 6.08 and the end radius from 7.2 to 10.72.
                float phase = (float)(-t * 4.8D + i * (PI2 / 5.0D));
                drawHelicalRibbon(vc, mat, o.add(0.0, 0.2, 0.0), o.add(0.0, 11.2, 0.0),
                    3.2D + i * 0.72D, 7.2D + i * 0.88D, 2.4D, phase, 0.72D, 50,
                    0.05f, 0.0f, 0.02f, a * 0.68f);
            }
            // 6 条异向虚空风带
            for (int w = 0; w < 6; w++) {
                // w % 3 picks one of three tiers: radius 3.6/5.7/7.8, height 1.2/3.6/6.0, speed
                // 2.6/3.3/4.0. w % 2 picks the direction, so w and w + 3 share a tier but turn
                // opposite ways.
                double rad = 3.6D + (w % 3) * 2.1D;
                double baseY = 1.2D + (w % 3) * 2.4D;
                double speed = (w % 2 == 0 ? -1.0D : 1.0D) * (2.6D + (w % 3) * 0.7D);
                // Start angle is t * speed plus a per-ribbon offset of 1.05 rad. Half height
                // alternates between 0.55 and 0.83 by parity.
                drawOrbitingWindRibbon(vc, mat, o.add(0.0, baseY, 0.0), rad, 0.55D + (w % 2) * 0.28D,
                    t * speed + w * 1.05D, 2.4D, 0.85D, 20, 0.04f, 0.0f, 0.015f, a * 0.56f);
            }
        }

        // ---- t=16.2~26.8秒：空间裂痕（24.5秒后移到聚光球处） ----
        if (t >= 16.2D && t < 26.8D) {
            // Cracks fade in over 16.2–18 s and vanish quickly over 26.3–26.8 s.
            float crackA = (float)(smooth(t, 16.2D, 18.0D) * (1.0D - smooth(t, 26.3D, 26.8D)));
            // Before 24.5 s the hub sits 5.4 above the origin, shifted 0.35 against right.
            // Afterwards it jumps to 12.2 along beamDir and 2.6 up, the same point as orbCenter in
            // the orb blocks.
            Vec3 crackHub = t < 24.5D ? o.add(right.scale(-0.35)).add(0.0, 5.4, 0.0)
                : o.add(beamDir.scale(12.2)).add(0.0, 2.6, 0.0);
            // 12 道向外展开的裂痕
            for (int c = 0; c < 12; c++) {
                // Twelve azimuths 30° apart, offset by 0.27 rad. c % 3 gives elevations of -0.45,
                // 0 and +0.45 rad, so the cracks fan out in three tilted layers.
                double az = c * (PI2 / 12.0) + 0.27D;
                double el = (c % 3 - 1) * 0.45D;
                Vec3 dir = new Vec3(Math.cos(az) * Math.cos(el), Math.sin(el), Math.sin(az) * Math.cos(el)).normalize();
                double rStart = 1.6D + (c % 3) * 0.8D;
                // The end radius moves from 5.2 to 11.2 over 16.5–25.8 s, plus 0 to 4.2 by c % 4.
                // Inner ends sit at 1.6, 2.4 or 3.2 by c % 3.
                double rEnd = lerp(5.2D, 11.2D, smooth(t, 16.5D, 25.8D)) + (c % 4) * 1.4D;
                // floor(t * 2.5) keeps the seed constant for 0.4 s before it steps, and c * 5.3
                // keeps each crack's seed distinct.
                drawSpatialCrack(vc, mat, crackHub.add(dir.scale(rStart)), crackHub.add(dir.scale(rEnd)),
                    1.15D, 7, c * 5.3D + Math.floor(t * 2.5D), 0.14D,
                    0.03f, 0.0f, 0.01f, crackA * 0.94f);
            }
        }

        // ---- t=24.8~26.8秒：聚光球的暗色外环 ----
        if (t >= 24.8D && t < 26.8D) {
            // The ring is drawn at 1.12 times a radius lerped from 1.1 to 5.4, just outside the
            // glow-layer orb (0.95 to 4.4). Its plane faces beamDir.
            double grow = smooth(t, 24.8D, 25.8D);
            double out = 1.0D - smooth(t, 26.45D, 26.8D);
            float a = (float)(grow * out);
            Vec3 orbCenter = o.add(beamDir.scale(12.2)).add(0.0, 2.6, 0.0);
            double r = lerp(1.1D, 5.4D, grow);
            drawGlowingRing(vc, mat, orbCenter, beamDir, r * 1.12D, 1.35D, 56,
                0.07f, 0.0f, 0.02f, a * 0.64f);
        }

        // ---- t=26.5~38.2秒：光柱暗壳、暗边带、开场裂痕与暗色螺旋 ----
        if (t >= 26.5D && t < 38.2D) {
            // This shell fades over 37.5–38.2 s, while the glow beam fades over 37.5–38.3 s.
            double start = smooth(t, 26.5D, 27.1D);
            double endFade = 1.0D - smooth(t, 37.5D, 38.2D);
            float a = (float)(start * endFade);
            // Muzzle, length and basis are computed exactly as in the glow-layer beam block, so
            // the dark shell and rails wrap the glowing beam.
            Vec3 muzzle = o.add(beamDir.scale(3.8)).add(0.0, 1.55, 0.0);
            // The beam reaches full beamLength 0.95 s after launch. At t = 26.975, x = 0.5, so
            // curLen is half of beamLength.
            double curLen = cast.beamLength * smooth(t, 26.5D, 27.45D);
            Vec3 tip = muzzle.add(beamDir.scale(curLen));
            // Reference is world up unless beamDir is within about 18° of vertical (|y| ≥ 0.95),
            // where the cross product with up would be short. The resulting bu and bv are both
            // perpendicular to beamDir.
            Vec3 ref = Math.abs(beamDir.y) < 0.95 ? up : new Vec3(1.0, 0.0, 0.0);
            Vec3 bu = beamDir.cross(ref).normalize();
            Vec3 bv = beamDir.cross(bu).normalize();

            // 光柱暗色外壳
            drawContouredEaTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen,
                3.3D, 27.8D, 26, 30, t * 0.9D,
                0.05f, 0.004f, 0.014f, a * 0.42f);
            // 6 条暗色边带
            for (int ink = 0; ink < 6; ink++) {
                // Six rails 60° apart, offset by 0.25 rad and fixed in angle here; the glow-layer
                // rails rotate at -1.65 rad/s.
                double ang = (PI2 * ink / 6.0) + 0.25D;
                drawContouredEdgeRail(vc, mat, muzzle, beamDir, bu, bv, curLen, ang,
                    2.85D, 24.4D, 0.22D, 0.68D, 24, t,
                    0.025f, 0.0f, 0.01f, a * 0.86f);
            }
            // 光柱射出瞬间沿途撕开的竖直裂痕
            if (t < 29.2D) {
                // Tears flash in over 26.55–26.95 s and fade over 28.2–29.2 s. The t < 29.2 guard
                // skips the loop once tearA is zero.
                float tearA = (float)(smooth(t, 26.55D, 26.95D) * (1.0D - smooth(t, 28.2D, 29.2D)));
                for (int c = 0; c < 14; c++) {
                    // Fourteen tears spaced 5.6 apart begin 6 ahead of the muzzle. All of them
                    // slide forward at 14 units per second after launch.
                    double d = 6.0D + c * 5.6D + (t - 26.5D) * 14.0D;
                    // c % 5 spreads the tears over five lanes 5.2 apart along right. The sine term
                    // shifts each lane by up to 2.2.
                    double lat = (c % 5 - 2.0D) * 5.2D + Math.sin(c * 2.3D) * 2.2D;
                    Vec3 base = muzzle.add(beamDir.scale(d)).add(right.scale(lat));
                    // Each tear is vertical and 30 tall, running from 14 below its base to 16
                    // above it.
                    Vec3 pBot = base.add(0.0, -14.0, 0.0);
                    Vec3 pTop = base.add(0.0, 16.0, 0.0);
                    // floor(t * 10) steps the seed every 0.1 s, faster than any other crack here.
                    drawSpatialCrack(vc, mat, pBot, pTop, 1.65D, 7, c * 4.7D + Math.floor(t * 10.0D), 0.22D,
                        0.04f, 0.0f, 0.01f, tearA * 0.92f);
                }
            }
            // 沿光柱的暗色螺旋
            for (int h = 0; h < 4; h++) {
                // Phase advances at 15 rad/s. The helix spans from the muzzle to the current tip,
                // radius 2.9 to 28.2 over 8.8 turns.
                float phase = (float)(t * 15.0D + h * (PI2 / 4.0D));
                drawHelicalRibbon(vc, mat, muzzle, tip, 2.9D, 28.2D, 8.8D, phase, 2.2D, 124,
                    0.035f, 0.0f, 0.012f, a * 0.78f);
            }
        }

        // ---- t>=38秒：冲击穹顶的暗色地环与外圈裂痕 ----
        if (t >= 38.0D) {
            // Dome radius grows from 12 to 62 over 38–40.4 s; at t = 39.2, domeU = 0.5 and domeR =
            // 37. The fade begins at 40.1 s, before growth ends.
            double domeU = smooth(t, 38.0D, 40.4D);
            float domeFade = (float)(1.0D - smooth(t, 40.1D, 41.4D));
            double domeR = lerp(12.0D, 62.0D, domeU);
            // Uses 2.4 along beamDir rather than the beam's 3.8, so impactPos is this muzzle plus
            // beamLength along beamDir. The glow-layer dome computes it the same way.
            Vec3 muzzle = o.add(beamDir.scale(2.4)).add(0.0, 1.55, 0.0);
            Vec3 impactPos = muzzle.add(beamDir.scale(impactDist));
            // Ground ring at 1.18 times domeR, 0.8 above the impact point and 6.5 thick. Its plane
            // normal is world up.
            drawGlowingRing(vc, mat, impactPos.add(0.0, 0.8, 0.0), up, domeR * 1.18D, 6.5D, 72,
                0.04f, 0.005f, 0.012f, domeFade * 0.45f);
            // 16 道外圈裂痕
            for (int c = 0; c < 16; c++) {
                // Sixteen azimuths, each with an extra 0, 0.19 or 0.38 rad by c % 3. c % 4 gives
                // elevations of 0.14, 0.31, 0.48 or 0.65 rad.
                double ang = PI2 * c / 16.0D + 0.19D * (c % 3);
                double el = 0.14D + (c % 4) * 0.17D;
                Vec3 cDir = new Vec3(Math.cos(ang) * Math.cos(el), Math.sin(el), Math.sin(ang) * Math.cos(el)).normalize();
                // Cracks start at 0.96 of domeR and end at 1.24, 1.34 or 1.44 of it, so they grow
                // with the dome. The seed steps every third of a second.
                Vec3 p0 = impactPos.add(cDir.scale(domeR * 0.96D));
                Vec3 p1 = impactPos.add(cDir.scale(domeR * (1.24D + (c % 3) * 0.10D)));
                drawSpatialCrack(vc, mat, p0, p1, 2.0D, 6, c * 4.3D + Math.floor(t * 3.0D), 0.24D,
                    0.03f, 0.0f, 0.01f, domeFade * 0.88f);
            }
        }
    }

    /* ============================================================
     * B. 发光层 · LuminousSolid
     * ============================================================ */
    private static void renderAdditiveEnergy(VertexConsumer vc, Matrix4f mat,
                                             ClientEaCinematicState.CastInstance cast) {
        // Glow timeline; its windows overlap the dark layer's, so for the same t the glow shapes
        // lie over matching dark ones.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 beamDir = cast.getBeamDirection();
        double impactDist = cast.beamLength;

        // ---- t=0~7.2秒：起手螺旋环与上升星尘 ----
        if (t < 7.2D) {
            // Fades in over the first 0.8 s and out over 6.5–7.2 s, overlapping the charge window
            // that begins at 6.6 s.
            double in = smooth(t, 0.0D, 0.8D);
            double out = 1.0D - smooth(t, 6.5D, 7.2D);
            float a = (float)(in * out);
            // 4 组螺旋环，金色与红色交替
            for (int i = 0; i < 4; i++) {
                // Four helices a quarter turn apart advance at 4.2 rad/s. Even indices are gold,
                // odd ones red.
                float phase = (float)(t * 4.2D + i * Math.PI / 2.0D);
                boolean gold = (i % 2 == 0);
                drawHelicalRibbon(vc, mat, o.add(0.0, 0.1, 0.0), o.add(0.0, 5.4, 0.0),
                    1.9D + i * 0.22D, 1.1D + i * 0.18D, 2.1D, phase, 0.26D, 46,
                    1.0f, gold ? 0.80f : 0.14f, gold ? 0.24f : 0.10f, a * 0.78f);
            }
            // 向中心收拢上升的星尘
            for (int m = 0; m < 16; m++) {
                // Each mote repeats every 1/0.45 ≈ 2.22 s, staggered 0.113 per index. As frac goes
                // from 0 to 1, the mote rises from 0.3 to 5.3 while its radius shrinks from 2.8 to
                // 1.1.
                double frac = (t * 0.45D + m * 0.113D) % 1.0D;
                double ang = m * 2.39996D + t * 1.1D;
                double rad = lerp(2.8D, 1.1D, frac);
                Vec3 mp = o.add(Math.cos(ang) * rad, 0.3D + frac * 5.0D, Math.sin(ang) * rad);
                boolean gold = (m % 2 == 0);
                // Alpha is sin(frac·π) times the envelope, so a mote is invisible where frac wraps
                // and brightest halfway up.
                drawSoftBokehStar(vc, mat, mp, 0.13D + (m % 3) * 0.04D, 1.0f,
                    gold ? 0.86f : 0.24f, gold ? 0.42f : 0.18f,
                    (float)(Math.sin(frac * Math.PI) * a * 0.82D));
            }
        }

        // ---- t=6.6~16.2秒：蓄力期的剑芒、风带、螺旋、星尘、流光与电弧 ----
        if (t >= 6.6D && t < 16.2D) {
            // Fades in over 6.6–8.2 s and out over 15.5–16.2 s. surge rises from 0 to 1 over
            // 9–15.2 s and drives the radii below.
            double in = smooth(t, 6.6D, 8.2D);
            double out = 1.0D - smooth(t, 15.5D, 16.2D);
            float a = (float)(in * out);
            double surge = smooth(t, 9.0D, 15.2D);
            // Hub sits 0.55 forward and 0.35 against right, and rises from 1.5 to 3.6 with surge.
            Vec3 swordHub = o.add(fwd.scale(0.55)).add(right.scale(-0.35)).add(0.0, lerp(1.5D, 3.6D, surge), 0.0);

            // 剑身处的横向镜头缝
            drawSharpLensSlit(vc, mat, swordHub, right, up, 3.8D + surge * 2.4D, 0.12D, 1.0f, 0.42f, 0.26f, a * 0.88f);
            // Two slits share an axis: a wider coloured one (half length 3.8 to 6.2) under a
            // thinner, nearly white one (2.2 to 3.4).
            drawSharpLensSlit(vc, mat, swordHub, right, up, 2.2D + surge * 1.2D, 0.06D, 1.0f, 0.96f, 0.84f, a * 0.92f);

            // 8 条环绕风带
            for (int w = 0; w < 8; w++) {
                // w % 4 sets the radius offset and height tier, w % 2 the direction, and w % 3 the
                // speed and colour. The base radius expands from 2.4 to 8.2 with surge.
                double rad = lerp(2.4D, 8.2D, surge) + (w % 4) * 0.9D;
                double baseY = 0.8D + (w % 4) * 2.1D;
                double speed = (w % 2 == 0 ? 1.0D : -1.0D) * (3.6D + (w % 3) * 0.8D);
                boolean gold = (w % 3 == 0);
                drawOrbitingWindRibbon(vc, mat, o.add(0.0, baseY, 0.0), rad, 0.46D + (w % 2) * 0.22D,
                    t * speed + w * 0.82D, 2.5D, 1.1D, 22,
                    1.0f, gold ? 0.78f : 0.16f, gold ? 0.26f : 0.12f, a * (gold ? 0.72f : 0.64f));
            }

            // 6 条随蓄力扩张的螺旋
            for (int i = 0; i < 6; i++) {
                // Phase advances at 7.2 rad/s. Indices 0 and 3 are the hot gold helices, drawn
                // narrower (0.3 against 0.52) and stronger.
                float phase = (float)(t * 7.2D + i * (PI2 / 6.0D));
                boolean hot = (i % 3 == 0);
                drawHelicalRibbon(vc, mat, o.add(0.0, 0.15, 0.0), o.add(0.0, 11.4, 0.0),
                    lerp(2.2D, 8.2D, surge) + i * 0.35D, lerp(1.4D, 5.2D, surge) + i * 0.3D, 3.0D, phase, hot ? 0.3D : 0.52D,
                    58, 1.0f, hot ? 0.78f : 0.12f, hot ? 0.38f : 0.10f, a * (hot ? 0.9f : 0.78f));
            }

            // 44 颗上升星尘
            for (int m = 0; m < 44; m++) {
                // Offsets of m/44 stagger the 44 motes evenly over one 1/0.72 s cycle. Each rises
                // 10.8 during its life.
                double f = (t * 0.72D + m / 44.0D) % 1.0D;
                double ang = t * (4.2D + (m % 4) * 0.85D) + m * 2.39996D;
                // (m * 13 % 11) runs from 0 to 10, scaling the radius by 0.52 to 1.0. For m = 1 it
                // is 2, giving 0.616.
                double rad = lerp(2.0D, 9.2D, surge) * (0.52D + 0.48D * (m * 13 % 11) / 10.0D);
                Vec3 p = o.add(Math.cos(ang) * rad, 0.4D + f * 10.8D, Math.sin(ang) * rad);
                boolean starWhite = (m % 3 == 0);
                drawSoftBokehStar(vc, mat, p, 0.16D + (m % 3) * 0.08D, 1.0f, starWhite ? 0.96f : 0.34f,
                    starWhite ? 0.9f : 0.22f, a * (float) Math.sin(f * Math.PI) * 0.94f);
            }

            // 24 条沿切向飞行的流光
            for (int c = 0; c < 24; c++) {
                // Streaks repeat every 1/1.05 s with offsets of c/24. Radius scale is 0.65, 0.825
                // or 1.0 by c % 3.
                double f = (t * 1.05D + c / 24.0D) % 1.0D;
                double ang = t * 5.8D + c * 2.39996D;
                double rad = lerp(2.6D, 8.6D, surge) * (0.65D + 0.35D * (c % 3) * 0.5D);
                Vec3 p0 = o.add(Math.cos(ang) * rad, 0.6D + f * 9.8D, Math.sin(ang) * rad);
                // The horizontal circle direction at ang plus a 0.55 upward part, so streaks fly
                // around and up. Lengths are 1.4, 1.9 or 2.4.
                Vec3 tangent = new Vec3(-Math.sin(ang), 0.55, Math.cos(ang)).normalize();
                Vec3 p1 = p0.add(tangent.scale(1.4D + (c % 3) * 0.5D));
                boolean hot = (c % 3 == 0);
                drawSmoothCapsule(vc, mat, p0, p1, 0.09D, 1.0f, hot ? 0.88f : 0.2f, hot ? 0.5f : 0.14f,
                    a * (float) Math.sin(f * Math.PI) * 0.86f);
            }

            // 5 道向外甩出的电弧
            for (int b = 0; b < 5; b++) {
                // Arcs go from 2.2 above the origin to points 7.2 out at heights 1, 4 or 7,
                // sweeping at 5.6 rad/s. Their seed changes continuously with t * 24.
                double ang = t * 5.6D + b * (PI2 / 5.0D);
                Vec3 p0 = o.add(0.0, 2.2, 0.0);
                Vec3 p1 = o.add(Math.cos(ang) * 7.2D, 1.0D + (b % 3) * 3.0D, Math.sin(ang) * 7.2D);
                drawJaggedArc(vc, mat, p0, p1, 1.2D, 7, t * 24.0D + b * 4.1D, 1.0f, 0.32f, 0.24f, a * 0.88f);
            }
        }

        // ---- t=15.8~22.5秒：剑尖能量球、放射光芒、光环、电弧、裂痕与闪光 ----
        if (t >= 15.8D && t < 22.5D) {
            // Alpha follows grow over 15.8–19.8 s. The radius uses its own ramp over 16.5–20.4 s,
            // from 0.42 to 2.15.
            double grow = smooth(t, 15.8D, 19.8D);
            double out = 1.0D - smooth(t, 21.8D, 22.5D);
            float a = (float)(grow * out);
            // Orb sits 5.8 above the origin, 0.35 against right, which is 0.4 above the crack hub
            // used below.
            Vec3 tipPos = o.add(right.scale(-0.35)).add(0.0, 5.8, 0.0);
            double orbR = lerp(0.42D, 2.15D, smooth(t, 16.5D, 20.4D));
            // 白热内核 + 红色外壳
            drawSphere(vc, mat, tipPos, orbR * 0.56D, 22, 36, 1.0f, 0.97f, 0.92f, a * 0.92f);
            drawSphere(vc, mat, tipPos, orbR, 22, 36, 1.0f, 0.18f, 0.12f, a * 0.56f);
            // 10 道波动光芒
            for (int r = 0; r < 10; r++) {
                // Ten rays spin at 1.45 rad/s, with elevations wobbling by ±0.55 rad. Lengths are
                // 2.3, 2.75 or 3.2 times orbR by r % 3.
                double az = r * (PI2 / 10.0D) + t * 1.45D;
                double el = Math.sin(r * 2.1D + t * 1.8D) * 0.55D;
                Vec3 dir = new Vec3(Math.cos(az) * Math.cos(el), Math.sin(el), Math.sin(az) * Math.cos(el)).normalize();
                boolean gold = (r % 3 == 0);
                drawWavySunburstRay(vc, mat, tipPos, dir, up, orbR * (2.3D + (r % 3) * 0.45D), orbR * 0.18D,
                    t * 8.0D + r * 1.2D, 1.0f, gold ? 0.78f : 0.18f, gold ? 0.28f : 0.12f, a * 0.72f);
            }
            // 3 圈倾斜旋转的光环
            for (int r = 0; r < 3; r++) {
                double spin = t * (4.8D + r * 1.4D) + r * 2.1D;
                // Ring normals circle a mostly upward axis (horizontal part 0.65, vertical 0.76
                // before normalizing), so each ring wobbles as spin advances. The innermost ring
                // is gold.
                Vec3 norm = new Vec3(Math.sin(spin) * 0.65D, 0.76D, Math.cos(spin) * 0.65D).normalize();
                drawGlowingRing(vc, mat, tipPos, norm, orbR * (1.42D + r * 0.38D), 0.24D, 46,
                    1.0f, (r == 0 ? 0.9f : 0.2f), (r == 0 ? 0.38f : 0.14f), a * 0.84f);
            }
            // 6 道从剑尖炸开的电弧
            for (int b = 0; b < 6; b++) {
                // Arc ends lie 7.6 out from the tip, at heights from -4 to +4 ((b - 2.5) * 1.6).
                double ang = t * 6.8D + b * (PI2 / 6.0D);
                Vec3 end = tipPos.add(Math.cos(ang) * 7.6D, (b - 2.5D) * 1.6D, Math.sin(ang) * 7.6D);
                drawJaggedArc(vc, mat, tipPos, end, 1.15D, 7, t * 28.0D + b * 3.7D, 1.0f, 0.8f, 0.74f, a * 0.86f);
            }
            if (t >= 16.2D) {
                // Glowing rim over the dark cracks. Direction, radius and seed formulas repeat the
                // dark crack block exactly, with a wider half width (0.19 against 0.14) and red
                // colour, fading with this window's out term.
                float rimA = (float)(smooth(t, 16.2D, 18.0D) * out);
                Vec3 crackHub = o.add(right.scale(-0.35)).add(0.0, 5.4, 0.0);
                for (int c = 0; c < 12; c++) {
                    double az = c * (PI2 / 12.0D) + 0.27D;
                    double el = (c % 3 - 1) * 0.45D;
                    Vec3 dir = new Vec3(Math.cos(az) * Math.cos(el), Math.sin(el), Math.sin(az) * Math.cos(el)).normalize();
                    double rStart = 1.6D + (c % 3) * 0.8D;
                    double rEnd = lerp(5.2D, 11.2D, smooth(t, 16.5D, 25.8D)) + (c % 4) * 1.4D;
                    drawSpatialCrack(vc, mat, crackHub.add(dir.scale(rStart)), crackHub.add(dir.scale(rEnd)), 1.15D, 7, c * 5.3D + Math.floor(t * 2.5D), 0.19D,
                        1.0f, 0.14f, 0.18f, rimA * 0.84f);
                }
            }
            if (t >= 20.1D) {
                // Flashes in over 20.1–20.45 s and fades over 21.5–22.3 s. Wide coloured slits on
                // the horizontal and vertical axes lie under thinner near-white ones.
                float flareA = (float)(smooth(t, 20.1D, 20.45D) * (1.0D - smooth(t, 21.5D, 22.3D)));
                drawSharpLensSlit(vc, mat, tipPos, right, up, 38.0D, 1.15D, 1.0f, 0.72f, 0.22f, flareA * 0.90f);
                drawSharpLensSlit(vc, mat, tipPos, up, right, 22.0D, 0.82D, 1.0f, 0.72f, 0.22f, flareA * 0.86f);
                drawSharpLensSlit(vc, mat, tipPos, right, up, 28.0D, 0.46D, 1.0f, 0.99f, 0.92f, flareA * 0.95f);
                drawSharpLensSlit(vc, mat, tipPos, up, right, 14.0D, 0.36D, 1.0f, 0.99f, 0.92f, flareA * 0.94f);
            }
        }

        // ---- t=24.8~26.8秒：光柱射出前的聚光球 ----
        if (t >= 24.8D && t < 26.8D) {
            // Orb centred at the point the dark crack hub moves to after 24.5 s. It grows over
            // 24.8–25.8 s and vanishes over 26.45–26.8 s as the beam starts.
            double grow = smooth(t, 24.8D, 25.8D);
            double out = 1.0D - smooth(t, 26.45D, 26.8D);
            float a = (float)(grow * out);
            Vec3 orbCenter = o.add(beamDir.scale(12.2)).add(0.0, 2.6, 0.0);
            double r = lerp(0.95D, 4.4D, grow);
            // 白热核心 → 橙色中层 → 红色外壳
            drawSphere(vc, mat, orbCenter, r * 0.44D, 22, 36, 1.0f, 0.96f, 0.78f, a * 0.88f);
            drawSphere(vc, mat, orbCenter, r * 0.74D, 22, 36, 1.0f, 0.44f, 0.08f, a * 0.62f);
            drawSphere(vc, mat, orbCenter, r, 22, 36, 0.95f, 0.10f, 0.05f, a * 0.38f);
            drawGlowingRing(vc, mat, orbCenter, beamDir, r * 1.06D, 0.68D, 56, 1.0f, 0.18f, 0.06f, a * 0.94f);
            drawGlowingRing(vc, mat, orbCenter, beamDir, r * 1.24D, 0.34D, 56, 1.0f, 0.8f, 0.24f, a * 0.88f);
            // 绕光柱轴旋转的十字镜头缝
            float slitRot = (float)(t * 2.4D);
            // Same perpendicular basis as the beam. d1 and d2 are bu and bv rotated by slitRot =
            // 2.4 t, so the cross of slits turns about the beam axis.
            Vec3 ref = Math.abs(beamDir.y) < 0.95 ? up : new Vec3(1.0, 0.0, 0.0);
            Vec3 bu = beamDir.cross(ref).normalize();
            Vec3 bv = beamDir.cross(bu).normalize();
            Vec3 d1 = bu.scale(Math.cos(slitRot)).add(bv.scale(Math.sin(slitRot))).normalize();
            Vec3 d2 = bu.scale(-Math.sin(slitRot)).add(bv.scale(Math.cos(slitRot))).normalize();
            // Each arm of the cross gets a wide coloured slit (half length 2.15 r) and a thin
            // bright one (1.7 r).
            drawSharpLensSlit(vc, mat, orbCenter, d1, d2, r * 2.15D, r * 0.10D, 1.0f, 0.82f, 0.24f, a * 0.94f);
            drawSharpLensSlit(vc, mat, orbCenter, d2, d1, r * 2.15D, r * 0.10D, 1.0f, 0.82f, 0.24f, a * 0.94f);
            drawSharpLensSlit(vc, mat, orbCenter, d1, d2, r * 1.7D, r * 0.045D, 1.0f, 0.99f, 0.90f, a * 0.98f);
            drawSharpLensSlit(vc, mat, orbCenter, d2, d1, r * 1.7D, r * 0.045D, 1.0f, 0.99f, 0.90f, a * 0.98f);
            // 12 道垂直于光柱轴的放射光芒
            for (int c = 0; c < 12; c++) {
                // Twelve rays in the bu–bv plane turn at -1.8 rad/s. Each starts 0.55 r from the
                // centre and uses beamDir as its reference axis.
                double ang = c * (PI2 / 12.0D) - t * 1.8D;
                Vec3 cDir = bu.scale(Math.cos(ang)).add(bv.scale(Math.sin(ang))).normalize();
                drawWavySunburstRay(vc, mat, orbCenter.add(cDir.scale(r * 0.55D)), cDir, beamDir,
                    r * 1.45D, r * 0.12D, t * 9.0D + c, 1.0f, (c % 2 == 0 ? 0.72f : 0.16f), (c % 2 == 0 ? 0.20f : 0.08f), a * 0.74f);
            }
        }

        // ---- t=26.5~38.3秒：主光柱 ----
        if (t >= 26.5D && t < 38.3D) {
            // Fades in over 26.5–27.1 s and out over 37.5–38.3 s.
            double beamStart = smooth(t, 26.5D, 27.1D);
            double beamEndFade = 1.0D - smooth(t, 37.5D, 38.3D);
            float a = (float)(beamStart * beamEndFade);
            Vec3 muzzle = o.add(beamDir.scale(3.8)).add(0.0, 1.55, 0.0);
            double curLen = cast.beamLength * smooth(t, 26.5D, 27.45D);
            Vec3 beamTip = muzzle.add(beamDir.scale(curLen));
            Vec3 ref = Math.abs(beamDir.y) < 0.95 ? up : new Vec3(1.0, 0.0, 0.0);
            Vec3 bu = beamDir.cross(ref).normalize();
            Vec3 bv = beamDir.cross(bu).normalize();

            // 射出瞬间沿光柱推进的冲击波
            if (t < 28.4D) {
                // The shock travels from 8 to 48 along the beam over 26.5–28.1 s while waveR grows
                // from 5.5 to 26. Its alpha is zero from 28.4 s, which the guard uses.
                double burstU = smooth(t, 26.5D, 28.1D);
                float burstA = (float)(smooth(t, 26.5D, 26.75D) * (1.0D - smooth(t, 27.5D, 28.4D)));
                Vec3 wavePos = muzzle.add(beamDir.scale(lerp(8.0D, 48.0D, burstU)));
                double waveR = lerp(5.5D, 26.0D, burstU);
                // Front, back and depth are 0.45, 1.15 and 0.72 of waveR. At burstU = 0.5, waveR
                // is 15.75, giving 7.09, 18.11 and 11.34.
                drawVolumetricMachCone(vc, mat, wavePos, beamDir, bu, bv, waveR * 0.45D, waveR * 1.15D, waveR * 0.72D, 36,
                    1.0f, 0.88f, 0.34f, 1.0f, 0.10f, 0.05f, burstA * 0.88f);
                drawGlowingRing(vc, mat, wavePos, beamDir, waveR * 0.82D, 2.0D, 56, 1.0f, 0.92f, 0.40f, burstA * 0.92f);
                drawSphere(vc, mat, wavePos, waveR * 0.26D, 18, 30, 1.0f, 0.99f, 0.94f, burstA * 0.86f);
                drawSharpLensSlit(vc, mat, wavePos, right, up, waveR * 2.4D, waveR * 0.07D, 1.0f, 0.98f, 0.84f, burstA * 0.92f);
            }

            // 炮口闪光
            if (t < 30.0D) {
                // Muzzle flash is at full strength until 28 s, then fades out by 30 s.
                float sf = (float)(1.0D - smooth(t, 28.0D, 30.0D));
                drawSharpLensSlit(vc, mat, muzzle, right, up, 24.0D, 0.82D, 1.0f, 0.76f, 0.26f, sf * 0.90f);
                drawSharpLensSlit(vc, mat, muzzle, up, right, 14.0D, 0.58D, 1.0f, 0.76f, 0.26f, sf * 0.84f);
                drawSharpLensSlit(vc, mat, muzzle, right, up, 18.0D, 0.34D, 1.0f, 0.99f, 0.92f, sf * 0.94f);
            }

            // 光柱三层轮廓（白核 → 橙色中层 → 红色外层），半径随脉冲轻微起伏
            float pulse = 1.0f + 0.045f * (float) Math.sin(t * 36.0D);
            // The three shells share muzzle, basis and length but differ in radius range (1–11.2,
            // 1.95–18.4, 2.8–24.4), phase and colour. The pulse 1 + 0.045 sin(36 t) swells them by
            // up to 4.5% about every 0.175 s.
            drawContouredEaTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen,
                1.0D * pulse, 11.2D * pulse, 36, 36, t * 1.3D,
                1.0f, 0.985f, 0.86f, a * 0.98f);
            drawContouredEaTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen,
                1.95D * pulse, 18.4D * pulse, 36, 36, t * 1.1D + 0.7D,
                1.0f, 0.68f, 0.16f, a * 0.84f);
            drawContouredEaTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen,
                2.8D * pulse, 24.4D * pulse, 36, 38, t * 0.95D + 1.4D,
                1.0f, 0.08f, 0.05f, a * 0.72f);

            // 6 条外缘边带
            for (int rail = 0; rail < 6; rail++) {
                // Rails use nearly the outer shell's radius range (2.84–24.5) and rotate at -1.65
                // rad/s. They also twist 1.45 rad along their length inside drawContouredEdgeRail.
                double ang = (PI2 * rail / 6.0D) - t * 1.65D;
                drawContouredEdgeRail(vc, mat, muzzle, beamDir, bu, bv, curLen, ang,
                    2.84D * pulse, 24.5D * pulse, 0.42D, 2.15D, 32, t,
                    1.0f, 0.11f, 0.06f, a * 0.88f);
            }
            // 沿光柱的螺旋
            for (int h = 0; h < 4; h++) {
                // Helices run from the muzzle to the current tip with phase falling at 18 rad/s.
                // Even indices are gold, odd ones red.
                float phase = (float)(-t * 18.0D + h * (PI2 / 4.0D));
                boolean moltenGold = (h % 2 == 0);
                drawHelicalRibbon(vc, mat, muzzle, beamTip, 2.5D, 26.6D, 9.5D, phase, 2.25D, 128,
                    1.0f, (moltenGold ? 0.84f : 0.12f), (moltenGold ? 0.22f : 0.08f), a * 0.88f);
            }
            // 14 个沿光柱前移的马赫锥
            for (int rIdx = 0; rIdx < 14; rIdx++) {
                // Fourteen cones staggered by 1/14 each travel from the muzzle to the current tip
                // in 1/1.95 ≈ 0.51 s, growing as they go. At frac = 0.5, rFront is 14, rBack 21
                // and depth 11.1.
                double frac = (t * 1.95D + rIdx / 14.0D) % 1.0D;
                Vec3 coneApex = muzzle.add(beamDir.scale(curLen * frac));
                double tiltAmt = (rIdx % 2 == 0) ? 0.18D : -0.18D;
                double tiltAng = t * 4.2D + rIdx * 1.25D;
                // The axis is tilted off beamDir by 0.18 (sign alternating by index), in a
                // direction circling with t * 4.2, so neighbouring cones wobble opposite ways.
                Vec3 coneAxis = beamDir.add(bu.scale(Math.cos(tiltAng) * tiltAmt)).add(bv.scale(Math.sin(tiltAng) * tiltAmt)).normalize();
                // Each tilted axis gets its own perpendicular pair, built the same way as bu and
                // bv.
                Vec3 cRef = Math.abs(coneAxis.y) < 0.95 ? up : new Vec3(1.0, 0.0, 0.0);
                Vec3 cu = coneAxis.cross(cRef).normalize();
                Vec3 cv = coneAxis.cross(cu).normalize();
                double rFront = lerp(6.2D, 21.8D, frac);
                double rBack = lerp(10.2D, 31.8D, frac);
                double depth = lerp(6.2D, 16.0D, frac);
                // sin(frac·π) makes each cone invisible at the moment it wraps from the tip back
                // to the muzzle.
                float ra = (float)(Math.sin(frac * Math.PI) * a * 0.76D);
                drawVolumetricMachCone(vc, mat, coneApex, coneAxis, cu, cv, rFront, rBack, depth, 36,
                    1.0f, 0.84f, 0.32f, 1.0f, 0.10f, 0.06f, ra);
                drawGlowingRing(vc, mat, coneApex, coneAxis, rFront, 1.05D, 40, 1.0f, 0.88f, 0.38f, ra * 0.86f);
            }
            // 48 条绕光柱螺旋飞行的流光
            for (int sp = 0; sp < 48; sp++) {
                // Sparks repeat every 1/1.35 s, staggered 0.043 per index. The distance span is at
                // least 14, so sparks still spread while curLen is short; curLen = 100 gives 5 to
                // 95.
                double frac = (t * 1.35D + sp * 0.043D) % 1.0D;
                double dist = 5.0D + frac * Math.max(14.0D, curLen - 10.0D);
                double spinAng = sp * 2.39996D + t * (7.2D + (sp % 5) * 1.1D) + frac * 12.0D;
                // (sp * 11 % 9) runs from 0 to 8, scaling the radius by 0.78 to 1.06. The radius
                // also widens from 7.2 to 29 as the spark moves out.
                double envRad = lerp(7.2D, 29.0D, frac) * (0.78D + 0.28D * (sp * 11 % 9) / 8.0D);
                Vec3 radial = bu.scale(Math.cos(spinAng)).add(bv.scale(Math.sin(spinAng)));
                // Mixes the circular direction with 0.65 of beamDir, so each streak points around
                // and forward. spinAng also gains 12 rad over a spark's life through frac.
                Vec3 tangent = bu.scale(-Math.sin(spinAng)).add(bv.scale(Math.cos(spinAng))).add(beamDir.scale(0.65D)).normalize();
                Vec3 p0 = muzzle.add(beamDir.scale(dist)).add(radial.scale(envRad));
                Vec3 p1 = p0.add(tangent.scale(3.0D + (sp % 4) * 1.2D));
                boolean hotWhite = (sp % 3 == 0);
                float sa = (float)(Math.sin(frac * Math.PI) * a * (hotWhite ? 0.88D : 0.72D));
                drawSmoothCapsule(vc, mat, p0, p1, hotWhite ? 0.19D : 0.14D, 1.0f, (hotWhite ? 0.94f : 0.18f), (hotWhite ? 0.72f : 0.10f), sa);
            }
            // 14 条环绕光柱的风弧，白色与红色交替
            for (int w = 0; w < 14; w++) {
                // Arcs start between 10 and 10 + max(20, curLen - 28) along the beam and sweep 26
                // further. The radius widens by 4.8 across one arc.
                double frac = (t * 1.38D + w / 14.0D) % 1.0D;
                double dBase = 10.0D + frac * Math.max(20.0D, curLen - 28.0D);
                double baseRad = lerp(9.0D, 31.0D, frac);
                // Even arcs rotate forward and sweep +1.35 rad; odd ones rotate and sweep the
                // other way. Widths are 0.48 and 0.68.
                double startAng = t * 4.8D * (w % 2 == 0 ? 1.0D : -1.0D) + w * 1.73D;
                boolean paleWhite = (w % 2 == 0);
                float wa = (float)(Math.sin(frac * Math.PI) * a * (paleWhite ? 0.88D : 0.78D));
                drawSweepingWindArc(vc, mat, muzzle, beamDir, bu, bv, dBase, 26.0D, baseRad, baseRad + 4.8D,
                    startAng, 1.35D * (w % 2 == 0 ? 1.0D : -1.0D), (paleWhite ? 0.48D : 0.68D), 18, 1.0f, (paleWhite ? 0.95f : 0.20f), (paleWhite ? 0.92f : 0.16f), wa);
            }
            // 10 颗闪烁星芒，过暗时跳过
            for (int st = 0; st < 10; st++) {
                // life is the fractional part, and floor(t * 1.85 + st * 0.213) the integer part,
                // of one value. Each time life wraps, which is when sa is near zero, the star's
                // distance jumps by 37, modulo the span.
                double life = (t * 1.85D + st * 0.213D) % 1.0D;
                float sa = (float)(Math.sin(life * Math.PI) * a * 0.94D);
                // Skips nearly invisible stars, so none of their three shapes is emitted.
                if (sa < 0.04f) continue;
                double d = 14.0D + (st * 29.7D + Math.floor(t * 1.85D + st * 0.213D) * 37.0D) % Math.max(20.0D, curLen - 24.0D);
                double ang = st * 2.399D + t * 2.2D;
                // Radius grows from 7.5 at the muzzle toward 25 in proportion to d / curLen.
                // max(1, curLen) keeps the divisor at least 1.
                double rad = lerp(7.5D, 25.0D, d / Math.max(1.0D, curLen));
                Vec3 starPos = muzzle.add(beamDir.scale(d)).add(bu.scale(Math.cos(ang) * rad)).add(bv.scale(Math.sin(ang) * rad));
                double sz = 2.0D + (st % 3) * 0.85D;
                // Each star is a wide horizontal slit, a shorter vertical one and a soft dot, with
                // sz = 2, 2.85 or 3.7.
                drawSharpLensSlit(vc, mat, starPos, right, up, sz * 1.7D, sz * 0.065D, 1.0f, 0.98f, 0.84f, sa);
                drawSharpLensSlit(vc, mat, starPos, up, right, sz * 1.1D, sz * 0.055D, 1.0f, 0.92f, 0.56f, sa * 0.88f);
                drawSoftBokehStar(vc, mat, starPos, sz * 0.26D, 1.0f, 0.99f, 0.92f, sa * 0.85f);
            }
            // 8 道沿光柱外缘游走的闪电，每三道一道青色
            for (int arc = 0; arc < 8; arc++) {
                // Bolt starts move along the beam at 62 units per second, wrapping within max(25,
                // curLen - 30) and offset 5 from the muzzle. Each bolt spans up to 34 units,
                // clamped at curLen.
                double d0 = (t * 62.0D + arc * 28.0D) % Math.max(25.0D, curLen - 30.0D) + 5.0D;
                double d1 = Math.min(curLen, d0 + 34.0D);
                double a0 = t * 6.8D + arc * 0.95D;
                double a1 = a0 + 1.35D;
                // Both ends sit on radii that widen with distance, and the end is 1.35 rad further
                // around, so bolts slant across the surface. Indices 0, 3 and 6 are cyan.
                double r0 = lerp(7.2D, 24.0D, d0 / curLen);
                double r1 = lerp(7.2D, 26.5D, d1 / curLen);
                Vec3 p0 = muzzle.add(beamDir.scale(d0)).add(bu.scale(Math.cos(a0) * r0)).add(bv.scale(Math.sin(a0) * r0));
                Vec3 p1 = muzzle.add(beamDir.scale(d1)).add(bu.scale(Math.cos(a1) * r1)).add(bv.scale(Math.sin(a1) * r1));
                boolean cyanBolt = (arc % 3 == 0);
                // Called directly with half width 0.28 and branching on; drawJaggedArc would
                // instead derive 0.244 from a jitter of 3.2.
                ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz, p0, p1, 3.2D, 9,
                    t * 36.0D + arc * 6.1D, 0.28D, true,
                    cyanBolt ? 0.55f : 1.0f, cyanBolt ? 0.97f : 0.16f, cyanBolt ? 1.0f : 0.14f, a * 0.92f);
            }
        }

        // ---- t>=37.6秒：落点闪光与冲击穹顶 ----
        if (t >= 37.6D) {
            // Starts at 37.6 s, while the beam is still fading. The muzzle offset of 2.4 matches
            // the dark-layer dome.
            Vec3 muzzle = o.add(beamDir.scale(2.4)).add(0.0, 1.55, 0.0);
            Vec3 impactPos = muzzle.add(beamDir.scale(impactDist));
            if (t < 38.5D) {
                // Rises over 37.65–38.0 s and fades over 38.05–38.5 s. Its slits, up to 98 in half
                // length, are the largest drawn here.
                float flareA = (float)(smooth(t, 37.65D, 38.0D) * (1.0D - smooth(t, 38.05D, 38.5D)));
                drawSharpLensSlit(vc, mat, impactPos, right, up, 98.0D, 2.8D, 1.0f, 0.92f, 0.44f, flareA * 0.96f);
                drawSharpLensSlit(vc, mat, impactPos, up, right, 58.0D, 2.2D, 1.0f, 0.86f, 0.34f, flareA * 0.92f);
                drawSharpLensSlit(vc, mat, impactPos, right, up, 74.0D, 1.1D, 1.0f, 0.995f, 0.95f, flareA * 0.99f);
                drawSharpLensSlit(vc, mat, impactPos, up, right, 42.0D, 0.9D, 1.0f, 0.995f, 0.95f, flareA * 0.98f);
            }

            if (t >= 38.0D) {
                // domeU, domeFade and domeR repeat the dark layer's values, so the dark ring and
                // cracks line up with these shells.
                double domeU = smooth(t, 38.0D, 40.4D);
                float domeFade = (float)(1.0D - smooth(t, 40.1D, 41.4D));
                double domeR = lerp(12.0D, 62.0D, domeU);
                // Hemispheres are based 5.5 below the impact point. Four shells at 0.72, 0.84,
                // 0.94 and 1.03 of domeR are drawn from inner to outer, each with its own top and
                // rim colour.
                Vec3 domeBase = impactPos.add(0.0, -5.5, 0.0);
                // 4 层嵌套半球：白核 → 金 → 红 → 暗红外壳
                drawUpperHemisphere(vc, mat, domeBase, domeR * 0.72D, 24, 48, 1.0f, 0.995f, 0.96f, 1.0f, 0.96f, 0.78f,
                    domeFade * 0.98f);
                drawUpperHemisphere(vc, mat, domeBase, domeR * 0.84D, 22, 48, 1.0f, 0.86f, 0.28f, 1.0f, 0.56f, 0.1f,
                    domeFade * 0.82f);
                drawUpperHemisphere(vc, mat, domeBase, domeR * 0.94D, 20, 44, 1.0f, 0.26f, 0.06f, 0.98f, 0.1f, 0.05f,
                    domeFade * 0.66f);
                drawUpperHemisphere(vc, mat, domeBase, domeR * 1.03D, 18, 40, 0.92f, 0.06f, 0.06f, 0.75f, 0.03f, 0.04f,
                    domeFade * 0.34f);
                // 地面冲击环
                drawGlowingRing(vc, mat, impactPos.add(0.0, 1.0, 0.0), up, domeR * 1.12D, 4.6D, 72, 1.0f, 0.88f, 0.34f,
                    domeFade * 0.9f);
                // Two ground rings at 1.12 and 1.32 of domeR, on either side of the dark ring at
                // 1.18.
                drawGlowingRing(vc, mat, impactPos.add(0.0, 1.5, 0.0), up, domeR * 1.32D, 6.2D, 72, 1.0f, 0.2f, 0.06f,
                    domeFade * 0.74f);
                // 3 条绕穹顶旋转的倾斜光带，每条带内外两道亮边
                for (int g = 0; g < 3; g++) {
                    // Three bands offset by 2.094 rad, about a third of a turn, spin at 1.85, 2.37
                    // and 2.89 rad/s. Their tilts from vertical are 0.22, 0.305 and 0.39 rad.
                    double spin = t * (1.85D + g * 0.52D) + g * 2.094D;
                    double tilt = 0.22D + g * 0.085D;
                    // World up tilted by tilt toward azimuth spin. It is already unit length, so
                    // normalize only absorbs rounding.
                    Vec3 bandNorm = new Vec3(Math.sin(spin) * Math.sin(tilt), Math.cos(tilt),
                        Math.cos(spin) * Math.sin(tilt)).normalize();
                    double ringR = domeR * (0.95D + g * 0.13D);
                    // Band g has radius (0.95 + 0.13 g) domeR and sits (0.28 + 0.17 g) domeR above
                    // the impact point, so higher bands are also wider.
                    Vec3 rCenter = impactPos.add(0.0, domeR * (0.28D + g * 0.17D), 0.0);
                    double bandW = lerp(4.5D, 8.8D, domeU);
                    drawGlowingRing(vc, mat, rCenter, bandNorm, ringR, bandW, 76, 1.0f, 0.18f, 0.05f, domeFade * 0.68f);
                    // The two bright edge rings sit 0.46 bandW inside and outside the red band,
                    // close to its edges.
                    drawGlowingRing(vc, mat, rCenter, bandNorm, ringR - bandW * 0.46D, 1.55D, 76, 1.0f, 0.94f, 0.42f,
                        domeFade * 0.98f);
                    drawGlowingRing(vc, mat, rCenter, bandNorm, ringR + bandW * 0.46D, 1.7D, 76, 1.0f, 0.97f, 0.62f,
                        domeFade * 0.98f);
                }

                // 16 道外圈裂痕
                for (int c = 0; c < 16; c++) {
                    // Same crack pattern as the dark layer with slightly smaller radii (0.95, out
                    // to 1.22–1.42 of domeR) and a wider half width of 0.28.
                    double ang = PI2 * c / 16.0D + 0.19D * (c % 3);
                    double el = 0.14D + (c % 4) * 0.17D;
                    Vec3 cDir = new Vec3(Math.cos(ang) * Math.cos(el), Math.sin(el), Math.sin(ang) * Math.cos(el)).normalize();
                    Vec3 p0 = impactPos.add(cDir.scale(domeR * 0.95D));
                    Vec3 p1 = impactPos.add(cDir.scale(domeR * (1.22D + (c % 3) * 0.10D)));
                    drawSpatialCrack(vc, mat, p0, p1, 2.0D, 6, c * 4.3D + Math.floor(t * 3.0D), 0.28D,
                        1.0f, 0.16f, 0.10f, domeFade * 0.8f);
                }
            }
        }
    }

    /* ============================================================
     * 基础绘制辅助
     * ============================================================ */
    /**
     * 沿光柱方向的轮廓管体：半径由 eaProfileRadius 决定，表面带两组正弦起伏，
     * 最后 10% 长度的透明度线性淡出。
     */
    private static void drawContouredEaTorrent(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir,
                                               Vec3 u, Vec3 v, double length, double rNear, double rFar,
                                               int axialSteps, int radialSegs, double phase,
                                               float r, float g, float b, float a) {
        // Returns early on negligible alpha or when the beam is under 0.5 long, as in the first
        // instants of extension.
        if (a <= 0.005F || length <= 0.5D) return;
        for (int st = 0; st < axialSteps; st++) {
            // The tube is cut into axialSteps rings along the axis, and each neighbouring pair of
            // rings is joined by radialSegs quads.
            double f0 = (double) st / axialSteps;
            double f1 = (double)(st + 1) / axialSteps;
            // Ring radii come from eaProfileRadius, so the last 12% of each shell closes to a
            // point at the tip.
            double rad0 = eaProfileRadius(f0, rNear, rFar, phase);
            double rad1 = eaProfileRadius(f1, rNear, rFar, phase);
            Vec3 c0 = origin.add(dir.scale(length * f0));
            Vec3 c1 = origin.add(dir.scale(length * f1));
            // Alpha fades linearly over the last 10% of the length: the factor is 0.5 at f = 0.95
            // and 0 at f = 1. With 36 steps the final ring starts at f ≈ 0.972, factor 0.278.
            float a0 = a * (f0 > 0.90D ? (float)((1.0D - f0) / 0.10D) : 1.0f);
            float a1 = a * (f1 > 0.90D ? (float)((1.0D - f1) / 0.10D) : 1.0f);
            // Skips whole ring pairs that are transparent at both ends.
            if (Math.max(a0, a1) <= 0.005F) continue;
            for (int i = 0; i < radialSegs; i++) {
                double ang0 = PI2 * i / radialSegs;
                double ang1 = PI2 * (i + 1) / radialSegs;
                // Two ripples with three and seven lobes around the ring travel with phase.
                // Together they shift the radius by at most 3.9%.
                double fl00 = 1.0D + 0.028D * Math.sin(ang0 * 3.0D + f0 * 15.0D - phase * 7.5D) + 0.011D * Math.sin(ang0 * 7.0D - f0 * 11.0D + phase * 5.2D);
                double fl01 = 1.0D + 0.028D * Math.sin(ang1 * 3.0D + f0 * 15.0D - phase * 7.5D) + 0.011D * Math.sin(ang1 * 7.0D - f0 * 11.0D + phase * 5.2D);
                double fl10 = 1.0D + 0.028D * Math.sin(ang0 * 3.0D + f1 * 15.0D - phase * 7.5D) + 0.011D * Math.sin(ang0 * 7.0D - f1 * 11.0D + phase * 5.2D);
                double fl11 = 1.0D + 0.028D * Math.sin(ang1 * 3.0D + f1 * 15.0D - phase * 7.5D) + 0.011D * Math.sin(ang1 * 7.0D - f1 * 11.0D + phase * 5.2D);
                Vec3 d0 = u.scale(Math.cos(ang0)).add(v.scale(Math.sin(ang0)));
                Vec3 d1 = u.scale(Math.cos(ang1)).add(v.scale(Math.sin(ang1)));
                Vec3 p00 = c0.add(d0.scale(rad0 * fl00)), p01 = c0.add(d1.scale(rad0 * fl01));
                Vec3 p11 = c1.add(d1.scale(rad1 * fl11)), p10 = c1.add(d0.scale(rad1 * fl10));
                ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz,
                    p00, p01, p11, p10, r, g, b, a0, r, g, b, a1);
            }
        }
    }

    /** 光柱沿轴的半径轮廓：由近到远扩张，带轻微翻涌，末端 12% 收成弹头形。 */
    private static double eaProfileRadius(double f, double rNear, double rFar, double phase) {
        // Radius grows as f^0.84, faster than linear near the muzzle. With rNear 1 and rFar 11.2,
        // f = 0.5 gives about 6.7.
        double base = lerp(rNear, rFar, Math.pow(f, 0.84D));
        // A ±2.8% ripple along the axis that moves with phase.
        double churn = 1.0D + 0.028D * Math.sin(f * 16.0D - phase * 11.0D);
        // Over the last 12% the radius is scaled by sqrt((1 - f) / 0.12): 0.707 at f = 0.94 and 0
        // at the tip. max keeps the root's argument non-negative.
        double bulletHead = f > 0.88D ? Math.sqrt(Math.max(0.0D, (1.0D - f) / 0.12D)) : 1.0D;
        return base * churn * bulletHead;
    }

    /** 贴着光柱轮廓、沿轴扭转的边带：中线为提亮的核心色，两侧淡出为透明。 */
    private static void drawContouredEdgeRail(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir,
                                              Vec3 u, Vec3 v, double length, double angle,
                                              double rNear, double rFar, double wNear, double wFar,
                                              int steps, double phase,
                                              float r, float g, float b, float a) {
        // Returns early on negligible alpha or length. Otherwise each sample yields three points:
        // A on one side, the centre c on the profile surface, and B on the other side.
        if (a <= 0.005F || length <= 0.5D) return;
        // Core colour moves 28% of the way toward white; r = 0.11 becomes 0.359.
        float rCore = Mth.lerp(0.28f, r, 1.0f);
        float gCore = Mth.lerp(0.28f, g, 1.0f);
        float bCore = Mth.lerp(0.28f, b, 1.0f);
        Vec3 prevA = null, prevC = null, prevB = null;
        float prevSa = 0.0f;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            // The rail twists 1.45 rad around the axis between the muzzle and the tip.
            double ang = angle + f * 1.45D;
            Vec3 radial = u.scale(Math.cos(ang)).add(v.scale(Math.sin(ang)));
            Vec3 tan = u.scale(-Math.sin(ang)).add(v.scale(Math.cos(ang)));
            // For a phase argument of t this gives 0.95 t + 1.4, the same churn phase as the glow
            // layer's outer shell, so the rails follow that shell's ripples.
            double rad = eaProfileRadius(f, rNear, rFar, phase * 0.95D + 1.4D);
            // Rises over the first sixth of the length (0.707 at f = 1/12) and shares the
            // bullet-head taper at the tip, so width and alpha vanish at both ends.
            double env = Math.sin(Math.min(1.0D, f * 6.0D) * Math.PI * 0.5D) * (f > 0.88D ? Math.sqrt(Math.max(0.0D, (1.0D - f) / 0.12D)) : 1.0D);
            double hw = lerp(wNear, wFar, f) * env * 0.65D;
            Vec3 c = origin.add(dir.scale(length * f)).add(radial.scale(rad));
            Vec3 curA = c.subtract(tan.scale(hw));
            Vec3 curB = c.add(tan.scale(hw));
            float sa = a * (float) env;
            // Two quads per step: from transparent side A to the core colour at c, then from c
            // back to transparent side B. The centre uses the average of the two samples' alphas.
            if (prevA != null && Math.max(prevSa, sa) > 0.01F) {
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                    prevA, curA, c, prevC, r, g, b, 0.0f, rCore, gCore, bCore, (prevSa + sa) * 0.5f);
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                    prevC, c, curB, prevB, rCore, gCore, bCore, (prevSa + sa) * 0.5f, r, g, b, 0.0f);
            }
            prevA = curA; prevC = c; prevB = curB; prevSa = sa;
        }
    }

    /** 体积马赫锥。 */
    private static void drawVolumetricMachCone(VertexConsumer vc, Matrix4f mat, Vec3 apexCenter, Vec3 beamDir,
                                               Vec3 u, Vec3 v, double rFront, double rBack, double depth, int segs,
                                               float r0, float g0, float b0, float r1, float g1, float b1, float a) {
        // Forwards unchanged, adding the frame normal stored for this frame.
        ShaderCompatRenderTypes.drawVolumetricMachCone(vc, mat, frameNx, frameNy, frameNz, apexCenter, beamDir, u, v, rFront, rBack, depth, segs, r0, g0, b0, r1, g1, b1, a);
    }

    /** 上半球面，颜色从顶部渐变到边缘。 */
    private static void drawUpperHemisphere(VertexConsumer vc, Matrix4f mat, Vec3 baseCenter, double radius,
                                            int latSegs, int lonSegs, float topR, float topG, float topB,
                                            float rimR, float rimG, float rimB, float a) {
        // Forwards unchanged, adding the frame normal.
        ShaderCompatRenderTypes.drawUpperHemisphere(vc, mat, frameNx, frameNy, frameNz, baseCenter, radius, latSegs, lonSegs, topR, topG, topB, rimR, rimG, rimB, a);
    }

    /** 沿三次贝塞尔曲线的十字截面花瓣，两端收窄。 */
    private static void drawCurvedBezierPetal(VertexConsumer vc, Matrix4f mat, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                                              double maxWidth, int steps, float r, float g, float b, float a) {
        // Each step samples position and tangent on a cubic Bezier and builds two side vectors
        // perpendicular to the tangent. The previous and current cross-sections are joined by two
        // quads.
        if (a <= 0.005F) return;
        Vec3 prevA1 = null, prevB1 = null, prevA2 = null, prevB2 = null;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double u = 1.0D - f;
            // Bernstein form of the cubic; at f = 0.5 the point is (p0 + 3 p1 + 3 p2 + p3) / 8.
            Vec3 pos = p0.scale(u * u * u).add(p1.scale(3.0D * u * u * f)).add(p2.scale(3.0D * u * f * f)).add(p3.scale(f * f * f));
            // Derivative of the same curve; only its direction is used.
            Vec3 tan = p1.subtract(p0).scale(3.0D * u * u).add(p2.subtract(p1).scale(6.0D * u * f)).add(p3.subtract(p2).scale(3.0D * f * f));
            // A near-zero derivative, as when control points coincide, falls back to +Y instead of
            // being normalized.
            if (tan.lengthSqr() < 1.0e-6D) tan = new Vec3(0.0, 1.0, 0.0); else tan = tan.normalize();
            // Switches the reference axis when the tangent is within about 23° of vertical (|y| ≥
            // 0.92), keeping the cross product well conditioned.
            Vec3 ref = Math.abs(tan.y) < 0.92D ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            Vec3 s1 = tan.cross(ref).normalize();
            Vec3 s2 = tan.cross(s1).normalize();
            // Width follows sin(f·π): 0 at both ends and maxWidth in the middle. The second plane
            // is 72% as wide.
            double w = maxWidth * Math.sin(f * Math.PI);
            Vec3 a1 = pos.subtract(s1.scale(w)), b1 = pos.add(s1.scale(w));
            Vec3 a2 = pos.subtract(s2.scale(w * 0.72D)), b2 = pos.add(s2.scale(w * 0.72D));
            if (prevA1 != null) {
                // Alpha uses sin^0.55, which stays high longer than the width does. The first
                // sample only records edges, and segments below 0.008 alpha are skipped.
                float sa = a * (float) Math.pow(Math.sin(f * Math.PI), 0.55D);
                if (sa > 0.008F) {
                    quadDouble(vc, mat, prevA1, prevB1, b1, a1, r, g, b, sa);
                    quadDouble(vc, mat, prevA2, prevB2, b2, a2, r, g, b, sa * 0.78F);
                }
            }
            prevA1 = a1; prevB1 = b1; prevA2 = a2; prevB2 = b2;
        }
    }

    /** 波动的放射光芒：十字截面，宽度与透明度向末端递减。 */
    private static void drawWavySunburstRay(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir, Vec3 refAxis,
                                            double length, double maxWidth, double phase,
                                            float r, float g, float b, float a) {
        // Sampled at 11 points (10 segments), with two perpendicular cross planes.
        if (a <= 0.005F || length <= 0.1D) return;
        Vec3 d = dir.normalize();
        // refAxis is swapped for +Z when the ray is nearly parallel to it, so s1 stays well
        // defined.
        Vec3 ref = Math.abs(d.dot(refAxis)) < 0.92D ? refAxis : new Vec3(0.0, 0.0, 1.0);
        Vec3 s1 = d.cross(ref).normalize();
        Vec3 s2 = d.cross(s1).normalize();
        int segs = 10;
        Vec3 pA1 = null, pB1 = null, pA2 = null, pB2 = null;
        for (int i = 0; i <= segs; i++) {
            double f = (double) i / segs;
            // Sideways sway along s1, 0.35 maxWidth at most, scaled by sin(f·π) so the root and
            // tip stay on the ray line.
            double wave = Math.sin(f * 7.0D - phase) * maxWidth * 0.35D * Math.sin(f * Math.PI);
            Vec3 c = origin.add(d.scale(length * f)).add(s1.scale(wave));
            // Width is zero at the root, peaks near the middle and returns to 0. The (1 - 0.45 f)
            // factor thins the outer half, giving 0.775 maxWidth at f = 0.5.
            double w = maxWidth * Math.pow(Math.sin(f * Math.PI), 0.75D) * (1.0D - f * 0.45D);
            Vec3 a1 = c.subtract(s1.scale(w)), b1 = c.add(s1.scale(w));
            Vec3 a2 = c.subtract(s2.scale(w * 0.75D)), b2 = c.add(s2.scale(w * 0.75D));
            if (pA1 != null) {
                // Alpha falls linearly to 22% at the tip; the s2 plane is drawn at 76% of it.
                float sa = a * (float)(1.0D - f * 0.78D);
                quadDouble(vc, mat, pA1, pB1, b1, a1, r, g, b, sa);
                quadDouble(vc, mat, pA2, pB2, b2, a2, r, g, b, sa * 0.76F);
            }
            pA1 = a1; pB1 = b1; pA2 = a2; pB2 = b2;
        }
    }

    /** 绕竖直轴的弧形风带：中线为提亮的核心色，上下边缘淡出。 */
    private static void drawOrbitingWindRibbon(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius,
                                               double halfHeight, double startAngle, double arcSpan, double verticalRise,
                                               int steps, float r, float g, float b, float a) {
        // Each step places a mid point on a wavy circle around the vertical axis and extends it up
        // and down to lo and hi.
        if (a <= 0.005F) return;
        // Core colour is 28% of the way to white, as in the edge rail.
        float rCore = Mth.lerp(0.28f, r, 1.0f);
        float gCore = Mth.lerp(0.28f, g, 1.0f);
        float bCore = Mth.lerp(0.28f, b, 1.0f);
        Vec3 prevLo = null, prevMid = null, prevHi = null;
        float prevSa = 0.0f;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            // The ribbon covers arcSpan radians from startAngle; callers pass 2.4 or 2.5, so each
            // ribbon is a partial ring.
            double ang = startAngle + f * arcSpan;
            double env = Math.sin(f * Math.PI);
            // Radius wobbles by ±0.38 and height by ±0.25, both phased by startAngle, while yOff
            // also climbs verticalRise across the arc, from minus half to plus half.
            double waveR = radius + Math.sin(f * 6.0D + startAngle) * 0.38D;
            double yOff = (f - 0.5D) * verticalRise + Math.cos(f * 5.0D + startAngle) * 0.25D;
            Vec3 pos = center.add(Math.cos(ang) * waveR, yOff, Math.sin(ang) * waveR);
            // Half height peaks at 1.24 halfHeight mid-arc and is 0 at both ends, as is alpha.
            double hh = halfHeight * env * 1.24D;
            Vec3 lo = pos.add(0.0, -hh, 0.0), hi = pos.add(0.0, hh, 0.0);
            float sa = a * (float) env;
            // Quads start from the second sample and only where either neighbour is visible. The
            // lower quad fades up to the core line and the upper one fades away from it.
            if (prevLo != null && Math.max(prevSa, sa) > 0.008F) {
                float midA = (prevSa + sa) * 0.5F;
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                    prevLo, lo, pos, prevMid, r, g, b, 0.0f, rCore, gCore, bCore, midA);
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                    prevMid, pos, hi, prevHi, rCore, gCore, bCore, midA, r, g, b, 0.0f);
            }
            prevLo = lo; prevMid = pos; prevHi = hi; prevSa = sa;
        }
    }

    /** 锐利镜头缝，用于镜头光斑与闪光。 */
    private static void drawSharpLensSlit(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 axis, Vec3 perp,
                                          double halfLength, double halfThickness, float r, float g, float b, float a) {
        // Forwards with the frame normal. Callers swap axis and perp to draw the second arm of a
        // cross.
        ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, center, axis, perp, halfLength, halfThickness, r, g, b, a);
    }

    /** 两点之间的光滑胶囊。 */
    private static void drawSmoothCapsule(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                          double radius, float r, float g, float b, float a) {
        // Forwards with the frame normal.
        ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz, start, end, radius, r, g, b, a);
    }

    /** 柔和光点。 */
    private static void drawSoftBokehStar(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius,
                                          float r, float g, float b, float a) {
        // Forwards with the frame normal.
        ShaderCompatRenderTypes.drawSoftBokehStar(vc, mat, frameNx, frameNy, frameNz, center, radius, r, g, b, a);
    }

    /** 沿光柱前进并绕轴旋转的风弧：中线为提亮的核心色，两侧淡出。 */
    private static void drawSweepingWindArc(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir, Vec3 u, Vec3 v,
                                            double dStart, double dSpan, double rStart, double rEnd,
                                            double angStart, double angSpan, double width, int steps,
                                            float r, float g, float b, float a) {
        // Each sample's centre moves dSpan along dir, angSpan around it, and from rStart to rEnd
        // outward, so the band advances and spirals at once.
        if (a <= 0.01F) return;
        // Core colour is 30% of the way to white, slightly brighter than the 28% used by the other
        // ribbons.
        float rCore = Mth.lerp(0.30f, r, 1.0f);
        float gCore = Mth.lerp(0.30f, g, 1.0f);
        float bCore = Mth.lerp(0.30f, b, 1.0f);
        Vec3 prevA = null, prevC = null, prevB = null;
        float prevSa = 0.0f;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double d = dStart + dSpan * f;
            double rad = lerp(rStart, rEnd, f);
            double ang = angStart + angSpan * f;
            Vec3 radial = u.scale(Math.cos(ang)).add(v.scale(Math.sin(ang)));
            Vec3 c = origin.add(dir.scale(d)).add(radial.scale(rad));
            double env = Math.sin(f * Math.PI);
            // The half-width vector is mostly along dir (1.24 width) with a smaller radial part
            // (0.44 width), so the band is stretched along the beam. Both parts scale with
            // sin(f·π).
            Vec3 half = dir.scale(width * env * 1.24D).add(radial.scale(width * 0.44D * env));
            Vec3 curA = c.subtract(half), curB = c.add(half);
            float sa = (float)(a * env);
            if (prevA != null && Math.max(prevSa, sa) > 0.01F) {
                float midA = (prevSa + sa) * 0.5F;
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                    prevA, curA, c, prevC, r, g, b, 0.0f, rCore, gCore, bCore, midA);
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                    prevC, c, curB, prevB, rCore, gCore, bCore, midA, r, g, b, 0.0f);
            }
            prevA = curA; prevC = c; prevB = curB; prevSa = sa;
        }
    }

    /** 空间裂痕：不带分叉的折线闪电。 */
    private static void drawSpatialCrack(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                         double jitter, int segments, double seed, double halfWidth,
                                         float r, float g, float b, float a) {
        // Branching off, with the caller's half width.
        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz, start, end, jitter, segments, seed, halfWidth, false, r, g, b, a);
    }

    /** 带分叉的闪电弧，半宽随抖动幅度增大。 */
    private static void drawJaggedArc(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                      double jitter, int segments, double seed,
                                      float r, float g, float b, float a) {
        // Branching on, with half width 0.10 + 0.045 jitter; a jitter of 1.2 gives 0.154.
        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz, start, end, jitter, segments, seed, 0.10D + jitter * 0.045D, true, r, g, b, a);
    }

    /** 锥形光柱。 */
    private static void drawTaperedBeam(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                        double rStart, double rEnd, int segments,
                                        float r, float g, float b, float a) {
        // Forwards with the frame normal.
        ShaderCompatRenderTypes.drawTaperedBeam(vc, mat, frameNx, frameNy, frameNz, start, end, rStart, rEnd, segments, r, g, b, a);
    }

    /** 发光圆环。 */
    private static void drawGlowingRing(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 normal,
                                        double radius, double thickness, int segments,
                                        float r, float g, float b, float a) {
        // Forwards with the frame normal; the ring's own normal argument is passed separately from
        // it.
        ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, center, normal, radius, thickness, segments, r, g, b, a);
    }

    /** 螺旋光带。 */
    private static void drawHelicalRibbon(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                          double rStart, double rEnd, double turns, float phaseRad,
                                          double ribbonWidth, int steps,
                                          float r, float g, float b, float a) {
        // Forwards with the frame normal; phaseRad arrives as the float the callers compute from
        // t.
        ShaderCompatRenderTypes.drawHelicalRibbon(vc, mat, frameNx, frameNy, frameNz, start, end, rStart, rEnd, turns, phaseRad, ribbonWidth, steps, r, g, b, a);
    }

    /** 经纬球。 */
    private static void drawSphere(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius,
                                   int latSegs, int lonSegs, float r, float g, float b, float a) {
        // Forwards with the frame normal.
        ShaderCompatRenderTypes.drawSphere(vc, mat, frameNx, frameNy, frameNz, center, radius, latSegs, lonSegs, r, g, b, a);
    }

    /** 单一纯色四边形。 */
    private static void quad(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float al) {
        // Forwards one flat-coloured quad with the frame normal.
        ShaderCompatRenderTypes.emitQuad(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r, g, bl, al);
    }

    private static void quadDouble(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                   float r, float g, float bl, float al) {
        // Same as quad, but through emitQuadDouble.
        ShaderCompatRenderTypes.emitQuadDouble(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r, g, bl, al);
    }

    /** 两组顶点颜色之间渐变的四边形。 */
    private static void quadGradDouble(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                       float r0, float g0, float b0, float a0,
                                       float r1, float g1, float b1, float a1) {
        // Forwards a two-colour quad through emitQuadGradDouble with the frame normal.
        ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r0, g0, b0, a0, r1, g1, b1, a1);
    }

    /**
     * Unclamped, so a t outside 0 to 1 extrapolates past a or b.
     */
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
    /**
     * Smoothstep: progress between start and end is clamped to 0–1, then eased as 3x² − 2x³. It
     * holds 0 before start and 1 after end, and a quarter of the way gives 0.15625. Every call
     * here passes end greater than start.
     */
    private static double smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0.0D, 1.0D);
        return x * x * (3.0D - 2.0D * x);
    }
}
