// Stand-in for LWJGL's OpenGL 1.4 binding (org.lwjgl.opengl.GL14): the constants and calls the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL14 extends GL13 {
    public static final int GL_DEPTH_COMPONENT16 = 0x81A5;
    public static final int GL_DEPTH_COMPONENT24 = 0x81A6;
    public static final int GL_DEPTH_COMPONENT32 = 0x81A7;

    protected GL14() {
    }
}
