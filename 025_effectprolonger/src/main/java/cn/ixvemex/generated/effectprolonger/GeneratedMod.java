/*
 * Mod entry point with id "prolong". Its constructor registers the static handlers of BuffCommand
 * and BuffState on Forge's game event bus, which wires up the command and the record cleanup.
 */
package cn.ixvemex.generated.effectprolonger;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "prolong";

    public GeneratedMod() {
        FMLJavaModLoadingContext.get().getModEventBus();
        MinecraftForge.EVENT_BUS.register(BuffCommand.class);
        MinecraftForge.EVENT_BUS.register(BuffState.class);
    }
}
