/*
 * Simulates and draws pooled smoke puffs for every active breath snapshot. Each frame, update
 * turns each snapshot into a cached PathRef for its caster, spawns puffs at a fixed rate and steps
 * every live puff through three modes: riding the beam polyline with a swirl, sliding out along a
 * splash branch, then rising and cooling. fillBuffer reads the same static pool afterwards and
 * emits camera-facing quads, with heat, smoke and alpha packed into the vertex colour. All state
 * is static and shared, so both calls act on one pool and one set of caches.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Eschaton breath as hot smoke puffs.
 *
 * <p>Puffs advect along each breath's polyline, then curve across the splash
 * plane along the snapshot's branches before rising and fading.
 */
public final class EschatonBreathPuffs {

    /**
     * Fixed pool size, which caps how many puffs can be live at once across all casters.
     */
    private static final int MAX_PUFFS = 1800;
    /** Puffs spawned per second for each active breath. */
    private static final float SPAWN_PER_SECOND = 210f;
    /** Puff speed along the beam: minimum plus a random share of the variance. */
    private static final float JET_SPEED_MIN = 24f;
    private static final float JET_SPEED_VAR = 10f;

    /**
     * Filled once in the static block, so spawning reuses these objects instead of allocating.
     */
    private static final Puff[] POOL = new Puff[MAX_PUFFS];
    /**
     * Next pool slot to hand out, wrapping modulo MAX_PUFFS.
     */
    private static int cursor;
    /**
     * Timestamp of the previous update; -1 marks that no update has run yet.
     */
    private static long lastNanos = -1L;
    private static final Random RANDOM = new Random();

    /** Fractional spawn accumulators keyed by caster id. */
    private static final Map<Integer, Float> spawnAcc = new HashMap<>();
    /**
     * PathRef built from each caster's latest snapshot, reused while the snapshot object stays the
     * same.
     */
    private static final Map<Integer, PathRef> pathCache = new HashMap<>();
    /**
     * Snapshot each cached PathRef was built from, compared by reference to detect a new snapshot.
     */
    private static final Map<Integer, EschatonBreathSync.Snapshot> pathSnapshot = new HashMap<>();

    /** Pre-allocated scratch arrays so pointAt()/dirAt() callers don't allocate per call. */
    private static final double[] SCRATCH_POS = new double[3];
    private static final double[] SCRATCH_DIR = new double[3];
    /**
     * Used only inside step, where SCRATCH_POS and SCRATCH_DIR also hold mode 0 results, so no two
     * uses overlap.
     */
    private static final double[] SCRATCH_TMP = new double[3];

    /** Alive count maintained by {@link #update} so {@link #hasAny()} is O(1). */
    private static int aliveCount;

    static {
        for (int i = 0; i < MAX_PUFFS; i++) POOL[i] = new Puff();
    }

    private EschatonBreathPuffs() {
    }

    /**
     * Immutable geometry for one snapshot: the beam polyline, the impact point and normal, and the
     * splash branches with a tangent frame.
     */
    private static final class PathRef {
        /**
         * Beam polyline as parallel coordinate arrays with the start point at
         * origin followed by origin + each trunk relative. Cumulative distances
         * from the start are precomputed so advection interpolates by plain
         * array lookups.
         */
        final double[] px;
        final double[] py;
        final double[] pz;
        final double[] cum;
        final double total;
        /**
         * Unit direction of the last segment, or +Z when that segment has zero length.
         */
        final double endDirX;
        final double endDirY;
        final double endDirZ;
        /**
         * Impact point, which is the final polyline vertex.
         */
        final double impactX;
        final double impactY;
        final double impactZ;
        /**
         * Unit impact normal, or +Y when the snapshot has no usable normal.
         */
        final double normalX;
        final double normalY;
        final double normalZ;
        /**
         * False when the hit normal is near zero; keepOffImpactPlane then does nothing.
         */
        final boolean hasImpact;
        /**
         * Snapshot size scale, with zero or negative values replaced by 1.
         */
        final float sizeScale;
        /**
         * Unit directions from the impact point to each branch end, keeping only branches at least
         * 0.3 long; branchLen holds the matching lengths.
         */
        final double[][] branchDir;
        final double[] branchLen;
        /**
         * basis1 and basis2 are unit vectors perpendicular to the normal and to each other, and
         * span the plane used for branch jitter.
         */
        final double[] basis1;
        final double[] basis2;

