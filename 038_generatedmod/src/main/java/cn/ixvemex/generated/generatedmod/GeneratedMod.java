/*
 * Mod entry point for id generated_mod. Its constructor sets up the nametag game rule, the common
 * config file, the sound network channel and the server sound tracker, then runs client-only event
 * setup.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "generated_mod";

    public GeneratedMod() {
        FMLJavaModLoadingContext.get().getModEventBus();
        NametagControl.init();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SoundConfig.SPEC, "soundprint-common.toml");
        SoundNetwork.register();
        MinecraftForge.EVENT_BUS.register(ServerSoundTracker.class);

        // The client setup runs only on the physical client, so a dedicated server never loads
        // ClientEvents.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientEvents::register);
    }
}
