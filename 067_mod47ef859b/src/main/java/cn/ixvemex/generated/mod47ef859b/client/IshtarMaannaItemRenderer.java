/*
 * Draws a bow-shaped model built in code, both as an item and, through a public static entry
 * point, as a large standalone model in the world. The first render calls ensureMeshes, which
 * generates six BakedMesh arrays with the MeshBuilder helpers; every later render reuses them.
 * Each frame, emitMetallicBaked reshades the baked quads by material, using time-driven
 * highlights, as it writes vertices. renderByItem skips drawing while a casting state is reported,
 * applies a transform for the display context and calls renderMaannaCore. renderMaannaCore draws
 * the textured hull meshes, the solid trim and the optional arrow, then the glow passes (strings,
 * orbiting gems, motes and blooms) unless a shadow pass is active. splitFactor pushes the front
 * and rear halves apart along Z, and chargeGlow brightens the glow and switches its colours.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 伊什塔尔·玛娜剑弓的物品渲染器：程序化建模，网格首次使用时烘焙，逐帧只做金属着色与发光层。
 */
public final class IshtarMaannaItemRenderer extends BlockEntityWithoutLevelRenderer {

    // === 贴图 ===
 private static final ResourceLocation WHITE_TEX          = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ea_white_pixel.png");
 /**
  * HULL_TEX and WHITE_TEX feed the baked meshes. HULL_TEX holds the body in U 0..HULL_U_MAX and a
  * sash strip between SASH_U_MIN and SASH_U_MAX. GLOW_TEX is the additive bloom sprite, sampled
  * over its full 0..1 UV by emitTriBloom.
  */
 private static final ResourceLocation HULL_TEX           = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ishtar_maanna_hull.png");
 private static final ResourceLocation SACRED_CIRCLE_TEX  = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/lion_king_sacred_circle.png");
 private static final ResourceLocation GLOW_TEX            = ResourceLocation.fromNamespaceAndPath("mod_47ef859b",
            "textures/misc/ea_glow.png");

    /**
     * Float forms of π and 2π for every angle loop; the builders step around rings by PI2 divided
     * by the segment count.
     */
    private static final float PI  = (float) Math.PI;
    private static final float PI2 = (float) (Math.PI * 2.0);

    /* ── 材质 ID ── */
    private static final byte MAT_TEXTURED_HULL  = 0;   // 弓体 hull 贴图
    /**
     * Each quad stores one of these IDs in BakedMesh.mat, and the ID picks the shading branch in
     * emitMetallicBaked. Any value without a case, such as MAT_PEARL_ARROW, falls to the default
     * branch, so a new material that needs its own look needs a case there.
     */
    private static final byte MAT_GOLD           = 1;   // 帝国黄金装饰
    private static final byte MAT_LAPIS          = 2;   // 青金石蓝
    private static final byte MAT_CRIMSON        = 3;   // 深红
    private static final byte MAT_PEARL_ARROW    = 4;   // 箭身珍珠白
    private static final byte MAT_BRONZE_DARK    = 5;   // 黑铜
    private static final byte MAT_CHAMPAGNE      = 6;   // 香槟银

    /* ── 调色板 ── */
    private static final int[] WHITE_PURE      = {255, 255, 255};
    /**
     * Palette entries are {r, g, b} in 0..255. Builders take a hi/lo pair; addQuadOutward gives
     * the lo colour to a quad's first two corners and the hi colour to its last two, so each quad
     * shades between them.
     */
    private static final int[] GOLD_SPEC       = {255, 244, 158};
    private static final int[] GOLD_IMPERIAL   = {238, 192, 64};
    private static final int[] GOLD_DEEP       = {122, 80, 16};
    private static final int[] CHAMPAGNE_HI    = {255, 244, 206};
    private static final int[] CHAMPAGNE_MID   = {224, 194, 134};
    private static final int[] BRONZE_HI       = {92, 62, 26};
    private static final int[] BRONZE_DARK     = {44, 28, 14};
    private static final int[] LAPIS_HI        = {34, 76, 188};
    private static final int[] LAPIS_DEEP      = {12, 28, 86};
    private static final int[] CRIMSON_HI      = {214, 34, 44};
    private static final int[] CRIMSON_DEEP    = {112, 12, 20};
    private static final int[] PEARL_HI        = {250, 252, 255};
    private static final int[] PEARL_MID       = {196, 212, 228};
    /**
     * GLOW_* colours feed only the unlit glow passes. GLOW_MAGENTA takes over from the calmer
     * colours once chargeGlow or splitFactor passes the thresholds in renderMaannaCore and
     * renderBowstringsAndThrusters.
     */
    private static final int[] GLOW_GOLD       = {255, 212, 78};
    private static final int[] GLOW_WHITEGOLD  = {255, 248, 204};
    private static final int[] GLOW_MAGENTA    = {255, 96, 232};
    private static final int[] GLOW_CYAN       = {96, 224, 255};
    /**
     * Indexed by the gem number 0..3 in renderBowstringsAndThrusters, so it needs at least four
     * entries to match that loop.
     */
    private static final int[][] BABYLON_GEMS = {
            {64, 152, 255},   // 蓝
            {72, 246, 168},   // 碧绿
            {255, 72, 118},   // 红
            {255, 218, 76}    // 金
    };

    /* ── Hull UV 边界 ── */
    private static final float HULL_U_MAX  = 0.675f;  // hull 贴图主身可用的 U 上限
    /**
     * The sash range starts just past HULL_U_MAX, so the silk bands sample a separate strip of the
     * hull texture and never overlap the body area.
     */
    private static final float SASH_U_MIN  = 0.685f;
    private static final float SASH_U_MAX  = 0.995f;

    /**
     * Passes both arguments to the base class. The renderer holds no per-instance state; every
     * mesh and constant is static.
     */
    public IshtarMaannaItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * Item entry point. It draws the bow closed (splitFactor 0) with a fixed charge of 0.22 and
     * the arrow shown. Time comes from the wall clock in seconds rather than from a tick count.
     * The push/pop pair scopes the context transform, so the caller's pose stack comes back
     * unchanged.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Returning here comes before ensureMeshes and pushPose, so there is nothing to undo.
        if (shouldHideDuringCinematic(displayContext)) return;
        ensureMeshes();
        double timeSec = System.currentTimeMillis() / 1000.0;
        boolean isGui = displayContext == ItemDisplayContext.GUI;

        poseStack.pushPose();
        applyItemTransform(poseStack, displayContext, timeSec);

        renderMaannaCore(poseStack, buffer, packedOverlay, timeSec, 0.0f, 0.22f, true, isGui);

