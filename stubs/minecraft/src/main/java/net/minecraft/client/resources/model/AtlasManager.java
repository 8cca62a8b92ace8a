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
    }

    public TextureAtlas getAtlasOrThrow(ResourceLocation location) {
        TextureAtlas atlas = atlases.get(location);
        if (atlas == null) {
            throw new IllegalArgumentException("Invalid atlas id: " + location);
        }
        return atlas;
    }
}
