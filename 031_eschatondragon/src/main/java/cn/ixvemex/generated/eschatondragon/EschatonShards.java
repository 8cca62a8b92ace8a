/*
 * Builds camera-relative triangle geometry for three effects: shell shards around an entity, a
 * wider domain burst of shards, and a latitude/longitude sphere of quads. Each shard's shape,
 * placement and spin come from a Random seeded the same way every frame, so the layout stays
 * stable and only the time value moves it. The shared static motionMode decides whether shell
 * shards keep fixed homes or orbit the vertical axis. Every vertex goes through vertex(), so each
 * triangle's three corners carry the colors (1,0,0), (0,1,0) and (0,0,1), while shell-sphere
 * vertices are all white. Callers choose an inflate factor, such as GLOW_INFLATE, to enlarge each
 * shard about its own centroid.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 三角形碎片几何的共享生成核心：外壳碎片、领域碎片与领域球壳。
 *
 * <p>所有顶点均为相对摄像机的坐标；每个三角形的重心坐标写入顶点颜色。</p>
 */
public final class EschatonShards {

    /**
     * Private constructor: the class is only a holder of static helpers and shared settings.
     */
    private EschatonShards() {
    }

    /**
     * One full turn in radians, used to draw random phases in [0, 2π).
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    /** 碎片的运动模式。 */
    public enum MotionMode {
        /** 碎片位置固定，只原地自转。 */
        SPIN_IN_PLACE,
        /** 碎片绕竖直轴公转，并带半径呼吸与上下浮动。 */
        SPIN_WITH_MOMENTUM
    }

    /**
     * Static and shared: emit reads it once per call, so a change affects every shell entity from
     * its next emit onward.
     */
    private static MotionMode motionMode = MotionMode.SPIN_IN_PLACE;

    public static MotionMode getMotionMode() {
        return motionMode;
    }

    public static void setMotionMode(MotionMode m) {
        // A null argument resets to SPIN_IN_PLACE, so getMotionMode never returns null.
        motionMode = m == null ? MotionMode.SPIN_IN_PLACE : m;
    }

    /** 基准三角形顶点（局部单位坐标）：上、右、左。 */
    private static final double[][] BASE_TRIANGLE = {
            { 0.00, 1.00},
            { 0.94, -0.36},
            {-0.86, -0.44},
    };

    // --- 控制点区：数量（随外壳半径增长） -----------------------------------
    /** 每格半径对应的碎片数量，结果限制在 MIN_COUNT..MAX_COUNT 之间。 */
    private static final float DENSITY_PER_BLOCK = 9f;
    /**
     * Worked clamp: radius 2 gives 18 and is raised to 28, radius 10 gives 90, and radius 15 gives
     * 135, which is capped at 110.
     */
    private static final int   MIN_COUNT         = 28;
    private static final int   MAX_COUNT         = 110;

    /** {@link MotionMode#SPIN_WITH_MOMENTUM} 下碎片公转角速度的幅度。 */
    private static final double ORBIT_SPEED_MOMENTUM = 1.2;

    /** 发光通道中每个碎片的顶点相对其质心外推的比例。 */
    public static final double GLOW_INFLATE = 1.25;

    // --- 控制点区：运动 --------------------------------------------------
    /** 碎片自转角速度的范围。 */
    private static final double TUMBLE_SPEED_MIN = 0.1;
    /**
     * The magnitude is drawn in this range with a random sign; emit applies it per tick, while
     * emitDomain applies it per second.
     */
    private static final double TUMBLE_SPEED_MAX = 0.25;

    // --- 控制点区：领域碎片 ----------------------------------------------
    /** 领域碎片数量。 */
    private static final int DOMAIN_SHARD_COUNT = 260;
    /** 领域碎片绕竖直轴公转的基准角速度（rad/s）。 */
    private static final double DOMAIN_ORBIT_OMEGA = 0.8;
    /** 领域展开所需的 tick 数。 */
    private static final double DOMAIN_BURST_TICKS = 14.0;
    /** 外圈碎片的基准高度（相对领域半径）。 */
    private static final double DOMAIN_HEIGHT_RATIO = 0.5;
    /** 半径比例达到此值的碎片属于外圈。 */
    private static final double DOMAIN_RIM_RF = 0.72;

