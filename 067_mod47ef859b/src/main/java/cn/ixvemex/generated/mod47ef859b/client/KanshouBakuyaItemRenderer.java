/*
 * Draws an item as procedural meshes rather than a baked model: a pair of curved falchions, each
 * made of a metal hilt mesh and a textured blade mesh, in a normal or an overedge variant chosen
 * per stack by KanshouBakuyaItem.isOveredge. ensureMeshes builds all meshes once into static
 * fields, and these are shared by every instance and by the public static renderSingleBlade, which
 * can be called without renderByItem. renderByItem picks a pose for the display context: the GUI
 * and the remaining contexts show two crossed blades, one X-mirrored, while each hand context
 * shows one blade. renderSingleBlade then emits the hilt and the blade, an additive glow for the
 * non-Bakuya blade and, for overedge outside the GUI, a pulsing slit. All animation reads
 * System.currentTimeMillis, so spin, glint and pulses follow wall-clock time, and nothing is drawn
 * while ShaderCompatRenderTypes reports a shadow pass.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.KanshouBakuyaItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Kanshou / Bakuya: hilt with twin horn collar (mesh) and a textured curved falchion blade;
 * twin blades in the GUI and on the ground, one blade per hand when held.
 *
 * Overedge: curved bronze hilt, plume spikes along the spine and a long curved textured blade.
 */
