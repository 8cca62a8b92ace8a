// Stand-in for Minecraft's FogRenderer: the fog drawn over the world (the stand-in draws none).
package net.minecraft.client.renderer;

public final class FogRenderer {
    private FogRenderer() {
    }

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }

    /** Turns the fog off for what is drawn next. */
    public static void setupNoFog() {
    }
}
