// Stand-in for Blaze3D's GlConst: OpenGL constants under Blaze3D's names.
package com.mojang.blaze3d.platform;

public class GlConst {
    public static final int GL_DEPTH_BUFFER_BIT = 256;
    public static final int GL_COLOR_BUFFER_BIT = 16384;
    public static final int GL_NEAREST = 9728;
    public static final int GL_LINEAR = 9729;
}
