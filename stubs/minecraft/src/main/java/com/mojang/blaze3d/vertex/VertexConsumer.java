// Stand-in for Mojang's VertexConsumer (blaze3d): where vertices are written (the stand-in's buffers
// keep none).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer NONE = new VertexConsumer() {
    };

    default VertexConsumer vertex(org.joml.Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default VertexConsumer uv(float u, float v) {
        return this;
    }

    default VertexConsumer color(int color) {
        return this;
    }

    default VertexConsumer vertex(double x, double y, double z) {
        return this;
    }

    default VertexConsumer color(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer overlayCoords(int u, int v) {
        return this;
    }

    default VertexConsumer uv2(int u, int v) {
        return this;
    }

    default VertexConsumer normal(float x, float y, float z) {
        return this;
    }

    /** The colour from fractions (0 to 1), 1.20's form. */
    default VertexConsumer color(float red, float green, float blue, float alpha) {
        return color((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer overlayCoords(int packed) {
        return overlayCoords(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    default VertexConsumer uv2(int packed) {
        return uv2(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    default VertexConsumer normal(org.joml.Matrix3f matrix, float x, float y, float z) {
        org.joml.Vector3f n = matrix.transform(new org.joml.Vector3f(x, y, z));
        return normal(n.x(), n.y(), n.z());
    }

    default void endVertex() {
    }

    default void defaultColor(int red, int green, int blue, int alpha) {
    }

    default void unsetDefaultColor() {
    }

    /** 1.21's vertex writing: a position through the pose, then its texture, colour, overlay, light and normal. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return vertex(pose.pose(), x, y, z);
    }

    /** 1.21's vertex at a position as given (no pose). */
    default VertexConsumer addVertex(float x, float y, float z) {
        return vertex((double) x, y, z);
    }

    default VertexConsumer addVertex(org.joml.Matrix4f matrix, float x, float y, float z) {
        return vertex(matrix, x, y, z);
    }

    default VertexConsumer setUv(float u, float v) {
        return uv(u, v);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return color(alpha << 24 | red << 16 | green << 8 | blue);
    }

    /** The colour from fractions (0 to 1). */
    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /**
     * Drops the overlay; 1.21's splits it into two values and passes them to setUv1.
     */
    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    /** 1.21: the vertex's light coordinates, as two values. */
    default VertexConsumer setUv2(int u, int v) {
        return uv2(u, v);
    }

    /**
     * Drops the light; 1.21's splits it into the two setUv2 values.
     */
    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return normal(x, y, z);
    }

    /**
     * Drops the normal; 1.21's turns it by the pose's normal matrix first.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    /** 1.21's colour as one ARGB number. */
    default VertexConsumer setColor(int argb) {
        return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }
    // part 090 (nether army)
    /** The overlay coordinates (the stand-in draws nothing). */
    default VertexConsumer setUv1(int u, int v) {
        return this;
    }
}
