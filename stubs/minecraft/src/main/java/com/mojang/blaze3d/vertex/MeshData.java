// Stand-in for Mojang's MeshData (blaze3d, 1.21): the vertices a BufferBuilder built, handed to the draw.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final int vertexCount;

    public MeshData(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public int vertexCount() {
        return vertexCount;
    }

    /** Orders the quads for drawing back to front (the stand-in keeps no vertices to order). */
    public void sortQuads(ByteBufferBuilder buffer, VertexSorting sorting) {
    }

    /**
     * Frees nothing, unlike the real one.
     */
    @Override
    public void close() {
    }
}
