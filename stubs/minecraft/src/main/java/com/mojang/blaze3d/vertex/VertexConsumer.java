// Stand-in for Mojang's VertexConsumer (blaze3d): where vertices are written (the stand-in's buffers
// keep none).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer NONE = new VertexConsumer() {
    };
}
