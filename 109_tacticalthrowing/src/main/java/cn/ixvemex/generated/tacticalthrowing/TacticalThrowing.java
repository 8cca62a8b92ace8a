/*
 * Marks the mod entry point under MOD_ID; the constructor takes the mod event bus and registers
 * nothing.
 */
package cn.ixvemex.generated.tacticalthrowing;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(TacticalThrowing.MOD_ID)
public final class TacticalThrowing {
    public static final String MOD_ID = "tactical_throwing";

    public TacticalThrowing(IEventBus modBus) {}
}
