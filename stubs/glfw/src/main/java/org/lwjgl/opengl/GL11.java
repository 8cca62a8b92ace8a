// Stand-in for LWJGL's GL11: the OpenGL 1.1 constants the mods name (no calls into OpenGL; nothing is drawn here).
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
}
