// Stand-in for Mojang's VertexConsumer (blaze3d): where vertices are written (the stand-in's buffers
// keep none).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer NONE = new VertexConsumer() {
    };

    default VertexConsumer vertex(org.joml.Matrix4f pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer color(int argb) {
        return this;
    }

    default void endVertex() {
    }
}
