// Stand-in for Minecraft's LightTexture: packed light values.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Full block and sky light (part 003). */
    public static final int FULL_BRIGHT = 15728880;

    /** Block light and sky light (0 to 15) packed into one int, as the game's shaders read it. */
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
