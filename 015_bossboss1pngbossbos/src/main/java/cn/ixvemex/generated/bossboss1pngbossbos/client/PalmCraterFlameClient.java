/*
 * Shows a golden ground fire along loop outlines carried by a Phase2Network.PalmCraterFlame
 * packet, for 360 game ticks after each packet. receive, set as the network hook by
 * installReceiver, decodes the packed points into loops and stores a Flame stamped with the
 * current game time; onRenderLevel draws each stored flame after particles every frame, fading it
 * in and out and dropping it once expired. Both methods share EFFECTS and lastLevel and clear the
 * list when the client level object changes. Each loop segment becomes two flat ribbons and two
 * upright flame tongues.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PalmCraterFlameClient {
    /**
     * 18 × 20 = 360 game ticks.
     */
    private static final int DURATION_TICKS = 18 * 20;
    /**
     * Oldest first; receive caps it at 8 and onRenderLevel removes expired entries.
     */
    private static final List<Flame> EFFECTS = new ArrayList<>();
    /**
     * The level object the stored flames belong to.
     */
    private static ClientLevel lastLevel;

    private PalmCraterFlameClient() {}

    static void installReceiver() { Phase2Network.palmCraterReceiver = PalmCraterFlameClient::receive; }

    private static void receive(Phase2Network.PalmCraterFlame packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Drops the packet when no level is loaded or when the level's key, compared as a string,
        // names another dimension.
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().toString().equals(packet.dimension())) return;
        if (lastLevel != mc.f_91073_) { EFFECTS.clear(); lastLevel = mc.f_91073_; }
        // startTick is the level's game time at arrival; the cap that follows drops the oldest
        // flames once more than 8 are stored.
        EFFECTS.add(new Flame(packet.dimension(), packet.x(), packet.y(), packet.z(), decode(packet.points()), mc.f_91073_.m_46467_()));
        while (EFFECTS.size() > 8) EFFECTS.remove(0);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws, and an empty list returns before any setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // After a level change the old flames are cleared and nothing is drawn this frame.
        if (lastLevel != mc.f_91073_) { EFFECTS.clear(); lastLevel = mc.f_91073_; return; }
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        pose.m_85836_();
        // Shifting by minus the camera position lets world coordinates be written directly below.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Iterator<Flame> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Flame flame = iterator.next();
            // Adding the partial tick keeps motion smooth between ticks: game time 1000, startTick
            // 990 and partial 0.4 give age 10.4.
            double age = mc.f_91073_.m_46467_() - flame.startTick + event.getPartialTick();
            // Expired flames are removed through the iterator, which lets the loop delete while
            // walking the list.
            if (age >= DURATION_TICKS) { iterator.remove(); continue; }
            double dx = camera.f_82479_ - flame.x, dz = camera.f_82481_ - flame.z;
            // Flames more than 110 blocks away horizontally are skipped this frame but stay
            // stored.
            if (dx * dx + dz * dz > 110.0 * 110.0) continue;
            renderFlame(pose, buffers, flame, age);
        }
        // Ending both batches here draws them now, ribbons before flames.
        buffers.m_109912_(Types.RIBBON);
        buffers.m_109912_(Types.FLAME);
        pose.m_85849_();
    }

    private static void renderFlame(PoseStack pose, MultiBufferSource.BufferSource buffers, Flame flame, double age) {
        // Fades in over the first 4 ticks and out over the last 20: age 2 gives 0.5, and age 350
        // leaves 10 ticks, also giving 0.5.
        double master = age < 4.0 ? age / 4.0 : 1.0;
        double remaining = DURATION_TICKS - age;
        if (remaining < 20.0) master *= remaining / 20.0;
        if (master <= 0.004) return;
        VertexConsumer ribbon = buffers.m_6299_(Types.RIBBON);
        VertexConsumer fire = buffers.m_6299_(Types.FLAME);
        // A loop of n points yields n - 1 segments; the outline closes only if the packet repeats
        // its first point.
        for (Loop loop : flame.loops) for (int i = 0; i < loop.x.length - 1; i++) {
            double ax = flame.x + loop.x[i], az = flame.z + loop.z[i];
            double bx = flame.x + loop.x[i + 1], bz = flame.z + loop.z[i + 1];
            double segmentLen = Math.hypot(bx - ax, bz - az);
            if (segmentLen < 0.0001) continue;
            // Arc distance to the segment's midpoint, so the waves are sampled at its centre.
            double distance = loop.distance[i] + segmentLen * 0.5;
            // 两条速度相反的亮波沿环线流动，叠出明暗交替。
            double waveA = fractional(distance / loop.length * 2.0 - age * 0.035);
            // The factor 2 puts two crests around each loop; at 0.035 per tick each crest covers
            // half the loop in about 28.6 ticks.
            double waveB = fractional(distance / loop.length * 2.0 + age * 0.035);
            // bright is 1 at phase 0.5, about 0.37 at 0.625 and about 0.02 at 0.75, so hotspot
            // stays near zero outside narrow bands.
            double hotspot = Math.max(bright(waveA), bright(waveB));
            double licking = 0.5 + 0.5 * Math.sin(distance * 2.35 - age * 0.55);
            // Height ranges from 0.38 up to 2.35; warmth falls from 1 to 0.48 as hotspot reaches
            // 1.
            double height = 0.38 + 1.42 * hotspot + 0.55 * licking;
            float warmth = (float) (1.0 - hotspot * 0.52);
            double y = flame.y + 0.045;
            // Unit horizontal normal of the segment, used as the outward lean of the tongues.
            double nx = -(bz - az) / segmentLen, nz = (bx - ax) / segmentLen;

            // A wide outer ribbon (0.28 to 0.70) under a narrower, brighter core (0.07 to 0.26)
            // lifted by 0.006.
            drawRibbon(ribbon, pose, ax, y, az, bx, y, bz, 0.28 + 0.42 * hotspot, 1f,
                (float) (0.63 + 0.33 * hotspot), warmth, (float) (master * (0.28 + 0.66 * hotspot)));
            drawRibbon(ribbon, pose, ax, y + 0.006, az, bx, y + 0.006, bz, 0.07 + 0.19 * hotspot, 1f,
                0.96f, 0.72f, (float) (master * (0.46 + 0.54 * hotspot)));
            drawTongue(fire, pose, ax, y, az, bx, y, bz, nx, nz, height, hotspot, warmth, master);
            // The second tongue leans the other way at 74% of the height and 68% of the fade.
            drawTongue(fire, pose, ax, y, az, bx, y, bz, -nx, -nz, height * 0.74, hotspot, warmth, master * 0.68);
        }
    }

    /**
     * A flat quad centred on the segment, half the width to each side along its horizontal normal.
     */
    private static void drawRibbon(VertexConsumer out, PoseStack pose, double ax, double ay, double az,
                                   double bx, double by, double bz, double width,
                                   float r, float g, float b, float a) {
        double dx = bx - ax, dz = bz - az;
        double len = Math.hypot(dx, dz);
        if (len < 0.0001) return;
        double nx = -dz / len * width * 0.5, nz = dx / len * width * 0.5;
        quad(pose.m_85850_().m_252922_(), out, ax + nx, ay, az + nz, bx + nx, by, bz + nz, bx - nx, by, bz - nz,
            ax - nx, ay, az - nz, r, g, b, a);
    }

    /**
     * The base runs along the segment and the top edge rises by height while shifting outward by
     * 0.28 × height; green goes from 0.94 to 0.69 and blue from 0.30 to 0.165 as warmth drops from
     * 1 to 0.48.
     */
    private static void drawTongue(VertexConsumer out, PoseStack pose, double ax, double ay, double az,
                                   double bx, double by, double bz, double outX, double outZ,
                                   double height, double hotspot, double warmth, double master) {
        float r = 1f, g = (float) (0.46 + warmth * 0.48), b = (float) (0.04 + warmth * 0.26);
        float alpha = (float) (master * (0.14 + hotspot * 0.72));
        if (alpha <= 0.004 || height <= 0.03) return;
        double lean = height * 0.28;
        quad(pose.m_85850_().m_252922_(), out, ax, ay, az, bx, by, bz,
            bx + outX * lean, by + height, bz + outZ * lean,
            ax + outX * lean, ay + height, az + outZ * lean,
            r, g, b, alpha);
    }

    private static void quad(Matrix4f m, VertexConsumer out, double x0, double y0, double z0,
                             double x1, double y1, double z1, double x2, double y2, double z2,
                             double x3, double y3, double z3, float r, float g, float b, float a) {
        vertex(m, out, x0, y0, z0, r, g, b, a);
        vertex(m, out, x1, y1, z1, r, g, b, a);
        vertex(m, out, x2, y2, z2, r, g, b, a);
        vertex(m, out, x3, y3, z3, r, g, b, a);
    }

    private static void vertex(Matrix4f m, VertexConsumer out, double x, double y, double z,
                               float r, float g, float b, float a) {
        out.m_252986_(m, (float) x, (float) y, (float) z).m_85950_(r, g, b, Mth.m_14036_(a, 0f, 1f)).m_5752_();
    }

    /**
     * Keeps the part in [0, 1) for negative inputs too: -0.25 gives 0.75.
     */
    private static double fractional(double value) { return value - Math.floor(value); }
    private static double bright(double phase) { double d = Math.abs(phase - 0.5) * 8.0; return Math.exp(-d * d); }

    /**
     * Short.MIN_VALUE separates loops; values before the first marker are skipped, and each loop
     * reads (x, z) pairs up to the next marker, dropping a lone value. For [MIN, 0,0, 4,0, 4,4,
     * MIN, 1] the first loop gets three points, the second only the lone 1, which is skipped, so
     * it is dropped.
     */
    private static List<Loop> decode(short[] packed) {
        List<Loop> loops = new ArrayList<>();
        int i = 0;
        while (i < packed.length) {
            if (packed[i] != Short.MIN_VALUE) { i++; continue; }
            i++;
            List<float[]> points = new ArrayList<>();
            while (i < packed.length && packed[i] != Short.MIN_VALUE) {
                if (i + 1 < packed.length && packed[i + 1] != Short.MIN_VALUE) {
                    points.add(new float[] { packed[i], packed[i + 1] });
                    i += 2;
                } else i++;
            }
            // Loops with fewer than 3 points are discarded.
            if (points.size() >= 3) loops.add(toLoop(points));
        }
        return loops;
    }

    private static Loop toLoop(List<float[]> points) {
        int n = points.size();
        float[] x = new float[n], z = new float[n];
        for (int i = 0; i < n; i++) { x[i] = points.get(i)[0]; z[i] = points.get(i)[1]; }
        double[] distance = new double[Math.max(0, n - 1)];
        double total = 0.0;
        // distance[i] is the arc length to the start of segment i: points (0,0), (3,0), (3,4) give
        // distance [0, 3] and length 7.
        for (int i = 0; i < n - 1; i++) { distance[i] = total; total += Math.hypot(x[i + 1] - x[i], z[i + 1] - z[i]); }
        return new Loop(x, z, distance, total);
    }

    private record Loop(float[] x, float[] z, double[] distance, double length) {}
    /**
     * dimension is stored with each flame, but rendering never reads it.
     */
    private record Flame(String dimension, double x, double y, double z, List<Loop> loops, long startTick) {}

    /**
     * As in the lightning layer, subclassing only grants access to the protected factory; RIBBON
     * differs from FLAME in its transparency shard and the sixth constructor argument.
     */
    private static final class Types extends RenderType {
        private Types() { super("palm_crater_flame_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}); }
        private static final RenderType RIBBON = m_173215_("palm_crater_golden_ribbon", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 65536, false, true, CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173104_).m_110685_(RenderStateShard.f_110139_)
                .m_110663_(RenderStateShard.f_110111_).m_110661_(RenderStateShard.f_110110_)
                .m_110687_(RenderStateShard.f_110115_).m_110691_(false));
        private static final RenderType FLAME = m_173215_("palm_crater_golden_flame", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 65536, false, false, CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173104_).m_110685_(RenderStateShard.f_110136_)
                .m_110663_(RenderStateShard.f_110111_).m_110661_(RenderStateShard.f_110110_)
                .m_110687_(RenderStateShard.f_110115_).m_110691_(false));
    }
}
