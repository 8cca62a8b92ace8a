/*
 * Draws Rho Aias shield visuals in world space for the shields held in the client state, each
 * centred 1.32 blocks above its caster and facing along the shield's smoothed normal.
 * renderForwardGlsl builds an orthonormal (U, V, N) basis for each shield, opens a material
 * context, translates the pose to the anchor, and hands off to renderShieldAtomic. That method
 * plays an age-driven timeline: opening arcs and cross, then petals and seven parabolic crystal
 * layers, damage cracks, hit, shatter and backlash effects, or a shrinking ring set while
 * dissipating. Batches are ended in sequence so later passes draw over earlier ones; FRAME_UP is
 * shared scratch refilled for each shield.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 渲染层 (RENDERING): Rho Aias 护盾的世界渲染。
 */
public final class RhoAiasWorldRenderer {
    private RhoAiasWorldRenderer() {
    }

    /**
     * PETAL_TEX is bound twice per shield, once translucent and once additive. DISC_TEX and
     * CRACK_TEX are mapped onto the same parabolic disc mesh. GLOW_TEX and STAR_TEX go on flat
     * quads lying in the U/V plane.
     */
    private static final ResourceLocation PETAL_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_rho_aias_petal.png");
    private static final ResourceLocation DISC_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_rho_aias_disc.png");
    private static final ResourceLocation CRACK_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/emiya_rho_aias_crack.png");
    private static final ResourceLocation GLOW_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");
    private static final ResourceLocation STAR_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/gob_star_flare.png");

    // 复用的帧内法线缓存，由 extractUpNormal 填充
    private static final Vector3f FRAME_UP = new Vector3f(0.0F, 1.0F, 0.0F);

    /**
     * Reports whether any shield visual exists at all, the same test renderForwardGlsl uses to
     * bail out early; it does not check whether the casters are loaded.
     */
    public static boolean isForwardActive() {
        return !ClientRhoAiasState.getAll().isEmpty();
    }

