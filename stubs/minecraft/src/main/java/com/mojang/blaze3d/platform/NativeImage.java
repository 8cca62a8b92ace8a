// Stand-in for Mojang's NativeImage (blaze3d): an image's pixels in memory.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG (the pixels as ABGR, as the game keeps them). */
    public static NativeImage read(InputStream stream) throws IOException {
        // ImageIO also reads formats other than PNG, which the game's read refuses.
        java.awt.image.BufferedImage png = ImageIO.read(stream);
        if (png == null) {
            throw new IOException("Not an image");
        }
        NativeImage image = new NativeImage(Format.RGBA, png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = png.getRGB(x, y);
                image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
            }
        }
        return image;
    }

    /** Reads a PNG from its bytes. */
    public static NativeImage read(byte[] png) throws IOException {
        return read(new java.io.ByteArrayInputStream(png));
    }

    /** The image as PNG bytes. */
    public byte[] asByteArray() throws IOException {
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = getPixelRGBA(x, y);
                png.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        return out.toByteArray();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * There is no bounds check here, unlike the game's, which throws on a point outside the image,
     * so an x past the width reads from the next row.
     */
    public int getPixelRGBA(int x, int y) {
        return pixels[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[x + y * width] = abgr;
    }

    /** 1.21.2's form: the pixel as ARGB. */
    public int getPixel(int x, int y) {
        int abgr = getPixelRGBA(x, y);
        return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF;
    }

    /** 1.21.2's form: sets the pixel from ARGB. */
    public void setPixel(int x, int y, int argb) {
        setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
    }

    /** Scales the rectangle (x, y, width, height) of this image onto the whole target, nearest pixel. */
    public void resizeSubRectTo(int x, int y, int width, int height, NativeImage target) {
        for (int ty = 0; ty < target.height; ty++) {
            for (int tx = 0; tx < target.width; tx++) {
                int sx = x + tx * width / target.width;
                int sy = y + ty * height / target.height;
                target.setPixelRGBA(tx, ty, getPixelRGBA(sx, sy));
            }
        }
    }

    /**
     * Frees nothing because the pixels are a Java array, unlike the game's NativeImage, which
     * releases its native memory here.
     */
    @Override
    public void close() {
    }

    public enum Format {
        RGBA
    }
}
