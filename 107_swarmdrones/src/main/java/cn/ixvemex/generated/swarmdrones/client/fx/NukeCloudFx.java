/*
 * Keeps two short lists of client-side nuke effects: shrinking ground markers and mushroom clouds
 * delegated to NukeMushroom. Both lists are static, so every caller shares one state. addMarker
 * and addCloud feed the lists, tick ages and prunes them once per game tick, and render draws them
 * each frame in seven batched triangle passes. Any exception while drawing disables rendering and
 * empties both lists.
 */
package cn.ixvemex.generated.swarmdrones.client.fx;

import cn.ixvemex.generated.swarmdrones.client.fx.nuke.NukeMushroom;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 核打击客户端特效:
 * <p><b>标记 Marker</b>:炮击发令后的贴地光环——收缩的红环 + 暖色核心。</p>
 * <p><b>蘑菇 Cloud</b>(-> {@link NukeMushroom}):焦土、方块碎片、烟、火球、火星与闪光。</p>
 */
@OnlyIn(Dist.CLIENT)
public final class NukeCloudFx {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Caps on live effects; when a list is full, adding evicts the entry at index 0, which is the
     * oldest because entries are only appended.
     */
    private static final int MAX_MARKERS = 8;
    private static final int MAX_CLOUDS = 3;
    /**
     * Radius of the ring band inside the ring sprite, as a fraction of the quad's half-size;
     * emitMarkerRing divides by it to size the quad.
     */
    private static final float RING_TEX_BAND = 0.845F;
    private static final float CORE_START_RADIUS = 3.0F;
    private static final float CORE_END_RADIUS = 8.0F;
    private static final float RING_END_RADIUS = 2.0F;
    /**
     * Vertical offset that keeps marker quads just above the marker's y.
     */
    private static final float GROUND_LIFT = 0.08F;
    private static final int FLASH_TICKS = 10;
    public static final int CLOUD_LIFETIME = 1200;

    private static final List<Marker> MARKERS = new ArrayList<>();
    private static final List<NukeMushroom> CLOUDS = new ArrayList<>();
    /**
     * 屏幕基向量的复用缓冲,避免每帧分配。
     */
    private static final float[] BASIS = new float[6];

    /**
     * Set by the first render failure and never reset in this class; clear() empties the lists but
     * leaves the flag set.
     */
    private static boolean broken = false;

    private NukeCloudFx() {}

    /**
     * 添加炮击标记,存活 ticks 刻(至少 1 刻)。
     */
    public static void addMarker(double x, double y, double z, int ticks) {
        if (MARKERS.size() >= MAX_MARKERS) {
            MARKERS.remove(0);
        }
        // A tick count of 0 or less becomes 1, so the marker survives exactly one tick() call
        // before removal.
        MARKERS.add(new Marker((float) x, (float) y, (float) z, Math.max(1, ticks)));
    }

    /**
     * 添加蘑菇云:位置 + 扰动种子 + 云高。cloudHeight 单位方块,夹在 40..90 之间。
     */
    public static void addCloud(double x, double y, double z, float seed, int cloudHeight) {
        if (CLOUDS.size() >= MAX_CLOUDS) {
            CLOUDS.remove(0); // 淘汰最旧的一团
        }
        CLOUDS.add(new NukeMushroom((float) x, (float) y, (float) z, seed,
            Mth.m_14036_(cloudHeight, 40F, 90F)));
    }

    public static void tick() {
        // Both loops walk backwards so that removing index i does not shift entries that are still
        // to be visited.
        for (int i = MARKERS.size() - 1; i >= 0; i--) {
            Marker marker = MARKERS.get(i);
            // life is incremented before the check, so a marker with ticks = 60 is removed on its
            // 60th call and is last drawn with life = 59.
            marker.life++;
            if (marker.life >= marker.ticks) {
                MARKERS.remove(i);
            }
        }
        for (int i = CLOUDS.size() - 1; i >= 0; i--) {
            NukeMushroom cloud = CLOUDS.get(i);
            cloud.tick();
            if (cloud.isDead()) {
                CLOUDS.remove(i);
            }
        }
    }

    public static void clear() {
        MARKERS.clear();
        CLOUDS.clear();
    }

    public static void render(PoseStack poseStack, Camera camera, float partialTick) {
        // Skips all GL state changes when the effect is disabled or when there is nothing to draw.
        if (broken || (MARKERS.isEmpty() && CLOUDS.isEmpty())) {
            return;
        }
        try {
            renderInternal(poseStack, camera, partialTick);
        } catch (Throwable t) {
            // Any Throwable, errors included, disables the effect for the rest of the session
            // rather than failing every frame.
            broken = true;
            MARKERS.clear();
            CLOUDS.clear();
            LOGGER.error("[swarm_drones] 核打击特效渲染失败，已停用（本局）", t);
        }
    }

