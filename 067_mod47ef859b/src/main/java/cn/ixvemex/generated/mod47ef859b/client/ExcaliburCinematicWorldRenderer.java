/*
 * Renders a long, timed light show in world space for each active cast within 420 blocks of the
 * camera. Each effect is switched on by the cast's elapsed seconds and faded in and out through
 * smoothstep envelopes. renderForwardGlsl drives everything: it refreshes the cast clocks and
 * shifts the pose by the negated camera position so that world coordinates can be emitted
 * directly. It also stores the transformed up vector in static fields, which every geometry helper
 * reads as its vertex normal. For each visible cast it opens a material context, draws a dark pass
 * and then a glow pass, flushing each on its own, and closes the context. One textured finale pass
 * then covers all casts, and the remaining helpers turn positions, radii, colours and alphas into
 * strips of quads or forward them to shared primitive routines.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Excalibur 施放过场的世界渲染器：暗色 pass、圣光 pass 与终幕纹理 pass。
 */
public class ExcaliburCinematicWorldRenderer {
    /**
     * A full turn in radians, kept as a float. Loops multiply it by index / count to space
     * segments, rays and ribbons evenly around a circle.
     */
    private static final float PI2 = (float) (Math.PI * 2.0);
    /**
     * Height above the impact point of the "zenith" point. The dark orb, the spiral trails, the
     * zenith burst and the whole textured finale are centred on it. With the impact at y = 65.55,
     * the zenith sits at y = 137.55.
     */
    private static final double SKY_ZENITH_HEIGHT = 72.0D;
    /** 可见的最大渲染距离平方（420 格），超出的施放直接跳过。 */
    private static final double MAX_RENDER_DIST_SQR = 420.0D * 420.0D;

    /**
     * One shared vector passed to extractUpNormal on every frame. Its components are copied into
     * the frame normal fields immediately afterwards, so nothing else should use it in between.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0.0F, 1.0F, 0.0F);
    /**
     * Normal that every geometry helper in this class passes with each vertex. It starts as world
     * up and is overwritten at the start of each renderForwardGlsl call, before any helper runs.
     * Helpers called from anywhere else would use whatever the last frame left here.
     */
    private static float frameNx = 0.0F;
    private static float frameNy = 1.0F;
    private static float frameNz = 0.0F;

    /**
     * Texture for the three-layer celestial cross quads in the finale pass. It is resolved through
     * the additive texture type built by celestialCrossType.
     */
    private static final ResourceLocation TEX_CELESTIAL_CROSS =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/excalibur_celestial_cross.png");
    /**
     * Texture for the two-layer sacred halo quads, which are drawn just before the cross in the
     * finale pass.
     */
    private static final ResourceLocation TEX_SACRED_HALO =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/excalibur_sacred_halo.png");

    /**
     * Asks EaSwordItemRenderer for the render type on every call. renderFinaleTexturedPass keeps
     * the returned object in a local, so that getBuffer and the later flush are handed the same
     * instance.
     */
    private static RenderType celestialCrossType() {
        return EaSwordItemRenderer.additiveTextureType(TEX_CELESTIAL_CROSS);
    }

    /**
     * Same pattern as celestialCrossType, but for the halo texture.
     */
    private static RenderType sacredHaloType() {
        return EaSwordItemRenderer.additiveTextureType(TEX_SACRED_HALO);
    }

    /**
     * Calls updateClocks before checking for active casts, which is the same first step
     * renderForwardGlsl takes. This keeps the answer consistent with what the renderer sees on the
     * same frame. The 420-block range is not checked here, so the method can return true when
     * nothing would be drawn.
     */
    public static boolean isForwardActive() {
        ClientExcaliburCinematicState.updateClocks();
        return !ClientExcaliburCinematicState.getAllActive().isEmpty();
    }

