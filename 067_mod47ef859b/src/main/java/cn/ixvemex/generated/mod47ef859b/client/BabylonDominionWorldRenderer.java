/*
 * Draws a time-scripted effect for every cast that ClientBabylonDominionState reports as active,
 * with each cast's elapsed seconds choosing what appears. onRenderLevelStage runs only at the
 * AFTER_PARTICLES stage and emits solid weapon meshes that emerge from portals, travel to a
 * resolved impact point and stay stuck there for a while. renderForwardGlsl opens an
 * AnimeEnergyMaterial forward context and calls renderVaultEnergy for each cast. renderVaultEnergy
 * culls portals once into shared static arrays, then runs ordered additive passes, flushing each
 * render type before requesting the next. All geometry is built relative to the camera position,
 * and because the scratch arrays are static, only one call may use them at a time.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.BabylonDominionData;
import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * 王之财宝领域的世界内渲染：实体武器几何（AFTER_PARTICLES 阶段），
 * 以及传送门、弹迹、落点与领域能量特效（前向 GLSL 路径）。
 */
public final class BabylonDominionWorldRenderer {

    // ===== 渲染距离预算（平方距离）=====
    private static final double RENDER_DIST_SQ = 280.0 * 280.0;
    /**
     * Squared LOD thresholds, used against squared camera distance: under 30 blocks (900) gets
     * detail level 1, 30 to 46 blocks gets level 0, and beyond 46 blocks (2116) up to
     * RENDER_DIST_SQ gets the far silhouette. Colossal and hero close-up shots skip the silhouette
     * at every distance within range.
     */
    private static final double LOD1_DIST_SQ = 30.0 * 30.0;
    private static final double LOD0_DIST_SQ = 46.0 * 46.0;

    // ===== 涟漪频率系数 =====
    /** 涟漪每秒推进的周期数。 */
    private static final float RIPPLE_SPEED = 0.42f;
    /**
     * Equals 1/(2π), so multiplying a radian phase by it turns the phase into a fraction of one
     * ripple cycle; a phase of π shifts a portal's ripples by half a cycle.
     */
    private static final float INV_TWO_PI = 0.15915494f;

    // ===== 可见门缓冲区（无垃圾）=====
    private static final int MAX_SLOTS = 1700;
    /**
     * Parallel arrays for the visible-portal cache. Slot k holds data for the k-th portal that
     * survived Pass A of the current renderVaultEnergy call. Only slots below that call's visCount
     * are valid, and each cast overwrites the previous one's entries. MAX_SLOTS also caps how many
     * shots per cast any energy pass looks at.
     */
    private static final int[] VIS_IDX = new int[MAX_SLOTS];
    /**
     * Camera-relative portal centre as floats. The U/V arrays below hold the in-plane tangent
     * axes, and the N arrays hold the portal normal.
     */
    private static final float[] VIS_CX    = new float[MAX_SLOTS];
    private static final float[] VIS_CY    = new float[MAX_SLOTS];
    private static final float[] VIS_CZ    = new float[MAX_SLOTS];
    private static final float[] VIS_UX    = new float[MAX_SLOTS];
    private static final float[] VIS_UY    = new float[MAX_SLOTS];
    private static final float[] VIS_UZ    = new float[MAX_SLOTS];
    private static final float[] VIS_VX    = new float[MAX_SLOTS];
    private static final float[] VIS_VY    = new float[MAX_SLOTS];
    private static final float[] VIS_VZ    = new float[MAX_SLOTS];
    private static final float[] VIS_NX    = new float[MAX_SLOTS];
    private static final float[] VIS_NY    = new float[MAX_SLOTS];
    private static final float[] VIS_NZ    = new float[MAX_SLOTS];
    /**
     * Animated radius after the open, shrink, breath and surge factors, followed by the fade alpha
     * and the two ages that later passes use for their envelopes.
     */
    private static final float[] VIS_BASE  = new float[MAX_SLOTS];
    private static final float[] VIS_ALPHA = new float[MAX_SLOTS];
    private static final float[] VIS_OPEN_AGE = new float[MAX_SLOTS];
    private static final float[] VIS_FIRED_AGO = new float[MAX_SLOTS];
    /**
     * True when the portal is within 68 blocks (4624 = 68²) or the shot is colossal. Such portals
     * get a second ripple layer and the persistent thin ring in Pass 3.
     */
    private static final boolean[] VIS_HIGH_DETAIL = new boolean[MAX_SLOTS];

    /**
     * Static-only holder; there are no instances.
     */
    private BabylonDominionWorldRenderer() {}

    /**
     * Both entry points use this as their first cheap exit; it is true while at least one cast is
     * active.
     */
    public static boolean isForwardActive() {
        return !ClientBabylonDominionState.getAllActive().isEmpty();
    }

