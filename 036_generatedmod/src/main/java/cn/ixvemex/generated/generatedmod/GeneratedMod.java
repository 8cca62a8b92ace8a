/*
 * Sets the mod up when Forge constructs it. It registers the common config spec under a fixed file
 * name, registers the sound wave message on the network channel, and subscribes the static sound
 * tracker handlers to the Forge event bus. Client-only event registration runs only on the client
 * distribution.
 */
package cn.ixvemex.generated.generatedmod;

import java.io.Serializable;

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
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SoundConfig.SPEC, "soundprint-common.toml");

        SoundNetwork.register();
        MinecraftForge.EVENT_BUS.register(ServerSoundTracker.class);

        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) ClientEvents::register);
    }
}