        /**
         * Copies the snapshot into flat arrays, so later per-frame lookups do no allocation.
         */
        PathRef(EschatonBreathSync.Snapshot snapshot) {
            List<Vec3> trunk = snapshot.trunk();
            Vec3 origin = snapshot.origin();
            // One vertex for the origin plus one per trunk offset; an empty trunk gives a single
            // point and a total of 0.
            int n = trunk.size() + 1;
            px = new double[n];
            py = new double[n];
            pz = new double[n];
            cum = new double[n];
            px[0] = origin.x;
            py[0] = origin.y;
            pz[0] = origin.z;
            cum[0] = 0.0;
            for (int i = 1; i < n; i++) {
                Vec3 t = trunk.get(i - 1);
                px[i] = origin.x + t.x;
                py[i] = origin.y + t.y;
                pz[i] = origin.z + t.z;
                double dx = px[i] - px[i - 1];
                double dy = py[i] - py[i - 1];
                double dz = pz[i] - pz[i - 1];
                // Running arc length; for example, segment lengths 5 and 7 give cum = [0, 5, 12].
                cum[i] = cum[i - 1] + Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            total = cum[n - 1];
            impactX = px[n - 1];
            impactY = py[n - 1];
            impactZ = pz[n - 1];
            // Math.max keeps the index valid when n is 1; that case gives a zero-length end
            // segment and the +Z fallback.
            double edx = px[n - 1] - px[Math.max(0, n - 2)];
            double edy = py[n - 1] - py[Math.max(0, n - 2)];
            double edz = pz[n - 1] - pz[Math.max(0, n - 2)];
            double el = Math.sqrt(edx * edx + edy * edy + edz * edz);
            if (el < 1.0e-6) {
                endDirX = 0.0;
                endDirY = 0.0;
                endDirZ = 1.0;
            } else {
                endDirX = edx / el;
                endDirY = edy / el;
                endDirZ = edz / el;
            }
            Vec3 normal = snapshot.hitNormal();
            hasImpact = normal.lengthSqr() > 1.0e-6;
            // hasImpact is taken before the normal is replaced, so the +Y default never counts as
            // a real impact.
            sizeScale = snapshot.sizeScale() <= 0f ? 1f : snapshot.sizeScale();
            if (!hasImpact) normal = new Vec3(0.0, 1.0, 0.0);
            normal = normal.normalize();
            normalX = normal.x;
            normalY = normal.y;
            normalZ = normal.z;
            /*
              Precompute the splash frame once per breath: the branch
              directions relative to the impact point (with their lengths),
              the impact normal, and an orthonormal basis in the tangent plane
              for endpoint jitter.
             */
            List<Vec3> branches = snapshot.branches();
            // Branch points are measured relative to the last trunk offset, which places them in
            // origin-relative coordinates around the impact.
            Vec3 impactRel = trunk.isEmpty() ? Vec3.ZERO : trunk.get(trunk.size() - 1);
            int bc = 0;
            double[][] dirs = new double[branches.size()][];
            double[] lens = new double[branches.size()];
            for (Vec3 b : branches) {
                Vec3 rel = b.subtract(impactRel);
                double len = rel.length();
                // Branches shorter than 0.3 are dropped, so later division by len stays well away
                // from zero.
                if (len < 0.3) continue;
                dirs[bc] = new double[]{rel.x / len, rel.y / len, rel.z / len};
                lens[bc] = len;
                bc++;
            }
            branchDir = new double[bc][];
            branchLen = new double[bc];
            // Trims the arrays to the bc branches that were kept.
            System.arraycopy(dirs, 0, branchDir, 0, bc);
            System.arraycopy(lens, 0, branchLen, 0, bc);
            // The reference axis is X when the normal is nearly vertical and Y otherwise, so its
            // cross product with the normal never comes near zero.
            double rx = Math.abs(normalY) > 0.94 ? 1.0 : 0.0;
            double ry = Math.abs(normalY) > 0.94 ? 0.0 : 1.0;
            double b1x = normalY * 0.0 - normalZ * ry;
            double b1y = normalZ * rx - normalX * 0.0;
            double b1z = normalX * ry - normalY * rx;
            double b1l = Math.sqrt(b1x * b1x + b1y * b1y + b1z * b1z);
            basis1 = new double[]{b1x / b1l, b1y / b1l, b1z / b1l};
            // normal × basis1 completes a right-handed frame; both inputs are unit and
            // perpendicular, so no normalisation is needed.
            basis2 = new double[]{
                    normalY * basis1[2] - normalZ * basis1[1],
                    normalZ * basis1[0] - normalX * basis1[2],
                    normalX * basis1[1] - normalY * basis1[0]
            };
        }

        /**
         * Returns 0 when no branch survived, which leaves puff lifetimes set by the beam alone.
         */
        double maxBranchLen() {
            double max = 0.0;
            for (double len : branchLen) max = Math.max(max, len);
            return max;
        }

        /**
         * Writes into out instead of returning a new vector, so callers pass scratch arrays.
         */
        void pointAt(double d, double[] out) {
            if (d <= 0.0) {
                out[0] = px[0];
                out[1] = py[0];
                out[2] = pz[0];
                return;
            }
            // Linear search for the first vertex whose cumulative distance reaches d. With cum =
            // [0, 5, 12] and d = 8, i = 2 and f = 3/7, about 0.43 of the way along the second
            // segment.
            for (int i = 1; i < cum.length; i++) {
                if (d <= cum[i]) {
                    double span = Math.max(cum[i] - cum[i - 1], 1.0e-6);
                    double f = (d - cum[i - 1]) / span;
                    out[0] = px[i - 1] + (px[i] - px[i - 1]) * f;
                    out[1] = py[i - 1] + (py[i] - py[i - 1]) * f;
                    out[2] = pz[i - 1] + (pz[i] - pz[i - 1]) * f;
                    return;
                }
            }
            // Distances past the end clamp to the impact point.
            out[0] = px[cum.length - 1];
            out[1] = py[cum.length - 1];
            out[2] = pz[cum.length - 1];
        }

        /**
         * Returns the unit direction of the segment that contains d; d at or below 0 falls into
         * the first segment.
         */
        void dirAt(double d, double[] out) {
            // With a single vertex the loop never runs, and the result is the end direction.
            for (int i = 1; i < cum.length; i++) {
                if (d <= cum[i]) {
                    double dx = px[i] - px[i - 1];
                    double dy = py[i] - py[i - 1];
                    double dz = pz[i] - pz[i - 1];
                    double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (l < 1.0e-6) {
                        out[0] = endDirX;
                        out[1] = endDirY;
                        out[2] = endDirZ;
                    } else {
                        out[0] = dx / l;
                        out[1] = dy / l;
                        out[2] = dz / l;
                    }
                    return;
                }
            }
            // Distances past the total use the end direction.
            out[0] = endDirX;
            out[1] = endDirY;
            out[2] = endDirZ;
        }
    }

