/*
 * Entry point for the mod: the constructor adds a common-setup listener on the mod event bus and
 * registers DimensionScanner and DimLabelCommands on the Forge game bus, and the setup work then
 * registers the network channel and bootstraps the label store through enqueueWork.
 */
package cn.ixvemex.generated.dimlabelpanel;

import cn.ixvemex.generated.dimlabelpanel.network.DimLabelNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("dim_label_panel")
public final class GeneratedMod {
    public static final String MOD_ID = "dim_label_panel";
    public static final Logger LOGGER = LoggerFactory.getLogger("DimLabelPanel");

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onCommonSetup);
        // Classes are registered here rather than instances, so only their static event handlers
        // get subscribed.
        MinecraftForge.EVENT_BUS.register(DimensionScanner.class);
        MinecraftForge.EVENT_BUS.register(DimLabelCommands.class);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            DimLabelNetwork.register();
            DimLabelStore.bootstrap();
        });
    }
}
