// Stand-in for Forge's ModList: the mods the loader loaded, by id.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final java.util.List<net.minecraftforge.forgespi.language.ModFileScanData> scanData = new java.util.ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Added by the loader as it loads each mod. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    /** Added by the loader for each mod file it loads. */
    public void addScanData(net.minecraftforge.forgespi.language.ModFileScanData data) {
        scanData.add(data);
    }

    /** What the loader found in each loaded mod file (its classes' annotations). */
    public java.util.List<net.minecraftforge.forgespi.language.ModFileScanData> getAllScanData() {
        return scanData;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** What each loaded mod's descriptor says of it. */
    public java.util.List<net.minecraftforge.forgespi.language.IModInfo> getMods() {
        return mods.values().stream().map(ModContainer::getModInfo).toList();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
