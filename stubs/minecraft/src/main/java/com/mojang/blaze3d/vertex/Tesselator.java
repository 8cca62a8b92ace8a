// Stand-in for Mojang's Tesselator (blaze3d): the shared buffer for immediate drawing.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public Tesselator() {
    }

    /** 1.21: a tesselator of its own with a buffer of that many bytes. */
    public Tesselator(int capacity) {
    }

    /** 1.21: begins the builder for vertices of that mode and format. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        // One builder is reused; 1.21's makes a new one on each begin.
        builder.begin(mode, format);
        return builder;
    }

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder getBuilder() {
        return builder;
    }

    /** Ends the builder's vertices and draws them (the stand-in draws nothing). */
    public void end() {
        builder.end();
    }
}
