/*
 * Mod entry point: its constructor takes the mod event bus and passes it to
 * ModRegistries.register.
 */
package cn.ixvemex.generated.unlockchunk;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "unlockchunk";

    public GeneratedMod(IEventBus modBus) {
        ModRegistries.register(modBus);
    }
}
