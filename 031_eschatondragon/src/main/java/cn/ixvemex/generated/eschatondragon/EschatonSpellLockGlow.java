/*
 * Each frame, after translucent blocks, draws a pulsing white shell around the entity whose id
 * EschatonSpellCastSync holds, but only while the cast is active and not cooling down. render
 * resolves the living target in the client level, converts its interpolated position to
 * camera-relative coordinates, and picks the radius, height and alpha. renderSolidColumn and
 * renderSolidFloor then slice the walls and floor into small panels, which addWall, addFloor and
 * vertex emit into one buffer. A pose push and pop wrap all of the drawing.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 目标发光（深渊泡泡锁定后）。
 *
 * 用 {@link RenderType#debugQuads()}（位置 + 颜色、无纹理）在目标碰撞箱周围画一圈半透明外壳与底面，
 * 在 {@link RenderLevelStageEvent.Stage#AFTER_TRANSLUCENT_BLOCKS} 阶段渲染。
 * 侧面透明度自下而上逐渐减弱，整体随游戏时间脉动。
 *
 * 顶点字段顺序为 debugQuads 的 position → color。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonSpellLockGlow {
    /**
     * Shared by getBuffer and endBatch, so the flush targets the same buffer that received these
     * quads.
     */
    private static final RenderType GLOW = RenderType.debugQuads();

    /** 横向细分。 */
    private static final int SEGMENTS = 8;

    /** 侧面按高度方向分层，用于竖直方向的透明度渐变。 */
    private static final int VERTICAL_SEGMENTS = 6;

    /**
     * Added to half the hitbox width, e.g. a width of 0.6 gives a radius of 0.38.
     */
    private static final float WIDTH_MARGIN = 0.08F;

    /** 略微抬离地面，避免 Z-fighting。 */
    private static final double HEIGHT_OFFSET = 0.02D;

    /** 矮目标的最小外壳高度。 */
    private static final float MIN_HEIGHT = 0.9f;

    private EschatonSpellLockGlow() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        // 只在锁定期间（非冷却）绘制。
        if (!EschatonSpellCastSync.active() || EschatonSpellCastSync.cooldown()) {
            return;
        }

        int targetId = EschatonSpellCastSync.targetEntityId();

        if (targetId <= 0) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) {
            return;
        }

        Entity entity = mc.level.getEntity(targetId);

        if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
            return;
        }

        // The partial tick blends the previous and current positions, so the shell follows the
        // target smoothly between ticks.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();

        // Subtracting the camera position puts the shell into the camera-relative space that this
        // stage's pose stack uses.
        float cx = (float) (Mth.lerp(pt, target.xOld, target.getX()) - cam.x);
        float cy = (float) (Mth.lerp(pt, target.yOld, target.getY()) + HEIGHT_OFFSET - cam.y);
        float cz = (float) (Mth.lerp(pt, target.zOld, target.getZ()) - cam.z);

        float r = target.getBbWidth() * 0.5F + WIDTH_MARGIN;
        // A target only 0.5 tall still gets a 0.9-high shell.
        float top = Math.max(MIN_HEIGHT, target.getBbHeight());

        long time = mc.level.getGameTime();
        // Pulse swings between 0.56 and 1.0 with a period of about 25 ticks (2π / 0.25), so alpha
        // runs from about 84 to 150.
        float pulse = 0.78F + 0.22F * Mth.sin((time + pt) * 0.25F);
        int alpha = Math.round(150.0F * pulse);

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(cx, cy, cz);

        PoseStack.Pose last = pose.last();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(GLOW);

        renderSolidColumn(vc, last, r, top, alpha);

        // The floor gets 55% of the pulsed wall alpha, e.g. 150 becomes 82.5, which
        // renderSolidFloor rounds to 83.
        renderSolidFloor(vc, last, r, alpha * 0.55F);
        // Flushes this render type now instead of leaving the quads queued in the shared buffer
        // source.
        buffers.endBatch(GLOW);
        pose.popPose();
    }

    private static void renderSolidColumn(
        VertexConsumer vc,
        PoseStack.Pose last,
        float r,
        float top,
        int alpha
    ) {
        // Sides 0 and 1 are walls at x = +r and x = -r running along z; sides 2 and 3 are walls at
        // z = +r and z = -r running along x.
        for (int side = 0; side < 4; side++) {
            boolean xFace = side < 2;
            float offset = side % 2 == 0 ? r : -r;

            for (int u = 0; u < SEGMENTS; u++) {
                // Splits the span from -r to r into 8 strips, e.g. a radius of 0.38 gives strips
                // 0.095 wide.
                float s0 = -r + 2.0F * r * u / SEGMENTS;
                float s1 = -r + 2.0F * r * (u + 1) / SEGMENTS;

                for (int v = 0; v < VERTICAL_SEGMENTS; v++) {
                    // Six rows, each top / 6 high, so the fade from alphaAt is sampled at every
                    // row edge.
                    float y0 = top * v / VERTICAL_SEGMENTS;
                    float y1 = top * (v + 1) / VERTICAL_SEGMENTS;

                    if (xFace) {
                        addWall(
                            vc,
                            last,
                            offset,
                            s0,
                            offset,
                            s1,
                            y0,
                            y1,
                            top,
                            alpha
                        );
                    } else {
                        addWall(
                            vc,
                            last,
                            s0,
                            offset,
                            s1,
                            offset,
                            y0,
                            y1,
                            top,
                            alpha
                        );
                    }
                }
            }
        }
    }

    private static void addWall(
        VertexConsumer vc,
        PoseStack.Pose last,
        float x0,
        float z0,
        float x1,
        float z1,
        float y0,
        float y1,
        float shellHeight,
        int baseAlpha
    ) {
        // Alpha is taken at the bottom and top edges of the panel, and per-vertex color
        // interpolation smooths it across the row.
        int alpha0 = alphaAt(y0, shellHeight, baseAlpha);
        int alpha1 = alphaAt(y1, shellHeight, baseAlpha);

        // The first four vertices form the panel; the next four repeat the same corners in reverse
        // winding, adding a second quad that faces the other way.
        vertex(vc, last, x0, y0, z0, alpha0);
        vertex(vc, last, x0, y1, z0, alpha1);
        vertex(vc, last, x1, y1, z1, alpha1);
        vertex(vc, last, x1, y0, z1, alpha0);
        vertex(vc, last, x0, y0, z0, alpha0);
        vertex(vc, last, x1, y0, z1, alpha0);
        vertex(vc, last, x1, y1, z1, alpha1);
        vertex(vc, last, x0, y1, z0, alpha1);
    }

    private static void renderSolidFloor(VertexConsumer vc, PoseStack.Pose last, float r, float alpha) {
        int a = Math.round(alpha);

        for (int u = 0; u < SEGMENTS; u++) {
            float x0 = -r + 2.0F * r * u / SEGMENTS;
            float x1 = -r + 2.0F * r * (u + 1) / SEGMENTS;

            for (int v = 0; v < SEGMENTS; v++) {
                float z0 = -r + 2.0F * r * v / SEGMENTS;
                float z1 = -r + 2.0F * r * (v + 1) / SEGMENTS;
                addFloor(vc, last, x0, z0, x1, z1, a);
            }
        }
    }

    private static void addFloor(
        VertexConsumer vc,
        PoseStack.Pose last,
        float x0,
        float z0,
        float x1,
        float z1,
        int a
    ) {
        // Follows the same two-winding pattern as addWall, lying flat at y 0, which render has
        // already lifted by HEIGHT_OFFSET.
        vertex(vc, last, x0, 0.0F, z0, a);
        vertex(vc, last, x0, 0.0F, z1, a);
        vertex(vc, last, x1, 0.0F, z1, a);
        vertex(vc, last, x1, 0.0F, z0, a);
        vertex(vc, last, x0, 0.0F, z0, a);
        vertex(vc, last, x1, 0.0F, z0, a);
        vertex(vc, last, x1, 0.0F, z1, a);
        vertex(vc, last, x0, 0.0F, z1, a);
    }

    private static int alphaAt(float y, float shellHeight, int baseAlpha) {
        // Fades quadratically from full alpha at the base to zero at the top, e.g. halfway up with
        // a base of 150 gives 0.25 × 150 = 37.5, rounded to 38. shellHeight is at least
        // MIN_HEIGHT, so the division is never by zero.
        float t = Mth.clamp(y / shellHeight, 0.0F, 1.0F);
        float fade = 1.0F - t;
        fade *= fade;
        return Math.round(baseAlpha * fade);
    }

    /** debugQuads：addVertex → setColor。 */
    private static void vertex(
        VertexConsumer vc,
        PoseStack.Pose last,
        float x,
        float y,
        float z,
        int a
    ) {
        // Color stays white; only alpha carries the fade and the pulse.
        vc.addVertex(last, x, y, z)
            .setColor(255, 255, 255, a);
    }
}
