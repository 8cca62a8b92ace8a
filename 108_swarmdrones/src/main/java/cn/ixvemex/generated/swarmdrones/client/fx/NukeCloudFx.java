/*
 * Client-side renderer for nuclear-strike effects: a ground fireball with a shrinking ring for
 * each pending strike marker, and a ground shockwave flipbook plus a camera-facing mushroom-cloud
 * flipbook for each cloud. Callers queue markers and clouds through the static add methods, age
 * them by calling tick once per game tick, and draw them each frame with render. Everything lives
 * in two shared static lists that hold a fixed maximum, evicting the oldest entry when full.
 * Entries leave the lists when their age reaches their lifetime. If rendering ever throws, a
 * static flag turns the whole effect off.
 */
package cn.ixvemex.generated.swarmdrones.client.fx;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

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

/** 核打击落点特效：地面火球、收缩光圈、冲击波与蘑菇云。 */
@OnlyIn(Dist.CLIENT)
public final class NukeCloudFx {

    /**
     * Caps on live entries; adding beyond them drops the entry at index 0, the oldest.
     */
    private static final int MAX_MARKERS = 8;
    private static final int MAX_CLOUDS = 3;
    /**
     * Fraction of the ring texture's half-width at which its visible band sits; the quad is
     * enlarged by its inverse so the band lands on the computed radius.
     */
    private static final float RING_TEX_BAND = 0.845f;
    private static final float CORE_START_RADIUS = 3f;
    private static final float CORE_END_RADIUS = 8f;
    private static final float RING_END_RADIUS = 2f;
    /**
     * Small height offset applied to every ground-aligned quad.
     */
    private static final float GROUND_LIFT = 0.08f;
    private static final int FLASH_TICKS = 10;

    /** 蘑菇云存活 tick 数。 */
    public static final int CLOUD_LIFETIME = 600;

    /** 冲击波序列帧播放时长（tick）。 */
    private static final int SHOCK_LIFE = 90;

    // 序列帧图集：12x8 共 96 帧，每格 256px
    private static final int ATLAS_FRAMES = 96;
    /**
     * The atlas size follows from the grid: 12 × 256 = 3072 wide and 8 × 256 = 2048 tall, with 12
     * × 8 = 96 cells.
     */
    private static final int ATLAS_COLS = 12;
    private static final int ATLAS_ROWS = 8;
    private static final float ATLAS_W = 3072f;
    private static final float ATLAS_H = 2048f;
    private static final float CELL_PX = 256f;

    /** 冲击波贴片半宽。 */
    private static final float SHOCK_QUAD_HALF = 80f;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<Marker> MARKERS = new ArrayList<>();
    private static final List<Cloud> CLOUDS = new ArrayList<>();
    /**
     * Once set by a render failure it is never reset in this class, not even by clear.
     */
    private static boolean broken;

    private NukeCloudFx() {}

    /**
     * Ticks below 1 are raised to 1, which keeps the life/ticks division in progress away from
     * zero.
     */
    public static void addMarker(double x, double y, double z, int ticks) {
        if (MARKERS.size() >= MAX_MARKERS) {
            MARKERS.remove(0);
        }
        MARKERS.add(new Marker((float) x, (float) y, (float) z, Math.max(1, ticks)));
    }

    /**
     * The height is passed to the Mth call with bounds 40 and 90 before being stored, and the seed
     * only offsets the wobble phase.
     */
    public static void addCloud(double x, double y, double z, float seed, int cloudHeight) {
        if (CLOUDS.size() >= MAX_CLOUDS) {
            CLOUDS.remove(0);
        }
        CLOUDS.add(new Cloud((float) x, (float) y, (float) z, seed, Mth.m_14036_(cloudHeight, 40f, 90f)));
    }

    /**
     * Each call ages every marker and cloud by one. A marker is removed once life reaches its own
     * ticks, a cloud once it reaches CLOUD_LIFETIME. Iterator.remove is used so entries can be
     * dropped during the pass.
     */
    public static void tick() {
        if (!MARKERS.isEmpty()) {
            Iterator<Marker> it = MARKERS.iterator();
            while (it.hasNext()) {
                Marker marker = it.next();
                marker.life++;
                if (marker.life >= marker.ticks) {
                    it.remove();
                }
            }
        }
        if (!CLOUDS.isEmpty()) {
            Iterator<Cloud> it = CLOUDS.iterator();
            while (it.hasNext()) {
                Cloud cloud = it.next();
                cloud.life++;
                if (cloud.life >= CLOUD_LIFETIME) {
                    it.remove();
                }
            }
        }
    }

