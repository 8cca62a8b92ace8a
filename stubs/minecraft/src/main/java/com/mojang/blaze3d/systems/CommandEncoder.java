// Stand-in for Blaze3D's CommandEncoder (1.21.5): uploads to the graphics card (the stand-in has none:
// writes are counted, nothing drawn).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

public class CommandEncoder {
    /** How many image writes went to textures. */
    public static int writes;

    public void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depth, int x, int y, int width, int height, int skipPixels, int skipRows) {
        writes++;
    }
}
