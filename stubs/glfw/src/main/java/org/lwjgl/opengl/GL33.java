// Stand-in for LWJGL's OpenGL 3.3 binding (org.lwjgl.opengl.GL33): the constants and calls the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL33 extends GL30 {
    public static final int GL_SAMPLER_BINDING = 0x8919;

    protected GL33() {
    }

    public static void glBindSampler(int unit, int sampler) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }
}
