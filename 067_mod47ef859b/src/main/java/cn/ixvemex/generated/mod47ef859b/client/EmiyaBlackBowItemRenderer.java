/*
 * Draws a bow item from sixteen pre-baked body meshes, one per bend level, plus additive light
 * geometry for the string and an optional energy arrow. ensureMeshes builds the meshes and the
 * top-tip coordinates in TIP_X/TIP_Y together on first use, and every public entry point calls it
 * before reading those arrays. renderByItem turns the player's use time into a draw fraction,
 * applies a transform for each display context and passes control to the full renderBlackBowMesh
 * overload. The shorter overloads reach that same overload with default arguments.
 * getBowstringPullX repeats the string pull math, so callers can get the string's X position
 * without drawing anything.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 黑弓物品渲染器。
 *
 * 关键点：
 * 1. 弓身使用缓存 mesh；弓弦由能量线实时绘制，拉弦时只平移弓弦目标点，弓身由 mesh 自带 flex 变形。
 * 2. 弓几何为锻造体：碳纤维弓臂、钛合金护甲段与弓根金属环。
 * 3. 预生成 16 档弯曲/拉弓形态，避免运行时逐帧重建网格。
 */
public final class EmiyaBlackBowItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Texture for the square star patch drawn just ahead of the arrow tip.
     */
    private static final ResourceLocation STAR_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/gob_star_flare.png");
    private static final ResourceLocation GLOW_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");
    /**
     * Number of baked bend levels. Level i uses flex i / 15, so level 0 is the rest pose and level
     * 15 is the full draw.
     */
    private static final int FLEX_LEVELS = 16;
    /**
     * Stays null until the first ensureMeshes call fills all sixteen entries. Each index matches
     * the same index in TIP_X and TIP_Y.
     */
    private static EmiyaForgedMesh.BakedMesh[] bowFlexMeshes;
    /** 每个 flexLevel 对应 mesh 中“拉弦端点”的局部坐标（未乘外层物品缩放）。 */
    private static final float[] TIP_X = new float[FLEX_LEVELS];
    /**
     * Y of the top tip for each level. The bottom tip is drawn at the mirrored point (TIP_X,
     * -TIP_Y).
     */
    private static final float[] TIP_Y = new float[FLEX_LEVELS];
    /**
     * Scratch vector that extractUpNormal overwrites on each draw; its values are copied into
     * nx/ny/nz straight after.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0F, 1F, 0F);

    public EmiyaBlackBowItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    /**
     * Builds all levels once, and later calls return at the null check. buildBlackBowMesh writes
     * TIP_X/TIP_Y as a side effect, so those arrays hold zeros until this method has run.
     */
    private static void ensureMeshes() {
        if (bowFlexMeshes != null) return;
        bowFlexMeshes = new EmiyaForgedMesh.BakedMesh[FLEX_LEVELS];
        for (int i = 0; i < FLEX_LEVELS; i++) {
            float flex = i / (float) (FLEX_LEVELS - 1);
            bowFlexMeshes[i] = buildBlackBowMesh(flex, i);
        }
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Nothing is drawn during a shader shadow pass.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        ensureMeshes();

        float drawFrac = 0F;
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // Only the exact stack in use, compared by reference, gets a draw fraction. GUI and ground
        // views always show the rest pose.
        if (player != null && player.isUsingItem() && player.getUseItem() == stack
                && ctx != ItemDisplayContext.GUI && ctx != ItemDisplayContext.GROUND) {
            // Ticks held so far, with full draw reached at 18 ticks. For example, 9 ticks gives
            // 0.5, and anything past 18 clamps to 1.
            int held = stack.getUseDuration(player) - player.getUseItemRemainingTicks();
            drawFrac = Mth.clamp(held / 18F, 0F, 1F);
        }

        boolean isGui = ctx == ItemDisplayContext.GUI;
        boolean isFirstPerson = ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        pose.pushPose();
        // Moves the origin to the center of the unit item space, so the rotations and scales for
        // each context pivot about the grip.
        pose.translate(0.5D, 0.5D, 0.5D);
        switch (ctx) {
            case GUI -> {
                pose.mulPose(Axis.ZP.rotationDegrees(-36F));
                pose.mulPose(Axis.YP.rotationDegrees(16F));
                pose.scale(0.52F, 0.52F, 0.52F);
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                pose.translate(0.02D, -0.05D, -0.10D);
                pose.mulPose(Axis.YP.rotationDegrees(90F));
                pose.scale(0.76F, 0.76F, 0.76F);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                pose.translate(0D, -0.02D, 0.06D);
                pose.mulPose(Axis.YP.rotationDegrees(90F));
                pose.scale(0.92F, 0.92F, 0.92F);
            }
            default -> pose.scale(0.66F, 0.66F, 0.66F);
        }

        // The arrow appears once the draw passes 0.02, so a draw that has barely started shows
        // only the string.
        renderBlackBowMesh(pose, buffers, packedLight, drawFrac, drawFrac > 0.02F, isGui, isFirstPerson, 0.50F);
        pose.popPose();
    }

    /**
     * 在当前 PoseStack 姿态下绘制黑弓。
     *
     * @param pose PoseStack，局部空间：握把在原点，射击沿 +X，弓弦端点位于 +Y / -Y。
     * @param drawFrac 0~1 的拉弓进度。
     * @param renderStandardMagicArrow true 时绘制能量箭。
     */
    public static void renderBlackBowMesh(PoseStack pose, MultiBufferSource buffers, int packedLight, float drawFrac, boolean renderStandardMagicArrow) {
        // Defaults are not GUI, not first person, pull depth 0.50 and no release offset.
        renderBlackBowMesh(pose, buffers, packedLight, drawFrac, renderStandardMagicArrow, false, false, 0.50F);
    }

    public static void renderBlackBowMesh(PoseStack pose, MultiBufferSource buffers, int packedLight, float drawFrac, boolean renderStandardMagicArrow, boolean isGui) {
        // Same defaults as above, except that the caller chooses the GUI flag.
        renderBlackBowMesh(pose, buffers, packedLight, drawFrac, renderStandardMagicArrow, isGui, false, 0.50F);
    }

    public static void renderBlackBowMesh(PoseStack pose, MultiBufferSource buffers, int packedLight, float drawFrac, boolean renderStandardMagicArrow, boolean isGui, boolean isFirstPerson, float stringPullDepth) {
        // Passes a release offset of 0.
        renderBlackBowMesh(pose, buffers, packedLight, drawFrac, renderStandardMagicArrow, isGui, isFirstPerson, stringPullDepth, 0F);
    }

    /**
     * 弓身使用实体 mesh，弓弦与箭使用 additive 能量线；第一视角下跳过光环、透镜闪光、电弧与星芒贴片。
     * releaseTwangOffset 为释放时弓弦沿 X 的额外偏移。
     */
    public static void renderBlackBowMesh(PoseStack pose, MultiBufferSource buffers, int packedLight, float drawFrac, boolean renderStandardMagicArrow, boolean isGui, boolean isFirstPerson, float stringPullDepth, float releaseTwangOffset) {
        // Needed here too, since this method can be called from outside renderByItem.
        ensureMeshes();
        float df = Mth.clamp(drawFrac, 0F, 1F);
        // Maps the draw fraction onto the level range 0 to 15. For example, 0.5 gives 7.5, so lo
        // is 7, hi is 8, frac is 0.5 and flexIdx rounds to 8.
        float scaledIdx = df * (FLEX_LEVELS - 1);
        int lo = Mth.clamp((int) Math.floor(scaledIdx), 0, FLEX_LEVELS - 1);
        int hi = Math.min(FLEX_LEVELS - 1, lo + 1);
        float frac = scaledIdx - lo;
        // The body snaps to the nearest baked level, while the string tip below is interpolated
        // between lo and hi, so the string moves smoothly as the mesh steps.
        int flexIdx = Mth.clamp(Math.round(scaledIdx), 0, FLEX_LEVELS - 1);

        // Wall-clock seconds, wrapped every 120 s. glintY sweeps from -1.05 to 1.05 once per
        // 1/0.75 ≈ 1.33 s, and 120 s holds exactly 90 sweeps, so the wrap causes no jump in the
        // glint.
        double timeSec = (System.currentTimeMillis() % 120000L) / 1000.0D;
        float glintY = -1.05F + (float) ((timeSec * 0.75D) % 1.0D) * 2.1F;
        Matrix4f mat = pose.last().pose();
        Matrix3f norm = pose.last().normal();

        // The body mesh goes through an entity-solid layer over a plain white texture.
        VertexConsumer solidVc = buffers.getBuffer(RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX));
        EmiyaForgedMesh.emitMetallic(bowFlexMeshes[flexIdx], mat, norm, solidVc, OverlayTexture.NO_OVERLAY, timeSec, glintY, isGui, 1F);

        float tipX = Mth.lerp(frac, TIP_X[lo], TIP_X[hi]);
        float tipY = Mth.lerp(frac, TIP_Y[lo], TIP_Y[hi]);
        // String midpoint X. It starts at the tip X, moves back along -X by df * stringPullDepth
        // and then adds the release offset. For example, with depth 0.50 at full draw it sits 0.5
        // behind the tips.
        float pullX = tipX - df * stringPullDepth + releaseTwangOffset;

        VertexConsumer addVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveSolid());
        // Every capsule, cone, ring, slit and arc below shares this one up normal.
        ShaderCompatRenderTypes.extractUpNormal(norm, FRAME_UP);
        float nx = FRAME_UP.x, ny = FRAME_UP.y, nz = FRAME_UP.z;

        // 双层光弦：内层为冷白细芯，拉弓后再叠加一层较粗的青蓝光。
        ShaderCompatRenderTypes.drawSmoothCapsule(addVc, mat, nx, ny, nz,
                new Vec3(tipX, tipY, 0D), new Vec3(pullX, 0D, 0D),
                0.011D, 0.90F, 0.96F, 1.00F, 0.94F);
        // The lower half mirrors the upper one through the pull point to (tipX, -tipY).
        ShaderCompatRenderTypes.drawSmoothCapsule(addVc, mat, nx, ny, nz,
                new Vec3(pullX, 0D, 0D), new Vec3(tipX, -tipY, 0D),
                0.011D, 0.90F, 0.96F, 1.00F, 0.94F);
        // The outer glow only starts after 8% draw, and its alpha grows linearly with df up to
        // 0.36.
        if (df > 0.08F) {
            ShaderCompatRenderTypes.drawSmoothCapsule(addVc, mat, nx, ny, nz,
                    new Vec3(tipX, tipY, 0D), new Vec3(pullX, 0D, 0D),
                    0.024D, 0.25F, 0.84F, 1.00F, 0.36F * df);
            ShaderCompatRenderTypes.drawSmoothCapsule(addVc, mat, nx, ny, nz,
                    new Vec3(pullX, 0D, 0D), new Vec3(tipX, -tipY, 0D),
                    0.024D, 0.25F, 0.84F, 1.00F, 0.36F * df);
        }

        if (renderStandardMagicArrow) {
            // The arrow spans 1.32 units forward from the string, so it moves with the string as
            // pullX changes.
            float arrowTail = pullX;
            float arrowTip = arrowTail + 1.32F;
            Vec3 tipPos = new Vec3(arrowTip, 0D, 0D);
            // 箭身：外层能量壳 + 内层高亮芯，箭尾跟随弓弦的 pullX。
            ShaderCompatRenderTypes.drawSmoothCapsule(addVc, mat, nx, ny, nz, new Vec3(arrowTail, 0D, 0D), tipPos,
                    isFirstPerson ? 0.018D : 0.025D, 0.28F, 0.90F, 1.00F, 0.92F);
            // The core is shifted 0.04 forward at the tail and extends 0.08 past the tip of the
            // shell.
            ShaderCompatRenderTypes.drawSmoothCapsule(addVc, mat, nx, ny, nz, new Vec3(arrowTail + 0.04F, 0D, 0D), new Vec3(arrowTip + 0.08F, 0D, 0D),
                    isFirstPerson ? 0.009D : 0.012D, 1F, 1F, 1F, 1F);
            // The cone sits 0.16 ahead of the arrow tip and points along +X, with local Y and Z as
            // its side axes.
            ShaderCompatRenderTypes.drawVolumetricMachCone(addVc, mat, nx, ny, nz,
                    new Vec3(arrowTip + 0.16F, 0D, 0D), new Vec3(1D, 0D, 0D), new Vec3(0D, 1D, 0D), new Vec3(0D, 0D, 1D),
                    0.004D, isFirstPerson ? 0.042D : 0.065D, 0.28D, 12, 0.92F, 1F, 1F, 0.22F, 0.88F, 1F, 0.94F);
            // The ring, lens slits, arcs and star patch are all skipped in first person.
            if (!isFirstPerson) {
                if (df > 0.18F) {
                    // ch ramps from 0 to 1 over df 0.18 to 1, so the ring tightens from radius
                    // 0.24 to 0.09. For example, df 0.59 gives ch 0.5, radius 0.165 and alpha
                    // 0.38.
                    float ch = (df - 0.18F) / 0.82F;
                    ShaderCompatRenderTypes.drawGlowingRing(addVc, mat, nx, ny, nz, new Vec3(arrowTip - 0.14F, 0D, 0D),
                            new Vec3(1D, 0D, 0D), Mth.lerp(ch, 0.24D, 0.09D), 0.032D, 24, 0.20F, 0.96F, 0.88F, 0.76F * ch);
                }
                if (df > 0.62F) {
                    // fl ramps from 0 to 1 over df 0.62 to 1. pulse swings between 0.70 and 1.00
                    // at 16 rad/s and scales the slit length.
                    float fl = (df - 0.62F) / 0.38F;
                    float pulse = 0.85F + 0.15F * Mth.sin((float) (timeSec * 16D));
                    ShaderCompatRenderTypes.drawSharpLensSlit(addVc, mat, nx, ny, nz, new Vec3(arrowTip + 0.06F, 0D, 0D),
                            new Vec3(0D, 1D, 0D), new Vec3(0D, 0D, 1D), 0.26D * fl * pulse, 0.020D * fl, 0.42F, 0.96F, 1F, 0.90F * fl);
                    // The second slit swaps the two axes, so the pair forms a cross in the Y/Z
                    // plane.
                    ShaderCompatRenderTypes.drawSharpLensSlit(addVc, mat, nx, ny, nz, new Vec3(arrowTip + 0.06F, 0D, 0D),
                            new Vec3(0D, 0D, 1D), new Vec3(0D, 1D, 0D), 0.26D * fl * pulse, 0.020D * fl, 0.92F, 1F, 1F, 0.84F * fl);
                    // Two arcs run from near the grip at Y ±0.42 to 0.28 behind the arrow tip. The
                    // lower arc gets its time argument shifted by 9.4, so the two arcs are driven
                    // from different points.
                    ShaderCompatRenderTypes.drawRefinedLightningArc(addVc, mat, nx, ny, nz, new Vec3(0.08D, 0.42D, 0D), new Vec3(arrowTip - 0.28F, 0D, 0D), 0.062D, 6, timeSec * 18D, 0.011D, true, 0.28F, 0.94F, 1F, 0.70F * fl);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(addVc, mat, nx, ny, nz, new Vec3(0.08D, -0.42D, 0D), new Vec3(arrowTip - 0.28F, 0D, 0D), 0.062D, 6, timeSec * 18D + 9.4D, 0.011D, true, 0.28F, 0.94F, 1F, 0.70F * fl);
                }
                if (df > 0.35F) {
                    // fl ramps from 0 to 1 over df 0.35 to 1. The half size s grows from 0.13 to
                    // 0.27, and alpha grows from 0 to 205. For example, df 0.675 gives s 0.20 and
                    // alpha 102.
                    float fl = (df - 0.35F) / 0.65F;
                    VertexConsumer starVc = buffers.getBuffer(ShaderCompatRenderTypes.additiveTexture(STAR_TEX));
                    float s = 0.13F + 0.14F * fl;
                    // The four vertices below form a square in the Y/Z plane, 0.05 ahead of the
                    // arrow tip. Its corners (-s,-s), (-s,s), (s,s) and (s,-s) map to UV (0,1),
                    // (1,1), (1,0) and (0,0).
                    int alpha = Mth.clamp((int) (205F * fl), 0, 255);
                    // 星芒贴片法线为局部 +X 经法线矩阵变换后的方向。
                    starVc.addVertex(mat, arrowTip + 0.05F, -s, -s).setColor(160, 240, 255, alpha).setUv(0F, 1F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                            .setNormal(norm.m00() * 1F + norm.m10() * 0F + norm.m20() * 0F, norm.m01() * 1F + norm.m11() * 0F + norm.m21() * 0F, norm.m02() * 1F + norm.m12() * 0F + norm.m22() * 0F);
                    starVc.addVertex(mat, arrowTip + 0.05F, -s, s).setColor(160, 240, 255, alpha).setUv(1F, 1F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                            .setNormal(norm.m00() * 1F + norm.m10() * 0F + norm.m20() * 0F, norm.m01() * 1F + norm.m11() * 0F + norm.m21() * 0F, norm.m02() * 1F + norm.m12() * 0F + norm.m22() * 0F);
                    starVc.addVertex(mat, arrowTip + 0.05F, s, s).setColor(160, 240, 255, alpha).setUv(1F, 0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                            .setNormal(norm.m00() * 1F + norm.m10() * 0F + norm.m20() * 0F, norm.m01() * 1F + norm.m11() * 0F + norm.m21() * 0F, norm.m02() * 1F + norm.m12() * 0F + norm.m22() * 0F);
                    starVc.addVertex(mat, arrowTip + 0.05F, s, -s).setColor(160, 240, 255, alpha).setUv(0F, 0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                            .setNormal(norm.m00() * 1F + norm.m10() * 0F + norm.m20() * 0F, norm.m01() * 1F + norm.m11() * 0F + norm.m21() * 0F, norm.m02() * 1F + norm.m12() * 0F + norm.m22() * 0F);
                }

            }
        }
    }

    /**
     * Uses the default pull depth of 0.50, matching renderByItem.
     */
    public static float getBowstringPullX(float drawFrac) {
        return getBowstringPullX(drawFrac, 0.50F);
    }

    public static float getBowstringPullX(float drawFrac, float stringPullDepth) {
        // Uses the same level lookup and tip interpolation as renderBlackBowMesh but without the
        // release offset, so the result equals the drawn pullX when that offset is 0.
        ensureMeshes();
        float df = Mth.clamp(drawFrac, 0F, 1F);
        float scaledIdx = df * (FLEX_LEVELS - 1);
        int lo = Mth.clamp((int) Math.floor(scaledIdx), 0, FLEX_LEVELS - 1);
        int hi = Math.min(FLEX_LEVELS - 1, lo + 1);
        float frac = scaledIdx - lo;
        float tipX = Mth.lerp(frac, TIP_X[lo], TIP_X[hi]);
        return tipX - df * stringPullDepth;
    }

    /**
     * Bakes one bend level and stores its top tip in TIP_X[idx]/TIP_Y[idx]. drawFrac here is the
     * level's flex fraction, i/15.
     */
    private static EmiyaForgedMesh.BakedMesh buildBlackBowMesh(float drawFrac, int idx) {
        EmiyaForgedMesh.Builder m = new EmiyaForgedMesh.Builder();
        int[] carbonHi = {48, 54, 68};
        int[] carbonLo = {16, 18, 26};
        int[] slateRib = {76, 86, 106};
        int[] titHi = {206, 218, 234};
        int[] titMid = {128, 140, 160};
        int[] titLo = {68, 76, 92};

        // 握把：两段碳纤维截锥。
        m.addFrustum(10, 0.020F, -0.220F, 0F, 0.044F, 0.036F, 0.030F, 0F, 0F, 0.036F, 0.030F, carbonHi, carbonLo, 255, (byte) 4);
        // The second frustum starts with the same values the first one ends with, so the two join
        // without a step.
        m.addFrustum(10, 0.030F, 0F, 0F, 0.036F, 0.030F, 0.020F, 0.220F, 0F, 0.044F, 0.036F, carbonHi, carbonLo, 255, (byte) 4);

        // 握把外侧的钛合金菱形护甲段。
        m.addDiamondBladeSection(-0.240F, 0.060F, 0.055F, 0.030F, 0.046F, -0.100F, 0.110F, 0.075F, 0.035F, 0.052F, titHi, titMid, titLo, 255, (byte) 5);
        // Each armor section starts with the same five values the previous one ends with, so the
        // four pieces chain into one continuous plate.
        m.addDiamondBladeSection(-0.100F, 0.110F, 0.075F, 0.035F, 0.052F, 0.000F, 0.145F, 0.072F, 0.032F, 0.046F, titHi, titHi, titMid, 255, (byte) 5);
        m.addDiamondBladeSection(0.000F, 0.145F, 0.072F, 0.032F, 0.046F, 0.100F, 0.110F, 0.075F, 0.035F, 0.052F, titHi, titMid, titLo, 255, (byte) 5);
        m.addDiamondBladeSection(0.100F, 0.110F, 0.075F, 0.035F, 0.052F, 0.240F, 0.060F, 0.055F, 0.030F, 0.046F, titHi, titMid, titLo, 255, (byte) 5);

        // 上下弓根的斜角金属环。
        m.addBeveledRing(12, 0.210F, 0.280F, 0.038F, 0.062F, titHi, titLo, 255, (byte) 5);
        // Mirror of the ring above, placed on the other side of the grip.
        m.addBeveledRing(12, -0.280F, -0.210F, 0.038F, 0.062F, titHi, titLo, 255, (byte) 5);

        // 反曲弓臂：flex 随拉弓进度加大弯曲；上弓尖位置缓存到 TIP_X/TIP_Y 供弓弦使用。
        float flex = drawFrac * 0.28F;
        float topTipX = 0F, topTipY = 0F;
        for (int side = -1; side <= 1; side += 2) {
            int segs = 12;
            // Each arm starts at the grip end (0.045, ±0.24) and is built from 12 segments. Each
            // tube joins the previous end point to the new one.
            float px = 0.045F, py = side * 0.240F;
            for (int i = 1; i <= segs; i++) {
                float u = i / (float) segs;
                // Arm curve at parameter u: an outward sine bulge minus a quadratic sweep back,
                // plus a recurve term that stays zero until u passes 0.55. At rest, the end point
                // at u = 1 lands near X -0.171, Y 1.10.
                float nx = 0.045F + 0.200F * Mth.sin(u * (float) Math.PI * 0.56F) - 0.520F * u * u;
                nx += 0.140F * Mth.sin(Math.max(0F, u - 0.55F) / 0.45F * (float) Math.PI * 0.72F);
                // Bending grows with u squared, so the tips move most and the base stays put.
                nx -= flex * u * u;
                float ny = side * (0.240F + u * (0.860F - flex * 0.14F));
                // Radii taper from 0.046/0.038 at the base to 0.017/0.014 at the tip. The start
                // radii use the previous u, so neighbouring segments meet at equal size.
                float rx0 = Mth.lerp((i - 1) / (float) segs, 0.046F, 0.017F);
                float rz0 = Mth.lerp((i - 1) / (float) segs, 0.038F, 0.014F);
                float rx1 = Mth.lerp(u, 0.046F, 0.017F);
                float rz1 = Mth.lerp(u, 0.038F, 0.014F);
                m.addTubeSegment(px, py, 0F, rx0, rz0, nx, ny, 0F, rx1, rz1, 8, carbonHi, carbonLo, 255, (byte) 4);
                // Thin rib on the +X side of each segment, offset by 0.85 of the tube's X radius.
                m.addTubeSegment(px + rx0 * 0.85F, py, 0F, rx0 * 0.34F, rz0 * 0.42F, nx + rx1 * 0.85F, ny, 0F, rx1 * 0.34F, rz1 * 0.42F, 6, slateRib, carbonLo, 255, (byte) 5);
                // Armor boxes cover only segments 5 and 6. min/max keep the box's low and high
                // corners in order on the lower arm, where ny is below py.
                if (i == 5 || i == 6) {
                    m.addBox(nx - 0.032F, Math.min(py, ny), -rz1 * 1.15F, nx + 0.056F, Math.max(py, ny), rz1 * 1.15F, titMid, titLo, 255, (byte) 5);
                }
                // Carries the end point forward as the next segment's start, so after the loop
                // px/py hold the arm tip.
                px = nx; py = ny;
            }
            // 弓尖圆环；弓弦端点取其内侧。
            m.addTorus(10, 6, px - 0.012F, py, 0F, 0.022F, 0.022F, 0.008F, 2, titHi, titLo, 255, (byte) 5);
            // Only the upper arm's tip is cached, 0.015 inside its end, which is about (-0.186,
            // 1.10) at rest. The lower tip is its mirror.
            if (side > 0) { topTipX = px - 0.015F; topTipY = py; }
        }

        TIP_X[idx] = topTipX;
        TIP_Y[idx] = topTipY;
        return m.bake();
    }
}
