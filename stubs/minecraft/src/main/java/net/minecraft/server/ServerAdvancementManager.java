// Stand-in for Minecraft's ServerAdvancementManager: the advancements the data packs define, read from
// data/<namespace>/advancements/<path>.json on the class path (only their criteria's names).
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    /** The later form: the advancement with its id, from data/<namespace>/advancement/, or null. */
    public net.minecraft.advancements.AdvancementHolder get(ResourceLocation id) {
        Advancement advancement = getAdvancement(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "../advancement/" + id.getPath()));
        return advancement == null ? null : new net.minecraft.advancements.AdvancementHolder(id, advancement);
    }

    /** The advancement with that id, or null when no data pack defines it. */
    public Advancement getAdvancement(ResourceLocation id) {
        return loaded.computeIfAbsent(id, key -> {
            String path = "data/" + key.getNamespace() + "/advancements/" + key.getPath() + ".json";
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    return null;
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                return new Advancement(key, Set.copyOf(json.getAsJsonObject("criteria").keySet()));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }
}
