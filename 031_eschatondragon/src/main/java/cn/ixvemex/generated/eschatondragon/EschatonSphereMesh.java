/*
 * Produces a unit-sphere triangle mesh in position-color format for a given alpha. buildVertices
 * computes the vertex coordinates once into the static vertices array, and later calls reuse them.
 * Each sphereMesh call starts a new Tesselator buffer, writes every cached vertex in white with
 * the requested alpha, and builds the MeshData.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.util.Mth;

final class EschatonSphereMesh {
    private static final int LATITUDE_SEGMENTS = 40;
    private static final int LONGITUDE_SEGMENTS = 80;
    /**
     * Null until the first addSphere call fills it; holds 3 floats per vertex.
     */
    private static float[] vertices;

    private EschatonSphereMesh() {
    }

    /**
     * 单位球的位置+颜色三角形网格（{@link DefaultVertexFormat#POSITION_COLOR}），
     * 顶点坐标首次构建后缓存复用。
     */
    static MeshData sphereMesh(int alpha) {
        BufferBuilder bufferBuilder =
                Tesselator.getInstance()
                        .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);

        addSphere(bufferBuilder, alpha);
        return bufferBuilder.buildOrThrow();
    }

    private static void addSphere(BufferBuilder bufferBuilder, int alpha) {
        float[] sphereVertices = vertices;
        if (sphereVertices == null) {
            sphereVertices = buildVertices();
            vertices = sphereVertices;
        }

        for (int i = 0; i < sphereVertices.length; i += 3) {
            bufferBuilder
                    .addVertex(sphereVertices[i], sphereVertices[i + 1], sphereVertices[i + 2])
                    .setColor(255, 255, 255, alpha);
        }
    }

    private static float[] buildVertices() {
        // 每个经纬格 6 个顶点，每个顶点 3 个坐标
        float[] out = new float[LATITUDE_SEGMENTS * LONGITUDE_SEGMENTS * 6 * 3];
        int index = 0;

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float v0 = (float) lat / LATITUDE_SEGMENTS;
            float v1 = (float) (lat + 1) / LATITUDE_SEGMENTS;

            // 纬度角：从 −π/2 扫到 +π/2。
            float theta0 = (v0 - 0.5F) * Mth.PI;
            float theta1 = (v1 - 0.5F) * Mth.PI;

            // Each cell emits two triangles, (θ0,φ0),(θ1,φ0),(θ1,φ1) and (θ0,φ0),(θ1,φ1),(θ0,φ1).
            // In the two polar rows, one ring has cos θ of about 0, so one triangle of each pair
            // collapses.
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float u0 = (float) lon / LONGITUDE_SEGMENTS;
                float u1 = (float) (lon + 1) / LONGITUDE_SEGMENTS;

                // For the last column u1 is exactly 1, so phi1 reaches 2π and the ring closes at
                // the seam.
                float phi0 = u0 * Mth.TWO_PI;
                float phi1 = u1 * Mth.TWO_PI;

                // 每个经纬格输出两个三角形。
                index = putVertex(out, index, theta0, phi0);
                index = putVertex(out, index, theta1, phi0);
                index = putVertex(out, index, theta1, phi1);
                index = putVertex(out, index, theta0, phi0);
                index = putVertex(out, index, theta1, phi1);
                index = putVertex(out, index, theta0, phi1);
            }
        }

        return out;
    }

    private static int putVertex(float[] out, int index, float theta, float phi) {
        float cosTheta = Mth.cos(theta);
        // Latitude θ sets the height y = sin θ and the ring radius cos θ, e.g. θ = −π/2 lands at
        // the bottom pole, near (0, −1, 0).
        out[index] = cosTheta * Mth.cos(phi);
        out[index + 1] = Mth.sin(theta);
        out[index + 2] = cosTheta * Mth.sin(phi);
        return index + 3;
    }
}