    /**
     * The body is empty; all world drawing for this effect happens in renderForwardGlsl.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
    }

    /**
     * Entry point for drawing all casts. poseStack must be the camera-relative stack for the
     * current level stage, and camPos the camera position in world coordinates. Each cast is drawn
     * in its own material context using two flushed passes. Then one finale context, built from
     * the values of the last visible cast, wraps the textured pass over all casts. The pose push
     * and the final batch flush are balanced in a finally block.
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camPos) {
        ClientExcaliburCinematicState.updateClocks();
        if (ClientExcaliburCinematicState.getAllActive().isEmpty()) {
            return;
        }
        // Pre-scan so that nothing is pushed or allocated when every cast is out of range. The
        // test compares squared distance with 176400 (420²), which avoids a square root per cast.
        boolean anyVisible = false;
        for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
            if (cast.origin.distanceToSqr(camPos) <= MAX_RENDER_DIST_SQR) {
                anyVisible = true;
                break;
            }
        }
        if (!anyVisible) {
            return;
        }
        // Immediate buffer source supplied by ShaderCompatRenderTypes. The glow passes flush
        // individual render types on it, and the outer finally flushes whatever is left.
        MultiBufferSource.BufferSource bufferSource = ShaderCompatRenderTypes.worldImmediateBufferSource();
        poseStack.pushPose();
        // After this translation, vertices given in absolute world coordinates come out relative
        // to the camera. That is why every helper below works with world positions such as
        // cast.origin.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
        // Both matrices are read once, after the translation, and shared by every pass and helper
        // for this frame.
        Matrix4f mat = poseStack.last().pose();
        Matrix3f normMat = poseStack.last().normal();
        // 取变换后的 UP 作为所有图元顶点共用的法线
        ShaderCompatRenderTypes.extractUpNormal(normMat, FRAME_UP);
        // Copies the transformed up vector into the static normal fields. This must happen before
        // the first draw call, because each wrapper such as drawSphere or quadDouble reads
        // frameNx, frameNy and frameNz rather than taking a normal as a parameter.
        frameNx = FRAME_UP.x;
        frameNy = FRAME_UP.y;
        frameNz = FRAME_UP.z;
        try {
            // Defaults used by the finale context if no cast passes the range check in this loop.
            // Otherwise they end up holding the elapsed time and beam direction of the last
            // visible cast in iteration order.
            float latestTime = 0.0F;
            Vec3 lastFlow = new Vec3(0.0, 1.0, 0.0);
            for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
                // Same 420-block cut as the pre-scan, applied per cast, so out-of-range casts open
                // no material context.
                if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) {
                    continue;
                }
                // Elapsed seconds drive every time window below. latestTime is overwritten on each
                // visible cast, so only the last one survives for the finale context.
                double t = cast.getElapsedSeconds();
                latestTime = (float) t;
                lastFlow = cast.getBeamDirection();
                // Dissolve amount passed to the material. It ramps 0→1 over 25.4–27.45 s, drops
                // back to 0 from 27.45 s until 42.2 s, then ramps 0→1 over 42.2–44.0 s and stays
                // at 1. Example: t = 26.425 gives x = 1.025 / 2.05 = 0.5, and smoothstep(0.5) =
                // 0.5.
                float dissolve = 0.0F;
                if (t >= 25.4 && t < 27.45) {
                    dissolve = (float) smooth(t, 25.4, 27.45);
                } else if (t >= 42.2) {
                    dissolve = (float) smooth(t, 42.2, 44.0);
                }
                // Opens the material context with this cast's time, the camera position, the beam
                // direction, 0.2 and the dissolve value. The inner finally closes it even if
                // drawing throws, so contexts are never left open into the next cast.
                AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.EXCALIBUR, (float) t, camPos, lastFlow, 0.2F, dissolve);
                try {
                    // 暗色 pass 与发光 pass 各自成批刷新
                    RenderType darkType = ShaderCompatRenderTypes.translucentSolid();
                    renderDarkPass(bufferSource.getBuffer(darkType), mat, cast);
                    // The dark geometry is flushed before any glow geometry is requested. For each
                    // cast, the dark shapes therefore reach the GPU first and inside this cast's
                    // material context. Moving the endBatch calls after the loop would mix casts
                    // under one context.
                    bufferSource.endBatch(darkType);
                    RenderType glowType = ShaderCompatRenderTypes.luminousSolid();
                    // camPos is passed through because the zenith rings in the glow pass turn to
                    // face the camera.
                    renderHolyLightPass(bufferSource.getBuffer(glowType), mat, cast, camPos);
                    bufferSource.endBatch(glowType);
                } finally {
                    // Closes the per-cast context. It is paired with the begin above in a
                    // try/finally.
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
            // One context for the whole finale pass, using the last visible cast's time and beam
            // direction, 0.16, and zero dissolve. Finale quads from every cast are drawn under
            // these shared settings.
            AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.EXCALIBUR, latestTime, camPos, lastFlow, 0.16F, 0.0F);
            try {
                // normMat is passed on because the textured quads in the finale pass are built by
                // GateOfBabylonRenderer.emitRotatedQuad, which takes both matrices.
                renderFinaleTexturedPass(bufferSource, mat, normMat, camPos);
            } finally {
                AnimeEnergyMaterial.endForwardContext();
            }
        } finally {
            // Flushes anything still buffered and restores the pose, even after an exception, so
            // the caller's pose stack stays balanced.
            bufferSource.endBatch();
            poseStack.popPose();
        }
    }

    /**
     * Draws the near-black shapes of a cast. These are a growing sphere above the impact point, a
     * ring of 24 two-segment spikes with a wide dark ring, and a dark orb at the zenith. Colour
     * channels stay below 0.09, so these shapes read as shadows against the glow pass that
     * follows.
     */
    private static void renderDarkPass(VertexConsumer vc, Matrix4f mat,
                                       ClientExcaliburCinematicState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 beamDir = cast.getBeamDirection();
        // The muzzle is 2.2 blocks along the beam from the origin and 1.55 blocks up, and the
        // impact point lies beamLength further along the beam. Example: origin (0, 64, 0), beam
        // (1, 0, 0) and length 100 give muzzle (2.2, 65.55, 0) and impact (102.2, 65.55, 0). The
        // glow and finale passes repeat this derivation, so the three must change together.
        Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
        Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));

        // [20.8s – 28.7s] 着弹点暗色球体与环形尖刺
        if (t >= 20.8 && t < 28.7) {
            // The sphere is drawn only up to 22.8 s, when its fade-out has reached zero.
            if (t < 22.8) {
                // Alpha fades in over 20.8–21.35 s and out over 22.0–22.8 s, while the radius
                // grows from 4 to 11.2 by 22.2 s. At t = 21.5 the alpha is 1 × (1 − 0) = 1, so
                // 0.94 is drawn, and the radius is lerp(4, 11.2, smoothstep(0.5)) = 7.6.
                float eyeA = (float) (smooth(t, 20.8, 21.35) * (1.0 - smooth(t, 22.0, 22.8)));
                double eyeR = lerp(4.0, 11.2, smooth(t, 20.8, 22.2));
                drawSphere(vc, mat, impactPos.add(0.0, 1.8, 0.0), eyeR, 12, 22, 0.03f, 0.02f, 0.03f, eyeA * 0.94f);
            }
            // One eruption factor drives the spike reach, the spike height and the ring radius, so
            // they all grow together over 21.1–22.8 s.
            double eruptU = smooth(t, 21.1, 22.8);
            float fangA = (float) (smooth(t, 21.1, 21.65) * (1.0 - smooth(t, 27.0, 28.7)));
            // When the envelope is effectively zero, all 24 spikes and the ring are skipped at
            // once.
            if (fangA > 0.01f) {
                // 24 根向外倾斜的两段式尖刺，随 eruptU 破地升起
                for (int f = 0; f < 24; f++) {
                    // Even 15° spacing plus an offset of 0, 0.19 or 0.38 rad by f % 3, which
                    // breaks up the regularity. Example: f = 4 gives 1.0472 + 0.19 = 1.2372 rad.
                    double ang = PI2 * f / 24.0 + f % 3 * 0.19;
                    double ca = Math.cos(ang), sa = Math.sin(ang);
                    // The rim radius starts at 16 for every spike and grows to 26.5 + 6.2 × (f %
                    // 4). Spike 4 reaches 26.5 and spike 5 reaches 32.7.
                    double rimR = lerp(16.0, 26.5 + f % 4 * 6.2, eruptU);
                    double bladeLen = 9.5 + f % 3 * 4.2;
                    // The vertical rise scales with eruptU. At eruptU = 0 the hilt and ridge stay
                    // level with the impact point, while the tip is 3.5 below it, so the spikes
                    // start almost flat.
                    double bladeBack = (11.5 + f % 5 * 3.6) * eruptU;
                    // Each spike is a chain of three points. The tip sits under ground at the rim
                    // radius. The hilt is 55% of the blade length further out and 58% of the rise
                    // up. The ridge is the full blade length out and at the full rise.
                    Vec3 tip = impactPos.add(ca * rimR, -3.5, sa * rimR);
                    Vec3 hilt = impactPos.add(ca * (rimR + bladeLen * 0.55), bladeBack * 0.58, sa * (rimR + bladeLen * 0.55));
                    Vec3 ridge = impactPos.add(ca * (rimR + bladeLen), bladeBack, sa * (rimR + bladeLen));
                    // The base radius cycles through 2.6, 3.45 and 4.3. The first segment tapers
                    // to 58% of it, and the second tapers from there to 0.18, giving a pointed
                    // end.
                    double rBase = 2.6 + f % 3 * 0.85;
                    drawTaperedBeam(vc, mat, tip, hilt, rBase, rBase * 0.58, 7, 0.08f, 0.055f, 0.06f, fangA * 0.92f);
                    drawTaperedBeam(vc, mat, hilt, ridge, rBase * 0.58, 0.18, 7, 0.055f, 0.038f, 0.045f, fangA * 0.9f);
                }
                // Dark ring 1.4 above the impact point. Its radius widens from 24 to 56 with the
                // eruption, and it uses a much lower alpha than the spikes.
                drawGlowingRing(vc, mat, impactPos.add(0.0, 1.4, 0.0), new Vec3(0.0, 1.0, 0.0),
                        lerp(24.0, 56.0, eruptU), 10.5, 52, 0.04f, 0.025f, 0.035f, fangA * 0.38f);
            }
        }

        // [31.6s – 33.9s] 天顶暗色球体
        if (t >= 31.6 && t < 33.9) {
            // The zenith orb grows over 31.6–32.8 s and fades over 33.35–33.9 s. The glow pass
            // draws coloured rings around the same point with a similar radius ramp during this
            // window.
            double grow = smooth(t, 31.6, 32.8);
            float a = (float) (grow * (1.0 - smooth(t, 33.35, 33.9)));
            Vec3 zenith = impactPos.add(0.0, SKY_ZENITH_HEIGHT, 0.0);
            // Radius 2.5 → 11.5 as the orb grows. At grow = 0.5 it is 7.0.
            double orbR = lerp(2.5, 11.5, grow);
            drawSphere(vc, mat, zenith, orbR, 16, 28, 0.02f, 0.01f, 0.03f, a * 0.98f);
        }
    }

    /**
     * Draws all bright geometry for one cast, in nine time windows. They cover the wind-up around
     * the caster, the light column, rising sparks and the sword pillar, the slash and wings, the
     * main beam, the impact dome and flame column, spiral trails to the zenith, the zenith rings,
     * and the zenith burst. Windows overlap, so several blocks can draw in the same frame. Each
     * block computes its own envelope from t.
     */
    private static void renderHolyLightPass(VertexConsumer vc, Matrix4f mat,
                                            ClientExcaliburCinematicState.CastInstance cast, Vec3 camPos) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        cast.getHorizontalForward();
        // The horizontal right vector orients the lens slits and the slash frame. It is also the
        // fallback facing direction when the camera is directly above or below the zenith.
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 beamDir = cast.getBeamDirection();
        // Must match the muzzle and impact derivation used in renderDarkPass and
        // renderFinaleTexturedPass.
        Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
        Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
        Vec3 zenith = impactPos.add(0.0, SKY_ZENITH_HEIGHT, 0.0);

        // [0s – 8.4s] 起手：施放者周围的螺旋丝带与环绕风带
        if (t < 8.4) {
            // Shared envelope for the wind-up. It fades in over 0–0.6 s and out over 7.2–8.4 s.
            float a = (float) (smooth(t, 0.0, 0.6) * (1.0 - smooth(t, 7.2, 8.4)));
            for (int i = 0; i < 8; i++) {
                // Eight helices spaced 45° apart, all turning at 4.4 rad/s. Even indices are
                // "hot", paler, with a blue of 0.62 instead of 0.14 and a narrower width of 0.42
                // instead of 0.64.
                float phase = (float) (t * 4.4 + i * (PI2 / 8.0));
                boolean hot = i % 2 == 0;
                drawHelicalRibbon(vc, mat, o.add(0.0, 0.10, 0.0), o.add(0.0, 10.6, 0.0),
                        1.5 + i % 3 * 0.5, 2.5 + i % 3 * 0.7, 1.7, phase, hot ? 0.42 : 0.64, 48,
                        1.0f, hot ? 0.96f : 0.74f, hot ? 0.62f : 0.14f, a * 0.84f);
            }
            // Six short ribbons in three radius and height bands (2.6/4.05/5.5 and 0.7/2.6/4.5
            // above the origin).
            for (int w = 0; w < 6; w++) {
                double rad = 2.6 + w % 3 * 1.45;
                double baseY = 0.70 + w % 3 * 1.9;
                // Even ribbons turn one way and odd ribbons the other, with speeds of 3.2, 4.0 or
                // 4.8 rad/s by w % 3. Ribbon 1 therefore orbits at −4.0 rad/s.
                double speed = (w % 2 == 0 ? 1.0 : -1.0) * (3.2 + w % 3 * 0.8);
                drawOrbitingWindRibbon(vc, mat, o.add(0.0, baseY, 0.0), rad, 0.42 + w % 2 * 0.20,
                        t * speed + w * 1.05, 2.3, 0.90, 20, 1.0f, 0.94f, 0.52f, a * 0.58f);
            }
        }

        // [3.9s – 8.4s] 光柱、放射光线、螺旋与扩散光环
        if (t >= 3.9 && t < 8.4) {
            // The column fades in over 3.9–4.55 s and out over 6.6–8.4 s, while its height grows
            // from 8 to 52 over 3.9–5.5 s.
            double upU = smooth(t, 3.9, 4.55);
            float a = (float) (upU * (1.0 - smooth(t, 6.6, 8.4)));
            double topY = lerp(8.0, 52.0, smooth(t, 3.9, 5.5));
            // Inner column, pale and bright, widening from 2.2 at the base to 14.8 at the top.
            drawContouredVerticalColumn(vc, mat, o.add(0.0, 0.12, 0.0), topY, 2.2, 14.8, 24, t, 1.0f, 0.99f, 0.90f, a * 0.95f);
            // Outer column, 8% taller and wider and more orange. A 0.8 s phase offset keeps its
            // ripples out of step with the inner column.
            drawContouredVerticalColumn(vc, mat, o.add(0.0, 0.12, 0.0), topY * 1.08, 3.5, 21.8, 24, t + 0.8, 1.0f, 0.80f, 0.18f, a * 0.70f);
            // 24 rays fan up and out, and the whole fan slowly turns at 0.18 rad/s.
            for (int r = 0; r < 24; r++) {
                // Each ray starts 1.6 from the axis at ground level and aims at a point 16–35.5
                // out and 34–58 up, chosen by r % 4 and r % 5.
                double az = PI2 * r / 24.0 + t * 0.18;
                double spread = 16.0 + r % 4 * 6.5;
                double rayH = 34.0 + r % 5 * 6.0;
                Vec3 rStart = o.add(Math.cos(az) * 1.6, 0.15, Math.sin(az) * 1.6);
                Vec3 rTarget = o.add(Math.cos(az) * spread, rayH, Math.sin(az) * spread);
                Vec3 rDir = rTarget.subtract(rStart);
                // len is never zero, because the target is at least 34 blocks above the start. The
                // division below is therefore safe to use as a normalisation.
                double len = rDir.length();
                boolean pure = r % 3 == 0;
                drawWavySunburstRay(vc, mat, rStart, rDir.scale(1.0 / len), up, len, pure ? 1.15 : 1.65,
                        t * 7.5 + r * 0.9, 1.0f, pure ? 0.99f : 0.84f, pure ? 0.82f : 0.22f, a * 0.88f);
            }
            // Eight helices from near the ground to 95% of the column height. Direction alternates
            // with h, so neighbouring ribbons cross.
            for (int h = 0; h < 8; h++) {
                float ph = (float) (t * 7.5 * (h % 2 == 0 ? 1.0 : -1.0) + h * (PI2 / 8.0));
                drawHelicalRibbon(vc, mat, o.add(0.0, 0.20, 0.0), o.add(0.0, topY * 0.95, 0.0),
                        2.5, 19.0, 2.2, ph, 1.35, 52, 1.0f, h % 2 == 0 ? 0.98f : 0.78f,
                        h % 2 == 0 ? 0.76f : 0.16f, a * 0.84f);
            }
            // 三层错时扩散的地面光环
            for (int k = 0; k < 3; k++) {
                // Each ring expands over 2.9 s, and each successive ring starts 0.35 s later. Ring
                // k = 2 grows over 4.6–7.5 s.
                double ringU = smooth(t, 3.9 + k * 0.35, 6.8 + k * 0.35);
                // Rings are stacked 0.18 apart in height and expand to 26, 32 and 38. The alpha
                // factor 1 − 0.55 × ringU dims a ring to 45% as it reaches full size.
                drawGlowingRing(vc, mat, o.add(0.0, 0.25 + k * 0.18, 0.0), up,
                        lerp(2.5, 26.0 + k * 6.0, ringU), 1.9, 56,
                        1.0f, k == 0 ? 0.96f : 0.80f, k == 0 ? 0.68f : 0.18f, a * (1.0f - (float) ringU * 0.55f) * 0.86f);
            }
        }

        // [7.6s – 18.3s] 上升光点与光柱
        if (t >= 7.6 && t < 18.3) {
            // Envelope for the sparks and streaks. It fades in over 7.6–8.5 s and out over
            // 17.5–18.3 s.
            float sparkA = (float) (smooth(t, 7.6, 8.5) * (1.0 - smooth(t, 17.5, 18.3)));
            for (int m = 0; m < 72; m++) {
                // Each spark has its own looping rise phase. The rise repeats every 1 / 0.36 ≈
                // 2.78 s, and m × 0.01389 staggers the 72 sparks about evenly. 2.39996 is the
                // golden angle in radians, so consecutive sparks scatter around the circle.
                // Example: m = 36 at t = 10 gives f = 4.1 % 1 = 0.1, a height of 2.8, and an alpha
                // factor of sin(0.1π) ≈ 0.31.
                double f = (t * 0.36 + m * 0.01389) % 1.0;
                double ang = m * 2.39996 + t * 0.18;
                double rad = 1.4 + m % 6 * 1.45;
                Vec3 p = o.add(Math.cos(ang) * rad, 0.30 + f * 25.0, Math.sin(ang) * rad);
                // sin(fπ) is zero at both ends of the rise, so a spark is invisible at the moment
                // it wraps from the top back to the bottom.
                float ma = sparkA * (float) Math.sin(f * Math.PI);
                boolean hot = m % 3 == 0;
                drawSoftBokehStar(vc, mat, p, 0.16 + m % 4 * 0.06, 1.0f, hot ? 0.99f : 0.88f, hot ? 0.88f : 0.34f, ma * 0.94f);
            }
            // 24 streaks use the same wrap trick, looping every 1 / 0.62 ≈ 1.61 s. 0.0417 is about
            // 1/24, and the circle turns the opposite way from the sparks.
            for (int c = 0; c < 24; c++) {
                // The streaks rise 26 blocks over one cycle, and each is a vertical capsule
                // 2.6–4.8 tall.
                double f = (t * 0.62 + c * 0.0417) % 1.0;
                double ang = c * 2.39996 - t * 0.35;
                double rad = 2.0 + c % 5 * 1.35;
                Vec3 p0 = o.add(Math.cos(ang) * rad, 0.50 + f * 26.0, Math.sin(ang) * rad);
                Vec3 p1 = p0.add(0.0, 2.6 + c % 3 * 1.1, 0.0);
                float ma = sparkA * (float) Math.sin(f * Math.PI);
                drawSmoothCapsule(vc, mat, p0, p1, 0.085, 1.0f, 0.97f, 0.72f, ma * 0.84f);
            }
            // 剑顶光柱：双层柱体、锯齿、光隙、三条弯曲花瓣、地面光环、风带与螺旋
            if (t >= 9.3) {
                // The pillar grows over 9.3–10.4 s and fades over 17.2–18.1 s, just before the
                // enclosing window ends at 18.3 s.
                double pillarGrow = smooth(t, 9.3, 10.4);
                float pillarA = (float) (pillarGrow * (1.0 - smooth(t, 17.2, 18.1)));
                Vec3 bladeTop = o.add(0.0, 3.2, 0.0);
                // The height rises from 12 to 160. Some parts cap it lower: the sawteeth at 110,
                // the petals at 68–84 and the helices at 84.
                double pHeight = lerp(12.0, 160.0, pillarGrow);
                drawContouredVerticalColumn(vc, mat, bladeTop, pHeight, 0.28, 3.1, 22, t * 1.2, 1.0f, 0.995f, 0.94f, pillarA * 0.99f);
                drawContouredVerticalColumn(vc, mat, bladeTop, pHeight, 0.62, 6.2, 22, t + 0.9, 1.0f, 0.86f, 0.24f, pillarA * 0.74f);
                // The teeth start 6 above the blade top. The height handed over is at least 6,
                // because pHeight never drops below 12.
                drawVerticalPlasmaSawteeth(vc, mat, bladeTop.add(0, 6.0, 0), Math.min(pHeight - 6.0, 110.0), 2.6, 2.4, 18, t * 8.0,
                    1.0f, 0.95f, 0.54f, pillarA * 0.72f);
                // Two crossed slits at the blade top, a wide warm one (half length 20) and a thin
                // white core (12).
                drawSharpLensSlit(vc, mat, bladeTop.add(0, 0.6, 0), right, up, 20.0, 0.55, 1.0f, 0.96f, 0.66f, pillarA * 0.94f);
                drawSharpLensSlit(vc, mat, bladeTop.add(0, 0.6, 0), right, up, 12.0, 0.22, 1.0f, 0.995f, 0.94f, pillarA * 0.99f);
                // Three petals 120° apart, turning at 1.45 rad/s. Each later control point is
                // rotated a further 1.3, 2.9 and 4.4 rad and lifted higher, so every petal curls
                // up around the pillar.
                for (int c = 0; c < 3; c++) {
                    double baseA = t * 1.45 + c * (PI2 / 3);
                    double reach = 6.2 + c * 2.1;
                    Vec3 b0 = bladeTop.add(Math.cos(baseA) * 0.8, 1.5, Math.sin(baseA) * 0.8);
                    Vec3 b1 = bladeTop.add(Math.cos(baseA + 1.3) * reach, 16.0 + c * 4.5, Math.sin(baseA + 1.3) * reach);
                    Vec3 b2 = bladeTop.add(Math.cos(baseA + 2.9) * (reach * 1.35), 38.0 + c * 6.0, Math.sin(baseA + 2.9) * (reach * 1.35));
                    // The last control point is capped by the current pillar height, so petals
                    // never overshoot the pillar while it is still growing.
                    Vec3 b3 = bladeTop.add(Math.cos(baseA + 4.4) * (reach * 0.85), Math.min(pHeight, 68.0 + c * 8.0), Math.sin(baseA + 4.4) * (reach * 0.85));
                    drawCurvedBezierPetal(vc, mat, b0, b1, b2, b3, 0.42, 24, 1.0f, 0.98f, 0.82f, pillarA * 0.88f);
                }
                // Two soft rings at the pillar base that widen with the pillar growth.
                drawGlowingRing(vc, mat, o.add(0.0, 0.28, 0.0), up, lerp(4.2, 11.5, pillarGrow), 2.4, 56, 1.0f, 0.96f, 0.78f, pillarA * 0.42f);
                drawGlowingRing(vc, mat, o.add(0.0, 0.18, 0.0), up, lerp(6.8, 15.8, pillarGrow), 3.1, 60, 1.0f, 0.88f, 0.46f, pillarA * 0.28f);
                // Six wind arcs around the base. Each sweeps 0.78π of a circle, and they rotate
                // together at 0.95 rad/s.
                for (int v = 0; v < 6; v++) {
                    double startAng = v * (PI2 / 6) + t * 0.95;
                    double rad = lerp(4.8, 12.2, pillarGrow) + v % 2 * 2.2;
                    drawOrbitingWindRibbon(vc, mat, o.add(0.0, 0.65 + v % 3 * 0.45, 0.0), rad, 0.62 + v % 2 * 0.26,
                            startAng, Math.PI * 0.78, 0.65, 20, 1.0f, v % 2 == 0 ? 0.98f : 0.90f,
                            v % 2 == 0 ? 0.84f : 0.46f, pillarA * 0.56f);
                }
                // Thinner, brighter ring whose radius grows from 5 to 18.
                drawGlowingRing(vc, mat, o.add(0.0, 0.20, 0.0), up, lerp(5.0, 18.0, pillarGrow), 1.45, 56, 1.0f, 0.88f, 0.30f, pillarA * 0.70f);
                // Four helices hug the pillar. Alternate helices counter-rotate at 6.2 rad/s.
                for (int h = 0; h < 4; h++) {
                    float phase = (float) (t * 6.2 * (h % 2 == 0 ? 1.0 : -1.0) + h * (PI2 / 4));
                    drawHelicalRibbon(vc, mat, bladeTop, bladeTop.add(0.0, Math.min(pHeight, 84.0), 0.0),
                            1.2, 4.6, 5.2, phase, 0.56, 72, 1.0f, h % 2 == 0 ? 0.98f : 0.84f,
                            h % 2 == 0 ? 0.78f : 0.24f, pillarA * 0.80f);
                }
            }
        }

        // [17.1s – 20.8s] 竖斩弧与两侧翼形
        if (t >= 17.1 && t < 20.8) {
            // The slash plane is spanned by the beam direction and slashUp, the component
            // perpendicular to both right and the beam. When right is nearly parallel to the beam,
            // the cross product vanishes (length² < 1e-4), and world up is used instead.
            Vec3 slashUp = right.cross(beamDir);
            if (slashUp.lengthSqr() < 1e-4) {
                slashUp = up;
            } else {
                slashUp = slashUp.normalize();
            }
            // The slash arcs, the tip slit and the sparks last until 18.8 s. The wings below start
            // at 18.0 s and overlap them.
            if (t < 18.8) {
                // Sweep progress over 17.1–18.15 s. The alpha fades in over 17.1–17.4 s and out
                // over 18.15–18.8 s.
                double slashU = smooth(t, 17.1, 18.15);
                float slashA = (float) (smooth(t, 17.1, 17.4) * (1.0 - smooth(t, 18.15, 18.8)));
                Vec3 pivot = o.add(0.0, 1.85, 0.0);
                // The sweep angle is measured from the beam direction, with radial = fwd·cos(a) −
                // up·sin(a). At this negative start angle the radial points mostly along slashUp,
                // so as the angle grows, the arc sweeps from overhead down toward the beam.
                double a0 = -1.5079644737231006;
                // The swept angle grows with slashU. The three layers use slightly different
                // maximum spans, so the outer, fainter layers trail behind the inner one.
                double span = 2.0734511513692637 * slashU;
                // 三层斩弧：内 / 中 / 外
                drawVerticalSlashArc(vc, mat, pivot, beamDir, slashUp, 6.8, 1.5, a0, span, 28, 1.0f, 1.0f, 0.95f, slashA * 0.99f);
                // Middle layer, with a wider radius (7.8), thicker (2.5) and more orange.
                drawVerticalSlashArc(vc, mat, pivot, beamDir, slashUp, 7.8, 2.5, a0, 2.0106192982974678 * slashU, 28, 1.0f, 0.92f, 0.44f, slashA * 0.92f);
                drawVerticalSlashArc(vc, mat, pivot, beamDir, slashUp, 9.8, 1.7, a0, 1.8849555921538759 * slashU, 26, 1.0f, 0.76f, 0.14f, slashA * 0.74f);
                // 弧尖光隙与沿切线拖出的火花
                Vec3 tipRad = beamDir.scale(Math.cos(a0 + span)).add(slashUp.scale(-Math.sin(a0 + span)));
                // Leading tip of the inner arc, 7.6 from the pivot, in the same radial direction
                // as the current end angle a0 + span.
                Vec3 tipPos = pivot.add(tipRad.scale(7.6));
                drawSharpLensSlit(vc, mat, tipPos, right, slashUp, 7.2, 0.26, 1.0f, 0.995f, 0.92f, slashA * 0.96f);
                // Sixteen sparks spread evenly along the arc.
                for (int sp = 0; sp < 16; sp++) {
                    double f = sp / 16.0;
                    // A spark appears only once the sweep has passed its fraction. With slashU =
                    // 0.5, only sparks 0–8 are drawn.
                    if (f > slashU) {
                        continue;
                    }
                    // Spark angles use their own span factor, so their spread does not track the
                    // arc span exactly.
                    double ang = a0 + 1.9477874452256718 * f;
                    Vec3 radial = beamDir.scale(Math.cos(ang)).add(slashUp.scale(-Math.sin(ang)));
                    // tang is the derivative of radial with respect to the angle. It points in the
                    // direction the arc is sweeping, so the sparks trail along the motion.
                    Vec3 tang = beamDir.scale(-Math.sin(ang)).add(slashUp.scale(-Math.cos(ang)));
                    Vec3 spStart = pivot.add(radial.scale(7.2 + sp % 3 * 1.05));
                    // Alternate sparks are pushed 0.75 to either side along right, which gives
                    // them some depth.
                    Vec3 spEnd = spStart.add(tang.scale(3.0 + sp % 3 * 1.4)).add(right.scale((sp % 2 == 0 ? 1 : -1) * 0.75));
                    drawSmoothCapsule(vc, mat, spStart, spEnd, 0.16, 1.0f, 0.98f, 0.74f, slashA * 0.94f);
                }
            }
            // 沿光束两侧展开的翼形花瓣
            if (t >= 18.0) {
                // Wing growth over 18.0–19.15 s. The alpha fades in over 18.0–18.25 s and out over
                // 19.3–20.6 s.
                double wingU = smooth(t, 18.0, 19.15);
                float wingA = (float) (smooth(t, 18.0, 18.25) * (1.0 - smooth(t, 19.3, 20.6)));
                // The sideSign values −1 and 1 mirror ten petals on each side of the beam.
                for (int sideSign = -1; sideSign <= 1; sideSign += 2) {
                    for (int f = 0; f < 10; f++) {
                        double fwdD = 2.0 + f * 4.4;
                        // Lateral spread and lift scale with wingU. At wingU = 0 the control
                        // points collapse onto the beam line, while b0 stays just off the axis.
                        // Example: petal f = 9 on the right side sits 41.6 along the beam and
                        // reaches 52.5 × wingU sideways and 51.1 × wingU up.
                        double lat = sideSign * (7.5 + f * 5.0) * wingU;
                        double lift = (11.5 + f * 4.4) * wingU;
                        // The petal starts 1.2 to the side and 1.2 below the beam line. The later
                        // control points run 4.5, 8.5 and 11.5 further along the beam, so each
                        // petal sweeps forward and outward.
                        Vec3 b0 = muzzle.add(beamDir.scale(fwdD)).add(right.scale(sideSign * 1.2)).add(slashUp.scale(-1.2));
                        Vec3 b1 = muzzle.add(beamDir.scale(fwdD + 4.5)).add(right.scale(lat * 0.48)).add(slashUp.scale(lift * 0.35));
                        Vec3 b2 = muzzle.add(beamDir.scale(fwdD + 8.5)).add(right.scale(lat * 0.88)).add(slashUp.scale(lift * 0.85));
                        Vec3 b3 = muzzle.add(beamDir.scale(fwdD + 11.5)).add(right.scale(lat * 1.08)).add(slashUp.scale(lift * 1.15));
                        // Even petals are narrower (1.85), paler and more opaque.
                        boolean hot = f % 2 == 0;
                        drawCurvedBezierPetal(vc, mat, b0, b1, b2, b3, hot ? 1.85 : 2.55, 16,
                                1.0f, hot ? 0.98f : 0.80f, hot ? 0.76f : 0.18f, wingA * (hot ? 0.94f : 0.78f));
                    }
                }
            }
        }

        // [18.0s – 27.4s] 主光束
        if (t >= 18.0 && t < 27.4) {
            // The beam fades in over 18.0–18.55 s and out over 26.2–27.4 s.
            double beamStart = smooth(t, 18.0, 18.55);
            double beamFade = 1.0 - smooth(t, 26.2, 27.4);
            float a = (float) (beamStart * beamFade);
            // The beam extends from zero to its full length over 18.0–19.0 s. The cones, particles
            // and arcs below are all placed as fractions of this current length.
            double curLen = cast.beamLength * smooth(t, 18.0, 19.0);
            Vec3 beamTip = muzzle.add(beamDir.scale(curLen));
            // 光束截面正交基底
            Vec3 ref = Math.abs(beamDir.y) < 0.95 ? up : new Vec3(1.0, 0.0, 0.0);
            // Cross-section basis. bu is perpendicular to the beam and bv is perpendicular to
            // both. When the beam is within about 18° of vertical (|y| ≥ 0.95), world x replaces
            // world up as the reference, so the cross product stays non-zero.
            Vec3 bu = beamDir.cross(ref).normalize();
            Vec3 bv = beamDir.cross(bu).normalize();
            // 枪口十字光隙
            float flareScale = t < 21.5 ? 0.98f : 0.68f;
            // Three slits at the muzzle: horizontal, vertical and a thin white core. Their
            // strength drops to 0.68 of its value after 21.5 s.
            drawSharpLensSlit(vc, mat, muzzle, right, up, 38.0, 1.25, 1.0f, 0.94f, 0.56f, a * flareScale);
            drawSharpLensSlit(vc, mat, muzzle, up, right, 22.0, 0.90, 1.0f, 0.94f, 0.56f, a * flareScale * 0.88f);
            drawSharpLensSlit(vc, mat, muzzle, right, up, 28.0, 0.48, 1.0f, 0.995f, 0.95f, a * flareScale);
            // 三层光束本体
            float pulse = 1.0f + 0.042f * (float) Math.sin(t * 32.0);
            // Three nested beam tubes, each widening from its near radius at the muzzle to its far
            // radius at the tip. The pulse swells the radii by up to 4.2% about five times a
            // second (32 rad/s).
            drawContouredRiverBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 4.2 * pulse, 13.4 * pulse, 34, 36, t * 1.2, 1.0f, 0.995f, 0.95f, a * 0.99f);
            drawContouredRiverBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 7.2 * pulse, 21.2 * pulse, 32, 36, t + 0.8, 1.0f, 0.89f, 0.28f, a * 0.84f);
            drawContouredRiverBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 10.0 * pulse, 28.0 * pulse, 28, 32, t * 0.85 + 1.7, 1.0f, 0.68f, 0.10f, a * 0.48f);
            // 沿光束反向旋转的螺旋丝带
            for (int h = 0; h < 8; h++) {
                // Even helices spin at 15 rad/s and odd ones at −12.5 rad/s, so the two sets
                // counter-rotate along the beam.
                float speed = h % 2 == 0 ? 15.0f : -12.5f;
                float phase = (float) (t * speed + h * (PI2 / 8.0));
                boolean pureWhite = h % 2 == 0;
                drawHelicalRibbon(vc, mat, muzzle, beamTip, 5.2, 24.0, 5.2, phase, pureWhite ? 1.65 : 2.35, 120, 1.0f,
                    pureWhite ? 0.99f : 0.84f, pureWhite ? 0.88f : 0.20f, a * (pureWhite ? 0.95f : 0.76f));
            }
            // 沿光束推进的锥形冲击波
            for (int cIdx = 0; cIdx < 14; cIdx++) {
                // Each of the 14 cones loops from muzzle to tip every 1 / 2.05 ≈ 0.49 s, staggered
                // by 1/14. Example: at t = 20, cone 7 has frac = 41.5 % 1 = 0.5, so it sits
                // halfway along with front radius 13.5, back radius 22.4 and depth 10.9.
                double frac = (t * 2.05 + cIdx / 14.0) % 1.0;
                double d = frac * curLen;
                Vec3 coneFront = muzzle.add(beamDir.scale(d));
                // Cones widen and lengthen as they travel. The ring drawn at each cone front is 4%
                // wider than the front radius.
                double rFront = lerp(6.8, 20.2, frac);
                double rBack = lerp(11.6, 33.2, frac);
                double depth = lerp(6.8, 15.0, frac);
                // sin(fracπ) hides each cone at the muzzle and the tip, so its jump back to the
                // muzzle is not visible.
                float ca = (float) (Math.sin(frac * Math.PI) * a * 0.76);
                drawVolumetricMachCone(vc, mat, coneFront, beamDir, bu, bv, rFront, rBack, depth, 36, 1.0f, 0.97f, 0.72f, 1.0f, 0.78f, 0.16f, ca);
                drawGlowingRing(vc, mat, coneFront, beamDir, rFront * 1.04, 1.05, 42, 1.0f, 0.99f, 0.88f, ca * 0.9f);
            }
            // 沿光束飞散的光点拖尾
            for (int g = 0; g < 96; g++) {
                // 96 streaks loop every 1 / 1.45 ≈ 0.69 s. 0.0104 is about 1/96, and the
                // golden-angle step spreads them around the beam.
                double frac = (t * 1.45 + g * 0.0104) % 1.0;
                double d = frac * curLen;
                double ang = g * 2.39996 + t * 2.4;
                // The distance from the axis grows from 8.5 to 31 along the beam, matching the
                // beam's widening, plus a band offset of 0–6.6.
                double rad = lerp(8.5, 31.0, frac) + g % 4 * 2.2;
                Vec3 p = muzzle.add(beamDir.scale(d)).add(bu.scale(Math.cos(ang) * rad)).add(bv.scale(Math.sin(ang) * rad));
                float ga = (float) (Math.sin(frac * Math.PI) * a * 0.95);
                boolean starWhite = g % 3 == 0;
                // Each streak trails backward against the beam direction by 3.6–6.8 blocks.
                drawSmoothCapsule(vc, mat, p, p.subtract(beamDir.scale(3.6 + g % 3 * 1.6)), starWhite ? 0.18 : 0.14, 1.0f, starWhite ? 0.99f : 0.86f, starWhite ? 0.90f : 0.28f, ga);
            }
            // 贴着光束的电弧
            for (int arc = 0; arc < 8; arc++) {
                // The arc start cycles along the beam at 60 blocks/s, wrapping over max(20, curLen
                // − 25) and then shifted 4 from the muzzle. Example: curLen = 100, t = 20, arc 1
                // gives 1222 % 75 = 22, so d0 = 26 and d1 = 56.
                double d0 = (t * 60.0 + arc * 22.0) % Math.max(20.0, curLen - 25.0) + 4.0;
                // The arc end is 30 further along, clamped to the current beam length.
                double d1 = Math.min(curLen, d0 + 30.0);
                double a0 = t * 6.5 + arc * 0.85;
                double a1 = a0 + 1.3;
                // The radius follows the beam's widening at each end. The max with 1 avoids
                // dividing by zero while the beam length is still zero at 18.0 s. Example: d0 = 26
                // of 100 gives r0 = 7.4 + 17.1 × 0.26 ≈ 11.85.
                double r0 = lerp(7.4, 24.5, d0 / Math.max(1.0, curLen));
                double r1 = lerp(7.4, 27.0, d1 / Math.max(1.0, curLen));
                Vec3 p0 = muzzle.add(beamDir.scale(d0)).add(bu.scale(Math.cos(a0) * r0)).add(bv.scale(Math.sin(a0) * r0));
                Vec3 p1 = muzzle.add(beamDir.scale(d1)).add(bu.scale(Math.cos(a1) * r1)).add(bv.scale(Math.sin(a1) * r1));
                drawJaggedArc(vc, mat, p0, p1, 3.6, 8, t * 34.0 + arc * 5.7, 1.0f, 0.99f, 0.88f, a * 0.95f);
            }
        }

        // [19.0s – 28.8s] 着弹点：先是半球爆发与花瓣环，后是火焰光柱
        if (t >= 19.0 && t < 28.8) {
            // The dome and petals last until 23.2 s. The flame column from 21.0 s overlaps them.
            if (t < 23.2) {
                // The dome grows over 19.0–22.0 s, fades in over 19.0–19.55 s and fades out over
                // 22.1–23.2 s.
                double impU = smooth(t, 19.0, 22.0);
                float impA = (float) (smooth(t, 19.0, 19.55) * (1.0 - smooth(t, 22.1, 23.2)));
                // The radius grows from 10 to 42. The three hemispheres use 62%, 88% and 100% of
                // it, with the outermost the most orange and the faintest.
                double impR = lerp(10.0, 42.0, impU);
                // The domes sit 1 below the impact point, so their rims meet the ground.
                drawUpperHemisphere(vc, mat, impactPos.add(0, -1.0, 0), impR * 0.62, 22, 48, 1.0f, 0.995f, 0.96f, 1.0f, 0.96f, 0.74f, impA * 0.98f);
                drawUpperHemisphere(vc, mat, impactPos.add(0, -1.0, 0), impR * 0.88, 20, 44, 1.0f, 0.90f, 0.34f, 1.0f, 0.72f, 0.14f, impA * 0.76f);
                drawUpperHemisphere(vc, mat, impactPos.add(0, -1.0, 0), impR, 18, 40, 1.0f, 0.60f, 0.10f, 1.0f, 0.42f, 0.06f, impA * 0.38f);
                // 花瓣环：内缘贴地、外缘扬起
                for (int pet = 0; pet < 24; pet++) {
                    // 24 petals turning at 0.45 rad/s. Each starts 0.8 above ground at the inner
                    // radius and rises to its tip at the outer radius. The sideways offsets of 4.5
                    // and then 2.2 along tan bend each petal into a curl.
                    double ang = PI2 * pet / 24.0 + t * 0.45;
                    Vec3 dir = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                    Vec3 tan = new Vec3(-Math.sin(ang), 0, Math.cos(ang));
                    double rIn = lerp(7.0, 14.0, impU);
                    double rOut = lerp(18.0, 58.0, impU) * (0.82 + pet % 3 * 0.14);
                    double lift = lerp(4.0, 18.0 + pet % 4 * 5.0, impU);
                    Vec3 b0 = impactPos.add(dir.scale(rIn)).add(0, 0.8, 0);
                    Vec3 b1 = impactPos.add(dir.scale(lerp(rIn, rOut, 0.42))).add(tan.scale(4.5)).add(0, lift * 0.45, 0);
                    Vec3 b2 = impactPos.add(dir.scale(lerp(rIn, rOut, 0.78))).add(tan.scale(2.2)).add(0, lift * 0.92, 0);
                    Vec3 b3 = impactPos.add(dir.scale(rOut)).add(0, lift * 1.15, 0);
                    drawCurvedBezierPetal(vc, mat, b0, b1, b2, b3, 2.4, 14, 1.0f, pet % 2 == 0 ? 0.96f : 0.78f, pet % 2 == 0 ? 0.66f : 0.16f, impA * 0.92f);
                }
            }
            // Flame column window, from 21.0 s until the enclosing 28.8 s.
            if (t >= 21.0) {
                double riseU = smooth(t, 21.0, 22.35);
                double fadeOut = 1.0 - smooth(t, 26.6, 28.7);
                float hsrA = (float) (riseU * fadeOut);
                if (hsrA > 0.01f) {
                    // The column rises from 24 to 132 over 21.0–22.35 s. Its alpha is the rise
                    // times a fade-out over 26.6–28.7 s.
                    double colH = lerp(24.0, 132.0, riseU);
                    // A flicker of up to 5.5% at 28 rad/s scales the radii of all three flame
                    // layers.
                    float pulse = 1.0f + 0.055f * (float) Math.sin(t * 28.0);
                    // 光柱升起瞬间的十字光隙
                    if (t < 23.0) {
                        // The flash slits fade in over 21.2–21.65 s and out over 22.05–23.0 s, 6
                        // above the impact point. They are much larger than the muzzle slits.
                        float xA = (float) (smooth(t, 21.2, 21.65) * (1.0 - smooth(t, 22.05, 23.0)));
                        drawSharpLensSlit(vc, mat, impactPos.add(0, 6.0, 0), right, up, 98.0, 2.6, 1.0f, 0.94f, 0.56f, xA * 0.96f);
                        drawSharpLensSlit(vc, mat, impactPos.add(0, 6.0, 0), up, right, 46.0, 1.8, 1.0f, 0.94f, 0.56f, xA * 0.90f);
                        drawSharpLensSlit(vc, mat, impactPos.add(0, 6.0, 0), right, up, 74.0, 1.0, 1.0f, 0.995f, 0.95f, xA * 0.99f);
                    }
                    // 三层同心火焰柱
                    drawContouredFlameColumn(vc, mat, impactPos.add(0, -2.0, 0), colH, 0.56 * pulse, 44, 1.0f, 1.0f, 0.94f, hsrA * 0.99f);
                    // The flame layers share the hsrColumnRadius profile, scaled by 0.56, 0.88 and
                    // 1.16. Wider layers are more orange and fainter.
                    drawContouredFlameColumn(vc, mat, impactPos.add(0, -2.0, 0), colH, 0.88 * pulse, 44, 1.0f, 0.87f, 0.24f, hsrA * 0.82f);
                    drawContouredFlameColumn(vc, mat, impactPos.add(0, -2.0, 0), colH, 1.16 * pulse, 38, 1.0f, 0.56f, 0.08f, hsrA * 0.42f);
                    // 柱顶云盖
                    Vec3 crownPos = impactPos.add(0, colH * 0.86, 0);
                    // The cloud cap sits at 86% of the column height, widens from 28 to 66 with
                    // the rise, and is 9.5 thick each way.
                    drawLenticularCloudCap(vc, mat, crownPos, lerp(28.0, 66.0, riseU), 9.5, 12, 52, 1.0f, 0.98f, 0.84f, 1.0f, 0.76f, 0.18f, hsrA * 0.54f);
                    // 贴柱面盘旋的火焰丝带
                    for (int rib = 0; rib < 12; rib++) {
                        // Every third ribbon is white-hot and orbits faster, at 3.8 rad/s instead
                        // of 2.6, so the two sets drift apart.
                        boolean whiteHot = rib % 3 == 0;
                        double baseAng = PI2 * rib / 12.0 + t * (whiteHot ? 3.8 : 2.6);
                        drawContouredFlameRibbon(vc, mat, impactPos.add(0, -1.0, 0), colH, baseAng, 0.85 + rib % 3 * 0.16, whiteHot ? 1.55 : 2.35, 38, 1.0f, whiteHot ? 0.99f : 0.78f, whiteHot ? 0.84f : 0.14f, hsrA * (whiteHot ? 0.96f : 0.82f));
                    }
                    // 六层倾斜的旋涡弧与光环
                    double[] ringHeights = {10.0, 24.0, 40.0, 56.0, 74.0, 94.0};
                    // Parallel arrays indexed by w. Heights scale with riseU, so all rings start
                    // at the ground and climb. Radii start at 62% of their listed value and reach
                    // 100%.
                    double[] ringRadii = {38.0, 48.0, 56.0, 46.0, 62.0, 52.0};
                    for (int w = 0; w < 6; w++) {
                        double yPos = ringHeights[w] * riseU;
                        double rOrb = ringRadii[w] * (0.62 + 0.38 * riseU);
                        // The tilt sign alternates with w, and its size is 0.16, 0.24 or 0.32 rad
                        // by w % 3. Ring 2 tilts +0.32 and ring 1 tilts −0.24.
                        double tilt = (w % 2 == 0 ? 1.0 : -1.0) * (0.16 + w % 3 * 0.08);
                        double tiltYaw = t * 0.35 + w * 1.15;
                        // The normal leans away from vertical by the tilt angle, in a direction
                        // given by tiltYaw. tiltYaw advances at 0.35 rad/s, so each ring's tilt
                        // slowly precesses.
                        Vec3 norm = new Vec3(Math.sin(tilt) * Math.cos(tiltYaw), Math.cos(tilt), Math.sin(tilt) * Math.sin(tiltYaw)).normalize();
                        double arcSpin = t * (3.2 + w * 0.45) * (w % 2 == 0 ? 1.0 : -1.0) + w * 1.4;
                        // Rings 1 and 4 are the thin, near-white ones. The rest are thicker and
                        // orange.
                        boolean crispWhite = w == 1 || w == 4;
                        drawTiltedVortexArc(vc, mat, impactPos.add(0, yPos, 0), norm, rOrb, crispWhite ? 1.85 : 2.7, arcSpin, Math.PI * 1.38, 36, 1.0f, crispWhite ? 0.98f : 0.88f, crispWhite ? 0.84f : 0.26f, hsrA * 0.94f);
                        drawGlowingRing(vc, mat, impactPos.add(0, yPos, 0), norm, rOrb * 1.04, 0.7, 56, 1.0f, 0.78f, 0.18f, hsrA * 0.4f);
                    }
                    // 柱底外缘向上外斜的波形光线
                    for (int g = 0; g < 20; g++) {
                        // Twenty rays around the column base at radius 21–38.4. 0.11 rad offsets
                        // them from the axes.
                        double ang = PI2 * g / 20.0 + 0.11;
                        double ca = Math.cos(ang), sa = Math.sin(ang);
                        double rBase = 21.0 + g % 4 * 5.8;
                        // Length 16–34, with a flicker between 78% and 100% at 14 rad/s and a
                        // per-ray phase.
                        double gH = (16.0 + g % 5 * 4.5) * (0.78 + 0.22 * Math.sin(t * 14.0 + g * 1.7));
                        Vec3 gStart = impactPos.add(ca * rBase, -1.0, sa * rBase);
                        // The direction leans outward by 0.42 against 0.91 upward before
                        // normalising, so the rays fan out from the column.
                        Vec3 gDir = new Vec3(ca * 0.42, 0.91, sa * 0.42).normalize();
                        drawWavySunburstRay(vc, mat, gStart, gDir, up, gH, 3.2, t * 10.0 + g * 1.5, 1.0f, g % 2 == 0 ? 0.92f : 0.66f, g % 2 == 0 ? 0.42f : 0.10f, hsrA * 0.88f);
                    }
                    // 绕柱底的风带
                    for (int vp = 0; vp < 10; vp++) {
                        // Ten wind arcs around the base. Even arcs orbit at 0.62 rad/s and odd
                        // arcs at −0.48 rad/s.
                        double ang = PI2 * vp / 10.0 + t * (vp % 2 == 0 ? 0.62 : -0.48);
                        // Orbit radius widens from 24 to 46 with the rise, in three bands 4.5
                        // apart.
                        double rad = lerp(24.0, 46.0, riseU) + vp % 3 * 4.5;
                        double yBand = 1.6 + vp % 3 * 2.4;
                        drawOrbitingWindRibbon(vc, mat, impactPos.add(0, yBand, 0), rad, 2.6 + vp % 3 * 0.95, ang, Math.PI * 0.68, 3.2, 22, 1.0f, vp % 2 == 0 ? 0.96f : 0.84f, vp % 2 == 0 ? 0.72f : 0.30f, hsrA * 0.56f);
                    }
                    // 循环向外扩散的地面冲击环
                    for (int r = 0; r < 8; r++) {
                        // Eight ground rings loop outward every 0.8 s, staggered by 1/8. Each
                        // widens from 14 to 68, thickens from 2.2 to 4.2, and is hidden at both
                        // ends of its loop by sin(rfπ).
                        double rf = (t * 1.25 + r / 8.0) % 1.0;
                        double rr = lerp(14.0, 68.0, rf);
                        // Alternate rings sit 0.25 higher, so overlapping rings do not share a
                        // plane.
                        float ra = hsrA * (float) Math.sin(rf * Math.PI);
                        drawGlowingRing(vc, mat, impactPos.add(0, 0.55 + (r % 2) * 0.25, 0), up, rr, 2.2 + rf * 2.0, 64, 1.0f, r % 2 == 0 ? 0.96f : 0.80f, r % 2 == 0 ? 0.66f : 0.18f, ra * 0.86f);
                    }
                    // 上升光点：前 48 个为柔光星，其余为切向拖尾
                    for (int sp = 0; sp < 76; sp++) {
                        // Each of the 76 sparks loops about every 1.92 s (1 / 0.52). 0.01315 is
                        // about 1/76, so they are staggered.
                        double life = (t * 0.52 + sp * 0.01315) % 1.0;
                        double ang = sp * 2.39996 + t * (0.55 + sp % 4 * 0.22);
                        // Seven radius bands from 20 to 74 by sp % 7. Each spark drifts 8 outward
                        // as it rises from 2 to 90.
                        double rad = lerp(20.0, 74.0, (sp % 7) / 6.0) + life * 8.0;
                        double yPos = lerp(2.0, 90.0, life);
                        Vec3 p = impactPos.add(Math.cos(ang) * rad, yPos, Math.sin(ang) * rad);
                        float sa = hsrA * (float) Math.sin(life * Math.PI);
                        // Indices 0–47 become round soft stars. Indices 48–75 become capsules
                        // stretched along the orbit tangent with a slight upward tilt.
                        if (sp < 48) {
                            drawSoftBokehStar(vc, mat, p, 0.55 + sp % 3 * 0.30, 1.0f, sp % 3 == 0 ? 0.99f : 0.88f, sp % 3 == 0 ? 0.88f : 0.32f, sa * 0.94f);
                        } else {
                            Vec3 tang = new Vec3(-Math.sin(ang), 0.18, Math.cos(ang)).normalize();
                            drawSmoothCapsule(vc, mat, p, p.add(tang.scale(7.0 + sp % 4 * 2.8)), 0.22, 1.0f, 0.95f, 0.56f, sa * 0.90f);
                        }
                    }
                }
            }
        }

        // [26.6s – 33.6s] 六条螺旋轨迹自着弹点升至天顶
        if (t >= 26.6 && t < 33.6) {
            // Head progress of the spiral trails over 26.6–32.5 s. The alpha fades in over
            // 26.6–27.15 s and out over 32.85–33.6 s.
            double prog = smooth(t, 26.6, 32.5);
            float trailA = (float) (smooth(t, 26.6, 27.15) * (1.0 - smooth(t, 32.85, 33.6)));
            // Six trails 60° apart, offset by 0.25 rad, each with its own maximum swell (28–41),
            // number of turns (2.6 or 3.05) and spin rate.
            for (int k = 0; k < 6; k++) {
                double baseAng = PI2 * k / 6.0 + 0.25;
                double maxRadius = 28.0 + k % 3 * 6.5;
                double turns = 2.6 + k % 2 * 0.45;
                double timeSpin = t * (2.4 + k % 3 * 0.25);
                // Outer colour is crimson and the inner core is near white. 0.58 is the base tube
                // radius used for the tube, the head spheres and the slit.
                drawSpiralingCrimsonTrail(vc, mat, impactPos, zenith, baseAng, maxRadius, turns, timeSpin, prog,
                        0.58, 1.0f, 0.08f, 0.16f, trailA * 0.94f, 1.0f, 0.88f, 0.92f, trailA * 0.99f);
            }
        }

        // [31.6s – 34.0s] 天顶：面向相机的光环与十字光隙
        if (t >= 31.6 && t < 34.0) {
            // Growth over 31.6–32.9 s with a fade over 33.4–34.0 s. This runs alongside the dark
            // zenith orb in renderDarkPass.
            double grow = smooth(t, 31.6, 32.9);
            float sA = (float) (grow * (1.0 - smooth(t, 33.4, 34.0)));
            // The rings face the camera's horizontal direction. When the camera is almost straight
            // above or below the zenith, that direction has no length, and right is used instead.
            Vec3 toCam = camPos.subtract(zenith);
            Vec3 faceNormal = new Vec3(toCam.x, 0.0, toCam.z);
            if (faceNormal.lengthSqr() < 1e-4) {
                faceNormal = right;
            } else {
                faceNormal = faceNormal.normalize();
            }
            // Horizontal direction perpendicular to the facing normal. The second slit lies along
            // it, so the cross always shows its full width to the camera.
            Vec3 crossHoriz = new Vec3(-faceNormal.z, 0.0, faceNormal.x).normalize();
            double orbR = lerp(2.5, 11.5, grow);
            // Two rings hug the dark orb: a red one just outside it at 1.03× and a gold one at
            // 1.15×.
            drawGlowingRing(vc, mat, zenith, faceNormal, orbR * 1.03, 2.5, 60, 1.0f, 0.16f, 0.10f, sA * 0.98f);
            drawGlowingRing(vc, mat, zenith, faceNormal, orbR * 1.15, 1.4, 60, 1.0f, 0.80f, 0.26f, sA * 0.9f);
            // Slit sizes scale with the orb radius. At orbR = 11.5 the vertical slit's half length
            // is 14.4 and the horizontal one's is 24.2.
            drawSharpLensSlit(vc, mat, zenith, up, crossHoriz, orbR * 1.25, orbR * 0.045, 1.0f, 0.995f, 0.96f, sA * 0.99f);
            drawSharpLensSlit(vc, mat, zenith, crossHoriz, up, orbR * 2.1, orbR * 0.04, 1.0f, 0.86f, 0.42f, sA * 0.92f);
        }

        // [33.35s – 36.6s] 天顶爆发：冲击环、错时波纹环、光球、放射光线与花瓣
        if (t >= 33.35 && t < 36.6) {
            if (t < 35.6) {
                // The cutting ring expands from 20 to 185 over 33.35–35.4 s and fades over
                // 34.7–35.6 s. A wide soft ring and a thin bright ring share the same radius.
                double cutU = smooth(t, 33.35, 35.4);
                float cutA = (float) (smooth(t, 33.35, 33.62) * (1.0 - smooth(t, 34.70, 35.60)));
                double cutR = lerp(20.0, 185.0, cutU);
                drawGlowingRing(vc, mat, zenith, up, cutR, 8.5, 80, 1.0f, 0.88f, 0.36f, cutA * 0.54f);
                drawGlowingRing(vc, mat, zenith, up, cutR, 3.4, 80, 1.0f, 0.995f, 0.94f, cutA * 0.98f);
                // A fixed tilted normal gives a third ring at 84% of the radius, out of the
                // horizontal plane.
                Vec3 tiltNorm = new Vec3(0.28, 0.94, -0.18).normalize();
                drawGlowingRing(vc, mat, zenith, tiltNorm, cutR * 0.84, 4.0, 68, 1.0f, 0.94f, 0.68f, cutA * 0.60f);
            }
            // 七道错时扩散的波纹环，金白交替
            for (int w = 0; w < 7; w++) {
                // Seven rings, each active for 2.12 s and starting 0.15 s after the previous.
                // Example: ring 6 runs 34.28–36.40 s, expands to 195 − 54 = 141, is centred 4.4
                // above the zenith, and is 1.28 thick.
                double tStart = 33.38 + w * 0.15;
                double tEnd = 35.50 + w * 0.15;
                // Outside its own window, a ring is skipped entirely.
                if (t < tStart || t > tEnd) {
                    continue;
                }
                double wu = smooth(t, tStart, tEnd);
                // Fades in over the first 0.18 s and out over the last 0.65 s of the ring's
                // window.
                float wa = (float) (smooth(t, tStart, tStart + 0.18) * (1.0 - smooth(t, tEnd - 0.65, tEnd)));
                if (wa <= 0.01f) {
                    continue;
                }
                double wr = lerp(26.0, 195.0 - w * 9.0, wu);
                // Later rings sit progressively higher, from 16 below the zenith up to 4.4 above
                // it.
                Vec3 ringCenter = zenith.add(0.0, -16.0 + w * 3.4, 0.0);
                boolean goldTint = w % 2 == 1;
                float hr = 1.0f, hg = goldTint ? 0.94f : 0.98f, hb = goldTint ? 0.62f : 1.0f;
                drawGlowingRing(vc, mat, ringCenter, up, wr, 2.0 - w * 0.12, 76, hr, hg, hb, wa * 0.76f);
            }
            // The plasma ball and its rays and petals last until 35.8 s.
            if (t < 35.80) {
                // Ball growth over 33.35–34.85 s. The three nested spheres use 42%, 76% and 100%
                // of a radius that grows from 12 to 50.
                double plU = smooth(t, 33.35, 34.85);
                float plA = (float) (smooth(t, 33.35, 33.62) * (1.0 - smooth(t, 34.75, 35.80)));
                double plR = lerp(12.0, 50.0, plU);
                drawSphere(vc, mat, zenith, plR * 0.42, 16, 26, 1.0f, 1.0f, 0.98f, plA * 0.99f);
                drawSphere(vc, mat, zenith, plR * 0.76, 16, 28, 1.0f, 0.96f, 0.68f, plA * 0.86f);
                drawSphere(vc, mat, zenith, plR, 16, 28, 1.0f, 0.74f, 0.14f, plA * 0.54f);
                // Twenty rays around the ball, turning at 0.18 rad/s.
                for (int rIdx = 0; rIdx < 20; rIdx++) {
                    double yawA = PI2 * rIdx / 20.0 + t * 0.18;
                    // Pitch steps through −0.48, −0.24, 0, 0.24 and 0.48 rad by rIdx % 5, so the
                    // rays fan above and below the horizontal.
                    double pitchA = (rIdx % 5 - 2) * 0.24;
                    Vec3 rDir = new Vec3(Math.cos(yawA) * Math.cos(pitchA), Math.sin(pitchA), Math.sin(yawA) * Math.cos(pitchA)).normalize();
                    // Length grows from 34 to 136 and is scaled by 0.76, 0.92 or 1.08 by rIdx % 3.
                    // The rays start at 35% of the ball radius, just inside its surface.
                    double rLen = lerp(34.0, 136.0, plU) * (0.76 + rIdx % 3 * 0.16);
                    boolean hotWhite = rIdx % 3 == 0;
                    drawWavySunburstRay(vc, mat, zenith.add(rDir.scale(plR * 0.35)), rDir, up, rLen, hotWhite ? 2.8 : 4.0, t * 9.0 + rIdx * 1.3, 1.0f, hotWhite ? 0.99f : 0.86f, hotWhite ? 0.86f : 0.24f, plA * (hotWhite ? 0.86f : 0.64f));
                }
                // 上下交替展开的花瓣
                for (int pet = 0; pet < 14; pet++) {
                    // Fourteen petals at fixed angles, offset by 0.22 rad. Even petals lift and
                    // odd petals droop by the same amount, which grows from 6 to 32.
                    double ang = PI2 * pet / 14.0 + 0.22;
                    Vec3 dir = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                    Vec3 tan = new Vec3(-Math.sin(ang), 0, Math.cos(ang));
                    double spread = lerp(20.0, 92.0, plU);
                    double lift = (pet % 2 == 0 ? 1.0 : -1.0) * lerp(6.0, 32.0, plU);
                    // Each petal starts at 45% of the ball radius, so its root stays buried in the
                    // ball as the ball grows.
                    Vec3 b0 = zenith.add(dir.scale(plR * 0.45));
                    Vec3 b1 = zenith.add(dir.scale(spread * 0.48)).add(tan.scale(11.0)).add(0, lift * 0.45, 0);
                    Vec3 b2 = zenith.add(dir.scale(spread * 0.82)).add(tan.scale(6.5)).add(0, lift * 0.90, 0);
                    Vec3 b3 = zenith.add(dir.scale(spread)).add(0, lift * 1.15, 0);
                    drawCurvedBezierPetal(vc, mat, b0, b1, b2, b3, 3.6, 14, 1.0f, pet % 2 == 0 ? 0.98f : 0.82f, pet % 2 == 0 ? 0.74f : 0.20f, plA * 0.80f);
                }
            }
        }
    }

    // ===================================================================
    //  终幕纹理 pass（33.3s – 43.8s）：冲击环、圣光环、天界十字与星芒，
    //  每种纹理单独成批并以加色方式刷新。
    // ===================================================================
    private static void renderFinaleTexturedPass(MultiBufferSource.BufferSource buffers, Matrix4f mat,
                                                 Matrix3f normMat, Vec3 camPos) {
        // Pre-scan over the casts in range. It finds whether any cast is between 33.30 and 43.80
        // s, and whether any is in the cross window of 34.85–43.80 s. With none, it returns before
        // any buffer is requested. Each texture group below is filled across all casts and then
        // flushed once through flushWorldAdditive.
        boolean anyActiveOptical = false;
        boolean anyCross = false;
        for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
            if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) {
                continue;
            }
            double t = cast.getElapsedSeconds();
            if (t >= 33.30 && t < 43.80) {
                anyActiveOptical = true;
                if (t >= 34.85 && t < 43.80) {
                    anyCross = true;
                }
            }
        }
        if (!anyActiveOptical) {
            return;
        }
        // 冲击环：水平环、面向相机的环与交叉环
        RenderType shockType = GateOfBabylonRenderer.shockringType();
        VertexConsumer sc = buffers.getBuffer(shockType);
        for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
            if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) {
                continue;
            }
            double t = cast.getElapsedSeconds();
            // Shock rings are drawn over 33.30–41.20 s.
            if (t < 33.30 || t >= 41.20) {
                continue;
            }
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            Vec3 zenith = impactPos.add(0.0, SKY_ZENITH_HEIGHT, 0.0);
            // A camera-facing basis at the zenith. camN points toward the camera, and camR and
            // camU span the billboard plane. The reference switches to world x when the view is
            // within about 16° of vertical (|y| ≥ 0.96), so the cross product stays non-zero.
            // Casts with the camera at the zenith itself are skipped, because no facing direction
            // exists there.
            Vec3 toCam = camPos.subtract(zenith);
            if (toCam.lengthSqr() < 1e-4) {
                continue;
            }
            Vec3 camN = toCam.normalize();
            Vec3 refUp = Math.abs(camN.y) < 0.96 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            Vec3 camR = refUp.cross(camN).normalize();
            Vec3 camU = camN.cross(camR).normalize();

            // The horizontal ring and the facing ring last until 36.8 s.
            if (t < 36.80) {
                // Progress runs over 3.45 s from 33.35 s. Before 33.35 it clamps to 0, so the
                // first 0.05 s shows the smallest radius at full fade.
                double p = Mth.clamp((t - 33.35) / 3.45, 0.0D, 1.0D);
                // Ease-out with an exponent of 2.5, combined with a fade of (1 − p)(1 − 0.35p).
                // Example: t = 35.075 gives p = 0.5, ease ≈ 0.823, fade ≈ 0.4125, rHoriz ≈ 156.2,
                // rFace ≈ 108.2 and alpha 96.
                double ease = 1.0D - Math.pow(1.0D - p, 2.5D);
                float fade = (float) ((1.0D - p) * (1.0D - p * 0.35D));
                float rHoriz = (float) lerp(22.0, 185.0, ease);
                float rFace = (float) lerp(16.0, 128.0, ease);
                // The axes (1, 0, 0) and (0, 0, 1) lay this quad flat in the horizontal plane. It
                // turns at 0.15 rad/s, and its colour and alpha are given as 0–255 integers.
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, sc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, rHoriz, rHoriz, (float) (t * 0.15), 255, 232, 148, (int) (235.0f * fade));
                // The second quad uses the camera basis, so it always faces the viewer. It turns
                // the opposite way at 0.20 rad/s.
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, sc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                        rFace, rFace, (float) (-t * 0.20), 255, 240, 186, (int) (205.0f * fade));
            }
            // Cross-shaped shock ring over 34.90–40.40 s, with the same ease and fade shape at an
            // exponent of 2.35.
            if (t >= 34.90 && t < 40.40) {
                double p = Mth.clamp((t - 34.90) / 5.50, 0.0D, 1.0D);
                double ease = 1.0D - Math.pow(1.0D - p, 2.35D);
                float fade = (float) ((1.0D - p) * (1.0D - p * 0.35D));
                // Over 37.3–40.2 s the colour shifts toward pink: green drops from 212 to 158 and
                // blue rises from 96 to 212.
                float pink = (float) smooth(t, 37.30, 40.20);
                int gc = (int) Mth.lerp(pink, 212.0f, 158.0f);
                int bc = (int) Mth.lerp(pink, 96.0f, 212.0f);
                float rCross = (float) lerp(26.0, 162.0, ease);
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, sc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z, rCross, rCross, (float) (t * 0.10),
                        255, gc, bc, (int) (220.0f * fade));
            }
        }
        // All shock quads from every cast are flushed here, before the halo buffer is requested.
        ShaderCompatRenderTypes.flushWorldAdditive(buffers, shockType, 3);

        // The halo and cross groups are requested only when the pre-scan found a cast in the cross
        // window.
        if (anyCross) {
            // 圣光环
            RenderType haloType = sacredHaloType();
            // Halo quads from all casts go into one buffer, which is flushed once after the loop.
            VertexConsumer hc = buffers.getBuffer(haloType);
            for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
                double t = cast.getElapsedSeconds();
                if (t < 34.85 || t >= 43.80) {
                    continue;
                }
                // Opens over 34.85–35.60 s and fades over 40.5–43.8 s. Near-zero alpha skips the
                // cast.
                double openU = smooth(t, 34.85, 35.60);
                double fadeOut = 1.0D - smooth(t, 40.50, 43.80);
                float crossA = (float) (openU * fadeOut);
                if (crossA <= 0.01f) {
                    continue;
                }
                Vec3 o = cast.origin;
                Vec3 beamDir = cast.getBeamDirection();
                Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
                // Same zenith as the other passes, computed without naming the impact point.
                Vec3 zenith = muzzle.add(beamDir.scale(cast.beamLength)).add(0.0, SKY_ZENITH_HEIGHT, 0.0);
                Vec3 toCam = camPos.subtract(zenith);
                if (toCam.lengthSqr() < 1e-4) {
                    continue;
                }
                Vec3 camN = toCam.normalize();
                Vec3 refUp = Math.abs(camN.y) < 0.96 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
                Vec3 camR = refUp.cross(camN).normalize();
                Vec3 camU = camN.cross(camR).normalize();

                // The pink shift over 37.5–41.2 s moves the halo and core colours from gold toward
                // pink.
                float pinkShift = (float) smooth(t, 37.50, 41.20);
                int haloG = (int) Mth.lerp(pinkShift, 206.0f, 154.0f);
                int haloB = (int) Mth.lerp(pinkShift, 68.0f, 208.0f);
                int coreG = (int) Mth.lerp(pinkShift, 246.0f, 224.0f);
                int coreB = (int) Mth.lerp(pinkShift, 208.0f, 242.0f);
                // The radius grows from 42 to 62 over 34.85–42.6 s, scaled by the open factor, and
                // shrinks by up to 14% over 39.0–43.6 s. Example: at t = 38 the growth is ≈ 0.361,
                // open is 1 and shrink is 1, so rHalo ≈ 49.2 and the outer quad ≈ 51.2.
                double exp = smooth(t, 34.85, 42.60);
                double shrink = 1.0D - 0.14D * smooth(t, 39.0, 43.6);
                float rHalo = (float) (lerp(42.0, 62.0, exp) * openU * shrink);
                float rot = (float) (t * 0.14);
                // The outer layer is 4% larger in the halo colour. The inner layer shares its
                // rotation in the core colour with lower alpha, so the two stay aligned as they
                // spin at 0.14 rad/s.
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, hc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                        rHalo * 1.04f, rHalo * 1.04f, rot, 255, haloG, haloB, (int) (235.0f * crossA));
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, hc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                        rHalo, rHalo, rot, 255, coreG, coreB, (int) (190.0f * crossA));
            }
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, haloType, 3);

            // 天界十字：外 / 中 / 核三层
            RenderType crossType = celestialCrossType();
            // Cross quads from all casts are batched like the halos, then flushed once.
            VertexConsumer cc = buffers.getBuffer(crossType);
            for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
                double t = cast.getElapsedSeconds();
                if (t < 34.85 || t >= 43.80) {
                    continue;
                }
                // Opens slightly faster than the halo (34.85–35.55 s) and starts fading slightly
                // later (40.6 s).
                double openU = smooth(t, 34.85, 35.55);
                double fadeOut = 1.0D - smooth(t, 40.60, 43.80);
                float crossA = (float) (openU * fadeOut);
                if (crossA <= 0.01f) {
                    continue;
                }
                Vec3 o = cast.origin;
                Vec3 beamDir = cast.getBeamDirection();
                Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
                Vec3 zenith = muzzle.add(beamDir.scale(cast.beamLength)).add(0.0, SKY_ZENITH_HEIGHT, 0.0);
                Vec3 toCam = camPos.subtract(zenith);
                if (toCam.lengthSqr() < 1e-4) {
                    continue;
                }
                Vec3 camN = toCam.normalize();
                Vec3 refUp = Math.abs(camN.y) < 0.96 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
                Vec3 camR = refUp.cross(camN).normalize();
                Vec3 camU = camN.cross(camR).normalize();
                float pinkShift = (float) smooth(t, 37.50, 41.20);
                int outerG = (int) Mth.lerp(pinkShift, 198.0f, 146.0f);
                int outerB = (int) Mth.lerp(pinkShift, 54.0f, 204.0f);
                int midG = (int) Mth.lerp(pinkShift, 232.0f, 198.0f);
                int midB = (int) Mth.lerp(pinkShift, 142.0f, 228.0f);
                int coreG = (int) Mth.lerp(pinkShift, 250.0f, 234.0f);
                int coreB = (int) Mth.lerp(pinkShift, 226.0f, 246.0f);
                // Shrinks by up to 16% over 38.8–43.6 s, with a 2.5% breathing pulse at 5.2 rad/s.
                double shrink = 1.0D - 0.16D * smooth(t, 38.8, 43.6);
                double pulse = 1.0D + 0.025D * Math.sin(t * 5.2D);
                // The base size is 132 × 98. The outer, middle and core layers use 106%, 96% and
                // 74% of it, each with its own colour.
                float wCross = (float) (132.0 * openU * shrink * pulse);
                float hCross = (float) (98.0 * openU * shrink * pulse);
                // Rotation is 0 for all three layers, so the cross stays upright in the camera
                // plane.
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, cc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                        wCross * 1.06f, hCross * 1.06f, 0.0f, 255, outerG, outerB, (int) (245.0f * crossA));
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, cc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                        wCross * 0.96f, hCross * 0.96f, 0.0f, 255, midG, midB, (int) (235.0f * crossA));
                GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, cc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                        (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                        wCross * 0.74f, hCross * 0.74f, 0.0f, 255, coreG, coreB, (int) (250.0f * crossA));
            }
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, crossType, 3);
        }

        // 星芒：爆闪、十字两侧光珠与飘散光点
        RenderType flareType = GateOfBabylonRenderer.starFlareType();
        // The star-flare group is filled for every cast in range, whether or not any cross is
        // active.
        VertexConsumer fc = buffers.getBuffer(flareType);
        for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
            if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) {
                continue;
            }
            double t = cast.getElapsedSeconds();
            if (t < 33.30 || t >= 43.70) {
                continue;
            }
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            Vec3 zenith = impactPos.add(0.0, SKY_ZENITH_HEIGHT, 0.0);
            Vec3 toCam = camPos.subtract(zenith);
            if (toCam.lengthSqr() < 1e-4) {
                continue;
            }
            Vec3 camN = toCam.normalize();
            Vec3 refUp = Math.abs(camN.y) < 0.96 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            Vec3 camR = refUp.cross(camN).normalize();
            Vec3 camU = camN.cross(camR).normalize();

            // Initial flash at the zenith. It fades in over 33.32–33.62 s and out over 34.85–36.20
            // s.
            if (t < 36.20) {
                double burstIn = smooth(t, 33.32, 33.62);
                double burstOut = 1.0D - smooth(t, 34.85, 36.20);
                float aF = (float) (burstIn * burstOut);
                if (aF > 0.01f) {
                    // The flash grows with its fade-in up to 115 × 76 and keeps that size while it
                    // fades out.
                    float wFlare = (float) (115.0 * burstIn);
                    float hFlare = (float) (76.0 * burstIn);
                    GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, fc, (float) zenith.x, (float) zenith.y, (float) zenith.z,
                            (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                            wFlare, hFlare, 0.0f, 255, 234, 164, (int) (240.0f * aF));
                }
            }
            // Cross-phase flares from 34.90 s on, with a fade-in over 34.90–35.60 s and a fade-out
            // over 40.6–43.7 s.
            if (t >= 34.90) {
                double openU = smooth(t, 34.90, 35.60);
                double fadeOut = 1.0D - smooth(t, 40.60, 43.70);
                float crossA = (float) (openU * fadeOut);
                // This continue ends the cast's iteration, skipping both the beads and the
                // drifting motes.
                if (crossA <= 0.01f) {
                    continue;
                }
                // The same pink shift as the halo and cross. The "hi" colours are the paler pair.
                float pinkShift = (float) smooth(t, 37.50, 41.20);
                int spG = (int) Mth.lerp(pinkShift, 224.0f, 178.0f);
                int spB = (int) Mth.lerp(pinkShift, 118.0f, 222.0f);
                int hiG = (int) Mth.lerp(pinkShift, 248.0f, 230.0f);
                int hiB = (int) Mth.lerp(pinkShift, 212.0f, 244.0f);

                // Two beads appear from 36.5 s and fade in over 36.5–37.6 s. The loop below places
                // them on opposite sides along camR.
                if (t >= 36.50) {
                    float beadA = crossA * (float) smooth(t, 36.50, 37.60);
                    double exp = smooth(t, 34.90, 42.50);
                    double shrink = 1.0D - 0.16D * smooth(t, 38.80, 43.60);
                    // The distance follows the cross scale and drifts outward up to 12 more.
                    // Example: at t = 38, open is 1, shrink is 1 and the growth is ≈ 0.363, giving
                    // 128 + 6 + 4.4 ≈ 138.4.
                    double beadDist = 128.0 * openU * shrink + 6.0 + exp * 12.0;
                    for (int s = -1; s <= 1; s += 2) {
                        Vec3 bp = zenith.add(camR.scale(s * beadDist));
                        GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, fc, (float) bp.x, (float) bp.y, (float) bp.z,
                                (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                                9.5f, 4.2f, 0.0f, 255, hiG, hiB, (int) (205.0f * beadA));
                    }
                }

                // Forty-eight motes each loop about every 5.26 s (1 / 0.19). 0.02083 is about
                // 1/48, so they are staggered.
                for (int pt = 0; pt < 48; pt++) {
                    double life = (t * 0.19 + pt * 0.02083) % 1.0;
                    double ang = pt * 2.39996 + t * 0.11;
                    // Motes spread outward from 18 to 94 and sink from 42 above to 44 below the
                    // zenith as they age. A small sine sway is added.
                    double rad = lerp(18.0, 94.0, life) + (pt % 5) * 4.5;
                    double yOff = lerp(42.0, -44.0, life) + Math.sin(t * 1.3 + pt) * 3.2;
                    // The offset along camN is a quarter of the radial term, which tilts the mote
                    // ring slightly toward and away from the viewer.
                    Vec3 p = zenith.add(camR.scale(Math.cos(ang) * rad)).add(camU.scale(yOff)).add(camN.scale(Math.sin(ang) * rad * 0.25));
                    // Twinkle runs between 0.10 and 1.0, with a rate and phase per mote. It scales
                    // both alpha and size.
                    float twinkle = 0.55f + 0.45f * (float) Math.sin(t * (3.2 + (pt % 4) * 1.1) + pt * 1.7);
                    float pa = crossA * (float) Math.sin(life * Math.PI) * twinkle;
                    // Faint motes are skipped outright.
                    if (pa <= 0.03f) {
                        continue;
                    }
                    // Base size 2.2, 3.45 or 4.7 by pt % 3, scaled by 0.775–1.0 with the twinkle.
                    // Every third mote uses the paler colour.
                    float sz = (2.2f + (pt % 3) * 1.25f) * (0.75f + 0.25f * twinkle);
                    boolean whiteHot = pt % 3 == 0;
                    GateOfBabylonRenderer.emitRotatedQuad(mat, normMat, fc, (float) p.x, (float) p.y, (float) p.z,
                            (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z,
                            sz * 1.15f, sz, 0.0f, 255, whiteHot ? hiG : spG, whiteHot ? hiB : spB, (int) (235.0f * pa));
                }
            }
        }
        ShaderCompatRenderTypes.flushWorldAdditive(buffers, flareType, 3);
    }

    // ===================================================================
    //  沿轴向渐细的十字截面刃形
    // ===================================================================
    private static void drawConcaveCrossBlade(VertexConsumer vc, Matrix4f mat,
                                               Vec3 origin, Vec3 axis, Vec3 perp1, Vec3 perp2,
                                               double length, double baseHalfWidth,
                                               float r, float g, float b, float a) {
        // Builds a blade with a cross-shaped section that tapers along the axis. It uses 15
        // sections (14 quads per face), and each pair of sections is joined by four gradient
        // quads. Near-zero alpha or a length up to 0.2 draws nothing. The perpendicular inputs are
        // normalised, but not made orthogonal here.
        if (a <= 0.005f || length <= 0.2) return;
        Vec3 ax = axis.normalize();
        Vec3 s1 = perp1.normalize();
        Vec3 s2 = perp2.normalize();

        // Fixed resolution. Changing it shifts where the 0.42 and 1.65 power curves are sampled,
        // but not the overall shape.
        int steps = 14;

        // The previous section's four corner points. Quads are emitted only from the second
        // section on.
        Vec3 pTop = null, pBot = null, pFront = null, pBack = null;
        float prevAl = a;

        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            // The half-width follows (1 − f)^1.65 down to zero at the tip, and the depth is 42% of
            // it. Example: at f = 0.5, w ≈ 0.319 × baseHalfWidth and the alpha factor (0.5^0.42) ≈
            // 0.747.
            double w = baseHalfWidth * Math.pow(1.0 - f, 1.65);
            double d = w * 0.42;
            Vec3 c = origin.add(ax.scale(length * f));

            Vec3 curTop   = c.add(s1.scale(w));
            Vec3 curBot   = c.subtract(s1.scale(w));
            Vec3 curFront = c.add(s2.scale(d));
            Vec3 curBack  = c.subtract(s2.scale(d));
            float curAl = a * (float) Math.pow(1.0 - f, 0.42);

            if (pTop != null) {
                // Main face across s1, at full alpha.
                quadGradDouble(vc, mat, pBot, pTop, curTop, curBot,
                        r, g, b, prevAl, r, g, b, curAl);
                // Face across s2, at 72% alpha.
                quadGradDouble(vc, mat, pBack, pFront, curFront, curBack,
                        r, g, b, prevAl * 0.72f, r, g, b, curAl * 0.72f);
                // Two connecting faces toward the front edge, at 45% alpha. Their corner order
                // follows the quadGradDouble convention: the first two points take the earlier
                // alpha and the last two take the later one.
                quadGradDouble(vc, mat, pTop, pFront, curFront, curTop,
                        r, g, b, prevAl * 0.45f, r, g, b, curAl * 0.45f);
                quadGradDouble(vc, mat, pFront, pBot, curBot, curFront,
                        r, g, b, prevAl * 0.45f, r, g, b, curAl * 0.45f);
            }
            // The current section becomes the previous one for the next step.
            pTop = curTop; pBot = curBot;
            pFront = curFront; pBack = curBack;
            prevAl = curAl;
        }
    }

    // ===================================================================
    //  弧形括号：角度从 startAng 走到 startAng+span，两端收细
    // ===================================================================
    private static void drawFacingArcBracket(VertexConsumer vc, Matrix4f mat,
                                               Vec3 center, Vec3 u, Vec3 v,
                                               double radius,
                                               double startAng, double span,
                                               double maxThick,
                                               int steps,
                                               float r, float g, float b, float a) {
        // Draws an arc band from startAng to startAng + span in the plane of u and v. Thickness
        // and alpha follow sin(fπ), so both ends taper to nothing. u and v are used as given, so
        // the arc is circular only if they are orthogonal and of equal length. steps must be at
        // least 1 to emit anything.
        if (a <= 0.005f) return;

        Vec3 prevIn = null, prevOut = null;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double ang = startAng + span * f;
            // The envelope is zero at f = 0 and f = 1 and peaks at 1 in the middle.
            double env = Math.sin(f * Math.PI);

            Vec3 rad = u.scale(Math.cos(ang)).add(v.scale(Math.sin(ang)));
            double w = maxThick * env;
            // The band is centred on the radius, with half its width inside and half outside.
            Vec3 curIn = center.add(rad.scale(radius - w * 0.5));
            Vec3 curOut = center.add(rad.scale(radius + w * 0.5));

            if (prevIn != null) {
                // Alpha uses the envelope at the current end of each segment. The first segment
                // uses f = 1/steps, so it is not invisible.
                float sa = (float) (a * env);
                if (sa > 0.008f) {
                    quadDouble(vc, mat, prevIn, prevOut, curOut, curIn, r, g, b, sa);
                }
            }
            prevIn = curIn;
            prevOut = curOut;
        }
    }

    // ===================================================================
    //  带波动轮廓的光束管：沿轴分段、环向分片，末端 10% 淡出
    // ===================================================================
    private static void drawContouredRiverBeam(VertexConsumer vc, Matrix4f mat,
                                                Vec3 origin, Vec3 dir, Vec3 u, Vec3 v,
                                                double length,
                                                double rNear, double rFar,
                                                int axialSteps, int radialSegs,
                                                double phase,
                                                float r, float g, float b, float a) {
        // Builds a beam tube along dir from origin. There are axialSteps rings of radialSegs
        // quads, and the radius comes from riverProfileRadius. u and v span the cross-section. The
        // beam in renderHolyLightPass passes bu and bv, which are perpendicular to the beam. A
        // length up to 0.5 or a near-zero alpha draws nothing.
        if (a <= 0.005f || length <= 0.5) return;

        // Each quad spans from section f0 to f1, so adjacent steps share edges and the tube has no
        // gaps.
        for (int st = 0; st < axialSteps; st++) {
            double f0 = (double) st / axialSteps;
            double f1 = (double) (st + 1) / axialSteps;

            double rad0 = riverProfileRadius(f0, rNear, rFar, phase);
            double rad1 = riverProfileRadius(f1, rNear, rFar, phase);

            Vec3 c0 = origin.add(dir.scale(length * f0));
            Vec3 c1 = origin.add(dir.scale(length * f1));

            // Alpha falls linearly over the last 10% of the length. At f = 0.95 it is halved, and
            // at the tip it is zero.
            float a0 = a * (f0 > 0.9 ? (float) ((1.0 - f0) / 0.1) : 1.0f);
            float a1 = a * (f1 > 0.9 ? (float) ((1.0 - f1) / 0.1) : 1.0f);
            // Fully faded sections near the tip are skipped.
            if (Math.max(a0, a1) <= 0.005f) {
                continue;
            }
            for (int i = 0; i < radialSegs; i++) {
                double ang0 = PI2 * i / radialSegs;
                double ang1 = PI2 * (i + 1) / radialSegs;
                // A 3.2% flutter with five lobes around the circumference. It shifts with phase,
                // so the surface appears to ripple.
                double fl00 = 1.0 + 0.032 * Math.sin(ang0 * 5.0 + f0 * 14.0 - phase * 6.5);
                double fl01 = 1.0 + 0.032 * Math.sin(ang1 * 5.0 + f0 * 14.0 - phase * 6.5);
                double fl10 = 1.0 + 0.032 * Math.sin(ang0 * 5.0 + f1 * 14.0 - phase * 6.5);
                double fl11 = 1.0 + 0.032 * Math.sin(ang1 * 5.0 + f1 * 14.0 - phase * 6.5);

                // Unit-circle directions in the u–v plane for the two edges of this slice.
                Vec3 d0 = u.scale(Math.cos(ang0)).add(v.scale(Math.sin(ang0)));
                Vec3 d1 = u.scale(Math.cos(ang1)).add(v.scale(Math.sin(ang1)));
                Vec3 p00 = c0.add(d0.scale(rad0 * fl00));
                Vec3 p01 = c0.add(d1.scale(rad0 * fl01));
                Vec3 p11 = c1.add(d1.scale(rad1 * fl11));
                Vec3 p10 = c1.add(d0.scale(rad1 * fl10));

                // Gradient quad with the near-ring alpha on the first two corners and the far-ring
                // alpha on the other two.
                ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz,
                        p00, p01, p11, p10, r, g, b, a0, r, g, b, a1);
            }
        }
    }

    /**
     * Radius along the beam for a fraction f between 0 and 1.
     */
    private static double riverProfileRadius(double f, double rNear, double rFar, double phase) {
        // Widening follows f^0.82, which is slightly faster than linear near the muzzle.
        double base = lerp(rNear, rFar, Math.pow(f, 0.82));
        // A 2.8% travelling wave along the length.
        double wave = 1.0 + 0.028 * Math.sin(f * 16.0 - phase * 10.0);
        // Above f = 0.88, the front factor closes the tube to zero radius at the tip. Example: f =
        // 0.94 gives √(0.06 / 0.12) ≈ 0.707. Exactly 0.88 still gives 1.
        double front = f > 0.88 ? Math.sqrt(Math.max(0.0, (1.0 - f) / 0.12)) : 1.0;
        return base * wave * front;
    }

    private static void drawContouredVerticalColumn(VertexConsumer vc, Matrix4f mat,
                                              Vec3 base, double height,
                                              double rBot, double rTop,
                                              int radialSegs, double t,
                                              float r, float g, float b, float a) {
        // Builds a vertical tube of fixed height from base upward. It uses 16 tiers of radialSegs
        // quads, with vertex coordinates written as floats. A height up to 0.5 or a near-zero
        // alpha draws nothing.
        if (a <= 0.005f || height <= 0.5) return;
        // Fixed vertical resolution, independent of the column's height.
        int steps = 16;
        for (int st = 0; st < steps; st++) {
            double f0 = (double) st / steps;
            double f1 = (double) (st + 1) / steps;
            // The radius widens along f^0.68 and wobbles by ±8%. The wobble moves with t at 8
            // rad/s, so the ripples climb.
            double rad0 = lerp(rBot, rTop, Math.pow(f0, 0.68)) * (1.0 + 0.08 * Math.sin(f0 * 14.0 - t * 8.0));
            double rad1 = lerp(rBot, rTop, Math.pow(f1, 0.68)) * (1.0 + 0.08 * Math.sin(f1 * 14.0 - t * 8.0));
            // Alpha fades linearly over the top 16%. At f = 0.92 it is halved.
            float a0 = a * (f0 > 0.84 ? (float) ((1.0 - f0) / 0.16) : 1.0f);
            float a1 = a * (f1 > 0.84 ? (float) ((1.0 - f1) / 0.16) : 1.0f);
            // Only the y coordinate moves with f. The axis stays vertical through base.x and
            // base.z.
            double y0 = base.y + height * f0;
            double y1 = base.y + height * f1;
            for (int i = 0; i < radialSegs; i++) {
                double ang0 = PI2 * i / radialSegs;
                double ang1 = PI2 * (i + 1) / radialSegs;
                double c0 = Math.cos(ang0), s0 = Math.sin(ang0);
                double c1 = Math.cos(ang1), s1 = Math.sin(ang1);

                ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz,
                        (float) (base.x + c0 * rad0), (float) y0, (float) (base.z + s0 * rad0),
                        (float) (base.x + c1 * rad0), (float) y0, (float) (base.z + s1 * rad0),
                        (float) (base.x + c1 * rad1), (float) y1, (float) (base.z + s1 * rad1),
                        (float) (base.x + c0 * rad1), (float) y1, (float) (base.z + s0 * rad1),
                        r, g, b, a0, r, g, b, a1);
            }
        }
    }

    private static void drawVerticalPlasmaSawteeth(VertexConsumer vc, Matrix4f mat,
                                                   Vec3 base, double height,
                                                   double baseRadius, double toothLen,
                                                   int teethCount, double phase,
                                                   float r, float g, float b, float a) {
        // Emits teeth around a vertical axis as raw four-vertex groups. Each tooth rides upward
        // and wraps from top to bottom, fading out at both ends. A height up to 1 or a near-zero
        // alpha draws nothing.
        if (a <= 0.005f || height <= 1.0) return;
        for (int i = 0; i < teethCount; i++) {
            // Vertical fraction per tooth: an even spacing plus a drift of 0.04 per unit of phase,
            // wrapped by % 1. With phase = t × 8, teeth climb about 0.32 of the height per second.
            double frac = ((double) i / teethCount + phase * 0.04) % 1.0;
            double y = base.y + frac * height;
            // Golden-angle steps in radians scatter consecutive teeth around the axis, and the
            // whole set turns with phase.
            double ang = i * 2.39996 + phase * 0.45;
            Vec3 radial = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            Vec3 tan = new Vec3(-Math.sin(ang), 0, Math.cos(ang));
            // The envelope is zero at the bottom and top. It drives both the tooth length
            // (65%–120% of toothLen) and the alpha.
            double env = Math.sin(frac * Math.PI);
            double curTooth = toothLen * (0.65 + 0.55 * env);
            // Half the height of a tooth's root, at least 1.2. Example: height 100 with 18 teeth
            // gives 3.06.
            double halfH = Math.max(1.2, height / teethCount * 0.55);

            // 每颗齿：柱面上两个根点、向外的齿尖，以及一个切向偏移的根点
            Vec3 rootLo = new Vec3(base.x, y - halfH, base.z).add(radial.scale(baseRadius));
            // Both roots sit on the cylinder of baseRadius. The tip sticks out by the current
            // tooth length, slightly above centre.
            Vec3 rootHi = new Vec3(base.x, y + halfH, base.z).add(radial.scale(baseRadius));
            Vec3 tip    = new Vec3(base.x, y + halfH * 0.45, base.z).add(radial.scale(baseRadius + curTooth));
            // Alpha is checked before any vertex is written, so each tooth emits either all four
            // vertices or none.
            float ta = (float) (a * env);
            if (ta <= 0.01f) continue;
            // The vertex order is root low, root high, tip (near white, with 14% alpha), then root
            // low shifted 0.22 along the tangent.
            ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) rootLo.x, (float) rootLo.y, (float) rootLo.z, r, g, b, ta, frameNx, frameNy, frameNz);
            ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) rootHi.x, (float) rootHi.y, (float) rootHi.z, r, g, b, ta * 0.7f, frameNx, frameNy, frameNz);
            ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) tip.x, (float) tip.y, (float) tip.z, 1.0f, 0.99f, 0.9f, ta * 0.14f, frameNx, frameNy, frameNz);
            ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) (rootLo.x + tan.x * 0.22), (float) rootLo.y, (float) (rootLo.z + tan.z * 0.22), r, g, b, ta, frameNx, frameNy, frameNz);
        }
    }

    // ===================================================================
    //  火焰光柱半径轮廓：底部外扩、中段收窄、顶部再次张开
    // ===================================================================
    private static double hsrColumnRadius(double f) {
        // Radius profile for the flame column and its ribbons, for f between 0 and 1. An
        // exponential flare at the base dies off quickly, and a power-law flare grows toward the
        // top. Values are 30.2 at f = 0, about 16.1 at f = 0.3, and about 26.7 at f = 1, before
        // the caller's scale is applied.
        double baseFlare = 18.0 * Math.exp(-f * 9.5);
        double upperFlare = 14.5 * Math.pow(f, 1.35);
        return 12.2 + baseFlare + upperFlare;
    }

    private static void drawContouredFlameColumn(VertexConsumer vc, Matrix4f mat,
                                                  Vec3 basePos, double height,
                                                  double radiusScale, int radialSegs,
                                                  float r, float g, float b, float a) {
        // Builds a vertical tube from basePos, with the radius shaped by hsrColumnRadius times
        // radiusScale. A height up to 0.5 or a near-zero alpha draws nothing.
        if (a <= 0.005f || height <= 0.5) return;
        // Thirty tiers, enough to follow the sharp flare at the base, which mostly dies out within
        // the first few tiers.
        int tiers = 30;
        for (int ti = 0; ti < tiers; ti++) {
            double f0 = (double) ti / tiers;
            double f1 = (double) (ti + 1) / tiers;
            // Heights are offsets from basePos.y.
            double y0 = f0 * height, y1 = f1 * height;
            double r0 = hsrColumnRadius(f0) * radiusScale;
            double r1 = hsrColumnRadius(f1) * radiusScale;
            // Alpha eases down toward the top and stays at 18% there: 1 − 0.82 f^2.8. At f = 0.5
            // it is about 0.88.
            float a0 = a * (float) (1.0 - Math.pow(f0, 2.8) * 0.82);
            float a1 = a * (float) (1.0 - Math.pow(f1, 2.8) * 0.82);
            // Effectively invisible tiers are skipped.
            if (Math.max(a0, a1) <= 0.005f) continue;
            for (int i = 0; i < radialSegs; i++) {
                double ang0 = PI2 * i / radialSegs;
                double ang1 = PI2 * (i + 1) / radialSegs;
                double c0 = Math.cos(ang0), s0 = Math.sin(ang0);
                double c1 = Math.cos(ang1), s1 = Math.sin(ang1);
                ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz,
                        (float) (basePos.x + c0 * r0), (float) (basePos.y + y0), (float) (basePos.z + s0 * r0),
                        (float) (basePos.x + c1 * r0), (float) (basePos.y + y0), (float) (basePos.z + s1 * r0),
                        (float) (basePos.x + c1 * r1), (float) (basePos.y + y1), (float) (basePos.z + s1 * r1),
                        (float) (basePos.x + c0 * r1), (float) (basePos.y + y1), (float) (basePos.z + s0 * r1),
                        r, g, b, a0, r, g, b, a1);
            }
        }
    }

    // ===================================================================
    //  贴着火焰光柱轮廓盘旋上升的丝带，中线亮、两边透明
    // ===================================================================
    private static void drawContouredFlameRibbon(VertexConsumer vc, Matrix4f mat,
                                                  Vec3 basePos, double height,
                                                  double baseAngle, double radiusScale,
                                                  double ribbonWidth, int steps,
                                                  float r, float g, float b, float a) {
        // Draws a ribbon that spirals 0.85 of a turn up the surface of the flame column. It is
        // made of two strips that run from transparent edges to a bright centre line. basePos and
        // radiusScale should match the column the ribbon wraps.
        if (a <= 0.005f || height <= 0.5) return;
        // The centre line colour is the given colour moved 32% toward white. The edges keep the
        // given colour at zero alpha.
        float rCore = Mth.lerp(0.32f, r, 1.0f), gCore = Mth.lerp(0.32f, g, 1.0f), bCore = Mth.lerp(0.32f, b, 1.0f);
        Vec3 prevA = null, prevC = null, prevB = null;
        float prevAl = 0;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double y = f * height;
            double rad = hsrColumnRadius(f) * radiusScale;
            // The angle advances linearly with height from baseAngle, so the ribbons of one column
            // stay evenly spaced.
            double ang = baseAngle + f * PI2 * 0.85;
            double c = Math.cos(ang), s = Math.sin(ang);
            Vec3 center = basePos.add(c * rad, y, s * rad);
            Vec3 tang = new Vec3(-s, 0, c);
            double sinPi = Math.sin(f * Math.PI);
            // The width is 0.149 × ribbonWidth at the ends and 1.24 × ribbonWidth in the middle,
            // following the square root of sin(fπ).
            double w = ribbonWidth * (0.12 + 0.88 * Math.sqrt(Math.max(0.0, sinPi))) * 1.24;
            // The cross direction mixes the orbit tangent (0.65) with vertical (0.85), so the
            // ribbon slants across the column surface.
            Vec3 half = tang.scale(w * 0.65).add(0, w * 0.85, 0);
            Vec3 curA = center.subtract(half), curB = center.add(half);
            // Alpha follows sin(fπ)^0.55, so it is zero at both ends.
            float curAl = a * (float) Math.pow(Math.max(0.0, sinPi), 0.55);
            // The centre alpha is the average of the two section alphas. Segments where both
            // sections are faint are skipped.
            if (prevA != null && Math.max(prevAl, curAl) > 0.01f) {
                float midA = (prevAl + curAl) * 0.5f;
                // A 片：透明边 → 亮中线
                quadGradDouble(vc, mat, prevA, curA, center, prevC, r, g, b, 0.0f, rCore, gCore, bCore, midA);
                // B 片：亮中线 → 透明边
                quadGradDouble(vc, mat, prevC, center, curB, prevB, rCore, gCore, bCore, midA, r, g, b, 0.0f);
            }
            prevA = curA; prevC = center; prevB = curB; prevAl = curAl;
        }
    }

    private static void drawTiltedVortexArc(VertexConsumer vc, Matrix4f mat,
                                              Vec3 center, Vec3 normal, double radius,
                                              double maxThickness, double startAngle, double span,
                                              int steps,
                                              float r, float g, float b, float a) {
        // Draws an arc of a ring whose plane is set by the given normal, as two strips from
        // transparent edges to a bright mid line. Thickness and alpha taper to nothing at both
        // ends. A radius up to 0.1 or a near-zero alpha draws nothing.
        if (a <= 0.005f || radius <= 0.1) return;
        // The mid line colour is the given colour moved 30% toward white.
        float rCore = Mth.lerp(0.30f, r, 1.0f);
        float gCore = Mth.lerp(0.30f, g, 1.0f);
        float bCore = Mth.lerp(0.30f, b, 1.0f);
        Vec3 n = normal.normalize();
        // The in-plane basis comes from the normal. The reference switches to world x when the
        // normal is within about 18° of vertical, so the cross product stays non-zero.
        Vec3 ref = Math.abs(n.y) < 0.95 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = n.cross(ref).normalize();
        Vec3 v = n.cross(u).normalize();

        Vec3 prevIn = null, prevMid = null, prevOut = null;
        float prevSa = 0;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double ang = startAngle + span * f;
            Vec3 rad = u.scale(Math.cos(ang)).add(v.scale(Math.sin(ang)));
            double w = maxThickness * Math.sin(f * Math.PI) * 1.24;
            // The inner edge never goes closer than 0.2 to the centre, even when the arc is
            // thicker than the radius.
            Vec3 curIn = center.add(rad.scale(Math.max(0.2, radius - w * 0.5)));
            Vec3 curMid = center.add(rad.scale(radius));
            Vec3 curOut = center.add(rad.scale(radius + w * 0.5));
            // Alpha follows sin(fπ)^0.65 along the arc.
            float sa = (float) (a * Math.pow(Math.max(0, Math.sin(f * Math.PI)), 0.65));
            // Skipped when both ends of a segment are faint.
            if (prevIn != null && Math.max(prevSa, sa) > 0.01f) {
                float midA = (prevSa + sa) * 0.5f;
                // 内片：透明边 → 亮中线
                quadGradDouble(vc, mat, prevIn, curIn, curMid, prevMid, r, g, b, 0.0f, rCore, gCore, bCore, midA);
                // 外片：亮中线 → 透明边
                quadGradDouble(vc, mat, prevMid, curMid, curOut, prevOut, rCore, gCore, bCore, midA, r, g, b, 0.0f);
            }
            prevIn = curIn; prevMid = curMid; prevOut = curOut; prevSa = sa;
        }
    }

    // ===================================================================
    //  螺旋轨迹：自 basePos 螺旋升至 zenithPos，外层与内芯两层锥管，头部加光球与光隙
    // ===================================================================
    private static void drawSpiralingCrimsonTrail(VertexConsumer vc, Matrix4f mat,
                                                   Vec3 basePos, Vec3 zenithPos,
                                                   double baseAngle, double maxRadius,
                                                   double turns, double timeSpin,
                                                   double progress, double radius,
                                                   float or, float og, float ob, float oa,
                                                   float ir, float ig, float ib, float ia) {
        // Draws one spiral trail from basePos toward zenithPos. progress, from 0 to 1, is the head
        // position along the path. Only the last 0.56 of path length behind the head is drawn, as
        // an outer tube and an inner core that both thicken toward the head. Two spheres and a
        // slit mark the head.
        if (oa <= 0.01f || progress <= 0.01) return;
        // 只绘制头部之后长度 0.56 的一段
        double headS = Mth.clamp(progress, 0.0, 1.0);
        // Example: progress 0.3 draws 0–0.3, while progress 1 draws 0.44–1.
        double tailS = Math.max(0.0, headS - 0.56);
        double span = headS - tailS;
        // Too short a segment draws nothing, including the head.
        if (span < 0.005) {
            return;
        }
        // The 46 steps are spread over the visible span, not over the whole path, so the sample
        // spacing shrinks as the trail lengthens.
        int steps = 46;
        Vec3 prev = null;
        for (int i = 0; i <= steps; i++) {
            double frac = (double) i / steps;
            double s = tailS + span * frac;
            // Height runs from 2 above the base to the zenith along s^0.92. Mth.lerp takes the
            // fraction first.
            double y = Mth.lerp(Math.pow(s, 0.92), basePos.y + 2.0, zenithPos.y);
            // The orbit radius swells in the middle of the path and tightens to zero at the
            // zenith: (8·k + maxRadius·sin(sπ))·k, with k = (1 − s)^0.75. Example: s = 0.5 with
            // maxRadius 28 gives k ≈ 0.595 and a radius of about 19.5.
            double swell = Math.sin(s * Math.PI);
            double tighten = Math.pow(Math.max(0.0, 1.0 - s), 0.75);
            double r = (8.0 * tighten + maxRadius * swell) * tighten;
            // The angle makes the given number of turns along s^1.15, plus a time spin, so the
            // spiral also rotates as a whole.
            double ang = baseAngle + turns * PI2 * Math.pow(s, 1.15) + timeSpin;

            // The orbit centre moves horizontally from the base toward the zenith, and the two
            // coincide when the zenith sits straight above.
            double cx = Mth.lerp(s, basePos.x, zenithPos.x);
            double cz = Mth.lerp(s, basePos.z, zenithPos.z);
            Vec3 cur = new Vec3(
                    cx + Math.cos(ang) * r,
                    y,
                    cz + Math.sin(ang) * r);

            if (prev != null) {
                // Alpha rises from the tail to the head, following frac^0.72.
                float tAlpha = (float) Math.pow(frac, 0.72);
                // The tube radius grows from 24% at the tail to 100% at the head. Example: with
                // radius 0.58, the outer tube (2.15×) reaches about 1.25 at the head.
                double r0 = radius * (0.24 + 0.76 * ((double) (i - 1) / steps));
                double r1 = radius * (0.24 + 0.76 * frac);
                // The outer tube is 2.15× the radius at 74% of the outer alpha. The inner core is
                // 0.68× the radius at the inner alpha.
                drawTaperedBeam(vc, mat, prev, cur, r0 * 2.15, r1 * 2.15, 6, or, og, ob, oa * tAlpha * 0.74f);

                drawTaperedBeam(vc, mat, prev, cur, r0 * 0.68, r1 * 0.68, 6, ir, ig, ib, ia * tAlpha);
                // A star is added every ninth step once past a quarter of the span. With 46 steps
                // that means steps 18, 27, 36 and 45.
                if (i % 9 == 0 && frac > 0.25) {
                    drawSoftBokehStar(vc, mat, cur, radius * 2.2 * frac, ir, ig, ib, ia * tAlpha * 0.78f);
                }
            }
            prev = cur;
        }
        if (prev != null) {
            // Head markers at the last point: an inner sphere of 2.5× radius, an outer sphere of
            // 4.0×, and a fixed horizontal slit 10.5× long.
            drawSphere(vc, mat, prev, radius * 2.5, 8, 14, ir, ig, ib, ia);
            drawSphere(vc, mat, prev, radius * 4.0, 8, 14, or, og, ob, oa * 0.62f);
            drawSharpLensSlit(vc, mat, prev, new Vec3(1, 0, 0), new Vec3(0, 1, 0), radius * 10.5, radius * 0.55, ir, ig, ib, ia * 0.92f);
        }
    }

    // ===================================================================
    //  锥形冲击波
    // ===================================================================
    private static void drawVolumetricMachCone(VertexConsumer vc, Matrix4f mat,
                                                Vec3 apexCenter, Vec3 beamDir,
                                                Vec3 u, Vec3 v,
                                                double rFront, double rBack,
                                                double depth, int segs,
                                                float r0, float g0, float b0,
                                                float r1, float g1, float b1,
                                                float a) {
        // Forwards to the shared cone routine, adding the frame normal captured in
        // renderForwardGlsl. The caller passes the beam basis bu and bv as u and v.
        ShaderCompatRenderTypes.drawVolumetricMachCone(vc, mat, frameNx, frameNy, frameNz,
                apexCenter, beamDir, u, v, rFront, rBack, depth, segs, r0, g0, b0, r1, g1, b1, a);
    }

    // ===================================================================
    //  透镜状云盖：上下两面，颜色与透明度由中心向边缘渐变
    // ===================================================================
    private static void drawLenticularCloudCap(VertexConsumer vc, Matrix4f mat,
                                                Vec3 center, double radius,
                                                double halfHeight, int rings, int segs,
                                                float cr, float cg, float cb,
                                                float er, float eg, float eb,
                                                float a) {
        // Builds a lens-shaped cap as an upper and a lower dome. Each has rings × segs gradient
        // quads. The height follows a quarter cosine from halfHeight at the centre to zero at the
        // rim, so the two faces meet along the edge. A radius up to 0.2 or a near-zero alpha draws
        // nothing.
        if (a <= 0.005f || radius <= 0.2) return;
        // side = +1 builds the top face and −1 the bottom face.
        for (int side = -1; side <= 1; side += 2) {
            for (int rIdx = 0; rIdx < rings; rIdx++) {
                double f0 = (double) rIdx / rings;
                double f1 = (double) (rIdx + 1) / rings;
                double rad0 = radius * f0;
                double rad1 = radius * f1;
                // The cosine falloff gives full height at f = 0 and zero at f = 1.
                double h0 = side * halfHeight * Math.cos(f0 * Math.PI * 0.5);
                double h1 = side * halfHeight * Math.cos(f1 * Math.PI * 0.5);

                // Alpha falls off toward the rim and reaches zero there.
                float a0 = a * (float) Math.pow(1.0 - f0, 0.85);
                float a1 = a * (float) Math.pow(1.0 - f1, 0.85);
                // The colour blends linearly from the centre colour to the edge colour across the
                // rings.
                float rr0 = (float) lerp(cr, er, f0);
                float gg0 = (float) lerp(cg, eg, f0);
                float bb0 = (float) lerp(cb, eb, f0);
                float rr1 = (float) lerp(cr, er, f1);
                float gg1 = (float) lerp(cg, eg, f1);
                float bb1 = (float) lerp(cb, eb, f1);
                for (int s = 0; s < segs; s++) {
                    double p0 = PI2 * s / segs;
                    double p1 = PI2 * (s + 1) / segs;
                    double c0 = Math.cos(p0), s0 = Math.sin(p0);
                    double c1 = Math.cos(p1), s1 = Math.sin(p1);

                    Vec3 v00 = new Vec3(center.x + c0 * rad0, center.y + h0, center.z + s0 * rad0);
                    Vec3 v01 = new Vec3(center.x + c1 * rad0, center.y + h0, center.z + s1 * rad0);
                    Vec3 v11 = new Vec3(center.x + c1 * rad1, center.y + h1, center.z + s1 * rad1);
                    Vec3 v10 = new Vec3(center.x + c0 * rad1, center.y + h1, center.z + s0 * rad1);
                    quadGradDouble(vc, mat, v00, v01, v11, v10, rr0, gg0, bb0, a0, rr1, gg1, bb1, a1);
                }
            }
        }
    }

    // ===================================================================
    //  上半球
    // ===================================================================
    private static void drawUpperHemisphere(VertexConsumer vc, Matrix4f mat,
                                              Vec3 baseCenter, double radius,
                                              int latSegs, int lonSegs,
                                              float topR, float topG, float topB,
                                              float rimR, float rimG, float rimB,
                                              float a) {
        // Forwards to the shared hemisphere routine with the frame normal. Callers pass a centre 1
        // below the impact point, so the rim meets the ground.
        ShaderCompatRenderTypes.drawUpperHemisphere(vc, mat, frameNx, frameNy, frameNz,
                baseCenter, radius, latSegs, lonSegs, topR, topG, topB, rimR, rimG, rimB, a);
    }

    // ===================================================================
    //  三次贝塞尔曲线花瓣：两片交叉的条带，两端收细
    // ===================================================================
    private static void drawCurvedBezierPetal(VertexConsumer vc, Matrix4f mat,
                                               Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                                               double maxWidth, int steps,
                                               float r, float g, float b, float a) {
        // Draws a tapering petal along a cubic Bézier curve from p0 to p3, as two crossed strips.
        // Width and alpha reach zero at both ends. steps sets how finely the curve is sampled.
        if (a <= 0.005f) return;

        Vec3 prevA1 = null, prevB1 = null;
        Vec3 prevA2 = null, prevB2 = null;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double u = 1.0 - f;
            // Standard cubic Bézier position with u = 1 − f.
            Vec3 pos = p0.scale(u * u * u)
                    .add(p1.scale(3.0 * u * u * f))
                    .add(p2.scale(3.0 * u * f * f))
                    .add(p3.scale(f * f * f));

            // Derivative of the Bézier curve, giving the direction of travel at f.
            Vec3 tan = p1.subtract(p0).scale(3.0 * u * u)
                    .add(p2.subtract(p1).scale(6.0 * u * f))
                    .add(p3.subtract(p2).scale(3.0 * f * f));
            // A vanishing tangent (for example when p0 to p3 coincide) falls back to world up, so
            // the frame below can still be built.
            if (tan.lengthSqr() < 1.0e-6) {
                tan = new Vec3(0, 1, 0);
            } else {
                tan = tan.normalize();
            }
            // The side vectors are built from the tangent. The reference switches to world x when
            // the tangent is within about 23° of vertical.
            Vec3 ref = Math.abs(tan.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 s1 = tan.cross(ref).normalize();
            Vec3 s2 = tan.cross(s1).normalize();
            // The width peaks at maxWidth in the middle of the curve.
            double w = maxWidth * Math.sin(f * Math.PI);

            Vec3 a1 = pos.subtract(s1.scale(w));
            Vec3 b1 = pos.add(s1.scale(w));
            // The second strip, across s2, is 72% as wide and 78% as bright, so the petal has
            // volume from the side.
            Vec3 a2 = pos.subtract(s2.scale(w * 0.72));
            Vec3 b2 = pos.add(s2.scale(w * 0.72));

            if (prevA1 != null) {
                // Alpha follows sin(fπ)^0.55. Faint segments are skipped.
                float sa = a * (float) Math.pow(Math.sin(f * Math.PI), 0.55);
                if (sa > 0.008f) {
                    quadDouble(vc, mat, prevA1, prevB1, b1, a1, r, g, b, sa);
                    quadDouble(vc, mat, prevA2, prevB2, b2, a2, r, g, b, sa * 0.78f);
                }
            }
            prevA1 = a1; prevB1 = b1; prevA2 = a2; prevB2 = b2;
        }
    }

    // ===================================================================
    //  波形放射光线：两片交叉条带，中线沿 s1 方向正弦摆动
    // ===================================================================
    private static void drawWavySunburstRay(VertexConsumer vc, Matrix4f mat,
                                             Vec3 origin, Vec3 dir, Vec3 refAxis,
                                             double length, double maxWidth,
                                             double phase,
                                             float r, float g, float b, float a) {
        // Draws a ray from origin along dir as two crossed strips, with the centre line swaying
        // sideways. Width and alpha taper toward the tip. A length up to 0.1 or a near-zero alpha
        // draws nothing.
        if (a <= 0.005f || length <= 0.1) return;
        Vec3 d = dir.normalize();
        // refAxis sets the sway plane. When the ray is within about 23° of it, world z replaces
        // it, so the cross product stays non-zero.
        Vec3 ref = Math.abs(d.dot(refAxis)) < 0.92 ? refAxis : new Vec3(0, 0, 1);
        Vec3 s1 = d.cross(ref).normalize();
        Vec3 s2 = d.cross(s1).normalize();

        // Fixed resolution of ten segments along the ray.
        int segs = 10;
        Vec3 pA1 = null, pB1 = null, pA2 = null, pB2 = null;
        for (int i = 0; i <= segs; i++) {
            double f = (double) i / segs;
            // The sway has an amplitude of up to 0.35 × maxWidth, enveloped to zero at both ends.
            // It travels with phase.
            double wave = Math.sin(f * 7.0 - phase) * maxWidth * 0.35 * Math.sin(f * Math.PI);
            Vec3 c = origin.add(d.scale(length * f)).add(s1.scale(wave));
            // The width tapers to zero at both ends and is additionally narrowed toward the tip,
            // down to 55%.
            double w = maxWidth * Math.pow(Math.sin(f * Math.PI), 0.75) * (1.0 - f * 0.45);

            Vec3 a1 = c.subtract(s1.scale(w));
            Vec3 b1 = c.add(s1.scale(w));
            Vec3 a2 = c.subtract(s2.scale(w * 0.75));
            Vec3 b2 = c.add(s2.scale(w * 0.75));
            if (pA1 != null) {
                // Alpha drops linearly from the root to 22% at the tip. The second strip gets 76%
                // of it.
                float sa = a * (float) (1.0 - f * 0.78);
                quadDouble(vc, mat, pA1, pB1, b1, a1, r, g, b, sa);
                quadDouble(vc, mat, pA2, pB2, b2, a2, r, g, b, sa * 0.76f);
            }
            pA1 = a1; pB1 = b1; pA2 = a2; pB2 = b2;
        }
    }

    // ===================================================================
    //  绕中心的弧形竖直风带，中线亮、上下边透明
    // ===================================================================
    private static void drawOrbitingWindRibbon(VertexConsumer vc, Matrix4f mat,
                                                Vec3 center, double radius,
                                                double halfHeight, double startAngle,
                                                double arcSpan, double verticalRise,
                                                int steps,
                                                float r, float g, float b, float a) {
        // Draws an arc-shaped band around center as two strips, bright on the mid line and
        // transparent at the top and bottom edges. arcSpan sets how far it wraps, and verticalRise
        // sets how much it climbs from start to end.
        if (a <= 0.005f) return;
        // The core colour is the given colour moved 28% toward white.
        float rCore = Mth.lerp(0.28f, r, 1.0f);
        float gCore = Mth.lerp(0.28f, g, 1.0f);
        float bCore = Mth.lerp(0.28f, b, 1.0f);
        Vec3 prevLo = null, prevMid = null, prevHi = null;
        float prevSa = 0;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double ang = startAngle + f * arcSpan;
            double env = Math.sin(f * Math.PI);
            // A wobble of ±0.35 on the radius and ±0.25 on the height, seeded by startAngle, so
            // ribbons with different start angles ripple differently.
            double waveR = radius + Math.sin(f * 6.0 + startAngle) * 0.35;
            // The climb is centred, so the ribbon runs from half the rise below center to half
            // above.
            double yOff = (f - 0.5) * verticalRise + Math.cos(f * 5.0 + startAngle) * 0.25;
            Vec3 pos = center.add(
                    Math.cos(ang) * waveR,
                    yOff,
                    Math.sin(ang) * waveR);
            // The half-height and alpha both follow sin(fπ), so the band pinches to nothing at
            // both ends.
            double hh = halfHeight * env * 1.24;
            Vec3 lo = pos.add(0, -hh, 0), hi = pos.add(0, hh, 0);
            float sa = a * (float) env;
            // Segments are skipped when both ends are faint. The mid line uses the average alpha.
            if (prevLo != null && Math.max(prevSa, sa) > 0.008f) {
                float midA = (prevSa + sa) * 0.5f;
                quadGradDouble(vc, mat, prevLo, lo, pos, prevMid, r, g, b, 0.0f, rCore, gCore, bCore, midA);
                quadGradDouble(vc, mat, prevMid, pos, hi, prevHi, rCore, gCore, bCore, midA, r, g, b, 0.0f);
            }
            prevLo = lo; prevMid = pos; prevHi = hi; prevSa = sa;
        }
    }

    // ===================================================================
    //  细长光隙
    // ===================================================================
    private static void drawSharpLensSlit(VertexConsumer vc, Matrix4f mat,
                                           Vec3 center, Vec3 axis, Vec3 perp,
                                           double halfLength, double halfThickness,
                                           float r, float g, float b, float a) {
        // Forwards to the shared slit routine with the frame normal. Callers choose which of their
        // two axes is the long one.
        ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz,
                center, axis, perp, halfLength, halfThickness, r, g, b, a);
    }

    // ===================================================================
    //  胶囊体
    // ===================================================================
    private static void drawSmoothCapsule(VertexConsumer vc, Matrix4f mat,
                                            Vec3 start, Vec3 end, double radius,
                                            float r, float g, float b, float a) {
        // Forwards to the shared capsule routine with the frame normal.
        ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz,
                start, end, radius, r, g, b, a);
    }

    // ===================================================================
    //  柔光星点
    // ===================================================================
    private static void drawSoftBokehStar(VertexConsumer vc, Matrix4f mat,
                                            Vec3 center, double radius,
                                            float r, float g, float b, float a) {
        // Forwards to the shared soft-star routine with the frame normal.
        ShaderCompatRenderTypes.drawSoftBokehStar(vc, mat, frameNx, frameNy, frameNz,
                center, radius, r, g, b, a);
    }

    // ===================================================================
    //  竖直斩弧：在 fwd/up 平面内绕 pivot 扫过，内侧、峰线、外侧三条边
    // ===================================================================
    private static void drawVerticalSlashArc(VertexConsumer vc, Matrix4f mat,
                                              Vec3 pivot, Vec3 fwd, Vec3 up,
                                              double radius, double thickness,
                                              double angStart, double angSpan,
                                              int steps,
                                              float r, float g, float b, float a) {
        // Draws a sweeping arc in the fwd–up plane, with radial = fwd·cos(a) − up·sin(a), as an
        // inner strip and an outer strip meeting at a bright crest. Very small spans or near-zero
        // alpha draw nothing.
        if (a <= 0.01f || Math.abs(angSpan) < 0.02) {
            return;
        }
        // The crest colour is the given colour moved 38% toward white.
        float rCrest = Mth.lerp(0.38f, r, 1.0f);
        float gCrest = Mth.lerp(0.38f, g, 1.0f);
        float bCrest = Mth.lerp(0.38f, b, 1.0f);
        Vec3 prevIn = null, prevCrest = null, prevOut = null;
        float prevSa = 0;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double ang = angStart + angSpan * f;
            // Same angle convention as the tip and spark positions in renderHolyLightPass, so
            // their placements stay on this arc.
            Vec3 radial = fwd.scale(Math.cos(ang)).add(up.scale(-Math.sin(ang)));
            double w = thickness * Math.sin(f * Math.PI);
            // The inner edge reaches 1.15 w inside the radius but never closer than 0.35 to the
            // pivot. The crest sits 0.14 w outside and the outer edge 0.56 w outside, so the blade
            // is mostly on the inner side.
            Vec3 curIn = pivot.add(radial.scale(Math.max(0.35, radius - w * 1.15)));
            Vec3 curCrest = pivot.add(radial.scale(radius + w * 0.14));
            Vec3 curOut = pivot.add(radial.scale(radius + w * 0.56));
            // 末端 12% 收尖
            double leadTaper = f > 0.88 ? Math.sin((1.0 - f) / 0.12 * Math.PI * 0.5) : 1.0;
            // Alpha grows toward the leading end (f^0.58), then pinches over the last 12%.
            // Example: f = 0.94 gives a taper of sin(π/4) ≈ 0.707 and a total of about 0.68a.
            float sa = (float) (a * Math.pow(f, 0.58) * leadTaper);
            if (prevIn != null && Math.max(prevSa, sa) > 0.01f) {
                float midA = (prevSa + sa) * 0.5f;
                quadGradDouble(vc, mat, prevIn, curIn, curCrest, prevCrest, r, g, b, 0.0f, rCrest, gCrest, bCrest, midA);
                quadGradDouble(vc, mat, prevCrest, curCrest, curOut, prevOut, rCrest, gCrest, bCrest, midA, r, g, b, 0.0f);
            }
            prevIn = curIn; prevCrest = curCrest; prevOut = curOut; prevSa = sa;
        }
    }

    private static void drawJaggedArc(VertexConsumer vc, Matrix4f mat,
                                      Vec3 start, Vec3 end,
                                      double jitter, int segments, double seed,
                                      float r, float g, float b, float a) {
        // Forwards to the shared lightning routine with the frame normal. The jitter is scaled to
        // 85%, and a width of 0.12 + 0.045 × jitter is derived from it. Example: jitter 3.6 gives
        // an amplitude of 3.06 and a width of 0.282.
        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                start, end, jitter * 0.85, segments, seed,
                0.12 + jitter * 0.045, true, r, g, b, a);
    }

    // ===================================================================
    //  锥形光束
    // ===================================================================
    private static void drawTaperedBeam(VertexConsumer vc, Matrix4f mat,
                                        Vec3 start, Vec3 end,
                                        double rStart, double rEnd,
                                        int segments,
                                        float r, float g, float b, float a) {
        // Forwards to the shared tapered-tube routine with the frame normal. The radius runs from
        // rStart at start to rEnd at end.
        ShaderCompatRenderTypes.drawTaperedBeam(vc, mat, frameNx, frameNy, frameNz,
                start, end, rStart, rEnd, segments, r, g, b, a);
    }

    // ===================================================================
    //  发光圆环
    // ===================================================================
    private static void drawGlowingRing(VertexConsumer vc, Matrix4f mat,
                                        Vec3 center, Vec3 normal,
                                        double radius, double thickness,
                                        int segments,
                                        float r, float g, float b, float a) {
        // Forwards to the shared ring routine with the frame normal. normal sets the plane of the
        // ring, and need not be world up.
        ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                center, normal, radius, thickness, segments, r, g, b, a);
    }

    // ===================================================================
    //  螺旋丝带
    // ===================================================================
    private static void drawHelicalRibbon(VertexConsumer vc, Matrix4f mat,
                                          Vec3 start, Vec3 end,
                                          double rStart, double rEnd,
                                          double turns, float phaseRad,
                                          double ribbonWidth, int steps,
                                          float r, float g, float b, float a) {
        // Forwards to the shared helix routine with the frame normal. The phase is in radians.
        ShaderCompatRenderTypes.drawHelicalRibbon(vc, mat, frameNx, frameNy, frameNz,
                start, end, rStart, rEnd, turns, phaseRad, ribbonWidth, steps, r, g, b, a);
    }

    // ===================================================================
    //  球体
    // ===================================================================
    private static void drawSphere(VertexConsumer vc, Matrix4f mat,
                                   Vec3 center, double radius,
                                   int latSegs, int lonSegs,
                                   float r, float g, float b, float a) {
        // Forwards to the shared sphere routine with the frame normal.
        ShaderCompatRenderTypes.drawSphere(vc, mat, frameNx, frameNy, frameNz,
                center, radius, latSegs, lonSegs, r, g, b, a);
    }

    // ===================================================================
    //  单面四边形
    // ===================================================================
    private static void quad(VertexConsumer vc, Matrix4f mat,
                              Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                              float r, float g, float blue, float alpha) {
        // Single-sided quad through ShaderCompatRenderTypes.emitQuad, in one flat colour.
        ShaderCompatRenderTypes.emitQuad(vc, mat, frameNx, frameNy, frameNz,
                a, b, c, d, r, g, blue, alpha);
    }

    // ===================================================================
    //  双面四边形
    // ===================================================================
    private static void quadDouble(VertexConsumer vc, Matrix4f mat,
                                    Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                    float r, float g, float blue, float alpha) {
        // Double-sided flat-colour quad, so strips remain visible from either side.
        ShaderCompatRenderTypes.emitQuadDouble(vc, mat, frameNx, frameNy, frameNz,
                a, b, c, d, r, g, blue, alpha);
    }

    // ===================================================================
    //  双面渐变四边形
    // ===================================================================
    private static void quadGradDouble(VertexConsumer vc, Matrix4f mat,
                                         Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                         float r0, float g0, float b0, float a0,
                                         float r1, float g1, float b1, float a1) {
        // Double-sided gradient quad. Callers in this class pass the first colour for corners a
        // and b and the second for corners c and d.
        ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz,
                a, b, c, d, r0, g0, b0, a0, r1, g1, b1, a1);
    }

    /**
     * Unclamped linear interpolation, so a t outside 0–1 extrapolates.
     */
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
    /**
     * Smoothstep of t between start and end. It is 0 before start and 1 after end, with zero slope
     * at both ends, so effects ease in and out without a visible kink.
     */
    private static double smooth(double t, double start, double end) {
        // Normalises and clamps the time. Example: t = 21.0 over 20.8–21.35 gives x ≈ 0.364.
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        // Cubic easing, 3x² − 2x³. For x ≈ 0.364 it gives about 0.300.
        return x * x * (3.0 - 2.0 * x);
    }
}
