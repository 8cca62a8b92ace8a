/*
 * Draws a timed, world-space spell sequence for every active cast held by ClientIshtarVenusState:
 * a starry dome above, a huge sphere that rises, collapses and falls to the firing point, a
 * charged arrow and beam, and an impact dome with smoke and embers at the target.
 * onRenderLevelStage and renderForwardGlsl each refresh the state clocks and loop over active
 * casts; the first draws only the giant weapon model through renderGiantMaannaHullOnly, the second
 * wraps renderCast in an AnimeEnergyMaterial forward context per cast. renderCast chooses every
 * stage purely from the cast's elapsed seconds t, fading each through smooth() envelopes, and
 * draws each piece by pushing a pose translated to a world anchor minus the camera, emitting quads
 * through helpers that all end in putV, then flushing that render type before the next. The only
 * state kept between calls is the star tables filled once by the static block and the shared
 * SCRATCH_UP vector.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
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
 * 伊斯塔尔·金星的世界特效渲染：深空传送门穹顶、金星球体与坍缩、箭矢与光束、命中火球穹顶。
 */
public final class IshtarVenusWorldRenderer {

    // ── 纹理 ──────────────────────────────────────────────────────────
    /** 深空穹顶内壁星图 */
    private static final ResourceLocation COSMIC_PORTAL_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_cosmic_portal.png");
    /** 金星球体表皮 */
    private static final ResourceLocation VENUS_SURFACE_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_venus_surface.png");
    /** 金星漩涡光晕 */
    private static final ResourceLocation VENUS_VORTEX_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_venus_vortex.png");
    /** 命中火球穹顶 */
    private static final ResourceLocation FIREBALL_DOME_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_fireball_dome.png");
    /** 等离子云团 */
    private static final ResourceLocation PLASMA_CLOUD_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_plasma_cloud.png");
    /** 金星箭矢本体 */
    private static final ResourceLocation VENUS_ARROW_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_venus_arrow.png");
    /** 光束等离子流 */
    private static final ResourceLocation BEAM_PLASMA_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_beam_plasma.png");
    /**
     * Shared scratch vector that ShaderCompatRenderTypes.extractUpNormal overwrites each time it
     * is used; the E and F stages and emitZigzagLightningBolt all reuse this one instance, so its
     * contents are only meaningful right after the extractUpNormal call that filled it.
     */
    private static final Vector3f SCRATCH_UP = new Vector3f(0, 1, 0);
    private static final ResourceLocation CHANT_AURORA_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/lion_king_chant_aurora.png");
    private static final ResourceLocation GLOW_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ea_glow.png");
    /**
     * Float constants for π and 2π, used by the static block to pick star angles.
     */
    private static final float PI = 3.1415927f;
    private static final float PI2 = 6.2831855f;

    // ── 穹顶视差星点（固定种子预生成） ──
    private static final int PARALLAX_STAR_COUNT = 240;
    /**
     * Parallel per-star tables indexed 0..PARALLAX_STAR_COUNT-1. X and Z hold fractions of the
     * portal radius and Y a fraction of the dome height; emit3DParallaxStars multiplies them by
     * the live radius and height, so the layout follows the opening dome without being
     * regenerated.
     */
    private static final float[] STAR_X = new float[PARALLAX_STAR_COUNT];
    private static final float[] STAR_Y = new float[PARALLAX_STAR_COUNT];
    private static final float[] STAR_Z = new float[PARALLAX_STAR_COUNT];
    private static final float[] STAR_SIZE = new float[PARALLAX_STAR_COUNT];
    /**
     * Per-star twinkle phase in radians, in [0, 2π), so stars do not pulse in step.
     */
    private static final float[] STAR_PHASE = new float[PARALLAX_STAR_COUNT];
    /**
     * Per-star colour channels 0–255, copied from one row of the spectral palette in the static
     * block.
     */
    private static final int[] STAR_R = new int[PARALLAX_STAR_COUNT];
    private static final int[] STAR_G = new int[PARALLAX_STAR_COUNT];
    private static final int[] STAR_B = new int[PARALLAX_STAR_COUNT];
    /**
     * True for the first 28 stars; emit3DParallaxStars gives only these the extra cross-shaped
     * spikes.
     */
    private static final boolean[] STAR_HERO = new boolean[PARALLAX_STAR_COUNT];

    static {
        // A fixed seed makes the star layout identical on every run and every client, since the
        // tables are built once at class load.
        Random rng = new Random(20260729L);
        // Seven RGB rows; bright stars take them in order by index modulo 7, while the others pick
        // a row at random.
        int[][] spectral = {{140, 212, 255}, {212, 236, 255}, {255, 252, 245}, {255, 236, 178}, {255, 165, 92},
                {255, 96, 48}, {98, 255, 186}};
        for (int i = 0; i < PARALLAX_STAR_COUNT; i++) {
            float u = rng.nextFloat();
            // Square root of a uniform value spreads stars evenly over the disc area instead of
            // bunching them near the centre. The result lies between √0.02 ≈ 0.141 and √0.88 ≈
            // 0.938 of the radius; for example u = 0.5 gives √0.45 ≈ 0.671.
            float radFrac = (float) Math.sqrt(0.02 + u * 0.86);
            float ang = rng.nextFloat() * PI2;
            // 星点高度限制在穹顶内
            float maxDomeY = (float) Math.sqrt(Math.max(0.02, 1.0 - radFrac * radFrac));
            // Height fraction starts at 0.12 and adds a random share of 84% of the hemisphere
            // height, but at least 0.08. With maxDomeY 0.742 the range is 0.12 to about 0.743;
            // near the rim, r = 0.938 gives maxDomeY ≈ 0.346 and an upper bound of about 0.41.
            float hFrac = 0.12f + rng.nextFloat() * Math.max(0.08f, maxDomeY * 0.84f);
            // Stored unitless: X and Z from the polar angle and radius fraction, Y as the height
            // fraction, all scaled at draw time.
            STAR_X[i] = Mth.cos(ang) * radFrac;
            STAR_Z[i] = Mth.sin(ang) * radFrac;
            STAR_Y[i] = hFrac;
            STAR_PHASE[i] = rng.nextFloat() * PI2;
            // 前 28 颗为带十字星芒的亮星
            boolean hero = i < 28;
            STAR_HERO[i] = hero;
            // Bright stars get a base size of 2.6–5.0 and the rest 0.95–2.4; emit3DParallaxStars
            // further scales these by twinkle and portal radius.
            STAR_SIZE[i] = hero ? 2.6f + rng.nextFloat() * 2.4f : 0.95f + rng.nextFloat() * 1.45f;
            // Bright stars cycle through the palette by index, so the first seven rows each appear
            // four times among the 28; other stars draw a random row, consuming one extra random
            // value each.
            int[] col = spectral[hero ? i % spectral.length : rng.nextInt(spectral.length)];
            STAR_R[i] = col[0];
            STAR_G[i] = col[1];
            STAR_B[i] = col[2];
        }
    }

    /**
     * Holds only static methods and tables, so no instances are made.
     */
    private IshtarVenusWorldRenderer() {}

    /** 传送门穹顶圆心：施法者前方 155 格、上方 210 格。 */
    public static Vec3 computePortalCenter(ClientIshtarVenusState.CastInstance cast) {
        // The centre is 155 times whatever forward vector the cast returns plus 210 straight up;
        // for a caster at (0, 64, 0) with forward (0, 0, 1) that is (0, 274, 155). Both the dome
        // drawing and computeVenusWorldPos use this same point.
        Vec3 casterPos = cast.getCasterWorldPos();
        Vec3 fwd = cast.getHorizontalForward();
        return casterPos.add(fwd.scale(155.0))
                .add(0, 210.0, 0);
    }

    /**
     * 金星球心的世界坐标：从穹顶中浮现，原地坍缩到聚焦点，再坠入发射点前方。
     *
     * @param t 释放后秒数
     */
    public static Vec3 computeVenusWorldPos(ClientIshtarVenusState.CastInstance cast, double t) {
        // Three overlapping phases chained by lerps, each driven by its own smooth() window, so
        // the position is continuous across every phase boundary.
        Vec3 portalCenter = computePortalCenter(cast);
        Vec3 fireOrigin = cast.getFireOrigin();
        Vec3 fireDir = cast.getFireDirection();
        // Emergence runs from 4.2 s to 8.4 s; the sphere centre sinks from 336 to 212.4 above the
        // portal centre, so its lower part pushes down through the dome plane.
        float emerge = smooth(t, 4.2, 8.4);
        Vec3 emergedSphereCenter = portalCenter.add(0, Mth.lerp(emerge, 336.0, 212.4), 0);
        // Between 15.1 s and 16.75 s the centre slides to a point 42 below the portal centre,
        // which renderCast also uses as the base of the collapse vortex.
        float implodeInPlace = smooth(t, 15.1, 16.75);
        Vec3 collapseFocus = portalCenter.add(0, -42.0, 0);
        Vec3 stage1Pos = emergedSphereCenter.lerp(collapseFocus, implodeInPlace);
        // The plunge window starts 0.2 s before the collapse ends, so the two motions blend.
        // Squaring the eased value makes the start slow and the end fast: at t = 17.5, x = 0.95 /
        // 1.9 = 0.5, smoothstep 0.5, squared 0.25, so the sphere is a quarter of the way to the
        // core point.
        float plunge = smooth(t, 16.55, 18.45);
        // The plunge ends 5.6 along the fire direction from the firing origin, the same 5.6 offset
        // used for the stationary arrow's shoulder and the flying arrow's start.
        Vec3 maannaCorePos = fireOrigin.add(fireDir.scale(5.6));
        return stage1Pos.lerp(maannaCorePos, plunge * plunge);
    }

    /** 静止期箭矢长度，随目标距离缩放。 */
    public static double computeStationaryArrowLen(double totalDist) {
        // Arrow length is 0.56 per block of distance beyond 6.5, held between 9 and 34.5. For 40
        // blocks: (40 − 6.5) × 0.56 = 18.76; for 10 blocks the raw 1.96 rises to 9; for 100 blocks
        // the raw 52.36 is capped at 34.5. Both the stationary and the flying arrow use this
        // value, so their sizes agree at handoff.
        return Mth.clamp((totalDist - 6.5) * 0.56, 9.0, 34.5);
    }

    /** 飞行箭矢尖端沿射线的距离：加速、命中、没入目标。 */
    public static double computeFlyingArrowTipDist(double t, double totalDist) {
        // Each phase boundary is continuous, since every lerp ends exactly where the next starts.
        // The worked values below use a 40-block target distance.
        double statLen = computeStationaryArrowLen(totalDist);
        // The tip starts at the stationary arrow's tip, 5.6 plus its length, but no further than
        // 86% of the distance. For 40 blocks: 5.6 + 18.76 = 24.36 against 34.4, giving 24.36.
        double dStart = Math.min(5.6 + statLen, totalDist * 0.86);
        // Until launch at 23.22 s the tip stays where the stationary arrow sits.
        if (t <= 23.22) {
            return dStart;
        }
        // Midpoint target is 68% of the way from the start to the target, with the target pushed
        // at least 4 past the start. For 40 blocks: 24.36 + 0.68 × (40 − 24.36) ≈ 35.0.
        double dMid = Mth.lerp(0.68, dStart, Math.max(dStart + 4.0, totalDist));
        // Impact lands past the target by 14% of the distance, at most 6: 40 + 5.6 = 45.6. The
        // buried depth below adds 45%, at most 28: 40 + 18 = 58.
        double dImpact = totalDist + Math.min(6.0, totalDist * 0.14);
        double dBuried = totalDist + Math.min(28.0, totalDist * 0.45);
        if (t < 25.4) {
            double u = Mth.clamp((t - 23.22) / (25.4 - 23.22), 0, 1);
            // Weighted mix of linear and quadratic: the slope at u = 0 is 0.35 and at u = 1 is
            // 1.65, so the arrow accelerates from rest while still reaching exactly 1 at the end
            // of the window. At t = 24.0, u ≈ 0.358 and ease ≈ 0.209, giving a tip of about 26.6.
            double ease = 0.35 * u + 0.65 * u * u;
            return Mth.lerp(ease, dStart, dMid);
        }
        if (t < 26.75) {
            // A plain linear run from the midpoint to the impact point between 25.4 s and 26.75 s.
            double u = Mth.clamp((t - 25.4) / (26.75 - 25.4), 0, 1);
            return Mth.lerp(u, dMid, dImpact);
        }
        // After 26.75 s the tip eases into the target over 0.8 s; past 27.55 s smooth() returns 1,
        // so the tip stays at the buried distance.
        double u = smooth(t, 26.75, 27.55);
        return Mth.lerp(u, dImpact, dBuried);
    }

    /**
     * Refreshes the state clocks as a side effect, then reports whether any cast is active, so a
     * caller can skip setting up the forward pass when nothing will be drawn.
     */
    public static boolean isForwardActive() {
        ClientIshtarVenusState.updateClocks();
        return !ClientIshtarVenusState.getAllActive().isEmpty();
    }

    // =========================================================================
    //                            渲染入口
    // =========================================================================

    /**
     * {@link RenderLevelStageEvent} 监听入口：仅绘制巨型曼纳本体。
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Draws only once per frame, at the after-particles stage; every other stage event returns
        // here.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Skipped entirely during a shadow pass, as reported by ShaderCompatRenderTypes.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        // Clocks must advance before the active list and elapsed times are read, or this frame
        // would use stale values.
        ClientIshtarVenusState.updateClocks();
        if (ClientIshtarVenusState.getAllActive().isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Every draw below translates by anchor minus this camera position, so vertex coordinates
        // stay small and camera-relative.
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource worldBuf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        // Wall-clock seconds, separate from the cast's elapsed time; they are only passed on to
        // the weapon model renderer.
        double nowSec = System.currentTimeMillis() / 1000.0;
        for (ClientIshtarVenusState.CastInstance cast : ClientIshtarVenusState.getAllActive()) {
            double t = cast.getElapsedSeconds();
            // Same 0–34.51 s window that renderCast checks, so the hull is not drawn before the
            // cast starts or after the sequence ends.
            if (t < 0 || t > 34.51) continue;
            renderGiantMaannaHullOnly(poseStack, worldBuf, cam, cast, t, nowSec);
        }
        // Flushes whatever the model renderer left buffered after all casts have been drawn.
        worldBuf.endBatch();
    }

    /**
     * 前向 GLSL 通道：在能量材质上下文中绘制全部特效。
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 cam) {
        // Unlike onRenderLevelStage there is no stage or shadow-pass check here; the caller
        // supplies the pose stack and camera.
        ClientIshtarVenusState.updateClocks();
        if (ClientIshtarVenusState.getAllActive().isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        MultiBufferSource.BufferSource worldBuf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        double nowSec = System.currentTimeMillis() / 1000.0;
        try {
            for (ClientIshtarVenusState.CastInstance cast : ClientIshtarVenusState.getAllActive()) {
                double t = cast.getElapsedSeconds();
                // 火球阶段切换到偏橙色的预设
                boolean fireballPhase = t >= 28.4;
                // Dissolve is 0 by default, ramps up to 0.45 during the impact window 26.6–27.65
                // s, drops back to 0 between 27.65 s and 31.6 s because neither branch applies,
                // then ramps to a full 1 by 33.75 s. At t = 27.1: x ≈ 0.476, smoothstep ≈ 0.464,
                // times 0.45 ≈ 0.209.
                float dissolve = 0f;
                if (t >= 26.6 && t < 27.65) {
                    dissolve = smooth(t, 26.6, 27.65) * 0.45f;
                } else if (t >= 31.6) {
                    dissolve = smooth(t, 31.6, 33.75);
                }
                AnimeEnergyPreset preset = fireballPhase ? AnimeEnergyPreset.EXCALIBUR : AnimeEnergyPreset.ISHTAR_VENUS;
                // Opens one material context per cast with that cast's elapsed time, the camera
                // and its fire direction, so several overlapping casts each animate on their own
                // clock.
                AnimeEnergyMaterial.beginForwardContext(preset, (float) t, cam, cast.getFireDirection(),
                        fireballPhase ? 0.10f : 0.18f, dissolve);
                // Two colour parameters of the context that was just opened are overwritten for
                // the fireball phase, so the change affects only this cast's context.
                if (fireballPhase) { AnimeEnergyMaterial.forwardContextParams().primaryG = 0.52f; AnimeEnergyMaterial.forwardContextParams().primaryB = 0.12f; }
                // The finally block closes the context even if drawing throws, so a failed cast
                // never leaves its context open for the next one.
                try {
                    // Always passes shaders = false, so every "shaders ? a : b" choice in
                    // renderCast takes its second value on this path.
                    renderCast(poseStack, worldBuf, cam, cast, nowSec, false);
                } finally {
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
            // Flushes once after all casts; the finally below also flushes if an exception escapes
            // the loop.
            worldBuf.endBatch();
        } finally {
            worldBuf.endBatch();
        }
    }

    /**
     * 巨型曼纳本体：先悬于施法者右侧，随后转向对准射线方向，最后缩小消失。
     */
    private static void renderGiantMaannaHullOnly(PoseStack poseStack, MultiBufferSource.BufferSource buf,
                                                   Vec3 cam, ClientIshtarVenusState.CastInstance cast, double t, double nowSec) {
        // Positions the weapon from the cast's firing frame; split and charge are passed straight
        // to the model renderer.
        Vec3 fireOrigin = cast.getFireOrigin();
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 fireDir = cast.getFireDirection();
        float split = cast.getMaannaSplitFactor();
        float charge = cast.getMaannaChargeGlow();
        // Aiming blends in from 18.0 s to 19.15 s and back out from 31.3 s to 33.4 s; it drives
        // both the position lerp and the yaw and pitch turn.
        float aimBlend = smooth(t, 18.0, 19.15) * (1f - smooth(t, 31.3, 33.4));
        // Base size runs from 0.225 at split 0 to 0.315 at split 1.
        float baseScale = Mth.lerp(split, 0.225f, 0.315f);
        // The model grows in during the first 0.65 s and shrinks away from 33.4 s to 34.16 s; the
        // skip below prevents drawing once the scale is negligible.
        float scale = baseScale * smooth(t, 0.0, 0.65) * (1f - smooth(t, 33.4, 34.16));
        if (scale <= 0.002f) return;
        // Idle spot 3.65 to the right and 0.45 forward of the firing origin, bobbing ±0.36 with
        // sin(2t), a period of π seconds.
        Vec3 idlePos = fireOrigin.add(right.scale(3.65)).add(fwd.scale(0.45))
                .add(0, Math.sin(t * 2.0) * 0.36, 0);
        // While aimed, the model sits 0.35 along the fire direction from the origin.
        Vec3 aimPos = fireOrigin.add(fireDir.scale(0.35));
        Vec3 maannaPos = idlePos.lerp(aimPos, aimBlend);
        // Horizontal length of the fire direction, floored at 0.0001 so the pitch atan2 below
        // always has a positive horizontal term.
        float horiz = (float) Math.max(0.0001, Math.hypot(fireDir.x, fireDir.z));
        // atan2(−x, z) in degrees follows Minecraft's yaw convention, where yaw 0 faces +Z; a
        // nearly vertical direction falls back to the cast's own yaw.
        float aimYawDeg = horiz > 0.001f ? (float) (Mth.atan2(-fireDir.x, fireDir.z) * Mth.RAD_TO_DEG) : cast.yaw;
        // Wrapping keeps the turn within −180..180 degrees so it takes the short way: from yaw 170
        // to −170 the delta is 20, not −340.
        float yawDelta = Mth.wrapDegrees(aimYawDeg - cast.yaw);
        float curYawDeg = cast.yaw + yawDelta * aimBlend;
        // Negated atan2 matches Minecraft's pitch sign, where aiming upward gives a negative
        // pitch.
        float aimPitchDeg = (float) (-Mth.atan2(fireDir.y, horiz) * Mth.RAD_TO_DEG);
        float curPitchDeg = Mth.lerp(aimBlend, 0f, aimPitchDeg);
        poseStack.pushPose();
        // Yaw is applied before pitch, so the pitch tilts about the model's already-turned X axis;
        // scaling last keeps the translation in world units.
        poseStack.translate(maannaPos.x - cam.x, maannaPos.y - cam.y, maannaPos.z - cam.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(-curYawDeg));
        poseStack.mulPose(Axis.XP.rotationDegrees(curPitchDeg));
        poseStack.scale(scale, scale, scale);
        // The last flag is true only before 18.5 s and is passed through as is.
        IshtarMaannaItemRenderer.renderGiantWorldMaanna(poseStack, buf, nowSec, split, charge,
                t < 18.5);
        poseStack.popPose();
        // Flushes per cast so each hull is finished before the next cast's transforms are set.
        buf.endBatch();
    }