    /**
     * 兼容渲染钩子（空实现），实际绘制由 renderForwardGlsl 完成。
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
    }

    // ==========================================================================
    //  FORWARD GLSL 管线
    // ==========================================================================

    private static final double[] LAYER_CHIME_TIMES = {
            9.14, 9.06, 8.98, 8.90, 8.82, 8.66, 7.82
    };

    /**
     * Requires a client level, and shields whose caster UUID is not found in it are skipped for
     * that frame. For each remaining shield it derives the anchor and basis and wraps the draw in
     * a material context; the final endBatch flushes anything still pending in the shared buffer
     * source.
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos) {
        if (ClientRhoAiasState.getAll().isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Interpolated tick fraction, so the caster position follows smoothly between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        boolean shaders = false;

        MultiBufferSource.BufferSource buf = ShaderCompatRenderTypes.worldImmediateBufferSource();
        // fpSelf below marks the local player's own shield seen in first person, which later thins
        // the disc centres, the petals and the core so they do not cover the view.
        boolean localFirstPerson = mc.options.getCameraType().isFirstPerson();

        for (ClientRhoAiasState.ShieldVisual vis : ClientRhoAiasState.getAll()) {
            Player caster = mc.level.getPlayerByUUID(vis.casterId);
            if (caster == null) continue;
            boolean fpSelf = localFirstPerson && mc.player != null && mc.player.getUUID().equals(vis.casterId);

            Vec3 playerPos = caster.getPosition(partialTick);
            // The anchor sits 1.32 blocks above the caster's feet; every shield offset below is
            // measured along N, U and V from this point.
            Vec3 anchor = playerPos.add(0.0D, 1.32D, 0.0D);

            Vec3 N = vis.smoothNormal;
            // When N is within about 23 degrees of vertical (|y| > 0.92), the world up axis is
            // nearly parallel to it and the cross product would be tiny, so the X axis is used as
            // the reference instead. U = ref × N and V = N × U then form a basis with N, both
            // normalized.
            Vec3 upRef = Math.abs(N.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
            Vec3 U = upRef.cross(N).normalize();
            Vec3 V = N.cross(U).normalize();

            // Dissolve rises from 0 to 1 over 0.68 s of dissipation, so 0.34 s gives 0.5; shields
            // that are not dissipating pass 0.
            float dissolve = vis.dissipating ? Mth.clamp((float) (vis.dissipateAgeSec / 0.68D), 0f, 1f) : 0f;
            AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.RHO_AIAS, (float) vis.ageSec, camPos, N, 0.55f, dissolve);
            // endForwardContext sits in finally so the context opened above is closed even if
            // drawing throws.
            try {
                pose.pushPose();
                // The pose is moved to anchor minus camera, so all geometry below is built in
                // anchor-relative coordinates; the camera position is used again only for the disc
                // Fresnel term.
                pose.translate(anchor.x - camPos.x, anchor.y - camPos.y, anchor.z - camPos.z);
                renderShieldAtomic(pose.last().pose(), pose.last().normal(), buf, vis, anchor, camPos, U, V, N, shaders, fpSelf);
                pose.popPose();
            } finally {
                AnimeEnergyMaterial.endForwardContext();
            }
        }

        buf.endBatch();
    }

    // ==========================================================================
    //  SHIELD ATOMIC RENDER (激活开场 -> 花瓣与水晶层 -> 受击/碎裂 -> 消散)
    // ==========================================================================

    private static void renderShieldAtomic(Matrix4f mat, Matrix3f norm, MultiBufferSource.BufferSource buf,
                                           ClientRhoAiasState.ShieldVisual vis, Vec3 anchor, Vec3 camPos, Vec3 U, Vec3 V, Vec3 N,
                                           boolean shaders, boolean fpSelf) {
        // tShift is the clock for staged effects; without a full chant it starts 3.94 s ahead,
        // skipping most of the opening. For example, t = 2 without a full chant gives tShift 5.94,
        // already in the third opening stage with the petals partly open. Continuous motion such
        // as spin, pulses and jitter still uses raw t.
        double t = vis.ageSec;
        double tShift = vis.fullChant ? t : (t + 3.94D);
        // FRAME_UP is shared static scratch, so its components are copied into locals at once and
        // passed to the ring, slit and sphere helpers.
        ShaderCompatRenderTypes.extractUpNormal(norm, FRAME_UP);
        float fnx = FRAME_UP.x;
        float fny = FRAME_UP.y;
        float fnz = FRAME_UP.z;

        if (vis.dissipating) {
            // Dissipation uses its own 0.7 s span, and shrink scales the radii, widths and alpha
            // of what remains. For example, dissipateAgeSec 0.35 gives shrink 0.5, so the outer
            // ring has radius 1.275 and width 0.19.
            float u = Mth.clamp((float) (vis.dissipateAgeSec / 0.7D), 0f, 1f);
            float shrink = 1f - u;

            // Translucent shard cores are drawn and their batch ended before the additive layer,
            // so the glints land on top of them.
            if (!vis.shards.isEmpty()) {
                RenderType trRt = ShaderCompatRenderTypes.translucentSolid();
                emitShardCores(buf.getBuffer(trRt), mat, norm, vis, U, V, N);
                buf.endBatch(trRt);
            }
            RenderType addRt = ShaderCompatRenderTypes.additiveSolid();
            VertexConsumer svc = buf.getBuffer(addRt);
            // Below shrink 0.02, after about 0.686 s, the rings, the slit and the glow and star
            // quads are skipped, while shard glints keep drawing until the shards themselves fade.
            if (shrink > 0.02f) {
                // 消散时收缩的外环与横向光缝
                ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, N.scale(1.16D), N, 2.55D * shrink, 0.28D * shrink + 0.05D, 48, 0.98f, 0.88f, 1.0f, (shaders ? 0.76f : 0.96f) * shrink);
                ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, N.scale(1.26D), N, 1.7D * shrink, 0.24D * shrink + 0.04D, 40, 0.94f, 0.44f, 1.0f, (shaders ? 0.7f : 0.9f) * shrink);
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, N.scale(1.15D), U, V, 2.2D * shrink, 0.14D * shrink, 1.0f, 0.82f, 1.0f, (shaders ? 0.8f : 0.96f) * shrink);
            }
            emitShardGlints(svc, mat, norm, vis, U, V, N, shaders);
            ShaderCompatRenderTypes.flushWorldAdditive(buf, addRt, shaders ? 2 : 1);
            if (shrink > 0.02f) {
                RenderType gRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
                emitBasisQuad(buf.getBuffer(gRt), mat, norm, U, V, N, 1.12f, 1.55f * shrink, 244, 134, 255, Math.round((shaders ? 165 : 220) * shrink));
                buf.endBatch(gRt);
                RenderType sRt = ShaderCompatRenderTypes.additiveTexture(STAR_TEX);
                emitBasisQuad(buf.getBuffer(sRt), mat, norm, U, V, N, 1.14f, 1.25f * shrink, 255, 240, 255, Math.round((shaders ? 180 : 235) * shrink));
                buf.endBatch(sRt);
            }
            // Dissipating shields return here, so petals, discs, cracks and hit effects never draw
            // during dissipation.
            return;
        }

        // 花瓣展开缩放：tShift 自 5.65s 起 1.3s 内展开，带轻微回弹
        float flowerScale = Mth.clamp((float) ((tShift - 5.65D) / 1.30D), 0f, 1f);
        // Ease-out 1-(1-s)² plus a 0.085·sin(πs) bump. At s = 0.5 this gives 0.835 and flowerR ≈
        // 2.37; at s = 0.9 it briefly exceeds 1 (about 1.016) before settling at exactly 1.
        float flowerSpring = flowerScale < 1f ? (1f - (1f - flowerScale) * (1f - flowerScale) + 0.085f * Mth.sin(flowerScale * (float) Math.PI)) : 1f;
        float flowerR = 2.84f * flowerSpring;
        // Petals unwind 48 degrees while they open, plus a slow ±3.2 degree sway driven by raw t.
        float flowerSpin = (float) Math.toRadians(48f * (1f - flowerScale) + Math.sin(t * 0.58D) * 3.2D);

        // 层状态与受击反馈
        int frontMostActive = 8 - vis.layersRemaining;
        float hitAge = (float) (t - vis.lastHitSec);
        float shatterAge = (float) (t - vis.lastShatterSec);
        // Half-sine recoil over 0.25 s after a hit, peaking at 0.115 at 0.125 s; computeLayerZ
        // subtracts it from the front layer, pulling that layer toward the caster.
        float hitRecoil = (hitAge >= 0f && hitAge < 0.25f) ? Mth.sin(hitAge / 0.25f * (float) Math.PI) * 0.115f : 0f;
        // Critical state is the last layer left, or the current layer at or below a quarter of its
        // HP; it adds a fast z tremor to the front layer.
        boolean critJitter = vis.layersRemaining <= 1 || vis.currentLayerHpFrac <= 0.25f;

        float fpCenterFade = fpSelf ? 0.36f : 1.0f;

        // 花瓣半透明底层
        if (flowerScale > 0.01f) {
            RenderType ptRt = ShaderCompatRenderTypes.translucentEmissiveTexture(PETAL_TEX);
            VertexConsumer pvc = buf.getBuffer(ptRt);
            emitSevenCurvedPetals(pvc, mat, norm, vis, U, V, N, 1.18f, flowerR, flowerSpin, false, fpSelf ? 0.52f : 0.9f);
            buf.endBatch(ptRt);
        }

        // 水晶盘体本底
        RenderType dcRt = ShaderCompatRenderTypes.translucentEmissiveTexture(DISC_TEX);
        VertexConsumer dvc = buf.getBuffer(dcRt);
        // Discs are drawn from layer 7 outward to the front-most surviving layer. Each layer pops
        // in over 0.22 s from its entry in LAYER_CHIME_TIMES, which runs from 7.82 s for layer 7
        // to 9.14 s for layer 1, so inner layers appear first. For example, at tShift 7.93 layer 7
        // has pop 0.5 and radius 2.858 × 0.64 ≈ 1.83.
        for (int k = 7; k >= frontMostActive; k--) {
            float pop = Mth.clamp((float) ((tShift - LAYER_CHIME_TIMES[k - 1]) / 0.22D), 0f, 1f);
            if (pop <= 0.01f) continue;

            float zRim = computeLayerZ(k, pop, t, frontMostActive, hitRecoil, critJitter);
            float radius = computeLayerRadius(k) * Mth.lerp(pop, 0.28f, 1.0f);
            float sagitta = computeLayerSagitta(k) * pop;

            // The front layer and the innermost layer get stronger alpha than the layers between
            // them.
            float baseAlpha = k == frontMostActive || k == 7 ? 0.56f : 0.36f;
            baseAlpha *= fpCenterFade;
            // A per-layer phase offset of 0.52 staggers the texture rotation from layer to layer.
            emitParabolicCrystalDisc(dvc, mat, norm, anchor, camPos, U, V, N, zRim, radius, sagitta, baseAlpha, (float) t + k * 0.52f, false, fpSelf);
        }
        buf.endBatch(dcRt);

        // 碎片实体
        if (!vis.shards.isEmpty()) {
            RenderType trRt = ShaderCompatRenderTypes.translucentSolid();
            emitShardCores(buf.getBuffer(trRt), mat, norm, vis, U, V, N);
            buf.endBatch(trRt);
        }

        // 花瓣叠加高光层
        if (flowerScale > 0.01f) {
            RenderType paRt = ShaderCompatRenderTypes.additiveTexture(PETAL_TEX);
            VertexConsumer pavc = buf.getBuffer(paRt);
            emitSevenCurvedPetals(pavc, mat, norm, vis, U, V, N, 1.195f, flowerR * 1.025f, flowerSpin, true, (shaders ? 0.32f : 0.5f) * (fpSelf ? 0.45f : 1.0f));
            buf.endBatch(paRt);
        }

        // 当前层受损时的裂纹贴图
        if (vis.layersRemaining > 0 && vis.currentLayerHpFrac <= 0.68f) {
            float pop = Mth.clamp((float) ((tShift - LAYER_CHIME_TIMES[frontMostActive - 1]) / 0.22D), 0f, 1f);
            if (pop > 0.05f) {
                float zRim = computeLayerZ(frontMostActive, pop, t, frontMostActive, hitRecoil, critJitter);
                float radius = computeLayerRadius(frontMostActive) * Mth.lerp(pop, 0.28f, 1.0f);
                float sagitta = computeLayerSagitta(frontMostActive) * pop;

                float crackA = Mth.clamp((0.7f - vis.currentLayerHpFrac) / 0.52f, 0.32f, 1f);
                RenderType crRt = ShaderCompatRenderTypes.additiveTexture(CRACK_TEX);
                // Offsets of +0.015 in z, 0.97 in radius and +0.01 in sagitta keep the crack mesh
                // just in front of and inside the disc beneath it.
                emitParabolicCrystalDisc(buf.getBuffer(crRt), mat, norm, anchor, camPos, U, V, N, zRim + 0.015f, radius * 0.97f, sagitta + 0.01f, (shaders ? 0.78f : 0.96f) * crackA, 0f, true, false);
                ShaderCompatRenderTypes.flushWorldAdditive(buf, crRt, shaders ? 2 : 1);
            }
        }

        // 1. 基础附加混合构成
        RenderType addRt = ShaderCompatRenderTypes.additiveSolid();
        VertexConsumer svc = buf.getBuffer(addRt);

        // 激活开场：旋转羽化弧
        if (tShift < 3.3D) {
            // Four quarter-spaced arcs fade in over 0.65 s and spin at 1.4 rad/s, with a radius
            // that breathes at 0.64 ± 0.12.
            float chEnv = Mth.clamp((float) (tShift / 0.65D), 0f, 1f);
            float spin = (float) (t * 1.4D);
            int ca = Math.round((shaders ? 160 : 215) * chEnv);
            for (int arc = 0; arc < 4; arc++) {
                float a0 = spin + arc * ((float) Math.PI * 0.5f) + 0.16f;
                EmiyaVfxPrimitives.emitFeatheredArc(svc, mat, norm, N.scale(1.06D), U, V, 0.64f + 0.12f * Mth.sin((float) (t * 4.5D)), 0.045f, a0, a0 + 1.15f, 14, 246, 224, 142, ca);
            }
        } else if (tShift < 4.95D) {
            // 收缩的十字光与倾斜光环
            float b1 = Mth.clamp((float) ((tShift - 3.3D) / 1.65D), 0f, 1f);
            // Over 1.65 s the cross shrinks from radius 2.08 to 0.28 while its alpha drops by at
            // most 16%. For example, tShift 4.125 gives b1 0.5 and crossR 1.18.
            float crossR = Mth.lerp(b1, 2.08f, 0.28f);
            float spin = (float) (t * 1.6D);
            int ca = Math.round((shaders ? 205 : 250) * (1f - b1 * 0.16f));

            Vec3 cPos = N.scale(1.08D);
            for (int arc = 0; arc < 4; arc++) {
                float a0 = spin + arc * ((float) Math.PI * 0.5f) + 0.18f;
                EmiyaVfxPrimitives.emitFeatheredArc(svc, mat, norm, cPos, U, V, crossR, 0.068f, a0, a0 + 1.12f, 16, 252, 232, 148, ca);
            }
            // The normalized sum and difference of U and V make the two slits form an X rotated 45
            // degrees from the basis axes.
            Vec3 diag1 = U.add(V).normalize();
            Vec3 diag2 = U.subtract(V).normalize();
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, cPos, diag1, diag2, crossR * 1.18D, 0.055D, 1.0f, 0.92f, 0.62f, shaders ? 0.84f : 0.98f);
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, cPos, diag2, diag1, crossR * 1.18D, 0.055D, 1.0f, 0.92f, 0.62f, shaders ? 0.84f : 0.98f);

            // The tilted rings and the sphere appear only after the cross has gone 35% of the way
            // through its shrink. orbA then runs from 0 to 1 over the rest, shrinking the rings
            // while brightening them.
            if (b1 > 0.35f) {
                float orbA = Mth.clamp((b1 - 0.35f) / 0.65f, 0f, 1f);
                Vec3 tiltN1 = N.scale(0.55D).add(U.scale(0.65D)).add(V.scale(0.52D)).normalize();
                Vec3 tiltN2 = N.scale(0.55D).add(U.scale(-0.58D)).add(V.scale(0.60D)).normalize();
                ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, cPos, tiltN1, Mth.lerp(orbA, 1.85D, 0.72D), 0.095D, 44, 0.92f, 0.62f, 1.0f, (shaders ? 0.78f : 0.96f) * orbA);
                ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, cPos, tiltN2, Mth.lerp(orbA, 1.55D, 0.56D), 0.075D, 40, 1.0f, 0.96f, 1.0f, (shaders ? 0.72f : 0.9f) * orbA);
                ShaderCompatRenderTypes.drawSphere(svc, mat, fnx, fny, fnz, cPos, 0.24D + 0.22D * orbA, 14, 18, 1.0f, 0.78f, 0.28f, (shaders ? 0.68f : 0.9f) * orbA);
            }
        } else if (tShift < 6.0D) {
            // The final opening stage lasts 1.05 s. A ring shrinks from 1.75 to 0.42 while seven
            // radial slits grow in length from 0.45 to 2.5, each centred half its length out from
            // the core. They use flowerSpin, so they line up with the petals.
            float b2 = Mth.clamp((float) ((tShift - 4.95D) / 1.05D), 0f, 1f);
            Vec3 cPos = N.scale(1.09D);
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, cPos, N, Mth.lerp(b2, 1.75D, 0.42D), 0.16D, 44, 0.98f, 0.48f, 1.0f, shaders ? 0.84f : 0.98f);
            for (int p = 0; p < 7; p++) {
                float a = flowerSpin + p * (2f * (float) Math.PI / 7f);
                Vec3 rDir = U.scale(Mth.cos(a)).add(V.scale(Mth.sin(a)));
                Vec3 tDir = U.scale(-Mth.sin(a)).add(V.scale(Mth.cos(a)));
                double len = 0.45D + 2.05D * b2;
                ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, cPos.add(rDir.scale(len * 0.5D)), rDir, tDir, len * 0.55D, 0.085D, 1.0f, 0.96f, 0.86f, (shaders ? 0.86f : 0.98f) * (1f - b2 * 0.25f));
            }
        }

        // 花瓣展开时的扩散冲击环
        if (tShift >= 5.7D && tShift <= 7.15D) {
            // The shockwave expands from 0.45 to 3.65 over 1.45 s, starting just after the petals
            // begin opening at 5.65. It fades linearly and thins to 45% of its starting width.
            float bw = Mth.clamp((float) ((tShift - 5.7D) / 1.45D), 0f, 1f);
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, N.scale(1.12D), N, Mth.lerp(bw, 0.45D, 3.65D), 0.34D * (1D - bw * 0.55D), 52, 1.0f, 0.72f, 0.98f, (shaders ? 0.82f : 0.98f) * (1f - bw));
        }

        // 花心核、放射纹、花瓣电弧与漂浮光点
        if (flowerScale > 0.18f) {
            // veinEnv ramps the core details in as flowerScale goes from 0.18 to 1.
            float veinEnv = Mth.clamp((flowerScale - 0.18f) / 0.82f, 0f, 1f);
            Vec3 corePos = N.scale(1.22D);
            float pulse = 0.88f + 0.12f * Mth.sin((float) (t * 5.2D));

            // In first person on the caster's own shield, the core sphere is omitted and the slits
            // and spokes drop to 35% alpha.
            float coreAlphaScale = fpSelf ? 0.35f : 1.0f;

            if (!fpSelf) {
                ShaderCompatRenderTypes.drawSphere(svc, mat, fnx, fny, fnz, corePos, 0.26D * pulse * veinEnv, 12, 16, 1.0f, 0.86f, 0.42f, (shaders ? 0.62f : 0.86f) * veinEnv);
            }
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, corePos, U, V, flowerR * 0.44D * pulse, 0.10D, 1.0f, 0.92f, 0.66f, (shaders ? 0.64f : 0.86f) * veinEnv * coreAlphaScale);
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, corePos, V, U, flowerR * 0.44D * pulse, 0.10D, 1.0f, 0.92f, 0.66f, (shaders ? 0.64f : 0.86f) * veinEnv * coreAlphaScale);

            // Fourteen spokes alternate long (0.34·flowerR) and short (0.24·flowerR), each
            // flickering ±12% at its own phase.
            for (int c = 0; c < 14; c++) {
                float ca = flowerSpin * 1.3f + c * (2f * (float) Math.PI / 14f);
                float jagLen = flowerR * (c % 2 == 0 ? 0.34f : 0.24f) * (0.88f + 0.12f * Mth.sin((float) (t * 11.0D + c * 2.1D)));
                Vec3 rDir = U.scale(Mth.cos(ca)).add(V.scale(Mth.sin(ca)));
                Vec3 tDir = U.scale(-Mth.sin(ca)).add(V.scale(Mth.cos(ca)));

                ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, corePos.add(N.scale(0.08D)).add(rDir.scale(jagLen * 0.48D)), rDir, tDir, jagLen * 0.56D, c % 2 == 0 ? 0.068D : 0.045D, 1.0f, 0.52f, 0.98f, (shaders ? 0.68f : 0.9f) * veinEnv * coreAlphaScale);
            }

            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, N.scale(1.24D), N, flowerR * 1.03D, 0.26D, 56, 0.78f, 0.28f, 1.0f, (shaders ? 0.34f : 0.52f) * veinEnv);

            for (int p = 0; p < 7; p++) {
                // Same burn rule as emitSevenCurvedPetals: a petal's arc stops once the petal has
                // been burning for 0.45 s, and a negative petalBurnSec means the petal is not
                // burned.
                if (vis.petalBurnSec[p] >= 0.0D && (vis.ageSec - vis.petalBurnSec[p]) >= 0.45D) continue;
                float a = flowerSpin + p * (2f * (float) Math.PI / 7f);
                Vec3 rDir = U.scale(Mth.cos(a)).add(V.scale(Mth.sin(a)));
                Vec3 vStart = corePos.add(rDir.scale(0.2D));
                Vec3 vEnd = corePos.add(N.scale(0.28D)).add(rDir.scale(flowerR * 0.76D));
                ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz, vStart, vEnd, 0.15D, 6, t * 14.0D + p * 11.3D, 0.028D, true, 1.0f, 0.4f, 0.94f, (shaders ? 0.62f : 0.82f) * veinEnv * (fpSelf ? 0.55f : 1.0f));
            }

            // 漂浮光点
            for (int m = 0; m < 28; m++) {
                float a = m * (2f * (float) Math.PI / 28f) + (float) (t * (0.42D + (m % 3) * 0.16D));
                // (m·37 mod 100)/100 scatters the radii without randomness; m = 1 gives 0.37 and a
                // radius of about flowerR·0.669. m % 5 spreads the motes over five depths from
                // 1.18 to 2.46, and m % 3 picks one of three orbit speeds and sizes.
                float rad = flowerR * (0.44f + 0.62f * ((m * 37 % 100) / 100f));
                float mz = 1.18f + (m % 5) * 0.32f;
                float tw = 0.35f + 0.65f * (0.5f + 0.5f * Mth.sin((float) (t * 6.5D + m * 1.9D)));
                Vec3 mp = N.scale(mz).add(U.scale(Mth.cos(a) * rad)).add(V.scale(Mth.sin(a) * rad));
                ShaderCompatRenderTypes.drawSoftBokehStar(svc, mat, fnx, fny, fnz, mp, 0.055D + (m % 3) * 0.024D, 1.0f, 0.78f, 1.0f, (shaders ? 0.68f : 0.9f) * tw * veinEnv);
            }
        }

        // 各层水晶盘的边缘光环
        for (int k = 7; k >= frontMostActive; k--) {
            float pop = Mth.clamp((float) ((tShift - LAYER_CHIME_TIMES[k - 1]) / 0.22D), 0f, 1f);
            if (pop <= 0.01f) continue;

            float zRim = computeLayerZ(k, pop, t, frontMostActive, hitRecoil, critJitter);
            float radius = computeLayerRadius(k) * Mth.lerp(pop, 0.28f, 1.0f);
            Vec3 ringCenter = N.scale(zRim);

            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, ringCenter, N, radius, k == frontMostActive ? 0.14D : 0.10D, 56, 1.0f, 0.92f, 1.0f, (shaders ? 0.8f : 0.96f) * pop);
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, ringCenter.add(N.scale(0.02D)), N, radius * 0.945D, 0.15D, 48, 0.92f, 0.42f, 1.0f, (shaders ? 0.48f : 0.68f) * pop);

            if (k == frontMostActive || k == 4 || k == 7) {
                EmiyaVfxPrimitives.emit3DBeveledBandRing(svc, mat, norm, ringCenter, U, V, N, radius, 0.036f, 0.052f, 52, 250, 228, 255, Math.round((shaders ? 180 : 234) * pop));
            }
        }

        // 当前层受损时从中心向外的裂纹电弧
        if (vis.layersRemaining > 0 && vis.currentLayerHpFrac <= 0.62f) {
            // These arcs start at 62% HP, a little later than the crack texture at 68%. dmgFrac is
            // (0.65 - hp) / 0.55 clamped to [0.25, 1] and sets both their reach and their
            // brightness.
            float pop = Mth.clamp((float) ((tShift - LAYER_CHIME_TIMES[frontMostActive - 1]) / 0.22D), 0f, 1f);
            if (pop > 0.05f) {
                float zRim = computeLayerZ(frontMostActive, pop, t, frontMostActive, hitRecoil, critJitter);
                float radius = computeLayerRadius(frontMostActive) * Mth.lerp(pop, 0.28f, 1.0f);
                float sagitta = computeLayerSagitta(frontMostActive) * pop;
                float dmgFrac = Mth.clamp((0.65f - vis.currentLayerHpFrac) / 0.55f, 0.25f, 1f);

                // Arcs start just in front of the dome apex (zRim + sagitta) and run to six points
                // 60 degrees apart, with the set rotated 0.45 rad per layer.
                Vec3 epi = N.scale(zRim + sagitta + 0.02D);
                for (int c = 0; c < 6; c++) {
                    float a = c * ((float) Math.PI / 3f) + frontMostActive * 0.45f;
                    float fracR = 0.45f + 0.45f * dmgFrac;
                    // Tip depth follows the disc's parabola z = zRim + sagitta(1 - f²), so the
                    // tips land on the surface. For example, dmgFrac 1 gives fracR 0.9 and a tip
                    // depth of zRim + 0.19·sagitta.
                    float zTip = zRim + sagitta * (1f - (fracR * fracR));
                    Vec3 tip = N.scale(zTip).add(U.scale(Mth.cos(a) * radius * fracR)).add(V.scale(Mth.sin(a) * radius * fracR));

                    // The phase argument here is built only from the layer and arc index, while
                    // the petal arcs feed t into theirs.
                    ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz, epi, tip, 0.14D, 6, frontMostActive * 19.0D + c * 7.7D, 0.024D, true, 1.0f, 0.68f, 1.0f, (shaders ? 0.74f : 0.94f) * dmgFrac);
                }
            }
        }

        // 受击冲击环与火花
        if (hitAge >= 0f && hitAge < 0.48f && vis.layersRemaining > 0) {
            float hu = hitAge / 0.48f, hf = 1f - hu;
            float zFront = computeLayerZ(frontMostActive, 1.0f, t, frontMostActive, hitRecoil, critJitter) + computeLayerSagitta(frontMostActive) + 0.04f;
            Vec3 hitC = N.scale(zFront);
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, hitC, N, 0.18D + hu * 1.48D, 0.22D * (1D - hu * 0.45D), 44, 1.0f, 0.94f, 1.0f, (shaders ? 0.86f : 1.0f) * hf);
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, hitC.add(N.scale(0.03D)), N, 0.10D + hu * 1.08D, 0.18D, 36, 0.96f, 0.44f, 1.0f, (shaders ? 0.74f : 0.92f) * hf);
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, hitC.add(N.scale(0.05D)), N, 0.06D + hu * 0.72D, 0.14D, 32, 0.48f, 0.90f, 1.0f, (shaders ? 0.62f : 0.82f) * hf);
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, hitC, U, V, 1.45D * hf, 0.12D * hf, 1.0f, 0.86f, 1.0f, (shaders ? 0.88f : 1.0f) * hf);
            ShaderCompatRenderTypes.drawSharpLensSlit(svc, mat, fnx, fny, fnz, hitC, V, U, 1.10D * hf, 0.09D * hf, 1.0f, 0.76f, 1.0f, (shaders ? 0.80f : 0.96f) * hf);
            for (int s = 0; s < 16; s++) {
                // Sixteen sparks sit 22.5 degrees apart, and the lastHitSec term rotates the whole
                // fan differently for each hit; every fourth spark is cyan.
                float a = s * (float) Math.PI * 0.125f + (float) (vis.lastHitSec * 3.7);
                // r0 moves outward with hu, and s % 3 gives three speeds. r1 stays 0.14 + 0.48·hf
                // beyond r0, so the streaks shorten as they fade.
                double r0 = 0.12D + hu * (0.95D + (s % 3) * 0.38D), r1 = r0 + 0.48D * hf + 0.14D;
                Vec3 rDir = U.scale(Mth.cos(a)).add(V.scale(Mth.sin(a)));
                Vec3 p0 = hitC.add(rDir.scale(r0)).add(N.scale(hu * 0.18D)), p1 = hitC.add(rDir.scale(r1)).add(N.scale(-0.18D * hu + 0.1D));
                boolean cyanSpark = s % 4 == 0;
                ShaderCompatRenderTypes.drawSmoothCapsule(svc, mat, fnx, fny, fnz, p0, p1, 0.026D * hf + 0.008D, cyanSpark ? 0.56f : 1.0f, cyanSpark ? 0.92f : 0.74f, 1.0f, (shaders ? 0.82f : 0.98f) * hf);
            }
        }

        // 层碎裂时的扩散环
        if (shatterAge >= 0f && shatterAge < 0.42f) {
            float su = shatterAge / 0.42f;
            float sf = 1f - su;
            // The shatter ring's depth steps back 0.225 per layer past the second. frontMostActive
            // 3 gives 2.255, while 1 and 2 both give 2.48.
            float zBreak = 2.48f - Math.max(0, frontMostActive - 2) * 0.225f;
            ShaderCompatRenderTypes.drawGlowingRing(svc, mat, fnx, fny, fnz, N.scale(zBreak), N, 1.15D + su * 2.65D, 0.36D * sf + 0.06D, 48, 0.68f, 0.94f, 1.0f, (shaders ? 0.88f : 1.0f) * sf);
        }

        // 反噬电弧：3 道电弧，持续 0.72s
        float backlashAge = (float) (t - vis.lastBacklashSec);
        // The shoulder and chest points have no N component, so they lie in the plane through the
        // anchor, while the wrist point sits 0.92 along N. The three arcs feed t at different
        // rates and offsets.
        if (backlashAge >= 0f && backlashAge < 0.72f) {
            float ba = 1f - backlashAge / 0.72f; // 线性衰减
            Vec3 palmAnchor    = N.scale(0.92D).add(U.scale(0.24D)); // 手腕
            Vec3 shoulderAnchor = U.scale(0.36D).add(V.scale(0.12D));  // 肩部
            Vec3 chestAnchor    = U.scale(0.10D).add(V.scale(-0.08D)); // 胸口

            // 主弧：手腕到肩部
            ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz, palmAnchor, shoulderAnchor, 0.18D, 8, t * 26.0, 0.044D, true, 0.42f, 0.88f, 1.0f, (shaders ? 0.84f : 0.98f) * ba);
            // 副弧：手腕到胸口
            ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz, palmAnchor.add(N.scale(0.12D)), chestAnchor, 0.22D, 8, t * 24.0 + 13.7, 0.036D, true, 0.82f, 0.50f, 1.0f, (shaders ? 0.74f : 0.92f) * ba);
            // 肩部向前上方的补弧
            ShaderCompatRenderTypes.drawRefinedLightningArc(svc, mat, fnx, fny, fnz, shoulderAnchor, N.scale(1.15D).add(V.scale(0.32D)), 0.16D, 7, t * 28.0 + 29.1, 0.028D, true, 0.52f, 0.94f, 1.0f, (shaders ? 0.68f : 0.88f) * ba);
        }

        // 碎片高光
        emitShardGlints(svc, mat, norm, vis, U, V, N, shaders);

        // Flushes every additive primitive queued since this buffer was fetched, before the
        // textured glow pass begins.
        ShaderCompatRenderTypes.flushWorldAdditive(buf, addRt, shaders ? 2 : 1);

        // 中心辉光贴图
        RenderType gRt = ShaderCompatRenderTypes.additiveTexture(GLOW_TEX);
        VertexConsumer gvc = buf.getBuffer(gRt);
        // The glow quads follow the same three opening stages as the additive effects above, while
        // the star quad below covers only the middle stage.
        if (tShift < 3.3D) {
            float chEnv = Mth.clamp((float) (tShift / 0.65D), 0f, 1f);
            emitBasisQuad(gvc, mat, norm, U, V, N, 1.07f, 0.48f, 255, 204, 112, Math.round((shaders ? 118 : 158) * chEnv));
        } else if (tShift < 4.95D) {
            float b1 = Mth.clamp((float) ((tShift - 3.3D) / 1.65D), 0f, 1f);
            emitBasisQuad(gvc, mat, norm, U, V, N, 1.09f, 0.72f + 0.56f * b1, 255, 190, 96, shaders ? 175 : 232);
        } else if (tShift < 6.0D) {
            emitBasisQuad(gvc, mat, norm, U, V, N, 1.10f, 1.42f, 252, 162, 244, shaders ? 168 : 225);
        }
        // The flower glow and star flare are hidden in first person on the caster's own shield,
        // and they pulse ±12% at 4.4 rad/s.
        if (flowerScale > 0.01f && !fpSelf) {
            float pulse = 0.88f + 0.12f * Mth.sin((float) (t * 4.4D));
            emitBasisQuad(gvc, mat, norm, U, V, N, 1.20f, flowerR * 0.42f, 255, 240, 186, Math.round((shaders ? 178 : 234) * pulse));
        }
        buf.endBatch(gRt);

        RenderType sRt = ShaderCompatRenderTypes.additiveTexture(STAR_TEX);
        VertexConsumer svc1 = buf.getBuffer(sRt);
        if (tShift >= 3.3D && tShift < 4.95D) {
            float b1 = Mth.clamp((float) ((tShift - 3.3D) / 1.65D), 0f, 1f);
            emitBasisQuad(svc1, mat, norm, U, V, N, 1.12f, 0.56f + 0.46f * b1, 255, 246, 218, shaders ? 185 : 242);
        }
        if (flowerScale > 0.01f && !fpSelf) {
            float pulse = 0.88f + 0.12f * Mth.sin((float) (t * 4.4D));
            emitBasisQuad(svc1, mat, norm, U, V, N, 1.21f, flowerR * 0.34f, 255, 252, 238, Math.round((shaders ? 174 : 228) * pulse));
        }

        // The hit flash lasts 0.44 s, a little shorter than the 0.48 s ring burst. It sits 0.02
        // further out at zFront + 0.06 and shrinks from 1.48 to zero.
        if (hitAge >= 0f && hitAge < 0.44f && vis.layersRemaining > 0) {
            float hu = hitAge / 0.44f;
            float zFront = computeLayerZ(frontMostActive, 1.0f, t, frontMostActive, hitRecoil, critJitter) + computeLayerSagitta(frontMostActive) + 0.06f;
            emitBasisQuad(svc1, mat, norm, U, V, N, zFront, (1f - hu) * 1.48f, 255, 230, 255, Math.round((shaders ? 186 : 238) * (1f - hu)));
        }
        buf.endBatch(sRt);
    }

    // === 各层几何参数 ===
    private static float computeLayerRadius(int k) {
        // Radius grows 0.373 per layer, from 0.62 for layer 1 to 2.858 for layer 7.
        return 0.62f + (k - 1) * 0.373f;
    }

    private static float computeLayerSagitta(int k) {
        // Dome height of each disc, from 0.24 for layer 1 to 0.84 for layer 7.
        return 0.24f + (k - 1) * 0.10f;
    }

    /**
     * Resting depth steps inward 0.24 per layer, from 2.66 for layer 1 to 1.22 for layer 7, so a
     * fully popped layer 4 rests at 1.94. While popping in, a layer slides out from 1.18. All
     * layers bob ±0.018 with a per-layer phase, and only the front layer takes the recoil and the
     * crit tremor of ±0.018 at 60 rad/s.
     */
    private static float computeLayerZ(int k, float pop, double t, int frontMostActive, float hitRecoil, boolean critJitter) {
        float targetZ = 2.66f - (k - 1) * 0.24f;
        float z = Mth.lerp(pop, 1.18f, targetZ) + 0.018f * Mth.sin((float) (t * 3.0D) + k * 0.65f);
        if (k == frontMostActive) {
            z -= hitRecoil;
            if (critJitter) z += Mth.sin((float) (t * 60.0D)) * 0.018f;
        }
        return z;
    }

