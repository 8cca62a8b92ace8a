/*
 * Draws a magic circle on a plane 36 blocks below each thunder cloud and scatters particles over
 * it, using two static collections that tick fills and onRenderWorld reads. tick copies the
 * current views from ThunderCloudVisualSync into ACTIVE, keeping the same View objects keyed by
 * id. When a view's id stops appearing, tick moves it into FADING as a frozen Fading record, which
 * ages one step per tick until FADING_AGE_CAP. onRenderWorld draws both collections in two passes:
 * rotating textured band quads with normal blending, then rim rings and sweep pens in one additive
 * batch of coloured quads. Both collections are cleared whenever tick sees a different level, so
 * tick has to run each client tick for rendering to have anything to draw.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 法阵的渲染：三层符环纹理以世界空间四边形绘制，各层按不同方向旋转；外加紫色边环与展开时的扫掠笔迹，
 * 以及阵面上的金色粒子。云消失后法阵在原地淡出。
 */
public final class ThunderCircleRenderer {
    private static final ResourceLocation INNER_TEXTURE = XianMod.id("textures/entity/thunder_circle_inner.png");
    private static final ResourceLocation MID_TEXTURE = XianMod.id("textures/entity/thunder_circle_mid.png");
    private static final ResourceLocation OUTER_TEXTURE = XianMod.id("textures/entity/thunder_circle_outer.png");

    private static final float CONTENT_R = 0.8065f;
    /**
     * Scales the quad's half-size so that texture content at CONTENT_R of the half-width lands on
     * the circle's radius. For example, radius 64 gives a half-size of 64 / 0.8065 ≈ 79.36.
     */
    private static final float QUAD_HALF = 1.0f / CONTENT_R;

    /**
     * Radians added per tick of age. drawBands multiplies these by ageTicks, so the inner band
     * turns about 0.524 rad every 20 ticks and the mid band turns the opposite way because its
     * sign is negative.
     */
    private static final double INNER_SPIN = 0.02617993877991494;
    private static final double MID_SPIN = -0.017453292519943295;
    private static final double OUTER_SPIN = 0.01308996938995747;

    /** 开阵期时长（tick），此期间阵面撒金星 */
    public static final int DRAW_TICKS = 60;
    /** 云收回后符环在原地淡出的 tick 数 */
    private static final int FADE_TICKS = 30;

    /**
     * Number of samples per call to spawnGoldSparks. In anchored mode, samples that land outside
     * the disc are dropped, so fewer may appear.
     */
    private static final int SPARKS_PER_TICK = 4;
    private static final DustParticleOptions GOLD_SPARK =
            new DustParticleOptions(new Vector3f(1.0f, 0.76f, 0.32f), 0.32f);

    /**
     * Position and size of a circle whose cloud has vanished, copied at that moment so it can fade
     * in place without the View.
     */
    private static final class Fading {
        final double cx;
        final double cz;
        final double groundY;
        final double radius;
        /**
         * Starts at 0 and is incremented in tick before the removal check, so a record is rendered
         * with ages 1 to FADING_AGE_CAP − 1.
         */
        int age;

        Fading(double cx, double cz, double groundY, double radius) {
            this.cx = cx;
            this.cz = cz;
            this.groundY = groundY;
            this.radius = radius;
        }
    }

    /**
     * LinkedHashMap keeps the order in which clouds were first seen, so draw order stays stable
     * from frame to frame.
     */
    private static final Map<Integer, ThunderCloudVisualSync.View> ACTIVE = new LinkedHashMap<>();
    private static final List<Fading> FADING = new ArrayList<>();
    /**
     * Scratch set reused each tick to hold the ids present this tick, which avoids allocating a
     * new set.
     */
    private static final Set<Integer> PRESENT = new HashSet<>();
    /**
     * Compared by reference to detect a level switch, so circles from the previous level are never
     * drawn in the new one.
     */
    private static Level trackedLevel;

