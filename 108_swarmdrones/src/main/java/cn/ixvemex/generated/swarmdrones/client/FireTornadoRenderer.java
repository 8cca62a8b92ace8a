/*
 * Renders a fire tornado entity each frame by computing every quad directly from the entity's age
 * and the camera position, with no per-entity state kept between frames. The render method works
 * out a fade from age. It then fills one TRIANGLES buffer with the twisting sheets, the core
 * column and the sparks under GLOW and uploads it. Last, it fills a second buffer with the ground
 * ring under RING. radiusAt, wobbleX, wobbleZ and fireColor are shared by the sheet, core and
 * spark layers, so all three follow the same tapering, swaying column. The static broken flag is
 * shared by every instance and, once set, stops all further drawing.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.entity.FireTornadoEntity;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * 火龙卷渲染器（客户端）。四片交叉火柱绕轴扭转上升，中轴叠一根发光核心，
 * 周围有螺旋上升的火星；GLOW 通道绘制这三组，另用 RING 通道绘制底部火焰阵环。
 * 点位由解析式确定性求值，无可变状态。渲染出错后本局停用。
 */
public class FireTornadoRenderer extends EntityRenderer<FireTornadoEntity> {
    // 本渲染完全自生成，任何环节抛异常都不得打崩渲染回调：捕获一次后置真整会话停用。
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static, so one failure turns off the custom drawing for every tornado, not just the one that
     * threw; nothing in this class resets it.
     */
    private static boolean broken = false;

    // ---------------------------------------------------------- 可调参数 --
    /** 一整圈的弧度。 */
    private static final float TWO_PI = 6.2831855F;
    private static final float PI_F = 3.1415927F;
    /** 交叉火柱片数（四片两两垂直穿插）。 */
    private static final int SHEETS = 4;
    /** 每片垂直细分段数。 */
    private static final int STEPS = 20;
    /** 每片沿高度的扭转量（让片随高度旋转成螺旋）。 */
    private static final float TWIST = 3.6F;
    /** 单片横向半宽（弧度）的 sin，用于把火柱铺开成薄壁。 */
    private static final float SHEET_HALF = 0.4F;
    /**
     * Base radius before the flare: radiusAt(0) is 1.75 + 0.45 = 2.2 and radiusAt(1) is 1.75 * 0.3
     * = 0.525.
     */
    private static final float BASE_RADIUS = 1.75F;
    private static final float TOP_TIGHTEN = 0.3F;
    /**
     * Radians added to every sheet's angle per tick; a full turn takes about 6.283 / 0.115 ≈ 55
     * ticks.
     */
    private static final float SPIN = 0.115F;
    /**
     * Each spark index gets its own phase, speed, radius and size from fixed multipliers of the
     * index, so changing the count adds or removes sparks without moving the others.
     */
    private static final int SPARKS = 28;
    private static final float RING_BAND_RADIUS = 0.845F;

