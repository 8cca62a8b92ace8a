/*
 * Draws the timed light effects of every active cast in one forward pass. renderForwardGlsl
 * refreshes the cast clocks and skips casts farther than the render distance. It then translates
 * the pose by the camera position so that world coordinates can be used directly. For each cast it
 * opens an AnimeEnergyMaterial forward context and draws two batches: faceted debris with the
 * translucent type, then light geometry with the luminous type. Inside those passes, each phase is
 * gated by the cast's elapsed seconds and faded with smoothstep envelopes. The draw helpers share
 * a frame up normal held in static fields, which renderForwardGlsl sets before any helper runs;
 * many helpers simply forward to ShaderCompatRenderTypes with it.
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Excalibur cast world renderer, drawn in the forward GLSL pass.
 * <p>
 * Each cast runs on a timeline in seconds; phases overlap and fade in and out
 * with smoothstep envelopes.
 */
public class RemoteVictoryWorldRenderer {

    /**
     * Full turn in radians as a float. Ray, petal, ribbon and helix loops divide it by their
     * counts to space items evenly around a circle.
     */
    private static final float PI2 = 6.2831855f;

    /**
     * Squared distance limit, compared against distanceToSqr so no square root is needed. 176400
     * is 420 squared, so casts more than 420 blocks from the camera are skipped.
     */
    private static final double MAX_RENDER_DIST_SQR = 176400.0;

