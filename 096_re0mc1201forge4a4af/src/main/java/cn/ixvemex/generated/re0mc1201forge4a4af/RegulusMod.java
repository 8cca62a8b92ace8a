/*
 * Forge builds this class when the mod loads. The constructor passes the mod event bus to each
 * content class's register method so their entries attach to that bus, then sets up the network
 * channel, which takes no bus.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Mod entrypoint: registers the mod's content and network channel. */
@Mod(RegulusMod.MOD_ID)
public final class RegulusMod {
    public static final String MOD_ID = "re0_mc_1_20_1forge4_a4af";

    public RegulusMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        RegulusBlocks.register(modBus);
        RegulusEffects.register(modBus);
        RegulusItems.register(modBus);
        RegulusSounds.register(modBus);
        RegulusNpcRegistry.register(modBus);
        RegulusMoonFeature.register(modBus);
        RegulusNetwork.register();
    }
}