    public FireTornadoRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(FireTornadoEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 整机停用后完全不碰自定义管线。
        if (broken) {
            // Returns before the superclass call as well, so a disabled renderer draws nothing at
            // all.
            return;
        }
        // Tick count plus partialTicks gives a continuous time, so spin, wobble and flicker move
        // smoothly between ticks.
        float age = entity.f_19797_ + partialTicks;
        // 生存周期淡入淡出：起点出现、末端消散。
        float fadeIn = Mth.m_14036_(age / 14.0F, 0.0F, 1.0F);
        // Fade-in is full from age 14; fade-out starts at age 94 and reaches zero at 120. For
        // example, age 7 gives 0.5 * 1 = 0.5, and age 107 gives 1 * 0.5 = 0.5.
        float fadeOut = Mth.m_14036_((120.0F - age) / 26.0F, 0.0F, 1.0F);
        float fade = fadeIn * fadeOut;
        // Skips all custom geometry when nearly invisible but still makes the superclass call, as
        // the normal path does at its end.
        if (fade <= 0.002F) {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }
        // 随淡入从小逐渐长到完整大小。
        float exhaust = 0.35F + 0.65F * fadeIn;

        // Camera position minus entity position gives the view offset in the entity-local frame
        // the quads use; sheets and core build their facing basis from it.
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        float camX = (float) (cam.f_82479_ - entity.m_20185_());
        float camY = (float) (cam.f_82480_ - entity.m_20186_());
        float camZ = (float) (cam.f_82481_ - entity.m_20189_());

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bb = tesselator.m_85915_();
        // Every vertex below goes through this pose matrix, so all positions are given relative to
        // the entity origin.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        try {
            // --- 立绘：四片交叉火柱（GLOW + FX 材质） ---------------------
            FxRenderTypes.GLOW.m_110185_();
            bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            for (int s = 0; s < SHEETS; s++) {
                emitSheet(bb, matrix, s, age, fade, exhaust, camX, camY, camZ);
            }
            // 中轴炽热核心（竖直发光柱，提供饱和亮度）。
            emitCore(bb, matrix, age, fade, exhaust, camX, camY, camZ);
            // 绕火柱上升的火星。
            emitSparks(bb, matrix, age, fade);
            // The finished buffer is uploaded only when this call returns non-null.
            BufferBuilder.RenderedBuffer glowBuf = bb.m_231168_();
            if (glowBuf != null) {
                BufferUploader.m_231202_(glowBuf);
            }
            // The GLOW pass is closed before the RING pass is opened.
            FxRenderTypes.GLOW.m_110188_();

            // --- 立绘：底部火焰阵环（RING 通道，自带脉动呼吸） ------------
            FxRenderTypes.RING.m_110185_();
            bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            emitBaseRing(bb, matrix, age, fade);
            BufferBuilder.RenderedBuffer ringBuf = bb.m_231168_();
            if (ringBuf != null) {
                BufferUploader.m_231202_(ringBuf);
            }
        } catch (Throwable t) {
            // Catching Throwable also covers errors, not just exceptions; the log line appears
            // once because later frames return at the broken check.
            broken = true;
            LOGGER.error("[swarm_drones] 火龙卷渲染失败，已停用（本局）", t);
        } finally {
            // Repeating the closing calls of both passes here means they still run when an
            // exception interrupts a pass partway.
            FxRenderTypes.GLOW.m_110188_();
            FxRenderTypes.RING.m_110188_();
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    // ---------------------------------------------------------- 龙卷形体 --
    /** 高度 t∈[0,1] 处的半径：底部最宽并略外翻，向上收细。 */
    private static float radiusAt(float t) {
        // Linear taper to 30% of BASE_RADIUS at the top, plus a flare of up to 0.45 only below t =
        // 1/6. At t = 0.1: 1.75 * 0.93 = 1.6275, plus 0.4 * 0.45 = 0.18, gives 1.8075.
        float r = BASE_RADIUS * (1.0F - 0.7F * t);
        float flare = Mth.m_14036_(1.0F - t * 6.0F, 0.0F, 1.0F);
        return r + flare * 0.45F;
    }

    /** 高度处的水平偏摆（随时间扭动，让柱体不是纯圆锥）。 */
    private static float wobbleX(float t, float age) {
        // Amplitude grows with t, so the base stays on the origin while the top sways up to 0.42;
        // wobbleZ uses other rates, so the sway path isn't a circle.
        return Mth.m_14031_(age * 0.07F + t * 2.1F) * 0.42F * t;
    }

    private static float wobbleZ(float t, float age) {
        return Mth.m_14089_(age * 0.055F + t * 1.7F) * 0.42F * t;
    }

    /** 一片火柱：沿高度扭转上升的垂直火带。 */
    private static void emitSheet(BufferBuilder bb, Matrix4f m, int sheet, float age, float fade, float exhaust, float camX, float camY, float camZ) {
        // Sheets start a quarter turn apart, so four of them cover the full circle, and all rotate
        // together at SPIN.
        float baseAng = sheet * PI_F * 0.5F + age * SPIN;
        // Fixed per sheet rather than time-varying, so the offset doesn't flicker.
        float jitter = Mth.m_14031_(sheet * 2.3F) * 0.12F;
        // 公告牌基向量（片垂直于朝向，始终面朝镜头，避免薄片侧立消失）。
        float len = Math.max(1.0E-4F, (float) Math.sqrt(camX * camX + camY * camY + camZ * camZ));
        float fwX = camX / len, fwY = camY / len, fwZ = camZ / len;
        float rgX = -fwZ, rgZ = fwX, rgY = 0.0F;
        float rl = Math.max(1.0E-4F, (float) Math.sqrt(rgX * rgX + rgZ * rgZ));
        rgX /= rl;
        rgZ /= rl;
        float upX = rgY * fwZ - rgZ * fwY;
        float upY = rgZ * fwX - rgX * fwZ;
        float upZ = rgX * fwY - rgY * fwX;

        // One quad per segment, centered at the segment midpoint; with exhaust 1 the column is 8
        // tall, so each of the 20 segments is 0.4.
        for (int j = 0; j < STEPS; j++) {
            float t0 = (float) j / STEPS;
            float t1 = (float) (j + 1) / STEPS;
            float tm = (t0 + t1) * 0.5F;
            float y0 = t0 * 8.0F * exhaust;
            float y1 = t1 * 8.0F * exhaust;
            float ym = (y0 + y1) * 0.5F;
            // 呼吸：随时间轻微脉动横向半径。
            float breathe = 1.0F + 0.16F * Mth.m_14031_(age * 0.32F + tm * 5.0F + sheet * 1.9F);
            float r = radiusAt(tm) * exhaust * breathe;
            // Over the full height the angle advances by TWIST (3.6 radians), so each sheet winds
            // just over half a turn from bottom to top.
            float ang = baseAng + tm * TWIST + jitter;
            float px = wobbleX(tm, age) + Mth.m_14089_(ang) * r;
            float pz = wobbleZ(tm, age) + Mth.m_14031_(ang) * r;
            // 薄片半宽（弧长决定）与半高（段长决定）。
            float halfW = Math.max(0.05F, r * Mth.m_14031_(SHEET_HALF));
            // Half height never drops below half width: at the base, 0.4 * 0.85 = 0.34 loses to
            // 0.82, so neighbouring segments overlap vertically.
            float halfH = Math.max(halfW, (y1 - y0) * 0.85F);
            float[] c = fireColor(tm);
            // Base alpha falls from 0.62 at the bottom to 0.28 at the top, times fade.
            float alphaBase = fade * (0.62F - 0.34F * tm);
            float flick = 0.86F + 0.14F * Mth.m_14031_(age * 0.55F + j * 0.83F + sheet * 2.2F);
            // 径向滤光：火柱是管体——外壳（朝向镜头）亮，内壁（朝向中轴）暗。
            float nx = Mth.m_14089_(ang), nz = Mth.m_14031_(ang);
            float vx = camX - px, vy = camY - ym, vz = camZ - pz;
            float vlen = Math.max(1.0E-4F, (float) Math.sqrt(vx * vx + vy * vy + vz * vz));
            // The horizontal outward normal dotted with the unit direction to the camera is
            // positive where the segment is on the camera's side of the axis, giving face between
            // 0.28 and 1.
            float dot = (nx * vx + nz * vz) / vlen;
            float face = 0.28F + 0.72F * Mth.m_14036_(dot, 0.0F, 1.0F);
            float alpha = Mth.m_14036_(alphaBase * flick * face, 0.0F, 1.0F);
            // Skips only this segment; the rest of the sheet is still emitted.
            if (alpha <= 0.002F) {
                continue;
            }
            // 每段绕视线轴小幅旋转，打散整齐感。
            float rot = 0.35F * Mth.m_14031_(sheet * 1.7F + j * 0.9F);
            float ca = Mth.m_14089_(rot), sa = Mth.m_14031_(rot);
            float ax = (rgX * ca + upX * sa) * halfW;
            float ay = (rgY * ca + upY * sa) * halfW;
            float az = (rgZ * ca + upZ * sa) * halfW;
            float bx = (-rgX * sa + upX * ca) * halfH;
            float by = (-rgY * sa + upY * ca) * halfH;
            float bz = (-rgZ * sa + upZ * ca) * halfH;
            FxSprites.quad(bb, m, px, ym, pz, ax, ay, az, bx, by, bz, c[0], c[1], c[2], alpha);
        }
    }

    /** 熔岩烈焰配色：底部炽黄 → 中段熔橙 → 顶部深红。 */
    private static float[] fireColor(float t) {
        // Two linear ramps meet at t = 0.35 with the same colour (1, 0.62, 0.16), so the gradient
        // has no jump; at t = 0.175, k = 0.5 gives (1, 0.775, 0.44). A new array is returned on
        // each call.
        if (t < 0.35F) {
            float k = t / 0.35F;
            return new float[] { 1.0F, Mth.m_14179_(k, 0.93F, 0.62F), Mth.m_14179_(k, 0.72F, 0.16F) };
        }
        float k = (t - 0.35F) / 0.65F;
        return new float[] { 1.0F - 0.1F * k, Mth.m_14179_(k, 0.62F, 0.18F), Mth.m_14179_(k, 0.16F, 0.04F) };
    }

    /**
     * 中轴炽热核心：一根竖直拉长的发光火柱，提供饱和亮度。
     * 立于原点沿 +Y 升起，与火柱同样偏摆。
     */
    private static void emitCore(BufferBuilder bb, Matrix4f m, float age, float fade, float exhaust,
                                 float camX, float camY, float camZ) {
        // 沿高度几层渐窄的发光带，栈成一根上升的炽热火柱。
        float len = Math.max(1.0E-4F, (float) Math.sqrt(camX * camX + camY * camY + camZ * camZ));
        float fwX = camX / len, fwY = camY / len, fwZ = camZ / len;
        float rgX = -fwZ, rgZ = fwX, rgY = 0.0F;
        float rl = Math.max(1.0E-4F, (float) Math.sqrt(rgX * rgX + rgZ * rgZ));
        rgX /= rl;
        rgZ /= rl;
        float upX = rgY * fwZ - rgZ * fwY;
        float upY = rgZ * fwX - rgX * fwZ;
        float upZ = rgX * fwY - rgY * fwX;
        // Same height as the sheets, so the core spans the whole column.
        float h = 8.0F * exhaust;
        int bands = 8;
        for (int i = 0; i < bands; i++) {
            float t0 = (float) i / bands;
            float t1 = (float) (i + 1) / bands;
            float tm = (t0 + t1) * 0.5F;
            // 核心随高度收窄，并随时间轻微脉动。
            float w0 = (0.55F - 0.34F * t0) * exhaust * (1.0F + 0.1F * Mth.m_14031_(age * 0.5F + i));
            float w1 = (0.55F - 0.34F * t1) * exhaust * (1.0F + 0.1F * Mth.m_14031_(age * 0.5F + i + 1.0F));
            float y0 = t0 * h;
            float y1 = t1 * h;
            float ym = (y0 + y1) * 0.5F;
            float cxo = wobbleX(tm, age);
            float czo = wobbleZ(tm, age);
            // Alpha runs from 0.30 at the bottom down to 0.135 at the top, times fade.
            float a = fade * 0.30F * (1.0F - 0.55F * tm);
            // Scaling tm by 0.8 keeps the core in the brighter part of fireColor; the top band
            // reads t = 0.75.
            float[] c = fireColor(tm * 0.8F);
            // 宽度取两端平均，高度至少覆盖段长。
            float halfW = (w0 + w1) * 0.5F;
            float halfH = Math.max(halfW, (y1 - y0) * 0.9F);
            // Unlike the sheets, the core uses the basis without the per-segment rotation.
            FxSprites.quad(bb, m, cxo, ym, czo,
                    rgX * halfW, rgY * halfW, rgZ * halfW,
                    upX * halfH, upY * halfH, upZ * halfH,
                    c[0], c[1], c[2], Mth.m_14036_(a, 0.0F, 1.0F));
        }
    }

    /** 上升的火星粒子：贴地燃向高空、逐渐燃尽。 */
    private static void emitSparks(BufferBuilder bb, Matrix4f m, float age, float fade) {
        // Sparks billboard against the camera position mapped back into the entity-local space
        // their positions are given in.
        Vector3f camLocal = new Matrix4f(m).invert().transformPosition(new Vector3f());
        // 火星绕火柱螺旋上升，升到顶端后循环重来。
        for (int i = 0; i < SPARKS; i++) {
            // Fractional parts of i * 0.618034 spread the start phases over [0, 1).
            float phase = frac(i * 0.618034F);
            // Speed ranges from 0.013 to 0.0255 per tick, so one rise takes from about 77 down to
            // 39 ticks.
            float speed = 0.013F + 0.0125F * frac(i * 0.377F);
            // frac wraps life back toward 0, so a spark restarts at the base after reaching the
            // top.
            float life = frac(age * speed + phase);
            float t = life; // 0 喷口 → 1 高空衰灭
            // Rises to about 9.76 (8 * 1.22), above the column, and unlike the sheets does not
            // scale with exhaust.
            float y = t * 8.0F * 1.22F;
            float ang = phase * TWO_PI + age * 0.165F + t * 3.6F;
            // Radius is 1.05 to 1.3 times the column radius at that height.
            float r = radiusAt(Math.min(1.0F, t)) * (1.05F + 0.25F * frac(i * 0.191F));
            float x = wobbleX(Math.min(1.0F, t), age) + Mth.m_14089_(ang) * r;
            float z = wobbleZ(Math.min(1.0F, t), age) + Mth.m_14031_(ang) * r;
            // 公告牌四边形。
            float wx = camLocal.x - x;
            float wy = camLocal.y - y;
            float wz = camLocal.z - z;
            float len = Math.max(1.0E-4F, (float) Math.sqrt(wx * wx + wy * wy + wz * wz));
            wx /= len;
            wy /= len;
            wz /= len;
            // Each spark builds its own basis toward the camera, the same construction as the
            // sheets but from its own position.
            float rx = -wz, ry = 0.0F, rz = wx;
            float rl = Math.max(1.0E-4F, (float) Math.sqrt(rx * rx + rz * rz));
            rx /= rl;
            rz /= rl;
            float ux = ry * wz - rz * wy;
            float uy = rz * wx - rx * wz;
            float uz = rx * wy - ry * wx;
            float size = 0.045F + 0.045F * frac(i * 0.713F);
            // sin(life * π) * 1.35 is zero at birth and at the top, and saturates at 1 for life
            // between about 0.27 and 0.73.
            float alpha = fade * Mth.m_14036_(Mth.m_14031_(life * PI_F) * 1.35F, 0.0F, 1.0F) * 0.95F;
            // 火星随高度由亮黄转橙红。
            float cr = 1.0F, cg = 0.72F - 0.42F * t, cb = 0.34F - 0.28F * t;
            FxSprites.quad(bb, m, x, y, z, rx * size, ry * size, rz * size,
                    ux * size, uy * size, uz * size, cr, cg, cb, alpha);
        }
    }

    // ---------------------------------------------------------- 底部火焰阵 --
    private static final float[] RING_IN = { 1.0F, 0.55F, 0.12F };

    /** 底部火焰阵环：RING 通道，随时间脉动，圈住龙卷根基。 */
    private static void emitBaseRing(BufferBuilder bb, Matrix4f m, float age, float fade) {
        // Pulse swings between 0.64 and 1.0.
        float pulse = 0.82F + 0.18F * Mth.m_14031_(age * 0.42F);
        float y = 0.03F;
        float r = 3.9349113F;
        float alpha = Mth.m_14036_(fade * 0.30F * pulse, 0.0F, 1.0F);
        // 单个平贴地面的大四边形。
        FxSprites.quad(bb, m, 0.0F, y, 0.0F,
                r, 0.0F, 0.0F, 0.0F, 0.0F, r,
                RING_IN[0], RING_IN[1], RING_IN[2], alpha);
    }

    /** 取小数部分。 */
    private static float frac(float v) {
        // The result stays in [0, 1) for negative input too: frac(-0.25) is 0.75.
        return v - (float) Math.floor(v);
    }

    @Override
    public ResourceLocation m_5478_(FireTornadoEntity entity) {
        return ResourceLocation.parse("textures/entity/empty.png");
    }
}
