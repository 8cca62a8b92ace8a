/*
 * Client texture that, after the normal load, can run AlphaBaker on the pixels and then bilinearly
 * resamples the image to power-of-two dimensions no larger than a configured target. The bake flag
 * and target size are read once at construction, while the bake parameters are read again on each
 * load. An IOException or runtime error during this processing returns the image as the superclass
 * loaded it.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.StormConfig;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;

import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Loads a cloud texture, optionally baking its alpha channel at load time, then resamples it to a
 * power-of-two size capped by the configured target size.
 */
public class BakedAlphaTexture extends SimpleTexture {

    private final boolean bake;
    private final int targetSize;

    public BakedAlphaTexture(ResourceLocation location) {
        super(location);
        StormConfig.RenderOptions ro = StormConfigManager.get().render;
        // Without render options, the texture is baked and targets 512 pixels.
        this.bake = ro == null || ro.bakeAlpha;
        int requested = ro != null ? ro.textureTargetSize : 512;
        // Round the requested size up to a power of two between 16 and 1024.
        this.targetSize = normalizeTarget(requested);
    }

    private static int normalizeTarget(int requested) {
        int t = 16;
        while (t < requested && t < 1024) t <<= 1;
        return t;
    }

    @Override
    protected SimpleTexture.TextureImage m_6335_(ResourceManager resourceManager) {
        SimpleTexture.TextureImage image = super.m_6335_(resourceManager);
        try {
            NativeImage pixels = image.m_118158_();
            int w = pixels.m_84982_();
            int h = pixels.m_85084_();

            if (bake) {
                StormConfig.RenderOptions ro = StormConfigManager.get().render;
                // The defaults 12 and 0.52 apply when the config has no render section.
                int floor = ro != null ? ro.noiseFloor : 12;
                double inner = ro != null ? ro.radialFalloff : 0.52D;
                AlphaBaker.bake(pixels, floor, inner);
            }

            // Resample to a power-of-two size between 16 and the target size.
            int potW = nextPowerOfTwo(w);
            int potH = nextPowerOfTwo(h);
            int tw = Math.min(targetSize, Math.max(16, potW));
            int th = Math.min(targetSize, Math.max(16, potH));
            // Matching sizes return the loaded image itself, with any baking already applied to
            // its pixels in place.
            if (tw == w && th == h) {
                return image;
            }
            NativeImage resized = resample(pixels, tw, th);
            // The source pixels are closed once the resized copy exists, since only the copy goes
            // into the new TextureImage.
            pixels.close();
            return new SimpleTexture.TextureImage(image.m_118154_(), resized);
        } catch (IOException | RuntimeException ignored) {
            return image;
        }
    }

    private static int nextPowerOfTwo(int v) {
        // Returns the smallest power of two not below v: 100 gives 128, 128 stays 128, and values
        // up to 1 give 1.
        int p = 1;
        while (p < v) p <<= 1;
        return p;
    }

    /** Bilinear resample of all four channels of the image into the target size. */
    private static NativeImage resample(NativeImage src, int w, int h) {
        int sw = src.m_84982_();
        int sh = src.m_85084_();
        NativeImage out = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            // Maps the centre of each target row to source coordinates; the cap at sh - 1.001
            // keeps y0 below the last row so that y0 + 1 stays in range.
            double sy = Math.min(sh - 1.001D, ((y + 0.5D) * sh / h) - 0.5D);
            int y0 = (int) sy;
            double fy = sy - y0;
            int y1 = Math.min(sh - 1, y0 + 1);
            for (int x = 0; x < w; x++) {
                // Example: when halving a 1024-wide row, x = 0 gives sx = 0.5, an even blend of
                // source columns 0 and 1.
                double sx = Math.min(sw - 1.001D, ((x + 0.5D) * sw / w) - 0.5D);
                int x0 = (int) sx;
                double fx = sx - x0;
                int x1 = Math.min(sw - 1, x0 + 1);

                int p00 = src.m_84985_(x0, y0), p10 = src.m_84985_(x1, y0);
                int p01 = src.m_84985_(x0, y1), p11 = src.m_84985_(x1, y1);

                // Each byte of the packed pixel is interpolated separately, first along x on both
                // rows, then between the two rows along y.
                int r = lerp(lerp(p00 & 0xFF, p10 & 0xFF, fx), lerp(p01 & 0xFF, p11 & 0xFF, fx), fy);
                int g = lerp(lerp(p00 >> 8 & 0xFF, p10 >> 8 & 0xFF, fx), lerp(p01 >> 8 & 0xFF, p11 >> 8 & 0xFF, fx), fy);
                int b = lerp(lerp(p00 >> 16 & 0xFF, p10 >> 16 & 0xFF, fx), lerp(p01 >> 16 & 0xFF, p11 >> 16 & 0xFF, fx), fy);
                // Alpha uses an unsigned shift so the top byte is not sign-extended.
                int a = lerp(lerp(p00 >>> 24, p10 >>> 24, fx), lerp(p01 >>> 24, p11 >>> 24, fx), fy);
                out.m_84988_(x, y, (r) | (g << 8) | (b << 16) | (a << 24));
            }
        }
        return out;
    }

    private static int lerp(int a, int b, double t) {
        // Adding 0.5 before truncation rounds to nearest: lerp(10, 11, 0.5) gives 11.
        return (int) (a + (b - a) * t + 0.5D);
    }
}