    // --- 控制点区：领域球壳 ----------------------------------------------
    private static final int SHELL_LATITUDES = 24;
    /**
     * The full sphere is 24 × 48 = 1152 quads, or 4608 vertices per call.
     */
    private static final int SHELL_LONGITUDES = 48;

    /** 发光通道使用的边缘重心坐标宽度。 */
    public static float glowEdgeBary() {
        return 0.06666667f;
    }

    /** 外壳碎片的透明度系数：前 12 tick 淡入，第 1200 tick 前 24 tick 淡出。 */
    public static float fadeOf(EschatonShardEntity shard, float pt) {
        // The age includes the partial tick, so the fade stays smooth between ticks.
        float t = shard.tickCount + pt;
        float in = Mth.clamp(t / 12.0f, 0.0f, 1.0f);
        float out = Mth.clamp((1200.0f - t) / 24.0f, 0.0f, 1.0f);
        // Worked values: t = 6 gives in = 0.5; t = 1188 gives out = 0.5; at t ≥ 1200 the product
        // is 0, and between 12 and 1176 it is 1.
        return in * out;
    }

    /** 领域碎片的淡入系数（6 tick）。 */
    public static float domainFade(float ageTicks) {
        // An age of 3 ticks gives 0.5; negative ages clamp to 0 and ages of 6 or more clamp to 1.
        return Mth.clamp(ageTicks / 6.0f, 0.0f, 1.0f);
    }