    /** 清空所有标记与云。 */
    public static void clear() {
        MARKERS.clear();
        CLOUDS.clear();
    }

    public static void render(PoseStack poseStack, Camera camera) {
        // Skips all GL work when nothing is queued or the effect has been disabled.
        if (broken || (MARKERS.isEmpty() && CLOUDS.isEmpty())) {
            return;
        }
        try {
            renderInternal(poseStack, camera);
        } catch (Throwable t) {
            broken = true;
            MARKERS.clear();
            CLOUDS.clear();
            LOGGER.error("[swarm_drones] 核打击特效渲染失败，已停用（本局）", t);
        }
    }

    /**
     * Draws four passes in a fixed order: fireball cores, then shockwaves, then clouds, then
     * rings. Each pass opens a fresh triangle buffer, emits its quads, flushes, and pairs its
     * render type's setup call with the matching call in a finally block, so the state is undone
     * even if emitting throws.
     */
    private static void renderInternal(PoseStack poseStack, Camera camera) {
        Vec3 cam = camera.m_90583_();
        float[] basis = screenBasis(camera);

        poseStack.m_85836_();
        // Translating by the negated camera position lets the emit methods pass world coordinates
        // while the vertices end up relative to the camera.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 模型视图矩阵置为单位矩阵，相机偏移已在 matrix 中
        PoseStack modelView = RenderSystem.getModelViewStack();
        // The model-view stack is pushed before being reset and popped in the outer finally;
        // applyModelViewMatrix is called after each change so the GPU sees both the identity and
        // the restored matrix.
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();
        try {
            FxRenderTypes.GLOW.m_110185_();
            try {
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < MARKERS.size(); i++) {
                    emitMarkerCore(buffer, matrix, MARKERS.get(i));
                }
                flush(buffer);
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }

            FxRenderTypes.SHOCK.m_110185_();
            try {
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < CLOUDS.size(); i++) {
                    emitFlipbookShock(buffer, matrix, CLOUDS.get(i));
                }
                flush(buffer);
            } finally {
                FxRenderTypes.SHOCK.m_110188_();
            }

