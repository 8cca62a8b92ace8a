/*
 * Holds the mod's JSON settings in static fields that are read on first use and served from memory
 * afterwards. The file lives in config under the working directory and is written with default
 * contents if it is absent. It is parsed into per-block point rules, a maximum residence span and
 * a flag that allows placement in protected homes. Any exception during loading is printed to
 * stderr, and the fields keep the values they held when it was thrown.
 */
package cn.ixvemex.generated.generatedmod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class DecorConfig {
    /**
     * Pretty printing and disabled HTML escaping only matter for writing; loading uses JsonParser
     * directly.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "more_than_decoration_rules.json";
    /**
     * Volatile so the unsynchronized first check in ensureLoaded sees the flag once another thread
     * has set it.
     */
    private static volatile boolean loaded;
    /**
     * Replaced as a whole by an immutable copy on each load, so readers never see a half-filled
     * map.
     */
    private static volatile Map<ResourceLocation, DecorPointRules.Rule> blockRules = Map.of();
    private static volatile int maxResidenceSpan = 32;
    private static volatile boolean allowBlockPlacementInProtectedHomes = true;

    private DecorConfig() {
    }

    public static Path configPath() {
        return Path.of(System.getProperty("user.dir", "."), "config", FILE_NAME).toAbsolutePath();
    }

    /**
     * Uses double-checked locking, so load runs at most once through this path. loaded is set even
     * when load hit an error, so a failure is not retried here.
     */
    public static void ensureLoaded() {
        if (!loaded) {
            synchronized (DecorConfig.class) {
                if (!loaded) {
                    load();
                    loaded = true;
                }
            }
        }
    }

    /**
     * Can be called directly to reload. The exception handler covers file creation, parsing and
     * ResourceLocation.parse, so a bad block key abandons the rest of the load.
     */
    public static synchronized void load() {
        try {
            Path path = configPath();
            if (!Files.isRegularFile(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, defaultConfig(), StandardCharsets.UTF_8);
            }
            try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                Map<ResourceLocation, DecorPointRules.Rule> blocks = new HashMap<>();
                if (root.has("blocks") && root.get("blocks").isJsonObject()) {
                    JsonObject blockObject = root.getAsJsonObject("blocks");
                    for (Map.Entry<String, JsonElement> entry : blockObject.entrySet()) {
                        if (!entry.getValue().isJsonObject()) {
                            continue;
                        }
                        DecorPointRules.Rule rule = readRule(entry.getValue().getAsJsonObject());
                        if (rule != null) {
                            // A key is stored only when its object has a usable rule; entries that
                            // are not objects, or that lack points, are skipped.
                            blocks.put(ResourceLocation.parse(entry.getKey()), rule);
                        }
                    }
                }
                blockRules = Map.copyOf(blocks);
                // Values below 1 are raised to 1, for example 0 becomes 1, and the span returns to
                // 32 when the key is absent.
                maxResidenceSpan = root.has("max_residence_span")
                    ? Math.max(1, root.get("max_residence_span").getAsInt())
                    : 32;
                // A missing key counts as true; only an explicit false blocks placement.
                allowBlockPlacementInProtectedHomes = !root.has("allowBlockPlacementInProtectedHomes")
                    || root.get("allowBlockPlacementInProtectedHomes").getAsBoolean();
            }
        } catch (Exception e) {
            System.err.println("[不止装饰] Failed to load config, using defaults: " + e.getMessage());
        }
    }

    public static DecorPointRules.Rule blockRule(ResourceLocation id) {
        ensureLoaded();
        return blockRules.get(id);
    }

    public static Map<ResourceLocation, DecorPointRules.Rule> blockRules() {
        ensureLoaded();
        return blockRules;
    }

    public static int maxResidenceSpan() {
        ensureLoaded();
        return maxResidenceSpan;
    }

    public static boolean allowBlockPlacementInProtectedHomes() {
        ensureLoaded();
        return allowBlockPlacementInProtectedHomes;
    }

    /**
     * Points are clamped to at least 0, so -5 becomes 0. A missing maximum_count means
     * Integer.MAX_VALUE, which is treated as no cap.
     */
    private static DecorPointRules.Rule readRule(JsonObject object) {
        if (!object.has("points")) {
            return null;
        }
        int points = Math.max(0, object.get("points").getAsInt());
        int maximum = object.has("maximum_count")
            ? Math.max(0, object.get("maximum_count").getAsInt())
            : Integer.MAX_VALUE;
        return new DecorPointRules.Rule(points, maximum);
    }

    private static String defaultConfig() {
        return """
            {
              "allowBlockPlacementInProtectedHomes": true,
              "blocks": {},
              "max_residence_span": 32
            }
            """;
    }
}