    /** 生成外壳碎片三角形并写入缓冲区，返回三角形数量。 */
    public static int emit(EschatonShardEntity shard, Vec3 cam, float pt,
                           BufferBuilder buf, double inflate) {
        float radius = shard.getRadius();
        float t = shard.tickCount + pt;
        float fade = fadeOf(shard, pt);
        // Nearly invisible shells are culled before any work, and 0 triangles are reported.
        if (fade <= 0.004f) return 0;

        // The cast truncates before clamping, so radius 3.2 gives 28.8, which becomes 28.
        int count = Mth.clamp((int) (radius * DENSITY_PER_BLOCK), MIN_COUNT, MAX_COUNT);

        long seed = shard.getUUID().getMostSignificantBits() ^ shard.getUUID().getLeastSignificantBits();
        // Seeding from the entity UUID makes the same entity replay the same random sequence every
        // frame, so its shards keep their identity between frames.
        Random r = new Random(seed);

        // Shells are fixed relative to the world-anchored entity, so
        // cam-relative = entity − camera.
        Vec3 cc = shard.position().subtract(cam);

        // Read once, so a mode change during a call cannot mix modes within one shell.
        boolean spinWithMomentum = EschatonShards.motionMode == MotionMode.SPIN_WITH_MOMENTUM;

        int trisEmitted = 0;

        // Scratch arrays are reused for every shard in the loop instead of being allocated per
        // shard.
        double[] bx = new double[BASE_TRIANGLE.length];
        double[] by = new double[BASE_TRIANGLE.length];
        double[] wx = new double[BASE_TRIANGLE.length];
        double[] wy = new double[BASE_TRIANGLE.length];
        double[] wz = new double[BASE_TRIANGLE.length];

        // Each pass must take exactly 25 draws from r (3 direction, 1 depth, 9 orbit/bob, 1 size,
        // 1 spin, 1 phase, 3 axis, 6 jitter); adding, removing or reordering a draw reshuffles
        // every later shard.
        for (int i = 0; i < count; i++) {
            // Random direction for the home position, shared by every motion mode.
            double dx, dy, dz;
            double length;
            dx = r.nextDouble() * 2.0 - 1.0;
            dy = r.nextDouble() * 2.0 - 1.0;
            dz = r.nextDouble() * 2.0 - 1.0;
            // Directions are drawn in a cube and then normalized, so they are not spread evenly
            // over the sphere.
            length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A vector near zero length falls back to straight up rather than dividing by almost
            // zero.
            if (length < 1e-6) {
                dx = 0.0;
                dy = 1.0;
                dz = 0.0;
                length = 1.0;
            }
            dx /= length;
            dy /= length;
            dz /= length;
            // Per-particle depth within the shell.
            double depth = 0.28 + 0.72 * r.nextDouble();
            // expand to the full rendered radius.
            double homeRadius = radius * depth;

            // Shared orbit/bob parameters (drawn in a fixed order so every
            // mode's particle set is identical; the spin-in-place mode simply
            // leaves these unused for motion).
            double orbitSpeedRand  = r.nextDouble() * 2.0 - 1.0;
            double orbitPhase      = r.nextDouble() * TAU;
            double orbitWobbleRand = r.nextDouble();    // per-particle angular-wobble vigor
            double driftPhase      = r.nextDouble() * TAU;
            double driftSpeed      = 0.22 + r.nextDouble() * 0.34;
            double driftAmount     = 0.18 + r.nextDouble() * 0.22;
            double bobRand         = r.nextDouble();
            double bobSpeed        = 0.45 + r.nextDouble() * 0.9;
            double bobPhase        = r.nextDouble() * TAU;

            // Shard size is 4.5%–15% of the radius; for radius 4 that is 0.18 to 0.6 blocks.
            double size = radius * (0.045 + 0.105 * r.nextDouble());

            double spinRand = r.nextDouble() * 2.0 - 1.0;
            // Worked example: spinRand = −0.5 gives −(0.1 + 0.5 × 0.15) = −0.175 rad per tick.
            double tumbleSpeed = (spinRand < 0.0 ? -1.0 : 1.0) * (TUMBLE_SPEED_MIN + Math.abs(spinRand) * (TUMBLE_SPEED_MAX - TUMBLE_SPEED_MIN));
            double tumblePhase = r.nextDouble() * TAU;
            double ax = r.nextDouble() * 2.0 - 1.0;
            double ay = r.nextDouble() * 2.0 - 1.0;
            double az = r.nextDouble() * 2.0 - 1.0;
            double axisLength = Math.sqrt(ax * ax + ay * ay + az * az);
            // Same degenerate-length fallback as the home direction, so the tumble axis is always
            // a unit vector.
            if (axisLength < 1e-6) {
                ax = 0.0;
                ay = 1.0;
                az = 0.0;
                axisLength = 1.0;
            }
            ax /= axisLength;
            ay /= axisLength;
            az /= axisLength;

            double px, py, pz;
            if (spinWithMomentum) {
                // Orbit around the vertical axis with a jittered rotation
                // rate and an irregular angular wobble, plus a depth and
                // height breath.
                double orbitAngularSpeed = orbitSpeedRand * ORBIT_SPEED_MOMENTUM;
                // The wobble's frequency and amplitude share one random value: orbitWobbleRand = 1
                // gives frequency 0.55 and amplitude ±0.8 rad.
                double orbitWobble = Math.sin(orbitPhase + t * (0.2 + orbitWobbleRand * 0.35)) * (0.25 + orbitWobbleRand * 0.55);
                double orbitAngle = orbitPhase + t * orbitAngularSpeed + orbitWobble;
                // driftAmount lies in 0.18..0.40, so the orbit radius breathes by up to ±18% to
                // ±40% of the home radius.
                double orbitRadius = homeRadius * (1.0 + driftAmount * Math.sin(driftPhase + t * driftSpeed));
                // Bob amplitude is 10%–30% of the shell radius, added on top of the home height.
                double bobHeight = radius * (0.10 + 0.20 * bobRand);
                double cosO = Math.cos(orbitAngle);
                double sinO = Math.sin(orbitAngle);
                // Rotates the home direction about the Y axis; dy is untouched, so height comes
                // only from dy × orbitRadius plus the bob.
                double orbitDX = dx * cosO - dz * sinO;
                double orbitDZ = dx * sinO + dz * cosO;
                px = cc.x + orbitDX * orbitRadius;
                pz = cc.z + orbitDZ * orbitRadius;
                py = cc.y + dy * orbitRadius + Math.sin(bobPhase + t * bobSpeed) * bobHeight;
            } else {
                // Spin in place: homes stay fixed.
                px = cc.x + dx * homeRadius;
                py = cc.y + dy * homeRadius;
                pz = cc.z + dz * homeRadius;
            }

            for (int i2 = 0; i2 < BASE_TRIANGLE.length; i2++) {
                // Independent x/y stretch of 0.68..1.30 per corner makes each shard a different
                // irregular triangle, and the same one every frame.
                double ex = 0.68 + r.nextDouble() * 0.62;
                double ey = 0.68 + r.nextDouble() * 0.62;
                bx[i2] = BASE_TRIANGLE[i2][0] * ex * size;
                by[i2] = BASE_TRIANGLE[i2][1] * ey * size;
            }
            // The base triangle is not centred on the origin, so the jittered centroid is computed
            // and used as the pivot for inflate and rotation.
            double localCenterX = (bx[0] + bx[1] + bx[2]) / 3.0;
            double localCenterY = (by[0] + by[1] + by[2]) / 3.0;
            // Tumble angle grows linearly with the age in ticks from a random start phase.
            double a = tumblePhase + t * tumbleSpeed;
            double ca = Math.cos(a);
            double sa = Math.sin(a);
            for (int i2 = 0; i2 < BASE_TRIANGLE.length; i2++) {
                // x/y vs the centroid: an inflate above 1 pushes the vertices
                // outward from the centroid; inflate=1 leaves the shard unchanged.
                double lx = localCenterX + (bx[i2] - localCenterX) * inflate;
                double ly = localCenterY + (by[i2] - localCenterY) * inflate;
                // Rodrigues rotation of (lx, ly, 0) around the tumble axis.
                double tx = -az * ly;
                double ty = az * lx;
                double tz = ax * ly - ay * lx;
                // (tx, ty, tz) is axis × v and axisDot is axis · v for v = (lx, ly, 0); terms that
                // multiply the zero z component are dropped.
                double axisDot = ax * lx + ay * ly;
                double vertexX = lx * ca + tx * sa + ax * axisDot * (1.0 - ca);
                double vertexY = ly * ca + ty * sa + ay * axisDot * (1.0 - ca);
                double vertexZ = tz * sa + az * axisDot * (1.0 - ca);
                wx[i2] = px + vertexX;
                wy[i2] = py + vertexY;
                wz[i2] = pz + vertexZ;
            }

            // --- top vertex ---
            vertex(buf, wx[0], wy[0], wz[0], 1.0f, 0.0f, 0.0f);
            // --- right vertex ---
            vertex(buf, wx[1], wy[1], wz[1], 0.0f, 1.0f, 0.0f);
            // --- left vertex ---
            vertex(buf, wx[2], wy[2], wz[2], 0.0f, 0.0f, 1.0f);
            // One triangle per shard, so when not culled the result equals count.
            trisEmitted++;
        }
        return trisEmitted;
    }