    private static void renderInternal(PoseStack poseStack, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float[] basis = screenBasis(camera);
        float camX = (float) cam.f_82479_;
        float camY = (float) cam.f_82480_;
        float camZ = (float) cam.f_82481_;

        poseStack.m_85836_();
        // Translating by minus the camera position makes mat map world coordinates to
        // camera-relative ones, so emitters can pass raw world positions.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // 顶点已是世界坐标:模型视图矩阵临时置为单位矩阵
        PoseStack viewMatrix = RenderSystem.getModelViewStack();
        viewMatrix.m_85836_();
        // With mat already holding the view transform, the shared model-view matrix is set to
        // identity so the transform is not applied twice; the finally block pops it and re-applies
        // it.
        viewMatrix.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();
        try {
            // 各云团按当前时间(秒)和相机位置准备本帧状态
            for (int i = 0; i < CLOUDS.size(); i++) {
                NukeMushroom cloud = CLOUDS.get(i);
                // Cloud time is in seconds, including the partial tick: lifeTicks 40 and
                // partialTick 0.5 give 2.025 s.
                cloud.beginFrame((cloud.lifeTicks() + partialTick) / 20F, camX, camY, camZ);
            }

            // 焦土
            setup(FxRenderTypes.SCORCH);
            // Each pass follows the same order: set up the render type, begin a TRIANGLES buffer
            // in FORMAT_TEX, emit, then flush. The finally block clears the render state even if
            // emitting throws.
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < CLOUDS.size(); i++) CLOUDS.get(i).emitScorch(bb, mat);
                flush(bb);
            } finally {
                FxRenderTypes.SCORCH.m_110188_();
            }

