/*
 * Client-side lightning effects, kept as jagged polylines in one shared list. The spawn methods
 * build bolts under the BOLTS lock, and branches start at nodes of a bolt that has just been
 * built. renderForwardGlsl runs each frame from the level render stage event. It ages bolts by a
 * hitstop-adjusted delta, drops expired ones, and re-jitters the live ones about every 0.068 s. It
 * then draws each bolt as camera-facing ribbons: an optional dark outline batch first, then
 * additive sheath and core ribbons. Logging out clears the list and resets the frame clock that
 * sets that delta.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.effects;

import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeHitstopManager;
import cn.ixvemex.generated.mod47ef859b.client.vfx.lighting.AnimeDynamicLights;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class AnimeLightningRenderer {
    /**
     * trimCapacity enforces the bolt cap by evicting the oldest bolts. MAX_NODES sizes each bolt's
     * node arrays, and segment counts are clamped to MAX_NODES - 1, so nodeCount never exceeds 28.
     */
    private static final int MAX_BOLTS = 140;
    private static final int MAX_NODES = 28;

    /**
     * The sheath colour is the wide outer ribbon and the core colour the narrow inner one. The
     * dark colour is drawn only when hasDarkOutline is true.
     */
    public enum LightningStyle {
        CRIMSON_BLACK(true, 0.04f, 0.005f, 0.015f, 0.96f, 0.10f, 0.14f, 1.00f, 0.88f, 0.90f, 3),
        GOLD_WHITE(false, 0.00f, 0.00f, 0.00f, 1.00f, 0.76f, 0.16f, 1.00f, 0.99f, 0.90f, 3),
        SAPPHIRE_WHITE(false, 0.00f, 0.00f, 0.00f, 0.24f, 0.66f, 1.00f, 0.92f, 0.98f, 1.00f, 3),
        EMERALD_CYAN(false, 0.00f, 0.00f, 0.00f, 0.10f, 0.95f, 0.78f, 0.92f, 1.00f, 0.98f, 3),
        VIOLET_VOID(true, 0.06f, 0.01f, 0.10f, 0.68f, 0.22f, 1.00f, 0.98f, 0.88f, 1.00f, 3),
        MAGENTA_ROSE(false, 0.00f, 0.00f, 0.00f, 1.00f, 0.26f, 0.72f, 1.00f, 0.94f, 0.98f, 3);

        public final boolean hasDarkOutline;
        public final float darkR, darkG, darkB;
        public final float sheathR, sheathG, sheathB;
        public final float coreR, coreG, coreB;
        public final int irisHdrPasses;

        LightningStyle(
                boolean hasDarkOutline,
                float darkR, float darkG, float darkB,
                float sheathR, float sheathG, float sheathB,
                float coreR, float coreG, float coreB,
                int irisHdrPasses
        ) {
            this.hasDarkOutline = hasDarkOutline;
            this.darkR = darkR;
            this.darkG = darkG;
            this.darkB = darkB;
            this.sheathR = sheathR;
            this.sheathG = sheathG;
            this.sheathB = sheathB;
            this.coreR = coreR;
            this.coreG = coreG;
            this.coreB = coreB;
            this.irisHdrPasses = irisHdrPasses;
        }
    }

    /**
     * Only the first nodeCount entries of px/py/pz are valid. They are recomputed from seed, age
     * and the fixed helix settings whenever rebuildGeometry runs.
     */
    private static final class Bolt {
        final float[] px = new float[MAX_NODES];
        final float[] py = new float[MAX_NODES];
        final float[] pz = new float[MAX_NODES];
        int nodeCount;

        final Vec3 start;
        final Vec3 end;
        final LightningStyle style;
        final float thickness;
        final float jitterAmp;
        final float durationSeconds;
        final boolean helix;
        final float helixRadius;
        final float helixTurns;
        final float helixPhase;
        final float helixTwistSpeed;
        final boolean isBranch;

        float ageSeconds;
        float nextReseedSeconds;
        long seed;

        Bolt(
                Vec3 start, Vec3 end, LightningStyle style, float thickness, float jitterAmp, float durationSeconds,
                boolean helix, float helixRadius, float helixTurns, float helixPhase, float helixTwistSpeed,
                boolean isBranch, long seed
        ) {
            this.start = start;
            this.end = end;
            this.style = style;
            this.thickness = thickness;
            this.jitterAmp = jitterAmp;
            // The 0.05 s floor keeps lifeEnvelope's division by durationSeconds away from zero.
            this.durationSeconds = Math.max(0.05f, durationSeconds);
            this.helix = helix;
            this.helixRadius = helixRadius;
            this.helixTurns = helixTurns;
            this.helixPhase = helixPhase;
            this.helixTwistSpeed = helixTwistSpeed;
            this.isBranch = isBranch;
            this.seed = seed;
            // Nodes are built at construction, so spawn methods can read px/py/pz right away to
            // anchor branches; the first re-jitter is scheduled for 0.05 s.
            rebuildGeometry();
            this.nextReseedSeconds = 0.05f;
        }

        void rebuildGeometry() {
            double dist = start.distanceTo(end);
            // Straight example: 10 blocks gives ceil(13.5) = 14 segments and 15 nodes. Helix
            // example: 10 blocks with 3 turns gives ceil(14 + 15) = 29, clamped to 27 segments and
            // 28 nodes.
            int segs = helix
                    ? Mth.clamp((int) Math.ceil(dist * 1.4 + Math.abs(helixTurns) * 5.0), 10, MAX_NODES - 1)
                    : Mth.clamp((int) Math.ceil(dist * 1.35), 5, MAX_NODES - 1);
            nodeCount = segs + 1;

            Vec3 dir = dist > 1.0e-4 ? end.subtract(start).scale(1.0 / dist) : new Vec3(0.0, 1.0, 0.0);
            // A reference near-parallel to dir would make the cross product vanish, so steep bolts
            // use the X axis instead of Y.
            Vec3 ref = Math.abs(dir.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            Vec3 right = dir.cross(ref).normalize();
            Vec3 up = right.cross(dir).normalize();

            long rng = seed;
            // Because the twist depends on age, each rebuild rotates the helix further around the
            // axis.
            float twistOffset = ageSeconds * helixTwistSpeed;
            for (int i = 0; i <= segs; i++) {
                float t  = i / (float) segs;
                double bx = Mth.lerp(t, start.x, end.x);
                double by = Mth.lerp(t, start.y, end.y);
                double bz = Mth.lerp(t, start.z, end.z);

                // Main bolts use sin(πt), which is zero at both ends. Branches use sin(0.65πt),
                // about 0.89 at t = 1, so a branch's tip still wanders.
                float env = isBranch
                        ? (float) Math.sin(t * Math.PI * 0.65)
                        : Mth.sin(t * (float) Math.PI);

                if (helix) {
                    float ang = helixPhase + t * helixTurns * Mth.TWO_PI + twistOffset;
                    // The helix radius narrows to 25% at both ends and reaches its full value at
                    // the midpoint.
                    float rad = helixRadius * (0.25f + 0.75f * Mth.sin(t * (float) Math.PI));
                    float ca = Mth.cos(ang) * rad;
                    float sa = Mth.sin(ang) * rad;
                    bx += right.x * ca + up.x * sa;
                    by += right.y * ca + up.y * sa;
                    bz += right.z * ca + up.z * sa;
                }

                // The first node is never jittered. The last node stays pinned on main bolts but
                // moves on branches.
                if (i > 0 && (i < segs || isBranch)) {
                    rng = nextHash(rng);
                    float rx = hashToSigned(rng) * jitterAmp * env;
                    rng = nextHash(rng);
                    float ry = hashToSigned(rng) * jitterAmp * env;
                    rng = nextHash(rng);
                    // Jitter along the bolt axis is scaled to 35%, so displacement is mostly
                    // sideways.
                    float rz = hashToSigned(rng) * jitterAmp * 0.35f * env;
                    bx += right.x * rx + up.x * ry + dir.x * rz;
                    by += right.y * rx + up.y * ry + dir.y * rz;
                    bz += right.z * rx + up.z * ry + dir.z * rz;
                }

                px[i] = (float) bx;
                py[i] = (float) by;
                pz[i] = (float) bz;
            }
        }
    }

    private static final List<Bolt> BOLTS = new ArrayList<>(MAX_BOLTS);
    /**
     * nextSeed advances this value on every call.
     */
    private static long globalSeed = 0x5f3759dfL;
    /**
     * Zero means there is no previous frame to measure a delta from.
     */
    private static long lastFrameNanos;

    /**
     * Reused every frame to receive the up normal, so no vector is allocated per frame.
     */
    private static final Vector3f SCRATCH_UP = new Vector3f();

    private AnimeLightningRenderer() {
    }

    public static void spawnArc(
            Vec3 start, Vec3 end, LightningStyle style, float thickness, float jitterAmp,
            float durationSeconds, int branchCount, boolean emitLightFlash
    ) {
        if (start == null || end == null || style == null) {
            return;
        }
        double len = start.distanceTo(end);
        // Arcs shorter than 0.15 blocks are ignored.
        if (len < 0.15) {
            return;
        }

        synchronized (BOLTS) {
            // Room is made using the unclamped branchCount, before the clamp to 8 below.
            trimCapacity(1 + Math.max(0, branchCount));
            Bolt main = new Bolt(
                    start, end, style, thickness, jitterAmp, durationSeconds,
                    false, 0.0f, 0.0f, 0.0f, 0.0f, false, nextSeed()
            );
            BOLTS.add(main);

            int branches = Mth.clamp(branchCount, 0, 8);
            for (int b = 0; b < branches && main.nodeCount >= 4; b++) {
                long s = nextSeed();
                // The branch origin is an interior node: with 15 nodes, idx falls in 1..13.
                int idx = 1 + (int) (Math.abs(s) % (main.nodeCount - 2));
                Vec3 branchStart = new Vec3(main.px[idx], main.py[idx], main.pz[idx]);
                Vec3 forward = end.subtract(start).normalize();
                Vec3 randDir = new Vec3(
                        hashToSigned(s = nextHash(s)),
                        hashToSigned(s = nextHash(s)),
                        hashToSigned(s = nextHash(s))
                ).normalize();
                // The direction mixes forward at weight 0.55 with a random direction at 0.95, so
                // branches mostly splay forward.
                Vec3 branchDir = forward.scale(0.55).add(randDir.scale(0.95)).normalize();
                // The length is 28%–54% of the main arc; for a 10-block arc, that is 2.8 to about
                // 5.4 blocks.
                double branchLen = len * (0.28 + 0.26 * ((Math.abs(s) % 100L) / 100.0));
                // The branch keeps the start point it was given here, while the main bolt
                // re-jitters away from it later.
                Vec3 branchEnd = branchStart.add(branchDir.scale(branchLen));
                BOLTS.add(new Bolt(
                        branchStart, branchEnd, style, thickness * 0.68f, jitterAmp * 0.78f,
                        durationSeconds * 0.82f, false, 0.0f, 0.0f, 0.0f, 0.0f, true, nextSeed()
                ));
            }
        }

        if (emitLightFlash) {
            Vec3 mid = start.lerp(end, 0.5);
            // The length-scaled argument is 1.5 × length clamped to 8..26, so 10 blocks gives 15;
            // the last argument caps the flash at 0.24 s.
            AnimeDynamicLights.flash(
                    mid,
                    style.sheathR, style.sheathG, style.sheathB,
                    3.2f,
                    Mth.clamp((float) len * 1.5f, 8.0f, 26.0f),
                    Math.min(0.24f, durationSeconds)
            );
        }
    }

    public static void spawnHelixWrap(
            Vec3 start, Vec3 end, float radius, float turns, float twistSpeed,
            LightningStyle style, float thickness, float durationSeconds, int strandCount
    ) {
        if (start == null || end == null || style == null) {
            return;
        }
        int strands = Mth.clamp(strandCount, 1, 16);
        double dist = start.distanceTo(end);
        synchronized (BOLTS) {
            // Room is reserved for two bolts per strand, although only the first strand can add a
            // branch.
            trimCapacity(strands * 2);
            for (int i = 0; i < strands; i++) {
                // Strands are spaced evenly around the axis; four strands sit at phases 0, π/2, π
                // and 3π/2.
                float phase = (i / (float) strands) * Mth.TWO_PI;
                Bolt helixBolt = new Bolt(
                        start, end, style, thickness, Math.max(0.28f, radius * 0.44f),
                        durationSeconds, true, radius, turns, phase, twistSpeed, false, nextSeed()
                );
                BOLTS.add(helixBolt);
                // Only the first strand gets one outward branch, and only when it has at least 6
                // nodes and spans more than 3 blocks.
                if (i == 0 && helixBolt.nodeCount >= 6 && dist > 3.0) {
                    long s = nextSeed();
                    // idx falls in 2..nodeCount-3, keeping the branch away from the tapered ends.
                    int idx = 2 + (int) (Math.abs(s) % (helixBolt.nodeCount - 4));
                    Vec3 bStart = new Vec3(helixBolt.px[idx], helixBolt.py[idx], helixBolt.pz[idx]);
                    Vec3 outDir = randomSpherePoint(nextHash(s + 31L));
                    // For example, radius 4 gives 4.6 blocks, clamped to 1.5..8.5.
                    double bLen = Mth.clamp(radius * 1.15, 1.5, 8.5);
                    BOLTS.add(new Bolt(
                            bStart, bStart.add(outDir.scale(bLen)), style, thickness * 0.62f,
                            Math.max(0.32f, radius * 0.28f), durationSeconds * 0.72f,
                            false, 0.0f, 0.0f, 0.0f, 0.0f, true, nextSeed()
                    ));
                }
            }
        }
    }

    /**
     * Each cage bolt runs between two random directions around the centre. Every bolt goes through
     * spawnArc, so only the first gets a branch and a light flash.
     */
    public static void spawnSphereCage(
            Vec3 center, float radius, int boltCount, LightningStyle style, float thickness, float durationSeconds
    ) {
        if (center == null || style == null) {
            return;
        }
        int count = Mth.clamp(boltCount, 1, 20);
        // The lock is not held here; each spawnArc call takes it separately.
        for (int i = 0; i < count; i++) {
            long s = nextSeed();
            Vec3 p0 = randomSpherePoint(s).scale(radius).add(center);
            Vec3 p1 = randomSpherePoint(nextHash(s + 17L))
                    .scale(radius * (0.95f + 0.45f * Math.abs(hashToSigned(s)))).add(center);
            spawnArc(p0, p1, style, thickness, radius * 0.34f, durationSeconds, i == 0 ? 1 : 0, i == 0);
        }
    }

    public static void clearAll() {
        synchronized (BOLTS) {
            BOLTS.clear();
        }
    }

    public static boolean hasActiveBolts() {
        return !BOLTS.isEmpty();
    }

    public static void renderForwardGlsl(
            RenderLevelStageEvent event, PoseStack poseStack, Vec3 camPos
    ) {
        // Returning before the clock update leaves lastFrameNanos stale while idle.
        if (BOLTS.isEmpty() || ShaderCompatRenderTypes.isShadowPass()) {
            return;
        }

        long now = System.nanoTime();
        // The first frame uses 0.016 s. Later deltas are clamped to 0.1, so a 0.25 s hitch ages
        // bolts by only 0.1 s.
        float rawDt = lastFrameNanos == 0L ? 0.016f : Mth.clamp((now - lastFrameNanos) / 1_000_000_000f, 0.0f, 0.1f);
        lastFrameNanos = now;
        // Hitstop-aware delta: while it is zero, bolts neither age nor re-jitter.
        float dt = AnimeHitstopManager.getEffectiveDelta(rawDt);

        boolean anyDarkOutline = false;
        synchronized (BOLTS) {
            Iterator<Bolt> it = BOLTS.iterator();
            while (it.hasNext()) {
                Bolt bolt = it.next();
                bolt.ageSeconds += dt;
                if (bolt.ageSeconds >= bolt.durationSeconds) {
                    it.remove();
                    continue;
                }
                // A fresh seed rebuilds the jitter about every 0.068 s to make the flicker. When
                // dt is near zero, as during hitstop, both ageing and reshaping stop.
                if (dt > 1.0e-4f && bolt.ageSeconds >= bolt.nextReseedSeconds) {
                    bolt.seed = nextSeed();
                    bolt.rebuildGeometry();
                    bolt.nextReseedSeconds = bolt.ageSeconds + 0.068f;
                }
                if (bolt.style.hasDarkOutline) {
                    anyDarkOutline = true;
                }
            }
            // This early return happens before pushPose, so there is nothing to pop. The clock is
            // reset, as this renderer is not called again until new bolts spawn, so their first
            // frame uses the nominal delta instead of the idle gap.
            if (BOLTS.isEmpty()) {
                lastFrameNanos = 0L;
                return;
            }

            poseStack.pushPose();
            // Node positions are in world space, so the camera offset is applied once for every
            // ribbon.
            poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
            Matrix4f mat = poseStack.last().pose();
            // The up normal is extracted once and passed to every emitted quad.
            ShaderCompatRenderTypes.extractUpNormal(poseStack.last().normal(), SCRATCH_UP);
            final float nx = SCRATCH_UP.x, ny = SCRATCH_UP.y, nz = SCRATCH_UP.z;
            MultiBufferSource.BufferSource buffers = ShaderCompatRenderTypes.worldImmediateBufferSource();

            // Wrapping every 60 s keeps the float time small enough to stay precise.
            float timeSec = (System.currentTimeMillis() % 60000L) * 0.001f;
            // The context must be opened before forwardContextParams is read and overridden. The
            // finally block below closes it.
            AnimeEnergyMaterial.beginForwardContext(
                    AnimeEnergyPreset.CALADBOLG, timeSec,
                    camPos, new Vec3(0.0, 1.0, 0.0), 0.78f, 0.0f
            );
            AnimeEnergyMaterial.Params ctx = AnimeEnergyMaterial.forwardContextParams();
            ctx.fresnelStrength = 0.55f;
            ctx.coreThreshold = 0.48f;
            ctx.hdrIntensity = 1.16f;
            try {
                // The outline batch is flushed before the additive glow is drawn. At 1.90×
                // thickness it is wider than the 1.55× sheath, so it shows as a dark rim.
                if (anyDarkOutline) {
                    RenderType darkType = ShaderCompatRenderTypes.translucentSolid();
                    VertexConsumer darkVc = buffers.getBuffer(darkType);
                    int n = BOLTS.size();
                    for (int i = 0; i < n; i++) {
                        Bolt b = BOLTS.get(i);
                        if (!b.style.hasDarkOutline) {
                            continue;
                        }
                        float env = lifeEnvelope(b);
                        emitRibbon(darkVc, mat, nx, ny, nz, camPos, b, b.thickness * 1.90f,
                                b.style.darkR, b.style.darkG, b.style.darkB, 0.88f * env);
                    }
                    buffers.endBatch(darkType);
                }

                RenderType addType = ShaderCompatRenderTypes.additiveTexture(ShaderCompatRenderTypes.WHITE_TEX);
                VertexConsumer addVc = buffers.getBuffer(addType);
                int n = BOLTS.size();
                for (int i = 0; i < n; i++) {
                    Bolt b = BOLTS.get(i);
                    float env = lifeEnvelope(b);
                    // Bolts whose envelope is almost zero are skipped in the additive pass.
                    if (env <= 0.01f) {
                        continue;
                    }
                    emitRibbon(addVc, mat, nx, ny, nz, camPos, b, b.thickness * 1.55f,
                            b.style.sheathR, b.style.sheathG, b.style.sheathB, 0.82f * env);
                    // The core is drawn at 0.52× thickness after the sheath in the same additive
                    // batch, giving a bright centre line.
                    emitRibbon(addVc, mat, nx, ny, nz, camPos, b, b.thickness * 0.52f,
                            b.style.coreR, b.style.coreG, b.style.coreB, 0.98f * env);
                }
                buffers.endBatch(addType);
            } finally {
                AnimeEnergyMaterial.endForwardContext();
                poseStack.popPose();
            }
        }
    }

    /**
     * Builds a strip facing the camera. At each node, the side vector is the tangent crossed with
     * the direction to the camera, scaled by a tapered half-width. Each consecutive pair of nodes
     * becomes one quad, ordered prevL, prevR, R, L.
     */
    private static void emitRibbon(
            VertexConsumer vc, Matrix4f mat, float nx, float ny, float nz,
            Vec3 camPos, Bolt bolt, float baseHalfWidth,
            float r, float g, float b, float alpha
    ) {
        final int count = bolt.nodeCount;
        if (count < 2) {
            return;
        }

        float prevLx = 0.0f;
        float prevLy = 0.0f;
        float prevLz = 0.0f;
        float prevRx = 0.0f;
        float prevRy = 0.0f;
        float prevRz = 0.0f;
        boolean hasPrev = false;

        for (int i = 0; i < count; i++) {
            float x = bolt.px[i];
            float y = bolt.py[i];
            float z = bolt.pz[i];

            // Interior nodes use a central difference for the tangent; the end nodes use a
            // one-sided difference.
            int i0 = Math.max(0, i - 1);
            int i1 = Math.min(count - 1, i + 1);
            float tx = bolt.px[i1] - bolt.px[i0];
            float ty = bolt.py[i1] - bolt.py[i0];
            float tz = bolt.pz[i1] - bolt.pz[i0];

            float vx = (float) camPos.x - x;
            float vy = (float) camPos.y - y;
            float vz = (float) camPos.z - z;

            float sx = ty * vz - tz * vy;
            float sy = tz * vx - tx * vz;
            float sz = tx * vy - ty * vx;

            float lenSq = sx * sx + sy * sy + sz * sz;
            // When the tangent is zero or points straight at the camera, the X axis stands in as
            // the side vector.
            if (lenSq < 1.0e-6f) {
                sx = 1.0f;
                sy = 0.0f;
                sz = 0.0f;
            } else {
                float inv = Mth.invSqrt(lenSq);
                sx *= inv;
                sy *= inv;
                sz *= inv;
            }

            float t = i / (float) (count - 1);
            // Branches taper linearly from 1.0 to 0.08 at the tip. Main bolts go from 0.12 at the
            // ends to 1.0 at t = 0.5.
            float taper = bolt.isBranch
                    ? (1.0f - t * 0.92f)
                    : (0.12f + 0.88f * Mth.sin(t * (float) Math.PI));
            float hw = baseHalfWidth * taper;

            float lx = x - sx * hw;
            float ly = y - sy * hw;
            float lz = z - sz * hw;
            float rx = x + sx * hw;
            float ry = y + sy * hw;
            float rz = z + sz * hw;

            if (hasPrev) {
                ShaderCompatRenderTypes.emitQuad(vc, mat, nx, ny, nz,
                        prevLx, prevLy, prevLz, prevRx, prevRy, prevRz,
                        rx, ry, rz, lx, ly, lz, r, g, b, alpha);
            }

            prevLx = lx;
            prevLy = ly;
            prevLz = lz;
            prevRx = rx;
            prevRy = ry;
            prevRz = rz;
            hasPrev = true;
        }
    }

    /**
     * Returns full brightness until 72% of the lifetime, then fades linearly to zero. The result
     * is multiplied by a 0.80–1.00 flicker at 95 rad/s, phase-shifted by the seed's low 5 bits.
     * Example: duration 0.5 s at age 0.43 s gives p = 0.86 and fade = 0.5.
     */
    private static float lifeEnvelope(Bolt b) {
        float p = Mth.clamp(b.ageSeconds / b.durationSeconds, 0.0f, 1.0f);
        float fade = p < 0.72f ? 1.0f : 1.0f - ((p - 0.72f) / 0.28f);
        float flicker = 0.80f + 0.20f * Mth.sin(b.ageSeconds * 95.0f + (b.seed & 31L));
        return Mth.clamp(fade * flicker, 0.0f, 1.0f);
    }

    private static void trimCapacity(int needed) {
        // Index 0 is the oldest bolt, so eviction is first-in-first-out; the loop stops once the
        // list is empty.
        while (BOLTS.size() + needed > MAX_BOLTS && !BOLTS.isEmpty()) {
            BOLTS.remove(0);
        }
    }

    private static long nextSeed() {
        // Mixing in nanoTime makes successive seeds differ even when globalSeed repeats.
        globalSeed = nextHash(globalSeed + System.nanoTime());
        return globalSeed;
    }

    private static long nextHash(long x) {
        // A 64-bit xor-shift and multiply mixer: every input bit affects every output bit.
        x ^= (x >>> 30);
        x *= 0xbf58476d1ce4e5b9L;
        x ^= (x >>> 27);
        x *= 0x94d049bb133111ebL;
        return x ^ (x >>> 31);
    }

    private static float hashToSigned(long h) {
        // The low 16 bits map to about -1..+1: 0 gives -1, and 65535 gives 1.0.
        return ((h & 0xFFFFL) / 32767.5f) - 1.0f;
    }

    private static Vec3 randomSpherePoint(long s) {
        float u = ((nextHash(s) & 0xFFFFL) / 65535.0f);
        float v = ((nextHash(s + 97L) & 0xFFFFL) / 65535.0f);
        float theta = Mth.TWO_PI * u;
        // A uniform z in [-1, 1] with a uniform angle gives points evenly spread over the unit
        // sphere; r = sqrt(1 - z²) keeps each point at unit length.
        float z = (2.0f * v) - 1.0f;
        float r = Mth.sqrt(Math.max(0.0f, 1.0f - z * z));
        return new Vec3(r * Mth.cos(theta), z, r * Mth.sin(theta));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
        // The clock reset means the first frame of the next session uses the nominal delta instead
        // of the logout gap.
        lastFrameNanos = 0L;
    }
}
