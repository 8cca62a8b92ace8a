/*
 * Draws a held or displayed item from geometry built in code rather than from a model file: a cage
 * with a cube floating inside it, or a long-shafted crescent scythe once
 * RhongomyniadItem.isStage1Released reports true for the stack. renderByItem first decides whether
 * to draw at all, then lazily builds six shared BakedMesh objects through MeshBuilder, then
 * applies a per-context transform and streams each mesh through emitBaked into a cutout buffer and
 * a second glow buffer. Animation phases come from wall-clock seconds, so bob, sway and pulse run
 * the same whatever the tick rate. Each vertex samples one fixed UV on a single texture, so
 * per-vertex RGBA from the palette arrays decides the look.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.RhongomyniadItem;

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
 * Only renderByItem is overridden; the dispatcher and model set go straight to the parent
 * constructor and nothing else from the parent is touched here.
 */
public final class RhongomyniadItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Every vertex uses UV (0.5, 0.5) on this texture, so the one sampled texel is tinted by the
     * vertex colour; changing this path changes the colour of every shape at once.
     */
    private static final ResourceLocation WHITE_TEX = ResourceLocation.fromNamespaceAndPath(
            "mod_47ef859b", "textures/misc/ea_white_pixel.png");
    /**
     * A full turn in radians, divided by a segment count in every ring, cap, frustum and tube
     * builder to step around a circle.
     */
    private static final float PI2 = (float) (Math.PI * 2.0);

    // add-qualia_birdcage palette
    private static final int[] IRON_DARK = {44, 42, 48};
    /**
     * Each palette entry is an {r, g, b} triple in 0..255 read by index 0..2 in quad4, with alpha
     * supplied separately per shape, so entries need at least three elements.
     */
    private static final int[] IRON_MID = {76, 74, 82};
    private static final int[] BRONZE_DARK = {112, 86, 42};
    private static final int[] GOLD_DEEP = {174, 134, 52};
    private static final int[] GOLD_CHAMPAGNE = {234, 206, 126};
    private static final int[] GOLD_BRIGHT = {255, 238, 166};
    private static final int[] ROYAL_NAVY = {20, 42, 108};
    private static final int[] ROYAL_BLUE = {36, 76, 174};
    private static final int[] ROYAL_LIGHT = {68, 118, 224};
    private static final int[] STEEL_SILVER = {214, 226, 240};
    private static final int[] PLATINUM_EDGE = {246, 250, 255};
    private static final int[] GRIP_DARK = {30, 34, 46};

    // grim reaper palette
    private static final int[] REAPER_CYAN = {96, 228, 255};
    /**
     * These colours are also used by the cage halo rings and the cube eyes, not only by the
     * scythe, so editing them recolours both forms.
     */
    private static final int[] REAPER_WHITE = {214, 250, 255};
    private static final int[] EYE_GOLD = {255, 222, 96};

    /**
     * Two meshes per part, a solid one drawn through the cutout type and a glow one drawn through
     * the aura type. They are written only inside ensureMeshes and never reset, so once built they
     * are reused by every later render.
     */
    private static volatile BakedMesh cageSolidMesh;
    private static volatile BakedMesh cageGlowMesh;
    private static volatile BakedMesh cubeSolidMesh;
    private static volatile BakedMesh cubeGlowMesh;
    private static volatile BakedMesh scytheSolidMesh;
    private static volatile BakedMesh scytheGlowMesh;

    /**
     * Double-checked lazy build: once both solid meshes are non-null the lock is skipped entirely.
     * Meshes are built in two groups, cage plus cube and scythe, and each group's null check
     * guards all of its members, so a new mesh field must join one of the groups to be built.
     */
    private static void ensureMeshes() {
        if (cageSolidMesh != null && scytheSolidMesh != null) {
            return;
        }
        // The re-checks inside the lock stop a group from being built twice when two threads both
        // pass the fast-path test.
        synchronized (RhongomyniadItemRenderer.class) {
            if (cageSolidMesh == null) {
                cageSolidMesh = buildBirdcageSolidMesh();
                cageGlowMesh = buildBirdcageGlowMesh();
                cubeSolidMesh = buildAddCubeSolidMesh();
                cubeGlowMesh = buildAddCubeGlowMesh();
            }
            if (scytheSolidMesh == null) {
                scytheSolidMesh = buildGrimReaperSolidMesh();
                scytheGlowMesh = buildGrimReaperGlowMesh();
            }
        }
    }

    /**
     * Pure pass-through; the renderer keeps no per-instance state, everything it needs is static.
     */
    public RhongomyniadItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * Order matters: the hide test runs first so a hidden frame does no mesh work, meshes must
     * exist before either render path reads the static fields, and the incoming packedLight is not
     * used because both paths pass a fixed light value of their own.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Returning here draws nothing at all for this context, including glow and wisps.
        if (shouldHideDuringCinematic(displayContext)) {
            return;
        }

        ensureMeshes();

        // Kept as a double: epoch milliseconds over 1000 are far beyond the range where float
        // still resolves fractions of a second, so a float would make the sine phases step
        // visibly.
        double timeSec = System.currentTimeMillis() / 1000.0;
        // The stack decides the form; the same stack switches between cage and scythe with no
        // transition frames.
        if (RhongomyniadItem.isStage1Released(stack)) {
            renderGrimReaper(displayContext, poseStack, buffer, packedOverlay, timeSec);
        } else {
            renderAddBirdcage(displayContext, poseStack, buffer, packedOverlay, timeSec);
        }
    }

    /**
     * Draws four passes in order: solid cage, solid cube under its own nested pose, glow cage,
     * glow cube. The cube transform has to be applied twice because it is popped after the solid
     * pass so the cage glow can use the cage-only frame.
     */
    private static void renderAddBirdcage(ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
            int packedOverlay, double timeSec) {
        boolean isGui = context == ItemDisplayContext.GUI;
        // Pulse swings 0.56..1.0; with the GUI damping of 0.78 the cage glow scale in an inventory
        // slot ranges about 0.44..0.78, so glow alpha 170 becomes roughly 74..132 there.
        float pulse = 0.78f + 0.22f * (float) Math.sin(timeSec * 2.5);
        float guiDamp = isGui ? 0.78f : 1f;

        poseStack.pushPose();
        applyBirdcageTransform(poseStack, context, timeSec);

        // The cage and the cube share this one solid buffer, which is why the cube is emitted
        // before the glow buffer is requested.
        VertexConsumer solidVc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE_TEX));
        // An alphaScale of 1 keeps each baked alpha exactly, and additive false keeps emitBaked
        // from premultiplying colour into alpha for the solid geometry.
        emitBaked(cageSolidMesh, poseStack.last().pose(), poseStack.last().normal(),
                solidVc, 15728880, packedOverlay, 1f, false);

        // Floating cube with gentle bob + sway.
        poseStack.pushPose();
        // Bob is in mesh units before the transform's scale: 0.42 units at third-person scale
        // 0.048 is about 0.02 blocks, and the GUI uses a smaller, slower bob so the icon stays
        // steadier.
        float bob = isGui ? (float) Math.sin(timeSec * 2.2) * 0.24f : (float) Math.sin(timeSec * 2.6) * 0.42f;
        float swayYaw = isGui ? (float) Math.sin(timeSec * 1.3) * 10.0f : (float) Math.sin(timeSec * 1.55) * 16.0f;
        float swayPitch = (float) Math.cos(timeSec * 1.8) * 4.5f;
        // The cube centre sits 0.35 below the mesh origin; with half-extent about 2.4 and bob of
        // 0.42 it moves between roughly -3.2 and 2.5, clear of the floor cap at -5.85 and the
        // opening hoop at 4.45, and its corners stay inside the bar radius of 4.46.
        poseStack.translate(0.0, -0.35 + bob, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(swayYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(swayPitch));
        // Written to the same solid buffer as the cage but with the nested pose, so the cube alone
        // bobs and sways.
        emitBaked(cubeSolidMesh, poseStack.last().pose(), poseStack.last().normal(),
                solidVc, 15728880, packedOverlay, 1f, false);
        // Restores the cage frame for the cage glow that follows.
        poseStack.popPose();

        // Glow for both cage and cube goes through a render type supplied by EaSwordItemRenderer
        // and is drawn after all solid geometry.
        VertexConsumer glowVc = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        // additive true lets emitBaked premultiply colour when ShaderCompatRenderTypes reports a
        // shader pack as active.
        emitBaked(cageGlowMesh, poseStack.last().pose(), poseStack.last().normal(),
                glowVc, 15728880, packedOverlay, pulse * guiDamp, true);

        // Must repeat exactly the translation and rotations of the solid cube pass so the eye glow
        // lines up on the cube face; changing one without the other makes the glow drift off the
        // mesh.
        poseStack.pushPose();
        poseStack.translate(0.0, -0.35 + bob, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(swayYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(swayPitch));
        // The cube glow pulses on its own faster phase, 0.68..1.0 before GUI damping, independent
        // of the cage pulse.
        emitBaked(cubeGlowMesh, poseStack.last().pose(), poseStack.last().normal(),
                glowVc, 15728880, packedOverlay, (0.84f + 0.16f * (float) Math.sin(timeSec * 3.8)) * guiDamp, true);
        poseStack.popPose();

        // Balances the push made before applyBirdcageTransform so the caller's stack depth is
        // unchanged.
        poseStack.popPose();
    }

    /**
     * Same layout as the cage path but with no nested transforms, so the pose and normal matrices
     * are read once and shared by the solid mesh, the glow mesh and the wisps.
     */
    private static void renderGrimReaper(ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
            int packedOverlay, double timeSec) {
        boolean isGui = context == ItemDisplayContext.GUI;
        // Pulse ranges 0.6..1.0 here, slightly narrower and faster than the cage glow.
        float pulse = 0.80f + 0.20f * (float) Math.sin(timeSec * 3.0);
        float guiDamp = isGui ? 0.78f : 1f;

        poseStack.pushPose();
        applyScytheTransform(poseStack, context, timeSec);

        // These matrices stay valid until the matching popPose; the wisp pass relies on them being
        // the same frame as the blade mesh.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f norm = poseStack.last().normal();

        // The texture and render type match the cage solid pass, so both forms batch into the same
        // cutout buffer.
        VertexConsumer solidVc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE_TEX));
        emitBaked(scytheSolidMesh, pose, norm, solidVc, 15728880, packedOverlay, 1f, false);

        VertexConsumer glowVc = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        emitBaked(scytheGlowMesh, pose, norm, glowVc, 15728880, packedOverlay, pulse * guiDamp, true);

        // Wisps are drawn into the glow buffer but through emitQuad, which writes vertices via
        // ShaderCompatRenderTypes rather than through emitBaked.
        renderReaperWisps(pose, norm, glowVc, packedOverlay, timeSec, isGui);

        poseStack.popPose();
    }

    /**
     * Returns true only for hand contexts whose entity has a cast from ClientRhongomyniadState
     * running at least 3.5 seconds; for example elapsed 3.2 still draws and 3.5 hides. GUI,
     * ground, fixed, head and none contexts are never hidden by this test.
     */
    private static boolean shouldHideDuringCinematic(ItemDisplayContext displayContext) {
        if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            // Third-person rendering asks ExcaliburPose for the entity being drawn and falls back
            // to EaSwordSpinState when that yields null.
            LivingEntity holder = ExcaliburPose.renderingEntity();
            if (holder == null) {
                holder = EaSwordSpinState.currentRenderedEntity();
            }
            // When neither source names an entity the method falls through to false and the item
            // is drawn.
            if (holder != null) {
                ClientRhongomyniadState.CastInstance cast = ClientRhongomyniadState.getCast(holder.getUUID());
                return cast != null && cast.getElapsedSeconds() >= 3.5;
            }
        } else if (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // First-person contexts use the client's own player directly, since no render-time
            // holder lookup is used for them.
            LivingEntity local = Minecraft.getInstance().player;
            if (local != null) {
                // No cast, or a null player, means the item is drawn.
                ClientRhongomyniadState.CastInstance cast = ClientRhongomyniadState.getCast(local.getUUID());
                return cast != null && cast.getElapsedSeconds() >= 3.5;
            }
        }
        return false;
    }

    /**
     * Each case centres on the item space pivot, shrinks mesh units to block units, orients the
     * model and then shifts it in scaled mesh units. The cage mesh spans about y -9.65 to 12.8,
     * 22.45 units, so at GUI scale 0.044 it is about 0.99 blocks tall, and the final -1.4 shift
     * brings its vertical midpoint of 1.575 down near the pivot.
     */
    private static void applyBirdcageTransform(PoseStack poseStack, ItemDisplayContext context, double timeSec) {
        // Swing is at most 2.5 degrees; left-hand cases negate it so the sway mirrors, and third
        // person multiplies it by 1.2 for about 3 degrees.
        float swing = (float) Math.sin(timeSec * 1.9) * 2.5f;
        switch (context) {
            case GUI -> {
                poseStack.translate(0.5, 0.48, 0.5);
                poseStack.scale(0.044f, 0.044f, 0.044f);
                poseStack.mulPose(Axis.XP.rotationDegrees(14f));
                poseStack.mulPose(Axis.YP.rotationDegrees(-24f));
                poseStack.translate(0.0, -1.4, 0.0);
            }
            case FIXED -> {
                poseStack.translate(0.5, 0.48, 0.5);
                poseStack.scale(0.048f, 0.048f, 0.048f);
                poseStack.mulPose(Axis.YP.rotationDegrees(-20f));
                poseStack.translate(0.0, -1.4, 0.0);
            }
            case GROUND -> {
                poseStack.translate(0.5, 0.55, 0.5);
                poseStack.scale(0.045f, 0.045f, 0.045f);
                poseStack.translate(0.0, -1.2, 0.0);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.translate(0.58, 0.52, 0.46);
                poseStack.scale(0.042f, 0.042f, 0.042f);
                poseStack.mulPose(Axis.YP.rotationDegrees(-145f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(swing));
                // In first person the cage hangs 8.5 mesh units below the hand point, about 0.36
                // blocks at scale 0.042, since the Y rotation and small Z swing barely change the
                // vertical.
                poseStack.translate(0.0, -8.5, 0.0);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.translate(0.42, 0.52, 0.46);
                poseStack.scale(0.042f, 0.042f, 0.042f);
                poseStack.mulPose(Axis.YP.rotationDegrees(145f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-swing));
                poseStack.translate(0.0, -8.5, 0.0);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.translate(0.5, 0.42, 0.54);
                poseStack.scale(0.048f, 0.048f, 0.048f);
                // The 72 degree pitch tilts the cage's long axis, so the later -10.8 shift runs
                // along the tilted axis rather than straight down.
                poseStack.mulPose(Axis.XP.rotationDegrees(72f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(swing * 1.2f));
                poseStack.translate(0.0, -10.8, 0.0);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.5, 0.42, 0.54);
                poseStack.scale(0.048f, 0.048f, 0.048f);
                poseStack.mulPose(Axis.XP.rotationDegrees(72f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-swing * 1.2f));
                poseStack.translate(0.0, -10.8, 0.0);
            }
            // Only centring and scaling, with no offset, so the mesh origin sits on the pivot.
            case HEAD, NONE -> {
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.scale(0.045f, 0.045f, 0.045f);
            }
            // Any context not listed gets no transform at all, so the mesh would be drawn at one
            // block per mesh unit.
            default -> {
            }
        }
    }

    /**
     * Same scheme as the cage transform with smaller scales because the scythe is taller: it spans
     * about y -11.8 to 26.25, 38 units, which at GUI scale 0.028 is about 1.07 blocks. The final
     * translate moves the mesh so the region around the grip rather than the pommel sits near the
     * pivot.
     */
    private static void applyScytheTransform(PoseStack poseStack, ItemDisplayContext context, double timeSec) {
        switch (context) {
            case GUI -> {
                poseStack.translate(0.44, 0.49, 0.50);
                poseStack.scale(0.028f, 0.028f, 0.028f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-24f));
                poseStack.mulPose(Axis.XP.rotationDegrees(14f));
                poseStack.mulPose(Axis.YP.rotationDegrees(18f));
                poseStack.translate(-4.6, -7.8, 0.0);
            }
            case FIXED -> {
                poseStack.translate(0.45, 0.50, 0.50);
                poseStack.scale(0.031f, 0.031f, 0.031f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-22f));
                poseStack.mulPose(Axis.YP.rotationDegrees(16f));
                poseStack.translate(-4.4, -7.8, 0.0);
            }
            case GROUND -> {
                poseStack.translate(0.50, 0.56, 0.50);
                poseStack.scale(0.032f, 0.032f, 0.032f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-26f));
                poseStack.translate(-4.0, -7.5, 0.0);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                // The first-person scythe sits lower than the cage (0.16 versus 0.52) and only
                // shifts 2.5 units down, because its grip is much closer to the mesh origin.
                poseStack.translate(0.58, 0.16, 0.36);
                poseStack.scale(0.044f, 0.044f, 0.044f);
                poseStack.mulPose(Axis.YP.rotationDegrees(84f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-18f));
                poseStack.mulPose(Axis.XP.rotationDegrees(10f));
                poseStack.translate(0.0, -2.5, 0.0);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.translate(0.42, 0.16, 0.36);
                poseStack.scale(0.044f, 0.044f, 0.044f);
                poseStack.mulPose(Axis.YP.rotationDegrees(96f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-18f));
                poseStack.mulPose(Axis.XP.rotationDegrees(-10f));
                poseStack.translate(0.0, -2.5, 0.0);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                // Third-person left and right cases are identical, so unlike the cage the scythe
                // is not mirrored between hands.
                poseStack.translate(0.5, 0.375, 0.50);
                poseStack.scale(0.078f, 0.078f, 0.078f);
                poseStack.mulPose(Axis.YP.rotationDegrees(90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-12f));
                poseStack.translate(0.0, -1.5, 0.0);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.5, 0.375, 0.50);
                poseStack.scale(0.078f, 0.078f, 0.078f);
                poseStack.mulPose(Axis.YP.rotationDegrees(90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-12f));
                poseStack.translate(0.0, -1.5, 0.0);
            }
            // Unlike the cage, head and none still get an offset so the scythe's grip lands near
            // the pivot.
            case HEAD, NONE -> {
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.scale(0.032f, 0.032f, 0.032f);
                poseStack.translate(-4.0, -7.5, 0.0);
            }
            default -> {
            }
        }
    }

    /**
     * add-qualia_birdcage: bent ring + dome + bottom opening + handle — solid gold/iron.
     */
    private static BakedMesh buildBirdcageSolidMesh() {
        // The parts are stacked top to bottom along Y around the axis x = z = 0: carrying loop,
        // neck, dome ribs, opening hoop, bars, lower bowl and handle.
        MeshBuilder mb = new MeshBuilder();

        // Top loop ring (curved tube)
        int ringSegs = 14;
        // The loop lies in the XY plane at z = 0 and is approximated by 14 straight tube pieces of
        // 6 sides each, 84 quads in all, around a centre 11.45 up with radius 1.15.
        float loopCenterY = 11.45f;
        float loopR = 1.15f;
        float tubeR = 0.20f;
        for (int i = 0; i < ringSegs; i++) {
            float a0 = i * PI2 / ringSegs;
            float a1 = (i + 1) * PI2 / ringSegs;
            float x0 = Mth.cos(a0) * loopR;
            float y0 = loopCenterY + Mth.sin(a0) * loopR;
            float x1 = Mth.cos(a1) * loopR;
            float y1 = loopCenterY + Mth.sin(a1) * loopR;
            mb.addTubeSegment(x0, y0, 0f, x1, y1, 0f, tubeR, 6, GOLD_CHAMPAGNE, GOLD_DEEP);
        }
        // Here y0 is above y1, so addFrustum's quads wind the other way and their normals point
        // toward the axis.
        mb.addFrustum(10, 10.35f, 0.22f, 9.65f, 0.65f, GOLD_BRIGHT, GOLD_CHAMPAGNE);
        mb.addBeveledRing(10, 9.35f, 9.75f, 0.55f, 0.92f, GOLD_CHAMPAGNE, GOLD_DEEP);

        // Mouth neck with gold rim
        mb.addFrustum(10, 8.65f, 1.38f, 9.35f, 0.68f, IRON_MID, IRON_DARK);
        mb.addBeveledRing(12, 8.35f, 8.75f, 1.25f, 1.56f, GOLD_CHAMPAGNE, BRONZE_DARK);

        // Dome — open squashed shell (wireframe, not a closed ball)
        int domeSteps = 6;
        // Eight ribs at 45 degree steps offset by 22.5 degrees, each made of 6 tube pieces. Radius
        // follows t to the power 0.68 so it grows quickly near the top: at t = 0.5 the factor is
        // about 0.624, giving radius 1.35 + 3.13 × 0.624 ≈ 3.30 at height 6.75.
        for (int b = 0; b < 8; b++) {
            float ang = b * 0.7853982f + 0.3926991f;
            float ca = Mth.cos(ang);
            float sa = Mth.sin(ang);
            for (int s = 0; s < domeSteps; s++) {
                float t0 = (float) s / domeSteps;
                float t1 = (float) (s + 1) / domeSteps;
                float r0 = Mth.lerp((float) Math.pow(t0, 0.68), 1.35f, 4.48f);
                float r1 = Mth.lerp((float) Math.pow(t1, 0.68), 1.35f, 4.48f);
                float y0 = Mth.lerp(t0, 8.55f, 4.95f);
                float y1 = Mth.lerp(t1, 8.55f, 4.95f);
                // Even ribs are gold and odd ribs iron, alternating around the dome.
                int[] colA = (b % 2 == 0) ? GOLD_DEEP : IRON_MID;
                int[] colB = (b % 2 == 0) ? BRONZE_DARK : IRON_DARK;
                mb.addTubeSegment(ca * r0, y0, sa * r0, ca * r1, y1, sa * r1, 0.16f, 6, colA, colB);
            }
        }

        // Widened base — big open gold hoop
        mb.addBeveledRing(16, 4.45f, 5.10f, 4.28f, 4.78f, GOLD_CHAMPAGNE, BRONZE_DARK);
        // Inner darkness of the opening (band, not disk)
        mb.addFrustum(16, 4.25f, 4.42f, 4.5f, 4.55f, IRON_DARK, IRON_MID);

        // Gem studs around the opening
        for (int i = 0; i < 8; i++) {
            // Eight studs at radius 4.72, 0.6 wide, sitting on the hoop whose peak radius is 4.78
            // and whose band spans y 4.45..5.10.
            float ang = i * (PI2 / 8f);
            float cx = Mth.cos(ang) * 4.72f;
            float cz = Mth.sin(ang) * 4.72f;
            mb.addBox(cx - 0.30f, 4.52f, cz - 0.30f, cx + 0.30f, 5.02f, cz + 0.30f, ROYAL_BLUE, ROYAL_NAVY);
        }

        // Vertical bars — hollow open cage wall (sparse, see-through)
        for (int b = 0; b < 8; b++) {
            // Bars use the same eight angles as the dome ribs and almost the same radius (4.46
            // versus 4.48), so each bar continues a rib straight down from the opening to the
            // bowl.
            float ang = b * 0.7853982f + 0.3926991f;
            float ca = Mth.cos(ang);
            float sa = Mth.sin(ang);
            int[] barTop = (b % 2 == 0) ? GOLD_DEEP : IRON_MID;
            int[] barBot = (b % 2 == 0) ? BRONZE_DARK : IRON_DARK;
            // A vertical segment makes addTubeSegment take its near-vertical branch and build its
            // cross-section from the X reference axis.
            mb.addTubeSegment(ca * 4.46f, 4.55f, sa * 4.46f, ca * 4.46f, -6.05f, sa * 4.46f,
                    0.16f, 6, barTop, barBot);
        }

        // Lower band ring
        mb.addBeveledRing(16, -3.75f, -3.35f, 4.32f, 4.62f, GOLD_DEEP, BRONZE_DARK);

        // Lower bowl flare
        mb.addBeveledRing(16, -6.45f, -5.80f, 4.35f, 4.98f, GOLD_CHAMPAGNE, BRONZE_DARK);
        // Closes the bowl between the flare ring above and the bottom ring below.
        mb.addFrustum(16, -7.25f, 3.85f, -6.45f, 4.65f, IRON_DARK, IRON_MID);
        mb.addBeveledRing(16, -7.60f, -7.15f, 3.10f, 3.95f, GOLD_DEEP, BRONZE_DARK);
        // Floor and underside caps
        mb.addCap(16, -5.85f, 4.35f, true, ROYAL_NAVY);
        mb.addCap(16, -7.55f, 3.15f, false, IRON_DARK);

        // Lower handle to ring stud (gold)
        mb.addFrustum(10, -8.35f, 0.95f, -7.55f, 1.85f, GOLD_DEEP, BRONZE_DARK);
        mb.addBeveledRing(10, -8.75f, -8.25f, 0.65f, 1.10f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addFrustum(10, -9.65f, 0.08f, -8.75f, 0.72f, GOLD_BRIGHT, GOLD_DEEP);

        // The builder is discarded after baking; only the primitive arrays survive.
        return mb.bake();
    }

    /**
     * add-qualia_birdcage: flat glowing halo rings above the cage floor (emissive pass).
     */
    private static BakedMesh buildBirdcageGlowMesh() {
        // Both halo rings sit at y -5.78, 0.07 above the floor cap at -5.85, so they do not share
        // a plane with the solid floor; their baked alphas of 170 and 145 are then scaled by the
        // cage pulse each frame.
        MeshBuilder mb = new MeshBuilder();

        // Inner cyan halo ring
        mb.addFlatRing(24, -5.78f, 2.55f, 2.85f, REAPER_CYAN, 170);
        // Outer gold halo ring
        mb.addFlatRing(24, -5.78f, 3.45f, 3.68f, GOLD_BRIGHT, 145);

        return mb.bake();
    }

    /**
     * add-qualia_cube: royal blue core + gold edge trim + corner blocks + face.
     */
    private static BakedMesh buildAddCubeSolidMesh() {
        // The core half-size c is 2.05, the edge bars reach e = 2.24, and each bar is 0.34 thick,
        // so bars straddle the core's surface.
        MeshBuilder mb = new MeshBuilder();
        float c = 2.05f;
        float e = 2.24f;
        float bar = 0.34f;

        // Royal blue core
        mb.addBox(-c, -c, -c, c, c, c, ROYAL_BLUE, ROYAL_NAVY);

        // Gold edge bars along each axis
        for (int sy : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                // For each sign pair the bar spans the full X range and is pulled inward by its
                // thickness from the signed edge: sy = 1 gives y 1.90..2.24 and sy = -1 gives
                // -2.24..-1.90, keeping min below max for addBox. The two following loops do the
                // same for the Y and Z edges, twelve bars in all.
                mb.addBox(-e, sy * e - (sy > 0 ? bar : 0f), sz * e - (sz > 0 ? bar : 0f),
                        e, sy * e + (sy < 0 ? bar : 0f), sz * e + (sz < 0 ? bar : 0f),
                        GOLD_CHAMPAGNE, GOLD_DEEP);
            }
        }
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                mb.addBox(sx * e - (sx > 0 ? bar : 0f), -e, sz * e - (sz > 0 ? bar : 0f),
                        sx * e + (sx < 0 ? bar : 0f), e, sz * e + (sz < 0 ? bar : 0f),
                        GOLD_CHAMPAGNE, GOLD_DEEP);
            }
        }
        for (int sx : new int[]{-1, 1}) {
            for (int sy : new int[]{-1, 1}) {
                mb.addBox(sx * e - (sx > 0 ? bar : 0f), sy * e - (sy > 0 ? bar : 0f), -e,
                        sx * e + (sx < 0 ? bar : 0f), sy * e + (sy < 0 ? bar : 0f), e,
                        GOLD_CHAMPAGNE, GOLD_DEEP);
            }
        }

        // Corner blocks
        float k = 2.38f;
        // Corner blocks run from 1.82 to 2.38 on each positive axis (mirrored on negatives), so
        // they stick out 0.14 beyond the edge bars on every side.
        float ks = 0.56f;
        for (int sx : new int[]{-1, 1}) {
            for (int sy : new int[]{-1, 1}) {
                for (int sz : new int[]{-1, 1}) {
                    // Each coordinate is chosen by sign so the block always has its lower bound
                    // first, which keeps addBox's outward normals.
                    float x0 = sx > 0 ? k - ks : -k;
                    float x1 = sx > 0 ? k : -k + ks;
                    float y0 = sy > 0 ? k - ks : -k;
                    float y1 = sy > 0 ? k : -k + ks;
                    float z0 = sz > 0 ? k - ks : -k;
                    float z1 = sz > 0 ? k : -k + ks;
                    mb.addBox(x0, y0, z0, x1, y1, z1, GOLD_BRIGHT, GOLD_DEEP);
                }
            }
        }

        // Front face: brow plate, nose bar, eyes, mouth with teeth
        mb.addBox(-1.68f, 0.16f, c, 1.68f, 1.28f, c + 0.18f, GRIP_DARK, IRON_DARK);
        mb.addBox(-1.76f, 1.22f, c, 1.76f, 1.50f, c + 0.28f, GOLD_BRIGHT, GOLD_DEEP);
        mb.addBox(-0.22f, 0.18f, c, 0.22f, 1.26f, c + 0.26f, GOLD_CHAMPAGNE, GOLD_DEEP);
        // Eyes at x = ±0.95: a 1.04-wide frame out to c + 0.24 with a 0.72-wide dark socket
        // reaching c + 0.26, just proud of the frame.
        for (float ex : new float[]{-0.95f, 0.95f}) {
            mb.addBox(ex - 0.52f, 0.26f, c + 0.10f, ex + 0.52f, 1.18f, c + 0.24f, GOLD_CHAMPAGNE, GOLD_DEEP);
            mb.addBox(ex - 0.36f, 0.40f, c + 0.16f, ex + 0.36f, 1.04f, c + 0.26f, GRIP_DARK, GRIP_DARK);
        }
        mb.addBox(-1.58f, -1.42f, c, 1.58f, -0.18f, c + 0.20f, GOLD_DEEP, BRONZE_DARK);
        mb.addBox(-1.40f, -1.26f, c + 0.12f, 1.40f, -0.34f, c + 0.24f, GRIP_DARK, GRIP_DARK);
        // Five teeth at x -1.16, -0.58, 0, 0.58 and 1.16, each 0.32 wide, protruding to c + 0.32,
        // beyond the dark mouth recess at c + 0.24.
        for (int t = 0; t < 5; t++) {
            float tx = -1.16f + t * 0.58f;
            mb.addBox(tx - 0.16f, -1.20f, c + 0.18f, tx + 0.16f, -0.4f, c + 0.32f,
                    PLATINUM_EDGE, STEEL_SILVER);
        }

        // Belt bands (gold across blue panels)
        mb.addBox(-e - 0.08f, -0.45f, -1.45f, -c, 0.45f, 1.45f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addBox(c, -0.45f, -1.45f, e + 0.08f, 0.45f, 1.45f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addBox(-1.45f, -0.45f, -e - 0.08f, 1.45f, 0.45f, -c, GOLD_CHAMPAGNE, GOLD_DEEP);
        // Top cap
        mb.addBox(-1.35f, c, -1.35f, 1.35f, e + 0.06f, 1.35f, ROYAL_LIGHT, ROYAL_BLUE);
        mb.addBox(-0.85f, e + 0.02f, -0.85f, 0.85f, e + 0.14f, 0.85f, GOLD_CHAMPAGNE, GOLD_DEEP);

        return mb.bake();
    }

    private static BakedMesh buildAddCubeGlowMesh() {
        MeshBuilder mb = new MeshBuilder();
        // zFront 2.34 puts the glow boxes just in front of the solid eye sockets, which end near
        // 2.31.
        float zFront = 2.34f;
        for (float ex : new float[]{-0.95f, 0.95f}) {
            mb.addBox(ex - 0.28f, 0.48f, zFront - 0.04f, ex + 0.28f, 0.96f, zFront + 0.06f,
                    EYE_GOLD, REAPER_CYAN, 235);
            mb.addBox(ex - 0.12f, 0.58f, zFront + 0.02f, ex + 0.12f, 0.86f, zFront + 0.09f,
                    REAPER_WHITE, REAPER_WHITE, 255);
        }
        // Soft glow edges (faint cyan)
        mb.addBox(-2.34f, -0.14f, -1.35f, -2.26f, 0.14f, 1.35f, REAPER_CYAN, REAPER_CYAN, 185);
        mb.addBox(2.26f, -0.14f, -1.35f, 2.34f, 0.14f, 1.35f, REAPER_CYAN, REAPER_CYAN, 185);
        mb.addBox(-1.35f, -0.14f, -2.34f, 1.35f, 0.14f, -2.26f, REAPER_CYAN, REAPER_CYAN, 185);
        mb.addBox(-0.42f, 2.36f, -0.42f, 0.42f, 2.42f, 0.42f, REAPER_CYAN, REAPER_WHITE, 210);
        return mb.bake();
    }

    /**
     * grimreaper: long shaft, ornate head, silvery crescent scythe toward +X.
     */
    private static BakedMesh buildGrimReaperSolidMesh() {
        // The shaft runs along Y from the pommel tip at -11.8 up to the collar at 19.65; the head
        // block sits above it and the crescent sweeps out toward +X.
        MeshBuilder mb = new MeshBuilder();

        // Pommel spike and lower shaft
        mb.addFrustum(8, -11.8f, 0.04f, -9.85f, 0.62f, GOLD_BRIGHT, GOLD_CHAMPAGNE);
        mb.addBeveledRing(10, -9.95f, -9.35f, 0.52f, 0.86f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addFrustum(8, -9.35f, 0.62f, -8.1f, 0.5f, ROYAL_BLUE, ROYAL_NAVY);
        mb.addBeveledRing(10, -8.25f, -7.85f, 0.46f, 0.72f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addFrustum(8, -7.85f, 0.44f, -3.2f, 0.44f, ROYAL_NAVY, ROYAL_BLUE);

        // Grip with gold rings
        mb.addFrustum(8, -3.2f, 0.47f, 5.4f, 0.47f, GRIP_DARK, IRON_DARK);
        // Three rings at the grip's bottom, middle and top, each 0.48 tall and peaking at radius
        // 0.66 over the 0.47 grip.
        for (float ry : new float[]{-3.2f, 0.85f, 5.4f}) {
            mb.addBeveledRing(10, ry - 0.24f, ry + 0.24f, 0.45f, 0.66f, GOLD_CHAMPAGNE, GOLD_DEEP);
        }

        // Upper shaft and collar
        mb.addFrustum(8, 5.4f, 0.45f, 14.8f, 0.48f, ROYAL_BLUE, ROYAL_LIGHT);
        mb.addBeveledRing(10, 14.55f, 15.15f, 0.48f, 0.78f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addFrustum(8, 15.15f, 0.52f, 18.6f, 0.78f, ROYAL_NAVY, ROYAL_BLUE);
        mb.addBeveledRing(12, 18.35f, 19.05f, 0.74f, 1.32f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addBeveledRing(12, 19.05f, 19.65f, 0.92f, 1.48f, GOLD_BRIGHT, GOLD_DEEP);

        // Head block with gold bands and crest
        mb.addBox(-1.65f, 19.55f, -1.18f, 2.35f, 24.45f, 1.18f, ROYAL_BLUE, ROYAL_NAVY);
        mb.addBox(-1.95f, 20.1f, -1.34f, 2.65f, 21.25f, 1.34f, GOLD_CHAMPAGNE, GOLD_DEEP);
        mb.addBox(-1.82f, 23.45f, -1.32f, 2.95f, 24.75f, 1.32f, GOLD_BRIGHT, GOLD_CHAMPAGNE);
        mb.addBox(-1.45f, 24.65f, -0.78f, 3.6f, 25.55f, 0.78f, ROYAL_LIGHT, ROYAL_BLUE);
        mb.addBox(-1.1f, 25.4f, -0.45f, 4.1f, 25.95f, 0.45f, GOLD_BRIGHT, GOLD_CHAMPAGNE);

        // Eye frames and sockets on both sides of the head
        for (int sz : new int[]{-1, 1}) {
            float z0 = sz > 0 ? 1.14f : -1.52f;
            float z1 = sz > 0 ? 1.52f : -1.14f;
            mb.addBox(-0.62f, 21.45f, z0, 1.18f, 23.2f, z1, GOLD_BRIGHT, GOLD_DEEP);
            float zs0 = sz > 0 ? 1.38f : -1.58f;
            float zs1 = sz > 0 ? 1.58f : -1.38f;
            mb.addBox(-0.36f, 21.7f, zs0, 0.92f, 22.95f, zs1, GRIP_DARK, GRIP_DARK);
        }

        // Jaw with teeth
        mb.addBox(1.85f, 19.65f, -0.88f, 2.85f, 21.35f, 0.88f, GRIP_DARK, IRON_DARK);
        // Four teeth stacked at y 19.85, 20.21, 20.57 and 20.93, each 0.18 tall, reaching x 3.05
        // in front of the jaw at 2.85.
        for (int t = 0; t < 4; t++) {
            float ty = 19.85f + t * 0.36f;
            mb.addBox(2.55f, ty, -0.68f, 3.05f, ty + 0.18f, 0.68f, PLATINUM_EDGE, STEEL_SILVER);
        }

        // Back arm sweeping toward -X
        float[] backX = {-1.55f, -3.4f, -5.2f, -6.95f};
        float[] backYTop = {24.75f, 25.35f, 25.85f, 26.25f};
        float[] backYBot = {21.25f, 22.4f, 24.05f, 26.05f};
        mb.addExtrudedBladeStrip(backX, backYTop, backYBot, 0.62f, 0.08f,
                ROYAL_LIGHT, ROYAL_BLUE, GOLD_BRIGHT, GOLD_CHAMPAGNE);

        // Crescent blade: gold outer spine, blue band, silver inner edge
        int segs = 26;
        float[] ox = new float[segs + 1];
        float[] oy = new float[segs + 1];
        float[] mx = new float[segs + 1];
        float[] my = new float[segs + 1];
        float[] ix = new float[segs + 1];
        float[] iy = new float[segs + 1];
        computeCrescentProfile(segs, ox, oy, mx, my, ix, iy);

        for (int i = 0; i < segs; i++) {
            float t0 = (float) i / segs;
            float t1 = (float) (i + 1) / segs;
            // Thickness tapers toward the tip: the spine's half-thickness 0.62 → 0.07, scaled by
            // 0.56 below to about 0.35 → 0.04, and the mid line's 0.38 → 0.05, while the inner
            // edge stays at z = 0.
            float spineHalfZ0 = Mth.lerp(t0, 0.62f, 0.07f);
            float spineHalfZ1 = Mth.lerp(t1, 0.62f, 0.07f);
            float midHalfZ0 = Mth.lerp(t0, 0.38f, 0.05f);
            float midHalfZ1 = Mth.lerp(t1, 0.38f, 0.05f);

            // Outer spine edge
            mb.quad4(ox[i], oy[i], -spineHalfZ0 * 0.56f, GOLD_CHAMPAGNE,
                    ox[i], oy[i], spineHalfZ0 * 0.56f, GOLD_BRIGHT,
                    ox[i + 1], oy[i + 1], spineHalfZ1 * 0.56f, GOLD_BRIGHT,
                    ox[i + 1], oy[i + 1], -spineHalfZ1 * 0.56f, GOLD_CHAMPAGNE, 255);
            // Spine-to-mid blue bands
            mb.quad4(ox[i], oy[i], spineHalfZ0 * 0.56f, GOLD_CHAMPAGNE,
                    mx[i], my[i], midHalfZ0, ROYAL_BLUE,
                    mx[i + 1], my[i + 1], midHalfZ1, ROYAL_BLUE,
                    ox[i + 1], oy[i + 1], spineHalfZ1 * 0.56f, GOLD_CHAMPAGNE, 255);
            mb.quad4(mx[i], my[i], -midHalfZ0, ROYAL_BLUE,
                    ox[i], oy[i], -spineHalfZ0 * 0.56f, GOLD_CHAMPAGNE,
                    ox[i + 1], oy[i + 1], -spineHalfZ1 * 0.56f, GOLD_CHAMPAGNE,
                    mx[i + 1], my[i + 1], -midHalfZ1, ROYAL_BLUE, 255);
            // Mid-to-inner silver edge
            mb.quad4(mx[i], my[i], midHalfZ0, STEEL_SILVER,
                    ix[i], iy[i], 0f, PLATINUM_EDGE,
                    ix[i + 1], iy[i + 1], 0f, PLATINUM_EDGE,
                    mx[i + 1], my[i + 1], midHalfZ1, STEEL_SILVER, 255);
            mb.quad4(ix[i], iy[i], 0f, PLATINUM_EDGE,
                    mx[i], my[i], -midHalfZ0, STEEL_SILVER,
                    mx[i + 1], my[i + 1], -midHalfZ1, STEEL_SILVER,
                    ix[i + 1], iy[i + 1], 0f, PLATINUM_EDGE, 255);

            // Small fins sticking out of the spine
            if (i == 3 || i == 9 || i == 15) {
                float dx = ox[i + 1] - ox[i];
                float dy = oy[i + 1] - oy[i];
                float len = Mth.sqrt(dx * dx + dy * dy);
                float nx = -dy / Math.max(0.001f, len);
                float ny = dx / Math.max(0.001f, len);
                float fOut = 0.85f - i / 22f * 0.35f;
                float fx0 = ox[i] + nx * fOut;
                float fy0 = oy[i] + ny * fOut;
                float fx1 = ox[i + 1] + nx * (fOut * 0.3f);
                float fy1 = oy[i + 1] + ny * (fOut * 0.3f);
                mb.quad4(ox[i], oy[i], 0.24f, GOLD_CHAMPAGNE,
                        fx0, fy0, 0f, GOLD_BRIGHT,
                        fx1, fy1, 0f, GOLD_BRIGHT,
                        ox[i + 1], oy[i + 1], 0.20f, GOLD_CHAMPAGNE, 255);
                mb.quad4(fx0, fy0, 0f, GOLD_BRIGHT,
                        ox[i], oy[i], -0.24f, GOLD_DEEP,
                        ox[i + 1], oy[i + 1], -0.20f, GOLD_DEEP,
                        fx1, fy1, 0f, GOLD_BRIGHT, 255);
            }
        }

        return mb.bake();
    }

    /**
     * Glow eyes sit at 1.56..1.66 (mirrored on -Z), just outside the solid sockets ending at 1.58,
     * and the white core is pushed a further 0.04 outward on each side.
     */
    private static BakedMesh buildGrimReaperGlowMesh() {
        MeshBuilder mb = new MeshBuilder();
        // Glowing eyes on both sides of the head
        for (int sz : new int[]{-1, 1}) {
            float zIn = sz > 0 ? 1.56f : -1.66f;
            float zOut = sz > 0 ? 1.66f : -1.56f;
            mb.addBox(-0.26f, 21.84f, zIn, 0.82f, 22.80f, zOut, EYE_GOLD, REAPER_CYAN, 235);
            mb.addBox(0.06f, 22.02f, zIn, 0.50f, 22.62f, zOut + sz * 0.04f, REAPER_WHITE, REAPER_WHITE, 255);
        }

        // Must use the same segment count and profile as the solid blade so the glow follows the
        // same curve sample for sample.
        int segs = 26;
        float[] ox = new float[segs + 1];
        float[] oy = new float[segs + 1];
        float[] mx = new float[segs + 1];
        float[] my = new float[segs + 1];
        float[] ix = new float[segs + 1];
        float[] iy = new float[segs + 1];
        computeCrescentProfile(segs, ox, oy, mx, my, ix, iy);
        for (int i = 0; i < segs; i++) {
            float t0 = (float) i / segs;
            float t1 = (float) (i + 1) / segs;
            // Thin filament along the inner cutting edge, brightest mid-blade.
            float gx0 = Mth.lerp(0.18f, ix[i], mx[i]);
            float gy0 = Mth.lerp(0.18f, iy[i], my[i]);
            float gx1 = Mth.lerp(0.18f, ix[i + 1], mx[i + 1]);
            float gy1 = Mth.lerp(0.18f, iy[i + 1], my[i + 1]);
            float ex0 = ix[i] + (ix[i] - mx[i]) * 0.14f;
            float ey0 = iy[i] + (iy[i] - my[i]) * 0.14f;
            float ex1 = ix[i + 1] + (ix[i + 1] - mx[i + 1]) * 0.14f;
            float ey1 = iy[i + 1] + (iy[i + 1] - my[i + 1]) * 0.14f;
            // Alpha rises from 130 at both ends to 225 at mid-blade (t = 0.5); quad4 takes one
            // alpha per quad, so each quad uses the average of its two ends.
            int alpha0 = (int) (130 + 95 * Mth.sin(t0 * Mth.PI));
            int alpha1 = (int) (130 + 95 * Mth.sin(t1 * Mth.PI));
            int avgA = (alpha0 + alpha1) / 2;
            mb.quad4(gx0, gy0, 0.11f, REAPER_CYAN, ex0, ey0, 0f, REAPER_WHITE,
                    ex1, ey1, 0f, REAPER_WHITE, gx1, gy1, 0.11f, REAPER_CYAN, avgA);
            mb.quad4(ex0, ey0, 0f, REAPER_WHITE, gx0, gy0, -0.11f, REAPER_CYAN,
                    gx1, gy1, -0.11f, REAPER_CYAN, ex1, ey1, 0f, REAPER_WHITE, avgA);

            // Subtle dual-tone lines over the blue band on both faces.
            float zOff0 = Mth.lerp(t0, 0.42f, 0.08f);
            float zOff1 = Mth.lerp(t1, 0.42f, 0.08f);
            // The strip spans from the mid line to a point 86% of the way from the inner edge
            // toward it, a thin band next to the mid line.
            float vx0 = Mth.lerp(0.86f, ix[i], mx[i]);
            float vy0 = Mth.lerp(0.86f, iy[i], my[i]);
            float vx1 = Mth.lerp(0.86f, ix[i + 1], mx[i + 1]);
            float vy1 = Mth.lerp(0.86f, iy[i + 1], my[i + 1]);
            mb.quad4(mx[i], my[i], zOff0, EYE_GOLD,
                    vx0, vy0, zOff0 * 0.85f, REAPER_CYAN,
                    vx1, vy1, zOff1 * 0.85f, REAPER_CYAN,
                    mx[i + 1], my[i + 1], zOff1, EYE_GOLD, 150);
            mb.quad4(vx0, vy0, -zOff0 * 0.85f, REAPER_CYAN,
                    mx[i], my[i], -zOff0, EYE_GOLD,
                    mx[i + 1], my[i + 1], -zOff1, EYE_GOLD,
                    vx1, vy1, -zOff1 * 0.85f, REAPER_CYAN, 150);
        }
        return mb.bake();
    }

    /**
     * Samples an ellipse centred at (1.95, 11.2) with X radius 15.6 bulging by up to 2.2 at
     * mid-sweep and Y radius 14.2, as the angle moves from 1.57 down to -0.64. Mid and inner
     * points step from each outer point toward the centre along the negated circle direction (cos,
     * sin), not along the ellipse's true normal.
     */
    private static void computeCrescentProfile(int segs, float[] ox, float[] oy, float[] mx, float[] my,
            float[] ix, float[] iy) {
        for (int i = 0; i <= segs; i++) {
            float t = (float) i / segs;
            float ang = Mth.lerp(t, 1.57f, -0.64f);
            float rxOut = 15.6f + 2.2f * Mth.sin(t * Mth.PI);
            float ryOut = 14.2f;
            float cx = 1.95f;
            float cy = 11.2f;
            ox[i] = cx + Mth.cos(ang) * rxOut;
            oy[i] = cy + Mth.sin(ang) * ryOut;

            // The taper reaches zero at t = 1, so the outer, mid and inner points coincide there
            // and the blade ends in a single tip.
            float tipTaper = 1f - (float) Math.pow(t, 2.35);
            // At t = 0.5, sin(0.44π) ≈ 0.982 gives 0.68 + 0.442 = 1.122, and the taper 1 -
            // 0.5^2.35 ≈ 0.804, so the blade is about 4.65 × 1.122 × 0.804 ≈ 4.2 units wide; at t
            // = 0 it is 4.65 × 0.68 ≈ 3.16.
            float bladeWidth = 4.65f * (0.68f + 0.45f * Mth.sin(t * Mth.PI * 0.88f)) * tipTaper;
            // The mid line sits at 36% of the blade width from the outer edge; everything between
            // it and the spine is the blue band.
            float spineWidth = bladeWidth * 0.36f;

            float inX = -Mth.cos(ang);
            float inY = -Mth.sin(ang);
            mx[i] = ox[i] + inX * spineWidth;
            my[i] = oy[i] + inY * spineWidth;
            ix[i] = ox[i] + inX * bladeWidth;
            iy[i] = oy[i] + inY * bladeWidth;
        }
    }

    private static void renderReaperWisps(Matrix4f pose, Matrix3f norm, VertexConsumer vc,
            int packedOverlay, double timeSec, boolean isGui) {
        // Starry accent on the crescent tip + soft soul motes.
        float alphaMul = isGui ? 0.60f : 0.92f;
        // The tip pulse ranges 0.44..1.0 and scales the star's size as well as its alpha.
        float tipPulse = 0.72f + 0.28f * (float) Math.sin(timeSec * 4.4);

        // Crescent tip at the end of the outer sweep (ox[segs], oy[segs]).
        float angEnd = -0.64f;
        float tipX = 1.95f + Mth.cos(angEnd) * 15.6f;
        float tipY = 11.2f + Mth.sin(angEnd) * 14.2f;

        // Bright white star on the very tip + short cyan shard.
        emitStarDiamond(pose, norm, vc, packedOverlay, tipX, tipY, 0f, 1.85f * tipPulse, 0.16f * tipPulse, 0,
                REAPER_WHITE[0], REAPER_WHITE[1], REAPER_WHITE[2], (int) (215 * alphaMul * tipPulse));
        emitStarDiamond(pose, norm, vc, packedOverlay, tipX, tipY, 0f, 1.45f * tipPulse, 0.14f * tipPulse, 1,
                REAPER_CYAN[0], REAPER_CYAN[1], REAPER_CYAN[2], (int) (185 * alphaMul * tipPulse));

        // Five rising motes along the blade, skipped in the GUI.
        if (!isGui) {
            // Each of the five motes cycles once every 1/0.65 ≈ 1.54 seconds, offset from the next
            // by 0.21 of a cycle, so they never all fade together.
            for (int w = 0; w < 5; w++) {
                float cycle = (float) ((timeSec * 0.65 + w * 0.21) % 1.0);
                // env goes 0 → 1 → 0 over a cycle, fading each mote in and out; at the very start
                // its alpha is 0 and emitStarDiamond skips it.
                float env = Mth.sin(cycle * Mth.PI);
                // Motes are spread along the sweep from parameter 0.20 (w = 0) to 0.88 (w = 4) on
                // a slightly smaller ellipse than the blade, and each rises 2.6 units over its
                // cycle.
                float a = Mth.lerp(0.20f + w * 0.17f, 1.48f, -0.64f);
                float wx = 2.0f + Mth.cos(a) * 14.0f + (float) Math.sin(timeSec * 2.5 + w) * 0.6f;
                float wy = 11.4f + Mth.sin(a) * 12.6f + cycle * 2.6f;
                float wz = (float) Math.cos(timeSec * 2.2 + w * 1.7) * 0.75f;
                float sz = 0.34f + 0.18f * env;
                // Even motes are cyan and odd ones gold.
                int[] col = (w % 2 == 0) ? REAPER_CYAN : EYE_GOLD;
                emitStarDiamond(pose, norm, vc, packedOverlay, wx, wy, wz, sz * 1.4f, sz * 0.26f, 0,
                        col[0], col[1], col[2], (int) (195 * env));
            }
        }
    }

    /**
     * Draws a four-pointed star as two crossed diamonds in one plane: plane 0 lies in XY with
     * normal +Z, any other value lies in YZ with normal +X. The second diamond is 72% of the
     * length of the first.
     */
    private static void emitStarDiamond(Matrix4f pose, Matrix3f norm, VertexConsumer vc, int overlay,
            float cx, float cy, float cz, float len, float wid, int plane, int r, int g, int b, int a) {
        // Alphas of 2 or less emit no vertices at all, so faded-out motes cost nothing.
        if (a <= 2) return;
        if (plane == 0) {
            emitQuad(pose, norm, vc, overlay, cx, cy + len, cz, cx + wid, cy, cz, cx, cy - len, cz,
                    cx - wid, cy, cz, 0, 0, 1, r, g, b, a);
            emitQuad(pose, norm, vc, overlay, cx - len * 0.72f, cy, cz,
                    cx, cy + wid, cz, cx + len * 0.72f, cy, cz,
                    cx, cy - wid, cz, 0, 0, 1, r, g, b, a);
        } else {
            emitQuad(pose, norm, vc, overlay, cx, cy + len, cz, cx, cy, cz + wid, cx, cy - len, cz,
                    cx, cy, cz - wid, 1, 0, 0, r, g, b, a);
            emitQuad(pose, norm, vc, overlay, cx, cy, cz - len * 0.72f,
                    cx, cy + wid, cz, cx, cy, cz + len * 0.72f,
                    cx, cy - wid, cz, 1, 0, 0, r, g, b, a);
        }
    }

    /**
     * Streams a baked mesh vertex by vertex: positions go through the pose matrix inside
     * addVertex, and normals are multiplied by normalMat by hand, where JOML's mCR names give
     * column then row, so each row sums m0R, m1R and m2R.
     */
    private static void emitBaked(BakedMesh mesh, Matrix4f pose, Matrix3f normalMat, VertexConsumer vc,
            int light, int overlay, float alphaScale, boolean additive) {
        int count = mesh.vertexCount;
        float[] px = mesh.px;
        float[] py = mesh.py;
        float[] pz = mesh.pz;
        float[] nx = mesh.nx;
        float[] ny = mesh.ny;
        float[] nz = mesh.nz;
        int[] r = mesh.r;
        int[] g = mesh.g;
        int[] b = mesh.b;
        int[] a = mesh.a;
        // Premultiplication is chosen once per call, only for additive passes and only while
        // ShaderCompatRenderTypes reports a shader pack active.
        boolean shaderPremul = additive && ShaderCompatRenderTypes.isShaderPackActive();
        for (int i = 0; i < count; i++) {
            // A scale of 0.999 or more keeps the baked alpha unchanged; otherwise alpha is scaled
            // and clamped, for example 170 × 0.56 = 95.2 becomes 95.
            int alpha = alphaScale >= 0.999f ? a[i] : Mth.clamp((int) (a[i] * alphaScale), 0, 255);
            int vr = r[i];
            int vg = g[i];
            int vb = b[i];
            // Colour is scaled by alpha/255 with rounding and alpha is forced to 255: cyan red 96
            // at alpha 170 gives (96 × 170 + 127) / 255 = 64. Fully opaque vertices are left
            // unchanged.
            if (shaderPremul && alpha < 255) {
                vr = (vr * alpha + 127) / 255;
                vg = (vg * alpha + 127) / 255;
                vb = (vb * alpha + 127) / 255;
                alpha = 255;
            }
            // Every vertex samples UV (0.5, 0.5) and receives the light value passed in, which
            // both render paths set to the same constant.
            vc.addVertex(pose, px[i], py[i], pz[i])
                    .setColor(vr, vg, vb, alpha)
                    .setUv(0.5f, 0.5f)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(
                            normalMat.m00() * nx[i] + normalMat.m10() * ny[i] + normalMat.m20() * nz[i],
                            normalMat.m01() * nx[i] + normalMat.m11() * ny[i] + normalMat.m21() * nz[i],
                            normalMat.m02() * nx[i] + normalMat.m12() * ny[i] + normalMat.m22() * nz[i]);
        }
    }

    /**
     * Emits one quad as four vertices through ShaderCompatRenderTypes.emitAdditiveTexturedVertex,
     * all sharing the same colour, normal and centre UV; the caller fixes corner order, which
     * traces the quad's outline.
     */
    private static void emitQuad(Matrix4f pose, Matrix3f norm, VertexConsumer vc, int overlay,
            float x0, float y0, float z0,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float nx, float ny, float nz,
            int r, int g, int b, int a) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(vc,
                pose, norm, x0, y0, z0, 0.5f, 0.5f, r, g, b, a, overlay, nx, ny, nz);
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(vc,
                pose, norm, x1, y1, z1, 0.5f, 0.5f, r, g, b, a, overlay, nx, ny, nz);
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(vc,
                pose, norm, x2, y2, z2, 0.5f, 0.5f, r, g, b, a, overlay, nx, ny, nz);
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(vc,
                pose, norm, x3, y3, z3, 0.5f, 0.5f, r, g, b, a, overlay, nx, ny, nz);
    }

    /**
     * Collects vertex attributes in ten parallel lists; push appends one value to each, so index i
     * across all lists is one vertex. All geometry goes through quad4, which pushes four vertices
     * per call, so a baked vertex count is always a multiple of four.
     */
    private static final class MeshBuilder {
        /**
         * The 4096 capacity only presizes the list; larger meshes simply grow it.
         */
        private final List<Float> px = new ArrayList<>(4096);
        private final List<Float> py = new ArrayList<>(4096);
        private final List<Float> pz = new ArrayList<>(4096);
        private final List<Float> nx = new ArrayList<>(4096);
        private final List<Float> ny = new ArrayList<>(4096);
        private final List<Float> nz = new ArrayList<>(4096);
        private final List<Integer> r = new ArrayList<>(4096);
        private final List<Integer> g = new ArrayList<>(4096);
        private final List<Integer> b = new ArrayList<>(4096);
        private final List<Integer> a = new ArrayList<>(4096);

        /**
         * Computes one flat normal from (p1 - p0) × (p2 - p0) and applies it to all four corners,
         * so lighting is faceted; corners listed counter-clockwise as seen from outside give an
         * outward normal.
         */
        void quad4(float x0, float y0, float z0, int[] c0,
                float x1, float y1, float z1, int[] c1,
                float x2, float y2, float z2, int[] c2,
                float x3, float y3, float z3, int[] c3, int alpha) {
            float ux = x1 - x0;
            float uy = y1 - y0;
            float uz = z1 - z0;
            float vx = x2 - x0;
            float vy = y2 - y0;
            float vz = z2 - z0;
            float fnx = uy * vz - uz * vy;
            float fny = uz * vx - ux * vz;
            float fnz = ux * vy - uy * vx;
            float len = Mth.sqrt(fnx * fnx + fny * fny + fnz * fnz);
            // When the first two edges are collinear or a corner repeats, for instance a tri whose
            // first two corners coincide, the normal is retried from (p2 - p0) × (p3 - p0).
            if (len < 1.0e-5f) {
                ux = x2 - x0;
                uy = y2 - y0;
                uz = z2 - z0;
                vx = x3 - x0;
                vy = y3 - y0;
                vz = z3 - z0;
                fnx = uy * vz - uz * vy;
                fny = uz * vx - ux * vz;
                fnz = ux * vy - uy * vx;
                len = Mth.sqrt(fnx * fnx + fny * fny + fnz * fnz);
            }
            if (len > 1.0e-5f) {
                fnx /= len;
                fny /= len;
                fnz /= len;
            } else {
                fnx = 0f;
                fny = 1f;
                fnz = 0f;
            }
            push(x0, y0, z0, fnx, fny, fnz, c0[0], c0[1], c0[2], alpha);
            push(x1, y1, z1, fnx, fny, fnz, c1[0], c1[1], c1[2], alpha);
            push(x2, y2, z2, fnx, fny, fnz, c2[0], c2[1], c2[2], alpha);
            push(x3, y3, z3, fnx, fny, fnz, c3[0], c3[1], c3[2], alpha);
        }

        /**
         * The first two corners take col0 and the last two col1, which is how callers get a
         * gradient: addBox sides list their bottom edge first, so botCol shades the bottom and
         * topCol the top.
         */
        void quad(float x0, float y0, float z0,
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                float x3, float y3, float z3,
                int[] col0, int[] col1, int alpha) {
            quad4(x0, y0, z0, col0, x1, y1, z1, col0, x2, y2, z2, col1, x3, y3, z3, col1, alpha);
        }

        /**
         * Repeats the third corner as the fourth, so the triangle still counts as four vertices
         * and keeps the multiple-of-four invariant.
         */
        void tri(float x0, float y0, float z0,
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                int[] col0, int[] col1, int alpha) {
            quad(x0, y0, z0, x1, y1, z1, x2, y2, z2, x2, y2, z2, col0, col1, alpha);
        }

        private void push(float x, float y, float z,
                float nX, float nY, float nZ,
                int cr, int cg, int cb, int ca) {
            px.add(x);
            py.add(y);
            pz.add(z);
            nx.add(nX);
            ny.add(nY);
            nz.add(nZ);
            r.add(cr);
            g.add(cg);
            b.add(cb);
            a.add(ca);
        }

        /**
         * Opaque overload for the solid meshes; glow meshes call the alpha form directly.
         */
        void addBox(float x0, float y0, float z0, float x1, float y1, float z1,
                int[] topCol, int[] botCol) {
            addBox(x0, y0, z0, x1, y1, z1, topCol, botCol, 255);
        }

        /**
         * Emits top, bottom, +Z, -Z, +X and -X faces; the corner orders give outward normals only
         * when x0 < x1, y0 < y1 and z0 < z1, and swapped bounds turn every normal inward.
         */
        void addBox(float x0, float y0, float z0, float x1, float y1, float z1,
                int[] topCol, int[] botCol, int alpha) {
            quad(x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, topCol, topCol, alpha);
            quad(x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, botCol, botCol, alpha);
            quad(x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, botCol, topCol, alpha);
            quad(x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, botCol, topCol, alpha);
            quad(x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, botCol, topCol, alpha);
            quad(x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, botCol, topCol, alpha);
        }

        /**
         * Builds segs side quads around the Y axis from radius r0 at height y0 to r1 at y1, with
         * colBot on the y0 corners and colTop on the y1 corners. Normals point away from the axis
         * when y0 < y1 and toward it when y0 > y1; segs of zero or less adds nothing.
         */
        void addFrustum(int segs, float y0, float r0, float y1, float r1,
                int[] colBot, int[] colTop) {
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0);
                float s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1);
                float s1 = Mth.sin(a1);
                quad(c1 * r0, y0, s1 * r0, c0 * r0, y0, s0 * r0, c0 * r1, y1, s0 * r1, c1 * r1, y1, s1 * r1,
                        colBot, colTop, 255);
            }
        }

        /**
         * A fan of segs triangles around the centre; up = true winds them so the normal is +Y,
         * false gives -Y.
         */
        void addCap(int segs, float y, float rad, boolean up, int[] col) {
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0) * rad;
                float s0 = Mth.sin(a0) * rad;
                float c1 = Mth.cos(a1) * rad;
                float s1 = Mth.sin(a1) * rad;
                if (up) {
                    tri(0f, y, 0f, c1, y, s1, c0, y, s0, col, col, 255);
                } else {
                    tri(0f, y, 0f, c0, y, s0, c1, y, s1, col, col, 255);
                }
            }
        }

        /** Three-frustum beveled band: rises to the peak radius, holds it, then falls back. */
        void addBeveledRing(int segs, float y0, float y1, float rBase, float rPeak,
                int[] colBright, int[] colShadow) {
            // The breaks fall at 28% and 72% of the band: for y 4.45..5.10 they are about 4.63 and
            // 4.92, rising from rBase to rPeak, holding, then falling back, with the shadow colour
            // at both outer edges.
            float ym0 = Mth.lerp(0.28f, y0, y1);
            float ym1 = Mth.lerp(0.72f, y0, y1);
            addFrustum(segs, y0, rBase, ym0, rPeak, colShadow, colBright);
            addFrustum(segs, ym0, rPeak, ym1, rPeak, colBright, colBright);
            addFrustum(segs, ym1, rPeak, y1, rBase, colBright, colShadow);
        }

        /**
         * An annulus in the XZ plane at height y made of segs quads, one colour and one alpha for
         * the whole ring.
         */
        void addFlatRing(int segs, float y, float rIn, float rOut, int[] col, int alpha) {
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0);
                float s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1);
                float s1 = Mth.sin(a1);
                quad(c0 * rIn, y, s0 * rIn, c0 * rOut, y, s0 * rOut, c1 * rOut, y, s1 * rOut, c1 * rIn, y, s1 * rIn,
                        col, col, alpha);
            }
        }

        /**
         * Builds an open prism of segs sides with no end caps around the segment from p0 to p1,
         * colA at the start and colB at the end. A segment shorter than 1e-5 adds nothing.
         */
        void addTubeSegment(float x0, float y0, float z0, float x1, float y1, float z1,
                float rad, int segs, int[] colA, int[] colB) {
            float dx = x1 - x0;
            float dy = y1 - y0;
            float dz = z1 - z0;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 1.0e-5f) {
                return;
            }
            dx /= len;
            dy /= len;
            dz /= len;
            // The reference axis is Y unless the segment is within about 26 degrees of vertical
            // (|dy| ≥ 0.9), then X, so the cross product below never works on nearly parallel
            // vectors. For a straight-down bar d = (0, -1, 0) this gives u = (0, 0, 1) and v =
            // (-1, 0, 0).
            float rx = Math.abs(dy) < 0.9f ? 0f : 1f;
            float ry = Math.abs(dy) < 0.9f ? 1f : 0f;
            float rz = 0f;
            float ux = dy * rz - dz * ry;
            float uy = dz * rx - dx * rz;
            float uz = dx * ry - dy * rx;
            float uLen = Mth.sqrt(ux * ux + uy * uy + uz * uz);
            ux /= uLen;
            uy /= uLen;
            uz /= uLen;
            // v = d × u is already unit length because d and u are perpendicular unit vectors, so
            // only u needs normalising.
            float vx = dy * uz - dz * uy;
            float vy = dz * ux - dx * uz;
            float vz = dx * uy - dy * ux;
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0) * rad;
                float s0 = Mth.sin(a0) * rad;
                float c1 = Mth.cos(a1) * rad;
                float s1 = Mth.sin(a1) * rad;
                float ox0 = ux * c0 + vx * s0;
                float oy0 = uy * c0 + vy * s0;
                float oz0 = uz * c0 + vz * s0;
                float ox1 = ux * c1 + vx * s1;
                float oy1 = uy * c1 + vy * s1;
                float oz1 = uz * c1 + vz * s1;
                // The same offsets are added at both ends, so each piece is a straight prism whose
                // cross-section is perpendicular to that piece alone.
                quad(x0 + ox0, y0 + oy0, z0 + oz0, x0 + ox1, y0 + oy1, z0 + oz1,
                        x1 + ox1, y1 + oy1, z1 + oz1, x1 + ox0, y1 + oy0, z1 + oz0,
                        colA, colB, 255);
            }
        }

        /**
         * Sweeps a diamond cross-section through n columns: top and bottom edges at z = 0 and a
         * ridge at ±z between them, thickness easing from base to tip. Upper faces take the spine
         * colours and lower faces the main colours on both sides; the arrays must have equal
         * lengths, and fewer than two columns draws nothing.
         */
        void addExtrudedBladeStrip(float[] xs, float[] yTop, float[] yBot,
                float halfThickBase, float halfThickTip,
                int[] colMainA, int[] colMainB,
                int[] colSpineA, int[] colSpineB) {
            int n = xs.length;
            for (int i = 0; i < n - 1; i++) {
                float t0 = (float) i / (n - 1);
                float t1 = (float) (i + 1) / (n - 1);
                float z0 = Mth.lerp(t0, halfThickBase, halfThickTip);
                float z1 = Mth.lerp(t1, halfThickBase, halfThickTip);
                // The ridge height is 0.52 times the sum of top and bottom, so it depends on the
                // absolute y values and not only on their midpoint: the first back-arm column
                // gives 23.92 against a midpoint of 23.0.
                float ym0 = (yTop[i] + yBot[i]) * 0.52f;
                float ym1 = (yTop[i + 1] + yBot[i + 1]) * 0.52f;
                // Front/back faces with golden spine ridge
                quad(xs[i], yTop[i], 0f, xs[i], ym0, z0, xs[i + 1], ym1, z1, xs[i + 1], yTop[i + 1], 0f,
                        colSpineA, colSpineB, 255);
                quad(xs[i], ym0, z0, xs[i], yBot[i], 0f, xs[i + 1], yBot[i + 1], 0f, xs[i + 1], ym1, z1,
                        colMainA, colMainB, 255);
                quad(xs[i], ym0, -z0, xs[i], yTop[i], 0f, xs[i + 1], yTop[i + 1], 0f, xs[i + 1], ym1, -z1,
                        colSpineA, colSpineB, 255);
                quad(xs[i], yBot[i], 0f, xs[i], ym0, -z0, xs[i + 1], ym1, -z1, xs[i + 1], yBot[i + 1], 0f,
                        colMainA, colMainB, 255);
            }
        }

        /**
         * Unboxes every list into primitive arrays of the same length n, the form emitBaked loops
         * over each frame.
         */
        BakedMesh bake() {
            int n = px.size();
            float[] apx = new float[n];
            float[] apy = new float[n];
            float[] apz = new float[n];
            float[] anx = new float[n];
            float[] any = new float[n];
            float[] anz = new float[n];
            int[] ar = new int[n];
            int[] ag = new int[n];
            int[] ab = new int[n];
            int[] aa = new int[n];
            for (int i = 0; i < n; i++) {
                apx[i] = px.get(i);
                apy[i] = py.get(i);
                apz[i] = pz.get(i);
                anx[i] = nx.get(i);
                any[i] = ny.get(i);
                anz[i] = nz.get(i);
                ar[i] = r.get(i);
                ag[i] = g.get(i);
                ab[i] = b.get(i);
                aa[i] = a.get(i);
            }
            return new BakedMesh(n, apx, apy, apz, anx, any, anz, ar, ag, ab, aa);
        }

    }

    /**
     * Parallel arrays indexed by vertex, all of length vertexCount; the record's accessors return
     * these same arrays, and nothing in this class writes to them after bake.
     */
    private record BakedMesh(int vertexCount, float[] px, float[] py, float[] pz,
                             float[] nx, float[] ny, float[] nz,
                             int[] r, int[] g, int[] b, int[] a) {
    }
}