    /** 七片弧形花瓣；已焚毁的花瓣在 0.45s 内淡出后不再绘制。 */
    private static void emitSevenCurvedPetals(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                              ClientRhoAiasState.ShieldVisual vis,
                                              Vec3 U, Vec3 V, Vec3 N, float z, float maxR, float baseSpin,
                                              boolean additivePass, float baseAlpha) {
        // The seven petals are spaced 2π/7 apart from baseSpin. A burned petal's alpha falls
        // linearly to 0 over 0.45 s, while burnFlare rises and falls as a half sine that peaks at
        // 0.225 s.
        for (int p = 0; p < 7; p++) {
            float alphaMult = 1f;
            float burnFlare = 0f;
            if (vis.petalBurnSec[p] >= 0.0D) {
                float burnAge = (float) (vis.ageSec - vis.petalBurnSec[p]);
                if (burnAge >= 0.45f) continue;
                alphaMult = 1f - burnAge / 0.45f;
                burnFlare = Mth.sin((burnAge / 0.45f) * (float) Math.PI);
            }
            float ang = baseSpin + p * (2f * (float) Math.PI / 7f);
            Vec3 R = U.scale(Mth.cos(ang)).add(V.scale(Mth.sin(ang)));
            Vec3 T = U.scale(-Mth.sin(ang)).add(V.scale(Mth.cos(ang)));

            // Petal width and inner and outer radii all scale with maxR, so the petal shape keeps
            // its proportions as the flower opens.
            float halfW = maxR * 0.485f;
            float rIn = maxR * 0.08f;
            float rOut = maxR * 1.05f;

            int cr = 255;
            // The translucent pass dims green and blue by the flare, while the additive pass keeps
            // a fixed colour and gains up to 0.36 extra alpha instead. For example, baseAlpha 0.9
            // at burnAge 0.225 gives a translucent alpha of round(0.45·255) = 115.
            int cg = additivePass ? 186 : Math.round((0.95f - 0.16f * burnFlare) * 255f);
            int cb = additivePass ? 250 : Math.round((0.99f - 0.20f * burnFlare) * 255f);
            int ca = Math.round((baseAlpha + (additivePass ? 0.36f * burnFlare : 0f)) * alphaMult * 255f);

            EmiyaVfxPrimitives.emitCurvedPetalMesh(vc, mat, norm, N, R, T, z, rIn, rOut, halfW, 0.34f + 0.05f * burnFlare, 0.12f, cr, cg, cb, ca);
        }
    }

