/*
 * Keeps a capped list of blast effects that spawn merges into or appends to, that tick prunes by
 * expiry, and that render draws in two batched passes. spawn folds a blast that lands near a live
 * effect into that effect. Otherwise it evicts the oldest effect when the list is full and picks a
 * detail level from config and from how crowded the list is. render builds a camera-facing basis,
 * swaps in an identity model-view, then draws the smoke and glow of each listed effect. Any
 * throwable during rendering empties the list and sets a flag that stops all later drawing.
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
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 自定义爆炸特效的单入口管理器。
 *
 * <p>接入方式只有两个位点：
 * <ol>
 *   <li>客户端 tick 调用 {@link #tick()}——回收已结束的实例。</li>
 *   <li>渲染阶段调用 {@link #render}——把活动实例批量输出。</li>
 * </ol>
 * 画质分档、相邻实例合并、数量上限、故障降级都收口于此。
 *
 * <p><b>故障隔离</b>：渲染入口对任何 {@link Throwable} 兜底——一次失败即清空特效实例、记一条错误日志，
 * 之后不再渲染。
 */
public final class BlastFxManager {

    /** 活动实例硬上限：新增前若已满，丢弃最旧。 */
    private static final int MAX_ACTIVE = 40;
    /** 画质降档阈值：活动实例达到它时，新实例自动压一档细致度。 */
    private static final int DETAIL_CUTOFF = 8;

    /**
     * Kept in insertion order, so index 0 is the oldest; the cap in spawn relies on this when it
     * evicts.
     */
    private static final List<BlastFx> ACTIVE = new ArrayList<>();

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 渲染出过一次故障 → 停用特效层。 */
    private static boolean broken = false;

    private BlastFxManager() {}

    /**
     * 登记一枚爆炸。<b>同点重发会合并</b>：若 {@code (x,y,z)} 附近已有未结束实例，就交给它 {@code reinforce}，
     * 而不是再叠一个。
     *
     * @param power 威力。新建实例时钳制到 [0.5, 2.0]。
     * @param seed  种子，由调用方传入。同一枚爆炸应传同一种子以保形状稳定。
     */
    public static void spawn(double x, double y, double z, float power, float seed) {
        long now = Util.m_137550_();

        // 合并：附近已有未结束实例则加强它，不再叠新的。
        for (BlastFx existing : ACTIVE) {
            // The first live match in list order takes the blast, so other nearby effects later in
            // the list are not reinforced.
            if (!existing.dead(now) && existing.near(x, y, z, 2.5)) {
                existing.reinforce(power);
                return;
            }
        }

        // 截流：达到硬上限就丢最旧。
        if (ACTIVE.size() >= MAX_ACTIVE) {
            // Dropping one before the add keeps the size at or below MAX_ACTIVE; for example, 40
            // becomes 39, then 40 again.
            ACTIVE.remove(0);
        }

        // 细致度：跟画质配置取基线，活动实例多了再降一档。
        int detail = SwarmConfig.fxQuality();
        // This is counted after eviction; for example, quality 2 with 8 live effects gives 1,
        // while quality 0 stays 0.
        if (ACTIVE.size() >= DETAIL_CUTOFF && detail > 0) {
            detail -= 1;
        }

        // 威力钳到 [0.5, 2.0]。
        ACTIVE.add(new BlastFx((float) x, (float) y, (float) z,
                Mth.m_14036_(power, 0.5F, 2.0F), seed, detail, now));
    }

    /** 客户端 tick 调用：回收已结束实例。 */
    public static void tick() {
        // Returning early skips the time lookup on idle ticks.
        if (ACTIVE.isEmpty()) return;
        long now = Util.m_137550_();
        ACTIVE.removeIf(live -> live.dead(now));
    }

    /** 清空全部实例。 */
    public static void clear() {
        ACTIVE.clear();
    }

    /** 是否没有任何活动实例。 */
    public static boolean isEmpty() {
        return ACTIVE.isEmpty();
    }

    /**
     * 输出所有活动实例的粒子。
     *
     * @param poseStack    当前帧的矩阵栈（内部减去相机位置走相对坐标）
     * @param camera       世界主相机（取相机坐标与朝向基）
     */
    public static void render(PoseStack poseStack, Camera camera) {
        // clear() leaves broken set, so after one failure render stays a no-op.
        if (broken || ACTIVE.isEmpty()) return;
        try {
            renderInternal(poseStack, camera);
        } catch (Throwable t) {
            broken = true;
            ACTIVE.clear();
            LOGGER.error("[swarm_drones] 自定义爆炸特效渲染失败，已停用（本局）", t);
        }
    }

