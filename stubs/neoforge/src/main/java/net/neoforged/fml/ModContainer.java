// Stand-in for NeoForge's ModContainer: a loaded mod, its event bus, its configs and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<Class<? extends IExtensionPoint>, IExtensionPoint> extensionPoints = new HashMap<>();

    private String displayName;
    private String version = "0";

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.displayName = modId;
    }

    /** With the display name its descriptor gives. */
    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this(modId, eventBus);
        this.displayName = displayName;
    }

    /** With the display name and version its descriptor gives. */
    public ModContainer(String modId, String displayName, String version, IEventBus eventBus) {
        this(modId, displayName, eventBus);
        this.version = version;
    }

    public net.neoforged.neoforgespi.language.IModInfo getModInfo() {
        return new net.neoforged.neoforgespi.language.IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public org.apache.maven.artifact.versioning.ArtifactVersion getVersion() {
                return new org.apache.maven.artifact.versioning.DefaultArtifactVersion(version);
            }
        };
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** The configs registered, loaded and not yet told to the mod's bus (ModConfigEvent.Loading, once the mods are constructed). */
    public final java.util.List<ModConfig> loadedConfigs = new java.util.ArrayList<>();

    /** Registers a config file of this mod and loads it from the config folder (every type there). */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, this, fileName);
        config.load(FMLPaths.CONFIGDIR.get());
        loadedConfigs.add(config);
    }

    /** As above, in the file named after the mod and the type: modid-client.toml, ... */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(point::cast);
    }
}
