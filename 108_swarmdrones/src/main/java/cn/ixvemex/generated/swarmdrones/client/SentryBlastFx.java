/*
 * Keeps a capped, client-side list of short-lived blast effects and draws each one as two blended
 * layers: a camera-facing core sprite and a flat horizontal ring. add appends a blast, tick ages
 * every blast once per client tick and drops it after LIFETIME_TICKS, and render draws the
 * remaining blasts relative to the camera. All three share the static ACTIVE list, so a blast
 * exists only from its add until the tick that ages it out. A failure while drawing sets the
 * static broken flag, clears the list and makes render return early from then on. clear empties
 * the list but does not reset that flag.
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
 * 哨戒机枪的爆点特效。
 *
 * <p>每个爆点占一个世界点，由两层叠加表现：
 * <ol>
 *   <li><b>炽热核心</b>：弹头色、朝向相机的发光板（{@link FxRenderTypes#GLOW}），半径随寿命膨胀，
 *       alpha 随寿命二次淡出。</li>
 *   <li><b>冲击波环</b>：水平的扁平冲击环，按 sqrt(t) 向外扩散并淡出（{@link FxRenderTypes#RING}）。</li>
 * </ol>
 *
 * <p>弹头色 {@code tint} 取自 {@link SentryAmmo}。
 *
 * <p>渲染整段包在 {@code try-catch(Throwable)} 中：出错时记一次日志并置 {@code broken} 停用，游戏照常。
 */
@OnlyIn(Dist.CLIENT)
public final class SentryBlastFx {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 同屏最多并发爆点数，超出丢最老。 */
    private static final int MAX_ACTIVE = 48;
    /** 爆点整体寿命（tick），到点剔除。 */
    private static final int LIFETIME_TICKS = 10;

    /** 环可见半径与四边形半宽之比。 */
    private static final float RING_TEX_BAND = 0.845F;

    /** 度→弧度。 */
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /** 渲染出过一次错后置 true，之后整段静默（避免每帧刷堆栈）。 */
    private static boolean broken;

    /**
     * Ordered oldest first, because add appends at the end and evicts index 0; tick removes
     * expired entries in place while iterating.
     */
    private static final List<Blast> ACTIVE = new ArrayList<>();

    private SentryBlastFx() {}

    /**
     * 登记一个爆点。池满丢最老；{@code power} 截断到 0.2..4。
     *
     * @param ammoId {@link SentryAmmo} 编码（决定弹头色）。
     */
    public static void add(double x, double y, double z, float power, int ammoId) {
        // At 48 entries the next add first removes the oldest one at index 0, so the list never
        // grows past MAX_ACTIVE.
        if (ACTIVE.size() >= MAX_ACTIVE) {
            ACTIVE.remove(0);
        }
        // The tint is looked up once here from the ammo id and stored packed as 0xRRGGBB; life
        // starts at 0.
        ACTIVE.add(new Blast(
                (float) x, (float) y, (float) z,
                Mth.m_14036_(power, 0.2f, 4f),
                SentryAmmo.byId(ammoId).tint()));
    }

