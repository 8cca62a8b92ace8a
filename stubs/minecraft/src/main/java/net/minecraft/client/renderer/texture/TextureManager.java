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
        // Made but not loaded here, unlike Minecraft, which loads a texture as it registers it.
        return textures.computeIfAbsent(id, SimpleTexture::new);
    }

    /** The texture registered under that id, else the default given. */
    public AbstractTexture getTexture(ResourceLocation id, AbstractTexture defaultTexture) {
        return textures.getOrDefault(id, defaultTexture);
    }

    private final Map<String, Integer> dynamicCounts = new HashMap<>();

    /** Registers a texture made in memory under {@code minecraft:dynamic/<name>_<n>} (n counts from 1 per name), as vanilla does. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", name, n));
        register(id, texture);
        return id;
    }
}
