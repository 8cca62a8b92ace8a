/*
 * Drives client-side visuals for a timed cast, with one CastVisual per caster. beginCast creates
 * each CastVisual, tick advances it, and clear or its own expiry tears it down. While a cast lives
 * it builds Photon particle bundles through reflection and anchors each bundle's root to the
 * caster, to points overhead, to the beam or to its far end, using a dynamic proxy whose frame
 * callback moves that root. At release the cast freezes its origin and direction, and
 * renderBeamRings draws the beam geometry from those frozen values in one additive pass. Shared
 * state is the static ACTIVE map, the static frame normal and the reflection caches.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Registered on the game event bus for the client only, so renderBeamRings is found as a listener;
 * beginCast, tick and clear carry no annotation and are driven by their callers.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class EaPhotonEffects {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Beam length in blocks along the frozen direction; used for the drawn geometry, the frustum
     * box, the beam emitter boxes and the IMPACT anchor.
     */
    private static final int RIFT_LENGTH = 256;
    /**
     * Axial distance from the origin where the drawn beam starts; the renderers also divide age by
     * it for the fade-in, so alpha reaches full 4 ticks after release.
     */
    private static final float BEAM_VISUAL_START_OFFSET = 4.0F;
    /**
     * Ticks after release over which expansion eases from 0.12 to 1.
     */
    private static final int EXPAND_TICKS = 14;
    /**
     * Start and end ticks of each pre-release phase, counted in cast age; createEffects turns each
     * pair into an emitter delay and a duration of end minus start, and updateAnchor reuses the
     * pairs for its scale ramps. BOIL_START has no end constant because that phase runs until
     * releaseTicks.
     */
    private static final int NEBULA_START = 40;
    private static final int NEBULA_END = 120;
    private static final int BLADE_STORM_START = 120;
    private static final int BLADE_STORM_END = 170;
    private static final int WIND_STORM_START = 210;
    private static final int WIND_STORM_END = 300;
    private static final int TORNADO_START = 300;
    private static final int TORNADO_END = 360;
    private static final int COMPRESSION_START = 360;
    private static final int COMPRESSION_END = 410;
    private static final int CROSS_START = 410;
    private static final int CROSS_END = 440;
    private static final int BOIL_START = 440;

    /**
     * Particle textures; baseParticle gives every texture except PHOTON_SMOKE additive blending.
     */
    static final net.minecraft.resources.ResourceLocation GLOW = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");
    static final net.minecraft.resources.ResourceLocation PHOTON_RING = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("photon", "textures/particle/ring.png");
    static final net.minecraft.resources.ResourceLocation PHOTON_SMOKE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("photon", "textures/particle/smoke.png");
    /**
     * Live casts keyed by caster id; beginCast replaces any earlier cast for the same id, tick
     * drops expired ones, and the renderer reads it each frame.
     */
    private static final Map<UUID, CastVisual> ACTIVE = new HashMap<>();
    /**
     * Cleared the first time building effects fails; after that beginCast refuses new casts unless
     * ShaderCompatRenderTypes.isPhotonDisabled() returns true.
     */
    static boolean photonAvailable = true;
    /**
     * Lets logFailure write only the first failure.
     */
    private static boolean failureLogged;
    /**
     * Reflection caches keyed by class name, constructor signature, owner class plus field name,
     * owner plus method name and argument count, and enum class plus constant, so the many lookups
     * made per effect are resolved once.
     */
    private static final Map<String, Class<?>> TYPE_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELD_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, Constructor<?>> CONSTRUCTOR_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Methods are cached by arity, not by parameter types, so call re-checks a cached method
     * against the actual arguments before using it.
     */
    private record MethodKey(Class<?> owner, String name, int argCount) {}
    private static final Map<MethodKey, Method> METHOD_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, Object> ENUM_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Tables of cosine and sine at 1024 evenly spaced angles over one full turn; the size is a
     * power of two so an index wraps with a bit mask.
     */
    private static final int TRIG_SIZE = 1024;
    private static final int TRIG_MASK = TRIG_SIZE - 1;
    /**
     * Converts radians to table steps: 1024 / 2π ≈ 162.97 steps per radian.
     */
    private static final float TRIG_SCALE = TRIG_SIZE / (2.0F * (float) Math.PI);

    private static final float[] COS_TABLE = new float[TRIG_SIZE];
    private static final float[] SIN_TABLE = new float[TRIG_SIZE];

    static {
        // Entry i holds the value at i/1024 of a full turn; entry 256 is a quarter turn, with
        // cosine 0 and sine 1.
        for (int i = 0; i < TRIG_SIZE; i++) {
            double a = i * Math.PI * 2.0D / TRIG_SIZE;
            COS_TABLE[i] = (float) Math.cos(a);
            SIN_TABLE[i] = (float) Math.sin(a);
        }
    }

    /**
     * Adding 8192 (eight full turns) keeps angles down to eight turns below zero positive before
     * truncation, and the mask wraps the result into 0..1023. Example: -π/2 gives -256 + 8192 =
     * 7936, masked to 768, three quarters of a turn, where sine is -1.
     */
    private static int trigIndex(float angle) {
        return (int) (angle * TRIG_SCALE + TRIG_SIZE * 8) & TRIG_MASK;
    }

    /**
     * Table lookups truncate the angle to a slot of 1/1024 turn with no interpolation between
     * slots.
     */
    private static float cosf(float angle) {
        return COS_TABLE[trigIndex(angle)];
    }

    private static float sinf(float angle) {
        return SIN_TABLE[trigIndex(angle)];
    }

    /**
     * Normal sent with every beam vertex; it starts pointing up and renderBeamRings overwrites it
     * from the current pose before emitting any geometry in a frame.
     */
    private static float frameNx;
    private static float frameNy;
    private static float frameNz;

    static {
        frameNx = 0.0F;
        frameNy = 1.0F;
        frameNz = 0.0F;
    }

    private EaPhotonEffects() {
    }

    /**
     * Starts tracking a cast for casterId with its phase timings in ticks. A cast already tracked
     * for the same caster is destroyed first so its runtimes stop. Particle effects are not built
     * here; the first tick that finds the caster builds them.
     */
    public static void beginCast(
        UUID casterId,
        int chargeTicks,
        int spinEndTicks,
        int releaseTicks,
        int beamTicks,
        int soundEndTicks,
        int totalTicks
    ) {
        // After a reflective failure has switched effects off, new casts are ignored, except when
        // Photon rendering is turned off, because then CastVisual.tick never builds effects and
        // only the drawn beam is needed.
        if (!photonAvailable && !ShaderCompatRenderTypes.isPhotonDisabled()) {
            return;
        }
        CastVisual previous = ACTIVE.remove(casterId);
        if (previous != null) {
            previous.destroy();
        }
        ACTIVE.put(
            casterId,
            new CastVisual(casterId, chargeTicks, spinEndTicks, releaseTicks, beamTicks, soundEndTicks, totalTicks)
        );
    }

    /**
     * Advances every tracked cast and removes each one whose tick reports it finished, destroying
     * it first. With no loaded level every cast is cleared.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            clear();
            return;
        }
        // An explicit iterator allows removal during the loop without a
        // ConcurrentModificationException.
        Iterator<CastVisual> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            CastVisual cast = iterator.next();
            if (!cast.tick(level)) {
                cast.destroy();
                iterator.remove();
            }
        }
    }

    /**
     * destroy marks each cast dead before its runtimes go, so any proxy callback that still
     * arrives removes objects instead of anchoring them.
     */
    public static void clear() {
        ACTIVE.values().forEach(CastVisual::destroy);
        ACTIVE.clear();
    }

    /**
     * Draws the released beam (layered shells, spiral ribbons, arcs, shards and rings) in the
     * AFTER_PARTICLES stage as one additive pass.
     */
    @SubscribeEvent
    public static void renderBeamRings(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws; other stages, or an empty map, return at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        // Geometry goes into the buffer source and render type supplied by
        // ShaderCompatRenderTypes.
        MultiBufferSource.BufferSource buffers = ShaderCompatRenderTypes.worldImmediateBufferSource();
        RenderType renderType = ShaderCompatRenderTypes.luminousSolid();
        Vector3f upNormal = new Vector3f();
        // The up normal taken from the pose's normal matrix is copied into the static frame normal
        // that beamRingVertex passes with each vertex, so it must be set before any emit call.
        ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), upNormal);
        frameNx = upNormal.x;
        frameNy = upNormal.y;
        frameNz = upNormal.z;
        Frustum frustum = event.getFrustum();
        VertexConsumer consumer = null;
        // beginAdditivePass is paired with endAdditivePass in the finally block, so the pass is
        // closed even if drawing a cast throws.
        ShaderCompatRenderTypes.beginAdditivePass();
        try {
            for (CastVisual cast : ACTIVE.values()) {
                // Casts that were destroyed, or have not reached release and so have no frozen
                // origin and direction, draw nothing.
                if (cast.dead || cast.frozenOrigin == null || cast.frozenDirection == null) {
                    continue;
                }
                // Ticks since release plus the frame's partial tick. Drawing lasts from release
                // until 24 ticks past beamTicks, covering the 8-tick fade-out and the terminal
                // surge up to its 24th of 26 ticks.
                float localAge = cast.age - cast.releaseTicks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
                if (localAge < 0.0F || localAge > cast.beamTicks + 24.0F) {
                    continue;
                }
                if (!beamInFrustum(frustum, cast, camera)) {
                    continue;
                }
                // Detail depends on camera distance to the origin and on the number of tracked
                // casts, including casts not drawn this frame.
                float distance = (float) camera.distanceTo(cast.frozenOrigin);
                BeamFrame frame = new BeamFrame(camera, cast.frozenOrigin, cast.frozenDirection, detailLevel(distance, ACTIVE.size()));
                // Fetched lazily so a frame with nothing visible never opens a buffer for this
                // render type.
                if (consumer == null) {
                    consumer = buffers.getBuffer(renderType);
                }
                // Three layers share one consumer: the beam body, rings travelling along it, and
                // the burst at the far end after beamTicks.
                renderRiftBeam(pose, consumer, frame, localAge, cast.beamTicks);
                renderPerpendicularRings(pose, consumer, frame, localAge, cast.beamTicks);
                renderTerminalSurge(pose, consumer, frame, localAge, cast.beamTicks);
            }
        } finally {
            ShaderCompatRenderTypes.endAdditivePass();
            // When something was drawn the buffer is flushed through ShaderCompatRenderTypes;
            // otherwise the buffer source is ended with endBatch.
            if (consumer != null) {
                ShaderCompatRenderTypes.flushWorldAdditive(buffers, renderType, 2);
            } else {
                buffers.endBatch();
            }
        }
    }

    /**
     * Tests an axis-aligned box around the whole beam, from the origin to RIFT_LENGTH along the
     * frozen direction, padded by 14 blocks on every side. A null frustum counts as visible.
     * Example: a beam from (0, 64, 0) along +X spans x 0..256, giving a box from (-14, 50, -14) to
     * (270, 78, 14).
     */
    private static boolean beamInFrustum(Frustum frustum, CastVisual cast, Vec3 camera) {
        if (frustum == null) {
            return true;
        }
        Vec3 end = cast.frozenOrigin.add(cast.frozenDirection.scale(RIFT_LENGTH));
        double padding = 14.0D;
        net.minecraft.world.phys.AABB bounds = new net.minecraft.world.phys.AABB(
            Math.min(cast.frozenOrigin.x, end.x) - padding,
            Math.min(cast.frozenOrigin.y, end.y) - padding,
            Math.min(cast.frozenOrigin.z, end.z) - padding,
            Math.max(cast.frozenOrigin.x, end.x) + padding,
            Math.max(cast.frozenOrigin.y, end.y) + padding,
            Math.max(cast.frozenOrigin.z, end.z) + padding
        );
        return frustum.isVisible(bounds);
    }

    /**
     * Level 2 under 32 blocks, 1 under 80, otherwise 0; with more than two active casts it drops
     * one step, not below 0. Example: 50 blocks with three casts gives 1, then 0.
     */
    private static int detailLevel(float distance, int activeCasts) {
        int level = distance < 32.0F ? 2 : (distance < 80.0F ? 1 : 0);
        if (activeCasts > 2) {
            level = Math.max(0, level - 1);
        }
        return level;
    }

    /**
     * Per-frame geometry basis for one cast: the beam origin relative to the camera, an
     * orthonormal frame of axis, side and up vectors, and segment counts for the chosen detail
     * level. Points are built as origin + axis·s + side·r·cos + up·r·sin, so shapes are circles or
     * rings around the beam axis.
     */
    private static final class BeamFrame {
        final float camX;
        final float camY;
        final float camZ;
        final float ox;
        final float oy;
        final float oz;
        final float ax;
        final float ay;
        final float az;
        final float sx;
        final float sy;
        final float sz;
        final float ux;
        final float uy;
        final float uz;
        final int rings;
        final int sides;
        final int spiralSegments;
        final int bolts;
        final int shards;
        final int rippleRings;
        final int rippleSteps;
        final int terminalRings;

        private BeamFrame(Vec3 camera, Vec3 origin, Vec3 direction, int level) {
            this.camX = (float) camera.x;
            this.camY = (float) camera.y;
            this.camZ = (float) camera.z;
            // The origin is made camera-relative in double precision before the cast to float,
            // which keeps precision at large world coordinates.
            this.ox = (float) (origin.x - camera.x);
            this.oy = (float) (origin.y - camera.y);
            this.oz = (float) (origin.z - camera.z);
            Vec3 axis = direction.normalize();
            // World up is the reference unless the axis lies within about 23 degrees of vertical
            // (|y| ≥ 0.92); there X is used, so the cross product below does not shrink toward
            // zero.
            Vec3 reference = Math.abs(axis.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            // side = axis × reference and up = side × axis; once normalized both are perpendicular
            // to the axis and to each other.
            Vec3 side = axis.cross(reference).normalize();
            Vec3 up = side.cross(axis).normalize();
            this.ax = (float) axis.x;
            this.ay = (float) axis.y;
            this.az = (float) axis.z;
            this.sx = (float) side.x;
            this.sy = (float) side.y;
            this.sz = (float) side.z;
            this.ux = (float) up.x;
            this.uy = (float) up.y;
            this.uz = (float) up.z;
            // Segment counts per detail level; level 0 and any other value get the lowest counts.
            switch (level) {
                case 2 -> {
                    this.rings = 30;
                    this.sides = 20;
                    this.spiralSegments = 34;
                    this.bolts = 9;
                    this.shards = 28;
                    this.rippleRings = 10;
                    this.rippleSteps = 32;
                    this.terminalRings = 4;
                }
                case 1 -> {
                    this.rings = 20;
                    this.sides = 14;
                    this.spiralSegments = 24;
                    this.bolts = 6;
                    this.shards = 18;
                    this.rippleRings = 8;
                    this.rippleSteps = 24;
                    this.terminalRings = 3;
                }
                default -> {
                    this.rings = 12;
                    this.sides = 10;
                    this.spiralSegments = 16;
                    this.bolts = 4;
                    this.shards = 10;
                    this.rippleRings = 6;
                    this.rippleSteps = 16;
                    this.terminalRings = 2;
                }
            }
        }

        /**
         * Emits one vertex at axial distance s, at the given radius from the axis and at the angle
         * given by its cosine and sine.
         */
        private void vertex(Matrix4f matrix, VertexConsumer consumer, float s, float radius, float cosA, float sinA,
                            int red, int green, int blue, int alpha) {
            float rc = radius * cosA;
            float rs = radius * sinA;
            float px = this.ox + this.ax * s + this.sx * rc + this.ux * rs;
            float py = this.oy + this.ay * s + this.sy * rc + this.uy * rs;
            float pz = this.oz + this.az * s + this.sz * rc + this.uz * rs;
            beamRingVertex(matrix, consumer, px, py, pz, red, green, blue, alpha);
        }

        private void point(Matrix4f matrix, VertexConsumer consumer, float px, float py, float pz,
                           int red, int green, int blue, int alpha) {
            beamRingVertex(matrix, consumer, px, py, pz, red, green, blue, alpha);
        }

        /**
         * pointX/Y/Z compute the same point as vertex without emitting it, so callers can offset
         * it first.
         */
        private float pointX(float s, float radius, float cosA, float sinA) {
            return this.ox + this.ax * s + this.sx * radius * cosA + this.ux * radius * sinA;
        }

        private float pointY(float s, float radius, float cosA, float sinA) {
            return this.oy + this.ay * s + this.sy * radius * cosA + this.uy * radius * sinA;
        }

        private float pointZ(float s, float radius, float cosA, float sinA) {
            return this.oz + this.az * s + this.sz * radius * cosA + this.uz * radius * sinA;
        }
    }

    /**
     * Draws the beam body: five nested tapered shells from widest to thinnest, two spiral ribbons
     * winding in opposite directions, lightning arcs and floating shards. Expansion uses whole
     * ticks since release; fade is a 4-tick fade-in times an 8-tick fade-out after duration.
     * Example: at age 2 fade is 0.5; with duration 60, age 64 gives (68 - 64) / 8 = 0.5.
     */
    private static void renderRiftBeam(PoseStack pose, VertexConsumer consumer, BeamFrame frame, float age, int duration) {
        float expansion = expansion(Mth.floor(age));
        float fadeIn = Mth.clamp(age / BEAM_VISUAL_START_OFFSET, 0.0F, 1.0F);
        float fadeOut = age <= duration ? 1.0F : Mth.clamp((duration + 8.0F - age) / 8.0F, 0.0F, 1.0F);
        float fade = fadeIn * fadeOut;

        Matrix4f matrix = pose.last().pose();
        // Each shell scales the shared radius profile and has its own alpha ceiling times fade; a
        // shell whose alpha floors to 0 is skipped inside emitTaperedShell.
        emitTaperedShell(matrix, consumer, frame, age, expansion, 1.00F, 0.085F, 0x70, 0x02, 0x08, Mth.floor(82.0F * fade));
        emitTaperedShell(matrix, consumer, frame, age, expansion, 0.79F, 0.060F, 0xFF, 0x12, 0x1C, Mth.floor(108.0F * fade));
        emitTaperedShell(matrix, consumer, frame, age, expansion, 0.55F, 0.040F, 0xFF, 0x74, 0x18, Mth.floor(132.0F * fade));
        emitTaperedShell(matrix, consumer, frame, age, expansion, 0.34F, 0.025F, 0xFF, 0xE0, 0x46, Mth.floor(154.0F * fade));
        emitTaperedShell(matrix, consumer, frame, age, expansion, 0.16F, 0.012F, 0x48, 0x00, 0x06, Mth.floor(188.0F * fade));

        emitSpiralRibbon(matrix, consumer, frame, age, expansion, 1.10F, 1, 0xFF, 0x2A, 0x18, Mth.floor(188.0F * fade));
        emitSpiralRibbon(matrix, consumer, frame, age, expansion, 0.92F, -1, 0xFF, 0xBC, 0x2A, Mth.floor(174.0F * fade));
        emitLightningArcs(matrix, consumer, frame, age, expansion, fade);
        emitSpatialShards(matrix, consumer, frame, age, expansion, fade);
    }

    /**
     * Emits a tube of quads from the beam start to RIFT_LENGTH: rings slices along the axis, each
     * split into sides quads, with the radius from beamRadius scaled by radiusScale and modulated
     * by a travelling wave of relative size wobble.
     */
    private static void emitTaperedShell(
        Matrix4f matrix,
        VertexConsumer consumer,
        BeamFrame frame,
        float age,
        float expansion,
        float radiusScale,
        float wobble,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        if (alpha <= 0) {
            return;
        }
        int rings = frame.rings;
        int sides = frame.sides;
        float span = RIFT_LENGTH - BEAM_VISUAL_START_OFFSET;
        // t runs 0..1 along the span, and s0/s1 map it to an axial distance of 4 to 256 blocks.
        for (int ring = 0; ring < rings; ++ring) {
            float t0 = (float) ring / rings;
            float t1 = (ring + 1.0F) / rings;
            float r0 = beamRadius(t0, expansion) * radiusScale;
            float r1 = beamRadius(t1, expansion) * radiusScale;
            // The wave moves along the beam as age grows; wobble 0.085 changes the radius by up to
            // ±8.5 %.
            float wave0 = 1.0F + wobble * sinf(t0 * 38.0F - age * 0.72F);
            float wave1 = 1.0F + wobble * sinf(t1 * 38.0F - age * 0.72F);
            float s0 = BEAM_VISUAL_START_OFFSET + t0 * span;
            float s1 = BEAM_VISUAL_START_OFFSET + t1 * span;
            for (int side = 0; side < sides; ++side) {
                // Table slots for a side's two edges; the last side wraps to slot 0. Example with
                // 20 sides: side 19 uses 19·1024/20 = 972 and 20·1024/20 = 1024, masked to 0.
                int i0 = (side * TRIG_SIZE / sides);
                int i1 = ((side + 1) * TRIG_SIZE / sides) & TRIG_MASK;
                float c0 = COS_TABLE[i0];
                float s_0 = SIN_TABLE[i0];
                float c1 = COS_TABLE[i1];
                float s_1 = SIN_TABLE[i1];
                // Four vertices per quad, in order around its edge: the near ring at both angles,
                // then the far ring back.
                frame.vertex(matrix, consumer, s0, r0 * wave0, c0, s_0, red, green, blue, alpha);
                frame.vertex(matrix, consumer, s0, r0 * wave0, c1, s_1, red, green, blue, alpha);
                frame.vertex(matrix, consumer, s1, r1 * wave1, c1, s_1, red, green, blue, alpha);
                frame.vertex(matrix, consumer, s1, r1 * wave1, c0, s_0, red, green, blue, alpha);
            }
        }
    }

    /**
     * Radius profile shared by all beam layers: a base that grows with t^0.68 from 0.72 at the
     * start to 8.30 at the end, times expansion, times a ±7.5 % ripple whose phase shifts with
     * expansion. Example: at t = 0.5, t^0.68 ≈ 0.62, so the base is about 5.45 before expansion
     * and ripple. The ripple reads the unclamped t.
     */
    private static float beamRadius(float t, float expansion) {
        float clamped = Mth.clamp(t, 0.0F, 1.0F);
        float widening = (float) Math.pow(clamped, 0.68F);
        float pulse = 1.0F + 0.075F * sinf(t * 34.0F - expansion * 8.0F);
        return (0.72F + 7.58F * widening) * expansion * pulse;
    }

    /**
     * Emits a flat strip that winds around the beam. Each segment joins two points on the shell
     * surface whose angle advances with t (12.5 radians over the length, plus a small wobble) and
     * with age; rotation of +1 or -1 chooses the winding direction.
     */
    private static void emitSpiralRibbon(
        Matrix4f matrix,
        VertexConsumer consumer,
        BeamFrame frame,
        float age,
        float expansion,
        float radiusScale,
        int rotation,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        if (alpha <= 0) {
            return;
        }
        int segments = frame.spiralSegments;
        float span = RIFT_LENGTH - BEAM_VISUAL_START_OFFSET;
        // Half-width is about 0.19 at the initial expansion of 0.12 and 0.30 at full expansion;
        // offsets go both ways, so the strip is twice as wide.
        float ribbonWidth = 0.18F + 0.12F * expansion;
        for (int segment = 0; segment < segments; ++segment) {
            float t0 = (float) segment / segments;
            float t1 = (segment + 1.0F) / segments;
            float angle0 = age * 0.22F + rotation * (t0 * 12.5F + 0.45F * sinf(t0 * 19.0F));
            float angle1 = age * 0.22F + rotation * (t1 * 12.5F + 0.45F * sinf(t1 * 19.0F));
            float c0 = cosf(angle0);
            float s0 = sinf(angle0);
            float c1 = cosf(angle1);
            float s1 = sinf(angle1);
            float axialA = BEAM_VISUAL_START_OFFSET + t0 * span;
            float axialB = BEAM_VISUAL_START_OFFSET + t1 * span;
            float r0 = beamRadius(t0, expansion) * radiusScale;
            float r1 = beamRadius(t1, expansion) * radiusScale;
            float p0x = frame.pointX(axialA, r0, c0, s0);
            float p0y = frame.pointY(axialA, r0, c0, s0);
            float p0z = frame.pointZ(axialA, r0, c0, s0);
            float p1x = frame.pointX(axialB, r1, c1, s1);
            float p1y = frame.pointY(axialB, r1, c1, s1);
            float p1z = frame.pointZ(axialB, r1, c1, s1);

            // Radial direction at angle0; its cross product with the axis is a tangent around the
            // beam, along which the strip is widened. Both ends of the segment reuse this tangent.
            float rx = frame.sx * c0 + frame.ux * s0;
            float ry = frame.sy * c0 + frame.uy * s0;
            float rz = frame.sz * c0 + frame.uz * s0;
            float tx = frame.ay * rz - frame.az * ry;
            float ty = frame.az * rx - frame.ax * rz;
            float tz = frame.ax * ry - frame.ay * rx;
            float offsetX = tx * ribbonWidth;
            float offsetY = ty * ribbonWidth;
            float offsetZ = tz * ribbonWidth;
            frame.point(matrix, consumer, p0x + offsetX, p0y + offsetY, p0z + offsetZ, red, green, blue, alpha);
            frame.point(matrix, consumer, p0x - offsetX, p0y - offsetY, p0z - offsetZ, red, green, blue, alpha);
            frame.point(matrix, consumer, p1x - offsetX, p1y - offsetY, p1z - offsetZ, red, green, blue, alpha);
            frame.point(matrix, consumer, p1x + offsetX, p1y + offsetY, p1z + offsetZ, red, green, blue, alpha);
        }
    }

    /**
     * Draws frame.bolts zigzag bolts over the shell surface. Each bolt covers a window 0.12 to
     * 0.375 of the beam long, starting at a position that drifts with age and wraps at 0.82, and
     * is split into six strokes whose angle jumps about 2.4 radians per step.
     */
    private static void emitLightningArcs(Matrix4f matrix, VertexConsumer consumer, BeamFrame frame, float age, float expansion, float fade) {
        float span = RIFT_LENGTH - BEAM_VISUAL_START_OFFSET;
        for (int arc = 0; arc < frame.bolts; ++arc) {
            float phase = arc * 1.91F + age * (0.16F + arc * 0.013F);
            // Example: bolt 2 at age 100 starts at (0.346 + 0.6) % 0.82 = 0.126.
            float start = (arc * 0.173F + age * 0.006F) % 0.82F;
            // arc % 4 gives four window lengths: 0.12, 0.205, 0.29 and 0.375.
            float length = 0.12F + (arc % 4) * 0.085F;
            // Every third bolt, starting with bolt 0, takes the first colour set and also gets a
            // branch below.
            int red = (arc % 3 == 0) ? 255 : 0xF4;
            int green = (arc % 3 == 0) ? 210 : 0x5B;
            int blue = (arc % 3 == 0) ? 112 : 0x1C;
            for (int point = 0; point < 6; ++point) {
                // Clamping keeps strokes short of the very end; where start + length passes the
                // clamp, consecutive points share the same t.
                float t0 = Mth.clamp(start + length * point / 6.0F, 0.0F, 0.98F);
                float t1 = Mth.clamp(start + length * (point + 1.0F) / 6.0F, 0.0F, 0.99F);
                float angle0 = phase + point * 2.4F + sinf(point * 7.0F + phase) * 0.42F;
                float angle1 = phase + (point + 1) * 2.4F + sinf((point + 1) * 7.0F + phase) * 0.42F;
                float axial0 = BEAM_VISUAL_START_OFFSET + t0 * span;
                float axial1 = BEAM_VISUAL_START_OFFSET + t1 * span;
                float r0 = beamRadius(t0, expansion) * 1.04F;
                float r1 = beamRadius(t1, expansion) * 1.04F;
                float c0 = cosf(angle0);
                float s0 = sinf(angle0);
                float c1 = cosf(angle1);
                float s1 = sinf(angle1);
                float ax = frame.pointX(axial0, r0, c0, s0);
                float ay = frame.pointY(axial0, r0, c0, s0);
                float az = frame.pointZ(axial0, r0, c0, s0);
                float bx = frame.pointX(axial1, r1, c1, s1);
                float by = frame.pointY(axial1, r1, c1, s1);
                float bz = frame.pointZ(axial1, r1, c1, s1);
                float width = 0.08F + 0.035F * (arc % 3);
                emitBeamStroke(matrix, consumer, frame, ax, ay, az, bx, by, bz, width, red, green, blue, Mth.floor(185.0F * fade));

                // At the third point of every third bolt, a short branch leaves the stroke's end,
                // offset sideways by up to 0.9 and by 0.6 along up.
                if (point == 2 && arc % 3 == 0) {
                    float branchOffset = sinf(phase) * 0.9F;
                    float cx = bx + frame.sx * branchOffset + frame.ux * 0.6F;
                    float cy = by + frame.sy * branchOffset + frame.uy * 0.6F;
                    float cz = bz + frame.sz * branchOffset + frame.uz * 0.6F;
                    emitBeamStroke(matrix, consumer, frame, bx, by, bz, cx, cy, cz, 0.12F, 0xFF, 0xE2, 0x84, Mth.floor(210.0F * fade));
                }
            }
        }
    }

    /**
     * Draws a flat quad of half-width width from a to b, widened perpendicular to both the segment
     * and the beam axis. When the segment is nearly parallel to the axis (squared cross length
     * under 1e-5) that direction is undefined, so the frame's side vector is used instead.
     */
    private static void emitBeamStroke(
        Matrix4f matrix,
        VertexConsumer consumer,
        BeamFrame frame,
        float ax,
        float ay,
        float az,
        float bx,
        float by,
        float bz,
        float width,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float px = dy * frame.az - dz * frame.ay;
        float py = dz * frame.ax - dx * frame.az;
        float pz = dx * frame.ay - dy * frame.ax;
        // Squared length; the square root is only taken when the vector is large enough to
        // normalize.
        float length = px * px + py * py + pz * pz;
        if (length < 1.0E-5F) {
            px = frame.sx;
            py = frame.sy;
            pz = frame.sz;
        } else {
            float inv = 1.0F / (float) Math.sqrt(length);
            px *= inv;
            py *= inv;
            pz *= inv;
        }
        float offsetX = px * width;
        float offsetY = py * width;
        float offsetZ = pz * width;
        frame.point(matrix, consumer, ax + offsetX, ay + offsetY, az + offsetZ, red, green, blue, alpha);
        frame.point(matrix, consumer, ax - offsetX, ay - offsetY, az - offsetZ, red, green, blue, alpha);
        frame.point(matrix, consumer, bx - offsetX, by - offsetY, bz - offsetZ, red, green, blue, alpha);
        frame.point(matrix, consumer, bx + offsetX, by + offsetY, bz + offsetZ, red, green, blue, alpha);
    }

    /**
     * Places frame.shards small diamonds just outside the shell, at 1.18 to 1.72 times its radius.
     * Each drifts along the beam with age, wrapping at 0.96, and circles the axis, even-numbered
     * shards one way and odd ones the other. A diamond spans size along the tangent and 0.72·size
     * along the frame's up vector.
     */
    private static void emitSpatialShards(Matrix4f matrix, VertexConsumer consumer, BeamFrame frame, float age, float expansion, float fade) {
        float span = RIFT_LENGTH - BEAM_VISUAL_START_OFFSET;
        for (int shard = 0; shard < frame.shards; ++shard) {
            // Example: shard 3 at age 200 sits at (0.213 + 0.5) % 0.96 = 0.713 of the span.
            float t = (shard * 0.071F + age * 0.0025F) % 0.96F;
            float angle = shard * 2.399F + age * (shard % 2 == 0 ? 0.035F : -0.029F);
            float radius = beamRadius(t, expansion) * (1.18F + (shard % 4) * 0.18F);
            float axial = BEAM_VISUAL_START_OFFSET + t * span;
            float cos = cosf(angle);
            float sin = sinf(angle);
            float cx = frame.pointX(axial, radius, cos, sin);
            float cy = frame.pointY(axial, radius, cos, sin);
            float cz = frame.pointZ(axial, radius, cos, sin);
            float rx = frame.sx * cos + frame.ux * sin;
            float ry = frame.sy * cos + frame.uy * sin;
            float rz = frame.sz * cos + frame.uz * sin;
            float tx = frame.ay * rz - frame.az * ry;
            float ty = frame.az * rx - frame.ax * rz;
            float tz = frame.ax * ry - frame.ay * rx;
            float size = 0.22F + (shard % 5) * 0.09F;
            float vertical = size * 0.72F;
            int red = (shard % 5 == 0) ? 0x5C : 0x20;
            int green = (shard % 5 == 0) ? 0x0A : 0x03;
            int blue = (shard % 5 == 0) ? 0x0C : 0x04;
            // Alpha ceilings cycle 76, 104, 132 by shard % 3, then scale by fade.
            int alpha = Mth.floor((76.0F + (shard % 3) * 28.0F) * fade);
            frame.point(matrix, consumer, cx + tx * size, cy + ty * size, cz + tz * size, red, green, blue, alpha);
            frame.point(matrix, consumer, cx + frame.ux * vertical, cy + frame.uy * vertical, cz + frame.uz * vertical, red, green, blue, alpha);
            frame.point(matrix, consumer, cx - tx * size, cy - ty * size, cz - tz * size, red, green, blue, alpha);
            frame.point(matrix, consumer, cx - frame.ux * vertical, cy - frame.uy * vertical, cz - frame.uz * vertical, red, green, blue, alpha);
        }
    }

    /**
     * Sends frame.rippleRings flat annuli along the beam. Each ring's distance grows with age at
     * about 2.8 blocks per tick (slightly faster for later rings), wraps every 244 blocks and
     * starts 7 blocks out, so rings stay within 7..251. Example: ring 0 at age 10 sits at 7 + 28 =
     * 35, t = 31 / 252 ≈ 0.12. The inner edge follows the beam radius there, and the ring widens
     * with expansion.
     */
    private static void renderPerpendicularRings(PoseStack pose, VertexConsumer consumer, BeamFrame frame, float age, int beamTicks) {
        float expansion = expansion(Mth.floor(age));
        float fadeIn = Mth.clamp(age / BEAM_VISUAL_START_OFFSET, 0.0F, 1.0F);
        float fadeOut = age <= beamTicks ? 1.0F : Mth.clamp((beamTicks + 8.0F - age) / 8.0F, 0.0F, 1.0F);
        float fade = fadeIn * fadeOut;
        Matrix4f matrix = pose.last().pose();
        float span = RIFT_LENGTH - BEAM_VISUAL_START_OFFSET;
        for (int ring = 0; ring < frame.rippleRings; ++ring) {
            float distance = 7.0F + ((age * (2.8F + ring * 0.07F) + ring * 27.0F) % 244.0F);
            float t = Mth.clamp((distance - BEAM_VISUAL_START_OFFSET) / span, 0.0F, 1.0F);
            float cx = frame.ox + frame.ax * distance;
            float cy = frame.oy + frame.ay * distance;
            float cz = frame.oz + frame.az * distance;
            float inner = beamRadius(t, expansion) * (1.04F + (ring % 2) * 0.10F);
            float outer = inner + 0.20F + 0.10F * expansion;
            emitBeamAnnulus(matrix, consumer, frame, cx, cy, cz, inner, outer, frame.rippleSteps, 0xFF, ring % 3 == 0 ? 0xC0 : 0x30, 0x1C, Mth.floor(178.0F * fade));
        }
    }

    /**
     * Burst at the far end for 26 ticks after beamTicks: terminalRings annuli grow with a
     * smoothstep ease while fading linearly, and a thinner shell shrinks from full expansion to a
     * floor of 0.15. Example: 13 ticks in, p = 0.5 and fade = 0.5, so ring 0 has radius 1.2 +
     * 0.5·18 = 10.2 and the shell uses expansion 0.5.
     */
    private static void renderTerminalSurge(PoseStack pose, VertexConsumer consumer, BeamFrame frame, float age, int beamTicks) {
        float local = age - beamTicks;
        if (local < 0.0F || local > 26.0F) {
            return;
        }
        float p = smoothstep(local / 26.0F);
        float fade = 1.0F - local / 26.0F;
        // The bursts are centred at RIFT_LENGTH along the axis, where the shells end at t = 1.
        float frontX = frame.ox + frame.ax * RIFT_LENGTH;
        float frontY = frame.oy + frame.ay * RIFT_LENGTH;
        float frontZ = frame.oz + frame.az * RIFT_LENGTH;
        Matrix4f matrix = pose.last().pose();
        for (int ring = 0; ring < frame.terminalRings; ++ring) {
            // Outer rings start larger, grow faster and are up to 8 % wider per index, while their
            // alpha ceiling drops by 28 per index.
            float radius = (1.20F + p * (18.0F + ring * 3.2F)) * (1.0F + ring * 0.08F);
            emitBeamAnnulus(matrix, consumer, frame, frontX, frontY, frontZ, radius, radius + 0.34F + ring * 0.10F, frame.rippleSteps + 24, ring == 0 ? 0xFF : 0xDA, ring == 0 ? 0xE4 : 0x2E, ring == 0 ? 0x76 : 0x10, Mth.floor((205.0F - ring * 28.0F) * fade));
        }
        emitTaperedShell(matrix, consumer, frame, age, Math.max(0.15F, 1.0F - p), 0.62F, 0.035F, 0xFF, 0x1A, 0x14, Mth.floor(110.0F * fade));
    }

    /**
     * Emits steps quads forming a flat ring between the inner and outer radius in the plane of
     * side and up, centred on c. Zero alpha, a non-positive inner radius or an outer radius not
     * beyond the inner one draws nothing.
     */
    private static void emitBeamAnnulus(Matrix4f matrix, VertexConsumer consumer, BeamFrame frame, float cx, float cy, float cz, float inner, float outer, int steps, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || inner <= 0.0F || outer <= inner) {
            return;
        }
        for (int step = 0; step < steps; ++step) {
            // Integer division spreads the steps across the 1024 slots, e.g. 24 steps give slots
            // 0, 42, 85 and so on; the last step wraps to slot 0.
            int i0 = (step * TRIG_SIZE / steps);
            int i1 = ((step + 1) * TRIG_SIZE / steps) & TRIG_MASK;
            float c0 = COS_TABLE[i0];
            float s0 = SIN_TABLE[i0];
            float c1 = COS_TABLE[i1];
            float s1 = SIN_TABLE[i1];
            annulusVertex(matrix, consumer, frame, cx, cy, cz, inner, c0, s0, red, green, blue, alpha);
            annulusVertex(matrix, consumer, frame, cx, cy, cz, outer, c0, s0, red, green, blue, alpha);
            annulusVertex(matrix, consumer, frame, cx, cy, cz, outer, c1, s1, red, green, blue, alpha);
            annulusVertex(matrix, consumer, frame, cx, cy, cz, inner, c1, s1, red, green, blue, alpha);
        }
    }

    private static void annulusVertex(Matrix4f matrix, VertexConsumer consumer, BeamFrame frame, float cx, float cy, float cz, float radius, float c, float s, int red, int green, int blue, int alpha) {
        float rc = radius * c;
        float rs = radius * s;
        frame.point(matrix, consumer, cx + frame.sx * rc + frame.ux * rs, cy + frame.sy * rc + frame.uy * rs, cz + frame.sz * rc + frame.uz * rs, red, green, blue, alpha);
    }

    /**
     * Every beam vertex passes its camera-relative position with the shared frame normal to
     * ShaderCompatRenderTypes.emitVertex.
     */
    private static void beamRingVertex(Matrix4f matrix, VertexConsumer consumer, float x, float y, float z, int red, int green, int blue, int alpha) {
        ShaderCompatRenderTypes.emitVertex(consumer, matrix, x, y, z, red, green, blue, alpha, frameNx, frameNy, frameNz);
    }

    /**
     * One tracked cast: the phase timings given to beginCast, the runtimes built for it, the
     * caster found on the latest tick, the origin and direction frozen at release, its age in
     * ticks, and flags for effects started and cast destroyed.
     */
    private static final class CastVisual {
        private final UUID casterId;
        private final int chargeTicks;
        private final int spinEndTicks;
        private final int releaseTicks;
        private final int beamTicks;
        private final int soundEndTicks;
        private final int totalTicks;
        /**
         * Runtimes returned by createInternalRuntime; destroyRuntimesOnly calls destroy on each
         * and empties the list.
         */
        private final List<Object> runtimes = new ArrayList<>();
        /**
         * Refreshed every tick; the effect proxy skips anchoring while it is null.
         */
        private Player caster;
        /**
         * Both are set once at release and not changed afterwards; renderBeamRings draws nothing
         * until they exist, and updateAnchor uses them in place of the live view.
         */
        private Vec3 frozenOrigin;
        private Vec3 frozenDirection;
        /**
         * Ticks since beginCast; it also advances while the caster is absent.
         */
        private int age;
        private boolean started;
        private boolean dead;

        private CastVisual(UUID casterId, int chargeTicks, int spinEndTicks, int releaseTicks, int beamTicks, int soundEndTicks, int totalTicks) {
            this.casterId = casterId;
            this.chargeTicks = chargeTicks;
            this.spinEndTicks = spinEndTicks;
            this.releaseTicks = releaseTicks;
            this.beamTicks = beamTicks;
            this.soundEndTicks = soundEndTicks;
            this.totalTicks = totalTicks;
        }

        /**
         * Returns false when the cast should be removed. If the caster is missing or dead the cast
         * only ages and survives while its age before the increment is below 40. Otherwise effects
         * are built once, the beam is frozen at release, and the cast ends once age passes the
         * larger of totalTicks and soundEndTicks by more than 20.
         */
        private boolean tick(ClientLevel level) {
            this.caster = findPlayer(level, this.casterId);
            if (this.caster == null || !this.caster.isAlive()) {
                return this.age++ < 40;
            }
            // With Photon rendering switched off, runtimes already built are destroyed, and
            // started is set so createEffects is not attempted later in this cast.
            if (ShaderCompatRenderTypes.isPhotonDisabled()) {
                if (!this.runtimes.isEmpty()) {
                    this.destroyRuntimesOnly();
                }
                this.started = true;
            } else if (!this.started) {
                try {
                    this.createEffects(level);
                    this.started = true;
                } catch (ReflectiveOperationException | LinkageError exception) {
                    photonAvailable = false;
                    logFailure(exception);
                    return false;
                }
            }
            // Direction and origin are taken on the first tick with age at or past releaseTicks
            // while the caster is present, using the view at partial tick 1.0.
            if (this.age >= this.releaseTicks && this.frozenOrigin == null) {
                this.frozenDirection = this.caster.getViewVector(1.0F).normalize();
                this.frozenOrigin = anchorAt(this.caster, this.frozenDirection, 1.0F);
            }
            this.age++;
            // Example: totalTicks 500 and soundEndTicks 520 keep the cast through age 540; the
            // call that raises age to 541 returns false.
            return this.age <= Math.max(totalTicks, soundEndTicks) + 20;
        }

        /**
         * Builds every particle bundle at once; each emitter waits out its delay in ticks from
         * when the bundle is emitted, so the phases play one after another. Pre-release emitters
         * are timed by the phase constants, while beam and impact emitters start at releaseTicks
         * and last beamTicks, at least 1, with bloom turned off.
         */
        private void createEffects(ClientLevel level) throws ReflectiveOperationException {
            int beamRuntimeTicks = Math.max(1, beamTicks);
            emitBundleSafe(level, Placement.CASTER, ScaleMode.PULSE,
                smoke("opening_dark_air", 0, NEBULA_START, 1.8F, 38, cylinder(2.1F, 4.8F, 0.82F), 0.09F, 1.1F, 2.8F, 0x68150008, 0x1838000B),
                sparks("opening_red_halo", 0, NEBULA_START, 2.6F, 24, cylinder(1.7F, 4.2F, 0.35F), 0.12F, 0.08F, 0.22F, 0xD8A00814, 0xFFFF3C28, 0.9F));
            emitBundleSafe(level, Placement.CASTER, ScaleMode.NEBULA_PULSE,
                smoke("nebula_volume", NEBULA_START, NEBULA_END - NEBULA_START, 5.2F, 74, sphere(15.5F, 0.72F), 0.055F, 5.0F, 11.0F, 0x8A160008, 0x263A0012),
                sparks("nebula_shattered_stars", NEBULA_START, NEBULA_END - NEBULA_START, 8.0F, 48, sphere(14.5F, 0.22F), 0.035F, 0.10F, 0.42F, 0xFFF14A38, 0xFFFFDDA0, 0.22F));
            emitBundleSafe(level, Placement.OVERHEAD, ScaleMode.STORM_SURGE,
                sparks("blade_red_lightning", BLADE_STORM_START, BLADE_STORM_END - BLADE_STORM_START, 18.0F, 13, cylinder(4.2F, 8.0F, 0.58F), 1.25F, 0.07F, 0.25F, 0xFFFF0718, 0xFFFFD78A, 10.5F),
                sparks("blade_black_geometry", BLADE_STORM_START, BLADE_STORM_END - BLADE_STORM_START, 8.0F, 26, cylinder(5.0F, 7.5F, 0.75F), 0.55F, 0.20F, 0.70F, 0xE8100004, 0xFF8C0712, -6.5F));
            emitBundleSafe(level, Placement.OVERHEAD, ScaleMode.STORM_SURGE,
                smoke("ascending_crimson_gale", WIND_STORM_START, WIND_STORM_END - WIND_STORM_START, 7.5F, 42, cylinder(6.2F, 15.0F, 0.82F), 0.42F, 2.8F, 7.5F, 0x74200008, 0x286A0610),
                sparks("ascending_red_arcs", WIND_STORM_START, WIND_STORM_END - WIND_STORM_START, 14.0F, 17, cylinder(5.4F, 16.0F, 0.65F), 0.88F, 0.08F, 0.35F, 0xFFFF1020, 0xFFFFC66A, 8.8F),
                ringPulse("gale_pressure_rings", WIND_STORM_START, WIND_STORM_END - WIND_STORM_START, 1.15F, 4.8F, 0xB8FF1625));
            emitBundleSafe(level, Placement.OVERHEAD_UPPER, ScaleMode.STORM_SURGE,
                ringPulse("gale_pressure_rings_upper", WIND_STORM_START, WIND_STORM_END - WIND_STORM_START, 0.85F, 3.85F, 0x8CFF1625));
            emitBundleSafe(level, Placement.OVERHEAD_TOP, ScaleMode.STORM_SURGE,
                ringPulse("gale_pressure_rings_top", WIND_STORM_START, WIND_STORM_END - WIND_STORM_START, 0.60F, 2.95F, 0x58FF1625));
            emitBundleSafe(level, Placement.OVERHEAD, ScaleMode.TORNADO_GROWTH,
                smoke("world_piercing_tornado", TORNADO_START, TORNADO_END - TORNADO_START, 13.0F, 48, cylinder(9.0F, 46.0F, 0.88F), 0.82F, 4.0F, 10.5F, 0x9440000A, 0x38BD101B),
                sparks("tornado_red_gold_streams", TORNADO_START, TORNADO_END - TORNADO_START, 22.0F, 22, cylinder(8.2F, 48.0F, 0.72F), 1.45F, 0.10F, 0.48F, 0xFFFF1022, 0xFFFFCA63, 12.5F),
                ringPulse("tornado_pressure_fronts", TORNADO_START, TORNADO_END - TORNADO_START, 1.8F, 6.8F, 0xC8FF2636));
            emitBundleSafe(level, Placement.OVERHEAD_UPPER, ScaleMode.TORNADO_GROWTH,
                ringPulse("tornado_pressure_fronts_upper", TORNADO_START, TORNADO_END - TORNADO_START, 1.3F, 5.5F, 0x9CFF2636));
            emitBundleSafe(level, Placement.OVERHEAD_TOP, ScaleMode.TORNADO_GROWTH,
                ringPulse("tornado_pressure_fronts_top", TORNADO_START, TORNADO_END - TORNADO_START, 0.95F, 4.3F, 0x62FF2636));
            emitBundleSafe(level, Placement.OVERHEAD, ScaleMode.COMPRESSION,
                convergence("white_hot_compression", COMPRESSION_START, COMPRESSION_END - COMPRESSION_START),
                sparks("white_lightning", COMPRESSION_START, COMPRESSION_END - COMPRESSION_START, 26.0F, 12, sphere(7.0F, 0.68F), 1.8F, 0.08F, 0.34F, 0xFFFFFFFF, 0xFFFFF3C0, 13.0F),
                glowCore("compressed_white_core", COMPRESSION_START, COMPRESSION_END - COMPRESSION_START, 5.5F, 15, 1.4F, 4.5F, 0xFFFFE7B8, 0xFFFFFFFF));
            emitBundleSafe(level, Placement.OVERHEAD, ScaleMode.CROSS_BURST,
                sparks("gold_cross_shards", CROSS_START, CROSS_END - CROSS_START, 18.0F, 20, sphere(6.0F, 0.44F), 1.7F, 0.16F, 0.72F, 0xFFFFB51C, 0xFFFFFFFF, 4.0F));
            // The boiling phase runs from BOIL_START until release, and lasts at least one tick
            // even when release comes first.
            emitBundleSafe(level, Placement.CASTER, ScaleMode.BOILING_SURGE,
                sparks("boiling_gold_energy", BOIL_START, Math.max(1, releaseTicks - BOIL_START), 25.0F, 18, sphere(9.0F, 0.68F), 1.15F, 0.12F, 0.60F, 0xFFFF180E, 0xFFFFE35A, 7.5F));
            // BEAM placement turns local X onto the beam direction, so these emitters' boxes are
            // stretched along X.
            emitBundleSafe(level, Placement.BEAM, ScaleMode.BEAM_EXPANSION,
                withoutBloom(beamVortex("enuma_abyssal_twin_spiral", releaseTicks, beamRuntimeTicks, 16.0F)),
                withoutBloom(beamVortex("enuma_abyssal_counter_spiral", releaseTicks, beamRuntimeTicks, -16.0F)),
                withoutBloom(beamSparks("enuma_molten_gold_arcs", releaseTicks, beamRuntimeTicks)),
                withoutBloom(spatialShards("enuma_spatial_tears", releaseTicks, beamRuntimeTicks)),
                withoutBloom(sparks("enuma_root_eruption", releaseTicks, Math.min(beamRuntimeTicks, 20), 22.0F, 16, sphere(0.82F, 0.72F), 0.42F, 0.12F, 0.42F, 0xFF080002, 0xFFFF3A18, 7.0F)));
            emitBundleSafe(level, Placement.IMPACT, ScaleMode.IMPACT_EXPANSION,
                withoutBloom(sparks("enuma_terminal_black_shards", releaseTicks, beamRuntimeTicks, 26.0F, 34, sphere(10.0F, 0.92F), 1.3F, 0.26F, 1.15F, 0xFF050001, 0xFFB51218, 5.8F)),
                withoutBloom(sparks("enuma_terminal_molten_gold", releaseTicks, beamRuntimeTicks, 16.0F, 22, sphere(8.0F, 0.62F), 1.0F, 0.18F, 0.78F, 0xFFFF5B12, 0xFFFFF0A0, 4.0F)),
                withoutBloom(ringPulse("enuma_sonic_breach_rings", releaseTicks, beamRuntimeTicks, 1.80F, 16.0F, 0xE8FF3A22)),
                withoutBloom(glowCore("enuma_terminal_white_hot_core", releaseTicks, beamRuntimeTicks, 5.0F, 18, 4.0F, 14.0F, 0xFFFF2014, 0xFFFFFFFF)));
        }

        /**
         * Builds one FX holding the given emitters, creates a runtime from it and emits it with a
         * proxy effect that anchors the runtime's root by placement and scaleMode. The runtime is
         * stored so destroy can stop it.
         */
        private void emitBundleSafe(
            ClientLevel level,
            Placement placement,
            ScaleMode scaleMode,
            Object... emitters
        ) throws ReflectiveOperationException {
            Object fx = construct("com.lowdragmc.photon.client.fx.FX");
            Object data = call(fx, "getMainFX");
            // Emitters go straight into the FX's own object list before the runtime is created
            // from it.
            @SuppressWarnings("unchecked")
            List<Object> objects = (List<Object>) call(data, "objects");
            for (Object emitter : emitters) {
                objects.add(emitter);
            }
            Object runtime = call(fx, "createInternalRuntime");
            Object root = call(runtime, "getRoot");
            Object effect = createEffectProxy(level, this, root, placement, scaleMode);
            call(runtime, "emmit", effect);
            this.runtimes.add(runtime);
        }

        /**
         * Calls destroy(true) on each runtime, logs any reflective failure (at most once overall)
         * and continues with the rest, then empties the list.
         */
        private void destroyRuntimesOnly() {
            for (Object runtime : this.runtimes) {
                try {
                    call(runtime, "destroy", true);
                } catch (ReflectiveOperationException exception) {
                    logFailure(exception);
                }
            }
            this.runtimes.clear();
        }

        /**
         * Setting dead first makes the proxy remove objects on their next tick update and stop
         * anchoring, and makes the renderer skip this cast.
         */
        private void destroy() {
            this.dead = true;
            this.destroyRuntimesOnly();
        }
    }

    /**
     * Implements IEffect with a dynamic proxy; the interface is reached only by name. getLevel
     * returns the cast's level; tick updates remove objects once the cast is dead; frame updates
     * move the root only, while the cast is live and has a caster. hashCode, equals and toString
     * use identity, and every other method returns null.
     */
    private static Object createEffectProxy(
        ClientLevel level,
        CastVisual cast,
        Object root,
        Placement placement,
        ScaleMode scaleMode
    ) throws ClassNotFoundException {
        Class<?> effectType = type("com.lowdragmc.photon.client.fx.IEffect");
        // The proxy is defined in the interface's own class loader.
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class<?>[]{effectType}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getLevel")) {
                return level;
            }
            if (name.equals("updateFXObjectTick")) {
                if (cast.dead) {
                    // args[0] is the object being updated; it is removed with remove(true).
                    call(args[0], "remove", true);
                }
                return null;
            }
            if (name.equals("updateFXObjectFrame")) {
                // Only the root is repositioned; emitters use Local simulation space, set in
                // baseParticle.
                if (args[0] == root && !cast.dead && cast.caster != null) {
                    float partialTicks = ((Number) args[1]).floatValue();
                    updateAnchor(cast, root, placement, scaleMode, partialTicks);
                }
                return null;
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (name.equals("toString")) {
                return "EA Photon anchored effect";
            }
            return null;
        });
    }

    /**
     * Places, rotates and scales the root for the current frame. The direction is the frozen one
     * after release, otherwise the live view at partialTicks. CASTER sits at 55 % of the player's
     * height; OVERHEAD, OVERHEAD_UPPER and OVERHEAD_TOP sit at bounding-box height plus 2.5, 6.2
     * and 10; BEAM sits 4 blocks along the direction from the beam origin, and IMPACT RIFT_LENGTH
     * along it.
     */
    private static void updateAnchor(
        CastVisual cast,
        Object root,
        Placement placement,
        ScaleMode scaleMode,
        float partialTicks
    ) throws ReflectiveOperationException {
        Player player = cast.caster;
        Vec3 direction = cast.frozenDirection != null
            ? cast.frozenDirection
            : player.getViewVector(partialTicks).normalize();
        Vec3 position = switch (placement) {
            case CASTER -> player.getPosition(partialTicks).add(0.0D, player.getBbHeight() * 0.55D, 0.0D);
            case OVERHEAD -> player.getPosition(partialTicks).add(0.0D, player.getBbHeight() + 2.5D, 0.0D);
            case OVERHEAD_UPPER -> player.getPosition(partialTicks).add(0.0D, player.getBbHeight() + 6.2D, 0.0D);
            case OVERHEAD_TOP -> player.getPosition(partialTicks).add(0.0D, player.getBbHeight() + 10.0D, 0.0D);
            case BEAM -> (cast.frozenOrigin != null
                ? cast.frozenOrigin
                : anchorAt(player, direction, partialTicks)).add(direction.scale(BEAM_VISUAL_START_OFFSET));
            case IMPACT -> (cast.frozenOrigin != null
                ? cast.frozenOrigin
                : anchorAt(player, direction, partialTicks)).add(direction.scale(RIFT_LENGTH));
        };
        call(root, "updatePos", position.toVector3f());
        // Only BEAM rotates, turning local +X onto the direction so the beam emitters' X-stretched
        // boxes line up with the beam; every other placement keeps the identity rotation.
        Quaternionf rotation = placement == Placement.BEAM
            ? new Quaternionf().rotationTo(new Vector3f(1.0F, 0.0F, 0.0F), direction.toVector3f())
            : new Quaternionf();
        call(root, "updateRotation", rotation);
        // Ease since release; before release the age difference is zero or negative, which gives
        // 0.12.
        float transitionScale = expansion(cast.age - cast.releaseTicks);
        // Examples: TORNADO_GROWTH at age 330 has p = 0.5 and scale (0.855, 0.81, 0.855);
        // COMPRESSION shrinks from 1.25 to 0.33; CROSS_BURST grows from 0.35 to 3.25;
        // BEAM_EXPANSION scales only Y and Z, leaving the length along X; IMPACT_EXPANSION reaches
        // 0.45 + 4.2 = 4.65. smoothstep clamps each ramp, so scales hold their end values outside
        // a phase.
        Vector3f scale = switch (scaleMode) {
            case PULSE -> new Vector3f(1.0F + 0.035F * (float) Math.sin(cast.age * 0.22F));
            case NEBULA_PULSE -> new Vector3f(0.92F + 0.08F * (float) Math.sin(cast.age * 0.08F));
            case STORM_SURGE -> new Vector3f(0.88F + 0.16F * (float) Math.sin(cast.age * 0.31F));
            case TORNADO_GROWTH -> {
                float p = smoothstep((cast.age - TORNADO_START) / (float) (TORNADO_END - TORNADO_START));
                yield new Vector3f(0.58F + 0.55F * p, 0.35F + 0.92F * p, 0.58F + 0.55F * p);
            }
            case COMPRESSION -> {
                float p = smoothstep((cast.age - COMPRESSION_START) / (float) (COMPRESSION_END - COMPRESSION_START));
                yield new Vector3f(1.25F - 0.92F * p);
            }
            case CROSS_BURST -> {
                float p = smoothstep((cast.age - CROSS_START) / (float) (CROSS_END - CROSS_START));
                yield new Vector3f(0.35F + 2.9F * p);
            }
            case BOILING_SURGE -> {
                float p = smoothstep((cast.age - BOIL_START) / (float) Math.max(1, cast.releaseTicks - BOIL_START));
                yield new Vector3f(0.55F + 1.25F * p);
            }
            case BEAM_EXPANSION -> new Vector3f(1.0F, transitionScale, transitionScale);
            case IMPACT_EXPANSION -> new Vector3f(0.45F + transitionScale * 4.2F);
        };
        call(root, "updateScale", scale);
    }

    /**
     * Builds a glowing emitter from baseParticle, then sets its spawn shape, a start speed within
     * ±28 % of forwardSpeed, orbital angular velocity of orbital around local Y, and light
     * positional noise. primary and secondary are ARGB ints given to RandomColor.
     */
    static Object sparks(
        String name,
        int delay,
        int duration,
        float rate,
        int lifetime,
        ShapeSpec shape,
        float forwardSpeed,
        float minSize,
        float maxSize,
        int primary,
        int secondary,
        float orbital
    ) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            rate,
            lifetime,
            minSize,
            maxSize,
            randomColor(primary, secondary),
            GLOW,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, shape);
        call(config, "setStartSpeed", random(forwardSpeed * 0.72F, forwardSpeed * 1.28F));
        Object velocity = field(config, "velocityOverLifetime");
        call(velocity, "setEnable", true);
        call(
            velocity,
            "setOrbitalMode",
            enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting$OrbitalMode",
                "AngularVelocity"
            )
        );
        call(velocity, "setOrbital", vectorFunction(0.0F, orbital, 0.0F));
        Object noise = field(config, "noise");
        call(noise, "setEnable", true);
        call(noise, "setFrequency", 1.7F);
        call(noise, "setPosition", vectorFunction(0.14F, 0.20F, 0.14F));
        return emitter;
    }

    /**
     * Builds a non-bloom emitter with the smoke texture, which baseParticle leaves without
     * additive blending. It sets a start speed of 65 % to 125 % of forwardSpeed, stronger
     * positional noise plus size noise, and a 2×2 sprite sheet animated over the whole sheet.
     */
    static Object smoke(
        String name,
        int delay,
        int duration,
        float rate,
        int lifetime,
        ShapeSpec shape,
        float forwardSpeed,
        float minSize,
        float maxSize,
        int primary,
        int secondary
    ) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            rate,
            lifetime,
            minSize,
            maxSize,
            randomColor(primary, secondary),
            PHOTON_SMOKE,
            false
        );
        Object config = field(emitter, "config");
        configureShape(config, shape);
        call(config, "setStartSpeed", random(forwardSpeed * 0.65F, forwardSpeed * 1.25F));
        Object noise = field(config, "noise");
        call(noise, "setEnable", true);
        call(noise, "setFrequency", 1.2F);
        call(noise, "setPosition", vectorFunction(0.42F, 0.72F, 0.42F));
        call(noise, "setSize", constant(0.16F));
        Object uvAnimation = field(config, "uvAnimation");
        call(uvAnimation, "setEnable", true);
        call(uvAnimation, "setTiles", construct(
            "com.lowdragmc.lowdraglib.utils.Range",
            new Class<?>[]{Number.class, Number.class},
            2,
            2
        ));
        call(
            uvAnimation,
            "setAnimation",
            enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.UVAnimationSetting$Animation",
                "WholeSheet"
            )
        );
        // The frame index ramps from 0 to 3.99 across the four tiles; the start frame is a random
        // value from 0 to 3 with decimals off.
        call(uvAnimation, "setFrameOverTime", linearCurve(0.0F, 3.99F));
        call(uvAnimation, "setStartFrame", random(0, 3, false));
        return emitter;
    }

    /**
     * Builds a stationary flat ring: one colour, lifetime around 18 ticks, size 55 % to 100 % of
     * maxSize, spawned from a single point with zero speed and drawn in Horizontal mode rather
     * than Billboard.
     */
    static Object ringPulse(
        String name,
        int delay,
        int duration,
        float rate,
        float maxSize,
        int color
    ) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            rate,
            18,
            maxSize * 0.55F,
            maxSize,
            color(color),
            PHOTON_RING,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, new ShapeSpec(ShapeKind.DOT, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F));
        call(config, "setStartSpeed", constant(0.0F));
        Object renderer = field(config, "renderer");
        call(
            renderer,
            "setRenderMode",
            enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting$Particle$Mode",
                "Horizontal"
            )
        );
        return emitter;
    }

    /**
     * Builds a core at the anchor: a point source with zero speed, noise frequency 2.4 with size
     * noise, the glow texture and bloom.
     */
    static Object glowCore(
        String name,
        int delay,
        int duration,
        float rate,
        int lifetime,
        float minSize,
        float maxSize,
        int primary,
        int secondary
    ) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            rate,
            lifetime,
            minSize,
            maxSize,
            randomColor(primary, secondary),
            GLOW,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, new ShapeSpec(ShapeKind.DOT, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F));
        call(config, "setStartSpeed", constant(0.0F));
        Object noise = field(config, "noise");
        call(noise, "setEnable", true);
        call(noise, "setFrequency", 2.4F);
        call(noise, "setSize", constant(0.12F));
        return emitter;
    }

    /**
     * Particles spawn on a circle of radius 2.8 and thickness 0.82, with start speed between -1.6
     * and -0.65 and orbital velocity 8.5 around local Y.
     */
    static Object convergence(String name, int delay, int duration) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            15.0F,
            16,
            0.10F,
            0.30F,
            randomColor(0xFFFF2818, 0xFFFFFFFF),
            GLOW,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, circle(2.8F, 0.82F));
        call(config, "setStartSpeed", random(-1.6F, -0.65F));
        Object velocity = field(config, "velocityOverLifetime");
        call(velocity, "setEnable", true);
        call(velocity, "setOrbital", vectorFunction(0.0F, 8.5F, 0.0F));
        return emitter;
    }

    /**
     * Particles fill a box RIFT_LENGTH long and 12 wide and high, centred at RIFT_LENGTH/2 on
     * local X so it spans 0..256 from the anchor. spin is the orbital angular velocity around X,
     * which BEAM rotation turns onto the beam axis; callers pass +16 and -16 for two
     * counter-rotating spirals.
     */
    private static Object beamVortex(String name, int delay, int duration, float spin) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            24.0F,
            28,
            0.12F,
            0.55F,
            randomColor(0xFFFF1528, 0xFFFFC34A),
            GLOW,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, box(RIFT_LENGTH, 12.0F, 12.0F, RIFT_LENGTH * 0.5F));
        call(config, "setStartSpeed", random(-0.35F, 0.35F));
        Object velocity = field(config, "velocityOverLifetime");
        call(velocity, "setEnable", true);
        call(
            velocity,
            "setOrbitalMode",
            enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting$OrbitalMode",
                "AngularVelocity"
            )
        );
        call(velocity, "setOrbital", vectorFunction(spin, 0.0F, 0.0F));
        Object noise = field(config, "noise");
        call(noise, "setEnable", true);
        call(noise, "setFrequency", 2.8F);
        call(noise, "setPosition", vectorFunction(0.45F, 1.25F, 1.25F));
        return emitter;
    }

    /**
     * Ring-textured particles fill a 256×14×14 box along local X from the anchor, start at speeds
     * from -0.30 to 0.18, and get noise position values of 0.82 on Y and Z against 0.32 on X.
     */
    private static Object spatialShards(String name, int delay, int duration) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            10.0F,
            32,
            0.18F,
            0.72F,
            randomColor(0xE8FF1A12, 0xFFFFB52E),
            PHOTON_RING,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, box(RIFT_LENGTH, 14.0F, 14.0F, RIFT_LENGTH * 0.5F));
        call(config, "setStartSpeed", random(-0.30F, 0.18F));
        Object noise = field(config, "noise");
        call(noise, "setEnable", true);
        call(noise, "setFrequency", 1.9F);
        call(noise, "setPosition", vectorFunction(0.32F, 0.82F, 0.82F));
        return emitter;
    }

    /**
     * Particles fill a 256×10×10 box along local X from the anchor with positive start speeds of
     * 0.15 to 0.65 and noise frequency 2.1.
     */
    private static Object beamSparks(
        String name,
        int delay,
        int duration
    ) throws ReflectiveOperationException {
        Object emitter = baseParticle(
            name,
            delay,
            duration,
            16.0F,
            24,
            0.14F,
            0.55F,
            randomColor(0xFFFF1018, 0xFFFFE89A),
            GLOW,
            true
        );
        Object config = field(emitter, "config");
        configureShape(config, box(RIFT_LENGTH, 10.0F, 10.0F, RIFT_LENGTH * 0.5F));
        call(config, "setStartSpeed", random(0.15F, 0.65F));
        Object noise = field(config, "noise");
        call(noise, "setEnable", true);
        call(noise, "setFrequency", 2.1F);
        call(noise, "setPosition", vectorFunction(0.50F, 1.10F, 1.10F));
        return emitter;
    }

    /**
     * Turns bloom off after construction and returns the same emitter, so the call can wrap a
     * builder inside the bundle's argument list.
     */
    static Object withoutBloom(Object emitter) throws ReflectiveOperationException {
        Object config = field(emitter, "config");
        Object renderer = field(config, "renderer");
        call(renderer, "setBloomEffect", false);
        return emitter;
    }

    /**
     * Setup shared by every builder: name, start delay, a non-looping duration of at least 1, an
     * 1800-particle cap, Local simulation space, a constant emission rate, a lifetime drawn from
     * max(3, lifetime - 5) to lifetime + 6 with decimals off, and a size between minSize and
     * maxSize on all three axes. Example: lifetime 38 gives 33..44 ticks.
     */
    static Object baseParticle(
        String name,
        int delay,
        int duration,
        float rate,
        int lifetime,
        float minSize,
        float maxSize,
        Object startColor,
        net.minecraft.resources.ResourceLocation texture,
        boolean bloom
    ) throws ReflectiveOperationException {
        Object emitter = construct("com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter");
        call(emitter, "setName", name);
        call(emitter, "setDelay", delay);
        Object config = field(emitter, "config");
        call(config, "setDuration", Math.max(1, duration));
        call(config, "setLooping", false);
        call(config, "setMaxParticles", 1800);
        call(
            config,
            "setSimulationSpace",
            enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig$Space",
                "Local"
            )
        );
        call(field(config, "emission"), "setEmissionRate", constant(rate));
        call(config, "setStartLifetime", random(Math.max(3, lifetime - 5), lifetime + 6, false));
        call(config, "setStartSize", vectorFunction(random(minSize, maxSize)));
        call(config, "setStartColor", startColor);
        Object color = field(config, "colorOverLifetime");
        call(color, "setEnable", true);
        // Gradient alphas come from each colour's top byte: 0xFF gives 1, 0xF8 about 0.97 and 0x00
        // gives 0, at positions 0, 0.5 and 1.
        call(color, "setColor", gradient(0xFFFFFFFF, 0xF8FFFFFF, 0x00FFFFFF));
        Object size = field(config, "sizeOverLifetime");
        call(size, "setEnable", true);
        call(size, "setSize", vectorFunction(linearCurve(0.58F, 1.05F)));
        Object renderer = field(config, "renderer");
        call(
            renderer,
            "setRenderMode",
            enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting$Particle$Mode",
                "Billboard"
            )
        );
        call(call(renderer, "getCull"), "setEnable", false);
        call(renderer, "setBloomEffect", bloom);
        call(renderer, "setBloomColor", 0xFFFF4420);
        configureMaterial(field(config, "material"), texture, !PHOTON_SMOKE.equals(texture));
        return emitter;
    }

    /**
     * Creates the shape for spec.kind, with radius and thickness for spheres and circles and
     * Volume emission for boxes, then applies the offset along local X and the per-axis scale. A
     * box takes its size from the scale, so box(length, width, height, …) works through scaleX,
     * scaleY and scaleZ.
     */
    static void configureShape(Object config, ShapeSpec spec) throws ReflectiveOperationException {
        Object shapeSetting = field(config, "shape");
        Object shape = switch (spec.kind) {
            case SPHERE -> {
                Object sphere = construct("com.lowdragmc.photon.client.gameobject.emitter.data.shape.Sphere");
                call(sphere, "setRadius", spec.radius);
                call(sphere, "setRadiusThickness", spec.thickness);
                yield sphere;
            }
            case CIRCLE -> {
                Object circle = construct("com.lowdragmc.photon.client.gameobject.emitter.data.shape.Circle");
                call(circle, "setRadius", spec.radius);
                call(circle, "setRadiusThickness", spec.thickness);
                yield circle;
            }
            case BOX -> {
                Object box = construct("com.lowdragmc.photon.client.gameobject.emitter.data.shape.Box");
                call(
                    box,
                    "setEmitFrom",
                    enumValue(
                        "com.lowdragmc.photon.client.gameobject.emitter.data.shape.Box$Type",
                        "Volume"
                    )
                );
                yield box;
            }
            case DOT -> construct("com.lowdragmc.photon.client.gameobject.emitter.data.shape.Dot");
            // Reached only for a kind without a branch above.
            default -> throw new IllegalStateException("Unknown shape " + spec.kind);
        };
        call(shapeSetting, "setShape", shape);
        call(shapeSetting, "setPosition", vectorFunction(spec.centerX, 0.0F, 0.0F));
        call(shapeSetting, "setScale", vectorFunction(spec.scaleX, spec.scaleY, spec.scaleZ));
    }

    /**
     * Wraps the texture in a TextureMaterial with culling off, depth testing on and depth writes
     * off. With additive set, colour blends as source·alpha + destination and alpha as source +
     * destination, so overlapping particles add up in brightness.
     */
    static void configureMaterial(
        Object material,
        net.minecraft.resources.ResourceLocation texture,
        boolean additive
    ) throws ReflectiveOperationException {
        Object textureMaterial = construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial",
            new Class<?>[]{net.minecraft.resources.ResourceLocation.class},
            texture
        );
        call(material, "setMaterial", textureMaterial);
        call(material, "setCull", false);
        call(material, "setDepthTest", true);
        call(material, "setDepthMask", false);
        if (additive) {
            Object blend = call(material, "getBlendMode");
            call(blend, "setEnableBlend", true);
            call(blend, "setSrcColorFactor", com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA);
            call(blend, "setDstColorFactor", com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
            call(blend, "setSrcAlphaFactor", com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE);
            call(blend, "setDstAlphaFactor", com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
            call(
                blend,
                "setBlendFunc",
                enumValue(
                    "com.lowdragmc.photon.client.gameobject.emitter.data.material.BlendMode$BlendFuc",
                    "ADD"
                )
            );
        }
    }

    /**
     * Number and colour helpers construct their objects by reflection with boxed Number
     * parameters, so any boxed numeric argument fits.
     */
    static Object constant(Number value) throws ReflectiveOperationException {
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.Constant",
            new Class<?>[]{Number.class},
            value
        );
    }

    /**
     * Float range with decimals on; the int overload below lets callers pass decimals as false, as
     * lifetimes and sprite frames do.
     */
    static Object random(float first, float second) throws ReflectiveOperationException {
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.RandomConstant",
            new Class<?>[]{Number.class, Number.class, boolean.class},
            first,
            second,
            true
        );
    }

    static Object random(int first, int second, boolean decimals) throws ReflectiveOperationException {
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.RandomConstant",
            new Class<?>[]{Number.class, Number.class, boolean.class},
            first,
            second,
            decimals
        );
    }

    static Object color(int argb) throws ReflectiveOperationException {
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Color",
            new Class<?>[]{Number.class},
            argb
        );
    }

    static Object randomColor(int first, int second) throws ReflectiveOperationException {
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.color.RandomColor",
            new Class<?>[]{Number.class, Number.class},
            first,
            second
        );
    }

    /**
     * Builds a gradient seeded with the first colour and adds one alpha key and one RGB key per
     * colour, evenly spaced over 0..1, with channels split from the ARGB int and divided by 255. A
     * single colour gets one key at 0; an empty list throws. Example: three colours give keys at
     * 0, 0.5 and 1.
     */
    static Object gradient(int... colors) throws ReflectiveOperationException {
        if (colors.length == 0) {
            throw new IllegalArgumentException("Gradient requires at least one color");
        }
        Object gradient = construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient",
            new Class<?>[]{int.class},
            colors[0]
        );
        Object points = call(gradient, "getGradientColor");
        for (int i = 0; i < colors.length; ++i) {
            int argb = colors[i];
            float t = colors.length == 1 ? 0.0F : (float) i / (float) (colors.length - 1);
            call(points, "addAlpha", t, ((argb >>> 24) & 0xFF) / 255.0F);
            call(
                points,
                "addRGB",
                t,
                ((argb >>> 16) & 0xFF) / 255.0F,
                ((argb >>> 8) & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F
            );
        }
        return gradient;
    }

    /**
     * The Curve gets -10000, 10000, from, to, from again and the labels lifetime and value; the
     * eight floats given to ECBCurves form four equal pairs at 0, 0.33, 0.67 and 1.
     */
    static Object linearCurve(float from, float to) throws ReflectiveOperationException {
        Object curve = construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.curve.Curve",
            new Class<?>[]{float.class, float.class, float.class, float.class, float.class, String.class, String.class},
            -10000.0F,
            10000.0F,
            from,
            to,
            from,
            "lifetime",
            "value"
        );
        Object curves = construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.curve.ECBCurves",
            new Class<?>[]{float[].class},
            (Object) new float[]{
                0.0F, 0.0F,
                0.33F, 0.33F,
                0.67F, 0.67F,
                1.0F, 1.0F
            }
        );
        call(curve, "setCurves", curves);
        return curve;
    }

    static Object vectorFunction(float x, float y, float z) throws ReflectiveOperationException {
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3",
            new Class<?>[]{Number.class, Number.class, Number.class},
            x,
            y,
            z
        );
    }

    /**
     * X gets shared itself and Y and Z get copies, so the three axes hold separate objects with
     * the same settings.
     */
    static Object vectorFunction(Object shared) throws ReflectiveOperationException {
        Class<?> numberFunction = type("com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction");
        return construct(
            "com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3",
            new Class<?>[]{numberFunction, numberFunction, numberFunction},
            shared,
            call(shared, "copy"),
            call(shared, "copy")
        );
    }

    /**
     * Specs with unit scale and no offset; radius and thickness only matter for SPHERE and CIRCLE.
     */
    static ShapeSpec sphere(float radius, float thickness) {
        return new ShapeSpec(ShapeKind.SPHERE, radius, thickness, 1.0F, 1.0F, 1.0F, 0.0F);
    }

    static ShapeSpec circle(float radius, float thickness) {
        return new ShapeSpec(ShapeKind.CIRCLE, radius, thickness, 1.0F, 1.0F, 1.0F, 0.0F);
    }

    /**
     * Example: radius 2.1 and height 4.8 give scaleY = 4.8 / 4.2 ≈ 1.14; the divisor and the
     * result are each floored at 0.10.
     */
    static ShapeSpec cylinder(float radius, float height, float thickness) {
        // Approximated by a sphere stretched along Y to the requested height.
        return new ShapeSpec(
            ShapeKind.SPHERE,
            radius,
            thickness,
            1.0F,
            Math.max(0.10F, height / Math.max(0.10F, radius * 2.0F)),
            1.0F,
            0.0F
        );
    }

    /**
     * BOX ignores radius and thickness; length, width and height become the X, Y and Z scale and
     * centerX becomes the X offset.
     */
    static ShapeSpec box(float length, float width, float height, float centerX) {
        return new ShapeSpec(ShapeKind.BOX, 0.0F, 0.0F, length, width, height, centerX);
    }

    /**
     * Clamps to 0..1, then applies 3v² - 2v³, so 0.5 maps to 0.5 and 0.25 to 0.156.
     */
    static float smoothstep(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Eases from 0.12 to 1 over EXPAND_TICKS ticks with a cubic ease-out, clamped at both ends.
     * Example: age 7 gives t = 0.5, eased = 1 - 0.125 = 0.875, and a result of 0.12 + 0.77 = 0.89.
     */
    private static float expansion(int age) {
        if (age <= 0) {
            return 0.12F;
        }
        if (age >= EXPAND_TICKS) {
            return 1.0F;
        }
        float t = age / (float) EXPAND_TICKS;
        float eased = 1.0F - (float) Math.pow(1.0F - t, 3.0D);
        return 0.12F + 0.88F * eased;
    }

    /**
     * Linear search of the level's players by UUID; returns null when the caster is not loaded on
     * this client.
     */
    private static Player findPlayer(ClientLevel level, UUID id) {
        for (Player player : level.players()) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Beam origin: slightly below the player's eyes and pushed forward along the given direction. */
    private static Vec3 anchorAt(Player player, Vec3 direction, float partialTicks) {
        return player.getEyePosition(partialTicks)
            .add(0.0D, -0.35D, 0.0D)
            .add(direction.scale(1.65D));
    }

    /**
     * Resolves and initializes a class with this class's loader and caches it by name; a miss
     * throws ClassNotFoundException, which createEffects catches as a
     * ReflectiveOperationException.
     */
    static Class<?> type(String name) throws ClassNotFoundException {
        Class<?> cached = TYPE_CACHE.get(name);
        if (cached != null) {
            return cached;
        }
        Class<?> resolved = Class.forName(name, true, EaPhotonEffects.class.getClassLoader());
        TYPE_CACHE.put(name, resolved);
        return resolved;
    }

    /**
     * No-argument constructors are cached under the class name followed by ().
     */
    static Object construct(String name) throws ReflectiveOperationException {
        String key = name + "()";
        Constructor<?> constructor = CONSTRUCTOR_CACHE.get(key);
        if (constructor == null) {
            constructor = type(name).getConstructor();
            CONSTRUCTOR_CACHE.put(key, constructor);
        }
        return constructor.newInstance();
    }

    /**
     * The key lists each parameter type name with a trailing comma, e.g. a Range taking two
     * Numbers becomes com.lowdragmc.lowdraglib.utils.Range(java.lang.Number,java.lang.Number,), so
     * overloads of one class get separate entries.
     */
    static Object construct(String name, Class<?>[] parameterTypes, Object... args) throws ReflectiveOperationException {
        StringBuilder keyBuilder = new StringBuilder(name).append('(');
        for (Class<?> parameterType : parameterTypes) {
            keyBuilder.append(parameterType.getName()).append(',');
        }
        String key = keyBuilder.append(')').toString();
        Constructor<?> constructor = CONSTRUCTOR_CACHE.get(key);
        if (constructor == null) {
            constructor = type(name).getConstructor(parameterTypes);
            CONSTRUCTOR_CACHE.put(key, constructor);
        }
        return constructor.newInstance(args);
    }

    /**
     * Reads a public field, inherited ones included, from the target's runtime class, caching the
     * Field per class and name.
     */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        Map<String, Field> fields = FIELD_CACHE.computeIfAbsent(target.getClass(), k -> new java.util.concurrent.ConcurrentHashMap<>());
        Field field = fields.get(name);
        if (field == null) {
            field = target.getClass().getField(name);
            fields.put(name, field);
        }
        return field.get(target);
    }

    /**
     * Invokes a public method by name on the target's runtime class. A cached method whose
     * parameters reject these arguments is replaced by a fresh search. A primitive parameter
     * matches only its own wrapper, so an Integer or Double passed where float is declared gives
     * NoSuchMethodException; callers write 1.7F, not 1.7 or 2.
     */
    static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
        Class<?> targetClass = target.getClass();
        MethodKey key = new MethodKey(targetClass, name, args.length);
        Method method = METHOD_CACHE.get(key);
        if (method == null || !compatible(method, args)) {
            method = findMethod(targetClass, name, args);
            if (method == null) {
                throw new NoSuchMethodException(targetClass.getName() + "." + name);
            }
            METHOD_CACHE.put(key, method);
        }
        return method.invoke(target, args);
    }

    /**
     * Returns the first public method, inherited ones included, with this name and arity whose
     * parameters accept the arguments; when several overloads fit, the pick follows getMethods
     * order, which Java does not specify.
     */
    private static Method findMethod(Class<?> targetClass, String name, Object[] args) {
        for (Method method : targetClass.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            if (compatible(method, args)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A null argument is accepted for any parameter type, primitive ones included.
     */
    private static boolean compatible(Method method, Object[] args) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; ++i) {
            if (args[i] != null && !box(parameterTypes[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a primitive type to its wrapper so Class.isInstance can test boxed arguments; other
     * types are returned unchanged.
     */
    static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    /**
     * Looks up the constant through Enum.valueOf and caches it under class#constant; an unknown
     * constant name throws IllegalArgumentException.
     */
    static Object enumValue(String className, String constantName) throws ClassNotFoundException {
        String key = className + "#" + constantName;
        Object cached = ENUM_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        @SuppressWarnings({"rawtypes", "unchecked"})
        Object value = Enum.valueOf((Class<? extends Enum>) type(className), constantName);
        ENUM_CACHE.put(key, value);
        return value;
    }

    /**
     * Only the first failure across all casts is logged; later ones are dropped.
     */
    static void logFailure(Throwable throwable) {
        if (!failureLogged) {
            failureLogged = true;
            LOGGER.error("Photon EA visual runtime failed", throwable);
        }
    }

    /**
     * Anchor point for a bundle's root, resolved each frame in updateAnchor.
     */
    private enum Placement {
        CASTER,
        OVERHEAD,
        OVERHEAD_UPPER,
        OVERHEAD_TOP,
        BEAM,
        IMPACT
    }

    /**
     * Rule for a bundle root's scale, applied in updateAnchor from the cast's age.
     */
    private enum ScaleMode {
        PULSE,
        NEBULA_PULSE,
        STORM_SURGE,
        TORNADO_GROWTH,
        COMPRESSION,
        CROSS_BURST,
        BOILING_SURGE,
        BEAM_EXPANSION,
        IMPACT_EXPANSION
    }

    /**
     * Shape that configureShape constructs.
     */
    enum ShapeKind {
        SPHERE,
        CIRCLE,
        BOX,
        DOT
    }

    /**
     * Emitter spawn shape: radius and thickness for SPHERE and CIRCLE, a scale on each axis, and
     * an offset along local X.
     */
    record ShapeSpec(
        ShapeKind kind,
        float radius,
        float thickness,
        float scaleX,
        float scaleY,
        float scaleZ,
        float centerX
    ) {
    }
}
