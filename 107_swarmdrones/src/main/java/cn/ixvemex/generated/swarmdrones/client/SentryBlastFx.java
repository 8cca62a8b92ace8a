/*
 * Keeps a static client-side list of short-lived sentry blasts and draws each as a camera-facing
 * flash, a flat expanding ring and a spray of spark streaks. add appends a blast with clamped
 * power, an ammo tint and a seed made from its position. tick ages every blast and drops it once
 * its lifetime runs out. render draws whatever remains in three passes over the same list. The
 * first exception during rendering sets the broken flag and empties the list; nothing in this
 * class clears that flag, so drawing stays off afterwards.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.sentry.SentryAmmo;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 哨戒机枪爆点的程序化 3D 特效。
 *
 * 每朵爆点叠三层程序化动画：①核心闪光（面向相机的广告牌，随寿命增大并衰减）②冲击环（XZ 平面贴花，
 *   由小扩大后淡出）③余震火花（一簇迸射的细光线）。颜色按 {@link SentryAmmo} 弹种着色。
 *
 * 【画法】相机 Right/Up 作为广告牌基向量，ModelView 置为单位矩阵。三段依次用
 *   GLOW 核心闪光 / RING 冲击环 / TRACER 火花线段 渲染状态，均以 TRIANGLES 绘制。
 *
 * 整体 try/catch 软降级；捕到一次异常即停用并清空。
 */
@OnlyIn(Dist.CLIENT)
public final class SentryBlastFx {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Cap on live blasts; add evicts the oldest one when the list is full.
     */
    private static final int MAX_ACTIVE = 48;

    /** 爆点寿命（tick）。 */
    private static final int LIFETIME_TICKS = 10;

    /** 冲击环在贴图中所占的半径比例（贴图外圈透明）。 */
    private static final float RING_TEX_BAND = 0.845f;

    /** 余震火花：每朵爆点的细小光线条数。 */
    private static final int SPARK_COUNT = 8;

    /** 火花半宽（方块）。 */
    private static final float SPARK_HALF_WIDTH = 0.022f;

    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Kept in insertion order, so index 0 is always the oldest blast, which add relies on when
     * evicting.
     */
    private static final List<Blast> ACTIVE = new ArrayList<>();
    /**
     * Set only by render after a failure; clear leaves it as it is.
     */
    private static boolean broken;

    private SentryBlastFx() {
    }

