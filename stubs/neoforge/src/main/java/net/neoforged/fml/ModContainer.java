// Stand-in for NeoForge's ModContainer: a loaded mod, its event bus and its configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers a config file of this mod and loads it from the config folder (every type there). */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        new ModConfig(type, spec, this, fileName).load(FMLPaths.CONFIGDIR.get());
    }
}
