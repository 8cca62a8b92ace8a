/*
 * Each frame at the after-particles stage it samples target entities near the camera into
 * TrailManager and prunes old trail data. If any trail remains, it draws each arm's points as a
 * camera-facing textured ribbon with additive blending. All quads of a frame go into one reused
 * BufferBuilder and are uploaded in one draw, and blend, depth-write and culling state are
 * restored in a finally block. Any throwable clears the config's enabled flag and is logged
 * instead of propagating.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * 客户端渲染：在 AFTER_PARTICLES 阶段把每条轨迹（{@link TrailManager.Arm}）画成一条带贴图的条带。
 *
 * <p>沿 {@link TrailManager} 采样到的轨迹点逐段铺四边形：宽度和透明度随点的强度与年龄变化，
 * 加法混合发光。
 *
 * <h3>防崩</h3>
 * 外层包 try-catch，任何异常都只关特效（设 enabled=false），不影响其他渲染。
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BladeTrailMod.MOD_ID)
public final class BladeTrailRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    private BladeTrailRenderer() {}

    /** 本渲染器出错即停用、不计失败次数，没有要清零的熔断状态。 */
    public static void resetFuse() {}

    /**
     * 刀光贴图：优先用 cataclysm 的 storm.png，缺失时回退到本 mod 自带贴图。
     */
    private static final ResourceLocation FIREBALL_TRAIL_ORIGINAL =
            ResourceLocation.fromNamespaceAndPath("cataclysm", "textures/particle/storm.png");
    private static final ResourceLocation FIREBALL_TRAIL_FALLBACK =
            ResourceLocation.fromNamespaceAndPath(BladeTrailMod.MOD_ID, "textures/effect/fireball_trail.png");
    /** 返回当前资源能读到的贴图（原贴图缺失就回退本 mod 自带）。 */
    private static ResourceLocation trailTexture() {
        // Checked each time ribbons are drawn; a null resource manager or any error during the
        // lookup falls back to the mod's own texture.
        Minecraft m = Minecraft.m_91087_();
        try {
            if (m.m_91098_() != null
                    && m.m_91098_().m_213713_(FIREBALL_TRAIL_ORIGINAL).isPresent()) {
                return FIREBALL_TRAIL_ORIGINAL;
            }
        } catch (Throwable ignored) {}
        return FIREBALL_TRAIL_FALLBACK;
    }
    /** 每条轨迹亮度抖动用的随机源（固定种子）。 */
    private static final Random FLICKER =
            new Random(20261019L);

    /** 复用的渲染缓冲（POSITION_TEX_COLOR）。 */
    private static final BufferBuilder BUF = new BufferBuilder(96 * 1024);

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so every stage other than after-particles returns here.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Once a render error has cleared enabled, nothing is sampled or drawn until toggle turns
        // it back on.
        if (!BladeTrailConfig.enabled) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        try {
            renderTrails(event, level);
        } catch (Throwable t) {
            // 止损：任何意外都只关特效，不影响其他渲染
            BladeTrailConfig.enabled = false;
            LOGGER.error("[ignis_bladetrail] 渲染刀光时出错，已临时停用特效（可用 /bladetrail toggle 重新开启）", t);
        }
    }

    private static void renderTrails(RenderLevelStageEvent event, ClientLevel level) {
        // One nanoTime value is shared by sampling, cleanup and fading, so every age in a frame is
        // measured against the same moment.
        long now = System.nanoTime();
        float pt = event.getPartialTick();
        Vec3 camPos = event.getCamera().m_90583_();
        // Squared so it can be compared with squared distances without a square root; 120 becomes
        // 14400.
        double maxDistSqr = BladeTrailConfig.renderDistance * BladeTrailConfig.renderDistance;

        // 1) 采样渲染距离内的目标实体
        for (Entity e : level.m_104735_()) {
            if (!(e instanceof LivingEntity le)) continue;
            if (!le.m_6084_() || le.m_20145_()) continue;
            if (le.m_20238_(camPos) > maxDistSqr) continue;
            // Entities that fail TrailManager's target check are not sampled.
            if (!TrailManager.isTarget(le)) continue;
            TrailManager.sample(le, pt, now);
        }
        // Cleanup runs after sampling and before the empty check, so expired trails are removed
        // even when no target is in range.
        TrailManager.cleanup(now);
        if (!TrailManager.hasAnyTrail()) return;

        // 2) 准备视线方向与变换矩阵
        Vector3f look = event.getCamera().m_253058_(); // 相机前方向
        Vec3 viewDir = new Vec3(look.x, look.y, look.z);
        // A near-zero look vector is replaced by +Z, so normalising and the cross products below
        // never work on a zero vector.
        if (viewDir.m_82556_() < 1.0e-9) viewDir = new Vec3(0, 0, 1);
        viewDir = viewDir.m_82541_();
        Matrix4f mat = event.getPoseStack().m_85850_().m_252922_(); // 顶点坐标已减去相机位置

        RenderSystem.setShader(GameRenderer::m_172814_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE); // 加法发光
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        // The finally block restores culling, depth writes and the default blend even when drawing
        // throws, before the outer catch disables the effect.
        try {
            drawRibbons(mat, camPos, viewDir, now);
        } finally {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
        }
    }

    /**
     * 把每条轨迹画成条带：相邻两个轨迹点之间铺一个四边形，
     * 全部写入同一个 BufferBuilder，最后一次 upload。
     */
    private static void drawRibbons(Matrix4f mat, Vec3 camPos, Vec3 viewDir, long now) {
        // 拖尾寿命（纳秒），至少为 1 防止除零
        long lifeNanos = Math.max(1L, (long) (BladeTrailConfig.trailLifeSeconds * 1.0e9));

        // The buffer is begun once for every arm, and upload at the end finishes it, so no vertex
        // may be written before this.
        RenderSystem.setShaderTexture(0, trailTexture());
        BUF.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
        for (TrailManager.Arm arm : TrailManager.arms()) {
            List<TrailManager.Point> pts = arm.points;
            int n = pts.size();
            // An arm needs at least two points to form one segment.
            if (n < 2) continue;
            // Soul arms use the soul color and others the trail color; color is fixed per arm
            // while alpha varies per vertex.
            int r = arm.soul ? BladeTrailConfig.soulR : BladeTrailConfig.trailR;
            int g = arm.soul ? BladeTrailConfig.soulG : BladeTrailConfig.trailG;
            int b = arm.soul ? BladeTrailConfig.soulB : BladeTrailConfig.trailB;
            // 每条轨迹取一次亮度抖动
            final float jitter = 0.92F + 0.08F * FLICKER.nextFloat();

            // 轨迹点相对相机的坐标，以及从首点起的累计长度
            double[] cam = new double[n * 3];
            // cum[i] is the path length from the first point to point i, e.g. points one block
            // apart along x give 0, 1, 2.
            double[] cum = new double[n];
            for (int i = 0; i < n; i++) {
                Vec3 p = pts.get(i).pos.m_82546_(camPos);
                cam[i * 3] = p.f_82479_; cam[i * 3 + 1] = p.f_82480_; cam[i * 3 + 2] = p.f_82481_;
                if (i > 0) {
                    double dx = p.f_82479_ - cam[(i - 1) * 3], dy = p.f_82480_ - cam[(i - 1) * 3 + 1], dz = p.f_82481_ - cam[(i - 1) * 3 + 2];
                    cum[i] = cum[i - 1] + Math.sqrt(dx * dx + dy * dy + dz * dz);
                }
            }
            // Floored so the u calculation never divides by zero when all points coincide.
            double total = Math.max(1.0e-4, cum[n - 1]);

            for (int i = 0; i + 1 < n; i++) {
                TrailManager.Point Pi = pts.get(i), Pj = pts.get(i + 1);
                Vec3 p0 = new Vec3(cam[i * 3], cam[i * 3 + 1], cam[i * 3 + 2]);
                Vec3 p1 = new Vec3(cam[(i + 1) * 3], cam[(i + 1) * 3 + 1], cam[(i + 1) * 3 + 2]);
                Vec3 t = p1.m_82546_(p0);
                // Coincident neighbours are skipped, since their direction cannot be normalised.
                if (t.m_82556_() < 1.0e-8) continue;
                t = t.m_82541_();
                // 侧向 s = t × viewDir，退化时改用世界上方向
                Vec3 s = t.m_82537_(viewDir);
                // When the segment runs along the view direction the cross product is zero, so
                // world up is used; if the segment is also vertical, it is dropped.
                if (s.m_82556_() < 1.0e-8) s = t.m_82537_(new Vec3(0, 1, 0));
                if (s.m_82556_() < 1.0e-8) continue;
                s = s.m_82541_();

                // 按点的年龄线性淡出
                double fi = 1.0 - (double) (now - Pi.nanos) / (double) lifeNanos;
                // Fade is 1 for a point stamped now and 0 at the end of the trail life, e.g. a
                // point 0.225 s old with a 0.45 s life gets 0.5; it is floored at 0 but not capped
                // at 1.
                double fj = 1.0 - (double) (now - Pj.nanos) / (double) lifeNanos;
                if (fi <= 0.0) fi = 0.0;
                if (fj <= 0.0) fj = 0.0;

                // 半宽随强度与淡出缩放
                double wi = BladeTrailConfig.trailWidth * (0.25 + 0.75 * Pi.intensity) * fi;
                // Half-width runs from 25% of trailWidth at intensity 0 to 100% at intensity 1,
                // times fade; e.g. width 0.6, intensity 0.5 and fade 0.5 give 0.6 × 0.625 × 0.5 ≈
                // 0.19 blocks on each side.
                double wj = BladeTrailConfig.trailWidth * (0.25 + 0.75 * Pj.intensity) * fj;
                // u 沿累计长度从首点的 1.0 线性变到末点的 0.5
                float ui = (float) (0.5 + 0.5 * (total - cum[i]) / total);
                // With total 2, a middle point at cum 1 gets u = 0.5 + 0.5 × 1 / 2 = 0.75.
                float uj = (float) (0.5 + 0.5 * (total - cum[i + 1]) / total);
                // 透明度随淡出、强度与抖动变化
                int bi = (int) (255.0 * fi * (0.35 + 0.65 * Pi.intensity) * jitter);
                // Before fade and jitter, alpha runs from 35% to 100% of 255 with intensity; e.g.
                // intensity 1, fade 1 and jitter 0.96 give 244.
                int bj = (int) (255.0 * fj * (0.35 + 0.65 * Pj.intensity) * jitter);

                // The corners go minus-side and plus-side at p0, then plus-side and minus-side at
                // p1, so the four vertices walk around the segment with v 0 on one edge and 1 on
                // the other; culling is off, so the winding does not hide either face.
                quad(BUF, mat, r, g, b,
                        p0.m_82546_(s.m_82490_(wi)), ui, 0.0F, bi,
                        p0.m_82549_(s.m_82490_(wi)), ui, 1.0F, bi,
                        p1.m_82549_(s.m_82490_(wj)), uj, 1.0F, bj,
                        p1.m_82546_(s.m_82490_(wj)), uj, 0.0F, bj);
            }
        }
        // One upload after all arms sends every ribbon of the frame in a single draw.
        upload();
    }

    /** 一次提交当次全部条带；没有四边形时只结束缓冲不绘制。 */
    private static void upload() {
        BufferBuilder.RenderedBuffer rendered = BUF.m_231168_();
        // end is always called so the builder is reset for the next frame even when no quads were
        // written; the uploader releases an empty buffer without drawing it.
        if (rendered != null) BufferUploader.m_231202_(rendered);
    }

    /** 按顺序写入一个四边形的四个顶点。 */
    private static void quad(BufferBuilder buf, Matrix4f mat,
                             int r, int g, int b,
                             Vec3 a, float ua, float va, int aInt,
                             Vec3 bb, float ub, float vb, int bbInt,
                             Vec3 c, float uc, float vc, int cInt,
                             Vec3 d, float ud, float vd, int dInt) {
        vertex(buf, mat, a, ua, va, r, g, b, aInt);
        vertex(buf, mat, bb, ub, vb, r, g, b, bbInt);
        vertex(buf, mat, c, uc, vc, r, g, b, cInt);
        vertex(buf, mat, d, ud, vd, r, g, b, dInt);
    }

    /**
     * Alpha is clamped here, so callers can pass any int.
     */
    private static void vertex(BufferBuilder buf, Matrix4f mat, Vec3 p, float u, float v, int r, int g, int b, int a) {
        buf.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
           .m_6122_(r, g, b, Math.max(0, Math.min(255, a)))
           .m_7421_(u, v)
           .m_5752_();
    }
}
