// Stand-in for LWJGL's OpenGL 3.0 binding (org.lwjgl.opengl.GL30): the constants and calls the mods name; there is
// no GL context here, so a call fails as LWJGL's does on a thread without a current context (nothing is drawn).
package org.lwjgl.opengl;

public class GL30 extends GL20 {
    public static final int GL_COLOR_ATTACHMENT0 = 0x8CE0;
    public static final int GL_DEPTH24_STENCIL8 = 0x88F0;
    public static final int GL_DEPTH32F_STENCIL8 = 0x8CAD;
    public static final int GL_DEPTH_ATTACHMENT = 0x8D00;
    public static final int GL_DEPTH_COMPONENT32F = 0x8CAC;
    public static final int GL_DEPTH_STENCIL = 0x84F9;
    public static final int GL_DEPTH_STENCIL_ATTACHMENT = 0x821A;
    public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
    public static final int GL_DRAW_FRAMEBUFFER_BINDING = 0x8CA6;
    public static final int GL_FLOAT_32_UNSIGNED_INT_24_8_REV = 0x8DAD;
    public static final int GL_FRAMEBUFFER = 0x8D40;
    public static final int GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME = 0x8CD1;
    public static final int GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE = 0x8CD0;
    public static final int GL_FRAMEBUFFER_COMPLETE = 0x8CD5;
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_READ_FRAMEBUFFER_BINDING = 0x8CAA;
    public static final int GL_RENDERBUFFER = 0x8D41;
    public static final int GL_RENDERBUFFER_BINDING = 0x8CA7;
    public static final int GL_RENDERBUFFER_HEIGHT = 0x8D43;
    public static final int GL_RENDERBUFFER_INTERNAL_FORMAT = 0x8D44;
    public static final int GL_RENDERBUFFER_WIDTH = 0x8D42;
    public static final int GL_RGBA16F = 0x881A;
    public static final int GL_UNSIGNED_INT_24_8 = 0x84FA;

    protected GL30() {
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    public static void glBindRenderbuffer(int target, int renderbuffer) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    /**
     * Nothing is copied between framebuffers here, unlike LWJGL's blit.
     */
    public static void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    /**
     * This never reports GL_FRAMEBUFFER_COMPLETE; LWJGL's returns the bound framebuffer's
     * completeness status.
     */
    public static int glCheckFramebufferStatus(int target) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    public static void glDeleteFramebuffers(int framebuffer) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    /**
     * No framebuffer name is ever made here, where LWJGL's returns a new one.
     */
    public static int glGenFramebuffers() {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    public static int glGetFramebufferAttachmentParameteri(int target, int attachment, int pname) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }

    public static int glGetRenderbufferParameteri(int target, int pname) {
        throw new IllegalStateException("There is no OpenGL context current in the current thread.");
    }
}
