// Stand-in for LWJGL's OpenGL 1.2 binding (org.lwjgl.opengl.GL12): the constants and calls the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL12 extends GL11 {
    public static final int GL_CLAMP_TO_EDGE = 0x812F;

    protected GL12() {
    }
}
