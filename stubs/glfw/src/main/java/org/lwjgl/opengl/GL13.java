// Stand-in for LWJGL's OpenGL 1.3 binding (org.lwjgl.opengl.GL13): the constants and calls the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL13 extends GL12 {
    public static final int GL_ACTIVE_TEXTURE = 0x84E0;
    public static final int GL_TEXTURE0 = 0x84C0;
    public static final int GL_TEXTURE1 = 0x84C1;
    public static final int GL_TEXTURE2 = 0x84C2;

    protected GL13() {
    }

    public static void glActiveTexture(int texture) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }
}