    /**
     * The stage check makes the method a no-op for every other level stage, and the shadow-pass
     * check keeps weapons out of shader-pack shadow maps. One solid buffer is shared by all casts,
     * so the weapons of every cast go into a single batch.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        if (!isForwardActive()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // Camera position, pose stack and frustum come from the event; renderSolidWeapons
        // translates each weapon by (world position − cam).
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        Frustum frustum = event.getFrustum();
        MultiBufferSource.BufferSource buffers = ShaderCompatRenderTypes.worldImmediateBufferSource();
        try {
            RenderType solidType = GateWeaponRenderer.solidType();
            VertexConsumer solid = buffers.getBuffer(solidType);
            for (ClientBabylonDominionState.CastInstance cast : ClientBabylonDominionState.getAllActive()) {
                renderSolidWeapons(level, cast, cam, poseStack, frustum, solid);
            }
            // Ends the solid batch explicitly so the weapons are drawn here. The finally block
            // then flushes anything else left in the source, even if a cast throws partway
            // through.
            buffers.endBatch(solidType);
        } finally {
            buffers.endBatch();
        }
    }

    /**
     * The caller supplies the pose stack and camera. The top pose and normal matrices are captured
     * once and shared by every quad of every cast.
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camera) {
        if (!isForwardActive()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        Frustum frustum = event.getFrustum();
        MultiBufferSource.BufferSource buffers = ShaderCompatRenderTypes.worldImmediateBufferSource();
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normals = poseStack.last().normal();
        // Wall-clock seconds wrapped to 0–120 so the float keeps a fine resolution. For example,
        // 125,500 ms gives 5.5 s. This time drives only the material context; the passes use each
        // cast's own elapsed time.
        float timeSec = (System.currentTimeMillis() % 120_000L) * 0.001f;
        // Every successful begin is paired with endForwardContext in the finally block below, so
        // an exception in a cast still closes the context.
        AnimeEnergyMaterial.beginForwardContext(
            AnimeEnergyPreset.EXCALIBUR,
            timeSec,
            camera,
            new Vec3(0.0, 1.0, 0.0),
            0.34f,
            0.0f);
        try {
            // Casts are drawn one after another into the same immediate buffer source. Each pass
            // inside renderVaultEnergy flushes its own type, so earlier casts are already drawn
            // when later ones start.
            for (ClientBabylonDominionState.CastInstance cast : ClientBabylonDominionState.getAllActive()) {
                renderVaultEnergy(level, cast, camera, frustum, buffers, matrix, normals);
            }
        } finally {
            // The buffers are flushed before the material context ends, so any geometry still
            // pending is drawn while the forward context is open.
            buffers.endBatch();
            AnimeEnergyMaterial.endForwardContext();
        }
    }

    /**
     * Each shot goes through three timeline phases. It emerges along the portal normal between
     * unsheatheSec and fireSec, flies on a straight lerp to its impact point until hitTimeSec[i],
     * and then stays embedded with a brief damped wobble. Each weapon is posed in its own
     * pushPose/popPose pair, translated camera-relative and rotated into a (side, dir, faceNorm)
     * frame, then drawn at a level of detail chosen by distance.
     */
    private static void renderSolidWeapons(
        ClientLevel level,
        ClientBabylonDominionState.CastInstance cast,
        Vec3 cam,
        PoseStack poseStack,
        Frustum frustum,
        VertexConsumer solid
    ) {
        double t = cast.getElapsedSeconds();
        // No weapon geometry appears for the first ~4.2 s of a cast, whatever the individual
        // unsheathe times are.
        if (t < 4.199999999999999) return;
        List<BabylonDominionData.VaultShot> shots = cast.shots;
        int n = shots.size();
        // Smoothstep fade that is 1 until 16.95 s and 0 at 17.95 s. Here it only stops the whole
        // loop once it falls to 0.01 or below.
        float endFade = 1f - smooth(t, 16.95, 17.95);
        if (endFade <= 0.01f) return;
        for (int i = 0; i < n; i++) {
            BabylonDominionData.VaultShot s = shots.get(i);
            if (t < s.unsheatheSec()) continue;
            // Impact data for shot i is resolved from 0.15 s before firing. This guarantees
            // hitTimeSec, hitX, hitY and hitZ for i have been resolved before the flight branch
            // below first reads them at t >= fireSec.
            if (t >= s.fireSec() - 0.15D) cast.ensureImpactResolved(level, i);
            // While the weapon is still in the portal it is aligned with the portal normal; from
            // firing on it uses the shot's flight direction.
            Vec3 dir = t < s.fireSec() ? s.portalNormal() : s.dir();
            // Negative infinity is the value passed for flight and stuck weapons; only the
            // emerging branch replaces it.
            float clipUnits = Float.NEGATIVE_INFINITY;
            float vibDeg = 0f;
            float wScale = s.weaponScale();
            // Half length from weapon kind and portal scale, enlarged by 48% for colossal shots
            // and 16% otherwise. It feeds protrusion, the cull radius and the stuck offset.
            double halfLen = GateOfBabylonData.weaponHalfLength(s.portalScale(), s.weaponKind())
                * (s.colossal() ? 1.48 : 1.16);
            double wx;
            double wy;
            double wz;
            if (t < s.fireSec()) {
                // Emergence smoothstep over 0.92 s after unsheatheSec. Nearly hidden weapons (≤
                // 0.02) are skipped entirely.
                float emerge = smooth(t, s.unsheatheSec(), s.unsheatheSec() + 0.92);
                if (emerge <= 0.02f) continue;
                // Signed distance of the weapon centre from the portal along the normal. At emerge
                // 0 it is −halfLen + 0.04, fully behind the plane; at emerge 1 it is +0.04. With
                // halfLen 2 and emerge 0.5 it is −0.96.
                double protrusion = (emerge - 1.0) * halfLen + 0.04D;
                Vec3 p = s.portalPos();
                wx = p.x + dir.x * protrusion;
                wy = p.y + dir.y * protrusion;
                wz = p.z + dir.z * protrusion;
                // Converts the distance behind the portal into 1/16-block units, divided by the
                // weapon scale (floored at 0.1). For example, protrusion −0.96 with wScale 1.5
                // gives 0.96·16/1.5 = 10.24. The value is passed to renderSolid and to the far
                // silhouette.
                clipUnits = (float) (-protrusion * 16.0D / Math.max(0.1f, wScale));
            } else if (t < cast.hitTimeSec[i]) {
                // Flight time is floored at 0.05 s so u stays finite when hit time equals fire
                // time. u is clamped to 0–1, moving the weapon linearly from the portal to the hit
                // point.
                double dur = Math.max(0.05D, cast.hitTimeSec[i] - s.fireSec());
                double u = Mth.clamp((t - s.fireSec()) / dur, 0.0D, 1.0D);
                Vec3 p = s.portalPos();
                wx = Mth.lerp(u, p.x, cast.hitX[i]);
                wy = Mth.lerp(u, p.y, cast.hitY[i]);
                wz = Mth.lerp(u, p.z, cast.hitZ[i]);
            } else {
                // Stuck phase: hitTimeSec[i] has passed, and the time since impact drives the
                // wobble.
                double stuckSec = t - cast.hitTimeSec[i];
                // Each stuck weapon disappears at 16.85 s plus up to phase·0.15 s, which staggers
                // removal per shot by its phase.
                if (t > 16.85D + s.phase() * 0.15D) continue;
                // The weapon centre is placed 28% of halfLen back along dir from the hit point.
                wx = cast.hitX[i] - dir.x * (halfLen * 0.28D);
                wy = cast.hitY[i] - dir.y * (halfLen * 0.28D);
                wz = cast.hitZ[i] - dir.z * (halfLen * 0.28D);
                // Wobble for the first 0.42 s after impact. It is a 52 rad/s sine with amplitude
                // 4.5° (6.2° for hero close-ups) times damp². At stuckSec 0.21, damp is 0.5, so
                // the amplitude is a quarter of its peak.
                if (stuckSec < 0.42D) {
                    float damp = (float) (1.0D - (stuckSec / 0.42D));
                    vibDeg = Mth.sin((float) (stuckSec * 52.0D) + s.phase()) *
                        (s.heroCloseUp() ? 6.2f : 4.5f) * damp * damp;
                }
            }
            // Camera-relative offset; the same values are used for the distance test and for the
            // pose translation.
            double rx = wx - cam.x;
            double ry = wy - cam.y;
            double rz = wz - cam.z;
            double distSq = rx * rx + ry * ry + rz * rz;
            if (distSq > RENDER_DIST_SQ) continue;
            // Culling box is a cube with half-size halfLen + 1.2 around the weapon centre, so a
            // weapon partly in view is still drawn. A null frustum disables this test.
            double rad = halfLen + 1.2D;
            if (frustum != null && !frustum.isVisible(new AABB(wx - rad, wy - rad, wz - rad,
                wx + rad, wy + rad, wz + rad))) continue;
            // The up reference is swapped for +X when dir is within ~20° of vertical (|y| ≥ 0.94),
            // which keeps the cross product from collapsing toward zero.
            Vec3 ref = Math.abs(dir.y) < 0.94 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            Vec3 side = dir.cross(ref).normalize();
            Vec3 faceNorm = side.cross(dir).normalize();
            // Local X maps to side, Y to dir and Z to faceNorm, so weapon models are authored
            // along +Y.
            Quaternionf rot = basis(dir, side, faceNorm);
            poseStack.pushPose();
            poseStack.translate(rx, ry, rz);
            poseStack.mulPose(rot);
            if (vibDeg != 0f) {
                // Applied after the basis rotation, so the wobble happens in the weapon's own
                // frame: about local X, plus 60% of it about local Z.
                poseStack.mulPose(Axis.XP.rotationDegrees(vibDeg));
                poseStack.mulPose(Axis.ZP.rotationDegrees(vibDeg * 0.6f));
            }
            // Worked cases: at 20 blocks, distSq 400 < 900 gives detail 1. At 40 blocks, a normal
            // shot takes the 0 branch, while a colossal shot also gets 0 from the first branch. A
            // hero close-up always gets 1. Beyond 46 blocks, only normal shots use the silhouette.
            if (distSq < LOD1_DIST_SQ || s.colossal() || s.heroCloseUp()) {
                GateWeaponRenderer.renderSolid(poseStack, solid, s.weaponKind(), wScale,
                    clipUnits, distSq < LOD1_DIST_SQ || s.heroCloseUp() ? 1 : 0);
            } else if (distSq < LOD0_DIST_SQ) {
                GateWeaponRenderer.renderSolid(poseStack, solid, s.weaponKind(), wScale, clipUnits, 0);
            } else {
                GateWeaponRenderer.renderFarSilhouetteSolid(poseStack, solid, s.weaponKind(), wScale, clipUnits);
            }
            // Balances the pushPose above, so the next weapon starts again from the caller's
            // camera pose.
            poseStack.popPose();
        }
    }

