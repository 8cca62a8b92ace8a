// Stand-in for Mojang's BufferBuilder (blaze3d): a vertex buffer; the stand-in keeps no vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public VertexConsumer vertex(double x, double y, double z) {
        return this;
    }
}
