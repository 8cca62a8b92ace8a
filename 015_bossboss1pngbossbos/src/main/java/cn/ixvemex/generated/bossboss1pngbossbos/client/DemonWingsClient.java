/*
 * Client side of the demon wings. It bakes the wing mesh, defines the dash key, and turns jump and
 * key input into glide and dash requests sent through Phase2Network. It also spawns the spark
 * trail and draws the dash shockwave rings. installNetworkReceiver plugs two callbacks into
 * Phase2Network: one queues rings for the current dimension, the other applies the server's dash
 * state to the local player. RINGS is shared: the ring callback adds to it, clientTick ages and
 * removes entries, and renderWorld draws them each frame with an interpolated age.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsEvents;
import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsWear;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only wiring: model layer, key binding, glide/dash input, the spark
 * trail, and the expanding dash-ring visual (world-rendered).
 */
public final class DemonWingsClient {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("boss_boss_1_png_boss_bos", "demon_wings"), "main");
    /**
     * Passed as both texture-scale arguments of each wing cube.
     */
    private static final float UV_SCALE = 1.0F / 8.0F;
    private static final float MODEL_THICKNESS = 1.5F;

    public static final KeyMapping DASH_KEY = new KeyMapping(
            "key.boss_boss_1_png_boss_bos.demon_wings_dash",
            GLFW.GLFW_KEY_V, "key.category.boss_boss_1_png_boss_bos");

    // ---- dash AoE rings ----
    private static final int RING_LIFE = 30;
    /**
     * Active shockwaves, each holding a fixed position and a countdown of remaining ticks.
     */
    private static final List<Ring> RINGS = new ArrayList<>();

    private DemonWingsClient() {}

    /** Wire up the client handlers for ring and dash-state packets. */
    public static void installNetworkReceiver() {
        Phase2Network.wingRingReceiver = pkt -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            // Rings from another dimension are dropped by comparing the level's dimension id
            // string with the one in the packet.
            if (!mc.f_91073_.m_46472_().m_135782_().toString().equals(pkt.dimension())) return;
            // Each ring starts with RING_LIFE = 30 ticks left.
            RINGS.add(new Ring(pkt.x(), pkt.y(), pkt.z(), RING_LIFE));
        };
        Phase2Network.wingDashStateReceiver = pkt -> {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            if (player == null) return;
            // The packet's direction components are rebuilt into a Vec3 and handed, with both tick
            // counters, to DemonWingsEvents.
            DemonWingsEvents.applySyncedDashState(
                    player,
                    pkt.dashTicks(),
                    pkt.cooldownTicks(),
                    new Vec3(pkt.dx(), pkt.dy(), pkt.dz()));
        };
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation cube = new CubeDeformation(0.0F);
        // Two 20x30 panels 1.5 thick, centred on z. The left one extends from 0 toward +x and the
        // right one toward -x, each shifted 0.35 off centre so they leave a small gap.
        root.m_171599_("left_wing", CubeListBuilder.m_171558_()
                        .m_171514_(40, 0)
                        .m_171496_(0.0F, -13.0F, -MODEL_THICKNESS / 2.0F, 20.0F, 30.0F,
                                MODEL_THICKNESS, cube, UV_SCALE, UV_SCALE),
                PartPose.m_171419_(0.35F, 0.0F, 0.0F));
        root.m_171599_("right_wing", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171496_(-20.0F, -13.0F, -MODEL_THICKNESS / 2.0F, 20.0F, 30.0F,
                                MODEL_THICKNESS, cube, UV_SCALE, UV_SCALE),
                PartPose.m_171419_(-0.35F, 0.0F, 0.0F));
        // Texture dimensions declared for the layer are 1024 by 512.
        return LayerDefinition.m_171565_(mesh, 1024, 512);
    }

    @Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT)
    public static final class ForgeBus {

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent e) {
            // Runs once per tick, at the END phase only.
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            if (player == null || mc.f_91073_ == null) return;
            if (mc.f_91080_ != null) return; // no input while a screen is open

            boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
            if (DemonWingsWear.isWorn(player)) {
                // Start gliding when jump is held while airborne.
                if (jumpDown && !player.m_20096_() && !player.m_21255_()
                        && !player.m_150110_().f_35935_ && !player.m_20069_()
                        && !player.m_20159_()) {
                    // The local call comes before the server request, so the client reacts
                    // immediately.
                    player.m_36320_();
                    Phase2Network.requestWingGlide();
                }

                // Dash only while gliding; every queued click is consumed.
                while (DASH_KEY.m_90859_()) {
                    // Clicks made while not gliding are thrown away rather than kept for the next
                    // glide.
                    if (player.m_21255_()) {
                        Phase2Network.requestWingDash();
                    }
                }
            } else {
                // Not wearing wings: drain queued clicks so they don't fire later.
                while (DASH_KEY.m_90859_()) {
                }
            }

            // Spark trail while gliding
            if (DemonWingsWear.isWorn(player)
                    && player.m_21255_() && (player.f_19797_ % 2 == 0)) {
                // The player's tick counter limits this to every second tick, and each call adds
                // two sparks.
                spawnTrail(mc, player);
            }

            // Advance dash-ring animation clocks
            Iterator<Ring> it = RINGS.iterator();
            // Each ring loses one tick of life per client tick and is removed at 0, so a ring
            // exists for 30 ticks.
            while (it.hasNext()) {
                Ring r = it.next();
                r.life--;
                if (r.life <= 0) {
                    it.remove();
                }
            }
        }

        @SubscribeEvent
        public static void renderWorld(RenderLevelStageEvent e) {
            // Drawing only at this stage keeps the rings from being drawn once per stage.
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
            if (RINGS.isEmpty()) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;

            Vec3 cam = e.getCamera().m_90583_();
            PoseStack pose = e.getPoseStack();
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            VertexConsumer sink = buffers.m_6299_(RingLayer.RING);
            float pt = e.getPartialTick();
            for (Ring r : RINGS) {
                // age is the fraction of life used; with 30 left at partial tick 0.5 it is 0.5 /
                // 30 ≈ 0.017, and with 1 left it is 29.5 / 30 ≈ 0.983. The clamps guard the ends.
                float age = (RING_LIFE - (float) r.life + pt) / (float) RING_LIFE;
                if (age < 0f) age = 0f;
                if (age > 1f) age = 1f;
                drawRing(pose, sink, cam, r.x, r.y, r.z, age);
            }
            // The RING batch is finished once all rings are queued into the single consumer.
            buffers.m_109912_(RingLayer.RING);
        }
    }

    private static void spawnTrail(Minecraft mc, LocalPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 backTop = player.m_20182_();
        // spawn at a point behind / above the player body, slight offset
        double px = backTop.f_82479_ - look.f_82479_ * 0.4;
        double py = backTop.f_82480_ + player.m_20206_() * 0.45;
        double pz = backTop.f_82481_ - look.f_82481_ * 0.4;
        for (int i = 0; i < 2; i++) {
            RandomSource rnd = mc.f_91073_.m_213780_();
            double off1 = (rnd.m_188500_() - 0.5) * 0.6;
            // Vertical jitter is biased upward: (r - 0.3) * 0.4 spans -0.12 to +0.28.
            double off2 = (rnd.m_188500_() - 0.3) * 0.4;
            double off3 = (rnd.m_188500_() - 0.5) * 0.6;
            // Sparks drift backward against the horizontal look at 0.05 per tick with a slight
            // rise of 0.01.
            mc.f_91073_.m_7106_(
                    (ParticleOptions) GeneratedMod.DEMON_WING_SPARK.get(),
                    px + off1, py + off2, pz + off3,
                    -look.f_82479_ * 0.05, 0.01, -look.f_82481_ * 0.05);
        }
    }

    private static final class Ring {
        final double x, y, z;
        int life;
        Ring(double x, double y, double z, int life) {
            this.x = x; this.y = y; this.z = z; this.life = life;
        }
    }

    private static void drawRing(PoseStack pose, VertexConsumer sink, Vec3 cam,
                                  double x, double y, double z, float age) {
        // The ring expands outward and fades over its life.
        float radius = 0.6F + age * 3.4F;
        // Radius grows linearly from 0.6 to 4.0 while alpha falls from 0.55 to 0; at age 0.5 the
        // radius is 2.3, alpha 0.275 and the inner edge 1.886.
        float alpha = (1.0F - age) * 0.55F;
        final float inner = radius * 0.82F;
        final int segs = 48;
        Matrix4f m = pose.m_85850_().m_252922_();
        // Positions are made relative to the camera before the pose matrix transforms them.
        float cx = (float) (x - cam.f_82479_);
        float cy = (float) (y - cam.f_82480_);
        float cz = (float) (z - cam.f_82481_);
        // 48 flat quads lie in the horizontal plane at the ring's y. Each runs along the outer
        // edge from a0 to a1 and back along the inner edge, which gets one fifth of the alpha for
        // a soft inner rim.
        for (int i = 0; i < segs; i++) {
            float a0 = (float) (i * (Math.PI * 2.0 / segs));
            float a1 = (float) ((i + 1) * (Math.PI * 2.0 / segs));
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            ringVert(sink, m, cx + c0 * radius, cy, cz + s0 * radius, alpha);
            ringVert(sink, m, cx + c1 * radius, cy, cz + s1 * radius, alpha);
            ringVert(sink, m, cx + c1 * inner, cy, cz + s1 * inner, alpha * 0.2f);
            ringVert(sink, m, cx + c0 * inner, cy, cz + s0 * inner, alpha * 0.2f);
        }
    }

    private static void ringVert(VertexConsumer sink, Matrix4f m,
                                  float x, float y, float z, float a) {
        // glowing white-silver dash shockwave (no texture atlas dependency)
        sink.m_252986_(m, x, y, z)
                .m_85950_(0.86F, 0.88F, 0.9F, a)
                .m_5752_();
    }

    /**
     * Subclassing RenderType gives access to its inherited state shards when building RING.
     */
    private static final class RingLayer extends RenderType {
        private RingLayer() {
            super("demon_wing_ring_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    256, false, false, () -> {}, () -> {});
        }

        /**
         * Same settings as ChiyouWaveRenderer's BODY layer, under a different name.
         */
        static final RenderType RING = RenderType.m_173215_(
                "demon_wing_ring",
                DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS,
                32768,
                false,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RingLayer.f_173104_)
                        .m_110685_(RingLayer.f_110139_)
                        .m_110661_(RingLayer.f_110110_)
                        .m_110663_(RingLayer.f_110113_)
                        .m_110687_(RingLayer.f_110115_)
                        .m_110691_(false));
    }
}