    // =========================================================================
    //                            主渲染逻辑
    // =========================================================================

    private static void renderCast(PoseStack poseStack, MultiBufferSource.BufferSource buf, Vec3 cam,
                                    ClientIshtarVenusState.CastInstance cast, double nowSec, boolean shaders) {
        // Repeats the time-window guard so direct callers also skip casts outside 0–34.51 s.
        double t = cast.getElapsedSeconds();
        if (t < 0 || t > 34.51) return;
        Vec3 casterPos = cast.getCasterWorldPos();
        Vec3 fireOrigin = cast.getFireOrigin();
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        // targetCenter is read as a field, not through a getter; stages D, E and F measure
        // distances to it and anchor the impact effects on it.
        Vec3 target = cast.targetCenter;
        Vec3 fireDir = cast.getFireDirection();
        Vec3 portalCenter = computePortalCenter(cast);

        // 射线坐标系
        Vec3 beamRight = right;
        // Builds a beam frame: up is perpendicular to both the horizontal right vector and the
        // fire direction, flipped to point upward, then right is rebuilt from the fire direction
        // and up so the three axes are mutually perpendicular even when the shot is pitched.
        Vec3 beamUp = beamRight.cross(fireDir).normalize();
        if (beamUp.y < 0) beamUp = beamUp.scale(-1);
        beamRight = fireDir.cross(beamUp).normalize();

        // 发射点后方的反冲尾焰
        renderWorldGiantMaanna(poseStack, buf, cam, cast, fireOrigin, fwd, right, fireDir, beamUp, beamRight, t, nowSec, shaders);

        // =================  A. 上天传送门（深空星空穹顶）  =================
        float portalOpen = smooth(t, 1.7, 4.1) * (1f - smooth(t, 31.8, 33.6));
        // portalOpen fades in from 1.7 s to 4.1 s and out from 31.8 s to 33.6 s; radius and dome
        // height scale with it, reaching 285 and 175 at full opening.
        float portalR = 285.0f * portalOpen;
        float portalDomeH = 175.0f * portalOpen;
        // Every part of the portal is skipped while it is nearly closed.
        if (portalOpen > 0.005f) {
            // A-1. 内壁深空星图圆顶
            RenderType cosmosRt = ShaderCompatRenderTypes.translucentEmissiveTexture(COSMIC_PORTAL_TEX);
            VertexConsumer cvc = buf.getBuffer(cosmosRt);
            poseStack.pushPose();
            poseStack.translate(portalCenter.x - cam.x, portalCenter.y - cam.y, portalCenter.z - cam.z);
            emitConcaveCosmosVault(cvc, poseStack.last().pose(), poseStack.last().normal(),
                    portalR, portalDomeH, 56, 18, (float) (t * 0.018), 255, 255, 255, Math.round(255 * portalOpen));
            poseStack.popPose();
            buf.endBatch(cosmosRt);

            // A-2. 穹顶边缘的深色云团
            RenderType skyTearRt = ShaderCompatRenderTypes.translucentEmissiveTexture(PLASMA_CLOUD_TEX);
            VertexConsumer stc = buf.getBuffer(skyTearRt);
            poseStack.pushPose();
            poseStack.translate(portalCenter.x - cam.x, portalCenter.y - 3 - cam.y, portalCenter.z - cam.z);
            Matrix4f tcm = poseStack.last().pose(); Matrix3f tcn = poseStack.last().normal();
            for (int k = 0; k < 36; k++) {
                float a = k * 0.17453294f + (float) (t * 0.01);
                float rr = portalR * (1.055f + 0.045f * Mth.sin(k * 3.1f));
                Vec3 pRel = new Vec3(Mth.cos(a) * rr, -5.0 + 4.5 * Mth.cos(k * 2.3f), Mth.sin(a) * rr);
                // pRel places the vertices in the translated pose while pWorld is only used to
                // face each quad toward the camera.
                Vec3 pWorld = portalCenter.add(0, -3.0, 0).add(pRel);
                emitBillboardQuadLocal(stc, tcm, tcn, pRel, pWorld, cam,
                        58f * portalOpen, a * 0.35f, 12, 22, 50, Math.round(132 * portalOpen));
            }
            poseStack.popPose();
            buf.endBatch(skyTearRt);

            // A-3. 视差星点 + 下落星尘
            RenderType starRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
            VertexConsumer stvc = buf.getBuffer(starRt);
            poseStack.pushPose();
            poseStack.translate(portalCenter.x - cam.x, portalCenter.y - cam.y, portalCenter.z - cam.z);
            Matrix4f stm = poseStack.last().pose(); Matrix3f stn = poseStack.last().normal();
            emit3DParallaxStars(stvc, stm, stn, portalCenter, cam, portalR, portalDomeH, t, portalOpen);
            // Dust falls only between 2.2 s and 16.2 s, fading in over 1.4 s and out over 1.6 s,
            // and also scaled by the portal opening.
            if (t >= 2.2 && t <= 16.2) {
                float dustEnv = smooth(t, 2.2, 3.6) * (1f - smooth(t, 14.6, 16.2)) * portalOpen;
                for (int k = 0; k < 48; k++) {
                    // Each of the 48 motes loops on its own cycle: the rate is 0.095–0.167 cycles
                    // per second by k modulo 5, the offset is k × 0.137, and the modulo 1 restarts
                    // it at the top.
                    float cyc = (float) (((t * (0.095 + (k % 5) * 0.018) + k * 0.137)) % 1.0);
                    // The golden-angle step of about 2.4 rad spreads consecutive motes around the
                    // circle without lining them up.
                    float ang = k * 2.39996f + (float) (t * 0.08);
                    // Radius fraction 0.14 + 0.78 × ((19k) mod 23)/23 gives a spread-out, fixed
                    // ring from 0.14 to just under 0.92 of portalR.
                    float rad = portalR * (0.14f + 0.78f * ((k * 19) % 23) / 23f);
                    float dy = -4f - cyc * 145f;
                    Vec3 pRel = new Vec3(Mth.cos(ang) * rad, dy, Mth.sin(ang) * rad);
                    float tw = 0.55f + 0.45f * Mth.sin((float) (t * 4.5 + k * 1.9));
                    // sin(cycle × π) is 0 at the top and bottom of each fall, so motes appear and
                    // vanish smoothly; very faint motes are skipped.
                    int da = Math.round((shaders ? 135 : 185) * dustEnv * tw * Mth.sin(cyc * Mth.PI));
                    if (da <= 6) continue;
                    // Motes take one of three colour triples by k modulo 3.
                    int rC = k % 3 == 0 ? 145 : (k % 3 == 1 ? 255 : 196);
                    int gC = k % 3 == 0 ? 222 : (k % 3 == 1 ? 236 : 244);
                    int bC = k % 3 == 0 ? 255 : (k % 3 == 1 ? 174 : 255);
                    emitBillboardQuadLocal(stvc, stm, stn, pRel, portalCenter.add(pRel), cam,
                            2.2f + (k % 4) * 0.9f, 0f, rC, gC, bC, da);
                }
            }
            poseStack.popPose();
            // The last argument is 2 with shaders and 1 without; the same pattern recurs at every
            // additive flush below, with 3 used for the brightest layers.
            ShaderCompatRenderTypes.flushWorldAdditive(buf, starRt, shaders ? 2 : 1);

            // A-4. 锯齿电弧门框
            RenderType rimSolid = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer rvc = buf.getBuffer(rimSolid);
            poseStack.pushPose();
            poseStack.translate(portalCenter.x - cam.x, portalCenter.y - 0.5 - cam.y, portalCenter.z - cam.z);
            emitJaggedElectricPortalRim(rvc, poseStack.last().pose(), poseStack.last().normal(),
                    portalR, t, portalOpen);
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, rimSolid, shaders ? 3 : 1);
        }

