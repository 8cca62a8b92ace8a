// Stand-in for Blaze3D's ByteBufferBuilder (1.21): the growable memory a BufferBuilder writes vertices into; the
// stand-in keeps only its capacity.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int initialCapacity;
    private boolean closed;

    public ByteBufferBuilder(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public int capacity() {
        return initialCapacity;
    }

    @Override
    public void close() {
        closed = true;
    }
}
