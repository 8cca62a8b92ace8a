// Stand-in for Mojang's BufferBuilder (blaze3d): vertices for one draw; the stand-in keeps none.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    /** Vertices written since the builder began (1.21's form counts them for build). */
    private int vertices;

    public BufferBuilder() {
    }

    /** 1.21's form: writes into the allocator, begun in that mode and format. */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
    }

    /** 1.20's form: the buffer's size in bytes. */
    public BufferBuilder(int capacity) {
    }

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        vertices = 0;
    }

    @Override
    public VertexConsumer addVertex(org.joml.Matrix4f matrix, float x, float y, float z) {
        // Only counts the vertex and drops the position and matrix; the real builder writes them
        // into its buffer.
        vertices++;
        return this;
    }

    /** 1.21: the built vertices, or null when none were written. */
    public MeshData build() {
        MeshData mesh = vertices == 0 ? null : new MeshData(vertices);
        vertices = 0;
        return mesh;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** 1.21: the built vertices; none written is an error. */
    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }

    public VertexConsumer vertex(double x, double y, double z) {
        return this;
    }

    public RenderedBuffer end() {
        return new RenderedBuffer();
    }

    public static class RenderedBuffer {
    }

    private boolean building;

    /** Whether a batch is being built (begun and not yet ended or discarded). */
    public boolean building() {
        return building;
    }

    public void discard() {
        building = false;
    }
}
