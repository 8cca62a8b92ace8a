// Stand-in for LWJGL's OpenGL 2.0 binding (org.lwjgl.opengl.GL20): the constants and calls the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL20 extends GL14 {

    protected GL20() {
    }

    public static void glDrawBuffers(int buf) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }
}
