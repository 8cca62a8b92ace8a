/*
 * Turns shape parameters into full-bright vertices for client-side effects. Each emitter computes
 * corners with double-precision Vec3 math, derives a color, alpha and normal for each vertex, and
 * sends every vertex through putV, which applies the pose and normal matrices. Apart from the
 * lightning emitter, vertices are written in consecutive groups of four, so the consumer must be
 * drawing quads. Every emitter returns early when its alpha is below 4 (the cone only when both
 * end alphas are), and a segment count of zero or less yields no geometry. The only shared state
 * is a scratch vector used by the lightning emitter.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Holds only static methods and constants; the private constructor prevents instances.
 */
public final class EmiyaVfxPrimitives {
    /**
     * Float constants for angle arithmetic; PI2 is a full turn, divided by a segment count to get
     * each slice's start and end angle.
     */
    public static final float PI = (float)Math.PI;
    public static final float PI2 = (float)(Math.PI * 2.0);
    /**
     * Scratch output for the up normal in emitZigzagLightningBolt; it is overwritten on every
     * call, so its contents only mean something right after extractUpNormal fills it.
     */
    private static final Vector3f SCRATCH_UP = new Vector3f(0f, 1f, 0f);

    private EmiyaVfxPrimitives() {}

    /**
     * Writes one vertex. The position goes through pose, and each color channel is clamped to
     * 0..255, so callers may pass unclamped products. UV is used as given, overlay is NO_OVERLAY,
     * and light is fixed at 0xF000F0, the packed maximum block and sky light, so effects ignore
     * world lighting. The normal is multiplied by norm (row i of the matrix dotted with the input)
     * and is not renormalized here, so its length depends on the input and the matrix.
     */
    public static void putV(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                            float x, float y, float z, float u, float v,
                            int r, int g, int b, int a, float nx, float ny, float nz) {
        vc.addVertex(pose, x, y, z)
          .setColor(Mth.clamp(r, 0, 255), Mth.clamp(g, 0, 255), Mth.clamp(b, 0, 255), Mth.clamp(a, 0, 255))
          .setUv(u, v)
          .setOverlay(OverlayTexture.NO_OVERLAY)
          .setLight(0xF000F0)
          .setNormal(norm.m00() * nx + norm.m10() * ny + norm.m20() * nz,
                     norm.m01() * nx + norm.m11() * ny + norm.m21() * nz,
                     norm.m02() * nx + norm.m12() * ny + norm.m22() * nz);
    }

