/*
 * Draws a humanoid boss mob and all of its client-side effects. The render method may first spin
 * the whole body for flip and kick phases. It then lets the base mob renderer pose the model and
 * run the sword, eye and eyelid layers, and after that it stacks the phase effects into the same
 * pose stack: transition circle and lightning, clap-taunt clones, performance phantoms, strike
 * phantoms and lasers. The nested model turns the entity's combat phase and phase progress into a
 * 21-float target pose, eases the entity's own animPose array toward it each frame, and writes the
 * result onto the parts. The clone passes reuse that one model by overwriting its parts, so they
 * must run after the body is drawn. Name tags are replaced by scaled bubbles, a sword reveal or a
 * drink reveal chosen by the entity's bubble state. Some render state lives on the entity
 * (animPose, performPhantomBirth, performSlotsSeen, performBeams), and this renderer both reads
 * and changes it.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.entity.LightWaveColors;
import cn.ixvemex.generated.blinkberserker.entity.PhantomShell;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The renderer keeps the base mob renderer's flow (shadow radius 0.5, layer list, name-tag
 * decision) and adds phase-specific work around it. Constants and scratch fields are declared next
 * to the helpers that use them rather than in one block at the top.
 */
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

    // Keeps the entity drawn even when its own bounding box is outside the view. During the
    // performance show, during FAREWELL_CHARGE, or while any strike phantom is pending, the
    // effects reach far from the body (phantom slots, beams, pillars) and would vanish if the body
    // were culled. In every other case the base frustum test decides.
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
        // COLLAPSE: prog is already the phase's 0..1 progress and is smoothstepped directly. prog
        // 0.5 gives e = 0.25·(3 − 1) = 0.5 and 41 degrees; prog 1 gives the full 82.
        if (phase == BlinkBerserker.Phase.COLLAPSE) {
            float e = prog * prog * (3f - 2f * prog);
            return 82f * e;
        }
        // Any other phase is treated as RISE. prog times RISE.duration gives elapsed ticks;
        // nothing moves for the first 8 ticks, then e runs 0..1 over the next 30. At 23 ticks, (23
        // − 8)/30 = 0.5, so e is 0.5 and the base angle is 41 degrees.
        float e = smooth(Mth.m_14036_((prog * BlinkBerserker.Phase.RISE.duration - 8f) / 30f, 0f, 1f));
        // 起身中段的颤抖
        float tremble = Mth.m_14031_(ageInTicks * 1.35f) * 7f * (1f - e) * e;
        // 随起身逐渐消失的摇摆
        float sway = Mth.m_14031_(ageInTicks * 0.55f) * 4f * (1f - e);
        // tremble is weighted by (1 − e)·e, so it is zero at both ends and largest at mid-rise (up
        // to 7·0.25 = 1.75 degrees). sway fades linearly with e, so the result is exactly 0 once e
        // reaches 1.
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
        // Progress is computed from the fractional age so fades move smoothly between ticks. The
        // flicker below sums three sines with amplitudes 0.26, 0.12 and 0.08 around 0.58, so it
        // ranges from about 0.12 to 1.04. drawCircleQuad clamps alpha back to 1, so the upper
        // swings just saturate.
        float prog = entity.phaseProgress(ageInTicks);
        // 魔法阵亮度闪烁：三个正弦叠加
        float flicker = 0.58f + 0.26f * Mth.m_14031_(ageInTicks * 0.27f)
                + 0.12f * Mth.m_14031_(ageInTicks * 1.13f)
                + 0.08f * Mth.m_14031_(ageInTicks * 2.71f);
        // Each branch converts progress into elapsed ticks using its own phase's duration, so the
        // tick thresholds below stay fixed in ticks rather than in fractions of a phase.
        switch (phase) {
            case RISE -> {
                // RISE: the circle fades in over the first 10 ticks with smoothstep, then only
                // flickers.
                float el = prog * BlinkBerserker.Phase.RISE.duration;
                float alpha = smooth(Mth.m_14036_(el / 10f, 0f, 1f)) * flicker;
                drawMagicCircle(poseStack, bufferSource, alpha, ageInTicks);
            }
            case LAUGH -> {
                // LAUGH: the circle at full flicker, the black/white flash clones around the body,
                // and after 160 ticks the crimson surge on top.
                drawMagicCircle(poseStack, bufferSource, flicker, ageInTicks);
                // ageInTicks minus the whole tick count is the frame's partial tick.
                // renderLaughPhantoms uses it to interpolate body yaw for the echo clone.
                renderLaughPhantoms(entity, ageInTicks - entity.f_19797_, ageInTicks, poseStack, bufferSource);
                // 160 tick 之后叠加赤色涌动
                float el = prog * BlinkBerserker.Phase.LAUGH.duration;
                // The surge receives the ticks elapsed since tick 160, so its own 5-tick fade-in
                // and 20–24 tick fade-out are measured from that point.
                if (el > 160f) {
                    drawCrimsonSurge(entity, el - 160f, ageInTicks, poseStack, bufferSource);
                }
            }
            // UNSTAB: circle alpha follows 1 − smoothstep(progress), so it is full at the start of
            // the phase and zero at the end.
            case UNSTAB -> drawMagicCircle(poseStack, bufferSource, (1f - smooth(prog)) * flicker, ageInTicks); // 随进度淡出
            case TRANSFORM -> {
                // TRANSFORM: elapsed ticks drive a quadratic fade over CIRCLE_FADE_TICKS (14). At
                // 7 ticks k is 0.5 and the alpha is 0.25·flicker; from tick 14 on the circle is no
                // longer drawn.
                float el = prog * BlinkBerserker.Phase.TRANSFORM.duration;
                if (el < CIRCLE_FADE_TICKS) {
                    // 魔法阵淡出
                    float k = 1f - el / CIRCLE_FADE_TICKS;
                    drawMagicCircle(poseStack, bufferSource, k * k * flicker, ageInTicks);
                }
                // 红色闪电
                if (el >= 8.5f && el <= 16.5f) {
                    // Lightning is only requested between 8.5 and 16.5 ticks. drawRedLightning
                    // computes its own fade inside that window, which overlaps the circle's last
                    // ticks.
                    drawRedLightning(entity, poseStack, bufferSource, el);
                }
            }
            // All other phases draw no transition effect.
            default -> {
            }
        }
    }

    /** 地面魔法阵：内外两层反向旋转，整体 alpha 由调用方传入。 */
    private void drawMagicCircle(PoseStack poseStack, MultiBufferSource bufferSource, float alpha,
                                 float ageInTicks) {
        // At or below 0.02 nothing is drawn. This also skips the buffer request entirely once a
        // fade has reached zero.
        if (alpha <= 0.02f) return;
        // Both rings go into one translucent textured consumer, so they share a single buffer and
        // render type.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(MAGIC_CIRCLE_TEX));
        // The push keeps the small lift off the ground from leaking into the caller's pose.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.03, 0.0); // 略抬离地面
        // The outer ring has a half-size of 2.3 and turns +1.15 degrees per tick. The inner ring
        // has a half-size of 1.42, turns the other way at 2.05 degrees per tick and is 15%
        // fainter, so the two layers visibly counter-rotate.
        drawCircleQuad(poseStack, consumer, 2.3f, ageInTicks * 1.15f, alpha);          // 外层
        drawCircleQuad(poseStack, consumer, 1.42f, -ageInTicks * 2.05f, alpha * 0.85f); // 内层 (反向旋转)
        // Pops the lift so later effects start from the entity origin again.
        poseStack.m_85849_();
    }

    /** 平铺于水平面的贴图面片：以原点为中心、绕 Y 轴旋转 spinDeg，白色顶点、全亮。 */
    private static void drawCircleQuad(PoseStack poseStack, VertexConsumer consumer, float r,
                                       float spinDeg, float alpha) {
        // Alpha is clamped because callers pass flicker-scaled values that can exceed 1.
        float a = Mth.m_14036_(alpha, 0f, 1f);
        poseStack.m_85836_();
        // The quad is spun about Y first and then tipped 90 degrees about X, so its XY-plane
        // vertices lie flat on the ground. In this order the spin stays about the vertical axis;
        // reversing the two rotations would spin it about a horizontal axis instead.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spinDeg));      // 绕 Y 轴自旋
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));          // 放倒到水平面
        // The pose and normal matrices are read after both rotations, so the vertices and the
        // normal are transformed into the flattened, spun frame.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // 一个四边形，共四个顶点
        consumer.m_252986_(m, -r, -r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        // Corners go around from (−r, −r), and the UVs map the whole texture once. Vertex colour
        // is white so the texture supplies the hue; overlay is the no-overlay value, and light
        // 0xF000F0 is full bright so the circle glows regardless of world lighting.
        consumer.m_252986_(m,  r, -r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m,  r,  r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        consumer.m_252986_(m, -r,  r, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(n, 0, 0, 1).m_5752_();
        // Pops the spin and flatten rotations so the next ring starts from the lifted pose again.
        poseStack.m_85849_();
    }

    /**
     * 红色闪电：一条主干从高空劈到头顶，外加两条分支。
     * 8.5–10.5 tick 渐显，13.5 tick 起用 3 tick 淡出。
     */
    private void drawRedLightning(BlinkBerserker entity, PoseStack poseStack,
                                  MultiBufferSource bufferSource, float elapsed) {
        // Fade rises linearly from 8.5 to 10.5 ticks (0.5 at 9.5) and stays at 1 until 13.5. It
        // then falls over 3 ticks to 0 at 16.5. At exactly 8.5 it is 0, and the check below
        // returns without drawing.
        float fade = elapsed < 10.5f ? (elapsed - 8.5f) / 2f
                : 1f - Mth.m_14036_((elapsed - 13.5f) / 3f, 0f, 1f);
        if (fade <= 0.02f) return;
        // The vertices written into this buffer by lightningQuad carry only position and colour.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        // 以实体 id 与年龄为种子，同一 tick 内形状稳定
        RandomSource rnd = RandomSource.m_216335_(entity.m_19879_() * 997L + entity.f_19797_ * 31L);
        // The current pose is the entity's render origin, so every bolt coordinate below is in
        // blocks relative to the entity's feet.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Subtracting the entity position from the camera position puts the camera in the same
        // entity-relative space, which lightningQuad needs to turn each strip toward the viewer.
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(entity.m_20182_());
        // 主干终点
        float endX = 0.1f;
        float endY = 2.9f;
        float endZ = 0.16f;
        // The main trunk runs in 10 segments from 17 blocks up to just above the head (y 2.9),
        // with jitter 0.85 and width 1.5. Each segment is about 1.41 blocks tall.
        boltBend(consumer, m, cam, rnd, 0f, 17f, 0f, endX, endY, endZ, 10, 0.85f, 1.5f, fade);
        // 分支
        boltBend(consumer, m, cam, rnd, 0.2f, 11.5f, 0.1f, 2.1f, 7.0f, 1.3f, 4, 0.45f, 0.8f, fade * 0.7f);
        // Both side branches draw from the same seeded random stream after the trunk, so their
        // shapes depend on how many numbers the trunk consumed. Each uses 4 segments, jitter 0.45,
        // width 0.8 and 70% of the fade.
        boltBend(consumer, m, cam, rnd, -0.1f, 9f, 0f, -1.8f, 5.2f, -1.1f, 4, 0.45f, 0.8f, fade * 0.7f);
    }

    /** 分段折线闪电：中间节点水平随机抖动，每段绘外层与细芯。 */
    private static void boltBend(VertexConsumer consumer, Matrix4f m, Vec3 cam, RandomSource rnd,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 int segments, float jitter, float width, float alpha) {
        // Walks from the start point to the end point in equal steps of k = i/segments, lerping
        // each axis. The previous node is carried in px/py/pz, so consecutive strips share
        // endpoints and the bolt has no gaps.
        float px = x0, py = y0, pz = z0;
        for (int i = 1; i <= segments; i++) {
            float k = i / (float) segments;
            float nx = Mth.m_14179_(k, x0, x1);
            float ny = Mth.m_14179_(k, y0, y1);
            float nz = Mth.m_14179_(k, z0, z1);
            // Only intermediate nodes are jittered, in X and Z, by up to ±jitter/2. The last node
            // lands exactly on the end point, so the bolt reaches its target.
            if (i < segments) {
                nx += (rnd.m_188501_() - 0.5f) * jitter;
                nz += (rnd.m_188501_() - 0.5f) * jitter;
            }
            // Each segment gets two strips along the same line: a dark red outer band at full
            // width and a pale core at 35% of that width, both at the same alpha.
            lightningQuad(consumer, m, cam, px, py, pz, nx, ny, nz, width, alpha, false);
            lightningQuad(consumer, m, cam, px, py, pz, nx, ny, nz, width * 0.35f, alpha, true);
            // The new node becomes the start of the next segment.
            px = nx; py = ny; pz = nz;
        }
    }

    /** 单段闪电带：朝向相机的面片。 */
    private static void lightningQuad(VertexConsumer consumer, Matrix4f m, Vec3 cam,
                                      float x0, float y0, float z0, float x1, float y1, float z1,
                                      float width, float alpha, boolean core) {
        // Builds one camera-facing strip from (x0, y0, z0) to (x1, y1, z1). Segments shorter than
        // 1e-4 are skipped because their direction cannot be normalised.
        Vec3 dir = new Vec3(x1 - x0, y1 - y0, z1 - z0);
        double len = dir.m_82553_();
        if (len < 1.0E-4) return;
        dir = dir.m_82490_(1.0 / len);
        // The view vector is taken from the segment's midpoint. If the camera sits on that
        // midpoint there is no facing direction, and nothing is drawn.
        Vec3 mid = new Vec3((x0 + x1) * 0.5, (y0 + y1) * 0.5, (z0 + z1) * 0.5);
        Vec3 toCam = cam.m_82546_(mid);
        if (toCam.m_82556_() < 1.0E-6) return;
        toCam = toCam.m_82541_();
        // side is perpendicular to both the segment and the view direction, so moving the ends by
        // ±side widens the strip across the screen. It is scaled to half the width so that the
        // strip's total width equals width.
        Vec3 side = dir.m_82537_(toCam).m_82541_().m_82490_(width * 0.5);
        // 外层深红，内芯偏白
        float r = core ? 1.0f : 0.92f, g = core ? 0.62f : 0.05f, b = core ? 0.62f : 0.05f;
        // Alpha is clamped because callers multiply fades, and the branch alpha is already reduced
        // to 70%.
        float a = Mth.m_14036_(alpha, 0f, 1f);
        // The vertex order start+side, start−side, end−side, end+side walks around the rectangle's
        // edge, so the four vertices form one quad that is not twisted.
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
        // gap counts ticks since the surge began (LAUGH tick 160). grow reaches 1 at 5 ticks. fade
        // stays at 1 until 20 ticks and reaches 0 at 24. Once their product is at or below 0.02,
        // nothing is built.
        float grow = Mth.m_14036_(gap / 5f, 0f, 1f);
        float fade = 1f - Mth.m_14036_((gap - 20f) / 4f, 0f, 1f);
        if (grow * fade <= 0.02f) return;
        // This uses a plain position-colour buffer rather than the see-through one, with the same
        // entity-relative camera as the lightning so energyQuad can face each strip.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(entity.m_20182_());
        poseStack.m_85836_();
        // Raised 0.06 so the rings sit above the magic circle, which is drawn at 0.03.
        poseStack.m_85837_(0.0, 0.06, 0.0);
        // A single matrix serves every ring and bar, because all of them are in the same lifted,
        // entity-relative space.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // 扩散环
        for (int i = 0; i < 3; i++) {
            // Each ring's phase k cycles 0..1 every 1/0.075 ≈ 13.3 ticks, and the three rings are
            // a third of a cycle apart. As k rises the radius grows from 0.65 to 3.55 and the
            // height from 0.04 to 0.34, while alpha falls with (1 − k)². Example: gap 10 gives
            // ring 0 a k of 0.75, radius 2.825 and alpha 0.0625·0.62 ≈ 0.039 before grow and fade
            // are applied.
            float k = (gap * 0.075f + i / 3f) % 1f;
            float r = 0.65f + 2.9f * k;
            float alpha = (1f - k) * (1f - k) * 0.62f * grow * fade;
            if (alpha > 0.02f) {
                // Each ring is an outer band 0.14 wide and a core 0.06 wide set 0.02 higher, both
                // at the same alpha.
                energyRing(consumer, m, cam, r, 0.04f + 0.3f * k, 0.14f, alpha, false);
                energyRing(consumer, m, cam, r, 0.06f + 0.3f * k, 0.06f, alpha, true);
            }
        }
        // 环绕能量柱
        float spin = ageInTicks * 2.1f;
        // Eight bars stand 45 degrees apart, and the whole ring turns 2.1 degrees per tick. Each
        // bar's radius breathes between 0.69 and 0.95, and its height between 1.35 and 2.8, with
        // per-bar phase offsets so the bars do not move in step.
        for (int i = 0; i < 8; i++) {
            double ang = Math.toRadians(spin + i * 45.0);
            float rr = 0.82f + 0.13f * Mth.m_14031_(ageInTicks * 1.7f + i);
            float x = (float) Math.cos(ang) * rr;
            float z = (float) Math.sin(ang) * rr;
            float h = 1.35f + 1.45f * Mth.m_14154_(Mth.m_14031_(ageInTicks * 0.95f + i * 1.31f));
            float alpha = 0.55f * grow * fade;
            // Heights are scaled by rr/0.82, so a bar that has moved outward also grows taller.
            // The core bar is 80% of the outer bar's height and 0.06 wide.
            energyBar(consumer, m, cam, x, z, h * rr / 0.82f, 0.16f, alpha, false);
            energyBar(consumer, m, cam, x, z, h * 0.8f * rr / 0.82f, 0.06f, alpha, true);
        }
        // Pops the 0.06 lift.
        poseStack.m_85849_();
    }

    // ==================== 笑声阶段闪现分身 ====================

    /** 分身参数个数：x、z、yaw、纵向缩放、横向缩放、倾斜、是否白色、alpha、姿态。 */
    private static final int FLASH_PARAM_SIZE = 9;
    // Scratch array for one slot's nine parameters. It is reused for every slot and by both loops
    // in renderLaughPhantoms, so each loop recomputes a slot before reading it.
    private final float[] laughFlashScratch = new float[FLASH_PARAM_SIZE];

    // Delegates to the entity's mixing function, so the renderer and the entity derive identical
    // numbers from identical seeds.
    private static long mix64(long z) { return BlinkBerserker.flashMix64(z); }

    // Deterministic per (seed, salt): the same pair gives the same value on every frame, which
    // keeps clones steady between frames within one tick.
    private static float flashRand(long seed, long salt) { return BlinkBerserker.flashRand(seed, salt); }

    /** 计算第 j 个闪现分身的参数并写入 out。 */
    private static void laughFlashParams(long gSeed, long tSeed, int j, boolean parity, float[] out) {
        // Per-slot layout values come from gSeed, with salts spaced 8 apart for each j so the
        // slots draw independent values. tSeed supplies small per-tick jitter through two salts
        // per slot.
        float rAng = flashRand(gSeed, 2 + j * 8L);
        float rDst = flashRand(gSeed, 3 + j * 8L);
        float rPose = flashRand(gSeed, 4 + j * 8L);
        float rStretch = flashRand(gSeed, 6 + j * 8L);
        float rYaw = flashRand(gSeed, 7 + j * 8L);
        float rTilt = flashRand(gSeed, 8 + j * 8L);
        float jx = flashRand(tSeed, j * 2);
        float jz = flashRand(tSeed, j * 2 + 1);
        // Polar placement: a random angle around the body and a distance of 1.05 plus up to 1.95
        // blocks.
        float ang = rAng * (float) Math.PI * 2f;
        float dist = 1.05f + rDst * 1.95f;
        // The tSeed jitter adds up to ±0.08 blocks in X and Z and up to ±18 degrees of yaw. It
        // changes whenever tSeed does, while the base layout follows gSeed.
        out[0] = (float) Math.cos(ang) * dist + (jx - 0.5f) * 0.16f;            // x
        out[1] = (float) Math.sin(ang) * dist + (jz - 0.5f) * 0.16f;            // z
        out[2] = rYaw * 360f + (jx - 0.5f) * 36f;                                 // yaw + 抖动
        out[3] = 0.92f + rStretch * 0.38f;                                        // 纵向缩放 0.92..1.30
        // Width shrinks as height grows: a vertical stretch of 1.30 gives 1 − 0.30·0.45 = 0.865,
        // and 0.92 gives 1.036.
        out[4] = 1f - (out[3] - 1f) * 0.45f;                                     // 横向缩放 (拉得越高越窄)
        out[5] = (rTilt - 0.5f) * 26f;                                           // 倾斜 ±13°
        // The colour choice is delegated to the entity together with the parity flag, so the
        // renderer and the entity agree on which slots are white.
        out[6] = BlinkBerserker.flashSlotWhite(gSeed, tSeed, j, parity) ? 1.0f : 0.0f; // 1=白 0=黑
        // White clones are drawn slightly more transparent (0.78) than black ones (0.88).
        out[7] = out[6] > 0.5f ? 0.78f : 0.88f;                                  // alpha
        // The pose index is rPose·7 truncated; the min caps it at 6 in case the product reaches 7.
        out[8] = Math.min(6, (int) (rPose * 7f));                                 // 姿态 0..6
    }

    // Draws the LAUGH phase's flash clones. A plan from the entity decides, once per whole tick of
    // the phase, how many clones appear and which seeds they use. Each clone is the shared model
    // in one of seven emotion poses, painted black or white on a white texture. An optional echo
    // copies the body's own pose, and a second pass adds pillars and glows in the see-through
    // buffer.
    private void renderLaughPhantoms(BlinkBerserker entity, float partialTicks, float ageInTicks,
                                     PoseStack poseStack, MultiBufferSource bufferSource) {
        // Elapsed ticks in LAUGH are truncated to an int for the plan, so the plan stays constant
        // for a whole tick and the clones jump from tick to tick rather than drift.
        float el = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.LAUGH.duration;
        // The plan is keyed by the entity's laugh seed and the whole elapsed tick.
        BlinkBerserker.LaughFlashPlan fp = BlinkBerserker.laughFlashPlan(
                entity.laughUuidSeed(), (int) el);
        // A null plan means no flash on this tick, and nothing below is drawn.
        if (fp == null) return;
        float inten = fp.inten;
        long gSeed = fp.gSeed;
        long tSeed = fp.tSeed;
        int count = fp.count;
        boolean echo = fp.echo;
        boolean parity = fp.parity;

        // The model's parts are overwritten per clone. This runs after the main body has been
        // drawn, so the body's own pose is unaffected this frame; the next setupAnim rewrites the
        // parts.
        float[] p = laughFlashScratch;
        BerserkerModel model = m_7200_();
        // Hides the wings, eye part and blood tears, so clones show none of them.
        model.hideWingsForClone();                       // 分身不带翅膀
        // FLASH_WHITE_TEX is plain white, so the colour passed to the model render sets each
        // clone's colour.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(FLASH_WHITE_TEX));

        // --- 闪现分身：环绕本体、各自姿态，黑白两色 ---
        for (int j = 0; j < count; j++) {
            // Fills the shared scratch array with this slot's placement, stretch, tilt, colour and
            // pose index.
            laughFlashParams(gSeed, tSeed, j, parity, p);
            // The emotion pose is animated by ageInTicks, written into the shared pose scratch,
            // and pushed onto the parts.
            BerserkerModel.emotionPose((int) p[8], ageInTicks, phantomPoseScratch);
            model.applyFrom(phantomPoseScratch);
            poseStack.m_85836_();
            // Moves to the slot position with up to ±0.05 of vertical jitter. Turning by 180 − yaw
            // faces the model toward the slot's yaw, and then a tilt of up to ±13 degrees is
            // applied about Z.
            poseStack.m_85837_(p[0], (flashRand(tSeed, 30 + j) - 0.5f) * 0.1, p[1]);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - p[2]));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(p[5]));
            // Negative X and Y scale flips the model into world orientation, carrying the
            // per-clone width and height stretch. The −1.501 shift then puts the model's feet on
            // the ground.
            poseStack.m_85841_(-p[4], -p[3], p[4]);
            poseStack.m_252880_(0f, -1.501f, 0f);
            // Alpha rises with the plan's intensity: inten 0 gives 82% of the slot alpha and inten
            // 1 gives all of it.
            float a = p[7] * (0.82f + 0.18f * inten);
            boolean white = p[6] > 0.5f;
            // 15728880 is the same full-bright packed light as 0xF000F0. Black clones use a
            // near-zero tint (0.02, 0.02, 0.03) rather than exact black.
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    white ? 1.0f : 0.02f, white ? 1.0f : 0.02f, white ? 1.0f : 0.03f, a);
            // Pops this clone's transform before the next slot.
            poseStack.m_85849_();
        }
        // --- 本体回声：沿用本体姿态、略放大的残影 ---
        if (echo) {
            // The comparison binds tighter than ^, so this is (rand < 0.5) XOR parity; flipping
            // parity swaps the echo's colour.
            boolean white = flashRand(gSeed, 41) < 0.5f ^ parity;
            // Body yaw is interpolated between the last and current tick using the partial tick.
            float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
            // The echo uses the body's eased animPose, so it mirrors what the main model showed
            // this frame.
            model.applyFrom(entity.animPose);
            poseStack.m_85836_();
            // A small random offset from tSeed (±0.06 sideways, ±0.04 vertically) and up to ±8
            // degrees of yaw jitter make the echo shudder once per tick.
            poseStack.m_85837_((flashRand(tSeed, 50) - 0.5f) * 0.12, (flashRand(tSeed, 51) - 0.5f) * 0.08,
                    (flashRand(tSeed, 52) - 0.5f) * 0.12);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw + (flashRand(tSeed, 53) - 0.5f) * 16f));
            // The echo is scaled by 1.06 so it slightly encloses the body.
            poseStack.m_85841_(-1.06f, -1.06f, 1.06f);
            poseStack.m_252880_(0f, -1.501f, 0f);
            // The white echo is a bit more transparent (0.72) than the black one (0.85), and both
            // brighten with intensity.
            float a = (white ? 0.72f : 0.85f) * (0.8f + 0.2f * inten);
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    white ? 1.0f : 0.02f, white ? 1.0f : 0.02f, white ? 1.0f : 0.03f, a);
            // Pops the echo transform before the effect pass.
            poseStack.m_85849_();
        }
        // --- 每个分身处的竖直光柱与光晕 ---
        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        // The camera is taken relative to the entity's current, uninterpolated position, matching
        // the entity-local pose used for the pillars.
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82492_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        poseStack.m_85836_();
        // Lifted 0.05 so the pillar bases clear the ground.
        poseStack.m_85837_(0.0, 0.05, 0.0);
        Matrix4f fm = poseStack.m_85850_().m_252922_();
        // A cool white colour; the wide pillar uses half of it.
        float[] whiteCol = { 0.95f, 0.97f, 1.0f };
        for (int j = 0; j < count; j++) {
            // Recomputes the same slot parameters. With identical seeds and index this gives the
            // same position and stretch as the clone pass.
            laughFlashParams(gSeed, tSeed, j, parity, p);
            Vec3 a0 = new Vec3(p[0], 0.05, p[1]);
            // The pillar top rises with the clone's vertical stretch: 0.92 gives 2.0 blocks and
            // 1.30 gives 2.72.
            Vec3 a1 = new Vec3(p[0], 0.25 + 1.9 * p[3], p[1]); // 高度随分身纵向缩放
            // A wide faint band (0.34 wide, alpha 0.075·inten), a narrow brighter core (0.11 wide,
            // alpha 0.16·inten) and a glow at chest height 1.15.
            fxQuad(fx, fm, cam, a0, a1, 0.34f, dim(whiteCol, 0.5f), 0.075f * inten);
            fxQuad(fx, fm, cam, a0, a1, 0.11f, whiteCol, 0.16f * inten);
            fxGlow(fx, fm, cam, new Vec3(p[0], 1.15, p[1]), whiteCol, 0.13f * inten);
        }
        // The echo only gets a glow at head height, since it stands on the body itself.
        if (echo) fxGlow(fx, fm, cam, new Vec3(0.0, 1.62, 0.0), whiteCol, 0.11f * inten);
        // Pops the lifted effect pose.
        poseStack.m_85849_();
    }

    // ==================== 能量线原语 ====================

    /** 水平能量环，由 24 段组成。 */
    private static void energyRing(VertexConsumer consumer, Matrix4f m, Vec3 cam,
                                    float r, float y, float width, float alpha, boolean core) {
        // Splits the circle into 24 chords of 15 degrees each and draws each as a camera-facing
        // strip at height y. Neighbouring chords share endpoints, so the ring looks closed.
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
        // A vertical strip from 0.05 above the ground up to height h at (x, z).
        energyQuad(consumer, m, cam, x, 0.05f, z, x, h, z, width, alpha, core);
    }

    // The same camera-facing strip as lightningQuad, but with the crimson palette and an early
    // exit for alpha at or below 0.02, so faded rings and bars emit no vertices.
    private static void energyQuad(VertexConsumer consumer, Matrix4f m, Vec3 cam, float x0, float y0, float z0,
                                    float x1, float y1, float z1, float width, float alpha, boolean core) {
        Vec3 dir = new Vec3(x1 - x0, y1 - y0, z1 - z0);
        double len = dir.m_82553_();
        if (len < 1.0E-4 || alpha <= 0.02f) return;
        dir = dir.m_82490_(1.0 / len);
        Vec3 mid = new Vec3((x0 + x1) * 0.5, (y0 + y1) * 0.5, (z0 + z1) * 0.5);
        Vec3 toCam = cam.m_82546_(mid);
        if (toCam.m_82556_() < 1.0E-6) return;
        toCam = toCam.m_82541_();
        // Sideways half-width vector: the strip direction crossed with the unit view vector,
        // normalised and scaled to width/2.
        Vec3 side = dir.m_82537_(toCam).m_82541_().m_82490_(width * 0.5);
        // Outer strips are a dark crimson and core strips a bright pinkish red.
        float r = core ? 1.00f : 0.72f, g = core ? 0.34f : 0.03f, b = core ? 0.30f : 0.08f;
        float a = Mth.m_14036_(alpha, 0.0f, 1.0f);
        consumer.m_252986_(m, x0 + (float) side.f_82479_, y0 + (float) side.f_82480_, z0 + (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x0 - (float) side.f_82479_, y0 - (float) side.f_82480_, z0 - (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1 - (float) side.f_82479_, y1 - (float) side.f_82480_, z1 - (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1 + (float) side.f_82479_, y1 + (float) side.f_82480_, z1 + (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
    }

    // During CLAP, three red translucent copies of the full model circle the body. pop is the
    // product of a 10-tick rise at the start and a 10-tick sink before the end; at or below 0.01
    // nothing is drawn.
    private void renderTauntClones(BlinkBerserker entity, float partialTicks, float ageInTicks,
                                     PoseStack poseStack, MultiBufferSource bufferSource) {
        float prog = entity.phaseProgress(ageInTicks);
        float elapsed = prog * BlinkBerserker.Phase.CLAP.duration;
        float rise = smooth(Mth.m_14036_(elapsed / 10.0f, 0, 1));
        // sink starts 10 ticks before the phase's end and reaches 0 at the end. With a 40-tick
        // phase, for example, the clones sink from tick 30 to tick 40.
        float sink = 1 - smooth(Mth.m_14036_((elapsed - BlinkBerserker.Phase.CLAP.duration + 10.0f) / 10.0f, 0, 1));
        float pop = rise * sink;
        if (pop <= 0.01f) return;
        // Body yaw is interpolated with the partial tick; all three clones face this same
        // direction.
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);

        // Unlike the other clone passes, wings are not hidden here, and the parts keep the pose
        // left from drawing the main body this frame. The clones therefore copy the current
        // clapping pose.
        BerserkerModel model = m_7200_();
        // Drawn with the body texture and tinted red (1, 0.18, 0.18) below.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        for (int i = 0; i < 3; i++) {
            // The clones are 120 degrees apart and orbit at 0.55 radians per tick, at radius 1.35
            // blocks.
            float ang = ageInTicks * 0.55f + i * (float) Math.PI * 2f / 3f;
            float bob = 0.06f * Mth.m_14031_(ageInTicks * 0.45f + i * 2.1f);
            poseStack.m_85836_();
            // (pop − 1)·1.8 lowers each clone by 1.8 blocks at pop 0, so the clones rise out of
            // the ground and sink back into it. The bob is scaled by pop so it vanishes as they
            // sink.
            poseStack.m_85837_(Mth.m_14089_(ang) * 1.35f, (double) ((pop - 1.0f) * 1.8f) + bob * pop,
                    Mth.m_14031_(ang) * 1.35f);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
            // Flips the model into world orientation; the next translation puts the feet on the
            // ground.
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.501f, 0.0f);
            // Alpha is 0.42·pop, with a per-clone shimmer between 64% and 100%.
            float alpha = 0.42f * pop * (0.82f + 0.18f * Mth.m_14031_(ageInTicks * 0.9f + i * 2.6f));
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    1.0f, 0.18f, 0.18f, alpha);
            // Pops each clone's transform.
            poseStack.m_85849_();
        }
    }

    // Draws each pending strike effect stored on the entity. The first pass draws a tinted
    // full-model phantom at the effect's interpolated position. The second pass draws a pillar and
    // glow at the effect's origin and pillars at its current position. The first pass works in
    // entity-relative space; the second translates back to world coordinates.
    private void renderStrikePhantoms(BlinkBerserker entity, float partialTicks, float ageInTicks,
                                        PoseStack poseStack, MultiBufferSource bufferSource) {
        // With no pending strikes the buffers are not even requested.
        if (entity.phantomStrikes.isEmpty()) return;
        BerserkerModel model = m_7200_();
        // Clone-only visibility: no wings, eye part or tears on the phantoms.
        model.hideWingsForClone();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        // The entity position is interpolated with the partial tick. Subtracting it from phantom
        // world positions gives offsets in the entity-relative pose handed to this renderer.
        double ix = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        for (BlinkBerserker.StrikeFx fx : entity.phantomStrikes) {
            // life is the number of ticks since the effect was born; a negative landedTick means
            // it has not landed yet.
            float life = ageInTicks - fx.birthTick;
            boolean landed = fx.landedTick >= 0;
            // rise reaches 1 two ticks after birth. After landing, sink stays at 1 for four ticks
            // and drops to 0 six ticks after landing: at 5 ticks, (6 − 5)/2 = 0.5, and smoothstep
            // gives 0.5.
            float rise = smooth(Mth.m_14036_(life / 2.0f, 0, 1));
            float sink = 1.0f;
            if (landed) sink = smooth(Mth.m_14036_((6.0f - (ageInTicks - fx.landedTick)) / 2.0f, 0, 1));
            float pop = rise * sink;
            if (pop <= 0.02f) continue;

            // The phantom's own position is interpolated between its old and new positions with
            // the same partial tick.
            double px = Mth.m_14139_(partialTicks, fx.posOld.f_82479_, fx.pos.f_82479_);
            double py = Mth.m_14139_(partialTicks, fx.posOld.f_82480_, fx.pos.f_82480_);
            double pz = Mth.m_14139_(partialTicks, fx.posOld.f_82481_, fx.pos.f_82481_);

            // A landed phantom plays its attack style's pose over 6 ticks; an airborne one holds
            // its looping emotion pose.
            if (landed) {
                model.applyAttackPose(fx.style, Mth.m_14036_((ageInTicks - fx.landedTick) / 6.0f, 0, 1), ageInTicks);
            } else {
                BerserkerModel.emotionPose(fx.emotion, ageInTicks, phantomPoseScratch);
                model.applyFrom(phantomPoseScratch);
            }

            // floorMod keeps negative emotion ids inside the 7-entry table.
            float[] tint = STRIKE_PHANTOM_TINT[Math.floorMod(fx.emotion, STRIKE_PHANTOM_TINT.length)];
            poseStack.m_85836_();
            // The phantom starts 1.35 blocks low at birth and rises to its tracked position over
            // the first two ticks.
            poseStack.m_85837_(px - ix, py - iy + (rise - 1.0f) * 1.35f, pz - iz);
            // Faces the effect's stored yaw rather than the body's.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - fx.yawDeg));
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.501f, 0.0f);
            // Flicker ranges from 0.84 to 1.0, with a phase from birthTick so phantoms do not
            // pulse in sync. dim also caps each channel at 1. Example: the tint {0.6525, 1.2325,
            // 3.19} times 0.92 gives {0.60, 1, 1}.
            float flicker = 0.92f + 0.08f * Mth.m_14031_(ageInTicks * 1.6f + fx.birthTick * 2.3f);
            float[] c = dim(tint, flicker);
            // Alpha is 0.95·pop, so a phantom is almost opaque once it has risen.
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, c[0], c[1], c[2], 0.95f * pop);
            // Pops each phantom's transform.
            poseStack.m_85849_();
        }

        // The second pass uses the see-through buffer. The pose is shifted by minus the entity
        // position, so coordinates below are world positions and the absolute camera position is
        // used as-is.
        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        poseStack.m_85836_();
        poseStack.m_85837_(-ix, -iy, -iz);
        Matrix4f fm = poseStack.m_85850_().m_252922_();
        for (BlinkBerserker.StrikeFx s : entity.phantomStrikes) {
            float life = ageInTicks - s.birthTick;
            float rise = smooth(Mth.m_14036_(life / 2.0f, 0, 1));
            // This pass adds a lifetime cap for phantoms that never land: their pop fades between
            // life 40 and 43. Landed ones use the same six-tick sink as the model pass.
            float pop = s.landedTick >= 0
                    ? rise * smooth(Mth.m_14036_((6.0f - (ageInTicks - s.landedTick)) / 2.0f, 0, 1))
                    : rise * Mth.m_14036_((43.0f - life) / 3.0f, 0, 1);
            if (pop <= 0.02f) continue;

            // gate is 1 at birth, falls linearly to 0.15 by about 6.8 ticks and stays there, and
            // is multiplied by pop. It dims the origin marker after the first burst.
            float gate = Mth.m_14036_(1.0f - life / 8.0f, 0.15f, 1.0f) * pop;
            // An origin pillar 1.7 tall plus a ground glow, coloured with channels above 1 in red.
            // fxQuad clamps each channel, so they draw as a saturated red.
            fxQuad(fx, fm, cam, s.origin.m_82520_(0, 0.03, 0),
                    new Vec3(s.origin.f_82479_, s.origin.f_82480_ + 1.7, s.origin.f_82481_), 0.34f,
                    new float[]{1.10f, 0.10f, 0.14f}, 0.22f * gate);

            fxGlow(fx, fm, cam, new Vec3(s.origin.f_82479_, s.origin.f_82480_ + 0.06, s.origin.f_82481_),
                    new float[]{1.70f, 0.14f, 0.20f}, 0.50f * gate);

            double px = Mth.m_14139_(partialTicks, s.posOld.f_82479_, s.pos.f_82479_);
            double py = Mth.m_14139_(partialTicks, s.posOld.f_82480_, s.pos.f_82480_);
            double pz = Mth.m_14139_(partialTicks, s.posOld.f_82481_, s.pos.f_82481_);
            // The current interpolated position anchors the traveling pillar above the phantom.
            Vec3 p = new Vec3(px, py, pz);
            float[] tint = STRIKE_PHANTOM_TINT[Math.floorMod(s.emotion, STRIKE_PHANTOM_TINT.length)];
            // Landed phantoms pulse faster (1.1 rad per tick) than airborne ones (0.5).
            float pulse = 0.9f + 0.16f * Mth.m_14031_(ageInTicks * (s.landedTick >= 0 ? 1.1f : 0.5f) + s.birthTick);
            // The pillar top wobbles ±0.10 around 2.15 above the phantom's feet.
            float top = (float) (p.f_82480_ + 2.15 + 0.10 * Mth.m_14031_(ageInTicks * 0.4f + s.birthTick));
            // A wide band at 40% colour sits under a narrower full-colour core that is slightly
            // shorter at both ends.
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.05, 0), new Vec3(p.f_82479_, top, p.f_82481_), 0.66f,
                    dim(tint, 0.4f), 0.24f * pop * pulse);
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.10, 0), new Vec3(p.f_82479_, top - 0.08, p.f_82481_), 0.34f,
                    tint, 0.4f * pop * pulse);
        }
        // Pops the world-space shift.
        poseStack.m_85849_();
    }

    // Seven colours, one per emotion pose index, with several channels above 1. Every draw path
    // passes them through dim or fxQuad's channel clamp, so the final output never exceeds 1. The
    // overflow only shows after multiplying by a factor below 1: dim with 0.4 turns 2.20 into 0.88
    // rather than 0.40.
    private static final float[][] PHANTOM_TINT = {
            {0.45f, 0.85f, 2.20f},
            {0.16f, 0.38f, 2.30f},
            {2.35f, 0.14f, 0.28f},
            {1.10f, 1.80f, 2.10f},
            {0.14f, 1.70f, 2.25f},
            {2.30f, 1.55f, 0.16f},
            {1.45f, 0.28f, 2.30f},
    };

    // Strike phantoms use the same palette scaled by 1.45, built once at class initialisation.
    // PHANTOM_TINT is declared above, so it is already set when this initialiser runs.
    private static final float[][] STRIKE_PHANTOM_TINT = deepenStrikeTint();

    // Copies each row rather than sharing it, so the two tables stay independent.
    private static float[][] deepenStrikeTint() {
        float[][] out = new float[PHANTOM_TINT.length][];
        for (int i = 0; i < out.length; i++) {
            out[i] = new float[]{PHANTOM_TINT[i][0] * 1.45f, PHANTOM_TINT[i][1] * 1.45f, PHANTOM_TINT[i][2] * 1.45f};
        }
        return out;
    }

    // Additive blend with depth test forced to always pass, so the effects show through terrain.
    private static final RenderType FX_SEE_THROUGH = new RenderType("blink_berserker_see_through",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256 * 1024, false, false,
            () -> {
                // Setup: additive blending (source alpha, one), so overlapping strips brighten
                // each other. The depth test is on with function 519 (GL_ALWAYS), so fragments
                // pass regardless of terrain. Depth writes are off so the effects hide nothing
                // drawn after them, and culling is off so strips show from both sides whatever
                // their winding.
                RenderSystem.setShader(GameRenderer::m_172811_);
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                RenderSystem.enableDepthTest();
                RenderSystem.depthFunc(519);
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
            },
            () -> {
                // Teardown restores depth writes, the 515 (GL_LEQUAL) depth function, culling and
                // the default blending. Any extra state added to the setup has to be undone here
                // as well, or it carries into later render types.
                RenderSystem.depthMask(true);
                RenderSystem.depthFunc(515);
                RenderSystem.enableCull();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableBlend();
            }) {};

    // Draws one coloured phantom per performance slot the entity reports as synced. Each sits at
    // performPhantomPos and turns toward the cage centre while spinning, and a second pass adds
    // pillars. The entity's performPhantomBirth array and performSlotsSeen counter are written
    // here, so birth times are client-side state recorded at render time.
    private void renderPerformPhantoms(BlinkBerserker entity, float partialTicks,
                                         PoseStack poseStack, MultiBufferSource bufferSource) {
        int slots = entity.performSlotsSynced();
        int chargeSlot = entity.performChargeSlot();
        BlockPos center = entity.performCageCenter();
        // With no slots or no cage centre nothing is drawn, and the birth bookkeeping is left
        // unchanged.
        if (slots <= 0 || center == null) return;
        // Allocated lazily with seven entries, so slot indices are expected to stay below seven.
        if (entity.performPhantomBirth == null) entity.performPhantomBirth = new float[7];
        // Only slots that newly appear get a birth tick; existing ones keep theirs, so each
        // phantom fades in once.
        if (slots > entity.performSlotsSeen) {
            for (int i = entity.performSlotsSeen; i < slots; i++) entity.performPhantomBirth[i] = entity.f_19797_;
        }
        // Stored even when the slot count shrinks, so a slot that disappears and later returns
        // gets a fresh birth tick.
        entity.performSlotsSeen = slots;

        BerserkerModel model = m_7200_();
        model.hideWingsForClone();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        double ix = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        // A per-entity seed from the two UUID halves. performPoseForSlot turns it into a stable
        // pose for each slot, and both passes get the same result.
        long uuidSeed = entity.m_20148_().getMostSignificantBits() ^ entity.m_20148_().getLeastSignificantBits();
        for (int i = 0; i < slots; i++) {
            int pose = BlinkBerserker.performPoseForSlot(i, uuidSeed);
            Vec3 p = entity.performPhantomPos(i);
            // age is the number of fractional ticks since birth. rise reaches 1 at 10 ticks, and
            // below 0.02 the slot is skipped.
            float age = entity.f_19797_ + partialTicks - entity.performPhantomBirth[i];
            float rise = smooth(Mth.m_14036_(age / 10.0f, 0, 1));
            if (rise <= 0.02f) continue;
            // Vector from the phantom to the centre of the cage block. It becomes a yaw in degrees
            // facing the centre, plus a spin of 0.9 degrees per tick and 47.3 degrees per slot so
            // neighbours stay out of phase.
            double dx = center.m_123341_() + 0.5 - p.f_82479_;
            double dz = center.m_123343_() + 0.5 - p.f_82481_;
            float yaw = (float) Math.toDegrees(Mth.m_14136_(-dx, dz))
                    + ((entity.f_19797_ + partialTicks) * 0.9f + i * 47.3f);
            // The emotion pose uses fractional age so the limbs animate smoothly.
            BerserkerModel.emotionPose(pose, entity.f_19797_ + partialTicks, phantomPoseScratch);
            model.applyFrom(phantomPoseScratch);
            float[] tint = PHANTOM_TINT[Math.floorMod(pose, PHANTOM_TINT.length)];
            // Only the slot matching performChargeSlot counts as charging; a charge slot outside
            // 0..slots−1 marks none.
            boolean charging = i == chargeSlot;
            // The charging slot brightens to 1.04–1.40 times its tint, pulsing at 0.9 rad per
            // tick; the others breathe slowly between 0.72 and 1.0. dim caps the channels at 1.
            float breathe = charging ? 1.22f + 0.18f * Mth.m_14031_(entity.f_19797_ * 0.9f + i * 1.7f)
                                     : 0.86f + 0.14f * Mth.m_14031_(entity.f_19797_ * 0.24f + i * 1.7f);
            poseStack.m_85836_();
            // Each phantom starts 1.8 blocks below its slot and rises as rise goes to 1.
            poseStack.m_85837_(p.f_82479_ - ix, p.f_82480_ - iy + (rise - 1.0f) * 1.8f, p.f_82481_ - iz);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.501f, 0.0f);
            float[] c = dim(tint, breathe);
            // The charging phantom is nearly opaque (0.93) and the others are at 0.72, both scaled
            // by rise.
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    c[0], c[1], c[2], (charging ? 0.93f : 0.72f) * rise);
            poseStack.m_85849_();
        }

        // The second pass works in world space, like renderStrikePhantoms, and recomputes pose and
        // rise with the same formulas as the first.
        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        poseStack.m_85836_();
        poseStack.m_85837_(-ix, -iy, -iz);
        Matrix4f fm = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < slots; i++) {
            int pose = BlinkBerserker.performPoseForSlot(i, uuidSeed);
            Vec3 p = entity.performPhantomPos(i);
            float age = entity.f_19797_ + partialTicks - entity.performPhantomBirth[i];
            float rise = smooth(Mth.m_14036_(age / 10.0f, 0, 1));
            if (rise <= 0.02f) continue;
            float[] tint = PHANTOM_TINT[Math.floorMod(pose, PHANTOM_TINT.length)];
            boolean charging = i == chargeSlot;
            // Pulse is 0.82 ± 0.18 for idle slots and 0.94 ± 0.22 for the charging slot, at
            // different speeds. base caps rise·pulse at 1.
            float pulse = (charging ? 0.94f : 0.82f)
                    + (charging ? 0.22f : 0.18f) * Mth.m_14031_(entity.f_19797_ * (charging ? 0.7f : 0.28f) + i * 2.1f);
            float base = Math.min(1.0f, rise * pulse);

            // The pillar top wobbles around 2.15 above the phantom. Charging slots get wider and
            // brighter bands.
            float top = (float) (p.f_82480_ + 2.15 + 0.10 * Mth.m_14031_(entity.f_19797_ * 0.14f + i));
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.05, 0), new Vec3(p.f_82479_, top, p.f_82481_),
                    charging ? 0.86f : 0.58f, dim(tint, 0.4f), (charging ? 0.28f : 0.17f) * base);
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.10, 0), new Vec3(p.f_82479_, top - 0.08, p.f_82481_),
                    charging ? 0.32f : 0.22f, tint, (charging ? 0.45f : 0.28f) * base);

        }
        // Pops the world-space shift.
        poseStack.m_85849_();
    }

    // Draws each queued laser. entity.performBeams is iterated here, and expired beams are removed
    // from it during rendering, so this render pass also trims the entity's queue.
    private void renderPerformLasers(BlinkBerserker entity, float partialTicks,
                                       PoseStack poseStack, MultiBufferSource bufferSource) {
        ArrayDeque<BlinkBerserker.PerformBeam> beams = entity.performBeams;
        if (beams.isEmpty()) return;
        double ix = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        // A beam lives 30 ticks: 6 of travel, 20 held, and 4 more before removal.
        int travel = 6;
        int life = travel + 20 + 4;
        poseStack.m_85836_();
        // Shifts back by the interpolated entity position, so beam endpoints below are world
        // coordinates.
        poseStack.m_85837_(-ix, -iy, -iz);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Iterator<BlinkBerserker.PerformBeam> it = beams.iterator();
        while (it.hasNext()) {
            BlinkBerserker.PerformBeam beam = it.next();
            float age = entity.f_19797_ + partialTicks - beam.startTick;
            // Beams with a negative age (a start in the future) or older than life are removed
            // immediately.
            if (age < 0 || age > life) { it.remove(); continue; }
            // The emitter is the beam's slot phantom, 1.35 blocks up; a negative slot falls back
            // to slot 0.
            Vec3 from = entity.performPhantomPos(Math.max(0, beam.slot)).m_82520_(0.0, 1.35, 0.0);
            Vec3 lock = new Vec3(beam.lockX, beam.lockY, beam.lockZ);
            Vec3 dir = lock.m_82546_(from);
            double len = dir.m_82553_();
            // The beam colour comes from the colour table, looked up by the beam's colour index.
            float[] rgb = LightWaveColors.rgb(beam.color);
            // Travel: the tip lerps from the emitter to the lock point over 6 ticks, with a
            // pulsing orb at the tip. At age 3, for example, the tip is halfway.
            if (age <= travel) {
                Vec3 end = from.m_165921_(lock, age / travel);
                fxBeam(fx, m, cam, from, end, rgb, 0.15f, 0.85f);
                fxOrb(fx, m, cam, end, rgb, 0.30f + 0.06f * Mth.m_14031_(age * 2.2f), 0.95f);
            } else {
                // Held: the beam extends 6 blocks past the lock point along its direction. If
                // emitter and lock coincide, the end stays at the lock point instead of dividing
                // by zero.
                Vec3 end = len < 1.0E-4 ? lock : lock.m_82549_(dir.m_82490_(6.0 / len));
                float held = age - travel;
                // Width is 1.9 times larger for the first 1.5 of every 4 held ticks, which gives a
                // strobe.
                float pulse = (held % 4.0f < 1.5f) ? 1.9f : 1.0f;
                // fade is 1 until 16 held ticks and reaches 0 at 20; held 18 gives clamp(2, 0,
                // 4)/4 = 0.5. Between held 20 and the end of life the beam stays in the queue but
                // draws nothing.
                float fade = Mth.m_14036_(20.0f - held, 0.0f, 4.0f) / 4.0f;
                float flick = 0.86f + 0.14f * Mth.m_14031_(age * 4.7f);
                fxBeam(fx, m, cam, from, end, rgb, 0.12f * pulse, 0.85f * fade * flick);
                // A glow marks the lock point with the same fade.
                fxGlow(fx, m, cam, lock, rgb, fade * 0.9f);
            }
        }
        // Pops the world-space shift.
        poseStack.m_85849_();
    }
    // Fixed bubble lines. Each is a literal with colour and style applied once at class load and
    // then reused every frame.
    private static final Component QUESTION_MARK = Component.m_237113_("?")
            .m_130944_(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.BOLD});
    private static final Component SMILEY = Component.m_237113_(":D")
            .m_130944_(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD});
    private static final Component PERFORM_LINE = Component.m_237113_("\u8868\u6f14\u65f6\u523b")
            .m_130944_(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD});
    private static final Component GOODBYE_LINE = Component.m_237113_("\u518d\u89c1\u5566\uff5e")
            .m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.BOLD});
    private static final Component SCARE_LINE = Component.m_237113_("\u6015\u4e86\u5427\uff01")
            .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD});
    private static final Component ZZZ_LINE = Component.m_237113_("Zzz\u2026")
            .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC});
    private static final Component SORRY_LINE = Component.m_237113_("\u62b1\u6b49\u62b1\u6b49")
            .m_130944_(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.BOLD});
    private static final Component FORGOT_LINE = Component.m_237113_("\u5fd8\u4e86\u4f60\u4e86")
            .m_130944_(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD});
    // This line also sets an explicit RGB colour through its style.
    private static final Component COPY_LINE = Component.m_237113_("\u590d\u5236\uff01")
            .m_130944_(new ChatFormatting[]{ChatFormatting.WHITE, ChatFormatting.BOLD})
            .m_130938_(style -> style.m_178520_(15921906));
    // Item stacks used only as icons. The first two are chosen by weapon() in the sword reveal;
    // the third is drawn by the drink reveal.
    private static final ItemStack STONE_SWORD_ICON = new ItemStack(Items.f_42425_);
    private static final ItemStack IRON_SWORD_ICON = new ItemStack(Items.f_42383_);
    private static final ItemStack DRINK_ICON = new ItemStack(Items.f_42787_);
    // A single tilde drawn as the thought dot before the bottle appears.
    private static final Component BUBBLE_DOT = Component.m_237113_("~").m_130940_(ChatFormatting.LIGHT_PURPLE);

    // Item renderer from the provider context, used to draw the reveal icons.
    private final ItemRenderer itemRenderer;

    /** Glowing orb: vertical + horizontal layered cards (cheap crossed sprites). */
    private static void fxOrb(VertexConsumer vc, Matrix4f m, Vec3 cam,
                              Vec3 c, float[] rgb, float r, float a) {
        // outer halo
        fxQuad(vc, m, cam, c.m_82520_(0.0, -r, 0.0), c.m_82520_(0.0, r, 0.0), r * 2.6F, dim(rgb, 0.45F), a * 0.35F);
        // The halo is a vertical and a horizontal card crossing at the centre, 2.6r wide, at 45%
        // colour and 35% alpha.
        fxQuad(vc, m, cam, c.m_82520_(-r, 0.0, 0.0), c.m_82520_(r, 0.0, 0.0), r * 2.6F, dim(rgb, 0.45F), a * 0.35F);
        // core
        fxQuad(vc, m, cam, c.m_82520_(0.0, -r * 0.6, 0.0), c.m_82520_(0.0, r * 0.6, 0.0), r * 1.6F, rgb, a * 0.9F);
        // The core cards are 1.6r wide and span 0.6r each way, at full colour and 90% alpha.
        fxQuad(vc, m, cam, c.m_82520_(-r * 0.6, 0.0, 0.0), c.m_82520_(r * 0.6, 0.0, 0.0), r * 1.6F, rgb, a * 0.9F);
    }

    /** Beam as layered camera-facing ribbons: dim halo, colored body, bright core. */
    private static void fxBeam(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b,
                               float[] c, float width, float a0) {
        // Three strips along the same line: a halo 3× wide at 45% colour and 35% alpha, the body
        // at the given colour, and a core 0.4× wide. The core is whitened by adding 0.55 to each
        // channel (capped at 1), and its alpha is 1.25× capped at 1.
        float[] halo = dim(c, 0.45F);
        float[] core = new float[]{Math.min(1.0F, c[0] + 0.55F),
                Math.min(1.0F, c[1] + 0.55F), Math.min(1.0F, c[2] + 0.55F)};
        fxQuad(vc, m, cam, a, b, width * 3.0F, halo, a0 * 0.35F);
        fxQuad(vc, m, cam, a, b, width, c, a0);
        fxQuad(vc, m, cam, a, b, width * 0.4F, core, Math.min(1.0F, a0 * 1.25F));
    }

    /** Small glow (tiny cross quads at a point). */
    private static void fxGlow(VertexConsumer vc, Matrix4f m, Vec3 cam,
                               Vec3 c, float[] rgb, float a) {
        // Skips nearly invisible glows. The two cards are each 0.8 long and 0.26 wide, at 80% and
        // 60% of the alpha.
        if (a <= 0.01F) return;
        fxQuad(vc, m, cam, c.m_82520_(0.0, -0.4, 0.0), c.m_82520_(0.0, 0.4, 0.0), 0.26F, rgb, a * 0.8F);
        fxQuad(vc, m, cam, c.m_82520_(-0.4, 0.0, 0.0), c.m_82520_(0.4, 0.0, 0.0), 0.26F, rgb, a * 0.6F);
    }

    /** Quad spanning a to b, widened sideways so it faces the camera. */
    private static void fxQuad(VertexConsumer vc, Matrix4f m, Vec3 cam,
                               Vec3 a, Vec3 b, float size, float[] c, float a0) {
        // The tests are written as negated comparisons, so a NaN alpha also fails and returns.
        if (size <= 0 || !(a0 > 0.01f)) return;
        double ax = a.f_82479_, ay = a.f_82480_, az = a.f_82481_;
        double bx = b.f_82479_, by = b.f_82480_, bz = b.f_82481_;
        double dx = bx - ax, dy = by - ay, dz = bz - az;
        // Unit direction from a to b. The !(len > 1e-4) form also rejects NaN coordinates.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (!(len > 1.0e-4)) return;
        dx /= len; dy /= len; dz /= len;
        // View vector from the segment's midpoint to the camera, normalised. A camera at the
        // midpoint gives no facing, and the quad is skipped.
        double vx = cam.f_82479_ - (ax + bx) * 0.5, vy = cam.f_82480_ - (ay + by) * 0.5, vz = cam.f_82481_ - (az + bz) * 0.5;
        double vl = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (!(vl > 1.0e-4)) return;
        vx /= vl; vy /= vl; vz /= vl;
        // side vector = direction x view
        double sx = dy * vz - dz * vy, sy = dz * vx - dx * vz, sz = dx * vy - dy * vx;
        // If the segment points straight at the camera the cross product vanishes and there is no
        // sideways direction, so the quad is skipped instead of dividing by zero.
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (!(sl > 1.0e-4)) return;
        // Scaling by size/2/sl normalises and sets the half-width in one step, so the strip is
        // exactly size wide.
        double k = size * 0.5 / sl;
        sx *= k; sy *= k; sz *= k;
        // Corners a+s, a−s, b−s, b+s are ordered around the rectangle.
        float x0 = (float) (ax + sx), y0 = (float) (ay + sy), z0 = (float) (az + sz);
        float x1 = (float) (ax - sx), y1 = (float) (ay - sy), z1 = (float) (az - sz);
        float x2 = (float) (bx - sx), y2 = (float) (by - sy), z2 = (float) (bz - sz);
        float x3 = (float) (bx + sx), y3 = (float) (by + sy), z3 = (float) (bz + sz);
        // Channels are clamped to 0..1; a null array or a missing entry reads as white.
        float r = channel(c, 0);
        float g = channel(c, 1);
        float bb = channel(c, 2);
        // Alpha is clamped separately because callers pass products of fades and pulses.
        float aa = Mth.m_14036_(a0, 0.0f, 1.0f);
        vc.m_252986_(m, x0, y0, z0).m_85950_(r, g, bb, aa).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_85950_(r, g, bb, aa).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_85950_(r, g, bb, aa).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_85950_(r, g, bb, aa).m_5752_();
    }

    /** 0-1 color channel lookup; missing entries read as 1. */
    private static float channel(float[] color, int idx) {
        if (color == null || idx < 0 || idx >= color.length) return 1.0f;
        return Mth.m_14036_(color[idx], 0.0f, 1.0f);
    }

    // Scales each of the first three channels by k and caps the result at 1. There is no lower
    // clamp, and the input needs at least three entries. Example: {2.2, 0.85, 0.45} with k 0.4
    // gives {0.88, 0.34, 0.18}.
    private static float[] dim(float[] c, float k) {
        return new float[]{Math.min(1.0F, c[0] * k), Math.min(1.0F, c[1] * k), Math.min(1.0F, c[2] * k)};
    }

    // ---- Bubble rendering (falls back to the nametag for NONE) ----

    @Override
    protected boolean m_6512_(BlinkBerserker entity) {
        // While a bubble is active it is shown even without a custom name.
        if (entity.bubbleState() != BlinkBerserker.Bubble.NONE) {
            // A bubble is shown only within 32 blocks when m_20163_ holds and within 64 otherwise.
            // The distance is squared, so the cap is squared too.
            double distance = f_114476_.m_114471_(entity);
            float cap = entity.m_20163_() ? 32.0F : 64.0F;
            if (distance >= cap * cap) return false;
            Minecraft mc = Minecraft.m_91087_();
            // It is also hidden when m_20177_ is true for the local player, when this entity is
            // the camera entity, or when m_20160_ holds.
            return !entity.m_20177_(mc.f_91074_) && entity != mc.m_91288_()
                    && !entity.m_20160_();
        }
        // NONE falls back to the base name-tag rule.
        return super.m_6512_(entity);
    }

    // Replaces the name tag with the bubble for the entity's current bubble state. NONE draws the
    // ordinary name tag unchanged.
    @Override
    protected void m_7649_(BlinkBerserker entity, Component displayName, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
        BlinkBerserker.Bubble bubble = entity.bubbleState();
        if (bubble == BlinkBerserker.Bubble.NONE) {
            super.m_7649_(entity, displayName, poseStack, buffer, packedLight);
            return;
        }
        // Progress is read using the tick count plus the frame's partial tick, since this hook
        // receives no age.
        float partialTick = Minecraft.m_91087_().m_91296_();
        float progress = entity.phaseProgress(entity.f_19797_ + partialTick);
        switch (bubble) {
            // Each case supplies its own line and scale. The caller's pose is already at the
            // entity, and drawBubbleText adds the height offset.
            case QUESTION -> drawBubbleText(poseStack, buffer, packedLight, entity, QUESTION_MARK, 6.5F, progress);
            case SMILE -> drawBubbleText(poseStack, buffer, packedLight, entity, SMILEY, 6.0F, progress);
            case SWORD -> drawSwordReveal(entity, poseStack, buffer, packedLight, progress, partialTick);
            case DRINK -> drawDrinkReveal(entity, poseStack, buffer, packedLight, progress);
            case PERFORM -> {
                // late in PERFORM_SHOW the text is hidden
                if (entity.combatPhase() == BlinkBerserker.Phase.PERFORM_SHOW
                        && progress * BlinkBerserker.Phase.PERFORM_SHOW.duration > 80.0F) {
                    // During PERFORM_SHOW the line disappears after 80 ticks; the break leaves the
                    // switch, so nothing is drawn.
                    break;
                }
                // PERFORM_WAVE passes its progress, and any other phase with this bubble passes 1.
                drawBubbleText(poseStack, buffer, packedLight, entity, PERFORM_LINE, 4.4F,
                        entity.combatPhase() == BlinkBerserker.Phase.PERFORM_WAVE ? progress : 1.0F);
            }
            // Several lines pass progress times 3 or 3.2, clamped to 1, so that value reaches 1 at
            // about a third of the phase.
            case GOODBYE -> drawBubbleText(poseStack, buffer, packedLight, entity, GOODBYE_LINE, 4.8F,
                    Mth.m_14036_(progress * 3.2F, 0.0F, 1.0F));
            case SCARE -> drawBubbleText(poseStack, buffer, packedLight, entity, SCARE_LINE, 5.6F, progress);
            case ZZZ -> drawBubbleText(poseStack, buffer, packedLight, entity, ZZZ_LINE, 4.6F, 1.0F);
            case SORRY -> drawBubbleText(poseStack, buffer, packedLight, entity, SORRY_LINE, 5.0F,
                    Mth.m_14036_(progress * 3.0F, 0.0F, 1.0F));
            case FORGOT -> drawBubbleText(poseStack, buffer, packedLight, entity, FORGOT_LINE, 5.0F,
                    Mth.m_14036_(progress * 3.0F, 0.0F, 1.0F));
            case COPY -> drawBubbleText(poseStack, buffer, packedLight, entity, COPY_LINE, 5.2F,
                    Mth.m_14036_(progress * 3.0F, 0.0F, 1.0F));
            default -> {}
        }
    }

    /**
     * Draws text through the vanilla nametag path, scaled up; the offset keeps
     * the scaled text anchored just above the normal name height.
     */
    private void drawBubbleText(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                  BlinkBerserker entity, Component text, float scale, float progress) {
        // Places the scaled tag so it ends 0.2 above the normal name height. The base draws at
        // yOffset in the scaled space, which is scale·yOffset, so translating by (yOffset + 0.2) −
        // scale·yOffset lands it at yOffset + 0.2. Example: yOffset 2.3 and scale 6.5 give a
        // translation of −12.45, and the tag sits at 14.95 − 12.45 = 2.5.
        float yOffset = entity.m_278726_(); // vanilla name tag height
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, (yOffset + 0.2F) - scale * yOffset, 0.0);
        poseStack.m_85841_(scale, scale, scale);
        // The actual text drawing is delegated to the base name-tag method inside the scaled pose.
        super.m_7649_(entity, text, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** Sword icon grows above the head, cants and sinks down, shedding particles. */
    private void drawSwordReveal(BlinkBerserker entity, PoseStack poseStack, MultiBufferSource buffer,
                                   int packedLight, float progress, float partialTick) {
        // below 34%: shrinking question mark
        if (progress < 0.34F) {
            // The question mark shrinks from scale 6.5 to 1.2 along u², so it shrinks slowly at
            // first. It overlaps the sword from progress 0.18 to 0.34.
            float u = progress / 0.34F;
            float size = Mth.m_14179_(u * u, 6.5F, 1.2F);
            drawBubbleText(poseStack, buffer, packedLight, entity, QUESTION_MARK, size, progress);
        }
        // The sword appears at progress 0.18; t remaps 0.18..1 onto 0..1.
        if (progress < 0.18F) return;
        float t = Mth.m_14036_((progress - 0.18F) / 0.82F, 0.0F, 1.0F);
        // raiseP grows the icon over the first 45% of t, and pull cants and lowers it from t 0.42
        // to 1. The two overlap slightly so the motion does not stall.
        float raiseP = smooth(Mth.m_14036_(t / 0.45F, 0.0F, 1.0F));
        float pull = smooth(Mth.m_14036_((t - 0.42F) / 0.58F, 0.0F, 1.0F));

        float yOff = entity.m_278726_();
        poseStack.m_85836_();
        // The same anchor as drawBubbleText at scale 6.5, so the sword starts where the question
        // mark is.
        poseStack.m_85837_(0.0, (yOff + 0.2F) - 6.5F * yOff, 0.0);
        poseStack.m_85841_(6.5F, 6.5F, 6.5F);
        // The 0.85-block drop is divided by 6.5 because the pose is already scaled.
        double riseWorld = 0.85 * pull / 6.5;
        poseStack.m_85837_(0.0, -riseWorld, 0.0);
        // camera billboard
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-f_114476_.f_114358_.m_90590_()));
        // Camera yaw and then camera pitch turn the icon to face the viewer.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(f_114476_.f_114358_.m_90589_()));
        // 0.08461539 equals 0.55/6.5, so in world units the icon is 0.55 at full size and starts
        // at 35% of that.
        float swordSize = 0.08461539F * (0.35F + 0.65F * raiseP);
        poseStack.m_85841_(swordSize, swordSize, swordSize);
        // The cant goes from −28 to +18 degrees about Z as pull advances.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(pull, -28.0F, 18.0F)));
        poseStack.m_85837_(-0.5, -0.5, 0.0);
        ItemStack icon = entity.weapon() == BlinkBerserker.Weapon.IRON ? IRON_SWORD_ICON : STONE_SWORD_ICON;
        // Drawn full bright with the GUI display context, so it looks like an inventory icon.
        itemRenderer.m_269128_(icon,
                ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_, poseStack, buffer,
                entity.m_9236_(), 0);
        poseStack.m_85849_();

        // While the sword is moving, each rendered frame spawns two pairs of falling particles
        // around it through the client level, so the particle count grows with frame rate.
        if (t > 0.05F && t < 0.98F && entity.m_9236_() instanceof ClientLevel client) {
            // Particle height follows the icon: 2.55 above the feet minus the 0.85 drop scaled by
            // pull.
            float y = (float) entity.m_20186_() + 2.55F - 0.85F * pull;
            for (int i = 0; i < 2; i++) {
                double ox = (client.m_213780_().m_188500_() - 0.5) * 0.45;
                double oz = (client.m_213780_().m_188500_() - 0.5) * 0.45;
                client.m_7106_(ParticleTypes.f_123799_, entity.m_20185_() + ox,
                        y + (client.m_213780_().m_188500_() - 0.5) * 0.3,
                        entity.m_20189_() + oz, 0, -0.03, 0);
                client.m_7106_(ParticleTypes.f_123771_, entity.m_20185_() + ox,
                        y + (client.m_213780_().m_188500_() - 0.5) * 0.3,
                        entity.m_20189_() + oz, 0, -0.02, 0);
            }
        }
    }

    /** Smoothstep on 0-1. */
    private static float smooth(float v) {
        // Cubic 3v² − 2v³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends; 0.25
        // gives 0.15625. Inputs outside 0..1 are not clamped, so callers clamp first.
        return v * v * (3.0F - 2.0F * v);
    }

    /** Bottle comes down, tilts to drink with gulp pops, then goes back up. */
    private void drawDrinkReveal(BlinkBerserker entity, PoseStack poseStack, MultiBufferSource buffer,
                                   int packedLight, float progress) {
        // Elapsed ticks. Every threshold below is a tick of the DRINK phase and lines up with the
        // model's targetDrink timeline (gulps at 22/30/40/48, lowering from 51).
        float e = progress * BlinkBerserker.Phase.DRINK.duration; // elapsed ticks in the phase
        // The dot fades in over ticks 2.5–5 and out over 55–60; under 0.06 it is not drawn.
        float dotPlate = smooth(Mth.m_14036_((e - 2.5F) / 2.5F, 0.0F, 1.0F))
                * (1.0F - smooth(Mth.m_14036_((e - 55.0F) / 5.0F, 0.0F, 1.0F)));
        if (dotPlate > 0.06F) {
            // The dot's scale grows from 0.32 to 0.60 of 6.5 as it fades in.
            drawBubbleText(poseStack, buffer, packedLight, entity, BUBBLE_DOT, 6.5F * (0.32F + 0.28F * dotPlate), e);
        }
        // The bottle exists only from tick 7 to tick 60.5.
        if (e < 7.0F || e > 60.5F) return;
        // settle is how far the bottle has come down: in over 8–18 and back up over 51–60. tilt
        // tips it to drink from 20–25 and back over 49–53.
        float takeDown = smooth(Mth.m_14036_((e - 8.0F) / 10.0F, 0.0F, 1.0F));
        float putBack = smooth(Mth.m_14036_((e - 51.0F) / 9.0F, 0.0F, 1.0F));
        float settle = takeDown * (1.0F - putBack);
        float tilt = smooth(Mth.m_14036_((e - 20.0F) / 5.0F, 0.0F, 1.0F))
                * (1.0F - smooth(Mth.m_14036_((e - 49.0F) / 4.0F, 0.0F, 1.0F)));
        // gulp recoil pops: 22/30/40/48
        float recoil = 0.0F;
        // Each gulp adds a triangular peak of 0.55 within 2.5 ticks of its beat. At e = 23 this
        // gives (1 − 1/2.5)·0.55 = 0.33. The sum is clamped to 1.
        int[] hits = {22, 30, 40, 48};
        for (int h : hits) {
            float dd = Mth.m_14154_(e - h);
            if (dd < 2.5F) recoil += (1.0F - dd / 2.5F) * 0.55F;
        }
        recoil = Mth.m_14036_(recoil, 0.0F, 1.0F);
        // raise grows the icon over ticks 7–10, and vis shrinks it over 57.5–60.5, so it has
        // vanished by the time the early return above takes over.
        float raise = smooth(Mth.m_14036_((e - 7.0F) / 3.0F, 0.0F, 1.0F));
        float vis = 1.0F - smooth(Mth.m_14036_((e - 57.5F) / 3.0F, 0.0F, 1.0F));

        float yOff = entity.m_278726_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, (yOff + 0.2F) - 6.5F * yOff, 0.0);
        poseStack.m_85841_(6.5F, 6.5F, 6.5F);
        // Lowering of 0.92 blocks plus a slight wobble, divided by 6.5 for the scaled pose; X
        // shifts by 0.08 along with it.
        double rise = (0.92 * settle + 0.012 * settle * Mth.m_14031_(e * 0.7F)) / 6.5;
        poseStack.m_85837_(0.08 * settle / 6.5, -rise, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-f_114476_.f_114358_.m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(f_114476_.f_114358_.m_90589_()));
        // 0.07692308 is 0.5/6.5, so the icon is 0.5 in world units at full raise and full
        // visibility.
        float drinkSize = 0.07692308F * (0.45F + 0.55F * raise) * (0.35F + 0.65F * vis);
        poseStack.m_85841_(drinkSize, drinkSize, drinkSize);
        // The angle lerps from −14 to 24 with settle, and the drinking tilt adds up to 128 +
        // 16·recoil degrees. At e 30, with settle 1, tilt 1 and recoil 0.55, the angle is 24 + 128
        // + 8.8 = 160.8 degrees.
        float tiltAngle = Mth.m_14179_(settle, -14.0F, 24.0F) + tilt * (128.0F + 16.0F * recoil);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(tiltAngle));
        poseStack.m_85837_(-0.5, -0.5, 0.0);
        itemRenderer.m_269128_(DRINK_ICON,
                ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_, poseStack, buffer,
                entity.m_9236_(), 0);
        poseStack.m_85849_();

        // One particle per frame while the bottle is coming down (8–18) or going back up (51–60).
        if (entity.m_9236_() instanceof ClientLevel client && (e > 8.0F && e < 18.0F || e > 51.0F && e < 60.0F)) {
            float y = (float) entity.m_20186_() + 2.35F - 0.92F * settle;
            client.m_7106_(ParticleTypes.f_123771_, entity.m_20185_()
                            + (client.m_213780_().m_188500_() - 0.5) * 0.4, y
                            + (client.m_213780_().m_188500_() - 0.5) * 0.25,
                    entity.m_20189_() + (client.m_213780_().m_188500_() - 0.5) * 0.4, 0, -0.02, 0);
        }
    }

    /** Blinks for 4 of every 150 ticks, offset per entity id. */
    static boolean isBlinking(BlinkBerserker entity, float partialTicks) {
        // Each entity gets a phase offset of (id mod 97)·1.37 ticks so a group does not blink
        // together; floorMod also handles negative ids. Blinking is the first 4 ticks of each
        // 150-tick cycle. Example: id 10 gives an offset of 13.7, so blinks run from age 136.3 to
        // 140.3, then from 286.3, and so on.
        float t = (entity.f_19797_ + partialTicks + Math.floorMod(entity.m_19879_(), 97) * 1.37F) % 150.0F;
        return t < 4.0F;
    }

    // Texture for the glowing eye layer.
    private static final ResourceLocation EYES_TEX = ResourceLocation.fromNamespaceAndPath("blink_berserker",
            "textures/entity/blink_berserker_eyes.png");
    // Texture drawn on the same eye part while blinking.
    private static final ResourceLocation EYELID_TEX = ResourceLocation.fromNamespaceAndPath("blink_berserker",
            "textures/entity/blink_berserker_eyelid.png");

    // ======================================================== 生物模型 ========================================================
    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {
        /**
         * Target pose built each frame by one of the target* builders, as 21 floats in the layout
         * applyFrom documents. blend eases the entity's animPose toward it.
         */
        private final float[] target = new float[21];

        /**
         * Wing root parts under the body, each with a tip child. poseWings sets their visibility
         * and angles every frame.
         */
        private final ModelPart wingR;
        private final ModelPart wingR2;
        private final ModelPart wingL;
        private final ModelPart wingL2;

        // 额外的眼面片，由眼与眼皮渲染层单独绘制
        private final ModelPart eyeHead;
        // 血泪，挂在头部，仅第二形态显示
        private final ModelPart bloodTears;

        // 身体与头部的基准高度，以及四肢相对身体的基准偏移
        private final float baseBodyY;
        /**
         * Rest pivot heights. applyFrom offsets them by the crouch value each frame rather than
         * accumulating onto the current values.
         */
        private final float baseHeadY;
        /**
         * Rest offsets of each limb pivot from the body pivot, used by attachLimb to re-hang limbs
         * after the body rotates. Z offsets are not stored and are treated as zero.
         */
        private final float rarmOffX;
    private final float rarmOffY;
        private final float larmOffX;
    private final float larmOffY;
        private final float rlegOffX;
    private final float rlegOffY;
        private final float llegOffX;
    private final float llegOffY;

        /**
         * Body rotation and a scratch vector, reused on every applyFrom call instead of
         * allocating.
         */
        private final Quaternionf bodyQ = new Quaternionf();
        private final Vector3f scratch = new Vector3f();

        /**
         * Looks up the named custom parts that createBodyLayer defines; the names here must match
         * those definitions.
         */
        BerserkerModel(ModelPart root) {
            super(root);
            ModelPart bodyRoot = root.m_171324_("body");
            this.wingR = bodyRoot.m_171324_("wing_right");
            this.wingR2 = wingR.m_171324_("wing_right_tip");
            this.wingL = bodyRoot.m_171324_("wing_left");
            this.wingL2 = wingL.m_171324_("wing_left_tip");
            this.eyeHead = this.f_102808_.m_171324_("eye_head");
            this.bloodTears = this.f_102808_.m_171324_("blood_tears");

            // Rest values are captured before any pose is applied, because applyFrom overwrites
            // the pivots afterwards.
            this.baseBodyY = this.f_102810_.f_104201_;
            this.baseHeadY = this.f_102808_.f_104201_;
            this.rarmOffX = this.f_102811_.f_104200_ - this.f_102810_.f_104200_;
            this.rarmOffY = this.f_102811_.f_104201_ - this.f_102810_.f_104201_;
            this.larmOffX = this.f_102812_.f_104200_ - this.f_102810_.f_104200_;
            this.larmOffY = this.f_102812_.f_104201_ - this.f_102810_.f_104201_;
            this.rlegOffX = this.f_102813_.f_104200_ - this.f_102810_.f_104200_;
            this.rlegOffY = this.f_102813_.f_104201_ - this.f_102810_.f_104201_;
            this.llegOffX = this.f_102814_.f_104200_ - this.f_102810_.f_104200_;
            this.llegOffY = this.f_102814_.f_104201_ - this.f_102810_.f_104201_;

            // 这些部件默认隐藏，需要时再显示。
            this.wingR.f_104207_ = false;
            // Every custom part starts hidden. Only poseWings, the eye layers and the second-form
            // check turn parts on.
            this.wingR2.f_104207_ = false;
            this.wingL.f_104207_ = false;
            this.wingL2.f_104207_ = false;
            this.eyeHead.f_104207_ = false;
            this.bloodTears.f_104207_ = false;
        }

        /** 供眼与眼皮渲染层取回眼面片部件。 */
        ModelPart getEyeHead() {
            // The eye layers use this to show, draw and hide the eye part.
            return this.eyeHead;
        }

        /** 复制体专用：隐藏翅膀、眼面片与血泪。 */
        void hideWingsForClone() {
            // Clone passes call this before drawing, so clones show no wings, eye part or blood
            // tears. The next setupAnim restores wing and tear visibility from the phase.
            this.wingR.f_104207_ = false;
            this.wingR2.f_104207_ = false;
            this.wingL.f_104207_ = false;
            this.wingL2.f_104207_ = false;
            this.eyeHead.f_104207_ = false;
            this.bloodTears.f_104207_ = false;
        }

        /** 按攻击招式序号直接摆出该招式的姿势，不经过阶段状态机。 */
        void applyAttackPose(int styleOrdinal, float t, float time) {
            // Clears the whole target first, so slots the style builder does not write (such as
            // leg lift) are zero. The pose is then applied directly without blending, so the
            // phantom snaps to it.
            Arrays.fill(this.target, 0F);
            targetAttack(BlinkBerserker.AttackStyle.byId(styleOrdinal), t, time);
            applyFrom(this.target);
        }

        /**
         * Per-frame posing for the main body. The base humanoid setup runs first to derive head
         * angles from the look direction. Then the phase's builder fills target, blend eases the
         * entity's own animPose toward it, and apply writes that pose onto the parts.
         */
        @Override
        public void m_6973_(BlinkBerserker entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                float netHeadYaw, float headPitch) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Head pitch and yaw from the base setup, passed on to builders that keep the head
            // looking at something.
            float lookX = this.f_102808_.f_104203_;
            float lookY = this.f_102808_.f_104204_;
            var phase = entity.combatPhase();
            // t is the phase's 0..1 progress at fractional age; most builders multiply it by their
            // phase duration to get ticks.
            float t = entity.phaseProgress(ageInTicks);

            // Resets crouch and both leg lifts. Builders that do not set them would otherwise
            // inherit last frame's values from the shared target.
            this.target[18] = 0F;
            this.target[19] = 0F;
            this.target[20] = 0F;

            // One builder per phase. A few phases share a builder (FLIP and SKY_FLIP, PHANTOM_POSE
            // and COPY_CAST), and RISE and COLLAPSE use the stuck pose with different wobble.
            switch (phase) {
                case COFFIN_SLEEP    -> targetCoffinLie(ageInTicks);
                case COFFIN_BURST    -> targetCoffinBurst(t, ageInTicks);
                case COFFIN_LIE      -> targetCoffinLieBack(t, ageInTicks, entity);
                case COFFIN_SITUP    -> targetCoffinSit(t, ageInTicks, entity);
                case COFFIN_SORRY    -> targetCoffinSorry(t, ageInTicks, entity);
                case COFFIN_FORGOT   -> targetCoffinForgot(t, ageInTicks, entity);
                case COFFIN_EXIT     -> targetCoffinExit(t, ageInTicks, entity);
                case RISE            -> targetStuckPose(t, ageInTicks, true);
                case LAUGH           -> targetLaugh(t, ageInTicks);
                case UNSTAB          -> targetUnstab(t, ageInTicks);
                case TRANSFORM       -> targetTransform(t, ageInTicks);
                case BACKSTEP        -> targetBackstep(ageInTicks);
                case DRAW            -> targetDraw(t, ageInTicks);
                case WARP            -> targetWarp(t, ageInTicks);
                // SLAM picks its builder from the entity's current attack style.
                case SLAM            -> targetAttack(entity.attackStyle(), t, ageInTicks);
                case HOLD_HEAD       -> targetHoldHead(t, ageInTicks);
                case SUMMON          -> targetSummon(t, ageInTicks);
                case TAUNT_IN        -> targetTauntIn(t, ageInTicks, lookX, lookY);
                case CLAP            -> targetClap(t, ageInTicks, lookX, lookY);
                case FLIP            -> targetFlip(t, ageInTicks);
                case KICK            -> targetDashKick(t, ageInTicks);
                case DRINK           -> targetDrink(t, ageInTicks);
                case GUARD           -> targetGuard(t, ageInTicks, lookX, lookY);
                case SKY_FLIP           -> targetFlip(t, ageInTicks);
                case SKY_HOLD        -> targetSkyHold(t, ageInTicks, lookX, lookY);
                case SKY_SLASH       -> targetSkySlash(t, ageInTicks);
                case SKY_FALL        -> targetSkyFall(t, ageInTicks);
                case FRENZY_HIGH     -> targetFrenzyHigh(t, ageInTicks);
                case FRENZY_LOW      -> targetFrenzyLow(t, ageInTicks);
                case SWORD_POINT     -> targetPoint(t, ageInTicks, lookX, lookY);
                case SELF_STAB       -> targetStab(t, ageInTicks);
                case COLLAPSE        -> targetStuckPose(t, ageInTicks, false);
                case PHANTOM_POSE    -> targetPhantomPose(entity, ageInTicks);
                case COPY_CAST       -> targetPhantomPose(entity, ageInTicks);
                case PERFORM_WAVE    -> targetPerformWave(t, ageInTicks, lookX, lookY);
                // During clapping, PERFORM_SHOW passes 1 as the progress, so the clap starts fully
                // entered instead of easing in.
                case PERFORM_SHOW    -> {
                    // 鼓掌时保持合掌姿势，否则摆展示姿势。
                    if (entity.isPerformClapping()) targetClap(1F, ageInTicks, lookX, lookY);
                    else targetPerformPresent(t, ageInTicks, lookX, lookY);
                }
                case FAREWELL_WAVE   -> targetFarewellWave(t, ageInTicks, lookX, lookY);
                case FAREWELL_FLY    -> targetFarewellFly(t, ageInTicks);
                case FAREWELL_CHARGE -> targetFarewellBall(t, ageInTicks);
                case FAREWELL_SCARE  -> targetFarewellScare(t, ageInTicks, lookX, lookY);
                case COFFIN_DANCE    -> targetGirlDance(t, ageInTicks, entity);
                // Unlisted phases walk: a normal gait in the second form, and the drunken gait
                // otherwise.
                default              -> {
                    if (entity.isSecondForm()) targetNormalWalk(limbSwing, limbSwingAmount, ageInTicks, lookX, lookY);
                    else targetDrunkWalk(limbSwing, limbSwingAmount, ageInTicks, lookX, lookY);
                }
            }

            // blend must run before apply, or the parts would show last frame's eased pose.
            blend(entity, phase);
            apply(entity);
            // Wings are posed after the limbs, and their visibility is reset each frame, which
            // undoes any clone pass that hid them.
            poseWings(phase, t, ageInTicks, entity.isSecondForm());
            // 血泪只在第二形态显示
            this.bloodTears.f_104207_ = entity.isSecondForm();
        }

        /** 把当前阶段的目标姿势按 lerp 系数逐帧平滑送进 entity.animPose（每个实体一份）。 */
        private void blend(BlinkBerserker entity, BlinkBerserker.Phase phase) {
            // animPose lives on the entity, so one shared model can ease many entities without
            // mixing their poses.
            float[] state = entity.animPose;
            // On the first frame the target is copied straight in, so the body does not sweep in
            // from an all-zero pose.
            if (!entity.animPoseReady) {   // 首次直接取目标值，避免从全零闪一下
                System.arraycopy(target, 0, state, 0, 21);
                entity.animPoseReady = true;
                return;
            }
            // 各阶段的追随系数：越大越快贴近目标姿势，其余阶段 0.26。
            float k = switch (phase) {
                // Each frame every slot moves a fraction k of its remaining gap. With k 0.26 that
                // is 26% after one frame and 1 − 0.74³ ≈ 59% after three. The step is taken per
                // rendered frame, so how fast a pose settles in real time depends on frame rate.
                case COFFIN_SLEEP -> 0.18f;
                case COFFIN_BURST -> 0.80f;
                case COFFIN_LIE -> 0.55f;
                case COFFIN_SITUP -> 0.66f;
                case COFFIN_SORRY -> 0.42f;
                case COFFIN_FORGOT -> 0.30f;
                case COFFIN_EXIT -> 0.66f;
                case RISE -> 0.2f;
                case LAUGH -> 0.45f;
                case UNSTAB -> 0.62f;
                case TRANSFORM -> 0.68f;
                case BACKSTEP, WARP, TAUNT_IN -> 0.55f;
                case SLAM -> {
                    BlinkBerserker.AttackStyle sv = entity.attackStyle();
                    // SLAM converts progress at the whole tick count into ticks of the style's
                    // duration. Within 2.2 ticks of the style's hit tick it uses 0.88, so the
                    // strike pose lands sharply.
                    float t = entity.phaseProgress(entity.f_19797_) * sv.duration;
                    // 命中帧前后更快贴近目标
                    yield Mth.m_14154_(t - sv.hitTick) < 2.2f ? 0.88f : 0.45f;
                }
                case SUMMON, CLAP -> 0.32f;
                case FLIP -> 0.7f;
                case KICK -> 0.5f;
                case DRINK -> 0.35f;
                case GUARD -> 0.6f;
                case SKY_FLIP -> 0.7f;
                case SKY_HOLD -> 0.3f;
                case SKY_SLASH -> 0.92f;
                case SKY_FALL -> 0.4f;
                case FRENZY_HIGH, FRENZY_LOW -> 0.85f;
                case SWORD_POINT -> 0.72f;
                case SELF_STAB -> 0.42f;
                case COLLAPSE -> 0.55f;
                case PHANTOM_POSE -> 0.55f;
                case COPY_CAST -> 0.55f;
                case PERFORM_WAVE -> 0.6f;
                case PERFORM_SHOW -> entity.isPerformClapping() ? 0.58f : 0.5f;
                case FAREWELL_WAVE -> 0.6f;
                case FAREWELL_FLY -> 0.5f;
                case FAREWELL_CHARGE -> 0.78f;
                // FAREWELL_SCARE snaps in during the first 12% of its progress and follows loosely
                // after that.
                case FAREWELL_SCARE -> entity.phaseProgress(entity.f_19797_) < 0.12f ? 0.85f : 0.35f;  // 开头急促、之后平稳
                case COFFIN_DANCE -> 0.72f;
                case IDLE -> 0.42f;
                default -> 0.26f;
            };
            // Every slot is eased, including crouch and leg lifts.
            for (int i = 0; i < 21; i++) state[i] = Mth.m_14189_(k, state[i], target[i]);
        }

        private void apply(BlinkBerserker entity) {
            // Applies the eased per-entity pose, not the raw target.
            applyFrom(entity.animPose);
        }

        /** 把一套关节摆角（state[0..17]：头/躯干/右臂/左臂/右腿/左腿；18：下蹲；19/20：右/左腿抬起）刷到模型部件上。 */
        void applyFrom(float[] s) {
            // Slots 0–17 are the X, Y and Z rotations in radians for head, body, right arm, left
            // arm, right leg and left leg, in that order.
            f_102808_.f_104203_ = s[0]; f_102808_.f_104204_ = s[1]; f_102808_.f_104205_ = s[2];   // 头
            f_102810_.f_104203_ = s[3]; f_102810_.f_104204_ = s[4]; f_102810_.f_104205_ = s[5];   // 躯干
            f_102811_.f_104203_ = s[6]; f_102811_.f_104204_ = s[7]; f_102811_.f_104205_ = s[8];   // 右臂
            f_102812_.f_104203_ = s[9]; f_102812_.f_104204_ = s[10]; f_102812_.f_104205_ = s[11]; // 左臂
            f_102813_.f_104203_ = s[12]; f_102813_.f_104204_ = s[13]; f_102813_.f_104205_ = s[14];// 右腿
            f_102814_.f_104203_ = s[15]; f_102814_.f_104204_ = s[16]; f_102814_.f_104205_ = s[17];// 左腿
            // 下蹲：身体与头的 pivot 一起下移。
            f_102810_.f_104201_ = baseBodyY - s[18];
            // Both pivots take the same crouch offset, so head and body stay together.
            f_102808_.f_104201_ = baseHeadY - s[18];

            // 四肢：把挂点偏移按躯干姿态旋转，再挂回躯干上。
            bodyQ.rotationZYX(f_102810_.f_104205_, f_102810_.f_104204_, f_102810_.f_104203_);
            // Limb pivots are recomputed from the body pivot by rotating their rest offsets with
            // the body rotation built just above (Z, Y, X order), so shoulders and hips follow a
            // bent torso. A leg's lift value is subtracted from its offset's Y before rotating.
            attachLimb(f_102811_, rarmOffX, rarmOffY, 0f);
            attachLimb(f_102812_, larmOffX, larmOffY, 0f);
            attachLimb(f_102813_, rlegOffX, rlegOffY, -s[19]); // 右腿抬起
            attachLimb(f_102814_, llegOffX, llegOffY, -s[20]); // 左腿抬起
            // 帽子层跟头同位同转。
            f_102809_.f_104200_ = f_102808_.f_104200_;
            // The hat layer copies the head's pivot and rotation so the overlay cannot separate
            // from the head.
            f_102809_.f_104201_ = f_102808_.f_104201_;
            f_102809_.f_104202_ = f_102808_.f_104202_;
            f_102809_.f_104203_ = f_102808_.f_104203_;
            f_102809_.f_104204_ = f_102808_.f_104204_;
            f_102809_.f_104205_ = f_102808_.f_104205_;
        }

        /**
         * Example: a rest offset of (0, 12, 0) with a body X rotation of 0.5 rad rotates to about
         * (0, 10.53, 5.75), so the limb pivot swings with the torso.
         */
        private void attachLimb(ModelPart limb, float offX, float offY, float extraY) {
            scratch.set(offX, offY + extraY, 0f);
            bodyQ.transform(scratch);
            limb.f_104200_ = f_102810_.f_104200_ + scratch.x;
            limb.f_104201_ = f_102810_.f_104201_ + scratch.y;
            limb.f_104202_ = f_102810_.f_104202_ + scratch.z;
        }

        /** 双翼姿态：
         *  ① 滑翔阶段（KICK / SKY_HOLD / SKY_SLASH / SKY_FALL / FAREWELL_FLY）：展开并快速拍动；
         *  ② 收拢阶段（FLIP / SKY_FLIP / FAREWELL_CHARGE）：双翼后掠收拢；
         *  ③ 其余阶段仅在 extra 为真时显示，缓慢拍动。 */
        private void poseWings(BlinkBerserker.Phase p, float t, float age, boolean extra) {
            // The fold group (sweep) tucks the wings back; the glide group (named sweptBack here)
            // spreads and flaps them.
            boolean sweep = p == BlinkBerserker.Phase.FLIP || p == BlinkBerserker.Phase.SKY_FLIP
                    || p == BlinkBerserker.Phase.FAREWELL_CHARGE;
            boolean sweptBack = p == BlinkBerserker.Phase.KICK || p == BlinkBerserker.Phase.SKY_HOLD
                    || p == BlinkBerserker.Phase.SKY_SLASH || p == BlinkBerserker.Phase.SKY_FALL
                    || p == BlinkBerserker.Phase.FAREWELL_FLY;
            // extra is the second-form flag passed in by setupAnim, so second-form bodies show
            // idly flapping wings in every other phase.
            boolean on = sweep || sweptBack || extra;   // 都不满足时不渲染翼
            wingR.f_104207_ = on; wingR2.f_104207_ = on; wingL.f_104207_ = on; wingL2.f_104207_ = on;
            if (!on) return;

            if (sweptBack) {
                // Glide: the opening e reaches 1 at 1/2.4 ≈ 42% of the phase. The flap
                // sin(0.95·age) swings the root spread between e·(−0.25) and e·0.95, while the tip
                // term moves opposite to the root.
                float e = smooth(Mth.m_14036_(t * 2.4f, 0f, 1f));
                float flap = Mth.m_14031_(age * 0.95f);
                float spread = e * (0.35f + 0.6f * flap);   // 张角拍动
                wingR.f_104205_ = spread;  wingL.f_104205_ = -spread;
                wingR.f_104204_ = e * 0.50f;  wingL.f_104204_ = -e * 0.50f;
                wingR.f_104203_ = -e * 0.12f; wingL.f_104203_ = -e * 0.12f;
                float tip = e * (0.20f - 0.55f * flap);     // 内翼与外翼反向拍
                wingR2.f_104205_ = tip;  wingL2.f_104205_ = -tip;
                wingR2.f_104204_ = e * 0.45f;  wingL2.f_104204_ = -e * 0.45f;
            } else if (sweep) {
                // Fold: reaches full sweep at a third of the phase and holds there.
                float e = smooth(Mth.m_14036_(t * 3f, 0f, 1f));
                wingR.f_104205_ = -0.45f * e;  wingL.f_104205_ = 0.45f * e;
                wingR.f_104204_ = 1.15f * e;   wingL.f_104204_ = -1.15f * e;
                wingR2.f_104205_ = -0.50f * e; wingL2.f_104205_ = 0.50f * e;
                wingR2.f_104204_ = 0.85f * e;  wingL2.f_104204_ = -0.85f * e;
            } else {
                // 常态：缓慢轻拍。
                float flap = Mth.m_14031_(age * 0.12f);
                // Idle: the flap has a period of about 52 ticks (2π/0.12), and the root roll
                // swings 0.12 ± 0.15.
                float root = 0.12f + 0.15f * flap;
                wingR.f_104205_ = root; wingL.f_104205_ = -root;
                wingR.f_104204_ = 0.44f + 0.10f * flap; wingL.f_104204_ = -(0.44f + 0.10f * flap);
                wingR.f_104203_ = -0.06f; wingL.f_104203_ = -0.06f;
                float tip = -0.10f + 0.20f * flap;
                wingR2.f_104205_ = tip; wingL2.f_104205_ = -tip;
                wingR2.f_104204_ = 0.34f + 0.12f * flap; wingL2.f_104204_ = -(0.34f + 0.12f * flap);
            }
        }

        // --- target 构造辅助 ---
        private void legs(float rx, float rz, float lx, float lz) {
            // Only X and Z are set for the legs; both legs' Y slots are zeroed.
            target[12]=rx; target[13]=0; target[14]=rz;
            target[15]=lx; target[16]=0; target[17]=lz;
        }
        private void arm(boolean right, float pX, float pY, float pZ) {
            // The right arm occupies slots 6–8 and the left arm slots 9–11.
            int o = right ? 6 : 9;
            target[o]=pX; target[o+1]=pY; target[o+2]=pZ;
        }
        private void torso(float pX, float pY, float pZ) {
            int o = 3; target[o]=pX; target[o+1]=pY; target[o+2]=pZ;
        }
        private void head(float pX, float pY, float pZ) {
            int o = 0; target[o]=pX; target[o+1]=pY; target[o+2]=pZ;
        }
        private void plantLegs(float front, float back) {
            // Front and back leg pitch with a fixed 0.12 outward splay.
            legs(front, 0.12f, back, -0.12f);   // 双脚微微外分
        }

        /**
         * 醉酒散步：两腿交替迈步并抬脚、双臂反向摆动，躯干与头随慢速摇晃。
         * @param ls 行走相位(limbSwing)  @param la 行走幅度(limbSwingAmount)  @param age 时间  @param yH/xH 视线角度。
         */
        private void targetDrunkWalk(float ls, float la, float age, float yH, float xH) {
            // 行走程度 0..1：走动时摇晃幅度加大。
            float amt = Mth.m_14036_(Mth.m_14154_(la) * 3.2f, 0f, 1f);
            // The walk amount amt reaches 1 at a limb-swing amplitude of about 0.31 (1/3.2), and
            // the sway terms are scaled by it, so a standing entity barely sways. Two slow sines
            // with unrelated rates (0.085 and 0.052 rad per tick) keep the wobble from repeating
            // quickly.
            float wob1 = Mth.m_14031_(age * 0.085f);               // 慢摆（左右晃）
            float wob2 = Mth.m_14031_(age * 0.052f + 1.7f);        // 错相摆
            // 躯干：前倾、侧歪、扭转
            torso(0.14f*amt + wob2*0.05f, wob2*0.14f*amt, wob1*0.26f*amt);
            // 头：在视线基础上歪斜晃动
            head(yH - 0.16f*amt + wob2*0.12f, xH + Mth.m_14031_(age*0.031f)*0.30f*amt, -wob1*0.40f*amt);
            // 双臂：前后反向摆动并向外张开
            float swR = Mth.m_14031_(ls + Mth.PI) * 0.34f * la;
            // Arms swing opposite to the legs, and each arm's outward roll adds 0.30 of its
            // backward swing.
            float swL = Mth.m_14031_(ls) * 0.38f * la;
            arm(true,  -0.30f*amt + swR, 0.16f*wob2, 0.30f + 0.42f*amt + 0.30f*Math.max(0, -swR) - wob1*0.10f);
            arm(false,  0.10f*amt + swL, -0.14f*wob2, -(0.26f + 0.34f*amt + 0.30f*Math.max(0, -swL)) - wob1*0.10f);
            // 腿：前后交替迈步，叠加二倍频小抖动和左右错相的踉跄
            float rlL = Mth.m_14031_(ls)          * 0.60f * la + Mth.m_14031_(ls*2 + 0.7f) * 0.10f * la;
            // A second-harmonic term adds a small hitch to each step, and stan adds a slow stagger
            // that pushes one leg forward as the other goes back.
            float llL = Mth.m_14031_(ls + Mth.PI) * 0.60f * la + Mth.m_14031_(ls*2 + 0.7f + Mth.PI) * 0.10f * la;
            float stan = Mth.m_14031_(age*0.17f) * 0.14f * amt;   // 踉跄
            legs(rlL + stan, 0.16f*amt, llL - stan, -0.14f*amt);
            // Foot lift follows the half of the stride where each leg is behind: the right leg
            // lifts when sin(ls) < 0 and the left when it is positive, up to 1.10 at full walk.
            target[19] = 1.10f * Math.max(0, -Mth.m_14031_(ls)) * amt;           // 右腿抬起
            target[20] = 1.10f * Math.max(0,  Mth.m_14031_(ls)) * amt;           // 左腿抬起
            // The bob dips twice per stride through cos(2·ls), plus a slow idle drift of ±0.05.
            target[18] = (0.30f - 0.30f*Mth.m_14089_(ls*2)) * Mth.m_14154_(la) * 0.5f  // 步伐起伏
                       + 0.05f * Mth.m_14031_(age*0.085f + 1.3f);
        }

        // 下方为各阶段目标姿势的 target 构造。

        private void targetBackstep(float age) {
            // A static stance with a small ±0.04 wobble on torso pitch and head roll.
            float u = Mth.m_14031_(age * 1.6f) * 0.04f;
            plantLegs(-0.55f, 0.35f);
            torso(-0.12f + u, 0.25f, 0.06f);
            head(0.25f, 0, u * 2);
            arm(true, 0.55f, -0.35f, 0.35f);
            arm(false, -0.45f, 0.3f, -0.5f);
        }

        private void targetDraw(float progress, float age) {
            // Arms, torso and head start at the BACKSTEP values and lerp to the drawn pose, so
            // switching from BACKSTEP to DRAW does not jump.
            float s = smooth(progress);
            float u = Mth.m_14031_(age * 1.1f) * 0.05f;
            plantLegs(-0.75f, 0.55f);
            torso(Mth.m_14179_(s, -0.12f, 0.3f) + u, Mth.m_14179_(s, 0.25f, 0.62f), Mth.m_14179_(s, 0.06f, -0.1f));
            head(Mth.m_14179_(s, 0.25f, 0.55f), Mth.m_14179_(s, 0, -0.35f), u * 2);
            arm(true, Mth.m_14179_(s, 0.55f, 0.2f), Mth.m_14179_(s, -0.35f, -1.05f), Mth.m_14179_(s, 0.35f, 0.62f));
            arm(false, Mth.m_14179_(s, -0.45f, -1.1f), Mth.m_14179_(s, 0.3f, 0.55f), Mth.m_14179_(s, -0.5f, -0.75f));
        }

        private void targetWarp(float p, float age) {
            // Starts where DRAW ends (torso 0.3/0.62/−0.1, head 0.55/−0.35, right arm
            // 0.2/−1.05/0.62) and moves to the warp pose.
            float s = smooth(p);
            float u = Mth.m_14031_(age * 1.4f) * 0.06f;
            plantLegs(-0.85f, 0.65f);
            torso(Mth.m_14179_(s, 0.3f, 0.16f), Mth.m_14179_(s, 0.62f, -0.3f), Mth.m_14179_(s, -0.1f, 0.08f));
            head(Mth.m_14179_(s, 0.55f, -0.3f), Mth.m_14179_(s, -0.35f, 0.1f), u * 2);
            arm(true, Mth.m_14179_(s, 0.2f, 0.65f), Mth.m_14179_(s, -1.05f, -0.75f), Mth.m_14179_(s, 0.62f, 0.8f));
            arm(false, Mth.m_14179_(s, -1.1f, -0.85f), 0.45f, -0.7f);
        }

        // 按攻击招式分派到对应的目标姿势构造。
        private void targetAttack(BlinkBerserker.AttackStyle style, float p, float age) {
            // Styles not matched here fall back to the RIPPER builder.
            switch (style) {
                case THRUST -> targetThrust(p, age);
                case LAUNCH -> targetLaunch(p, age);
                case SMASH -> targetSmash(p, age);
                case CLEAVE -> targetCleave(p, age);
                case HORIZON -> targetHorizon(p, age);
                case DIVE -> targetDive(p, age);
                case RUSH_R -> targetRush(true, p, age);
                case RUSH_L -> targetRush(false, p, age);
                default -> targetRipper(p, age);   // 兜底
            }
        }

        /** 把 t 在 [a,b] 内线性映射到 [0,1] 并夹紧。 */
        private static float ramp(float t, float a, float b) {
            // Linear ramp from a to b, clamped to 0..1; a must differ from b. Example: ramp(0.4,
            // 0.3, 0.5) = 0.5.
            return Mth.m_14036_((t - a) / (b - a), 0f, 1f);
        }

        /**
         * Cubing makes strike segments start slowly and finish fast: 0.5 gives 0.125.
         */
        private static float cubic(float u) { return u * u * u; }
   // 加速感

        /** THRUST：蓄势 → 出招 → 收势。 */
        private void targetThrust(float p, float age) {
            // Three stages of progress: wind-up 0–0.30 (smoothstep), thrust 0.30–0.50 (cubic) and
            // recovery 0.50–1.0. Each stage lerps from the previous stage's result, so the pose is
            // continuous. Example at p 0.4: kR is 1 and ks is 0.125, so torso pitch = lerp(0.125,
            // 0.52 + v, 0.85) ≈ 0.56.
            float v = Mth.m_14031_(age * 1.5f) * 0.03f;
            float kR = smooth(ramp(p, 0f, 0.30f));      // 蓄势
            float ks = cubic(ramp(p, 0.30f, 0.50f));    // 出招
            // 蓄势→出招→收势三段依次混合
            float tx = Mth.m_14179_(kR, 0.16f, 0.52f + v), ty = Mth.m_14179_(kR, -0.30f, 0.90f);
            float rx = Mth.m_14179_(kR, 0.65f, 1.35f),  ry = Mth.m_14179_(kR, -0.75f, -1.25f), rz = Mth.m_14179_(kR, 0.80f, 0.55f);
            float lx = Mth.m_14179_(kR, -0.85f, -0.55f);
            float hg = Mth.m_14179_(kR, -0.30f, 0.42f);
            float lgF = Mth.m_14179_(kR, -0.85f, -0.70f), lgB = Mth.m_14179_(kR, 0.65f, 0.80f);
            tx = Mth.m_14179_(ks, tx, 0.85f);  ty = Mth.m_14179_(ks, ty, -0.30f);
            rx = Mth.m_14179_(ks, rx, -1.62f); ry = Mth.m_14179_(ks, ry, 0.18f); rz = Mth.m_14179_(ks, rz, 0.08f);
            lx = Mth.m_14179_(ks, lx, 1.00f);
            hg = Mth.m_14179_(ks, hg, 0.30f);
            lgF = Mth.m_14179_(ks, lgF, -1.35f); lgB = Mth.m_14179_(ks, lgB, 1.10f);
            float k = smooth(ramp(p, 0.50f, 1.00f));    // 收势
            torso(Mth.m_14179_(k, tx, 0.28f), Mth.m_14179_(k, ty, 0.12f), v);
            arm(true,  Mth.m_14179_(k, rx, -0.45f), Mth.m_14179_(k, ry, 0.30f), Mth.m_14179_(k, rz, 0.45f));
            arm(false, Mth.m_14179_(k, lx, -0.20f), -0.30f, Mth.m_14179_(k, -0.70f, -0.45f));
            head(Mth.m_14179_(k, hg, 0.10f), Mth.m_14179_(k, 0.10f, 0f), v * 2);
            legs(Mth.m_14179_(k, lgF, -0.35f), 0.12f, Mth.m_14179_(k, lgB, 0.35f), -0.12f);
            // The crouch slot goes to −0.5 with the thrust and returns to 0 over recovery.
            target[18] = Mth.m_14179_(k, -0.50f * ks, 0f);   // 出招时身形上抬，收势时回落
        }

        /** LAUNCH：下蹲蓄力 → 上冲 → 落回。 */
        private void targetLaunch(float p, float age) {
            // Crouch 0–0.32, launch 0.32–0.50 (cubic) and landing 0.50–0.88; the crouch slot runs
            // 0 → −2.30 → 1.80 → 0.20.
            float v = Mth.m_14031_(age * 1.3f) * 0.03f;
            float kS = smooth(ramp(p, 0f, 0.32f));      // 下蹲蓄力
            float kl = cubic(ramp(p, 0.32f, 0.50f));    // 上冲
            // 蓄力→上冲
            float tx = Mth.m_14179_(kS, 0.16f, 0.95f + v), ty = Mth.m_14179_(kS, -0.30f, 0.18f);
            float rx = Mth.m_14179_(kS, 0.65f, 1.75f),  rz = Mth.m_14179_(kS, 0.80f, 0.75f);
            float lx = Mth.m_14179_(kS, -0.85f, -0.45f);
            float hg = Mth.m_14179_(kS, -0.30f, 0.75f);
            float lgF = Mth.m_14179_(kS, -0.85f, -0.45f), lgB = Mth.m_14179_(kS, 0.65f, 0.70f);
            float bob = Mth.m_14179_(kS, 0f, -2.30f);
            tx = Mth.m_14179_(kl, tx, -0.62f);  ty = Mth.m_14179_(kl, ty, -0.14f);
            rx = Mth.m_14179_(kl, rx, -2.90f);  rz = Mth.m_14179_(kl, rz, 0.30f);
            lx = Mth.m_14179_(kl, lx, -1.50f);
            hg = Mth.m_14179_(kl, hg, -0.80f);
            lgF = Mth.m_14179_(kl, lgF, 0.45f); lgB = Mth.m_14179_(kl, lgB, -0.28f);
            bob = Mth.m_14179_(kl, bob, 1.80f);
            // 收势：落回
            float k = smooth(ramp(p, 0.50f, 0.88f));
            torso(Mth.m_14179_(k, tx, -0.25f), Mth.m_14179_(k, ty, 0.0f), v);
            arm(true,  Mth.m_14179_(k, rx, -1.20f), Mth.m_14179_(k, 0.10f, 0.20f), Mth.m_14179_(k, rz, 0.55f));
            arm(false, Mth.m_14179_(k, lx, -0.60f), 0.25f, -0.55f);
            head(Mth.m_14179_(k, hg, -0.35f), 0.05f, v * 2);
            legs(Mth.m_14179_(k, lgF, -0.45f), 0.10f, Mth.m_14179_(k, lgB, 0.40f), -0.10f);
            target[18] = Mth.m_14179_(k, bob, 0.20f);   // 下蹲→上抛→落回
        }

        /**
         * The same three-stage chain: rise 0–0.30, launch 0.30–0.56 (cubic), strike 0.56–0.90. The
         * local names do not match the slots they end in: rightArm and leftArm feed torso X and Y;
         * rightHand, leftHand and spread feed the right arm; tuck feeds the left arm's X; head
         * feeds the head's X; rootY feeds the crouch.
         */
        private void targetSmash(float p, float age) {
            float sway = Mth.m_14031_(age * 1.25F) * 0.05F;
            float rise = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.30F));
            float rightArm = Mth.m_14179_(rise, 0.16F, -0.60F + sway);
            float leftArm = Mth.m_14179_(rise, -0.30F, 0.15F);
            float rightHand = Mth.m_14179_(rise, 0.65F, -3.05F);
            float leftHand = Mth.m_14179_(rise, -0.75F, -0.15F);
            float spread = Mth.m_14179_(rise, 0.80F, 0.25F);
            float tuck = Mth.m_14179_(rise, -0.85F, -1.60F);
            float head = Mth.m_14179_(rise, -0.30F, -0.85F);
            float rightLeg = Mth.m_14179_(rise, -0.85F, -0.65F);
            float leftLeg = Mth.m_14179_(rise, 0.65F, 0.55F);
            float rootY = Mth.m_14179_(rise, 0.0F, 1.15F);
            float launch = cubic(ramp(p, 0.30F, 0.56F));
            rightArm = Mth.m_14179_(launch, rightArm, 1.00F);
            leftArm = Mth.m_14179_(launch, leftArm, -0.25F);
            rightHand = Mth.m_14179_(launch, rightHand, 1.65F);
            leftHand = Mth.m_14179_(launch, leftHand, 0.20F);
            spread = Mth.m_14179_(launch, spread, 0.05F);
            tuck = Mth.m_14179_(launch, tuck, 1.05F);
            head = Mth.m_14179_(launch, head, 0.65F);
            rightLeg = Mth.m_14179_(launch, rightLeg, -1.35F);
            leftLeg = Mth.m_14179_(launch, leftLeg, 1.05F);
            rootY = Mth.m_14179_(launch, rootY, -1.45F);
            float strike = BlinkBerserkerRenderer.smooth(ramp(p, 0.56F, 0.90F));
            torso(Mth.m_14179_(strike, rightArm, 0.40F), Mth.m_14179_(strike, leftArm, -0.10F), sway);
            arm(true, Mth.m_14179_(strike, rightHand, 0.90F), Mth.m_14179_(strike, leftHand, 0.10F), Mth.m_14179_(strike, spread, 0.30F));
            arm(false, Mth.m_14179_(strike, tuck, 0.55F), Mth.m_14179_(strike, 0.45F, -0.10F), Mth.m_14179_(strike, -0.95F, 0.35F));
            head(Mth.m_14179_(strike, head, 0.30F), Mth.m_14179_(strike, -0.10F, 0.05F), sway * 2.5F);
            legs(Mth.m_14179_(strike, rightLeg, -0.95F), 0.12F, Mth.m_14179_(strike, leftLeg, 0.70F), -0.12F);
            target[18] = Mth.m_14179_(strike, rootY, -0.15F);
        }

        /**
         * A chain of draw 0–0.30, meet 0.30–0.46 (cubic) and cut 0.46–0.85. The locals map to
         * slots as in targetSmash, with lookX feeding the head's Y.
         */
        private void targetCleave(float p, float age) {
            float spin = Mth.m_14031_(age * 1.45F) * 0.04F;
            float draw = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.30F));
            float rightArm = Mth.m_14179_(draw, 0.16F, 0.10F + spin);
            float leftArm = Mth.m_14179_(draw, -0.30F, -1.20F);
            float rightHand = Mth.m_14179_(draw, 0.65F, -2.75F);
            float leftHand = Mth.m_14179_(draw, -0.75F, -0.25F);
            float spread = Mth.m_14179_(draw, 0.80F, 1.25F);
            float tuck = Mth.m_14179_(draw, -0.85F, -0.75F);
            float head = Mth.m_14179_(draw, -0.30F, -0.50F);
            float lookX = Mth.m_14179_(draw, 0.10F, -0.70F);
            float rightLeg = Mth.m_14179_(draw, -0.85F, -0.55F);
            float leftLeg = Mth.m_14179_(draw, 0.65F, 0.55F);
            float rootY = Mth.m_14179_(draw, 0.0F, -1.0F);
            float meet = cubic(ramp(p, 0.30F, 0.46F));
            rightArm = Mth.m_14179_(meet, rightArm, 0.78F);
            leftArm = Mth.m_14179_(meet, leftArm, 0.95F);
            rightHand = Mth.m_14179_(meet, rightHand, 0.70F);
            leftHand = Mth.m_14179_(meet, leftHand, 1.05F);
            spread = Mth.m_14179_(meet, spread, -0.75F);
            tuck = Mth.m_14179_(meet, tuck, 1.20F);
            head = Mth.m_14179_(meet, head, 0.65F);
            lookX = Mth.m_14179_(meet, lookX, 0.45F);
            rightLeg = Mth.m_14179_(meet, rightLeg, -1.25F);
            leftLeg = Mth.m_14179_(meet, leftLeg, 1.10F);
            rootY = Mth.m_14179_(meet, rootY, 0.60F);
            float cut = BlinkBerserkerRenderer.smooth(ramp(p, 0.46F, 0.85F));
            torso(Mth.m_14179_(cut, rightArm, 0.30F), Mth.m_14179_(cut, leftArm, 0.25F), spin);
            arm(true, Mth.m_14179_(cut, rightHand, 0.15F), Mth.m_14179_(cut, leftHand, 0.50F), Mth.m_14179_(cut, spread, -0.15F));
            arm(false, Mth.m_14179_(cut, tuck, 0.35F), -0.20F, Mth.m_14179_(cut, 0.55F, 0.20F));
            head(Mth.m_14179_(cut, head, 0.25F), Mth.m_14179_(cut, lookX, 0.10F), spin * 2.0F);
            legs(Mth.m_14179_(cut, rightLeg, -0.55F), 0.12F, Mth.m_14179_(cut, leftLeg, 0.55F), -0.12F);
            target[18] = Mth.m_14179_(cut, rootY, -0.05F);
        }

        /**
         * turn 0–0.30, spin 0.30–0.46 (cubic) and cut 0.46–0.82. lift feeds the left arm's Y
         * rotation, and lookX the head's Y.
         */
        private void targetHorizon(float p, float age) {
            float sway = Mth.m_14031_(age * 1.35F) * 0.04F;
            float turn = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.30F));
            float rightArm = Mth.m_14179_(turn, 0.16F, 0.10F + sway);
            float leftArm = Mth.m_14179_(turn, -0.30F, -1.95F);
            float rightHand = Mth.m_14179_(turn, 0.65F, -1.55F);
            float leftHand = Mth.m_14179_(turn, -0.75F, -1.65F);
            float spread = Mth.m_14179_(turn, 0.80F, 0.35F);
            float tuck = Mth.m_14179_(turn, -0.85F, -1.05F);
            float lift = Mth.m_14179_(turn, 0.45F, 0.70F);
            float head = Mth.m_14179_(turn, -0.30F, 0.15F);
            float lookX = Mth.m_14179_(turn, 0.10F, -1.10F);
            float rightLeg = Mth.m_14179_(turn, -0.85F, -0.45F);
            float leftLeg = Mth.m_14179_(turn, 0.65F, 0.60F);
            float rootY = Mth.m_14179_(turn, 0.0F, -1.35F);
            float spin = cubic(ramp(p, 0.30F, 0.46F));
            rightArm = Mth.m_14179_(spin, rightArm, 0.25F);
            leftArm = Mth.m_14179_(spin, leftArm, 1.70F);
            rightHand = Mth.m_14179_(spin, rightHand, -1.65F);
            leftHand = Mth.m_14179_(spin, leftHand, 1.50F);
            spread = Mth.m_14179_(spin, spread, 0.15F);
            tuck = Mth.m_14179_(spin, tuck, 0.75F);
            lift = Mth.m_14179_(spin, lift, -0.70F);
            head = Mth.m_14179_(spin, head, 0.45F);
            lookX = Mth.m_14179_(spin, lookX, 0.80F);
            rightLeg = Mth.m_14179_(spin, rightLeg, 1.05F);
            leftLeg = Mth.m_14179_(spin, leftLeg, -0.88F);
            rootY = Mth.m_14179_(spin, rootY, -0.45F);
            float cut = BlinkBerserkerRenderer.smooth(ramp(p, 0.46F, 0.82F));
            torso(Mth.m_14179_(cut, rightArm, 0.05F), Mth.m_14179_(cut, leftArm, 0.35F), sway);
            arm(true, Mth.m_14179_(cut, rightHand, -0.70F), Mth.m_14179_(cut, leftHand, -0.35F), Mth.m_14179_(cut, spread, 0.45F));
            arm(false, Mth.m_14179_(cut, tuck, -0.25F), Mth.m_14179_(cut, lift, 0.25F), -0.50F);
            head(Mth.m_14179_(cut, head, 0.05F), Mth.m_14179_(cut, lookX, 0.00F), sway * 2.0F);
            legs(Mth.m_14179_(cut, rightLeg, -0.45F), 0.12F, Mth.m_14179_(cut, leftLeg, 0.50F), -0.12F);
            target[18] = Mth.m_14179_(cut, rootY, -0.60F);
        }

        /**
         * reach 0–0.34, grab 0.34–0.50 (cubic) and clamp 0.50–0.88; turn feeds torso Z. This is
         * also the builder for any style not listed in targetAttack.
         */
        private void targetRipper(float p, float age) {
            float tremble = Mth.m_14031_(age * 1.40F) * 0.035F;
            float reach = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.34F));
            float rightArm = Mth.m_14179_(reach, 0.16F, 1.10F + tremble);
            float leftArm = Mth.m_14179_(reach, -0.30F, 1.00F);
            float turn = Mth.m_14179_(reach, 0.08F, -0.20F);
            float rightHand = Mth.m_14179_(reach, 0.65F, 2.10F);
            float leftHand = Mth.m_14179_(reach, -0.75F, 1.55F);
            float spread = Mth.m_14179_(reach, 0.80F, 0.75F);
            float tuck = Mth.m_14179_(reach, -0.85F, 0.35F);
            float head = Mth.m_14179_(reach, -0.30F, 0.85F);
            float lookX = Mth.m_14179_(reach, 0.10F, -0.45F);
            float rightLeg = Mth.m_14179_(reach, -0.85F, -0.75F);
            float leftLeg = Mth.m_14179_(reach, 0.65F, 0.55F);
            float rootY = Mth.m_14179_(reach, 0.0F, -1.90F);
            float grab = cubic(ramp(p, 0.34F, 0.50F));
            rightArm = Mth.m_14179_(grab, rightArm, -0.68F);
            leftArm = Mth.m_14179_(grab, leftArm, -0.30F);
            turn = Mth.m_14179_(grab, turn, 0.08F);
            rightHand = Mth.m_14179_(grab, rightHand, -2.55F);
            leftHand = Mth.m_14179_(grab, leftHand, -0.30F);
            spread = Mth.m_14179_(grab, spread, 0.30F);
            tuck = Mth.m_14179_(grab, tuck, -1.45F);
            head = Mth.m_14179_(grab, head, -0.75F);
            lookX = Mth.m_14179_(grab, lookX, 0.15F);
            rightLeg = Mth.m_14179_(grab, rightLeg, -0.25F);
            leftLeg = Mth.m_14179_(grab, leftLeg, -0.20F);
            rootY = Mth.m_14179_(grab, rootY, 1.50F);
            float clamp = BlinkBerserkerRenderer.smooth(ramp(p, 0.50F, 0.88F));
            torso(Mth.m_14179_(clamp, rightArm, -0.05F), Mth.m_14179_(clamp, leftArm, 0.10F), Mth.m_14179_(clamp, turn, -0.06F));
            arm(true, Mth.m_14179_(clamp, rightHand, -0.95F), Mth.m_14179_(clamp, leftHand, -0.45F), Mth.m_14179_(clamp, spread, 0.45F));
            arm(false, Mth.m_14179_(clamp, tuck, -0.55F), 0.25F, -0.50F);
            head(Mth.m_14179_(clamp, head, -0.25F), Mth.m_14179_(clamp, lookX, 0.00F), tremble * 2.0F);
            legs(Mth.m_14179_(clamp, rightLeg, -0.50F), 0.10F, Mth.m_14179_(clamp, leftLeg, 0.45F), -0.10F);
            target[18] = Mth.m_14179_(clamp, rootY, 0.15F);
        }

        /**
         * Four stages: hide 0–0.25, stretch 0.25–0.44, strike 0.44–0.5625 (cubic) and land
         * 0.5625–0.92. The crouch runs 0 → −2.60 → 1.90 → −0.90 → 0. The strike stage leaves
         * leftArm and spread where stretch left them.
         */
        private void targetDive(float p, float age) {
            float flutter = Mth.m_14031_(age * 1.60F) * 0.03F;
            float hide = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.25F));
            float rightArm = Mth.m_14179_(hide, 0.16F, 0.85F + flutter);
            float leftArm = Mth.m_14179_(hide, -0.30F, 0.25F);
            float rightHand = Mth.m_14179_(hide, 0.65F, 1.55F);
            float leftHand = Mth.m_14179_(hide, -0.75F, -0.90F);
            float spread = Mth.m_14179_(hide, 0.80F, 0.55F);
            float tuck = Mth.m_14179_(hide, -0.85F, -0.35F);
            float head = Mth.m_14179_(hide, -0.30F, 0.85F);
            float rightLeg = Mth.m_14179_(hide, -0.85F, -1.05F);
            float leftLeg = Mth.m_14179_(hide, 0.65F, 1.05F);
            float rootY = Mth.m_14179_(hide, 0.0F, -2.60F);
            float stretch = BlinkBerserkerRenderer.smooth(ramp(p, 0.25F, 0.44F));
            rightArm = Mth.m_14179_(stretch, rightArm, -0.35F);
            leftArm = Mth.m_14179_(stretch, leftArm, 0.00F);
            rightHand = Mth.m_14179_(stretch, rightHand, -3.00F);
            leftHand = Mth.m_14179_(stretch, leftHand, -0.20F);
            spread = Mth.m_14179_(stretch, spread, 0.15F);
            tuck = Mth.m_14179_(stretch, tuck, -1.60F);
            head = Mth.m_14179_(stretch, head, -0.55F);
            rightLeg = Mth.m_14179_(stretch, rightLeg, 0.55F);
            leftLeg = Mth.m_14179_(stretch, leftLeg, 0.75F);
            rootY = Mth.m_14179_(stretch, rootY, 1.90F);
            float strike = cubic(ramp(p, 0.44F, 0.5625F));
            rightArm = Mth.m_14179_(strike, rightArm, 1.65F);
            rightHand = Mth.m_14179_(strike, rightHand, 1.55F);
            leftHand = Mth.m_14179_(strike, leftHand, 0.10F);
            tuck = Mth.m_14179_(strike, tuck, 0.30F);
            head = Mth.m_14179_(strike, head, 0.55F);
            rightLeg = Mth.m_14179_(strike, rightLeg, -1.30F);
            leftLeg = Mth.m_14179_(strike, leftLeg, -0.55F);
            rootY = Mth.m_14179_(strike, rootY, -0.90F);
            float land = BlinkBerserkerRenderer.smooth(ramp(p, 0.5625F, 0.92F));
            torso(Mth.m_14179_(land, rightArm, 0.35F), Mth.m_14179_(land, leftArm, 0.00F), flutter);
            arm(true, Mth.m_14179_(land, rightHand, 0.55F), Mth.m_14179_(land, leftHand, 0.25F), Mth.m_14179_(land, spread, 0.40F));
            arm(false, Mth.m_14179_(land, tuck, -0.35F), -0.10F, Mth.m_14179_(land, -0.55F, -0.30F));
            head(Mth.m_14179_(land, head, 0.15F), 0.00F, flutter * 2.0F);
            legs(Mth.m_14179_(land, rightLeg, -0.60F), 0.14F, Mth.m_14179_(land, leftLeg, 0.45F), -0.14F);
            target[18] = Mth.m_14179_(land, rootY, 0.00F);
        }

        /**
         * attack picks dir = +1 for RUSH_R and −1 for RUSH_L, mirroring the side-dependent terms.
         * All three stage weights are computed first: draw 0–0.22, pierce 0.22–0.50 (cubic) and
         * recover 0.50–1.0.
         */
        private void targetRush(boolean attack, float p, float age) {
            float dir = attack ? 1.0F : -1.0F;
            float churn = Mth.m_14031_(age * 2.30F) * 0.025F;
            float draw = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.22F));
            float pierce = cubic(ramp(p, 0.22F, 0.50F));
            float recover = BlinkBerserkerRenderer.smooth(ramp(p, 0.50F, 1.0F));
            float rightArm = Mth.m_14179_(draw, 0.10F, -0.35F + churn);
            rightArm = Mth.m_14179_(pierce, rightArm, 0.95F);
            rightArm = Mth.m_14179_(recover, rightArm, 0.28F);
            float leftArm = Mth.m_14179_(draw, 0.0F, -dir * 1.35F);
            leftArm = Mth.m_14179_(pierce, leftArm, dir * 1.10F);
            leftArm = Mth.m_14179_(recover, leftArm, dir * 0.35F);
            float torsoZ = Mth.m_14179_(draw, 0.0F, -dir * 0.26F);
            // Torso roll has no recover stage, so it stays at dir·0.30 after the pierce; rightTurn
            // below behaves the same way.
            torsoZ = Mth.m_14179_(pierce, torsoZ, dir * 0.30F);
            torso(rightArm, leftArm, torsoZ + churn * 0.5F);
            float rightHand = Mth.m_14179_(draw, -0.45F, -2.90F);
            rightHand = Mth.m_14179_(pierce, rightHand, 0.75F);
            rightHand = Mth.m_14179_(recover, rightHand, 0.10F);
            float rightTurn = Mth.m_14179_(draw, 0.0F, -dir * 0.60F);
            rightTurn = Mth.m_14179_(pierce, rightTurn, dir * 1.05F);
            float rightSpread = Mth.m_14179_(draw, 0.40F, dir * 1.20F);
            rightSpread = Mth.m_14179_(pierce, rightSpread, -dir * 0.85F);
            arm(true, rightHand, rightTurn, Mth.m_14179_(recover, rightSpread, dir * 0.20F));
            float leftHand = Mth.m_14179_(draw, 0.10F, -1.00F);
            leftHand = Mth.m_14179_(pierce, leftHand, 1.10F);
            arm(false, Mth.m_14179_(recover, leftHand, 0.35F), -dir * 0.30F, dir * 0.60F);
            float head = Mth.m_14179_(draw, -0.10F, -0.50F);
            head = Mth.m_14179_(pierce, head, 0.75F);
            float lookY = Mth.m_14179_(draw, dir * -0.55F, -dir * 0.50F);
            head(Mth.m_14179_(recover, head, 0.15F), Mth.m_14179_(recover, lookY, dir * 0.12F), churn * 2.0F);
            float rightLeg = Mth.m_14179_(draw, -0.20F, -dir * 0.50F);
            rightLeg = Mth.m_14179_(pierce, rightLeg, -0.95F);
            float leftLeg = Mth.m_14179_(draw, 0.20F, dir * 0.45F);
            leftLeg = Mth.m_14179_(pierce, leftLeg, 0.80F);
            legs(Mth.m_14179_(recover, rightLeg, -0.40F), 0.12F, Mth.m_14179_(recover, leftLeg, 0.35F), -0.12F);
            float rootY = Mth.m_14179_(draw, 0.0F, -0.80F);
            rootY = Mth.m_14179_(pierce, rootY, 0.65F);
            target[18] = Mth.m_14179_(recover, rootY, -0.10F);
        }

        /**
         * brace 0–0.20; fear ramps linearly over 0.20–0.52, adding jitter and a slow crouch drift;
         * cram 0.52–0.72 (cubic); cower 0.72–1.0. The head angles are added to the look angles
         * passed in, so the head keeps tracking while the body cowers.
         */
        private void targetGuard(float p, float age, float yaw, float pitch) {
            float brace = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.20F));
            float shield = Mth.m_14179_(brace, 0.14F, 0.42F);
            float forearms = Mth.m_14179_(brace, 0.0F, 0.55F);
            float rightArm = Mth.m_14179_(brace, -0.34F, -1.35F);
            float forearmBend = Mth.m_14179_(brace, 0.0F, 0.55F);
            float leftHand = Mth.m_14179_(brace, 0.72F, -0.75F);
            float hood = Mth.m_14179_(brace, 0.12F, -1.15F);
            float hoodSway = Mth.m_14179_(brace, -0.60F, 0.60F);
            float neck = Mth.m_14179_(brace, -0.16F, 0.20F);
            float knees = Mth.m_14179_(brace, 0.10F, -0.60F);
            float ankles = Mth.m_14179_(brace, -0.05F, 0.45F);
            float crouch = Mth.m_14179_(brace, 0.0F, -1.15F);
            float fear = ramp(p, 0.20F, 0.52F);
            // Jitter amplitude is 0.035 at full fear, at a frequency of 2.6 rad per tick.
            float jitter = Mth.m_14031_(age * 2.60F) * 0.035F * fear;
            forearmBend -= 0.20F * fear;
            hoodSway += 0.18F * fear;
            crouch += Mth.m_14031_(age * 0.75F) * 0.10F * fear;
            float cram = cubic(ramp(p, 0.52F, 0.72F));
            shield = Mth.m_14179_(cram, shield, -0.05F);
            forearms = Mth.m_14179_(cram, forearms, -0.45F);
            rightArm = Mth.m_14179_(cram, rightArm, -1.80F);
            forearmBend = Mth.m_14179_(cram, forearmBend, -0.60F);
            leftHand = Mth.m_14179_(cram, leftHand, -0.20F);
            hood = Mth.m_14179_(cram, hood, -0.40F);
            neck = Mth.m_14179_(cram, neck, -0.25F);
            knees = Mth.m_14179_(cram, knees, -1.00F);
            ankles = Mth.m_14179_(cram, ankles, 0.80F);
            crouch = Mth.m_14179_(cram, crouch, 0.30F);
            float cower = BlinkBerserkerRenderer.smooth(ramp(p, 0.72F, 1.0F));
            torso(Mth.m_14179_(cower, shield, -0.08F), Mth.m_14179_(cower, forearms, -0.20F), Mth.m_14179_(cower, 0.0F, -0.05F));
            arm(true, Mth.m_14179_(cower, rightArm, -0.90F), Mth.m_14179_(cower, forearmBend, -0.25F), Mth.m_14179_(cower, leftHand, 0.25F));
            arm(false, Mth.m_14179_(cower, hood, -0.30F), 0.15F, Mth.m_14179_(cower, hoodSway, -0.35F));
            head(yaw + Mth.m_14179_(cower, neck, -0.10F) + jitter, pitch + Mth.m_14179_(brace, 0.0F, -0.35F), jitter * 0.6F);
            legs(Mth.m_14179_(cower, knees, -0.30F), 0.12F, Mth.m_14179_(cower, ankles, 0.30F), -0.12F);
            target[18] = Mth.m_14179_(cower, crouch, 0.00F);
        }

        private void targetHoldHead(float p, float age) {
            // panic is fully on by p ≈ 0.22 (1/4.5) and stays there; the hands rise from the rest
            // pose toward the head while it shakes.
            float panic = BlinkBerserkerRenderer.smooth(Mth.m_14036_(p * 4.50F, 0.0F, 1.0F));
            float flutter = Mth.m_14031_(age * 2.10F) * 0.028F + Mth.m_14031_(age * 3.30F) * 0.014F;
            float lean = -0.12F * panic;
            float shake = Mth.m_14031_(age * 0.55F) * 0.22F * panic;
            legs(0.10F, 0.12F, -0.05F, -0.12F);
            torso(lean, shake, flutter);
            float crown = -0.55F * panic;
            float tilt = Mth.m_14031_(age * 0.55F) * 0.50F * panic;
            head(crown, tilt, flutter * 1.6F + 0.05F * panic);
            float rightArm = Mth.m_14179_(panic, -0.34F, -2.15F) + flutter;
            float lift = 0.15F * panic;
            float rightFolded = Mth.m_14179_(panic, 0.0F, 0.62F);
            float leftArm = Mth.m_14179_(panic, 0.12F, -2.05F) - flutter;
            float leftLift = -0.15F * panic;
            float leftFolded = Mth.m_14179_(panic, 0.0F, -0.62F);
            arm(true, rightArm, lift, rightFolded);
            arm(false, leftArm, leftLift, leftFolded);
        }

        /** Summon: rise from a crouch, then release at the end. */
        private void targetSummon(float p, float age) {
            float w = Mth.m_14031_(age * 0.9F) * 0.05F;
            // rise completes at 40% of progress. coil starts at 72% and blends toward the release
            // pose by the end.
            float rise = smooth(Mth.m_14036_(p / 0.4F, 0.0F, 1.0F));      // 0→1 rising
            float coil = smooth(Mth.m_14036_((p - 0.72F) / 0.28F, 0.0F, 1.0F)); // release at the end
            // Legs: feet planted.
            plantLegs(Mth.m_14179_(rise, 0.1F, -0.35F), Mth.m_14179_(rise, -0.05F, 0.3F));
            torso(Mth.m_14179_(coil, Mth.m_14179_(rise, -0.12F, -0.1F), 0.14F),
                    Mth.m_14179_(rise, Mth.m_14031_(age * 0.23F) * 0.1F, 0.1F),
                    Mth.m_14179_(rise, 0.0F, -0.08F) + w * 0.4F);
            head(Mth.m_14179_(coil, Mth.m_14179_(rise, -0.55F, -0.8F) + w, 0.3F),
                    Mth.m_14179_(rise, Mth.m_14031_(age * 0.55F) * 0.25F, 0.15F),
                    Mth.m_14179_(rise, 0.05F, 0.0F) + w * 0.5F);
            arm(true, Mth.m_14179_(coil, Mth.m_14179_(rise, -2.15F, -2.8F) + w, -0.55F),
                    Mth.m_14179_(rise, 0.15F, 0.0F),
                    Mth.m_14179_(coil, Mth.m_14179_(rise, 0.62F, 0.1F), 0.42F));
            arm(false, Mth.m_14179_(rise, -2.05F, -0.95F) - w,
                    -0.15F, Mth.m_14179_(rise, -0.62F, -0.25F));
        }

        /** Taunting: bow in — bend at the waist. */
        private void targetTauntIn(float p, float age, float rx, float ry) {
            // A static bow with a slow wobble; the head follows the look angles passed in.
            float w = Mth.m_14031_(age * 0.7F) * 0.05F;
            legs(-0.45F, 0.18F, 0.5F, -0.18F);
            torso(0.42F + w, 0.0F, w * 0.6F);
            head(rx + 0.1F, ry, w * 1.5F);
            arm(true, -1.5F, 0.0F, 0.1F);
            arm(false, 0.6F, -0.2F, -0.4F);
        }

        /** The clap — planted legs, hands swept together on the beat. */
        private void targetClap(float inP, float age, float rx, float ry) {
            // beat cycles 0..1 with a period of about 4.3 ticks (2π/1.45), and q enters over the
            // first 20% of progress. fan carries the leftover rest-pose arm values while q is
            // below 1.
            float beat = (Mth.m_14031_(age * 1.45F) + 1.0F) * 0.5F; // 0 open … 1 clap
            float q = smooth(Mth.m_14036_(inP * 5.0F, 0.0F, 1.0F)); // enter the clap
            float b = Mth.m_14031_(age * 2.9F) * 0.04F * q;
            legs(0.05F + b, 0.10F, -0.05F + b, -0.10F);
            torso(0.12F * q, Mth.m_14031_(age * 0.24F) * 0.3F * q,
                    Mth.m_14031_(age * 0.24F + 1.1F) * 0.05F);
            head(rx + (-0.20F + beat * 0.1F) * q,
                    ry + Mth.m_14031_(age * 0.19F) * 0.25F * q,
                    Mth.m_14031_(age * 0.38F) * 0.08F * q);
            float lift = -1.05F - 0.10F * beat;            // hands rise with the beat
            float clap = 0.55F - 0.45F * beat;             // inward sweep to clap
            float fan = 1.0F - q;                          // remaining blend from the entry pose
            arm(true, lift * q - fan * 0.34F, 0.25F * q, Mth.m_14179_(q, 0.72F, -clap));
            arm(false, lift * q + fan * 0.12F, -0.25F * q, Mth.m_14179_(q, -0.6F, clap));
        }

        /** Flip — a tuck with the arms swinging along. */
        private void targetFlip(float p, float age) {
            // The pose tucks fully by 40% of progress and holds. The body's spin itself is applied
            // in the renderer's render method.
            float q = smooth(Mth.m_14036_(p * 2.5F, 0.0F, 1.0F));    // hop to apex
            float w = Mth.m_14031_(age * 1.3F) * 0.05F;              // gentle mid-air flail
            legs(Mth.m_14179_(q, 0.1F, -1.5F), 0.1F, Mth.m_14179_(q, -0.05F, -1.4F), -0.1F);
            torso(Mth.m_14179_(q, 0.14F, 0.95F) + w, 0.0F, Mth.m_14179_(q, 0.0F, 0.1F) + w * 0.5F);
            head(Mth.m_14179_(q, -0.16F, -0.85F), 0.0F, w);
            arm(true, Mth.m_14179_(q, -0.34F, -1.3F), 0.0F, Mth.m_14179_(q, 0.72F, 0.55F));
            arm(false, Mth.m_14179_(q, 0.12F, -1.25F), 0.0F, Mth.m_14179_(q, -0.6F, -0.55F));
        }

        /** Dash kick — the torso leans forward and the legs swing out in a kick. */
        private void targetDashKick(float p, float age) {
            // The full kick pose is reached by 20% of progress; the corkscrew roll comes from
            // render.
            float q = smooth(Mth.m_14036_(p * 5.0F, 0.0F, 1.0F));    // ease into the kick
            float w = Mth.m_14031_(age * 1.9F) * 0.06F;
            torso(Mth.m_14179_(q, 0.14F, 0.95F + w * 0.3F), 0.0F, Mth.m_14179_(q, 0.0F, w * 0.4F));
            head(Mth.m_14179_(q, -0.16F, -1.05F), Mth.m_14179_(q, 0.0F, w * 0.6F), 0.0F);
            arm(true, Mth.m_14179_(q, -0.34F, -0.42F), Mth.m_14179_(q, 0.0F, -0.22F), Mth.m_14179_(q, 0.72F, 1.66F));
            arm(false, Mth.m_14179_(q, 0.12F, -0.42F), Mth.m_14179_(q, 0.0F, 0.22F), Mth.m_14179_(q, -0.6F, -1.66F));
            legs(Mth.m_14179_(q, 0.1F, 1.72F - w * 0.18F), 0.1F, Mth.m_14179_(q, -0.05F, 1.84F + w * 0.18F), -0.1F);
            target[18] = Mth.m_14179_(q, 0.0F, 0.45F);
        }

        /** Sky hold — right arm raised overhead, with a slow drift. */
        private void targetSkyHold(float p, float age, float rx, float ry) {
            // Settles by a third of progress; the wob has a period of about 18 ticks.
            float e = smooth(Mth.m_14036_(p * 3.0F, 0.0F, 1.0F));   // settle into the pose
            float wob = Mth.m_14031_(age * 0.35F);                  // slow drift
            legs(Mth.m_14179_(e, 0.1F, 0.34F + wob * 0.1F), 0.06F,
                    Mth.m_14179_(e, -0.05F, -0.18F - wob * 0.08F), -0.06F);
            torso(Mth.m_14179_(e, 0.14F, -0.08F), wob * 0.05F, wob * 0.03F);
            head(rx + Mth.m_14179_(e, 0.0F, 0.3F), ry - wob * 0.10F, 0.0F);
            arm(true, Mth.m_14179_(e, -0.34F, -2.55F), Mth.m_14179_(e, 0.0F, -0.30F), Mth.m_14179_(e, 0.72F, 0.34F));
            arm(false, Mth.m_14179_(e, 0.12F, -0.45F), 0.0F, Mth.m_14179_(e, -0.6F, -1.05F));
            target[18] = Mth.m_14179_(e, 0.0F, 0.55F + wob * 0.18F);
        }

        /** Sky slash — the right arm swings up and down in a repeating cycle. */
        private void targetSkySlash(float p, float age) {
            // A swing cycle of about 3 ticks (2π/2.1); cos supplies the second axis, so the arm
            // traces a loop rather than a line.
            float e = smooth(Mth.m_14036_(p * 4.0F, 0.0F, 1.0F));
            float g = age * 2.1F;
            float swing = Mth.m_14031_(g);
            float rise = Mth.m_14089_(g);
            torso(Mth.m_14179_(e, 0.14F, -0.05F + rise * 0.07F), swing * 0.56F, swing * 0.10F);
            head(-0.10F + rise * 0.18F, -swing * 0.42F, swing * 0.06F);
            arm(true, Mth.m_14179_(e, -0.34F, -2.30F + swing * 1.10F), rise * 0.95F, 0.34F);
            arm(false, Mth.m_14179_(e, 0.12F, -0.60F), 0.0F, -1.15F - swing * 0.12F);
            legs(Mth.m_14179_(e, 0.1F, 0.55F + rise * 0.1F), 0.05F,
                    Mth.m_14179_(e, -0.05F, 0.72F - rise * 0.1F), -0.05F);
            target[18] = Mth.m_14179_(e, 0.0F, 0.35F + swing * 0.28F);
        }

        /** Sky fall — a fixed bent pose with a small bob. */
        private void targetSkyFall(float p, float age) {
            // Progress is not used: a fixed pose with a small bob.
            float wob = Mth.m_14031_(age * 0.50F) * 0.05F;
            legs(0.30F + wob, 0.08F, -0.15F - wob, -0.08F);
            torso(0.26F, wob * 1.5F, wob * 0.6F);
            head(-0.24F, -wob, 0.0F);
            arm(true, -0.90F, 0.10F, 0.50F);
            arm(false, -0.35F, -0.10F, -0.70F);
            target[18] = 0.45F + Mth.m_14031_(age * 0.80F) * 0.10F;
        }

        /** Frenzy (high): the sword arm sweeps across the body while the torso twists after it. */
        private void targetFrenzyHigh(float p, float age) {
            // Eases in over the first 20%; g = 2.7·age gives a slash about every 2.3 ticks.
            float t = smooth(Mth.m_14036_(p * 5.0F, 0.0F, 1.0F));
            float g = age * 2.7F;
            float slash = Mth.m_14031_(g);
            float jolt = Mth.m_14089_(g);
            legs(Mth.m_14179_(t, 0.1F, 0.35F + jolt * 0.12F), 0.14F,
                    Mth.m_14179_(t, -0.05F, -0.45F - jolt * 0.12F), -0.14F);
            torso(0.30F * t + jolt * 0.10F, slash * 0.65F * t, slash * 0.10F * t);
            head(-0.45F * t + jolt * 0.25F * t, -slash * 0.45F * t, slash * 0.06F * t);
            // The blade arm sweeps a wide arc across the body.
            arm(true, Mth.m_14179_(t, -0.34F, -2.35F + slash * 0.95F),
                    jolt * 1.05F * t, Mth.m_14179_(t, 0.72F, 0.30F));
            arm(false, Mth.m_14179_(t, 0.12F, -0.75F - jolt * 0.55F), 0.0F,
                    Mth.m_14179_(t, -0.6F, -1.25F));
            target[18] = t * (0.18F + slash * 0.14F);
        }

        /** Frenzy (low): a flailing barrage with a forward-and-back rock; a shake sets in near the end. */
        private void targetFrenzyLow(float p, float age) {
            // hand ramps in over the last 28% of progress and scales a fast shake (9 rad per tick)
            // that is added to torso, head, right arm roll and crouch.
            float t = smooth(Mth.m_14036_(p * 5.0F, 0.0F, 1.0F));
            float g = age * 3.1F;
            float flail = Mth.m_14031_(g);
            float rock = Mth.m_14089_(g);
            float hand = smooth(Mth.m_14036_((p - 0.72F) / 0.28F, 0.0F, 1.0F)); // ramps in over the last part
            float shake = hand * Mth.m_14031_(age * 9.0F) * 0.30F;
            legs(Mth.m_14179_(t, 0.1F, -0.55F), 0.16F,
                    Mth.m_14179_(t, -0.05F, 0.60F), -0.16F);
            torso(0.85F * t + rock * 0.08F + shake * 0.2F, flail * 0.45F * t, shake * 0.1F);
            head(0.55F * t + rock * 0.15F * t, -flail * 0.35F * t, shake * 0.12F);
            arm(true, Mth.m_14179_(t, -0.34F, 0.15F + flail * 0.85F), rock * 0.90F * t,
                    Mth.m_14179_(t, 0.72F, 0.25F) + shake);
            arm(false, Mth.m_14179_(t, 0.12F, -0.55F), 0.0F,
                    Mth.m_14179_(t, -0.6F, -1.05F - flail * 0.10F));
            target[18] = t * (0.05F + Mth.m_14154_(flail) * 0.12F) - shake * 0.1F;
        }

        /** Point: step in, lean and point with the right arm while looking at the target. */
        private void targetPoint(float p, float age, float rx, float ry) {
            // Steps in over the first sixth of progress. The head takes 60% of the look angles
            // plus a slight lean.
            float q = smooth(Mth.m_14036_(p * 6.0F, 0.0F, 1.0F));
            float w = (Mth.m_14031_(age * 2.2F) + 1.0F) * 0.5F;  // finger-wag
            legs(-0.45F * q, 0.14F, 0.5F * q, -0.14F);
            torso(-0.18F * q, 0.0F, 0.04F * q);
            head(rx * 0.6F - 0.15F * q, ry * 0.6F, 0.08F * q);
            arm(true, Mth.m_14179_(q, -0.34F, -1.45F), 0.1F * q,
                    Mth.m_14179_(q, 0.72F, 0.12F) + w * 0.05F * q);   // point out
            arm(false, Mth.m_14179_(q, 0.12F, -0.55F), 0.55F * q,
                    Mth.m_14179_(q, -0.6F, -0.75F));
        }

        /** Self stab: raise, tilt, press and drive, followed by a decaying shudder. */
        private void targetStab(float inP, float age) {
            // Elapsed time within the phase.
            float pS = inP * BlinkBerserker.Phase.SELF_STAB.duration;

            // Tick windows: raise 0–8, lay 8–14, jab 16–19 and settle 18–23. die is a damped sine
            // from tick 18; at tick 20 it is exp(−1)·sin(4.8) ≈ −0.37. These windows line up with
            // reverseGrip and stuckTipDepthPx, which move the sword to the head at tick 13 and
            // drive it in by tick 18.
            float raise = smooth(Mth.m_14036_(pS / 8.0F, 0.0F, 1.0F));
            float lay = smooth(Mth.m_14036_((pS - 8.0F) / 6.0F, 0.0F, 1.0F));
            float jab = smooth(Mth.m_14036_((pS - 16.0F) / 3.0F, 0.0F, 1.0F));
            float settle = smooth(Mth.m_14036_((pS - 18.0F) / 5.0F, 0.0F, 1.0F));
            float die = pS >= 18.0F
                    ? (float) Math.exp(-(pS - 18.0F) * 0.5F) * Mth.m_14031_((pS - 18.0F) * 2.4F) : 0.0F;

            legs(0.05F, 0.12F, -0.05F, -0.12F);
            torso(-0.12F * jab + 0.27F * settle + die * 0.10F, die * 0.15F, die * 0.06F);
            head(-0.20F * lay, -0.10F * lay + die * 0.20F, 0.12F * lay + die * 0.15F);

            float armX = Mth.m_14179_(raise, -1.45F, -2.86F) + die * 0.06F;
            float armZ = Mth.m_14179_(raise, 0.12F, -0.56F) + 0.54F * jab;
            arm(true, armX, 0.0F, armZ);
            arm(false, -0.25F * lay, 0.0F, -0.45F - 0.15F * settle);

            target[18] = 0.10F * jab;
        }

        /** Stuck pose with a slight wobble; the flag picks a slower, larger wobble. */
        private void targetStuckPose(float inP, float age, boolean die) {
            // die true (RISE) gives a slower wobble at twice the amplitude; false (COLLAPSE) gives
            // a fast, small tremble. Progress is not used.
            float w = die
                    ? Mth.m_14031_(age * 1.1F) * 0.10F
                    : Mth.m_14031_(age * 2.3F) * 0.05F;

            legs(0.30F + w * 0.5F, 0.10F, -0.20F - w * 0.5F, -0.10F);
            torso(0.15F + w * 0.4F, w * 1.2F, w * 0.6F);
            head(-0.20F + w * 0.6F, w * 0.5F, 0.12F);

            arm(true, -2.8F, 0.0F, -0.02F + w * 0.3F);
            arm(false, -1.05F + w, 0.0F, -1.35F);
        }

        /** Laughing fit: the body heaves back in time with each laugh. */
        private void targetLaugh(float inP, float age) {
            // q eases in over the first quarter. f = |sin(1.55·age)| peaks about every 2 ticks,
            // and flap = f²·q sharpens each peak.
            float q = smooth(Mth.m_14036_(inP * 4.0F, 0.0F, 1.0F));
            float f = Mth.m_14154_(Mth.m_14031_(age * 1.55F));   // quick ha-ha contractions
            float flap = f * f * q;                              // 1 at the crest of each ha

            legs(-0.15F + flap * 0.1F, 0.14F, 0.2F, -0.14F);
            torso(0.15F - 0.45F * q - 0.22F * flap,
                    Mth.m_14031_(age * 0.45F) * 0.30F * q,
                    0.05F * Mth.m_14031_(age * 1.30F) * q);
            head(-0.2F - 0.35F * q - 0.15F * flap,
                    Mth.m_14031_(age * 0.6F) * 0.25F * q,
                    0.12F + 0.04F * q + 0.05F * Mth.m_14031_(age * 0.9F) * q);

            arm(true, -2.8F - 0.33F * q - 0.14F * flap, 0.0F,
                    -0.02F + 0.03F * q + 0.04F * flap);
            arm(false, -0.65F - flap * 0.55F, 0.0F, -1.55F);
            target[18] = 0.10F + 0.22F * flap * q;
        }

        /** Unstab: load, then sweep the right arm round while the body and head turn with it. */
        private void targetUnstab(float inP, float age) {
            // Elapsed time within the phase.
            float pS = inP * BlinkBerserker.Phase.UNSTAB.duration;

            // load 0–6 and sling 6–14 ticks. The right arm swings through a large negative X
            // rotation, from −3.45 to about −3.75 at the end.
            float load = smooth(Mth.m_14036_(pS / 6.0F, 0.0F, 1.0F));
            float sling = smooth(Mth.m_14036_((pS - 6.0F) / 8.0F, 0.0F, 1.0F));
            legs(-0.25F, 0.12F, 0.3F, -0.12F);
            torso(-0.10F + sling * 0.15F,
                    -0.25F * sling, 0.0F);
            head(-0.55F + sling * 0.20F,
                    -0.35F * sling, 0.16F - 0.06F * sling);

            float blade_x = -3.45F + 0.15F * load - 0.45F * sling;
            float blade_y = 0.15F - 0.9F * sling;
            float blade_z = -0.45F - 0.55F * load + 0.35F * sling;
            arm(true, blade_x, blade_y, blade_z);
            arm(false, -0.7F * (1.0F - sling) - 0.2F, 0.0F, -1.2F + 0.6F * sling);

            target[18] = 0.10F + 0.15F * load;
        }

        /** Transform: raise the arm and head, with a small tremor that builds before the strike. */
        private void targetTransform(float inP, float age) {
            // Elapsed time within the phase.
            float pS = inP * BlinkBerserker.Phase.TRANSFORM.duration;

            // raise completes at 8 ticks. From tick 14, strike decays as exp(−0.35·d): 1 at the
            // strike and about 0.50 two ticks later. Before 14, a tremor ramps in over ticks 4–12.
            // Tick 14 matches CIRCLE_FADE_TICKS and falls inside the lightning window.
            float raise = smooth(Mth.m_14036_(pS / 8.0F, 0.0F, 1.0F));
            // Decays from the moment of the strike on.
            float strike = pS >= 14.0F ? (float) Math.exp(-(pS - 14.0F) * 0.35F) : 0.0F;
            // Tremor before the strike.
            float charge = pS < 14.0F
                    ? Mth.m_14031_(age * 7.5F) * 0.02F
                    * smooth(Mth.m_14036_((pS - 4.0F) / 8.0F, 0.0F, 1.0F)) : 0.0F;

            legs(-0.3F - strike * 0.25F, 0.16F, 0.35F + strike * 0.2F, -0.16F);
            torso(-0.22F * raise + strike * 0.55F + charge, charge * 2.0F, charge * 0.8F);
            head(-0.75F * raise + strike * 0.45F, 0.0F, 0.15F * Mth.m_14031_(age * 0.7F));
            arm(true, -2.45F - 0.6F * raise + strike * 0.35F, 0.05F, 0.18F);
            arm(false, -0.55F - 0.4F * raise, 0.0F, -1.45F);

            target[18] = 0.05F * raise - strike * 0.35F;
        }

        /** Phantom pose: fills the targets from the entity's current pose index. */
        private void targetPhantomPose(BlinkBerserker self, float age) {
            // emotionPose clears and fills every slot, including crouch and leg lifts.
            emotionPose(self.phantomPoseIndex(), age, this.target);
        }

        /** Drinking: look up, bring the bottle to the mouth, gulp, then lower and drop it. */
        private void targetDrink(float inP, float age) {
            // Tick windows match drawDrinkReveal: prime 0–6, pry 8–18, lift 18–24, descend 51–60
            // and fling 60–66, with gulps at 22/30/40/48.
            float pS = inP * BlinkBerserker.Phase.DRINK.duration;
            float sway = Mth.m_14031_(age * 0.1F);                       // idle sway

            float prime = smooth(Mth.m_14036_(pS / 6.0F, 0.0F, 1.0F));        // head looks up
            float pry = smooth(Mth.m_14036_((pS - 8.0F) / 10.0F, 0.0F, 1.0F)); // arm reaches up
            float lift = smooth(Mth.m_14036_((pS - 18.0F) / 6.0F, 0.0F, 1.0F)); // to the mouth
            float descend = smooth(Mth.m_14036_((pS - 51.0F) / 9.0F, 0.0F, 1.0F)); // coming back up
            float fling = smooth(Mth.m_14036_((pS - 60.0F) / 6.0F, 0.0F, 1.0F)); // arm drops back

            // Four gulps, each a short peak around its beat.
            float pump = 0.0F;
            int[] gulps = {22, 30, 40, 48};
            for (int g : gulps) {
                float d = Mth.m_14154_(pS - g);
                if (d < 2.5F) {
                    pump += (1.0F - d / 2.5F) * 0.55F;
                }
            }
            pump = Mth.m_14036_(pump, 0.0F, 1.0F);

            // pose is 1 from tick 24 to tick 51, while the bottle is at the mouth.
            float pose = lift * (1.0F - descend);                       // 1 while the bottle is at the mouth
            // Jolt after the drop: ramps in, then decays.
            float fide = (1.0F - fling) * smooth(Mth.m_14036_((pS - 61.0F) / 2.0F, 0.0F, 1.0F))
                    * (float) Math.exp(-Mth.m_14036_(pS - 62.0F, 0.0F, 9.0F) * 0.45F);

            // fide is the jolt after the bottle drops. It ramps in over ticks 61–63, decays by
            // exp(−0.45·d) from tick 62 (with d capped at 9) and is multiplied by (1 − fling). At
            // tick 63: 0.5 · 1 · exp(−0.45) ≈ 0.32.
            legs(-0.16F - fide * 0.25F, 0.14F, 0.12F + fide * 0.2F, -0.16F);
            // Torso: leans back while drinking, more on each gulp.
            float chug = pose * (0.22F + 0.2F * pump);
            torso(-chug + fide * 0.55F + (1.0F - pose) * 0.06F, sway * 0.10F * (1.0F - pose * 0.6F), sway * 0.06F);
            // Head: tips back to drink, shakes on the jolt.
            float hz = -0.42F * prime - pose * (0.55F + 0.22F * pump);
            float shake = fide * Mth.m_14031_((pS - 61.0F) * 1.6F) * 0.45F;
            head(hz + fide * 0.35F, shake, -sway * 0.10F * (1.0F - fide));

            // Right arm: each stage blends towards its own rotation.
            {
                // Each stage lerps from the previous result, so a later window takes over only as
                // its weight grows.
                float rx = -0.34F;
                rx = Mth.m_14179_(pry, rx, -2.62F);
                rx = Mth.m_14179_(lift, rx, -1.30F - pump * 0.1F);
                rx = Mth.m_14179_(descend, rx, -2.55F);
                rx = Mth.m_14179_(fling, rx, -0.34F);
                float rz = 0.30F;
                rz = Mth.m_14179_(pry, rz, 0.16F);
                rz = Mth.m_14179_(lift, rz, 0.46F);
                rz = Mth.m_14179_(descend, rz, 0.16F);
                rz = Mth.m_14179_(fling, rz, 0.30F);
                arm(true, rx, -0.12F * (1.0F - fling), rz);
            }
            // Left arm: comes up while drinking, with a small rubbing motion.
            float idle = pose * Mth.m_14031_((pS - 20.0F) * 0.9F) * 0.12F;
            float gx = 0.12F;
            gx = Mth.m_14179_(lift, gx, -0.48F);
            // descend is squared here, so the left arm lags the right on the way down.
            gx = Mth.m_14179_(descend * descend, gx, 0.02F);
            gx = Mth.m_14179_(fling, gx, 0.12F);
            arm(false, gx, 0.1F, Mth.m_14179_(pose, -0.3F, -0.62F) + idle);

            target[18] = -pose * 0.12F + fide * 0.45F;
        }

        // Procedural normal walk: arm and leg swing follow the limb swing, scaled by how fast she moves,
        // with a slow idle sway kept on target[18].
        private void targetNormalWalk(float limbSwing, float limbSwingAmount, float time, float lookX, float lookY) {
            // walk reaches 1 at a limb-swing amplitude of 0.25. Arm and leg swing scale with the
            // raw amplitude, while roll and lift scale with walk.
            float walk = Mth.m_14036_(Mth.m_14154_(limbSwingAmount) * 4.0F, 0F, 1F); // 0 idle ... 1 at full walk amplitude
            float bounce = Mth.m_14154_(Mth.m_14031_(limbSwing));     // two low points per cycle = the stride's per-step dip
            torso(0.04F * walk, Mth.m_14031_(limbSwing) * 0.05F * walk, 0F);
            head(lookX - 0.04F, lookY, 0F);
            arm(true,  0.10F + Mth.m_14031_(limbSwing + 3.1415927F) * 0.42F * limbSwingAmount, 0F,  0.22F);
            arm(false, 0.10F + Mth.m_14031_(limbSwing)              * 0.46F * limbSwingAmount, 0F, -0.22F);
            legs(Mth.m_14031_(limbSwing) * 0.62F * limbSwingAmount,  0.05F * walk,
                 Mth.m_14031_(limbSwing + 3.1415927F) * 0.62F * limbSwingAmount, -0.05F * walk);
            // Each leg lifts while its swing sine is positive, up to 0.5.
            target[19] = Math.max(0F, Mth.m_14031_(limbSwing)) * 0.50F * walk;
            target[20] = Math.max(0F, Mth.m_14031_(limbSwing + 3.1415927F)) * 0.50F * walk;
            target[18] = 0.10F * bounce * walk + 0.04F * Mth.m_14031_(time * 0.14F); // stride bob + idle sway
        }

        private void targetPerformWave(float t, float time, float lookX, float lookY) {
            // Ticks: raise 0–7; curl oscillates from 8 to 26 as the sine of (e − 8) clamped to
            // 0..18, times 1.05; raised ends over 26–32; the arm lowers over 40–50.
            float e = t * BlinkBerserker.Phase.PERFORM_WAVE.duration;
            float raise = smooth(Mth.m_14036_(e / 7F, 0F, 1F));          // arm goes up
            float down = smooth(Mth.m_14036_((e - 40F) / 10F, 0F, 1F));  // arm comes back down
            float raised = raise * (1F - smooth(Mth.m_14036_((e - 26F) / 6F, 0F, 1F)));
            float curl = Mth.m_14031_(Mth.m_14036_(e - 8F, 0F, 18F) * 1.05F) * 0.62F * raised;
            // big outward-up sweep of the right arm with a wrist flick while it is raised
            arm(true,  Mth.m_14179_(down, Mth.m_14179_(raise, -0.34F, -2.15F), -2.55F), Mth.m_14179_(down, 0.15F, 0F), Mth.m_14179_(down, Mth.m_14179_(raise, 0.3F, 0.62F) + curl, 0.2F));
            arm(false, Mth.m_14179_(raise * (1F - down), 0.1F, -0.3F), 0F, Mth.m_14179_(raise * (1F - down), -0.24F, -0.85F));
            torso(0.02F + raise * 0.05F * (1F - down), Mth.m_14031_(e * 0.25F) * 0.06F * raised, -curl * 0.10F);
            head(lookX + Mth.m_14179_(raise, 0F, -0.25F) + down * -0.3F, lookY + Mth.m_14031_(e * 0.5F) * 0.1F * raised, curl * 0.08F);
            legs(0.06F, 0.1F, -0.06F, -0.1F);
            target[18] = raise * (1F - down) * -0.25F + down * 0.30F;
        }

        private void targetPerformPresent(float t, float time, float lookX, float lookY) {
            float breathe = Mth.m_14031_(time * 0.16F);
            torso(0.03F, Mth.m_14031_(time * 0.22F) * 0.08F, breathe * 0.03F);
            head(lookX - 0.14F, lookY, 0.1F + breathe * 0.03F);
            // right arm relaxed, left arm held out in front
            arm(true,  0.16F, 0F, 0.34F);
            arm(false, -1.05F + breathe * 0.06F, -0.45F, -0.9F);
            legs(0.1F, 0.06F, -0.12F, -0.06F);
            target[18] = 0.05F + breathe * 0.04F;
        }

        private void targetFarewellWave(float t, float time, float lookX, float lookY) {
            // Raise 0–6, curl oscillates from tick 5 to 31, and the curtsy over 30–36 bends the
            // knees, lifts both legs 0.2 and lowers the body.
            float e = t * BlinkBerserker.Phase.FAREWELL_WAVE.duration;
            float raise = smooth(Mth.m_14036_(e / 6F, 0F, 1F));
            float curl = Mth.m_14031_(Mth.m_14036_(e - 5F, 0F, 26F) * 0.95F) * 0.7F * raise;
            float curtsy = smooth(Mth.m_14036_((e - 30F) / 6F, 0F, 1F));
            arm(true,  Mth.m_14179_(raise, 0.1F, -2.35F), Mth.m_14179_(raise, 0F, 0.3F), Mth.m_14179_(raise, 0.24F, 0.85F) + curl);
            arm(false, 0.12F - curtsy * 0.25F, 0F, -0.3F);
            torso(0.02F - curtsy * 0.3F, Mth.m_14031_(e * 0.22F) * 0.1F, curl * 0.12F);
            head(lookX + raise * 0.15F - curtsy * 0.45F, lookY + Mth.m_14031_(e * 0.5F) * 0.12F, -curl * 0.10F);
            legs(0.10F + curtsy * 0.35F, 0.12F, -0.10F - curtsy * 0.35F, -0.12F);
            target[19] = curtsy * 0.20F;
            target[20] = curtsy * 0.20F;
            target[18] = -raise * 0.15F - curtsy * 0.55F;
        }

        private void targetFarewellFly(float t, float time) {
            // lift completes at 8 ticks; the flutter driven by age keeps going while the pose
            // holds.
            float e = t * BlinkBerserker.Phase.FAREWELL_FLY.duration;
            float lift = smooth(Mth.m_14036_(e / 8F, 0F, 1F));
            float tuck = Mth.m_14031_(time * 0.85F); // quick flutter
            // body pitches forward into the dive, arms and legs stream out behind
            torso(lift * 1.15F, 0F, 0F);
            head(-0.55F * lift, 0F, 0F);
            float flap = 0.06F * tuck;
            arm(true,  Mth.m_14179_(lift, 0.2F, 1.85F) + flap, 0F,  0.55F * lift);
            arm(false, Mth.m_14179_(lift, 0.2F, 1.85F) - flap, 0F, -0.55F * lift);
            legs(Mth.m_14179_(lift, 0.1F, 0.85F) + tuck * 0.12F, 0.18F * lift, Mth.m_14179_(lift, -0.1F, 0.95F) - tuck * 0.12F, -0.18F * lift);
            target[18] = lift * 0.30F + tuck * 0.08F;
        }

        private void targetFarewellBall(float t, float time) {
            // Curls into a ball within 4 ticks. wob uses phase ticks, so it restarts whenever the
            // phase does.
            float e = t * BlinkBerserker.Phase.FAREWELL_CHARGE.duration;
            float warp = smooth(Mth.m_14036_(e / 4F, 0F, 1F));
            float wob = Mth.m_14031_(e * 1.6F) * 0.05F * warp;
            // curls up into a ball: body and head folded forward, arms wrapped round, knees drawn up, with a small wobble
            torso(warp * 1.35F, 0F, wob);
            head(warp * 0.95F, 0F, warp * 0.15F);
            arm(true,  Mth.m_14179_(warp, 0.1F, -2.3F), warp * 0.55F, warp * 0.65F);
            arm(false, Mth.m_14179_(warp, 0.1F, -2.3F), -warp * 0.55F, -warp * 0.65F);
            legs(warp * 2.10F + wob, 0.28F * warp, warp * 2.10F - wob, -0.28F * warp);
            target[19] = warp * 1.30F;
            target[20] = warp * 1.30F;
            target[18] = -warp * 1.2F;
        }

        /** FAREWELL_SCARE: snaps back with the head tilted, both arms thrown up and a shiver on top. */
        private void targetFarewellScare(float t, float time, float lookX, float lookY) {
            // Snaps in over 3 ticks; torso yaw follows a quarter of the look yaw.
            float e = t * BlinkBerserker.Phase.FAREWELL_SCARE.duration;
            float ball = smooth(Mth.m_14036_(e / 3F, 0F, 1F));
            float jitter = Mth.m_14031_(e * 1.9F) * 0.05F * ball; // a scared shiver
            torso(-ball * 0.35F, lookY * 0.25F, ball * 0.12F + jitter);
            head(lookX - ball * 0.30F, lookY, ball * 1.15F);
            arm(true,  Mth.m_14179_(ball, 0.1F, -2.45F) + jitter, 0.35F * ball, 1.15F * ball);
            arm(false, Mth.m_14179_(ball, 0.1F, -2.45F) - jitter, -0.35F * ball, -1.15F * ball);
            legs(0.25F * ball, 0.20F * ball, -0.25F * ball, -0.20F * ball);
            target[18] = ball * 0.25F + Mth.m_14031_(e * 0.9F) * 0.05F;
        }

        /** Lying still in the coffin: fixed pose with a faint breathing sway. */
        private void targetCoffinLie(float time) {
            // A static pose; only the crouch slot breathes, by ±0.02 with a period of about 21
            // ticks.
            legs(0.05F, 0.09F, 0.05F, -0.09F);
            torso(0F, 0F, 0F);
            head(0.12F, 0.15F, 0.25F);
            arm(true, -1.10F, 0F, 0.25F);
            arm(false, -0.9F, 0F, -0.35F);
            target[18] = 0.02F + 0.02F * Mth.m_14031_(time * 0.3F);
        }

        /** Bursting out of the coffin in five stages, each blended over its own span of ticks:
         *   0-8 sit up, 8-14 stand, 14-19 crouch, 19-24 reach, after 24 settle. */
        private void targetCoffinBurst(float t, float time) {
            // The ternaries pick the stage by tick, and each stage starts from the value the
            // previous stage ended at, so the curve has no jumps. Example at tick 16: the crouch
            // weight is smooth(0.4) = 0.352, so knee = 0.02 + 0.352·(−0.87) ≈ −0.29.
            float e = t * BlinkBerserker.Phase.COFFIN_BURST.duration;
            float sit = smooth(Mth.m_14036_(e / 8F, 0F, 1F));
            float stand = smooth(Mth.m_14036_((e - 8F) / 6F, 0F, 1F));
            float crouch = smooth(Mth.m_14036_((e - 14F) / 5F, 0F, 1F));
            float reach = smooth(Mth.m_14036_((e - 19F) / 5F, 0F, 1F));
            float settle = smooth(Mth.m_14036_((e - 24F) / 7F, 0F, 1F));
            float knee = e < 8F ? Mth.m_14179_(sit, 0.05F, -1.15F)
                    : e < 14F ? Mth.m_14179_(stand, -1.15F, 0.02F)
                    : e < 19F ? Mth.m_14179_(crouch, 0.02F, -0.85F)
                    : e < 24F ? Mth.m_14179_(reach, -0.85F, -0.45F)
                    : Mth.m_14179_(settle, -0.45F, 0.04F);
            legs(knee, 0.1F, knee * 0.85F, -0.1F);
            float armPitch = e < 8F ? Mth.m_14179_(sit, -1.1F, 0.55F)
                    : e < 14F ? Mth.m_14179_(stand, 0.55F, 0.35F)
                    : e < 19F ? Mth.m_14179_(crouch, 0.35F, -2.35F)
                    : e < 24F ? Mth.m_14179_(reach, -2.35F, -1.05F)
                    : Mth.m_14179_(settle, -1.05F, 0.15F);
            float armRoll = e < 8F ? Mth.m_14179_(sit, 0.25F, 0.6F)
                    : e < 14F ? Mth.m_14179_(stand, 0.6F, 0.3F)
                    : e < 19F ? Mth.m_14179_(crouch, 0.3F, 1.05F)
                    : e < 24F ? Mth.m_14179_(reach, 1.05F, 0.55F)
                    : Mth.m_14179_(settle, 0.55F, 0.25F);
            arm(true, armPitch, 0.08F, armRoll);
            arm(false, armPitch - 0.15F, -0.08F, -armRoll);
            float torsoPitch = e < 8F ? Mth.m_14179_(sit, 0F, 0.35F)
                    : e < 14F ? Mth.m_14179_(stand, 0.35F, -0.05F)
                    : e < 19F ? Mth.m_14179_(crouch, -0.05F, -0.25F)
                    : e < 24F ? Mth.m_14179_(reach, -0.25F, 0.28F)
                    : Mth.m_14179_(settle, 0.28F, 0.06F);
            torso(torsoPitch, 0F, 0.05F * Mth.m_14031_(e * 0.8F) * (1F - settle));
            float headPitch = e < 8F ? Mth.m_14179_(sit, 0.12F, -0.42F)
                    : e < 24F ? Mth.m_14179_(stand, -0.42F, -0.28F)
                    : Mth.m_14179_(settle, -0.28F, -0.05F);
            // after the reach the head sways from side to side
            head(headPitch, e > 24F ? 0.45F * Mth.m_14031_((e - 24F) * 0.5F) : 0F, 0.08F);
            // The body rises 0.1 while standing up (ticks 8–14) and returns to 0 at tick 14, a
            // step the blend smooths out. After tick 24 a brief dip fades as settle completes.
            float bob = e < 14F ? 0.1F * stand
                    : e < 24F ? 0F
                    : -0.14F * (1F - settle) * smooth(Mth.m_14036_((e - 24F) / 2F, 0F, 1F));
            target[18] = bob;
        }

        /** Coffin dance: five moves of 60 ticks each, all timed to the same beat; the head turns toward the viewer. */
        private void targetGirlDance(float t, float time, BlinkBerserker entity) {
            // Five moves of 60 ticks each; the move index is clamped to 0..4, so time past 300
            // ticks stays in the last move. beat = e·0.1π gives a 20-tick cycle, and bounce =
            // |sin| peaks every 10 ticks. Example at e 135: move 2 with p 15, so the arms are held
            // wide.
            float e = t * BlinkBerserker.Phase.COFFIN_DANCE.duration;
            float beat = e * 0.1F * 3.1415927F;
            float bounce = Mth.m_14154_(Mth.m_14031_(beat));
            float step = Mth.m_14031_(beat * 0.5F);
            float look = headYawToViewer(entity);
            int move = Mth.m_14045_((int) (e / 60F), 0, 4);
            float p = e - move * 60F; // ticks into the current move
            float liftR = 0F;
            float liftL = 0F;
            // A default crouch bounce; move 0 and the last move overwrite it.
            target[18] = 0.06F + 0.1F * bounce;
            switch (move) {
                case 0: {
                    // arms overhead, leaning forward while the legs kick back one after the other
                    float lean = smooth(Mth.m_14036_(p / 16F, 0F, 1F));
                    // Leans in over 16 ticks, swaps the kicking leg over ticks 30–40, and finishes
                    // from tick 52.
                    float finish = smooth(Mth.m_14036_((p - 52F) / 8F, 0F, 1F));
                    float tilt = lean * (1F - 0.45F * finish);
                    float swap = smooth(Mth.m_14036_((p - 30F) / 10F, 0F, 1F));
                    float backR = (1F - swap) * lean;
                    float backL = swap * lean;
                    float drift = 0.05F * Mth.m_14031_(p * 0.16F);
                    arm(true, Mth.m_14179_(finish, -2.82F + drift, -1.95F), 0.1F * lean, Mth.m_14179_(finish, -0.14F, 0.62F));
                    arm(false, Mth.m_14179_(finish, -2.7F - drift, -2.45F), -0.1F * lean, Mth.m_14179_(finish, 0.12F, -0.4F));
                    torso(0.52F * tilt, 0.16F * Mth.m_14031_(p * 0.09F) * lean, 0F);
                    head(Mth.m_14179_(finish, 0.4F * tilt, -0.08F), finish * look, 0.14F * finish);
                    legs(0.92F * backR + 0.02F, 0.1F + 0.16F * backR, 0.92F * backL + 0.02F, -0.1F - 0.16F * backL);
                    liftR = 0.18F * backR;
                    liftL = 0.18F * backL;
                    target[18] = 0.12F * lean;
                    break;
                }
                case 1: {
                    // alternating punches upward, ending with both arms flung out
                    float punchR = Math.max(0F, Mth.m_14031_(beat));
                    float punchL = Math.max(0F, -Mth.m_14031_(beat));
                    float flourish = smooth(Mth.m_14036_((p - 50F) / 10F, 0F, 1F));
                    float swingR = punchR * (1F - flourish);
                    float swingL = punchL * (1F - flourish);
                    arm(true, Mth.m_14179_(flourish, -0.7F - 1.25F * swingR, -2.15F), 0.1F * swingR,
                            Mth.m_14179_(flourish, 0.3F - 0.3F * swingR, 1.25F));
                    arm(false, Mth.m_14179_(flourish, -0.7F - 1.25F * swingL, -2.15F), -0.1F * swingL,
                            Mth.m_14179_(flourish, -0.3F + 0.3F * swingL, -1.25F));
                    torso(0.1F, 0.45F * (swingR - swingL) + 0.2F * step, 0.2F * step);
                    head(-0.05F, Mth.m_14179_(0.45F, 0.3F * (swingL - swingR), look), 0.15F * step);
                    legs(-0.5F * swingR + 0.05F * bounce, 0.08F, -0.5F * swingL + 0.05F * bounce, -0.08F);
                    liftR = 0.14F * swingR;
                    liftL = 0.14F * swingL;
                    break;
                }
                case 2: {
                    // arms held wide, then pulsing overhead, then a one-legged balance pose from tick 40
                    if (p < 18F) {
                        arm(true, -2.1F, 0.25F, 1.1F);
                        arm(false, -2.1F, -0.25F, -1.1F);
                    } else if (p < 40F) {
                        float pulse = 0.14F * Mth.m_14031_(beat * 2F);
                        arm(true, -2.8F + pulse, 0.3F, -0.42F - pulse);
                        arm(false, -2.8F - pulse, -0.3F, 0.42F + pulse);
                    } else {
                        arm(true, -1.95F, 0.3F, -0.38F);
                        arm(false, -0.55F, 0F, 1.05F);
                    }
                    // balance eases in over 6 ticks from tick 40 and drives the right leg lift.
                    float balance = smooth(Mth.m_14036_((p - 40F) / 6F, 0F, 1F));
                    torso(-0.05F - 0.05F * bounce, balance * 0.18F, balance * 0.12F);
                    head(-0.25F + balance * 0.1F, p < 40F ? 0.2F * step : Mth.m_14179_(0.3F, 0F, look), balance * 0.18F);
                    if (p >= 40F) {
                        legs(-0.55F * balance, 0.1F, 0.06F, -0.1F);
                        liftR = 0.2F * balance;
                    } else {
                        legs(-0.16F * Math.max(0F, step), 0.06F, -0.16F * Math.max(0F, -step), -0.06F);
                        liftL = 0.1F * Math.max(0F, -step);
                    }
                    break;
                }
                case 3: {
                    // both arms pump up and down together while the feet step in turn
                    float up = Math.max(0F, Mth.m_14031_(beat));
                    float mid = Math.max(0F, -Mth.m_14031_(beat));
                    // Both arms share up and mid, so they move together; the steps alternate with
                    // the sign of the beat.
                    arm(true, -1.05F - 1.45F * up - 0.75F * mid, 0.3F * up, 0.85F - 0.8F * up - 0.78F * mid);
                    arm(false, -1.05F - 1.45F * up - 0.75F * mid, -0.3F * up, -0.85F + 0.8F * up + 0.78F * mid);
                    torso(0.12F + 0.06F * bounce, 0.2F * (up - mid), 0.08F * step);
                    head(0.05F + 0.08F * (up + mid), Mth.m_14179_(0.5F, 0.25F * step, look), 0.1F * step);
                    float stepR = Math.max(0F, -Mth.m_14031_(beat));
                    float stepL = Math.max(0F, Mth.m_14031_(beat));
                    legs(-0.65F * stepR, 0.1F, -0.65F * stepL, -0.1F);
                    liftR = 0.2F * stepR;
                    liftL = 0.2F * stepL;
                    break;
                }
                default: {
                    // arms open and close on the beat, then rise into the closing pose from tick 40
                    float open = Math.max(0F, Mth.m_14031_(beat));
                    float close = Math.max(0F, -Mth.m_14031_(beat));
                    // ending takes over from tick 40, over 8 ticks.
                    float ending = smooth(Mth.m_14036_((p - 40F) / 8F, 0F, 1F));
                    float spread = open * (1F - ending);
                    float armRPitch = Mth.m_14179_(ending, Mth.m_14179_(spread, -0.2F, -2.6F), -2.55F);
                    float armRRoll = Mth.m_14179_(ending, Mth.m_14179_(spread, 0.1F, 1.3F), 0.3F);
                    arm(true, armRPitch, 0.22F * ending, armRRoll);
                    arm(false, Mth.m_14179_(ending, Mth.m_14179_(spread, -0.2F, -2.6F), -2.55F), -0.22F * ending,
                            Mth.m_14179_(ending, Mth.m_14179_(spread, -0.1F, -1.3F), -0.3F));
                    torso(0.06F * ending - 0.06F * spread, -0.22F * ending, 0.3F * ending);
                    head(-0.12F * ending - 0.1F * spread,
                            Mth.m_14179_(0.6F, 0.2F * (open - close),
                                    ending * 0.8F * look + (1F - ending * 0.8F) * 0.2F * (open - close)),
                            -0.45F * ending + 0.15F * ending * Mth.m_14031_((p - 40F) * 0.6F));
                    legs(Mth.m_14179_(ending, -0.12F * close, 0.02F),
                            Mth.m_14179_(spread, 0.04F, 0.34F) * (1F - ending),
                            Mth.m_14179_(ending, -0.12F * close, -0.42F * ending + 0.05F),
                            -Mth.m_14179_(spread, 0.04F, 0.34F) * (1F - ending) - 0.18F * ending);
                    liftR = 0.22F * spread;
                    liftL = 0.22F * spread;
                    target[18] = Mth.m_14179_(ending, 0.08F + 0.14F * open, 0.05F);
                    break;
                }
            }
            // The leg lifts chosen by the move are written last, after all branches.
            target[19] = liftR;
            target[20] = liftL;
        }

        private void targetCoffinLieBack(float t, float time, BlinkBerserker entity) {
            // Ticks: tuck 1–6, two half-sine knee lifts over 6–13 and 13–20, settle 26–34, and a
            // small bounce from 34 that fades over 5 ticks.
            float l = t * BlinkBerserker.Phase.COFFIN_LIE.duration;
            float settle = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 26.0F) / 8.0F, 0.0F, 1.0F));
            float tuck = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 1.0F) / 5.0F, 0.0F, 1.0F));
            // two short lifts while lying
            float flex = 0.0F;
            if (l >= 6.0F && l < 13.0F) {
                flex = Mth.m_14031_((l - 6.0F) / 7.0F * 3.1415927F);
            } else if (l >= 13.0F && l < 20.0F) {
                flex = Mth.m_14031_((l - 13.0F) / 7.0F * 3.1415927F);
            }
            float armRX = Mth.m_14179_(settle, Mth.m_14179_(tuck, -1.1F, -1.62F), -1.1F);
            float armRZ = Mth.m_14179_(settle, Mth.m_14179_(tuck, 0.25F, 0.1F), 0.25F);
            arm(true, armRX, 0.06F * tuck * (1.0F - settle), armRZ);
            arm(false, Mth.m_14179_(settle, Mth.m_14179_(tuck, -0.9F, -1.62F), -0.9F), -0.06F * tuck * (1.0F - settle),
                    Mth.m_14179_(settle, Mth.m_14179_(tuck, -0.35F, -0.1F), -0.35F));
            legs(Mth.m_14179_(settle, -0.14F * flex - 0.02F, 0.05F), Mth.m_14179_(settle, 0.04F, 0.09F),
                    Mth.m_14179_(settle, -0.14F * flex - 0.02F, 0.05F), Mth.m_14179_(settle, -0.04F, -0.09F));
            target[19] = 0.14F * flex;
            target[20] = 0.14F * flex;
            torso(-0.06F * (1.0F - settle), 0.0F,
                    l >= 34.0F
                    ? 0.05F * Mth.m_14031_((l - 34.0F) * 1.4F)
                    * (1.0F - BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 34.0F) / 5.0F, 0.0F, 1.0F))) : 0.0F);
            // The head turns toward the viewer at half strength, and less while the knees flex.
            float look = headYawToViewer(entity);
            head(Mth.m_14179_(settle, Mth.m_14179_(tuck, -0.1F, 0.3F), 0.12F),
                    Mth.m_14179_(settle, Mth.m_14179_(tuck, look * 0.5F * (1.0F - flex), 0.0F), 0.15F),
                    Mth.m_14179_(settle, Mth.m_14179_(tuck, 0.0F, 0.0F), 0.25F));
            // a short fading bounce once he has settled
            float breath = l >= 34.0F
                    ? Mth.m_14031_((l - 34.0F) * 1.6F) * 0.06F
                    * (1.0F - BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 34.0F) / 5.0F, 0.0F, 1.0F))) : 0.0F;
            target[18] = 0.02F + breath;
        }

        private void targetCoffinSit(float t, float time, BlinkBerserker entity) {
            // ease completes at 62.5% of progress, and the head turns toward the viewer with it.
            float ease = BlinkBerserkerRenderer.smooth(Mth.m_14036_(t * 1.6F, 0.0F, 1.0F));
            float swA = 0.1F * Mth.m_14031_(time * 0.9F) * ease;
            legs(-0.95F * ease + swA, 0.1F, -0.95F * ease - swA, -0.1F);
            torso(0.06F * ease, 0.0F, 0.0F);
            head(-0.25F * ease, headYawToViewer(entity) * ease, 0.1F);
            arm(true, Mth.m_14179_(ease, -1.1F, 0.55F), 0.0F, Mth.m_14179_(ease, 0.25F, 0.55F));
            arm(false, Mth.m_14179_(ease, -0.9F, 0.45F), 0.0F, Mth.m_14179_(ease, -0.35F, -0.55F));
            target[18] = 0.04F;
        }

        private void targetCoffinSorry(float t, float time, BlinkBerserker entity) {
            // A holding pose driven only by age; progress is not used.
            float doze = Mth.m_14031_(time * 0.22F);
            float rub = Mth.m_14031_(time * 0.75F);
            float rub2 = Mth.m_14089_(time * 0.75F);
            legs(-0.95F + 0.06F * doze, 0.1F, -0.95F - 0.06F * doze, -0.1F);
            torso(0.05F, 0.05F * Mth.m_14031_(time * 0.3F - 0.5F), 0.03F * doze);
            head(-0.3F, headYawToViewer(entity) + 0.1F * rub, 0.18F);
            // right hand rubs in a small circle
            arm(true, -2.15F + 0.18F * rub, 0.25F, 0.05F + 0.24F * rub2);
            arm(false, -0.35F, -0.2F, -0.95F + 0.12F * Mth.m_14031_(time * 0.5F));
            target[18] = 0.04F;
        }

        private void targetCoffinForgot(float t, float time, BlinkBerserker entity) {
            // A slow idle sine that also scales how far the head turns toward the viewer.
            float idle = Mth.m_14031_(time * 0.55F);
            legs(-0.95F + 0.05F * idle, 0.1F, -0.95F - 0.05F * idle, -0.1F);
            torso(0.02F, 0.06F * idle, 0.05F * idle);
            head(-0.15F, headYawToViewer(entity) * (0.55F + 0.45F * idle), 0.24F + 0.06F * idle);
            // raised left hand moving in a quick circle
            arm(false, -2.35F + 0.12F * Mth.m_14031_(time * 1.9F), -0.25F,
                0.55F + 0.1F * Mth.m_14089_(time * 1.9F));
            arm(true, -0.45F, 0.1F, 1.15F + 0.1F * idle);
            target[18] = 0.04F;
        }

        private void targetCoffinExit(float t, float time, BlinkBerserker entity) {
            // Stages: 0–8 stand; 8–12 hold with a small arm-roll wobble; 12–17 bend; 17–22 crouch;
            // 22–29 settle. Each stage starts at the previous stage's end value.
            float l = t * BlinkBerserker.Phase.COFFIN_EXIT.duration;
            float back = BlinkBerserkerRenderer.smooth(Mth.m_14036_(l / 8.0F, 0.0F, 1.0F));
            float bend = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 12.0F) / 5.0F, 0.0F, 1.0F));
            float crouch = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 17.0F) / 5.0F, 0.0F, 1.0F));
            float settle = BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 22.0F) / 7.0F, 0.0F, 1.0F));
            // stand up, hold, crouch, push up, settle
            float lx = l < 8.0F ? Mth.m_14179_(back, -0.95F, 0.02F)
                : l < 12.0F ? 0.02F
                : l < 17.0F ? Mth.m_14179_(bend, 0.02F, -0.7F)
                : l < 22.0F ? Mth.m_14179_(crouch, -0.7F, -0.35F)
                : Mth.m_14179_(settle, -0.35F, 0.03F);
            legs(lx, 0.1F, lx * 0.85F, -0.1F);
            float armA = l < 8.0F ? Mth.m_14179_(back, 0.55F, 0.35F)
                : l < 12.0F ? 0.35F
                : l < 17.0F ? Mth.m_14179_(bend, 0.35F, -2.2F)
                : l < 22.0F ? Mth.m_14179_(crouch, -2.2F, -1.0F)
                : Mth.m_14179_(settle, -1.0F, -0.3F);
            float armZ = l < 8.0F ? Mth.m_14179_(back, 0.55F, 0.3F)
                : l < 12.0F ? 0.3F + 0.1F * Mth.m_14031_((l - 8.0F) * 1.2F)
                : l < 17.0F ? Mth.m_14179_(bend, 0.3F, 0.95F)
                : l < 22.0F ? Mth.m_14179_(crouch, 0.95F, 0.5F)
                : Mth.m_14179_(settle, 0.5F, 1.25F);
            arm(true, armA, 0.05F, armZ);
            arm(false, armA - 0.1F, -0.05F, -armZ);
            float tiltX = l < 8.0F ? Mth.m_14179_(back, 0.25F, -0.02F)
                : l < 17.0F ? Mth.m_14179_(bend, -0.02F, -0.2F)
                : l < 22.0F ? Mth.m_14179_(crouch, -0.2F, 0.22F)
                : Mth.m_14179_(settle, 0.22F, 0.04F);
            torso(tiltX, 0.0F, 0.04F * Mth.m_14031_(l * 0.9F) * (1.0F - settle));
            float look = headYawToViewer(entity);
            float headX = l < 8.0F ? Mth.m_14179_(back, -0.25F, -0.05F)
                : l < 22.0F ? Mth.m_14179_(bend, -0.05F, -0.22F)
                : Mth.m_14179_(settle, -0.22F, -0.05F);
            // Head yaw follows the viewer at 40% while standing, then eases to 70% during settle.
            head(headX, l < 8.0F ? look * 0.4F : Mth.m_14179_(settle, 0.0F, look * 0.7F), 0.06F);
            // vertical offset: rise while standing, dip briefly when settling
            float vert = l < 8.0F ? 0.08F * back
                : l < 22.0F ? 0.0F
                : -0.12F * (1.0F - settle)
                * BlinkBerserkerRenderer.smooth(Mth.m_14036_((l - 22.0F) / 2.0F, 0.0F, 1.0F));
            target[18] = vert;
        }

        /**
         * Returns the head yaw in radians toward the local player, relative to body yaw. It
         * returns 0 when there is no local player or the player is farther than 30 blocks (squared
         * distance above 900).
         */
        private float headYawToViewer(BlinkBerserker entity) {
            Player viewer = Minecraft.m_91087_().f_91074_;
            if (viewer == null || viewer.m_20280_(entity) > 30.0 * 30.0) return 0.0F;
            double dx = viewer.m_20185_() - entity.m_20185_();
            double dz = viewer.m_20189_() - entity.m_20189_();
            // atan2(−dx, dz) in degrees gives a yaw in the same convention as the body's yaw
            // field; the difference is wrapped, clamped and converted. Example: a relative angle
            // of 100 degrees clamps to 70 and becomes about 1.22 rad.
            float yaw = (float) Math.toDegrees(Mth.m_14136_(-dx, dz));
            // Yaw toward the viewer relative to the body, clamped to +-70 degrees.
            // Degrees in, radians out.
            return Mth.m_14036_(Mth.m_14177_(yaw - entity.f_20883_), -70.0F, 70.0F) * (float) (Math.PI / 180.0);
        }

        /**
         * Fills {@code out} with one of seven looping emotion poses, chosen by
         * {@code pose} modulo 7 and animated by {@code t}.
         */
        static void emotionPose(int pose, float t, float[] out) {
            // Every slot is cleared first, so each case lists only the slots it uses. floorMod
            // maps negative indices into 0..6.
            Arrays.fill(out, 0.0F);
            switch (Math.floorMod(pose, 7)) {
                case 0 -> {
                    float w = Mth.m_14031_(t * 1.95F) * 0.06F;
                    out[0] = 0.45F + w * 0.4F;
                    out[1] = Mth.m_14031_(t * 2.4F) * 0.1F;
                    out[3] = -0.25F + w;
                    out[5] = -w * 0.6F;
                    out[6] = -2.0F; out[7] = 0.7F; out[8] = 0.55F + w;
                    out[9] = -2.0F; out[10] = -0.7F; out[11] = -0.55F - w;
                    out[12] = 0.25F; out[15] = 0.2F;
                    // Large crouch offsets such as −3.2 move the head and body pivots together.
                    out[18] = -3.2F;
                }
                case 1 -> {
                    out[0] = 0.85F;
                    out[3] = 0.35F;
                    out[6] = -0.15F + Mth.m_14031_(t * 0.5F) * 0.04F;
                    out[8] = 0.28F;
                    out[9] = -0.15F + Mth.m_14031_(t * 0.5F + 0.6F) * 0.04F;
                    out[11] = -0.28F;
                    out[12] = 0.02F; out[15] = -0.02F;
                    out[18] = -1.2F + Mth.m_14031_(t * 0.5F) * 0.15F;
                }
                case 2 -> {
                    float shake = Mth.m_14031_(t * 1.6F);
                    out[0] = 0.85F + shake * 0.05F;
                    out[3] = 0.9F + shake * 0.05F;
                    out[6] = -0.85F; out[8] = 0.35F;
                    out[9] = -0.85F; out[11] = -0.35F;
                    out[12] = 0.45F; out[15] = 0.5F;
                    // Case 2 also raises both legs by 2.6 through the lift slots.
                    out[19] = 2.6F; out[20] = 2.6F;
                    out[18] = -4.2F + shake * 0.5F;
                }
                case 3 -> {
                    float hop = Mth.m_14154_(Mth.m_14031_(t * 1.7F));
                    out[0] = -0.3F + Mth.m_14031_(t * 2.2F) * 0.05F;
                    out[3] = -0.42F;
                    out[6] = -1.45F; out[7] = 0.45F; out[8] = 0.35F;
                    out[9] = -1.45F; out[10] = -0.45F; out[11] = -0.35F;
                    out[12] = 0.45F;
                    out[15] = -0.35F;
                    out[18] = 1.5F * hop;
                }
                case 4 -> {
                    float sob = Mth.m_14031_(t * 2.7F);
                    out[0] = -0.5F + sob * 0.1F;
                    out[3] = 0.18F;
                    out[5] = sob * 0.05F;
                    out[6] = -1.85F + sob * 0.14F; out[7] = 0.9F; out[8] = 0.75F;
                    out[9] = -1.85F + sob * 0.14F; out[10] = -0.9F; out[11] = -0.75F;
                    out[12] = 0.08F; out[15] = -0.1F;
                    out[18] = 1.2F + sob * 0.8F;
                }
                case 5 -> {
                    float x = Math.max(0.0F, Mth.m_14031_(t * 1.95F));
                    out[0] = -0.4F;
                    out[3] = -0.05F;
                    out[6] = -2.65F; out[7] = 0.25F + Mth.m_14031_(t * 3.1F) * 0.08F; out[8] = 0.75F;
                    out[9] = -2.65F; out[10] = -0.25F - Mth.m_14031_(t * 3.1F) * 0.08F; out[11] = -0.75F;
                    out[12] = 0.45F * Math.max(0.0F, Mth.m_14031_(t * 3.9F)); out[15] = 0.45F * Math.max(0.0F, Mth.m_14031_(t * 3.9F + 3.1415927F));
                    out[18] = 2.2F * x;
                }
                // Index 6, which is the only value floorMod leaves for this branch.
                default -> {
                    out[0] = -0.1F;
                    out[1] = Mth.m_14031_(t * 3.1F) * 0.55F;
                    out[3] = 0.1F;
                    out[4] = Mth.m_14031_(t * 1.6F) * 0.25F;
                    out[5] = Mth.m_14031_(t * 2.7F) * 0.16F;
                    out[6] = -1.15F + Mth.m_14031_(t * 4.2F) * 0.55F; out[7] = 0.50F; out[8] = 0.50F;
                    out[9] = -1.15F + Mth.m_14031_(t * 4.2F + 2.2F) * 0.55F; out[10] = -0.50F; out[11] = -0.50F;
                    out[12] = 0.1F + Mth.m_14031_(t * 4.5F) * 0.12F; out[15] = -0.1F - Mth.m_14031_(t * 4.5F) * 0.12F;
                    out[18] = Mth.m_14154_(Mth.m_14031_(t * 3.0F)) * 0.5F;
                }
            }
        }

        /** Folds the wings in during FLIP / SKY_FLIP and spreads and flaps them
         *  through KICK, SKY_HOLD, SKY_SLASH and SKY_FALL; hidden otherwise. */
        private void animateWings(BlinkBerserker.Phase phase, float p, float ageInTicks) {
            // The same glide and fold shapes as poseWings, but limited to FLIP/SKY_FLIP and the
            // four kick and sky phases, with no idle flap; the wings are hidden in every other
            // phase.
            boolean flip = phase == BlinkBerserker.Phase.FLIP
                    || phase == BlinkBerserker.Phase.SKY_FLIP;
            boolean glide = phase == BlinkBerserker.Phase.KICK
                    || phase == BlinkBerserker.Phase.SKY_HOLD
                    || phase == BlinkBerserker.Phase.SKY_SLASH
                    || phase == BlinkBerserker.Phase.SKY_FALL;
            boolean show = flip || glide;
            this.wingR.f_104207_ = show; this.wingR2.f_104207_ = show;
            this.wingL.f_104207_ = show; this.wingL2.f_104207_ = show;
            if (!show) return;
            if (glide) {
                // Spread wide, flapping.
                float e = smooth(Mth.m_14036_(p * 2.4f, 0f, 1f));
                float flap = Mth.m_14031_(ageInTicks * 0.95f);
                float amt = e * (0.35f + 0.6f * flap);
                this.wingR.f_104205_ = amt;   this.wingL.f_104205_ = -amt;
                this.wingR.f_104204_ = e * 0.5f;  this.wingL.f_104204_ = -e * 0.5f;
                this.wingR.f_104203_ = -e * 0.12f; this.wingL.f_104203_ = -e * 0.12f;
                float tip = e * (0.2f - 0.55f * flap);
                this.wingR2.f_104205_ = tip;  this.wingL2.f_104205_ = -tip;
                this.wingR2.f_104204_ = e * 0.45f; this.wingL2.f_104204_ = -e * 0.45f;
            } else {
                float e = smooth(Mth.m_14036_(p * 3f, 0f, 1f)); // folding in
                this.wingR.f_104205_ = -0.45f * e;  this.wingL.f_104205_ = 0.45f * e;
                this.wingR.f_104204_ = 1.15f * e;   this.wingL.f_104204_ = -1.15f * e;
                this.wingR2.f_104205_ = -0.5f * e;  this.wingL2.f_104205_ = 0.5f * e;
                this.wingR2.f_104204_ = 0.85f * e;  this.wingL2.f_104204_ = -0.85f * e;
            }
        }
    }

    // ======================================================== 渲染层：眼 ========================================================
    /** 眼部发光层：眨眼时不绘制；常态缓慢明暗，告别恐吓阶段时高亮快速脉冲。 */
    static class EyeGlowLayer extends RenderLayer<BlinkBerserker, BerserkerModel> {
        EyeGlowLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlinkBerserker entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            // Nothing is drawn while blinking, and the eyelid layer draws instead. Both layers
            // call isBlinking with the same arguments, so exactly one of them appears each frame.
            if (BlinkBerserkerRenderer.isBlinking(entity, partialTicks)) return;
            boolean glaring = entity.combatPhase() == BlinkBerserker.Phase.FAREWELL_SCARE;
            // 恐吓时高亮快速脉冲，其余时间缓慢明暗。
            float pulse = glaring
                    ? 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 1.6F)
                    : 0.24F + 0.18F * Mth.m_14031_(ageInTicks * 0.14F);
            // Uses the eye texture with this layer's render type; light 0xF000F0 makes it full
            // bright.
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110488_(EYES_TEX));
            BerserkerModel model = this.m_117386_();
            // eyeHead is hidden by default, so the main model pass does not draw it. It is shown
            // only for this draw and hidden again right after.
            ModelPart eye = model.getEyeHead();
            eye.f_104207_ = true;
            poseStack.m_85836_();
            // eyeHead is drawn on its own rather than through its parent, so the parent part's
            // transform from m_5585_ is applied to the pose first.
            model.m_5585_().m_104299_(poseStack);
            // Red stays at 1 while green and blue follow pulse: 0.06–0.42 normally, for a deep red
            // glow, and 0.70–1.0 while glaring, for a near-white glare.
            eye.m_104306_(poseStack, consumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, pulse, pulse, 1.0F);
            poseStack.m_85849_();
            eye.f_104207_ = false;
        }
    }

    // ======================================================== 渲染层：眼皮（仅眨眼时绘制） ========================================================
    static class EyelidLayer extends RenderLayer<BlinkBerserker, BerserkerModel> {
        EyelidLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlinkBerserker entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            if (!BlinkBerserkerRenderer.isBlinking(entity, partialTicks)) return;
            // The eyelid uses the scene's packed light rather than full bright, so it darkens with
            // its surroundings, unlike the glow.
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(EYELID_TEX));
            BerserkerModel model = this.m_117386_();
            ModelPart eye = model.getEyeHead();
            eye.f_104207_ = true;
            poseStack.m_85836_();
            model.m_5585_().m_104299_(poseStack);
            eye.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
            eye.f_104207_ = false;
        }
    }

    // ======================================================== 渲染层：手中刀 ========================================================
    /** 主手中的刀。常态跟随右手；反手握持（见 {@link #reverseGrip}）时改为锁定在头部，按刺入深度摆放。 */
    static class SwordInHandLayer extends RenderLayer<BlinkBerserker, BerserkerModel> {

        private final ItemRenderer itemRenderer;

        // 刀模型在物品空间中的关键点：剑柄末端、剑尖、护手，以及由护手向剑尖偏移得到的握持点。
        private static final Vector3f POMMEL_ITEM = new Vector3f(6.5f / 16f, -5.5f / 16f, 0f);
        /**
         * Item-space key points, in sixteenths of a block.
         */
        private static final Vector3f TIP_ITEM = new Vector3f(-5.5f / 16f, 7.5f / 16f, 0f);
        private static final Vector3f GUARD_ITEM = new Vector3f(2.0f / 16f, 0f, 0f);
        /**
         * The grip sits 0.15 units from the guard toward the tip.
         */
        private static final Vector3f GRIP_ITEM = gripItem();

        private static Vector3f gripItem() {
            Vector3f dir = new Vector3f(TIP_ITEM).sub(GUARD_ITEM).normalize();
            return new Vector3f(GUARD_ITEM).fma(0.15f, dir, new Vector3f());
        }

        // 握持点到剑尖的距离（像素）。
        private static final float GRIP_BEHIND_TIP_PX = new Vector3f(TIP_ITEM).sub(GRIP_ITEM, new Vector3f()).length()
                * 16f;

        /** 头部本地坐标中刀刺入的目标点。 */
        private static final Vector3f BRAIN_HEAD_LOCAL = new Vector3f(1.5f / 16f, -5.2f / 16f, -2f / 16f);

        // 刀身在物品空间的正交基：E1 沿刀身指向剑尖，E3 为刀面法线，E2 = E3 × E1。
        private static final Vector3f BLADE_E1 = new Vector3f(TIP_ITEM).sub(POMMEL_ITEM).normalize();
        /**
         * E3 is the blade-face normal +Z. Since E1 lies in the XY plane, E2 = E3 × E1 completes a
         * right-handed orthonormal basis.
         */
        private static final Vector3f BLADE_E3 = new Vector3f(0f, 0f, 1f);
        private static final Vector3f BLADE_E2 = BLADE_E3.cross(BLADE_E1, new Vector3f());

        SwordInHandLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent, ItemRenderer itemRenderer) {
            super(parent);
            this.itemRenderer = itemRenderer;
        }

        /** 是否反手刺头：刀卡在头中、自刺第 13 tick 起、或拔刀的前 6 tick 内。 */
        private static boolean reverseGrip(BlinkBerserker entity, float ageInTicks) {
            // The stuck flag takes precedence; otherwise SELF_STAB from tick 13 and UNSTAB up to
            // tick 6 hold the sword at the head.
            if (entity.isSwordStuckInHead()) return true;
            var phase = entity.combatPhase();
            if (phase == BlinkBerserker.Phase.SELF_STAB) {
                float el = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.SELF_STAB.duration;
                return el >= 13f;
            }
            if (phase == BlinkBerserker.Phase.UNSTAB) {
                float el = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.UNSTAB.duration;
                return el <= 6f;
            }
            return false;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlinkBerserker entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            // 棺材仪式期间不绘制刀。
            if (entity.isCoffinRitual()) return;
            // Main-hand stack; nothing is drawn when it is empty.
            ItemStack stack = entity.m_21205_();
            if (stack.m_41619_()) return;

            // Hand transform: the right arm's transform, then −90 degrees about X and 180 degrees
            // about Y, then an offset into the palm.
            poseStack.m_85836_();
            // 先移到右手位置。
            this.m_117386_().m_6002_(HumanoidArm.RIGHT, poseStack);
            // 转到手持方向并平移到握持位置。
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            poseStack.m_85837_(0.0625, 0.125, -0.625);

            // 反手时改为把刀锁定到头部。
            if (reverseGrip(entity, ageInTicks)) {
                // applyStuckGrip discards the hand transform and replaces it with a head-locked
                // one, leaving the push/pop count balanced for the pop below.
                applyStuckGrip(poseStack, entity, stack, ageInTicks);
            }

            itemRenderer.m_269128_(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, packedLight, OverlayTexture.f_118083_, poseStack,
                    buffer, entity.m_9236_(), 0);
            poseStack.m_85849_();
        }

        /** 刀尖在头部本地 X 轴上的位置（像素）。 */
        private static float stuckTipDepthPx(BlinkBerserker entity, float ageInTicks) {
            var phase = entity.combatPhase();
            // The deepest point is the brain target's X in pixels (1.5).
            float deep = BRAIN_HEAD_LOCAL.x() * 16f;
            if (phase == BlinkBerserker.Phase.SELF_STAB) {
                // 从第 13 tick 起，5 tick 内由 -4.5 刺入到最深处。
                float e = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.SELF_STAB.duration;
                float pressIn = smooth(Mth.m_14036_((e - 13f) / 5f, 0f, 1f));
                // The tip moves from −4.5 px to 1.5 px over ticks 13–18. At tick 15.5, smooth(0.5)
                // = 0.5 gives −1.5.
                return Mth.m_14179_(pressIn, -4.5f, deep);
            }
            if (phase == BlinkBerserker.Phase.UNSTAB) {
                // 前 6 tick 由最深处拔出到 -12。
                float e = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.UNSTAB.duration;
                // The tip is pulled out from 1.5 to −12 px over the first 6 ticks.
                return Mth.m_14179_(smooth(Mth.m_14036_(e / 6f, 0f, 1f)),
                        deep, -12f);
            }
            return deep;
        }

        /** 把刀锁定到头部：新矩阵 = 本层模型空间矩阵 × 头部矩阵 × L × 显示变换⁻¹。 */
        private void applyStuckGrip(PoseStack poseStack, BlinkBerserker entity, ItemStack stack, float ageInTicks) {
            BerserkerModel model = this.m_117386_();
            // The grip target on the head's X axis is placed GRIP_BEHIND_TIP_PX behind the desired
            // tip depth, so the blade reaches toward tipX.
            float tipX = stuckTipDepthPx(entity, ageInTicks);
            Vector3f gripHead = new Vector3f((tipX - GRIP_BEHIND_TIP_PX) / 16f, BRAIN_HEAD_LOCAL.y(),
                    BRAIN_HEAD_LOCAL.z());

            // L：把刀身基旋转到头部坐标系，并把握持点平移到 gripHead。
            Matrix3f eBasis = new Matrix3f(
                    BLADE_E1.x, BLADE_E2.x, BLADE_E3.x,
                    BLADE_E1.y, BLADE_E2.y, BLADE_E3.y,
                    BLADE_E1.z, BLADE_E2.z, BLADE_E3.z);
            // 刀身基的逆，再翻转 Y、Z 轴。
            Matrix3f rHead = new Matrix3f(1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, -1f).mul(eBasis.invert(new Matrix3f()),
                    new Matrix3f());
            // eBasis has E1, E2 and E3 as its columns. Being orthonormal, its inverse maps E1 to
            // +X. The diagonal (1, −1, −1) then flips Y and Z, so the blade axis lies along the
            // head's X axis.
            Matrix4f lMat = new Matrix4f().set3x3(rHead);
            Vector3f gripRot = rHead.transform(new Vector3f(GRIP_ITEM), new Vector3f());
            // The translation gripHead − R·grip makes L carry the item's grip point exactly onto
            // gripHead.
            lMat.setTranslation(gripHead.x - gripRot.x, gripHead.y - gripRot.y, gripHead.z - gripRot.z);

            // Return to the layer's model-space pose; the caller's push stays paired.
            poseStack.m_85849_();
            poseStack.m_85836_();
            // Fetched every frame, since the display transform depends on the stack's baked model.
            Matrix4f display = probeDisplayTransform(stack);
            // Builds on the layer's model-space pose so the blade ends up in head space
            // whatever the arm did: drop the arm transforms, apply the head part matrix, then L,
            // then cancel the item's own display transform that renderStatic will reapply.
            // Skipping the inverse display step would offset and rotate the blade twice.
            poseStack.m_252931_(partMatrix(model.f_102808_).mul(lMat).mul(display.invert()));
        }

        /** 取该物品第三人称右手的显示变换矩阵。 */
        private static Matrix4f probeDisplayTransform(ItemStack stack) {
            // Applies the third-person right-hand display transform to an empty pose stack and
            // copies the result. This gives the matrix that the item renderer applies again when
            // drawing, which the caller inverts to cancel it.
            PoseStack probe = new PoseStack();
            BakedModel baked = Minecraft.m_91087_().m_91291_()
                    .m_174264_(stack, null, null, 0);
            ForgeHooksClient.handleCameraTransforms(probe, baked, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false);
            return new Matrix4f(probe.m_85850_().m_252922_());
        }

        /** 按 ModelPart 的位置与旋转组装其局部矩阵。 */
        private static Matrix4f partMatrix(ModelPart part) {
            // Translates by the pivot in pixels divided by 16, then rotates Z, Y, X, the same ZYX
            // order applyFrom uses for bodyQ.
            return new Matrix4f()
                    .translate(part.f_104200_ / 16f, part.f_104201_ / 16f, part.f_104202_ / 16f)
                    .rotate(new Quaternionf().rotationZYX(part.f_104205_, part.f_104204_, part.f_104203_));
        }
    }

    /** Renderer for the phantom shell: draws nothing and has no texture. */
    public static final class PhantomShellRenderer extends EntityRenderer<PhantomShell> {
        public PhantomShellRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        /**
         * Empty: the shell has no visible form of its own.
         */
        @Override
        public void m_7392_(PhantomShell shell, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buffer, int light) {
        }

        @Override
        public ResourceLocation m_5478_(PhantomShell shell) {
            // Returns null; the empty render above uses no texture.
            return null;
        }
    }

    // Model layer key; the constructor bakes the model from whatever definition is bound to it.
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("blink_berserker", "blink_berserker"), "main");
    // Body skin, used by the main model, the taunt clones, and the strike and performance
    // phantoms.
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/blink_berserker.png");
    // These values match the literals used by the reveals and the taunt clones: bubble scale 6.5,
    // three clones, radius 1.35 and 0.55 radians per tick.
    private static final float BUBBLE_SCALE = 6.5f;
    private static final int CLONE_COUNT = 3;
    private static final float CLONE_RADIUS = 1.35f;
    private static final float CLONE_ORBIT_SPEED = 0.55f;

    public BlinkBerserkerRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.5.
        super(context, new BerserkerModel(context.m_174023_(LAYER)), 0.5f);
        this.itemRenderer = context.m_174025_();
        // Layers run in the order they are added, after the body: sword, then eye glow, then
        // eyelid.
        this.m_115326_(new SwordInHandLayer(this, context.m_174025_()));
        // EyeGlowLayer draws full-bright eyes while awake; EyelidLayer takes
        // over while he blinks.
        this.m_115326_(new EyeGlowLayer(this));
        this.m_115326_(new EyelidLayer(this));
    }

    public static LayerDefinition createBodyLayer() {
        // Starts from the standard humanoid mesh with no inflation, then attaches custom parts to
        // its head and body.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0f);
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171597_("body");
        PartDefinition head = root.m_171597_("head");

        // Slightly inflated copy of the head box, drawn only by the eye layers.
        head.m_171599_("eye_head",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, new CubeDeformation(0.25f)),
                PartPose.f_171404_);

        // Blood tears under the eyes, which the model shows in the second form.
        head.m_171599_("blood_tears",
                CubeListBuilder.m_171558_().m_171514_(32, 0)
                        .m_171488_(-3.0f, -4.0f, -4.3f, 6.0f, 3.0f, 0.0f, CubeDeformation.f_171458_),
                PartPose.f_171404_);

        // Two-part wings, hidden unless a phase spreads them.
        PartDefinition wingR = body.m_171599_("wing_right",
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171481_(-10.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(-4.0f, 2.0f, 1.0f));
        // The tip child pivots at the outer end of the root, 10 units out, so moving the root
        // carries the tip with it.
        wingR.m_171599_("wing_right_tip",
                CubeListBuilder.m_171558_().m_171514_(0, 40)
                        .m_171481_(-10.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(-10.0f, 0.0f, 0.0f));

        // The left wing mirrors the UVs and extends toward +X.
        PartDefinition wingL = body.m_171599_("wing_left",
                CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 32)
                        .m_171481_(0.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(4.0f, 2.0f, 1.0f));
        wingL.m_171599_("wing_left_tip",
                CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 40)
                        .m_171481_(0.0f, -0.5f, -3.0f, 10.0f, 1.0f, 6.0f), PartPose.m_171419_(10.0f, 0.0f, 0.0f));

        // A 64×64 texture; the UV origins (0,0), (32,0), (0,32) and (0,40) are laid out within it.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ResourceLocation m_5478_(BlinkBerserker entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(BlinkBerserker entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Fractional age, shared by the body spin and every effect pass below.
        float age = entity.f_19797_ + partialTick;
        BlinkBerserker.Phase phase = entity.combatPhase();
        if (phase == BlinkBerserker.Phase.FLIP
                || phase == BlinkBerserker.Phase.SKY_FLIP) {
            // Somersault: pitch the whole body one full turn about a mid-torso
            // pivot (in body-yaw space) that rises and falls along the arc.
            float fp = entity.phaseProgress(age);
            // Smoothstep of progress drives one full 360-degree pitch over the phase.
            float ee = fp * fp * (3f - 2f * fp);
            float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            float pivotY = 0.95f;  // rough mid-torso height
            poseStack.m_85836_();
            // The pivot rises by 0.18·sin(π·fp), highest at mid-flip. Rotating by −yaw, then the
            // pitch, then +yaw pitches the body about its own sideways axis instead of the world X
            // axis.
            poseStack.m_85837_(0.0, pivotY + 0.18 * Mth.m_14031_(fp * 3.1415927f), 0.0);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-360f * ee));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            poseStack.m_85837_(0.0, -pivotY, 0.0);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        } else if (phase == BlinkBerserker.Phase.KICK) {
            // Dash kick: a corkscrew roll about chest height that spins up over
            // the first few ticks.
            float kp = entity.phaseProgress(age) * BlinkBerserker.Phase.KICK.duration;
            // Roll speed ramps up over the first 4 ticks and then holds 72 degrees per tick; at
            // tick 10 the roll is 720 degrees, two full turns.
            float roll = kp * 72.0f * smooth(Mth.m_14036_(kp / 4.0f, 0f, 1f));
            float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            float pivotY = 0.78f;  // chest height
            poseStack.m_85836_();
            poseStack.m_85837_(0.0, pivotY, 0.0);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            poseStack.m_85837_(0.0, -pivotY, 0.0);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        } else {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }
        // Ghost clones circle him during the clap taunt.
        if (phase == BlinkBerserker.Phase.CLAP) {
            // Only CLAP draws the orbiting red clones.
            renderTauntClones(entity, partialTick, age, poseStack, buffer);
        }
        // Every effect pass runs after the body is drawn, because the clone passes overwrite the
        // shared model's parts. Each pass returns early when it has nothing to show.
        renderFinalTransitionFx(entity, age, phase, poseStack, buffer);
        renderPerformPhantoms(entity, partialTick, poseStack, buffer);
        renderStrikePhantoms(entity, partialTick, age, poseStack, buffer);
        renderPerformLasers(entity, partialTick, poseStack, buffer);
    }
}
