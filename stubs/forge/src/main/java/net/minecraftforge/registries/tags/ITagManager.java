// Stand-in for Forge's ITagManager: a registry's tags, as the data packs on the class path give them
// (data/<namespace>/tags/<registry>/<path>.json, "values" by id; a "#tag" value takes in that tag's values).
package net.minecraftforge.registries.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

public final class ITagManager<V> {
    private final IForgeRegistry<V> registry;

    public ITagManager(IForgeRegistry<V> registry) {
        this.registry = registry;
    }

    /**
     * The tag is read again from the class path on each call, not taken from the tags that the
     * loaded data packs bound, as in Forge.
     */
    public ITag<V> getTag(TagKey<V> key) {
        Set<V> values = new LinkedHashSet<>();
        collect(key.location(), values, new LinkedHashSet<>());
        return new ITag<>() {
            @Override
            public TagKey<V> getKey() {
                return key;
            }

            @Override
            public boolean contains(V value) {
                return values.contains(value);
            }

            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Stream<V> stream() {
                return values.stream();
            }

            @Override
            public Iterator<V> iterator() {
                return values.iterator();
            }
        };
    }

    private void collect(ResourceLocation tag, Set<V> values, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) {
            return;
        }
        String file = "data/" + tag.getNamespace() + "/tags/" + registry.getRegistryKey().location().getPath() + "/" + tag.getPath() + ".json";
        try {
            // Files at this path from every class path root are merged, and any "replace" field is
            // ignored; in vanilla, replace true drops the entries of earlier packs.
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(file))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement element : json.getAsJsonArray("values")) {
                        String id = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                        if (id.startsWith("#")) {
                            collect(new ResourceLocation(id.substring(1)), values, seen);
                        } else if (registry.containsKey(new ResourceLocation(id))) {
                            values.add(registry.getValue(new ResourceLocation(id)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
