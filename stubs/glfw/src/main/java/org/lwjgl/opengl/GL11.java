// Stand-in for LWJGL's GL11: the OpenGL 1.1 constants the mods name (no calls into OpenGL).
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_LEQUAL = 515;
    public static final int GL_ALWAYS = 519;

    private GL11() {
    }
}