    /**
     * One pooled particle; alive tells whether the slot is in use, and every other field is reset
     * by spawn.
     */
    private static final class Puff {
        boolean alive;
        PathRef path;
        int mode; // 0 beam, 1 splash, 2 rise
        double x, y, z;
        double vx, vy, vz;
        /**
         * Distance travelled along the beam in mode 0, starting at 0.15.
         */
        float dist;
        /**
         * Beam speed, between 24 and 34 units per second.
         */
        float speed;
        float age;
        float life;
        float seed;
        float spin;
        float phase;
        /**
         * Swirl angular speed in radians per second, in [-2.5, 2.5).
         */
        float swirlRate;
        /**
         * Square root of a uniform value, so swirl offsets spread evenly over the beam's
         * cross-section disk instead of bunching at its centre.
         */
        float lateralScale;
        /** 1 = white-hot … 0 = cool dark smoke. */
        float heat;
        /**
         * Heat at the start of the splash; mode 1 scales it down as the puff moves along the
         * branch.
         */
        float splashHeat;
        float smoke;
        float alpha;
        float size;
        /**
         * Jittered unit direction chosen at the impact; branchLen is the puff's own distance along
         * it.
         */
        double branchX;
        double branchY;
        double branchZ;
        float branchLen;
        /**
         * Path length covered in mode 1; mode 2 begins once it reaches branchLen.
         */
        float splashDist;
    }

