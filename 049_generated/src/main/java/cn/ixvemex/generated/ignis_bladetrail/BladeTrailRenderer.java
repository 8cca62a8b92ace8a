/*
 * Draws glowing ribbon trails behind targeted living entities once per frame, after particles are
 * rendered. onRenderLevel checks the stage, the config switch and the level, then renderTrails
 * samples each nearby target into TrailManager and prunes old points. If any trail remains, it
 * sets additive blending, turns off depth writes and culling, and has drawRibbons draw yellow arms
 * and then soul arms in two batches. Each batch turns consecutive trail points into camera-facing
 * quads whose width and alpha fade with point age and intensity. Static counters keep the last
 * frame's statistics for status text, and a failure counter turns the trail off after 60 throwing
 * frames in a row.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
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
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * 刀光渲染：在粒子阶段之后用 position_tex_color 着色器绘制加法混合的刀光带。
 */
public final class BladeTrailRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    // 优先使用 cataclysm 的 storm 纹理（资源存在时）
    private static final ResourceLocation FIREBALL_TRAIL_ORIGINAL =
            ResourceLocation.fromNamespaceAndPath("cataclysm", "textures/particle/storm.png");
    // 找不到时用本 mod 自带的拖尾纹理
    private static final ResourceLocation FIREBALL_TRAIL_FALLBACK =
            ResourceLocation.fromNamespaceAndPath("ignis_bladetrail", "textures/effect/fireball_trail.png");
    /**
     * Returns the first texture only when the resource manager can find it; a missing resource or
     * any exception during the lookup gives the fallback. It is called once per batch, so the
     * lookup runs twice a frame.
     */
    private static ResourceLocation trailTexture() {
        Minecraft mc = Minecraft.getInstance();
        try {
            if (mc.getResourceManager() != null
                    && mc.getResourceManager().getResource(FIREBALL_TRAIL_ORIGINAL).isPresent()) {
                return FIREBALL_TRAIL_ORIGINAL;
            }
        } catch (Throwable ignored) {
        }
        return FIREBALL_TRAIL_FALLBACK;
    }

    /**
     * The fixed seed makes the flicker sequence repeat from run to run. Every arm draws from this
     * one generator, so an arm's flicker depends on how many arms were drawn before it.
     */
    private static final Random FLICKER = new Random(20261019L);

    /** 复用的 Tesselator（98304 字节缓冲），避免每帧重新分配；非线程安全，只在渲染线程使用。 */
    private static final Tesselator TESSELATOR = new Tesselator(98304);

    // 自检用：最近一帧渲染状态
    private static int lastQuads = 0;
    /**
     * Holds the number of entities sampled this frame, not the number of stored trail points.
     */
    private static int trailPoints = 0;
    private static int yellowQuads = 0;
    private static int soulQuads = 0;
    public static int lastQuadCount() { return lastQuads; }
    public static int trailPointCount() { return trailPoints; }
    public static int yellowQuadCount() { return yellowQuads; }
    public static int soulQuadCount() { return soulQuads; }
    /** 蓝光实际绘制色的 RGB 文本 */
    public static String soulDrawColorText() {
        // Recomputed from the current config on every call, so config edits show up at once.
        int[] c = soulDrawColor();
        return "(" + c[0] + "," + c[1] + "," + c[2] + ")";
    }
    /** 配置里蓝光原本的 RGB 文本 */
    public static String soulConfigColorText() {
        return "(" + BladeTrailConfig.soulR + "," + BladeTrailConfig.soulG + "," + BladeTrailConfig.soulB + ")";
    }
    /** 管线说明文本 */
    public static String channelText() {
        String base = "1.21.1 管线(position_tex_color+加法混合+私有缓冲)";
        // lastQuads belongs to the last drawn frame, so the text describes that frame.
        if (lastQuads == 0) return base + "，本帧没画(附近没有焰魔或没挥剑)";
        return base + "，黄蓝同一条r7通道，蓝光绘制色=" + soulDrawColorText()
                + (BladeTrailConfig.soulBright ? "[已对齐黄色亮度档]" : "[纯配置色]");
    }

    // 光影状态探测：Iris/Oculus 靠反射调用，不加硬依赖；结果缓存 5 秒
    private static volatile long shaderProbeAt = 0L;
    private static volatile String shaderState = "未探测";

    public static String shaderState() {
        long now = System.currentTimeMillis();
        // shaderProbeAt starts at 0, so the first call always probes; later calls reuse the cached
        // text until 5000 ms have passed.
        if (now - shaderProbeAt >= 5000L) {
            shaderProbeAt = now;
            shaderState = probeShaderState();
        }
        return shaderState;
    }

    /**
     * Tries the newer API class first, then the older class with two method names, and the first
     * probe that answers decides the text. Any reflection failure is swallowed and the next probe
     * runs, ending in the "no shader mod" text.
     */
    private static String probeShaderState() {
        // Iris：IrisApi.getInstance().isShaderPackInUse()
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object inst = api.getMethod("getInstance").invoke(null);
            Object use = api.getMethod("isShaderPackInUse").invoke(inst);
            return Boolean.TRUE.equals(use) ? "开(Iris)" : "装了Iris但没开光影";
        } catch (Throwable ignored) {
        }
        // Oculus：依次尝试两个方法名
        try {
            Class<?> iris = Class.forName("net.coderbot.iris.Iris");
            for (String m : new String[]{"getCurrentPack", "getActiveShaderPack"}) {
                try {
                    Object pack = iris.getMethod(m).invoke(null);
                    // The returned pack is expected to expose isPresent, as Optional does; a null
                    // pack throws, and the inner catch moves on to the next name.
                    Object present = pack.getClass().getMethod("isPresent").invoke(pack);
                    return Boolean.TRUE.equals(present) ? "开(Oculus)" : "装了Oculus但没开光影";
                } catch (Throwable ignored) {
                    // 换下一个方法名再试
                }
            }
            return "装了Oculus但探测不到状态";
        } catch (Throwable ignored) {
        }
        return "没检测到光影模组";
    }

    /** 熔断计数：连续渲染失败的次数，到 60 次自动停用 */
    private static int faultCount = 0;
    private static volatile String lastError = null;
    public static String lastError() { return lastError; }
    public static int faultCount() { return faultCount; }
    /** 重置熔断状态 */
    public static void resetFuse() { faultCount = 0; lastError = null; }

    private BladeTrailRenderer() {
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // 只在粒子阶段之后绘制
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (!BladeTrailConfig.trailActive()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        try {
            renderTrails(event, level);
            // Any frame that succeeds resets the count, so only consecutive failures add up to the
            // limit.
            if (faultCount > 0) {
                faultCount = 0; // 画得出就清零，持续失败才会累积到熔断
            }
        } catch (Throwable t) {
            faultCount++;
            lastError = t.getClass().getName() + ": " + t.getMessage();
            // Only the first three failures of a streak are logged with their stack trace; later
            // ones only update lastError.
            if (faultCount <= 3) {
                LOGGER.error("[ignis_bladetrail] 渲染刀光出错（第 {} 次）", faultCount, t);
            }
            // The equality check means the disable and its log line fire once, when the streak
            // reaches exactly 60.
            if (faultCount == 60) {
                BladeTrailConfig.enabled = false;
                LOGGER.error("[ignis_bladetrail] 刀光连续渲染失败 60 次，已自动停用。修复后可用 /bladetrail toggle 重新开启");
            }
        }
    }

    private static void renderTrails(RenderLevelStageEvent event, ClientLevel level) {
        long now = System.nanoTime();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = event.getCamera().getPosition();
        // Squared so it can be compared with distanceToSqr without a square root; a distance of 64
        // gives 4096.
        double maxDistSqr = BladeTrailConfig.renderDistance * BladeTrailConfig.renderDistance;
        int sampled = 0;

        for (Entity e : level.entitiesForRendering()) {
            if (!(e instanceof LivingEntity le) || !le.isAlive() || le.isInvisible()) {
                continue;
            }
            if (le.distanceToSqr(camPos) > maxDistSqr) {
                continue;
            }
            if (!TrailManager.isTarget(le)) {
                continue;
            }
            // Sampling comes before cleanup, and both use the same now timestamp.
            TrailManager.sample(le, pt, now);
            sampled++;
        }
        TrailManager.cleanup(now);
        trailPoints = sampled;

        if (!TrailManager.hasAnyTrail()) {
            // 没有任何拖尾：本帧统计清零
            lastQuads = 0;
            yellowQuads = 0;
            soulQuads = 0;
            return;
        }

        Vector3f look = event.getCamera().getLookVector();
        Vec3 viewDir = new Vec3(look.x, look.y, look.z);
        // A near-zero look vector is replaced with +Z, so the side vectors below get a nonzero
        // view direction.
        if (viewDir.lengthSqr() < 1.0e-9) {
            viewDir = new Vec3(0, 0, 1);
        }
        viewDir = viewDir.normalize();

        // Vertices are built relative to the camera, because camPos is subtracted from each point,
        // and are then transformed by this pose.
        Matrix4f mat = event.getPoseStack().last().pose();

        // 加法混合让刀光发光；关闭深度写入，刀光不挡后面的内容；
        // 关闭背面剔除，背面朝向相机的带也要画
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // The finally block restores culling, depth writes and the default blend function even
        // when drawing throws, before the exception reaches onRenderLevel.
        try {
            lastQuads = drawRibbons(mat, camPos, viewDir, now);
        } finally {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
        }
    }

    /** 先画黄光、再画蓝光，返回绘制的四边形总数 */
    private static int drawRibbons(Matrix4f mat, Vec3 camPos, Vec3 viewDir, long now) {
        // Converts the configured lifetime to nanoseconds; 0.5 s gives 500000000. The floor of 1
        // keeps the age division below from dividing by zero.
        long lifeNanos = Math.max(1L, (long) (BladeTrailConfig.trailLifeSeconds * 1e9));
        yellowQuads = drawRibbonBatch(mat, camPos, viewDir, now, lifeNanos, false);
        soulQuads = drawRibbonBatch(mat, camPos, viewDir, now, lifeNanos, true);
        return yellowQuads + soulQuads;
    }

    /**
     * 蓝光实际绘制色：开启 soulBright 时把配置色等比放大到最亮通道为 255，
     * 再让各通道不低于黄光对应通道的 35%
     */
    private static int[] soulDrawColor() {
        int r = BladeTrailConfig.soulR, g = BladeTrailConfig.soulG, b = BladeTrailConfig.soulB;
        if (!BladeTrailConfig.soulBright) {
            return new int[]{r, g, b};
        }
        // Example: the config color (40,80,160) gives m=160 and s=1.59375, which scales to
        // (64,128,255). With a trail color of (255,200,50), the 35% floors are (89,70,17), so the
        // result is (89,128,255).
        int m = Math.max(r, Math.max(g, b));
        // Black (m=0) is not scaled, and a color whose brightest channel is already 255 needs no
        // scaling.
        if (m > 0 && m < 255) {
            double s = 255.0 / m;
            r = (int) Math.min(255, r * s + 0.5);
            g = (int) Math.min(255, g * s + 0.5);
            b = (int) Math.min(255, b * s + 0.5);
        }
        // 各通道保底黄光对应通道的 35%
        r = Math.max(r, (int) (BladeTrailConfig.trailR * 0.35));
        g = Math.max(g, (int) (BladeTrailConfig.trailG * 0.35));
        b = Math.max(b, (int) (BladeTrailConfig.trailB * 0.35));
        return new int[]{Math.min(255, r), Math.min(255, g), Math.min(255, b)};
    }

    /**
     * 画一种颜色的全部刀光带。纹理横向坐标 u 按弧长映射：末点为 0.5，往首点逐渐变到 1；
     * v 在带的两侧分别为 0 和 1。宽度和透明度随点的年龄与强度衰减
     */
    private static int drawRibbonBatch(Matrix4f mat, Vec3 camPos, Vec3 viewDir, long now, long lifeNanos, boolean soul) {
        int r, g, b;
        if (soul) {
            int[] c = soulDrawColor();
            r = c[0]; g = c[1]; b = c[2];
        } else {
            r = BladeTrailConfig.trailR; g = BladeTrailConfig.trailG; b = BladeTrailConfig.trailB;
        }
        // 绑定拖尾纹理到纹理单元 0
        ResourceLocation tex = trailTexture();
        RenderSystem.setShaderTexture(0, tex);
        // The shared Tesselator is begun once per batch, and upload must build it before the next
        // begin.
        BufferBuilder buf = TESSELATOR.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        int quads = 0;
        for (TrailManager.Arm arm : TrailManager.arms()) {
            List<TrailManager.Point> pts = arm.points;
            int n = pts.size();
            // An arm with fewer than two points has no segment to draw. Arms of the other color
            // are left to the other batch, so each arm is drawn in exactly one batch.
            if (n < 2 || arm.soul != soul) {
                continue;
            }
            // 每条臂每帧随机轻微闪烁
            float flick = 0.92f + 0.08f * FLICKER.nextFloat();
            // 把每个点转到相机空间存平坦数组，避免每段反复 subtract 分配 Vec3
            double[] cam = new double[n * 3];
            double[] cum = new double[n]; // 沿带累计弧长
            for (int i = 0; i < n; i++) {
                Vec3 p = pts.get(i).pos.subtract(camPos);
                cam[i * 3] = p.x;
                cam[i * 3 + 1] = p.y;
                cam[i * 3 + 2] = p.z;
                if (i > 0) {
                    double dx = p.x - cam[(i - 1) * 3];
                    double dy = p.y - cam[(i - 1) * 3 + 1];
                    double dz = p.z - cam[(i - 1) * 3 + 2];
                    // cum[0] stays at its default of 0, so cum[i] is the arc length from the first
                    // point to point i.
                    cum[i] = cum[i - 1] + Math.sqrt(dx * dx + dy * dy + dz * dz);
                }
            }
            // Clamped so that u stays finite when all points coincide and the arc length is zero.
            double total = Math.max(1.0e-4, cum[n - 1]);

            for (int i = 0; i + 1 < n; i++) {
                TrailManager.Point pa = pts.get(i);
                TrailManager.Point pb = pts.get(i + 1);

                Vec3 a = new Vec3(cam[i * 3], cam[i * 3 + 1], cam[i * 3 + 2]);
                Vec3 b2 = new Vec3(cam[(i + 1) * 3], cam[(i + 1) * 3 + 1], cam[(i + 1) * 3 + 2]);
                Vec3 dir = b2.subtract(a);
                if (dir.lengthSqr() < 1.0e-8) {
                    continue;
                }
                dir = dir.normalize();

                // The side vector is perpendicular to both the segment and the view, which makes
                // the ribbon face the camera. When the segment runs along the view, world up is
                // used instead, and if that also fails the segment is skipped.
                Vec3 side = dir.cross(viewDir);
                if (side.lengthSqr() < 1.0e-8) {
                    side = dir.cross(new Vec3(0, 1, 0));
                }
                if (side.lengthSqr() < 1.0e-8) {
                    continue;
                }
                side = side.normalize();

                // The fade is 1 minus the age fraction. With a 0.5 s life, a point 0.25 s old
                // gives 0.5, and anything older than the life gives 0.
                double fa = Math.max(0, 1 - (now - pa.nanos) / (double) lifeNanos);
                double fb = Math.max(0, 1 - (now - pb.nanos) / (double) lifeNanos);
                // This is the half-width on each side. Intensity 0 keeps 25% of the configured
                // width and intensity 1 keeps all of it. For example, width 0.4, intensity 1 and
                // fade 0.5 give 0.2, so the ribbon is 0.4 wide.
                double wa = BladeTrailConfig.trailWidth * (0.25 + 0.75 * pa.intensity) * fa;
                double wb = BladeTrailConfig.trailWidth * (0.25 + 0.75 * pb.intensity) * fb;

                // u 按带上弧长映射：末点为 0.5，往首点逐渐变到 1
                float uA = (float) (0.5 + 0.5 * (total - cum[i]) / total);
                float uB = (float) (0.5 + 0.5 * (total - cum[i + 1]) / total);
                // With full fade, intensity 0 and a flicker of 0.92, alpha is 255*0.35*0.92,
                // truncated to 82. Negative or large values are clamped later in vertex.
                int alphaA = (int) (255 * fa * (0.35 + 0.65 * pa.intensity) * flick);
                int alphaB = (int) (255 * fb * (0.35 + 0.65 * pb.intensity) * flick);
                // The corners go around the quad: a's two sides, then b's two sides in reverse,
                // with v=0 on one edge and v=1 on the other.
                quad(buf, mat, r, g, b,
                        a.subtract(side.scale(wa)), uA, 0f, alphaA,
                        a.add(side.scale(wa)), uA, 1f, alphaA,
                        b2.add(side.scale(wb)), uB, 1f, alphaB,
                        b2.subtract(side.scale(wb)), uB, 0f, alphaB);
                quads++;
            }
        }
        // 0 个四边形也要结束 buffer
        upload(buf, quads);
        return quads;
    }

    /**
     * 结束 buffer，有四边形时提交绘制；没有顶点时 build() 返回 null
     */
    private static void upload(BufferBuilder buf, int quads) {
        // try-with-resources accepts a null mesh and skips close, and the quads check keeps a null
        // mesh from being drawn.
        try (MeshData mesh = buf.build()) {
            if (quads > 0) {
                BufferUploader.drawWithShader(mesh);
            }
        }
    }

    /** 按 QUADS 模式写入一个四边形的四个顶点 */
    private static void quad(BufferBuilder buf, Matrix4f mat, int r, int g, int b,
                             Vec3 c0, float u0, float v0, int a0,
                             Vec3 c1, float u1, float v1, int a1,
                             Vec3 c2, float u2, float v2, int a2,
                             Vec3 c3, float u3, float v3, int a3) {
        // QUADS mode reads each group of four vertices as one quad, so the corners must be written
        // in this order.
        vertex(buf, mat, c0, u0, v0, r, g, b, a0);
        vertex(buf, mat, c1, u1, v1, r, g, b, a1);
        vertex(buf, mat, c2, u2, v2, r, g, b, a2);
        vertex(buf, mat, c3, u3, v3, r, g, b, a3);
    }

    private static void vertex(BufferBuilder buf, Matrix4f mat, Vec3 p,
                               float u, float v, int r, int g, int b, int alpha) {
        // Each position is transformed by the pose matrix, and alpha is clamped to 0..255 before
        // it is written.
        buf.addVertex(mat, (float) p.x, (float) p.y, (float) p.z)
                .setUv(u, v)
                .setColor(r, g, b, Math.max(0, Math.min(255, alpha)));
    }
}
