/*
 * Draws the short-lived electric arcs held by ThunderArcVisuals as additive glowing tubes once per
 * frame, after particles. Each frame culls arcs by distance and frustum, caps how many are drawn,
 * and writes every tube of every accepted arc into one shared quad buffer, which is uploaded in a
 * single call. A tube layer is built segment by segment: the segment direction and the view vector
 * give a perpendicular basis, and a small polygon ring swept along that basis becomes quads.
 * Render state changed at the start is restored in finally, even when drawing throws.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

/**
 * 客户端渲染逐条电弧：三层叠加发光管（紫/蓝/白）+ 分叉小弧。
 * 使用屏幕对齐法构造视向法平面的圆截面管（forward、side、up 三轴正交，退化时收敛到固定轴），
 * 按弧起点距相机平方距与视锥裁剪，单帧绘制数量封顶。
 * 显示进度超过 0.55 时按种子抽掉部分段不绘制，表现为电弧裂解。
 * 整帧绘制包在 try‑catch 里，出现异常时报告并放弃当帧。
 */
public final class ThunderArcRenderer
{
    /** 可视区半径的平方，超过即不绘制 */
    private static final double CULL_DISTANCE_SQR = 96.0D * 96.0D;

    /** 单帧最多绘制的电弧数，超出预算的电弧跳过 */
    private static final int MAX_ARCS_PER_FRAME = 24;

    @SubscribeEvent
    public void onRenderWorld(RenderLevelStageEvent event)
    {
        // The event fires for several stages; arcs draw only once, in this stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
        {
            return;
        }

        List<ThunderArcVisuals.Arc> arcs = ThunderArcVisuals.arcs();
        if (arcs.isEmpty())
        {
            return;
        }

        Vec3 camera = event.getCamera().m_90583_();
        Frustum frustum = event.getFrustum();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float partialTick = event.getPartialTick();

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE blends additively, so overlapping layers brighten instead of covering
        // each other; with the depth mask off, the glow also never hides geometry behind it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        // Culling is off, so the quads show from either side whatever their vertex winding.
        RenderSystem.disableCull();

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // Tracks whether the buffer was started, so the failure path only drains a buffer that was
        // actually begun.
        boolean began = false;
        try
        {
            // 整帧复用一张四边形缓冲画所有电弧的发光管，绘制调用压到一次
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            began = true;
            int budget = MAX_ARCS_PER_FRAME;
            for (ThunderArcVisuals.Arc arc : arcs)
            {
                // Distance is measured from the first trunk point only, against 96 squared (9216),
                // so a long arc starting far away is skipped even if its end is near.
                if (arc.trunk[0].m_82557_(camera) > CULL_DISTANCE_SQR
                    || (frustum != null && !frustum.m_113029_(bounds(arc))))
                {
                    continue;
                }
                // The budget is checked after culling, so only visible arcs use it; with 24, arcs
                // 1 to 24 draw and the 25th finds 0 and ends the loop.
                if (budget-- <= 0)
                {
                    break;
                }
                drawArc(buffer, pose, arc, camera.f_82479_, camera.f_82480_, camera.f_82481_, partialTick);
            }
            // Upload happens only after every arc is written, even when no arc passed the culling.
            BufferUploader.m_231202_(buffer.m_231175_());
        }
        catch (Throwable fault)
        {
            // 异常时抽干半写的缓冲并报告，当帧放弃
            if (began)
            {
                try
                {
                    // The built result is dropped instead of uploaded, so a half-written frame is
                    // never drawn.
                    buffer.m_231175_();
                }
                catch (Throwable drain)
                {
                    // 半写的缓冲抽干失败时忽略
                }
            }
            ThunderRenderFaults.report("电弧", fault);
        }
        finally
        {
            // Runs on success and failure alike, putting cull, depth writes and blending back to
            // defaults.
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            poseStack.m_85849_();
        }
    }