    /** 抛物面水晶盘：颜色与透明度随菲涅尔项变化；第一人称自身视角下中心变淡。 */
    private static void emitParabolicCrystalDisc(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                                 Vec3 anchor, Vec3 camPos, Vec3 U, Vec3 V, Vec3 N,
                                                 float zBase, float radius, float sagitta, float baseAlpha,
                                                 float phase, boolean isCrackOverlay, boolean fpSelf) {
        // The crack overlay uses a coarser 36 by 6 mesh instead of 56 by 10, giving 216 cells
        // rather than 560.
        int segs = isCrackOverlay ? 36 : 56, rings = isCrackOverlay ? 6 : 10;

        Vec3 discCenterWorld = anchor.add(N.scale(zBase));
        Vec3 viewDir = camPos.subtract(discCenterWorld);
        // ndotv is the absolute cosine between the view direction and N, so front and back views
        // look alike; a camera within 0.01 of the disc centre counts as head-on. Fresnel is (1 -
        // ndotv)^1.55.
        float ndotv = viewDir.lengthSqr() > 1.0E-4D ? (float) Math.abs(viewDir.normalize().dot(N)) : 1f;
        float fresnel = (float) Math.pow(1f - Mth.clamp(ndotv, 0f, 1f), 1.55D);

        // Grazing views lower red and green: at fresnel 1, red is lerp(0.72, 255, 174) ≈ 197 and
        // green is about 214. The crack overlay keeps its fixed colour.
        int ri = isCrackOverlay ? 255 : Math.round(Mth.lerp(fresnel * 0.72f, 255f, 174f));
        int gi = isCrackOverlay ? 216 : Math.round(Mth.lerp(fresnel * 0.72f, 224f, 210f));
        int bi = 255;

        // The texture turns 0.14 rad per unit of phase; the crack call passes 0, so its texture
        // stays still.
        float rot = phase * 0.14f;
        float nx = (float) N.x, ny = (float) N.y, nz = (float) N.z;

        for (int rIdx = 0; rIdx < rings; rIdx++) {
            float f0 = rIdx / (float) rings, f1 = (rIdx + 1) / (float) rings;
            float r0 = radius * f0, r1 = radius * f1;
            // Ring depth follows a paraboloid: the centre (f = 0) sits at zBase + sagitta and the
            // rim (f = 1) at zBase, so the dome bulges outward along N.
            float z0 = zBase + sagitta * (1f - f0 * f0), z1 = zBase + sagitta * (1f - f1 * f1);

            // In first person on the caster's own shield, alpha drops toward the centre: f = 0
            // keeps 25%, f = 0.5 keeps about 44%, and the rim keeps 100%.
            float fpMod0 = fpSelf && !isCrackOverlay ? Mth.lerp(f0 * f0, 0.25f, 1.0f) : 1.0f;
            float fpMod1 = fpSelf && !isCrackOverlay ? Mth.lerp(f1 * f1, 0.25f, 1.0f) : 1.0f;

            // Edge-on views raise alpha by up to 46%, and the clamp keeps the result within 0..255
            // when baseAlpha is high.
            int a0 = Mth.clamp(Math.round(baseAlpha * (isCrackOverlay ? 1.0f : (0.86f + 0.46f * fresnel)) * fpMod0 * 255f), 0, 255);
            int a1 = Mth.clamp(Math.round(baseAlpha * (isCrackOverlay ? 1.0f : (0.86f + 0.46f * fresnel)) * fpMod1 * 255f), 0, 255);
            for (int si = 0; si < segs; si++) {
                // The first ring's inner edge has radius 0, so its cells collapse to triangles at
                // the centre. Vertices go p00, p01, p11, p10 around each cell.
                float ang0 = si / (float) segs * (2f * (float) Math.PI), ang1 = (si + 1) / (float) segs * (2f * (float) Math.PI);
                float ca0 = Mth.cos(ang0), sa0 = Mth.sin(ang0), ca1 = Mth.cos(ang1), sa1 = Mth.sin(ang1);
                Vector3f p00 = basisPt(U, V, N, z0, ca0 * r0, sa0 * r0), p01 = basisPt(U, V, N, z0, ca1 * r0, sa1 * r0);
                Vector3f p11 = basisPt(U, V, N, z1, ca1 * r1, sa1 * r1), p10 = basisPt(U, V, N, z1, ca0 * r1, sa0 * r1);

                // UVs map the polar position onto the texture, with the centre at (0.5, 0.5) and
                // the rim at radius 0.5, rotated by rot.
                EmiyaVfxPrimitives.putV(vc, mat, norm, p00.x, p00.y, p00.z, 0.5f + 0.5f * f0 * Mth.cos(ang0 + rot), 0.5f + 0.5f * f0 * Mth.sin(ang0 + rot), ri, gi, bi, a0, nx, ny, nz);
                EmiyaVfxPrimitives.putV(vc, mat, norm, p01.x, p01.y, p01.z, 0.5f + 0.5f * f0 * Mth.cos(ang1 + rot), 0.5f + 0.5f * f0 * Mth.sin(ang1 + rot), ri, gi, bi, a0, nx, ny, nz);
                EmiyaVfxPrimitives.putV(vc, mat, norm, p11.x, p11.y, p11.z, 0.5f + 0.5f * f1 * Mth.cos(ang1 + rot), 0.5f + 0.5f * f1 * Mth.sin(ang1 + rot), ri, gi, bi, a1, nx, ny, nz);
                EmiyaVfxPrimitives.putV(vc, mat, norm, p10.x, p10.y, p10.z, 0.5f + 0.5f * f1 * Mth.cos(ang0 + rot), 0.5f + 0.5f * f1 * Mth.sin(ang0 + rot), ri, gi, bi, a1, nx, ny, nz);
            }
        }
    }

