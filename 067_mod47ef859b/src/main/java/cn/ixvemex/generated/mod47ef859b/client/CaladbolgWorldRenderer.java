/*
 * Draws the client-side visuals of a timed bow cast: the solid sword, bow and arrow meshes, and a
 * long scripted run of energy effects. Every cast from ClientCaladbolgState is drawn from its own
 * elapsed seconds, and hard-coded time windows decide which elements appear. Elements fade in and
 * out through smooth() envelopes. onRenderLevelStage draws only the solid weapons at the
 * AFTER_PARTICLES stage, while renderForwardGlsl opens an AnimeEnergyMaterial context for each
 * cast and then draws the effects in renderCastAtomic. Geometry is translated relative to the
 * camera and flushed per render type so that textured, additive and translucent groups stay in
 * separate batches.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** 第五法·天剑贝奥武夫 (Caladbolg) — 凛列从容线版：呼吸手势 / 磁力召剑 / 寂怖铺垫 / 大恶魔之弓 / 三回音空爆 / 核心坍缩 /
 * 终剑外扩 / 大圣杯创世神殿。 阶段切点：弓拉起 2.95 / 松弦 12.62。
 */
public final class CaladbolgWorldRenderer {

    /**
     * Texture sheets for the effect groups below: the dome and its corona, the flight vortex, the
     * bow-stage tempest cones, the flare streaks and the expanding ring quads. CLOUD_TEX feeds the
     * dust and cloud billboards, AURORA_TEX feeds the opening mist and the impact column, and
     * BEAM_PLASMA_TEX feeds the inner flight cone.
     */
    private static final ResourceLocation DOME_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_caladbolg_dome.png");
    private static final ResourceLocation VORTEX_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_caladbolg_vortex.png");
    private static final ResourceLocation TEMPEST_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_caladbolg_tempest.png");
    private static final ResourceLocation FLARE_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_caladbolg_flare.png");
    private static final ResourceLocation RING_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_caladbolg_ring.png");
    private static final ResourceLocation CLOUD_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ishtar_plasma_cloud.png");
    private static final ResourceLocation AURORA_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_chant_aurora.png");
    private static final ResourceLocation BEAM_PLASMA_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ishtar_beam_plasma.png");
    /**
     * Shared scratch vector. Each effect group has ShaderCompatRenderTypes.extractUpNormal write
     * into it and then copies x, y and z into locals straight away. The next group's call
     * overwrites it, so the copies have to be taken before the next extraction.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0f, 1f, 0f);

    /**
     * The two meshes are baked lazily by ensureMeshes and reused every frame afterwards. Both are
     * built together, so a non-null sword mesh means the arrow mesh is ready too.
     */
    private static EmiyaForgedMesh.BakedMesh caladbolgSwordMesh;
    private static EmiyaForgedMesh.BakedMesh caladbolgArrowMesh;

    /**
     * Uniform scale applied to the bow frame. It also appears in the arrow-tip formula in
     * renderCastAtomic, so changing it in one place only would move the tip effects off the drawn
     * arrow.
     */
    private static final float BOW_SCALE = 0.78f;
    /**
     * Pull depth handed both to the bow mesh renderer and to getBowstringPullX. The nocked arrow
     * and the computed arrow tip therefore track the same string position.
     */
    private static final float CAL_PULL_DEPTH = 0.42f;

    /**
     * Static-only holder, so the constructor is never used.
     */
    private CaladbolgWorldRenderer() {
    }

    /**
     * Builds both meshes on the first call. Both render entry points call this before drawing,
     * because emitCaladbolgSolid reads the cached fields without checking them.
     */
    private static void ensureMeshes() {
        if (caladbolgSwordMesh != null) return;
        caladbolgSwordMesh = buildSteppedSpiralCaladbolg(false);
        caladbolgArrowMesh = buildSteppedSpiralCaladbolg(true);
    }

    /**
     * Reports whether any cast is active, using the same emptiness test that both render entry
     * points use to skip work.
     */
    public static boolean isForwardActive() {
        return !ClientCaladbolgState.getAllActive().isEmpty();
    }

    /** 固定管线 AFTER_PARTICLES：仅绘制实体武器。 */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Solid weapons are drawn only in this stage. Returning early for other stages keeps them
        // from being drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Shadow passes are skipped, so the weapons cast no shadow.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        if (ClientCaladbolgState.getAllActive().isEmpty()) return;

