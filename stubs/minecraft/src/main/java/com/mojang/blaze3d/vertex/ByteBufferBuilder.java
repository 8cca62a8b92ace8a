// Stand-in for Blaze3D's ByteBufferBuilder: native memory that vertices are written into (1.21;
// nothing is drawn in the stand-in, so it holds only its capacity).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    /**
     * Frees nothing, unlike Blaze3D's, which frees native memory.
     */
    @Override
    public void close() {
    }
}
