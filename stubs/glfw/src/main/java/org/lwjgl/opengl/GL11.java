// Stand-in for LWJGL's OpenGL 1.1 binding (org.lwjgl.opengl.GL11): the constants the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_LEQUAL = 515;
    public static final int GL_ALWAYS = 519;
    public static final int GL_DEPTH_BUFFER_BIT = 256;
    public static final int GL_COLOR_BUFFER_BIT = 16384;
    public static final int GL_NEAREST = 9728;
    public static final int GL_LINEAR = 9729;
    public static final int GL_TEXTURE_2D = 3553;
    public static final int GL_DEPTH_COMPONENT = 0x1902;
    public static final int GL_FLOAT = 0x1406;
    public static final int GL_NONE = 0;
    public static final int GL_NO_ERROR = 0;
    public static final int GL_TEXTURE = 0x1702;
    public static final int GL_TEXTURE_BINDING_2D = 0x8069;
    public static final int GL_TEXTURE_HEIGHT = 0x1001;
    public static final int GL_TEXTURE_WIDTH = 0x1000;
    public static final int GL_TEXTURE_INTERNAL_FORMAT = 0x1003;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_UNSIGNED_INT = 0x1405;
    public static final int GL_UNSIGNED_SHORT = 0x1403;

    protected GL11() {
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

    public static int glGetInteger(int pname) {
        throw noContext();
    }

    /**
     * This never returns a texture name, where LWJGL's returns a new name from the current
     * context.
     */
    public static int glGenTextures() {
        throw noContext();
    }

    public static void glDeleteTextures(int texture) {
        throw noContext();
    }

    public static void glBindTexture(int target, int texture) {
        throw noContext();
    }

    public static void glTexParameteri(int target, int pname, int param) {
        throw noContext();
    }

    public static int glGetTexLevelParameteri(int target, int level, int pname) {
        throw noContext();
    }

    public static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, long pixels) {
        throw noContext();
    }

    public static void glViewport(int x, int y, int w, int h) {
        throw noContext();
    }

    /**
     * This never reports GL_NO_ERROR; LWJGL's returns the context's error flag.
     */
    public static int glGetError() {
        throw noContext();
    }
}
