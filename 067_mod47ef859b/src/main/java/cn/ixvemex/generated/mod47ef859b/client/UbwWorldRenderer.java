/*
 * Draws the client-side visuals for each active domain instance that ClientUbwState reports, timed
 * by that instance's elapsed seconds. Before the marble is visible, a scripted cutscene runs: a
 * dome tint, a spreading circuit disk, falling hologram swords, staggered holographic gears, an
 * expanding flame wall with a shockwave, and rising light pillars. Once the marble is visible, a
 * textured sky vault, cloud cones, haze, embers and glow motes replace it. onRenderLevelStage
 * draws the solid gears and planted swords, and renderForwardGlsl wraps each instance's
 * translucent pass in an AnimeEnergyMaterial forward context. Each layer translates the pose to
 * origin minus camera, fills one render type and flushes it before the next, so layers composite
 * in call order.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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
 * Emiya Reality Marble world renderer.
 */
public final class UbwWorldRenderer {

    // ── Texture Maps ──
    private static final ResourceLocation SKY_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_ubw_sky.png");
    private static final ResourceLocation GEAR_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_ubw_gear.png");
    private static final ResourceLocation HOLO_GEAR_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_ubw_holo_gear.png");
    private static final ResourceLocation CIRCUIT_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_ubw_circuit.png");
    private static final ResourceLocation FLAMES_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_ubw_flames.png");
    private static final ResourceLocation CLOUD_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_godray_cloud.png");
    private static final ResourceLocation AURORA_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_chant_aurora.png");
    private static final ResourceLocation PLASMA_CLOUD_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ishtar_plasma_cloud.png");
    private static final ResourceLocation GLOW_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");

    /**
     * Shared scratch vector: extractUpNormal writes the current up normal into it, so its value
     * holds only until the next extract call, and callers copy it into locals before pushing
     * another pose.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0f, 1f, 0f);

    // ── Data-Driven Gear Definitions ──
    private record GearDef(
            double azDeg, double dist, double yOff, double radius,
            double thickness, int teeth, int spokes, double rotDegPerSec, double tiltDeg, boolean rearLayer
    ) {}

    /**
     * Eight small holographic gears for the cutscene. azDeg is added to the negated instance yaw,
     * dist and yOff place the centre around the origin, and rotDegPerSec sets spin speed, with its
     * sign giving direction. tiltDeg tilts about local X, and rearLayer lowers the alpha these
     * gears get. The array index also sets each gear's staggered appear time.
     */
    private static final GearDef[] HOLO_GEARS = {
            new GearDef(180.0, 31.0, 15.5, 11.8, 1.4, 24, 5, 11.0, 6.0, false),
            new GearDef(148.0, 36.0, 23.5, 14.2, 1.6, 24, 5, -8.5, -8.0, false),
            new GearDef(212.0, 35.0, 19.5, 10.2, 1.2, 20, 5, 13.0, 5.0, false),
            new GearDef(166.0, 44.0, 31.5, 17.0, 1.8, 26, 5, -7.0, -4.0, true),
            new GearDef(196.0, 27.5, 9.2, 7.6, 1.1, 18, 5, 15.0, 9.0, false),
            new GearDef(130.0, 41.0, 15.5, 9.4, 1.3, 20, 5, -10.0, -6.0, true),
            new GearDef(236.0, 43.0, 26.5, 12.6, 1.5, 22, 5, 9.5, -7.0, true),
            new GearDef(12.0, 46.0, 21.0, 13.0, 1.5, 22, 5, -9.0, 6.0, true)
    };

    /**
     * Twelve large solid gears for the visible marble, placed 98 to 158 blocks out, with radii
     * from 36 to 58 and spin rates of only 2.2 to 4.0 degrees per second. Here rearLayer switches
     * emitHollowMonumentGear3D to its lighter tint set.
     */
    private static final GearDef[] MARBLE_GEARS = {
            new GearDef(-152.0, 104.0, 3.5, 52.0, 6.4, 22, 5, 2.6, 6.0, false),
            new GearDef(-90.0, 116.0, 10.0, 44.0, 5.4, 20, 5, -3.2, -7.0, false),
            new GearDef(96.0, 98.0, 1.5, 58.0, 7.0, 24, 5, 2.2, 5.0, false),
            new GearDef(38.0, 114.0, 8.5, 45.0, 5.4, 20, 5, -3.0, -5.0, false),
            new GearDef(-34.0, 112.0, 6.0, 48.0, 5.8, 22, 5, 2.8, 7.0, false),
            new GearDef(154.0, 120.0, 12.0, 40.0, 4.8, 18, 5, -3.4, -6.0, false),
            new GearDef(-134.0, 148.0, 26.0, 44.0, 4.8, 20, 5, -3.8, -4.0, true),
            new GearDef(178.0, 152.0, 5.0, 36.0, 4.2, 18, 5, 4.0, 4.0, true),
            new GearDef(116.0, 144.0, 25.0, 42.0, 4.6, 20, 5, -3.3, 8.0, true),
            new GearDef(4.0, 156.0, 17.0, 40.0, 4.4, 18, 5, 3.6, -5.0, true),
            new GearDef(-62.0, 154.0, 22.0, 38.0, 4.4, 18, 5, 3.9, 6.0, true),
            new GearDef(66.0, 158.0, 20.0, 36.0, 4.2, 18, 5, -3.7, -6.0, true)
    };

    /**
     * Only static members exist, so the private constructor blocks instances.
     */
    private UbwWorldRenderer() {}

    /**
     * True while ClientUbwState reports at least one active instance; it does not check visibility
     * or fade of any instance.
     */
    public static boolean isForwardActive() {
        return !ClientUbwState.getAllActive().isEmpty();
    }

    // ── Dynamic Solid Props Render Loop ──
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Props draw only at the AFTER_PARTICLES stage, so they are emitted once per frame rather
        // than at every stage event.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // When ShaderCompatRenderTypes reports a shadow pass, nothing is drawn here.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        if (ClientUbwState.getAllActive().isEmpty()) return;
        Vec3 camPos = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        PoseStack pose = event.getPoseStack();