    /** 粒子只在玩家水平 40 格以内生成（距离平方） */
    private static final double SPARK_VIEW_SQR = 1600.0;
    /** 超过 400 格（距离平方）不绘制 */
    private static final double CULL_SQR = 400.0 * 400.0;

    /** 法阵平面位于云下方 36 格。 */
    private static double planeY(ThunderCloudVisualSync.View view) {
        return view.y - 36.0;
    }

    public static void tick(Level level) {
        // A level change drops every active and fading circle. When the new level is null, FADING
        // is cleared here before the null branch below clears ACTIVE again.
        if (trackedLevel != level) {
            ACTIVE.clear();
            FADING.clear();
            trackedLevel = level;
        }
        if (level == null) {
            ACTIVE.clear();
            return;
        }
        // 活跃法阵：看得见的云仍在 → 活画；云一消失 → 转入淡出队列
        PRESENT.clear();
        // put overwrites the same key, so duplicate ids in views() leave one entry, and ACTIVE
        // always holds the latest View object.
        for (ThunderCloudVisualSync.View view : ThunderCloudVisualSync.views()) {
            PRESENT.add(view.id);
            ACTIVE.put(view.id, view);
        }
        // Moving a vanished view to FADING through the iterator is what lets removal happen during
        // the walk without a ConcurrentModificationException.
        Iterator<Map.Entry<Integer, ThunderCloudVisualSync.View>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            ThunderCloudVisualSync.View view = iterator.next().getValue();
            if (PRESENT.contains(view.id)) {
                continue;
            }
            // Stores planeY rather than the cloud height, so the fading circle stays at the height
            // it was drawn at.
            FADING.add(new Fading(view.x, view.z, planeY(view), view.radius));
            iterator.remove();
        }

        // Aging and expiry happen in one pass. With FADING_AGE_CAP 30, a record added this tick
        // has age 1 right away and is removed on the 30th call.
        FADING.removeIf(fading -> {
            fading.age++;
            return fading.age >= FADING_AGE_CAP;
        });

        // Every step below only spawns particles, so it is skipped unless this level flag is set.
        // State updates above still run either way.
        if (!level.f_46443_) {
            return;
        }
        net.minecraft.util.RandomSource random = level.f_46441_;

        // 视距自截：玩家位置，玩家缺席时为 NaN
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // NaN is used as the "no player" marker: visibleToPlayer and spawnGoldSparks test for it
        // with Double.isNaN.
        double px = player == null ? Double.NaN : player.m_20185_();
        double pz = player == null ? Double.NaN : player.m_20189_();