    /**
     * Scratch vector that extractUpNormal writes into on each pass. Its components are copied into
     * the frame fields straight after, and nothing else reads it.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0f, 1f, 0f);

    // Up normal in the current pose frame, shared by all draw helpers (set per pass in renderForwardGlsl).
    private static float frameNx = 0f, frameNy = 1f, frameNz = 0f;

    /**
     * Reports whether at least one cast is in the active list, updating the clocks first just as
     * renderForwardGlsl does. It applies no distance check, so it can return true on a frame where
     * renderForwardGlsl draws nothing.
     */
    public static boolean isForwardActive() {
        ClientRemoteVictoryCinematicState.updateClocks();
        return !ClientRemoteVictoryCinematicState.getAllActive().isEmpty();
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Everything is drawn in renderForwardGlsl.
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Forward renderer
    // ══════════════════════════════════════════════════════════════════════

    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camPos) {
        // Clocks are updated before anything reads the active list or a cast's elapsed seconds.
        ClientRemoteVictoryCinematicState.updateClocks();
        if (ClientRemoteVictoryCinematicState.getAllActive().isEmpty()) {
            return;
        }

        // Pre-scan: if no active cast is in range, the method returns before pushing a pose or
        // fetching the buffer source, so there is nothing to undo.
        boolean anyVisible = false;
        for (ClientRemoteVictoryCinematicState.CastInstance cast : ClientRemoteVictoryCinematicState.getAllActive()) {
            if (cast.origin.distanceToSqr(camPos) <= MAX_RENDER_DIST_SQR) {
                anyVisible = true;
                break;
            }
        }
        if (!anyVisible) {
            return;
        }

        // One buffer source serves both batches of every cast; its final endBatch runs in the
        // outer finally.
        MultiBufferSource.BufferSource bufferSource = ShaderCompatRenderTypes.worldImmediateBufferSource();
        poseStack.pushPose();
        // Translating by minus the camera position lets every helper pass absolute world positions
        // such as cast.origin. The vertices then end up relative to the camera once mat is
        // applied.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
        Matrix4f mat = poseStack.last().pose();
        Matrix3f normMat = poseStack.last().normal();
        // The up normal is taken from the pose's normal matrix once per call and stored in the
        // shared frame fields, which every helper hands to ShaderCompatRenderTypes. These fields
        // must be set before any draw helper runs.
        ShaderCompatRenderTypes.extractUpNormal(normMat, FRAME_UP);
        frameNx = FRAME_UP.x;
        frameNy = FRAME_UP.y;
        frameNz = FRAME_UP.z;

        try {
            for (ClientRemoteVictoryCinematicState.CastInstance cast
                    : ClientRemoteVictoryCinematicState.getAllActive()) {
                // Same range test as the pre-scan, applied per cast, so only casts within 420
                // blocks are drawn.
                if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) {
                    continue;
                }

                double t = cast.getElapsedSeconds();
                float dissolve = 0f;
                // dissolve ramps from 0 to 1 between 39.6 and 41.45 seconds and is 0 again from
                // 41.45 until 44.5. It then ramps from 0 to 1 up to 46.3 and stays at 1
                // afterwards. Example: at t = 40.5, x = 0.9 / 1.85 ≈ 0.486, and the smoothstep
                // gives about 0.48.
                if (t >= 39.6 && t < 41.45) {
                    dissolve = (float) smooth(t, 39.6, 41.45);
                } else if (t >= 44.5) {
                    dissolve = (float) smooth(t, 44.5, 46.3);
                }

                // The context is opened per cast with its time, the camera position, the beam
                // direction and the dissolve value. It is closed in the inner finally below, so
                // each cast's context ends before the next cast's begins.
                AnimeEnergyMaterial.beginForwardContext(
                        AnimeEnergyPreset.EXCALIBUR,
                        (float) t,
                        camPos,
                        cast.getBeamDirection(),
                        0.22f,
                        dissolve
                );
                // Two channels of the context parameters are overwritten after the context is
                // begun and before either pass draws.
                AnimeEnergyMaterial.forwardContextParams().primaryG = 0.72f;
                AnimeEnergyMaterial.forwardContextParams().primaryB = 0.14f;
                // The inner try keeps begin and end of the forward context paired even if a pass
                // throws; the outer finally still flushes and pops the pose.
                try {
                    RenderType darkType = ShaderCompatRenderTypes.translucentSolid();
                    VertexConsumer darkVc = bufferSource.getBuffer(darkType);
                    renderSubtleDebrisPass(darkVc, mat, cast);
                    // Ending the translucent batch here flushes the debris before a buffer is
                    // requested for the luminous type, so for each cast the two render types are
                    // drawn in this order.
                    bufferSource.endBatch(darkType);

                    RenderType glowType = ShaderCompatRenderTypes.luminousSolid();
                    VertexConsumer glowVc = bufferSource.getBuffer(glowType);
                    renderLionheartLightPass(glowVc, mat, cast);
                    bufferSource.endBatch(glowType);
                } finally {
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
        } finally {
            // Flushes anything still buffered and undoes the camera translation, also when a pass
            // throws.
            bufferSource.endBatch();
            poseStack.popPose();
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Excalibur passes
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Short-lived energy debris only (no permanent ground rings).
     */
    private static void renderSubtleDebrisPass(
            VertexConsumer vc, Matrix4f mat, ClientRemoteVictoryCinematicState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        // s is the raw vfxScale here, whereas the light pass clamps it, so debris count and size
        // keep growing with larger scales.
        double s = cast.vfxScale;

        // Debris is shown between 15.8 and 23.4 seconds. It fades in over 15.8 to 17.0 and out
        // over 22.0 to 23.4, and a is 1 in between.
        if (t >= 15.8 && t < 23.4) {
            float a = (float) (smooth(t, 15.8, 17.0) * (1.0 - smooth(t, 22.0, 23.4)));
            // vfxScale 1.0 gives round(32) = 32 shards; 0.5 gives round(23) = 23.
            int count = (int) Math.round(14 + 18 * s);
            for (int r = 0; r < count; r++) {
                // Each shard rises through a looping phase f that wraps every 1 / 0.22 ≈ 4.5
                // seconds. The r / count term staggers the shards so they do not rise together.
                double f = (t * 0.22 + (double) r / count) % 1.0;
                double ang = r * 2.399 + t * 0.48;
                // r % 5 picks one of five radius rings, from 2.4 up to 2.4 + 4 × 1.15 = 7.0 before
                // scaling.
                double rad = (2.4 + (r % 5) * 1.15) * (0.68 + 0.5 * s);
                double y = 0.35 + f * (7.8 + 6.5 * s);
                Vec3 p = o.add(Math.cos(ang) * rad, y, Math.sin(ang) * rad);
                double sz = (0.18 + (r % 3) * 0.13) * (0.65 + 0.5 * s);
                // sin(f·π) is 0 at the bottom and top of each rise, so shards fade in and out
                // instead of popping when f wraps.
                float alpha = a * (float) Math.sin(f * Math.PI) * 0.84f;
                // t·1.2 + r spins each shard at 1.2 radians per second, starting from its own
                // angle.
                drawFacetedShard(vc, mat, p, sz, (float) (t * 1.2 + r), 0.26f, 0.19f, 0.11f, alpha);
            }
        }
    }

    /**
     * GLSL light ribbons (blade, charge, pillar, beam, slashes, detonation, aftermath).
     */
    private static void renderLionheartLightPass(
            VertexConsumer vc, Matrix4f mat, ClientRemoteVictoryCinematicState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 beamDir = cast.getBeamDirection();
        // vfxScale is clamped to [0.32, 0.85], then norm maps 0.32 to 0 and 0.82 to 1. The second
        // clamp holds norm at 1 for scales from 0.82 to 0.85. Example: vfxScale 0.57 gives norm
        // 0.5, which scales most sizes below.
        double s = Mth.clamp(cast.vfxScale, 0.32, 0.85);
        double norm = Mth.clamp((s - 0.32) / 0.50, 0.0, 1.0);
        boolean sword = cast.isSword;

        // The muzzle lies 2 blocks along the beam direction from the origin, lifted by 1.55.
        // impactPos lies beamLength further along the same direction.
        Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0.0, 1.55, 0.0);
        Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
        // Slash arcs sweep in the plane of beamDir and slashUp. When right and beamDir are nearly
        // parallel their cross product is close to zero, so world up is used instead of
        // normalising it.
        Vec3 slashUp = right.cross(beamDir);
        if (slashUp.lengthSqr() < 1e-4) slashUp = up;
        else slashUp = slashUp.normalize();

        //  1. Excalibur blade (0.08 -> 34.4)
        if (t < 34.4) {
            // The blade fades in over 0.08 to 0.65 seconds and out over 33.6 to 34.4; the
            // enclosing test stops the work once the fade-out is complete.
            float bladeA = (float) (smooth(t, 0.08, 0.65)
                    * (1.0 - smooth(t, 33.6, 34.4)));
            // The three weights from getSwordWeights blend three sets of forward and vertical
            // terms for both the blade direction and the grip offset. The blended direction is
            // normalised afterwards.
            float[] w = cast.getSwordWeights();
            Vec3 bladeDir = fwd.scale(0.28 * w[0] + 0.96 * w[2])
                    .add(0.0, 0.96 * w[0] + 1.0 * w[1] - 0.14 * w[2], 0.0)
                    .normalize();
            Vec3 gripBase = o.add(fwd.scale(0.54 * (1.0 - w[1]) + 0.16 * w[1]))
                    .add(0.0, 1.36 * w[0] + 2.36 * w[1] + 1.30 * w[2], 0.0);
            // The blade grows from 58% of its length at t = 0 to full length at 23.4 seconds.
            // Example: a sword at norm 0.5 gives lerp(2.1, 5.4, 0.5) × 1.18 = 4.425 blocks at full
            // charge, about 2.57 at t = 0.
            double chargeGrow = 0.58 + 0.42 * smooth(t, 0.0, 23.4);
            double bladeLen = lerp(2.1, 5.4, norm) * (sword ? 1.18 : 0.92) * chargeGrow;
            double bladeHalfW = lerp(0.13, 0.28, norm) * (sword ? 1.14 : 0.90);
            drawForgedExcaliburBlade(vc, mat, gripBase, bladeDir, right,
                    bladeLen, bladeHalfW, sword, bladeA, t);
        }

        //  2. Lion charge sigil (0.4 -> 7.8)
        if (t >= 0.4 && t < 7.8) {
            // burstU opens the rays and widens the horizontal slit between 2.0 and 3.6 seconds.
            // Before 2.0 the slit is at 40% of its length and no rays are drawn.
            double burstU = smooth(t, 2.0, 3.6);
            float a = (float) (smooth(t, 0.4, 1.1) * (1.0 - smooth(t, 6.4, 7.8)));
            Vec3 hub = o.add(fwd.scale(0.55)).add(0.0, 1.55, 0.0);
            drawSharpLensSlit(vc, mat, hub, right, up, (9.0 + 14.0 * norm) * (0.4 + 0.6 * burstU), 0.18 + 0.16 * norm,
                    1.0f, 1.0f, 0.92f, a * 0.98f);
            drawAnamorphicCross(vc, mat, hub, fwd, right, up, 3.8 + 5.0 * norm, 2.4 + 3.2 * norm,
                    1.0f, 0.96f, 0.68f, a * 0.92f);
            if (burstU > 0.01) {
                // Math.round rounds halves up, so norm 0.5 gives round(9.5) = 10 rays, or 12 for a
                // sword.
                int rayCount = (int) Math.round(7 + 5 * norm) + (sword ? 2 : 0);
                for (int r = 0; r < rayCount; r++) {
                    // Rays are spread evenly in azimuth, with a small fixed sine jitter per index,
                    // and the whole fan turns slowly with t.
                    double az = PI2 * r / rayCount + 0.23 * Math.sin(r * 2.1) + t * 0.09;
                    // r % 5 steps the elevation through five values from −0.10 to 0.78 radians, so
                    // the rays fan from just below the horizon upward.
                    double el = -0.10 + 0.88 * ((r % 5) / 4.0);
                    Vec3 rDir = new Vec3(Math.cos(az) * Math.cos(el),
                            Math.sin(el),
                            Math.sin(az) * Math.cos(el)).normalize();
                    // Ray length grows with burstU and varies with r % 3 between 72% and 108% of
                    // the base. Even-indexed rays are 1.15 times wider and odd ones 0.72 times.
                    double rayLen = (11.0 + 18.0 * norm) * burstU * (0.72 + (r % 3) * 0.18);
                    double peakW = (0.42 + 0.68 * norm) * ((r % 2 == 0) ? 1.15 : 0.72);
                    drawWavySunburstRay(vc, mat, hub, rDir, rayLen, peakW,
                            r * 1.9 + t * 3.8, a * (float) burstU);
                }
            }
            int sparks = (int) Math.round(36 + 32 * norm);
            for (int i = 0; i < sparks; i++) {
                // Same looping rise as the debris, but with a period of 1 / 0.34 seconds and seven
                // radius rings instead of five.
                double f = (t * 0.34 + (double) i / sparks) % 1.0;
                double ang = i * 2.399 + t * 0.25;
                double rad = (1.6 + (i % 7) * 1.15) * (0.65 + 0.55 * norm);
                double y = 0.30 + f * (7.5 + 5.5 * norm);
                Vec3 p = o.add(Math.cos(ang) * rad, y, Math.sin(ang) * rad);
                float sa = a * (float) Math.sin(f * Math.PI) * 0.95f;
                // Every third spark uses a blue of 0.86 rather than 0.30, giving a paler colour
                // than the rest.
                drawSoftBokehStar(vc, mat, p, 0.09 + (i % 3) * 0.055, 1.0f, (i % 3 == 0) ? 1.0f : 0.88f,
                        (i % 3 == 0) ? 0.86f : 0.30f, sa);
            }
        }

        //  3. Charge streams, then ground dome and wind bands (7s -> 16.6s)
        if (t >= 7.0 && t < 16.6) {
            // Streams run from 7.0 until 12.9 seconds, overlapping the dome, which starts at 11.2.
            if (t < 12.9) {
                float capA = (float) (smooth(t, 7.0, 7.8) * (1.0 - smooth(t, 11.4, 12.9)));
                // Streams flow along a fixed direction tilted forward, slightly right and upward.
                // streamSide and streamUp complete an orthonormal frame around it, so the lat and
                // elev offsets stay perpendicular to the flow.
                Vec3 streamDir = fwd.scale(0.92).add(right.scale(0.18)).add(0.0, 0.34, 0.0).normalize();
                Vec3 streamSide = streamDir.cross(up).normalize();
                Vec3 streamUp = streamSide.cross(streamDir).normalize();
                // norm 0.5 gives round(80) = 80 dashes.
                int caps = (int) Math.round(52 + 56 * norm);
                for (int c = 0; c < caps; c++) {
                    double speed = 0.65 + (c % 5) * 0.14;
                    // Each dash loops along the stream at one of five speeds picked by c % 5; c ×
                    // 0.0437 staggers their starting points.
                    double frac = (t * speed + c * 0.0437) % 1.0;
                    // Lateral offset and elevation depend only on the dash index, so each dash
                    // travels the same lane on every loop.
                    double lat = Math.sin(c * 7.13) * 1.0 * (10.0 + 11.0 * norm);
                    double elev = 0.9 + ((c * 1.618) % 1.0) * (9.5 + 8.5 * norm);
                    // along runs from −18 − 10·norm behind the origin to 20 + 12·norm ahead as
                    // frac goes from 0 to 1, then wraps.
                    double along = lerp(-18.0 - 10.0 * norm, 20.0 + 12.0 * norm, frac);
                    Vec3 head = o.add(streamDir.scale(along))
                            .add(streamSide.scale(lat))
                            .add(streamUp.scale(elev));
                    double dashLen = (1.6 + (c % 4) * 1.35) * (0.75 + 0.45 * norm);
                    double rCore = (0.045 + (c % 3) * 0.022) * (0.80 + 0.35 * norm);
                    float ca = capA * (float) Math.sin(frac * Math.PI);
                    // Dashes near the ends of their loop, where the sine envelope is tiny, are
                    // skipped before any vertices are emitted.
                    if (ca < 0.02f) continue;
                    Vec3 tail = head.subtract(streamDir.scale(dashLen));
                    // Each dash is a thin bright capsule inside a wider, dimmer gold capsule that
                    // extends 0.25 further at each end. Even dashes also trail a short bright dot,
                    // with its own glow, behind the tail.
                    drawSmoothCapsule(vc, mat, tail, head, rCore,
                            1.0f, 1.0f, 0.92f, ca * 0.98f);
                    drawSmoothCapsule(vc, mat, tail.subtract(streamDir.scale(0.25)), head.add(streamDir.scale(0.25)), rCore * 2.4,
                            1.0f, 0.84f, 0.22f, ca * 0.56f);
                    if (c % 2 == 0) {
                        Vec3 dotPos = tail.subtract(streamDir.scale(0.75 + (c % 3) * 0.35));
                        drawSmoothCapsule(vc, mat, dotPos.subtract(streamDir.scale(0.22)), dotPos.add(streamDir.scale(0.22)), rCore * 1.15,
                                1.0f, 0.99f, 0.88f, ca * 0.92f);
                        drawSmoothCapsule(vc, mat, dotPos.subtract(streamDir.scale(0.32)), dotPos.add(streamDir.scale(0.32)), rCore * 2.5,
                                1.0f, 0.82f, 0.18f, ca * 0.48f);
                    }
                }
            }

            // The dome grows with domeU between 11.2 and 13.0 seconds. Its alpha fades over 15.2
            // to 16.6, which ends at the enclosing 16.6 bound.
            if (t >= 11.2) {
                double domeU = smooth(t, 11.2, 13.0);
                float domeA = (float) (domeU * (1.0 - smooth(t, 15.2, 16.6)));
                // domeR is 0 at 11.2 seconds; norm 0.5 gives a full radius of 10.75.
                double domeR = (6.5 + 8.5 * norm) * domeU;
                Vec3 groundC = o.add(0, 0.12, 0);
                // Three nested hemispheres at 52%, 82% and 112% of domeR, each fainter than the
                // last, form the layered dome.
                drawUpperHemisphere(vc, mat, groundC, domeR * 0.52, 20, 44,
                        1.0f, 1.0f, 0.92f, domeA * 0.62f);
                drawUpperHemisphere(vc, mat, groundC, domeR * 0.82, 20, 44,
                        1.0f, 0.92f, 0.38f, domeA * 0.44f);
                drawUpperHemisphere(vc, mat, groundC, domeR * 1.12, 18, 40,
                        1.0f, 0.78f, 0.14f, domeA * 0.24f);
                drawSharpLensSlit(vc, mat, groundC.add(0, 0.45, 0), right, up,
                        domeR * 1.9, 0.26, 1.0f, 0.99f, 0.82f, domeA * 0.96f);
                // Ten rays leave from just above the ground centre at three elevations chosen by r
                // % 3. They reach 1.55 to 2.25 times domeR and turn slowly with t.
                for (int r = 0; r < 10; r++) {
                    double ang = PI2 * r / 10.0 + t * 0.12;
                    double el = 0.22 + (r % 3) * 0.24;
                    Vec3 rDir = new Vec3(Math.cos(ang) * Math.cos(el),
                            Math.sin(el),
                            Math.sin(ang) * Math.cos(el)).normalize();
                    Vec3 rEnd = groundC.add(rDir.scale(domeR * (1.55 + (r % 3) * 0.35)));
                    drawTaperedBeam(vc, mat, groundC.add(0, 0.30, 0), rEnd,
                            0.26 + 0.18 * norm, 0.02, 6,
                            1.0f, (r % 2 == 0) ? 0.99f : 0.88f, (r % 2 == 0) ? 0.82f : 0.26f, domeA * 0.82f);
                }
                // Band height steps up by 0.85 + 0.55·norm per band, and alternate bands spin in
                // opposite directions. b % 4 pushes some bands out beyond the dome.
                int bands = sword ? 12 : 9;
                for (int b = 0; b < bands; b++) {
                    double h = 0.55 + b * (0.85 + 0.55 * norm);
                    double bandR = domeR * 0.95 + (b % 4) * (2.2 + 1.8 * norm);
                    double spin = t * (1.35 + (b % 3) * 0.35) * ((b % 2 == 0) ? 1.0 : -1.0) + b * 1.15;
                    // Each ribbon covers only part of a circle: 0.72π, 0.94π or 1.16π radians,
                    // depending on b % 3.
                    double sweep = Math.PI * (0.72 + (b % 3) * 0.22);
                    double ribbonH = (0.48 + (b % 3) * 0.34) * (0.75 + 0.45 * norm);
                    drawOrbitingWindRibbon(vc, mat, o.add(0, h, 0), bandR, spin,
                            sweep, ribbonH, 0.35 + (b % 3) * 0.22,
                            t * 2.4 + b, 24, 1.0f, (b % 2 == 0) ? 0.95f : 0.82f, (b % 2 == 0) ? 0.54f : 0.18f, domeA * 0.68f);
                }
            }
        }

        //  4. Pre-release concentration + releasing geometry (16s -> 25.2s)
        if (t >= 16.0 && t < 25.2) {
            // Main merge helix (16 -> 21.4)
            if (t < 21.4) {
                // The merge helix fades in over 16.0 to 17.2 seconds and out over 20.0 to 21.4.
                float a = (float) (smooth(t, 16.0, 17.2) * (1.0 - smooth(t, 20.0, 21.4)));
                int ribbons = sword ? 8 : 6;
                for (int i = 0; i < ribbons; i++) {
                    // Ribbon phases are a full turn divided by the ribbon count apart and all
                    // advance at 5.6 radians per second, so the set turns together.
                    float ph = (float) (t * 5.6 + i * (PI2 / ribbons));
                    boolean hot = (i % 2 == 0);
                    drawHelicalRibbon(vc, mat, o.add(0, 0.20, 0), o.add(0, 7.5 + 7.0 * norm, 0),
                            1.8 + 1.8 * norm, 4.6 + 5.0 * norm, 2.2, ph,
                            0.34 + 0.36 * norm, 48,
                            1.0f, hot ? 0.98f : 0.74f, hot ? 0.72f : 0.14f, a * 0.82f);
                }
            }
            // Growing needle -> triangle frame
            if (t >= 19.2) {
                // Three envelopes drive this group. bloomU grows the triangle and rings (19.2 to
                // 21.5), foldU collapses the petals (21.6 to 23.45), and triA fades the whole
                // group in from 19.2 and out by 25.0.
                double bloomU = smooth(t, 19.2, 21.5);
                double foldU = smooth(t, 21.6, 23.45);
                float triA = (float) (smooth(t, 19.2, 20.1)
                        * (1.0 - smooth(t, 23.7, 25.0)));
                Vec3 hiltCenter = o.add(fwd.scale(0.32)).add(0.0, 2.25, 0.0);
                // triH and triW start at zero and scale every shape in this group, so nothing has
                // size until bloomU rises above 0.
                double triH = (6.8 + 7.2 * norm) * bloomU;
                double triW = (4.8 + 5.2 * norm) * bloomU;

                // Stage 1-2: needle then two merge flashes at the hand
                drawSharpLensSlit(vc, mat, hiltCenter, right, up, triW * 2.35, 0.16 + 0.14 * norm,
                        1.0f, 1.0f, 0.94f, triA * 0.99f);
                drawSharpLensSlit(vc, mat, hiltCenter, fwd, up, triW * 1.40, 0.12 + 0.10 * norm,
                        1.0f, 0.94f, 0.56f, triA * 0.72f);

                // From 22.4 to 23.5 seconds the frame dims to 35% of triA while the petals keep
                // the full triA. Below 0.02 the frame is skipped entirely.
                float triFrameA = triA * (float) (1.0 - 0.65 * smooth(t, 22.4, 23.5));
                if (triFrameA > 0.02f) {
                    // The triangle points down: its apex sits 0.55 below hiltCenter, and the two
                    // top corners lie triW to each side at height triH.
                    Vec3 apex = hiltCenter.add(0.0, -0.55, 0.0);
                    Vec3 topL = hiltCenter.add(right.scale(-triW)).add(0.0, triH, 0.0);
                    Vec3 topR = hiltCenter.add(right.scale(triW)).add(0.0, triH, 0.0);
                    double barR = 0.072 + 0.070 * norm;
                    // Each edge is drawn twice: first a wide, dim gold capsule, then a thin bright
                    // core over it.
                    drawSmoothCapsule(vc, mat, apex, topL, barR * 1.35, 1.0f, 0.90f, 0.26f, triFrameA * 0.68f);
                    drawSmoothCapsule(vc, mat, apex, topR, barR * 1.35, 1.0f, 0.90f, 0.26f, triFrameA * 0.68f);
                    drawSmoothCapsule(vc, mat, topL, topR, barR * 1.35, 1.0f, 0.90f, 0.26f, triFrameA * 0.68f);
                    drawSmoothCapsule(vc, mat, apex, topL, barR * 0.48, 1.0f, 1.0f, 0.94f, triFrameA * 0.98f);
                    drawSmoothCapsule(vc, mat, apex, topR, barR * 0.48, 1.0f, 1.0f, 0.94f, triFrameA * 0.98f);
                    drawSmoothCapsule(vc, mat, topL, topR, barR * 0.48, 1.0f, 1.0f, 0.94f, triFrameA * 0.98f);
                    // Two diagonals run from hiltCenter out past the triangle, 1.45 × triW to each
                    // side at 62% of its height.
                    Vec3 diagA = hiltCenter.add(right.scale(triW * 1.45)).add(0.0, triH * 0.62, 0.0);
                    Vec3 diagB = hiltCenter.add(right.scale(-triW * 1.45)).add(0.0, triH * 0.62, 0.0);
                    drawSmoothCapsule(vc, mat, hiltCenter, diagA, barR * 0.85, 1.0f, 0.96f, 0.48f, triFrameA * 0.82f);
                    drawSmoothCapsule(vc, mat, hiltCenter, diagB, barR * 0.85, 1.0f, 0.96f, 0.48f, triFrameA * 0.82f);
                    Vec3 crownPos = hiltCenter.add(0.0, triH * 0.94, 0.0);
                    double crownR = (1.6 + 1.8 * norm) * bloomU;
                    // The crown is a horizontal ring near the top of the triangle: a thick gold
                    // band with a thinner pale ring over it.
                    drawGlowingRing(vc, mat, crownPos, up, crownR, 0.18 + 0.14 * norm, 60,
                            1.0f, 0.92f, 0.30f, triFrameA * 0.84f);
                    drawGlowingRing(vc, mat, crownPos, up, crownR, 0.075 + 0.055 * norm, 60,
                            1.0f, 1.0f, 0.92f, triFrameA * 0.98f);
                    Vec3 ringHub = hiltCenter.add(0.0, triH * 0.34, 0.0);
                    double r1 = (1.85 + 2.0 * norm) * bloomU;
                    // Two rings facing forward sit about a third of the way up; the second is 72%
                    // the size and raised by 0.35.
                    drawGlowingRing(vc, mat, ringHub, fwd, r1, 0.13 + 0.10 * norm, 60,
                            1.0f, 0.96f, 0.56f, triFrameA * 0.88f);
                    drawGlowingRing(vc, mat, ringHub.add(0.0, 0.35, 0.0), fwd, r1 * 0.72, 0.08 + 0.065 * norm, 56,
                            1.0f, 1.0f, 0.90f, triFrameA * 0.88f);
                }

                // Stage 3: calyx petals collapse toward hand
                int petals = sword ? 26 : 20;
                // spreadScale cuts petal reach from 100% to 16% as foldU goes from 0 to 1, pulling
                // the petals in toward the hilt.
                double spreadScale = lerp(1.0, 0.16, foldU);
                for (int p = 0; p < petals; p++) {
                    // p % 3 gives tier 0, 0.5 or 1. Tier 0 petals are tall and reach out least;
                    // tier 1 petals are lower and reach farthest.
                    double tier = (p % 3) / 2.0;
                    double az = PI2 * p / petals + 0.14 * Math.sin(p * 3.1) + t * (0.28 + foldU * 1.4);
                    Vec3 radialDir = new Vec3(Math.cos(az), 0.0, Math.sin(az));
                    double archH = triH * lerp(0.96, 0.56, tier) * (0.85 + 0.25 * foldU);
                    double archOut = triW * lerp(0.32, 1.18, tier) * spreadScale;
                    double dropTip = archH * lerp(0.88, 0.42, tier) * (1.0 - 0.35 * foldU);

                    // The control points start at the hilt, rise and move outward, and the last
                    // drops to dropTip, so each petal arches over and hangs down.
                    Vec3 p0 = hiltCenter;
                    Vec3 p1 = hiltCenter.add(radialDir.scale(archOut * 0.22)).add(0.0, archH * 0.75, 0.0);
                    Vec3 p2 = hiltCenter.add(radialDir.scale(archOut * 0.78)).add(0.0, archH * 1.05, 0.0);
                    Vec3 p3 = hiltCenter.add(radialDir.scale(archOut * 1.12)).add(0.0, dropTip, 0.0);

                    // Every third petal uses the paler colour and the higher alpha.
                    boolean paleJadeWhite = (p % 3 == 0);
                    double pWidth = (0.14 + 0.16 * norm) * (1.0 - 0.35 * foldU);
                    drawCurvedBezierPetal(vc, mat, p0, p1, p2, p3, pWidth, 16,
                            paleJadeWhite ? 0.94f : 1.0f,
                            paleJadeWhite ? 1.0f : 0.95f,
                            paleJadeWhite ? 0.88f : 0.56f,
                            triA * (paleJadeWhite ? 0.94f : 0.86f));

                    // While foldU is below 0.75, droplets leave each petal tip along the last
                    // control segment, dimming as foldU grows.
                    if (foldU < 0.75) {
                        Vec3 tipVel = p3.subtract(p2).normalize();
                        float dropA = triA * (float) (1.0 - foldU) * 0.94f;
                        Vec3 d1 = p3.add(tipVel.scale(0.42 + 0.35 * norm));
                        Vec3 d2 = p3.add(tipVel.scale(0.95 + 0.65 * norm));
                        drawSmoothCapsule(vc, mat, d1.subtract(tipVel.scale(0.18)), d1.add(tipVel.scale(0.18)), 0.055 + 0.04 * norm,
                                1.0f, 1.0f, 0.90f, dropA);
                        drawSoftBokehStar(vc, mat, d2, 0.07 + 0.04 * norm, 1.0f, 0.98f, 0.76f, dropA * 0.82f);
                    }
                }

                // Stage 4: hand-held sphere swells then becomes release sun
                if (t >= 23.1) {
                    // From 23.1 seconds, cu grows the sphere radius from 1 to 5.2 + 5.5·norm and
                    // the ring from 1.5 to 11 + 12·norm. Their alpha flashes in by 23.42 and fades
                    // out over 23.85 to 24.9.
                    double cu = smooth(t, 23.1, 24.5);
                    float ca = (float) (smooth(t, 23.1, 23.42) * (1.0 - smooth(t, 23.85, 24.9)));
                    Vec3 cHub = hiltCenter.add(0.0, triH * 0.38, 0.0);
                    drawSphere(vc, mat, cHub, lerp(1.0, 5.2 + 5.5 * norm, cu), 20, 34, 1.0f, 1.0f, 0.92f, ca * 0.96f);
                    drawGlowingRing(vc, mat, cHub, fwd, lerp(1.5, 11.0 + 12.0 * norm, cu), 0.85 + 0.9 * norm, 56,
                            1.0f, 0.97f, 0.72f, ca * 0.96f);
                    drawSharpLensSlit(vc, mat, cHub, right, up, 16.0 + 18.0 * norm, 0.55 + 0.45 * norm,
                            1.0f, 0.99f, 0.82f, ca * 0.99f);
                }
            }
        }

        //  5. Release burst + golden-light column + orb (24.5 -> 33.7)
        if (t >= 24.5 && t < 33.7) {
            // Pillar height rises with pillarU from 24.5 to 26.1 seconds; norm 0.5 gives a full
            // height of 36 + 31 = 67 blocks above pillarBase.
            double pillarU = smooth(t, 24.5, 26.1);
            float pA = (float) (pillarU * (1.0 - smooth(t, 32.6, 33.7)));
            double skyH = (36.0 + 62.0 * norm) * pillarU;
            Vec3 pillarBase = o.add(0, 2.2, 0);
            Vec3 pillarTop = pillarBase.add(0, skyH, 0);

            // Column: white core -> gold mantle -> amber shell
            double pCoreR = 0.38 + 0.85 * norm;
            // pCoreR is the base radius for the three column layers, the cross-wings and the flare
            // reach. Each layer widens toward the top, since its base radius is the first argument
            // and its top radius the second.
            drawTaperedBeam(vc, mat, pillarBase, pillarTop, pCoreR * 0.85, pCoreR * 1.35, 18,
                    1.0f, 1.0f, 0.94f, pA * 0.99f);
            drawTaperedBeam(vc, mat, pillarBase, pillarTop, pCoreR * 1.90, pCoreR * 2.80, 18,
                    1.0f, 0.90f, 0.24f, pA * 0.78f);
            drawTaperedBeam(vc, mat, pillarBase, pillarTop, pCoreR * 3.10, pCoreR * 4.40, 16,
                    1.0f, 0.68f, 0.08f, pA * 0.36f);

            // Flickering saw-tooth needles along the pillar
            int sawTeeth = (int) Math.round(22 + 16 * norm);
            for (int st = 0; st < sawTeeth; st++) {
                // Teeth sit from 8% up to just under 74% of the pillar height, evenly spaced by
                // index.
                double f = 0.08 + 0.66 * ((double) st / sawTeeth);
                // flicker swings quickly between 0.10 and 1.0, so tooth reach pulses from frame to
                // frame. Even teeth point along +right, odd ones along −right.
                double flicker = 0.55 + 0.45 * Math.sin(t * 28.0 + st * 4.7);
                double sideSign = (st % 2 == 0) ? 1.0 : -1.0;
                double reach = pCoreR * (3.2 + (st % 4) * 2.0) * flicker * (0.65 + 0.55 * f);
                Vec3 sBase = pillarBase.add(0.0, skyH * f, 0.0);
                Vec3 sTip = sBase.add(right.scale(sideSign * reach))
                        .add(fwd.scale(Math.sin(st * 2.3) * reach * 0.25));
                boolean hot = (st % 3 == 0);
                drawSmoothCapsule(vc, mat, sBase, sTip, 0.24 + 0.20 * norm,
                        1.0f, hot ? 0.99f : 0.88f, hot ? 0.86f : 0.22f, pA * 0.88f);
            }

            // Cross-wings near pillar mid-height
            Vec3 crossHub = pillarBase.add(0.0, skyH * 0.74, 0.0);
            // Wing span grows with pillarU; norm 0.5 gives 35 blocks to each side at full size.
            double crossSpan = (18.0 + 34.0 * norm) * pillarU;
            // Six tapered beams form the cross. Two bright ones run along ±right, two wider and
            // dimmer ones are 12% longer, and two run along ±forward at 72% of the span.
            drawTaperedBeam(vc, mat, crossHub, crossHub.subtract(right.scale(crossSpan)),
                    pCoreR * 1.55, 0.04, 16, 1.0f, 0.99f, 0.86f, pA * 0.96f);
            drawTaperedBeam(vc, mat, crossHub, crossHub.add(right.scale(crossSpan)),
                    pCoreR * 1.55, 0.04, 16, 1.0f, 0.99f, 0.86f, pA * 0.96f);
            drawTaperedBeam(vc, mat, crossHub, crossHub.subtract(right.scale(crossSpan * 1.12)),
                    pCoreR * 2.80, 0.06, 16, 1.0f, 0.84f, 0.18f, pA * 0.54f);
            drawTaperedBeam(vc, mat, crossHub, crossHub.add(right.scale(crossSpan * 1.12)),
                    pCoreR * 2.80, 0.06, 16, 1.0f, 0.84f, 0.18f, pA * 0.54f);
            drawTaperedBeam(vc, mat, crossHub, crossHub.subtract(fwd.scale(crossSpan * 0.72)),
                    pCoreR * 1.25, 0.04, 14, 1.0f, 0.92f, 0.36f, pA * 0.72f);
            drawTaperedBeam(vc, mat, crossHub, crossHub.add(fwd.scale(crossSpan * 0.72)),
                    pCoreR * 1.25, 0.04, 14, 1.0f, 0.92f, 0.36f, pA * 0.72f);

            // Pulsing orb with tilted ring and flares
            Vec3 orbPos = pillarBase.add(0.0, skyH * 0.72, 0.0);
            // Orb radius grows with pillarU and pulses by ±6% at 22 radians per second. Nested
            // spheres at 68%, 96% and 124% of it form the core, mantle and shell.
            double orbR = (2.2 + 3.8 * norm) * pillarU * (1.0 + 0.06 * Math.sin(t * 22.0));
            drawSphere(vc, mat, orbPos, orbR * 0.68, 22, 36, 1.0f, 1.0f, 0.92f, pA * 0.99f);
            drawSphere(vc, mat, orbPos, orbR * 0.96, 22, 36, 1.0f, 0.76f, 0.14f, pA * 0.82f);
            drawSphere(vc, mat, orbPos, orbR * 1.24, 20, 32, 1.0f, 0.38f, 0.04f, pA * 0.44f);
            // The ring is tilted toward forward and up and shifted off the orb's centre.
            Vec3 ringTiltNorm = fwd.scale(0.84).add(right.scale(-0.34)).add(0.0, 0.42, 0.0).normalize();
            Vec3 ringOff = orbPos.add(right.scale(orbR * 0.24)).add(0.0, orbR * 0.18, 0.0);
            drawGlowingRing(vc, mat, ringOff, ringTiltNorm, orbR * 1.38, 0.26 + 0.22 * norm, 60,
                    1.0f, 0.94f, 0.36f, pA * 0.94f);
            // Four flares sit at angles 2.0 to 2.78 radians in the right/up plane. Each starts
            // inside the orb at 70% of its radius and reaches 1.95 to 2.61 times it.
            for (int f = 0; f < 4; f++) {
                double fang = 2.0 + f * 0.26;
                Vec3 fDir = right.scale(Math.cos(fang)).add(up.scale(Math.sin(fang))).normalize();
                drawSmoothCapsule(vc, mat, orbPos.add(fDir.scale(orbR * 0.70)), orbPos.add(fDir.scale(orbR * (1.95 + f * 0.22))),
                        0.24 + 0.16 * norm, 1.0f, 0.97f, 0.62f, pA * 0.88f);
            }

            // Light curtain + piercing rays
            int curtainCols = (int) Math.round(14 + 10 * norm);
            // poolR is the radius of the ground ring. ((col·3) % 5) / 4 places the curtain columns
            // between 55% and 103% of it.
            double poolR = 7.5 + 10.5 * norm;
            drawGlowingRing(vc, mat, o.add(0, 0.18, 0), up, poolR, 1.4 + 1.4 * norm, 52,
                    1.0f, 0.96f, 0.62f, pA * 0.58f);
            for (int col = 0; col < curtainCols; col++) {
                double ang = PI2 * col / curtainCols + t * 0.14;
                double rDist = poolR * (0.55 + 0.48 * ((col * 3) % 5) / 4.0);
                double cH = (12.0 + (col % 4) * 7.5) * (0.65 + 0.55 * norm);
                Vec3 cBot = o.add(Math.cos(ang) * rDist, 0.20, Math.sin(ang) * rDist);
                drawTaperedBeam(vc, mat, cBot, cBot.add(0, cH, 0), 0.34 + 0.28 * norm, 0.08, 6,
                        1.0f, 0.95f, 0.52f, pA * 0.32f);
            }
            // Six fixed rays leave from 1.6 above the origin at two alternating elevations; unlike
            // the curtain, they do not turn with t.
            for (int br = 0; br < 6; br++) {
                double ang = PI2 * br / 6.0 + 0.35;
                double el = 0.22 + (br % 2) * 0.36;
                Vec3 bDir = new Vec3(Math.cos(ang) * Math.cos(el), Math.sin(el), Math.sin(ang) * Math.cos(el)).normalize();
                drawTaperedBeam(vc, mat, o.add(0, 1.6, 0), o.add(0, 1.6, 0).add(bDir.scale(10.0 + 14.0 * norm)),
                        0.32 + 0.24 * norm, 0.02, 6, 1.0f, 1.0f, 0.90f, pA * 0.90f);
            }

            // Unified slash surge
            if (t >= 30.5) {
                // The surge fades in over 30.5 to 31.1 seconds and out over 33.2 to 33.7. wu grows
                // the arcs from 70% to full radius.
                double wu = smooth(t, 30.5, 33.4);
                float wa = (float) (smooth(t, 30.5, 31.1) * (1.0 - smooth(t, 33.2, 33.7)));
                for (int arc = 0; arc < 3; arc++) {
                    double rArc = (2.6 + arc * 1.4) * (0.75 + 0.45 * norm) * (0.7 + 0.3 * wu);
                    // The arcs sweep around −beamDir in the beamDir/slashUp plane with a fixed
                    // start angle and span. Each further arc is larger and 0.20 less opaque.
                    drawVerticalSlashArc(vc, mat, o.add(0, 1.6, 0), beamDir.scale(-1.0), slashUp, rArc,
                            0.28 + 0.20 * norm, -1.319468914507713, 2.638937829015426, 24,
                            1.0f, (arc == 0) ? 0.99f : 0.88f, (arc == 0) ? 0.88f : 0.32f, wa * (0.86f - arc * 0.20f));
                }
                // 24 streaks run along the beam direction from −7 to +9 blocks, looping 2.2 times
                // per second. lat and h place them in seven lanes and six heights.
                for (int sp = 0; sp < 24; sp++) {
                    double f = (t * 2.2 + sp * 0.0417) % 1.0;
                    double lat = ((sp % 7) - 3.0) * (1.2 + 0.8 * norm);
                    double h = 0.5 + (sp % 6) * (0.7 + 0.4 * norm);
                    double along = lerp(-7.0, 9.0, f);
                    Vec3 p0 = o.add(beamDir.scale(along)).add(right.scale(lat)).add(0, h, 0);
                    Vec3 p1 = p0.add(beamDir.scale(2.6 + (sp % 3) * 1.4));
                    float la = wa * (float) Math.sin(f * Math.PI);
                    drawSmoothCapsule(vc, mat, p0, p1, 0.055 + 0.030 * norm,
                            1.0f, 1.0f, 0.94f, la * 0.96f);
                    drawSmoothCapsule(vc, mat, p0, p1, 0.14 + 0.07 * norm,
                            1.0f, 0.82f, 0.18f, la * 0.48f);
                }
            }
        }

        //  6. Main beam from the muzzle to the impact point (33.5 -> 41.4)
        if (t >= 33.5 && t < 41.4) {
            // Beam alpha rises over only 0.42 seconds while the length grows over 0.9 seconds, so
            // the beam is visible before it reaches full length.
            double beamStart = smooth(t, 33.5, 33.92);
            double beamFade = 1.0 - smooth(t, 40.0, 41.4);
            float a = (float) (beamStart * beamFade);
            double curLen = cast.beamLength * smooth(t, 33.5, 34.4);
            Vec3 beamTip = muzzle.add(beamDir.scale(curLen));
            // The reference axis is world up unless the beam is within about 18 degrees of
            // vertical, in which case it is the x axis. This keeps the cross product from
            // collapsing, so bu and bv form an orthonormal pair perpendicular to the beam.
            Vec3 ref = Math.abs(beamDir.y) < 0.95 ? up : new Vec3(1, 0, 0);
            Vec3 bu = beamDir.cross(ref).normalize();
            Vec3 bv = beamDir.cross(bu).normalize();

            // Ground swirl at the caster's feet
            for (int wIdx = 0; wIdx < 4; wIdx++) {
                // Four ground ribbons with equal phase steps spin at 7.2 radians per second.
                float ph = (float) (t * 7.2 + wIdx * 1.5707963705062866);
                drawHelicalRibbon(vc, mat, o.add(0, 0.1, 0), o.add(0, 2.2, 0), 1.1, 1.8, 1.2, ph, 0.18, 20,
                        0.68f, 0.98f, 1.0f, a * 0.72f);
            }

            // Launch slashes and muzzle fans
            if (t < 35.4) {
                // Launch slashes open with su over 33.5 to 34.25 seconds. Each arc's span is its
                // fixed maximum times su, so the arcs sweep out from their start angle.
                double su = smooth(t, 33.5, 34.25);
                float sa = (float) (smooth(t, 33.5, 33.68) * (1.0 - smooth(t, 34.35, 35.4)));
                drawVerticalSlashArc(vc, mat, o.add(0, 1.85, 0), beamDir, slashUp, 4.2 + 5.2 * norm,
                        1.1 + 1.4 * norm, -1.413716694115407, 2.1362830044410597 * su, 28,
                        1.0f, 1.0f, 0.92f, sa * 0.99f);
                drawVerticalSlashArc(vc, mat, o.add(0, 1.85, 0), beamDir, slashUp, 5.2 + 6.4 * norm,
                        1.3 + 1.6 * norm, -1.413716694115407, 2.0106192982974678 * su, 28,
                        1.0f, 0.78f, 0.16f, sa * 0.88f);
                drawVerticalSlashArc(vc, mat, o.add(0, 1.85, 0), beamDir, slashUp, 6.4 + 7.6 * norm,
                        0.9 + 1.2 * norm, -1.413716694115407, 1.82212373908208 * su, 24,
                        1.0f, 0.36f, 0.05f, sa * 0.68f);
                // Ten fans surround the muzzle. Each capsule starts 1.1 out from the muzzle and
                // ends 5.2, 9.7 or 14.2 along the beam, pushed outward as su grows.
                for (int f = 0; f < 10; f++) {
                    double ang = PI2 * f / 10.0 + 0.15;
                    Vec3 radial = bu.scale(Math.cos(ang)).add(bv.scale(Math.sin(ang)));
                    Vec3 p0 = muzzle.add(radial.scale(1.1));
                    Vec3 p1 = muzzle.add(beamDir.scale(5.2 + (f % 3) * 4.5)).add(radial.scale((4.2 + 6.5 * norm) * su));
                    drawSmoothCapsule(vc, mat, p0, p1, 0.44 + 0.38 * norm,
                            1.0f, (f % 2 == 0) ? 0.96f : 0.66f, (f % 2 == 0) ? 0.58f : 0.12f, sa * 0.88f);
                }
            }

            // Muzzle rings and flare
            double coreStart = 1.0 + 1.9 * norm;
            // coreStart and coreEnd are the beam radii at the muzzle and at the tip, and the
            // torrents, helices, cones and streaks all scale from them. norm 0.5 gives 1.95 and
            // 5.8.
            double coreEnd = 2.6 + 6.4 * norm;
            for (int mr = 0; mr < 3; mr++) {
                // Three rings are stepped along the beam, each larger than the last and pulsing by
                // ±8% at 24 radians per second. Colour and alpha fall from ring to ring.
                double mrR = coreStart * (1.8 + mr * 1.15) * (1.0 + 0.08 * Math.sin(t * 24.0 + mr));
                drawGlowingRing(vc, mat, muzzle.add(beamDir.scale(0.8 + mr * 1.4)), beamDir, mrR, 0.55 + 0.45 * norm, 52,
                        1.0f, (mr == 0) ? 0.98f : (mr == 1) ? 0.8f : 0.42f, (mr == 0) ? 0.78f : (mr == 1) ? 0.18f : 0.05f,
                        a * (0.94f - mr * 0.18f));
            }
            // The flare is centred on the muzzle, with its forward slit along the beam.
            drawAnamorphicCross(vc, mat, muzzle, beamDir, right, up, 8.5 + 12.0 * norm, 4.5 + 6.5 * norm,
                    1.0f, 0.94f, 0.56f, a * 0.95f);

            // Layered beam body: white core -> gold -> amber
            drawContouredWaveTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen, coreStart * 0.95, coreEnd * 0.92,
                    t, 36, 36, 1.0f, 1.0f, 0.93f, a * 0.99f);
            // This layer and the next are wider and fainter than the core layer above. The three
            // run their waves at time rates of 1, 1.15 and 0.85, so the ripples do not line up.
            drawContouredWaveTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen, coreStart * 1.58, coreEnd * 1.52,
                    t * 1.15, 36, 36, 1.0f, 0.84f, 0.2f, a * 0.84f);
            drawContouredWaveTorrent(vc, mat, muzzle, beamDir, bu, bv, curLen, coreStart * 2.12, coreEnd * 2.02,
                    t * 0.85, 30, 32, 1.0f, 0.38f, 0.05f, a * 0.46f);

            // Counter-rotating helices around the beam
            int pairs = sword ? 4 : 3;
            // Each pair has one helix with +3.6 turns and a rising phase and one with −3.6 turns
            // and a falling phase, so the two spin in opposite directions.
            for (int h = 0; h < pairs; h++) {
                double basePhase = h * (PI2 / pairs);
                drawHelicalRibbon(vc, mat, muzzle, beamTip, coreStart * 1.65, coreEnd * 1.62, 3.6,
                        (float) (t * 11.5 + basePhase), 0.65 + 0.95 * norm, 96,
                        1.0f, 0.98f, 0.78f, a * 0.9f);
                drawHelicalRibbon(vc, mat, muzzle, beamTip, coreStart * 1.72, coreEnd * 1.7, -3.6,
                        (float) (-t * 10.2 + basePhase + 0.45), 0.72 + 1.05 * norm, 96,
                        1.0f, 0.74f, 0.14f, a * 0.82f);
            }

            // Shock cones travelling along the beam
            int rings = (int) Math.round(7 + 6 * norm);
            for (int cIdx = 0; cIdx < rings; cIdx++) {
                // Cones travel from muzzle to tip twice per second. Their radius follows the
                // muzzle-to-tip range, and sin(frac·π) peaks their alpha at mid-beam.
                double frac = (t * 2.0 + (double) cIdx / rings) % 1.0;
                double d = frac * curLen;
                Vec3 rFront = muzzle.add(beamDir.scale(d));
                double rF = lerp(coreStart * 1.75, coreEnd * 1.78, frac);
                double rB = lerp(coreStart * 2.45, coreEnd * 2.55, frac);
                float ra = (float) (Math.sin(frac * Math.PI) * a * 0.78);
                // The Mach cone is drawn straight through ShaderCompatRenderTypes with the shared
                // frame normal, as no local wrapper exists for it.
                ShaderCompatRenderTypes.drawVolumetricMachCone(vc, mat, frameNx, frameNy, frameNz, rFront, beamDir, bu,
                        bv, rF, rB, 8.0, 32, 1.0f, 0.96f, 0.68f, 1.0f, 0.78f, 0.16f, ra * 0.74f);
                drawGlowingRing(vc, mat, rFront, beamDir, rF * 1.04, 0.45 + 0.55 * norm, 40,
                        1.0f, 0.98f, 0.76f, ra * 0.9f);
            }

            // Spiralling streaks
            int streakCount = (int) Math.round(32 + 32 * norm);
            // Streaks ride along the beam 1.55 times per second at a radius that grows from muzzle
            // to tip. g % 3 adds up to 2.8 blocks of extra radius and of length.
            for (int g = 0; g < streakCount; g++) {
                double frac = (t * 1.55 + (double) g / streakCount) % 1.0;
                double d = frac * curLen;
                double ang = g * 2.399 + t * 2.6;
                double rad = lerp(coreStart * 1.9, coreEnd * 2.2, frac) + (g % 3) * 1.4;
                Vec3 p = muzzle.add(beamDir.scale(d)).add(bu.scale(Math.cos(ang) * rad))
                        .add(bv.scale(Math.sin(ang) * rad));
                float ga = (float) (Math.sin(frac * Math.PI) * a * 0.95);
                drawSmoothCapsule(vc, mat, p.subtract(beamDir.scale(2.8 + (g % 3) * 1.4)), p, 0.08 + 0.06 * norm,
                        1.0f, (g % 3 == 0) ? 1.0f : 0.84f, (g % 3 == 0) ? 0.88f : 0.22f, ga);
            }
        }

        //  7. Impact: lashes, detonation column, aftermath (36.3 -> 46.4)
        if (t >= 36.3 && t < 46.4) {
            // Bezier lashes bursting out of the impact point
            if (t < 40.8) {
                // Lashes open with whipU over 36.3 to 38.4 seconds and fade out over 39.0 to 40.8.
                double whipU = smooth(t, 36.3, 38.4);
                float whipA = (float) (smooth(t, 36.3, 36.6) * (1.0 - smooth(t, 39.0, 40.8)));
                int lashes = (int) Math.round(12 + 8 * norm);
                for (int l = 0; l < lashes; l++) {
                    double az = PI2 * l / lashes + 0.21 * (l % 3) + t * 0.18;
                    double reach = (16.0 + 26.0 * norm) * whipU * (0.78 + (l % 3) * 0.16);
                    double archH = (12.0 + 22.0 * norm) * whipU * (0.72 + (l % 4) * 0.18);
                    Vec3 rDir = new Vec3(Math.cos(az), 0.0, Math.sin(az));
                    // tang bends each lash sideways by 42% of its reach, alternating direction
                    // with index parity.
                    Vec3 tang = new Vec3(-Math.sin(az), 0.0, Math.cos(az))
                            .scale(((l % 2 == 0) ? 1.0 : -1.0) * reach * 0.42);
                    // The four control points rise high, then drop close to the ground far out, so
                    // each lash arches like a whip from just above the impact point.
                    Vec3 p0 = impactPos.add(0, 1.5, 0);
                    Vec3 p1 = p0.add(rDir.scale(reach * 0.35)).add(tang.scale(0.55)).add(0.0, archH * 0.85, 0.0);
                    Vec3 p2 = p0.add(rDir.scale(reach * 0.82)).add(tang).add(0.0, archH * 0.95, 0.0);
                    Vec3 p3 = p0.add(rDir.scale(reach * 1.15)).add(tang.scale(0.6)).add(0.0, archH * 0.22, 0.0);
                    drawCurvedBezierPetal(vc, mat, p0, p1, p2, p3, 0.38 + 0.45 * norm, 18,
                            1.0f, (l % 3 == 0) ? 1.0f : 0.94f, (l % 3 == 0) ? 0.94f : 0.62f, whipA * 0.95f);
                }
            }

            // Detonation: dome, smoke puffs, shock rings, sky column, cloud cap, comets
            if (t < 43.3) {
                // riseU grows the column and dome over 36.35 to 37.65 seconds; thinU later narrows
                // the column between 39.4 and 42.6.
                double riseU = smooth(t, 36.35, 37.65);
                double thinU = smooth(t, 39.4, 42.6);
                float detA = (float) (smooth(t, 36.35, 36.68) * (1.0 - smooth(t, 41.6, 43.3)));
                double colH = (44.0 + 58.0 * norm) * riseU;
                // The column leans slightly forward from vertical, and skyTop is where the cloud
                // cap is centred.
                Vec3 pillarAxis = up.scale(0.987).add(fwd.scale(0.16)).normalize();
                Vec3 skyTop = impactPos.add(pillarAxis.scale(colH));
                double domeR = (7.5 + 15.5 * norm) * riseU;
                drawUpperHemisphere(vc, mat, impactPos.add(0, 0.2, 0), domeR * 0.68, 12, 28,
                        1.0f, 1.0f, 0.92f, detA * 0.96f);
                drawUpperHemisphere(vc, mat, impactPos.add(0, 0.2, 0), domeR * 0.96, 12, 28,
                        1.0f, 0.8f, 0.18f, detA * 0.72f);
                drawUpperHemisphere(vc, mat, impactPos.add(0, 0.2, 0), domeR * 1.24, 10, 24,
                        1.0f, 0.42f, 0.05f, detA * 0.34f);
                // Smoke puffs sit on a ring inside the dome, and their alpha drops by up to 35% as
                // thinU grows.
                int puffs = (int) Math.round(10 + 6 * norm);
                for (int p = 0; p < puffs; p++) {
                    double ang = PI2 * p / puffs + t * 0.08;
                    double rad = domeR * (0.62 + 0.34 * ((p % 3) / 2.0)) * (0.85 + 0.25 * riseU);
                    double puffR = (2.8 + 4.2 * norm) * (0.75 + (p % 3) * 0.22);
                    Vec3 pPos = impactPos.add(Math.cos(ang) * rad, puffR * 0.55 + (p % 2) * 1.6, Math.sin(ang) * rad);
                    drawSphere(vc, mat, pPos, puffR, 10, 16, 1.0f, 0.86f, 0.58f,
                            detA * 0.38f * (1.0f - 0.35f * (float) thinU));
                }
                for (int mr = 0; mr < 3; mr++) {
                    // Three shock rings cycle outward from 0.9 to 3.1 times domeR about every 2.1
                    // seconds. They are a third of a cycle apart, each at its own height.
                    double mf = (t * 0.48 + mr / 3.0) % 1.0;
                    double mRad = lerp(domeR * 0.9, domeR * 3.1, mf);
                    float ma = detA * (float) Math.sin(mf * Math.PI) * 0.46f;
                    drawGlowingRing(vc, mat, impactPos.add(0, 2.2 + mr * 2.8, 0), up, mRad, 2.6 + 3.2 * norm, 56,
                            1.0f, 0.92f, 0.68f, ma);
                }
                // widthMul narrows the column to 24% as thinU reaches 1, and the lightning jitter
                // and helix widths shrink with it.
                double widthMul = lerp(1.0, 0.24, thinU);
                double pilCore = (2.1 + 4.4 * norm) * widthMul;
                drawTaperedBeam(vc, mat, impactPos, skyTop, pilCore * 0.58, pilCore * 0.85, 20,
                        1.0f, 1.0f, 0.94f, detA * 0.99f);
                drawTaperedBeam(vc, mat, impactPos, skyTop, pilCore * 1.28, pilCore * 1.72, 20,
                        1.0f, 0.84f, 0.16f, detA * 0.88f);
                drawTaperedBeam(vc, mat, impactPos, skyTop, pilCore * 2.05, pilCore * 2.55, 18,
                        1.0f, 0.38f, 0.04f, detA * 0.5f);
                // Math.floor(t·14) changes the seed only in steps of 1/14 second rather than on
                // every frame.
                drawJaggedArc(vc, mat, impactPos.add(0, 2.0, 0), skyTop,
                        (0.75 + 1.45 * norm) * (0.45 + 0.55 * widthMul), 14, Math.floor(t * 14.0),
                        1.0f, 1.0f, 0.94f, detA * 0.98f);
                for (int sr = 0; sr < 2; sr++) {
                    drawHelicalRibbon(vc, mat, impactPos.add(0, 2.0, 0), skyTop, pilCore * 1.6, pilCore * 2.1, 3.2,
                            (float) (t * 6.5 + sr * Math.PI), 0.65 + 0.85 * norm * widthMul, 54,
                            1.0f, (sr == 0) ? 0.94f : 0.54f, (sr == 0) ? 0.42f : 0.06f, detA * 0.72f);
                }
                // The cap appears at 37.0 seconds, growing from radius 8 and zero thickness. Its
                // alpha is multiplied by detA, so it fades with the rest of the detonation.
                if (t >= 37.0) {
                    double capU = smooth(t, 37.0, 39.2);
                    float capA = detA * (float) smooth(t, 37.0, 37.7);
                    double capR = lerp(8.0, 26.0 + 34.0 * norm, capU);
                    double capThick = (3.4 + 4.8 * norm) * capU;
                    drawLenticularCloudCap(vc, mat, skyTop, capR, capThick, capA);
                }
                // Each comet follows its own fixed Bézier arc, out from the dome and down to the
                // ground, looping about every 2.2 seconds.
                int comets = (int) Math.round(14 + 14 * norm);
                for (int c = 0; c < comets; c++) {
                    double f = (t * 0.46 + (double) c / comets) % 1.0;
                    double az = c * 2.399 + 0.4;
                    double outR = (10.0 + 18.0 * norm) * (0.75 + (c % 3) * 0.22);
                    double apexY = (14.0 + 22.0 * norm) * (0.75 + (c % 4) * 0.16);
                    Vec3 cDir = new Vec3(Math.cos(az), 0.0, Math.sin(az));
                    Vec3 p0 = impactPos.add(cDir.scale(domeR * 0.5)).add(0.0, 3.0, 0.0);
                    Vec3 p1 = impactPos.add(cDir.scale(outR * 0.55)).add(0.0, apexY, 0.0);
                    Vec3 p2 = impactPos.add(cDir.scale(outR * 1.15)).add(0.0, apexY * 0.72, 0.0);
                    Vec3 p3 = impactPos.add(cDir.scale(outR * 1.55)).add(0.0, 0.5, 0.0);
                    // The tail trails 0.22 of the curve parameter behind the head. Early in each
                    // loop it is clamped to 0, so the comet starts out shorter.
                    double fTail = Math.max(0.0, f - 0.22);
                    Vec3 posHead = evalCubicBezier(p0, p1, p2, p3, f);
                    Vec3 posMid = evalCubicBezier(p0, p1, p2, p3, (f + fTail) * 0.5);
                    Vec3 posTail = evalCubicBezier(p0, p1, p2, p3, fTail);
                    float ca = detA * (float) Math.sin(f * Math.PI);
                    if (ca > 0.02f) {
                        double cr = (0.14 + 0.14 * norm) * (0.75 + (c % 2) * 0.35);
                        // Two tapered segments make each comet: a dim tail widening toward the
                        // middle, and a bright head narrowing to 35% at the front.
                        drawTaperedBeam(vc, mat, posTail, posMid, 0.02, cr, 5, 1.0f, 0.54f, 0.08f, ca * 0.78f);
                        drawTaperedBeam(vc, mat, posMid, posHead, cr, cr * 0.35, 5, 1.0f, 0.94f, 0.48f, ca * 0.96f);
                    }
                }
            }

            // Sparks spiralling off the hand when the cast destroys on release
            if (cast.destroysOnCast && t >= 36.4 && t < 38.8) {
                // Drawn only for casts flagged destroysOnCast: 22 sparks spiral outward and upward
                // from the hand position as su grows.
                double su = smooth(t, 36.4, 38.6);
                float sa = (float) (smooth(t, 36.4, 36.65) * (1.0 - smooth(t, 37.8, 38.8)));
                Vec3 handPos = o.add(fwd.scale(0.8)).add(0.0, 1.45, 0.0);
                for (int k = 0; k < 22; k++) {
                    double ang = k * 2.399 + t * 1.8;
                    Vec3 p = handPos.add(Math.cos(ang) * (0.4 + su * 3.4), su * (1.2 + (k % 3) * 0.8),
                            Math.sin(ang) * (0.4 + su * 3.4));
                    drawSoftBokehStar(vc, mat, p, 0.13 * (1.0 - su * 0.5), 1.0f, 0.72f, 0.2f, sa * 0.96f);
                }
            }

            // Post-fire remnant (41.6 -> 46.4)
            if (t >= 41.6) {
                // The remnant fades in over 41.6 to 42.6 seconds and out over 45.2 to 46.4.
                // Everything in it is skipped while afterA is at most 0.01.
                float afterA = (float) (smooth(t, 41.6, 42.6) * (1.0 - smooth(t, 45.2, 46.4)));
                if (afterA > 0.01f) {
                    Vec3 starPos = impactPos.add(0, 4.0 + 3.0 * norm, 0);
                    double wR = 9.0 + 12.0 * norm;
                    drawUpperHemisphere(vc, mat, impactPos.add(0, 0.2, 0), wR * 0.78, 18, 38,
                            1.0f, 0.96f, 0.74f, afterA * 0.34f);
                    // Twelve wind ribbons are stacked upward around the impact point. Alternate
                    // ribbons spin the other way, and each covers the same fixed arc.
                    for (int w = 0; w < 12; w++) {
                        double h = 1.2 + w * (1.1 + 0.7 * norm);
                        double spin = t * 0.55 * ((w % 2 == 0) ? 1.0 : -1.0) + w * 0.95;
                        drawOrbitingWindRibbon(vc, mat, impactPos.add(0, h, 0), wR * (0.68 + (w % 4) * 0.18),
                                spin, 2.57610597594363, 0.38 + (w % 3) * 0.24,
                                0.45, t * 1.4 + w, 24, 1.0f, 0.98f, 0.84f, afterA * 0.56f);
                    }
                    drawSharpLensSlit(vc, mat, starPos, right, up, 16.0 + 20.0 * norm, 0.42 + 0.32 * norm,
                            1.0f, 0.99f, 0.84f, afterA * 0.96f);
                    drawAnamorphicCross(vc, mat, starPos, fwd, right, up, 10.0 + 14.0 * norm, 5.0 + 6.5 * norm,
                            1.0f, 0.96f, 0.68f, afterA * 0.92f);
                    drawSphere(vc, mat, starPos, 1.4 + 1.4 * norm, 16, 26, 1.0f, 0.99f, 0.90f, afterA * 0.90f);
                    // 48 motes rise in loops of about 3.8 seconds, staggered across the loop by m
                    // × 0.0208.
                    for (int m = 0; m < 48; m++) {
                        double life = (t * 0.26 + m * 0.0208) % 1.0;
                        double ang = m * 2.399 + t * 0.14;
                        double rad = (3.5 + (m % 7) * 3.8) * (0.65 + 0.55 * norm);
                        double y = 0.5 + life * (13.0 + 10.0 * norm);
                        Vec3 p = impactPos.add(Math.cos(ang) * rad, y, Math.sin(ang) * rad);
                        drawSoftBokehStar(vc, mat, p, 0.18 + (m % 3) * 0.09, 1.0f, 0.94f, 0.52f,
                                afterA * (float) Math.sin(life * Math.PI) * 0.94f);
                    }
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  GLSL shared helpers — forward-pass adaptations
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Forged blade: crossguard, diamond cross-section core with a glow shell,
     * a bright centre line and wisps spiralling along the blade.
     */
    private static void drawForgedExcaliburBlade(VertexConsumer vc, Matrix4f mat, Vec3 grip, Vec3 dir, Vec3 rightHint,
                                                 double length, double halfW, boolean sword, float alpha, double t) {
        if (alpha <= 0.01f) return;
        // Removing rightHint's component along dir leaves a flat axis perpendicular to the blade.
        // If rightHint is nearly parallel to dir, dir × up is used instead.
        Vec3 flatAxis = rightHint.subtract(dir.scale(rightHint.dot(dir)));
        if (flatAxis.lengthSqr() < 1e-4) flatAxis = dir.cross(new Vec3(0, 1, 0));
        flatAxis = flatAxis.normalize();
        // thickAxis is perpendicular to both, so the diamond cross-section is built on an
        // orthonormal frame.
        Vec3 thickAxis = dir.cross(flatAxis).normalize();
        // The crossguard spans 3.4 × halfW to each side and is centred 0.18 along the blade from
        // the grip.
        double guardLen = halfW * 3.4;
        Vec3 guardCenter = grip.add(dir.scale(0.18));

        drawTaperedBeam(vc, mat, guardCenter.subtract(flatAxis.scale(guardLen)), guardCenter.add(flatAxis.scale(guardLen)),
                halfW * 0.34, halfW * 0.34, 8, 1.0f, 0.94f, 0.44f, alpha * 0.92f);
        drawSoftBokehStar(vc, mat, guardCenter, halfW * 1.4, 1.0f, 1.0f, 0.88f, alpha * 0.95f);

        // The blade is a straight diamond section up to the shoulder at 78% of its length, then a
        // pyramid tip. At the shoulder, width narrows to 78% and thickness to 0.24 / 0.34 of their
        // base values.
        Vec3 shoulder = grip.add(dir.scale(length * 0.78));
        Vec3 tip = grip.add(dir.scale(length));
        double w0 = halfW;
        double w1 = halfW * 0.78;
        double th0 = halfW * 0.34;
        double th1 = halfW * 0.24;

        // Draw order is the core section and tip, then the bright centre line, then a larger and
        // dimmer shell over the same section. The shell is roughly 1.4 to 1.55 times the size, and
        // its tip reaches 0.38 past the core tip.
        drawDiamondBladeSegment(vc, mat, guardCenter, shoulder, flatAxis, thickAxis,
                w0 * 0.72, th0 * 0.75, w1 * 0.72, th1 * 0.75,
                1.0f, 1.0f, 0.93f, alpha * 0.98f);
        drawDiamondBladeTip(vc, mat, shoulder, tip, flatAxis, thickAxis,
                w1 * 0.72, th1 * 0.75, 1.0f, 1.0f, 0.93f, alpha * 0.98f);

        drawSmoothCapsule(vc, mat, guardCenter.add(dir.scale(0.12)), tip.subtract(dir.scale(0.10)),
                halfW * 0.16, 1.0f, 1.0f, 0.98f, alpha * 0.99f);

        drawDiamondBladeSegment(vc, mat, guardCenter, shoulder, flatAxis, thickAxis,
                w0 * 1.38, th0 * 1.55, w1 * 1.34, th1 * 1.48,
                1.0f, sword ? 0.86f : 0.74f, sword ? 0.18f : 0.10f, alpha * 0.66f);
        drawDiamondBladeTip(vc, mat, shoulder, tip.add(dir.scale(0.38)), flatAxis, thickAxis,
                w1 * 1.34, th1 * 1.48, 1.0f, sword ? 0.86f : 0.74f, sword ? 0.18f : 0.10f, alpha * 0.66f);

        // Wisps spiral from the guard to the tip over two turns, narrowing from 1.25 to 0.35 ×
        // halfW. Their phases are spread evenly and advance with t.
        int wisps = sword ? 4 : 3;
        for (int i = 0; i < wisps; i++) {
            float ph = (float) (t * 6.8 + i * (PI2 / wisps));
            drawHelicalRibbon(vc, mat, guardCenter, tip, halfW * 1.25, halfW * 0.35, 2.0, ph, halfW * 0.55, 24,
                    1.0f, (i % 2 == 0) ? 0.98f : 0.68f, (i % 2 == 0) ? 0.68f : 0.12f, alpha * 0.78f);
        }
    }

    /**
     * Builds one straight blade section between two rhombus cross-sections. At each end, u gives
     * the wide corners and v the thin ones, and four quads join matching faces. Each face gets its
     * own tint factor, and Math.min caps the brightened first face at 1 so colours stay in range.
     */
    private static void drawDiamondBladeSegment(VertexConsumer vc, Matrix4f mat, Vec3 p0, Vec3 p1, Vec3 u, Vec3 v,
                                                double w0, double t0, double w1, double t1,
                                                float r, float g, float b, float a) {
        Vec3 a0 = p0.add(u.scale(w0));
        Vec3 b0 = p0.add(v.scale(t0));
        Vec3 c0 = p0.subtract(u.scale(w0));
        Vec3 d0 = p0.subtract(v.scale(t0));
        Vec3 a1 = p1.add(u.scale(w1));
        Vec3 b1 = p1.add(v.scale(t1));
        Vec3 c1 = p1.subtract(u.scale(w1));
        Vec3 d1 = p1.subtract(v.scale(t1));
        quad(vc, mat, a0, b0, b1, a1, Math.min(1f, r * 1.04f), Math.min(1f, g * 1.04f), Math.min(1f, b * 1.08f), a);
        quad(vc, mat, b0, c0, c1, b1, r * 0.96f, g * 0.93f, b * 0.88f, a);
        quad(vc, mat, c0, d0, d1, c1, r * 0.86f, g * 0.80f, b * 0.72f, a);
        quad(vc, mat, d0, a0, a1, d1, r * 0.95f, g * 0.91f, b * 0.86f, a);
    }

    /**
     * Closes the blade with a four-sided pyramid. Each quad repeats tip as its last two vertices,
     * so it collapses to a triangle from one base edge to the tip, using the same per-face tints
     * as the segment.
     */
    private static void drawDiamondBladeTip(VertexConsumer vc, Matrix4f mat, Vec3 base, Vec3 tip, Vec3 u, Vec3 v,
                                            double w, double th, float r, float g, float b, float a) {
        Vec3 pA = base.add(u.scale(w));
        Vec3 pB = base.add(v.scale(th));
        Vec3 pC = base.subtract(u.scale(w));
        Vec3 pD = base.subtract(v.scale(th));
        quad(vc, mat, pA, pB, tip, tip, Math.min(1f, r * 1.04f), Math.min(1f, g * 1.04f), Math.min(1f, b * 1.08f), a);
        quad(vc, mat, pB, pC, tip, tip, r * 0.96f, g * 0.93f, b * 0.88f, a);
        quad(vc, mat, pC, pD, tip, tip, r * 0.86f, g * 0.80f, b * 0.72f, a);
        quad(vc, mat, pD, pA, tip, tip, r * 0.95f, g * 0.91f, b * 0.86f, a);
    }

    /**
     * Draws one ray as two crossed strips, in the u and v planes, so it keeps visible width from
     * more viewing angles. Its 12 steps give 13 sample points. Half-width follows sin(f·π)^0.72,
     * which is zero at both ends, times a ±28% wave set by seed.
     */
    private static void drawWavySunburstRay(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir, double length,
                                            double peakWidth, double seed, float alpha) {
        if (alpha <= 0.01f || length <= 0.2) return;
        // The reference switches to x when dir is near vertical, so the cross products stay well
        // defined.
        Vec3 ref = Math.abs(dir.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = dir.cross(ref).normalize();
        Vec3 v = dir.cross(u).normalize();
        int steps = 12;
        for (int plane = 0; plane < 2; plane++) {
            Vec3 side = (plane == 0) ? u : v;
            Vec3 prevL = null, prevR = null, prevCL = null, prevCR = null;
            for (int i = 0; i <= steps; i++) {
                double f = (double) i / steps;
                double env = Math.pow(Math.sin(f * Math.PI), 0.72);
                double wave = 1.0 + 0.28 * Math.sin(f * 11.0 + seed);
                double halfW = peakWidth * env * wave;
                // The sideways wobble grows linearly with f and is always along u, so both strips
                // bend together.
                double wobble = Math.sin(f * 7.5 + seed * 1.3) * peakWidth * 0.24 * f;
                Vec3 center = origin.add(dir.scale(length * f)).add(u.scale(wobble));
                Vec3 curL = center.subtract(side.scale(halfW));
                Vec3 curR = center.add(side.scale(halfW));
                Vec3 curCL = center.subtract(side.scale(halfW * 0.44));
                Vec3 curCR = center.add(side.scale(halfW * 0.44));
                // Quads start at the second sample, which is joined to the stored previous one.
                // The outer band uses 56% of the segment alpha; the inner core, at 44% of the
                // width, uses 94%.
                if (prevL != null) {
                    // Segment alpha runs from 28% of alpha at the ends to 100% at the middle.
                    float sa = alpha * (float) (0.28 + 0.72 * Math.sin(f * Math.PI));
                    quadDouble(vc, mat, prevL, prevR, curR, curL, 1.0f, 0.88f, 0.22f, sa * 0.56f);
                    quadDouble(vc, mat, prevCL, prevCR, curCR, curCL, 1.0f, 1.0f, 0.92f, sa * 0.94f);
                }
                prevL = curL;
                prevR = curR;
                prevCL = curCL;
                prevCR = curCR;
            }
        }
    }

    /**
     * Forwards with the shared frame normal. Like the other one-line wrappers, it relies on
     * renderForwardGlsl having set those fields for the current pose.
     */
    private static void drawSmoothCapsule(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end, double radius,
                                          float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz, start, end, radius, r, g, b, a);
    }

    /**
     * Draws a partial ring of ribbon around center, split into a lower and an upper strip that
     * meet along a brighter middle line. The core colour moves each channel 28% toward 1:
     * Mth.lerp(0.28, 0.18, 1) = 0.18 + 0.28 × 0.82 ≈ 0.41.
     */
    private static void drawOrbitingWindRibbon(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius,
                                               double startAng, double sweepRad, double height, double waveAmp,
                                               double wavePhase, int steps, float r, float g, float b, float a) {
        if (a <= 0.01f) return;
        float rCore = Mth.lerp(0.28f, r, 1f);
        float gCore = Mth.lerp(0.28f, g, 1f);
        float bCore = Mth.lerp(0.28f, b, 1f);
        Vec3 prevBot = null, prevMid = null, prevTop = null;
        float prevAl = 0f;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double ang = startAng + sweepRad * f;
            double taper = Math.sin(f * Math.PI);
            // Radius wobbles by up to 1.4 × waveAmp over three half-waves along the sweep, and
            // height by up to waveAmp, both shifted by wavePhase.
            double rMod = radius + Math.sin(f * Math.PI * 3.0 + wavePhase) * waveAmp * 1.4;
            double yMod = Math.cos(f * Math.PI * 2.5 + wavePhase) * waveAmp;
            // Half-height and alpha both follow sin(f·π), so the two ends of the ribbon taper to
            // nothing.
            double halfH = height * 0.62 * taper;
            double cx = Math.cos(ang) * rMod;
            double cz = Math.sin(ang) * rMod;
            Vec3 curBot = center.add(cx, yMod - halfH, cz);
            Vec3 curMid = center.add(cx, yMod, cz);
            Vec3 curTop = center.add(cx, yMod + halfH, cz);
            float curAl = a * (float) Math.pow(Math.max(0.0, taper), 0.65);
            // Each segment uses the mean of its two end alphas. The edge colour is passed with
            // alpha 0 and the core colour with that mean. Segments whose two ends are both at most
            // 0.01 are skipped.
            if (prevBot != null && Math.max(prevAl, curAl) > 0.01f) {
                float midA = (prevAl + curAl) * 0.5f;
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, prevBot, curBot, curMid, prevMid, r, g, b, 0.0f, rCore, gCore, bCore, midA);
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, prevMid, curMid, curTop, prevTop, rCore, gCore, bCore, midA, r, g, b, 0.0f);
            }
            prevBot = curBot;
            prevMid = curMid;
            prevTop = curTop;
            prevAl = curAl;
        }
    }

    /**
     * GLSL forward-pass: swept cubic Bézier petal ribbon.
     */
    private static void drawCurvedBezierPetal(VertexConsumer vc, Matrix4f mat, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                                              double maxWidth, int steps, float r, float g, float b, float a) {
        if (a <= 0.01f) return;
        Vec3 prevA1 = null, prevB1 = null, prevA2 = null, prevB2 = null;
        float prevAl = 0f;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            Vec3 pos = evalCubicBezier(p0, p1, p2, p3, f);
            Vec3 tang = evalCubicBezierDeriv(p0, p1, p2, p3, f);
            // A near-zero tangent, for example where control points coincide, falls back to up
            // instead of being normalised.
            if (tang.lengthSqr() < 1e-6) tang = new Vec3(0, 1, 0);
            else tang = tang.normalize();
            // The reference switches to x when the tangent is near vertical, so u and v stay well
            // defined.
            Vec3 ref = Math.abs(tang.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 u = tang.cross(ref).normalize();
            Vec3 v = tang.cross(u).normalize();
            double sinPi = Math.sin(f * Math.PI);
            // Width peaks before the middle, because 0.65 + 0.55(1 − f) favours the start. f =
            // 0.25 gives about 0.75 × maxWidth, f = 0.75 about 0.56 × maxWidth, and both ends are
            // 0.
            double w = maxWidth * sinPi * (0.65 + 0.55 * (1.0 - f));
            Vec3 curA1 = pos.subtract(u.scale(w));
            Vec3 curB1 = pos.add(u.scale(w));
            // The second strip runs across v at 65% of the width, crossing the first, and is
            // emitted at 80% of the alpha.
            Vec3 curA2 = pos.subtract(v.scale(w * 0.65));
            Vec3 curB2 = pos.add(v.scale(w * 0.65));
            // Alpha follows sin^0.45, which rises faster than the width: at f = 0.25 it is already
            // about 0.86 of a.
            float curAl = a * (float) Math.pow(Math.max(0.0, sinPi), 0.45);
            if (prevA1 != null && Math.max(prevAl, curAl) > 0.01f) {
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, prevA1, prevB1, curB1, curA1, r, g, b, prevAl, r, g, b, curAl);
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, prevA2, prevB2, curB2, curA2, r, g, b, prevAl * 0.8f, r, g, b, curAl * 0.8f);
            }
            prevA1 = curA1;
            prevB1 = curB1;
            prevA2 = curA2;
            prevB2 = curB2;
            prevAl = curAl;
        }
    }

    /**
     * GLSL forward-pass: wavy tube along the beam, rounded off at the nose and
     * faded over the last tenth of its length.
     */
    private static void drawContouredWaveTorrent(VertexConsumer vc, Matrix4f mat, Vec3 muzzle, Vec3 dir,
                                                 Vec3 bu, Vec3 bv, double length, double rStart, double rEnd,
                                                 double time, int stations, int sides, float r, float g, float b, float a) {
        // Each station ring along the beam is joined to the next by one quad per side. Alpha is
        // full up to 90% of the length and then falls linearly, so f = 0.95 gives half alpha and f
        // = 1 gives 0. Stations whose two ends are both at most 0.005 are skipped.
        if (a <= 0.01f || length <= 0.5) return;
        for (int sIdx = 0; sIdx < stations; sIdx++) {
            double f0 = (double) sIdx / stations;
            double f1 = (double) (sIdx + 1) / stations;
            double rad0 = waveRadiusAt(f0, rStart, rEnd, time);
            double rad1 = waveRadiusAt(f1, rStart, rEnd, time);
            Vec3 c0 = muzzle.add(dir.scale(length * f0));
            Vec3 c1 = muzzle.add(dir.scale(length * f1));
            float a0 = a * (f0 > 0.90 ? (float) ((1.0 - f0) / 0.10) : 1.0f);
            float a1 = a * (f1 > 0.90 ? (float) ((1.0 - f1) / 0.10) : 1.0f);
            if (Math.max(a0, a1) <= 0.005f) continue;
            for (int i = 0; i < sides; i++) {
                double ang0 = PI2 * i / sides;
                double ang1 = PI2 * (i + 1) / sides;
                // Each corner gets a small ±2.4% flutter, shaped as four lobes around the tube
                // that travel along it over time.
                double fl00 = 1.0 + 0.024 * Math.sin(ang0 * 4.0 + f0 * 12.0 - time * 9.0);
                double fl01 = 1.0 + 0.024 * Math.sin(ang1 * 4.0 + f0 * 12.0 - time * 9.0);
                double fl10 = 1.0 + 0.024 * Math.sin(ang0 * 4.0 + f1 * 12.0 - time * 9.0);
                double fl11 = 1.0 + 0.024 * Math.sin(ang1 * 4.0 + f1 * 12.0 - time * 9.0);
                Vec3 d0 = bu.scale(Math.cos(ang0)).add(bv.scale(Math.sin(ang0)));
                Vec3 d1 = bu.scale(Math.cos(ang1)).add(bv.scale(Math.sin(ang1)));
                // Corners are passed ring 0 first and then ring 1, with alpha a0 for the first
                // pair and a1 for the second.
                ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz,
                        c0.add(d0.scale(rad0 * fl00)), c0.add(d1.scale(rad0 * fl01)),
                        c1.add(d1.scale(rad1 * fl11)), c1.add(d0.scale(rad1 * fl10)),
                        r, g, b, a0, r, g, b, a1);
            }
        }
    }

    /**
     * Radius of the torrent at fraction f along its length. The body widens from rStart to rEnd
     * along f^0.72, the last 14% is rounded by a quarter-circle nose, and a ±3.8% ripple runs
     * along it, weakening to 60% at the tip. Example: f = 0.93 gives a nose factor of sqrt(1 −
     * 0.5²) ≈ 0.87, while f = 1 gives 0, which the 0.05 floor lifts.
     */
    private static double waveRadiusAt(double f, double rStart, double rEnd, double time) {
        double body = lerp(rStart, rEnd, Math.pow(f, 0.72));
        double nose = f > 0.86 ? Math.sqrt(Math.max(0.0, 1.0 - Math.pow((f - 0.86) / 0.14, 2.0))) : 1.0;
        double wave = 1.0 + 0.038 * Math.sin(f * 22.0 - time * 24.0) * (1.0 - f * 0.4);
        return Math.max(0.05, body * nose * wave);
    }

    /**
     * GLSL lens-shaped cloud cap: ring bands with a top and bottom surface
     * fading outward, plus a glowing core sphere.
     */
    private static void drawLenticularCloudCap(VertexConsumer vc, Matrix4f mat, Vec3 center, double maxR,
                                               double peakThick, float alpha) {
        // The cap uses 14 rings of 56 segments. The top surface falls from peakThick at the centre
        // as exp(−3.8 f²); the bottom sits below at 34% of that depth and falls as exp(−4.5 f²).
        if (alpha <= 0.01f || maxR <= 1.0) return;
        int rings = 14;
        int segs = 56;
        for (int rIdx = 0; rIdx < rings; rIdx++) {
            double f0 = (double) rIdx / rings;
            double f1 = (double) (rIdx + 1) / rings;
            double rad0 = maxR * f0;
            double rad1 = maxR * f1;
            double hTop0 = peakThick * Math.exp(-f0 * f0 * 3.8);
            double hTop1 = peakThick * Math.exp(-f1 * f1 * 3.8);
            double hBot0 = -peakThick * 0.34 * Math.exp(-f0 * f0 * 4.5);
            double hBot1 = -peakThick * 0.34 * Math.exp(-f1 * f1 * 4.5);
            double fMid = (f0 + f1) * 0.5;
            float cr = 1.0f;
            // Red stays at 1 while green and blue fall with the ring's mid fraction. Alpha falls
            // as 1 − fMid^1.55, so the outermost ring (fMid ≈ 0.964) keeps only about 5% of alpha.
            float cg = (float) lerp(0.95, 0.24, Math.pow(fMid, 0.72));
            float cb = (float) lerp(0.46, 0.03, Math.pow(fMid, 0.58));
            float ra = alpha * (float) (1.0 - Math.pow(fMid, 1.55)) * 0.88f;
            if (ra <= 0.01f) continue;
            for (int i = 0; i < segs; i++) {
                double a0 = PI2 * i / segs;
                double a1 = PI2 * (i + 1) / segs;
                double c0 = Math.cos(a0); double s0 = Math.sin(a0);
                double c1 = Math.cos(a1); double s1 = Math.sin(a1);
                quad(vc, mat,
                        center.add(c0 * rad0, hTop0, s0 * rad0),
                        center.add(c1 * rad0, hTop0, s1 * rad0),
                        center.add(c1 * rad1, hTop1, s1 * rad1),
                        center.add(c0 * rad1, hTop1, s0 * rad1),
                        cr, cg, cb, ra);
                // The bottom surface lists its corners in the reverse order of the top, with green
                // and blue raised slightly and alpha at 92%.
                quad(vc, mat,
                        center.add(c0 * rad0, hBot0, s0 * rad0),
                        center.add(c0 * rad1, hBot1, s0 * rad1),
                        center.add(c1 * rad1, hBot1, s1 * rad1),
                        center.add(c1 * rad0, hBot0, s1 * rad0),
                        cr, Math.min(1f, cg + 0.14f), Math.min(1f, cb + 0.08f), ra * 0.92f);
            }
        }
        // A core sphere of 16% of maxR sits slightly above the centre.
        drawSphere(vc, mat, center.add(0, peakThick * 0.15, 0), maxR * 0.16, 18, 30,
                1.0f, 0.99f, 0.76f, alpha * 0.96f);
    }

    /**
     * Passes the same colour as both colour sets of the shared hemisphere routine.
     */
    private static void drawUpperHemisphere(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius,
                                            int latSegs, int lonSegs, float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawUpperHemisphere(vc, mat, frameNx, frameNy, frameNz, center, radius, latSegs, lonSegs,
                r, g, b, r, g, b, a);
    }

    private static void drawSharpLensSlit(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 axis, Vec3 up,
                                          double halfLen, double halfThick, float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, center, axis, up, halfLen, halfThick,
                r, g, b, a);
    }

    private static void drawSoftBokehStar(VertexConsumer vc, Matrix4f mat, Vec3 c, double s, float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawSoftBokehStar(vc, mat, frameNx, frameNy, frameNz, c, s, r, g, b, a);
    }

    /**
     * Draws a small octahedron. Four equator points from u and v, turned by yawRad in the
     * horizontal plane, are joined to a top point 1.35 × size up and a bottom point 1.05 × size
     * down. Each quad repeats its apex, making a triangle, and multipliers from 0.65 to 1.20 shade
     * the faces, with the lower four darker.
     */
    private static void drawFacetedShard(VertexConsumer vc, Matrix4f mat, Vec3 center, double size, float yawRad, float r, float g, float b, float a) {
        if (a <= 0.01f) return;
        double c = Math.cos(yawRad) * size;
        double s = Math.sin(yawRad) * size;
        Vec3 u = new Vec3(c, 0, s);
        Vec3 v = new Vec3(-s, 0, c);
        Vec3 top = center.add(0, size * 1.35, 0);
        Vec3 bot = center.add(0, -size * 1.05, 0);
        Vec3 p0 = center.add(u);
        Vec3 p1 = center.add(v);
        Vec3 p2 = center.subtract(u);
        Vec3 p3 = center.subtract(v);
        quad(vc, mat, p0, p1, top, top, r * 1.20f, g * 1.15f, b * 1.10f, a);
        quad(vc, mat, p1, p2, top, top, r, g, b, a);
        quad(vc, mat, p2, p3, top, top, r * 0.85f, g * 0.85f, b * 0.85f, a);
        quad(vc, mat, p3, p0, top, top, r * 1.05f, g * 1.00f, b * 0.95f, a);
        quad(vc, mat, p1, p0, bot, bot, r * 0.75f, g * 0.75f, b * 0.75f, a);
        quad(vc, mat, p2, p1, bot, bot, r * 0.70f, g * 0.70f, b * 0.70f, a);
        quad(vc, mat, p3, p2, bot, bot, r * 0.65f, g * 0.65f, b * 0.65f, a);
        quad(vc, mat, p0, p3, bot, bot, r * 0.75f, g * 0.75f, b * 0.75f, a);
    }

    /**
     * GLSL jagged lightning arc between two points.
     */
    private static void drawJaggedArc(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                      double jitter, int segments, double seed, float r, float g, float b, float a) {
        // Every arc drawn through this helper passes 0.22 and true as its fixed extra arguments.
        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz, start, end, jitter, segments, seed,
                0.22, true, r, g, b, a);
    }

    /**
     * Sweeps an arc ribbon around pivot in the plane of fwd and up, with thickness following
     * thickness × sin(f·π). Angles are measured from fwd, with positive angles turning toward −up.
     * The inner, crest and outer edges sit at different offsets from radius, and the inner edge
     * never comes closer than 0.35 to the pivot.
     */
    private static void drawVerticalSlashArc(VertexConsumer vc, Matrix4f mat, Vec3 pivot, Vec3 fwd, Vec3 up,
                                             double radius, double thickness, double angStart, double angSpan,
                                             int steps, float r, float g, float b, float a) {
        // Nothing is drawn for near-zero spans, so the launch slashes stay hidden while su is
        // still close to 0.
        if (a <= 0.01f || Math.abs(angSpan) < 0.02) return;
        // The crest colour moves each channel 38% toward 1 and is used along the bright middle
        // line.
        float rCrest = Mth.lerp(0.38f, r, 1f);
        float gCrest = Mth.lerp(0.38f, g, 1f);
        float bCrest = Mth.lerp(0.38f, b, 1f);
        Vec3 prevIn = null, prevCrest = null, prevOut = null;
        float prevAl = 0f;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double ang = angStart + angSpan * f;
            Vec3 radial = fwd.scale(Math.cos(ang)).add(up.scale(-Math.sin(ang)));
            double w = thickness * Math.sin(f * Math.PI);
            Vec3 curIn = pivot.add(radial.scale(Math.max(0.35, radius - w * 1.15)));
            Vec3 curCrest = pivot.add(radial.scale(radius + w * 0.14));
            Vec3 curOut = pivot.add(radial.scale(radius + w * 0.56));
            // Alpha grows as f^0.54 from 0 at the start, and a quarter sine fades the leading 12%
            // to 0. Example: f = 0.94 gives sin(π/4) ≈ 0.71.
            double leadTaper = f > 0.88 ? Math.sin((1.0 - f) / 0.12 * Math.PI * 0.5) : 1.0;
            float curAl = (float) (a * Math.pow(f, 0.54) * leadTaper);
            if (prevIn != null && Math.max(prevAl, curAl) > 0.01f) {
                float midA = (prevAl + curAl) * 0.5f;
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, prevIn, curIn, curCrest, prevCrest, r, g, b, 0.0f, rCrest, gCrest, bCrest, midA);
                ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, prevCrest, curCrest, curOut, prevOut, rCrest, gCrest, bCrest, midA, r, g, b, 0.0f);
            }
            prevIn = curIn;
            prevCrest = curCrest;
            prevOut = curOut;
            prevAl = curAl;
        }
    }

    /**
     * Draws three lens slits through one centre: along right, along up (with right as its up), and
     * along forward at 65% length and 85% alpha. Both bar thicknesses are derived from vertSize,
     * not horizSize.
     */
    private static void drawAnamorphicCross(VertexConsumer vc, Matrix4f mat, Vec3 center,
                                            Vec3 forward, Vec3 right, Vec3 up,
                                            double horizSize, double vertSize,
                                            float r, float g, float b, float a) {
        if (a <= 0.005f || horizSize <= 0.05) return;
        double thickH = vertSize * 0.11;
        double thickV = vertSize * 0.09;
        drawSharpLensSlit(vc, mat, center, right, up, horizSize, thickH, r, g, b, a);
        drawSharpLensSlit(vc, mat, center, up, right, vertSize, thickV, r, g, b, a);
        drawSharpLensSlit(vc, mat, center, forward, up, horizSize * 0.65, thickH * 0.85, r, g, b, a * 0.85f);
    }

    private static void drawTaperedBeam(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                        double rStart, double rEnd, int segments,
                                        float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawTaperedBeam(vc, mat, frameNx, frameNy, frameNz, start, end, rStart, rEnd, segments, r, g, b, a);
    }

    private static void drawGlowingRing(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 normal,
                                        double radius, double thickness, int segments,
                                        float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, center, normal, radius, thickness, segments, r, g, b, a);
    }

    private static void drawHelicalRibbon(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end,
                                          double rStart, double rEnd, double turns, float phaseRad,
                                          double ribbonWidth, int steps, float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawHelicalRibbon(vc, mat, frameNx, frameNy, frameNz, start, end, rStart, rEnd, turns, phaseRad, ribbonWidth, steps, r, g, b, a);
    }

    private static void drawSphere(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius,
                                   int latSegs, int lonSegs, float r, float g, float b, float a) {
        ShaderCompatRenderTypes.drawSphere(vc, mat, frameNx, frameNy, frameNz, center, radius, latSegs, lonSegs, r, g, b, a);
    }

    /**
     * Cubic Bézier point in Bernstein form. The weights (1−t)³, 3(1−t)²t, 3(1−t)t² and t³ sum to
     * 1, so t = 0 returns p0 and t = 1 returns p3.
     */
    private static Vec3 evalCubicBezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double u = 1.0 - t;
        double uu = u * u;
        double tt = t * t;
        return p0.scale(uu * u)
                .add(p1.scale(3.0 * uu * t))
                .add(p2.scale(3.0 * u * tt))
                .add(p3.scale(tt * t));
    }

    /**
     * Derivative of the same curve, used for petal tangents; at t = 0 it is 3(p1 − p0).
     */
    private static Vec3 evalCubicBezierDeriv(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double u = 1.0 - t;
        return p1.subtract(p0).scale(3.0 * u * u)
                .add(p2.subtract(p1).scale(6.0 * u * t))
                .add(p3.subtract(p2).scale(3.0 * t * t));
    }

    /**
     * Emits one four-corner face with the shared frame normal. Passing the same point as c and d
     * gives a triangle, as the blade tip and the shard do.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float al) {
        ShaderCompatRenderTypes.emitQuad(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r, g, bl, al);
    }

    /**
     * Used only by the sunburst strips; it calls emitQuadDouble rather than emitQuad.
     */
    private static void quadDouble(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                   float r, float g, float bl, float al) {
        ShaderCompatRenderTypes.emitQuadDouble(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r, g, bl, al);
    }

    /**
     * Unclamped, so t outside 0..1 extrapolates. In this class t comes from envelopes, loop
     * fractions or norm.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Smoothstep over [start, end]: 0 before start, 1 after end, and x²(3 − 2x) in between, with
     * zero slope at both ends. Example: smooth(16.4, 15.8, 17.0) has x = 0.5 and returns 0.5; x =
     * 0.25 returns 0.15625.
     */
    private static double smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }
}
