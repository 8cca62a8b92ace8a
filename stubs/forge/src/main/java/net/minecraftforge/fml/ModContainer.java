// Stand-in for Forge's ModContainer: a loaded mod and its descriptor's information.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;

    public ModContainer(String modId, String displayName) {
        this(modId, displayName, "0");
    }

    /** With the version the descriptor gives. */
    public ModContainer(String modId, String displayName, String version) {
        this.modInfo = new IModInfo() {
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
        return modInfo.getModId();
    }

    /** Adds a config file of this mod (made by the mod with its own file name), loaded as registerConfig loads it. */
    public void addConfig(net.minecraftforge.fml.config.ModConfig config) {
        // The Reloading event goes to the bus of the mod being constructed, which need not be this
        // container's.
        ModLoadingContext.get().add(config);
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    private final java.util.Map<Class<?>, java.util.function.Supplier<?>> extensionPoints = new java.util.HashMap<>();

    public <T extends Record> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, java.util.function.Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** The extension of that kind the mod registered. */
    @SuppressWarnings("unchecked")
    public <T extends Record> java.util.Optional<T> getCustomExtension(Class<? extends IExtensionPoint<T>> point) {
        return java.util.Optional.ofNullable(extensionPoints.get(point)).map(supplier -> (T) supplier.get());
    }
}
