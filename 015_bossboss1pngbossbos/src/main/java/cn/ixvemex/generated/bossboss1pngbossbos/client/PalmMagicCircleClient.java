/*
 * Draws a layered, rotating gold circle under each player whose TathagataPalmClient.phaseOf value
 * is 1 to 4, at the AFTER_PARTICLES render stage. onRenderLevel advances a shared frame counter,
 * prunes and fills the SEEN_AT map that drives a short fade-in, then passes each player's
 * interpolated position to drawCircle. drawCircle combines the ring, disc, stripAt and triangle
 * helpers. Those helpers reduce every shape to quads that go through quad and vertex into one
 * CIRCLE_GLOW consumer. Every circle of a frame shares that consumer, and its batch is ended once
 * after the player loop.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 在处于 {@link TathagataPalmClient#phaseOf} 阶段 1~4 的玩家脚下绘制旋转的金色法阵。
 * 用实心四边形绘制，出现时淡入。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PalmMagicCircleClient {

    private static final float RADIUS = 5.0F;

    /** 每个玩家首次被渲染到时的 renderTick（用于出现淡入）。 */
    private static final Map<java.util.UUID, Long> SEEN_AT = new HashMap<>();

    /** 圆环旋转用的自算计数（每帧 +1）。 */
    private static long renderTick;

    private PalmMagicCircleClient() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages per frame, so without this check the counter would
        // advance, and the circles be drawn, more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // renderTick advances once per rendered frame, not per game tick, so rotation speed and
        // fade-in length follow the frame rate: at 60 frames per second angle grows by 0.02 × 60 =
        // 1.2 radians each second.
        renderTick++;

        // 清掉已不在世界中或已不处于阶段的玩家条目
        Iterator<Map.Entry<java.util.UUID, Long>> cleaner = SEEN_AT.entrySet().iterator();
        // An entry is dropped when its player can no longer be found in the level or phaseOf is 0
        // or below, so a player who leaves and re-enters the phase gets a fresh timestamp and
        // fades in again; players with a phase above 4 keep their entry.
        while (cleaner.hasNext()) {
            Player holder = mc.f_91073_.m_46003_(cleaner.next().getKey());
            if (holder == null || TathagataPalmClient.phaseOf(holder.m_20148_()) <= 0) {
                cleaner.remove();
            }
        }

        // pt serves both the shared phase t and the interpolation of each player's position
        // between previous and current coordinates.
        float pt = event.getPartialTick();
        // 旋转与呼吸共用同一相位 t
        float t = renderTick + pt;
        // One phase drives three rotation speeds: rays turn with angle, triangles with angleFast
        // (0.034 / 0.02 = 1.7 times faster), the eight small rings with angleSlow (0.55 times).
        double angle = t * 0.02;
        double angleFast = t * 0.034;
        double angleSlow = t * 0.011;
        // pulse reaches drawCircle as breathe, where it scales the base disc alpha and the centre
        // disc radius.
        double pulse = 0.5 + 0.5 * Mth.m_14031_(t * 0.09F);

        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        pose.m_85836_();
        // The pose receives the negated camera position, so the absolute world coordinates
        // computed per player can go straight into the vertices; the matching m_85849_ after the
        // loop restores the pose for whatever renders next.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // One consumer is fetched before the loop and reused for every player, so all circles land
        // in the same CIRCLE_GLOW batch.
        VertexConsumer glow = buffer.m_6299_(Types.CIRCLE_GLOW);

        for (Player player : mc.f_91073_.m_6907_()) {
            int phase = TathagataPalmClient.phaseOf(player.m_20148_());
            // Phases outside 1..4 and players for which m_5833_ is true get no circle, though such
            // players keep any SEEN_AT entry while phaseOf stays positive.
            if (phase <= 0 || phase > 4 || player.m_5833_()) {
                continue;
            }
            double x = Mth.m_14139_(pt, player.f_19854_, player.m_20185_());
            // The 0.09 lift places the flat circle just above the interpolated base height.
            double y = Mth.m_14139_(pt, player.f_19855_, player.m_20186_()) + 0.09;
            double z = Mth.m_14139_(pt, player.f_19856_, player.m_20189_());
            double away = camera.m_82531_(x, y, z);
            // away is compared with 160 × 160 = 25600; players past that threshold get no circle
            // and no SEEN_AT entry, so their fade-in starts only once they come within range.
            if (away > 160.0 * 160.0) {
                continue;
            }

            // 出现淡入（约 8 帧渐显）
            long seen = SEEN_AT.computeIfAbsent(player.m_20148_(), k -> renderTick);
            // Example: on the frame the entry is stored seen equals renderTick, so age is 0,
            // appear is 0 and the player is skipped; four frames later appear is 0.5, and from the
            // eighth frame on it stays 1.
            double age = renderTick - seen;
            float appear = (float) Mth.m_14008_(age / 8.0, 0.0, 1.0);
            if (appear <= 0.01F) {
                continue;
            }

            drawCircle(glow, matrix, x, y, z, angle, angleFast, angleSlow, pulse, appear);
        }

        // The batch is ended only after every player's quads are written, so all circles are
        // submitted together.
        buffer.m_109912_(Types.CIRCLE_GLOW);
        pose.m_85849_();
    }

    /**
     * 同心多层法阵：底盘、外环、旋转放射线、内环、两个反向旋转的三角、八个小环、中心光盘与核心环。
     * {@code breathe} 控制底盘与中心光盘的明灭/大小。
     */
    private static void drawCircle(VertexConsumer out, Matrix4f matrix, double cx, double y, double cz,
            double angle, double angleFast, double angleSlow, double breathe, float appear) {
        // Shared gold colour; the base disc swaps blue for 0.35 and the centre disc uses its own
        // brighter colour, and every alpha is scaled by appear so the whole circle fades in as
        // one.
        float r = 1.0F;
        float g = 0.83F;
        float b = 0.26F;

        // 底盘
        disc(out, matrix, cx, y, cz, 4.90F, 48, r, g, 0.35F, (float) (0.09 + 0.05 * breathe) * appear);

        // 外环
        ring(out, matrix, cx, y, cz, 5.06F, 5.12F, 64, r, g, b, 0.55F * appear);

        // 外圈 28 条旋转放射线
        for (int i = 0; i < 28; i++) {
            // Rays sit 2π / 28 ≈ 0.224 rad apart and share the offset angle, so they rotate as a
            // set; each is 0.11 wide and runs from radius 4.06 to 4.50, inside the base disc edge
            // at 4.90.
            double a = angle + i * Math.PI * 2.0 / 28.0;
            stripAt(out, matrix, cx, y, cz, a, 0.055, 4.06F, 4.50, r, g, b, 0.75F * appear);
        }

        // 内环
        ring(out, matrix, cx, y, cz, 3.02F, 3.10F, 48, r, g, b, 0.65F * appear);

        // 两个反向旋转的三角
        triangle(out, matrix, cx, y, cz, 2.62F, angleFast, 0.09F, r, g, b, 0.85F * appear);
        // Negating angleFast makes this triangle turn opposite to the first, and the extra π
        // starts it half a turn apart, so at angleFast 0 the two outlines form a six-pointed star.
        triangle(out, matrix, cx, y, cz, 2.62F, -angleFast + Math.PI, 0.09F, r, g, b, 0.85F * appear);
        ring(out, matrix, cx, y, cz, 1.42F, 1.48F, 40, r, g, b, 0.6F * appear);

        // 环绕的八个小环，慢速旋转
        for (int i = 0; i < 8; i++) {
            // The eight rings sit π / 4 apart at distance 2.15 from the centre and orbit together
            // with angleSlow.
            double a = angleSlow + i * Math.PI / 4.0;
            double nx = cx + Math.cos(a) * 2.15;
            double nz = cz + Math.sin(a) * 2.15;
            ring(out, matrix, nx, y, nz, 0.16F, 0.24F, 12, r, g, b, 0.72F * appear);
        }

        // 中心光盘（随呼吸缩放）
        disc(out, matrix, cx, y, cz, (float) (0.45 + 0.10 * breathe), 24, 1.0F, 0.95F, 0.6F,
                0.55F * appear);

        // 核心环
        ring(out, matrix, cx, y, cz, 0.62F, 0.70F, 24, r, g, b, 0.8F * appear);
    }

    /** r0 到 r1 之间的环带 */
    private static void ring(VertexConsumer out, Matrix4f matrix, double cx, double y, double cz,
            float r0, float r1, int segs, float r, float g, float b, float a) {
        // Each slice spans 2π / segs and becomes one quad ordered inner-a0, outer-a0, outer-a1,
        // inner-a1; the outer ring's 64 segments are about 0.098 rad each, and fewer segments make
        // the polygon edges more visible.
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2.0 * i / segs;
            double a1 = Math.PI * 2.0 * (i + 1) / segs;
            quad(out, matrix,
                    cx + Math.cos(a0) * r0, y, cz + Math.sin(a0) * r0,
                    cx + Math.cos(a0) * r1, y, cz + Math.sin(a0) * r1,
                    cx + Math.cos(a1) * r1, y, cz + Math.sin(a1) * r1,
                    cx + Math.cos(a1) * r0, y, cz + Math.sin(a1) * r0,
                    r, g, b, a);
        }
    }

    /** 实心盘（由扇形三角退化为四边形） */
    private static void disc(VertexConsumer out, Matrix4f matrix, double cx, double y, double cz,
            float radius, int segs, float r, float g, float b, float a) {
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2.0 * i / segs;
            double a1 = Math.PI * 2.0 * (i + 1) / segs;
            // The fourth vertex repeats the third because CIRCLE_GLOW draws in QUADS mode and
            // still needs four vertices per slice.
            quad(out, matrix, cx, y, cz,
                    cx + Math.cos(a0) * radius, y, cz + Math.sin(a0) * radius,
                    cx + Math.cos(a1) * radius, y, cz + Math.sin(a1) * radius,
                    cx + Math.cos(a1) * radius, y, cz + Math.sin(a1) * radius,
                    r, g, b, a);
        }
    }

    /** 沿 angle 方向、从半径 r0 到 r1 的放射条带，半宽 halfWidth */
    private static void stripAt(VertexConsumer out, Matrix4f matrix, double cx, double y, double cz,
            double angle, double halfWidth, double r0, double r1, float r, float g, float b, float a) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // (wx, wz) is the ray direction turned by 90° and scaled to halfWidth, so offsetting both
        // ends by plus and minus it yields a strip 2 × halfWidth wide, 0.11 for the rays.
        double wx = Math.cos(angle + Math.PI / 2.0) * halfWidth;
        double wz = Math.sin(angle + Math.PI / 2.0) * halfWidth;
        quad(out, matrix,
                cx + cos * r0 + wx, y, cz + sin * r0 + wz,
                cx + cos * r1 + wx, y, cz + sin * r1 + wz,
                cx + cos * r1 - wx, y, cz + sin * r1 - wz,
                cx + cos * r0 - wx, y, cz + sin * r0 - wz,
                r, g, b, a);
    }

    /** 等边三角形轮廓。旋转 rotation，外接圆半径 radius，线宽 bandWidth */
    private static void triangle(VertexConsumer out, Matrix4f matrix, double cx, double y, double cz,
            double radius, double rotation, float bandWidth, float r, float g, float b, float a) {
        double[] px = new double[3];
        double[] pz = new double[3];
        for (int i = 0; i < 3; i++) {
            double ang = rotation + Math.PI * 2.0 * i / 3.0;
            px[i] = cx + Math.cos(ang) * radius;
            pz[i] = cz + Math.sin(ang) * radius;
        }
        // Corners are 120° apart and edge i runs to corner (i + 1) % 3, so the third edge closes
        // the outline from corner 2 back to corner 0.
        for (int i = 0; i < 3; i++) {
            int j = (i + 1) % 3;
            edge(out, matrix, px[i], y, pz[i], px[j], y, pz[j], bandWidth, r, g, b, a);
        }
    }

    /** 两点之间宽度为 width 的线段 */
    private static void edge(VertexConsumer out, Matrix4f matrix, double x0, double y0, double z0,
            double x1, double y1, double z1, double width, float r, float g, float b, float a) {
        double dx = x1 - x0;
        double dz = z1 - z0;
        double len = Math.hypot(dx, dz);
        // Coincident endpoints would make len near zero and the division below blow up, so such
        // edges draw nothing.
        if (len < 1e-4) {
            return;
        }
        // (nx, nz) is the perpendicular (−dz, dx) normalised and scaled to half the width, so the
        // two long sides lie width / 2 either side of the segment; the triangles' bandWidth 0.09
        // gives offsets of 0.045.
        double nx = -dz / len * width * 0.5;
        double nz = dx / len * width * 0.5;
        quad(out, matrix,
                x0 + nx, y0, z0 + nz,
                x1 + nx, y1, z1 + nz,
                x1 - nx, y1, z1 - nz,
                x0 - nx, y0, z0 - nz,
                r, g, b, a);
    }

    /**
     * Vertices go out in the order given; callers pass corners in order around each quad's
     * perimeter so no quad is self-crossing.
     */
    private static void quad(VertexConsumer out, Matrix4f matrix,
            double x0, double y0, double z0, double x1, double y1, double z1,
            double x2, double y2, double z2, double x3, double y3, double z3,
            float r, float g, float b, float a) {
        vertex(out, matrix, x0, y0, z0, r, g, b, a);
        vertex(out, matrix, x1, y1, z1, r, g, b, a);
        vertex(out, matrix, x2, y2, z2, r, g, b, a);
        vertex(out, matrix, x3, y3, z3, r, g, b, a);
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, double x, double y, double z,
            float r, float g, float b, float a) {
        // Only alpha is bounded to 0..1 by m_14036_; r, g and b are written unchanged, and each
        // vertex carries just position and colour.
        out.m_252986_(matrix, (float) x, (float) y, (float) z)
                .m_85950_(r, g, b, Mth.m_14036_(a, 0.0F, 1.0F))
                .m_5752_();
    }

    /**
     * 法阵用 RenderType：POSITION_COLOR + QUADS。
     */
    private static final class Types extends RenderType {

        /**
         * Extending RenderType lets the CIRCLE_GLOW initializer reach m_173215_ and the state
         * fields through the Types name; this constructor exists only to satisfy the superclass.
         */
        private Types() {
            super("palm_magic_circle_unused", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 256, false, false, () -> {
                    }, () -> {
                    });
        }

        /**
         * The format and QUADS mode here must match what quad and vertex write: four
         * position-colour vertices per primitive; 65536 is the buffer size.
         */
        private static final RenderType CIRCLE_GLOW = m_173215_(
                "palm_magic_circle",
                DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS,
                65536,
                false,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Types.f_173104_)
                        .m_110685_(Types.f_110136_)
                        .m_110663_(Types.f_110111_)
                        .m_110661_(Types.f_110110_)
                        .m_110687_(Types.f_110115_)
                        .m_110691_(false));
    }
}
