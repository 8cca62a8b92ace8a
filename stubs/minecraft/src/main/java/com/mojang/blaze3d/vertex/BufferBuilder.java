// Stand-in for Mojang's BufferBuilder (blaze3d): vertices for one draw; the stand-in keeps none.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public void begin(VertexFormat.Mode mode, VertexFormat format) {
    }

    public RenderedBuffer end() {
        return new RenderedBuffer();
    }

    public static class RenderedBuffer {
    }
}