        // =================  B. 伊斯塔尔·金星  =================
        if (t >= 4.2 && t <= 18.95) {
            // The same three smooth windows as computeVenusWorldPos; the radius is derived here
            // from them, so both places must keep matching times.
            float emerge = smooth(t, 4.2, 8.4);
            float implodeInPlace = smooth(t, 15.1, 16.75);
            float plunge = smooth(t, 16.55, 18.45);
            // Radius 340.4 shrinks to 42 during the collapse, then to 3.6 during the plunge. At t
            // = 16.0 the collapse value is about 0.567, giving 340.4 − 0.567 × 298.4 ≈ 171.2, with
            // the plunge still 0.
            float venusR = Mth.lerp(plunge,
                    Mth.lerp(implodeInPlace, 340.4f, 42.0f),
                    3.6f);
            // The collapse focus 42 below the portal centre; the plunge tail points back toward
            // it.
            Vec3 venusBasePos = portalCenter.add(0, -42.0, 0);
            // The core point uses 5.5 here, while computeVenusWorldPos ends the sphere path at
            // 5.6.
            Vec3 maannaCorePos = fireOrigin.add(fireDir.scale(5.5));
            // While the collapse value is below 0.12, the clip height sits 1.5 above the portal
            // plane, so only the part of the sphere below the dome shows. From 15.25 s to 15.85 s
            // it rises to 18 above the sphere's top so the whole sphere appears.
            Vec3 venusPos = computeVenusWorldPos(cast, t);
            // 浮现期只画穹顶平面以下的部分；坍缩开始后裁剪面上移
            double clipMaxY = implodeInPlace < 0.12f ? (portalCenter.y + 1.5)
                    : Mth.lerp(smooth(t, 15.25, 15.85), portalCenter.y + 1.5, venusPos.y + venusR + 18);
            // The sphere fades out between 17.95 s and 18.5 s as it reaches the firing point; the
            // glow and breach below depend on it being visible.
            float sphereAlpha = 1f - smooth(t, 17.95, 18.5);
            if (sphereAlpha > 0.02f) {
                RenderType venusRt = ShaderCompatRenderTypes.translucentEmissiveTexture(VENUS_SURFACE_TEX);
                VertexConsumer vvc = buf.getBuffer(venusRt);
                poseStack.pushPose();
                poseStack.translate(venusPos.x - cam.x, venusPos.y - cam.y, venusPos.z - cam.z);
                // An angle, not a rate: it grows slowly with t and then sharply with collapse
                // squared and plunge, so the sphere visibly spins faster as it shrinks.
                float spinSpeed = (float) (t * 0.08 + implodeInPlace * implodeInPlace * 8.5 + plunge * 12.0);
                // Direction from the sphere to the viewer, used by putVenusVert for rim light and
                // to build the fake sun direction.
                Vec3 toViewer = cam.subtract(venusPos).normalize();
                emitShadedClippedVenusSphere(vvc, poseStack.last().pose(), poseStack.last().normal(),
                        venusR, 72, 38, spinSpeed,
                        (float) (clipMaxY - venusPos.y), toViewer, Math.round(255 * sphereAlpha));
                poseStack.popPose();
                // The translucent sphere is flushed before the additive glow so the glow is drawn
                // over it.
                buf.endBatch(venusRt);

                // B-1b. 金星光晕
                RenderType glowRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
                VertexConsumer gvc = buf.getBuffer(glowRt);
                poseStack.pushPose();
                // Before the collapse the glow hangs below the portal plane, sinking from 6 to 62
                // below as the sphere emerges; afterward it follows the sphere centre.
                Vec3 exposedBelly = implodeInPlace < 0.15f
                        ? portalCenter.add(0, -Mth.lerp(emerge, 6.0, 62.0), 0)
                        : venusPos;
                poseStack.translate(exposedBelly.x - cam.x, exposedBelly.y - cam.y, exposedBelly.z - cam.z);
                // The glow grows from 90 to 310 half-size during emergence, then tracks 1.38 times
                // the shrinking radius.
                float coronaSize = implodeInPlace < 0.15f ? Mth.lerp(emerge, 90f, 310f) : venusR * 1.38f;
                emitBillboardQuad(gvc, poseStack.last().pose(), poseStack.last().normal(),
                        exposedBelly, cam, coronaSize, 0f, 255, 224, 126, Math.round(135 * sphereAlpha * (0.45f + 0.55f * emerge)));
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, glowRt, shaders ? 2 : 1);

                // B-1c. 球体穿过穹顶平面处的金色破口环
                double dyPlane = portalCenter.y - venusPos.y;
                // The breach ring is drawn only before the collapse starts and only while the
                // plane actually cuts the sphere, |dy| < 0.992 r.
                if (implodeInPlace < 0.06f && Math.abs(dyPlane) < venusR * 0.992) {
                    // Radius of the circle where the plane cuts the sphere, √(r² − dy²), at least
                    // 1. With r = 340.4 and dy = −212.4: √(115872 − 45114) ≈ 266.
                    float breachR = (float) Math.sqrt(Math.max(1.0, venusR * venusR - dyPlane * dyPlane));
                    // Breach brightness rises from 4.4 s to 6.2 s and falls from 14.8 s to 15.3 s,
                    // just before the collapse.
                    float breachStr = smooth(t, 4.4, 6.2) * (1f - smooth(t, 14.8, 15.3));
                    if (breachStr > 0.02f) {
                        RenderType brSolid = ShaderCompatRenderTypes.additiveSolid();
                        VertexConsumer bvc = buf.getBuffer(brSolid);
                        poseStack.pushPose();
                        // The ring lies 1.2 below the plane: X and Z span the circle and Y is the
                        // tube's cross direction, so it stays horizontal.
                        poseStack.translate(portalCenter.x - cam.x, portalCenter.y - 1.2 - cam.y, portalCenter.z - cam.z);
                        // 金边
                        emit3DTorusRing(bvc, poseStack.last().pose(), poseStack.last().normal(),
                                Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0), breachR, 4.8f, 64, 8, 255, 232, 138, Math.round(185 * breachStr));
                        // 白心
                        emit3DTorusRing(bvc, poseStack.last().pose(), poseStack.last().normal(),
                                Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0), breachR, 2.1f, 64, 6, 255, 252, 234, Math.round(248 * breachStr));
                        poseStack.popPose();
                        ShaderCompatRenderTypes.flushWorldAdditive(buf, brSolid, shaders ? 3 : 1);

                        // 破口云团与下垂光幕
                        RenderType clRt = ShaderCompatRenderTypes.additiveTexture(PLASMA_CLOUD_TEX);
                        // Additive plasma clouds and hanging light sheets around the breach,
                        // anchored 4 below the portal centre.
                        VertexConsumer clvc = buf.getBuffer(clRt);
                        poseStack.pushPose();
                        poseStack.translate(portalCenter.x - cam.x, portalCenter.y - 4 - cam.y, portalCenter.z - cam.z);
                        Matrix4f cm = poseStack.last().pose(); Matrix3f cn1 = poseStack.last().normal();
                        // 28 puffs spaced 2π/28 apart and turning at 0.12 rad/s, at 1.02 ± 0.05 of
                        // the breach radius and sagging 4 to 10 below.
                        for (int k = 0; k < 28; k++) {
                            float ang = k * 0.22439948f + (float) (t * 0.12);
                            float rad = breachR * (1.02f + 0.05f * Mth.sin(ang * 3f + (float) t * 2f));
                            Vec3 pRel = new Vec3(Mth.cos(ang) * rad, -4.0 - 6.0 * Math.abs(Mth.sin(ang * 2f)), Mth.sin(ang) * rad);
                            Vec3 pW = portalCenter.add(0, -4, 0).add(pRel);
                            emitBillboardQuadLocal(clvc, cm, cn1, pRel, pW, cam,
                                    34f + 10f * Mth.sin(k * 1.9f), ang * 0.5f, 255, 220, 122, Math.round((shaders ? 92 : 124) * breachStr));
                        }
                        // 16 sheets spaced π/8 apart; (tx, tz) is the horizontal tangent at each
                        // angle, used to give the sheet its width.
                        for (int k = 0; k < 16; k++) {
                            float ang = k * 0.3926991f + (float) (t * 0.035);
                            float ca = Mth.cos(ang), sa = Mth.sin(ang);
                            float tx = -sa, tz = ca;
                            // ((5k) mod 4)/3 cycles 0, 1/3, 2/3, 1, so the top edges sit at 0.72,
                            // 0.80, 0.88 or 0.96 of the breach radius.
                            float rTopBeam = breachR * (0.72f + 0.24f * ((k * 5) % 4) / 3f);
                            // Each sheet flares outward by 68 and drops 115, 143 or 171 by k
                            // modulo 3, with a half-width of 14 at the top and 34 at the bottom.
                            float rBotBeam = rTopBeam + 68f;
                            float drop = 115f + (k % 3) * 28f;
                            float wT = 14f, wB = 34f; // 顶窄底宽
                            float shim = 0.65f + 0.35f * Mth.sin((float) (t * 1.9 + k * 1.3f));
                            int ra = Math.round((shaders ? 42 : 68) * breachStr * shim);
                            // Sheets whose shimmering alpha rounds to 4 or less are skipped.
                            if (ra <= 4) continue;
                            float x0 = ca * rTopBeam, z0 = sa * rTopBeam;
                            float x1 = ca * rBotBeam, z1 = sa * rBotBeam;
                            // Top-left, top-right, bottom-right, bottom-left; the two bottom
                            // vertices have alpha 0 so each sheet fades out toward its lower edge.
                            putV(clvc, cm, cn1, x0 - tx * wT, 0f, z0 - tz * wT, 0.25f, 0.15f, 255, 236, 152, ra, 0, 1, 0);
                            putV(clvc, cm, cn1, x0 + tx * wT, 0f, z0 + tz * wT, 0.75f, 0.15f, 255, 236, 152, ra, 0, 1, 0);
                            putV(clvc, cm, cn1, x1 + tx * wB, -drop, z1 + tz * wB, 0.75f, 0.85f, 255, 196, 84, 0, 0, 1, 0);
                            putV(clvc, cm, cn1, x1 - tx * wB, -drop, z1 - tz * wB, 0.25f, 0.85f, 255, 196, 84, 0, 0, 1, 0);
                        }
                        poseStack.popPose();
                        ShaderCompatRenderTypes.flushWorldAdditive(buf, clRt, shaders ? 2 : 1);
                    }
                }
            }

            // B-2. 坍缩漩涡：从聚焦点沿 plunge 移向发射点
            Vec3 vortexPos = portalCenter.add(0, -42.0, 0).lerp(maannaCorePos, plunge * plunge);
            // vortexPos follows the collapse focus toward the core point with the same squared
            // plunge easing as the sphere. The shock ring plays from 14.68 s to 16.05 s, starting
            // before the in-place collapse.
            if (t >= 14.68 && t <= 16.05) {
                // 坍缩瞬间的冲击环与放射闪电
                float snapP = smooth(t, 14.68, 15.95);
                // Alpha snaps up within 0.22 s and fades from 15.4 s; the radius grows from 115 to
                // 265 over the whole window through snapP.
                float snapA = smooth(t, 14.68, 14.9) * (1f - smooth(t, 15.4, 16.05));
                RenderType sSolid = ShaderCompatRenderTypes.additiveSolid();
                VertexConsumer sVc = buf.getBuffer(sSolid);
                poseStack.pushPose();
                poseStack.translate(vortexPos.x - cam.x, vortexPos.y - cam.y, vortexPos.z - cam.z);
                Matrix4f sqm = poseStack.last().pose(); Matrix3f sqn = poseStack.last().normal();
                // Builds a camera-facing frame so the rings always look round: vRight is
                // horizontal, with a fallback to the cast's right vector when the camera is
                // straight above or below.
                Vec3 vLook = cam.subtract(vortexPos).normalize();
                Vec3 vRight = vLook.cross(new Vec3(0, 1, 0));
                if (vRight.lengthSqr() < 1e-4) vRight = right;
                vRight = vRight.normalize();
                Vec3 vUp = vRight.cross(vLook).normalize();
                float rWave = Mth.lerp(snapP, 115.0f, 265.0f);
                // Two nested rings, the inner one 84% as large and whiter, both lying in the plane
                // facing the camera.
                emit3DTorusRing(sVc, sqm, sqn, Vec3.ZERO, vRight, vUp, vLook, rWave, 5.2f, 72, 6, 255, 244, 178, Math.round(235 * snapA));
                emit3DTorusRing(sVc, sqm, sqn, Vec3.ZERO, vRight, vUp, vLook, rWave * 0.84f, 3.6f, 72, 6, 255, 252, 224, Math.round(225 * snapA));
                // Ten bolts from 85% of the ring radius in to the centre, turning at 2.5 rad/s;
                // the seed changes 18 times per second, giving each bolt a new seed at that rate.
                for (int b = 0; b < 10; b++) {
                    float a = b * 0.62831855f + (float) (t * 2.5);
                    Vec3 pOut = vRight.scale(Mth.cos(a) * rWave * 0.85).add(vUp.scale(Mth.sin(a) * rWave * 0.85));
                    emitZigzagLightningBolt(sVc, sqm, sqn, pOut, Vec3.ZERO, vRight, vUp,
                            7, 11.5f, (int) (t * 18.0) + b * 23, 1.75f, 255, 242, 168, Math.round(240 * snapA));
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, sSolid, shaders ? 3 : 1);
            }
            // The vortex spans 14.95–18.75 s, appearing as the collapse begins and fading just
            // after the sphere lands.
            if (t >= 14.95 && t <= 18.75) {
                float vFade = smooth(t, 14.95, 15.55) * (1f - smooth(t, 18.22, 18.75));
                // Vortex radius 245 shrinks to 62 with the collapse and then to 15 with the
                // plunge, following the sphere.
                float vortexR = Mth.lerp(plunge, Mth.lerp(implodeInPlace, 245f, 62f), 15f);
                RenderType vortRt = ShaderCompatRenderTypes.additiveTexture(VENUS_VORTEX_TEX);
                VertexConsumer vortVc = buf.getBuffer(vortRt);
                poseStack.pushPose();
                poseStack.translate(vortexPos.x - cam.x, vortexPos.y - cam.y, vortexPos.z - cam.z);
                Matrix4f vm = poseStack.last().pose(); Matrix3f vn = poseStack.last().normal();
                // Spin angle grows with time and jumps further with collapse and plunge, so the
                // swirl speeds up as it tightens.
                float vSpin = (float) (t * 4.8 + implodeInPlace * 9.0 + plunge * 14.0);
                // Two billboards at the same point, the second 76% as large and turning the other
                // way 1.4 times as fast.
                emitBillboardQuadLocal(vortVc, vm, vn, Vec3.ZERO, vortexPos, cam, vortexR, vSpin, 255, 232, 134, Math.round(248 * vFade));
                emitBillboardQuadLocal(vortVc, vm, vn, Vec3.ZERO, vortexPos, cam, vortexR * 0.76f, -vSpin * 1.4f, 255, 250, 212, Math.round(230 * vFade));
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, vortRt, shaders ? 3 : 1);

                // B-2b. 内卷螺旋带 + 坠落拖尾
                RenderType ribRt = ShaderCompatRenderTypes.additiveSolid();
                VertexConsumer ribVc = buf.getBuffer(ribRt);
                poseStack.pushPose();
                poseStack.translate(vortexPos.x - cam.x, vortexPos.y - cam.y, vortexPos.z - cam.z);
                Matrix4f rm = poseStack.last().pose(); Matrix3f rn = poseStack.last().normal();
                // The funnel target is passed relative to the vortex because the pose sits at the
                // vortex; ribbons are laid out in the beam frame of right, up and fire direction.
                emit3DImplosionRibbons(ribVc, rm, rn, vortexR * 0.96f, maannaCorePos.subtract(vortexPos),
                        right, beamUp, fireDir, t, plunge, vFade);
                // The falling trail appears only once the plunge is under way.
                if (plunge > 0.04f) {
                    // The trail points back toward the collapse focus, the path the vortex came
                    // from, capped at 145 long.
                    Vec3 tailDir = venusBasePos.subtract(vortexPos);
                    double tailDist = Math.min(tailDir.length(), 145.0);
                    // Trails shorter than 2 are skipped, which also avoids normalizing a near-zero
                    // vector.
                    if (tailDist > 2.0) {
                        Vec3 tailEnd = tailDir.normalize().scale(tailDist);
                        float tailA = vFade * smooth(t, 16.55, 17.05);
                        // A wide warm outer tube and a thinner white core 65% as long, both
                        // narrowing toward the far end.
                        emitOrientedBeamTube(ribVc, rm, rn, Vec3.ZERO, tailEnd, vortexR * 0.24f, 1.2f, 14, 255, 216, 98, Math.round(185 * tailA));
                        emitOrientedBeamTube(ribVc, rm, rn, Vec3.ZERO, tailEnd.scale(0.65), vortexR * 0.12f, 0.6f, 10, 255, 252, 224, Math.round(240 * tailA));
                    }
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, ribRt, shaders ? 2 : 1);
            }

            // B-3. 金星落入发射点时的十字闪光
            if (t >= 17.95 && t <= 18.95) {
                // The landing flash rises from 17.95 s to 18.3 s and fades out by 18.95 s.
                float flareA = smooth(t, 17.95, 18.3) * (1f - smooth(t, 18.5, 18.95));
                RenderType glowRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
                VertexConsumer gvc = buf.getBuffer(glowRt);
                poseStack.pushPose();
                poseStack.translate(maannaCorePos.x - cam.x, maannaCorePos.y - cam.y, maannaCorePos.z - cam.z);
                Matrix4f gm = poseStack.last().pose(); Matrix3f gn = poseStack.last().normal();
                // Screen-aligned frame from the camera to the core point; the horizontal axis
                // falls back to the cast's right vector when looking straight up or down.
                Vec3 camToStar = maannaCorePos.subtract(cam).normalize();
                Vec3 screenRight = camToStar.cross(new Vec3(0, 1, 0));
                if (screenRight.lengthSqr() < 1e-4) screenRight = right;
                screenRight = screenRight.normalize();
                Vec3 screenUp = screenRight.cross(camToStar).normalize();
                // A horizontal streak of half-length 68 × flare + 6 and a vertical one of 42 ×
                // flare + 4 form the cross, with a small billboard at the centre.
                emitOrientedRect(gvc, gm, gn, Vec3.ZERO, screenRight.scale(68.0 * flareA + 6.0), screenUp.scale(2.4), 255, 250, 214, Math.round(255 * flareA));
                emitOrientedRect(gvc, gm, gn, Vec3.ZERO, screenUp.scale(42.0 * flareA + 4.0), screenRight.scale(2.0), 255, 246, 198, Math.round(248 * flareA));
                emitBillboardQuadLocal(gvc, gm, gn, Vec3.ZERO, maannaCorePos, cam, 18f * flareA + 3f, 0f, 255, 254, 240, Math.round(255 * flareA));
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, glowRt, shaders ? 3 : 1);
            }
        }

        // =================  C. 施法者身周的金色彩带与捏合光环  =================
        if (t >= 8.0 && t <= 23.2) {
            // Anchored at the caster's position rather than the firing origin, so these small
            // effects wrap the body.
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            poseStack.pushPose();
            poseStack.translate(casterPos.x - cam.x, casterPos.y - cam.y, casterPos.z - cam.z);
            Matrix4f cm = poseStack.last().pose(); Matrix3f cn1 = poseStack.last().normal();

            // Ribbon shows 8.2–12.2 s, fading in over 0.65 s and out over 0.8 s.
            if (t >= 8.2 && t <= 12.2) {
                float wA = smooth(t, 8.2, 8.85) * (1f - smooth(t, 11.4, 12.2));
                emitGoddessGoldenRibbon(svc, cm, cn1, t, wA);
            }
            // Pinch ring at the hand, 0.32 right and 2.55 up from the caster, from 11.8 s to 15.2
            // s.
            if (t >= 11.8 && t <= 15.2) {
                float pA = smooth(t, 11.8, 12.4) * (1f - smooth(t, 14.85, 15.2));
                Vec3 handTip = right.scale(0.32).add(0, 2.55, 0);
                // The ring tightens from 0.72 to 0.16 between 13.6 s and 14.85 s.
                float pinchR = Mth.lerp(smooth(t, 13.6, 14.85), 0.72f, 0.16f);
                // Circle in the right/up plane with the tube along forward, so the ring faces the
                // direction the caster looks.
                emit3DTorusRing(svc, cm, cn1, handTip, right, new Vec3(0, 1, 0), fwd,
                        pinchR, 0.055f, 32, 6, 255, 242, 164, Math.round(250 * pA));
            }
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);
        }

        // =================  D. 静止蓄力箭矢 + 框环  =================
        if (t >= 18.5 && t <= 23.52) {
            // The rings fade out between 23.22 s and 23.52 s, after launch.
            float ringsFade = smooth(t, 18.5, 19.22) * (1f - smooth(t, 23.22, 23.52));
            // The stationary arrow vanishes abruptly at 23.22 s, the moment
            // computeFlyingArrowTipDist starts moving and stage E's flying arrow appears, so the
            // two arrows never overlap.
            float stationaryArrowAlpha = t < 23.22 ? smooth(t, 18.5, 19.22) : 0f;
            // 0.95 ± 0.05 at 26 rad/s, a fast throb on the arrow's radius.
            float chargeSurge = 0.95f + 0.05f * (float) Math.sin(t * 26.0);
            float arrowGrow = smooth(t, 18.5, 19.3);
            double pass5Dist = fireOrigin.distanceTo(target);
            float baseArrowLen = (float) computeStationaryArrowLen(pass5Dist);
            // Thickness scale is the length over its 34.5 maximum, between 0.48 and 1. For 40
            // blocks: 18.76 / 34.5 ≈ 0.544, giving a maximum radius of about 4.57 and a tail of
            // about 13.05 at full growth.
            float arrowDistScale = Mth.clamp(baseArrowLen / 34.5f, 0.48f, 1.0f);
            float arrowLen = baseArrowLen * arrowGrow;
            float arrowMaxR = 8.4f * arrowDistScale * chargeSurge * arrowGrow;
            float tailLen = 24.0f * arrowDistScale * arrowGrow;
            // The arrow's shoulder, where the tail meets the head, sits 5.6 along the fire
            // direction, the same point computeFlyingArrowTipDist uses.
            Vec3 arrowShoulderOrigin = fireDir.scale(5.6);

            // Only the body, corona and sparks depend on the arrow's alpha; the rings and back
            // disc below follow ringsFade.
            if (stationaryArrowAlpha > 0.01f) {
                // D-1. 箭矢本体
                RenderType arrowBodyRt = ShaderCompatRenderTypes.translucentEmissiveTexture(VENUS_ARROW_TEX);
                VertexConsumer abvc = buf.getBuffer(arrowBodyRt);
                poseStack.pushPose();
                poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                // Facing is computed from a single point 36% along the arrow;
                // putMonolithicArrowVert whitens the faces turned toward that direction.
                Vec3 arrowMidWorld = fireOrigin.add(arrowShoulderOrigin).add(fireDir.scale(arrowLen * 0.36));
                Vec3 toCamDir = cam.subtract(arrowMidWorld).normalize();
                emitMonolithicPrimedVenusArrow(abvc, poseStack.last().pose(), poseStack.last().normal(),
                        arrowShoulderOrigin, fireDir, beamUp, beamRight, toCamDir, tailLen, arrowLen, arrowMaxR, t, stationaryArrowAlpha, shaders);
                poseStack.popPose();
                buf.endBatch(arrowBodyRt);

                // D-1b. 箭矢火焰外壳
                RenderType arrowGlowRt = ShaderCompatRenderTypes.additiveTexture(BEAM_PLASMA_TEX);
                VertexConsumer agvc = buf.getBuffer(arrowGlowRt);
                poseStack.pushPose();
                poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                // The stationary corona covers the tail too; its alpha is 0.44 with shaders or
                // 0.78 without, times the arrow alpha.
                emitMonolithicArrowFlameCorona(agvc, poseStack.last().pose(), poseStack.last().normal(),
                        arrowShoulderOrigin, fireDir, beamUp, beamRight, tailLen, arrowLen, arrowMaxR,
                        (float) (t * 2.6), stationaryArrowAlpha * (shaders ? 0.44f : 0.78f), false, 0f);
                poseStack.popPose();
                buf.endBatch(arrowGlowRt);
            }

            // D-2. 前后框环 + 沿箭身流动的火花
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            poseStack.pushPose();
            poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
            Matrix4f sm = poseStack.last().pose(); Matrix3f sn = poseStack.last().normal();
            // Both frame rings widen from 7.5 to 31.5 as the arrow grows.
            float frameRingR = Mth.lerp(smooth(t, 18.5, 19.3), 7.5f, 31.5f);
            // A front ring 6.8 ahead and a back ring 5.2 behind the origin, each made of a thick
            // coloured tube plus a thin white one; the back ring is 96% the size.
            emit3DTorusRing(svc, sm, sn, fireDir.scale(6.8), beamRight, beamUp, fireDir, frameRingR, 0.56f, 72, 6, 255, 92, 236, Math.round((shaders ? 100 : 145) * ringsFade));
            emit3DTorusRing(svc, sm, sn, fireDir.scale(6.8), beamRight, beamUp, fireDir, frameRingR, 0.25f, 72, 6, 255, 250, 255, Math.round((shaders ? 215 : 255) * ringsFade));
            emit3DTorusRing(svc, sm, sn, fireDir.scale(-5.2), beamRight, beamUp, fireDir, frameRingR * 0.96f, 0.52f, 72, 6, 255, 92, 236, Math.round((shaders ? 96 : 140) * ringsFade));
            emit3DTorusRing(svc, sm, sn, fireDir.scale(-5.2), beamRight, beamUp, fireDir, frameRingR * 0.96f, 0.23f, 72, 6, 255, 250, 255, Math.round((shaders ? 210 : 255) * ringsFade));
            if (stationaryArrowAlpha > 0.01f) {
                // 32 sparks loop 2.4 times per second, from 8% to 92% along the arrow, at the
                // comet profile's radius times 1.04–1.26.
                for (int k = 0; k < 32; k++) {
                    float cycle = (float) (((t * 2.4 + k * 0.137)) % 1.0);
                    float a = k * 0.19634955f + (float) (t * 1.5);
                    float fPos = 0.08f + cycle * 0.84f;
                    float rHere = clip1CometRadius(fPos) * arrowMaxR * (1.04f + 0.22f * cycle);
                    Vec3 sPos = arrowShoulderOrigin.add(fireDir.scale(fPos * arrowLen)).add(beamUp.scale(Mth.cos(a) * rHere)).add(beamRight.scale(Mth.sin(a) * rHere));
                    // Each spark trails 2.2 to 4.8 back along the fire direction, growing longer
                    // as its cycle advances.
                    Vec3 ePos = sPos.subtract(fireDir.scale(2.2 + cycle * 2.6));
                    emitOrientedBeamTube(svc, sm, sn, sPos, ePos, 0.11f, 0.025f, 5, 255, k % 2 == 0 ? 238 : 112, 255, Math.round((shaders ? 155 : 218) * stationaryArrowAlpha * Mth.sin(cycle * Mth.PI)));
                }
            }
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);

            // D-3. 发射点后方的旋转漩涡盘
            {
                // A spinning vortex square 6 behind the origin, widening from 5.5 to 21 between
                // 18.6 s and 19.6 s.
                RenderType backVortRt = ShaderCompatRenderTypes.additiveTexture(VENUS_VORTEX_TEX);
                VertexConsumer bvvc = buf.getBuffer(backVortRt);
                poseStack.pushPose();
                poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                Matrix4f bvm = poseStack.last().pose(); Matrix3f bvn = poseStack.last().normal();
                Vec3 backDiscPos = fireDir.scale(-6.0);
                float backR = Mth.lerp(smooth(t, 18.6, 19.6), 5.5f, 21.0f);
                emitOrientedTexturedDisc(bvvc, bvm, bvn, backDiscPos, beamRight, beamUp, backR, (float) (t * 3.6), 232, 118, 255, Math.round((shaders ? 86 : 165) * ringsFade));
                poseStack.popPose();
                buf.endBatch(backVortRt);
            }
        }

        // =================  E. 光束 + 飞行箭矢  =================
        if (t >= 23.2 && t <= 28.75) {
            // The beam switches on within 0.16 s of 23.2 s and fades from 28.25 s to 28.75 s.
            float beamFade = smooth(t, 23.2, 23.36) * (1f - smooth(t, 28.25, 28.75));
            double totalDist = fireOrigin.distanceTo(target);
            // 0.94 ± 0.06 at 40 rad/s, a flicker applied to beam and arrow radii.
            float pulse = 0.94f + 0.06f * (float) Math.sin(t * 40.0);

            // In flight from launch until the tip is fully buried at 27.55 s.
            boolean arrowInFlight = t >= 23.22 && t <= 27.55;
            double tipDist = computeFlyingArrowTipDist(t, totalDist);
            // Over 0.4 s after launch the arrow morphs from the stationary length and thickness to
            // the flight size.
            float launchGrow = smooth(t, 23.22, 23.62);
            float statArrowLen = (float) computeStationaryArrowLen(totalDist);
            float statScale = Mth.clamp(statArrowLen / 34.5f, 0.48f, 1.0f);
            // Flight length is 42% of the distance, 14 to 41: 16.8 for 40 blocks.
            float flyArrowLen = Mth.lerp(launchGrow, statArrowLen, (float) Mth.clamp(totalDist * 0.42, 14.0, 41.0));
            // Flight radius is 11 times the distance over 85, that ratio held between 0.58 and 1:
            // for 40 blocks 0.47 rises to 0.58, giving 6.38.
            float flyArrowMaxR = Mth.lerp(launchGrow, 8.4f * statScale, 11.0f * (float) Mth.clamp(totalDist / 85.0, 0.58, 1.0))
                    * (0.97f + 0.03f * pulse);
            // The arrow fades from 27.15 s to 27.55 s as it is buried.
            float flyFade = arrowInFlight ? 1f - smooth(t, 27.15, 27.55) : 0f;
            float postImpactWiden = smooth(t, 27.10, 27.65);
            // After impact the beam waist widens from 4.1 to 7.2.
            float beamWaistR = Mth.lerp(postImpactWiden, 4.1f, 7.2f) * pulse;
            // 命中前光束只连到飞行箭矢尾部，命中后连到目标
            double beamConnectDist = t < 27.15
                    ? Math.min(totalDist, Math.max(5.6, tipDist - flyArrowLen * 0.96))
                    : totalDist;
            // Before 27.15 s the beam ends at the arrow's tail, at least 5.6 and at most the
            // target distance; after that it reaches the target. At t = 24.0 for 40 blocks the tip
            // is about 26.6 and the length 16.8, so the beam ends near 10.5.
            Vec3 beamEnd = fireOrigin.add(fireDir.scale(beamConnectDist));
            Vec3 relEnd = beamEnd.subtract(fireOrigin);

            // 三道加速环的位置与尺寸随距离缩放
            double ringDistScale = Mth.clamp(totalDist / 120.0, 0.36, 1.35);
            // Ring spacing scales with distance over 120, held in 0.36–1.35, and each ring stays
            // at least 5.5 beyond the previous one. For 40 blocks the scale is 0.36, and the rings
            // clamp to 9.5, 15.0 and 20.5. The Math.max upper bounds keep each clamp's maximum
            // above its minimum.
            double rd0 = Mth.clamp(18.0 * ringDistScale, 9.50, Math.max(10.0, totalDist * 0.28));
            double rd1 = Mth.clamp(37.0 * ringDistScale, rd0 + 5.50, Math.max(rd0 + 6.0, totalDist * 0.54));
            double rd2 = Mth.clamp(55.0 * ringDistScale, rd1 + 5.50, Math.max(rd1 + 6.0, totalDist * 0.80));
            // Ring size scale is distance over 72, held in 0.56–1: about 0.556 for 40 blocks, so
            // 0.56.
            float rSizeScale = (float) Mth.clamp(totalDist / 72.0, 0.56f, 1.0);
            double[] ringDists = {rd0, rd1, rd2};
            float[] ringRadii = {31.5f * rSizeScale, 25.5f * rSizeScale, 19.5f * rSizeScale};
            float[] ringAxial = {4.4f * rSizeScale, 3.8f * rSizeScale, 3.2f * rSizeScale};
            float[] ringWall = {3.1f * rSizeScale, 2.7f * rSizeScale, 2.2f * rSizeScale};
            // The rings pop in 0.18 s apart, nearest first.
            double[] ringTimes = {23.20, 23.38, 23.56};

            // Plasma shroud around the three rings, flushed on its own before the solid beam.
            RenderType slipRt = ShaderCompatRenderTypes.additiveTexture(BEAM_PLASMA_TEX);
            VertexConsumer slVc = buf.getBuffer(slipRt);
            poseStack.pushPose();
            poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);

            // The shroud pops in over 23.24–23.72 s and fades from 26.2 s to 27.4 s.
            float shroudPop = smooth(t, 23.24, 23.72) * (1f - smooth(t, 26.2, 27.4));
            if (shroudPop > 0.02f) {
                // 包住三道环的螺旋等离子罩
                emitHelicalPlasmaTube(slVc, poseStack.last().pose(), poseStack.last().normal(),
                        fireDir.scale(Math.max(6.5, rd0 - 3.5)), fireDir.scale(Math.min(totalDist, rd2 + 4.0)),
                        beamRight, beamUp, 32f * rSizeScale, 18.8f * rSizeScale, (float) (t * 2.2),
                        236, 172, 255, Math.round((shaders ? 42 : 76) * shroudPop));
            }
            // Its span runs from 3.5 before the first ring, no nearer than 6.5, to 4 past the
            // last, no further than the target.
            poseStack.popPose();
            buf.endBatch(slipRt);

            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            poseStack.pushPose();
            poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
            Matrix4f bm = poseStack.last().pose(); Matrix3f bn = poseStack.last().normal();

            // 主光束：外层、中层、白芯
            emitOrientedBeamTube(svc, bm, bn, fireDir.scale(-6.0), relEnd, 3.2f * pulse, beamWaistR * 0.96f, 28, 255, 62, 222, Math.round((shaders ? 132 : 162) * beamFade));
            // Three nested tubes starting 6 behind the origin: a wide coloured outer, a middle
            // layer and a white core, each narrowing to a share of the waist radius at the far
            // end.
            emitOrientedBeamTube(svc, bm, bn, fireDir.scale(-6.0), relEnd, 1.9f * pulse, beamWaistR * 0.62f, 24, 255, 142, 244, Math.round((shaders ? 198 : 225) * beamFade));
            emitOrientedBeamTube(svc, bm, bn, fireDir.scale(-6.0), relEnd, 1.05f * pulse, beamWaistR * 0.36f, 20, 255, 252, 255, Math.round(255 * beamFade));

            // Each ring is skipped until its start time, pops in over 0.24 s and fades from 26.2 s
            // to 27.5 s.
            for (int r = 0; r < 3; r++) {
                if (t < ringTimes[r]) continue;
                float rPop = smooth(t, ringTimes[r], ringTimes[r] + 0.24) * (1f - smooth(t, 26.2, 27.5));
                if (rPop < 0.01f) continue;
                // The ring grows from 48% to full radius as it pops.
                float rad = ringRadii[r] * (0.48f + 0.52f * rPop);
                Vec3 rc = fireDir.scale(ringDists[r]);
                // A thicker, dimmer coloured band wraps a white band at the same centre, giving
                // the ring a glowing edge.
                emit3DBeveledBandRing(svc, bm, bn, rc, beamRight, beamUp, fireDir, rad, ringWall[r] * 1.40f, ringAxial[r] * 1.14f, 72, 255, 118, 242, Math.round(128 * rPop));
                emit3DBeveledBandRing(svc, bm, bn, rc, beamRight, beamUp, fireDir, rad, ringWall[r], ringAxial[r], 72, 255, 250, 255, Math.round(255 * rPop));

                // 环周旋转的晶片
                for (int s = 0; s < 16; s++) {
                    // 16 shards per ring, turning faster on later rings, 1.35 + 0.45r rad/s, with
                    // the direction flipping on the middle ring.
                    float sa = s * 0.3926991f + (float) (t * (1.35 + r * 0.45) * (r % 2 == 0 ? 1 : -1));
                    // ((37s) mod 10)/10 scatters shard radii over 0.68–1.08 of the ring radius;
                    // the axial offset spreads them from −8.25 to +8.25 along the beam.
                    float sr = rad * (0.68f + 0.44f * ((s * 37) % 10) / 10f);
                    float sz = ((s * 19) % 11 - 5) * 1.65f;
                    Vec3 shardPos = rc.add(fireDir.scale(sz))
                            .add(beamRight.scale(Mth.cos(sa) * sr))
                            .add(beamUp.scale(Mth.sin(sa) * sr));
                    // Shards point mostly forward with a tangential lean, so they look swept
                    // around the ring.
                    Vec3 shardDir = fireDir.scale(0.65)
                            .add(beamRight.scale(-Mth.sin(sa) * 0.35))
                            .add(beamUp.scale(Mth.cos(sa) * 0.35))
                            .normalize();
                    Vec3 shardSide = shardDir.cross(beamUp.add(beamRight).normalize()).normalize();
                    float sLen = 1.5f + (s % 3) * 0.85f;
                    float sWid = 0.46f + (s % 2) * 0.28f;
                    boolean brightWhite = (s % 3) != 0;
                    emitDiamondShard(svc, bm, bn, shardPos, shardDir, shardSide,
                            sLen, sWid, 255, brightWhite ? 244 : 124, 255, Math.round(238 * rPop));
                }

                // 从环上向前方射出的电弧
                for (int b = 0; b < 4; b++) {
                    // The angle steps with floor(t × 14), so the arcs jump to new places 14 times
                    // per second rather than rotating smoothly.
                    float ba = b * Mth.HALF_PI + (float) (Math.floor(t * 14.0) * 0.85 + r * 1.7);
                    Vec3 pStart = rc.add(beamRight.scale(Mth.cos(ba) * rad * 0.94)).add(beamUp.scale(Mth.sin(ba) * rad * 0.94));
                    // Each arc runs 10 ahead of its ring and ends at 42% of the radius, offset
                    // 0.55 rad around from its start.
                    Vec3 pEnd = rc.add(fireDir.scale(10.0))
                            .add(beamRight.scale(Mth.cos(ba + 0.55f) * rad * 0.42))
                            .add(beamUp.scale(Mth.sin(ba + 0.55f) * rad * 0.42));
                    emitZigzagLightningBolt(svc, bm, bn, pStart, pEnd, beamRight, beamUp,
                            6, 2.20f, (int) (t * 20.0) + b * 31 + r * 17, 0.28f, 255, 212, 255,
                            Math.round(232 * rPop));
                }
            }

            // 沿光束流动的速度线
            Vector3f up = SCRATCH_UP;
            // Fills the shared scratch vector from this pose's normal matrix before the capsules
            // read it.
            ShaderCompatRenderTypes.extractUpNormal(bn, up);
            // Speed lines cover at least 24 blocks and otherwise reach only as far as the nearer
            // of the target and the arrow tip.
            double streakSpan = Math.max(24, Math.min(totalDist, tipDist));
            for (int k = 0; k < 22; k++) {
                // 22 streaks loop 3.8 times per second; ((13k) mod 7)/7 puts their radius between
                // 6 and about 22.3 around the beam.
                float cycle = (float) (((t * 3.8 + k * 0.173)) % 1.0);
                float a = k * 0.28559935f + (float) (t * 0.6);
                float rad = 6.0f + 19.0f * ((k * 13) % 7) / 7f;
                double d0 = 6.0 + cycle * Math.max(12.0, streakSpan - 18.0);
                // Each streak is 18 to 30 long by k modulo 3, cut off at the span end.
                double d1 = Math.min(streakSpan, d0 + 18.0 + (k % 3) * 6.0);
                Vec3 off = beamRight.scale(Mth.cos(a) * rad).add(beamUp.scale(Mth.sin(a) * rad));
                float sa = 0.84f * beamFade * Mth.sin(cycle * Mth.PI);
                boolean pure = (k % 2) == 0;
                ShaderCompatRenderTypes.drawSmoothCapsule(svc, bm, up.x, up.y, up.z,
                        fireDir.scale(d0).add(off), fireDir.scale(d1).add(off), 0.17, 1.0f,
                        pure ? 0.96f : 0.56f, 1.0f, sa);
            }

            // 俯冲段的断续旋涡弧
            if (t >= 25.1 && t <= 26.95) {
                // Six swirl rings from 44% to 94% of the distance, radius 16.5 + 4k with a small
                // wobble, alternating spin direction.
                float diveA = smooth(t, 25.1, 25.45) * (1f - smooth(t, 26.65, 26.95));
                for (int k = 0; k < 6; k++) {
                    double frac = 0.44 + k * 0.10;
                    Vec3 vcPos = fireDir.scale(totalDist * frac);
                    float vRad = (16.5f + k * 4.0f) * (0.86f + 0.14f * Mth.sin((float) (t * 16 + k)));
                    emitBrokenSwirlArcs(svc, bm, bn, vcPos, beamRight, beamUp, vRad,
                            (float) (t * 7.5 * (k % 2 == 0 ? 1 : -1) + k * 1.2f),
                            236, 98, 255, Math.round(215 * diveA));
                }
            }
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 2 : 1);

            // 俯冲段的漩涡盘
            if (t >= 25.1 && t <= 26.95) {
                // Four vortex squares from 52% to 88% of the distance, alternating spin, during
                // the same dive window as the swirl arcs.
                float diveA = smooth(t, 25.1, 25.45) * (1f - smooth(t, 26.65, 26.95));
                RenderType dvRt = ShaderCompatRenderTypes.additiveTexture(VENUS_VORTEX_TEX);
                VertexConsumer dvVc = buf.getBuffer(dvRt);
                poseStack.pushPose();
                poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                Matrix4f dvm = poseStack.last().pose(); Matrix3f dvn = poseStack.last().normal();
                for (int k = 0; k < 4; k++) {
                    double frac = 0.52 + k * 0.12;
                    Vec3 dPos = fireDir.scale(totalDist * frac);
                    float dRad = 22f + k * 5.2f;
                    emitOrientedTexturedDisc(dvVc, dvm, dvn, dPos, beamRight, beamUp,
                            dRad, (float) (t * (5.2 + k * 1.4) * (k % 2 == 0 ? 1 : -1)),
                            238, 108, 255, Math.round((shaders ? 76 : 138) * diveA));
                }
                poseStack.popPose();
                buf.endBatch(dvRt);
            }

            // 光束螺旋等离子外壳
            RenderType beamPlRt = ShaderCompatRenderTypes.additiveTexture(BEAM_PLASMA_TEX);
            // A twisting plasma sheath over the whole connected beam, starting 4 ahead of the
            // origin and ending where the beam ends.
            VertexConsumer bpvc = buf.getBuffer(beamPlRt);
            poseStack.pushPose();
            poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
            emitHelicalPlasmaTube(bpvc, poseStack.last().pose(), poseStack.last().normal(),
                    fireDir.scale(4.0), relEnd, beamRight, beamUp,
                    4.4f, beamWaistR * 1.38f, (float) (t * 4.2), 255, 118, 246, Math.round((shaders ? 132 : 185) * beamFade));
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, beamPlRt, shaders ? 2 : 1);

            // E-2. 飞行箭矢
            if (flyFade > 0.01f) {
                // The arrow's base is its tip distance minus its length, relative to the firing
                // origin like the rest of this pose.
                Vec3 flyArrowBase = fireDir.scale(tipDist - flyArrowLen);
                {
                    RenderType flyBodyRt = ShaderCompatRenderTypes.translucentEmissiveTexture(VENUS_ARROW_TEX);
                    VertexConsumer fbvc = buf.getBuffer(flyBodyRt);
                    poseStack.pushPose();
                    poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                    // Facing is taken from a point 45% along the flying arrow.
                    Vec3 flyMidWorld = fireOrigin.add(flyArrowBase).add(fireDir.scale(flyArrowLen * 0.45));
                    Vec3 toCamFly = cam.subtract(flyMidWorld).normalize();
                    emitMonolithicFlyingVenusArrow(fbvc, poseStack.last().pose(), poseStack.last().normal(),
                            flyArrowBase, fireDir, beamUp, beamRight, toCamFly, flyArrowLen, flyArrowMaxR, beamWaistR,
                            t, flyFade, shaders);
                    poseStack.popPose();
                    buf.endBatch(flyBodyRt);
                }
                // 火焰外壳 + 螺旋尾流带
                {
                    RenderType flyFlameRt = ShaderCompatRenderTypes.additiveTexture(BEAM_PLASMA_TEX);
                    VertexConsumer ffvc = buf.getBuffer(flyFlameRt);
                    poseStack.pushPose();
                    poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                    Matrix4f ffm = poseStack.last().pose(); Matrix3f ffn = poseStack.last().normal();
                    // Flying mode passes no tail and ties the arrow's base radius to the beam
                    // waist, so the corona and slipstream start flush with the beam.
                    emitMonolithicArrowFlameCorona(ffvc, ffm, ffn, flyArrowBase, fireDir, beamUp, beamRight,
                            0f, flyArrowLen, flyArrowMaxR, (float) (t * 4.4),
                            flyFade * (shaders ? 0.48f : 0.84f), true, beamWaistR);
                    emitArrowSlipstreamRibbons(ffvc, ffm, ffn, flyArrowBase, fireDir, beamUp, beamRight,
                            flyArrowLen, flyArrowMaxR, beamWaistR, t, flyFade * (shaders ? 0.65f : 1.0f));
                    poseStack.popPose();
                    buf.endBatch(flyFlameRt);
                }
                // 沿箭身流动的火花
                {
                    // The sparks are capsules rather than tubes and need the up vector extracted
                    // from this pose.
                    RenderType flySparksRt = ShaderCompatRenderTypes.additiveSolid();
                    VertexConsumer fsvc = buf.getBuffer(flySparksRt);
                    poseStack.pushPose();
                    poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
                    Matrix4f fkm = poseStack.last().pose(); Matrix3f fkn = poseStack.last().normal();
                    Vector3f fUp = SCRATCH_UP;
                    ShaderCompatRenderTypes.extractUpNormal(fkn, fUp);
                    for (int k = 0; k < 28; k++) {
                        // 28 sparks loop 3.6 times per second, from 8% to 90% along the arrow,
                        // trailing 4.2 to 9.8 behind.
                        float cycle = (float) (((t * 3.6 + k * 0.149)) % 1.0);
                        float a = k * 0.22439948f + (float) (t * 2.2);
                        float fPos = 0.08f + cycle * 0.82f;
                        // Sparks sit on the flying arrow's profile, scaled out by 1.03 to 1.31 as
                        // the cycle advances.
                        float rHere = clip1FlyingArrowRadius(fPos, flyArrowMaxR, beamWaistR) * (1.03f + 0.28f * cycle);
                        Vec3 sPos = flyArrowBase.add(fireDir.scale(fPos * flyArrowLen))
                                .add(beamUp.scale(Mth.cos(a) * rHere))
                                .add(beamRight.scale(Mth.sin(a) * rHere));
                        Vec3 ePos = sPos.subtract(fireDir.scale(4.2 + cycle * 5.6));
                        float sparkA = (shaders ? 0.62f : 0.86f) * flyFade * Mth.sin(cycle * Mth.PI);
                        ShaderCompatRenderTypes.drawSmoothCapsule(fsvc, fkm, fUp.x, fUp.y, fUp.z,
                                sPos, ePos, 0.13, 1.0f, k % 2 == 0 ? 0.96f : 0.45f, 1.0f, sparkA);
                    }
                    poseStack.popPose();
                    buf.endBatch(flySparksRt);
                }
            }
        }

        // =================  F. 命中冲击、火球穹顶与余烬  =================
        if (t >= 26.75 && t <= 33.75) {
            // The impact burst runs until 28.9 s, overlapping the fireball dome that starts at
            // 28.4 s.
            if (t <= 28.9) {
                float impFade = smooth(t, 26.75, 27.05) * (1f - smooth(t, 28.4, 28.9));
                float crownGrow = smooth(t, 26.75, 28.45);
                // The crown ring grows from 12 to 72 over 26.75–28.45 s and sets the spread of the
                // jets and clouds.
                float crownR = Mth.lerp(crownGrow, 12.0f, 72.0f);
                RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
                VertexConsumer svc = buf.getBuffer(solidAdd);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
                Matrix4f im = poseStack.last().pose(); Matrix3f in = poseStack.last().normal();
                // 向外张开的冠状喷流
                for (int k = 0; k < 18; k++) {
                    // 18 jets spaced 20° apart; their bases sit at 42% of the crown radius and
                    // they lean outward by 0.35–0.59.
                    float a = k * 0.34906587f + 0.17f;
                    float tilt = 0.35f + 0.30f * ((k * 7) % 5) / 5f;
                    // Jet height grows from 16 to 52, varied per jet by 0.72–1.08.
                    float h = Mth.lerp(crownGrow, 16f, 52f) * (0.72f + 0.42f * ((k * 13) % 7) / 7f);
                    Vec3 base = new Vec3(Mth.cos(a) * crownR * 0.42, 0.5, Mth.sin(a) * crownR * 0.42);
                    Vec3 tip = base.add(Mth.cos(a) * h * tilt, h, Mth.sin(a) * h * tilt);
                    emitOrientedBeamTube(svc, im, in, base, tip, 4.6f, 0.35f, 8, 255, 118, 238, Math.round(195 * impFade));
                    emitOrientedBeamTube(svc, im, in, base, tip, 2.1f, 0.15f, 6, 255, 248, 255, Math.round(248 * impFade));
                }
                // 白色冲击泡
                if (t >= 27.32 && t <= 28.52) {
                    // The shock bubble grows from 16 to 92 between 27.32 s and 28.45 s; its height
                    // is 88% of its radius.
                    float sbP = smooth(t, 27.32, 28.45);
                    float sbA = smooth(t, 27.32, 27.55) * (1f - smooth(t, 28.18, 28.52));
                    float sbR = Mth.lerp(sbP, 16f, 92f);
                    emitWhiteShockBubbleShell(svc, im, in, sbR, sbR * 0.88f, 52, 18, 255, 248, 255, Math.round(165 * sbA));
                    emit3DTorusRing(svc, im, in, new Vec3(0, 3.0, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                            sbR, 2.8f, 68, 8, 255, 252, 255, Math.round(245 * sbA));
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 3 : 1);

                // 深色烟团
                RenderType darkImpRt = ShaderCompatRenderTypes.translucentEmissiveTexture(PLASMA_CLOUD_TEX);
                // Translucent dark smoke, 20 puffs on the crown, rising 8 to 30 above the target
                // as the crown grows.
                VertexConsumer divc = buf.getBuffer(darkImpRt);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
                Matrix4f dim = poseStack.last().pose(); Matrix3f din = poseStack.last().normal();
                for (int k = 0; k < 20; k++) {
                    float a = k * 0.31415927f + 0.14f;
                    float rr = crownR * (0.48f + 0.36f * ((k * 7) % 5) / 5f);
                    float py = 8.0f + 22.0f * crownGrow * (0.60f + 0.40f * Mth.cos(k * 2.3f));
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, py, Mth.sin(a) * rr);
                    emitBillboardQuadLocal(divc, dim, din, pRel, target.add(pRel), cam,
                            16f + 14f * crownGrow, -a * 0.4f, 48, 22, 34, Math.round(188 * impFade));
                }
                poseStack.popPose();
                buf.endBatch(darkImpRt);

                // 粉色发光云团
                RenderType clRt = ShaderCompatRenderTypes.additiveTexture(PLASMA_CLOUD_TEX);
                // 24 additive pink puffs at 55–100% of the crown radius, rising 6 to 24 above the
                // target.
                VertexConsumer clvc = buf.getBuffer(clRt);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
                Matrix4f clm = poseStack.last().pose(); Matrix3f cln = poseStack.last().normal();
                for (int k = 0; k < 24; k++) {
                    float a = k * 0.2617994f;
                    float rr = crownR * (0.55f + 0.45f * ((k * 11) % 7) / 7f);
                    float py = 6.0f + 18.0f * crownGrow * (0.50f + 0.50f * Mth.sin(k * 1.9f));
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, py, Mth.sin(a) * rr);
                    emitBillboardQuadLocal(clvc, clm, cln, pRel, target.add(pRel), cam,
                            18f + 14f * crownGrow, a * 0.5f, 255, 152, 242, Math.round(168 * impFade));
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, clRt, shaders ? 2 : 1);
            }

            // F-2. 火球穹顶
            if (t >= 28.4) {
                // The dome grows from 26 to 148 between 28.4 s and 30.85 s, with height at 78% of
                // the radius.
                float grow = smooth(t, 28.4, 30.85);
                float domeFade = smooth(t, 28.4, 28.72) * (1f - smooth(t, 31.9, 33.65));
                float domeR = Mth.lerp(grow, 26.0f, 148.0f);
                float domeH = domeR * 0.78f;
                RenderType domeRt = ShaderCompatRenderTypes.translucentEmissiveTexture(FIREBALL_DOME_TEX);
                VertexConsumer dvc = buf.getBuffer(domeRt);
                poseStack.pushPose();
                // The dome is drawn 6 below the target; emitTexturedHemisphere also extends below
                // its equator.
                poseStack.translate(target.x - cam.x, target.y - 6.0 - cam.y, target.z - cam.z);
                emitTexturedHemisphere(dvc, poseStack.last().pose(), poseStack.last().normal(),
                        domeR, domeH, 64, 26, (float) (t * 0.12), 255, 250, 232, Math.round(252 * domeFade));
                poseStack.popPose();
                buf.endBatch(domeRt);

                // An additive shell 4.5% larger turning the opposite way, plus a flash shell at
                // 92% size that lights up until 29.75 s.
                RenderType coronaRt = ShaderCompatRenderTypes.additiveTexture(FIREBALL_DOME_TEX);
                VertexConsumer corVc = buf.getBuffer(coronaRt);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - 6.0 - cam.y, target.z - cam.z);
                emitTexturedHemisphere(corVc, poseStack.last().pose(), poseStack.last().normal(),
                        domeR * 1.045f, domeH * 1.045f, 56, 22, (float) (-t * 0.16), 255, 198, 86,
                        Math.round(145 * domeFade));
                if (t <= 29.75) {
                    float flashHeart = smooth(t, 28.4, 28.6) * (1f - smooth(t, 28.85, 29.75));
                    emitTexturedHemisphere(corVc, poseStack.last().pose(), poseStack.last().normal(),
                            domeR * 0.92f, domeH * 0.92f, 44, 18, (float) (t * 0.32), 255, 254, 224,
                            Math.round(215 * flashHeart));
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, coronaRt, shaders ? 2 : 1);

                // F-3. 马赫环与地面冲击波
                RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
                VertexConsumer svc = buf.getBuffer(solidAdd);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - 6.0 - cam.y, target.z - cam.z);
                Matrix4f dm = poseStack.last().pose(); Matrix3f dn = poseStack.last().normal();
                // A ring at 65% of the dome height and 108% of its radius, in the same lowered
                // pose.
                float machY = domeH * 0.65f;
                float machR = domeR * 1.08f;
                emit3DTorusRing(svc, dm, dn, new Vec3(0, machY, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                        machR, 5.8f, 80, 12, 255, 212, 114, Math.round(165 * domeFade));
                emit3DTorusRing(svc, dm, dn, new Vec3(0, machY, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                        machR, 2.7f, 80, 10, 255, 252, 234, Math.round(255 * domeFade));
                // The ground wave expands from 34 to 240 over 4.5 s; waveA dims it to 55% near the
                // end while also following the dome fade.
                float waveR = Mth.lerp(smooth(t, 28.4, 32.9), 34.0f, 240.0f);
                float waveA = domeFade * (1f - 0.45f * smooth(t, 31.1, 33.5));
                emit3DTorusRing(svc, dm, dn, new Vec3(0, 8.0, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                        waveR, 4.2f, 72, 8, 255, 206, 128, Math.round(150 * waveA));

                // 从穹顶向冲击波外缘升起的火星
                Vector3f up = SCRATCH_UP;
                // Fills the scratch up vector for this pose before the spark capsules.
                ShaderCompatRenderTypes.extractUpNormal(dn, up);
                // 48 sparks loop 0.55 times per second, rising and drifting from 82% of the dome
                // radius out to 98% of the wave radius.
                for (int k = 0; k < 48; k++) {
                    float cycle = (float) (((t * 0.55 + k * 0.097)) % 1.0);
                    float ea = k * 0.1308997f + (float) (t * 0.12);
                    float er = Mth.lerp(cycle, domeR * 0.82f, waveR * 0.98f);
                    float ey = 12.0f + cycle * (domeH * 1.15f) + 8.0f * Mth.sin(k * 2.7f);
                    Vec3 ep = new Vec3(Mth.cos(ea) * er, ey, Mth.sin(ea) * er);
                    Vec3 epTop = ep.add(Mth.cos(ea) * 1.4, 4.5 + (k % 3) * 1.8, Mth.sin(ea) * 1.4);
                    ShaderCompatRenderTypes.drawSmoothCapsule(svc, dm, up.x, up.y, up.z,
                            ep, epTop, 0.42, 1.0f, k % 2 == 0 ? 0.90f : 0.64f, 0.26f,
                            0.88f * waveA * Mth.sin(cycle * Mth.PI));
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 3 : 1);

                RenderType machClRt = ShaderCompatRenderTypes.additiveTexture(PLASMA_CLOUD_TEX);
                VertexConsumer mcvc = buf.getBuffer(machClRt);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - 6.0 - cam.y, target.z - cam.z);
                Matrix4f mcm = poseStack.last().pose(); Matrix3f mcn = poseStack.last().normal();
                // 28 puffs around the mach ring at its radius and height, turning at 0.06 rad/s.
                for (int k = 0; k < 28; k++) {
                    float a = k * 0.22439948f + (float) (t * 0.06);
                    Vec3 pRel = new Vec3(Mth.cos(a) * machR, machY + Mth.sin(k * 2.1f) * 2.5, Mth.sin(a) * machR);
                    emitBillboardQuadLocal(mcvc, mcm, mcn, pRel, target.add(0, -6.0, 0).add(pRel), cam,
                            18f + 6f * grow, a * 0.4f, 255, 240, 192, Math.round((shaders ? 92 : 132) * domeFade));
                }
                poseStack.popPose();
                ShaderCompatRenderTypes.flushWorldAdditive(buf, machClRt, shaders ? 2 : 1);

                // F-4. 穹顶周围的烟云（亮橙、暗橙、深褐三层）
                RenderType cloudOpaqueRt = ShaderCompatRenderTypes.translucentEmissiveTexture(PLASMA_CLOUD_TEX);
                // Three cloud layers in one translucent batch: 24 puffs just inside the dome
                // radius, 36 around the ground wave, and 22 darker ones just outside the dome.
                VertexConsumer dkVc = buf.getBuffer(cloudOpaqueRt);
                poseStack.pushPose();
                poseStack.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
                Matrix4f skm = poseStack.last().pose(); Matrix3f skn = poseStack.last().normal();
                for (int k = 0; k < 24; k++) {
                    float a = k * 0.2617994f + (float) (t * 0.04);
                    float jitter = 0.88f + 0.24f * Mth.sin(k * 3.7f);
                    float rr = domeR * 0.96f * jitter;
                    float py = 18.0f + 16.0f * grow + 8.0f * Mth.sin(k * 2.3f);
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, py, Mth.sin(a) * rr);
                    float puffR = Mth.lerp(grow, 18.0f, 44.0f) * (0.85f + 0.30f * ((k * 11) % 5) / 5f);
                    emitBillboardQuadLocal(dkVc, skm, skn, pRel, target.add(pRel), cam,
                            puffR, a * 0.3f + k, 252, 204, 148, Math.round(215 * waveA));
                }
                for (int k = 0; k < 36; k++) {
                    float a = k * 0.17453294f - (float) (t * 0.03);
                    float rr = waveR * (0.86f + 0.22f * Mth.cos(k * 4.1f));
                    float py = 12.0f + 14.0f * grow + 6.0f * Mth.cos(k * 2.9f);
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, py, Mth.sin(a) * rr);
                    float puffR = Mth.lerp(grow, 16.0f, 48.0f) * (0.82f + 0.36f * ((k * 7) % 5) / 5f);
                    emitBillboardQuadLocal(dkVc, skm, skn, pRel, target.add(pRel), cam,
                            puffR, -a * 0.25f + k, 212, 164, 128, Math.round(190 * waveA));
                }
                for (int k = 0; k < 22; k++) {
                    float a = k * 0.28559935f + 0.19f;
                    float rr = domeR * (1.03f + 0.14f * Mth.sin(k * 4.7f));
                    float py = 14.0f + 22.0f * grow * (0.65f + 0.35f * Mth.cos(k * 3.1f));
                    Vec3 pRel = new Vec3(Mth.cos(a) * rr, py, Mth.sin(a) * rr);
                    float puffR = Mth.lerp(grow, 14.0f, 36.0f) * (0.78f + 0.42f * ((k * 13) % 5) / 5f);
                    emitBillboardQuadLocal(dkVc, skm, skn, pRel, target.add(pRel), cam,
                            puffR, a * 0.2f, 64, 34, 24, Math.round(205 * waveA));
                }
                poseStack.popPose();
                buf.endBatch(cloudOpaqueRt);
            }

            // F-5. 上升余烬
            if (t >= 31.6) {
                // Embers fade in from 31.6 s and out by 34.16 s, after the dome begins fading.
                float aftA = smooth(t, 31.6, 32.35) * (1f - smooth(t, 33.45, 34.16));
                if (aftA > 0.01f) {
                    RenderType embRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
                    VertexConsumer evc = buf.getBuffer(embRt);
                    poseStack.pushPose();
                    poseStack.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);
                    Matrix4f em = poseStack.last().pose(); Matrix3f en = poseStack.last().normal();
                    for (int k = 0; k < 56; k++) {
                        // 56 embers each loop at 0.28–0.48 cycles per second by k modulo 5, rising
                        // from 12 below to 80 above the target.
                        float cyc = (float) (((t * (0.28 + (k % 5) * 0.05) + k * 0.173)) % 1.0);
                        float ang = k * 2.39996f + (float) (t * 0.15);
                        // (37k) mod 128 spreads ember radii from 18 to 145.
                        float rad = 18.0f + (k * 37 % 128);
                        float py = -12.0f + cyc * 92.0f;
                        Vec3 pRel = new Vec3(Mth.cos(ang) * rad, py, Mth.sin(ang) * rad);
                        int ea = Math.round((shaders ? 168 : 225) * aftA * Mth.sin(cyc * Mth.PI));
                        // Embers with an alpha of 6 or less are skipped.
                        if (ea <= 6) continue;
                        emitBillboardQuadLocal(evc, em, en, pRel, target.add(pRel), cam,
                                2.2f + (k % 4) * 1.1f, 0f, 255, (k % 2 == 0) ? 204 : 138, 62, ea);
                    }
                    poseStack.popPose();
                    buf.endBatch(embRt);
                }
            }
        }
    }

    /** 光束发射期间，发射点后方的反冲尾焰与云团。 */
    private static void renderWorldGiantMaanna(PoseStack poseStack, MultiBufferSource.BufferSource buf, Vec3 cam,
                                               ClientIshtarVenusState.CastInstance cast, Vec3 fireOrigin, Vec3 fwd,
                                               Vec3 right, Vec3 fireDir, Vec3 beamUp, Vec3 beamRight, double t,
                                               double nowSec, boolean shaders) {
        // Recoil flare only while the beam fires, 23.2–27.45 s.
        if (t >= 23.2 && t <= 27.45) {
            // It switches on over 0.18 s and fades as the arrow strikes.
            float recA = smooth(t, 23.2, 23.38) * (1f - smooth(t, 26.75, 27.45));
            // 0.9 ± 0.1 at 48 rad/s, applied to both tube radii.
            float flicker = 0.9f + 0.1f * (float) Math.sin(t * 48.0);
            RenderType solidAdd = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(solidAdd);
            poseStack.pushPose();
            poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
            Matrix4f rm = poseStack.last().pose(); Matrix3f rn = poseStack.last().normal();
            // Two tubes running backward from 4.8 behind the origin, widening away from it: a
            // coloured one to 54 back and a white core to 45 back.
            emitOrientedBeamTube(svc, rm, rn, fireDir.scale(-4.8), fireDir.scale(-54.0), 3.6f * flicker,
                    14.2f * flicker, 20, 255, 72, 224, Math.round(185 * recA));
            emitOrientedBeamTube(svc, rm, rn, fireDir.scale(-4.8), fireDir.scale(-45.0), 1.9f * flicker, 7.6f * flicker,
                    16, 255, 250, 255, Math.round(250 * recA));
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, solidAdd, shaders ? 3 : 1);

            RenderType clRt = ShaderCompatRenderTypes.additiveTexture(PLASMA_CLOUD_TEX);
            VertexConsumer clvc = buf.getBuffer(clRt);
            poseStack.pushPose();
            poseStack.translate(fireOrigin.x - cam.x, fireOrigin.y - cam.y, fireOrigin.z - cam.z);
            // Six puffs spaced 5.8 apart behind the origin, growing with distance and offset in a
            // small circle.
            for (int k = 0; k < 6; k++) {
                Vec3 pRel = fireDir.scale(-6.5 - k * 5.8).add(beamUp.scale(Mth.sin(k * 2.1f) * 2.8))
                        .add(beamRight.scale(Mth.cos(k * 2.1f) * 2.8));
                emitBillboardQuadLocal(clvc, poseStack.last().pose(), poseStack.last().normal(), pRel,
                        fireOrigin.add(pRel), cam, 10.5f + k * 2.8f, (float) (t * 2.0 + k), 246, 172, 255,
                        Math.round(105 * recA));
            }
            poseStack.popPose();
            ShaderCompatRenderTypes.flushWorldAdditive(buf, clRt, shaders ? 2 : 1);
        }
    }

    // =========================================================================
    //                            几何 + 辅助
    // =========================================================================

    /**
     * 内凹深空穹顶：法线朝下，纹理以极坐标方式铺在穹顶内壁并随 spinRad 旋转。
     */
    private static void emitConcaveCosmosVault(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                float radius, float domeHeight, int lonSegs, int latSegs,
                                                float spinRad, int cr, int cg, int cb, int ca) {
        // Every emitter that takes an alpha skips drawing below 4.
        if (ca < 4) return;
        for (int il = 0; il < latSegs; il++) {
            float f0 = il / (float) latSegs;
            float f1 = (il + 1) / (float) latSegs;
            // th runs from 0 at the apex to π/2 at the rim; sin gives the ring radius and cos the
            // height, so the vault is a half-ellipsoid with its apex at domeHeight and its rim at
            // y = 0.
            float th0 = f0 * Mth.PI * 0.5f;
            float th1 = f1 * Mth.PI * 0.5f;
            float r0 = Mth.sin(th0) * radius;
            float r1 = Mth.sin(th1) * radius;
            float y0 = Mth.cos(th0) * domeHeight;
            float y1 = Mth.cos(th1) * domeHeight;
            // Polar UV: the apex maps to (0.5, 0.5) and the rim to a circle of radius 0.492, so
            // the image stays inside the texture square.
            float uvR0 = f0 * 0.492f;
            float uvR1 = f1 * 0.492f;
            for (int is = 0; is < lonSegs; is++) {
                float a0 = is * 6.2831855f / lonSegs;
                float a1 = (is + 1) * 6.2831855f / lonSegs;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // The spin is added only to the texture angle, so the geometry stays still while
                // the image turns.
                float ua0 = a0 + spinRad, ua1 = a1 + spinRad;
                float uc0 = Mth.cos(ua0), us0 = Mth.sin(ua0), uc1 = Mth.cos(ua1), us1 = Mth.sin(ua1);
                // Normals point straight down, matching a vault seen from below; the first row has
                // zero radius at its top edge, so its quads collapse to triangles at the apex.
                putV(vc, pose, norm, c0 * r0, y0, s0 * r0, 0.5f + uc0 * uvR0, 0.5f + us0 * uvR0, cr, cg, cb, ca, 0f, -1f, 0f);
                putV(vc, pose, norm, c1 * r0, y0, s1 * r0, 0.5f + uc1 * uvR0, 0.5f + us1 * uvR0, cr, cg, cb, ca, 0f, -1f, 0f);
                putV(vc, pose, norm, c1 * r1, y1, s1 * r1, 0.5f + uc1 * uvR1, 0.5f + us1 * uvR1, cr, cg, cb, ca, 0f, -1f, 0f);
                putV(vc, pose, norm, c0 * r1, y1, s0 * r1, 0.5f + uc0 * uvR1, 0.5f + us0 * uvR1, cr, cg, cb, ca, 0f, -1f, 0f);
            }
        }
    }

    /** 穹顶内的视差星点，亮星额外带十字星芒。 */
    private static void emit3DParallaxStars(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                             Vec3 portalCenter, Vec3 cam, float portalR, float domeH,
                                             double t, float fade) {
        if (fade < 0.02f) return;
        for (int i = 0; i < PARALLAX_STAR_COUNT; i++) {
            // Table fractions are scaled to the current radius and height, so stars spread out as
            // the portal opens.
            float sx = STAR_X[i] * portalR;
            float sy = STAR_Y[i] * domeH;
            float sz = STAR_Z[i] * portalR;
            Vec3 pRel = new Vec3(sx, sy, sz);
            Vec3 pWorld = portalCenter.add(pRel);
            // Twinkle swings between 0.36 and 1.0, at a speed chosen by index modulo 5.
            float twinkle = 0.68f + 0.32f * Mth.sin((float) (t * (2.2 + (i % 5) * 0.7) + STAR_PHASE[i]));
            int alpha = Mth.clamp(Math.round(248 * fade * twinkle), 0, 255);
            // Size shrinks slightly with twinkle and scales by portalR / 320, about 0.89 at full
            // opening.
            float szBase = STAR_SIZE[i] * (0.85f + 0.30f * twinkle) * (portalR / 320.0f);
            emitBillboardQuadLocal(vc, pose, norm, pRel, pWorld, cam, szBase, 0f,
                    STAR_R[i], STAR_G[i], STAR_B[i], alpha);
            if (STAR_HERO[i]) {
                // The spikes use a camera-facing frame built from the view direction, falling back
                // to the X axis when looking straight up or down.
                Vec3 viewDir = pWorld.subtract(cam).normalize();
                Vec3 sRight = viewDir.cross(new Vec3(0, 1, 0));
                if (sRight.lengthSqr() < 1e-4) sRight = new Vec3(1, 0, 0);
                sRight = sRight.normalize();
                Vec3 sUp = sRight.cross(viewDir).normalize();
                // Spikes are 3.4 times the star size long and 0.34 times wide, at 85% of its
                // alpha.
                float spLen = szBase * 3.4f;
                float spWid = szBase * 0.34f;
                emitOrientedRect(vc, pose, norm, pRel, sRight.scale(spLen), sUp.scale(spWid), 255, 252, 255, Math.round(alpha * 0.85f));
                emitOrientedRect(vc, pose, norm, pRel, sUp.scale(spLen), sRight.scale(spWid), 255, 252, 255, Math.round(alpha * 0.85f));
            }
        }
    }

    /**
     * 传送门门框：底环 + 两股抖动的电弧环 + 向外甩出的闪电。
     */
    private static void emitJaggedElectricPortalRim(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
            float radius, double t, float fade) {
        if (fade < 0.01f) return;
        // A steady base ring with an 88-segment circle.
        emit3DTorusRing(vc, pose, norm, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                radius, 5.2f, 88, 6, 42, 168, 255, Math.round(138 * fade));
        int segs = 96;
        for (int strand = 0; strand < 2; strand++) {
            // Two strands: a thicker blue one moving one way and a thinner white one moving the
            // other way 1.47 times faster.
            float rTube = strand == 0 ? 2.1f : 1.05f;
            int cr = strand == 0 ? 105 : 235;
            int cg = strand == 0 ? 226 : 250;
            int cb = 255;
            int ca = Math.round((strand == 0 ? 220 : 255) * fade);
            float tSpeed = strand == 0 ? 9.5f : -14.0f;
            Vec3 prev = null;
            Vec3 first = null;
            for (int i = 0; i <= segs; i++) {
                // i modulo segs wraps the last index back to angle 0 so the strand can close.
                float a = (i % segs) * 6.2831855f / segs;
                // The radius wobbles by up to ±5 from two waves of different frequencies, and the
                // height by ±2.6.
                float jitR = 3.2f * Mth.sin(a * 17 + (float) t * tSpeed) + 1.8f * Mth.cos(a * 31 - (float) t * tSpeed * 1.4f);
                float jitY = 2.6f * Mth.cos(a * 23 + (float) t * tSpeed * 0.8f + strand * 2.1f);
                Vec3 pt = new Vec3(Mth.cos(a) * (radius + jitR), jitY, Mth.sin(a) * (radius + jitR));
                if (i == 0) first = pt;
                // The last point is set to the exact first point so the loop has no gap.
                if (i == segs) pt = first; // 首尾闭合
                if (prev != null) {
                    // Each step between consecutive points is drawn as a thin five-sided tube.
                    emitOrientedBeamTube(vc, pose, norm, prev, pt, rTube, rTube, 5, cr, cg, cb, ca);
                }
                prev = pt;
            }
        }
        // 14 bolts spaced evenly around the rim; the angle jumps 9 times per second, and even
        // bolts fly 28 outward while odd ones curl 21.84 inward, dropping 10, 18 or 26 below.
        for (int b = 0; b < 14; b++) {
            float a = b * 0.44879895f + (float) (Math.floor(t * 9.0) * 0.47);
            Vec3 pStart = new Vec3(Mth.cos(a) * radius, 0, Mth.sin(a) * radius);
            float outDir = (b % 2 == 0) ? 1f : -0.78f;
            Vec3 pEnd = new Vec3(Mth.cos(a + 0.07f) * (radius + outDir * 28.0f),
                    -10.0 - (b % 3) * 8.0,
                    Mth.sin(a + 0.07f) * (radius + outDir * 28.0f));
            emitZigzagLightningBolt(vc, pose, norm, pStart, pEnd,
                    new Vec3(-Mth.sin(a), 0, Mth.cos(a)), new Vec3(0, 1, 0),
                    5, 4.5f, (int) (t * 16.0) + b * 41, 0.55f, 148, 236, 255, Math.round(192 * fade));
        }
    }

    /**
     * 带简单光照的金星球体，高于 maxLocalY 的部分被裁掉。
     */
    private static void emitShadedClippedVenusSphere(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                      float r, int lonSegs, int latSegs, float spinRad,
                                                      float maxLocalY, Vec3 toViewer, int ca) {
        if (ca < 4) return;
        // A fake light mostly from below, mixed with the view direction.
        Vec3 sunDir = toViewer.scale(0.65).add(0, -0.76, 0).normalize();
        for (int il = 0; il < latSegs; il++) {
            float v0 = il / (float) latSegs;
            float v1 = (il + 1) / (float) latSegs;
            // Latitude runs from −π/2 at the bottom to π/2 at the top, so rows fill upward.
            float phi0 = -Mth.HALF_PI + v0 * Mth.PI;
            float phi1 = -Mth.HALF_PI + v1 * Mth.PI;
            float y0 = Mth.sin(phi0) * r;
            float y1 = Mth.sin(phi1) * r;
            // Rows wholly above the clip height are skipped; a row that crosses it has its top
            // edge lowered to the clip and its latitude recomputed, so that edge stays on the
            // sphere's surface.
            if (y0 > maxLocalY && y1 > maxLocalY) continue;
            if (y1 > maxLocalY) { y1 = maxLocalY; phi1 = (float) Math.asin(Mth.clamp(y1 / r, -1f, 1f)); }
            float rr0 = Mth.cos(phi0) * r, rr1 = Mth.cos(phi1) * r;
            float sy0 = Mth.sin(phi0), sy1 = Mth.sin(phi1);
            float cy0 = Mth.cos(phi0), cy1 = Mth.cos(phi1);
            for (int is = 0; is < lonSegs; is++) {
                float u0 = is / (float) lonSegs;
                float u1 = (is + 1) / (float) lonSegs;
                float a0 = u0 * Mth.PI * 2f + spinRad;
                float a1 = u1 * Mth.PI * 2f + spinRad;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // Normals are the unit sphere directions, and v is flipped so the texture's top
                // maps to the north pole.
                putVenusVert(vc, pose, norm, c0 * rr0, y0, s0 * rr0, u0, 1f - v0, c0 * cy0, sy0, s0 * cy0, toViewer, sunDir, ca);
                putVenusVert(vc, pose, norm, c1 * rr0, y0, s1 * rr0, u1, 1f - v0, c1 * cy0, sy0, s1 * cy0, toViewer, sunDir, ca);
                putVenusVert(vc, pose, norm, c1 * rr1, y1, s1 * rr1, u1, 1f - v1, c1 * cy1, sy1, s1 * cy1, toViewer, sunDir, ca);
                putVenusVert(vc, pose, norm, c0 * rr1, y1, s0 * rr1, u0, 1f - v1, c0 * cy1, sy1, s0 * cy1, toViewer, sunDir, ca);
            }
        }
    }

    /** 球体顶点：漫反射 + 边缘光写入顶点色。 */
    private static void putVenusVert(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                      float x, float y, float z, float u, float v,
                                      float nx, float ny, float nz, Vec3 toViewer, Vec3 sunDir, int ca) {
        // Facing is clamped to 0..1 while the light term keeps its sign in −1..1.
        float ndv = (float) Mth.clamp(nx * toViewer.x + ny * toViewer.y + nz * toViewer.z, 0, 1);
        float ndl = (float) Mth.clamp(nx * sunDir.x + ny * sunDir.y + nz * sunDir.z, -1, 1);
        // Light scales colour between 0.72 and 1.0 rather than to black; rim adds up to 0.26 at
        // the silhouette. A vertex facing the viewer with light at 90° gets lit 0.86 and rim 0,
        // giving (219, 210, 158).
        float lit = 0.72f + 0.28f * (0.5f + 0.5f * ndl);
        float rim = (float) Math.pow(1f - ndv, 2.4f) * 0.26f;
        int cr = Mth.clamp(Math.round(255 * (lit + rim)), 0, 255);
        int cg = Mth.clamp(Math.round(244 * lit + 220 * rim), 0, 255);
        // Blue uses the light term squared, so shaded parts lose blue fastest and look warmer.
        int cb = Mth.clamp(Math.round(214 * lit * lit + 140 * rim), 0, 255);
        putV(vc, pose, norm, x, y, z, u, v, cr, cg, cb, ca, nx, ny, nz);
    }

    /**
     * 坍缩漩涡的内卷螺旋臂与向中心吸入的流光，随 compress 被拉向 funnelTarget。
     */
    private static void emit3DImplosionRibbons(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                float maxR, Vec3 funnelTarget, Vec3 axisU, Vec3 axisV, Vec3 axisW,
                                                double t, float compress, float fade) {
        if (fade < 0.02f) return;
        int segs = 32;
        // Twelve arms spaced 30° apart, turning faster as compression rises; tilt lifts or lowers
        // every third arm out of the plane.
        for (int arm = 0; arm < 12; arm++) {
            float baseAng = arm * 0.5235988f + (float) (t * 3.4 + compress * 12.0);
            float tilt = ((arm % 3) - 1) * 0.38f;
            Vec3 prev = null;
            for (int s = 0; s <= segs; s++) {
                float f = s / (float) segs;
                // The radius falls to 0 at the inner end, from maxR × (1 − f)(1 − 0.52f), while
                // the angle winds 4.8 rad along the arm.
                float rad = maxR * (1f - f) * (1f - 0.52f * f);
                float ang = baseAng + f * 4.8f;
                // Points are pulled toward the funnel target by f² × compress, so at compress 0
                // the arms stay around the centre and at 1 their inner ends reach the target.
                Vec3 local = axisU.scale(Mth.cos(ang) * rad)
                        .add(axisV.scale(Mth.sin(ang) * rad))
                        .add(axisW.scale(Mth.sin(ang + tilt) * rad * 0.32f))
                        .lerp(funnelTarget, f * f * compress);
                if (prev != null) {
                    // Width thins along the arm and overall as compression rises; alpha peaks
                    // mid-arm through sin(fπ).
                    float w0 = Mth.lerp(f, 2.35f, 0.24f) * (1f - 0.52f * compress) * (0.45f + 0.55f * Mth.sin(f * Mth.PI));
                    int a = Math.round(220 * fade * (0.20f + 0.80f * Mth.sin(f * Mth.PI)));
                    emitOrientedBeamTube(vc, pose, norm, prev, local, w0, w0 * 0.88f, 5,
                            255, Math.round(Mth.lerp(f, 196, 252)), Math.round(Mth.lerp(f, 68, 224)), a);
                }
                prev = local;
            }
        }
        // 36 inward streaks loop 1.65 times per second, each a short tube from its current point
        // to a point slightly behind and outside.
        for (int k = 0; k < 36; k++) {
            float cyc = (float) (((t * 1.65 + k * 0.137)) % 1.0);
            float ang = k * 0.17453294f + cyc * 5.4f + (float) (t * 2.8);
            float rad = maxR * (1f - cyc) * (0.75f + 0.35f * ((k * 7) % 5) / 4f);
            Vec3 p0 = axisU.scale(Mth.cos(ang) * rad).add(axisV.scale(Mth.sin(ang) * rad))
                    .lerp(funnelTarget, cyc * cyc * compress);
            float ang2 = ang - 0.18f;
            float rad2 = rad * 1.06f;
            Vec3 p1 = axisU.scale(Mth.cos(ang2) * rad2).add(axisV.scale(Mth.sin(ang2) * rad2))
                    .lerp(funnelTarget, Math.max(0f, (cyc - 0.05f) * (cyc - 0.05f)) * compress);
            int sa = Math.round(235 * fade * Mth.sin(cyc * Mth.PI));
            // Streaks with an alpha of 8 or less are skipped.
            if (sa <= 8) continue;
            emitOrientedBeamTube(vc, pose, norm, p0, p1, 0.42f, 0.08f, 4,
                    255, (k % 2 == 0) ? 248 : 210, (k % 2 == 0) ? 205 : 92, sa);
        }
    }

    /**
     * 绕施法者身体螺旋上升的金色彩带。
     */
    private static void emitGoddessGoldenRibbon(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                  double t, float fade) {
        if (fade < 0.02f) return;
        int segs = 40;
        // 40 segments winding 1.4 turns, spinning at 2.4 rad/s, with radius 1.45–1.8 and height
        // 0.25–2.4 above the anchor.
        for (int i = 0; i < segs; i++) {
            float f0 = i / (float) segs;
            float f1 = (i + 1) / (float) segs;
            float a0 = f0 * Mth.PI * 2f * 1.4f + (float) (t * 2.4);
            float a1 = f1 * Mth.PI * 2f * 1.4f + (float) (t * 2.4);
            float r0 = 1.45f + 0.35f * Mth.sin(f0 * Mth.PI);
            float r1 = 1.45f + 0.35f * Mth.sin(f1 * Mth.PI);
            float y0 = 0.25f + f0 * 2.15f;
            float y1 = 0.25f + f1 * 2.15f;
            // Half-width and alpha both follow sin, so the ribbon tapers to nothing at both ends;
            // segments with alpha below 6 are skipped.
            float hw = 0.16f * Mth.sin(f0 * Mth.PI);
            int alpha = Math.round(210 * fade * Mth.sin(f0 * Mth.PI));
            if (alpha < 6) continue;
            float x0 = Mth.cos(a0) * r0, z0 = Mth.sin(a0) * r0;
            float x1 = Mth.cos(a1) * r1, z1 = Mth.sin(a1) * r1;
            // Each quad is offset only vertically, gold on its lower edge and pale on its upper
            // edge.
            putV(vc, pose, norm, x0, y0 - hw, z0, 0.5f, 0.5f, 255, 224, 118, alpha, 0, 1, 0);
            putV(vc, pose, norm, x1, y1 - hw, z1, 0.5f, 0.5f, 255, 224, 118, alpha, 0, 1, 0);
            putV(vc, pose, norm, x1, y1 + hw, z1, 0.5f, 0.5f, 255, 248, 206, alpha, 0, 1, 0);
            putV(vc, pose, norm, x0, y0 + hw, z0, 0.5f, 0.5f, 255, 248, 206, alpha, 0, 1, 0);
        }
    }

    // =========================================================================
    //  箭矢半径轮廓
    // =========================================================================

    /** 彗星形半径系数 ∈ [0,1]：前 24% 膨胀，之后收尖。 */
    private static float clip1CometRadius(float f) {
        // Zero at and outside both ends.
        if (f <= 0f || f >= 1f) return 0f;
        // Over the first 24% the value rises as a sine raised to 0.72: at f = 0.12, sin(π/4)^0.72
        // ≈ 0.779, and at 0.24 it is 1.
        if (f < 0.24f) {
            float u = f / 0.24f;
            return (float) Math.pow(Mth.sin(u * Mth.PI * 0.5f), 0.72);
        }
        float u = (f - 0.24f) / 0.76f;
        // Then it tapers as (1 − u)^1.08 with a small sine bulge: at f = 0.62, u = 0.5, giving
        // 0.473 × 1.14 ≈ 0.539.
        return (float) Math.pow(Math.max(0f, 1f - u), 1.08) * (1f + 0.14f * Mth.sin(u * Mth.PI));
    }

    /** 静止箭矢沿轴距离 d 处的半径：尾段细、肩部膨胀、向尖端收窄。 */
    private static float clip1MonolithicPrimedRadius(float d, float tailLen, float arrowLen, float maxR) {
        // Zero outside the span from −tailLen to arrowLen.
        if (d <= -tailLen || d >= arrowLen) return 0f;
        float peakD = arrowLen * 0.24f;
        if (d < 0f) {
            // The tail thickens quadratically from 0.008 to 0.24 of maxR as it nears the shoulder;
            // the max with 0.1 avoids dividing by zero for a zero tail.
            float tTail = Mth.clamp((d + tailLen) / Math.max(0.1f, tailLen), 0, 1);
            return maxR * (0.008f + 0.232f * tTail * tTail);
        }
        if (d < peakD) {
            // From the shoulder the bell climbs from 0.24 to 1 by 24% of the length, so it meets
            // the tail's value exactly at d = 0.
            float tBell = Mth.clamp(d / Math.max(0.1f, peakD), 0, 1);
            return maxR * (0.24f + 0.76f * (float) Math.pow(Mth.sin(tBell * Mth.PI * 0.5f), 1.22));
        }
        float u = Mth.clamp((d - peakD) / Math.max(0.1f, arrowLen - peakD), 0, 1);
        return maxR * (float) Math.pow(Math.max(0f, 1f - u), 1.08)
                * (1f + 0.14f * Mth.sin(u * Mth.PI));
    }

    /** 飞行箭矢半径：0→28% 从光束腰径平滑涨到 maxR，之后向尖端收窄。 */
    private static float clip1FlyingArrowRadius(float f, float maxR, float waistR) {
        // At or behind the base the radius equals the beam waist, so the arrow joins the beam
        // without a step.
        if (f >= 1f) return 0f;
        if (f <= 0f) return waistR;
        if (f < 0.28f) {
            float u = f / 0.28f;
            // A smoothstep from waist to maxR over the first 28%: with waist 4.1 and maxR 6.38, f
            // = 0.14 gives u = 0.5, s = 0.5 and about 5.24.
            float s = u * u * (3f - 2f * u); // smoothstep
            return Mth.lerp(s, waistR, maxR);
        }
        // It then tapers the same way as the comet profile, with exponent 1.06.
        float u = (f - 0.28f) / 0.72f;
        return maxR * (float) Math.pow(Math.max(0f, 1f - u), 1.06)
                * (1f + 0.14f * Mth.sin(u * Mth.PI));
    }

    /** 沿箭身传播的径向波纹系数，两端收敛。 */
    private static float organicFlameRipple(float f, float ang, double t, float amp) {
        // The envelope sin(fπ) pins the ripple to 1 at both ends; two travelling waves give a
        // factor of 1 ± amp, 0.958–1.042 for amp 0.042.
        float env = Mth.sin(Mth.clamp(f, 0f, 1f) * Mth.PI);
        float w1 = Mth.sin(f * 20f - (float) (t * 17) + ang * 3f);
        float w2 = Mth.cos(f * 34f - (float) (t * 25) - ang * 5f);
        return 1f + env * amp * (0.65f * w1 + 0.35f * w2);
    }

    /** 静止箭矢本体网格。 */
    private static void emitMonolithicPrimedVenusArrow(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
            Vec3 shoulderOrigin, Vec3 dir, Vec3 up, Vec3 right, Vec3 toCam, float tailLen, float arrowLen, float maxR,
            double t, float alpha, boolean shaders) {
        if (alpha < 0.02f || arrowLen < 0.5f || maxR < 0.2f) return;
        // 48 rings by 36 sides spanning the tail and head together.
        int lenSegs = 48, radSegs = 36;
        int baseAlpha = Mth.clamp(Math.round((shaders ? 236 : 248) * alpha), 0, 255);
        float totalLen = tailLen + arrowLen;
        float uSpin = (float) (t * 0.22);

        for (int il = 0; il < lenSegs; il++) {
            float s0 = il / (float) lenSegs;
            float s1 = (il + 1) / (float) lenSegs;
            float d0 = -tailLen + s0 * totalLen;
            float d1 = -tailLen + s1 * totalLen;
            float baseR0 = clip1MonolithicPrimedRadius(d0, tailLen, arrowLen, maxR);
            float baseR1 = clip1MonolithicPrimedRadius(d1, tailLen, arrowLen, maxR);
            Vec3 c0 = shoulderOrigin.add(dir.scale(d0));
            Vec3 c1 = shoulderOrigin.add(dir.scale(d1));
            // v is the distance from the point 16% along the arrow, divided by 84% of its length
            // and clamped, so the texture mirrors outward from that point.
            float v0 = Mth.clamp(Math.abs(d0 - arrowLen * 0.16f) / Math.max(1f, arrowLen * 0.84f), 0, 1);
            float v1 = Mth.clamp(Math.abs(d1 - arrowLen * 0.16f) / Math.max(1f, arrowLen * 0.84f), 0, 1);
            for (int is = 0; is < radSegs; is++) {
                float u0 = is / (float) radSegs, u1 = (is + 1) / (float) radSegs;
                float a0 = u0 * Mth.PI * 2f,     a1 = u1 * Mth.PI * 2f;
                Vec3 n0 = right.scale(Mth.cos(a0)).add(up.scale(Mth.sin(a0)));
                Vec3 n1 = right.scale(Mth.cos(a1)).add(up.scale(Mth.sin(a1)));
                float r00 = baseR0 * organicFlameRipple(s0, a0, t, 0.042F);
                float r01 = baseR0 * organicFlameRipple(s0, a1, t, 0.042F);
                float r11 = baseR1 * organicFlameRipple(s1, a1, t, 0.042F);
                float r10 = baseR1 * organicFlameRipple(s1, a0, t, 0.042F);
                // Facing uses the absolute dot with a single camera direction, so faces on both
                // sides of the axis brighten equally.
                float face0 = (float) Math.pow(Mth.clamp(Math.abs(n0.dot(toCam)), 0.0, 1.0), 1.15);
                float face1 = (float) Math.pow(Mth.clamp(Math.abs(n1.dot(toCam)), 0.0, 1.0), 1.15);
                // u scrolls at 0.22 per second so the surface texture slides around the arrow.
                putMonolithicArrowVert(vc, pose, norm, c0.add(n0.scale(r00)), n0, u0 + uSpin, v0, face0, baseAlpha);
                putMonolithicArrowVert(vc, pose, norm, c0.add(n1.scale(r01)), n1, u1 + uSpin, v0, face1, baseAlpha);
                putMonolithicArrowVert(vc, pose, norm, c1.add(n1.scale(r11)), n1, u1 + uSpin, v1, face1, baseAlpha);
                putMonolithicArrowVert(vc, pose, norm, c1.add(n0.scale(r10)), n0, u0 + uSpin, v1, face0, baseAlpha);
            }
        }
    }

    /** 飞行箭矢本体网格，尖端附近透明度降低。 */
    private static void emitMonolithicFlyingVenusArrow(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
            Vec3 base, Vec3 dir, Vec3 up, Vec3 right, Vec3 toCam, float length, float maxR, float waistR, double t, float alpha, boolean shaders) {
        if (alpha < 0.02f || length < 0.5f || maxR < 0.2f) return;
        int lenSegs = 44, radSegs = 36;
        int baseAlpha = Mth.clamp(Math.round((shaders ? 236 : 248) * alpha), 0, 255);
        float uSpin = (float) (t * 0.45);

        for (int il = 0; il < lenSegs; il++) {
            float f0 = il / (float) lenSegs, f1 = (il + 1) / (float) lenSegs;
            float baseR0 = clip1FlyingArrowRadius(f0, maxR, waistR);
            float baseR1 = clip1FlyingArrowRadius(f1, maxR, waistR);
            Vec3 c0 = base.add(dir.scale(f0 * length));
            Vec3 c1 = base.add(dir.scale(f1 * length));
            // Row alpha starts at 45% at the base and reaches full by about 9% of the length, f =
            // 0.55/6, so the end joined to the beam is softer.
            int aRow0 = Mth.clamp(Math.round(baseAlpha * Mth.clamp(0.45f + f0 * 6f, 0.45f, 1f)), 0, 255);
            int aRow1 = Mth.clamp(Math.round(baseAlpha * Mth.clamp(0.45f + f1 * 6f, 0.45f, 1f)), 0, 255);
            for (int is = 0; is < radSegs; is++) {
                float u0 = is / (float) radSegs, u1 = (is + 1) / (float) radSegs;
                float a0 = u0 * Mth.PI * 2f, a1 = u1 * Mth.PI * 2f;
                Vec3 n0 = right.scale(Mth.cos(a0)).add(up.scale(Mth.sin(a0)));
                Vec3 n1 = right.scale(Mth.cos(a1)).add(up.scale(Mth.sin(a1)));
                // Time runs 1.4 times faster and the ripple is slightly larger than on the
                // stationary arrow.
                float r00 = baseR0 * organicFlameRipple(f0, a0, t * 1.4, 0.048F);
                float r01 = baseR0 * organicFlameRipple(f0, a1, t * 1.4, 0.048F);
                float r11 = baseR1 * organicFlameRipple(f1, a1, t * 1.4, 0.048F);
                float r10 = baseR1 * organicFlameRipple(f1, a0, t * 1.4, 0.048F);
                float face0 = (float) Math.pow(Mth.clamp(Math.abs(n0.dot(toCam)), 0.0, 1.0), 1.15);
                float face1 = (float) Math.pow(Mth.clamp(Math.abs(n1.dot(toCam)), 0.0, 1.0), 1.15);
                putMonolithicArrowVert(vc, pose, norm, c0.add(n0.scale(r00)), n0, u0 + uSpin, f0, face0, aRow0);
                putMonolithicArrowVert(vc, pose, norm, c0.add(n1.scale(r01)), n1, u1 + uSpin, f0, face1, aRow0);
                putMonolithicArrowVert(vc, pose, norm, c1.add(n1.scale(r11)), n1, u1 + uSpin, f1, face1, aRow1);
                putMonolithicArrowVert(vc, pose, norm, c1.add(n0.scale(r10)), n0, u0 + uSpin, f1, face0, aRow1);
            }
        }
    }

    /** 箭矢顶点：越正对相机越白。 */
    private static void putMonolithicArrowVert(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                Vec3 p, Vec3 n, float u, float v, float face, int alpha) {
        // Face 0 gives (232, 148, 248) and face 1 white, interpolated per vertex.
        int cr = Math.round(Mth.lerp(face, 232f, 255f));
        int cg = Math.round(Mth.lerp(face, 148f, 255f));
        int cb = Math.round(Mth.lerp(face, 248f, 255f));
        putV(vc, pose, norm, (float) p.x, (float) p.y, (float) p.z, u, v, cr, cg, cb, alpha, (float) n.x, (float) n.y, (float) n.z);
    }

    /** 箭矢外层扭转的火焰壳。 */
    private static void emitMonolithicArrowFlameCorona(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
            Vec3 origin, Vec3 dir, Vec3 up, Vec3 right, float tailLen, float arrowLen, float maxR, float scroll,
            float alpha, boolean flying, float waistR) {
        if (alpha < 0.02f || arrowLen < 0.5f) return;

        int lenSegs = 28, radSegs = 28;
        // Flying mode spans only the head; otherwise the tail is included.
        float totalLen = flying ? arrowLen : tailLen + arrowLen;

        for (int il = 0; il < lenSegs; il++) {
            float f0 = il / (float) lenSegs, f1 = (il + 1) / (float) lenSegs;
            float d0 = flying ? f0 * arrowLen : (-tailLen + f0 * totalLen);
            float d1 = flying ? f1 * arrowLen : (-tailLen + f1 * totalLen);
            float r0, r1;
            if (flying) {
                // The shell sits 8.5% outside the matching body profile.
                r0 = clip1FlyingArrowRadius(f0, maxR, waistR) * 1.085f;
                r1 = clip1FlyingArrowRadius(f1, maxR, waistR) * 1.085f;
            } else {
                r0 = clip1MonolithicPrimedRadius(d0, tailLen, arrowLen, maxR) * 1.085f;
                r1 = clip1MonolithicPrimedRadius(d1, tailLen, arrowLen, maxR) * 1.085f;
            }
            Vec3 c0 = origin.add(dir.scale(d0)), c1 = origin.add(dir.scale(d1));
            // Twist grows along the length and shifts with scroll, so the shell's grid rotates as
            // it moves.
            float tw0 = f0 * 1.8f - scroll * 0.9f, tw1 = f1 * 1.8f - scroll * 0.9f;
            // Alpha follows sin over the length, and rows that are too faint at both ends are
            // skipped.
            int a0 = Mth.clamp(Math.round(220 * alpha * Mth.sin(f0 * Mth.PI)), 0, 255);
            int a1 = Mth.clamp(Math.round(220 * alpha * Mth.sin(f1 * Mth.PI)), 0, 255);
            if (a0 < 4 && a1 < 4) continue;

            for (int is = 0; is < radSegs; is++) {
                float u0 = is / (float) radSegs, u1 = (is + 1) / (float) radSegs;
                float a00 = u0 * Mth.PI * 2f + tw0, a01 = u1 * Mth.PI * 2f + tw0;
                float a10 = u0 * Mth.PI * 2f + tw1, a11 = u1 * Mth.PI * 2f + tw1;
                Vec3 p00 = c0.add(right.scale(Mth.cos(a00) * r0)).add(up.scale(Mth.sin(a00) * r0));
                Vec3 p01 = c0.add(right.scale(Mth.cos(a01) * r0)).add(up.scale(Mth.sin(a01) * r0));
                Vec3 p11 = c1.add(right.scale(Mth.cos(a11) * r1)).add(up.scale(Mth.sin(a11) * r1));
                Vec3 p10 = c1.add(right.scale(Mth.cos(a10) * r1)).add(up.scale(Mth.sin(a10) * r1));
                // The texture repeats twice around and 2.4 times along, scrolling with scroll.
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, u0 * 2f, f0 * 2.4f - scroll, 255, 118, 246, a0, 0, 1, 0);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, u1 * 2f, f0 * 2.4f - scroll, 255, 118, 246, a0, 0, 1, 0);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, u1 * 2f, f1 * 2.4f - scroll, 255, 118, 246, a1, 0, 1, 0);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, u0 * 2f, f1 * 2.4f - scroll, 255, 118, 246, a1, 0, 1, 0);
            }
        }
    }

    /** 飞行箭矢外侧的螺旋尾流带，中线亮、两侧透明。 */
    private static void emitArrowSlipstreamRibbons(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
            Vec3 base, Vec3 dir, Vec3 up, Vec3 right, float arrowLen, float maxR, float waistR, double t, float alpha) {
        if (alpha < 0.02f) return;

        int segs = 16;
        // Eight ribbons 45° apart, turning at 1.8 rad/s.
        for (int r = 0; r < 8; r++) {
            float baseAng = r * (Mth.PI * 0.25f) + (float) (t * 1.8);
            for (int i = 0; i < segs; i++) {
                float u0 = i / (float) segs;
                float u1 = (i + 1) / (float) segs;
                // Each ribbon runs from 62% of the arrow length forward to 42% behind the base;
                // behind the base it hugs the beam waist, and it flares to 1.36 times the radius
                // by its tail.
                float d0 = Mth.lerp(u0, arrowLen * 0.62f, -arrowLen * 0.42f);
                float d1 = Mth.lerp(u1, arrowLen * 0.62f, -arrowLen * 0.42f);
                float f0 = Mth.clamp(d0 / arrowLen, 0, 1);
                float f1 = Mth.clamp(d1 / arrowLen, 0, 1);
                float rad0 = (d0 >= 0f ? clip1FlyingArrowRadius(f0, maxR, waistR) : waistR) * (1.02f + 0.34f * u0);
                float rad1 = (d1 >= 0f ? clip1FlyingArrowRadius(f1, maxR, waistR) : waistR) * (1.02f + 0.34f * u1);
                float a0 = baseAng + u0 * 1.15f, a1 = baseAng + u1 * 1.15f;
                Vec3 n0 = right.scale(Mth.cos(a0)).add(up.scale(Mth.sin(a0)));
                Vec3 n1 = right.scale(Mth.cos(a1)).add(up.scale(Mth.sin(a1)));
                // Width is laid along the circle's tangent so the ribbon lies flat on the surface;
                // half-width swells to 2.6 in the middle.
                Vec3 tang0 = right.scale(-Mth.sin(a0)).add(up.scale(Mth.cos(a0)));
                Vec3 tang1 = right.scale(-Mth.sin(a1)).add(up.scale(Mth.cos(a1)));
                float hw0 = 0.95f + 1.65f * Mth.sin(u0 * Mth.PI);
                float hw1 = 0.95f + 1.65f * Mth.sin(u1 * Mth.PI);
                Vec3 c0 = base.add(dir.scale(d0)).add(n0.scale(rad0));
                Vec3 c1 = base.add(dir.scale(d1)).add(n1.scale(rad1));
                Vec3 p00 = c0.subtract(tang0.scale(hw0)), p01 = c0.add(tang0.scale(hw0));
                Vec3 p11 = c1.add(tang1.scale(hw1)), p10 = c1.subtract(tang1.scale(hw1));
                int al0 = Mth.clamp(Math.round(224 * alpha * Mth.sin(u0 * Mth.PI)), 0, 255);
                int al1 = Mth.clamp(Math.round(224 * alpha * Mth.sin(u1 * Mth.PI)), 0, 255);
                // Segments too faint at both ends are skipped; v scrolls at 4.5 per second.
                if (al0 < 4 && al1 < 4) continue;
                float v0 = u0 * 1.6f - (float) (t * 4.5), v1 = u1 * 1.6f - (float) (t * 4.5);
                // Two quads per step share the bright centre line, with alpha-zero outer edges, so
                // each ribbon glows along its middle.
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0, v0, 255, 132, 248, 0, 0, 1, 0);
                putV(vc, pose, norm, (float) c0.x, (float) c0.y, (float) c0.z, 0.5f, v0, 255, 224, 255, al0, 0, 1, 0);
                putV(vc, pose, norm, (float) c1.x, (float) c1.y, (float) c1.z, 0.5f, v1, 255, 224, 255, al1, 0, 1, 0);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0, v1, 255, 132, 248, 0, 0, 1, 0);
                putV(vc, pose, norm, (float) c0.x, (float) c0.y, (float) c0.z, 0.5f, v0, 255, 224, 255, al0, 0, 1, 0);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 1f, v0, 255, 132, 248, 0, 0, 1, 0);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 1f, v1, 255, 132, 248, 0, 0, 1, 0);
                putV(vc, pose, norm, (float) c1.x, (float) c1.y, (float) c1.z, 0.5f, v1, 255, 224, 255, al1, 0, 1, 0);
            }
        }
    }

    // =========================================================================
    //          通用几何：圆盘 / 斜面环 / 圆环 / 晶片 / 闪电 / 公告板 / 管 / 半球
    // =========================================================================

    /** 位于 axisU/axisV 平面内、可旋转的纹理方片。 */
    private static void emitOrientedTexturedDisc(VertexConsumer vc, Matrix4f pose, Matrix3f norm, Vec3 center,
                                                  Vec3 axisU, Vec3 axisV, float r, float spinRad,
                                                  int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // A square of half-extent r along axes rotated by spinRad in the U/V plane, with UVs
        // covering the whole texture.
        float cs = Mth.cos(spinRad), ss = Mth.sin(spinRad);
        Vec3 u = axisU.scale(cs).add(axisV.scale(ss)).scale(r);
        Vec3 v = axisV.scale(cs).subtract(axisU.scale(ss)).scale(r);
        Vec3 p0 = center.subtract(u).subtract(v);
        Vec3 p1 = center.add(u).subtract(v);
        Vec3 p2 = center.add(u).add(v);
        Vec3 p3 = center.subtract(u).add(v);
        putV(vc, pose, norm, (float) p0.x, (float) p0.y, (float) p0.z, 0f, 1f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) p1.x, (float) p1.y, (float) p1.z, 1f, 1f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) p2.x, (float) p2.y, (float) p2.z, 1f, 0f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) p3.x, (float) p3.y, (float) p3.z, 0f, 0f, cr, cg, cb, ca, 0, 1, 0);
    }

    /** 截面为八边形的带状圆环，各面按固定系数明暗。 */
    private static void emit3DBeveledBandRing(VertexConsumer vc, Matrix4f pose, Matrix3f norm, Vec3 center,
                                               Vec3 axisU, Vec3 axisV, Vec3 axisW, float midRadius,
                                               float radialThick, float axialThick, int segs,
                                               int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // Eight-point chamfered outline in (radial, axial) half-thicknesses; the corners cut in to
        // 62%.
        float hr = radialThick * 0.5f;
        float ha = axialThick * 0.5f;
        float[][] prof = {{hr, ha * 0.62f}, {hr * 0.62f, ha}, {-hr * 0.62f, ha}, {-hr, ha * 0.62f}, {-hr, -ha * 0.62f},
                {-hr * 0.62f, -ha}, {hr * 0.62f, -ha}, {hr, -ha * 0.62f}};
        // Fixed shade per facet; green gets a small lift and blue is capped so the shading stays
        // in 0–255.
        float[] facetShade = {1.0f, 0.94f, 0.98f, 1.0f, 0.95f, 0.85f, 0.89f, 0.92f};
        int pLen = prof.length;
        for (int i = 0; i < segs; i++) {
            float a0 = i * 6.2831855f / segs;
            float a1 = (i + 1) * 6.2831855f / segs;
            Vec3 d0 = axisU.scale(Mth.cos(a0)).add(axisV.scale(Mth.sin(a0)));
            Vec3 d1 = axisU.scale(Mth.cos(a1)).add(axisV.scale(Mth.sin(a1)));
            for (int k = 0; k < pLen; k++) {
                int kn = (k + 1) % pLen;
                float rA = midRadius + prof[k][0];
                float wA = prof[k][1];
                float rB = midRadius + prof[kn][0];
                float wB = prof[kn][1];
                float sh = facetShade[k];
                int fr = Mth.clamp(Math.round(cr * sh), 0, 255);
                int fg = Mth.clamp(Math.round(cg * (sh * 0.97f + 0.03f)), 0, 255);
                int fb = Mth.clamp(Math.round(cb * Math.min(1.0f, sh * 1.02f)), 0, 255);
                // Normals are the radial direction at each end, not the facet's own normal.
                Vec3 p00 = center.add(d0.scale(rA)).add(axisW.scale(wA));
                Vec3 p10 = center.add(d1.scale(rA)).add(axisW.scale(wA));
                Vec3 p11 = center.add(d1.scale(rB)).add(axisW.scale(wB));
                Vec3 p01 = center.add(d0.scale(rB)).add(axisW.scale(wB));
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0.5f, 0.5f, fr, fg, fb, ca,
                        (float) d0.x, (float) d0.y, (float) d0.z);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0.5f, 0.5f, fr, fg, fb, ca,
                        (float) d1.x, (float) d1.y, (float) d1.z);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 0.5f, 0.5f, fr, fg, fb, ca,
                        (float) d1.x, (float) d1.y, (float) d1.z);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 0.5f, 0.5f, fr, fg, fb, ca,
                        (float) d0.x, (float) d0.y, (float) d0.z);
            }
        }
    }

    /** 上半球壳，底部边缘与顶部渐隐。 */
    private static void emitWhiteShockBubbleShell(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                    float radius, float height, int lonSegs, int latSegs,
                                                    int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        for (int il = 0; il < latSegs; il++) {
            float v0 = il / (float) latSegs;
            float v1 = (il + 1) / (float) latSegs;
            // Unlike the vault, phi runs from 0 at the base to π/2 at the top.
            float phi0 = v0 * Mth.PI * 0.5f;
            float phi1 = v1 * Mth.PI * 0.5f;
            float y0 = Mth.sin(phi0) * height;
            float y1 = Mth.sin(phi1) * height;
            float rr0 = Mth.cos(phi0) * radius;
            float rr1 = Mth.cos(phi1) * radius;
            // Alpha ramps up from 16% over the bottom 8% and falls to 35% at the top, so the base
            // edge and crown both fade.
            float sk0 = v0 < 0.08f ? Mth.lerp(v0 / 0.08f, 0.16f, 1f) : 1f;
            float sk1 = v1 < 0.08f ? Mth.lerp(v1 / 0.08f, 0.16f, 1f) : 1f;
            int a0 = Math.round(ca * sk0 * (1f - v0 * 0.65f));
            int a1 = Math.round(ca * sk1 * (1f - v1 * 0.65f));
            for (int is = 0; is < lonSegs; is++) {
                float aL = is * 6.2831855f / lonSegs;
                float aR = (is + 1) * 6.2831855f / lonSegs;
                float c0 = Mth.cos(aL), s0 = Mth.sin(aL);
                float c1 = Mth.cos(aR), s1 = Mth.sin(aR);
                putV(vc, pose, norm, c0 * rr0, y0, s0 * rr0, 0.5f, 0.5f, cr, cg, cb, a0, c0, Mth.sin(phi0), s0);
                putV(vc, pose, norm, c1 * rr0, y0, s1 * rr0, 0.5f, 0.5f, cr, cg, cb, a0, c1, Mth.sin(phi0), s1);
                putV(vc, pose, norm, c1 * rr1, y1, s1 * rr1, 0.5f, 0.5f, cr, cg, cb, a1, c1, Mth.sin(phi1), s1);
                putV(vc, pose, norm, c0 * rr1, y1, s0 * rr1, 0.5f, 0.5f, cr, cg, cb, a1, c0, Mth.sin(phi1), s0);
            }
        }
    }

    /** 纹理半球（略向下延伸到赤道以下），可绕竖轴旋转。 */
    private static void emitTexturedHemisphere(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                float radius, float height, int lonSegs, int latSegs,
                                                float spinRad, int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // −1.1309735 is 0.72 × π/2, so the shell extends below its equator by 72% of a quarter
        // turn.
        float minPhi = -1.1309735f;
        float maxPhi = 1.5707964f;
        for (int il = 0; il < latSegs; il++) {
            float f0 = il / (float) latSegs;
            float f1 = (il + 1) / (float) latSegs;
            float phi0 = Mth.lerp(f0, minPhi, maxPhi);
            float phi1 = Mth.lerp(f1, minPhi, maxPhi);
            float y0 = Mth.sin(phi0) * height;
            float y1 = Mth.sin(phi1) * height;
            float rr0 = Mth.cos(phi0) * radius;
            float rr1 = Mth.cos(phi1) * radius;
            // v is 1 at the equator and falls to 0 at the top and 0.28 at the lower edge,
            // mirroring the texture about the equator.
            float tv0 = 1f - Math.abs(phi0) / 1.5707964f;
            float tv1 = 1f - Math.abs(phi1) / 1.5707964f;
            for (int is = 0; is < lonSegs; is++) {
                float u0 = is / (float) lonSegs;
                float u1 = (is + 1) / (float) lonSegs;
                float a0 = u0 * 6.2831855f + spinRad;
                float a1 = u1 * 6.2831855f + spinRad;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                putV(vc, pose, norm, c0 * rr0, y0, s0 * rr0, u0, tv0, cr, cg, cb, ca, c0, Mth.sin(phi0), s0);
                putV(vc, pose, norm, c1 * rr0, y0, s1 * rr0, u1, tv0, cr, cg, cb, ca, c1, Mth.sin(phi0), s1);
                putV(vc, pose, norm, c1 * rr1, y1, s1 * rr1, u1, tv1, cr, cg, cb, ca, c1, Mth.sin(phi1), s1);
                putV(vc, pose, norm, c0 * rr1, y1, s0 * rr1, u0, tv1, cr, cg, cb, ca, c0, Mth.sin(phi1), s0);
            }
        }
    }

    /**
     * For a pose already translated to worldPos: places the quad at the local origin.
     */
    private static void emitBillboardQuad(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                           Vec3 worldPos, Vec3 cam, float halfSize, float spinRad,
                                           int cr, int cg, int cb, int ca) {
        emitBillboardQuadLocal(vc, pose, norm, Vec3.ZERO, worldPos, cam, halfSize, spinRad, cr, cg, cb, ca);
    }

    /** 面向相机的方片：朝向按 worldPos 计算，顶点放在局部坐标 localCenter 处。 */
    private static void emitBillboardQuadLocal(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                Vec3 localCenter, Vec3 worldPos, Vec3 cam, float halfSize,
                                                float spinRad, int cr, int cg, int cb, int ca) {
        // Orientation comes from world positions while the vertices use local coordinates, since
        // callers translate the pose to one anchor for many quads without rotating it. A zero
        // distance to the camera is skipped.
        if (ca < 4) return;
        Vec3 toCam = cam.subtract(worldPos);
        double len = toCam.length();
        if (len < 1e-4) return;
        Vec3 look = toCam.scale(1.0 / len);
        // The reference axis switches to X when looking nearly straight up or down, avoiding a
        // zero cross product.
        Vec3 ref = Math.abs(look.y) < 0.96 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 bRight = ref.cross(look).normalize();
        Vec3 bUp = look.cross(bRight).normalize();
        // The spin rotates both half-axes together, keeping the quad square.
        float cs = Mth.cos(spinRad), ss = Mth.sin(spinRad);
        Vec3 u = bRight.scale(cs).add(bUp.scale(ss)).scale(halfSize);
        Vec3 v = bUp.scale(cs).subtract(bRight.scale(ss)).scale(halfSize);
        Vec3 p0 = localCenter.subtract(u).subtract(v);
        Vec3 p1 = localCenter.add(u).subtract(v);
        Vec3 p2 = localCenter.add(u).add(v);
        Vec3 p3 = localCenter.subtract(u).add(v);
        putV(vc, pose, norm, (float) p0.x, (float) p0.y, (float) p0.z, 0f, 1f, cr, cg, cb, ca, (float) look.x, (float) look.y, (float) look.z);
        putV(vc, pose, norm, (float) p1.x, (float) p1.y, (float) p1.z, 1f, 1f, cr, cg, cb, ca, (float) look.x, (float) look.y, (float) look.z);
        putV(vc, pose, norm, (float) p2.x, (float) p2.y, (float) p2.z, 1f, 0f, cr, cg, cb, ca, (float) look.x, (float) look.y, (float) look.z);
        putV(vc, pose, norm, (float) p3.x, (float) p3.y, (float) p3.z, 0f, 0f, cr, cg, cb, ca, (float) look.x, (float) look.y, (float) look.z);
    }

    /**
     * Corners are centre ± halfU ± halfV with full-range UVs and an upward normal; unlike the
     * other emitters it has no alpha cutoff.
     */
    private static void emitOrientedRect(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                          Vec3 center, Vec3 halfU, Vec3 halfV,
                                          int cr, int cg, int cb, int ca) {
        Vec3 p0 = center.subtract(halfU).subtract(halfV);
        Vec3 p1 = center.add(halfU).subtract(halfV);
        Vec3 p2 = center.add(halfU).add(halfV);
        Vec3 p3 = center.subtract(halfU).add(halfV);
        putV(vc, pose, norm, (float) p0.x, (float) p0.y, (float) p0.z, 0f, 0f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) p1.x, (float) p1.y, (float) p1.z, 1f, 0f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) p2.x, (float) p2.y, (float) p2.z, 1f, 1f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) p3.x, (float) p3.y, (float) p3.z, 0f, 1f, cr, cg, cb, ca, 0, 1, 0);
    }

    /**
     * 圆环：主圆在 axisU/axisV 平面内，管截面在径向与 axisW 组成的平面内。
     */
    private static void emit3DTorusRing(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                         Vec3 center, Vec3 axisU, Vec3 axisV, Vec3 axisW,
                                         float majorR, float tubeR, int segs, int tubeSegs,
                                         int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // The main circle lies in the U/V plane and each cross-section lies in the radial/W plane;
        // every vertex gets a fixed upward normal.
        for (int i = 0; i < segs; i++) {
            float a0 = i * 6.2831855f / segs;
            float a1 = (i + 1) * 6.2831855f / segs;
            Vec3 r0 = axisU.scale(Mth.cos(a0)).add(axisV.scale(Mth.sin(a0)));
            Vec3 r1 = axisU.scale(Mth.cos(a1)).add(axisV.scale(Mth.sin(a1)));
            Vec3 c0 = center.add(r0.scale(majorR));
            Vec3 c1 = center.add(r1.scale(majorR));
            for (int j = 0; j < tubeSegs; j++) {
                float b0 = j * 6.2831855f / tubeSegs;
                float b1 = (j + 1) * 6.2831855f / tubeSegs;
                float ca0 = Mth.cos(b0) * tubeR, sa0 = Mth.sin(b0) * tubeR;
                float ca1t = Mth.cos(b1) * tubeR, sa1t = Mth.sin(b1) * tubeR;
                Vec3 p00 = c0.add(r0.scale(ca0)).add(axisW.scale(sa0));
                Vec3 p10 = c1.add(r1.scale(ca0)).add(axisW.scale(sa0));
                Vec3 p11 = c1.add(r1.scale(ca1t)).add(axisW.scale(sa1t));
                Vec3 p01 = c0.add(r0.scale(ca1t)).add(axisW.scale(sa1t));
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
            }
        }
    }

    /** 菱形晶片：尖端白亮、尾部半透明，四个侧面。 */
    private static void emitDiamondShard(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                          Vec3 center, Vec3 dir, Vec3 side, float len, float wid,
                                          int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // Depth is perpendicular to both the direction and the side and 42% of the width; when
        // they are parallel it becomes zero and the shard flattens.
        Vec3 depth = dir.cross(side);
        if (depth.lengthSqr() > 1e-5) {
            depth = depth.normalize().scale(wid * 0.42);
        } else {
            depth = Vec3.ZERO;
        }
        Vec3 tip = center.add(dir.scale(len));
        Vec3 tail = center.subtract(dir.scale(len * 0.72));
        Vec3 sL = center.subtract(side.scale(wid));
        Vec3 sR = center.add(side.scale(wid));
        Vec3 crestF = center.add(depth);
        Vec3 crestB = center.subtract(depth);
        // The tail is 58% as opaque, and one side is tinted slightly darker.
        int tailA = Math.round(ca * 0.58f);
        int sr = Mth.clamp(Math.round(cr * 0.88f), 0, 255);
        int sg = Mth.clamp(Math.round(cg * 0.82f), 0, 255);
        int sb = Mth.clamp(Math.round(cb * 0.96f), 0, 255);
        // Four quads, each running tip, a side or crest point, tail, then a crest or side point,
        // form the four faces.
        putV(vc, pose, norm, (float) tip.x, (float) tip.y, (float) tip.z, 0.5f, 0.5f, 255, 254, 255, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) crestF.x, (float) crestF.y, (float) crestF.z, 0.5f, 0.5f, 255, 250, 255, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tail.x, (float) tail.y, (float) tail.z, 0.5f, 0.5f, cr, cg, cb, tailA, 0, 1, 0);
        putV(vc, pose, norm, (float) sL.x, (float) sL.y, (float) sL.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tip.x, (float) tip.y, (float) tip.z, 0.5f, 0.5f, 255, 254, 255, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) sR.x, (float) sR.y, (float) sR.z, 0.5f, 0.5f, sr, sg, sb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tail.x, (float) tail.y, (float) tail.z, 0.5f, 0.5f, sr, sg, sb, tailA, 0, 1, 0);
        putV(vc, pose, norm, (float) crestF.x, (float) crestF.y, (float) crestF.z, 0.5f, 0.5f, 255, 250, 255, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tip.x, (float) tip.y, (float) tip.z, 0.5f, 0.5f, 255, 254, 255, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) sL.x, (float) sL.y, (float) sL.z, 0.5f, 0.5f, sr, sg, sb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tail.x, (float) tail.y, (float) tail.z, 0.5f, 0.5f, sr, sg, sb, tailA, 0, 1, 0);
        putV(vc, pose, norm, (float) crestB.x, (float) crestB.y, (float) crestB.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tip.x, (float) tip.y, (float) tip.z, 0.5f, 0.5f, 255, 254, 255, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) crestB.x, (float) crestB.y, (float) crestB.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
        putV(vc, pose, norm, (float) tail.x, (float) tail.y, (float) tail.z, 0.5f, 0.5f, sr, sg, sb, tailA, 0, 1, 0);
        putV(vc, pose, norm, (float) sR.x, (float) sR.y, (float) sR.z, 0.5f, 0.5f, cr, cg, cb, ca, 0, 1, 0);
    }

    /**
     * Fills the shared up vector from norm, then forwards everything to drawRefinedLightningArc
     * with at least 6 steps, the seed scaled by 1.13, the width by 0.92, and colours converted to
     * 0–1.
     */
    private static void emitZigzagLightningBolt(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                 Vec3 start, Vec3 end, Vec3 u, Vec3 v,
                                                 int steps, float amplitude, int seed, float width,
                                                 int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        Vector3f up = SCRATCH_UP;
        ShaderCompatRenderTypes.extractUpNormal(norm, up);
        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, pose, up.x, up.y, up.z,
                start, end, amplitude, Math.max(steps, 6),
                seed * 1.13, width * 0.92, true,
                cr / 255f, cg / 255f, cb / 255f, ca / 255f);
    }

    /** 五段断续的旋涡弧，中线亮、内外缘透明。 */
    private static void emitBrokenSwirlArcs(VertexConsumer vc, Matrix4f pose, Matrix3f norm, Vec3 center,
                                             Vec3 uAxis, Vec3 vAxis, float radius, float phase,
                                             int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // The hot centre colour is 42% of the way from the given colour to white.
        int crHot = Mth.clamp(Math.round(Mth.lerp(0.42f, cr, 255.0f)), 0, 255);
        int cgHot = Mth.clamp(Math.round(Mth.lerp(0.42f, cg, 255.0f)), 0, 255);
        int cbHot = Mth.clamp(Math.round(Mth.lerp(0.42f, cb, 255.0f)), 0, 255);
        // Five arcs 72° apart, each spanning 0.78 rad in 10 steps, with the radius shrinking 14%
        // along the arc.
        for (int arc = 0; arc < 5; arc++) {
            float aStart = phase + arc * 1.2566371f;
            float aSpan = 0.78f;
            Vec3 prevIn = null, prevMid = null, prevOut = null;
            int prevA = 0;
            int steps = 10;
            for (int s = 0; s <= steps; s++) {
                float f = s / (float) steps;
                float a = aStart + f * aSpan;
                float rr = radius * (1f - f * 0.14f);
                float env = Mth.sin(f * Mth.PI);
                // Half-width swells from 0.14 to 1.29 mid-arc; the inner radius never drops below
                // 0.5.
                float hw = 1.15f * env + 0.14f;
                Vec3 dir = uAxis.scale(Mth.cos(a)).add(vAxis.scale(Mth.sin(a)));
                Vec3 pIn = center.add(dir.scale(Math.max(0.5f, rr - hw)));
                Vec3 pMid = center.add(dir.scale(rr));
                Vec3 pOut = center.add(dir.scale(rr + hw));
                int curA = Math.round(ca * env);
                // Two quads per step, inner-to-mid and mid-to-outer; the edges have alpha 0 and
                // steps with both alphas at 3 or less are skipped.
                if (prevIn != null && (prevA > 3 || curA > 3)) {
                    putV(vc, pose, norm, (float) prevIn.x, (float) prevIn.y, (float) prevIn.z, 0.5f, 0.5f, cr, cg, cb, 0, 0, 1, 0);
                    putV(vc, pose, norm, (float) pIn.x, (float) pIn.y, (float) pIn.z, 0.5f, 0.5f, cr, cg, cb, 0, 0, 1, 0);
                    putV(vc, pose, norm, (float) pMid.x, (float) pMid.y, (float) pMid.z, 0.5f, 0.5f, crHot, cgHot, cbHot, curA, 0, 1, 0);
                    putV(vc, pose, norm, (float) prevMid.x, (float) prevMid.y, (float) prevMid.z, 0.5f, 0.5f, crHot, cgHot, cbHot, prevA, 0, 1, 0);
                    putV(vc, pose, norm, (float) prevMid.x, (float) prevMid.y, (float) prevMid.z, 0.5f, 0.5f, crHot, cgHot, cbHot, prevA, 0, 1, 0);
                    putV(vc, pose, norm, (float) pMid.x, (float) pMid.y, (float) pMid.z, 0.5f, 0.5f, crHot, cgHot, cbHot, curA, 0, 1, 0);
                    putV(vc, pose, norm, (float) pOut.x, (float) pOut.y, (float) pOut.z, 0.5f, 0.5f, cr, cg, cb, 0, 0, 1, 0);
                    putV(vc, pose, norm, (float) prevOut.x, (float) prevOut.y, (float) prevOut.z, 0.5f, 0.5f, cr, cg, cb, 0, 0, 1, 0);
                }
                prevIn = pIn;
                prevMid = pMid;
                prevOut = pOut;
                prevA = curA;
            }
        }
    }

    /** 从 start 到 end 的锥形管，半径由 rStart 过渡到 rEnd。 */
    private static void emitOrientedBeamTube(VertexConsumer vc, Matrix4f pose, Matrix3f norm, Vec3 start, Vec3 end,
                                              float rStart, float rEnd, int segs, int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        Vec3 axis = end.subtract(start);
        double len = axis.length();
        if (len < 1e-4) return;
        Vec3 d = axis.scale(1.0 / len);
        // The side axes come from crossing with Y, or with X when the tube is nearly vertical,
        // avoiding a zero cross product.
        Vec3 ref = Math.abs(d.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = d.cross(ref).normalize();
        Vec3 v = d.cross(u).normalize();
        for (int i = 0; i < segs; i++) {
            float a0 = i * 6.2831855f / segs;
            float a1 = (i + 1) * 6.2831855f / segs;
            Vec3 n0 = u.scale(Mth.cos(a0)).add(v.scale(Mth.sin(a0)));
            Vec3 n1 = u.scale(Mth.cos(a1)).add(v.scale(Mth.sin(a1)));
            // An open tube with no end caps; radial normals support lighting across the sides.
            Vec3 p0 = start.add(n0.scale(rStart));
            Vec3 p1 = start.add(n1.scale(rStart));
            Vec3 p2 = end.add(n1.scale(rEnd));
            Vec3 p3 = end.add(n0.scale(rEnd));
            putV(vc, pose, norm, (float) p0.x, (float) p0.y, (float) p0.z, 0.5f, 0.5f, cr, cg, cb, ca, (float) n0.x, (float) n0.y, (float) n0.z);
            putV(vc, pose, norm, (float) p1.x, (float) p1.y, (float) p1.z, 0.5f, 0.5f, cr, cg, cb, ca, (float) n1.x, (float) n1.y, (float) n1.z);
            putV(vc, pose, norm, (float) p2.x, (float) p2.y, (float) p2.z, 0.5f, 0.5f, cr, cg, cb, ca, (float) n1.x, (float) n1.y, (float) n1.z);
            putV(vc, pose, norm, (float) p3.x, (float) p3.y, (float) p3.z, 0.5f, 0.5f, cr, cg, cb, ca, (float) n0.x, (float) n0.y, (float) n0.z);
        }
    }

    /** 沿轴扭转、纹理滚动的等离子管。 */
    private static void emitHelicalPlasmaTube(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                               Vec3 start, Vec3 end, Vec3 u, Vec3 v,
                                               float rStart, float rEnd, float phase,
                                               int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        int lenSegs = 26, radSegs = 20;
        // 26 rings by 20 sides; the circle lies in the plane of u and v as given, so a round tube
        // needs them perpendicular to each other and to the axis.
        for (int il = 0; il < lenSegs; il++) {
            float f0 = il / (float) lenSegs, f1 = (il + 1) / (float) lenSegs;
            Vec3 c0 = start.lerp(end, f0), c1 = start.lerp(end, f1);
            float r0 = Mth.lerp(f0, rStart, rEnd), r1 = Mth.lerp(f1, rStart, rEnd);
            // The grid twists 2.4 turns along the length, and phase both rotates the twist and
            // scrolls v.
            float tw0 = f0 * 6.2831855f * 2.4f - phase * 1.8f;
            float tw1 = f1 * 6.2831855f * 2.4f - phase * 1.8f;
            for (int is = 0; is < radSegs; is++) {
                float u0 = is / (float) radSegs, u1 = (is + 1) / (float) radSegs;
                float a00 = u0 * Mth.PI * 2f + tw0, a01 = u1 * Mth.PI * 2f + tw0;
                float a10 = u0 * Mth.PI * 2f + tw1, a11 = u1 * Mth.PI * 2f + tw1;
                Vec3 p00 = c0.add(u.scale(Mth.cos(a00) * r0)).add(v.scale(Mth.sin(a00) * r0));
                Vec3 p01 = c0.add(u.scale(Mth.cos(a01) * r0)).add(v.scale(Mth.sin(a01) * r0));
                Vec3 p11 = c1.add(u.scale(Mth.cos(a11) * r1)).add(v.scale(Mth.sin(a11) * r1));
                Vec3 p10 = c1.add(u.scale(Mth.cos(a10) * r1)).add(v.scale(Mth.sin(a10) * r1));
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, u0 * 2f, f0 * 3.0f - phase, cr, cg, cb, ca, 0, 1, 0);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, u1 * 2f, f0 * 3.0f - phase, cr, cg, cb, ca, 0, 1, 0);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, u1 * 2f, f1 * 3.0f - phase, cr, cg, cb, ca, 0, 1, 0);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, u0 * 2f, f1 * 3.0f - phase, cr, cg, cb, ca, 0, 1, 0);
            }
        }
    }

    /** 写入一个全亮顶点，法线经 norm 变换。 */
    private static void putV(VertexConsumer vc, Matrix4f pose, Matrix3f norm, float x, float y, float z, float u,
                             float v, int r, int g, int b, int a, float nx, float ny, float nz) {
        // The only place vertices are written: a fixed packed light value and no overlay on every
        // vertex, with the normal multiplied by norm by hand.
        vc.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                        norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                        norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
    }

    /** t 在 [a, b] 内的 smoothstep；b <= a 时返回 1。 */
    private static float smooth(double t, double a, double b) {
        // A zero or reversed window returns 1, treating the step as already finished.
        if (b <= a) {
            return 1.0f;
        }
        // t is clamped to the window, so the result is 0 before a and 1 after b. A quarter of the
        // way in gives 0.25² × 2.5 = 0.156.
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3.0f - 2.0f * x);
    }
}