    /** 真正的渲染逻辑，可能抛错的 GL/顶点代码由 {@link #render} 统一兜底。 */
    private static void renderInternal(PoseStack poseStack, Camera camera) {
        long now = Util.m_137550_();

        // 相机相对坐标：所有粒子坐标减相机位置，避免大坐标带来的远处抖动。
        Vec3 cam = camera.m_90583_();
        // Converts degrees to radians using π/180.
        float yawRad = camera.m_90590_() * 0.017453292F;
        float pitchRad = camera.m_90589_() * 0.017453292F;
        // 相机前向。
        float lookX = -Mth.m_14031_(yawRad) * Mth.m_14089_(pitchRad);
        float lookY = -Mth.m_14031_(pitchRad);
        float lookZ = Mth.m_14089_(yawRad) * Mth.m_14089_(pitchRad);
        // 相机右向 = 前向 × 世界上（水平投影），再单位化。正上/正下看时退化，兜成恒等基。
        float rgtX = -lookZ, rgtY = 0, rgtZ = lookX;
        // This is the length of the horizontal right vector, which equals |cos(pitch)| because the
        // horizontal part of look has that length; near ±90° pitch it vanishes.
        float rLen = (float) Math.sqrt(rgtX * rgtX + rgtZ * rgtZ);
        if (rLen < 1.0e-4F) {
            rgtX = 1; rgtY = 0; rgtZ = 0; rLen = 1;
        }
        rgtX /= rLen; rgtY /= rLen; rgtZ /= rLen;
        // 相机上 = 右 × 前。
        float upX = rgtY * lookZ - rgtZ * lookY;
        float upY = rgtZ * lookX - rgtX * lookZ;
        float upZ = rgtX * lookY - rgtY * lookX;

        poseStack.m_85836_();
        // 相对坐标 = 世界坐标 - 相机。
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        // The matrix is captured after the translate, so it carries the camera offset into every
        // vertex.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 模型视图矩阵临时置为单位阵，完整变换全由 matrix 承担。
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();

        // ── 两段式绘制：先烟层，再发光层 ────
        try {
            // Smoke is drawn first so that the glow pass draws on top of it.
            pass(FxRenderTypes.PUFF, true, matrix, now, rgtX, rgtY, rgtZ, upX, upY, upZ, lookX, lookY, lookZ);
            pass(FxRenderTypes.GLOW, false, matrix, now, rgtX, rgtY, rgtZ, upX, upY, upZ, lookX, lookY, lookZ);
        } finally {
            // The pops run in reverse order of the pushes and also run when a pass throws, so both
            // stacks are balanced before the catch in render.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            poseStack.m_85849_();
        }
    }

    /**
     * 用对应渲染型画一段粒子，结束时立即提交并清理渲染状态。
     *
     * @param smoke true 发烟层、false 发光层
     * @return 该段发出的顶点数
     */
    private static int pass(RenderType type, boolean smoke, Matrix4f matrix,
            long now, float rgtX, float rgtY, float rgtZ, float upX, float upY, float upZ,
            float lookX, float lookY, float lookZ) {
        BufferBuilder bufferBuilder = Tesselator.m_85913_().m_85915_();
        type.m_110185_();
        int verts = 0;
        try {
            // Triangles match the six-vertex quads that FxSprites writes.
            bufferBuilder.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            for (int i = 0; i < ACTIVE.size(); i++) {
                BlastFx fx = ACTIVE.get(i);
                verts += smoke
                        ? fx.emitSmoke(bufferBuilder, matrix, now, rgtX, rgtY, rgtZ, upX, upY, upZ)
                        : fx.emitGlow(bufferBuilder, matrix, now, rgtX, rgtY, rgtZ, upX, upY, upZ, lookX, lookY, lookZ);
            }
        } finally {
            // The finally block ends the buffer, uploads it if one was built and clears the render
            // state even when an emitter throws, so that state does not leak into later drawing.
            BufferBuilder.RenderedBuffer built = bufferBuilder.m_231168_();
            if (built != null) BufferUploader.m_231202_(built);
            type.m_110188_();
        }
        return verts;
    }
}