    private static void emitShardCores(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                       ClientRhoAiasState.ShieldVisual vis, Vec3 U, Vec3 V, Vec3 N) {
        for (ClientRhoAiasState.Shard sh : vis.shards) {
            // The life fraction floors maxAge at 0.01 to avoid division by zero. Alpha stays full
            // for the first half of life and then falls linearly, so life 0.75 gives 0.5; shards
            // below 0.02 alpha are skipped.
            float life = sh.age / Math.max(0.01f, sh.maxAge);
            float a = 1f - Mth.clamp((life - 0.5f) / 0.5f, 0f, 1f);
            if (a <= 0.02f) continue;
            Vec3 center = N.scale(sh.z).add(U.scale(sh.x)).add(V.scale(sh.y));
            Vec3 dir = U.scale(Mth.cos(sh.rotZ)).add(V.scale(Mth.sin(sh.rotZ)));
            Vec3 side = U.scale(-Mth.sin(sh.rotZ)).add(V.scale(Mth.cos(sh.rotZ)));
            // Dark violet core sized 1.32 by 0.56 of the shard size, drawn into the translucent
            // buffer.
            EmiyaVfxPrimitives.emitDiamondShard(vc, mat, norm, center, dir, side, sh.size * 1.32f, sh.size * 0.56f, 48, 28, 118, Math.round(212f * a));
        }
    }

