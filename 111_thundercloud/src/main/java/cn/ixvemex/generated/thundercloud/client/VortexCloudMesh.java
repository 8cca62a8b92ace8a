/*
 * Draws a spiral cloud as a ring-by-sector disc mesh: a top surface, a mirrored bottom surface, an
 * outer wall joining them and a feathered fringe outside the rim. prepare samples the flow on a
 * tenth-second clock and caches per-vertex position, height, density, shade, UV and colour.
 * drawSolid and drawFringe each call prepare first and then emit quads from those caches. The
 * caches are rebuilt only when the sampled time or the seed changes, so one instance holds one
 * cloud's state. Per-sector fringe values sit in static arrays that each drawFringe call refills.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * 涡旋云网格:以 SpiralCloudFlow 为几何/动画来源,表面 UV 随流场形变,核心向眼色渐变。
 */
public final class VortexCloudMesh {

    /**
     * Times snap down to tenths of a second, so 3.27 s and 3.21 s share one cached mesh.
     */
    private static final double ANIMATION_SAMPLES_PER_SECOND = 10.0;

    /** 绘制细节档:只调网格密度与环细分。 */
    public enum Detail {
        HIGH(2, 96, 4, 6, 28, 28),
        MEDIUM(1, 64, 3, 5, 22, 22),
        LOW(1, 48, 2, 4, 16, 16);
        /**
         * HIGH and MEDIUM multiply the vortex band count by this value; LOW ignores it.
         */
        final int ringMultiplier;
        final int sectors;
        final int fringeRings;
        final int eyeRings;
        final int eyeSectors;
        final int ribbonSteps;

        Detail(int ringMultiplier, int sectors, int fringeRings, int eyeRings,
               int eyeSectors, int ribbonSteps) {
            this.ringMultiplier = ringMultiplier;
            this.sectors = sectors;
            this.fringeRings = fringeRings;
            this.eyeRings = eyeRings;
            this.eyeSectors = eyeSectors;
            this.ribbonSteps = ribbonSteps;
        }
    }

    private final CloudTypeSpec spec;
    private final SpiralCloudFlow flow;
    private final Detail detail;
    private final int bottomColor;
    private final int topColor;
    private final int eyeColor;
    private final int rings;
    private final int sectors;
    /**
     * Per-vertex caches are indexed ring*(sectors+1)+sector, and the extra column repeats sector
     * 0's angle so the seam closes.
     */
    private final double[] x;
    private final double[] z;
    private final double[] height;
    private final double[] density;
    private final double[] shade;
    private final double[] cos;
    private final double[] sin;
    private final float[] u;
    private final float[] v;
    /** 固体表面的逐顶点颜色(含自发光核心),上下表面分槽缓存,每次只在槽位变化时重算。 */
    private final int[] solidColorNeg;
    private final int[] solidColorPos;
    /**
     * NaN equals nothing, so the first prepare always rebuilds.
     */
    private double lastTime = Double.NaN;
    private long lastSeed;

    public VortexCloudMesh(CloudTypeSpec spec) { this(spec, Detail.HIGH); }

    public VortexCloudMesh(CloudTypeSpec spec, Detail detail) {
        this.spec = spec;
        this.detail = detail;
        this.flow = new SpiralCloudFlow(spec);
        this.bottomColor = spec.colorBottomRgb();
        this.topColor = spec.colorTopRgb();
        this.eyeColor = spec.eye == null ? 0x00F4F0FF : spec.eye.resolveEyeGlow();
        int bands = spec.clampedVortexBands();
        // With 12 bands this gives 24 rings on HIGH, 20 on MEDIUM (12 is raised to the floor) and
        // 14 on LOW.
        this.rings = detail == Detail.LOW
                ? Math.max(14, Math.min(18, bands))
                : Math.max(20, Math.min(30, bands * detail.ringMultiplier));
        this.sectors = detail.sectors;
        int count = (rings + 1) * (sectors + 1);
        this.x = new double[count];
        this.z = new double[count];
        this.height = new double[count];
        this.density = new double[count];
        this.shade = new double[count];
        this.u = new float[count];
        this.v = new float[count];
        this.solidColorNeg = new int[count];
        this.solidColorPos = new int[count];
        this.cos = new double[sectors + 1];
        this.sin = new double[sectors + 1];
        for (int sector = 0; sector <= sectors; sector++) {
            double angle = sector % sectors * Math.PI * 2.0 / sectors;
            cos[sector] = Math.cos(angle);
            sin[sector] = Math.sin(angle);
        }
    }