    /**
     * Call once per frame with the snapshots that are currently active; casters that are absent
     * lose their caches and spawn remainders.
     */
    public static void update(Collection<EschatonBreathSync.Snapshot> active) {
        long now = System.nanoTime();
        // The first call gets dt = 0, so it spawns nothing and moves nothing.
        if (lastNanos < 0) lastNanos = now;
        // dt is capped at 0.1 s, so a long stall cannot cause a burst of spawns or a large
        // simulation jump.
        float dt = Math.min((now - lastNanos) / 1.0e9f, 0.1f);
        lastNanos = now;

        for (EschatonBreathSync.Snapshot snapshot : active) {
            PathRef path = pathCache.get(snapshot.casterId());
            // A new snapshot object, even one with the same contents, causes a rebuild because the
            // comparison is by reference.
            if (path == null || pathSnapshot.get(snapshot.casterId()) != snapshot) {
                path = new PathRef(snapshot);
                pathCache.put(snapshot.casterId(), path);
                pathSnapshot.put(snapshot.casterId(), snapshot);
            }
            // Paths shorter than 1 stay cached but spawn nothing, and their accumulator is not
            // advanced.
            if (path.total < 1.0) continue;
            // Fractional spawn count carried over. At 60 fps, 210 × 1/60 = 3.5, so 3 puffs spawn
            // and 0.5 carries into the next frame.
            float acc = spawnAcc.merge(snapshot.casterId(), SPAWN_PER_SECOND * dt, Float::sum);
            int count = (int) acc;
            spawnAcc.put(snapshot.casterId(), acc - count);
            for (int i = 0; i < count; i++) spawn(path);
        }
        // Drops state for casters missing from active; each check scans the whole collection.
        spawnAcc.keySet().removeIf(id -> !isActive(active, id));
        pathCache.keySet().removeIf(id -> !isActive(active, id));
        pathSnapshot.keySet().removeIf(id -> !isActive(active, id));

        int alive = 0;
        // Walks the entire pool; step can kill a puff, so aliveCount counts only the survivors.
        for (Puff puff : POOL) {
            if (!puff.alive) continue;
            step(puff, dt);
            if (puff.alive) alive++;
        }
        aliveCount = alive;
    }

    /** True while any breath puff is alive. */
    public static boolean hasAny() {
        return aliveCount > 0;
    }

    private static boolean isActive(Collection<EschatonBreathSync.Snapshot> active, int casterId) {
        for (EschatonBreathSync.Snapshot snapshot : active) if (snapshot.casterId() == casterId) return true;
        return false;
    }

