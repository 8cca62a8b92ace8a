// Stand-in for LWJGL's thread-local stack allocator (org.lwjgl.system.MemoryStack): a frame hands out
// zeroed heap buffers, and closing it pops the frame.
package org.lwjgl.system;

import java.nio.IntBuffer;

public class MemoryStack implements AutoCloseable {
    private MemoryStack() {
    }

    public static MemoryStack stackPush() {
        return new MemoryStack();
    }

    public IntBuffer callocInt(int num) {
        // A heap buffer here, where LWJGL's stack hands out a direct one.
        return IntBuffer.allocate(num);
    }

    @Override
    public void close() {
    }
}