    /**
     * Boxes only the trunk's first and last points, padded by 4 on each axis to cover bends and
     * branches; from (0,0,0) to (10,2,-3) gives (-4,-4,-7) to (14,6,1).
     */
    private static AABB bounds(ThunderArcVisuals.Arc arc)
    {
        Vec3 from = arc.trunk[0];
        Vec3 to = arc.trunk[arc.trunk.length - 1];
        double minX = Math.min(from.f_82479_, to.f_82479_) - 4.0D;
        double maxX = Math.max(from.f_82479_, to.f_82479_) + 4.0D;
        double minY = Math.min(from.f_82480_, to.f_82480_) - 4.0D;
        double maxY = Math.max(from.f_82480_, to.f_82480_) + 4.0D;
        double minZ = Math.min(from.f_82481_, to.f_82481_) - 4.0D;
        double maxZ = Math.max(from.f_82481_, to.f_82481_) + 4.0D;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Writes up to three trunk layers and two layers per branch into the shared buffer; trunks use
     * six-sided rings, branches four.
     */
    private static void drawArc(BufferBuilder buffer, Matrix4f pose, ThunderArcVisuals.Arc arc, double camX, double camY, double camZ, float partialTick)
    {
        float brightness = arc.brightness();
        if (brightness <= 0.02F)
        {
            return;
        }

        // Layer alphas may exceed 1 and are clamped per vertex: at brightness 1, alpha is 0.8, the
        // outer halo 2.08 and the middle layer 1.08, both clamped to 1.0.
        float alpha = 0.80F * brightness;
        // 施放者自身的弧不画最外层晕光，其余两层减弱
        boolean selfArc = arc.caster;
        if (!selfArc)
        {
            // 三层从外到内：紫色宽晕 → 蓝色细晕 → 纯白芯
            drawTube(buffer, pose, arc.trunk, arc.trunkHalfWidth, camX, camY, camZ, arc, alpha * 2.6F, 0.667F, 0.400F, 1.000F, arc.thickness * 2.1F, UNIT6, 6);
        }
        drawTube(buffer, pose, arc.trunk, arc.trunkHalfWidth, camX, camY, camZ, arc, alpha * (selfArc ? 0.90F : 1.35F), 0.400F, 0.800F, 1.000F, arc.thickness * (selfArc ? 1.3F : 1.45F), UNIT6, 6);
        drawTube(buffer, pose, arc.trunk, arc.trunkHalfWidth, camX, camY, camZ, arc, alpha, 1.0F, 1.0F, 1.0F, arc.thickness, UNIT6, 6);

        // Branch halos are slightly narrower than the trunk's middle layer for non-caster arcs
        // (1.5 versus 1.45 times is wider, but without the 2.1 outer layer).
        float branchHaloScale = arc.thickness * (selfArc ? 1.3F : 1.5F);
        for (int b = 0; b < arc.branches.length; b++)
        {
            drawTube(buffer, pose, arc.branches[b], arc.branchHalfWidth[b], camX, camY, camZ, arc, alpha * 0.90F, 0.400F, 0.800F, 1.000F, branchHaloScale, UNIT4, 4);
            drawTube(buffer, pose, arc.branches[b], arc.branchHalfWidth[b], camX, camY, camZ, arc, alpha * 0.80F, 1.0F, 1.0F, 1.0F, arc.thickness, UNIT4, 4);
        }
    }

    /** 沿折线画一层圆截面发光管；进度超过 0.55 时跳过按种子命中的破段 */
    private static void drawTube(BufferBuilder buffer, Matrix4f pose, Vec3[] points, float[] halfWidth,
        double camX, double camY, double camZ, ThunderArcVisuals.Arc arc, float alpha, float r, float g, float b,
        float thickness, double[] unitCircle, int sides)
    {
        float progress = arc.progress();
        boolean crumbling = progress > 0.55F;
        // points and halfWidth are parallel: halfWidth must have at least one entry per segment
        // start, since only the end index is clamped.
        for (int segment = 0; segment + 1 < points.length; segment++)
        {
            // The ring size doubles as the trunk flag for shattered, so every trunk layer of a
            // segment drops together, and so does every branch layer.
            if (crumbling && shattered(arc, segment, sides == 6))
            {
                continue;
            }
            Vec3 a = points[segment];
            Vec3 c = points[segment + 1];
            double dx = c.f_82479_ - a.f_82479_;
            double dy = c.f_82480_ - a.f_82480_;
            double dz = c.f_82481_ - a.f_82481_;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Zero-length segments are skipped, since their direction can't be normalised.
            if (length < 1.0E-4D)
            {
                continue;
            }
            dx /= length;
            dy /= length;
            dz /= length;

            // 屏幕对齐法向：side = forward × (a - camera)，再单位化
            double fx = a.f_82479_ - camX;
            double fy = a.f_82480_ - camY;
            double fz = a.f_82481_ - camZ;
            double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
            if (fl < 1.0E-4D)
            {
                continue;
            }
            fx /= fl;
            fy /= fl;
            fz /= fl;
            double sx = dy * fz - dz * fy;
            double sy = dz * fx - dx * fz;
            double sz = dx * fy - dy * fx;
            double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
            // When the segment points straight along the view line, the cross product vanishes and
            // side falls back to the X axis.
            if (sl < 1.0E-6D)
            {
                sx = 1.0D;
                sy = 0.0D;
                sz = 0.0D;
            }
            else
            {
                sx /= sl;
                sy /= sl;
                sz /= sl;
            }
            // up = forward × side，与 side 正交的视向法平面基
            double ux = dy * sz - dz * sy;
            double uy = dz * sx - dx * sz;
            double uz = dx * sy - dy * sx;
            double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
            // If that fallback is itself parallel to the segment, no basis exists and the segment
            // is skipped.
            if (ul < 1.0E-6D)
            {
                continue;
            }
            ux /= ul;
            uy /= ul;
            uz /= ul;

            // Width tapers linearly from this point's half width to the next one's; a missing last
            // entry reuses the final value.
            float w0 = halfWidth[segment] * thickness;
            float w1 = halfWidth[Math.min(segment + 1, halfWidth.length - 1)] * thickness;
            for (int i = 0; i < sides; i++)
            {
                // Wraps the last ring vertex back to the first, so the ring closes; each side
                // emits exactly four vertices, one quad.
                int j = i + 1 == sides ? 0 : i + 1;
                double cs0 = unitCircle[i * 2], sn0 = unitCircle[i * 2 + 1];
                double cs1 = unitCircle[j * 2], sn1 = unitCircle[j * 2 + 1];
                // 环上单位方向，按两端半宽伸缩
                double m0x = sx * cs0 + ux * sn0, m0y = sy * cs0 + uy * sn0, m0z = sz * cs0 + uz * sn0;
                double m1x = sx * cs1 + ux * sn1, m1y = sy * cs1 + uy * sn1, m1z = sz * cs1 + uz * sn1;

                vertex(buffer, pose, a.f_82479_ + m0x * w0, a.f_82480_ + m0y * w0, a.f_82481_ + m0z * w0, r, g, b, alpha);
                vertex(buffer, pose, c.f_82479_ + m0x * w1, c.f_82480_ + m0y * w1, c.f_82481_ + m0z * w1, r, g, b, alpha);
                vertex(buffer, pose, c.f_82479_ + m1x * w1, c.f_82480_ + m1y * w1, c.f_82481_ + m1z * w1, r, g, b, alpha);
                vertex(buffer, pose, a.f_82479_ + m1x * w0, a.f_82480_ + m1y * w0, a.f_82481_ + m1z * w0, r, g, b, alpha);
            }
        }
    }

    /**
     * Both tables are built at class load, before any frame can use them.
     */
    private static final double[] UNIT6 = unitCircle(6);
    private static final double[] UNIT4 = unitCircle(4);

    /**
     * Stores cos and sin interleaved; for 4 sides this is (1,0), (0,1), (-1,0), (0,-1).
     */
    private static double[] unitCircle(int sides)
    {
        double[] circle = new double[sides * 2];
        for (int i = 0; i < sides; i++)
        {
            double angle = Math.PI * 2.0D * i / sides;
            circle[i * 2] = Math.cos(angle);
            circle[i * 2 + 1] = Math.sin(angle);
        }
        return circle;
    }

    private static void vertex(BufferBuilder buffer, Matrix4f pose, double x, double y, double z, float r, float g, float b, float a)
    {
        // Only alpha is clamped to 0..1; the colours passed in already lie in that range.
        buffer.m_252986_(pose, (float) x, (float) y, (float) z).m_85950_(r, g, b, Math.max(0.0F, Math.min(1.0F, a))).m_5752_();
    }

    /** 指定段是否被抽掉：同 seed、同段、同 age 时结果不变 */
    private static boolean shattered(ThunderArcVisuals.Arc arc, int segment, boolean trunk)
    {
        // Trunk and branch salts differ, so segment 3 of a trunk and segment 3 of a branch hash
        // differently.
        long salt = segment * (trunk ? 31L : 131L) + (trunk ? 0L : 7L);
        // Mixing in age makes the drop pattern change as the arc ages, while staying fixed within
        // one age value.
        long hash = arc.seed ^ salt * -7046029254386353131L ^ arc.age * -4658895280553007687L;
        // The low byte (0 to 255) is compared against (progress minus 0.55) times 260: at progress
        // 0.6 the limit is 13, about 5 percent of segments; at 1.0 it is 117, about 46 percent.
        hash ^= hash >>> 30;
        hash *= -4658895280553007687L;
        hash ^= hash >>> 27;
        // 进度 0.55 起按哈希低字节概率抽破，满进度时约半数段被抽掉
        return (hash & 0xFFL) < (long) ((arc.progress() - 0.55F) * 260.0F);
    }
}
