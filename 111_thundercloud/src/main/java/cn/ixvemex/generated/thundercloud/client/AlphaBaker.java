package cn.ixvemex.generated.thundercloud.client;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Client-side helper that bakes alpha into NativeImage pixels.
 */
public final class AlphaBaker {
    private AlphaBaker() {
    }

    /**
     * Converts RGB luminance to alpha, zeroes dark background, and fades alpha toward radial edges.
     *
     * @param image mutable RGBA texture
     * @param backgroundThreshold luminance at or below this value becomes fully transparent
     * @param fadeStart distance from center, as a radius ratio, where alpha begins decreasing
     */
    public static void bake(NativeImage image, int backgroundThreshold, double fadeStart) {
        int width = image.m_84982_();
        int height = image.m_85084_();
        double cx = width * 0.5D;
        double cy = height * 0.5D;
        double radius = Math.max(width, height) * 0.5D;
        // The upper clamp of 254 keeps 255 - threshold above zero in the rescale below.
        int threshold = Math.max(0, Math.min(254, backgroundThreshold));
        double fade = Math.max(0.0D, Math.min(0.98D, fadeStart));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int packed = image.m_84985_(x, y);
                int r = packed & 255;
                int g = (packed >> 8) & 255;
                int b = (packed >> 16) & 255;
                int sourceAlpha = (packed >>> 24) & 255;
                int luminance = (r + g + b) / 3;
                if (luminance <= threshold) {
                    luminance = 0;
                } else {
                    // Stretches the range above the threshold back to 0..255. For example, a
                    // threshold of 64 and a luminance of 160 give 96 * 255 / 191 = 128.
                    luminance = (luminance - threshold) * 255 / (255 - threshold);
                }
                double nx = (x + 0.5D - cx) / radius;
                double ny = (y + 0.5D - cy) / radius;
                double edge = Math.sqrt(nx * nx + ny * ny);
                // Edges are passed reversed, so the result is 1 inside fade and 0 at or beyond the
                // radius. The 0.98 cap keeps the two edges apart.
                double center = smoothstep(1.0D, fade, edge);
                // Rounds to the nearest integer instead of truncating.
                int alpha = (int) (luminance * center + 0.5D);
                if (sourceAlpha < 255) {
                    alpha = alpha * sourceAlpha / 255;
                }
                image.m_84988_(x, y, r | (g << 8) | (b << 16) | (alpha << 24));
            }
        }
    }

    public static double smoothstep(double edge0, double edge1, double x) {
        double denominator = edge1 - edge0;
        // With equal edges the curve becomes a hard step, which avoids dividing by zero.
        if (Math.abs(denominator) < 1.0E-9D) {
            return x < edge0 ? 1.0D : 0.0D;
        }
        double t = (x - edge0) / denominator;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return t * t * (3.0D - 2.0D * t);
    }
}