            FxRenderTypes.CLOUD.m_110185_();
            try {
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < CLOUDS.size(); i++) {
                    emitFlipbookCloud(buffer, matrix, CLOUDS.get(i), basis);
                }
                flush(buffer);
            } finally {
                FxRenderTypes.CLOUD.m_110188_();
            }

            FxRenderTypes.RING.m_110185_();
            try {
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < MARKERS.size(); i++) {
                    emitMarkerRing(buffer, matrix, MARKERS.get(i));
                }
                flush(buffer);
            } finally {
                FxRenderTypes.RING.m_110188_();
            }
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            poseStack.m_85849_();
        }
    }

    private static void flush(BufferBuilder buffer) {
        BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
        // A null result is skipped, not uploaded.
        if (rendered != null) {
            BufferUploader.m_231202_(rendered);
        }
    }

    /** 返回 {rightX, rightY(=0), rightZ, upX, upY, upZ}，用于面向镜头的 billboard。 */
    private static float[] screenBasis(Camera camera) {
        // Degrees are converted to radians by the factor π/180.
        float yaw = camera.m_90590_() * 0.017453292f;
        float pitch = camera.m_90589_() * 0.017453292f;
        float fx = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
        float fy = -Mth.m_14031_(pitch);
        float fz = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);
        // Right is forward turned a quarter turn in the horizontal plane, so it always has zero Y.
        float rx = -fz;
        float rz = fx;
        float rlen = Mth.m_14116_(rx * rx + rz * rz);
        // Looking straight up or down makes cos(pitch) zero, so the horizontal right vector
        // vanishes; a fixed +X axis replaces it to avoid dividing by zero.
        if (rlen < 1.0e-4f) {
            rx = 1f;
            rz = 0f;
            rlen = 1f;
        }
        rx /= rlen;
        rz /= rlen;
        // Up is the cross product right × forward, written out with rightY = 0.
        float ux = -rz * fy;
        float uy = rz * fx - rx * fz;
        float uz = rx * fy;
        return new float[] {rx, 0f, rz, ux, uy, uz};
    }

    private static void emitFlipbookCloud(BufferBuilder buffer, Matrix4f matrix,
            Cloud cloud, float[] basis) {
        // 前 480 tick 不透明，后 120 tick 线性淡出
        float lifeFade;
        // Example: at life 540 the fraction is (540 − 480) / 120 = 0.5, giving lifeFade 0.5; at
        // life 600 it is 0 and the cloud is skipped.
        if (cloud.life <= 480) {
            lifeFade = 1f;
        } else {
            lifeFade = 1f - Mth.m_14036_(
                    (cloud.life - 480) / 120f,
                    0f, 1f);
        }
        if (lifeFade <= 0.01f) {
            return;
        }

        // 在 0~CLOUD_LIFETIME 内均匀播放 96 帧
        int frame = Mth.m_14045_((int) ((float) cloud.life * ATLAS_FRAMES / CLOUD_LIFETIME),
                0, ATLAS_FRAMES - 1);
        // Example: life 300 gives frame 300 × 96 / 600 = 48, so column 0 and row 4, with v0 =
        // (1024 + 0.5) / 2048.
        int col = frame % ATLAS_COLS;
        int row = frame / ATLAS_COLS;
        // 各边内缩半个像素，避免采样到相邻格
        float u0 = (col * CELL_PX + 0.5f) / ATLAS_W;
        float u1 = ((col + 1f) * CELL_PX - 0.5f) / ATLAS_W;
        float v0 = (row * CELL_PX + 0.5f) / ATLAS_H;
        float v1 = ((row + 1f) * CELL_PX - 0.5f) / ATLAS_H;

        // 面向镜头的 billboard quad，边长为 cloudHeight × 2，并随时间轻微摆动
        float h = cloud.cloudHeight * 2f;
        float half = h * 0.5f;
        // The centre is raised by 0.414 of the quad size; with cloudHeight 60, h is 120, half is
        // 60 and the centre sits 49.68 above the cloud's y.
        float cy = cloud.y + 0.414f * h;
        // A small angle, at most 0.045 rad, that swings with life; the seed shifts the phase per
        // cloud.
        float wob = Mth.m_14031_(cloud.life * 0.031f + cloud.seed) * 0.045f;
        float c = Mth.m_14089_(wob);
        float s = Mth.m_14031_(wob);
        float rX = basis[0] * half;
        float rY = basis[1] * half;
        float rZ = basis[2] * half;
        float uX = basis[3] * half;
        float uY = basis[4] * half;
        float uZ = basis[5] * half;
        // The right and up half-axes are rotated by the wobble angle inside the billboard plane,
        // giving the quad's two edge vectors a and b.
        float ax = rX * c + uX * s;
        float ay = rY * c + uY * s;
        float az = rZ * c + uZ * s;
        float bx = -rX * s + uX * c;
        float by = -rY * s + uY * c;
        float bz = -rZ * s + uZ * c;
        // 后层略小、偏暗、半透明，前层为正常亮度
        float backScale = 0.88f;
        FxSprites.quadUV(buffer, matrix, cloud.x, cy - 0.035f * half, cloud.z,
                ax * backScale, ay * backScale, az * backScale, bx * backScale, by * backScale, bz * backScale,
                u0, v0, u1, v1, 0.46f, 0.46f, 0.46f, 0.50f * lifeFade);
        FxSprites.quadUV(buffer, matrix, cloud.x, cy, cloud.z, ax, ay, az, bx, by, bz,
                u0, v0, u1, v1, 1f, 1f, 1f, 0.96f * lifeFade);
    }

    private static void emitFlipbookShock(BufferBuilder buffer, Matrix4f matrix, Cloud cloud) {
        // 与蘑菇云相同：前 480 tick 不透明，后 120 tick 线性淡出
        float lifeFade;
        if (cloud.life <= 480) {
            lifeFade = 1f;
        } else {
            lifeFade = 1f - Mth.m_14036_(
                    (cloud.life - 480) / 120f,
                    0f, 1f);
        }
        if (lifeFade <= 0.01f) {
            return;
        }
        // Peak opacity is 0.92, scaled by the same fade as the cloud.
        float alpha = 0.92f * lifeFade;

        // SHOCK_LIFE tick 内播完全部帧，之后停在最后一帧
        int frame = Mth.m_14045_((int) ((float) cloud.life * (ATLAS_FRAMES - 1) / SHOCK_LIFE), 0,
                ATLAS_FRAMES - 1);
        int col = frame % ATLAS_COLS;
        int row = frame / ATLAS_COLS;
        float u0 = (col * CELL_PX + 0.5f) / ATLAS_W;
        float u1 = ((col + 1f) * CELL_PX - 0.5f) / ATLAS_W;
        float v0 = (row * CELL_PX + 0.5f) / ATLAS_H;
        float v1 = ((row + 1f) * CELL_PX - 0.5f) / ATLAS_H;

        // The quad lies flat on the ground, spanning SHOCK_QUAD_HALF along X and Z around the
        // cloud position.
        FxSprites.quadUV(buffer, matrix, cloud.x, cloud.y + GROUND_LIFT, cloud.z,
                SHOCK_QUAD_HALF, 0, 0, 0, 0, SHOCK_QUAD_HALF,
                u0, v0, u1, v1, 1f, 1f, 1f, alpha);
    }

    private static void emitMarkerCore(BufferBuilder buffer, Matrix4f matrix, Marker marker) {
        float u = progress(marker);
        // Brightness rises from 0.15 at the start to 1.0 when progress reaches 1; at progress 0.5
        // it is 0.575 and the radius is 3 + 5 × 0.5 = 5.5.
        float brightness = 0.15f + 0.85f * u;
        int remaining = marker.ticks - marker.life;
        // 最后 FLASH_TICKS tick 内闪烁三次
        if (remaining <= FLASH_TICKS) {
            // The phase runs through three full sine cycles over the last FLASH_TICKS ticks,
            // scaling brightness between 0.45 and 1.0 of its value.
            float phase = (float) ((double) (FLASH_TICKS - remaining) / FLASH_TICKS
                    * Math.PI * 2.0 * 3.0);
            brightness *= 0.45f + 0.55f * (0.5f + 0.5f * Mth.m_14031_(phase));
        }

        // 火球半径随进度从 CORE_START_RADIUS 增大到 CORE_END_RADIUS
        float radius = CORE_START_RADIUS + (CORE_END_RADIUS - CORE_START_RADIUS) * u;
        float alpha = Mth.m_14036_(brightness, 0f, 1f) * 0.85f;
        if (radius <= 0.001f || alpha <= 0.01f) {
            return;
        }
        FxSprites.quad(buffer, matrix,
                marker.x, marker.y + GROUND_LIFT, marker.z,
                radius, 0, 0, 0, 0, radius,
                1f, 0.55f, 0.2f, alpha);
    }

    private static void emitMarkerRing(BufferBuilder buffer, Matrix4f matrix, Marker marker) {
        float u = progress(marker);
        float radius = ringRadius(marker);
        // Alpha fades linearly from 0.85 at the start to 0.5525 at full progress.
        float alpha = 0.85f * (1f - u * 0.35f);
        if (radius <= 0.001f || alpha <= 0.01f) {
            return;
        }
        // Example: a radius of 10 gives a half-width of about 11.83.
        float half = radius / RING_TEX_BAND;
        FxSprites.quad(buffer, matrix,
                marker.x, marker.y + GROUND_LIFT, marker.z,
                half, 0, 0, 0, 0, half,
                1f, 0.28f, 0.12f, alpha);
    }

    /**
     * Age as a fraction of the marker's lifetime, passed to the Mth call with bounds 0 and 1.
     */
    private static float progress(Marker marker) {
        return Mth.m_14036_((float) marker.life / marker.ticks, 0f, 1f);
    }

    private static float ringRadius(Marker marker) {
        float u = progress(marker);
        // The exponent 1.35 makes the ring shrink slowly at first and faster near the end.
        float k = (float) Math.pow(u, 1.35);
        // The starting radius is half the configured maximum range, but never less than 2.
        // Example: range 40 gives start 20, and at progress 0.5, k ≈ 0.392, so the radius ≈ 20 −
        // 18 × 0.392 ≈ 12.94, ending at RING_END_RADIUS.
        float start = Math.max(2f, SwarmConfig.nukeMaxRange() * 0.5f);
        return start - (start - RING_END_RADIUS) * k;
    }

    /**
     * A queued strike point; life counts ticks since it was added and ticks is its total lifetime.
     */
    private static final class Marker {
        private final float x;
        private final float y;
        private final float z;
        private final int ticks;
        private int life;

        private Marker(float x, float y, float z, int ticks) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.ticks = ticks;
        }
    }

    /**
     * A spawned cloud: life counts ticks since it was added and drives both flipbooks and the
     * fade-out.
     */
    private static final class Cloud {
        private final float x;
        private final float y;
        private final float z;
        private final float seed;
        private final float cloudHeight;
        private int life;

        private Cloud(float x, float y, float z, float seed, float cloudHeight) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.seed = seed;
            this.cloudHeight = cloudHeight;
        }
    }
}
