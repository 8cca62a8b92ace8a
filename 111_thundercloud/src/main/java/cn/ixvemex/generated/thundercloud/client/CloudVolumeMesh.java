/*
 * Builds lumpy spherical cloud meshes once per detail level and shape variant, and draws each as
 * two nested translucent shells textured from the cloud atlas. get caches up to 3 × 12 instances.
 * draw scales, rotates and shades every vertex into the instance's scratch arrays, then emits one
 * vertex per index with atlas UVs from CloudMaterialAtlas. Because those arrays are shared, two
 * draws on one cached mesh must not overlap.
 */
package cn.ixvemex.generated.thundercloud.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class CloudVolumeMesh {
    private static final int VARIANTS = 12;
    private static final CloudVolumeMesh[][] CACHE = new CloudVolumeMesh[3][VARIANTS];
    private final float[] x, y, z, nx, ny, nz, u, v, density, drawX, drawY, drawZ;
    private final int[] indices, drawRgb, drawAlpha;

    private CloudVolumeMesh(int longitude, int latitude, int variant) {
        // The seam column is stored twice so that u can reach 1; lod 2 gives 15 × 9 = 135 vertices
        // and 112 quads.
        int count = (longitude + 1) * (latitude + 1);
        x = new float[count]; y = new float[count]; z = new float[count];
        nx = new float[count]; ny = new float[count]; nz = new float[count];
        u = new float[count]; v = new float[count]; density = new float[count];
        drawX = new float[count]; drawY = new float[count]; drawZ = new float[count];
        drawRgb = new int[count]; drawAlpha = new int[count];
        double seed = variant * 2.399963229728653;
        for (int iy = 0; iy <= latitude; iy++) {
            double polar = Math.PI * iy / latitude;
            for (int ix = 0; ix <= longitude; ix++) {
                double angle = 2.0 * Math.PI * ix / longitude;
                double dx = Math.sin(polar) * Math.cos(angle), dy = Math.cos(polar), dz = Math.sin(polar) * Math.sin(angle);
                double billow = Math.sin(dx * 4.3 + seed) * Math.cos(dy * 3.7 - seed) * Math.sin(dz * 4.1 + seed * 0.6);
                double detail = Math.cos(dx * 9.0 - dy * 5.0 + seed) * Math.sin(dz * 8.0 + dy * 4.0 - seed);
                // Billow and detail each lie in -1..1, so the radius stays within 0.775..1.225 and
                // the density within 0.48..1.0.
                double radius = 1.0 + 0.17 * billow + 0.055 * detail;
                int i = iy * (longitude + 1) + ix;
                x[i] = (float) (dx * radius); y[i] = (float) (dy * radius); z[i] = (float) (dz * radius);
                // Normals keep the undisplaced sphere direction, so shading ignores the bumps.
                nx[i] = (float) dx; ny[i] = (float) dy; nz[i] = (float) dz;
                u[i] = (float) ix / longitude; v[i] = (float) iy / latitude;
                density[i] = (float) (0.74 + 0.19 * billow + 0.07 * detail);
            }
        }
        indices = new int[longitude * latitude * 4];
        int q = 0;
        for (int iy = 0; iy < latitude; iy++) for (int ix = 0; ix < longitude; ix++) {
            int a = iy * (longitude + 1) + ix;
            // The corners go right, then down-right, then down, tracing each grid cell as one
            // quad.
            indices[q++] = a; indices[q++] = a + 1; indices[q++] = a + longitude + 2; indices[q++] = a + longitude + 1;
        }
    }

    public static CloudVolumeMesh get(int quality, int variant) {
        // Quality is clamped to 0..2 and variant wraps with floorMod, so -1 maps to variant 11.
        int lod = Math.max(0, Math.min(2, quality)), seed = Math.floorMod(variant, VARIANTS);
        CloudVolumeMesh mesh = CACHE[lod][seed];
        if (mesh == null) {
            int longitude = lod == 2 ? 14 : lod == 1 ? 10 : 8, latitude = lod == 2 ? 8 : lod == 1 ? 6 : 4;
            CACHE[lod][seed] = mesh = new CloudVolumeMesh(longitude, latitude, seed);
        }
        return mesh;
    }

    public void draw(VertexConsumer consumer, Matrix4f matrix, int material, double cx, double cy, double cz,
                     double rx, double ry, double rz, double yaw, int bottom, int top, double alpha) {
        double cos = Math.cos(yaw), sin = Math.sin(yaw);
        for (int shell = 0; shell < 2; shell++) {
            // The inner shell (0.83) carries 74% of alpha, and the outer shell (1.12) carries 30%.
            double scale = shell == 0 ? 0.83 : 1.12, opacity = alpha * (shell == 0 ? 0.74 : 0.30);
            for (int index = 0; index < x.length; index++) {
                double lx = x[index] * rx * scale, ly = y[index] * ry * scale, lz = z[index] * rz * scale;
                double px = cx + lx * cos - lz * sin, py = cy + ly, pz = cz + lx * sin + lz * cos;
                // Dividing the normal by the radii keeps it perpendicular on the stretched
                // ellipsoid; it is then turned by the same yaw as the position.
                double normalX = nx[index] / rx, normalY = ny[index] / ry, normalZ = nz[index] / rz;
                double wx = normalX * cos - normalZ * sin, wz = normalX * sin + normalZ * cos;
                double denom = Math.sqrt((wx * wx + normalY * normalY + wz * wz) * (px * px + py * py + pz * pz));
                // facing is the |cos| of the angle between the normal and the vertex's position
                // vector from the origin, and it feeds AlphaBaker.smoothstep with an upper edge of
                // 0.52 for the inner shell or 0.72 for the outer.
                double facing = Math.abs((wx * px + normalY * py + wz * pz) / Math.max(1.0e-5, denom));
                double edge = AlphaBaker.smoothstep(0.0, shell == 0 ? 0.52 : 0.72, facing);
                double a = opacity * edge * density[index];
                // Example: a bottom vertex (ny -1) with density 0.74 gets shade 0.254, near the
                // bottom color; a top vertex with density 1 gets 1.0, the top color.
                double shade = Math.max(0.0, Math.min(1.0, 0.18 + 0.72 * (ny[index] * 0.5 + 0.5) + 0.10 * density[index]));
                drawRgb[index] = mix(bottom, top, shade);
                drawAlpha[index] = (int) Math.round(Math.min(1.0, a) * 255.0);
                drawX[index] = (float) px; drawY[index] = (float) py; drawZ[index] = (float) pz;
            }
            for (int index : indices) {
                int rgb = drawRgb[index];
                consumer.m_252986_(matrix, drawX[index], drawY[index], drawZ[index])
                        .m_6122_(rgb >>> 16 & 255, rgb >>> 8 & 255, rgb & 255, drawAlpha[index])
                        .m_7421_(CloudMaterialAtlas.u(material, u[index]), CloudMaterialAtlas.v(material, v[index]))
                        .m_5752_();
            }
        }
    }

    /**
     * Blends each 8-bit channel linearly and truncates; mixing black and white at 0.5 gives
     * 0x7F7F7F.
     */
    public static int mix(int a, int b, double t) {
        double f = Math.max(0, Math.min(1, t));
        return ((int) ((a >>> 16 & 255) * (1 - f) + (b >>> 16 & 255) * f) << 16)
                | ((int) ((a >>> 8 & 255) * (1 - f) + (b >>> 8 & 255) * f) << 8)
                | (int) ((a & 255) * (1 - f) + (b & 255) * f);
    }
}
