/*
 * Registers one mining event handler instance on the Forge event bus when Forge constructs the mod
 * class.
 */
package cn.ixvemex.generated.despairbadgemining;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "despair_badge_optimization";

    public GeneratedMod() {
        MinecraftForge.EVENT_BUS.register(new MiningEventHandler());
    }
}