    /**
     * Claims the next ring slot and starts a mode 0 puff at the beam mouth.
     */
    private static void spawn(PathRef path) {
        Puff puff = POOL[cursor];
        // The ring overwrites the slot spawned longest ago even if it is still alive, so beyond
        // 1800 puffs the newest replace the oldest.
        cursor = (cursor + 1) % MAX_PUFFS;
        puff.alive = true;
        puff.path = path;
        puff.mode = 0;
        puff.dist = 0.15f;
        puff.speed = JET_SPEED_MIN + RANDOM.nextFloat() * JET_SPEED_VAR;
        puff.age = 0f;
        // Enough time to cross the beam and about 2.6 of the longest branch, plus 0.45–0.95 s. For
        // total 30, max branch 5 and speed 30: 43/30 ≈ 1.43, giving 1.88 to 2.38 s.
        puff.life = (float) ((path.total + path.maxBranchLen() * 2.6) / puff.speed + 0.45 + RANDOM.nextDouble() * 0.5);
        puff.seed = RANDOM.nextFloat();
        puff.spin = RANDOM.nextFloat();
        puff.phase = RANDOM.nextFloat() * 6.2832f;
        puff.swirlRate = (RANDOM.nextFloat() - 0.5f) * 5.0f;
        puff.lateralScale = (float) Math.sqrt(RANDOM.nextFloat());
        puff.heat = 1f;
        puff.splashHeat = 0.4f;
        puff.smoke = 0f;
        puff.alpha = 0f;
        puff.size = 0.55f;
        puff.splashDist = 0f;

        // Offset along the launch direction so puffs do not start inside the
        // mouth volume.
        path.pointAt(0.0, SCRATCH_POS);
        path.dirAt(0.0, SCRATCH_DIR);
        // Starts 0.6 along the launch direction with ±0.2 jitter per axis; the first mode 0 step
        // then replaces this with the swirl position.
        puff.x = SCRATCH_POS[0] + SCRATCH_DIR[0] * 0.60 + (RANDOM.nextDouble() - 0.5) * 0.4;
        puff.y = SCRATCH_POS[1] + SCRATCH_DIR[1] * 0.60 + (RANDOM.nextDouble() - 0.5) * 0.4;
        puff.z = SCRATCH_POS[2] + SCRATCH_DIR[2] * 0.60 + (RANDOM.nextDouble() - 0.5) * 0.4;
        puff.vx = SCRATCH_DIR[0] * puff.speed;
        puff.vy = SCRATCH_DIR[1] * puff.speed;
        puff.vz = SCRATCH_DIR[2] * puff.speed;
    }

