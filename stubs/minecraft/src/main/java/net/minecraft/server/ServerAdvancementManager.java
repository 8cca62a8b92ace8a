// Stand-in for Minecraft's ServerAdvancementManager: the advancements the data packs define, read from
// data/<namespace>/advancements/<path>.json (1.21: advancement/) on the class path: their criteria's
// names, their parent and their display.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    /** The later form: the advancement with its id, from data/<namespace>/advancement/, or null. */
    public net.minecraft.advancements.AdvancementHolder get(ResourceLocation id) {
        Advancement advancement = getAdvancement(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "../advancement/" + id.getPath()));
        return advancement == null ? null : new net.minecraft.advancements.AdvancementHolder(id, advancement);
    }

    /** The advancement with that id, or null when no data pack defines it. */
    public Advancement getAdvancement(ResourceLocation id) {
        // Each file is read on its first request from the class path, not from data packs loaded
        // on reload as in Minecraft. A missing file maps to null, which computeIfAbsent does not
        // store, so that id is looked up again on every call.
        return loaded.computeIfAbsent(id, key -> {
            String path = "data/" + key.getNamespace() + "/advancements/" + key.getPath() + ".json";
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    return null;
                }
                return read(key, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** Every advancement of the data packs on the class path, by its id, in the order of their files. */
    public List<AdvancementHolder> getAllAdvancements() {
        List<AdvancementHolder> all = new ArrayList<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
                Path data = dataFolder(url);
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        // data/<namespace>/advancement(s)/<path>.json
                        String[] parts = data.relativize(file).toString().replace('\\', '/').split("/", 3);
                        if (parts.length == 3 && (parts[1].equals("advancement") || parts[1].equals("advancements"))) {
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - 5));
                            all.add(new AdvancementHolder(id, read(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return all;
    }

    private static Path dataFolder(URL url) throws IOException, java.net.URISyntaxException {
        if (!url.getProtocol().equals("jar")) {
            return Path.of(url.toURI());
        }
        URI jar = URI.create(url.toString().substring(0, url.toString().indexOf("!/")));
        try {
            return FileSystems.newFileSystem(jar, Map.of()).getPath("data");
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(jar).getPath("data");
        }
    }

    private static Advancement read(ResourceLocation id, JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = Optional.empty();
        if (json.has("display")) {
            JsonObject shown = json.getAsJsonObject("display");
            JsonObject icon = shown.getAsJsonObject("icon");
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(icon.has("id") ? icon.get("id").getAsString() : icon.get("item").getAsString()));
            display = Optional.of(new DisplayInfo(new ItemStack(item == null ? Items.AIR : item), text(shown.get("title")), text(shown.get("description")),
                shown.has("frame") ? AdvancementType.valueOf(shown.get("frame").getAsString().toUpperCase(java.util.Locale.ROOT)) : AdvancementType.TASK,
                shown.has("hidden") && shown.get("hidden").getAsBoolean()));
        }
        // Only the criteria's names are kept, not their triggers or conditions. A file without a
        // "criteria" object fails here with a NullPointerException.
        return new Advancement(id, Set.copyOf(json.getAsJsonObject("criteria").keySet()), parent, display);
    }

    /** A text component in its JSON form: a string, or an object with "translate" or "text". */
    private static Component text(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        return object.has("translate") ? Component.translatable(object.get("translate").getAsString()) : Component.literal(object.get("text").getAsString());
    }
}
