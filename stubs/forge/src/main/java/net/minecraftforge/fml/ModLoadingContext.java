// Stand-in for Forge's ModLoadingContext: the mod being constructed; registers its config files.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> loaded = new ArrayList<>();
    /** Every config registered, with its mod's bus. */
    private final java.util.Map<ModConfig, net.minecraftforge.eventbus.api.IEventBus> all = new java.util.LinkedHashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /**
     * Registers a config file of the mod being constructed and loads it from the config folder (every
     * type there); the mod's bus hears of it once the mod is constructed (ModConfigEvent.Loading).
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        add(new ModConfig(type, spec, FMLJavaModLoadingContext.get().getModId(), fileName));
    }

    /** Forge's general form: the spec is a ForgeConfigSpec (the only kind there is). */
    public void registerConfig(ModConfig.Type type, net.minecraftforge.fml.config.IConfigSpec<?> spec, String fileName) {
        registerConfig(type, (ForgeConfigSpec) spec, fileName);
    }

    /** The container of the mod being constructed. */
    public ModContainer getContainer() {
        return ModList.get().getModContainerById(FMLJavaModLoadingContext.get().getModId()).orElseThrow();
    }

    /** Loads a config of the mod being constructed, as registerConfig does (ModContainer.addConfig). */
    void add(ModConfig config) {
        // Each file loads here at registration; Forge loads SERVER configs per world from its
        // serverconfig folder and the others after construction.
        config.load(FMLPaths.CONFIGDIR.get());
        loaded.add(config);
        all.put(config, FMLJavaModLoadingContext.get().getModEventBus());
    }

    /** Reads the config files that changed again and tells their mods (ModConfigEvent.Reloading), as Forge's file watcher does. */
    public void reloadChanged() {
        all.forEach((config, bus) -> {
            if (config.reloadIfChanged()) {
                bus.post(new net.minecraftforge.fml.event.config.ModConfigEvent.Reloading(config));
            }
        });
    }

    /** The config file under Forge's default name, <mod id>-<type>.toml. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, FMLJavaModLoadingContext.get().getModId() + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml");
    }

    /** Registers an extension of the mod being constructed with its container. */
    public <T extends Record> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, java.util.function.Supplier<T> extension) {
        ModList.get().getModContainerById(FMLJavaModLoadingContext.get().getModId()).orElseThrow().registerExtensionPoint(point, extension);
    }

    /** The configs loaded since the last call, taken out. */
    public List<ModConfig> takeLoaded() {
        List<ModConfig> taken = new ArrayList<>(loaded);
        loaded.clear();
        return taken;
    }
}