    /** 客户端每 tick：推进寿命，剔除死亡爆点。 */
    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Blast> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Blast b = it.next();
            // Life rises by one per call, so a blast is removed on the call that brings life to
            // 10, and render only ever sees life values 0 to 9.
            b.life++;
            if (b.life >= LIFETIME_TICKS) {
                it.remove();
            }
        }
    }

    /** 清空所有爆点。 */
    public static void clear() {
        ACTIVE.clear();
    }

    /** 渲染全部爆点（相机相对）。 */
    public static void render(PoseStack poseStack, Camera camera) {
        // Nothing in this class resets broken once it is set, so every later frame returns here.
        if (broken || ACTIVE.isEmpty()) {
            return;
        }
        try {
            renderInternal(poseStack, camera);
        } catch (Throwable t) {
            broken = true;
            // The list is cleared too, so no blasts are left waiting after a failure partway
            // through a frame.
            ACTIVE.clear();
            LOGGER.error("[swarm_drones] 哨戒机枪爆点渲染失败，已停用（本局）", t);
        }
    }

    private static void renderInternal(PoseStack poseStack, Camera camera) {
        // Builds the camera's look vector from yaw and pitch in radians; for example, yaw 0 and
        // pitch 0 give a look vector of (0,0,1).
        Vec3 cam = camera.m_90583_();
        float camYaw = camera.m_90590_() * DEG_TO_RAD;
        float camPitch = camera.m_90589_() * DEG_TO_RAD;
        float lx = -Mth.m_14031_(camYaw) * Mth.m_14089_(camPitch);
        float ly = -Mth.m_14031_(camPitch);
        float lz = Mth.m_14089_(camYaw) * Mth.m_14089_(camPitch);

        // The right vector is the look vector turned 90° in the horizontal plane, (-lz, 0, lx), so
        // look (0,0,1) gives (-1,0,0). When the camera points straight up or down its length nears
        // zero, and world +X is used instead.
        float rx = -lz;
        float rz = lx;
        float rl = Mth.m_14116_(rx * rx + rz * rz);
        if (rl < 1e-4f) {
            rx = 1f;
            rz = 0f;
            rl = 1f;
        }
        rx /= rl;
        rz /= rl;
        // Up is right × look; with the example above it comes out as (0,1,0), so core sprites span
        // right and up and face the camera.
        float ux = -rz * ly;
        float uy = rz * lx - rx * lz;
        float uz = rx * ly;

        float[] basis = {rx, 0f, rz, ux, uy, uz};

        poseStack.m_85836_();
        // Translating by the negative camera position turns the world coordinates stored in each
        // Blast into camera-relative coordinates.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        // The model-view stack is set to identity, so the pose matrix captured above is the only
        // transform applied to these vertices. It is popped and re-applied in the outer finally.
        modelView.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();

        try {
            // 发光核心
            FxRenderTypes.GLOW.m_110185_();
            // Each layer is one batch of triangles. The finally pairs with the state call just
            // before it, so that state is undone even if emitting throws.
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < ACTIVE.size(); i++) {
                    emitCore(bb, matrix, ACTIVE.get(i), basis);
                }
                flush(bb);
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }

            // 冲击环
            FxRenderTypes.RING.m_110185_();
            try {
                BufferBuilder bb = Tesselator.m_85913_().m_85915_();
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                for (int i = 0; i < ACTIVE.size(); i++) {
                    emitRing(bb, matrix, ACTIVE.get(i));
                }
                flush(bb);
            } finally {
                FxRenderTypes.RING.m_110188_();
            }
        } finally {
            // Pops run in reverse order of the pushes above, whether or not drawing succeeded.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            poseStack.m_85849_();
        }
    }

    private static void flush(BufferBuilder bb) {
        BufferBuilder.RenderedBuffer rb = bb.m_231168_();
        // Uploads only when ending the builder produced a buffer.
        if (rb != null) {
            BufferUploader.m_231202_(rb);
        }
    }

    // ========================================================================
    //  两层爆点几何
    // ========================================================================

    /** 炽热核心：弹头色发光板，随寿命膨胀同时淡出。 */
    private static void emitCore(BufferBuilder bb, Matrix4f matrix, Blast b, float[] basis) {
        float rx = basis[0], ry = basis[1], rz = basis[2];
        float ux = basis[3], uy = basis[4], uz = basis[5];

        // Example with power 1: at life 0, t is 0, size is 0.1925 and alpha is 0.95. At life 5, t
        // is 0.5, size is 0.34375 and alpha is 0.2375. At life 9, alpha is 0.0095, which is below
        // the 0.01 cut, so the core is skipped on its last tick.
        float t = Mth.m_14036_(b.life / (float) LIFETIME_TICKS, 0f, 1f);
        // Each byte of the packed 0xRRGGBB tint becomes a channel in the range 0..1.
        float r = ((b.tint >> 16) & 0xFF) / 255f;
        float g = ((b.tint >> 8) & 0xFF) / 255f;
        float bl = (b.tint & 0xFF) / 255f;
        float fade = 1f - t;
        float size = b.power * (0.35f + 0.55f * t) * 0.55f;
        float coreAlpha = fade * fade * 0.95f;
        if (size <= 0.001f || coreAlpha <= 0.01f) {
            return;
        }
        FxSprites.quad(bb, matrix, b.x, b.y, b.z,
                rx * size, ry * size, rz * size,
                ux * size, uy * size, uz * size,
                r, g, bl, coreAlpha);
    }

    /**
     * 冲击环：水平扁环随弹头染色，半径按 sqrt(t) 外扩，alpha 随寿命线性淡出。
     */
    private static void emitRing(BufferBuilder bb, Matrix4f matrix, Blast b) {
        float t = Mth.m_14036_(b.life / (float) LIFETIME_TICKS, 0f, 1f);
        float r = ((b.tint >> 16) & 0xFF) / 255f;
        float g = ((b.tint >> 8) & 0xFF) / 255f;
        float bl = (b.tint & 0xFF) / 255f;
        // 冲击环以 sqrt(t) 外扩：早期极快再减速。
        float spread = (float) Math.sqrt(t);
        // Example with power 1: at life 1 (t 0.1) the radius is about 0.385 and alpha is 0.675. At
        // life 9 the radius is about 0.954 and alpha is 0.075, which is still drawn, so the ring
        // lasts one tick longer than the core.
        float radius = b.power * (0.1f + 0.9f * spread);
        float ringAlpha = (1f - t) * 0.75f;
        if (radius <= 0.001f || ringAlpha <= 0.01f) {
            return;
        }
        // 除以 RING_TEX_BAND 使环可见半径恰为 radius。
        float s = radius / RING_TEX_BAND;
        float oy = 0.15f * b.power; // 环中心略低于爆点
        // The quad axes are world +X and +Z scaled by s, so the ring lies flat whatever the camera
        // angle.
        FxSprites.quad(bb, matrix,
                b.x, b.y - oy, b.z,
                s, 0f, 0f,    // Uaxis：世界 +X
                0f, 0f, s,    // Vaxis：世界 +Z（水平平面）
                r, g, bl, ringAlpha);
    }

    /** 单个爆点：世界点 + 功率 + 染色 + 寿命。 */
    private static final class Blast {
        private final float x, y, z;
        private final float power;
        private final int tint;
        /**
         * The only mutable field; tick advances it, and both emit methods read it to get t.
         */
        private int life;

        private Blast(float x, float y, float z, float power, int tint) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.power = power;
            this.tint = tint;
        }
    }
}