        for (ClientUbwState.DomainInstance inst : ClientUbwState.getAllActive()) {
            if (inst.isRealityMarbleVisible()) {
                renderSolidMarblePropsOnly(pose, buf, camPos, inst);
            }
        }
        // Final flush for anything left in the shared immediate buffer; renderSolidMarblePropsOnly
        // already ends its own gear and sword batches.
        buf.endBatch();
    }

    /**
     * The caller supplies the pose and camera position. Each instance gets exactly one material
     * context opened and closed around its draw.
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos) {
        if (ClientUbwState.getAllActive().isEmpty()) return;
        MultiBufferSource.BufferSource buf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        try {
            for (ClientUbwState.DomainInstance inst : ClientUbwState.getAllActive()) {
                double t = inst.getElapsedSeconds();
                // The dissolve handed to the material rises as the collapse fade falls and stays 0
                // outside a collapse; for example, fade 0.25 while collapsing gives 0.75.
                float collapseDissolve = inst.collapsing
                        ? Mth.clamp(1f - inst.getCollapseFade(), 0f, 1f)
                        : 0f;
                // Until the marble is visible, the instance plays the cutscene under the
                // EMIYA_TRACE preset. After that it gets the EXCALIBUR preset plus the dissolve
                // value, and only one of the two passes runs per instance per frame.
                if (!inst.isRealityMarbleVisible()) {
                    AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.EMIYA_TRACE, (float) t,
                            camPos, new Vec3(0.0, 1.0, 0.0), 0.28f, 0f);
                    // The finally block closes the forward context even if drawing throws, so a
                    // failed instance does not leave the context open for the next one.
                    try {
                        renderPreMarbleCutsceneAtomic(pose, buf, camPos, inst, false);
                    } finally {
                        AnimeEnergyMaterial.endForwardContext();
                    }
                    continue;
                }
                AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.EXCALIBUR, (float) t,
                        camPos, new Vec3(0.0, 1.0, 0.0), 0.14f, collapseDissolve);
                try {
                    // Both passes are called with shaders set to false here, which selects the
                    // higher alpha values and flush mode 1 in every layer.
                    renderRealityMarbleAtomic(pose, buf, camPos, inst, false);
                } finally {
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
            buf.endBatch();
        } finally {
            buf.endBatch();
        }
    }

    // ── Solid Gear and Planted Sword Prop Pass ──
    private static void renderSolidMarblePropsOnly(PoseStack pose, MultiBufferSource.BufferSource buf, Vec3 cam, ClientUbwState.DomainInstance inst) {
        double t = inst.getElapsedSeconds();
        float fade = inst.getCollapseFade();
        // Nothing is drawn once the collapse fade is at or below 0.01, matching the early return
        // in renderRealityMarbleAtomic.
        if (fade <= 0.01f) return;
        Vec3 o = inst.origin;

        RenderType gearRt = RenderType.entitySolid(GEAR_TEX);
        VertexConsumer gearVc = buf.getBuffer(gearRt);
        pose.pushPose();
        // Subtracting the camera position from the domain origin puts the frame at the origin in
        // the camera-relative space the level pose stack uses.
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        for (GearDef g : MARBLE_GEARS) {
            // Placement trace: radAz is the azimuth plus the negated yaw, and the centre lands at
            // (sin radAz × dist, yOff, cos radAz × dist). Yaw 0 with azDeg 90 gives a centre at
            // (dist, yOff, 0).
            double radAz = Math.toRadians(-inst.yaw + g.azDeg);
            pose.pushPose();
            pose.translate(Math.sin(radAz) * g.dist, g.yOff, Math.cos(radAz) * g.dist);
            // A Y rotation by θ maps +Z to (sin θ, 0, cos θ), so adding 180 degrees points the
            // gear's local +Z back toward the origin. The X tilt and the Z spin then apply in that
            // facing frame; a rate of 2.6 at t = 10 spins the gear 26 degrees.
            pose.mulPose(Axis.YP.rotationDegrees((float) (-inst.yaw + g.azDeg + 180.0)));
            pose.mulPose(Axis.XP.rotationDegrees((float) g.tiltDeg));
            pose.mulPose(Axis.ZP.rotationDegrees((float) (t * g.rotDegPerSec)));
            emitHollowMonumentGear3D(gearVc, pose.last().pose(), pose.last().normal(), (float) g.radius, (float) g.thickness, g.teeth, g.spokes, g.rearLayer);
            pose.popPose();
        }
        pose.popPose();
        // The gear batch is flushed before the sword batch opens, so the two solid layers use
        // separate buffers in a fixed order.
        buf.endBatch(gearRt);

        RenderType swordRt = RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX);
        VertexConsumer swordVc = buf.getBuffer(swordRt);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        // Planted swords come from the instance's own list; an empty list draws nothing but still
        // flushes the sword batch.
        for (ClientUbwState.PlantedSword sw : inst.plantedSwords) {
            pose.pushPose();
            // Subtracting the origin again cancels the outer translate, so each sword ends up at
            // its own absolute position minus the camera.
            pose.translate(sw.x() - o.x, sw.y() - o.y, sw.z() - o.z);
            pose.mulPose(Axis.YP.rotationDegrees(sw.yawDeg()));
            pose.mulPose(Axis.XP.rotationDegrees(sw.pitchDeg()));
            pose.mulPose(Axis.ZP.rotationDegrees(sw.rollDeg()));
            // While collapsing, swords shrink with the fade: fade 0.5 gives 0.35 + 0.325 = 0.675
            // times the stored scale. Otherwise the stored scale is used unchanged.
            float sc = sw.scale() * (inst.collapsing ? (0.35f + 0.65f * fade) : 1.0f);
            // Lifting by 1.48 times the scale before the 180-degree X flip makes the model's local
            // +Y point downward from that height. Geometry above the model's local origin
            // therefore hangs down toward the planted point.
            pose.translate(0, 1.48 * sc, 0);
            pose.mulPose(Axis.XP.rotationDegrees(180f));
            EmiyaProjectileRenderer.renderUbwSwordToConsumer(pose, swordVc, sw.variant(), sc, fade);
            pose.popPose();
        }
        pose.popPose();
        buf.endBatch(swordRt);
    }

    // ── Pre-Marble Cutscene Atomic Pass ──
    private static void renderPreMarbleCutsceneAtomic(PoseStack pose, MultiBufferSource.BufferSource buf, Vec3 cam, ClientUbwState.DomainInstance inst, boolean shaders) {
        double t = inst.getElapsedSeconds();
        Vec3 o = inst.origin;
        Vec3 fwd = inst.getHorizontalForward();
        Vec3 right = inst.getHorizontalRight();

        // The dome tint eases in over the first 4 seconds to 0.56, then gains 0.34 more between
        // 19.5 and 23 seconds. At t = 2 it is 0.5 × 0.56 = 0.28, and after 23 seconds it holds at
        // 0.90.
        float domeA = smooth(t, 0.0, 4.0) * 0.56f + smooth(t, 19.5, 23.0) * 0.34f;
        // Below 0.02 the dome is skipped and no batch is opened for it.
        if (domeA > 0.02f) {
            RenderType transSolid = ShaderCompatRenderTypes.translucentSolid();
            VertexConsumer vc = buf.getBuffer(transSolid);
            pose.pushPose();
            pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
            // extractUpNormal fills FRAME_UP from the current normal matrix, and its components go
            // straight into the hemisphere draw.
            ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
            ShaderCompatRenderTypes.drawUpperHemisphere(vc, pose.last().pose(),
                    FRAME_UP.x, FRAME_UP.y, FRAME_UP.z,
                    new Vec3(0, -6.0, 0), 160.0, 16, 32,
                    0.012f, 0.048f, 0.22f,
                    0.08f, 0.28f, 0.54f, domeA);
            pose.popPose();
            // Flushing the dome on its own means the additive layers after it blend over it.
            buf.endBatch(transSolid);
        }

        if (t >= 13.65) {
            RenderType circRt = ShaderCompatRenderTypes.additiveTexture(CIRCUIT_TEX);
            VertexConsumer cvc = buf.getBuffer(circRt);
            pose.pushPose();
            pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
            // The web reach grows to 7 blocks by 14.8 s and to 29 by 19.6 s, holds 29 until 28.4
            // s, then eases out to 55 by 30.8 s. Both branches give 29 at 28.4, so there is no
            // jump; t = 20 gives 7 + 22 = 29.
            float webReach = t < 28.4
                    ? 7f * smooth(t, 13.65, 14.8) + 22f * smooth(t, 15.4, 19.6)
                    : 29f + 26f * smooth(t, 28.4, 30.8);
            // Intensity rises by 0.24 from 28.4 s. Without shaders, 0.88 becomes 1.12, which
            // renderTexturedCircuitDisk turns into alpha 192 and then 244.
            float overdrive = (shaders ? 0.64f : 0.88f) + 0.24f * smooth(t, 28.4, 29.6);
            renderTexturedCircuitDisk(cvc, pose.last().pose(), pose.last().normal(), webReach, overdrive);
            pose.popPose();
            // flushWorldAdditive receives 2 when shaders is true and 1 otherwise, the same rule
            // used by every additive layer in this class.
            ShaderCompatRenderTypes.flushWorldAdditive(buf, circRt, shaders ? 2 : 1);
        }

        if (t >= 20.15) {
            RenderType holoRt = ShaderCompatRenderTypes.additiveTexture(HOLO_GEAR_TEX);
            VertexConsumer hvc = buf.getBuffer(holoRt);
            pose.pushPose();
            pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
            for (int gi = 0; gi < HOLO_GEARS.length; gi++) {
                GearDef g = HOLO_GEARS[gi];
                // Each gear eases in over 1.35 s, starting 0.36 s after the previous one: gear 0
                // runs from 20.2 to 21.55 s, and the eighth from 22.72 to 24.07 s. Gears at 0.01
                // or less are skipped.
                float appear = smooth(t, 20.2 + gi * 0.36, 21.55 + gi * 0.36);
                if (appear <= 0.01f) continue;
                double radAz = Math.toRadians(-inst.yaw + g.azDeg);
                // The quad grows from 42% to full radius as it appears; gear 0 (radius 11.8) at
                // appear 0.5 is 11.8 × 0.71 ≈ 8.38.
                float R = (float) (g.radius * Mth.lerp(appear, 0.42f, 1.0f));

                // Placement is identical to the solid gears: same azimuth, distance, facing turn,
                // tilt and time-based spin.
                pose.pushPose();
                pose.translate(Math.sin(radAz) * g.dist, g.yOff, Math.cos(radAz) * g.dist);
                pose.mulPose(Axis.YP.rotationDegrees((float) (-inst.yaw + g.azDeg + 180.0)));
                pose.mulPose(Axis.XP.rotationDegrees((float) g.tiltDeg));
                pose.mulPose(Axis.ZP.rotationDegrees((float) (t * g.rotDegPerSec)));
                // Base alpha is 232 for front gears and 175 for rear ones without shaders, or 178
                // and 132 with shaders, then scaled by appear.
                int alpha = Math.round((shaders ? (g.rearLayer ? 132 : 178) : (g.rearLayer ? 175 : 232)) * appear);
                EmiyaVfxPrimitives.emitOrientedTexturedQuad(hvc, pose.last().pose(), pose.last().normal(),
                        Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                        R * 1.1f, R * 1.1f, 0.0f, 112, 248, 255, alpha);
                // A second quad, 0.42 along local Z, slightly smaller, in a deeper cyan and at 48%
                // of the alpha, repeats the gear image at a small depth offset.
                EmiyaVfxPrimitives.emitOrientedTexturedQuad(hvc, pose.last().pose(), pose.last().normal(),
                        new Vec3(0, 0, 0.42), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                        R * 1.08f, R * 1.08f, 0.0f, 68, 232, 255, Math.round(alpha * 0.48f));
                pose.popPose();
            }
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, holoRt, shaders ? 2 : 1);
        }

        if (t >= 28.45 && t < 33.4) {
            // u runs from 0 to 1 over 2.65 s starting at 28.45 s. The wall fades out between 31.3
            // and 33.4 s, and the whole block stops at 33.4 s.
            float u = (float) Mth.clamp((t - 28.45) / 2.65, 0.0, 1.0);
            float waveFade = 1f - smooth(t, 31.3, 33.4);
            // The flame radius trails the shockwave ring (1.6 + 54u, drawn later) by 2.2 blocks,
            // with a floor of 1.2. At u = 0.5 it is 26.4 against a ring of 28.6, and at u = 0 the
            // floor applies.
            double flameR = Math.max(1.2, 1.6 + u * 54.0 - 2.2);
            RenderType flRt = ShaderCompatRenderTypes.additiveTexture(FLAMES_TEX);
            VertexConsumer fvc = buf.getBuffer(flRt);
            pose.pushPose();
            pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
            renderTexturedFlameWall(fvc, pose.last().pose(), pose.last().normal(), flameR, 9.2, (float) t,
                    waveFade * (shaders ? 0.78f : 0.98f));
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, flRt, shaders ? 2 : 1);
        }

        if (t >= 30.05) {
            // p6 eases pillar height in over the 0.6 s after 30.05 s, and pulse swings the width
            // by up to 16% either way.
            float p6 = smooth(t, 30.05, 30.65);
            float pulse = 1f + 0.16f * Mth.sin((float) ((t - 30.05) * 8.5));
            RenderType auRt = ShaderCompatRenderTypes.additiveTexture(AURORA_TEX);
            VertexConsumer avc = buf.getBuffer(auRt);
            pose.pushPose();
            pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
            Matrix4f mat = pose.last().pose();
            Matrix3f norm = pose.last().normal();
            // Eighteen pillars sit at evenly spaced angles; their radius cycles with i % 4 through
            // 4.0, 9.4, 14.8 and 20.2 blocks.
            for (int i = 0; i < 18; i++) {
                double ang = (i / 18.0) * 6.2831854820251465 + 0.18;
                double rad = 4.0 + (i % 4) * 5.4;
                Vec3 base = new Vec3(Math.cos(ang) * rad, 0, Math.sin(ang) * rad);
                // Each cone runs from the ground to 78 × p6 blocks up, with widths cycling by i %
                // 3 and scaled by pulse. The additive pass below adds solid capsules at the same
                // bases.
                EmiyaVfxPrimitives.emitTexturedConeAlongAxis(avc, mat, norm, base,
                        base.add(0, 78.0 * p6, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                        (1.75f + (i % 3) * 0.42f) * pulse, (1.15f + (i % 3) * 0.25f) * pulse,
                        20, (float) (t * 0.9 + i), 1.0f, 0.0f, 2.0f, 68, 240, 255,
                        Math.round((shaders ? 122 : 176) * p6), Math.round((shaders ? 54 : 88) * p6));
            }
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, auRt, shaders ? 2 : 1);
        }

        // The rest of the cutscene goes into one untextured additive buffer under a single pose,
        // flushed once at the end.
        RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
        VertexConsumer svc = buf.getBuffer(solidAdd);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        Matrix4f mat = pose.last().pose();
        Matrix3f norm = pose.last().normal();
        // FRAME_UP is copied into locals here because the gear loop below overwrites it with each
        // gear's own up normal.
        ShaderCompatRenderTypes.extractUpNormal(norm, FRAME_UP);
        float fnx = FRAME_UP.x, fny = FRAME_UP.y, fnz = FRAME_UP.z;

        // The hand charge runs from 8.8 to 11.75 s, easing in by 9.55 and out from 11.1. The hand
        // point sits 0.36 to the right and jumps from 1.08 to 2.18 high at 10.5 s.
        if (t >= 8.80 && t < 11.75) {
            float env = smooth(t, 8.80, 9.55) * (1f - smooth(t, 11.10, 11.75));
            Vec3 hand = right.scale(0.36).add(0, t < 10.50 ? 1.08 : 2.18, 0);
            // Six arcs at evenly spaced angles turn at 5.2 rad/s, and their tips bob vertically at
            // 1.4 times the angle.
            for (int i = 0; i < 6; i++) {
                double a = i * 1.0471975803375244 + t * 5.2;
                Vec3 tip = hand.add(Math.cos(a) * 0.56, Math.sin(a * 1.4) * 0.44, Math.sin(a) * 0.56);
                ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz,
                        hand, tip, 0.12, 6, t * 24.0 + i * 19.3, 0.022,
                        true, 0.28f, 0.90f, 1.0f, (shaders ? 0.80f : 0.96f) * env);
            }
            for (int s = 0; s < 14; s++) {
                // cyc sawtooths from 0 to 1 at 2.2 cycles per second, with each spark offset by
                // 0.17. Sparks rise 0.9 and spread outward as cyc grows, and sin(cyc × π) fades
                // them at both ends of the cycle.
                float cyc = (float) ((t * 2.2 + s * 0.17) % 1.0);
                double a = s * 0.44879896300179617 + t * 3.0;
                Vec3 sp = hand.add(Math.cos(a) * (0.20 + cyc * 0.55), -0.15 + cyc * 0.90, Math.sin(a) * (0.20 + cyc * 0.55));
                ShaderCompatRenderTypes.drawSoftBokehStar(svc, mat, fnx, fny, fnz, sp, 0.036,
                        0.56f, 0.96f, 1.0f, (shaders ? 0.72f : 0.92f) * env * Mth.sin(cyc * Mth.PI));
            }
        }

        // The wind phase lasts from 10.8 to 19.5 s and uses six helical ribbons plus one breathing
        // ground ring.
        if (t >= 10.80 && t < 19.50) {
            float wEnv = smooth(t, 10.80, 11.55) * (1f - smooth(t, 18.40, 19.50));
            for (int i = 0; i < 6; i++) {
                // Bottom radii cycle through 1.65, 2.53 and 3.41, and each top is 1.15 wider. Even
                // ribbons get a red channel of 0.26 and odd ones 0.64.
                double rBot = 1.65 + (i % 3) * 0.88;
                double rTop = rBot + 1.15;
                float phase = (float) (t * (2.6 + (i % 2) * 0.55) + i * 1.0471976f);
                ShaderCompatRenderTypes.drawHelicalRibbon(svc, mat, fnx, fny, fnz,
                        new Vec3(0, 0.16, 0), new Vec3(0, 2.2 + (i % 3) * 0.75, 0),
                        rBot, rTop, 1.35, phase, 0.16, 32, i % 2 == 0 ? 0.26f : 0.64f, 0.94f, 1.0f,
                        (shaders ? 0.50f : 0.72f) * wEnv);
            }
            // The ring radius breathes between 2.10 and 3.20 blocks.
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz,
                    new Vec3(0, 0.12, 0), new Vec3(0, 1, 0), 2.65 + 0.55 * Mth.sin((float) (t * 3.2)),
                    0.24, 48, 0.28f, 0.96f, 1.0f, (shaders ? 0.54f : 0.78f) * wEnv);
        }

        if (t >= 13.20) {
            // The lead sword lands 1.85 to the right and 0.75 forward. It falls 10 blocks in the
            // 0.42 s after 13.2 s, and its roots and motes start at 13.58 s, just before the fall
            // ends.
            Vec3 pHero = right.scale(1.85).add(fwd.scale(0.75));
            float plunge = smooth(t, 13.20, 13.62);
            emitProjectedHologramSword(svc, mat, fnx, fny, fnz, pHero, 2.75, 0.28f, plunge, shaders ? 0.82f : 0.98f);
            if (t >= 13.58) {
                float rootGrow = smooth(t, 13.58, 14.35);
                emitCircuitRootStarburst(svc, mat, fnx, fny, fnz, pHero, 4.4 * rootGrow, 0.25f, shaders ? 0.80f : 0.96f);
                emitImpactDataMotes(svc, mat, fnx, fny, fnz, pHero, t - 13.58, shaders ? 0.74f : 0.94f);
            }
        }

        if (t >= 15.25) {
            for (int i = 0; i < 8; i++) {
                // Eight swords spawn 0.22 s apart from 15.25 s (the last at 16.79 s), and each
                // falls in 0.3 s. Their radius cycles through 3.6, 6.15 and 8.7 by i % 3.
                double spawnT = 15.25 + i * 0.22;
                if (t < spawnT) continue;
                double ang = (i / 8.0) * 6.2831854820251465 + 0.35;
                double rad = 3.6 + (i % 3) * 2.55;
                Vec3 base = new Vec3(Math.cos(ang) * rad, 0, Math.sin(ang) * rad);
                float plunge = smooth(t, spawnT, spawnT + 0.30);
                emitProjectedHologramSword(svc, mat, fnx, fny, fnz, base, 2.25 + (i % 3) * 0.34, (float) ang, plunge, shaders ? 0.76f : 0.94f);
                if (t >= spawnT + 0.28) {
                    float rootGrow = smooth(t, spawnT + 0.28, spawnT + 1.05);
                    emitCircuitRootStarburst(svc, mat, fnx, fny, fnz, base, (3.6 + (i % 2) * 1.1) * rootGrow, (float) (ang + i * 0.4), shaders ? 0.70f : 0.90f);
                    if (t < spawnT + 0.78) {
                        // ru goes from 0 to 1 over the half second after the roots start. Over
                        // that time the ring widens from 0.35 to 2.30 blocks, its band thins to
                        // half and its alpha drops to 0.
                        float ru = (float) ((t - spawnT - 0.28) / 0.50);
                        ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz,
                                base.add(0, 0.08, 0), new Vec3(0, 1, 0), 0.35 + ru * 1.95,
                                0.22 * (1.0 - ru * 0.5), 32, 0.38f, 0.98f, 1.0f, (shaders ? 0.80f : 0.98f) * (1f - ru));
                    }
                    // Motes are aged from root start, and emitImpactDataMotes stops them after 1.8
                    // s.
                    emitImpactDataMotes(svc, mat, fnx, fny, fnz, base, t - (spawnT + 0.28), shaders ? 0.58f : 0.80f);
                }
            }
        }

        if (t >= 28.40) {
            for (int i = 0; i < 64; i++) {
                // Sixty-four swords spawn across 1.95 s from 28.4 s. Plunge is fixed at 1, so
                // instead of falling each rises 2 blocks out of the ground in 0.25 s while fading
                // in. Radius grows with the square root of the index, from 4.4 to about 37.1 at i
                // = 63.
                double spawnT = 28.40 + (i / 64.0) * 1.95;
                if (t < spawnT) continue;
                double ang = i * 2.39996;
                double rad = 4.4 + Math.sqrt(i / 64.0) * 33.0;
                float rise = smooth(t, spawnT, spawnT + 0.25);
                Vec3 pos = new Vec3(Math.cos(ang) * rad, -2.0 * (1.0 - rise), Math.sin(ang) * rad);
                emitProjectedHologramSword(svc, mat, fnx, fny, fnz, pos, 1.95 + (i % 4) * 0.28, (float) ang, 1.0f, (shaders ? 0.66f : 0.86f) * rise);
            }
        }

        // A second pass over the same holographic gears adds a beveled band ring at 88% of the
        // radius and a hub ring at 33%. It uses the same appear timing and placement as the
        // textured quads.
        if (t >= 20.15) {
            for (int gi = 0; gi < HOLO_GEARS.length; gi++) {
                GearDef g = HOLO_GEARS[gi];
                float appear = smooth(t, 20.2 + gi * 0.36, 21.55 + gi * 0.36);
                if (appear <= 0.01f) continue;
                double radAz = Math.toRadians(-inst.yaw + g.azDeg);
                float R = (float) (g.radius * Mth.lerp(appear, 0.42f, 1.0f));

                pose.pushPose();
                pose.translate(Math.sin(radAz) * g.dist, g.yOff, Math.cos(radAz) * g.dist);
                pose.mulPose(Axis.YP.rotationDegrees((float) (-inst.yaw + g.azDeg + 180.0)));
                pose.mulPose(Axis.XP.rotationDegrees((float) g.tiltDeg));
                pose.mulPose(Axis.ZP.rotationDegrees((float) (t * g.rotDegPerSec)));

                Matrix4f gm = pose.last().pose();
                Matrix3f gn = pose.last().normal();
                // Each gear's own up normal goes into FRAME_UP for its hub ring, which is why the
                // outer locals were copied earlier.
                ShaderCompatRenderTypes.extractUpNormal(gn, FRAME_UP);
                int ga = Math.round((shaders ? 124 : 178) * appear);
                EmiyaVfxPrimitives.emit3DBeveledBandRing(svc, gm, gn, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1),
                        R * 0.88f, R * 0.055f, 0.54f, 40, 86, 248, 255, ga);
                ShaderCompatRenderTypes.drawGlowingRing(svc, gm, FRAME_UP.x, FRAME_UP.y, FRAME_UP.z, Vec3.ZERO,
                        new Vec3(0, 0, 1), R * 0.33, R * 0.045, 32, 0.45f, 0.98f, 1.0f, (shaders ? 0.56f : 0.80f) * appear);
                pose.popPose();
            }
        }

        if (t >= 28.45 && t < 33.4) {
            float u = (float) Mth.clamp((t - 28.45) / 2.65, 0.0, 1.0);
            float waveFade = 1f - smooth(t, 31.30, 33.40);
            // The shockwave reaches 55.6 blocks at u = 1; the beveled band follows the same radius
            // and fade.
            double waveR = 1.6 + u * 54.0;
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, new Vec3(0, 0.24, 0),
                    new Vec3(0, 1, 0), waveR, 1.35, 64, 0.36f, 1.0f, 0.95f, (shaders ? 0.82f : 0.98f) * waveFade);
            EmiyaVfxPrimitives.emit3DBeveledBandRing(svc, mat, norm, new Vec3(0, 0.24, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                    (float) waveR, 0.32f, 0.38f, 64, 210, 255, 255, Math.round((shaders ? 185 : 242) * waveFade));
        }

        if (t >= 30.05) {
            float p6 = smooth(t, 30.05, 30.65);
            float pulse = 1f + 0.16f * Mth.sin((float) ((t - 30.05) * 8.5));
            for (int i = 0; i < 18; i++) {
                double ang = (i / 18.0) * 6.2831854820251465 + 0.18;
                double rad = 4.0 + (i % 4) * 5.4;
                Vec3 base = new Vec3(Math.cos(ang) * rad, 0, Math.sin(ang) * rad);
                // These solid cores sit under the textured cones with the same bases and the same
                // 78 × p6 height. Only the first six pillars also get a 42-block helix.
                ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, base, base.add(0, 78.0 * p6, 0), 0.56 * pulse, 0.82f, 0.99f, 1.0f, (shaders ? 0.78f : 0.96f) * p6);
                ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz,
                        base.add(0, 0.16, 0), new Vec3(0, 1, 0), (1.65 + (i % 3) * 0.45) * pulse,
                        0.58, 28, 0.34f, 0.96f, 1.0f, (shaders ? 0.74f : 0.94f) * p6);
                if (i < 6) {
                    ShaderCompatRenderTypes.drawHelicalRibbon(svc, mat, fnx, fny, fnz, base, base.add(0, 42.0 * p6, 0),
                            1.45, 0.85, 2.80, (float) (t * 4.5 + i * 1.1), 0.36, 32, 0.32f, 0.96f, 1.0f, (shaders ? 0.54f : 0.78f) * p6);
                }
            }
        }

        pose.popPose();
        ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
    }

    // ── Reality Marble Pass ──
    private static void renderRealityMarbleAtomic(PoseStack pose, MultiBufferSource.BufferSource buf, Vec3 cam, ClientUbwState.DomainInstance inst, boolean shaders) {
        double t = inst.getElapsedSeconds();
        float fade = inst.getCollapseFade();
        // Nothing is drawn once the fade is at or below 0.01.
        if (fade <= 0.01f) return;
        Vec3 o = inst.origin;
        Vec3 fwd = inst.getHorizontalForward();
        Vec3 right = inst.getHorizontalRight();

        // Sky, clouds and haze each use their own translucent emissive render type and are flushed
        // in that order, so each later layer is drawn over the earlier ones.
        RenderType skyRt = ShaderCompatRenderTypes.translucentEmissiveTexture(SKY_TEX);
        VertexConsumer skyVc = buf.getBuffer(skyRt);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        // The vault has radius 240, and its texture scrolls by 0.0022 per second, so t = 100
        // shifts it by 0.22.
        renderTexturedSkyVault(skyVc, pose.last().pose(), pose.last().normal(), 240f, (float) (t * 0.0022), fade);
        pose.popPose();
        buf.endBatch(skyRt);

        RenderType cloudRt = ShaderCompatRenderTypes.translucentEmissiveTexture(CLOUD_TEX);
        VertexConsumer clVc = buf.getBuffer(cloudRt);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        Matrix4f cm = pose.last().pose();
        Matrix3f cn = pose.last().normal();
        // Two cloud cones share this batch. The second sits higher, is darker and fainter, and
        // scrolls the other way because its time factor is negative.
        EmiyaVfxPrimitives.emitTexturedConeAlongAxis(clVc, cm, cn,
                new Vec3(0, 14.0, 0), new Vec3(0, 92.0, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                198f, 176f, 36, (float) (t * 0.0045), 1f, 0f, 3.0f, 252, 198, 122,
                Math.round(112f * fade), 0);
        EmiyaVfxPrimitives.emitTexturedConeAlongAxis(clVc, cm, cn,
                new Vec3(0, 28.0, 0), new Vec3(0, 118.0, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                172f, 148f, 32, (float) (-t * 0.0032 + 0.35), 1f, 0f, 2.5f, 164, 108, 62,
                Math.round(84f * fade), 0);
        pose.popPose();
        buf.endBatch(cloudRt);

        RenderType hazeRt = ShaderCompatRenderTypes.translucentEmissiveTexture(PLASMA_CLOUD_TEX);
        VertexConsumer hvc = buf.getBuffer(hazeRt);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        Matrix4f hm = pose.last().pose();
        Matrix3f hn = pose.last().normal();
        // Fifty-six haze puffs sit on two rings: even k at radius 92 with size 27 and alpha 114,
        // odd k at 128 with size 38 and alpha 86. Heights cycle through −2.5, 4.3 and 11.1 by k %
        // 3, and the whole ring drifts at 0.0038 rad/s.
        for (int k = 0; k < 56; k++) {
            float a = k * 0.11219974f + (float) (t * 0.0038);
            float rr = (k % 2 == 0 ? 92f : 128f);
            float py = -2.5f + (k % 3) * 6.8f;
            Vec3 pRel = new Vec3(Mth.cos(a) * rr, py, Mth.sin(a) * rr);
            float puffR = (k % 2 == 0 ? 27f : 38f);
            // The billboard gets the origin-relative point for its vertices, along with the world
            // position and the camera position.
            EmiyaVfxPrimitives.emitBillboardQuadLocal(hvc, hm, hn, pRel, o.add(pRel), cam, puffR, a * 0.25f,
                    228, 174, 108, Math.round((k % 2 == 0 ? 114f : 86f) * fade));
        }
        pose.popPose();
        buf.endBatch(hazeRt);

        RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
        VertexConsumer svc = buf.getBuffer(solidAdd);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        Matrix4f mat = pose.last().pose();
        Matrix3f norm = pose.last().normal();
        ShaderCompatRenderTypes.extractUpNormal(norm, FRAME_UP);
        float fnx = FRAME_UP.x, fny = FRAME_UP.y, fnz = FRAME_UP.z;

        // The horizon slit sits 165 blocks opposite the facing direction and 26 blocks up,
        // stretched along the right vector.
        Vec3 sunDir = fwd.scale(-1);
        ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz,
                sunDir.scale(165).add(0, 26, 0), right, new Vec3(0, 1, 0),
                118.0, 14.0, 1f, 0.84f, 0.52f, (shaders ? 0.24f : 0.36f) * fade);

        // Both hands charge between 38.25 and 39.65 s. side −1 and +1 mirror the hand point 0.52
        // to either side, 0.24 forward and 1.08 up.
        if (t >= 38.25 && t < 39.65) {
            float bf = smooth(t, 38.25, 38.72) * (1f - smooth(t, 39.25, 39.65));
            for (int side = -1; side <= 1; side += 2) {
                Vec3 handPos = right.scale(side * 0.52).add(fwd.scale(0.24)).add(0, 1.08, 0);
                // Three ribbons per hand share a phase spaced by a third of a turn; the first is
                // brighter than the other two.
                for (int h = 0; h < 3; h++) {
                    ShaderCompatRenderTypes.drawHelicalRibbon(svc, mat, fnx, fny, fnz,
                            handPos.add(0, -0.34, 0), handPos.add(0, 0.58, 0), 0.30, 0.14, 1.8,
                            (float) (t * 8.0 + h * 2.0943952f + side), 0.075, 20,
                            h == 0 ? 0.42f : 0.18f, h == 0 ? 0.90f : 0.58f, 1.0f,
                            (shaders ? 0.72f : 0.92f) * bf);
                }
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz,
                        handPos, right, new Vec3(0, 1, 0), 0.92 * bf, 0.065, 0.48f, 0.94f, 1.0f, (shaders ? 0.84f : 0.98f) * bf);
                for (int l = 0; l < 3; l++) {
                    // Three arcs per hand are evenly spaced in angle, and adding side to the angle
                    // keeps the two hands out of phase.
                    double a = l * 2.094395160675049 + t * 4.5 + side;
                    Vec3 tip = handPos.add(Math.cos(a) * 0.62, 0.35 + l * 0.14, Math.sin(a) * 0.62);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz,
                            handPos, tip, 0.16, 6, t * 26.0 + side * 13.0 + l * 7.7, 0.026,
                            true, 0.34f, 0.80f, 1.0f, (shaders ? 0.84f : 0.98f) * bf);
                }
            }
        }

        // Each of the eighty embers rises through a 28-block column and wraps back to the bottom,
        // at a speed set by i % 5. Brightness is sin(yCycle / 28 × π) × fade, peaking at height 14
        // and reaching 0 at both ends. Embers at 0.03 or below are skipped.
        for (int i = 0; i < 80; i++) {
            float seed = i * 1.618034f;
            float ang = seed * Mth.TWO_PI * 3.7f + (float) (t * 0.038);
            // rad = 4.2 + (i × 7.9 mod 52); i = 10 gives 79 mod 52 = 27, so a radius of 31.2.
            float rad = 4.2f + (i * 7.9f % 52.0f);
            float yCycle = (float) ((t * (1.35 + (i % 5) * 0.28) + i * 1.7) % 28.0);
            float ef = Mth.sin((yCycle / 28.0f) * Mth.PI) * fade;
            if (ef <= 0.03f) continue;
            double driftX = Math.sin(t * 0.95 + i) * 1.6;
            double driftZ = Math.cos(t * 0.82 + i) * 1.6;
            Vec3 p0 = new Vec3(Math.cos(ang) * rad + driftX, yCycle, Math.sin(ang) * rad + driftZ);
            // Every third ember is drawn as a short upward capsule streak; the rest are bokeh
            // stars sized by i % 3.
            if (i % 3 == 0) {
                Vec3 p1 = p0.add(0.18 * Math.cos(t + i), 0.72 + (i % 3) * 0.28, 0.18 * Math.sin(t + i));
                ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, p0, p1, 0.032, 1.0f, 0.76f, 0.30f, (shaders ? 0.68f : 0.90f) * ef);
            } else {
                ShaderCompatRenderTypes.drawSoftBokehStar(svc, mat, fnx, fny, fnz, p0, 0.09 + (i % 3) * 0.045, 1.0f, (i % 2 == 0 ? 0.82f : 0.58f), 0.28f, (shaders ? 0.64f : 0.88f) * ef);
            }
        }
        pose.popPose();
        ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);

        RenderType glowRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
        VertexConsumer gvc = buf.getBuffer(glowRt);
        pose.pushPose();
        pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
        Matrix4f gm = pose.last().pose();
        Matrix3f gn = pose.last().normal();
        // Forty-eight glow motes follow the same pattern on a 24-block cycle, with radius 5 + (i ×
        // 9.1 mod 48). They are drawn as camera-facing textured billboards.
        for (int i = 0; i < 48; i++) {
            float seed = i * 2.137f;
            float ang = seed * Mth.TWO_PI * 2.9f + (float) (t * 0.030);
            float rad = 5.0f + (i * 9.1f % 48.0f);
            float yCycle = (float) ((t * (1.10 + (i % 4) * 0.24) + i * 2.3) % 24.0);
            float ef = Mth.sin((yCycle / 24.0f) * Mth.PI) * fade;
            if (ef <= 0.03f) continue;
            Vec3 pRel = new Vec3(Mth.cos(ang) * rad + Mth.sin((float) (t * 0.85 + i)) * 1.5f, yCycle, Mth.sin(ang) * rad + Mth.cos((float) (t * 0.75 + i)) * 1.5f);
            float sz = 0.24f + (i % 3) * 0.12f;
            EmiyaVfxPrimitives.emitBillboardQuadLocal(gvc, gm, gn, pRel, o.add(pRel), cam, sz, 0f, 255, (i % 2 == 0 ? 192 : 142), 72, Math.round((shaders ? 132f : 188f) * ef));
        }
        pose.popPose();
        buf.endBatch(glowRt);
    }

    // ── Shared Primitive Helpers ──
    private static void emitProjectedHologramSword(VertexConsumer svc, Matrix4f mat, float fnx, float fny, float fnz, Vec3 groundPos, double height, float yawRad, float plungeFrac, float alpha) {
        // The sword is built upward from its ground point. plungeFrac 0 hangs it 10 blocks up and
        // 1 sets it on the ground. The blade runs to 76% of the height (the guard) and the grip to
        // the full height (the pommel). For height 2.75 the guard is at 2.09 and the blade
        // half-width is 0.143.
        double yOff = (1.0 - plungeFrac) * 10.0;
        Vec3 base = groundPos.add(0, yOff, 0);
        Vec3 guard = base.add(0, height * 0.76, 0);
        Vec3 pommel = base.add(0, height, 0);
        // side is the blade's width direction taken from yawRad; thick is side turned 90 degrees
        // in the horizontal plane and gives the blade a small edge depth.
        Vec3 side = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad));
        Vec3 thick = new Vec3(-side.z, 0, side.x);
        ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, base, guard, 0.055, 0.86f, 1.0f, 1.0f, alpha);
        double halfW = height * 0.052;
        Vec3 mid = base.add(0, height * 0.42, 0);
        // Two quads form the blade, one on each side of the centre line. Each runs from the point
        // at base through mid-blade to the guard and widens 15% at the guard.
        ShaderCompatRenderTypes.emitQuadDouble(svc, mat, fnx, fny, fnz, (float) base.x, (float) base.y, (float) base.z, (float) (mid.x + side.x * halfW), (float) mid.y, (float) (mid.z + side.z * halfW), (float) (guard.x + side.x * halfW * 1.15), (float) guard.y, (float) (guard.z + side.z * halfW * 1.15), (float) (guard.x + thick.x * 0.04), (float) guard.y, (float) (guard.z + thick.z * 0.04), 0.24f, 0.94f, 1.0f, alpha * 0.78f);
        ShaderCompatRenderTypes.emitQuadDouble(svc, mat, fnx, fny, fnz, (float) base.x, (float) base.y, (float) base.z, (float) (mid.x - side.x * halfW), (float) mid.y, (float) (mid.z - side.z * halfW), (float) (guard.x - side.x * halfW * 1.15), (float) guard.y, (float) (guard.z - side.z * halfW * 1.15), (float) (guard.x - thick.x * 0.04), (float) guard.y, (float) (guard.z - thick.z * 0.04), 0.18f, 0.88f, 1.0f, alpha * 0.72f);
        double gHalf = height * 0.175;
        // The crossguard spans 35% of the height along side and sits 0.05 above the guard point.
        ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, guard.subtract(side.scale(gHalf)).add(0, 0.05, 0), guard.add(side.scale(gHalf)).add(0, 0.05, 0), 0.048, 0.62f, 0.98f, 1.0f, alpha * 0.92f);
        ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, guard, pommel, 0.038, 0.45f, 0.94f, 1.0f, alpha * 0.88f);
        ShaderCompatRenderTypes.drawSoftBokehStar(svc, mat, fnx, fny, fnz, guard, 0.18, 0.82f, 1.0f, 1.0f, alpha * 0.85f);
    }

    private static void emitCircuitRootStarburst(VertexConsumer svc, Matrix4f mat, float fnx, float fny, float fnz, Vec3 origin, double reach, float seedAng, float alpha) {
        // Starbursts that are tiny or nearly transparent are skipped before any geometry is
        // emitted.
        if (reach < 0.15 || alpha < 0.04f) return;
        int branches = 6;
        // Six branches start at equal angles from seedAng. Each trunk runs 45% of reach, then
        // bends 0.785 rad one way for 55% of reach, with a 34% spur bent the other way; the bend
        // direction alternates with branch parity. For reach 4.4: trunk 1.98, bend 2.42, spur
        // 1.50.
        for (int b = 0; b < branches; b++) {
            float a0 = seedAng + b * (Mth.TWO_PI / branches);
            Vec3 d0 = new Vec3(Mth.cos(a0), 0, Mth.sin(a0));
            Vec3 p0 = origin.add(0, 0.06, 0);
            Vec3 p1 = p0.add(d0.scale(reach * 0.45));
            ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, p0, p1, 0.048, 0.34f, 0.98f, 1.0f, alpha);
            float a1 = a0 + (b % 2 == 0 ? 0.785f : -0.785f);
            Vec3 d1 = new Vec3(Mth.cos(a1), 0, Mth.sin(a1));
            Vec3 p2 = p1.add(d1.scale(reach * 0.55));
            ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, p1, p2, 0.036, 0.56f, 1.0f, 1.0f, alpha * 0.88f);
            float aSpur = a0 - (b % 2 == 0 ? 0.785f : -0.785f);
            Vec3 pSpur = p1.add(Mth.cos(aSpur) * reach * 0.34, 0, Mth.sin(aSpur) * reach * 0.34);
            ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, p1, pSpur, 0.028, 0.22f, 0.94f, 1.0f, alpha * 0.78f);
            ShaderCompatRenderTypes.drawSoftBokehStar(svc, mat, fnx, fny, fnz, p2, 0.11, 0.78f, 1.0f, 1.0f, alpha * 0.85f);
        }
    }

    private static void emitImpactDataMotes(VertexConsumer svc, Matrix4f mat, float fnx, float fny, float fnz, Vec3 base, double ageSec, float alpha) {
        // Motes exist only for ages 0 to 1.8 s, and env falls linearly, so age 0.9 gives half the
        // alpha.
        if (ageSec < 0.0 || ageSec > 1.80) return;
        float env = (1f - (float) (ageSec / 1.80)) * alpha;
        for (int m = 0; m < 8; m++) {
            // Eight motes spiral outward at 1.4 rad/s. Radius and climb speed both vary by m % 3,
            // with the climb running from 1.15 to 1.85 blocks per second.
            double ang = m * 0.7853981852531433 + ageSec * 1.4;
            double rad = 0.28 + (m % 3) * 0.24 + ageSec * 0.22;
            double y = 0.18 + ageSec * (1.15 + (m % 3) * 0.35);
            Vec3 mp = base.add(Math.cos(ang) * rad, y, Math.sin(ang) * rad);
            ShaderCompatRenderTypes.drawSoftBokehStar(svc, mat, fnx, fny, fnz, mp, 0.065 + (m % 2) * 0.03, 0.52f, 0.98f, 1.0f, env);
        }
    }

    // ── Textured Volumetric Meshers ──
    private static void renderTexturedSkyVault(VertexConsumer vc, Matrix4f mat, Matrix3f norm, float radius, float uScroll, float alpha) {
        // Builds an inward-facing spherical band of 18 stacks by 44 slices.
        int stacks = 18;
        int slices = 44;
        int ai = Mth.clamp(Math.round(alpha * 255f), 0, 255);
        for (int st = 0; st < stacks; st++) {
            float v0 = st / (float) stacks;
            float v1 = (st + 1) / (float) stacks;
            // polar angle runs from near the zenith to slightly below the horizon
            float phi0 = Mth.lerp(v0, 0.03f, 1.8507963f);
            float phi1 = Mth.lerp(v1, 0.03f, 1.8507963f);
            // Y comes from the cosine of the polar angle and the ring radius from its sine, so
            // stacks run from the top downward.
            float y0 = Mth.cos(phi0) * radius;
            float r0 = Mth.sin(phi0) * radius;
            float y1 = Mth.cos(phi1) * radius;
            float r1 = Mth.sin(phi1) * radius;
            // v is capped at 0.98, so the lowest stack samples at 0.98 at most instead of the
            // texture's bottom edge.
            float tv0 = Mth.clamp(v0, 0f, 0.98f);
            float tv1 = Mth.clamp(v1, 0f, 0.98f);
            for (int sl = 0; sl < slices; sl++) {
                float u0 = sl / (float) slices;
                float u1 = (sl + 1) / (float) slices;
                float th0 = u0 * Mth.TWO_PI;
                float th1 = u1 * Mth.TWO_PI;
                float c0 = Mth.cos(th0), s0 = Mth.sin(th0);
                float c1 = Mth.cos(th1), s1 = Mth.sin(th1);
                // Doubling u wraps the texture twice around the vault, and the time scroll is
                // added on top.
                float tu0 = u0 * 2.0f + uScroll;
                float tu1 = u1 * 2.0f + uScroll;
                // Normals use negated horizontal and vertical directions so they point toward the
                // centre, where the viewer stands.
                EmiyaVfxPrimitives.putV(vc, mat, norm, c0 * r0, y0, s0 * r0, tu0, tv0, 255, 255, 255, ai, -c0, -Mth.cos(phi0), -s0);
                EmiyaVfxPrimitives.putV(vc, mat, norm, c0 * r1, y1, s0 * r1, tu0, tv1, 255, 255, 255, ai, -c0, -Mth.cos(phi1), -s0);
                EmiyaVfxPrimitives.putV(vc, mat, norm, c1 * r1, y1, s1 * r1, tu1, tv1, 255, 255, 255, ai, -c1, -Mth.cos(phi1), -s1);
                EmiyaVfxPrimitives.putV(vc, mat, norm, c1 * r0, y0, s1 * r0, tu1, tv0, 255, 255, 255, ai, -c1, -Mth.cos(phi0), -s1);
            }
        }
    }

    private static void emitHollowMonumentGear3D(VertexConsumer vc, Matrix4f mat, Matrix3f norm, float R, float thickness, int teeth, int spokes, boolean rearLayer) {
        // Radii are fractions of R: the rim spans 0.77 to 0.87, the inner step 0.71 to 0.77, and
        // the hub 0.24 to 0.38. The f colours are for front faces, s for side walls and d for the
        // darker back faces; rear gears get the lighter set.
        float hz = thickness * 0.5f;
        float rOuter = R * 0.87f, rInner = R * 0.71f, rStep = R * 0.77f, rHub = R * 0.38f, rAxle = R * 0.24f;
        int fR = rearLayer ? 192 : 126, fG = rearLayer ? 148 : 88, fB = rearLayer ? 104 : 60;
        int sR = rearLayer ? 242 : 244, sG = rearLayer ? 202 : 186, sB = rearLayer ? 142 : 114;
        int dR = rearLayer ? 156 : 74, dG = rearLayer ? 116 : 50, dB = rearLayer ? 80 : 34;
        // The rim has at least 30 segments and otherwise twice the tooth count: 22 teeth give 44
        // and 18 give 36.
        int rimSegs = Math.max(30, teeth * 2);

        // Three annuli are stacked: the inner step is 72% as thick as the rim and the hub is 118%
        // as thick.
        emitHollowAnnulus3D(vc, mat, norm, rStep, rOuter, hz, rimSegs, fR, fG, fB, sR, sG, sB, dR, dG, dB);
        emitHollowAnnulus3D(vc, mat, norm, rInner, rStep, hz * 0.72f, rimSegs, dR, dG, dB, sR, sG, sB, dR, dG, dB);
        emitHollowAnnulus3D(vc, mat, norm, rAxle, rHub, hz * 1.18f, 24, fR, fG, fB, sR, sG, sB, dR, dG, dB);

        float step = Mth.TWO_PI / teeth;
        float rTip = R * 1.03f;
        for (int i = 0; i < teeth; i++) {
            float mid = i * step;
            // Each tooth is a trapezoid whose base covers 60% of the tooth pitch at rOuter and
            // whose tip covers 38% at rTip. With 24 teeth the pitch is 15 degrees, giving 9
            // degrees at the base and 5.7 at the tip.
            float b0 = mid - step * 0.30f, b1 = mid + step * 0.30f;
            float t0 = mid - step * 0.19f, t1 = mid + step * 0.19f;
            float bx0 = Mth.cos(b0) * rOuter, by0 = Mth.sin(b0) * rOuter;
            float bx1 = Mth.cos(b1) * rOuter, by1 = Mth.sin(b1) * rOuter;
            float tx0 = Mth.cos(t0) * rTip, ty0 = Mth.sin(t0) * rTip;
            float tx1 = Mth.cos(t1) * rTip, ty1 = Mth.sin(t1) * rTip;
            // A tooth gets front, back, tip and two flank faces; its base needs no face because it
            // sits on the rim.
            emitQuadTexDouble(vc, mat, norm, bx0, by0, hz, 0f, 0f, bx1, by1, hz, 1f, 0f, tx1, ty1, hz, 1f, 1f, tx0, ty0, hz, 0f, 1f, fR, fG, fB, 255, 0f, 0f, 1f);
            emitQuadTexDouble(vc, mat, norm, bx1, by1, -hz, 1f, 0f, bx0, by0, -hz, 0f, 0f, tx0, ty0, -hz, 0f, 1f, tx1, ty1, -hz, 1f, 1f, dR, dG, dB, 255, 0f, 0f, -1f);
            emitQuadTexDouble(vc, mat, norm, tx0, ty0, -hz, 0f, 0f, tx1, ty1, -hz, 1f, 0f, tx1, ty1, hz, 1f, 1f, tx0, ty0, hz, 0f, 1f, sR, sG, sB, 255, Mth.cos(mid), Mth.sin(mid), 0f);
            emitQuadTexDouble(vc, mat, norm, bx0, by0, -hz, 0f, 0f, tx0, ty0, -hz, 1f, 0f, tx0, ty0, hz, 1f, 1f, bx0, by0, hz, 0f, 1f, sR, sG, sB, 255, -Mth.sin(mid), Mth.cos(mid), 0f);
            emitQuadTexDouble(vc, mat, norm, tx1, ty1, -hz, 0f, 0f, bx1, by1, -hz, 1f, 0f, bx1, by1, hz, 1f, 1f, tx1, ty1, hz, 0f, 1f, dR, dG, dB, 255, Mth.sin(mid), -Mth.cos(mid), 0f);
        }

        float spW = R * 0.068f;
        float shz = hz * 0.82f;
        for (int i = 0; i < spokes; i++) {
            float ang = (float) i / spokes * Mth.TWO_PI;
            float ca = Mth.cos(ang), sa = Mth.sin(ang);
            float px = -sa * spW, py = ca * spW;
            float x0 = ca * (rHub * 0.94f), y0 = sa * (rHub * 0.94f);
            // Spokes run from 94% of the hub radius to 104% of the inner radius, so their ends
            // sink into both rings; for R = 52 that is 18.57 to 38.40.
            float x1 = ca * (rInner * 1.04f), y1 = sa * (rInner * 1.04f);
            // Each spoke gets top and bottom faces plus two side walls, at 82% of the ring
            // half-thickness; its ends stay open inside the rings.
            emitQuadTexDouble(vc, mat, norm, x0 - px, y0 - py, shz, 0f, 0f, x0 + px, y0 + py, shz, 1f, 0f, x1 + px, y1 + py, shz, 1f, 1f, x1 - px, y1 - py, shz, 0f, 1f, fR, fG, fB, 255, 0f, 0f, 1f);
            emitQuadTexDouble(vc, mat, norm, x0 + px, y0 + py, -shz, 1f, 0f, x0 - px, y0 - py, -shz, 0f, 0f, x1 - px, y1 - py, -shz, 0f, 1f, x1 + px, y1 + py, -shz, 1f, 1f, dR, dG, dB, 255, 0f, 0f, -1f);
            emitQuadTexDouble(vc, mat, norm, x0 + px, y0 + py, -shz, 0f, 0f, x1 + px, y1 + py, -shz, 1f, 0f, x1 + px, y1 + py, shz, 1f, 1f, x0 + px, y0 + py, shz, 0f, 1f, sR, sG, sB, 255, -sa, ca, 0f);
            emitQuadTexDouble(vc, mat, norm, x1 - px, y1 - py, -shz, 0f, 0f, x0 - px, y0 - py, -shz, 1f, 0f, x0 - px, y0 - py, shz, 1f, 1f, x1 - px, y1 - py, shz, 0f, 1f, dR, dG, dB, 255, sa, -ca, 0f);
        }
    }

    private static void emitHollowAnnulus3D(VertexConsumer vc, Matrix4f mat, Matrix3f norm, float rIn, float rOut, float hz, int segs, int fR, int fG, int fB, int sR, int sG, int sB, int dR, int dG, int dB) {
        // Each segment emits four quads: a front face at +hz, a back face at −hz, and outer and
        // inner walls with normals pointing out and in.
        for (int i = 0; i < segs; i++) {
            float a0 = (float) i / segs * Mth.TWO_PI;
            float a1 = (float) (i + 1) / segs * Mth.TWO_PI;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            // Face UVs map the ring onto a disc in texture space, 0.45 from the centre at the
            // outer edge and 0.34 at the inner edge. Walls use a plain 0-to-1 square instead.
            float u0 = 0.5f + 0.45f * c0, v0 = 0.5f + 0.45f * s0;
            float u1 = 0.5f + 0.45f * c1, v1 = 0.5f + 0.45f * s1;
            float ui0 = 0.5f + 0.34f * c0, vi0 = 0.5f + 0.34f * s0;
            float ui1 = 0.5f + 0.34f * c1, vi1 = 0.5f + 0.34f * s1;
            emitQuadTexDouble(vc, mat, norm, c0 * rIn, s0 * rIn, hz, ui0, vi0, c1 * rIn, s1 * rIn, hz, ui1, vi1, c1 * rOut, s1 * rOut, hz, u1, v1, c0 * rOut, s0 * rOut, hz, u0, v0, fR, fG, fB, 255, 0f, 0f, 1f);
            emitQuadTexDouble(vc, mat, norm, c1 * rIn, s1 * rIn, -hz, ui1, vi1, c0 * rIn, s0 * rIn, -hz, ui0, vi0, c0 * rOut, s0 * rOut, -hz, u0, v0, c1 * rOut, s1 * rOut, -hz, u1, v1, dR, dG, dB, 255, 0f, 0f, -1f);
            emitQuadTexDouble(vc, mat, norm, c0 * rOut, s0 * rOut, -hz, 0f, 0f, c1 * rOut, s1 * rOut, -hz, 1f, 0f, c1 * rOut, s1 * rOut, hz, 1f, 1f, c0 * rOut, s0 * rOut, hz, 0f, 1f, sR, sG, sB, 255, c0, s0, 0f);
            emitQuadTexDouble(vc, mat, norm, c1 * rIn, s1 * rIn, -hz, 0f, 0f, c0 * rIn, s0 * rIn, -hz, 1f, 0f, c0 * rIn, s0 * rIn, hz, 1f, 1f, c1 * rIn, s1 * rIn, hz, 0f, 1f, sR, sG, sB, 255, -c0, -s0, 0f);
        }
    }

    private static void renderTexturedCircuitDisk(VertexConsumer vc, Matrix4f mat, Matrix3f norm, float radius, float intensity) {
        // The disk is a 40-segment annulus at height 0.05, from a fixed inner radius of 0.65 out
        // to radius. Alpha is full at the inner edge and 0 at the outer edge, so the disk fades
        // toward its rim.
        int segs = 40;
        // tile is the number of texture units spanning the radius, with a floor of 1.8; radius 29
        // gives 4.64. UVs scale with distance over radius times tile, so texture density follows
        // the current radius.
        float tile = Math.max(1.8f, radius * 0.16f);
        int ai = Mth.clamp(Math.round(intensity * 218f), 0, 255);
        for (int i = 0; i < segs; i++) {
            float a0 = (float) i / segs * Mth.TWO_PI;
            float a1 = (float) (i + 1) / segs * Mth.TWO_PI;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            float rIn = 0.65f;
            EmiyaVfxPrimitives.putV(vc, mat, norm, c0 * rIn, 0.05f, s0 * rIn, 0.5f + c0 * rIn / radius * tile, 0.5f + s0 * rIn / radius * tile, 112, 255, 250, ai, 0f, 1f, 0f);
            EmiyaVfxPrimitives.putV(vc, mat, norm, c1 * rIn, 0.05f, s1 * rIn, 0.5f + c1 * rIn / radius * tile, 0.5f + s1 * rIn / radius * tile, 112, 255, 250, ai, 0f, 1f, 0f);
            EmiyaVfxPrimitives.putV(vc, mat, norm, c1 * radius, 0.05f, s1 * radius, 0.5f + c1 * tile, 0.5f + s1 * tile, 42, 232, 255, 0, 0f, 1f, 0f);
            EmiyaVfxPrimitives.putV(vc, mat, norm, c0 * radius, 0.05f, s0 * radius, 0.5f + c0 * tile, 0.5f + s0 * tile, 42, 232, 255, 0, 0f, 1f, 0f);
        }
    }

    private static void renderTexturedFlameWall(VertexConsumer vc, Matrix4f mat, Matrix3f norm, double radius, double height, float t, float alpha) {
        // The wall has 48 segments and scrolls 0.36 texture units per second. It repeats the
        // texture at least 4 times, or 0.42 times per block of radius; radius 26.4 gives about
        // 11.1.
        int segs = 48;
        int ai = Mth.clamp(Math.round(alpha * 238f), 0, 255);
        float repeats = Math.max(4f, (float) (radius * 0.42));
        float uScroll = t * 0.36f;
        for (int i = 0; i < segs; i++) {
            float f0 = i / (float) segs;
            float f1 = (i + 1) / (float) segs;
            float a0 = f0 * Mth.TWO_PI;
            float a1 = f1 * Mth.TWO_PI;
            float x0 = (float) (Math.cos(a0) * radius), z0 = (float) (Math.sin(a0) * radius);
            float x1 = (float) (Math.cos(a1) * radius), z1 = (float) (Math.sin(a1) * radius);
            // Height wobbles in seven lobes around the ring that move with time; at height 9.2 the
            // top ranges from about 5.61 to 10.03.
            float h0 = (float) (height * (0.85 + 0.24 * Math.sin(a0 * 7.0 + t * 8.0)));
            float h1 = (float) (height * (0.85 + 0.24 * Math.sin(a1 * 7.0 + t * 8.0)));
            float u0 = f0 * repeats + uScroll, u1 = f1 * repeats + uScroll;
            // V runs from 1 at the ground to 0 at the top, and every segment uses the outward
            // radial normal.
            emitQuadTexDouble(vc, mat, norm, x0, 0f, z0, u0, 1f, x1, 0f, z1, u1, 1f, x1, h1, z1, u1, 0f, x0, h0, z0, u0, 0f, 255, 224, 180, ai, Mth.cos(a0), 0f, Mth.sin(a0));
        }
    }

    private static void emitQuadTexDouble(VertexConsumer vc, Matrix4f mat, Matrix3f norm, float x0, float y0, float z0, float u0, float v0, float x1, float y1, float z1, float u1, float v1, float x2, float y2, float z2, float u2, float v2, float x3, float y3, float z3, float u3, float v3, int r, int g, int b, int a, float nx, float ny, float nz) {
        // Writes the quad once with the given normal, then again in reverse vertex order with the
        // negated normal, so each face shows from both sides under back-face culling. Each call
        // emits eight vertices.
        EmiyaVfxPrimitives.putV(vc, mat, norm, x0, y0, z0, u0, v0, r, g, b, a, nx, ny, nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x1, y1, z1, u1, v1, r, g, b, a, nx, ny, nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x2, y2, z2, u2, v2, r, g, b, a, nx, ny, nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x3, y3, z3, u3, v3, r, g, b, a, nx, ny, nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x3, y3, z3, u3, v3, r, g, b, a, -nx, -ny, -nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x2, y2, z2, u2, v2, r, g, b, a, -nx, -ny, -nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x1, y1, z1, u1, v1, r, g, b, a, -nx, -ny, -nz);
        EmiyaVfxPrimitives.putV(vc, mat, norm, x0, y0, z0, u0, v0, r, g, b, a, -nx, -ny, -nz);
    }

    private static float smooth(double t, double a, double b) {
        // Smoothstep. For an empty or reversed range it becomes a hard step at b; otherwise x is
        // clamped to 0..1 and 3x² − 2x³ eases both ends. smooth(1, 0, 4) gives x = 0.25 and a
        // result of 0.15625.
        if (b <= a) return t >= b ? 1f : 0f;
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3f - 2f * x);
    }
}
