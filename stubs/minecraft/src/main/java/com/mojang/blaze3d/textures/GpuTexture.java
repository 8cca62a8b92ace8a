// Stand-in for Blaze3D's GpuTexture (1.21.5): a texture on the graphics card, its size per mip level.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final int width;
    private final int height;
    private final int mipLevels;

    public GpuTexture(int width, int height, int mipLevels) {
        this.width = width;
        this.height = height;
        this.mipLevels = mipLevels;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    public int getMipLevels() {
        return mipLevels;
    }
}
