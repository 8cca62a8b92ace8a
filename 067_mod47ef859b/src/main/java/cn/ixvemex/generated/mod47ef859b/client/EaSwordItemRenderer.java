/*
 * Draws a sword item from a triangle mesh read out of a resource-pack JSON, then, in hand
 * contexts, layers glow, aura and lightning geometry over it. renderByItem gets the mesh through
 * getParts, which loads it lazily once and also fills the static blade anchor and the summon y
 * bounds. It then picks a cast state and a pose for the display context and draws each part,
 * turning parts 0–3 about their pivots. Last it adds the charge aura, or a leftover rune glow when
 * no charge is live. The effect layers are camera-facing quads built by emitQuad4 and its helpers,
 * using static scratch arrays and vectors that every call overwrites. renderSummonedMeshFromOrb is
 * a second entry that draws the same mesh revealed from the top down by a y threshold.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * 从资源包中的 JSON 网格加载 EA 并渲染，附带蓄力光环、刻纹自发光与落雷效果。
 */
public final class EaSwordItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Resource location of the mesh JSON that loadParts reads; the load warning and the wrapped
     * exception message also quote it.
     */
    private static final ResourceLocation MESH =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "models/item/ea_sword_mesh.json");

    /**
     * Uniform scale per display context, applied in applyDisplayTransform after the block-space
     * translate, so mesh units become block units; a mesh 30 units tall is about 1.71 blocks in
     * first person (30 × 0.057) and 2.1 in third person (30 × 0.07).
     */
    private static final float GUI_SCALE = 0.026F;
    private static final float GROUND_SCALE = 0.03F;
    private static final float HAND_SCALE = 0.057F;
    private static final float THIRD_PERSON_SCALE = 0.07F;
    /** 第三人称旋转后沿 y 回移的支点高度（模型单位）。 */
    private static final double THIRD_PERSON_GRIP_Y = 4.0D;
    private static final double THIRD_PERSON_HAND_X = 0.50D;
    /**
     * Block-space y offset applied before the third-person scale, so THIRD_PERSON_SCALE does not
     * multiply it; the x and z of that translate are the literal 0.5.
     */
    private static final double THIRD_PERSON_HAND_Y = 0.375D;
    private static final double THIRD_PERSON_HAND_Z = 0.50D;

    /**
     * Set by loadParts before the parts array is published and null until then; renderByItem
     * checks it before any aura or seam glow, so those effects stay off while it is null.
     */
    private static volatile EaSwordItemRenderer.BladeAnchor bladeAnchor;
    /** 召唤网格的 y 范围，用于按阈值逐步揭示。 */
    private static volatile float summonMinY;
    /**
     * Top of the mesh; at reveal 0 the summon threshold sits here and at reveal 1 it reaches
     * summonMinY.
     */
    private static volatile float summonMaxY;
    /**
     * Null until loaded; getParts reads it once without locking and assigns it only inside its
     * synchronized block.
     */
    private static volatile EaSwordItemRenderer.Part[] parts;
    /**
     * Once true, getParts returns null on every later call, so the item draws nothing and the load
     * is not retried.
     */
    private static volatile boolean loadFailed;

    /**
     * Package-level pass-throughs so other classes reach these shader and render-type helpers
     * through this class; each one forwards straight to ShaderCompatRenderTypes.
     */
    static void acceptGlowShader(ShaderInstance shader) {
        ShaderCompatRenderTypes.acceptVanillaGlowShader(shader);
    }

    static RenderType auraGlowType() {
        return ShaderCompatRenderTypes.additiveGlow();
    }

    static RenderType auraSolidType() {
        return ShaderCompatRenderTypes.additiveSolid();
    }

    static RenderType additiveTextureType(ResourceLocation texture) {
        return ShaderCompatRenderTypes.additiveTexture(texture);
    }

    /** 拿到 vanilla 风格发光着色器，或已处于着色包模式时返回 true。 */
    static boolean additiveAuraReady() {
        return ShaderCompatRenderTypes.hasVanillaGlowShader() || ShaderCompatRenderTypes.isShaderPackActive();
    }

    public EaSwordItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * Main entry for every display context. The pose push at the top is matched by the single pop
     * at the end, and the only early return comes before the push. Lightning and aura state are
     * advanced here with the current render frame before any part is drawn, so bolts and motes
     * emitted below belong to this frame.
     */
    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay) {
        Part[] loadedParts = getParts();
        // A null array only comes from a failed load, after which the item is invisible in every
        // context.
        if (loadedParts == null) {
            return;
        }

        // Third-person contexts read the state of whatever entity is being rendered; every other
        // context, GUI and ground included, uses the local state.
        EaSwordSpinState.CastState state = resolveCastState(displayContext);
        poseStack.pushPose();
        applyDisplayTransform(poseStack, displayContext, state);
        float angle = state.spinAngle();
        float boltStrength = EaSwordSpinState.lightningStrength(state);
        long frame = EaSwordSpinState.renderFrame();
        // The same 0.03 threshold gates emitBolts in renderPart, so bolts are spawned only on
        // frames where they can also be drawn.
        if (boltStrength > 0.03F) {
            EaSwordLightning.update(boltStrength, frame);
        }
        EaSwordSpinState.ChargeStage chargeStage = EaSwordSpinState.chargeStage(state);
        boolean inHand = isHandContext(displayContext);
        // 只有手持绘制且剑轴锚点已就绪时才推进蓄力光效。
        boolean auraLive = chargeStage.live() && bladeAnchor != null && inHand;
        if (auraLive) {
            EaSwordChargeAura.update(chargeStage, frame);
        }
        // Outside the four hand contexts both values are zero, which turns off the rune emissive
        // pass and the fallback seam glow below.
        float runeGlow = inHand ? resolveRuneGlow(state, chargeStage, boltStrength) : 0.0F;
        float runeHeat = inHand ? resolveRuneHeat(state, chargeStage) : 0.0F;
        // Each part index gets its own turn direction from the single spin angle computed above.
        for (int index = 0; index < loadedParts.length; index++) {
            // Part 1 turns against parts 0, 2 and 3, and any part from index 4 on stays still;
            // with angle 30 parts 0, 2, 3 get 30 and part 1 gets −30. A zero angle also makes
            // renderPart skip the pivot rotation and every effect pass for that part.
            float signedAngle = index == 1
                    ? -angle
                    : index == 0 || index == 2 || index == 3
                    ? angle
                    : 0.0F;
            renderPart(loadedParts[index], index, signedAngle, poseStack, buffer, packedLight, packedOverlay,
                    boltStrength, runeGlow, runeHeat, frame);
        }
        // The aura is drawn after all parts; the dark wisps come first and only in stages 2 and 3,
        // then the rings, then the energy layers.
        if (auraLive) {
            if (chargeStage.stage() >= 2 && chargeStage.stage() <= 3) {
                emitVoidDistortionWisps(poseStack, buffer, packedOverlay, chargeStage);
            }
            emitAuraRings(poseStack, buffer, packedOverlay, chargeStage, runeGlow, runeHeat);
            emitAuraEnergy(poseStack, buffer, packedOverlay, chargeStage, frame, state);
        } else if (runeGlow > 0.05F && bladeAnchor != null && inHand) {
            // 无蓄力光环时仅保留刻缝余辉与剑身光带。
            Matrix4f poseM = poseStack.last().pose();
            Matrix3f normM = poseStack.last().normal();
            Vector3f camM = cameraInModelSpace(poseM);
            VertexConsumer solid = buffer.getBuffer(auraSolidType());
            // Reduced residual glow: seams at 85% and the corona ribbon at 72% of runeGlow, with
            // converge 0; for runeGlow 0.88 that gives 0.748 and about 0.634.
            emitDrumSeamGlows(poseM, normM, camM, solid, packedOverlay, bladeAnchor,
                    runeGlow * 0.85F, runeHeat);
            emitEaBladeCoronaRibbon(poseM, normM, camM, solid, packedOverlay, bladeAnchor,
                    runeGlow * 0.72F, 0.0F, EaSwordChargeAura.ringPhase(),
                    ShaderCompatRenderTypes.isShaderPackActive());
        }
        // Restores the pose pushed before applyDisplayTransform, so the display transform and part
        // rotations never leak to the caller.
        poseStack.popPose();
    }

    /** 刻纹自发光强度：蓄力期按阶段取值，释放后在落雷强度与渐隐余辉中取较大者。 */
    private static float resolveRuneGlow(EaSwordSpinState.CastState state,
                                         EaSwordSpinState.ChargeStage stage,
                                         float boltStrength) {
        // An inactive cast gives no glow, whatever the bolt strength.
        if (!state.active()) {
            return 0.0F;
        }
        if (stage.live()) {
            // During a live charge the value depends only on the stage; stage 1 at progress 0.5
            // and intensity 1 gives lerp(0.5, 0.28, 0.68) = 0.48, stage 2 at progress 0.5 gives
            // 0.82, and unknown stages give 0.
            float f = switch (stage.stage()) {
                case 1 -> Mth.lerp(stage.progress(), 0.28F, 0.68F) * stage.intensity();
                case 2 -> Mth.lerp(stage.progress(), 0.68F, 0.96F);
                case 3 -> 1.0F;
                case 4 -> 0.98F;
                default -> 0.0F;
            };
            return f;
        }
        float elapsed = EaSwordSpinState.visualElapsedSeconds(state);
        float rel = EaSwordSpinState.releaseSeconds(state);
        if (elapsed >= 0.0F && rel > 0.0F && elapsed >= rel) {
            float since = elapsed - rel;
            // The fade holds at 1 for the first 10.8 s after release, because ease clamps negative
            // input to 0, then eases to 0 over the next 2 s; at 11.8 s it is 0.5, so the glow is
            // max(boltStrength, 0.44).
            float fade = 1.0F - ease((since - 10.8F) / 2.0F);
            return Math.max(boltStrength, 0.88F * fade);
        }
        // Before release, or when the release time is not positive, only lightning strength lights
        // the runes.
        return boltStrength;
    }

    /** 刻缝发光的白热程度：蓄力升温，释放后缓慢回落。 */
    private static float resolveRuneHeat(EaSwordSpinState.CastState state,
                                         EaSwordSpinState.ChargeStage stage) {
        if (!state.active()) {
            return 0.0F;
        }
        if (stage.live()) {
            float f = switch (stage.stage()) {
                // The stage ranges join end to end: stage 1 runs 0.08→0.26, stage 2 0.26→0.70,
                // stage 3 0.70→1.0 eased, and stage 4 holds 1.0; stage 2 at progress 0.5 gives
                // 0.48.
                case 1 -> 0.08F + 0.18F * stage.progress();
                case 2 -> 0.26F + 0.44F * stage.progress();
                case 3 -> 0.7F + 0.3F * ease(stage.progress());
                case 4 -> 1.0F;
                default -> 0.0F;
            };
            return f;
        }
        float elapsed = EaSwordSpinState.visualElapsedSeconds(state);
        float rel = EaSwordSpinState.releaseSeconds(state);
        if (elapsed >= 0.0F && rel > 0.0F && elapsed >= rel) {
            float since = elapsed - rel;
            // After release heat drops 0.045 per second from 0.85 and stops at 0.25; 10 s after
            // release it is 0.40, and the floor is reached at about 13.3 s.
            return Mth.clamp(0.85F - since * 0.045F, 0.25F, 0.85F);
        }
        return 0.0F;
    }

    /**
     * Only third-person contexts have a holder other than the local player; for them the state
     * comes from the entity currently being rendered.
     */
    private static EaSwordSpinState.CastState resolveCastState(ItemDisplayContext context) {
        if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            return EaSwordSpinState.stateForHolder(EaSwordSpinState.currentRenderedEntity());
        }
        return EaSwordSpinState.localState();
    }

    /**
     * Hand contexts are the only ones that get rune glow, charge aura and the residual seam glow.
     */
    private static boolean isHandContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * Five breakpoints along a cross arm (SLIT_T) with width (SLIT_W) and alpha (SLIT_A)
     * multipliers at each; both end at 0, so every arm narrows to a point and fades to
     * transparent.
     */
    private static final float[] SLIT_T = {0.0F, 0.14F, 0.36F, 0.66F, 1.0F};
    private static final float[] SLIT_W = {1.0F, 0.64F, 0.3F, 0.085F, 0.0F};
    private static final float[] SLIT_A = {1.0F, 0.84F, 0.52F, 0.2F, 0.0F};
    /**
     * Fixed model-space heights and ring radii, paired by index, for the three seam glows; unlike
     * the aura rings they are not placed through bladeYAt.
     */
    private static final float[] DRUM_SEAM_Y = {-8.4F, -18.38F, -28.05F};
    private static final float[] DRUM_SEAM_R = {1.58F, 1.3F, 0.92F};
    private static final int RING_SEGMENTS = 44;

    /** 沿剑身的三道羽化光环，第三阶段起在剑尖附近追加收束环。 */
    private static void emitAuraRings(
            PoseStack poseStack, MultiBufferSource buffer, int packedOverlay,
            EaSwordSpinState.ChargeStage stage, float runeGlow, float runeHeat) {
        // The volatile field is read once so every ring in this call uses the same anchor;
        // renderByItem has already checked it is non-null.
        BladeAnchor anchor = bladeAnchor;
        Matrix4f poseMatrix = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        Vector3f cam = cameraInModelSpace(poseMatrix);
        VertexConsumer consumer = buffer.getBuffer(auraSolidType());
        // Seam glows go into the same buffer before the rings, so the rings are layered after
        // them.
        emitDrumSeamGlows(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor, runeGlow, runeHeat);
        float intensity = stage.intensity();
        float progress = stage.progress();
        float ringPhase = EaSwordChargeAura.ringPhase();
        float swirl = EaSwordChargeAura.swirl();
        // Relative radius wobble passed to emitFeatheredLoop: stage 1 0.035–0.07, stage 2
        // 0.075–0.14, stage 3 0.105, stage 4 0.03; at 0.105 a ring swings ±10.5% around its
        // radius.
        float wave = switch (stage.stage()) {
            case 2 -> 0.075F + 0.065F * progress;
            case 3 -> 0.105F;
            case 4 -> 0.03F;
            default -> 0.035F + 0.035F * progress;
        };
        // Ring positions as fractions along the blade from root (0) to tip (1).
        float[] at = {0.16F, 0.5F, 0.84F};
        for (int index = 0; index < at.length; index++) {
            float t = at[index];
            // Base radii 2.65, 3.57 and 4.49, each breathing ±10% with a phase offset of 2.1 per
            // ring so they do not pulse together.
            float baseR = 2.65F + index * 0.92F;
            float radius = baseR * (1.0F + 0.1F * Mth.sin(ringPhase * 2.1F + index * 2.1F));
            // The middle ring is gold and its swirl runs the other way at 1.15×; the outer two are
            // red.
            boolean goldBand = index == 1;
            int ringR = 255;
            int ringG = goldBand ? 204 : 24;
            int ringB = goldBand ? 78 : 34;
            // Stage 1 uses 55% of full alpha, later stages 86%; at intensity 1 in stage 2 that is
            // 210, capped at 252.
            int coreAlpha = Mth.clamp((int) (245.0F * intensity * (stage.stage() == 1 ? 0.55F : 0.86F)), 0, 252);
            float width = 0.58F + index * 0.14F;
            if (stage.stage() == 3) {
                // 收束：光环向剑尖移动并缩小
                float e = ease(progress);
                // At progress 0.5 (e = 0.5) the root ring moves from 0.16 to 0.55; at progress 1
                // every ring sits at 0.94 with radius ×0.58 and width ×0.78.
                t += (0.94F - t) * e;
                radius *= 1.0F - 0.42F * e;
                coreAlpha = Mth.clamp((int) (255.0F * intensity * 0.94F), 0, 255);
                width *= 1.0F - 0.22F * e;
            }
            emitFeatheredLoop(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor,
                    bladeYAt(anchor, t), radius, wave, swirl * (goldBand ? -1.15F : 1.0F),
                    width, ringR, ringG, ringB, coreAlpha);
            // From stage 2 a thin brighter thread at 34% width and 85% alpha is laid over each
            // ring, using the same centre and wobble.
            if (stage.stage() >= 2) {
                emitFeatheredLoop(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor,
                        bladeYAt(anchor, t), radius, wave, swirl * (goldBand ? -1.15F : 1.0F),
                        width * 0.34F, 255, goldBand ? 248 : 168, goldBand ? 210 : 128,
                        (int) (coreAlpha * 0.85F));
            }
        }
        // The tip ring exists only in stages 3 and 4 and uses the collapse value both ways: stage
        // 3 shrinks it in and stage 4 expands it back out.
        if (stage.stage() >= 3) {
            float collapse = stage.stage() == 3 ? ease(progress) : 1.0F - ease(progress);
            // Radius runs from 4.9 at collapse 0 to 1.6 at collapse 1; stage 3 ends at 1.6 and
            // stage 4 starts there and grows back to 4.9.
            float radius = 4.9F - 3.3F * collapse;
            int alpha = Mth.clamp((int) (255.0F * intensity * (0.62F + 0.38F * collapse)), 0, 255);
            // Two passes share the centre: a wider warm band at 85% alpha, then a thin near-white
            // core at full alpha.
            emitFeatheredLoop(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor,
                    bladeYAt(anchor, 0.96F), radius, 0.025F, swirl * 1.9F, 0.56F,
                    255, 92, 42, (int) (alpha * 0.85F));
            emitFeatheredLoop(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor,
                    bladeYAt(anchor, 0.96F), radius, 0.025F, swirl * 1.9F, 0.26F,
                    255, 250, 224, alpha);
        }
    }

    /** 剑身三道接缝处的发光环：外层暗红，内层颜色随 runeHeat 变亮。 */
    private static void emitDrumSeamGlows(Matrix4f poseMatrix, Matrix3f normalMatrix, Vector3f cam,
                                          VertexConsumer consumer, int packedOverlay, BladeAnchor anchor,
                                          float runeGlow, float runeHeat) {
        // Below 0.03 the call draws nothing; both callers can pass small values during fades.
        if (runeGlow <= 0.03F) {
            return;
        }
        // With runeGlow 1 and runeHeat 0: outer alpha 235, inner colour (255, 118, 64) at alpha
        // 137; at runeHeat 1 the inner becomes (255, 248, 212) at alpha 250.
        int outerA = Mth.clamp((int) (235.0F * runeGlow), 0, 245);
        int innerG = mix(118, 248, runeHeat);
        int innerB = mix(64, 212, runeHeat);
        int innerA = Mth.clamp((int) (250.0F * runeGlow * (0.55F + 0.45F * runeHeat)), 0, 255);
        for (int i = 0; i < DRUM_SEAM_Y.length; i++) {
            float y = DRUM_SEAM_Y[i];
            float r = DRUM_SEAM_R[i];
            // Wave and swirl are zero, so each seam ring is a true circle; the outer dark-red ring
            // is slightly larger and wider than the hot inner one.
            emitFeatheredLoop(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor, y,
                    r + 0.06F, 0.0F, 0.0F, 0.6F + 0.24F * runeHeat, 255, 24, 30, outerA);
            emitFeatheredLoop(poseMatrix, normalMatrix, cam, consumer, packedOverlay, anchor, y,
                    r + 0.03F, 0.0F, 0.0F, 0.22F + 0.08F * runeHeat, 255, innerG, innerB, innerA);
        }
    }

    /** 两条反向旋转的深色螺旋细带，绕剑身盘旋，朝向相机展开。 */
    private static void emitVoidDistortionWisps(
            PoseStack poseStack, MultiBufferSource buffer, int packedOverlay,
            EaSwordSpinState.ChargeStage stage) {
        BladeAnchor anchor = bladeAnchor;
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        Vector3f cam = cameraInModelSpace(pose);
        // The wisps use a translucent render type from ShaderCompatRenderTypes, not the
        // auraSolidType buffer that the other aura layers share.
        VertexConsumer dark = buffer.getBuffer(ShaderCompatRenderTypes.translucentSolid());
        float intensity = stage.intensity();
        // Only stage 3 converges; its eased progress moves the strand start from 0.06 to 0.51
        // along the blade and narrows the strands by up to 20%.
        float converge = stage.stage() == 3 ? ease(stage.progress()) : 0.0F;
        float swirl = EaSwordChargeAura.swirl();
        int steps = 26;
        float startT = 0.06F + 0.45F * converge;
        float endT = 0.98F;
        // Two strands turning in opposite directions, −2.4 and 2.1 turns over their length, with
        // start angles half a turn apart.
        for (int s = 0; s < 2; s++) {
            float turns = s == 0 ? -2.4F : 2.1F;
            float phase = s * (float) Math.PI + swirl * (s == 0 ? -2.6F : 2.2F) * 2.0F;
            float baseW = 0.56F * (1.0F - 0.2F * converge);
            float maxA = 165.0F * intensity * (stage.stage() == 3 ? 0.92F : 0.72F);
            float pX = 0, pY = 0, pZ = 0, pSx = 0, pSy = 0, pSz = 0, pW = 0;
            int pA = 0;
            boolean hasPrev = false;
            // steps + 1 = 27 samples give 26 segments; each sample becomes the far end of the
            // segment that starts at the previous one.
            for (int i = 0; i <= steps; i++) {
                float u = (float) i / steps;
                float t = Mth.lerp(u, startT, endT);
                float env = Mth.sin(u * (float) Math.PI);                // 两端细、中间宽
                float ang = phase + u * turns * ((float) Math.PI * 2.0F);
                // The orbit radius tapers from 1.82 near the root to 0.94 at the tip, widened in
                // the middle of the strand by the envelope.
                float drumR = Mth.lerp(t, 1.82F, 0.94F);
                float rad = drumR * (1.36F + 0.36F * env * (1.0F - 0.45F * converge));
                float cx = anchor.axisX + Mth.cos(ang) * rad;
                float cy = bladeYAt(anchor, t);
                float cz = anchor.axisZ + Mth.sin(ang) * rad;
                // 螺线切向（解析式）
                float tx = -Mth.sin(ang) * rad * turns * ((float) Math.PI * 2.0F);
                // Axial part of the derivative of the helix position with respect to u, taking rad
                // as fixed for the step; x and z come from the angle term.
                float ty = (anchor.tipY - anchor.rootY) * (endT - startT);
                float tz = Mth.cos(ang) * rad * turns * ((float) Math.PI * 2.0F);
                float tl = Mth.sqrt(tx * tx + ty * ty + tz * tz);
                if (tl > 0.0001F) {
                    tx /= tl;
                    ty /= tl;
                    tz /= tl;
                }
                float vx = cam.x - cx;
                float vy = cam.y - cy;
                float vz = cam.z - cz;
                float vl = Mth.sqrt(vx * vx + vy * vy + vz * vz);
                if (vl > 0.0001F) {
                    vx /= vl;
                    vy /= vl;
                    vz /= vl;
                }
                // Side = view × tangent, so each strand opens across the screen whatever its
                // direction around the blade; the near-zero guards leave degenerate vectors
                // unnormalized.
                float sx = vy * tz - vz * ty;
                float sy = vz * tx - vx * tz;
                float sz = vx * ty - vy * tx;
                float sl = Mth.sqrt(sx * sx + sy * sy + sz * sz);
                if (sl > 0.0001F) {
                    sx /= sl;
                    sy /= sl;
                    sz /= sl;
                }
                // Width and alpha both follow the envelope, so they are zero at both ends; the
                // exponents below 1 fatten the middle. At u = 0.25 (env ≈ 0.707) width is ×0.78
                // and alpha ×0.83.
                float w = baseW * (float) Math.pow(Math.max(0.0F, env), 0.72D);
                int curA = (int) (maxA * (float) Math.pow(Math.max(0.0F, env), 0.55D));
                // The first sample only seeds the previous values; a segment is skipped when both
                // of its ends are nearly transparent.
                if (hasPrev && (pA > 1 || curA > 1)) {
                    // Two quads per segment, one on each side, with alpha only on the centre line,
                    // give a strip that feathers to nothing at its edges.
                    emitQuad4(pose, normalMatrix, dark, packedOverlay,
                            pX - pSx * pW, pY - pSy * pW, pZ - pSz * pW, 10, 0, 4, 0,
                            pX, pY, pZ, 12, 0, 6, pA,
                            cx, cy, cz, 12, 0, 6, curA,
                            cx - sx * w, cy - sy * w, cz - sz * w, 10, 0, 4, 0);
                    emitQuad4(pose, normalMatrix, dark, packedOverlay,
                            pX, pY, pZ, 12, 0, 6, pA,
                            pX + pSx * pW, pY + pSy * pW, pZ + pSz * pW, 10, 0, 4, 0,
                            cx + sx * w, cy + sy * w, cz + sz * w, 10, 0, 4, 0,
                            cx, cy, cz, 12, 0, 6, curA);
                }
                // The current sample becomes the start of the next segment.
                pX = cx; pY = cy; pZ = cz; pSx = sx; pSy = sy; pSz = sz; pW = w; pA = curA;
                hasPrev = true;
            }
        }
    }

    /** 沿剑轴、始终横向朝向相机的光带：亮芯、中层与渐隐外缘三层。 */
    private static void emitEaBladeCoronaRibbon(
            Matrix4f pose, Matrix3f normalMatrix, Vector3f cam, VertexConsumer consumer, int packedOverlay,
            EaSwordItemRenderer.BladeAnchor anchor, float intensity, float converge, float ringPhase,
            boolean shaders) {
        if (intensity <= 0.02F) return;
        int steps = 16;
        // Converge moves the ribbon start up the blade, by at most 0.30 of its length.
        float startT = 0.02F + 0.30F * converge;
        // Samples past t = 1 are clamped to the tip by bladeYAt, so the last rows sit at the tip
        // height.
        float endT = 1.02F;
        // With a shader pack active, ribbon alpha is raised 15% before the caps below.
        float baseAlpha = intensity * (shaders ? 1.15F : 1.0F);
        float pX = 0, pY = 0, pZ = 0, pSx = 0, pSz = 0, pMidW = 0, pOutW = 0;
        int pCoreA = 0, pMidA = 0;
        boolean hasPrev = false;
        for (int i = 0; i <= steps; i++) {
            float u = (float) i / steps;
            float t = Mth.lerp(u, startT, endT);
            float cy = bladeYAt(anchor, t);
            float cx = anchor.axisX, cz = anchor.axisZ;
            // 水平面内垂直于视线的方向
            float vx = cam.x - cx;
            float vz = cam.z - cz;
            float vl = Mth.sqrt(vx * vx + vz * vz);
            // Side direction in the horizontal plane, perpendicular to the flat view direction;
            // when the camera is straight above or below the axis it falls back to +x.
            float sx = vl > 0.0001F ? -vz / vl : 1.0F;
            float sz = vl > 0.0001F ? vx / vl : 0.0F;
            // At t = 0 with converge 0 and no shimmer the middle half-width is 1.78 × 1.15 ≈ 2.05
            // and the outer about 5.16; both narrow toward the tip.
            float drumR = Mth.lerp(t, 1.78F, 0.88F);
            float shimmer = 1.0F + 0.08F * Mth.sin(u * 11.0F - ringPhase * 8.0F) * Mth.sin(u * (float) Math.PI);
            float midW = drumR * 1.15F * shimmer;
            float outW = drumR * (2.35F + 0.55F * (1.0F - converge)) * shimmer;
            float env = Mth.sin(u * (float) Math.PI);
            float fade = (float) Math.pow(Math.max(0.0F, env), 0.55D);
            // At full fade and baseAlpha 1 the core is 88 and the middle band 54; the caps 145 and
            // 96 only bind when intensity is raised well above 1.
            int coreA = Mth.clamp((int) (88.0F * baseAlpha * fade), 0, 145);
            int midA = Mth.clamp((int) (54.0F * baseAlpha * fade), 0, 96);
            // Four quads per step: core to middle on each side, then middle to an outer edge of
            // alpha 0 in a darker red, so the ribbon feathers outward.
            if (hasPrev && (pCoreA > 1 || coreA > 1)) {
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        pX - pSx * pMidW, pY, pZ - pSz * pMidW, 255, 22, 34, pMidA,
                        pX, pY, pZ, 255, 58, 32, pCoreA,
                        cx, cy, cz, 255, 58, 32, coreA,
                        cx - sx * midW, cy, cz - sz * midW, 255, 22, 34, midA);
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        pX, pY, pZ, 255, 58, 32, pCoreA,
                        pX + pSx * pMidW, pY, pZ + pSz * pMidW, 255, 22, 34, pMidA,
                        cx + sx * midW, cy, cz + sz * midW, 255, 22, 34, midA,
                        cx, cy, cz, 255, 58, 32, coreA);
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        pX - pSx * pOutW, pY, pZ - pSz * pOutW, 196, 6, 18, 0,
                        pX - pSx * pMidW, pY, pZ - pSz * pMidW, 255, 22, 34, pMidA,
                        cx - sx * midW, cy, cz - sz * midW, 255, 22, 34, midA,
                        cx - sx * outW, cy, cz - sz * outW, 196, 6, 18, 0);
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        pX + pSx * pMidW, pY, pZ + pSz * pMidW, 255, 22, 34, pMidA,
                        pX + pSx * pOutW, pY, pZ + pSz * pOutW, 196, 6, 18, 0,
                        cx + sx * outW, cy, cz + sz * outW, 196, 6, 18, 0,
                        cx + sx * midW, cy, cz + sz * midW, 255, 22, 34, midA);
            }
            // Every per-row value is carried forward, since each quad joins the previous row to
            // this one.
            pX = cx; pY = cy; pZ = cz; pSx = sx; pSz = sz; pMidW = midW; pOutW = outW;
            pCoreA = coreA; pMidA = midA;
            hasPrev = true;
        }
    }

    /** 蓄力能量：剑身光带、螺旋流、飞点、剑尖光球与按时间段出现的十字光芒。 */
    private static void emitAuraEnergy(
            PoseStack poseStack, MultiBufferSource buffer, int packedOverlay,
            EaSwordSpinState.ChargeStage stage, long frame, EaSwordSpinState.CastState state) {
        BladeAnchor anchor = bladeAnchor;
        Matrix4f poseMatrix = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        Vector3f cam = cameraInModelSpace(poseMatrix);
        // Solid and glow buffers are fetched once and shared by all layers of this call.
        VertexConsumer solidBuffer = buffer.getBuffer(auraSolidType());
        VertexConsumer glowBuffer = buffer.getBuffer(auraGlowType());
        float intensity = stage.intensity();
        float progress = stage.progress();
        float ringPhase = EaSwordChargeAura.ringPhase();
        float swirl = EaSwordChargeAura.swirl();
        float converge = stage.stage() == 3 ? ease(progress) : 0.0F;
        boolean shaders = ShaderCompatRenderTypes.isShaderPackActive();
        // Stage 1 draws the corona ribbon at 65% of intensity; later stages at full intensity.
        emitEaBladeCoronaRibbon(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay, anchor,
                intensity * (stage.stage() == 1 ? 0.65F : 1.0F), converge, ringPhase, shaders);
        emitEaHelicalStreams(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay, anchor, intensity,
                stage.stage(), converge, swirl, ringPhase);
        for (EaSwordChargeAura.Mote mote : EaSwordChargeAura.live()) {
            // k is the mote's life fraction, sampled half a frame in; with age 9 and 20 life
            // frames k = 0.475, and motes at k ≥ 1 are skipped.
            float age = frame - mote.birthFrame;
            float k = (age + 0.5F) / mote.lifeFrames;
            if (k >= 1.0F) continue;
            float envelope = Mth.sin((float) Math.PI * k);           // 0→1→0
            float eased = k * k * (3.0F - 2.0F * k);
            // The orbit starts at 62% of startR and eases to endR; with startR 4 and endR 1 it
            // goes 2.48 → 1.
            float radius = mote.startR * 0.62F + (mote.endR - mote.startR * 0.62F) * eased;
            float angle = mote.angle + mote.angleVel * age;
            float x = anchor.axisX + Mth.cos(angle) * radius;
            float z = anchor.axisZ + Mth.sin(angle) * radius;
            // Height moves between two blade fractions, which bladeYAt clamps to the blade.
            float y = bladeYAt(anchor, mote.yFrom + (mote.yTo - mote.yFrom) * eased);
            float rad = mote.size * 0.24F * (0.65F + 0.45F * eased);
            int alpha = Mth.clamp((int) (225.0F * intensity * envelope * mote.bright), 0, 255);
            // Hot motes draw an orange halo under a near-white core; the rest draw a red halo
            // under a gold core, each halo at 55% alpha.
            if (mote.hot) {
                emitRadialSpark(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                        x, y, z, rad * 1.45F, 255, 84, 58, (int) (alpha * 0.55F));
                emitRadialSpark(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                        x, y, z, rad * 0.85F, 255, 246, 230, alpha);
            } else {
                emitRadialSpark(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                        x, y, z, rad * 1.55F, 224, 24, 38, (int) (alpha * 0.55F));
                emitRadialSpark(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                        x, y, z, rad * 0.9F, 255, 198, 96, alpha);
            }
        }
        // Pulse stays within 0.88–1.12 and scales the orb and the first two cross phases.
        float pulse = 1.0F + 0.08F * Mth.sin(ringPhase * 3.1F) + 0.04F * Mth.sin(ringPhase * 7.7F + 1.3F);
        float core;
        float hotness;
        // Orb size and heat per stage: stage 2 grows 2.8→4.2, stage 3 shrinks 4.2→1.9, stage 4
        // grows 2.6→12.1 with no pulse, and stage 1 or any other value grows 1.2→2.8.
        switch (stage.stage()) {
            case 2 -> {
                core = (2.8F + 1.4F * progress) * pulse;
                hotness = 0.42F + 0.28F * progress;
            }
            case 3 -> {
                core = (4.2F - 2.3F * ease(progress)) * pulse;
                hotness = 0.72F + 0.28F * progress;
            }
            case 4 -> {
                core = 2.6F + 9.5F * ease(progress);
                hotness = 1.0F;
            }
            default -> {
                core = (1.2F + 1.6F * ease(progress)) * pulse;
                hotness = 0.14F + 0.28F * progress;
            }
        }
        float orbX = anchor.axisX;
        // The orb sits 0.65 model units past tipY toward lower y, on the blade axis.
        float orbY = anchor.tipY - 0.65F;
        float orbZ = anchor.axisZ;
        // With a shader pack the three orb layers are drawn twice.
        int tipPasses = shaders ? 2 : 1;
        for (int pIdx = 0; pIdx < tipPasses; pIdx++) {
            // Three nested glows, 2.25×, 1.4× and 0.76× the core size, with the inner two shifting
            // toward white as hotness rises.
            emitGlow(poseMatrix, normalMatrix, cam, glowBuffer, packedOverlay,
                    orbX, orbY, orbZ, core * 2.25F, core * 2.25F, 224, 14, 26, (int) (108.0F * intensity));
            emitGlow(poseMatrix, normalMatrix, cam, glowBuffer, packedOverlay,
                    orbX, orbY, orbZ, core * 1.4F, core * 1.4F,
                    255, mix(58, 224, hotness), mix(24, 112, hotness), (int) (188.0F * intensity));
            emitGlow(poseMatrix, normalMatrix, cam, glowBuffer, packedOverlay,
                    orbX, orbY, orbZ, core * 0.76F, core * 0.76F,
                    255, mix(204, 255, hotness), mix(128, 248, hotness), (int) (248.0F * intensity));
        }
        // The cross phases below run on elapsed visual seconds and do not depend on the charge
        // stage.
        float elapsed = EaSwordSpinState.visualElapsedSeconds(state);
        float releaseAt = EaSwordSpinState.releaseSeconds(state);
        // A negative release time is treated as 25 s, so the last cross phase still has an end.
        if (releaseAt < 0.0F) {
            releaseAt = 25.0F;
        }
        // From 15 to 18 s the cross grows its arm from 4.5 to 10 (times pulse) and its alpha from
        // 55 to 210.
        if (elapsed >= 15.0F && elapsed < 18.0F) {
            float p = ease((elapsed - 15.0F) / 3.0F);
            float arm = (4.5F + 5.5F * p) * pulse;
            emitConcaveCross(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                    orbX, orbY, orbZ, arm, arm * 0.62F, 0.34F + 0.22F * p,
                    255, 42, 32,
                    255, 224, 152,
                    (int) (155.0F * p + 55.0F));
        } else if (elapsed >= 18.0F && elapsed < 20.5F) {
            // From 18 to 20.5 s the arm shrinks from 10 to 7 while the outer colour warms and
            // alpha rises from 200 to 245.
            float p = ease((elapsed - 18.0F) / 2.5F);
            float arm = (10.0F - 3.0F * p) * pulse;
            emitConcaveCross(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                    orbX, orbY, orbZ, arm, arm * 0.65F, 0.42F,
                    255, mix(54, 182, p), mix(28, 72, p),
                    255, 252, 232, (int) (200.0F + 45.0F * p));
        } else if (elapsed >= 20.5F && elapsed < releaseAt) {
            // p reaches 1 by 20.85 s and holds until 22 s, then restarts at 0.82 and eases to 1 at
            // releaseAt, dividing by at least 1 s; with releaseAt 25 and elapsed 23.5, p = 0.91.
            float p = elapsed < 22.0F ? ease((elapsed - 20.5F) / 0.35F)
                    : (0.82F + 0.18F * ease((elapsed - 22.0F) / Math.max(1.0F, releaseAt - 22.0F)));
            float shimmer = 0.92F + 0.08F * Mth.sin(ringPhase * 6.8F);
            float armH = (9.5F + 9.0F * p) * shimmer;
            float armV = (5.8F + 5.6F * p) * shimmer;
            emitConcaveCross(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                    orbX, orbY, orbZ, armH, armV, 0.48F + 0.24F * p,
                    255, 138, 36,
                    255, 252, 228,
                    (int) (245.0F * p));
            // From 22 s a widening red glow is added, growing from 5.5 to 10.3 and fading in over
            // the same span up to release.
            if (elapsed >= 22.0F) {
                float boilP = ease((elapsed - 22.0F) / Math.max(1.0F, releaseAt - 22.0F));
                emitGlow(poseMatrix, normalMatrix, cam, glowBuffer, packedOverlay,
                        orbX, orbY, orbZ, (5.5F + 4.8F * boilP) * shimmer,
                        (5.5F + 4.8F * boilP) * shimmer, 255, 58, 22,
                        (int) (145.0F * boilP));
            }
        }
        // Stage 4 shock: at progress 0.5 (e = 0.5) the ring radius is 14.5 and alpha 117; at
        // progress 1 the radius is 26.5 and alpha 0.
        if (stage.stage() == 4) {  // 终段：扩散冲击环与渐隐十字
            float e = ease(progress);
            float shock = 2.5F + 24.0F * e;
            int shockAlpha = (int) (235.0F * (1.0F - e));
            // Ring width shrinks from 1.7 to 0.35 with raw progress, and its colour moves from
            // near-white toward orange.
            emitFeatheredLoop(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                    anchor, orbY, shock, 0.02F, swirl, 1.35F * (1.0F - progress) + 0.35F,
                    255, mix(140, 248, 1.0F - progress), mix(64, 232, 1.0F - progress), shockAlpha);
            emitConcaveCross(poseMatrix, normalMatrix, cam, solidBuffer, packedOverlay,
                    orbX, orbY, orbZ, 18.0F * (1.0F - e * 0.45F), 10.5F * (1.0F - e * 0.45F), 0.7F * (1.0F - e * 0.5F),
                    255, 168, 52, 255, 255, 244, shockAlpha);
        }
    }

    /** 三条绕剑身的螺旋能量流（中间一条为金色、反向旋转）。 */
    private static void emitEaHelicalStreams(
            Matrix4f pose, Matrix3f normalMatrix, Vector3f cam, VertexConsumer consumer, int packedOverlay,
            BladeAnchor anchor, float intensity, int stageNum, float converge, float swirl, float ringPhase) {
        // 29 samples per strand; converge lifts the start from 0.04 to at most 0.56 along the
        // blade.
        int steps = 28;
        float startT = 0.04F + 0.52F * converge;
        float endT = 0.98F;
        // From stage 2 the swirl phase advances 2.4× faster, so the strands visibly spin faster.
        float speedMul = stageNum >= 2 ? 2.4F : 1.0F;
        // Three strands a third of a turn apart; the middle one is gold, narrower and turns the
        // opposite way.
        for (int s = 0; s < 3; s++) {
            boolean gold = s == 1;
            float turns = gold ? -2.2F : 2.6F;
            // Each strand's start angle is its slot offset plus the shared swirl, scaled per
            // strand and by speedMul.
            float phase = s * 2.0943952F + swirl * (gold ? -2.1F : 2.4F) * speedMul;
            float baseW = (gold ? 0.3F : 0.42F) * (1.0F - 0.25F * converge);
            int r = 255;
            int g = gold ? 206 : s == 0 ? 36 : 18;
            int b = gold ? 86 : s == 0 ? 34 : 26;
            float maxA = (gold ? 158.0F : 175.0F) * intensity * (stageNum == 1 ? 0.55F : 0.88F);
            float pX = 0, pY = 0, pZ = 0, pSx = 0, pSy = 0, pSz = 0, pW = 0;
            int pA = 0;
            boolean hasPrev = false;
            for (int i = 0; i <= steps; i++) {
                float u = (float) i / steps;
                float t = Mth.lerp(u, startT, endT);
                float env = Mth.sin(u * (float) Math.PI);
                float ang = phase + u * turns * ((float) Math.PI * 2.0F);
                float drumR = Mth.lerp(t, 1.72F, 0.86F);
                // The orbit widens in the middle like the wisps and adds a ±0.14 ripple that
                // travels along u with ringPhase.
                float rad = drumR * (1.18F + 0.34F * env * (1.0F - 0.45F * converge))
                        + 0.14F * Mth.sin(ringPhase * 4.0F + u * 8.0F);
                float cx = anchor.axisX + Mth.cos(ang) * rad;
                float cy = bladeYAt(anchor, t);
                float cz = anchor.axisZ + Mth.sin(ang) * rad;
                // Same tangent and view-facing side construction as in emitVoidDistortionWisps.
                float tx = -Mth.sin(ang) * rad * turns * ((float) Math.PI * 2.0F);
                float ty = (anchor.tipY - anchor.rootY) * (endT - startT);
                float tz = Mth.cos(ang) * rad * turns * ((float) Math.PI * 2.0F);
                float tl = Mth.sqrt(tx * tx + ty * ty + tz * tz);
                if (tl > 0.0001F) {
                    tx /= tl;
                    ty /= tl;
                    tz /= tl;
                }
                float vx = cam.x - cx;
                float vy = cam.y - cy;
                float vz = cam.z - cz;
                float vl = Mth.sqrt(vx * vx + vy * vy + vz * vz);
                if (vl > 0.0001F) {
                    vx /= vl;
                    vy /= vl;
                    vz /= vl;
                }
                float sx = vy * tz - vz * ty;
                float sy = vz * tx - vx * tz;
                float sz = vx * ty - vy * tx;
                float sl = Mth.sqrt(sx * sx + sy * sy + sz * sz);
                if (sl > 0.0001F) {
                    sx /= sl;
                    sy /= sl;
                    sz /= sl;
                }
                // Width and alpha are zero at both ends of the strand, with exponents 0.7 and 0.55
                // fattening its middle.
                float w = baseW * (float) Math.pow(Math.max(0.0F, env), 0.7D);
                int curA = (int) (maxA * (float) Math.pow(Math.max(0.0F, env), 0.55D));
                // The first sample only seeds; each later sample adds two feathered quads unless
                // both ends are nearly transparent.
                if (hasPrev && (pA > 1 || curA > 1)) {
                    emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                            pX - pSx * pW, pY - pSy * pW, pZ - pSz * pW, r, g, b, 0,
                            pX, pY, pZ, r, g, b, pA,
                            cx, cy, cz, r, g, b, curA,
                            cx - sx * w, cy - sy * w, cz - sz * w, r, g, b, 0);
                    emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                            pX, pY, pZ, r, g, b, pA,
                            pX + pSx * pW, pY + pSy * pW, pZ + pSz * pW, r, g, b, 0,
                            cx + sx * w, cy + sy * w, cz + sz * w, r, g, b, 0,
                            cx, cy, cz, r, g, b, curA);
                }
                pX = cx; pY = cy; pZ = cz; pSx = sx; pSy = sy; pSz = sz; pW = w; pA = curA;
                hasPrev = true;
            }
        }
    }

    /** 剑身参数 t（0 = 根部，1 = 剑尖，超出范围时截断）对应的 y。 */
    private static float bladeYAt(BladeAnchor anchor, float t) {
        // With rootY 0 and tipY −30, t = 0.5 gives −15, and t = 1.02 is clamped to −30.
        return anchor.rootY + (anchor.tipY - anchor.rootY) * Math.max(0.0F, Math.min(1.0F, t));
    }

    /**
     * 45 entries hold 44 ring segments plus a closing point equal to the first.
     */
    private static final float[] RING_X = new float[45];
    private static final float[] RING_Y = new float[45];
    private static final float[] RING_Z = new float[45];
    private static final int BOLT_SCRATCH = 16;
    /**
     * Sixteen node slots, matching the node cap in emitBolt.
     */
    private static final float[] BOLT_X = new float[16];
    private static final float[] BOLT_Y = new float[16];
    private static final float[] BOLT_Z = new float[16];
    /**
     * Four slots, matching the fixed branch length in emitBolt.
     */
    private static final float[] BRANCH_X = new float[4];
    private static final float[] BRANCH_Y = new float[4];
    private static final float[] BRANCH_Z = new float[4];
    /**
     * Scratch vectors shared by emitFeatheredLoop, emitTaperedRibbon and sideFor; every call
     * overwrites them.
     */
    private static final Vector3f RIBBON_SEG = new Vector3f();
    private static final Vector3f RIBBON_SIDE_A = new Vector3f();
    private static final Vector3f RIBBON_SIDE_B = new Vector3f();
    private static final Vector3f RIBBON_VIEW_A = new Vector3f();
    private static final Vector3f RIBBON_VIEW_B = new Vector3f();

    /** 绕剑轴的闭合光环：中心线不透明，两侧羽化到透明；wave 为三倍频的半径起伏。 */
    private static void emitFeatheredLoop(Matrix4f pose, Matrix3f normalMatrix, Vector3f cam,
                                          VertexConsumer consumer, int packedOverlay, BladeAnchor anchor,
                                          float centerY, float radius, float wave, float swirl,
                                          float halfWidth, int r, int g, int b, int coreAlpha) {
        // Rings with almost no alpha or width are skipped before any math.
        if (coreAlpha <= 1 || halfWidth <= 0.005F) return;
        int segments = 44;
        float[] xs = RING_X, ys = RING_Y, zs = RING_Z;
        for (int index = 0; index <= segments; index++) {
            // The last index uses angle 0 again, so the closing point lands exactly on the first
            // one.
            float local = index == segments ? 0.0F : index * ((float) Math.PI * 2.0F) / segments;
            // A positive wave gives three lobes turned by swirl; with radius 3 and wave 0.1 the
            // ring swings between 2.7 and 3.3.
            float rr = wave > 0.0F ? radius * (1.0F + wave * Mth.cos(3.0F * local - swirl * 3.0F)) : radius;
            xs[index] = anchor.axisX + Mth.cos(local) * rr;
            zs[index] = anchor.axisZ + Mth.sin(local) * rr;
            ys[index] = centerY;
        }
        // The static scratch vectors stand in for per-segment allocations.
        Vector3f seg = RIBBON_SEG, sideA = RIBBON_SIDE_A, sideB = RIBBON_SIDE_B,
                viewA = RIBBON_VIEW_A, viewB = RIBBON_VIEW_B;
        for (int n = 0; n < segments; n++) {
            seg.set(xs[n + 1] - xs[n], ys[n + 1] - ys[n], zs[n + 1] - zs[n]);
            // Zero-length segments have no direction and are skipped.
            if (seg.lengthSquared() < 1.0e-6f) continue;
            seg.normalize();
            // The side vector is worked out at each endpoint, so the ring keeps facing the camera
            // as it curves around.
            sideFor(cam, viewA, sideA, seg, xs[n], ys[n], zs[n]);
            sideFor(cam, viewB, sideB, seg, xs[n + 1], ys[n + 1], zs[n + 1]);
            // Two quads per segment, one on each side of the centre line; only the centre carries
            // alpha, so the edges fade to zero.
            emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                    xs[n] - sideA.x * halfWidth, ys[n] - sideA.y * halfWidth, zs[n] - sideA.z * halfWidth, r, g, b, 0,
                    xs[n], ys[n], zs[n], r, g, b, coreAlpha,
                    xs[n + 1], ys[n + 1], zs[n + 1], r, g, b, coreAlpha,
                    xs[n + 1] - sideB.x * halfWidth, ys[n + 1] - sideB.y * halfWidth, zs[n + 1] - sideB.z * halfWidth,
                    r, g, b, 0);
            emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                    xs[n], ys[n], zs[n], r, g, b, coreAlpha,
                    xs[n] + sideA.x * halfWidth, ys[n] + sideA.y * halfWidth, zs[n] + sideA.z * halfWidth, r, g, b, 0,
                    xs[n + 1] + sideB.x * halfWidth, ys[n + 1] + sideB.y * halfWidth, zs[n + 1] + sideB.z * halfWidth,
                    r, g, b, 0,
                    xs[n + 1], ys[n + 1], zs[n + 1], r, g, b, coreAlpha);
        }
    }

    /** 面向相机的十字光芒：外层四臂加内层更亮的四臂，臂向末端收窄。 */
    private static void emitConcaveCross(Matrix4f pose, Matrix3f normalMatrix, Vector3f cam,
                                         VertexConsumer consumer, int packedOverlay,
                                         float cx, float cy, float cz, float armH, float armV, float halfThick,
                                         int rOut, int gOut, int bOut, int rIn, int gIn, int bIn, int alpha) {
        // Crosses with almost no alpha or horizontal arm are skipped.
        if (alpha <= 2 || armH <= 0.05F) return;
        float fx = cam.x - cx;
        float fy = cam.y - cy;
        float fz = cam.z - cz;
        float fl = Mth.sqrt(fx * fx + fy * fy + fz * fz);
        if (fl < 0.0001F) {
            fx = 0.0F;
            fy = 0.0F;
            fz = 1.0F;
        } else {
            fx /= fl;
            fy /= fl;
            fz /= fl;
        }
        // u is the horizontal unit vector perpendicular to the view direction; with the camera
        // straight above or below it falls back to +x.
        float ux = fz;
        float uy = 0.0F;
        float uz = -fx;
        float ul = Mth.sqrt(ux * ux + uz * uz);
        if (ul < 0.0001F) {
            ux = 1.0F;
            uz = 0.0F;
        } else {
            ux /= ul;
            uz /= ul;
        }
        // v = forward × u completes the screen-facing basis, roughly screen-up.
        float vx = fy * uz - fz * uy;
        float vy = fz * ux - fx * uz;
        float vz = fx * uy - fy * ux;
        // Outer arms: two of length armH along u and two of length armV along v, the vertical pair
        // at 85% thickness and 86% alpha.
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, ux * armH, uy * armH, uz * armH,
                vx * halfThick, vy * halfThick, vz * halfThick, rOut, gOut, bOut, alpha);
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, -ux * armH, -uy * armH, -uz * armH,
                vx * halfThick, vy * halfThick, vz * halfThick, rOut, gOut, bOut, alpha);
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, vx * armV, vy * armV, vz * armV,
                ux * (halfThick * 0.85F), uy * (halfThick * 0.85F), uz * (halfThick * 0.85F), rOut, gOut, bOut,
                (int) (alpha * 0.86F));
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, -vx * armV, -vy * armV, -vz * armV,
                ux * (halfThick * 0.85F), uy * (halfThick * 0.85F), uz * (halfThick * 0.85F), rOut, gOut, bOut,
                (int) (alpha * 0.86F));
        // Inner arms are 68% and 64% as long and 42% as thick, in the inner colour.
        float inH = armH * 0.68F;
        float inV = armV * 0.64F;
        float inTh = halfThick * 0.42F;
        // The inner horizontal arms get alpha ×1.15, capped at 255; alpha 200 gives 230, while the
        // inner vertical arms keep 200.
        int coreA = Math.min(255, (int) (alpha * 1.15F));
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, ux * inH, uy * inH, uz * inH,
                vx * inTh, vy * inTh, vz * inTh, rIn, gIn, bIn, coreA);
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, -ux * inH, -uy * inH, -uz * inH,
                vx * inTh, vy * inTh, vz * inTh, rIn, gIn, bIn, coreA);
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, vx * inV, vy * inV, vz * inV,
                ux * inTh, uy * inTh, uz * inTh, rIn, gIn, bIn, alpha);
        emitConcaveArm(pose, normalMatrix, consumer, packedOverlay, cx, cy, cz, -vx * inV, -vy * inV, -vz * inV,
                ux * inTh, uy * inTh, uz * inTh, rIn, gIn, bIn, alpha);
    }

    /** 单条光臂：按 SLIT_T / SLIT_W / SLIT_A 分段收窄并渐隐。 */
    private static void emitConcaveArm(Matrix4f pose, Matrix3f normalMatrix, VertexConsumer consumer,
                                       int packedOverlay, float cx, float cy, float cz,
                                       float mx, float my, float mz, float kx, float ky, float kz,
                                       int r, int g, int b, int baseA) {
        // Four slabs between the five SLIT_T breakpoints; k sets the half-width, so the base is
        // 2·|k| wide. With baseA 200 the alphas are 200, 168, 104, 40, 0.
        for (int s = 0; s < 4; s++) {
            float t0 = SLIT_T[s];
            float t1 = SLIT_T[s + 1];
            float w0 = SLIT_W[s];
            float w1 = SLIT_W[s + 1];
            int a0 = (int) (baseA * SLIT_A[s]);
            int a1 = (int) (baseA * SLIT_A[s + 1]);
            // A slab whose two ends are both nearly transparent is left out.
            if (a0 <= 1 && a1 <= 1) continue;
            float p0x = cx + mx * t0;
            float p0y = cy + my * t0;
            float p0z = cz + mz * t0;
            float p1x = cx + mx * t1;
            float p1y = cy + my * t1;
            float p1z = cz + mz * t1;
            emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                    p0x - kx * w0, p0y - ky * w0, p0z - kz * w0, r, g, b, a0,
                    p0x + kx * w0, p0y + ky * w0, p0z + kz * w0, r, g, b, a0,
                    p1x + kx * w1, p1y + ky * w1, p1z + kz * w1, r, g, b, a1,
                    p1x - kx * w1, p1y - ky * w1, p1z - kz * w1, r, g, b, a1);
        }
    }

    /** 面向相机的菱形星点：中心不透明，四角透明。 */
    private static void emitRadialSpark(Matrix4f pose, Matrix3f normalMatrix, Vector3f cam,
                                        VertexConsumer consumer, int packedOverlay,
                                        float cx, float cy, float cz, float rad, int r, int g, int b, int a) {
        // Sparks that are too faint or too small are skipped.
        if (a <= 2 || rad <= 0.01F) return;
        float fx = cam.x - cx;
        float fy = cam.y - cy;
        float fz = cam.z - cz;
        float fl = Mth.sqrt(fx * fx + fy * fy + fz * fz);
        if (fl < 0.0001F) {
            fx = 0.0F;
            fy = 0.0F;
            fz = 1.0F;
        } else {
            fx /= fl;
            fy /= fl;
            fz /= fl;
        }
        // Same camera-facing basis as emitConcaveCross.
        float ux = fz;
        float uy = 0.0F;
        float uz = -fx;
        float ul = Mth.sqrt(ux * ux + uz * uz);
        if (ul < 0.0001F) {
            ux = 1.0F;
            uz = 0.0F;
        } else {
            ux /= ul;
            uz /= ul;
        }
        float vx = fy * uz - fz * uy;
        float vy = fz * ux - fx * uz;
        float vz = fx * uy - fy * ux;
        float ax = ux * rad;
        float ay = uy * rad;
        float az = uz * rad;
        float bx = vx * rad;
        float by = vy * rad;
        float bz = vz * rad;
        // Four triangles, each sent as a quad that repeats the centre, form a diamond with tips at
        // ±a and ±b, opaque at the centre and transparent at the tips.
        emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                cx, cy, cz, r, g, b, a,
                cx + ax, cy + ay, cz + az, r, g, b, 0,
                cx + bx, cy + by, cz + bz, r, g, b, 0,
                cx, cy, cz, r, g, b, a);
        emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                cx, cy, cz, r, g, b, a,
                cx + bx, cy + by, cz + bz, r, g, b, 0,
                cx - ax, cy - ay, cz - az, r, g, b, 0,
                cx, cy, cz, r, g, b, a);
        emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                cx, cy, cz, r, g, b, a,
                cx - ax, cy - ay, cz - az, r, g, b, 0,
                cx - bx, cy - by, cz - bz, r, g, b, 0,
                cx, cy, cz, r, g, b, a);
        emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                cx, cy, cz, r, g, b, a,
                cx - bx, cy - by, cz - bz, r, g, b, 0,
                cx + ax, cy + ay, cz + az, r, g, b, 0,
                cx, cy, cz, r, g, b, a);
    }

    /** 逐顶点着色的四边形；四个顶点都几乎透明时跳过。 */
    private static void emitQuad4(Matrix4f pose, Matrix3f normalMatrix, VertexConsumer consumer, int packedOverlay,
                                  float x0, float y0, float z0, int r0, int g0, int b0, int a0,
                                  float x1, float y1, float z1, int r1, int g1, int b1, int a1,
                                  float x2, float y2, float z2, int r2, int g2, int b2, int a2,
                                  float x3, float y3, float z3, int r3, int g3, int b3, int a3) {
        // If all four corners are at alpha 1 or below the quad adds nothing visible and is
        // skipped.
        if (a0 <= 1 && a1 <= 1 && a2 <= 1 && a3 <= 1) {
            return;
        }
        // Every corner samples the same uv (0.25, 0.25) and gets the normal (0, 1, 0), so only the
        // per-vertex colour and alpha vary over the quad.
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix, x0, y0, z0, 0.25F, 0.25F,
                r0, g0, b0, a0, packedOverlay, 0.0F, 1.0F, 0.0F);
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix, x1, y1, z1, 0.25F, 0.25F,
                r1, g1, b1, a1, packedOverlay, 0.0F, 1.0F, 0.0F);
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix, x2, y2, z2, 0.25F, 0.25F,
                r2, g2, b2, a2, packedOverlay, 0.0F, 1.0F, 0.0F);
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix, x3, y3, z3, 0.25F, 0.25F,
                r3, g3, b3, a3, packedOverlay, 0.0F, 1.0F, 0.0F);
    }

    /** 面向相机的纹理光斑。 */
    private static void emitGlow(Matrix4f pose, Matrix3f normalMatrix, Vector3f cam, VertexConsumer consumer,
                                 int packedOverlay, float x, float y, float z, float width, float height,
                                 int r, int g, int b, int a) {
        // Zero alpha or a zero size draws nothing.
        if (a <= 0 || width <= 0.0F || height <= 0.0F) return;
        float fx = cam.x - x;
        float fy = cam.y - y;
        float fz = cam.z - z;
        float length = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (length < 0.0001F) {
            fx = 0.0F;
            fy = 0.0F;
            fz = 1.0F;
        } else {
            fx /= length;
            fy /= length;
            fz /= length;
        }
        float ux = fz;
        float uy = 0.0F;
        float uz = -fx;
        float ul = (float) Math.sqrt(ux * ux + uz * uz);
        if (ul < 0.0001F) {
            ux = 1.0F;
            uz = 0.0F;
        } else {
            ux /= ul;
            uz /= ul;
        }
        float vx = fy * uz - fz * uy;
        float vy = fz * ux - fx * uz;
        float vz = fx * uy - fy * ux;
        // Half sizes place the quad centred on the point, with width along the horizontal screen
        // axis and height along the vertical.
        float hw = width * 0.5F;
        float hh = height * 0.5F;
        // Corners run counter-clockwise with uv from (0,0) to (1,1), so the whole texture is
        // stretched over the quad.
        glowVertex(pose, normalMatrix, consumer, packedOverlay, r, g, b, a,
                x - ux * hw - vx * hh, y - uy * hw - vy * hh, z - uz * hw - vz * hh, 0.0F, 0.0F);
        glowVertex(pose, normalMatrix, consumer, packedOverlay, r, g, b, a,
                x + ux * hw - vx * hh, y + uy * hw - vy * hh, z + uz * hw - vz * hh, 1.0F, 0.0F);
        glowVertex(pose, normalMatrix, consumer, packedOverlay, r, g, b, a,
                x + ux * hw + vx * hh, y + uy * hw + vy * hh, z + uz * hw + vz * hh, 1.0F, 1.0F);
        glowVertex(pose, normalMatrix, consumer, packedOverlay, r, g, b, a,
                x - ux * hw + vx * hh, y - uy * hw + vy * hh, z - uz * hw + vz * hh, 0.0F, 1.0F);
    }

    /**
     * Sends one glow corner with its own uv and an up normal.
     */
    private static void glowVertex(Matrix4f pose, Matrix3f normalMatrix, VertexConsumer consumer, int packedOverlay,
                                   int r, int g, int b, int a, float x, float y, float z, float u, float v) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix, x, y, z, u, v, r, g, b, a,
                packedOverlay, 0.0F, 1.0F, 0.0F);
    }

    /**
     * t is clamped to [0, 1] and the result truncated toward zero; mix(118, 248, 0.5) is 183.
     */
    private static int mix(int from, int to, float t) {
        float clamped = Math.max(0.0F, Math.min(1.0F, t));
        return (int) (from + (to - from) * clamped);
    }

    /** smoothstep，输入先截断到 [0, 1]。 */
    private static float ease(float x) {
        // ease(0.25) = 0.15625 and ease(0.5) = 0.5; out-of-range input yields 0 or 1.
        float v = Math.max(0.0F, Math.min(1.0F, x));
        return v * v * (3.0F - 2.0F * v);
    }

    /**
     * Axis x and z come from part 0's pivot, rootY is the highest y and tipY the lowest y of parts
     * 0–3, and halfWidth is their largest bolt radius, at least 1.
     */
    private record BladeAnchor(float axisX, float axisZ, float rootY, float tipY, float halfWidth) {}

    /** 渲染单个 part；角度非零时绕其 pivot 的 y 轴旋转，并只在旋转的 part 上叠加自发光与落雷。 */
    private static void renderPart(
            Part part, int partIndex, float angle, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay, float boltStrength, float runeGlow, float runeHeat,
            long frame) {
        // Only turning parts are rotated, and only they receive the rune and bolt passes below.
        boolean rotated = angle != 0.0F;
        if (rotated) {
            poseStack.pushPose();
            poseStack.translate(part.pivot[0], part.pivot[1], part.pivot[2]);
            poseStack.mulPose(Axis.YP.rotationDegrees(angle));
            poseStack.translate(-part.pivot[0], -part.pivot[1], -part.pivot[2]);
        }
        // Each part draws into a cutout, no-cull buffer keyed by its own texture.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(part.texture));
        // The mesh is lit with a fixed packed light instead of packedLight, so it looks the same
        // in any surroundings.
        emit(part.triangles, poseStack, consumer, 15728880, packedOverlay);
        // The rune pass needs a part flagged emissive in the JSON and a glow above 0.02.
        if (rotated && part.emissive && runeGlow > 0.02F) {
            emitRuneEmissivePass(part, poseStack, buffer.getBuffer(additiveTextureType(part.texture)),
                    packedOverlay, runeGlow, runeHeat);
        }
        // Bolts are drawn inside the part's rotation, so they turn with it, apart from the drift
        // term in emitBolt.
        if (rotated && boltStrength > 0.03F) {
            emitBolts(part, partIndex, poseStack, buffer.getBuffer(auraSolidType()), packedOverlay,
                    boltStrength, frame, angle);
        }
        if (rotated) {
            poseStack.popPose();
        }
    }

    /**
     * 刻纹自发光：沿三角形法线略微外推，叠加 core / mid / halo 三层 additive 纹理。
     * core 朝向相机一侧，mid 与 halo 优先朝向远离 pivot 的径向。
     */
    private static void emitRuneEmissivePass(Part part, PoseStack poseStack, VertexConsumer consumer,
                                              int packedOverlay, float runeGlow, float runeHeat) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        Vector3f cam = cameraInModelSpace(pose);
        boolean shaders = ShaderCompatRenderTypes.isShaderPackActive();
        // With runeGlow 1 and runeHeat 0: core 255, mid 112, halo 55; at runeHeat 1, mid 204 and
        // halo 124.
        int coreA = Mth.clamp((int) (255.0F * runeGlow), 0, 255);
        int midA = Mth.clamp((int) (204.0F * runeGlow * (0.55F + 0.45F * runeHeat)), 0, 240);
        int haloA = Mth.clamp((int) (124.0F * runeGlow * (0.45F + 0.55F * runeHeat)), 0, 165);
        // With a shader pack and glow above 0.3 the core layer is drawn twice, at offsets 0.018
        // and 0.025.
        int coreRepeats = shaders && runeGlow > 0.3F ? 2 : 1;
        float pivX = part.pivot[0];
        float pivZ = part.pivot[2];
        for (Triangle tri : part.triangles) {
            float mx = (tri.x[0] + tri.x[1] + tri.x[2]) * 0.333333F;
            float my = (tri.y[0] + tri.y[1] + tri.y[2]) * 0.333333F;
            float mz = (tri.z[0] + tri.z[1] + tri.z[2]) * 0.333333F;
            // The triangle normal is flipped toward the camera side, so the core layer is pushed
            // out toward the viewer.
            float dotCam = (cam.x - mx) * tri.nx + (cam.y - my) * tri.ny + (cam.z - mz) * tri.nz;
            float cSign = dotCam < 0.0F ? -1.0F : 1.0F;
            float cnx = tri.nx * cSign;
            float cny = tri.ny * cSign;
            float cnz = tri.nz * cSign;
            for (int r = 0; r < coreRepeats; r++) {
                float off = r == 0 ? 0.018F : 0.025F;
                // The fourth vertex repeats the third, turning each triangle into a degenerate
                // quad for the quad buffer.
                for (int vertex = 0; vertex < 4; vertex++) {
                    int s = vertex == 3 ? 2 : vertex;
                    ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix,
                            tri.x[s] + cnx * off, tri.y[s] + cny * off, tri.z[s] + cnz * off,
                            tri.u[s], tri.v[s], 255, 255, 255, coreA, packedOverlay, cnx, cny, cnz);
                }
            }
            // Horizontal direction from the pivot to the triangle centre, used to push mid and
            // halo outward from the axis.
            float rx = mx - pivX;
            float rz = mz - pivZ;
            float rl = Mth.sqrt(rx * rx + rz * rz);
            float dotRad = rl > 0.0001F ? (rx * tri.nx + rz * tri.nz) / rl : 0.0F;
            // If the normal's outward part is at least 0.14 in size its sign is used; otherwise
            // the camera side from above is kept.
            float oSign = Math.abs(dotRad) >= 0.14F ? (dotRad < 0.0F ? -1.0F : 1.0F) : cSign;
            float onx = tri.nx * oSign;
            float ony = tri.ny * oSign;
            float onz = tri.nz * oSign;
            // Mid and halo layers are skipped when their alpha is 4 or less; they sit 0.052 and
            // 0.112 out along the chosen normal.
            if (midA > 4) {
                for (int vertex = 0; vertex < 4; vertex++) {
                    int s = vertex == 3 ? 2 : vertex;
                    ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix,
                            tri.x[s] + onx * 0.052F, tri.y[s] + ony * 0.052F, tri.z[s] + onz * 0.052F,
                            tri.u[s], tri.v[s], 255, 255, 255, midA, packedOverlay, onx, ony, onz);
                }
            }
            if (haloA > 4) {
                for (int vertex = 0; vertex < 4; vertex++) {
                    int s = vertex == 3 ? 2 : vertex;
                    ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix,
                            tri.x[s] + onx * 0.112F, tri.y[s] + ony * 0.112F, tri.z[s] + onz * 0.112F,
                            tri.u[s], tri.v[s], 255, 255, 255, haloA, packedOverlay, onx, ony, onz);
                }
            }
        }
    }

    /** xorshift 步进，仅用于渲染时的确定性抖动。 */
    private static long nextHash(long s) {
        // Three xorshift steps of the 64-bit state; a zero state stays zero.
        s ^= s << 13;
        s ^= s >>> 7;
        s ^= s << 17;
        return s;
    }

    /** 取高 24 位映射到 [0,1)。 */
    private static float hashFloat(long s) {
        // Multiplying the 24-bit value by 2^-24 keeps the result below 1.
        return ((s >>> 40) & 0xFFFFFFL) * 5.9604645e-8F;
    }

    /** 绘制属于该 part 的所有存活闪电。 */
    private static void emitBolts(Part part, int partIndex, PoseStack poseStack,
                                  VertexConsumer consumer, int packedOverlay, float strength, long frame,
                                  float spinDegrees) {
        // Matrices and the camera point are taken once for all bolts on this part.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        Vector3f cam = cameraInModelSpace(pose);
        float length = part.boltTopY - part.boltBottomY;

        for (EaSwordLightning.Bolt bolt : EaSwordLightning.live()) {
            // Each bolt belongs to one part index and is drawn only on that part.
            if (bolt.partIndex != partIndex) continue;
            emitBolt(bolt, part, pose, normalMatrix, cam, consumer, packedOverlay, strength,
                    frame, spinDegrees, length);
        }
    }

    /** 单道闪电：沿 part 表面的抖动折线，外层羽化光晕加内层亮芯，可带一条分叉。 */
    private static void emitBolt(EaSwordLightning.Bolt bolt, Part part, Matrix4f pose,
                                 Matrix3f normalMatrix, Vector3f cam, VertexConsumer consumer,
                                 int packedOverlay, float strength, long frame, float spinDegrees,
                                 float length) {
        // The envelope stays between 0.45 and 1, peaking at mid-life, so a bolt never fully
        // vanishes during its life.
        float age = frame - bolt.birthFrame;
        float lifeT = Math.min(1f, (age + 0.5f) / bolt.lifeFrames);
        float env = Mth.sin((float) Math.PI * lifeT);
        env = 0.45f + 0.55f * env * env;
        // Mixing the seed with the frame gives new flicker and jitter every frame, the same for
        // repeated draws within one frame; the multiply wraps on overflow.
        long rng = nextHash(bolt.seed + frame * 0x9E3779B97F4A7C15L);
        // Flicker ranges 0.65–1.2.
        float flicker = 0.65f + 0.55f * hashFloat(rng);
        float alpha = Math.min(1f, strength * 1.35f * bolt.bright * env * flicker);
        // Bolts whose combined alpha is under 0.06 are not drawn.
        if (alpha < 0.06f) return;
        // Surviving bolts get a floor tied to strength: at strength 0.5 the floor is 0.384, and
        // from strength 0.625 up it is 0.48.
        alpha = Math.max(alpha, 0.48f * Math.min(1f, strength * 1.6f));

        // Both ends slide along the part by yVel per frame, clamped to [0, 1] and swapped if they
        // cross.
        float t0 = Math.min(1f, Math.max(0f, bolt.t0 + bolt.yVel * age));
        float t1 = Math.min(1f, Math.max(0f, bolt.t1 + bolt.yVel * age));
        if (t0 > t1) {
            float tmp = t0;
            t0 = t1;
            t1 = tmp;
        }
        // A span shorter than 5% of the part is skipped.
        if (t1 - t0 < 0.05f) return;

        // Capped at 16 to fit the BOLT_* scratch arrays.
        int nodes = Math.min(bolt.nodes, 16);
        // 抵消 part 自身旋转的一部分，使闪电相对剑身漂移
        double base = bolt.angle + bolt.angleVel * age - Math.toRadians(spinDegrees) * bolt.drift;
        float[] bx = BOLT_X, by = BOLT_Y, bz = BOLT_Z;
        // Node t runs from t0 to t1 down from boltTopY, with nodes − 1 as the divisor.
        for (int n = 0; n < nodes; n++) {
            float t = t0 + (t1 - t0) * n / (nodes - 1);
            rng = nextHash(rng);
            float r1 = hashFloat(rng) - 0.5f;                    // 角向抖动
            rng = nextHash(rng);
            float r2 = hashFloat(rng) - 0.5f;                    // 径向抖动
            rng = nextHash(rng);
            float r3 = hashFloat(rng) - 0.5f;                    // 纵向抖动
            // Angle jitter is ±0.725 rad, radius ±0.12 around lift in units of the part's radii,
            // and height ±1.9% of the bolt length.
            double angle = base + bolt.spiral * t + r1 * 1.45;
            float rr = bolt.lift + r2 * 0.24f;
            bx[n] = part.boltCenterX + (float) Math.cos(angle) * part.boltRadiusX * rr;
            bz[n] = part.boltCenterZ + (float) Math.sin(angle) * part.boltRadiusZ * rr;
            by[n] = part.boltTopY - length * t + r3 * length * 0.038f;
        }

        // Bolts with warm above 0.85 get a whiter core.
        boolean hot = bolt.warm > 0.85f;
        boolean shaders = ShaderCompatRenderTypes.isShaderPackActive();
        // A wide feathered halo at 2.85× width under a flat core at 0.82×; a shader pack adds a
        // third, thinner near-white core.
        emitTaperedRibbon(pose, normalMatrix, cam, consumer, packedOverlay, bx, by, bz, nodes,
                bolt.width * 2.85f, 244, 34, 48, (int) (136f * alpha), true);
        emitTaperedRibbon(pose, normalMatrix, cam, consumer, packedOverlay, bx, by, bz, nodes,
                bolt.width * 0.82f, 255, hot ? 236 : 168, hot ? 216 : 148, (int) (255f * alpha), false);
        if (shaders) {
            emitTaperedRibbon(pose, normalMatrix, cam, consumer, packedOverlay, bx, by, bz, nodes,
                    bolt.width * 0.52f, 255, 244, 224, (int) (220f * alpha), false);
        }

        // Branches need at least four nodes so the start node can be an interior one.
        if (bolt.branch && nodes >= 4) {
            rng = nextHash(rng);
            // k lies in 1..nodes − 2; with six nodes it is 1 to 4.
            int k = 1 + (int) (Math.abs(rng) % (nodes - 2));
            int bn = 4;
            float[] rx = BRANCH_X, ry = BRANCH_Y, rz = BRANCH_Z;
            rng = nextHash(rng);
            // The branch leaves sideways from the trunk angle at node k, pushed by branchSide
            // times 0.75–1.6 rad.
            double sang = base + bolt.spiral * ((float) k / (nodes - 1))
                    + bolt.branchSide * (0.75 + hashFloat(rng) * 0.85);
            float branchT = t0 + (t1 - t0) * k / (nodes - 1);
            rx[0] = bx[k];
            ry[0] = by[k];
            rz[0] = bz[k];
            // Each further branch node steps further sideways and 8.5% of the length further down,
            // clamped at t = 1, at radius 1.04 ± 0.12.
            for (int n = 1; n < bn; n++) {
                rng = nextHash(rng);
                float b1 = hashFloat(rng);
                rng = nextHash(rng);
                float b2 = hashFloat(rng) - 0.5f;
                double angle = sang + n * bolt.branchSide * (0.42 + b1 * 0.58);
                float rr = 1.04f + b2 * 0.24f;
                float t = Math.min(1f, branchT + n * 0.085f);
                rx[n] = part.boltCenterX + (float) Math.cos(angle) * part.boltRadiusX * rr;
                rz[n] = part.boltCenterZ + (float) Math.sin(angle) * part.boltRadiusZ * rr;
                ry[n] = part.boltTopY - length * t;
            }
            emitTaperedRibbon(pose, normalMatrix, cam, consumer, packedOverlay, rx, ry, rz, bn,
                    bolt.width * 1.9f, 238, 34, 48, (int) (96f * alpha), true);
            emitTaperedRibbon(pose, normalMatrix, cam, consumer, packedOverlay, rx, ry, rz, bn,
                    bolt.width * 0.58f, 255, 198, 178, (int) (235f * alpha), false);
        }
    }

    /**
     * 沿点列的面向相机条带，宽度与 alpha 两端收尖。
     * feathered=true 时中心线不透明、两侧渐隐到透明；否则整条截面同一 alpha。
     */
    private static void emitTaperedRibbon(Matrix4f pose, Matrix3f normalMatrix, Vector3f cam,
                                          VertexConsumer consumer, int packedOverlay,
                                          float[] xs, float[] ys, float[] zs, int count,
                                          float width, int r, int g, int b, int baseA, boolean feathered) {
        // A ribbon needs at least two points and some alpha.
        if (baseA <= 1 || count < 2) return;
        Vector3f seg = RIBBON_SEG, sideA = RIBBON_SIDE_A, sideB = RIBBON_SIDE_B,
                viewA = RIBBON_VIEW_A, viewB = RIBBON_VIEW_B;
        // Point index over count − 1 gives each node's position along the ribbon, 0 at the first
        // and 1 at the last.
        float invLast = 1f / (count - 1);
        for (int n = 0; n + 1 < count; n++) {
            seg.set(xs[n + 1] - xs[n], ys[n + 1] - ys[n], zs[n + 1] - zs[n]);
            if (seg.lengthSquared() < 1.0e-6f) continue;
            seg.normalize();
            sideFor(cam, viewA, sideA, seg, xs[n], ys[n], zs[n]);
            sideFor(cam, viewB, sideB, seg, xs[n + 1], ys[n + 1], zs[n + 1]);
            // With count 5, f is 0, 0.25, 0.5, 0.75, 1; the sine makes width and alpha zero at
            // both ends and largest at the middle.
            float f0 = n * invLast;
            float f1 = (n + 1) * invLast;
            float e0 = Mth.sin(f0 * (float) Math.PI);
            float e1 = Mth.sin(f1 * (float) Math.PI);
            float h0 = width * 0.5f * (float) Math.pow(Math.max(0f, e0), 0.65D);
            float h1 = width * 0.5f * (float) Math.pow(Math.max(0f, e1), 0.65D);
            int a0 = (int) (baseA * (float) Math.pow(Math.max(0f, e0), 0.45D));
            int a1 = (int) (baseA * (float) Math.pow(Math.max(0f, e1), 0.45D));
            // A segment whose ends both round to alpha 1 or less is skipped.
            if (a0 <= 1 && a1 <= 1) continue;
            // Feathered ribbons put alpha on the centre line only; flat ones give both edges the
            // endpoint's alpha.
            if (feathered) {
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        xs[n] - sideA.x * h0, ys[n] - sideA.y * h0, zs[n] - sideA.z * h0, r, g, b, 0,
                        xs[n], ys[n], zs[n], r, g, b, a0,
                        xs[n + 1], ys[n + 1], zs[n + 1], r, g, b, a1,
                        xs[n + 1] - sideB.x * h1, ys[n + 1] - sideB.y * h1, zs[n + 1] - sideB.z * h1, r, g, b, 0);
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        xs[n], ys[n], zs[n], r, g, b, a0,
                        xs[n] + sideA.x * h0, ys[n] + sideA.y * h0, zs[n] + sideA.z * h0, r, g, b, 0,
                        xs[n + 1] + sideB.x * h1, ys[n + 1] + sideB.y * h1, zs[n + 1] + sideB.z * h1, r, g, b, 0,
                        xs[n + 1], ys[n + 1], zs[n + 1], r, g, b, a1);
            } else {
                emitQuad4(pose, normalMatrix, consumer, packedOverlay,
                        xs[n] - sideA.x * h0, ys[n] - sideA.y * h0, zs[n] - sideA.z * h0, r, g, b, a0,
                        xs[n] + sideA.x * h0, ys[n] + sideA.y * h0, zs[n] + sideA.z * h0, r, g, b, a0,
                        xs[n + 1] + sideB.x * h1, ys[n + 1] + sideB.y * h1, zs[n + 1] + sideB.z * h1, r, g, b, a1,
                        xs[n + 1] - sideB.x * h1, ys[n + 1] - sideB.y * h1, zs[n + 1] - sideB.z * h1, r, g, b, a1);
            }
        }
    }

    /** 计算垂直于线段与视线的单位侧向量，写入 out；view 为临时缓冲。 */
    private static void sideFor(Vector3f cam, Vector3f view, Vector3f out, Vector3f seg,
                                float x, float y, float z) {
        // The view vector runs from the point to the camera; if the camera is on the point it
        // falls back to +y.
        view.set(cam.x - x, cam.y - y, cam.z - z);
        if (view.lengthSquared() < 1.0e-8f) view.set(0, 1, 0);
        view.normalize();
        // The side is view × segment, perpendicular to both, so the strip lies across the screen.
        out.set(view).cross(seg);
        // When the view lies along the segment the cross is near zero, so +x × segment is used
        // instead.
        if (out.lengthSquared() < 1.0e-8f) out.set(1, 0, 0).cross(seg);
        out.normalize();
    }

    private static void ribbonVertex(Matrix4f pose, Matrix3f normalMatrix, VertexConsumer consumer,
                                     int packedOverlay, int r, int g, int b, int a, Vector3f view,
                                     float x, float y, float z) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, pose, normalMatrix, x, y, z, 0.25F, 0.25F,
                r, g, b, a, packedOverlay, view.x, view.y, view.z);
    }

    /** 相机（视空间原点）在当前模型空间中的位置。 */
    private static Vector3f cameraInModelSpace(Matrix4f pose) {
        // Inverting the full pose and transforming the origin gives the model-space point that
        // pose sends to (0, 0, 0).
        Matrix4f inverse = new Matrix4f(pose).invert();
        return inverse.transformPosition(new Vector3f());
    }

    /**
     * 从光球中召唤时绘制网格：reveal 从 0 到 1 时，阈值从网格顶端下移到底端，
     * 只绘制中心 y 不低于阈值的三角形。
     *
     * @param redGlow 叠加红色色调的强度
     * @param reveal  揭示进度，0..1
     */
    static void renderSummonedMeshFromOrb(PoseStack poseStack, MultiBufferSource buffer,
                                          int packedOverlay, float redGlow, float reveal) {
        Part[] loadedParts = getParts();
        if (loadedParts == null) return;
        // With maxY 0, minY −30 and reveal 0.25 the threshold is −7.5; reveal is clamped to [0,
        // 1].
        float thresholdY = summonMaxY + (summonMinY - summonMaxY) * Math.max(0f, Math.min(1f, reveal));
        poseStack.pushPose();
        // Shifting by −threshold puts the reveal edge at the pose origin, so the shown mesh grows
        // out of that point.
        poseStack.translate(0.0D, -thresholdY, 0.0D);
        for (Part part : loadedParts) {
            VertexConsumer model = buffer.getBuffer(RenderType.entityCutoutNoCull(part.texture));
            emitRevealed(part.triangles, poseStack, model, 15728880, packedOverlay, thresholdY);
            // The red tint pass is added above redGlow 0.01 with alpha redGlow × 125, capped at
            // 170.
            if (redGlow > 0.01f) {
                VertexConsumer tint = buffer.getBuffer(auraSolidType());
                emitTinted(part.triangles, poseStack, tint, packedOverlay, 255, 20, 28,
                        Math.min(170, (int) (redGlow * 125f)), thresholdY);
            }
        }
        poseStack.popPose();
    }

    /** 以纯色绘制已揭示的三角形。 */
    private static void emitTinted(List<Triangle> triangles, PoseStack poseStack,
                                   VertexConsumer consumer, int packedOverlay, int r, int g, int b,
                                   int alpha, float thresholdY) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        for (Triangle triangle : triangles) {
            // Triangles whose centre lies below the threshold are hidden, so the mesh is revealed
            // whole triangles at a time.
            if (triangleCenterY(triangle) < thresholdY) continue;
            for (int vertex = 0; vertex < 4; vertex++) {
                int source = vertex == 3 ? 2 : vertex;
                // The stored normal is multiplied by normalMatrix by hand before it is written.
                consumer.addVertex(pose, triangle.x[source], triangle.y[source], triangle.z[source])
                        .setColor(r, g, b, alpha)
                        .setUv(0.25f, 0.25f)
                        .setOverlay(packedOverlay)
                        .setLight(15728880)
                        .setNormal(normalMatrix.m00() * triangle.nx + normalMatrix.m10() * triangle.ny + normalMatrix.m20() * triangle.nz,
                                normalMatrix.m01() * triangle.nx + normalMatrix.m11() * triangle.ny + normalMatrix.m21() * triangle.nz,
                                normalMatrix.m02() * triangle.nx + normalMatrix.m12() * triangle.ny + normalMatrix.m22() * triangle.nz);
            }
        }
    }

    /** 以纹理绘制已揭示的三角形。 */
    private static void emitRevealed(List<Triangle> triangles, PoseStack poseStack,
                                     VertexConsumer consumer, int packedLight, int packedOverlay,
                                     float thresholdY) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        for (Triangle triangle : triangles) {
            // Same centre-y test as emitTinted, so the tint covers exactly the triangles drawn
            // here.
            if (triangleCenterY(triangle) < thresholdY) continue;
            for (int vertex = 0; vertex < 4; vertex++) {
                int source = vertex == 3 ? 2 : vertex;
                consumer.addVertex(pose, triangle.x[source], triangle.y[source], triangle.z[source])
                        .setColor(255, 255, 255, 255)
                        .setUv(triangle.u[source], triangle.v[source])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(normalMatrix.m00() * triangle.nx + normalMatrix.m10() * triangle.ny + normalMatrix.m20() * triangle.nz,
                                normalMatrix.m01() * triangle.nx + normalMatrix.m11() * triangle.ny + normalMatrix.m21() * triangle.nz,
                                normalMatrix.m02() * triangle.nx + normalMatrix.m12() * triangle.ny + normalMatrix.m22() * triangle.nz);
            }
        }
    }

    private static float triangleCenterY(Triangle triangle) {
        // Mean y of the three vertices, used for the reveal test.
        return (triangle.y[0] + triangle.y[1] + triangle.y[2]) / 3.0F;
    }

    /** 三角形以退化四边形提交（第四个顶点重复第三个）。 */
    private static void emit(List<Triangle> triangles, PoseStack poseStack, VertexConsumer consumer,
                             int packedLight, int packedOverlay) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        for (Triangle triangle : triangles) {
            // Vertex 3 repeats vertex 2, so each triangle goes out as a quad with two equal
            // corners.
            for (int vertex = 0; vertex < 4; vertex++) {
                int source = vertex == 3 ? 2 : vertex;
                consumer.addVertex(pose, triangle.x[source], triangle.y[source], triangle.z[source])
                        .setColor(255, 255, 255, 255)
                        .setUv(triangle.u[source], triangle.v[source])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(normalMatrix.m00() * triangle.nx + normalMatrix.m10() * triangle.ny + normalMatrix.m20() * triangle.nz,
                                normalMatrix.m01() * triangle.nx + normalMatrix.m11() * triangle.ny + normalMatrix.m21() * triangle.nz,
                                normalMatrix.m02() * triangle.nx + normalMatrix.m12() * triangle.ny + normalMatrix.m22() * triangle.nz);
            }
        }
    }

    /** 懒加载网格；加载失败后不再重试并返回 null。 */
    private static EaSwordItemRenderer.Part[] getParts() {
        // Fast path without locking: a loaded array or an earlier failure returns at once.
        EaSwordItemRenderer.Part[] loadedParts = parts;
        if (loadedParts != null || loadFailed) {
            return loadedParts;
        }
        // The check is repeated under the class lock so only one thread loads; a loser of the race
        // returns the winner's array.
        synchronized (EaSwordItemRenderer.class) {
            if (parts == null && !loadFailed) {
                try {
                    parts = loadParts();
                } catch (RuntimeException exception) {
                    // loadParts wraps its errors in IllegalStateException, so any load error lands
                    // here, is logged once and blocks any retry.
                    loadFailed = true;
                    LOGGER.warn("无法加载 EA 网格资源 {}，本次渲染将跳过", MESH, exception);
                }
            }
            return parts;
        }
    }

    /** 读取网格 JSON：每个三角形为 15 个浮点数（3 个顶点 × x, y, z, u, v）。 */
    private static EaSwordItemRenderer.Part[] loadParts() {
        // Needs a client with a resource manager; otherwise it throws and getParts records the
        // failure.
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        if (resources == null) {
            throw new IllegalStateException("客户端资源管理器尚未初始化");
        }
        // A missing resource or malformed JSON is rethrown as IllegalStateException with the cause
        // attached.
        try (BufferedReader reader = resources.openAsReader(MESH)) {
            JsonObject root = GsonHelper.parse(reader);
            JsonArray jsonParts = GsonHelper.getAsJsonArray(root, "parts");
            Part[] loaded = new Part[jsonParts.size()];
            for (int index = 0; index < jsonParts.size(); index++) {
                JsonObject jsonPart = jsonParts.get(index).getAsJsonObject();
                // The pivot array needs at least three numbers; only the first three are read.
                JsonArray jsonPivot = GsonHelper.getAsJsonArray(jsonPart, "pivot");
                List<Triangle> triangles = new ArrayList<>();
                for (JsonElement jsonTriangleElement : GsonHelper.getAsJsonArray(jsonPart, "triangles")) {
                    // Each triangle entry needs at least 15 numbers, five per vertex; any extra
                    // values are ignored.
                    JsonArray values = jsonTriangleElement.getAsJsonArray();
                    float[] x = new float[3];
                    float[] y = new float[3];
                    float[] z = new float[3];
                    float[] u = new float[3];
                    float[] v = new float[3];
                    for (int vertex = 0; vertex < 3; vertex++) {
                        int offset = vertex * 5;
                        x[vertex] = values.get(offset).getAsFloat();
                        y[vertex] = values.get(offset + 1).getAsFloat();
                        z[vertex] = values.get(offset + 2).getAsFloat();
                        u[vertex] = values.get(offset + 3).getAsFloat();
                        v[vertex] = values.get(offset + 4).getAsFloat();
                    }
                    triangles.add(Triangle.create(x, y, z, u, v));
                }
                // The texture name is appended to textures/item/ as given, and emissive is a
                // required boolean.
                loaded[index] = new Part(GsonHelper.getAsString(jsonPart, "texture"),
                        GsonHelper.getAsBoolean(jsonPart, "emissive"),
                        new float[]{jsonPivot.get(0).getAsFloat(), jsonPivot.get(1).getAsFloat(),
                                jsonPivot.get(2).getAsFloat()},
                        triangles).withBoltBounds();
            }
            // Summon bounds and the blade anchor are set here, before getParts publishes the
            // array.
            computeSummonBounds(loaded);
            bladeAnchor = computeBladeAnchor(loaded);
            return loaded;
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("无法读取 EA 网格资源 " + MESH, exception);
        }
    }

    private static void computeSummonBounds(EaSwordItemRenderer.Part[] parts) {
        // With no triangles at all the bounds stay at ±Float.MAX_VALUE.
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (Part part : parts) {
            for (Triangle triangle : part.triangles) {
                for (int vertex = 0; vertex < 3; vertex++) {
                    minY = Math.min(minY, triangle.y[vertex]);
                    maxY = Math.max(maxY, triangle.y[vertex]);
                }
            }
        }
        summonMinY = minY;
        summonMaxY = maxY;
    }

    /** 由前四个 part 求剑轴锚点：根部取最高 y，剑尖取最低 y；无顶点时使用默认值。 */
    private static BladeAnchor computeBladeAnchor(EaSwordItemRenderer.Part[] parts) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        float hw = 1.0F;
        // Only parts 0–3 count, the same indices that turn in renderByItem.
        int n = Math.min(parts.length, 4);
        for (int pi = 0; pi < n; pi++) {
            EaSwordItemRenderer.Part p = parts[pi];
            // Half-width starts at 1 and only grows with the largest bolt radius found.
            hw = Math.max(hw, Math.max(p.boltRadiusX(), p.boltRadiusZ()));
            for (EaSwordItemRenderer.Triangle tri : p.triangles) {
                for (int i = 0; i < 3; i++) {
                    lo = Math.min(lo, tri.y[i]);
                    hi = Math.max(hi, tri.y[i]);
                }
            }
        }
        // No vertices in those parts gives a fixed default anchor with the tip 30 units below the
        // root.
        if (lo > hi) return new BladeAnchor(0F, 0F, 0F, -30F, 1.6F);
        // The blade axis is taken from part 0's pivot, and the root is the highest y.
        return new BladeAnchor(parts[0].pivot[0], parts[0].pivot[2], hi, lo, hw);
    }

    private static void applyDisplayTransform(PoseStack poseStack, ItemDisplayContext context, EaSwordSpinState.CastState state) {
        // Every branch translates in block space, then scales into mesh units, then rotates about
        // that scaled origin.
        switch (context) {
            case GUI -> {
                // GUI tilts the mesh −28° about Z and 18° about X after scaling.
                poseStack.translate(0.52D, 0.5D, 0.5D);
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-28.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
            }
            case GROUND, FIXED -> {
                poseStack.translate(0.5D, 0.5D, 0.5D);
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
                // Ground and fixed frames lay the mesh flat with a 90° turn about X.
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                EaSwordSpinState.SwordPose castPose = EaSwordSpinState.swordPose(state);
                // Cast pose moves the first-person sword; with thrust 1 and lift 0 the offset is
                // (0.46, 0.38, 0.40).
                poseStack.translate(
                        0.5D - 0.04D * castPose.thrust(),
                        0.42D + 0.16D * castPose.lift() - 0.04D * castPose.thrust(),
                        0.5D - 0.10D * castPose.thrust()
                );
                poseStack.scale(HAND_SCALE, HAND_SCALE, HAND_SCALE);
                // The base 180° roll turns the mesh over before the cast yaw and pitch are added.
                poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F + castPose.yawDegrees()));
                poseStack.mulPose(Axis.XP.rotationDegrees(20.0F + castPose.pitchDegrees()));
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                float tpRoll = EaSwordSpinState.tpRollDegrees(state);
                float tpPitch = EaSwordSpinState.tpPitchDegrees(state);
                // If no entity is reported by EaSwordSpinState, ExcaliburPose's rendering entity
                // is tried instead.
                LivingEntity holder = EaSwordSpinState.currentRenderedEntity();
                if (holder == null) {
                    holder = ExcaliburPose.renderingEntity();
                }
                if (holder != null) {
                    // 过场演出期间改用演出给出的第三人称角度
                    ClientEaCinematicState.CastInstance eaCin =
                            ClientEaCinematicState.getCast(holder.getUUID());
                    // A cinematic cast for the holder's UUID overrides the roll and pitch with
                    // values from its elapsed time.
                    if (eaCin != null) {
                        double cinT = eaCin.getElapsedSeconds();
                        tpRoll = EaPlayerAnimator.cinematicThirdPersonRollDeg(cinT);
                        tpPitch = EaPlayerAnimator.cinematicThirdPersonPitchDeg(cinT);
                    }
                }
                // Translate, scale, rotate, then shift back by THIRD_PERSON_GRIP_Y along the
                // turned y, so the rotation pivots at mesh y = 4.
                poseStack.translate(0.5D, THIRD_PERSON_HAND_Y, 0.5D);
                poseStack.scale(THIRD_PERSON_SCALE, THIRD_PERSON_SCALE, THIRD_PERSON_SCALE);
                poseStack.mulPose(Axis.ZP.rotationDegrees(tpRoll));
                poseStack.mulPose(Axis.XP.rotationDegrees(200.0F + tpPitch));
                poseStack.translate(0.0D, -THIRD_PERSON_GRIP_Y, 0.0D);
            }
            // NONE and HEAD only centre and scale, with no rotation.
            case NONE, HEAD -> {
                poseStack.translate(0.5D, 0.5D, 0.5D);
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
            // Any other context leaves the pose as the caller set it.
            default -> {
            }
        }
    }

    /** 网格的一个部件；bolt* 为闪电附着用的包围盒参数，上下各留 8% 边距。 */
    private record Part(String textureName, boolean emissive, float[] pivot,
                        List<EaSwordItemRenderer.Triangle> triangles, ResourceLocation texture,
                        float boltCenterX, float boltCenterZ, float boltRadiusX, float boltRadiusZ,
                        float boltTopY, float boltBottomY) {

        /**
         * The texture location is built from the name; bolt bounds stay zero until withBoltBounds.
         */
        private Part(String textureName, boolean emissive, float[] pivot, List<EaSwordItemRenderer.Triangle> triangles) {
            this(textureName, emissive, pivot, triangles,
                    ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/" + textureName),
                    0F, 0F, 0F, 0F, 0F, 0F);
        }

        /**
         * Returns a copy holding the part's axis-aligned bounds, with the pivot, triangle list and
         * texture carried over as they are.
         */
        Part withBoltBounds() {
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (EaSwordItemRenderer.Triangle tri : triangles) {
                for (int i = 0; i < 3; i++) {
                    minX = Math.min(minX, tri.x[i]);
                    maxX = Math.max(maxX, tri.x[i]);
                    minY = Math.min(minY, tri.y[i]);
                    maxY = Math.max(maxY, tri.y[i]);
                    minZ = Math.min(minZ, tri.z[i]);
                    maxZ = Math.max(maxZ, tri.z[i]);
                }
            }
            // A part with no triangles keeps its zero bounds.
            if (minX > maxX) {
                return this;
            }
            // For y from −30 to 0 the margin is 2.4, so boltTopY is −2.4 and boltBottomY −27.6;
            // the radii are half the x and z extents.
            float margin = (maxY - minY) * 0.08f;
            return new Part(textureName, emissive, pivot, triangles, texture,
                    (minX + maxX) * 0.5f, (minZ + maxZ) * 0.5f,
                    (maxX - minX) * 0.5f, (maxZ - minZ) * 0.5f,
                    maxY - margin, minY + margin);
        }
    }

    /**
     * Per-vertex coordinates and uv in three-element arrays, plus one unit face normal.
     */
    private record Triangle(float[] x, float[] y, float[] z, float[] u, float[] v,
                            float nx, float ny, float nz) {
        private static EaSwordItemRenderer.Triangle create(float[] x, float[] y,
                                                           float[] z, float[] u, float[] v) {
            // Edge vectors from vertex 0 to vertices 1 and 2.
            float ax = x[1] - x[0];
            float ay = y[1] - y[0];
            float az = z[1] - z[0];
            float bx = x[2] - x[0];
            float by = y[2] - y[0];
            float bz = z[2] - z[0];
            // The normal is edge1 × edge2, so its direction follows the vertex order in the JSON.
            float nx = ay * bz - az * by;
            float ny = az * bx - ax * bz;
            float nz = ax * by - ay * bx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A degenerate triangle keeps its near-zero normal unnormalized instead of dividing by
            // zero.
            if (length > 0.00001F) {
                nx /= length;
                ny /= length;
                nz /= length;
            }
            return new EaSwordItemRenderer.Triangle(x, y, z, u, v, nx, ny, nz);
        }
    }
}
