/*
 * Draws crackling lightning around a player's right arm while TathagataPalmClient reports phase 3
 * or 4 for that player's UUID. Each layer call takes the right arm model part and hands it the
 * pose stack, then builds three jittered rings, a main arc along the arm and up to two random
 * branches, all as coloured quads in one render type. boltRing, boltRun and boltArc only pick
 * points; segment turns each point pair into two crossed quads, and quad and vertex write them
 * out. ModBus adds the layer to every player renderer when layers are added.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 玩家处于第 3～4 阶段时，在右臂上用手动展开的四边形绘制环绕的雷电。
 */
public final class PalmArmLightningLayer<T extends Player, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    /**
     * Counts calls to this layer, shared by every instance and every player, so it advances once
     * per call rather than per game tick; it feeds both the random seed and the animation offset.
     */
    private static long renderTick;

    public PalmArmLightningLayer(RenderLayerParent<T, M> parent) { super(parent); }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        T entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Incremented before the phase check, so calls that draw nothing still advance the
        // counter.
        renderTick++;
        int phase = TathagataPalmClient.phaseOf(entity.m_20148_());
        // Returns before the pose push below, so this early exit needs no matching pop.
        if (phase < 3 || phase > 4 || entity.m_20145_() || entity.m_5833_()) return;

        ModelPart arm = ((HumanoidModel<?>) m_117386_()).f_102811_; // 右臂
        // Paired with the pop at the end so the arm's transform does not leak into later layers.
        poseStack.m_85836_();
        arm.m_104299_(poseStack);
        VertexConsumer out = buffer.m_6299_(Types.BOLT);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Integer division by 2 keeps the seed, and so every jittered shape, the same for two
        // calls before it jumps; the UUID's low bits give each player its own pattern. All helpers
        // draw from this one Random in a fixed order, so reordering the calls below changes every
        // shape.
        Random random = new Random(renderTick / 2L * 31L + entity.m_20148_().getLeastSignificantBits());
        // Grows by 0.35 per call; rings use it as a rotation (times 0.11) and boltRun uses its
        // integer part to move its flashing segments.
        double flow = renderTick * 0.35;

        // 三圈环绕右臂的电环
        boltRing(out, m, random, -0.02, 0.155, flow + 0.0);
        // Phase offsets 2.1 and 4.4 keep the three rings from turning in step; heights -0.02, 0.24
        // and 0.52 space them along the arm.
        boltRing(out, m, random, 0.24, 0.175, flow + 2.1);
        boltRing(out, m, random, 0.52, 0.150, flow + 4.4);
        // 沿手臂的主电弧，以及两段随机出现的分叉
        boltRun(out, m, random, -0.10, 0.58, 0.10, flow);
        // Each branch appears about half the time, and the nextBoolean calls themselves consume
        // values from the shared Random.
        if (random.nextBoolean()) boltArc(out, m, random, -0.02, 0.24, flow);
        if (random.nextBoolean()) boltArc(out, m, random, 0.24, 0.52, flow + 1.7);

        poseStack.m_85849_();
    }

    // 一圈随机抖动的电环，部分段随机闪亮加粗。
    private static void boltRing(VertexConsumer out, Matrix4f m, Random rnd, double y, double R, double phase) {
        // Each of the 12 points takes its even share of the circle plus phase times 0.11 as angle,
        // R scaled by 0.78 to 1.28 as radius (R = 0.155 gives 0.121 to 0.198), and a height wobble
        // of up to ±0.04 around y.
        int n = 12;
        double[] px = new double[n], py = new double[n], pz = new double[n];
        for (int i = 0; i < n; i++) {
            double theta = Math.PI * 2.0 * i / n + phase * 0.11;
            double r = R * (0.78 + 0.50 * rnd.nextDouble());
            px[i] = Math.cos(theta) * r;
            pz[i] = Math.sin(theta) * r;
            py[i] = y + (rnd.nextDouble() - 0.5) * 0.08;
        }
        for (int i = 0; i < n; i++) {
            // j wraps 11 back to 0, so the last segment closes the ring.
            int j = (i + 1) % n;
            // About 22% of segments flash: width 0.026 instead of 0.016 and brighter green, blue
            // and alpha; red is 1 either way.
            boolean flash = rnd.nextDouble() < 0.22;
            segment(out, m, px[i], py[i], pz[i], px[j], py[j], pz[j], flash ? 0.026 : 0.016,
                flash ? 1f : 1f, flash ? 0.97f : 0.84f, flash ? 0.85f : 0.30f, flash ? 0.95f : 0.80f);
        }
    }

    /**
     * Walks eight segments from y0 to y1, each end moving up to ±0.7 times horizontalJitter (±0.07
     * for 0.10) from the last and clamped to ±0.20 so the arc stays near the arm's axis; each
     * segment starts where the previous one ended.
     */
    private static void boltRun(VertexConsumer out, Matrix4f m, Random rnd, double y0, double y1, double horizontalJitter, double phase) {
        int n = 8;
        double x = (rnd.nextDouble() - 0.5) * horizontalJitter;
        double z = (rnd.nextDouble() - 0.5) * horizontalJitter;
        for (int i = 1; i <= n; i++) {
            double yy = y0 + (y1 - y0) * i / (double) n;
            double nx = x + (rnd.nextDouble() - 0.5) * horizontalJitter * 1.4;
            double nz = z + (rnd.nextDouble() - 0.5) * horizontalJitter * 1.4;
            nx = Mth.m_14008_(nx, -0.20, 0.20);
            nz = Mth.m_14008_(nz, -0.20, 0.20);
            // Every third segment flashes, and the set shifts with phase's integer part: phase 3.5
            // flashes i = 3 and 6, phase 4.2 flashes i = 2, 5 and 8.
            boolean flash = ((i + (int) phase) % 3 == 0);
            segment(out, m, x, y0 + (y1 - y0) * (i - 1) / (double) n, z, nx, yy, nz,
                flash ? 0.028 : 0.015, 1f, flash ? 0.96f : 0.82f, flash ? 0.72f : 0.24f, flash ? 0.95f : 0.75f);
            x = nx;
            z = nz;
        }
    }

    /**
     * Joins two points at radii 0.14 to 0.20 whose angles differ by at most 0.8 radians, in 2 or 3
     * hops; each hop end is nudged up to ±0.05 sideways, so the branch need not land exactly on
     * the end point, while its height steps evenly from y0 to y1.
     */
    private static void boltArc(VertexConsumer out, Matrix4f m, Random rnd, double y0, double y1, double phase) {
        double angle0 = rnd.nextDouble() * Math.PI * 2.0 + phase;
        double r0 = 0.14 + rnd.nextDouble() * 0.06;
        double startX = Math.cos(angle0) * r0;
        double startZ = Math.sin(angle0) * r0;
        double angle1 = angle0 + (rnd.nextDouble() - 0.5) * 1.6;
        double r1 = 0.14 + rnd.nextDouble() * 0.06;
        double endX = Math.cos(angle1) * r1;
        double endZ = Math.sin(angle1) * r1;
        int hops = 2 + rnd.nextInt(2);
        double px = startX;
        double pz = startZ;
        for (int i = 1; i <= hops; i++) {
            double t = i / (double) hops;
            double nx = Mth.m_14139_(t, startX, endX) + (rnd.nextDouble() - 0.5) * 0.10;
            double nz = Mth.m_14139_(t, startZ, endZ) + (rnd.nextDouble() - 0.5) * 0.10;
            double ny = Mth.m_14139_(t, y0, y1);
            segment(out, m, px, Mth.m_14139_((i - 1) / (double) hops, y0, y1), pz, nx, ny, nz, 0.020, 1f, 0.90f, 0.40f, 0.85f);
            px = nx;
            pz = nz;
        }
    }

    // 用线段的水平法线拉出一条有厚度的自发光四边形；另加正交片后，旋转观察也不会单薄消失。
    private static void segment(VertexConsumer out, Matrix4f m,
                               double x0, double y0, double z0,
                               double x1, double y1, double z1,
                               double width, float r, float g, float b, float a) {
        // Segments shorter than 0.0001 are skipped so the normalising divisions below never work
        // on a near-zero length.
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001) return;
        // (-dz, dx) is the horizontal direction across the segment; a near-vertical segment has
        // none, so the x axis is used instead.
        double hx = -dz, hz = dx;
        double hl = Math.hypot(hx, hz);
        double ux, uy, uz;
        if (hl > 0.001) { ux = hx / hl; uy = 0; uz = hz / hl; } else { ux = 1; uy = 0; uz = 0; }
        double half = width * 0.5;
        quad(out, m,
            x0 + ux * half, y0, z0 + uz * half,
            x1 + ux * half, y1, z1 + uz * half,
            x1 - ux * half, y1, z1 - uz * half,
            x0 - ux * half, y0, z0 - uz * half,
            r, g, b, a);
        // v is the cross product of the segment direction and u, perpendicular to both, so the
        // second quad crosses the first: for a segment along +x, u is (0,0,1) and v is (0,-1,0),
        // giving one flat and one upright quad.
        double vx = dy * uz - dz * uy;
        double vy = dz * ux - dx * uz;
        double vz = dx * uy - dy * ux;
        double vl = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (vl > 0.0001) {
            vx /= vl; vy /= vl; vz /= vl;
            quad(out, m,
                x0 + vx * half, y0 + vy * half, z0 + vz * half,
                x1 + vx * half, y1 + vy * half, z1 + vz * half,
                x1 - vx * half, y1 - vy * half, z1 - vz * half,
                x0 - vx * half, y0 - vy * half, z0 - vz * half,
                r, g, b, a);
        }
    }

    private static void quad(VertexConsumer out, Matrix4f m,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             double x2, double y2, double z2, double x3, double y3, double z3,
                             float r, float g, float b, float a) {
        vertex(out, m, x0, y0, z0, r, g, b, a);
        vertex(out, m, x1, y1, z1, r, g, b, a);
        vertex(out, m, x2, y2, z2, r, g, b, a);
        vertex(out, m, x3, y3, z3, r, g, b, a);
    }

    private static void vertex(VertexConsumer out, Matrix4f m, double x, double y, double z, float r, float g, float b, float a) {
        // Alpha is clamped to 0..1 here; r, g and b are passed as given, and every caller uses
        // values in that range.
        out.m_252986_(m, (float) x, (float) y, (float) z).m_85950_(r, g, b, Mth.m_14036_(a, 0f, 1f)).m_5752_();
    }

    /**
     * Subclassing RenderType gives this nested class access to the protected factory and
     * CompositeState; its own constructor is never called.
     */
    private static final class Types extends RenderType {
        private Types() { super("palm_arm_lightning_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}); }
        private static final RenderType BOLT = m_173215_("palm_arm_lightning", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            4096, false, false, CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173104_)
                .m_110685_(RenderStateShard.f_110136_)
                .m_110663_(RenderStateShard.f_110111_)
                .m_110661_(RenderStateShard.f_110110_)
                .m_110687_(RenderStateShard.f_110115_)
                .m_110691_(false));
    }

    @Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {}
        @SubscribeEvent
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // Every skin's renderer that is a PlayerRenderer gets its own layer instance; the raw
            // pattern and raw constructor bypass the wildcard generics, hence the suppressed
            // unchecked warnings.
            for (String skin : event.getSkins()) {
                LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> raw = event.getSkin(skin);
                if (raw instanceof PlayerRenderer renderer)
                    renderer.m_115326_(new PalmArmLightningLayer(renderer));
            }
        }
    }
}