        poseStack.popPose();
    }

    // =====================================================================
    // Public helper — 世界中的巨型独立建模绘制
    // =====================================================================
    public static void renderGiantWorldMaanna(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer,
                                              double timeSec, float splitFactor, float chargeGlow, boolean showArrow) {
        // The caller supplies the whole pose, and no context transform, overlay or GUI scaling is
        // applied. ensureMeshes has to run first because renderMaannaCore reads the static meshes
        // directly and would meet null fields on a first call.
        ensureMeshes();
        renderMaannaCore(poseStack, buffer, OverlayTexture.NO_OVERLAY, timeSec, splitFactor, chargeGlow, showArrow, false);
    }

    /**
     * Shared draw routine. glintY moves the glint band up the model and wraps. At timeSec 10: 10 ×
     * 0.34 = 3.4, fraction 0.4, so glintY = -24 + 0.4 × 48 = -4.8. It cycles from -24 to 24 about
     * every 2.94 s. Draws are grouped by render type: the hull-textured meshes, then the
     * white-textured trim and arrow, then the glow types.
     */
    private static void renderMaannaCore(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer,
                                         int packedOverlay, double timeSec, float splitFactor, float chargeGlow,
                                         boolean showArrow, boolean isGui) {
        // 金属高光扫光波相位
        float glintY = -24f + (float) ((timeSec * 0.34) % 1.0) * 48f;
        // Read once per frame. Its only effect is glowBoost, which scales every glow alpha by 1.16
        // before the clamps.
        boolean shaders = ShaderCompatRenderTypes.isShaderPackActive();
        // 光影下发光层稍微提亮。
        float glowBoost = shaders ? 1.16f : 1.0f;
        // At splitFactor 1 the front parts shift by +10.4 and the rear by -8.8, opening a
        // 19.2-unit gap. At 0 both halves sit at their modelled depth.
        float frontOffsetZ = 10.4f * splitFactor;
        float rearOffsetZ  = -8.8f * splitFactor;

        // 实壳全部走 entityCutoutNoCull；发光部分另走独立的 glow/additive pass。

        VertexConsumer hullVc = buffer.getBuffer(RenderType.entityCutoutNoCull(HULL_TEX));
        // The front hull and the orb share one pushed frame, so the orb inherits the front offset.
        poseStack.pushPose();
        poseStack.translate(0, 0, frontOffsetZ);
        // Every emitMetallicBaked call gets the same timeSec and glintY, so all meshes share one
        // highlight sweep.
        emitMetallicBaked(frontHullTexMesh, poseStack.last().pose(), poseStack.last().normal(), hullVc, packedOverlay, timeSec, glintY, isGui);
        // 前弓中心球核：开合越大越缩小，过小时不绘制。
        float orbScale = Math.max(0.0f, 1.0f - splitFactor * 1.45f);
        // At splitFactor 0.5 the orb scale is 1 - 0.725 = 0.275. Beyond about 0.662 the scale is
        // 0.04 or less and the orb is not drawn at all.
        if (orbScale > 0.04f) {
            poseStack.pushPose();
            // The orb centre sits 0.15 behind the front arc's centre depth: 6.35 - 0.15 = 6.2
            // before the front offset.
            poseStack.translate(0, 0, frontArcZ(0.0f) - 0.15);
            // Spins at 32 degrees per second. The angle is reduced modulo 360 in double before the
            // cast, so the float stays small however large timeSec grows. The X tilt swings ±18
            // degrees at 1.4 rad/s.
            poseStack.mulPose(Axis.YP.rotationDegrees((float) ((timeSec * 32.0) % 360.0)));
            poseStack.mulPose(Axis.XP.rotationDegrees((float) (Math.sin(timeSec * 1.4) * 18.0)));
            poseStack.scale(orbScale, orbScale, orbScale);
            emitMetallicBaked(gimbalCoreTexMesh, poseStack.last().pose(), poseStack.last().normal(), hullVc, packedOverlay, timeSec, glintY, isGui);
            poseStack.popPose();
        }
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0, 0, rearOffsetZ);
        emitMetallicBaked(rearHullTexMesh, poseStack.last().pose(), poseStack.last().normal(), hullVc, packedOverlay, timeSec, glintY, isGui);
        poseStack.popPose();

        // The trim and the arrow share the WHITE_TEX buffer, so their look comes only from the
        // per-vertex colours baked by MeshBuilder and reshaded in emitMetallicBaked.
        VertexConsumer solidVc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE_TEX));
        poseStack.pushPose();
        poseStack.translate(0, 0, frontOffsetZ);
        emitMetallicBaked(frontTrimSolidMesh, poseStack.last().pose(), poseStack.last().normal(), solidVc, packedOverlay, timeSec, glintY, isGui);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0, 0, rearOffsetZ);
        emitMetallicBaked(rearTrimSolidMesh, poseStack.last().pose(), poseStack.last().normal(), solidVc, packedOverlay, timeSec, glintY, isGui);
        poseStack.popPose();

        // 箭矢：非 GUI 时上下浮动，随前弓开合前移。
        if (showArrow) {
            poseStack.pushPose();
            // The bob is ±0.22 units at 3 rad/s outside the GUI. The arrow moves forward by 45% of
            // the front offset: at full split that adds 10.4 × 0.45 = 4.68 units to its base 1.8.
            float arrowBob = isGui ? 0.0f : (float) Math.sin(timeSec * 3.0) * 0.22f;
            poseStack.translate(0, arrowBob, 1.8 + frontOffsetZ * 0.45);
            emitMetallicBaked(arrowSolidMesh, poseStack.last().pose(), poseStack.last().normal(), solidVc, packedOverlay, timeSec, glintY, isGui);
            poseStack.popPose();
        }

        // 发光层：弓弦、宝石与泛光
        if (ShaderCompatRenderTypes.isShadowPass()) {
            // 光影阴影阶段：发光体不生成阴影。
            return;
        }
        // Every pushPose above has been popped by now, so these matrices are the caller's pose.
        // All glow primitives below are placed in model coordinates under this one transform, and
        // the early return above leaves the stack balanced.
        Matrix4f basePose = poseStack.last().pose();
        Matrix3f baseNorm = poseStack.last().normal();
        // Strings, gems and motes go to the render type from EaSwordItemRenderer.auraSolidType();
        // the blooms go to an additive type over GLOW_TEX.
        VertexConsumer glowVc = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        renderBowstringsAndThrusters(basePose, baseNorm, glowVc, packedOverlay, timeSec,
                frontOffsetZ, rearOffsetZ, splitFactor, chargeGlow, isGui, glowBoost);

        VertexConsumer bloomVc = buffer.getBuffer(ShaderCompatRenderTypes.additiveTexture(GLOW_TEX));
        // GUI blooms are drawn at 60% radius. The pulse moves between 0.72 and 1.0 at 3.8 rad/s.
        float guiMul = isGui ? 0.60f : 1.0f;
        float pulse = 0.86f + 0.14f * (float) Math.sin(timeSec * 3.8);
        // 前弓中心泛光；蓄能高时转为品红。
        int[] coreCol = chargeGlow > 0.52f ? GLOW_MAGENTA : GLOW_WHITEGOLD;
        // Example without shaders at pulse 1: chargeGlow 0.22 gives round(138 + 21.56) = 160.
        // chargeGlow 1 with shaders gives round(236 × 1.16) = 274, which clamps to 242. The radius
        // grows from 2.95 to 5.45 with charge.
        int coreA = Mth.clamp(Math.round((138 + 98 * chargeGlow) * pulse * glowBoost), 0, 242);
        emitTriBloom(bloomVc, basePose, baseNorm, 0, 0, frontArcZ(0.0f) + frontOffsetZ,
                (2.95f + 2.50f * chargeGlow) * guiMul, coreCol, coreA, packedOverlay);

        // 后端上下两侧 pod 泛光。
        float podZ = rearArcZ(1.0f) - 3.20f + rearOffsetZ;
        // Pod blooms sit at y ±13.1, just beyond the pod bases at ±11.6, and at z = -1.85 - 3.2 =
        // -5.05 plus the rear offset. Their alpha caps at 236, and they turn magenta at a slightly
        // higher charge (0.55) than the core (0.52).
        int podA = Mth.clamp(Math.round((122 + 104 * chargeGlow) * pulse * glowBoost), 0, 236);
        int[] podCol = chargeGlow > 0.55f ? GLOW_MAGENTA : GLOW_CYAN;
        emitTriBloom(bloomVc, basePose, baseNorm, 0, +13.10f, podZ, 2.55f * guiMul, podCol, podA, packedOverlay);
        emitTriBloom(bloomVc, basePose, baseNorm, 0, -13.10f, podZ, 2.55f * guiMul, podCol, podA, packedOverlay);
    }

    // =====================================================================
    // 变换
    // =====================================================================
    private static boolean shouldHideDuringCinematic(ItemDisplayContext context) {
        // In third person the holder comes from ExcaliburPose.renderingEntity(), falling back to
        // EaSwordSpinState.currentRenderedEntity() when that is null. In first person the local
        // player is checked. The model is hidden only when an entity is found and
        // ClientIshtarVenusState.isCasting is true for its UUID; any other context returns false
        // and draws.
        if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            LivingEntity holder = ExcaliburPose.renderingEntity();
            if (holder == null) holder = EaSwordSpinState.currentRenderedEntity();
            return holder != null && ClientIshtarVenusState.isCasting(holder.getUUID());
        }
        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            LivingEntity local = Minecraft.getInstance().player;
            return local != null && ClientIshtarVenusState.isCasting(local.getUUID());
        }
        return false;
    }

    /**
     * Maps model units into item space. In the GUI, scale 0.0225 turns the front arc's 39.2-unit
     * height into about 0.88, centred at (0.5, 0.5, 0.5). floatY bobs ±0.42 model units at 2.1
     * rad/s and is applied after each scale, so the distance shrinks with the model. The left-hand
     * cases mirror the right: their x positions sum to 1.0, and yaw and roll flip sign.
     */
    private static void applyItemTransform(PoseStack poseStack, ItemDisplayContext context, double timeSec) {
        float floatY = (float) Math.sin(timeSec * 2.1) * 0.42f;
        switch (context) {
            case GUI -> {
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.scale(0.0225f, 0.0225f, 0.0225f);
                poseStack.mulPose(Axis.YP.rotationDegrees(62f));
                poseStack.mulPose(Axis.XP.rotationDegrees(10f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-18f));
            }
            case FIXED -> {
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.scale(0.0245f, 0.0245f, 0.0245f);
                poseStack.mulPose(Axis.YP.rotationDegrees(72f));
            }
            case GROUND -> {
                poseStack.translate(0.5, 0.62, 0.5);
                poseStack.scale(0.025f, 0.025f, 0.025f);
                // Items on the ground turn 36 degrees per second, a full turn every 10 s, and bob
                // 1.4 times as far.
                poseStack.mulPose(Axis.YP.rotationDegrees((float) ((timeSec * 36.0) % 360.0)));
                poseStack.translate(0, floatY * 1.4, 0);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.translate(0.68, 0.46, 0.40);
                poseStack.scale(0.027f, 0.027f, 0.027f);
                poseStack.mulPose(Axis.YP.rotationDegrees(162f));
                poseStack.mulPose(Axis.XP.rotationDegrees(6f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-8f));
                poseStack.translate(0, floatY, 0);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.translate(0.32, 0.46, 0.40);
                poseStack.scale(0.027f, 0.027f, 0.027f);
                poseStack.mulPose(Axis.YP.rotationDegrees(-162f));
                poseStack.mulPose(Axis.XP.rotationDegrees(6f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(8f));
                poseStack.translate(0, floatY, 0);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.translate(0.6, 0.54, 0.54);
                // Third person uses scale 0.078, about 3.5 times the GUI scale, with a bob reduced
                // to 55%.
                poseStack.scale(0.078f, 0.078f, 0.078f);
                poseStack.mulPose(Axis.YP.rotationDegrees(180f));
                poseStack.mulPose(Axis.XP.rotationDegrees(-8f));
                poseStack.translate(0, floatY * 0.55, 0);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.4, 0.54, 0.54);
                poseStack.scale(0.078f, 0.078f, 0.078f);
                poseStack.mulPose(Axis.YP.rotationDegrees(180f));
                poseStack.mulPose(Axis.XP.rotationDegrees(-8f));
                poseStack.translate(0, floatY * 0.55, 0);
            }
            // These two contexts only centre and scale the model: no rotation and no bob.
            case HEAD, NONE -> {
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.scale(0.022f, 0.022f, 0.022f);
            }
            default -> { }
        }
    }

    // =====================================================================
    // 前弓弧线：tNorm ∈ [-1, 1] 沿弓身从下端到上端
    // =====================================================================
    private static float frontArcY(float tNorm) {
        // Linear in tNorm, so tNorm ±1 gives the limb ends at ±19.6 and the tip anchors at tNorm
        // ±0.98 land at ±19.208.
        return tNorm * 19.6f;
    }

    /**
     * The sum of three terms in |tNorm|, so the arc is symmetric top to bottom. At 0: mainBow =
     * 6.35 and the other terms are 0, giving 6.35. At 1: cos(0.52π) is slightly negative, so
     * mainBow clamps to 0; the flare's sine argument reaches π, about 0; tipSweep is -1.35, giving
     * about -1.35. The flare starts only once |tNorm| passes 0.42.
     */
    private static float frontArcZ(float tNorm) {
        float a = Math.abs(tNorm);
        // 主弓弯 + 靠近两端的反曲外翻 + 尖端回扫
        float mainBow = 6.35f * (float) Math.pow(Math.max(0.0f, Mth.cos(a * PI * 0.52f)), 1.05);
        float recurveFlare = 2.05f * Mth.sin(Mth.clamp((a - 0.42f) / 0.58f, 0.0f, 1.0f) * PI);
        float tipSweep = -1.35f * (float) Math.pow(a, 2.6);
        return mainBow + recurveFlare + tipSweep;
    }

    /**
     * At 0: limbBody 2.25 + apertureSwell 1.45 = 3.70. The swell is a narrow Gaussian, already
     * down to about 0.35 at |t| 0.2. At 1: limbBody ≈ 2.25 × 0.06^0.48 ≈ 0.58, and prowCheek is
     * back to 0. The 0.28 floor keeps every section from reaching zero width.
     */
    private static float frontHalfWidthX(float tNorm) {
        float a = Math.abs(tNorm);
        float apertureSwell = 1.45f * (float) Math.exp(-(a * a) / 0.028f);
        float limbBody = 2.25f * (float) Math.pow(Math.max(0.0f, 1.0f - a * 0.94f), 0.48);
        float prowCheek = 0.55f * Mth.sin(Mth.clamp((a - 0.52f) / 0.42f, 0.0f, 1.0f) * PI);
        return Math.max(0.28f, limbBody + apertureSwell + prowCheek);
    }

    /**
     * Section depth along the slice normal. It is 1.62 at the centre and tapers to 1.62 × √0.1 ≈
     * 0.51 at the tips. A small recurve bump applies between |t| 0.5 and 0.95, and 0.36 is the
     * floor.
     */
    private static float frontThicknessZ(float tNorm) {
        float a = Math.abs(tNorm);
        float belly = 1.62f * (float) Math.pow(Math.max(0.0f, 1.0f - a * 0.9f), 0.5);
        float recurve = 0.24f * Mth.sin(Mth.clamp((a - 0.5f) / 0.45f, 0.0f, 1.0f) * PI);
        return Math.max(0.36f, belly + recurve);
    }

    /**
     * 前弓中心圆孔在该位置的半宽；孔外返回 0。
     */
    private static float centralHoleHalfX(float tNorm) {
        // A circle of radius 2.45 around y 0, measured through frontArcY, so only |tNorm| < 0.125
        // (2.45 / 19.6) has a hole. Example: tNorm 0.0385 gives y ≈ 0.754 and a half width of
        // √(6.0025 − 0.569) ≈ 2.33. The max guards the square root against a slightly negative
        // value at the rim.
        float y = frontArcY(tNorm);
        float holeR = 2.45f;
        if (Math.abs(y) >= holeR) {
            return 0.0f;
        }
        return Mth.sqrt(Math.max(0.0f, holeR * holeR - y * y));
    }

    // =====================================================================
    private static BakedMesh buildFrontRecurveHullTexMesh() {
        // Builds the textured front limb. It has 52 slices from tNorm -1 to 1, each a
        // cross-section extruded between two arc samples, plus two tilted sash rings. A full slice
        // emits 8 quads; a slice touching the hole emits 5 per side; each sash ring adds 12 × 12
        // quads.
        MeshBuilder mb = new MeshBuilder();
        int segs = 52;

        // ── 主身：沿前弧逐段挤出截面 ──
        for (int i = 0; i < segs; i++) {
            // Each slice spans 2/52 ≈ 0.0385 in tNorm. By the 0.02 threshold below, slices 22
            // through 29 touch the hole and take the split branch.
            float t0 = -1f + 2f * i / segs;
            float t1 = -1f + 2f * (i + 1) / segs;

            float y0 = frontArcY(t0), z0 = frontArcZ(t0);
            float y1 = frontArcY(t1), z1 = frontArcZ(t1);

            float wx0 = frontHalfWidthX(t0);
            float wx1 = frontHalfWidthX(t1);
            float tz0 = frontThicknessZ(t0);
            float tz1 = frontThicknessZ(t1);
            // 中心开孔：孔范围内改为左右两侧分片。
            float h0 = centralHoleHalfX(t0);
            float h1 = centralHoleHalfX(t1);

            // The slice normal is the YZ tangent rotated by 90 degrees. tl is floored at 1e-5 so a
            // zero-length step cannot divide by zero.
            float ty = y1 - y0;
            float tz = z1 - z0;
            float tl = Math.max(1.0e-5f, Mth.sqrt(ty * ty + tz * tz));
            float ny = -tz / tl;
            float nz =  ty / tl;
            if (nz < 0.0f && Math.abs((t0 + t1) * 0.5f) < 0.35f) {
                ny = -ny;
                nz = -nz;
            }

            // V runs from 0 at the lower end to 4.3 at the upper end, more than one texture height
            // along the limb.
            float v0 = (t0 + 1f) * 2.15f;
            float v1 = (t1 + 1f) * 2.15f;

            // A slice takes the solid branch when both of its ends have a hole half width of at
            // most 0.02, so a sliver at the hole's rim is not split.
            if (!(h0 > 0.02f) && !(h1 > 0.02f)) {
                // 无开孔段：五点截面，外侧与内侧各一圈面。
                float[] cx0 = {-wx0, -wx0 * 0.72f, 0.0f, wx0 * 0.72f, wx0};
                // Five points across X at -w, -0.72w, 0, 0.72w and w. dOut and dIn give each
                // point's offset along the slice normal as a multiple of the thickness: a ridged
                // front peaking at 1.08t, a back reaching -0.96t, and both meeting at -0.14t on
                // the edges. U spans 0..HULL_U_MAX, with the centre line at 0.3375, half of
                // HULL_U_MAX.
                float[] cx1 = {-wx1, -wx1 * 0.72f, 0.0f, wx1 * 0.72f, wx1};
                float[] dOut = {-0.14f, 0.68f, 1.08f, 0.68f, -0.14f};
                float[] dIn  = {-0.14f, -0.78f, -0.96f, -0.78f, -0.14f};
                float[] uCoords = {0.0f, 0.162f, 0.3375f, 0.513f, HULL_U_MAX};
                for (int f = 0; f < 4; f++) {
                    // The X hint leans left for bands 0-1 and right for bands 2-3;
                    // addTexturedQuadOutward flips the computed normal to agree with the hint.
                    float hnx = f < 2 ? -0.45f : 0.45f;
                    mb.addTexturedQuadOutward(
                            cx0[f], y0 + ny * tz0 * dOut[f], z0 + nz * tz0 * dOut[f], uCoords[f], v0,
                            cx0[f + 1], y0 + ny * tz0 * dOut[f + 1], z0 + nz * tz0 * dOut[f + 1], uCoords[f + 1], v0,
                            cx1[f + 1], y1 + ny * tz1 * dOut[f + 1], z1 + nz * tz1 * dOut[f + 1], uCoords[f + 1], v1,
                            cx1[f], y1 + ny * tz1 * dOut[f], z1 + nz * tz1 * dOut[f], uCoords[f], v1,
                            WHITE_PURE, hnx, ny, nz, MAT_TEXTURED_HULL);
                    // The back face lists its corners in the opposite order and takes the negated
                    // slice normal as its hint, so its normal points away from the front face.
                    mb.addTexturedQuadOutward(
                            cx0[f + 1], y0 + ny * tz0 * dIn[f + 1], z0 + nz * tz0 * dIn[f + 1], uCoords[f + 1], v0,
                            cx0[f], y0 + ny * tz0 * dIn[f], z0 + nz * tz0 * dIn[f], uCoords[f], v0,
                            cx1[f], y1 + ny * tz1 * dIn[f], z1 + nz * tz1 * dIn[f], uCoords[f], v1,
                            cx1[f + 1], y1 + ny * tz1 * dIn[f + 1], z1 + nz * tz1 * dIn[f + 1], uCoords[f + 1], v1,
                            WHITE_PURE, hnx * 0.8f, -ny, -nz, MAT_TEXTURED_HULL);
                }
            } else {
                // A hole slice splits into a left and a right piece, each running from the hole
                // edge h to the outer edge w. Four strips form the front and back halves, and one
                // quad lines the hole wall. The U values are fractions of HULL_U_MAX: 0.42, 0.18
                // and 0 on the left; 0.58, 0.82 and 1 on the right. This leaves a gap around the
                // centre 0.3375 where the hole is.
                for (int side : new int[]{-1, 1}) {
                    float ix0 = side * h0, ox0 = side * wx0;
                    float ix1 = side * h1, ox1 = side * wx1;
                    // The mid line lies 55% of the way from the hole edge outward. At t = 0: h =
                    // 2.45 and w = 3.70, so it sits at 2.45 + 0.55 × 1.25 ≈ 3.14 on each side.
                    float mx0 = side * Mth.lerp(0.55f, h0, wx0);
                    float mx1 = side * Mth.lerp(0.55f, h1, wx1);
                    // 两侧分片的 U 坐标：内缘、中线、外缘。
                    float uIn = side < 0 ? 0.2835f : 0.3915f;
                    float uMid = side < 0 ? 0.12150001f : 0.5535f;
                    float uOut = side < 0 ? 0.0f : HULL_U_MAX;

                    // 正面内半
                    addHullStrip(mb, ix0, y0, z0, mx0, y0, z0, mx1, y1, z1, ix1, y1, z1,
                            ny, nz, tz0 * 0.86f, tz0 * 0.52f, tz1 * 0.86f, tz1 * 0.52f,
                            uIn, uMid, v0, v1, side * 0.35f, ny, nz);

                    // 正面外半
                    addHullStrip(mb, mx0, y0, z0, ox0, y0, z0, ox1, y1, z1, mx1, y1, z1,
                            ny, nz, tz0 * 0.52f, -tz0 * 0.14f, tz1 * 0.52f, -tz1 * 0.14f,
                            uMid, uOut, v0, v1, side * 0.72f, ny, nz);

                    // 背面外半
                    addHullStrip(mb, ox0, y0, z0, mx0, y0, z0, mx1, y1, z1, ox1, y1, z1,
                            ny, nz, -tz0 * 0.14f, -tz0 * 0.76f, -tz1 * 0.14f, -tz1 * 0.76f,
                            uOut, uMid, v0, v1, side * 0.55f, -ny, -nz);

                    // 背面内半
                    addHullStrip(mb, mx0, y0, z0, ix0, y0, z0, ix1, y1, z1, mx1, y1, z1,
                            ny, nz, -tz0 * 0.76f, -tz0 * 0.82f, -tz1 * 0.76f, -tz1 * 0.82f,
                            uMid, uIn, v0, v1, side * 0.25f, -ny, -nz);

                    // 开孔内壁
                    mb.addTexturedQuadOutward(ix0, y0 + ny * tz0 * 0.86f, z0 + nz * tz0 * 0.86f, 0.62100005f, v0,
                            ix0, y0 - ny * tz0 * 0.82f, z0 - nz * tz0 * 0.82f, HULL_U_MAX, v0,
                            ix1, y1 - ny * tz1 * 0.82f, z1 - nz * tz1 * 0.82f, HULL_U_MAX, v1,
                            ix1, y1 + ny * tz1 * 0.86f, z1 + nz * tz1 * 0.86f, 0.62100005f, v1,
                            WHITE_PURE, -side, 0.0f, 0.0f, MAT_TEXTURED_HULL);
                }
            }
        }

        // 上下两道绶带环：包裹弓身的斜向环带，使用贴图的 sash 区域。
        float[][] silkBands = {
                {0.56f, 0.71f},
                {-0.71f, -0.56f}
        };
        // Two sash rings, at tNorm 0.56..0.71 and its mirror, each 12 steps along the limb by 12
        // around. The ring is the local section scaled up (width ×1.07, depth ×1.12), so the band
        // sits outside the hull surface.
        for (float[] tRange : silkBands) {
            int bSegs = 12;
            for (int i = 0; i < bSegs; i++) {
                // u0 and u1 are 0..1 progress along the band. They pick the arc sample through
                // lerp and also map onto the sash U range, so the texture runs once along each
                // band.
                float u0 = (float) i / bSegs;
                float u1 = (float) (i + 1) / bSegs;
                float t0 = Mth.lerp(u0, tRange[0], tRange[1]);
                float t1 = Mth.lerp(u1, tRange[0], tRange[1]);
                float y0 = frontArcY(t0);
                float z0 = frontArcZ(t0);
                float y1 = frontArcY(t1);
                float z1 = frontArcZ(t1);
                float wx0 = frontHalfWidthX(t0) * 1.07f;
                float wx1 = frontHalfWidthX(t1) * 1.07f;
                float tz0 = frontThicknessZ(t0) * 1.12f;
                float tz1 = frontThicknessZ(t1) * 1.12f;

                float ty = y1 - y0;
                float tz = z1 - z0;
                float tl = Math.max(1.0e-5f, Mth.sqrt(ty * ty + tz * tz));
                float ny = -tz / tl;
                float nz =  ty / tl;

                // Points go around an ellipse with X radius wx and a radius of tz along the slice
                // normal; angle 0 is the +X edge.
                int ringSegs = 12;
                for (int r = 0; r < ringSegs; r++) {
                    float a0 = r * PI2 / ringSegs;
                    float a1 = (r + 1) * PI2 / ringSegs;
                    float ca0 = Mth.cos(a0), sa0 = Mth.sin(a0);
                    float ca1 = Mth.cos(a1), sa1 = Mth.sin(a1);

                    float su0 = Mth.lerp(u0, SASH_U_MIN, SASH_U_MAX);
                    float su1 = Mth.lerp(u1, SASH_U_MIN, SASH_U_MAX);
                    // V wraps 1.5 texture heights around each ring.
                    float sv0 = (float) r / ringSegs * 1.5f;
                    float sv1 = (float) (r + 1) / ringSegs * 1.5f;

                    // The ring tilts in Y by ±0.75 with cos(angle): on the upper band the +X side
                    // rides up and the -X side down. signum(tRange[0]) is -1 for the lower band,
                    // which mirrors the tilt.
                    float slant0 = ca0 * 0.75f * Math.signum(tRange[0]);
                    float slant1 = ca1 * 0.75f * Math.signum(tRange[0]);
                    float p00x = ca0 * wx0;
                    float p00y = y0 + slant0 + ny * (sa0 * tz0);
                    float p00z = z0 + nz * (sa0 * tz0);
                    float p01x = ca1 * wx0;
                    float p01y = y0 + slant1 + ny * (sa1 * tz0);
                    float p01z = z0 + nz * (sa1 * tz0);
                    float p11x = ca1 * wx1;
                    float p11y = y1 + slant1 + ny * (sa1 * tz1);
                    float p11z = z1 + nz * (sa1 * tz1);
                    float p10x = ca0 * wx1;
                    float p10y = y1 + slant0 + ny * (sa0 * tz1);
                    float p10z = z1 + nz * (sa0 * tz1);

                    // The hint is the ellipse direction at the quad's mid angle. It is used only
                    // to orient the computed face normal outward.
                    float hnx = (ca0 + ca1) * 0.5f;
                    float hny = ny * (sa0 + sa1) * 0.5f;
                    float hnz = nz * (sa0 + sa1) * 0.5f;
                    mb.addTexturedQuadOutward(
                            p00x, p00y, p00z, su0, sv0,
                            p01x, p01y, p01z, su0, sv1,
                            p11x, p11y, p11z, su1, sv1,
                            p10x, p10y, p10z, su1, sv0,
                            WHITE_PURE, hnx, hny, hnz, MAT_TEXTURED_HULL);
                }
            }
        }

        return mb.bake();
    }

    /**
     * Emits one textured hull quad whose corners are pushed along the shared slice normal (ny, nz)
     * by per-corner amounts. Corners 0-1 take u0 and u1 at v0, and corners 2-3 take u1 and u0 at
     * v1, so the strip's U edges line up from one slice to the next.
     */
    private static void addHullStrip(MeshBuilder mb,
                                     float x0, float y0, float z0,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2,
                                     float x3, float y3, float z3,
                                     float ny, float nz, float off0, float off1, float off2, float off3,
                                     float u0, float u1, float v0, float v1,
                                     float hnx, float hny, float hnz) {
        mb.addTexturedQuadOutward(
                x0, y0 + ny * off0, z0 + nz * off0, u0, v0,
                x1, y1 + ny * off1, z1 + nz * off1, u1, v0,
                x2, y2 + ny * off2, z2 + nz * off2, u1, v1,
                x3, y3 + ny * off3, z3 + nz * off3, u0, v1,
                WHITE_PURE, hnx, hny, hnz, MAT_TEXTURED_HULL);
    }

    // =====================================================================
    // 前弓中心球核：UV 球面，使用 hull 贴图主身区域。
    // =====================================================================
    private static BakedMesh buildGimbalCoreOrbMesh() {
        // A UV sphere of radius 1.62: 12 latitude bands from -90 to +90 degrees by 20 longitude
        // steps, 240 quads. U covers only 0..HULL_U_MAX and V runs 0..1 from pole to pole. At the
        // bottom pole the first two corners coincide, the cross product is near zero, and
        // computeOutwardNormal falls back to the radial hint, whose Y is divided by r.
        MeshBuilder mb = new MeshBuilder();
        int lon = 20;
        int lat = 12;
        float r = 1.62f;
        for (int il = 0; il < lat; il++) {
            float v0 = (float) il / lat;
            float v1 = (float) (il + 1) / lat;
            float p0 = -PI * 0.5f + v0 * PI;
            float p1 = -PI * 0.5f + v1 * PI;
            float y0 = Mth.sin(p0) * r;
            float y1 = Mth.sin(p1) * r;
            float r0 = Mth.cos(p0) * r;
            float r1 = Mth.cos(p1) * r;
            for (int is = 0; is < lon; is++) {
                float u0 = (float) is / lon;
                float u1 = (float) (is + 1) / lon;
                float a0 = u0 * PI2;
                float a1 = u1 * PI2;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                float tu0 = u0 * HULL_U_MAX;
                float tu1 = u1 * HULL_U_MAX;
                mb.addTexturedQuadOutward(
                        c0 * r0, y0, s0 * r0, tu0, v0,
                        c1 * r0, y0, s1 * r0, tu1, v0,
                        c1 * r1, y1, s1 * r1, tu1, v1,
                        c0 * r1, y1, s0 * r1, tu0, v1,
                        WHITE_PURE, (c0 + c1) * 0.5f, (y0 + y1) / (2.0f * r), (s0 + s1) * 0.5f, MAT_TEXTURED_HULL);
            }
        }
        return mb.bake();
    }

    private static BakedMesh buildFrontRecurveTrimSolidMesh() {
        // Gold, lapis and crimson details for the front limb, all colour-only quads. They are
        // placed with the same frontArc* functions as the hull, so they follow its curve; midZ =
        // frontArcZ(0) = 6.35.
        MeshBuilder mb = new MeshBuilder();
        float midZ = frontArcZ(0.0f);

        // 中心金环：前后两道主环 + 一道细环。
        mb.addTorusRingZ(32, 0f, 0f, midZ + 1.25f, 2.55f, 0.44f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        // Three rings with major radius near the 2.45 hole radius: one 1.25 in front of the arc
        // centre and one 1.25 behind, plus a thinner 2.22 ring 1.55 in front.
        mb.addTorusRingZ(28, 0f, 0f, midZ + 1.55f, 2.22f, 0.22f, GOLD_IMPERIAL, GOLD_DEEP, MAT_GOLD);
        mb.addTorusRingZ(32, 0f, 0f, midZ - 1.25f, 2.55f, 0.40f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);

        // 上下金色 prow：尖端沿 ±Y 向外。
        for (int sign : new int[]{-1, 1}) {
            // These prows start at y ±2.55, the ring radius, and reach ±5.25 while leaning 0.85
            // back in Z.
            mb.addTaperedProw(0f, sign * 2.55f, midZ + 1.20f,
                    0f, sign * 5.25f, midZ + 0.35f, 0.78f, 0.42f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        }

        // 弓尖装饰：金色尖首、青金石内刺、两侧金/深红小刺与两道金环。
        for (int sign : new int[]{-1, 1}) {
            // Tip pieces are anchored at tNorm ±0.98, which is y ±19.208. Every Y offset is
            // multiplied by sign, so the lower tip mirrors the upper one. For sign 1 the main prow
            // reaches y + 3.85 and leans 1.55 back.
            float yBase = frontArcY(sign * 0.98f);
            float zBase = frontArcZ(sign * 0.98f);
            mb.addTaperedProw(0f, yBase, zBase,
                    0f, yBase + sign * 3.85f, zBase - 1.55f, 1.15f, 0.95f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            mb.addTaperedProw(0f, yBase - sign * 0.45f, zBase + 0.35f,
                    0f, yBase + sign * 2.85f, zBase - 0.85f, 0.72f, 0.65f, LAPIS_HI, LAPIS_DEEP, MAT_LAPIS);
            for (int sx : new int[]{-1, 1}) {
                mb.addTaperedProw(sx * 0.85f, yBase - sign * 1.15f, zBase + 0.35f,
                        sx * 1.65f, yBase + sign * 1.85f, zBase - 0.65f, 0.38f, 0.34f, GOLD_SPEC, GOLD_IMPERIAL, MAT_GOLD);
                mb.addTaperedProw(sx * 1.15f, yBase - sign * 2.80f, zBase - 0.25f,
                        sx * 2.45f, yBase - sign * 6.40f, zBase - 2.35f, 0.42f, 0.14f, CRIMSON_HI, CRIMSON_DEEP, MAT_CRIMSON);
            }
            mb.addTorusRingZ(22, 0f, yBase - sign * 0.65f, zBase - 0.75f, 0.82f, 0.26f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            mb.addTorusRingY(20, 0f, yBase - sign * 2.15f, zBase + 0.35f, 1.42f, 0.32f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        }

        // 两对内侧青金石尖刺。
        float[] innerSpurTs = {-0.62f, -0.32f, 0.32f, 0.62f};
        // Inner spurs start 62% of the local thickness behind the arc and point 2.65 further back.
        // Their tip Y is scaled by 0.9, tilting them toward the centre. A narrower gold spur
        // overlays each lapis one.
        for (float st : innerSpurTs) {
            float sy = frontArcY(st);
            float sz = frontArcZ(st) - frontThicknessZ(st) * 0.62f;
            mb.addTaperedProw(0f, sy, sz, 0f, sy * 0.90f, sz - 2.65f, 0.68f, 0.58f, LAPIS_HI, LAPIS_DEEP, MAT_LAPIS);
            mb.addTaperedProw(0f, sy, sz + 0.16f, 0f, sy * 0.91f, sz - 2.90f, 0.36f, 0.72f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        }

        // 两对外侧金/青金石守卫刺。
        float[] outerSpurTs = {-0.76f, -0.36f, 0.36f, 0.76f};
        // Outer spurs start 78% of the thickness in front of the arc and point 2.25 forward and
        // 1.15 outward in Y, following the sign of tNorm. Each gold spur has a lapis spur set 0.15
        // behind it.
        for (float st : outerSpurTs) {
            float sy = frontArcY(st);
            float sz = frontArcZ(st) + frontThicknessZ(st) * 0.78f;
            float dirY = Math.signum(st) * 1.15f;
            mb.addTaperedProw(0f, sy, sz, 0f, sy + dirY, sz + 2.25f, 0.46f, 0.55f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            mb.addTaperedProw(0f, sy, sz - 0.15f, 0f, sy + dirY * 0.85f, sz + 1.85f, 0.56f, 0.38f, LAPIS_HI, LAPIS_DEEP, MAT_LAPIS);
        }

        // 侧身金色护栏：跟随前弓外廓的弧线，不是两条水平直杆。
        int railSegs = 40;
        // Rails run over tNorm -0.97..0.97 in 40 pieces per side, 0.12 outside the hull's half
        // width. Each piece is an open 6-sided tube of radius 0.30.
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < railSegs; i++) {
                float t0 = -0.97f + 1.94f * i / railSegs;
                float t1 = -0.97f + 1.94f * (i + 1) / railSegs;
                float x0 = side * (frontHalfWidthX(t0) + 0.12f);
                float x1 = side * (frontHalfWidthX(t1) + 0.12f);
                mb.addTubeSegment(x0, frontArcY(t0), frontArcZ(t0),
                        x1, frontArcY(t1), frontArcZ(t1), 0.30f, 6, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            }
        }

        return mb.bake();
    }

    // =====================================================================
    // 后端半月托架弧线
    // =====================================================================
    private static float rearArcY(float tNorm) { return tNorm * 11.6f; }

    /**
     * rearArcZ(0) = -1.85 - 4.35 = -6.2 at the centre, rising to -1.85 at the ends, where the
     * cosine clamps to 0. rearArcY spans ±11.6, shorter than the front's ±19.6.
     */
    private static float rearArcZ(float tNorm) {
        float c = (float) Math.cos(tNorm * PI * 0.52f);
        return -1.85f - 4.35f * (float) Math.pow(Math.max(0.0f, c), 0.78);
    }

    /**
     * An elliptical tube along the rear arc: 28 slices by 8 around, 224 textured quads.
     */
    private static BakedMesh buildRearCradleHullTexMesh() {
        MeshBuilder mb = new MeshBuilder();
        int segs = 28;

        // 半月骨架管：沿后弧挤出椭圆截面。
        for (int i = 0; i < segs; i++) {
            float t0 = -1f + 2f * i / segs;
            float t1 = -1f + 2f * (i + 1) / segs;
            float y0 = rearArcY(t0), z0 = rearArcZ(t0);
            float y1 = rearArcY(t1), z1 = rearArcZ(t1);
            // The section widens toward the ends. X half width goes from 1.48 × 0.78 ≈ 1.15 at the
            // centre to 1.48 × 1.06 ≈ 1.57 at the ends; depth goes from about 0.89 to 1.10.
            float wx0 = 1.48f * (0.78f + 0.28f * Math.abs(t0));
            float wx1 = 1.48f * (0.78f + 0.28f * Math.abs(t1));
            float tz0 = 1.05f * (0.85f + 0.20f * Math.abs(t0));
            float tz1 = 1.05f * (0.85f + 0.20f * Math.abs(t1));

            float ty = y1 - y0;
            float tzz = z1 - z0;
            float tl = Math.max(1.0e-5f, Mth.sqrt(ty * ty + tzz * tzz));
            // 中段法线统一朝 -Z 一侧。
            float ny =  tzz / tl;
            float nz = -ty / tl;
            if (nz > 0.0f && Math.abs((t0 + t1) * 0.5f) < 0.40f) {
                ny = -ny; nz = -nz;
            }

            // V runs 0..3.3 along the tube, and U wraps once around it over 0..HULL_U_MAX.
            float v0 = (t0 + 1f) * 1.65f;
            float v1 = (t1 + 1f) * 1.65f;
            int rSegs = 8;
            for (int r = 0; r < rSegs; r++) {
                float a0 = r * PI2 / rSegs;
                float a1 = (r + 1) * PI2 / rSegs;
                float ca0 = Mth.cos(a0), sa0 = Mth.sin(a0);
                float ca1 = Mth.cos(a1), sa1 = Mth.sin(a1);
                float u0 = (float) r / rSegs * HULL_U_MAX;
                float u1 = (float) (r + 1) / rSegs * HULL_U_MAX;
                float hnx = (ca0 + ca1) * 0.5f;
                float hny = ny * (sa0 + sa1) * 0.5f;
                float hnz = nz * (sa0 + sa1) * 0.5f;
                mb.addTexturedQuadOutward(
                        ca0 * wx0, y0 + ny * sa0 * tz0, z0 + nz * sa0 * tz0, u0, v0,
                        ca1 * wx0, y0 + ny * sa1 * tz0, z0 + nz * sa1 * tz0, u1, v0,
                        ca1 * wx1, y1 + ny * sa1 * tz1, z1 + nz * sa1 * tz1, u1, v1,
                        ca0 * wx1, y1 + ny * sa0 * tz1, z1 + nz * sa0 * tz1, u0, v1,
                        WHITE_PURE, hnx, hny, hnz, MAT_TEXTURED_HULL);
            }
        }

        return mb.bake();
    }

    /**
     * Colour-only decorations for the rear cradle: a stacked pod at each end, two small mid spurs,
     * centre rings and side rails.
     */
    private static BakedMesh buildRearCradleTrimSolidMesh() {
        MeshBuilder mb = new MeshBuilder();

        // 两端 pod：青金石钟形座、金色外罩、香槟银收尖头，外加横杆与金色支架。
        for (int sign : new int[]{-1, 1}) {
            // Each pod base sits at the arc end: y ±11.6, z = rearArcZ(±1) ≈ -1.85. The axis (0,
            // ±0.42, -0.907) has a length of about 1 and points outward and back; addRevolvedBell
            // normalises it anyway.
            float py = sign * 11.6f;
            float pz = rearArcZ(sign * 1.0f);
            float ax = 0.0f;
            float ay = sign * 0.42f;
            float az = -0.907f;
            // The three bells share one axis. zStations are distances along it and rStations the
            // radii. The lapis base spans -0.8..2.3, the gold shell 1.85..2.75 with radius up to
            // 3.72, and the champagne cap 2.45..3.98, narrowing to 0.05 so the pod closes almost
            // to a point.
            mb.addRevolvedBell(26, 0f, py, pz, ax, ay, az,
                    new float[]{-0.80f, 0.20f, 1.40f, 2.30f}, new float[]{1.65f, 2.35f, 3.05f, 3.35f}, LAPIS_HI, LAPIS_DEEP, MAT_LAPIS);
            mb.addRevolvedBell(28, 0f, py, pz, ax, ay, az,
                    new float[]{1.85f, 2.35f, 2.85f, 3.10f, 2.75f}, new float[]{3.18f, 3.68f, 3.72f, 3.45f, 2.82f}, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            mb.addRevolvedBell(26, 0f, py, pz, ax, ay, az,
                    new float[]{2.45f, 2.95f, 3.45f, 3.82f, 3.98f}, new float[]{2.78f, 2.60f, 2.08f, 1.18f, 0.05f}, CHAMPAGNE_HI, CHAMPAGNE_MID, MAT_CHAMPAGNE);

            // 横穿 pod 的黑铜横杆。
            mb.addTubeSegment(-2.55f, py + ay * 3.15f, pz + az * 3.15f,
                    2.55f, py + ay * 3.15f, pz + az * 3.15f, 0.26f, 6, BRONZE_HI, BRONZE_DARK, MAT_BRONZE_DARK);

            // 金色支架与小环。
            mb.addTaperedProw(0f, py + ay * 3.20f, pz + az * 3.20f,
                    0f, py + ay * 5.25f, pz + az * 5.25f, 0.56f, 0.56f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            // A second gold strut starts 2.6 further out in Y and 1.2 back, and leans back another
            // 1.1 over its length.
            mb.addTaperedProw(0f, py + sign * 2.60f, pz - 1.20f,
                    0f, py + sign * 5.10f, pz - 2.30f, 0.46f, 0.42f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            mb.addTorusRingZ(18, 0f, py + sign * 0.80f, pz + 1.05f, 0.72f, 0.22f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        }

        // 中段两把分离的青金石/金色小刺。
        for (float st : new float[]{-0.46f, 0.46f}) {
            // The mid spurs at tNorm ±0.46 point forward (+Z) by about 2.1 to 2.2 units and lean
            // toward the centre through y × 0.88.
            float sy = rearArcY(st), sz = rearArcZ(st);
            mb.addTaperedProw(0f, sy, sz + 0.85f, 0f, sy * 0.88f, sz + 2.95f, 0.52f, 0.46f, LAPIS_HI, LAPIS_DEEP, MAT_LAPIS);
            mb.addTaperedProw(0f, sy, sz + 0.95f, 0f, sy * 0.89f, sz + 3.18f, 0.28f, 0.56f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        }

        // 中心同心金环 + 两侧护栏，与前弓中心环对位。
        mb.addTorusRingZ(24, 0f, 0f, rearArcZ(0.0f) - 1.05f, 1.85f, 0.38f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        // The centre rings sit at z -7.25 and -7.55, behind the rear arc's deepest point at -6.2.
        mb.addTorusRingZ(20, 0f, 0f, rearArcZ(0.0f) - 1.35f, 1.15f, 0.20f, GOLD_IMPERIAL, GOLD_DEEP, MAT_GOLD);

        // The rails follow the rear tube with a half width about 4% larger (1.54 against 1.48),
        // over tNorm -0.94..0.94 in 22 pieces per side.
        int segs = 22;
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < segs; i++) {
                float t0 = -0.94f + 1.88f * i / segs;
                float t1 = -0.94f + 1.88f * (i + 1) / segs;
                float x0 = side * (1.54f * (0.78f + 0.28f * Math.abs(t0)));
                float x1 = side * (1.54f * (0.78f + 0.28f * Math.abs(t1)));
                mb.addTubeSegment(x0, rearArcY(t0), rearArcZ(t0),
                        x1, rearArcY(t1), rearArcZ(t1), 0.26f, 6, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
            }
        }

        return mb.bake();
    }

    // =====================================================================
    // 双螺旋箭矢：珍珠白箭杆 + 金环 + 箭头，尾部两条螺旋带
    // =====================================================================
    private static BakedMesh buildDoubleHelixArrowMesh() {
        // The arrow lies along +Z. Its shaft runs from -6.8 to 9.6, with three gold rings, a pearl
        // head reaching 15.8 with a gold spine, and two ribbon helices trailing from z -9 to -1.8.
        MeshBuilder mb = new MeshBuilder();
        mb.addTubeSegment(0f, 0f, -6.80f, 0f, 0f, 9.60f, 0.22f, 10, PEARL_HI, PEARL_MID, MAT_PEARL_ARROW);
        for (float jz : new float[]{-1.20f, 3.40f, 7.60f}) {
            mb.addTorusRingX(14, 0f, 0f, jz, 0.42f, 0.13f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        }
        mb.addTaperedProw(0f, 0f, 8.80f, 0f, 0f, 15.80f, 0.88f, 0.24f, PEARL_HI, PEARL_MID, MAT_PEARL_ARROW);
        mb.addTaperedProw(0f, 0f, 9.20f, 0f, 0f, 15.20f, 0.34f, 0.68f, GOLD_SPEC, GOLD_DEEP, MAT_GOLD);
        // Two helices half a turn apart (offset π), one gold and one pearl, each 24 steps making
        // 1.45 turns. Following sin(f·π), the radius swells from 0.18 at the ends to 1.26 midway,
        // and the ribbon half width from 0.108 to 0.24.
        int hSteps = 24;
        for (int s = 0; s < 2; s++) {
            float off = s * PI;
            int[] hiCol = s == 0 ? GOLD_SPEC  : PEARL_HI;
            int[] loCol = s == 0 ? GOLD_DEEP  : PEARL_MID;
            byte matId  = s == 0 ? MAT_GOLD : MAT_PEARL_ARROW;
            for (int i = 0; i < hSteps; i++) {
                float f0 = (float) i / hSteps;
                float f1 = (float) (i + 1) / hSteps;
                float z0 = Mth.lerp(f0, -9.00f, -1.80f);
                float z1 = Mth.lerp(f1, -9.00f, -1.80f);
                float r0 = 0.18f + 1.08f * Mth.sin(f0 * PI);
                float r1 = 0.18f + 1.08f * Mth.sin(f1 * PI);
                float a0 = off + f0 * PI2 * 1.45f;
                float a1 = off + f1 * PI2 * 1.45f;
                float w0 = 0.24f * (0.45f + 0.55f * Mth.sin(f0 * PI));
                float w1 = 0.24f * (0.45f + 0.55f * Mth.sin(f1 * PI));
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // Each ribbon quad spans ±w in Z at two angles, a strip of the cylinder at that
                // radius; the hint is the radial direction, so the face points outward.
                mb.addQuadOutward(
                        c0 * r0, s0 * r0, z0 - w0,
                        c0 * r0, s0 * r0, z0 + w0,
                        c1 * r1, s1 * r1, z1 + w1,
                        c1 * r1, s1 * r1, z1 - w1,
                        hiCol, loCol, (c0 + c1) * 0.5f, (s0 + s1) * 0.5f, 0f, matId);
            }
        }
        return mb.bake();
    }

     // =====================================================================
    // 弓弦与环绕粒子
    // =====================================================================
    private static void renderBowstringsAndThrusters(
            Matrix4f pose, Matrix3f norm, VertexConsumer vc, int overlay,
            double timeSec, float frontOffsetZ, float rearOffsetZ, float splitFactor,
            float chargeGlow, boolean isGui, float glowBoost) {

        // The pulse moves between 0.72 and 1.0 at 4.5 rad/s and drives the alpha of every string.
        float pulse = 0.86f + 0.14f * (float) Math.sin(timeSec * 4.5);
        // 开合或蓄能时弓弦转为白金，外鞘转为品红。
        int[] strCol   = splitFactor > 0.25f || chargeGlow > 0.5f ? GLOW_WHITEGOLD : GLOW_GOLD;
        // Core and sheath use the same test: past 25% split or 0.5 charge the core turns
        // white-gold and the sheath magenta.
        int[] sheathCol= splitFactor > 0.25f || chargeGlow > 0.5f ? GLOW_MAGENTA : GLOW_GOLD;
        // Example at chargeGlow 0.22, pulse 1 and no shaders: round(178 + 16.5) = 195. The cap of
        // 250 holds even with the 1.16 boost. The half width grows from 0.15 closed to 0.33 fully
        // split, and is 15% thinner in the GUI.
        int   strAlpha = Mth.clamp(Math.round((178 + 75 * chargeGlow) * pulse * glowBoost), 0, 250);
        float strW     = (0.15f + 0.18f * splitFactor) * (isGui ? 0.85f : 1.0f);

        // 弦从后端 pod 连到前弓尖端内侧。
        float tipZ     = frontArcZ(0.98f) - 0.75f + frontOffsetZ;
        // The strings end inside each tip at y 19.208 - 0.65 ≈ 18.56 and z frontArcZ(0.98) - 0.75
        // plus the front offset. They start at the pods, y ±12.4 and z -1.85 + 1.05 = -0.8 plus
        // the rear offset, so splitting lengthens them.
        float tipY     = frontArcY(0.98f) - 0.65f;
        float podZ     = rearArcZ(1.0f) + 1.05f + rearOffsetZ;
        float podY     = 12.40f;

        for (int sign : new int[]{-1, 1}) {
            emitGlowingBeamSegment(vc, pose, norm, 0f, sign * podY, podZ, 0f, sign * tipY, tipZ,
                    strW, strCol, strAlpha, overlay);
            // The sheath is the same line, 2.15 times wider at 45% alpha, drawn in the same buffer
            // as the core.
            emitGlowingBeamSegment(vc, pose, norm, 0f, sign * podY, podZ, 0f, sign * tipY, tipZ,
                    strW * 2.15f, sheathCol, Math.round(strAlpha * 0.45f), overlay);
        }

        // 闭合时两 pod 之间的横弦，随开合淡出。
        if (splitFactor < 0.35f) {
            // Fades linearly with split: at 0 its alpha is 52% of the string alpha, at 0.175 half
            // of that, and at 0.35 or more it is not drawn.
            emitGlowingBeamSegment(vc, pose, norm, 0f, -podY, podZ, 0f, podY, podZ,
                    strW * 0.82f, GLOW_GOLD, Math.round(strAlpha * 0.52f * (1.0f - splitFactor / 0.35f)), overlay);
        }

        // 环绕宝石与上升光点（GUI 中不绘制）。
        if (!isGui) {
            // Four gems, 90 degrees apart, orbit at 1.45 rad/s, rising to 3.65 at full charge; the
            // angle is reduced modulo 2π in double before the cast. The radius of 5.2 wobbles
            // ±0.55 and grows by 3 at full split. Y is stretched 1.15 times, and Z swings ±1.4 at
            // twice the orbit angle.
            for (int g = 0; g < 4; g++) {
                float ang = (float) ((timeSec * (1.45 + chargeGlow * 2.2)) % (Math.PI * 2.0) + g * (PI * 0.5f));
                float orbitR = 5.20f + 3.00f * splitFactor + 0.55f * Mth.sin((float) ((timeSec * 2.5) % (Math.PI * 2.0)) + g);
                float gx = Mth.cos(ang) * orbitR;
                float gy = Mth.sin(ang) * orbitR * 1.15f;
                float gz = 2.80f + frontOffsetZ * 0.5f + Mth.sin(ang * 2.0f) * 1.40f;
                float s = 0.45f + 0.25f * chargeGlow;
                // Gem alpha ignores the pulse: 195 at zero charge, capped at 248.
                int a = Mth.clamp(Math.round((195 + 50 * chargeGlow) * glowBoost), 0, 248);
                emitJewelOctahedronGlow(vc, pose, norm, gx, gy, gz, s, BABYLON_GEMS[g], a, overlay);
            }

            // Each mote has its own phase offset i/motes and one of three speeds chosen by i % 3.
            // cyc in 0..1 carries it from y -19 up to 21. Its orbit radius and alpha both follow
            // sin(cyc·π), so it is brightest and widest midway.
            int motes = chargeGlow > 0.5f ? 18 : 10;
            for (int i = 0; i < motes; i++) {
                double cyc = (timeSec * (0.34 + (i % 3) * 0.09) + i * (1.0 / motes)) % 1.0;
                float my = Mth.lerp((float) cyc, -19.0f, 21.0f);
                float ma = (float) ((timeSec * 1.9) % (Math.PI * 2.0) + i * 1.7 + cyc * 4.0);
                float mr = 3.60f + 4.0f * (float) Math.sin(cyc * PI) + 2.60f * splitFactor;
                float mx = Mth.cos(ma) * mr;
                float mz = Mth.sin(ma) * mr + frontOffsetZ * 0.4f;
                float fade = (float) Math.sin(cyc * PI);
                int a = Mth.clamp(Math.round((145 + 95 * chargeGlow) * fade * glowBoost), 0, 245);
                // Near the ends of a cycle the fade pushes alpha under 10 and the mote is skipped.
                // Example: cyc 0.02 gives a fade of about 0.063 and alpha round(145 × 0.063) = 9
                // at zero charge.
                if (a >= 10) {
                    int[] col = i % 3 == 0 ? GLOW_MAGENTA : (i % 3 == 1 ? GLOW_GOLD : GLOW_CYAN);
                    emitJewelOctahedronGlow(vc, pose, norm, mx, my, mz, 0.24f + 0.16f * chargeGlow, col, a, overlay);
                }
            }
        }
    }

    /**
     * 发光线段：由两条互相正交的细带组成；alpha 过低时跳过。
     */
    private static void emitGlowingBeamSegment(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                               float x0, float y0, float z0,
                                               float x1, float y1, float z1,
                                               float halfW, int[] col, int alpha, int overlay) {
        // A beam is two crossed ribbons along the segment: one widened in X with normal +Z, and
        // one widened in Y with normal +X. Every corner samples UV (0.5, 0.5), a single point of
        // the bound texture. Alpha under 6 is skipped.
        if (alpha < 6) return;
        putQuadUV(vc, pose, norm,
                x0 - halfW, y0, z0, 0.50f, 0.5f,
                x0 + halfW, y0, z0, 0.50f, 0.5f,
                x1 + halfW, y1, z1, 0.50f, 0.5f,
                x1 - halfW, y1, z1, 0.50f, 0.5f,
                col[0], col[1], col[2], alpha, 0f, 0f, 1f, overlay);
        putQuadUV(vc, pose, norm,
                x0, y0 - halfW, z0, 0.50f, 0.5f,
                x0, y0 + halfW, z0, 0.50f, 0.5f,
                x1, y1 + halfW, z1, 0.50f, 0.5f,
                x1, y1 - halfW, z1, 0.50f, 0.5f,
                col[0], col[1], col[2], alpha, 1f, 0f, 0f, overlay);
    }

    /**
     * Two crossed diamonds sharing the vertical axis, ±s wide in X and in Z and ±1.85s tall. There
     * is no alpha cutoff here, so callers filter out faint motes themselves.
     */
    private static void emitJewelOctahedronGlow(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                float cx, float cy, float cz, float s,
                                                int[] col, int alpha, int overlay) {
        float h = s * 1.85f;
        putQuadUV(vc, pose, norm, cx - s, cy, cz, 0.50f, 0.5f, cx, cy + h, cz, 0.50f, 0.5f,
                cx + s, cy, cz, 0.50f, 0.5f, cx, cy - h, cz, 0.50f, 0.5f,
                col[0], col[1], col[2], alpha, 0f, 0f, 1f, overlay);
        putQuadUV(vc, pose, norm, cx, cy, cz - s, 0.50f, 0.5f, cx, cy + h, cz, 0.50f, 0.5f,
                cx, cy, cz + s, 0.50f, 0.5f, cx, cy - h, cz, 0.50f, 0.5f,
                col[0], col[1], col[2], alpha, 1f, 0f, 0f, overlay);
    }

    private static void emitForwardDisc(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                        float cx, float cy, float cz, float r, float spinRad,
                                        int[] col, int alpha, int overlay) {
        if (alpha < 6) return;
        float cs = Mth.cos(spinRad), ss = Mth.sin(spinRad);
        float[][] c = {{-r, -r}, {r, -r}, {r, r}, {-r, r}};
        float[] px = new float[4], py = new float[4];
        for (int i = 0; i < 4; i++) {
            px[i] = cx + c[i][0] * cs - c[i][1] * ss;
            py[i] = cy + c[i][0] * ss + c[i][1] * cs;
        }
        putQuadUV(vc, pose, norm,
                px[0], py[0], cz, 0f, 0f, px[1], py[1], cz, 1f, 0f,
                px[2], py[2], cz, 1f, 1f, px[3], py[3], cz, 0f, 1f,
                col[0], col[1], col[2], alpha, 0f, 0f, 1f, overlay);
    }

    /**
     * Three axis-aligned squares of half size r through the centre, one per plane. Each maps the
     * full 0..1 UV of the bound texture, so the sprite shows from any axis direction.
     */
    private static void emitTriBloom(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                     float cx, float cy, float cz, float r,
                                     int[] col, int alpha, int overlay) {
        if (alpha < 6) return;
        putQuadUV(vc, pose, norm, cx - r, cy - r, cz, 0f, 0f, cx + r, cy - r, cz, 1f, 0f,
                cx + r, cy + r, cz, 1f, 1f, cx - r, cy + r, cz, 0f, 1f,
                col[0], col[1], col[2], alpha, 0f, 0f, 1f, overlay);
        putQuadUV(vc, pose, norm, cx, cy - r, cz - r, 0f, 0f, cx, cy - r, cz + r, 1f, 0f,
                cx, cy + r, cz + r, 1f, 1f, cx, cy + r, cz - r, 0f, 1f,
                col[0], col[1], col[2], alpha, 1f, 0f, 0f, overlay);
        putQuadUV(vc, pose, norm, cx - r, cy, cz - r, 0f, 0f, cx + r, cy, cz - r, 1f, 0f,
                cx + r, cy, cz + r, 1f, 1f, cx - r, cy, cz + r, 0f, 1f,
                col[0], col[1], col[2], alpha, 0f, 1f, 0f, overlay);
    }

    // =====================================================================
    // 静态烘焙网格：形体曲线只在首次使用时计算一次；渲染期只做法线变换 + 提交顶点
    // =====================================================================
    private static final class BakedMesh {
        /**
         * Flat parallel arrays. Vertex i has its xyz and nrm at 3i, uv at 2i and rgba at 4i. Quad
         * q owns vertices 4q..4q+3 and mat[q]. quadCount is the only loop bound emitMetallicBaked
         * uses.
         */
        final float[] xyz;
        final float[] nrm;
        final float[] uv;
        final int[]   rgba;
        final byte[]  mat;
        final int     quadCount;

        BakedMesh(float[] xyz, float[] nrm, float[] uv, int[] rgba, byte[] mat, int quadCount) {
            this.xyz = xyz;
            this.nrm = nrm;
            this.uv  = uv;
            this.rgba = rgba;
            this.mat = mat;
            this.quadCount = quadCount;
        }
    }

    /**
     * Null until ensureMeshes runs. ensureMeshes assigns them once and no other method writes
     * them, so every render shares the same arrays.
     */
    private static volatile BakedMesh frontHullTexMesh;
    private static volatile BakedMesh frontTrimSolidMesh;
    private static volatile BakedMesh gimbalCoreTexMesh;
    private static volatile BakedMesh rearHullTexMesh;
    private static volatile BakedMesh rearTrimSolidMesh;
    private static volatile BakedMesh arrowSolidMesh;

    /**
     * Double-checked build. The unlocked null test skips the class lock on every call after the
     * first, and the second test inside the lock stops two first callers from both building.
     * frontHullTexMesh is the marker for all six meshes.
     */
    private static void ensureMeshes() {
        if (frontHullTexMesh != null) return;
        synchronized (IshtarMaannaItemRenderer.class) {
            if (frontHullTexMesh != null) return;
            frontHullTexMesh   = buildFrontRecurveHullTexMesh();
            frontTrimSolidMesh = buildFrontRecurveTrimSolidMesh();
            gimbalCoreTexMesh  = buildGimbalCoreOrbMesh();
            rearHullTexMesh    = buildRearCradleHullTexMesh();
            rearTrimSolidMesh  = buildRearCradleTrimSolidMesh();
            arrowSolidMesh     = buildDoubleHelixArrowMesh();
        }
    }

    /**
     * Writes a baked mesh to vc and recomputes its colours each frame. For each quad it transforms
     * the first vertex's normal (all four share it) and derives from it an environment band, two
     * tight highlight lobes, an edge term and the travelling glint from the quad's height. It
     * mixes these by material into a diffuse multiplier and an additive colour. The light is
     * forced to full bright, so these terms are the only shading this code applies.
     */
    private static void emitMetallicBaked(BakedMesh mesh, Matrix4f pose, Matrix3f norm, VertexConsumer vc, int overlay, double timeSec, float glintWaveY, boolean isGui) {
        float[] xyz  = mesh.xyz;
        float[] nrm  = mesh.nrm;
        float[] uv   = mesh.uv;
        int[]   rgba = mesh.rgba;
        byte[]  mats = mesh.mat;
        int qCount   = mesh.quadCount;
        // Normal-matrix entries are read once per call; the products below multiply the matrix by
        // each normal.
        float m00 = norm.m00(), m10 = norm.m10(), m20 = norm.m20();
        float m01 = norm.m01(), m11 = norm.m11(), m21 = norm.m21();
        float m02 = norm.m02(), m12 = norm.m12(), m22 = norm.m22();
        // The environment band's phase advances 0.85 rad/s and is reduced modulo 2π in double
        // before the cast.
        float phase = (float) ((timeSec * 0.85) % (Math.PI * 2.0));
        float guiSpec = isGui ? 0.90f : 1.0f;

        for (int q = 0; q < qCount; q++) {
            int vBase = q * 4;
            int p30 = vBase * 3;
            float nx = nrm[p30], ny = nrm[p30 + 1], nz = nrm[p30 + 2];
            float vnx = m00 * nx + m10 * ny + m20 * nz;
            float vny = m01 * nx + m11 * ny + m21 * nz;
            float vnz = m02 * nx + m12 * ny + m22 * nz;
            float vlen = Mth.sqrt(vnx * vnx + vny * vny + vnz * vnz);
            // Normalised so the lighting terms work on a unit vector; a length under 1e-5 is left
            // unscaled.
            if (vlen > 1.0e-5f) { float inv = 1.0f / vlen; vnx *= inv; vny *= inv; vnz *= inv; }

            float envBand = 0.5f + 0.5f * Mth.sin(vny * 3.6f + vnx * 2.6f + vnz * 1.4f + phase);
            // Two fixed highlight directions, each of about unit length. s1 = ndh1^12 (square,
            // square, then cube) is a tight lobe, and s2 = ndh2^8 is a broader one. Example: a dot
            // product of 0.9 gives s1 ≈ 0.28 and s2 ≈ 0.43.
            float ndh1 = Math.max(0f, vnx * 0.28f + vny * 0.58f + vnz * 0.765f);
            float s1 = ndh1 * ndh1; s1 *= s1; s1 *= s1 * s1;
            float ndh2 = Math.max(0f, -vnx * 0.50f + vny * 0.28f + vnz * 0.820f);
            float s2 = ndh2 * ndh2; s2 *= s2; s2 *= s2;
            // Edge term (1 - |vnz|)^3: 0 for normals along ±Z, 1 for normals perpendicular to Z.
            // Example: |vnz| 0.5 gives 0.125.
            float f0 = 1.0f - Mth.clamp(Math.abs(vnz), 0f, 1f);
            float fresnel = f0 * f0 * f0;
            // The quad's height is the mean model-space Y of corners 0 and 2 (offsets 1 and 7 in
            // its xyz block), taken before any pose, so the glint follows the model. The Gaussian
            // is cut off at |dy| 2.2, about 10 model units. Example: a quad at y 0 with glintY
            // -4.8 gets dy ≈ 1.06 and sweep ≈ 0.33.
            float qy = (xyz[p30 + 1] + xyz[p30 + 7]) * 0.5f;
            float dy = (qy - glintWaveY) * 0.22f;
            float sweep = Math.abs(dy) < 2.2f ? (float) Math.exp(-dy * dy) : 0f;

            // Per material, diffMul scales the baked colour with the band, and sp weights the
            // lobes into an additive tint. Example: gold outside the GUI with envBand 0.5, s1 0.5
            // and the other terms 0 gives diffMul 0.82, sp 0.45 and an addition of (72, 64.8,
            // 37.8). GOLD_SPEC's red of 255 becomes round(209.1 + 72) = 281, which clamps to 255.
            byte m = mats[q];
            float diffMul, addR, addG, addB;
            switch (m) {
                case MAT_TEXTURED_HULL -> {
                    diffMul = 0.76f + 0.28f * envBand;
                    float sp = (0.52f * s1 + 0.24f * s2 + 0.36f * fresnel + 0.34f * sweep) * guiSpec;
                    addR = sp * 124f; addG = sp * 114f; addB = sp * 90f;
                }
                case MAT_GOLD -> {
                    diffMul = 0.58f + 0.48f * envBand;
                    float sp = (0.90f * s1 + 0.38f * s2 + 0.52f * fresnel + 0.46f * sweep) * guiSpec;
                    addR = sp * 160f; addG = sp * 144f; addB = sp * 84f;
                }
                case MAT_LAPIS -> {
                    diffMul = 0.62f + 0.44f * envBand;
                    float sp = (0.98f * s1 + 0.34f * s2 + 0.56f * fresnel + 0.38f * sweep) * guiSpec;
                    addR = sp * 118f; addG = sp * 162f; addB = sp * 225f;
                }
                case MAT_CRIMSON -> {
                    diffMul = 0.66f + 0.40f * envBand;
                    float sp = (1.02f * s1 + 0.44f * fresnel + 0.34f * sweep) * guiSpec;
                    addR = sp * 218f; addG = sp * 124f; addB = sp * 136f;
                }
                case MAT_BRONZE_DARK -> {
                    diffMul = 0.58f + 0.36f * envBand;
                    float sp = (0.65f * s1 + 0.30f * fresnel) * guiSpec;
                    addR = sp * 110f; addG = sp * 84f; addB = sp * 46f;
                }
                case MAT_CHAMPAGNE -> {
                    diffMul = 0.66f + 0.38f * envBand;
                    float sp = (0.94f * s1 + 0.36f * s2 + 0.48f * fresnel + 0.42f * sweep) * guiSpec;
                    addR = sp * 155f; addG = sp * 142f; addB = sp * 112f;
                }
                default -> {
                    diffMul = 0.64f + 0.40f * (envBand * envBand);
                    float sp = (0.88f * s1 + 0.48f * fresnel + 0.44f * sweep) * guiSpec;
                    addR = sp * 146f; addG = sp * 150f; addB = sp * 162f;
                }
            }
            for (int k = 0; k < 4; k++) {
                int vi = vBase + k;
                int p2 = vi * 2;
                int p3 = vi * 3;
                int p4 = vi * 4;
                // Alpha comes unchanged from the mesh, where MeshBuilder always stores 255. UV and
                // overlay pass through, and each vertex normal is transformed again without
                // normalising.
                int r = Mth.clamp(Math.round(rgba[p4]     * diffMul + addR), 0, 255);
                int g = Mth.clamp(Math.round(rgba[p4 + 1] * diffMul + addG), 0, 255);
                int b = Mth.clamp(Math.round(rgba[p4 + 2] * diffMul + addB), 0, 255);
                vc.addVertex(pose, xyz[p3], xyz[p3 + 1], xyz[p3 + 2])
                        .setColor(r, g, b, rgba[p4 + 3])
                        .setUv(uv[p2], uv[p2 + 1])
                        .setOverlay(overlay)
                        .setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(m00 * nrm[p3] + m10 * nrm[p3 + 1] + m20 * nrm[p3 + 2],
                                   m01 * nrm[p3] + m11 * nrm[p3 + 1] + m21 * nrm[p3 + 2],
                                   m02 * nrm[p3] + m12 * nrm[p3 + 1] + m22 * nrm[p3 + 2]);
            }
        }
    }

    /**
     * Emits one quad with a flat colour and one shared normal at full brightness. The normal is
     * transformed per vertex without normalising, so callers pass unit axis vectors.
     */
    private static void putQuadUV(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                  float x0, float y0, float z0, float u0, float v0,
                                  float x1, float y1, float z1, float u1, float v1,
                                  float x2, float y2, float z2, float u2, float v2,
                                  float x3, float y3, float z3, float u3, float v3,
                                  int r, int g, int b, int a, float nx, float ny, float nz, int overlay) {
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, a).setUv(u0, v0).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                           norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                           norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, a).setUv(u1, v1).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                           norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                           norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, a).setUv(u2, v2).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                           norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                           norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, a).setUv(u3, v3).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                           norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                           norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
    }

    // =====================================================================
    // 网格构建器
    // =====================================================================
    private static final class MeshBuilder {
        /**
         * Boxed, growable lists hold the geometry while building, and bake copies them into
         * primitive arrays. Each quad adds 12 position floats, 12 normal floats, 8 UV floats, 16
         * colour ints and one material byte.
         */
        private final List<Float>   xyz  = new ArrayList<>(8192);
        private final List<Float>   nrm  = new ArrayList<>(8192);
        private final List<Float>   uv   = new ArrayList<>(5464);
        private final List<Integer> rgba = new ArrayList<>(10240);
        private final List<Byte>    mat  = new ArrayList<>(2048);
        /**
         * Counts quads. It must stay equal to mat.size() and to a quarter of the vertex count;
         * both add methods keep this by pushing four vertices and one material per quad.
         */
        private int quads = 0;

        /**
         * Colour-only quad. UV is fixed at (0.5, 0.5), colB goes on corners 0-1 and colA on
         * corners 2-3, and alpha is 255. The normal comes from the first three corners and is
         * flipped to agree with the hint.
         */
        void addQuadOutward(float x0, float y0, float z0,
                            float x1, float y1, float z1,
                            float x2, float y2, float z2,
                            float x3, float y3, float z3,
                            int[] colA, int[] colB, float hintNx, float hintNy, float hintNz, byte material) {
            float[] n = computeOutwardNormal(x0, y0, z0, x1, y1, z1, x2, y2, z2, hintNx, hintNy, hintNz);
            pushV(x0, y0, z0, n[0], n[1], n[2], 0.50f, 0.50f, colB[0], colB[1], colB[2], 255);
            pushV(x1, y1, z1, n[0], n[1], n[2], 0.50f, 0.50f, colB[0], colB[1], colB[2], 255);
            pushV(x2, y2, z2, n[0], n[1], n[2], 0.50f, 0.50f, colA[0], colA[1], colA[2], 255);
            pushV(x3, y3, z3, n[0], n[1], n[2], 0.50f, 0.50f, colA[0], colA[1], colA[2], 255);
            mat.add(material);
            quads++;
        }

        /**
         * Textured variant with per-corner UVs and one tint for all four corners; the normal and
         * the bookkeeping match addQuadOutward.
         */
        void addTexturedQuadOutward(float x0, float y0, float z0, float u0, float v0,
                                    float x1, float y1, float z1, float u1, float v1,
                                    float x2, float y2, float z2, float u2, float v2,
                                    float x3, float y3, float z3, float u3, float v3,
                                    int[] tint, float hintNx, float hintNy, float hintNz, byte material) {
            float[] n = computeOutwardNormal(x0, y0, z0, x1, y1, z1, x2, y2, z2, hintNx, hintNy, hintNz);
            pushV(x0, y0, z0, n[0], n[1], n[2], u0, v0, tint[0], tint[1], tint[2], 255);
            pushV(x1, y1, z1, n[0], n[1], n[2], u1, v1, tint[0], tint[1], tint[2], 255);
            pushV(x2, y2, z2, n[0], n[1], n[2], u2, v2, tint[0], tint[1], tint[2], 255);
            pushV(x3, y3, z3, n[0], n[1], n[2], u3, v3, tint[0], tint[1], tint[2], 255);
            mat.add(material);
            quads++;
        }

        /**
         * A surface of revolution along axis a from point c. For each pair of neighbouring
         * stations it emits segs quads between the radius at one station and the radius at the
         * next. rStations needs at least as many entries as zStations, and fewer than two stations
         * emit nothing.
         */
        void addRevolvedBell(int segs, float cx, float cy, float cz,
                             float ax, float ay, float az, float[] zStations, float[] rStations,
                             int[] colHi, int[] colLo, byte material) {
            float al = Math.max(1.0e-5f, Mth.sqrt(ax * ax + ay * ay + az * az));
            ax /= al; ay /= al; az /= al;
            // The helper up vector is +Y unless the axis lies within about 26 degrees of Y (|ay| ≥
            // 0.9); then it is +X, so the cross product below keeps a usable length.
            float ux = Math.abs(ay) < 0.9f ? 0f : 1f;
            float uy = Math.abs(ay) < 0.9f ? 1f : 0f;
            float uz = 0f;
            // r = a × up and b = a × r form a frame perpendicular to the axis. b needs no
            // renormalising because a and r are unit vectors and perpendicular.
            float rx = ay * uz - az * uy;
            float ry = az * ux - ax * uz;
            float rz = ax * uy - ay * ux;
            float rl = Math.max(1.0e-5f, Mth.sqrt(rx * rx + ry * ry + rz * rz));
            rx /= rl; ry /= rl; rz /= rl;
            float bx = ay * rz - az * ry;
            float by = az * rx - ax * rz;
            float bz = ax * ry - ay * rx;
            for (int st = 0; st < zStations.length - 1; st++) {
                float d0 = zStations[st], d1 = zStations[st + 1];
                float rad0 = rStations[st], rad1 = rStations[st + 1];
                float c0x = cx + ax * d0, c0y = cy + ay * d0, c0z = cz + az * d0;
                float c1x = cx + ax * d1, c1y = cy + ay * d1, c1z = cz + az * d1;
                for (int i = 0; i < segs; i++) {
                    float a0 = i * PI2 / segs;
                    float a1 = (i + 1) * PI2 / segs;
                    float cs0 = Mth.cos(a0), sn0 = Mth.sin(a0);
                    float cs1 = Mth.cos(a1), sn1 = Mth.sin(a1);
                    float nx0 = rx * cs0 + bx * sn0;
                    float ny0 = ry * cs0 + by * sn0;
                    float nz0 = rz * cs0 + bz * sn0;
                    float nx1 = rx * cs1 + bx * sn1;
                    float ny1 = ry * cs1 + by * sn1;
                    float nz1 = rz * cs1 + bz * sn1;
                    // The hint is the mid-angle radial direction tilted a quarter toward the axis,
                    // so sections that narrow toward the tip still orient outward.
                    float hnx = (nx0 + nx1) * 0.5f + ax * 0.25f;
                    float hny = (ny0 + ny1) * 0.5f + ay * 0.25f;
                    float hnz = (nz0 + nz1) * 0.5f + az * 0.25f;
                    addQuadOutward(
                            c0x + nx0 * rad0, c0y + ny0 * rad0, c0z + nz0 * rad0,
                            c0x + nx1 * rad0, c0y + ny1 * rad0, c0z + nz1 * rad0,
                            c1x + nx1 * rad1, c1y + ny1 * rad1, c1z + nz1 * rad1,
                            c1x + nx0 * rad1, c1y + ny0 * rad1, c1z + nz0 * rad1,
                            colHi, colLo, hnx, hny, hnz, material);
                }
            }
        }

        /**
         * A four-sided spike from base centre b to tip t. The base is a diamond with half extents
         * rx along one perpendicular and rz along the other. Each side is a quad whose last two
         * corners are both the tip, so it renders as a triangle. No base face is emitted, and
         * colLo goes to the base corners and colHi to the tip.
         */
        void addTaperedProw(float bx, float by, float bz,
                            float tx, float ty, float tz,
                            float rx, float rz,
                            int[] colHi, int[] colLo, byte material) {
            float dx = tx - bx, dy = ty - by, dz = tz - bz;
            float len = Math.max(1.0e-5f, Mth.sqrt(dx * dx + dy * dy + dz * dz));
            dx /= len; dy /= len; dz /= len;
            // Same up-vector choice as addRevolvedBell: +Y unless the direction is near Y, then
            // +X.
            float ux = Math.abs(dy) < 0.9f ? 0f : 1f;
            float uy = Math.abs(dy) < 0.9f ? 1f : 0f;
            float uz = 0f;
            float vx = dy * uz - dz * uy;
            float vy = dz * ux - dx * uz;
            float vz = dx * uy - dy * ux;
            float vl = Math.max(1.0e-5f, Mth.sqrt(vx * vx + vy * vy + vz * vz));
            vx /= vl; vy /= vl; vz /= vl;
            float wx = dy * vz - dz * vy;
            float wy = dz * vx - dx * vz;
            float wz = dx * vy - dy * vx;
            float[][] base = {
                    {bx + vx * rx, by + vy * rx, bz + vz * rx},
                    {bx + wx * rz, by + wy * rz, bz + wz * rz},
                    {bx - vx * rx, by - vy * rx, bz - vz * rx},
                    {bx - wx * rz, by - wy * rz, bz - wz * rz}
            };
            for (int i = 0; i < 4; i++) {
                float[] p0 = base[i];
                // (i + 1) & 3 wraps 3 back to 0 to close the fourth side. The hint is the base
                // edge's midpoint relative to the base centre.
                float[] p1 = base[(i + 1) & 3];
                float hx = (p0[0] + p1[0]) * 0.5f - bx;
                float hy = (p0[1] + p1[1]) * 0.5f - by;
                float hz = (p0[2] + p1[2]) * 0.5f - bz;
                addQuadOutward(p0[0], p0[1], p0[2], p1[0], p1[1], p1[2], tx, ty, tz, tx, ty, tz,
                        colHi, colLo, hx, hy, hz, material);
            }
        }

        /**
         * A torus in the XY plane at depth cz, with segs steps around the major circle and 8
         * around the tube, segs × 8 quads. Tube angle b moves a point out by minorR·cos b in
         * radius and by minorR·sin b in Z.
         */
        void addTorusRingZ(int segs, float cx, float cy, float cz, float majorR, float minorR,
                           int[] colHi, int[] colLo, byte material) {
            int tubeSegs = 8;
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float ca0 = Mth.cos(a0), sa0 = Mth.sin(a0);
                float ca1 = Mth.cos(a1), sa1 = Mth.sin(a1);
                for (int j = 0; j < tubeSegs; j++) {
                    float b0 = j * PI2 / tubeSegs;
                    float b1 = (j + 1) * PI2 / tubeSegs;
                    float cb0 = Mth.cos(b0), sb0 = Mth.sin(b0);
                    float cb1 = Mth.cos(b1), sb1 = Mth.sin(b1);
                    float r00 = majorR + minorR * cb0;
                    float r01 = majorR + minorR * cb1;
                    float z0 = cz + minorR * sb0;
                    float z1 = cz + minorR * sb1;
                    float hnx = (ca0 + ca1) * 0.5f * (cb0 + cb1) * 0.5f;
                    float hny = (sa0 + sa1) * 0.5f * (cb0 + cb1) * 0.5f;
                    float hnz = (sb0 + sb1) * 0.5f;
                    addQuadOutward(
                            cx + ca0 * r00, cy + sa0 * r00, z0,
                            cx + ca1 * r00, cy + sa1 * r00, z0,
                            cx + ca1 * r01, cy + sa1 * r01, z1,
                            cx + ca0 * r01, cy + sa0 * r01, z1,
                            colHi, colLo, hnx, hny, hnz, material);
                }
            }
        }

        /**
         * The same torus lying in the XZ plane: the major circle goes around X and Z, and the tube
         * offset moves along Y.
         */
        void addTorusRingY(int segs, float cx, float cy, float cz, float majorR, float minorR,
                           int[] colHi, int[] colLo, byte material) {
            int tubeSegs = 8;
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float ca0 = Mth.cos(a0), sa0 = Mth.sin(a0);
                float ca1 = Mth.cos(a1), sa1 = Mth.sin(a1);
                for (int j = 0; j < tubeSegs; j++) {
                    float b0 = j * PI2 / tubeSegs;
                    float b1 = (j + 1) * PI2 / tubeSegs;
                    float cb0 = Mth.cos(b0), sb0 = Mth.sin(b0);
                    float cb1 = Mth.cos(b1), sb1 = Mth.sin(b1);
                    float r00 = majorR + minorR * cb0;
                    float r01 = majorR + minorR * cb1;
                    float y0 = cy + minorR * sb0;
                    float y1 = cy + minorR * sb1;
                    addQuadOutward(
                            cx + ca0 * r00, y0, cz + sa0 * r00,
                            cx + ca1 * r00, y0, cz + sa1 * r00,
                            cx + ca1 * r01, y1, cz + sa1 * r01,
                            cx + ca0 * r01, y1, cz + sa0 * r01,
                            colHi, colLo, (ca0 + ca1) * 0.5f, (sb0 + sb1) * 0.5f, (sa0 + sa1) * 0.5f, material);
                }
            }
        }

        /**
         * A torus lying in the YZ plane with a 6-sided tube; the tube offset moves along X.
         */
        void addTorusRingX(int segs, float cx, float cy, float cz, float majorR, float minorR,
                           int[] colHi, int[] colLo, byte material) {
            int tubeSegs = 6;
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float ca0 = Mth.cos(a0), sa0 = Mth.sin(a0);
                float ca1 = Mth.cos(a1), sa1 = Mth.sin(a1);
                for (int j = 0; j < tubeSegs; j++) {
                    float b0 = j * PI2 / tubeSegs;
                    float b1 = (j + 1) * PI2 / tubeSegs;
                    float cb0 = Mth.cos(b0), sb0 = Mth.sin(b0);
                    float cb1 = Mth.cos(b1), sb1 = Mth.sin(b1);
                    float r00 = majorR + minorR * cb0;
                    float r01 = majorR + minorR * cb1;
                    float x0 = cx + minorR * sb0;
                    float x1 = cx + minorR * sb1;
                    addQuadOutward(
                            x0, cy + ca0 * r00, cz + sa0 * r00,
                            x0, cy + ca1 * r00, cz + sa1 * r00,
                            x1, cy + ca1 * r01, cz + sa1 * r01,
                            x1, cy + ca0 * r01, cz + sa0 * r01,
                            colHi, colLo, (sb0 + sb1) * 0.5f, (ca0 + ca1) * 0.5f, (sa0 + sa1) * 0.5f, material);
                }
            }
        }

        /**
         * An open cylinder with no end caps, radius r and segs sides. A segment shorter than 1e-5
         * emits nothing. It uses the same up-vector choice as the other builders to make a frame
         * perpendicular to the direction.
         */
        void addTubeSegment(float x0, float y0, float z0,
                            float x1, float y1, float z1,
                            float r, int segs, int[] colHi, int[] colLo, byte material) {
            float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 1.0e-5f) return;
            dx /= len; dy /= len; dz /= len;
            float ux = Math.abs(dy) < 0.9f ? 0f : 1f;
            float uy = Math.abs(dy) < 0.9f ? 1f : 0f;
            float uz = 0f;
            float rx = dy * uz - dz * uy;
            float ry = dz * ux - dx * uz;
            float rz = dx * uy - dy * ux;
            float rl = Math.max(1.0e-5f, Mth.sqrt(rx * rx + ry * ry + rz * rz));
            rx /= rl; ry /= rl; rz /= rl;
            float bx = dy * rz - dz * ry;
            float by = dz * rx - dx * rz;
            float bz = dx * ry - dy * rx;
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                float nx0 = rx * c0 + bx * s0;
                float ny0 = ry * c0 + by * s0;
                float nz0 = rz * c0 + bz * s0;
                float nx1 = rx * c1 + bx * s1;
                float ny1 = ry * c1 + by * s1;
                float nz1 = rz * c1 + bz * s1;
                addQuadOutward(
                        x0 + nx0 * r, y0 + ny0 * r, z0 + nz0 * r,
                        x0 + nx1 * r, y0 + ny1 * r, z0 + nz1 * r,
                        x1 + nx1 * r, y1 + ny1 * r, z1 + nz1 * r,
                        x1 + nx0 * r, y1 + ny0 * r, z1 + nz0 * r,
                        colHi, colLo, (nx0 + nx1) * 0.5f, (ny0 + ny1) * 0.5f, (nz0 + nz1) * 0.5f, material);
            }
        }

        /**
         * The face normal is the cross product of edges 0→1 and 0→2. If those corners are
         * degenerate (length under 1e-5), the hint is used instead. Either way the result is unit
         * length and flipped to a non-negative dot product with the hint, so winding order does
         * not matter. A zero hint on a degenerate face yields the zero vector.
         */
        private static float[] computeOutwardNormal(float x0, float y0, float z0,
                                                   float x1, float y1, float z1,
                                                   float x2, float y2, float z2,
                                                   float hintNx, float hintNy, float hintNz) {
            float e1x = x1 - x0, e1y = y1 - y0, e1z = z1 - z0;
            float e2x = x2 - x0, e2y = y2 - y0, e2z = z2 - z0;
            float nx = e1y * e2z - e1z * e2y;
            float ny = e1z * e2x - e1x * e2z;
            float nz = e1x * e2y - e1y * e2x;
            float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
            if (len < 1.0e-5f) {
                nx = hintNx; ny = hintNy; nz = hintNz;
                len = Math.max(1.0e-5f, Mth.sqrt(nx * nx + ny * ny + nz * nz));
            }
            nx /= len; ny /= len; nz /= len;
            if (nx * hintNx + ny * hintNy + nz * hintNz < 0f) {
                nx = -nx; ny = -ny; nz = -nz;
            }
            return new float[]{nx, ny, nz};
        }

        /**
         * Appends one vertex across the parallel lists; callers push exactly four before adding
         * the quad's material.
         */
        private void pushV(float x, float y, float z,
                           float nx, float ny, float nz,
                           float u, float v, int r, int g, int b, int a) {
            xyz.add(x); xyz.add(y); xyz.add(z);
            nrm.add(nx); nrm.add(ny); nrm.add(nz);
            uv.add(u); uv.add(v);
            rgba.add(r); rgba.add(g); rgba.add(b); rgba.add(a);
        }

        /**
         * Unboxes every list into a primitive array of the same size. The builder is not cleared,
         * and each build method creates its own.
         */
        BakedMesh bake() {
            float[] px = new float[xyz.size()]; for (int i = 0; i < px.length; i++) px[i] = xyz.get(i);
            float[] pn = new float[nrm.size()]; for (int i = 0; i < pn.length; i++) pn[i] = nrm.get(i);
            float[] pu = new float[uv.size()];  for (int i = 0; i < pu.length; i++) pu[i] = uv.get(i);
            int[] pr = new int[rgba.size()];    for (int i = 0; i < pr.length; i++) pr[i] = rgba.get(i);
            byte[] pm = new byte[mat.size()];   for (int i = 0; i < pm.length; i++) pm[i] = mat.get(i);
            return new BakedMesh(px, pn, pu, pr, pm, quads);
        }
    }
}