    /** 生成领域碎片三角形并写入缓冲区，返回三角形数量。 */
    public static int emitDomain(long seed, Vec3 centerRel, double radius,
                                      float ageTicks, BufferBuilder buf, double inflate) {
        // The domain expands with an ease-out over the burst ticks; size grows
        // with the radial fraction, so outer shards are larger.
        Random r = new Random(seed);
        // Converts ticks to seconds at Minecraft's 20 ticks per second, so DOMAIN_ORBIT_OMEGA and
        // the tumble speeds are per-second rates here.
        float bt = ageTicks / 20.0f;
        float burst = (float) Mth.clamp(ageTicks / DOMAIN_BURST_TICKS, 0.0, 1.0);
        // Cubic ease-out: age 7 gives burst 0.5 and shellScale 1 − 0.125 = 0.875; from age 14 on
        // it stays 1.
        float shellScale = 1.0f - (1.0f - burst) * (1.0f - burst) * (1.0f - burst);
        double baseHeight = radius * DOMAIN_HEIGHT_RATIO;

        double[] bx = new double[BASE_TRIANGLE.length];
        double[] by = new double[BASE_TRIANGLE.length];
        double[] ox = new double[BASE_TRIANGLE.length];
        double[] oy = new double[BASE_TRIANGLE.length];
        double[] oz = new double[BASE_TRIANGLE.length];
        int tris = 0;
        // Always 260 triangles; each pass takes 15 draws from r, so the layout is fixed by the
        // seed.
        for (int i = 0; i < DOMAIN_SHARD_COUNT; i++) {
            // sqrt pushes values outward: a draw of 0.25 gives 0.15 + 0.85 × 0.5 = 0.575, and rr
            // always lies in [0.15, 1].
            double rr = 0.15 + 0.85 * Math.sqrt(r.nextDouble()); // radial fraction, biased toward the rim
            // rr ≥ 0.72 needs a draw ≥ (0.57 / 0.85)² ≈ 0.45, so about 55% of the shards are rim
            // shards.
            boolean face = rr >= DOMAIN_RIM_RF;
            double lon = r.nextDouble() * Mth.TWO_PI;
            double heightRand = r.nextDouble();
            double sizeRand = r.nextDouble();
            double spinRand = r.nextDouble() * 2.0 - 1.0;
            double tumbleSpeed = (spinRand < 0.0 ? -1.0 : 1.0)
                    * (TUMBLE_SPEED_MIN + Math.abs(spinRand) * (TUMBLE_SPEED_MAX - TUMBLE_SPEED_MIN));
            double tumblePhase = r.nextDouble() * TAU;
            double ax = r.nextDouble() * 2.0 - 1.0;
            double ay = r.nextDouble() * 2.0 - 1.0;
            double az = r.nextDouble() * 2.0 - 1.0;
            double axisLength = Math.sqrt(ax * ax + ay * ay + az * az);
            if (axisLength < 1e-6) {
                ax = 0.0;
                ay = 1.0;
                az = 0.0;
                axisLength = 1.0;
            }
            ax /= axisLength;
            ay /= axisLength;
            az /= axisLength;

            // Every shard circles the vertical axis; outer shards orbit faster.
            double ring = DOMAIN_ORBIT_OMEGA * (0.45 + 0.55 * rr);
            double a = lon + bt * ring;
            double cra = Math.cos(a);
            double sra = Math.sin(a);
            // Horizontal distance grows with the burst, so all shards start at the centre axis and
            // spread out over the first 14 ticks.
            double dirH = rr * radius * shellScale;
            double px = centerRel.x + cra * dirH;
            double pz = centerRel.z + sra * dirH;
            double py;
            if (face) {
                // Rim shards ride around the base height.
                py = centerRel.y + baseHeight * (0.85 + 0.3 * heightRand) * shellScale;
            } else {
                // Inner shards spread over almost the full radius in height.
                py = centerRel.y + radius * (0.08 + 0.88 * heightRand) * shellScale;
            }

            // The rr² term shrinks inner shards: rr 0.15 gives factor 0.12 and rr 1 gives 1.0.
            // Size is not scaled by shellScale, so shards are full size from the first frame.
            double size = radius * (0.03 + 0.05 * sizeRand) * (0.1 + 0.9 * rr * rr);

            for (int i2 = 0; i2 < BASE_TRIANGLE.length; i2++) {
                double jx = 0.68 + r.nextDouble() * 0.62;
                double jy = 0.68 + r.nextDouble() * 0.62;
                bx[i2] = BASE_TRIANGLE[i2][0] * jx * size;
                by[i2] = BASE_TRIANGLE[i2][1] * jy * size;
            }
            // Centroid pivot, inflate and Rodrigues tumble below are the same as in emit, but
            // driven by seconds instead of ticks.
            double lcx = (bx[0] + bx[1] + bx[2]) / 3.0, lcy = (by[0] + by[1] + by[2]) / 3.0;
            double a2 = tumblePhase + bt * tumbleSpeed;
            double ca2 = Math.cos(a2);
            double sa2 = Math.sin(a2);
            for (int i2 = 0; i2 < BASE_TRIANGLE.length; i2++) {
                double lx = lcx + (bx[i2] - lcx) * inflate;
                double ly = lcy + (by[i2] - lcy) * inflate;
                double tx = -az * ly;
                double ty = az * lx;
                double tz = ax * ly - ay * lx;
                double axisDot = ax * lx + ay * ly;
                double vx = lx * ca2 + tx * sa2 + ax * axisDot * (1.0 - ca2);
                double vy = ly * ca2 + ty * sa2 + ay * axisDot * (1.0 - ca2);
                double vz = tz * sa2 + az * axisDot * (1.0 - ca2);
                ox[i2] = px + vx;
                oy[i2] = py + vy;
                oz[i2] = pz + vz;
            }
            vertex(buf, ox[0], oy[0], oz[0], 1f, 0f, 0f);
            vertex(buf, ox[1], oy[1], oz[1], 0f, 1f, 0f);
            vertex(buf, ox[2], oy[2], oz[2], 0f, 0f, 1f);
            // One triangle per loop pass, so the result is always DOMAIN_SHARD_COUNT.
            tris++;
        }
        return tris;
    }