public final class KanshouBakuyaItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Blade textures are picked per blade in renderSingleBlade by isBakuya and overedge. Only the
     * non-Bakuya side has glow textures, which are drawn as an additive second pass.
     */
    private static final net.minecraft.resources.ResourceLocation KANSHOU_BLADE_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/emiya_kanshou_blade.png");
    private static final net.minecraft.resources.ResourceLocation KANSHOU_GLOW_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/emiya_kanshou_honeycomb_glow.png");
    private static final net.minecraft.resources.ResourceLocation BAKUYA_BLADE_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/emiya_bakuya_blade.png");
    private static final net.minecraft.resources.ResourceLocation KANSHOU_OVEREDGE_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/emiya_kanshou_overedge.png");
    private static final net.minecraft.resources.ResourceLocation KANSHOU_OVEREDGE_GLOW_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/emiya_kanshou_overedge_glow.png");
    private static final net.minecraft.resources.ResourceLocation BAKUYA_OVEREDGE_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/item/emiya_bakuya_overedge.png");

    /**
     * Scratch vector that extractUpNormal overwrites each time the slit is drawn; its components
     * are then passed as the slit normal, so no vector is allocated per frame.
     */
    private static final org.joml.Vector3f FRAME_UP = new org.joml.Vector3f(0, 1, 0);

    /**
     * Static mesh caches that stay null until the first ensureMeshes call, then are reused by
     * every later frame and every instance.
     */
    private static EmiyaForgedMesh.BakedMesh kanshouHiltMesh;
    private static EmiyaForgedMesh.BakedMesh bakuyaHiltMesh;
    private static EmiyaForgedMesh.BakedMesh falchionBladeMesh;
    private static EmiyaForgedMesh.BakedMesh overedgeHiltMesh;
    private static EmiyaForgedMesh.BakedMesh overedgeBladeMesh;
    private static EmiyaForgedMesh.BakedMesh kanshouOveredgePlumesMesh;
    private static EmiyaForgedMesh.BakedMesh bakuyaOveredgePlumesMesh;

    public KanshouBakuyaItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    /**
     * The non-null falchionBladeMesh is taken as proof that all seven meshes exist, so any new
     * mesh field must be assigned inside this same method.
     */
    private static void ensureMeshes() {
        if (falchionBladeMesh != null) {
            return;
        }
        kanshouHiltMesh = buildHiltAndTwinHornCollar(false);
        bakuyaHiltMesh = buildHiltAndTwinHornCollar(true);
        falchionBladeMesh = buildCurvedFalchionBlade();
        overedgeHiltMesh = buildOveredgeCurvedBronzeHilt();
        overedgeBladeMesh = buildOveredgeTexturedBlade();
        kanshouOveredgePlumesMesh = buildOveredgePlumeSpikes(false);
        bakuyaOveredgePlumesMesh = buildOveredgePlumeSpikes(true);
    }

    /**
     * Contexts other than GUI and the four hand contexts (ground, fixed, head and the rest) fall
     * through to the spinning twin-blade branch.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Returns before any push, so the pose stack is untouched when skipped.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        ensureMeshes();
        // Read from the stack every frame, so toggling the variant on the stack changes the
        // drawing at once.
        boolean overedge = KanshouBakuyaItem.isOveredge(stack);
        boolean isGui = ctx == ItemDisplayContext.GUI;
        pose.pushPose();
        // Moves the origin to the middle of the 0..1 cube the item is drawn in, so the later
        // rotations and X mirrors pivot around the centre.
        pose.translate(0.5, 0.5, 0.5);

        if (isGui) {
            if (overedge) {
                // Overedge GUI: twin blades at a smaller scale.
                pose.translate(0.0, -0.34, 0.0);
                // The overedge scale is smaller to fit the longer blade: 2.16 × 0.41 ≈ 0.89,
                // against 1.18 × 0.68 ≈ 0.80 for the normal blade, so both icons end up of similar
                // height.
                pose.scale(0.41f, 0.41f, 0.41f);
                // Left blade: shifted to -X, rolled by -24°, and mirrored by scale -1 on X, so the
                // non-Bakuya blade faces the opposite way to its partner.
                pose.pushPose();
                pose.translate(-0.22, 0.02, 0.032);
                pose.mulPose(Axis.ZP.rotationDegrees(-24.0f));
                pose.mulPose(Axis.YP.rotationDegrees(14.0f));
                pose.scale(-1.0f, 1.0f, 1.0f);
                // Arguments are isBakuya false, overedge true and isGui true, which dims the glow
                // and drops the slit.
                renderSingleBlade(pose, buffers, packedLight, false, true, true);
                pose.popPose();
                // The right blade uses the opposite X offset, roll, yaw and Z offset (-0.032
                // against +0.032), so the two crossing blades sit at different depths.
                pose.pushPose();
                pose.translate(0.22, 0.02, -0.032);
                pose.mulPose(Axis.ZP.rotationDegrees(24.0f));
                pose.mulPose(Axis.YP.rotationDegrees(-14.0f));
                renderSingleBlade(pose, buffers, packedLight, true, true, true);
                pose.popPose();
            } else {
                // Pushed down so the silhouette sits inside the slot.
                pose.translate(0.0, -0.26, 0.0);
                pose.scale(0.68f, 0.68f, 0.68f);
                // Left blade is X-mirrored.
                pose.pushPose();
                pose.translate(-0.16, 0.02, 0.028);
                pose.mulPose(Axis.ZP.rotationDegrees(-28.0f));
                pose.mulPose(Axis.YP.rotationDegrees(14.0f));
                pose.scale(-1.0f, 1.0f, 1.0f);
                // Same layout as the overedge icon but with a wider spread (±0.16) and a steeper
                // roll (±28°).
                renderSingleBlade(pose, buffers, packedLight, false, false, true);
                pose.popPose();
                pose.pushPose();
                pose.translate(0.16, 0.02, -0.028);
                pose.mulPose(Axis.ZP.rotationDegrees(28.0f));
                pose.mulPose(Axis.YP.rotationDegrees(-14.0f));
                renderSingleBlade(pose, buffers, packedLight, true, false, true);
                pose.popPose();
            }
        } else if (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // In each hand one blade is drawn: the left hand gets the non-Bakuya blade and the
            // right hand gets the Bakuya blade.
            applyFirstPersonHandTransform(pose, false, overedge);
            renderSingleBlade(pose, buffers, packedLight, false, overedge, false);
        } else if (ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            applyFirstPersonHandTransform(pose, true, overedge);
            renderSingleBlade(pose, buffers, packedLight, true, overedge, false);
        } else if (ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            applyThirdPersonHandTransform(pose, false, overedge);
            renderSingleBlade(pose, buffers, packedLight, false, overedge, false);
        } else if (ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            applyThirdPersonHandTransform(pose, true, overedge);
            renderSingleBlade(pose, buffers, packedLight, true, overedge, false);
        } else {
            // One full turn every 10 s. For example, a millisecond count ending in 2500 gives 0.25
            // × 360 = 90°. Every item in this branch shares the clock, so they all spin in step.
            float spin = (System.currentTimeMillis() % 10_000L) / 10_000.0f * 360.0f;
            pose.mulPose(Axis.YP.rotationDegrees(spin));
            // Overedge: smaller scale and a larger downward nudge for the longer blade.
            float sc = overedge ? 0.54f : 0.88f;
            // Lowers the pair by more for the longer overedge blade, before the scale, so the
            // offset is in unscaled units.
            pose.translate(0.0, overedge ? -0.34 : -0.26, 0.0);
            pose.scale(sc, sc, sc);
            // Twin pair, left blade X-mirrored as in the GUI.
            pose.pushPose();
            // Unlike the GUI, there are no side offsets here: both blades pivot at the centre and
            // differ only by the ±22° roll and the mirror.
            pose.mulPose(Axis.ZP.rotationDegrees(-22.0f));
            pose.scale(-1.0f, 1.0f, 1.0f);
            renderSingleBlade(pose, buffers, packedLight, false, overedge, false);
            pose.popPose();
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(22.0f));
            renderSingleBlade(pose, buffers, packedLight, true, overedge, false);
            pose.popPose();
        }

        // Matches the push made after centring, so callers get their pose back whichever branch
        // ran.
        pose.popPose();
    }

    /**
     * First-person transform driven by equip and swing progress.
     * {@code sideSign} is +1 for the right side and -1 for the left; the offhand swings less.
     */
    public static void applyUnifiedFirstPersonTransform(PoseStack pose, float sideSign, boolean overedge,
            float equipProgress, float swingProgress, boolean isOffhand) {
        // sqrt makes the swing front-loaded: swingSin reaches its peak of 1 at progress 0.25 (sqrt
        // 0.5, sin π/2). swingSin2 uses the square instead, so it peaks later, at progress ≈
        // 0.707.
        float swingSqrt = Mth.sqrt(Mth.clamp(swingProgress, 0.0f, 1.0f));
        float swingSin = Mth.sin(swingSqrt * (float)Math.PI);
        float swingSin2 = Mth.sin(Mth.clamp(swingProgress * swingProgress, 0.0f, 1.0f) * (float)Math.PI);

        // The side sign mirrors X for the left side. For a right main hand at the swing peak, 0.58
        // - 0.18 = 0.40, so the blade pulls toward the centre.
        float xPos = sideSign * (0.58f - swingSin * (isOffhand ? 0.14f : 0.18f));
        // Equip progress 1 drops the blade by 0.48 more. Overedge starts 0.10 lower, and the swing
        // lifts it by up to 0.12 (0.08 for the offhand).
        float yPos = (overedge ? -0.60f : -0.50f) - equipProgress * 0.48f + swingSin * (isOffhand ? 0.08f : 0.12f);
        float zPos = -0.78f - swingSin * (isOffhand ? 0.16f : 0.22f);
        pose.translate(xPos, yPos, zPos);
        pose.mulPose(Axis.ZP.rotationDegrees(sideSign * (-10.0f - swingSin2 * (isOffhand ? 18.0f : 24.0f))));
        pose.mulPose(Axis.XP.rotationDegrees(-16.0f - swingSin * (isOffhand ? 42.0f : 58.0f)));
        // At rest the yaw is 110° for the right side and 70° for the left. At the peak of a
        // main-hand swing the right side reaches 90 + 50 = 140°.
        float edgeYaw = 90.0f + sideSign * (20.0f + swingSin * (isOffhand ? 24.0f : 30.0f));
        pose.mulPose(Axis.YP.rotationDegrees(edgeYaw));
        // The same scale as applyFirstPersonHandTransform, so swinging and resting poses size the
        // blade the same way.
        float sc = overedge ? 0.58f : 0.8f;
        pose.scale(sc, sc, sc);
    }

    /**
     * At-rest first-person pose: its rotations and scale equal applyUnifiedFirstPersonTransform at
     * zero swing, but the translation is only a small nudge from the centred origin.
     */
    private static void applyFirstPersonHandTransform(PoseStack pose, boolean isRightHand, boolean overedge) {
        float sideSign = isRightHand ? 1.0f : -1.0f;
        pose.translate(sideSign * 0.02, overedge ? -0.08 : 0.02, -0.06);
        pose.mulPose(Axis.ZP.rotationDegrees(sideSign * -10.0f));
        pose.mulPose(Axis.XP.rotationDegrees(-16.0f));
        pose.mulPose(Axis.YP.rotationDegrees(90.0f + sideSign * 20.0f));
        float sc = overedge ? 0.58f : 0.8f;
        pose.scale(sc, sc, sc);
    }

    public static void applyThirdPersonHandTransform(PoseStack pose, boolean isRightHand, boolean overedge) {
        // Third-person transform; the small final X tilt flips sign with the hand.
        pose.translate(0.0, 0.02, 0.0);
        // Pitch by 14°, then yaw by 90° to turn the blade edge-on; the order matters because each
        // rotation acts in the frame left by the previous one.
        pose.mulPose(Axis.XP.rotationDegrees(14.0f));
        pose.mulPose(Axis.YP.rotationDegrees(90.0f));
        pose.mulPose(Axis.XP.rotationDegrees(isRightHand ? 5.0f : -5.0f));
        // The overedge blade is scaled down (0.90 against 1.16) to offset its greater length.
        float sc = overedge ? 0.90f : 1.16f;
        pose.scale(sc, sc, sc);
    }

    /**
     * Convenience overload that always draws in the non-GUI mode, including the glow at full
     * strength and, for overedge, the slit.
     */
    public static void renderSingleBlade(PoseStack pose, MultiBufferSource buffers, int packedLight, boolean isBakuya, boolean overedge) {
        renderSingleBlade(pose, buffers, packedLight, isBakuya, overedge, false);
    }

    /**
     * @param isGui  true when drawing the slot icon: the ember glow is dimmed and the lens slit is skipped.
     */
    public static void renderSingleBlade(PoseStack pose, MultiBufferSource buffers, int packedLight,
            boolean isBakuya, boolean overedge, boolean isGui) {
        // Needed here as well because this public static path can run before any renderByItem call
        // has built the meshes.
        ensureMeshes();
        // Wall clock modulo 120000 ms, so timeSec runs from 0 to 120 and then restarts at 0, and
        // every animation driven by it restarts then too.
        double timeSec = (System.currentTimeMillis() % 120_000L) / 1000.0;
        // maxH matches the blade tip heights: 0.205 + 0.855 + 0.125 = 1.185 for the normal blade
        // and 0.175 + 1.805 + 0.185 = 2.165 for overedge.
        float maxH = overedge ? 2.16f : 1.18f;
        float h = maxH + 0.44f;
        // The glint sweeps from -0.22 to maxH + 0.22, once every 1/0.58 ≈ 1.72 s. For example, a
        // normal blade at timeSec 1 gives 0.58 × 1.62 ≈ 0.94, so glintY ≈ 0.72.
        float glintTravel = (float)((timeSec * 0.58) % 1.0) * h;
        float glintY = -0.22f + glintTravel;

        // Captured before any push. The glow passes below read pose.last() again after their own
        // scale push, so they get the inflated matrix.
        Matrix4f mat = pose.last().pose();
        Matrix3f norm = pose.last().normal();

        if (!overedge) {
            // The hilt colour comes from the RGB arrays given to the mesh builder; the hilt is
            // drawn with WHITE_TEX, not with a blade texture.
            VertexConsumer hiltVc = buffers.getBuffer(RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX));
            EmiyaForgedMesh.emitMetallic(isBakuya ? bakuyaHiltMesh : kanshouHiltMesh, mat, norm, hiltVc,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, timeSec, glintY,
                    isGui, 1.0f);

            // Both sides share falchionBladeMesh; only the texture tells them apart.
            net.minecraft.resources.ResourceLocation bladeTex = isBakuya ? BAKUYA_BLADE_TEX : KANSHOU_BLADE_TEX;
            VertexConsumer bladeVc = buffers.getBuffer(RenderType.entitySolid(bladeTex));
            EmiyaForgedMesh.emitMetallic(falchionBladeMesh, mat, norm, bladeVc,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, timeSec, glintY,
                    isGui, 1.0f);

            if (!isBakuya) {
                // Ranges from 0.16 to 0.32, with a period of 2π/3.4 ≈ 1.85 s. In the GUI it is
                // multiplied by 0.72, giving at most about 0.23.
                float emberPulse = 0.24f + 0.08f * Mth.sin((float)(timeSec * 3.4));
                pose.pushPose();
                // Inflates mostly along Z (4%, against 0.3% on X and 0.1% on Y), so the additive
                // copy forms a near-coincident shell over the blade faces.
                pose.scale(1.003f, 1.001f, 1.04f);
                VertexConsumer hexGlowVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveTexture(KANSHOU_GLOW_TEX));
                EmiyaForgedMesh.emitMetallic(falchionBladeMesh, pose.last().pose(), pose.last().normal(), hexGlowVc,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, timeSec, glintY,
                        isGui, isGui ? (emberPulse * 0.72f) : emberPulse);
                pose.popPose();
            }
        } else {
            // The hilt and the plume spikes use the same white-texture render type, so both meshes
            // are written into this one consumer.
            VertexConsumer hiltVc = buffers.getBuffer(RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX));
            EmiyaForgedMesh.emitMetallic(overedgeHiltMesh, mat, norm, hiltVc,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, timeSec, glintY,
                    isGui, 1.0f);
            EmiyaForgedMesh.emitMetallic(isBakuya ? bakuyaOveredgePlumesMesh : kanshouOveredgePlumesMesh,
                    mat, norm, hiltVc, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                    timeSec, glintY, isGui, 1.0f);

            net.minecraft.resources.ResourceLocation overTex = isBakuya ? BAKUYA_OVEREDGE_TEX : KANSHOU_OVEREDGE_TEX;
            VertexConsumer bladeVc = buffers.getBuffer(RenderType.entitySolid(overTex));
            EmiyaForgedMesh.emitMetallic(overedgeBladeMesh, mat, norm, bladeVc,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, timeSec, glintY,
                    isGui, 1.0f);

            if (!isBakuya) {
                // Ranges from 0.14 to 0.30 and pulses faster than the normal blade's glow; the GUI
                // factor is 0.65.
                float emberPulse = 0.22f + 0.08f * Mth.sin((float)(timeSec * 4.2));
                pose.pushPose();
                pose.scale(1.002f, 1.0005f, 1.038f);
                VertexConsumer glowVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveTexture(KANSHOU_OVEREDGE_GLOW_TEX));
                EmiyaForgedMesh.emitMetallic(overedgeBladeMesh, pose.last().pose(), pose.last().normal(), glowVc,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, timeSec, glintY,
                        isGui, isGui ? (emberPulse * 0.65f) : emberPulse);
                pose.popPose();
            }

            // Pulsing lens slit along the blade outside the GUI: blue-white for Bakuya, red for Kanshou.
            if (!isGui) {
                // Ranges from 0.44 to 1.0 and scales only the last argument, for example up to
                // 0.42 for Bakuya.
                float pulse = 0.72f + 0.28f * Mth.sin((float)(timeSec * 6.4));
                VertexConsumer addVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveSolid());
                // Must run before the reads below, because FRAME_UP is shared and only holds the
                // value written here.
                ShaderCompatRenderTypes.extractUpNormal(norm, FRAME_UP);
                float nx = FRAME_UP.x, ny = FRAME_UP.y, nz = FRAME_UP.z;
                if (isBakuya) {
                    // The point (0.132, 1.24, 0) lies just inside the overedge cutting edge. At y
                    // 1.24, v = (1.24 - 0.175) / 1.805 ≈ 0.59, where overedgeCuttingX gives about
                    // 0.142.
                    ShaderCompatRenderTypes.drawSharpLensSlit(addVc, mat, nx, ny, nz,
                            new Vec3(0.132, 1.24, 0.0), new Vec3(0, 1, 0), new Vec3(1, 0, 0),
                            0.68, 0.018, 0.84f, 0.82f, 1.0f, 0.42f * pulse);
                } else {
                    ShaderCompatRenderTypes.drawSharpLensSlit(addVc, mat, nx, ny, nz,
                            new Vec3(0.132, 1.24, 0.0), new Vec3(0, 1, 0), new Vec3(1, 0, 0),
                            0.68, 0.018, 0.96f, 0.26f, 0.24f, 0.38f * pulse);
                }
            }
        }
    }

    // ═════════════════════ Mesh builders ═════════════════════

    /**
     * Hilt: pommel, ribbed leather grip, bolster and twin horns flanking the blade root.
     */
    private static EmiyaForgedMesh.BakedMesh buildHiltAndTwinHornCollar(boolean isBakuya) {
        // The material byte is 1 for Bakuya and 2 otherwise, with pale or dark metal palettes to
        // match; the leather grip uses material 4 on both sides.
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        byte metalMat = isBakuya ? (byte) 1 : (byte) 2;
        int[] metalHi = isBakuya ? new int[] {240, 246, 254} : new int[] {96, 102, 118};
        int[] metalMid = isBakuya ? new int[] {186, 194, 208} : new int[] {58, 62, 74};
        int[] metalLo = isBakuya ? new int[] {110, 118, 134} : new int[] {28, 30, 38};
        int[] leatherHi = {42, 44, 52};
        int[] leatherLo = {18, 20, 26};
        int[] grooveCol = {11, 12, 17};

        // Pommel cap and ring.
        b.addFrustum(14, 0.0f, -0.220f, 0.0f, 0.032f, 0.026f, 0.0f, -0.204f, 0.0f, 0.042f, 0.032f, metalHi, metalLo, 255, metalMat);
        // The second pommel frustum starts exactly where the first one ends (y -0.204, radii 0.042
        // by 0.032), so the outline has no step.
        b.addFrustum(14, 0.0f, -0.204f, 0.0f, 0.042f, 0.032f, 0.0f, -0.152f, 0.0f, 0.030f, 0.023f, metalHi, metalLo, 255, metalMat);
        // The ring spans y -0.155 to -0.142 and ends where the grip begins (gBot), covering the
        // joint.
        b.addBeveledRing(14, -0.155f, -0.142f, 0.028f, 0.034f, metalHi, metalMid, 255, metalMat);

        // Ribbed leather grip, widening slightly towards the bolster.
        int ribs = 11;
        float gBot = -0.142f;
        float gTop = 0.162f;
        // Each rib is 0.304 / 11 ≈ 0.0276 tall. Its two frustums bulge from 0.94 to 1.04 of the
        // base radius and back, which produces the ridges.
        float step = (gTop - gBot) / ribs;
        for (int i = 0; i < ribs; i++) {
            float y0 = gBot + i * step;
            float ym = y0 + step * 0.5f;
            float y1 = y0 + step;
            // u runs from 0 to 10/11, so the last rib's base X radius is 0.029 + 0.006 × 10/11 ≈
            // 0.0345, never the full 0.035.
            float u = i / (float) ribs;
            float rxBase = Mth.lerp(u, 0.029f, 0.035f);
            float rzBase = Mth.lerp(u, 0.021f, 0.025f);
            b.addFrustum(12, 0.0f, y0, 0.0f, rxBase * 0.94f, rzBase * 0.94f, 0.0f, ym, 0.0f, rxBase * 1.04f, rzBase * 1.04f, leatherHi, leatherLo, 255, (byte) 4);
            b.addFrustum(12, 0.0f, ym, 0.0f, rxBase * 1.04f, rzBase * 1.04f, 0.0f, y1, 0.0f, rxBase * 0.94f, rzBase * 0.94f, leatherLo, grooveCol, 255, (byte) 4);
        }

        // Bolster block.
        b.addFrustum(14, 0.0f, 0.156f, 0.0f, 0.037f, 0.026f, 0.004f, 0.214f, 0.0f, 0.066f, 0.027f, metalHi, metalLo, 255, metalMat);

        // Arched plates on the bolster's front and back faces, then a horn on each side.
        float archZ = 0.026f;
        // Front plate at +Z with normal +Z; its top edge is pulled in to 0.9 × archZ. The back
        // plate lists its corners in reverse order with normal -Z and uses metalLo throughout.
        b.addQuadGrad(-0.062f, 0.204f, archZ, metalHi, 0.070f, 0.204f, archZ, metalHi, 0.056f, 0.232f, archZ * 0.90f, metalMid, -0.050f, 0.232f, archZ * 0.90f, metalMid, 255, 0, 0, 1, metalMat);
        b.addQuadGrad(0.070f, 0.204f, -archZ, metalLo, -0.062f, 0.204f, -archZ, metalLo, -0.050f, 0.232f, -archZ * 0.90f, metalLo, 0.056f, 0.232f, -archZ * 0.90f, metalLo, 255, 0, 0, -1, metalMat);
        // Each row holds x, y, X radius and Z radius. The horn sweeps outward, then curls back in
        // while thinning, to a tip radius of 0.004.
        float[][] leftHorn = {
            {-0.044f, 0.190f, 0.021f, 0.025f},
            {-0.078f, 0.228f, 0.019f, 0.024f},
            {-0.102f, 0.268f, 0.016f, 0.022f},
            {-0.095f, 0.312f, 0.010f, 0.017f},
            {-0.084f, 0.348f, 0.004f, 0.009f},
        };
        emitBolsterHorn(b, leftHorn, metalHi, metalLo, metalMat);
        float[][] rightHorn = {
            {0.048f, 0.190f, 0.022f, 0.025f},
            {0.086f, 0.226f, 0.020f, 0.024f},
            {0.112f, 0.265f, 0.017f, 0.022f},
            {0.105f, 0.308f, 0.011f, 0.017f},
            {0.094f, 0.342f, 0.004f, 0.009f},
        };
        emitBolsterHorn(b, rightHorn, metalHi, metalLo, metalMat);

        return b.bake();
    }

    /**
     * n points make n - 1 ten-sided tube segments, all in the z = 0 plane. Fewer than two points
     * emit nothing.
     */
    private static void emitBolsterHorn(EmiyaForgedMesh.Builder b, float[][] pts, int[] colHi, int[] colLo, byte mat) {
        for (int i = 0; i < pts.length - 1; i++) {
            b.addTubeSegment(pts[i][0], pts[i][1], 0.0f, pts[i][2], pts[i][3],
                pts[i + 1][0], pts[i + 1][1], 0.0f, pts[i + 1][2], pts[i + 1][3],
                10, colHi, colLo, 255, mat);
        }
    }

    /**
     * 28 body sections run from y 0.205 to 1.06, with texture v from 0 to 0.88; two tip sections
     * then take v on to 0.945 and 1.0.
     */
    private static EmiyaForgedMesh.BakedMesh buildCurvedFalchionBlade() {
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        int[] edgeCol = {255, 255, 255};
        int[] coreCol = {248, 250, 255};
        int[] spineCol = {224, 228, 236};
        int sections = 28;
        float yStart = 0.205f;
        float bladeLen = 0.855f;
        float ridgeU = 0.34f;

        for (int i = 0; i < sections; i++) {
            float v0 = i / (float) sections;
            float v1 = (i + 1) / (float) sections;
            float y0 = yStart + v0 * bladeLen;
            float y1 = yStart + v1 * bladeLen;
            float sp0 = normalSpineEdgeX(v0);
            float ct0 = normalCuttingEdgeX(v0);
            float sp1 = normalSpineEdgeX(v1);
            float ct1 = normalCuttingEdgeX(v1);
            // ridgeU 0.34 puts the central ridge about a third of the way from the spine to the
            // cutting edge at each height.
            float rg0 = Mth.lerp(ridgeU, sp0, ct0);
            float rg1 = Mth.lerp(ridgeU, sp1, ct1);
            // Thickness falls with v², so most of the thinning is near the tip. For example, v 0.5
            // gives 0.018 - 0.013 × 0.25 ≈ 0.0148.
            float th0 = Mth.lerp(v0 * v0, 0.018f, 0.005f);
            float th1 = Mth.lerp(v1 * v1, 0.018f, 0.005f);
            b.addDiamondBladeSectionTextured(
                y0, sp0, rg0, ct0, th0, v0 * 0.88f,
                y1, sp1, rg1, ct1, th1, v1 * 0.88f,
                ridgeU, edgeCol, coreCol, spineCol, 255, (byte) 10);
        }

        // At the body's end the spine is at -0.030 and the cutting edge at about 0.0156. tipMidCt
        // = lerp(0.56, 0.0156, -0.022) ≈ -0.0055, so the tip bends toward the spine side.
        float yEnd = yStart + bladeLen;
        float spEnd = normalSpineEdgeX(1.0f);
        float ctEnd = normalCuttingEdgeX(1.0f);
        float rgEnd = Mth.lerp(ridgeU, spEnd, ctEnd);
        float tipMidY = yEnd + 0.062f;
        float tipMidSp = spEnd + 0.005f;
        float tipMidCt = Mth.lerp(0.56f, ctEnd, spEnd + 0.008f);
        float tipMidRg = Mth.lerp(ridgeU, tipMidSp, tipMidCt);
        b.addDiamondBladeSectionTextured(
            yEnd, spEnd, rgEnd, ctEnd, 0.005f, 0.88f,
            tipMidY, tipMidSp, tipMidRg, tipMidCt, 0.003f, 0.945f,
            ridgeU, edgeCol, coreCol, spineCol, 255, (byte) 10);

        // The last section collapses to a width of 0.0024 around x -0.022, with edgeCol on both
        // faces, forming the point.
        float tipX = spEnd + 0.008f;
        float tipY = yEnd + 0.125f;
        b.addDiamondBladeSectionTextured(
            tipMidY, tipMidSp, tipMidRg, tipMidCt, 0.003f, 0.945f,
            tipY, tipX - 0.0012f, tipX, tipX + 0.0012f, 0.0008f, 1.0f,
            ridgeU, edgeCol, edgeCol, coreCol, 255, (byte) 10);
        return b.bake();
    }

    // Normal blade outline: spine on the left (-X), cutting edge on the right (+X), swept in towards the tip.
    private static float normalSpineEdgeX(float v) {
        // Runs from -0.088 at v 0 to -0.030 at v 1. Unlike the cutting edge it does not clamp, and
        // the callers here pass only v in [0, 1].
        return -0.088f + 0.034f * v * v + 0.024f * v * v * v;
    }

    private static float normalCuttingEdgeX(float v) {
        // tipSweep stays 0 below v 0.68, then grows quadratically. For example, at v 0.84 it is
        // 0.5, taking 0.064 × 0.25 = 0.016 off the edge.
        float c = Mth.clamp(v, 0.0f, 1.0f);
        float tipSweep = Math.max(0.0f, (c - 0.68f) / 0.32f);
        return 0.098f - 0.022f * c + 0.008f * Mth.sin(c * (float) Math.PI * 0.85f)
                - 0.064f * tipSweep * tipSweep;
    }

    /**
     * gx offsets the grip's centreline at each gy height, bending the lower hilt from x -0.036
     * back to 0.
     */
    private static EmiyaForgedMesh.BakedMesh buildOveredgeCurvedBronzeHilt() {
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        int[] bronzeHi = {206, 134, 62};
        int[] bronzeLo = {104, 58, 22};
        int[] silverHi = {212, 218, 228};
        int[] silverLo = {112, 118, 130};
        int[] wrapHi = {44, 48, 44};
        int[] wrapLo = {18, 20, 18};

        // Slightly curved hilt: centreline X offset per height.
        float[] gy = {-0.23f, -0.185f, -0.145f, -0.095f, -0.040f, 0.015f, 0.070f, 0.125f, 0.168f};
        float[] gx = {-0.036f, -0.022f, -0.012f, -0.004f, 0.000f, 0.002f, 0.002f, 0.001f, 0.000f};
        // Bronze pommel and a silver band at the base of the grip.
        b.addTubeSegment(gx[0], gy[0], 0f, 0.034f, 0.024f, gx[1], gy[1], 0f, 0.042f, 0.028f, 12, bronzeHi, bronzeLo, 255, (byte) 9);
        b.addTubeSegment(gx[1], gy[1], 0f, 0.042f, 0.028f, gx[2], gy[2], 0f, 0.036f, 0.025f, 12, bronzeHi, bronzeLo, 255, (byte) 9);
        // The silver band spans y -0.149 to -0.133 around gy[2], slightly wider than the bronze
        // beneath it so it shows as a collar.
        b.addTubeSegment(gx[2], gy[2] - 0.004f, 0f, 0.038f, 0.026f, gx[2] + 0.003f, gy[2] + 0.012f, 0f, 0.036f, 0.025f, 12, silverHi, silverLo, 255, (byte) 1);
        // Six wrap segments (i from 2 to 7) alternate their lighter starting colour. The first
        // starts wider, at 0.035, and the last flares to 0.038 where it meets the bolster.
        for (int i = 2; i < gy.length - 1; i++) {
            float rx0 = i == 2 ? 0.035f : 0.032f;
            float rx1 = i == gy.length - 2 ? 0.038f : 0.032f;
            b.addTubeSegment(gx[i], gy[i], 0f, rx0, 0.024f, gx[i + 1], gy[i + 1], 0f, rx1, 0.025f, 12, (i % 2 == 0) ? wrapHi : wrapLo, wrapLo, 255, (byte) 4);
        }
        // Bronze bolster and two short tapering crossguard arms.
        b.addFrustum(14, 0f, 0.148f, 0f, 0.042f, 0.026f, 0.006f, 0.194f, 0f, 0.072f, 0.028f, bronzeHi, bronzeLo, 255, (byte) 9);
        // The arms rise from y 0.168 to 0.180 and are unequal in length: 0.092 toward +X and 0.082
        // toward -X.
        b.addTubeSegment(0f, 0.168f, 0f, 0.024f, 0.025f, 0.092f, 0.180f, 0f, 0.010f, 0.016f, 8, bronzeHi, bronzeLo, 255, (byte) 9);
        b.addTubeSegment(0f, 0.168f, 0f, 0.024f, 0.025f, -0.082f, 0.180f, 0f, 0.010f, 0.016f, 8, bronzeHi, bronzeLo, 255, (byte) 9);
        return b.bake();
    }

    /**
     * Long curved overedge blade, thinning towards a two-section tip.
     */
    private static EmiyaForgedMesh.BakedMesh buildOveredgeTexturedBlade() {
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        int[] edgeCol = {255, 255, 255};
        int[] coreCol = {248, 250, 255};
        int[] spineCol = {228, 232, 240};

        // 32 sections run from y 0.175 to 1.98, texture v up to 0.90, and thickness from 0.024 to
        // 0.006. The tip adds 0.185 more.
        int sections = 32;
        float yStart = 0.175f;
        float bladeLen = 1.805f;
        float ridgeU = 0.42f;

        for (int i = 0; i < sections; i++) {
            float v0 = i / (float) sections;
            float v1 = (i + 1) / (float) sections;
            float y0 = yStart + v0 * bladeLen;
            float y1 = yStart + v1 * bladeLen;
            float sp0 = overedgeSpineX(v0);
            float ct0 = overedgeCuttingX(v0);
            float sp1 = overedgeSpineX(v1);
            float ct1 = overedgeCuttingX(v1);
            float rg0 = Mth.lerp(ridgeU, sp0, ct0);
            float rg1 = Mth.lerp(ridgeU, sp1, ct1);
            float th0 = Mth.lerp(v0 * v0, 0.024f, 0.006f);
            float th1 = Mth.lerp(v1 * v1, 0.024f, 0.006f);
            b.addDiamondBladeSectionTextured(
                y0, sp0, rg0, ct0, th0, v0 * 0.90f,
                y1, sp1, rg1, ct1, th1, v1 * 0.90f,
                ridgeU, edgeCol, coreCol, spineCol, 255, (byte) 10);
        }

        // At v 1 the spine is at about -0.0415 and the cutting edge at about 0.0085, so the blade
        // is about 0.05 wide where the tip sections begin.
        float yEnd = yStart + bladeLen;
        float spEnd = overedgeSpineX(1.0f);
        float ctEnd = overedgeCuttingX(1.0f);
        float rgEnd = Mth.lerp(ridgeU, spEnd, ctEnd);
        float midY = yEnd + 0.095f;
        float midSp = spEnd + 0.004f;
        float midCt = Mth.lerp(0.55f, ctEnd, spEnd + 0.006f);
        float midRg = Mth.lerp(ridgeU, midSp, midCt);
        b.addDiamondBladeSectionTextured(
            yEnd, spEnd, rgEnd, ctEnd, 0.006f, 0.90f,
            midY, midSp, midRg, midCt, 0.0035f, 0.955f,
            ridgeU, edgeCol, coreCol, spineCol, 255, (byte) 10);
        // The point lands at x ≈ -0.0335, 0.185 above the body's end, with a half-width of 0.0014.
        float tipX = spEnd + 0.008f;
        float tipY = yEnd + 0.185f;
        b.addDiamondBladeSectionTextured(
            midY, midSp, midRg, midCt, 0.0035f, 0.955f,
            tipY, tipX - 0.0014f, tipX, tipX + 0.0014f, 0.0009f, 1.0f,
            ridgeU, edgeCol, edgeCol, coreCol, 255, (byte) 10);
        return b.bake();
    }

    private static float overedgeSpineX(float v) {
        // Runs from -0.072 at v 0 to about -0.085 at v 0.5, then back to about -0.0415 at v 1 as
        // the c² term takes over.
        float c = Mth.clamp(v, 0.0f, 1.0f);
        // Spine bows outward (-X) along the blade and comes back in near the tip.
        return -0.072f - 0.022f * Mth.sin(c * (float) Math.PI * 0.92f) + 0.036f * c * c;
    }

    /**
     * Cutting edge: narrow ricasso that steps out just above the hilt, a slight mid swell
     * and a swept-in tip.
     */
    private static float overedgeCuttingX(float v) {
        float c = Mth.clamp(v, 0.0f, 1.0f);
        // The edge steps from 0.096 to 0.132 between v 0.070 and 0.102, which is y 0.301 to 0.359.
        // The body is sampled every 1/32 = 0.03125 of v, so v 0.0625 gives step 0 and v 0.09375
        // gives about 0.74 (edge ≈ 0.123).
        float ricassoStep = Mth.clamp((c - 0.070f) / 0.032f, 0.0f, 1.0f);
        float baseEdge = Mth.lerp(ricassoStep, 0.096f, 0.132f);
        float midSwell = 0.010f * Mth.sin(c * (float) Math.PI * 0.85f);
        // Starts at v 0.66, slightly earlier than the normal blade's 0.68, and pulls the edge in
        // by up to 0.128.
        float tipSweep = Math.max(0.0f, (c - 0.66f) / 0.34f);
        return baseEdge + midSwell - 0.128f * tipSweep * tipSweep;
    }

    /**
     * Plume spikes along the blade's spine, each built from two tapering sections.
     */
    private static EmiyaForgedMesh.BakedMesh buildOveredgePlumeSpikes(boolean isBakuya) {
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        // Bakuya plumes use material 3 and a pale palette; the others use material 2 and a dark
        // one.
        byte mat = isBakuya ? (byte) 3 : (byte) 2;
        int[] hi = isBakuya ? new int[] {232, 228, 246} : new int[] {72, 82, 74};
        int[] mid = isBakuya ? new int[] {172, 166, 194} : new int[] {36, 44, 38};
        int[] dark = isBakuya ? new int[] {114, 108, 138} : new int[] {16, 20, 18};

        // There are 20 plumes from v 0.015 to 0.760. Reach and rise alternate between larger and
        // smaller and shrink toward the tip.
        float[][] plumes = {
            // blade position, outward reach, rise, root width, thickness, offset (only its magnitude thickens the root)
            {0.015f, 0.095f, 0.135f, 0.028f, 0.015f, 0.004f},
            {0.048f, 0.148f, 0.185f, 0.034f, 0.016f, -0.005f},
            {0.088f, 0.122f, 0.170f, 0.032f, 0.015f, 0.006f},
            {0.125f, 0.155f, 0.210f, 0.036f, 0.016f, -0.004f},
            {0.168f, 0.118f, 0.175f, 0.030f, 0.014f, 0.005f},
            {0.205f, 0.142f, 0.220f, 0.034f, 0.015f, -0.006f},
            {0.248f, 0.105f, 0.180f, 0.028f, 0.014f, 0.004f},
            {0.285f, 0.136f, 0.225f, 0.033f, 0.015f, -0.005f},
            {0.330f, 0.102f, 0.190f, 0.028f, 0.014f, 0.005f},
            {0.368f, 0.128f, 0.230f, 0.031f, 0.014f, -0.004f},
            {0.412f, 0.094f, 0.195f, 0.027f, 0.013f, 0.004f},
            {0.450f, 0.116f, 0.215f, 0.029f, 0.013f, -0.005f},
            {0.492f, 0.086f, 0.185f, 0.025f, 0.012f, 0.004f},
            {0.530f, 0.104f, 0.205f, 0.026f, 0.012f, -0.004f},
            {0.572f, 0.076f, 0.175f, 0.023f, 0.011f, 0.003f},
            {0.610f, 0.088f, 0.185f, 0.024f, 0.011f, -0.003f},
            {0.650f, 0.066f, 0.160f, 0.020f, 0.010f, 0.003f},
            {0.688f, 0.072f, 0.165f, 0.019f, 0.009f, -0.002f},
            {0.725f, 0.052f, 0.145f, 0.016f, 0.008f, 0.002f},
            {0.760f, 0.038f, 0.125f, 0.013f, 0.007f, -0.002f},
        };
        // Duplicates buildOveredgeTexturedBlade's yStart and bladeLen; both must change together,
        // or the plume roots will drift off the spine.
        float yStart = 0.175f;
        float bladeLen = 1.805f;
        for (float[] p : plumes) {
            float v = p[0];
            float y0 = yStart + v * bladeLen;
            float spX = overedgeSpineX(v);
            // Root sits just inside the spine; mid point and tip sweep outward past it.
            float rootX = spX + 0.024f;
            float midX = spX - p[1] * 0.56f;
            float midY = y0 + p[2] * 0.52f;
            float tipX = spX - p[1];
            float tipY = y0 + p[2];
            float rw = p[3];
            float th = p[4];
            float zr = p[5];
            // The root section tapers to 58%/42% of the root width at the mid point. The second
            // section then narrows to a 0.0025-wide point, using hi on both faces.
            b.addDiamondBladeSection(y0, rootX, rw * 0.85f, rw * 0.65f, th + Math.abs(zr) * 0.35f,
                midY, midX, rw * 0.58f, rw * 0.42f, th * 0.62f,
                hi, mid, dark, 255, mat);
            b.addDiamondBladeSection(midY, midX, rw * 0.58f, rw * 0.42f, th * 0.62f,
                tipY, tipX, 0.0025f, 0.0020f, 0.0012f,
                hi, hi, mid, 255, mat);
        }

        return b.bake();
    }
}