    /** 朝向相机的公告板四边形 (QUADS)。 */
    public static void emitBillboardQuadLocal(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                              Vec3 posLocal, Vec3 posWorld, Vec3 cam,
                                              float halfSize, float rollRad,
                                              int r, int g, int b, int a) {
        // Nearly transparent sprites and tiny ones (half size under 0.001) are skipped outright.
        if (a < 4 || halfSize < 0.001f) return;
        Vec3 toCam = cam.subtract(posWorld);
        // A camera sitting on the sprite has no defined view direction, so nothing is drawn rather
        // than building a basis from a zero vector.
        if (toCam.lengthSqr() < 1.0e-5) return;
        Vec3 look = toCam.normalize();
        // When the view is within about 18 degrees of vertical (|y| > 0.95), world up is nearly
        // parallel to look and their cross product would collapse, so +X is used as the reference
        // instead; right and up then form an orthonormal basis facing the camera.
        Vec3 upRef = Math.abs(look.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = upRef.cross(look).normalize();
        Vec3 up = look.cross(right).normalize();
        float cr = Mth.cos(rollRad);
        float sr = Mth.sin(rollRad);
        // Roll rotates the basis in its own plane. With rollRad = 0 the half-extents are
        // right·halfSize and up·halfSize. With rollRad = π/2, u becomes up·halfSize and v becomes
        // −right·halfSize.
        Vec3 u = right.scale(cr).add(up.scale(sr)).scale(halfSize);
        Vec3 v = up.scale(cr).subtract(right.scale(sr)).scale(halfSize);
        // The orientation is computed from posWorld and cam, but the corners are offset from
        // posLocal, so both must describe the same point, one in the pose's space and one in world
        // space.
        Vec3 p0 = posLocal.subtract(u).subtract(v);
        Vec3 p1 = posLocal.add(u).subtract(v);
        Vec3 p2 = posLocal.add(u).add(v);
        Vec3 p3 = posLocal.subtract(u).add(v);
        float nx = (float) look.x, ny = (float) look.y, nz = (float) look.z;
        // V is 1 on the −v edge and 0 on the +v edge, so at zero roll the texture's top row lands
        // on the screen-up side; all four corners share the view direction as their normal.
        putV(vc, pose, norm, (float) p0.x, (float) p0.y, (float) p0.z, 0f, 1f, r, g, b, a, nx, ny, nz);
        putV(vc, pose, norm, (float) p1.x, (float) p1.y, (float) p1.z, 1f, 1f, r, g, b, a, nx, ny, nz);
        putV(vc, pose, norm, (float) p2.x, (float) p2.y, (float) p2.z, 1f, 0f, r, g, b, a, nx, ny, nz);
        putV(vc, pose, norm, (float) p3.x, (float) p3.y, (float) p3.z, 0f, 0f, r, g, b, a, nx, ny, nz);
    }

    /** 任意轴定向带纹理四边形。U 沿 axisU，V 沿 axisV。 */
    public static void emitOrientedTexturedQuad(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                Vec3 center, Vec3 axisU, Vec3 axisV,
                                                float halfW, float halfH, float spinRad,
                                                int r, int g, int b, int a) {
        // Unlike the billboard there is no size check, so a zero halfW or halfH still emits a
        // degenerate quad.
        if (a < 4) return;
        // spinRad rotates the U/V pair within their plane before the half sizes are applied; at
        // spinRad = 0 the corners are center ± axisU·halfW ± axisV·halfH.
        float cs = Mth.cos(spinRad), ss = Mth.sin(spinRad);
        Vec3 u = axisU.scale(cs).add(axisV.scale(ss)).scale(halfW);
        Vec3 v = axisV.scale(cs).subtract(axisU.scale(ss)).scale(halfH);
        Vec3 p0 = center.subtract(u).subtract(v);
        Vec3 p1 = center.add(u).subtract(v);
        Vec3 p2 = center.add(u).add(v);
        Vec3 p3 = center.subtract(u).add(v);
        Vec3 n = axisU.cross(axisV);
        // Parallel or zero axes give a cross product near zero; +Y is substituted so the normal
        // still has a direction.
        if (n.lengthSqr() > 1.0e-5) n = n.normalize(); else n = new Vec3(0, 1, 0);
        // Same corner order and UV layout as the billboard: (0,1), (1,1), (1,0), (0,0).
        putV(vc, pose, norm, (float) p0.x, (float) p0.y, (float) p0.z, 0f, 1f, r, g, b, a, (float) n.x, (float) n.y, (float) n.z);
        putV(vc, pose, norm, (float) p1.x, (float) p1.y, (float) p1.z, 1f, 1f, r, g, b, a, (float) n.x, (float) n.y, (float) n.z);
        putV(vc, pose, norm, (float) p2.x, (float) p2.y, (float) p2.z, 1f, 0f, r, g, b, a, (float) n.x, (float) n.y, (float) n.z);
        putV(vc, pose, norm, (float) p3.x, (float) p3.y, (float) p3.z, 0f, 0f, r, g, b, a, (float) n.x, (float) n.y, (float) n.z);
    }

    /** 薄圆管圆环 (QUADS)。 */
    public static void emit3DTorusRing(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                       Vec3 center, Vec3 axisU, Vec3 axisV, Vec3 axisW,
                                       float majorR, float tubeR, int segs, int tubeSegs,
                                       int cr, int cg, int cb, int ca) {
        if (ca < 4 || majorR < 0.01f || tubeR < 0.002f) return;
        // The outer loop walks segs slices around the ring in the axisU/axisV plane; r0 and r1 are
        // the radial directions at a slice's two angles, and c0 and c1 are the tube centers there.
        // The inner loop sweeps the cross-section in the plane of each radial direction and axisW,
        // so segs × tubeSegs quads are written; for example 32 × 6 gives 192 quads and 768
        // vertices.
        for (int i = 0; i < segs; i++) {
            float a0 = PI2 * i / segs;
            float a1 = PI2 * (i + 1) / segs;
            Vec3 r0 = axisU.scale(Mth.cos(a0)).add(axisV.scale(Mth.sin(a0)));
            Vec3 r1 = axisU.scale(Mth.cos(a1)).add(axisV.scale(Mth.sin(a1)));
            Vec3 c0 = center.add(r0.scale(majorR));
            Vec3 c1 = center.add(r1.scale(majorR));
            for (int j = 0; j < tubeSegs; j++) {
                float b0 = PI2 * j / tubeSegs;
                float b1 = PI2 * (j + 1) / tubeSegs;
                float cb0 = Mth.cos(b0), sb0 = Mth.sin(b0);
                float cb1 = Mth.cos(b1), sb1 = Mth.sin(b1);
                // Slight per-facet shading around the tube cross-section.
                float shade = 0.84f + 0.16f * Mth.cos((b0 + b1) * 0.5f - 0.55f);
                // The shade factor spans 0.68 to 1.0 around the tube. A facet whose middle angle
                // is 0.55 rad gets full color, and the facet opposite it gets 0.84 − 0.16 = 0.68,
                // so a base red of 200 drops to 136.
                int sr = Mth.clamp(Math.round(cr * shade), 0, 255);
                int sg = Mth.clamp(Math.round(cg * shade), 0, 255);
                int sb = Mth.clamp(Math.round(cb * shade), 0, 255);
                // Each corner's normal is the tube's outward direction there, r·cos(b) +
                // axisW·sin(b), which is unit length when the axes are orthonormal; the same
                // vector scaled by tubeR places the corner on the tube surface.
                Vec3 n00 = r0.scale(cb0).add(axisW.scale(sb0));
                Vec3 n10 = r1.scale(cb0).add(axisW.scale(sb0));
                Vec3 n11 = r1.scale(cb1).add(axisW.scale(sb1));
                Vec3 n01 = r0.scale(cb1).add(axisW.scale(sb1));
                Vec3 p00 = c0.add(n00.scale(tubeR));
                Vec3 p10 = c1.add(n10.scale(tubeR));
                Vec3 p11 = c1.add(n11.scale(tubeR));
                Vec3 p01 = c0.add(n01.scale(tubeR));
                // Every UV is the same 0.5, 0.5 point, so a bound texture contributes one sampled
                // color and the shape's look comes from vertex color.
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0.5f, 0.5f, sr, sg, sb, ca, (float) n00.x, (float) n00.y, (float) n00.z);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0.5f, 0.5f, sr, sg, sb, ca, (float) n10.x, (float) n10.y, (float) n10.z);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 0.5f, 0.5f, sr, sg, sb, ca, (float) n11.x, (float) n11.y, (float) n11.z);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 0.5f, 0.5f, sr, sg, sb, ca, (float) n01.x, (float) n01.y, (float) n01.z);
            }
        }
    }

    /**
     * 圆环体：8 边多边形大径挤出 (QUADS)。
     */
    public static void emit3DBeveledBandRing(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                             Vec3 center, Vec3 axisU, Vec3 axisV, Vec3 axisW,
                                             float midRadius, float radialThick, float axialThick,
                                             int segs, int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // hr and ha are the half-thicknesses across the ring and along axisW. The profile below is
        // an octagon of (radial offset, axial offset) points with corners cut at 62 % of each
        // half-thickness; for radialThick 0.2 and axialThick 0.1 the first point is (0.1, 0.031).
        float hr = radialThick * 0.5f;
        float ha = axialThick * 0.5f;
        float[][] prof = {{hr, ha * 0.62f}, {hr * 0.62f, ha}, {-hr * 0.62f, ha}, {-hr, ha * 0.62f},
                          {-hr, -ha * 0.62f}, {-hr * 0.62f, -ha}, {hr * 0.62f, -ha}, {hr, -ha * 0.62f}};
        // Fixed brightness for each profile edge, indexed by the point the edge starts at; the
        // flat bottom edge, from point 5 to 6, is darkest at 0.82.
        float[] facetShade = {1.00f, 0.92f, 0.98f, 1.00f, 0.94f, 0.82f, 0.88f, 0.92f};
        for (int i = 0; i < segs; i++) {
            float a0 = PI2 * i / segs;
            float a1 = PI2 * (i + 1) / segs;
            Vec3 d0 = axisU.scale(Mth.cos(a0)).add(axisV.scale(Mth.sin(a0)));
            Vec3 d1 = axisU.scale(Mth.cos(a1)).add(axisV.scale(Mth.sin(a1)));
            for (int k = 0; k < prof.length; k++) {
                // kn wraps to 0 after the last point so the octagon closes, and each slice writes
                // eight quads, one per profile edge, swept from angle a0 to a1.
                int kn = (k + 1) % prof.length;
                float rA = midRadius + prof[k][0];
                float wA = prof[k][1];
                float rB = midRadius + prof[kn][0];
                float wB = prof[kn][1];
                float sh = facetShade[k];
                // These products are not clamped here; putV clamps them, and with shades of at
                // most 1 they stay in range for inputs already in 0..255.
                int fr = Math.round(cr * sh);
                int fg = Math.round(cg * sh);
                int fb = Math.round(cb * sh);
                Vec3 p00 = center.add(d0.scale(rA)).add(axisW.scale(wA));
                Vec3 p10 = center.add(d1.scale(rA)).add(axisW.scale(wA));
                Vec3 p11 = center.add(d1.scale(rB)).add(axisW.scale(wB));
                Vec3 p01 = center.add(d0.scale(rB)).add(axisW.scale(wB));
                // Every facet uses its slice's radial direction as the normal, including the top
                // and bottom facets.
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0.5f, 0.5f, fr, fg, fb, ca, (float) d0.x, (float) d0.y, (float) d0.z);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0.5f, 0.5f, fr, fg, fb, ca, (float) d1.x, (float) d1.y, (float) d1.z);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 0.5f, 0.5f, fr, fg, fb, ca, (float) d1.x, (float) d1.y, (float) d1.z);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 0.5f, 0.5f, fr, fg, fb, ca, (float) d0.x, (float) d0.y, (float) d0.z);
            }
        }
    }

    /** 羽化弧带 (QUADS)。 */
    public static void emitFeatheredArc(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                        Vec3 center, Vec3 axisU, Vec3 axisV,
                                        float radius, float halfWidth,
                                        float startAng, float endAng, int segs,
                                        int cr, int cg, int cb, int ca) {
        // With a single segment, both of its ends sit where the taper envelope is zero, so it
        // would be skipped anyway.
        if (ca < 4 || segs < 2 || radius < 0.02f) return;
        // Core color is the base color pushed part of the way toward white.
        int crHot = Mth.clamp(Math.round(Mth.lerp(0.36f, cr, 255f)), 0, 255);
        // Example for one channel: a base of 100 becomes round(100 + 0.36 × 155) = 156, while 255
        // stays 255.
        int cgHot = Mth.clamp(Math.round(Mth.lerp(0.36f, cg, 255f)), 0, 255);
        int cbHot = Mth.clamp(Math.round(Mth.lerp(0.36f, cb, 255f)), 0, 255);
        // The shared face normal is axisU × axisV, left unnormalized.
        Vec3 n = axisU.cross(axisV);
        float nx = (float) n.x, ny = (float) n.y, nz = (float) n.z;
        for (int i = 0; i < segs; i++) {
            float f0 = (float) i / segs;
            float f1 = (float) (i + 1) / segs;
            // Angles are interpolated linearly from startAng to endAng, so the arc runs backwards
            // when endAng is smaller; f0 and f1 also drive the taper.
            float a0 = Mth.lerp(f0, startAng, endAng);
            float a1 = Mth.lerp(f1, startAng, endAng);
            // Sine envelope along the arc: tapered ends.
            float env0 = Mth.sin(f0 * PI);
            float env1 = Mth.sin(f1 * PI);
            // Raising the envelope to the 0.38 power flattens it, so most of the arc stays near
            // full alpha: an envelope of 0.5 (a sixth of the way in) becomes about 0.77. Math.max
            // keeps a negative sine from reaching Math.pow, which returns NaN for a negative base
            // with a fractional exponent.
            int ia0 = Math.round((float) ca * (float) Math.pow(Math.max(0f, env0), 0.38));
            int ia1 = Math.round((float) ca * (float) Math.pow(Math.max(0f, env1), 0.38));
            // Only end segments can be dropped here, and only when ca and segs make both of their
            // alphas round below 2.
            if (ia0 < 2 && ia1 < 2) continue;

            Vec3 d0 = axisU.scale(Mth.cos(a0)).add(axisV.scale(Mth.sin(a0)));
            Vec3 d1 = axisU.scale(Mth.cos(a1)).add(axisV.scale(Mth.sin(a1)));
            // The inner edge is clamped to 0.01 so a halfWidth larger than the radius does not
            // push it through the center to the far side; the outer edge needs no clamp.
            float rIn = Math.max(0.01f, radius - halfWidth);
            float rOut = radius + halfWidth;
            Vec3 in0 = center.add(d0.scale(rIn));
            Vec3 md0 = center.add(d0.scale(radius));
            Vec3 ot0 = center.add(d0.scale(rOut));
            Vec3 in1 = center.add(d1.scale(rIn));
            Vec3 md1 = center.add(d1.scale(radius));
            Vec3 ot1 = center.add(d1.scale(rOut));

            // Two quads per segment form a cross-section that peaks at the centerline: the first
            // spans the inner edge to the centerline, the second the centerline to the outer edge.
            // Edge vertices get the base color with alpha 0, and centerline vertices get the hot
            // color with the enveloped alpha, so interpolation feathers the band toward both
            // edges.
            putV(vc, pose, norm, (float) in0.x, (float) in0.y, (float) in0.z, 0.5f, 0.5f, cr, cg, cb, 0, nx, ny, nz);
            putV(vc, pose, norm, (float) md0.x, (float) md0.y, (float) md0.z, 0.5f, 0.5f, crHot, cgHot, cbHot, ia0, nx, ny, nz);
            putV(vc, pose, norm, (float) md1.x, (float) md1.y, (float) md1.z, 0.5f, 0.5f, crHot, cgHot, cbHot, ia1, nx, ny, nz);
            putV(vc, pose, norm, (float) in1.x, (float) in1.y, (float) in1.z, 0.5f, 0.5f, cr, cg, cb, 0, nx, ny, nz);
            putV(vc, pose, norm, (float) md0.x, (float) md0.y, (float) md0.z, 0.5f, 0.5f, crHot, cgHot, cbHot, ia0, nx, ny, nz);
            putV(vc, pose, norm, (float) ot0.x, (float) ot0.y, (float) ot0.z, 0.5f, 0.5f, cr, cg, cb, 0, nx, ny, nz);
            putV(vc, pose, norm, (float) ot1.x, (float) ot1.y, (float) ot1.z, 0.5f, 0.5f, cr, cg, cb, 0, nx, ny, nz);
            putV(vc, pose, norm, (float) md1.x, (float) md1.y, (float) md1.z, 0.5f, 0.5f, crHot, cgHot, cbHot, ia1, nx, ny, nz);
        }
    }

    /** 无端面定向圆管 (QUADS)。 */
    public static void emitOrientedBeamTube(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                            Vec3 start, Vec3 end,
                                            float rStart, float rEnd, int segs,
                                            int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        Vec3 diff = end.subtract(start);
        double len = diff.length();
        // A start and end closer than 1e-4 give no axis direction, so nothing is drawn.
        if (len < 1.0e-4) return;
        Vec3 dir = diff.scale(1.0 / len);
        // Same degenerate-axis guard as the billboard with a looser threshold: a beam within about
        // 23 degrees of vertical builds its ring frame from +X instead of +Y.
        Vec3 ref = Math.abs(dir.y) > 0.92 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = ref.cross(dir).normalize();
        Vec3 v = dir.cross(u).normalize();
        // Each slice is one side-wall quad from the start ring to the end ring, and the radius
        // changes linearly along it, so rEnd = 0 makes a cone and equal radii make a cylinder. No
        // end caps are written, and the normal is the radial direction only, without the taper
        // slope.
        for (int i = 0; i < segs; i++) {
            float a0 = PI2 * i / segs;
            float a1 = PI2 * (i + 1) / segs;
            Vec3 d0 = u.scale(Mth.cos(a0)).add(v.scale(Mth.sin(a0)));
            Vec3 d1 = u.scale(Mth.cos(a1)).add(v.scale(Mth.sin(a1)));
            Vec3 p00 = start.add(d0.scale(rStart));
            Vec3 p01 = start.add(d1.scale(rStart));
            Vec3 p11 = end.add(d1.scale(rEnd));
            Vec3 p10 = end.add(d0.scale(rEnd));
            // U is fixed at 0.5 and V runs from 0 at start to 1 at end, so a texture stretches
            // once along the beam whatever its length.
            putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0.5f, 0f, cr, cg, cb, ca, (float) d0.x, (float) d0.y, (float) d0.z);
            putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 0.5f, 0f, cr, cg, cb, ca, (float) d1.x, (float) d1.y, (float) d1.z);
            putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 0.5f, 1f, cr, cg, cb, ca, (float) d1.x, (float) d1.y, (float) d1.z);
            putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0.5f, 1f, cr, cg, cb, ca, (float) d0.x, (float) d0.y, (float) d0.z);
        }
    }

    /**
     * Zig-zag 分段闪电。
     *
     * <p>委托 {@link ShaderCompatRenderTypes#drawRefinedLightningArc}；axisU / axisV 不使用，
     * 法线取自 norm 变换后的上向量。</p>
     */
    public static void emitZigzagLightningBolt(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                               Vec3 start, Vec3 end,
                                               Vec3 axisU, Vec3 axisV,
                                               int segs, float jitterAmp, int seed,
                                               float tubeR, int cr, int cg, int cb, int ca) {
        if (ca < 4 || segs < 2) return;
        // The up direction is read from norm into the shared scratch vector and passed on as three
        // floats, so SCRATCH_UP carries nothing from one call to the next.
        ShaderCompatRenderTypes.extractUpNormal(norm, SCRATCH_UP);
        // Arguments are adapted for the delegate: the seed is scaled by 0.73 into a double, and
        // the value after it is tubeR × 1.95 floored at 0.014, so tubeR 0.005 gives 0.00975,
        // raised to 0.014. The 0..255 colors become 0..1 floats.
        ShaderCompatRenderTypes.drawRefinedLightningArc(vc, pose,
                SCRATCH_UP.x(), SCRATCH_UP.y(), SCRATCH_UP.z(),
                start, end, jitterAmp, segs, seed * 0.73,
                Math.max(0.014, tubeR * 1.95), true,
                cr / 255f, cg / 255f, cb / 255f, ca / 255f);
    }

    /** 弯曲花瓣网格 (5×4 网格，沿法线方向杯形起伏)。 */
    public static void emitCurvedPetalMesh(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                           net.minecraft.world.phys.Vec3 normal,
                                           net.minecraft.world.phys.Vec3 right,
                                           net.minecraft.world.phys.Vec3 tangent,
                                           float zBase, float rIn, float rOut,
                                           float maxHalfW,
                                           float cupZLength, float cupZWidth,
                                           int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // Five bands from base to tip by four columns across give 20 quads in the frame spanned by
        // normal, right and tangent, placed about the pose origin since there is no center
        // parameter.
        final int lenSteps = 5;
        final int widSteps = 4;
        float nx = (float) normal.x, ny = (float) normal.y, nz = (float) normal.z;

        for (int il = 0; il < lenSteps; il++) {
            float fl0 = (float) il / lenSteps;
            float fl1 = (float) (il + 1) / lenSteps;
            // The radius moves outward along right from rIn at the base to rOut at the tip, and V
            // is 1 − fl, so V is 1 on the base row and 0 on the tip row.
            float rad0 = Mth.lerp(fl0, rIn, rOut);
            float rad1 = Mth.lerp(fl1, rIn, rOut);
            float v0 = 1.0f - fl0;
            float v1 = 1.0f - fl1;
            // 沿长度方向的杯形起伏。
            float zl0 = zBase + cupZLength * net.minecraft.util.Mth.sin(fl0 * net.minecraft.util.Mth.PI * 0.88f);
            // The length bulge sin(fl·0.88π) peaks near fl ≈ 0.57 and is still about 0.37 of
            // cupZLength at the tip rather than falling back to zero.
            float zl1 = zBase + cupZLength * net.minecraft.util.Mth.sin(fl1 * net.minecraft.util.Mth.PI * 0.88f);

            for (int iw = 0; iw < widSteps; iw++) {
                float u0 = (float) iw / widSteps;
                float u1 = (float) (iw + 1) / widSteps;
                // su maps the column fraction to −1..1 across the width; zw = cupZWidth·su² is 0
                // on the midline and cupZWidth at both edges, and su = ±0.5 gives a quarter of it.
                float su0 = u0 * 2f - 1f;
                float su1 = u1 * 2f - 1f;
                float zw0 = cupZWidth * (su0 * su0);
                float zw1 = cupZWidth * (su1 * su1);

                // The width lift is multiplied by the length fraction, so the base row lies flat
                // across its width and the cupping grows toward the tip; at fl = 0.4 an edge
                // vertex rises 0.4 × cupZWidth above the lengthwise curve.
                net.minecraft.world.phys.Vec3 p00 = normal.scale(zl0 + zw0 * fl0)
                        .add(right.scale(rad0)).add(tangent.scale(su0 * maxHalfW));
                net.minecraft.world.phys.Vec3 p10 = normal.scale(zl0 + zw1 * fl0)
                        .add(right.scale(rad0)).add(tangent.scale(su1 * maxHalfW));
                net.minecraft.world.phys.Vec3 p11 = normal.scale(zl1 + zw1 * fl1)
                        .add(right.scale(rad1)).add(tangent.scale(su1 * maxHalfW));
                net.minecraft.world.phys.Vec3 p01 = normal.scale(zl1 + zw0 * fl1)
                        .add(right.scale(rad1)).add(tangent.scale(su0 * maxHalfW));

                // Every vertex carries the same given normal regardless of the surface's
                // curvature.
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, u0, v0, cr, cg, cb, ca, nx, ny, nz);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, u1, v0, cr, cg, cb, ca, nx, ny, nz);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, u1, v1, cr, cg, cb, ca, nx, ny, nz);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, u0, v1, cr, cg, cb, ca, nx, ny, nz);
            }
        }
    }

    /**
     * Diamond-shaped crystal shard: four quads around the tip/tail axis, with crest points
     * offset along dir × side.
     */
    public static void emitDiamondShard(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                        Vec3 center, Vec3 dir, Vec3 side,
                                        float len, float wid,
                                        int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // depth is the crest offset, perpendicular to both dir and side and 42 % of the width
        // long; when dir and side are parallel it becomes zero and both crests collapse onto the
        // center.
        Vec3 depth = dir.cross(side);
        if (depth.lengthSqr() > 1.0e-5) depth = depth.normalize().scale(wid * 0.42);
        else depth = Vec3.ZERO;
        // The tip lies len ahead of center and the tail only 0.72·len behind. The side points sit
        // wid out along ±side, so len 1 and wid 0.3 give a shard 1.72 long and 0.6 wide, with
        // crests 0.126 off the axis.
        Vec3 tip   = center.add(dir.scale(len));
        Vec3 tail  = center.subtract(dir.scale(len * 0.72));
        Vec3 sL    = center.subtract(side.scale(wid));
        Vec3 sR    = center.add(side.scale(wid));
        Vec3 crestF = center.add(depth);
        Vec3 crestB = center.subtract(depth);
        // A darker shade that keeps more of the blue (0.82, 0.80, 0.94 of the base) for some
        // vertices; tailA makes the tail 62 % as opaque as the rest.
        int sr = Math.round(cr * 0.82f), sg = Math.round(cg * 0.80f), sb = Math.round(cb * 0.94f);
        // Four kite-shaped quads follow, each ordered tip, a crest or side point, tail, then the
        // other. The two upper ones use crestF with normal +Y, and the two lower ones use crestB
        // with −Y, fixed rather than derived from dir. The tip vertex is near white in every quad.
        int tailA = Math.round(ca * 0.62f);

        // upper faces
        putV(vc, pose, norm, (float) tip.x,   (float) tip.y,   (float) tip.z,   0.5f, 0.5f, 255, 252, 255, ca,     0f, 1f, 0f);
        putV(vc, pose, norm, (float) crestF.x,(float) crestF.y,(float) crestF.z,0.5f, 0.5f, 255, 248, 255, ca,     0f, 1f, 0f);
        putV(vc, pose, norm, (float) tail.x,  (float) tail.y,  (float) tail.z,  0.5f, 0.5f, cr, cg, cb, tailA,     0f, 1f, 0f);
        putV(vc, pose, norm, (float) sL.x,    (float) sL.y,    (float) sL.z,    0.5f, 0.5f, cr, cg, cb, ca, 0f, 1f, 0f);
        putV(vc, pose, norm, (float) tip.x,   (float) tip.y,   (float) tip.z,   0.5f, 0.5f, 255, 252, 255, ca,     0f, 1f, 0f);
        putV(vc, pose, norm, (float) sR.x,    (float) sR.y,    (float) sR.z,    0.5f, 0.5f, sr, sg, sb, ca, 0f, 1f, 0f);
        putV(vc, pose, norm, (float) tail.x,  (float) tail.y,  (float) tail.z,  0.5f, 0.5f, sr, sg, sb, tailA, 0f, 1f, 0f);
        putV(vc, pose, norm, (float) crestF.x,(float) crestF.y,(float) crestF.z,0.5f, 0.5f, cr, cg, cb, ca,         0f, 1f, 0f);
        // lower faces
        putV(vc, pose, norm, (float) tip.x,   (float) tip.y,   (float) tip.z,   0.5f, 0.5f, 255, 252, 255, ca,     0f, -1f, 0f);
        putV(vc, pose, norm, (float) sL.x,    (float) sL.y,    (float) sL.z,    0.5f, 0.5f, sr, sg, sb, ca, 0f, -1f, 0f);
        putV(vc, pose, norm, (float) tail.x,  (float) tail.y,  (float) tail.z,  0.5f, 0.5f, sr, sg, sb, tailA,     0f, -1f, 0f);
        putV(vc, pose, norm, (float) crestB.x,(float) crestB.y,(float) crestB.z,0.5f, 0.5f, sr, sg, sb, ca,         0f, -1f, 0f);
        putV(vc, pose, norm, (float) tip.x,   (float) tip.y,   (float) tip.z,   0.5f, 0.5f, 255, 252, 255, ca,     0f, -1f, 0f);
        putV(vc, pose, norm, (float) crestB.x,(float) crestB.y,(float) crestB.z,0.5f, 0.5f, cr, cg, cb, ca,         0f, -1f, 0f);
        putV(vc, pose, norm, (float) tail.x,  (float) tail.y,  (float) tail.z,  0.5f, 0.5f, cr, cg, cb, tailA,     0f, -1f, 0f);
        putV(vc, pose, norm, (float) sR.x,    (float) sR.y,    (float) sR.z,    0.5f, 0.5f, cr, cg, cb, ca,     0f, -1f, 0f);
    }

    /** 上半球 (以球心为原点，+Y 向上)。 */
    public static void emitTexturedHemisphere(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                              float radius, float height,
                                              int lonSegs, int latSegs,
                                              float uScroll, float vScroll, float uRepeat, float vRepeat,
                                              int cr, int cg, int cb, int ca) {
        if (ca < 4) return;
        // Latitude f runs from 0 at the pole to 1 at the equator: y = cos(phi)·height and ring
        // radius = sin(phi)·radius, so unequal height and radius give a half-ellipsoid. At f = 0.5
        // the ring sits at y ≈ 0.707·height with radius ≈ 0.707·radius.
        for (int il = 0; il < latSegs; il++) {
            float f0 = (float) il / latSegs;
            float f1 = (float) (il + 1) / latSegs;
            float phi0 = f0 * (PI * 0.5f);
            float phi1 = f1 * (PI * 0.5f);
            float y0 = Mth.cos(phi0) * height;
            float r0 = Mth.sin(phi0) * radius;
            float y1 = Mth.cos(phi1) * height;
            float r1 = Mth.sin(phi1) * radius;
            // V advances from pole to rim and U around the dome, each multiplied by its repeat and
            // offset by its scroll, so animating the scroll moves the texture without changing
            // geometry.
            float tv0 = f0 * vRepeat + vScroll;
            float tv1 = f1 * vRepeat + vScroll;
            // Soft skirt: last 16 % fades to low alpha.
            float skirt0 = f0 > 0.84f ? Mth.lerp((f0 - 0.84f) / 0.16f, 1f, 0.10f) : 1f;
            float skirt1 = f1 > 0.84f ? Mth.lerp((f1 - 0.84f) / 0.16f, 1f, 0.10f) : 1f;
            // Example of the skirt fade above: f = 0.92 is halfway through the last 16 %, so alpha
            // becomes 0.55 of ca; at the rim (f = 1) it is 0.10.
            int aA = Math.round(ca * skirt0), aB = Math.round(ca * skirt1);
            // Slightly darker toward the rim.
            float s0 = 0.86f + 0.14f * (1f - f0 * 0.5f);
            float s1 = 0.86f + 0.14f * (1f - f1 * 0.5f);
            // The darkening above reaches only 0.93 at the rim (0.86 + 0.07), against 1.0 at the
            // pole, so a red of 200 becomes 186.
            int rA = Math.round(cr * s0), gA = Math.round(cg * s0), bA = Math.round(cb * s0);
            int rB = Math.round(cr * s1), gB = Math.round(cg * s1), bB = Math.round(cb * s1);
            for (int is = 0; is < lonSegs; is++) {
                float u0 = (float) is / lonSegs;
                float u1 = (float) (is + 1) / lonSegs;
                float a0 = u0 * PI2;
                float a1 = u1 * PI2;
                float c0 = Mth.cos(a0), sn0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), sn1 = Mth.sin(a1);
                float tu0 = u0 * uRepeat + uScroll;
                float tu1 = u1 * uRepeat + uScroll;
                // The normal's horizontal part is the unit longitude direction and its vertical
                // part cos(phi); the vector goes to putV unnormalized.
                putV(vc, pose, norm, c0 * r0, y0, sn0 * r0, tu0, tv0, rA, gA, bA, aA, c0, Mth.cos(phi0), sn0);
                putV(vc, pose, norm, c0 * r1, y1, sn0 * r1, tu0, tv1, rB, gB, bB, aB, c0, Mth.cos(phi1), sn0);
                putV(vc, pose, norm, c1 * r1, y1, sn1 * r1, tu1, tv1, rB, gB, bB, aB, c1, Mth.cos(phi1), sn1);
                putV(vc, pose, norm, c1 * r0, y0, sn1 * r0, tu1, tv0, rA, gA, bA, aA, c1, Mth.cos(phi0), sn1);
            }
        }
    }

    /**
     * Feathered hemisphere in a local frame (center + U/V/W); the alpha fades out on the
     * sphere surface toward the rim.
     */
    public static void emitOrientedFeatheredHemisphere(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                       Vec3 center, Vec3 axisU, Vec3 axisV, Vec3 axisW,
                                                       float radius, float depth, int lonSegs, int latSegs,
                                                       int rTip, int gTip, int bTip,
                                                       int rRim, int gRim, int bRim,
                                                       int ca) {
        // The dome bulges along axisW from center: the pole is at center + axisW·depth, and the
        // rim ring lies in the U/V plane through center, radius out.
        if (ca < 4 || radius < 0.05f) return;
        for (int il = 0; il < latSegs; il++) {
            float f0 = (float) il / latSegs;
            float f1 = (float) (il + 1) / latSegs;
            float phi0 = f0 * (PI * 0.5f);
            float phi1 = f1 * (PI * 0.5f);
            float w0 = Mth.cos(phi0) * depth;
            float rad0 = Mth.sin(phi0) * radius;
            float w1 = Mth.cos(phi1) * depth;
            float rad1 = Mth.sin(phi1) * radius;
            // Vertex-gradient alpha: spherical taper + equatorial drop = feather ending on the sphere.
            float aEnv0 = Mth.sin(f0 * PI * 0.92f) * (1f - 0.85f * Math.max(0f, (f0 - 0.72f) / 0.28f));
            float aEnv1 = Mth.sin(f1 * PI * 0.92f) * (1f - 0.85f * Math.max(0f, (f1 - 0.72f) / 0.28f));
            // The envelope is zero at the pole, about 0.99 at f = 0.5, and about 0.04 at the rim
            // (sin(0.92π) ≈ 0.25 times 0.15), so the visible part is a band around mid-latitude
            // that fades both ways.
            int ia0 = Math.round(ca * Mth.clamp(aEnv0, 0f, 1f));
            int ia1 = Math.round(ca * Mth.clamp(aEnv1, 0f, 1f));
            // The band touching the pole still draws, because its other edge has a nonzero alpha.
            if (ia0 < 2 && ia1 < 2) continue;
            // Color blends by latitude fraction from the tip color at the pole to the rim color at
            // the equator; at f = 0.25, red going from 255 to 55 gives 205.
            int r0 = Math.round(Mth.lerp(f0, rTip, rRim));
            int g0 = Math.round(Mth.lerp(f0, gTip, gRim));
            int b0 = Math.round(Mth.lerp(f0, bTip, bRim));
            int r1 = Math.round(Mth.lerp(f1, rTip, rRim));
            int g1 = Math.round(Mth.lerp(f1, gTip, gRim));
            int b1 = Math.round(Mth.lerp(f1, bTip, bRim));
            for (int is = 0; is < lonSegs; is++) {
                float a0 = (float) is / lonSegs * PI2;
                float a1 = (float) (is + 1) / lonSegs * PI2;
                Vec3 d0 = axisU.scale(Mth.cos(a0)).add(axisV.scale(Mth.sin(a0)));
                Vec3 d1 = axisU.scale(Mth.cos(a1)).add(axisV.scale(Mth.sin(a1)));
                Vec3 p00 = center.add(axisW.scale(w0)).add(d0.scale(rad0));
                Vec3 p01 = center.add(axisW.scale(w1)).add(d0.scale(rad1));
                Vec3 p11 = center.add(axisW.scale(w1)).add(d1.scale(rad1));
                Vec3 p10 = center.add(axisW.scale(w0)).add(d1.scale(rad0));
                // Normals are the in-plane radial direction only, with no axisW part.
                putV(vc, pose, norm, (float) p00.x, (float) p00.y, (float) p00.z, 0.5f, 0.5f, r0, g0, b0, ia0, (float) d0.x, (float) d0.y, (float) d0.z);
                putV(vc, pose, norm, (float) p01.x, (float) p01.y, (float) p01.z, 0.5f, 0.5f, r1, g1, b1, ia1, (float) d0.x, (float) d0.y, (float) d0.z);
                putV(vc, pose, norm, (float) p11.x, (float) p11.y, (float) p11.z, 0.5f, 0.5f, r1, g1, b1, ia1, (float) d1.x, (float) d1.y, (float) d1.z);
                putV(vc, pose, norm, (float) p10.x, (float) p10.y, (float) p10.z, 0.5f, 0.5f, r0, g0, b0, ia0, (float) d1.x, (float) d1.y, (float) d1.z);
            }
        }
    }

    /**
     * Lathed disc with a sculpted profile, shaded from the top color to the underside color.
     */
    public static void emitSculptedMushroomDisc(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                float centerY, float outerR, float innerR,
                                                float halfH, int segs,
                                                int underR, int underG, int underB,
                                                int topR, int topG, int topB, int alpha) {
        // The disc also returns when outerR is below 0.5, a larger floor than the other emitters
        // use.
        if (alpha < 4 || outerR < 0.5f) return;
        // profile: uN (0 inner rim, 1 outer rim), vN (-1 bottom, +1 top), lit 0 top..1 underside, alpha mult
        float[][] prof = {
                {0.00f, -0.70f, 1.00f, 0.45f},
                {0.35f, -0.92f, 1.00f, 0.92f},
                {0.82f, -0.68f, 0.95f, 1.00f},
                {1.00f,  0.00f, 0.65f, 0.96f},
                {0.86f,  0.66f, 0.25f, 0.92f},
                {0.48f,  1.00f, 0.08f, 0.90f},
                {0.08f,  0.92f, 0.04f, 0.72f},
                {0.00f,  0.60f, 0.04f, 0.00f} // rim skirt fades out
        };
        // Each consecutive pair of profile rows is lathed into one band of segs quads around the
        // pose's Y axis, so the eight rows give seven bands; the outermost point is row 3, at
        // outerR and centerY.
        for (int s = 0; s < prof.length - 1; s++) {
            float rad0 = Mth.lerp(prof[s][0], innerR, outerR);
            float rad1 = Mth.lerp(prof[s + 1][0], innerR, outerR);
            float y0 = centerY + prof[s][1] * halfH;
            float y1 = centerY + prof[s + 1][1] * halfH;
            float lit0 = prof[s][2], lit1 = prof[s + 1][2];
            // With alpha 200 the first row gets 90 and the last 0. For any alpha that passes the
            // early return, every band keeps at least one row at 2 or more, so this skip does not
            // trigger.
            int a0 = Math.round(alpha * prof[s][3]);
            int a1 = Math.round(alpha * prof[s + 1][3]);
            if (a0 < 2 && a1 < 2) continue;
            // Example: lit 0.65 at the outer rim, with top red 240 and underside red 40, gives 240
            // − 130 = 110.
            int r0 = Math.round(Mth.lerp(lit0, topR, underR));
            int g0 = Math.round(Mth.lerp(lit0, topG, underG));
            int b0 = Math.round(Mth.lerp(lit0, topB, underB));
            int r1 = Math.round(Mth.lerp(lit1, topR, underR));
            int g1 = Math.round(Mth.lerp(lit1, topG, underG));
            int b1 = Math.round(Mth.lerp(lit1, topB, underB));
            for (int i = 0; i < segs; i++) {
                float ang0 = (float) i / segs * PI2;
                float ang1 = (float) (i + 1) / segs * PI2;
                float c0 = Mth.cos(ang0), sn0 = Mth.sin(ang0);
                float c1 = Mth.cos(ang1), sn1 = Mth.sin(ang1);
                // The normal takes the profile's vN as its vertical part and the ring direction as
                // its horizontal part, unnormalized.
                putV(vc, pose, norm, c0 * rad0, y0, sn0 * rad0, 0.5f, 0.5f, r0, g0, b0, a0, c0, prof[s][1], sn0);
                putV(vc, pose, norm, c1 * rad0, y0, sn1 * rad0, 0.5f, 0.5f, r0, g0, b0, a0, c1, prof[s][1], sn1);
                putV(vc, pose, norm, c1 * rad1, y1, sn1 * rad1, 0.5f, 0.5f, r1, g1, b1, a1, c1, prof[s + 1][1], sn1);
                putV(vc, pose, norm, c0 * rad1, y1, sn0 * rad1, 0.5f, 0.5f, r1, g1, b1, a1, c0, prof[s + 1][1], sn0);
            }
        }
    }

    /** 沿 p0→p1 的锥/管，V 从 vStart 渐变到 vEnd。 */
    public static void emitTexturedConeAlongAxis(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
                                                 Vec3 p0, Vec3 p1, Vec3 axisU, Vec3 axisV,
                                                 float r0, float r1, int segs,
                                                 float uScroll, float vStart, float vEnd, float uRepeat,
                                                 int cr, int cg, int cb, int a0, int a1) {
        // The cone is skipped only when both ends are nearly transparent, so a cone fading in from
        // one end still draws.
        if (a0 < 4 && a1 < 4) return;
        // Rings are built in the caller's axisU/axisV plane rather than derived from p1 − p0; if
        // that plane is not perpendicular to the axis, the rings are tilted.
        for (int i = 0; i < segs; i++) {
            float f0 = (float) i / segs;
            float f1 = (float) (i + 1) / segs;
            float ang0 = f0 * PI2;
            float ang1 = f1 * PI2;
            Vec3 d0 = axisU.scale(Mth.cos(ang0)).add(axisV.scale(Mth.sin(ang0)));
            Vec3 d1 = axisU.scale(Mth.cos(ang1)).add(axisV.scale(Mth.sin(ang1)));
            Vec3 v00 = p0.add(d0.scale(r0));
            Vec3 v01 = p0.add(d1.scale(r0));
            Vec3 v11 = p1.add(d1.scale(r1));
            Vec3 v10 = p1.add(d0.scale(r1));
            // U covers uRepeat texture widths around the cone, offset by uScroll. V is vStart on
            // the p0 ring and vEnd on the p1 ring, and alpha goes likewise from a0 to a1, so each
            // side quad interpolates both along the axis.
            float tu0 = f0 * uRepeat + uScroll;
            float tu1 = f1 * uRepeat + uScroll;
            putV(vc, pose, norm, (float) v00.x, (float) v00.y, (float) v00.z, tu0, vStart, cr, cg, cb, a0, (float) d0.x, (float) d0.y, (float) d0.z);
            putV(vc, pose, norm, (float) v01.x, (float) v01.y, (float) v01.z, tu1, vStart, cr, cg, cb, a0, (float) d1.x, (float) d1.y, (float) d1.z);
            putV(vc, pose, norm, (float) v11.x, (float) v11.y, (float) v11.z, tu1, vEnd, cr, cg, cb, a1, (float) d1.x, (float) d1.y, (float) d1.z);
            putV(vc, pose, norm, (float) v10.x, (float) v10.y, (float) v10.z, tu0, vEnd, cr, cg, cb, a1, (float) d0.x, (float) d0.y, (float) d0.z);
        }
    }
}
