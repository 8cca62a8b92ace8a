// Stand-in for Minecraft's TextureManager: the client's textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /** Forgets the texture (the game frees it). */
    public void release(ResourceLocation id) {
        textures.remove(id);
    }

    /** The texture of that id; one not registered yet is made from the resources and registered, as vanilla does. */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.computeIfAbsent(id, SimpleTexture::new);
    }

    /** The texture registered under that id, else the default given. */
    public AbstractTexture getTexture(ResourceLocation id, AbstractTexture defaultTexture) {
        return textures.getOrDefault(id, defaultTexture);
    }
}