            // 方块碎片
            setup(FxRenderTypes.BLOCK_CHUNK);
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < CLOUDS.size(); i++) CLOUDS.get(i).emitChunks(bb, mat);
                flush(bb);
            } finally {
                FxRenderTypes.BLOCK_CHUNK.m_110188_();
            }

            // 半透明烟
            setup(FxRenderTypes.SMOKE_ALPHA);
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                // Camera-facing passes receive the shared right/up basis, and this pass also gets
                // the camera position.
                for (int i = 0; i < CLOUDS.size(); i++) CLOUDS.get(i).emitSmokeAlpha(bb, mat, basis, camX, camY, camZ);
                flush(bb);
            } finally {
                FxRenderTypes.SMOKE_ALPHA.m_110188_();
            }

            // 火球(加法混合)
            setup(FxRenderTypes.SMOKE_ADD);
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < CLOUDS.size(); i++) CLOUDS.get(i).emitFireball(bb, mat, basis);
                flush(bb);
            } finally {
                FxRenderTypes.SMOKE_ADD.m_110188_();
            }

            // 发光(加法):火星 + 闪光
            setup(FxRenderTypes.GLOW);
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < CLOUDS.size(); i++) {
                    NukeMushroom cl = CLOUDS.get(i);
                    cl.emitSparks(bb, mat, basis);
                    // The flash gets the same seconds value that was passed to beginFrame.
                    cl.emitFlash(bb, mat, basis, (cl.lifeTicks() + partialTick) / 20F);
                }
                flush(bb);
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }

            // 标记:先心后环
            setup(FxRenderTypes.GLOW);
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < MARKERS.size(); i++) {
                    emitMarkerCore(bb, mat, MARKERS.get(i));
                }
                flush(bb);
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }

            setup(FxRenderTypes.RING);
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < MARKERS.size(); i++) {
                    emitMarkerRing(bb, mat, MARKERS.get(i));
                }
                flush(bb);
            } finally {
                FxRenderTypes.RING.m_110188_();
            }
        } finally {
            viewMatrix.m_85849_();
            RenderSystem.applyModelViewMatrix();
            // The finally block pops in the reverse order of the pushes: first the model-view
            // stack, then the caller's pose stack.
            poseStack.m_85849_();
        }
    }

    private static void setup(RenderType type) {
        type.m_110185_();
    }

    private static void flush(BufferBuilder bb) {
        BufferBuilder.RenderedBuffer built = bb.m_231168_();
        // If nothing was emitted in a pass, the buffer can come back null, and then no upload
        // happens.
        if (built != null) {
            BufferUploader.m_231202_(built);
        }
    }

    /**
     * 每帧屏幕坐标系(right[0..2] + up[3..5]),复用缓冲不分配。
     */
    private static float[] screenBasis(Camera camera) {
        float degToRad = (float) (Math.PI / 180.0);
        float pitch = camera.m_90589_() * degToRad;
        float yaw = camera.m_90590_() * degToRad;
        // The facing vector is built from pitch and yaw. The right vector is its horizontal
        // perpendicular (-facingZ, 0, facingX), normalized.
        float facingX = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
        float facingY = -Mth.m_14031_(pitch);
        float facingZ = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);
        float rightX = -facingZ;
        float rightZ = facingX;
        float rightLen = Mth.m_14116_(rightX * rightX + rightZ * rightZ);
        // When the camera looks almost straight up or down, the horizontal part of facing nearly
        // vanishes, so right falls back to +X instead of dividing by about zero.
        if (rightLen < 1.0E-4F) {
            rightX = 1F;
            rightZ = 0F;
            rightLen = 1F;
        }
        rightX /= rightLen;
        rightZ /= rightLen;
        // up is the cross product right × facing, so it is perpendicular to both the view
        // direction and the screen's horizontal axis.
        float upX = -rightZ * facingY;
        float upY = rightZ * facingX - rightX * facingZ;
        float upZ = rightX * facingY;
        BASIS[0] = rightX;
        BASIS[1] = 0F;
        BASIS[2] = rightZ;
        BASIS[3] = upX;
        BASIS[4] = upY;
        BASIS[5] = upZ;
        return BASIS;
    }

    /**
     * 标记核心:半径 CORE_START_RADIUS→CORE_END_RADIUS 扩张,最后 FLASH_TICKS 刻闪烁;贴地水平绘制。
     */
    private static void emitMarkerCore(BufferBuilder bb, Matrix4f mat, Marker marker) {
        float t = progress(marker);
        // Brightness rises linearly from 0.15 to 1.0 as the marker ages. At t = 0.5, intensity is
        // 0.575, the radius is 3 + 5 × 0.5 = 5.5 and alpha is about 0.49.
        float intensity = 0.15F + 0.85F * t;
        int remaining = marker.ticks - marker.life;
        // The flash phase starts at 0 when 10 ticks remain and advances by 6π over the last
        // FLASH_TICKS ticks. remaining never reaches 0 while drawn, because tick removes the
        // marker first.
        if (remaining <= FLASH_TICKS) {
            // 最后阶段闪烁三次
            float flash = (float) ((FLASH_TICKS - remaining) / (double) FLASH_TICKS * Math.PI * 2F * 3F);
            intensity *= 0.45F + 0.55F * (0.5F + 0.5F * Mth.m_14031_(flash));
        }
        float coreRadius = CORE_START_RADIUS + (CORE_END_RADIUS - CORE_START_RADIUS) * t;
        float alpha = Mth.m_14036_(intensity, 0f, 1f) * 0.85F;
        // Quads that are degenerate or nearly invisible are skipped so they add no vertices.
        if (coreRadius <= 0.001F || alpha <= 0.01F) {
            return;
        }
        float liftedY = marker.y + GROUND_LIFT;
        FxSprites.quad(bb, mat, marker.x, liftedY, marker.z, coreRadius, 0f, 0f, 0f, 0f, coreRadius,
            1.0F, 0.55F, 0.2F, alpha);
    }

    /**
     * 标记环:半径按 {@link #ringRadius} 收缩,逐渐变淡。
     */
    private static void emitMarkerRing(BufferBuilder bb, Matrix4f mat, Marker marker) {
        float t = progress(marker);
        float radius = ringRadius(marker);
        // Alpha fades from 0.85 to 0.5525 over the marker's life; at t = 0.5 it is about 0.70.
        float alpha = 0.85F * (1.0F - 0.35F * t);
        if (radius <= 0.001F || alpha <= 0.01F) {
            return;
        }
        float liftedY = marker.y + GROUND_LIFT;
        // 环带在贴图中位于 RING_TEX_BAND 处,放大四边形使环落在目标半径上
        float half = radius / RING_TEX_BAND;

        FxSprites.quad(bb, mat, marker.x, liftedY, marker.z, half, 0f, 0f, 0f, 0f, half, 1.0F, 0.28F, 0.12F, alpha);
    }

    private static float progress(Marker marker) {
        // This is the fraction of the marker's life that has elapsed, kept within 0 to 1; life 30
        // of ticks 60 gives 0.5.
        return Mth.m_14036_((float) marker.life / (float) marker.ticks, 0f, 1f);
    }

    /**
     * 环半径:从最大射程的一半(至少 RING_END_RADIUS)收缩到 RING_END_RADIUS。
     */
    private static float ringRadius(Marker marker) {
        float t = progress(marker);
        // The exponent 1.35 makes the ring shrink slowly at first and faster later. With
        // nukeMaxRange 64, start is 32, and at t = 0.5 the ring is about 32 − 30 × 0.392 = 20.2.
        float k = (float) Math.pow(t, 1.35);
        // The config value is read on every call, so a change to the range takes effect on markers
        // that are already live.
        float start = Math.max(RING_END_RADIUS, SwarmConfig.nukeMaxRange() * 0.5F);
        return start - (start - RING_END_RADIUS) * k;
    }

    /**
     * Holds a marker's ground position in floats, its total lifetime in ticks (at least 1) and the
     * number of ticks it has aged so far, starting at 0.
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
}
