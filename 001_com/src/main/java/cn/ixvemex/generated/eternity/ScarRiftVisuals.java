/*
 * Keeps a short client-side list of rift and impact effects built from network hits and draws them
 * as camera-facing quads once particles are done. accept adds an entry per hit. The client tick
 * ages each entry, drops the expired ones and re-reads the chest-height position of the entity it
 * tracks. The render event interpolates that position, moves the effect toward the camera and
 * emits geometry. Kind 1 is drawn here as a core layer plus a glow layer, while the other kinds go
 * to ImpactGeometry through a line callback in the glow pass only. The list belongs to one level
 * object and is cleared whenever that object changes.
 */
package cn.ixvemex.generated.eternity;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-only renderer for scar rifts and impact glyphs. */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ScarRiftVisuals {
    /**
     * Number of ticks a kind-1 scar lives; other kinds take their lifetime from ImpactGeometry.
     * The fade curve in draw is measured against this same value.
     */
    private static final int LIFETIME = 24;
    /**
     * Kept in arrival order, so the oldest entry is at index 0; accept caps it at 32 entries.
     */
    private static final List<Rift> RIFTS = new ArrayList<>();
    /**
     * One buffer source serves both layers; each layer is flushed at the end of its own render
     * pass.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(new BufferBuilder(1 << 16));
    /**
     * The level the current RIFTS belong to, compared by identity in resetWorld.
     */
    private static ClientLevel world;

    private ScarRiftVisuals() {}

    /**
     * Rejects hits when there is no level or player, when the kind is outside 1..4, or when the
     * hit is more than 64 blocks away (4096 is 64 squared, compared against squared distance). If
     * the entity is not known on the client, target starts as null and the hit coordinates serve
     * as the position.
     */
    static void accept(ScarRiftNetwork.Hit hit) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || hit.kind() < 1 || hit.kind() > 4) return;
        resetWorld(minecraft.f_91073_);
        Vec3 position = new Vec3(hit.x(), hit.y(), hit.z());
        if (minecraft.f_91074_.m_20238_(position) > 4096.0D) return;
        // Each entity keeps at most two rifts: when a third arrives, that id's oldest entry is
        // removed first.
        if (RIFTS.stream().filter(rift -> rift.id == hit.entityId()).count() >= 2L) {
            for (int i = 0; i < RIFTS.size(); i++) if (RIFTS.get(i).id == hit.entityId()) { RIFTS.remove(i); break; }
        }
        // The global cap is checked after the per-entity removal, so the very oldest entry goes
        // only when the list is still full.
        if (RIFTS.size() >= 32) RIFTS.remove(0);
        RIFTS.add(new Rift(hit, minecraft.f_91073_.m_6815_(hit.entityId())));
    }

    /**
     * Clears every rift when the level instance changes, including to or from null, so entity ids
     * from an old level are never looked up in a new one.
     */
    private static void resetWorld(ClientLevel current) {
        if (world != current) { RIFTS.clear(); world = current; }
    }

    /**
     * Advances ages and refreshes anchor positions once per client tick, in the END phase.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        resetWorld(minecraft.f_91073_);
        // Ages stop under the same condition that makes render use a partial tick of zero.
        if (world == null || minecraft.m_91104_()) return;
        // age is incremented before the comparison, so a kind-1 rift is removed on the tick its
        // age reaches 24 and is drawn only with ages 0 to 23 plus the partial tick.
        RIFTS.removeIf(rift -> ++rift.age >= (rift.kind == 1 ? LIFETIME : ImpactGeometry.lifetime(rift.kind)));
        for (Rift rift : RIFTS) {
            Entity entity = world.m_6815_(rift.id);
            // && binds tighter than ||, so an entry is skipped when its id has no entity or now
            // resolves to a different entity than the bound one; last then keeps the old point.
            // The anchor sits at 0.55 of the entity's height.
            if (entity == null || rift.target != null && entity != rift.target) continue;
            rift.target = entity;
            rift.last = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
        }
    }

    /**
     * Draws every rift in two passes over the same list, the core layer first and then the glow
     * layer.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        resetWorld(minecraft.f_91073_);
        if (RIFTS.isEmpty() || minecraft.f_91074_ == null) return;

        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        // Interpolation is frozen at zero under the same condition that stops aging in tick.
        float partial = minecraft.m_91104_() ? 0.0F : event.getPartialTick();
        ParticleStatus particleSetting = minecraft.f_91066_.m_231929_().m_231551_();
        // Maps the particle setting to 0 for minimal, 1 for decreased and 2 otherwise. Scars only
        // care whether it is zero, while impacts receive the level itself.
        int quality = particleSetting == ParticleStatus.MINIMAL ? 0 : particleSetting == ParticleStatus.DECREASED ? 1 : 2;
        boolean detailed = quality > 0;
        for (boolean glow : new boolean[]{false, true}) {
            VertexConsumer out = BUFFER.m_6299_(glow ? Layers.GLOW : Layers.CORE);
            for (Rift rift : RIFTS) {
                // The core pass draws only the filled bodies of kind-1 scars; impact kinds appear
                // in the glow pass alone.
                if (!glow && rift.kind != 1) continue;
                Vec3 point = rift.last;
                // With a bound target, unless m_213877_ reports true, the position is interpolated
                // between the previous and current coordinates and lifted by 0.55 of the height as
                // in tick; otherwise the last ticked point is used.
                if (rift.target != null && !rift.target.m_213877_()) {
                    point = new Vec3(Mth.m_14139_(partial, rift.target.f_19854_, rift.target.m_20185_()),
                            Mth.m_14139_(partial, rift.target.f_19855_, rift.target.m_20186_()) + rift.target.m_20206_() * 0.55D,
                            Mth.m_14139_(partial, rift.target.f_19856_, rift.target.m_20189_()));
                }
                // Culls rifts more than 64 blocks from the camera.
                if (point.m_82557_(camera) > 4096.0D) continue;
                // Moves the point toward the camera by surface, a distance taken from the hit
                // width, so the effect is drawn in front of the anchor.
                Vec3 out3d = camera.m_82546_(point).m_82541_();
                point = point.m_82549_(out3d.m_82490_(rift.surface));
                pose.m_85836_();
                // The translation is made camera-relative, then the camera rotation is applied, so
                // the local X/Y plane of every quad faces the viewer.
                pose.m_85837_(point.f_82479_ - camera.f_82479_, point.f_82480_ - camera.f_82480_, point.f_82481_ - camera.f_82481_);
                pose.m_252781_(event.getCamera().m_253121_());
                if (rift.kind == 1) {
                    draw(out, pose.m_85850_().m_252922_(), rift, rift.age + partial, glow, detailed);
                } else {
                    Matrix4f matrix = pose.m_85850_().m_252922_();
                    // Impacts beyond 32 blocks (1024 is 32 squared) get level 0 whatever the
                    // particle setting.
                    int impactLod = point.m_82557_(camera) > 1024.0 ? 0 : quality;
                    // The callback scales every coordinate and width by rift.size and splits the
                    // packed 0xRRGGBB colour into channels.
                    ImpactGeometry.draw((ax, ay, bx, by, width, rgb, alpha) ->
                            line(out, matrix, ax * rift.size, ay * rift.size, bx * rift.size, by * rift.size, width * rift.size,
                                    rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, alpha), rift.kind, rift.seed, rift.age + partial, impactLod);
                }
                pose.m_85849_();
            }
            BUFFER.m_109912_(glow ? Layers.GLOW : Layers.CORE);
        }
    }

    /**
     * Builds one kind-1 scar in local 2D units: a main slash and, when detailed, a shorter second
     * slash turned 1.36 radians further. Only the glow pass adds the cross flash, two dashed rings
     * and fourteen sparks.
     */
    private static void draw(VertexConsumer out, Matrix4f matrix, Rift self, float age, boolean glow, boolean detailed) {
        float open = Mth.m_14036_(age / 3.0F, 0.0F, 1.0F);
        // The opening eases out over the first 3 ticks and the fade runs over the last 9. For
        // example, at age 1.5, open goes from 0.5 to 0.75, alpha is min(1, 2.25) × 1 = 1, and
        // length is size × 0.93.
        open = 1.0F - (1.0F - open) * (1.0F - open);
        float fade = Mth.m_14036_((LIFETIME - age) / 9.0F, 0.0F, 1.0F);
        float alpha = Math.min(1.0F, open * 3.0F) * fade;
        float length = self.size * (0.72F + 0.28F * open);
        float width = (0.025F + open * 0.13F) * fade;
        // The seed's parity picks which way the slash slants.
        float tilt = (self.seed & 1) == 0 ? -0.48F : 0.48F;
        scar(out, matrix, self, length, width, tilt, alpha, glow, age);
        if (detailed) {
            scar(out, matrix, self, length * 0.61F, width * 0.62F, tilt + 1.36F, alpha * 0.65F, glow, age);
        }
        if (!glow) return;
        // The cross flash shrinks and fades to nothing by age 5.
        float flash = Mth.m_14036_(1.0F - age / 5.0F, 0.0F, 1.0F);
        line(out, matrix, -length * flash, 0.0F, length * flash, 0.0F, 0.018F, 255, 218, 245, flash);
        line(out, matrix, 0.0F, -length * flash * 0.6F, 0.0F, length * flash * 0.6F, 0.014F, 255, 235, 255, flash);
        if (!detailed) return;

        for (int ring = 0; ring < 2; ring++) {
            // Rings grow linearly with age, the second one faster, and fade out by age 15; the
            // 0.56 factor on Y flattens them into ellipses.
            float radius = length * (0.16F + age * (0.047F + ring * 0.018F));
            float ringAlpha = alpha * Mth.m_14036_(1.0F - age / 15.0F, 0.0F, 1.0F) * 0.6F;
            // Of the 48 segments, those where (i + ring*3) mod 12 is 9, 10 or 11 are skipped. This
            // gives four dashes per ring, with the gaps of the second ring offset by three
            // segments.
            for (int i = 0; i < 48; i++) if ((i + ring * 3) % 12 > 8) continue;
            else {
                // Segments step by pi/24, 48 to a full turn, and the two rings turn in opposite
                // directions as age grows.
                double ring0 = i * Math.PI / 24.0 + age * 0.035 * (ring == 0 ? 1 : -1);
                double ring1 = ring0 + Math.PI * 2.0 / 48.0;
                line(out, matrix, (float) Math.cos(ring0) * radius, (float) Math.sin(ring0) * radius * 0.56F,
                        (float) Math.cos(ring1) * radius, (float) Math.sin(ring1) * radius * 0.56F, 0.009F * fade, 185, 66, 255, ringAlpha);
            }
        }
        for (int i = 0; i < 14; i++) {
            // 2.39996 radians is the golden angle, which spreads the 14 sparks around the centre;
            // the low byte of the seed rotates the whole pattern.
            double angle = i * 2.39996 + (self.seed & 255) * 0.024;
            // Sparks drift outward with age at one of four speeds chosen by i mod 4.
            float far = length * (0.18F + age * (0.022F + i % 4 * 0.007F));
            float x = (float) Math.cos(angle) * far;
            float y = (float) Math.sin(angle) * far;
            float linger = (0.025F + i % 3 * 0.014F) * fade;
            line(out, matrix, x, y, x + (float) Math.cos(angle + 0.8) * linger * 3.0F, y + (float) Math.sin(angle + 0.8) * linger * 3.0F,
                    linger * 0.32F, 255, i % 2 == 0 ? 80 : 180, 220, alpha * 0.85F);
        }
    }

    /**
     * Samples 18 segments along local Y from -length to +length. The half-width follows sin^0.8,
     * tapering to zero at both tips, and is scaled by length, so width is a ratio. jag shifts the
     * centre line by up to 4.5% of length, also tapered by sin. At i = 9, first is 0.5 and the
     * half-width peaks at width × length.
     */
    private static void scar(VertexConsumer out, Matrix4f matrix, Rift self, float length, float width, float angle, float alpha, boolean glow, float age) {
        float angleCos = (float) Math.cos(angle), angleSin = (float) Math.sin(angle);
        int samples = 18;
        for (int i = 0; i < samples; i++) {
            float first = (float) i / samples, second = (float) (i + 1) / samples;
            float localY0 = (first - 0.5F) * length * 2.0F, localY1 = (second - 0.5F) * length * 2.0F;
            float localRadius0 = (float) Math.pow(Math.sin(first * Math.PI), 0.8) * width * length;
            float localRadius1 = (float) Math.pow(Math.sin(second * Math.PI), 0.8) * width * length;
            float crack0 = jag(self.seed, i) * length * 0.045F * (float) Math.sin(first * Math.PI);
            float crack1 = jag(self.seed, i + 1) * length * 0.045F * (float) Math.sin(second * Math.PI);
            if (!glow) {
                // In the core pass each segment is filled as one dark quad, rotated by angle
                // inside vertex.
                quadRotated(out, matrix, crack0 - localRadius0, localY0, crack1 - localRadius1, localY1,
                        crack1 + localRadius1, localY1, crack0 + localRadius0, localY0, angleCos, angleSin,
                        8, 2, 17, alpha * 0.96F);
                continue;
            }
            for (int branch : new int[] {-1, 1}) {
                float innerX0 = crack0 + branch * localRadius0, innerX1 = crack1 + branch * localRadius1;
                // The edges are rotated by hand here because line draws with no extra rotation
                // (cos 1, sin 0).
                float x0 = innerX0 * angleCos - localY0 * angleSin, y0 = innerX0 * angleSin + localY0 * angleCos;
                float x1 = innerX1 * angleCos - localY1 * angleSin, y1 = innerX1 * angleSin + localY1 * angleCos;
                float pulse = 0.8F + 0.2F * (float) Math.sin(i * 1.7 + age * 0.8);
                line(out, matrix, x0, y0, x1, y1, length * 0.052F, 119, 28, 255, alpha * 0.13F);
                line(out, matrix, x0, y0, x1, y1, length * 0.022F, 255, 24, 94, alpha * 0.40F);
                line(out, matrix, x0, y0, x1, y1, length * 0.006F, 255, 177, 221, alpha * pulse);
                // Side branches grow at segments 2, 6, 10 and 14 on both edges; the sign of branch
                // points them to either side.
                if (i % 4 == 2) {
                    float sideLength = branch * length * 0.18F;
                    float mx = x0 + sideLength * angleCos - length * 0.055F * angleSin;
                    float my = y0 + sideLength * angleSin + length * 0.055F * angleCos;
                    line(out, matrix, x0, y0, mx, my, length * 0.008F, 224, 52, 180, alpha * 0.70F);
                    line(out, matrix, mx, my, mx + sideLength * 0.5F * angleCos + length * 0.07F * angleSin,
                            my + sideLength * 0.5F * angleSin - length * 0.07F * angleCos, length * 0.004F, 202, 100, 255, alpha * 0.50F);
                }
            }
        }
    }

    /** Deterministic jitter in [-1, 1] for the given seed and segment index. */
    private static float jag(int seed, int index) {
        // Overflowing int multiplies and unsigned shifts mix the seed and index, and the 10 bits
        // read from bit 16 give 0..1023; 0 maps to -1 and 1023 maps to 1.
        int n = seed ^ index * 374761393;
        n = (n ^ n >>> 13) * 1274126177;
        return (float) (n >>> 16 & 1023) / 511.5F - 1.0F;
    }

    /**
     * Draws a segment as a quad by offsetting both ends along the normal (-y, x) scaled to width.
     * Zero-length segments are skipped, which avoids dividing by zero, and so are segments with
     * alpha of zero or less.
     */
    private static void line(VertexConsumer out, Matrix4f matrix, float ax, float ay, float bx, float by, float width, int red, int green, int blue, float alpha) {
        float x = bx - ax, y = by - ay, length = (float) Math.sqrt(x * x + y * y);
        if (length < 0.00001F || alpha <= 0.0F) return;
        float nx = -y / length * width, ny = x / length * width;
        quadRotated(out, matrix, ax + nx, ay + ny, bx + nx, by + ny, bx - nx, by - ny, ax - nx, ay - ny, 1.0F, 0.0F, red, green, blue, alpha);
    }

    private static void quadRotated(VertexConsumer out, Matrix4f matrix, float ax, float ay, float bx, float by,
            float cx, float cy, float dx, float dy, float cos, float sin, int red, int green, int blue, float alpha) {
        // Converts alpha to 0..255 and clamps it, so values above 1 saturate.
        int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        vertex(out, matrix, ax, ay, cos, sin, red, green, blue, a);
        vertex(out, matrix, bx, by, cos, sin, red, green, blue, a);
        vertex(out, matrix, cx, cy, cos, sin, red, green, blue, a);
        vertex(out, matrix, dx, dy, cos, sin, red, green, blue, a);
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, float x, float y, float cos, float sin, int red, int green, int blue, int alpha) {
        // Rotates the 2D point by (cos, sin), places it at z = 0 through the pose matrix, and
        // writes its colour.
        out.m_252986_(matrix, x * cos - y * sin, x * sin + y * cos, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * One effect instance. id, seed, kind, size and surface come from the hit; target, last and
     * age change over time. size is 0.48 × height clamped to 0.35..2.80 (height 1.8 gives 0.864),
     * and surface is 0.55 × width clamped to 0.16..2.50 (width 0.6 gives 0.33).
     */
    private static final class Rift {
        final int id; final int seed; final int kind; final float size; final float surface;
        Entity target; Vec3 last; int age;
        Rift(ScarRiftNetwork.Hit hit, Entity entity) {
            this.id = hit.entityId(); this.seed = hit.seed(); this.kind = hit.kind();
            this.target = entity; this.last = new Vec3(hit.x(), hit.y(), hit.z());
            this.size = Mth.m_14036_(hit.height() * 0.48F, 0.35F, 2.80F);
            this.surface = Mth.m_14036_(hit.width() * 0.55F, 0.16F, 2.50F);
        }
    }

    /**
     * Extends RenderType so that static code can reach its protected state shards.
     */
    private static final class Layers extends RenderType {
        static final RenderType CORE = layer("eternity_rift_core", false);
        static final RenderType GLOW = layer("eternity_rift_glow", true);
        private Layers() { super("unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}); }
        private static RenderType layer(String name, boolean bright) {
            // Both layers are quad layers with a 65536-byte buffer and share every shard except
            // transparency, which bright selects.
            return RenderType.m_173215_(name, DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 1 << 16, false, false,
                    RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                            .m_110685_(bright ? f_110135_ : f_110139_)
                            .m_110661_(f_110110_).m_110663_(f_110113_).m_110687_(f_110115_)
                            .m_110675_(f_110126_).m_110691_(false));
        }
    }
}