        ensureMeshes();
        Vec3 camPos = event.getCamera().getPosition();
        // All weapons share one immediate buffer source. emitCaladbolgSolid flushes its own render
        // type after each mesh, and the final endBatch flushes whatever the bow renderer left
        // queued.
        MultiBufferSource.BufferSource buf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        PoseStack pose = event.getPoseStack();
        for (ClientCaladbolgState.CastInstance cast : ClientCaladbolgState.getAllActive()) {
            renderSolidWeaponsOnly(pose, buf, camPos, cast);
        }
        buf.endBatch();
    }

    /** 按施放时间选择能量预设与流向，再绘制全部能量特效。 */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos) {
        // With no active casts nothing is drawn and no material context is opened.
        if (ClientCaladbolgState.getAllActive().isEmpty()) return;
        ensureMeshes();
        MultiBufferSource.BufferSource buf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        // The outer finally flushes the buffer even if a cast throws partway through, so queued
        // vertices are not left in the shared source.
        try {
            for (ClientCaladbolgState.CastInstance cast : ClientCaladbolgState.getAllActive()) {
                // Elapsed time picks the energy preset, the flow axis, the frequency and the
                // dissolve amount for this cast's material context.
                double t = cast.getElapsedSeconds();
                // Dissolve stays 0 until 21.25 s and then eases to 1 by 22.92 s, matching the tail
                // of the dome fade in renderCastAtomic.
                float dissolve = t >= 21.25 ? smooth(t, 21.25, 22.92) : 0f;
                AnimeEnergyPreset preset;
                // The branch order matters because the ranges overlap. The 16.01–19.2 window is
                // tested before the general 19.2 and 12.6 cut-offs. For example, t = 10 fails
                // every test up to the 3.6–8.6 window and falls through to CALADBOLG, while t = 17
                // takes ENUMA_ELISH.
                if (t >= 16.01 && t < 19.2) preset = AnimeEnergyPreset.ENUMA_ELISH;
                else if (t >= 19.2) preset = AnimeEnergyPreset.CALADBOLG;
                else if (t >= 12.6) preset = AnimeEnergyPreset.RHONGOMYNIAD;
                else if (t >= 3.6 && t < 8.6) preset = AnimeEnergyPreset.ENUMA_ELISH;
                else preset = AnimeEnergyPreset.CALADBOLG;
                // Before 14.8 s the energy flows along the aim direction. After that it flows
                // straight up, which fits the vertical column and dome drawn at the target.
                Vec3 flowAxis = t >= 14.8 ? new Vec3(0, 1, 0) : cast.getFireDirection();
                // The frequency drops from 0.30 to 0.14 once the dome stage starts at 16.01 s.
                float freq = t >= 16.01 ? 0.14f : 0.30f;
                // The context is opened per cast and closed in the inner finally. Each cast's
                // effects therefore render with its own preset, even when several casts overlap.
                AnimeEnergyMaterial.beginForwardContext(preset, (float) t, camPos, flowAxis, freq, dissolve);
                try {
                    // shaders is false here, so every `shaders ? a : b` choice in renderCastAtomic
                    // takes its second, brighter value on this path.
                    renderCastAtomic(pose, buf, camPos, cast, false);
                } finally {
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
            buf.endBatch();
        } finally {
            buf.endBatch();
        }
    }

    /**
     * Bow draw fraction from 0 to 1, built from four eased steps whose weights sum to 1.0 (0.22,
     * 0.50, 0.16 and 0.12). At t = 6 the first two steps are complete and the third has not begun,
     * giving 0.72. From 10.65 to 12.62 it holds 1.0, and it drops straight to 0 at release.
     */
    private static float computeDrawFrac(double t) {
        if (t < 3.45 || t >= 12.62) return 0f;
        return 0.22f * smooth(t, 3.45, 4.20)
                + 0.50f * smooth(t, 4.42, 5.20)
                + 0.16f * smooth(t, 7.85, 8.22)
                + 0.12f * smooth(t, 9.76, 10.65);
    }

    /**
     * Morph from sword shape (0) to arrow shape (1), eased between 4.25 s and 5.20 s.
     * emitCaladbolgSolid switches meshes when this passes 0.5.
     */
    private static float computeMorphFrac(double t) {
        return smooth(t, 4.25, 5.20);
    }

    /**
     * Damped cosine passed to the bow renderer as string vibration after release. At release it is
     * 0.22. After 0.1 s it is about 0.22 × cos(6.2) × e^-1.05 ≈ 0.077, and before 12.62 it is 0.
     */
    private static float computeReleaseTwang(double t) {
        if (t < 12.62) return 0f;
        double dt = t - 12.62;
        return (float) (Math.cos(dt * 62.0) * Math.exp(-dt * 10.5) * 0.22);
    }

    /** 剑身先出现在右掌；之后弓与箭在 bowOrigin，松弦后箭沿弹道飞行。 */
    private static void renderSolidWeaponsOnly(PoseStack pose, MultiBufferSource.BufferSource buf,
                                               Vec3 cam, ClientCaladbolgState.CastInstance cast) {
        // Weapons are hidden outside 0–14.9 s. Nothing appears before 0.85 s because of the check
        // below.
        double t = cast.getElapsedSeconds();
        if (t < 0 || t > 14.9) return;
        Vec3 bowOrigin = cast.getBowOrigin();
        Vec3 palmOrigin = cast.getRightPalmOrigin();
        Vec3 fireDir = cast.getFireDirection();

        // Three phases follow: sword in the right palm until 2.95 s, bow with a nocked arrow until
        // 13.7 s, and the arrow in flight from 12.62 s to 14.88 s. The last two overlap, so bow
        // and flying arrow are both visible just after release.
        if (t >= 0.85) {
            if (t < 2.95) {
                // The sword grows along its length from 0.90 s to 2.15 s. emitCaladbolgSolid
                // scales only the length axis by this value.
                float reveal = smooth(t, 0.90, 2.15);
                pose.pushPose();
                pose.translate(palmOrigin.x - cam.x, palmOrigin.y - cam.y, palmOrigin.z - cam.z);
                // Yaw follows the caster's facing, and the fixed -16° pitch tilts the blade.
                pose.mulPose(Axis.YP.rotationDegrees(-cast.yaw));
                pose.mulPose(Axis.XP.rotationDegrees(-16f));
                emitCaladbolgSolid(pose, buf, 0f, reveal);
                pose.popPose();
            } else if (t < 13.7) {
                float drawFrac = computeDrawFrac(t);
                float morph = computeMorphFrac(t);
                float releaseTwang = computeReleaseTwang(t);
                pose.pushPose();
                pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
                // From here on, local +X points along the fire direction, which is the frame the
                // bow mesh and the arrow offset below assume.
                orientLocalXAlong(pose, fireDir);
                if (t >= 12.62) {
                    // Recoil kick about Z after release. It starts at 11.5° and decays as
                    // e^(-6.8·dt), so 0.1 s later it is about 5.8°.
                    float rec = (float) Math.exp(-(t - 12.62) * 6.8);
                    pose.mulPose(Axis.ZP.rotationDegrees(rec * 11.5f));
                }
                pose.scale(BOW_SCALE, BOW_SCALE, BOW_SCALE);
                EmiyaBlackBowItemRenderer.renderBlackBowMesh(pose, buf, 0x00F000F0, drawFrac, false,
                        false, false, CAL_PULL_DEPTH, releaseTwang);
                // Flushes everything the bow renderer queued before the arrow is emitted into the
                // same buffer source.
                buf.endBatch();
                if (t < 12.62) {
                    // The arrow sits at the current string position plus 0.16 along local X. The
                    // -90° Z turn maps the mesh's +Y length axis onto +X, so the blade points
                    // along the shot.
                    float pullX = EmiyaBlackBowItemRenderer.getBowstringPullX(drawFrac, CAL_PULL_DEPTH);
                    pose.pushPose();
                    pose.translate(pullX + 0.16, 0.0, 0.0);
                    pose.mulPose(Axis.ZP.rotationDegrees(-90f));
                    // The nocked arrow spins about its own length from 7.88 s. The rate is 180°/s
                    // at first and 480°/s from 8.60 s, and in both cases the angle is (t − 7.88)
                    // times the current rate.
                    if (t >= 7.88) {
                        double spinRate = t >= 8.60 ? 480.0 : 180.0;
                        pose.mulPose(Axis.YP.rotationDegrees((float) ((t - 7.88) * spinRate)));
                    }
                    // The morph value picks sword or arrow mesh and stretches it, with full reveal
                    // while on the bow.
                    emitCaladbolgSolid(pose, buf, morph, 1.0f);
                    pose.popPose();
                }
                pose.popPose();
            }
            // In flight the arrow follows the cast's projectile position and spins at 2600° per
            // second of absolute elapsed time.
            if (t >= 12.62 && t < 14.88) {
                Vec3 proj = cast.getProjectilePos();
                pose.pushPose();
                pose.translate(proj.x - cam.x, proj.y - cam.y, proj.z - cam.z);
                orientLocalXAlong(pose, fireDir);
                pose.mulPose(Axis.ZP.rotationDegrees(-90f));
                pose.mulPose(Axis.YP.rotationDegrees((float) (t * 2600.0)));
                emitCaladbolgSolid(pose, buf, 1.0f, 1.0f);
                pose.popPose();
            }
        }
    }

    /** 按施放时间分阶段绘制全部能量特效。 */
    private static void renderCastAtomic(PoseStack pose, MultiBufferSource.BufferSource buf,
                                         Vec3 cam, ClientCaladbolgState.CastInstance cast, boolean shaders) {
        // Time windows below run in script order: palm summoning, bow charge, release shock,
        // flight corridor, impact column, flash, and dome. Each window opens its own render-type
        // batches and flushes them before the next.
        double t = cast.getElapsedSeconds();
        if (t < 0 || t > 23.25) return;
        Vec3 o = cast.origin;
        Vec3 bowOrigin = cast.getBowOrigin();
        Vec3 palmOrigin = cast.getRightPalmOrigin();
        Vec3 target = cast.targetCenter;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 fireDir = cast.getFireDirection();
        // When the shot is within about 23° of vertical (|y| > 0.92), the horizontal right vector
        // replaces world up as the cross reference. This keeps aimRight from collapsing to zero
        // length.
        Vec3 upRef = Math.abs(fireDir.y) > 0.92 ? right : new Vec3(0, 1, 0);
        Vec3 aimRight = fireDir.cross(upRef).normalize();
        Vec3 aimUp = aimRight.cross(fireDir).normalize();

        // 每帧按当前拉弦与形变重算箭尖世界坐标
        float liveDraw = computeDrawFrac(t);
        // The tip is rebuilt here so that every tip-anchored effect lands where
        // renderSolidWeaponsOnly actually draws the arrow tip.
        float liveMorph = computeMorphFrac(t);
        float livePullX = EmiyaBlackBowItemRenderer.getBowstringPullX(liveDraw, CAL_PULL_DEPTH);
        // These constants equal the mesh tip heights: 0.05 + 1.18 + 0.18 = 1.41 for the sword and
        // 0.05 + 2.02 + 0.18 = 2.25 for the arrow. They are multiplied by the same length lerps
        // emitCaladbolgSolid uses. Near the switch the sword branch reaches 1.41 × 1.32 ≈ 1.86 and
        // the arrow branch starts at 2.25 × 0.84 = 1.89, so the tip jumps very little.
        double tipLocalLen = liveMorph < 0.5f
                ? 1.41 * Mth.lerp(liveMorph * 2.0f, 1.0f, 1.32f)
                : 2.25 * Mth.lerp((liveMorph - 0.5f) * 2.0f, 0.84f, 1.0f);
        // The offset mirrors the arrow placement in renderSolidWeaponsOnly: string pull, plus
        // 0.16, plus tip length, all scaled by BOW_SCALE along the fire direction.
        Vec3 arrowTipWorld = bowOrigin.add(fireDir.scale((livePullX + 0.16 + tipLocalLen) * BOW_SCALE));

        if (t < 2.95) {
            // The mist fades in over 0.18–0.82 s and out over 2.35–2.95 s. Below an alpha of 0.02
            // the draw and its batch flush are skipped entirely.
            float mistA = smooth(t, 0.18, 0.82) * (1f - smooth(t, 2.35, 2.95));
            if (mistA > 0.02f) {
                RenderType rt = ShaderCompatRenderTypes.additiveTexture(AURORA_TEX);
                VertexConsumer vc = buf.getBuffer(rt);
                pose.pushPose();
                pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
                EmiyaVfxPrimitives.emitTexturedConeAlongAxis(vc, pose.last().pose(), pose.last().normal(),
                        Vec3.ZERO, new Vec3(0, 3.4, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                        1.55f, 1.25f, 28, (float) (t * 0.45), 1f, 0f, 2f, 68, 194, 255,
                        Math.round((shaders ? 78 : 118) * mistA), 0);
                pose.popPose();
                // The textured batch is flushed before the additive solid batch is opened, so the
                // two render types never share an open buffer.
                buf.endBatch(rt);
            }
            RenderType addSolid = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(addSolid);
            pose.pushPose();
            pose.translate(palmOrigin.x - cam.x, palmOrigin.y - cam.y, palmOrigin.z - cam.z);
            Matrix4f pm = pose.last().pose();
            Matrix3f pn = pose.last().normal();
            // All palm primitives share one up normal taken from the current pose. The untextured
            // draw helpers take that normal as three floats.
            ShaderCompatRenderTypes.extractUpNormal(pn, FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;
            if (t < 1.90) {
                // The orb fades in over 0.32 s and out between 1.38 s and 1.90 s. Its radius
                // shrinks from 0.25 to 0.11 over the first 1.45 s.
                float orbEnv = smooth(t, 0.00, 0.32) * (1f - smooth(t, 1.38, 1.90));
                float orbR = Mth.lerp(smooth(t, 0.0, 1.45), 0.25f, 0.11f);
                Vec3 orbCenter = new Vec3(0, 0.24, 0);
                // 1) 外层光球 + 内层白色亮核
                ShaderCompatRenderTypes.drawSphere(svc, pm, nx, ny, nz, orbCenter, orbR, 18, 24, 1.0f, 0.10f, 0.20f, (shaders ? 0.56f : 0.82f) * orbEnv);
                // A core at 48% of the outer radius, in near-white, sits inside the outer sphere.
                ShaderCompatRenderTypes.drawSphere(svc, pm, nx, ny, nz, orbCenter, orbR * 0.48, 14, 18, 1.0f, 0.84f, 0.88f, (shaders ? 0.78f : 0.98f) * orbEnv);
                // 3) 剑柄缝隙光
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, pm, nx, ny, nz, orbCenter, right, new Vec3(0, 1, 0), 0.72 * orbEnv, 0.045, 1.0f, 0.18f, 0.34f, (shaders ? 0.74f : 0.94f) * orbEnv);
                // 4) 4 条螺旋吸积流
                for (int h = 0; h < 4; h++) {
                    // Four ribbons with phase offsets of 90° spin together at 4.8 rad/s.
                    ShaderCompatRenderTypes.drawHelicalRibbon(svc, pm, nx, ny, nz, new Vec3(0, -0.18, 0), new Vec3(0, 1.02, 0),
                            0.24, 0.12, 1.65, (float) (t * 4.8 + h * (Mth.PI / 2.0)), 0.045, 24, 1.0f, 0.14f, 0.26f, (shaders ? 0.58f : 0.82f) * orbEnv);
                }
                // 5) 12 条极细上升粘连流
                for (int i = 0; i < 12; i++) {
                    // Each streak loops upward once every 1/1.45 s from its own phase offset.
                    // Alpha is multiplied by sin(cyc·π), so a streak is invisible at both ends of
                    // its loop and there is no visible pop when it wraps. The radius cycles
                    // through 0.14, 0.23 and 0.32 with i mod 3.
                    float cyc = (float) ((t * 1.45 + i * 0.173) % 1.0);
                    double a = i * (Mth.PI / 6.0) + t * 2.2;
                    double rad = 0.14 + (i % 3) * 0.09;
                    Vec3 pBot = new Vec3(Math.cos(a) * rad, -0.25 + cyc * 1.15, Math.sin(a) * rad);
                    Vec3 pTop = pBot.add(0.0, 0.36, 0.0);
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, pm, nx, ny, nz, pBot, pTop, 0.015, 1.0f, 0.22f, 0.36f, (shaders ? 0.65f : 0.88f) * orbEnv * Mth.sin(cyc * Mth.PI));
                }
                // 6) 6 条无穷远美杜莎射线
                for (int r = 0; r < 6; r++) {
                    // The six slits are 60° apart on a 0.36 circle and turn slowly at 0.70 rad/s.
                    double a = r * (Mth.PI / 3.0) + t * 0.70;
                    Vec3 rayPos = new Vec3(Math.cos(a) * 0.36, 0.55, Math.sin(a) * 0.36);
                    ShaderCompatRenderTypes.drawSharpLensSlit(svc, pm, nx, ny, nz, rayPos, new Vec3(0, 1, 0), right, 0.85 * orbEnv, 0.022, 1.0f, 0.20f, 0.32f, (shaders ? 0.56f : 0.78f) * orbEnv);
                }
            }
            // The scan rises from -0.22 to 1.26 as rev eases in from 0.90 s to 2.25 s, roughly
            // following the sword's length reveal. It then fades out over 2.15–2.55 s.
            if (t >= 0.85 && t < 2.55) {
                float rev = smooth(t, 0.90, 2.25);
                float scanA = 1f - smooth(t, 2.15, 2.55);
                float scanY = Mth.lerp(rev, -0.22f, 1.26f);
                Vec3 scanPos = new Vec3(0, scanY, 0);
                // 1) 1 层柔和白蓝环
                ShaderCompatRenderTypes.drawGlowingRing(svc, pm, nx, ny, nz, scanPos, new Vec3(0, 1, 0), 0.32, 0.095, 36, 0.14f, 0.98f, 0.84f, (shaders ? 0.80f : 0.96f) * scanA);
                // 2) 1 层窄金属高光环
                ShaderCompatRenderTypes.drawGlowingRing(svc, pm, nx, ny, nz, scanPos.add(0, -0.06, 0), new Vec3(0, 1, 0), 0.22, 0.055, 32, 0.72f, 1.0f, 0.96f, (shaders ? 0.65f : 0.86f) * scanA);
                // 3) 2 条扁平形变闪电路径
                for (int k = 0; k < 2; k++) {
                    // The two arcs sit half a turn apart and twist 0.9 rad between their bottom
                    // and top points.
                    double ang = t * 5.2 + k * Mth.PI;
                    Vec3 a0 = new Vec3(Math.cos(ang) * 0.14, scanY - 0.18, Math.sin(ang) * 0.14);
                    Vec3 a1 = new Vec3(Math.cos(ang + 0.9) * 0.12, scanY + 0.22, Math.sin(ang + 0.9) * 0.12);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, pm, nx, ny, nz, a0, a1, 0.08, 6, t * 18.0 + k * 7.1, 0.016, false, 0.16f, 0.98f, 0.82f, (shaders ? 0.74f : 0.92f) * scanA);
                }
            }
            pose.popPose();
            // The additive batch is flushed once, after both the orb and scan groups.
            ShaderCompatRenderTypes.flushWorldAdditive(buf, addSolid, shaders ? 2 : 1);
        }

        if (t >= 2.84 && t < 13.7) {
            // Bow-stage storm from 8.60 s to 12.64 s. It fades out in the last 0.08 s so it is
            // gone by release.
            if (t >= 8.60 && t < 12.64) {
                float p4Env = smooth(t, 8.60, 9.08) * (1f - smooth(t, 12.56, 12.64));
                RenderType dustRt = ShaderCompatRenderTypes.translucentEmissiveTexture(CLOUD_TEX);
                VertexConsumer dvc = buf.getBuffer(dustRt);
                pose.pushPose();
                pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
                Matrix4f om = pose.last().pose();
                Matrix3f on = pose.last().normal();
                for (int k = 0; k < 24; k++) {
                    // Twenty-four dust billboards sit 15° apart (0.2617994 rad) and rotate at 2.45
                    // rad/s. Their radius wobbles between 1.5 and 4.0 by sin(2.3k), so the ring
                    // looks uneven.
                    float a = k * 0.2617994f + (float) (t * 2.45);
                    float rr = 2.75f + 1.25f * Mth.sin(k * 2.3f);
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, 0.38 + 0.28 * Mth.cos(k * 3.1f), Mth.sin(a) * rr);
                    // The quad gets both its position relative to the current pose and its world
                    // position. The world position together with the camera presumably lets the
                    // billboard face the viewer.
                    EmiyaVfxPrimitives.emitBillboardQuadLocal(dvc, om, on, pRel, o.add(pRel), cam, 1.28f, a * 0.4f, 134, 202, 236,
                            Math.round(118f * p4Env));
                }
                pose.popPose();
                buf.endBatch(dustRt);
                RenderType tempRt = ShaderCompatRenderTypes.additiveTexture(TEMPEST_TEX);
                VertexConsumer tvc = buf.getBuffer(tempRt);
                pose.pushPose();
                pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
                Matrix4f tm = pose.last().pose();
                Matrix3f tn = pose.last().normal();
                // The two cones spin in opposite directions, the outer one at 70% of the inner
                // speed, and they use separate colours and alphas.
                float spinU = (float) (t * 0.85);
                EmiyaVfxPrimitives.emitTexturedConeAlongAxis(tvc, tm, tn, new Vec3(0, 0.08, 0), new Vec3(0, 4.80, 0),
                        new Vec3(1, 0, 0), new Vec3(0, 0, 1), 2.85f, 4.15f, 36, spinU, 1f, 0f, 2f, 116, 218, 255,
                        Math.round((shaders ? 105 : 155) * p4Env), 0);
                EmiyaVfxPrimitives.emitTexturedConeAlongAxis(tvc, tm, tn, new Vec3(0, 0.20, 0), new Vec3(0, 5.60, 0),
                        new Vec3(1, 0, 0), new Vec3(0, 0, 1), 3.95f, 5.45f, 36, -spinU * 0.70f, 1f, 0f, 2f, 188, 240, 255,
                        Math.round((shaders ? 72 : 112) * p4Env), 0);
                pose.popPose();
                buf.endBatch(tempRt);
                RenderType ringRt = ShaderCompatRenderTypes.additiveTexture(RING_TEX);
                VertexConsumer rvc = buf.getBuffer(ringRt);
                pose.pushPose();
                pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
                Matrix4f rm = pose.last().pose();
                Matrix3f rn = pose.last().normal();
                // Each pulse ring lives 1.55 s after its start and grows from 0.85 to 7.65 while
                // fading. At dt = 0.775, for example, gr = 0.5, the size is 4.25 and the alpha is
                // round(228 × 0.5) = 114 on the non-shader path. The second pulse sits 0.02 higher
                // and turns at a different rate, so the two stay distinguishable.
                double[] pulseStarts = {8.68, 10.50};
                for (int pi = 0; pi < pulseStarts.length; pi++) {
                    double dt = t - pulseStarts[pi];
                    if (dt < 0.0 || dt >= 1.55) continue;
                    float gr = (float) (dt / 1.55);
                    EmiyaVfxPrimitives.emitOrientedTexturedQuad(rvc, rm, rn,
                            new Vec3(0, 0.09 + pi * 0.02, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                            0.85f + gr * 6.8f, 0.85f + gr * 6.8f, (float) (t * (0.90 - pi * 0.40)),
                            92, 228, 255, Math.round((shaders ? 172 : 228) * (1f - gr)));
                }
                pose.popPose();
                buf.endBatch(ringRt);
            }
            if (t >= 11.05 && t < 12.62) {
                // The dark warp uses the translucent solid type, so its near-black colours darken
                // the scene instead of adding light. pinch shrinks the rings and slit to 38% of
                // their size in the last half second before release.
                float warpEnv = smooth(t, 11.05, 11.65) * (1f - smooth(t, 12.56, 12.62));
                float pinch = 1f - 0.62f * smooth(t, 12.15, 12.60);
                RenderType darkWarpRt = ShaderCompatRenderTypes.translucentSolid();
                VertexConsumer dwvc = buf.getBuffer(darkWarpRt);
                pose.pushPose();
                pose.translate(arrowTipWorld.x - cam.x, arrowTipWorld.y - cam.y, arrowTipWorld.z - cam.z);
                Matrix4f dwm = pose.last().pose();
                ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
                float dnx = FRAME_UP.x, dny = FRAME_UP.y, dnz = FRAME_UP.z;
                for (int w = 0; w < 3; w++) {
                    // Three dark rings step backward along the shot by 0.08 each, with radii 0.34,
                    // 0.62 and 0.90 before pinching.
                    double wRad = (0.34 + w * 0.28) * pinch;
                    ShaderCompatRenderTypes.drawGlowingRing(dwvc, dwm, dnx, dny, dnz, fireDir.scale(-0.08 * w), fireDir, wRad, 0.14,
                            36, 0.04f, 0.02f, 0.12f, 0.72f * warpEnv);
                }
                ShaderCompatRenderTypes.drawSharpLensSlit(dwvc, dwm, dnx, dny, dnz, Vec3.ZERO,
                        aimRight, aimUp, 2.20 * pinch, 0.12 * warpEnv, 0.04f, 0.01f, 0.08f, 0.68f * warpEnv);
                pose.popPose();
                buf.endBatch(darkWarpRt);
            }
            // One additive batch collects the morph, core, aim, gale and climax groups and is
            // flushed once afterwards.
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            // The morph rings run from 3.45 s to 5.28 s, covering the sword-to-arrow change driven
            // by computeMorphFrac.
            if (t >= 3.45 && t < 5.28) {
                float mEnv = smooth(t, 3.45, 4.45) * (1f - smooth(t, 5.05, 5.28));
                pose.pushPose();
                pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
                Matrix4f mm = pose.last().pose();
                ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
                float mnx = FRAME_UP.x, mny = FRAME_UP.y, mnz = FRAME_UP.z;
                for (int sr = 0; sr < 3; sr++) {
                    // Three rings loop along the shot from -0.35 to 1.15, staggered by a third of
                    // a cycle. Radius and alpha both peak halfway along through sin(cyc·π).
                    float cyc = (float) (((t - 3.45) * 1.45 + sr * 0.333) % 1.0);
                    double along = Mth.lerp(cyc, -0.35, 1.15);
                    ShaderCompatRenderTypes.drawGlowingRing(svc, mm, mnx, mny, mnz, fireDir.scale(along), fireDir,
                            0.18 + 0.12 * Mth.sin(cyc * Mth.PI), 0.048, 28, 0.18f, 0.98f, 0.88f,
                            (shaders ? 0.72f : 0.92f) * mEnv * Mth.sin(cyc * Mth.PI));
                }
                double aOff = t * 6.0;
                // This radial offset circles at 6 rad/s. It is added at one end of the arc and
                // subtracted at the other, so the arc crosses the shot axis.
                Vec3 radial = aimRight.scale(Math.cos(aOff) * 0.12).add(aimUp.scale(Math.sin(aOff) * 0.12));
                ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mm, mnx, mny, mnz, fireDir.scale(-0.22).add(radial), fireDir.scale(1.12).subtract(radial),
                        0.10, 6, t * 20.0, 0.016, false, 0.22f, 0.98f, 0.92f, (shaders ? 0.70f : 0.90f) * mEnv);
                pose.popPose();
            }
            if (t >= 4.30 && t < 12.64) {
                // The riser core lives from 4.30 s to 12.64 s, fading in over 0.45 s and out in
                // the last 0.08 s.
                float coreEnv = smooth(t, 4.30, 4.75) * (1f - smooth(t, 12.56, 12.64));
                // Gaussian bumps near 4.80 s, 8.00 s and 9.95 s fall close to the draw steps in
                // computeDrawFrac. At t = 8.00 the middle bump gives about 1.40, and the other two
                // are almost zero.
                float pullBoost = 1f
                        + 0.35f * (float) Math.exp(-Math.pow((t - 4.80) / 0.35, 2.0))
                        + 0.40f * (float) Math.exp(-Math.pow((t - 8.00) / 0.25, 2.0))
                        + 0.35f * (float) Math.exp(-Math.pow((t - 9.95) / 0.35, 2.0));
                // A 15 rad/s flicker between 0.68 and 1.0 is multiplied by the bumps. It scales
                // the outer sphere radius and both slit lengths.
                float pulse = (0.84f + 0.16f * Mth.sin((float) (t * 15.0))) * pullBoost;
                pose.pushPose();
                // 局部原点对齐 bowOrigin，+X 沿射击方向
                pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
                // This is the same frame and scale the bow mesh is drawn in, so riserPos and the
                // limb endpoints are in bow-mesh units.
                orientLocalXAlong(pose, fireDir);
                pose.scale(BOW_SCALE, BOW_SCALE, BOW_SCALE);
                Matrix4f bm = pose.last().pose();
                Matrix3f bn = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(bn, FRAME_UP);
                float nx = FRAME_UP.x;
                float ny = FRAME_UP.y;
                float nz = FRAME_UP.z;
                Vec3 riserPos = new Vec3(0.15, 0.0, 0.0);
                ShaderCompatRenderTypes.drawSphere(svc, bm, nx, ny, nz, riserPos, 0.072 + 0.036 * coreEnv * pulse,
                        14, 18, 1.0f, 0.08f, 0.34f, (shaders ? 0.65f : 0.88f) * coreEnv);
                ShaderCompatRenderTypes.drawSphere(svc, bm, nx, ny, nz, riserPos, 0.034, 10, 14, 1.0f, 0.94f, 0.96f,
                        (shaders ? 0.86f : 1.0f) * coreEnv);
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, bm, nx, ny, nz, riserPos, new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                        0.58 * pulse, 0.036, 1.0f, 0.14f, 0.36f, (shaders ? 0.78f : 0.96f) * coreEnv);
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, bm, nx, ny, nz, riserPos, new Vec3(0, 1, 0), new Vec3(1, 0, 0),
                        0.34 * pulse, 0.024, 1.0f, 0.88f, 0.94f, (shaders ? 0.84f : 1.0f) * coreEnv);
                // 3 条伸向弓臂的分岔闪电
                for (int i = 0; i < 3; i++) {
                    // End heights alternate side by side: +0.30, -0.52 and +0.74 for i = 0, 1 and
                    // 2.
                    float yLimb = (i % 2 == 0 ? 1f : -1f) * (0.30f + i * 0.22f);
                    Vec3 pA = new Vec3(-0.36 + i * 0.16, (i % 2 == 0 ? 0.08 : -0.08), (i % 2 == 0 ? 0.10 : -0.10));
                    Vec3 pB = new Vec3(0.08, yLimb, 0);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, bm, nx, ny, nz, pA, pB, 0.12, 6, t * 18.0 + i * 23.7,
                            0.020, false, 1.0f, 0.10f, 0.32f, (shaders ? 0.70f : 0.88f) * coreEnv);
                }
                pose.popPose();
            }
            if (t >= 6.40 && t < 8.68) {
                // The aim rings grow in from 6.40 s to 7.60 s and stop at 8.68 s without a
                // fade-out.
                float p3 = smooth(t, 6.40, 7.60);
                pose.pushPose();
                pose.translate(arrowTipWorld.x - cam.x, arrowTipWorld.y - cam.y, arrowTipWorld.z - cam.z);
                Matrix4f tm = pose.last().pose();
                Matrix3f tn = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(tn, FRAME_UP);
                float nx = FRAME_UP.x;
                float ny = FRAME_UP.y;
                float nz = FRAME_UP.z;
                // 1) 两道随 p3 收缩的瞄准环
                ShaderCompatRenderTypes.drawGlowingRing(svc, tm, nx, ny, nz, Vec3.ZERO, fireDir,
                        0.48 * (1.20 - 0.62 * p3), 0.085, 36, 1.0f, 0.14f, 0.32f, (shaders ? 0.72f : 0.92f) * p3);
                // Both ring radii are multiplied by 1.20 − 0.62·p3, so they tighten to about half
                // by full p3. The first ring goes from 0.576 to 0.278.
                ShaderCompatRenderTypes.drawGlowingRing(svc, tm, nx, ny, nz, Vec3.ZERO, fireDir,
                        0.28 * (1.20 - 0.62 * p3), 0.065, 32, 0.36f, 0.92f, 1.0f, (shaders ? 0.80f : 0.96f) * p3);
                // 2) 8 条旋转并向箭尖收束的光丝
                for (int k = 0; k < 8; k++) {
                    // Eight threads sit 45° apart and rotate at 2.8 rad/s. Each runs from an outer
                    // radius, which shrinks from 0.78 toward 0.36 as p3 rises, to 28% of that
                    // point, so they all point at the tip.
                    float a = k * 0.7853982f + (float) (t * 2.8);
                    float rOut = 0.78f - 0.42f * p3 + 0.14f * Mth.sin((float) (t * 6.0 + k));
                    Vec3 p0 = aimRight.scale(Mth.cos(a) * rOut).add(aimUp.scale(Mth.sin(a) * rOut));
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, tm, nx, ny, nz, p0, p0.scale(0.28), 0.016, 0.52f, 0.95f, 1.0f, (shaders ? 0.62f : 0.84f) * p3);
                }
                pose.popPose();
            }
            if (t >= 8.60 && t < 12.64) {
                // The gale envelope matches the dust one, except it reaches full strength at 9.05
                // s rather than 9.08 s.
                float p4Env = smooth(t, 8.60, 9.05) * (1f - smooth(t, 12.56, 12.64));
                pose.pushPose();
                pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
                Matrix4f om = pose.last().pose();
                Matrix3f on = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(on, FRAME_UP);
                float nx = FRAME_UP.x;
                float ny = FRAME_UP.y;
                float nz = FRAME_UP.z;
                // 1) 10 道飞扬风流带
                for (int g = 0; g < 10; g++) {
                    // The ribbons fall into three groups by g mod 3, each with its own speed and
                    // base radius (2.65, 3.37 or 4.09). Group 0 is drawn wider-angled in whitish
                    // colour and the others in blue. Even and odd g also alternate between two top
                    // heights.
                    float phase = (float) (t * (3.60 + (g % 3) * 0.55) + g * (Mth.PI / 5f));
                    boolean whiteGale = (g % 3 == 0);
                    double rBot = 2.65 + (g % 3) * 0.72;
                    double rTop = rBot + 1.45;
                    ShaderCompatRenderTypes.drawHelicalRibbon(svc, om, nx, ny, nz, new Vec3(0, 0.15, 0), new Vec3(0, 4.40 + (g % 2) * 0.90, 0),
                            rBot, rTop, 1.45, phase, whiteGale ? 0.24 : 0.34, 36, whiteGale ? 0.80f : 0.26f, whiteGale ? 0.96f : 0.80f, 1.0f,
                            (shaders ? 0.44f : 0.64f) * p4Env);
                }
                // 2) 2 根高速擦过闪电
                for (int i = 0; i < 2; i++) {
                    double a = i * Mth.PI + t * 2.10;
                    Vec3 w0 = new Vec3(Math.cos(a) * 2.10, 0.22, Math.sin(a) * 2.10);
                    Vec3 w1 = new Vec3(Math.cos(a + 1.05) * 4.10, 4.00, Math.sin(a + 1.05) * 4.10);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, om, nx, ny, nz, w0, w1, 0.46, 7, t * 18.0 + i * 31.3,
                            0.044, false, 1.0f, 0.10f, 0.28f, (shaders ? 0.70f : 0.88f) * p4Env);
                }
                // 3) 雷蛇环绕（2 条，反向旋转）
                for (int i = 0; i < 2; i++) {
                    // The minus sign turns these two arcs the opposite way from the grazing arcs
                    // above.
                    double a = i * Mth.PI - t * 2.60 + 0.40;
                    Vec3 b0 = new Vec3(Math.cos(a) * 2.40, 0.45 + (i % 2) * 0.60, Math.sin(a) * 2.40);
                    Vec3 b1 = new Vec3(Math.cos(a - 0.85) * 4.60, 3.60 + (i % 2) * 0.80, Math.sin(a - 0.85) * 4.60);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, om, nx, ny, nz, b0, b1, 0.48, 7, t * 20.0 + i * 47.9,
                            0.048, false, 0.22f, 0.82f, 1.0f, (shaders ? 0.72f : 0.88f) * p4Env);
                }
                // 4) 1 圈地面风环 + 32 条上升气流
                ShaderCompatRenderTypes.drawGlowingRing(svc, om, nx, ny, nz, new Vec3(0, 0.08, 0), new Vec3(0, 1, 0), 2.05 + 0.35 * Mth.sin((float) (t * 8.0)),
                        0.28, 44, 1.0f, 0.24f, 0.16f, (shaders ? 0.58f : 0.80f) * p4Env);
                for (int k = 0; k < 32; k++) {
                    // Thirty-two updrafts sit π/16 apart on four radii that cycle with k mod 4.
                    // Each rises 4 units per cycle and fades at both ends through sin(cyc·π).
                    float cyc = (float) ((t * 2.10 + k * 0.137) % 1.0);
                    float a = k * 0.19634955f + (float) (t * 3.0);
                    float rr = 2.65f + (k % 4) * 0.68f;
                    Vec3 p0 = new Vec3(Mth.cos(a) * rr, cyc * 4.0f, Mth.sin(a) * rr);
                    Vec3 p1 = new Vec3(Mth.cos(a + 0.25f) * (rr + 0.40f), p0.y + 1.15, Mth.sin(a + 0.25f) * (rr + 0.40f));
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, om, nx, ny, nz, p0, p1, 0.022, 0.64f, 0.95f, 1.0f,
                            (shaders ? 0.56f : 0.80f) * p4Env * Mth.sin(cyc * Mth.PI));
                }
                pose.popPose();
                pose.pushPose();
                // The remaining gale elements are anchored at the live arrow tip, so they follow
                // the string as it is drawn.
                pose.translate(arrowTipWorld.x - cam.x, arrowTipWorld.y - cam.y, arrowTipWorld.z - cam.z);
                Matrix4f am = pose.last().pose();
                Matrix3f an = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(an, FRAME_UP);
                float anx = FRAME_UP.x;
                float any = FRAME_UP.y;
                float anz = FRAME_UP.z;
                // 5) 箭尖 4 条螺旋细丝（红/金交替）
                for (int ov = 0; ov < 4; ov++) {
                    // Odd-numbered filaments are the thinner, tighter gold ones, and even-numbered
                    // ones are the wider red ones.
                    boolean goldFil = (ov % 2 == 1);
                    ShaderCompatRenderTypes.drawHelicalRibbon(svc, am, anx, any, anz,
                            fireDir.scale(-1.25), fireDir.scale(0.45),
                            goldFil ? 0.14 : 0.22, goldFil ? 0.040 : 0.070, 3.60,
                            (float) (t * 16.0 + ov * (Mth.PI / 2.0)),
                            goldFil ? 0.024 : 0.038, 28, 1.0f, goldFil ? 0.76f : 0.12f, goldFil ? 0.24f : 0.28f,
                            (shaders ? 0.72f : 0.92f) * p4Env);
                }
                // 6) 箭尖马赫激波锥
                ShaderCompatRenderTypes.drawVolumetricMachCone(svc, am, anx, any, anz, Vec3.ZERO, fireDir, aimRight, aimUp,
                        0.12, 1.35, 5.20, 28, 1.0f, 0.22f, 0.34f, 0.88f, 0.04f, 0.16f, (shaders ? 0.36f : 0.54f) * p4Env);
                // 7) 内层马赫锥 + 36 条向后扫开的光丝
                ShaderCompatRenderTypes.drawVolumetricMachCone(svc, am, anx, any, anz, fireDir.scale(-0.08), fireDir, aimRight, aimUp,
                        0.060, 0.62, 3.60, 24, 1.0f, 0.78f, 0.84f, 1.0f, 0.12f, 0.28f, (shaders ? 0.44f : 0.66f) * p4Env);
                // Thirty-six streaks sit 10° apart (π/18). Each slides backward from the tip by up
                // to 5.8 units per cycle while its radial spread widens. Every fourth streak is
                // thicker and paler.
                for (int k = 0; k < 36; k++) {
                    float cyc = (float) ((t * 3.60 + k * 0.119) % 1.0);
                    float ang = k * 0.17453294f + (float) (t * 1.4);
                    double back = cyc * 5.80;
                    double spread = 0.08 + cyc * (0.65 + (k % 4) * 0.22);
                    Vec3 radial = aimRight.scale(Mth.cos(ang) * spread).add(aimUp.scale(Mth.sin(ang) * spread));
                    Vec3 p0 = fireDir.scale(-back).add(radial);
                    Vec3 p1 = fireDir.scale(-back - 0.85 - (k % 3) * 0.32).add(radial.scale(1.18));
                    boolean hot = (k % 4 == 0);
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, am, anx, any, anz, p0, p1,
                            hot ? 0.022 : 0.016, 1.0f, hot ? 0.72f : 0.10f, hot ? 0.78f : 0.24f,
                            (shaders ? 0.64f : 0.88f) * p4Env * Mth.sin(cyc * Mth.PI));
                }
                // 8) 松弦前蓄力高潮：针尖锥 + X 形光槽
                if (t >= 10.40) {
                    // The climax builds from 10.40 s. pinch narrows the slits to 28% just before
                    // release, and blueShift drives the slit and ring colour from red to blue over
                    // 12.05–12.58 s.
                    float climax = smooth(t, 10.40, 11.35);
                    float pinch = 1f - 0.72f * smooth(t, 12.18, 12.60);
                    float blueShift = smooth(t, 12.05, 12.58);
                    // 狭长白蓝针尖主轴 + 内层高亮
                    ShaderCompatRenderTypes.drawVolumetricMachCone(svc, am, anx, any, anz,
                            fireDir.scale(0.50), fireDir, aimRight, aimUp, 0.015, 0.26 * climax, 0.82, 16,
                            0.92f, 1.0f, 1.0f, 0.16f, 0.86f, 1.0f, (shaders ? 0.86f : 0.98f) * climax);
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, am, anx, any, anz,
                            fireDir.scale(-0.28), fireDir.scale(0.56), 0.075 * climax,
                            0.88f, 0.99f, 1.0f, (shaders ? 0.90f : 1.0f) * climax);
                    // X 形极细正交光槽，临近松弦时由红转蓝
                    float sr = Mth.lerp(blueShift, 1.0f, 0.24f);
                    // With blueShift at 0 the colour is (1.0, 0.10, 0.24), and at 1 it is (0.24,
                    // 0.88, 1.0).
                    float sg = Mth.lerp(blueShift, 0.10f, 0.88f);
                    float sb = Mth.lerp(blueShift, 0.24f, 1.0f);
                    ShaderCompatRenderTypes.drawSharpLensSlit(svc, am, anx, any, anz, Vec3.ZERO, aimRight, aimUp,
                            (3.20 + 1.80 * climax) * pinch, 0.16 * climax, sr, sg, sb, (shaders ? 0.82f : 0.96f) * climax);
                    ShaderCompatRenderTypes.drawSharpLensSlit(svc, am, anx, any, anz, Vec3.ZERO, aimRight, aimUp,
                            (1.80 + 0.90 * climax) * pinch, 0.055 * climax, 1.0f, 0.94f, 0.98f, (shaders ? 0.92f : 1.0f) * climax);
                    ShaderCompatRenderTypes.drawSharpLensSlit(svc, am, anx, any, anz, Vec3.ZERO, aimUp, aimRight,
                            (0.95 + 0.45 * climax) * pinch, 0.075 * climax, sr, sg, sb, (shaders ? 0.68f : 0.88f) * climax);
                    // 沿射击方向循环扩散的震波环
                    for (int rIdx = 0; rIdx < 4; rIdx++) {
                        // Java's % keeps the sign of the left operand, so before 10.65 s the phase
                        // can be negative and that ring is skipped. At t = 10.55, for example,
                        // ring 0 gets -0.24 and is skipped, while ring 1 gets 0.01 and is drawn.
                        // The rings grow from 0.22 to 1.70 and fade out across each cycle.
                        double ph = ((t - 10.65) * 2.40 + rIdx * 0.25) % 1.0;
                        if (ph < 0.0) continue;
                        double rr = 0.22 + ph * 1.48;
                        float ra = (float) ((1.0 - ph) * (shaders ? 0.78f : 0.96f) * climax);
                        ShaderCompatRenderTypes.drawGlowingRing(svc, am, anx, any, anz, Vec3.ZERO, fireDir, rr,
                                0.095 * (1.0 - ph * 0.4), 36, sr, sg, sb, ra);
                    }
                }
                pose.popPose();
            }
            // The additive batch is flushed before the textured flare batch opens.
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);

            if (t >= 10.50 && t < 12.64) {
                // The flare runs from 10.50 s to 12.64 s. Its colour goes from (255, 28, 62) to
                // (72, 224, 255) on the same blue shift. The second quad is a narrower near-white
                // core that is not tinted.
                float climax = smooth(t, 10.50, 11.40) * (1f - smooth(t, 12.58, 12.64));
                float pinch = 1f - 0.68f * smooth(t, 12.18, 12.60);
                float blueShift = smooth(t, 12.05, 12.58);
                int fr = Math.round(Mth.lerp(blueShift, 255f, 72f));
                int fg = Math.round(Mth.lerp(blueShift, 28f, 224f));
                int fb = Math.round(Mth.lerp(blueShift, 62f, 255f));
                RenderType flareRt = ShaderCompatRenderTypes.additiveTexture(FLARE_TEX);
                VertexConsumer fvc = buf.getBuffer(flareRt);
                pose.pushPose();
                pose.translate(arrowTipWorld.x - cam.x, arrowTipWorld.y - cam.y, arrowTipWorld.z - cam.z);
                Matrix4f fm = pose.last().pose();
                Matrix3f fn = pose.last().normal();
                EmiyaVfxPrimitives.emitOrientedTexturedQuad(fvc, fm, fn, Vec3.ZERO, aimRight, aimUp,
                        (2.80f + 1.60f * climax) * pinch, 0.52f * climax, 0f,
                        fr, fg, fb, Math.round((shaders ? 185 : 235) * climax));
                EmiyaVfxPrimitives.emitOrientedTexturedQuad(fvc, fm, fn, Vec3.ZERO, aimRight, aimUp,
                        1.35f * pinch, 0.20f * climax, 0f, 255, 240, 248, Math.round((shaders ? 210 : 252) * climax));
                pose.popPose();
                buf.endBatch(flareRt);
            }
        }

        // The release shock starts at 12.62 s. mu goes from 0 to 1 over 0.88 s, and the dust ring
        // fades as 1 − mu.
        if (t >= 12.62 && t < 13.65) {
            float mu = (float) Mth.clamp((t - 12.62) / 0.88, 0.0, 1.0);
            float mf = 1f - mu;
            RenderType dustRt = ShaderCompatRenderTypes.translucentEmissiveTexture(CLOUD_TEX);
            VertexConsumer dvc = buf.getBuffer(dustRt);
            pose.pushPose();
            pose.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
            Matrix4f om = pose.last().pose();
            Matrix3f on = pose.last().normal();
            for (int k = 0; k < 24; k++) {
                float a = k * 0.2617994f;
                float rr = 1.30f + mu * 7.40f;
                // The dust ring is centred 2.40 ahead on the caster's horizontal forward, not the
                // aim direction. It spreads from radius 1.30 to 8.70 while rising 1.15.
                Vec3 pRel = fwd.scale(2.40).add(Mth.cos(a) * rr, 0.55 + mu * 1.15, Mth.sin(a) * rr);
                EmiyaVfxPrimitives.emitBillboardQuadLocal(dvc, om, on, pRel, o.add(pRel), cam, 1.35f + mu * 1.25f, a * 0.4f,
                        142, 184, 214, Math.round(172f * mf));
            }
            pose.popPose();
            buf.endBatch(dustRt);
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            pose.pushPose();
            pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
            Matrix4f mm = pose.last().pose();
            Matrix3f mn = pose.last().normal();
            ShaderCompatRenderTypes.extractUpNormal(mn, FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;
            // The hemisphere, ring and forward cone cover only the first 68% of mu, about 0.6 s.
            // du rescales that span to the full range 0 to 1.
            if (mu < 0.68f) {
                float du = mu / 0.68f;
                float da = 1f - du;
                // 弓前扩张的羽化半球
                EmiyaVfxPrimitives.emitOrientedFeatheredHemisphere(svc, mm, mn, fireDir.scale(0.45), aimRight, aimUp, fireDir,
                        0.75f + du * 3.90f, 0.65f + du * 2.80f, 36,
                        14, 220, 250, 255,
                        24, 142, 255, Math.round((shaders ? 132 : 186) * da));
                ShaderCompatRenderTypes.drawGlowingRing(svc, mm, nx, ny, nz, fireDir.scale(0.55), fireDir,
                        0.60 + du * 3.40, 0.42 * da + 0.08, 48, 0.34f, 0.90f, 1.0f, (shaders ? 0.84f : 0.98f) * da);
                // 向前推进的马赫锥
                ShaderCompatRenderTypes.drawVolumetricMachCone(svc, mm, nx, ny, nz, fireDir.scale(1.60 + du * 3.80), fireDir, aimRight, aimUp,
                        0.18, 1.65 + du * 2.20, 3.80, 28, 0.88f, 0.98f, 1.0f, 0.14f, 0.72f, 1.0f,
                        (shaders ? 0.66f : 0.88f) * da);
            }
            // Three shock echoes sit at increasing distances along the shot and start 0.03, 0.10
            // and 0.18 s after release. Each lasts 0.80 s. At t = 13.12, for example, echo 1 has
            // mt = 0.40 and u = 0.5, so its radius is 0.72 + 0.5 × 4.50 = 2.97.
            double[] machDists = {1.80, 4.50, 7.80};
            double[] machDelays = {0.03, 0.10, 0.18};
            for (int r = 0; r < 3; r++) {
                double mt = t - (12.62 + machDelays[r]);
                if (mt < 0 || mt > 0.80) continue;
                float u = (float) (mt / 0.80);
                float aFade = 1f - u;
                float rad = 0.72f + u * (3.75f + r * 0.75f);
                Vec3 rc = fireDir.scale(machDists[r]);
                ShaderCompatRenderTypes.drawGlowingRing(svc, mm, nx, ny, nz, rc, fireDir, rad, 0.62 * aFade + 0.14, 52,
                        0.18f, 0.78f, 1.0f, (shaders ? 0.68f : 0.88f) * aFade);
                // 斜面带状外圈
                EmiyaVfxPrimitives.emit3DBeveledBandRing(svc, mm, mn, rc, aimRight, aimUp, fireDir,
                        rad, 0.18f * aFade + 0.04f, 0.24f * aFade + 0.05f, 52,
                        244, 253, 255, Math.round((shaders ? 220 : 255) * aFade));
                // 环周 10 片菱形碎片
                for (int s = 0; s < 10; s++) {
                    // Ten shards sit 36° apart (π/5) just outside the ring. sSide is the tangent
                    // at that angle, so each diamond lies along the ring. Even-numbered shards
                    // also get a capsule streak running along the shot.
                    float sa = s * 0.62831855f + (float) (t * 2.60 + r);
                    Vec3 radial = aimRight.scale(Mth.cos(sa)).add(aimUp.scale(Mth.sin(sa)));
                    Vec3 sPos = rc.add(radial.scale(rad * 1.06f));
                    Vec3 sSide = aimRight.scale(-Mth.sin(sa)).add(aimUp.scale(Mth.cos(sa)));
                    EmiyaVfxPrimitives.emitDiamondShard(svc, mm, mn, sPos, fireDir, sSide, 0.62f, 0.15f, 162, 242, 255, Math.round((shaders ? 198 : 245) * aFade));
                    if (s % 2 == 0) {
                        ShaderCompatRenderTypes.drawSmoothCapsule(svc, mm, nx, ny, nz,
                                sPos.subtract(fireDir.scale(1.10)), sPos.add(fireDir.scale(0.80)), 0.032, 0.76f, 0.96f, 1.0f,
                                (shaders ? 0.62f : 0.86f) * aFade);
                    }
                }
            }
            if (t < 12.96) {
                // The cross flash fades linearly over 0.34 s after release. Its long slit shrinks
                // from 6.2 to 60% of that.
                float fl = 1f - (float) ((t - 12.62) / 0.34);
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, mm, nx, ny, nz, fireDir.scale(0.55), aimRight, aimUp,
                        6.2 * (0.60 + 0.40 * fl), 0.28 * fl, 0.42f, 0.94f, 1.0f, (shaders ? 0.88f : 1.0f) * fl);
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, mm, nx, ny, nz, fireDir.scale(0.55), aimUp, aimRight,
                        2.80 * fl, 0.16 * fl, 0.85f, 0.98f, 1.0f, (shaders ? 0.78f : 0.96f) * fl);
            }
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
            RenderType ringRt = ShaderCompatRenderTypes.additiveTexture(RING_TEX);
            VertexConsumer rvc = buf.getBuffer(ringRt);
            pose.pushPose();
            pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
            Matrix4f rm = pose.last().pose();
            Matrix3f rn = pose.last().normal();
            // The textured rings reuse the echo distances and delays but live 0.76 s instead of
            // 0.80 s. They grow from 0.95 by 4.50, 5.35 or 6.20 as u goes from 0 to 1.
            for (int r = 0; r < 3; r++) {
                double mt = t - (12.62 + machDelays[r]);
                if (mt < 0 || mt > 0.76) continue;
                float u = (float) (mt / 0.76);
                float rr = 0.95f + u * (4.50f + r * 0.85f);
                EmiyaVfxPrimitives.emitOrientedTexturedQuad(rvc, rm, rn, fireDir.scale(machDists[r]), aimRight, aimUp,
                        rr, rr, (float) (t * 1.6 + r), 124, 236, 255, Math.round((shaders ? 158 : 215) * (1f - u)));
            }
            pose.popPose();
            buf.endBatch(ringRt);
            if (t < 12.94) {
                // A single flare streak across the shot fades linearly over 0.32 s after release.
                float fl = 1f - (float) ((t - 12.62) / 0.32);
                RenderType flareRt = ShaderCompatRenderTypes.additiveTexture(FLARE_TEX);
                VertexConsumer fvc = buf.getBuffer(flareRt);
                pose.pushPose();
                pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
                EmiyaVfxPrimitives.emitOrientedTexturedQuad(fvc, pose.last().pose(), pose.last().normal(), fireDir.scale(0.55),
                        aimRight, aimUp, 5.40f, 0.82f, 0f, 120, 244, 255, Math.round((shaders ? 185 : 235) * fl));
                pose.popPose();
                buf.endBatch(flareRt);
            }
        }

        // The flight stage follows the projectile. The vortex, body and wake stop at 14.88 s,
        // while the corridor from the bow lingers until 15.80 s.
        if (t >= 12.62 && t < 15.80) {
            Vec3 proj = cast.getProjectilePos();
            if (t < 14.88) {
                // The vortex is drawn twice around the projectile: an outer translucent cone, then
                // an inner additive plasma cone. Both are flushed separately because they use
                // different render types.
                RenderType vTransRt = ShaderCompatRenderTypes.translucentEmissiveTexture(VORTEX_TEX);
                VertexConsumer vtvc = buf.getBuffer(vTransRt);
                pose.pushPose();
                pose.translate(proj.x - cam.x, proj.y - cam.y, proj.z - cam.z);
                EmiyaVfxPrimitives.emitTexturedConeAlongAxis(vtvc, pose.last().pose(), pose.last().normal(),
                        fireDir.scale(2.15), fireDir.scale(-8.20), aimRight, aimUp, 0.28f, 3.35f, 40, (float) (t * 4.2),
                        (float) (-t * 5.6), (float) (-t * 5.6 + 1.2f), 2.0f, 20, 126, 255, 224,
                        18);
                pose.popPose();
                buf.endBatch(vTransRt);
                RenderType vAddRt = ShaderCompatRenderTypes.additiveTexture(BEAM_PLASMA_TEX);
                VertexConsumer vavc = buf.getBuffer(vAddRt);
                pose.pushPose();
                pose.translate(proj.x - cam.x, proj.y - cam.y, proj.z - cam.z);
                EmiyaVfxPrimitives.emitTexturedConeAlongAxis(vavc, pose.last().pose(), pose.last().normal(), fireDir.scale(2.25), fireDir.scale(-6.40),
                        aimRight, aimUp, 0.16f, 1.95f, 32, (float) (-t * 5.5), (float) (-t * 7.0),
                        (float) (-t * 7.0 + 1.6f), 2.0f, 144, 242, 255, shaders ? 138 : 192,
                        0);
                pose.popPose();
                buf.endBatch(vAddRt);
                RenderType riftDarkRt = ShaderCompatRenderTypes.translucentSolid();
                VertexConsumer rdvc = buf.getBuffer(riftDarkRt);
                pose.pushPose();
                pose.translate(proj.x - cam.x, proj.y - cam.y, proj.z - cam.z);
                Matrix4f rdm = pose.last().pose();
                ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
                float rnx = FRAME_UP.x, rny = FRAME_UP.y, rnz = FRAME_UP.z;
                // Four dark ribbons stretch from 18.5 units behind to 1.6 ahead, with their radius
                // narrowing toward the front.
                for (int s = 0; s < 4; s++) {
                    float ph = (float) (t * 15.5 + s * (Mth.PI / 2.0) + 0.38);
                    ShaderCompatRenderTypes.drawHelicalRibbon(rdvc, rdm, rnx, rny, rnz, fireDir.scale(-18.50), fireDir.scale(1.60),
                            2.95, 0.26, 3.40, ph, 0.34, 40, 0.03f, 0.04f, 0.14f, 0.72f);
                }
                pose.popPose();
                buf.endBatch(riftDarkRt);
            }
            // tearFade stays 1 while the projectile flies and then eases to 0 between 14.85 s and
            // 15.80 s. Below 0.02 the corridor is skipped.
            float tearFade = t < 14.85 ? 1f : 1f - smooth(t, 14.85, 15.80);
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            if (tearFade > 0.02f) {
                pose.pushPose();
                pose.translate(bowOrigin.x - cam.x, bowOrigin.y - cam.y, bowOrigin.z - cam.z);
                Matrix4f tm = pose.last().pose();
                Matrix3f tn = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(tn, FRAME_UP);
                float nx = FRAME_UP.x;
                float ny = FRAME_UP.y;
                float nz = FRAME_UP.z;
                // The corridor is drawn from the bow origin to the current projectile position, so
                // it stretches as the arrow travels.
                Vec3 relEnd = proj.subtract(bowOrigin);
                double corridorLen = relEnd.length();
                ShaderCompatRenderTypes.drawSmoothCapsule(svc, tm, nx, ny, nz, Vec3.ZERO, relEnd, 0.110, 0.76f, 0.97f, 1.0f,
                        (shaders ? 0.78f : 0.94f) * tearFade);
                ShaderCompatRenderTypes.drawRefinedLightningArc(svc, tm, nx, ny, nz, Vec3.ZERO, relEnd, 0.82, 14,
                        t * 20.0, 0.120, false, 0.20f, 0.82f, 1.0f, (shaders ? 0.72f : 0.90f) * tearFade);
                if (corridorLen > 9.0) {
                    // One ring for every 9 units of corridor, capped at 10. With a 40-unit
                    // corridor, rings sit at 9, 18, 27 and 36. The ring at 9 has 31 units behind
                    // it, so ageNorm is about 0.596, its radius is about 3.55 and its alpha is
                    // 0.404 × tearFade. The ring at 36 has ageNorm of about 0.077 and a radius of
                    // about 1.55. Rings with more than about 50 units behind them fade below the
                    // 0.04 cutoff.
                    int ringCount = Math.min(10, (int) (corridorLen / 9.0));
                    for (int k = 1; k <= ringCount; k++) {
                        double dist = k * 9.0;
                        double trailBehind = corridorLen - dist;
                        float ageNorm = (float) Mth.clamp(trailBehind / 52.0, 0.0, 1.0);
                        float ringA = (1f - ageNorm) * tearFade;
                        if (ringA <= 0.04f) continue;
                        double rRad = 1.25 + ageNorm * 3.85;
                        ShaderCompatRenderTypes.drawGlowingRing(svc, tm, nx, ny, nz, fireDir.scale(dist), fireDir, rRad,
                                0.32 * (1.0 - ageNorm * 0.45), 36, 0.34f, 0.90f, 1.0f, (shaders ? 0.56f : 0.76f) * ringA);
                    }
                }
                pose.popPose();
            }
            if (t < 14.88) {
                pose.pushPose();
                pose.translate(proj.x - cam.x, proj.y - cam.y, proj.z - cam.z);
                Matrix4f pm = pose.last().pose();
                Matrix3f pn = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(pn, FRAME_UP);
                float nx = FRAME_UP.x;
                float ny = FRAME_UP.y;
                float nz = FRAME_UP.z;
                // 弹体核心光柱
                ShaderCompatRenderTypes.drawSmoothCapsule(svc, pm, nx, ny, nz, fireDir.scale(-4.80), fireDir.scale(2.35), 0.16, 0.92f, 0.99f, 1.0f, shaders ? 0.86f : 0.98f);
                // The two slits are rotated together at 8 rad/s. sAxis2 is perpendicular to sAxis1
                // in the aim plane, so they form a turning cross in front of the projectile.
                float starRot = (float) (t * 8.0);
                Vec3 sAxis1 = aimRight.scale(Mth.cos(starRot)).add(aimUp.scale(Mth.sin(starRot)));
                Vec3 sAxis2 = aimRight.scale(-Mth.sin(starRot)).add(aimUp.scale(Mth.cos(starRot)));
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, pm, nx, ny, nz, fireDir.scale(2.10), sAxis1, sAxis2,
                        2.85, 0.18, 0.32f, 0.88f, 1.0f, shaders ? 0.84f : 0.98f);
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, pm, nx, ny, nz, fireDir.scale(2.10), sAxis2, sAxis1,
                        2.85, 0.18, 0.82f, 0.98f, 1.0f, shaders ? 0.78f : 0.94f);
                // 前端两层马赫锥
                ShaderCompatRenderTypes.drawVolumetricMachCone(svc, pm, nx, ny, nz, fireDir.scale(2.35), fireDir, aimRight, aimUp,
                        0.120, 3.25, 7.60, 32, 0.45f, 0.92f, 1.0f, 0.06f, 0.42f, 1.0f, shaders ? 0.56f : 0.78f);
                // Two mach cones lead the projectile, and a third, wider one trails behind it.
                ShaderCompatRenderTypes.drawVolumetricMachCone(svc, pm, nx, ny, nz, fireDir.scale(2.25), fireDir, aimRight, aimUp,
                        0.080, 1.85, 5.20, 28, 0.92f, 1.0f, 1.0f, 0.24f, 0.86f, 1.0f, shaders ? 0.68f : 0.90f);
                // 弹体后方的宽马赫锥
                ShaderCompatRenderTypes.drawVolumetricMachCone(svc, pm, nx, ny, nz, fireDir.scale(-1.20), fireDir, aimRight, aimUp,
                        0.95, 3.85, 6.20, 32, 0.28f, 0.82f, 1.0f, 0.04f, 0.34f, 0.96f, shaders ? 0.42f : 0.62f);
                // 8 条尾迹螺旋带（亮暗交替）
                for (int s = 0; s < 8; s++) {
                    // Eight wake ribbons sit 45° apart. Even-numbered ones are wider and deeper
                    // blue, and odd-numbered ones are thinner and paler.
                    float ph = (float) (t * 17.5 + s * (Mth.PI / 4f));
                    boolean bright = (s % 2 == 0);
                    ShaderCompatRenderTypes.drawHelicalRibbon(svc, pm, nx, ny, nz, fireDir.scale(-20.0), fireDir.scale(2.0),
                            bright ? 2.65 : 1.95, bright ? 0.22 : 0.14, bright ? 3.80 : 4.60, ph, bright ? 0.30 : 0.18, 44,
                            bright ? 0.08f : 0.58f, bright ? 0.64f : 0.96f, 1.0f,
                            (shaders ? 0.56f : 0.78f));
                }
                // 6 圈逐渐变弱的尾迹环，前 3 圈带斜面
                for (int r = 0; r < 6; r++) {
                    // Six wake rings step back 3 units apart, growing 0.56 in radius and losing
                    // 13% alpha each. Only the first three also get a bevelled band.
                    double backD = -1.60 - r * 3.00;
                    float rr = 0.95f + r * 0.56f;
                    float rFade = 1f - r * 0.13f;
                    ShaderCompatRenderTypes.drawGlowingRing(svc, pm, nx, ny, nz, fireDir.scale(backD), fireDir,
                            rr, 0.34 * rFade, 40, 0.24f, 0.84f, 1.0f, (shaders ? 0.68f : 0.88f) * rFade);
                    if (r < 3) {
                        EmiyaVfxPrimitives.emit3DBeveledBandRing(svc, pm, pn, fireDir.scale(backD), aimRight, aimUp, fireDir,
                                rr, 0.110f, 0.140f, 36, 224, 248, 255, Math.round((shaders ? 150 : 205) * rFade));
                    }
                }
                // 24 条向后流动的光丝
                for (int k = 0; k < 24; k++) {
                    // Twenty-four streaks stream backward from 1.5 ahead to 14.5 behind each
                    // cycle, widening from radius 0.45 to 3.0 and fading at both ends.
                    float cyc = (float) ((t * 5.20 + k * 0.117) % 1.0);
                    float a = k * 0.2617994f + (float) (t * 4.5);
                    double back = -cyc * 16.0 + 1.5;
                    double rad = 0.45 + cyc * 2.55;
                    Vec3 radial = aimRight.scale(Mth.cos(a) * rad).add(aimUp.scale(Mth.sin(a) * rad));
                    Vec3 p0 = fireDir.scale(back).add(radial);
                    Vec3 p1 = fireDir.scale(back - 2.40).add(radial.scale(1.12));
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, pm, nx, ny, nz, p0, p1, 0.032, 0.62f, 0.95f, 1.0f,
                            (shaders ? 0.58f : 0.80f) * Mth.sin(cyc * Mth.PI));
                }
                pose.popPose();
            }
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
        }

        if (t >= 14.80 && t < 15.72) {
            // The impact column grows over 14.80–15.05 s, and every size is scaled by pu. It fades
            // out over 15.56–15.72 s, and env combines the two.
            float pu = smooth(t, 14.80, 15.05);
            float outFade = 1f - smooth(t, 15.56, 15.72);
            float env = pu * outFade;
            RenderType colRt = ShaderCompatRenderTypes.additiveTexture(AURORA_TEX);
            VertexConsumer cvc = buf.getBuffer(colRt);
            pose.pushPose();
            pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
            EmiyaVfxPrimitives.emitTexturedConeAlongAxis(cvc, pose.last().pose(), pose.last().normal(), Vec3.ZERO, new Vec3(0, 19.5 * pu, 0),
                    new Vec3(1, 0, 0), new Vec3(0, 0, 1), 6.20f * pu, 2.40f * pu, 36, (float) (t * 2.1), 1f, 0f, 2f, 24, 186, 255,
                    Math.round((shaders ? 168 : 220) * env), 0);
            EmiyaVfxPrimitives.emitTexturedConeAlongAxis(cvc, pose.last().pose(), pose.last().normal(), Vec3.ZERO, new Vec3(0, 15.5 * pu, 0),
                    new Vec3(1, 0, 0), new Vec3(0, 0, 1), 3.60f * pu, 1.10f * pu, 32, (float) (-t * 3.0), 1f, 0f, 2f, 155, 246, 255,
                    Math.round((shaders ? 185 : 238) * env), 0);
            pose.popPose();
            // The textured column batch is flushed with the same helper as the additive solid
            // groups.
            ShaderCompatRenderTypes.flushWorldAdditive(buf, colRt, shaders ? 2 : 1);
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            pose.pushPose();
            pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
            Matrix4f im = pose.last().pose();
            Matrix3f in = pose.last().normal();
            ShaderCompatRenderTypes.extractUpNormal(in, FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;
            ShaderCompatRenderTypes.drawUpperHemisphere(svc, im, nx, ny, nz, Vec3.ZERO, 4.4 * pu, 14, 28, 0.88f, 0.99f, 1.0f, 0.10f, 0.74f, 1.0f, (shaders ? 0.62f : 0.84f) * env);
            // Five ribbons are offset by 72° (1.2566371 rad). Every other one reaches 4.2 higher.
            for (int r = 0; r < 5; r++) {
                float rPhase = (float) (t * 4.8 + r * 1.2566371f);
                double topH = (16.5 + (r % 2) * 4.2) * pu;
                ShaderCompatRenderTypes.drawHelicalRibbon(svc, im, nx, ny, nz, Vec3.ZERO, new Vec3(0, topH, 0),
                        4.8 * pu, 1.6 * pu, 1.45, rPhase, 0.92, 34, 0.26f, 0.90f, 1.0f, (shaders ? 0.56f : 0.78f) * env);
            }
            // The ground cracks start 0.15 s after the column, ramp up over 0.25 s, and share the
            // column's fade-out.
            float crackEnv = smooth(t, 14.95, 15.20) * outFade;
            if (crackEnv > 0.02f) {
                for (int k = 0; k < 4; k++) {
                    float a = k * (Mth.PI / 2f) + 0.24f;
                    // Four cracks sit 90° apart, rotated by 0.24 rad. Their reach varies with k
                    // mod 3 (9.0, 12.8, 16.6, then 9.0 again), all scaled by pu.
                    double reach = (9.0 + (k % 3) * 3.80) * pu;
                    Vec3 f0 = new Vec3(Mth.cos(a) * 1.60, 0.25, Mth.sin(a) * 1.60);
                    Vec3 f1 = new Vec3(Mth.cos(a) * reach, 0.35 + (k % 2) * 0.25, Mth.sin(a) * reach);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, im, nx, ny, nz, f0, f1, 0.85, 8, t * 18.0 + k * 19.7,
                            0.120, false, 0.55f, 0.95f, 1.0f, (shaders ? 0.74f : 0.92f) * crackEnv);
                }
            }
            // The mist ring and the textured ring quad below expand on the same 14.85–15.65 s
            // curve, from 4.0 to 18.0 and from 4.5 to 18.0.
            float mistU = smooth(t, 14.85, 15.65);
            ShaderCompatRenderTypes.drawGlowingRing(svc, im, nx, ny, nz, new Vec3(0, 0.40, 0), new Vec3(0, 1, 0),
                    4.00 + 14.0 * mistU, 1.65, 52, 0.36f, 0.92f, 1.0f, (shaders ? 0.72f : 0.92f) * env);
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
            RenderType ringRt = ShaderCompatRenderTypes.additiveTexture(RING_TEX);
            VertexConsumer rvc = buf.getBuffer(ringRt);
            pose.pushPose();
            pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
            float ringRad = 4.50f + 13.5f * smooth(t, 14.85, 15.65);
            EmiyaVfxPrimitives.emitOrientedTexturedQuad(rvc, pose.last().pose(), pose.last().normal(), new Vec3(0, 0.16, 0),
                    new Vec3(1, 0, 0), new Vec3(0, 0, 1), ringRad, ringRad, 0f, 92, 232, 255, Math.round((shaders ? 170 : 225) * env));
            pose.popPose();
            buf.endBatch(ringRt);
        }

        // The impact flash runs from 15.65 s to 16.06 s, overlapping the column's fade and the
        // dome's start. flashR grows linearly from 5.40 to 13.20 over 0.36 s.
        if (t >= 15.65 && t < 16.06) {
            float fu = (float) Mth.clamp((t - 15.65) / 0.36, 0.0, 1.0);
            float outFade = 1f - smooth(t, 15.98, 16.06);
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            pose.pushPose();
            pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
            Matrix4f fm = pose.last().pose();
            Matrix3f fn = pose.last().normal();
            ShaderCompatRenderTypes.extractUpNormal(fn, FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;
            // The outer shell is 1.18 × flashR and the brighter inner shell 0.84 × flashR. The
            // ground ring is 1.35 × flashR.
            double flashR = 5.40 + fu * 7.80;
            ShaderCompatRenderTypes.drawUpperHemisphere(svc, fm, nx, ny, nz, Vec3.ZERO, flashR * 1.18, 22, 40, 0.35f, 0.92f, 1.0f, 0.04f, 0.56f, 0.96f,
                    (shaders ? 0.54f : 0.74f) * outFade);
            ShaderCompatRenderTypes.drawUpperHemisphere(svc, fm, nx, ny, nz, Vec3.ZERO, flashR * 0.84, 20, 36, 0.96f, 1.0f, 1.0f, 0.45f, 0.96f, 1.0f,
                    (shaders ? 0.88f : 1.0f) * outFade);
            ShaderCompatRenderTypes.drawGlowingRing(svc, fm, nx, ny, nz, new Vec3(0, 0.35, 0), new Vec3(0, 1, 0),
                    flashR * 1.35, 1.85, 52, 0.54f, 0.96f, 1.0f, (shaders ? 0.78f : 0.96f) * outFade);
            // 终章竖直光之天轴
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, fm, nx, ny, nz, new Vec3(0, 36, 0), new Vec3(0, 1, 0),
                    right, 36.0, 1.10, 0.36f, 0.94f, 1.0f, (shaders ? 0.84f : 0.98f) * outFade);
            // A narrow bright core slit is drawn over the wider blue one on the same vertical
            // axis.
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, fm, nx, ny, nz, new Vec3(0, 36, 0), new Vec3(0, 1, 0),
                    right, 36.0, 0.34, 0.96f, 1.0f, 1.0f, (shaders ? 0.96f : 1.0f) * outFade);
            // 左右两道斜射线
            Vec3 rayRight = right.scale(0.47).add(0.0, 0.88, 0.0).normalize();
            // Each ray's side vector is the cross product of the ray with the caster's forward,
            // which keeps the slit's width across the view. One ray leans mostly upward to the
            // right and the other leans mostly sideways to the left.
            Vec3 rayRightSide = rayRight.cross(fwd).normalize();
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, fm, nx, ny, nz, rayRight.scale(34.0), rayRight, rayRightSide,
                    34.0, 0.56, 0.56f, 0.98f, 1.0f, (shaders ? 0.86f : 0.98f) * outFade);
            Vec3 rayLeft = right.scale(-0.88).add(0.0, 0.47, 0.0).normalize();
            Vec3 rayLeftSide = rayLeft.cross(fwd).normalize();
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, fm, nx, ny, nz, rayLeft.scale(34.0), rayLeft, rayLeftSide,
                    34.0, 0.58, 0.56f, 0.98f, 1.0f, (shaders ? 0.86f : 0.98f) * outFade);
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
        }

        if (t >= 16.01 && t <= 23.00) {
            // 穹顶阶段：双层壳 + 菌冠 + 阴影带 + 外溢波，壳体中心比目标低 1.2
            float appear = smooth(t, 16.01, 16.32);
            // The dome grows in two stages. It reaches radius 19.0 by 18.85 s and 21.8 by 21.45 s,
            // starting from 8.40, and its height is always 0.88 of its radius.
            float expand1 = smooth(t, 16.01, 18.85);
            float expand2 = smooth(t, 18.85, 21.45);
            float domeFade = appear * (1f - smooth(t, 21.45, 22.92));
            float domeR = 8.40f + 10.60f * expand1 + 2.80f * expand2;
            float domeH = domeR * 0.88f;
            // 菌冠：随时间缓慢上升
            float mU = smooth(t, 16.01, 17.10);
            // The canopy grows slightly wider as mU rises. After 17.00 s it keeps climbing 0.55
            // units per second, and the inner cap climbs 0.28 units per second.
            float mFade = appear * (1f - smooth(t, 20.60, 22.65));
            double canopyR = domeR * (1.75 + 0.42 * mU);
            double canopyY = domeH + 5.80 + Math.max(0.0, t - 17.00) * 0.55;
            double innerCapY = domeH + 1.85 + Math.max(0.0, t - 17.00) * 0.28;
            // 穹顶颜色由红转紫
            float shiftViolet = smooth(t, 18.65, 20.35);
            // The dome tint goes from (255, 30, 34) to (246, 66, 244) as shiftViolet rises from
            // 18.65 s to 20.35 s. The shadow ribbons, clouds and additive rings below all reuse
            // this value.
            int cr = Math.round(Mth.lerp(shiftViolet, 255f, 246f));
            int cg = Math.round(Mth.lerp(shiftViolet, 30f, 66f));
            int cb = Math.round(Mth.lerp(shiftViolet, 34f, 244f));
            if (domeFade > 0.01f) {
                RenderType domeRt = ShaderCompatRenderTypes.translucentEmissiveTexture(DOME_TEX);
                VertexConsumer dvc = buf.getBuffer(domeRt);
                pose.pushPose();
                pose.translate(target.x - cam.x, target.y - 1.20 - cam.y, target.z - cam.z);
                EmiyaVfxPrimitives.emitTexturedHemisphere(dvc, pose.last().pose(), pose.last().normal(),
                        domeR, domeH, 64, 28, (float) (t * 0.028), (float) (-t * 0.115), 2.20f, 1.50f,
                        cr, cg, cb, Math.round(248f * domeFade));
                pose.popPose();
                buf.endBatch(domeRt);
                // A second shell, 2.2% larger, uses the same texture additively. It scrolls faster
                // and has a hotter tint, with red capped at 255.
                RenderType coronaRt = ShaderCompatRenderTypes.additiveTexture(DOME_TEX);
                VertexConsumer corVc = buf.getBuffer(coronaRt);
                pose.pushPose();
                pose.translate(target.x - cam.x, target.y - 1.20 - cam.y, target.z - cam.z);
                int hotR = Math.min(255, cr + 10), hotG = Math.round(Mth.lerp(shiftViolet, 96f, 148f)), hotB = Math.round(Mth.lerp(shiftViolet, 58f, 255f));
                EmiyaVfxPrimitives.emitTexturedHemisphere(corVc, pose.last().pose(), pose.last().normal(),
                        domeR * 1.022f, domeH * 1.022f, 56, 24, (float) (-t * 0.042), (float) (-t * 0.185), 2.80f, 1.90f,
                        hotR, hotG, hotB, Math.round((shaders ? 92 : 142) * domeFade));
                pose.popPose();
                buf.endBatch(coronaRt);
            }
            float ribbonFade = smooth(t, 16.25, 16.65) * (1f - smooth(t, 21.10, 22.50));
            // && binds tighter than ||, so this reads as mFade > 0.02 || (domeFade > 0.01 &&
            // ribbonFade > 0.02). Those are the same tests the two inner blocks use, so the dark
            // batch opens only when one of them draws.
            if (mFade > 0.02f || domeFade > 0.01f && ribbonFade > 0.02f) {
                RenderType darkSolid = ShaderCompatRenderTypes.translucentSolid();
                VertexConsumer dkvc = buf.getBuffer(darkSolid);
                pose.pushPose();
                pose.translate(target.x - cam.x, target.y - 1.20 - cam.y, target.z - cam.z);
                Matrix4f dkm = pose.last().pose();
                Matrix3f dkn = pose.last().normal();
                ShaderCompatRenderTypes.extractUpNormal(dkn, FRAME_UP);
                float nx = FRAME_UP.x;
                float ny = FRAME_UP.y;
                float nz = FRAME_UP.z;
                // 外层菌冠 + 内层小菌冠（底面偏亮，顶面近黑）
                if (mFade > 0.02f) {
                    // Colours are given for the underside and the top face separately. Both shift
                    // toward violet along with the dome.
                    int underR = Math.round(Mth.lerp(shiftViolet, 168f, 118f));
                    int underG = Math.round(Mth.lerp(shiftViolet, 42f, 48f));
                    int underB = Math.round(Mth.lerp(shiftViolet, 30f, 92f));
                    int topR = Math.round(Mth.lerp(shiftViolet, 34f, 22f));
                    int topG = Math.round(Mth.lerp(shiftViolet, 14f, 14f));
                    int topB = Math.round(Mth.lerp(shiftViolet, 14f, 26f));
                    EmiyaVfxPrimitives.emitSculptedMushroomDisc(dkvc, dkm, dkn,
                            (float) canopyY, (float) canopyR, (float) (canopyR * 0.060),
                            4.20f + 1.80f * mU, 56,
                            underR, underG, underB, topR, topG, topB,
                            Math.round(234f * mFade));
                    // The inner cap fades out earlier than the canopy, over 19.30–20.80 s.
                    float capFade = mFade * (1f - smooth(t, 19.30, 20.80));
                    if (capFade > 0.02f) {
                        EmiyaVfxPrimitives.emitSculptedMushroomDisc(dkvc, dkm, dkn,
                                (float) innerCapY, (float) (domeR * 0.560), 0.50f,
                                1.85f, 44,
                                Math.min(255, underR + 28), underG + 14, underB + 8, topR + 10, topG + 6, topB + 6,
                                Math.round(226f * capFade));
                    }
                }
                // 贴合穹顶的螺旋暗带；变紫后变窄并减为 2 条
                if (domeFade > 0.01f && ribbonFade > 0.02f) {
                    // Band width goes from 1.75 to 0.24 as the dome turns violet, and odd-numbered
                    // bands are drawn at 72% width. The bands tilt by 11°, 18.5°, 26° and 33.5°
                    // and are offset 90° apart. They wrap just outside the dome, 0.65 beyond its
                    // radius and 0.55 above its height.
                    float bandW = Mth.lerp(shiftViolet, 1.75f, 0.24f);
                    float bandA = Mth.lerp(shiftViolet, 0.94f, 0.78f) * ribbonFade;
                    int ribbonCount = shiftViolet > 0.72f ? 2 : 4;
                    for (int b = 0; b < ribbonCount; b++) {
                        double incl = Math.toRadians(11.0 + b * 7.5);
                        double yawB = t * (0.65 + (b % 2) * 0.16) + b * (Mth.PI / 2.0);
                        renderHelicalShadowBand(dkvc, dkm, nx, ny, nz, domeR + 0.65f, domeH + 0.55f,
                                bandW * (b % 2 == 0 ? 1f : 0.72f), incl, yawB, bandA);
                    }
                }
                pose.popPose();
                buf.endBatch(darkSolid);
            }
            // 外溢云环：随膨胀外扩抬升
            float gWaveU = smooth(t, 16.01, 21.40);
            // The cloud ring shares the dome's appear ramp and fades over 21.20–22.90 s. Its
            // radius goes from 1.12 to 1.48 times the current dome radius.
            float gWaveA = appear * (1f - smooth(t, 21.20, 22.90));
            if (gWaveA > 0.02f) {
                RenderType cloudRt = ShaderCompatRenderTypes.translucentEmissiveTexture(CLOUD_TEX);
                VertexConsumer clvc = buf.getBuffer(cloudRt);
                pose.pushPose();
                pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
                Matrix4f cm = pose.last().pose();
                Matrix3f cn = pose.last().normal();
                float ringR = domeR * (1.12f + 0.36f * gWaveU);
                for (int k = 0; k < 24; k++) {
                    float a = k * 0.2617994f - (float) (t * 0.025);
                    float rr = ringR * (0.92f + 0.14f * Mth.cos(k * 3.7f));
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, 1.60 + 1.40 * gWaveU + 0.60 * Mth.sin(k * 2.3f), Mth.sin(a) * rr);
                    // 每 3 朵云有一朵边缘染色
                    boolean rimLit = (k % 3 == 0);
                    // Rim-lit clouds take a dull tint that shifts with the dome. All other clouds
                    // use a fixed near-black colour.
                    int dr = rimLit ? Math.round(Mth.lerp(shiftViolet, 96f, 74f)) : 24;
                    int dg = rimLit ? Math.round(Mth.lerp(shiftViolet, 24f, 24f)) : 14;
                    int db = rimLit ? Math.round(Mth.lerp(shiftViolet, 26f, 72f)) : 20;
                    EmiyaVfxPrimitives.emitBillboardQuadLocal(clvc, cm, cn, pRel, target.add(pRel), cam, 3.60f + 2.40f * gWaveU, a * 0.25f + k,
                            dr, dg, db, Math.round(215f * gWaveA));
                }
                pose.popPose();
                buf.endBatch(cloudRt);
            }
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            pose.pushPose();
            pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
            Matrix4f sm = pose.last().pose();
            Matrix3f sn = pose.last().normal();
            ShaderCompatRenderTypes.extractUpNormal(sn, FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;
            // 前 2.35 秒：向外扩张并快速变淡的冲击半球
            if (t >= 16.05 && t < 18.40) {
                // The shock shell fades quadratically. At t = 17.225, su = 0.5 and the dome radius
                // is about 12.56, so the shell radius is about 13.06 + 12 = 25.06 and the alpha is
                // round(80 × 0.25) = 20 on the non-shader path.
                float su = (float) Mth.clamp((t - 16.05) / 2.35, 0.0, 1.0);
                float sa = (1f - su) * (1f - su);
                float shockR = domeR * 1.04f + su * 24.0f;
                EmiyaVfxPrimitives.emitOrientedFeatheredHemisphere(svc, sm, sn, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                        new Vec3(0, 1, 0), shockR, shockR * 0.86f, 44,
                        14, 255, 224, 232,
                        cr, cg, cb, Math.round((shaders ? 52 : 80) * sa));
            }
            // 底部外溢环
            if (gWaveA > 0.02f) {
                // The ring colour starts from the dome tint with green and blue raised by 70 and
                // 45 (out of 255), each clamped to 1.
                float waveR = domeR * (1.08f + 0.58f * gWaveU);
                ShaderCompatRenderTypes.drawGlowingRing(svc, sm, nx, ny, nz, new Vec3(0, 0.85, 0), new Vec3(0, 1, 0),
                        waveR, 2.10, 56, cr / 255f, Math.min(1f, (cg + 70) / 255f), Math.min(1f, (cb + 45) / 255f), (shaders ? 0.54f : 0.74f) * gWaveA);
            }
            // 菌冠下方亮环
            if (mFade > 0.02f) {
                // The ring sits 2.6 below the canopy and follows it upward as it rises.
                ShaderCompatRenderTypes.drawGlowingRing(svc, sm, nx, ny, nz, new Vec3(0, canopyY - 2.6, 0), new Vec3(0, 1, 0),
                        domeR * 0.92, 2.40, 52, cr / 255f, Math.min(1f, (cg + 48) / 255f), Math.min(1f, (cb + 32) / 255f), (shaders ? 0.36f : 0.52f) * mFade);
            }
            pose.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
        }
    }

    /**
     * Draws one weapon mesh in the current pose frame and flushes it at once. Below a reveal of
     * 0.02 nothing is drawn.
     */
    private static void emitCaladbolgSolid(PoseStack pose, MultiBufferSource.BufferSource buf, float morph,
                                           float revealFrac) {
        if (revealFrac <= 0.02f) return;
        // Wall-clock time wrapped to 120 s keeps the double small. Because of this, the glint runs
        // on its own timing rather than cast time, sweeping from -0.25 to 2.10 along the blade at
        // 0.85 cycles per second.
        double timeSec = (System.currentTimeMillis() % 120000L) / 1000.0;
        float glintY = -0.25f + (float) (timeSec * 0.85 % 1.0) * 2.35f;
        pose.pushPose();
        // Below morph 0.5 the sword mesh is stretched longer and thinner. At and above 0.5 the
        // arrow mesh starts shorter and thicker, then settles to its own size. At morph 0.25, for
        // example, the length scale is 1.16 and the radius scale 0.81. At 0.75 they are 0.92 and
        // 1.175.
        EmiyaForgedMesh.BakedMesh mesh = morph < 0.5f ? caladbolgSwordMesh : caladbolgArrowMesh;
        float lenScale = morph < 0.5f
                ? Mth.lerp(morph * 2.0f, 1.0f, 1.32f)
                : Mth.lerp((morph - 0.5f) * 2.0f, 0.84f, 1.0f);
        float radScale = morph < 0.5f
                ? Mth.lerp(morph * 2.0f, 1.0f, 0.62f)
                : Mth.lerp((morph - 0.5f) * 2.0f, 1.35f, 1.0f);
        // 长度方向随显现比例伸展
        pose.scale(radScale, lenScale * revealFrac, radScale);
        // A white texture with entitySolid lets the baked per-vertex colours show unchanged.
        RenderType rt = RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX);
        VertexConsumer solidVc = buf.getBuffer(rt);
        EmiyaForgedMesh.emitMetallic(mesh, pose.last().pose(), pose.last().normal(), solidVc, OverlayTexture.NO_OVERLAY,
                timeSec, glintY, false, 1.0f);
        buf.endBatch(rt);
        pose.popPose();
    }

    /** 贴合穹顶的螺旋暗带：沿一圈分段绘制，两端按正弦收窄。 */
    private static void renderHelicalShadowBand(VertexConsumer transVc, Matrix4f mat, float nx, float ny, float nz,
                                                float R, float H, float halfW, double incl, double yawOffset, float alpha) {
        // The band is split into 44 segments around a full turn. Its width follows sin(f·π), so it
        // tapers to nothing where the turn starts and ends.
        int segs = 44;
        for (int i = 0; i < segs; i++) {
            float f0 = i / (float) segs;
            float f1 = (i + 1) / (float) segs;
            double a0 = f0 * (Mth.PI * 2f) + yawOffset;
            double a1 = f1 * (Mth.PI * 2f) + yawOffset;
            float env0 = Mth.sin(f0 * Mth.PI);
            float env1 = Mth.sin(f1 * Mth.PI);
            if (env0 <= 0.02f && env1 <= 0.02f) continue;
            // phi is the elevation angle on the dome. It climbs 0.74 rad over the turn, wobbles by
            // sin(angle) × incl, and never drops below 0.06. Segments where both ends sit within
            // 0.04 rad of the top are skipped.
            double phi0 = Math.max(0.06, 0.18 + Math.sin(a0) * incl + f0 * 0.74);
            double phi1 = Math.max(0.06, 0.18 + Math.sin(a1) * incl + f1 * 0.74);
            if (phi0 > Mth.PI / 2.0 - 0.04 && phi1 > Mth.PI / 2.0 - 0.04) continue;
            // Points lie on an ellipsoid with radius R and height H. At phi = 0.5, for example, a
            // point is at height 0.479·H and radius 0.878·R.
            float y0 = (float) (Math.sin(phi0) * H);
            float r0 = (float) (Math.cos(phi0) * R);
            float y1 = (float) (Math.sin(phi1) * H);
            float r1 = (float) (Math.cos(phi1) * R);
            float w0 = halfW * env0;
            float w1 = halfW * env1;
            // The quad spans the band's half-width above and below the centre line. Its lower edge
            // is clamped to at least 0.2 above the shell base. Alpha uses the larger of the two
            // segment ends, so the tapering ends stay continuous.
            ShaderCompatRenderTypes.emitQuadDouble(transVc, mat, nx, ny, nz,
                    (float) (Math.cos(a0) * r0), Math.max(0.2f, y0 - w0), (float) (Math.sin(a0) * r0),
                    (float) (Math.cos(a1) * r1), Math.max(0.2f, y1 - w1), (float) (Math.sin(a1) * r1),
                    (float) (Math.cos(a1) * r1), y1 + w1, (float) (Math.sin(a1) * r1),
                    (float) (Math.cos(a0) * r0), y0 + w0, (float) (Math.sin(a0) * r0),
                    0.07f, 0.03f, 0.07f, alpha * Math.max(env0, env1));
        }
    }

    /**
     * Builds either the sword or the arrow form from the same recipe. Only the blade length, base
     * radius, guard width and guard tilt differ. The blade starts at y = 0.05 and the tip cone
     * adds 0.18, which gives the tip heights 1.41 and 2.25 that renderCastAtomic relies on.
     */
    private static EmiyaForgedMesh.BakedMesh buildSteppedSpiralCaladbolg(boolean arrowForm) {
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        // 分阶跳变配色：高亮白色带 / 金属中灰 / 凹陷深灰 / 柄尾阶梯色块
        int[] steelRidge = {0xEE, 0xF7, 0xFF};
        // Each colour is an RGB triple in 0–255, handed to the builder as the highlight and shadow
        // of a part.
        int[] steelMid = {0x90, 0xA6, 0xC2};
        int[] steelGroove = {0x28, 0x32, 0x4A};
        int[] ivoryHi = {0xEE, 0xE2, 0xCC};
        int[] ivoryLo = {0x7A, 0x6C, 0x5E};
        int[] goldTrim = {0xE0, 0xB8, 0x60};
        int[] inlayBlue = {0x36, 0x54, 0x92};
        int[] gripHi = {0x28, 0x34, 0x52};
        int[] gripLo = {0x12, 0x16, 0x26};
        int[] rubyHi = {0xF4, 0x26, 0x42};
        int[] rubyLo = {0x84, 0x0A, 0x1C};

        float bladeLen = arrowForm ? 2.02f : 1.18f;
        float baseR = arrowForm ? 0.056f : 0.158f;
        float guardW = arrowForm ? 0.108f : 0.348f;

        // 剑柄：两段圆台
        b.addFrustum(10, 0.0f, -0.30f, 0.0f, 0.032f, 0.026f,
                0.0f, -0.15f, 0.0f, 0.024f, 0.020f, gripHi, gripLo, 0xFF, (byte) 4);
        // The grip runs from y = -0.30 to 0 in two tapered sections. The pommel frustum continues
        // below it down to -0.365.
        b.addFrustum(10, 0.0f, -0.15f, 0.0f, 0.024f, 0.020f,
                0.0f, 0.0f, 0.0f, 0.034f, 0.028f, gripHi, gripLo, 0xFF, (byte) 4);
        // 柄尾金环 + 红宝石柄头
        b.addBeveledRing(10, -0.305f, -0.285f, 0.030f, 0.040f, goldTrim, ivoryLo, 0xFF, (byte) 9);
        b.addFrustum(10, 0.0f, -0.365f, 0.0f, 0.010f, 0.010f,
                0.0f, -0.30f, 0.0f, 0.038f, 0.032f, rubyHi, rubyLo, 0xFF, (byte) 0);

        // 护手：两侧各两段收细管 + 蓝色嵌板
        float wingTiltY = arrowForm ? -0.14f : 0.075f;
        // The loop runs for s = -1 and s = 1, mirroring the guard to both sides. The arrow form's
        // negative tilt sweeps the guard tips toward the pommel, while the sword's positive tilt
        // raises them. min and max keep the inlay box's corners ordered for either sign of s.
        for (int s = -1; s <= 1; s += 2) {
            b.addTubeSegment(0.0f, 0.02f, 0.0f, 0.044f, 0.036f,
                    s * guardW * 0.55f, wingTiltY * 0.5f + 0.03f, 0.0f, 0.034f, 0.024f,
                    8, ivoryHi, ivoryLo, 0xFF, (byte) 3);
            b.addTubeSegment(s * guardW * 0.55f, wingTiltY * 0.5f + 0.03f, 0.0f, 0.034f, 0.024f,
                    s * guardW, wingTiltY + 0.04f, 0.0f, 0.013f, 0.011f,
                    8, ivoryHi, ivoryLo, 0xFF, (byte) 3);
            b.addBox(Math.min(0.0f, s * guardW * 0.65f), -0.012f, -0.029f,
                    Math.max(0.0f, s * guardW * 0.65f), 0.036f, 0.029f, inlayBlue, gripLo, 0xFF, (byte) 6);
        }
        b.addBeveledRing(12, 0.005f, 0.055f, baseR * 0.72f, baseR * 0.92f, goldTrim, ivoryLo, 0xFF, (byte) 9);

        // 剑刃：锯齿截面沿长度扭转 8 圈并逐渐收细
        int turns = 8;
        // The blade has 8 turns × 14 steps = 112 rings of 12 quads each. The core radius tapers
        // from 60% of baseR to 0.009, and the section twists one full turn every 14 steps.
        int totalSteps = turns * 14;
        int radialSegs = 12;
        for (int i = 0; i < totalSteps; i++) {
            float u0 = i / (float) totalSteps;
            float u1 = (i + 1) / (float) totalSteps;
            float y0 = 0.05f + u0 * bladeLen;
            float y1 = 0.05f + u1 * bladeLen;
            float rCore0 = Mth.lerp(u0, baseR * 0.60f, 0.009f);
            float rCore1 = Mth.lerp(u1, baseR * 0.60f, 0.009f);
            float twist0 = u0 * turns * (Mth.PI * 2f);
            float twist1 = u1 * turns * (Mth.PI * 2f);
            for (int k = 0; k < radialSegs; k++) {
                float a0 = (k / (float) radialSegs) * (Mth.PI * 2f);
                float a1 = ((k + 1) / (float) radialSegs) * (Mth.PI * 2f);
                float f0 = sawtoothFlute(a0);
                float f1 = sawtoothFlute(a1);
                // The flute value pushes the radius out by up to 76%. With 12 segments, the sample
                // angles fall at flute phases 0, 0.25, 0.5 and 0.75, giving values 0, 0.893, 0.595
                // and 0.298. These map to groove, ridge, mid and mid colours, with radii 1.0,
                // 1.68, 1.45 and 1.23 times the core.
                float rad00 = rCore0 * (1f + 0.76f * f0);
                float rad01 = rCore0 * (1f + 0.76f * f1);
                float rad10 = rCore1 * (1f + 0.76f * f0);
                float rad11 = rCore1 * (1f + 0.76f * f1);
                float ang00 = a0 + twist0;
                float ang01 = a1 + twist0;
                float ang10 = a0 + twist1;
                float ang11 = a1 + twist1;

                int[] col0 = f0 > 0.70f ? steelRidge : (f0 < 0.24f ? steelGroove : steelMid);
                int[] col1 = f1 > 0.70f ? steelRidge : (f1 < 0.24f ? steelGroove : steelMid);

                // The normal points radially outward at the quad's mid angle, with a fixed small
                // upward component.
                float am = (ang00 + ang01) * 0.5f;
                b.addQuadGrad(
                        Mth.cos(ang00) * rad00, y0, Mth.sin(ang00) * rad00, col0,
                        Mth.cos(ang01) * rad01, y0, Mth.sin(ang01) * rad01, col1,
                        Mth.cos(ang11) * rad11, y1, Mth.sin(ang11) * rad11, col1,
                        Mth.cos(ang10) * rad10, y1, Mth.sin(ang10) * rad10, col0,
                        0xFF, Mth.cos(am), 0.18f, Mth.sin(am), (byte) 6
                );
            }
        }
        // 剑尖
        float yTipBase = 0.05f + bladeLen;
        // A short frustum narrowing to 0.002 closes the blade with a point.
        b.addFrustum(10, 0.0f, yTipBase, 0.0f, 0.015f, 0.015f,
                0.0f, yTipBase + 0.18f, 0.0f, 0.0020f, 0.0020f, steelRidge, steelMid, 0xFF, (byte) 6);
        return b.bake();
    }

    /** 每圈 3 个齿的锯齿截面：短坡升到 1，长坡降回 0。 */
    private static float sawtoothFlute(float angleRad) {
        // The angle is mapped to three teeth per turn. A negative remainder is shifted up by 1 so
        // the phase always lies in [0, 1). At angle π/3, for example, the phase is 0.5, which is
        // on the long falling ramp, so the value is 1 − 0.34/0.84 ≈ 0.595.
        float phase = (float) ((angleRad / (Mth.PI * 2f) * 3.0) % 1.0);
        if (phase < 0f) phase += 1f;
        return phase < 0.16f ? (phase / 0.16f) : (1f - (phase - 0.16f) / 0.84f);
    }

    /** 局部 +X 轴指向 dir：绕 Y 偏航后绕 Z 俯仰。 */
    private static void orientLocalXAlong(PoseStack pose, Vec3 dir) {
        // The yaw is chosen so that rotating +X about Y lands on the direction's horizontal part.
        // Rotating about Z then raises it by asin(y). Clamping y to ±0.999 keeps asin finite. For
        // a straight-up direction the horizontal part is zero and atan2 returns yaw 0. For
        // example, direction (0, 0, 1) gives yaw -π/2, which maps +X onto +Z.
        Vec3 d = dir.normalize();
        float yawRad = (float) Math.atan2(-d.z, d.x);
        float pitchRad = (float) Math.asin(Mth.clamp(d.y, -0.999, 0.999));
        pose.mulPose(new Quaternionf()
                .rotationY(yawRad)
                .rotateZ(pitchRad));
    }

    /**
     * Eased clamp from a to b using the smoothstep curve 3x² − 2x³. For example, a quarter of the
     * way through gives 0.15625 and halfway gives 0.5. If b ≤ a, the result is a hard step at b.
     */
    private static float smooth(double t, double a, double b) {
        if (b <= a) return t >= b ? 1f : 0f;
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3f - 2f * x);
    }
}
