/*
 * Client-only visuals for the boss's phase-two ultimates, wired to Forge events through static
 * state. receive() stores rain packets for the current dimension, stamped with the level's game
 * time. tick() prunes them and eases a sky strength toward 1 while any living boss is in cast 6
 * with time left. That strength tints the fog and, at the AFTER_SKY stage, draws a dark red
 * sphere. At AFTER_PARTICLES, one glow buffer gets a charge/release orb for each boss in cast 5
 * and rings for each stored drop, all as untextured colored quads. All state is cleared when the
 * client level changes.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Phase2UltimateEffects {
    /**
     * Keeps the level game time at receipt, so a drop's age is the current game time minus start.
     */
    private record Drop(Phase2Network.Rain packet, long start) {}
    private static final List<Drop> drops = new ArrayList<>();
    /**
     * lastLevel detects a world switch; previousSky holds the last tick's strength for blending
     * across partial ticks.
     */
    private static ClientLevel lastLevel; private static float skyStrength; private static float previousSky;

    // Subclass only to reach RenderType's protected state shards; never instantiated
    private static final class Types extends RenderType {
        /**
         * Exists only to satisfy the superclass; the shared types are built by the static fields
         * below.
         */
        private Types() { super("ultimate_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}); }
        private static final RenderType SKY = m_173215_("judgment_sky", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(Types.f_173104_).m_110685_(Types.f_110139_).m_110663_(Types.f_110111_).m_110661_(Types.f_110110_).m_110687_(Types.f_110115_).m_110691_(false));
        /**
         * Differs from SKY in one state shard, buffer size and the boolean just before the state.
         */
        private static final RenderType GLOW = m_173215_("ultimate_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 8192, false, true,
            RenderType.CompositeState.m_110628_().m_173292_(Types.f_173104_).m_110685_(Types.f_110139_).m_110663_(Types.f_110113_).m_110661_(Types.f_110110_).m_110687_(Types.f_110115_).m_110691_(false));
    }

    public static void receive(Phase2Network.Rain packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Drops packets when there is no level, or when the packet names a dimension other than
        // the current one.
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().toString().equals(packet.dimension())) return;
        // A new level means old drops belong elsewhere, so they are cleared before adding this
        // one.
        if (lastLevel != mc.f_91073_) { drops.clear(); lastLevel = mc.f_91073_; }
        drops.add(new Drop(packet, mc.f_91073_.m_46467_()));
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so all the work below runs once per client tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Also covers leaving a world: level becomes null, everything resets, and nothing more
        // runs.
        if (mc.f_91073_ != lastLevel || mc.f_91073_ == null) { drops.clear(); previousSky = skyStrength = 0; lastLevel = mc.f_91073_; }
        if (mc.f_91073_ == null) return;
        // Discard finished drops and drops whose caster is gone or dead
        drops.removeIf(d -> mc.f_91073_.m_46467_() - d.start > d.packet.ticks() + 12 || !(mc.f_91073_.m_6815_(d.packet.owner()) instanceof MoonRainbowWarden b1) || !b1.m_6084_());
        boolean judgment = false;
        for (var entity : mc.f_91073_.m_104735_()) if (entity instanceof MoonRainbowWarden boss && boss.m_6084_() && boss.getPhase2Cast() == 6 && boss.getPhase2Time() > 0) { judgment = true; break; }
        previousSky = skyStrength;
        // Rising at 0.06 per tick reaches full in about 17 ticks; falling at 0.08 clears in about
        // 13.
        skyStrength = Mth.m_14036_(skyStrength + (judgment ? 0.06f : -0.08f), 0f, 1f);
    }

    @SubscribeEvent public static void fog(ViewportEvent.ComputeFogColor e) {
        if (skyStrength <= 0f) return;
        // Each channel blends from the fog color already computed toward a fixed dark red, in
        // proportion to the strength.
        e.setRed(Mth.m_14179_(skyStrength, e.getRed(), 0.24f)); e.setGreen(Mth.m_14179_(skyStrength, e.getGreen(), 0.014f)); e.setBlue(Mth.m_14179_(skyStrength, e.getBlue(), 0.025f));
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null) return;
        PoseStack pose = e.getPoseStack(); MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // Blends between last tick's strength and this tick's for smooth fading between ticks.
            float strength = Mth.m_14179_(e.getPartialTick(), previousSky, skyStrength);
            // Unlike the particle stage, no camera translation is applied here, so the radius-100
            // sphere is centred on the pose's origin.
            if (strength > 0f) { VertexConsumer out = buffer.m_6299_(Types.SKY); sphere(pose, out, Vec3.f_82478_, 100, .22f, .008f, .025f, strength * .97f); buffer.m_109912_(Types.SKY); }
            return;
        }
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Vec3 camera = e.getCamera().m_90583_();
        // Moving by minus the camera position lets the shapes below use world coordinates
        // directly.
        pose.m_85836_(); pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        VertexConsumer out = buffer.m_6299_(Types.GLOW);
        for (var entity : mc.f_91073_.m_104735_()) if (entity instanceof MoonRainbowWarden boss && boss.m_6084_() && boss.getPhase2Cast() == 5 && boss.getPhase2Time() > 0) purple(pose, out, boss, e.getPartialTick());
        // The age includes the partial tick, so falling rings move smoothly between game ticks.
        for (Drop drop : drops) rain(pose, out, drop, mc.f_91073_.m_46467_() - drop.start + e.getPartialTick());
        buffer.m_109912_(Types.GLOW); pose.m_85849_();
    }

    private static void purple(PoseStack pose, VertexConsumer out, MoonRainbowWarden boss, float partial) {
        // Uses the same 260-tick timing as the model's cast-5 animation, so the orb keeps pace
        // with the pose.
        float elapsed = 260 - boss.getPhase2Time() + partial; Vec3 origin = boss.getAvatarPosition(); Vec3 p = origin;
        if (elapsed < 160) {
            // Charge: two orbiting spheres spiral in and merge into the orb
            double progress = elapsed / 160.0, radius = 1.25 * (1 - progress);
            for (int side : new int[]{-1, 1}) {
                double angle = elapsed * .22 + side * Math.PI * .5; Vec3 q = p.m_82520_(Math.cos(angle) * radius, Math.sin(angle) * radius, Math.sin(angle * 0.7) * radius * .3);
                sphere(pose, out, q, .13, side < 0 ? .05f : 1f, .05f, side < 0 ? 1f : .08f, .9f); ring(pose, out, q, .21, side < 0 ? .1f : 1f, .08f, side < 0 ? 1f : .12f, .45f);
            }
            // The orb grows from radius 0 at progress 0.65 to 0.25 at progress 1.
            if (progress > .65) orb(pose, out, p, .25 * (progress - .65) / .35);
        } else {
            // Release: the orb travels toward the laser end with a fading trail
            Vec3 direction = boss.getLaserEnd().m_82546_(origin).m_82541_(); double traveled = Math.min(200, (elapsed - 160) * 2); p = origin.m_82549_(direction.m_82490_(traveled)); orb(pose, out, p, .25);
            // Six trail spheres sit 0.42 apart behind the orb, each smaller and fainter; the first
            // has radius 0.1925 and alpha about 0.31.
            for (int i = 1; i <= 6; i++) sphere(pose, out, p.m_82546_(direction.m_82490_(i * .42)), .22 * (1 - i / 8.0), .6f, .03f, 1f, .35f * (1 - i / 8f));
        }
    }

    private static void orb(PoseStack pose, VertexConsumer out, Vec3 p, double radius) {
        // Draws three layers: a faint halo at 1.65× radius, the main body, and a bright core at
        // 0.72×.
        sphere(pose, out, p, radius * 1.65, .6f, .03f, 1f, .12f); sphere(pose, out, p, radius, .72f, .08f, 1f, .95f); sphere(pose, out, p, radius * .72, 1f, .72f, 1f, 1f);
    }

    private static void rain(PoseStack pose, VertexConsumer out, Drop drop, float age) {
        var packet = drop.packet; Vec3 end = new Vec3(packet.x(), packet.y(), packet.z()); float duration = packet.ticks();
        // Falling rings while descending, then an expanding impact ring
        if (age <= duration) { double y = 24 * (1 - age / duration); for (int i = 0; i < 5; i++) ring(pose, out, end.m_82520_(0, y + i * .72, 0), .72 + i * .14, 1f, .018f, .045f, 1f - i * .13f); ring(pose, out, end.m_82520_(0, y, 0), 1.02, .85f, .008f, .025f, .32f); }
        else { float t = Mth.m_14036_((age - duration) / 14f, 0f, 1f); ring(pose, out, end, .82 + t * 2.8, 1f, .045f, .085f, (1 - t) * .78f); ring(pose, out, end.m_82520_(0, .08, 0), .42 + t * 1.55, 1f, .012f, .025f, (1 - t) * .46f); }
    }

    private static void ring(PoseStack pose, VertexConsumer out, Vec3 center, double radius, float r, float g, float b, float alpha) {
        // 48 segments of 7.5° each. Every segment adds a vertical band 0.2 tall and a flat band
        // 0.14 wide, so the ring shows from the side and from above.
        for (int i = 0; i < 48; i++) {
            double a = Math.PI * i / 24, c = Math.PI * (i + 1) / 24;
            Vec3 p = center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius), q = center.m_82520_(Math.cos(c) * radius, 0, Math.sin(c) * radius);
            quad(pose, out, p.m_82520_(0, -.1, 0), q.m_82520_(0, -.1, 0), q.m_82520_(0, .1, 0), p.m_82520_(0, .1, 0), r, g, b, alpha);
            quad(pose, out, center.m_82520_(Math.cos(a) * (radius - .07), 0, Math.sin(a) * (radius - .07)), center.m_82520_(Math.cos(c) * (radius - .07), 0, Math.sin(c) * (radius - .07)), center.m_82520_(Math.cos(c) * (radius + .07), 0, Math.sin(c) * (radius + .07)), center.m_82520_(Math.cos(a) * (radius + .07), 0, Math.sin(a) * (radius + .07)), r, g, b, alpha);
        }
    }

    private static void sphere(PoseStack pose, VertexConsumer out, Vec3 center, double radius, float r, float g, float b, float alpha) {
        // 12 latitude rows by 24 longitude columns, 15° each, give 288 quads per sphere.
        for (int row = 0; row < 12; row++) for (int col = 0; col < 24; col++) {
            double a = -Math.PI * .5 + Math.PI * row / 12, n = a + Math.PI / 12, u = Math.PI * col / 12, v = u + Math.PI / 12;
            quad(pose, out, point(center, radius, a, u), point(center, radius, a, v), point(center, radius, n, v), point(center, radius, n, u), r, g, b, alpha);
        }
    }

    /**
     * a is latitude from -π/2 to π/2 and u is longitude; the result is center plus radius times
     * the unit direction.
     */
    private static Vec3 point(Vec3 p, double r, double a, double u) { return p.m_82520_(r * Math.cos(a) * Math.cos(u), r * Math.sin(a), r * Math.cos(a) * Math.sin(u)); }

    private static void quad(PoseStack pose, VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float r, float g, float bl, float alpha) {
        // Each vertex gets only a position and a color, with no texture, light or normal.
        for (Vec3 p : new Vec3[]{a, b, c, d}) out.m_252986_(pose.m_85850_().m_252922_(), (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
    }
}
