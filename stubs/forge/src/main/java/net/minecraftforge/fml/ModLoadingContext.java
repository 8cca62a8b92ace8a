// Stand-in for Forge's ModLoadingContext: the mod being constructed; registers its config files.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Registers a config file of the mod being constructed and loads it from the config folder (every type there). */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        new ModConfig(type, spec, FMLJavaModLoadingContext.get().getModId(), fileName).load(FMLPaths.CONFIGDIR.get());
    }
}