    public SpiralCloudFlow flow() { return flow; }

    public Detail detail() { return detail; }

    /** 上下表面四边形加外缘侧墙的顶点数。 */
    public int expectedSolidVertices() { return (rings * sectors * 2 + sectors) * 4; }

    private void prepare(double seconds, long seed) {
        double sampledTime = Math.floor(seconds * ANIMATION_SAMPLES_PER_SECOND)
                / ANIMATION_SAMPLES_PER_SECOND;
        // All three passes below are skipped while the tenth-second slot and the seed are
        // unchanged, which lets drawSolid and drawFringe share one rebuild per slot.
        if (sampledTime == lastTime && seed == lastSeed) return;
        lastTime = sampledTime;
        lastSeed = seed;
        double offset = SpiralCloudFlow.seedAngle(seed);
        double rotation = flow.rotation(sampledTime);
        for (int ring = 0; ring <= rings; ring++) {
            double fraction = ring / (double) rings;
            for (int sector = 0; sector <= sectors; sector++) {
                int index = ring * (sectors + 1) + sector;
                double angle = sector % sectors * Math.PI * 2.0 / sectors;
                double pattern = angle + offset;
                // The radius scales with the ring fraction, so ring 0 collapses to the centre and
                // the last ring sits on the rotating outline.
                double r = flow.solidRadius(pattern - rotation) * fraction;
                x[index] = cos[sector] * r;
                z[index] = sin[sector] * r;
                density[index] = flow.ridge(r, pattern, sampledTime);
                height[index] = flow.heightFromDensity(r, pattern - rotation, density[index]);
                double uvAngle = flow.materialAngle(r, pattern, sampledTime);
                // UV follows the flow's material angle, is scaled by 1/17 around 0.5 and is then
                // mirrored, so the tiling never jumps at a seam.
                u[index] = (float) mirrored(Math.cos(uvAngle) * r / 17.0 + 0.5);
                v[index] = (float) mirrored(Math.sin(uvAngle) * r / 17.0 + 0.5);
            }
        }
        // Estimates the surface slope by central differences: radially from the neighbouring
        // rings, clamped at the centre and the rim, and tangentially from the sectors on either
        // side. Both slopes are then rotated into x and z.
        for (int ring = 0; ring <= rings; ring++) {
            for (int sector = 0; sector <= sectors; sector++) {
                int s = sector % sectors;
                int i = ring * (sectors + 1) + sector;
                int prev = Math.max(0, ring - 1) * (sectors + 1) + s;
                int next = Math.min(rings, ring + 1) * (sectors + 1) + s;
                int left = ring * (sectors + 1) + (s + sectors - 1) % sectors;
                int right = ring * (sectors + 1) + (s + 1) % sectors;
                // The 0.01 floor guards the centre ring, where all points coincide and the
                // distance is 0.
                double dr = (height[next] - height[prev])
                        / Math.max(0.01, Math.hypot(x[next] - x[prev], z[next] - z[prev]));
                double dt = (height[right] - height[left])
                        / Math.max(0.01, Math.hypot(x[right] - x[left], z[right] - z[left]));
                double a = s * Math.PI * 2.0 / sectors;
                double dx = dr * Math.cos(a) - dt * Math.sin(a);
                double dz = dr * Math.sin(a) + dt * Math.cos(a);
                // Applies a fixed light term: a flat patch gets 0.86, tilted patches get more or
                // less depending on slope direction, and the result never drops below 0.
                shade[i] = Math.max(0.0, (0.86 - dx * 0.40 - dz * 0.32) / Math.sqrt(1.0 + dx * dx + dz * dz));
            }
        }
        double inner = flow.inner();
        for (int ring = 0; ring <= rings; ring++) {
            for (int sector = 0; sector <= sectors; sector++) {
                int i = ring * (sectors + 1) + sector;
                // white is 1 within 0.28*inner of the centre and fades to 0 by 2.25*inner. It
                // blends toward the eye colour, more on the top side (0.88) than on the bottom
                // (0.76).
                double white = 1.0 - smooth(inner * 0.28, inner * 2.25, Math.hypot(x[i], z[i]));
                // The lower side starts darker (0.13 against 0.22); density 0.5 and shade 0.86
                // give a mix of 0.546 below.
                int neg = CloudVolumeMesh.mix(bottomColor, topColor, 0.13 + density[i] * 0.42 + shade[i] * 0.24);
                int pos = CloudVolumeMesh.mix(bottomColor, topColor, 0.22 + density[i] * 0.42 + shade[i] * 0.24);
                solidColorNeg[i] = CloudVolumeMesh.mix(neg, eyeColor, white * 0.76);
                solidColorPos[i] = CloudVolumeMesh.mix(pos, eyeColor, white * 0.88);
            }
        }
    }

