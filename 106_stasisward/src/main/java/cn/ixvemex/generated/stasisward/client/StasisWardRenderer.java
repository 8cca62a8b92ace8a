/*
 * Draws each stasis ward in two passes that share the static PENDING queue. In the entity pass,
 * the render override only queues each ward once. Later, flushAfterWeather draws every queued ward
 * relative to the camera and then empties the queue, so the queue must be filled before the flush
 * each frame. For each ward it works out a reveal factor from the ward's age and its visual end
 * time, then draws it in one of two styles. The compact style is a fixed pyramid with a spinning
 * block core; the matrix style is a pyramid or a box sized to the ward's bounds, with lasers, rune
 * planes and a crystal. Both styles scale every part by staggered fractions of the reveal factor,
 * so the parts grow in and shrink out in sequence.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StasisWardEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Renders the active ward. Entity rendering only queues the ward; the field itself is drawn
 * later through {@link #flushAfterWeather}.
 */
public class StasisWardRenderer extends EntityRenderer<Entity> {
    private static final ResourceLocation CRYSTAL =
        new ResourceLocation("minecraft", "textures/entity/end_crystal/end_crystal.png");
    /**
     * The axis (SIN_45, 0, SIN_45) has length 1, since 2 × sin²45° = 1, so it can serve directly
     * as the crystal's diagonal tilt axis.
     */
    private static final float SIN_45 = (float) Math.sin(Math.PI / 4.0);
    private final ModelPart glass;
    private final ModelPart inner;
    private final StasisApexRenderer apexDecor;

