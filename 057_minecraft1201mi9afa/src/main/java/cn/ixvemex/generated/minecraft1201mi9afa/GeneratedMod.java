/*
 * Entry point of the mod. Its constructor attaches the block and item registers to the mod event
 * bus and adds a listener that lists two items in one creative tab. It also registers the common
 * config spec under SoilConfig's file name.
 */
package cn.ixvemex.generated.minecraft1201mi9afa;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "fertile_soil";

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Registers must join the mod bus during construction, or their RegistryObjects never
        // resolve.
        ModRegistry.BLOCKS.register(modBus);
        ModRegistry.ITEMS.register(modBus);
        modBus.addListener(this::addCreativeContents);
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, SoilConfig.SPEC,
                SoilConfig.CONFIG_FILE_NAME);
    }

    private void addCreativeContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.m_246326_(ModRegistry.WOOD_ASH.get());
            event.m_246326_(ModRegistry.ORGANIC_FERTILIZER.get());
        }
    }
}
