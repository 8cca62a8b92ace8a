// Stand-in for Fabric Loader's FabricLoader: the game and config folders, the side, the mods loaded.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");
    private EnvType environment = EnvType.SERVER;
    private final Set<String> mods = new HashSet<>();
    /** Where each mod's files are (its folder or its jar's root), as the host found its descriptor. */
    private final Map<String, Path> roots = new HashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the stand-in host when it starts. */
    public void setUp(Path gameDir, EnvType environment, Set<String> modIds) {
        this.gameDir = gameDir;
        this.environment = environment;
        mods.clear();
        mods.addAll(modIds);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Set by the stand-in host: the mod's files are under this root. */
    public void setRoot(String id, Path root) {
        roots.put(id, root);
    }

    /** The loaded mod of that id, whose files are found under its root. */
    public Optional<ModContainer> getModContainer(String id) {
        if (!mods.contains(id)) {
            return Optional.empty();
        }
        return Optional.of(new ModContainer() {
            @Override
            public net.fabricmc.loader.api.metadata.ModMetadata getMetadata() {
                return new DescriptorMetadata(id, roots.get(id));
            }

            @Override
            public Optional<Path> findPath(String file) {
                Path root = roots.get(id);
                return root == null || !Files.exists(root.resolve(file)) ? Optional.empty() : Optional.of(root.resolve(file));
            }
        });
    }

    /** The mods loaded, each with its id. */
    public Collection<ModContainer> getAllMods() {
        return mods.stream().map(id -> getModContainer(id).orElseThrow()).toList();
    }

    /** A mod's metadata as its fabric.mod.json (under its root) gives it: name, version, environment. */
    private record DescriptorMetadata(String id, Path root) implements net.fabricmc.loader.api.metadata.ModMetadata {
        @Override
        public String getId() {
            return id;
        }

        private com.google.gson.JsonObject descriptor() {
            try {
                return root == null || !Files.exists(root.resolve("fabric.mod.json")) ? new com.google.gson.JsonObject()
                    : com.google.gson.JsonParser.parseString(Files.readString(root.resolve("fabric.mod.json"))).getAsJsonObject();
            } catch (java.io.IOException | RuntimeException e) {
                // An unreadable or malformed descriptor reads as empty, so the name falls back to
                // the id and the version to 0.0.0; Fabric Loader refuses to load such a mod.
                return new com.google.gson.JsonObject();
            }
        }

        @Override
        public String getName() {
            com.google.gson.JsonObject d = descriptor();
            return d.has("name") ? d.get("name").getAsString() : id;
        }

        @Override
        public net.fabricmc.loader.api.Version getVersion() {
            com.google.gson.JsonObject d = descriptor();
            String version = d.has("version") ? d.get("version").getAsString() : "0.0.0";
            return () -> version;
        }

        @Override
        public net.fabricmc.loader.api.metadata.ModEnvironment getEnvironment() {
            com.google.gson.JsonObject d = descriptor();
            String env = d.has("environment") ? d.get("environment").getAsString() : "*";
            return env.equals("client") ? net.fabricmc.loader.api.metadata.ModEnvironment.CLIENT
                : env.equals("server") ? net.fabricmc.loader.api.metadata.ModEnvironment.SERVER : net.fabricmc.loader.api.metadata.ModEnvironment.UNIVERSAL;
        }
    }
}
