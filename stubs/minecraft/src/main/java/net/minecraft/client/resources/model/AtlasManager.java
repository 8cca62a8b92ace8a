// Stand-in for Minecraft's AtlasManager (1.21.9): the client's texture atlases by location.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class AtlasManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    public AtlasManager() {
        atlases.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        atlases.put(TextureAtlas.LOCATION_ITEMS, new TextureAtlas(TextureAtlas.LOCATION_ITEMS));
        // the resource load that made them puts their sprites on them
        atlases.values().forEach(atlas -> atlas.upload(new net.minecraft.client.renderer.texture.SpriteLoader.Preparations(1024, 1024, 4)));
    }

    public TextureAtlas getAtlasOrThrow(ResourceLocation location) {
        TextureAtlas atlas = atlases.get(location);
        if (atlas == null) {
            throw new IllegalArgumentException("Invalid atlas id: " + location);
        }
        return atlas;
    }
}
