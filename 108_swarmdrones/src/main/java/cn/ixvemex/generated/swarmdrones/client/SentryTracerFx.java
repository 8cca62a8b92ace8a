/*
 * Draws short glowing tracer streaks from a shot's origin to its hit point. add records each
 * streak in a shared static list, capped at 96 entries, which also keeps the oldest first. Each
 * client tick, tick ages every entry and drops it when its 3 or 4 tick life ends. Each frame,
 * render turns every live entry into camera-facing triangles in one batch, with alpha falling as
 * the entry ages. The broken flag, once set by a failed frame, stops all further drawing.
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
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 【哨戒机·命中曳光】从起点到命中点画一段短促的发光带。
 *
 * <ul>
 *   <li>{@link #add} 仅录入起点、终点与整条的寿命，存入 static 容器。</li>
 *   <li>{@link #render} 每帧按相机方向拼出发光四边形，走 {@link FxRenderTypes#GLOW}。
 *       渲染期抛出任何异常都会被吞掉，清空曳光并在本局停用本特效。</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class SentryTracerFx {

    /** 同屏曳光硬上限：超出按 FIFO 丢最老的。 */
    private static final int MAX_ACTIVE = 96;

    /** 曳光带半宽（格）。 */
    private static final float HALF_WIDTH = 0.030f;

    /** 核心带宽度倍率；乘在 HALF_WIDTH 上。 */
    private static final float SPREAD = 1.6f;

    /** 寿命区间（tick）：3~4 tick ≈ 0.15~0.2 秒。 */
    private static final int MIN_LIFE_TICKS = 3;
    /**
     * With MIN 3 and MAX 4, add can only pick a life of 3 or 4 ticks.
     */
    private static final int MAX_LIFE_TICKS = 4;

    /** 亮核落点 t（0=起点，1=撞击点）。 */
    private static final float BRIGHT_AT = 0.72f;

    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random RANDOM = new Random();

    /**
     * Insertion order is age order, because add only appends; the cap in add removes index 0 on
     * that basis.
     */
    private static final List<Tracer> ACTIVE = new ArrayList<>();
    /**
     * Only render sets this, and nothing shown resets it; clear() empties the list but leaves the
     * flag set.
     */
    private static boolean broken = false;

    private SentryTracerFx() {}

    /**
     * 录入一条命中曳光，颜色取自 {@link SentryAmmo#byId} 对应弹药的 tint。
     *
     * @param ammoId 弹药 id
     */
    public static void add(double fromX, double fromY, double fromZ,
                           double toX, double toY, double toZ, int ammoId) {
        if (ACTIVE.size() >= MAX_ACTIVE) {
            // Removing index 0 drops the oldest entry, so a burst of hits keeps the newest 96.
            ACTIVE.remove(0);
        }
        // nextInt(4 - 3 + 1) = nextInt(2) returns 0 or 1, so total is 3 or 4.
        final int total = MIN_LIFE_TICKS + RANDOM.nextInt(MAX_LIFE_TICKS - MIN_LIFE_TICKS + 1);
        // Coordinates are narrowed to float, and the tint is resolved once here rather than every
        // frame.
        ACTIVE.add(new Tracer((float) fromX, (float) fromY, (float) fromZ,
                (float) toX, (float) toY, (float) toZ,
                SentryAmmo.byId(ammoId).tint(), total));
    }

    /** 客户端每 tick 推进寿命，到期即移除。 */
    public static void tick() {
        if (ACTIVE.isEmpty()) return;
        final Iterator<Tracer> it = ACTIVE.iterator();
        while (it.hasNext()) {
            final Tracer t = it.next();
            t.life++;
            // With total 3, life goes 1 and 2 on the first two ticks and reaches 3 on the third,
            // where the entry is removed; render therefore only ever sees life 0 to 2.
            if (t.life >= t.total) it.remove();
        }
    }

    /** 清空全部曳光。 */
    public static void clear() {
        ACTIVE.clear();
    }

    /**
     * 渲染期。沿 (起点→终点) 拼一条朝向相机的发光带。
     *
     * <p>侧向轴取射线方向与视线的叉积，始终垂直于视线；两者近乎平行而退化时改用世界 +Y。
     */
    public static void render(PoseStack pose, Camera camera) {
        if (broken || ACTIVE.isEmpty()) return;
        try { renderInternal(pose, camera); }
        catch (Throwable t) {
            broken = true;
            ACTIVE.clear();
            LOGGER.error("[swarm_drones] 哨戒机枪曳光渲染失败，已停用（本局）", t);
        }
    }

    private static void renderInternal(PoseStack pose, Camera camera) {
        final Vec3 cam = camera.m_90583_();

        // 相机前向（视线单位向量），由 camera 的 yaw/pitch 复现。
        final float yaw = camera.m_90590_() * DEG_TO_RAD;
        // Both angles are converted to radians before the trig calls below.
        final float pitch = camera.m_90589_() * DEG_TO_RAD;
        final float camLookX = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
        final float camLookY = -Mth.m_14031_(pitch);
        final float camLookZ = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);

        pose.m_85836_();
        // Applying the negated camera position lets tracers keep absolute world coordinates while
        // being drawn relative to the camera.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        final Matrix4f mat = pose.m_85850_().m_252922_();

        final PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        // The model-view top is reset to identity so that the only transform applied to the
        // vertices is mat taken from pose.
        modelView.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();

        FxRenderTypes.GLOW.m_110185_();
        try {
            final Tesselator tesselator = Tesselator.m_85913_();
            final BufferBuilder buffer = tesselator.m_85915_();
            try {
                // The whole list goes out as a single TRIANGLES batch in the
                // FxRenderTypes.FORMAT_TEX vertex format.
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < ACTIVE.size(); i++) {
                    emit(buffer, mat, ACTIVE.get(i), camLookX, camLookY, camLookZ);
                }
            } finally {
                // Finishing in finally closes the build even if emit throws; a null result means
                // nothing is uploaded.
                final BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
                if (rendered != null) BufferUploader.m_231202_(rendered);
            }
        } finally {
            // Undoes the setup from before the try in reverse order, so a failed draw cannot leave
            // the glow state or the matrices changed.
            FxRenderTypes.GLOW.m_110188_();
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            pose.m_85849_();
        }
    }

    /**
     * 一条曳光。alpha 随寿命线性衰减（略放大 1.15 倍后截到 [0,1]），
     * 低于 0.01 直接跳过。
     */
    private static void emit(BufferBuilder buffer, Matrix4f mat, Tracer tracer,
                             float camLookX, float camLookY, float camLookZ) {
        // With total 4, life 0 to 3 gives t01 of 1, 0.75, 0.5 and 0.25, so alpha is 1, 0.8625,
        // 0.575 and 0.2875 after the 1.15 boost and clamp.
        final float t01 = 1.0f - (float) tracer.life / tracer.total;
        final float alpha = Mth.m_14036_(t01 * 1.15f, 0f, 1f);
        if (alpha <= 0.01f) return;

        // (起点→终点) 方向；过短直接跳过。
        float dirX = tracer.x2 - tracer.x1;
        float dirY = tracer.y2 - tracer.y1;
        float dirZ = tracer.z2 - tracer.z1;
        final float len = Mth.m_14116_(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // A shot whose start equals its end would divide by zero when normalised, so it is
        // dropped.
        if (len < 1e-4f) return;
        dirX /= len; dirY /= len; dirZ /= len;

        // 侧向轴 = 方向 × 视线，单位化即得垂直于视线的侧向；退化时改用世界 +Y。
        float sideX = dirY * camLookZ - dirZ * camLookY;
        // Example: direction (1,0,0) with view (0,0,1) gives side (0,-1,0), perpendicular to both
        // the shot and the line of sight.
        float sideY = dirZ * camLookX - dirX * camLookZ;
        float sideZ = dirX * camLookY - dirY * camLookX;
        final float slen = Mth.m_14116_(sideX * sideX + sideY * sideY + sideZ * sideZ);
        // A near-zero cross product means the shot runs along the line of sight; the fixed +Y side
        // still gives a visible width.
        if (slen < 1e-4f) {
            sideX = 0f; sideY = 1f; sideZ = 0f;
        } else {
            sideX /= slen; sideY /= slen; sideZ /= slen;
        }

        // The core band's half width is 0.030 × 1.6 = 0.048 blocks; the bright core's is 0.030 ×
        // 1.6 × 1.8 = 0.0864.
        final float coreSX = sideX * HALF_WIDTH, coreSY = sideY * HALF_WIDTH, coreSZ = sideZ * HALF_WIDTH;
        // The tint is read as 0xRRGGBB; bits above the low 24 are ignored.
        final float r = ((tracer.tint >> 16) & 0xFF) / 255f;
        final float g = ((tracer.tint >> 8) & 0xFF) / 255f;
        final float b = (tracer.tint & 0xFF) / 255f;

        // Example: a shot from x 0 to x 10 centres the bright core at x 7.2.
        final float midX = tracer.x1 + (tracer.x2 - tracer.x1) * BRIGHT_AT;
        final float midY = tracer.y1 + (tracer.y2 - tracer.y1) * BRIGHT_AT;
        final float midZ = tracer.z1 + (tracer.z2 - tracer.z1) * BRIGHT_AT;

        // 核心带：覆盖整条起点→终点。
        seg(buffer, mat, tracer.x1, tracer.y1, tracer.z1,
                tracer.x2, tracer.y2, tracer.z2, coreSX * SPREAD, coreSY * SPREAD, coreSZ * SPREAD,
                r, g, b, alpha);
        // 亮核：以 BRIGHT_AT 处为中心的一小段，更宽，色调略偏暖。
        FxSprites.quad(buffer, mat, midX, midY, midZ,
                coreSX * (SPREAD * 1.8f), coreSY * (SPREAD * 1.8f), coreSZ * (SPREAD * 1.8f),
                dirX * 0.11f, dirY * 0.11f, dirZ * 0.11f,
                r, g * 0.94f, b * 0.90f, alpha);
    }

    /** 以 a→b 的中点为中心、沿 (sx,sy,sz) 展开一个覆盖 a→b 的四边形。 */
    private static void seg(BufferBuilder buffer, Matrix4f mat,
                            float ax, float ay, float az,
                            float bx, float by, float bz,
                            float sx, float sy, float sz,
                            float r, float g, float b, float alpha) {
        // dx, dy and dz are half the a→b vector: added to a they give the midpoint, and passed as
        // the along-axis extent they make the quad reach from a to b.
        final float dx = (bx - ax) * 0.5f;
        final float dy = (by - ay) * 0.5f;
        final float dz = (bz - az) * 0.5f;
        FxSprites.quad(buffer, mat, ax + dx, ay + dy, az + dz, sx, sy, sz, dx, dy, dz,
                r, g, b, alpha);
    }

    /** 一条曳光。 */
    private static final class Tracer {
        private final float x1, y1, z1;
        private final float x2, y2, z2;
        private final int tint;
        /**
         * Clamped to at least 1 so the life / total ratio in emit never divides by zero.
         */
        private final int total;
        /**
         * Starts at 0 and only tick advances it.
         */
        private int life;

        private Tracer(float x1, float y1, float z1, float x2, float y2, float z2, int tint, int total) {
            this.x1 = x1; this.y1 = y1; this.z1 = z1;
            this.x2 = x2; this.y2 = y2; this.z2 = z2;
            this.tint = tint;
            this.total = Math.max(1, total);
        }
    }
}