    private static double mirrored(double value) {
        // Produces a triangle wave of period 2 in [0, 1]: 1.3 gives 0.7 and -0.2 gives 0.2.
        double p = value - Math.floor(value / 2.0) * 2.0;
        return p <= 1.0 ? p : 2.0 - p;
    }

    public void drawSolid(VertexConsumer consumer, Matrix4f matrix,
                          double cx, double cy, double cz, double seconds, long seed) {
        prepare(seconds, seed);
        int material = CloudMaterialAtlas.solidSlot(spec.textures.get(0));
        // side -1 draws the downward mirrored surface and side +1 the upper one. Each quad runs
        // from a vertex to the next ring, across one sector and back.
        for (int side = -1; side <= 1; side += 2) {
            for (int ring = 0; ring < rings; ring++) {
                for (int sector = 0; sector < sectors; sector++) {
                    int a = ring * (sectors + 1) + sector;
                    surfaceVertex(consumer, matrix, material, a, side, cx, cy, cz);
                    surfaceVertex(consumer, matrix, material, a + sectors + 1, side, cx, cy, cz);
                    surfaceVertex(consumer, matrix, material, a + sectors + 2, side, cx, cy, cz);
                    surfaceVertex(consumer, matrix, material, a + 1, side, cx, cy, cz);
                }
            }
        }
        // Builds the outer wall: each rim sector joins its lower pair of vertices to its upper
        // pair.
        for (int sector = 0; sector < sectors; sector++) {
            int a = rings * (sectors + 1) + sector;
            surfaceVertex(consumer, matrix, material, a, -1, cx, cy, cz);
            surfaceVertex(consumer, matrix, material, a + 1, -1, cx, cy, cz);
            surfaceVertex(consumer, matrix, material, a + 1, 1, cx, cy, cz);
            surfaceVertex(consumer, matrix, material, a, 1, cx, cy, cz);
        }
    }

    private void surfaceVertex(VertexConsumer consumer, Matrix4f matrix, int material, int index,
                               int side, double cx, double cy, double cz) {
        // 自发光核心已折算入缓存色。
        int color = side < 0 ? solidColorNeg[index] : solidColorPos[index];
        // The same cached height is mirrored by side, so both surfaces share one outline.
        emit(consumer, matrix, cx + x[index], cy + side * height[index], cz + z[index],
                color, 1.0, material, u[index], v[index]);
    }

    /**
     * 边缘渐变消散:外缘羽化毛边的逐扇区缓存。
     */
    private static final double[] FRINGE_COS = new double[256];
    private static final double[] FRINGE_SIN = new double[256];
    private static final double[] FRINGE_PATTERN = new double[256];
    private static final double[] FRINGE_EDGE = new double[256];
    private static final double[] FRINGE_FRAY = new double[256];
    private static final int[] FRINGE_COLOR_NEG = new int[256];
    private static final int[] FRINGE_COLOR_POS = new int[256];
    private static double fringeRotation;