    /**
     * Pass A filters the shots by open age, fade, distance and frustum, and caches per-portal
     * values. Passes 1–4 use that cache plus per-shot impact and flight data. Passes 5–6 walk all
     * shots for streaks, sparks, pillars and helices, and add target-centred aurora and dome
     * geometry. Each pass requests one render type, writes its quads and flushes before the next
     * pass.
     */
    private static void renderVaultEnergy(
        ClientLevel level,
        ClientBabylonDominionState.CastInstance cast,
        Vec3 camera,
        Frustum frustum,
        MultiBufferSource.BufferSource buffers,
        Matrix4f matrix,
        Matrix3f normals
    ) {
        double t = cast.getElapsedSeconds();
        List<BabylonDominionData.VaultShot> shots = cast.shots;
        // Shots past index MAX_SLOTS − 1 are ignored by every loop in this method, not only by the
        // cache.
        int n = Math.min(shots.size(), MAX_SLOTS);
        float timeF = (float) t;
        // Half-sine pulse from 8.1 s to 8.75 s, peaking at 1 at 8.425 s. zenithSurge does the same
        // from 12.53 s to 13.23 s and affects only tier 2 shots.
        float releaseSurge = (t >= 8.1D && t < 8.75D)
                ? Mth.sin((float) ((t - 8.1D) / 0.65D) * 3.1415927f) : 0f;
        float zenithSurge = (t >= 12.53D && t < 13.23D)
            ? Mth.sin((float) ((t - 12.53D) / 0.7D) * 3.1415927f)
            : 0f;

        // 终局：整体淡出
        float globalDissolveFade = 1f - smooth(t, 15.35D, 17.5D);

        // —— Pass A：距离 + 视锥剔除 + 每门属性缓存 ——
        int visCount = 0;
        // Pass A fills the VIS_* slots 0..visCount−1 in shot order. Each portal that survives gets
        // its alpha, animated radius and tangent frame computed once for the passes below.
        for (int i = 0; i < n; i++) {
            BabylonDominionData.VaultShot s = shots.get(i);
            float openAge = timeF - s.openSec();
            // Portals not yet open (or opened within the last 0.01 s) are skipped; openAge is
            // negative before openSec.
            if (openAge <= 0.01f) continue;
            float firedAgo = timeF - s.fireSec();
            // Full strength until 0.18 s after firing, then linear to zero at 1.33 s. For example,
            // firedAgo 0.755 gives 1 − 0.575/1.15 = 0.5.
            float postFireFade = firedAgo < 0f ? 1f : Mth.clamp(1f - (firedAgo - 0.18f) / 1.15f, 0f, 1f);
            // Fades in over the first 0.24 s of opening, then multiplied by the post-fire fade and
            // the global dissolve. Portals at 0.015 or below are dropped.
            float alpha = Mth.clamp(openAge / 0.24f, 0f, 1f) * postFireFade * globalDissolveFade;
            if (alpha <= 0.015f) continue;
            Vec3 p = s.portalPos();
            double dx = p.x - camera.x;
            double dy = p.y - camera.y;
            double dz = p.z - camera.z;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > RENDER_DIST_SQ) continue;
            // Base radius is 1.72 per unit of portal scale. The cull box half-size of 2.2·base + 1
            // covers the elastic overshoot and the largest ring multipliers.
            float base = 1.72f * s.portalScale();
            double bound = base * 2.2 + 1.0;
            if (frustum != null && !frustum.isVisible(new AABB(p.x - bound, p.y - bound, p.z - bound,
                p.x + bound, p.y + bound, p.z + bound))) continue;

            // Opening progress over 0.55 s, mapped through openElastic so the radius overshoots to
            // 1.12 before settling at 1.
            float rawOpen = Mth.clamp(openAge / 0.55f, 0f, 1f);
            float elastic = openElastic(rawOpen);
            // After 0.18 s past firing, the portal shrinks linearly to 70% over the same 1.15 s
            // window used by postFireFade.
            float shrink = firedAgo > 0.18f
                ? 1f - 0.30f * Mth.clamp((firedAgo - 0.18f) / 1.15f, 0f, 1f)
                : 1f;
            // ±4% breathing at 4.5 rad/s, offset per shot by phase so portals do not pulse in
            // unison.
            float breath = 0.96f + 0.04f * Mth.sin(timeF * 4.5f + s.phase());
            // Surge only enlarges portals that have not fired yet. It adds up to 12% at release,
            // and tier 2 portals add up to another 16% during the zenith surge.
            float surgeBoost = firedAgo < 0f
                ? (releaseSurge * 0.12f + (s.tier() == 2 ? zenithSurge * 0.16f : 0f))
                : 0f;
            // Example: base 1.72, fully open (elastic 1), no shrink, breath 1, surgeBoost 0.12
            // gives 1.72·1.12 ≈ 1.93.
            float finalRadius = base * elastic * shrink * breath * (1f + surgeBoost);

            Vec3 normal = s.portalNormal();
            // The reference axis is swapped near vertical normals. u and v are unit tangents
            // spanning the portal plane and are used as the quad axes in passes 1–4.
            Vec3 ref = Math.abs(normal.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 u = normal.cross(ref).normalize();
            Vec3 v = u.cross(normal).normalize();

            // Only the shot index is stored, so passes can fetch phase and tier from the list
            // again.
            VIS_IDX[visCount] = i;
            VIS_CX[visCount] = (float) dx;
            VIS_CY[visCount] = (float) dy;
            VIS_CZ[visCount] = (float) dz;
            VIS_UX[visCount] = (float) u.x;
            VIS_UY[visCount] = (float) u.y;
            VIS_UZ[visCount] = (float) u.z;
            VIS_VX[visCount] = (float) v.x;
            VIS_VY[visCount] = (float) v.y;
            VIS_VZ[visCount] = (float) v.z;
            VIS_NX[visCount] = (float) normal.x;
            VIS_NY[visCount] = (float) normal.y;
            VIS_NZ[visCount] = (float) normal.z;
            VIS_BASE[visCount] = finalRadius;
            VIS_ALPHA[visCount] = alpha;
            VIS_OPEN_AGE[visCount] = openAge;
            VIS_FIRED_AGO[visCount] = firedAgo;
            // Stays true at any distance for colossal shots, as long as they passed the culling
            // above.
            VIS_HIGH_DETAIL[visCount] = distSq < 4624.0 || s.colossal();

            visCount++;
        }

        // 能量层整体亮度系数
        float budget = 0.68f;

        // ============================================================
        // Pass 1：传送门漩涡 vortex，发射瞬间叠一层爆闪。
        // ============================================================
        if (visCount > 0) {
            // Pass 1 draws one rotating vortex quad per visible portal, sitting 0.04 behind the
            // portal plane.
            RenderType vType = GateOfBabylonRenderer.vortexType();
            VertexConsumer vc = buffers.getBuffer(vType);
            for (int i = 0; i < visCount; i++) {
                BabylonDominionData.VaultShot s = shots.get(VIS_IDX[i]);
                float r = VIS_BASE[i] * 1.16f;
                // budget (0.68) scales every cached alpha in passes 1–3, and the opening and
                // firing rings use it directly as well.
                float eff = VIS_ALPHA[i] * budget;
                float fired = VIS_FIRED_AGO[i];
                float rot = timeF * 0.48f + s.phase();
                float surge = fired < 0f ? (1f + releaseSurge * 0.42f) : 1f;
                // Alpha 194·eff, raised by up to 42% during the release surge for unfired portals
                // and capped at 255. With eff 0.68 and surge 1.42, that gives 187.
                int aPool = Math.min(255, (int) (194f * eff * surge));
                GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, vc,
                    VIS_CX[i] - VIS_NX[i] * 0.04f,
                    VIS_CY[i] - VIS_NY[i] * 0.04f,
                    VIS_CZ[i] - VIS_NZ[i] * 0.04f,
                    VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                    r, r, rot, 255, 222, 128, aPool);
                // For 0.36 s after firing, a second quad 0.08 in front of the plane grows from
                // 0.85r to 1.8r and counter-rotates 1.4× faster. Its alpha falls quadratically
                // from 220.
                if (fired >= 0f && fired < 0.36f) {
                    float fp = fired / 0.36f;
                    float burst = (1f - fp) * (1f - fp);
                    float bRad = r * (0.85f + fp * 0.95f);
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, vc,
                        VIS_CX[i] + VIS_NX[i] * 0.08f,
                        VIS_CY[i] + VIS_NY[i] * 0.08f,
                        VIS_CZ[i] + VIS_NZ[i] * 0.08f,
                        VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                        bRad, bRad, -rot * 1.4f, 255, 248, 206, (int) (220f * burst));
                }
            }
            // Flushed here because the next pass requests a different render type from the same
            // buffer source.
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, vType, 2);
        }

        // ============================================================
        // Pass 2：涟漪 ripples，沿门法线分层扩散。
        // ============================================================
        if (visCount > 0) {
            RenderType rType = GateOfBabylonRenderer.ripplesType();
            VertexConsumer rc = buffers.getBuffer(rType);
            for (int i = 0; i < visCount; i++) {
                BabylonDominionData.VaultShot s = shots.get(VIS_IDX[i]);
                float base = VIS_BASE[i];
                float eff = VIS_ALPHA[i] * budget;
                float phase = s.phase();
                // High-detail portals get two ripple layers half a cycle apart; others get one.
                int layers = VIS_HIGH_DETAIL[i] ? 2 : 1;
                float cycle = timeF * RIPPLE_SPEED + phase * INV_TWO_PI;
                for (int k = 0; k < layers; k++) {
                    // Layer progress within its cycle in [0,1). With cycle 3.3, layer 0 is at 0.3
                    // and layer 1 at 0.8. Each layer's radius grows from 0.48 to 1.18 of base as
                    // it progresses.
                    float p = (cycle + k * 0.5f) % 1f;
                    float scaleR = base * (0.48f + p * 0.7f);
                    // sin(pπ) raised to 0.72 broadens the peak. Near the start and end of a cycle
                    // the envelope falls below 0.03, and that layer is skipped.
                    float env = Mth.sin(p * 3.1415927f);
                    env = (float) Math.pow(Math.max(0f, env), 0.72f);
                    if (env <= 0.03f) continue;
                    // The two layers spin in opposite directions at different rates, with a 2.1
                    // rad offset between them.
                    float spin = (k == 0 ? 1f : -1f) * timeF * (0.55f + k * 0.18f)
                        + phase + k * 2.1f;
                    // Each layer sits slightly further along the normal (0.02, then 0.048) so
                    // stacked quads do not share a plane.
                    float zOff = 0.02f + k * 0.028f;
                    int alpha = Math.min(255, (int) (224f * eff * env * (1f + releaseSurge * 0.35f)));
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, rc,
                        VIS_CX[i] + VIS_NX[i] * zOff,
                        VIS_CY[i] + VIS_NY[i] * zOff,
                        VIS_CZ[i] + VIS_NZ[i] * zOff,
                        VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                        scaleR, scaleR, spin, 255, k == 0 ? 244 : 226, k == 0 ? 196 : 138, alpha);
                }
            }
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, rType, 2);
        }

        // ============================================================
        // Pass 3：冲击环 shockring（门环 / 开门 / 发射 / 地面波 / 落点 / 弹头环）。
        // ============================================================
        RenderType sType = GateOfBabylonRenderer.shockringType();
        // The shock-ring buffer is requested even with no visible portals, because the ground
        // waves and projectile rings in part B do not depend on the cache. It is flushed once
        // after part B.
        VertexConsumer sc = buffers.getBuffer(sType);
        // A) 门环：常驻细环 + 开门扩散 + 发射推出
        for (int i = 0; i < visCount; i++) {
            BabylonDominionData.VaultShot s = shots.get(VIS_IDX[i]);
            float base = VIS_BASE[i];
            float eff = VIS_ALPHA[i] * budget;
            float openAge = VIS_OPEN_AGE[i];
            float fired = VIS_FIRED_AGO[i];
            float phase = s.phase();
            // Persistent thin ring at 1.08× base, counter-rotating, only for high-detail portals.
            if (VIS_HIGH_DETAIL[i]) {
                GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
                    VIS_CX[i] + VIS_NX[i] * 0.06f,
                    VIS_CY[i] + VIS_NY[i] * 0.06f,
                    VIS_CZ[i] + VIS_NZ[i] * 0.06f,
                    VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                    base * 1.08f, base * 1.08f, -timeF * 0.65f + phase, 255, 224, 144,
                    Math.min(255, (int) (136f * eff)));
            }
            // Opening ring during the first 0.65 s. At bp 0.5, ease is 1 − 0.5^2.4 ≈ 0.81, giving
            // a radius of about 1.76·base, with fade 0.5·0.8 = 0.4.
            if (openAge > 0f && openAge < 0.65f) {
                float bp = openAge / 0.65f;
                float ease = 1f - (float) Math.pow(1f - bp, 2.4f);
                float fade = (1f - bp) * (1f - bp * 0.4f);
                float rr = base * (0.42f + ease * 1.65f);
                GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
                    VIS_CX[i] + VIS_NX[i] * 0.09f,
                    VIS_CY[i] + VIS_NY[i] * 0.09f,
                    VIS_CZ[i] + VIS_NZ[i] * 0.09f,
                    VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                    rr, rr, phase + bp, 255, 236, 168, (int) (235f * fade * budget));
            }
            // Firing ring for 0.48 s. It is pushed out along the normal from 0.25 to 2.1 blocks
            // while growing from 0.55 to 2.15 of base, with quadratic fade.
            if (fired >= 0f && fired < 0.48f) {
                float fp = fired / 0.48f;
                float ease = 1f - (1f - fp) * (1f - fp);
                float fade = (1f - fp) * (1f - fp);
                float push = 0.25f + ease * 1.85f;
                float rr = base * (0.55f + ease * 1.6f);
                GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
                    VIS_CX[i] + VIS_NX[i] * push,
                    VIS_CY[i] + VIS_NY[i] * push,
                    VIS_CZ[i] + VIS_NZ[i] * push,
                    VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                    rr, rr, -phase - fp * 1.4f, 255, 246, 198, (int) (235f * fade * budget));
            }
        }

        // B) 地面扩圈：施法者脚下三道，释放后落点与目标中心追加
        {
            // Ground waves centre on the caster's x/z, but their height comes from cast.origin.y +
            // 0.22, so they stay at the cast's starting height.
            Vec3 casterPos = cast.getCasterWorldPos();
            float gx = (float) (casterPos.x - camera.x);
            float gy = (float) (cast.origin.y + 0.22D - camera.y);
            float gz = (float) (casterPos.z - camera.z);
            // Three staggered waves start at 0.15 s, 2.2 s and 8.1 s. Each is lifted slightly
            // higher than the last to avoid z-fighting.
            emitGroundWave(matrix, normals, sc, gx, gy, gz, t, 0.15D,
                1.35D, 2.0f, 18.0f, 220);
            emitGroundWave(matrix, normals, sc, gx, gy + 0.12f, gz, t,
                2.2D, 1.5D, 2.5f, 26.0f, 185);
            emitGroundWave(matrix, normals, sc, gx, gy + 0.16f, gz, t,
                8.1D, 1.3D, 3.0f, 34.0f, 245);
            if (t >= 8.1D) {
                // 集束 / 巨构落点扩圈
                for (int i = 0; i < n; i++) {
                    BabylonDominionData.VaultShot s = shots.get(i);
                    // Impact rings are drawn only for major-cluster or colossal shots. They last
                    // 1.45 s for colossal shots and 0.85 s otherwise, and grow from 1.1 to 1.1 +
                    // maxR.
                    if (!s.majorCluster() && !s.colossal()) continue;
                    double impAge = t - cast.hitTimeSec[i];
                    double life = s.colossal() ? 1.45D : 0.85D;
                    if (impAge < 0.0D || impAge > life) continue;
                    float p = (float) (impAge / life);
                    float ease = 1f - (float) Math.pow(1f - p, 2.5D);
                    float fade = (1f - p) * (1f - p * 0.35f);
                    float ix = (float) (cast.hitX[i] - camera.x);
                    float iy = (float) (cast.hitY[i] + 0.25D - camera.y);
                    float iz = (float) (cast.hitZ[i] - camera.z);
                    float maxR = s.colossal() ? 15.5f : 7.8f;
                    float r = 1.1f + ease * maxR;
                    // Axes (1,0,0) and (0,0,1) lay the quad flat in the horizontal plane.
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
                        ix, iy, iz,
                        1f, 0f, 0f, 0f, 0f, 1f,
                        r, r, s.phase() + p * 0.9f,
                        255, s.colossal() ? 242 : 220, s.colossal() ? 168 : 112,
                        (int) (245f * fade));
                }
                // 目标中心两道大扩圈
                float tcx = (float) (cast.targetCenter.x - camera.x);
                float tcy = (float) (cast.targetCenter.y + 0.45D - camera.y);
                float tcz = (float) (cast.targetCenter.z - camera.z);
                // Two large target-centred waves at 12.68 s and 13.02 s, matching the start of the
                // zenith dome window.
                emitGroundWave(matrix, normals, sc, tcx, tcy, tcz, t,
                    12.68D, 2.25D, 5.0f, 56.0f, 250);
                emitGroundWave(matrix, normals, sc, tcx, tcy + 0.35f, tcz, t,
                    13.02D, 2.1D, 4.0f, 48.0f, 215);
                // 飞行中的前 21 发：弹身两道尾环
                for (int i = 0; i < 21 && i < n; i++) {
                    // Only the first 21 shots, and only while in flight, get trailing rings.
                    BabylonDominionData.VaultShot hs = shots.get(i);
                    if (t < hs.fireSec()) continue;
                    if (t >= cast.hitTimeSec[i]) continue;
                    // Projectile position comes from the cast at the current time, not from the
                    // portal-to-hit lerp used for solid weapons.
                    Vec3 bPos = cast.getShotPosAt(i, t);
                    Vec3 bDir = hs.dir();
                    Vec3 bRef = Math.abs(bDir.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    Vec3 bu = bDir.cross(bRef).normalize();
                    Vec3 bv = bDir.cross(bu).normalize();
                    // Ring size is 2.45 for colossal shots, 1.4 for shot 0 and 0.95 for the rest.
                    // A fast 28 rad/s pulse varies it by ±8%.
                    float hSc = hs.colossal() ? 2.45f : (i == 0 ? 1.4f : 0.95f);
                    float pulse = 0.92f + 0.08f * Mth.sin(timeF * 28.0f + hs.phase());
                    // Two rings trail the projectile at 0.35·hSc and 1.65·hSc behind it, the far
                    // one larger, dimmer and spinning the other way.
                    Vec3 r1Pos = bPos.subtract(bDir.scale(0.35 * hSc)).subtract(camera);
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
                        (float) r1Pos.x, (float) r1Pos.y, (float) r1Pos.z,
                        (float) bu.x, (float) bu.y, (float) bu.z,
                        (float) bv.x, (float) bv.y, (float) bv.z,
                        0.72f * hSc * pulse, 0.72f * hSc * pulse, timeF * 6.5f + hs.phase(),
                        255, 248, 212, 232);
                    Vec3 r2Pos = bPos.subtract(bDir.scale(1.65 * hSc)).subtract(camera);
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
                        (float) r2Pos.x, (float) r2Pos.y, (float) r2Pos.z,
                        (float) bu.x, (float) bu.y, (float) bu.z,
                        (float) bv.x, (float) bv.y, (float) bv.z,
                        1.18f * hSc * pulse, 1.18f * hSc * pulse, -timeF * 5.2f - hs.phase(),
                        255, 214, 108, 168);
                }
            }
        }
        ShaderCompatRenderTypes.flushWorldAdditive(buffers, sType, 3);

        // ============================================================
        // Pass 4：星芒 star flare（门口闪光 / 弹头 / 落点）。
        // ============================================================
        if (visCount > 0) {
            // Pass 4 draws star flares. Each portal flare takes the strongest of its opening,
            // release-surge, zenith-surge and firing envelopes.
            RenderType fType = GateOfBabylonRenderer.starFlareType();
            VertexConsumer fc = buffers.getBuffer(fType);
            for (int i = 0; i < visCount; i++) {
                float base = VIS_BASE[i];
                float openAge = VIS_OPEN_AGE[i];
                float fired = VIS_FIRED_AGO[i];
                float starEnv = 0f;
                if (openAge > 0f && openAge < 0.52f) {
                    float u = openAge / 0.52f;
                    // Over 0.52 s, the flare rises linearly for the first quarter, then decays
                    // with power 1.65. At u 0.625 it is 0.5^1.65 ≈ 0.32.
                    starEnv = u < 0.25f ? u / 0.25f : (float) Math.pow(1f - (u - 0.25f) / 0.75f, 1.65f);
                }
                if (releaseSurge > 0.04f && fired < 0f) starEnv = Math.max(starEnv, releaseSurge * 0.92f);
                if (zenithSurge > 0.04f && shots.get(VIS_IDX[i]).tier() == 2 && fired < 0f) {
                    starEnv = Math.max(starEnv, zenithSurge * 0.96f);
                }
                // Flash that falls linearly from 1 to 0 over the first 0.30 s after firing.
                if (fired >= 0f && fired < 0.30f) {
                    starEnv = Math.max(starEnv, 1f - fired / 0.30f);
                }
                if (starEnv <= 0.04f) continue;
                // Flare is wider than tall: 1.85–3.4 base wide and 1.12–2.04 base high, depending
                // on the envelope.
                float wF = base * (1.85f + starEnv * 1.55f);
                float hF = base * (1.12f + starEnv * 0.92f);
                GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, fc,
                    VIS_CX[i] + VIS_NX[i] * 0.12f,
                    VIS_CY[i] + VIS_NY[i] * 0.12f,
                    VIS_CZ[i] + VIS_NZ[i] * 0.12f,
                    VIS_UX[i], VIS_UY[i], VIS_UZ[i], VIS_VX[i], VIS_VY[i], VIS_VZ[i],
                    wF, hF, 0f, 255, 250, 218, Math.min(255, (int) (245f * starEnv * budget)));
            }
            // This block sits inside the visCount check, so projectile and impact flares appear
            // only in frames where at least one portal passed Pass A.
            if (t >= 8.1D) {
                // 飞行中前 21 发的弹头星芒（朝向相机）
                for (int i = 0; i < 21 && i < n; i++) {
                    BabylonDominionData.VaultShot hs = shots.get(i);
                    if (t < hs.fireSec()) continue;
                    if (t >= cast.hitTimeSec[i]) continue;
                    // The flare sits ahead of the projectile along its direction: 1.8 for colossal
                    // shots, 0.75 otherwise.
                    Vec3 tipW = cast.getShotPosAt(i, t).add(hs.dir().scale(hs.colossal() ? 1.8 : 0.75));
                    float gx1 = (float) (tipW.x - camera.x);
                    float gy1 = (float) (tipW.y - camera.y);
                    float gz1 = (float) (tipW.z - camera.z);
                    // Billboard facing the camera. Points within 0.01 blocks of the camera are
                    // skipped, because toCam could not be normalized there.
                    Vec3 toCam = new Vec3(-gx1, -gy1, -gz1);
                    if (toCam.lengthSqr() < 1e-4) continue;
                    toCam = toCam.normalize();
                    Vec3 ref = Math.abs(toCam.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    // cR and cU form a right/up pair perpendicular to the view ray, so the quad
                    // always faces the viewer.
                    Vec3 cR = ref.cross(toCam).normalize();
                    Vec3 cU = toCam.cross(cR).normalize();
                    float hSz = hs.colossal() ? 4.2f : (i == 0 ? 1.95f : 1.15f);
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, fc,
                        gx1, gy1, gz1,
                        (float) cR.x, (float) cR.y, (float) cR.z,
                        (float) cU.x, (float) cU.y, (float) cU.z,
                        hSz * 1.45f, hSz * 0.85f, 0f, 255, 252, 228, 245);
                }
                // 集束 / 巨构落点闪光（朝向相机）
                for (int i = 0; i < n; i++) {
                    BabylonDominionData.VaultShot s = shots.get(i);
                    if (!s.majorCluster() && !s.colossal()) continue;
                    double impAge = t - cast.hitTimeSec[i];
                    // Impact flash for 0.45 s with quadratic fade, 0.9 above the hit point. It
                    // widens as it fades.
                    if (impAge < 0 || impAge > 0.45D) continue;
                    float p = (float) (impAge / 0.45D);
                    float env = (1f - p) * (1f - p);
                    float ix = (float) (cast.hitX[i] - camera.x);
                    float iy = (float) (cast.hitY[i] + 0.9D - camera.y);
                    float iz = (float) (cast.hitZ[i] - camera.z);
                    Vec3 toCam = new Vec3(-ix, -iy, -iz);
                    if (toCam.lengthSqr() < 1e-4) continue;
                    toCam = toCam.normalize();
                    Vec3 ref = Math.abs(toCam.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    Vec3 cR = ref.cross(toCam).normalize();
                    Vec3 cU = toCam.cross(cR).normalize();
                    float scF = s.colossal() ? 8.2f : 3.6f;
                    GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, fc,
                        ix, iy, iz,
                        (float) cR.x, (float) cR.y, (float) cR.z,
                        (float) cU.x, (float) cU.y, (float) cU.z,
                        scF * (1.45f + p * 1.15f), scF * (0.72f + p * 0.55f),
                        0f, 255, 252, 224, (int) (255f * env));
                }
            }
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, fType, 3);
        }

        // ============================================================
        // Pass 5：弹迹 beam_streak + 落点火花
        // ============================================================
        if (t >= 8.1D) {
            // Pass 5 covers every fired shot (up to n), not just cached portals. Each shot's
            // impact is resolved first, since its hit arrays are read right after.
            RenderType bType = GateOfBabylonRenderer.beamStreakType();
            VertexConsumer bc = buffers.getBuffer(bType);
            for (int i = 0; i < n; i++) {
                BabylonDominionData.VaultShot s = shots.get(i);
                if (t < s.fireSec()) continue;
                cast.ensureImpactResolved(level, i);
                double hitT = cast.hitTimeSec[i];
                Vec3 p = s.portalPos();
                Vec3 hitPos = new Vec3(cast.hitX[i], cast.hitY[i], cast.hitZ[i]);
                Vec3 dir = s.dir();

                // 弹迹：命中后 0.18s 内仍绘制收尾
                if (t <= hitT + 0.18D) {
                // The head moves from the portal to the hit point, and the tail lags by a fixed
                // streak length. With totalDist 40 and uHead 0.5, the head is at 20 and the tail
                // at 2.5 for a normal shot (length 17.5).
                double dur = Math.max(0.05D, hitT - s.fireSec());
                double uHead = Mth.clamp((t - s.fireSec()) / dur, 0.0D, 1.0D);
                double streakLen = s.colossal() ? 28.5D : 17.5D;
                // Distance is floored at 4 blocks; positions are then placed by the fractions
                // headDist and tailDist over totalDist along the portal-to-hit segment.
                double totalDist = Math.max(4.0D, p.distanceTo(hitPos));
                double headDist = uHead * totalDist;
                double tailDist = Math.max(0.0D, headDist - streakLen);
                // 命中后弹迹快速收束成一点闪（0.18s 收尾）
                float afterFade = t > hitT ? (float) Mth.clamp(1.0D - (t - hitT) / 0.18D, 0.0D, 1.0D) : 1f;
                // During the 0.18 s after impact the tail slides toward the hit point. At 0.09 s,
                // afterFade is 0.5, so the tail is halfway between its lagged distance and
                // totalDist.
                if (t > hitT) tailDist = Mth.lerp(1f - afterFade, tailDist, totalDist); // 收尾时尾巴追上头
                Vec3 headW = p.lerp(hitPos, headDist / totalDist);
                Vec3 tailW = p.lerp(hitPos, tailDist / totalDist);

                float hx = (float) (headW.x - camera.x);
                float hy = (float) (headW.y - camera.y);
                float hz = (float) (headW.z - camera.z);
                float tx = (float) (tailW.x - camera.x);
                float ty = (float) (tailW.y - camera.y);
                float tz = (float) (tailW.z - camera.z);
                // w1 and w2 are perpendicular to the flight direction and to each other. Two outer
                // ribbons form a cross visible from any side, and the narrow core ribbon uses w1
                // only.
                Vec3 ref = Math.abs(dir.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                Vec3 w1 = dir.cross(ref).normalize();
                Vec3 w2 = dir.cross(w1).normalize();
                // Outer half-width scales with portal scale and is 1.28 for colossal shots, 0.46
                // otherwise. The core is 44% of that.
                float outerHW = (s.colossal() ? 1.28f : 0.46f) * s.portalScale();
                float coreHW = outerHW * 0.44f;
                int aOut = (int) (232f * afterFade);
                int aCore = (int) (255f * afterFade);
                GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc,
                    hx, hy, hz, tx, ty, tz, (float) w1.x, (float) w1.y, (float) w1.z,
                    outerHW, 255, 206, 92, aOut);
                GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc,
                    hx, hy, hz, tx, ty, tz, (float) w2.x, (float) w2.y, (float) w2.z,
                    outerHW, 255, 206, 92, aOut);
                GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc,
                    hx, hy, hz, tx, ty, tz, (float) w1.x, (float) w1.y, (float) w1.z,
                    coreHW, 255, 252, 232, aCore);
                }

                // 落点火花：仅集束 / 巨构
                if (s.majorCluster() || s.colossal()) {
                    // Sparks last 0.78 s after impact, only for major-cluster or colossal shots.
                    if (t >= hitT && t < hitT + 0.78D) {
                        float sp = (float) ((t - hitT) / 0.78D);
                        float env = (1f - sp) * (1f - sp * 0.35f);
                        float ix = (float) (hitPos.x - camera.x);
                        float iy = (float) (hitPos.y + 0.35D - camera.y);
                        float iz = (float) (hitPos.z - camera.z);
                        int sparks = s.colossal() ? 10 : 6;
                        float reach = s.colossal() ? 12.5f : 6.2f;
                        int alpha = (int) (242f * env);
                        for (int k = 0; k < sparks; k++) {
                            // Sparks are spread evenly around the circle (10 for colossal shots, 6
                            // otherwise) and rotated per shot by phase.
                            float ang = k * (6.2831855f / sparks) + s.phase();
                            float ca = Mth.cos(ang);
                            float sa = Mth.sin(ang);
                            // The k%3 cycle gives upward biases of 0.65, 0.825 and 1.0, so
                            // neighbouring sparks rise at different slopes.
                            float upBias = 0.65f + 0.35f * (k % 3 * 0.5f);
                            float trav = reach * (0.2f + 0.8f * sp);
                            float len = reach * 0.28f * (1f - sp * 0.45f);
                            float shx = ix + ca * trav * 0.75f;
                            // Head and tail sag by 3.6·sp² and 1.8·sp² respectively, so sparks
                            // curve downward as they travel. The tail distance is floored at 0 so
                            // it never crosses behind the impact point.
                            float shy = iy + upBias * trav - 3.6f * sp * sp;
                            float shz = iz + sa * trav * 0.75f;
                            float stx = ix + ca * Math.max(0f, trav - len) * 0.75f;
                            float sty = iy + upBias * Math.max(0f, trav - len) - 1.8f * sp * sp;
                            float stz = iz + sa * Math.max(0f, trav - len) * 0.75f;
                            float hw = (s.colossal() ? 0.24f : 0.13f) * (1f - sp * 0.4f);
                            // Width direction (−sin, 0.25, cos) is perpendicular to the spark's
                            // horizontal heading, tilted slightly upward.
                            GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc,
                                shx, shy, shz, stx, sty, stz,
                                -sa, 0.25f, ca, hw, 255,
                                k % 2 == 0 ? 242 : 196,
                                k % 2 == 0 ? 182 : 74, alpha);
                        }
                    }
                }
            }
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, bType, 3);
        }

        // ============================================================
        // Pass 6：实体光晕层（auraSolidType）
        // 宝库极光带 / 落点焰柱 / 螺旋尾迹 / 天顶穹顶 —— 代码生成几何。
        // ============================================================
        RenderType solidAura = EaSwordItemRenderer.auraSolidType();
        // Pass 6 writes all code-built solid aura geometry into one buffer, flushed once at the
        // end.
        VertexConsumer ac = buffers.getBuffer(solidAura);
        // Aurora envelope: smoothstep in from 1.4 s to 3.6 s, smoothstep out from 15.2 s to 17.3
        // s.
        float vaultEnv = smooth(t, 1.4D, 3.6D) * (1f - smooth(t, 15.2D, 17.3D));
        if (vaultEnv > 0.02f) {
            Vec3 tcLocal = cast.targetCenter.subtract(camera);
            emitVaultAuroraRibbons(ac, matrix, normals, tcLocal, timeF, vaultEnv);
        }

        if (t >= 8.1D) {
            // 集束 / 巨构：落点焰柱
            for (int i = 0; i < n; i++) {
                BabylonDominionData.VaultShot s = shots.get(i);
                if (!s.majorCluster() && !s.colossal()) continue;
                double impAge = t - cast.hitTimeSec[i];
                double dur = s.colossal() ? 1.85D : 1.05D;
                if (impAge < 0.0D || impAge > dur) continue;
                float p = (float) (impAge / dur);
                // Rises and falls as a sine over the first ~87% of life (clamped p·1.15), scaled
                // down by up to 28%. From p ≈ 0.87 on, it is 0 and the pillar is skipped.
                float env = Mth.sin(Mth.clamp(p * 1.15f, 0f, 1f) * 3.1415927f)
                    * (1f - p * 0.28f);
                if (env <= 0.03f) continue;
                Vec3 baseLocal = new Vec3(
                    cast.hitX[i] - camera.x,
                    cast.hitY[i] - camera.y,
                    cast.hitZ[i] - camera.z);
                // Impact points beyond RENDER_DIST_SQ are skipped here, unlike the impact rings
                // and flares above.
                if (baseLocal.lengthSqr() > RENDER_DIST_SQ) continue;
                // Radius grows from 55% to 127% of its base value, and height eases out from 28%
                // to 120% over the pillar's life.
                float pillarR = (s.colossal() ? 4.4f : 2.1f) * (0.55f + 0.72f * p);
                float pillarH = (s.colossal() ? 32.0f : 13.5f) * (0.28f + 0.92f * (1f - (1f - p) * (1f - p)));
                emitSculptedFlamePillar(ac, matrix, normals, baseLocal, pillarR, pillarH, timeF, s.phase(), env,
                    s.colossal());
            }
            // 螺旋尾迹：仅前 21 发飞行中的弹
            for (int i = 0; i < 21 && i < n; i++) {
                BabylonDominionData.VaultShot hs = shots.get(i);
                if (t < hs.fireSec()) continue;
                if (t >= cast.hitTimeSec[i]) continue;
                Vec3 headLocal = cast.getShotPosAt(i, t).subtract(camera);
                // Helix scale follows the same rule as the trailing rings: 2.2 for colossal shots,
                // 1.25 for shot 0 and 0.85 otherwise.
                emitHeroBladeHelixTrails(ac, matrix, normals, headLocal, hs.dir(), timeF, hs.phase(),
                    hs.colossal() ? 2.2f : (i == 0 ? 1.25f : 0.85f));
            }
            // 天顶穹顶：12.68s 起持续 3.2s
            if (t >= 12.68D && t <= 15.88D) {
                // The dome window is 3.2 s. Its envelope rises linearly over the first 14%, then
                // falls linearly to zero at the end.
                float zp = (float) ((t - 12.68D) / 3.2D);
                float zEnv = zp < 0.14f ? zp / 0.14f : 1f - (zp - 0.14f) / 0.86f;
                zEnv = Mth.clamp(zEnv, 0f, 1f);
                Vec3 tcLocal = cast.targetCenter.subtract(camera);
                emitZenithCataclysmDome(ac, matrix, normals, tcLocal, zp, zEnv, timeF);
            }
        }
        ShaderCompatRenderTypes.flushWorldAdditive(buffers, solidAura, 2);
    }

    /**
     * 弹头后方的螺旋尾迹：两股金色绞带，自 headLocal 沿飞行反方向展开。
     */
    private static void emitHeroBladeHelixTrails(
        VertexConsumer vc,
        Matrix4f pose,
        Matrix3f norm,
        Vec3 headLocal,
        Vec3 dir,
        float timeSec,
        float phase,
        float scale
    ) {
        // The reference axis is swapped near vertical; u and v span the plane perpendicular to dir
        // for the helix's radial offset.
        Vec3 ref = Math.abs(dir.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = dir.cross(ref).normalize();
        Vec3 v = dir.cross(u).normalize();
        int steps = 14;
        float helixLen = 7.8f * scale;
        float baseAng = timeSec * 16.0f + phase;
        // Two strands half a turn apart, each sampled at 15 points along 7.8·scale behind the
        // head, making 1.9 turns in total.
        for (int strand = 0; strand < 2; strand++) {
            float strandOff = strand * 3.1415927f;
            Vec3 prevA = null;
            Vec3 prevB = null;
            int prevAlpha = 0;
            for (int k = 0; k <= steps; k++) {
                float f = (float) k / steps;
                float ang = baseAng + strandOff + f * 6.2831855f * 1.9f;
                // Helix radius widens from 0.14 to 0.58 of scale toward the tail.
                float rad = (0.14f + 0.44f * f) * scale;
                Vec3 radial = u.scale(Mth.cos(ang)).add(v.scale(Mth.sin(ang)));
                Vec3 c = headLocal.subtract(dir.scale(0.2 + f * helixLen)).add(radial.scale(rad));
                // Width and alpha follow sin(fπ), so both ends of each strand taper to zero.
                float env = Mth.sin(f * 3.1415927f);
                float hw = 0.055f * env * scale;
                // The band is offset mainly along the flight direction (2.8·hw) with a small
                // radial component. curA and curB are its two edges at this sample.
                Vec3 off = dir.scale(hw * 2.8).add(radial.scale(hw * 0.55));
                Vec3 curA = c.subtract(off);
                Vec3 curB = c.add(off);
                int curAInt = (int) (215f * env);
                // Each quad joins the previous sample's edge to the current one, so the first
                // sample only seeds prev. Segments whose ends are both at alpha 3 or below are
                // skipped.
                if (prevA != null && (prevAlpha > 3 || curAInt > 3)) {
                    int g = strand == 0 ? 248 : 206;
                    int b = strand == 0 ? 204 : 78;
                    EmiyaVfxPrimitives.putV(vc, pose, norm, (float) prevA.x, (float) prevA.y, (float) prevA.z,
                        0.5f, 0.5f, 255, g, b, prevAlpha, 0f, 1f, 0f);
                    EmiyaVfxPrimitives.putV(vc, pose, norm, (float) prevB.x, (float) prevB.y, (float) prevB.z,
                        0.5f, 0.5f, 255, g, b, prevAlpha, 0f, 1f, 0f);
                    EmiyaVfxPrimitives.putV(vc, pose, norm, (float) curB.x, (float) curB.y, (float) curB.z,
                        0.5f, 0.5f, 255, g, b, curAInt, 0f, 1f, 0f);
                    EmiyaVfxPrimitives.putV(vc, pose, norm, (float) curA.x, (float) curA.y, (float) curA.z,
                        0.5f, 0.5f, 255, g, b, curAInt, 0f, 1f, 0f);
                }
                prevA = curA;
                prevB = curB;
                prevAlpha = curAInt;
            }
        }
    }

    /**
     * Four horizontal aurora bands circle the target centre at fixed radii and heights, with bands
     * alternating spin direction. Each of the 44 segments per band emits two quads: a lower half
     * from a transparent bottom edge to the bright centre line, and an upper half from the centre
     * to a transparent top edge. Normals point inward toward the centre.
     */
    private static void emitVaultAuroraRibbons(
        VertexConsumer vc,
        Matrix4f pose,
        Matrix3f norm,
        Vec3 tcLocal,
        float timeSec,
        float env
    ) {
        int bands = 4;
        int segs = 44;
        float[] bandR = { 51.5f, 51.5f, 43f, 26f };
        float[] bandY = { 15f, 30f, 46.5f, 58f };
        for (int b = 0; b < bands; b++) {
            float radius = bandR[b];
            float baseY = bandY[b];
            float halfH = 1.25f + b * 0.25f;
            float spin = timeSec * (b % 2 == 0 ? 0.16f : -0.14f) + b * 1.37f;
            // Alpha is the same for a whole band; bands are skipped when it truncates below 4,
            // which happens for env below about 0.054.
            int alpha = (int) (74f * env);
            if (alpha < 4) continue;
            for (int i = 0; i < segs; i++) {
                float a0 = spin + i * 6.2831855f / segs;
                float a1 = spin + (i + 1) * 6.2831855f / segs;
                // Three vertical waves per revolution of ±2.6 blocks travel along the band over
                // time.
                float wave0 = Mth.sin(a0 * 3.0f + timeSec * 1.4f + b) * 2.6f;
                float wave1 = Mth.sin(a1 * 3.0f + timeSec * 1.4f + b) * 2.6f;
                // Per-vertex brightness varies between 45% and 100% with two peaks-and-troughs per
                // revolution.
                float pulse0 = 0.45f + 0.55f * Mth.abs(Mth.sin(a0 * 2.0f + b * 1.1f));
                float pulse1 = 0.45f + 0.55f * Mth.abs(Mth.sin(a1 * 2.0f + b * 1.1f));
                float c0 = Mth.cos(a0);
                float s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1);
                float s1 = Mth.sin(a1);
                float x0 = (float) tcLocal.x + c0 * radius;
                float y0 = (float) tcLocal.y + baseY + wave0;
                float z0 = (float) tcLocal.z + s0 * radius;
                float x1 = (float) tcLocal.x + c1 * radius;
                float y1 = (float) tcLocal.y + baseY + wave1;
                float z1 = (float) tcLocal.z + s1 * radius;
                int aA = (int) (alpha * pulse0);
                int aB = (int) (alpha * pulse1);
                // 底缘（透明）
                EmiyaVfxPrimitives.putV(vc, pose, norm, x0, y0 - halfH, z0, 0.5f, 0f, 255, 198, 68, 0,
                    -c0, 0f, -s0);
                EmiyaVfxPrimitives.putV(vc, pose, norm, x1, y1 - halfH, z1, 0.5f, 0f, 255, 198, 68, 0,
                    -c1, 0f, -s1);
                // 亮芯
                EmiyaVfxPrimitives.putV(vc, pose, norm, x1, y1, z1, 0.5f, 0.5f, 255, 236, 152, aB,
                    -c1, 0f, -s1);
                EmiyaVfxPrimitives.putV(vc, pose, norm, x0, y0, z0, 0.5f, 0.5f, 255, 236, 152, aA,
                    -c0, 0f, -s0);
                EmiyaVfxPrimitives.putV(vc, pose, norm, x0, y0, z0, 0.5f, 0.5f, 255, 236, 152, aA,
                    -c0, 0f, -s0);
                EmiyaVfxPrimitives.putV(vc, pose, norm, x1, y1, z1, 0.5f, 0.5f, 255, 236, 152, aB,
                    -c1, 0f, -s1);
                // 顶缘（透明）
                EmiyaVfxPrimitives.putV(vc, pose, norm, x1, y1 + halfH, z1, 0.5f, 1f, 255, 184, 54, 0,
                    -c1, 0f, -s1);
                EmiyaVfxPrimitives.putV(vc, pose, norm, x0, y0 + halfH, z0, 0.5f, 1f, 255, 184, 54, 0,
                    -c0, 0f, -s0);
            }
        }
    }

    /** 落点焰柱：底粗、中收、顶部散开的扭转圆柱，外加白亮内芯。 */
    private static void emitSculptedFlamePillar(
        VertexConsumer vc,
        Matrix4f pose,
        Matrix3f norm,
        Vec3 base,
        float radius,
        float height,
        float timeSec,
        float phase,
        float env,
        boolean colossal
    ) {
        // A twisted, flared tube: the bottom ring is 1.32·radius, the waist 0.72·radius at 42% of
        // height, and the top 1.18·radius. The waist is rotated 0.45 rad ahead of the bottom and
        // top, which gives the twist. Alpha goes 185·env at the base, 132·env at the waist and 0
        // at the top.
        int segs = colossal ? 14 : 10;
        float twist = timeSec * 1.8f + phase;
        float bx = (float) base.x;
        float by = (float) base.y;
        float bz = (float) base.z;
        int aBase = (int) (185f * env);
        int aMid = (int) (132f * env);
        int aTip = 0;
        float yMid = height * 0.42f;
        float rBot = radius * 1.32f;
        float rMid = radius * 0.72f;
        float rTop = radius * 1.18f;
        for (int i = 0; i < segs; i++) {
            float a0 = twist + i * 6.2831855f / segs;
            float a1 = twist + (i + 1) * 6.2831855f / segs;
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            float ct0 = Mth.cos(a0 + 0.45f);
            float st0 = Mth.sin(a0 + 0.45f);
            float ct1 = Mth.cos(a1 + 0.45f);
            float st1 = Mth.sin(a1 + 0.45f);
            float midR = rMid;
            // 下段（底粗）
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c0 * rBot, by, bz + s0 * rBot, 0f, 0f,
                255, 168, 42, aBase, c0, 0.2f, s0);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c1 * rBot, by, bz + s1 * rBot, 1f, 0f,
                255, 168, 42, aBase, c1, 0.2f, s1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + ct1 * midR, by + yMid, bz + st1 * midR, 1f, 0.5f,
                255, 224, 112, aMid, ct1, 0.1f, st1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + ct0 * midR, by + yMid, bz + st0 * midR, 0f, 0.5f,
                255, 224, 112, aMid, ct0, 0.1f, st0);
            // 上段（顶部淡出）
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + ct0 * midR, by + yMid, bz + st0 * midR, 0f, 0.5f,
                255, 224, 112, aMid, ct0, 0.1f, st0);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + ct1 * midR, by + yMid, bz + st1 * midR, 1f, 0.5f,
                255, 224, 112, aMid, ct1, 0.1f, st1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c1 * rTop, by + height, bz + s1 * rTop, 1f, 1f,
                255, 244, 178, aTip, c1, 0.35f, s1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c0 * rTop, by + height, bz + s0 * rTop, 0f, 1f,
                255, 244, 178, aTip, c0, 0.35f, s0);
        }
        // 内芯高光条（白炽）
        float rCore = radius * 0.42f;
        // Core of 8 quads rotating 1.3× faster in the opposite direction. It tapers to 25% radius
        // at 85% of the height, fading from 235·env to 0.
        int aCore = (int) (235f * env);
        for (int i = 0; i < 8; i++) {
            float a0 = -twist * 1.3f + i * 6.2831855f / 8.0f;
            float a1 = -twist * 1.3f + (i + 1) * 6.2831855f / 8.0f;
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c0 * rCore, by, bz + s0 * rCore, 0f, 0f,
                255, 252, 232, aCore, c0, 0f, s0);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c1 * rCore, by, bz + s1 * rCore, 1f, 0f,
                255, 252, 232, aCore, c1, 0f, s1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c1 * (rCore * 0.25f), by + height * 0.85f, bz + s1 * (rCore * 0.25f),
                1f, 1f, 255, 246, 204, 0, c1, 0.2f, s1);
            EmiyaVfxPrimitives.putV(vc, pose, norm, bx + c0 * (rCore * 0.25f), by + height * 0.85f, bz + s0 * (rCore * 0.25f),
                0f, 1f, 255, 246, 204, 0, c0, 0.2f, s0);
        }
        // Colossal pillars also get a horizontal bevelled ring of radius 2.15·radius at 24% of the
        // pillar height.
        if (colossal) {
            EmiyaVfxPrimitives.emit3DBeveledBandRing(vc, pose, norm,
                base.add(0, height * 0.24, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                radius * 2.15f, 0.85f, 0.42f, 18, 255, 232, 134, (int) (185f * env));
        }
    }

    /** 天顶穹顶：扩张的半球网 + 三层错峰扩张的冲击环。 */
    private static void emitZenithCataclysmDome(
        VertexConsumer vc,
        Matrix4f pose,
        Matrix3f norm,
        Vec3 center,
        float p,
        float env,
        float timeSec
    ) {
        // Dome envelope below 0.02 draws nothing, including the rings.
        if (env <= 0.02f) return;
        // 半球网
        float ease = 1f - (float) Math.pow(1f - p, 2.6f);
        // Both dome size values ease out with power 2.6, from 6 to 50 wide and 5 to 38 high, so
        // the mesh is a flattened half-ellipsoid rather than a true hemisphere.
        float domeR = 6f + ease * 44f;
        float domeH = 5f + ease * 33f;
        int rings = 7;
        int segs = 24;
        float cx = (float) center.x;
        float cy = (float) center.y;
        float cz = (float) center.z;
        float spin = timeSec * 0.65f;
        for (int r = 0; r < rings; r++) {
            // Seven latitude rings from the horizon (φ = 0) to the top (φ = π/2). Radius follows
            // cos φ and height follows sin φ.
            float phi0 = (float) r / rings * (float) (Math.PI * 0.5);
            float phi1 = (float) (r + 1) / rings * (float) (Math.PI * 0.5);
            float rad0 = domeR * Mth.cos(phi0);
            float rad1 = domeR * Mth.cos(phi1);
            float y0 = cy + domeH * Mth.sin(phi0);
            float y1 = cy + domeH * Mth.sin(phi1);
            // Alpha falls by up to 55% toward the top ring, so the dome is brightest near its
            // base.
            float f0 = (1f - (float) r / rings * 0.55f) * env;
            float f1 = (1f - (float) (r + 1) / rings * 0.55f) * env;
            int a0 = (int) (145f * f0);
            int a1 = (int) (145f * f1);
            for (int i = 0; i < segs; i++) {
                float th0 = spin + i * 6.2831855f / segs;
                float th1 = spin + (i + 1) * 6.2831855f / segs;
                float c0 = Mth.cos(th0);
                float s0 = Mth.sin(th0);
                float c1 = Mth.cos(th1);
                float s1 = Mth.sin(th1);
                EmiyaVfxPrimitives.putV(vc, pose, norm, cx + c0 * rad0, y0, cz + s0 * rad0, 0f, r / (float) rings,
                    255, 210, 88, a0, c0, 0.35f, s0);
                EmiyaVfxPrimitives.putV(vc, pose, norm, cx + c1 * rad0, y0, cz + s1 * rad0, 1f, r / (float) rings,
                    255, 210, 88, a0, c1, 0.35f, s1);
                EmiyaVfxPrimitives.putV(vc, pose, norm, cx + c1 * rad1, y1, cz + s1 * rad1, 1f, (r + 1) / (float) rings,
                    255, 246, 194, a1, c1, 0.55f, s1);
                EmiyaVfxPrimitives.putV(vc, pose, norm, cx + c0 * rad1, y1, cz + s0 * rad1, 0f, (r + 1) / (float) rings,
                    255, 246, 194, a1, c0, 0.55f, s0);
            }
        }
        // 三层冲击环（错峰扩张）
        Vec3 axU = new Vec3(1, 0, 0);
        Vec3 axV = new Vec3(0, 0, 1);
        Vec3 axW = new Vec3(0, 1, 0);
        for (int k = 0; k < 3; k++) {
            // Each ring starts 0.11 later in p and expands over 0.78 of the dome's progress. It is
            // skipped at its very start and end.
            float rp = Mth.clamp((p - k * 0.11f) / 0.78f, 0f, 1f);
            if (rp <= 0.01f || rp >= 0.99f) continue;
            float rEase = 1f - (1f - rp) * (1f - rp);
            float rFade = (1f - rp) * env;
            // Later rings end smaller (46, 39.5, 33 blocks), sit higher (1.2, 5, 8.8 blocks, plus
            // up to 4.5 as they expand) and are thinner.
            float ringR = 4f + rEase * (46f - k * 6.5f);
            EmiyaVfxPrimitives.emit3DBeveledBandRing(vc, pose, norm,
                center.add(0, 1.2 + k * 3.8 + rEase * 4.5, 0),
                axU, axV, axW,
                ringR, 1.35f - k * 0.22f, 0.65f, 28,
                255, k == 0 ? 248 : 222, k == 0 ? 198 : 112,
                (int) (215f * rFade));
        }
    }

    /** 地面扩圈一环：快扩慢衰。 */
    private static void emitGroundWave(
        Matrix4f matrix,
        Matrix3f normals,
        VertexConsumer sc,
        float cx,
        float cy,
        float cz,
        double t,
        double startSec,
        double durSec,
        float startR,
        float endR,
        int peakAlpha
    ) {
        // Nothing is drawn outside [startSec, startSec + durSec]. At p 0.5, ease is 1 − 0.5^2.6 ≈
        // 0.835 and fade is 0.5·0.825 ≈ 0.41, so the radius is already 83.5% of the way to endR.
        if (t < startSec || t > startSec + durSec) return;
        float p = (float) ((t - startSec) / durSec);
        float ease = 1f - (float) Math.pow(1f - p, 2.6f);
        float fade = (1f - p) * (1f - p * 0.35f);
        float r = Mth.lerp(ease, startR, endR);
        GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc,
            cx, cy, cz, 1f, 0f, 0f, 0f, 0f, 1f,
            r, r, p * 0.85f, 255, 236, 158, (int) (peakAlpha * fade));
    }

    /**
     * Piecewise opening curve that is continuous at both joins. For raw < 0.56 it is a cubic
     * ease-out from 0.18 up to 1.12. After that it is a smoothstep back down to exactly 1 at raw =
     * 1. For example, raw 0 gives 0.18, raw 0.56 gives 1.12, raw 0.78 gives 1.06.
     */
    private static float openElastic(float raw) {
        if (raw >= 1f) return 1f;
        if (raw < 0.56f) {
            float t = raw / 0.56f;
            return 0.18f + 0.94f * (1f - (1f - t) * (1f - t) * (1f - t));
        }
        float t = (raw - 0.56f) / 0.44f;
        return 1.12f - 0.12f * (t * t * (3f - 2f * t));
    }

    /**
     * The constructor is column-major, so side, axis and normal become columns. Local X, Y and Z
     * map to them in that order. setFromNormalized expects an orthonormal matrix.
     */
    private static Quaternionf basis(Vec3 axis, Vec3 side, Vec3 normal) {
        Matrix3f m = new Matrix3f(
            (float) side.x, (float) side.y, (float) side.z,
            (float) axis.x, (float) axis.y, (float) axis.z,
            (float) normal.x, (float) normal.y, (float) normal.z);
        return new Quaternionf().setFromNormalized(m);
    }

    /**
     * Hermite smoothstep of t between a and b, clamped to 0–1. If b ≤ a it returns 1. Halfway
     * between a and b it gives 0.5; a quarter of the way gives 0.156.
     */
    private static float smooth(double t, double a, double b) {
        if (b <= a) return 1f;
        double x = Mth.clamp((t - a) / (b - a), 0.0D, 1.0D);
        return (float) (x * x * (3.0D - 2.0D * x));
    }
}
