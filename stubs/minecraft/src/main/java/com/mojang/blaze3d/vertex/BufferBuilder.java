// Stand-in for Mojang's BufferBuilder (blaze3d): vertices for one draw; the stand-in keeps none.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public void begin(VertexFormat.Mode mode, VertexFormat format) {
    }

    public VertexConsumer vertex(double x, double y, double z) {
        return this;
    }

    public RenderedBuffer end() {
        return new RenderedBuffer();
    }

    public static class RenderedBuffer {
    }
}
