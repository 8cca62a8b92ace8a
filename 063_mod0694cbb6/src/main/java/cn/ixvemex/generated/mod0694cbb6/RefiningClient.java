/*
 * Keeps client-side domain packets keyed by owner UUID and draws their visual effects. receive
 * stores packets that match the current dimension and have a sane radius. checkLevel runs at the
 * start of every public entry point: it wipes all state when the client level object changes, and
 * it drops packets 200 or more ticks old. strengthAt turns a position into a 0–1 fade value, and
 * three things read it: the per-entity pose distortion, the particles spawned around the player
 * each tick, and the two render stages. Those stages draw a sky vortex once per frame, then ground
 * effects per visible domain and helixes around affected living entities, all through one shared
 * vertex buffer.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Individual-owner domain presentation.  Rendering state is cleared on level change and
 * expired packets are removed whenever the tracked level is checked.
 */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class RefiningClient {
    /**
     * Holds one packet per owner, so a newer packet from the same owner replaces the older one and
     * restarts its 200-tick lifetime and fade-in.
     */
    private static final Map<UUID, RefiningNetwork.DomainPacket> DOMAINS = new HashMap<>();
    /**
     * Shared by every drawing helper, because each vertex call writes here. A batch must therefore
     * be begun in render before sky, ground or helix runs.
     */
    private static final BufferBuilder BUFFER = new BufferBuilder(1 << 20);
    /**
     * trackedLevel is the level whose packets DOMAINS holds. skyRendered records that the sky was
     * already drawn during this frame's after-sky stage, so the after-particles stage does not
     * draw it a second time.
     */
    private static ClientLevel trackedLevel; private static boolean skyRendered;

    /**
     * checkLevel runs first so that stale packets from a previous level are cleared and
     * trackedLevel is current before the dimension comparison. A radius that is NaN, infinite,
     * zero, negative or above 512 is dropped; for example, a packet with radius 600 is ignored.
     */
    public static void receive(RefiningNetwork.DomainPacket packet) {
        checkLevel();
        if (trackedLevel != null && trackedLevel.m_46472_().m_135782_().equals(packet.dimension())
            && Double.isFinite(packet.radius()) && packet.radius() > 0.0D && packet.radius() <= 512.0D) {
            DOMAINS.put(packet.owner(), packet);
        }
    }
    /**
     * Level change is detected by object identity, not by dimension. Expiry uses level time: a
     * packet started at 1000 is removed once time reaches 1200.
     */
    private static void checkLevel() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (trackedLevel != level) { DOMAINS.clear(); trackedLevel = level; skyRendered = false; }
        if (level != null) DOMAINS.values().removeIf(p -> level.m_46467_() - p.started() >= 200L);
    }
    /**
     * Returns the largest fade among all domains whose footprint contains the position, so
     * overlapping domains never add up beyond a single domain's fade. With no level or no matching
     * domain the result is 0.
     */
    public static float strengthAt(Vec3 position, float partialTick) {
        checkLevel(); if (trackedLevel == null) return 0.0F; float strength = 0.0F;
        for (RefiningNetwork.DomainPacket domain : DOMAINS.values())
            if (inside(domain, position)) strength = Math.max(strength, fade(domain, partialTick));
        return strength;
    }
    /**
     * The footprint is a square on X and Z with inclusive edges, and height is ignored. With
     * center x=0 and radius 10, x=10 is inside and x=10.01 is outside.
     */
    private static boolean inside(RefiningNetwork.DomainPacket p, Vec3 pos) {
        return Math.abs(pos.f_82479_ - p.center().f_82479_) <= p.radius() && Math.abs(pos.f_82481_ - p.center().f_82481_) <= p.radius();
    }
    /**
     * Fades in over the first 12 ticks and out over the last 24 ticks of the 200-tick life. Age 6
     * gives min(0.5, 7.75) = 0.5, age 100 gives 1, and age 188 gives 0.5. A start in the future
     * makes age negative and gives 0. Callers must ensure trackedLevel is non-null.
     */
    private static float fade(RefiningNetwork.DomainPacket p, float partial) {
        float age = trackedLevel.m_46467_() - p.started() + partial; if (age < 0.0F) return 0.0F;
        return Mth.m_14036_(Math.min(age / 12.0F, (200.0F - age) / 24.0F), 0.0F, 1.0F);
    }
    /**
     * Applies a wobble made of a translation, three rotations and a squash to the pose. Everything
     * scales with intensity, so an entity outside every domain is left untouched. The owner of any
     * domain is skipped by UUID. Adding id*0.71 to the time desynchronizes neighbouring entities.
     */
    public static void distortEntity(Entity entity, PoseStack pose, float partial) {
        if (!(entity instanceof LivingEntity) || entity instanceof HatredMirrorEntity) return;
        float intensity = strengthAt(entity.m_20182_(), partial);
        if (intensity <= 0.0F || DOMAINS.containsKey(entity.m_20148_())) return;
        float time = entity.f_19797_ + partial + entity.m_19879_() * 0.71F;
        // The pose is translated up by the pivot here and back down at the end, so rotation and
        // scaling happen about a point at 45% of the entity height, capped at 2.5. A height of 1.8
        // gives a pivot of 0.81.
        double pivot = Math.min(2.5D, entity.m_20206_() * 0.45D);
        pose.m_85837_(Math.sin(time * 0.27D) * 0.28D * intensity, pivot + (0.18D + Math.sin(time * 0.16D) * 0.16D) * intensity,
            Math.cos(time * 0.21D) * 0.19D * intensity);
        pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.sin(time * 0.14D) * 78.0F * intensity));
        pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(time * 0.23D) * 26.0F * intensity));
        pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.cos(time * 0.19D) * 19.0F * intensity));
        // Stretches Y by 1.7 times the squeeze while narrowing X and Z. At intensity 1 and sine 1,
        // squeeze is 0.4, which gives scales of X 0.6 and Y 1.68, before the cosine term adjusts
        // Z.
        float squeeze = (float) Math.sin(time * 0.25D) * 0.40F * intensity;
        pose.m_85841_(1.0F - squeeze, 1.0F + squeeze * 1.7F, 1.0F - squeeze * 0.7F + (float) Math.cos(time * 0.31D) * 0.13F * intensity);
        pose.m_85837_(0.0D, -pivot, 0.0D);
    }

    @SubscribeEvent public static void clientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase acts, so particles spawn once per client tick.
        if (event.phase != TickEvent.Phase.END) return; checkLevel();
        if (trackedLevel == null || DOMAINS.isEmpty() || Minecraft.m_91087_().m_91104_()) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Particles appear only while the local player stands inside some domain.
        if (player == null || strengthAt(player.m_20182_(), 0.0F) <= 0.0F) return;
        for (int i = 0; i < 16; i++) {
            // Each of the 16 particles per tick is placed on a circle 3–30 blocks out, at 0–18
            // blocks above the player. It moves tangentially at 0.11 and upward at 0.14. Indices
            // 0, 4, 8 and 12 use the first particle type, which is 4 of the 16.
            double a = trackedLevel.f_46441_.m_188500_() * Math.PI * 2.0D, r = 3.0D + trackedLevel.f_46441_.m_188500_() * 27.0D;
            trackedLevel.m_7106_(i % 4 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_,
                player.m_20185_() + Math.cos(a) * r, player.m_20186_() + trackedLevel.f_46441_.m_188500_() * 18.0D, player.m_20189_() + Math.sin(a) * r,
                -Math.sin(a) * 0.11D, 0.14D, Math.cos(a) * 0.11D);
        }
    }

    /**
     * Handles only the after-sky and after-particles stages.
     */
    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        boolean skyPass = event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY;
        if (!skyPass && event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // If nothing can be drawn, skyRendered is reset so that the next frame starts fresh.
        checkLevel(); if (trackedLevel == null || DOMAINS.isEmpty()) { skyRendered = false; return; }
        Vec3 camera = event.getCamera().m_90583_();
        // A domain is visible if its fade is above zero and the camera is within radius+48 of its
        // center on both X and Z. At most the nearest four are kept, sorted by squared distance,
        // and index 0 drives the sky.
        List<RefiningNetwork.DomainPacket> visible = DOMAINS.values().stream()
            .filter(p -> fade(p, event.getPartialTick()) > 0.0F && Math.abs(camera.f_82479_ - p.center().f_82479_) <= p.radius() + 48.0D
                && Math.abs(camera.f_82481_ - p.center().f_82481_) <= p.radius() + 48.0D)
            .sorted(Comparator.comparingDouble(p -> p.center().m_82557_(camera))).limit(4).toList();
        if (visible.isEmpty()) { skyRendered = false; return; }
        // The caller's shader is saved here and restored in the finally block. The other render
        // state is reset to fixed defaults instead.
        PoseStack poses = event.getPoseStack(); ShaderInstance previousShader = RenderSystem.getShader();
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableCull(); RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        try {
            // In the sky stage the vortex is drawn with depth testing off, so it sits behind
            // everything. In the particles stage it is drawn only if the sky stage did not do so
            // this frame, and then with depth testing on so terrain hides it.
            if (skyPass || !skyRendered) {
                if (skyPass) RenderSystem.disableDepthTest(); else RenderSystem.enableDepthTest();
                BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                RefiningNetwork.DomainPacket domain = visible.get(0); poses.m_85836_();
                // The sky follows the nearest domain with a damped horizontal offset.
                try { poses.m_85837_((domain.center().f_82479_ - camera.f_82479_) * 0.1D, 0.0D, (domain.center().f_82481_ - camera.f_82481_) * 0.1D);
                    // The sky size is the domain radius clamped to 80–160, so radius 30 gives 80
                    // and radius 300 gives 160. With the 0.1 offset from the comment above, a
                    // domain 100 blocks east shifts the sky 10 blocks.
                    sky(poses.m_85850_().m_252922_(), trackedLevel.m_46467_() - domain.started() + event.getPartialTick(), fade(domain, event.getPartialTick()), Math.max(80.0D, Math.min(160.0D, domain.radius())));
                } finally { poses.m_85849_(); }
                BufferUploader.m_231202_(BUFFER.m_231175_()); skyRendered = true;
            }
            // The sky stage returns with skyRendered still true, so the particles stage later in
            // the same frame can see it.
            if (skyPass) return;
            // A new batch is begun for the ground effects and helixes because the sky batch was
            // already uploaded.
            RenderSystem.enableDepthTest(); BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (RefiningNetwork.DomainPacket domain : visible) {
                poses.m_85836_();
                // Moves the ground effects to the domain center relative to the camera, since the
                // pose works in camera-relative coordinates.
                try { poses.m_85837_(domain.center().f_82479_ - camera.f_82479_, domain.center().f_82480_ - camera.f_82480_, domain.center().f_82481_ - camera.f_82481_);
                    ground(poses.m_85850_().m_252922_(), trackedLevel.m_46467_() - domain.started() + event.getPartialTick(), fade(domain, event.getPartialTick()), domain.radius());
                } finally { poses.m_85849_(); }
            }
            // Caps helixes at 48 entities per frame. The count is taken only after every filter
            // and the frustum test, so culled entities do not use up the budget.
            int budget = 0;
            for (Entity entity : trackedLevel.m_104735_()) {
                // Skips non-living entities, mirrors, domain owners, entities farther than 96
                // blocks (compared squared, 9216), those for which m_20145_ is true, and those
                // with an active UprightShadowService effect.
                if (!(entity instanceof LivingEntity living) || entity instanceof HatredMirrorEntity || DOMAINS.containsKey(entity.m_20148_()) || entity.m_20238_(camera) > 96.0D * 96.0D || living.m_20145_() || UprightShadowService.isActive(living)) continue;
                // The bounding box is inflated by 2 before the frustum test because the helix
                // extends beyond the hitbox.
                float fade = strengthAt(entity.m_20182_(), event.getPartialTick()); if (fade <= 0.0F || !event.getFrustum().m_113029_(entity.m_20191_().m_82400_(2.0D))) continue;
                if (++budget > 48) break; poses.m_85836_();
                // Interpolates between the previous and current position with the partial tick, so
                // helixes move smoothly between ticks.
                try { poses.m_85837_(Mth.m_14139_(event.getPartialTick(), entity.f_19854_, entity.m_20185_()) - camera.f_82479_,
                        Mth.m_14139_(event.getPartialTick(), entity.f_19855_, entity.m_20186_()) - camera.f_82480_,
                        Mth.m_14139_(event.getPartialTick(), entity.f_19856_, entity.m_20189_()) - camera.f_82481_);
                    // The helix radius is min(5, width*0.8+0.25) and its height is min(12,
                    // height*1.65). An entity of width 0.6 and height 1.8 gets radius 0.73 and
                    // height 2.97.
                    helix(poses.m_85850_().m_252922_(), entity.f_19797_ + event.getPartialTick() + entity.m_19879_() * 0.71D, fade,
                        Math.min(5.0D, entity.m_20205_() * 0.8D + 0.25D), Math.min(12.0D, entity.m_20206_() * 1.65D));
                } finally { poses.m_85849_(); }
            }
            BufferUploader.m_231202_(BUFFER.m_231175_());
        } finally {
            // Only the particles stage clears the flag, so it lasts exactly from one frame's sky
            // stage to the same frame's particles stage.
            if (!skyPass) skyRendered = false;
            // If an exception left the buffer mid-batch, it is reset here so that the next frame's
            // begin call does not meet an unfinished batch.
            if (BUFFER.m_85732_()) BUFFER.m_85730_();
            // The render state is set back to defaults, not to whatever the caller had before;
            // only the shader is restored exactly.
            RenderSystem.depthMask(true); RenderSystem.enableDepthTest(); RenderSystem.enableCull(); RenderSystem.defaultBlendFunc(); RenderSystem.disableBlend();
            RenderSystem.setShader(() -> previousShader);
        }
    }

    /**
     * All heights are relative to the matrix origin, near camera height. The sky is made of five
     * descending bands, twelve spiral arms, seven rune rings, three tilted orbit rings at 79, nine
     * falling cracks and a halo near 100.
     */
    private static void sky(Matrix4f matrix, double time, float fade, double size) {
        for (int band = 0; band < 5; band++) {
            // Band k spans radii 0.4k to 0.4(k+1) times size; with size 100, band 0 covers 0–40
            // and band 4 covers 160–200. Alpha drops from 0.34 at band 0 to 0.132 at band 4.
            double ra = band * size * 0.40D, rb = (band + 1) * size * 0.40D; float alpha = fade * (0.34F - band * 0.052F);
            for (int i = 0; i < 96; i++) {
                // 96 steps of π/48 close the full circle. Each band slopes down 16 blocks, so band
                // 0 runs from 102 to 86.
                double a = i * Math.PI / 48.0D, b = (i + 1) * Math.PI / 48.0D; int top = 102 - band * 16, low = 86 - band * 16;
                vertex(matrix, Math.cos(a) * ra, top, Math.sin(a) * ra, 0.07F, 0.015F, 0.18F, alpha);
                vertex(matrix, Math.cos(b) * ra, top, Math.sin(b) * ra, 0.07F, 0.015F, 0.18F, alpha);
                vertex(matrix, Math.cos(b) * rb, low, Math.sin(b) * rb, 0.10F, 0.025F, 0.24F, alpha * 0.60F);
                vertex(matrix, Math.cos(a) * rb, low, Math.sin(a) * rb, 0.10F, 0.025F, 0.24F, alpha * 0.60F);
            }
        }
        for (int arm = 0; arm < 12; arm++) for (int segment = 0; segment < 64; segment++) {
            // Arms are spaced π/6 apart so that twelve of them cover the circle. Each arm winds
            // 7.8 radians from center to rim and rotates 0.024 radians per tick.
            double u = segment / 64.0D, v = (segment + 1) / 64.0D, a = arm * Math.PI / 6.0D + u * 7.8D - time * 0.024D, b = arm * Math.PI / 6.0D + v * 7.8D - time * 0.024D;
            // Along each arm the radius grows from 0.07 to 1.57 times size and the height falls
            // from 98 to 33, plus a travelling wave whose amplitude grows from 5 to 11.
            double ra = size * (0.07D + u * 1.50D), rb = size * (0.07D + v * 1.50D), y = 98.0D - 65.0D * u + Math.sin(u * 13.0D - time * 0.07D) * (5.0D + u * 6.0D), yb = 98.0D - 65.0D * v + Math.sin(v * 13.0D - time * 0.07D) * (5.0D + v * 6.0D);
            double width = 0.025D + u * 0.11D; float r = arm % 2 == 0 ? 0.72F : 0.15F, g = arm % 2 == 0 ? 0.25F : 0.88F; float alpha = fade * (float) (0.62D * (1.0D - u * 0.68D));
            // The second ribbon is a thin golden edge, set slightly behind in angle and 0.2 lower.
            ribbon(matrix, ra, rb, a, b, y, yb, width, r, g, 1.0F, alpha); ribbon(matrix, ra, rb, a - width * 0.55D, b - width * 0.55D, y - 0.20D, yb - 0.20D, 0.0035D + u * 0.010D, 1.0F, 0.90F, 0.57F, alpha * 0.82F);
        }
        for (int i = 0; i < 7; i++) {
            // Even rings spin at +0.013 radians per tick and odd rings at −0.009, so neighbouring
            // rings counter-rotate.
            double radius = size * (0.18D + i * 0.135D), spin = time * (i % 2 == 0 ? 0.013D : -0.009D), y = 60 + i * 3 + Math.sin(time * 0.035D + i) * 3.0D;
            ring(matrix, radius, size * 0.009D, y, spin, fade * 0.84F, 1.0F, 0.72F, 0.22F); ring(matrix, radius - size * 0.010D, size * 0.034D, y + 0.15D, spin, fade * 0.12F, 1.0F, 0.60F, 0.16F);
            for (int rune = 0; rune < 36; rune++) {
                // The 36 runes sit every 10 degrees. Every third rune is twice as long and gets
                // two crossbars.
                double a = spin + rune * Math.PI / 18.0D, inner = radius + size * 0.016D, outer = inner + size * (rune % 3 == 0 ? 0.062D : 0.031D);
                quadPolar(matrix, inner, outer, a, a + 0.009D, y, 1.0F, 0.90F, 0.46F, fade * 0.92F);
                if (rune % 3 == 0) { quadPolar(matrix, inner, inner + size * 0.006D, a - 0.026D, a + 0.032D, y, 1.0F, 0.83F, 0.38F, fade * 0.90F); quadPolar(matrix, outer - size * 0.015D, outer - size * 0.009D, a - 0.023D, a + 0.027D, y, 1.0F, 0.83F, 0.38F, fade * 0.90F); }
            }
        }
        // The matrix is copied so that each orbit's translate and rotations do not change the
        // matrix used by later parts.
        for (int i = 0; i < 3; i++) { Matrix4f orbit = new Matrix4f(matrix).translate(0.0F, 79.0F, 0.0F).rotateY((float) (time * 0.015D + i * Math.PI / 3.0D)).rotateX((float) (0.55D + i * 0.60D));
            ring(orbit, size * 0.35D, size * 0.013D, 0.0D, 0.0D, fade * 0.85F, 1.0F, 0.84F, 0.44F); }
        for (int crack = 0; crack < 9; crack++) for (int j = 0; j < 14; j++) {
            // The nine cracks are evenly spaced and drift 0.003 radians per tick, jittering by up
            // to 0.048 radians along their 14 segments.
            double u = j / 14.0D, v = (j + 1) / 14.0D, base = crack * Math.PI * 2.0D / 9.0D + time * 0.003D, a = base + Math.sin(j * 2.7D + crack) * 0.048D, b = base + Math.sin((j + 1) * 2.7D + crack) * 0.048D;
            ribbon(matrix, size * (0.45D + u), size * (0.45D + v), a, b, 58.0D - u * 38.0D, 58.0D - v * 38.0D, 0.004D, 0.78F, 0.91F, 1.0F, fade * (0.36F + (float) Math.sin(time * 0.045D + crack) * 0.18F));
        }
        for (int halo = 0; halo < 5; halo++) ring(matrix, size * (0.058D + halo * 0.014D), size * 0.022D, 100.0D + halo * 0.20D, 0.0D, fade * (0.70F - halo * 0.12F), 1.0F, 0.91F, 0.62F);
    }
    private static void ground(Matrix4f matrix, double time, float fade, double radius) {
        // The rings reach full size after 16 ticks; for example, at time 8 they are at half
        // radius.
        double growth = Math.min(1.0D, time / 16.0D);
        for (int i = 0; i < 4; i++) ring(matrix, radius * growth * (0.25D + 0.23D * i), Math.max(0.15D, radius * 0.004D), 0.12D + i * 0.05D, time * 0.010D, fade * 0.55F, 1.0F, 0.67F, 0.22F);
        // Three pulses expand from center to rim every 65 ticks, staggered by a third of a cycle.
        // Their alpha of sin(phase·π) is zero at both ends of each cycle.
        for (int i = 0; i < 3; i++) { double phase = (time / 65.0D + i / 3.0D) % 1.0D; ring(matrix, radius * phase, Math.max(0.3D, radius * 0.014D), 0.25D + phase * 2.0D, 0.0D, fade * (float) (0.30D * Math.sin(phase * Math.PI)), 0.43F, 0.80F, 1.0F); }
        // Sixteen pillars sit at 80% of the radius and reach from 16 below the center to 155 above
        // it. Each pillar is two crossed planes, each drawn as a wide and a narrow layer.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8.0D + time * 0.002D, x = Math.cos(a) * radius * 0.80D, z = Math.sin(a) * radius * 0.80D; float alpha = fade * (0.24F + (float) Math.sin(time * 0.055D + i) * 0.06F);
            for (int cross = 0; cross < 2; cross++) for (int layer = 0; layer < 2; layer++) {
                double width = layer == 0 ? 1.65D : 0.23D, dx = cross == 0 ? width : 0.0D, dz = cross == 1 ? width : 0.0D;
                vertex(matrix, x - dx, -16.0D, z - dz, 0.45F, 0.32F, 1.0F, alpha); vertex(matrix, x + dx, -16.0D, z + dz, 0.45F, 0.32F, 1.0F, alpha); vertex(matrix, x + dx, 155.0D, z + dz, 1.0F, 0.85F, 0.43F, alpha * 0.22F); vertex(matrix, x - dx, 155.0D, z - dz, 1.0F, 0.85F, 0.43F, alpha * 0.22F);
            }
        }
    }
    /**
     * Four arms wind 2.5 turns (5π) up the height, bulging to 1.15 times the radius at mid-height,
     * with an upper edge that fades to transparent. Three bobbing 32-segment rings surround them,
     * and ten sparks rise and fade.
     */
    private static void helix(Matrix4f matrix, double time, float fade, double radius, double height) {
        for (int arm = 0; arm < 4; arm++) for (int i = 0; i < 24; i++) {
            double u = i / 24.0D, v = (i + 1) / 24.0D, a = u * Math.PI * 5.0D + time * 0.18D + arm * Math.PI / 2.0D, b = v * Math.PI * 5.0D + time * 0.18D + arm * Math.PI / 2.0D;
            double ra = radius * (0.60D + Math.sin(u * Math.PI) * 0.55D), rb = radius * (0.60D + Math.sin(v * Math.PI) * 0.55D); float r = arm % 2 == 0 ? 1.0F : 0.32F, g = arm % 2 == 0 ? 0.78F : 0.62F;
            double width = 0.10D + height * 0.035D; vertex(matrix, Math.cos(a) * ra, u * height, Math.sin(a) * ra, r, g, 1.0F, fade * 0.80F); vertex(matrix, Math.cos(b) * rb, v * height, Math.sin(b) * rb, r, g, 1.0F, fade * 0.80F); vertex(matrix, Math.cos(b) * rb, v * height + width, Math.sin(b) * rb, r, g, 1.0F, 0.0F); vertex(matrix, Math.cos(a) * ra, u * height + width, Math.sin(a) * ra, r, g, 1.0F, 0.0F);
        }
        for (int i = 0; i < 3; i++) { double y = height * (0.12D + i * 0.35D) + Math.sin(time * 0.14D + i) * height * 0.08D; ring(matrix, radius * (0.80D + i * 0.10D), 0.045D + radius * 0.040D, y, 0.0D, fade * 0.48F, 1.0F, 0.78F, 0.32F, 32); }
        for (int i = 0; i < 10; i++) {
            // u repeats about every 83 ticks (1/0.012). Each spark moves inward from 1.25 to 0.85
            // times the radius as it rises to 1.2 times the height.
            double u = (time * 0.012D + i * 0.10D) % 1.0D, a = i * 2.4D - time * 0.055D, r = radius * (1.25D - u * 0.40D), x = Math.cos(a) * r, z = Math.sin(a) * r, y = u * height * 1.20D;
            float alpha = fade * (float) Math.sin(u * Math.PI) * 0.80F; double w = 0.06D + radius * 0.055D; vertex(matrix, x, y + w * 2.0D, z, 1.0F, 0.91F, 0.65F, alpha); vertex(matrix, x + w, y, z, 0.62F, 0.60F, 1.0F, alpha); vertex(matrix, x, y - w * 2.0D, z, 0.39F, 0.36F, 1.0F, 0.0F); vertex(matrix, x - w, y, z, 0.62F, 0.60F, 1.0F, alpha);
        }
    }
    /**
     * Here width is an angle in radians, not a distance, so the ribbon gets wider as the radius
     * grows. The edge at −width is opaque and the edge at +width is transparent.
     */
    private static void ribbon(Matrix4f matrix, double ra, double rb, double a, double b, double y, double yb, double width, float r, float g, float blue, float alpha) {
        vertex(matrix, Math.cos(a - width) * ra, y, Math.sin(a - width) * ra, r, g, blue, alpha); vertex(matrix, Math.cos(b - width) * rb, yb, Math.sin(b - width) * rb, r, g, blue, alpha);
        vertex(matrix, Math.cos(b + width) * rb, yb, Math.sin(b + width) * rb, r, g, blue, 0.0F); vertex(matrix, Math.cos(a + width) * ra, y, Math.sin(a + width) * ra, r, g, blue, 0.0F);
    }
    private static void ring(Matrix4f matrix, double radius, double width, double y, double spin, float alpha, float r, float g, float b) { ring(matrix, radius, width, y, spin, alpha, r, g, b, 128); }
    /**
     * Draws segments flat quads that close a full annulus of the given width, with the start
     * rotated by spin.
     */
    private static void ring(Matrix4f matrix, double radius, double width, double y, double spin, float alpha, float r, float g, float b, int segments) { for (int i = 0; i < segments; i++) quadPolar(matrix, radius, radius + width, i * Math.PI * 2.0D / segments + spin, (i + 1) * Math.PI * 2.0D / segments + spin, y, r, g, b, alpha); }
    /**
     * Draws one flat annular sector at height y between angles a and b, with all four corners the
     * same colour.
     */
    private static void quadPolar(Matrix4f matrix, double inner, double outer, double a, double b, double y, float red, float green, float blue, float alpha) { vertex(matrix, Math.cos(a) * inner, y, Math.sin(a) * inner, red, green, blue, alpha); vertex(matrix, Math.cos(b) * inner, y, Math.sin(b) * inner, red, green, blue, alpha); vertex(matrix, Math.cos(b) * outer, y, Math.sin(b) * outer, red, green, blue, alpha); vertex(matrix, Math.cos(a) * outer, y, Math.sin(a) * outer, red, green, blue, alpha); }
    /**
     * Each vertex is a matrix-transformed position plus an RGBA colour. The batches begun in
     * render must use a format that takes exactly these.
     */
    private static void vertex(Matrix4f matrix, double x, double y, double z, float r, float g, float b, float a) { BUFFER.m_252986_(matrix, (float) x, (float) y, (float) z).m_85950_(r, g, b, a).m_5752_(); }
    private RefiningClient() {}
}