    /**
     * Advances one puff by dt, then derives its heat, size, smoke and alpha from its mode, and
     * finally pushes it off the impact plane.
     */
    private static void step(Puff puff, float dt) {
        puff.age += dt;
        // Age at or past life frees the slot before any motion happens.
        if (puff.age >= puff.life) {
            puff.alive = false;
            return;
        }

        double[] tmp = SCRATCH_TMP;
        if (puff.mode == 0) {
            puff.dist += puff.speed * dt;
            // On reaching the end, the velocity is set along the last segment, and the puff leaves
            // the beam without moving this step.
            if (puff.dist >= (float) puff.path.total) {
                puff.path.dirAt(puff.path.total, tmp);
                puff.vx = tmp[0] * puff.speed;
                puff.vy = tmp[1] * puff.speed;
                puff.vz = tmp[2] * puff.speed;
                if (puff.path.branchDir.length > 0) {
                    int bi = RANDOM.nextInt(puff.path.branchDir.length);
                    double[] bd = puff.path.branchDir[bi];
                    // Jitter of ±0.45 along each tangent axis spreads puffs into a fan around the
                    // chosen branch.
                    double j1 = (RANDOM.nextDouble() - 0.5) * 0.9;
                    double j2 = (RANDOM.nextDouble() - 0.5) * 0.9;
                    double dx = bd[0] + puff.path.basis1[0] * j1 + puff.path.basis2[0] * j2;
                    double dy = bd[1] + puff.path.basis1[1] * j1 + puff.path.basis2[1] * j2;
                    double dz = bd[2] + puff.path.basis1[2] * j1 + puff.path.basis2[2] * j2;
                    double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    puff.branchX = dx / dl;
                    puff.branchY = dy / dl;
                    puff.branchZ = dz / dl;
                    // 28% of puffs take a short branch share of 4–18%; the rest travel 55–100% of
                    // the branch length.
                    if (RANDOM.nextFloat() < 0.28f) {
                        puff.branchLen = (float) (puff.path.branchLen[bi] * (0.04 + RANDOM.nextDouble() * 0.14));
                    } else {
                        puff.branchLen = (float) (puff.path.branchLen[bi] * (0.55 + RANDOM.nextDouble() * 0.45));
                    }
                    puff.splashDist = 0f;
                    puff.splashHeat = 0.85f + 0.15f * RANDOM.nextFloat();
                    puff.mode = 1;
                } else {
                    puff.mode = 2;
                    // No branches to splash along: slow down and rise.
                    puff.vx *= 0.3;
                    puff.vy *= 0.3;
                    puff.vz *= 0.3;
                }
            } else {
                double[] base = SCRATCH_POS;
                double[] dir = SCRATCH_DIR;
                puff.path.pointAt(puff.dist, base);
                puff.path.dirAt(puff.dist, dir);
                // Horizontal perpendicular (−dz, 0, dx); for a nearly vertical beam it is too
                // short, so +X is used instead.
                double b1x = -dir[2];
                double b1y = 0.0;
                double b1z = dir[0];
                double b1l = Math.sqrt(b1x * b1x + b1z * b1z);
                if (b1l < 1.0e-4) {
                    b1x = 1.0;
                    b1z = 0.0;
                    b1l = 1.0;
                }
                b1x /= b1l;
                b1z /= b1l;
                // b2 = dir × b1 completes the frame around the beam direction for the circular
                // offset.
                double b2x = dir[1] * b1z - dir[2] * b1y;
                double b2y = dir[2] * b1x - dir[0] * b1z;
                double b2z = dir[0] * b1y - dir[1] * b1x;
                // The angle advances with age, so each puff circles the beam axis at its own rate
                // and starting phase.
                float ang = puff.phase + puff.age * puff.swirlRate;
                // Beam radius at this distance, scaled by 0.55, by the puff's lateral share and by
                // the breath size.
                double radius = EschatonBreathProfile.radiusAt(puff.dist) * 0.55
                        * puff.lateralScale * puff.path.sizeScale;
                double cos = Math.cos(ang) * radius;
                double sin = Math.sin(ang) * radius;
                double ox = b1x * cos + b2x * sin;
                // The vertical offset is flattened to 82%.
                double oy = (b1y * cos + b2y * sin) * 0.82;
                double oz = b1z * cos + b2z * sin;
                puff.x = base[0] + ox;
                puff.y = base[1] + oy;
                puff.z = base[2] + oz;
            }
        } else if (puff.mode == 1) {
            // Current speed; zero means velocity has no direction yet, so the velocity is set
            // straight along the branch.
            double cur = Math.sqrt(puff.vx * puff.vx + puff.vy * puff.vy + puff.vz * puff.vz);
            double remain = Math.max(1.0 - puff.splashDist / Math.max(puff.branchLen, 0.1f), 0.0);
            double outreach = Math.min(puff.branchLen / 4.0f, 1.0f);
            // Target speed eases from full at the branch start to 72% at its end, and short
            // branches are slowed by outreach. For speed 30, branchLen 2 and remain 1: 30 × 0.55 ×
            // 0.5 + 1.5 = 9.75.
            double desired = puff.speed * 0.55 * outreach * (0.72 + 0.28 * remain) + 1.5;
            if (cur < 1.0e-4) {
                puff.vx = puff.branchX * desired;
                puff.vy = puff.branchY * desired;
                puff.vz = puff.branchZ * desired;
            } else {
                // Exponential blend toward the branch direction that does not depend on frame
                // rate; at dt = 1/60, steer ≈ 0.072.
                double steer = 1.0 - Math.exp(-4.5 * dt);
                double tx = puff.vx / cur + (puff.branchX - puff.vx / cur) * steer;
                double ty = puff.vy / cur + (puff.branchY - puff.vy / cur) * steer;
                double tz = puff.vz / cur + (puff.branchZ - puff.vz / cur) * steer;
                double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
                if (tl > 1.0e-6) {
                    puff.vx = tx / tl * desired;
                    puff.vy = ty / tl * desired;
                    puff.vz = tz / tl * desired;
                }
            }
            // Past 65% of the branch, acceleration along the impact normal lifts the puff off the
            // surface.
            if (puff.splashDist > puff.branchLen * 0.65f) {
                puff.vx += puff.path.normalX * 10.0 * dt;
                puff.vy += puff.path.normalY * 10.0 * dt;
                puff.vz += puff.path.normalZ * 10.0 * dt;
            }
            // Track the distance travelled along the splash branch.
            double stepLen = Math.sqrt(puff.vx * puff.vx + puff.vy * puff.vy + puff.vz * puff.vz) * dt;
            puff.x += puff.vx * dt;
            puff.y += puff.vy * dt;
            puff.z += puff.vz * dt;
            puff.splashDist = (float) (puff.splashDist + stepLen);
            // The switch to rising takes effect on the next step.
            if (puff.splashDist >= puff.branchLen) puff.mode = 2;
        } else {
            // Horizontal motion decays as exp(−2t) while a constant 2.6/s² buoyancy acts on world
            // Y, whatever the impact normal is.
            double damp = Math.exp(-2.0 * dt);
            puff.vx *= damp;
            puff.vz *= damp;
            puff.vy = puff.vy * damp + 2.6 * dt;
            puff.x += puff.vx * dt;
            puff.y += puff.vy * dt;
            puff.z += puff.vz * dt;
        }

        if (puff.mode == 0) {
            // Heat falls linearly from 1 at the mouth to 0.28 at the impact.
            float pathT = (float) Math.min(puff.dist / Math.max(puff.path.total, 1.0e-6), 1.0);
            puff.heat = 1f - 0.72f * pathT;
            puff.size = (float) (EschatonBreathProfile.radiusAt(puff.dist) * 0.30 * puff.path.sizeScale);
        } else if (puff.mode == 1) {
            // The sheet size comes from the beam's full length and grows from 45% to 90% as the
            // puff moves along the branch.
            float sheet = (float) (EschatonBreathProfile.wallJetRadius(puff.path.total) * puff.path.sizeScale);
            float tail = clamp01(puff.splashDist / Math.max(puff.branchLen, 0.1f));
            puff.size = sheet * (0.45f + 0.45f * tail);
            puff.heat = (float) Math.max(puff.splashHeat * (1.0 - 0.45 * tail), 0.0);
        } else {
            // Rising puffs lose 1.5 heat per second and grow 2.2 per second.
            puff.heat = Math.max(puff.heat - 1.5f * dt, 0.0f);
            puff.size += 2.2f * dt;
        }
        if (puff.heat < 0f) puff.heat = 0f;

        // Heat → cool smoke; rise puffs darken hardest.
        float smokeBase = clamp01((0.62f - puff.heat) / 0.44f);
        // Puffs with a larger lateral share and rising puffs come out darker, and the total is
        // capped at 1.
        puff.smoke = smokeBase * (0.5f + 0.5f * puff.lateralScale)
                + (puff.mode == 2 ? 0.3f * smokeBase : 0f);
        if (puff.smoke > 1f) puff.smoke = 1f;

        // Fades in over 0.07 s, then fades out linearly over the last 45% of life. For life 2 s,
        // fade-out starts at 1.1 s and alpha is 0.5 at 1.55 s.
        float fadeIn = Math.min(puff.age / 0.07f, 1f);
        float fadeOut = 1f - clamp01((puff.age - puff.life * 0.55f) / (puff.life * 0.45f));
        puff.alpha = fadeIn * fadeOut;
        keepOffImpactPlane(puff);
    }

