package cn.ixvemex.generated.mod784b7127;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Entry point: hooks the registers to the mod bus, opens the network channel and listens for
 * player ticks on the Forge bus.
 */
@Mod("mod_784b7127")
public class PotionNotesMod {

    public PotionNotesMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Registers are hooked to the mod bus during construction, before its registration events
        // fire.
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModNetworking.init();
        // The Forge bus carries game events such as player ticks, not registration.
        MinecraftForge.EVENT_BUS.register(new GameEvents());
    }
}
