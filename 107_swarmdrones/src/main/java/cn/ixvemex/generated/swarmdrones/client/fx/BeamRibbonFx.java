/*
 * Draws drone beams on the client as camera-facing ribbons with glowing end flares. Each frame,
 * render gathers the drones whose beamOn is set and whose ammo mode is LASER or LIGHTNING. It
 * turns each listed target into a point path: straight for lasers, and jagged, cached and branched
 * for lightning. All ribbons are then drawn in one BEAM batch and all flares in one GLOW batch.
 * Static state carries across frames: the bolt cache is emptied every PATH_RESEED_TICKS game
 * ticks, tick() advances a counter that spins the flares, and the first throwable stops rendering
 * until clear() is called.
 */
package cn.ixvemex.generated.swarmdrones.client.fx;

import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoType;
import cn.ixvemex.generated.swarmdrones.upgrade.ImpactMode;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
public final class BeamRibbonFx {

    /**
     * Parallel per-layer tables, indexed 0 to 2. Layers run from a wide, faint outer band to a
     * narrow, nearly opaque core, and the core is drawn last.
     */
    private static final float[] LAYER_HALF_WIDTH = {0.20f, 0.080f, 0.0250f};
    private static final float[] LAYER_ALPHA = {0.18f, 0.45f, 0.95f};

    /**
     * Colours are packed as 0xRRGGBB with no alpha byte. Alpha comes from the layer tables and
     * from the beam.
     */
    private static final int LASER_OUTER = 0xFF7A2A;
    private static final int LASER_CORE = 0xFFF2D8;
    private static final int BOLT_OUTER = 0x8C6BFF;
    private static final int BOLT_CORE = 0xE8E0FF;

    private static final int LASER_SEGMENTS = 8;
    private static final int BOLT_SEGMENTS = 16;
    private static final int BRANCH_SEGMENTS = 4;
    /**
     * Bolt shapes hold still for this many game ticks. For example, game times 10 and 11 share
     * seed tick 5, and time 12 starts seed tick 6 with an empty cache.
     */
    private static final long PATH_RESEED_TICKS = 2L;

    private static final int MAX_TARGETS_CLIENT = 8;
    private static final float DEG_TO_RAD = 0.017453292f;

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Keys have the form droneId:targetId:index, and each maps to one bolt shape. The map is
     * emptied whenever the seed tick changes or rendering fails.
     */
    private static final Map<String, BoltPath> BOLT_CACHE = new HashMap<>();
    private static boolean broken;
    /**
     * Long.MIN_VALUE differs from any seed tick that ensureSeed can compute, so the first call
     * after startup or clear() always empties the cache.
     */
    private static long lastSeedTick = Long.MIN_VALUE;
    /**
     * Advanced only by tick(), not by level time, so the flare spin in emitFlares follows this
     * counter alone.
     */
    private static long clientTick = 0L;

    private BeamRibbonFx() {
    }

    public static void tick() {
        clientTick++;
    }

    /**
     * Resets every static field, including broken, so rendering resumes after a failure once this
     * has been called.
     */
    public static void clear() {
        BOLT_CACHE.clear();
        lastSeedTick = Long.MIN_VALUE;
        clientTick = 0L;
        broken = false;
    }

    /**
     * Once any throwable is caught, broken stays true and later calls return at once. The cache is
     * emptied so that no half-built bolts survive.
     */
    public static void render(PoseStack poseStack, Camera camera, float partialTick) {
        if (broken) {
            return;
        }
        try {
            renderInternal(poseStack, camera, partialTick);
        } catch (Throwable t) {
            broken = true;
            BOLT_CACHE.clear();
            LOGGER.error("[swarm_drones] 光束 ribbon 渲染失败，已停用（本局）", t);
        }
    }

    private static void renderInternal(PoseStack poseStack, Camera camera, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }

        // The seed is checked before beams are collected, so collectBeams never reads bolts left
        // over from an earlier seed window.
        long gameTime = level.m_46467_();
        ensureSeed(gameTime);

        List<Beam> beams = collectBeams(level, gameTime, partialTick);
        if (beams.isEmpty()) {
            return;
        }

