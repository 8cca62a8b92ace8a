/*
 * Holds the shared colours, the see-through additive render type and the camera-facing quad
 * primitives that the gaze laser and phantom renderers draw with. A caller gets a consumer for
 * SEE_THROUGH and passes it with a pose matrix, the camera position and the endpoints, all
 * relative to the same origin. fxBeam and fxOrb each reduce to several fxQuad calls. Colour
 * channels above 1 are clamped only when vertices are written, so the tint table and the scaling
 * helpers may carry values beyond 1.
 */
package cn.ixvemex.generated.blinkberserker.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * 注视效果共享：
 *   · 常量 / 混色工具
 *   · SEE_THROUGH RenderType：透墙 additive 渲染（深度比较恒通过 + 加色混合 +
 *     关剔除 + 关写深度）。
 *   · 面向相机的 billboard 原语：fxQuad（沿线的面向相机四边形）/
 *     fxBeam（多层叠加光束）/ fxOrb（双轴十字光球）。
 */
public final class GazeFx {

    /** 领主本体贴图。 */
    public static final ResourceLocation BOSS_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "blink_berserker", "textures/entity/blink_berserker.png");

    /** 分身色池：按序号循环，拉开幻影之间的色差。 */
    public static final float[][] PHANTOM_TINT = {
        {0.45F, 0.85F, 2.20F},  // 冷蓝
        {0.16F, 0.38F, 2.30F},  // 深蓝
        {2.35F, 0.14F, 0.28F},  // 猩红
        {1.10F, 1.80F, 2.10F},  // 冰青
        {0.14F, 1.70F, 2.25F},  // 青绿
        {2.30F, 1.55F, 0.16F},  // 金橙
        {1.45F, 0.28F, 2.30F},  // 紫
    };

    /**
     * 透墙 additive：深度测试开启但比较恒通过、不写深度、关剔除，SRC_ALPHA/ONE 加色混合。
     * POSITION_COLOR 顶点格式，仅靠颜色发光。
     */
    public static final RenderType SEE_THROUGH = new RenderType(
        "blink_berserker_gaze_fx",
        DefaultVertexFormat.f_85815_,
        VertexFormat.Mode.QUADS,
        262144,
        false, false,
        () -> {
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.enableBlend();
            // SRC_ALPHA/ONE adds colour onto whatever is behind, so overlapping layers brighten
            // instead of hiding each other, and alpha works as intensity.
            RenderSystem.blendFunc(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
            // Depth testing stays enabled, but GL_ALWAYS lets every fragment pass, so the effect
            // shows through walls; with the depth mask off it also leaves no depth behind for
            // later geometry.
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_ALWAYS);
            RenderSystem.depthMask(false);
            // Culling is off so each quad shows from both sides, whatever its winding.
            RenderSystem.disableCull();
        },
        () -> {
            // Teardown restores depth writes, LEQUAL comparison, culling and default blending, so
            // later render types do not inherit this state.
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }) {
    };

    private GazeFx() {
    }

    // ─── 颜色工具 ───────────────────────────────────────────────────────────

    public static float[] tint(int pose) {
        // floorMod keeps negative poses in range: pose -1 maps to the last entry and pose 8 to
        // entry 1.
        return PHANTOM_TINT[Math.floorMod(pose, PHANTOM_TINT.length)];
    }

    /** 按系数缩放颜色。 */
    public static float[] deepen(float[] rgb, float k) {
        // Returns a new array, so the shared table rows are never modified; no clamping happens
        // here.
        return new float[] {rgb[0] * k, rgb[1] * k, rgb[2] * k};
    }

    public static float[] dim(float[] rgb, float k) {
        return new float[] {rgb[0] * k, rgb[1] * k, rgb[2] * k};
    }

    public static float smooth(float v) {
        // Smoothstep easing for inputs in 0..1: 0 stays 0, 1 stays 1, and 0.25 gives 0.15625.
        // Callers clamp first, because values outside that range overshoot.
        return v * v * (3.0F - 2.0F * v);
    }

    // ─── billboard 原语 ─────────────────────────────────────────────────────

    /** 沿 a→b 的面向相机四边形。rgb==null → 白色。 */
    public static void fxQuad(VertexConsumer consumer, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b, float width, float[] rgb, float alpha) {
        // The negated comparison also rejects a NaN alpha, and quads with alpha at or below 0.01
        // are skipped entirely.
        if (width <= 0.0F || !(alpha > 0.01F)) {
            return;
        }
        double ax = a.f_82479_;
        double ay = a.f_82480_;
        double az = a.f_82481_;
        double dx = b.f_82479_ - ax;
        double dy = b.f_82480_ - ay;
        double dz = b.f_82481_ - az;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment has no direction to build a quad on.
        if (!(len > 1.0e-4)) {
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        // This is the direction from the segment midpoint to the camera; it is zero when the
        // camera sits on the midpoint.
        double cx = cam.f_82479_ - (ax + b.f_82479_) * 0.5;
        double cy = cam.f_82480_ - (ay + b.f_82480_) * 0.5;
        double cz = cam.f_82481_ - (az + b.f_82481_) * 0.5;
        double camLen = Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (!(camLen > 1.0e-4)) {
            return;
        }
        cx /= camLen;
        cy /= camLen;
        cz /= camLen;
        // The cross product of the line direction and the view direction gives a side offset
        // perpendicular to both, so the quad faces the camera; it vanishes when the view runs
        // straight along the line.
        double sx = dy * cz - dz * cy;
        double sy = dz * cx - dx * cz;
        double sz = dx * cy - dy * cx;
        double sideLen = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (!(sideLen > 1.0e-4)) {
            return;
        }
        // Dividing by sideLen normalises the side vector and scales it to half the width in one
        // step; for example, width 0.4 with sideLen 0.5 gives half = 0.4.
        double half = width * 0.5 / sideLen;
        sx *= half;
        sy *= half;
        sz *= half;
        float cr = channel(rgb, 0);
        float cg = channel(rgb, 1);
        float cb = channel(rgb, 2);
        float ca = Mth.m_14036_(alpha, 0.0F, 1.0F);
        // Corners go a+s, a−s, b−s, b+s, tracing the quad's perimeter in order as QUADS mode
        // needs.
        consumer.m_252986_(m, (float) (ax + sx), (float) (ay + sy), (float) (az + sz)).m_85950_(cr, cg, cb, ca).m_5752_();
        consumer.m_252986_(m, (float) (ax - sx), (float) (ay - sy), (float) (az - sz)).m_85950_(cr, cg, cb, ca).m_5752_();
        consumer.m_252986_(m, (float) (b.f_82479_ - sx), (float) (b.f_82480_ - sy), (float) (b.f_82481_ - sz)).m_85950_(cr, cg, cb, ca).m_5752_();
        consumer.m_252986_(m, (float) (b.f_82479_ + sx), (float) (b.f_82480_ + sy), (float) (b.f_82481_ + sz)).m_85950_(cr, cg, cb, ca).m_5752_();
    }

    /** 多层激光束：宽压暗外晕 + 色相主束 + 提亮芯。 */
    public static void fxBeam(VertexConsumer consumer, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b, float[] rgb, float width, float alpha) {
        // The halo uses 45% of the colour at three times the width and 35% alpha. The core adds
        // 0.55 to each channel, capped at 1, so the tint row 0.45, 0.85, 2.20 yields a white core.
        float[] halo = dim(rgb, 0.45F);
        float[] core = {
            Math.min(1.0F, rgb[0] + 0.55F),
            Math.min(1.0F, rgb[1] + 0.55F),
            Math.min(1.0F, rgb[2] + 0.55F),
        };
        fxQuad(consumer, m, cam, a, b, width * 3.0F, halo, alpha * 0.35F);
        fxQuad(consumer, m, cam, a, b, width, rgb, alpha);
        // Core alpha is raised by a quarter but kept at 1 or below.
        fxQuad(consumer, m, cam, a, b, width * 0.4F, core, Math.min(1.0F, alpha * 1.25F));
    }

    /** 双轴十字光球：压暗外十字 + 主十字。 */
    public static void fxOrb(VertexConsumer consumer, Matrix4f m, Vec3 cam, Vec3 at, float[] rgb, float r, float alpha) {
        // The dim crosses span ±r with width 2.6r and the main crosses span ±0.6r with width 1.6r;
        // each pair is one arm along Y and one along X in the caller's frame.
        fxQuad(consumer, m, cam, at.m_82520_(0.0, -r, 0.0), at.m_82520_(0.0, r, 0.0), r * 2.6F, dim(rgb, 0.45F), alpha * 0.35F);
        fxQuad(consumer, m, cam, at.m_82520_(-r, 0.0, 0.0), at.m_82520_(r, 0.0, 0.0), r * 2.6F, dim(rgb, 0.45F), alpha * 0.35F);
        fxQuad(consumer, m, cam, at.m_82520_(0.0, -r * 0.6, 0.0), at.m_82520_(0.0, r * 0.6, 0.0), r * 1.6F, rgb, alpha * 0.9F);
        fxQuad(consumer, m, cam, at.m_82520_(-r * 0.6, 0.0, 0.0), at.m_82520_(r * 0.6, 0.0, 0.0), r * 1.6F, rgb, alpha * 0.9F);
    }

    private static float channel(float[] rgb, int i) {
        // A null colour means white; each channel is clamped into 0..1 here, so overbright tints
        // saturate.
        return rgb == null ? 1.0F : Mth.m_14036_(rgb[i], 0.0F, 1.0F);
    }
}