    public void drawFringe(VertexConsumer consumer, Matrix4f matrix,
                           double cx, double cy, double cz, double seconds, long seed, double fade) {
        prepare(seconds, seed);
        int material = CloudMaterialAtlas.solidSlot(spec.textures.get(0));
        int fringeRings = detail.fringeRings;
        // Uses the sampled time rather than seconds, so the fringe turns with the cached solid
        // outline.
        double rotation = flow.rotation(lastTime);
        fringeRotation = rotation;
        double offset = SpiralCloudFlow.seedAngle(seed);
        // 毛边起伏随云自身的慢时钟变化。
        double frayTime = lastTime * 0.17;
        int outer = rings * (sectors + 1);
        // 起伏/半径/着色只随扇区变化,各环共用,逐扇区预先算好。
        for (int i = 0; i <= sectors; i++) {
            double a = i % sectors * Math.PI * 2.0 / sectors;
            double pattern = a + offset;
            FRINGE_COS[i] = Math.cos(a);
            FRINGE_SIN[i] = Math.sin(a);
            FRINGE_PATTERN[i] = pattern;
            FRINGE_EDGE[i] = flow.edgeRadius(pattern - rotation);
            // Fray varies between 0.06 and 0.50, with 37 waves around the rim.
            FRINGE_FRAY[i] = 0.28 + 0.22 * Math.sin(pattern * 37.0 + frayTime);
            int index = outer + i;
            // Uses the same tint as prepare's rim colour but without the eye blend.
            FRINGE_COLOR_NEG[i] = CloudVolumeMesh.mix(bottomColor, topColor,
                    0.13 + density[index] * 0.42 + shade[index] * 0.24);
            FRINGE_COLOR_POS[i] = CloudVolumeMesh.mix(bottomColor, topColor,
                    0.22 + density[index] * 0.42 + shade[index] * 0.24);
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int ring = 0; ring < fringeRings; ring++) {
                for (int sector = 0; sector < sectors; sector++) {
                    // t runs from 0 at the fringe's inner edge to 1 at its outer edge.
                    fringeVertex(consumer, matrix, material, sector, ring / (double) fringeRings,
                            side, cx, cy, cz, seed, fade);
                    fringeVertex(consumer, matrix, material, sector, (ring + 1) / (double) fringeRings,
                            side, cx, cy, cz, seed, fade);
                    fringeVertex(consumer, matrix, material, sector + 1, (ring + 1) / (double) fringeRings,
                            side, cx, cy, cz, seed, fade);
                    fringeVertex(consumer, matrix, material, sector + 1, ring / (double) fringeRings,
                            side, cx, cy, cz, seed, fade);
                }
            }
        }
    }

    /**
     * Spans 96.8% to 100% of the edge radius, is lifted 0.015 off the surface and reuses the rim
     * vertex's UV. Alpha equals fade at t = 0 and falls to 0 at t = 1; at t = 0.5 with fray 0.28
     * it is 0.5 * 0.86 = 0.43 of fade.
     */
    private void fringeVertex(VertexConsumer consumer, Matrix4f matrix, int material, int sector,
                              double t, int side, double cx, double cy, double cz,
                              long seed, double fade) {
        int index = rings * (sectors + 1) + sector;
        double pa = FRINGE_PATTERN[sector] - fringeRotation;
        double r = FRINGE_EDGE[sector] * (0.968 + 0.032 * t);
        double h = flow.heightFromDensity(r, pa, density[index]);
        int color = side < 0 ? FRINGE_COLOR_NEG[sector] : FRINGE_COLOR_POS[sector];
        double fray = 1.0 - t * FRINGE_FRAY[sector];
        emit(consumer, matrix, cx + FRINGE_COS[sector] * r, cy + side * (h + 0.015),
                cz + FRINGE_SIN[sector] * r, color,
                (1.0 - t * t * (3.0 - 2.0 * t)) * fray * fade, material, u[index], v[index]);
    }

    /**
     * Clamped smoothstep from a to b; b must differ from a.
     */
    private static double smooth(double a, double b, double value) {
        double t = Math.max(0.0, Math.min(1.0, (value - a) / (b - a)));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Alpha is clamped to [0, 1] before scaling to 0..255, and UV is remapped into the material's
     * atlas slot. Colour is read as packed 0xRRGGBB.
     */
    private static void emit(VertexConsumer consumer, Matrix4f matrix, double x, double y, double z,
                             int color, double alpha, int material, double u, double v) {
        consumer.m_252986_(matrix, (float) x, (float) y, (float) z)
                .m_6122_((color >>> 16) & 0xFF, (color >>> 8) & 0xFF, color & 0xFF,
                        (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255.0))
                .m_7421_(CloudMaterialAtlas.u(material, u), CloudMaterialAtlas.v(material, v))
                .m_5752_();
    }
}