        // Converts yaw and pitch from degrees to radians and builds a look vector from them. right
        // is the horizontal perpendicular (-lookZ, 0, lookX). When the view is nearly straight up
        // or down its length falls below 0.0001, and (1, 0, 0) is used instead. up is the cross
        // product of right and look, and together right and up span the plane that the flares lie
        // in.
        Vec3 cam = camera.m_90583_();
        float yaw = camera.m_90590_() * DEG_TO_RAD;
        float pitch = camera.m_90589_() * DEG_TO_RAD;
        float lookX = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
        float lookY = -Mth.m_14031_(pitch);
        float lookZ = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);
        float rightX = -lookZ;
        float rightY = 0f;
        float rightZ = lookX;
        float rightLen = Mth.m_14116_(rightX * rightX + rightZ * rightZ);
        if (rightLen < 0.0001f) {
            rightX = 1f;
            rightY = 0f;
            rightZ = 0f;
        } else {
            rightX /= rightLen;
            rightZ /= rightLen;
        }
        float upX = rightY * lookZ - rightZ * lookY;
        float upY = rightZ * lookX - rightX * lookZ;
        float upZ = rightX * lookY - rightY * lookX;

        // Translates by the negated cam vector, so vertex positions can be given in world
        // coordinates. The model-view stack is pushed and set to identity for the duration of the
        // draw.
        poseStack.m_85836_();
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();
        // Nested finally blocks make sure each buffer is ended and uploaded, each m_110185_ is
        // paired with m_110188_, and both stacks are popped even when an emit call throws. The
        // throwable still reaches render, which disables further drawing.
        try {
            FxRenderTypes.BEAM.m_110185_();
            try {
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                try {
                    for (int i = 0; i < beams.size(); i++) {
                        emitRibbon(buffer, matrix, beams.get(i), lookX, lookY, lookZ, gameTime);
                    }
                } finally {
                    // m_231168_ can return null, and the upload is skipped in that case.
                    BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
                    if (rendered != null) {
                        BufferUploader.m_231202_(rendered);
                    }
                }
            } finally {
                FxRenderTypes.BEAM.m_110188_();
            }

            // The second pass reuses the same matrix but the GLOW type, and it draws only flares,
            // using the right and up basis rather than the look vector.
            FxRenderTypes.GLOW.m_110185_();
            try {
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                try {
                    for (int i = 0; i < beams.size(); i++) {
                        emitFlares(buffer, matrix, beams.get(i), rightX, rightY, rightZ, upX, upY, upZ);
                    }
                } finally {
                    BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
                    if (rendered != null) {
                        BufferUploader.m_231202_(rendered);
                    }
                }
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            poseStack.m_85849_();
        }
    }

    // Bolt shapes are regenerated every PATH_RESEED_TICKS game ticks.
    private static void ensureSeed(long gameTime) {
        long seedTick = gameTime / PATH_RESEED_TICKS;
        if (seedTick != lastSeedTick) {
            BOLT_CACHE.clear();
            lastSeedTick = seedTick;
        }
    }

    /**
     * Builds a fresh beam list each frame. beamTargets is a comma-separated list of entity ids,
     * and its first entry is the primary target. When the primary cannot be resolved, the whole
     * drone is skipped. At most MAX_TARGETS_CLIENT entries are read, and any later id that fails
     * to resolve skips just that entry.
     */
    private static List<Beam> collectBeams(ClientLevel level, long gameTime, float partialTick) {
        List<Beam> beams = new ArrayList<>();
        long seedTick = gameTime / PATH_RESEED_TICKS;
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof SwarmDroneEntity drone)) {
                continue;
            }
            if (!drone.beamOn()) {
                continue;
            }
            AmmoType ammo = AmmoType.byId(drone.ammoId());
            ImpactMode mode = ammo.mode();
            boolean laser = mode == ImpactMode.LASER;
            if (!laser && mode != ImpactMode.LIGHTNING) {
                continue;
            }
            String targets = drone.beamTargets();
            if (targets == null || targets.isEmpty()) {
                continue;
            }
            String[] parts = targets.split(",");
            if (parts.length == 0) {
                continue;
            }
            Entity primary = entityOrNull(level, parts[0]);
            if (primary == null) {
                continue;
            }
            Vec3 muzzle = drone.m_20318_(partialTick);
            Vec3 primaryEye = primary.m_20299_(partialTick);
            int count = Math.min(parts.length, MAX_TARGETS_CLIENT);
            for (int i = 0; i < count; i++) {
                Entity target = i == 0 ? primary : entityOrNull(level, parts[i]);
                if (target == null) {
                    continue;
                }
                Vec3 end = target.m_20299_(partialTick);
                // Secondary targets chain off the primary target's eye position.
                Vec3 start = i == 0 ? muzzle : primaryEye;
                // The seed mixes the seed tick with both entity ids, so it changes every reseed
                // window. For example, seed tick 5, drone 3 and target 40 give 5*131 + 3*31 + 40 =
                // 788.
                long seed = seedTick * 131L + (long) drone.m_19879_() * 31L + (long) target.m_19879_();
                float alpha = laser ? 1.0f : flicker(seed);
                if (laser) {
                    beams.add(new Beam(straightPath(start, end), true, seed, alpha, true, start, end, 0.20f));
                } else {
                    // The index is part of the key, so the same target listed twice still gets two
                    // separate bolt shapes.
                    String key = drone.m_19879_() + ":" + target.m_19879_() + ":" + i;
                    // A cached bolt keeps the endpoints it was built with until the next reseed.
                    // The flare positions, by contrast, come from the current start and end.
                    BoltPath path = BOLT_CACHE.computeIfAbsent(key, ignored -> buildBolt(seed, start, end));
                    beams.add(new Beam(path.main, false, seed, alpha, true, start, end, 0.28f));
                    for (int k = 0; k < path.branches.length; k++) {
                        // Branch seeds are offset by 7919*(k+1), the same offset buildBolt uses
                        // for that branch path. Branches are drawn at 60% of the main bolt's
                        // alpha, with no flares.
                        beams.add(new Beam(path.branches[k], false, seed + (7919L * (k + 1L)),
                                alpha * 0.60f, false, start, end, 0.0f));
                    }
                }
            }
        }
        return beams;
    }

    @Nullable
    private static Entity entityOrNull(ClientLevel level, String idText) {
        try {
            // Whitespace around each id is trimmed, so "12, 40" parses. Text that does not parse,
            // an id with no entity, and an entity for which m_6084_ is false all yield null.
            Entity found = level.m_6815_(Integer.parseInt(idText.trim()));
            return found != null && found.m_6084_() ? found : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns LASER_SEGMENTS + 1 = 9 evenly spaced points, stored as 27 floats in flat x, y, z
     * order.
     */
    private static float[] straightPath(Vec3 from, Vec3 to) {
        float[] pts = new float[(LASER_SEGMENTS + 1) * 3];
        for (int i = 0; i <= LASER_SEGMENTS; i++) {
            float t = i / (float) LASER_SEGMENTS;
            pts[i * 3] = (float) (from.f_82479_ + (to.f_82479_ - from.f_82479_) * t);
            pts[i * 3 + 1] = (float) (from.f_82480_ + (to.f_82480_ - from.f_82480_) * t);
            pts[i * 3 + 2] = (float) (from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
        }
        return pts;
    }

    /**
     * Jitter grows with distance, at 0.12 per block, and is capped at 0.9. A 5-block bolt gets
     * 0.6, and a 10-block bolt gets min(0.9, 1.2) = 0.9. One or two branches start at a main-path
     * node chosen from 2 to 13, so no branch starts at either endpoint of the 17-node path. Each
     * branch ends at a random offset of up to 0.8 on every axis.
     */
    private static BoltPath buildBolt(long seed, Vec3 from, Vec3 to) {
        double dist = from.m_82554_(to);
        float jitter = (float) Math.min(0.9, dist * 0.12);
        float[] main = boltPath(seed, from, to, BOLT_SEGMENTS, jitter);
        Random rng = new Random(seed ^ 0x5DEECE66DL);
        int count = 1 + rng.nextInt(2);
        float[][] branches = new float[count][];
        for (int k = 0; k < count; k++) {
            int node = 2 + rng.nextInt(12);
            Vec3 start = new Vec3(main[node * 3], main[node * 3 + 1], main[node * 3 + 2]);
            float ex = (rng.nextFloat() * 2f - 1f) * 0.8f;
            float ey = (rng.nextFloat() * 2f - 1f) * 0.8f;
            float ez = (rng.nextFloat() * 2f - 1f) * 0.8f;
            Vec3 end = start.m_82520_(ex, ey, ez);
            branches[k] = boltPath(seed + (7919L * (k + 1L)), start, end, BRANCH_SEGMENTS, 0.18f);
        }
        return new BoltPath(main, branches);
    }

    /**
     * Both endpoints are set exactly and never moved. Only the interior nodes are displaced, and
     * the same seed always reproduces the same points.
     */
    private static float[] boltPath(long seed, Vec3 from, Vec3 to, int segments, float jitter) {
        float[] pts = new float[(segments + 1) * 3];
        setPoint(pts, 0, (float) from.f_82479_, (float) from.f_82480_, (float) from.f_82481_);
        setPoint(pts, segments, (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_);
        subdivide(pts, 0, segments, new Random(seed), jitter);
        return pts;
    }

    // Recursive midpoint displacement with the jitter shrinking at each level.
    private static void subdivide(float[] pts, int a, int b, Random rng, float amp) {
        // Stops once the two indices are adjacent. For 16 segments the spans go 16, 8, 4, 2, so
        // there are four levels of midpoints, with amplitudes such as 0.6, 0.33, 0.18 and about
        // 0.10.
        if (b - a <= 1) {
            return;
        }
        // The unsigned shift halves the sum without going negative even if the sum overflows.
        int mid = (a + b) >>> 1;
        float mx = (pts[a * 3] + pts[b * 3]) * 0.5f;
        float my = (pts[a * 3 + 1] + pts[b * 3 + 1]) * 0.5f;
        float mz = (pts[a * 3 + 2] + pts[b * 3 + 2]) * 0.5f;
        float ox = (rng.nextFloat() * 2f - 1f) * amp;
        float oy = (rng.nextFloat() * 2f - 1f) * amp;
        float oz = (rng.nextFloat() * 2f - 1f) * amp;
        setPoint(pts, mid, mx + ox, my + oy, mz + oz);
        subdivide(pts, a, mid, rng, amp * 0.55f);
        subdivide(pts, mid, b, rng, amp * 0.55f);
    }

    private static void setPoint(float[] pts, int index, float x, float y, float z) {
        pts[index * 3] = x;
        pts[index * 3 + 1] = y;
        pts[index * 3 + 2] = z;
    }

    // Deterministic 64-bit mix of the seed, mapped to an alpha in [0.55, 1.0].
    private static float flicker(long seed) {
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return 0.55f + 0.45f * (((h & 0xFFFFL) / 65535.0f));
    }

    /**
     * Needs at least two points, and returns when there are fewer. Each layer draws every segment
     * once, so a 16-segment bolt emits 48 quads. Branch beams, which have endpointFlare false, are
     * drawn at 60% width.
     */
    private static void emitRibbon(BufferBuilder buffer, Matrix4f matrix, Beam beam, float lookX, float lookY, float lookZ,
            long gameTime) {
        int segments = beam.points.length / 3 - 1;
        if (segments <= 0) {
            return;
        }
        float phase = (float) (gameTime * 0.35) + (float) (beam.seed & 0xFF) * 0.01f;
        float uvPhase = (float) (gameTime * 0.12);
        int outer = beam.laser ? LASER_OUTER : BOLT_OUTER;
        int core = beam.laser ? LASER_CORE : BOLT_CORE;
        float widthScale = beam.endpointFlare ? 1.0f : 0.60f;

        for (int layer = 0; layer < LAYER_HALF_WIDTH.length; layer++) {
            float halfWidth = LAYER_HALF_WIDTH[layer] * widthScale;
            float baseAlpha = LAYER_ALPHA[layer] * beam.alpha;
            // Layer 1 lightens the outer colour by 35%. For example, 0xFF7A2A becomes (255, 168,
            // 116).
            int color = layer == 2 ? core : (layer == 1 ? brighten(outer, 0.35f) : outer);
            float r = red(color);
            float g = green(color);
            float b = blue(color);
            for (int i = 0; i < segments; i++) {
                // Lasers pulse along their length, with a multiplier between 0.64 and 1.0 whose
                // phase shifts by 0.55 per segment. Bolts get no pulse.
                float pulse = beam.laser ? 0.82f + 0.18f * Mth.m_14031_(phase + i * 0.55f) : 1.0f;
                float alpha = baseAlpha * pulse;
                // shift lies in [0, 1), so v0 lies in [0.10, 0.40) and v1 in [0.70, 1.00). This
                // scrolls the texture band over time.
                float shift = frac(uvPhase + i * 0.07f);
                float v0 = 0.10f + 0.30f * shift;
                float v1 = v0 + 0.60f;
                segUV(buffer, matrix, beam.points, i, halfWidth, lookX, lookY, lookZ, v0, v1, r, g, b, alpha);
            }
        }
    }

    // Emits one camera-facing quad spanning a single path segment.
    private static void segUV(BufferBuilder buffer, Matrix4f matrix, float[] pts, int index, float halfWidth, float lookX,
            float lookY, float lookZ, float v0, float v1, float r, float g, float b, float alpha) {
        // Reads point index and point index + 1, so index must be less than the number of points
        // minus one. Segments shorter than 0.0001 are skipped.
        int a = index * 3;
        float ax = pts[a];
        float ay = pts[a + 1];
        float az = pts[a + 2];
        float bx = pts[a + 3];
        float by = pts[a + 4];
        float bz = pts[a + 5];
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001f) {
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        // The side vector is the cross product of the segment direction and the look vector. When
        // the segment points along the view, the cross product vanishes and (0, 1, 0) is used
        // instead.
        float sx = dy * lookZ - dz * lookY;
        float sy = dz * lookX - dx * lookZ;
        float sz = dx * lookY - dy * lookX;
        float slen = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        if (slen < 0.0001f) {
            sx = 0f;
            sy = 1f;
            sz = 0f;
        } else {
            sx /= slen;
            sy /= slen;
            sz /= slen;
        }
        sx *= halfWidth;
        sy *= halfWidth;
        sz *= halfWidth;
        // h is half the segment vector, so a + h is the midpoint. The midpoint, the side vector
        // scaled by halfWidth and h are passed as centre and two axes, with u from 0 to 1 and v
        // from v0 to v1.
        float hx = (bx - ax) * 0.5f;
        float hy = (by - ay) * 0.5f;
        float hz = (bz - az) * 0.5f;
        FxSprites.quadUV(buffer, matrix,
                ax + hx, ay + hy, az + hz,
                sx, sy, sz,
                hx, hy, hz,
                0f, v0, 1f, v1,
                r, g, b, alpha);
    }

    private static void emitFlares(BufferBuilder buffer, Matrix4f matrix, Beam beam, float rx, float ry, float rz, float ux,
            float uy, float uz) {
        // Only main beams have flares. Branch beams carry endpointFlare false and a radius of 0,
        // so both checks skip them.
        if (!beam.endpointFlare || beam.flareRadius <= 0f) {
            return;
        }
        int glow = beam.laser ? LASER_CORE : BOLT_CORE;
        float r = red(glow);
        float g = green(glow);
        float b = blue(glow);
        // Masking the seed gives each beam its own start angle. The start flare is 75% size and
        // 85% alpha and spins opposite to the end flare.
        float rot = (float) (clientTick * 0.08) + (float) (beam.seed & 0x7F) * 0.02f;
        flare(buffer, matrix, beam.from, beam.flareRadius * 0.75f, rot, rx, ry, rz, ux, uy, uz, r, g, b, beam.alpha * 0.85f);
        flare(buffer, matrix, beam.to, beam.flareRadius, -rot, rx, ry, rz, ux, uy, uz, r, g, b, beam.alpha);
    }

    private static void flare(BufferBuilder buffer, Matrix4f matrix, Vec3 pos, float radius, float rot, float rx, float ry,
            float rz, float ux, float uy, float uz, float r, float g, float b, float alpha) {
        // Rotates the right and up basis by rot inside the view plane. Both axes passed on have
        // length radius.
        float c = Mth.m_14089_(rot) * radius;
        float s = Mth.m_14031_(rot) * radius;
        FxSprites.quad(buffer, matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_,
                rx * c + ux * s, ry * c + uy * s, rz * c + uz * s,
                -rx * s + ux * c, -ry * s + uy * c, -rz * s + uz * c,
                r, g, b, alpha);
    }

    private static float frac(float value) {
        // Uses floor, so negative inputs also map into [0, 1).
        return value - (float) Math.floor(value);
    }

    /**
     * Moves each channel the given fraction of the way toward 255, and the int cast truncates. An
     * amount of 0 returns the colour unchanged, and 1 gives white.
     */
    private static int brighten(int color, float amount) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = (int) (r + (255 - r) * amount);
        g = (int) (g + (255 - g) * amount);
        b = (int) (b + (255 - b) * amount);
        return (r << 16) | (g << 8) | b;
    }

    private static float red(int color) {
        return ((color >> 16) & 0xFF) / 255.0f;
    }

    private static float green(int color) {
        return ((color >> 8) & 0xFF) / 255.0f;
    }

    private static float blue(int color) {
        return (color & 0xFF) / 255.0f;
    }

    /**
     * Holds the main path together with its one or two branch paths. Each array is a flat list of
     * x, y, z triples.
     */
    private static final class BoltPath {
        private final float[] main;
        private final float[][] branches;

        private BoltPath(float[] main, float[][] branches) {
            this.main = main;
            this.branches = branches;
        }
    }

    /**
     * Holds one drawable path plus the data needed for its flares. from and to are the current
     * start and end points, while points may come from a cached bolt.
     */
    private static final class Beam {
        private final float[] points;
        private final boolean laser;
        private final long seed;
        private final float alpha;
        private final boolean endpointFlare;
        private final Vec3 from;
        private final Vec3 to;
        private final float flareRadius;

        private Beam(float[] points, boolean laser, long seed, float alpha, boolean endpointFlare, Vec3 from, Vec3 to,
                float flareRadius) {
            this.points = points;
            this.laser = laser;
            this.seed = seed;
            this.alpha = alpha;
            this.endpointFlare = endpointFlare;
            this.from = from;
            this.to = to;
            this.flareRadius = flareRadius;
        }
    }
}
