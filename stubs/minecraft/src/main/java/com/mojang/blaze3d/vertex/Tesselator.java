// Stand-in for Mojang's Tesselator (blaze3d): the shared buffer for immediate drawing.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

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
