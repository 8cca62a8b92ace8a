// Stand-in for Minecraft's FogRenderer: the world's fog (the stand-in draws none).
package net.minecraft.client.renderer;

public final class FogRenderer {
    private FogRenderer() {
    }

    public static void setupNoFog() {
    }
}
