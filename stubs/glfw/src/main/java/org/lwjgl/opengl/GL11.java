// Stand-in for LWJGL's OpenGL 1.1 binding (org.lwjgl.opengl.GL11): there is no GL context here, so a
// call fails as LWJGL's does on a thread without a current context.
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_TEXTURE_2D = 0x0DE1;

    private GL11() {
    }

    private static IllegalStateException noContext() {
        return new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    public static float glGetFloat(int name) {
        throw noContext();
    }

    public static void glTexParameterf(int target, int name, float value) {
        throw noContext();
    }
}
