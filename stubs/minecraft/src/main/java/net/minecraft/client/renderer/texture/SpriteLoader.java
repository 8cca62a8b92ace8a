// Stand-in for Minecraft's SpriteLoader: loads an atlas's sprites on a resource reload.
package net.minecraft.client.renderer.texture;

public class SpriteLoader {
    /** What a load prepared for an atlas (the stand-in loads nothing). */
    public record Preparations(int width, int height, int mipLevel) {
    }
}
