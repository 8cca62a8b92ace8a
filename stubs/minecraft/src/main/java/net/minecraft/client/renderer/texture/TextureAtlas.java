// Stand-in for Minecraft's TextureAtlas: the sprites stitched on one texture. The stand-in loads no
// images: each texture asked for gets the next 16x16 cell of a 1024x1024 atlas.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_ITEMS = ResourceLocation.withDefaultNamespace("textures/atlas/items.png");
    private static final int SIZE = 1024;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private final TextureAtlasSprite missing;
    private final GpuTexture texture = new GpuTexture(SIZE, SIZE, 5);

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        this.missing = place(ResourceLocation.withDefaultNamespace("missingno"));
    }

    private TextureAtlasSprite place(ResourceLocation id) {
        int cell = sprites.size();
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(id), cell % (SIZE / 16) * 16, cell / (SIZE / 16) * 16, SIZE, SIZE);
        sprites.put(id, sprite);
        return sprite;
    }

    public ResourceLocation location() {
        return location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation id) {
        TextureAtlasSprite sprite = sprites.get(id);
        // An id not yet placed gets a new cell here; Minecraft answers the missing sprite instead.
        return sprite != null ? sprite : place(id);
    }

    public TextureAtlasSprite missingSprite() {
        return missing;
    }

    public GpuTexture getTexture() {
        return texture;
    }

    /** The loaded sprites are put on the atlas (a resource reload); the stand-in keeps its cells. */
    public void upload(SpriteLoader.Preparations preparations) {
    }
}
