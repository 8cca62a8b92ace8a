// Stand-in for NeoForge's ModList: the loaded mods (the loader adds each one's container).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> containers = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** The loader's: a mod was loaded. */
    public void add(ModContainer container) {
        containers.add(container);
    }

    private final List<net.neoforged.neoforgespi.language.ModFileScanData> scanData = new ArrayList<>();

    /** The loader's: what it found in a mod file. */
    public void addScanData(net.neoforged.neoforgespi.language.ModFileScanData data) {
        scanData.add(data);
    }

    public List<net.neoforged.neoforgespi.language.ModFileScanData> getAllScanData() {
        return scanData;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public void forEachModContainer(java.util.function.BiConsumer<String, ModContainer> action) {
        containers.forEach(container -> action.accept(container.getModId(), container));
    }
}