    /** 领域球壳：按经纬网格输出四边形，返回四边形数量。 */
    public static int emitShell(Vec3 centerRel, double radius, BufferBuilder buf) {
        int quads = 0;
        for (int lat = 0; lat < SHELL_LATITUDES; lat++) {
            // Latitude runs from the south pole (−π/2) to the north pole in 24 bands of 7.5°.
            double lat0 = -Math.PI / 2.0 + Math.PI * lat / SHELL_LATITUDES;
            double lat1 = -Math.PI / 2.0 + Math.PI * (lat + 1) / SHELL_LATITUDES;
            for (int lon = 0; lon < SHELL_LONGITUDES; lon++) {
                // Longitude covers a full turn in 48 steps of 7.5°; the last step ends at 2π,
                // which lands on the same points as 0.
                double lon0 = Math.PI * 2.0 * lon / SHELL_LONGITUDES;
                double lon1 = Math.PI * 2.0 * (lon + 1) / SHELL_LONGITUDES;
                // Corner order lat0/lon0, lat1/lon0, lat1/lon1, lat0/lon1 keeps every quad wound
                // the same way; in the pole bands two corners coincide because cos(±π/2) is 0.
                shellVertex(buf, centerRel, radius, lat0, lon0);
                shellVertex(buf, centerRel, radius, lat1, lon0);
                shellVertex(buf, centerRel, radius, lat1, lon1);
                shellVertex(buf, centerRel, radius, lat0, lon1);
                quads++;
            }
        }
        // Always SHELL_LATITUDES × SHELL_LONGITUDES = 1152.
        return quads;
    }

    private static void shellVertex(BufferBuilder buf, Vec3 c, double r, double lat, double lon) {
        double cl = Math.cos(lat);
        double px = c.x + Math.cos(lon) * cl * r;
        // Y is up: latitude sets height, and the horizontal circle shrinks by cos(lat).
        double py = c.y + Math.sin(lat) * r;
        double pz = c.z + Math.sin(lon) * cl * r;
        vertex(buf, px, py, pz, 1f, 1f, 1f);
    }

    /** 写入一个顶点，重心坐标编码进 RGB 颜色。 */
    private static void vertex(BufferBuilder buf, double x, double y, double z,
                               float baryR, float baryG, float baryB) {
        // Positions are cut to float; camera-relative input keeps the values small. Colors map 1.0
        // to 255 and 0.0 to 0, and alpha is always opaque.
        buf.addVertex((float) x, (float) y, (float) z)
                .setColor((int) (baryR * 255.0f), (int) (baryG * 255.0f), (int) (baryB * 255.0f), 255);
    }
}
