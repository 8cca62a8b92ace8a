// Stand-in for Minecraft's SpriteContents: a texture's name and size (the stand-in loads no images:
// every texture is 16x16).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    public SpriteContents(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return 16;
    }

    public int height() {
        return 16;
    }
}
