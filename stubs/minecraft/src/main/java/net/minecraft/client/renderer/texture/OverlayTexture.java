// Stand-in for Minecraft's OverlayTexture: the packed overlay coordinates (no hurt or white flash).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 655360;

    /** The overlay coordinates: u the white flash, v 3 while hurt (the red tint), else 10. */
    public static int pack(int u, boolean hurt) {
        return u | (hurt ? 3 : 10) << 16;
    }

    /** The packed overlay of u and v. */
    public static int pack(int u, int v) {
        return u | v << 16;
    }

    /** The v coordinate: 3 while hurt (the red tint), else 10. */
    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