    /** 收一朵爆点：入列，超上限丢最旧。 */
    public static void add(double x, double y, double z, float power, int ammoId) {
        // With 48 blasts active, the next add removes index 0 and shifts the rest down before
        // appending.
        if (ACTIVE.size() >= MAX_ACTIVE) {
            ACTIVE.remove(0);
        }
        // Power is clamped to [0.2, 4], so 10 becomes 4 and 0 becomes 0.2. Coordinates are
        // narrowed to float.
        ACTIVE.add(new Blast((float) x, (float) y, (float) z,
                Mth.m_14036_(power, 0.2f, 4.0f), SentryAmmo.byId(ammoId).tint(),
                // 火花用种子保证同一朵爆点的火花方向稳定（逐帧不抖）。
                mixSeed(x, y, z, ammoId)));
    }

    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Blast> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Blast b = it.next();
            // The age rises before the check, so each blast renders at ages 0 to 9 and is removed
            // on its tenth tick.
            b.life++;
            if (b.life >= LIFETIME_TICKS) {
                it.remove();
            }
        }
    }

    public static void clear() {
        ACTIVE.clear();
    }

    /** 渲染所有爆点。 */
    public static void render(PoseStack poseStack, Camera camera) {
        if (broken || ACTIVE.isEmpty()) {
            return;
        }
        // Catches any Throwable, including errors, so one bad frame cannot repeat every frame.
        try {
            renderInternal(poseStack, camera);
        } catch (Throwable t) {
            broken = true;
            ACTIVE.clear();
            LOGGER.error("[swarm_drones] 哨戒机枪爆点渲染失败，已停用（本局）", t);
        }
    }

    private static void renderInternal(PoseStack poseStack, Camera camera) {
        Vec3 cam = camera.m_90583_();
        float yaw = camera.m_90590_() * DEG_TO_RAD;
        float pitch = camera.m_90589_() * DEG_TO_RAD;
        float lx = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
        float ly = -Mth.m_14031_(pitch);
        // Builds the look vector from yaw and pitch in radians; yaw 0 and pitch 0 give (0, 0, 1).
        float lz = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);
        // 屏幕右（look × 世界上）；退化（looking straight up）兜底 +X。
        float rx = -lz, rz = lx;
        float rl = Mth.m_14116_(rx * rx + rz * rz);
        // Looking straight up or down makes lx and lz almost zero, leaving no horizontal direction
        // to normalise.
        if (rl < 1e-4f) {
            rx = 1f;
            rz = 0f;
            rl = 1f;
        }
        rx /= rl;
        rz /= rl;
        // 屏幕上 = right × look。
        float ux = -rz * ly;
        // Up is right × look with right's y equal to 0. For look (0, 0, 1) and right (-1, 0, 0)
        // this gives (0, 1, 0).
        float uy = rz * lx - rx * lz;
        float uz = rx * ly;
        // Packs right then up for emitCore; right's y is always 0.
        float[] basis = new float[] {rx, 0f, rz, ux, uy, uz};

        poseStack.m_85836_();
        // Shifts by the negative camera position, so world-space blast coordinates come out
        // relative to the camera.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        PoseStack ms = RenderSystem.getModelViewStack();
        ms.m_85836_();
        // The model-view is pushed and reset so only the pose matrix passed to the emitters
        // transforms vertices. The outer finally pops it and re-applies it.
        ms.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();
        try {
            // ── 三段：核心闪光 → 冲击环 → 余震火花（均为 TRIANGLES）──
            FxRenderTypes.GLOW.m_110185_();
            try {
                BufferBuilder buf = Tesselator.m_85913_().m_85915_();
                buf.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0, n = ACTIVE.size(); i < n; i++) {
                    emitCore(buf, matrix, ACTIVE.get(i), basis);
                }
                flush(buf);
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }

            FxRenderTypes.RING.m_110185_();
            try {
                BufferBuilder buf = Tesselator.m_85913_().m_85915_();
                buf.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0, n = ACTIVE.size(); i < n; i++) {
                    emitRing(buf, matrix, ACTIVE.get(i));
                }
                flush(buf);
            } finally {
                FxRenderTypes.RING.m_110188_();
            }

            FxRenderTypes.TRACER.m_110185_();
            try {
                BufferBuilder buf = Tesselator.m_85913_().m_85915_();
                buf.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0, n = ACTIVE.size(); i < n; i++) {
                    // The look vector is passed down so each spark strip can be widened sideways
                    // to face the camera.
                    emitSparks(buf, matrix, ACTIVE.get(i), lx, ly, lz);
                }
                flush(buf);
            } finally {
                FxRenderTypes.TRACER.m_110188_();
            }
        } finally {
            ms.m_85849_();
            RenderSystem.applyModelViewMatrix();
            poseStack.m_85849_();
        }
    }

    private static void flush(BufferBuilder buf) {
        // Uploads only when the builder handed back a buffer.
        BufferBuilder.RenderedBuffer rb = buf.m_231168_();
        if (rb != null) {
            BufferUploader.m_231202_(rb);
        }
    }

    // ---------------------------------------------------------------- 各层发射

    /**
     * 核心闪光：面向相机的广告牌，弹色。
     * 半径随寿命线性增大；透明度按 (1-t)² 衰减，峰值 alpha≈0.95。
     */
    private static void emitCore(BufferBuilder buf, Matrix4f m, Blast b, float[] basis) {
        float rx = basis[0], ry = basis[1], rz = basis[2];
        float ux = basis[3], uy = basis[4], uz = basis[5];

        // Normalised age: life 5 gives t = 0.5.
        float t = Mth.m_14036_(b.life / (float) LIFETIME_TICKS, 0f, 1f);
        // Unpacks RGB from the tint; any alpha byte is ignored.
        float rc = ((b.tint >> 16) & 0xFF) / 255f;
        float gc = ((b.tint >> 8) & 0xFF) / 255f;
        float bc = (b.tint & 0xFF) / 255f;
        // alpha：开火瞬间最亮，快速降到 0。
        float a = (1f - t);
        a *= a;                          // 二次方——比线性更“炸后即收”
        a *= 0.95f;
        // 半径：随寿命线性增大。
        float rad = b.power * (0.35f + 0.55f * t) * 0.55f; // 系数按整体 0.55 缩小
        if (rad <= 0.001f || a <= 0.01f) {
            return;
        }
        FxSprites.quad(buf, m,
                b.x, b.y, b.z,
                rx * rad, ry * rad, rz * rad,
                ux * rad, uy * rad, uz * rad,
                rc, gc, bc, a);
    }

    /**
     * 冲击环：贴 XZ 平面的扁盘贴花（不随相机方向摆）。
     * 半径从 0.1*power 按 sqrt 曲线扩到 power，同时线性淡出。颜色为弹色。
     */
    private static void emitRing(BufferBuilder buf, Matrix4f m, Blast b) {
        float t = Mth.m_14036_(b.life / (float) LIFETIME_TICKS, 0f, 1f);
        float rc = ((b.tint >> 16) & 0xFF) / 255f;
        float gc = ((b.tint >> 8) & 0xFF) / 255f;
        float bc = (b.tint & 0xFF) / 255f;
        // alpha：线性衰减到 0。
        float a = (1f - t) * 0.75f;
        // With power 2 and t = 0.25, sqrt gives 0.5, so the radius is 2 × (0.1 + 0.45) = 1.1.
        float rad = b.power * (0.10f + 0.90f * (float) Math.sqrt(t));  // ease-out：快→慢
        if (rad <= 0.001f || a <= 0.01f) {
            return;
        }
        // 贴花中心略低于爆点。
        float yUp = 0.15f * b.power;
        // 由环半径换算贴花半宽（纹理外圈透明）。
        float spriteHalf = rad / RING_TEX_BAND;
        FxSprites.quad(buf, m,
                b.x, b.y - yUp, b.z,
                spriteHalf, 0f, 0f,    // +X 跨度
                0f, 0f, spriteHalf,    // +Z 跨度 → 贴 XZ 平面
                rc, gc, bc, a);
    }

    /**
     * 余震火花：每朵爆点 SPARK_COUNT 条方向略带扰动的细长光线。
     * 每条：水平均分的方向加种子扰动与竖直分量，长度随寿命按 sqrt 曲线增长，宽 SPARK_HALF_WIDTH 并随寿命收细，
     * 摆成朝相机的广告牌（沿方向拉细长）。
     */
    private static void emitSparks(BufferBuilder buf, Matrix4f m, Blast b, float lx, float ly, float lz) {
        float t = Mth.m_14036_(b.life / (float) LIFETIME_TICKS, 0f, 1f);
        // alpha 按 (1-t)² 衰减。
        float spA = (1f - t) * (1f - t) * 0.80f;
        if (spA <= 0.01f) {
            return;
        }
        float rc = ((b.tint >> 16) & 0xFF) / 255f;
        float gc = ((b.tint >> 8) & 0xFF) / 255f;
        float bc = (b.tint & 0xFF) / 255f;
        // 火花长度：随寿命由短到长（ease-out）。
        float spLen = b.power * (0.22f + 0.78f * (float) Math.sqrt(t));
        for (int i = 0; i < SPARK_COUNT; i++) {
            // 每条方向：水平基向量 + 竖直分量。
            float baseAngle = (float) (i * Math.PI * 2.0 / SPARK_COUNT);
            // 每条角度扰动 ±0.3rad，避免绝对均匀。
            float jitter = (unitHash(b.seed, i * 3L) * 0.30f);
            float ang = baseAngle + jitter;
            // unitHash spans [-1, 1], so this ranges from -0.43 to 0.67 and some sparks angle
            // downward.
            float up = 0.12f + 0.55f * unitHash(b.seed, i * 3L + 1L);
            // Length factor in [0.4, 1.0], so spark lengths differ within one blast.
            float vary = 0.7f + 0.3f * unitHash(b.seed, i * 3L + 2L);
            float dx = Mth.m_14089_(ang);
            float dz = Mth.m_14031_(ang);
            float dy = up;
            // The horizontal part has unit length, so len is at least 1 and the division is safe.
            float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
            dx /= len;
            dy /= len;
            dz /= len;
            // 起点沿方向外移 0.06*power，终点再外推 spLen*vary。
            float sx = b.x + dx * 0.06f * b.power;
            float sy = b.y + dy * 0.06f * b.power;
            float sz = b.z + dz * 0.06f * b.power;
            float ex = sx + dx * (spLen * vary);
            float ey = sy + dy * (spLen * vary);
            float ez = sz + dz * (spLen * vary);
            // 细长条——v 沿长度走，让光点在条内向尖端流——给"在飞"的感觉。
            // 方向由 b.seed 固定，每朵爆点的火花不逐帧抖。
            float shift = frac(t * 1.7f + i * 0.13f);
            float vTail = 0.06f + 0.28f * shift;
            float vTip = vTail + 0.58f;
            // The half-width narrows from full size at t = 0 to 60% at t = 1.
            sparkSegment(buf, m, sx, sy, sz, ex, ey, ez,
                    SPARK_HALF_WIDTH * (0.6f + 0.4f * (1f - t)),
                    lx, ly, lz,
                    vTail, vTip, rc, gc, bc, spA);
        }
    }

    /**
     * 发射一条火花：从 (sx,sy,sz) 到 (ex,ey,ez) 的细线。
     * 横向 = 线段方向 × 视线，摆成朝相机广告牌，半宽为 half（方块）。
     */
    private static void sparkSegment(BufferBuilder buf, Matrix4f m,
                                      float sx, float sy, float sz,
                                      float ex, float ey, float ez,
                                      float half,
                                      float lx, float ly, float lz,
                                      float vTail, float vTip,
                                      float r, float g, float b, float a) {
        // 带 vTail/vTip 参数（让火花 v 沿长度走，光点向尖端流）。
        float dx = ex - sx, dy = ey - sy, dz = ez - sz;
        float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        if (len < 1e-4f) {
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        // The cross product of the spark direction and the look vector is perpendicular to both,
        // so the strip widens across the screen.
        float px = dy * lz - dz * ly;
        float py = dz * lx - dx * lz;
        float pz = dx * ly - dy * lx;
        float pl = Mth.m_14116_(px * px + py * py + pz * pz);
        // A spark that runs along the view line has no such perpendicular, so world up is used
        // instead.
        if (pl < 1e-4f) {
            px = 0f;
            py = 1f;
            pz = 0f;
        } else {
            px /= pl;
            py /= pl;
            pz /= pl;
        }
        px *= half;
        py *= half;
        pz *= half;
        // 以线段中点为中心，两组半轴为横向半宽与半条线段，v 从 vTail 到 vTip。
        float hx = (ex - sx) * 0.5f, hy = (ey - sy) * 0.5f, hz = (ez - sz) * 0.5f;
        FxSprites.quadUV(buf, m,
                sx + hx, sy + hy, sz + hz,   // 中点
                px, py, pz, hx, hy, hz,      // 横向半宽; 半条线段
                0f, vTail, 1f, vTip, r, g, b, a);
    }

    // ------------------------------------------------------------------ hash

    private static long hash(long x, long y) {
        // Mixes two inputs through xor-shift and multiply rounds. It is deterministic, so the same
        // seed and salt give the same value on every frame.
        long h = x ^ (y * 0x9E3779B97F4A7C15L);
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return h;
    }

    /** hash 转 [-1,1]。 */
    private static float unitHash(long seed, long salt) {
        long h = hash(seed, salt);
        // Maps the low 16 bits onto [-1, 1]: 0 gives -1 and 65535 gives 1.
        return ((h & 0xFFFFL) / 32767.5f) - 1f;
    }

    private static long mixSeed(double x, double y, double z, int ammoId) {
        long h = 0x243F6A8885A308D3L;
        // The seed comes from the raw bits of the position and the ammo id, so two blasts at the
        // same spot with the same ammo get identical sparks.
        h = hash(h, Double.doubleToLongBits(x));
        h = hash(h, Double.doubleToLongBits(y));
        h = hash(h, Double.doubleToLongBits(z));
        h = hash(h, ammoId);
        return h;
    }

    /**
     * Fractional part that wraps negative inputs too: 1.25 gives 0.25, and -0.25 gives 0.75.
     */
    private static float frac(float v) {
        return v - (float) Math.floor(v);
    }

    /**
     * Every field except life is fixed at creation, and only tick changes life.
     */
    private static final class Blast {
        private final float x, y, z;
        private final float power;
        private final int tint;
        private final long seed;
        private int life;

        private Blast(float x, float y, float z, float power, int tint, long seed) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.power = power;
            this.tint = tint;
            this.seed = seed;
        }
    }
}
