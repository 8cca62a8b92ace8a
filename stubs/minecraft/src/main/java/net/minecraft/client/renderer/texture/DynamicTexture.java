// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** 1.21.5's form, with a label for debugging. */
    public DynamicTexture(java.util.function.Supplier<String> label, NativeImage pixels) {
        this(pixels);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** Frees the image. */
    public void close() {
        if (pixels != null) {
            pixels.close();
        }
    }
}
