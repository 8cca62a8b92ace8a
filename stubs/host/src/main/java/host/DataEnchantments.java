// Part of the stand-in host: 1.21's enchantments are data. Each mod's data/<mod id>/enchantment/*.json is read
// into the enchantment registry at the start (its max level, weight and costs), as the server's datapack load
// does, so that the mods' lookups by key find them (part 090's own enchantments).
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

final class DataEnchantments {
    private DataEnchantments() {
    }

    /** Reads the mod's enchantment files into the registry (a key already there is kept). */
    static void load(String modId) {
        MappedRegistry<Enchantment> registry = (MappedRegistry<Enchantment>) RegistryAccess.INSTANCE.registryOrThrow(Registries.ENCHANTMENT);
        String folder = "data/" + modId + "/enchantment";
        try {
            for (URL url : Collections.list(DataEnchantments.class.getClassLoader().getResources(folder))) {
                for (String name : jsonFiles(url, folder)) {
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modId, name.substring(0, name.length() - ".json".length()));
                    // The first file found for an id is kept here; among the game's data packs,
                    // the higher pack's file wins.
                    if (registry.containsKey(id)) {
                        continue;
                    }
                    URL file = DataEnchantments.class.getClassLoader().getResource(folder + "/" + name);
                    try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        registry.register(id, read(JsonParser.parseReader(reader).getAsJsonObject()));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read the enchantments of " + modId, e);
        }
    }

    /** An enchantment of the file: its max level and weight, its costs at level 1 and their step per level. */
    private static Enchantment read(JsonObject json) {
        // A missing max_level or weight gives 1 here, where the game's codec rejects the file.
        int maxLevel = json.has("max_level") ? json.get("max_level").getAsInt() : 1;
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        JsonObject min = json.getAsJsonObject("min_cost");
        JsonObject max = json.getAsJsonObject("max_cost");
        int minBase = min == null ? 1 : min.get("base").getAsInt();
        int minStep = min == null ? 0 : min.get("per_level_above_first").getAsInt();
        int maxBase = max == null ? minBase : max.get("base").getAsInt();
        Enchantment.Rarity rarity = weight >= 10 ? Enchantment.Rarity.COMMON : weight >= 5 ? Enchantment.Rarity.UNCOMMON
            : weight >= 2 ? Enchantment.Rarity.RARE : Enchantment.Rarity.VERY_RARE;
        return new Enchantment(rarity, null, maxLevel, minBase, minStep, Math.max(0, maxBase - minBase));
    }

    /** Each data/<mod id>/<kind>/*.json file of the class path, by its id and JSON (part 091: 1.20's recipes). */
    static void jsonFiles(String modId, String kind, java.util.function.BiConsumer<ResourceLocation, JsonObject> action) {
        String folder = "data/" + modId + "/" + kind;
        try {
            for (URL url : Collections.list(DataEnchantments.class.getClassLoader().getResources(folder))) {
                for (String name : jsonFiles(url, folder)) {
                    try (Reader reader = new InputStreamReader(DataEnchantments.class.getClassLoader().getResource(folder + "/" + name).openStream(), StandardCharsets.UTF_8)) {
                        action.accept(ResourceLocation.fromNamespaceAndPath(modId, name.substring(0, name.length() - ".json".length())), JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read " + folder, e);
        }
    }

    private static List<String> jsonFiles(URL url, String folder) throws IOException, java.net.URISyntaxException {
        List<String> names = new ArrayList<>();
        if (url.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(folder + "/") && n.endsWith(".json"))
                    .forEach(n -> names.add(n.substring(folder.length() + 1)));
            }
        } else {
            // Files.list does not descend into subfolders, so their files are skipped here; the
            // jar branch and the game both read them.
            try (Stream<Path> list = Files.list(Path.of(url.toURI()))) {
                list.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).forEach(names::add);
            }
        }
        return names;
    }
}
