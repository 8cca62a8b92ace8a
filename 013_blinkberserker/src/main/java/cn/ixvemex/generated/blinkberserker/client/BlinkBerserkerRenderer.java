package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@SuppressWarnings({"unused", "null", "CastCanBeRemovedNarrowingVariableType",
        "resource", "RedundantSuppression"})
public class BlinkBerserkerRenderer
        extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    // ==================== 最终变身视觉过渡 ====================

    /** 魔法阵贴图。 */
    private static final ResourceLocation MAGIC_CIRCLE_TEX =
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/magic_circle.png");

    /** 闪现分身所用的纯白贴图，颜色由顶点色决定。 */
    private static final ResourceLocation FLASH_WHITE_TEX =
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/flash_white.png");

    /** 分身姿态的临时缓冲。 */
    private final float[] phantomPoseScratch = new float[21];

    /** TRANSFORM 阶段魔法阵淡出所需的时长 (tick)。 */
    private static final float CIRCLE_FADE_TICKS = 14f;

    // Each phantom, lightning bolt and surge is drawn far outside the entity's own box. Ordinary
    // frustum culling would drop the whole effect once the body leaves view, so those states
    // always count as visible.
    @Override
    public boolean m_5523_(BlinkBerserker entity, Frustum frustum, double camX, double camY,
                           double camZ) {
        // 表演中、告别蓄力阶段或存在突袭虚影时绕过视锥裁剪；其余情况走原裁剪。
        return entity.isPerformShow()
                || entity.combatPhase() == BlinkBerserker.Phase.FAREWELL_CHARGE
                || !entity.phantomStrikes.isEmpty()
                || super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /**
     * 身躯倒伏角度 (度)：COLLAPSE 阶段随进度平滑倒下至 82°；
     * 其余阶段 (RISE) 在 8 tick 后用 30 tick 起身，期间伴随颤抖与摇摆。
     */
    private static float collapseAngleDeg(BlinkBerserker.Phase phase, float prog,
                                           float ageInTicks) {
        if (phase == BlinkBerserker.Phase.COLLAPSE) {
            // Smoothstep 3p² − 2p³ gives a fall with zero speed at both ends; prog 0.5 gives e =
            // 0.5, so the angle is 41°.
            float e = prog * prog * (3f - 2f * prog);
            return 82f * e;
        }
        // RISE case: elapsed ticks = prog * RISE.duration; rising starts 8 ticks in and takes 30
        // ticks, so e stays 0 until tick 8 and reaches 1 at tick 38. If RISE.duration is under 38,
        // e never reaches 1 and the body never fully stands.
        float e = smooth(Mth.m_14036_((prog * BlinkBerserker.Phase.RISE.duration - 8f) / 30f, 0f, 1f));
        // 起身中段的颤抖
        float tremble = Mth.m_14031_(ageInTicks * 1.35f) * 7f * (1f - e) * e;
        // 随起身逐渐消失的摇摆
        float sway = Mth.m_14031_(ageInTicks * 0.55f) * 4f * (1f - e);
        // When e = 1, both tremble and sway go to zero, so the end pose is exactly 0°. The tremble
        // term peaks at e = 0.5 with amplitude 7 * 0.25 = 1.75°.
        return 82f * (1f - e) + tremble + sway;
    }

    /**
     * 按阶段绘制变身过渡特效：
     * <ul>
     *   <li>RISE – 魔法阵渐显。</li>
     *   <li>LAUGH – 魔法阵、闪现分身，后段加上赤色涌动。</li>
     *   <li>UNSTAB – 魔法阵随进度淡出。</li>
     *   <li>TRANSFORM – 魔法阵快速淡出，随后出现红色闪电。</li>
     * </ul>
     */
    private void renderFinalTransitionFx(BlinkBerserker entity, float ageInTicks,
                                         BlinkBerserker.Phase phase, PoseStack poseStack,
                                         MultiBufferSource bufferSource) {
        float prog = entity.phaseProgress(ageInTicks);
        // 魔法阵亮度闪烁：三个正弦叠加
        float flicker = 0.58f + 0.26f * Mth.m_14031_(ageInTicks * 0.27f)
                + 0.12f * Mth.m_14031_(ageInTicks * 1.13f)
                + 0.08f * Mth.m_14031_(ageInTicks * 2.71f);
        switch (phase) {
            case RISE -> {
                float el = prog * BlinkBerserker.Phase.RISE.duration;
                float alpha = smooth(Mth.m_14036_(el / 10f, 0f, 1f)) * flicker;
                drawMagicCircle(poseStack, bufferSource, alpha, ageInTicks);
            }
            case LAUGH -> {
                drawMagicCircle(poseStack, bufferSource, flicker, ageInTicks);
                // The second argument here is used as the partial tick: ageInTicks minus the
                // whole-tick age f_19797_ leaves only the fraction. renderLaughPhantoms uses it to
                // interpolate the body yaw for the echo.
                renderLaughPhantoms(entity, ageInTicks - entity.f_19797_, ageInTicks, poseStack, bufferSource);
                // 160 tick 之后叠加赤色涌动
                float el = prog * BlinkBerserker.Phase.LAUGH.duration;
                // The crimson surge gets time measured from the 160-tick mark, so its own timeline
                // (5-tick grow, fade after 20 ticks) starts at zero.
                if (el > 160f) {
                    drawCrimsonSurge(entity, el - 160f, ageInTicks, poseStack, bufferSource);
                }
            }
            case UNSTAB -> drawMagicCircle(poseStack, bufferSource, (1f - smooth(prog)) * flicker, ageInTicks); // 随进度淡出
            case TRANSFORM -> {
                float el = prog * BlinkBerserker.Phase.TRANSFORM.duration;
                // The circle fades quadratically over 14 ticks; at el = 7, k = 0.5 and brightness
                // is 0.25 * flicker. The lightning starts at 8.5, so the two briefly overlap.
                if (el < CIRCLE_FADE_TICKS) {
                    // 魔法阵淡出
                    float k = 1f - el / CIRCLE_FADE_TICKS;
                    drawMagicCircle(poseStack, bufferSource, k * k * flicker, ageInTicks);
                }
                // 红色闪电
                if (el >= 8.5f && el <= 16.5f) {
                    drawRedLightning(entity, poseStack, bufferSource, el);
                }
            }
            default -> {
            }
        }
    }

    /** 地面魔法阵：内外两层反向旋转，整体 alpha 由调用方传入。 */
    private void drawMagicCircle(PoseStack poseStack, MultiBufferSource bufferSource, float alpha,
                                 float ageInTicks) {
        // This skips the draw call when alpha is nearly invisible. It also means negative alpha
        // draws nothing.
        if (alpha <= 0.02f) return;
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(MAGIC_CIRCLE_TEX));
        poseStack.m_85836_();
        // The lift keeps the quad off the ground surface so the two do not z-fight.
        poseStack.m_85837_(0.0, 0.03, 0.0); // 略抬离地面
        drawCircleQuad(poseStack, consumer, 2.3f, ageInTicks * 1.15f, alpha);          // 外层
        // The inner layer has the opposite sign and a faster rate, so the two layers turn against
        // each other.
        drawCircleQuad(poseStack, consumer, 1.42f, -ageInTicks * 2.05f, alpha * 0.85f); // 内层 (反向旋转)
        poseStack.m_85849_();
    }

    /** 平铺于水平面的贴图面片：以原点为中心、绕 Y 轴旋转 spinDeg，白色顶点、全亮。 */
    private static void drawCircleQuad(PoseStack poseStack, VertexConsumer consumer, float r,
                                       float spinDeg, float alpha) {
        float a = Mth.m_14036_(alpha, 0f, 1f);
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spinDeg));      // 绕 Y 轴自旋
        // The quad is built in the XY plane; rotating 90° about X lays it flat. The yaw spin must
        // come before this rotation in the stack, or the spin would happen in the vertical plane.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));          // 放倒到水平面
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // 两个三角形，共六个顶点
        consumer.m_252986_(m, -r, -r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m,  r, -r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m,  r,  r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m, -r, -r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m,  r,  r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m, -r,  r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        poseStack.m_85849_();
    }

    /**
     * 红色闪电：一条主干从高空劈到头顶，外加两条分支。
     * 8.5–10.5 tick 渐显，13.5 tick 起用 3 tick 淡出。
     */
    private void drawRedLightning(BlinkBerserker entity, PoseStack poseStack,
                                  MultiBufferSource bufferSource, float elapsed) {
        // Before 10.5, fade rises linearly from 0 at 8.5 to 1 at 10.5; for example, 9.5 gives 0.5.
        // After that it stays at 1 until 13.5, then drops to 0 at 16.5. This matches the 8.5..16.5
        // window the caller checks.
        float fade = elapsed < 10.5f ? (elapsed - 8.5f) / 2f
                : 1f - Mth.m_14036_((elapsed - 13.5f) / 3f, 0f, 1f);
        if (fade <= 0.02f) return;
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        // 以实体 id 与年龄为种子，同一 tick 内形状稳定
        RandomSource rnd = RandomSource.m_216335_(entity.m_19879_() * 997L + entity.f_19797_ * 31L);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // The camera position is made relative to the entity, because the bolt vertices are in
        // entity-local coordinates. The billboarding in lightningQuad relies on both being in the
        // same frame.
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(entity.m_20182_());
        // 主干终点
        float endX = 0.1f;
        float endY = 2.9f;
        float endZ = 0.16f;
        boltBend(consumer, m, cam, rnd, 0f, 17f, 0f, endX, endY, endZ, 10, 0.85f, 1.5f, fade);
        // 分支
        boltBend(consumer, m, cam, rnd, 0.2f, 11.5f, 0.1f, 2.1f, 7.0f, 1.3f, 4, 0.45f, 0.8f, fade * 0.7f);
        boltBend(consumer, m, cam, rnd, -0.1f, 9f, 0f, -1.8f, 5.2f, -1.1f, 4, 0.45f, 0.8f, fade * 0.7f);
    }

    /** 分段折线闪电：中间节点水平随机抖动，每段绘外层与细芯。 */
    private static void boltBend(VertexConsumer consumer, Matrix4f m, Vec3 cam, RandomSource rnd,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 int segments, float jitter, float width, float alpha) {
        float px = x0, py = y0, pz = z0;
        for (int i = 1; i <= segments; i++) {
            float k = i / (float) segments;
            float nx = Mth.m_14179_(k, x0, x1);
            float ny = Mth.m_14179_(k, y0, y1);
            float nz = Mth.m_14179_(k, z0, z1);
            // Only inner nodes are jittered, and only horizontally. The last node lands exactly on
            // the end point, and the first segment starts exactly at the start point.
            if (i < segments) {
                nx += (rnd.m_188501_() - 0.5f) * jitter;
                nz += (rnd.m_188501_() - 0.5f) * jitter;
            }
            lightningQuad(consumer, m, cam, px, py, pz, nx, ny, nz, width, alpha, false);
            // Each segment is drawn twice: a wide dark-red outer layer, then a core at 35% width.
            // The core goes second so it sits on top.
            lightningQuad(consumer, m, cam, px, py, pz, nx, ny, nz, width * 0.35f, alpha, true);
            px = nx; py = ny; pz = nz;
        }
    }

    /** 单段闪电带：朝向相机的面片。 */
    private static void lightningQuad(VertexConsumer consumer, Matrix4f m, Vec3 cam,
                                      float x0, float y0, float z0, float x1, float y1, float z1,
                                      float width, float alpha, boolean core) {
        Vec3 dir = new Vec3(x1 - x0, y1 - y0, z1 - z0);
        double len = dir.m_82553_();
        // A zero-length segment has no direction, so normalizing would divide by zero; it is
        // skipped.
        if (len < 1.0E-4) return;
        dir = dir.m_82490_(1.0 / len);
        Vec3 mid = new Vec3((x0 + x1) * 0.5, (y0 + y1) * 0.5, (z0 + z1) * 0.5);
        Vec3 toCam = cam.m_82546_(mid);
        // When the camera sits on the midpoint, no facing direction can be found, so the segment
        // is skipped.
        if (toCam.m_82556_() < 1.0E-6) return;
        toCam = toCam.m_82541_();
        // The cross product of the segment direction and the camera direction gives a width axis
        // perpendicular to both. That makes the strip face the camera.
        Vec3 side = dir.m_82537_(toCam).m_82541_().m_82490_(width * 0.5);
        // 外层深红，内芯偏白
        float r = core ? 1.0f : 0.92f, g = core ? 0.62f : 0.05f, b = core ? 0.62f : 0.05f;
        float a = Mth.m_14036_(alpha, 0f, 1f);
        consumer.m_252986_(m, x0 + (float) side.f_82479_, y0 + (float) side.f_82480_, z0 + (float) side.f_82481_).m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x0 - (float) side.f_82479_, y0 - (float) side.f_82480_, z0 - (float) side.f_82481_).m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1 - (float) side.f_82479_, y1 - (float) side.f_82480_, z1 - (float) side.f_82481_).m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1 + (float) side.f_82479_, y1 + (float) side.f_82480_, z1 + (float) side.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * 赤色涌动：三道向外扩散的能量环，加上八根环绕旋转、高度起伏的能量柱。
     * 前 5 tick 渐强，20 tick 后用 4 tick 淡出。
     */
    private void drawCrimsonSurge(BlinkBerserker entity, float gap, float ageInTicks, PoseStack poseStack,
                                  MultiBufferSource bufferSource) {
        float grow = Mth.m_14036_(gap / 5f, 0f, 1f);
        float fade = 1f - Mth.m_14036_((gap - 20f) / 4f, 0f, 1f);
        if (grow * fade <= 0.02f) return;
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(entity.m_20182_());
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.06, 0.0);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // 扩散环
        for (int i = 0; i < 3; i++) {
            // Each ring's phase is offset by a third, and the rings move out at 0.075 per tick, so
            // one cycle takes about 13.3 ticks. The % 1 wrap sends a ring back to the center after
            // it reaches the edge.
            float k = (gap * 0.075f + i / 3f) % 1f;
            float r = 0.65f + 2.9f * k;
            // Alpha falls with the square of the expansion, so a ring is almost invisible before
            // it wraps back. This hides the jump.
            float alpha = (1f - k) * (1f - k) * 0.62f * grow * fade;
            if (alpha > 0.02f) {
                energyRing(consumer, m, cam, r, 0.04f + 0.3f * k, 0.14f, alpha, false);
                energyRing(consumer, m, cam, r, 0.06f + 0.3f * k, 0.06f, alpha, true);
            }
        }
        // 环绕能量柱
        float spin = ageInTicks * 2.1f;
        for (int i = 0; i < 8; i++) {
            double ang = Math.toRadians(spin + i * 45.0);
            float rr = 0.82f + 0.13f * Mth.m_14031_(ageInTicks * 1.7f + i);
            float x = (float) Math.cos(ang) * rr;
            float z = (float) Math.sin(ang) * rr;
            float h = 1.35f + 1.45f * Mth.m_14154_(Mth.m_14031_(ageInTicks * 0.95f + i * 1.31f));
            float alpha = 0.55f * grow * fade;
            // Height scales with rr / 0.82, so a pillar moved outward is also taller. The core is
            // 80% of the outer height.
            energyBar(consumer, m, cam, x, z, h * rr / 0.82f, 0.16f, alpha, false);
            energyBar(consumer, m, cam, x, z, h * 0.8f * rr / 0.82f, 0.06f, alpha, true);
        }
        poseStack.m_85849_();
    }

    // ==================== 笑声阶段闪现分身 ====================

    /** 分身参数个数：x、z、yaw、纵向缩放、横向缩放、倾斜、是否白色、alpha、姿态。 */
    private static final int FLASH_PARAM_SIZE = 9;
    private final float[] laughFlashScratch = new float[FLASH_PARAM_SIZE];

    private static long mix64(long z) { return BlinkBerserker.flashMix64(z); }

    private static float flashRand(long seed, long salt) { return BlinkBerserker.flashRand(seed, salt); }

    /** 计算第 j 个闪现分身的参数并写入 out。 */
    private static void laughFlashParams(long gSeed, long tSeed, int j, boolean parity, float[] out) {
        // Each phantom j takes its own block of eight salts (j*8+2..j*8+8) from gSeed, so phantoms
        // do not share random values. tSeed gives the per-tick jitter.
        float rAng = flashRand(gSeed, 2 + j * 8L);
        float rDst = flashRand(gSeed, 3 + j * 8L);
        float rPose = flashRand(gSeed, 4 + j * 8L);
        float rStretch = flashRand(gSeed, 6 + j * 8L);
        float rYaw = flashRand(gSeed, 7 + j * 8L);
        float rTilt = flashRand(gSeed, 8 + j * 8L);
        float jx = flashRand(tSeed, j * 2);
        float jz = flashRand(tSeed, j * 2 + 1);
        float ang = rAng * (float) Math.PI * 2f;
        float dist = 1.05f + rDst * 1.95f;
        out[0] = (float) Math.cos(ang) * dist + (jx - 0.5f) * 0.16f;            // x
        out[1] = (float) Math.sin(ang) * dist + (jz - 0.5f) * 0.16f;            // z
        out[2] = rYaw * 360f + (jx - 0.5f) * 36f;                                 // yaw + 抖动
        out[3] = 0.92f + rStretch * 0.38f;                                        // 纵向缩放 0.92..1.30
        // Width shrinks as the figure stretches taller: a vertical scale of 1.30 gives a
        // horizontal scale of 0.865.
        out[4] = 1f - (out[3] - 1f) * 0.45f;                                     // 横向缩放 (拉得越高越窄)
        out[5] = (rTilt - 0.5f) * 26f;                                           // 倾斜 ±13°
        out[6] = BlinkBerserker.flashSlotWhite(gSeed, tSeed, j, parity) ? 1.0f : 0.0f; // 1=白 0=黑
        out[7] = out[6] > 0.5f ? 0.78f : 0.88f;                                  // alpha
        // rPose * 7 can get close to 7; min caps the result at 6, the highest pose index.
        out[8] = Math.min(6, (int) (rPose * 7f));                                 // 姿态 0..6
    }

    private void renderLaughPhantoms(BlinkBerserker entity, float partialTicks, float ageInTicks,
                                     PoseStack poseStack, MultiBufferSource bufferSource) {
        float el = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.LAUGH.duration;
        BlinkBerserker.LaughFlashPlan fp = BlinkBerserker.laughFlashPlan(
                entity.laughUuidSeed(), (int) el);
        // A null plan means no phantoms are drawn this tick.
        if (fp == null) return;
        float inten = fp.inten;
        long gSeed = fp.gSeed;
        long tSeed = fp.tSeed;
        int count = fp.count;
        boolean echo = fp.echo;
        boolean parity = fp.parity;

        float[] p = laughFlashScratch;
        BerserkerModel model = (BerserkerModel) m_7200_();
        // Both loops reuse one model and its pose state, so each clone calls applyFrom before it
        // is drawn.
        model.hideWingsForClone();                       // 分身不带翅膀
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(FLASH_WHITE_TEX));

        // --- 闪现分身：环绕本体、各自姿态，黑白两色 ---
        for (int j = 0; j < count; j++) {
            laughFlashParams(gSeed, tSeed, j, parity, p);
            BerserkerModel.emotionPose((int) p[8], ageInTicks, phantomPoseScratch);
            model.applyFrom(phantomPoseScratch);
            poseStack.m_85836_();
            poseStack.m_85837_(p[0], (flashRand(tSeed, 30 + j) - 0.5f) * 0.1, p[1]);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - p[2]));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(p[5]));
            // The negative X and Y scale, plus the 180° yaw and the −1.501 shift, puts the model
            // in the same orientation as the normal entity render. Without them the phantom would
            // be upside down.
            poseStack.m_85841_(-p[4], -p[3], p[4]);
            poseStack.m_252880_(0f, -1.501f, 0f);
            float a = p[7] * (0.82f + 0.18f * inten);
            boolean white = p[6] > 0.5f;
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    white ? 1.0f : 0.02f, white ? 1.0f : 0.02f, white ? 1.0f : 0.03f, a);
            poseStack.m_85849_();
        }
        // --- 本体回声：沿用本体姿态、略放大的残影 ---
        if (echo) {
            // XOR with parity flips the colour choice, so the echo colour alternates with parity.
            boolean white = flashRand(gSeed, 41) < 0.5f ^ parity;
            float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
            model.applyFrom(entity.animPose);
            poseStack.m_85836_();
            poseStack.m_85837_((flashRand(tSeed, 50) - 0.5f) * 0.12, (flashRand(tSeed, 51) - 0.5f) * 0.08,
                    (flashRand(tSeed, 52) - 0.5f) * 0.12);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw + (flashRand(tSeed, 53) - 0.5f) * 16f));
            poseStack.m_85841_(-1.06f, -1.06f, 1.06f);
            poseStack.m_252880_(0f, -1.501f, 0f);
            float a = (white ? 0.72f : 0.85f) * (0.8f + 0.2f * inten);
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    white ? 1.0f : 0.02f, white ? 1.0f : 0.02f, white ? 1.0f : 0.03f, a);
            poseStack.m_85849_();
        }
        // --- 每个分身处的竖直光柱与光晕 ---
        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82492_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.05, 0.0);
        Matrix4f fm = poseStack.m_85850_().m_252922_();
        float[] whiteCol = { 0.95f, 0.97f, 1.0f };
        // The parameters are computed again with the same seeds, so every light column lands
        // exactly on its phantom.
        for (int j = 0; j < count; j++) {
            laughFlashParams(gSeed, tSeed, j, parity, p);
            Vec3 a0 = new Vec3(p[0], 0.05, p[1]);
            Vec3 a1 = new Vec3(p[0], 0.25 + 1.9 * p[3], p[1]); // 高度随分身纵向缩放
            fxQuad(fx, fm, cam, a0, a1, 0.34f, dim(whiteCol, 0.5f), 0.075f * inten);
            fxQuad(fx, fm, cam, a0, a1, 0.11f, whiteCol, 0.16f * inten);
            fxGlow(fx, fm, cam, new Vec3(p[0], 1.15, p[1]), whiteCol, 0.13f * inten);
        }
        if (echo) fxGlow(fx, fm, cam, new Vec3(0.0, 1.62, 0.0), whiteCol, 0.11f * inten);
        poseStack.m_85849_();
    }

    // ==================== 能量线原语 ====================

    /** 水平能量环，由 24 段组成。 */
    private static void energyRing(VertexConsumer consumer, Matrix4f m, Vec3 cam,
                                    float r, float y, float width, float alpha, boolean core) {
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            double a0 = i * (Math.PI * 2.0 / seg);
            double a1 = (i + 1) * (Math.PI * 2.0 / seg);
            energyQuad(consumer, m, cam,
                    (float) Math.cos(a0) * r, y, (float) Math.sin(a0) * r,
                    (float) Math.cos(a1) * r, y, (float) Math.sin(a1) * r,
                    width, alpha, core);
        }
    }

    /** 从地面竖起的能量柱。 */
    private static void energyBar(VertexConsumer consumer, Matrix4f m, Vec3 cam,
                                   float x, float z, float h, float width, float alpha, boolean core) {
        energyQuad(consumer, m, cam, x, 0.05f, z, x, h, z, width, alpha, core);
    }
}