    private static void emitShardGlints(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                        ClientRhoAiasState.ShieldVisual vis, Vec3 U, Vec3 V, Vec3 N, boolean shaders) {
        // idx counts every shard, skipped ones included, so the alternating edge colour stays tied
        // to list position rather than to the visible shards.
        int idx = 0;
        for (ClientRhoAiasState.Shard sh : vis.shards) {
            idx++;
            float life = sh.age / Math.max(0.01f, sh.maxAge);
            float a = 1f - Mth.clamp((life - 0.5f) / 0.5f, 0f, 1f);
            if (a <= 0.02f) continue;
            Vec3 center = N.scale(sh.z).add(U.scale(sh.x)).add(V.scale(sh.y));
            Vec3 dir = U.scale(Mth.cos(sh.rotZ)).add(V.scale(Mth.sin(sh.rotZ)));
            Vec3 side = U.scale(-Mth.sin(sh.rotZ)).add(V.scale(Mth.cos(sh.rotZ)));
            boolean pinkEdge = idx % 2 == 0;
            // The glint is a little larger than the core (1.4 by 0.6), so the additive edge shows
            // around the translucent body.
            EmiyaVfxPrimitives.emitDiamondShard(vc, mat, norm, center, dir, side, sh.size * 1.4f, sh.size * 0.6f, pinkEdge ? 255 : 162, pinkEdge ? 148 : 232, 255, Math.round((shaders ? 138 : 192) * a));
        }
    }

    private static void emitBasisQuad(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                      Vec3 U, Vec3 V, Vec3 N, float z, float r, int cr, int cg, int cb, int ca) {
        // Textured quad centred at N·z in the U/V plane, with size r along both axes and no
        // rotation.
        EmiyaVfxPrimitives.emitOrientedTexturedQuad(vc, mat, norm, N.scale(z), U, V, r, r, 0.0f, cr, cg, cb, ca);
    }

    /**
     * Converts basis coordinates (u along U, v along V, z along N) into anchor-relative space.
     * Each call allocates a new vector, four per disc cell.
     */
    private static Vector3f basisPt(Vec3 U, Vec3 V, Vec3 N, float z, float u, float v) {
        return new Vector3f(
                (float) (N.x * z + U.x * u + V.x * v),
                (float) (N.y * z + U.y * u + V.y * v),
                (float) (N.z * z + U.z * u + V.z * v));
    }
}
