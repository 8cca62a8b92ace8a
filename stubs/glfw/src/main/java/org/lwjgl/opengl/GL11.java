// Stand-in for LWJGL's OpenGL 1.1 binding (org.lwjgl.opengl.GL11): the constants the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_LEQUAL = 515;
    public static final int GL_ALWAYS = 519;
    public static final int GL_DEPTH_BUFFER_BIT = 256;
    public static final int GL_COLOR_BUFFER_BIT = 16384;
    public static final int GL_NEAREST = 9728;
    public static final int GL_LINEAR = 9729;
    public static final int GL_TEXTURE_2D = 3553;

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
