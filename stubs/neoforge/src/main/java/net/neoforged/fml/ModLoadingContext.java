// Stand-in for NeoForge's ModLoadingContext: the mod being constructed; registers its extension points.
package net.neoforged.fml;

import java.util.function.Supplier;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return active;
    }

    /** The loader names the mod it constructs (null after). */
    public void setActiveContainer(ModContainer container) {
        active = container;
    }

    /**
     * Calls the supplier once, here, unlike NeoForge.
     */
    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        active.registerExtensionPoint(point, extension.get());
    }
}
