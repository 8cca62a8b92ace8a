// Stand-in for Mojang's RenderTarget (blaze3d): a frame buffer, by its size (the pixels are the engine's).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
