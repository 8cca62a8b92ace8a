/*
 * Draws a networked visual effect on the client: frames from JudgmentNetwork are kept per entity
 * id in CASTS, pruned every client tick and drawn after particles as additive translucent quads.
 * receive accepts only frames for the current level's dimension that are not older than the stored
 * one. tick drops casts that have expired or whose entity is gone. render places one Mesh at each
 * cast's centre, and the Mesh writes its geometry into the shared BUFFER, which is uploaded once
 * per frame. CASTS and activeLevel are reset when the client level changes or on logout, and setup
 * must run first so the receiver and listeners exist.
 */
package cn.ixvemex.generated.bboss9.client;

import cn.ixvemex.generated.bboss9.JudgmentNetwork;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;

/**
 * Subscribes to the mod bus so setup runs during client setup; the per-frame listeners are added
 * to the game bus from there.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class JudgmentClient {
    /**
     * Insertion order makes the first key the oldest-inserted cast, which receive evicts when
     * full; a put for an existing id keeps that id's position.
     */
    private static final Map<Integer, Cast> CASTS = new LinkedHashMap<>();
    /**
     * One builder with a starting capacity of 1 << 20 bytes, reused for every frame's batch.
     */
    private static final BufferBuilder BUFFER = new BufferBuilder(1 << 20);
    /**
     * Packed RGB with no alpha byte; vertex splits out the channels, e.g. GOLD gives 255, 184, 62,
     * and computes alpha separately.
     */
    private static final int GOLD = 0xFFB83E, WHITE = 0xFFF4CF, CYAN = 0x39FFE4;
    private static final double TAU = Math.PI * 2.0;
    /**
     * Compared by identity, so any new level object invalidates every stored cast.
     */
    private static ClientLevel activeLevel;

    private JudgmentClient() {}

    @SubscribeEvent public static void setup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            JudgmentNetwork.setClientReceiver(JudgmentClient::receive);
            MinecraftForge.EVENT_BUS.addListener(JudgmentClient::render);
            MinecraftForge.EVENT_BUS.addListener(JudgmentClient::tick);
            MinecraftForge.EVENT_BUS.addListener(JudgmentClient::logout);
        });
    }

    private record Cast(JudgmentNetwork.Frame frame, long receivedAt) {}

    /**
     * The stored receivedAt lets render and tick advance a cast's age locally between frames: a
     * frame of age 40 received at level time 1000 counts as age 45 at time 1005.
     */
    private static void receive(final JudgmentNetwork.Frame frame) {
        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Frames for another dimension, or with no level loaded, are ignored.
        if (level == null || !level.m_46472_().m_135782_().equals(frame.dimension())) return;
        // The first frame seen after a level change drops casts left over from the previous level.
        if (activeLevel != level) { CASTS.clear(); activeLevel = level; }
        // An age of zero or below acts as a removal message for that entity.
        if (frame.age() <= 0) { CASTS.remove(frame.entityId()); return; }
        // Frames older than 110 are not started; with the 126 cut-off they would have at most 16
        // ticks left.
        if (frame.age() > 110) return;
        final Cast previous = CASTS.get(frame.entityId());
        // A frame with an older server time than the stored one is dropped; an equal time replaces
        // it.
        if (previous != null && previous.frame.serverTime() > frame.serverTime()) return;
        // Keep at most 16 casts, evicting the oldest one.
        if (CASTS.size() >= 16 && !CASTS.containsKey(frame.entityId())) CASTS.remove(CASTS.keySet().iterator().next());
        CASTS.put(frame.entityId(), new Cast(frame, level.m_46467_()));
    }

    private static void logout(final ClientPlayerNetworkEvent.LoggingOut event) { CASTS.clear(); activeLevel = null; }

    private static void tick(final TickEvent.ClientTickEvent event) {
        // Only the END phase prunes, so removal happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        // On a level change the casts are cleared and the new level adopted; pruning waits until
        // the next tick.
        if (level == null || level != activeLevel) { CASTS.clear(); activeLevel = level; return; }
        // A cast is removed when level time went backwards, when 24 ticks pass with no newer
        // frame, when its total age passes 126, or when its entity is found and m_6084_ is false
        // or m_213877_ is true; an entity that is not found keeps the cast.
        CASTS.values().removeIf(cast -> {
            final long elapsed = level.m_46467_() - cast.receivedAt;
            final Entity entity = level.m_6815_(cast.frame.entityId());
            return elapsed < 0 || elapsed > 24 || cast.frame.age() + elapsed > 126
                    || (entity != null && (!entity.m_6084_() || entity.m_213877_()));
        });
    }

    private static void render(final RenderLevelStageEvent event) {
        // Everything is drawn in the AFTER_PARTICLES stage only; with no casts nothing is touched.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || CASTS.isEmpty()) return;
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_ != activeLevel) return;
        final Vec3 camera = event.getCamera().m_90583_();
        final ParticleStatus setting = mc.f_91066_.m_231929_().m_231551_();
        // MINIMAL maps to 1, DECREASED to 2 and any other setting to 3; quality sets Mesh segment
        // and element counts.
        final int quality = setting == ParticleStatus.MINIMAL ? 1 : setting == ParticleStatus.DECREASED ? 2 : 3;
        final PoseStack poses = event.getPoseStack();
        // The shader and a copy of the colour array are saved so the finally block can put them
        // back.
        final ShaderInstance oldShader = RenderSystem.getShader();
        final float[] oldColor = RenderSystem.getShaderColor().clone();
        RenderSystem.enableBlend();
        // Colour uses SRC_ALPHA, ONE, so overlapping layers add brightness; the alpha factors
        // ZERO, ONE leave destination alpha unchanged.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        // Depth testing stays on so world geometry hides the effect, but depth writes are off so
        // translucent layers do not hide each other.
        RenderSystem.depthMask(false);
        // Culling is off because ribbon winding depends on where the camera is.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        // The vertex layout begun here must match what Mesh.vertex writes for each vertex.
        BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        try {
            for (final Cast light : CASTS.values()) {
                final double distance = camera.m_82557_(light.frame.center());
                // distance is compared with squared limits, so casts beyond 160 blocks are skipped
                // and those beyond 80 drop to quality 1.
                if (distance > 160 * 160.0) continue;
                // Age is the frame's age plus ticks since arrival plus the partial tick, giving
                // smooth motion between ticks.
                final double age = light.frame.age() + mc.f_91073_.m_46467_() - light.receivedAt + event.getPartialTick();
                // Casts below age 1 or at 126 and above would have zero or near-zero fade and are
                // skipped.
                if (age < 1 || age >= 126) continue;
                // Each push is matched by the pop in the finally block, even if drawing throws.
                poses.m_85836_();
                try {
                    final Vec3 origin = light.frame.center();
                    // Translating by centre minus camera puts the Mesh origin at the cast centre;
                    // camera and safe are passed relative to that centre.
                    poses.m_85837_(origin.f_82479_ - camera.f_82479_, origin.f_82480_ - camera.f_82480_, origin.f_82481_ - camera.f_82481_);
                    // Far casts are always drawn at the lowest quality.
                    new Mesh(poses.m_85850_().m_252922_(), camera.m_82546_(origin),
                            distance > 80 * 80.0 ? 1 : quality, light.frame.safe().m_82546_(origin)).draw(age);
                } finally {
                    poses.m_85849_();
                }
            }
            // All casts share one upload, so every Mesh must finish writing before this point.
            BufferUploader.m_231202_(BUFFER.m_231175_());
        } finally {
            // This cleanup also runs when drawing throws, so BUFFER and the render state are put
            // back either way.
            if (BUFFER.m_85732_()) BUFFER.m_85730_();
            RenderSystem.setShader(() -> oldShader);
            RenderSystem.setShaderColor(oldColor[0], oldColor[1], oldColor[2], oldColor[3]);
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            // Blending returns to the default function and is disabled, not restored to its
            // earlier state.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Geometry for one cast in coordinates relative to its centre; draw sets fade, which vertex
     * multiplies into every alpha, so draw must set it before any other method emits vertices.
     */
    private static final class Mesh {
        final Matrix4f matrix; final Vec3 camera, safe; final int quality, segments; double fade;
        Mesh(final Matrix4f matrix, final Vec3 camera, final int quality, final Vec3 safe) {
            this.matrix = matrix; this.camera = camera; this.quality = quality; this.safe = safe;
            // Quality 3, 2 and 1 give 128, 96 and 64 segments for a full circle.
            segments = quality == 3 ? 128 : quality == 2 ? 96 : 64;
        }

        void draw(final double age) {
            // Fades in over 8 ticks and out over the last 16: age 4 gives 0.5, age 118 gives (126
            // - 118) / 16 = 0.5, and ages 8 to 110 give 1.
            fade = Math.min(1, age / 8) * clamp((126 - age) / 16);
            // charge rises from 0 to 1 over the first 60 ticks; spin grows by 0.008 radians per
            // tick.
            final double charge = clamp(age / 60), spin = age * .008;
            ring(Vec3.f_82478_, 31.87, .26, GOLD, .85, 0, TAU, false);
            ring(new Vec3(0, .025, 0), 31.55, .9, GOLD, .10, 0, TAU, false);
            wall(Vec3.f_82478_, 32, 0, 1.6, GOLD, .13, 0);
            // The cyan rings, wall and four posts mark a zone of radius about 6 around safe.
            ring(safe.m_82520_(0, .06, 0), 5.85, .30, CYAN, .95, 0, TAU, false);
            ring(safe.m_82520_(0, .07, 0), 5.50, .65, CYAN, .18, 0, TAU, false);
            wall(safe, 6, .05, 2.8, CYAN, .19, .015);
            for (int i = 0; i < 4; i++) {
                final double angle = i * TAU / 4;
                final Vec3 point = safe.m_82549_(polar(5.6, angle, .15));
                line(point, point.m_82520_(0, 2.6, 0), .08, CYAN, .7);
            }
            // Twelve sectors each add rotating arc dashes and a fixed diamond at radius 29.2.
            for (int sector = 0; sector < 12; sector++) {
                final double placed = sector * TAU / 12, angle = placed + spin * .3;
                ring(new Vec3(0, .09, 0), 26.8, .09, GOLD, .40, angle, TAU / 20, true);
                if (quality > 1) ring(new Vec3(0, .11, 0), 25.9, .055, WHITE, .25, -angle, TAU / 24, true);
                final Vec3 rune = polar(29.2, placed, .12);
                diamond(rune, .45, .95, placed, GOLD, .5);
            }
            // The crown sinks from height 33 at charge 0 to 24 at full charge.
            final double sky = 24 + (1 - charge) * 9;
            final Vec3 crown = new Vec3(0, sky, 0);
            ring(crown, 11.5, .15, WHITE, .75, spin, TAU, false);
            ring(crown, 12.2, .55, GOLD, .28, -spin, TAU, false);
            ring(crown.m_82520_(0, 1.1, 0), 9.2, .12, GOLD, .7, 0, TAU, false);
            ring(crown.m_82520_(0, -1.1, 0), 7.5, .17, WHITE, .7, 0, TAU, false);
            star(crown, 10.7, spin, GOLD, .6);
            star(crown.m_82520_(0, -1.1, 0), 7, -spin * 1.4, WHITE, .6);
            for (int i = 0; i < 24; i++) {
                final double angle = i * TAU / 24 - spin;
                final Vec3 outer = crown.m_82549_(polar(11.8, angle, 0));
                // Every third spoke reaches 13.6 instead of 12.8.
                final Vec3 inner = crown.m_82549_(polar(i % 3 == 0 ? 13.6 : 12.8, angle, 0));
                line(outer, inner, .09, GOLD, .75);
                if (quality > 1) diamond(crown.m_82549_(polar(10, angle, .08)), .22, .48, angle, WHITE, .6);
            }
            for (int wing = 0; wing < 6; wing++) {
                final double angle = wing * TAU / 6 + spin * .35;
                final Vec3 root = polar(3.5, angle, sky + .4);
                // Wing tips reach out from radius 13 to 18 as charge grows.
                final Vec3 tip = polar(13 + charge * 5, angle + .18, sky + 3.8);
                line(root, tip, .12, WHITE, .65);
                // Feather counts are 7, 9 and 11 for quality 1, 2 and 3, and they shrink as u
                // nears 1.
                for (int feather = 0; feather < 5 + quality * 2; feather++) {
                    final double u = feather / (double)(5 + quality * 2);
                    final Vec3 a = root.m_165921_(tip, u), b = a.m_82549_(polar((1 - u) * 5 + 1, angle - .7, -(1 - u) * 3));
                    ribbon(a, b, .35 * (1 - u) + .07, WHITE, .48 * charge, 0);
                    if (quality > 1) ribbon(a, b, .75 * (1 - u) + .10, GOLD, .12 * charge, 0);
                }
            }
            // Before full charge a ring closes in from radius 30 to 2 while a central beam widens
            // and brightens.
            if (age < 60) {
                ring(new Vec3(0, .12, 0), 2 + (1 - charge) * 28, .18, GOLD, .48, 0, TAU, true);
                wall(Vec3.f_82478_, .28 + charge * .65, .1, sky, WHITE, .08 + charge * .13, .01);
            }
            for (int strand = 0; strand < quality * 2; strand++) for (int step = 0; step < 28; step++) {
                // Each strand's height wraps modulo sky, so the helix keeps climbing and
                // restarting from the ground.
                final double y = ((step / 28.0) * sky + age * .19) % sky;
                final double angle = strand * TAU / (quality * 2) + y * .27 - age * .045, radius = 2.2 + (1 - y / sky) * 4.2;
                final Vec3 a = polar(radius, angle, y), b = polar(radius, angle + .11, y + .5);
                line(a, b, .055 + .02 * charge, step % 4 == 0 ? WHITE : GOLD, .30 + .30 * charge);
            }
            // Three pulses start at ages 60, 80 and 100 and last 25 ticks each; at beat 5, t is
            // 0.8 and power is 0.64.
            for (int pulse = 0; pulse < 3; pulse++) {
                final double beat = age - (60 + pulse * 20); if (beat < 0 || beat >= 25) continue;
                final double t = 1 - beat / 25, power = t * t;
                final double radius = 1.1 + pulse * .3 + .6 * power;
                wall(Vec3.f_82478_, radius, .05, 54, WHITE, .68 * power, .18 * power);
                wall(Vec3.f_82478_, radius * 1.6, .05, 56, GOLD, .30 * power, 0);
                wall(Vec3.f_82478_, radius * 2.8, .05, 58, GOLD, .09 * power, 0);
                // The shock ring grows 2.3 per tick and stops at 32, the outer boundary radius.
                final double wave = Math.min(32, 2 + beat * 2.3);
                ring(new Vec3(0, .22, 0), wave, 0.30, WHITE, .8 * power, 0, TAU, true);
                ring(new Vec3(0, .18, 0), wave, 1.80, GOLD, .25 * power, 0, TAU, true);
                ring(new Vec3(0, .6 + beat * .18, 0), Math.min(32, 1 + beat * 1.8), .22, GOLD, .5 * power, 0, TAU, true);
                for (int ray = 0; ray < quality * 8; ray++) {
                    final double angle = ray * TAU / (quality * 8) + pulse * .61;
                    // Binds as 8 + ((ray * 7) % 23), spreading ray bases over radii 8 to 30.
                    final double r = 8 + ray * 7 % 23;
                    final Vec3 base = polar(r, angle, .15);
                    // Rays whose base lies within 7 of safe (squared compare with 49) are left
                    // out.
                    if (base.m_82546_(safe).m_165925_() < 7 * 7) continue;
                    ribbon(base, base.m_82520_(.6 * Math.cos(angle), 6 + ray % 4 * 2, .6 * Math.sin(angle)), .10, WHITE, .65 * power, 0);
                }
            }
            for (int i = 0; i < quality * 20; i++) {
                // A step of 2.399963 radians per mote spreads them around the circle without
                // lining up in spokes.
                final double angle = i * 2.399963 + age * .002, r = 4 + i * 13 % 27;
                final double y = (i * 1.77 + age * .095) % 18.0;
                final Vec3 point = polar(r, angle, y);
                if (point.m_82546_(safe).m_165925_() < 42.0) continue;
                // Alpha follows a sine over the 18-block climb, zero at both ends and highest at
                // height 9.
                final double alpha = Math.sin(Math.PI * y / 18) * .65;
                line(point, point.m_82520_(0, .20 + .10 * (i % 3), 0), .035, i % 3 == 0 ? CYAN : WHITE, alpha);
            }
        }

        /**
         * Joining each of six points to the one two steps ahead draws two triangles, each edge
         * once.
         */
        void star(final Vec3 center, final double radius, final double rotation, final int color, final double alpha) {
            for (int i = 0; i < 6; i++) {
                final Vec3 a = center.m_82549_(polar(radius, rotation + i * TAU / 6, 0));
                final Vec3 b = center.m_82549_(polar(radius, rotation + (i + 2) * TAU / 6, 0));
                line(a, b, .07, color, alpha);
            }
        }

        void diamond(final Vec3 center, final double width, final double height, final double angle, final int color, final double alpha) {
            final Vec3 radial = polar(height, angle, 0), tangent = polar(width, angle + Math.PI / 2, 0);
            final Vec3 a = center.m_82549_(radial), b = center.m_82549_(tangent), c = center.m_82546_(radial), d = center.m_82546_(tangent);
            line(a, b, .05, color, alpha); line(b, c, .05, color, alpha); line(c, d, .05, color, alpha); line(d, a, .05, color, alpha);
        }

        void ring(final Vec3 center, final double radius, final double width, final int color, final double alpha, final double start, final double arc, final boolean cutSafe) {
            final double inner = Math.max(0, radius - width / 2), outer = radius + width / 2;
            // Segment count scales with the arc's share of a circle, at least 3: an arc of TAU /
            // 20 with 128 segments gives ceil(6.4) = 7.
            final int count = Math.max(3, (int)Math.ceil(segments * arc / TAU));
            for (int i = 0; i < count; i++) {
                final double a = start + arc * i / count, b = start + arc * (i + 1) / count;
                // Segments over the safe zone are left out when cutSafe is set.
                if (cutSafe && center.m_82549_(polar(radius, (a + b) / 2, 0)).m_82546_(safe).m_165925_() < Math.pow(6 + width / 2, 2)) continue;
                quad(center.m_82549_(polar(inner, a, 0)), center.m_82549_(polar(outer, a, 0)), center.m_82549_(polar(outer, b, 0)), center.m_82549_(polar(inner, b, 0)), color, alpha, alpha);
            }
        }

        void wall(final Vec3 center, final double radius, final double bottom, final double top, final int color, final double lowerAlpha, final double upperAlpha) {
            // Walls use at least 32 segments: 32, 48 and 64 for quality 1, 2 and 3.
            final int count = Math.max(32, segments / 2);
            for (int i = 0; i < count; i++) {
                final double a = i * TAU / count, b = (i + 1) * TAU / count;
                // The bottom edge takes lowerAlpha and the top upperAlpha, giving a vertical
                // gradient.
                quad(center.m_82549_(polar(radius, a, bottom)), center.m_82549_(polar(radius, b, bottom)), center.m_82549_(polar(radius, b, top)), center.m_82549_(polar(radius, a, top)), color, lowerAlpha, upperAlpha);
            }
        }

        void line(final Vec3 a, final Vec3 b, final double width, final int color, final double alpha) { ribbon(a, b, width, color, alpha, alpha); }

        void ribbon(final Vec3 a, final Vec3 b, final double width, final int color, final double alphaA, final double alphaB) {
            // The cross product with the direction to the camera gives a side vector across both
            // the segment and the view, so the ribbon faces the camera with half its width on each
            // side.
            Vec3 side = b.m_82546_(a).m_82537_(camera.m_82546_(a)).m_82541_().m_82490_(width / 2);
            // When the segment has no length or points straight at the camera the side vector
            // vanishes, so a fixed X offset is used.
            if (side.m_82556_() < 1.0e-10) side = new Vec3(width / 2, 0, 0);
            quad(a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), color, alphaA, alphaB);
        }

        void quad(final Vec3 a, final Vec3 b, final Vec3 c, final Vec3 d, final int color, final double alphaAB, final double alphaCD) {
            // The first two vertices take alphaAB and the last two alphaCD.
            vertex(a, color, alphaAB); vertex(b, color, alphaAB); vertex(c, color, alphaCD); vertex(d, color, alphaCD);
        }

        void vertex(final Vec3 point, final int color, final double alpha) {
            // Final alpha is clamp(alpha * fade) times 255, truncated to an int.
            BUFFER.m_252986_(matrix, (float)point.f_82479_, (float)point.f_82480_, (float)point.f_82481_)
                    .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, (int)(255 * clamp(alpha * fade))).m_5752_();
        }
    }

    /**
     * Limits a value to the range 0 to 1.
     */
    private static double clamp(final double value) { return Math.max(0, Math.min(1, value)); }
    /**
     * Angle turns in the XZ plane starting from +X; y is taken as the height unchanged.
     */
    private static Vec3 polar(final double radius, final double angle, final double y) { return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius); }
}
