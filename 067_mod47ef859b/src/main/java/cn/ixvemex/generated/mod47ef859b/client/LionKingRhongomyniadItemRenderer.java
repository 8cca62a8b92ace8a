/*
 * Renders the lance item as procedural geometry built in code rather than from a model file.
 * ensureMeshes uses MeshBuilder once to build the shaft, solar core and five per-shell mesh kinds
 * into BakedMesh arrays held in static volatile fields, and every frame replays them through the
 * current PoseStack matrix. renderByItem looks up a cast for the holder in hand contexts and turns
 * it into an open factor, core intensity and lock flash; these drive the per-shell and per-cage
 * transforms and almost every alpha. Metallic passes shade each baked quad from its view-space
 * normal, a clock-driven environment band and a height glint sweep. Outside shadow passes,
 * additive layers follow: core and seam glows, a glint ring, spiralling pulses, motes, lightning
 * arcs, aurora ribbons and blooms. Frame-to-frame motion is driven by wall-clock seconds from
 * System.currentTimeMillis.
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
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Item renderer for the Rhongomyniad lance: a baked metal shaft and solar core, six armor
 * shells that open during a cast, two ribbon lattices, and additive glow layers.
 * All static geometry is baked once and re-emitted each frame with the current pose.
 */
public final class LionKingRhongomyniadItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Untextured quads put all four UVs at 0.5, 0.5 on WHITE_TEX, so each samples a single texel
     * and takes its look from vertex colour and shading.
     */
    private static final ResourceLocation WHITE_TEX        = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_white_pixel.png");
    private static final ResourceLocation WEAVE_TEX        = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_lance_weave.png");
    private static final ResourceLocation RIBBON_TEX       = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_lance_ribbon.png");
    private static final ResourceLocation SACRED_CIRCLE_TEX= ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_sacred_circle.png");
    private static final ResourceLocation CHANT_AURORA_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/lion_king_chant_aurora.png");
    private static final ResourceLocation GLOW_TEX         = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");

    /**
     * Float copies of pi and 2 pi, so the angle math stays in float without a cast at every use.
     */
    private static final float PI = (float) Math.PI;
    private static final float PI2 = (float) (Math.PI * 2.0);
    // Six shells, each covering a 60 degree sector of the lance.
    private static final int SHELL_COUNT = 6;

    // Specular/material modes. 0=platinum, 1=gold metal,
    // 2=royal enamel, 3=core solid, 4=textured metal.
    private static final byte MAT_PLATINUM       = 0;
    /**
     * One material byte is stored per quad in BakedMesh.mat and read only by the switch in
     * emitMetallicBaked. Any value the switch does not match, MAT_PLATINUM included, falls through
     * to the platinum branch.
     */
    private static final byte MAT_GOLD           = 1;
    private static final byte MAT_ENAMEL_BLUE    = 2;
    private static final byte MAT_CORE_SOLAR     = 3;
    private static final byte MAT_TEXTURED_METAL = 4;

    // Base colors for the metals, enamel, core and glow layers.
    private static final int[] WHITE_PURE        = {255, 255, 255};
    /**
     * RGB triples in 0..255, read as [0], [1], [2]. MeshBuilder copies the numbers into its own
     * lists when a quad is added, so a baked mesh keeps the colours it was built with.
     */
    private static final int[] PLATINUM_HI       = {232, 240, 250};
    private static final int[] PLATINUM_MID      = { 186, 202, 220 };
    private static final int[] PLATINUM_STEEL    = { 122, 144, 168 };
    private static final int[] CELADON_CHROME    = {212, 236, 244};
    private static final int[] STEEL_DARK        = { 86, 108, 130 };
    private static final int[] ROYAL_BLUE_HI     = {46, 86, 206};
    private static final int[] ROYAL_BLUE_LO     = { 16, 34, 104 };
    private static final int[] GOLD_SPECULAR     = {255, 240, 152};
    private static final int[] GOLD_IMPERIAL     = {236, 190, 64};
    private static final int[] GOLD_MID          = { 188, 138, 34 };
    private static final int[] GOLD_DEEP         = { 118, 78, 16 };
    private static final int[] CORE_SOLID_HI     = {255, 252, 228};
    private static final int[] CORE_SOLID_LO     = {255, 222, 120};
    private static final int[] GLOW_PUREWHITE    = {255, 254, 242};
    private static final int[] GLOW_WHITEGOLD    = {255, 244, 190};
    private static final int[] GLOW_GOLD         = {255, 208, 76};
    private static final int[] GLOW_EMERALD      = { 76, 255, 182 };
    private static final int[] GLOW_CYAN_LIGHTNING = {184, 246, 255};
    private static final int[] GLOW_CHROME       = {224, 244, 255};

    /**
     * Every renderer instance shares these meshes. They are assigned only inside the synchronized
     * block of ensureMeshes and are only read on each frame after that.
     */
    private static volatile BakedMesh shaftSolidMesh;
    private static volatile BakedMesh coreSolidMesh;
    private static volatile BakedMesh coreGlowMesh;
    /**
     * Indexed by shell number 0..SHELL_COUNT-1. The render loops index all five arrays with the
     * same k, so entry k of each must describe the same sector.
     */
    private static volatile BakedMesh[] shellWeaveMeshes;
    private static volatile BakedMesh[] shellInnerMeshes;
    private static volatile BakedMesh[] shellRibbonMeshes;
    private static volatile BakedMesh[] cageRibbonMeshes;
    private static volatile BakedMesh[] shellSeamGlowMeshes;

    /**
     * Builds the static meshes lazily on the first render, in two groups: shaft and core, then the
     * five per-shell arrays. Each group is checked and built on its own under the class lock, so a
     * group that already exists is kept and only the missing one is built.
     */
    private static void ensureMeshes() {
        // Lock-free fast path once both groups exist. shaftSolidMesh stands in for the shaft/core
        // group and shellWeaveMeshes for the shell group.
        if (shaftSolidMesh != null && shellWeaveMeshes != null) return;
        synchronized (LionKingRhongomyniadItemRenderer.class) {
            if (shaftSolidMesh == null) {
                shaftSolidMesh = buildCanonicalShaftSolidMesh();
                coreSolidMesh = buildInnerCoreSolidMesh();
                coreGlowMesh = buildInnerCoreGlowMesh();
            }
            if (shellWeaveMeshes == null) {
                // The arrays are filled locally and published only after all six entries of every
                // kind are built, so none of these fields is ever assigned an array with empty
                // slots.
                BakedMesh[] weaves = new BakedMesh[SHELL_COUNT];
                BakedMesh[] inners = new BakedMesh[SHELL_COUNT];
                BakedMesh[] ribs = new BakedMesh[SHELL_COUNT];
                BakedMesh[] cages = new BakedMesh[SHELL_COUNT];
                BakedMesh[] seams = new BakedMesh[SHELL_COUNT];
                // Shell k covers angles k*60° to (k+1)*60° before twist. Cage group k uses the
                // same sector, which is why it shares the index.
                for (int k = 0; k < SHELL_COUNT; k++) {
                    weaves[k] = buildForgedShellArmorMesh(k);
                    inners[k] = buildForgedShellInnerMesh(k);
                    ribs[k] = buildForgedShellRaisedRibsMesh(k);
                    cages[k] = buildForgedCageRibbonsMesh(k);
                    seams[k] = buildShellSeamGlowMesh(k);
                }
                shellWeaveMeshes = weaves;
                shellInnerMeshes = inners;
                shellRibbonMeshes = ribs;
                cageRibbonMeshes = cages;
                shellSeamGlowMeshes = seams;
            }
        }
    }

    public LionKingRhongomyniadItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * Called for each item render. Order matters here: the meshes must exist before emitting, the
     * display transform is pushed before basePose is read, and every nested push for a shell is
     * popped before the next shell, so no shell inherits another's offset.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ensureMeshes();
        // Epoch seconds are too large for a float to keep their fraction. Every angle below
        // therefore takes its modulo in double before the float cast.
        double timeSec = System.currentTimeMillis() / 1000.0;
        boolean isGui = displayContext == ItemDisplayContext.GUI;
        // Only the four hand contexts can yield a cast. GUI, ground, item frame and head always
        // render the idle state.
        ClientLionKingRhongomyniadState.CastInstance activeCast = resolveActiveCast(displayContext);
        float openFactor = activeCast != null ? activeCast.getShellOpenFactor() : 0.0F;
        // Idle defaults are shells closed (0), core intensity 0.44 and no lock flash, so the core
        // and seams still glow at rest.
        float coreIntensity = activeCast != null ? activeCast.getCoreGlowIntensity() : 0.44F;
        float lockFlash = activeCast != null ? activeCast.getLockFlashIntensity() : 0.0F;
        // Sine pulse between 0.72 and 1.0. It beats at 5.8 rad/s (about 0.92 Hz) during a cast and
        // at 2.5 rad/s (about 0.4 Hz) otherwise.
        float pulse = 0.86F + 0.14F * (float) Math.sin(timeSec * (activeCast != null ? 5.8 : 2.5));
        // Scales the core and seam glow alphas to 80% in the GUI; the other glow layers use their
        // own GUI factors.
        float guiDamp = isGui ? 0.80F : 1.0F;
        // Slight glow boost while a shader pack is active.
        boolean shaders = ShaderCompatRenderTypes.isShaderPackActive();
        // Multiplies the additive alphas further down. Worked: a glint ring alpha of 125 becomes
        // round(147.5) = 148.
        float glowBoost = shaders ? 1.18F : 1.0F;
        // Glint sweep height for the metallic passes; glow quads never glint.
        double sweepCycle = (timeSec * 0.36) % 1.0;
        // One sweep every 1/0.36 ≈ 2.78 s, running from y -16 to 50 in model units. That passes
        // beyond both ends of the lance, which spans about -13.5 to 46.8, so the glint enters and
        // leaves completely. At cycle 0.5 the sweep sits at y 17.
        float glintWaveY = -16.0F + (float) sweepCycle * 66.0F;

        // The matching popPose is the last statement of the method. The skipped parts below are
        // blocks rather than returns, so the stack always ends balanced.
        poseStack.pushPose();
        applyTransform(poseStack, displayContext, timeSec, activeCast);

        // Pose and normal matrices of the display transform. They are reused for every part that
        // does not move with a shell or cage group.
        Matrix4f basePose = poseStack.last().pose();
        Matrix3f baseNorm = poseStack.last().normal();

        // ===== METAL SOLID PASS (shared white atlas) — shaft + inner core =====
        VertexConsumer solidVc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE_TEX));
        // The shaft, the core and the shell inner faces share this WHITE_TEX cutout buffer. The
        // no-cull render type still draws faces seen from behind, such as the inner gold once the
        // shells open.
        emitMetallicBaked(shaftSolidMesh, basePose, baseNorm, solidVc, packedOverlay, timeSec, glintWaveY, isGui);
        emitMetallicBaked(coreSolidMesh, basePose, baseNorm, solidVc, packedOverlay, timeSec, glintWaveY, isGui);
        // Each pass calls applyShellOffset with identical arguments for shell k and so gets the
        // same matrix. This keeps the inner face, outer weave, ribs and seam glow of one shell
        // moving together.
        for (int k = 0; k < SHELL_COUNT; k++) {
            poseStack.pushPose();
            applyShellOffset(poseStack, k, openFactor, timeSec, activeCast != null);
            emitMetallicBaked(shellInnerMeshes[k], poseStack.last().pose(), poseStack.last().normal(),
                solidVc, packedOverlay, timeSec, glintWaveY, isGui);
            poseStack.popPose();
        }

        // Armor petals orbiting the shaft while a cast opens the shells.
        if (!isGui && activeCast != null && openFactor > 0.015F) {
            // Petals are hidden in the GUI and until the open factor exceeds 0.015, which matches
            // the per-tier cutoff inside renderOrbitingArmorPetals.
            renderOrbitingArmorPetals(basePose, baseNorm, solidVc, packedOverlay, timeSec, activeCast);
        }

        // ===== ARMOR TEXTURED PASS — outer face of each shell =====
        VertexConsumer armorVc = buffer.getBuffer(RenderType.entityCutoutNoCull(WEAVE_TEX));
        // Outer weave faces get their own textured buffer. The UVs baked in
        // buildForgedShellArmorMesh wrap the weave around the cone.
        for (int k = 0; k < SHELL_COUNT; k++) {
            poseStack.pushPose();
            applyShellOffset(poseStack, k, openFactor, timeSec, activeCast != null);
            emitMetallicBaked(shellWeaveMeshes[k], poseStack.last().pose(), poseStack.last().normal(),
                armorVc, packedOverlay, timeSec, glintWaveY, isGui);
            poseStack.popPose();
        }
        // Each shell carries its own raised ribbons; the cage lattice moves on its own transform.
        VertexConsumer ribbonVc = buffer.getBuffer(RenderType.entityCutoutNoCull(RIBBON_TEX));
        // Ribs and cage ribbons share RIBBON_TEX. For each k the rib uses the shell transform and
        // the cage group uses applyCageRibbonOffset, each inside its own push/pop pair.
        for (int k = 0; k < SHELL_COUNT; k++) {
            poseStack.pushPose();
            applyShellOffset(poseStack, k, openFactor, timeSec, activeCast != null);
            emitMetallicBaked(shellRibbonMeshes[k], poseStack.last().pose(), poseStack.last().normal(),
                ribbonVc, packedOverlay, timeSec, glintWaveY, isGui);
            poseStack.popPose();

            // The cage ribbon groups rise, expand, and rotate when the shells open.
            poseStack.pushPose();
            applyCageRibbonOffset(poseStack, k, openFactor, timeSec, activeCast != null, isGui);
            emitMetallicBaked(cageRibbonMeshes[k], poseStack.last().pose(), poseStack.last().normal(),
                ribbonVc, packedOverlay, timeSec, glintWaveY, isGui);
            poseStack.popPose();
        }

        // All additive layers are skipped during a shadow pass, so only the metal passes are drawn
        // there.
        if (!ShaderCompatRenderTypes.isShadowPass()) {
            // ===== ADDITIVE GLOW PASS — core / seams / traveling pulses / motes =====
            VertexConsumer glowSolidVc = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
            // The core glows even without a cast; casts and lock flashes push it further.
            float coreAlpha = Mth.clamp((0.42F + coreIntensity * 0.66F + lockFlash * 0.48F)
                * pulse * guiDamp * glowBoost, 0.0F, 1.0F);
            // Worked: idle, coreIntensity 0.44 gives 0.42 + 0.29 = 0.71 before the pulse. At pulse
            // 1.0 in the GUI this becomes 0.71 × 0.8 ≈ 0.57, so a baked alpha of 195 is emitted as
            // about 111.
            emitAdditiveBaked(coreGlowMesh, basePose, baseNorm, glowSolidVc, packedOverlay, coreAlpha);

            // Shell groove seams always glow faintly; casts strengthen them independently from the core.
            float seamAlpha = Mth.clamp((0.26F + openFactor * 0.68F + lockFlash * 0.95F)
                * pulse * guiDamp * glowBoost, 0.0F, 1.0F);
            // Seam alpha is 0.26 × pulse when idle and 0.94 × pulse fully open without a flash. A
            // lock flash of 1 alone adds 0.95 and reaches the clamp at 1.
            for (int k = 0; k < SHELL_COUNT; k++) {
                poseStack.pushPose();
                applyShellOffset(poseStack, k, openFactor, timeSec, activeCast != null);
                emitAdditiveBaked(shellSeamGlowMeshes[k], poseStack.last().pose(), poseStack.last().normal(),
                    glowSolidVc, packedOverlay, seamAlpha);
                poseStack.popPose();
            }

            // Takes the same glintWaveY as the metal passes, so the chrome ring moves with the
            // specular sweep.
            renderTravelingPulsesAndMotes(basePose, baseNorm, glowSolidVc, packedOverlay,
                timeSec, glintWaveY, openFactor, coreIntensity, isGui, glowBoost);

            // Additive spiral ribbons with a scrolling aurora texture.
            VertexConsumer auroraVc = buffer.getBuffer(ShaderCompatRenderTypes.additiveTexture(CHANT_AURORA_TEX));
            // Aurora ribbons need a textured additive type so their texture can scroll; the glow
            // layers above sample a single texel.
            renderScrollingAuroraRibbons(basePose, baseNorm, auroraVc, packedOverlay,
                timeSec, openFactor, coreIntensity, isGui, glowBoost);
            // Soft blooms and star flares at the core heart and the tip.
            VertexConsumer bloomVc = buffer.getBuffer(ShaderCompatRenderTypes.additiveTexture(GLOW_TEX));
            // Blooms draw cards with full 0..1 UVs on GLOW_TEX, unlike the single-texel glow
            // quads.
            renderVolumetricStarlightBlooms(basePose, baseNorm, bloomVc, packedOverlay,
                timeSec, openFactor, coreIntensity, isGui, glowBoost);
        }
        poseStack.popPose();
    }

    /**
     * Opening transform for one shell: slides it outward and back, twists it, and tilts it
     * about its centroid, with alternate shells moving by different amounts.
     */
    private static void applyShellOffset(PoseStack poseStack, int shellIndex,
                                         float openFactor, double timeSec, boolean casting) {
        // At or below 0.0005 the shell keeps its baked rest pose exactly and none of the matrix
        // operations are applied.
        if (openFactor <= 0.0005F) return;
        // Direction through the middle of shell k's sector: shell 0 sits at 30°, giving dx 0.866
        // and dz 0.5. Twist is left out here, so this matches the rest angle at mid height, where
        // shellSplitTwistRad is zero.
        float midAngle = (shellIndex + 0.5F) * (PI2 / SHELL_COUNT);
        float dx = Mth.cos(midAngle);
        float dz = Mth.sin(midAngle);

        // Tremor of up to 0.045 × openFactor units at 30 rad/s, only while casting and more than
        // 55% open. The per-shell phase step of 1.45 keeps neighbouring shells out of step.
        float jitter = (casting && openFactor > 0.55F)
            ? (float) Math.sin(timeSec * 30.0 + shellIndex * 1.45) * 0.045F * openFactor
            : 0.0F;
        // Alternating radial drift, height and counter-twist so neighbouring shells stay apart.
        float tierMul = (shellIndex % 2 == 0) ? 1.15F : 0.90F;
        // Worked for shell 0 at full open: 2.48 × 1.15 = 2.85 units outward, a translation of
        // (2.47, -0.72, 1.43). Odd shells slide 2.48 × 0.90 = 2.23.
        float radialSlide = 2.48F * tierMul * openFactor + jitter;
        // At full open even shells drop 0.72 units and odd shells 1.10, so alternate shells settle
        // at different heights.
        float aftSlide = (-0.72F - (shellIndex % 2) * 0.38F) * openFactor;
        // At full open even shells turn 28° and odd shells 37° about the Y axis through the
        // already-slid origin.
        float counterTwistDeg = (28.0F + (shellIndex % 2) * 9.0F) * openFactor;
        poseStack.translate(dx * radialSlide, aftSlide, dz * radialSlide);
        poseStack.mulPose(Axis.YP.rotationDegrees(counterTwistDeg));

        // Lean the shell outward around its centroid.
        poseStack.translate(0.0, 7.4, 0.0);
        // The tilt pivots about y 7.4 on the shell's own axis: translating up, rotating and
        // translating back keeps that point fixed. Shell 0 at full open gets 10.8 × 1.15 = 12.4°,
        // split into -6.2° about X and 10.8° about Z according to (dx, dz).
        float tiltDeg = 10.8F * tierMul * openFactor;
        poseStack.mulPose(Axis.XP.rotationDegrees(-dz * tiltDeg));
        poseStack.mulPose(Axis.ZP.rotationDegrees( dx * tiltDeg));
        poseStack.translate(0.0, -7.4, 0.0);
    }

    /**
     * Transform for one cage ribbon group.  Even groups orbit one way and odd groups the
     * other; an active cast adds a faster swirl, and opening lifts and widens the group.
     */
    private static void applyCageRibbonOffset(PoseStack poseStack, int groupIndex,
                                              float openFactor, double timeSec,
                                              boolean casting, boolean isGui) {
        // In the GUI a closed cage stays in its baked pose. Everywhere else it keeps orbiting,
        // floating and breathing even without a cast.
        if (isGui && openFactor <= 0.0005F) return;
        float dir = (groupIndex % 2 == 0) ? 1.0F : -1.0F;
        // Idle orbit at 11.5°/s, with even groups turning one way and odd groups the other. The
        // modulo is taken in double, so the float angle stays within ±360.
        float idleOrbitDeg = (float) (timeSec * 11.5 * dir % 360.0);
        float idleFloatY = (float) Math.sin(timeSec * 2.1 + groupIndex * 1.05) * 0.16F;
        float idleBreath = 1.0F + 0.025F * (float) Math.sin(timeSec * 2.4 + groupIndex * 1.57);
        // Centre of sector k, the same direction as shell k. It pushes the group outward within
        // its own sector.
        float midAngle = (groupIndex + 0.5F) * (PI2 / SHELL_COUNT);
        float dx = Mth.cos(midAngle);
        float dz = Mth.sin(midAngle);
        // While casting, the swirl spins at 105°/s scaled by openFactor. Without a cast an open
        // group is only turned by a fixed 28° × openFactor.
        float activeSwirlDeg = openFactor * (casting
            ? (float) (timeSec * 105.0 * dir % 360.0)
            : 28.0F * dir);
        // Horizontal scale is 1 ± 2.5% breathing plus 34% at full open. The vertical scale grows
        // by at most 12%.
        float expand = idleBreath + 0.34F * openFactor;
        // The rotation comes before the translate, so the outward push along (dx, dz) travels
        // around with the orbit instead of staying fixed in item space.
        poseStack.mulPose(Axis.YP.rotationDegrees(idleOrbitDeg + activeSwirlDeg));
        // At full open the group moves 0.65 units out and 0.85 up, on top of the ±0.16 idle float.
        poseStack.translate(dx * 0.65F * openFactor, idleFloatY + 0.85F * openFactor, dz * 0.65F * openFactor);
        poseStack.scale(expand, 1.0F + 0.12F * openFactor, expand);
    }

    /**
     * Rhombic armor petals orbiting the shaft in three tiers.  Each tier spreads out
     * according to its own open factor from the cast.
     */
    private static void renderOrbitingArmorPetals(Matrix4f pose, Matrix3f norm, VertexConsumer vc,
                                                  int packedOverlay, double timeSec,
                                                  ClientLionKingRhongomyniadState.CastInstance cast) {
        // Per-tier tables indexed 0..2 from top to bottom: centre height, full-open ring radius,
        // petal length and width, spin in rad/s (negative for the middle tier, which turns the
        // other way), and petal count.
        final float[] tierY = {32.5F, 21.5F, 10.5F};
        final float[] tierRad = {5.8F, 8.6F, 6.8F};
        final float[] petalLen = {4.2F, 5.6F, 4.8F};
        final float[] petalWid = {1.15F, 1.45F, 1.3F};
        final float[] speeds = {3.1F, -2.5F, 2.8F};
        final int[] counts = {8, 10, 8};
        for (int tier = 0; tier < 3; tier++) {
            // Each tier reads its own open factor from the cast. A tier at or below 0.015 is
            // skipped, so the tiers open independently.
            float f = cast.getTierOpenFactor(tier);
            if (f <= 0.015F) continue;
            float cy = tierY[tier];
            // The ring radius grows from 1.85 around the shaft to the table radius, while petals
            // grow from 45% length and 50% width to full size. Worked for tier 1 at f = 1: radius
            // 8.6, length 5.6, width 1.45.
            float rad = Mth.lerp(f, 1.85F, tierRad[tier]);
            float len = petalLen[tier] * (0.45F + 0.55F * f);
            float wid = petalWid[tier] * (0.50F + 0.50F * f);
            // Outward flare of the petal's top and bottom points.
            float flare = 0.34F * f;
            int n = counts[tier];
            for (int i = 0; i < n; i++) {
                // Petals are evenly spaced and the whole ring rotates at the tier speed. The time
                // term is wrapped to 2π in double before the float cast.
                float ang = i * (PI2 / n) + (float) (timeSec * speeds[tier] % (Math.PI * 2.0));
                float ca = Mth.cos(ang), sa = Mth.sin(ang);
                // (tx, tz) is the unit tangent of the ring, used to push the left and right points
                // sideways.
                float tx = -sa, tz = ca; // around-ring tangent
                float cx = ca * rad, cz = sa * rad;
                // Continuing tier 1 at f = 1: flare 0.34, so the top radius is 8.6 + 5.6 × 0.34 =
                // 10.50 and the bottom radius is 8.6 − 0.86 = 7.74; the petal leans outward at the
                // top. The 0.9 floor keeps the bottom point off the axis when the ring is small.
                float topR = rad + len * flare, botR = Math.max(0.9F, rad - len * flare * 0.45F);
                float topX = ca * topR, topY = cy + len * 0.58F, topZ = sa * topR;
                float botX = ca * botR, botY = cy - len * 0.42F, botZ = sa * botR;
                float leftX = cx - tx * wid, leftZ = cz - tz * wid;
                float rightX = cx + tx * wid, rightZ = cz + tz * wid;
                // Rhombus with corners in order bottom, right, top, left. The top is at cy + 0.58
                // len and the bottom at cy − 0.42 len, so the side points sit below the petal's
                // vertical midpoint. Emitted in a flat colour, without the metallic shading
                // applied to baked meshes.
                putQuadUV(vc, pose, norm,
                    botX, botY, botZ, 0.5F, 0.5F,  rightX, cy, rightZ, 0.5F, 0.5F,
                    topX, topY, topZ, 0.5F, 0.5F,  leftX,  cy, leftZ,  0.5F, 0.5F,
                    WHITE_PURE[0], WHITE_PURE[1], WHITE_PURE[2], 255,
                    ca, 0.15F, sa, packedOverlay);
                // Narrow gold inlay slightly in front of the petal.
                float gxL = cx - tx * (wid * 0.24F) + ca * 0.06F, gzL = cz - tz * (wid * 0.24F) + sa * 0.06F;
                // Gold strip at 24% of the petal width, pushed 0.06 outward along the radial. It
                // is shortened by 10% of the length at the bottom and 8% at the top so it sits
                // inside the white petal.
                float gxR = cx + tx * (wid * 0.24F) + ca * 0.06F, gzR = cz + tz * (wid * 0.24F) + sa * 0.06F;
                putQuadUV(vc, pose, norm,
                    botX + ca * 0.06F, botY + len * 0.10F, botZ + sa * 0.06F, 0.5F, 0.5F, gxR, cy, gzR, 0.5F, 0.5F,
                    topX + ca * 0.06F, topY - len * 0.08F, topZ + sa * 0.06F, 0.5F, 0.5F, gxL, cy, gzL, 0.5F, 0.5F,
                    GOLD_SPECULAR[0], GOLD_SPECULAR[1], GOLD_SPECULAR[2], 255,
                    ca, 0.15F, sa, packedOverlay);
            }
        }
    }

    /**
     * Returns the cast of whoever holds the item, or null. Third-person views ask ExcaliburPose
     * for the entity being rendered and fall back to EaSwordSpinState; first-person views use the
     * local player. All other display contexts return null.
     */
    private static ClientLionKingRhongomyniadState.CastInstance resolveActiveCast(ItemDisplayContext context) {
        if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            LivingEntity holder = ExcaliburPose.renderingEntity();
            if (holder == null) holder = EaSwordSpinState.currentRenderedEntity();
            if (holder != null) return ClientLionKingRhongomyniadState.getCast(holder.getUUID());
        } else if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            LivingEntity local = Minecraft.getInstance().player;
            if (local != null) return ClientLionKingRhongomyniadState.getCast(local.getUUID());
        }
        return null;
    }

    /**
     * Fits the model, whose units are far smaller than a block once scaled, into each display
     * context: translate to the slot centre, scale down, rotate, then shift along the lance axis.
     * Worked for GUI: scale 0.0192 maps the roughly 60-unit span from y -13.5 to 46.8 to about
     * 1.16 block units. The final -15.2 shift then places model y 15.2 at the pivot.
     */
    private static void applyTransform(PoseStack poseStack, ItemDisplayContext context, double timeSec,
                                       ClientLionKingRhongomyniadState.CastInstance activeCast) {
        switch (context) {
            case GUI -> {
                poseStack.translate(0.49, 0.50, 0.50);
                poseStack.scale(0.019200f, 0.019200f, 0.019200f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-38.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(14.0f));
                poseStack.mulPose(Axis.YP.rotationDegrees(26.0f));
                poseStack.translate(0, -15.2, 0);
            }
            // Item frame pose: a slightly larger scale than the GUI and no X tilt.
            case FIXED -> {  // Item Frame
                poseStack.translate(0.50, 0.50, 0.50);
                poseStack.scale(0.021500f, 0.021500f, 0.021500f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-35.0f));
                poseStack.mulPose(Axis.YP.rotationDegrees(20.0f));
                poseStack.translate(0, -15.0, 0);
            }
            case GROUND -> {
                poseStack.translate(0.50, 0.58, 0.50);
                poseStack.scale(0.022000f, 0.022000f, 0.022000f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-38.0f));
                poseStack.translate(0, -14.0, 0);
            }
            // The right and left first-person poses mirror each other: x offset 0.62 against 0.38,
            // with the Y and Z rotations flipped in sign. Both share a ±0.75° pitch sway at 1.55
            // rad/s.
            case FIRST_PERSON_RIGHT_HAND -> {
                // Slow sway on the pitch keeps the held lance from looking static.
                float sway = (float) Math.sin(timeSec * 1.55) * 0.75f;
                poseStack.translate(0.62, 0.25, 0.45);
                poseStack.scale(0.032500f, 0.032500f, 0.032500f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-35.0f + sway));
                poseStack.mulPose(Axis.YP.rotationDegrees(-16.0f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(11.0f));
                poseStack.translate(0, -1.0, 0);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                float sway = (float) Math.sin(timeSec * 1.55) * 0.75f;
                poseStack.translate(0.38, 0.25, 0.45);
                poseStack.scale(0.032500f, 0.032500f, 0.032500f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-35.0f + sway));
                poseStack.mulPose(Axis.YP.rotationDegrees(16.0f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-11.0f));
                poseStack.translate(0, -1.0, 0);
            }
            // Only the right hand reacts to a cast in this transform. It scales up by 0.084/0.072
            // ≈ 1.17 and follows the keyframed pitch. The left hand keeps its idle pose even
            // though its shells can still open from the cast.
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.translate(0.50, 0.41, 0.50);
                float scale = activeCast != null ? 0.084F : 0.072F;
                poseStack.scale(scale, scale, scale);
                if (activeCast != null) {
                    // During a cast the lance pitch follows a keyframed spline over the cast timeline.
                    double t = activeCast.getElapsedSeconds();
                    poseStack.mulPose(Axis.XP.rotationDegrees(computeCastLancePitchDeg(t)));
                    poseStack.translate(0, -1.0, 0);
                } else {
                    poseStack.mulPose(Axis.XP.rotationDegrees(-13.0f));
                    poseStack.translate(0, -0.6, 0);
                }
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.50, 0.41, 0.50);
                poseStack.scale(0.072f, 0.072f, 0.072f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-13.0f));
                poseStack.translate(0, -0.6, 0);
            }
            // HEAD and NONE share a centred, unrotated placement.
            case HEAD, NONE -> {
                poseStack.translate(0.50, 0.50, 0.50);
                poseStack.scale(0.022f, 0.022f, 0.022f);
                poseStack.translate(0, -14.0, 0);
            }
            // Any other context keeps the caller's transform unchanged.
            default -> { }
        }
    }

    // ===========================================================================
    //  SHAFT AND CORE - platinum grip with gold/blue bands and helix inlays,
    //  plus the solid and glowing solar core inside the shells.
    // ===========================================================================
    private static BakedMesh buildCanonicalShaftSolidMesh() {
        // Parts are stacked along local +Y from the pommel point at y -13.5 up to the collar at
        // 7.9. Frusta form the platinum body, beveled rings form flat bands, and chevron rings
        // form bands whose height waves around the shaft.
        MeshBuilder mb = new MeshBuilder();
        // Pommel spike with only 8 segments: radius 0.03 at the bottom, flaring to 0.56.
        mb.addFrustum(8, -13.5F, 0.03F, -11.75F, 0.56F, PLATINUM_HI, PLATINUM_STEEL, MAT_PLATINUM);
        mb.addFrustum(16, -11.75F, 0.56F, -11.3F, 0.64F, PLATINUM_HI, PLATINUM_MID, MAT_PLATINUM);
        // Chevron arguments are segments, base y, band height, wave amplitude, lobe count, and
        // inner and outer radius. Here two lobes make the band rise and fall twice per turn by
        // ±0.28.
        mb.addChevronRing(20, -11.32F, 0.22F, 0.28F, 2, 0.58F, 0.76F, GOLD_SPECULAR, GOLD_MID, MAT_GOLD);
        mb.addChevronRing(20, -11.08F, 0.3F, 0.28F, 2, 0.6F, 0.8F, ROYAL_BLUE_HI, ROYAL_BLUE_LO, MAT_ENAMEL_BLUE);
        mb.addChevronRing(20, -10.76F, 0.22F, 0.28F, 2, 0.56F, 0.74F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addFrustum(16, -10.55F, 0.52F, -7.65F, 0.6F, PLATINUM_HI, PLATINUM_MID, MAT_PLATINUM);
        mb.addBeveledRing(16, -7.68F, -7.48F, 0.58F, 0.76F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addBeveledRing(16, -7.48F, -7.3F, 0.6F, 0.78F, ROYAL_BLUE_HI, ROYAL_BLUE_LO, MAT_ENAMEL_BLUE);
        mb.addBeveledRing(16, -7.3F, -7.12F, 0.58F, 0.76F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addFrustum(16, -7.12F, 0.6F, -4.15F, 0.66F, PLATINUM_HI, PLATINUM_MID, MAT_PLATINUM);
        // Two counter-wound helix inlays on the grip: a blue strip flanked by two gold lines.
        for (int s = 0; s < 2; s++) {
            // The two inlays start half a turn apart and wind in opposite directions.
            float dir = s == 0 ? 1.0F : -1.0F;
            float baseA = s * PI;
            int steps = 14;
            for (int i = 0; i < steps; i++) {
                float f0 = (float) i / steps;
                float f1 = (float) (i + 1) / steps;
                float y0 = Mth.lerp(f0, -7.05F, -4.25F);
                float y1 = Mth.lerp(f1, -7.05F, -4.25F);
                float r0 = Mth.lerp(f0, 0.64F, 0.7F);
                float r1 = Mth.lerp(f1, 0.64F, 0.7F);
                // Each inlay turns through 1.15π (207°) while climbing from y -7.05 to -4.25,
                // sampled in 14 segments.
                float a0 = baseA + dir * f0 * PI * 1.15F;
                float a1 = baseA + dir * f1 * PI * 1.15F;
                mb.addHelixInlayStrip(a0, y0, r0, a1, y1, r1, 0.22F, ROYAL_BLUE_HI, ROYAL_BLUE_LO, MAT_ENAMEL_BLUE);
                // The gold lines flank the blue strip at ±0.14 rad and sit 0.018 further out, so
                // they lie on top of it rather than on the same surface.
                mb.addHelixInlayStrip(a0 + 0.14F, y0, r0 + 0.018F, a1 + 0.14F, y1, r1 + 0.018F, 0.075F,
                    GOLD_SPECULAR, GOLD_MID, MAT_GOLD);
                mb.addHelixInlayStrip(a0 - 0.14F, y0, r0 + 0.018F, a1 - 0.14F, y1, r1 + 0.018F, 0.075F,
                    GOLD_SPECULAR, GOLD_MID, MAT_GOLD);
            }
        }
        mb.addChevronRing(24, -4.3F, 0.28F, 0.42F, 2, 0.64F, 0.98F, GOLD_SPECULAR, GOLD_MID, MAT_GOLD);
        mb.addChevronRing(24, -4.02F, 0.44F, 0.44F, 2, 0.72F, 1.12F, ROYAL_BLUE_HI, ROYAL_BLUE_LO, MAT_ENAMEL_BLUE);
        mb.addChevronRing(24, -3.56F, 0.3F, 0.42F, 2, 0.62F, 0.96F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addFrustum(16, -3.25F, 0.56F, 1.95F, 0.58F, PLATINUM_HI, PLATINUM_MID, MAT_PLATINUM);
        mb.addBeveledRing(16, -2.05F, -1.85F, 0.55F, 0.66F, PLATINUM_HI, PLATINUM_STEEL, MAT_PLATINUM);
        mb.addBeveledRing(16, -0.6F, -0.4F, 0.55F, 0.68F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addBeveledRing(16, 0.75F, 0.95F, 0.55F, 0.66F, PLATINUM_HI, PLATINUM_STEEL, MAT_PLATINUM);
        mb.addChevronRing(24, 1.88F, 0.24F, 0.36F, 2, 0.58F, 0.9F, GOLD_SPECULAR, GOLD_MID, MAT_GOLD);
        mb.addChevronRing(24, 2.12F, 0.36F, 0.38F, 2, 0.64F, 0.98F, ROYAL_BLUE_HI, ROYAL_BLUE_LO, MAT_ENAMEL_BLUE);
        mb.addChevronRing(24, 2.48F, 0.26F, 0.34F, 2, 0.56F, 0.86F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addFrustum(16, 2.75F, 0.54F, 5.2F, 0.44F, PLATINUM_HI, PLATINUM_STEEL, MAT_PLATINUM);
        mb.addFrustum(16, 5.2F, 0.44F, 6.45F, 0.92F, PLATINUM_HI, PLATINUM_MID, MAT_PLATINUM);
        // Wide gold collar reaching radius 1.34, overlapped by a four-lobed chevron ring and
        // capped by a gold frustum ending at y 7.9. This sits above the core base at 5.4 and the
        // cone base at 6.6.
        mb.addBeveledRing(16, 6.08F, 6.76F, 0.72F, 1.34F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        mb.addChevronRing(16, 6.62F, 0.38F, 0.36F, 4, 0.88F, 1.24F, GOLD_IMPERIAL, GOLD_DEEP, MAT_GOLD);
        mb.addFrustum(16, 6.95F, 0.94F, 7.9F, 0.66F, GOLD_IMPERIAL, GOLD_DEEP, MAT_GOLD);
        // bake copies the builder's boxed lists into primitive arrays once; the builder is not
        // kept.
        return mb.bake();
    }

    /** Solid solar core column inside the shells, banded with gold rings. */
    private static BakedMesh buildInnerCoreSolidMesh() {
        // Core column from y 5.4 to 44.2, built from 20 frustum bands with the solar material.
        MeshBuilder mb = new MeshBuilder();
        int steps = 20;
        for (int i = 0; i < steps; i++) {
            float u0 = (float) i / steps;
            float u1 = (float) (i + 1) / steps;
            float y0 = Mth.lerp(u0, 5.4F, 44.2F);
            float y1 = Mth.lerp(u1, 5.4F, 44.2F);
            // Radius profile: it rises from 0.82 to 1.44 over the first 10% of the height, then
            // falls as 1.44 × (1 − (u − 0.1)/0.9)^0.9 to zero at the tip. Worked: u = 0.55 gives
            // 1.44 × 0.5^0.9 ≈ 0.77.
            float r0 = u0 < 0.1F ? Mth.lerp(u0 / 0.1F, 0.82F, 1.44F)
                : 1.44F * (float) Math.pow(Math.max(0.0F, 1.0F - (u0 - 0.1F) / 0.9F), 0.9);
            float r1 = u1 < 0.1F ? Mth.lerp(u1 / 0.1F, 0.82F, 1.44F)
                : 1.44F * (float) Math.pow(Math.max(0.0F, 1.0F - (u1 - 0.1F) / 0.9F), 0.9);
            // Floors of 0.05 and 0.03 keep the last band from collapsing to a point.
            mb.addFrustum(14, y0, Math.max(0.05F, r0), y1, Math.max(0.03F, r1), CORE_SOLID_HI, CORE_SOLID_LO,
                MAT_CORE_SOLAR);
        }
        float[] ringYs = {9.4F, 14.2F, 19.2F, 24.4F, 29.6F, 34.6F, 39.2F};
        for (float ry : ringYs) {
            // Ring radii use a simpler fit of the same taper, measured from y 9.0 over 35.2 units
            // and floored at 0.22.
            float u = Mth.clamp((ry - 9.0F) / 35.2F, 0.0F, 1.0F);
            float r = Math.max(0.22F, 1.44F * (float) Math.pow(1.0F - u, 0.9));
            // Each ring is 0.38 tall and spans from 92% of r out to r + 0.26. Worked at y 24.4: u
            // ≈ 0.44 and r ≈ 0.86, so the ring runs from 0.79 to 1.12. The column there is about
            // 0.86, so the ring straddles its surface.
            mb.addBeveledRing(14, ry - 0.19F, ry + 0.19F, r * 0.92F, r + 0.26F, GOLD_SPECULAR, GOLD_DEEP, MAT_GOLD);
        }
        return mb.bake();
    }

    /** Additive glow sleeve around the core, gold at the base and white-gold towards the tip. */
    private static BakedMesh buildInnerCoreGlowMesh() {
        // Glow sleeve made of three short bands around the core base, a tapering sleeve and a tip
        // spike. The baked alphas are maxima; emitAdditiveBaked scales them by coreAlpha every
        // frame.
        MeshBuilder mb = new MeshBuilder();
        mb.addCylinderGlow(16, 4.95F, 6.45F, 0.52F, 1.56F, GLOW_GOLD, 175);
        mb.addCylinderGlow(16, 6.45F, 8.65F, 1.56F, 1.48F, GLOW_WHITEGOLD, 205);
        mb.addCylinderGlow(16, 8.65F, 10.2F, 1.48F, 1.28F, GLOW_GOLD, 160);
        int steps = 18;
        for (int i = 0; i < steps; i++) {
            float u0 = (float) i / steps;
            float u1 = (float) (i + 1) / steps;
            float y0 = Mth.lerp(u0, 8.5F, 44.8F);
            float y1 = Mth.lerp(u1, 8.5F, 44.8F);
            // Radius 1.6 × (1 − u)^0.88 over y 8.5 to 44.8, floored near the tip. At y 24.4 this
            // gives about 0.96, against about 0.86 for the solid core.
            float r0 = Math.max(0.08F, 1.6F * (float) Math.pow(1.0F - u0, 0.88));
            float r1 = Math.max(0.04F, 1.6F * (float) Math.pow(1.0F - u1, 0.88));
            // Bands starting above 45% of the sleeve height switch from gold to white-gold.
            int[] col = u0 < 0.45F ? GLOW_GOLD : GLOW_WHITEGOLD;
            mb.addCylinderGlow(16, y0, y1, r0, r1, col, 195);
        }
        // Pure white spike from y 41.5 to 46.8, narrowing from 0.34 to 0.03, with the highest
        // baked alpha in this mesh (230).
        mb.addCylinderGlow(12, 41.5F, 46.8F, 0.34F, 0.03F, GLOW_PUREWHITE, 230);
        return mb.bake();
    }

    // ===========================================================================
    //  LANCE CONE - the shells cover a cone from CONE_Y_BASE up to CONE_Y_TIP.
    //  Local +Y is the spear axis.
    // ===========================================================================
    private static final float CONE_Y_BASE  = 6.60f;
    /**
     * Many heights below are given as u in [0, 1] and mapped onto this 37.9-unit span.
     */
    private static final float CONE_Y_TIP   = 44.50f;

    /** Outer cone radius at normalized height u, tapering from the base to the tip. */
    private static float lanceOuterRadius(float u) {
        // Any u of 1 or more hits the 0.04 floor. Worked: u = 0 gives 2.66 and u = 0.5 gives 2.66
        // × 0.5^0.9 ≈ 1.43.
        float t = Math.max(0.0F, 1.0F - u);
        return Math.max(0.040F, 2.66F * (float) Math.pow(t, 0.90));
    }

    /** Twist of the shell seams along the lance: 0.22 turns over the full height. */
    private static float shellSplitTwistRad(float u) {
        // Zero at mid height, about −39.6° at the base and +39.6° at the tip. The seams therefore
        // spiral through 79.2° in total while each shell's middle stays at its rest angle.
        return (u - 0.5F) * 0.22F * PI2;
    }

    /** Base height of a shell at a point across its arc; the ends sit higher, giving a pointed tooth. */
    private static float serratedBaseY(float arcFrac) {
        // tooth is 1 at the middle of the arc and 0 at both ends, so the middle sits at 6.60 and
        // the ends at 7.55, with a linear change between them.
        float tooth = 1.0F - Math.abs(arcFrac * 2.0F - 1.0F);
        return CONE_Y_BASE + 0.95F * (1.0F - tooth);
    }

    /**
     * Outer textured face of one shell sector, with a serrated base edge and a slight
     * crest across its arc.
     */
    private static BakedMesh buildForgedShellArmorMesh(int shellIndex) {
        // Grid of 36 height steps by 6 arc steps per sector. Each column starts at its own
        // serrated base height and all columns meet at CONE_Y_TIP, so the sector closes to a
        // point.
        MeshBuilder mb = new MeshBuilder();
        float sectorSpan = PI2 / SHELL_COUNT;
        float baseAngle = shellIndex * sectorSpan;
        int ySteps = 36;
        int arcSteps = 6;
        for (int iy = 0; iy < ySteps; iy++) {
            float u0 = (float) iy / ySteps;
            float u1 = (float) (iy + 1) / ySteps;
            float rOut0 = lanceOuterRadius(u0);
            float rOut1 = lanceOuterRadius(u1);
            float tw0 = shellSplitTwistRad(u0);
            float tw1 = shellSplitTwistRad(u1);
            for (int ia = 0; ia < arcSteps; ia++) {
                float f0 = (float) ia / arcSteps;
                float f1 = (float) (ia + 1) / arcSteps;
                float baseY0 = serratedBaseY(f0);
                float baseY1 = serratedBaseY(f1);
                // Heights are lerped per column between base and tip, so the serration shrinks
                // linearly towards the tip instead of staying a fixed offset.
                float y00 = Mth.lerp(u0, baseY0, CONE_Y_TIP);
                float y01 = Mth.lerp(u0, baseY1, CONE_Y_TIP);
                float y10 = Mth.lerp(u1, baseY0, CONE_Y_TIP);
                float y11 = Mth.lerp(u1, baseY1, CONE_Y_TIP);
                // The angle combines the sector start, the height-dependent twist and the position
                // across the 60° arc. The inner and seam meshes use the same formula, which keeps
                // their edges lined up.
                float a00 = baseAngle + tw0 + f0 * sectorSpan;
                float a01 = baseAngle + tw0 + f1 * sectorSpan;
                float a10 = baseAngle + tw1 + f0 * sectorSpan;
                float a11 = baseAngle + tw1 + f1 * sectorSpan;
                // Outward bulge of up to 3.2% at the middle of the arc and zero at both edges, so
                // neighbouring shells still meet at their seams.
                float crest0 = 1.0F + 0.032F * Mth.sin(f0 * PI);
                float crest1 = 1.0F + 0.032F * Mth.sin(f1 * PI);
                float ox00 = Mth.cos(a00) * rOut0 * crest0;
                float oz00 = Mth.sin(a00) * rOut0 * crest0;
                float ox01 = Mth.cos(a01) * rOut0 * crest1;
                float oz01 = Mth.sin(a01) * rOut0 * crest1;
                float ox10 = Mth.cos(a10) * rOut1 * crest0;
                float oz10 = Mth.sin(a10) * rOut1 * crest0;
                float ox11 = Mth.cos(a11) * rOut1 * crest1;
                float oz11 = Mth.sin(a11) * rOut1 * crest1;
                // Texture u follows the angle at one texture width per full turn. The +1 keeps u
                // positive, because the twist pushes angles down to about −0.69 rad.
                float tu00 = a00 / PI2 + 1.0F;
                float tu01 = a01 / PI2 + 1.0F;
                float tu10 = a10 / PI2 + 1.0F;
                float tu11 = a11 / PI2 + 1.0F;
                // Texture v runs from 1 at CONE_Y_BASE to 0 at the tip. The raised ends of the
                // serration start at about 0.975.
                float tv00 = 1.0F - Mth.clamp((y00 - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0.0F, 1.0F);
                float tv01 = 1.0F - Mth.clamp((y01 - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0.0F, 1.0F);
                float tv10 = 1.0F - Mth.clamp((y10 - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0.0F, 1.0F);
                float tv11 = 1.0F - Mth.clamp((y11 - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0.0F, 1.0F);
                // Mean angle of the four corners, used for an outward hint with a small 0.08
                // upward tilt.
                float midA = (a00 + a01 + a10 + a11) * 0.25F;
                // Corners go in order 00, 01, 11, 10 around the cell. The normal comes from the
                // first three corners and is flipped to match the outward hint.
                mb.addTexturedQuadOutward(ox00, y00, oz00, tu00, tv00, ox01, y01, oz01, tu01, tv01,
                    ox11, y11, oz11, tu11, tv11, ox10, y10, oz10, tu10, tv10,
                    WHITE_PURE, Mth.cos(midA), 0.08F, Mth.sin(midA), MAT_TEXTURED_METAL);
            }
        }
        return mb.bake();
    }

    /**
     * Gold inner face, side walls and platinum base cap of one shell sector, visible
     * once the shells open.
     */
    private static BakedMesh buildForgedShellInnerMesh(int shellIndex) {
        // Builds the inner face, two side walls and a base cap as a slab 28% of the outer radius
        // thick. All of it uses plain colours drawn through the white texture.
        MeshBuilder mb = new MeshBuilder();
        float sectorSpan = PI2 / SHELL_COUNT;
        float baseAngle = shellIndex * sectorSpan;
        int ySteps = 28;
        int arcSteps = 4;
        for (int iy = 0; iy < ySteps; iy++) {
            float u0 = (float) iy / ySteps;
            float u1 = (float) (iy + 1) / ySteps;
            float rOut0 = lanceOuterRadius(u0);
            float rOut1 = lanceOuterRadius(u1);
            // Inner radius is 72% of the outer radius; the small floors stop it reaching zero near
            // the tip.
            float rIn0 = Math.max(0.030F, rOut0 * 0.72F);
            float rIn1 = Math.max(0.020F, rOut1 * 0.72F);
            float tw0 = shellSplitTwistRad(u0);
            float tw1 = shellSplitTwistRad(u1);
            for (int ia = 0; ia < arcSteps; ia++) {
                float f0 = (float) ia / arcSteps;
                float f1 = (float) (ia + 1) / arcSteps;
                float baseY0 = serratedBaseY(f0);
                float baseY1 = serratedBaseY(f1);
                float y00 = Mth.lerp(u0, baseY0, CONE_Y_TIP);
                float y01 = Mth.lerp(u0, baseY1, CONE_Y_TIP);
                float y10 = Mth.lerp(u1, baseY0, CONE_Y_TIP);
                float y11 = Mth.lerp(u1, baseY1, CONE_Y_TIP);
                float a00 = baseAngle + tw0 + f0 * sectorSpan;
                float a01 = baseAngle + tw0 + f1 * sectorSpan;
                float a10 = baseAngle + tw1 + f0 * sectorSpan;
                float a11 = baseAngle + tw1 + f1 * sectorSpan;
                float ox00 = Mth.cos(a00) * rOut0;
                float oz00 = Mth.sin(a00) * rOut0;
                float ox01 = Mth.cos(a01) * rOut0;
                float oz01 = Mth.sin(a01) * rOut0;
                float ox10 = Mth.cos(a10) * rOut1;
                float oz10 = Mth.sin(a10) * rOut1;
                float ox11 = Mth.cos(a11) * rOut1;
                float oz11 = Mth.sin(a11) * rOut1;
                float ix00 = Mth.cos(a00) * rIn0;
                float iz00 = Mth.sin(a00) * rIn0;
                float ix01 = Mth.cos(a01) * rIn0;
                float iz01 = Mth.sin(a01) * rIn0;
                float ix10 = Mth.cos(a10) * rIn1;
                float iz10 = Mth.sin(a10) * rIn1;
                float ix11 = Mth.cos(a11) * rIn1;
                float iz11 = Mth.sin(a11) * rIn1;
                float midA = (a00 + a01 + a10 + a11) * 0.25F;
                // Gold inner face. Its hint points towards the axis and slightly down, so it
                // shades as the inside of the shell.
                mb.addQuadOutward(ix01, y01, iz01, ix00, y00, iz00, ix10, y10, iz10, ix11, y11, iz11,
                    GOLD_IMPERIAL, GOLD_DEEP, -Mth.cos(midA), -0.06F, -Mth.sin(midA), MAT_GOLD);
                // Side walls are added only in the first and last arc columns, closing the two
                // seams. Their hints are tangent to the circle and face away from the sector at
                // each end.
                if (ia == 0) {
                    mb.addQuadOutward(ix00, y00, iz00, ox00, y00, oz00, ox10, y10, oz10, ix10, y10, iz10,
                        GOLD_SPECULAR, GOLD_MID, Mth.sin(a00), 0, -Mth.cos(a00), MAT_GOLD);
                }
                if (ia == arcSteps - 1) {
                    mb.addQuadOutward(ox01, y01, oz01, ix01, y01, iz01, ix11, y11, iz11, ox11, y11, oz11,
                        GOLD_SPECULAR, GOLD_MID, -Mth.sin(a01), 0, Mth.cos(a01), MAT_GOLD);
                }
                // Bottom cap along the first height row only, platinum, with a straight-down hint.
                if (iy == 0) {
                    mb.addQuadOutward(ix00, y00, iz00, ix01, y01, iz01, ox01, y01, oz01, ox00, y00, oz00,
                        PLATINUM_MID, STEEL_DARK, 0, -1, 0, MAT_PLATINUM);
                }
            }
        }
        return mb.bake();
    }

    /**
     * Raised ridge along the middle of a shell plus two fins sweeping outward and down
     * from its lower part.
     */
    private static BakedMesh buildForgedShellRaisedRibsMesh(int shellIndex) {
        MeshBuilder mb = new MeshBuilder();
        float sectorSpan = PI2 / SHELL_COUNT;
        float baseAngle = shellIndex * sectorSpan;
        int steps = 32;
        float[] rx = new float[steps + 1];
        float[] ry = new float[steps + 1];
        float[] rz = new float[steps + 1];
        float[] rw = new float[steps + 1];
        float[] rt = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float u = (float) i / steps;
            float y = Mth.lerp(u, 6.95F, 43.7F);
            // The ridge sits 0.085 outside the cone surface, further out than the seam glow at
            // 0.055, so it stands clear of the weave.
            float r = lanceOuterRadius(u) + 0.085F;
            // Follows the sector middle plus the same twist as the shell faces, so the ridge stays
            // centred on its shell from base to tip.
            float ang = baseAngle + shellSplitTwistRad(u) + 0.5F * sectorSpan;
            rx[i] = Mth.cos(ang) * r;
            ry[i] = y;
            rz[i] = Mth.sin(ang) * r;
            // Width tapers from 0.30 and thickness from 0.075 as (1 − u)^0.82, with floors at the
            // tip.
            float taper = (float) Math.pow(Math.max(0.0F, 1.0F - u), 0.82);
            rw[i] = Math.max(0.040F, 0.30F * taper);
            rt[i] = Math.max(0.020F, 0.075F * taper);
        }
        // vRepeat 6 repeats the ribbon texture six times along the ridge.
        mb.addDiamondBladeRibbon3D(rx, ry, rz, rw, rt, 6.0F);

        for (int side = 0; side < 2; side++) {
            float dir = side == 0 ? 1.0F : -1.0F;
            // The two fins differ. Side 0 starts at u 0.19, 20% across the arc; side 1 starts at u
            // 0.10, 78% across. They then swing 0.78 rad in opposite directions.
            float startU = side == 0 ? 0.19F : 0.10F;
            int steps1 = 14;
            float[] rx1 = new float[steps1 + 1];
            float[] ry1 = new float[steps1 + 1];
            float[] rz1 = new float[steps1 + 1];
            float[] rw1 = new float[steps1 + 1];
            float[] rt1 = new float[steps1 + 1];
            float startAng = baseAngle + shellSplitTwistRad(startU) + (side == 0 ? 0.20F : 0.78F) * sectorSpan;
            // Fin start height uses the flat cone base, not the serrated one. For side 0 this is
            // 6.6 + 0.19 × 37.9 ≈ 13.8.
            float startY = Mth.lerp(startU, CONE_Y_BASE, CONE_Y_TIP);
            float startR = lanceOuterRadius(startU) + 0.050F;
            for (int i = 0; i <= steps1; i++) {
                float f = (float) i / steps1;
                float ease = f * f;
                // Along the fin the radius grows by 1.62 (side 0) or 1.38 (side 1). The height
                // drops linearly plus an extra 0.85 × f², so side 0 ends near y 13.8 − 4.65 − 0.85
                // ≈ 8.3.
                float r = startR + (side == 0 ? 1.62F : 1.38F) * (float) Math.pow(f, 1.12);
                float y = startY - (side == 0 ? 4.65F : 3.95F) * f - 0.85F * ease;
                float ang = startAng + dir * f * 0.78F;
                rx1[i] = Mth.cos(ang) * r;
                ry1[i] = y;
                rz1[i] = Mth.sin(ang) * r;
                float tipTaper = (float) Math.pow(Math.max(0.0F, 1.0F - f), 0.72);
                rw1[i] = Math.max(0.025F, 0.44F * tipTaper);
                rt1[i] = Math.max(0.018F, 0.090F * tipTaper);
            }
            // Fins taper to their width and thickness floors as (1 − f)^0.72 and repeat the
            // texture 2.2 times.
            mb.addDiamondBladeRibbon3D(rx1, ry1, rz1, rw1, rt1, 2.2F);
        }
        return mb.bake();
    }


    /**
     * One group of the cage lattice: two helical ribbons that bulge outward and spiral
     * down from around the shell base past the grip, winding in opposite directions.
     */
    private static BakedMesh buildForgedCageRibbonsMesh(int groupIndex) {
        MeshBuilder mb = new MeshBuilder();
        float sectorSpan = PI2 / SHELL_COUNT;
        float baseAngle = groupIndex * sectorSpan;
        // Even groups wind one way and odd groups the other, the same split as the orbit direction
        // in applyCageRibbonOffset.
        float dir = (groupIndex % 2 == 0) ? 1.0F : -1.0F;
        float startAng = baseAngle + 0.16F * sectorSpan;
        int steps = 28;
        float[] rx = new float[steps + 1];
        float[] ry = new float[steps + 1];
        float[] rz = new float[steps + 1];
        float[] rw = new float[steps + 1];
        float[] rt = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float f = (float) i / steps;
            // Bulge is sin(f^0.8 × π): zero at both ends and at its peak where f^0.8 = 0.5, which
            // is f ≈ 0.42.
            float bulge = (float) Math.sin(Math.pow(f, 0.80) * Math.PI);
            // Even groups bulge 0.26 further out and odd groups 0.18 less, so neighbouring groups
            // that wind against each other sit at different radii.
            float altLayer = (groupIndex % 2 == 0) ? 0.26F : -0.18F;
            // Worked for an even group at the peak: 2.44 + 3.08 ≈ 5.5 units from the axis, about
            // twice the cone's base radius of 2.66.
            float r = Mth.lerp(f, 2.50F, 2.35F) + (2.82F + altLayer) * bulge;
            // The ribbon runs downward from y 9.8 to −8.35, below the grip, and dips a further
            // 0.55 at the bulge.
            float y = Mth.lerp(f, 9.8F, -8.35F) - 0.55F * bulge;
            // It sweeps 3.55 rad (about 203°), plus up to 0.30 rad extra at the bulge.
            float ang = startAng + dir * (f * 3.55F + 0.30F * bulge);
            rx[i] = Mth.cos(ang) * r;
            ry[i] = y;
            rz[i] = Mth.sin(ang) * r;
            // Widens briefly near the start, then tapers towards the end.
            float widthProfile = f < 0.15F
                ? Mth.lerp(f / 0.15F, 0.44F, 0.56F)
                : 0.56F * (float) Math.pow(Math.max(0.0F, 1.0F - (f - 0.15F) / 0.85F), 0.78);
            // Width rises from 0.44 to 0.56 over the first 15% and then tapers to the 0.025 floor.
            // Thickness is 24% of the width.
            rw[i] = Math.max(0.025F, widthProfile);
            rt[i] = Math.max(0.020F, widthProfile * 0.24F);
        }
        mb.addDiamondBladeRibbon3D(rx, ry, rz, rw, rt, 4.0F);

        // Second, shorter ribbon winding the opposite way.
        float dir1 = (groupIndex % 2 == 0) ? -1.0F : 1.0F;
        // The second ribbon starts 68% across the sector instead of 16% and winds through 2.95 rad
        // in the opposite direction.
        float startAng1 = baseAngle + 0.68F * sectorSpan;
        int steps1 = 22;
        float[] rx1 = new float[steps1 + 1];
        float[] ry1 = new float[steps1 + 1];
        float[] rz1 = new float[steps1 + 1];
        float[] rw1 = new float[steps1 + 1];
        float[] rt1 = new float[steps1 + 1];
        for (int i = 0; i <= steps1; i++) {
            float f = (float) i / steps1;
            float bulge = (float) Math.sin(Math.pow(f, 0.86) * Math.PI);
            // Shorter path from y 11.45 down to −2.4, with a smaller 2.18 bulge on a radius rising
            // from 2.30 to 2.65.
            float r = Mth.lerp(f, 2.30F, 2.65F) + 2.18F * bulge;
            float y = Mth.lerp(f, 11.45F, -2.4F);
            float ang = startAng1 + dir1 * (f * 2.95F);
            rx1[i] = Mth.cos(ang) * r;
            ry1[i] = y;
            rz1[i] = Mth.sin(ang) * r;
            float widthProfile = f < 0.14F
                ? Mth.lerp(f / 0.14F, 0.36F, 0.48F)
                : 0.48F * (float) Math.pow(Math.max(0.0F, 1.0F - (f - 0.14F) / 0.86F), 0.76);
            rw1[i] = Math.max(0.022F, widthProfile);
            rt1[i] = Math.max(0.018F, widthProfile * 0.24F);
        }
        mb.addDiamondBladeRibbon3D(rx1, ry1, rz1, rw1, rt1, 3.2F);
        return mb.bake();
    }

    /** Thin glow strip along the leading seam of one shell. */
    private static BakedMesh buildShellSeamGlowMesh(int shellIndex) {
        MeshBuilder mb = new MeshBuilder();
        float sectorSpan = PI2 / SHELL_COUNT;
        float baseAngle = shellIndex * sectorSpan;
        int ySteps = 32;
        // Strip spans ±2.4° about the seam angle. At the cone base radius of 2.715 this is about
        // 0.23 units across.
        float wAng = (float) Math.toRadians(2.4);
        for (int iy = 0; iy < ySteps; iy++) {
            float u0 = (float) iy / ySteps;
            float u1 = (float) (iy + 1) / ySteps;
            float y0 = Mth.lerp(u0, 7.15F, 44.3F);
            float y1 = Mth.lerp(u1, 7.15F, 44.3F);
            // The strip sits 0.055 above the cone surface: over the weave, but under the ridge at
            // 0.085.
            float r0 = lanceOuterRadius(u0) + 0.055F;
            float r1 = lanceOuterRadius(u1) + 0.055F;
            // The seam follows the sector's starting edge plus the shell twist, the line it shares
            // with the previous shell. Each shell owns one seam, so the six meshes cover all six
            // seams.
            float a0 = baseAngle + shellSplitTwistRad(u0);
            float a1 = baseAngle + shellSplitTwistRad(u1);
            // The upper 38% of the seam is white-gold and the rest gold.
            int[] seamCol = u0 > 0.62F ? GLOW_WHITEGOLD : GLOW_GOLD;
            // Glow quads carry an explicit radial normal. The baked alpha of 220 is scaled every
            // frame by seamAlpha.
            mb.addRibbonGlow(
                Mth.cos(a0 - wAng) * r0, y0, Mth.sin(a0 - wAng) * r0,
                Mth.cos(a0 + wAng) * r0, y0, Mth.sin(a0 + wAng) * r0,
                Mth.cos(a1 + wAng) * r1, y1, Mth.sin(a1 + wAng) * r1,
                Mth.cos(a1 - wAng) * r1, y1, Mth.sin(a1 - wAng) * r1,
                seamCol, 220, Mth.cos(a0), 0.08F, Mth.sin(a0));
        }
        return mb.bake();
    }

    // ===========================================================================
    //  GLOW RENDERING — glint ring, traveling pulses, motes, lightning arcs, ribbons and blooms
    // ===========================================================================
    private static void renderTravelingPulsesAndMotes(Matrix4f pose, Matrix3f norm, VertexConsumer vc,
                                                      int packedOverlay, double timeSec, float glintWaveY,
                                                      float openFactor, float coreIntensity,
                                                      boolean isGui, float glowBoost) {
        // A glowing ring around the cone follows the metallic glint sweep.
        if (glintWaveY >= 5.1F && glintWaveY <= 46.0F) {
            // The ring is drawn only while the sweep is between y 5.1 and 46, a little beyond the
            // cone at both ends.
            float uMid = Mth.clamp((glintWaveY - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0, 1);
            // The band covers ±0.055 of the cone height around the sweep, about ±2.1 units.
            float uLo = Mth.clamp(uMid - 0.055F, 0, 1), uHi = Mth.clamp(uMid + 0.055F, 0, 1);
            float yLo = Mth.lerp(uLo, CONE_Y_BASE, CONE_Y_TIP), yHi = Mth.lerp(uHi, CONE_Y_BASE, CONE_Y_TIP);
            // The ring radius sits 0.14 outside the cone and spreads 1.15 further at full open.
            float rLo = lanceOuterRadius(uLo) + 0.14F + 1.15F * openFactor;
            float rHi = lanceOuterRadius(uHi) + 0.14F + 1.15F * openFactor;
            // The envelope is zero at base and tip and 1 at mid height, so the ring fades in and
            // out as it climbs.
            float env = Mth.sin(uMid * PI);
            // Worked: at mid height outside the GUI, 125 × 1 × 1.18 with a shader pack gives 148.
            // The clamp caps alpha at 190, and rings at or below 8 are not drawn.
            int alpha = Mth.clamp(Math.round((isGui ? 90F : 125F) * env * glowBoost), 0, 190);
            if (alpha > 8) {
                int segs = 20;
                for (int s = 0; s < segs; s++) {
                    float a0 = (float) s * PI2 / segs, a1 = (float) (s + 1) * PI2 / segs;
                    float am = (a0 + a1) * 0.5F;
                    putQuadUV(vc, pose, norm,
                        Mth.cos(a0) * rLo, yLo, Mth.sin(a0) * rLo, 0.5F, 0.5F,
                        Mth.cos(a1) * rLo, yLo, Mth.sin(a1) * rLo, 0.5F, 0.5F,
                        Mth.cos(a1) * rHi, yHi, Mth.sin(a1) * rHi, 0.5F, 0.5F,
                        Mth.cos(a0) * rHi, yHi, Mth.sin(a0) * rHi, 0.5F, 0.5F,
                        GLOW_CHROME[0], GLOW_CHROME[1], GLOW_CHROME[2], alpha,
                        Mth.cos(am), 0.10F, Mth.sin(am), packedOverlay);
                }
            }
        }

        // Pulses with fading tails spiralling up the cone.
        int pulseCount = openFactor > 0.10F ? 4 : 2;
        // Two pulses when idle, four once the shells are more than 10% open. They are phased
        // evenly, 1/pulseCount of a cycle apart.
        for (int p = 0; p < pulseCount; p++) {
            // Head position u in [0, 1). One climb takes 1/0.58 ≈ 1.72 s when closed and 1 s when
            // fully open.
            float cycle = (float) ((timeSec * (0.58 + 0.42 * openFactor) + p * (1.0 / pulseCount)) % 1.0);
            // The tail covers 24% of the cone height, rising to 36% at full open.
            float tailLen = 0.24F + 0.12F * openFactor;
            int tailSegs = isGui ? 8 : 14;
            int[] pCol = (p % 2 == 0) ? GLOW_WHITEGOLD : GLOW_EMERALD;
            // Pulses start at evenly spaced angles, and the whole set rotates at 0.9 rad/s.
            float baseOff = p * (PI2 / pulseCount) + (float) (timeSec * 0.90 % (Math.PI * 2.0));
            for (int i = 0; i < tailSegs; i++) {
                float f0 = (float) i / tailSegs, f1 = (float) (i + 1) / tailSegs;
                // Segment ends are measured back from the head: f = 1 is the head and f = 0 the
                // end of the tail.
                float u0 = cycle - tailLen * (1.0F - f0), u1 = cycle - tailLen * (1.0F - f1);
                // Segments wholly below the base or above the tip are dropped and partly outside
                // ones are clipped, so a pulse enters at the base and leaves at the tip.
                if (u1 < 0 || u0 > 1) continue;
                u0 = Mth.clamp(u0, 0, 1); u1 = Mth.clamp(u1, 0, 1);
                float y0 = Mth.lerp(u0, CONE_Y_BASE, CONE_Y_TIP), y1 = Mth.lerp(u1, CONE_Y_BASE, CONE_Y_TIP);
                float r0 = lanceOuterRadius(u0) + 0.16F + 1.4F * openFactor;
                float r1 = lanceOuterRadius(u1) + 0.16F + 1.4F * openFactor;
                // Two full turns around the cone per climb.
                float a0 = baseOff + u0 * 2.0F * PI2;
                float a1 = baseOff + u1 * 2.0F * PI2;
                // Brightness and width follow f1². With 14 segments and no shader boost, the first
                // two tail segments get alpha 225 × (1/14)² ≈ 1 and 225 × (2/14)² ≈ 4.6. Both are
                // below 10 and are skipped; the third, at about 10.3, is drawn.
                float headPow = f1 * f1;
                float halfW = (0.14F + 0.18F * openFactor) * (0.35F + 0.65F * headPow);
                int alpha = Mth.clamp(Math.round((isGui ? 150F : 225F) * headPow * glowBoost), 0, 245);
                if (alpha < 10) continue;
                float x0 = Mth.cos(a0) * r0, z0 = Mth.sin(a0) * r0;
                float x1 = Mth.cos(a1) * r1, z1 = Mth.sin(a1) * r1;
                float am = (a0 + a1) * 0.5F;
                // Each segment is a vertical strip ±halfW around the spiral path, with a radial
                // normal.
                putQuadUV(vc, pose, norm,
                    x0, y0 - halfW, z0, 0.5F, 0.5F, x1, y1 - halfW, z1, 0.5F, 0.5F,
                    x1, y1 + halfW, z1, 0.5F, 0.5F, x0, y0 + halfW, z0, 0.5F, 0.5F,
                    pCol[0], pCol[1], pCol[2], alpha, Mth.cos(am), 0F, Mth.sin(am), packedOverlay);
            }
        }

        // The GUI stops after the pulses and gets no motes or arcs.
        if (isGui) return;
        // Rising motes orbiting the lance, fading in and out over their cycle.
        int moteCount = openFactor > 0.10F ? 32 : 16;
        // 16 motes when idle, 32 when more than 10% open.
        for (int i = 0; i < moteCount; i++) {
            // Four speed groups by i % 4, from 0.24 to 0.465 cycles per second, plus up to 0.22
            // when open.
            double speed = 0.24 + (i % 4) * 0.075 + openFactor * 0.22;
            double cycle = (timeSec * speed + i * (1.0 / moteCount)) % 1.0;
            // Motes rise from y −5 to 43, or to 46.5, past the tip, when open.
            float y = Mth.lerp((float) cycle, -5.0F, openFactor > 0.10F ? 46.5F : 43.0F);
            float u = Mth.clamp((y - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0, 1);
            // Below the cone base they orbit at a fixed 3.85, the same as the widest point of the
            // aurora sleeve. Above it they follow the cone 1.05 units out.
            float baseR = y < CONE_Y_BASE ? 3.85F : lanceOuterRadius(u) + 1.05F;
            // The radius wobbles between 88% and 108% of its base, with a per-mote phase.
            float orbitR = (baseR + 1.55F * openFactor) * (0.88F + 0.20F * (float) Math.sin(timeSec * 3.1 + i));
            // Even motes turn one way and odd motes the other at 0.8 times the speed. The cycle ×
            // 5.2 term adds a slow spiral as each mote rises.
            float ang = (float) (timeSec * (1.55 + openFactor * 2.9) * (i % 2 == 0 ? 1.0 : -0.8) % (Math.PI * 2.0) + i * 1.31 + cycle * 5.2);
            float cx = Mth.cos(ang) * orbitR, cz = Mth.sin(ang) * orbitR;
            float fade = (float) Math.sin(cycle * Math.PI);
            float sz = (0.14F + 0.15F * openFactor) * (0.55F + 0.45F * fade);
            // Fade is sin(cycle × π), so motes vanish at both ends of their climb. With idle core
            // intensity 0.44 the peak alpha is (int) 177.8 = 177; motes below 12 are skipped.
            int alpha = Mth.clamp((int) ((125 + 120 * coreIntensity) * fade * glowBoost), 0, 245);
            if (alpha < 12) continue;
            // Colour cycles white, gold, white-gold, emerald by i % 4, the same grouping as the
            // speeds.
            int[] col = (i % 4 == 0) ? GLOW_PUREWHITE
                : (i % 4 == 1) ? GLOW_GOLD
                : (i % 4 == 2) ? GLOW_WHITEGOLD : GLOW_EMERALD;
            emitDiamondFeatherMote(vc, pose, norm, cx, y, cz, sz, col[0], col[1], col[2], alpha, packedOverlay);
        }

        // Jittering lightning arcs spiralling up the cone while the shells are open.
        if (openFactor > 0.08F) {
            // Four arcs of 12 segments each, drawn only while more than 8% open. Their alpha is
            // 230 × openFactor, capped at 248.
            int arcCount = 4, arcSegs = 12;
            int arcAlpha = Mth.clamp(Math.round(230F * openFactor * glowBoost), 0, 248);
            for (int a = 0; a < arcCount; a++) {
                // Even arcs spin at 4.8 rad/s and odd arcs at −5.4.
                float baseA = a * (PI2 / arcCount) + (float) (timeSec * (a % 2 == 0 ? 4.8 : -5.4) % (Math.PI * 2.0));
                float prevX = 0, prevY = 0, prevZ = 0;
                for (int s = 0; s <= arcSegs; s++) {
                    float f = (float) s / arcSegs;
                    float y = Mth.lerp(f, 8.1F, 44.0F);
                    // Each arc climbs from y 8.1 to 44 while turning 1.45 times around the lance.
                    float ang = baseA + f * PI2 * 1.45F;
                    float jitter = (float) Math.sin(timeSec * 36.0 + s * 2.9 + a * 4.1) * 0.65F * openFactor;
                    // The radius uses the arc's own fraction f as the cone parameter, plus 0.65
                    // clearance, up to 1.35 spread at full open, and a fast ±0.65 jitter at 36
                    // rad/s.
                    float rad = lanceOuterRadius(f) + 0.65F + 1.35F * openFactor + jitter;
                    float x = Mth.cos(ang) * rad, z = Mth.sin(ang) * rad;
                    // The first sample only seeds prevX, prevY and prevZ. Quads join consecutive
                    // samples, giving 12 per arc.
                    if (s > 0) {
                        float hw = (0.12F + 0.08F * openFactor) * (1.0F - 0.45F * f);
                        float nx = Mth.cos(ang), nz = Mth.sin(ang);
                        // Each quad is widened along the horizontal radial direction and narrows
                        // to 55% width at the top.
                        putQuadUV(vc, pose, norm,
                            prevX - nx * hw, prevY, prevZ - nz * hw, 0.5F, 0.5F,
                            x - nx * hw, y, z - nz * hw, 0.5F, 0.5F,
                            x + nx * hw, y, z + nz * hw, 0.5F, 0.5F,
                            prevX + nx * hw, prevY, prevZ + nz * hw, 0.5F, 0.5F,
                            GLOW_CYAN_LIGHTNING[0], GLOW_CYAN_LIGHTNING[1], GLOW_CYAN_LIGHTNING[2], arcAlpha,
                            nx, 0F, nz, packedOverlay);
                    }
                    prevX = x; prevY = y; prevZ = z;
                }
            }
        }
    }

    /**
     * Additive spiral ribbons with a scrolling texture.  Three slow ribbons at rest, six
     * faster and taller ones while the shells are open.
     */
    private static void renderScrollingAuroraRibbons(Matrix4f pose, Matrix3f norm, VertexConsumer vc,
                                                     int packedOverlay, double timeSec, float openFactor,
                                                     float coreIntensity, boolean isGui, float glowBoost) {
        // Three ribbons at rest and six above 8% open. Colours come from r % 3 and r % 2: gold,
        // white-gold, emerald, then white-gold, gold, emerald for six.
        int ribbonCount = openFactor > 0.08F ? 6 : 3;
        // Vertical span of the ribbons; they reach past the tip when the shells are open.
        float yBot = Mth.lerp(openFactor, -5.2F, -7.8F);
        // Ribbons start below the grip and end at y 26.5 when closed, or 45.8 when open, near the
        // tip.
        float yTop = Mth.lerp(openFactor, 26.5F, 45.8F);

        int segs = isGui ? 14 : 24;
        // Scroll offset in (−1, 0], moving 0.85 texture lengths per second and up to 2.25 when
        // open. The modulo is taken in double before the cast.
        float vScroll = (float) (-timeSec * (0.85 + openFactor * 1.4) % 1.0);
        for (int r = 0; r < ribbonCount; r++) {
            float dir = (r % 2 == 0) ? 1.0F : -1.0F;
            // Angular speed jumps from 0.95 to at least 2.2 rad/s once more than 8% open;
            // alternate ribbons turn the other way.
            float speed = openFactor > 0.08F ? 2.2F + openFactor * 2.0F : 0.95F;
            float baseAng = r * (PI2 / ribbonCount) + (float) (timeSec * speed * dir % (Math.PI * 2.0));
            float turns = Mth.lerp(openFactor, 1.65F, 2.95F);
            int[] col = (r % 3 == 2) ? GLOW_EMERALD : ((r % 2 == 0) ? GLOW_GOLD : GLOW_WHITEGOLD);
            // Worked: idle outside the GUI, 165 × (0.48 + 0.52 × 0.44) = 165 × 0.71 ≈ 117.
            float maxAlpha = Mth.clamp((isGui ? 125.0F : 165.0F) * (0.48F + 0.52F * coreIntensity + 0.45F * openFactor) * glowBoost, 0, 240);
            if (maxAlpha < 10.0F) continue;

            for (int i = 0; i < segs; i++) {
                float f0 = (float) i / segs;
                float f1 = (float) (i + 1) / segs;
                // Fade in and out towards both ends of the ribbon.
                float env = Mth.sin(((f0 + f1) * 0.5F) * PI);
                // Segment alpha follows a half-sine along the ribbon, so ribbons fade at both
                // ends; segments below 8 are skipped.
                int a = Mth.clamp(Math.round(maxAlpha * env), 0, 242);
                if (a < 8) continue;

                float y0 = Mth.lerp(f0, yBot, yTop);
                float y1 = Mth.lerp(f1, yBot, yTop);
                float rad0 = auroraRibbonRadius(y0, openFactor, r);
                float rad1 = auroraRibbonRadius(y1, openFactor, r);
                float ang0 = baseAng + dir * f0 * turns * PI2;
                float ang1 = baseAng + dir * f1 * turns * PI2;
                // Band height also follows the envelope and is thinnest at the ends. The
                // half-height is 0.48 when closed and 1.02 at full open, at mid-ribbon.
                float halfH = (0.48F + 0.54F * openFactor) * (0.35F + 0.65F * env);
                float x0 = Mth.cos(ang0) * rad0, z0 = Mth.sin(ang0) * rad0;
                float x1 = Mth.cos(ang1) * rad1, z1 = Mth.sin(ang1) * rad1;
                // Normal taken from the mid-angle, which is radial, so every segment faces
                // outward.
                float nx = Mth.cos((ang0 + ang1) * 0.5F), nz = Mth.sin((ang0 + ang1) * 0.5F);
                // u is scrolled by a shared offset, so the texture flows along the ribbon.
                float u0 = f0 * 2.2F + vScroll;
                float u1 = f1 * 2.2F + vScroll;
                // v runs from 0.12 to 0.88 across the band, using only the middle of the texture's
                // height.
                putQuadUV(vc, pose, norm,
                    x0, y0 - halfH, z0, u0, 0.12F, x1, y1 - halfH, z1, u1, 0.12F,
                    x1, y1 + halfH, z1, u1, 0.88F, x0, y0 + halfH, z0, u0, 0.88F,
                    col[0], col[1], col[2], a, nx, 0F, nz, packedOverlay);
            }
        }
    }


    /**
     * Radius of an aurora ribbon at height y: a bulging sleeve below the cone base, and
     * just outside the cone above it.  Opening pushes the ribbons further out.
     */
    private static float auroraRibbonRadius(float y, float openFactor, int ribbonIndex) {
        // Below the cone base the ribbons wrap a bulging sleeve around the grip.
        if (y < CONE_Y_BASE) {
            // t maps y −6.5 to 0 and y 6.6, the cone base, to 1.
            float t = Mth.clamp((y + 6.5F) / 13.1F, 0.0F, 1.0F);
            // Sleeve radius is 1.75 at both ends and peaks at 3.85 when t = 0.5, which is y ≈
            // 0.05.
            float cageBelly = 1.75F + 2.10F * Mth.sin(t * PI);
            return cageBelly + (1.45F + (ribbonIndex % 2) * 0.48F) * openFactor;
        }
        float u = Mth.clamp((y - CONE_Y_BASE) / (CONE_Y_TIP - CONE_Y_BASE), 0.0F, 1.0F);
        float coneR = lanceOuterRadius(u);
        // Above the base the ribbon sits 0.42 outside the cone. Opening pushes it out a further
        // 1.85 to 2.69 depending on r % 3, and that push shrinks to 48% of its size at the tip.
        return coneR + 0.42F + (1.85F + (ribbonIndex % 3) * 0.42F) * openFactor * (1.0F - 0.52F * u);
    }

    /**
     * Tilted, rotating textured halos: one at the core heart and one at mid height, plus
     * two near the tip while the shells are open.  The GUI gets a single halo.
     */
    private static void renderRotatingSacredHalos(Matrix4f pose, Matrix3f norm, VertexConsumer vc,
                                                  int packedOverlay, double timeSec, float openFactor,
                                                  float coreIntensity, boolean isGui, float glowBoost) {
        // In the GUI this draws one gold disc at y 6.8 and returns.
        if (isGui) {
            emitTiltedTexturedDisc(vc, pose, norm, 6.8F, 3.85F,
                (float) (timeSec * 0.65 % (Math.PI * 2.0)), 0.24F, 0.10F, GLOW_GOLD,
                Mth.clamp(Math.round(135F * glowBoost), 0, 220), packedOverlay);
            return;
        }
        // Heart disc just above the cone base. Its radius is 4.35, growing by 2.45 when open, and
        // its tilt wobbles on two slow clocks.
        float heartR = 4.35F + 2.45F * openFactor;
        float heartTiltX = 0.22F * (float) Math.sin(timeSec * 0.9);
        float heartTiltZ = 0.22F * (float) Math.cos(timeSec * 0.7);
        int heartAlpha = Mth.clamp(Math.round((138F + 95F * openFactor) * (0.65F + 0.35F * coreIntensity) * glowBoost), 0, 240);
        emitTiltedTexturedDisc(vc, pose, norm, CONE_Y_BASE + 0.25F, heartR,
            (float) (timeSec * (0.75 + openFactor * 1.4) % (Math.PI * 2.0)), heartTiltX, heartTiltZ, GLOW_GOLD, heartAlpha, packedOverlay);

        // The mid disc bobs ±2.4 around y 21.5 and spins the opposite way to the heart disc.
        float midY = 21.5F + (float) Math.sin(timeSec * 1.15) * 2.4F;
        float midR = 3.15F + 2.15F * openFactor;
        int midAlpha = Mth.clamp(Math.round((108F + 115F * openFactor) * glowBoost), 0, 235);
        emitTiltedTexturedDisc(vc, pose, norm, midY, midR,
            (float) (-timeSec * (1.05 + openFactor * 1.6) % (Math.PI * 2.0)), -0.26F, 0.18F, GLOW_WHITEGOLD, midAlpha, packedOverlay);

        // Past 6% open, two more discs appear at y 31.5 and 39.2, each growing from a small base
        // radius as openFactor rises.
        if (openFactor > 0.06F) {
            int wakeAlpha = Mth.clamp(Math.round(215F * openFactor * glowBoost), 0, 240);
            emitTiltedTexturedDisc(vc, pose, norm, 31.5F, 4.15F * openFactor + 0.80F,
                (float) (timeSec * 2.1 % (Math.PI * 2.0)), 0.30F, -0.22F, GLOW_GOLD, wakeAlpha, packedOverlay);
            emitTiltedTexturedDisc(vc, pose, norm, 39.2F, 2.85F * openFactor + 0.50F,
                (float) (-timeSec * 2.6 % (Math.PI * 2.0)), -0.22F, 0.28F, GLOW_EMERALD, Math.round(wakeAlpha * 0.85F), packedOverlay);
        }
    }

    /** Euler-tilted, radially textured additive disc emitted with the current BER pose. */
    private static void emitTiltedTexturedDisc(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                               float cy, float radius, float spinRad,
                                               float tiltX, float tiltZ, int[] col, int alpha,
                                               int overlay) {
        // Discs below alpha 6 are skipped.
        if (alpha < 6) return;
        float cs = Mth.cos(spinRad), ss = Mth.sin(spinRad);
        float ctx = Mth.cos(tiltX), stx = Mth.sin(tiltX);
        float ctz = Mth.cos(tiltZ), stz = Mth.sin(tiltZ);
        // Square of side 2 × radius in the XZ plane, spun about Y, then pitched about X and rolled
        // about Z. The full 0..1 UVs stretch the texture across the whole square.
        float[][] corners = {{ -radius, -radius }, { radius, -radius }, { radius, radius }, { -radius, radius }};
        float[][] uvs = {{0F,0F},{1F,0F},{1F,1F},{0F,1F}};
        float[] px = new float[4], py = new float[4], pz = new float[4];
        for (int i = 0; i < 4; i++) {
            // Spin about Y inside the horizontal plane.
            float lx = corners[i][0] * cs - corners[i][1] * ss;
            float lz = corners[i][0] * ss + corners[i][1] * cs;
            // Pitch
            float y1 = -lz * stx, z1 = lz * ctx;
            // Roll.
            float x2 = lx * ctz - y1 * stz, y2 = lx * stz + y1 * ctz;
            // Only y is offset by cy. The normal passed below stays (0, 1, 0) whatever the tilt.
            px[i] = x2; py[i] = cy + y2; pz[i] = z1;
        }
        putQuadUV(vc, pose, norm, px[0], py[0], pz[0], uvs[0][0], uvs[0][1],
            px[1], py[1], pz[1], uvs[1][0], uvs[1][1], px[2], py[2], pz[2], uvs[2][0], uvs[2][1],
            px[3], py[3], pz[3], uvs[3][0], uvs[3][1], col[0], col[1], col[2], alpha,
            0F, 1F, 0F, overlay);
    }

    /** Tri-plane blooms and star-cross flares at the core heart and at the tip. */
    private static void renderVolumetricStarlightBlooms(Matrix4f pose, Matrix3f norm, VertexConsumer vc,
                                                        int packedOverlay, double timeSec, float openFactor,
                                                        float coreIntensity, boolean isGui, float glowBoost) {
        // GUI blooms are drawn at 68% size.
        float guiMul = isGui ? 0.68F : 1.0F;
        // Breathing between 0.76 and 1.0 at 3.4 rad/s, applied to the heart bloom only.
        float breathe = 0.88F + 0.12F * (float) Math.sin(timeSec * 3.4);

        // Heart bloom at the base of the cone.
        float heartSize = (3.40F + 2.20F * openFactor) * breathe * guiMul;
        // Worked, idle outside the GUI: 165 × (0.65 + 0.35 × 0.44) ≈ 133 alpha, or 157 with the
        // shader boost.
        int heartAlpha = Mth.clamp(Math.round((165F + 75F * openFactor) * (0.65F + 0.35F * coreIntensity) * glowBoost), 0, 245);
        emitTriPlaneBloom(vc, pose, norm, CONE_Y_BASE + 0.25F, heartSize, GLOW_GOLD, heartAlpha, packedOverlay);
        // Flare streaks are 1.45 times the bloom size long and 22% of it thick.
        emitStarCrossFlare(vc, pose, norm, CONE_Y_BASE + 0.25F, heartSize * 1.45F, heartSize * 0.22F,
            (float) (timeSec * 0.55 % (Math.PI * 2.0)), GLOW_WHITEGOLD, heartAlpha, packedOverlay);

        // Tip bloom, spiking briefly near the end of each pulse cycle.
        float pulseCycle = (float) (timeSec * (0.58 + 0.42 * openFactor) % 1.0);
        // Uses the same clock as pulse 0 in renderTravelingPulsesAndMotes, so the spike fires
        // while that pulse's head crosses the last 16% of the cone. Worked: at cycle 0.92, (0.92 −
        // 0.84)/0.16 = 0.5 and the spike is sin(0.5π) = 1.
        float tipSpike = pulseCycle > 0.84F ? (float) Math.sin((pulseCycle - 0.84F) / 0.16F * PI) : 0.0F;
        // Idle tip size is 1.65, rising to 3.5 at the spike peak.
        float tipSize = (1.65F + 1.55F * openFactor + 1.85F * tipSpike) * guiMul;
        int tipAlpha = Mth.clamp(Math.round((135F + 95F * tipSpike + 65F * openFactor) * glowBoost), 0, 248);
        // The tip bloom sits at y 44.85, just above the cone tip at 44.5.
        emitTriPlaneBloom(vc, pose, norm, 44.85F, tipSize, GLOW_PUREWHITE, tipAlpha, packedOverlay);
        emitStarCrossFlare(vc, pose, norm, 44.85F, tipSize * 1.95F, tipSize * 0.18F,
            (float) (-timeSec * 0.9 % (Math.PI * 2.0)), GLOW_WHITEGOLD, tipAlpha, packedOverlay);
    }

    /** Three axis-aligned billboard cards; the glow texture produces a soft bloom. */
    private static void emitTriPlaneBloom(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                          float cy, float r, int[] col, int alpha, int overlay) {
        // Cards below alpha 6 are skipped.
        if (alpha < 6) return;
        // Card in the XY plane, facing Z.
        putQuadUV(vc, pose, norm, -r, cy - r, 0F, 0F, 0F, r, cy - r, 0F, 1F, 0F,
            r, cy + r, 0F, 1F, 1F, -r, cy + r, 0F, 0F, 1F,
            col[0], col[1], col[2], alpha, 0F, 0F, 1F, overlay);
        // Card in the ZY plane, facing X.
        putQuadUV(vc, pose, norm, 0F, cy - r, -r, 0F, 0F, 0F, cy - r, r, 1F, 0F,
            0F, cy + r, r, 1F, 1F, 0F, cy + r, -r, 0F, 1F,
            col[0], col[1], col[2], alpha, 1F, 0F, 0F, overlay);
        // Horizontal card in the XZ plane, facing up.
        putQuadUV(vc, pose, norm, -r, cy, -r, 0F, 0F, r, cy, -r, 1F, 0F,
            r, cy, r, 1F, 1F, -r, cy, r, 0F, 1F,
            col[0], col[1], col[2], alpha, 0F, 1F, 0F, overlay);
    }

    /** Crossed flare cards around a point on the axis, rotated by angleRad. */
    private static void emitStarCrossFlare(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                           float cy, float len, float wid, float angleRad,
                                           int[] col, int alpha, int overlay) {
        if (alpha < 6) return;
        // Both horizontal streak directions rotate with angleRad about the axis.
        float ca = Mth.cos(angleRad), sa = Mth.sin(angleRad);
        // Two long horizontal streaks at right angles and one vertical streak.
        putQuadUV(vc, pose, norm, -len * ca, cy - wid, -len * sa, 0F, 0F, len * ca, cy - wid, len * sa, 1F, 0F,
            len * ca, cy + wid, len * sa, 1F, 1F, -len * ca, cy + wid, -len * sa, 0F, 1F,
            col[0], col[1], col[2], alpha, -sa, 0F, ca, overlay);
        // The second streak runs along the perpendicular (sa, −ca).
        putQuadUV(vc, pose, norm, len * sa, cy - wid, -len * ca, 0F, 0F, -len * sa, cy - wid, len * ca, 1F, 0F,
            -len * sa, cy + wid, len * ca, 1F, 1F, len * sa, cy + wid, -len * ca, 0F, 1F,
            col[0], col[1], col[2], alpha, ca, 0F, sa, overlay);
        // Vertical streak 1.7 × len tall, with its thin side along the first streak's direction.
        putQuadUV(vc, pose, norm, -wid * ca, cy - len * 0.85F, -wid * sa, 0F, 0F, wid * ca, cy - len * 0.85F, wid * sa, 1F, 0F,
            wid * ca, cy + len * 0.85F, wid * sa, 1F, 1F, -wid * ca, cy + len * 0.85F, -wid * sa, 0F, 1F,
            col[0], col[1], col[2], alpha, -sa, 0F, ca, overlay);
    }

    /**
     * A mote is two crossed diamonds sharing one centre, each 2s wide and 5.2s tall, so it shows
     * from any horizontal angle.
     */
    private static void emitDiamondFeatherMote(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                               float cx, float cy, float cz, float s,
                                               int r, int g, int b, int a, int overlay) {
        // Two crossed vertical diamonds, taller than they are wide.
        float h = s * 2.6F;
        // Diamond in the XY plane.
        putQuadUV(vc, pose, norm,
            cx - s, cy, cz,  0.5F, 0.5F,  cx, cy + h, cz,  0.5F, 0.5F,
            cx + s, cy, cz,  0.5F, 0.5F,  cx, cy - h, cz,  0.5F, 0.5F,
            r, g, b, a, 0F, 0F, 1F, overlay);
        // Diamond in the ZY plane.
        putQuadUV(vc, pose, norm,
            cx, cy, cz - s,  0.5F, 0.5F,  cx, cy + h, cz,  0.5F, 0.5F,
            cx, cy, cz + s,  0.5F, 0.5F,  cx, cy - h, cz,  0.5F, 0.5F,
            r, g, b, a, 1F, 0F, 0F, overlay);
    }

    // ===========================================================================
    //  BAKED MESH SYSTEM — zero-allocation per-frame emit.
    //   Meshes are built once into primitive arrays (xyz/nrm/uv/rgba) + a material
    //   mode byte per quad.  Emitting applies the CURRENT PoseStack matrix live, so the
    //   shells can be moved/rotated each frame without rebuilding geometry.
    // ===========================================================================
    private static final class BakedMesh {
        /**
         * xyz, nrm, uv and rgba are parallel per-vertex arrays: vertex v starts at v*3, v*3, v*2
         * and v*4. Each four consecutive vertices form one quad.
         */
        final float[] xyz;   // 3 per vertex
        final float[] nrm;   // 3 per vertex
        final float[] uv;    // 2 per vertex
        final int[]   rgba;  // 4 per vertex
        final byte[]  mat;   // per-quad material mode
        /**
         * quadCount × 4 is the vertex count, and mat holds one entry per quad.
         */
        final int quadCount;
        BakedMesh(float[] xyz, float[] nrm, float[] uv, int[] rgba, byte[] mat, int quadCount) {
            this.xyz = xyz; this.nrm = nrm; this.uv = uv; this.rgba = rgba; this.mat = mat; this.quadCount = quadCount;
        }
    }

    /**
     * Metallic pass.  Per quad, the view-space normal drives an animated environment band,
     * two specular lobes and a fresnel term, plus the glint sweep at glintWaveY; each
     * material mixes these with its own diffuse scale and specular tint.
     */
    private static void emitMetallicBaked(BakedMesh mesh, Matrix4f pose, Matrix3f norm,
                                          VertexConsumer vc, int overlay,
                                          double timeSec, float glintWaveY, boolean isGui) {
        // The arrays are read directly and written straight to the consumer, with nothing
        // allocated per quad.
        final float[] xyz = mesh.xyz, nrm = mesh.nrm, uv = mesh.uv;
        final int[] rgba = mesh.rgba;
        final byte[] mats = mesh.mat;
        final int qCount = mesh.quadCount;

        // Normal matrix entries are cached once per mesh for the per-quad view-space normal.
        final float m00 = norm.m00(), m10 = norm.m10(), m20 = norm.m20();
        final float m01 = norm.m01(), m11 = norm.m11(), m21 = norm.m21();
        final float m02 = norm.m02(), m12 = norm.m12(), m22 = norm.m22();

        // The environment phase advances at 0.85 rad/s, wrapped in double.
        final float phase = (float) (timeSec * 0.85 % (Math.PI * 2.0));
        final float guiSpecScale = isGui ? 0.90F : 1.0F;

        // Shading is computed once per quad from its first vertex's normal. Every MeshBuilder quad
        // stores one normal for all four vertices, so this is the face normal.
        for (int q = 0; q < qCount; q++) {
            int vBase = q * 4;
            int p30 = vBase * 3;
            // Baked normal → view space.
            float nx = nrm[p30 + 0], ny = nrm[p30 + 1], nz = nrm[p30 + 2];
            float vnx = m00 * nx + m10 * ny + m20 * nz;
            float vny = m01 * nx + m11 * ny + m21 * nz;
            float vnz = m02 * nx + m12 * ny + m22 * nz;
            // The normal matrix need not keep unit length, so the result is renormalised; a
            // near-zero vector is left as it is.
            float vlen = Mth.sqrt(vnx * vnx + vny * vny + vnz * vnz);
            if (vlen > 1.0e-5f) { float inv = 1.0F / vlen; vnx *= inv; vny *= inv; vnz *= inv; }

            // Environment band that shifts with the normal and over time.
            float envCoord = vny * 3.80F + vnx * 2.50F + vnz * 1.40F + phase;
            // envBand lies in [0, 1], taken from a sine of a skewed mix of the normal's
            // components, so faces pointing differently pick up different bands.
            float envBand = 0.5F + 0.5F * Mth.sin(envCoord);
            float envSharp = envBand * envBand;

            // Two fixed specular lobes and a fresnel rim.
            float ndh1 = Math.max(0F, vnx * 0.28F + vny * 0.58F + vnz * 0.765F); float s1 = ndh1 * ndh1; s1 *= s1; s1 *= s1 * s1;
            // Lobe 1 raises a clamped N·H to the 12th power and lobe 2 to the 8th, with both
            // half-vectors fixed in view space. Worked: N·H of 0.9 gives 0.28 for lobe 1 and 0.43
            // for lobe 2.
            float ndh2 = Math.max(0F, -vnx * 0.50F + vny * 0.28F + vnz * 0.82F); float s2 = ndh2 * ndh2; s2 *= s2; s2 *= s2;
            // Fresnel is (1 − |nz|)³: 0 for faces pointing along view z, 1 for faces seen edge-on.
            float f0 = 1.0F - Mth.clamp(Math.abs(vnz), 0F, 1F); float fresnel = f0 * f0 * f0;

            // Gaussian glint band around glintWaveY, measured at the quad's first edge.
            float qy = (xyz[p30 + 1] + xyz[p30 + 7]) * 0.5F;
            // Height of the quad centre, averaged from vertex 0 and vertex 2 (opposite corners).
            // It is measured in baked model space, so a moved shell glints at its rest height.
            float dy = (qy - glintWaveY) * 0.20F;
            // Gaussian of the height difference in units of 5: 5 units away gives e^−1 ≈ 0.37, and
            // beyond 11 units it is cut to zero.
            float sweep = Math.abs(dy) < 2.2F ? (float) Math.exp(-dy * dy) : 0.0F;

            byte m = mats[q];
            float diffMul;
            float addR, addG, addB;
            // Each branch picks a diffuse multiplier and an additive specular colour. Each final
            // channel is base × diffMul + add, clamped to 0..255.
            switch (m) {
                case MAT_CORE_SOLAR -> {
                    // Mostly self-lit; only the glint adds a little warmth.
                    diffMul = 0.94F + 0.12F * envBand;
                    addR = 26F * sweep; addG = 22F * sweep; addB = 12F * sweep;
                }
                case MAT_GOLD -> {
                    // Worked: gold base red 236 at envBand 1 gives 236 × 1.06 ≈ 250 before any
                    // specular, so most highlights saturate red.
                    diffMul = 0.54F + 0.52F * envBand;
                    float sp = (0.85F * s1 + 0.38F * s2 + 0.50F * fresnel + 0.45F * sweep) * guiSpecScale;
                    addR = sp * 155F; addG = sp * 140F; addB = sp * 88F;
                }
                case MAT_ENAMEL_BLUE -> {
                    diffMul = 0.62F + 0.44F * envBand;
                    float sp = (1.05F * s1 + 0.35F * s2 + 0.58F * fresnel + 0.40F * sweep) * guiSpecScale;
                    addR = sp * 140F; addG = sp * 175F; addB = sp * 220F;
                }
                case MAT_TEXTURED_METAL -> {
                    // Textured metal keeps its specular quieter than the plain platinum.
                    diffMul = 0.74F + 0.30F * envSharp;
                    float sp = (0.48F * s1 + 0.22F * s2 + 0.34F * fresnel + 0.38F * sweep) * guiSpecScale;
                    addR = sp * 118F; addG = sp * 124F; addB = sp * 132F;
                }
                default -> { // platinum
                    diffMul = 0.56F + 0.48F * envSharp;
                    float sp = (0.88F * s1 + 0.38F * s2 + 0.54F * fresnel + 0.48F * sweep) * guiSpecScale;
                    addR = sp * 142F; addG = sp * 150F; addB = sp * 165F;
                }
            }

            // All four vertices share the shading values computed above; only their baked colours
            // and positions differ.
            for (int k = 0; k < 4; k++) {
                int vi = vBase + k;
                int p2 = vi * 2, p3 = vi * 3, p4 = vi * 4;
                int r = Mth.clamp(Math.round(rgba[p4] * diffMul + addR), 0, 255);
                int g = Mth.clamp(Math.round(rgba[p4 + 1] * diffMul + addG), 0, 255);
                int b = Mth.clamp(Math.round(rgba[p4 + 2] * diffMul + addB), 0, 255);
                // 15728880 is the packed full-bright light value, so the metal's brightness comes
                // from this shading, not from world light.
                vc.addVertex(pose, xyz[p3], xyz[p3 + 1], xyz[p3 + 2])
                    .setColor(r, g, b, rgba[p4 + 3])
                    .setUv(uv[p2], uv[p2 + 1])
                    .setOverlay(overlay)
                    .setLight(15728880)
                    .setNormal(norm.m00() * nrm[p3] + norm.m10() * nrm[p3 + 1] + norm.m20() * nrm[p3 + 2],
                        norm.m01() * nrm[p3] + norm.m11() * nrm[p3 + 1] + norm.m21() * nrm[p3 + 2],
                        norm.m02() * nrm[p3] + norm.m12() * nrm[p3 + 1] + norm.m22() * nrm[p3 + 2]);
            }
        }
    }

    /** Additive glow pass — baked colors with alpha scaled by alphaMul. */
    private static void emitAdditiveBaked(BakedMesh mesh, Matrix4f pose, Matrix3f norm,
                                          VertexConsumer vc, int overlay, float alphaMul) {
        // Unlike emitMetallicBaked, each vertex keeps its baked RGB, and no material, environment
        // or glint term is applied.
        final float[] xyz = mesh.xyz, nrm = mesh.nrm, uv = mesh.uv;
        final int[] rgba = mesh.rgba;
        final int vCount = mesh.quadCount * 4;
        for (int i = 0; i < vCount; i++) {
            int p2 = i * 2, p3 = i * 3, p4 = i * 4;
            // Worked: a baked alpha of 220 with seamAlpha 0.5 is emitted as 110.
            int a = Mth.clamp(Math.round(rgba[p4 + 3] * alphaMul), 0, 255);
            vc.addVertex(pose, xyz[p3], xyz[p3 + 1], xyz[p3 + 2])
                .setColor(rgba[p4], rgba[p4 + 1], rgba[p4 + 2], a)
                .setUv(uv[p2], uv[p2 + 1])
                .setOverlay(overlay)
                .setLight(15728880)
                .setNormal(norm.m00() * nrm[p3] + norm.m10() * nrm[p3 + 1] + norm.m20() * nrm[p3 + 2],
                    norm.m01() * nrm[p3] + norm.m11() * nrm[p3 + 1] + norm.m21() * nrm[p3 + 2],
                    norm.m02() * nrm[p3] + norm.m12() * nrm[p3 + 1] + norm.m22() * nrm[p3 + 2]);
        }
    }

    /**
     * Emits one quad with a single colour, one normal for all four corners and full-bright light.
     * It serves all geometry that is built each frame rather than baked.
     */
    private static void putQuadUV(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                  float x0, float y0, float z0, float u0, float v0,
                                  float x1, float y1, float z1, float u1, float v1,
                                  float x2, float y2, float z2, float u2, float v2,
                                  float x3, float y3, float z3, float u3, float v3,
                                  int r, int g, int b, int a,
                                  float nx, float ny, float nz, int overlay) {
        // Corners are written in argument order, so callers pass them around the quad's outline.
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, a).setUv(u0, v0).setOverlay(overlay).setLight(15728880)
            .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, a).setUv(u1, v1).setOverlay(overlay).setLight(15728880)
            .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, a).setUv(u2, v2).setOverlay(overlay).setLight(15728880)
            .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, a).setUv(u3, v3).setOverlay(overlay).setLight(15728880)
            .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
    }

    // ===========================================================================
    //  MESH BUILDER (float-array packed, baked-normal quads)
    // ===========================================================================
    private static final class MeshBuilder {
        /**
         * Boxed lists grow while building. bake turns them into primitive arrays so that per-frame
         * emission does not box values.
         */
        private final List<Float> xyz  = new ArrayList<>(4096);
        private final List<Float> nrm  = new ArrayList<>(4096);
        private final List<Float> uv   = new ArrayList<>(2732);
        private final List<Integer> rgba = new ArrayList<>(5120);
        private final List<Byte>   mat  = new ArrayList<>(1024);
        /**
         * Counts quads. Every add method pushes four vertices and one material before incrementing
         * it, which keeps all the arrays parallel.
         */
        private int quads = 0;

        /**
         * Untextured quad whose normal is computed from its geometry and flipped to agree
         * with the hint.  v0/v1 take colB, v2/v3 take colA.
         */
        void addQuadOutward(float x0, float y0, float z0, float x1, float y1, float z1,
                            float x2, float y2, float z2, float x3, float y3, float z3,
                            int[] colA, int[] colB, float hintNx, float hintNy, float hintNz, byte material) {
            // One face normal is computed and reused for all four vertices.
            float[] n = computeOutwardNormal(x0, y0, z0, x1, y1, z1, x2, y2, z2, hintNx, hintNy, hintNz);
            // The pushV order fixes the corner order stored in the mesh.
            pushV(x0, y0, z0, n[0], n[1], n[2], 0.5F, 0.5F, colB[0], colB[1], colB[2], 255);
            pushV(x1, y1, z1, n[0], n[1], n[2], 0.5F, 0.5F, colB[0], colB[1], colB[2], 255);
            pushV(x2, y2, z2, n[0], n[1], n[2], 0.5F, 0.5F, colA[0], colA[1], colA[2], 255);
            pushV(x3, y3, z3, n[0], n[1], n[2], 0.5F, 0.5F, colA[0], colA[1], colA[2], 255);
            mat.add(material);
            quads++;
        }

        /**
         * Textured quad with per-vertex UVs and a single tint; the normal is computed the
         * same way as in addQuadOutward.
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

        /** Glow quad with an explicit normal supplied by the caller. */
        void addRibbonGlow(float x0, float y0, float z0, float x1, float y1, float z1,
                           float x2, float y2, float z2, float x3, float y3, float z3,
                           int[] col, int alpha, float nx, float ny, float nz) {
            // The caller's normal is normalised here; the 1e-5 floor guards against a zero vector.
            float len = Math.max(1.0e-5F, Mth.sqrt(nx * nx + ny * ny + nz * nz));
            nx /= len; ny /= len; nz /= len;
            pushV(x0, y0, z0, nx, ny, nz, 0.5F, 0.5F, col[0], col[1], col[2], alpha);
            pushV(x1, y1, z1, nx, ny, nz, 0.5F, 0.5F, col[0], col[1], col[2], alpha);
            pushV(x2, y2, z2, nx, ny, nz, 0.5F, 0.5F, col[0], col[1], col[2], alpha);
            pushV(x3, y3, z3, nx, ny, nz, 0.5F, 0.5F, col[0], col[1], col[2], alpha);
            // A material is recorded to keep mat one entry per quad; additive emission never reads
            // it.
            mat.add(MAT_CORE_SOLAR);
            quads++;
        }

        /**
         * Diamond cross-section band along a sampled 3D curve: two outer faces meeting at
         * an outward spine and two inner faces meeting at an inward spine, so the ribbon
         * has thickness from any camera.
         */
        void addDiamondBladeRibbon3D(float[] px, float[] py, float[] pz,
                                     float[] halfW, float[] halfT, float vRepeat) {
            // All five arrays must have the same length n; fewer than two samples produce nothing.
            int n = px.length;
            if (n < 2) return;
            float[][] edgeL = new float[n][3];
            float[][] edgeR = new float[n][3];
            float[][] spineOut = new float[n][3]; // offset along the outward normal
            float[][] spineIn = new float[n][3];  // offset against the outward normal
            float[][] rDir = new float[n][3];
            float[][] bDir = new float[n][3];
            for (int i = 0; i < n; i++) {
                // Tangent by central difference, one-sided at the two ends.
                int iPrev = Math.max(0, i - 1), iNext = Math.min(n - 1, i + 1);
                float tx = px[iNext] - px[iPrev];
                float ty = py[iNext] - py[iPrev];
                float tz = pz[iNext] - pz[iPrev];
                float tl = Math.max(1.0e-5F, Mth.sqrt(tx * tx + ty * ty + tz * tz));
                tx /= tl; ty /= tl; tz /= tl;
                // Horizontal radial direction from the axis; the width axis is tangent x radial,
                // and the thickness normal is rebuilt from both and kept pointing outward.
                float rx = px[i], ry = 0F, rz = pz[i];
                // The radial direction is projected onto the horizontal plane. A point on the axis
                // falls back to +X.
                float rl = Mth.sqrt(rx * rx + rz * rz);
                if (rl < 1.0e-4F) { rx = 1F; rz = 0F; } else { rx /= rl; rz /= rl; }
                // b = tangent × radial is the width direction. If the tangent itself is radial, b
                // falls back to +Y.
                float bx = ty * rz - tz * ry, by = tz * rx - tx * rz, bz = tx * ry - ty * rx;
                float bl = Mth.sqrt(bx * bx + by * by + bz * bz);
                if (bl < 1.0e-4F) { bx = 0F; by = 1F; bz = 0F; } else { bx /= bl; by /= bl; bz /= bl; }
                // n = b × tangent is perpendicular to both and is then flipped to face away from
                // the axis.
                float nx = by * tz - bz * ty, ny = bz * tx - bx * tz, nz = bx * ty - by * tx;
                float nl = Math.max(1.0e-5F, Mth.sqrt(nx * nx + ny * ny + nz * nz));
                nx /= nl; ny /= nl; nz /= nl;
                if (nx * rx + ny * ry + nz * rz < 0.0F) { nx = -nx; ny = -ny; nz = -nz; }
                rDir[i][0] = nx; rDir[i][1] = ny; rDir[i][2] = nz;
                bDir[i][0] = bx; bDir[i][1] = by; bDir[i][2] = bz;
                float w = halfW[i], t = halfT[i];
                edgeL[i][0] = px[i] - bx * w; edgeL[i][1] = py[i] - by * w; edgeL[i][2] = pz[i] - bz * w;
                edgeR[i][0] = px[i] + bx * w; edgeR[i][1] = py[i] + by * w; edgeR[i][2] = pz[i] + bz * w;
                // The outer spine sticks out 1.55 × halfT and the inner spine 1.15 × halfT, so the
                // cross-section is a lopsided diamond with the taller ridge on the outside.
                spineOut[i][0] = px[i] + nx * t * 1.55F; spineOut[i][1] = py[i] + ny * t * 1.55F; spineOut[i][2] = pz[i] + nz * t * 1.55F;
                spineIn[i][0] = px[i] - nx * t * 1.15F; spineIn[i][1] = py[i] - ny * t * 1.15F; spineIn[i][2] = pz[i] - nz * t * 1.15F;
            }
            // Four faces per span: two outer faces with a white tint run from the edges to the
            // outer spine, and two inner celadon faces run from the edges to the inner spine.
            for (int i = 0; i < n - 1; i++) {
                // v spreads vRepeat texture lengths over the whole curve. u is 0 at the left edge,
                // 0.5 at the spine and 1 at the right edge.
                float v0 = (float) i / (n - 1) * vRepeat, v1 = (float) (i + 1) / (n - 1) * vRepeat;
                float nx = (rDir[i][0] + rDir[i + 1][0]) * 0.5F, ny = (rDir[i][1] + rDir[i + 1][1]) * 0.5F, nz = (rDir[i][2] + rDir[i + 1][2]) * 0.5F;
                float bx = (bDir[i][0] + bDir[i + 1][0]) * 0.5F, by = (bDir[i][1] + bDir[i + 1][1]) * 0.5F, bz = (bDir[i][2] + bDir[i + 1][2]) * 0.5F;
                // Hints mix the averaged outward normal with the width direction by 0.48, so each
                // outer face leans towards its own side.
                addTexturedQuadOutward(edgeL[i][0], edgeL[i][1], edgeL[i][2], 0.00F, v0, spineOut[i][0], spineOut[i][1], spineOut[i][2], 0.50F, v0, spineOut[i + 1][0], spineOut[i + 1][1], spineOut[i + 1][2], 0.50F, v1, edgeL[i + 1][0], edgeL[i + 1][1], edgeL[i + 1][2], 0.00F, v1, WHITE_PURE, nx - bx * 0.48F, ny - by * 0.48F, nz - bz * 0.48F, MAT_TEXTURED_METAL);
                addTexturedQuadOutward(spineOut[i][0], spineOut[i][1], spineOut[i][2], 0.50F, v0, edgeR[i][0], edgeR[i][1], edgeR[i][2], 1.00F, v0, edgeR[i + 1][0], edgeR[i + 1][1], edgeR[i + 1][2], 1.00F, v1, spineOut[i + 1][0], spineOut[i + 1][1], spineOut[i + 1][2], 0.50F, v1, WHITE_PURE, nx + bx * 0.48F, ny + by * 0.48F, nz + bz * 0.48F, MAT_TEXTURED_METAL);
                // Inner faces use the inverted normal with a 0.45 side mix.
                addTexturedQuadOutward(spineIn[i][0], spineIn[i][1], spineIn[i][2], 0.50F, v0, edgeL[i][0], edgeL[i][1], edgeL[i][2], 0.00F, v0, edgeL[i + 1][0], edgeL[i + 1][1], edgeL[i + 1][2], 0.00F, v1, spineIn[i + 1][0], spineIn[i + 1][1], spineIn[i + 1][2], 0.50F, v1, CELADON_CHROME, -nx - bx * 0.45F, -ny - by * 0.45F, -nz - bz * 0.45F, MAT_TEXTURED_METAL);
                addTexturedQuadOutward(edgeR[i][0], edgeR[i][1], edgeR[i][2], 1.00F, v0, spineIn[i][0], spineIn[i][1], spineIn[i][2], 0.50F, v0, spineIn[i + 1][0], spineIn[i + 1][1], spineIn[i + 1][2], 0.50F, v1, edgeR[i + 1][0], edgeR[i + 1][1], edgeR[i + 1][2], 1.00F, v1, CELADON_CHROME, -nx + bx * 0.45F, -ny + by * 0.45F, -nz + bz * 0.45F, MAT_TEXTURED_METAL);
            }
        }

        /**
         * Raised ring whose height waves around the circumference (lobes peaks), built as a
         * lower and an upper band meeting at the outer radius.
         */
        void addChevronRing(int segs, float yBase, float height, float vAmp, int lobes, float rIn, float rOut,
                            int[] colHi, int[] colLo, byte material) {
            // Each segment makes two quads: from the inner radius at the bottom out to the outer
            // radius at mid height, then back in to the inner radius at the top.
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs, a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                float am = (a0 + a1) * 0.5F;
                // Vertical wave: cos(angle × lobes) × vAmp shifts the whole band. For example,
                // lobes 2 and vAmp 0.28 lift it 0.28 at 0° and 180° and lower it 0.28 at 90° and
                // 270°.
                float yOff0 = vAmp * Mth.cos(a0 * lobes), yOff1 = vAmp * Mth.cos(a1 * lobes);
                float y0Bot = yBase + yOff0, y1Bot = yBase + yOff1;
                float y0Mid = y0Bot + height * 0.5F, y1Mid = y1Bot + height * 0.5F;
                float y0Top = y0Bot + height, y1Top = y1Bot + height;
                float cm = Mth.cos(am), sm = Mth.sin(am);
                // The lower face's hint tilts down by 0.35 and the upper face's tilts up, so the
                // two faces shade like a ridge.
                addQuadOutward(c0 * rIn, y0Bot, s0 * rIn, c1 * rIn, y1Bot, s1 * rIn,
                    c1 * rOut, y1Mid, s1 * rOut, c0 * rOut, y0Mid, s0 * rOut,
                    colHi, colLo, cm, -0.35F, sm, material);
                addQuadOutward(c0 * rOut, y0Mid, s0 * rOut, c1 * rOut, y1Mid, s1 * rOut,
                    c1 * rIn, y1Top, s1 * rIn, c0 * rIn, y0Top, s0 * rIn,
                    colHi, colLo, cm, 0.35F, sm, material);
            }
        }

        /** One segment of a helix inlay strip between two angle/height/radius samples. */
        void addHelixInlayStrip(float a0, float y0, float r0, float a1, float y1, float r1,
                                float halfAng, int[] colHi, int[] colLo, byte material) {
            // The strip is 2 × halfAng wide in angle and runs from radius r0 to r1 between the two
            // samples.
            float am = (a0 + a1) * 0.5F;
            addQuadOutward(Mth.cos(a0 - halfAng) * r0, y0, Mth.sin(a0 - halfAng) * r0,
                Mth.cos(a0 + halfAng) * r0, y0, Mth.sin(a0 + halfAng) * r0,
                Mth.cos(a1 + halfAng) * r1, y1, Mth.sin(a1 + halfAng) * r1,
                Mth.cos(a1 - halfAng) * r1, y1, Mth.sin(a1 - halfAng) * r1,
                colHi, colLo, Mth.cos(am), 0F, Mth.sin(am), material);
        }

        /** Lateral frustum band between two radii, local-normals approximate outward. */
        void addFrustum(int segs, float y0, float r0, float y1, float r1,
                        int[] colTop, int[] colBot, byte material) {
            // The bottom edge at y0 gets colBot and the top edge colTop, because addQuadOutward
            // colours v0 and v1 with its second colour.
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs, a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                float am = (a0 + a1) * 0.5F;
                addQuadOutward(c0 * r0, y0, s0 * r0, c1 * r0, y0, s1 * r0,
                    c1 * r1, y1, s1 * r1, c0 * r1, y1, s0 * r1,
                    colTop, colBot, Mth.cos(am), 0.08F, Mth.sin(am), material);
            }
        }

        /** Glow frustum band with radial normals tilted slightly upward. */
        void addCylinderGlow(int segs, float y0, float y1, float r0, float r1, int[] col, int alpha) {
            // Same layout as addFrustum but with a fixed normal per segment and the given alpha;
            // it is called only while building the additive core glow.
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs, a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 =Mth.cos(a1), s1 = Mth.sin(a1);
                float am = (a0 + a1) * 0.5F;
                addRibbonGlow(c0 * r0, y0, s0 * r0, c1 * r0, y0, s1 * r0,
                    c1 * r1, y1, s1 * r1, c0 * r1, y1, s0 * r1, col, alpha, Mth.cos(am), 0.05F, Mth.sin(am));
            }
        }

        /** Beveled ring = lower frustum widening to rOut + upper frustum narrowing back to rIn. */
        void addBeveledRing(int segs, float y0, float y1, float rIn, float rOut,
                            int[] colHi, int[] colLo, byte material) {
            // Example: y −7.68 to −7.48 with rIn 0.58 and rOut 0.76 swells to 0.76 at y −7.58.
            float ym = (y0 + y1) * 0.5F;
            addFrustum(segs, y0, rIn, ym, rOut, colHi, colLo, material);
            addFrustum(segs, ym, rOut, y1, rIn, colHi, colLo, material);
        }

        /** Face normal from the first triangle, falling back to the hint if degenerate, flipped to agree with the hint. */
        private static float[] computeOutwardNormal(float x0, float y0, float z0,
                                                    float x1, float y1, float z1,
                                                    float x2, float y2, float z2,
                                                    float hintNx, float hintNy, float hintNz) {
            // Cross product of the first two edges from vertex 0; the quad's fourth corner is not
            // used.
            float e1x = x1 - x0, e1y = y1 - y0, e1z = z1 - z0;
            float e2x = x2 - x0, e2y = y2 - y0, e2z = z2 - z0;
            float nx = e1y * e2z - e1z * e2y;
            float ny = e1z * e2x - e1x * e2z;
            float nz = e1x * e2y - e1y * e2x;
            float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
            // A degenerate triangle, with cross length below 1e-5, takes the hint as its normal.
            if (len < 1.0e-5F) { nx = hintNx; ny = hintNy; nz = hintNz; len = Math.max(1.0e-5F, Mth.sqrt(nx * nx + ny * ny + nz * nz)); }
            nx /= len; ny /= len; nz /= len;
            // Flipping to match the hint means the vertex winding never decides which way the
            // normal points.
            if (nx * hintNx + ny * hintNy + nz * hintNz < 0) { nx = -nx; ny = -ny; nz = -nz; }
            return new float[]{nx, ny, nz};
        }

        private void pushV(float x, float y, float z, float nx, float ny, float nz,
                           float u, float v, int r, int g, int b, int a) {
            xyz.add(x); xyz.add(y); xyz.add(z);
            nrm.add(nx); nrm.add(ny); nrm.add(nz);
            uv.add(u); uv.add(v);
            rgba.add(r); rgba.add(g); rgba.add(b); rgba.add(a);
        }

        /**
         * Copies each list into a primitive array and passes quads along as quadCount.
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

    // ===========================================================================
    //  Cast pitch keyframes (seconds since cast start → lance pitch in degrees).
    // ===========================================================================
    private static final double[] CAST_PITCH_TIMES =
        {0.00, 1.55, 3.35, 4.48, 4.92, 6.55, 10.65, 14.80, 17.90, 20.90, 22.15, 22.92, 31.20, 34.45, 36.88};
    /**
     * Paired tables of 15 keyframes: time in seconds and pitch in degrees. The first and last
     * pitch, −13°, equal the idle third-person pitch, so a cast starts in the idle pose and
     * returns to it at 36.88 s.
     */
    private static final float[] CAST_PITCH_DEGS =
        {-13.0F, 58.0F, 24.0F, 10.0F, -1.0F, -10.0F, -40.0F, -50.0F, -54.0F, -50.0F, -46.0F, -63.0F, -34.0F, 60.0F, -13.0F};

    /**
     * Leaves the sampling of the pitch at time t to HumanoidRigHelper.sampleScalarSpline with
     * these two tables.
     */
    private static float computeCastLancePitchDeg(double t) {
        return HumanoidRigHelper.sampleScalarSpline(CAST_PITCH_TIMES, CAST_PITCH_DEGS, t);
    }

    /**
     * Quintic smootherstep of t across [a, b]: x is clamped to [0, 1], then 6x⁵ − 15x⁴ + 10x³. An
     * empty or reversed range returns 1. Worked: x = 0.25 gives about 0.10.
     */
    private static float smoother(double t, double a, double b) {
        if (b <= a) return 1.0F;
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * x * (x * (x * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Cubic smoothstep 3x² − 2x³ over [a, b], with the same clamping and the same rule for an
     * empty range. Worked: x = 0.25 gives 0.156.
     */
    private static float smooth(double t, double a, double b) {
        if (b <= a) return 1.0F;
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3.0F - 2.0F * x);
    }

}