    /**
     * Keeps puffs from sinking through the surface the breath hits.
     */
    private static void keepOffImpactPlane(Puff puff) {
        PathRef path = puff.path;
        if (!path.hasImpact) return;
        // Beam puffs are checked only within 6 units of the impact; splash and rise puffs are
        // always checked.
        boolean nearImpact = puff.mode != 0 || puff.dist > path.total - 6.0;
        if (!nearImpact) return;

        // Signed distance from the impact plane, positive on the side the normal points to.
        double sd = (puff.x - path.impactX) * path.normalX
                + (puff.y - path.impactY) * path.normalY
                + (puff.z - path.impactZ) * path.normalZ;
        // Keep the puff centre at least 0.9 × its size in front of the impact
        // plane, and drop any velocity heading into it.
        double need = puff.size * 0.90;
        if (sd >= need) return;
        double push = need - sd;
        puff.x += path.normalX * push;
        puff.y += path.normalY * push;
        puff.z += path.normalZ * push;
        // Only the velocity component into the plane is removed; motion along the plane is kept.
        double vn = puff.vx * path.normalX + puff.vy * path.normalY + puff.vz * path.normalZ;
        if (vn < 0.0) {
            puff.vx -= path.normalX * vn;
            puff.vy -= path.normalY * vn;
            puff.vz -= path.normalZ * vn;
        }
    }

