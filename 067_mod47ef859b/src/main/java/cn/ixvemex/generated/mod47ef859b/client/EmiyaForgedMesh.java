/*
 * Builds textured, colored quad meshes on the CPU and replays them with animated,
 * material-dependent metallic shading. A Builder collects four vertices per quad, each with
 * position, normal, UV and RGBA, plus one material byte per quad. Its shape helpers (boxes,
 * frustums, rings, tori, blade sections, tubes) all go through addQuadUV, addQuadGrad or
 * addQuadUVGrad, which compute one outward face normal per quad. bake() unboxes the lists into a
 * BakedMesh. emitMetallic then shades each quad from its transformed normal and material and
 * writes the four vertices to a VertexConsumer, so a mesh must be baked before it can be emitted.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class EmiyaForgedMesh {

    /**
     * Material ids are stored as one byte per quad and chosen between by the switch in
     * emitMetallic; ids it has no case for fall into its default branch.
     */
    public static final byte MAT_RUBY = 0;
    public static final byte MAT_ANTIQUE_SILVER = 1;
    public static final byte MAT_KANSHOU_OBSIDIAN = 2;
    public static final byte MAT_BAKUYA_IVORY = 3;
    public static final byte MAT_CARBON_BLACK = 4;
    public static final byte MAT_TITANIUM_SILVER = 5;
    public static final byte MAT_CALADBOLG_STEEL = 6;
    public static final byte MAT_EMISSIVE_ENERGY = 7;

    public static final byte MAT_IRON_RUST = 8;

    public static final byte MAT_CRIMSON_GOLD = 9;

    public static final byte MAT_TEXTURED_BLADE = 10;

    private EmiyaForgedMesh() {
    }

    /**
     * Holds flat arrays where vertex v of quad q is 4q+v: xyz and nrm hold 3 floats per vertex, uv
     * 2, rgba 4 ints, and mat 1 byte per quad. The constructor stores the arrays it is given as
     * they are.
     */
    public static final class BakedMesh {
        public final float[] xyz;
        public final float[] nrm;
        public final float[] uv;
        public final int[] rgba;
        /**
         * Indexed by quad, not by vertex, so its length equals quadCount while the other arrays
         * scale with 4 * quadCount.
         */
        public final byte[] mat;
        public final int quadCount;

        BakedMesh(float[] xyz, float[] nrm, float[] uv, int[] rgba, byte[] mat, int quadCount) {
            this.xyz = xyz;
            this.nrm = nrm;
            this.uv = uv;
            this.rgba = rgba;
            this.mat = mat;
            this.quadCount = quadCount;
        }
    }

    /**
     * Accumulates geometry in boxed lists that stay aligned by vertex index through pushV; the
     * initial capacities only presize the lists.
     */
    public static final class Builder {
        private final List<Float> xyz = new ArrayList<>(4096);
        private final List<Float> nrm = new ArrayList<>(4096);
        private final List<Float> uv = new ArrayList<>(2048);
        private final List<Integer> rgba = new ArrayList<>(4096);
        private final List<Byte> mat = new ArrayList<>(1024);
        /**
         * Counts completed quads and so always equals mat.size(); each quad appends exactly four
         * vertices.
         */
        private int quads;

        public void addQuad(
                float x0, float y0, float z0,
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                float x3, float y3, float z3,
                int r, int g, int b, int a,
                float hintNx, float hintNy, float hintNz,
                byte material) {
            // Maps the full unit texture square onto the quad: corners get (0,0), (1,0), (1,1),
            // (0,1) in order.
            addQuadUV(x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, r, g, b, a, 0f, 0f, 1f, 1f, hintNx, hintNy, hintNz, material);
        }

        public void addQuadUV(
                float x0, float y0, float z0,
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                float x3, float y3, float z3,
                int r, int g, int b, int a,
                float u0, float v0, float u1, float v1,
                float hintNx, float hintNy, float hintNz,
                byte material) {
            // One normal comes from corners 0, 1 and 2 and is shared by all four vertices, so
            // shading is flat and corner 3 never affects it, even on a non-planar quad.
            float[] n = computeOutwardNormal(x0, y0, z0, x1, y1, z1, x2, y2, z2, hintNx, hintNy, hintNz);
            // UVs go around the rectangle: corner 0 (u0,v0), 1 (u1,v0), 2 (u1,v1), 3 (u0,v1), so
            // the corners must be given in that winding to avoid a twisted texture.
            pushV(x0, y0, z0, n[0], n[1], n[2], u0, v0, r, g, b, a);
            pushV(x1, y1, z1, n[0], n[1], n[2], u1, v0, r, g, b, a);
            pushV(x2, y2, z2, n[0], n[1], n[2], u1, v1, r, g, b, a);
            pushV(x3, y3, z3, n[0], n[1], n[2], u0, v1, r, g, b, a);
            mat.add(material);
            quads++;
        }

        public void addQuadGrad(
                float x0, float y0, float z0, int[] c0,
                float x1, float y1, float z1, int[] c1,
                float x2, float y2, float z2, int[] c2,
                float x3, float y3, float z3, int[] c3,
                int a,
                float hintNx, float hintNy, float hintNz,
                byte material) {
            // Each corner takes its RGB from the first three entries of its own array, so colors
            // blend across the face, while alpha is shared and UVs are the fixed unit square.
            float[] n = computeOutwardNormal(x0, y0, z0, x1, y1, z1, x2, y2, z2, hintNx, hintNy, hintNz);
            pushV(x0, y0, z0, n[0], n[1], n[2], 0f, 0f, c0[0], c0[1], c0[2], a);
            pushV(x1, y1, z1, n[0], n[1], n[2], 1f, 0f, c1[0], c1[1], c1[2], a);
            pushV(x2, y2, z2, n[0], n[1], n[2], 1f, 1f, c2[0], c2[1], c2[2], a);
            pushV(x3, y3, z3, n[0], n[1], n[2], 0f, 1f, c3[0], c3[1], c3[2], a);
            mat.add(material);
            quads++;
        }


        public void addQuadUVGrad(
                float x0, float y0, float z0, float u0, float v0, int[] c0,
                float x1, float y1, float z1, float u1, float v1, int[] c1,
                float x2, float y2, float z2, float u2, float v2, int[] c2,
                float x3, float y3, float z3, float u3, float v3, int[] c3,
                int a,
                float hintNx, float hintNy, float hintNz,
                byte material) {
            // Unlike addQuadGrad, each corner carries its own arbitrary UV, which lets callers map
            // a texture strip across irregular blade faces.
            float[] n = computeOutwardNormal(x0, y0, z0, x1, y1, z1, x2, y2, z2, hintNx, hintNy, hintNz);
            pushV(x0, y0, z0, n[0], n[1], n[2], u0, v0, c0[0], c0[1], c0[2], a);
            pushV(x1, y1, z1, n[0], n[1], n[2], u1, v1, c1[0], c1[1], c1[2], a);
            pushV(x2, y2, z2, n[0], n[1], n[2], u2, v2, c2[0], c2[1], c2[2], a);
            pushV(x3, y3, z3, n[0], n[1], n[2], u3, v3, c3[0], c3[1], c3[2], a);
            mat.add(material);
            quads++;
        }

        public void addTri(
                float x0, float y0, float z0, int[] c0,
                float x1, float y1, float z1, int[] c1,
                float x2, float y2, float z2, int[] c2,
                int a,
                float hintNx, float hintNy, float hintNz,
                byte material) {
            // A triangle is stored as a quad whose fourth corner repeats the third. The normal
            // still comes from corners 0 to 2, so it is valid, and the mesh keeps its fixed
            // four-vertices-per-quad layout.
            addQuadGrad(x0, y0, z0, c0, x1, y1, z1, c1, x2, y2, z2, c2, x2, y2, z2, c2, a, hintNx, hintNy, hintNz, material);
        }

        public void addBox(float x0, float y0, float z0, float x1, float y1, float z1,
                           int[] colHi, int[] colLo, int alpha, byte material) {

            // The +z, +x and +y faces use colHi and the opposite faces colLo. Each axis hint
            // points away from the box, so computeOutwardNormal flips the cross product outward
            // whatever the corner order. For the +z face with x1>x0 and y1>y0, the cross product
            // is (0,0,(x1-x0)(y1-y0)), which already agrees with hint (0,0,1).
            addQuad(x0,y0,z1, x1,y0,z1, x1,y1,z1, x0,y1,z1, colHi[0],colHi[1],colHi[2], alpha, 0,0,1, material);
            addQuad(x1,y0,z0, x0,y0,z0, x0,y1,z0, x1,y1,z0, colLo[0],colLo[1],colLo[2], alpha, 0,0,-1, material);

            addQuad(x1,y0,z1, x1,y0,z0, x1,y1,z0, x1,y1,z1, colHi[0],colHi[1],colHi[2], alpha, 1,0,0, material);
            addQuad(x0,y0,z0, x0,y0,z1, x0,y1,z1, x0,y1,z0, colLo[0],colLo[1],colLo[2], alpha, -1,0,0, material);

            addQuad(x0,y1,z1, x1,y1,z1, x1,y1,z0, x0,y1,z0, colHi[0],colHi[1],colHi[2], alpha, 0,1,0, material);
            addQuad(x0,y0,z0, x1,y0,z0, x1,y0,z1, x0,y0,z1, colLo[0],colLo[1],colLo[2], alpha, 0,-1,0, material);
        }

        public void addFrustum(int segs,
                               float cx0, float y0, float cz0, float rx0, float rz0,
                               float cx1, float y1, float cz1, float rx1, float rz1,
                               int[] colHi, int[] colLo, int alpha, byte material) {
            // Emits segs side quads and no caps; segs of zero or less emits nothing. Each end is
            // an ellipse with its own center and radii, so one call can taper, shift or flatten
            // the band.
            for (int i = 0; i < segs; i++) {
                float a0 = (float) (i * Math.PI * 2.0 / segs);
                float a1 = (float) ((i + 1) * Math.PI * 2.0 / segs);
                float am = (a0 + a1) * 0.5f;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // Shade runs from 0 to 1 and peaks where the mid-angle is 0.65 rad. With segs=4,
                // segment 0 has am=π/4≈0.785 and shade≈0.995, so it is almost colHi; the int casts
                // truncate the lerped channels.
                float shade = 0.5f + 0.5f * Mth.cos(am - 0.65f);
                int r = (int) Mth.lerp(shade, colLo[0], colHi[0]);
                int g = (int) Mth.lerp(shade, colLo[1], colHi[1]);
                int b = (int) Mth.lerp(shade, colLo[2], colHi[2]);
                // The hint is the outward radial direction at the segment middle, tilted slightly
                // upward; only its sign against the cross product matters.
                addQuad(cx0 + c0 * rx0, y0, cz0 + s0 * rz0,
                        cx0 + c1 * rx0, y0, cz0 + s1 * rz0,
                        cx1 + c1 * rx1, y1, cz1 + s1 * rz1,
                        cx1 + c0 * rx1, y1, cz1 + s0 * rz1,
                        r, g, b, alpha, Mth.cos(am), 0.1f, Mth.sin(am), material);
            }
        }

        public void addBeveledRing(int segs, float y0, float y1,
                                   float rIn, float rOut,
                                   int[] colHi, int[] colLo, int alpha, byte material) {
            // Two frustums meet at mid-height, where the radius reaches rOut, so the outer surface
            // forms a peak between rIn at y0 and y1. With y0=0 and y1=2, the peak sits at y=1. It
            // emits 2*segs quads around the y axis through the origin.
            float ym = (y0 + y1) * 0.5f;

            addFrustum(segs, 0, y0, 0, rIn, rIn, 0, ym, 0, rOut, rOut, colHi, colLo, alpha, material);
            addFrustum(segs, 0, ym, 0, rOut, rOut, 0, y1, 0, rIn, rIn, colHi, colLo, alpha, material);
        }

        public void addTorus(int majorSegs, int minorSegs,
                             float cx, float cy, float cz,
                             float majorRx, float majorRy, float minorR,
                             int planeAxis,
                             int[] colHi, int[] colLo, int alpha, byte material) {
            // Emits majorSegs * minorSegs quads. u walks around the ring and v walks around the
            // tube cross-section.
            for (int i = 0; i < majorSegs; i++) {
                float u0 = (float) (i * Math.PI * 2.0 / majorSegs);
                float u1 = (float) ((i + 1) * Math.PI * 2.0 / majorSegs);
                for (int j = 0; j < minorSegs; j++) {
                    float v0 = (float) (j * Math.PI * 2.0 / minorSegs);
                    float v1 = (float) ((j + 1) * Math.PI * 2.0 / minorSegs);
                    float[] p00 = torusPt(cx, cy, cz, majorRx, majorRy, minorR, u0, v0, planeAxis);
                    float[] p10 = torusPt(cx, cy, cz, majorRx, majorRy, minorR, u1, v0, planeAxis);
                    float[] p11 = torusPt(cx, cy, cz, majorRx, majorRy, minorR, u1, v1, planeAxis);
                    float[] p01 = torusPt(cx, cy, cz, majorRx, majorRy, minorR, u0, v1, planeAxis);
                    float vm = (v0 + v1) * 0.5f;
                    // Shade is 1 where the minor angle is 0, the tube's outermost band away from
                    // the center, and 0 at the innermost band.
                    float shade = 0.5f + 0.5f * Mth.cos(vm);
                    int r = (int) Mth.lerp(shade, colLo[0], colHi[0]);
                    int g = (int) Mth.lerp(shade, colLo[1], colHi[1]);
                    int b = (int) Mth.lerp(shade, colLo[2], colHi[2]);
                    // The hint is the analytic normal at corner p00, not at the quad center, which
                    // is close enough to fix only the outward sign.
                    addQuad(p00[0], p00[1], p00[2], p10[0], p10[1], p10[2],
                            p11[0], p11[1], p11[2], p01[0], p01[1], p01[2],
                            r, g, b, alpha, p00[3], p00[4], p00[5], material);
                }
            }
        }

        /**
         * Returns six floats: the position, then a unit normal of a circular torus. When rx
         * differs from ry, that normal is not exact for the elliptical ring, but addTorus only
         * uses it as a sign hint.
         */
        private static float[] torusPt(float cx, float cy, float cz,
                                       float rx, float ry, float rMin,
                                       float u, float v, int axis) {
            float cu = Mth.cos(u), su = Mth.sin(u);
            float cv = Mth.cos(v), sv = Mth.sin(v);

            // a and b lie in the ring's plane, scaled by rx and ry, and c is the tube's offset
            // along the ring's axis.
            float a = (rx + rMin * cv) * cu;
            float b = (ry + rMin * cv) * su;
            float c = rMin * sv;

            float na = cv * cu, nb = cv * su, nc = sv;
            // Axis 0 places the ring in the y-z plane (rx along z), axis 1 in the x-z plane (rx
            // along x), and any other value in the x-y plane (rx along x). The normal components
            // are permuted the same way as the position.
            return switch (axis) {
                case 0 -> new float[]{cx + c, cy + b, cz + a, nc, nb, na};
                case 1 -> new float[]{cx + a, cy + c, cz + b, na, nc, nb};
                default -> new float[]{cx + a, cy + b, cz + c, na, nb, nc};
            };
        }

        /**
         * Builds one slab of a blade running along y with its thickness along z. At each height,
         * the edge point (cx+frontW, 0) and the spine point (cx-backW, 0) lie in the z=0 plane,
         * and the ridge sits at (cx, ±ridgeHalfT), giving a diamond cross-section made of four
         * quads.
         */
        public void addDiamondBladeSection(float y0, float cx0, float frontW0, float backW0,
                                           float ridgeHalfT0,
                                           float y1, float cx1, float frontW1, float backW1,
                                           float ridgeHalfT1,
                                           int[] edgeCol, int[] coreCol, int[] spineCol,
                                           int alpha, byte material) {
            float f0 = cx0 + frontW0, b0 = cx0 - backW0;
            float f1 = cx1 + frontW1, b1 = cx1 - backW1;

            // The +z faces come first, edge side then spine side. Colors blend from edgeCol or
            // spineCol at z=0 to coreCol on the ridge, and the hints lean ±0.35 in x toward the
            // matching side.
            addQuadGrad(cx0, y0, ridgeHalfT0, coreCol,
                    f0, y0, 0f, edgeCol,
                    f1, y1, 0f, edgeCol,
                    cx1, y1, ridgeHalfT1, coreCol,
                    alpha, 0.35f, 0f, 0.92f, material);
            addQuadGrad(b0, y0, 0f, spineCol,
                    cx0, y0, ridgeHalfT0, coreCol,
                    cx1, y1, ridgeHalfT1, coreCol,
                    b1, y1, 0f, spineCol,
                    alpha, -0.35f, 0f, 0.92f, material);

            // The -z faces repeat the +z ones with the ridge negated and the first two corners
            // reordered, and their hints mirror z.
            addQuadGrad(f0, y0, 0f, edgeCol,
                    cx0, y0, -ridgeHalfT0, coreCol,
                    cx1, y1, -ridgeHalfT1, coreCol,
                    f1, y1, 0f, edgeCol,
                    alpha, 0.35f, 0f, -0.92f, material);
            addQuadGrad(cx0, y0, -ridgeHalfT0, coreCol,
                    b0, y0, 0f, spineCol,
                    b1, y1, 0f, spineCol,
                    cx1, y1, -ridgeHalfT1, coreCol,
                    alpha, -0.35f, 0f, -0.92f, material);
        }

        /**
         * Same diamond cross-section, but with the spine, ridge and cutting-edge x positions given
         * directly for each height. u runs 0 at the spine, ridgeU on the ridge and 1 at the
         * cutting edge, and v is given per height, so a texture stretches across the width and
         * along the length.
         */
        public void addDiamondBladeSectionTextured(
                float y0, float spX0, float rgX0, float ctX0, float ridgeHalfT0, float v0,
                float y1, float spX1, float rgX1, float ctX1, float ridgeHalfT1, float v1,
                float ridgeU,
                int[] edgeCol, int[] coreCol, int[] spineCol,
                int alpha, byte material) {

            // Both faces get the same UVs, so the texture on the -z side is a mirror image of the
            // +z side.
            addQuadUVGrad(rgX0, y0, ridgeHalfT0, ridgeU, v0, coreCol,
                    ctX0, y0, 0f, 1f, v0, edgeCol,
                    ctX1, y1, 0f, 1f, v1, edgeCol,
                    rgX1, y1, ridgeHalfT1, ridgeU, v1, coreCol,
                    alpha, 0.3f, 0f, 0.95f, material);
            addQuadUVGrad(spX0, y0, 0f, 0f, v0, spineCol,
                    rgX0, y0, ridgeHalfT0, ridgeU, v0, coreCol,
                    rgX1, y1, ridgeHalfT1, ridgeU, v1, coreCol,
                    spX1, y1, 0f, 0f, v1, spineCol,
                    alpha, -0.3f, 0f, 0.95f, material);
            addQuadUVGrad(ctX0, y0, 0f, 1f, v0, edgeCol,
                    rgX0, y0, -ridgeHalfT0, ridgeU, v0, coreCol,
                    rgX1, y1, -ridgeHalfT1, ridgeU, v1, coreCol,
                    ctX1, y1, 0f, 1f, v1, edgeCol,
                    alpha, 0.3f, 0f, -0.95f, material);
            addQuadUVGrad(rgX0, y0, -ridgeHalfT0, ridgeU, v0, coreCol,
                    spX0, y0, 0f, 0f, v0, spineCol,
                    spX1, y1, 0f, 0f, v1, spineCol,
                    rgX1, y1, -ridgeHalfT1, ridgeU, v1, coreCol,
                    alpha, -0.3f, 0f, -0.95f, material);
        }

        /**
         * Sweeps an elliptical tube between two arbitrary points using a frame (u, v)
         * perpendicular to the axis. rx scales the u direction and rz the v direction, and no end
         * caps are made.
         */
        public void addTubeSegment(float x0, float y0, float z0, float rx0, float rz0,
                                   float x1, float y1, float z1, float rx1, float rz1,
                                   int segs, int[] colHi, int[] colLo, int alpha, byte material) {
            float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            // Coincident endpoints have no direction to build a frame from, so nothing is emitted.
            if (len < 1e-5f) return;
            float tx = dx / len, ty = dy / len, tz = dz / len;

            // The reference is +z unless the axis is within about 32 degrees of z, where +x is
            // used instead. This keeps the cross product from collapsing: its length stays at
            // least about 0.53.
            float refX = Math.abs(tz) < 0.85f ? 0f : 1f;
            float refY = 0f;
            float refZ = Math.abs(tz) < 0.85f ? 1f : 0f;

            // u = ref × t, normalized, is perpendicular to the axis. For an axis along +y, ref is
            // +z and u comes out as (-1,0,0).
            float ux = refY * tz - refZ * ty;
            float uy = refZ * tx - refX * tz;
            float uz = refX * ty - refY * tx;
            float uLen = Mth.sqrt(ux * ux + uy * uy + uz * uz);
            ux /= uLen; uy /= uLen; uz /= uLen;

            // v = t × u is already unit length because t and u are orthonormal; for the +y axis,
            // it gives (0,0,1).
            float vx = ty * uz - tz * uy;
            float vy = tz * ux - tx * uz;
            float vz = tx * uy - ty * ux;
            for (int i = 0; i < segs; i++) {
                float a0 = (float) (i * Math.PI * 2.0 / segs);
                float a1 = (float) ((i + 1) * Math.PI * 2.0 / segs);
                float am = (a0 + a1) * 0.5f;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                float cm = Mth.cos(am), sm = Mth.sin(am);
                // Segments facing the +u direction are brightest (colHi) and those facing -u are
                // darkest (colLo).
                float shade = 0.5f + 0.5f * cm;
                int r = (int) Mth.lerp(shade, colLo[0], colHi[0]);
                int g = (int) Mth.lerp(shade, colLo[1], colHi[1]);
                int b = (int) Mth.lerp(shade, colLo[2], colHi[2]);

                float p00x = x0 + ux * c0 * rx0 + vx * s0 * rz0;
                float p00y = y0 + uy * c0 * rx0 + vy * s0 * rz0;
                float p00z = z0 + uz * c0 * rx0 + vz * s0 * rz0;
                float p10x = x0 + ux * c1 * rx0 + vx * s1 * rz0;
                float p10y = y0 + uy * c1 * rx0 + vy * s1 * rz0;
                float p10z = z0 + uz * c1 * rx0 + vz * s1 * rz0;
                float p11x = x1 + ux * c1 * rx1 + vx * s1 * rz1;
                float p11y = y1 + uy * c1 * rx1 + vy * s1 * rz1;
                float p11z = z1 + uz * c1 * rx1 + vz * s1 * rz1;
                float p01x = x1 + ux * c0 * rx1 + vx * s0 * rz1;
                float p01y = y1 + uy * c0 * rx1 + vy * s0 * rz1;
                float p01z = z1 + uz * c0 * rx1 + vz * s0 * rz1;

                // The hint is the radial direction at the segment's mid-angle, which points away
                // from the tube axis.
                float hnx = ux * cm + vx * sm;
                float hny = uy * cm + vy * sm;
                float hnz = uz * cm + vz * sm;
                addQuad(p00x, p00y, p00z, p10x, p10y, p10z, p11x, p11y, p11z, p01x, p01y, p01z,
                        r, g, b, alpha, hnx, hny, hnz, material);
            }
        }

        /** 面法线：取前三个顶点的叉积，按提示方向翻转，保证正面朝外；退化时使用提示方向。 */
        private static float[] computeOutwardNormal(
                float x0, float y0, float z0,
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                float hintNx, float hintNy, float hintNz) {
            float e1x = x1 - x0, e1y = y1 - y0, e1z = z1 - z0;
            float e2x = x2 - x0, e2y = y2 - y0, e2z = z2 - z0;
            float nx = e1y * e2z - e1z * e2y;
            float ny = e1z * e2x - e1x * e2z;
            float nz = e1x * e2y - e1y * e2x;
            float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
            // A cross product under 1e-5 means a degenerate face (collinear or repeated corners),
            // so the hint direction replaces it.
            if (len < 1e-5f) {
                nx = hintNx; ny = hintNy; nz = hintNz;
                // The floor of 1e-5 avoids dividing by zero; a zero hint on a degenerate face
                // therefore yields a zero normal.
                len = Math.max(1e-5f, Mth.sqrt(nx * nx + ny * ny + nz * nz));
            }
            nx /= len; ny /= len; nz /= len;
            // A negative dot means the winding points against the hint, so the normal is flipped.
            // A dot of exactly zero keeps the cross-product direction.
            if (nx * hintNx + ny * hintNy + nz * hintNz < 0f) {
                nx = -nx; ny = -ny; nz = -nz;
            }
            return new float[]{nx, ny, nz};
        }

        /**
         * Appends to every list in the same order, so vertex i sits at 3i in xyz and nrm, 2i in uv
         * and 4i in rgba.
         */
        private void pushV(float x, float y, float z, float nx, float ny, float nz,
                           float u, float v, int r, int g, int b, int a) {
            xyz.add(x); xyz.add(y); xyz.add(z);
            nrm.add(nx); nrm.add(ny); nrm.add(nz);
            uv.add(u); uv.add(v);
            rgba.add(r); rgba.add(g); rgba.add(b); rgba.add(a);
        }

        /**
         * Each call copies into fresh primitive arrays but does not clear the lists, so a second
         * bake still includes the earlier quads. An empty builder yields zero-length arrays and
         * quadCount 0.
         */
        public BakedMesh bake() {
            float[] px = new float[xyz.size()];
            for (int i = 0; i < px.length; i++) px[i] = xyz.get(i);
            float[] pn = new float[nrm.size()];
            for (int i = 0; i < pn.length; i++) pn[i] = nrm.get(i);
            float[] pu = new float[uv.size()];
            for (int i = 0; i < pu.length; i++) pu[i] = uv.get(i);
            int[] pr = new int[rgba.size()];
            for (int i = 0; i < pr.length; i++) pr[i] = rgba.get(i);
            byte[] pm = new byte[mat.size()];
            for (int i = 0; i < pm.length; i++) pm[i] = mat.get(i);
            return new BakedMesh(px, pn, pu, pr, pm, quads);
        }
    }

    /**
     * Uses the first vertex's normal as the whole quad's normal, which matches the Builder's
     * one-normal-per-quad layout. It computes one color offset and one diffuse scale per quad and
     * applies them to each of its four vertices.
     */
    public static void emitMetallic(
            BakedMesh mesh,
            Matrix4f pose, Matrix3f norm,
            VertexConsumer vc, int overlay,
            double timeSec, float glintWaveY,
            boolean isGui, float alphaMul
    ) {
        float[] xyz = mesh.xyz;
        float[] nrm = mesh.nrm;
        float[] uv = mesh.uv;
        int[] rgba = mesh.rgba;
        byte[] mats = mesh.mat;
        int qCount = mesh.quadCount;

        // The normal-matrix entries are read once, outside the loop, for the shading math; vnx is
        // row 0 of norm times the stored normal.
        float m00 = norm.m00(); float m10 = norm.m10(); float m20 = norm.m20();
        float m01 = norm.m01(); float m11 = norm.m11(); float m21 = norm.m21();
        float m02 = norm.m02(); float m12 = norm.m12(); float m22 = norm.m22();

        // Time shifts the environment bands, so reflections drift even on a still mesh. GUI
        // rendering dims the specular terms by 8%.
        float phase = (float) (timeSec * 0.9);
        float guiSpecScale = isGui ? 0.92f : 1.0f;

        for (int q = 0; q < qCount; q++) {
            // vBase is the quad's first vertex index, and times 3 it indexes into xyz and nrm.
            int vBase = q * 4;
            int quadXyzBase = vBase * 3;

            float nx = nrm[quadXyzBase];
            float ny = nrm[quadXyzBase + 1];
            float nz = nrm[quadXyzBase + 2];
            float vnx = m00 * nx + m10 * ny + m20 * nz;
            float vny = m01 * nx + m11 * ny + m21 * nz;
            float vnz = m02 * nx + m12 * ny + m22 * nz;

            // The normal matrix may scale, so the normal is renormalized; a near-zero result is
            // left as it is rather than divided.
            float vlen = Mth.sqrt(vnx * vnx + vny * vny + vnz * vnz);
            if (vlen > 1e-5f) {
                float inv = 1.0f / vlen;
                vnx *= inv; vny *= inv; vnz *= inv;
            }

            // A weighted sum of the view-space normal plus phase feeds a sine, giving bands from 0
            // to 1; squaring them (envSharp) keeps the peaks and darkens the middle.
            float envCoord = vny * 3.8f + vnx * 2.5f + vnz * 1.4f + phase;
            float envBand = 0.5f + 0.5f * Mth.sin(envCoord);
            float envSharp = envBand * envBand;

            float nl1x = 0.30f, nl1y = 0.56f, nl1z = 0.77f;
            // Two fixed, roughly unit light directions; negative facing is clamped to zero.
            float ndh1 = Math.max(0f, vnx * nl1x + vny * nl1y + vnz * nl1z);
            float s1 = ndh1 * ndh1;
            // Repeated squaring gives s1 = ndh1^12 and s2 = ndh2^8. For ndh=0.9, that is about
            // 0.28 and 0.43, so s1 is the tighter highlight.
            s1 *= s1;
            s1 *= s1 * s1;
            float nl2x = -0.48f, nl2y = 0.30f, nl2z = 0.82f;
            float ndh2 = Math.max(0f, vnx * nl2x + vny * nl2y + vnz * nl2z);
            float s2 = ndh2 * ndh2;
            s2 *= s2;
            s2 *= s2;
            // Rim term: 0 for a normal along view z, 1 when edge-on, cubed. This local f0 is
            // unrelated to the Builder.
            float f0 = 1.0f - Mth.clamp(Math.abs(vnz), 0f, 1f);
            float fresnel = f0 * f0 * f0;

            // Averages the y of vertex 0 (offset 1) and vertex 2 (offset 7), the midpoint of the
            // quad's diagonal.
            float qy = (xyz[quadXyzBase + 1] + xyz[quadXyzBase + 7]) * 0.5f;
            float dy = (qy - glintWaveY) * 0.42f;
            // A Gaussian band around glintWaveY, cut to zero once |dy| reaches 2.2 (a value near
            // 0.008), which is about 5.24 units from the wave. At a distance of 1, dy=0.42 and
            // sweep≈0.84.
            float sweep = Math.abs(dy) < 2.2f ? (float) Math.exp(-dy * dy) : 0f;

            float addR, addG, addB, diffMul;
            // Each branch sets diffMul, which scales the baked vertex color, and addR/G/B, which
            // are added on top as specular, rim and sweep highlights.
            switch (mats[q]) {
                case MAT_RUBY -> {
                    // 1-f0 is |vnz|, so this term is strongest on faces turned along view z and
                    // adds a warm, mostly red glow.
                    float heartRefraction = (1.0f - f0) * (0.45f + 0.55f * envBand);
                    diffMul = 0.64f + 0.44f * envBand;
                    float sp = (1.15f * s1 + 0.42f * s2 + 0.55f * fresnel + 0.55f * sweep) * guiSpecScale;
                    addR = 165f * sp + 82f * heartRefraction;
                    addG = 108f * sp + 52f * heartRefraction;
                    addB = 95f * sp + 8f * heartRefraction;
                }
                case MAT_BAKUYA_IVORY -> {
                    diffMul = 0.64f + 0.40f * envSharp;
                    float sp = (0.92f * s1 + 0.36f * s2 + 0.50f * fresnel + 0.48f * sweep) * guiSpecScale;
                    addR = 145f * sp; addG = 156f * sp; addB = 168f * sp;
                }
                case MAT_CALADBOLG_STEEL -> {
                    diffMul = 0.54f + 0.50f * envSharp;
                    float sp = (1.10f * s1 + 0.48f * s2 + 0.65f * fresnel + 0.62f * sweep) * guiSpecScale;
                    addR = 124f * sp; addG = 158f * sp; addB = 220f * sp;
                }
                case MAT_KANSHOU_OBSIDIAN -> {
                    diffMul = 0.52f + 0.52f * envSharp;
                    float sp = (1.00f * s1 + 0.44f * s2 + 0.62f * fresnel + 0.52f * sweep) * guiSpecScale;
                    addR = 112f * sp; addG = 130f * sp; addB = 188f * sp;
                }
                case MAT_TITANIUM_SILVER -> {
                    diffMul = 0.56f + 0.48f * envSharp;
                    float sp = (0.92f * s1 + 0.38f * s2 + 0.52f * fresnel + 0.46f * sweep) * guiSpecScale;
                    addR = 138f * sp; addG = 146f * sp; addB = 162f * sp;
                }
                case MAT_ANTIQUE_SILVER -> {
                    diffMul = 0.54f + 0.50f * envSharp;
                    float sp = (0.95f * s1 + 0.40f * s2 + 0.56f * fresnel + 0.48f * sweep) * guiSpecScale;
                    addR = 145f * sp; addG = 150f * sp; addB = 165f * sp;
                }
                case MAT_CARBON_BLACK -> {
                    diffMul = 0.58f + 0.34f * envBand;
                    float sp = (0.55f * s1 + 0.25f * s2 + 0.48f * fresnel + 0.30f * sweep) * guiSpecScale;
                    addR = 92f * sp; addG = 100f * sp; addB = 116f * sp;
                }
                case MAT_CRIMSON_GOLD -> {
                    diffMul = 0.56f + 0.48f * envBand;
                    float sp = (0.85f * s1 + 0.35f * s2 + 0.48f * fresnel + 0.45f * sweep) * guiSpecScale;
                    addR = 165f * sp; addG = 136f * sp; addB = 78f * sp;
                }
                // MAT_IRON_RUST and any unknown material
                default -> {
                    diffMul = 0.55f + 0.42f * envBand;
                    // Unlike the other lit branches, this one has no sweep term.
                    float sp = (0.65f * s1 + 0.30f * s2 + 0.62f * fresnel) * guiSpecScale;
                    addR = 165f * sp; addG = 108f * sp; addB = 58f * sp;
                }
                case MAT_TEXTURED_BLADE -> {

                    diffMul = 0.80f + 0.24f * envSharp;
                    float sp = (0.68f * s1 + 0.26f * s2 + 0.34f * fresnel + 0.36f * sweep) * guiSpecScale;
                    addR = 72f * sp; addG = 76f * sp; addB = 88f * sp;
                }
                // Ignores the two light highlights and the GUI scale; only sweep and rim add
                // light, and diffMul stays near 1.
                case MAT_EMISSIVE_ENERGY -> {
                    diffMul = 0.96f + 0.08f * envBand;
                    addR = 32f * sweep + 16f * fresnel;
                    addG = 42f * sweep + 24f * fresnel;
                    addB = 46f * sweep + 32f * fresnel;
                }
            }

            for (int k = 0; k < 4; k++) {
                int vi = vBase + k;
                int uvIndex = vi * 2;
                int xyzIndex = vi * 3;
                int rgbaIndex = vi * 4;

                // For example, base red 200 with diffMul 0.8 and addR 30 gives 190; results are
                // clamped to 0..255.
                int r = Mth.clamp(Math.round(rgba[rgbaIndex]     * diffMul + addR), 0, 255);
                int g = Mth.clamp(Math.round(rgba[rgbaIndex + 1] * diffMul + addG), 0, 255);
                int b = Mth.clamp(Math.round(rgba[rgbaIndex + 2] * diffMul + addB), 0, 255);
                // Alpha comes only from the baked value times alphaMul; shading never changes it.
                int a = Mth.clamp(Math.round(rgba[rgbaIndex + 3] * alphaMul), 0, 255);

                // The position goes through pose. 0xF000F0 is the packed maximum block and sky
                // light, so world lighting is ignored and all shading comes from the color math
                // above; the written normal is transformed by norm but not renormalized.
                vc.addVertex(pose, xyz[xyzIndex], xyz[xyzIndex + 1], xyz[xyzIndex + 2])
                        .setColor(r, g, b, a)
                        .setUv(uv[uvIndex], uv[uvIndex + 1])
                        .setOverlay(overlay)
                        .setLight(0xF000F0)
                        .setNormal(
                                norm.m00() * nrm[xyzIndex] + norm.m10() * nrm[xyzIndex + 1] + norm.m20() * nrm[xyzIndex + 2],
                                norm.m01() * nrm[xyzIndex] + norm.m11() * nrm[xyzIndex + 1] + norm.m21() * nrm[xyzIndex + 2],
                                norm.m02() * nrm[xyzIndex] + norm.m12() * nrm[xyzIndex + 1] + norm.m22() * nrm[xyzIndex + 2]
                        );
            }
        }
    }
}