        // 开阵期：阵面涌起金星
        for (ThunderCloudVisualSync.View view : ACTIVE.values()) {
            // Only views younger than DRAW_TICKS (60 ticks) emit gold sparks, which matches the
            // reveal period.
            if (view.tickCount >= DRAW_TICKS) {
                continue;
            }
            spawnGoldSparks(level, random, view.x, view.z, planeY(view), view.radius, px, pz);
        }
        // 淡出期：前半程继续撒金星，阵缘升起粒子
        for (Fading fading : FADING) {
            // 金星只在淡出期前半程生成
            if (fading.age <= FADING_AGE_CAP / 2) {
                spawnGoldSparks(level, random, fading.cx, fading.cz, fading.groundY, fading.radius, px, pz);
            }
            // One rim particle per fading circle per tick. It is placed at 0.85–1.05 of the
            // radius, for example 54.4 to 67.2 blocks when the radius is 64.
            for (int i = 0; i < 1; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                double rim = fading.radius * (0.85 + random.m_188500_() * 0.2);
                double sx = fading.cx + Math.cos(angle) * rim;
                double sz = fading.cz + Math.sin(angle) * rim;
                if (!visibleToPlayer(sx, sz, px, pz)) {
                    continue;
                }
                // Small random sideways drift and a steady upward speed of 0.05–0.11 make the
                // particles rise from the rim.
                level.m_7106_(ParticleTypes.f_123810_, sx, fading.groundY + 0.12,
                        sz, (random.m_188500_() - 0.5) * 0.02, 0.05 + random.m_188500_() * 0.06,
                        (random.m_188500_() - 0.5) * 0.02);
            }
        }
    }

    /** 视距自截：玩家缺席（空引用）时不截。 */
    private static boolean visibleToPlayer(double x, double z, double px, double pz) {
        // With no player there is no distance limit, so all candidates pass.
        if (Double.isNaN(px)) {
            return true;
        }
        double dx = x - px;
        double dz = z - pz;
        // Compares squared distances to avoid a square root. A point 30 blocks east and 30 blocks
        // south gives 1800 > 1600, so it is rejected.
        return dx * dx + dz * dz <= SPARK_VIEW_SQR;
    }

    /** 在阵面圆内撒金星；有玩家时只在以玩家为中心的 44×44 范围内取样，落在圆外者舍弃 */
    private static void spawnGoldSparks(Level level, net.minecraft.util.RandomSource random, double cx,
            double cz, double groundY, double radius, double px, double pz) {
        // When a player is present, samples come from a square of ±22 around the player, which
        // keeps them near the viewer. Its corners are 22·√2 ≈ 31.1 away, inside the 40-block spark
        // range.
        boolean anchored = !Double.isNaN(px);
        for (int i = 0; i < SPARKS_PER_TICK; i++) {
            double x;
            double z;
            if (anchored) {
                x = px + (random.m_188500_() - 0.5) * 44.0;
                z = pz + (random.m_188500_() - 0.5) * 44.0;
                double dx = x - cx;
                double dz = z - cz;
                // Rejection sampling: samples outside the disc are dropped. A player far from the
                // circle therefore gets no sparks even though four samples are drawn.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
            } else {
                double angle = random.m_188500_() * Math.PI * 2.0;
                // Taking the square root of the random value spreads points evenly over the disc's
                // area instead of bunching them at the centre.
                double distance = Math.sqrt(random.m_188500_()) * radius;
                x = cx + Math.cos(angle) * distance;
                z = cz + Math.sin(angle) * distance;
            }
            // 一半金色尘粒，一半缓缓上升的粒子
            if (random.m_188499_()) {
                level.m_7106_(GOLD_SPARK, x, groundY + 0.08 + random.m_188500_() * 0.25, z,
                        (random.m_188500_() - 0.5) * 0.02, 0.1 + random.m_188500_() * 0.12,
                        (random.m_188500_() - 0.5) * 0.02);
            } else {
                level.m_7106_(ParticleTypes.f_123744_, x, groundY + 0.10, z, 0.0,
                        0.14 + random.m_188500_() * 0.08, 0.0);
            }
        }
    }

    @SubscribeEvent
    public void onRenderWorld(RenderLevelStageEvent event) {
        // Drawn once per frame after particles. Every other stage returns immediately.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (ACTIVE.isEmpty() && FADING.isEmpty()) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        Frustum frustum = event.getFrustum();
        PoseStack poses = event.getPoseStack();
        // The pose is pushed and then translated by minus the camera position, so vertices can be
        // given in world coordinates. The finally block pops it to keep the push/pop pair
        // balanced.
        poses.m_85836_();
        poses.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poses.m_85850_().m_252922_();
        float partial = event.getPartialTick();

        com.mojang.blaze3d.vertex.BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // Records whether the shared builder has an open batch, so the catch block can close it
        // and the next user does not find it mid-build.
        boolean begun = false;
        try {
            // 第一遍：三层符环纹理（普通混合）
            RenderSystem.setShader(GameRenderer::m_172814_);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Depth writes are turned off so the translucent layers do not hide each other.
            // Culling is turned off so the flat quads also show from below.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            for (ThunderCloudVisualSync.View view : ACTIVE.values()) {
                double plane = planeY(view);
                // Skipped if the plane centre is farther than 400 blocks, with CULL_SQR compared
                // against the squared distance, or if the disc's box is outside the frustum.
                if (camera.m_82531_(view.x, plane, view.z) > CULL_SQR
                        || !discVisible(frustum, view.x, plane, view.z, view.radius)) {
                    continue;
                }
                // t is measured in seconds; for example, tickCount 30 with a partial tick of 0.5
                // gives t = 1.525.
                float t = (view.tickCount + partial) / PHASE;
                drawBands(builder, matrix, view.x, plane + 0.06, view.z, t, 1.0f, view.radius,
                        view.tickCount + partial, false);
            }
            for (Fading fading : FADING) {
                if (camera.m_82531_(fading.cx, fading.groundY, fading.cz) > CULL_SQR
                        || !discVisible(frustum, fading.cx, fading.groundY, fading.cz, fading.radius)) {
                    continue;
                }
                float progress = (fading.age + partial) / FADING_AGE_CAP;
                // A t of 4 is passed so breath is already in its swaying phase. The overall alpha
                // falls from 1 towards 0 as progress goes from 0 to 1.
                drawBands(builder, matrix, fading.cx, fading.groundY + 0.06, fading.cz, 4.0f,
                        1.0f - progress, fading.radius, DRAW_TICKS + fading.age + partial, true);
            }

            // 第二遍：边环与扫掠笔迹，加法混合
            RenderSystem.setShader(GameRenderer::m_172811_);
            // Additive blending (SRC_ALPHA, ONE) makes the rim and pens brighten what lies beneath
            // them.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            // One batch collects every rim and pen quad from both loops and is uploaded once
            // below.
            builder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
            begun = true;
            for (ThunderCloudVisualSync.View view : ACTIVE.values()) {
                double plane = planeY(view);
                if (camera.m_82531_(view.x, plane, view.z) > CULL_SQR
                        || !discVisible(frustum, view.x, plane, view.z, view.radius)) {
                    continue;
                }
                float t = (view.tickCount + partial) / PHASE;
                // 展开 3 秒后边环开始呼吸
                float breath = t < 3f ? 1f : 0.88f + 0.12f * (float) Math.sin(t * 2.6f);
                rimRing(builder, matrix, view.x, plane + 0.07, view.z, view.radius,
                        0.50f * breath * reveal(t, 0));
                sweepPen(builder, matrix, view.x, plane + 0.075, view.z, view.radius, t);
            }
            for (Fading fading : FADING) {
                if (camera.m_82531_(fading.cx, fading.groundY, fading.cz) > CULL_SQR
                        || !discVisible(frustum, fading.cx, fading.groundY, fading.cz, fading.radius)) {
                    continue;
                }
                float progress = (fading.age + partial) / FADING_AGE_CAP;
                rimRing(builder, matrix, fading.cx, fading.groundY + 0.07, fading.cz,
                        fading.radius, 0.50f * (1.0f - progress));
            }

            BufferUploader.m_231202_(builder.m_231175_());
            // Cleared only after a successful upload. An exception before this line leaves it
            // true, which tells the catch block to end the batch.
            begun = false;
        } catch (Throwable fault) {
            // 出错时结束未完成的缓冲，记录一次并跳过本帧
            if (begun) {
                try {
                    builder.m_231175_();
                } catch (Throwable ignored) {
                }
            }
            ThunderRenderFaults.report("法阵", fault);
        } finally {
            // Restores default blending, culling and depth writes and pops the pose whether
            // drawing succeeded or failed.
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            poses.m_85849_();
        }
    }

    /**
     * A null frustum counts as visible. The test box spans the radius horizontally and runs from 1
     * below to 3 above the plane.
     */
    private static boolean discVisible(Frustum frustum, double cx, double cy, double cz, double radius) {
        if (frustum == null) {
            return true;
        }
        return frustum.m_113029_(new AABB(cx - radius, cy - 1.0, cz - radius,
                cx + radius, cy + 3.0, cz + radius));
    }

    /** 淡出帽同步 */
    private static final int FADING_AGE_CAP = FADE_TICKS;

    /** 每秒 tick 数，用于把 tick 换算成秒 */
    private static final float PHASE = 20.0f;

    /**
     * Ramps linearly from 0 to 1 over 0.45 s, starting at second band. For example, reveal(1.2, 1)
     * = 0.2 / 0.45 ≈ 0.44.
     */
    private static float reveal(float t, int band) {
        if (t <= band) return 0f;
        return Math.min(1f, (t - band) / 0.45f);
    }

    /**
     * Holds at 1 until one second after the band starts, then sways between 0.88 and 1.0, with
     * each band offset in phase by 1.3 rad.
     */
    private static float breath(float t, int band) {
        if (t < band + 1f) return 1f;                 // 刚现时透底，不先暗
        return 0.94f + 0.06f * (float) Math.sin(t * 1.9f + band * 1.3f);
    }

    /** 画外、中、内三层符环。 */
    private static void drawBands(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix,
            double cx, double y, double cz, float t, float alphaOverall, double radius, double ageTicks,
            boolean fading) {
        // 淡出期按整体透明度错开三层；活阵期按 reveal 逐环显现
        float outer;
        float mid;
        float inner;
        // While fading, the outer band disappears first and the inner band last. At overall alpha
        // 0.5 the values are 0.2, 0.55 and 0.8, and the outer band reaches 0 once the alpha drops
        // below 0.375.
        if (fading) {
            outer = Math.max(0, alphaOverall * 1.6f - 0.6f);
            mid = Math.max(0, alphaOverall * 1.6f - 0.25f);
            inner = Math.min(1f, alphaOverall * 1.6f);
        } else {
            outer = reveal(t, 0);
            mid = reveal(t, 1);
            inner = reveal(t, 2);
        }
        // The rotation angle grows with ageTicks. A fading circle's angle starts from DRAW_TICKS
        // plus its age.
        drawBand(builder, matrix, cx, y, cz, radius, OUTER_TEXTURE, outer * alphaOverall * breath(t, 0), OUTER_SPIN * ageTicks);
        drawBand(builder, matrix, cx, y, cz, radius, MID_TEXTURE, mid * alphaOverall * breath(t, 1), MID_SPIN * ageTicks);
        drawBand(builder, matrix, cx, y, cz, radius, INNER_TEXTURE, inner * alphaOverall * breath(t, 2), INNER_SPIN * ageTicks);
    }

    /** 画一层符环：绑定纹理后绘制一个旋转的世界空间四边形。 */
    private static void drawBand(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix, double cx,
            double y, double cz, double radius, ResourceLocation texture, float alpha, double angle) {
        // Almost invisible bands are skipped, which saves a texture bind and a draw call.
        if (alpha <= 0.004f) {
            return;
        }
        RenderSystem.setShaderTexture(0, texture);
        // Each band starts and uploads its own batch because each one binds a different texture.
        builder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85818_);
        double r = radius * QUAD_HALF;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        float clampedAlpha = Math.min(1f, alpha);
        // The four corners are (−1,−1), (1,−1), (1,1), (−1,1). Each is rotated by the angle and
        // scaled by r, and its texture coordinate maps −1 to 0 and 1 to 1.
        for (int i = 0; i < 4; i++) {
            double ux = (i == 0 || i == 3) ? -1.0 : 1.0;
            double uz = (i < 2) ? -1.0 : 1.0;
            double x = ux * cos - uz * sin;
            double z = ux * sin + uz * cos;
            builder.m_252986_(matrix, (float) (cx + x * r), (float) y, (float) (cz + z * r))
                    .m_85950_(0.95f, 0.88f, 1.0f, clampedAlpha)
                    .m_7421_((float) (ux * 0.5 + 0.5), (float) (uz * 0.5 + 0.5))
                    .m_5752_();
        }
        BufferUploader.m_231202_(builder.m_231175_());
    }

    /** 展开期每环各有一支笔沿圆周扫过一圈（0.45 秒），由外至内依次展开。 */
    private static void sweepPen(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix,
            double cx, double y, double cz, double radius, float t) {
        for (int band = 0; band < 3; band++) {
            // Each band's pen runs during the 0.45 s after that band's start second and is hidden
            // outside that window.
            float sweep = (t - band) / 0.45f;
            if (sweep <= 0f || sweep >= 1f) continue;
            // The three pen radii are 0.97, 0.60 and 0.42 of the radius, ordered outer, mid, inner
            // to match the band index.
            double ringR = radius * (band == 0 ? 0.97 : band == 1 ? 0.60 : 0.42);
            // The head starts at −π/2 and goes one full turn over the sweep.
            double head = -Math.PI / 2 + sweep * Math.PI * 2;
            // Widths have a minimum. For radius 64, band 0 has ringR 62.08, so the white line is
            // about 1.12 wide and the purple one about 2.17.
            arc(builder, matrix, cx, y, cz, ringR, head, Math.max(0.10, ringR * 0.018),
                    1.0f, 0.90f, 1.0f, 0.85f, 8, 0.50);     // 白
            arc(builder, matrix, cx, y, cz, ringR, head, Math.max(0.18, ringR * 0.035),
                    0.70f, 0.42f, 1.0f, 0.35f, 12, 1.00);    // 紫轴
        }
    }

    private static void arc(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix,
            double cx, double y, double cz, double radius, double head, double width,
            float r, float g, float b, float alpha, int segments, double trail) {
        // Each segment trails behind the head by trail/segments radians. Its alpha drops linearly,
        // so the last of 8 segments keeps 1/8 of the alpha.
        if (alpha <= 0.004f) return;
        for (int i = 0; i < segments; i++) {
            double a0 = head - trail * i / segments;
            double a1 = head - trail * (i + 1) / segments;
            float fade = alpha * (1f - (float) i / segments);
            double inner = radius - width * 0.5;
            double outer = radius + width * 0.5;
            vertex(builder, matrix, cx + Math.cos(a0) * inner, y, cz + Math.sin(a0) * inner, r, g, b, fade);
            vertex(builder, matrix, cx + Math.cos(a0) * outer, y, cz + Math.sin(a0) * outer, r, g, b, fade);
            vertex(builder, matrix, cx + Math.cos(a1) * outer, y, cz + Math.sin(a1) * outer, r, g, b, fade);
            vertex(builder, matrix, cx + Math.cos(a1) * inner, y, cz + Math.sin(a1) * inner, r, g, b, fade);
        }
    }

    /** 法阵边缘的紫色圆环。 */
    private static void rimRing(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix,
            double cx, double y, double cz, double radius, float alpha) {
        if (alpha <= 0.01f) return;
        // The width has a floor of 0.12; radius 64 gives 0.768.
        double width = Math.max(0.12, radius * 0.012);
        ring(builder, matrix, cx, y, cz, radius, width, 0.62f, 0.32f, 0.95f, alpha, 32);
    }

    /**
     * Shared by arc and ring. Each quad is four calls in inner, outer, outer, inner order, so the
     * corners go around the segment.
     */
    private static void vertex(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix,
            double x, double y, double z, float r, float g, float b, float a) {
        builder.m_252986_(matrix, (float) x, (float) y, (float) z).m_85950_(r, g, b, a).m_5752_();
    }

    /** 画一圈环形带。 */
    private static void ring(com.mojang.blaze3d.vertex.BufferBuilder builder, Matrix4f matrix, double cx,
            double y, double cz, double radius, double width, float r, float g, float b, float a, int segments) {
        if (a <= 0.004f) {
            return;
        }
        // The band is centred on the radius, extending half its width inward and half outward, and
        // is divided into equal angle steps around the full circle.
        double inner = radius - width * 0.5;
        double outer = radius + width * 0.5;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            vertex(builder, matrix, cx + Math.cos(a0) * inner, y, cz + Math.sin(a0) * inner, r, g, b, a);
            vertex(builder, matrix, cx + Math.cos(a0) * outer, y, cz + Math.sin(a0) * outer, r, g, b, a);
            vertex(builder, matrix, cx + Math.cos(a1) * outer, y, cz + Math.sin(a1) * outer, r, g, b, a);
            vertex(builder, matrix, cx + Math.cos(a1) * inner, y, cz + Math.sin(a1) * inner, r, g, b, a);
        }
    }
}