    public StasisWardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
        // The glass shell and inner cube come from the end crystal model, and the same part
        // instances are passed to the apex decoration.
        ModelPart root = EndCrystalRenderer.m_173971_().m_171564_();
        this.glass = root.m_171324_("glass");
        this.inner = root.m_171324_("cube");
        this.apexDecor = new StasisApexRenderer(this.glass, this.inner, context.m_174028_());
    }

    @Override
    public boolean m_5523_(Entity entity, Frustum clip, double camX, double camY, double camZ) {
        // Anything that is not a StasisWardEntity is never drawn; for a ward, the bounds passed
        // through m_82400_(4.0) are tested against the frustum.
        return entity instanceof StasisWardEntity ward && clip.m_113029_(ward.bounds().m_82400_(4.0));
    }

    /** Wards collected during this frame's entity pass, drawn and cleared by {@link #flushAfterWeather}. */
    static final List<StasisWardEntity> PENDING = new ArrayList<>();

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
        // Drawing is deferred: this pass only records the ward so that flushAfterWeather can draw
        // it later in the frame.
        if (!(entity instanceof StasisWardEntity ward)) {
            return;
        }
        // The contains check keeps a ward from being queued twice if it is rendered more than once
        // before the flush.
        if (!PENDING.contains(ward)) {
            PENDING.add(ward);
        }
    }

    /** Draws all queued wards relative to the camera, then empties the queue. */
    static void flushAfterWeather(PoseStack poseStack, MultiBufferSource buffers, float partialTick,
        Vec3 cam) {
        if (PENDING.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no client level, nothing can be drawn, so the queue is dropped to keep stale wards
        // from building up.
        if (mc.f_91073_ == null) {
            PENDING.clear();
            return;
        }
        // One renderer instance is looked up from the first queued ward and used to draw every
        // ward; if that lookup does not return this renderer type, the whole queue is discarded.
        var renderer = mc.m_91290_().m_114382_(PENDING.get(0));
        if (!(renderer instanceof StasisWardRenderer wardRenderer)) {
            PENDING.clear();
            return;
        }
        for (StasisWardEntity ward : PENDING) {
            // Removed wards are skipped here but still cleared from the queue at the end.
            if (ward.m_213877_()) {
                continue;
            }
            float time = ward.f_19797_ + partialTick;
            long now = ward.m_9236_().m_46467_();
            // Fade-in over the first 28 ticks of age: at age 14 the clamp gives 0.5, which
            // smoother maps to 0.5.
            float in = smoother(Mth.m_14036_(time / 28f, 0f, 1f));
            // Fade-out over the last 28 ticks before visualEndTime: 7 ticks left gives 0.25, which
            // smoother maps to about 0.10. Taking the minimum lets whichever fade is further along
            // win.
            float left = Mth.m_14036_((ward.visualEndTime() - (now + partialTick)) / 28f, 0f, 1f);
            float reveal = Math.min(in, smoother(left));
            if (reveal <= 0.01f) {
                continue;
            }
            AABB box = ward.bounds();
            Vec3 center = box.m_82399_();
            // Distance is measured to the top-centre of the box, which is also the drawing origin
            // below.
            double dist = Math.sqrt(cam.m_82531_(center.f_82479_, box.f_82292_, center.f_82481_));
            // Wards closer than 176 blocks get extra detail (additional planes, rings and rim
            // lasers); farther ones skip it.
            boolean dense = dist < 176.0;
            poseStack.m_85836_();
            // The origin is placed at the box's horizontal centre and top, so all geometry extends
            // downward to negative y and the apex sits at the origin.
            poseStack.m_85837_(center.f_82479_ - cam.f_82479_, box.f_82292_ - cam.f_82480_, center.f_82481_ - cam.f_82481_);
            if (ward.matrix()) {
                wardRenderer.drawMatrix(poseStack, buffers, ward, box, time, reveal, 0xF000F0, dense);
            } else {
                wardRenderer.drawCompact(poseStack, buffers, time, reveal, dense);
            }
            poseStack.m_85849_();
        }
        PENDING.clear();
    }

    private void drawCompact(PoseStack pose, MultiBufferSource buffers, float time, float reveal, boolean dense) {
        // Walls reach full size when reveal reaches 0.72. The core starts only after reveal passes
        // 0.18, so it appears after the walls: at reveal 0.5 the walls are near full while the
        // core is only at about 0.39 before smoothing.
        float wallReveal = smoother(Mth.m_14036_(reveal / 0.72f, 0f, 1f));
        float coreReveal = smoother(Mth.m_14036_((reveal - 0.18f) / 0.82f, 0f, 1f));
        // The alpha pulses gently between 0.625 and 0.695.
        float alpha = 0.66f + 0.035f * Mth.m_14031_(time * 0.075f);
        // The compact ward always uses a fixed pyramid, 3.5 half-width and 6 tall, whatever the
        // ward's bounds.
        drawPyramidFaces(pose, buffers, 3.5f, 3.5f, 6f, alpha, wallReveal);
        drawPyramidEdges(pose, buffers, 3.5f, 3.5f, 6f, wallReveal, time, new float[] {0.82f, 0.66f, 1f}, 0.11f);

        pose.m_85836_();
        // The base planes sit 0.04 above the pyramid's base.
        pose.m_85837_(0.0, -6.0 + 0.04, 0.0);
        if (dense) {
            StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.GLOW,
                3.48f * wallReveal, 0.72f, 0.56f, 1f, 0.36f * wallReveal, 0f);
        }
        StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.MEGA,
            3.22f * wallReveal, 0.88f, 0.70f, 1f, 1f * wallReveal, -time * 0.18f);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_85841_(coreReveal, coreReveal, coreReveal);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 14f));
        // Centring the unit block on the origin before the spin makes it rotate about its own
        // middle.
        pose.m_85837_(-0.5, -0.5, -0.5);
        Minecraft.m_91087_().m_91289_().m_110912_(Blocks.f_50723_.m_49966_(),
            pose, buffers, 0xF000F0, OverlayTexture.f_118083_);
        pose.m_85849_();
        if (dense) {
            // The circle plane sits 0.58 above the core and inherits the core's reveal scale.
            pose.m_85837_(0.0, 0.58, 0.0);
            StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.CIRCLE,
                1.38f, 0.94f, 0.79f, 1f, 0.96f, time * 0.92f);
        }
        pose.m_85849_();
    }

    private void drawMatrix(PoseStack pose, MultiBufferSource buffers, StasisWardEntity ward, AABB box,
        float time, float reveal, int light, boolean dense) {
        float hx = (float) (box.m_82362_() * 0.5);
        float hz = (float) (box.m_82385_() * 0.5);
        // hx and hz are half extents, but hy is the full height, because the origin is at the top
        // and the base is at -hy.
        float hy = (float) box.m_82376_();
        // Staggered thresholds: walls are full at reveal 0.76, runes begin at 0.16, and the
        // crystal begins at 0.34. At reveal 0.34 the crystal is still invisible while the walls
        // are near full.
        float wallReveal = smoother(Mth.m_14036_(reveal / 0.76f, 0f, 1f));
        float runeReveal = smoother(Mth.m_14036_((reveal - 0.16f) / 0.84f, 0f, 1f));
        float crystalReveal = smoother(Mth.m_14036_((reveal - 0.34f) / 0.66f, 0f, 1f));
        // The rune radius is 90% of the smaller half extent, so it stays inside the footprint.
        float rune = Math.min(hx, hz) * 0.90f * runeReveal;

        pose.m_85836_();
        StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.MEGA, rune,
            0.88f, 0.68f, 1f, 1f * runeReveal, time * 0.24f);
        pose.m_85849_();

        pose.m_85836_();
        // The lower rune plane sits just above the base, is 82% the size of the upper one and
        // spins the other way.
        pose.m_85837_(0.0, (double) -hy + 0.04, 0.0);
        StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.MEGA, rune * 0.82f,
            0.72f, 0.58f, 1f, 0.70f * runeReveal, -time * 0.16f);
        pose.m_85849_();

        float[] col = new float[] {0.76f, 0.48f, 1f};
        // This central beam runs from the base centre up to the apex at the origin; its start
        // moves with wallReveal.
        StasisEmitterRenderer.drawGuardianLaser(pose, buffers, new Vec3(0.0, -hy * wallReveal, 0.0),
            Vec3.f_82478_, col, time, 0.18f, 7, wallReveal);
        // Shape 1 draws a flat-topped box; any other shape value draws a pyramid whose edges meet
        // at the origin.
        if (ward.shape() == 1) {
            drawBox(pose, buffers, hx, hz, hy, wallReveal, time, dense);
        } else {
            drawPyramidFaces(pose, buffers, hx, hz, hy, 0.46f, wallReveal);
            Vec3[] corners = new Vec3[] {
                new Vec3(-hx * wallReveal, -hy * wallReveal, -hz * wallReveal),
                new Vec3(hx * wallReveal, -hy * wallReveal, -hz * wallReveal),
                new Vec3(hx * wallReveal, -hy * wallReveal, hz * wallReveal),
                new Vec3(-hx * wallReveal, -hy * wallReveal, hz * wallReveal)
            };
            for (int i = 0; i < 4; i++) {
                StasisEmitterRenderer.drawGuardianLaser(pose, buffers, corners[i], Vec3.f_82478_,
                    new float[] {0.82f, 0.66f, 1f}, time, 0.11f, 11 + i);
                if (dense) {
                    for (int k = 1; k <= 2; k++) {
                        float t = k / 3f;
                        // Because the apex is the origin, scaling a corner by (1 - t) places the
                        // rings one third and two thirds of the way up each edge. The first ring
                        // spins forward and the second backward, with sizes 0.71 and 0.86.
                        Vec3 p = corners[i].m_82490_(1.0 - t);
                        pose.m_85836_();
                        pose.m_85837_(p.f_82479_, p.f_82480_, p.f_82481_);
                        StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.SIMPLE,
                            0.56f + k * 0.15f, 0.84f, 0.72f, 1f, 0.92f * runeReveal,
                            time * (0.72f + k * 0.18f) * (k == 1 ? 1f : -1f));
                        pose.m_85849_();
                    }
                }
            }
        }

        pose.m_85836_();
        // The crystal grows to 1.15 times its model size once fully revealed, and shape 0 gets the
        // lighter tint in drawCrystal.
        pose.m_85841_(crystalReveal * 1.15f, crystalReveal * 1.15f, crystalReveal * 1.15f);
        drawCrystal(pose, buffers, time, ward.shape() == 0);
        pose.m_85849_();

        if (crystalReveal > 0.01f) {
            // Apex decoration scales with the ward's footprint, within fixed bounds.
            float s = Mth.m_14036_(Math.min(hx, hz) * 0.14f + 0.62f, 0.95f, 1.55f);
            pose.m_85836_();
            apexDecor.render(pose, buffers, Vec3.f_82478_, new float[] {0.76f, 0.48f, 1f},
                time, true, s, 0f, crystalReveal, dense);
            pose.m_85849_();
        }
    }

    private void drawBox(PoseStack pose, MultiBufferSource buffers, float hx, float hz, float hy,
        float reveal, float time, boolean dense) {
        VertexConsumer c = buffers.m_6299_(StasisRenderTypes.fx(StasisStaffRenderUtil.FIELD));
        PoseStack.Pose last = pose.m_85850_();
        // The alpha pulses between about 0.285 and 0.335, multiplied by reveal.
        float a = (0.31f + 0.025f * Mth.m_14031_(time * 0.07f)) * reveal;
        float[] col = new float[] {0.74f, 0.52f, 1f};
        float rx = hx * reveal;
        float rz = hz * reveal;
        float ry = hy * reveal;
        // Four side walls, from the base up to the top plane.
        quad(c, last, col, a, -rx, -ry, -rz, rx, -ry, -rz, rx, 0f, -rz, -rx, 0f, -rz);
        quad(c, last, col, a, rx, -ry, -rz, rx, -ry, rz, rx, 0f, rz, rx, 0f, -rz);
        quad(c, last, col, a, rx, -ry, rz, -rx, -ry, rz, -rx, 0f, rz, rx, 0f, rz);
        quad(c, last, col, a, -rx, -ry, rz, -rx, -ry, -rz, -rx, 0f, -rz, -rx, 0f, rz);
        Vec3[] corners = new Vec3[] {
            new Vec3(-rx, -ry, -rz), new Vec3(rx, -ry, -rz),
            new Vec3(rx, -ry, rz), new Vec3(-rx, -ry, rz)
        };
        float[] beam = new float[] {0.82f, 0.66f, 1f};
        for (int i = 0; i < 4; i++) {
            Vec3 from = corners[i];
            Vec3 to = new Vec3(from.f_82479_, 0.0, from.f_82481_);
            // Each vertical corner laser rises from a base corner to the top plane at y = 0.
            StasisEmitterRenderer.drawGuardianLaser(pose, buffers, from, to, beam, time, 0.115f, 21 + i);
        }
        if (dense) {
            for (int i = 0; i < 4; i++) {
                Vec3 a0 = new Vec3(corners[i].f_82479_, 0.0, corners[i].f_82481_);
                // Masking with 3 wraps the neighbour index, so corner 3 connects back to corner 0
                // and closes the top rim.
                Vec3 a1 = new Vec3(corners[(i + 1) & 3].f_82479_, 0.0, corners[(i + 1) & 3].f_82481_);
                StasisEmitterRenderer.drawGuardianLaser(pose, buffers, a0, a1, beam, time, 0.080f, 31 + i);
            }
        }
    }

    private void drawPyramidFaces(PoseStack pose, MultiBufferSource buffers, float hx, float hz,
        float h, float alpha, float reveal) {
        // Each triangle joins the apex at the origin to two adjacent base corners, giving four
        // sides and no base face.
        VertexConsumer c = buffers.m_6299_(StasisRenderTypes.fxTriangles(StasisStaffRenderUtil.FIELD));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        // The whole pyramid, height included, scales with reveal about the apex, so it grows
        // downward from the origin.
        float baseY = -h * reveal;
        float rx = hx * reveal;
        float rz = hz * reveal;
        triangle(c, m, n, alpha * reveal, 0f, 0f, 0f, -rx, baseY, -rz, rx, baseY, -rz);
        triangle(c, m, n, alpha * reveal, 0f, 0f, 0f, rx, baseY, -rz, rx, baseY, rz);
        triangle(c, m, n, alpha * reveal, 0f, 0f, 0f, rx, baseY, rz, -rx, baseY, rz);
        triangle(c, m, n, alpha * reveal, 0f, 0f, 0f, -rx, baseY, rz, -rx, baseY, -rz);
    }

    private void drawPyramidEdges(PoseStack pose, MultiBufferSource buffers, float hx, float hz,
        float h, float reveal, float time, float[] col, float radius) {
        // Below the 0.01 threshold the edges would be invisible, so no lasers are issued.
        if (reveal <= 0.01f) {
            return;
        }
        Vec3[] corners = new Vec3[] {
            new Vec3(-hx * reveal, -h * reveal, -hz * reveal), new Vec3(hx * reveal, -h * reveal, -hz * reveal),
            new Vec3(hx * reveal, -h * reveal, hz * reveal), new Vec3(-hx * reveal, -h * reveal, hz * reveal)
        };
        for (int i = 0; i < 4; i++) {
            // Lateral edges run from each base corner to the apex. The base edges that follow are
            // drawn at 58% of the radius and 82% of the strength, so they read as secondary.
            StasisEmitterRenderer.drawGuardianLaser(pose, buffers, corners[i], Vec3.f_82478_, col,
                time, radius, 61 + i, reveal);
            StasisEmitterRenderer.drawGuardianLaser(pose, buffers, corners[i], corners[(i + 1) & 3],
                col, time, radius * 0.58f, 71 + i, reveal * 0.82f);
        }
    }

    private void drawCrystal(PoseStack pose, MultiBufferSource buffers, float time, boolean apexOfPyramid) {
        VertexConsumer c = buffers.m_6299_(RenderType.m_110473_(CRYSTAL));
        pose.m_85836_();
        // First a slow spin about the vertical axis, then a fixed 60° (π/3 rad) tilt about the
        // horizontal diagonal axis, so the crystal tumbles.
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 3f));
        pose.m_252781_(new Quaternionf().setAngleAxis(1.0471975512f, SIN_45, 0f, SIN_45));
        float r = apexOfPyramid ? 0.74f : 0.62f;
        float g = apexOfPyramid ? 0.54f : 0.40f;
        float b = apexOfPyramid ? 1f : 1f;
        glass.m_104306_(pose, c, 0xF000F0, OverlayTexture.f_118083_, r, g, b, 0.85f);
        // The inner cube is drawn at 72% inside the glass shell, fully opaque, while the shell
        // uses 0.85 alpha.
        pose.m_85841_(0.72f, 0.72f, 0.72f);
        inner.m_104306_(pose, c, 0xF000F0, OverlayTexture.f_118083_, r, g, b, 1f);
        pose.m_85849_();
    }

    private static void triangle(VertexConsumer c, Matrix4f m, Matrix3f n, float alpha,
        float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz) {
        // All three corners share one fixed lilac colour; only the alpha differs between calls.
        StasisStaffRenderUtil.vertex(c, m, n, 0.78f, 0.57f, 1f, alpha, ax, ay, az, 0.5f, 0f, 0f, 1f, 0f);
        StasisStaffRenderUtil.vertex(c, m, n, 0.78f, 0.57f, 1f, alpha, bx, by, bz, 0f, 1f, 0f, 1f, 0f);
        StasisStaffRenderUtil.vertex(c, m, n, 0.78f, 0.57f, 1f, alpha, cx, cy, cz, 1f, 1f, 0f, 1f, 0f);
    }

    private static void quad(VertexConsumer c, PoseStack.Pose pose, float[] col, float a,
        float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // The four corners must be passed in order around the quad's edge; each gets its own
        // texture corner from (0,0) to (0,1).
        StasisStaffRenderUtil.vertex(c, m, n, col[0], col[1], col[2], a, x0, y0, z0, 0f, 0f, 0f, 1f, 0f);
        StasisStaffRenderUtil.vertex(c, m, n, col[0], col[1], col[2], a, x1, y1, z1, 1f, 0f, 0f, 1f, 0f);
        StasisStaffRenderUtil.vertex(c, m, n, col[0], col[1], col[2], a, x2, y2, z2, 1f, 1f, 0f, 1f, 0f);
        StasisStaffRenderUtil.vertex(c, m, n, col[0], col[1], col[2], a, x3, y3, z3, 0f, 1f, 0f, 1f, 0f);
    }

    /**
     * Quintic smoothstep, 6x⁵ − 15x⁴ + 10x³. It maps 0 to 0, 1 to 1 and 0.5 to 0.5 with flat ends:
     * for example, 0.25 gives 0.015625 × 6.625 ≈ 0.10.
     */
    private static float smoother(float x) {
        return x * x * x * (x * (x * 6f - 15f) + 10f);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return StasisStaffRenderUtil.FIELD;
    }
}
