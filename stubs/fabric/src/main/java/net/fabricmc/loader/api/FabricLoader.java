// Stand-in for Fabric Loader's FabricLoader: the game and config folders, the side, the mods loaded.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");
    private EnvType environment = EnvType.SERVER;
    private final Set<String> mods = new HashSet<>();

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

    /** The mods loaded, each with its id. */
    public Collection<ModContainer> getAllMods() {
        return mods.stream().map(id -> (ModContainer) () -> () -> id).toList();
    }
}
