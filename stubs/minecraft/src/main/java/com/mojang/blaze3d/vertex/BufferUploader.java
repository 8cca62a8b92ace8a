// Stand-in for Mojang's BufferUploader (blaze3d): draws a finished buffer; the stand-in draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) {
    }

    /** 1.21's form. */
    public static void drawWithShader(MeshData mesh) {
    }

    /** Forgets the last bound buffer (the stand-in keeps none). */
    public static void reset() {
    }
}
