/*
 * Mod entry point that, when constructed, registers CommandHandler's command registration as a
 * listener on the NeoForge game event bus.
 */
package cn.ixvemex.generated.generatedmod;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    public static final String MOD_ID = "command_modification";

    public GeneratedMod(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(CommandHandler::registerCommands);
    }
}