    /**
     * NaN fails both comparisons and passes through unchanged.
     */
    private static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    /**
     * Pack camera-facing quads into {@code buffer}. Returns the number of
     * quads emitted (4 vertices each).
     */
    public static int fillBuffer(
            BufferBuilder buffer,
            Vec3 camera,
            Vector3f left,
            Vector3f up,
            float sizeScale,
            int subsample,
            float nearCullScale
    ) {
        // Writes 4 vertices per visible puff into buffer and returns the count of puffs written.
        int quads = 0;
        // The right vector is the negated left, so corner sx = +1 lies to the camera's right.
        float rx = -left.x();
        float ry = -left.y();
        float rz = -left.z();
        float ux = up.x();
        float uy = up.y();
        float uz = up.z();
        // With subsample 3, only slots 0, 3, 6 … are drawn, which thins the cloud at a fixed pool
        // stride.
        int step = Math.max(subsample, 1);
        for (int i = 0; i < POOL.length; i++) {
            // Puffs that are dead or whose alpha is at most 0.004 produce no quad.
            if (step > 1 && (i % step) != 0) continue;
            Puff puff = POOL[i];
            if (!puff.alive || puff.alpha <= 0.004f) continue;

            float half = puff.size * sizeScale;
            float cx = (float) (puff.x - camera.x);
            float cy = (float) (puff.y - camera.y);
            float cz = (float) (puff.z - camera.z);
            // Skips puffs whose centre is closer to the camera than half × nearCullScale; a value
            // of 0 or less turns the cull off.
            if (nearCullScale > 0f) {
                float cull = half * nearCullScale;
                if (cx * cx + cy * cy + cz * cz < cull * cull) continue;
            }
            // The red channel carries heat, green carries smoke, blue carries alpha, and the
            // vertex alpha is always 255.
            int heat = (int) (clamp01(puff.heat) * 255f);
            int smoke = (int) (clamp01(puff.smoke) * 255f);
            int alpha = (int) (clamp01(puff.alpha) * 255f);
            // Seed and spin are scaled to 0–32767 for the integer UV2 channel.
            int seed = (int) (puff.seed * 32767f);
            int spin = (int) (puff.spin * 32767f);

            // Corners are written counter-clockwise in the right/up plane: (−1,−1), (1,−1), (1,1),
            // (−1,1).
            quad(buffer, cx, cy, cz, rx, ry, rz, ux, uy, uz, half, -1f, -1f, heat, smoke, alpha, seed, spin);
            quad(buffer, cx, cy, cz, rx, ry, rz, ux, uy, uz, half, 1f, -1f, heat, smoke, alpha, seed, spin);
            quad(buffer, cx, cy, cz, rx, ry, rz, ux, uy, uz, half, 1f, 1f, heat, smoke, alpha, seed, spin);
            quad(buffer, cx, cy, cz, rx, ry, rz, ux, uy, uz, half, -1f, 1f, heat, smoke, alpha, seed, spin);
            quads++;
        }
        return quads;
    }

    /**
     * Writes one corner vertex, not a whole quad.
     */
    private static void quad(
            BufferBuilder buffer,
            float cx, float cy, float cz,
            float rx, float ry, float rz,
            float ux, float uy, float uz,
            float half, float sx, float sy,
            int heat, int smoke, int alpha,
            int seed, int spin
    ) {
        // The corner sits at centre + (right·sx + up·sy)·half, relative to the camera.
        float ox = (rx * sx + ux * sy) * half;
        float oy = (ry * sx + uy * sy) * half;
        float oz = (rz * sx + uz * sy) * half;
        // UV holds the corner sign in [−1, 1], so the quad's centre maps to UV (0, 0).
        buffer.addVertex(cx + ox, cy + oy, cz + oz)
                .setUv(sx, sy)
                .setColor(heat, smoke, alpha, 255)
                // UV2 carries the per-puff seed/spin.
                .setUv2(seed, spin);
    }
}
